/*
 * Adds an icon view directly to the activity's decor view and loads its image with Picasso only
 * once. Dragging moves the view by translation, measured from where the touch began. A touch that
 * never passes the touch slop counts as a click. showButton attaches and shows the view, while
 * hideButton only hides it and leaves it attached.
 */
package cn.galsavo.core.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * The float button: an icon over the activity that the user can drag; a tap without a drag clicks
 * it. The icon is loaded the first time the button shows.
 */
@SuppressLint("AppCompatCustomView")
public class CustomeMovebutton extends ImageView {
    private final String mIconUrl;
    private boolean mIconLoaded;
    private boolean mDragged;
    /**
     * Raw screen position and translation captured at ACTION_DOWN. Each move is measured from
     * these values, not from the previous event.
     */
    private float mDownRawX, mDownRawY, mDownTranslationX, mDownTranslationY;

    public CustomeMovebutton(Context context, String iconUrl, boolean isShow) {
        super(context);
        mIconUrl = iconUrl;
        setVisibility(GONE);
        if (isShow) {
            showButton();
        }
    }

    public void showButton() {
        // Attaches only once, and only for an Activity context. With any other context the view
        // becomes visible without a parent, so isShowPanda stays false.
        if (getParent() == null && getContext() instanceof Activity) {
            // A 48dp square; at a density of 3.0 that is 144 pixels.
            int size = (int) (48 * getResources().getDisplayMetrics().density);
            ((ViewGroup) ((Activity) getContext()).getWindow().getDecorView()).addView(this,
                    new FrameLayout.LayoutParams(size, size, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        }
        if (!mIconLoaded) {
            mIconLoaded = true;
            // The flag is set before loading, so repeated showButton calls start only one Picasso
            // load.
            Picasso.with(getContext()).load(mIconUrl).into(this);
        }
        setVisibility(VISIBLE);
    }

    public void hideButton() {
        setVisibility(GONE);
    }

    public boolean isShowPanda() {
        return getParent() != null && getVisibility() == VISIBLE;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragged = false;
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mDownTranslationX = getTranslationX();
                mDownTranslationY = getTranslationY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownRawX;
                float dy = event.getRawY() - mDownRawY;
                // Compares |dx| + |dy| with the system touch slop. Once passed, mDragged stays
                // true until the next ACTION_DOWN, even if the finger returns to where it started.
                if (Math.abs(dx) + Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mDragged = true;
                }
                if (mDragged) {
                    setTranslationX(mDownTranslationX + dx);
                    setTranslationY(mDownTranslationY + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A click fires only when no move in this gesture passed the slop.
                if (!mDragged) {
                    performClick();
                }
                break;
        }
        // Consuming every event keeps the following MOVE and UP events coming to this view after
        // DOWN.
        return true;
    }
}
