/*
 * Settings screen where the user turns a periodic feature on or off and picks an interval of 15,
 * 30, 45 or 60 from a radio group. Both values live in the private "Setting" shared preferences
 * under "enabled" and "timer". onStart restores them into the switch and radio group, and onPause
 * or the apply button writes them back through saveData. change keeps the label, the apply button
 * and the radio buttons in step with the switch.
 */
package com.ralnedor;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import utilities.ToastMessage;
import utilities.YouttaActivity;

public class SmartFinder extends YouttaActivity implements View.OnClickListener{

	/**
	 * Interval that saveData writes; setData only overwrites it for the four known radio ids, so
	 * with none of them checked this starting value is what gets saved.
	 */
	int timer=1234 ;
	public static final String Setting = "Setting";
	RadioGroup radioGroup;
	RadioButton radioBtn;
	Switch enableBtn;
	Button applyBtn;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	boolean enable ;
	TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_finder);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		 // Views are looked up in onStart, so they are rebound and the saved values reloaded each
		 // time the screen becomes visible.
		 tv= (TextView) findViewById(R.id.smartFinderQuoteId);
		applyBtn=(Button) findViewById(R.id.applyBtn);
		applyBtn.setOnClickListener(this);

		radioGroup=(RadioGroup)findViewById(R.id.radioGroup1) ;
		
		enableBtn=(Switch) findViewById(R.id.switch1);
		preferences=getSharedPreferences(Setting, MODE_PRIVATE);
		// With nothing saved yet, the switch starts on.
		enableBtn.setChecked(preferences.getBoolean("enabled", true));
		// Runs once before any click so the label and controls already match the restored switch
		// state.
		change();
		enableBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				change();
			}
		});
		getData();
	}

	/**
	 * Copies the switch state into enable, which saveData persists, and enables or disables the
	 * apply button and every child of the radio group to match.
	 */
	public void change(){
		enable= enableBtn.isChecked() ;	
		if(enable==false){
			tv.setText("Smart Finder is turned off");
			tv.setTextColor(Color.GRAY);
		}else{
			tv.setText("Ralnedor works every : ");
			tv.setTextColor(Color.BLACK);

		}
			applyBtn.setEnabled(enable);
			for(int i=0; i < radioGroup.getChildCount(); i++){
			    radioGroup.getChildAt(i).setEnabled(enable);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		saveData();
    }
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.switch1){
			ToastMessage.show(getBaseContext(), "Toggle Clicked");
		}else{
			// applyBtn is the only view registered with this listener, so an apply tap lands here
			// and stores the current choice.
			saveData();
			ToastMessage.show(getBaseContext(), "Ralnedor is adjusted");
		}
		
	}
	
	private void getData(){
		preferences=getSharedPreferences(Setting, MODE_PRIVATE);
		// Defaults to 15, which checks radio0; a stored value other than 15, 30, 45 or 60 leaves
		// the group as the layout set it.
		int time = preferences.getInt("timer", 15);
		setCheckedRadio(time);
	}
	
	private void saveData(){
		// The checked id is mapped to an interval first, so timer holds the current selection
		// before it is written; with radio2 checked, 45 is stored.
		int id = radioGroup.getCheckedRadioButtonId();
		setData(id);
		preferences=getSharedPreferences(Setting, MODE_PRIVATE);
		editor=preferences.edit();
		
		editor.putInt("timer", timer);
		editor.putBoolean("enabled", enable);
		// commit writes synchronously, so the values are stored before onPause returns.
		editor.commit();
	}
	
	
	private void setCheckedRadio(int time) {
		switch (time) {
		case 15:
		radioBtn=(RadioButton) findViewById(R.id.radio0);
		radioBtn.setChecked(true);
			break;
		
		case 30:
			radioBtn=(RadioButton) findViewById(R.id.radio1);
			radioBtn.setChecked(true);
			break;
			
		case 45:
			radioBtn=(RadioButton) findViewById(R.id.radio2);
			radioBtn.setChecked(true);
			break;
			
		case 60:
			radioBtn=(RadioButton) findViewById(R.id.radio3);
			radioBtn.setChecked(true);
			break;
		}
		
		
		
	}

	/**
	 * Inverse of setCheckedRadio: radio0 to radio3 give 15, 30, 45 and 60; any other id, including
	 * -1 when nothing is checked, leaves timer unchanged.
	 */
	public void  setData(int id){
		switch (id) {
		case R.id.radio0:
			timer=15;
			break;
		case R.id.radio1:
			timer=30;
			break;
			
		case R.id.radio2:
			timer=45;
			break;
		
		case R.id.radio3:
			timer=60;
			break;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, including the home arrow, closes the screen.
		finish();
		return super.onOptionsItemSelected(item);
	}
	
		
}
