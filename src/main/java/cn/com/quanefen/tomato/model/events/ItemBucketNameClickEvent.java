package cn.com.quanefen.tomato.model.events;

/**
 * An album tab was tapped: its position and its width in pixels.
 */
public class ItemBucketNameClickEvent extends BaseEvent {

    public int position;
    public int view_width;
}
