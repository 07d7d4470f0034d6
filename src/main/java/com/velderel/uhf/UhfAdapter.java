package com.velderel.uhf;

import android.content.Context;
import android.os.IBinder;
import android.os.ServiceManager;

/**
 * Finds the handheld's UHF reader. The reader is offered by the system as the binder service
 * SERVICE_NAME; its IUhfAdapter is wrapped in a UhfManager.
 */
public final class UhfAdapter {
    /** The name under which the system offers the reader's IUhfAdapter binder. */
    public static final String SERVICE_NAME = "uhf";

    private UhfAdapter() {
    }

    /**
     * The reader's manager. Where the device has no reader (no such service), UhfManager rejects
     * the missing adapter with IllegalArgumentException.
     */
    public static UhfManager getUhfManager(Context context) {
        IBinder binder = ServiceManager.getService(SERVICE_NAME);
        return new UhfManager(IUhfAdapter.Stub.asInterface(binder));
    }
}
