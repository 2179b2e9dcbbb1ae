package cn.com.quanefen.tomato.model.events;

/**
 * Finishes the film detail screen.
 */
public class CloseFilmDetailActivityEvent extends BaseEvent {
}
