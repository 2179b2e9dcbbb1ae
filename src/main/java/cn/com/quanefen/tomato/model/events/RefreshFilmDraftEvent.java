package cn.com.quanefen.tomato.model.events;

/**
 * Drafts changed: reload the draft list, stopping its progress timer when asked.
 */
public class RefreshFilmDraftEvent extends BaseEvent {

    public boolean needClearTimerTask;
}
