package cn.com.quanefen.tomato.model.bean;

/**
 * One running film download (id = filmId), kept in AppLication's download list.
 */
public class DownloadModel {

    private String id;
    private int percent;
    private boolean download;

    public DownloadModel() {
    }

    public DownloadModel(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    /**
     * True once the file is completely downloaded.
     */
    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }
}
