/*
 * Carries the stream URL and the programme from JSON, and as a Parcel between components. The
 * Parcel constructor reads the two strings in the order writeToParcel writes them.
 */
package sfm.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the live radio: the stream URL and the programme as HTML.
 */
public class RadioInfo implements Parcelable {

    /**
     * Android finds this field by name to rebuild RadioInfo from a Parcel.
     */
    public static final Creator<RadioInfo> CREATOR = new Creator<RadioInfo>() {
        @Override
        public RadioInfo createFromParcel(Parcel in) {
            return new RadioInfo(in);
        }

        @Override
        public RadioInfo[] newArray(int size) {
            return new RadioInfo[size];
        }
    };
    @SerializedName("url")
    @Expose
    private String url;
    @SerializedName("program")
    @Expose
    private String program;

    /**
     * The only constructor is protected, so Gson cannot call it and has to create the instance
     * without running any constructor.
     */
    protected RadioInfo(Parcel in) {
        url = in.readString();
        program = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(program);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUrl() {
        return url;
    }

    public String getProgram() {
        return program;
    }
}
