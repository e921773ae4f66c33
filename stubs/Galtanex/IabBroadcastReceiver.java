/*
 * Stand-in for the in-app billing helper library: the receiver of the store's "purchases updated"
 * broadcast, which hands each broadcast on to its listener.
 */
package Galtanex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {

    /** Told when the store says that the user's purchases changed. */
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener != null) {
            mListener.receivedBroadcast();
        }
    }
}
