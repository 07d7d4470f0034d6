package com.velderel.uhf.tech;

import android.os.RemoteException;

import com.velderel.uhf.IUhfAdapter;

/**
 * ISO 18000-6C (EPC Gen2) tag operations on the reader's adapter. Like UhfManager, every call
 * catches RemoteException, prints it and returns -1 (or nothing).
 *
 * Tags are addressed by the PC+EPC bytes an inventory reports: each inventory entry is a hex
 * string of RSSI (2 characters), PC (4) and EPC (the rest).
 */
public class ISO1800_6C {
    /** Milliseconds the reader may spend on one read. */
    static final int READ_TIMEOUT = 1000;
    /** Select the tag by the EPC given with the call. */
    static final int SELECT_BY_EPC = 0;

    private final IUhfAdapter mAdapter;

    public ISO1800_6C(IUhfAdapter adapter) {
        this.mAdapter = adapter;
    }

    /**
     * One inventory round: the tags in the reader's field are reported to
     * callback.doInventory. Nothing is reported when no tag answers.
     */
    public void inventory(IUhfCallback callback) {
        try {
            mAdapter.inventory_6C(callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads wordCnt words from memory bank memBank (0 reserved, 1 EPC, 2 TID, 3 user) of the tag
     * epc, starting at word startAddr, and copies up to length bytes of them into buffer from
     * offset. Returns 0 on success; on failure the buffer is left as it was.
     */
    public int read(byte[] accessPassword, int epcLength, byte[] epc, byte memBank, int startAddr,
            int wordCnt, byte[] buffer, int offset, int length) {
        byte[] data = new byte[length];
        int ret;
        try {
            ret = mAdapter.read_6C(accessPassword, epcLength, epc, memBank, startAddr, wordCnt,
                    data, READ_TIMEOUT, SELECT_BY_EPC);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
        if (ret == 0) {
            System.arraycopy(data, 0, buffer, offset, length);
        }
        return ret;
    }

    /**
     * Writes wordCnt words from data (zero padded when data is shorter) into memory bank memBank
     * of the tag epc, starting at word startAddr. Returns 0 on success.
     */
    public int write(byte[] accessPassword, int epcLength, byte[] epc, byte memBank, int startAddr,
            int wordCnt, byte[] data) {
        try {
            return mAdapter.write_6C(accessPassword, epcLength, epc, memBank, startAddr, wordCnt, data);
        } catch (RemoteException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
