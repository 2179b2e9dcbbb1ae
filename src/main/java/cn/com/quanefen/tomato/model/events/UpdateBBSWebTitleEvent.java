package cn.com.quanefen.tomato.model.events;

/**
 * Title of the forum page now shown.
 */
public class UpdateBBSWebTitleEvent extends BaseEvent {

    public String title;
}
