package sfm.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a live event; every field is kept as the raw string received, and any key missing
 * from the JSON leaves its field null.
 */
public class LiveEvent {

    /**
     * Kept as text; it is never parsed into a date here.
     */
    @SerializedName("dateCreated")
    @Expose
    private String dateCreated;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("iframe")
    @Expose
    private String iframe;
    @SerializedName("tag")
    @Expose
    private String tag;
    @SerializedName("title")
    @Expose
    private String title;

    /**
     * @return The dateCreated
     */
    public String getDateCreated() {
        return dateCreated;
    }

    /**
     * @param dateCreated The dateCreated
     */
    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    /**
     * @return The description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description The description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return The iframe
     */
    public String getIframe() {
        return iframe;
    }

    /**
     * @param iframe The iframe
     */
    public void setIframe(String iframe) {
        this.iframe = iframe;
    }

    /**
     * @return The tag
     */
    public String getTag() {
        return tag;
    }

    /**
     * @param tag The tag
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * @return The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title The title
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
