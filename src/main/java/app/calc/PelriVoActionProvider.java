/*
 * Builds the action list for a PelriVoRequestData row and runs the chosen action. getOptions
 * copies the base provider's options and appends DELETE only for documents that qualify;
 * performAction turns DELETE into a DeletePelriVoAction and shows its dialog in the host activity.
 */
package app.calc;

import app.action.ActionItem;
import app.model2.PelriVoRequestData;
import app.sales.action.BaseOptionsProvider;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.sg.norsalor.R;

import java.util.ArrayList;
import java.util.List;

public class PelriVoActionProvider extends BaseOptionsProvider<PelriVoRequestData> {

    public PelriVoActionProvider(Activity host) {
        super(host);
    }

    private void startDelete(PelriVoRequestData drataNo) {
        new DeletePelriVoAction(drataNo).showActionDialog(activity);
    }

    @Override
    public List<ActionItem> getOptions(@NonNull PelriVoRequestData drataNo) {
        final List<ActionItem> base = new ArrayList<ActionItem>(super.getOptions(drataNo));
        String type = drataNo.getState().getSortKey();
        String typeGroup = drataNo.getState().getCode();
        // Released and closed are Boolean objects; a null flag counts as false here.
        boolean released = drataNo.getReleased() != null && drataNo.getReleased();
        boolean closed = drataNo.getClosed() != null && drataNo.getClosed();

        // DELETE is added only for a saved document (id set) that is neither released nor closed,
        // whose state code is SENDING_SALES_DOC_TYPE and whose sort key is 1, 2, 4 or 5, compared
        // ignoring case; for example sort key 3 gets no delete entry.
        if (drataNo.getId() != null && type != null && typeGroup != null && !released && !closed &&
                (   typeGroup.equalsIgnoreCase("SENDING_SALES_DOC_TYPE")
                        && (type.equalsIgnoreCase("2")
                        || type.equalsIgnoreCase("4")
                        || type.equalsIgnoreCase("5")
                        || type.equalsIgnoreCase("1"))
                )
                )
            base.add(new ActionItem(ActionItem.ActionType.DELETE, R.string.delete,
                    R.drawable.ic_delete_sweep_white_24dp, R.color.red));

        return base;
    }

    @Override
    public void performAction(ActionItem.ActionType actionType, PelriVoRequestData drataNo) {
        switch (actionType) {
            case DELETE:
                startDelete(drataNo);
                break;
            default:
                // Any action type other than DELETE throws UnsupportedOperationException.
                throw new UnsupportedOperationException();
        }
    }

}
