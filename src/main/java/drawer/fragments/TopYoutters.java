/*
 * Lists the userObjId of each UserCredit row whose userCredit is at least 200000. onStart runs on
 * every start: it finds the ListView again and reruns the query. Results fill a simple
 * ArrayAdapter.
 */
package drawer.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.ralnedor.R;

import java.util.ArrayList;
import java.util.List;

public class TopYoutters extends Fragment {

	ListView listV;
	ArrayList<String> arrayList;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.top_youtters,container,false);
	}
	private void initialize(){
		// The list is found through the activity, after the layout from onCreateView is attached.
		listV=(ListView)getActivity().findViewById(R.id.topYouttersListV);
	}
	@Override
	public void onStart() {
		super.onStart();
		initialize();
		loadData();
		
	}
	private void loadData() {
		ParseQuery<ParseObject> query=new ParseQuery<ParseObject>("UserCredit");
		// The bound is inclusive: 200000 is listed, 199999 is not.
		query.whereGreaterThanOrEqualTo("userCredit", 200000);
		query.findInBackground(new FindCallback<ParseObject>() {
			
			@Override
			public void done(List<ParseObject> list, ParseException e) {
				// On error or an empty result the list keeps whatever it showed before, and no
				// message appears.
				if(e==null&&!list.isEmpty()){
					arrayList=new ArrayList<String>();
					for (ParseObject object : list) {
						// Raw userObjId strings are shown as they are, one per row.
						arrayList.add(object.getString("userObjId"));
					}
					// The list's own context, as the activity is gone once the user has left.
					listV.setAdapter(new ArrayAdapter<String>(listV.getContext(), android.R.layout.simple_list_item_1, arrayList));
				}
			}
		});
	}

}
