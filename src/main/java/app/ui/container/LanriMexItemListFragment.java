/*
 * Shows the rows of one container document in a RecyclerView and opens an edit dialog from the add
 * button. onAttach stores the host activity as the listener, and onCreateView inflates the layout
 * named by fragmentFactory. onActivityCreated then wires the list, the add button and the
 * add-button guide, so these steps rely on that order. Read-only and editable state, refresh, item
 * choice and the data source are forwarded to the listener; getDocument is left to subclasses.
 * Guide steps go to two sequences: the add button through getGuide, and the first row plus the
 * menu items through getItemGuide.
 */
package app.ui.container;

import app.model2.OrderItemGroup;
import app.order.cache.TellaTecCache;
import app.state.ReadinessChecks;
import app.invoice.dialog.InvoiceRowDialog;

import showcase.GuideConfig;
import showcase.GuideHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.base.BaseFragment;

/**
 * Base list screen for the items of one container document. The host activity must implement
 * LanriMexItemListFragmentListener, and subclasses must set fragmentFactory before
 * onCreateView runs, because the layout id and adapter both come from it.
 */
public abstract class LanriMexItemListFragment extends BaseFragment implements LanriMexItemListView {

    protected InvoiceRowDialog presenter;
    protected DialogFactory fragmentFactory;
    protected View rootView;
    protected LanriMexItemListFragmentListener listener;
    /**
     * Starts at 1 and changes only through setItemNumber.
     */
    protected Integer itemNumber = 1;
    /**
     * Remembers the last edit dialog so showEditFragment can refuse to open another while it is
     * still visible.
     */
    protected LanriMexItemDialog currentFragment;
    /**
     * Assigned in setupRecyclerView. setupOptionMenu reads its child count, so that method needs
     * the list to have been set up first.
     */
    private RecyclerView recyclerView;


    private void setupOptionMenu() {
        // Menu guide steps are queued only when exactly one row is attached. Each menu item is
        // looked up among the cached views and skipped when absent, so the guide covers just the
        // actions this screen's menu has.
        if (recyclerView.getChildCount() == 1) {
            View imageview = getCachedView(R.id.action_send);
            View save = getCachedView(R.id.action_save);
            View accountInfo = getCachedView(R.id.action_customer_account_info);
            View generateImage = getCachedView(R.id.action_generate_image);
            if (save != null) {
                GuideHelper.showSequence(listener.getItemGuide(), save, R.string.guide_sales_doc_details_save_doc, new GuideConfig.Builder().setGuideId("sales doc option menu item save").setShape(0).build());
            }
            if (imageview != null) {
                GuideHelper.showSequence(listener.getItemGuide(), imageview, R.string.guide_sales_doc_details_send_doc, new GuideConfig.Builder().setShape(0)
                        .setGuideId("sales doc option menu item send").build());

            }
            if (accountInfo != null) {
                GuideHelper.showSequence(listener.getItemGuide(), accountInfo, R.string.guide_sales_doc_details_account_info, new GuideConfig.Builder().setShape(0)
                        .setGuideId("sales doc option menu item customer account info").build());
            }
            if (generateImage != null) {
                GuideHelper.showSequence(listener.getItemGuide(), generateImage, R.string.guide_container_quick_doc_menu_item_generate_image, new GuideConfig.Builder().setShape(0)
                        .setGuideId("container quick doc menu item generate").build());

            }

            // Starts the item guide with whatever steps were queued, including the row step added
            // by the attach listener.
            listener.getItemGuide().start();
        }
    }

    private void updateHintVisibility() {
        LinearLayout hints = rootView.findViewById(R.id.hints);

        // Hints show only when the listener reports the document as neither editable nor
        // read-only; either flag hides them. This runs on each onResume, so it picks up state
        // changed while the screen was paused.
        if ((!listener.isEditable()) && (!listener.isReadOnly()))
            hints.setVisibility(View.VISIBLE);
        else
            hints.setVisibility(View.GONE);

    }

    private void setupRecyclerView() {
        // The empty view is set before the list is built, from the document's items at this
        // moment.
        updateEmptyView();
        recyclerView = rootView.findViewById(R.id.ord_rows_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter comes from fragmentFactory and receives this fragment as its view, together
        // with the document's items.
        recyclerView.setAdapter(fragmentFactory.createAdapter(getActivity(), this, getDocument().getItems()));
        registerForContextMenu(recyclerView);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {

                // When the first row attaches (child count exactly 1), a guide step is queued on
                // it. Every attach also re-runs setupOptionMenu and starts the item guide.
                if (recyclerView.getChildCount() == 1) {
                    View doc_row = recyclerView.getChildAt(0);


                    GuideHelper.showSequence(listener.getItemGuide(), doc_row, R.string.guide_container_doc_item_option, new GuideConfig.Builder().setGuideId("container doc item option").build());
                }
                setupOptionMenu();

                listener.getItemGuide().start();

            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {

            }
        });
    }

    /**
     * Returns the largest row number (priority) of the items, never less than 1. For example,
     * rows 1, 3 and 2 give 3; an empty list gives 1.
     */
    @Override
    public Integer getMaxItemNumber() {
        int number = 1;
        for (OrderItemGroup document : getDocument().getItems()) {
            if (document.getPriority() > number)
                number = document.getPriority();
        }
        return number;
    }

    @Override
    public void updateEmptyView() {
        // A missing document and an empty item list both show the empty view.
        if (getDocument() == null || getDocument().getItems().isEmpty())
            rootView.findViewById(R.id.empty_list_view).setVisibility(View.VISIBLE);
        else
            rootView.findViewById(R.id.empty_list_view).setVisibility(View.GONE);
    }

    @Override
    public void onToolbarAttached(Toolbar toolbar) {
        super.onToolbarAttached(toolbar);
        // Repeats the menu guide check once the toolbar exists, in addition to the check run when
        // a row attaches.
        setupOptionMenu();

    }

    @Override
    public boolean isReadOnly() {
        return this.listener.isReadOnly();
    }


    @Override
    public boolean isEditable() {
        return this.listener.isEditable();
    }

    @Override
    public void refresh() {
        this.listener.refresh();
    }

    protected void showEditFragment() {
        // Nothing opens unless ReadinessChecks allows it, and a visible dialog blocks a second
        // one. Otherwise fragmentFactory builds a new dialog from this view, the factory itself
        // and the listener's data source.
        if (ReadinessChecks.canSendContainerRepository()) {
            if (currentFragment != null && currentFragment.isVisible()) {
                return;
            }
            currentFragment = fragmentFactory.createDialog(this, fragmentFactory, this.listener.getDataSource());
            currentFragment.showDialog(getActivity().getSupportFragmentManager());
        }
    }

    @Override
    public void onItemChosen(OrderItemGroup item) {
        this.listener.onItemChosen(item);
    }


    protected void setupAddButton() {
        GuideConfig.Builder builder = new GuideConfig.Builder().setPosition(0);
        // The add-button guide can be dismissed only while the document has no items.
        if (getDocument().getItems().size() == 0)
            builder.setCancelable(true);
        GuideHelper.showSequence(listener.getGuide(), rootView.findViewById(R.id.add_product_button), R.string.guide_container_doc_item_button, builder.build());
        listener.getGuide().start();
    }

    public void initViews() {

        setupRecyclerView();
        setupButtonListener();
    }

    protected void setupButtonListener() {
        ((Button) rootView.findViewById(R.id.add_product_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditFragment();
            }
        });

    }

    @Override
    public TellaTecCache getDataSource() {
        return this.listener.getDataSource();
    }

    @Override
    public LanriMexItemListFragment getFragment() {
        return this;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
        setupAddButton();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        // The returned ORDER_ITEMS extra is copied into the activity's own intent. IS_EDIT_MODE is
        // set to false on every result, whatever the request or result code, and even when no
        // intent came back.
        if (returnedIntent != null) {
            getActivity().getIntent().putExtra("ORDER_ITEMS", returnedIntent.getSerializableExtra("ORDER_ITEMS"));

        }
        getActivity().getIntent().putExtra("IS_EDIT_MODE", false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (LanriMexItemListFragmentListener) activity;
        } catch (ClassCastException e) {
            // Rethrows with a message naming the activity, so a host that lacks the listener fails
            // at attach time rather than on first use.
            throw new ClassCastException(activity.toString() + " must implement LanriMexItemListFragmentListener");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // fragmentFactory must already be set here. The layout it names must contain the list,
        // empty view, hints and add button that are looked up later by id.
        rootView = inflater.inflate(fragmentFactory.getLayoutResId(),
                container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateHintVisibility();
    }


    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

    }

    @Override
    public void setItemNumber(Integer itemNumber) {
        this.itemNumber = itemNumber;
    }
}
