package cn.com.quanefen.tomato.model.events;

/**
 * Finishes every screen of the film making flow.
 */
public class CloseAllMakeFilmProgressActivityEvent extends BaseEvent {
}
