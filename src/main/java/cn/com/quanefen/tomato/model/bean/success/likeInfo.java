package cn.com.quanefen.tomato.model.bean.success;

import java.util.ArrayList;

/**
 * Likes of a film: the total count and the loaded page.
 */
public class likeInfo {

    public String likeCount;
    public ArrayList<likeInfoArray> likeArray;
}
