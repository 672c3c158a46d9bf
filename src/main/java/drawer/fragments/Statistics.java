/*
 * Lists the signed-in user's network usage records from the Parse class NetworksUsage, at most 50,
 * newest first, with a date and a megabyte total on each row. onActivityCreated finds the views
 * and checks connectivity before calling loadData. Results go to CustomAdapter; status text
 * appears in tv when offline, when there are no records, or on error.
 */
package drawer.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.ralnedor.R;

import java.util.List;

import managers.RalnedorConnectivityManager;

public class Statistics extends Fragment {

	private static final String networkUsageClassName = "NetworksUsage";
	private static final String totalKey = "total";
	private static final String userObjIdKey = "userObjId";
	ListView listV;
	LinearLayout progressLayout;
	TextView tv;
	ProgressBar progressBar;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.statistics_fragment, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listV = (ListView)getActivity().findViewById(R.id.usageListV);
		progressLayout = (LinearLayout)getActivity().findViewById(R.id.progressLayout);
		tv = (TextView)getActivity().findViewById(R.id.tv);
		progressBar = (ProgressBar)getActivity().findViewById(R.id.progressBar);
		// Requires a signed-in user, since getObjectId is called directly on the result.
		String userObj = ParseUser.getCurrentUser().getObjectId();
		RalnedorConnectivityManager connectivityManager = new RalnedorConnectivityManager(getActivity());
		boolean isConnected = connectivityManager.isConnected();
		if(isConnected){
			loadData(userObj);
		}else{
			// Offline: the spinner is hidden, the message is set and no query is made.
			progressBar.setVisibility(View.GONE);
			tv.setText("Check Internet Connection");
		}
	}
	
	public void loadData(String userObj){
		ParseQuery<ParseObject> query = new ParseQuery<ParseObject>(networkUsageClassName);
		query.whereEqualTo(userObjIdKey, userObj);
		// With the limit, this keeps the newest 50 rows; a user with 80 records sees only the
		// latest 50.
		query.orderByDescending("createdAt");
		query.setLimit(50);
		query.findInBackground(new FindCallback<ParseObject>() {
			
			@Override
			public void done(List<ParseObject> objectList, ParseException e) {
				if(e==null){
					if(!objectList.isEmpty()){
						// On results, the whole progressLayout is hidden and the list is filled.
						progressLayout.setVisibility(View.GONE);
						listV.setAdapter(new CustomAdapter(getActivity(), objectList));
					}else if(objectList.isEmpty()){
						progressBar.setVisibility(View.GONE);
						tv.setText("No Statistics Available");
					}
				}else{
					// On error only the text changes; progressBar keeps its visibility.
					tv.setText("Error in Connecting Ralnedor Servers");
				}
			}
		});
	}
	
	@SuppressLint("InflateParams")
	class CustomAdapter extends BaseAdapter {

		private Context context;
		private List<ParseObject> usageList;
		/**
		 * Holds the last row bound; it is reassigned on every getView call.
		 */
		ParseObject object;

		public CustomAdapter(Context context, List<ParseObject> usageList) {
			this.context = context;
			this.usageList = usageList;
		}

		@Override
		public int getCount() {
			return usageList.size();
		}

		@Override
		public Object getItem(int position) {
			return usageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position itself serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled convertView is reused; a row is inflated only when none is given, with no
			// parent.
			if (view == null) {
				LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = mInflater.inflate(R.layout.usage_custom_list, null);
			}
			TextView date = (TextView)view.findViewById(R.id.date);
			TextView usage = (TextView)view.findViewById(R.id.usage);
			object = usageList.get(position);
			// The stored total (kilobytes) is divided by 1024 with integer division, so the result
			// rounds down. For example, 5120 gives 5. Any value below 1024 shows 0.
			usage.setText(object.getLong(totalKey)/1024+" Megabyte(s)");
			// The creation date is shown in Date.toString's default format.
			date.setText(object.getCreatedAt().toString());
			return view;
		}
	}

}
