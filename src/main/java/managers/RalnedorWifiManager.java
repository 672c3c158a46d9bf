/*
 * Thin wrapper over Android's WifiManager and WifiInfo: the constructor fetches the Wi-Fi service
 * once, and each method forwards a single platform call, returning its result unchanged. The
 * getters that take a WifiInfo do no null check, so they expect one such as getWifiInfo returns.
 */
package managers;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class RalnedorWifiManager {
    Context context;
    WifiManager wifiManager;

    public RalnedorWifiManager(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isWIFIEnabled() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * Returns whether the platform accepted the enable or disable request, not the state Wi-Fi
     * ends up in.
     */
    public boolean turnWIFIState(boolean value) {
        return wifiManager.setWifiEnabled(value);
    }


    public boolean disconnect() {
        return wifiManager.disconnect();
    }

    public WifiInfo getWifiInfo() {
        return wifiManager.getConnectionInfo();
    }

    public boolean remove(int netId) {
        return wifiManager.removeNetwork(netId);
    }

    public String getSSID(WifiInfo info) {
        return info.getSSID();
    }

    public String getBSSID(WifiInfo info) {
        return info.getBSSID();
    }

    public int getNetworkID(WifiInfo info) {
        return info.getNetworkId();
    }

    public String getMacAddress(WifiInfo info) {
        return info.getMacAddress();
    }




}
