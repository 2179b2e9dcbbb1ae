package cn.com.quanefen.tomato.model.events;

/**
 * The head image changed: reload it on the phone register screen.
 */
public class RefreshAddInfoHeadEvent extends BaseEvent {
}
