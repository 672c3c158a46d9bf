/*
 * Shows the signed-in Parse user's invitation code, lets them set a custom code, and lets them
 * invite a friend by email. The customize button has three states, chosen by whether codeED is
 * visible and whether codeTxt is empty. afterTextChanged keeps codeTxt up to date because the
 * fragment registers itself as codeED's TextWatcher. An email invitation first queries the
 * Invitations class for that address and creates a row only when none is found.
 */
package drawer.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.ralnedor.R;

import interfaces.ProcessCallback;

import parse.InvitationCodeIntegration;

import utilities.YouttaDialog;

public class Invitations extends Fragment implements TextWatcher {
	ProgressDialog progressDialog;
	EditText userEmail;
	ParseUser currentUser;
	TextView invitationCodeTV;
	String msg = "";
	/**
	 * Parse class name used both for the duplicate lookup and for the new invitation row.
	 */
	String InvitationsTable = "Invitations";
	EditText codeED;
	Button customizeCodeBtn;
	Button sendInvitation;
	YouttaDialog dialog;
	/**
	 * Trimmed text of codeED, set in afterTextChanged; empty means no code was entered, so the
	 * next tap hides the field instead of submitting.
	 */
	String codeTxt="";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.invitation,container,false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A user must be signed in: initializeViews calls getString on this without a null check.
		currentUser=ParseUser.getCurrentUser();
		dialog=new YouttaDialog(getActivity(), getActivity());
		initializeViews();
	}

	private void initializeViews() {
		// Views are found through the activity, which works because onActivityCreated runs after
		// onCreateView has attached the layout.
		invitationCodeTV=(TextView) getActivity().findViewById(R.id.invitationCodeTv);
		codeED=(EditText) getActivity().findViewById(R.id.codeED);
		customizeCodeBtn=(Button) getActivity().findViewById(R.id.customizeCodeBtn);
		customizeCodeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Example: the first tap shows the field and the button reads "Cancel"; typing
				// "abc" makes it "Cofirm"; the next tap submits "abc"; with the field left empty,
				// that tap hides it again.
				if(codeED.getVisibility()==View.GONE){
					codeED.addTextChangedListener(Invitations.this);
					customizeCodeBtn.setText("Cancel");
					codeED.setVisibility(View.VISIBLE);
				}else if(!codeTxt.isEmpty())
				{
					// The spinner is kept in the shared progressDialog field and cancelled by the
					// callback below.
					progressDialog=ProgressDialog.show(getActivity(), "", "Updating your code...", true);
				InvitationCodeIntegration invitationCodeIntegration=new InvitationCodeIntegration(getActivity());
				invitationCodeIntegration.setProcessCallback(new ProcessCallback() {
					
					@Override
					public void onProcessFinished(ParseException e) {
						if(progressDialog!=null && progressDialog.isShowing())
							progressDialog.cancel();
						if(e==null){
							dialog.showMessageDialog("Done", "Your Code: "+currentUser.getString("invitationCode"));
						}
						// The label is refreshed from currentUser whether or not e is null, using
						// the same tab prefix as the first display.
						String txt="\t"+currentUser.getString("invitationCode");
						invitationCodeTV.setText(txt);
					}
					
					@Override
					public void onProcessFinished(Exception exc, long bytes) {
					}
				});
				// The callback is registered first, so it is already set when isAvailable(codeTxt)
				// is called.
				invitationCodeIntegration.isAvailable(codeTxt);
				}else{
					customizeCodeBtn.setText("Customize your Code ?");
					codeED.setVisibility(View.GONE);
				}
				
			}
		});
		// Shows the stored code with a leading tab when the views are first set up.
		String txt="\t"+currentUser.getString("invitationCode");
		invitationCodeTV.setText(txt);
		sendInvitation=(Button)getActivity().findViewById(R.id.sendInvitationBtn);
		userEmail=(EditText)getActivity().findViewById(R.id.userEmail);
		sendInvitation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendInvitation();
				
			}
		});
	}
	
	/**
	 * Invites an email only when no Invitations row already has it. A non-empty found row means
	 * already invited. OBJECT_NOT_FOUND means a new row is created. Any other error, or a failed
	 * save, is told to the user.
	 */
	private void sendInvitation() {
		final String userEmailTxt=userEmail.getText().toString();
		// Only the exact empty string is rejected here; any other text, even blanks, goes to the
		// query.
		if(!userEmailTxt.equals("")){
			progressDialog=ProgressDialog.show(getActivity(), "Sending Invitation", "Please wait...");
			ParseQuery<ParseObject> query=new ParseQuery<ParseObject>(InvitationsTable);
			query.whereEqualTo("email",userEmailTxt);
			query.getFirstInBackground(new GetCallback<ParseObject>() {
				@Override
				public void done(ParseObject object, ParseException e) {
					// The spinner closes before branching, so it is gone on every outcome,
					// including before the save finishes.
					progressDialog.cancel();
					if(e==null){
						dialog.showMessageDialog("Sorry", "This email is already invited.");
					}else{
						if(e.getCode()==ParseException.OBJECT_NOT_FOUND)
						{
							ParseObject parseObject=new ParseObject(InvitationsTable);
							// The sender is stored as the user's object id string; received and
							// sent both start false.
							parseObject.put("sender", currentUser.getObjectId());
							parseObject.put("email", userEmailTxt);
							parseObject.put("received", false);
							parseObject.put("sent", false);
							parseObject.saveInBackground(new SaveCallback() {
								
								@Override
								public void done(ParseException e) {
									if (e == null)
										dialog.showMessageDialog("Thanks", "Your invitation will be sent soon.\nPoints will be added as soon as your friend accept it.");
									else
										dialog.showMessageDialog("Sorry", "Something wrong. Try again.");
								}
							});
							
						}
						else
							dialog.showMessageDialog("Sorry", "Something wrong. Try again.");
						
					}
					
				}
			});
		}else
			dialog.showMessageDialog("Erro", "Input invalid Email.");
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Trimming means input of only spaces counts as empty and keeps the button on "Cancel".
		codeTxt=s.toString().trim();
		if(codeTxt.isEmpty())
			customizeCodeBtn.setText("Cancel");
		else
			customizeCodeBtn.setText("Cofirm");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
