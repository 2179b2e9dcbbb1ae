/*
 * Holds one film's row from the local film table and converts between that row, an in-memory list
 * of FilmElementBean entries and the JSON string kept in filmElementJson. cursorToBean and
 * beanToValues map the columns. parseFilmElementJsonBean reads the JSON, and toFilmElementBean
 * turns it into filmElementBeans plus endElementBean. The two toFilmElementJsonBean methods turn
 * the list back into a JSON bean, renumbering order as they go. getMaxElementsize works out from
 * the template timeline and the music length how many elements fit, and getFilmLength, which needs
 * it to run first, uses that cap to total the frames.
 */
package cn.com.quanefen.tomato.model.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.com.quanefen.tomato.database.sp.SharedPreferencesUtil;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.database.sqlite.TomatoDB;
import cn.com.quanefen.tomato.model.bean.success.SucFilmFinishTimeBean;
import cn.com.quanefen.tomato.ui.common.AppLication;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.device.PhoneInfo;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssJsonToBean;
import cn.com.quanefen.tomato.utils.string.StringUtils;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mutable bean with public fields whose methods read and write those fields in place, so one
 * instance carries state from call to call, such as filmElementBeans, filmOpeningElementCount,
 * filmTemplateElementJsonBean, filmMusicLength and maxElementsize.
 */
public class FilmBean extends BaseBean<FilmBean> {
	public String filmId;
	public String userId;
	/**
	 * Element layout as JSON text. addFilm fills it with the Gson output of toFilmElementJsonBean,
	 * and the public parse method may rewrite empty desc strings in it.
	 */
	public String filmElementJson;
	public String filmName = "";
	public String filmMakeTime;
	/**
	 * addFilm stores the negated element count here as text, e.g. "-5" for five elements.
	 */
	public String filmLength = "0";  
	public String hasSongWord = "0";
	public String filmTemplateId = "";
	public String filmMusicId = "";
	public int playCountApp;
	public int playCount;
	public int playSpeed = 0;  
	public String filmActor;
	public String filmDirector;
	/**
	 * addFilm returns at once when this is 1 and sets it to 0 on an insert.
	 */
	public int isFinished;
	public int buildStatus = 0;
	public String buildProgress;
	public String isDownload = "0";
	public int isUpload;
	public String isDeleted;
	public String addTime;
	/**
	 * addFilm takes this from DBUtil.getMaxOddNumLocalUpdateId just before the insert.
	 */
	public int localUpdateId = 0;
	public int serverUpdateId = 0;
	/**
	 * This field and the others marked transient are skipped by Java serialization and, under
	 * Gson's defaults, by Gson as well.
	 */
	public transient int progress;
	public transient int size;
	public String tver;
	public String appver;
	public String parentFilmId;
	public transient SucFilmFinishTimeBean sucFilmFinishTimeBean;
	/**
	 * Working element list, where the first filmOpeningElementCount entries are leader elements
	 * and the rest are body elements. It is filled by toFilmElementBean or getFilmElementBeans and
	 * read by the serializers and the length methods.
	 */
	public ArrayList<FilmElementBean> filmElementBeans;
	public String filmTemplateUse;
	public int needReupload;
	public transient boolean isShowInfo;
	public transient FilmTemplateElementJsonBean filmTemplateElementJsonBean;
	/**
	 * Music length from parseTemplateElementJson. getMaxElementsize caps it to the stored maximum
	 * and multiplies it by the template frameRate to get frames.
	 */
	public transient int filmMusicLength;
	public transient int index;
	/**
	 * Cap set by getMaxElementsize. getFilmLength stops at this index, so with its default of 0
	 * only the start and end frames are counted.
	 */
	public transient int maxElementsize;
	public transient int videoMakeTime;
	public transient String bgMusicEnable = "1";
	public transient int gap;
	public transient String makeFilmMode;
	/**
	 * End section taken from the parsed JSON by toFilmElementBean when tver is at least 3.0. The
	 * serializers write new order values into its items in place.
	 */
	public EndElementBean endElementBean;
	/**
	 * Number of leading filmElementBeans entries treated as leader elements. toFilmElementBean
	 * sets it to leaderElements.size(), and cloneFilmBean copies it.
	 */
	public int filmOpeningElementCount = 0;
	public int purchStatus = 0;
	private static final long serialVersionUID = 5084941697015307379L;

	@Override
	public FilmBean cursorToBean(Cursor cursor) {
		// Fills this instance, not a new one, from the cursor's current row and returns it. The
		// cursor must include every column read here. Fields not listed, such as serverUpdateId,
		// keep their current values.
		FilmBean filmBean = this;
		filmBean.filmId = cursor.getString(cursor.getColumnIndex("filmId"));
		filmBean.userId = cursor.getString(cursor.getColumnIndex("userId"));
		filmBean.filmElementJson = cursor.getString(cursor.getColumnIndex("filmElementJson"));
		filmBean.filmName = cursor.getString(cursor.getColumnIndex("filmName"));
		filmBean.filmMakeTime = cursor.getString(cursor.getColumnIndex("filmMakeTime"));
		filmBean.filmLength = cursor.getString(cursor.getColumnIndex("filmLength"));
		filmBean.hasSongWord = cursor.getString(cursor.getColumnIndex("hasSongWord"));
		filmBean.filmTemplateId = cursor.getString(cursor.getColumnIndex("filmTemplateId"));
		filmBean.filmMusicId = cursor.getString(cursor.getColumnIndex("filmMusicId"));
		filmBean.playCountApp = cursor.getInt(cursor.getColumnIndex("playCountApp"));
		filmBean.playCount = cursor.getInt(cursor.getColumnIndex("playCount"));
		filmBean.playSpeed = cursor.getInt(cursor.getColumnIndex("playSpeed"));
		filmBean.filmActor = cursor.getString(cursor.getColumnIndex("filmActor"));
		filmBean.filmDirector = cursor.getString(cursor.getColumnIndex("filmDirector"));
		filmBean.isFinished = cursor.getInt(cursor.getColumnIndex("isFinished"));
		filmBean.buildStatus = cursor.getInt(cursor.getColumnIndex("buildStatus"));
		filmBean.buildProgress = cursor.getString(cursor.getColumnIndex("buildProgress"));
		filmBean.isDownload = cursor.getString(cursor.getColumnIndex("isDownload"));
		filmBean.isUpload = cursor.getInt(cursor.getColumnIndex("isUpload"));
		filmBean.isDeleted = cursor.getString(cursor.getColumnIndex("isDeleted"));
		filmBean.addTime = cursor.getString(cursor.getColumnIndex("addTime"));
		filmBean.localUpdateId = cursor.getInt(cursor.getColumnIndex("localUpdateId"));
		filmBean.parentFilmId = cursor.getString(cursor.getColumnIndex("parentFilmId"));
		filmBean.filmTemplateUse = cursor.getString(cursor.getColumnIndex("filmTemplateUse"));
		filmBean.purchStatus = cursor.getInt(cursor.getColumnIndex("purchStatus"));
		return this;
	}

	@Override
	public ContentValues beanToValues() {
		// Uses the same column set as cursorToBean, except that playCountApp is read there but not
		// put here.
		FilmBean filmBean = this;
		ContentValues values = new ContentValues();
		values.put("filmId", filmBean.filmId);
		values.put("userId", filmBean.userId);
		values.put("filmElementJson", filmBean.filmElementJson);
		values.put("filmName", filmBean.filmName);
		values.put("filmMakeTime", filmBean.filmMakeTime);
		values.put("filmLength", filmBean.filmLength);
		values.put("hasSongWord", filmBean.hasSongWord);
		values.put("filmTemplateId", filmBean.filmTemplateId);
		values.put("filmMusicId", filmBean.filmMusicId);
		values.put("playCount", filmBean.playCount);
		values.put("playSpeed", filmBean.playSpeed);
		values.put("filmActor", filmBean.filmActor);
		values.put("filmDirector", filmBean.filmDirector);
		values.put("isFinished", filmBean.isFinished);
		values.put("buildStatus", filmBean.buildStatus);
		values.put("buildProgress", filmBean.buildProgress);
		values.put("isDownload", filmBean.isDownload);
		values.put("isUpload", filmBean.isUpload);
		values.put("isDeleted", filmBean.isDeleted);
		values.put("addTime", filmBean.addTime);
		values.put("localUpdateId", filmBean.localUpdateId);
		values.put("parentFilmId", filmBean.parentFilmId);
		// A null or empty template-use value is stored as "FTU001" instead of blank. The field
		// itself is not changed.
		values.put("filmTemplateUse", TextUtils.isEmpty(filmBean.filmTemplateUse) ? "FTU001" : filmBean.filmTemplateUse);
		values.put("purchStatus", filmBean.purchStatus);
		return values;
	}

	@Override
	public FilmBean parseJSON(JSONObject jsonObj) {
		// Both JSON overrides return null, so a caller going through BaseBean gets null here and
		// from toJSON.
		return null;
	}

	@Override
	public JSONObject toJSON() {
		return null;
	}

	public ArrayList<FilmElementBean> getFilmElementBeans(Context mContext) {

		// Parses the stored JSON and collects every element id as a quoted, comma-separated list,
		// in the order leader, body, end logo, end cover. It loads those rows through DBUtil and
		// keeps the result in filmElementBeans. When parsing yields null, each guarded block
		// catches the NullPointerException and an empty id list is passed on.
		FilmElementJsonBean bean = parseFilmElementJsonBean();

		StringBuilder builder = new StringBuilder();
		try {
			if (bean.leaderElements != null) {
				for (int i = 0; i < bean.leaderElements.size(); i++) {
					// quoteId quotes and escapes each id, and a comma follows it. For example, ids
					// a and b give 'a','b', before trimming.
					builder.append(quoteId(bean.leaderElements.get(i).eid) + ",");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (bean.elements != null) {
				for (int i = 0; i < bean.elements.size(); i++) {
					builder.append(quoteId(bean.elements.get(i).eid) + ",");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (bean.endElements != null) {
				// Each end list has its own try, so a failure while reading userLogoInfo still
				// lets filmCoverInfo be collected.
				try {
					for (int i = 0; i < bean.endElements.userLogoInfo.size(); i++) {
						builder.append(quoteId(bean.endElements.userLogoInfo.get(i).eid) + ",");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					for (int i = 0; i < bean.endElements.filmCoverInfo.size(); i++) {
						builder.append(quoteId(bean.endElements.filmCoverInfo.get(i).eid) + ",");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Drops the trailing comma. A single id already gives four characters, such as 'a', so any
		// non-empty list is trimmed, and an empty builder stays empty.
		if (builder.length() > 2)
			builder.setLength(builder.length() - 1);
		// The returned rows replace the field, so later serializer and length calls work on this
		// list.
		filmElementBeans = DBUtil.getFilmElementByFilmId(mContext, builder.toString());
		return filmElementBeans;
	}

	public ArrayList<FilmElementBean> getFilmElementBeansForDeleteCache(Context mContext) {
		// Local list that shadows the field of the same name, so the bean's own filmElementBeans
		// is left untouched.
		ArrayList<FilmElementBean> filmElementBeans = new ArrayList<FilmElementBean>();
		// Builds one stub per id, holding only filmElementId and mediaType, straight from the JSON
		// with no database lookup. The order is the same four-list order as in
		// getFilmElementBeans.
		FilmElementJsonBean bean = parseFilmElementJsonBean();

		try {
			if (bean.leaderElements != null) {
				for (int i = 0; i < bean.leaderElements.size(); i++) {
					FilmElementBean obj = new FilmElementBean();
					obj.filmElementId = bean.leaderElements.get(i).eid;
					obj.mediaType = bean.leaderElements.get(i).type;
					filmElementBeans.add(obj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (bean.elements != null) {
				for (int i = 0; i < bean.elements.size(); i++) {
					FilmElementBean obj = new FilmElementBean();
					obj.filmElementId = bean.elements.get(i).eid;
					obj.mediaType = bean.elements.get(i).type;
					filmElementBeans.add(obj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (bean.endElements != null) {
				try {
					for (int i = 0; i < bean.endElements.userLogoInfo.size(); i++) {
						FilmElementBean obj = new FilmElementBean();
						obj.filmElementId = bean.endElements.userLogoInfo.get(i).eid;
						obj.mediaType = bean.endElements.userLogoInfo.get(i).type;
						filmElementBeans.add(obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					for (int i = 0; i < bean.endElements.filmCoverInfo.size(); i++) {
						FilmElementBean obj = new FilmElementBean();
						obj.filmElementId = bean.endElements.filmCoverInfo.get(i).eid;
						obj.mediaType = bean.endElements.filmCoverInfo.get(i).type;
						filmElementBeans.add(obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filmElementBeans;
	}

	public int getNoUploadElementSize(Context mContext) {

		// Builds the same quoted id list as getFilmElementBeans and asks DBUtil for a count over
		// those ids. The body-elements loop sits outside any try, so a null parse result makes
		// this method throw a NullPointerException instead of returning.
		FilmElementJsonBean bean = parseFilmElementJsonBean();

		StringBuilder builder = new StringBuilder();
		try {
			if (bean.leaderElements != null) {
				for (int i = 0; i < bean.leaderElements.size(); i++) {
					builder.append(quoteId(bean.leaderElements.get(i).eid) + ",");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (bean.elements != null) {
			for (int i = 0; i < bean.elements.size(); i++) {
				builder.append(quoteId(bean.elements.get(i).eid) + ",");
			}
		}
		try {
		// Both end lists are checked for null before their loops here, unlike in the other two
		// collectors.
		if (bean.endElements != null && bean.endElements.userLogoInfo != null) {
			try {
				for (int i = 0; i < bean.endElements.userLogoInfo.size(); i++) {
					builder.append(quoteId(bean.endElements.userLogoInfo.get(i).eid) + ",");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (bean.endElements != null && bean.endElements.filmCoverInfo != null) {
			try {
				for (int i = 0; i < bean.endElements.filmCoverInfo.size(); i++) {
					builder.append(quoteId(bean.endElements.filmCoverInfo.get(i).eid) + ",");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (builder.length() > 2)
			builder.setLength(builder.length() - 1);
		// With no ids collected, an empty string is passed to DBUtil.
		return DBUtil.getNoUploadElementSizeByIds(mContext, builder.toString());
	}

	private static String quoteId(String eid) {
		// String.valueOf turns a null id into the text null. sqlEscapeString wraps the value in
		// single quotes and doubles any inner quote, e.g. o'k becomes 'o''k'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(eid));
	}

	/**
	 * Rewrites an empty-string desc to an empty array, with or without spaces around the colon, so
	 * `"desc": ""` becomes `"desc":[]`; spaces elsewhere, inside text values too, are kept. The
	 * parser reads desc with getJSONArray, and an element whose desc is not an array makes the
	 * whole result null. The field is written back only when that rewrite happens.
	 */
	public FilmElementJsonBean parseFilmElementJsonBean() {

		if (filmElementJson != null) {
			String mFilmElementJson = filmElementJson.replaceAll("\"desc\"\\s*:\\s*\"\"", "\"desc\":[]");
			if (!mFilmElementJson.equals(filmElementJson)) {
				filmElementJson = mFilmElementJson;
			}

		}
		return parseFilmElementJsonBean(filmElementJson);
	}

	public FilmElementJsonBean toFilmElementJsonBean() {

		// Builds the JSON bean that addFilm saves locally. Header fields come from this bean and
		// the device, then the leader, body and end sections come from filmElementBeans, with
		// order numbered from 1 across all three. With filmElementBeans null, the result has empty
		// leader and body lists and no endElements.
		FilmElementJsonBean filmElementJsonBean = new FilmElementJsonBean();
		if (TextUtils.isEmpty(appver)) {
			// An empty appver is replaced with 1.0.0 on this bean as well, not only in the output.
			appver = "1.0.0";
		}
		filmElementJsonBean.appver = appver;
		filmElementJsonBean.tver = tver;
		filmElementJsonBean.deviceModel = PhoneInfo.MODEL;
		filmElementJsonBean.appOS = PhoneInfo.ANDROID_OS_VERSION;
		filmElementJsonBean.filmTemplateUse = filmTemplateUse;
		filmElementJsonBean.bgMusicEnable = bgMusicEnable;
		filmElementJsonBean.leaderElements = new ArrayList<ElementBean>();
		// Fresh lists on each call, so repeated calls never carry entries over.
		filmElementJsonBean.elements = new ArrayList<ElementBean>();

		if (filmElementBeans != null) {
			int order = 1;
			String userLogoInfoEid = "";
			String filmCoverInfoEid = "";
			// The first logo id and the first cover id are kept so that those elements are left
			// out of the leader list. When endElementBean is set, both of its lists must be
			// non-null, since size() is called outside any try.
			if (endElementBean != null) {
				if (endElementBean.userLogoInfo.size() > 0) {
					userLogoInfoEid = endElementBean.userLogoInfo.get(0).eid;
				}
				if (endElementBean.filmCoverInfo.size() > 0) {
					filmCoverInfoEid = endElementBean.filmCoverInfo.get(0).eid;
				}
			}

			// get(i) is unguarded, so filmElementBeans must hold at least filmOpeningElementCount
			// entries. An entry with a null mediaType is removed from the field's list, and i
			// steps back so the entry that slides into slot i is examined next. The loop bound
			// stays filmOpeningElementCount.
			for (int i = 0; i < filmOpeningElementCount; i++) {
				FilmElementBean filmElementBean = filmElementBeans.get(i);
				ElementBean elementBean = new ElementBean();
				if (filmElementBean.mediaType == null) {
					filmElementBeans.remove(i);
					i--;
					continue;
				}
				elementBean.elementEditId = filmElementBean.elementEditId;
				// Crop times are copied only for mp4 entries; for other types they stay unset.
				if ("mp4".equals(filmElementBean.mediaType)) {
					elementBean.cropVideoStartTime = filmElementBean.cropVideoStartTime;
					elementBean.cropVideoEndTime = filmElementBean.cropVideoEndTime;
					elementBean.cropVideoDurationTime = filmElementBean.cropVideoDurationTime;
					elementBean.cropVideoStartTimeForFFmpeg = filmElementBean.cropVideoStartTimeForFFmpeg;
					elementBean.cropVideoDurationTimeForFFmpeg = filmElementBean.cropVideoDurationTimeForFFmpeg;
				}
				// The order number is assigned before the exclusion check and counts up even for a
				// skipped logo or cover. For example, leaders A, logo, B get orders 1 and 3.
				elementBean.order = String.valueOf(order);
				// eid is compared right after this call, so the comparison depends on setDate
				// leaving a non-null eid on the new ElementBean.
				elementBean.setDate(filmElementBean, false);
				if (!elementBean.eid.equals(userLogoInfoEid) && !elementBean.eid.equals(filmCoverInfoEid)) {
					filmElementJsonBean.leaderElements.add(elementBean);
				}
				order++;
			}
			// In the body loop, unlike the leader loop, only text entries or entries with isInsert
			// set are written and numbered, and only the logo id is excluded.
			for (int i = filmOpeningElementCount; i < filmElementBeans.size(); i++) {
				FilmElementBean filmElementBean = filmElementBeans.get(i);
				ElementBean elementBean = new ElementBean();
				if (filmElementBean.mediaType == null) {
					filmElementBeans.remove(i);
					i--;
					continue;
				}
				elementBean.elementEditId = filmElementBean.elementEditId;
				if ("mp4".equals(filmElementBean.mediaType)) {
					elementBean.cropVideoStartTime = filmElementBean.cropVideoStartTime;
					elementBean.cropVideoEndTime = filmElementBean.cropVideoEndTime;
					elementBean.cropVideoDurationTime = filmElementBean.cropVideoDurationTime;
					elementBean.cropVideoStartTimeForFFmpeg = filmElementBean.cropVideoStartTimeForFFmpeg;
					elementBean.cropVideoDurationTimeForFFmpeg = filmElementBean.cropVideoDurationTimeForFFmpeg;
				}
				if ("text".equals(filmElementBean.mediaType) || filmElementBean.isInsert) {
					elementBean.order = String.valueOf(order);
					elementBean.setDate(filmElementBean, false);
					if (!elementBean.eid.equals(userLogoInfoEid)) {
						filmElementJsonBean.elements.add(elementBean);
					}
					order++;
				}
			}
			// Every logo item, then every cover item, receives the next order numbers in place on
			// endElementBean, and that same object becomes the output's endElements.
			if (endElementBean != null) {
				try {
					if (endElementBean.userLogoInfo.size() > 0) {
						for (int i = 0; i < endElementBean.userLogoInfo.size(); i++) {
							endElementBean.userLogoInfo.get(i).order = String.valueOf(order);
							order++;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (endElementBean.filmCoverInfo.size() > 0) {
						for (int i = 0; i < endElementBean.filmCoverInfo.size(); i++) {
							endElementBean.filmCoverInfo.get(i).order = String.valueOf(order);
							order++;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				filmElementJsonBean.endElements = endElementBean;
			}
		}

		return filmElementJsonBean;
	}

	/**
	 * Reads tver from the template JSON of the template named by the shared AppConstant.filmBean's
	 * filmTemplateId, not by this bean's. Any failure, including a missing template, gives an
	 * empty string.
	 */
	private String getTVer() {

		String tver = "";
		try {
			FilmTemplateBean tBean = DBUtil.getFilmTemplateById(AppLication.getInstance(), AppConstant.filmBean.filmTemplateId);

			FilmTemplateElementJsonBean filmTemplateElementJsonBean = new IssJsonToBean<FilmTemplateElementJsonBean>().parseToBean(tBean.filmTemplateElementJson,
					FilmTemplateElementJsonBean.class);

			tver = filmTemplateElementJsonBean.tver;

		} catch (Exception e) {

		}

		return tver;
	}

	public FilmElementJsonBean toFilmElementJsonBeanForUploadServer() {

		// Upload variant of toFilmElementJsonBean, with these differences: tver falls back to
		// getTVer, and endElements starts as an empty EndElementBean so it is never null. The
		// leader loop also keeps only text or isInsert entries, no crop times are copied, setDate
		// gets true, and only the first logo item and the first cover item get an order number.
		FilmElementJsonBean filmElementJsonBean = new FilmElementJsonBean();
		if (TextUtils.isEmpty(appver)) {
			appver = "1.0.0";
		}
		filmElementJsonBean.appver = appver;
		filmElementJsonBean.tver = !TextUtils.isEmpty(tver) ? tver : getTVer();
		filmElementJsonBean.deviceModel = PhoneInfo.MODEL;
		filmElementJsonBean.appOS = PhoneInfo.ANDROID_OS_VERSION;
		filmElementJsonBean.filmTemplateUse = filmTemplateUse;
		filmElementJsonBean.bgMusicEnable = bgMusicEnable;
		filmElementJsonBean.leaderElements = new ArrayList<ElementBean>();
		filmElementJsonBean.elements = new ArrayList<ElementBean>();
		filmElementJsonBean.endElements = new EndElementBean();

		if (filmElementBeans != null) {
			int order = 1;
			String userLogoInfoEid = "";
			String filmCoverInfoEid = "";
			if (endElementBean != null) {
				if (endElementBean.userLogoInfo.size() > 0) {
					userLogoInfoEid = endElementBean.userLogoInfo.get(0).eid;
				}
				if (endElementBean.filmCoverInfo.size() > 0) {
					filmCoverInfoEid = endElementBean.filmCoverInfo.get(0).eid;
				}
			}

			// Same removal rule and loop bound as in toFilmElementJsonBean, including the need for
			// at least filmOpeningElementCount entries.
			for (int i = 0; i < filmOpeningElementCount; i++) {
				FilmElementBean filmElementBean = filmElementBeans.get(i);
				ElementBean elementBean = new ElementBean();
				if (filmElementBean.mediaType == null) {
					filmElementBeans.remove(i);
					i--;
					continue;
				}
				if ("text".equals(filmElementBean.mediaType) || filmElementBean.isInsert) {
					elementBean.order = String.valueOf(order);
					elementBean.setDate(filmElementBean, true);
					if (!elementBean.eid.equals(userLogoInfoEid) && !elementBean.eid.equals(filmCoverInfoEid)) {
						filmElementJsonBean.leaderElements.add(elementBean);
					}
					order++;
				}
			}
			for (int i = filmOpeningElementCount; i < filmElementBeans.size(); i++) {
				FilmElementBean filmElementBean = filmElementBeans.get(i);
				ElementBean elementBean = new ElementBean();
				if (filmElementBean.mediaType == null) {
					filmElementBeans.remove(i);
					i--;
					continue;
				}
				if ("text".equals(filmElementBean.mediaType) || filmElementBean.isInsert) {
					elementBean.order = String.valueOf(order);
					elementBean.setDate(filmElementBean, true);
					if (!elementBean.eid.equals(userLogoInfoEid)) {
						filmElementJsonBean.elements.add(elementBean);
					}
					order++;
				}
			}
			// For example, if the body ends at order 6, the first logo gets 7 and the first cover
			// gets 8, while any further items keep their old order values.
			if (endElementBean != null) {
				try {
					if (endElementBean.userLogoInfo.size() > 0) {
						endElementBean.userLogoInfo.get(0).order = String.valueOf(order);
						order++;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (endElementBean.filmCoverInfo.size() > 0) {
						endElementBean.filmCoverInfo.get(0).order = String.valueOf(order);
						order++;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				filmElementJsonBean.endElements = endElementBean;
			}
		}
		return filmElementJsonBean;
	}

	public ArrayList<FilmElementBean> toFilmElementBean(Context mContext) {

		// Rebuilds filmElementBeans from the stored JSON. Photo and video elements are looked up
		// in the database by eid and userId, while text elements are built from the JSON alone.
		// The field is reset to a new list first, so on a null parse, or a tver that cannot be
		// formatted, the caller gets an empty list and the old list is gone.
		FilmElementJsonBean bean = parseFilmElementJsonBean();

		filmElementBeans = new ArrayList<FilmElementBean>();
		if (bean == null) {
			return filmElementBeans;
		}
		// These header values are copied onto the bean before the version handling, so they change
		// even when the method then returns early.
		filmTemplateUse = bean.filmTemplateUse;
		bgMusicEnable = bean.bgMusicEnable;
		try {
			// If formatting tver fails, the empty list is returned, with the header values above
			// already set.
			tver = StringUtils.fomartStringMorePoint(bean.tver);
		} catch (Exception e) {
			return filmElementBeans;
		}
		filmOpeningElementCount = 0;
		// Leader elements, and later endElements, are read only when tver is at least 3.0. For
		// example, 2.5 gives a film with no leader part and filmOpeningElementCount 0. parseDouble
		// is unguarded, so tver must be numeric after formatting.
		if (Double.parseDouble(tver) >= 3.0) {
			// The count is the size of the JSON array, taken before any entry is skipped. A leader
			// entry with a null eid is therefore not added but still counts.
			filmOpeningElementCount = bean.leaderElements.size();
			for (int i = 0; i < bean.leaderElements.size(); i++) {
				ElementBean obj = bean.leaderElements.get(i);
				FilmElementBean filmElementBean;
				if ("text".equals(obj.type)) {
					filmElementBean = new FilmElementBean();
					filmElementBean.filmElementId = obj.eid;
					filmElementBean.desc1 = obj.desc;
					filmElementBean.mediaType = "text";
					filmElementBean.textElementStyleType = obj.textElementStyleType;
					filmElementBean.elementEditId = obj.elementEditId;
					filmElementBean.isInsert = true;
					if (filmElementBean != null && filmElementBean.filmElementId != null) {
						// A text leader counts as a title when its first desc line has non-empty
						// txt. A null txt in that first line would throw here.
						if (filmElementBean.desc1 != null && filmElementBean.desc1.size() > 0 && !filmElementBean.desc1.get(0).txt.equals("")) {
							filmElementBean.isHaveFilmTitleElement = true;
						} else {
							filmElementBean.isHaveFilmTitleElement = false;
						}
						filmElementBeans.add(filmElementBean);
					}
				} else if ("photo".equals(obj.type)) {
					// A photo leader found in the database gets its JSON adjustment, desc and edit
					// id. A missing one becomes a placeholder with only id and type, and
					// isHaveFilmTitleElement set to false.
					filmElementBean = DBUtil.getFilmElementBeanById(mContext, obj.eid, userId);
					if (filmElementBean != null) {
						// The parser sets AdjustParam only together with its centerOffset, so for
						// JSON parsed here the offset reads cannot hit a null centerOffset.
						if (obj.AdjustParam != null) {
							filmElementBean.mAdjustParam.rotateScale = obj.AdjustParam.rotateScale;
							filmElementBean.mAdjustParam.zoomScale = obj.AdjustParam.zoomScale;
							filmElementBean.mAdjustParam.centerOffsetX = obj.AdjustParam.centerOffset.offsetX;
							filmElementBean.mAdjustParam.centerOffsetY = obj.AdjustParam.centerOffset.offsetY;
						}
						filmElementBean.desc1 = obj.desc;
						filmElementBean.elementEditId = obj.elementEditId;
						filmElementBean.isInsert = true;
						if (filmElementBean != null && filmElementBean.filmElementId != null) {
							filmElementBean.isHaveFilmTitleElement = true;
							filmElementBeans.add(filmElementBean);
						}
					} else {
						filmElementBean = new FilmElementBean();
						filmElementBean.filmElementId = obj.eid;
						filmElementBean.mediaType = obj.type;
						if (filmElementBean != null && filmElementBean.filmElementId != null) {
							filmElementBean.isHaveFilmTitleElement = false;
							filmElementBeans.add(filmElementBean);
						}
					}

				} else {
					filmElementBean = DBUtil.getFilmElementBeanById(mContext, obj.eid, userId);
					if (filmElementBean != null) {
						if (obj.AdjustParam != null) {
							filmElementBean.mAdjustParam.rotateScale = obj.AdjustParam.rotateScale;
							filmElementBean.mAdjustParam.zoomScale = obj.AdjustParam.zoomScale;
							filmElementBean.mAdjustParam.centerOffsetX = obj.AdjustParam.centerOffset.offsetX;
							filmElementBean.mAdjustParam.centerOffsetY = obj.AdjustParam.centerOffset.offsetY;
						}
						// Each crop value falls back to the string 0 when empty. The duration
						// instead falls back to elength, which is null when the JSON lacked it.
						if (!TextUtils.isEmpty(obj.cropVideoStartTime)) {
							filmElementBean.cropVideoStartTime = obj.cropVideoStartTime;
						} else {
							filmElementBean.cropVideoStartTime = "0";
						}

						if (!TextUtils.isEmpty(obj.cropVideoEndTime)) {
							filmElementBean.cropVideoEndTime = obj.cropVideoEndTime;
						} else {
							filmElementBean.cropVideoEndTime = "0";
						}

						if (!TextUtils.isEmpty(obj.cropVideoStartTimeForFFmpeg)) {
							filmElementBean.cropVideoStartTimeForFFmpeg = obj.cropVideoStartTimeForFFmpeg;
						} else {
							filmElementBean.cropVideoStartTimeForFFmpeg = "0";
						}

						if (!TextUtils.isEmpty(obj.cropVideoDurationTimeForFFmpeg)) {
							filmElementBean.cropVideoDurationTimeForFFmpeg = obj.cropVideoDurationTimeForFFmpeg;
						} else {
							filmElementBean.cropVideoDurationTimeForFFmpeg = "0";
						}

						if (!TextUtils.isEmpty(obj.cropVideoDurationTime)) {
							filmElementBean.cropVideoDurationTime = obj.cropVideoDurationTime;
						} else {
							try {
								filmElementBean.cropVideoDurationTime = obj.elength;
							} catch (Exception e) {
								filmElementBean.cropVideoDurationTime = "0";
							}
						}
						filmElementBean.desc1 = obj.desc;
						filmElementBean.originalSound = obj.originalSound;
						filmElementBean.elementEditId = obj.elementEditId;
						filmElementBean.isInsert = true;
						if (filmElementBean != null && filmElementBean.filmElementId != null) {
							filmElementBean.isHaveFilmTitleElement = true;
							filmElementBeans.add(filmElementBean);
						}
					} else {
						filmElementBean = new FilmElementBean();
						filmElementBean.filmElementId = obj.eid;
						filmElementBean.mediaType = obj.type;
						if (filmElementBean != null && filmElementBean.filmElementId != null) {
							filmElementBean.isHaveFilmTitleElement = false;
							filmElementBeans.add(filmElementBean);
						}
					}
				}

			}
		}

		// Body elements are read for every version. The parser always creates this list, so it is
		// non-null here.
		for (int i = 0; i < bean.elements.size(); i++) {
			ElementBean obj = bean.elements.get(i);
			FilmElementBean filmElementBean;
			// Body text elements get no isHaveFilmTitleElement value, unlike text leaders.
			if ("text".equals(obj.type)) {
				filmElementBean = new FilmElementBean();
				filmElementBean.filmElementId = obj.eid;
				filmElementBean.desc1 = obj.desc;
				filmElementBean.mediaType = "text";
				filmElementBean.textElementStyleType = obj.textElementStyleType;
				try {
					filmElementBean.elementEditId = obj.elementEditId;
				} catch (Exception e) {

				}
			} else if ("photo".equals(obj.type)) {
				// As in the leader branch, a missing DB row leaves a placeholder with only id and
				// type.
				filmElementBean = DBUtil.getFilmElementBeanById(mContext, obj.eid, userId);
				if (filmElementBean == null) {
					filmElementBean = new FilmElementBean();
					filmElementBean.filmElementId = obj.eid;
					filmElementBean.mediaType = obj.type;
				}
				// Unlike the leader branch, a placeholder here also receives the adjustment, desc
				// and edit id.
				if (obj.AdjustParam != null) {
					filmElementBean.mAdjustParam.rotateScale = obj.AdjustParam.rotateScale;
					filmElementBean.mAdjustParam.zoomScale = obj.AdjustParam.zoomScale;
					filmElementBean.mAdjustParam.centerOffsetX = obj.AdjustParam.centerOffset.offsetX;
					filmElementBean.mAdjustParam.centerOffsetY = obj.AdjustParam.centerOffset.offsetY;
				}

				try {
					filmElementBean.desc1 = obj.desc;
				} catch (Exception e) {

				}
				try {
					filmElementBean.elementEditId = obj.elementEditId;
				} catch (Exception e) {

				}
			} else {
				filmElementBean = DBUtil.getFilmElementBeanById(mContext, obj.eid, userId);
				if (filmElementBean == null) {
					filmElementBean = new FilmElementBean();
					filmElementBean.filmElementId = obj.eid;
					filmElementBean.mediaType = obj.type;
				}
				if (obj.AdjustParam != null) {
					filmElementBean.mAdjustParam.rotateScale = obj.AdjustParam.rotateScale;
					filmElementBean.mAdjustParam.zoomScale = obj.AdjustParam.zoomScale;
					filmElementBean.mAdjustParam.centerOffsetX = obj.AdjustParam.centerOffset.offsetX;
					filmElementBean.mAdjustParam.centerOffsetY = obj.AdjustParam.centerOffset.offsetY;
				}
				if (!TextUtils.isEmpty(obj.cropVideoStartTime)) {
					filmElementBean.cropVideoStartTime = obj.cropVideoStartTime;
				} else {
					filmElementBean.cropVideoStartTime = "0";
				}

				if (!TextUtils.isEmpty(obj.cropVideoEndTime)) {
					filmElementBean.cropVideoEndTime = obj.cropVideoEndTime;
				} else {
					filmElementBean.cropVideoEndTime = "0";
				}

				if (!TextUtils.isEmpty(obj.cropVideoStartTimeForFFmpeg)) {
					filmElementBean.cropVideoStartTimeForFFmpeg = obj.cropVideoStartTimeForFFmpeg;
				} else {
					filmElementBean.cropVideoStartTimeForFFmpeg = "0";
				}

				if (!TextUtils.isEmpty(obj.cropVideoDurationTimeForFFmpeg)) {
					filmElementBean.cropVideoDurationTimeForFFmpeg = obj.cropVideoDurationTimeForFFmpeg;
				} else {
					filmElementBean.cropVideoDurationTimeForFFmpeg = "0";
				}

				if (!TextUtils.isEmpty(obj.cropVideoDurationTime)) {
					filmElementBean.cropVideoDurationTime = obj.cropVideoDurationTime;
				} else {
					try {
						filmElementBean.cropVideoDurationTime = obj.elength;
					} catch (Exception e) {
						filmElementBean.cropVideoDurationTime = "0";
					}
				}

				try {
					filmElementBean.desc1 = obj.desc;
				} catch (Exception e) {

				}
				try {
					filmElementBean.originalSound = obj.originalSound;
				} catch (Exception e) {

				}
				try {
					filmElementBean.elementEditId = obj.elementEditId;
				} catch (Exception e) {

				}
			}
			// Every body element is marked isInsert, which the serializers check before writing an
			// entry. Entries with a null eid are dropped.
			filmElementBean.isInsert = true;
			if (filmElementBean != null && filmElementBean.filmElementId != null) {
				filmElementBeans.add(filmElementBean);
			}
		}

		// With an older tver, endElementBean is left as it was before this call.
		if (Double.parseDouble(tver) >= 3.0) {
			if (bean.endElements != null) {
				endElementBean = bean.endElements;
			}
		}

		return filmElementBeans;

	}

	public void addFilm(Context mContext) {
		// A finished film is never inserted again. Otherwise the element list is serialized into
		// filmElementJson, and the counters and flags are reset to new-film values before the
		// insert.
		if (isFinished == 1) {
			return;
		}
		// The work runs inside one transaction on the TomatoDB handle. setTransactionSuccessful is
		// reached only when every step succeeds, and endTransaction in finally commits only in
		// that case. Fields set before a failure stay changed on the bean.
		SQLiteDatabase tomatoDB = TomatoDB.getDatabase(mContext);
		tomatoDB.beginTransaction();
		try {
			appver = PhoneInfo.getAppVersion(mContext);
			Gson gson = new Gson();
			// Gson output of the bean built by toFilmElementJsonBean, so filmElementBeans,
			// filmOpeningElementCount and endElementBean must be ready before this call.
			filmElementJson = gson.toJson(toFilmElementJsonBean());

			addTime = "0";

			// The owner is taken from AppConstant's current user, not from the value already on
			// the bean.
			userId = AppConstant.currentUserId;
			if (filmTemplateId == null) {
				filmTemplateId = "";
			}
			if (filmMusicId == null) {
				filmMusicId = "";
			}
			// The make time is the current epoch time in milliseconds, as text.
			filmMakeTime = String.valueOf(System.currentTimeMillis());
			if (filmElementBeans != null) {
				// The negated count, e.g. "-3" for three elements, or "-0" when there is no list.
				filmLength = "-" + filmElementBeans.size();
			} else {
				filmLength = "-0";
			}
			hasSongWord = "0";
			playCountApp = 0;
			playCount = 0;
			filmActor = "";
			filmDirector = "";
			isFinished = 0;
			buildStatus = 0;
			buildProgress = "0";
			isDownload = "0";
			isUpload = 0;
			isDeleted = "0";
			addTime = "0";
			localUpdateId = DBUtil.getMaxOddNumLocalUpdateId(mContext);
			DBUtil.addFilm(mContext, this);
			tomatoDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			tomatoDB.endTransaction();
		}

	}

	public FilmBean cloneFilmBean() {
		// Copies the persisted fields, plus filmOpeningElementCount and filmTemplateUse, into a
		// new bean, sharing the string references. Fields not assigned here, such as playCount,
		// purchStatus, tver, filmElementBeans and endElementBean, keep their declared defaults in
		// the copy.
		FilmBean cameraFilm = new FilmBean();
		cameraFilm.filmId = filmId;
		cameraFilm.userId = userId;
		cameraFilm.filmElementJson = filmElementJson;
		cameraFilm.filmName = filmName;
		cameraFilm.filmMakeTime = filmMakeTime;
		cameraFilm.filmLength = filmLength;
		cameraFilm.hasSongWord = hasSongWord;
		cameraFilm.filmTemplateId = filmTemplateId;
		cameraFilm.filmMusicId = filmMusicId;
		cameraFilm.playCountApp = playCountApp;
		cameraFilm.playSpeed = playSpeed;
		cameraFilm.filmActor = filmActor;
		cameraFilm.filmDirector = filmDirector;
		cameraFilm.isFinished = isFinished;
		cameraFilm.buildStatus = buildStatus;
		cameraFilm.buildProgress = buildProgress;
		cameraFilm.isDownload = isDownload;
		cameraFilm.isUpload = isUpload;
		cameraFilm.isDeleted = isDeleted;
		cameraFilm.addTime = addTime;
		cameraFilm.localUpdateId = localUpdateId;
		cameraFilm.parentFilmId = parentFilmId;
		cameraFilm.filmOpeningElementCount = filmOpeningElementCount;
		cameraFilm.filmTemplateUse = filmTemplateUse;
		return cameraFilm;
	}

	public void parseTemplateElementJson(Context mContext, String filmTemplateElementJson) {
		// Parses the template JSON into filmTemplateElementJsonBean and takes its tver. The music
		// length comes from the music table or, failing that, the search table, and maxElementsize
		// is then computed over the current filmElementBeans. Integer.valueOf is unguarded, so a
		// stored music length must be numeric; with no music found, the length is 0.
		filmTemplateElementJsonBean = new IssJsonToBean<FilmTemplateElementJsonBean>().parseToBean(filmTemplateElementJson, FilmTemplateElementJsonBean.class);
		tver = filmTemplateElementJsonBean.tver;
		FilmMusicBean mFilmMusicBean = DBUtil.getFilmMusicByMusicId(mContext, filmMusicId);
		int filmMusicLength = 0;
		if (mFilmMusicBean != null) {
			filmMusicLength = Integer.valueOf(mFilmMusicBean.filmMusicLength);
		} else {
			FilmMusicBySearchBean filmMusicBySearchBean = DBUtil.getFilmMusicBySearch(mContext, filmMusicId);
			if (filmMusicBySearchBean != null) {
				filmMusicLength = Integer.valueOf(filmMusicBySearchBean.filmMusicLength);
			}
		}
		this.filmMusicLength = filmMusicLength;
		getMaxElementsize(mContext, filmElementBeans);

	}

	public int getMaxElementsize(Context mContext, ArrayList<FilmElementBean> filmElementBeans) {
		// Counts how many elements fit in the music. The frame budget is filmMusicLength times
		// frameRate, minus startFrame and endTotalFrame, and each element's frame cost is taken
		// off in turn. Past the end of the list, or with no list, the loop keeps counting slots
		// from the timeline alone.
		int mMaxLength = SharedPreferencesUtil.getInstance(mContext).getFilmPhotoAlbumMaxLength();
		// The capped length is written back to the field. For example, 90 with a stored maximum of
		// 60 becomes 60.
		filmMusicLength = filmMusicLength >= mMaxLength ? mMaxLength : filmMusicLength;
		int i = 0;
		// Without a timeline the cap is 0, which also keeps getFilmLength from reaching the
		// timeline.
		if (filmTemplateElementJsonBean == null || filmTemplateElementJsonBean.timeLine == null || filmTemplateElementJsonBean.timeLine.size() == 0) {
			maxElementsize = 0;
			return maxElementsize;
		}
		int frameRate = filmTemplateElementJsonBean.common.frameRate;
		int startFrame = filmTemplateElementJsonBean.common.startFrame;
		int endTotalFrame = filmTemplateElementJsonBean.common.endTotalFrame;
		int paragraphTotalFrame = filmTemplateElementJsonBean.common.paragraphTotalFrame;
		int paragraphOverlapFrame = filmTemplateElementJsonBean.common.paragraphOverlapFrame;
		// A zero overlap defaults to 6 frames here only; getFilmLength uses the template value as
		// it is.
		if (paragraphOverlapFrame == 0) {
			paragraphOverlapFrame = 6;
		}
		int descSytle2Count = 0;

		int mFilmLength = filmMusicLength * frameRate;

		int residueOfFilmMusicLength = mFilmLength;

		residueOfFilmMusicLength = residueOfFilmMusicLength - startFrame - endTotalFrame;
		int length = -1;
		// length records the budget before each step. Example: frameRate 25, filmMusicLength 20,
		// startFrame 25 and endTotalFrame 50 give 425. With timeline 100, 200, 300 and no style-11
		// text, the steps cost 75, 100, 100, 75 and 100. That leaves 350, 250, 150, 75 and -25, so
		// the loop ends with i at 5.
		while (residueOfFilmMusicLength >= 0) {
			length = residueOfFilmMusicLength;
			if (filmElementBeans != null && i < filmElementBeans.size()) {
				FilmElementBean mFilmElementBean = filmElementBeans.get(i);
				FilmElementBean preFilmElementBean = null;
				if (i != 0) {
					preFilmElementBean = filmElementBeans.get(i - 1);
				}
				// A text element of style 11 costs paragraphTotalFrame minus the overlap, and the
				// first of a run of such elements gets the overlap back once more. With 50 and 6,
				// a run of two costs 38 and then 44. These elements do not advance the timeline
				// index.
				if ("text".equals(mFilmElementBean.mediaType) && "11".equals(mFilmElementBean.textElementStyleType)) {
					residueOfFilmMusicLength = residueOfFilmMusicLength - paragraphTotalFrame + paragraphOverlapFrame;
					if (i == 0 || preFilmElementBean == null || !"text".equals(preFilmElementBean.mediaType) || !"11".equals(preFilmElementBean.textElementStyleType)) {
						residueOfFilmMusicLength = residueOfFilmMusicLength + paragraphOverlapFrame;
					}
					i++;
					descSytle2Count++;
					continue;
				}
			}

			// Other elements walk the timeline cyclically. Index 0 costs timeLine[0] minus
			// startFrame, and any other index costs the gap to the previous entry.
			int index = (i - descSytle2Count) % filmTemplateElementJsonBean.timeLine.size();
			if (index == 0) {
				residueOfFilmMusicLength = residueOfFilmMusicLength - (filmTemplateElementJsonBean.timeLine.get(index)).intValue() + startFrame;
			} else {
				residueOfFilmMusicLength = residueOfFilmMusicLength - (filmTemplateElementJsonBean.timeLine.get(index)).intValue()
						+ (filmTemplateElementJsonBean.timeLine.get(index - 1)).intValue();
			}

			i++;

		}
		// If the budget reached exactly 0, the extra pass made at zero is undone. The element that
		// fills the budget exactly still counts, but nothing after it does.
		if (length == 0) {
			i--;
		}
		maxElementsize = i;
		return maxElementsize;
	}

	public int getFilmLength() {
		// Adds startFrame and endTotalFrame to the frame costs of at most maxElementsize elements,
		// using the same style-11 and timeline rules as getMaxElementsize. It then divides by
		// frameRate with integer division. It returns 0 without a list or a template.
		int filmlength = 0;
		if (filmElementBeans == null) {
			return filmlength;
		}
		if (filmTemplateElementJsonBean == null || filmTemplateElementJsonBean.common == null) {
			return filmlength;
		}
		int frameRate = filmTemplateElementJsonBean.common.frameRate;
		int startFrame = filmTemplateElementJsonBean.common.startFrame;
		int endTotalFrame = filmTemplateElementJsonBean.common.endTotalFrame;
		int paragraphTotalFrame = filmTemplateElementJsonBean.common.paragraphTotalFrame;
		int paragraphOverlapFrame = filmTemplateElementJsonBean.common.paragraphOverlapFrame;

		int descSytle2Count = 0;

		filmlength = filmlength + startFrame;
		filmlength = filmlength + endTotalFrame;

		for (int i = 0; i < filmElementBeans.size(); i++) {
			// The loop stops at maxElementsize, so getMaxElementsize must run before this method
			// for any element to count.
			if (i == maxElementsize) {
				break;
			}

			FilmElementBean mFilmElementBean = filmElementBeans.get(i);
			FilmElementBean preFilmElementBean = null;
			if (i != 0) {
				preFilmElementBean = filmElementBeans.get(i - 1);
			}
			if ("text".equals(mFilmElementBean.mediaType) && "11".equals(mFilmElementBean.textElementStyleType)) {
				// Each style-11 text adds paragraphTotalFrame less one overlap, and the first of a
				// run loses a second overlap, matching the costs in getMaxElementsize.
				filmlength += paragraphTotalFrame;
				descSytle2Count++;
				filmlength = filmlength - paragraphOverlapFrame;
				if (i != 0 && preFilmElementBean != null && "text".equals(preFilmElementBean.mediaType) && "11".equals(preFilmElementBean.textElementStyleType)) {

				} else {
					filmlength -= paragraphOverlapFrame;
				}
				continue;
			}


			int index = (i - descSytle2Count) % filmTemplateElementJsonBean.timeLine.size();
			if (index == 0) {
				// Example: startFrame 25, endTotalFrame 50, timeline 100, 200 and two plain
				// elements give 75 + 75 + 100 = 250 frames, which is 10 at frameRate 25.
				filmlength = filmlength + (filmTemplateElementJsonBean.timeLine.get(index)).intValue() - startFrame;
			} else {
				filmlength = filmlength + (filmTemplateElementJsonBean.timeLine.get(index)).intValue() - (filmTemplateElementJsonBean.timeLine.get(index - 1)).intValue();
			}
		}
		// With frameRate 0, the raw frame count is returned. Otherwise the remainder is dropped,
		// e.g. 260 frames at 25 gives 10.
		if (frameRate != 0) {
			filmlength = filmlength / frameRate;
		}
		return filmlength;
	}

	public String getFilmTemplateName(Context mContext, String filmTemplateId) {
		// Any failure, including no template row for the id, gives an empty name.
		String filmTemplateName = "";
		try {
			filmTemplateName = DBUtil.getFilmTemplateById(mContext, filmTemplateId).filmTemplateName;
		} catch (Exception e) {

		}
		return filmTemplateName;
	}

	public String getFilmMusicName(Context mContext) {
		// Looks in the music table first, then in the search table, and returns an empty name when
		// neither has the id.
		FilmMusicBean filmMusicBean = DBUtil.getFilmMusicByMusicId(mContext, filmMusicId);
		String filmMusicName = "";
		if (filmMusicBean != null) {
			filmMusicName = filmMusicBean.filmMusicName;
		} else {
			FilmMusicBySearchBean filmMusicBySearchBean = DBUtil.getFilmMusicBySearch(mContext, filmMusicId);
			if (filmMusicBySearchBean != null) {
				filmMusicName = filmMusicBySearchBean.filmMusicName;
			}
		}
		return filmMusicName;
	}

	private FilmElementJsonBean parseFilmElementJsonBean(String filmElementJson) {
		// Reads the element JSON by hand with org.json. Header strings and most element fields are
		// optional and stay null when missing, while leaderElements and elements are always set to
		// lists. A missing or non-array desc, or an element entry that is not an object, ends the
		// main try and returns null. endElements is parsed in a separate try, and a failure there
		// keeps the rest of the result.
		FilmElementJsonBean bean = new FilmElementJsonBean();
		if (filmElementJson == null || filmElementJson.equals("")) {
			return null;
		}
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(filmElementJson);
			try {
				bean.appver = jsonObj.getString("appver");
			} catch (Exception e) {
			}
			try {
				bean.tver = jsonObj.getString("tver");
			} catch (Exception e) {
			}
			try {
				bean.deviceModel = jsonObj.getString("deviceModel");
			} catch (Exception e) {
			}
			try {
				bean.appOS = jsonObj.getString("appOS");
			} catch (Exception e) {
			}

			try {
				bean.filmTemplateUse = jsonObj.getString("filmTemplateUse");
			} catch (Exception e) {
			}

			try {
				bean.bgMusicEnable = jsonObj.getString("bgMusicEnable");
			} catch (Exception e) {
			}

			bean.leaderElements = new ArrayList<ElementBean>();
			JSONArray leaderElements = null;
			try {
				leaderElements = jsonObj.getJSONArray("leaderElements");
			} catch (Exception e) {
			}
			if (leaderElements != null && leaderElements.length() > 0) {
				for (int i = 0; i < leaderElements.length(); i++) {
					JSONObject leaderElementsObj = (JSONObject) leaderElements.opt(i);
					ElementBean elementBean = new ElementBean();
					ArrayList<ElementDescBean> descs = new ArrayList<ElementDescBean>();
					try {
						elementBean.textElementStyleType = leaderElementsObj.getString("textElementStyleType");
					} catch (Exception e) {

					}
					JSONArray descArray = leaderElementsObj.getJSONArray("desc");

					for (int n = 0; n < descArray.length(); n++) {
						ElementDescBean desc = new ElementDescBean();
						try {
							JSONObject descObj = (JSONObject) descArray.opt(n);
							try {
								desc.textName = descObj.getString("textName");
							} catch (Exception e) {
							}
							try {
								desc.txt = descObj.getString("txt");
							} catch (Exception e) {
							}
							try {
								desc.timeLength = descObj.getString("timeLength");
							} catch (Exception e) {
							}
						} catch (Exception e) {
							// When a desc entry is not an object, such as a plain string, txt
							// becomes the whole array's text minus two characters at each end.
							// ["Hello"] gives Hello, while ["a","b"] gives a","b for each entry.
							// textName then takes the style type, or empty.
							try {
								desc.txt = descArray.toString().substring(2, descArray.toString().length() - 2);
							} catch (Exception e1) {
							}
							try {
								desc.textName = TextUtils.isEmpty(elementBean.textElementStyleType) ? "" : elementBean.textElementStyleType;
							} catch (Exception e1) {
							}
						}
						descs.add(desc);
					}
					elementBean.desc = descs;

					try {
						elementBean.originalSound = leaderElementsObj.getString("originalSound");
					} catch (Exception e) {
					}
					try {
						elementBean.type = leaderElementsObj.getString("type");
					} catch (Exception e) {
					}

					try {
						elementBean.cropVideoStartTime = leaderElementsObj.getString("cropVideoStartTime");
					} catch (Exception e) {
					}

					try {
						elementBean.cropVideoDurationTime = leaderElementsObj.getString("cropVideoDurationTime");
					} catch (Exception e) {
					}

					try {
						elementBean.cropVideoStartTimeForFFmpeg = leaderElementsObj.getString("cropVideoStartTimeForFFmpeg");
					} catch (Exception e) {
					}

					try {
						elementBean.cropVideoDurationTimeForFFmpeg = leaderElementsObj.getString("cropVideoDurationTimeForFFmpeg");
					} catch (Exception e) {
					}

					try {
						elementBean.cropVideoEndTime = leaderElementsObj.getString("cropVideoEndTime");
					} catch (Exception e) {
					}

					try {
						elementBean.elementEditId = leaderElementsObj.getString("elementEditId");
					} catch (Exception e) {
					}

					try {
						elementBean.elength = leaderElementsObj.getString("elength");
					} catch (Exception e) {
					}
					try {
						elementBean.eheight = leaderElementsObj.getString("eheight");
					} catch (Exception e) {
					}
					try {
						elementBean.ewidth = leaderElementsObj.getString("ewidth");
					} catch (Exception e) {
					}
					try {
						elementBean.suffix = leaderElementsObj.getString("suffix");
					} catch (Exception e) {
					}

					try {
						elementBean.eid = leaderElementsObj.getString("eid");
					} catch (Exception e) {
					}
					try {
						elementBean.order = leaderElementsObj.getString("order");
					} catch (Exception e) {
					}

					try {
						// AdjustParam is kept only when centerOffset, offsetX, offsetY,
						// rotateScale and zoomScale are all present; otherwise the element keeps
						// none.
						JSONObject jsonAdjustParamObj = leaderElementsObj.getJSONObject("AdjustParam");
						JSONObject jsoncenterOffsetObj = jsonAdjustParamObj.getJSONObject("centerOffset");
						AdjustParamBean mAdjustParam = new AdjustParamBean();
						mAdjustParam.centerOffset = new CenterOffsetBean();
						mAdjustParam.centerOffset.offsetX = jsoncenterOffsetObj.getString("offsetX");
						mAdjustParam.centerOffset.offsetY = jsoncenterOffsetObj.getString("offsetY");
						mAdjustParam.rotateScale = jsonAdjustParamObj.getString("rotateScale");
						mAdjustParam.zoomScale = jsonAdjustParamObj.getString("zoomScale");
						elementBean.AdjustParam = mAdjustParam;
					} catch (Exception e) {

					}

					bean.leaderElements.add(elementBean);
				}

			}

			// Body elements follow the same field rules as leader elements.
			bean.elements = new ArrayList<ElementBean>();
			JSONArray elements = null;
			try {
				elements = jsonObj.getJSONArray("elements");
			} catch (Exception e) {
			}
			if (elements != null && elements.length() > 0) {
				for (int i = 0; i < elements.length(); i++) {
					JSONObject elementsObj = (JSONObject) elements.opt(i);
					ElementBean elementBean = new ElementBean();
					ArrayList<ElementDescBean> descs = new ArrayList<ElementDescBean>();
					try {
						elementBean.textElementStyleType = elementsObj.getString("textElementStyleType");
					} catch (Exception e) {

					}

					JSONArray descArray = elementsObj.getJSONArray("desc");
					for (int n = 0; n < descArray.length(); n++) {
						ElementDescBean desc = new ElementDescBean();
						try {
							JSONObject descObj = (JSONObject) descArray.opt(n);
							try {
								desc.textName = descObj.getString("textName");
							} catch (Exception e) {
							}
							try {
								desc.txt = descObj.getString("txt");
							} catch (Exception e) {
							}
							try {
								desc.timeLength = descObj.getString("timeLength");
							} catch (Exception e) {

							}
						} catch (Exception e) {
							try {
								desc.txt = descArray.toString().substring(2, descArray.toString().length() - 2);
							} catch (Exception e1) {
							}
							try {
								desc.textName = TextUtils.isEmpty(elementBean.textElementStyleType) ? "" : elementBean.textElementStyleType;
							} catch (Exception e1) {
							}
						}
						descs.add(desc);
					}
					elementBean.desc = descs;

					try {
						elementBean.originalSound = elementsObj.getString("originalSound");
					} catch (Exception e) {
					}
					try {
						elementBean.type = elementsObj.getString("type");
					} catch (Exception e) {
					}

					try {
						elementBean.cropVideoStartTime = elementsObj.getString("cropVideoStartTime");
					} catch (Exception e) {
					}

					try {
						elementBean.cropVideoDurationTime = elementsObj.getString("cropVideoDurationTime");
					} catch (Exception e) {
					}

					try {
						elementBean.cropVideoStartTimeForFFmpeg = elementsObj.getString("cropVideoStartTimeForFFmpeg");
					} catch (Exception e) {
					}

					try {
						elementBean.cropVideoDurationTimeForFFmpeg = elementsObj.getString("cropVideoDurationTimeForFFmpeg");
					} catch (Exception e) {
					}

					try {
						elementBean.cropVideoEndTime = elementsObj.getString("cropVideoEndTime");
					} catch (Exception e) {
					}

					try {
						elementBean.elementEditId = elementsObj.getString("elementEditId");
					} catch (Exception e) {
					}

					try {
						elementBean.elength = elementsObj.getString("elength");
					} catch (Exception e) {
					}
					try {
						elementBean.eheight = elementsObj.getString("eheight");
					} catch (Exception e) {
					}
					try {
						elementBean.ewidth = elementsObj.getString("ewidth");
					} catch (Exception e) {
					}
					try {
						elementBean.suffix = elementsObj.getString("suffix");
					} catch (Exception e) {
					}

					try {
						elementBean.eid = elementsObj.getString("eid");
					} catch (Exception e) {
					}
					try {
						elementBean.order = elementsObj.getString("order");
					} catch (Exception e) {
					}
					try {
						JSONObject jsonAdjustParamObj = elementsObj.getJSONObject("AdjustParam");
						JSONObject jsoncenterOffsetObj = jsonAdjustParamObj.getJSONObject("centerOffset");
						AdjustParamBean mAdjustParam = new AdjustParamBean();
						mAdjustParam.centerOffset = new CenterOffsetBean();
						mAdjustParam.centerOffset.offsetX = jsoncenterOffsetObj.getString("offsetX");
						mAdjustParam.centerOffset.offsetY = jsoncenterOffsetObj.getString("offsetY");
						mAdjustParam.rotateScale = jsonAdjustParamObj.getString("rotateScale");
						mAdjustParam.zoomScale = jsonAdjustParamObj.getString("zoomScale");
						elementBean.AdjustParam = mAdjustParam;
					} catch (Exception e) {

					}
					bean.elements.add(elementBean);

				}
			}
		} catch (Exception e) {
			return null;
		}

		try {
			// This runs after the main parse, so jsonObj is non-null here. A missing endElements
			// object leaves bean.endElements unset.
			JSONObject endElementsObj = jsonObj.getJSONObject("endElements");
			bean.endElements = new EndElementBean();

			JSONArray userLogoInfoArray = null;
			try {
				userLogoInfoArray = endElementsObj.getJSONArray("userLogoInfo");
			} catch (Exception e) {
			}

			if (userLogoInfoArray != null && userLogoInfoArray.length() > 0) {

				// userLogoInfo is replaced with a list only when the array has entries; otherwise
				// it keeps whatever EndElementBean set up.
				bean.endElements.userLogoInfo = new ArrayList<UserLogoInfoBean>();

				for (int i = 0; i < userLogoInfoArray.length(); i++) {
					JSONObject userLogoInfoObj = (JSONObject) userLogoInfoArray.opt(i);
					UserLogoInfoBean userLogoInfoBean = new UserLogoInfoBean();
					try {
						userLogoInfoBean.type = userLogoInfoObj.getString("type");
					} catch (Exception e) {
					}

					try {
						userLogoInfoBean.eheight = userLogoInfoObj.getString("eheight");
					} catch (Exception e) {
					}
					try {
						userLogoInfoBean.ewidth = userLogoInfoObj.getString("ewidth");
					} catch (Exception e) {
					}
					try {
						userLogoInfoBean.suffix = userLogoInfoObj.getString("suffix");
					} catch (Exception e) {
					}
					try {
						userLogoInfoBean.eid = userLogoInfoObj.getString("eid");
					} catch (Exception e) {
					}
					try {
						userLogoInfoBean.elength = userLogoInfoObj.getString("elength");
					} catch (Exception e) {
					}
					try {
						userLogoInfoBean.order = userLogoInfoObj.getString("order");
					} catch (Exception e) {
					}

					bean.endElements.userLogoInfo.add(userLogoInfoBean);
				}
			}

			JSONArray filmCoverInfoArray = null;
			try {
				filmCoverInfoArray = endElementsObj.getJSONArray("filmCoverInfo");
			} catch (Exception e) {
			}
			// Cover items, unlike logo items, also read elementEditId and AdjustParam.
			if (filmCoverInfoArray != null && filmCoverInfoArray.length() > 0) {
				bean.endElements.filmCoverInfo = new ArrayList<FilmCoverInfoBean>();
				for (int i = 0; i < filmCoverInfoArray.length(); i++) {
					JSONObject filmCoverInfoObj = (JSONObject) filmCoverInfoArray.opt(i);
					FilmCoverInfoBean filmCoverInfoBean = new FilmCoverInfoBean();
					try {
						filmCoverInfoBean.elementEditId = filmCoverInfoObj.getString("elementEditId");
					} catch (Exception e) {
					}
					try {
						filmCoverInfoBean.type = filmCoverInfoObj.getString("type");
					} catch (Exception e) {
					}

					try {
						filmCoverInfoBean.eheight = filmCoverInfoObj.getString("eheight");
					} catch (Exception e) {
					}
					try {
						filmCoverInfoBean.ewidth = filmCoverInfoObj.getString("ewidth");
					} catch (Exception e) {
					}

					try {
						filmCoverInfoBean.suffix = filmCoverInfoObj.getString("suffix");
					} catch (Exception e) {
					}

					try {
						filmCoverInfoBean.eid = filmCoverInfoObj.getString("eid");
					} catch (Exception e) {
					}
					try {
						filmCoverInfoBean.elength = filmCoverInfoObj.getString("elength");
					} catch (Exception e) {
					}
					try {
						filmCoverInfoBean.order = filmCoverInfoObj.getString("order");
					} catch (Exception e) {
					}

					try {
						JSONObject jsonAdjustParamObj = filmCoverInfoObj.getJSONObject("AdjustParam");
						JSONObject jsoncenterOffsetObj = jsonAdjustParamObj.getJSONObject("centerOffset");
						AdjustParamBean mAdjustParam = new AdjustParamBean();
						mAdjustParam.centerOffset = new CenterOffsetBean();
						mAdjustParam.centerOffset.offsetX = jsoncenterOffsetObj.getString("offsetX");
						mAdjustParam.centerOffset.offsetY = jsoncenterOffsetObj.getString("offsetY");
						mAdjustParam.rotateScale = jsonAdjustParamObj.getString("rotateScale");
						mAdjustParam.zoomScale = jsonAdjustParamObj.getString("zoomScale");
						filmCoverInfoBean.AdjustParam = mAdjustParam;
					} catch (Exception e) {

					}
					bean.endElements.filmCoverInfo.add(filmCoverInfoBean);
				}
			}

			JSONArray endFilmNameInfoArray = null;
			try {
				endFilmNameInfoArray = endElementsObj.getJSONArray("endFilmNameInfo");
			} catch (Exception e) {
			}
			if (endFilmNameInfoArray != null && endFilmNameInfoArray.length() > 0) {
				// Only txt is read for each end film name entry.
				bean.endElements.endFilmNameInfo = new ArrayList<EndFilmNameInfoBean>();
				for (int i = 0; i < endFilmNameInfoArray.length(); i++) {
					JSONObject endFilmNameInfoObj = (JSONObject) endFilmNameInfoArray.opt(i);
					EndFilmNameInfoBean endFilmNameInfoBean = new EndFilmNameInfoBean();
					try {
						endFilmNameInfoBean.txt = endFilmNameInfoObj.getString("txt");
					} catch (Exception e) {
					}
					bean.endElements.endFilmNameInfo.add(endFilmNameInfoBean);
				}
			}
		} catch (Exception e) {

		}
		// The result may lack endElements or some of its lists when that part was missing or
		// failed.
		return bean;
	}

}
