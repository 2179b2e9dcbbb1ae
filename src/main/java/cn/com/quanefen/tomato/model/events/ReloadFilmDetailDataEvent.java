package cn.com.quanefen.tomato.model.events;

/**
 * Reloads the film detail from the server.
 */
public class ReloadFilmDetailDataEvent extends BaseEvent {
}
