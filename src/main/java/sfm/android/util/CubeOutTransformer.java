/*
 * Rotates each page about a vertical edge so neighbouring pages fold away like the outer faces of
 * a cube.
 */
package sfm.android.util;

import android.view.View;

public class CubeOutTransformer extends ABaseTransformer {

    @Override
    protected void transformView(View view, float position) {
        // Pages left of centre pivot on their right edge, all others on their left.
        view.setPivotX(position < 0 ? view.getWidth() : 0);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationY(90f * position);
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }

}
