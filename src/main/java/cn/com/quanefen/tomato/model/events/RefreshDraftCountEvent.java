package cn.com.quanefen.tomato.model.events;

/**
 * The film list was reloaded: recount the drafts.
 */
public class RefreshDraftCountEvent extends BaseEvent {
}
