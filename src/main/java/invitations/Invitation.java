/*
 * Activity screen where the signed-in Parse user either activates the account with an invitation
 * code or requests one by email. Every button click first checks connectivity, then dispatches by
 * view id. Activation looks up the first InvitationCodes row whose Code equals the typed text,
 * marks the user activated, copies the row's userObjId into InvitationSender, saves, and on
 * success opens NetworkRegisterationActivity. A request first looks for an Invitations row with
 * the user's email, and when that lookup returns an error it saves a new row, then shows a
 * thank-you dialog whose positive button closes the screen. Both flows share the progressDialog
 * field, which is replaced on each start and cancelled from the callbacks.
 */
package invitations;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.ralnedor.R;

import interfaces.RalnedorDialogActionListener;

import managers.RalnedorConnectivityManager;

import network.register.NetworkRegisterationActivity;

import utilities.ToastMessage;
import utilities.YouttaActivity;
import utilities.YouttaDialog;

/**
 * Acts as its own click listener for all three buttons, so onClick decides what to run by view id.
 */
public class Invitation extends YouttaActivity implements View.OnClickListener {
    Button activateBtn, requestBtn, logOutBtn;
    EditText codeEd;
    ProgressDialog progressDialog;
    /**
     * Read once in initializeViews; both flows use this cached reference instead of asking Parse
     * again.
     */
    ParseUser currentUser;
    /**
     * Class name used both for the existence query and for the new row in doRequestQuery.
     */
    String InvitationsTable = "Invitations";
    /**
     * Shows error and result messages in both flows; the request flow also installs its action
     * listener before the thank-you message.
     */
    YouttaDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitation);
        // Views are bound only after setContentView, since findViewById needs the inflated layout.
        initializeViews();
    }

    private void initializeViews() {
        currentUser = ParseUser.getCurrentUser();
        activateBtn = (Button) findViewById(R.id.activateBtn);
        requestBtn = (Button) findViewById(R.id.requestBtn);
        logOutBtn = (Button) findViewById(R.id.logOutBtn);
        codeEd = (EditText) findViewById(R.id.codeEd);
        dialog = new YouttaDialog(this, this);
        activateBtn.setOnClickListener(this);
        requestBtn.setOnClickListener(this);
        logOutBtn.setOnClickListener(this);
    }


    private void doActivationQuery() {
        try {
            String codeTxt = codeEd.getText().toString();
            // An empty code is rejected locally with a toast, so no progress dialog or query
            // starts.
            if (codeTxt.isEmpty()) {
                ToastMessage.show(this, "Type your Code.");
            } else {
                progressDialog = ProgressDialog.show(this, "", "Loading Activation. Please wait...", true);
                ParseQuery<ParseObject> query = new ParseQuery<ParseObject>("InvitationCodes");
                query.whereEqualTo("Code", codeTxt);
                // When no row matches, Parse delivers a null object, so the else branch below
                // handles both no match and a failed lookup.
                query.getFirstInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {

                        if (object != null) {
                            if (currentUser != null) {
                                currentUser.put("activated", true);
                                // Copies whatever the code row holds under userObjId onto the user
                                // as InvitationSender, saved together with the activated flag.
                                currentUser.put("InvitationSender", object.get("userObjId"));
                                currentUser.saveInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        // Cancelled only if still showing, before either
                                        // navigating away or showing the error dialog.
                                        if (progressDialog != null && progressDialog.isShowing())
                                            progressDialog.cancel();
                                        if (e == null) {
                                            openRegisterationActivity();
                                        } else {
                                            dialog.showMessageDialog("Sorry", "Something wrong. Try again.");
                                        }
                                    }
                                });

                            }
                        } else {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.cancel();

                            // Only CONNECTION_FAILED gets the connectivity toast; no match or any
                            // other error is reported as an invalid code.
                            if (e != null && e.getCode() == ParseException.CONNECTION_FAILED) {
                                ToastMessage.show(Invitation.this, "Check Internet Connection");
                            } else {
                                dialog.showMessageDialog("Sorry", "Invalid Code.");
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any exception thrown while starting the lookup is shown as its string in a toast.
            ToastMessage.show(this, "" + e);
        }
    }

    private void doRequestQuery() {

        progressDialog = ProgressDialog.show(this, "", "Requesting Code...", true);
        ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(InvitationsTable);
        // Calls getEmail on the cached user, so a signed-in user is a precondition of this flow.
        query.whereEqualTo("email", currentUser.getEmail());
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                // An existing Invitations row for this email means a request was already made, so
                // no new row is written.
                if (object != null) {
                    progressDialog.cancel();
                    dialog.showMessageDialog("Sorry", "You are already invited.");
                } else if (e != null) {
                    final ParseObject parseObject = new ParseObject(InvitationsTable);
                    // The new row holds the requester's object id and email, with received and
                    // sent both starting false.
                    parseObject.put("sender", currentUser.getObjectId());
                    parseObject.put("email", currentUser.getEmail());
                    parseObject.put("received", false);
                    parseObject.put("sent", false);
                    parseObject.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (progressDialog != null && progressDialog.isShowing())
                                progressDialog.cancel();
                            // Returns before the listener is installed, so the thank-you handling
                            // below runs only after a successful save.
                            if (e != null) {
                                dialog.showMessageDialog("Sorry", "Something wrong. Try again.");
                                return;
                            }
                            // Installed before the message is shown so the positive button
                            // finishes this activity; the negative button does nothing.
                            dialog.setActionListener(new RalnedorDialogActionListener() {
                                @Override
                                public void onClickPositiveButton() {
                                    finish();
                                }

                                @Override
                                public void onClickNegativeButton() {

                                }
                            });
                            dialog.showMessageDialog("Thanks", "You will receive an email soon.\n");
                        }
                    });

                }
            }
        });

    }


    private void openRegisterationActivity() {
        try {
            Intent intent = new Intent(this, NetworkRegisterationActivity.class);
            // Clear-top and new-task flags plus finish leave this screen off the back stack once
            // activation has saved; if starting fails, the exception is swallowed before finish,
            // so this screen stays open.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();

        } catch (Exception e) {

        }

    }


    @Override
    public void onClick(View v) {
        // Connectivity is checked before any button's work, so with no connected network none of
        // the three actions runs, logout included.
        RalnedorConnectivityManager connManager = new RalnedorConnectivityManager(this);
        if (!connManager.isConnected()) {
            ToastMessage.show(this, "Check Intenrnet Connection");
        } else {

            int viewId = v.getId();

            switch (viewId) {
                case R.id.activateBtn:
                    doActivationQuery();
                    break;
                case R.id.requestBtn:
                    doRequestQuery();
                    break;

                case R.id.logOutBtn:
                    // A fresh local dialog, shadowing the field, is used for the logout prompt.
                    YouttaDialog dialog = new YouttaDialog(this, this);
                    dialog.showLogoutDialog();

                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any options item closes the screen; the superclass is still called only for the return
        // value.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
