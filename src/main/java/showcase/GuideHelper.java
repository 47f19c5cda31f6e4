/*
 * Turns a GuideConfig into a Showcase for a target view and hands it to a Guide. show and
 * showSequence follow the same order: check the config against the guide's mode, create a builder
 * with target, index and a delay of 300, copy the config onto it, then display. They differ only
 * in which Guide method shows a step that has no text. showSimple ignores any config and always
 * uses the Showcase style.
 */
package showcase;

import android.app.Activity;
import android.view.View;

import com.sg.norsalor.R;
import com.sg.norsalor.guide.Guide;
import com.sg.norsalor.guide.Showcase;

public class GuideHelper {
    private static final GuideHelper INSTANCE = new GuideHelper();

    private GuideHelper() {
    }

    private static void showItem(Guide guide, GuideConfig guideConfig, Showcase.Builder builder) {
        // Non-empty text takes priority over position: a config with text and position 2 calls
        // only showWithText.
        if (guideConfig.getText() != null && !guideConfig.getText().isEmpty()) {
            guide.showWithText(builder.build(), guideConfig.getText());
            builder.setText(guideConfig.getText());
        } else if (guideConfig.getPosition() != -1) {
            guide.showAtPosition(builder.build(), guideConfig.getPosition());
        } else {
            guide.showAtPosition(builder.build(), -1);
        }
    }

    /**
     * Validation runs first, so an invalid config throws before any builder is created or anything
     * is shown.
     */
    public static void show(Guide guide, View target, int skipable, GuideConfig guideConfig) {
        validate(guide, guideConfig);
        Showcase.Builder builder = createBuilder(guide.getActivity(), target, skipable);
        applyConfig(builder, guideConfig);
        showItem(guide, guideConfig, builder);
    }

    private static void validate(Guide guide, GuideConfig guideConfig) {
        // In partial-sequence mode, a config with a non-empty title but no guideId is rejected. A
        // config with no title passes even without a guideId.
        if (guide.isPartialSequence()) {
            if (guideConfig.getGuideId() == null && guideConfig.getTitle() != null && !guideConfig.getTitle().isEmpty())
                throw new IllegalArgumentException("you should set guideId for all show case, because this sequence set as \"withPartialSequence\"");
        }
        // When the step count is nonzero, every config needs a position of 0 or more, so the
        // default -1 fails here.
        if ((guide.getStepCount() != 0) && (guideConfig.getPosition() < 0)) {
            throw new IllegalArgumentException("you should set position for all show case, because this sequence set as \"with step\"");
        }
    }

    private static Showcase.Builder createBuilder(Activity activity, View target, int skipable) {
        return new Showcase.Builder(activity)
                .setTarget(target)
                .setIndex(skipable)
                .setDelay(300);
    }

    private static void applyConfig(Showcase.Builder builder, GuideConfig guideConfig) {
        if (guideConfig.getTitle() != null && !guideConfig.getTitle().isEmpty())
            builder.setTitle(guideConfig.getTitle());

        // The cases are: null applies only the Showcase style; false applies the style and calls
        // setCancelable(false); true calls setCancelable(true) without the style.
        if (guideConfig.getCancelable() == null) {
            builder.setStyle(R.style.Showcase);
        } else {
            if (!guideConfig.isCancelable())
                builder.setStyle(R.style.Showcase);
            builder.setCancelable(guideConfig.isCancelable());
        }

        // An empty guideId or title is treated like null and is not copied.
        if (guideConfig.getGuideId() != null && !guideConfig.getGuideId().isEmpty())
            builder.setGuideId(guideConfig.getGuideId());

        // Shape and dismissOnTouch are always copied, default values included.
        builder.setShape(guideConfig.getShape());
        builder.setDismissOnTouch(guideConfig.getDismissOnTouch());
    }

    private static void showItemAt(Guide guide, GuideConfig guideConfig, Showcase.Builder builder) {
        if (guideConfig.getText() != null && !guideConfig.getText().isEmpty()) {
            guide.showWithText(builder.build(), guideConfig.getText());
            builder.setText(guideConfig.getText());
        } else if (guideConfig.getPosition() != -1) {
            // On the sequence path, a set position goes to showInSequenceAt, and a config with no
            // position falls back to plain show.
            guide.showInSequenceAt(builder.build(), guideConfig.getPosition());
        } else {
            guide.show(builder.build());
        }
    }

    /**
     * Calls prepare before build, which the config-driven paths never do, and always applies the
     * Showcase style.
     */
    public static void showSimple(Guide guide, View target, int skipable) {
        guide.show(new Showcase.Builder(guide.getActivity())
                .setTarget(target)
                .setStyle(R.style.Showcase)
                .setIndex(skipable)
                .setDelay(300)
                .prepare().build());
    }

    public static void showSequence(Guide guide, View target, int skipable,
                                    GuideConfig guideConfig) {

        validate(guide, guideConfig);
        Showcase.Builder builder = createBuilder(guide.getActivity(), target, skipable);
        applyConfig(builder, guideConfig);
        showItemAt(guide, guideConfig, builder);
    }
}
