package cn.com.quanefen.tomato.model.events;

/**
 * Opens the main menu so the user can sign in.
 */
public class OpenMainMenuForLoginEvent extends BaseEvent {
}
