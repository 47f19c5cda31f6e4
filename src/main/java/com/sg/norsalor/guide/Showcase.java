package com.sg.norsalor.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.norsalor.R;

/**
 * One help step: dims the screen except around its target view and shows a title and a text
 * beside it. Shape 0 cuts a rectangle, any other shape a circle.
 */
@SuppressLint("ViewConstructor")
public class Showcase extends FrameLayout {

    private final Builder b;
    private final Paint dim = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextView textView;
    private Runnable onDismiss;

    private Showcase(Builder b) {
        super(b.styleRes != 0 ? new ContextThemeWrapper(b.activity, b.styleRes) : b.activity);
        this.b = b;
        setWillNotDraw(false);
        dim.setColor(Color.parseColor("#c6050505"));
        Context context = getContext();
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        if (b.title != null) {
            TextView title = new TextView(context);
            title.setTextColor(Color.WHITE);
            title.setTextSize(18);
            title.setText(b.title);
            box.addView(title);
        }
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setText(b.text != null ? b.text : b.textRes != 0 ? context.getString(b.textRes) : null);
        box.addView(textView);
        Button ok = new Button(context);
        ok.setText(R.string.ok);
        ok.setOnClickListener(v -> dismiss());
        box.addView(ok, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(box, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setClickable(true);
        setOnClickListener(v -> {
            if (b.dismissOnTouch || b.cancelable)
                dismiss();
        });
    }

    public String getGuideId() {
        return b.guideId;
    }

    public View getTarget() {
        return b.target;
    }

    void setText(String text) {
        textView.setText(text);
    }

    /** Puts the step over the activity after its delay; onDismiss runs when it is closed. */
    void show(Runnable onDismiss) {
        this.onDismiss = onDismiss;
        postOnActivity(() -> {
            ViewGroup decor = (ViewGroup) b.activity.getWindow().getDecorView();
            decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            int[] pos = new int[2];
            if (b.target != null)
                b.target.getLocationInWindow(pos);
            LayoutParams lp = (LayoutParams) getChildAt(0).getLayoutParams();
            lp.gravity = pos[1] > decor.getHeight() / 2 ? Gravity.TOP : Gravity.BOTTOM;
            getChildAt(0).setLayoutParams(lp);
        });
    }

    private void postOnActivity(Runnable r) {
        b.activity.getWindow().getDecorView().postDelayed(() -> {
            if (!b.activity.isFinishing())
                r.run();
        }, b.delay);
    }

    public void dismiss() {
        if (getParent() == null)
            return;
        ((ViewGroup) getParent()).removeView(this);
        if (onDismiss != null)
            onDismiss.run();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (b.target != null && b.target.isShown()) {
            int[] t = new int[2];
            int[] me = new int[2];
            b.target.getLocationInWindow(t);
            getLocationInWindow(me);
            RectF r = new RectF(t[0] - me[0], t[1] - me[1], t[0] - me[0] + b.target.getWidth(),
                    t[1] - me[1] + b.target.getHeight());
            if (b.shape == 0)
                path.addRect(r, Path.Direction.CCW);
            else
                path.addCircle(r.centerX(), r.centerY(), Math.max(r.width(), r.height()) / 2f, Path.Direction.CCW);
        }
        canvas.drawPath(path, dim);
    }

    public static class Builder {
        final Activity activity;
        View target;
        int textRes;
        String text;
        String title;
        String guideId;
        int styleRes;
        int delay;
        int shape = 1;
        boolean cancelable;
        boolean dismissOnTouch;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTarget(View target) {
            this.target = target;
            return this;
        }

        /** The string resource of the step's text. */
        public Builder setIndex(int textRes) {
            this.textRes = textRes;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setGuideId(String guideId) {
            this.guideId = guideId;
            return this;
        }

        public Builder setStyle(int styleRes) {
            this.styleRes = styleRes;
            return this;
        }

        public Builder setDelay(int delay) {
            this.delay = delay;
            return this;
        }

        public Builder setShape(int shape) {
            this.shape = shape;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            this.dismissOnTouch = dismissOnTouch;
            return this;
        }

        /** Resolves the text resource into the step's text. */
        public Builder prepare() {
            if (text == null && textRes != 0)
                text = activity.getString(textRes);
            return this;
        }

        public Showcase build() {
            return new Showcase(this);
        }
    }
}
