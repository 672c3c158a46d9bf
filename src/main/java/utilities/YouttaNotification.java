package utilities;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.ralnedor.R;

import drawer.DrawerActivity;

/**
 * Posts a notification that opens the main screen, which shows its message in a dialog.
 */
public class YouttaNotification {

	Context context;

	public YouttaNotification(Context context) {
		this.context = context;
	}

	public void showNotification(String title, String message, int id) {
		Intent intent = new Intent(context, DrawerActivity.class);
		intent.putExtra("message", message);
		// NEW_TASK is required when starting from a non-activity context such as TrafficCounter.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The id doubles as the request code, so each id keeps its own message; UPDATE_CURRENT
		// replaces the extras of a pending intent with the same id.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_map_here).setContentTitle(title)
				.setContentText(message).setAutoCancel(true).setContentIntent(pendingIntent);
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification with the same id replaces the one already shown.
		manager.notify(id, builder.build());
	}
}
