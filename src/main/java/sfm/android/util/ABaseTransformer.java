/*
 * Resets each page view to a neutral state, lets a subclass apply its own effect, then runs an
 * optional extra step, on every ViewPager page-scroll callback; subclasses supply transformView
 * and may switch paging and fading through the two boolean hooks.
 */
package sfm.android.util;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public abstract class ABaseTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {

        // The reset has to run first so that rotation, scale and pivot values from an earlier
        // position do not pile up under the subclass's transform.
        applyBaseTransform(view, position);

        transformView(view, position);

        applyExtraTransform(view, position);
    }

    protected abstract void transformView(View view, float position);

    protected void applyBaseTransform(View view, float position){
        float width = view.getWidth();

        view.setRotationX(0);
        view.setRotationY(0);
        view.setRotation(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setPivotX(0);
        view.setPivotY(0);
        view.setTranslationY(0);
        // With paging off, shifting by -width*position cancels the pager's own offset; a 400px
        // page at position 0.5 moves -200px and so stays put.
        view.setTranslationX(isPagingEnabled() ? 0f : -width * position);

        if(isFadeEnabled()){
            view.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
            view.setEnabled(false);
        }
        else {
            view.setEnabled(true);
            view.setAlpha(1);
        }

    }

    protected void applyExtraTransform(View view, float position){ }

    protected boolean isPagingEnabled(){        return false;   }

    protected boolean isFadeEnabled(){          return true;    }
}
