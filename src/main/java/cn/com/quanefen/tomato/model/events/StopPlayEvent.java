package cn.com.quanefen.tomato.model.events;

/**
 * Pauses the playing film.
 */
public class StopPlayEvent extends BaseEvent {
}
