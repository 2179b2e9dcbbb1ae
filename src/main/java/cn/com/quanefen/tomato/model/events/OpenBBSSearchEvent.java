package cn.com.quanefen.tomato.model.events;

/**
 * The forum page asks for the search bar.
 */
public class OpenBBSSearchEvent extends BaseEvent {
}
