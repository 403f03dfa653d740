/*
 * Computes SHA-1 digests of files and byte arrays and renders them as lowercase hex. getFileSha1
 * streams the file through digestFile and returns an empty string when the algorithm or the file
 * is unavailable. getSha1 hashes an in-memory array through digest and throws instead.
 */
package com.kk.poem.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {
	
	public static String getFileSha1(String filePath) {
		String sha1 = "";
		try {
			final MessageDigest sha1Digest = MessageDigest.getInstance("SHA1");
			sha1Digest.reset();

			// Null here means the file could not be opened or read, so sha1 stays "".
			byte[] sha1Digested = digestFile(sha1Digest, filePath);
			if (sha1Digested != null) {
				sha1 = DigestUtils.toHex(sha1Digested);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return sha1;
	}

	public static String getSha1(final byte[] data) {
		try {
			return DigestUtils.toHex(DigestUtils.digest(data, "SHA1"));
		} catch (final NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		throw new RuntimeException("get sha1 err for byte array");
	}

	private static byte[] digestFile(final MessageDigest digest, String filePath) {
		byte[] digested = null;
		try {
			File file = new File(filePath);
			final FileInputStream fileInputStream = new FileInputStream(file);

			// Reads 32 KB at a time, so a large file is not loaded into memory at once.
			byte[] buffer = new byte[32 * 1024];
			int len;
			while ((len = fileInputStream.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			fileInputStream.close();

			digested = digest.digest();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return digested;
	}

	static byte[] digest(final byte[] data, final String digestName)
			throws NoSuchAlgorithmException {
		final MessageDigest digest = MessageDigest.getInstance(digestName);
		digest.reset();
		digest.update(data);
		return digest.digest();
	}

	private static String toHex(final byte data[]) {
		final StringBuffer dataStrBuf = new StringBuffer(data.length << 1);
		for (int i = 0; i < data.length; ++i) {
			// Masking with 0xff stops sign extension: byte -1 becomes 255 and prints "ff", not
			// "ffffffff". Byte 0x0a gives "a", which is padded to "0a", so a 20-byte SHA-1 yields
			// 40 characters.
			String currentHexChar = Integer.toHexString(data[i] & 0xff);
			if (currentHexChar.length() == 1)
				currentHexChar = "0" + currentHexChar;
			dataStrBuf.append(currentHexChar);
		}
		return dataStrBuf.toString().toLowerCase();
	}
}
