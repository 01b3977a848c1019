package com.brameno.ad.sdk.view;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The ad screen's show and hide animations: it slides in from the bottom and out to it.
 */
public final class AnimationPresets {

    public static final class Type {
        public static final int SHOW = 1;
        public static final int HIDE = 2;

        public static Animation createShowAnimation(int type) {
            return slide(1f, 0f);
        }

        public static Animation createHideAnimation(int type) {
            return slide(0f, 1f);
        }

        private static Animation slide(float from, float to) {
            return new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
        }
    }
}
