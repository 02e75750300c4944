// Stand-in for the app.davee.assistant UI kit (not served by any registry): a top bar with a centred title and a right button.
package app.davee.assistant.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** Title view id: android.R.id.title; right button id: android.R.id.button1 (GONE until a drawable is set). */
public class NavigationBar extends RelativeLayout {
    private final TextView mTitleView;
    private final ImageButton mRightButton;

    public NavigationBar(Context context) {
        super(context);
        setBackgroundColor(0xFF1E6FD9);
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        mTitleView = new TextView(context);
        mTitleView.setId(android.R.id.title);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setTextSize(18);
        mTitleView.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        lp.addRule(CENTER_HORIZONTAL);
        addView(mTitleView, lp);
        mRightButton = new ImageButton(context);
        mRightButton.setId(android.R.id.button1);
        mRightButton.setBackgroundColor(Color.TRANSPARENT);
        mRightButton.setScaleType(ImageButton.ScaleType.FIT_CENTER);
        mRightButton.setVisibility(GONE);
        lp = new LayoutParams(height * 2, height);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(mRightButton, lp);
    }

    public void setTitle(int resId) {
        mTitleView.setText(resId);
    }

    public void setRightButtonDrawable(Drawable drawable) {
        mRightButton.setImageDrawable(drawable);
        mRightButton.setVisibility(drawable != null ? VISIBLE : GONE);
    }

    public void setRightButtonOnClickListener(View.OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
    }

    /** When true, the top is padded by the status bar height so the bar can sit under it. */
    public void setFillStatusBar(boolean fill) {
        int top = 0;
        if (fill) {
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            top = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        }
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }
}
