package cn.com.quanefen.tomato.model.events;

/**
 * The film's cover was cropped and stored.
 */
public class RefreshFilmCoverEvent extends BaseEvent {
}
