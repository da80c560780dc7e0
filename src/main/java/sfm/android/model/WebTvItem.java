/*
 * Maps one web TV video from JSON through Gson. The transient bitmap is never read from or written
 * to JSON; it stays null until a caller stores the loaded thumbnail, so that it is not downloaded
 * again.
 */
package sfm.android.model;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a web TV video; the thumbnail bitmap is kept once loaded.
 */
public class WebTvItem {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("published")
    @Expose
    private String published;
    @SerializedName("thumbnail")
    @Expose
    private String thumbnail;
    @SerializedName("url")
    @Expose
    private String url;
    private transient Bitmap bitmap;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPublished() {
        return published;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
