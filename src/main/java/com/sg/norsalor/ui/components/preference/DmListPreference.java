/*
 * A ListPreference that uses the titled_preference row layout and the platform list_content layout
 * for its dialog. Both constructors set the two layouts in the same way.
 */
package com.sg.norsalor.ui.components.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import androidx.preference.ListPreference;

import com.sg.norsalor.R;

public class DmListPreference extends ListPreference implements AdapterView.OnItemClickListener {
	public DmListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.titled_preference);
		setDialogLayoutResource(android.R.layout.list_content);
	}

	/**
	 * Item clicks reaching this listener have no effect; it changes neither the value nor the
	 * dialog.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	public DmListPreference(Context context) {
		super(context);
		setLayoutResource(R.layout.titled_preference);
		setDialogLayoutResource(android.R.layout.list_content);
	}
}
