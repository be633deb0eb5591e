package com.quadania.mobileappsdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The game's process answering a web page's action (see IWebAidlInterface); it crosses processes as a binder. */
public interface IWebAidlCallback extends IInterface {
    void onResult(int errCode, String funcName, String jsonResult) throws RemoteException;

    abstract class Stub extends Binder implements IWebAidlCallback {
        private static final String DESCRIPTOR = "com.quadania.mobileappsdk.aidl.IWebAidlCallback";
        private static final int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWebAidlCallback asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IWebAidlCallback ? (IWebAidlCallback) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_onResult) return super.onTransact(code, data, reply, flags);
            data.enforceInterface(DESCRIPTOR);
            onResult(data.readInt(), data.readString(), data.readString());
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IWebAidlCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onResult(int errCode, String funcName, String jsonResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errCode);
                    data.writeString(funcName);
                    data.writeString(jsonResult);
                    remote.transact(TRANSACTION_onResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
