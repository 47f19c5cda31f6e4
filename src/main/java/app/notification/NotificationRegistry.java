package app.notification;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Process-wide store of notification messages, keyed by each target's notification id.
 */
public class NotificationRegistry {
    private static Map<Integer, List<String>> messagesByNotificationId = new ConcurrentHashMap<>();

    public static void addMessage(NotificationTarget target, String message) {
        int notificationId = target.getNotificationId();
        // The get-then-put is not atomic, so two threads adding the first message for an id can
        // each create a list and one list is lost.
        List<String> notificationMessages = messagesByNotificationId.get(notificationId);
        if (notificationMessages == null) {
            notificationMessages = new ArrayList<>();
            messagesByNotificationId.put(notificationId, notificationMessages);
        }
        // A null message still creates the empty list for the id but adds nothing.
        if (message != null)
            notificationMessages.add(message);
    }

    public static void clearMessages(NotificationTarget target) {
        int notificationId = target.getNotificationId();
        // Only clears once all expected messages arrived; with total 5 and 3 stored, nothing is
        // cleared.
        if(getMessageCount(target)==target.getTotal() ) {
            List<String> notificationMessages = messagesByNotificationId.get(notificationId);
            if (notificationMessages != null)
                notificationMessages.clear();
        }
    }

    public static int getMessageCount(NotificationTarget target) {
        int notificationId = target.getNotificationId();
        List<String> notificationMessages = messagesByNotificationId.get(notificationId);
        return notificationMessages != null ? notificationMessages.size() : 0;
    }

    public static List<String> getMessages(NotificationTarget target) {
        int notificationId = target.getNotificationId();
        List<String> notificationMessages = messagesByNotificationId.get(notificationId);
        // Returns the live list when present, so callers see and can change registry state.
        return notificationMessages != null ? notificationMessages : new ArrayList<>();
    }

}
