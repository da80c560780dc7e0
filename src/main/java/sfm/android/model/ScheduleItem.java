package sfm.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * Gson model for one schedule entry; all four fields are strings taken from the JSON.
 */
public class ScheduleItem {

    @SerializedName("channel")
    @Expose
    private String channel;
    @SerializedName("subtitle")
    @Expose
    private String subtitle;
    @SerializedName("time")
    @Expose
    private String time;
    @SerializedName("title")
    @Expose
    private String title;

    /**
     * @return The channel
     */
    public String getChannel() {
        return channel;
    }

    /**
     * @param channel The channel
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * @return The subtitle
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * @param subtitle The subtitle
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * @return The time
     */
    public String getTime() {
        return time;
    }

    /**
     * @param time The time
     */
    public void setTime(String time) {
        this.time = time;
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

    @Override
    public int hashCode() {
        // A missing field counts as 0; the seed 17 with 31 as multiplier gives 31 * 17 +
        // channel hash, 527 plus that hash, after the first step.
        int result = 17;
        result = 31 * result + Objects.hashCode(channel);
        result = 31 * result + Objects.hashCode(title);
        result = 31 * result + Objects.hashCode(subtitle);
        result = 31 * result + Objects.hashCode(time);
        return result;
    }
}
