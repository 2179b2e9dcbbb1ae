package cn.com.quanefen.tomato.model.events;

/**
 * The head image changed: reload it on the third-party register screen.
 */
public class RefreshAddInfoThirdPartyHeadEvent extends BaseEvent {
}
