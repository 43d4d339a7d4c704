/*
 * Declares the two calls the network service takes through a binder. Stub attaches itself under
 * its descriptor when built, and asInterface finds the interface again by that same descriptor.
 */
package com.fennovel.app.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

/**
 * The network service's binder interface, as aidl would give it for IAccessNetworksAidl.aidl
 * (same process only: asInterface returns the local interface).
 */
public interface IAccessNetworksAidl extends IInterface {

    abstract class Stub extends Binder implements IAccessNetworksAidl {
        private static final String DESCRIPTOR = "com.fennovel.app.aidl.IAccessNetworksAidl";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAccessNetworksAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface gives back the object attached under DESCRIPTOR, so a binder
            // from another process yields null here, not a proxy.
            return (IAccessNetworksAidl) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void ConnectMethod(String methodName, String flag, String caller, String dynamic, Map map) throws RemoteException;

    void oldConnectMethod(String flag, Map map) throws RemoteException;
}
