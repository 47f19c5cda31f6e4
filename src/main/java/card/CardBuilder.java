package card;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

/**
 * One card of a PageBuilder page: a title, an optional text under it, an optional icon before the
 * title, and the card's background and text colours, gravity and click action.
 */
public class CardBuilder {

    private String title;
    private String text;
    private int iconResId;
    private int backgroundColorResId;
    private int textColorResId;
    private int gravity = Gravity.START;
    private View.OnClickListener onClickListener;

    public CardBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public CardBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public CardBuilder setIconResId(int iconResId) {
        this.iconResId = iconResId;
        return this;
    }

    public CardBuilder setBackgroundColorResId(int backgroundColorResId) {
        this.backgroundColorResId = backgroundColorResId;
        return this;
    }

    public CardBuilder setTextColorResId(int textColorResId) {
        this.textColorResId = textColorResId;
        return this;
    }

    public CardBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public CardBuilder setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    /** The card's view. */
    View build(Context context) {
        CardView card = new CardView(context);
        if (backgroundColorResId != 0)
            card.setCardBackgroundColor(context.getResources().getColor(backgroundColorResId));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(gravity);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(gravity);
        if (iconResId != 0)
            titleView.setCompoundDrawablesRelativeWithIntrinsicBounds(iconResId, 0, 0, 0);
        content.addView(titleView);
        if (text != null) {
            TextView textView = new TextView(context);
            textView.setText(text);
            textView.setGravity(gravity);
            content.addView(textView);
        }
        if (textColorResId != 0) {
            for (int i = 0; i < content.getChildCount(); i++)
                ((TextView) content.getChildAt(i)).setTextColor(context.getResources().getColor(textColorResId));
        }
        card.addView(content);
        card.setOnClickListener(onClickListener);
        return card;
    }
}
