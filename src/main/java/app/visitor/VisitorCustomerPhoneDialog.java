/*
 * Dialog that lets the user call or text a visitor customer. newInstance puts the customer in a
 * field, and onSaveInstanceState serializes it. After recreation, onCreateView restores it before
 * setupViews binds the name, address and both numbers. Pressing Call or SMS acts on the only
 * available number at once. When both phone and mobile exist, it instead shows the number list,
 * records the mode and animates the numbers' color. Tapping a number then dials or texts that
 * number according to the mode.
 */
package app.visitor;

import android.animation.ArgbEvaluator;
import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

import com.sg.norsalor.R;
import com.sg.norsalor.coa.model.visitorcustomer.VisitorCustomer;

public class VisitorCustomerPhoneDialog extends DialogFragment implements View.OnClickListener {
    private Context context;
    private TextView nameTextView;
    private TextView addressTextView;
    private TextView phoneNumberTextView;
    private TextView mobileNumberTextView;
    private Button callButton;
    /**
     * After applyContactMode at most one mode is true. Both stay false until a button is pressed
     * with both numbers present, and until then tapping a number does nothing.
     */
    private boolean callMode = false;
    private boolean smsMode = false;
    private Button smsButton;
    private LinearLayout contactLayout;
    private VisitorCustomer visitorCustomer;

    /**
     * The customer lives only in a field, so it survives recreation only through
     * onSaveInstanceState and the restore in onCreateView.
     */
    public static VisitorCustomerPhoneDialog newInstance(VisitorCustomer pcVisitorCustomerDTO) {
        VisitorCustomerPhoneDialog visitorCustomerPhoneDialog = new VisitorCustomerPhoneDialog();
        visitorCustomerPhoneDialog.visitorCustomer = pcVisitorCustomerDTO;
        return visitorCustomerPhoneDialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before the dialog's content is set, which is why this
        // happens right after the dialog is built.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pc_dialog_visitor_call, container, false);
        contactLayout = view.findViewById(R.id.contact_layout);
        // The transition on the root animates contactLayout when applyContactMode makes it
        // visible.
        final LayoutTransition layoutTransition = new LayoutTransition();
        ((ViewGroup) view).setLayoutTransition(layoutTransition);
        nameTextView = view.findViewById(R.id.txt_title);
        addressTextView = view.findViewById(R.id.txt_address);
        callButton = (Button) view.findViewById(R.id.call_button);
        smsButton = view.findViewById(R.id.sms_button);
        phoneNumberTextView = view.findViewById(R.id.txtPhoneNumber);
        mobileNumberTextView = view.findViewById(R.id.txtMobileNumber);
        // Both number views share onClick, which tells them apart by view id.
        phoneNumberTextView.setOnClickListener(this::onClick);
        mobileNumberTextView.setOnClickListener(this::onClick);
        phoneNumberTextView.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getActivity(), R.drawable.pc_ic_home), null, null, null);
        // The padding is in pixels and is set only on the phone view.
        phoneNumberTextView.setCompoundDrawablePadding(20);
        mobileNumberTextView.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(getActivity(), R.drawable.pc_ic_phone), null, null, null);
        // A saved customer replaces the field, which is empty after the system recreates the
        // dialog.
        if (savedInstanceState != null) {
            visitorCustomer = (VisitorCustomer) savedInstanceState.getSerializable("visitorCustomer");
        }
        setupViews();
        // Taps outside the dialog do not dismiss it.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return view;
    }

    protected void setupViews() {
        bindCustomerInfo();
        bindPhoneNumbers();
        bindClickListeners();
    }

    private void bindCustomerInfo() {
        nameTextView.setText(visitorCustomer.getName());
        // Requires the customer to have a store with an address; the adapter checks these but this
        // line does not.
        addressTextView.setText(visitorCustomer.getStore().getAddress().getPlainText());
    }

    private void bindPhoneNumbers() {
        phoneNumberTextView.setText(visitorCustomer.getPhoneNumber());
        mobileNumberTextView.setText(visitorCustomer.getMobileNumber());
    }

    private void bindClickListeners() {
        callButton.setOnClickListener(this::onCallClicked);
        smsButton.setOnClickListener(this::onSmsClicked);
    }

    private void onCallClicked(View view) {
        selectCall();
    }

    private void onSmsClicked(View view) {
        selectSms();
    }

    private void selectCall() {
        applyContactMode(true, false);
    }

    private void selectSms() {
        applyContactMode(false, true);
    }

    // With both numbers present the user picks one from the list; otherwise the only number is used directly.
    private void applyContactMode(boolean call, boolean sms) {
        if (visitorCustomer.getPhoneNumber() != null && !visitorCustomer.getPhoneNumber().trim().isEmpty() && visitorCustomer.getMobileNumber() != null &&
                !visitorCustomer.getMobileNumber().trim().isEmpty()) {
            contactLayout.setVisibility(View.VISIBLE);
            callMode = call;
            smsMode = sms;
            if (callMode) {
                // Call mode fades the numbers from the phone view's current color to payCellColor,
                // and SMS mode fades them to gold, so the color shows which action a tap will
                // take.
                animateColors(phoneNumberTextView.getCurrentTextColor(), getResources().getColor(R.color.payCellColor));
            } else {
                if (smsMode) {
                    animateColors(phoneNumberTextView.getCurrentTextColor(), getResources().getColor(R.color.gold));
                }
            }
        } else {
            // The mobile number wins over the phone number. With neither present, the empty string
            // is used, so the intent carries a bare scheme.
            String mobileNumber = "";
            if (visitorCustomer.getMobileNumber() != null && !visitorCustomer.getMobileNumber().trim().isEmpty()) {
                mobileNumber = visitorCustomer.getMobileNumber();
            } else if (visitorCustomer.getPhoneNumber() != null && !visitorCustomer.getPhoneNumber().trim().isEmpty()) {
                mobileNumber = visitorCustomer.getPhoneNumber();
            }
            if (call) {
                dialNumber(mobileNumber);
            } else if (sms) {
                sendSms(mobileNumber);
            }
        }
    }

    private void dialNumber(String number) {
        Intent intent = new Intent();
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));
        startActivity(intent);
    }

    private void sendSms(String number) {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        // An sms: URI with ACTION_VIEW opens the messaging app addressed to the number.
        sendIntent.setData(Uri.parse("sms:" + number));
        startActivity(sendIntent);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Set in onStart because the dialog window exists by then. The dialog spans the full
            // width and is as tall as its content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void showDialog(FragmentManager fm) {
        // The tag lets the fragment manager find this dialog later.
        show(fm, "VisitorCustomerPhoneDialog");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("visitorCustomer", visitorCustomer);
    }

    /**
     * Animates the text color of both number views from one ARGB color to another over 250 ms;
     * ArgbEvaluator blends each channel separately.
     */
    void animateColors(int from, int to) {
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        valueAnimator.setDuration(250);
        valueAnimator.addUpdateListener(this::animateTextColor);
        valueAnimator.start();
    }

    private void animateTextColor(ValueAnimator valueAnimator) {
        // On each frame both number views get the same interpolated color.
        phoneNumberTextView.setTextColor((int) valueAnimator.getAnimatedValue());
        mobileNumberTextView.setTextColor((int) valueAnimator.getAnimatedValue());
    }

    @Override
    public void onClick(View view) {
        // Compares ids rather than view objects, so this only works while the two views have
        // distinct ids.
        if (view.getId() == phoneNumberTextView.getId()) {
            if (callMode) {
                dialNumber(visitorCustomer.getPhoneNumber());
            } else if (smsMode) {
                sendSms(visitorCustomer.getPhoneNumber());
            }
        } else if (view.getId() == mobileNumberTextView.getId()) {
            if (callMode) {
                dialNumber(visitorCustomer.getMobileNumber());
            } else if (smsMode) {
                sendSms(visitorCustomer.getMobileNumber());
            }
        }
    }
}
