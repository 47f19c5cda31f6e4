/*
 * Turns a flat list of policy interpretations into a sectioned list for a RecyclerView. The
 * constructor groups entries by benefit type and emits a header followed by that type's entries,
 * in the fixed order Discount, FreeProduct, SettlementRespite. The flattened list is built once
 * and never changed, so the item count and positions stay stable. Every row uses the same
 * single-text layout, and the view holder tells headers from entries by the model's type and
 * styles them differently.
 */
package policy.ui

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.SingleTextBinding
import app.model4.PlanBenefit
import app.model4.PolicyInterpretationData
import com.sg.norsalor.R

internal class PolicyInterpretationAdapter(
    policyInterpretations: List<PolicyInterpretationData>,
) : RecyclerView.Adapter<PolicyInterpretationAdapter.ItemViewHolder>() {

    /**
     * Flat row list in display order, with headers and entries interleaved, so each position maps
     * directly to one row.
     */
    private val items: MutableList<PolicyInterpretationAdapterModel> = mutableListOf()

    init {
        // Order across types is lost, but order within each type is kept. Entries whose type is
        // None have no block below, so they are dropped. Example: [FreeProduct A, Discount B, None
        // C] gives Discount header, B, FreeProduct header, A, which is four rows.
        policyInterpretations
            .groupBy { it.policyType }
            .apply {
                get(PlanBenefit.Discount)?.let { discounts ->

                    if (discounts.isNotEmpty()) {
                        // The header's title text is never displayed, because bind picks a string
                        // resource from the policy type instead.
                        items.add(PolicyInterpretationAdapterModel("Discount", PlanBenefit.Discount, PolicyItemType.Header))

                        items.addAll(discounts.map {
                            PolicyInterpretationAdapterModel(it.title, it.policyType, type = PolicyItemType.Item)
                        })
                    }
                }

                get(PlanBenefit.FreeProduct)?.let { frees ->

                    if (frees.isNotEmpty()) {
                        items.add(PolicyInterpretationAdapterModel("FreeProduct", PlanBenefit.FreeProduct, PolicyItemType.Header))

                        items.addAll(frees.map {
                            PolicyInterpretationAdapterModel(it.title, it.policyType, type = PolicyItemType.Item)
                        })
                    }
                }

                get(PlanBenefit.SettlementRespite)?.let { settlements ->
                    if (settlements.isNotEmpty()) {
                        items.add(PolicyInterpretationAdapterModel("SettlementRespite", PlanBenefit.SettlementRespite, PolicyItemType.Header))
                        items.addAll(settlements.map {
                            PolicyInterpretationAdapterModel(it.title, it.policyType, type = PolicyItemType.Item)
                        })
                    }
                }
            }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * viewType is ignored because headers and entries share one layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(parent)
    }

    inner class ItemViewHolder(
        parent: ViewGroup,
        private val itemBinding: SingleTextBinding = SingleTextBinding.inflate(LayoutInflater.from(parent.context),
            parent,
            false),
    ) : RecyclerView.ViewHolder(itemBinding.root) {

        fun bind(item: PolicyInterpretationAdapterModel) {
            if (item.type == PolicyItemType.Header) {

                // The None branch keeps the when exhaustive, although the constructor never builds
                // a None header.
                val titleRes = when (item.policyType) {
                    PlanBenefit.None -> R.string.all_items
                    PlanBenefit.Discount -> R.string.discount
                    PlanBenefit.FreeProduct -> R.string.free_products
                    PlanBenefit.SettlementRespite -> R.string.settlement_respite
                }
                val title = itemBinding.textView.context.getString(titleRes)
                itemBinding.textView.text = title
                itemBinding.root.setBackgroundColor(Color.TRANSPARENT)
            } else {
                itemBinding.textView.text = item.title
                // Entries get a tint per benefit type while headers stay transparent, which is the
                // only styling difference between the two besides their text.
                itemBinding.root.setBackgroundColor(when (item.policyType) {
                    PlanBenefit.Discount -> Color.parseColor("#DBF8E3")
                    PlanBenefit.FreeProduct -> Color.parseColor("#EAEAEA")
                    PlanBenefit.SettlementRespite -> Color.parseColor("#F8F0DB")
                    PlanBenefit.None -> Color.TRANSPARENT
                })

            }
        }
    }
}
