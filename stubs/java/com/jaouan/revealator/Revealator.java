// Stand-in for the reveal animation library: a circular reveal of a view out of a button, and its reverse.
package com.jaouan.revealator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewAnimationUtils;

public class Revealator {

    /** Reveals the view. */
    public static Builder reveal(View view) {
        return new Builder(view, true);
    }

    /** Hides the view again. */
    public static Builder unreveal(View view) {
        return new Builder(view, false);
    }

    public static class Builder {
        private final View view;
        private final boolean reveal;
        private View button;
        private boolean swapButton;
        private Runnable endAction;

        Builder(View view, boolean reveal) {
            this.view = view;
            this.reveal = reveal;
        }

        /** The button the view grows from or shrinks into. */
        public Builder from(View button) {
            this.button = button;
            return this;
        }

        /** The button hides while the view shows, and comes back when it hides. */
        public Builder withButtonHidden() {
            swapButton = true;
            return this;
        }

        /** What runs once the animation has ended. */
        public Builder withEndAction(Runnable endAction) {
            this.endAction = endAction;
            return this;
        }

        /** Starts the animation. */
        public void start() {
            if (reveal) {
                view.setVisibility(View.VISIBLE);
                if (swapButton && button != null)
                    button.setVisibility(View.INVISIBLE);
            }
            if (!view.isAttachedToWindow()) {
                finish();
                return;
            }
            int[] viewAt = new int[2], buttonAt = new int[2];
            view.getLocationInWindow(viewAt);
            int cx = view.getWidth() / 2, cy = view.getHeight() / 2;
            if (button != null) {
                button.getLocationInWindow(buttonAt);
                cx = buttonAt[0] - viewAt[0] + button.getWidth() / 2;
                cy = buttonAt[1] - viewAt[1] + button.getHeight() / 2;
            }
            float radius = (float) Math.hypot(Math.max(cx, view.getWidth() - cx), Math.max(cy, view.getHeight() - cy));
            Animator animator = ViewAnimationUtils.createCircularReveal(view, cx, cy, reveal ? 0 : radius, reveal ? radius : 0);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    finish();
                }
            });
            animator.start();
        }

        private void finish() {
            if (!reveal) {
                view.setVisibility(View.INVISIBLE);
                if (swapButton && button != null)
                    button.setVisibility(View.VISIBLE);
            }
            if (endAction != null)
                endAction.run();
        }
    }
}
