package sfm.android.model;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a newspaper front page; the bitmap is kept once loaded.
 */
public class Newspaper {

    @SerializedName("img")
    @Expose
    private String img;
    private transient Bitmap bitmap;

    public String getImg() {
        return img;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
