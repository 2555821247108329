/*
 * Static view helpers. They tint drawables from color strings, wrap Runnables as click listeners,
 * show views and make them clickable, and set text sizes in pixel or sp units. Color strings go
 * through parseColor: an empty string falls back to the supplied default, and a malformed one
 * raises NUUncheckedException. setupDrawableView combines enableView and setDrawableColor for a
 * view that has a background.
 */
package com.jalrinia.android.tracker.iam.view.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.IntRange;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.jalrinia.android.exception.NUUncheckedException;
import com.jalrinia.android.util.StringUtil;

public class ViewUtil {

    public static void setDrawableColor(final Drawable drawable,
                                        final String colorStr,
                                        final int defaultColor) {
        setDrawableColor(drawable, colorStr, defaultColor, null);
    }

    public static void setDrawableColor(final Drawable drawable,
                                        final String color,
                                        final int defaultColor,
                                        @IntRange(from = 0, to = 255) final Integer alpha) {

        if (drawable == null) {
            return;
        }

        // An empty string uses defaultColor; any other string must parse, or parseColor throws.
        final int colorInt = StringUtil.isEmpty(color) ? defaultColor : parseColor(color);

        // A GradientDrawable gets its fill color replaced. Other drawables get a MULTIPLY filter,
        // which scales their own pixels by the color. In both paths a colorInt of 0 is treated as
        // unset and replaced by defaultColor.
        if (drawable instanceof GradientDrawable) {
            setDrawableColor((GradientDrawable) drawable, colorInt, defaultColor);
        } else if (colorInt != 0) {
            drawable.setColorFilter(colorInt, PorterDuff.Mode.MULTIPLY);
        } else {
            drawable.setColorFilter(defaultColor, PorterDuff.Mode.MULTIPLY);
        }

        // A null alpha leaves the drawable's alpha unchanged; otherwise it must be in 0 to 255.
        if (alpha != null) {
            drawable.setAlpha(alpha);
        }
    }

    public static void setStateListButtonColors(final StateListDrawable drawable,
                                                final String selectedColor,
                                                final int defaultSelectedColor,
                                                final String unselectedColor,
                                                final int defaultUnselectedColor) {

        // The constant state must hold at least two GradientDrawable children: unselected at index
        // 0 and selected at index 1. Otherwise the casts or the array index throw.
        final DrawableContainer.DrawableContainerState drawableContainerState =
                (DrawableContainer.DrawableContainerState) drawable.getConstantState();
        final Drawable[] children = drawableContainerState.getChildren();

        final GradientDrawable unselectedBG = (GradientDrawable) children[0];
        final int unselectedColorInt = StringUtil.isEmpty(unselectedColor) ? defaultUnselectedColor : parseColor(unselectedColor);
        unselectedBG.setColor(unselectedColorInt);

        final GradientDrawable selectedBG = (GradientDrawable) children[1];
        final int selectedColorInt = StringUtil.isEmpty(selectedColor) ? defaultSelectedColor : parseColor(selectedColor);
        selectedBG.setColor(selectedColorInt);
    }

    public static int parseColor(String color) {

        try {
            // Any parse failure, such as an unknown name or a bad hex length, is rethrown as an
            // unchecked exception that carries the input text.
            return Color.parseColor(color);
        } catch (Exception e) {
            throw new NUUncheckedException("Un-parsable color:" + color);
        }

    }

    public static void setDrawableColor(final GradientDrawable drawable,
                                        final int colorInt,
                                        final int defaultColorInt) {

        // 0 counts as "no color", so a fully transparent black input also falls back to the
        // default.
        if (colorInt != 0) {
            drawable.setColor(colorInt);
        } else {
            drawable.setColor(defaultColorInt);
        }
    }

    public static void setOnClickListener(final View view, final Runnable runnable) {

        if (runnable == null || view == null) {
            return;
        }

        // Replaces any click listener already set on the view.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                runnable.run();
            }
        });
    }

    public static void enableView(final View view, boolean clickable) {
        enableView(view, clickable, false);
    }

    public static void enableView(final View view, boolean clickable, boolean requestFocus) {

        if (view == null) {
            return;
        }
        // The view becomes visible even when clickable is false; focusability always follows
        // clickable.
        view.setVisibility(View.VISIBLE);
        view.setClickable(clickable);
        view.setFocusable(clickable);

        // The view is made focusable in touch mode first, because requestFocus in touch mode
        // succeeds only for views that are focusable in touch mode.
        if (requestFocus) {
            view.setFocusableInTouchMode(true);
            view.requestFocus();
        }
    }

    public static void setTextSizeFromDimension(Context ctx, TextView view, int dimenId) {

        if (view != null && ctx != null) {

            Resources resources = ctx.getResources();
            // getDimension returns the value already converted to pixels, which is why the unit
            // here is PX.
            float pixels = resources.getDimension(dimenId);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);
        }
    }

    public static void setTextSizeFromSp(final TextView textView, float sp)
    {
        if (textView != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp );
        }
    }

    public static void setTextSizeFromPixel(final Context context, final TextView textView, float px)
    {
        // Example: 30 px at scaledDensity 1.5 gives 20 sp, which setTextSize turns back into 30
        // px. context is read before the null check, so it must be non-null.
        float sp = (px / context.getResources().getDisplayMetrics().scaledDensity );
        if( textView != null ) {
            textView.setTextSize( TypedValue.COMPLEX_UNIT_SP, sp );
        }
    }

    public static void setupDrawableView(final View view,
                                         final String background,
                                         final int defaultColor) {
        // view must be non-null: enableView accepts null, but getBackground is then called on it
        // directly.
        enableView(view, true);
        setDrawableColor(view.getBackground(), background, defaultColor);
    }
}
