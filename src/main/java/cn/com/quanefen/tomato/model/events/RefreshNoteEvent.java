package cn.com.quanefen.tomato.model.events;

import android.content.Context;

import cn.com.quanefen.tomato.database.sqlite.DBUtil;

/**
 * Notes were downloaded: reload the notes.
 */
public class RefreshNoteEvent extends BaseEvent {

    public boolean hasNewNote;

    /**
     * Records on the event whether any undeleted note is stored now.
     */
    public boolean hasNewNote(Context context) {
        hasNewNote = DBUtil.getNoteCount(context) > 0;
        return hasNewNote;
    }
}
