package cn.com.quanefen.tomato.model.events;

/**
 * The film's music may have changed: read AppConstant.filmBean.filmMusicId again.
 */
public class UpdateMusicIdEvent extends BaseEvent {
}
