/*
 * Offers the user a bonus at most once per day. A button click runs generateBonus. It reads the
 * Parse user's stored bonusDate and measures the gap to now through getDiff, which fills the
 * shared diffDays, diffHours and diffMinutes fields. It then either shows the remaining wait or
 * asks UserCredit to add a random bonus. Only when UserCredit reports success is bonusDate moved
 * to now, so a failed grant leaves the user free to try again.
 */
package drawer.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.parse.ParseException;
import com.parse.ParseUser;
import com.ralnedor.R;

import interfaces.ProcessCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import parse.UserCredit;

import utilities.ToastMessage;
import utilities.YouttaDialog;
import utilities.YouttaMedia;

@SuppressLint("SimpleDateFormat")
public class DailyBonus extends Fragment {

	LinearLayout progressLayout;
	/**
	 * Written by getDiff and read right after it in generateBonus; they hold the whole days, the
	 * hours within the day and the minutes within the hour of the last gap.
	 */
	long diffDays = 0, diffHours = 0, diffMinutes = 0;
	long bonus;
	YouttaDialog dialog;
	YouttaMedia media;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.daily_bonus, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		progressLayout = (LinearLayout) getActivity().findViewById(
				R.id.progressLayout);
		
		final Button bonusBtn = (Button) getActivity().findViewById(R.id.bonusBtn);
		bonusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog = new YouttaDialog(getActivity(), getActivity());
				generateBonus();
			}
		});
	}
	
	/**
	 * The conversion truncates toward zero, so 90 minutes in TimeUnit.HOURS gives 1.
	 */
	public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
		long diffInMillies = date2.getTime() - date1.getTime();
		return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * Get Bonus Every 24 Hours
	 */
	public void generateBonus() {
		try {
			dialog = new YouttaDialog(getActivity(), getActivity());
			
			final ParseUser currentUser = ParseUser.getCurrentUser();
			final Date currentDate = new Date();
			Date bonusDate = currentUser.getDate("bonusDate");
			
			// On first use the current time is stored and the wait message is shown, so the first
			// bonus comes a day later.
			if (bonusDate == null) {
				currentUser.put("bonusDate", currentDate);
				currentUser.saveInBackground();
				dialog.showMessageDialog("Bonus", "Sorry, you can get bonus every 24 hours");
			} else {
		        getDiff(bonusDate, currentDate);
		        if (diffDays < 1) {
		        	if(diffHours > 0) {
		        		// Works out the time left of 24 hours: for a gap of 22 h 30 min this gives
		        		// (1440-1320-30)/60 = 1 hour and (60-30)%60 = 30 minutes.
		        		dialog.showMessageDialog("Bonus", "Sorry, You can get Bonus after " + ((24*60-diffHours*60-diffMinutes)/60) + " Hours (s) and, " + ((60-diffMinutes)%60) + " Minute (s)");
		        	}else {
		        		dialog.showMessageDialog("Bonus", "Sorry, You can get Bonus after " + ((24*60-diffHours*60-diffMinutes)/60) + " Hour(s) and, " + ((60-diffMinutes)%60) + " Minute (s)");
		        	}
		        } else {
		        	progressLayout.setVisibility(View.VISIBLE);
					// Generate the Free Bytes Randomly
					Random r = new Random();
					bonus = 10 + r.nextInt(10);  // Random number from 10 to 19
					// Scaled by 1024 so that the success message can divide back to the drawn
					// value of 10 to 19.
					bonus *= 1024;
					UserCredit userCredit = new UserCredit(getActivity());
					userCredit.setOnProcessFinished(new ProcessCallback() {
						@Override
						public void onProcessFinished(Exception exception,
								long credit) {
						}
						@Override
						public void onProcessFinished(ParseException e) {
							progressLayout.setVisibility(View.GONE);
							// bonusDate is saved only here, after a successful credit.
							if(e == null) {
								currentUser.put("bonusDate", currentDate);
								currentUser.saveInBackground();
								media = new YouttaMedia(getActivity());
								media.playSound(R.raw.bonus);
								dialog.showMessageDialog("Bonus", "Congratulations\nYou Got " + bonus/1024 + " Megabytes Free From Ralnedor");
							} else {
								dialog.showMessageDialog("Warning", "Something Error. Please Try again.");
							}
						}
					});
					userCredit.checkCurrentUserCreditBonus(bonus);
				}
		    }
		} catch (Exception e) {
			// Any exception thrown while checking or starting the grant is shown as a toast with
			// its text instead of propagating.
			ToastMessage.show(getActivity(), ""+e);
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private void getDiff(Date date1, Date date2) {

        // Formatting and then parsing drops seconds and milliseconds, so the gap is counted in
        // whole minutes.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        String dateStart = format.format(date1);
        String dateStop = format.format(date2);

        Date d1 = null;
        Date d2 = null;
 
	    try {
	      d1 = format.parse(dateStart);
	      d2 = format.parse(dateStop);
 
	      // Get msec from each, and subtract.
	     long diff = d2.getTime() - d1.getTime();
	     diffMinutes = diff / (60 * 1000) % 60;
	     diffHours = diff / (60 * 60 * 1000) % 24;
	     // Days are not reduced by a modulus, so any gap of 24 hours or more gives diffDays of at
	     // least 1.
	     diffDays = diff / (24 * 60 * 60 * 1000);
	    } catch (Exception e) {
	      ToastMessage.show(getActivity(), ""+e);
	    }
	  }
	
}
