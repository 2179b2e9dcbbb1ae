package cn.com.quanefen.tomato.model.bean.success;

import java.util.ArrayList;

/**
 * Rewards (打赏) of a film: the total count and the loaded page.
 */
public class rewardInfo {

    public String rewardCount;
    public ArrayList<rewardInfoArray> rewardArray;
}
