/*
 * A preference screen that hosts only the notifications fragment. The fragment loads its
 * preferences from XML and passes each change of the push switch to the application.
 */
package sfm.android;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

/**
 * The settings screen; MainActivity opens it straight on the notifications page.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // PreferenceActivity calls this before it shows a fragment named in its launch intent, and
        // it refuses every other name.
        return NotificationPreferenceFragment.class.getName().equals(fragmentName);
    }

    /**
     * The push notifications switch; a change (un)subscribes push.
     */
    public static class NotificationPreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_notification);
            findPreference("push_notifications_enabled").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    ((MyApp) getActivity().getApplication()).enablePush((Boolean) newValue);
                    return true;
                }
            });
        }
    }
}
