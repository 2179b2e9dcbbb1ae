package cn.com.quanefen.tomato.model.bean;

/**
 * Flat in-memory form of AdjustParamBean kept on a FilmElementBean. rotateScale and zoomScale are
 * shared with the JSON form; the centre offset is held flat in centerOffsetX/Y, so the inherited
 * nested centerOffset stays unused here.
 */
public class AdjustParam extends AdjustParamBean {

    private static final long serialVersionUID = 1L;

    public String centerOffsetX;
    public String centerOffsetY;
    /**
     * "1" once the user has moved, zoomed or rotated the element.
     */
    public String isAdjusted;
}
