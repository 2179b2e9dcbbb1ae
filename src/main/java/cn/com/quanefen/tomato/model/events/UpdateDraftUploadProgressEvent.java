package cn.com.quanefen.tomato.model.events;

/**
 * Upload progress of a draft: element index of size.
 */
public class UpdateDraftUploadProgressEvent extends BaseEvent {

    public String filmId;
    public int size;
    public int index;
}
