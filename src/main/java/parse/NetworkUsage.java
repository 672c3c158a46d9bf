package parse;

import android.content.Context;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import interfaces.ProcessCallback;
import interfaces.UserCreditFinished;

import managers.RalnedorPreferencesManager;

//this is parse class to save network usage at current connected network
public class NetworkUsage {

    private static final String networkUsageClassName="NetworksUsage";
    private static final String netObjIdKey="netObjId";
    private static final String userObjIdKey="userObjId";
    private static final String totalKey="total";
    private static final String sentKey="sent";
    private static final String receivedKey="received";

    //interface to consider the process finished
    ProcessCallback onProcessFinished;

    //interface to consider the current user credit finished
    UserCreditFinished onUserCreditFinished;

    //control to handle the current user credit
    UserCredit userCredit;

    //context to access preferences and create the user credit control
    Context context;

    //manager to save the preferences
    RalnedorPreferencesManager preferences;

    public void setOnProcessFinished(ProcessCallback onProcessFinished) {
        this.onProcessFinished = onProcessFinished;
    }
    public void setOnUserCreditFinished(UserCreditFinished onUserCreditFinished){
        this.onUserCreditFinished=onUserCreditFinished;
    }

    public NetworkUsage(Context context) {
        this.context = context;
        preferences = new RalnedorPreferencesManager(context);
    }

    //send network usage to parse
    public void sendNetworkUsage(final long received, final long sent) {

        // sendNetworkUsage needs a logged-in current user and a stored provider id, since both are
        // read here without a null check.
        final ParseUser user = ParseUser.getCurrentUser();

        //check if the current user is not the network provider
        if (!preferences.getProviderObjId().equalsIgnoreCase(user.getObjectId())) {

            //Creating network usage object to save to Parse
            final ParseObject networkUsage = new ParseObject(networkUsageClassName);

            networkUsage.put(netObjIdKey, preferences.getNetObjID());
            networkUsage.put(userObjIdKey, user.getObjectId());
            networkUsage.put(receivedKey, received);
            networkUsage.put(sentKey, sent);
            // total is the sum of both directions, e.g. 300 received and 200 sent store 500.
            networkUsage.put(totalKey, sent + received);

            //save to Parse
            networkUsage.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {

                    // The process callback fires here for the save, and can fire again from
                    // UserCredit, which is given the same callback.
                    if (onProcessFinished != null)
                        onProcessFinished.onProcessFinished(e);

                    //update the user credit
                    userCredit = new UserCredit(context);
                    userCredit.setOnProcessFinished(onProcessFinished);
                    userCredit.setOnUserCreditFinished(onUserCreditFinished);
                    // The credit check runs whatever e holds, with the same received and sent
                    // values that were saved.
                    userCredit.checkCurrentUserCredit(received, sent);
                }
            });
        }
    }
}
