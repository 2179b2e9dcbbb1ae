package cn.com.quanefen.tomato.model.events;

/**
 * The film's end logo was cropped and stored.
 */
public class RefreshEndFilmLogoEvent extends BaseEvent {
}
