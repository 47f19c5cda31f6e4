/*
 * Turns a selected product's effective prices into badge texts, with one enum constant per pricing
 * situation, each overriding the same two abstract methods. Every mode maps a pricing record's
 * unit "1" to the sale badge and unit "2" to the consumer badge, and fills each only when
 * ShowPricePermission grants that side; factors pass through AppUtils.formatDecimal. TWO_PRICE
 * alone adds a profit margin badge, which also needs the showProfitMargin setting for the
 * session's current user. The caller picks the constant, and ONE_PRICE and TWO_PRICE index the
 * price list directly, so they rely on being chosen for lists of that size.
 */
package app.pricing

import app.model2.PricingRecord
import app.model2.Product2
import app.model2.SelectedProductData2
import app.sales.ServiceLocator
import app.util.AppUtils
import app.util.SessionManager
import com.sg.norsalor.business.exception.BusinessException
import kotlin.jvm.internal.Ref

enum class PriceBadgeMode {
    /**
     * حالتی که قیمتی وجود ندارد
     */
    NO_PRICE {
        override fun isPriceInfoClickable(selectedProductData: SelectedProductData2): Boolean {
            return false
        }

        override fun getPriceBadgesTexts(selectedProductData: SelectedProductData2): Triple<String?, String?, String?> {
            // No badges are produced and neither prices nor permissions are read.
            return Triple<String?, String?, String?>(null, null, null)
        }
    },

    HAS_NO_PERMISSION {
        override fun isPriceInfoClickable(selectedProductData: SelectedProductData2): Boolean {
            return false
        }

        override fun getPriceBadgesTexts(selectedProductData: SelectedProductData2): Triple<String?, String?, String?> {
            // Returns the same empty Triple as NO_PRICE without looking at the product, so every
            // badge stays hidden.
            return Triple<String?, String?, String?>(null, null, null)
        }
    },

    /**
     * حالتی که یک قیمت داریم
     */
    ONE_PRICE {
        override fun isPriceInfoClickable(selectedProductData: SelectedProductData2): Boolean {
            return false
        }

        override fun getPriceBadgesTexts(selectedProductData: SelectedProductData2): Triple<String?, String?, String?> {
            val showPricePermission = selectedProductData.showPricePermission
            var saleBadge: String? = null
            var consumerBadge: String? = null
            // Only the first effective price is read, so an empty list throws
            // IndexOutOfBoundsException; a unit other than "1" or "2", or a denied permission,
            // leaves both badges null.
            val pricingRecord = selectedProductData.productData.effectivePrices[0]
            if ("1" == pricingRecord.unit && showPricePermission.sale) {
                saleBadge = AppUtils.formatDecimal(pricingRecord.factor)
            } else if ("2" == pricingRecord.unit && showPricePermission.consumer) {
                consumerBadge = AppUtils.formatDecimal(pricingRecord.factor)
            }
            return Triple<String?, String?, String?>(saleBadge, consumerBadge, null)
        }
    },

    /**
     * حالت دارای دو قیمت فروش مصرف کننده و فروش پخش
     */
    TWO_PRICE {
        // Writes into whichever ref matches the record's unit, so two calls can fill the sale and
        // consumer slots through the same shared outputs.
        private fun pickPrice(
            saleBadge: Ref.ObjectRef<String?>,
            consumerBadge: Ref.ObjectRef<String?>,
            pricingRecord: PricingRecord,
            showPricePermission: ShowPricePermission
        ) {
            if ("1" == pricingRecord.unit && showPricePermission.sale) {
                saleBadge.element = AppUtils.formatDecimal(pricingRecord.factor)
            } else if ("2" == pricingRecord.unit && showPricePermission.consumer) {
                consumerBadge.element = AppUtils.formatDecimal(pricingRecord.factor)
            }
        }

        override fun isPriceInfoClickable(selectedProductData: SelectedProductData2): Boolean {
            return false
        }

        override fun getPriceBadgesTexts(selectedProductData: SelectedProductData2): Triple<String?, String?, String?> {
            val saleBadge = Ref.ObjectRef<String?>()
            val consumerBadge = Ref.ObjectRef<String?>()
            val showPricePermission = selectedProductData.showPricePermission
            // The margin comes from productData.prices, the full list, not from effectivePrices
            // like the badges.
            val profitMargin = getProfitMarginText(selectedProductData.productData)
            pickPrice(
                saleBadge,
                consumerBadge,
                selectedProductData.productData.effectivePrices[0],
                showPricePermission
            )
            // Indices 0 and 1 must exist; when both records carry the same unit, this second call
            // overwrites the first call's value for that slot.
            pickPrice(
                saleBadge, consumerBadge, selectedProductData.productData.effectivePrices[1],
                showPricePermission
            )
            // A margin text of "12" becomes "12%"; a null or empty margin leaves the third slot
            // null.
            val profitMarginBadge =
                if (profitMargin != null && profitMargin.isNotEmpty())
                    "%s%%".format(profitMargin)
                else null
            return Triple<String?, String?, String?>(
                saleBadge.element, consumerBadge.element,
                profitMarginBadge
            )
        }

        // درصد سود فقط در صورت فعال بودن تنظیم نمایش آن برگردانده میشود
        private fun getProfitMarginText(productData: Product2): String? {
            var consumerPrice = ""
            var salePrice = ""
            // If a unit occurs more than once the last record's factor wins, and a missing unit
            // leaves its string empty before it is handed to calculateDiscountPercent.
            for (pricingRecord in productData.prices) {
                if (pricingRecord.unit == "2") {
                    consumerPrice = pricingRecord.factor
                } else if (pricingRecord.unit == "1") {
                    salePrice = pricingRecord.factor
                }
            }
            val profitMargin = AppUtils.calculateDiscountPercent(consumerPrice, salePrice)
            var showProfitMargin = false
            try {
                // A BusinessException from the setting lookup is swallowed and leaves
                // showProfitMargin false, so the margin is hidden instead of the whole badge build
                // failing.
                showProfitMargin = ServiceLocator.getSettingService().checkSettingValue(
                    "showProfitMargin",
                    SessionManager.getInstance().currentUserId
                )
            } catch (ignored: BusinessException) {
            }
            return if (!showProfitMargin || profitMargin == null || profitMargin.isEmpty())
                null
            else
                profitMargin
        }
    },

    /**
     * بیشتر از یک قیمت داریم
     */
    MORE_THAN_TWO_PRICE {
        override fun isPriceInfoClickable(selectedProductData: SelectedProductData2): Boolean {
            // The only mode whose price info is clickable.
            return true
        }

        override fun getPriceBadgesTexts(selectedProductData: SelectedProductData2): Triple<String?, String?, String?> {
            val prices = selectedProductData.productData.effectivePrices
            val showPricePermission = selectedProductData.showPricePermission
            var saleBadge: String? = null
            var consumerBadge: String? = null
            // A single price is handled exactly like ONE_PRICE, and an empty list falls through to
            // no badges.
            if (prices.size == 1) {
                if ("1" == prices[0].unit && showPricePermission.sale) {
                    saleBadge = AppUtils.formatDecimal(prices[0].factor)
                } else if ("2" == prices[0].unit && showPricePermission.consumer) {
                    consumerBadge = AppUtils.formatDecimal(prices[0].factor)
                }
            } else if (prices.size > 1) {
                var countSale = 0
                var countCons = 0
                // Records whose unit lacks permission are skipped and not counted; each badge
                // keeps the last matching factor.
                for (i in prices) {
                    if ("1" == i.unit && showPricePermission.sale) {
                        saleBadge = AppUtils.formatDecimal(i.factor)
                        countSale++
                    } else if ("2" == i.unit && showPricePermission.consumer) {
                        consumerBadge = AppUtils.formatDecimal(i.factor)
                        countCons++
                    }
                }
                // Net effect of this chain: a badge survives only when exactly one permitted
                // record has its unit. Example: units "1", "1", "2" with both permissions give
                // countSale 2 and countCons 1, so the sale badge is cleared and the consumer badge
                // kept.
                if (countSale > 1 && countCons > 1) {
                    // اگر بیشتر از یک فروش پخش داشته باشیم و بیش از یک فروش مصرف کننده هم داشته باشیم
                    saleBadge = null
                    consumerBadge = null
                } else if (countSale > 1 && countCons == 0) {
                    // اگر بیشتر از یک فروش پخش داشته باشیم اما اصلا فروش مصرف کننده‌ای نداشته باشیم
                    saleBadge = null
                    consumerBadge = null
                } else if (countSale == 0 && countCons > 1) {
                    // اگر بیشتر از یک فروش مصرف کننده داشته باشیم اما اصلا فروش پخشی نداشته باشیم
                    saleBadge = null
                    consumerBadge = null
                } else if (countSale == 1 && countCons > 1) {
                    // اگر دقیقا  یک فروش پخش داشته باشیم و بیش از یک فروش مصرف کننده داشته باشیم
                    consumerBadge = null
                } else if (countCons == 1 && countSale > 1) {
                    // اگر بیش از یک فروش پخش داشته باشیم و دقیقا یک فروش مصرف کننده داشته باشیم
                    saleBadge = null
                } else if (countSale == 1 && countCons == 1) {
                    // اگر دقیقا یک فروش پخش و دقیقا یک فروش مصرف کننده داشته باشیم
                    selectedProductData.productData.prices.size
                }
            }
            return Triple<String?, String?, String?>(saleBadge, consumerBadge, null)
        }
    };

    abstract fun isPriceInfoClickable(selectedProductData: SelectedProductData2): Boolean
    /**
     * The Triple holds sale badge, consumer badge and profit margin badge in that order; a null
     * slot means that badge is not shown.
     */
    abstract fun getPriceBadgesTexts(selectedProductData: SelectedProductData2): Triple<String?, String?, String?>
}
