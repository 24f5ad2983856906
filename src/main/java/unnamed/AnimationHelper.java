/*
 * Slides a view horizontally to px over ms milliseconds; ViewPropertyAnimator starts by itself.
 */
package unnamed;

import android.view.View;

public class AnimationHelper {

    public static void animateTranslationX(View view, float px, long ms) {
        view.animate().translationX(px).setDuration(ms);
    }
}
