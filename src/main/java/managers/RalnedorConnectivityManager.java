/*
 * Wraps Android's Wi-Fi and connectivity services to answer connection questions and to remove a
 * saved Wi-Fi network after a delay. The constructor fetches both services once; if that throws,
 * the fields stay null and the three query methods return false. isConnected scans every network
 * type, while isConnecting and isWifiConnected look only at the Wi-Fi entry. disconnect switches
 * Wi-Fi on if needed and runs removal once on a Timer.
 */
package managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class RalnedorConnectivityManager {
    Context context;
    private WifiManager wifiManager;
    private ConnectivityManager connManager;
    private Thread removingThread;
    public RalnedorConnectivityManager(Context context) {
        this.context = context;
        // A failure fetching either service is swallowed; the null checks in the query methods
        // cover that case.
        try {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {

        }
    }


    public boolean isConnected() {
        boolean value = false;
        if (connManager != null) {
            // True as soon as any network of any type reports CONNECTED; false when none does or
            // the service is missing.
            NetworkInfo[] infos = connManager.getAllNetworkInfo();
            for (int i = 0; i < infos.length; i++) {
                if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                    value = true;
                    break;
                }
            }
        }
        return value;
    }


    public boolean isConnecting() {
        boolean value = false;
        NetworkInfo i = null;
        if (connManager != null) {
            // Checks only the Wi-Fi entry, and also returns true while it is still connecting.
            i = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (i != null) {
                value = i.isConnectedOrConnecting();
            }
        }

        return value;
    }

    public boolean isWifiConnected() {
        boolean isConnected = false;

        try {
            if (connManager != null) {
                NetworkInfo netInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfo != null) {
                    isConnected = netInfo.isConnected();
                }
            }

        } catch (Exception e) {
        }
        return isConnected;

    }

    /**
     * Waits 1000 ms when Wi-Fi is already on and 4000 ms when it had to be switched on first,
     * giving the radio longer before removeNetwork runs.
     */
    public void disconnect(final int id) {
        final Timer timer = new Timer();
        int waitingTime = 1000;
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            waitingTime = 4000;
        }

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // remove the network now, then once more on a separate thread if Wi-Fi is enabled
                    wifiManager.removeNetwork(id);
                    removingThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (wifiManager.isWifiEnabled()) {
                                wifiManager.removeNetwork(id);

                            }
                            removingThread.interrupt();
                        }
                    });
                    removingThread.start();
                } catch (Exception e) {
                    // Failures inside the task are only logged, so the caller never learns whether
                    // removal happened.
                    Log.e("Disconnect ID From Ralnedor", "" + e);
                }
                // Cancelling after the single run ends the Timer's background thread; each call
                // creates its own Timer.
                timer.cancel();

            }
        }, waitingTime);

    }
}
