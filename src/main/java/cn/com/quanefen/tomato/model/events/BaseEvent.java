package cn.com.quanefen.tomato.model.events;

/**
 * Root of the EventBus events; handlers are onEventMainThread(XxxEvent).
 */
public class BaseEvent {
}
