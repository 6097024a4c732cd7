/*
 * Handles the result of a task that stops a remote display. It passes a status message to the
 * service's zzeb. On failure it also calls onRemoteDisplaySessionError with status code 2202 on
 * the object returned by zzeuw.get(), when that is not null. In every case it then calls
 * access$2800 with the service and null.
 */
package com.google.android.gms.cast;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

final class RemoteDisplayStopListener implements OnCompleteListener<Void> {
    private CastRemoteDisplayLocalService service;

    RemoteDisplayStopListener(CastRemoteDisplayLocalService service) {
        this.service = service;
    }

    public final void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {
            this.service.zzeb("remote display stopped");
        } else {
            this.service.zzeb("Unable to stop the remote display, result unsuccessful");
            if (this.service.zzeuw.get() != null) {
                this.service.zzeuw.get().onRemoteDisplaySessionError(new Status(2202));
            }
        }
        CastRemoteDisplayLocalService.access$2800(this.service, null);
    }
}
