/*
 * Shows a dialog for viewing, saving or deleting a settlement respite value for one record whose
 * id arrives in the fragment arguments. A view model built with that id supplies a state flow, and
 * the composable form renders it as an error text, a spinner or a digit-only input with buttons.
 * Save and delete go out through RestServiceController as intents, and their results come back as
 * local broadcasts with action "REQUEST_RESULT". The receiver is registered only between onResume
 * and onPause. A success result dismisses the dialog and shows a snackbar, and a failure shows an
 * error dialog and mutes further results until the next request.
 */
package app.hilt.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.location.ui.AppTheme
import app.ui.helpers.UiHelper as DialogHelper

import com.sg.norsalor.R
import com.sg.norsalor.cl.http.rest.RestServiceController
import app.model2.DrataNoSettlementRespiteData
import com.sg.norsalor.ui.base.BaseActivity

import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.lifecycle.withCreationCallback

import kotlin.properties.Delegates

/**
 * Hilt-injected dialog fragment. Create it through newInstance so that the "SALES_DOC_ID" argument
 * exists before onCreate reads it.
 */
@AndroidEntryPoint(DialogFragment::class)
internal class SettlementRespiteDialog : Hilt_SettlementRespiteDialog() {

    /**
     * Set in onCreate. Reading it earlier throws IllegalStateException, which includes a view
     * model request made before onCreate.
     */
    private var drataNoId: Long by Delegates.notNull()

    /**
     * Created on the first onResume and then reused, so registration and unregistration always act
     * on the same instance.
     */
    private var respiteReceiver: RespiteResultReceiver? = null

    /**
     * The id is passed to the assisted factory when the view model is first created, so drataNoId
     * must already be set by onCreate.
     */
    private val viewModel by viewModels<RespiteViewModel>(
        extrasProducer = {
            defaultViewModelCreationExtras.withCreationCallback<RespiteViewModelFactory> { factory ->
                factory.create(orderId = drataNoId)
            }
        }
    )

    /**
     * The Loaded branch owns the edit text, checks the entry against the original respite on
     * confirm, and reports the user's choice only through the three callbacks.
     */
    @Composable
    private fun RespiteContent(
        uiState: SettlementRespiteState,
        onConfirmRespite: (DrataNoSettlementRespiteData) -> Unit,
        onDeleteRespite: (DrataNoSettlementRespiteData) -> Unit,
        onDismissDialog: () -> Unit,
        modifier: Modifier = Modifier,
    ) {
        AppTheme.ThemedContent {
            // Forces right-to-left layout for the whole dialog whatever the device locale, so
            // Start and End below refer to the right and left edges.
            CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
                    when (uiState) {
                        is SettlementRespiteState.Error -> {
                            // The error type turns itself into a message using the current
                            // Context.
                            Text(text = uiState.e.getMessage(LocalContext.current))
                        }

                        SettlementRespiteState.Loading -> CircularProgressIndicator()

                        is SettlementRespiteState.Loaded -> {
                            // Null means no respite is stored yet; that hides the delete button
                            // and leaves the field empty.
                            val respite = uiState.surplusSettlementRespiteData.settlementRespiteValue

                            // Seeded from the stored value only when this branch first enters
                            // composition, and kept across recomposition and configuration change,
                            // so later keystrokes are not overwritten.
                            val respiteText = rememberSaveable {
                                mutableStateOf(respite?.toString() ?: "")
                            }
                            Column(
                                modifier = Modifier.padding(16.dp),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start,
                            ) {
                                Text(
                                    text = stringResource(R.string.settlement_respite_dialog_title),
                                    style = MaterialTheme.typography.headlineSmall,
                                )
                                Spacer(Modifier.height(32.dp))
                                // Input is limited to digits by the filter below, and the number
                                // keyboard is only a hint to the keyboard.
                                TextField(
                                    value = respiteText.value,
                                    onValueChange = {
                                        val filterText = buildString {
                                            // Drops every non-digit character, so pasting "12a3"
                                            // becomes "123".
                                            for (char in it) {
                                                if (char.isDigit()) append(char)
                                            }
                                        }
                                        if (filterText.length <= MAX_RESPITE_DIGITS)
                                            respiteText.value = filterText
                                    },
                                    label = ComposableSingletons.titleText,
                                    keyboardOptions = KeyboardOptions(
                                        keyboardType = KeyboardType.Number
                                    ),
                                    maxLines = 1,
                                )
                                Spacer(Modifier.height(24.dp))
                                Row(
                                    modifier = Modifier.align(Alignment.End),
                                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                                    verticalAlignment = Alignment.Top
                                ) {
                                    // The button is enabled only for non-blank text, and the
                                    // filter allows at most eight digits, so toInt cannot fail:
                                    // 99999999 is within Int range. The new value must be strictly
                                    // greater than the original respite, or greater than 0 if that
                                    // is null. With an original of 30, entering 30 shows the
                                    // wrong-value dialog and entering 45 confirms.
                                    TextButton(
                                        onClick = {
                                            val value = respiteText.value.toInt()

                                            if (value <= (uiState.originalOrderSettlementRespite ?: 0)) DialogHelper.easDialog(
                                                requireActivity(),
                                                R.string.wrong_value,
                                                R.string.wrong_value_msg,
                                            ) else {
                                                // Sends a copy of the loaded data with only the
                                                // respite value replaced.
                                                onConfirmRespite(
                                                    uiState.surplusSettlementRespiteData.copy(settlementRespiteValue = value)
                                                )
                                            }
                                        },
                                        enabled = respiteText.value.isNotBlank()
                                                && respiteText.value != respite.toString(),
                                        content = ComposableSingletons.firstButtonText
                                    )
                                    // Closes the dialog at once without sending any request.
                                    TextButton(
                                        onClick = onDismissDialog,
                                        content = ComposableSingletons.secondButtonText
                                    )
                                    // Delete is offered only when a respite already exists, and it
                                    // sends the loaded data unchanged.
                                    if (respite != null) {
                                        TextButton(
                                            onClick = { onDeleteRespite(uiState.surplusSettlementRespiteData) },
                                            colors = ButtonDefaults.textButtonColors(
                                                contentColor = MaterialTheme.colorScheme.error,
                                            ),
                                            content = ComposableSingletons.thirdButtonText
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the record id before any view model access. requireNotNull throws only when arguments
     * is null, because Bundle.getLong returns 0 for a missing key.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        drataNoId = requireNotNull(arguments?.getLong("SALES_DOC_ID"))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        // Disposes the composition when the fragment's view lifecycle is destroyed, not when the
        // view is detached.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            // Collects the state only while the view lifecycle is at least STARTED.
            val uiState by viewModel.state.collectAsStateWithLifecycle()
            AppTheme.ThemedContent {
                RespiteContent(
                    uiState = uiState,
                    onConfirmRespite = this@SettlementRespiteDialog::sendRequest,
                    onDeleteRespite = this@SettlementRespiteDialog::deleteRequest,
                    onDismissDialog = this@SettlementRespiteDialog::dismissNow
                )
            }
        }
    }

    /**
     * Unregisters while paused. LocalBroadcastManager does not queue broadcasts for unregistered
     * receivers, so a result that arrives while paused is lost.
     */
    override fun onPause() {
        super.onPause()
        respiteReceiver?.let {
            LocalBroadcastManager.getInstance(requireContext())
                .unregisterReceiver(it)
        }
    }

    /**
     * Registers again on every resume for "REQUEST_RESULT", creating the receiver the first time.
     */
    override fun onResume() {
        super.onResume()
        respiteReceiver?.let {
            LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(
                    it,
                    IntentFilter().apply { addAction("REQUEST_RESULT") }
                )
        } ?: kotlin.run {
            // First resume only: creates the receiver that later resumes reuse.
            respiteReceiver = RespiteResultReceiver()
            LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(
                    respiteReceiver!!,
                    IntentFilter().apply { addAction("REQUEST_RESULT") }
                )
        }

    }

    /**
     * Clears any mute left by an earlier failure so this request's result is handled. The extras
     * ask the controller to show progress and confirmation dialogs, and the action type string is
     * what the receiver matches to route the result.
     */
    private fun sendRequest(respiteData: DrataNoSettlementRespiteData) {
        respiteReceiver?.ignoreResults = false
        val intent = Intent().apply {
            putExtra("SHOW_PROGRESS_DIALOG", true)
            putExtra("SHOW_CONFIRM_DIALOG", true)
            putExtra("SETTLEMENT_RESPITE_REQUEST", respiteData)
        }
        RestServiceController.getInstance().sendRequest(
            requireActivity(), "ACTION_TYPE_SEND_SETTLEMENT_RESPITE_REQUEST", intent,
            null
        )
    }


    /**
     * Same as sendRequest except for the action type. The data still travels under the
     * "SETTLEMENT_RESPITE_REQUEST" key.
     */
    private fun deleteRequest(respiteData: DrataNoSettlementRespiteData) {
        respiteReceiver?.ignoreResults = false
        val intent = Intent().apply {
            putExtra("SHOW_PROGRESS_DIALOG", true)
            putExtra("SHOW_CONFIRM_DIALOG", true)
            putExtra("SETTLEMENT_RESPITE_REQUEST", respiteData)
        }
        RestServiceController.getInstance().sendRequest(
            requireActivity(), "ACTION_TYPE_DELETE_SETTLEMENT_RESPITE_REQUEST", intent,
            null
        )
    }

    /**
     * Inner class, so the handlers can reach the fragment's dismiss, context and activity.
     */
    private inner class RespiteResultReceiver : BroadcastReceiver() {

        /**
         * Set to true after a failure dialog is shown and reset to false by each new request.
         * While true, every broadcast is dropped.
         */
        var ignoreResults = false

        override fun onReceive(context: Context, intent: Intent) {
            // Checked first, so a muted receiver ignores even unrelated actions.
            if (ignoreResults) return
            if (intent.action == "REQUEST_RESULT") {
                // Action types are compared ignoring case. A missing or unknown type is ignored.
                val actionType = intent.getStringExtra("ACTION_TYPE")
                if (actionType != null) {
                    if (actionType.equals(
                            "ACTION_TYPE_SEND_SETTLEMENT_RESPITE_REQUEST",
                            ignoreCase = true
                        )
                    ) {
                        handleSendResult(intent)
                    } else if (actionType.equals(
                            "ACTION_TYPE_DELETE_SETTLEMENT_RESPITE_REQUEST",
                            ignoreCase = true
                        )
                    ) {
                        handleDeleteResult(intent)
                    }
                }
            }
        }

    }

    /**
     * Handles the delete result. Only code 1 and code 2 cause any action.
     */
    private fun handleDeleteResult(intent: Intent) {
        // A missing result code defaults to 2, so it is treated as a failure.
        val resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", 2)
        // From API 33 the typed getParcelableExtra is used; older versions need the deprecated
        // untyped form.
        val callbackIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA", Intent::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Intent>("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA")
        }
        // result code 1 means success, 2 means failure
        when (resultCode) {
            // Success closes the dialog only when the result carries a callback intent. Without
            // one, the dialog stays open and nothing is shown.
            1 -> {
                if (callbackIntent != null) {
                    dismiss()
                    // The snackbar goes on the host activity's root view, which lets it stay
                    // visible after the dialog is dismissed. The host must be a BaseActivity or
                    // the cast throws.
                    DialogHelper.showSnackbarLong(
                        requireContext(),
                        (requireActivity() as BaseActivity).contentRootView,
                        getString(R.string.settlement_respite_dialog_toast_msg_delete_success),
                    )
                }
            }

            2 -> {
                val errorMsg = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE")

                // A failure with no message shows no dialog and does not mute the receiver, so
                // later results are still handled.
                if (errorMsg.isNullOrBlank()) return

                val detailedMsg = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE")
                DialogHelper.easDialog(
                    requireActivity(), R.string.delete_respite_dialog_title_failed,
                    errorMsg, detailedMsg,
                )
                // Mutes the receiver after the failure dialog, so later broadcasts are dropped
                // until the next send or delete.
                respiteReceiver?.ignoreResults = true

            }

        }
    }

    /**
     * Mirrors handleDeleteResult for saves, with the save-success snackbar and the respite-failed
     * dialog title.
     */
    private fun handleSendResult(intent: Intent) {
        // A missing result code defaults to 2, so it is treated as a failure.
        val resultCode = intent.getIntExtra("EXTRA_RESULT_CODE", 2)
        val callbackIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA", Intent::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Intent>("com.sg.norsalor.cl.http.CALLBACK_INTENT_EXTRA")
        }
        // result code 1 means success, 2 means failure
        when (resultCode) {
            // Success closes the dialog only when the result carries a callback intent.
            1 -> {
                if (callbackIntent != null) {
                    dismiss()
                    DialogHelper.showSnackbarLong(
                        requireContext(),
                        (requireActivity() as BaseActivity).contentRootView,
                        getString(R.string.settlement_respite_dialog_toast_msg_save_success),
                    )
                }
            }

            2 -> {
                val errorMsg = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_MESSAGE")

                // A blank or missing error message leaves the receiver unmuted and shows nothing.
                if (errorMsg.isNullOrBlank()) return

                val detailedMsg = intent.getStringExtra("SERVICE_RESULT_EXCEPTION_DETAILED_MESSAGE")
                DialogHelper.easDialog(
                    activity, R.string.respite_dialog_title_failed,
                    errorMsg, detailedMsg,
                )
                // Mutes the receiver until the next request resets it.
                respiteReceiver?.ignoreResults = true

            }

        }
    }

    companion object {

        /**
         * Eight digits keep the parsed value at most 99999999, safely within Int range.
         */
        private const val MAX_RESPITE_DIGITS = 8

        /**
         * Builds the dialog with its arguments bundle.
         */
        @JvmStatic
        fun newInstance(drataNoId: Long, originalOrderSettlementPeriod: Int) =
            SettlementRespiteDialog().apply {
                arguments = Bundle().apply {
                    // Stored as a boxed Long; Bundle.getLong in onCreate reads it back as a long.
                    putSerializable("SALES_DOC_ID", drataNoId)
                    putSerializable("SETTLEMENT_PERIOD", originalOrderSettlementPeriod)
                }
            }
    }
}
