/*
 * Feeds a ListView the navigation drawer's entries. Each row is filled with the icon resource and
 * title of the NavDrawerItem at its position. The list is held by reference, so the adapter sees
 * later changes to it once the view is told to refresh.
 */
package adpters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnedor.R;

import drawer.NavDrawerItem;

import java.util.ArrayList;

/**
 * The drawer's list, a row an item with its icon and title.
 */
public class NavDrawerListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<NavDrawerItem> navDrawerItems;

	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id stays tied to an item only while the list's
		// order doesn't change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row already has the layout, so only a fresh row is inflated. It is inflated
		// with attach false because the ListView adds it to the parent itself.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
		}
		NavDrawerItem item = navDrawerItems.get(position);
		((ImageView) view.findViewById(R.id.icon)).setImageResource(item.getIcon());
		((TextView) view.findViewById(R.id.title)).setText(item.getTitle());
		return view;
	}
}
