/*
 * Shows a product's expiration dates with Jetpack Compose. ExpDateScreen collects the view model's
 * state flow and passes each ScreenState snapshot to ScreenContent. ScreenContent builds a
 * Scaffold: a grey header with the product's title, code, optional inventory total and optional
 * secondary code, and a body whose list of expiration entries is drawn by ExpirationList. The flag
 * m7 controls both the header's inventory total and each row's quantity text, so amounts appear in
 * both places or in neither. The screen only reads state and sends no events back to the view
 * model.
 */
package com.sg.norsalor.refactor.presentation.product_exp_date

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sg.norsalor.R
import app.amount.input.LabeledValueRow
import app.amount.input.Tag
import app.format.formatDecimal
import app.format.ScreenState

@Composable
fun ExpDateScreen(viewModel: ProductExpDateViewModel) {
    // Collection pauses while the lifecycle is below STARTED, and each new emission recomposes
    // ScreenContent with the latest snapshot.
    val state by viewModel.state.collectAsStateWithLifecycle()
    ScreenContent(state)
}

/**
 * Reads everything from state.data and does not branch on any other part of ScreenState.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ScreenContent(
    state: ScreenState<ProductExpDateState>,
) {
    Scaffold(
        topBar = {
            Column {
                // The header row sits inside the top bar, so it stays fixed while the expiration
                // list below scrolls.
                Row(
                    modifier = Modifier
                        .background(color = Color(0xFFF3F3F3))
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Column {
                        Text(
                            text = state.data.product.productTitle,
                            style = MaterialTheme.typography.titleMedium
                        )

                        Spacer(modifier = Modifier.height(8.dp))

                        // With at most two items per row and each item weighted at .5f, code and
                        // inventory share the first row; when all three fields are present, the
                        // plant field wraps onto a second row.
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            maxItemsInEachRow = 2,
                        ) {
                            LabeledValueRow(
                                label = stringResource(R.string.code),
                                value = state.data.product.code,
                                modifier = Modifier.weight(.5f)
                            )

                            // The inventory total shows only when m7 is true, matching the
                            // hasAmount flag that ExpirationList receives below.
                            if (state.data.m7) {
                                LabeledValueRow(
                                    label = stringResource(R.string.inventory),
                                    value = state.data.totalAmount.formatDecimal(),
                                    modifier = Modifier.weight(.5f)
                                )
                            }

                            // If secondaryCode is null, no plant field is drawn. Otherwise a colon
                            // is appended to the plant label's text here.
                            state.data.product.secondaryCode?.let {
                                LabeledValueRow(
                                    label = "${stringResource(R.string.plant)}:",
                                    value = it,
                                    modifier = Modifier.weight(.5f)
                                )
                            }
                        }
                    }
                }
                // Separates the grey header from the scaffold content.
                HorizontalDivider(
                    color = Color(0xFFB6B6B6),
                )
            }

        },
        content = { paddingValues ->

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
            ) {
                Text(
                    text = stringResource(R.string.expiration_date),
                    modifier = Modifier.padding(start = 16.dp, top = 16.dp),
                    style = MaterialTheme.typography.titleMedium
                )
                // The weight of 1f gives the list all height left below the section title. Entries
                // are shown in the order expDate already has, because nothing here sorts them.
                ExpirationList(
                    sortedExpirations = state.data.expDate,
                    hasAmount = state.data.m7,
                    modifier = Modifier.weight(1f)
                )
            }
        },
    )
}

@Composable
private fun ExpirationList(
    sortedExpirations: List<DocumentLine>,
    hasAmount: Boolean,
    modifier: Modifier = Modifier
) {
    // Each row is keyed by its jalaliDate, so every date must be unique within the list, because
    // lazy list keys must not repeat.
    LazyColumn(
        content = {
            itemsIndexed(
                items = sortedExpirations,
                key = { _, item -> item.jalaliDate }
            ) { index, item ->

                Row(
                    modifier = modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The tag's fill and text colours come from each entry's expColors, so the
                    // colour of each date comes entirely from the state.
                    Tag(
                        containerColor = item.expColors.backgroundColor,
                        contentColor = item.expColors.textColor,
                        shape = RoundedCornerShape(8.dp)
                    ) {
                        Text(
                            item.jalaliDate,
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
                        )
                    }
                    // When hasAmount is false, the row holds only the date tag, which SpaceBetween
                    // leaves at the start.
                    if (hasAmount) {
                        Text(
                            text = "${stringResource(R.string.inventory)} ${item.quantity.formatDecimal()}",
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }

                // No divider after the last row
                if (index != sortedExpirations.lastIndex) {
                    // For three entries, dividers follow indexes 0 and 1 only. A single entry has
                    // lastIndex 0, so it gets no divider.
                    HorizontalDivider(
                        modifier = modifier
                            .padding(horizontal = 16.dp)
                    )
                }
            }
        }
    )
}
