package com.sg.norsalor.refactor.presentation.product_exp_date

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.lifecycle.withCreationCallback

/**
 * A product's expiry dates in a store or plant (ExpDateScreen): the ids and the document type come in
 * as extras and go to the view model's assisted factory.
 */
@AndroidEntryPoint(ComponentActivity::class)
class MedicalProductsExpirationDatesActivity : Hilt_MedicalProductsExpirationDatesActivity() {

    private val viewModel by viewModels<ProductExpDateViewModel>(
        extrasProducer = {
            defaultViewModelCreationExtras.withCreationCallback<ProductExpDateViewModelFactory> { factory ->
                factory.create(
                    intent.getLongExtra(EXTRA_PRODUCT_ID, 0L),
                    intent.getLongExtra(EXTRA_STORE_ID, 0L).takeIf { intent.hasExtra(EXTRA_STORE_ID) },
                    intent.getLongExtra(EXTRA_PLANT_ID, 0L).takeIf { intent.hasExtra(EXTRA_PLANT_ID) },
                    intent.getIntExtra(EXTRA_DOC_TYPE, 0)
                )
            }
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            ExpDateScreen(viewModel)
        }
    }

    companion object {
        private const val EXTRA_PRODUCT_ID = "PRODUCT_ID"
        private const val EXTRA_STORE_ID = "STORE_ID"
        private const val EXTRA_PLANT_ID = "PLANT_ID"
        private const val EXTRA_DOC_TYPE = "DOC_TYPE"

        @JvmStatic
        fun createIntent(context: Context, productId: Long, storeId: Long?, plantId: Long?, medicalDocType: Int): Intent =
            Intent(context, MedicalProductsExpirationDatesActivity::class.java).apply {
                putExtra(EXTRA_PRODUCT_ID, productId)
                storeId?.let { putExtra(EXTRA_STORE_ID, it) }
                plantId?.let { putExtra(EXTRA_PLANT_ID, it) }
                putExtra(EXTRA_DOC_TYPE, medicalDocType)
            }
    }
}
