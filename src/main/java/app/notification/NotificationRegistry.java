/*
 * Keeps an in-memory list of message strings for each notification id of a NotificationTarget. The
 * static map is shared across the process, and each list is synchronized. BundleNotification reads
 * the count to choose its sound and progress.
 */
package app.notification;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class NotificationRegistry {
    private static Map<Integer, List<String>> messagesByNotificationId = new ConcurrentHashMap<>();

    public static void addMessage(NotificationTarget target, String message) {
        int notificationId = target.getNotificationId();
        // The list for an id is created atomically, so concurrent first messages share one list.
        List<String> notificationMessages = messagesByNotificationId.computeIfAbsent(notificationId,
                k -> Collections.synchronizedList(new ArrayList<>()));
        // A null message still creates the empty list but adds nothing to it.
        if (message != null)
            notificationMessages.add(message);
    }

    public static void clearMessages(NotificationTarget target) {
        int notificationId = target.getNotificationId();
        // Clears only when the recorded count equals the target's total, so 4 of 4 empties the
        // list and 3 of 4 removes nothing. The emptied list stays in the map.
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
        // Returns the live list rather than a copy, so later adds show up in it. An unknown id
        // gets a new empty list that is not stored.
        return notificationMessages != null ? notificationMessages : new ArrayList<>();
    }

}
