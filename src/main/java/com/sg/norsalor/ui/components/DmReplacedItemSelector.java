/*
 * A compound Android view that lets the user choose how returned goods are replaced: not at all,
 * with the same goods, or with other goods entered row by row. Checking the "other" radio button
 * reveals a container whose first child is an add-row layout, followed by one inflated row per
 * entry in rows; each row holds a product autocomplete, a unit spinner, a replaced-record
 * autocomplete and a quantity field, and its data lives in a matching ReplacedItemRow. Listeners
 * look up their row when the event fires, by matching the row's remove button, rather than
 * trusting the index captured when they were bound. Picking a product on the last row appends a
 * new empty row, and the control's height is animated between a measured collapsed height and that
 * height plus the rows. Callers load rows with setSelectedReplaceItems, check them with
 * validateSelection and read them back with getSelectedReplaceItems.
 */
package com.sg.norsalor.ui.components;

import app.attrs.AttrIds;
import app.distribution.query.ProductUnits;
import app.model2.DocumentRecord;
import app.model2.Product2;
import app.model2.ProductUnit;
import app.model2.ReturnInvoiceReplacedItemData;
import app.model2.DrataNoItem;
import app.order.cache.OrderPolicyCache;
import app.pricing2.StockAllocator;
import app.sales.ServiceLocator;
import app.service.SalesService;
import app.ui.helpers.UiHelper;
import app.ui.numeric.SpinnerAdapter2;
import app.ui.vehicle.VehicleQuantityFormatter;
import app.util.AppUtils;
import app.util.SessionManager;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.dratano.AutoCompleteAdapter;
import com.sg.norsalor.ui.dratano.BaseDrataNoItemAdapter;
import com.sg.norsalor.ui.dratano.BulkDrataNoAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as the checked-change listener of the three mode radio buttons, so
 * onCheckedChanged drives showing, hiding and resizing of the rows area.
 */
public class DmReplacedItemSelector extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
    View rootView = null;
    Context context;
    BaseDrataNoItemAdapter productsAdapter;
    LinearLayout itemsContainer;
    /**
     * Row data kept in the same order as the row views in itemsContainer; row i sits at container
     * child i + 1 because child 0 is the add-row layout.
     */
    List<ReplacedItemRow> rows = new ArrayList<>();
    protected SalesService productService = ServiceLocator.getSalesService();
    DmRadioButton noneButton;
    DmRadioButton sameButton;
    DmRadioButton otherButton;
    /**
     * Set by setState and by checking "none" or "same"; addRow only animates the height when this
     * is true and the container is visible.
     */
    boolean animateEnabled = false;
    /**
     * One-shot flag: the next height animation in addRow or the first pre-draw runs at its full
     * duration and clears the flag; otherwise the duration is set to 0 so the height jumps.
     */
    boolean animateNext = false;
    /**
     * Becomes true after the first pre-draw has measured collapsedHeight; collapse animations
     * before that point are skipped because the height is not known yet.
     */
    boolean initialized = false;
    /**
     * Height of this view with the rows area excluded, measured once in the first pre-draw; every
     * resize targets this value plus the rows' measured height.
     */
    int collapsedHeight = 0;
    /**
     * Layout used by the unit spinner for its closed item; the dropdown list always uses
     * dm_spinner_row. Changed through setMeasurementUnitLayout before rows are bound.
     */
    int measurementUnitLayoutId = R.layout.dm_spinner_row;
    /**
     * Rebuilt from scratch on every getSelectedReplaceItems call, so a list returned earlier is
     * not updated by later edits.
     */
    List<ReturnInvoiceReplacedItemData> selectedItems;
    @Nullable
    private Long drataNoId;
    @Nullable
    private Long drataNoTypeId;
    /**
     * Read once in the constructor and not changed afterwards.
     */
    int selectionMode;
    /**
     * Passed both to the products adapter and to StockAllocator.buildLine when computing the
     * amount available for each replaced record.
     */
    OrderPolicyCache removedDrataNoData;
    List<DrataNoItem> currentDrataNoItems = new ArrayList<DrataNoItem>();

    public DmReplacedItemSelector(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads from the context theme through obtainStyledAttributes(int[]), not from the attrs
        // given to the constructor; when the theme does not set the first attribute, selectionMode
        // becomes 0.
        TypedArray a = context.obtainStyledAttributes(AttrIds.REPLACED_ITEM_SELECTOR);
        selectionMode = a.getInt(0, 0);
        a.recycle();

        this.context = context;

        initViews();
    }

    private List<DrataNoItem> getCurrentDrataNoItems() {
        return currentDrataNoItems;
    }

    /**
     * Maps the per-user "DEFAULT_REPLACE_MODE" setting, whose ids start at 1 ("1" none, "2" same,
     * "3" other), unlike ReplaceMode.getValue which starts at 0; a missing or unrecognised setting
     * gives NONE.
     */
    public static ReplaceMode getDefaultValueForReplacedItemSelector() {
        Long defaultReplaceMode = ServiceLocator.getSettingsService().findSettingId(
                "DEFAULT_REPLACE_MODE",
                SessionManager.getInstance().getCurrentUser().getId());
        if (defaultReplaceMode != null) {
            String stringValue = defaultReplaceMode.toString();
            if (stringValue.equals("1")) {
                return ReplaceMode.NONE;
            } else if (stringValue.equals("2")) {
                return ReplaceMode.SAME;
            } else if (stringValue.equals("3")) {
                return ReplaceMode.OTHER;
            }
        }
        return ReplaceMode.NONE;
    }

    /**
     * Returns the 1-based position of the later row of the first pair that shares the same unit
     * and either both have no replaced record or both point to records with the same id. For
     * example, if rows 0 and 2 match, the inner loop stops at j = 2 and returns 3, which
     * validateSelection turns back into index 2.
     */
    private Integer getDuplicatedItemPos() {
        for (int i = 0; i < rows.size(); i++) { // 1 based
            for (int j = i + 1; j < rows.size(); j++) {
                if (rows.get(i).replaceItem.equals(rows.get(j).replaceItem) &&
                        (rows.get(i).replacedProduct == null
                                && rows.get(j).replacedProduct == null
                                || rows.get(i).replacedProduct != null
                                && rows.get(j).replacedProduct != null
                                && rows.get(i).replacedProduct.getId().equals(rows.get(j).replacedProduct.getId()))) {
                    return ++j;
                }
            }
        }
        return null;
    }

    private OrderPolicyCache getRemovedPreSavedSaleDocData() {
        return removedDrataNoData;
    }

    /**
     * Creates the row views, registers the row's data object, binds its widgets and appends the
     * row after the existing ones. The position argument only decides which ReplacedItemRow
     * supplies the initial content; the listeners find their row again when they fire.
     */
    private void addRow(final int position) {
        RowViews vh = createRowViews();
        View view = setupRow(position, vh);
        itemsContainer.addView(view);

        // Measuring with UNSPECIFIED gives the container's natural height including the new row,
        // which becomes the animation target below.
        itemsContainer.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        // Only animate if the radio button is selected and if the items container is visible
        if (animateEnabled && itemsContainer.getVisibility() == View.VISIBLE) {
            Animation animation = new ReplaceAnimation(this,
                    LayoutParams.MATCH_PARENT,
                    this.getMeasuredHeight(),
                    LayoutParams.MATCH_PARENT,
                    collapsedHeight + itemsContainer.getMeasuredHeight());

            // An add caused by a user choice animates once; later adds, such as the rows created
            // by loadRows, resize instantly.
            if (!animateNext) {
                animation.setDuration(0);
            } else {
                animateNext = false;
            }

            rootView.startAnimation(animation);
        }
    }

    /**
     * Adds the new ReplacedItemRow to rows before any binding, so after this call rows.size()
     * already counts the new row. Only rowView and removeButton are filled here; the product,
     * unit, record and quantity start empty.
     */
    private RowViews createRowViews() {
        View rowView = LayoutInflater.from(context).inflate(R.layout.dm_replace_item_row, null);

        RowViews vh = new RowViews();
        vh.productAutoComplete = (DmAutoCompleteTextView) rowView.findViewById(R.id.acProduct);
        vh.replacedAutoComplete = (DmAutoCompleteTextView) rowView.findViewById(R.id.acReplacedProduct);
        vh.quantityField = (EditText) rowView.findViewById(R.id.etAmount);
        vh.spinner = (Spinner) rowView.findViewById(R.id.sSelectReplaceItem);
        vh.removeButton = (ImageButton) rowView.findViewById(R.id.ibRemoveRow);

        ReplacedItemRow irow = new ReplacedItemRow();
        irow.removeButton = vh.removeButton;
        irow.rowView = rowView;
        vh.rowView = rowView;

        rows.add(irow);
        return vh;
    }

    /**
     * A BusinessException from binding the product field is printed and the rest of the row is
     * still bound, so the row stays usable even without product suggestions.
     */
    private View setupRow(int position, final RowViews vh) {
        try {
            bindProductAutoComplete(vh, position);
        } catch (BusinessException e) {
            e.printStackTrace();
        }
        bindReplacedAutoComplete(vh, position);
        bindSpinner(vh.spinner, position);
        bindQuantityField(vh, position);
        vh.removeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The row is found by the identity of its remove button, because earlier removals
                // may have shifted this row's index since it was bound.
                int pos = indexOfRowView(vh.removeButton);

                // The last row is the blank entry row, so it is never removed; its product and
                // unit are cleared in the data only, while its text fields keep what they show.
                if (pos != -1 && rows.size() - 1 == pos) {

                    rows.get(pos).product = null;
                    rows.get(pos).replaceItem = null;
                } else if (pos != -1 && rows.size() > 2) {
                    rows.remove(pos);
                    // Offset by one because child 0 of itemsContainer is the add-row layout
                    // inflated in initViews and loadRows.
                    itemsContainer.removeViewAt(pos + 1);
                    animateCollapse();
                } else if (pos != -1 && rows.size() == 2) {
                    if (pos == 0) {
                        rows.remove(pos);
                        itemsContainer.removeViewAt(pos + 1);
                        animateCollapse();
                        // Removing the first of two rows leaves one; if that row already has a
                        // product, a new empty row is appended so there is still a blank row for
                        // the next entry.
                        if (rows.get(0).product != null) {
                            addRow(1);
                        }
                    } else if (pos != -1) {
                        rows.remove(pos);
                        itemsContainer.removeViewAt(pos + 1);
                        animateCollapse();
                    }
                }
            }
        });

        return vh.rowView;
    }

    /**
     * Finds the row whose view contains, under childId, exactly the given view instance, or -1 if
     * none does; the spinner listener uses it with the spinner as the child.
     */
    private int indexOfRowChild(View child, int childId) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).rowView.findViewById(childId) == child) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Matches by instance identity on each row's remove button; -1 means the row has already been
     * removed from rows.
     */
    private int indexOfRowView(View view) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).removeButton == view) {
                return i;
            }
        }
        return -1;
    }

    private List<String> toDisplayNames(List<ProductUnit> productUnits) {
        List<String> displayNames = new ArrayList<>();

        for (ProductUnit productUnit : productUnits) {
            displayNames.add(productUnit.getDisplayName());
        }

        return displayNames;
    }

    /**
     * Asks StockAllocator to build a line for the row's product tied to the given document
     * record's id, using removedDrataNoData; the resulting ProductUnits carries the rounded amount
     * used to sort and filter replaced records. Returns null when the line cannot be built.
     */
    private ProductUnits computeReplaceInfo(DocumentRecord replacedItem, int rowIndex) {
        try {
            return StockAllocator.buildLine(rows.get(rowIndex).product, null, false, null, removedDrataNoData, false, true, replacedItem.getId());
        } catch (BusinessException e) {
            return null;
        }
    }

    /**
     * Builds the fixed part of the control: the three radio buttons, and the rows container with
     * the add-row layout as its first child, hidden with GONE until "other" is checked.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.dm_replace_item_control, null);
        itemsContainer = (LinearLayout) rootView.findViewById(R.id.llReplaceItems);
        noneButton = (DmRadioButton) rootView.findViewById(R.id.rbReplaceNone);
        noneButton.setOnCheckedChangeListener(this);
        sameButton = (DmRadioButton) rootView.findViewById(R.id.rbReplaceSame);
        sameButton.setOnCheckedChangeListener(this);
        otherButton = (DmRadioButton) rootView.findViewById(R.id.rbReplaceOther);
        otherButton.setOnCheckedChangeListener(this);

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        rootView.setLayoutParams(params);

        View addRowView = inflater.inflate(R.layout.dm_replace_item_add_row, null);
        // Stays as child 0 for the life of the container; row removals subtract nothing from it
        // and use pos + 1.
        itemsContainer.addView(addRowView);

        //initially we collapse the replace items container
        itemsContainer.setVisibility(View.GONE);

        addView(rootView);
        requestLayout();

        // Runs once, before the first frame, after layout has produced real sizes, then removes
        // itself so later draws do not re-measure.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);

                // Measure component height when all children are hidden
                if (itemsContainer.getVisibility() == View.GONE) {
                    collapsedHeight = getMeasuredHeight();
                } else { // Measure component height without the visible items container
                    itemsContainer.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                    // If the container became visible before the first draw, for example because
                    // setState(OTHER) ran early, its current height is subtracted to get the
                    // collapsed height, and the view is then sized to collapsed plus rows.
                    collapsedHeight = getMeasuredHeight() - itemsContainer.getHeight();

                    Animation animation = new ReplaceAnimation(
                            DmReplacedItemSelector.this,
                            LayoutParams.MATCH_PARENT,
                            DmReplacedItemSelector.this.getMeasuredHeight(),
                            LayoutParams.MATCH_PARENT,
                            collapsedHeight + itemsContainer.getHeight());

                    // Uses the same one-shot rule as addRow: full duration only if the last "none"
                    // or "same" check requested it.
                    if (!animateNext) {
                        animation.setDuration(0);
                    } else {
                        animateNext = false;
                    }
                    rootView.startAnimation(animation);
                }

                // From here on, checking "none" or "same" animates the height down to
                // collapsedHeight.
                initialized = true;

                return true;
            }
        });
    }

    /**
     * Replaces all rows with the given list: clears the container, puts back the add-row layout,
     * starts a new rows list and appends one row per item.
     */
    private void loadRows(List<ReplacedItemRow> resultItems) {
        itemsContainer.removeAllViews();
        itemsContainer.invalidate();

        itemsContainer = (LinearLayout) rootView.findViewById(R.id.llReplaceItems);
        View addRowView = LayoutInflater.from(context).inflate(R.layout.dm_replace_item_add_row, null);
        itemsContainer.addView(addRowView);

        // A new list is created so no stale ReplacedItemRow of the old views can still be found by
        // the index helpers.
        rows = new ArrayList<>();

        if (resultItems != null) {
            for (int i = 0; i < resultItems.size(); i++) {
                addRow(i);

                rows.get(i).product = resultItems.get(i).product;
                rows.get(i).replaceItem = resultItems.get(i).replaceItem;
                rows.get(i).quantity = resultItems.get(i).quantity;
                rows.get(i).replacedProduct = resultItems.get(i).replacedProduct;
            }

            // A second binding pass is needed because addRow bound each row before the item data
            // was copied in, when its product was still null, so the fields were blank.
            for (int i = 0; i < rows.size(); i++) {
                bindProductRow(rows.get(i).rowView, i);
                bindQuantityRow(rows.get(i).rowView, i);
                bindSpinnerRow(rows.get(i).rowView, i);
                bindAutoCompleteRow(rows.get(i).rowView, i);
            }
        }
    }

    private static void showAutoCompleteDropDown(final RowViews vh, View v) {
        vh.replacedAutoComplete.showDropDown();
    }

    public static void setDefaultValueForReplacedItemSelector(final DmReplacedItemSelector replacedItemSelector) {
        ReplaceMode state = getDefaultValueForReplacedItemSelector();
        replacedItemSelector.setState(state);
    }

    /**
     * Resizes at once (duration 0) to the collapsed height plus the container's remaining rows
     * after a row was removed.
     */
    private void animateCollapse() {
        itemsContainer.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        Animation animation = new ReplaceAnimation(
                this,
                LayoutParams.MATCH_PARENT,
                this.getMeasuredHeight(),
                LayoutParams.MATCH_PARENT,
                collapsedHeight + itemsContainer.getMeasuredHeight());

        animation.setDuration(0);
        rootView.startAnimation(animation);
    }

    /**
     * Rebuilds a RowViews holder from an existing row view so the shared binding code can be
     * reused when reloading rows.
     */
    private void bindProductRow(View rowView, int position) {
        RowViews vh = new RowViews();
        vh.rowView = rowView;
        vh.productAutoComplete = (DmAutoCompleteTextView) rowView.findViewById(R.id.acProduct);
        vh.replacedAutoComplete = (DmAutoCompleteTextView) rowView.findViewById(R.id.acReplacedProduct);
        vh.quantityField = (EditText) rowView.findViewById(R.id.etAmount);
        vh.spinner = (Spinner) rowView.findViewById(R.id.sSelectReplaceItem);
        vh.removeButton = (ImageButton) rowView.findViewById(R.id.ibRemoveRow);

        try {
            bindProductAutoComplete(vh, position);
        } catch (BusinessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the product field from the row's data and installs listeners that, on a pick, fetch
     * the full product, reset the dependent fields when the product changed, and append a new
     * blank row when the last row was used. Suggestions come from the shared adapter returned by
     * getProductsAdapter.
     */
    private void bindProductAutoComplete(final RowViews vh, final int rowIndex) throws BusinessException {
        vh.productAutoComplete.setAutoCompleteDelay(1000);

        if(rows.size()>rowIndex) {
            if(rows.get(rowIndex).product!=null){
                vh.productAutoComplete.setText(rows.get(rowIndex).product.getName());
            } else {
                if (rows.size()>rowIndex) {
                    if(rows.get(rowIndex).product==null){
                        vh.productAutoComplete.setText("");
                    }
                }
            }
        }
        vh.productAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> listGroup, View v, int pos, long id) {
                int replacedItemSelectedRowIndex = indexOfRowView(vh.removeButton);
                // True unless the picked product has the same id as the product already stored on
                // this row; re-picking the same product keeps the chosen unit and replaced record.
                boolean resetReplacedItemValue = replacedItemSelectedRowIndex != -1 &&
                        rows.size() > replacedItemSelectedRowIndex &&
                        rows.get(replacedItemSelectedRowIndex).product!=null
                                && rows.get(replacedItemSelectedRowIndex).product.getId().equals(((Product2) listGroup.getItemAtPosition(pos)).getId()) ? false : true;
                Product2 spo = (Product2) listGroup.getItemAtPosition(pos);
                try {
                    // The full product is fetched again by id before use. A failure here is
                    // logged and ends the click handler.
                    rows.get(replacedItemSelectedRowIndex).product = productService.fetchSaleRemote(spo.getId(), true);
                } catch (BusinessException be) {
                    be.printStackTrace();
                    return;
                }
                // A new product makes the earlier unit and replaced record meaningless, so both
                // are cleared and the spinner and record field are rebound for the new product.
                if (resetReplacedItemValue) {
                    if (rows.size()>replacedItemSelectedRowIndex){
                        rows.get(replacedItemSelectedRowIndex).replaceItem = null;
                        rows.get(replacedItemSelectedRowIndex).replacedProduct = null;
                    }
                    bindSpinner(vh.spinner, replacedItemSelectedRowIndex);
                    bindReplacedAutoComplete(vh, replacedItemSelectedRowIndex);
                    // Filling the last row appends a new blank row; rows.size() equals the new
                    // row's index once createRowViews has added it.
                    if (replacedItemSelectedRowIndex == rows.size() - 1) {
                        addRow(rows.size());
                    }
                }
            }
        });
        vh.productAutoComplete.setAdapter(getProductsAdapter());
        vh.productAutoComplete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showProductDropDown(vh.productAutoComplete);
            }
        });
        vh.productAutoComplete.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field gets no delay so suggestions show at once; typed text waits 1000
                // ms before filtering.
                if (s.toString().trim().isEmpty())
                    vh.productAutoComplete.setAutoCompleteDelay(0);
                else
                    vh.productAutoComplete.setAutoCompleteDelay(1000);
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }

        });
    }

    private void bindSpinnerRow(View rowView, int position) {
        Spinner spinner = (Spinner) rowView.findViewById(R.id.sSelectReplaceItem);
        bindSpinner(spinner, position);
    }

    /**
     * Shows the product's units in the spinner, defaulting the row's unit to the product's first
     * attribute when none is set, and selects the unit whose id matches the row's unit. Does
     * nothing while the row has no product.
     */
    private void bindSpinner(Spinner spinner, final int rowIndex) {
        if (rows.size() > rowIndex) {
            if (rows.get(rowIndex).product != null) {
                final List<ProductUnit> units = getReplaceItemsFor(rowIndex);

                for (ProductUnit pu : units) {
                    // Each unit is linked back to the row's product, which setSelectedReplaceItems
                    // later relies on when it reads getProductUnit().getProduct().
                    pu.setProduct(rows.get(rowIndex).product);
                }
                ArrayAdapter<String> adapter = new SpinnerAdapter2<>(context, measurementUnitLayoutId, toDisplayNames(units));

                adapter.setDropDownViewResource(R.layout.dm_spinner_row);
                spinner.setAdapter(adapter);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The row is found from the spinner instance at selection time, so the
                        // chosen unit is stored on the correct row even after rows above it were
                        // removed.
                        int currentIndex = indexOfRowChild(parent, R.id.sSelectReplaceItem);
                        if (currentIndex != -1) {
                            rows.get(currentIndex).replaceItem = units.get(position);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                if (rows.size() > rowIndex) {
                    if (rows.get(rowIndex).product != null) {
                        if (rows.get(rowIndex).replaceItem == null) {
                            // Example: a product whose units are piece and box starts with piece
                            // if that is its first attribute, and the loop below selects that
                            // entry in the spinner.
                            rows.get(rowIndex).replaceItem = rows.get(rowIndex).product.getFirstAttribute();
                        }
                    }
                }
                if (rows.size() > rowIndex) {
                    if (rows.get(rowIndex).replaceItem != null) {
                        // If the stored unit is not among the product's units, no entry is
                        // selected explicitly and the row keeps its stored unit.
                        for (int i = 0; i < units.size(); i++) {
                            if (units.get(i).getId().equals(rows.get(rowIndex).replaceItem.getId())) {
                                spinner.setSelection(i, true);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    private void bindAutoCompleteRow(View rowView, int position) {
        RowViews vh = new RowViews();
        vh.rowView = rowView;
        vh.productAutoComplete = (DmAutoCompleteTextView) rowView.findViewById(R.id.acProduct);
        vh.replacedAutoComplete = (DmAutoCompleteTextView) rowView.findViewById(R.id.acReplacedProduct);
        vh.quantityField = (EditText) rowView.findViewById(R.id.etAmount);
        vh.spinner = (Spinner) rowView.findViewById(R.id.sSelectReplaceItem);
        vh.removeButton = (ImageButton) rowView.findViewById(R.id.ibRemoveRow);

        bindReplacedAutoComplete(vh, position);
    }

    /**
     * Loads the pending document records of the row's product and offers them as replaced-record
     * choices. How they are chosen depends on
     * VehicleQuantityFormatter.isVehicleCheckWarningOnly(); with no choices the field is cleared,
     * disabled and focus moves to the quantity field.
     */
    private void bindReplacedAutoComplete(final RowViews vh, final int rowIndex) {
        if (rows.size() > rowIndex) {
            if (rows.get(rowIndex).product != null) {
                List<DocumentRecord> documentRecords = new ArrayList<>();
                List<DocumentRecord> pendingItems = productService.listPendingItems(rows.get(rowIndex).product.getId());
                documentRecords.addAll(pendingItems);
                final List<DocumentRecord> returnItems = new ArrayList<>();
                HashMap<Long, String> labelMap = null;
                // In warning-only mode every record is kept but ordered by available amount and no
                // labels are passed. Example: amounts 5, 0, -2 and a failed line give the order 5,
                // -2, then 0 and the failed one, in their original relative order.
                if (VehicleQuantityFormatter.isVehicleCheckWarningOnly()) {
                    List<DocumentRecord> positiveAmounts = new ArrayList<>();
                    List<DocumentRecord> zeroOrNullAmounts = new ArrayList<>();
                    List<DocumentRecord> negativeAmounts = new ArrayList<>();
                    for (DocumentRecord item : documentRecords) {
                        ProductUnits replaceItemInfo = computeReplaceInfo(item, rowIndex);
                        if (replaceItemInfo != null) {
                            Double amount = replaceItemInfo.getRoundedAmount();
                            if (amount == null || amount.equals(0.0)) {
                                zeroOrNullAmounts.add(item);
                            } else if (amount > 0) {
                                positiveAmounts.add(item);
                            } else {
                                negativeAmounts.add(item);
                            }
                        } else {
                            zeroOrNullAmounts.add(item);
                        }
                    }
                    // Positive amounts come first, then negative ones, then records with zero,
                    // missing or uncomputable amounts.
                    returnItems.addAll(positiveAmounts);
                    returnItems.addAll(negativeAmounts);
                    returnItems.addAll(zeroOrNullAmounts);
                } else {
                    labelMap = new HashMap<Long, String>();
                    for (DocumentRecord documentRecord : documentRecords) {
                        ProductUnits replaceItemInfo = computeReplaceInfo(documentRecord, rowIndex);
                        // In this branch records whose line cannot be built or has no amount are skipped.
                        if (replaceItemInfo != null && replaceItemInfo.getRoundedAmount() != null
                                && replaceItemInfo.getRoundedAmount() > 0) {
                            returnItems.add(documentRecord);
                            labelMap.put(documentRecord.getId(), VehicleQuantityFormatter.formatQuantityWithoutPrefix(replaceItemInfo));
                        }
                    }
                }
                // With nothing to choose, the field cannot be used, so focus moves straight to the
                // quantity.
                if (returnItems.isEmpty()) {
                    vh.replacedAutoComplete.getEditableText().clear();
                    vh.replacedAutoComplete.setEnabled(false);
                    vh.quantityField.requestFocus();
                    return;
                }
                vh.replacedAutoComplete.setEnabled(true);
                vh.replacedAutoComplete.setAutoCompleteDelay(1000);
                if (rows.size() > rowIndex) {
                    if (rows.get(rowIndex).replacedProduct != null) {
                        vh.replacedAutoComplete.setText(rows.get(rowIndex).replacedProduct.getAutoCompleteText());
                    } else if (rows.get(rowIndex).replacedProduct == null) {
                        vh.replacedAutoComplete.setText("");
                        // An empty record field opens its suggestion list right away so the user
                        // sees which records are available.
                        UiHelper.showDropdown(context, vh.replacedAutoComplete);
                    }
                }
                vh.replacedAutoComplete.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        int currentIndex = indexOfRowView(vh.removeButton);
                        // Clearing the text also clears the stored record, so a row whose field is
                        // emptied is saved and validated as having no replaced record.
                        if (s.length() == 0 && currentIndex != -1) {
                            rows.get(currentIndex).replacedProduct = null;
                        }
                    }
                });
                vh.replacedAutoComplete.setOnClickListener(v -> {
                    showAutoCompleteDropDown(vh, v);
                });
                vh.replacedAutoComplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> listGroup, View v, int pos, long id) {
                        DocumentRecord spo = (DocumentRecord) listGroup.getItemAtPosition(pos);
                        int currentIndex = indexOfRowView(vh.removeButton);
                        if (currentIndex == -1) {
                            return;
                        }
                        // Picking the same record again only stores it; a different record also
                        // moves focus to the quantity field for the next input.
                        if (rows.get(currentIndex).replacedProduct != null && rows.get(currentIndex).replacedProduct.getId().equals(spo.getId())) {
                            rows.get(currentIndex).replacedProduct = spo;
                            return;
                        } else {
                            rows.get(currentIndex).replacedProduct = spo;
                            vh.quantityField.requestFocus();
                        }
                    }
                });

                // The adapter gets the filtered records, the labels (null in warning-only mode)
                // and a callback that recomputes a record's line info for this row's product.
                AutoCompleteAdapter adapter = new AutoCompleteAdapter(context, returnItems, labelMap, docItem -> computeReplaceInfo(docItem, rowIndex));
                vh.replacedAutoComplete.setAdapter(adapter);
            }
        }
    }

    private void bindQuantityRow(View rowView, int position) {
        RowViews vh = new RowViews();
        vh.rowView = rowView;
        vh.productAutoComplete = (DmAutoCompleteTextView) rowView.findViewById(R.id.acProduct);
        vh.replacedAutoComplete = (DmAutoCompleteTextView) rowView.findViewById(R.id.acReplacedProduct);
        vh.quantityField = (EditText) rowView.findViewById(R.id.etAmount);
        vh.spinner = (Spinner) rowView.findViewById(R.id.sSelectReplaceItem);
        vh.removeButton = (ImageButton) rowView.findViewById(R.id.ibRemoveRow);

        bindQuantityField(vh, position);
    }

    /**
     * Shows the stored quantity, with 0 shown as an empty field rather than "0.0", then tracks
     * edits. A non-zero value is shown through String.valueOf, so 2 appears as "2.0".
     */
    private void bindQuantityField(final RowViews vh, final int rowIndex) {
        if (this.rows.size() > rowIndex && this.rows.get(rowIndex).quantity != 0) {
            vh.quantityField.setText(String.valueOf(rows.get(rowIndex).quantity));
        } else {
            vh.quantityField.setText("");
        }

        vh.quantityField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Ignore
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Ignore
            }

            @Override
            public void afterTextChanged(Editable s) {
                int rowIndex = indexOfRowView(vh.removeButton);

                // Text that AppUtils.isNumeric rejects is stored as 0.0; for example "2.5" becomes
                // 2.5, while an empty field becomes 0.0.
                rows.get(rowIndex).quantity = AppUtils
                        .isNumeric(s.toString()) ? Double.valueOf(s.toString()) : 0.0;
            }
        });
    }

    /**
     * Creates the product suggestion adapter on first use and reuses it for every row, so the
     * items, removed data and ids passed are the ones set before this first call. If creation
     * throws, null is returned and the next call tries again.
     */
    public BaseDrataNoItemAdapter getProductsAdapter() {
        if (productsAdapter == null) {
            try {
                productsAdapter = new BulkDrataNoAdapter(context, R.layout.dm_product_autocomplete_row, getCurrentDrataNoItems(), getRemovedPreSavedSaleDocData(), null, drataNoId, drataNoTypeId, isInEditMode());
            } catch (BusinessException e) {
                productsAdapter = null;
            }
        }
        return productsAdapter;
    }

    /**
     * Only rows with a product are returned, so the trailing blank row is left out; each entry
     * carries the row's unit, quantity and replaced record.
     */
    public List<ReturnInvoiceReplacedItemData> getSelectedReplaceItems() {
        selectedItems = new ArrayList<>();

        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).product != null) {
                ReturnInvoiceReplacedItemData item = new ReturnInvoiceReplacedItemData();
                item.setProductUnit(rows.get(i).replaceItem);
                item.setAmount(rows.get(i).quantity);
                item.setReplacedItem(rows.get(i).replacedProduct);
                selectedItems.add(item);
            }
        }

        return selectedItems;
    }

    /**
     * Reads the radio buttons in the order none, same, other and falls back to NONE when none of
     * them is checked.
     */
    public ReplaceMode getState() {
        if (noneButton.isChecked()) {
            return ReplaceMode.NONE;
        } else if (sameButton.isChecked()) {
            return ReplaceMode.SAME;
        } else if (otherButton.isChecked()) {
            return ReplaceMode.OTHER;
        }
        return ReplaceMode.NONE;
    }

    /**
     * Refocuses the field, then after 200 ms shows the soft keyboard and sets the text again,
     * using a single space when empty, so a text change happens and the autocomplete can open its
     * list.
     */
    protected void showProductDropDown(final DmAutoCompleteTextView autoComplete) {
        autoComplete.clearFocus();
        autoComplete.requestFocus();

        autoComplete.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (context != null) {
                    InputMethodManager mgr = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(autoComplete, 0);
                    autoComplete.setText(autoComplete.getText().toString().isEmpty() ? " " : autoComplete.getText().toString());
                }
            }
        }, 200);
    }

    /**
     * Checks the rows only in the "other" mode; every other mode is accepted. Shows a dialog for
     * the first problem found and returns false, otherwise returns true.
     */
    public boolean validateSelection(Activity activity) {
        if (getState() == ReplaceMode.OTHER) {
            Integer duplicatedRow = getDuplicatedItemPos();
            if (duplicatedRow != null) {
                // Uses the first message part when the duplicate rows have the same unit and no
                // replaced record, and the second when they also share the same record; the dialog
                // then adds the product's code and name and the record's text.
                String details = (rows.get(duplicatedRow - 1).replacedProduct == null) ?
                        activity.getString(R.string.duplicated_replace_item_error_message_part_1) :
                        activity.getString(R.string.duplicated_replace_item_error_message_part_2);

                UiHelper.showSimpleMessageDialog(activity, R.string.replace_item_error_dialog_title,
                        String.format(details + "\n %s-%s" + "\n%s",
                                rows.get(duplicatedRow - 1).product.getCode(),
                                rows.get(duplicatedRow - 1).product.getName(),
                                rows.get(duplicatedRow - 1).replacedProduct != null ? rows.get(duplicatedRow - 1).replacedProduct.getAutoCompleteText() : ""
                        ));
                return false;
            }

            for (ReplacedItemRow row : rows) {
                if (row.product != null) {
                    // Any row with a product needs a quantity of at least 1; for example 0.5 or an
                    // empty field (stored as 0.0) fails.
                    if (row.quantity < 1) {
                        UiHelper.showErrorDialog(activity, R.string.replace_item_error_dialog_title, R.string.replace_item_error);
                        return false;
                    } else if (app.ui.helpers.AppUtils.isFeatureFourEnabled() && row.replacedProduct == null) {

                        List<DocumentRecord> items = productService.listPendingItems(row.product.getId());
                        if (items != null && !items.isEmpty()) {
                            UiHelper.showErrorDialog(activity, R.string.replace_item_error_dialog_title, R.string.error_replaced_item_missing);
                            return false;
                        }
                    }
                } else if (row.quantity > 0) {
                    UiHelper.showErrorDialog(activity, R.string.replace_item_error_dialog_title, R.string.replace_item_error_specified_amount);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the row's product attributes, used as the spinner's units; callers must ensure the
     * row has a product, and null comes back only for an index past the end of rows.
     */
    protected List<ProductUnit> getReplaceItemsFor(int rowIndex) {
        if (rows.size() > rowIndex) {
            return rows.get(rowIndex).product.getAttributes();
        }
        return null;
    }

    /**
     * Handles both checking and unchecking of the three radio buttons. "Other" shows the rows and
     * grows the view; "none" and "same" shrink it to the collapsed height. The checked button's
     * text turns blue and an unchecked one turns dark grey.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.rbReplaceOther:
                    itemsContainer.setVisibility(View.VISIBLE);
                    itemsContainer.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                    Animation animation = new ReplaceAnimation(
                            DmReplacedItemSelector.this,
                            LayoutParams.MATCH_PARENT,
                            collapsedHeight,
                            LayoutParams.MATCH_PARENT,
                            collapsedHeight + itemsContainer.getMeasuredHeight());
                    rootView.startAnimation(animation);

                    // Only the first switch to "other" creates a row; later switches show the rows
                    // kept from before.
                    if (rows.size() == 0) {
                        addRow(1); // Only add the row for 'Other'.
                    }
                    break;
                case R.id.rbReplaceNone:
                case R.id.rbReplaceSame:
                    // Before the first pre-draw collapsedHeight is not known, so no shrink runs.
                    // The container stays visible here; only the height of this view is reduced.
                    if (initialized) {
                        ReplaceAnimation replaceAnimation = new ReplaceAnimation(
                                DmReplacedItemSelector.this,
                                LayoutParams.MATCH_PARENT,
                                getMeasuredHeight(),
                                LayoutParams.MATCH_PARENT,
                                collapsedHeight);

                        rootView.startAnimation(replaceAnimation);
                    }
                    animateEnabled = true;
                    animateNext = true;
                    break;
            }

            // The colour changes run for every button, whatever the mode, because they are outside
            // the switch.
            buttonView.setTextColor(getResources().getColor(R.color.base_blue));
        } else {
            buttonView.setTextColor(getResources().getColor(R.color.base_dark_grey));
        }
    }

    /**
     * Rebuilds the views only if rootView is null; the constructor already calls initViews, so in
     * the usual case this does nothing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (rootView == null) {
            initViews();
        }

    }

    /**
     * Data for one row, linked to its views. removeButton is the identity key that all the row
     * listeners use to find their current index.
     */
    private class ReplacedItemRow {
        View rowView;
        View removeButton;
        Product2 product;
        ProductUnit replaceItem;
        /**
         * 0 means no amount; the quantity field shows it as empty and validation rejects it for a
         * row with a product.
         */
        double quantity;
        DocumentRecord replacedProduct;
    }

    /**
     * Only affects product suggestions if called before the products adapter is first created by
     * getProductsAdapter.
     */
    public void setCurrentDrataNoItems(List<DrataNoItem> items) {
        currentDrataNoItems = items;
    }

    /**
     * Enables or disables the radio buttons and the whole view tree of every row. Rows added later
     * are not changed by an earlier call.
     */
    @Override
    public void setEnabled(boolean enabled) {
        noneButton.setEnabled(enabled);
        sameButton.setEnabled(enabled);
        otherButton.setEnabled(enabled);

        if (rows != null) {
            for (ReplacedItemRow row : rows) {
                if (enabled) {
                    UiHelper.enableViewTree((ViewGroup) row.rowView);
                } else {
                    UiHelper.disableViewTree((ViewGroup) row.rowView);
                }
            }
        }
        super.setEnabled(enabled);
    }

    /**
     * Replace modes with a description and an integer value from 0 to 2, the value being the form
     * getStateByValue converts back from.
     */
    public static enum ReplaceMode {
        NONE("none", 0), SAME("same", 1), OTHER("other", 2);

        private String description;
        private int value;

        private ReplaceMode(String _description, int _value) {
            description = _description;
            value = _value;
        }

        public String getDescription() {
            return this.description;
        }

        /**
         * Reverse of getValue; any value outside 0 to 2 throws a BusinessException. It is an
         * instance method, so it needs an existing constant to be called on.
         */
        public ReplaceMode getStateByValue(int _value) throws BusinessException {
            switch (_value) {
                case 0:
                    return ReplaceMode.NONE;
                case 1:
                    return ReplaceMode.SAME;
                case 2:
                    return ReplaceMode.OTHER;
                default:
                    throw new BusinessException(R.string.problem_in_prototype_save_data);
            }
        }

        public int getValue() {
            return this.value;
        }
    }

    public void setMeasurementUnitLayout(int layout) {
        measurementUnitLayoutId = layout;
    }

    public void setRemovedPreSavedSaleDocData(OrderPolicyCache removedPreSavedSaleDocData) {
        removedDrataNoData = removedPreSavedSaleDocData;
    }

    /**
     * Hides the "same" option with GONE so it takes no space; the button keeps its checked state.
     */
    public void setSameStateEnable(boolean enable) {
        if (enable) {
            sameButton.setVisibility(View.VISIBLE);
        } else {
            sameButton.setVisibility(View.GONE);
        }
    }

    /**
     * Turns saved replacement data into rows and reloads the views, keeping the rule that the last
     * row is blank: one is added when the list is empty or its last row has a product, and a null
     * list yields a single blank row.
     */
    public void setSelectedReplaceItems(List<ReturnInvoiceReplacedItemData> items) {
        if (items != null) {
            List<ReplacedItemRow> replacedItemRows = new ArrayList<>();

            for (int i = 0; i < items.size(); i++) {
                ReplacedItemRow row = new ReplacedItemRow();
                // The saved amount is a string; Double.parseDouble throws NumberFormatException
                // for text that is not a number, and a null amount throws too.
                row.quantity = Double.parseDouble(items.get(i).getAmount());
                row.product = items.get(i).getProductUnit().getProduct();
                row.replaceItem = items.get(i).getProductUnit();
                row.replacedProduct = items.get(i).getReplacedItem();
                replacedItemRows.add(row);
            }

            // A saved list normally ends with a product, so a blank row is appended for further
            // entries.
            if (replacedItemRows.size() > 0 && replacedItemRows.get(replacedItemRows.size() - 1).product != null) {
                ReplacedItemRow row = new ReplacedItemRow();
                row.product = null; // Inicialiate with null.
                replacedItemRows.add(row);
            } else if (replacedItemRows.size() == 0) {
                ReplacedItemRow row = new ReplacedItemRow();
                row.product = null; // Inicialiate with null.
                replacedItemRows.add(row);
            }
            loadRows(replacedItemRows);
        } else {
            List<ReplacedItemRow> replacedItemRows = new ArrayList<>();
            ReplacedItemRow row = new ReplacedItemRow();
            row.product = null; // Inicialiate with null.
            replacedItemRows.add(row);
            loadRows(replacedItemRows);
        }
    }

    /**
     * Like setCurrentDrataNoItems, these ids only reach the products adapter if set before its
     * first creation.
     */
    public void setDrataNoIds(@Nullable Long drataNoId, @Nullable Long drataNoTypeId) {
        this.drataNoId = drataNoId;
        this.drataNoTypeId = drataNoTypeId;
    }

    /**
     * Turns on height animation and checks the matching radio button, which calls onCheckedChanged
     * for it. Returns true for each of the three modes.
     */
    public boolean setState(ReplaceMode state) {
        animateEnabled = true;
        switch (state) {
            case NONE:
                noneButton.setChecked(true);
                return true;
            case SAME:
                sameButton.setChecked(true);
                return true;
            case OTHER:
                otherButton.setChecked(true);
                return true;
        }
        return false;
    }

    /**
     * Animates a view's layout width and height in a straight line between two values over 1000 ms
     * unless the caller changes the duration. The width is passed as MATCH_PARENT at both ends, so
     * it stays MATCH_PARENT throughout.
     */
    public class ReplaceAnimation extends Animation {
        private float fromHeight;
        private float fromWidth;
        private float toHeight;
        private float toWidth;
        private View animatedView;

        public ReplaceAnimation(View view, float fw, float fh, float tw, float th) {
            toHeight = th;
            toWidth = tw;
            fromHeight = fh;
            fromWidth = fw;
            animatedView = view;
            setDuration(1000);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Example: from 200 to 500 at interpolated time 0.5 gives 200 + 300 × 0.5 = 350,
            // truncated to int when applied.
            float height = (toHeight - fromHeight) * interpolatedTime + fromHeight;
            float width = (toWidth - fromWidth) * interpolatedTime + fromWidth;
            ConstraintLayout.LayoutParams p;
            // Only ConstraintLayout and LinearLayout parameters are changed; for any other layout
            // parameters the size stays as it is, though a layout is still requested.
            if (animatedView.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
                p = (ConstraintLayout.LayoutParams) animatedView.getLayoutParams();
                p.height = (int) height;
                p.width = (int) width;
            }
            if (animatedView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams lps = (LinearLayout.LayoutParams) animatedView.getLayoutParams();
                lps.height = (int) height;
                lps.width = (int) width;
            }

            animatedView.requestLayout();
        }
    }

    /**
     * Holder for the widgets of one row view, found by id each time a row is created or rebound.
     */
    class RowViews {
        protected View rowView;
        protected DmAutoCompleteTextView productAutoComplete;
        protected DmAutoCompleteTextView replacedAutoComplete;
        protected EditText quantityField;
        protected Spinner spinner;
        protected ImageButton removeButton;
    }
}
