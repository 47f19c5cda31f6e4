/*
 * Callback that receives the broker chosen in a picker dialog, or null.
 */
package ui.dialog;

import com.sg.norsalor.data.MainBrokerData;

public interface BrokerSelectionListener {
    void onBrokerSelected(MainBrokerData mainBrokerData);
}
