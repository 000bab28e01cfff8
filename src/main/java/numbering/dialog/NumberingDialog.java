/*
 * A dialog where the user types a starting number and picks a numbering style from
 * FieldTables.typeNames, plus one extra last entry. On OK, confirm strips a leading sign,
 * validateByType picks a range from the selected label, and checkRange parses the text and checks
 * it against that range. If an owner controller and a values list were both given, the parsed
 * number and the style value are put at the head of values and handed to owner.execute, and then
 * the dialog closes. The static extractNumberText helper separately pulls the first run of digits
 * out of an editor selection.
 */
package numbering.dialog;

import game.commonkit.DlgUtility;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.ETextField;
import emo.system.MessageBox;

import app.doc.util.TextEditor;
import app.attrs.CellCursor;
import app.dialog.numbering.FontProvider;
import app.field.dialog.FieldTables;
import app.fields.FieldManager;
import app.style2.SprmUtil;

import app.doc.api.control.DocumentController;
import app.doc.model.DocumentModel;
import app.attrs.TextLeaf;
import app.doc.model.TextRun;

import ui.LayoutMetrics;
import ui.metrics.AlignParams;

import app.fields.CharInfo;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultListModel;

public class NumberingDialog extends EDialog implements ActionListener {
	private ETextField numberField;// 编号
	private EList typeList;
	private DefaultListModel listModel;
	private int selectedIndex;
	/**
	 * Shared by every instance: init receives it and its return value replaces it, so the value
	 * carries over from one opening of the dialog to the next.
	 */
	private static int savedIndex;
	/**
	 * Set by checkRange during validation and read by confirm afterwards; it stays -1 until the
	 * first check.
	 */
	private int parsedNumber = -1;
	private String result = "";
	// 自身的参数
	private List values;
	private DocumentController owner;
	// 公用信息。标和符号
	private String initialText = "";
	private String sign = "";

	public NumberingDialog(Frame frame, boolean visible) {
		super(frame, visible);
		setTitle("编号");
		initDialog();
	}

	public NumberingDialog(Frame frame, boolean visible, List values, DocumentController owner) {
		super(frame, visible);
		this.values = values;
		// Entry 1 seeds the number field, so a non-null list needs at least two entries.
		if (values != null)
			this.initialText = (String) values.get(1);
		this.owner = owner;
		setTitle("编号");
		initDialog();
	}

	private void initDialog() {
		buildControls();
		show();
	}

	private void buildControls() {
		numberField = new ETextField(initialText, AlignParams.fieldWidth);
		numberField.added(panel, 0, 0, new ELabel("编号(N):", 'N'), -1, this);
		String char1 = "";
		String source = null;
		if (source != null && source.length() > 0) {
			String preset = extractDigits(source);
			if (preset.length() > 0)
				numberField.setText(preset);
		}

		// The list holds typeNames in order and then the extra entry, so a selected position
		// equals its typeNames index. confirm uses that position to index FieldTables.typeValues,
		// which must line up with it and also cover the last position.
		listModel = new DefaultListModel();
		for (int k = 0; k < FieldTables.typeNames.length; k++)
			listModel.addElement(FieldTables.typeNames[k]);
		listModel.addElement("使用默认编号");
		// The y offset of the second row; the list below it is four list rows high.
		int bottom = LayoutMetrics.rowHeight + LayoutMetrics.rowGap + LayoutMetrics.labelGap;
		int lstH = 4 * LayoutMetrics.listRowHeight;
		typeList = new EList(listModel, AlignParams.fieldWidth, lstH, false);
		typeList.added(panel, 0, bottom, new ELabel("编号类型(T):", 'T'), -1, this);
		typeList.setSelectedIndex(0);

		ok = new EButton("确定", panel, AlignParams.fieldWidth + LayoutMetrics.buttonGap, LayoutMetrics.rowHeight, this);
		cancel = new EButton("取消", panel, AlignParams.fieldWidth + LayoutMetrics.buttonGap, bottom, this);
		// The dialog size passed here is the field width plus one button and gap, by the list
		// height plus two rows, the bottom margin and the title.
		savedIndex = init(savedIndex, AlignParams.fieldWidth + LayoutMetrics.buttonWidth + LayoutMetrics.buttonGap,
				lstH + 2 * LayoutMetrics.rowHeight + LayoutMetrics.bottomMargin + LayoutMetrics.titleHeight);

		ok.addActionListener(this);
	}

	/**
	 * Keeps only the first contiguous run of ASCII digits, so "ab12c3" gives "12" and text without
	 * digits gives "".
	 */
	private String extractDigits(String token) {
		String ds = "";
		boolean started = false;
		for (int i = 0; i < token.length(); i++) {
			if (token.charAt(i) >= '0' && token.charAt(i) <= '9') {
				started = true;
				ds += token.substring(i, i + 1);
			} else if (started)
				break;
		}
		return ds;
	}

	/**
	 * Returns true when the value is rejected, after showing the range message and focusing the
	 * field, so a true result means stop.
	 */
	private boolean checkRange(String text, int min, int max, ETextField field) {
		parsedNumber = FontProvider.parseNumber(text);
		float f = parsedNumber;
		// When parseNumber yields 1, the text is also read as a float so that f < min can reject
		// it even though the integer passed. Unparsable text leaves f at 1.
		if (parsedNumber == 1) {
			try {
				f = Float.parseFloat(text);
			} catch (NumberFormatException ee) {
			}
		}
		if (parsedNumber < min || parsedNumber > max || f < min) {
			String re = "w10569";
			String par1 = DlgUtility.formatRange(min, max);
			String par2 = "";
			MessageBox.showMessage(re, par1, par2);
			field.requestFocus();
			return true;
		}
		return false;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == ok) {
			confirm();
		}
	}

	private void confirm() {
		String text = numberField.getText().trim();
		text = DlgUtility.normalizeInput(text);
		sign = "";
		if (text.length() < 1) {
			String key = "w12050";
			MessageBox.show(key);
			numberField.requestFocus();
			return;
		}
		char c = text.charAt(0);
		// The sign is remembered in a field rather than kept in the text; for "-5", text becomes
		// "5" and validateByType then checks "5-".
		if (c == '-') {
			sign = "-";
			text = text.substring(1);
		} else if (c == '+')
			text = text.substring(1);
		selectedIndex = typeList.getSelectedIndex();
		String term = typeList.getSelectedText();

		if (validateByType(term, text))
			return;

		// Inserting at 0 and 1 shifts the caller's existing entries right by two, so the number is
		// at 0 and the style value at 1 when execute runs.
		if (owner != null && values != null) {
			values.add(0, new Integer(parsedNumber));// 标
			values.add(1, FieldTables.typeValues[selectedIndex]);// 类型
			owner.execute(values, 22, 0);
		}
		close();
	}

	/**
	 * Returns true when confirm should keep the dialog open. It starts as true, so a label that no
	 * branch sets to false also blocks closing.
	 */
	private boolean validateByType(String term, String text) {
		if (sign.equals("-"))
			text += sign;
		boolean result = true;
		if (term.equals("1,2,3,…") || term.equals("使用默认编号")) {
			// The Arabic and default styles accept anything from 0 up to Integer.MAX_VALUE, while
			// the lettered and symbol styles below start at 1.
			result = checkRange(text, 0, Integer.MAX_VALUE, numberField);
		} else if (term.equals("A,B,C,…") || term.equals("a,b,c,…")) {
			result = checkRange(text, 1, 780, numberField);
		} else if (term.equals("I,II,III,…") || term.equals("i,ii,iii,…")) {
			result = checkRange(text, 1, 32767, numberField);
		} else if (term.equals("⒈,⒉,⒊ …") || term.equals("⑴,⑵,⑶ …")) {
			result = checkRange(text, 1, 20, numberField);
		} else if (term.equals("①,②,③ …") || term.equals("甲,乙,丙 …")
				|| term.equals("㈠,㈡,㈢ …")) {
			result = checkRange(text, 1, 10, numberField);
		} else if (term.equals("子,丑,寅 …")) {
			result = checkRange(text, 1, 12, numberField);
		} else {
			switch (1) {
			case 1:
				if (term.equals("一,二,三(简) …") || term.equals("壹,贰,叁 …")) {
					result = checkRange(text, 0, Integer.MAX_VALUE, numberField);
				}
				break;
			case 2:
				if (term.equals("一,二,三(繁) …") || term.equals("壹,貳,參 …")) {
					result = checkRange(text, 0, Integer.MAX_VALUE, numberField);
				}
				break;
			case 3:
				if (term.equals("一,二,三(简) …") || term.equals("壹,贰,叁 …")) {
					result = checkRange(text, 0, Integer.MAX_VALUE, numberField);
				}
				break;
			}
		}
		return result;
	}

	public String getResult() {
		return result;
	}

	/**
	 * 对话框关闭事件， 用于一些多余资源的释放
	 */
	@Override
	protected void extraAction() {
		// Runs when the dialog closes; it detaches the OK listener and drops the references to the
		// controls.
		ok.removeActionListener(this);
		typeList = null;
		numberField = null;
	}

	public static String extractNumberText(TextEditor editor) {
		long s = editor.getSelectionStart();
		long e = editor.getSelectionEnd();
		// An empty selection, or one covering only the paragraph mark, yields "".
		if (s == e)
			return "";

		DocumentModel doc = editor.getDocument();
		long endChar = doc.getParagraphEnd(s) - 1;
		boolean maybeField = false, isEmpty = false;
		if (s == endChar && e == (endChar + 1))
			return "";
		// Clamps the scan so it stops before the paragraph mark.
		long endPosition = Math.min(e, endChar);
		FieldManager fm = (FieldManager) doc.getHandler(5);
		CharInfo field = fm.fieldAt(s);
		// For a field of type 60, the selection must start at the field start or inside its
		// content and reach at least fx - 1; any other start inside such a field returns "".
		if (field != null && field.getType() == 60) {
			maybeField = true;
			long fs = field.getStart(doc), fe = field.getContentStart(doc), fx = field.getEnd(doc);
			if ((s == fs || s >= fe) && endPosition >= fx - 1)
				isEmpty = true;
			else {
				return "";
			}
		}
		if (maybeField && isEmpty) {
			String content = field.getDisplayText(doc);
			char[] ca = content.toCharArray();
			int index = -1, nlen = 0;
			for (int i = 0; i < ca.length; i++) {
				int cv = Character.getNumericValue(ca[i]);
				// Unlike the run scan below, this accepts characters whose numeric value is 10.
				if (cv >= 0 && cv <= 10) {// 数字
					if (index == -1)
						index = i;
					nlen++;
				} else if (index != -1)
					break;
			}

			String result = "";
			if (nlen > 0)
				result = content.substring(index, index + nlen);
			return result;
		} // end maybeField && isEmpty
		// The scan walks text runs from s. It stops at a run that has sprm 16043, at endPosition,
		// or at the first non-digit after digits have started. Only the first run is entered at
		// offset s - curPos.
		CellCursor lastCursor = (s < 0) ? null : doc.obtainCursor(s);
		CellCursor cursor = lastCursor;
		StringBuffer digitBuffer = new StringBuffer();
		boolean continueFlag = true;
		boolean firstRun = true;
		int fs = -1;
		while (cursor != null && cursor.getPosition() < endPosition && continueFlag) {
			TextRun run = cursor.getRun();
			if (SprmUtil.hasSprm(run.getCellRef(), 16043, doc)) {
				break;// 遇到带该属性的文本段即停止
			} else {
				long curPos = cursor.getPosition();
				char mc[] = ((TextLeaf) run).getChars();
				int j = (firstRun) ? (int) (s - curPos) : 0;
				int nrun = 0;
				for (int i = j; i < mc.length; i++) {
					if (curPos + i >= endPosition) {
						continueFlag = false;
						break;
					}
					int cv = Character.getNumericValue(mc[i]);
					// getNumericValue also accepts non-ASCII digits; letters such as 'a' give 10
					// and are excluded here.
					if (cv >= 0 && cv <= 9) {// 数字
						if (fs == -1)
							fs = i;
						nrun++;
					} else if (fs != -1) {
						continueFlag = false;
						break;
					}
				}
				if (nrun > 0) {
					digitBuffer.append(mc, j, nrun);
				}
				cursor = cursor.next();
				// Keeps the last non-null cursor so that the single release after the loop gets a
				// real cursor rather than null.
				lastCursor = (cursor != null) ? cursor : lastCursor;
				firstRun = false;
			}
		}
		CellCursor.release(lastCursor);
		String number = digitBuffer.toString();
		return number;
	}
}
