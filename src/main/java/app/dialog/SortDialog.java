/*
 * Lets the user pick a sort key from four single-choice rows and an ascending or descending order,
 * then reports both through SortListener when applied. The constructor stores the starting key,
 * order and row index, and onCreate inflates the layout and calls setupViews before setupButtons,
 * since the buttons are looked up in setupViews. Row 0, no sort, forces ascending, disables both
 * order buttons and is reported as DEFAULT with NOT_SORTED. The row index is held in
 * SortOptionAdapter and mapped to a SortKey only on apply.
 */
package app.dialog;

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

import java.util.ArrayList;
import java.util.List;

public class SortDialog extends Dialog implements CompoundButton.OnCheckedChangeListener {
	
	private Context context;
	private View view;
	private Button applyButton, cancelButton; // Apply button in this dialog need a listener to notify sort key and order 
	private DmRadioButton ascendingButton, descendingButton;
	private SortOptionAdapter optionAdapter;
	private ListView listView;
	private SortKey sortKey;
	private SortOrder sortOrder; // Sort order
	private SortListener listener;
	private int initialIndex;

	public interface  SortListener {
		public void onSortChanged(SortKey sortKey, SortOrder order);
	}
	
	public  SortDialog(@NonNull Context context, SortListener listener, SortKey sortKey, SortOrder sortOrder, int sortKeyPosition) {
		super(context);
		
		this.context = context;
		this.listener = listener;
		this.sortKey = sortKey;
		this.sortOrder = sortOrder;
		this.initialIndex = sortKeyPosition;
		// The adapter is built here so the starting row is known before the views are set up.
		optionAdapter = new SortOptionAdapter(sortKeyPosition);
	}
	
	private void setupViews() {
		ascendingButton = view.findViewById(R.id.sort_option_ascending);
		ascendingButton.setOnCheckedChangeListener(this);
		// Index 2 of the compound drawables is the right-hand one; the ascending icon starts
		// tinted white before the check state is set.
		Drawable cd = DrawableCompat.wrap(ascendingButton.getCompoundDrawables()[2]);
		DrawableCompat.setTint(cd, Color.WHITE);
		DrawableCompat.setTintMode(cd, PorterDuff.Mode.SRC_IN);
		ascendingButton.setCompoundDrawablesWithIntrinsicBounds(null, null, cd, null);

		descendingButton = view.findViewById(R.id.sort_option_descending);
		descendingButton.setOnCheckedChangeListener(this);

		listView = view.findViewById(R.id.sort_options_list_view);
		// Row 0 or a NOT_SORTED order locks the order choice. Starting at row 2 with NOT_SORTED,
		// ascending is checked and disabled, and applying unchanged reports
		// PRODUCT_AND_CONTAINER_CODE with ASCENDING.
		if (optionAdapter.getSelectedIndex() == 0 || sortOrder.equals(SortOrder.NOT_SORTED)) {
			ascendingButton.setChecked(true);
			ascendingButton.setEnabled(false);
			descendingButton.setEnabled(false);
		} else if (sortOrder.equals(SortOrder.ASCENDING)) {
			ascendingButton.setChecked(true);
			
		} else {
			descendingButton.setChecked(true);
		}
		
		listView.setAdapter(optionAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The redraw moves the radio mark to the newly selected row.
				optionAdapter.setSelectedIndex(position);
				optionAdapter.notifyDataSetChanged();

				// Leaving row 0 re-enables both order buttons but keeps whichever one is checked.
				if (position == 0) {
					ascendingButton.setChecked(true);
					ascendingButton.setEnabled(false);
					descendingButton.setEnabled(false);
				} else {
					ascendingButton.setEnabled(true);
					descendingButton.setEnabled(true);
				}
			}
		});

		applyButton = view.findViewById(R.id.button_ok);
		cancelButton = view.findViewById(R.id.button_cancel);

	}
	
	private void setupButtons() {
		applyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rows 0 to 3 map in adapter order; any other index keeps the key passed to the
				// constructor.
				switch (optionAdapter.getSelectedIndex()) {
				case 0:
					sortKey = SortKey.DEFAULT;
					break;

				case 1:
					sortKey = SortKey.PRODUCT_AND_CONTAINER_NAME;
					break;

				case 2:
					sortKey = SortKey.PRODUCT_AND_CONTAINER_CODE;
					break;

				case 3:
					sortKey = SortKey.HEALTHY_QUANTITY;
					break;

				default:
					break;
				}
				
				// DEFAULT is always reported as NOT_SORTED, whatever the order buttons show.
				if (sortKey.equals(SortKey.DEFAULT)) {
					sortOrder = SortOrder.NOT_SORTED;
				} else {
					if (ascendingButton.isChecked()) {
						sortOrder = SortOrder.ASCENDING;
					} else {
						sortOrder = SortOrder.DESCENDING;
					}					
				}
				listener.onSortChanged(sortKey, sortOrder);
				SortDialog.this.dismiss();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SortDialog.this.dismiss();
			}
		});
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Recolors the toggled button: white text and right icon when checked, the dark font color
		// and a black icon otherwise; SRC_IN makes the tint replace the icon's own colors, and the
		// wrapped drawable is set back so the tint shows.
		Drawable cd = DrawableCompat.wrap(buttonView.getCompoundDrawables()[2]);
		if (isChecked) {
			buttonView.setTextColor(context.getResources().getColor(R.color.white));
			DrawableCompat.setTint(cd, Color.WHITE);
		} else {
			buttonView.setTextColor(context.getResources().getColor(R.color.sg_font_black));
			DrawableCompat.setTint(cd, Color.BLACK);
		}
		DrawableCompat.setTintMode(cd, PorterDuff.Mode.SRC_IN);
		buttonView.setCompoundDrawablesWithIntrinsicBounds(null, null, cd, null);
	}

	class SortOptionAdapter extends BaseAdapter {

		/**
		 * String resource ids in row order; this order must match the index mapping in the apply
		 * handler.
		 */
		private List<Integer> labels = new ArrayList<>();
		private int selectedIndex;
	
		
		public SortOptionAdapter(int sortKeyPosition) {
			this.labels.add(R.string.no_sort);
			this.labels.add(R.string.description);
			this.labels.add(R.string.product_code);
			this.labels.add(R.string.max_healthy_quantity);
			
			this.selectedIndex = sortKeyPosition;
		}
		
		
		public int getSelectedIndex() {
			return selectedIndex;
		}

		public void setSelectedIndex(int position) {
			this.selectedIndex = position;
		}

		@Override
		public int getCount() {
			return this.labels.size();
		}

		@Override
		public Object getItem(int position) {
			return this.labels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row comes from the platform single-choice layout and is checked only when its
			// position equals selectedIndex.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, null);
			CheckedTextView checkView = convertView.findViewById(android.R.id.text1);
			checkView.setText(this.labels.get(position));
			
			if (selectedIndex == position) {
				checkView.setChecked(true);
			} else {
				checkView.setChecked(false);
			}
			return convertView;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title feature has to be requested before setContentView, as the platform requires.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		wmlp.gravity = Gravity.CENTER;
		view = LayoutInflater.from(context).inflate(R.layout.layout_dialog_sort, null);
		setContentView(view);
		setupViews();
		setupButtons();
	}
}
