/*
 * Column-name arrays for querying user messages and their attachments. Attachments link to a
 * message through FK_USER_MESSAGE, and neither field is final.
 */
package app.messaging;

import android.provider.BaseColumns;

public class MessageColumns implements BaseColumns {
    public static String[] MESSAGE_PROJECTION = {_ID, "SRV_PK", "FK_USER", "TITLE", "BODY", "FK_STATUS", "RECEIVE_DATE",
            "CHANGE_DATE", "IMPORTANCE"};
    public static String[] ATTACHMENT_PROJECTION = {_ID, "FK_USER_MESSAGE", "FK_LKP_MIME_TYPE", "SRV_PK", "NAME", "FILE_NAME", "CREATE_DATE", "CHANGE_DATE"};
}
