package cn.com.quanefen.tomato.model.bean.success;

/**
 * Answer of square loadComment: one page of comments ("1"), likes ("2") or rewards ("9"), as
 * echoed in type.
 */
public class SucLoadCommentBean extends GeneralBean {

    public String type;
    public commentInfo commentInfo;
    public likeInfo likeInfo;
    public rewardInfo rewardInfo;
}
