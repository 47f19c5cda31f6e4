/*
 * Renders a product's medical specification screen in Compose from a view model's state.
 * MedicalSpecScreen collects that state with lifecycle awareness and hands the current snapshot to
 * the layout. The layout shows the content, a loading indicator or an error message, depending on
 * the operation. The content stacks a general info card (image, title and labelled codes) above an
 * optional specification list. That list is built as label/value pairs in a fixed order and drawn
 * in a LazyColumn with alternately shaded rows, where any null value is displayed as a dash.
 */
package com.sg.norsalor.refactor.presentation.medical_spec

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.amount.input.LabeledValueRow
import app.amount.input.showError
import app.amount.input.showLoading
import app.inventory.InventoryViewBinder
import app.model4.MedicalSpecificationData
import app.toolbar.BaseDeliveryFragment_AppColors
import com.sg.norsalor.R
import com.sg.norsalor.ui.dratano.ProductImageActivity
import app.format.OperationState
import app.format.ScreenState
import app.format.formatDecimal

@Composable
fun MedicalSpecScreen(viewModel: MedicalSpecViewModel) {
    // Collection pauses while the lifecycle is below STARTED, so the screen does not react to
    // updates while it is in the background.
    val screenState = viewModel.state.collectAsStateWithLifecycle()

    // The state value is read during this composition, so every new ScreenState emitted by the
    // view model recomposes the layout.
    MedicalSpecScreenLayout(unwrapScreenState(screenState))
}

@Composable
private fun MedicalSpecScreenLayout(screenState: ScreenState<SpecContent>) {
    Scaffold(
        topBar = BaseDeliveryFragment_AppColors.topBar()
    ) { padding ->
        when (val operation = screenState.operation) {
            OperationState.Idle -> {
                ScreenContent(
                    modifier = Modifier.padding(padding),
                    screenData = screenState.data
                )
            }

            // A plain Error with a null message falls back to the generic error string, while a
            // BusinessError builds its text from the exception using the current context.
            OperationState.Loading -> showLoading()
            is OperationState.Error -> showError(
                operation.errorMessage ?: stringResource(R.string.generic_txt_error)
            )

            is OperationState.BusinessError -> showError(
                operation.businessException.getMessage(LocalContext.current)
            )
        }
    }
}

/**
 * This is a plain read of State.value, and because the caller runs during composition the read is
 * still tracked for recomposition.
 */
private fun unwrapScreenState(state: State<ScreenState<SpecContent>>): ScreenState<SpecContent> {
    return state.value
}

@Composable
fun ScreenContent(
    screenData: SpecContent,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val generalInfo = screenData.info

        GeneralInfoCard(
            generalInfo = generalInfo
        )

        // This keeps a fixed 16dp gap between the card and the specification list whenever the
        // list is present.
        Spacer(modifier = Modifier.height(16.dp))

        // The specifications list is only built when isFeatureTwo is true; otherwise only the general info
        // card is shown.
        if (screenData.isFeatureTwo) {
            // The quantity line is "<amount> <unit> <level label>". With an amount of 2.5, a unit
            // of "box" and addToCart true, it becomes "2.5 box " followed by the level3 label. A missing
            // unit leaves an empty string between the two spaces, and a null planQuantity gives no quantity
            // row at all.
            val quantityText = screenData.planQuantity?.let {
                val amountText = it.formatDecimal()
                val unitText = generalInfo.productMainUnit?.name.orEmpty()
                val level = if (screenData.addToCart) {
                    R.string.general_info_level3
                } else {
                    R.string.general_info_level4

                }
                "$amountText $unitText ${stringResource(level)}"
            }

            // A null spec falls back to EmptySpecifications, so the list is still drawn: its text
            // rows show "-" and its four flag rows show the "no" string, because those flags are
            // false. A blank Latin name is turned into null, which also shows as "-".
            MedicalSpecificationsList(
                medicalSpecifications = screenData.spec ?: EmptySpecifications,
                modifier = Modifier.fillMaxWidth(),
                medicalCode = generalInfo.productLatinName?.takeIf { it.isNotBlank() },
                unifiedCode = quantityText
            )
        }
    }
}

@Composable
fun GeneralInfoCard(
    generalInfo: ProductGeneralInfo,
    modifier: Modifier = Modifier
) {
    // The context is captured during composition because the click lambda below runs outside
    // composition and cannot read LocalContext itself.
    val context = LocalContext.current

    // With IntrinsicSize.Max the row takes the height of its tallest child, so the 72dp image
    // stays vertically centred against a taller text column.
    Row(
        modifier = modifier.height(IntrinsicSize.Max),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A click opens the full image only when thumbnail has a bitmap; the placeholder has no click
        // action.
        generalInfo.productAttachmentData?.thumbnail?.let { imageBitmap ->
            Image(
                bitmap = imageBitmap.asImageBitmap(),
                contentDescription = "Product Icon",
                modifier = Modifier
                    .size(72.dp)
                    .clickable {
                        // The intent is built from the whole attachment data and not only the
                        // thumbnail bitmap that made this image clickable.
                        context.startActivity(
                            ProductImageActivity.createIntent(context, generalInfo.productAttachmentData)
                        )
                    }
            )
        } ?: Image(
            painter = painterResource(R.drawable.general_info_placeholder_icon),
            contentDescription = "Product Icon Placeholder",
            modifier = Modifier.size(72.dp)
        )

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            Text(
                text = generalInfo.productTitle,
                style = MaterialTheme.typography.bodyLarge
            )

            Spacer(modifier = Modifier.height(8.dp))

            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Only the code label gets a ":" appended here. Any entry whose value is null or
                // blank is skipped, so the card may show anywhere from zero to three rows. The
                // inventory label uses the hint from InventoryViewBinder and falls back to
                // label_inventory when that hint is null.
                listOf(
                    "${stringResource(R.string.sd_prod_code)}:" to generalInfo.productCode,
                    stringResource(R.string.lbl_company_name) to generalInfo.productSecondCode,
                    (InventoryViewBinder.getInventoryHint(LocalContext.current)
                        ?: stringResource(R.string.label_inventory)) to generalInfo.inventory
                ).forEach { (label, value) ->
                    if (!value.isNullOrBlank()) {
                        LabeledValueRow(
                            label = label,
                            value = value,
                            modifier = Modifier.fillMaxWidth(),
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun MedicalSpecificationsList(
    medicalSpecifications: MedicalSpecificationData,
    modifier: Modifier = Modifier,
    medicalCode: String? = null,
    unifiedCode: String? = null
) {
    val context = LocalContext.current
    // Insertion order sets display order. The unified code row exists only when unifiedCode is
    // non-null, while every other row is always added. The first three labels have any trailing
    // ":" stripped; the remaining labels are used as they come from resources.
    val specPairs = buildList<Pair<String, String?>> {
        unifiedCode?.let { add(stringResource(R.string.unified_code) to it) }
        add(
            stringResource(R.string.medical_code)
                .removeSuffix(":") to medicalCode
        )
        add(
            stringResource(R.string.generics_code)
                .removeSuffix(":") to medicalSpecifications.genericCode
        )
        add(
            stringResource(R.string.generics_title)
                .removeSuffix(":") to medicalSpecifications.genericName
        )
        add(
            stringResource(R.string.drug_category)
                to medicalSpecifications.medicalCategoryName
        )
        add(
            stringResource(R.string.drug_form)
                to medicalSpecifications.physicalShape?.value
        )
        add(
            stringResource(R.string.company_name)
                to (medicalSpecifications.supplier?.fullName)
        )
        // The four flag rows go through yesOrNoText, so their values are never null and they never
        // show "-".
        add(
            stringResource(R.string.is_drug_caustic)
                to context.yesOrNoText(medicalSpecifications.isOpioid)
        )
        add(
            stringResource(R.string.is_drug_temperature_specific)
                to context.yesOrNoText(medicalSpecifications.isStoredInFridge)
        )
        add(
            stringResource(R.string.drug_needs_protection)
                to context.yesOrNoText(medicalSpecifications.isUnderControl)
        )
        add(
            stringResource(R.string.is_chemo_therapy_drug)
                to context.yesOrNoText(medicalSpecifications.isChemotherapy)
        )
        add(
            stringResource(R.string.use_spec)
                to medicalSpecifications.useCases
        )
        add(
            stringResource(R.string.use_instruction)
                to medicalSpecifications.useInstructions
        )
        add(
            stringResource(R.string.attention_spec)
                to medicalSpecifications.cautions
        )
    }

    LazyColumn(modifier = modifier) {
        // Even indexes are shaded. With a unified code, rows 0, 2, 4 (unified code, generic code,
        // category and so on) are shaded. Without one, every row moves up by one index, so the
        // shading shifts to the medical code, generic title, form and the rows that follow.
        itemsIndexed(specPairs) { index, item ->
            SpecPairItem(
                item = item,
                isShaded = index % 2 == 0
            )
        }
    }
}

/**
 * This is a non-composable Context extension, so it reads strings with getString rather than
 * stringResource.
 */
private fun Context.yesOrNoText(value: Boolean): String =
    if (value) getString(R.string.yes) else getString(R.string.no)

// Shown when the screen data carries no medical specifications.
private val EmptySpecifications = MedicalSpecificationData(
    null,
    -1L,
    -1L,
    null,
    null,
    null,
    null,
    null,
    null,
    false,
    false,
    false,
    false,
    null,
    null,
    null
)

/**
 * The label and value are pushed to opposite ends of the row. The value is limited to one line and
 * ellipsized, and TextDirection.Content takes its direction from the value's own characters, while
 * TextAlign.Left fixes its alignment.
 */
@Composable
private fun SpecRow(label: String, value: String, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelLarge,
            modifier = Modifier.alignByBaseline() // کمک می‌کند متن‌ها هم‌ردیف شوند
        )
        // This spacer keeps at least 8dp between label and value when the two texts nearly fill
        // the row.
        Spacer(Modifier.width(8.dp))
        Text(
            text = value,
            style = MaterialTheme.typography.bodyMedium.copy(textDirection = TextDirection.Content),
            textAlign = TextAlign.Left,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            modifier = Modifier.alignByBaseline() // کمک می‌کند متن‌ها هم‌ردیف شوند
        )
    }
}

@Composable
fun SpecPairItem(
    item: Pair<String, String?>,
    isShaded: Boolean
) {
    val label = item.first
    val value = item.second
    // A null value is displayed as "-". Modifier order matters here. Clip comes before background,
    // so the grey shading gets rounded 6dp corners. Padding comes after background, so the shading
    // also covers the 16dp/8dp padding around the texts.
    SpecRow(
        label = label,
        value = value ?: "-",
        modifier = Modifier
            .fillMaxWidth()
            .then(
                if (isShaded) {
                    Modifier
                        .clip(RoundedCornerShape(6.dp))
                        .background(color = Color(0xFFF7F7F7))
                } else {
                    // Unshaded rows add no modifier here, so they differ from shaded rows only by
                    // having no background; both keep the same padding and width.
                    Modifier
                }
            )
            .padding(horizontal = 16.dp, vertical = 8.dp)
    )
}
