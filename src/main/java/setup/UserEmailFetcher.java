package setup;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Reads the e-mail of the device's first account.
 */
public class UserEmailFetcher {

	public static String getEmail(Context context) {
		Account[] accounts = AccountManager.get(context).getAccounts();
		// Null when the device has no accounts. An account name need not be an e-mail.
		return accounts.length > 0 ? accounts[0].name : null;
	}
}
