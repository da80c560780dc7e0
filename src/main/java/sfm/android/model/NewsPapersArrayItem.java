/*
 * Holds the newspaper lists of one response, grouped by Gson under the "sports" and "politics"
 * keys. A list whose key is absent remains null, and each setter stores the given list reference
 * as it is.
 */
package sfm.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewsPapersArrayItem {

    @SerializedName("sports")
    @Expose
    private List<Newspaper> sports = null;
    @SerializedName("politics")
    @Expose
    private List<Newspaper> politics = null;

    /**
     * @return The politics
     */
    public List<Newspaper> getPolitics() {
        return politics;
    }

    /**
     * @return The sports
     */
    public List<Newspaper> getSports() {
        return sports;
    }

    /**
     * @param politics The politics
     */
    public void setPolitics(List<Newspaper> politics) {
        this.politics = politics;
    }

    /**
     * @param sports The sports
     */
    public void setSports(List<Newspaper> sports) {
        this.sports = sports;
    }
}
