/*
 * Holds composable lambdas for parts of a supplier filter screen: a header with a title and
 * divider, confirm and cancel button labels, and a supplier list built from fixed sample data.
 * surfaceContent shows that same list inside a Surface. The lambdas share no state and read only
 * string resources, so they can be called in any order.
 */
package com.sg.norsalor.refactor.presentation.filter_sort

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import com.sg.norsalor.R
import app.model4.SupplierData
import app.format.TopBar

object FilterSortLambdas {
    val columnDividerContent: @Composable () -> Unit = {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title is read from resources at composition time, so it follows the device
            // locale.
            TopBar(stringResource(R.string.filtering_suppliers))
            HorizontalDivider()
        }
    }

    // Label of the confirm Button
    val buttonLabelContent: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(stringResource(R.string.confirm))
    }

    // Label of the cancel OutlinedButton
    val outlinedButtonLabelContent: @Composable RowScope.() -> Unit = {
        androidx.compose.material3.Text(stringResource(R.string.cancel))
    }

    /**
     * Passes a fixed query and four suppliers, the second and third with true as their second
     * argument. All four callbacks do nothing, so input changes nothing here.
     */
    val filterListContent: @Composable () -> Unit = {
        SupplierFilterContent(
            query = "خم پرپیچ",
            suppliers = listOf(
                SupplierUIModel(
                    SupplierData(1, 1, "123", "تامین کن"), false
                ),
                SupplierUIModel(
                    SupplierData(2, 2, "234", "تامین کردم"), true
                ),
                SupplierUIModel(
                    SupplierData(3, 3, "345", "جان من؟"), true
                ),
                SupplierUIModel(
                    SupplierData(4, 4, "456", "جان تو"), false
                )
            ),
            filterSuppliers = {},
            selectSupplier = { _, _ -> },
            navigateBackWithResult = {},
            navigateBack = {}
        )
    }

    val surfaceContent: @Composable () -> Unit = {
        Surface {
            // Calls the stored lambda inside the Surface, which gives the list the theme's surface
            // background.
            filterListContent()
        }
    }
}
