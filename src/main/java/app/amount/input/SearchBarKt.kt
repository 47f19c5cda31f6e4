/*
 * Builds a single-line search input in Compose and a variant that can also be filled by speech.
 * SearchField takes focus and raises the keyboard once when it enters composition, and styles its
 * text and both icon slots with a shared 14sp semibold text style. Every edit goes out through
 * onQueryChange, and the caller holds the query state. VoiceSearchField wraps it with a microphone
 * button that launches the speech recognizer and sends the first recognized phrase through the
 * same callback, plus a clear button.
 */
package app.amount.input

import com.sg.norsalor.R
import android.content.Intent
import android.speech.RecognizerIntent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.sp

@Composable
fun SearchField(
    query: String,
    onQueryChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    leadingIcon: @Composable (() -> Unit)? = null,
    trailingIcon: @Composable (() -> Unit)? = null,
) {
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // Keyed on Unit, so focus and the keyboard are requested only on first composition, not again
    // on each recomposition as the query changes.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
        keyboardController?.show()
    }
    val typography = LocalTextStyle.current
    val boldTextStyle = typography.copy(
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
    )
    // Providing the style here makes it reach both icon slots and the text field, which reads
    // LocalTextStyle.current back and adds only content-based text direction.
    CompositionLocalProvider(
        LocalTextStyle provides boldTextStyle,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            leadingIcon?.invoke()
            // The caller's modifier lands on the text field, not on the Row, and weight(1f) lets
            // the field take whatever width the icons leave.
            BasicTextField(
                value = query,
                onValueChange = {
                    onQueryChange(it)
                },
                modifier = modifier
                    .weight(1f)
                    .padding(TextFieldDefaults.contentPaddingWithLabel())
                    .focusRequester(focusRequester),
                readOnly = false,
                textStyle = LocalTextStyle.current.copy(textDirection = TextDirection.ContentOrLtr),
                keyboardActions = KeyboardActions(onDone = { keyboardController?.hide() }),
                singleLine = true
            )
            trailingIcon?.invoke()
        }
    }
}

@Composable
fun VoiceSearchField(
    query: String,
    onQueryChange: (String) -> Unit,
    modifier: Modifier = Modifier.fillMaxWidth(),
    onClear: () -> Unit = { onQueryChange("") }
) {
    val context = LocalContext.current
    // Receives the recognizer's answer; a cancelled or failed recognition leaves the query as it
    // was.
    val launcher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
    ) {
        if (it.resultCode == android.app.Activity.RESULT_OK) {
            val results: ArrayList<String>? =
                it.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            // Only the first candidate is used; a missing list or a null first entry changes
            // nothing.
            val text: String? = results?.get(0)
            if (text != null) {
                onQueryChange(text)
            }
        }
    }
    SearchField(
        query,
        onQueryChange,
        modifier,
        leadingIcon = {
            IconButton(onClick = {
                val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                intent.putExtra(
                    RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
                )
                intent.putExtra(
                    RecognizerIntent.EXTRA_PROMPT,
                    context.getString(R.string.search_speech_prompt)
                )
                intent.putExtra(
                    RecognizerIntent.EXTRA_LANGUAGE,
                    context.getString(R.string.default_language)
                )
                launcher.launch(intent)
            }) {
                IconComposables.voiceSearchIcon()
            }
        },
        trailingIcon = if (query.isNotBlank())
            {
                {
                    // Shown only when the query has a non-space character, so a query of three
                    // spaces gets no clear button; the default onClear sends an empty string
                    // through onQueryChange.
                    IconButton(onClick = onClear) {
                        IconComposables.clearIcon()
                    }
                }
            } else null,
    )
}
