package fr.prinorix.PrinorixEscapeGame;

import android.app.Application;

/**
 * The application: gives the running instance and hands the connectivity listener on to
 * ConnectivityReceiver.
 */
public class MyApplication extends Application {

    private static MyApplication m_instance;

    @Override
    public void onCreate() {
        super.onCreate();
        m_instance = this;
    }

    public static synchronized MyApplication getInstance() {
        return m_instance;
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
