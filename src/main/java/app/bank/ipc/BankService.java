/*
 * Declares a Binder interface with four remote calls and a client-side proxy that turns each call
 * into a Parcel, sends it to a remote IBinder under a fixed transaction code and reads the typed
 * result from the reply. Every proxy method writes the interface token first, then its arguments
 * in a fixed order, calls transact as a blocking call, rethrows any exception the remote side
 * wrote, and only then reads the result. The receiving side must use the same codes (2, 7, 8 and
 * 4) and read arguments in the same order, or the calls are misrouted or misread.
 */
package app.bank.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BankService extends IInterface {
    /**
     * Interface token written at the head of every request; the receiving Binder checks it against
     * its own descriptor, so the string must match exactly on both sides.
     */
    public static final String DESCRIPTOR = "cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank";


    public byte[] process(byte[] input) throws RemoteException;

    public byte[] processWith(byte[] input, String value) throws RemoteException;

    public boolean verify(String value) throws RemoteException;

    public boolean isReady() throws RemoteException;


    abstract class BankServiceStub extends Binder implements BankService {
        public static final int DEFAULT_VALUE = 0;

        public static final class BankServiceProxy implements BankService {
            /**
             * The binder every call is sent through; asBinder returns this same object.
             */
            public IBinder remote;

            public BankServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override // android.os.IInterface
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final byte[] process(byte[] input) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(BankService.DESCRIPTOR);
                    data.writeByteArray(input);
                    // Code 2 selects process; flags 0 make transact block until the reply is
                    // filled, and readException then rethrows a remote failure before the array is
                    // read.
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                    // createByteArray returns null when the remote side wrote a null array.
                    return reply.createByteArray();
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final byte[] processWith(byte[] input, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(BankService.DESCRIPTOR);
                    data.writeByteArray(input);
                    data.writeString(value);
                    // Code 7; the remote side must read the byte array before the string, matching
                    // the write order above.
                    this.remote.transact(7, data, reply, 0);
                    reply.readException();
                    return reply.createByteArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean verify(String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(BankService.DESCRIPTOR);
                    data.writeString(value);
                    this.remote.transact(8, data, reply, 0);
                    reply.readException();
                    // Booleans travel as an int; any nonzero value reads as true.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean isReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(BankService.DESCRIPTOR);
                    // Code 4 sends nothing but the interface token.
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
