/*
 * Adapts Wi-Fi scan results to rows that show each network's SSID and a one-word security label.
 * describe is the hook a subclass overrides to change that label. getView calls it for each row
 * after reusing or inflating the row layout.
 */
package network.register;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnedor.R;

import java.util.List;

/**
 * The scanned Wi-Fi networks, a row a network: its SSID and whether it is secured.
 */
public class ScannedNetworkListAdapter extends BaseAdapter {

	protected Context context;
	private List<ScanResult> scanResults;

	public ScannedNetworkListAdapter(Context context, List<ScanResult> scanResults) {
		this.context = context;
		this.scanResults = scanResults;
	}

	@Override
	public int getCount() {
		return scanResults.size();
	}

	@Override
	public Object getItem(int position) {
		return scanResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The text under a network's SSID. */
	protected String describe(int position) {
		String capabilities = scanResults.get(position).capabilities;
		// Example: capabilities "[WPA2-PSK-CCMP][ESS]" contain "WPA" and give Secured, while
		// "[ESS]" alone gives Open. Any scheme without either substring also shows as Open.
		return capabilities.contains("WEP") || capabilities.contains("WPA") ? "Secured" : "Open";
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.network_list_item, parent, false);
		}
		((TextView) view.findViewById(R.id.ssidTV)).setText(scanResults.get(position).SSID);
		((TextView) view.findViewById(R.id.networkStateTV)).setText(describe(position));
		return view;
	}
}
