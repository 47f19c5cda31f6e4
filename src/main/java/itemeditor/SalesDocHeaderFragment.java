package itemeditor;

import com.sg.norsalor.ui.salesdoceditor.common.DrataNoHeaderFragment;

/**
 * Header of the cold definitive sales invoice editor: the common document header, with nothing
 * of its own (ColdDefinitiveSalesInvoiceFlow.getEditorPresenter hands it out).
 */
public class SalesDocHeaderFragment extends DrataNoHeaderFragment {
}
