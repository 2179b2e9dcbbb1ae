package cn.com.quanefen.tomato.model.bean;

import java.io.Serializable;

/**
 * Centre offset of a cropped element, as stored in the film element JSON.
 */
public class CenterOffsetBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String offsetX;
    public String offsetY;
}
