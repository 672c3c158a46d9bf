/*
 * Keeps app settings in one private SharedPreferences file named RalnedorSetting: flags, object
 * ids, a credit value, data counters and a notification message. Reads go through the instance
 * fetched in the constructor, while each setter reopens the same file by name and writes with
 * apply, which updates memory at once and writes to disk later. Because both handles refer to the
 * same named file, a read right after a set sees the new value. clearData wipes every key with a
 * synchronous commit.
 */
package managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class RalnedorPreferencesManager {

    private SharedPreferences preferences;
    Context context;
    private static final String prefName = "RalnedorSetting";
    private static final String receivedKey = "received";
    private static final String sentKey = "sent";
    /**
     * The stored key text must stay as written; changing it would make areNetworksLoaded read
     * false for values saved under the old key.
     */
    private static final String networksLoadedKey = "enablaLoadNetworks";
    private static final String helperInstalledKey = "helperInstalled";
    private static final String networkObjId = "netObjId";
    private static final String providerObjId = "providerObjId";
    private static final String netId = "netId";
    private static final String notification = "Notify";
    private static final String userCredit = "userCredit";
    private static final String NewUser = "NewUser";

    public RalnedorPreferencesManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public void setUserNew(boolean value)
   {
       SharedPreferences.Editor editor = context.getSharedPreferences(prefName,
               Context.MODE_PRIVATE).edit();
       editor.putBoolean(NewUser, value);
       editor.apply();
   }
   public boolean isUserNew()
   {
     // False when the flag has never been stored.
     return preferences.getBoolean(NewUser,false);
   }

    public void setNotification(String notifiMsg) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName,
                Context.MODE_PRIVATE).edit();
        editor.putString(notification, notifiMsg);
        editor.apply();

    }

    public String getNotification()
    {
        // Empty string when no message has been saved.
        return preferences.getString(notification,"");
    }

    public void setNetObjId(String obj) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName,
                Context.MODE_PRIVATE).edit();
        editor.putString(networkObjId, obj);
        editor.apply();
    }

    public void setHelperInstalled(boolean installed) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName,
                Context.MODE_PRIVATE).edit();
        editor.putBoolean(helperInstalledKey, installed);
        editor.apply();
    }

    public boolean isHelperInstalled() {
        return preferences.getBoolean(helperInstalledKey, false);
    }

    public void setUserCredit(long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName,
                Context.MODE_PRIVATE).edit();
        editor.putLong(userCredit, value);
        editor.apply();
    }

    public long getUserCredit() {
        // Zero when no credit has been stored.
        return preferences.getLong(userCredit, 0);
    }

    public void setNetworksLoaded(boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName,
                Context.MODE_PRIVATE).edit();
        editor.putBoolean(networksLoadedKey, value);
        editor.apply();
    }

    public boolean areNetworksLoaded() {
        return preferences.getBoolean(networksLoadedKey, false);
    }

    /**
     * Replaces both counters in one edit rather than adding to them, so received and sent are
     * applied together.
     */
    public void networksUsageCount(long receivedData, long sentData) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName,
                Context.MODE_PRIVATE).edit();
        editor.putLong(receivedKey, receivedData);
        editor.putLong(sentKey, sentData);
        editor.apply();
    }

    public void setNetworkId(int id) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName,
                Context.MODE_PRIVATE).edit();
        editor.putInt(netId, id);
        editor.apply();
    }

    public int getNetworkId() {
        // Returns -1 when no network id has been stored.
        return preferences.getInt(netId, -1);
    }

    public long getReceivedData() {
        return preferences.getLong(receivedKey, 0);
    }

    public long getSentData() {
        return preferences.getLong(sentKey, 0);
    }


    public void setProviderObjId(String obj) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName,
                Context.MODE_PRIVATE).edit();
        editor.putString(providerObjId, obj);
        editor.apply();
    }


    public String getNetObjID() {
        // Both object id getters return an empty string when unset.
        return preferences.getString(networkObjId, "");
    }

    public String getProviderObjId() {
        return preferences.getString(providerObjId, "");
    }

  /**
   * Removes every key in this file, credit and counters included; commit makes the wipe finish
   * before the method returns, unlike the setters' apply.
   */
  @SuppressLint("CommitPrefEdits")
  public void clearData() {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefName,
                Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }
}
