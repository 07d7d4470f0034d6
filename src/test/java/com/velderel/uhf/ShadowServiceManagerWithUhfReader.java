package com.velderel.uhf;

import android.os.IBinder;
import android.os.ServiceManager;

import com.velderel.uhf.device.UhfReaderDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * The host's system services, plus the handheld's UHF reader: ServiceManager.getService answers
 * UhfAdapter.SERVICE_NAME with the reader stand-in's binder (stubs/), every other name as
 * Robolectric does. Registered for every run in robolectric.properties (shadows=), so the reader
 * is there before MyApplication.onCreate looks for it.
 */
@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class ShadowServiceManagerWithUhfReader extends ShadowServiceManager {

    @Implementation
    protected static IBinder getService(String name) {
        if (UhfAdapter.SERVICE_NAME.equals(name)) {
            return UhfReaderDevice.get();
        }
        return ShadowServiceManager.getService(name);
    }
}
