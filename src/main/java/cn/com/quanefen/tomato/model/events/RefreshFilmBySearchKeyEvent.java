package cn.com.quanefen.tomato.model.events;

/**
 * Filters the film list by a name or date text.
 */
public class RefreshFilmBySearchKeyEvent extends BaseEvent {

    public String search_key;
}
