package cn.com.quanefen.tomato.model.events;

/**
 * Opens the forum's write-a-post page.
 */
public class OpenBBSWritePageEvent extends BaseEvent {
}
