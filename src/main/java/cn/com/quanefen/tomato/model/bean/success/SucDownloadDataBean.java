/*
 * Carries the downloadData answer as one list per table. Each list is reachable only through a
 * getter that returns the held list itself. The lists reuse the local table beans, so
 * FilmMusicBean, TVMatchAPPBean and the others arrive with their serverUpdateId fields, which the
 * cursor mapping of some of these beans never stores.
 */
package cn.com.quanefen.tomato.model.bean.success;

import cn.com.quanefen.tomato.model.bean.FilmBean;
import cn.com.quanefen.tomato.model.bean.FilmElementBean;
import cn.com.quanefen.tomato.model.bean.FilmMusicBean;
import cn.com.quanefen.tomato.model.bean.FilmMusicBySearchBean;
import cn.com.quanefen.tomato.model.bean.FilmMusicClassBean;
import cn.com.quanefen.tomato.model.bean.FilmPlayCountBean;
import cn.com.quanefen.tomato.model.bean.FilmTemplateBean;
import cn.com.quanefen.tomato.model.bean.FilmTemplateMusicClassBean;
import cn.com.quanefen.tomato.model.bean.FilmTemplateTypeBean;
import cn.com.quanefen.tomato.model.bean.NoteBean;
import cn.com.quanefen.tomato.model.bean.TVMatchAPPBean;
import cn.com.quanefen.tomato.model.bean.UserBean;

import java.util.ArrayList;

/**
 * Answer of downloadData: the rows of each table changed since the cursors sent.
 */
public class SucDownloadDataBean extends GeneralBean {

    /**
     * No field has an initializer or a setter, so each getter returns null for any list that was
     * never filled. Check each one before iterating.
     */
    private ArrayList<UserBean> user;
    private ArrayList<FilmElementBean> filmElement;
    private ArrayList<FilmBean> film;
    private ArrayList<FilmMusicClassBean> filmMusicClass;
    private ArrayList<FilmMusicBean> filmMusic;
    private ArrayList<FilmTemplateTypeBean> filmTemplateType;
    private ArrayList<FilmTemplateBean> filmTemplate;
    private ArrayList<FilmTemplateMusicClassBean> filmTemplateMusicClass;
    private ArrayList<NoteBean> note;
    private ArrayList<TVMatchAPPBean> TVMatchAPP;
    private ArrayList<FilmMusicBySearchBean> filmMusicBySearch;
    private ArrayList<FilmPlayCountBean> filmPlayCountBean;

    /**
     * Returns the held list, not a copy, so changes a caller makes show up in this answer.
     */
    public ArrayList<UserBean> getUser() {
        return user;
    }

    public ArrayList<FilmElementBean> getFilmElement() {
        return filmElement;
    }

    public ArrayList<FilmBean> getFilm() {
        return film;
    }

    public ArrayList<FilmMusicClassBean> getFilmMusicClass() {
        return filmMusicClass;
    }

    public ArrayList<FilmMusicBean> getFilmMusic() {
        return filmMusic;
    }

    public ArrayList<FilmTemplateTypeBean> getFilmTemplateType() {
        return filmTemplateType;
    }

    public ArrayList<FilmTemplateBean> getFilmTemplate() {
        return filmTemplate;
    }

    public ArrayList<FilmTemplateMusicClassBean> getFilmTemplateMusicClass() {
        return filmTemplateMusicClass;
    }

    public ArrayList<NoteBean> getNote() {
        return note;
    }

    public ArrayList<TVMatchAPPBean> getTVMatchAPP() {
        return TVMatchAPP;
    }

    public ArrayList<FilmMusicBySearchBean> getFilmMusicBySearch() {
        return filmMusicBySearch;
    }

    /**
     * This field's name ends in Bean, unlike the others, which match table names.
     */
    public ArrayList<FilmPlayCountBean> getFilmPlayCountBean() {
        return filmPlayCountBean;
    }
}
