package app.norrilia;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * Lists text choices under a title; the picked one goes to the listener (onItemPreview, then
 * onItemSelected) and the dialog closes.
 */
public class ChoiceDialog extends Dialog {
    private final List<String> choices;
    private final String title;
    private final ChoiceListener listener;

    public ChoiceDialog(Context context, List<String> choices, String title, ChoiceListener listener) {
        super(context);
        this.choices = choices;
        this.title = title;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(title);
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, choices));
        list.setOnItemClickListener((parent, view, position, id) -> {
            listener.onItemPreview(choices.get(position));
            listener.onItemSelected(choices.get(position));
            dismiss();
        });
        setContentView(list);
    }
}
