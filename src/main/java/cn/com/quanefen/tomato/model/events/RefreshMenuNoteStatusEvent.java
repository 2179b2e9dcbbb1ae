package cn.com.quanefen.tomato.model.events;

/**
 * Notes changed: refresh the menu's new-note mark.
 */
public class RefreshMenuNoteStatusEvent extends BaseEvent {
}
