/*
 * Renders each association entry as a padded block, with the product group name above a labelled
 * row that holds the authorization type. The entries sit in a lazily composed vertical list with
 * dividers between them, so only entries near the visible area are composed.
 */
package app.association.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.amount.input.LabeledValueRow
import app.model2.CustomerProductAssociationInfoData
import com.sg.norsalor.R

@Composable
fun AssociateList(list: List<CustomerProductAssociationInfoData>) {
    LazyColumn(modifier = Modifier.fillMaxWidth()) {
        // items(list.size) supplies an index, so each row reads its entry by position; an empty
        // list composes no rows.
        items(list.size) {
            val item = list[it]
            Column(modifier = Modifier.padding(8.dp)) {
                Text(
                    text = item.productGroupName,
                    style = MaterialTheme.typography.bodyLarge
                )
                // Long authorization type names are cut off with an ellipsis instead of wrapping.
                LabeledValueRow(
                    label = stringResource(R.string.associate_info_type_col),
                    value = item.authorizationTypeName,
                    valueFontSize = 14.sp,
                    modifier = Modifier.fillMaxWidth(),
                    overflow = TextOverflow.Ellipsis
                )
            }
            HorizontalDivider()
          }
    }

}
