/*
 * After every text change, limits the line count to the number of whole lines that fit in the
 * view's current height.
 */
package sfm.android.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class AdaptingTextView extends AppCompatTextView {
    public AdaptingTextView(Context context) {
        super(context);
    }

    public AdaptingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdaptingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);

        // Integer division drops any partial line, so 100px of height with 30px lines gives 3;
        // before layout the height is 0 and no limit is set.
        int maxLines = getHeight()/getLineHeight();

        if(maxLines > 0)
            setMaxLines(maxLines);
    }
}
