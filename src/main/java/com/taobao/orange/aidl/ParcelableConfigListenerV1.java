package com.taobao.orange.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Declares a one-method binder callback, onConfigUpdate, with Stub for the receiving side and
 * Proxy for the calling side. Proxy writes the interface token, the namespace string and the flag
 * as an int 1 or 0, then transacts. Stub.onTransact checks the token and reads the values back in
 * the same order before it calls onConfigUpdate. asInterface returns the local object when there
 * is one and a new Proxy otherwise.
 */
public interface ParcelableConfigListenerV1 extends IInterface {
   void onConfigUpdate(java.lang.String namespace, boolean isFullUpdate) throws android.os.RemoteException;

    abstract class Stub extends Binder implements ParcelableConfigListenerV1 {
        private static final String DESCRIPTOR = "com.taobao.orange.aidl.ParcelableConfigListenerV1";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering the descriptor lets queryLocalInterface in asInterface return this
            // object directly within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.taobao.orange.aidl.ParcelableConfigListenerV1 interface,
         * generating a proxy if needed.
         */
        public static ParcelableConfigListenerV1 asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A match means the binder lives in this process, so calls skip marshalling; otherwise
            // every call goes through a Proxy and a transaction.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ParcelableConfigListenerV1))) {
                return ((ParcelableConfigListenerV1) iin);
            }
            return new ParcelableConfigListenerV1.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        static final int TRANSACTION_onConfigUpdate = (IBinder.FIRST_CALL_TRANSACTION);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onConfigUpdate: {
                    // enforceInterface throws SecurityException when the parcel's token differs
                    // from DESCRIPTOR, so a caller must use writeInterfaceToken as Proxy does.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    boolean _arg1;
                    // Any nonzero int counts as true; Proxy only ever sends 1 or 0.
                    _arg1 = (0 != data.readInt());
                    this.onConfigUpdate(_arg0, _arg1);
                    // This status is what readException reads on the Proxy side, and it returns
                    // normally when no exception was written.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ParcelableConfigListenerV1 {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onConfigUpdate(java.lang.String namespace, boolean isFullUpdate) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(namespace);
                    _data.writeInt(((isFullUpdate) ? (1) : (0)));
                    // Flags 0 make the call synchronous, so transact waits for the reply that
                    // readException then checks.
                    mRemote.transact(Stub.TRANSACTION_onConfigUpdate, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

    }
}
