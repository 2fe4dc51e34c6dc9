/*
 * Defines a one-method Binder interface whose call A sends an optional Bundle to another component
 * and gets an int back. Stub.asInterface turns an IBinder into an IReceiverService: it returns the
 * local object when caller and implementation share a process, and otherwise wraps the binder in
 * Proxy, which packs the call into a Parcel and runs the transaction.
 */
package app.receiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface IReceiverService extends IInterface {
  int A(Bundle bundle);
  
  public static abstract class Stub extends Binder implements IReceiverService {
    private static String DESCRIPTOR = "com.facebook.ppml.receiver.IReceiverService";
    
    public static IReceiverService asInterface(IBinder binder) {
      if (binder == null)
        return null; 
      // queryLocalInterface finds an object only when the binder was registered under this
      // descriptor in the same process.
      IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
      if (iInterface != null && iInterface instanceof IReceiverService)
        return (IReceiverService)iInterface; 
      return new Proxy(binder);
    }
    
    public static IReceiverService getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }
    
    private static class Proxy implements IReceiverService {
      public static IReceiverService sDefaultImpl;
      
      private IBinder mRemote;
      
      Proxy(IBinder remote) {
        this.mRemote = remote;
      }
      
      public IBinder asBinder() {
        return this.mRemote;
      }
      
      public int A(Bundle bundle) {
        try {
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken("com.facebook.ppml.receiver.IReceiverService");
            // A leading 1 or 0 tells the receiver whether a Bundle follows, which lets null be
            // sent.
            if (bundle != null) {
              data.writeInt(1);
              bundle.writeToParcel(data, 0);
            } else {
              data.writeInt(0);
            } 
            boolean sent = this.mRemote.transact(1, data, reply, 0);
            // A failed transaction falls back to the default implementation only when one is set;
            // otherwise the reply is read as usual.
            if (!sent && IReceiverService.Stub.getDefaultImpl() != null)
              return IReceiverService.Stub.getDefaultImpl().A(bundle); 
            // readException rethrows any exception the remote side reported before the result int
            // is read, and the catch below passes it on unchanged.
            reply.readException();
            return reply.readInt();
          } finally {
            reply.recycle();
            data.recycle();
          } 
        } catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      }
      
      // Rethrows checked exceptions (such as RemoteException) without declaring them
      @SuppressWarnings("unchecked")
      private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
      }
    }
  }
}
