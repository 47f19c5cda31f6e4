/*
 * Spinner that can restore its last chosen position from stored settings and save each new choice
 * under nodeKey. The constructor registers its own selection and touch listeners through super,
 * and the public setters only store the caller's listener, which the wrappers call first. When
 * setAdapter gets a non-empty adapter it sets initializing. The next onItemSelected then loads the
 * saved position, per user when a session user exists and globally otherwise, and selects it.
 * Every selection is written back when saveSelectedItem is on and nodeKey is set, so setNodeKey
 * and the two flags must be set before the adapter arrives.
 */
package com.sg.norsalor.ui.components;

import com.sg.norsalor.business.exception.BusinessException;
import com.sg.norsalor.data.UserData;

import app.service.SettingsService;

import app.util.SessionManager;

import app.sales.ServiceLocator;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

public class DmSpinner extends AppCompatSpinner {

    /**
     * True from a non-empty setAdapter until the first selection callback; gates the one-time
     * restore.
     */
    private boolean initializing;
    private boolean loadPreSelectedItem;
    private SettingsService preferenceStore;
    private boolean saveSelectedItem;
    private UserData userData;
    private String nodeKey;
    private OnItemSelectedListener userItemSelectedListener;
    private OnTouchListener userTouchListener;
    /**
     * Set by any setEnabled call; from then on setAdapter stops enabling or disabling the spinner
     * itself.
     */
    private boolean userEnabled;
    /**
     * 2 when the restore moved the selection, 1 when it was already there.
     */
    private int preLoadSelectItemTimes = 1;


    public DmSpinner(final Context context, AttributeSet attrs) {
        super(context, attrs);
        preferenceStore = ServiceLocator.getSettingsService();
        userData = SessionManager.getInstance().getCurrentUser();
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                if (userItemSelectedListener != null)
                    userItemSelectedListener.onItemSelected(parentView, selectedItemView, position, id);
                if (loadPreSelectedItem && initializing) {
                    // cleared first: the selection made here comes back to this callback
                    initializing = false;
                    // Restore happens after the caller's listener has already seen the first
                    // callback.
                    int preSelectedValue = getPreSelectedValue();
                    // A stored position past the end of the list falls back to the first item, and
                    // an empty adapter gets no selection.
                    if (parentView.getCount() > preSelectedValue)
                        setSelectionItem(preSelectedValue);
                    else if (getAdapter().getCount() > 0)
                        setSelectionItem(0);
                }
                if (saveSelectedItem && nodeKey != null)
                    savePreSelectedValue((userData == null) ? null : userData.getId(), nodeKey, position);
                initializing = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                if (userItemSelectedListener != null)
                    userItemSelectedListener.onNothingSelected(parentView);
            }
        });
        super.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (userTouchListener != null)
                    return userTouchListener.onTouch(v, event);
                return false;
            }
        });
    }

    private int getPreSelectedValue() {
        if (userData == null) {
            String preSelectedValue = preferenceStore.getSettingString(nodeKey);
            // The stored text must parse as an int; no stored value means position 0.
            return (preSelectedValue == null) ? 0 : Integer.parseInt(preSelectedValue);
        } else {
            // With a user, the value is looked up for that user's id instead of the global key.
            String preSelectedValue = preferenceStore.findSettingText(nodeKey, userData.getId());
            return (preSelectedValue == null) ? 0 : Integer.parseInt(preSelectedValue);
        }

    }

    private void savePreSelectedValue(
            Long ownerId, String nodeKey, int value) {
        try {
            preferenceStore.setSettingWithOwner(nodeKey,
                    String.valueOf(value), ownerId);
        } catch (BusinessException e) {
            // A failed save is only logged; the selection on screen stays.
            Log.e("DmSpinner", "Can not save preSelectedValue");
        }
    }

    /**
     * Calls setSelection twice when the position changes; the count of calls is recorded in
     * preLoadSelectItemTimes.
     */
    private void setSelectionItem(int position) {
        if (position != getSelectedItemPosition()) {
            setSelection(position);
            preLoadSelectItemTimes = 2;
        } else
            preLoadSelectItemTimes = 1;
        setSelection(position);
    }

    public int getPreLoadSelectItemTimes() {
        return preLoadSelectItemTimes;
    }

    public boolean isInitializing() {
        return initializing;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        userEnabled = true;
    }

    public void setInitializing(boolean initializing) {
        this.initializing = initializing;
    }

    public void setLoadPreSelectedItem(boolean loadPreSelectedItem) {
        this.loadPreSelectedItem = loadPreSelectedItem;
    }

    public void setNodeKey(String nodeKey) {
        this.nodeKey = nodeKey;
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        // Keeps the constructor's wrapper in place; the caller's listener is called from inside
        // it.
        userItemSelectedListener = listener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        this.userTouchListener = listener;
    }

    public void setSaveSelectedItem(boolean saveSelectedItem) {
        this.saveSelectedItem = saveSelectedItem;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(adapter);
        int count = 0;
        if (getAdapter() != null)
            count = getAdapter().getCount();
        // Unless setEnabled was called, the enabled state follows whether the adapter has items.
        if (!userEnabled) {
            if (count > 0) {
                super.setEnabled(true);
                setInitializing(true);
            } else
                super.setEnabled(false);
        } else if (count > 0)
            setInitializing(true);

    }
}
