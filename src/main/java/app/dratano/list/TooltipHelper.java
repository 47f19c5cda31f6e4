/*
 * Shows a view's content description as a short toast near the view when it is long-pressed.
 * attachLongClickTooltip installs the listener, which reaches showToastNearView through
 * showTooltip. The boolean result tells the platform whether the long click was consumed.
 */
package app.dratano.list;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class TooltipHelper {
	
	static boolean showTooltip(final View v, CharSequence text) {
		return showToastNearView(v, text);
	}

	public static void attachLongClickTooltip(final View view) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {				
				// When there is no description the result is false, so the long click stays
				// unconsumed and other handling can run.
				return showTooltip(v,  v.getContentDescription());
			}
		});
	}

	// shows the text above the view, or below it when the view is too close to the top
	private static boolean showToastNearView(View v, CharSequence text) {
		// Both null and empty text end here without making a toast.
		if (text == null || text.equals(""))
			return false;
		int[] screenPos = new int[2];
		Rect displayFrame = new Rect();
		v.getLocationOnScreen(screenPos);
		v.getWindowVisibleDisplayFrame(displayFrame);

		Context context = v.getContext();
		int width = v.getWidth();
		int height = v.getHeight();

		// This is the view's top edge on screen, not its vertical middle.
		int midy = screenPos[1];
		int midx = screenPos[0] + width / 2;

		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// 48 dp in pixels, e.g. 96 px at density 2.0; views whose top lies within this distance of
		// the screen top get the toast below them.
		int yOffSet = (int) (context.getResources().getDisplayMetrics().density * 48);

		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		// The x offset moves the toast from screen centre to view centre: a view at x=100, 200 px
		// wide, on a 1080 px screen gives 200 - 540 = -340. The y offset is measured from the
		// visible frame's top, so status-bar height is excluded.
		if (midy < yOffSet) {
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, midx - (screenWidth/2), (midy - displayFrame.top) + height);
		} else {
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, midx - (screenWidth/2), (midy - displayFrame.top) - yOffSet);
		}
		toast.show();
		return true;
	}
}
