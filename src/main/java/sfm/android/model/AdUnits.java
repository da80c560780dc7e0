/*
 * Wraps the "adunits" array of the ad units response; getAdUnits returns null when that key is
 * absent.
 */
package sfm.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model for the ad units response.
 */
public class AdUnits {

    @SerializedName("adunits")
    @Expose
    private List<AdUnit> adUnits = null;

    public List<AdUnit> getAdUnits() {
        return adUnits;
    }

    @Override
    public String toString() {
        return "AdUnits " + adUnits;
    }
}
