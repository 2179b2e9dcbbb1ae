package cn.com.quanefen.tomato.model.events;

/**
 * Shows or hides the native bar over the forum page.
 */
public class ShowBBSNativeBarEvent extends BaseEvent {

    public boolean show;
}
