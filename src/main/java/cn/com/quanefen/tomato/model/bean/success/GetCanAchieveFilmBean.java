package cn.com.quanefen.tomato.model.bean.success;

/**
 * Answer of getCanAchieveFilm: filmTemplateScore above 0 means the film's template must be paid
 * for before saving, sharing or HD.
 */
public class GetCanAchieveFilmBean extends GeneralBean {

    public int filmTemplateScore;
}
