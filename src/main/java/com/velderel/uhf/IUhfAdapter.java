/*
 * Carries 42 remote methods between processes over Android Binder. Stub receives each call in the
 * service process, unpacks the Parcel and calls the implementation. Proxy, in the client process,
 * packs the arguments, calls transact and unpacks the reply. Both sides must agree on one
 * transaction code per method and on the exact order and type of every value, so a signature
 * change has to be made in four places together: the interface method, the code constant, the
 * onTransact case and the Proxy method. Byte arrays used as outputs cross only as a length; the
 * service fills a fresh array and the client copies it back into the caller's buffer.
 */
package com.velderel.uhf;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.velderel.uhf.tech.IUhf6BCallback;
import com.velderel.uhf.tech.IUhfCallback;

/**
 * Every method declares RemoteException because a call made through Proxy can fail in the Binder
 * transport. An implementation reached locally through asInterface is called directly, with no
 * Parcel in between.
 */
public interface IUhfAdapter extends IInterface
{
    /**
     * On the wire the flag travels as an int, 1 for true and 0 for false. The service side treats
     * any nonzero value as true.
     */
    void enable(boolean enable) throws RemoteException;

    String getVersion() throws RemoteException;

    /**
     * The code is sent as an int and the description comes back through writeString and
     * readString. A null description from the service therefore reaches the caller as null.
     */
    String getErrorDescription(int errorCode) throws RemoteException;

    /**
     * The int is returned to the caller exactly as the implementation produced it. Neither Stub
     * nor Proxy interprets status or result codes.
     */
    int getStatus()throws RemoteException;

    String getStatusDescribe()throws RemoteException;

    int query()throws RemoteException;

    int setQuery(int value)throws RemoteException;

    /**
     * A byte argument such as frequency travels as a single Parcel byte, read on the other side
     * with readByte in the same position.
     */
    int setFrequency(byte frequency)throws RemoteException;

    int setChannel(byte channel)throws RemoteException;

    int getChannel()throws RemoteException;

    int setAutoFrequencyHopping(byte enable)throws RemoteException;

    int getTransmissionPower()throws RemoteException;

    int setTransmissionPower(int power)throws RemoteException;

    int setContinuousCarrier(byte enable)throws RemoteException;

    /**
     * buffer is an output only. Its length is sent and its contents are not. The service fills a
     * new array of that length, and the client copies the reply into buffer, so the caller must
     * pass an array sized for the answer.
     */
    int getParameter(byte[] buffer)throws RemoteException;

    /**
     * bank and pointer are written as bytes, then value as an int, and the service reads them back
     * in that order.
     */
    int setParameter(byte bank, byte pointer,  int value)throws RemoteException;

    /**
     * The array is handled the same way as in getParameter: only its length goes out, and the
     * filled bytes return in place.
     */
    int scanJammer(byte[] buffer)throws RemoteException;

    int testRssi(byte[] buffer)throws RemoteException;

    /**
     * The three bytes are written first and then only the length of buffer. buffer is filled from
     * the reply, as in getParameter, so nothing the caller puts in it reaches the service.
     */
    int setIOParameter(byte enable, byte interval, byte witch , byte[] buffer)throws RemoteException;

    /**
     * The service's boolean comes back as an int, and any nonzero value reads as true.
     */
    boolean open()throws RemoteException;

    void close()throws RemoteException;

    void reset()throws RemoteException;
    /**
     * accessPassword and epc are sent with their contents, while buffer goes only as a length and
     * receives the read bytes from the reply. passwordLength, startAddr and wordCnt are passed
     * through as given and are not checked against the arrays here.
     */
    int read_6C(byte[] accessPassword,int passwordLength, byte[] epc, byte bank,int startAddr, int wordCnt, byte[] buffer, int timeout, int selectMode)throws RemoteException;

    /**
     * The callback crosses as a binder object, and the service rewraps it with
     * IUhfCallback.Stub.asInterface. A null callback arrives as null.
     */
    void inventory_6C(IUhfCallback callback)throws RemoteException;

    /**
     * time is written as an int after the callback binder.
     */
    void multiInventory_6C(IUhfCallback callback, int time)throws RemoteException;

    int stopMultiInventory_6C()throws RemoteException;

    /**
     * target, memBank and pointer go as bytes and action as an int, in declaration order. mask is
     * sent with its contents, and no array is copied back.
     */
    int select_6C(byte target, int action, byte memBank, byte pointer, byte[] mask)throws RemoteException;

     int getLockPayLoad_6C(byte lockType, byte lockObject)throws RemoteException;

     /**
      * Both arrays are sent with their contents, and nothing is written back into them.
      */
     int kill_6C(byte[] accessPassword,  int killMode, byte[] password)throws RemoteException;

     /**
      * accessPassword and lockPayLoad are both sent as inputs. The two ints keep their positions,
      * second and fourth, on both sides.
      */
     int lock_6C(byte[] accessPassword,  int lockMode, byte[] lockPayLoad, int length)throws RemoteException;

     /**
      * The callback binder is followed by length as an int, the same layout multiInventory_6C
      * uses.
      */
     void readTID_6C(IUhfCallback callback,int length)throws RemoteException;

    int setSelect_6C(byte enable)throws RemoteException;

     /**
      * All three arrays are inputs here, sent with their contents; this method carries no timeout
      * or selectMode.
      */
     int write_6C(byte[] accessPassword,  int passwordLength, byte[] epc, byte bank, int startAddr, int wordCnt, byte[] data)throws RemoteException;

     /**
      * The layout matches write_6C with timeout and selectMode appended as two more ints.
      */
     int writeEx_6C(byte[] accessPassword,  int passwordLength, byte[] epc, byte bank, int startAddr, int wordCnt, byte[] data, int timeout, int selectMode)throws RemoteException;

     int writeNoSelect_6C(byte[] accessPassword,  int passwordLength, byte[] epc, byte bank, int startAddr, int wordCnt, byte[] data, int timeout, int selectMode)throws RemoteException;

    /**
     * cmd is handled as an output: only its length crosses to the service, and the bytes the
     * service produces are copied back into it.
     */
    int readDriver( byte[] cmd, int mark, int dataCnt)throws RemoteException;

    /**
     * buffer is sent with its contents, followed by mark and realLength as ints.
     */
    int writeDriver( byte[] buffer, int mark, int realLength)throws RemoteException;

    /**
     * This call takes an IUhf6BCallback rather than IUhfCallback, so the service rewraps the
     * binder with that type's Stub.
     */
    void inventory_6B(IUhf6BCallback callback)throws RemoteException;

    /**
     * buffer is an output, as in read_6C: its length is sent, and the service's bytes are copied
     * back into it.
     */
    int read_6B(byte[] epc, int startAddr, int wordCnt, byte[] buffer, int timeout, int selectMode)throws RemoteException;

    int write_6B(byte[] epc, int startAddr, int wordCnt, byte[] data, int timeout, int selectMode)throws RemoteException;

    /**
     * lockPayLoad is treated as an output: its contents are not transmitted, and the array is
     * overwritten from the reply.
     */
    int lock_6B( byte[] epc,  int startAddr,  int wordCnt, byte[] lockPayLoad)throws RemoteException;

     /**
      * status receives its bytes from the reply. Only its length is sent to the service.
      */
     int queryLock_6B(byte[] epc,  int startAddr, int wordCnt,byte[] status)throws RemoteException;



    /**
     * Service-side base class. An implementation extends Stub and supplies the 42 methods, and
     * Binder delivers each incoming call to onTransact, which decodes it and dispatches to them.
     */
    abstract class Stub extends Binder implements IUhfAdapter {
        /**
         * Every Proxy call writes this as its interface token, and every onTransact case checks it
         * with enforceInterface. asInterface also uses it as the key to look up a local
         * implementation.
         */
        private static final String DESCRIPTOR = "com.velderel.uhf.IUhfAdapter";
        /**
         * Each code is FIRST_CALL_TRANSACTION plus a fixed offset, from 0 through 41. Client and
         * service must be built with the same numbering: inserting a method in the middle shifts
         * every later code, and an older peer would then run the wrong case.
         */
        static final int TRANSACTION_enable = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_getVersion = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getErrorDescription = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getStatus = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_getStatusDescribe = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_query = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setQuery = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setFrequency = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_setChannel = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getChannel = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_setAutoFrequencyHopping = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_getTransmissionPower = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_setTransmissionPower = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_setContinuousCarrier = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_getParameter = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_setParameter = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_scanJammer = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_testRssi = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_setIOParameter = IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_open = IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_close = IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_reset = IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_read_6C = IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_inventory_6C = IBinder.FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_multiInventory_6C = IBinder.FIRST_CALL_TRANSACTION + 24;
        static final int TRANSACTION_stopMultiInventory_6C = IBinder.FIRST_CALL_TRANSACTION + 25;
        static final int TRANSACTION_select_6C = IBinder.FIRST_CALL_TRANSACTION + 26;
        static final int TRANSACTION_getLockPayLoad_6C = IBinder.FIRST_CALL_TRANSACTION + 27;
        static final int TRANSACTION_kill_6C = IBinder.FIRST_CALL_TRANSACTION + 28;
        static final int TRANSACTION_lock_6C = IBinder.FIRST_CALL_TRANSACTION + 29;
        static final int TRANSACTION_readTID_6C = IBinder.FIRST_CALL_TRANSACTION + 30;
        static final int TRANSACTION_setSelect_6C = IBinder.FIRST_CALL_TRANSACTION + 31;
        static final int TRANSACTION_write_6C = IBinder.FIRST_CALL_TRANSACTION + 32;
        static final int TRANSACTION_writeEx_6C = IBinder.FIRST_CALL_TRANSACTION + 33;
        static final int TRANSACTION_writeNoSelect_6C = IBinder.FIRST_CALL_TRANSACTION + 34;
        static final int TRANSACTION_readDriver = IBinder.FIRST_CALL_TRANSACTION + 35;
        static final int TRANSACTION_writeDriver = IBinder.FIRST_CALL_TRANSACTION + 36;
        static final int TRANSACTION_inventory_6B = IBinder.FIRST_CALL_TRANSACTION + 37;
        static final int TRANSACTION_read_6B = IBinder.FIRST_CALL_TRANSACTION + 38;
        static final int TRANSACTION_write_6B = IBinder.FIRST_CALL_TRANSACTION + 39;
        static final int TRANSACTION_lock_6B = IBinder.FIRST_CALL_TRANSACTION + 40;
        static final int TRANSACTION_queryLock_6B = IBinder.FIRST_CALL_TRANSACTION + 41;

        /**
         * Registers this object under DESCRIPTOR, so that queryLocalInterface on the same binder
         * returns it and asInterface can skip the Proxy.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }


        /**
         * Turns a binder, such as one handed to a service connection, into an IUhfAdapter. A null
         * binder gives null. A binder living in this process yields the Stub itself, so calls skip
         * Parcel packing. Any other binder is wrapped in a new Proxy.
         */
        public static IUhfAdapter asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
                // The instanceof test keeps a local object registered under the same descriptor,
                // but of another type, from being cast. Such a binder is wrapped in a Proxy
                // instead.
                return (iInterface != null && iInterface instanceof IUhfAdapter) ? ((IUhfAdapter)iInterface) : new Proxy(binder);
            }
        }

        /**
         * A Stub is its own binder, so passing it to another process hands over this object.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            // INTERFACE_TRANSACTION only asks for the descriptor. It is answered in the else
            // branch with no token check.
            if (code != INTERFACE_TRANSACTION) {
                // Shared holder for the output array in the getParameter, scanJammer, testRssi and
                // setIOParameter cases. Each of those cases assigns it before use.
                byte[] _arg1;
                switch (code) {
                    case TRANSACTION_enable: {
                        // enforceInterface throws if the caller's token differs from DESCRIPTOR,
                        // so a call from a different interface is rejected before any argument is
                        // read.
                        data.enforceInterface(DESCRIPTOR);
                        // Undoes the Proxy's 1/0 encoding; any nonzero int becomes true.
                        boolean _arg0 = data.readInt() != 0;
                        this.enable(_arg0);
                        // writeNoException must come first in every reply, because the Proxy calls
                        // readException before it reads any result.
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_getVersion: {
                        data.enforceInterface(DESCRIPTOR);
                        String _result = this.getVersion();
                        reply.writeNoException();
                        // The string follows the no-exception marker, where the Proxy's readString
                        // expects it.
                        reply.writeString(_result);
                        return true;
                    }
                    case TRANSACTION_getErrorDescription: {
                        data.enforceInterface(DESCRIPTOR);
                        int _arg0 = data.readInt();
                        String _result = this.getErrorDescription(_arg0);
                        reply.writeNoException();
                        reply.writeString(_result);
                        return true;
                    }
                    case TRANSACTION_getStatus: {
                        data.enforceInterface(DESCRIPTOR);
                        int _result = this.getStatus();
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case TRANSACTION_getStatusDescribe: {
                        data.enforceInterface(DESCRIPTOR);
                        String _result = this.getStatusDescribe();
                        reply.writeNoException();
                        reply.writeString(_result);
                        return true;
                    }
                    case TRANSACTION_query: {
                        data.enforceInterface(DESCRIPTOR);
                        int _result = this.query();
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case TRANSACTION_setQuery: {
                        data.enforceInterface(DESCRIPTOR);
                        int _arg0 = data.readInt();
                        int _result = this.setQuery(_arg0);
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case TRANSACTION_setFrequency: {
                        data.enforceInterface(DESCRIPTOR);
                        // readByte pairs with the Proxy's writeByte; reading an int here instead
                        // would misalign every later value.
                        byte _arg0 = data.readByte();
                        int _result = this.setFrequency(_arg0);
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case TRANSACTION_setChannel: {
                        data.enforceInterface(DESCRIPTOR);
                        byte _arg0 = data.readByte();
                        int _result = this.setChannel(_arg0);
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case TRANSACTION_getChannel: {
                        data.enforceInterface(DESCRIPTOR);
                        int _result = this.getChannel();
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case TRANSACTION_setAutoFrequencyHopping: {
                        data.enforceInterface(DESCRIPTOR);
                        byte _arg0 = data.readByte();
                        int _result = this.setAutoFrequencyHopping(_arg0);
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case TRANSACTION_getTransmissionPower: {
                        data.enforceInterface(DESCRIPTOR);
                        int _result = this.getTransmissionPower();
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case TRANSACTION_setTransmissionPower: {
                        data.enforceInterface(DESCRIPTOR);
                        int _arg0 = data.readInt();
                        int _result = this.setTransmissionPower(_arg0);
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case TRANSACTION_setContinuousCarrier: {
                        data.enforceInterface(DESCRIPTOR);
                        byte _arg0 = data.readByte();
                        int _result = this.setContinuousCarrier(_arg0);
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case TRANSACTION_getParameter: {
                        data.enforceInterface(DESCRIPTOR);
                        // The client sent only the array length, with -1 standing for null. For
                        // example, a 16-byte client buffer arrives as 16 and becomes new byte[16],
                        // zero-filled; -1 becomes null.
                        int _length = data.readInt();
                        _arg1 = _length < 0 ? null : new byte[_length];
                        int _result = getParameter(_arg1);
                        reply.writeNoException();
                        reply.writeInt(_result);
                        // The int result is written before the array, because the Proxy reads the
                        // int first and then the array.
                        reply.writeByteArray(_arg1);
                        return true;
                    }
                    case TRANSACTION_setParameter: {
                        data.enforceInterface(DESCRIPTOR);
                        byte _arg0 = data.readByte();
                        // Named _arg1_2 because _arg1 already names the shared byte[] declared
                        // above the switch.
                        byte _arg1_2 = data.readByte();
                        int _arg2 = data.readInt();
                        int _result = setParameter(_arg0, _arg1_2, _arg2);
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case TRANSACTION_scanJammer: {
                        data.enforceInterface(DESCRIPTOR);
                        int _length = data.readInt();
                        _arg1 = _length < 0 ? null : new byte[_length];
                        // The implementation fills the fresh array, and the array then returns to
                        // the client after the result.
                        int _result = scanJammer(_arg1);
                        reply.writeNoException();
                        reply.writeInt(_result);
                        reply.writeByteArray(_arg1);
                        return true;
                    }
                    case TRANSACTION_testRssi: {
                        data.enforceInterface(DESCRIPTOR);
                        int _length = data.readInt();
                        _arg1 = _length < 0 ? null : new byte[_length];
                        int _result = testRssi(_arg1);
                        reply.writeNoException();
                        reply.writeInt(_result);
                        reply.writeByteArray(_arg1);
                        return true;
                    }
                    case TRANSACTION_setIOParameter: {
                        data.enforceInterface(DESCRIPTOR);
                        byte _arg0 = data.readByte();
                        // The three bytes are enable, interval and witch, in the order the Proxy
                        // writes them. The buffer length follows them.
                        byte _arg1_2= data.readByte();
                        byte _arg2 = data.readByte();
                        int _length = data.readInt();
                        _arg1 = _length < 0 ? null : new byte[_length];
                        // The shared _arg1 array is passed as the fourth argument and sent back
                        // after the result.
                        int _result = setIOParameter(_arg0, _arg1_2, _arg2, _arg1);
                        reply.writeNoException();
                        reply.writeInt(_result);
                        reply.writeByteArray(_arg1);
                        return true;
                    }
                    case TRANSACTION_open: {
                        data.enforceInterface(DESCRIPTOR);
                        boolean _result = this.open();
                        reply.writeNoException();
                        // The boolean result is encoded as 1 or 0, which the Proxy turns back into
                        // a boolean with != 0.
                        reply.writeInt(_result ? 1:0);
                        return true;
                    }
                    case TRANSACTION_close: {
                        data.enforceInterface(DESCRIPTOR);
                        this.close();
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_reset: {
                        data.enforceInterface(DESCRIPTOR);
                        // Void methods still reply with the no-exception marker, so an exception
                        // raised by the implementation reaches the caller.
                        this.reset();
                        reply.writeNoException();
                        return true;
                    }

                    case TRANSACTION_read_6C: {
                        data.enforceInterface(DESCRIPTOR);
                        // createByteArray gives a new array holding the client's contents, or null
                        // when the client sent null.
                        byte[] _arg0 = data.createByteArray();
                        int _arg1_1 = data.readInt();
                        byte[] _arg2 = data.createByteArray();
                        byte _arg3 = data.readByte();
                        int _arg4 = data.readInt();
                        int _arg5 = data.readInt();
                        // Only the length of the read buffer arrives here. The array is allocated
                        // on this side and returned in the reply.
                        int _length = data.readInt();
                        byte[] _arg6 = _length < 0 ? null : new byte[_length];
                        // timeout and selectMode are read after the buffer length because that is
                        // where the Proxy writes them.
                        int _arg7 = data.readInt();
                        int _arg8 = data.readInt();
                        int _result = this.read_6C(_arg0, _arg1_1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7,_arg8);
                        reply.writeNoException();
                        reply.writeInt(_result);
                        // The filled read buffer goes back after the result, where the Proxy's
                        // readByteArray copies it into the caller's array.
                        reply.writeByteArray(_arg6);
                        return true;
                    }
                    case TRANSACTION_inventory_6C: {
                        data.enforceInterface(DESCRIPTOR);
                        // readStrongBinder yields the client's callback binder, and asInterface
                        // wraps it. Calls on the wrapper become transactions back into the
                        // client's process.
                        IUhfCallback _arg0 = IUhfCallback.Stub.asInterface(data.readStrongBinder());
                        this.inventory_6C(_arg0);
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_multiInventory_6C: {
                        data.enforceInterface(DESCRIPTOR);
                        IUhfCallback _arg0 = IUhfCallback.Stub.asInterface(data.readStrongBinder());
                        // time is read after the callback binder, in the order the Proxy writes
                        // them.
                        int _arg1_1 = data.readInt();
                        multiInventory_6C(_arg0, _arg1_1);
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_stopMultiInventory_6C: {
                        data.enforceInterface(DESCRIPTOR);
                        int _result = stopMultiInventory_6C();
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case TRANSACTION_select_6C: {
                        data.enforceInterface(DESCRIPTOR);
                        byte _arg0 = data.readByte();
                        int _arg1_1 = data.readInt();
                        byte _arg2 = data.readByte();
                        byte _arg3 = data.readByte();
                        // mask arrives with its contents and nothing is sent back for it, so the
                        // reply holds only the result.
                        byte[] _arg4 = data.createByteArray();
                        int _result = this.select_6C(_arg0, _arg1_1, _arg2, _arg3, _arg4);
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case TRANSACTION_getLockPayLoad_6C: {
                        data.enforceInterface(DESCRIPTOR);
                        byte _arg0 = data.readByte();
                        byte _arg1_1 = data.readByte();
                        int _result = this.getLockPayLoad_6C(_arg0, _arg1_1);
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case TRANSACTION_kill_6C: {
                        data.enforceInterface(DESCRIPTOR);
                        // Both arrays arrive with their contents. The int between them is read in
                        // the position the Proxy writes it.
                        byte[] _arg0 = data.createByteArray();
                        int _arg1_1 = data.readInt();
                        byte[] _arg2 = data.createByteArray();
                        int _result = this.kill_6C(_arg0, _arg1_1, _arg2);
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case TRANSACTION_lock_6C: {
                        data.enforceInterface(DESCRIPTOR);
                        byte[] _arg0 = data.createByteArray();
                        int _arg1_1 = data.readInt();
                        byte[] _arg2 = data.createByteArray();
                        // The trailing int is read last, matching the Proxy's final writeInt.
                        int _arg3 = data.readInt();
                        int _result = this.lock_6C(_arg0, _arg1_1, _arg2, _arg3);
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case TRANSACTION_readTID_6C: {
                        data.enforceInterface(DESCRIPTOR);
                        IUhfCallback _arg0 = IUhfCallback.Stub.asInterface(data.readStrongBinder());
                        // length follows the callback binder, and the reply carries no result.
                        int _arg1_1 = data.readInt();
                        this.readTID_6C(_arg0, _arg1_1);
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_setSelect_6C: {
                        data.enforceInterface(DESCRIPTOR);
                        byte _arg0 = data.readByte();
                        int _result = this.setSelect_6C(_arg0);
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case TRANSACTION_write_6C: {
                        data.enforceInterface(DESCRIPTOR);
                        byte[] _arg0 = data.createByteArray();
                        int _arg1_1 = data.readInt();
                        byte[] _arg2 = data.createByteArray();
                        byte _arg3 = data.readByte();
                        int _arg4 = data.readInt();
                        int _arg5 = data.readInt();
                        // data is an input array, created with the client's bytes, so nothing is
                        // written back.
                        byte[] _arg6 = data.createByteArray();
                        int _result = this.write_6C(_arg0, _arg1_1, _arg2, _arg3, _arg4, _arg5, _arg6);
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case TRANSACTION_writeEx_6C: {
                        data.enforceInterface(DESCRIPTOR);
                        byte[] _arg0 = data.createByteArray();
                        int _arg1_1 = data.readInt();
                        byte[] _arg2 = data.createByteArray();
                        byte _arg3 = data.readByte();
                        int _arg4 = data.readInt();
                        int _arg5 = data.readInt();
                        byte[] _arg6 = data.createByteArray();
                        // timeout and selectMode come after data, which is the only layout
                        // difference from write_6C.
                        int _arg7 = data.readInt();
                        int _arg8 = data.readInt();
                        int _result = this.writeEx_6C(_arg0, _arg1_1, _arg2, _arg3, _arg4, _arg5, _arg6,_arg7, _arg8);
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case TRANSACTION_writeNoSelect_6C: {
                        data.enforceInterface(DESCRIPTOR);
                        byte[] _arg0 = data.createByteArray();
                        int _arg1_1 = data.readInt();
                        byte[] _arg2 = data.createByteArray();
                        byte _arg3 = data.readByte();
                        int _arg4 = data.readInt();
                        int _arg5 = data.readInt();
                        byte[] _arg6 = data.createByteArray();
                        int _arg7 = data.readInt();
                        // The layout is identical to writeEx_6C, and only the transaction code
                        // tells the two apart.
                        int _arg8 = data.readInt();
                        int _result = this.writeNoSelect_6C(_arg0, _arg1_1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7, _arg8);
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case TRANSACTION_readDriver: {
                        data.enforceInterface(DESCRIPTOR);
                        // cmd arrives only as a length, with -1 meaning null. The service fills
                        // the new array, and it is sent back after the result.
                        int _length = data.readInt();
                        byte[] _arg0 = _length < 0 ? null : new byte[_length];
                        int _arg1_1 = data.readInt();
                        int _arg2 = data.readInt();
                        int _result = this.readDriver(_arg0,_arg1_1,_arg2);
                        reply.writeNoException();
                        reply.writeInt(_result);
                        reply.writeByteArray(_arg0);
                        return true;
                    }
                    case TRANSACTION_writeDriver: {
                        data.enforceInterface(DESCRIPTOR);
                        // Unlike readDriver, this buffer carries its contents in, and nothing is
                        // copied back.
                        byte[] _arg0 = data.createByteArray();
                        int _arg1_1 = data.readInt();
                        int _arg2 = data.readInt();
                        int _result = this.writeDriver(_arg0,_arg1_1,_arg2);
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case TRANSACTION_inventory_6B: {
                        data.enforceInterface(DESCRIPTOR);
                        // Rewrapped as IUhf6BCallback, matching the parameter type of
                        // inventory_6B.
                        IUhf6BCallback _arg0 = IUhf6BCallback.Stub.asInterface(data.readStrongBinder());
                        this.inventory_6B(_arg0);
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_read_6B: {
                        data.enforceInterface(DESCRIPTOR);
                        byte[] _arg0 = data.createByteArray();
                         int _arg1_1 = data.readInt();
                        int _arg2 =   data.readInt();
                        int _length = data.readInt();
                        // The read buffer is an output, allocated from the sent length and
                        // returned after the result.
                        byte[] _arg3 = _length < 0 ? null : new byte[_length];
                        int _arg4 = data.readInt();
                        int _arg5 = data.readInt();
                        int _result = this.read_6B(_arg0, _arg1_1, _arg2, _arg3, _arg4, _arg5);
                        reply.writeNoException();
                        reply.writeInt(_result);
                        reply.writeByteArray(_arg3);
                        return true;
                    }
                    case TRANSACTION_write_6B: {
                        data.enforceInterface(DESCRIPTOR);
                        byte[] _arg0 = data.createByteArray();
                        int _arg1_1 = data.readInt();
                        int _arg2 = data.readInt();
                        // The names skip _arg3, but the read order (epc, startAddr, wordCnt, data,
                        // timeout, selectMode) matches the Proxy's write order.
                        byte[] _arg4 = data.createByteArray();
                        int _arg5 = data.readInt();
                        int _arg6 =  data.readInt();
                        int _result = this.write_6B(_arg0, _arg1_1, _arg2,_arg4,_arg5, _arg6);
                        reply.writeNoException();
                        reply.writeInt(_result);
                        return true;
                    }
                    case TRANSACTION_lock_6B: {
                        data.enforceInterface(DESCRIPTOR);
                        byte[] _arg0 = data.createByteArray();
                        int _arg1_1 = data.readInt();
                        int _arg2 = data.readInt();
                        int _length = data.readInt();
                        // lockPayLoad arrives only as a length. The implementation gets a fresh
                        // zeroed array, and that array is returned in the reply.
                        byte[] _arg3 = _length < 0 ? null : new byte[_length];
                        int _result = this.lock_6B(_arg0, _arg1_1, _arg2, _arg3);
                        reply.writeNoException();
                        reply.writeInt(_result);
                        reply.writeByteArray(_arg3);
                        return true;
                    }
                    case TRANSACTION_queryLock_6B: {
                        data.enforceInterface(DESCRIPTOR);
                        byte[] _arg0 = data.createByteArray();
                        int _arg1_1 = data.readInt();
                        int _arg2 = data.readInt();
                        int _length = data.readInt();
                        // The status array is allocated from the sent length and returned after
                        // the result, as in lock_6B.
                        byte[] _arg3 = _length < 0 ? null : new byte[_length];
                        int _result = this.queryLock_6B(_arg0, _arg1_1, _arg2, _arg3);
                        reply.writeNoException();
                        reply.writeInt(_result);
                        reply.writeByteArray(_arg3);
                        return true;
                    }
                }
            } else {
                // Answers a descriptor query by returning the interface name the Stub was
                // registered under.
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Only codes with no case above reach this line, since every case returns. Binder's
            // default handling then deals with them.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IUhfAdapter {
            /**
             * The remote service's binder; every call is sent through it, and asBinder returns it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Gives the same token the methods write, for callers that need the interface name.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void enable(boolean enable) throws RemoteException {
                // Both Parcels come from the pool and are recycled in finally, so they go back
                // even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be written first, since enforceInterface on the service side
                    // reads it before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(enable ? 1 : 0);
                    // Flags 0 makes the call synchronous: transact returns only after the
                    // service's onTransact has written the reply.
                    mRemote.transact(TRANSACTION_enable, data, reply, 0);
                    // Rethrows an exception the service reported in the reply. After a normal
                    // return it only consumes the no-exception marker.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getVersion, data, reply, 0);
                    reply.readException();
                    // The string is read only after readException, matching the reply layout of
                    // the service's getVersion case.
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public String getErrorDescription(int error) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(error);
                    mRemote.transact(TRANSACTION_getErrorDescription, data, reply, 0);
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int getStatus()throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // The initial 0 is never returned on failure, because an exception from transact
                // or readException leaves the method before the return.
                int result = 0;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getStatus, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public String getStatusDescribe()throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // The empty-string start is replaced by readString on success. On failure the
                // method exits by exception, so it is never returned.
                String _result = "";
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getStatusDescribe, data, reply, 0);
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public int query()throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_query, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int setQuery(int value)throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(value);
                    mRemote.transact(TRANSACTION_setQuery, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int setFrequency(byte frequency)throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Sent as a single byte, which the service reads with readByte.
                    data.writeByte(frequency);
                    mRemote.transact(TRANSACTION_setFrequency, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int setChannel(byte channel)throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByte(channel);
                    mRemote.transact(TRANSACTION_setChannel, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int getChannel() throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getChannel, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int setAutoFrequencyHopping(byte enable) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByte(enable);
                    mRemote.transact(TRANSACTION_setAutoFrequencyHopping, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int getTransmissionPower()throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getTransmissionPower, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int setTransmissionPower(int power) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(power);
                    mRemote.transact(TRANSACTION_setTransmissionPower, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int setContinuousCarrier(byte enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByte(enable);
                    mRemote.transact(TRANSACTION_setContinuousCarrier, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int getParameter(byte[] buffer) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null buffer is signalled with -1, so the service passes null to the
                    // implementation. Otherwise only the length goes out, never the contents; a
                    // 32-byte buffer is sent as the int 32.
                    if (buffer == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(buffer.length);
                    }
                    mRemote.transact(TRANSACTION_getParameter, data, reply, 0);
                    reply.readException();
                    result  = reply.readInt();
                    // Copies the service's array into the caller's buffer in place. The caller
                    // sees the output through the array it passed, not through the return value.
                    reply.readByteArray(buffer);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result ;
            }

            @Override
            public int setParameter(byte bank, byte pointer, int value )throws  RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByte(bank);
                    data.writeByte(pointer);
                    data.writeInt(value);

                    mRemote.transact(TRANSACTION_setParameter, data, reply, 0);
                    reply.readException();
                    result  = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result ;
            }

            @Override
            public int scanJammer(byte[] buffer) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (buffer == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(buffer.length);
                    }
                    mRemote.transact(TRANSACTION_scanJammer, data, reply, 0);
                    reply.readException();
                    result   = reply.readInt();
                    reply.readByteArray(buffer);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result ;
            }

            @Override
            public int testRssi(byte[] buffer)throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (buffer == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(buffer.length);
                    }
                    mRemote.transact(TRANSACTION_testRssi, data, reply, 0);
                    reply.readException();
                    result   = reply.readInt();
                    reply.readByteArray(buffer);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result ;
            }

            @Override
            public int setIOParameter(byte enable, byte interval, byte witch , byte[] buffer )throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The three bytes are written before the buffer length, in the order the
                    // service's setIOParameter case reads them.
                    data.writeByte(enable);
                    data.writeByte(interval);
                    data.writeByte(witch);
                    if (buffer == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(buffer.length);
                    }

                    mRemote.transact(TRANSACTION_setIOParameter, data, reply, 0);
                    reply.readException();
                    result  = reply.readInt();
                    // The filled bytes return in the caller's buffer, as with getParameter.
                    reply.readByteArray(buffer);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result ;
            }

            @Override
            public boolean open()throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_open, data, reply, 0);
                    reply.readException();
                    // Decodes the 1/0 int the service wrote, with nonzero meaning true.
                    result = (reply.readInt() != 0);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void close()throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_close, data, reply, 0);
                    // Even with no result, readException lets a service-side exception reach the
                    // caller.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reset()throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_reset, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int read_6C(byte[] accessPassword, int passwordLength, byte[] epc, byte bank,int startAddr, int wordCnt, byte[] buffer, int timeout, int selectMode)throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeByteArray sends the length and the contents, so the service works on
                    // its own copy of the password and EPC.
                    data.writeByteArray(accessPassword);
                    data.writeInt(passwordLength);
                    data.writeByteArray(epc);
                    data.writeByte(bank);
                    data.writeInt(startAddr);
                    data.writeInt(wordCnt);
                    // The read buffer crosses only as its length, -1 if null, and is filled from
                    // the reply below.
                    if (buffer == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(buffer.length);
                    }
                    // timeout and selectMode go after the buffer length, where the service reads
                    // them.
                    data.writeInt(timeout);
                    data.writeInt(selectMode);
                    mRemote.transact(TRANSACTION_read_6C, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                    // Copies the bytes read by the service into the caller's buffer. The int
                    // result comes first in the reply.
                    reply.readByteArray(buffer);

                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void inventory_6C(IUhfCallback callback)throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the service receives as
                    // null.
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_inventory_6C, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void multiInventory_6C(IUhfCallback callback, int time)throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    // time goes after the callback binder, as the service expects.
                    data.writeInt(time);
                    mRemote.transact(TRANSACTION_multiInventory_6C, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int stopMultiInventory_6C()throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_stopMultiInventory_6C, data, reply, 0);
                    reply.readException();
                    // The service's int result is returned unchanged.
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int select_6C(byte target, int action, byte memBank, byte pointer, byte[] mask)throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByte(target);
                    data.writeInt(action);
                    data.writeByte(memBank);
                    data.writeByte(pointer);
                    // mask is sent with its contents and is not read back.
                    data.writeByteArray(mask);
                    mRemote.transact(TRANSACTION_select_6C, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int getLockPayLoad_6C(byte lockType, byte lockObject) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByte(lockType);
                    data.writeByte(lockObject);
                    mRemote.transact(TRANSACTION_getLockPayLoad_6C, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int kill_6C(byte[] accessPassword, int length,byte[] killPassword) throws RemoteException{
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(accessPassword);
                    data.writeInt(length);
                    // Both arrays are sent as inputs, with length between them, matching the
                    // service's read order.
                    data.writeByteArray(killPassword);
                    mRemote.transact(TRANSACTION_kill_6C, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }


            @Override
            public int lock_6C(byte[] accessPassword, int length,byte[] lockPayLoad, int lockType)throws RemoteException  {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(accessPassword);
                    data.writeInt(length);
                    data.writeByteArray(lockPayLoad);
                    // Positions, not names, tie these values to the service: the first int and the
                    // last int arrive as the second and fourth arguments of lock_6C.
                    data.writeInt(lockType);
                    mRemote.transact(TRANSACTION_lock_6C, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
            @Override
            public void readTID_6C(IUhfCallback callback, int length) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The callback binder is followed by length, and the reply carries no result.
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    data.writeInt(length);
                    mRemote.transact(TRANSACTION_readTID_6C, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setSelect_6C(byte enable)throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByte(enable);
                    mRemote.transact(TRANSACTION_setSelect_6C, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public int write_6C(byte[] accessPassword, int passwordLength, byte[] epc, byte bank, int startAddr, int wordCnt, byte[] data)throws RemoteException{
                // The Parcel is named _data because data already names the bytes to write.
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result = 0;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(accessPassword);
                    _data.writeInt(passwordLength);
                    _data.writeByteArray(epc);
                    _data.writeByte(bank);
                    _data.writeInt(startAddr);
                    _data.writeInt(wordCnt);
                    // The data array is sent with its contents, and nothing is copied back into
                    // it.
                    _data.writeByteArray(data);
                    mRemote.transact(TRANSACTION_write_6C, _data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
                return _result;
            }


            @Override
            public int writeEx_6C(byte[] accessPassword, int passwordLength, byte[] epc, byte bank, int startAddr, int wordCnt, byte[] data, int timeout, int selectMode)throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result = 0;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(accessPassword);
                    _data.writeInt(passwordLength);
                    _data.writeByteArray(epc);
                    _data.writeByte(bank);
                    _data.writeInt(startAddr);
                    _data.writeInt(wordCnt);
                    _data.writeByteArray(data);
                    // timeout and selectMode are appended after data, which is the layout the
                    // writeEx_6C case reads.
                    _data.writeInt(timeout);
                    _data.writeInt(selectMode);
                    mRemote.transact(TRANSACTION_writeEx_6C, _data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
                return _result;
            }


            @Override
            public int writeNoSelect_6C(byte[] accessPassword, int passwordLength, byte[] epc, byte bank, int startAddr, int wordCnt, byte[] data, int timeout, int selectMode)throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result = 0;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(accessPassword);
                    _data.writeInt(passwordLength);
                    _data.writeByteArray(epc);
                    _data.writeByte(bank);
                    _data.writeInt(startAddr);
                    _data.writeInt(wordCnt);
                    _data.writeByteArray(data);
                    _data.writeInt(timeout);
                    // Same write order as writeEx_6C; only the transaction code differs.
                    _data.writeInt(selectMode);

                    mRemote.transact(TRANSACTION_writeNoSelect_6C, _data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
                return _result;
            }


            @Override
            public int readDriver( byte[] cmd,int mark, int dataCnt)throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result = 0;

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // cmd is treated as an output here: only its length goes out, or -1 for null,
                    // and the service's bytes are copied back into it below.
                    if (cmd == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(cmd.length);
                    }
                    _data.writeInt(mark);
                    _data.writeInt(dataCnt);

                    mRemote.transact(TRANSACTION_readDriver, _data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                    // The reply's array lands in cmd after the int result has been read.
                    reply.readByteArray(cmd);
                } finally {
                    reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public int writeDriver( byte[] buffer, int mark, int realLength) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result = 0;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // buffer carries its contents to the service, followed by mark and realLength.
                    _data.writeByteArray(buffer);
                    _data.writeInt(mark);
                    _data.writeInt(realLength);

                    mRemote.transact(TRANSACTION_writeDriver, _data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public void inventory_6B(IUhf6BCallback callback)throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Passes the IUhf6BCallback binder, or null, for the service to rewrap.
                    data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_inventory_6B, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            @Override
            public int read_6B(byte[] epc, int startAddr, int wordCnt, byte[] buffer, int timeout, int selectMode) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result = 0;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(epc);
                    _data.writeInt(startAddr);
                    _data.writeInt(wordCnt);
                    // Only the buffer length is sent, and the read bytes are copied in after the
                    // result.
                    if (buffer == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(buffer.length);
                    }
                    _data.writeInt(timeout);
                    _data.writeInt(selectMode);

                    mRemote.transact(TRANSACTION_read_6B, _data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                    // Fills the caller's buffer with the bytes the service read.
                    reply.readByteArray(buffer);
                } finally {
                    reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
            @Override
            public int write_6B(byte[] epc, int startAddr, int wordCnt, byte[] data,int timeout, int selectMode) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result = 0;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(epc);
                    _data.writeInt(startAddr);
                    _data.writeInt(wordCnt);
                    // data is an input sent with its contents, placed after wordCnt and before
                    // timeout.
                    _data.writeByteArray(data);
                    _data.writeInt(timeout);
                    _data.writeInt(selectMode);

                    mRemote.transact(TRANSACTION_write_6B, _data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                } finally {
                    reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            @Override
            public int lock_6B(byte[] epc, int startAddr, int wordCnt, byte[] lockParayLoad) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result = 0;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(epc);
                    _data.writeInt(startAddr);
                    _data.writeInt(wordCnt);
                    // lockParayLoad's contents are not sent, only its length. The array is
                    // overwritten from the reply, so whatever the caller put in it does not reach
                    // the service.
                    if (lockParayLoad == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(lockParayLoad.length);
                    }

                    mRemote.transact(TRANSACTION_lock_6B, _data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                    // Copies the service's array back into lockParayLoad after the result.
                    reply.readByteArray(lockParayLoad);
                } finally {
                    reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
            @Override
            public int queryLock_6B(byte[] epc, int startAddr, int wordCnt, byte[] lockStatus) throws RemoteException{
                Parcel _data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result = 0;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(epc);
                    _data.writeInt(startAddr);
                    _data.writeInt(wordCnt);
                    // lockStatus is an output: its length goes out and its bytes come back.
                    if (lockStatus == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(lockStatus.length);
                    }

                    mRemote.transact(TRANSACTION_queryLock_6B, _data, reply, 0);
                    reply.readException();
                    _result = reply.readInt();
                    // Fills lockStatus from the reply after the int result has been read.
                    reply.readByteArray(lockStatus);
                } finally {
                    reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }
}
