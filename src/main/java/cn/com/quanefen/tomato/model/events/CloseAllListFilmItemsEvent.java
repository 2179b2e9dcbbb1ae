package cn.com.quanefen.tomato.model.events;

/**
 * Closes every swiped-open row of the film list, animated.
 */
public class CloseAllListFilmItemsEvent extends BaseEvent {
}
