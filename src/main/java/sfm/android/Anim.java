package sfm.android;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * View animations by number.
 */
public class Anim {

    /**
     * Gets an animation.
     *
     * @param type 1 fades the view in
     * @return the animation, or null for an unknown type
     */
    public static Animation getAnim(int type) {
        if (type != 1) return null;
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(500);
        return animation;
    }
}
