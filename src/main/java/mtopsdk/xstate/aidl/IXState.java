/*
 * Binder interface for string key and value operations across processes. Stub's onTransact maps
 * transaction codes 1 to 5 onto getValue, queryValue, putValue, init and clear. For each code it
 * reads the arguments from the request parcel and writes the reply.
 */
package mtopsdk.xstate.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 异环通信抽象接口
 *
 */
public interface IXState extends IInterface {
    void putValue(String key, String value) throws RemoteException;

    String getValue(String key) throws RemoteException;

    void init() throws RemoteException;

    String queryValue(String key) throws RemoteException;

    void clear() throws RemoteException;

    public static abstract class Stub extends Binder implements IXState {
        public Stub() {
            // Registers this object under the descriptor string, which the INTERFACE_TRANSACTION
            // reply and every enforceInterface check also use.
            this.attachInterface(this, "mtopsdk.xstate.aidl.IXState");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString("mtopsdk.xstate.aidl.IXState");
                    return true;
                }
                // init
                case 4: {
                    // enforceInterface rejects a request parcel whose interface token differs from
                    // the descriptor, so callers must write that token first.
                    data.enforceInterface("mtopsdk.xstate.aidl.IXState");
                    this.init();
                    reply.writeNoException();
                    return true;
                }
                // putValue
                case 3: {
                    data.enforceInterface("mtopsdk.xstate.aidl.IXState");
                    // The key is read before the value, so the caller must write them in that
                    // order.
                    String k = data.readString();
                    String v =data.readString();
                    this.putValue(k,v);
                    reply.writeNoException();
                    return true;
                }
                // getValue
                case 1: {
                    data.enforceInterface("mtopsdk.xstate.aidl.IXState");
                    String k = data.readString();
                    String v = this.getValue(k);
                    // The no-exception marker is written before the result string, in the order
                    // the caller reads them.
                    reply.writeNoException();
                    reply.writeString(v);
                    return true;
                }
                // queryValue
                case 2:{
                    data.enforceInterface("mtopsdk.xstate.aidl.IXState");
                    String k =  data.readString();
                    String v  =  this.queryValue(k);
                    reply.writeNoException();
                    reply.writeString(v);
                    return true;
                }
                // clear
                case 5: {
                    data.enforceInterface("mtopsdk.xstate.aidl.IXState");
                    this.clear();
                    reply.writeNoException();
                    return  true;
                }
            }
            // Codes not handled above, such as those outside 1 to 5, go to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            // The stub is itself the Binder, so it returns itself.
            return this;
        }
    }
}
