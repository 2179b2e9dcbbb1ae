/*
 * Carries one cover element's fields as public strings plus an AdjustParamBean, laid out like
 * ElementBean's fields but without descriptions, sound or crop times. No code here sets any field:
 * cursorToBean returns the bean unchanged and the other three methods return null, so values come
 * only from direct assignment.
 */
package cn.com.quanefen.tomato.model.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public class FilmCoverInfoBean extends BaseBean<FilmCoverInfoBean> {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 表头id
	 */
	public String eid;

	/**
	 * 元素顺序
	 */
	public String order;
	
		   
	/**
	 * 类型,占位符类型,有photo文件、text文本、video视频三种
	 */
	public String type;

	/**
	 * 后缀
	 */
	public String suffix;
	/**
	 * 宽
	 */
	public String ewidth;
	/**
	 * 高
	 */
	public String eheight;
	/**
	 * 时长
	 */
	public String elength;


	/**
	 * 调节参数
	 */
	public AdjustParamBean AdjustParam;
    /**
     * 元素编辑id
     */
    public String elementEditId;
	
	@Override
	public FilmCoverInfoBean cursorToBean(Cursor cursor) {
		return this;
	}

	@Override
	public ContentValues beanToValues() {
		return null;
	}

	@Override
	public FilmCoverInfoBean parseJSON(JSONObject json) {
		return null;
	}

	@Override
	public JSONObject toJSON() {
		return null;
	}
	
}
