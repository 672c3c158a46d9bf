/*
 * Holds a Context and, on each getDeviceId call, fetches the telephony service again and returns
 * its device identifier.
 */
package managers;

import android.content.Context;
import android.telephony.TelephonyManager;

public class RalnedorDeviceManager {
    Context context;
    public RalnedorDeviceManager(Context context)
    {
        this.context=context;
    }

    public String getDeviceId()
    {
        TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getDeviceId();
    }

}
