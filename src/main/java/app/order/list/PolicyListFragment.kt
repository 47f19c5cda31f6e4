/*
 * Policy list screen on top of FreeProductFragment that uses DrataNoViewFactory as its helper,
 * refreshes content once the base view exists, and hides locked policies that are unpaid.
 */
package app.order.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.model2.AbstractDocument

class PolicyListFragment : FreeProductFragment() {
     init {
        helper = DrataNoViewFactory()

    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view=super.onCreateView(inflater, container, savedInstanceState)

        refreshContent(true)

        return view
    }




    override fun filterVisibleItems(policies: List<AbstractDocument>): List<AbstractDocument>? {
        val filteredList: MutableList<AbstractDocument> = ArrayList()
        for (item in policies) {
            // Locked and paid is kept. Locked with paid false or null is dropped. Locked null or
            // false is kept whatever paid is.
            if (item.locked == true && item.paid == true) {
                filteredList.add(item)
            }
            else if (item.locked != true) {
                filteredList.add(item)
            }


        }
        return filteredList
    }

}
