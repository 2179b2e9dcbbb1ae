package cn.com.quanefen.tomato.model.events;

/**
 * Closes every swiped-open row of the film list without animation.
 */
public class CloseAllListFilmItemsNoSmoothEvent extends BaseEvent {
}
