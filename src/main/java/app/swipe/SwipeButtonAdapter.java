/*
 * Adds a tap-to-open row of action buttons under the items of a RecyclerView. Each item view is
 * wrapped as the first child of a vertical LinearLayout. Opening inserts a second child holding a
 * horizontal list of the callback's ActionItems, and clicking one records its type for that
 * position and closes the row. At most one row is open, tracked by swipedPosition, swipedHolder
 * and swipedContainer, and onBindViewHolder2 adds or strips rows on rebinding so recycled views
 * match that state. onAttachedToRecyclerView2 must run before any toggle, since it supplies the
 * list, its adapter and the context used to build rows.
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

import app.action.ActionItem;
import app.recycler.AdapterDelegate;
import app.selection.SelectableList;

import com.sg.norsalor.R;

import java.util.List;

public final class SwipeButtonAdapter<VH extends SwipeViewHolder> implements AdapterDelegate, ButtonAdapter.ButtonClickListener {

    private ViewGroup swipedContainer;
    private VH swipedHolder;
    private boolean animating;
    /**
     * Marks a button row so it can be found in, and removed from, an item view.
     */
    private final String swipeTag = "CURRENT_SWIPED_BUTTON";
    /**
     * -1 means no row is open; otherwise this is the adapter position of the one open item.
     */
    private int swipedPosition = -1;
    /**
     * Fetched from the callback on the first toggle. onBindViewHolder2 and onButtonClicked use it
     * only once a position is open, and only a toggle sets one.
     */
    private SelectableList buttonProvider;
    private RecyclerView.Adapter adapter;
    private boolean swipeEnabled = true;
    private SwipeButtonProvider<VH> callback;
    private Context context;
    /**
     * Set for 500 ms after a row opens; the item animator scrolls to the open row only while it is
     * set.
     */
    private boolean shouldScroll;
    private RecyclerView recyclerView;

    public SwipeButtonAdapter(@NonNull SwipeButtonProvider<VH> callback) {
        this.callback = callback;
    }

    public void setShouldScroll(boolean shouldScroll) {
        this.shouldScroll = shouldScroll;
    }

    private void toggleButtons(VH holder) {
        if (buttonProvider == null) {
            buttonProvider = callback.getMenu();
        }
        if (buttonProvider != null) {
            // Tapping the open item closes it. Its button row is child index 1 and is removed
            // before the adapter rebinds the item.
            if (swipedPosition != -1 && swipedPosition == holder.getAdapterPosition()) {
                // The button row is the second child of the item container.
                try {
                    ((LinearLayout) holder.itemView).removeViewAt(1);
                    // The closed item is notified before swipedPosition is cleared.
                    SwipeButtonAdapter.this.markAnimating();
                    adapter.notifyItemChanged(swipedPosition);
                    swipedPosition = -1;
                } catch (NullPointerException e) {
                    swipedPosition = -1;
                }

                holder.onButtonsClosed();
            } else {
                List<ActionItem> currentHolderMenu = buttonProvider.getItems(holder.getAdapterPosition());
                // An item whose menu is null or empty never opens.
                if (currentHolderMenu != null && !currentHolderMenu.isEmpty()) {
                    // Opening another item first closes the previous one: its provider entry is
                    // removed by position, and its row is dropped if still attached. For example,
                    // with row 3 open, tapping item 7 closes row 3, and swipedPosition becomes 7.
                    if (swipedPosition != -1 && swipedPosition != holder.getAdapterPosition()) {
                        buttonProvider.removeItem(swipedPosition);
                        if (swipedContainer != null && swipedContainer.getChildAt(1) != null) {
                            swipedContainer.removeViewAt(1);
                            SwipeButtonAdapter.this.animating = true;
                            swipedHolder.onButtonsClosed();
                        }
                    }
                    swipedHolder = holder;
                    swipedPosition = holder.getAdapterPosition();
                    // Taken from the layout manager, so it can be null for a position that is not
                    // laid out. The later close paths check for null.
                    swipedContainer = (ViewGroup) recyclerView.getLayoutManager().findViewByPosition(swipedPosition);
                    View buttons = getButtonLayout(holder.itemView, currentHolderMenu);
                    ((LinearLayout) holder.itemView).addView(buttons);
                    SwipeButtonAdapter.this.markAnimating();
                    adapter.notifyItemChanged(swipedPosition);
                    setShouldScroll(true);
                    // Clears the scroll flag after 500 ms, so only animations right after opening
                    // scroll the list.
                    new Handler().postDelayed(this::resetShouldScroll, 500);

                    holder.onButtonsOpened();
                }
            }
        }
    }

    private LinearLayout createButtonContainer(Context context) {
        LinearLayout container = new LinearLayout(context);
        container.setId(R.id.action_item_container);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(layoutParams);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        return container;
    }

    private View getButtonLayout(View parent, List<ActionItem> actionItems) {
        // An item that already carries a tagged row gets that row back unchanged; a new row is
        // built only when none exists.
        LinearLayout container = parent.findViewWithTag(swipeTag);
        if (container == null) {
            container = new LinearLayout(parent.getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            container.setLayoutParams(layoutParams);
            container.setGravity(Gravity.CENTER);
            // Uses the context field set in onAttachedToRecyclerView2, not the parent's context,
            // for the background and the theme.
            container.setBackground(AppCompatResources.getDrawable(context, R.drawable.action_button_layout));

            SwipeRecyclerView recyclerView = new SwipeRecyclerView(new ContextThemeWrapper(context, R.style.AppTheme_ActionButtonsRecyclerView));
            recyclerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            recyclerView.setScrollBarSize(10);
            // Horizontal with reverseLayout true, so the first action sits at the end edge.
            LinearLayoutManager layoutManager = new LinearLayoutManager(parent.getContext(), RecyclerView.HORIZONTAL, true);
            ButtonAdapter buttonAdapter = new ButtonAdapter(actionItems, this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(buttonAdapter);

            container.addView(recyclerView);
            container.setTag(swipeTag);
        }
        return container;
    }

    private void resetShouldScroll() {
        setShouldScroll(false);
    }

    private void onSwipeClick(SwipeViewHolder holder, View view) {
        // With swipe disabled, taps are ignored. The view argument is not used.
        if (swipeEnabled) {
            toggleButtons((VH) holder);
        }
    }

    private void clearAnimating() {
        animating = false;
    }

    private void markAnimating() {
        animating = true;
        // animating is set now and cleared 1000 ms later.
        new Handler().postDelayed(this::clearAnimating, 1000);
    }

    @Override
    public void onButtonClicked(ActionItem action) {
        // Acts only while the open item still holds exactly two children: the item view and the
        // button row.
        if (swipedContainer != null && swipedContainer.getChildCount() == 2) {

            if (swipedPosition != -1) {
                // The chosen action's type is stored for the open position before the row closes
                // and the item is rebound.
                buttonProvider.setItemType(swipedPosition, action.getType());
                swipedContainer.removeViewAt(1);
                SwipeButtonAdapter.this.markAnimating();
                adapter.notifyItemChanged(swipedPosition);
                swipedPosition = -1;
                swipedHolder.onButtonsClosed();
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView2(RecyclerView recyclerView) {
        context = recyclerView.getContext();
        this.recyclerView = recyclerView;
        this.adapter = recyclerView.getAdapter();
        // At the end of each item animation, this subclass scrolls to the open row while
        // shouldScroll is set.
        DefaultItemAnimator animator = new DefaultItemAnimator() {
            @Override
            public void endAnimation(RecyclerView.ViewHolder item) {
                super.endAnimation(item);
                if (swipedPosition > -1 && shouldScroll) {
                    recyclerView.smoothScrollToPosition(swipedPosition);
                }
            }
        };

        // Change animations are then turned off, so notifyItemChanged rebinds without a crossfade.
        // The cast holds because DefaultItemAnimator is a SimpleItemAnimator.
        recyclerView.setItemAnimator(animator);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void onBindViewHolder2(RecyclerView.ViewHolder holder, int position) {
        // Each bind stores the position as the item view's tag.
        holder.itemView.setTag(position);

        // A view bound to any position other than the open one loses a leftover row, and the open
        // position gets its row back if it is missing. For example, a recycled view that showed
        // the row at position 3 and is rebound to 8 loses it.
        if (swipedPosition != position) {

            View buttonLayout = holder.itemView.findViewWithTag(swipeTag);
            if (buttonLayout != null) {
                ((ViewGroup) holder.itemView).removeView(buttonLayout);
            }
        } else if (swipedPosition != -1) {

            List<ActionItem> currentHolderMenu = buttonProvider.getItems(position);
            View buttonLayout = holder.itemView.findViewWithTag(swipeTag);
            if (currentHolderMenu != null && buttonLayout == null) {
                ((ViewGroup) holder.itemView).addView(getButtonLayout(holder.itemView, currentHolderMenu));
            }
        }
    }

    @Override
    public VH onCreateViewHolder2(ViewGroup parent, int viewType) {
        // The inflated item becomes child 0 of a white vertical container, matching the index-0
        // item and index-1 row that the other methods expect.
        View rv = LayoutInflater.from(parent.getContext()).inflate(callback.getLayoutRes(viewType), parent, false);
        LinearLayout container = createButtonContainer(parent.getContext());
        container.setBackground(new ColorDrawable(Color.WHITE));
        container.addView(rv);

        VH holder = callback.createViewHolder(container, viewType);

        // The tap listener goes on the callback's button view, not on the whole item.
        callback.getButtonView(holder).setOnClickListener(view -> onSwipeClick(holder, view));
        return holder;
    }

    public void closeSwipe() {
        // Removes the open row and clears the tracked container and position. Unlike
        // toggleButtons, it neither notifies the adapter nor calls onButtonsClosed, and
        // swipedHolder is left as it is.
        if (this.swipedContainer!=null && this.swipedContainer.getChildAt(1)!=null) {
            this.swipedContainer.removeViewAt(1);
            this.swipedContainer = null;
            this.swipedPosition = -1;
        }
    }

    public void setSwipeEnabled(boolean isExpanded) {
        // false makes onSwipeClick ignore taps.
        this.swipeEnabled = isExpanded;
    }

    /**
     * The horizontal button list placed inside each open row.
     */
    class SwipeRecyclerView extends RecyclerView {

        public SwipeRecyclerView(Context context) {
            super(context);
        }

        /**
         * Point of the previous touch event, used to compute movement deltas.
         */
        private float lastX = 0;
        private float lastY = 0;

        // Keeps mostly horizontal drags on the button row from being intercepted by the parent list.
        @Override
        public boolean onTouchEvent(MotionEvent e) {
            if (getParent() != null) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        lastX = e.getX();
                        lastY = e.getY();
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        // Deltas are taken from the previous event. lastX/lastY are reset on
                        // ACTION_DOWN, so the first move of each gesture uses the point where
                        // that gesture started.
                        float dx = e.getX() - lastX;
                        float dy = e.getY() - lastY;
                        if (Math.abs(dx) > 10 && Math.abs(dx) > Math.abs(dy)) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        lastX = e.getX();
                        lastY = e.getY();
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        // Lifting or cancelling the gesture lets the parent intercept touches
                        // again.
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                    case MotionEvent.ACTION_CANCEL: {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                }
            }
            // Every event still reaches the list's own handling, so the buttons keep scrolling.
            return super.onTouchEvent(e);
        }

    }
}
