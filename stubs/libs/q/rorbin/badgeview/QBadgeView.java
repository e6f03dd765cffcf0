// Stand-in for QBadgeView: a round count drawn over a corner of its target view (hidden at 0, "99+" above 99).
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

public class QBadgeView extends View {
    private final Paint mBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private final View.OnLayoutChangeListener mFollowTarget = (v, l, t, r, b, ol, ot, or, ob) -> place();
    private int mGravity = Gravity.END | Gravity.TOP;
    private int mNumber;
    private View mTarget;

    public QBadgeView(Context context) {
        super(context);
        mDensity = context.getResources().getDisplayMetrics().density;
        mBackground.setColor(Color.RED);
        mText.setColor(Color.WHITE);
        mText.setTextSize(10 * mDensity);
        mText.setTextAlign(Paint.Align.CENTER);
        setVisibility(GONE);
    }

    public QBadgeView setBadgeGravity(int gravity) {
        mGravity = gravity;
        place();
        return this;
    }

    public QBadgeView setBadgeBackgroundColor(int color) {
        mBackground.setColor(color);
        invalidate();
        return this;
    }

    public QBadgeView setShowShadow(boolean showShadow) {
        mBackground.setShadowLayer(showShadow ? 2 * mDensity : 0, 0, mDensity, 0x55000000);
        invalidate();
        return this;
    }

    /** Draws the badge in the overlay of the target's parent and follows the target's layout. */
    public QBadgeView bindTarget(View target) {
        // QBadgeView puts a new container holding the target and badge in the target's place. This
        // one instead draws in the parent's overlay and leaves the view tree as it is, so a target
        // whose parent is not a ViewGroup gets no badge.
        if (target == mTarget) return this;
        if (mTarget != null) {
            mTarget.removeOnLayoutChangeListener(mFollowTarget);
            if (mTarget.getParent() instanceof ViewGroup) ((ViewGroup) mTarget.getParent()).getOverlay().remove(this);
        }
        mTarget = target;
        if (target != null && target.getParent() instanceof ViewGroup) {
            ((ViewGroup) target.getParent()).getOverlay().add(this);
            target.addOnLayoutChangeListener(mFollowTarget);
            place();
        }
        return this;
    }

    public int getBadgeNumber() {
        return mNumber;
    }

    public void setBadgeNumber(int badgeNumber) {
        mNumber = badgeNumber;
        // A negative number shows here as its digits, while QBadgeView draws a plain dot for it.
        setVisibility(badgeNumber == 0 ? GONE : VISIBLE);
        place();
    }

    private String text() {
        return mNumber > 99 ? "99+" : String.valueOf(mNumber);
    }

    private void place() {
        if (mTarget == null) return;
        int h = (int) (16 * mDensity);
        int w = Math.max(h, (int) (mText.measureText(text()) + 8 * mDensity));
        boolean left = (Gravity.getAbsoluteGravity(mGravity, mTarget.getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT;
        boolean bottom = (mGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
        int x = left ? mTarget.getLeft() : mTarget.getRight() - w;
        int y = bottom ? mTarget.getBottom() - h : mTarget.getTop();
        layout(x, y, x + w, y + h);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        canvas.drawRoundRect(0, 0, getWidth(), h, h / 2, h / 2, mBackground);
        canvas.drawText(text(), getWidth() / 2f, h / 2 - (mText.descent() + mText.ascent()) / 2, mText);
    }
}
