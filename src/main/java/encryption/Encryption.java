/*
 * Encrypts and decrypts text with AES/CBC, using a key made from the first 16 bytes of the seed's
 * SHA-256 hash. Each encryption draws a fresh random 16-byte IV and puts it before the ciphertext,
 * then Base64-encodes both. Decryption splits the IV off again, so the same text encrypts
 * differently each time. Any failure is optionally toasted and then rethrown.
 */
package encryption;

import android.content.Context;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import utilities.ToastMessage;

/**
 * AES encryption of stored passwords, keyed from a seed. An empty text stays empty, so an open
 * network's empty password can still be told from a real one.
 */
public class Encryption {

	private static final String transformation = "AES/CBC/PKCS5Padding";
	Context context;
	/** Whether a failure is also shown to the user. */
	boolean showErrors;

	public Encryption(Context context) {
		this(context, false);
	}

	public Encryption(Context context, boolean showErrors) {
		this.context = context;
		this.showErrors = showErrors;
	}

	public String encrypt(String seed, String text) throws Exception {
		if (text == null || text.isEmpty()) {
			return text;
		}
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.ENCRYPT_MODE, key(seed), new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
			// Example: a 5-byte text pads to one 16-byte block, so the output holds 16 IV bytes
			// plus 16 cipher bytes, 32 in all, before Base64.
			byte[] result = Arrays.copyOf(iv, iv.length + encrypted.length);
			System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
			return Base64.encodeToString(result, Base64.NO_WRAP);
		} catch (Exception e) {
			report(e);
			throw e;
		}
	}

	public String decrypt(String seed, String text) throws Exception {
		if (text == null || text.isEmpty()) {
			return text;
		}
		try {
			byte[] data = Base64.decode(text, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.DECRYPT_MODE, key(seed), new IvParameterSpec(data, 0, 16));
			return new String(cipher.doFinal(data, 16, data.length - 16), "UTF-8");
		} catch (Exception e) {
			report(e);
			throw e;
		}
	}

	private SecretKeySpec key(String seed) throws Exception {
		// A null seed throws here, inside the callers' try blocks, so it is reported and rethrown
		// like any other failure.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}

	private void report(Exception e) {
		if (showErrors) {
			ToastMessage.show(context, "Encryption: " + e);
		}
	}
}
