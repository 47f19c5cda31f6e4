/*
 * Callbacks the quick document fragment implements and passes to its item dialog.
 */
package com.sg.norsalor.ui.quickdocgenerator;

public interface QuickDocListener {
    void onItemUpdated(int position);
    void onDismiss();
    void onDataChanged();
}
