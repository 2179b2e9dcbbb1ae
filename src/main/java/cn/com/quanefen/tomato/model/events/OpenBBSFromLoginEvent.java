package cn.com.quanefen.tomato.model.events;

/**
 * A sign-in started from the forum finished: open the forum again.
 */
public class OpenBBSFromLoginEvent extends BaseEvent {
}
