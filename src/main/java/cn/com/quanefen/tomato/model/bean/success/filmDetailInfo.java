/*
 * Mutable record of one film's details: its user, check status, like, comment and reward info,
 * sharing data and template score, plus a method that returns a shallow copy.
 */
package cn.com.quanefen.tomato.model.bean.success;

public class filmDetailInfo {

    public String     isLike;
    public String     filmId;
    public String     filmName;
    public String     filmMakeTime;
    public String     filmLength;
    public String     filmTemplateId;
    public commentInfo     commentInfo;
    public likeInfo   likeInfo;
    public String     userId;
    public String     nickName;
    public String     filmDesc;
    public String     checkResult;
    public String     checkResultName;
    public String     checkDesc;
    public String     isDeleted;
    public rewardInfo rewardInfo;
    public String     userVIP;
    public String     serviceActionName;
    public int        filmTemplateScore;
    public int        purchStatus;
    public int        shareImageId;
    public String	  shareImageUrl;
    public String     shareVideoUrl;
    public String     shareContent;
    public String     bgUrl;

    /**
     * Builds a new instance field by field, and strings and other values are shared, not cloned.
     * commentInfo, likeInfo, rewardInfo and checkResultName are not set, so they stay null in the
     * copy. A field added to the class is copied only if it is also assigned here.
     */
    public filmDetailInfo copyFilmDetailInfo()
    {
    	filmDetailInfo fi= new filmDetailInfo();
    	
    	fi.isLike=isLike;
    	fi.filmId=filmId;
    	fi.filmName=filmName;
    	fi.filmMakeTime=filmMakeTime;
    	fi.filmLength=filmLength;
    	fi.filmTemplateId=filmTemplateId;
    	
    	fi.userId=userId;
    	fi.nickName=nickName;
    	fi.filmDesc=filmDesc;
    	fi.checkResult=checkResult;
    	fi.checkDesc=checkDesc;
    	fi.isDeleted=isDeleted;
    	fi.userVIP=userVIP;
    	fi.serviceActionName=serviceActionName;
    	fi.filmTemplateScore=filmTemplateScore;
    	fi.purchStatus=purchStatus;
    	fi.shareImageId=shareImageId;
    	fi.shareImageUrl=shareImageUrl;
    	fi.shareVideoUrl=shareVideoUrl;
    	fi.shareContent=shareContent;
    	fi.bgUrl=bgUrl;
    	
    	return fi;
    	
    }
    
}
