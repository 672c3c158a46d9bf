/*
 * Lists scan results as the parent adapter does, but labels a row "Ralnedor network" when its
 * wrapped result is flagged isExist. The parent gets the unwrapped ScanResults in the same order,
 * so a position points to the same network in both lists.
 */
package adpters;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.ralnedor.RalnedorScanResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Home's list of scanned networks, marking those that the local database knows.
 */
public class ScannedNetworkListAdapter extends network.register.ScannedNetworkListAdapter {

	private List<RalnedorScanResult> ralnedorScanResults;

	public ScannedNetworkListAdapter(Context context, List<RalnedorScanResult> ralnedorScanResults) {
		super(context, scanResults(ralnedorScanResults));
		this.ralnedorScanResults = ralnedorScanResults;
	}

	/**
	 * Builds a separate list, so later changes to the wrapped list never reach the parent.
	 */
	private static List<ScanResult> scanResults(List<RalnedorScanResult> ralnedorScanResults) {
		List<ScanResult> list = new ArrayList<ScanResult>();
		for (RalnedorScanResult item : ralnedorScanResults) {
			list.add(item.scanResult);
		}
		return list;
	}

	@Override
	protected String describe(int position) {
		return ralnedorScanResults.get(position).isExist ? "Ralnedor network" : super
				.describe(position);
	}
}
