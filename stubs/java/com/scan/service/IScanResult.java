// Stand-in for the scan service's result callback interface (AIDL, device only).
package com.scan.service;

import android.os.Binder;
import android.os.RemoteException;

public interface IScanResult {
    void onListener(String result) throws RemoteException;

    abstract class Stub extends Binder implements IScanResult {}
}
