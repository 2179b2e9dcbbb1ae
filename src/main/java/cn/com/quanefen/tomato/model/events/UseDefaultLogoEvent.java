package cn.com.quanefen.tomato.model.events;

/**
 * Use the default end logo instead of a picked photo.
 */
public class UseDefaultLogoEvent extends BaseEvent {
}
