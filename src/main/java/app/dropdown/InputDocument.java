package app.dropdown;

import app.attrs.TextDocument;
import app.doc.model.CellRef;
import app.doc.model.TextEvent;

class InputDocument extends TextDocument
{
	InputField owner;

	InputDocument(InputField inputField, int pageCount)
	{
		super(emo.doors.model.DocumentSources.forContext(inputField.getMainControl()), pageCount);
		owner = inputField;
	}

	/**
	 * Notifies listeners and fires the owner's action.
	 *
	 * @param e A text event that will be notified to a listener.
	 */
	public void fireInsertUpdate(TextEvent e)
	{
		super.fireInsertUpdate(e);
		owner.fireAction();
	}

	/**
	 * Notifies listeners and fires the owner's action.
	 *
	 * @param e A text event that will be notified to a listener.
	 */
	public void fireRemoveUpdate(TextEvent e)
	{
		super.fireRemoveUpdate(e);
		owner.fireAction();
	}

	/**
	 * Notifies listeners and fires the owner's action.
	 *
	 * @param e A text event that will be notified to a listener.
	 */
	public void fireChangedUpdate(TextEvent e)
	{
		super.fireChangedUpdate(e);
		owner.fireAction();
	}

	/**
	 * Inserts a string of content given, filtered by the owner's flags.
	 * @param pos the position to insert the content
	 * @param str the content to insert
	 * @param a CellRef
	 * @return Returns the given position
	 */
	public long insertString(long pos, String str, CellRef a)
	{
		if (str != null)
		{
			// A maxLength of zero turns all filtering off; a negative value limits to its absolute
			// value and also turns every control character into a space.
			int maxlimit = owner.maxLength;
			if (maxlimit != 0)
			{
				int flags  = owner.flags;
				int maxlen = maxlimit > 0 ? maxlimit : -maxlimit;
				// Current text length without the trailing end mark, e.g. 5 characters give a
				// remaining length of 6 and an offset of 5.
				int offset = (int) getRemainingLength(0) - 1;
				int length = str.length();
				// Characters that still fit, e.g. a limit of 8 with 5 present keeps at most 3 of
				// the new string.
				int count  = Math.min(maxlen-offset, length);
				// single line: stop at the first line break
				if ((flags&1) != 0)
				{
					int i = str.indexOf('\r');
					int j = str.indexOf('\n');
					if (i >= 0 || j >= 0)
						count = i >= 0 && (j < 0 || i <= j) ? i : j;
				}
				if (count <= 0)
					return pos;
				// The char copy is only made once a character actually changes; otherwise the
				// string is reused or just trimmed.
				char chars[] = null;
				for (int i = count; i-->0;)
				{
					int ch = chars != null? chars[i] : str.charAt(i);
					int t = ch;
					// control characters become spaces
					if (ch == 8 || (ch < 32 && (maxlimit < 0 || ((flags&0x200) != 0 && ch != '\n' && ch != '\r'))))
						t = ' ';
					else if ((flags&4) != 0)
					{
						// force upper case
						if (ch >= 'a' && ch <= 'z')
							t = ch - 32;
					}
					if (t != ch)
					{
						if (chars == null)
						{
							chars = new char[count];
							str.getChars(0, count, chars, 0);
						}
						chars[i] = (char) t;
					}
				}
				if (chars != null)
					str = new String(chars, 0, count);
				else if (count != length)
					str = str.substring(0, count);
				// numeric field: check the text as it would be after the insert
				if ((flags&0x38) != 0)
				{
					// The numeric check parses the whole prospective text, so a partial entry like
					// "-" or "1e" must parse without failing.
					String old = getString(0, offset);
					String text = new StringBuilder(old.substring(0, (int)pos)).append(str).append(old.substring((int)pos, offset)).toString();
					double v = owner.parseNumber(text, (flags&0x18) != 0 ? 0x100 : 0x101);
					// Rejects text flagged incomplete by parseNumber, a negative value when bit
					// 0x10 is set, or a value outside the packed range; a range of zero means no
					// bounds.
					if ((v != v && (owner.flags & 0x2000) != 0) || (v < 0 && (flags&0x10) != 0)
						|| (owner.valueRange != 0 && (v < (int)owner.valueRange || v > (int)(owner.valueRange>>32))))
						return pos;
				}
				// move on to the next field when full
				if (count+offset >= maxlen && (flags&0x40) != 0)
					owner.transferFocus();
			}
			super.insertString(pos, str, a);
		}
		// The position is returned unchanged even when the insert was rejected.
		return pos;
	}
}
