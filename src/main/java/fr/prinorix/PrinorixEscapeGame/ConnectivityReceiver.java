/*
 * Reports whether the device has an active network that is connected or connecting. It does this
 * on connectivity broadcasts, which go to a single static listener, and on demand through the
 * static isConnected(). Both paths read ConnectivityManager's active network info, and a null
 * network counts as not connected.
 */
package fr.prinorix.PrinorixEscapeGame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * Static and shared by every receiver instance. While it is null, broadcasts are still
     * received but reported to no one.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    public ConnectivityReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null
                && activeNetwork.isConnectedOrConnecting();

        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
        }
    }


    /**
     * Gets its context from MyApplication's instance, so callers need no Context. A
     * NullPointerException in the try block is printed. If it happens before activeNetwork is
     * read, the result is false.
     */
    public static boolean isConnected() {
        NetworkInfo activeNetwork = null;
        ConnectivityManager cm;
        try {
            cm = (ConnectivityManager) MyApplication.getInstance().getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            activeNetwork = cm.getActiveNetworkInfo();
            System.out.println("MyApp = "+(MyApplication.getInstance() == null));
            // These debug prints call getInstance() again, inside the try block.
            System.out.println("getApplicationContext = "+(MyApplication.getInstance().getApplicationContext() == null));
            System.out.println("getSystemService = "+(MyApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE) == null));
        }
        catch (NullPointerException npe){
            npe.printStackTrace();
        }
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }

}
