// Stand-in for the scan service's interface (AIDL, device only). asInterface gives the service
// behind a bound binder, or a simulated service for any other binder; simulateScan(code) puts a
// code before the simulated engine: the next scan() hands it to the result listener.
package com.scan.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface IScan {
    int init() throws RemoteException;

    void setOnResultListener(IScanResult listener) throws RemoteException;

    void scan() throws RemoteException;

    void close() throws RemoteException;

    abstract class Stub extends Binder implements IScan {
        private static final Simulated SIMULATED = new Simulated();

        public static IScan asInterface(IBinder obj) {
            return obj instanceof IScan ? (IScan) obj : SIMULATED;
        }

        public static void simulateScan(String code) {
            SIMULATED.mPending = code;
        }

        private static final class Simulated extends Stub {
            private IScanResult mListener;
            private volatile String mPending;

            @Override
            public int init() {
                return 1;
            }

            @Override
            public void setOnResultListener(IScanResult listener) {
                mListener = listener;
            }

            @Override
            public void scan() throws RemoteException {
                String code = mPending;
                mPending = null;
                if (code != null && mListener != null)
                    mListener.onListener(code);
            }

            @Override
            public void close() {
                mListener = null;
            }
        }
    }
}
