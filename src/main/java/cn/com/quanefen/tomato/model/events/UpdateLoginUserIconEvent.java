package cn.com.quanefen.tomato.model.events;

/**
 * The user's head image or profile changed.
 */
public class UpdateLoginUserIconEvent extends BaseEvent {
}
