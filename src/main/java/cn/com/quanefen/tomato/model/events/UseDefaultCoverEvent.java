package cn.com.quanefen.tomato.model.events;

/**
 * Use the default film cover instead of a picked photo.
 */
public class UseDefaultCoverEvent extends BaseEvent {
}
