/*
 * Carries one article from JSON through Gson, and between components as a Parcel. The Parcel
 * constructor reads the fields in exactly the order that writeToParcel writes them. The transient
 * bitmap and truncated subtitle are filled in later and are lost in a parcel round trip.
 */
package sfm.android.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for an article. Parcelable, so that it can travel in an Intent; the bitmap and the
 * truncated subtitle are worked out on the device and are kept out of both the JSON and the parcel.
 */
public class Article implements Parcelable {

    /**
     * Android finds this field by name to rebuild Articles from a Parcel, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };
    @SerializedName("id")
    @Expose
    private int articleId;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("subtitle")
    @Expose
    private String subtitle;
    @SerializedName("content")
    @Expose
    private String content;
    @SerializedName("published")
    @Expose
    private String published;
    @SerializedName("category")
    @Expose
    private String category;
    @SerializedName("img")
    @Expose
    private String img;
    @SerializedName("liveevent")
    @Expose
    private boolean liveevent;
    /**
     * Transient keeps these out of Gson; they are filled in after download.
     */
    private transient Bitmap bitmap;
    private transient CharSequence truncatedSubtitle;

    public Article() {
    }

    /**
     * The order must match writeToParcel field for field, or every later value shifts into the
     * wrong field.
     */
    protected Article(Parcel in) {
        articleId = in.readInt();
        title = in.readString();
        subtitle = in.readString();
        content = in.readString();
        published = in.readString();
        category = in.readString();
        img = in.readString();
        // The boolean travels as a byte, and any non-zero byte reads back as true.
        liveevent = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // bitmap and truncatedSubtitle are not written, so a copy rebuilt from the parcel has both
        // set to null.
        dest.writeInt(articleId);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(content);
        dest.writeString(published);
        dest.writeString(category);
        dest.writeString(img);
        dest.writeByte((byte) (liveevent ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPublished() {
        return published;
    }

    public String getCategory() {
        return category;
    }

    public String getImg() {
        return img;
    }

    public boolean isLiveevent() {
        return liveevent;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public CharSequence getTruncatedSubtitle() {
        return truncatedSubtitle;
    }

    public void setTruncatedSubtitle(CharSequence truncatedSubtitle) {
        this.truncatedSubtitle = truncatedSubtitle;
    }
}
