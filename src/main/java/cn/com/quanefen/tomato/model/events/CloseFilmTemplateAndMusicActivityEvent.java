package cn.com.quanefen.tomato.model.events;

/**
 * Finishes the template chooser and the music chooser.
 */
public class CloseFilmTemplateAndMusicActivityEvent extends BaseEvent {
}
