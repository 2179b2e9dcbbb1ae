package cn.com.quanefen.tomato.model.events;

/**
 * Opens the forum's notification page.
 */
public class OpenBBSNoticeEvent extends BaseEvent {
}
