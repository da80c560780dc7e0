package sfm.android;

/**
 * Values the app starts with before the server answers.
 */
public class Constants {

    /**
     * The ad units used until adunits/ answers, in the same JSON form.
     */
    public static final String DEFAULT_ADUNITS_RESPONSE = "{\"adunits\":[{\"name\":\"banner_app_bottom\","
            + "\"type\":\"BANNER\",\"adUnitId\":\"ca-app-pub-0000000000000000/1000000001\",\"enabled\":true}]}";
}
