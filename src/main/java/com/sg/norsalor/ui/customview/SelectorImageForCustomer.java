/*
 * A selectable tile that inflates its own layout into this RelativeLayout and shows a thumbnail, a
 * caption, and marks for the selected and default states. The constructor calls initViews, which
 * looks up the child views, records the thumbnail's measured size once before its first draw, and
 * applies the current selected, default and text fields. After that, setSelected, setDefault and
 * setText each store the new value and update the matching child views at once, so the fields and
 * the visible marks stay in step.
 */
package com.sg.norsalor.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmTextView;

public class SelectorImageForCustomer extends RelativeLayout {
    /**
     * Result of View.inflate with this as the root, so it is this layout itself with the inflated
     * children attached; every child lookup goes through it.
     */
    private View container;
    private LinearLayout selectorLayout;
    private ImageView checkMark;
    private ImageView selectedMark;
    private ImageView tumb;
    private ImageView defaultMark;
    private DmTextView textView;
    private boolean selected = false;
    private boolean defaultState = false;
    private String text = "";
    /**
     * Both stay 0 until the thumbnail's pre-draw listener runs, so reading them before the first
     * layout pass gives 0 by 0.
     */
    private int tumbHeight = 0;
    private int tumbWidth = 0;

    public SelectorImageForCustomer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {

        container = View.inflate(context, R.layout.item_selector_image_for_cusomer, this);
        selectorLayout = container.findViewById(R.id.selector_selector_layout);
        checkMark = container.findViewById(R.id.selector_check_mark);
        selectedMark = container.findViewById(R.id.selector_selected_mark);
        textView = container.findViewById(R.id.selector_text);
        defaultMark = container.findViewById(R.id.img_default);
        tumb = container.findViewById(R.id.selector_tumb);
        // The listener removes itself on its first call, so the thumbnail size is captured once
        // and later resizes do not update tumbHeight or tumbWidth; returning true lets that draw
        // go ahead.
        ViewTreeObserver viewTreeObserver = tumb.getViewTreeObserver();
        viewTreeObserver
                .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        tumb
                                .getViewTreeObserver()
                                .removeOnPreDrawListener(this);
                        tumbHeight = tumb
                                .getMeasuredHeight();
                        tumbWidth = tumb
                                .getMeasuredWidth();
                        return true;
                    }
                });

        // Field initialisers have run by now, so selected and defaultState are false and text is
        // empty: this applies the unselected background, hides the selected mark and the check
        // mark, and sets an empty caption.
        if (isSelected()) {
            selectorLayout.setBackgroundResource(R.drawable.custom_report_selected);
            selectedMark.setVisibility(View.VISIBLE);
        } else {
            selectorLayout.setBackgroundResource(R.drawable.custom_report_unselected);
            selectedMark.setVisibility(View.INVISIBLE);
        }
        textView.setText(getText());

        // Only the check mark is set here; defaultMark keeps the visibility the layout gives it
        // until setDefault runs.
        if (isDefault()) {
            checkMark.setVisibility(View.VISIBLE);
        } else {
            checkMark.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isDefault() {
        return defaultState;
    }

    /**
     * Hiding uses INVISIBLE for the check mark, which keeps its space, but GONE for the default
     * mark, which takes it out of the layout.
     */
    public void setDefault(boolean action) {
        defaultState = action;
        if (action) {
            checkMark.setVisibility(View.VISIBLE);
            defaultMark.setVisibility(View.VISIBLE);
        } else {
            checkMark.setVisibility(View.INVISIBLE);
            defaultMark.setVisibility(View.GONE);
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Stored before it is shown, so getText matches the caption after this call.
        this.text = text;
        textView.setText(getText());
    }

    public int getTumbHeight() {
        return tumbHeight;
    }

    public int getTumbWidth() {
        return tumbWidth;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * Overrides View's selection so the custom background and selected mark follow it; isSelected
     * reports this field.
     */
    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (selected) {
            selectorLayout.setBackgroundResource(R.drawable.custom_report_selected);
            selectedMark.setVisibility(View.VISIBLE);
        } else {
            selectorLayout.setBackgroundResource(R.drawable.custom_report_unselected);
            selectedMark.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only replaces the image; the recorded thumbnail size is not measured again.
     */
    public void setTumb(Bitmap bitmap) {
        tumb.setImageBitmap(bitmap);
    }
}
