/*
 * Opens an external navigation app at a MapPoint by sending an ACTION_VIEW intent with a geo URI.
 * If no app accepts it, a long snackbar tells the user.
 */
package com.sg.norsalor.map.common;

import helpers.DialogHelper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.sg.norsalor.R;

import java.util.Locale;

public class MapNavigator {


    public static void openNavigation(Activity activity, MapPoint point) {
        String locationUrl = "";
        Uri requestUri = null;
        try {
            String loc = point.latitude + "," + point.longitude;
            String uriTemplate =
                    "geo:%s?q=%s&navigate=yes";
            // The query repeats the coordinates and adds the point's name in parentheses. For
            // example, 35.7, 51.4 and "Home" give geo:35.7,51.4?q=35.7,51.4 (Home)&navigate=yes.
            locationUrl = String.format(Locale.ENGLISH, uriTemplate, loc, loc + " (" + point.name + ")");
            requestUri = Uri.parse(locationUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, requestUri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex2) {
            // locationUrl is already built at this point, because only startActivity throws this
            // exception. The retry sends the same URI without FLAG_ACTIVITY_NEW_TASK.
            try {
                Intent unrestrictedIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(locationUrl));
                activity.startActivity(unrestrictedIntent);
            } catch (ActivityNotFoundException innerEx) {
                // The message is attached to the activity's content view.
                DialogHelper.showSnackbarLong(activity, activity.getWindow().getDecorView().findViewById(android.R.id.content),
                        activity.getString(R.string.hint_no_navigation_app_found));
            }
        }
    }
}
