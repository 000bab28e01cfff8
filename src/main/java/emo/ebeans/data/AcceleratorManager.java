package emo.ebeans.data;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The accelerator tables of a menu resource and the lookups on them.
 * <p>
 * A key and its modifiers make a key value below {@link #acceleratorCount}: the key code in the low
 * byte, 0x100 for Shift, 0x200 for Ctrl (or Meta) and 0x400 for Alt. {@link #accelerator} holds two
 * bytes for each key value: the first two are the header (the low 7 bits of byte 1 give the number
 * of schemes), the others the entry of the key value, big-endian, 0 for a key with nothing bound.
 * An entry is an index into {@link #menuAccelerator}: the char there holds the key's property bits
 * (kind 0 in the low byte, kind 1 in the high byte), and the key's records follow it. A record is
 * the bits of the schemes it serves with its type in the high byte, the command code, the length of
 * its attached text, the argument and then the text; a char of 0 where a record would start ends
 * the key's records.
 */
public abstract class AcceleratorManager {

	/** The number of key values (the key code byte and the three modifier bits). */
	public static final int acceleratorCount = 2048;

	private static final int SHIFT = 0x100;
	private static final int CTRL = 0x200;
	private static final int ALT = 0x400;

	public byte[] accelerator;
	public int acceleratorLength;
	public char[] menuAccelerator;
	public int menuAcceleratorLength;
	/** The number of schemes the tables hold (1 to 3). */
	public int schemeCount;
	/** The scheme used where the one asked for is out of range. */
	public int defaultScheme;
	/** 1 while an accelerator's command runs. */
	public int acceleratorState;
	/** The change bits of the tables. */
	public int modifyFlag;
	/** A bit for each application type whose accelerators are switched off. */
	public int schemeDisabledFlag;

	/** The tables this manager copied for editing, so that they are copied once. */
	private byte[] editedAccelerator;

	/**
	 * Performs the record at offset for the key.
	 * @param keyCode the command code of the record
	 * @param modifiers the key value
	 * @param offset the record's index in menuAccelerator
	 * @param stage the record's type
	 * @param start the kind of accelerator call (0 from the keyboard)
	 * @param end non-zero when the key comes from elsewhere than the focused window
	 * @return 1 when performed, 0 when not handled, 2 when the command is disabled, -1 when refused
	 */
	public abstract int perform(Component component, int keyCode, int modifiers, int offset, int stage, int start,
			int end);

	// ------------------------------------------------------------------ key values

	/** The key value of a key code and its modifiers (either mask style), 0 for keys with no value. */
	public static int getAcceleratorValue(int keyCode, int modifiers) {
		if (keyCode <= 0 || keyCode > 0xff) {
			return 0;
		}
		int value = keyCode;
		if ((modifiers & (InputEvent.SHIFT_MASK | InputEvent.SHIFT_DOWN_MASK)) != 0) {
			value |= SHIFT;
		}
		if ((modifiers & (InputEvent.CTRL_MASK | InputEvent.CTRL_DOWN_MASK | InputEvent.META_MASK
				| InputEvent.META_DOWN_MASK)) != 0) {
			value |= CTRL;
		}
		if ((modifiers & (InputEvent.ALT_MASK | InputEvent.ALT_DOWN_MASK)) != 0) {
			value |= ALT;
		}
		return value;
	}

	/** The text of a key value, as "Ctrl+Shift+S"; "" for none. */
	public static String getAcceleratorText(int value) {
		if ((value & 0xff) == 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		if ((value & CTRL) != 0) {
			sb.append("Ctrl+");
		}
		if ((value & SHIFT) != 0) {
			sb.append("Shift+");
		}
		if ((value & ALT) != 0) {
			sb.append("Alt+");
		}
		return sb.append(KeyEvent.getKeyText(value & 0xff)).toString();
	}

	public static String getAcceleratorText(int keyCode, int modifiers) {
		return getAcceleratorText(getAcceleratorValue(keyCode, modifiers));
	}

	/** The accelerator of a key value as shown: form 0 the text, any other form the value itself. */
	public Object formAccelerator(char value, int form) {
		return form == 0 ? getAcceleratorText(value) : (Object) Integer.valueOf(value);
	}

	// ------------------------------------------------------------------ the tables

	/** The entry of a key value, 0 when nothing is bound to it. */
	public int getEntry(int value) {
		int i = value << 1;
		if (value <= 0 || accelerator == null || i + 1 >= acceleratorLength) {
			return 0;
		}
		return (accelerator[i] & 0xff) << 8 | accelerator[i + 1] & 0xff;
	}

	/** The offset of the entry's record for the scheme (the default scheme where out of range), 0 for none. */
	public int getAcceleratorOffset(int entry, int scheme) {
		char[] data = menuAccelerator;
		if (entry <= 0 || data == null) {
			return 0;
		}
		if (scheme < 0 || scheme >= schemeCount) {
			scheme = defaultScheme;
		}
		int r = entry + 1;
		while (r + 3 < menuAcceleratorLength && data[r] != 0) {
			if ((data[r] & (1 << scheme)) != 0) {
				return r;
			}
			r += 4 + data[r + 2];
		}
		return 0;
	}

	public char getChar(int index) {
		return menuAccelerator[index];
	}

	/**
	 * The text attached to the record at offset, null for none; with no offset, the record of the
	 * key value in the default scheme.
	 */
	public String getAttachText(int value, int offset) {
		if (offset <= 0) {
			offset = getAcceleratorOffset(getEntry(value), defaultScheme);
			if (offset <= 0) {
				return null;
			}
		}
		int length = menuAccelerator[offset + 2];
		return length == 0 ? null : new String(menuAccelerator, offset + 4, length);
	}

	/** Whether the key value has any of the bits of mask among its properties of the kind (0 or 1). */
	public boolean getProperty(int value, int kind, int mask) {
		int entry = getEntry(value);
		if (entry <= 0 || entry >= menuAcceleratorLength) {
			return false;
		}
		int bits = kind == 0 ? menuAccelerator[entry] & 0xff : menuAccelerator[entry] >> 8;
		return (bits & mask) != 0;
	}

	/**
	 * The keys bound in the scheme to records of the type and command code (and the argument where it
	 * is not 0, and the attached text where it is not null): form 0 gives their key values, any other
	 * form the first one as shown; null when there is none.
	 */
	public Object getAccelearator(int type, int code, int argument, String text, int scheme, int form) {
		int[] found = new int[8];
		int count = 0;
		for (int value = 1; value < acceleratorCount; value++) {
			int offset = getAcceleratorOffset(getEntry(value), scheme);
			if (offset <= 0 || menuAccelerator[offset] >> 8 != (type & 0xff) || menuAccelerator[offset + 1] != code
					|| argument != 0 && menuAccelerator[offset + 3] != argument
					|| text != null && !text.equals(getAttachText(value, offset))) {
				continue;
			}
			if (count == found.length) {
				found = Arrays.copyOf(found, count * 2);
			}
			found[count++] = value;
		}
		if (count == 0) {
			return null;
		}
		return form == 0 ? Arrays.copyOf(found, count) : formAccelerator((char) found[0], 0);
	}

	/**
	 * Performs what the key value is bound to in the scheme.
	 * @return what perform gives, 0 when nothing is bound
	 */
	public int fireAccelerator(Component comp, int value, int scheme, int kind) {
		int offset = getAcceleratorOffset(getEntry(value), scheme);
		if (offset <= 0) {
			return 0;
		}
		return perform(comp, menuAccelerator[offset + 1], value, offset, menuAccelerator[offset] >> 8, kind, 0);
	}

	/** Makes the tables this manager's own copies before they are changed. */
	public void beginEdit() {
		if (accelerator != null && accelerator != editedAccelerator) {
			accelerator = accelerator.clone();
			menuAccelerator = menuAccelerator.clone();
			editedAccelerator = accelerator;
		}
	}

	/** Takes the scheme off the key value's record and adds flags to the change bits. */
	public void removeAccelerator(int value, int scheme, int flags) {
		int offset = getAcceleratorOffset(getEntry(value), scheme);
		if (offset > 0) {
			menuAccelerator[offset] &= ~(1 << (scheme < 0 || scheme >= schemeCount ? defaultScheme : scheme));
			modifyFlag |= flags;
		}
	}

	// ------------------------------------------------------------------ reading

	/**
	 * The bytes of the resource, from the plugin's classes where plugin is a PluginInfo with a loader
	 * of its own, padded with zeros to length; null where there is no such resource.
	 */
	public byte[] read(Object plugin, String name, int length) {
		byte[] data;
		if (plugin instanceof PluginInfo && ((PluginInfo) plugin).classLoader != null) {
			try (InputStream in = ((PluginInfo) plugin).classLoader
					.getResourceAsStream(name.startsWith("/") ? name.substring(1) : name)) {
				data = in == null ? null : (byte[]) ReadUtil.readFile(in, 0);
			} catch (IOException e) {
				data = null;
			}
		} else {
			data = (byte[]) ReadUtil.readFile(name, 0);
		}
		return data != null && data.length < length ? Arrays.copyOf(data, length) : data;
	}

	/**
	 * The chars of the bytes from offset on, read as ReadUtil reads char tables (UTF-8), into chars
	 * where it is long enough; an empty array for no bytes.
	 */
	public char[] readCharBuffer(byte[] data, char[] chars, int offset) {
		char[] read = data == null || offset >= data.length ? new char[0]
				: new String(data, offset, data.length - offset, StandardCharsets.UTF_8).toCharArray();
		if (chars == null || chars.length < read.length) {
			return read;
		}
		System.arraycopy(read, 0, chars, 0, read.length);
		return chars;
	}
}
