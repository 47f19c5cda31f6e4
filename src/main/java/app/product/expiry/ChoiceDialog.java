/*
 * Shows a dialog with a single-choice list and a pair of radio buttons, and reports the user's
 * pick to a ReceiptItemHandler. Each row's label is a string resource id taken from sourceIds. The
 * matching entry in choices is the value passed back on confirm, together with whether the first
 * radio button is checked. onCreate inflates the layout, then bindViews finds the views and sets
 * the starting state, then setListeners wires the buttons. That order must hold because
 * setListeners uses buttons found in bindViews. When row 0 is picked and its value is 0 or 1, the
 * first button is forced on and both buttons are locked.
 */
package app.product.expiry;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;

import com.sg.norsalor.R;
import com.sg.norsalor.ui.components.DmRadioButton;

import java.util.List;

public class ChoiceDialog extends Dialog implements CompoundButton.OnCheckedChangeListener {
    private final Context context;
    private final ReceiptItemHandler callback;
    private final List<Integer> choices;
    private final List<Integer> sourceIds;
    private final OptionAdapter adapter = new OptionAdapter();

    private View contentView;
    private DmRadioButton radioFirst;
    private DmRadioButton radioSecond;
    private Button confirmButton;
    private Button cancelButton;
    /**
     * Starting radio choice; it is overridden when the row-0 lock applies, which forces the first
     * button regardless.
     */
    private final boolean firstSelected;

    public ChoiceDialog(@NonNull Context context, ReceiptItemHandler callback, int selectedIndex, boolean firstSelected, List<Integer> sourceIds, List<Integer> choices) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.choices = choices;
        this.sourceIds = sourceIds;
        // The stored selection is the position of selectedIndex inside choices, not selectedIndex
        // itself: for choices [5, 8] and selectedIndex 8 the list starts with row 1 checked.
        adapter.setSelected(choices.indexOf(selectedIndex));
        this.firstSelected = firstSelected;
    }

    private void bindViews() {
        radioFirst = contentView.findViewById(R.id.rb_selector_first);
        // The listener is registered before any setChecked call below, so the starting check
        // already runs onCheckedChanged and styles that button.
        radioFirst.setOnCheckedChangeListener(this);

        // Index 2 of getCompoundDrawables is the right-hand drawable. It is wrapped, tinted white
        // with SRC_IN and set back on the button so the tinted copy is the one drawn.
        Drawable drawable = DrawableCompat.wrap(radioFirst.getCompoundDrawables()[2]);
        DrawableCompat.setTint(drawable, Color.WHITE);
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
        radioFirst.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);

        radioSecond = contentView.findViewById(R.id.rb_selector_second);
        radioSecond.setOnCheckedChangeListener(this);

        ListView listView = contentView.findViewById(R.id.lst_menu_options);

        // Same lock as in onItemSelected, applied to the starting row: with choices [1, 4] and row
        // 0 selected, both buttons are disabled.
        if (adapter.getSelected() == 0 && (choices.get(0) == 1 || choices.get(0) == 0)) {
            radioFirst.setEnabled(false);
            radioSecond.setEnabled(false);
        }

        // The lock condition forces the first button on even when firstSelected is false.
        if (firstSelected || (adapter.getSelected() == 0 && (choices.get(0) == 1 || choices.get(0) == 0))) {
            radioFirst.setChecked(true);
        } else {
            radioSecond.setChecked(true);
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onItemSelected(parent, view, position, id));

        confirmButton = contentView.findViewById(R.id.btnConfirm);
        cancelButton = contentView.findViewById(R.id.btnCancel);
    }

    /**
     * Moves the check mark to the tapped row and redraws the list, then applies or lifts the radio
     * lock for that row; lifting it keeps whatever radio choice is current.
     */
    private void onItemSelected(AdapterView parent, View view, int position, long id) {
        adapter.setSelected(position);
        adapter.notifyDataSetChanged();

        if (position == 0 && (choices.get(0) == 1 || choices.get(0) == 0)) {
            radioFirst.setChecked(true);
            radioFirst.setEnabled(false);
            radioSecond.setEnabled(false);
        } else {
            radioFirst.setEnabled(true);
            radioSecond.setEnabled(true);
        }
    }

    /**
     * Sends the value from choices at the checked row (not the label id from sourceIds) with the
     * first button's state, then closes the dialog.
     */
    private void onConfirm(View view) {
        callback.onOptionSelected(choices.get(adapter.getSelected()), radioFirst.isChecked());
        dismiss();
    }

    private void onCancel(View view) {
        dismiss();
    }

    private void setListeners() {
        confirmButton.setOnClickListener(view -> onConfirm(view));
        cancelButton.setOnClickListener(view -> onCancel(view));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Drawable drawable = DrawableCompat.wrap(buttonView.getCompoundDrawables()[2]);
        if (isChecked) {
            buttonView.setTextColor(context.getResources().getColor(R.color.white));
            DrawableCompat.setTint(drawable, Color.WHITE);
        } else {
            buttonView.setTextColor(context.getResources().getColor(R.color.text_light));
            DrawableCompat.setTint(drawable, Color.BLACK);
        }
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN);
        buttonView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // Window features must be requested before setContentView below, which is why the window
        // is configured first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().getAttributes().gravity = Gravity.CENTER;

        contentView = LayoutInflater.from(context).inflate(R.layout.custom_prompt_dialog, null);
        setContentView(contentView);

        bindViews();
        setListeners();
    }

    /**
     * Lists the label ids from sourceIds and keeps the checked row position, which starts at 0
     * unless the constructor sets it.
     */
    class OptionAdapter extends BaseAdapter {
        int selected = 0;

        public int getSelected() {
            return selected;
        }

        public void setSelected(int index) {
            selected = index;
        }

        @Override
        public int getCount() {
            return sourceIds.size();
        }

        @Override
        public Object getItem(int position) {
            return sourceIds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new platform single-choice row on every call and sets its text from the
            // resource id at this position; the row is checked only when it is the stored
            // selection.
            LayoutInflater inflater = LayoutInflater.from(contextOf(ChoiceDialog.this));
            View item = inflater.inflate(android.R.layout.simple_list_item_single_choice, null);
            CheckedTextView optionLabel = item.findViewById(android.R.id.text1);
            optionLabel.setText(((Integer) itemsOf(ChoiceDialog.this).get(position)).intValue());
            optionLabel.setChecked(selected == position);
            return item;
        }
    }

    /**
     * Static accessors that give the adapter the dialog's context and label list.
     */
    static Context contextOf(ChoiceDialog instance) {
        return instance.context;
    }

    static List itemsOf(ChoiceDialog instance) {
        return instance.sourceIds;
    }
}
