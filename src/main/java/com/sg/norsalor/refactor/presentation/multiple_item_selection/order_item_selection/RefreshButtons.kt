/*
 * Renders a full-width column with a centred refresh heading and up to two right-aligned tappable
 * text rows. The inventory row shows only when ReadinessChecks allows viewing remaining inventory,
 * and the quota row needs both the feature-three flag from AppUtils and quota permission. Taps
 * only call the caller's lambdas, so the refresh work happens elsewhere.
 */
package com.sg.norsalor.refactor.presentation.multiple_item_selection.order_item_selection

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.state.ReadinessChecks
import app.ui.helpers.AppUtils
import com.sg.norsalor.R

@Composable
fun RefreshButtons(
    onRefreshInventoryClicked: () -> Unit,
    onRefreshQuotaClicked: () -> Unit,
) {
    // The outer 16dp horizontal padding adds to each row's own 16dp, so text sits 32dp in from the
    // edges.
    Column(
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp),
        verticalArrangement = Arrangement.SpaceAround,
        horizontalAlignment = Alignment.Start
    ) {
        // The heading has no click handler and only labels the actions below it.
        Text(
            text = stringResource(R.string.refresh_page),
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Center
        )
        if (ReadinessChecks.canViewInventoryRemaining()) {
            // Clickable comes after padding in the chain, so the padding lies outside the tap area
            // and only the inner text box responds.
            Text(
                text = stringResource(R.string.refresh_inventory),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .clickable { onRefreshInventoryClicked() },
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Right
            )
        }

        // Both conditions must hold; if either is false, only the heading and possibly the
        // inventory row remain.
        if (AppUtils.isFeatureThreeEnabled() && ReadinessChecks.canViewProductsQuota()) {
            Text(
                text = stringResource(R.string.refresh_inventory_quota),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .clickable { onRefreshQuotaClicked() },
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Right,
            )
        }
    }
}
