/*
 * Gson model for the station's contact details: name, phone number, fax and email, each null when
 * its JSON key is absent.
 */
package sfm.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the station's contact details.
 */
public class ContactDetailsItem {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("phonenumber")
    @Expose
    private String phonenumber;
    @SerializedName("fax")
    @Expose
    private String fax;
    @SerializedName("email")
    @Expose
    private String email;

    public String getName() {
        return name;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public String getFax() {
        return fax;
    }

    public String getEmail() {
        return email;
    }
}
