package cn.com.quanefen.tomato.model.events;

/**
 * The forum page asks for the main navigation menu.
 */
public class OpenMainNavMenuEvent extends BaseEvent {
}
