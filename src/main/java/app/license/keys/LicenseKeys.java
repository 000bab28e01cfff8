/*
 * Derives machine codes from the hardware addresses of this host's network interfaces, issues
 * salted MD5 product keys for such codes, and checks whether stored product keys match any of
 * them. The constructor collects the addresses through getMacAddresses and wraps each one with
 * formatProductName. getKeys exposes that list to anyKeyMatches, which tests each code against
 * each stored key through verifyKey. generateKey and verifyKey share one format: a random 12-byte
 * salt followed by the MD5 of the salt plus the code's UTF-8 bytes, written as uppercase hex.
 * writeLicenseFile turns a list of codes into a file of such keys, one per line.
 */
package app.license.keys;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class LicenseKeys {
	private static final int BUFFER_SIZE = 1024;
	private static final String LICENSE_DIR = "E:/";
	
	/**
	 * Machine codes for this host, filled by the constructor. If address lookup throws, this is
	 * still an empty list rather than null, because the list is created before the addresses are
	 * read.
	 */
	private List keys;

	/**
	 * Set by writeLicenseFile to the file it writes.
	 */
	static File licenseFile = null;

	private static final String HEX_DIGITS = "0123456789ABCDEF";
	/**
	 * Together with MD5's 16-byte digest this gives 28 bytes per key, which is 56 hex characters,
	 * the length verifyKey requires.
	 */
	private static final Integer SALT_LENGTH = 12; // bytes

	// ========================= CONSTRUCTOR =================================

	public LicenseKeys() {
		// 根据本机的网卡信息得到所有机器码
		try {
			if (keys == null) {
				keys = new ArrayList();
				// An address such as 00-1A-2B-3C-4D-5E becomes one machine code once
				// formatProductName adds the fixed prefix and suffix.
				List list = getMacAddresses();

				for (int i = 0; i < list.size(); i++) {
					String s = (String) list.get(i);
					s = formatProductName(s);
					this.keys.add(s);
				}
			}
		} catch (Exception e) {
			// A failure is only printed, and the object keeps whatever codes were added before it.
			e.printStackTrace();
		}
	}

	/**
	 * 返回本机的机器码集合.<br>
	 * 当本机存在多个网卡设备时，返回多个机器码<br>
	 */
	public List getKeys() {
		return keys;
	}

	/**
	 * Returns the text after the first colon on the first output line that mentions a physical
	 * address, in English (case-insensitive) or Chinese. The whole line is returned when nothing
	 * follows the colon. The result is null when there is no such line or no colon, or when the
	 * command fails.
	 */
	private static String runCommandForMac(final String command) {
		String result = null;
		BufferedReader br = null;
		Process p = null;
		String line = null;

		try {
			p = Runtime.getRuntime().exec(command);
			br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			int idx = -1;
			while ((line = br.readLine()) != null) {
				idx = line.toLowerCase().indexOf("physical address");
				if (idx == -1) {
					idx = line.toLowerCase().indexOf("物理地址");
				}
				if (idx != -1) {
					break;
				}
			}
			if (idx != -1) {
				idx = line.indexOf(":");
				if (idx != -1) {
					result = line.substring(idx + 1).trim();
					if (result == null || result.length() == 0) {
						result = line;
					}
				}
			}
		} catch (IOException e) {
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
			}
			p = null;
			br = null;
		}

		return result;
	}

	/**
	 * Each pair of characters becomes one byte, so "3F" gives 3<<4 | 15 = 0x3F. Lookups go through
	 * HEX_DIGITS, so only uppercase digits, as bytesToHex produces them, map to their values. An
	 * odd trailing character is dropped because len rounds down.
	 */
	public static byte[] hexToBytes(String hex) {
		int len = hex.length() / 2;
		byte[] buf = new byte[len];
		char[] chars = hex.toCharArray();

		for (int i = 0; i < len; i++) {
			int pos = i * 2;
			buf[i] = (byte) (HEX_DIGITS.indexOf(chars[pos]) << 4 | HEX_DIGITS
					.indexOf(chars[pos + 1]));
		}
		return buf;
	}

	public static String bytesToHex(byte[] bytes) {
		// Gather up the hex digits.
		StringBuffer buff = new StringBuffer();

		for (int j = 0; j < bytes.length; j++) {
			// The 0xff mask turns a negative byte such as -1 into 255 ("ff"). Single-digit values
			// get a leading zero so that every byte takes exactly two characters, for example 10
			// becomes "0A".
			String s = Integer.toHexString(bytes[j] & 0xff);

			if (s.length() == 1)
				s = '0' + s;
			buff.append(s.toUpperCase());
		}

		return buff.toString();
	}

	/**
	 * Returns a standard product key format of 12-salt bytes plus the MD5 hash
	 * of the salt and the key.
	 */
	public static String generateKey(String seat) {
		byte[] hashBytes = null;

		try {
			// A fresh salt on each call means the same seat yields a different key every time.
			// verifyKey reads the salt back out of the key instead of regenerating it.
			SecureRandom random = new SecureRandom();
			byte[] saltBytes = new byte[SALT_LENGTH];

			random.nextBytes(saltBytes);

			MessageDigest digest = MessageDigest.getInstance("MD5");

			digest.update(saltBytes);
			digest.update(seat.getBytes("UTF-8"));
			byte[] digestBytes = digest.digest();

			// Bytes 0–11 hold the salt and bytes 12–27 hold the digest.
			hashBytes = new byte[digestBytes.length + SALT_LENGTH];

			System.arraycopy(saltBytes, 0, hashBytes, 0, SALT_LENGTH);
			System.arraycopy(digestBytes, 0, hashBytes, SALT_LENGTH,
					digestBytes.length);
		} catch (Exception exception) {
		}

		return bytesToHex(hashBytes);
	}

	/**
	 * Tries every pairing of a machine code from aKeys with a product key from someKeys and
	 * returns true if at least one pair verifies. The loop never stops early, so it computes
	 * size(aKeys) × size(someKeys) digests. Empty lists give false.
	 */
	public boolean anyKeyMatches(List aKeys, List someKeys) {
		if (aKeys == null || someKeys == null)
			return false;

		boolean result = false;

		for (int j = 0; j < aKeys.size(); j++) {
			String seat = (String) aKeys.get(j);

			for (int i = 0; i < someKeys.size(); i++) {
				result = result | verifyKey(seat, (String) someKeys.get(i));
			}
		}
		return result;
	}

	public boolean verifyKey(String seat, String product) {
		try {
			// Any other length is rejected before decoding: 56 = 2 × (12 + 16).
			if (product.length() != 56)
				return false;

			// Split the text into a hunk of raw data.
			byte[] hashBytes = hexToBytes(product);
			// The first 12 decoded bytes are the salt. The digest over salt plus seat is
			// recomputed and compared with the remaining 16 bytes.
			byte saltBytes[] = new byte[SALT_LENGTH];

			System.arraycopy(hashBytes, 0, saltBytes, 0, SALT_LENGTH);

			MessageDigest digest = MessageDigest.getInstance("MD5");

			digest.update(saltBytes);
			digest.update(seat.getBytes("UTF-8"));

			byte[] computed_hashBytes = digest.digest();
			byte seat_hashBytes[] = new byte[hashBytes.length - SALT_LENGTH];

			System.arraycopy(hashBytes, SALT_LENGTH, seat_hashBytes, 0,
					seat_hashBytes.length);

			// The two hashes must be equal.
			if (!Arrays.equals(computed_hashBytes, seat_hashBytes))
				return false;

			return true; // Success!
		} catch (Exception e) {
			// Any exception, such as a null product failing at length(), yields false instead of
			// propagating.
			return false;
		}
	}

	/**
	 * Walks every interface and, for each of its addresses, looks up the interface that owns that
	 * address and reads its hardware address. An interface with several addresses therefore adds
	 * the same MAC more than once. The LinkedHashSet at the end removes those repeats while
	 * keeping the order in which addresses were first seen. Addresses with no owning interface or
	 * no hardware address contribute nothing.
	 */
	public static List getMacAddresses() throws Exception {
		Enumeration<NetworkInterface> el = NetworkInterface
				.getNetworkInterfaces();
		byte[] mac;
		NetworkInterface nwi;
		StringBuilder builder = new StringBuilder();
		List macList = new ArrayList();
		InterfaceAddress ia;

		while (el.hasMoreElements()) {
			nwi = el.nextElement();

			for (Iterator iterator = nwi.getInterfaceAddresses().iterator(); iterator
					.hasNext();) {
				ia = (InterfaceAddress) iterator.next();
				nwi = NetworkInterface.getByInetAddress(ia.getAddress());
				if (nwi == null) {
					continue;
				}

				mac = nwi.getHardwareAddress();
				if (mac == null) {
					continue;
				}

				// One builder is reused for every address, so it is cleared first.
				builder.delete(0, builder.length());

				for (int i = 0; i < mac.length; i++) {
					// Formatter prints a negative byte as its unsigned value, so -1 appears as FF.
					// Dashes go between bytes but not after the last one.
					builder.append(String.format("%02X%s", mac[i],
							(i < mac.length - 1) ? "-" : ""));
				}
				
				macList.add(builder.toString());
			}
		}

		if (macList.size() > 0) {
			LinkedHashSet<String> set = new LinkedHashSet<String>(macList);

			List l = new ArrayList(set);

			return l;
		}

		return macList;
	}

	/**
	 * 为每个机器码生成授权码并写入授权文件
	 * 
	 * @param list
	 */
	public static void writeLicenseFile(List list) {
		// The file always has the same folder and name and is overwritten. Each code produces a
		// freshly salted key, so rerunning gives different content that still verifies.
		licenseFile = new File(LICENSE_DIR, "License.lic");

		try (BufferedWriter bw = new BufferedWriter(new FileWriter(licenseFile))) {
			String str;

			for (int i = 0; i < list.size(); i++) {
				str = (String) list.get(i);
				str = generateKey(str);
				bw.write(str + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns every line of the file, or whatever was read before an error occurred. A missing
	 * file gives an empty list.
	 */
	public List readLines(File licenseFile) {
		List list = new ArrayList();
		try {
			RandomAccessFile bis = new RandomAccessFile(licenseFile, "r");
			String str = null;

			while ((str = bis.readLine()) != null) {
				list.add(str);
			}

			bis.close();
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Both generateKey and verifyKey hash this wrapped form, so a key issued for a bare address
	 * would not match a machine code.
	 */
	public static String formatProductName(String key) {
		String s = "Acme-" + key + "-Office";

		return s;
	}
}
