package com.jalrinia.android.tracker.iam.view.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jalrinia.android.R;
import com.jalrinia.android.tracker.iam.model.InAppMsgAlign;
import com.jalrinia.android.tracker.iam.model.InAppMsgText;
import com.jalrinia.android.tracker.iam.view.helper.ViewUtil;
import com.jalrinia.android.util.StringUtil;

public class InAppMsgScrollView extends ScrollView {
    private InAppMsgTextView secondaryHeaderView;
    private InAppMsgTextView contentTextView;
    public InAppMsgScrollView(Context context) {
        this(context, null);
    }

    public InAppMsgScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InAppMsgScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each text view is set up only when its text is non-empty; otherwise it keeps the state the
     * layout gave it. Both fields are assigned either way, so this must run before
     * setupBetweenPadding.
     */
    public void setupContent(InAppMsgText title, InAppMsgText content, Runnable clickRunnable){
        int textSizeResource = 0;
        secondaryHeaderView = findViewById(R.id.nextuser_iam_secondary_header);
        if (title != null && !StringUtil.isEmpty(title.getText())) {
            textSizeResource = R.dimen.nextuser_iam_secondary_header_text_size;
            setupInAppMsgTextView(secondaryHeaderView, title, textSizeResource, clickRunnable);
        }

        contentTextView = findViewById(R.id.nextuser_iam_text);
        if (content != null && !StringUtil.isEmpty(content.getText())) {
            textSizeResource = R.dimen.nextuser_iam_text_size;
            setupInAppMsgTextView(contentTextView, content, textSizeResource, clickRunnable);
        }
    }
    /**
     * Sets up a textview to display either a header or body aspect of an in-app message.
     *
     * @param view            - A textview representing a header or body aspect of an in-app message
     * @param inAppMsgText  - The text to display, with its optional color, alignment and size
     * @param textSizeResource - Dimension resource used when no text size is given, or 0 for none
     * @param clickRunnable - Action run when the view is clicked
     */
    public void setupInAppMsgTextView(InAppMsgTextView view, InAppMsgText inAppMsgText, int textSizeResource,  Runnable clickRunnable) {
        // inAppMsgText must be non-null; only its color, alignment and size are optional.
        view.setText(inAppMsgText.getText());
        ViewUtil.enableView(view, true);
        ViewUtil.setOnClickListener(view, clickRunnable);

        // Optional params.
        if (!StringUtil.isEmpty(inAppMsgText.getTextColor())) { // This check prevent parsing errors.
            view.setTextColor(Color.parseColor(inAppMsgText.getTextColor()));
        }
        if (inAppMsgText.getAlign() != null) {
            // The cast requires the view's parent to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            // Layout gravity places the view inside its parent, while setGravity aligns the text
            // within the view. Both get the same value.
            int gravity = InAppMsgAlign.toGravity(inAppMsgText.getAlign()); // Convert the alignment to android.view.Gravity.
            layoutParams.gravity = gravity;
            view.setLayoutParams(layoutParams);
            view.setGravity(gravity);
        }
        // A text size of 0 means none was given. If textSizeResource is also 0, the current size
        // is kept.
        if (inAppMsgText.getTextSize() != 0) {
            ViewUtil.setTextSizeFromSp(view, inAppMsgText.getTextSize());
        } else if (textSizeResource != 0) {
            ViewUtil.setTextSizeFromDimension(getContext(), view, textSizeResource);
        }
    }
    /**
     * Spacing is added only when both header and body are visible, as top padding on the body.
     */
    public void setupBetweenPadding(int padding){
        if (secondaryHeaderView.getVisibility() == View.VISIBLE && contentTextView.getVisibility() == View.VISIBLE) {
            contentTextView.setPadding(0, padding, 0, 0);
        }
    }
}
