/*
 * Shows a customer's name, a code line and two phone numbers in a dialog, with call and SMS
 * buttons. A button press goes to applyAction. If either number is blank, it opens the dialer or
 * SMS app at once with whichever number exists. Otherwise it reveals the button container, stores
 * the chosen mode and fades both numbers' text colour. A later tap on a number reaches onClick,
 * which uses that stored mode to dial or text the number. The customer, name and flag are saved in
 * onSaveInstanceState and read back in onCreateView before setupViews binds them.
 */
package app.invoice.ui;

import com.sg.norsalor.R;
import app.model2.Customer2;

import android.animation.ArgbEvaluator;
import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class CustomerPhoneDialog extends DialogFragment implements View.OnClickListener{
	Context context;
	private TextView titleView;
	private Button callButton;
	private Button smsButton;
	private TextView primaryPhoneView;
	private TextView secondaryPhoneView;
	private TextView nameView;
	Customer2 customer;
	private String customerName;
	/**
	 * When true, bindTitle shows customerName as given, even null; when false it shows the first
	 * address code instead.
	 */
	private boolean hasCustomName = false;

	private LinearLayout buttonContainer;
	/**
	 * These two flags are set only in applyAction's two-number branch; while both are false,
	 * tapping a number does nothing.
	 */
	private boolean callMode = false;
	private boolean smsMode = false;


	public static CustomerPhoneDialog newInstance(Customer2 customer){
		CustomerPhoneDialog customerPhoneDialog = new CustomerPhoneDialog();
		customerPhoneDialog.customer = customer;
		return customerPhoneDialog;
	}
	/**
	 * Setting hasCustomName here makes the supplied name win over the customer's address code.
	 */
	public static CustomerPhoneDialog newInstance(Customer2 customer, String name){
		CustomerPhoneDialog customerPhoneDialog = new CustomerPhoneDialog();
		customerPhoneDialog.customer = customer;
		customerPhoneDialog.customerName = name;
		customerPhoneDialog.hasCustomName = true;
		return customerPhoneDialog;
	}

	private void sendSmsTo(String number){
		Intent smsIntent = new Intent(Intent.ACTION_VIEW);

		// Viewing an sms: URI opens a messaging app with the recipient filled in; nothing is sent
		// automatically.
		smsIntent.setData(Uri.parse("sms:"+number));
		startActivity(smsIntent);
	}

	private void bindClickListeners() {
		callButton.setOnClickListener(v -> {
			onDialClicked(v);
		});

		smsButton.setOnClickListener(v -> {
			onSmsClicked(v);
		});

	}

	private void bindTitle() {
		titleView.setText(customer.getName());
		if(hasCustomName) {
			nameView.setText(customerName);
		} else {
			// This local name shadows the field; it stays empty when the customer has no
			// addresses.
			String customerName = "";
			if(customer.getAddresses() != null && !customer.getAddresses().isEmpty())
				customerName = customer.getAddresses().get(0).getCode();
			nameView.setText(customerName);
		}
	}

	private void bindPhones() {
		primaryPhoneView.setText(customer.getPrimaryPhone());
		secondaryPhoneView.setText(customer.getSecondaryPhone());
	}

	private void onSmsClicked(View v) {
		sendSms();
	}

	private void sendSms() {
		applyAction(false, true);
	}

	private void onDialClicked(View v) {
		dial();
	}

	private void dial() {
		applyAction(true, false);

	}

	private void dialNumber(String number){
		Intent callIntent = new Intent();
		callIntent.setAction(Intent.ACTION_DIAL);
		// ACTION_DIAL only fills in the dialer, so the user still confirms the call.
		callIntent.setData(Uri.parse("tel:"+ number ));
		startActivity(callIntent);
	}

	void animateTextColor( int colorFrom,  int colorTo) {
		// ArgbEvaluator blends each colour channel separately, so the 250 ms fade passes through
		// intermediate colours instead of jumping.
		ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
		colorAnimation.setDuration(250); // milliseconds
		colorAnimation.addUpdateListener(valueAnimator -> onColorAnimated(valueAnimator));
		colorAnimation.start();
	}

	private void onColorAnimated(ValueAnimator valueAnimator) {
		// Both views take the same animated value, which starts from the primary view's colour, so
		// any difference between them vanishes on the first frame.
		primaryPhoneView.setTextColor((Integer) valueAnimator.getAnimatedValue());
		secondaryPhoneView.setTextColor((Integer) valueAnimator.getAnimatedValue());
	}

	protected void setupViews(){
		bindTitle();
		bindPhones();
		bindClickListeners();
	}


	public void showDialog(FragmentManager manager) {
		show(manager, "CustomerPhoneDialog");
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id, which relies on the two phone TextViews having different ids in
		// the layout.
		if(v.getId() == primaryPhoneView.getId()){
			if(callMode) {
				dialNumber(customer.getPrimaryPhone());
			} else if(smsMode){
				sendSmsTo(customer.getPrimaryPhone());
			}
		}

		else if(v.getId() == secondaryPhoneView.getId()){
			if(callMode) {
				dialNumber(customer.getSecondaryPhone());
			} else if(smsMode){
				sendSmsTo(customer.getSecondaryPhone());
			}
		}
	}



	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// requestFeature must run before the dialog gets its content, which is why it is done here
		// rather than in onCreateView.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_customer_phone, container, false);
		buttonContainer = rootView.findViewById(R.id.action_buttons);
		LayoutTransition layoutTransition = new LayoutTransition();
		((ViewGroup) rootView).setLayoutTransition(layoutTransition);
		nameView = rootView.findViewById(R.id.tv_name);
		titleView = rootView.findViewById(R.id.tv_title);
		callButton = rootView.findViewById(R.id.btn_dial);
		smsButton = rootView.findViewById(R.id.btn_sms);
		primaryPhoneView = rootView.findViewById(R.id.tv_primary_phone);
		secondaryPhoneView = rootView.findViewById(R.id.tv_secondary_phone);
		primaryPhoneView.setOnClickListener(this);
		secondaryPhoneView.setOnClickListener(this);
		Drawable primaryDrawable = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_smartphone);
		Drawable secondaryDrawable = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_phone);
		primaryPhoneView.setCompoundDrawablesWithIntrinsicBounds(primaryDrawable, null, null, null);
		primaryPhoneView.setCompoundDrawablePadding(20);
		secondaryPhoneView.setCompoundDrawablesWithIntrinsicBounds(secondaryDrawable, null, null, null);

		// Fields set by newInstance are lost when the fragment is recreated, so they are restored
		// here; the keys must match onSaveInstanceState.
		if (savedInstanceState != null) {
			customer = (Customer2) savedInstanceState.getSerializable("customerName");
			customerName = savedInstanceState.getString("tourItemAddress");
			hasCustomName = savedInstanceState.getBoolean("showTourItemAddress");
		}

		// Binding runs after the restore so it reads the restored customer, not a null field.
		setupViews();
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		return rootView;
	}

	private void applyAction(boolean callMode, boolean smsMode) {
		// Example: primary "555" and secondary "  " gives dialTo "555". When both are blank,
		// dialTo is "", and the app opens with no number.
		if(customer.getPrimaryPhone() == null || customer.getPrimaryPhone().trim().isEmpty()
				|| customer.getSecondaryPhone() == null || customer.getSecondaryPhone().trim().isEmpty()){

			String dialTo = customer.getSecondaryPhone()!=null &&!customer.getSecondaryPhone().trim().isEmpty() ? customer.getSecondaryPhone() :
					(customer.getPrimaryPhone()!=null && !customer.getPrimaryPhone().trim().isEmpty()?customer.getPrimaryPhone():"");
			if(callMode) {
				dialNumber(dialTo);
			} else if(smsMode){
				sendSmsTo(dialTo);
			}
		} else {
			// With two numbers, the user picks one; the stored mode decides what the tap in
			// onClick does.
			buttonContainer.setVisibility(View.VISIBLE);
			this.callMode = callMode;
			this.smsMode = smsMode;
			if(callMode) {
				animateTextColor(primaryPhoneView.getCurrentTextColor(), getResources().getColor(R.color.colorBlue));
			} else if(smsMode){
				animateTextColor(primaryPhoneView.getCurrentTextColor(), getResources().getColor(R.color.green));
			}
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// Written under the same keys that onCreateView reads back.
		outState.putSerializable("customerName", customer);
		outState.putString("tourItemAddress", customerName);
		outState.putBoolean("showTourItemAddress", hasCustomName);

	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			// This is done in onStart, once the dialog window exists, so the dialog spans the full
			// width and wraps its height.
			dialog.getWindow()
					.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}
}
