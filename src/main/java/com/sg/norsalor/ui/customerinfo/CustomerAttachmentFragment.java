/*
 * Shows and edits up to four customer photos (attachments whose type code is "1") inside a
 * customer info tab. refreshView reloads the customer's attachments from settings and shows either
 * a read-only panel with the primary photo or an editing panel. The editing panel waits for the
 * preview ImageView's pre-draw pass to learn its size, and then populateSlots fills the four slot
 * selectors. attachmentIndexes and slotBitmaps are parallel per-slot arrays that map each slot to
 * a position in customer.getAttachments() and to its preview bitmap, and every add, delete or
 * default change has to keep them in step with that list. Capture runs takePhoto, then the camera
 * activity, then onActivityResult, then applyImage, and the slot number travels as the request
 * code.
 */
package com.sg.norsalor.ui.customerinfo;

import app.model2.Attachment;
import app.state.ReadinessChecks;
import app.ui.helpers.ImageUtils;
import app.ui.helpers.UiHelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.norsalor.R;
import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.ui.customview.SelectorImageForCustomer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Tab fragment that handles its own clicks (slot selectors, capture, delete, default checkbox) and
 * the default checkbox's checked changes, so one onClick and one onCheckedChanged dispatch on view
 * ids and on which slot is selected.
 */
public class CustomerAttachmentFragment extends CustomerInfoTabFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Per-slot position (slots 1 to 4 at indexes 0 to 3) of that slot's attachment in
     * customer.getAttachments(), or null when the slot is empty. Because the positions are list
     * indexes, they shift when an earlier element is removed, and removeSelectedImage adjusts
     * them.
     */
    private Integer[] attachmentIndexes;
    private LinearLayout deleteLayout;
    private ImageView placeholderImage;
    private TextView statusText;
    private View detailsPanel;
    private View actionsPanel;
    private View footerPanel;
    private FrameLayout noAttachmentsPanel;
    private ImageView defaultImage;
    private ImageView previewImage;
    /**
     * Per-slot bitmap sized for the preview image, or null for an empty slot. The null check on
     * these entries is what decides whether a slot counts as filled in selectSlot and
     * onCheckedChanged.
     */
    private Bitmap[] slotBitmaps;
    private CheckBox defaultCheckBox;
    private LinearLayout captureLayout;
    private SelectorImageForCustomer slot1Selector;
    private SelectorImageForCustomer slot2Selector;
    private SelectorImageForCustomer slot3Selector;
    private SelectorImageForCustomer slot4Selector;
    private ImageView addImageIcon;

    /**
     * One-shot listener: it unregisters itself on first call, so the measurement and slot
     * population run once per registration. initPreviewSize registers it again each time it runs.
     */
    private ViewTreeObserver.OnPreDrawListener onPreviewImagePreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            previewImage.getViewTreeObserver().removeOnPreDrawListener(this);
            // Replaces the estimated width from initPreviewSize with the real measured size. Only
            // at this point is previewHeight known, and populateSlots needs both values to limit
            // decoded bitmaps.
            previewHeight = previewImage.getMeasuredHeight();
            previewWidth = previewImage.getMeasuredWidth();
            // previewReady is set only in the editing branch of refreshView. In the read-only
            // layout the slots are not populated even though the listener fires.
            if (previewReady) {
                populateSlots();
            }
            // Returning true lets the current draw pass go ahead.
            return true;
        }
    };
    private int previewWidth;
    private int previewHeight;
    private boolean previewReady;
    private Uri cameraImageUri;

    /**
     * Estimates the preview width before layout: screen width minus the side margin on both sides
     * minus 16dp. For example, a 1080 px screen with a 40 px margin and 16dp = 48 px at density 3
     * gives 1080 - 80 - 48 = 952. It also registers the pre-draw listener that later overwrites
     * the width with the measured value.
     */
    private void initPreviewSize() {
        previewImage = view.findViewById(R.id.preview_image);
        previewWidth = (int) (UiHelper.getScreenSize(getActivity())[0] - getResources().getDimension(R.dimen.customer_input_dash_side_margin) * 2 -
                UiHelper.dpToPx(getActivity(), 16));
        previewImage.getViewTreeObserver().addOnPreDrawListener(onPreviewImagePreDrawListener);
    }

    /**
     * Reloads the customer's attachments and picks which layout to show. It ends by attaching the
     * default checkbox listeners, which onUserVisibilityChanged detaches before its reset.
     */
    private void refreshView() {
        List<Attachment> attachments;
        try {
            // Writes the fresh list onto the customer so that every later index in
            // attachmentIndexes refers to this list.
            attachments = settings.listAttachments(customer.getId());
            customer.setAttachments(attachments);
        } catch (BusinessException e) {
            UiHelper.showExceptionDialog(getActivity(), R.string.title_load_attachment_customers, e);
        }

        boolean isPhotoSaved = isCustomerSaved();
        // The read-only panel is used only when isShowPhone() is false and the current user is not
        // the customer's broker. Otherwise the full slot editor is shown.
        if (!isShowPhone() && !isPhotoSaved) {
            detailsPanel.setVisibility(View.GONE);
            actionsPanel.setVisibility(View.GONE);
            footerPanel.setVisibility(View.GONE);
            noAttachmentsPanel.setVisibility(View.VISIBLE);

            // Shows the first attachment of type "1" that is marked primary. If its data is null,
            // the placeholder is shown instead. If no such attachment exists, the default image
            // keeps its previous content.
            if (customer.getAttachments() != null && !customer.getAttachments().isEmpty()) {
                for (Attachment a : customer.getAttachments()) {
                    if (a.getAttachmentType()
                            .getCode()
                            .equalsIgnoreCase("1")
                            && a.isPrimary()) {
                        if (a.getData() == null) {
                            placeholderImage.setVisibility(View.VISIBLE);
                            defaultImage.setImageBitmap(null);
                        } else {
                            placeholderImage.setVisibility(View.GONE);
                            Bitmap bitmap = ImageUtils.bytesToBitmap(a.getData());
                            defaultImage.setImageBitmap(bitmap);
                        }
                        break;
                    }
                }
            }
        } else {
            detailsPanel.setVisibility(View.VISIBLE);
            actionsPanel.setVisibility(View.VISIBLE);
            footerPanel.setVisibility(View.VISIBLE);
            noAttachmentsPanel.setVisibility(View.GONE);
            // Enables or disables the capture, delete and default controls together, according to
            // isEditable().
            if (isEditable()) {
                captureLayout.setEnabled(false);
                deleteLayout.setEnabled(false);
                defaultCheckBox.setEnabled(false);
            } else {
                captureLayout.setEnabled(true);
                deleteLayout.setEnabled(true);
                defaultCheckBox.setEnabled(true);
            }
            // previewReady has to be true before initPreviewSize registers the listener, because
            // that flag is what makes onPreDraw call populateSlots.
            previewReady = true;
            initPreviewSize();
        }

        // The checkbox has both listeners: the checked-change listener keeps slot defaults and
        // primary flags in sync, and the click listener marks the data as changed in onClick.
        defaultCheckBox.setOnCheckedChangeListener(this);
        defaultCheckBox.setOnClickListener(this);
    }

    /**
     * Maps type-"1" attachments, in list order, onto slots 1 to 4. k counts only matching
     * attachments, so for a list [type 2, type 1, type 1] slot 1 gets index 1 and slot 2 gets
     * index 2. Matches after the fourth fall into the default branch and get no slot.
     */
    private void populateSlots() {
        int k = 1;
        List<Attachment> attachments = customer.getAttachments();
        for (int i = 0; i < attachments.size(); i++) {
            if (!attachments.get(i)
                    .getAttachmentType()
                    .getCode()
                    .equalsIgnoreCase("1")) {
                continue;
            }

            switch (k) {
                case 1:
                    slotBitmaps[0] = ImageUtils.bytesToBitmap(attachments.get(i).getData());
                    // The decoded bitmap is shrunk to the measured preview size only when it is
                    // larger. A smaller image is kept as decoded.
                    if (ImageUtils.bitmapExceedsDimensions(slotBitmaps[0], previewWidth, previewHeight)) {
                        slotBitmaps[0] = ImageUtils.scaleToFit(slotBitmaps[0], previewWidth, previewHeight, false);
                    }
                    // The thumbnail is scaled from the already-limited preview bitmap to the
                    // selector's own thumbnail dimensions.
                    slot1Selector.setTumb(
                            ImageUtils.scaleToFit(slotBitmaps[0], slot1Selector.getTumbWidth(), slot1Selector.getTumbHeight(), false));
                    attachmentIndexes[0] = i;
                    // A primary attachment marks its slot as default. Only setDefault(true) is
                    // called, so clearing an old default is left to the reset in
                    // onUserVisibilityChanged.
                    if (attachments.get(i).isPrimary()) {
                        slot1Selector.setDefault(true);
                    }
                    break;
                case 2:
                    slotBitmaps[1] = ImageUtils.bytesToBitmap(attachments.get(i).getData());
                    if (ImageUtils.bitmapExceedsDimensions(slotBitmaps[1], previewWidth, previewHeight)) {
                        slotBitmaps[1] = ImageUtils.scaleToFit(slotBitmaps[1], previewWidth, previewHeight, false);
                    }
                    slot2Selector.setTumb(
                            ImageUtils.scaleToFit(slotBitmaps[1], slot2Selector.getTumbWidth(), slot2Selector.getTumbHeight(), false));
                    attachmentIndexes[1] = i;
                    if (attachments.get(i).isPrimary()) {
                        slot2Selector.setDefault(true);
                    }
                    break;
                case 3:
                    slotBitmaps[2] = ImageUtils.bytesToBitmap(attachments.get(i).getData());
                    if (ImageUtils.bitmapExceedsDimensions(slotBitmaps[2], previewWidth, previewHeight)) {
                        slotBitmaps[2] = ImageUtils.scaleToFit(slotBitmaps[2], previewWidth, previewHeight, false);
                    }
                    slot3Selector.setTumb(
                            ImageUtils.scaleToFit(slotBitmaps[2], slot3Selector.getTumbWidth(), slot3Selector.getTumbHeight(), false));
                    attachmentIndexes[2] = i;
                    if (attachments.get(i).isPrimary()) {
                        slot3Selector.setDefault(true);
                    }
                    break;
                case 4:
                    slotBitmaps[3] = ImageUtils.bytesToBitmap(attachments.get(i).getData());
                    if (ImageUtils.bitmapExceedsDimensions(slotBitmaps[3], previewWidth, previewHeight)) {
                        slotBitmaps[3] = ImageUtils.scaleToFit(slotBitmaps[3], previewWidth, previewHeight, false);
                    }
                    slot4Selector.setTumb(
                            ImageUtils.scaleToFit(slotBitmaps[3], slot4Selector.getTumbWidth(), slot4Selector.getTumbHeight(), false));
                    attachmentIndexes[3] = i;
                    if (attachments.get(i).isPrimary()) {
                        slot4Selector.setDefault(true);
                    }
                    break;
                default:
                    break;
            }
            k++;
        }
        // If no slot is selected after filling, slot 1 is selected through the same onClick path a
        // tap uses. That updates the preview, the add/change controls and the checkbox.
        if (!slot1Selector.isSelected() && !slot2Selector.isSelected() && !slot3Selector.isSelected() && !slot4Selector.isSelected()) {
            onClick(slot1Selector);
        }

    }

    /**
     * Deletes the attachment of the selected slot from customer.getAttachments(), then shifts the
     * other slots' stored indexes down by one where they pointed past the removed position. For
     * example, with indexes [1, 2, 4, null], deleting slot 1 (index 1) leaves [null, 1, 3, null],
     * so each slot still points to its own attachment. The slot stays selected, so a later capture
     * appends a new attachment for it.
     */
    private void removeSelectedImage() {
        // Marks the customer data in the hosting activity as changed, through a static flag shared
        // with it.
        CustomerRegisterAndEditActivity.dataChanged = true;
        Integer index;
        if (slot1Selector.isSelected()) {
            if (slot1Selector.isDefault()) {
                slot1Selector.setDefault(false);
            }
            // The removed index is saved before the list removal so the comparisons below use the
            // position that was removed.
            index = attachmentIndexes[0];
            // intValue() makes this remove(int) by position, not remove(Object) with an Integer.
            customer.getAttachments()
                    .remove(attachmentIndexes[0].intValue());

            if (attachmentIndexes[1] != null) {
                if (attachmentIndexes[1] > index) {
                    attachmentIndexes[1] = attachmentIndexes[1] - 1;
                }
            }
            if (attachmentIndexes[2] != null) {
                if (attachmentIndexes[2] > index) {
                    attachmentIndexes[2] = attachmentIndexes[2] - 1;
                }
            }
            if (attachmentIndexes[3] != null) {
                if (attachmentIndexes[3] > index) {
                    attachmentIndexes[3] = attachmentIndexes[3] - 1;
                }
            }
            attachmentIndexes[0] = null;
            slotBitmaps[0] = null;
            previewImage.setImageBitmap(null);
            slot1Selector.setTumb(null);

        } else if (slot2Selector.isSelected()) {
            if (slot2Selector.isDefault()) {
                slot2Selector.setDefault(false);
            }
            index = attachmentIndexes[1];
            customer.getAttachments()
                    .remove(attachmentIndexes[1].intValue());
            if (attachmentIndexes[0] != null) {
                if (attachmentIndexes[0] > index) {
                    attachmentIndexes[0] = attachmentIndexes[0] - 1;
                }
            }
            if (attachmentIndexes[2] != null) {
                if (attachmentIndexes[2] > index) {
                    attachmentIndexes[2] = attachmentIndexes[2] - 1;
                }
            }
            if (attachmentIndexes[3] != null) {
                if (attachmentIndexes[3] > index) {
                    attachmentIndexes[3] = attachmentIndexes[3] - 1;
                }
            }
            attachmentIndexes[1] = null;
            slotBitmaps[1] = null;
            previewImage.setImageBitmap(null);
            slot2Selector.setTumb(null);

        } else if (slot3Selector.isSelected()) {
            if (slot3Selector.isDefault()) {
                slot3Selector.setDefault(false);
            }
            index = attachmentIndexes[2];
            customer.getAttachments()
                    .remove(attachmentIndexes[2].intValue());
            if (attachmentIndexes[0] != null) {
                if (attachmentIndexes[0] > index) {
                    attachmentIndexes[0] = attachmentIndexes[0] - 1;
                }
            }
            if (attachmentIndexes[1] != null) {
                if (attachmentIndexes[1] > index) {
                    attachmentIndexes[1] = attachmentIndexes[1] - 1;
                }
            }
            if (attachmentIndexes[3] != null) {
                if (attachmentIndexes[3] > index) {
                    attachmentIndexes[3] = attachmentIndexes[3] - 1;
                }
            }
            attachmentIndexes[2] = null;
            slotBitmaps[2] = null;
            previewImage.setImageBitmap(null);
            slot3Selector.setTumb(null);

        } else if (slot4Selector.isSelected()) {
            if (slot4Selector.isDefault()) {
                slot4Selector.setDefault(false);
            }
            index = attachmentIndexes[3];
            customer.getAttachments()
                    .remove(attachmentIndexes[3].intValue());
            if (attachmentIndexes[0] != null) {
                if (attachmentIndexes[0] > index) {
                    attachmentIndexes[0] = attachmentIndexes[0] - 1;
                }
            }
            if (attachmentIndexes[1] != null) {
                if (attachmentIndexes[1] > index) {
                    attachmentIndexes[1] = attachmentIndexes[1] - 1;
                }
            }
            if (attachmentIndexes[2] != null) {
                if (attachmentIndexes[2] > index) {
                    attachmentIndexes[2] = attachmentIndexes[2] - 1;
                }
            }
            attachmentIndexes[3] = null;
            slotBitmaps[3] = null;
            previewImage.setImageBitmap(null);
            slot4Selector.setTumb(null);

        }
        // Puts the UI back into the empty-slot state. Unchecking the checkbox also fires
        // onCheckedChanged while its listener is attached, which re-syncs the primary flags of the
        // remaining attachments.
        addImageIcon.setVisibility(View.VISIBLE);
        defaultCheckBox.setChecked(false);
    }

    /**
     * Marks exactly one of the four selectors as selected for the given view id and shows that
     * slot's bitmap in the preview. A filled slot shows the change text, the delete control and
     * the default checkbox. An empty slot shows the add icon and hides delete and default.
     */
    private void selectSlot(int id) {
        switch (id) {
            case R.id.selector_imge_1:
                slot1Selector.setSelected(true);
                slot2Selector.setSelected(false);
                slot3Selector.setSelected(false);
                slot4Selector.setSelected(false);
                previewImage.setImageBitmap(slotBitmaps[0]);
                if (slotBitmaps[0] != null) {
                    addImageIcon.setVisibility(View.GONE);
                    deleteLayout.setVisibility(View.VISIBLE);
                    defaultCheckBox.setVisibility(View.VISIBLE);
                    statusText.setText(getString(R.string.change_an_image));
                } else {
                    addImageIcon.setVisibility(View.VISIBLE);
                    deleteLayout.setVisibility(View.GONE);
                    defaultCheckBox.setVisibility(View.GONE);
                    statusText.setText(getString(R.string.add_an_image));
                }
                // Setting the checkbox to the slot's default state fires onCheckedChanged when the
                // state actually changes, and that handler rewrites the primary flags from the
                // selectors.
                defaultCheckBox.setChecked(slot1Selector.isDefault());
                break;
            case R.id.selector_imge_2:
                slot1Selector.setSelected(false);
                slot2Selector.setSelected(true);
                slot3Selector.setSelected(false);
                slot4Selector.setSelected(false);
                previewImage.setImageBitmap(slotBitmaps[1]);
                if (slotBitmaps[1] != null) {
                    addImageIcon.setVisibility(View.GONE);
                    deleteLayout.setVisibility(View.VISIBLE);
                    defaultCheckBox.setVisibility(View.VISIBLE);
                    statusText.setText(getString(R.string.change_an_image));
                } else {
                    addImageIcon.setVisibility(View.VISIBLE);
                    deleteLayout.setVisibility(View.GONE);
                    defaultCheckBox.setVisibility(View.GONE);
                    statusText.setText(getString(R.string.add_an_image));
                }
                defaultCheckBox.setChecked(slot2Selector.isDefault());
                break;
            case R.id.selector_imge_3:
                slot1Selector.setSelected(false);
                slot2Selector.setSelected(false);
                slot3Selector.setSelected(true);
                slot4Selector.setSelected(false);
                previewImage.setImageBitmap(slotBitmaps[2]);
                if (slotBitmaps[2] != null) {
                    addImageIcon.setVisibility(View.GONE);
                    deleteLayout.setVisibility(View.VISIBLE);
                    defaultCheckBox.setVisibility(View.VISIBLE);
                    statusText.setText(getString(R.string.change_an_image));
                } else {
                    addImageIcon.setVisibility(View.VISIBLE);
                    deleteLayout.setVisibility(View.GONE);
                    defaultCheckBox.setVisibility(View.GONE);
                    statusText.setText(getString(R.string.add_an_image));
                }
                defaultCheckBox.setChecked(slot3Selector.isDefault());
                break;
            case R.id.selector_imge_4:
                slot1Selector.setSelected(false);
                slot2Selector.setSelected(false);
                slot3Selector.setSelected(false);
                slot4Selector.setSelected(true);
                previewImage.setImageBitmap(slotBitmaps[3]);
                if (slotBitmaps[3] != null) {
                    addImageIcon.setVisibility(View.GONE);
                    deleteLayout.setVisibility(View.VISIBLE);
                    defaultCheckBox.setVisibility(View.VISIBLE);
                    statusText.setText(getString(R.string.change_an_image));
                } else {
                    addImageIcon.setVisibility(View.VISIBLE);
                    deleteLayout.setVisibility(View.GONE);
                    defaultCheckBox.setVisibility(View.GONE);
                    statusText.setText(getString(R.string.add_an_image));
                }
                defaultCheckBox.setChecked(slot4Selector.isDefault());
                break;
            default:
                break;
        }

    }

    /**
     * "Saved" here means that settings reports the current user as broker of this customer. The
     * result only chooses the layout in refreshView.
     */
    private boolean isCustomerSaved() {
        return settings.hasCurrentUserAsBroker(customer.getId());
    }

    @Override
    public int getTitleRes() {
        return R.string.tab_customer_photo_name;
    }

    /**
     * Validation for the tab. It fails with an error dialog when the customer has any attachment,
     * of any type, while none of the four slots is marked default. An empty or null list always
     * passes.
     */
    @Override
    public ResultStatus getStatus() {
        ResultStatus result = ResultStatus.SUCCESS;
        if ((customer.getAttachments() != null && !customer.getAttachments()
                .isEmpty())
                && (!slot1Selector.isDefault()) && (!slot2Selector.isDefault()) && (!slot3Selector.isDefault()) && (!slot4Selector.isDefault())) {
            UiHelper.showErrorDialog(getActivity(), R.string.activity_prop_pic_title, R.string.message_invalid_selection);
            result = ResultStatus.ERROR;
        }
        return result;
    }

    /**
     * Must run after onCreateView has inflated view. It registers this fragment as click listener
     * on the capture, delete and four selector views, and gives the selectors the labels 1 to 4.
     */
    private void initViews() {
        initPreviewSize();
        defaultImage = view.findViewById(R.id.default_photo_image);
        noAttachmentsPanel = view.findViewById(R.id.no_attachment_panel_layout);
        addImageIcon = view.findViewById(R.id.img_add);
        placeholderImage = view.findViewById(R.id.customer_placeholder_image);
        defaultCheckBox = view.findViewById(R.id.default_check_box);
        deleteLayout = view.findViewById(R.id.linearLayout_delete);
        captureLayout = view.findViewById(R.id.linearLayout_capture);
        captureLayout.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        statusText = view.findViewById(R.id.text_add_change_image);
        detailsPanel = view.findViewById(R.id.details_panel);
        actionsPanel = view.findViewById(R.id.actions_panel);
        footerPanel = view.findViewById(R.id.footer_panel);

        slot1Selector = view.findViewById(R.id.selector_imge_1);
        slot1Selector.setOnClickListener(this);
        slot1Selector.setText("1");
        slot2Selector = view.findViewById(R.id.selector_imge_2);
        slot2Selector.setOnClickListener(this);
        slot2Selector.setText("2");
        slot3Selector = view.findViewById(R.id.selector_imge_3);
        slot3Selector.setOnClickListener(this);
        slot3Selector.setText("3");
        slot4Selector = view.findViewById(R.id.selector_imge_4);
        slot4Selector.setOnClickListener(this);
        slot4Selector.setText("4");
    }


    /**
     * Builds a new attachment for the customer from the bitmap's bytes. The mime type and the
     * attachment type are looked up through userInfo.findAddress under the two keys shown, and the
     * type code "1" is the same code populateSlots and refreshView filter on. Primary flag and
     * name are left to the caller.
     */
    private Attachment createAttachment(Bitmap bitmap, String contentType) {
        Attachment a = new Attachment();
        a.setData(ImageUtils.bitmapToBytes(bitmap));
        a.setMimeType(userInfo.findAddress("STANDARD_MIME_TYPE", contentType));
        a.setAttachmentType(userInfo.findAddress("CUSTOMER_ATTACHMENT_TYPE", "1"));
        a.setCustomer(customer);
        return a;
    }

    /**
     * Reduces a captured image in up to two passes. First it bounds the image by the larger screen
     * dimension and re-encodes it as JPEG at quality 80. If the decoded result still converts to
     * more than 200 KB, it bounds by the smaller dimension and encodes again. On a 1080 x 2340
     * screen the bound is 2340 first and then 1080.
     */
    private Bitmap compressBitmap(Bitmap bitmap){

        Bitmap result = bitmap;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int maxDimension = Math.max(height, width);
        result = ImageUtils.scaleToBound(result, maxDimension, true);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        result.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        // Decoding the JPEG bytes back gives a bitmap that carries the compression loss, which is
        // what gets stored later.
        result =  ImageUtils.bytesToBitmap(stream.toByteArray());
        // Integer division by 1024 gives whole KB. For example, 210000 bytes gives 205, which is
        // above 200 and triggers the second pass.
        long size = ImageUtils.bitmapToBytes(result).length / 1024; // kb
        if (size > 200){
            maxDimension = Math.min(height, width);
            result = ImageUtils.scaleToBound(result, maxDimension, true);
            stream = new ByteArrayOutputStream();
            result.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            result =  ImageUtils.bytesToBitmap(stream.toByteArray());
        }
        return result;
    }

    /**
     * Each time the tab becomes visible, it clears all four slots and then rebuilds them from
     * freshly loaded data through refreshView.
     */
    @Override
    public void onUserVisibilityChanged(boolean isVisible) {
        super.onUserVisibilityChanged(isVisible);
        if (isVisible) {
            // The listeners are removed before the reset so that setChecked(false) below does not
            // run onCheckedChanged against half-cleared slots and overwrite attachment primary
            // flags. refreshView attaches them again at its end.
            defaultCheckBox.setOnCheckedChangeListener(null);
            defaultCheckBox.setOnClickListener(null);

            slotBitmaps[3] = null;
            attachmentIndexes[3] = null;
            slot4Selector.setDefault(false);
            slot4Selector.setSelected(false);
            slot4Selector.setTumb(null);
            slotBitmaps[2] = null;
            attachmentIndexes[2] = null;
            slot3Selector.setDefault(false);
            slot3Selector.setSelected(false);
            slot3Selector.setTumb(null);
            slotBitmaps[1] = null;
            attachmentIndexes[1] = null;
            slot2Selector.setDefault(false);
            slot2Selector.setSelected(false);
            slot2Selector.setTumb(null);
            slotBitmaps[0] = null;
            attachmentIndexes[0] = null;
            slot1Selector.setDefault(false);
            slot1Selector.setSelected(false);
            slot1Selector.setTumb(null);
            defaultCheckBox.setChecked(false);
            previewImage.setImageBitmap(null);
            refreshView();
        }
    }

    /**
     * Views are bound first, and the per-slot arrays are allocated before refreshView. The
     * pre-draw listener that populateSlots depends on can only fire on a later draw pass, by which
     * time both arrays exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        attachmentIndexes = new Integer[4];
        slotBitmaps = new Bitmap[4];

        refreshView();
    }

    /**
     * Launches the camera for the selected slot. The slot number (1 to 4, or -1 when nothing is
     * selected) is used both to create the output image URI and as the request code that
     * onActivityResult passes back to applyImage.
     */
    private void takePhoto() {
        int slot = -1;
        if (slot1Selector.isSelected()) {
            slot = 1;
        } else if (slot2Selector.isSelected()) {
            slot = 2;
        } else if (slot3Selector.isSelected()) {
            slot = 3;
        } else if (slot4Selector.isSelected()) {
            slot = 4;
        }
        cameraImageUri = ImageUtils.createImageUri(requireContext(), slot);
        // ReadinessChecks chooses between the camera intent built by ImageUtils and a plain
        // ACTION_IMAGE_CAPTURE intent. In both cases the photo is written to cameraImageUri.
        if (ReadinessChecks.canAttachCustomerImage()) {
            startActivityForResult(ImageUtils.createCameraIntent(requireContext(), cameraImageUri), slot);
        } else {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            // Grants the camera app write access to the output URI, which it needs to save the
            // photo there.
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            startActivityForResult(cameraIntent, slot);
        }
    }

    /**
     * Handles only successful results, and requestCode is the slot number from takePhoto.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            String contentType;
            Uri tempUri;
            // When the result intent carries a URI, that URI and its content type from the
            // ContentResolver are used. Otherwise the photo is assumed to be at cameraImageUri, a
            // media scan is requested for it, and its type is taken to be image/jpeg.
            if (data != null && data.getData() != null) {
                tempUri = data.getData();
                contentType = requireContext().getContentResolver().getType(tempUri);
            } else {
                tempUri = cameraImageUri;

                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(tempUri);
                requireActivity().sendBroadcast(mediaScanIntent);

                contentType = "image/jpeg";
            }
            // The pending URI is cleared once read, so a later result cannot pick up an old
            // capture location.
            cameraImageUri = null;
            if (tempUri == null) {
                UiHelper.showErrorDialog(getActivity(), R.string.title_error_in_insert_picture, R.string.message_error_in_insert_picture);
            } else {
                try {
                    // The loaded bitmap is passed through ImageUtils.fixOrientation with the same
                    // URI before it is stored. A read failure shows an error dialog and leaves the
                    // slot unchanged.
                    Bitmap bitmap = ImageUtils.loadBitmap(getActivity(), tempUri);
                    bitmap = ImageUtils.fixOrientation(getActivity(), tempUri, bitmap);
                    applyImage(requestCode, bitmap, contentType);
                } catch (IOException e) {
                    UiHelper.showErrorDialog(getActivity(), R.string.title_error_in_insert_picture, R.string.message_insertImage_IO_Error);
                }
            }
        }
    }

    /**
     * Stores a new image in a slot. The compressed bitmap becomes the attachment data, while a
     * copy scaled to the preview width becomes the slot's preview and thumbnail source. A slot
     * that already has an attachment only gets its data replaced, keeping name, type and primary
     * flag. An empty slot gets a new attachment appended, and its index is recorded as size - 1.
     * Slot numbers outside 1 to 4 store nothing but still switch the UI to the filled state.
     */
    private void applyImage(int slot, Bitmap bitmap, String contentType){
        CustomerRegisterAndEditActivity.dataChanged = true;
        bitmap = compressBitmap(bitmap);
        if (bitmap != null) {
            switch (slot) {
                case 1:
                    slotBitmaps[0] = ImageUtils.scaleToWidth(bitmap, previewImage.getWidth(), false);
                    slot1Selector.setTumb(ImageUtils.scaleToFit(slotBitmaps[0], slot1Selector.getTumbWidth(),
                            slot1Selector.getTumbHeight(), false));
                    if (attachmentIndexes[0] != null) {
                        customer.getAttachments().get(attachmentIndexes[0]).setData(ImageUtils.bitmapToBytes(bitmap));
                    } else {
                        Attachment a = createAttachment(bitmap, contentType);
                        a.setPrimary(slot1Selector.isDefault());
                        a.setName("image-1");
                        customer.getAttachments()
                                .add(a);
                        attachmentIndexes[0] = customer.getAttachments()
                                .size() - 1;
                    }
                    break;
                case 2:
                    slotBitmaps[1] = ImageUtils.scaleToWidth(bitmap, previewImage.getWidth(), false);
                    slot2Selector.setTumb(ImageUtils.scaleToFit(slotBitmaps[1], slot2Selector.getTumbWidth(),
                            slot2Selector.getTumbHeight(), false));
                    if (attachmentIndexes[1] != null) {
                        customer.getAttachments().get(attachmentIndexes[1]).setData(ImageUtils.bitmapToBytes(bitmap));
                    } else {
                        Attachment a = createAttachment(bitmap, contentType);
                        a.setPrimary(slot2Selector.isDefault());
                        a.setName("image-2");
                        customer.getAttachments()
                                .add(a);
                        attachmentIndexes[1] = customer.getAttachments()
                                .size() - 1;
                    }
                    break;
                case 3:
                    slotBitmaps[2] = ImageUtils.scaleToWidth(bitmap, previewImage.getWidth(), false);
                    slot3Selector.setTumb(ImageUtils.scaleToFit(slotBitmaps[2], slot3Selector.getTumbWidth(),
                            slot3Selector.getTumbHeight(), false));
                    if (attachmentIndexes[2] != null) {
                        customer.getAttachments().get(attachmentIndexes[2]).setData(ImageUtils.bitmapToBytes(bitmap));
                    } else {
                        Attachment a = createAttachment(bitmap, contentType);
                        a.setPrimary(slot3Selector.isDefault());
                        a.setName("image-3");
                        customer.getAttachments()
                                .add(a);
                        attachmentIndexes[2] = customer.getAttachments()
                                .size() - 1;
                    }
                    break;
                case 4:
                    slotBitmaps[3] = ImageUtils.scaleToWidth(bitmap, previewImage.getWidth(), false);
                    slot4Selector.setTumb(ImageUtils.scaleToFit(slotBitmaps[3], slot4Selector.getTumbWidth(),
                            slot4Selector.getTumbHeight(), false));
                    if (attachmentIndexes[3] != null) {
                        customer.getAttachments().get(attachmentIndexes[3]).setData(ImageUtils.bitmapToBytes(bitmap));
                    } else {
                        Attachment a = createAttachment(bitmap, contentType);
                        a.setPrimary(slot4Selector.isDefault());
                        a.setName("image-4");
                        customer.getAttachments()
                                .add(a);
                        attachmentIndexes[3] = customer.getAttachments()
                                .size() - 1;
                    }
                    break;
                default:
                    break;
            }
            previewImage.setImageBitmap(ImageUtils.scaleToWidth(bitmap, previewImage.getWidth(), false));
            addImageIcon.setVisibility(View.GONE);
            statusText.setText(getString(R.string.change_an_image));
            defaultCheckBox.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Makes the selected slot the single default when checked, provided that slot has an image.
     * For an empty slot it unchecks the box again, which re-enters this method with false.
     * Unchecking clears only the selected slot's default.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (slot1Selector.isSelected()) {
                if (slotBitmaps[0] != null) {
                    slot1Selector.setDefault(true);
                    slot2Selector.setDefault(false);
                    slot3Selector.setDefault(false);
                    slot4Selector.setDefault(false);
                } else {
                    defaultCheckBox.setChecked(false);

                }
            } else if (slot2Selector.isSelected()) {
                if (slotBitmaps[1] != null) {
                    slot2Selector.setDefault(true);
                    slot1Selector.setDefault(false);
                    slot3Selector.setDefault(false);
                    slot4Selector.setDefault(false);
                } else {
                    defaultCheckBox.setChecked(false);
                }
            } else if (slot3Selector.isSelected()) {
                if (slotBitmaps[2] != null) {
                    slot3Selector.setDefault(true);
                    slot1Selector.setDefault(false);
                    slot2Selector.setDefault(false);
                    slot4Selector.setDefault(false);
                } else {
                    defaultCheckBox.setChecked(false);
                }
            } else if (slot4Selector.isSelected()) {
                if (slotBitmaps[3] != null) {
                    slot4Selector.setDefault(true);
                    slot1Selector.setDefault(false);
                    slot2Selector.setDefault(false);
                    slot3Selector.setDefault(false);
                } else {
                    defaultCheckBox.setChecked(false);
                }
            }
        } else {
            if (slot1Selector.isSelected()) {
                slot1Selector.setDefault(false);
            } else if (slot2Selector.isSelected()) {
                slot2Selector.setDefault(false);
            } else if (slot3Selector.isSelected()) {
                slot3Selector.setDefault(false);
            } else if (slot4Selector.isSelected()) {
                slot4Selector.setDefault(false);
            }
        }

        // Copies each slot's default state onto its attachment's primary flag. Null indexes and
        // indexes at or past the list size are skipped, so slots that no longer match the list are
        // left alone.
        if (attachmentIndexes[0] != null) {
            if (attachmentIndexes[0] < customer.getAttachments()
                    .size()) {
                customer.getAttachments()
                        .get(attachmentIndexes[0])
                        .setPrimary(slot1Selector.isDefault());
            }
        }
        if (attachmentIndexes[1] != null) {
            if (attachmentIndexes[1] < customer.getAttachments()
                    .size()) {
                customer.getAttachments()
                        .get(attachmentIndexes[1])
                        .setPrimary(slot2Selector.isDefault());
            }
        }
        if (attachmentIndexes[2] != null) {
            if (attachmentIndexes[2] < customer.getAttachments()
                    .size()) {
                customer.getAttachments()
                        .get(attachmentIndexes[2])
                        .setPrimary(slot3Selector.isDefault());
            }
        }
        if (attachmentIndexes[3] != null) {
            if (attachmentIndexes[3] < customer.getAttachments()
                    .size()) {
                customer.getAttachments()
                        .get(attachmentIndexes[3])
                        .setPrimary(slot4Selector.isDefault());
            }
        }
    }

    /**
     * Dispatches every click on the tab by view id. populateSlots also calls it directly with slot
     * 1's selector.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearLayout_delete:
                // Delete asks for confirmation only when the preview shows a bitmap. The cast
                // relies on the preview being filled through setImageBitmap, which every path in
                // this class uses.
                if (previewImage.getDrawable() != null && ((BitmapDrawable) previewImage.getDrawable()).getBitmap() != null) {
                    UiHelper.showOptionalDialog(getActivity(), R.string.confirm_delete_attachment, R.string.message_confirm_delete_attachment, R.string.answer_yes,
                            (dialog, which) -> {
                                // After confirmation, the removal is followed by switching to the
                                // empty-slot controls. The delete control and checkbox are hidden
                                // here because removeSelectedImage only shows the add icon.
                                removeSelectedImage();
                                deleteLayout.setVisibility(View.GONE);
                                defaultCheckBox.setVisibility(View.GONE);
                                statusText.setText(getString(R.string.add_an_image));
                            }, R.string.action_cancel, (dialog, which) -> dialog.dismiss());
                }
                break;
            case R.id.linearLayout_capture:
                takePhoto();
                break;
            case R.id.default_check_box:
                // A checkbox tap only flags the data as changed. The default and primary
                // bookkeeping is done in onCheckedChanged.
                CustomerRegisterAndEditActivity.dataChanged = true;
                break;
            case R.id.selector_imge_1:
            case R.id.selector_imge_2:
            case R.id.selector_imge_3:
            case R.id.selector_imge_4:
                selectSlot(v.getId());

                break;
            default:
                break;
        }
    }

    /**
     * initData runs before inflation. The inflated layout is kept in the inherited view field,
     * which initViews and initPreviewSize later search with findViewById from onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initData();
        view = inflater.inflate(R.layout.fragment_choose_default_photo_layout, container, false);
        return view;
    }
}
