package com.sg.norsalor.refactor.presentation.medical_spec

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.lifecycle.withCreationCallback

/**
 * Shows a product's medical specifications (MedicalSpecScreen) for one line of the item selection:
 * the product id, the inventory text the line has worked out and the document type come in as extras
 * and go to the view model's assisted factory.
 */
@AndroidEntryPoint(ComponentActivity::class)
class MedicalSpecificationsActivity : Hilt_MedicalSpecificationsActivity() {

    private val viewModel by viewModels<MedicalSpecViewModel>(
        extrasProducer = {
            defaultViewModelCreationExtras.withCreationCallback<MedicalSpecViewModelFactory> { factory ->
                factory.create(
                    intent.getLongExtra(EXTRA_PRODUCT_ID, 0L),
                    intent.getStringExtra(EXTRA_CALCULATED_INVENTORY) ?: "",
                    intent.getIntExtra(EXTRA_DOC_TYPE, 0)
                )
            }
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MedicalSpecScreen(viewModel)
        }
    }

    companion object {
        private const val EXTRA_PRODUCT_ID = "PRODUCT_ID"
        private const val EXTRA_CALCULATED_INVENTORY = "CALCULATED_INVENTORY"
        private const val EXTRA_DOC_TYPE = "DOC_TYPE"

        @JvmStatic
        fun createIntent(context: Context, productId: Long, calculatedInventory: String?, docType: Int): Intent =
            Intent(context, MedicalSpecificationsActivity::class.java)
                .putExtra(EXTRA_PRODUCT_ID, productId)
                .putExtra(EXTRA_CALCULATED_INVENTORY, calculatedInventory)
                .putExtra(EXTRA_DOC_TYPE, docType)
    }
}
