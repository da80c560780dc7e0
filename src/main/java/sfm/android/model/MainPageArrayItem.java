/*
 * Holds the two article lists of one main-page response, mapped by Gson from the "slider" and
 * "latest" keys. Either list stays null when its key is missing, so callers must check it before
 * iterating.
 */
package sfm.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MainPageArrayItem {

    @SerializedName("slider")
    @Expose
    private List<Article> slider = null;
    @SerializedName("latest")
    @Expose
    private List<Article> latest = null;

    /**
     * @return The latest
     */
    public List<Article> getLatest() {
        return latest;
    }

    /**
     * @return The slider
     */
    public List<Article> getSlider() {
        return slider;
    }

    /**
     * @param latest The latest
     */
    public void setLatest(List<Article> latest) {
        this.latest = latest;
    }

    /**
     * @param slider The slider
     */
    public void setSlider(List<Article> slider) {
        this.slider = slider;
    }
}
