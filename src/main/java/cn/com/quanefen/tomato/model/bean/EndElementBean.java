/*
 * Groups the end-of-film pieces as three lists: user logo, film name and film cover entries. Each
 * list is created empty with the bean, so callers can add without a null check. cursorToBean
 * returns the bean unchanged, and beanToValues, parseJSON and toJSON return null.
 */
package cn.com.quanefen.tomato.model.bean;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONObject;

public class EndElementBean extends BaseBean<EndElementBean> {

	private static final long serialVersionUID = 1L;

	/**
	 * 用户logo
	 */
	public ArrayList<UserLogoInfoBean> userLogoInfo=new ArrayList<UserLogoInfoBean>();
	/**
	 * 影片名称
	 */
	public ArrayList<EndFilmNameInfoBean> endFilmNameInfo=new ArrayList<EndFilmNameInfoBean>();

	/**
	 * 影片封皮
	 */
	public ArrayList<FilmCoverInfoBean> filmCoverInfo=new ArrayList<FilmCoverInfoBean>();

	@Override
	public EndElementBean cursorToBean(Cursor cursor) {
		return this;
	}

	@Override
	public ContentValues beanToValues() {
		return null;
	}

	@Override
	public EndElementBean parseJSON(JSONObject json) {
		return null;
	}

	@Override
	public JSONObject toJSON() {
		return null;
	}

}
