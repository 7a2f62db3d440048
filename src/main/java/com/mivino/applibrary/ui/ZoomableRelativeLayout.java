/*
 * Zooms and pans the first child view by setting its scale and translation, without laying it out
 * again. A ScaleGestureDetector, made once by init, turns pinches into a scale kept between 1 and
 * 3. onTouchEvent feeds that detector every event and moves the child on one-finger drags. The
 * scale field is shared by both paths. Until init has run, or while there is no child, touches go
 * to RelativeLayout unchanged.
 */
package com.mivino.applibrary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The network map's frame: two fingers zoom its content from 1x to 3x, one finger pans it while
 * zoomed in.
 */
public class ZoomableRelativeLayout extends RelativeLayout {
    private static final float MAX_SCALE = 3f;
    private ScaleGestureDetector scaleDetector;
    private float scale = 1f;
    private float lastX, lastY;

    public ZoomableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called before zooming works; a second call keeps the first detector.
     */
    public void init(Context context) {
        if (scaleDetector != null)
            return;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor multiplies the running scale: at 2.5, a factor of 1.5 gives 3.75,
                // which is clamped to 3.
                scale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), MAX_SCALE));
                View content = getChildAt(0);
                content.setScaleX(scale);
                content.setScaleY(scale);
                // Back at 1x the child is recentred, so no pan offset is left from the zoomed
                // state.
                if (scale == 1f) {
                    content.setTranslationX(0);
                    content.setTranslationY(0);
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scaleDetector == null || getChildCount() == 0)
            return super.onTouchEvent(event);
        scaleDetector.onTouchEvent(event);
        View content = getChildAt(0);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && scale > 1f && !scaleDetector.isInProgress()) {
                    // The child scales about its centre, so it overhangs each side by half its
                    // growth: at scale 2 in a 1000-pixel-wide frame it may shift up to 500 pixels
                    // either way.
                    float maxX = getWidth() * (scale - 1) / 2;
                    float maxY = getHeight() * (scale - 1) / 2;
                    content.setTranslationX(Math.max(-maxX, Math.min(content.getTranslationX() + event.getX() - lastX, maxX)));
                    content.setTranslationY(Math.max(-maxY, Math.min(content.getTranslationY() + event.getY() - lastY, maxY)));
                }
                // The last position is updated on every move, pinches included, so a pan that
                // follows starts from where the finger is now and does not jump.
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        // Returning true claims the whole gesture, so move events keep arriving after the down.
        return true;
    }
}
