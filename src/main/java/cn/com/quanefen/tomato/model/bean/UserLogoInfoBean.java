package cn.com.quanefen.tomato.model.bean;

import java.io.Serializable;

/**
 * User logo placed in the end section of a film; the eid is the logo's element id.
 */
public class UserLogoInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String eid;
    public String order;
    public String type;
    public String suffix;
    public String ewidth;
    public String eheight;
    public String elength;
}
