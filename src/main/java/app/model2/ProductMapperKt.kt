/*
 * Turns a SearchResult into SelectedProductData2 for the selection screens. Product2.copy builds a
 * fresh Product2 and fills it field by field from the source. toSelectedProductData passes the
 * result's own fields positionally, and the copy as the product. It also passes the caller's
 * forced plan and a key from selectionKey.
 */
package app.model2

import app.model4.ForcedProductPlanData
import app.model4.selectionKey

/** Creates a new [Product2] with the listed fields taken over from this one. */
fun Product2.copy(): Product2 {
    // Any field not assigned below, such as amount, keeps whatever Product2() sets, and
    // SelectedProductData2 later reads amount as its second id.
    val newProd = Product2()
    newProd.name = this.name
    newProd.versionCode = this.versionCode
    newProd.description = this.description
    newProd.code = this.code
    newProd.startDate = this.startDate
    newProd.quantity = this.quantity
    newProd.id = this.id
    newProd.parentId = this.parentId
    newProd.isSelected = this.isSelected
    newProd.isAvailable = this.isAvailable
    newProd.productCategory = this.productCategory
    newProd.isFavorite = this.isFavorite
    newProd.isDefault = this.isDefault
    newProd.revisionCode = this.revisionCode
    newProd.modifiedDate = this.modifiedDate
    newProd.summary = this.summary
    newProd.attributes = this.attributes
    newProd.productUnit = this.productUnit
    newProd.productPictures = this.productPictures
    newProd.productPackage = this.productPackage
    newProd.effectivePrices = this.getEffectivePrices()
    newProd.hyperLinks = this.hyperLinks
    newProd.tags = this.tags
    newProd.isHidden = this.isHidden
    newProd.barcodeData = this.barcodeData
    return newProd
}

/**
 * forcedProductPlan may be null and is stored as given; paramsKey is always derived from the whole
 * result.
 */
fun SearchResult.toSelectedProductData(forcedProductPlan: ForcedProductPlanData?): SelectedProductData2 {


    // The first thirteen arguments bind by position, so reordering SelectedProductData2's leading
    // parameters changes which value lands where; this.copy() reaches productData only because it
    // is the thirteenth.
    return SelectedProductData2(
        this.showPricePermission,
        this.sortOrder,
        this.isInStock,
        this.genericCode,
        this.genericName,
        this.code2,
        this.respitePolicyInterpretationText,
        this.size,
        this.position,
        this.isGift,
        this.expDateTFDataList,
        this.comment3,
        this.copy(),
        forcedPlanData = forcedProductPlan,
        paramsKey = selectionKey(this)
        , color = this.color
    )
}
