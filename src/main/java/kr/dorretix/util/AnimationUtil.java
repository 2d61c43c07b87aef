/*
 * Fades a view in or out over 200 ms with an alpha animation while switching its visibility; each
 * method acts only when the visibility actually has to change.
 */
package kr.dorretix.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationUtil {
    public static void showAnimationAlpha(View view) {
        // Acts on INVISIBLE as well as GONE views, so either kind can be faded in.
        if(view.getVisibility() != View.VISIBLE) {
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(200);
            view.startAnimation(anim);
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hideAnimationAlpha(View view) {
        if(view.getVisibility() == View.VISIBLE) {
            Animation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(200);
            view.startAnimation(anim);
            view.setVisibility(View.GONE);
        }
    }
}
