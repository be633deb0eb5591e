package com.quadania.mobileappsdk.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A web page's action handed from its own process to the game's: the action's name and JSON, and
 * the callback that gets the game's answer. RemoteWebBinderPool hands out its binder.
 */
public interface IWebAidlInterface extends IInterface {
    void handleWebAction(int errCode, String funcName, String jsonResult, IWebAidlCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IWebAidlInterface {
        private static final String DESCRIPTOR = "com.quadania.mobileappsdk.aidl.IWebAidlInterface";
        private static final int TRANSACTION_handleWebAction = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWebAidlInterface asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IWebAidlInterface ? (IWebAidlInterface) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_handleWebAction) return super.onTransact(code, data, reply, flags);
            data.enforceInterface(DESCRIPTOR);
            handleWebAction(data.readInt(), data.readString(), data.readString(),
                    IWebAidlCallback.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IWebAidlInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void handleWebAction(int errCode, String funcName, String jsonResult, IWebAidlCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errCode);
                    data.writeString(funcName);
                    data.writeString(jsonResult);
                    data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    remote.transact(TRANSACTION_handleWebAction, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
