/*
 * Keeps one credit row per user in the UserCredit class, keyed by userObjId, and moves usage and
 * bonus amounts between these rows. For usage, checkCurrentUserCredit finds the current user's
 * row, either by a cached id or by query. decreaseCurrentUserCredit then subtracts sent plus
 * received, gives 20% to RalnedorCredit and, after its save succeeds, checkUserCredit adds 80% to
 * the provider's row. The bonus methods add to the current user's row or to the invitation
 * sender's row. When a lookup reports no row, createUserCredit makes one. Both listeners are read
 * only when a background call completes, so they must be set before that point.
 */
package parse;

import android.content.Context;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.ralnedor.R;

import interfaces.ProcessCallback;
import interfaces.UserCreditFinished;

import managers.RalnedorPreferencesManager;

import utilities.ToastMessage;
import utilities.YouttaMedia;

public class UserCredit {

    private static final String UserCreditClassName="UserCredit";
    private static final String userCreditKey="userCredit";
    private static final String recentAction="recentAction";
    private static final String recentPoint="recentPoints";
    private static final String userObjId="userObjId";
    /**
     * Key on the current ParseUser that holds the id of that user's credit row, so
     * checkCurrentUserCredit can skip the userObjId query.
     */
    private static final String creditObjectId="creditObjectId";

    //context to access manager
    Context context;

    //manager to save the preferences
    RalnedorPreferencesManager prefs;

    //current user
    ParseUser currentuser;

    //interface to part custom the callback
    ProcessCallback callBackUserCredit;

    //interface to consider the current user credit finished
    UserCreditFinished onUserCreditFinished;

    public void setOnProcessFinished(ProcessCallback callback) {
        this.callBackUserCredit = callback;
    }
    public void setOnUserCreditFinished(UserCreditFinished onUserCreditFinished){
        this.onUserCreditFinished=onUserCreditFinished;
    }

    public UserCredit(Context context){
        this.context=context;
        prefs=new RalnedorPreferencesManager(context);
        // Captured once at construction, so every query and the cached row id refer to this user
        // object for the life of the instance.
        currentuser= ParseUser.getCurrentUser();
    }
    //  Create the UserCredit object for first login
    public void createUserCredit(){
        // A new row starts at 102400 credit with action "Creation"; recentPoints is not set here.
        final ParseObject obj = new ParseObject(UserCreditClassName);
        obj.put(userCreditKey, 102400);
        obj.put(recentAction, "Creation");
        obj.put(userObjId,currentuser.getObjectId());

        obj.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // This save reports through the process callback. When creation is reached from
                // checkCurrentUserCredit, no usage is deducted and no credit-finished event fires.
                if (callBackUserCredit != null)
                    callBackUserCredit.onProcessFinished(e);
            }
        });

    }
    //  get the object Id of credit object and calling method to handle the decrease of credit
    public void checkCurrentUserCredit(final long received, final long sent) {

        // A null id means the row id is not cached on this user yet, so the row is looked up by
        // userObjId; otherwise it is fetched directly by id.
        if (currentuser.getString(creditObjectId) == null) {
            //Creating Query to get the current user credit object
            ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(UserCreditClassName);
            //set where conditions
            query.whereEqualTo(userObjId, currentuser.getObjectId());

            //received the credit object
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject object, ParseException e) {
                    if (e == null && object != null) {
                        // Caches the row id on the in-memory user, so later calls on that user
                        // object take the by-id branch.
                        currentuser.put(creditObjectId, object.getObjectId());
                        // The amount used is sent plus received; for example, 3000 received and
                        // 2000 sent deducts 5000.
                        decreaseCurrentUserCredit(object, sent + received);

                    } else {

                        // Only a missing row leads to creation; any other error ends the chain
                        // with no callback.
                        if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                            //Create current user credit
                            createUserCredit();

                        }
                    }
                }
            });
        } else {
            decreaseCurrentUserCredit(currentuser.getString(creditObjectId), sent + received);
        }
    }
    //getting the user credit to save it in manager
    public void getUserCredit() {
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(UserCreditClassName);
        query.whereEqualTo(userObjId, currentuser.getObjectId());
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            public void done(ParseObject object, ParseException e) {
                // The preference is written before the callback fires, so a listener that reads
                // preferences sees the new balance.
                if (object != null) {
                    prefs.setUserCredit(object.getLong(userCreditKey));

                    if (callBackUserCredit != null)
                        callBackUserCredit.onProcessFinished(e);

                } else {
                    // In this branch a row is created but the preference keeps its earlier value.
                    if (e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                        //Create current user credit
                        createUserCredit();

                    }
                }
            }
        });
    }

    //check user credit is set , if true set the provider credit
    private void checkUserCredit(String userObjectId, final long credit) {
        // Looks up the row of the given user, which is the provider id from preferences. Query
        // failures or a missing row end here without a callback.
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(UserCreditClassName);
        query.whereEqualTo(userObjId,userObjectId);
        //received the credit object
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            public void done(ParseObject object, ParseException e) {
                if(e==null && object!=null) {
                    // With used 5000, the provider gets 4000, and the 1000 sent to RalnedorCredit
                    // makes up the whole amount.
                    increaseProviderCredit(object,credit*0.8);

                }
            }
        });
    }

    //increase the current user provider credit
    private void increaseProviderCredit(ParseObject object,double credit){
        // Adds to the balance as fetched and records the action name and the amount added.
        object.put(userCreditKey, object.getDouble(userCreditKey)+credit);
        object.put(recentAction, "increment");
        object.put(recentPoint, credit);
        //save provider credit after it increased
        object.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {

                // The provider save reports through the same callback, so one usage chain can call
                // it twice: once for the user's deduction and once here.
                if (callBackUserCredit != null)
                    callBackUserCredit.onProcessFinished(e);
            }
        });
    }

    //decrease the current user credit
    private void decreaseCurrentUserCredit(final ParseObject object , final long used ){
        //Calculate the ralnedor revenue from user credit
        //20% for ralnedor
        RalnedorCredit ralnedorCredit = new RalnedorCredit(context);
        // The Ralnedor share is queued before the user's own save, so it is added even if that
        // save fails; for example, used 5000 adds 1000.
        ralnedorCredit.addRalnedorCredit(used * 0.2);

        // With lastcredit 102400 and used 5000, the new balance is 97400, and that same difference
        // is used for the callback and the credit-finished test.
        final int lastcredit = object.getInt(userCreditKey);
        object.put(userCreditKey, lastcredit - used);
        object.put(recentAction, "Decrement");
        object.put(recentPoint, used);

        //save user credit after it consumed
        object.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if(e==null) {
                    // Provider credit is added only after the deduction has saved without error.
                    checkUserCredit(prefs.getProviderObjId(), used);

                }
                if (callBackUserCredit != null)
                    callBackUserCredit.onProcessFinished(e, lastcredit - used);

                // A remaining balance of zero or less signals that the user ran out of credit, and
                // it fires after the process callback.
                if (lastcredit - used <= 0 && onUserCreditFinished != null)
                    onUserCreditFinished.onCreditFinished();
            }
        });
    }

    //decrease the current user credit by the credit object id
    private void decreaseCurrentUserCredit(final String objId , final long used ){
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(UserCreditClassName);
        // Fetches the row by its cached id; an error or a missing object stops here with no
        // callback.
        query.getInBackground(objId,  new GetCallback<ParseObject>() {
            public void done(ParseObject object, ParseException e) {
                if(e==null && object!=null) {
                    //Calculate the ralnedor revenue from user credit
                    //20% for ralnedor
                    RalnedorCredit ralnedorCredit = new RalnedorCredit(context);
                    // Same split as the ParseObject overload: 20% of the amount used goes to
                    // RalnedorCredit before the user's save.
                    ralnedorCredit.addRalnedorCredit(used * 0.2);

                    final int lastcredit = object.getInt(userCreditKey);

                    object.put(userCreditKey, lastcredit - used);
                    object.put(recentAction, "Decrement");
                    object.put(recentPoint, used);

                    //save user credit after it consumed
                    object.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                        if(e==null) {
                            checkUserCredit(prefs.getProviderObjId(), used);

                        }
                        // Here the credit-finished event fires before the process callback, the
                        // reverse order of the ParseObject overload.
                        if (lastcredit - used <= 0 && onUserCreditFinished != null)
                            onUserCreditFinished.onCreditFinished();

                        if (callBackUserCredit != null)
                            callBackUserCredit.onProcessFinished(e, lastcredit - used);
                        }
                    });

                }
            }
        });

    }

    //check if the user get daily bonus
    public void checkCurrentUserCreditBonus(final long bonus){

        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(UserCreditClassName);
        // Finds the current user's own row; the bonus is added to it and to the local preference.
        query.whereEqualTo(userObjId,currentuser.getObjectId());

        query.getFirstInBackground(new GetCallback<ParseObject>() {
            public void done(ParseObject object, ParseException e) {
                if(e==null && object!=null) {

                    // add daily Bonus to current user
                    addDailyBonus(object, bonus);

                } else {

                    // A missing row is created instead, and the bonus from this call is not added.
                    if(e.getCode()==ParseException.OBJECT_NOT_FOUND){
                        //Creating current user credit
                        createUserCredit();

                    }
                }
            }
        });
    }

    //check users with this Invitation Code got Daily Bonus
    public void checkProviderUserCreditBonus(final long bonus){

        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(UserCreditClassName);
        // Reads the id of the user whose invitation code this user used; when it is null, nothing
        // is queried or sent.
        final String objId = currentuser.getString("InvitationSender");

        //get user Provider credit
        if(objId!=null) {
            query.whereEqualTo(userObjId, objId);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject object, ParseException e) {
                    if (e == null && object != null) {
                        //add the bonus to user provided the Invitation Code
                        addBonus(object, bonus);
                        // The push is started as soon as the sender's row is found, without
                        // waiting for the bonus save to finish.
                        pushNotify(objId);
                    }
                }
            });
        }
    }

    //add Bonus to current user
    private void addDailyBonus(ParseObject object,long bonus){
        // For example, lastcredit 97400 plus a bonus of 500 stores 97900.
        final long lastcredit=object.getInt(userCreditKey);
        final long credit = lastcredit + bonus;
        object.put(userCreditKey, credit);
        object.put(recentAction, "Bonus");
        object.put(recentPoint, bonus);

        //save to parse
        object.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (callBackUserCredit != null)
                    callBackUserCredit.onProcessFinished(e);

                // The preference is set to the computed value whether or not the save returned an
                // error.
                prefs.setUserCredit(credit);
                // The sound plays on this device each time the save completes.
                new YouttaMedia(context).playSound(R.raw.bonus);
            }
        });

    }

    //add Bonus to Provider user
    private void addBonus(ParseObject object,long bonus){
        final long lastcredit=object.getInt(userCreditKey);
        // The bonus goes to the inviting user's row, while the callback and the sound stay on the
        // current device.
        object.put(userCreditKey, lastcredit + bonus);
        object.put(recentAction, "Bonus");
        object.put(recentPoint, bonus);
        //save to parse
        object.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {

                if (callBackUserCredit != null)
                    callBackUserCredit.onProcessFinished(e);

                new YouttaMedia(context).playSound(R.raw.bonus);
            }
        });

    }

    //notification method
    private void pushNotify(String objId){
        try {
            ParseQuery<ParseInstallation> pushQuery = ParseInstallation.getQuery();

            // Targets installations whose userObjId matches the sender, so only that user's
            // devices get the push.
            pushQuery.whereEqualTo("userObjId", objId);

            ParsePush push = new ParsePush();
            push.setQuery(pushQuery);
            // The message names the current user's email so the sender can see who used the code.
            push.setMessage("Congratulations\n The Email: " + currentuser.getEmail() + "\nadded his network using your invitation code.\n and you got 50 Ralnedor Points");
            push.sendInBackground();
        }
        catch(Exception e){
            // Any exception thrown while building or sending the push is shown as a toast instead
            // of propagating.
            ToastMessage.show(context,""+e);
        }
    }
}
