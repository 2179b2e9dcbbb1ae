package cn.com.quanefen.tomato.model.bean;

import java.io.Serializable;

/**
 * One line of text of an element ("desc" entry of the film element JSON).
 */
public class ElementDescBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String textName;
    public String txt;
    public String timeLength;
}
