/*
 * Drives a RecyclerView of cart items that the user picks from, in one of three row styles chosen
 * by the display mode: a flip card with an image and detail panel, an editable list row with a
 * checkbox, quantity field, unit spinner and lot field, or a compact row with plus and minus
 * buttons. setItems must run before any row is bound, because it builds the row list and sizes the
 * per-row selection flags that bindRow sets and the action-row clicks read. setItems also merges
 * incoming items with those already chosen, so chosen rows keep their entered state. A chosen item
 * is stored in a map keyed by keyOf, and it takes a running order number from the activity's
 * static selection counter. bindRow renders the price rows for every style, and bindAutoComplete
 * fills the lot dropdown from the product's pending records.
 */
package com.sg.norsalor.ui.dratano;

import app.model2.Attachment2;
import app.model2.CartItem;
import app.model2.CompositeKey;
import app.model2.DocumentRecord;
import app.model2.DrataNoItem;
import app.model2.PricingRecord;
import app.model2.Product2;
import app.model2.ProductUnit;
import model.SalesDocItem;

import app.distribution.query.ProductUnits;
import app.norrilia.DrataNoListConfig;
import app.product.expiry.ItemSelectionViewMode;
import app.product.expiry.PriceHelper;
import app.service.SettingsService;
import app.sales.ServiceLocator;
import app.ui.helpers.UiHelper;
import app.ui.numeric.SpinnerAdapter2;
import app.ui.vehicle.VehicleQuantityFormatter;
import app.util.AppUtils;
import app.util.SessionManager;
import app.state.ReadinessChecks;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.refactor.presentation.medical_spec.MedicalSpecificationsActivity;
import com.sg.norsalor.ui.components.DmAutoCompleteTextView;
import com.sg.norsalor.ui.components.DmEditText;
import com.sg.norsalor.ui.components.DmSpinner;
import com.sg.norsalor.ui.components.DmTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrataNoItemAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Builds the view holders and the details dialog adapter, and supplies the layout ids and
     * whether a profit margin may be computed; it must be set before onCreateViewHolder runs.
     */
    protected DrataNoListConfig factory;

    /**
     * One flag per row, created all false by setItems and set to TRUE by bindRow when exactly one
     * usable price can be resolved for the row; a click on a row's action view starts the action
     * only when its flag is true. It stays null until setItems has run.
     */
    private Boolean[] selectionFlags;
    /**
     * Rows in display order; after setItems, a row that was already chosen is the same object that
     * the chosen map holds, so edits made through either one show in both.
     */
    protected List<CartItem> items = new ArrayList<>();
    protected MultipleDrataNoItemSelectionActivity activity;
    /**
     * Held only so callers can read it back through getDiscounts.
     */
    private final List<? extends SalesDocItem> discountList;
    /**
     * Chosen items keyed by keyOf; the constructor receives this map from the caller, and addItem,
     * setItems and the compact row holder read and write it.
     */
    protected Map<CompositeKey, CartItem> selectedItems;

    /**
     * Measured product image size per screen orientation, filled by the editable holder after its
     * first layout; it is static, so every adapter instance and every row reuses the size measured
     * once for that orientation.
     */
    private static final HashMap<Integer, EditableItemViewHolder.ImageSize> imageCache =
            new HashMap<>();

    /**
     * The lot watcher currently attached to each lot field, so a rebind replaces it.
     */
    private final Map<DmAutoCompleteTextView, TextWatcher> lotWatchers = new HashMap<>();

    /**
     * Picks which holder and layout onCreateViewHolder creates; the view type passed in is not
     * used.
     */
    protected ItemSelectionViewMode displayMode;
    /**
     * Card width in pixels, set only in MULTI_IMAGE_MODE and applied to every created card.
     */
    private int imageWidth;
    /**
     * Read from the ProductSecondCodeEnabled setting; the compact row shows the item's comment
     * only while this is true.
     */
    protected boolean secondCodeEnabled = false;
    private final SettingsService settingsService = ServiceLocator.getSettingsService();
    /**
     * Boxed so that isType2Visible can tell an unset value (null) apart from false; bindRow and
     * filterVisiblePrices unbox it directly.
     */
    private Boolean showConsumerPrice;
    /**
     * Same handling as showConsumerPrice, for the sell price, through isType1Visible.
     */
    private Boolean showSellPrice;

    /**
     * Stores the caller's chosen-item map and mode, then reads the settings and permissions that
     * stay fixed while the adapter lives; in MULTI_IMAGE_MODE it also works out the card width.
     */
    public DrataNoItemAdapter2(MultipleDrataNoItemSelectionActivity activity, Map<CompositeKey, CartItem> itemHashMap,
                                List<? extends SalesDocItem> discountList,
                                ItemSelectionViewMode mode) {
        this.activity = activity;
        this.discountList = discountList;
        this.selectedItems = itemHashMap;
        displayMode = mode;

        // A failed setting lookup keeps secondCodeEnabled at its default of false, so the compact
        // row then hides the comment.
        try {
            secondCodeEnabled = settingsService.getSettingBoolean("ProductSecondCodeEnabled");
        } catch (BusinessException e) {
             // ignore
        }

        // Both permission checks run once here; isType1Visible and isType2Visible only query again
        // when a value is null.
        showConsumerPrice = ReadinessChecks.canViewConsumerPrice();
        showSellPrice = ReadinessChecks.canViewSellPrice();

        // Each card gets half the screen width: a 1080 pixel wide screen gives cards 540 pixels
        // wide, applied in onCreateViewHolder.
        if (mode == ItemSelectionViewMode.MULTI_IMAGE_MODE) {
            int screenWidthPx = UiHelper.getScreenSize(activity)[0];
            int widthPx = screenWidthPx / 2;
            imageWidth = widthPx;
        }
    }

    /**
     * The three holder families are separate classes that each extend RecyclerView.ViewHolder, so
     * a holder passes at most one of these checks and gets that family's bind call.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseItemViewHolder) {
            ((BaseItemViewHolder) holder).bind(position);
        }
        // The editable row binds its fields first and then renders the price row, both through
        // bindPositionRow.
        if (holder instanceof EditableItemViewHolder) {
            ((EditableItemViewHolder) holder).bindPositionRow(
                    position);
        }
        if (holder instanceof AnimatedItemViewHolder) {
            ((AnimatedItemViewHolder) holder).bindPosition(
                    position);
        }
    }

    /**
     * Counts the row list built by setItems, not the chosen map, so chosen items that are missing
     * from the current rows are not shown.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Chooses the holder by displayMode alone; each factory call gets this adapter so the holder,
     * an inner class, can reach the rows, the chosen map and the activity.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        switch (displayMode) {
            case MULTI_IMAGE_MODE:
                // The card layout id is fixed here instead of coming from the factory, and the
                // card is then forced to the width worked out in the constructor.
                holder = factory.createItemHolder(
                        this, 2131558798,
                        parent, false);
                holder.itemView.getLayoutParams().width = imageWidth;
                break;
            // Both branches build a footer holder; they differ only in the layout id that the
            // factory is asked for.
            case SINGLE_IMAGE_MODE: {
                // The footer layout is used
                // only in landscape on a wide layout, otherwise the header layout.
                boolean isTablet =
                        activity.getResources().getConfiguration().orientation
                                == Configuration.ORIENTATION_LANDSCAPE &&
                                activity != null && activity.isWideLayout();
                holder = isTablet
                        ? factory.createFooterHolder(
                        this, factory.getFooterLayoutResId(), parent, false)
                        : factory.createFooterHolder(
                        this, factory.getHeaderLayoutResId(), parent, false);
                break;
            }
            // LIST_MODE and any mode not listed fall back to the header holder with the factory's
            // default layout.
            case LIST_MODE:
            default:
                holder = factory.createHeaderHolder(
                        this, factory.getLayoutResId(), parent, false);
                break;
        }

        return holder;
    }

    /**
     * Sets the return type defaults first, then stores the item under its key; the item is not
     * added to the row list and the view is not refreshed. In multi-select mode the item must
     * already have a shipping unit, because keyOf reads its measurement.
     */
    public void addItem(CartItem item) {

        applyDefaultReturnType(item);
        selectedItems.put(keyOf(item), item);
    }

    /**
     * Asks the product detail service for the pending records of one product; bindAutoComplete
     * offers these as lots, and subclasses may override to supply another list.
     */
    @NonNull
    protected List<DocumentRecord> loadLots(@NonNull Long productId) {
        return ServiceLocator.getProductDetailService().listPendingItems(
                productId);
    }

    /**
     * Hook behind each holder's resolveLine; this base returns null, which bindAutoComplete treats
     * as a lot with no amount unless the vehicle check is set to warning only.
     */
    protected ProductUnits getPriceInfo(Product2 product, DocumentRecord document) {

        return null;

    }

    /**
     * Opens the factory-built details dialog for one row, passing the activity's full DrataNoItem
     * list together with the clicked item; with no rows it shows nothing.
     */
    public void showDetailsDialog(int position) {
        List<DrataNoItem> itemList = activity.getDrataNoItems();
        if (items.size() > 0) {
            factory.createAdapter(
                    itemList,
                    items.get(position), activity, position).showIn(
                    activity.getSupportFragmentManager());
        }
    }

    /**
     * The array returned is the live one, so bindRow's writes through this getter show up at once
     * in the click handlers.
     */
    public Boolean[] getSelectionFlags() {
        return selectionFlags;
    }

    public void setSelectionFlags(Boolean[] flags) {
        selectionFlags = flags;
    }

    /**
     * Counts prices whose unit is "1" and those whose unit is "2", and stops as soon as either
     * count reaches two; other units are skipped. Units "1","2","1" return true at the third
     * entry, while "1","2","3" return false.
     */
    private boolean hasMultipleOfAnyType(List<PricingRecord> prices) {
        int type1Count = 0;
        int type2Count = 0;

        for (int index = 0;
             index < prices.size();
             index++) {
            PricingRecord pricingRecord = prices.get(index);
            if (pricingRecord.getUnit()
                    .equals("1")) {
                type1Count++;
                if (type1Count >= 2) {
                    return true;
                }
            } else if (pricingRecord.getUnit()
                    .equals("2")) {
                type2Count++;
                if (type2Count >= 2) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Needs at least two entries; bindRow calls it only when the list holds exactly two prices, so
     * the index 1 read always exists there.
     */
    private boolean areFirstTwoSameType(List<PricingRecord> prices) {
        return prices.get(0)
                .getUnit()
                .equals(prices.get(1)
                        .getUnit());
    }

    // helper to show dropdown
    private static void showDropDown(final DmAutoCompleteTextView currentAutoComplete, View view) {
        currentAutoComplete.showDropDown();
    }

    /**
     * Card row that flips between a product image and a detail panel with an animation, and
     * carries a quantity field, a unit spinner and a lot field; every field reads the row given to
     * the last bindPosition call.
     */
    public abstract class AnimatedItemViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, Animation.AnimationListener, AutoCompleteAdapter.ItemResolver {
        /**
         * Copies typed quantity into the row item and selects or deselects the row; it detaches
         * itself while it runs because uncheckItem clears the field, which would otherwise call
         * this watcher again from inside itself.
         */
        private final TextWatcher quantityWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                quantityInput.removeTextChangedListener(this);

                // Any non-empty text stores a weight, or null when the text is not numeric, saves
                // the current unit and checks the row; typing "3" gives weight 3.0 and a checked
                // row.
                if (!quantityInput.getText()
                        .toString()
                        .equalsIgnoreCase("")) {

                    items.get(position)
                            .setWeight(
                                    AppUtils.isNumeric(quantityInput.getText()
                                            .toString()) ?
                                            Double.parseDouble(
                                                    quantityInput.getText()
                                                            .toString()) : null);
                    // save selected unit
                    items.get(position)
                            .setShipping(selectedDiscount);

                    if (activity != null) {
                        checkItem();
                    }

                } else if (items.get(position)
                        .getWeight() != null && items.get(position)
                        .getWeight() > 0 && (quantityInput.getText()
                        .toString()
                        .equalsIgnoreCase("") || !AppUtils.isNumeric(quantityInput.getText()
                        .toString()) || Double.parseDouble(
                        quantityInput.getText()
                                .toString()) == 0)) {

                    uncheckItem();
                }
                quantityInput.addTextChangedListener(this);
            }
        };
        ImageView imageView;
        DmTextView statusText;
        DmEditText quantityInput;
        DmTextView nameText;
        DmTextView unitLabel;
        CheckBox rowCheckBox;
        DmTextView secondaryText;
        DmTextView subtitleText;
        DmTextView titleText;
        DmTextView multiWarningText;
        DmTextView amountText;
        DmTextView discountText;
        DmTextView totalText;
        DmTextView taxLabel;
        DmSpinner unitSpinner;
        protected View itemRow;
        /**
         * Row last bound by bindPosition; it is set before bindAll runs, and every items.get in
         * this holder reads it.
         */
        protected int position;
        protected DmAutoCompleteTextView productAutoComplete;
        protected View detailPanel;
        private final DmAutoCompleteTextView lotAutoComplete;
        private final ConstraintLayout container;
        DmTextView type1Price;
        DmTextView weightText;
        /**
         * Unit last picked in the spinner or restored on bind; the watcher and selectItem write it
         * to the item's shipping.
         */
        private ProductUnit selectedDiscount;
        DmTextView salesLabel;
        protected DmTextView labelText;
        protected DmTextView code2Text;
        ImageView productImage;
        ImageView expandButton;

        /**
         * Finds each view by id and wires the listeners once per holder; the bind methods later
         * fill the values for whichever row the holder shows.
         */
        public AnimatedItemViewHolder(View view) {
            super(view);

            itemRow = view.findViewById(2131362200);
            rowCheckBox = view.findViewById(2131363481);
            nameText = view.findViewById(2131363467);
            secondaryText = view.findViewById(2131363488);
            subtitleText = view.findViewById(2131364001);
            titleText = view.findViewById(2131363482);
            type1Price = view.findViewById(2131363805);
            weightText = view.findViewById(2131363810);
            multiWarningText = view.findViewById(2131363422);
            amountText = view.findViewById(2131363809);
            discountText = view.findViewById(2131363812);
            salesLabel = view.findViewById(2131362160);
            unitLabel = view.findViewById(2131362161);
            taxLabel = view.findViewById(2131362162);
            totalText = view.findViewById(2131362163);
            statusText = view.findViewById(2131363154);
            quantityInput = view.findViewById(2131363485);
            productImage = view.findViewById(2131363473);
            expandButton = view.findViewById(2131362810);
            imageView = view.findViewById(2131363421);
            unitSpinner = view.findViewById(2131363494);
            productAutoComplete = view.findViewById(2131363880);
            container = view.findViewById(2131361985);
            detailPanel = view.findViewById(2131363407);
            labelText = view.findViewById(2131363490);
            code2Text = view.findViewById(2131363491);
            lotAutoComplete = view.findViewById(2131363492);
            unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // The spinner's own position parameter shadows the holder field, so the row is
                    // named through AnimatedItemViewHolder.this; the spinner index maps to the
                    // same index in getAttributes because toNameList keeps that order.
                    selectedDiscount =
                            items.get(AnimatedItemViewHolder.this.position)
                                    .getAttributes()
                                    .get(position);
                    items.get(AnimatedItemViewHolder.this.position)
                            .setShipping(selectedDiscount);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // The warning, panel and expand listeners are wired only when the layout has a detail
            // panel, since onClick and onAnimationEnd use these views.
            if (detailPanel != null) {

                multiWarningText.setOnClickListener(this);
                detailPanel.setOnClickListener(this);
                expandButton.setOnClickListener(this);
            }
            productImage.setOnClickListener(this);
            titleText.setOnClickListener(this);

        }

        /**
         * bindCheckBox runs before updateQuantityField so the checkbox state is in place before
         * the quantity text is restored; updateBackground may already render the price row when
         * the card is expanded.
         */
        private void bindAll() {

            updateBackground();
            updateImage();
            updateTitle();
            updateSecondary();
            nameText.setText(items.get(position).getCode());
            updateUnitSpinner();
            bindCheckBox();
            updateQuantityField();

            setupAutoComplete();
        }

        /**
         * Passes the lot field as both the text view and its container, so when the activity turns
         * autocomplete off it is the lot field itself that is hidden. The row comes from
         * getAdapterPosition rather than the bound position.
         */
        private void setupAutoComplete() {
            bindAutoComplete(getAdapterPosition(),
                    lotAutoComplete, lotAutoComplete,
                    this, quantityInput
            );
        }

        /**
         * Background priority is ready, then selected, then checked, then a plain color, so a
         * ready item keeps its look even when it is also selected.
         */
        private void updateBackground() {
            if (items.get(position)
                    .isReady()) {
                itemRow.setBackgroundResource(2131231515);
            } else if (items.get(position)
                    .isSelected()) {
                itemRow.setBackgroundResource(2131231516);
            } else if (items.get(position)
                    .isChecked()) {
                itemRow.setBackgroundResource(2131230839);
            } else {
                itemRow.setBackgroundColor(
                        activity.getResources()
                                .getColor(2131100162));
            }

            // The item's active flag, toggled by the expand button, decides which face a rebound
            // card shows, so a recycled card comes back to the state its item last had.
            if (detailPanel != null) {

                if (items.get(position)
                        .isActive()) {
                    expandButton.setImageResource(
                            2131231167);
                    productImage.setVisibility(View.INVISIBLE);
                    detailPanel.setVisibility(View.VISIBLE);
                    bindRow(itemView, position);

                } else {
                    expandButton.setImageResource(2131231210);
                    productImage.setVisibility(View.VISIBLE);
                    detailPanel.setVisibility(View.GONE);
                }
            }

        }

        /**
         * Uses only the first image attachment, scaled to fit half the screen in each direction;
         * on a 1080 by 1920 screen the thumbnail is asked for at 540 by 960.
         */
        private void updateImage() {
            if (items.get(position)
                    .getOptions() != null) {
                for (Attachment2 attachment : items.get(position)
                        .getOptions()) {
                    if (attachment.isImage()) {
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        activity.getWindowManager()
                                .getDefaultDisplay()
                                .getMetrics(displayMetrics);
                        int screenWidth = displayMetrics.widthPixels;
                        int screenHeight = displayMetrics.heightPixels;

                        Bitmap item =
                                attachment.scaledThumbnail(screenWidth / 2,
                                        screenHeight / 2
                                );

                        productImage.setImageBitmap(item);

                        // A usable bitmap ends the method; a null one breaks out of the loop so
                        // the placeholder below replaces it.
                        if (item != null) {
                            return;
                        }
                        break;
                    }
                }
            }

            // fallback placeholder
            productImage.setImageResource(
                    2131230957);
        }

        private void updateTitle() {

            titleText.setText(
                    items.get(position)
                            .getName());
        }

        /**
         * Only the layouts that have a detail panel show the comment, and the comment text and its
         * caption are shown or hidden together.
         */
        private void updateSecondary() {

            if (detailPanel != null) {
                if (items.get(position)
                        .getComment() != null && !items.get(position)
                        .getComment()
                        .isEmpty()) {

                    secondaryText.setVisibility(View.VISIBLE);
                    subtitleText.setVisibility(View.VISIBLE);
                    secondaryText.setText(
                            items.get(position)
                                    .getComment());
                } else {
                    secondaryText.setVisibility(View.GONE);
                    subtitleText.setVisibility(View.GONE);
                }
            }

        }

        /**
         * Points every unit back to this item, fills the spinner with their display names in the
         * same order, then selects the item's saved unit or, when there is none, its first unit.
         */
        private void updateUnitSpinner() {
            List<ProductUnit> attributes =
                    items.get(position)
                            .getAttributes();
            for (ProductUnit attribute : attributes) {
                attribute.setProduct(
                        items.get(position));
            }
            ArrayAdapter<String> adapter =
                    new SpinnerAdapter2<>(
                            activity,
                            2131559064, toNameList(attributes), false);
            adapter.setDropDownViewResource(
                    android.R.layout.simple_spinner_dropdown_item);
            unitSpinner.setAdapter(adapter);

            if (items.get(position)
                    .getShipping() == null) {
                selectedDiscount =
                        items.get(position)
                                .getFirstAttribute();

            } else {
                selectedDiscount =
                        items.get(position)
                                .getShipping();

            }
            // Matching goes by unit id, not by object; when no id matches, the spinner keeps its
            // default selection.
            if (selectedDiscount != null) {
                for (int i = 0;
                     i < attributes.size();
                     i++) {
                    if (attributes.get(i)
                            .getId()
                            .equals(
                                    selectedDiscount.getId())) {

                        unitSpinner.setSelection(i, true);
                        break;
                    }
                }
            }
        }

        /**
         * The watcher is taken off while the saved weight is written back, so restoring text does
         * not select the row again or consume a new order number.
         */
        private void updateQuantityField() {
            quantityInput.removeTextChangedListener(quantityWatcher);
            if (items.get(position)
                    .isSelected()) {
                quantityInput.setText(
                        items.get(position)
                                .getWeight() != null
                                ? items.get(position)
                                .getWeight()
                                .toString() : "");
            }
            quantityInput.clearFocus();
            quantityInput.addTextChangedListener(quantityWatcher);
        }

        /**
         * The listener is cleared before the saved state is restored so binding does not run the
         * select or clear logic; the second setChecked call repeats the same value, so the new
         * listener does not fire from it.
         */
        private void bindCheckBox() {
            rowCheckBox.setOnCheckedChangeListener(null);
            rowCheckBox.setChecked(
                    items.get(position)
                            .isSelected());
            rowCheckBox.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                            // Checking copies any numeric quantity and selects the row; unchecking
                            // wipes the row's entered values and removes it from the chosen map.
                            items.get(position)
                                    .setSelected(
                                            isChecked);

                            if (items.get(position)
                                    .isSelected() && activity != null) {

                                applyQuantityAndSelect();

                            } else if (!items.get(position)
                                    .isSelected() && activity != null) {
                                clearItemValues();
                            }

                        }
                    });
            rowCheckBox.setChecked(
                    items.get(position)
                            .isSelected());
        }

        /**
         * Keeps the order of the units so spinner index i is unit i.
         */
        private List<String> toNameList(List<ProductUnit> attributes) {

            List<String> nameList = new ArrayList<String>();
            for (ProductUnit attribute : attributes) {
                nameList.add(
                        attribute.getDisplayName());
            }
            return nameList;
        }

        /**
         * Gives the row the next order number from the activity's static counter and then advances
         * it: with the counter at 5 the item gets 5 and the counter becomes 6. It then saves the
         * unit and stores the row in the activity's chosen map.
         */
        private void selectItem() {

            if (!items.get(position)
                    .isReady()) {
                itemRow.setBackgroundResource(2131231516);
            }
            items.get(position)
                    .setQuantity(
                            MultipleDrataNoItemSelectionActivity.selectionCounter);
            MultipleDrataNoItemSelectionActivity.selectionCounter = MultipleDrataNoItemSelectionActivity.selectionCounter + 1;
            saveSelectedDiscount();
            if (
                    activity
                            != null) {

                Map<CompositeKey, CartItem> selectedItemMap =
                        activity.getSelectedItemMap();
                selectedItemMap.put(keyOf(
                        items.get(position)
                ), items.get(position));
            }

        }

        protected void saveSelectedDiscount() {

            items.get(position)
                    .setShipping(selectedDiscount);

        }

        /**
         * Ticking the box fires its listener when the state changes, and selectItem then runs
         * directly as well.
         */
        private void checkItem() {
            rowCheckBox.setChecked(true);
            selectItem();

        }

        /**
         * Clears the order number, falls back to the checked or plain background, and removes the
         * row from the activity's chosen map; keyOf reads the shipping only in multi-select mode,
         * and clearItemValues clears the shipping only when that mode is off, so the key still
         * matches the one used when the row was stored.
         */
        private void clearSelection() {
            items.get(position)
                    .setQuantity(null);
            if (items.get(position)
                    .isChecked()) {
                itemRow.setBackgroundResource(2131230839);
            } else {
                itemRow.setBackgroundColor(
                        activity.getResources()
                                .getColor(2131100180));
            }
            if (activity != null) {

                Map<CompositeKey, CartItem> selectedItemMap =
                        activity.getSelectedItemMap();
                selectedItemMap.remove(keyOf(
                        items.get(position)
                ));
            }
        }

        /**
         * Only numeric text changes the weight; any other text leaves the earlier weight in place
         * before the row is selected.
         */
        private void applyQuantityAndSelect() {
            if (!quantityInput.getText()
                    .toString()
                    .equalsIgnoreCase("") && AppUtils.isNumeric(quantityInput.getText()
                    .toString())) {

                items.get(position)
                        .setWeight(
                                Double.parseDouble(
                                        quantityInput.getText()
                                                .toString()));
            }
            selectItem();
        }

        /**
         * Unticking the box fires its listener, and the values are then cleared directly as well.
         */
        private void uncheckItem() {
            rowCheckBox.setChecked(false);
            clearItemValues();
        }

        /**
         * Resets discount, weight and lot; the unit is kept whenever either selection mode is on,
         * so a deselected row still shows the unit it had. Both input fields are then emptied
         * before the selection is cleared.
         */
        private void clearItemValues() {

            items.get(position)
                    .setDiscount(null);
            items.get(position)
                    .setWeight(null);
            items.get(position)
                    .setWarranty(null);

            if (
                    !activity.multiSelectEnabled && !activity.singleSelectEnabled) {
                items.get(position)
                        .setShipping(null);
            }
            quantityInput.setText(null);
            lotAutoComplete.getEditableText()
                    .clear();
            clearSelection();
        }

        /**
         * Lets bindAutoComplete and the lot adapter price a lot for the bound row's item through
         * the adapter's getPriceInfo hook.
         */
        @Override
        public ProductUnits resolveLine(
                DocumentRecord documentRecord) {
            return DrataNoItemAdapter2.this.getPriceInfo(
                    items.get(position), documentRecord);
        }

        /**
         * Every fourth row shows Done on the keyboard and the rest show Next: position 3 gives (3
         * + 1) % 4 == 0 and so Done, while position 4 gives Next.
         */
        public void bindPosition(int position) {
            this.position = position;
            if ((position + 1) % 4 == 0) {
                quantityInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            } else {
                quantityInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }
            bindAll();
            // An expanded card has its price row rendered again so it matches the newly bound
            // item.
            if (detailPanel != null && detailPanel.getVisibility()
                    == View.VISIBLE) {
                bindRow(itemView, position);
            }
        }

        /**
         * Only the slide-down animation reports here; on expand the image is still visible and is
         * hidden now, and on collapse the image is shown again while the panel becomes invisible.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            if (productImage.getVisibility() == View.VISIBLE) {
                productImage.setVisibility(View.INVISIBLE);
                detailPanel.setVisibility(View.VISIBLE);
            } else {
                productImage.setVisibility(View.VISIBLE);
                detailPanel.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        /**
         * Each case matches an id that the constructor used to find a view: the expand button, the
         * detail panel, the warning text, the product image and the title.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case 2131362810:
                    Animation slideUp =
                            AnimationUtils.loadAnimation(activity,
                                    2130771999
                            );
                    Animation slideDown =
                            AnimationUtils.loadAnimation(activity,
                                    2130771980
                            );
                    slideDown.setAnimationListener(this);
                    // Expanding marks the item active, shows the panel before it animates and
                    // renders its prices; collapsing only swaps the animations, and onAnimationEnd
                    // sets the final visibility.
                    if (productImage.getVisibility() == View.VISIBLE) {

                        expandButton.setImageResource(2131231167);
                        items.get(position)
                                .setActive(true);

                        detailPanel.setVisibility(View.VISIBLE);
                        productImage.startAnimation(slideUp);
                        detailPanel.startAnimation(slideDown);
                        bindRow(itemView, position);

                    } else {
                        expandButton.setImageResource(2131231210);
                        items.get(position)
                                .setActive(false);
                        productImage.startAnimation(slideDown);
                        detailPanel.startAnimation(slideUp);
                    }

                    break;
                // The detail panel starts the action only when bindRow resolved exactly one price
                // for this row, while the warning text below starts it every time.
                case 2131363407:
                    if (DrataNoItemAdapter2.this.getSelectionFlags()[getAdapterPosition()]) {
                        onActionClicked();
                    }
                    break;
                case 2131363422:
                    onActionClicked();
                    break;
                case 2131363473:
                    activity.showProductImage(position);

                    break;
                // The full product name is shown in a long snackbar on the activity's content
                // view.
                case 2131363482:
                    UiHelper.showSnackbarLong(
                            activity,
                            activity.getContentRootView(), items.get(position)
                                    .getName());
                    break;
                default:
                    break;
            }

        }

        /**
         * Subclasses supply what a click on the price panel or the warning does.
         */
        protected abstract void onActionClicked();
    }

    /**
     * Editable list row with a checkbox, quantity field, unit spinner and lot field, whose product
     * image is sized from the measurement cached for the current orientation.
     */
    public abstract class EditableItemViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, AutoCompleteAdapter.ItemResolver {
        ProductUnit selectedDiscount;
        /**
         * Follows the same rules as the card's watcher: non-empty text stores the weight and unit
         * and checks the row, while emptying a row that had a positive weight unchecks it; it
         * detaches itself to avoid running again from inside itself.
         */
        TextWatcher quantityWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                quantityInput.removeTextChangedListener(this);

                if (!quantityInput.getText()
                        .toString()
                        .equalsIgnoreCase("")) {

                    items.get(position)
                            .setWeight(
                                    AppUtils.isNumeric(quantityInput.getText()
                                            .toString()) ?
                                            Double.parseDouble(
                                                    quantityInput.getText()
                                                            .toString()) : null);
                    // save selected unit
                    items.get(position)
                            .setShipping(selectedDiscount);

                    if (activity != null) {
                        checkItem();
                    }

                } else if (items.get(position)
                        .getWeight() != null && items.get(position)
                        .getWeight() > 0 && (quantityInput.getText()
                        .toString()
                        .equalsIgnoreCase("") || !AppUtils.isNumeric(quantityInput.getText()
                        .toString()) || Double.parseDouble(
                        quantityInput.getText()
                                .toString()) == 0)) {

                    uncheckItem();
                }
                quantityInput.addTextChangedListener(this);
            }
        };
        ImageView statusIcon;
        protected final DmEditText quantityInput;
        DmTextView noMatchText;
        DmTextView salesLabel;
        DmTextView titleText;

        DmTextView weightText;
        DmTextView codeText;
        CheckBox rowCheckBox;
        DmTextView secondaryText;
        DmTextView subtitleText;

        DmTextView multiWarningText;
        DmTextView type1Price;
        DmTextView type2Price;
        DmTextView type1Detail;
        DmTextView type2Detail;
        DmTextView salesDetail;
        private final DmSpinner unitSpinner;
        private final View actionRow;

        View itemRow;
        /**
         * Row last bound by bindPosition; the spinner listener reads it through
         * EditableItemViewHolder.this because its own position parameter shadows it.
         */
        protected int position;
        ImageView productImage;
        private final DmAutoCompleteTextView productAutoComplete;
        private final DmTextView code2Text;
        /**
         * Hidden by bindAutoComplete when the activity turns autocomplete off.
         */
        private final View autoCompleteContainer;
        private final DmTextView labelText;
        private final DmTextView code2Label;
        private final DmTextView labelHint;

        /**
         * Finds each view and wires listeners once; bindCheckBox later sets the checkbox listener
         * again around each restored state.
         */
        public EditableItemViewHolder(View view) {
            super(view);

            itemRow = view.findViewById(2131363127);
            rowCheckBox = view.findViewById(2131363481);
            quantityInput = view.findViewById(2131363485);
            titleText = view.findViewById(2131363482);
            codeText = view.findViewById(2131363467);
            secondaryText = view.findViewById(2131363488);
            unitSpinner = view.findViewById(2131363494);
            type1Price = view.findViewById(2131363805);
            type2Price = view.findViewById(2131362160);
            multiWarningText = view.findViewById(2131363422);
            actionRow = view.findViewById(2131363407);
            type1Detail = view.findViewById(2131363809);
            type2Detail = view.findViewById(2131362161);
            salesLabel = view.findViewById(2131363810);
            salesDetail = view.findViewById(2131362162);
            noMatchText = view.findViewById(2131363154);
            subtitleText = view.findViewById(2131363812);
            weightText = view.findViewById(2131362163);
            statusIcon = view.findViewById(2131363421);
            productAutoComplete = view.findViewById(2131363492);
            autoCompleteContainer = view.findViewById(2131363493);
            code2Text = view.findViewById(2131364142);
            labelText = view.findViewById(2131363470);
            code2Label = view.findViewById(2131364143);
            labelHint = view.findViewById(2131363471);

            unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // The spinner index maps to the same index in getAttributes because
                    // bindUnitSpinner builds the names in that order.
                    selectedDiscount =
                            items.get(EditableItemViewHolder.this.position)
                                    .getAttributes()
                                    .get(position);
                    items.get(EditableItemViewHolder.this.position)
                            .setShipping(selectedDiscount);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            rowCheckBox.setOnCheckedChangeListener(
                    (buttonView, isChecked) -> onSelectionChanged(buttonView, isChecked));

            titleText.setOnClickListener(this);
            multiWarningText.setOnClickListener(this);
            actionRow.setOnClickListener(this);

        }

        /**
         * The image view is looked up again on every bind; a cached size for the current
         * orientation loads the image at once, otherwise the view is measured after layout and
         * this method runs again.
         */
        private void bindProductImage() {
            productImage = itemView.findViewById(2131363473);

            Configuration configuration = activity.getResources()
                    .getConfiguration();

            int orientation = configuration.orientation;

            EditableItemViewHolder.ImageSize imageSize =
                    imageCache.get(orientation);
            if (imageSize != null) {
                loadCachedImage(imageSize);
            } else {
                loadImageAfterLayout();
            }
        }

        private void bindNameText() {

            titleText.setText(
                    items.get(position)
                            .getName());
        }

        /**
         * The comment is hidden when it is null or empty.
         */
        private void bindSecondaryText() {

            if (items.get(position)
                    .getComment() != null && !items.get(position)
                    .getComment()
                    .isEmpty()) {

                secondaryText.setVisibility(View.VISIBLE);
                secondaryText.setText(
                        items.get(position)
                                .getComment());
            } else {
                secondaryText.setVisibility(View.GONE);
            }

        }

        /**
         * Same unit handling as the card row, but one layout serves both the closed spinner and
         * its dropdown rows.
         */
        private void bindUnitSpinner() {
            List<ProductUnit> attributes =
                    items.get(position)
                            .getAttributes();
            for (ProductUnit attribute : attributes) {
                attribute.setProduct(
                        items.get(position));
            }
            ArrayAdapter<String> adapter =
                    new SpinnerAdapter2<>(
                            activity,
                            2131559063, toNameList(attributes), false);
            adapter.setDropDownViewResource(
                    2131559063);
            unitSpinner.setAdapter(adapter);

            if (items.get(position)
                    .getShipping() == null) {
                selectedDiscount =
                        items.get(position)
                                .getFirstAttribute();
            } else {
                selectedDiscount =
                        items.get(position)
                                .getShipping();
            }
            if (selectedDiscount != null) {
                for (int i = 0;
                     i < attributes.size();
                     i++) {
                    if (attributes.get(i)
                            .getId()
                            .equals(
                                    selectedDiscount.getId())) {

                        unitSpinner.setSelection(i, true);
                        break;
                    }
                }
            }
        }

        /**
         * Detaches the watcher while the saved weight is restored, so binding does not select the
         * row again; text is written only for selected rows.
         */
        private void bindQuantity() {
            quantityInput.removeTextChangedListener(quantityWatcher);
            if (items.get(position)
                    .isSelected()) {
                quantityInput.setText(
                        items.get(position)
                                .getWeight() != null
                                ? items.get(position)
                                .getWeight()
                                .toString() : "");
            }
            quantityInput.clearFocus();
            quantityInput.addTextChangedListener(quantityWatcher);
        }

        /**
         * Clears the listener while the saved state is restored so binding does not select or
         * clear the row.
         */
        private void bindCheckBox() {
            rowCheckBox.setOnCheckedChangeListener(null);
            rowCheckBox.setChecked(
                    items.get(position)
                            .isSelected());
            rowCheckBox.setOnCheckedChangeListener(
                    (buttonView, isChecked) -> onSelectionChanged(buttonView, isChecked));
        }

        /**
         * Hands the lot field and its container to the adapter; with autocomplete turned off, the
         * container is hidden.
         */
        private void bindAutoComplete() {
            DrataNoItemAdapter2.this.bindAutoComplete(getAdapterPosition(),
                    productAutoComplete,
                    autoCompleteContainer,
                    this,
                    quantityInput
            );
        }

        /**
         * Same removal as the card row: the key still matches because keyOf reads the shipping
         * only in multi-select mode.
         */
        private void clearSelection() {
            items.get(position)
                    .setQuantity(null);
            if (items.get(position)
                    .isChecked()) {
                itemRow.setBackgroundResource(2131230839);
            } else {
                itemRow.setBackgroundColor(
                        activity.getResources()
                                .getColor(2131100180));
            }
            if (activity != null) {

                Map<CompositeKey, CartItem> selectedItemMap =
                        activity.getSelectedItemMap();
                selectedItemMap.remove(keyOf(
                        items.get(position)
                ));
            }
        }

        private void uncheckItem() {
            rowCheckBox.setChecked(false);
            clearItemValues();
        }

        /**
         * Resets discount, weight and lot, clears the unit only when neither selection mode is on,
         * empties both fields and then drops the selection.
         */
        private void clearItemValues() {
            items.get(position)
                    .setDiscount(null);
            items.get(position)
                    .setWeight(null);
            items.get(position)
                    .setWarranty(null);

            if (!activity.multiSelectEnabled
                    && !activity.singleSelectEnabled) {
                items.get(position)
                        .setShipping(null);
            }
            quantityInput.setText(null);
            productAutoComplete.getText()
                    .clear();
            clearSelection();
        }

        private List<String> toNameList(List<ProductUnit> attributes) {
            List<String> nameList = new ArrayList<String>();
            for (ProductUnit attribute : attributes) {
                nameList.add(
                        attribute.getDisplayName());
            }
            return nameList;
        }

        /**
         * Prices a lot for the bound row's item through the adapter's getPriceInfo hook.
         */
        @Override
        public ProductUnits resolveLine(DocumentRecord record) {
            return DrataNoItemAdapter2.this.getPriceInfo(
                    items.get(this.position), record);
        }

        /**
         * Opens the specifications screen for the item's id, with the action name and type
         * supplied by the subclass.
         */
        private void openSpecifications(CartItem item) {
            Intent specIntent =
                    MedicalSpecificationsActivity.createIntent(
                            activity,
                            item.getId(),
                            getActionName(item),
                            getActionType()
                    );

            activity.startActivity(specIntent);
        }

        /**
         * Reads the state from the button itself; checking selects the row with any typed
         * quantity, and unchecking clears it.
         */
        private void onSelectionChanged(CompoundButton buttonView, boolean isChecked) {

            items.get(position)
                    .setSelected(
                            buttonView.isChecked());

            if (buttonView.isChecked()
                    && activity != null) {

                applyQuantityAndSelect();

            } else if (!buttonView.isChecked()
                    && activity != null) {
                clearItemValues();
            }
        }

        /**
         * Starts the full image screen for the tapped attachment, for a result, with 101 as the
         * request code.
         */
        private void openProductImage(Attachment2 attachment, View view) {
            Intent intent =
                    ProductImageActivity.createIntent(activity, attachment);

            activity.startActivityForResult(intent, 101);
        }

    /**
     * Subclasses supply what a click on the action row or the warning does.
     */
    abstract protected void onActionClicked();

    /**
     * Unlike the card row, this also marks the item selected, and it leaves the unit as the
     * spinner or the watcher last set it; the order number comes from the static counter, which
     * then advances.
     */
    private void selectItem() {

            if (!items.get(position)
                    .isReady()) {
                itemRow.setBackgroundResource(2131231516);
            }
            items.get(position)
                    .setSelected(true);
            items.get(position)
                    .setQuantity(
                            MultipleDrataNoItemSelectionActivity.selectionCounter);
            MultipleDrataNoItemSelectionActivity.selectionCounter = MultipleDrataNoItemSelectionActivity.selectionCounter + 1;
            if (
                    activity
                            != null) {

                Map<CompositeKey, CartItem> selectedItemMap =
                        activity.getSelectedItemMap();
                selectedItemMap.put(keyOf(
                        items.get(position)
                ), items.get(position));
            }
        }

        private void checkItem() {
            rowCheckBox.setChecked(true);
            selectItem();

        }

        /**
         * Non-empty text that is not numeric stores a null weight here, whereas the card row keeps
         * the old weight in that case.
         */
        private void applyQuantityAndSelect() {
            if (!quantityInput.getText()
                    .toString()
                    .equalsIgnoreCase("")) {

                items.get(position)
                        .setWeight(
                                AppUtils.isNumeric(quantityInput.getText()
                                        .toString()) ?
                                        Double.parseDouble(
                                                quantityInput.getText()
                                                        .toString()) : null);
            }
            selectItem();
        }

        /**
         * Pixel size measured from the image view, 40 pixels smaller than the view in each
         * direction.
         */
        private class ImageSize {

            int width;
            int height;
        }

        /**
         * Loads the first image attachment at the cached size and lets a tap open it in full; with
         * no bitmap the placeholder is shown and the click is removed, so a recycled row does not
         * open the image of an item it showed before.
         */
        private void loadCachedImage(EditableItemViewHolder.ImageSize imageSize) {
            if (items.get(position)
                    .getOptions() != null) {
                for (final Attachment2 attachment2 : items.get(position)
                        .getOptions()) {
                    if (attachment2.isImage()) {

                        Bitmap item =
                                attachment2.scaledThumbnail(
                                        imageSize.width,
                                        imageSize.height
                                );
                        productImage.setImageBitmap(item);
                        if (item != null) {
                            productImage.setOnClickListener(
                                    v -> openProductImage(
                                            attachment2, v));
                            return;
                        }
                        break;
                    }
                }
            }
            productImage.setImageResource(
                    2131230957);
            productImage.setOnClickListener(null);
        }

        // Measures the image view once it is laid out, caches the size per orientation and binds the image again
        private void loadImageAfterLayout() {

            Configuration configuration = activity.getResources()
                    .getConfiguration();

            final int orientation = configuration.orientation;

            productImage.getViewTreeObserver()
                    .addOnPreDrawListener(
                            new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    // Removed at once so that each call measures only one time.
                                    productImage.getViewTreeObserver()
                                            .removeOnPreDrawListener(this);

                                    final Runnable listener =
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    EditableItemViewHolder.ImageSize imageSize =
                                                            new EditableItemViewHolder.ImageSize();
                                                    // A 300 by 200 pixel view caches 260 by 160 for this
                                                    // orientation.
                                                    imageSize.width = productImage.getWidth()
                                                            - 40;
                                                    imageSize.height =
                                                            productImage.getHeight()
                                                                    - 40;
                                                    imageCache.put(
                                                            orientation,
                                                            imageSize
                                                    );
                                                    // Binding again now finds the cached size and loads
                                                    // the image at that size.
                                                    bindProductImage();
                                                }
                                    };
                                    // Measuring and loading wait 10 ms after the pre-draw pass
                                    // instead of running inside it.
                                    productImage.postDelayed(

                                            listener,
                                            10

                                    );
                                    // Returning true lets the current frame draw, still showing
                                    // the placeholder or the earlier image.
                                    return true;
                                }
                            }
                    );

        }

        /**
         * Same priority as the card row, ready then selected then checked, but with no detail
         * panel to toggle.
         */
        private void updateBackground() {
            if (items.get(position)
                    .isReady()) {
                itemRow.setBackgroundResource(2131231515);
            } else if (items.get(position)
                    .isSelected()) {
                itemRow.setBackgroundResource(2131231516);
            } else if (items.get(position)
                    .isChecked()) {
                itemRow.setBackgroundResource(2131230839);
            } else {
                itemRow.setBackgroundColor(
                        activity.getResources()
                                .getColor(2131100180));
            }
        }

        /**
         * The second code and the label are each hidden together with their captions when null;
         * the label is shown through String.valueOf.
         */
        private void bindSpecialText(CartItem item) {
            if (item.getCode2() == null) {
                code2Text.setVisibility(View.GONE);
                code2Label.setVisibility(View.GONE);
            } else {
                code2Text.setVisibility(View.VISIBLE);
                code2Label.setVisibility(View.VISIBLE);
                code2Text.setText(item.getCode2());
            }

            if (item.getLabel() == null) {
                labelText.setVisibility(View.GONE);
                labelHint.setVisibility(View.GONE);
            } else {
                labelText.setVisibility(View.VISIBLE);
                labelHint.setVisibility(View.VISIBLE);
                labelText.setText(String.valueOf(item.getLabel()));
            }

        }

        /**
         * Binds every field first and then renders the price row, which also sets this row's
         * selection flag.
         */
        protected void bindPositionRow(int position) {
            bindPosition(position);

            bindRow(itemView, position);
        }

        /**
         * Passed to the specifications screen together with getActionType.
         */
        @NonNull
        protected abstract String getActionName(CartItem cartItem);

        protected abstract int getActionType();

        /**
         * Binds the background, image, checkbox, text fields, quantity, units, lot field and extra
         * codes, in that order, for the row now shown.
         */
        public void bindPosition(int position) {
            this.position = position;
            updateBackground();
            bindProductImage();
            bindCheckBox();
            bindNameText();
            codeText.setText(
                    items.get(position)
                            .getCode());
            bindSecondaryText();
            bindQuantity();
            bindUnitSpinner();
            bindAutoComplete();
            bindSpecialText(items.get(position));
        }

        /**
         * The action row starts the action only when this row's flag is set, the warning starts it
         * every time, and the title opens the specifications.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case 2131363407:
                    if (DrataNoItemAdapter2.this.getSelectionFlags()[getAdapterPosition()]) {
                        onActionClicked();
                    }
                    break;
                case 2131363422:
                    onActionClicked();
                    break;
                case 2131363482:
                    openSpecifications(
                            items.get(position));
                    break;
            }
        }
    }

    public List<? extends SalesDocItem> getDiscounts() {
        return discountList;
    }

    public CartItem getItem(int row) {
        return items.get(row);
    }

    /**
     * Returns the live row list, not a copy.
     */
    public List<CartItem> getItems() {
        return items;
    }

    /**
     * Rebuilds the rows; an incoming item whose key is already chosen updates the chosen instance
     * through copyFrom, and that instance takes the row, so the selection, weight, unit and lot
     * entered earlier survive a reload.
     */
    public void setItems(List<CartItem> items) {
        this.items = new ArrayList<>();
        for (CartItem item : items) {
            CompositeKey key = keyOf(item);
            if (selectedItems.containsKey(key)) {
                selectedItems.get(key)
                        .copyFrom(item);
                this.items.add(selectedItems.get(key));
            } else {

                this.items.add(item);
            }
        }
        // Each new row starts with a false flag until bindRow resolves its price; the view is not
        // refreshed here.
        setSelectionFlags(new Boolean[this.items.size()]);
        Arrays.fill(getSelectionFlags(),
                false
        );
    }

    /**
     * Rebinds a lot field for one row: it drops the old watcher, hides or disables the field when
     * there is nothing to offer, and otherwise restores the chosen lot and wires the text, tap and
     * pick listeners along with the suggestion adapter.
     */
    protected void bindAutoComplete(
            final int position,
            final DmAutoCompleteTextView currentAutoComplete,
            View container,
            final AutoCompleteAdapter.ItemResolver itemResolve,
            final DmEditText quantityInputBox) {

        // Removing the previous watcher stops a recycled field from clearing the lot of the row it
        // showed before.
        TextWatcher previousWatcher = lotWatchers.remove(currentAutoComplete);
        if (previousWatcher != null) {
            currentAutoComplete.removeTextChangedListener(previousWatcher);
        }

        // Hiding applies only when a container is given; without one the field is filled even
        // while autocomplete is turned off.
        if (!activity.autoCompleteEnabled && container != null) {
            container.setVisibility(View.GONE);
            return;
        }
        List<DocumentRecord> details = loadLots(items.get(position)
                .getId());

        final List<DocumentRecord> viewableItems = new ArrayList<>();

        HashMap<Long, String> names = null;
        // Unless the vehicle check is only a warning, a lot is offered only when its resolved info
        // has a rounded amount above zero, and its formatted quantity is stored by record id for
        // the adapter to show. In warning-only mode every lot is offered and the name map stays
        // null.
        if (!VehicleQuantityFormatter.isVehicleCheckWarningOnly()) {
            names = new HashMap<>();
            for (DocumentRecord detailRecord : details) {
                ProductUnits info =
                        itemResolve.resolveLine(detailRecord);
                if (info != null && info.getRoundedAmount() > 0) {
                    viewableItems.add(detailRecord);
                    names.put(detailRecord.getId(),
                            VehicleQuantityFormatter.formatQuantityWithoutPrefix(info)
                    );
                }
            }
        } else {
            viewableItems.addAll(details);
        }

        // With no lot to offer, the field is disabled and no listeners or adapter are set.
        if (viewableItems.isEmpty()) {
            currentAutoComplete.setEnabled(false);
            return;
        }

        currentAutoComplete.setEnabled(true);

        currentAutoComplete.setAutoCompleteDelay(1000);

        // Puts the text of the previously chosen lot back into the field.
        if (items.get(position)
                .getWarranty() != null) {
            currentAutoComplete.setText(
                    items.get(position)
                            .getWarranty()
                            .getAutoCompleteText());
        }

        // Clearing the field removes the lot from the row's item; the row used is the one this
        // field was bound for.
        final TextWatcher lotWatcher =
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (s.length()
                                == 0) {
                            items.get(position)
                                    .setWarranty(null);
                        }
                    }
                };
        currentAutoComplete.addTextChangedListener(lotWatcher);
        lotWatchers.put(currentAutoComplete, lotWatcher);

        currentAutoComplete.setOnClickListener(
                view -> showDropDown(
                        currentAutoComplete,
                        view
                )
        );

        // Picking a different lot stores it on the item and moves focus to the quantity box;
        // picking the lot already stored changes nothing.
        currentAutoComplete.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view,
                                            final int index,
                                            long rowId) {

                        DocumentRecord selectedItem = (DocumentRecord) parent.getItemAtPosition(
                                index);

                        if (items.get(
                                        position)
                                .getWarranty() == null ||
                                !items.get(position)
                                        .getWarranty()
                                        .getId()
                                        .equals(
                                                selectedItem.getId())) {

                            items.get(position)
                                    .setWarranty(selectedItem);
                            quantityInputBox.requestFocus();
                        }

                    }

                });

        // Attach the adapter to the AutoCompleteTextView
        currentAutoComplete.setAdapter(
                new AutoCompleteAdapter(
                        activity,
                        viewableItems,
                        names, itemResolve));

    }

    /**
     * In multi-select mode the key is the unit's measurement plus the item id, so product 42
     * chosen in two units makes two entries; otherwise it is the id alone. In multi-select mode
     * the item's shipping must be set, because its measurement is read here.
     */
    private CompositeKey keyOf(CartItem item) {
        if (activity.multiSelectEnabled) {
            return new CompositeKey(item.getShipping()
                    .getMeasurement(), item.getId()
            );
        } else {
            return new CompositeKey(null, item.getId());
        }
    }

    // Picks the return type of a newly added item from the enabled return types or the user's default setting
    private void applyDefaultReturnType(CartItem item) {
        // When exactly one return type is allowed it is used; return amount is reset to 0.0 every
        // time a type is set.
        if (ReadinessChecks.canRegisterGoodReturnProduct() && !ReadinessChecks.canRegisterWasteReturnProduct()) {
            item.setSecondaryReturnType(false);
            item.setReturnAmount(0.0);
        } else if (ReadinessChecks.canRegisterWasteReturnProduct() && !ReadinessChecks.canRegisterGoodReturnProduct()) {
            item.setSecondaryReturnType(true);
            item.setReturnAmount(0.0);
        } else {
            // When both or neither type is allowed, the user's DEFAULT_RETURNED_ITEM_TYPE setting
            // decides: "1" gives the good return type, "2" sets the secondary type, and any other
            // value leaves the item unchanged.
            Long defaultType = ServiceLocator.getSettingsService().findSettingId(
                    "DEFAULT_RETURNED_ITEM_TYPE", SessionManager.getInstance().getUserId());
            String typeCode;
            if (defaultType != null) {
                typeCode = String.valueOf(defaultType);
            } else {
                typeCode = null;
            }
            if (typeCode != null) {
                if (typeCode.equals("1")) {
                    item.setSecondaryReturnType(false);
                    item.setReturnAmount(0.0);
                } else if (typeCode.equals("2")) {
                    item.setSecondaryReturnType(true);
                    item.setReturnAmount(0.0);
                }
            } else if (ReadinessChecks.canRegisterGoodReturnProduct() && ReadinessChecks.canRegisterWasteReturnProduct()) {
                item.setSecondaryReturnType(false);
                item.setReturnAmount(0.0);
            }
        }
    }

    // Shows the type 1 and type 2 price rows of an item and, when both prices are known, its profit margin
    private void bindRow(View view, int position) {
        // Views are found by id inside the given row, so every holder layout that contains these
        // ids can use this method.
        View priceRow = view.findViewById(2131363407);
        ImageView statusIcon = (ImageView) view.findViewById(2131363421);
        TextView multiWarningText = (TextView) view.findViewById(2131363422);
        TextView noMatchText = (TextView) view.findViewById(2131363154);
        View type1Row = view.findViewById(2131363815);
        View type2Row = view.findViewById(2131362165);
        TextView type1PriceText = (TextView) view.findViewById(2131363805);
        TextView type1DetailText = (TextView) view.findViewById(2131363810);
        TextView type2PriceText = (TextView) view.findViewById(2131362160);
        TextView type2DetailText = (TextView) view.findViewById(2131362162);
        TextView profitMarginText = (TextView) view.findViewById(2131363496);
        View profitMarginRow = view.findViewById(2131363497);
        Product2 product = items.get(position);
        // Everything starts hidden because row views are reused; the branches below show only what
        // applies to this item.
        type1Row.setVisibility(View.GONE);
        type2Row.setVisibility(View.GONE);
        statusIcon.setVisibility(View.INVISIBLE);
        multiWarningText.setVisibility(View.GONE);
        noMatchText.setVisibility(View.GONE);
        priceRow.setVisibility(View.GONE);
        profitMarginRow.setVisibility(View.GONE);
        // When neither price type may be viewed, the price area stays hidden and the row's
        // selection flag is left false.
        if (!isType2Visible() && !isType1Visible()) {
            priceRow.setVisibility(View.GONE);
        } else {
            priceRow.setVisibility(View.VISIBLE);
            // The item's price list is replaced by the filtered list, so the prices that are not
            // viewable are gone from the item itself from now on.
            product.setPrices(filterVisiblePrices(product.getPrices()));
            int size = product.getPrices().size();
            // A single price shows only its own row, and only when its unit may be viewed.
            if (size == 1) {
                if (product.getPrices().get(0).getUnit().equals("1") && showSellPrice) {
                    type1Row.setVisibility(View.VISIBLE);
                    type1PriceText.setText(AppUtils.formatDecimal(product.getPrices().get(0).getPrice()));
                    type1DetailText.setText(activity.getString(2131886835) + " "
                            + product.getPrices().get(0).getDescription());
                } else if (product.getPrices().get(0).getUnit().equals("2") && showConsumerPrice) {
                    type2Row.setVisibility(View.VISIBLE);
                    type2PriceText.setText(AppUtils.formatDecimal(product.getPrices().get(0).getPrice()));
                    type2DetailText.setText(activity.getString(2131886835) + " "
                            + product.getPrices().get(0).getDescription());
                }
            } else if (size == 2 && !areFirstTwoSameType(product.getPrices())) {
                String type2Price = null;
                String type1Price = null;
                for (int index = 0; index < size; index++) {
                    if (product.getPrices().get(index).getUnit().equals("1") && showSellPrice) {
                        type1Row.setVisibility(View.VISIBLE);
                        type1DetailText.setText(activity.getString(2131886835) + " "
                                + product.getPrices().get(index).getDescription());
                        type1Price = product.getPrices().get(index).getPrice();
                        type1PriceText.setText(AppUtils.formatDecimal(type1Price));
                    } else if (product.getPrices().get(index).getUnit().equals("2") && showConsumerPrice) {
                        type2Row.setVisibility(View.VISIBLE);
                        type2DetailText.setText(activity.getString(2131886835) + " "
                                + product.getPrices().get(index).getDescription());
                        type2Price = product.getPrices().get(index).getPrice();
                        type2PriceText.setText(AppUtils.formatDecimal(type2Price));
                    }
                }
                String profitMargin;
                if (factory.supportsProfitMargin()) {
                    profitMargin = AppUtils.calculateDiscountPercent(type2Price, type1Price);
                } else {
                    profitMargin = null;
                }
                Boolean showProfitMargin;
                // A failed setting lookup hides the margin; a margin of "12.5" is shown as
                // "12.5%".
                try {
                    showProfitMargin = settingsService.checkSettingValue("showProfitMargin",
                            SessionManager.getInstance().getUserId());
                } catch (BusinessException e) {
                    showProfitMargin = Boolean.FALSE;
                }
                if (showProfitMargin && profitMargin != null && !profitMargin.equals("")) {
                    profitMarginRow.setVisibility(View.VISIBLE);
                    profitMarginText.setText(String.format("%s%%", profitMargin));
                }
            } else if (hasMultipleOfAnyType(product.getPrices())) {
                List<PricingRecord> applicablePrices = PriceHelper.getPriceItems(product);
                // One applicable price is shown, this row's flag is set so the action row may run,
                // and the status icon is shown.
                if (applicablePrices.size() == 1) {
                    if (applicablePrices.get(0).getUnit().equals("1") && showSellPrice) {
                        type1Row.setVisibility(View.VISIBLE);
                        type1DetailText.setText(activity.getString(2131886835) + " "
                                + applicablePrices.get(0).getDescription());
                        type1PriceText.setText(AppUtils.formatDecimal(applicablePrices.get(0).getPrice()));
                    } else if (applicablePrices.get(0).getUnit().equals("2") && showConsumerPrice) {
                        type2Row.setVisibility(View.VISIBLE);
                        type2DetailText.setText(activity.getString(2131886835) + " "
                                + applicablePrices.get(0).getDescription());
                        type2PriceText.setText(AppUtils.formatDecimal(applicablePrices.get(0).getPrice()));
                    }
                    getSelectionFlags()[position] = Boolean.TRUE;
                    statusIcon.setVisibility(View.VISIBLE);
                    multiWarningText.setVisibility(View.GONE);
                } else if (applicablePrices.size() > 1) {
                    int type1Count = 0;
                    int type2Count = 0;
                    // Each loop pass overwrites the row text, so the last price of each unit is
                    // the one shown.
                    for (PricingRecord price : applicablePrices) {
                        if (price.getUnit().equals("1") && showSellPrice) {
                            type1Count++;
                            type1Row.setVisibility(View.VISIBLE);
                            type1DetailText.setText(activity.getString(2131886835) + " " + price.getDescription());
                            type1PriceText.setText(AppUtils.formatDecimal(price.getPrice()));
                        } else if (price.getUnit().equals("2") && showConsumerPrice) {
                            type2Count++;
                            type2Row.setVisibility(View.VISIBLE);
                            type2DetailText.setText(activity.getString(2131886835) + " " + price.getDescription());
                            type2PriceText.setText(AppUtils.formatDecimal(price.getPrice()));
                        }
                    }
                    // Several prices of one unit with no single price of the other gives the
                    // warning in place of price rows: counts of 2 and 0 show the warning.
                    if (type1Count > 1 && type2Count > 1 || type1Count > 1 && type2Count == 0
                            || type1Count == 0 && type2Count > 1) {
                        statusIcon.setVisibility(View.INVISIBLE);
                        type1Row.setVisibility(View.GONE);
                        type2Row.setVisibility(View.GONE);
                        multiWarningText.setVisibility(View.VISIBLE);
                    }
                    // A single unit 1 price beside several unit 2 prices resolves to the unit 1
                    // price: counts of 1 and 3 set the flag and show only the unit 1 row.
                    if (type1Count == 1 && type2Count > 1) {
                        getSelectionFlags()[position] = Boolean.TRUE;
                        statusIcon.setVisibility(View.VISIBLE);
                        multiWarningText.setVisibility(View.GONE);
                        type1Row.setVisibility(View.VISIBLE);
                        type2Row.setVisibility(View.GONE);
                    }
                    if (type2Count == 1 && type1Count > 1) {
                        getSelectionFlags()[position] = Boolean.TRUE;
                        statusIcon.setVisibility(View.VISIBLE);
                        multiWarningText.setVisibility(View.GONE);
                        type1Row.setVisibility(View.GONE);
                        type2Row.setVisibility(View.VISIBLE);
                    }
                    // One price of each unit among more than two prices shows both rows and sets
                    // the flag.
                    if (type1Count == 1 && type2Count == 1 && size > 2) {
                        getSelectionFlags()[position] = Boolean.TRUE;
                        statusIcon.setVisibility(View.VISIBLE);
                        multiWarningText.setVisibility(View.GONE);
                        type1Row.setVisibility(View.VISIBLE);
                        type2Row.setVisibility(View.VISIBLE);
                    }
                } else {
                    // No applicable price leaves the warning and no price rows.
                    statusIcon.setVisibility(View.INVISIBLE);
                    type1Row.setVisibility(View.GONE);
                    type2Row.setVisibility(View.GONE);
                    multiWarningText.setVisibility(View.VISIBLE);
                }
            } else {
                // Reached when the filtered list is empty, or when it has two or more prices and
                // no unit "1" or "2" appears twice.
                noMatchText.setVisibility(View.VISIBLE);
            }
        }
    }

    // Keeps only the price types that are enabled for display
    private List<PricingRecord> filterVisiblePrices(List<PricingRecord> prices) {
        // Both types viewable returns the input list itself; only one viewable keeps that unit's
        // prices, so with sell only, units "1","2","1" give the two unit 1 prices; neither
        // viewable, or a null or empty list, gives a new empty list.
        List<PricingRecord> visiblePrices = new ArrayList<>();
        if (prices != null && prices.size() > 0) {
            for (int index = 0; index < prices.size(); index++) {
                PricingRecord price = prices.get(index);
                if (showConsumerPrice && showSellPrice) {
                    return prices;
                }
                if (showSellPrice && !showConsumerPrice && price.getUnit().equals("1")) {
                    visiblePrices.add(price);
                }
                if (!showSellPrice && showConsumerPrice && price.getUnit().equals("2")) {
                    visiblePrices.add(price);
                }
            }
        }
        return visiblePrices;
    }

    /**
     * Runs the permission check again only when the value is null.
     */
    public Boolean isType1Visible() {
        if (showSellPrice == null) {
            showSellPrice = ReadinessChecks.canViewSellPrice();
        }
        return showSellPrice;
    }

    public Boolean isType2Visible() {
        if (showConsumerPrice == null) {
            showConsumerPrice = ReadinessChecks.canViewConsumerPrice();
        }
        return showConsumerPrice;
    }

    /**
     * Compact row with plus and minus buttons that set the quantity directly; the bound item is
     * stored as the tag of the checkbox and of each button, and its listeners read it from there.
     */
    public abstract class BaseItemViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public View itemRoot;
        public DmTextView nameText;
        public DmTextView secondaryText;
        public DmTextView quantityText;
        public DmTextView amountText;
        public DmTextView discountText;
        public DmTextView unitText;
        public DmTextView priceText;
        public DmTextView totalText;
        public View actionRow;
        public ImageView expandIcon;
        public DmTextView titleText;
        public DmTextView statusText;
        public View infoRow;
        public View buttonRow;
        public DmTextView subtitleText;
        public DmTextView priceHintText;
        public DmTextView weightText;
        public DmTextView unitHintText;
        public DmTextView salesHintText;
        public DmTextView taxHintText;
        AppCompatCheckBox checkBox;
        private int position;
        LinearLayout detailPanel;
        private final DmTextView code2Text;

        private final DmTextView labelText;
        private final DmTextView code2Label;

        private void openSpecifications(CartItem item) {
            Intent specIntent =
                    MedicalSpecificationsActivity.createIntent(
                            activity,
                            item.getId(),
                            getActionName(item),
                            getActionType()
                    );

            activity.startActivity(specIntent);
        }

        private long lastClickTime = 0; // Store last click timestamp

        /**
         * True while bind restores the checkbox, so the listener still updates the chosen map but
         * does not ask for a redraw of the row being bound.
         */
        private boolean suppressListener;

        View incrementButton;
        View decrementButton;
        private final DmTextView labelHint;

        /**
         * The checkbox is shown and wired only when a selection mode is on.
         */
        public BaseItemViewHolder(View itemView) {
            super(itemView);
            itemRoot = itemView.findViewById(2131363126);
            checkBox = itemView.findViewById(2131363481);
            nameText = itemView.findViewById(2131363482);
            secondaryText = itemView.findViewById(2131363467);
            quantityText = itemView.findViewById(2131363485);
            amountText = itemView.findViewById(2131363494);
            discountText = itemView.findViewById(2131363480);
            unitText = itemView.findViewById(2131363490);
            priceText = itemView.findViewById(2131363491);
            totalText = itemView.findViewById(2131363488);
            actionRow = itemView.findViewById(2131363407);
            expandIcon = itemView.findViewById(2131363421);
            titleText = itemView.findViewById(2131363422);
            statusText = itemView.findViewById(2131363154);
            infoRow = itemView.findViewById(2131363815);
            buttonRow = itemView.findViewById(2131362165);
            subtitleText = itemView.findViewById(2131363812);
            priceHintText = itemView.findViewById(2131363805);
            weightText = itemView.findViewById(2131363810);
            unitHintText = itemView.findViewById(2131362163);
            salesHintText = itemView.findViewById(2131362160);
            taxHintText = itemView.findViewById(2131362162);
            code2Text = itemView.findViewById(2131364142);

            labelText = itemView.findViewById(2131363470);
            code2Label = itemView.findViewById(2131364143);
            labelHint = itemView.findViewById(2131363471);
            if (!activity.multiSelectEnabled && !activity.singleSelectEnabled) {
                checkBox.setVisibility(View.GONE);
            } else {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setOnCheckedChangeListener(
                        (buttonView, isChecked) -> onSelectionChanged(buttonView, isChecked));
            }

            // A zero-length transition with the disappearing animation disabled makes the detail
            // panel's children appear and vanish at once.
            LayoutTransition transition = new LayoutTransition();
            transition.disableTransitionType(LayoutTransition.DISAPPEARING
            );
            transition.setDuration(0);
            detailPanel = itemView.findViewById(2131363376);
            detailPanel.setLayoutTransition(transition);
            detailPanel.setOnClickListener(null);
            incrementButton = itemView.findViewById(2131362811);
            decrementButton = itemView.findViewById(2131362809);

            incrementButton.setOnClickListener(
                    view -> onIncrementClicked(view));

            decrementButton.setOnClickListener(
                    view -> onDecrementClicked(view));

            nameText.setOnClickListener(this);
            itemRoot.setOnClickListener(this);
            actionRow.setOnClickListener(this);
            titleText.setOnClickListener(this);

        }

        /**
         * Ticking an item that is not yet chosen gives it the next order number and stores it;
         * unticking a chosen one resets its ready flag, weight and order number, clears the unit
         * when no selection mode is on, and removes it. Ticking an item already chosen, or
         * unticking one not chosen, only updates the selected flag.
         */
        private void onSelectionChanged(CompoundButton buttonView, boolean isChecked) {

            CartItem cartItem = (CartItem) checkBox.getTag();
            CompositeKey key = keyOf(cartItem);
            items.get(position).setSelected(buttonView.isChecked());

            if (buttonView.isChecked() && !selectedItems.containsKey(key)) {
                cartItem.setQuantity(MultipleDrataNoItemSelectionActivity.selectionCounter);
                MultipleDrataNoItemSelectionActivity.selectionCounter += 1;
                selectedItems.put(key, cartItem);
                if (!suppressListener) {
                    notifyItemChanged(getAdapterPosition());
                }
            } else if (!buttonView.isChecked() && selectedItems.containsKey(key)) {
                items.get(position).setReady(false);
                cartItem.setWeight(null);
                // Without single or multi selection the unit is cleared as well
                if (!activity.multiSelectEnabled && !activity.singleSelectEnabled) {
                    cartItem.setShipping(null);
                    amountText.setVisibility(View.GONE);
                }
                quantityText.setVisibility(View.GONE);
                cartItem.setQuantity(null);
                selectedItems.remove(key);
                if (!suppressListener) {
                    notifyItemChanged(getAdapterPosition());
                }
            }
        }

        /**
         * An item with both a unit and a weight gets one more, so 2.0 becomes 3.0; otherwise it
         * starts at 1.0, is selected, takes an order number and, when it has no unit, its first
         * unit, which must exist.
         */
        private void onIncrementClicked(View view) {
            CartItem cartItem = (CartItem) incrementButton.getTag();
            CompositeKey key = keyOf(cartItem);
            if (cartItem.getShipping() != null && cartItem.getWeight() != null) {
                cartItem.setWeight(cartItem.getWeight() + 1);
                onQuantityChanged(cartItem);
            } else {
                items.get(position).setSelected(true);
                cartItem.setQuantity(MultipleDrataNoItemSelectionActivity.selectionCounter);
                MultipleDrataNoItemSelectionActivity.selectionCounter += 1;
                cartItem.setWeight(1.0);
                if (cartItem.getShipping() == null) {
                    ProductUnit attribute =
                            cartItem.getFirstAttribute();
                    attribute.setProduct(cartItem);
                    cartItem.setShipping(attribute);
                }
                onQuantityAdded(cartItem);
            }
            // Stores the item whether it is new or updated, so a repeat tap overwrites the same
            // entry.
            selectedItems.put(key, cartItem);
            notifyItemChanged(getAdapterPosition());
        }

        /**
         * A weight above 1 goes down by one, so 3.0 becomes 2.0; at 1.0 or with no weight the item
         * is reset and removed instead of being kept at zero.
         */
        private void onDecrementClicked(View view) {
            CartItem cartItem = (CartItem) decrementButton.getTag();
            CompositeKey key = keyOf(cartItem);
            if (cartItem.getWeight() != null && cartItem.getWeight() > 1) {
                cartItem.setWeight(cartItem.getWeight() - 1);
                onQuantityChanged(cartItem);
                selectedItems.put(key, cartItem);
            } else {
                items.get(position).setReady(false);
                cartItem.setWeight(null);
                if (!activity.multiSelectEnabled && !activity.singleSelectEnabled) {
                    cartItem.setShipping(null);
                }
                cartItem.setQuantity(null);
                cartItem.setSelected(false);
                cartItem.setWarranty(null);
                selectedItems.remove(key);
            }
            notifyItemChanged(getAdapterPosition());
        }

        /**
         * Empty hooks that subclasses may override to react when a quantity changes or is first
         * added.
         */
        protected void onQuantityChanged(CartItem cartItem) {
        }

        protected void onQuantityAdded(CartItem cartItem) {
        }

        private void bindSpecialText(CartItem item) {

            if (item.getCode2() == null) {
                code2Text.setVisibility(View.GONE);
                code2Label.setVisibility(View.GONE);
            } else {
                code2Text.setVisibility(View.VISIBLE);
                code2Label.setVisibility(View.VISIBLE);
                code2Text.setText(item.getCode2());
            }

            if (item.getLabel() == null) {
                labelText.setVisibility(View.GONE);
                labelHint.setVisibility(View.GONE);
            } else {
                labelText.setVisibility(View.VISIBLE);
                labelHint.setVisibility(View.VISIBLE);
                labelText.setText(String.valueOf(item.getLabel()));
            }

        }

        /**
         * Tags the views with the item or its position for the listeners, restores the background,
         * the checkbox, the texts and the quantity, and then renders the price row and the extra
         * codes.
         */
        protected void bind(int position) {
            this.position = position;
            quantityText.setTag(
                    DrataNoItemAdapter2.this.items.get(position));
            checkBox.setTag(DrataNoItemAdapter2.this.items.get(position));
            quantityText.setTag(DrataNoItemAdapter2.this.items.get(position));
            incrementButton.setTag(
                    DrataNoItemAdapter2.this.items.get(position));
            decrementButton.setTag(
                    DrataNoItemAdapter2.this.items.get(position));
            itemRoot.setTag(position);
            expandIcon.setTag(position);
            titleText.setTag(position);
            statusText.setTag(position);

            // Apply background drawable to item container
            CartItem item = DrataNoItemAdapter2.this.items.get(position);
            if (DrataNoItemAdapter2.this.items.get(position)
                    .isReady()) {

                itemRoot.setBackgroundResource(2131231515);

            } else {
                if (DrataNoItemAdapter2.this.items.get(position)
                        .isSelected()) {
                    itemRoot.setBackgroundResource(2131231516);

                } else {
                    if (DrataNoItemAdapter2.this.items.get(position)
                            .isChecked()) {
                        itemRoot.setBackgroundResource(2131230839);

                    } else {

                        itemRoot.setBackgroundColor(
                                activity.getResources()
                                        .getColor(2131100162));
                    }
                }
            }
            // The flag keeps the restored checkbox state from calling notifyItemChanged on the row
            // being bound.
            if (activity.multiSelectEnabled || activity.singleSelectEnabled) {
                suppressListener = true;
                checkBox.setChecked(
                        item.isSelected());
                suppressListener = false;
            }

            nameText.setText(item.getName());
            secondaryText.setText(item.getCode());
            // The unit name is shown only for a selected item that has a unit.
            if (item.getShipping() != null && item.isSelected()) {
                amountText.setVisibility(View.VISIBLE);
                amountText.setText(
                        item.getShipping()
                                .getDisplayName());
            } else {
                amountText.setVisibility(View.GONE);

            }
            String weightPrice =
                    UiHelper.formatDecimalString(
                            item.getWeight() != null
                                    ? item.getWeight()
                                    .toString() : ""
                    );
            // The quantity and the minus button appear only for selected items; a selected item
            // with no weight shows an empty quantity.
            if (weightPrice != null && !(weightPrice.equals(""))) {
                if (item.isSelected()) {
                    quantityText.setVisibility(View.VISIBLE);
                    quantityText.setText(weightPrice);
                    decrementButton.setVisibility(View.VISIBLE);
                } else {
                    quantityText.setVisibility(View.GONE);
                    decrementButton.setVisibility(View.GONE);
                }
            } else {
                if (item.isSelected()) {
                    quantityText.setVisibility(View.VISIBLE);
                    quantityText.setText(null);
                    decrementButton.setVisibility(View.VISIBLE);
                } else {
                    quantityText.setVisibility(View.GONE);
                    decrementButton.setVisibility(View.GONE);
                }
            }
            // The comment is shown only when the second code setting is on.
            if (secondCodeEnabled && item.getComment() != null) {
                totalText.setVisibility(View.VISIBLE);
                totalText.setText(item.getComment());
            } else {
                totalText.setVisibility(View.GONE);
            }
            // A chosen lot shows its summary.
            if (item.getWarranty() != null) {
                discountText.setVisibility(View.VISIBLE);
                discountText.setText(item.getWarranty()
                        .formatSummary());
            } else {
                discountText.setVisibility(View.GONE);
            }

            bindRow(itemView, position);
            bindSpecialText(item);
            secondaryText.setText(item.getCode());
        }

        abstract protected void onActionClicked();

        @NonNull
        abstract protected String getActionName(CartItem cartItem);

        abstract protected int getActionType();

        /**
         * Each case matches an id used in the constructor: the row itself, the action row, the
         * title and the name text.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case 2131363126:
                    // Only allow clicks that are at least 1000ms apart
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();

                    showDetailsDialog(position);
                    break;
                // The action row starts the action only when bindRow set this row's flag.
                case 2131363407:
                    if (DrataNoItemAdapter2.this.getSelectionFlags()[position]) {
                        onActionClicked();
                    }
                    break;
                // The title view starts the action every time.
                case 2131363422:
                    onActionClicked();
                    break;
                // The name view opens the specifications screen for the bound item.
                case 2131363482:
                    openSpecifications(
                            DrataNoItemAdapter2.this.items.get(position));
                    break;
                default:
                    break;
            }

        }

    }

}
