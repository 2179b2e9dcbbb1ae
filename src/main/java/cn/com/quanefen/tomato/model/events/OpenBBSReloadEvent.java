package cn.com.quanefen.tomato.model.events;

/**
 * Reloads the forum from its start page.
 */
public class OpenBBSReloadEvent extends BaseEvent {
}
