/*
 * Hashes text with a java.security digest and turns both checked failures into IACifradoException,
 * keeping the original message.
 */
package es.lorlavan.wspetitions.utils;

import es.lorlavan.Exceptions.IACifradoException;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IAEncriptionUtils {

	/**
	 * Digest of the UTF-8 bytes of text with the given algorithm ("SHA", "SHA-256"), as uppercase
	 * hex.
	 */
	public static String SHA(String text, String algorithm) throws IACifradoException {
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			// An unknown algorithm name fails at getInstance, before any hashing. The text is
			// always hashed as UTF-8 bytes, so the same string gives the same digest on every
			// device.
			return RedCLSiTPVPCUtils.bytetoHex(md.digest(text.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new IACifradoException(e.getMessage());
		} catch (UnsupportedEncodingException e) {
			throw new IACifradoException(e.getMessage());
		}
	}
}
