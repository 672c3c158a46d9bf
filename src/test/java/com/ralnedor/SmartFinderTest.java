/*
 * Checks that SmartFinder writes its chosen interval and on/off switch to its own
 * SharedPreferences and that a new instance shows them again. The apply button saves the interval
 * at once; the switch's state is read back only after the first activity is destroyed.
 */
package com.ralnedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import testing.RalnedorTestBase;

public class SmartFinderTest extends RalnedorTestBase {

	@Test
	public void savesTheSwitchAndIntervalAndShowsThemAgain() {
		ActivityController<SmartFinder> controller = Robolectric.buildActivity(SmartFinder.class)
				.setup();
		SmartFinder finder = controller.get();
		// A first start, with nothing saved yet, checks the first interval.
		assertTrue(((RadioButton) finder.findViewById(R.id.radio0)).isChecked());
		((RadioButton) finder.findViewById(R.id.radio2)).setChecked(true);
		finder.findViewById(R.id.applyBtn).performClick();
		SharedPreferences setting = app.getSharedPreferences(SmartFinder.Setting, Context.MODE_PRIVATE);
		// The third radio button stands for an interval of 45, stored under "timer".
		assertEquals(45, setting.getInt("timer", 0));

		Switch enable = (Switch) finder.findViewById(R.id.switch1);
		// Turning the switch off changes the quote and disables apply, so no interval can be saved
		// while off.
		enable.performClick();
		assertEquals("Smart Finder is turned off", ((TextView) finder.findViewById(
				R.id.smartFinderQuoteId)).getText().toString());
		assertFalse(finder.findViewById(R.id.applyBtn).isEnabled());
		// The "enabled" flag is only asserted after the full teardown, so it has been written by
		// the time the activity is destroyed.
		controller.pause().stop().destroy();
		assertFalse(setting.getBoolean("enabled", true));

		// A fresh activity must rebuild both controls from the stored values.
		SmartFinder again = Robolectric.setupActivity(SmartFinder.class);
		assertTrue(((RadioButton) again.findViewById(R.id.radio2)).isChecked());
		assertFalse(((Switch) again.findViewById(R.id.switch1)).isChecked());
	}
}
