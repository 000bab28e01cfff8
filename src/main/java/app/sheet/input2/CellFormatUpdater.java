/*
 * Works out the character and paragraph formatting to show for a caret or a selection in
 * table-cell text, and pushes it into the editor state and the action manager. updateStatus is the
 * entry point: it refreshes, checks that the start position is in range, computes flags, and then
 * applies the partial, range and font states. loadFormatAt handles a single caret: it reads the
 * run at the caret and the run after it, loads character and paragraph formats, and then calls
 * applyToEditor. loadSelection runs scanLeaves over each line range of the selection. checkChanged
 * merges one run into shared fields that come in Unset/Mixed pairs: the first run sets a value,
 * and a later run that differs sets a sentinel (-1, "", null, false or Boolean.FALSE) and marks
 * the value mixed. applyToEditor only copies these fields, so it has to run after they are loaded.
 */
package app.sheet.input2;

import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.StyleUtil;
import app.attrs.TextLeaf;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doc.util.TextFormatHandler;
import app.hyperlink.dialog.BorderState;
import app.listformat.ListFormatUtil;
import app.style2.SprmUtil;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import game.commonkit.DocumentFileKit;
import emo.commonkit.font.FontUtils;
import emo.system.ActionManager;
import emo.system.AppContext2;

import java.awt.Color;

/**
 * Cell-text variant of TextFormatHandler; it reads and writes the inherited accumulator fields
 * instead of keeping its own state.
 */
public class CellFormatUpdater extends TextFormatHandler {

	public CellFormatUpdater() {
	}
	
	public CellFormatUpdater(AppContext2 context) {
		super(context);
	}

	public CellFormatUpdater(TextEditor editor) {
		super(editor);
	}

	/**
	 * Optionally times the pass, refreshes, and recomputes toolbar state only for editor type 7 or
	 * operation 19, and only when the start position lies inside the current selection.
	 */
	@Override
	protected void updateStatus() {
		
		if (timingEnabled) {
			startTime = System.currentTimeMillis();
		}
		
		if (owner.getEditorType() == 7 || operation == 19) {
			
			refresh();
			// refresh must come first so this range check sees the current selection; returning
			// here also skips the timing printout.
			if (!isInRange(selection, startPosition)) {
				return;
			}

			// Only mode 0 continues; any other mode leaves the action states as they were.
			if (context.mode != 2 && context.mode == 0) {
				if (EditorHelper.isGroupB(operation) || operation == 12 || operation == 19) {
					// applying is set before computeFlags, so the flag computation and the apply
					// steps below run with it raised.
					applying = true;
					this.computeFlags(lineLengths, startPosition, endPosition);
					// When endOf minus startOf for the start position is exactly 1, action 284
					// gets state 4; any other span, such as 3, gives -5.
					boolean multiline = selection.endOf(startPosition) - selection.startOf(startPosition) != 1;
					context.getActionManager().setEnabledState(284, multiline ? -5 : 4);

					refreshSelectTextFormat();

					this.applyPartialFlags();
					// Operation 19 refreshes the text format and partial flags but leaves the
					// range-dependent flags untouched.
					if (operation != 19) {
						this.applyRangeFlags();
					}

					applyFontFormats();
				}
			}
		}
		
		// Prints the elapsed milliseconds of the pass when timing is on.
		if (timingEnabled) {
			endTime = System.currentTimeMillis();
			System.out.println("updateWPStatus()消耗时间: " + (endTime - startTime));
			System.out.println("");
		}
	}

	
	/**
	 * Left empty, so the table-specific flags from the base class are never updated for this
	 * editor.
	 */
	@Override
	public void applyTableFlags() {
	}

	/**
	 * Sets editor flags from the capability checks. The text-colour check runs once and its result
	 * drives flags 113, 124 and 128.
	 */
	@Override
	public void applyRangeFlags() {
		this.setEditorFlag(110, this.canChangeFont());
		// Action 136 is enabled according to whether the selection is empty, unlike the editor
		// flags set around it.
		context.getActionManager().setEnabled3(136, this.isSelectionEmpty());
		boolean f = this.canChangeTextColor();
		this.setEditorFlag(113, f);
		this.setEditorFlag(124, f);
		this.setEditorFlag(125, this.canChangeFontSize());
		this.setEditorFlag(128, f);
	}

	/**
	 * Copies the accumulated format fields into editorState, the document state and the action
	 * manager's selected indices and properties, so it shows whatever the last load or scan left
	 * there.
	 */
	@Override
	protected void applyToEditor() {
		ActionManager am = context.getActionManager();
		editorState.fontName = this.fontName;
		editorState.fontSize = this.fontSize;
		editorState.colorValue = this.colorValue;
		editorState.lineSpacingIndex = this.lineSpacingIndex;
		context.getDocState().otherValue = this.valueObjectOther;
		context.getDocState().value = this.valueObject;
		editorState.highlightColor = this.highlightColor;
		editorState.attr306Set = this.attr306Set;
		editorState.attr305Set = this.attr305Set;
		editorState.underlined = this.underlined;
		editorState.italic = this.italic;
		editorState.strike = this.strike;
		context.getDocState().sizeCode = this.sizeCode;
		// The size code counts as set only when positive, so 0 and the mixed value -1 both read as
		// unset.
		editorState.sizeCodeSet = this.sizeCode > 0;
		context.getDocState().underlineColor = this.underlineColor;
		// The run font name wins over the paragraph fallback; a mixed run name is "" and not null,
		// so it still wins.
		if (currentFontName != null) {
			editorState.fontNameValue = currentFontName;
		} else {
			editorState.fontNameValue = fontNameFallback;
		}
		this.setFontName(editorState.fontNameValue);
		am.setSelectedIndex(326, alignmentValue);
		am.setSelectedIndex(445, fontSizeIndex);
		am.setSelectedIndex(312, mapSuperscript(fontSizeIndex, fontSizeRatio));
		// The marker is TRUE only for a concrete size index; 0 and the mixed value -1 clear it to
		// null.
		am.setProperty(312, 8, 5, (fontSizeIndex != 0 && fontSizeIndex != -1) ? Boolean.TRUE : null);
		// Line spacing 1 and the mixed value -1 both leave the non-default marker cleared; 1.5,
		// for example, sets it.
		int tofs = this.indexOfScale(this.lineSpacing);
		boolean fss = this.lineSpacing != 1F && this.lineSpacing != -1F;
		am.setSelectedIndex(576, tofs);
		context.getActionManager().setProperty(576, 8, 0, fss ? Boolean.TRUE : null);
		am.setSelectedState(513, 4, italic);
		// Superscript takes priority over subscript; -1 means neither is selected.
		am.setSelectedIndex(514, this.superscript ? 5 : (this.subscript ? 6 : -1));
		// Shadow has priority over emboss, which has priority over imprint; with all three false
		// the index is -1.
		am.setSelectedIndex(515, this.shadow ? 7 : (this.emboss ? 8 : (this.imprint ? 9 : -1)));
		am.setSelectedFlag(516, this.outline);
		am.setSelectedFlag(517, this.allCaps);
		am.setSelectedFlag(518, this.smallCaps);
		am.setSelectedFlag(519, this.boldFlag);
		am.setSelectedState(784, 13, this.strike);
		// Index 14 is chosen when underlined, otherwise 4 when italic, otherwise -1.
		am.setSelectedIndex(931, this.underlined ? 14 : (this.italic ? 4 : -1));
		// The property is true when editorState.styleCode names a state that currently holds: 14
		// with underlined, 4 with italic, or 13 with strike.
		am.setProperty(931, 8, -1, (editorState.styleCode == 14 && this.underlined) || (editorState.styleCode == 4 && this.italic) || (editorState.styleCode == 13 && this.strike));
		// Character spacing uses the same rule as line spacing: 1 and -1 clear the marker.
		int chonist = this.indexOfOffset(this.charSpacing);
		boolean spFlag = this.charSpacing != 1F && this.charSpacing != -1F;
		am.setSelectedIndex(973, chonist);
		context.getActionManager().setProperty(973, 8, 0, spFlag ? Boolean.TRUE : null);
	}

	/**
	 * Reads every character attribute first from sprms and sprms2, then re-reads them from the
	 * input attributes' raw core data. The final values are stored in the fields that
	 * applyToEditor publishes. If either array is null, the method returns and leaves the fields
	 * as they were.
	 */
	@Override
	public void loadCharacterFormat(short[] sprms, short[] sprms2, long caret, boolean inTable) {
		if (sprms == null || sprms2 == null) {
			return;
		}
		AttributeSet2 attrs = (AttributeSet2) owner.getInputAttributes();
		
		int pos = textSource.indexOfAttr307(sprms);
		String fontName = textSource.getStringAt(pos);
		float fontSize = textSource.getAttr304Data(sprms, sprms2, inTable);
		String asciiFont = textSource.getFontNameFromTables(sprms, sprms2, inTable);
		String eastAsianFont = textSource.getAsianFontNameFromTables(sprms, sprms2, inTable);
		String complexFont = textSource.getSymbolFontNameFromTables(sprms, sprms2, inTable);
		// The cast requires textSource to be a FontAttribute2; any other type throws
		// ClassCastException here.
		String fontName2 = ((FontAttribute2) textSource).getFontName(sprms, sprms2, inTable);
		boolean flag306 = textSource.isAttr306Data(sprms, sprms2, inTable);
		boolean flag305 = textSource.isAttr305Data(sprms, sprms2, inTable);
		int sizeIdx = textSource.getAttr301Raw(sprms, sprms2, inTable);
		Color underlineColor = textSource.getColor299Raw(sprms, sprms2, inTable);
		Color fontColor = textSource.getColor303Data(sprms, sprms2, inTable);
		short[] biuArray = textSource.getQuaternaryArrayMerged(sprms, sprms2, inTable);
		Object other = getBoldValue(sprms, sprms2, inTable);
		Object itv = getBoldFromArray(biuArray);
		Color c15 = getColorFromArray(biuArray);
		int udIndex = textSource.getAttr298Raw(sprms, sprms2, inTable);
		int alignType = textSource.getAttr297Raw(sprms, sprms2, inTable);
		int colorType = textSource.getNibble296Raw(sprms, sprms2, inTable);
		boolean outlineFlag = ListFormatUtil.getOutlineLevelOfArray(textSource, sprms) > 0;
		int indexType = textSource.getAttr295Raw(sprms, sprms2, inTable);
		boolean boldFlag = textSource.isFlag294Raw(sprms, sprms2, inTable);
		float lineValue = textSource.getFloat290Raw(sprms, sprms2, inTable);
		float charValue = textSource.getSize293Raw(sprms, sprms2, inTable);
		int strikeType = textSource.getAttr279Raw(sprms, sprms2, inTable);
		
		// The character at the caret decides below whether the symbol-specific attribute readers
		// are used and which font family is picked.
		char chCaret = selection.getCharAt(caret);
		
		boolean isSymbolHead = FontUtils.isSymbolChar(chCaret);

		if (owner.getSettings().isEnabled()) {
			sizeIdx = 0;
			fontColor = null;
		}

		boolean check = true;
		// Core attributes come from the input attributes. When key 16610 is present, the stored
		// sprm data at that index is copied into them first.
		short[] coreSprms = attrs.getRawAttributes(selection);
		if (StyleUtil.hasKey(coreSprms, 16610)) {
			int ii = SprmUtil.getValue(coreSprms, 16610);
			short[] sprms_p = selection.getEditor().getSprmData(0x1000000e, ii);
			if (sprms_p != null) {
				StyleUtil.copyInto(coreSprms, sprms_p);
			}
		}
		// The image-style state, and not inTable, is passed as the table argument for every core
		// re-read below.
		BorderState borderState = textSource.getImageStyle(attrs);
		boolean bf = borderState != null && borderState.isActive();
		// Because check is fixed at true, each block below recomputes its value from coreSprms
		// whether or not the key is present.
		if (StyleUtil.hasKey(coreSprms, 106) || check) {
			asciiFont = textSource.getFontNameFromTables(coreSprms, sprms2, bf);
			// A symbol font name found in the run attributes replaces the ascii font taken from
			// the core data.
			if (DocumentFileKit.isSymbolFont(fontName2)) {
				asciiFont = fontName2;
			}
		}
		if (StyleUtil.hasKey(coreSprms, 107) || check) {
			eastAsianFont = textSource.getAsianFontNameFromTables(coreSprms, sprms2, bf);
		}
		if (StyleUtil.hasKey(coreSprms, 108) || check) {
			complexFont = textSource.getSymbolFontNameFromTables(coreSprms, sprms2, bf);
		}
		if (StyleUtil.hasKey(coreSprms, -306) || check) {
			// When the caret character is a symbol, the 284/283/302 readers are used in place of
			// 306/305/304.
			if (isSymbolHead) {
				flag306 = textSource.isAttr284Data(coreSprms, sprms2, bf);
			} else {
				flag306 = textSource.isAttr306Data(coreSprms, sprms2, bf);
			}
		}
		if (StyleUtil.hasKey(coreSprms, -305) || check) {
			if (isSymbolHead) {
				flag305 = textSource.isAttr283Data(coreSprms, sprms2, bf);
			} else {
				flag305 = textSource.isAttr305Data(coreSprms, sprms2, bf);
			}
		}
		if (StyleUtil.hasKey(coreSprms, -304) || check) {
			if (isSymbolHead) {
				fontSize = textSource.getAttr302Data(coreSprms, sprms2, bf);
			} else {
				fontSize = textSource.getAttr304Data(coreSprms, sprms2, bf);
			}
		}
		if (StyleUtil.hasKey(coreSprms, -303) || check) {
			fontColor = textSource.getColor303Data(coreSprms, sprms2, bf);
		}
		if (StyleUtil.hasKey(coreSprms, 51) || check) {
			other = getBoldValue(coreSprms, sprms2, bf);
		}
		if (StyleUtil.hasKey(coreSprms, 62) || check) {
			itv = getItalicValue(coreSprms, sprms2, bf);
			c15 = getColorValue(coreSprms, sprms2, bf);
		}
		if (StyleUtil.hasKey(coreSprms, -301) || check) {
			sizeIdx = textSource.getAttr301Raw(coreSprms, sprms2, bf);
		}
		if (StyleUtil.hasKey(coreSprms, -299) || check) {
			underlineColor = textSource.getColor299Raw(coreSprms, sprms2, bf);
		}
		if (StyleUtil.hasKey(coreSprms, -298) || check) {
			udIndex = textSource.getAttr298Raw(coreSprms, sprms2, bf);
		}
		if (StyleUtil.hasKey(coreSprms, -297) || check) {
			alignType = textSource.getAttr297Raw(coreSprms, sprms2, bf);
		}
		if (StyleUtil.hasKey(coreSprms, -297) || check) {
			alignType = textSource.getAttr297Raw(coreSprms, sprms2, bf);
		}
		if (StyleUtil.hasKey(coreSprms, -279) || check) {
			strikeType = textSource.getAttr279Raw(coreSprms, sprms2, bf);
		}
		if (StyleUtil.hasKey(coreSprms, -295) || check) {
			indexType = textSource.getAttr295Raw(coreSprms, sprms2, bf);
		}
		if (StyleUtil.hasKey(coreSprms, -294) || check) {
			boldFlag = textSource.isFlag294Raw(coreSprms, sprms2, bf);
		}
		if (StyleUtil.hasKey(coreSprms, -290) || check) {
			lineValue = textSource.getFloat290Raw(coreSprms, sprms2, bf);
		}
		if (StyleUtil.hasKey(coreSprms, -293) || check) {
			charValue = textSource.getSize293Raw(coreSprms, sprms2, bf);
		}
		
		// The run font name is the string stored under key 307 of the core attributes.
		String currentFontName = textSource.getStringAt(textSource.indexOfAttr307(coreSprms));
		// Codes map to flags as follows: underline index 2 gives italic and 1 gives underlined;
		// align 1 gives superscript and 2 subscript; colour type 1 or 3 gives shadow (as does an
		// outline level above 0), 2 or 3 gives outline (so 3 sets both), 4 gives emboss and 8
		// gives imprint; index type 1 gives all caps and 2 gives small caps.
		this.italic = udIndex == 2;
		this.underlined = udIndex == 1;
		this.superscript = alignType == 1;
		this.subscript = alignType == 2;
		this.shadow = colorType == 1 || colorType == 3 || outlineFlag;
		this.outline = colorType == 2 || colorType == 3;
		this.emboss = colorType == 4;
		this.imprint = colorType == 8;
		this.allCaps = indexType == 1;
		this.smallCaps = indexType == 2;
		this.boldFlag = boldFlag;
		this.strike = strikeType == 1;
		// The displayed font depends on the caret character and is chosen from the ascii,
		// east-Asian and complex font candidates.
		this.fontName = EditorHelper.pickFontForChar(selection, chCaret, sprms, sprms2, inTable, asciiFont, eastAsianFont, complexFont);
		this.fontSize = fontSize;
		this.attr306Set = flag306;
		this.attr305Set = flag305;
		this.sizeCode = sizeIdx;
		this.underlineColor = underlineColor;
		this.colorValue = fontColor;
		this.valueObject = itv;
		this.valueObjectOther = other;
		this.highlightColor = c15;
		this.currentFontName = currentFontName;
		this.lineSpacing = lineValue;
		this.charSpacing = charValue;
	}

	/**
	 * Loads the format for a bare caret. The reset comes first so that values from an earlier
	 * selection scan do not leak in. If there is no following run, only the defaults are pushed.
	 */
	@Override
	public void loadFormatAt(long caret) {
		resetDefaults();
		TextRun atRun = selection.getLeafElement(caret);
		TextRun attributes = selection.getNextRun(caret);
		if (attributes != null) {
			short[] sprms = attributes.getRawAttributes(selection);
			if (atRun != null) {
				short[] simple_sprms = atRun.getRawAttributes(selection);
				short[] extra_sprms = atRun.getFlags();
				// Non-empty run flags replace the run's own attributes with the stored data
				// indexed by their 16610 value, looked up under the kind CellFormat.mapKind gives
				// for the run.
				if(extra_sprms != null && extra_sprms.length > 0) {
					int indexcode = SprmUtil.getValue(extra_sprms, 16610);
					simple_sprms = selection.getEditor().getSprmData(CellFormat.mapKind(atRun), indexcode);
				}
				BorderState borderState = textSource.getImageStyle(atRun);
				loadCharacterFormat(simple_sprms, sprms, caret, borderState != null && borderState.isActive());
			}
			
			// The paragraph format is loaded from the next run even when there is no leaf at the
			// caret.
			loadParagraphFormat(sprms, caret);
		}
		applyToEditor();
	}

	/**
	 * Scans the selection and then publishes the result. lineOffsets[0] holds the line count,
	 * followed by start/end pairs: for {2, 0, 5, 8, 12} it scans 0–5 and then 8–12, stopping early
	 * once cancelled.
	 */
	@Override
	public void loadSelection() {
		resetDefaults();
		if (lineOffsets != null) {
			for (int i = 1; i <= lineOffsets[0] && !isCancelled(); i++) {
				scanLeaves(lineOffsets[2 * i], lineOffsets[2 * i + 1]);
			}
		}
		TextRun runAtStart = selection.getLeafElement(startPosition);
		TextRun attrRun = selection.getNextRun(startPosition);
		if (runAtStart != null && attrRun != null) {
			short[] simple_sprms = runAtStart.getRawAttributes(selection);
			short[] attr_sprms = attrRun.getRawAttributes(selection);
			short[] extra_sprms = runAtStart.getFlags();
			if(extra_sprms != null && extra_sprms.length > 0) {
				int indexcode = SprmUtil.getValue(extra_sprms, 16610);
				simple_sprms = selection.getEditor().getSprmData(CellFormat.mapKind(runAtStart), indexcode);
			}
			BorderState borderState = textSource.getImageStyle(runAtStart);
			boolean bf = borderState != null && borderState.isActive();
			// checkChanged clears pendingRefresh, so the start position's own character format is
			// loaded here only while the flag is still set. After loading, the font name is
			// replaced by the ascii font, or by a symbol font when one is found.
			if (pendingRefresh && isInRange(selection, startPosition)) {
				loadCharacterFormat(simple_sprms, attr_sprms, startPosition, bf);
				String asciiFont = textSource.getFontNameFromTables(simple_sprms, attr_sprms, bf);
				String fontName2 = ((FontAttribute2) textSource).getFontName(simple_sprms, attr_sprms, bf);
				if (DocumentFileKit.isSymbolFont(fontName2)) {
					asciiFont = fontName2;
				}
				fontName = asciiFont;
			}
			// Highlight colour is always taken from the start run, overriding whatever the scan
			// accumulated.
			highlightColor = getColorFromArray(textSource.getQuaternaryArrayMerged(simple_sprms, attr_sprms, bf));
		}
		
		applyToEditor();
		// Caret state is applied after the general publish, so its settings are the last to be
		// set.
		this.applyCaretState(startPosition);
		
	}

	// 检查改变
	@Override
	protected boolean checkChanged(TextRun atRun, boolean inTable, TextRun run, CellCursor cursor, long start, long end, boolean isSelect) {
		CellRef atRef = atRun.getCellRef();
		CellRef ref = run.getCellRef();
		if (atRef == null || ref == null) {
			return false;
		}
		short[] core_sprms = ref.getRawAttributes(selection);
		
		// When the flags carry key 16610, the core attributes are extended with the stored data at
		// that index before any comparison.
		short[] extra_sprms = ref.getFlags();
		if(extra_sprms != null && extra_sprms.length > 0 && StyleUtil.hasKey(extra_sprms, 16610)) {
			int indexcode = SprmUtil.getValue(extra_sprms, 16610);
			short[] tsprms = selection.getEditor().getSprmData(0x1000000e, indexcode);
			StyleUtil.copyInto(core_sprms, tsprms);
		}
		
		short[] attr_sprms = atRef.getRawAttributes(selection);
		BorderState borderState = textSource.getImageStyle(ref);
		boolean bf = borderState != null && borderState.isActive();
		// Paragraph-level values are gathered only in tables, and only while at least one of the
		// level, paragraph-flag, fallback or border groups is still unmixed.
		if (inTable && (!levelMixed || !paragraphFlagMixed || !fallbackMixed || !borderMixed)) {
			if (paragraphIndexUnset) {
				paragraphIndex = textSource.getFontAlignment(attr_sprms);
				paragraphIndexUnset = false;
			} else if (!paragraphIndexMixed && paragraphIndex != textSource.getFontAlignment(attr_sprms)) {
				paragraphIndex = -1;
				paragraphIndexMixed = true;
			}
			if (fallbackUnset) {
				int pos = textSource.indexOfAttr307(attr_sprms);
				fontNameFallback = textSource.getStringAt(pos);
				fallbackUnset = false;
			} else if (!fallbackMixed) {
				int pos = textSource.indexOfAttr307(attr_sprms);
				String fallback = textSource.getStringAt(pos);
				if (fontNameFallback != null && fallback != null) {
					if (!fontNameFallback.equals(fallback)) {
						fontNameFallback = "";
						fallbackMixed = true;
					}
				}
				// A null name on one side and a non-null name on the other counts as mixed; both
				// null stays null.
				if ((fontNameFallback == null && fallback != null) || (fontNameFallback != null && fallback == null)) {
					fontNameFallback = "";
					fallbackMixed = true;
				}
			}
			if (paragraphFlagUnset) {
				paragraphFlag = textSource.getFormatIdOf(attr_sprms);
				paragraphFlagUnset = false;
			} else if (!paragraphFlagMixed && paragraphFlag != textSource.getFormatIdOf(attr_sprms)) {
				paragraphFlag = -1;
				paragraphFlagMixed = true;
			}
			if (alignmentUnset) {
				alignmentValue = textSource.getRowSpanOf(attr_sprms);
				alignmentUnset = false;
			} else if (!alignmentMixed && alignmentValue != textSource.getRowSpanOf(attr_sprms)) {
				alignmentValue = -1;
				alignmentMixed = true;
			}
			if (levelUnset) {
				fontSizeIndex = textSource.getLevel(attr_sprms);
				fontSizeRatio = textSource.getRatio(attr_sprms);
				levelUnset = false;
			} else if (!levelMixed) {
				int level = textSource.getLevel(attr_sprms);
				if (fontSizeIndex != level) {
					levelMixed = true;
					fontSizeIndex = -1;
					fontSizeRatio = -1;
				} else if (fontSizeIndex == level && fontSizeIndex == 5) {
					float ratio = textSource.getRatio(attr_sprms);
					if (fontSizeRatio != ratio) {
						fontSizeIndex = -1;
						fontSizeRatio = -1;
						levelMixed = true;
					}
				}
			}
			if (borderUnset) {
				styleIndex = textSource.getBorderStyleRefOf(attr_sprms);
				borderUnset = false;
			} else if (!borderMixed && styleIndex != textSource.getBorderStyleRefOf(attr_sprms)) {
				styleIndex = -1;
				borderMixed = true;
			}
		}
		// Latches true as soon as any run reports an order other than -48 or 1; it is never reset
		// here.
		if (!orderNotDefault) {
			int order = textSource.getOrder(attr_sprms);
			orderNotDefault = order != -48 && order != 1;
		}
		// Latches once any run's core attributes decode to a non-null int array.
		if (!hasIntArray) {
			int[] token = textSource.decodeIntArray(core_sprms);
			hasIntArray = token != null;
		}

		TextLeaf leaf = (TextLeaf) run;
		char[] dat = leaf.getChars();

		int len = dat.length;
		// The character array is trimmed to the part inside start–end, with offsets relative to
		// the leaf start. For a leaf 10–20 and range 12–18, the first call uses (0, 8) and the
		// third uses (2, 8) on that result. For a range 12–25, only the second call runs, with (2,
		// 10).
		long leafStart = cursor.getStart();
		long leafEnd = cursor.getEnd();
		if (leafEnd > end) {
			dat = sliceChars(0, (int) (len - (leafEnd - end)), dat);
		} else if (leafStart < start) {
			dat = sliceChars((int) (start - leafStart), len, dat);
		}
		if (leafStart < start && leafEnd > end) {
			dat = sliceChars((int) (start - leafStart), (int) (end - leafStart), dat);
		}
		// Merging any run clears this flag, which stops loadSelection from reloading the start
		// format.
		pendingRefresh = false;
		if (!textMixed) {
			// When flag 277 is set, differing display text for types 0 and 1 marks the font mixed
			// and sets fontName to "".
			boolean flag277 = textSource.isFlag277Raw(core_sprms);
			if (flag277) {
				String fstr = getDisplayText(selection, core_sprms, attr_sprms, bf, dat, 0);
				String estr = getDisplayText(selection, core_sprms, attr_sprms, bf, dat, 1);
				if (!fstr.equals(estr)) {
					textUnset = false;
					textMixed = true;
					fontName = "";
				}
			}
		}
		if (!sizeMixed) {
			boolean flag277 = textSource.isFlag277(run);
			if (flag277) {
				// With flag 277 set, a font size that differs from the resolved font scale marks
				// the size mixed at -1.
				float fontSize = getFontSize(core_sprms, attr_sprms, bf);
				int newSize = textSource.resolveFontScale(core_sprms);
				if (fontSize != newSize) {
					this.fontSize = -1;
					sizeUnset = false;
					sizeMixed = true;
				}
			}
		}
		if (currentFontNameUnset) {
			int pos = textSource.indexOfAttr307(core_sprms);
			currentFontName = textSource.getStringAt(pos);
			currentFontNameUnset = false;
		} else if (!currentFontNameMixed) {
			int pos = textSource.indexOfAttr307(core_sprms);
			String currentFont = textSource.getStringAt(pos);
			if (currentFontName != null && currentFont != null) {
				if (!currentFontName.equals(currentFont)) {
					currentFontName = "";
					currentFontNameMixed = true;
				}
			}
			if ((currentFontName == null && currentFont != null) || (currentFontName != null && currentFont == null)) {
				currentFontName = "";
				currentFontNameMixed = true;
			}
		}
		// Display-text font name: the first run sets it, and any differing later run turns it to
		// "" and marks it mixed.
		if (textUnset) {
			String fontName2 = getDisplayText(selection, core_sprms, attr_sprms, bf, dat, 0);
			fontName = fontName2;
			textUnset = false;
		} else if (!textMixed) {
			String fontName2 = getDisplayText(selection, core_sprms, attr_sprms, bf, dat, 0);
			if (!fontName.equals(fontName2)) {
				fontName = "";
				textMixed = true;
			}
		}
		if (sizeUnset) {
			float sizeValue = getFontSize(core_sprms, attr_sprms, bf);
			fontSize = sizeValue;
			sizeUnset = false;
		} else if (!sizeMixed && fontSize != getFontSize(core_sprms, attr_sprms, bf)) {
			fontSize = -1;
			sizeMixed = true;
		}
		if (attr306Unset) {
			attr306Set = isBoldFormat(core_sprms, attr_sprms, bf);
			attr306Unset = false;
		} else if (!attr306Mixed && attr306Set != isBoldFormat(core_sprms, attr_sprms, bf)) {
			attr306Set = false;
			attr306Mixed = true;
		}
		if (attr305Unset) {
			attr305Set = isItalicFormat(core_sprms, attr_sprms, bf);
			attr305Unset = false;
		} else if (!attr305Mixed && attr305Set != isItalicFormat(core_sprms, attr_sprms, bf)) {
			attr305Set = false;
			attr305Mixed = true;
		}
		// Colour uses null as its mixed sentinel, so applyToEditor publishes no colour for a mixed
		// selection.
		if (colorUnset) {
			Color fontColor = textSource.getColor303Data(core_sprms, attr_sprms, bf);
			colorValue = fontColor;
			colorUnset = false;
		} else if (!colorMixed && colorValue != null && colorValue != textSource.getColor303Data(core_sprms, attr_sprms, bf)) {
			colorValue = null;
			colorMixed = true;
		}
		if (lineSpacingIndexUnset) {
			lineSpacingIndex = textSource.getColorFromTables(core_sprms, attr_sprms, bf);
			lineSpacingIndexUnset = false;
		} else if (!lineSpacingChanged && lineSpacingIndex != textSource.getColorFromTables(core_sprms, attr_sprms, bf)) {
			lineSpacingIndex = -1;
			lineSpacingChanged = true;
		}
		// These two values have no mixed guard, so every run is compared and a difference resets
		// them to Boolean.FALSE.
		if (valueUnset) {
			valueObject = getItalicValue(core_sprms, attr_sprms, bf);
			valueUnset = false;
		} else if (valueObject != getItalicValue(core_sprms, attr_sprms, bf)) {
			valueObject = Boolean.FALSE;
			valueMixed = true;
		}
		if (valueOtherUnset) {
			valueObjectOther = getBoldValue(core_sprms, attr_sprms, bf);
			valueOtherUnset = false;
		} else if (valueObjectOther != getBoldValue(core_sprms, attr_sprms, bf)) {
			valueObjectOther = Boolean.FALSE;
			valueOtherMixed = true;
		}
		if (sizeCodeUnset) {
			sizeCode = textSource.getAttr301Raw(core_sprms, attr_sprms, bf);
			sizeCodeUnset = false;
		} else if (!sizeCodeMixed && sizeCode != textSource.getAttr301Raw(core_sprms, attr_sprms, bf)) {
			sizeCode = -1;
			sizeCodeMixed = true;
		}
		if (underlineColorUnset) {
			underlineColor = textSource.getColor299Raw(core_sprms, attr_sprms, bf);
			underlineColorUnset = false;
		} else if (!underlineColorMixed && underlineColor != null && !underlineColor.equals(textSource.getColor299Raw(core_sprms, attr_sprms, bf))) {
			underlineColor = null;
			underlineColorMixed = true;
		}
		if (italicUnset) {
			italic = textSource.getAttr298Raw(core_sprms, attr_sprms, bf) == 2;
			italicUnset = false;
		} else if (!italicMixed && italic != (textSource.getAttr298Raw(core_sprms, attr_sprms, bf) == 2)) {
			italic = false;
			italicMixed = true;
		}
		if (underlinedUnset) {
			underlined = textSource.getAttr298Raw(core_sprms, attr_sprms, bf) == 1;
			underlinedUnset = false;
		} else if (!underlinedUnset && underlined != (textSource.getAttr298Raw(core_sprms, attr_sprms, bf) == 1)) {
			underlined = false;
			underlinedMixed = true;
		}
		if (superscriptUnset) {
			superscript = textSource.getAttr297Raw(core_sprms, attr_sprms, bf) == 1;
			superscriptUnset = false;
		} else if (!superscriptMixed && superscript != (textSource.getAttr297Raw(core_sprms, attr_sprms, bf) == 1)) {
			superscript = false;
			superscriptMixed = true;
		}
		if (subscriptUnset) {
			subscript = textSource.getAttr297Raw(core_sprms, attr_sprms, bf) == 2;
			subscriptUnset = false;
		} else if (!subscriptMixed && subscript != (textSource.getAttr297Raw(core_sprms, attr_sprms, bf) == 2)) {
			subscript = false;
			subscriptMixed = true;
		}
		if (shadowUnset) {
			int colorType = textSource.getNibble296Raw(core_sprms, attr_sprms, bf);
			// Shadow also counts a list outline level above 0, read from both cell references.
			boolean shadowFlag = ListFormatUtil.getOutlineLevel(textSource, ref, atRef) > 0;
			shadow = colorType == 1 || colorType == 3 || shadowFlag;
			shadowUnset = false;
		} else if (!shadowMixed) {
			int colorType = textSource.getNibble296Raw(core_sprms, attr_sprms, bf);
			boolean shadowFlag = ListFormatUtil.getOutlineLevel(textSource, ref, atRef) > 0;
			boolean nvalue = colorType == 1 || colorType == 3 || shadowFlag;
			if (shadow != nvalue) {
				shadow = false;
				shadowMixed = true;
			}
		}
		if (embossUnset) {
			emboss = textSource.getNibble296Raw(core_sprms, attr_sprms, bf) == 4;
			embossUnset = false;
		} else if (!embossMixed) {
			boolean nvalue = textSource.getNibble296Raw(core_sprms, attr_sprms, bf) == 4;
			if (emboss != nvalue) {
				emboss = false;
				embossMixed = true;
			}
		}
		if (imprintUnset) {
			imprint = textSource.getNibble296Raw(core_sprms, attr_sprms, bf) == 8;
			imprintUnset = false;
		} else if (!imprintMixed) {
			boolean nvalue = textSource.getNibble296Raw(core_sprms, attr_sprms, bf) == 8;
			if (imprint != nvalue) {
				imprint = false;
				imprintMixed = true;
			}
		}
		if (outlineUnset) {
			int colorType = textSource.getNibble296Raw(core_sprms, attr_sprms, bf);
			outline = colorType == 2 || colorType == 3;
			outlineUnset = false;
		} else if (!outlineMixed) {
			int colorType = textSource.getNibble296Raw(core_sprms, attr_sprms, bf);
			boolean nvalue = colorType == 2 || colorType == 3;
			if (outline != nvalue) {
				outline = false;
				outlineMixed = true;
			}
		}
		if (allCapsUnset) {
			allCaps = textSource.getAttr295Raw(core_sprms, attr_sprms, bf) == 1;
			allCapsUnset = false;
		} else if (!allCapsMixed && allCaps != (textSource.getAttr295Raw(core_sprms, attr_sprms, bf) == 1)) {
			allCaps = false;
			allCapsMixed = true;
		}
		if (smallCapsUnset) {
			smallCaps = textSource.getAttr295Raw(core_sprms, attr_sprms, bf) == 2;
			smallCapsUnset = false;
		} else if (!smallCapsMixed && smallCaps != (textSource.getAttr295Raw(core_sprms, attr_sprms, bf) == 2)) {
			smallCaps = false;
			smallCapsMixed = true;
		}
		if (boldUnset) {
			boldFlag = textSource.isFlag294Raw(core_sprms, attr_sprms, bf);
			boldUnset = false;
		} else if (!boldMixed && boldFlag != textSource.isFlag294Raw(core_sprms, attr_sprms, bf)) {
			boldFlag = false;
			boldMixed = true;
		}
		if (strikeUnset) {
			strike = textSource.getAttr279Raw(core_sprms, attr_sprms, bf) == 1;
			strikeUnset = false;
		} else if (!strikeMixed && strike != (textSource.getAttr279Raw(core_sprms, attr_sprms, bf) == 1)) {
			strike = false;
			strikeMixed = true;
		}
		if (lineSpacingUnset) {
			lineSpacing = getLineSpacingValue(core_sprms, attr_sprms, leafStart, bf);
			lineSpacingUnset = false;
		} else if (!lineSpacingMixed && lineSpacing != getLineSpacingValue(core_sprms, attr_sprms, leafStart, bf)) {
			lineSpacing = -1;
			lineSpacingMixed = true;
		}
		if (lineSpacingUnset) {
			lineSpacing = getLineSpacingValue(core_sprms, attr_sprms, leafStart, bf);
			lineSpacingUnset = false;
		} else if (!lineSpacingMixed && lineSpacing != getLineSpacingValue(core_sprms, attr_sprms, leafStart, bf)) {
			lineSpacing = -1;
			lineSpacingMixed = true;
		}
		// Character spacing uses -1 as its mixed sentinel, which applyToEditor treats as not
		// non-default.
		if (charSpacingUnset) {
			charSpacing = textSource.getSize293Raw(core_sprms, attr_sprms, bf);
			charSpacingUnset = false;
		} else if (!charSpacingMixed && charSpacing != textSource.getSize293Raw(core_sprms, attr_sprms, bf)) {
			charSpacing = -1;
			charSpacingMixed = true;
		}
		
		// True only when every flag in this conjunction is mixed.
		boolean check = colorMixed && italicMixed && strikeMixed && underlinedMixed;
		check = check && sizeMixed && attr306Mixed && attr305Mixed;
		check = check && sizeCodeMixed && underlineColorMixed && superscriptMixed && subscriptMixed && shadowMixed && embossMixed && imprintMixed && outlineMixed;
		check = check && allCapsMixed && smallCapsMixed && boldMixed && levelMixed && paragraphFlagMixed && fallbackMixed;
		return check;
	}

	/**
	 * Takes the base display text, but when the core attributes contain key 109 and the run's font
	 * is a symbol font, returns that font name instead.
	 */
	@Override
	public String getDisplayText(DocumentModel document, short[] core_sprms, short[] attr_sprms, boolean inTable, char[] dat, int type) {
		String fontName = super.getDisplayText(document, core_sprms, attr_sprms, inTable, dat, type);
		if (SprmUtil.contains(core_sprms, 109)) {
			String fontName2 = ((FontAttribute2) textSource).getFontName(core_sprms, attr_sprms, inTable);
			if (DocumentFileKit.isSymbolFont(fontName2)) {
				fontName = fontName2;
			}
		}
		return fontName;
	}

}
