package cn.com.quanefen.tomato.model.bean;

import java.io.Serializable;

/**
 * Crop/zoom parameters in the nested form stored in the film element JSON ("AdjustParam").
 */
public class AdjustParamBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public CenterOffsetBean centerOffset;
    public String rotateScale;
    public String zoomScale;
}
