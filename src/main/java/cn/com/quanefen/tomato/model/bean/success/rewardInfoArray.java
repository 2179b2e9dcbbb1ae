package cn.com.quanefen.tomato.model.bean.success;

/**
 * One reward of a film; the rewarder's avatar is found by userId.
 */
public class rewardInfoArray {

    public String rewardId;
    public String userId;
    public String nickName;
}
