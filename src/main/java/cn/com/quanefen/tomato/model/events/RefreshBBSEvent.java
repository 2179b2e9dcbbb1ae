package cn.com.quanefen.tomato.model.events;

/**
 * Reloads the current forum page.
 */
public class RefreshBBSEvent extends BaseEvent {
}
