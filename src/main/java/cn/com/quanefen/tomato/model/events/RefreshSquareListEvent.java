package cn.com.quanefen.tomato.model.events;

/**
 * A film left the square: reload the square lists.
 */
public class RefreshSquareListEvent extends BaseEvent {
}
