/*
 * Fragment whose whole view is the about_ralnedor layout, inflated without attaching because the
 * fragment manager adds it.
 */
package drawer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnedor.R;

/**
 * A short text about the app.
 */
public class AboutRalnedor extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.about_ralnedor, container, false);
	}
}
