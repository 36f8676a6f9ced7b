package vn.garritia.sdk.helpers;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the SDK screens that are open so they can all be closed at once, for example on logout or
 * when the account center is closed.
 */
public class ActivityHelper {

    // A list, not a set: an activity and a fragment inside it may both register the same activity,
    // and each removeActivity then takes back one registration.
    private static final List<Activity> activities = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every tracked activity that is not already finishing and forgets them all. Their
     * later removeActivity calls in onDestroy then find nothing to remove.
     */
    public static void finishAllActivities() {
        List<Activity> open;
        synchronized (ActivityHelper.class) {
            open = new ArrayList<>(activities);
            activities.clear();
        }
        for (Activity activity : open) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
