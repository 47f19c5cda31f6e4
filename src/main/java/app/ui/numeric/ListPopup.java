/*
 * Shows a list of PopupOption rows in a popup window placed next to an anchor view, with an arrow
 * pointing at the anchor and an entry animation chosen from its position. The constructor inflates
 * the content layout. addItem or addItems then inflate one row per option into the item container,
 * and showAtAnchor prepares the inherited PopupWindow, measures the content, picks a side and
 * position, and shows it. Row clicks report the index and id to the ItemClickListener and, unless
 * the option is expandable, dismiss the popup. The itemClicked flag keeps the DismissListener from
 * firing for those click-driven dismissals.
 */
package app.ui.numeric;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.sg.norsalor.ui.components.DmTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListPopup extends PopupController implements PopupWindow.OnDismissListener {
    private View root;
    private ImageView arrowUp;
    private ImageView arrowDown;
    private LayoutInflater inflater;
    private ViewGroup itemContainer;
    private ItemClickListener itemClickListener;
    /**
     * Next child index in itemContainer; it rises together with itemIndex, so a row's child index
     * matches its index in items.
     */
    private int childCount;
    /**
     * -1 means no custom background: the scroll view gets the default background and row titles
     * get the default text colour.
     */
    private int customBackground = -1;
    private boolean highlightSelected = false;
    private int preferredWidth = -1;
    private DismissListener dismissListener;
    private boolean itemClicked;
    /**
     * Values 1 to 4 select fixed animation pairs; 5 (the default) chooses one from where the
     * anchor falls on screen.
     */
    private int arrowPosition;
    /**
     * Measured on the first showAtAnchor and cached; later shows reuse that width even if rows
     * were added since.
     */
    private int popupWidth = 0;
    private int layoutVariant;
    private List<PopupOption> items = new ArrayList<>();
    /**
     * Maps each row's child index in itemContainer to its option, so backgrounds can be reapplied
     * before showing.
     */
    private Map<Long, PopupOption> itemsByPosition = new HashMap<>();
    private ScrollView scrollView;
    private int itemIndex;

    public ListPopup(Context context, int layoutVariant, int customBackground, boolean highlightSelected, int preferredWidth) {
        super(context);
        this.layoutVariant = layoutVariant;
        this.customBackground = customBackground;
        this.highlightSelected = highlightSelected;
        this.preferredWidth = preferredWidth;
        this.inflater = LayoutInflater.from(context);
        // Variant 0 picks one content layout; any other value picks the alternative one.
        if (this.layoutVariant == 0) {
            this.setContentLayout(2131558870);
        } else {
            this.setContentLayout(2131558871);
        }

        this.arrowPosition = 5;
        this.itemIndex = 0;
    }

    /**
     * Each case chooses between an above-anchor and a below-anchor style through onTop. Any
     * arrowPosition outside 1 to 5 leaves the current animation style unchanged.
     */
    private void applyAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
        int arrowPos = requestedX - this.arrowDown.getMeasuredWidth() / 2;
        switch(this.arrowPosition) {
            case 1:
                this.popupWindow.setAnimationStyle(onTop ? 2131951646 : 2131951641);
                break;
            case 2:
                this.popupWindow.setAnimationStyle(onTop ? 2131951648 : 2131951643);
                break;
            case 3:
                this.popupWindow.setAnimationStyle(onTop ? 2131951645 : 2131951640);
                break;
            case 4:
                this.popupWindow.setAnimationStyle(onTop ? 2131951647 : 2131951642);
                break;
            case 5:
                // Pick the animation by which quarter of the screen the arrow falls in.
                int left = screenWidth / 4;
                // Example: screenWidth 1080 gives left = 270; arrowPos up to 270 takes the first
                // pair, 271 to 809 the middle pair, and 810 or more the last pair.
                if (arrowPos <= left) {
                    this.popupWindow.setAnimationStyle(onTop ? 2131951646 : 2131951641);
                } else if (arrowPos > left && arrowPos < left * 3) {
                    this.popupWindow.setAnimationStyle(onTop ? 2131951645 : 2131951640);
                } else {
                    this.popupWindow.setAnimationStyle(onTop ? 2131951648 : 2131951643);
                }
        }
    }

    /**
     * Redraws every row's background from its option's selected flag, so changes made by
     * setSelectedPosition show on the next showAtAnchor.
     */
    private void updateItemBackgrounds() {
        for (Long key : this.itemsByPosition.keySet()) {
            PopupOption option = this.itemsByPosition.get(key);
            if (option.isSelected()) {
                this.itemContainer.getChildAt(key.intValue()).setBackgroundResource(option.getSelectedBackgroundRes());
                continue;
            }

            this.itemContainer.getChildAt(key.intValue()).setBackgroundResource(option.getBackgroundRes());
        }
    }

    /**
     * The arrow whose view id is passed becomes visible and the other becomes invisible;
     * requestedX is relative to the popup's left edge.
     */
    private void updateArrow(int arrowId, int requestedX) {
        View showArrow = arrowId == 2131361935 ? this.arrowDown : this.arrowUp;
        View hideArrow = arrowId == 2131361935 ? this.arrowUp : this.arrowDown;
        int arrowWidth = this.arrowDown.getMeasuredWidth();
        showArrow.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();
        // Offsets the arrow by half its width so that its centre lies at requestedX.
        param.leftMargin = requestedX - arrowWidth / 2;
        hideArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * The content layout must already be inflated, because rows go into itemContainer, which
     * setContentLayout looks up.
     */
    public void addItem(PopupOption option) {
        this.items.add(option);
        String title = option.getText();
        View view = this.inflater.inflate(2131558433, null);
        // A background of -1 falls back to the default row background.
        if (option.getBackgroundRes() != -1) {
            view.setBackgroundResource(option.getBackgroundRes());
        } else {
            view.setBackgroundResource(2131230827);
        }

        DmTextView titleView = (DmTextView)view.findViewById(2131364456);
        // The default title colour is applied only when there is no custom background; otherwise
        // the layout's colour stays.
        if (this.customBackground == -1) {
            titleView.setTextColor(this.getContext().getResources().getColor(2131100180));
        }

        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        // Captured per row, so every click listener reports its own position and option id.
        final int index = this.itemIndex;
        final int id = option.getId();
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (ListPopup.this.itemClickListener != null) {
                    ListPopup.this.itemClickListener.onItemClick(ListPopup.this, index, id);
                }

                // itemClicked is set before dismiss so that onDismiss skips the DismissListener
                // for click-driven dismissals.
                if (!ListPopup.this.getItem(index).isExpandable()) {
                    ListPopup.this.itemClicked = true;
                    ListPopup.this.dismiss();
                }

            }
        });
        view.setFocusable(true);
        view.setClickable(true);
        this.itemContainer.addView(view, this.childCount);
        // The key is the row's child index, stored as a Long.
        this.itemsByPosition.put(Long.parseLong(String.valueOf(this.childCount)), option);
        ++this.itemIndex;
        ++this.childCount;
    }

    /**
     * Options are added in list order, so their indices follow the list.
     */
    public void addItems(List<PopupOption> options) {
        for (PopupOption item : options) {
            this.addItem(item);
        }
    }

    public PopupOption getItem(int position) {
        return this.items.get(position);
    }

    public void setArrowPosition(int position) {
        this.arrowPosition = position;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onDismiss() {
        // Fires only for dismissals that did not come from a row click; itemClicked is reset on
        // every show.
        if (!this.itemClicked && this.dismissListener != null) {
            this.dismissListener.onDismiss();
        }

    }

    /**
     * Registers this popup as the window's dismiss callback; without this call onDismiss is not
     * invoked on dismissal.
     */
    public void setDismissListener(DismissListener listener) {
        this.setOnDismissListener(this);
        this.dismissListener = listener;
    }

    /**
     * Also replaces itemContainer, the arrows and the scroll view, which addItem and showAtAnchor
     * depend on.
     */
    public void setContentLayout(int layoutId) {
        this.root = (ViewGroup)this.inflater.inflate(layoutId, null);
        this.itemContainer = (ViewGroup)this.root.findViewById(2131364369);
        this.arrowUp = (ImageView)this.root.findViewById(2131361934);
        this.arrowDown = (ImageView)this.root.findViewById(2131361935);
        this.scrollView = (ScrollView)this.root.findViewById(2131363988);
        if (this.customBackground != -1) {
            this.scrollView.setBackgroundResource(this.customBackground);
        } else {
            this.scrollView.setBackgroundResource(2131231456);
        }

        this.root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setContentView(this.root);
    }

    /**
     * Exactly one option ends up selected; a position outside items throws from List.get.
     */
    public void setSelectedPosition(int position) {
        for (PopupOption item : this.items) {
            item.setSelected(false);
        }

        this.getItem(position).setSelected(true);
    }

    /**
     * The anchor's rectangle is taken in screen coordinates, matching the coordinates used by
     * showAtLocation.
     */
    public void showAtAnchor(View anchor) {
        this.prepare();
        this.updateItemBackgrounds();
        this.itemClicked = false;
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
        // Restores wrap-content height before measuring, so a height clipped on an earlier show
        // does not shrink this measurement.
        this.scrollView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.root.measure(-2, -2);
        int rootHeight = this.root.getMeasuredHeight();
        if (this.popupWidth == 0) {
            this.popupWidth = this.root.getMeasuredWidth();
        }

        int screenWidth = this.windowManager.getDefaultDisplay().getWidth();
        int screenHeight = this.windowManager.getDefaultDisplay().getHeight();
        int arrowPosX;
        int xPos;
        // Overflowing the right edge right-aligns the popup with the anchor and clamps it at 0.
        // Example: screen 1080, anchor left 900 and width 100, popup 300: xPos = 900 - 200 = 700,
        // and the arrow sits at 950 - 700 = 250.
        if (anchorRect.left + this.popupWidth > screenWidth) {
            xPos = anchorRect.left - (this.popupWidth - anchor.getWidth());
            if (xPos < 0) {
                xPos = 0;
            }

            arrowPosX = anchorRect.centerX() - xPos;
        } else {
            // An anchor wider than the popup centres the popup under it; otherwise the popup's
            // left edge matches the anchor's.
            if (anchor.getWidth() > this.popupWidth) {
                xPos = anchorRect.centerX() - this.popupWidth / 2;
            } else {
                xPos = anchorRect.left;
            }

            arrowPosX = anchorRect.centerX() - xPos;
        }

        int topMargin = anchorRect.bottom;
        int top = anchorRect.top;
        int bottom = screenHeight - anchorRect.bottom;
        // Show above the anchor when there is more room above than below it.
        boolean onTop = top > bottom;
        if (onTop) {
            // Too tall for the space above: the scroll area is clipped to that space minus the
            // anchor height, and the popup is pinned 15 pixels from the top.
            if (rootHeight > top) {
                this.scrollView.getLayoutParams().height = top - anchor.getHeight();
                topMargin = 15;
            } else {
                // Fits above: the popup's bottom edge meets the anchor's top edge.
                topMargin = top - rootHeight;
            }
        } else if (rootHeight > bottom) {
            // Below the anchor, the list is clipped to the space left under the anchor when it is
            // too tall.
            this.scrollView.getLayoutParams().height = bottom;
        }


        this.updateArrow(onTop ? 2131361934 : 2131361935, arrowPosX);
        // Receives the anchor centre in screen coordinates, unlike updateArrow, which receives an
        // offset relative to the popup.
        this.applyAnimationStyle(screenWidth, anchorRect.centerX(), onTop);
        // Gravity.NO_GRAVITY places the popup at xPos and topMargin.
        this.popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, topMargin);
    }

    public interface DismissListener {
        void onDismiss();
    }

    public interface ItemClickListener {
        void onItemClick(ListPopup popup, int index, int id);
    }
}
