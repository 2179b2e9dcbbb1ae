package cn.com.quanefen.tomato.model.events;

/**
 * Closes the photo picker once the crop is confirmed.
 */
public class CloseChooseLogoInterfaceEvent extends BaseEvent {
}
