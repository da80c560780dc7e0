/*
 * Maps one entry of the adunits response through Gson. adSize is transient, so Gson neither reads
 * nor writes it, and it stays null until a caller sets it after parsing.
 */
package sfm.android.model;

import com.google.android.gms.ads.AdSize;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the ad unit of one slot; the AdSize is worked out from the type on the device.
 */
public class AdUnit {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("adUnitId")
    @Expose
    private String adUnitId;
    /**
     * Gson builds the object through the implicit no-argument constructor, which runs this
     * initializer, so an entry without enabled counts as enabled.
     */
    @SerializedName("enabled")
    @Expose
    private boolean enabled = true;
    private transient AdSize adSize;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    @Override
    public String toString() {
        return name + ": " + adUnitId;
    }
}
