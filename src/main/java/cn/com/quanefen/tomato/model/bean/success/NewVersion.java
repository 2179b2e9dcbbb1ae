package cn.com.quanefen.tomato.model.bean.success;

/**
 * Latest app version offered by the server.
 */
public class NewVersion {

    public String version;
    public String url;
    public String description;

    @Override
    public String toString() {
        return "NewVersion [version=" + version + ", url=" + url + ", description=" + description + "]";
    }
}
