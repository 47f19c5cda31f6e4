/*
 * Configures the modified invoice's header fragment. It gives the base header a new TorroFenConfig
 * as payerService and sets up the payer and payment agreement spinners. Once the section helper is
 * initialised, it hides, disables or conditionally enables fixed views in the hosting
 * ModifyInvoiceActivity.
 */
package app.torrofen

import android.view.View
import app.ui.helpers.AppUtils
import com.sg.norsalor.ui.salesdoceditor.common.DrataNoHeaderFragment
import com.sg.norsalor.ui.salesdoceditor.mi.ModifyInvoiceActivity

class TorroFenEditorFragment : DrataNoHeaderFragment() {

    /** The modified invoice's editor that holds this header. */
    private val frag get() = activity as ModifyInvoiceActivity

    init {
        // A fresh TorroFenConfig, so its position stays -1.
        payerService = TorroFenConfig()
    }

    override fun getTitleRes(): Int {
        return 2131888706
    }

    override fun initializeSpinners() {
        super.initializeSpinners()
        setupPayerSpinner()
        this.setupPaymentAgreementSpinner(true)
    }

    override fun updateSpinnerEnabledState() {
        activity!!.findViewById<View>(2131363911)!!.visibility = View.GONE
        activity!!.findViewById<View>(2131363839)!!.visibility = View.GONE
        activity!!.findViewById<View>(2131363840)!!.visibility =
            View.GONE
        activity!!.findViewById<View>(2131363912)!!.isEnabled = false
        activity!!.findViewById<View>(2131363841)!!.isEnabled = false
        activity!!.findViewById<View>(2131363923)!!.isEnabled = false
        activity!!.findViewById<View>(2131363926)!!.isEnabled = false
        activity!!.findViewById<View>(2131363843)!!.isEnabled = false
        activity!!.findViewById<View>(2131363837)!!.isEnabled = false
        // Enabled only when hasFlagOne accepts the settlement status, the customer is not a
        // constant cash customer and the document is not read-only; the next view drops the first
        // condition.
        activity!!.findViewById<View>(2131362440)!!.isEnabled =
            AppUtils.hasFlagOne(
                frag.modifySettlementStatus
            ) && !frag.isConstantCashCustomer && !frag.isDocumentReadOnly
        activity!!.findViewById<View>(2131363914)!!.isEnabled =
            !frag.isConstantCashCustomer && !frag.isDocumentReadOnly
    }

    override fun initSectionHelper() {
        super.initSectionHelper()
        // Runs after super.initSectionHelper, so the states set above are applied last in this
        // method.
        updateSpinnerEnabledState()
    }
}
