/*
 * Checks, on Robolectric's SQLite, that DataSource stores networks with passwords encrypted by
 * Encryption, finds them by BSSID, keeps one row per BSSID and clears its table. A second test
 * shows that a different seed does not give the password back. No shared test base is used, so
 * nothing here touches the Parse server.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import encryption.Encryption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataSourceTest {

	/**
	 * Must be the seed DataSource encrypts with, or the decrypt check below cannot recover "p4ss".
	 */
	private static final String seed = "ENCRYPTION_SEED_PLACEHOLDER";
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Only BSSID and password vary; the object id is derived from the BSSID, e.g. "aa:01" gives
	 * "netaa:01".
	 */
	private static RalnedorNetwork network(String bssid, String password) {
		RalnedorNetwork network = new RalnedorNetwork();
		network.setNetObjID("net" + bssid);
		network.setSSID("Cafe");
		network.setPasswd(password);
		network.setBSSID(bssid);
		network.setUserObjId("provider");
		network.setLatitude(30.5);
		network.setLongitude(31.25);
		return network;
	}

	@Test
	public void storesNetworksWithEncryptedPasswordsAndFindsThemByBssid() throws Exception {
		DataSource dataSource = new DataSource(app);
		dataSource.open();
		dataSource.addNetwork(network("aa:01", "p4ss"));
		dataSource.addNetwork(network("aa:02", ""));
		// Same BSSID as the first network with another password; the lookup below still decrypts
		// to "p4ss", so the first row is kept.
		dataSource.addNetwork(network("aa:01", "again"));

		RalnedorNetwork found = dataSource.findNetwork("aa:01");
		assertEquals("netaa:01", found.getNetObjID());
		assertEquals("provider", found.getUserObjId());
		assertEquals(31.25, found.getLongitude(), 0);
		assertNotEquals("p4ss", found.getPasswd());
		// What DataSource's instance encrypts, Home's instance decrypts.
		assertEquals("p4ss", new Encryption(app).decrypt(seed, found.getPasswd()));
		// An open network's password stays empty, which Home reads as "no key".
		assertEquals("", dataSource.findNetwork("aa:02").getPasswd());
		// An unknown BSSID gives null, not an empty network.
		assertNull(dataSource.findNetwork("aa:03"));
		// BSSID is unique: the second row for aa:01 was skipped.
		assertEquals(2, dataSource.getNetworksFromDatabase().size());

		// Clearing drops every row, leaving the table in place for later calls.
		dataSource.clearTable();
		assertEquals(0, dataSource.getNetworksFromDatabase().size());
	}

	@Test
	public void anotherSeedDoesNotDecrypt() throws Exception {
		Encryption encryption = new Encryption(app);
		String encrypted = encryption.encrypt(seed, "p4ss");
		try {
			// Either outcome passes: a different plaintext or BadPaddingException; only getting
			// "p4ss" back fails.
			assertNotEquals("p4ss", encryption.decrypt("other", encrypted));
		} catch (javax.crypto.BadPaddingException refused) {
			// The usual outcome of a wrong key.
		}
	}
}
