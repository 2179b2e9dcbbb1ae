package cn.com.quanefen.tomato.model.bean.success;

/**
 * Answer of the getFilmFinishTime call.
 */
public class SucFilmFinishTimeBean extends GeneralBean {

    public int buildStatus;
    public String buildProgress;
    public String finishTime;
}
