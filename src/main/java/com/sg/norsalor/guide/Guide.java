package com.sg.norsalor.guide;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A sequence of help steps (Showcase) shown one after another, once per user: a keyed sequence
 * is remembered by its key, a partial sequence by each step's guideId.
 */
public class Guide {

    public interface OnFinishListener {
        void onFinish(String key);
    }

    public interface OnSequenceListener {
        void onStep(String guideId);
    }

    private static final String PREFS = "guide";
    private final Activity activity;
    private final String key;
    private final int stepCount;
    private final boolean partialSequence;
    private final List<Showcase> steps = new ArrayList<>();
    private final List<Integer> positions = new ArrayList<>();
    private final Set<String> holds = new HashSet<>();
    private OnFinishListener onFinishListener;
    private OnSequenceListener onSequenceListener;
    private boolean startPending;
    private boolean running;
    private Showcase current;

    public Guide(Activity activity, String key) {
        this(activity, key, 0);
    }

    public Guide(Activity activity, String key, int stepCount) {
        this.activity = activity;
        this.key = key;
        this.stepCount = stepCount;
        this.partialSequence = false;
    }

    public Guide(Activity activity, boolean partialSequence) {
        this.activity = activity;
        this.key = null;
        this.stepCount = 0;
        this.partialSequence = partialSequence;
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isPartialSequence() {
        return partialSequence;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        onFinishListener = listener;
    }

    public void setOnSequenceListener(OnSequenceListener listener) {
        onSequenceListener = listener;
    }

    /** Adds a step at the end. */
    public void show(Showcase showcase) {
        showAtPosition(showcase, -1);
    }

    public void showWithText(Showcase showcase, String text) {
        showcase.setText(text);
        show(showcase);
    }

    /** Adds a step ordered by position; -1 puts it after the others. */
    public void showAtPosition(Showcase showcase, int position) {
        int at = steps.size();
        if (position >= 0)
            while (at > 0 && (positions.get(at - 1) < 0 || positions.get(at - 1) > position))
                at--;
        steps.add(at, showcase);
        positions.add(at, position);
        if (stepCount > 0 && steps.size() == stepCount)
            start();
    }

    /** Drops the step placed at this position, if one is. */
    public void removeStep(int position) {
        int at = positions.indexOf(position);
        if (at >= 0) {
            positions.remove(at);
            steps.remove(at);
        }
    }

    public void showInSequenceAt(Showcase showcase, int position) {
        showAtPosition(showcase, position);
    }

    /** Shows the steps once nothing holds the sequence back. */
    public void show() {
        start();
    }

    public void start() {
        if (!holds.isEmpty()) {
            startPending = true;
            return;
        }
        if (running)
            return;
        if (key != null && seen(key)) {
            steps.clear();
            positions.clear();
            finish();
            return;
        }
        running = true;
        next();
    }

    public void waitForSequence(String name) {
        holds.add(name);
    }

    public void releaseSequence(String name) {
        if (holds.remove(name) && holds.isEmpty() && startPending) {
            startPending = false;
            start();
        }
    }

    /** Closes the shown step when the fragment's view goes away. */
    public void attachTo(Fragment fragment) {
        fragment.getViewLifecycleOwnerLiveData().observe(fragment, owner -> {
            if (owner != null)
                owner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
                    @Override
                    public void onDestroy(LifecycleOwner o) {
                        steps.clear();
                        positions.clear();
                        Showcase shown = current;
                        current = null;
                        running = false;
                        if (shown != null)
                            shown.dismiss();
                    }
                });
        });
    }

    private void next() {
        while (!steps.isEmpty()) {
            Showcase step = steps.remove(0);
            positions.remove(0);
            if (partialSequence && step.getGuideId() != null && seen(step.getGuideId()))
                continue;
            current = step;
            step.show(() -> {
                if (current != step)
                    return;
                current = null;
                if (step.getGuideId() != null)
                    markSeen(step.getGuideId());
                if (onSequenceListener != null)
                    onSequenceListener.onStep(step.getGuideId());
                next();
            });
            return;
        }
        running = false;
        if (key != null)
            markSeen(key);
        finish();
    }

    private void finish() {
        if (onFinishListener != null)
            onFinishListener.onFinish(key);
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
    }

    private boolean seen(String id) {
        return prefs().getBoolean(id, false);
    }

    private void markSeen(String id) {
        prefs().edit().putBoolean(id, true).apply();
    }
}
