/*
 * Holds one film element in the form built from a FilmElementBean: setDate copies the source's
 * fields and picks the element type from the media suffix. jpg and png become photo, and mp4
 * becomes video with a length taken from the FFmpeg crop duration. Anything else becomes text. Its
 * own cursor, ContentValues and JSON methods do no conversion.
 */
package cn.com.quanefen.tomato.model.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.com.quanefen.tomato.utils.string.TimeUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ElementBean extends BaseBean<ElementBean> {

	private static final long serialVersionUID = 1L;

	public static final String PHOTO = "photo";
	public static final String VIDEO = "video";
	public static final String TEXT = "text";
	public static final String JPG = "jpg";
	public static final String PNG = "png";
	public static final String MP4 = "mp4";

	// 表头id
	public String eid;

	/**
	 * 元素描述
	 */
	public ArrayList<ElementDescBean> desc;
	
	/**
	 * 文字元素编辑id
	 */
	public String elementEditId="";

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
	 * 原声,视频元素
	 */
	public String originalSound;

	/**
	 * 调节参数
	 */
	public AdjustParamBean AdjustParam;
	
	/**
	 * 裁剪开始时间
	 */
	public String cropVideoStartTime;
    /**
     * 裁剪结束时间
     */
	public String cropVideoEndTime;
    /**
     * 裁剪持续时间
     */
	public String cropVideoDurationTime;
	
    /**
     *FFmpeg裁剪开始时间
     */
    public String cropVideoStartTimeForFFmpeg;
    /**
     *FFmpeg裁剪持续时间
     */
    public String cropVideoDurationTimeForFFmpeg;
    
    /**
     * 文字元素类型
     */
    public String textElementStyleType;
    
    
    /**
     * The five crop-time fields are copied only when isUploadToServer is false; otherwise they
     * keep whatever they held before. The source bean can itself be changed here: a null
     * mAdjustParam and a non-positive FFmpeg duration are both filled in on it.
     */
    public void setDate(FilmElementBean bean,boolean isUploadToServer){
        eid=bean.filmElementId;
        desc=bean.desc1;
        // Filled on the source so the field reads below always have an object to read from.
        if (bean.mAdjustParam==null) {
            bean.mAdjustParam=new AdjustParam();
        }
        // A fresh AdjustParamBean and CenterOffsetBean are built on every call, so this bean never
        // shares its adjust object with the source. The flat centerOffsetX/Y values become the
        // nested centerOffset.
        AdjustParam=new AdjustParamBean();
        AdjustParam.centerOffset=new CenterOffsetBean();
        AdjustParam.centerOffset.offsetX =bean.mAdjustParam.centerOffsetX;
        AdjustParam.centerOffset.offsetY =bean.mAdjustParam.centerOffsetY;
        AdjustParam.rotateScale =bean.mAdjustParam.rotateScale;
        AdjustParam.zoomScale =bean.mAdjustParam.zoomScale;
        
        suffix=bean.mediaType;
        ewidth=bean.mediaWidth;
        eheight=bean.mediaHeight;
        
        // The comparison is case-sensitive through equals, so a suffix of "JPG" or a null suffix
        // falls through to the text branch.
        if (JPG.equals(suffix)||(PNG.equals(suffix))) {
            
            elength=bean.mediaLength;
            type=PHOTO;
            
        }else if(MP4.equals(suffix)){
            
            type=VIDEO;
            // If the FFmpeg duration converts to zero or less, the source's cropVideoDurationTime
            // is written into it first. elength is then that converted value as a string.
            if (TimeUtils.formatTimeFrom000000ToS(bean.cropVideoDurationTimeForFFmpeg)<=0) {
                bean.cropVideoDurationTimeForFFmpeg=bean.cropVideoDurationTime;
            }
            elength=String.valueOf(TimeUtils.formatTimeFrom000000ToS(bean.cropVideoDurationTimeForFFmpeg));
            originalSound=bean.originalSound;
            
            if (!isUploadToServer) {
               cropVideoStartTime=bean.cropVideoStartTime;
               cropVideoEndTime=bean.cropVideoEndTime;
               cropVideoDurationTime=bean.cropVideoDurationTime;
               cropVideoStartTimeForFFmpeg=bean.cropVideoStartTimeForFFmpeg;
               cropVideoDurationTimeForFFmpeg=bean.cropVideoDurationTimeForFFmpeg;
            }
            
        }else{
            
            elength=bean.mediaLength;
            type=TEXT;
            
        }
        
        elementEditId=bean.elementEditId;
        
    }

	/**
	 * Returns this unchanged; the cursor is not read.
	 */
	@Override
	public ElementBean cursorToBean(Cursor cursor) {
		return this;
	}

	/**
	 * Returns null, as do parseJSON and toJSON below, so none of these produce data for this type.
	 */
	@Override
	public ContentValues beanToValues() {
		return null;
	}

	@Override
	public ElementBean parseJSON(JSONObject json) {
		return null;
	}

	@Override
	public JSONObject toJSON() {
		return null;
	}
}
