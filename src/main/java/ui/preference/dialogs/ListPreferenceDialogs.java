/*
 * A single-choice list preference dialog that builds its own ListView of entries and commits as
 * soon as an item is tapped. onPrepareDialogBuilder sets selectedIndex to the current value's
 * index and removes the positive button. A tap records the position, reports a positive click and
 * dismisses the dialog. onDialogClosed then maps the index to an entry value and saves it through
 * the change listener.
 */
package ui.preference.dialogs;

import app.ui.helpers.UiHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.ListPreferenceDialogFragmentCompat;

import com.sg.norsalor.R;

public class ListPreferenceDialogs extends  ListPreferenceDialogFragmentCompat implements AdapterView.OnItemClickListener {

    /**
     * An index into the entry values. findIndexOfValue gives -1 when the current value is not
     * among them, and onDialogClosed treats -1 as no choice.
     */
    private int selectedIndex;

    public static ListPreferenceDialogs newInstance(String key) {
        final Bundle fragmentArguments = new Bundle();
        final ListPreferenceDialogs fragment = new ListPreferenceDialogs();
        fragmentArguments.putString("key", key);
        fragment.setArguments(fragmentArguments);
        return fragment;
    }

    private ListPreference getListPreference() {
        return (ListPreference) getPreference();
    }

    @Override
    protected View onCreateDialogView(Context context) {
        View contentView = super.onCreateDialogView(context);

        ListPreference preference = getListPreference();
        ListView listView = (ListView) contentView.findViewById(android.R.id.list);
        // Entries are shown, but positions are used as indexes into getEntryValues, so both arrays
        // must line up.
        listView.setAdapter(new ArrayAdapter(getContext(), R.layout.preference_dialog_simple_item, preference.getEntries()));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(preference.findIndexOfValue(preference.getValue()), true);
        listView.setOnItemClickListener(this);

        return contentView;
    }


    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        ListPreference preference = getListPreference();
        // Example: entries ["Low","High"] and values ["1","2"]. Tapping High sets the index to 1,
        // and "2" is saved if the listener accepts it.
        if (positiveResult && selectedIndex >= 0 && preference.getEntryValues() != null) {
            String value = preference.getEntryValues()[selectedIndex].toString();
            if (preference.callChangeListener(value))
                preference.setValue(value);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        // Reporting the positive button before dismissing is what makes onDialogClosed receive
        // positiveResult true.
        onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
        getDialog().dismiss();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        ListPreference preference = getListPreference();
        // If entries or values are missing, the base setup is used and selectedIndex is left
        // unchanged.
        if (preference.getEntries() == null || preference.getEntryValues() == null) {
            super.onPrepareDialogBuilder(builder);
            return;
        }
        selectedIndex = preference.findIndexOfValue( preference.getValue() );

        builder.setTitle(preference.getTitle());
        // A null positive button removes it, so the dialog can only commit through an item tap.
        builder.setPositiveButton(null, null);
    }

    /**
     * Runs after the base onStart so the dialog's buttons exist when they are styled.
     */
    @Override
    public void onStart() {
        super.onStart();
        UiHelper.styleDialogButtons(getDialog(), getContext());
    }
}
