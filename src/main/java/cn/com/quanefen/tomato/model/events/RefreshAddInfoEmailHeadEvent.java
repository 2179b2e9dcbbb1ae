package cn.com.quanefen.tomato.model.events;

/**
 * The head image changed: reload it on the email register screen.
 */
public class RefreshAddInfoEmailHeadEvent extends BaseEvent {
}
