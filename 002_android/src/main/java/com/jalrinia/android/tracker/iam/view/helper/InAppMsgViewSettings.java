/*
 * Computes pixel sizes for in-app message layouts from a Context's display metrics and dimension
 * resources, and stores them in public static fields. The constructor does all the work, so the
 * values are global, and each new instance overwrites them for every reader. Layouts such as
 * InAppMessageHtmlLayout read the fields directly, so an instance must be built before a layout is
 * set up; until then every field is zero. The class is marked Serializable, but all of its state
 * is static and therefore not part of any serialized form.
 */
package com.jalrinia.android.tracker.iam.view.helper;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.jalrinia.android.R;

import java.io.Serializable;

public class InAppMsgViewSettings implements Serializable {

    public static int screenHeight;
    public static int screenWidth;
    public static int densityDpi;
    public static int frameMargin;
    public static int smallMargin;
    public static int largeMargin;
    public static int skinnyHeight;
    public static int skinnyWidth;
    public static int skinnyTopMarginTop;
    public static int skinnyViewHeight;
    public static int skinnySmallImgWidth;
    public static int skinnyLargeImgWidth;
    public static int modalHeight;
    public static int modalWidth;
    public static int modalViewWidth;
    public static int modalMediumViewHeight;
    public static int fullSmallImageHeight;
    public static int statusBarHeight;
    public static int closeIconHeight;
    public static int modalTextPadding;
    public static int skinnyTextPadding;
    public static int imagePadding;
    public static int cornerRadius;
    public static int cornerRadiusSmall;

    public InAppMsgViewSettings(final Context ctx) {
        calculateDimensions(ctx);
    }

    private void calculateDimensions(Context ctx) {

        final Resources res         = ctx.getResources();
        DisplayMetrics dm           = res.getDisplayMetrics();

        // These are pixel sizes of the display at the moment of this call; the fields change only
        // when another instance recomputes them.
        screenHeight                = dm.heightPixels;
        screenWidth                 = dm.widthPixels;
        densityDpi                  = dm.densityDpi;
        frameMargin                 = res.getDimensionPixelSize(R.dimen.nextuser_iam_frame_margin);
        smallMargin                 = res.getDimensionPixelSize(R.dimen.nextuser_iam_skinny_margin);
        largeMargin                 = res.getDimensionPixelSize(R.dimen.nextuser_iam_modal_margin);
        closeIconHeight             = res.getDimensionPixelSize(R.dimen.nextuser_iam_close_icon_height);
        modalTextPadding            = res.getDimensionPixelSize(R.dimen.nextuser_iam_scroll_text_padding);
        skinnyTextPadding           = res.getDimensionPixelSize(R.dimen.nextuser_iam_skinny_header_padding);
        imagePadding                = res.getDimensionPixelSize(R.dimen.nextuser_iam_image_padding);
        cornerRadius                = res.getDimensionPixelSize(R.dimen.nextuser_iam_corner_radius);
        cornerRadiusSmall           = res.getDimensionPixelSize(R.dimen.nextuser_iam_corner_radius_small);

        // Example: a 1920 x 1080 screen with frameMargin 16 gives skinnyHeight 320 and skinnyWidth
        // 1048.
        skinnyHeight = screenHeight / 6;
        skinnyWidth = screenWidth - 2 * frameMargin;

        // The platform status bar height is looked up by resource name. When the id is 0 (not
        // found), statusBarHeight and skinnyTopMarginTop keep their previous values, which are
        // zero on the first run.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = res.getDimensionPixelSize(resourceId);
            skinnyTopMarginTop = statusBarHeight;
        }

        // Continuing the example with smallMargin 8: skinnyViewHeight is 320 - 16 = 304, and
        // skinnySmallImgWidth is 1048 / 3 - 24 = 349 - 24 = 325, using integer division.
        skinnyViewHeight = skinnyHeight - 2 * smallMargin;
        skinnyLargeImgWidth = skinnyWidth;
        skinnySmallImgWidth = skinnyWidth / 3 - 3 * smallMargin;

        // Multiplying before dividing keeps precision: 1920 * 6 / 10 = 1152. With largeMargin 24,
        // modalViewWidth is 1048 - 48 = 1000 and modalMediumViewHeight is 576 - 72 / 2 = 540.
        modalHeight = (screenHeight * 6) / 10;
        modalWidth = skinnyWidth;
        modalViewWidth = modalWidth - 2 * largeMargin;
        modalMediumViewHeight = modalHeight / 2 - largeMargin * 3 / 2;
        fullSmallImageHeight = screenHeight / 2;
    }
}
