package cn.com.quanefen.tomato.model.events;

/**
 * Searches the forum.
 */
public class SearchBBSEvent extends BaseEvent {

    public String searchKey;
}
