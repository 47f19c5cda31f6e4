package app.mapper;

/**
 * Default hook behaviour for order processing steps.
 */
public final class ProcessingHooks {

    /**
     * Always returns false.
     *
     * @param processor The processor instance to check
     * @return false
     */
    public static boolean isSkipped(OrderProcessingStep processor) {
        // Returning false means no step is ever skipped through this default.
        return false;
    }

    /**
     * Does nothing.
     *
     * @param processor The processor instance
     */
    public static void onStart(OrderProcessingStep processor) {
    }
}
