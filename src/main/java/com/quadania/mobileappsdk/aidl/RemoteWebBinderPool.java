package com.quadania.mobileappsdk.aidl;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTMessage;

import java.util.concurrent.CountDownLatch;

/**
 * Gives a page in its own process the binders of the game's process: it binds the pool's service,
 * which runs in the game's process, and asks it for a binder by its code (BINDER_WEB_AIDL: the
 * web pages' actions, which reach the game's listener as message 81 with the action's name as type).
 */
public class RemoteWebBinderPool {
    public static final int BINDER_WEB_AIDL = 2;
    private static final String DESCRIPTOR = "com.quadania.mobileappsdk.aidl.RemoteWebBinderPool";
    private static final int TRANSACTION_queryBinder = IBinder.FIRST_CALL_TRANSACTION;

    private static volatile RemoteWebBinderPool instance;
    private final Context context;
    private volatile IBinder pool;

    private RemoteWebBinderPool(Context context) {
        this.context = context.getApplicationContext();
    }

    public static RemoteWebBinderPool getInstance(Context context) {
        if (instance == null) {
            synchronized (RemoteWebBinderPool.class) {
                if (instance == null) instance = new RemoteWebBinderPool(context);
            }
        }
        return instance;
    }

    /** The binder of the code, or null when there is none; waits for the service, so not on the main thread. */
    public IBinder queryBinder(int binderCode) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            IBinder service = connect();
            if (service == null) return null;
            data.writeInterfaceToken(DESCRIPTOR);
            data.writeInt(binderCode);
            service.transact(TRANSACTION_queryBinder, data, reply, 0);
            return reply.readStrongBinder();
        } catch (RemoteException | InterruptedException e) {
            return null;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private synchronized IBinder connect() throws InterruptedException {
        if (pool != null && pool.isBinderAlive()) return pool;
        final CountDownLatch connected = new CountDownLatch(1);
        boolean bound = context.bindService(new Intent(context, PoolService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                pool = service;
                connected.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                pool = null;
            }
        }, Context.BIND_AUTO_CREATE);
        if (bound) connected.await();
        return pool;
    }

    /** The pool's service in the game's process. */
    public static class PoolService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return new Binder() {
                @Override
                protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                    if (code != TRANSACTION_queryBinder) return super.onTransact(code, data, reply, flags);
                    data.enforceInterface(DESCRIPTOR);
                    reply.writeStrongBinder(data.readInt() == BINDER_WEB_AIDL ? new WebAction() : null);
                    return true;
                }
            };
        }
    }

    /** A web page's action goes to the game's listener; the page gets the same action back once it is sent. */
    private static class WebAction extends IWebAidlInterface.Stub {
        @Override
        public void handleWebAction(int errCode, String funcName, String jsonResult, IWebAidlCallback callback) throws RemoteException {
            IZTLibBase game = IZTLibBase.getInstance();
            if (game != null) {
                ZTMessage message = new ZTMessage();
                message.errcode = errCode;
                message.put("type", funcName);
                message.put("msg", jsonResult);
                game.sendMessage(ZTConsts.QUADANIA_CALLFUNCTION_CODE, message);
            }
            if (callback != null) callback.onResult(errCode, funcName, jsonResult);
        }
    }
}
