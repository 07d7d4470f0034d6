/*
 * Binder interface through which a caller receives string lists from inventory and TID/EPC reads,
 * possibly across processes. Stub is the receiving side: asInterface returns the local object when
 * the binder lives in the same process and wraps a remote one in Proxy otherwise. Proxy writes the
 * interface token and the list into a Parcel and sends it under a numeric code. Stub.onTransact
 * checks the token, rebuilds the list and calls the matching method.
 */
package com.velderel.uhf.tech;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IUhfCallback extends IInterface {

    public static abstract class Stub extends Binder implements IUhfCallback {
        private static final String DESCRIPTOR = "com.velderel.uhf.tech.IUhfCallback";

        /**
         * These codes must match on both sides: Proxy sends them and onTransact switches on them,
         * so renumbering one without the other routes calls to the wrong method.
         */
        static final int TRANSACTION_doInventory = 1;

        static final int TRANSACTION_doTIDAndEPC = 2;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface can find it within the
            // same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IUhfCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            // A local match skips marshalling; otherwise every call goes through Proxy and the
            // binder.
            if (iInterface != null && (iInterface instanceof IUhfCallback)) {
                return (IUhfCallback) iInterface;
            }
            return new Proxy(binder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flag) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_doInventory: {
                    // Rejects a parcel whose token is not DESCRIPTOR. The read order, token then
                    // list, must mirror Proxy's write order.
                    data.enforceInterface(DESCRIPTOR);
                    doInventory(data.createStringArrayList());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_doTIDAndEPC: {
                    data.enforceInterface(DESCRIPTOR);
                    doTIDAndEPC(data.createStringArrayList());
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flag);
                }
            }
        }

        private static class Proxy implements IUhfCallback {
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
                    // Flag 0 makes a blocking call that waits for the reply; readException
                    // rethrows any exception reported by the receiving side.
                    mRemote.transact(TRANSACTION_doInventory, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            public void doTIDAndEPC(List<String> list) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(list);
                    mRemote.transact(TRANSACTION_doTIDAndEPC, data, reply, 0);
                    reply.readException();
                } finally {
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

    void doTIDAndEPC(List<String> list) throws RemoteException;
}
