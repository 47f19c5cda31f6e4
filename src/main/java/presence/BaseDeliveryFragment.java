package presence;

/**
 * The caller's next step in a visit flow (open the order, the survey, ...), run by
 * PresenceDurations once the visit has started or was already running.
 */
public interface BaseDeliveryFragment {

    void proceed();
}
