/*
 * A started service that keeps no state of its own and refuses binding.
 */
package com.sylefen.saas_reconfiguration.bdpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Holds the push channel's state while the user is signed in. The push provider itself is an
 * outside service that is not part of this build, so the service keeps no connection.
 */
public class PushStateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind, so the service can only be started and stopped.
        return null;
    }
}
