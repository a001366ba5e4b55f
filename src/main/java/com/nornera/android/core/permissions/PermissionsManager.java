/*
 * Process-wide helper that decides which permissions still need asking, runs the system request
 * through a headless fragment, and turns the answer into one PermissionResult per permission.
 * requestPermissions either reports at once or adds a RequestFragment. The fragment asks in
 * onCreate, then in onRequestPermissionsResult hands the answer to report and removes itself.
 * report merges the system's answer with a fresh check, so every permission passed in gets a
 * result.
 */
package com.nornera.android.core.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import com.nornera.android.core.log.LogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Asks the user for runtime permissions and reports each one's result.
 */
public class PermissionsManager {

    private static final String TAG = LogHelper.getTag(PermissionsManager.class);
    /**
     * Created eagerly and holds no state, so one instance serves all callers.
     */
    private static final PermissionsManager instance = new PermissionsManager();

    public static PermissionsManager getInstance() {
        return instance;
    }

    public boolean isGranted(Context context, String permission) {
        // Checks this process's own pid and uid, so the answer is about the app itself.
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks, through a fragment added to the activity, for the permissions not granted yet; one the
     * user denied before is asked again only when askIfDenied is true. The listener (which may be
     * null) then gets every permission's result; when none is asked it gets them at once.
     */
    public void requestPermissions(Activity activity, String[] permissions, boolean askIfDenied,
                                   PermissionsListener listener) {
        ArrayList<String> toAsk = new ArrayList<>();
        // Before Android M, permissions are granted at install, so nothing is asked and every
        // result comes from isGranted with asked false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                // With askIfDenied false, a permission for which the platform would show a
                // rationale (one the user denied before) is skipped, while one never asked is
                // added.
                if (!isGranted(activity, permission)
                        && (askIfDenied || !activity.shouldShowRequestPermissionRationale(permission))) {
                    toAsk.add(permission);
                }
            }
        }
        if (toAsk.isEmpty()) {
            // Reported synchronously on the calling thread, before this method returns.
            report(activity, permissions, toAsk, null, listener);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        // The fields are set before the fragment is added because its onCreate reads them to start
        // the request.
        fragment.permissions = permissions;
        fragment.toAsk = toAsk.toArray(new String[0]);
        fragment.listener = listener;
        // commit is asynchronous, so the fragment's onCreate and the system request run after this
        // method has returned.
        activity.getFragmentManager().beginTransaction().add(fragment, TAG).commit();
    }

    private void report(Context context, String[] permissions, List<String> asked, int[] grantResults,
                        PermissionsListener listener) {
        HashMap<String, PermissionResult> results = new HashMap<>();
        for (String permission : permissions) {
            // Trace: with permissions [A, B], asked [B] and grantResults [GRANTED], A comes from
            // isGranted with asked false, and B is granted with asked true.
            int index = asked.indexOf(permission);
            // The bounds check covers a results array shorter than the asked list; such a
            // permission falls back to a live check.
            boolean granted = index >= 0 && grantResults != null && index < grantResults.length
                    ? grantResults[index] == PackageManager.PERMISSION_GRANTED
                    : isGranted(context, permission);
            results.put(permission, new PermissionResult(granted, index >= 0));
        }
        if (listener != null) {
            listener.onPermissionRequestCompleted(results);
        }
    }

    /**
     * Makes the Android request and takes its answer; kept across configuration changes.
     */
    public static class RequestFragment extends Fragment {

        String[] permissions;
        String[] toAsk;
        PermissionsListener listener;

        @Override public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining keeps the fields, the listener included, on the same instance through
            // configuration changes.
            setRetainInstance(true);
            if (toAsk == null) {
                // Rebuilt by the system without its request: nothing to wait for.
                getFragmentManager().beginTransaction().remove(this).commit();
            } else if (savedInstanceState == null) {
                // Only on a fresh creation, so a restored fragment does not send the request
                // twice; 1 is the only request code used, which is why the result handler does not
                // inspect it.
                requestPermissions(toAsk, 1);
            }
        }

        @Override public void onRequestPermissionsResult(int requestCode, String[] asked, int[] grantResults) {
            // If the system passes an empty asked array for an interrupted request, every
            // permission falls back to isGranted and is marked not asked.
            getInstance().report(getActivity(), permissions, Arrays.asList(asked), grantResults, listener);
            // Removing itself after reporting ends this fragment's part; each new request adds a
            // fresh fragment.
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }
}
