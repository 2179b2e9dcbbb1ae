package cn.com.quanefen.tomato.model.bean.success;

import java.util.ArrayList;

/**
 * Answer of uploadFilm: result 1 stored, 2 the server lacks the listed elements.
 */
public class SucUploadFilmBean extends GeneralBean {

    public ArrayList<MissFilmElement> missFilmElements = new ArrayList<MissFilmElement>();

    public static class MissFilmElement {
        public String filmElementId;
    }
}
