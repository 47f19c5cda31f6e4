/*
 * Reports whether the soft keyboard looks open by comparing the layout's measured height with the
 * screen height during each measure. The host context must be an Activity, since it is cast to
 * reach the window and display. The listener is called only when the measured height changes.
 */
package com.sg.norsalor.ui.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.RelativeLayout;

public class SoftInputAwareRelativeLayout extends RelativeLayout{

	int lastHeight = -1;
	private OnSoftInputChangedListener keyboardListener;
	public SoftInputAwareRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height offered to this layout, which shrinks when the window is resized for the
		// keyboard.
		int newHeight = MeasureSpec.getSize(heightMeasureSpec);
		Activity activity = (Activity)getContext();
		Rect rect= new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		// Example: screen 1920, frame top 63, offered height 1000 gives 857, above 128, so the
		// keyboard counts as visible.
		int keyboardHeight = metrics.heightPixels - statusBarHeight - newHeight;
		boolean isKeyboardVisible = keyboardHeight > 128;
		// lastHeight is updated only while a listener is set.
		if (keyboardListener != null && newHeight != lastHeight){
			lastHeight = newHeight;
			keyboardListener.onSoftInputChanged(isKeyboardVisible);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public interface OnSoftInputChangedListener {
		void onSoftInputChanged(boolean isKeyboardOn);
	}

	public void setListener(OnSoftInputChangedListener listener){
		this.keyboardListener = listener;
	}
}
