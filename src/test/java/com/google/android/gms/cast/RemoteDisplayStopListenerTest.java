/*
 * Tests RemoteDisplayStopListener under Robolectric by completing a stop task with success or
 * failure, then checking the service's last log message, the statuses sent to its callbacks and
 * its remoteDisplay field. Each test starts from a service given the default display through
 * access$2800, with callbacks whose only action is to collect every reported Status into errors.
 * The listener runs inline, so each assertion sees its effects at once.
 */
package com.google.android.gms.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.hardware.display.DisplayManager;
import android.view.Display;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemoteDisplayStopListenerTest {

    private final CastRemoteDisplayLocalService service = new CastRemoteDisplayLocalService();
    private final List<Status> errors = new ArrayList<>();
    /**
     * Kept in a final field so the lambda stays strongly reachable while the service sees it only
     * through the WeakReference set in startSession.
     */
    private final CastRemoteDisplayLocalService.Callbacks callbacks = errors::add;

    @Before
    public void startSession() {
        Display display = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class).getDisplay(Display.DEFAULT_DISPLAY);
        CastRemoteDisplayLocalService.access$2800(service, display);
        service.zzeuw = new WeakReference<>(callbacks);
    }

    private void stop(Task<Void> task) {
        // Runnable::run as executor runs the listener on the calling thread, and the Tasks built
        // here are already complete. The listener has therefore finished before stop returns.
        task.addOnCompleteListener(Runnable::run, new RemoteDisplayStopListener(service));
    }

    private static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CastRemoteDisplayLocalService");
        // Takes the newest message logged under the service's tag; it throws if nothing was logged
        // under that tag.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void successfulStopReleasesDisplay() {
        stop(Tasks.forResult(null));
        assertEquals("remote display stopped", lastLog());
        assertEquals(0, errors.size());
        // A successful stop also leaves remoteDisplay null, so both outcomes release it.
        assertNull(service.remoteDisplay);
    }

    @Test
    public void failedStopReportsErrorToCallbacks() {
        stop(Tasks.forException(new Exception("stop failed")));
        assertEquals("Unable to stop the remote display, result unsuccessful", lastLog());
        assertEquals(1, errors.size());
        assertEquals(2202, errors.get(0).getStatusCode());
        assertNull(service.remoteDisplay);
    }

    @Test
    public void failedStopWithCallbacksGoneStillReleasesDisplay() {
        // An empty WeakReference stands for callbacks that have been collected. The failure path
        // must then report nothing and still clear remoteDisplay.
        service.zzeuw = new WeakReference<>(null);
        stop(Tasks.forException(new Exception("stop failed")));
        assertEquals(0, errors.size());
        assertNull(service.remoteDisplay);
    }
}
