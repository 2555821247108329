/*
 * A FrameLayout that clips its children to a rounded rectangle with a settable radius while
 * drawing them. The radius starts at zero, which leaves drawing unchanged. The message layouts set
 * it after they position an image container.
 */
package com.jalrinia.android.tracker.iam.view.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class RoundedCornersLayout extends FrameLayout {

    private float cornerRadius;

    public RoundedCornersLayout(final Context context) {
        super(context);
        // Each constructor moves the view to a software layer before anything is drawn, so the
        // path clip in dispatchDraw runs on a software canvas.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public RoundedCornersLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public RoundedCornersLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // A zero radius skips the save, clip and restore entirely.
        if (cornerRadius == 0) {
            super.dispatchDraw(canvas);
            return;
        }

        final int count = canvas.save();

        // Clip the children to a rounded rectangle covering the whole canvas.
        final Path path = new Path();
        path.addRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), cornerRadius,
                cornerRadius, Path.Direction.CW);
        canvas.clipPath(path, Region.Op.INTERSECT);
        canvas.clipPath(path);
        super.dispatchDraw(canvas);

        // Restoring to the saved count drops the clip, so it does not affect drawing after the
        // children.
        canvas.restoreToCount(count);
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    /**
     * This only stores the radius and triggers no redraw, so the new value takes effect at the
     * next draw.
     */
    public void setCornerRadius(final float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }
}
