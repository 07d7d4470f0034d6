/*
 * Wraps an IUhfAdapter and forwards each reader command to it, turning a RemoteException into a
 * fixed fallback value instead of letting it propagate. The constructor refuses a null adapter.
 * That same adapter is also handed to the 6B and 6C protocol objects, which are built on first
 * request and then reused, so all three drive one reader connection. When the call throws, the int
 * methods give -1, getStatusDescribe gives null and open gives false. The void commands only print
 * the stack trace, so a caller cannot tell that close, reset or enable failed.
 */
package com.velderel.uhf;

import android.os.RemoteException;

import com.velderel.uhf.tech.ISO1800_6B;
import com.velderel.uhf.tech.ISO1800_6C;

public final class UhfManager {
    String TAG = UhfManager.class.getSimpleName();
    /**
     * Set only by the constructor and never reassigned here, so after construction the null checks
     * below always pass.
     */
    private IUhfAdapter mAdapter = null;
    ISO1800_6B iso18006B = null;
    ISO1800_6C iso18006C = null;

    public UhfManager(IUhfAdapter adapter) {
        if (adapter == null) {
            throw new IllegalArgumentException(
                    "context not associated with any application (using a mock context?)");
        }
        this.mAdapter = adapter;

    }

    /**
     * 获取iso 18000-6C接口对象，功能全面
     *
     * @return ISO1800_6C
     */
    public ISO1800_6C getISO1800_6C() {
        // Created on the first call and returned on every later one, so callers share one 6C
        // object bound to this manager's adapter.
        if (iso18006C == null) {
            iso18006C = new ISO1800_6C(this.mAdapter);
        }
        return this.iso18006C;
    }

    /**
     * 获取iso 18000-6B接口对象，兼容6b
     *
     * @return ISO1800_6B
     */
    public ISO1800_6B getISO1800_6B() {
        // Same first-call caching as the 6C getter; both protocol objects use the same adapter.
        if (iso18006B == null) {
            iso18006B = new ISO1800_6B(this.mAdapter);
        }
        return this.iso18006B;
    }


    public boolean open() {
        if (mAdapter != null) {
            try {
                // Returns the adapter's own result; false also stands for a RemoteException, so a
                // false does not say which happened.
                return mAdapter.open();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    public void close() {
        if (mAdapter != null) {
            try {
                // A RemoteException is printed and swallowed; close returns normally whether or
                // not the adapter closed.
                mAdapter.close();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    public void reset() {
        if (mAdapter != null) {
            try {
                mAdapter.reset();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    public void enable(boolean enable) {
        if (mAdapter != null) {
            try {
                mAdapter.enable(enable);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    public int getStatus() {
        if (mAdapter != null) {
            {
                try {
                    // -1 is the fallback for a RemoteException. If the adapter itself can report
                    // -1, the caller sees the two cases the same way.
                    return mAdapter.getStatus();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }


    public String getStatusDescribe() {
        if (mAdapter != null) {
            try {
                // null here means the remote call threw, so callers should check it before using
                // the text.
                return mAdapter.getStatusDescribe();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public int query() {
        if (mAdapter != null) {
            {
                try {
                    return mAdapter.query();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }


    /**
     * The value is forwarded as is; no range check happens on this side.
     */
    public int setQuery(int v) {
        if (mAdapter != null) {
            {
                try {
                    return mAdapter.setQuery(v);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }


    public int setFrequency(byte v) {
        if (mAdapter != null) {
            {
                try {
                    return mAdapter.setFrequency(v);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }


    public int setChannel(byte v) {
        if (mAdapter != null) {
            {
                try {
                    return mAdapter.setChannel(v);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }


    public int getChannel() {
        if (mAdapter != null) {
            {
                try {
                    return mAdapter.getChannel();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }


    public int setAutoFrequencyHopping(byte v) {
        if (mAdapter != null) {
            {
                try {
                    return mAdapter.setAutoFrequencyHopping(v);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }


    public int getTransmissionPower() {
        if (mAdapter != null) {
            {
                try {
                    return mAdapter.getTransmissionPower();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }


    public int setTransmissionPower(int v) {
        if (mAdapter != null) {
            {
                try {
                    return mAdapter.setTransmissionPower(v);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }


    public int setContinuousCarrier(byte v) {
        if (mAdapter != null) {
            {
                try {
                    return mAdapter.setContinuousCarrier(v);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }


    /**
     * The buffer goes to the adapter unchanged; its required length and use are decided by the
     * adapter.
     */
    public int getParameter(byte[] buffer) {
        if (mAdapter != null) {
            {
                try {
                    return mAdapter.getParameter(buffer);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }


    /**
     * bank, type and v go to the adapter in this order with no checks. The result is the adapter's
     * return, or -1 on a RemoteException.
     */
    public int setParameter(byte bank, byte type, int v) {
        if (mAdapter != null) {
            {
                try {
                    return mAdapter.setParameter(bank, type, v);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }


    public int scanJammer(byte[] buffer) {
        if (mAdapter != null) {
            {
                try {
                    return mAdapter.scanJammer(buffer);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    /**
     * Same pattern: the caller's buffer goes straight to the adapter, and -1 also covers a
     * RemoteException.
     */
    public int testRssi(byte[] buffer) {
        if (mAdapter != null) {
            {
                try {
                    return mAdapter.testRssi(buffer);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    /**
     * The four arguments are forwarded unchanged in declaration order; as with the other int
     * commands, -1 also covers a RemoteException.
     */
    public int setIOParameter(byte type, byte bitmask, byte inout, byte[] buffer) {
        if (mAdapter != null) {
            {
                try {
                    return mAdapter.setIOParameter(type, bitmask, inout, buffer);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

}
