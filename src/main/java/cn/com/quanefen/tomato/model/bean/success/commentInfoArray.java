package cn.com.quanefen.tomato.model.bean.success;

/**
 * One comment of a film.
 */
public class commentInfoArray {

    public String commentId;
    public String userId;
    public String nickName;
    public String commentContent;
    public String addTime;
}
