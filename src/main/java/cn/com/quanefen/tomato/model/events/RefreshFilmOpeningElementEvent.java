package cn.com.quanefen.tomato.model.events;

/**
 * The cropped AppConstant.cropFilmElementBean goes into this opening slot.
 */
public class RefreshFilmOpeningElementEvent extends BaseEvent {

    public int cropPosition;
}
