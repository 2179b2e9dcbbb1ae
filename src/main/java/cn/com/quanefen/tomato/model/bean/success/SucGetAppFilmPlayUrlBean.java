package cn.com.quanefen.tomato.model.bean.success;

/**
 * Answer of getAppFilmPlayUrl: the film's stream URL.
 */
public class SucGetAppFilmPlayUrlBean extends GeneralBean {

    private String appFilmPlayUrl;

    public String getappFilmPlayUrl() {
        return appFilmPlayUrl;
    }
}
