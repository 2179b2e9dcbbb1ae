package cn.com.quanefen.tomato.model.bean;

/**
 * One MediaStore album (bucket) of photos or videos.
 */
public class ElementBucketBean {

    public String bucket_id;
    public String bucket_display_name;
    public boolean isSelect;
}
