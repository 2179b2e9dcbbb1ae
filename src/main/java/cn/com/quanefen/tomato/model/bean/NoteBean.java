package cn.com.quanefen.tomato.model.bean;

/**
 * Notice from the server (note table), written by the sync download.
 */
public class NoteBean {

    public String noteId;
    public String noteType;
    public String noteContent;
    public String isDeleted;
    public String addTime;
    public int serverUpdateId;
}
