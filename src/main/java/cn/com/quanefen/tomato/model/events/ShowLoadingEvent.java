package cn.com.quanefen.tomato.model.events;

/**
 * A sync pass ended: screens waiting for data may reload.
 */
public class ShowLoadingEvent extends BaseEvent {
}
