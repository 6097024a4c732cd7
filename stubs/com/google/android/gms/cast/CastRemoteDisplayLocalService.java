/*
 * Stand-in for Google Cast's CastRemoteDisplayLocalService, the service that drives the remote
 * display of a Cast device. A device service is not rebuilt here: this plain class holds just what
 * RemoteDisplayStopListener calls, so that the listener compiles and runs.
 */
package com.google.android.gms.cast;

import android.util.Log;
import android.view.Display;

import com.google.android.gms.common.api.Status;

import java.lang.ref.WeakReference;

public class CastRemoteDisplayLocalService {
    private static final String TAG = "CastRemoteDisplayLocalService";

    /** The callbacks that the app registered, held weakly. */
    WeakReference<Callbacks> zzeuw = new WeakReference<>(null);

    /** The remote display of the session; null once released. */
    Display remoteDisplay;

    /** Logs a message of the service. */
    void zzeb(String message) {
        Log.d(TAG, message);
    }

    /** Sets the service's remote display; null releases it. */
    static void access$2800(CastRemoteDisplayLocalService service, Display display) {
        service.remoteDisplay = display;
    }

    public interface Callbacks {
        void onRemoteDisplaySessionError(Status status);
    }
}
