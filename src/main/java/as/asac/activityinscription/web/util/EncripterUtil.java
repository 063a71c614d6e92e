/*
 * Builds the parts of a request token: a random integer nonce, a yyyyMMddHHmmss timestamp, and a
 * Base64 SHA-512 digest of nonce, date and public key joined in that order. A separate helper
 * returns a Base64 SHA-1 digest of any string.
 */
package as.asac.activityinscription.web.util;

import com.liferay.portal.kernel.util.Base64;
import com.liferay.portal.kernel.util.DateFormatFactoryUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.util.Date;

public class EncripterUtil {
	public static String encripterSHA1(String input)throws NoSuchAlgorithmException {
		
		MessageDigest md = MessageDigest.getInstance("SHA1");
		// getBytes() uses the platform default charset, so non-ASCII input can hash differently on
		// differently configured servers.
		md.update(input.getBytes());
		byte[] output = md.digest();
		return Base64.encode(output);
	}

	public static String getNonce(){

		SecureRandom rand = new SecureRandom();

		// nextInt() spans the whole int range, so the nonce may be negative and start with '-'.
		return String.valueOf(rand.nextInt());
	}
	
	public static String getStringDate(Date date){

		DateFormat df = DateFormatFactoryUtil.getSimpleDateFormat("yyyyMMddHHmmss");
		
		return df.format(date);
	}
	
	public static String tokenGenerator(String publicKey, String nonce, String strDate) throws NoSuchAlgorithmException{
		// The join order is nonce, then date, then key; swapping any two changes every token
		// produced.
		return encodeToken(nonce+strDate+publicKey);
	}
	
	protected static String encodeToken(String str) throws NoSuchAlgorithmException {
		MessageDigest md512 = MessageDigest.getInstance("SHA-512");

		byte[] digest512 = md512.digest(str.getBytes());

		return Base64.encode(digest512);
	}
}
