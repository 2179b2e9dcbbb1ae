package cn.com.quanefen.tomato.model.events;

/**
 * Finishes the template chooser.
 */
public class CloseFilmTemplateActivityEvent extends BaseEvent {
}
