package sfm.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for a standings category: a tab holds competitions (subs), a competition holds its
 * table (content).
 */
public class StandingsCategory {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("subs")
    @Expose
    private List<StandingsCategory> subs = null;
    @SerializedName("content")
    @Expose
    private List<Standing> content = null;

    public String getName() {
        return name;
    }

    public List<StandingsCategory> getSubs() {
        return subs;
    }

    public List<Standing> getContent() {
        return content;
    }
}
