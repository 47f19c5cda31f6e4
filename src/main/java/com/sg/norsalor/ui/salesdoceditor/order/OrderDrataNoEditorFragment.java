package com.sg.norsalor.ui.salesdoceditor.order;

import com.sg.norsalor.ui.salesdoceditor.common.DrataNoHeaderFragment;

/**
 * Header of the order editor: the common document header, with nothing of its own
 * (OrderFeatureImpl.getEditorPresenter hands it out).
 */
public class OrderDrataNoEditorFragment extends DrataNoHeaderFragment {
}
