/*
 * Adds the locally missing sales-policy ids to policy lookup failures, asks the user whether to
 * download them, and reports how the download went. The attach methods rebuild the exception so
 * that its FinderException carries an id array whose index 0 is a document number or -1. On OK,
 * showMissPoliciesDialog passes that exception to fetchMissingPolicies, which saves index 0 in
 * pendingDocNumber and sends the other ids as a REST request. handleMissPoliciesResult then reads
 * the response intent and clears pendingDocNumber, and a second fetch before the result arrives
 * overwrites the pending number.
 */
package app.policy

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import app.model2.Invoice
import app.model2.AbstractDocument
import app.sales.ServiceLocator
import app.ui.helpers.UiHelper as DialogHelper
import com.google.gson.Gson
import com.sg.norsalor.R
import com.sg.norsalor.business.exception.BusinessException
import com.sg.norsalor.cl.http.rest.RestServiceController
import com.sg.norsalor.dao.exception.FinderException
import com.sg.norsalor.processor.model.TorroFenPolicyResult
import com.sg.norsalor.processor.model.ModifiedSaleDoc

object MissingPolicyHelper {
    /**
     * Holds the document number of the request in flight. fetchMissingPolicies sets it, and
     * handleMissPoliciesResult shows it and resets it to null after a successful result that has a
     * callback intent.
     */
    private var pendingDocNumber: Long? = null

    /**
     * Returns true only when the direct cause is a FinderException with the same entity name the
     * attach methods check; a null exception or any other cause gives false.
     */
    @JvmStatic
    fun isSalesPolicyFinderError(e: Exception?): Boolean {
        val cause = e?.cause
        return cause is FinderException && cause.entityName == "سیاست فروش"
    }

    /**
     * Returns the exception unchanged unless its cause is the policy FinderException. In that case
     * it builds a new BusinessException whose FinderException keeps the original as its cause and
     * carries the document number followed by the missing policy ids as field values.
     */
    @JvmStatic
    fun attachSaleDocMissPolicies(serverModel: ModifiedSaleDoc, e: BusinessException): BusinessException {
        var ex = e
        val cause = e.cause
        if (cause is FinderException && cause.entityName.equals("سیاست فروش")) {
            val policyIDs = collectSaleDocPolicyIds(serverModel)
            ex = BusinessException(
                FinderException(
                    cause, cause.entityName, cause.fieldNames,
                    policyIDs
                )
            )
        }
        return ex
    }

    /**
     * Wraps the exception the same way as attachSaleDocMissPolicies, but the id array comes from
     * the invoice and starts with -1 instead of a document number.
     */
    @JvmStatic
    fun attachProductMissPolicies(productDrataNoData: Invoice, e: BusinessException): BusinessException {
        var ex = e
        val cause = e.cause
        if (cause is FinderException && cause.entityName.equals("سیاست فروش")) {
            val policyIDs = collectProductSalesPolicyIds(productDrataNoData)
            ex = BusinessException(
                FinderException(
                    cause, cause.entityName, cause.fieldNames,
                    policyIDs
                )
            )
        }
        return ex
    }

    /**
     * OK hands the exception to fetchMissingPolicies, while the skip button has no listener.
     */
    @JvmStatic
    fun showMissPoliciesDialog(exception: Exception, activity: Activity) {
        DialogHelper.showOptionalDialog(
            activity,
            R.string.message_sync_history,
            R.string.msg_miss_sale_policies,
            R.string.button_ok, { di, i ->
                fetchMissingPolicies(exception, activity, di, i)
            }, R.string.button_skip, null
        )
    }

    private fun fetchMissingPolicies(
        e: Exception,
        activity: Activity,
        di: DialogInterface,
        i: Int
    ) {
        // The cast and the !! throw unless the cause is a FinderException whose field values are
        // the Long array built by an attach method, so this path expects exceptions from those
        // methods.
        val ex = e.cause as FinderException?
        val policyIDs = ex!!.fieldValues as Array<Long>
        // The first entry holds the document number, the rest are the missing policy ids
        pendingDocNumber = policyIDs[0]
        // pendingDocNumber is set before sending so that handleMissPoliciesResult can name the
        // document.
        startMissPoliciesRequest(activity, removeAt(policyIDs, 0))
    }

    /**
     * Collects ids in this order: the document number, the document-level policy results, then
     * each item's results; items whose results are null are skipped.
     */
    private fun collectSaleDocPolicyIds(serverModel: ModifiedSaleDoc): Array<Long> {
        val policyIds = mutableListOf<Long>()

        policyIds.add(serverModel.number.toLong())
        policyIds.addAll(
            serverModel.policyResults
                .map { policyResult: TorroFenPolicyResult ->
                    policyResult.policyId
                })

        val items = serverModel.items
        for (item in items) {
            val itemPolicyResults = item.policyResults
            if (itemPolicyResults != null) {
                policyIds.addAll(
                    itemPolicyResults
                    .map { policyResult: TorroFenPolicyResult ->
                        policyResult.policyId
                    })
            }
        }

        // Asks the sales-policy business layer which of the collected ids are already stored,
        // passing the whole list with the number included.
        val policies: List<Long> =
            ServiceLocator.getSalesPolicyBiz().findStoredSalesPolicySrvPks(policyIds.toTypedArray())
        // Drops ids already stored locally and then removes duplicates while keeping first-seen
        // order. For example, [12, 5, 7, 5] with 7 found gives [12, 5]. The number at index 0 is
        // always kept in place, whatever ids follow it.
        return (listOf(policyIds[0]) + excludeIds(policyIds.drop(1), policies).distinct()).toTypedArray()
    }

    private fun collectProductSalesPolicyIds(productDrataNoData: Invoice): Array<Long> {
        val policyIds = mutableListOf<Long>()

        // Placeholder in the document-number slot
        policyIds.add(-1L)
        // Ids come from each result's status.linkedId, first at invoice level and then per item.
        policyIds.addAll(productDrataNoData.salesPolicyResults.map { it.status.linkedId })

        for (item in productDrataNoData.drataNoItems) {
            val orderLines: List<AbstractDocument>? = item.policyResults
            if (orderLines != null) {
                policyIds.addAll(orderLines.map { it.status.linkedId })
            }
        }

        val existingPolicies: List<Long> =
            ServiceLocator.getSalesPolicyBiz().findStoredSalesPolicySrvPks(policyIds.toTypedArray())
        // removeAll drops every occurrence, index 0 included if it matches, before duplicates are
        // collapsed. Example: [-1, 4, 8, 4] with 8 stored becomes [-1, 4, 4] and then [-1, 4].
        for (p in existingPolicies) {
            policyIds.removeAll { it == p }
        }

        return policyIds.distinct().toTypedArray()
    }

    /**
     * Ids travel as a JSON array string. The controller shows a progress dialog but no
     * confirmation, and the response is later matched by the action type that
     * handleMissPoliciesResult checks.
     */
    private fun startMissPoliciesRequest(activity: Activity, missPoliciesId: Array<Long>) {
        val intent = Intent()
        intent.putExtra("salesPolicyIDs ", Gson().toJson(missPoliciesId))
        intent.putExtra("SHOW_PROGRESS_DIALOG", true)
        intent.putExtra("SHOW_CONFIRM_DIALOG", false)
        RestServiceController.getInstance().sendRequest(
            activity,
            "ACTION_TYPE_GET_MISS_POLICIES",
            intent, null
        )
    }

    /**
     * Returns at once for any intent whose ACTION_TYPE is absent or is not the miss-policies
     * action; the comparison ignores case.
     */
    @JvmStatic
    fun handleMissPoliciesResult(activity: Activity, intent: Intent) {
        val actionType = intent.getStringExtra("ACTION_TYPE")
        if (actionType == null || !actionType.equals("ACTION_TYPE_GET_MISS_POLICIES", ignoreCase = true)) {
            return
        }
        // A missing result code defaults to 2 and is handled as a failure. Code 1 counts only
        // while a document number is pending, and other codes do nothing.
        val resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", 2)
        if (resultCode == 1 && pendingDocNumber != null) {
            val confirmIntent: Intent? =
                intent.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA")
            if (confirmIntent != null) {
                // A positive number fills the document template, so 12 names document 12; the -1
                // invoice placeholder or zero gives the generic message.
                val docMessagePart = if (pendingDocNumber != null) {
                    if (pendingDocNumber!! > 0) activity.getString(R.string.template_miss_policies_doc, "" + pendingDocNumber) else activity.getString(R.string.message_miss_policies_generic)
                } else {
                    activity.getString(R.string.message_miss_policies_generic)
                }
                DialogHelper.showMessageDialog(
                    activity,
                    R.string.message_sync_history,
                    docMessagePart,
                    R.string.button_ok
                ) { dialog, which -> ignoreDialogClick(dialog, which) }
                // The number is cleared only after the dialog is shown, so a success without a
                // callback intent leaves it pending.
                pendingDocNumber = null
            }
        } else if (resultCode == 2) {
            // Shows the service's exception message, which is null when that extra is absent.
            DialogHelper.showSimpleMessageDialog(
                activity,
                R.string.message_sending_miss_policy_failed,
                intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE")
            )
        }
    }

    /**
     * Does nothing; it serves as the OK listener of the success dialog.
     */
    private fun ignoreDialogClick(dialog: DialogInterface, which: Int) {
    }

    /**
     * Keeps input order and duplicates, dropping every element found in found; each check scans
     * found linearly.
     */
    private fun excludeIds(input: List<Long>, found: List<Long>): MutableList<Long> {
        val remaining = mutableListOf<Long>()
        for (policyId in input) {
            if (!found.contains(policyId)) {
                remaining.add(policyId)
            }
        }
        return remaining
    }
    /**
     * Returns the original array for an out-of-range index, otherwise a new array one element
     * shorter with that index skipped; index 0 of [12, 5, 9] gives [5, 9].
     */
    private fun removeAt(arr: Array<Long>, index: Int): Array<Long> {
        if (index < 0 || index >= arr.size) return arr
        val copy = Array<Long>(arr.size - 1){0}
        var j = 0
        for (i in arr.indices) {
            if (i != index) {
                copy[j++] = arr[i]
            }
        }
        return copy
    }
}
