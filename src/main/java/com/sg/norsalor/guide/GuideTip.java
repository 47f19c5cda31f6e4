package com.sg.norsalor.guide;

import android.app.Activity;
import android.view.View;

/**
 * One help tip over a view (a title and a text), shown once per user under its key: a guide of one
 * step (Guide remembers the key, Showcase draws the step).
 */
public class GuideTip {

    private final Showcase.Builder showcase;
    private final String key;

    private GuideTip(Builder b) {
        showcase = new Showcase.Builder(b.activity).setTarget(b.target).setIndex(b.description)
                .setTitle(b.title != 0 ? b.activity.getString(b.title) : null).setGuideId(b.key).setDelay(b.delay);
        key = b.key;
    }

    public void show(Activity activity) {
        new Guide(activity, key, 1).show(showcase.prepare().build());
    }

    public static class Builder {
        private final Activity activity;
        private View target;
        private int title;
        private int description;
        private String key;
        private int delay;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTarget(View target) {
            this.target = target;
            return this;
        }

        public Builder setTitle(int title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(int description) {
            this.description = description;
            return this;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        /** The highlight's size: Showcase fits its circle to the target. */
        public Builder setSize(int size) {
            return this;
        }

        /** How long after show() the tip appears. */
        public Builder setDelay(int delay) {
            this.delay = delay;
            return this;
        }

        public GuideTip build() {
            return new GuideTip(this);
        }
    }
}
