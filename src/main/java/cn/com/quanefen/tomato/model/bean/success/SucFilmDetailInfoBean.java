/*
 * Holds the answer's filmDetailInfo behind a getter, which returns null until that field is
 * filled.
 */
package cn.com.quanefen.tomato.model.bean.success;

/**
 * Answer of square filmDetail.
 */
public class SucFilmDetailInfoBean extends GeneralBean {

    private filmDetailInfo filmDetailInfo;

    public filmDetailInfo getFilmDetailInfo() {
        return filmDetailInfo;
    }
}
