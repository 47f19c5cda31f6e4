/*
 * Shows a popup window of icon-only action items next to an anchor view, using one of two layouts
 * chosen by style. addItem appends each item as a clickable row in the track container. A click
 * reports the position and action id to the listener, then dismisses the popup unless the item is
 * checked. showAt measures the content, places the window so it stays on screen horizontally, puts
 * it above or below the anchor depending on which side has more room, and shrinks the scroll view
 * when space is short. Items belong before the first showAt, because the measured width is cached
 * then.
 */
package ui.popup;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sg.norsalor.R;

import java.util.ArrayList;
import java.util.List;

public class ActionPopup extends BasePopup implements PopupWindow.OnDismissListener {

    private ViewGroup            contentView;
    private ItemClickListener    listener;
    private List<ActionItem>     mItems = new ArrayList<ActionItem>();
    private boolean              mDidAction;
    private ScrollView           mScrollView;
    private int                  mInsertPos;
    private int                  mAnimStyle;
    private boolean              mChildSizeCached = false;
    private int                  mPopupStyle;
    private LayoutInflater       mInflater;
    private ViewGroup            mTrack;
    private ImageView            mArrowUp;
    private ImageView            mArrowDown;
    private int                  mChildPos;
    private int                  mChildWidth;

    public ActionPopup(Context context, int popupStyle) {
        super(context);
        mPopupStyle = popupStyle;
        mInflater = LayoutInflater.from(context);
        // Style 0 selects one layout resource, and any other value selects the other.
        if (mPopupStyle == 0)
            initViews(2131558870);
        else
            initViews(2131558871);

        // Anim style 1 makes applyAnimation pick a window animation for showing above or below the
        // anchor.
        mAnimStyle = 1;
        mChildPos = 0;
    }

    private void applyAnimation(int screenWidth, int requestedX,
                                boolean onTop) {
        mArrowDown.getMeasuredWidth();

        if (mAnimStyle == 1) {
            mWindow.setAnimationStyle((onTop) ? 2131951646 : 2131951641);
        }
    }

    private void initViews(int layout) {
        contentView = (ViewGroup) mInflater.inflate(layout, null);
        mTrack = (ViewGroup) contentView.findViewById(R.id.tracks);
        mArrowUp = (ImageView) contentView.findViewById(R.id.arrow_up);
        mArrowDown = (ImageView) contentView.findViewById(R.id.arrow_down);
        mScrollView = (ScrollView) contentView.findViewById(R.id.scroller);

        // Puts 10-pixel left and right margins on the scroller, then gives it its background
        // resource.
        setScrollMargins(mScrollView, 10, 0, 10, 0);
        setBackgrounds(2131099946, 0, 0);


        contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                  LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(contentView);
    }

    private void setScrollMargins(View view, int lM, int tM, int rM, int bM) {

        RelativeLayout.LayoutParams params =
                (android.widget.RelativeLayout.LayoutParams) mScrollView.getLayoutParams();

        params.setMargins(lM, tM, rM, bM);
        view.setLayoutParams(params);
    }

    private void positionArrow(int op, int requestedX) {

        // An op equal to arrow_up shows the up arrow, and any other value shows the down arrow.
        View showArrow = (op == R.id.arrow_up) ? mArrowUp : mArrowDown;
        View hideArrow = (op == R.id.arrow_up) ? mArrowDown : mArrowUp;

        // Both arrows are placed using the down arrow's measured width.
        final int arrowWidth = mArrowDown.getMeasuredWidth();

        showArrow.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams param =
                (ViewGroup.MarginLayoutParams) showArrow.getLayoutParams();

        // Centres the arrow on requestedX, e.g. requestedX 100 and arrow width 20 give leftMargin
        // 90.
        param.leftMargin = requestedX - arrowWidth / 2;

        // INVISIBLE rather than GONE keeps the hidden arrow's space in the layout.
        hideArrow.setVisibility(View.INVISIBLE);
    }

    public void addItem(ActionItem action) {
        mItems.add(action);

        Drawable icon = action.getIcon();

        View container;

        if (mPopupStyle == 0 && !mChildSizeCached) {
            container = mInflater.inflate(2131558430, null);
        } else {
            container = mInflater.inflate(2131558432, null);
        }

        ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
        TextView text = (TextView) container.findViewById(R.id.tv_title);

        if (icon != null) {
            img.setImageDrawable(icon);
            img.setPadding(0, 20, 0, 20);
        } else {
            img.setVisibility(View.GONE);
        }

        text.setVisibility(View.GONE);

        // pos is captured when the item is added; it equals the item's index in mItems because
        // both grow together, so getItem(pos) in the click handler finds this item.
        final int pos = mChildPos;
        final int actionId = action.getId();

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(ActionPopup.this, pos, actionId);
                }

                // Checked items leave the popup open; otherwise mDidAction records that the
                // dismissal came from a click.
                if (!getItem(pos).isChecked()) {
                    mDidAction = true;
                    dismiss();
                }
            }
        });

        container.setFocusable(true);
        container.setClickable(true);

        // mInsertPos is the index in the track where the next row goes, so rows keep the order
        // they were added in.
        mTrack.addView(container, mInsertPos);
        mChildPos++;
        mInsertPos++;
    }

    public ActionItem getItem(int index) { return mItems.get(index); }

    public void setBackgrounds(int track, int up, int down) {
        if (track != 0) mScrollView.setBackgroundResource(track);
        if (up != 0) mArrowUp.setImageResource(up);
        if (down != 0) mArrowDown.setImageResource(down);
    }

    public void setListener(ItemClickListener l) { listener = l; }

    public void showAt(View anchor, boolean showArrow) {

        preShow();

        // Cleared on every show so only a click during this showing sets it.
        mDidAction = false;

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        Rect anchorRect = new Rect(location[0],
                                   location[1],
                                   location[0] + anchor.getWidth(),
                                   location[1] + anchor.getHeight());

        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

        final int rootHeight = contentView.getMeasuredHeight();

        // Width is taken from the first measurement only, so items added after the first show do
        // not widen the placement.
        if (mChildWidth == 0) {
            mChildWidth = contentView.getMeasuredWidth();
        }

        final int width = mWindowManager.getDefaultDisplay().getWidth();
        final int height = mWindowManager.getDefaultDisplay().getHeight();

        int xPos, yPos, arrowPos;

        // Popup would overflow the right edge, so its right edge is aligned with the anchor's,
        // e.g. screen 1080, anchor left 900 and width 100, popup 300: xPos 700, clamped at 0, and
        // arrowPos 950-700=250.
        if (anchorRect.left + mChildWidth > width) {

            xPos = anchorRect.left - (mChildWidth - anchor.getWidth());
            xPos = (xPos < 0) ? 0 : xPos;

            arrowPos = anchorRect.centerX() - xPos;

        } else {

            // An anchor wider than the popup gets it centred, e.g. anchor 0–400 and popup 300 give
            // xPos 50; otherwise the left edges align.
            if (anchor.getWidth() > mChildWidth) {
                xPos = anchorRect.centerX() - (mChildWidth / 2);
            } else {
                xPos = anchorRect.left;
            }

            arrowPos = anchorRect.centerX() - xPos;

        }

        // show above the anchor when there is more room above than below it
        final boolean onTop = (anchorRect.top > height - anchorRect.bottom);

        if (onTop) {
            // Too tall for the space above: the window is pinned at y 15 and the scroller height
            // is limited to the anchor top minus the anchor height.
            if (rootHeight > anchorRect.top) {
                yPos = 15;
                ViewGroup.LayoutParams params = mScrollView.getLayoutParams();
                params.height = anchorRect.top - anchor.getHeight();
            } else {
                yPos = anchorRect.top - rootHeight;
            }
        } else {
            // Below the anchor, the scroller is capped at the remaining screen height when the
            // content is taller.
            yPos = anchorRect.bottom;

            if (rootHeight > height - anchorRect.bottom) {
                ViewGroup.LayoutParams params = mScrollView.getLayoutParams();
                params.height = height - anchorRect.bottom;
            }
        }

        if (showArrow) {
            positionArrow(((onTop) ?
                                   R.id.arrow_up :
                                   R.id.arrow_down),
                          arrowPos);
        } else {
            // Without an arrow both are GONE, so neither takes space.
            mArrowDown.setVisibility(View.GONE);
            mArrowUp.setVisibility(View.GONE);
        }

        applyAnimation(width, anchorRect.centerX(), onTop);

        // With NO_GRAVITY, xPos and yPos are screen coordinates for the window's top-left corner.
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }

    @Override
    public void onDismiss() { }

    public interface ItemClickListener {
        public abstract void onItemClick(ActionPopup source, int pos,
                                         int actionId);
    }


}
