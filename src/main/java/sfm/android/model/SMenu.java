/*
 * Models one menu entry, possibly with nested sub-entries, read from JSON by Gson and passed
 * between screens as a Parcelable. Only id, name, type, articles, hasSubs, subs and url travel
 * through a Parcel; icon, image, imageSmall, favorite and both bitmaps are lost there. copy and
 * copyBasicData build flat copies with hasSubs forced to "false", and toJson serializes copy(), so
 * its output never holds sub-entries. isItemPageable decides from the articles or url link whether
 * WebTvFragment may request further pages.
 */
package sfm.android.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SMenu implements Parcelable {
    /**
     * Rebuilds entries from a Parcel and is also used to read the nested subs list.
     */
    public static final Creator<SMenu> CREATOR = new Creator<SMenu>() {
        @Override
        public SMenu createFromParcel(Parcel in) {
            return new SMenu(in);
        }

        @Override
        public SMenu[] newArray(int size) {
            return new SMenu[size];
        }
    };
    @SerializedName("icon")
    @Expose
    private String icon;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("articles")
    @Expose
    private String articles;
    @SerializedName("subs")
    @Expose
    private List<SMenu> subs = null;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("has_subs")
    @Expose
    private String hasSubs;
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("favorite")
    @Expose
    private boolean favorite;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("image_small")
    @Expose
    private String imageSmall;
    /**
     * The bitmaps are neither parceled nor copied; only their setters fill them.
     */
    private Bitmap iconBitmap;
    private Bitmap emblemBitmap;


    public SMenu() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so changing one order
     * without the other shifts every later value. hasSubs is assigned directly here, so a null
     * stays null.
     */
    protected SMenu(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readString();
        articles = in.readString();
        hasSubs = in.readString();
        // Sub-entries are read recursively through CREATOR.
        subs = in.createTypedArrayList(CREATOR);
        url = in.readString();
    }

    public static SMenu fromJson(String json) {
        // Gson fills the fields directly, so the null default in setHasSubs does not apply to
        // parsed entries.
        return new Gson().fromJson(json, SMenu.class);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeString(articles);
        dest.writeString(hasSubs);
        dest.writeTypedList(subs);
        dest.writeString(url);
    }

    /**
     * Copies the link and image data but not subs, favorite or the bitmaps; favorite stays false
     * and hasSubs becomes "false" even when the source has sub-entries.
     */
    public SMenu copy() {
        SMenu s = new SMenu();
        s.setName(getName());
        s.setId(getId());
        s.setType(getType());
        s.setArticles(getArticles());
        s.setImageSmall(getImageSmall());
        s.setImage(getImage());
        s.setUrl(getUrl());
        s.setIcon(getIcon());
        s.setHasSubs("false");
        return s;
    }

    //Make a copy of SMenu with only name, id and type
    public SMenu copyBasicData() {
        // With neither articles nor url set, this copy is never pageable.
        SMenu s = new SMenu();
        s.setName(getName());
        s.setId(getId());
        s.setType(getType());
        s.setHasSubs("false");
        return s;
    }

    /**
     * @return The articles
     */
    public String getArticles() {
        return articles;
    }

    public Bitmap getEmblemBitmap() {
        return emblemBitmap;
    }

    /**
     * @return The hasSubs
     */
    public String getHasSubs() {
        return hasSubs;
    }

    /**
     * @return The icon
     */
    public String getIcon() {
        return icon;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    /**
     * @return The id
     */
    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @return The subs
     */
    public List<SMenu> getSubs() {
        return subs;
    }

    /**
     * @return The type
     */
    public String getType() {
        return type;
    }

    /**
     * @return The url
     */
    public String getUrl() {
        return url;
    }

    public boolean isFavorite() {
        return favorite;
    }

    /**
     * @param articles The articles
     */
    public void setArticles(String articles) {
        this.articles = articles;
    }

    public void setEmblemBitmap(Bitmap emblemBitmap) {
        this.emblemBitmap = emblemBitmap;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * @param hasSubs The hasSubs
     */
    public void setHasSubs(String hasSubs) {
        // Null becomes "false", so entries built by copy or through this setter never hold a null
        // hasSubs.
        if (hasSubs == null) hasSubs = "false";
        this.hasSubs = hasSubs;
    }

    /**
     * @param icon The icon
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIconBitmap(Bitmap iconBitmap) {
        this.iconBitmap = iconBitmap;
    }

    /**
     * @param id The id
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setImageSmall(String imageSmall) {
        this.imageSmall = imageSmall;
    }

    /**
     * @param name The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param subs The subs
     */
    public void setSubs(List<SMenu> subs) {
        this.subs = subs;
    }

    /**
     * @param type The type
     */
    public void setType(String type) {
        this.type = type;
    }

    // Pageable when the articles or url link carries a first-page parameter
    public boolean isItemPageable() {
        // Example: a url ending in "?page=1" is pageable, while one holding only "page=2" is not.
        return (articles != null && articles.contains("page=1")) || (url != null && url.contains("page=1"));
    }

    /**
     * @param url The url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String toJson() {
        // Serializes the flat copy, so subs and bitmaps are left out and favorite is written as
        // false whatever the source holds.
        return new Gson().toJson(copy());
    }

    @Override
    public String toString() {
        // Returns the name, which may be null.
        return getName();
    }
}
