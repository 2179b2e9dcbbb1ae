package cn.com.quanefen.tomato.model.bean.success;

import java.util.ArrayList;

/**
 * Comments of a film: the total count and the loaded page.
 */
public class commentInfo {

    public String commentCount;
    public ArrayList<commentInfoArray> commentArray;
}
