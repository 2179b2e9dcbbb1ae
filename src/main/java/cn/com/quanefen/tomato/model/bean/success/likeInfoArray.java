package cn.com.quanefen.tomato.model.bean.success;

/**
 * One like of a film; the liker's avatar is found by userId.
 */
public class likeInfoArray {

    public String likeId;
    public String userId;
    public String nickName;
}
