package sfm.android;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part for toasts: as the framework does below target 30, a text toast has a view
 * holding a TextView at 0, and its text may be null until setText.
 */
@Implements(Toast.class)
public class TextToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        LinearLayout view = new LinearLayout(context);
        TextView textView = new TextView(context);
        textView.setText(text);
        view.addView(textView);
        toast.setView(view);
        return toast;
    }
}
