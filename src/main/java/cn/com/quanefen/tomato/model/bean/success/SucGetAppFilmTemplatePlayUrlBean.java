/*
 * Holds the preview URL privately behind a getter, and toString prints it together with result and
 * message.
 */
package cn.com.quanefen.tomato.model.bean.success;

/**
 * Answer of getAppFilmTemplatePlayUrl: the template preview's stream URL.
 */
public class SucGetAppFilmTemplatePlayUrlBean extends GeneralBean {

    private String appFilmTemplatePlayUrl;

    public String getAppFilmTemplatePlayUrl() {
        return appFilmTemplatePlayUrl;
    }

    @Override
    public String toString() {
        return "SucGetAppFilmTemplatePlayUrlBean [result=" + result + ", message=" + message
                + ", appFilmTemplatePlayUrl=" + appFilmTemplatePlayUrl + "]";
    }
}
