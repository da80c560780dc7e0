package sfm.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the answer to a sent contact form.
 */
public class ContactFormResponse {

    @SerializedName("sent")
    @Expose
    private boolean sent;

    public boolean isSent() {
        return sent;
    }
}
