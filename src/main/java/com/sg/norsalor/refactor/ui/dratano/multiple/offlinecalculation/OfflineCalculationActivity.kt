package com.sg.norsalor.refactor.ui.dratano.multiple.offlinecalculation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import app.location.ui.AppTheme
import app.model2.FormSection
import app.model2.Plan
import app.model2.SalesDocument
import com.sg.norsalor.refactor.presentation.product_exp_date.MedicalProductsExpirationDatesActivity
import com.sg.norsalor.ui.base.BaseActivity
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.lifecycle.withCreationCallback
import policy.ui.PolicyInterpretationDialog
import policy.ui.PolicyInterpretationsDialogArgument

/**
 * The offline estimate of a document (OfflineCalculationScreen): the document, and the plant and store its
 * expiry dates are read from, come in as extras and go to the view model's assisted factory. Nothing in the
 * first commit opens it.
 */
@AndroidEntryPoint(BaseActivity::class)
class OfflineCalculationActivity : Hilt_OfflineCalculationActivity() {

    private val viewModel by viewModels<OfflineCalculationViewModel>(
        extrasProducer = {
            defaultViewModelCreationExtras.withCreationCallback<OfflineCalculationViewModelFactory> { factory ->
                factory.create(
                    intent.getSerializableExtra(EXTRA_DOCUMENT) as SalesDocument,
                    intent.getSerializableExtra(EXTRA_PLANT) as Plan?,
                    intent.getSerializableExtra(EXTRA_STORE) as FormSection?,
                )
            }
        }
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            AppTheme.ThemedContent {
                OfflineCalculationScreen(
                    viewModel,
                    navigateToExpDateScreen = { productId, storeId, plantId ->
                        // 1: a sales order, the only document whose lines the view model loads expiry dates for.
                        startActivity(MedicalProductsExpirationDatesActivity.createIntent(this, productId, storeId, plantId, 1))
                    },
                    navigateToPolicyScreen = { productId, name, code, secondCode, filters ->
                        PolicyInterpretationDialog.newInstance(PolicyInterpretationsDialogArgument(productId, name, code, secondCode, filters))
                            .show(supportFragmentManager, "POLICY_INTERPRETATIONS_DIALOG")
                    },
                )
            }
        }
    }

    companion object {
        private const val EXTRA_DOCUMENT = "DOCUMENT"
        private const val EXTRA_PLANT = "PLANT"
        private const val EXTRA_STORE = "STORE"

        @JvmStatic
        fun createIntent(context: Context, document: SalesDocument, plant: Plan?, store: FormSection?): Intent =
            Intent(context, OfflineCalculationActivity::class.java)
                .putExtra(EXTRA_DOCUMENT, document)
                .putExtra(EXTRA_PLANT, plant)
                .putExtra(EXTRA_STORE, store)
    }
}
