package cn.com.quanefen.tomato.model.events;

/**
 * Scrolls the film list back to its top.
 */
public class GoToMyMoviesListTopEvent extends BaseEvent {
}
