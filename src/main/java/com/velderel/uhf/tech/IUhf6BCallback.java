/*
 * Carries the tag lists of an ISO 18000-6B inventory across a binder call. A caller holding an
 * IBinder gets an IUhf6BCallback from asInterface, and every call then goes to a subclass of Stub.
 * In the same process that is the Stub itself; otherwise it is a Proxy, which packs the interface
 * token and the list into a Parcel and sends transaction 1. On the receiving side, onTransact
 * checks the token, reads the list and calls the subclass's doInventory. Both ends must agree on
 * DESCRIPTOR and on the transaction number.
 */
package com.velderel.uhf.tech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder callback for ISO 18000-6B inventories: delivers the list of tag UIDs found (hex strings).
 * Stub is the receiving end, and Proxy sends across processes.
 */
public interface IUhf6BCallback extends IInterface {

    public static abstract class Stub extends Binder implements IUhf6BCallback {
        private static final String DESCRIPTOR = "com.velderel.uhf.tech.IUhf6BCallback";

        /**
         * Proxy and Stub must use the same transaction number.
         */
        static final int TRANSACTION_doInventory = 1;

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this object, so a
            // same-process caller skips the Parcel round trip.
            attachInterface(this, DESCRIPTOR);
        }

        public static IUhf6BCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A remote binder yields no local interface here, so it falls through to a new Proxy.
            if (iInterface != null && (iInterface instanceof IUhf6BCallback)) {
                return (IUhf6BCallback) iInterface;
            }
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query with the same string the Proxy
                    // writes as its token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_doInventory: {
                    // Reads in the order the Proxy writes: token first, then the list; a token for
                    // a different descriptor makes enforceInterface throw.
                    data.enforceInterface(DESCRIPTOR);
                    doInventory(data.createStringArrayList());
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flag);
                }
            }
        }

        private static class Proxy implements IUhf6BCallback {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public void doInventory(List<String> list) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(list);
                    // Synchronous call; readException rethrows what the other side wrote.
                    mRemote.transact(TRANSACTION_doInventory, data, reply, 0);
                    reply.readException();
                } finally {
                    // The finally block recycles both parcels even when transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    void doInventory(List<String> list) throws RemoteException;
}
