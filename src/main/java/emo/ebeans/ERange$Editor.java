/*
 * A text field that edits a cell-range reference inside an ERange and tracks the span it last
 * inserted. Text arrives through replace, which inserts at the caret or over that span and adds
 * separators. F4 finds the token around the caret, delimited by isSpecial characters, and swaps it
 * for the string that range.checkObject(37, token) returns. Programmatic writes go through reset
 * with skipFlag bit 1 set, so fireCaretUpdate counts only user changes as edits. Every caret
 * update copies the text into range.string and, when enabled, into the original range behind an
 * open floating dialog.
 */
package emo.ebeans;

import javax.swing.event.CaretEvent;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class ERange$Editor extends ETextField {
	/**
	 * Bit 1 is set while text is written in code; bit 2 means a user edit was already reported;
	 * bit 4 is set by the range dialog while it replays an initial object; bit 8 is set on mouse
	 * press and cleared by the next focus event.
	 */
	protected int skipFlag;

	/**
	 * Span of the last inserted text, used as the target when nothing is selected; fireCaretUpdate
	 * collapses it once the user edits.
	 */
	protected int rangeStart;
	protected int rangeEnd;
	protected int flag;//同ERange.flag
	protected ERange range;

	ERange$Editor(ERange range){
		super(2|(range.floating ? 1024 : 128));
		this.range = range;
	}

	public String getName() {
		return ".B10";
	}

	public void processKeyEvent(KeyEvent e){
		final int code = e.getKeyCode();
		final int mask = e.getModifiers();
		final ERange range = this.range;
		switch(code) {
		case KeyEvent.VK_F4: {
			// Acts only on a plain key press, and only while flag bit 0x400 is clear.
			if ((flag&0x400) == 0 && mask == 0 && e.getID() == e.KEY_PRESSED) {
				String text = getText();
				char[] chars = text.toCharArray();
				int max = chars.length;

				int start = (int)getSelectionStart();
				int end = (int)getSelectionEnd();

				boolean correct = true;
				// With no selection the stored span is tried, and failing that the caret; correct
				// then decides whether reset selects the new token (true) or stores it as the span
				// (false).
				if (start >= end) {
					correct = false;
					start = rangeStart;
					end = rangeEnd;
				}
				if (start >= end || start >= max) {
					correct = true;
					start = end = getCaretPosition();
				}
				// Scans outward to the nearest delimiter. For "=A1+B2" with the caret at 5, start
				// stops on '+' at 3 and end runs to 6, so the token is "B2" at 4..6.
				while (start-- > 0 && !isSpecial(chars[start])) {}
				while (end < max && !isSpecial(chars[end])) {
					end++;
				}
				start++;
				if (start >= max) {
					return;
				}
				// Skips a delimiter at index 0, as with the '=' of "=A1", which the left scan
				// cannot pass.
				if (isSpecial(chars[start])) {
					start++;
				}
				boolean delete = start < end;
				if(delete){
					Object obj = range.checkObject(
						37, text.substring(start,end));
					if (obj != null) {
						String editText = (String) obj;
						int len = editText.length();
						// The capacity is exactly prefix + replacement + suffix.
						StringBuffer sb = new StringBuffer(start+max+len-end);
						if (start > 0) {
							sb.append(chars, 0, start);
						}
						sb.append(editText);
						if (max > end) {
							sb.append(chars, end, max - end);
						}
						reset(sb.toString(), start, start+len, correct);
					}
				}
			}
			break;
		}
		case KeyEvent.VK_A: {
			// Ctrl+A falls through to the navigation keys; other presses of A go to normal
			// handling.
			if (mask != e.CTRL_MASK) {
				break;
			}
		}
		case KeyEvent.VK_END: case KeyEvent.VK_HOME: case KeyEvent.VK_LEFT: case KeyEvent.VK_UP:
		case KeyEvent.VK_RIGHT: case KeyEvent.VK_DOWN: case KeyEvent.VK_F8: {
			// A floating range consumes these keys and sends them on with its flag in the upper 16
			// bits.
			if(range.floating){
				range.checkObject(0x1c | flag << 16, e);
				return ;
			}
			break;
		}
		case KeyEvent.VK_ENTER:
			if(range.floating && !range.processmouse){
				if(e.getID() == e.KEY_PRESSED && e.getModifiers()==0){
					range.rangeDialog.close();
					return;
				}
			}
			break;
		}
		super.processKeyEvent(e);
	}

	public void processMouseEvent(MouseEvent e){
		// Clearing range.string makes the next caret update count as a change; bit 8 marks that
		// focus came by mouse.
		if(e.getID() == e.MOUSE_PRESSED){
			range.string = null;
			skipFlag |= 8;
		}
		super.processMouseEvent(e);
	}

	public void processFocusEvent(FocusEvent e){
		if((mode&0x80) != 0 && (skipFlag&8)==0){
			skipFlag &= ~2;
		}
		skipFlag &= ~8;
		super.processFocusEvent(e);

		if(e.getID() == e.FOCUS_GAINED) {
			final ERange range = this.range;
			if(range.thisDialog() == null){
				return;
			}
			if (range.thisDialog().isModal() ||
			   UIConstants.OS == 1 && !(range.thisDialog() instanceof ERange$RangeDialog)) {
	                            return;
			}
			if (range.rangeDialog != null || focusManager.current().component == range) {
				return;
			}
			// Bits 2 and 4 move together, as in ERange.setAbsolute.
			if((range.flag&2) > 0){
				range.flag |= 4;
			}
			if(range.string != null && range.string.length() > 0){
				setMode(0x400);
				setMode(-129);
			}
			if (focusManager.current().component == null) {
				range.checkObject(0x32|((range.editor.flag = range.flag)|0x80)<<16, range);
			}
			range.checkObject(0x32|((range.editor.flag = range.flag)|0x80)<<16, range);
		}
	}

	protected synchronized void replace(String text){
		// Each call re-arms the first-edit report in fireCaretUpdate. Example with flag 0x10: text
		// "=A1", caret 3, no span, inserting "B2": '1' is not a delimiter, so '+' is added and the
		// result is "=A1+B2" with span 4..6.
		skipFlag &= ~2;
		int location = 0;
		int length = text.length();

		if((flag & 0x10) > 0){
			location = getCaretPosition();
			char[] chars = getText().toCharArray();
			int max = chars.length;
			int o_max = max;

			int start = (int)getSelectionStart();
			int end = (int)getSelectionEnd();
			if(start>=end){
				start = rangeStart;
				end = rangeEnd;
				if(start >= max){
					end = start;
				}
			}
			if (start < end) {
				// max becomes the length left after the selected part is cut out, and insertion
				// starts where the selection began.
				max = max-end;
				if (max <= 0) {
					location = max = start;
				}
				else {
					System.arraycopy(chars, end, chars, start, max);
					location = (max += start);
				}
				location = start;
			}
			// max为删除选中部分后的字符数, total为插入后的总字符数
			int total = max + length;
			int read = 0;
			// '=' leads an empty prefix unless flag 0x20 is set; after a non-delimiter a '+' or,
			// with flag 0x4000, a ',' is inserted.
			if(location == 0){
				if((flag&0x20)==0){
					read = '=';
					total++;
				}
			}
			else if(location <= max && !isSpecial(chars[location-1])){
				read = (flag&0x4000)==0 ? '+' : ',';
				total++;
			}
			// The array is replaced only when it is too short; String.valueOf then reads just
			// total characters.
			if (total > chars.length) {
				char[] c = new char[total];
				System.arraycopy(chars, 0, c, 0, max);
				chars = c;
			}
			int rest;
			if ((rest = max - location) > 0) {
				// Moves the tail to the end of the new length, leaving room for the separator and
				// the text.
				System.arraycopy(chars, location, chars, total-rest, rest);
			}
			if (read != 0) {
				chars[location++] = (char)read;
			}
			if (length > 0) {
				text.getChars(0, length, chars, location);
			}
			text = String.valueOf(chars, 0, total);
		}
		reset(text, location, location + length, false);
	}

	/**
	 * none true selects start..end and clears the stored span; false stores the span and leaves
	 * the caret at its end.
	 */
	private void reset(String text, int start, int end, boolean none){
		skipFlag |= 1;
		setText(text);
		if(none){
			rangeStart = 0;
			rangeEnd = 0;
		}
		else{
			rangeStart = start;
			rangeEnd = end;
			start = end;
		}
		setCaretPosition(start);
		moveCaretPosition(end);
		skipFlag &= ~1;
	}

	private boolean isSpecial(char ch){
		switch(ch){
		case '=': case '+': case '-': case '*':
		case '/': case '^': case '(': case ')':
		case ',': case '<': case '>': case ':':
		case '&': case '!': case ' ': case '.':
			return true;
		default: return false;
		}
	}

	public void fireCaretUpdate(CaretEvent ue){
		super.fireCaretUpdate(ue);
		final ERange range = this.range;
		if(range != null){
			final int mask = this.flag;
			String text = getText();
			boolean notEquals = text != range.string && (text==null ||!text.equals(range.string));
			// Only the first user edit since the last reset of bit 2 reaches checkObject(31).
			if((skipFlag&1)==0 && notEquals){
				if((skipFlag&2)==0){
					skipFlag |= 2;
					if(range.floating && (mask&0x400)==0){
						range.checkObject(31, null);
					}
				}
				rangeStart = rangeEnd;
			}
			range.string = text;
			if (notEquals && (range.flag & 0x2000) != 0) {
				ERange r = range.rangeDialog != null ? range.rangeDialog.old : null;
				if (r != null) {
					r.setText(text);
				}
			}
		}
	}
}
