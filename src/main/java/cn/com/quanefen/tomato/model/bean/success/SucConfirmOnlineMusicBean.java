package cn.com.quanefen.tomato.model.bean.success;

import cn.com.quanefen.tomato.model.bean.FilmMusicBySearchBean;

import java.util.ArrayList;

/**
 * Answer of confirmOnlineMusic: the confirmed online music records.
 */
public class SucConfirmOnlineMusicBean extends GeneralBean {

    public ArrayList<FilmMusicBySearchBean> filmMusicBySearch = new ArrayList<FilmMusicBySearchBean>();
}
