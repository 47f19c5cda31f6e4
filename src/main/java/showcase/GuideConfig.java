/*
 * Holds the settings for one guide showcase step: id, title, text, position, shape and two Boolean
 * flags. The constructor and setters are private, so values are set only through the nested
 * Builder. The Builder passes each value to a static apply method, which calls the private setter
 * on a single shared instance. GuideHelper, in the same package, reads the values back through
 * package-private getters.
 */
package showcase;

import androidx.annotation.NonNull;

public class GuideConfig {

    public static class Builder {
        /**
         * build returns this same instance rather than a copy. Setters called after build
         * therefore still change the returned object, and a second build returns it again.
         */
        final GuideConfig config;

        public Builder() {
            config = new GuideConfig();
        }

        public GuideConfig build() {
            return config;
        }

        public Builder setTitle(@NonNull final String title) {
            applyTitle(config, title);
            return this;
        }


        public Builder setGuideId(@NonNull final String guideId) {
            applyGuideId(config, guideId);
            return this;
        }


        public Builder setText(@NonNull final String text) {
            applyText(config, text);
            return this;
        }


        public Builder setPosition(final int position) {
            applyPosition(config, position);
            return this;
        }

        public Builder setShape(final int shape) {
            applyShape(config, shape);
            return this;
        }

        public Builder setCancelable(final boolean cancelable) {
            applyCancelable(config, cancelable);
            return this;
        }


        public Builder setDismissOnTouch(final boolean dismissOnTouch) {
            applyDismissOnTouch(config, dismissOnTouch);
            return this;
        }


    }

    private String guideId;

    private String title;


    private String text;

    /**
     * -1 means no position. GuideHelper treats -1 as unset when choosing how to show a step, and
     * its validate rejects any negative value when the guide has steps.
     */
    private int position = -1;

    /**
     * Defaults to 1 and is passed straight to Showcase.Builder.setShape.
     */
    private int shape = 1;

    /**
     * Left null by default, which differs from false: GuideHelper then applies the Showcase style
     * and skips setCancelable.
     */
    private Boolean cancelable;

    /**
     * Defaults to false. It is never null when set through the Builder, because the Builder takes
     * a primitive boolean.
     */
    private Boolean dismissOnTouch = false;


    static void applyGuideId(GuideConfig guideConfig, String guideId) {
        guideConfig.setGuideId(guideId);
    }

    static void applyText(GuideConfig guideConfig, String text) {
        guideConfig.setText(text);
    }

    static void applyPosition(GuideConfig guideConfig, int position) {
        guideConfig.setPosition(position);
    }

    static void applyShape(GuideConfig guideConfig, int shape) {
        guideConfig.setShape(shape);
    }

    static void applyTitle(GuideConfig guideConfig, String title) {
        guideConfig.setTitle(title);
    }

    static void applyCancelable(GuideConfig guideConfig, Boolean cancelable) {
        guideConfig.setCancelable(cancelable);
    }

    static void applyDismissOnTouch(GuideConfig guideConfig, Boolean dismissOnTouch) {
        guideConfig.setDismissOnTouch(dismissOnTouch);
    }


    private void setGuideId(String guideId) {
        this.guideId = guideId;
    }

    private void setText(String text) {
        this.text = text;
    }

    private void setPosition(int position) {
        this.position = position;
    }

    private void setShape(int shape) {
        this.shape = shape;
    }

    private void setTitle(String title) {
        this.title = title;
    }


    private void setCancelable(Boolean cancelable) {
        this.cancelable = cancelable;
    }

    private void setDismissOnTouch(Boolean dismissOnTouch) {
        this.dismissOnTouch = dismissOnTouch;
    }

    String getGuideId() {
        return guideId;
    }

    String getText() {
        return text;
    }

    int getPosition() {
        return position;
    }

    int getShape() {
        return shape;
    }

    String getTitle() {
        return title;
    }


    Boolean getCancelable() {
        return cancelable;
    }

    /**
     * Returns the same field as getCancelable. Unboxing it while it is null throws
     * NullPointerException, so GuideHelper checks getCancelable for null first.
     */
    Boolean isCancelable() {
        return cancelable;
    }


    Boolean getDismissOnTouch() {
        return dismissOnTouch;
    }

    private GuideConfig() {
    }
}
