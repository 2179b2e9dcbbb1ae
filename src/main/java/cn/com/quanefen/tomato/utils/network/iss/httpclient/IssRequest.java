package cn.com.quanefen.tomato.utils.network.iss.httpclient;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.com.quanefen.tomato.utils.device.PhoneInfo;

/** 同步调用服务器接口,每个方法对应一个接口,返回json字符串(失败返回null) */
public class IssRequest {

	/** 提交 m/c/a、APPOS 和 名,值 对 */
	private String post(String m, String a, String... nameValues) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("m", m);
		params.put("c", "api");
		params.put("a", a);
		params.put("APPOS", PhoneInfo.OS_VERSION);
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			params.put(nameValues[i], nameValues[i + 1]);
		}
		return IssRequest1.post(params);
	}

	/** 下载同步数据,每个 *ServerUpdateId 是该表上次同步到的位置 */
	public String downloadData(String appVersion, String currentUserId, String token, String userServerUpdateId,
			String filmServerUpdateId, String filmTemplateServerUpdateId, String filmTemplateTypeServerUpdateId,
			String filmMusicClassServerUpdateId, String filmMusicServerUpdateId, String noteServerUpdateId,
			String filmElementServerUpdateId, String filmTemplateMusicClassServerUpdateId,
			String filmMusicBySearchServerUpdateId, String TVMatchAPPServerUpdateId, String setupId) {
		// m=film c=api a=downloadData: APPVer APPOS currentUserId token userServerUpdateId filmServerUpdateId filmTemplateServerUpdateId filmTemplateTypeServerUpdateId filmMusicClassServerUpdateId filmMusicServerUpdateId noteServerUpdateId filmElementServerUpdateId filmTemplateMusicClassServerUpdateId filmMusicBySearchServerUpdateId TVMatchAPPServerUpdateId setupId
		return post("film", "downloadData", "APPVer", appVersion, "currentUserId", currentUserId, "token", token,
				"userServerUpdateId", userServerUpdateId, "filmServerUpdateId", filmServerUpdateId,
				"filmTemplateServerUpdateId", filmTemplateServerUpdateId,
				"filmTemplateTypeServerUpdateId", filmTemplateTypeServerUpdateId,
				"filmMusicClassServerUpdateId", filmMusicClassServerUpdateId,
				"filmMusicServerUpdateId", filmMusicServerUpdateId, "noteServerUpdateId", noteServerUpdateId,
				"filmElementServerUpdateId", filmElementServerUpdateId,
				"filmTemplateMusicClassServerUpdateId", filmTemplateMusicClassServerUpdateId,
				"filmMusicBySearchServerUpdateId", filmMusicBySearchServerUpdateId,
				"TVMatchAPPServerUpdateId", TVMatchAPPServerUpdateId, "setupId", setupId);
	}

	/** 上传本地音乐记录 */
	public String uploadMusic(String appVersion, String token, String userId, String filmMusicId,
			String filmMusicName, String filmMusicType, String filmMusicNamePinYin, String filmMusicLength,
			String filmMusicClassId, String isDeleted, String filmMusicSinger, String filmMusicAlbum) {
		// m=film c=api a=uploadMusic: APPVer APPOS token userId filmMusicId filmMusicName filmMusicType filmMusicNamePinYin filmMusicLength filmMusicClassId isDeleted filmMusicSinger filmMusicAlbum
		return post("film", "uploadMusic", "APPVer", appVersion, "token", token, "userId", userId,
				"filmMusicId", filmMusicId, "filmMusicName", filmMusicName, "filmMusicType", filmMusicType,
				"filmMusicNamePinYin", filmMusicNamePinYin, "filmMusicLength", filmMusicLength,
				"filmMusicClassId", filmMusicClassId, "isDeleted", isDeleted, "filmMusicSinger", filmMusicSinger,
				"filmMusicAlbum", filmMusicAlbum);
	}

	/** 检查服务器上是否已有该音乐记录,result 1 表示有 */
	public String checkFilmElementData(String appVersion, String token, String userId, String filmMusicId) {
		// m=film c=api a=checkFilmElementData: APPVer APPOS token userId filmMusicId
		return post("film", "checkFilmElementData", "APPVer", appVersion, "token", token, "userId", userId,
				"filmMusicId", filmMusicId);
	}

	/** 上传素材记录,noUploadSize 为该用户还未上传的素材数 */
	public String uploadFilmElement(String appVersion, String token, String userId, String filmElementId,
			String filmId, String mediaType, String mediaTakeTime, String mediaWidth, String mediaHeight,
			String mediaLength, String mediaOriginalFile, String noUploadSize, String setupId,
			String filmElementFileSize) {
		// m=film c=api a=uploadFilmElement: APPVer APPOS token userId filmElementId filmId mediaType mediaTakeTime mediaWidth mediaHeight mediaLength mediaOriginalFile noUploadSize setupId filmElementFileSize
		return post("film", "uploadFilmElement", "APPVer", appVersion, "token", token, "userId", userId,
				"filmElementId", filmElementId, "filmId", filmId, "mediaType", mediaType,
				"mediaTakeTime", mediaTakeTime, "mediaWidth", mediaWidth, "mediaHeight", mediaHeight,
				"mediaLength", mediaLength, "mediaOriginalFile", mediaOriginalFile, "noUploadSize", noUploadSize,
				"setupId", setupId, "filmElementFileSize", filmElementFileSize);
	}

	/** 上传用户资料 */
	public String uploadUser(String appVersion, String token, String userId, String nickName, String sex,
			String setupId) {
		// m=register c=api a=uploadUser: APPVer APPOS token userId nickName sex setupId
		return post("register", "uploadUser", "APPVer", appVersion, "token", token, "userId", userId,
				"nickName", nickName, "sex", sex, "setupId", setupId);
	}

	/** 上传影片记录,result 1 成功,2 缺少素材(missFilmElements) */
	public String uploadFilm(String appVersion, String token, String currentUserId, String filmId, String userId,
			String filmElementJson, String filmName, String filmMakeTime, String filmLength, String hasSongWord,
			String filmTemplateId, String filmMusicId, String playCountApp, String playSpeed, String filmActor,
			String filmDirector, String isDeleted, String setupId, String noUploadSize, String buildStatus,
			String parentFilmId) {
		// m=film c=api a=uploadFilm: APPVer APPOS token currentUserId filmId userId filmElementJson filmName filmMakeTime filmLength hasSongWord filmTemplateId filmMusicId playCountApp playSpeed filmActor filmDirector isDeleted setupId noUploadSize buildStatus parentFilmId
		return post("film", "uploadFilm", "APPVer", appVersion, "token", token, "currentUserId", currentUserId,
				"filmId", filmId, "userId", userId, "filmElementJson", filmElementJson, "filmName", filmName,
				"filmMakeTime", filmMakeTime, "filmLength", filmLength, "hasSongWord", hasSongWord,
				"filmTemplateId", filmTemplateId, "filmMusicId", filmMusicId, "playCountApp", playCountApp,
				"playSpeed", playSpeed, "filmActor", filmActor, "filmDirector", filmDirector, "isDeleted", isDeleted,
				"setupId", setupId, "noUploadSize", noUploadSize, "buildStatus", buildStatus,
				"parentFilmId", parentFilmId);
	}

	/** 查询影片的生成完成时间 */
	public String getFilmFinishTime(String appVersion, String token, String filmId) {
		// m=film c=api a=getFilmFinishTime: APPVer APPOS token filmId
		return post("film", "getFilmFinishTime", "APPVer", appVersion, "token", token, "filmId", filmId);
	}

	/** 注册账号 */
	public String register(String appVersion, String userId, String userAccountType, String userAccount,
			String password, String mobileIdentityCode, String nickName, String sex, String deviceType,
			String deviceToken, String setupId) {
		// m=register c=api a=register: APPVer APPOS userId userAccountType userAccount password mobileIdentityCode nickName sex deviceType deviceToken setupId
		return post("register", "register", "APPVer", appVersion, "userId", userId,
				"userAccountType", userAccountType, "userAccount", userAccount, "password", password,
				"mobileIdentityCode", mobileIdentityCode, "nickName", nickName, "sex", sex,
				"deviceType", deviceType, "deviceToken", deviceToken, "setupId", setupId);
	}

	/** 确认线上音乐,返回 filmMusicBySearch 列表 */
	public String confirmOnlineMusic(String appVersion, String token, String currentUserId, String musicId,
			String musicName, String singer) {
		// m=film c=api a=confirmOnlineMusic: APPVer APPOS token currentUserId musicId musicName singer
		return post("film", "confirmOnlineMusic", "APPVer", appVersion, "token", token,
				"currentUserId", currentUserId, "musicId", musicId, "musicName", musicName, "singer", singer);
	}
}
