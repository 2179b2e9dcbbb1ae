package cn.com.quanefen.tomato.model.events;

/**
 * Films changed: reload the film list.
 */
public class RefreshFilmEvent extends BaseEvent {
}
