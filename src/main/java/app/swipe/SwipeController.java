/*
 * Opens and closes a row of action buttons under a list item when the item's trigger view is
 * tapped, acting as an AdapterDelegate that wraps each item layout. onCreateViewHolder2 places the
 * inflated item as child 0 of a vertical LinearLayout, so the button row, when shown, is child 1.
 * toggleButtons, onButtonClicked and onBindViewHolder2 share swipedPosition, where -1 means
 * nothing is open. They keep the views in line with it by adding or removing child 1 and calling
 * notifyItemChanged. onAttachedToRecyclerView2 must run before any tap, because it supplies the
 * context, adapter and RecyclerView that the other methods use.
 */
package app.swipe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.sg.norsalor.R;

import java.util.List;

import app.action.ActionItem;
import app.recycler.AdapterDelegate;
import app.selection.SelectableList;

public final class SwipeController<VH extends SwipeViewHolder> implements AdapterDelegate, ButtonAdapter.ButtonClickListener {

    /**
     * Marks the button row inside an item so that findViewWithTag can locate it.
     */
    private final String buttonTag = "CURRENT_SWIPED_BUTTON";
    /**
     * Adapter position whose buttons are open, or -1 when none is.
     */
    private int swipedPosition = -1;
    /**
     * True for 500 ms after buttons open; while it is set, a finished item animation scrolls the
     * list to the open item.
     */
    private boolean opened;
    private boolean enabled = true;
    /**
     * Set for 1000 ms after each open or close, and also when another item's row is closed; read
     * through isAnimating.
     */
    private boolean pending;
    private VH swipedHolder;

    private SwipeButtonProvider<VH> provider;

    private Context context;
    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    /**
     * Taken from the provider on the first tap and kept from then on.
     */
    private SelectableList menuProvider;

    public SwipeController(@NonNull SwipeButtonProvider<VH> provider) {
        this.provider = provider;
    }

    /**
     * Tapping the open item closes it. Tapping another item opens it, first closing the row that
     * was open before.
     */
    private void toggleButtons(VH holder) {
        if (menuProvider == null) {
            menuProvider = provider.getMenu();
        }

        if (menuProvider == null) {
            return;
        }

        // if already swiped
        if (swipedPosition != -1 && swipedPosition == holder.getAdapterPosition()) {
            try {
                // remove swipe buttons
                ((LinearLayout) holder.itemView).removeViewAt(1);
                // The closed position is kept so that notifyItemChanged rebinds that item.
                int closedPosition = swipedPosition;
                swipedPosition = -1;

                startAnimationGuard();
                adapter.notifyItemChanged(closedPosition);
            } catch (NullPointerException e) {
                // If closing throws a NullPointerException, only the position is reset, and the
                // holder is still told its buttons closed.
                swipedPosition = -1;
            }

            holder.onButtonsClosed();
            return;
        }

        // An item with a null or empty action list gets no buttons and leaves any other open row
        // as it is.
        List<ActionItem> items = menuProvider.getItems(holder.getAdapterPosition());
        if (items == null || items.isEmpty()) {
            return;
        }

        // remove current swipe buttons
        if (swipedPosition != -1 && swipedPosition != holder.getAdapterPosition()) {
            // The menu's removeItem runs for the previous position in every case. Its row is
            // removed only if that item still has a view with a second child; an off-screen item
            // gives null here.
            menuProvider.removeItem(swipedPosition);
            ViewGroup swipedGroup = (ViewGroup) recyclerView.getLayoutManager().findViewByPosition(swipedPosition);
            if (swipedGroup != null && swipedGroup.getChildAt(1) != null) {
                swipedGroup.removeViewAt(1);
                pending = true;
                swipedHolder.onButtonsClosed();
            }
        }

        swipedHolder = holder;
        swipedPosition = holder.getAdapterPosition();

        // Example: tapping position 3 while position 1 is open closes row 1, records 3, adds the
        // button row as child 1 of item 3 and rebinds it.
        View buttonLayout = getButtonLayout(holder.itemView, items);
        ((LinearLayout) holder.itemView).addView(buttonLayout);
        startAnimationGuard();
        adapter.notifyItemChanged(swipedPosition);
        setOpened(true);

        // After 500 ms opened is cleared, so endAnimation scrolls to the item only for animations
        // that end within that window.
        new Handler().postDelayed(this::closeButtons, 500);
        holder.onButtonsOpened();
    }

    private ViewGroup findSwipedGroup() {
        // Returns the open item's view, or null when the layout manager is not a
        // LinearLayoutManager or that position currently has no view.
        return recyclerView.getLayoutManager() instanceof LinearLayoutManager ? (ViewGroup) ((LinearLayoutManager) recyclerView.getLayoutManager()).findViewByPosition(swipedPosition) : null;
    }

    /**
     * Creates the vertical wrapper that holds the item at index 0 and, when open, the button row
     * at index 1.
     */
    private LinearLayout createButtonLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setId(R.id.buttonLayout);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        return layout;
    }

    /**
     * Reuses a button row already tagged inside the item. Otherwise it builds a centered
     * LinearLayout holding a horizontal RecyclerView of ButtonAdapter buttons. The items list is
     * used only when building.
     */
    private View getButtonLayout(View itemView, List<ActionItem> items) {
        LinearLayout layout = itemView.findViewWithTag(buttonTag);
        if (layout == null) {
            layout = new LinearLayout(itemView.getContext());
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setGravity(Gravity.CENTER);
            layout.setBackground(AppCompatResources.getDrawable(context, R.drawable.back_button_color));

            RecyclerView swipeList = new SwipeRecyclerView(new ContextThemeWrapper(context, R.style.Theme_MyProject_Button));
            swipeList.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            swipeList.setScrollBarSize(10);
            // Reverse layout places the first action at the right end of the row.
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, true);
            // This controller is the click listener, so a button tap reaches onButtonClicked.
            ButtonAdapter adapter = new ButtonAdapter(items, this);

            swipeList.setLayoutManager(layoutManager);
            swipeList.setAdapter(adapter);
            layout.addView(swipeList);

            layout.setTag(buttonTag);
        }
        return layout;
    }

    private void closeButtons() {
        setOpened(false);
    }

    @Override
    public void onButtonClicked(ActionItem item) {
        // Acts only when the open item is on screen, still has its button row as second child, and
        // a position is open; otherwise the tap is ignored.
        ViewGroup swipedGroup = findSwipedGroup();
        if (swipedGroup != null && swipedGroup.getChildCount() == 2 && swipedPosition != -1) {
            // The chosen action's type is stored in the menu for that position before the row
            // closes.
            menuProvider.setItemType(swipedPosition, item.getType());
            swipedGroup.removeViewAt(1);
            int closedPosition = swipedPosition;
            swipedPosition = -1;

            startAnimationGuard();
            adapter.notifyItemChanged(closedPosition);
            swipedHolder.onButtonsClosed();
        }
    }

    /**
     * Taps are ignored while setSwipeEnabled(false) is in effect.
     */
    private void onItemClicked(SwipeViewHolder holder, View v) {
        if (enabled) {
            VH h = (VH) holder;
            toggleButtons(h);
        }
    }

    // region AdapterDelegate

    @Override
    public void onAttachedToRecyclerView2(RecyclerView recyclerView) {
        context = recyclerView.getContext();
        this.recyclerView = recyclerView;
        // The adapter is read from the RecyclerView here, so the wrapping adapter must already be
        // set on it.
        this.adapter = recyclerView.getAdapter();
        recyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public void endAnimation(RecyclerView.ViewHolder item) {
                super.endAnimation(item);
                if (getSwipedPosition(SwipeController.this) > -1 && isOpened(SwipeController.this)) {
                    recyclerView.smoothScrollToPosition(getSwipedPosition(SwipeController.this));
                }
            }
        });
        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Turning off change animations makes notifyItemChanged rebind the same holder in place
        // instead of cross-fading a copy.
        animator.setSupportsChangeAnimations(false);
    }

    @Override
    public void onBindViewHolder2(RecyclerView.ViewHolder holder, int position) {
        // The item view's tag becomes its position, which is never equal to buttonTag, so
        // findViewWithTag does not match the item view itself.
        holder.itemView.setTag(position);

        // A recycled holder bound to another position loses any leftover button row. The open
        // position gets its row back if it lacks one, so scrolling away and back keeps its buttons
        // shown.
        if (swipedPosition != position) {
            View buttonView = holder.itemView.findViewWithTag(buttonTag);
            if (buttonView != null) {
                ((ViewGroup) holder.itemView).removeView(buttonView);
            }
        } else if (swipedPosition != -1) {
            List<ActionItem> items = menuProvider.getItems(position);
            View buttonLayout = holder.itemView.findViewWithTag(buttonTag);
            if (items != null && buttonLayout == null) {
                ((ViewGroup) holder.itemView).addView(getButtonLayout(holder.itemView, items));
            }
        }
    }

    @Override
    public VH onCreateViewHolder2(ViewGroup parent, int viewType) {
        // The provider's layout is inflated using the outer parent for layout params, then added
        // as the wrapper's first child.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(provider.getLayoutRes(viewType), parent, false);
        LinearLayout buttonLayout = createButtonLayout(parent.getContext());
        buttonLayout.setBackground(new ColorDrawable(Color.WHITE));
        buttonLayout.addView(itemView);

        VH result = provider.createViewHolder(buttonLayout, viewType);
        // Only taps on the provider's button view reach onItemClicked and toggle the row.
        provider.getButtonView(result).setOnClickListener((view) -> onItemClicked(result, view));

        return result;
    }

    // endregion

    public void setSwipeEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns the open position, or -1 when none is open.
     */
    public int getPosition() {
        return swipedPosition;
    }

    /**
     * True from an open or close until 1000 ms later.
     */
    public boolean isAnimating() {
        return pending;
    }

    private void clearPending() {
        pending = false;
    }

    private void startAnimationGuard() {
        pending = true;
        // Clear the guard
        new Handler().postDelayed(this::clearPending, 1000);
    }

    public void setOpened(boolean value) {
        opened = value;
    }

    /**
     * Button row list that, on a mostly horizontal drag of more than 10 px, asks its parents not
     * to intercept touches, and lets them intercept again on release or cancel.
     */
    class SwipeRecyclerView extends RecyclerView {

        public SwipeRecyclerView(Context context) {
            super(context);
        }

        private float x = 0;
        private float y = 0;

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (getParent() != null) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = ev.getX();
                        y = ev.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = ev.getX() - x;
                        float dy = ev.getY() - y;
                        // Example: a move with dx=15 and dy=4 claims the gesture; dx=8, or dx=15
                        // with dy=20, does not.
                        if (Math.abs(dx) > 10 && Math.abs(dx) > Math.abs(dy)) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        // The reference point moves with each event, so the 10 px threshold
                        // applies to each move step rather than to the total travel.
                        x = ev.getX();
                        y = ev.getY();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            return super.onTouchEvent(ev);
        }
    }

    /**
     * Static accessors the item animator uses to read the controller's state.
     */
    static int getSwipedPosition(SwipeController swipeController) {
        return swipeController.swipedPosition;
    }

    static boolean isOpened(SwipeController swipeController) {
        return swipeController.opened;
    }
}
