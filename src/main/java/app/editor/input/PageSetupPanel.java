/*
 * Backs a page setup dialog: it reads page size, margins, orientation, header and footer, grid,
 * column and text-frame values from the sections under the selection into the keyed settings
 * store, and answers the dialog's events. Those events refresh, check and apply the values.
 * Reading seeds each field from the section at the selection start, then compares each following
 * section and replaces a differing value with a sentinel (-1, 1, Integer.MIN_VALUE,
 * Double.MIN_VALUE or POSITIVE_INFINITY). The writers skip these sentinels, so mixed values stay
 * as they are. Applying runs applyAll, which calls buildSettings for each section, applyLeftward
 * for neighbours joined by a page break, and finally commitSettings for document-wide values. The
 * static fields needRelayout, updateRanges and index are shared by every instance and every static
 * helper; buildSettings raises needRelayout during an applyAll pass and applyAll clears it at the
 * end.
 */
package app.editor.input;

import app.editor.command.format.FormatUtil;
import app.style2.AttrStyleManager;
import app.style2.CellLookup;
import app.style2.TextEditUtil;
import app.text.layout3.Anchor;
import app.text.layout3.LayoutUtils;
import app.barcode.ShapeEditor;
import app.comment.StylePanel;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.model.edit.CharacterStyleBuilder;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.model.object.BorderUtil;
import app.text.run.CharStyle;
import app.text.run.FlagUtil;
import app.chart.style2.CharacterStyle;
import app.chart.style2.NumberingStyle;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.doc.api.control.DocumentController;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Container2;
import app.layout.page.ShapeNode;
import app.about.TypedValueStore;
import app.columns.ColumnDialog;
import app.columns.ColumnModel;
import app.font.dialog.FontDialog;
import app.ui.print.PrintMetrics;
import app.headerfooter.PrintSetupDialog;
import game.commonkit.DlgUtility;
import emo.doors.DoorData;
import emo.file.print.PageSetup;
import emo.file.print.PrintController;
import emo.file.print.PrintDialogBase;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.MessageBox;
import res.values.PrintDefaults;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.util.List;
import java.util.Vector;

/**
 * Serves both as the dialog's controller through PrintDialogBase and as the DocumentController
 * that the font dialog reports back to through execute.
 */
public class PageSetupPanel extends PrintDialogBase implements DocumentController {
	
	/**
	 * Editor whose document, selection, caret and main control every instance method reads;
	 * clearReferences sets it to null.
	 */
	private TextEditor	document;
	/**
	 * Receives a one-element list with id 42 from notifyCallback; it may be null, as getPaperName
	 * passes, and then notifyCallback sends nothing.
	 */
	private DocumentController	callback;
	/**
	 * Default entry of the range-name list; getRangeNames writes it as a side effect, and the
	 * callers then store it under key 266.
	 */
	private int	rangeIndex;
	/**
	 * Records which keys already hold their mixed sentinel during one scan over sections, so each
	 * key is overwritten at most once; each scan allocates a new array sized to the number of keys
	 * it compares.
	 */
	private boolean[]	changeFlag;
	/**
	 * Style attributes that event 3 uses for its width and pitch computations; refreshSettings
	 * builds it from style data 0 and createFontSettings builds it from the static index.
	 */
	private AttributeSet2	defaultSet;
	/**
	 * -1 means onEvent and getRangeType use the live selection; any other value is treated as a
	 * collapsed selection at that offset.
	 */
	private long	insertPos = -1L;
	/**
	 * Cleared before the font dialog is created and set by execute on event 0, so event 12 can
	 * report whether any change arrived.
	 */
	private boolean	changed;
	
	/**
	 * Static and shared: buildSettings sets it when the paper id or the orientation of a section
	 * changes, applyAll then clears section-start values of neighbouring sections, and applyAll
	 * resets it to false when done.
	 */
	private static boolean	needRelayout;
	/**
	 * Static and shared saved selection; when non-null, the next onEvent call with event 0 or 13
	 * moves the caret to its first element, reselects the ranges and clears it.
	 */
	private static long[]	updateRanges;
	/**
	 * Static style-data index, -1 until resolved; createFontSettings resolves it from the default
	 * font name or falls back to 0, and applyToSection falls back to 0, so the first caller fixes
	 * it for all instances.
	 */
	private static int index = -1;
	
	public PageSetupPanel(TextEditor component, DocumentController c) {
		// Only the session is handed to the base class; no settings are read until showDialog,
		// initDefaults or reloadSettings runs.
		super(component.getDocument().getHost().getSession());
		document = component;
		callback = c;
	}
	
	@Override
	public AppContext2 getIMainControl() {
		return document.getMainControl();
	}
	
	@Override
	public void showDialog(Frame f, boolean modal) {
		// Fixed dialog options come first; the page values of the selection are then loaded over
		// them, and the dialog object is created last because it is built from the filled
		// settings.
		settings.setInt(281, 1);
		settings.setObject(776, "设为默认值(D)");
		settings.setInt(282, 68);
		settings.setInt(283, PrintDefaults.DEFAULT_SCALE);
		settings.setBoolean(7, true);
		settings.setBoolean(8, false);
		settings.setBoolean(9, false);
		settings.setBoolean(20, false);
		loadCurrentRange();
		// getRangeNames updates rangeIndex as a side effect, so it has to run before rangeIndex is
		// stored under key 266.
		String[] pages = getRangeNames(getRangeType());
		settings.setInt(266, rangeIndex);
		settings.setObject(777, pages);
		// refreshSettings rebuilds defaultSet from style data 0, which event 3 reads when the
		// dialog later asks for grid values.
		refreshSettings();
		settings.setObject(775, "页面设置");
		settings.setBoolean(14, false);
		// The dialog receives this panel as its handler, so its later events come back through
		// onEvent.
		dialog = new PrintSetupDialog(f, settings, this);
		dialog.setVisible(modal);
	}

	/**
	 * Sets the defaults without creating the dialog.
	 */
	public void initDefaults() {
		// Fills the same settings as showDialog without creating a dialog, so prepareDialog and
		// other callers can read or apply them directly.
		settings.setInt(281, 1);
		settings.setObject(776, "设为默认值(D)");
		settings.setInt(282, 68);
		settings.setInt(283, PrintDefaults.DEFAULT_SCALE);
		settings.setBoolean(7, true);
		// Unlike showDialog, key 8 depends on the display mode: it is false in mode 3, and in
		// every other mode keys 8 and 26 are both set to true.
		if(document.getMainControl().getDisplayMode() == 3) {
			settings.setBoolean(8, false);
		} else {
			settings.setBoolean(8, true);
			settings.setBoolean(26, true);
		}
		settings.setBoolean(9, false);
		settings.setBoolean(20, false);
		loadCurrentRange();
		String[] pages = getRangeNames(getRangeType());
		settings.setInt(266, rangeIndex);
		settings.setObject(777, pages);
		refreshSettings();
	}
	
	@Override
	public void prepareDialog(Frame owner) {
		// The defaults are filled before the base class prepares its dialog, so the base class
		// starts from loaded values.
		initDefaults();
		super.prepareDialog(owner);
	}
	
	public void reloadSettings() {
		// Loads the page fields of the selection, then runs event 2 with id -1 to fill the section
		// fields; the store onEvent returns replaces settings, and for event 2 it is the same
		// store.
		loadCurrentRange();
		settings = onEvent(settings, -1, 2);
		String[] pages = getRangeNames(getRangeType());
		settings.setInt(266, rangeIndex);
		settings.setObject(777, pages);
		refreshSettings();
	}
	
	/**
	 * Processes most of the UI events in the dialog.
	 */
	@Override
	public TypedValueStore onEvent(TypedValueStore set, int id, int event) {
		// The base class handles the event first. Events 0 and 13 only restore a saved selection;
		// every other event works out the selection range and then branches on the event.
		super.onEvent(set, id, event);
		if(event != 0 && event != 13) {
			DocumentModel model = document.getDocument();
			AttrStyleManager manager = (AttrStyleManager)model.getStyleManager();
			long start = document.getSelectionStart();
			long end = document.getSelectionEnd();
			// A position set through setSelectionPosition replaces the live selection with a
			// collapsed range.
			if(insertPos != -1L) {
				start = insertPos;
				end = insertPos;
			}
			// When a JalsaLio object is selected, its one-position anchor range replaces the text
			// selection.
			long[] pos = getJalsaLioRange(document, start, end);
			if(pos != null) {
				start = pos[0];
				end = pos[1];
			}
			// A paper index of -1 is replaced by the index that matches the current width (512)
			// and height (513).
			if(set.getInt(257) == -1) {
				set.setInt(257, findPaperIndex(set.getDouble(512), set.getDouble(513)));
			}
			// The scale shown under key 259 is derived from the settings of printer 1, not from
			// the document.
			PrintSettings pset = new PrintController(document.getMainControl(), 1).getSettingsFor(1);
			set.setInt(259, PrintController.getScaleFromSettings(pset.getPrinterId(), 1, pset));
			// The first section at the range start seeds every field; the loops below compare only
			// the sections that follow it.
			TextRun run = SelectionUtil.getObjectAt(document, start);
			CellRef info = run.getCellRef();
			// paraNum bounds each comparison loop, so a scan never visits more sections than the
			// model counts from start.
			int paraNum = model.getParagraphCount(start);
			short[] pattern = manager.getDashPattern(info);
			
			// Event 2 fills section layout fields, 3 grid fields, 6 applies to the active door, 7
			// validates, 8 range-checks header and footer distances, 11 fills text-frame fields,
			// 12 opens the font dialog and 14 fills code indexes.
			switch(event) {
			case 2: {
				set.setInt(267, manager.getSectionStart(info));
				// Key 288 is -1 when the page mode of the document, which is passed as the root
				// CellRef, is 1; the scan below then leaves it out of the comparison.
				if(manager.getPageMode((CellRef)model) != 1) {
					set.setInt(288, manager.isOddEvenDifferent(info) ? 2 : 0);
				} else {
					set.setInt(288, -1);
				}
				set.setInt(289, manager.isFirstPageDifferent(info) ? 2 : 0);
				set.setDouble(519, manager.getHeaderDistance(pattern));
				set.setDouble(520, manager.getFooterDistance(pattern));
				set.setInt(265, manager.getVerticalAlignment(info));
				set.setInt(269, manager.getPageLayout((CellRef)model));
				set.setInt(270, manager.getPageLayoutOption((CellRef)model));
				set.setInt(268, manager.getLineNumbering(info));
				
				// some flags to trace modification
				changeFlag = new boolean[7];
				TextRun next;
				// Advances from section to section by end offset and stops when the start offset
				// carries type bits, when the offset passes end or when paraNum reaches 0.
				// Example: three selected sections with different header distances leave key 519
				// at Double.MIN_VALUE after the second one; tri-state keys use 0 for off, 2 for on
				// and 1 for mixed.
				for(long offset = run.getEndOffset(model)
					; TextEditUtil.getTypeBits(start) == 0L && offset <= end && paraNum > 0
					; offset = next.getEndOffset(model), paraNum--) {
					next = model.getLeafElement(offset);
					CellRef cell = next.getCellRef();
					short[] nextPattern = manager.getDashPattern(cell);
					if(!changeFlag[0] && set.getInt(267) != manager.getSectionStart(cell)) {
						set.setInt(267, -1);
						changeFlag[0] = true;
					}
					if(!changeFlag[1] && set.getInt(288) != -1 && set.getInt(288) != (manager.isOddEvenDifferent(cell) ? 2 : 0)) {
						set.setInt(288, 1);
						changeFlag[1] = true;
					}
					if(!changeFlag[2] && set.getInt(289) != (manager.isFirstPageDifferent(cell) ? 2 : 0)) {
						set.setInt(289, 1);
						changeFlag[2] = true;
					}
					if(!changeFlag[3] && set.getDouble(519) != manager.getHeaderDistance(nextPattern)) {
						set.setDouble(519, Double.MIN_VALUE);
						changeFlag[3] = true;
					}
					if(!changeFlag[4] && set.getDouble(520) != manager.getFooterDistance(nextPattern)) {
						set.setDouble(520, Double.MIN_VALUE);
						changeFlag[4] = true;
					}
					if(!changeFlag[5] && set.getInt(265) != manager.getVerticalAlignment(cell)) {
						set.setInt(265, -1);
						changeFlag[5] = true;
					}
					if(!changeFlag[6] && set.getInt(268) != manager.getLineNumbering(cell)) {
						set.setInt(268, -1);
					}
				}
				// The stored section-start value is converted with mapPaperIndex, for example 0
				// becomes 2; a mixed -1 is left unchanged, and buildSettings reverses the mapping
				// with mapPrintIndex.
				if(set.getInt(267) != -1) {
					set.setInt(267, mapPaperIndex(set.getInt(267)));
				}
				return set;
			}
			case 3: {
				// Grid type, character pitch and line pitch come from the section's shadow list;
				// keys 526 to 529 are computed from defaultSet and the page values already in the
				// store.
				short[] shadowAttrs = manager.getShadowList(info);
				set.setInt(276, manager.getValue36(shadowAttrs));
				set.setDouble(521, manager.getCharPitch(shadowAttrs));
				set.setDouble(522, manager.getLineSpacing(shadowAttrs));
				set.setDouble(526, computeMaxWidth(document, defaultSet));
				set.setDouble(527, computeColumnWidth(document, defaultSet, set));
				set.setDouble(528, computeInnerWidth(document, defaultSet));
				set.setDouble(529, computeSpacing(document, defaultSet, set));
				// Keys 530, 531, 293 and 294 start at their "unchanged" sentinels, so
				// commitSettings writes them only if the dialog replaces them.
				set.setDouble(530, Double.MIN_VALUE);
				set.setDouble(531, Double.MIN_VALUE);
				set.setInt(293, Integer.MIN_VALUE);
				set.setInt(294, Integer.MIN_VALUE);
				set.setObject(778, getDefaults(info));
				
				// Only the three shadow-list values are compared across later sections; the
				// computed widths stay as computed from the first section.
				changeFlag = new boolean[3];
				TextRun next;
				for(long offset = run.getEndOffset(model)
					; TextEditUtil.getTypeBits(start) == 0L && offset <= end && paraNum > 0
					; offset = next.getEndOffset(model), paraNum--) {
					next = model.getLeafElement(offset);
					short[] nextShadow = manager.getShadowList(next.getCellRef());
					if(!changeFlag[0] && set.getInt(276) != manager.getValue36(nextShadow)) {
						set.setInt(276, -1);
						changeFlag[0] = true;
					}
					if(!changeFlag[1] && set.getDouble(521) != manager.getCharPitch(nextShadow)) {
						set.setDouble(521, Double.MIN_VALUE);
						changeFlag[1] = true;
					}
					if(!changeFlag[2] && set.getDouble(522) != manager.getLineSpacing(nextShadow)) {
						set.setDouble(522, Double.MIN_VALUE);
						changeFlag[2] = true;
					}
				}
				return set;
			}
			case 6:
				// Writes the settings into the model of the active door, if there is one, and then
				// reports them through the callback.
				applyToEmptyRange(document, set);
				notifyCallback(set);
				return set;
				
			case 7:
				// Key 10 is set by checkLayout when a check has already failed, so validation runs
				// only while no failure is recorded.
				if(!set.getBoolean(10)) {
					applyRangeSettings(set);
				}
				return set;
				
			case 8: {
				// Header (519) and footer (520) distances must lie in 0 to 1584. Example: header
				// 20 and footer 2000 passes the header test, fails the footer test, shows the
				// message and puts 8 under key 284; a bad header gives 7 instead.
				float maxSize = PrintMetrics.getMaximumSizes(document.getMainControl())[0];
				double header = set.getDouble(519);
				if(!(header < 0.0) && !(header > 1584.0)) {
					double footer = set.getDouble(520);
					if(!(footer < 0.0) && !(footer > 1584.0)) {
						return set;
					}
					// The message shows the range from 0 to the printer's maximum size in the
					// user's length unit, and key 11 tells the dialog the input was rejected.
					MessageBox.showMessage("w10569", DlgUtility.formatValue(0.0F, maxSize, DlgUtility.getLengthUnit(document.getMainControl())), "");
					set.setBoolean(11, true);
					set.setInt(284, 8);
					return set;
				}
				MessageBox.showMessage("w10569", DlgUtility.formatValue(0.0F, maxSize, DlgUtility.getLengthUnit(document.getMainControl())), "");
				set.setBoolean(11, true);
				set.setInt(284, 7);
				return set;
			}
			case 11: {
				// Underline is stored as a tri-state (0 off, 2 on, 1 mixed); scale and skew use
				// Integer.MIN_VALUE or -1 when sections differ.
				set.setInt(271, manager.isUnderlined(info) ? 2 : 0);
				set.setInt(272, manager.getScaleX(info));
				set.setDouble(525, manager.getScaleY(info));
				set.setInt(273, manager.getSkewX(info));
				set.setInt(274, manager.getSkewY(info));
				
				changeFlag = new boolean[5];
				TextRun next;
				for(long offset = run.getEndOffset(model)
					; TextEditUtil.getTypeBits(start) == 0L && offset <= end && paraNum > 0
					; offset = next.getEndOffset(model), paraNum--) {
					next = model.getLeafElement(offset);
					CellRef cell = next.getCellRef();
					if(!changeFlag[0] && set.getInt(271) != (manager.isUnderlined(cell) ? 2 : 0)) {
						set.setInt(271, 1);
						changeFlag[0] = true;
					}
					if(!changeFlag[1] && set.getInt(272) != manager.getScaleX(cell)) {
						set.setInt(272, Integer.MIN_VALUE);
						changeFlag[1] = true;
					}
					if(!changeFlag[2] && set.getDouble(525) != manager.getScaleY(cell)) {
						set.setDouble(525, Double.MIN_VALUE);
						changeFlag[2] = true;
					}
					if(!changeFlag[3] && set.getInt(273) != manager.getSkewX(cell)) {
						set.setInt(273, Integer.MIN_VALUE);
						changeFlag[3] = true;
					}
					if(!changeFlag[4] && set.getInt(274) != manager.getSkewY(cell)) {
						set.setInt(274, -1);
						changeFlag[4] = true;
					}
				}
				return set;
			}
			case 12:
				// changed is reset before the modal font dialog is created with this panel as its
				// callback; a null return tells the caller that execute reported no change.
				changed = false;
				new FontDialog(document.getMainControl().getMainFrame(), true, createFontSettings(), 9, this);
				return changed ? set : null;
				
			case 14: {
				// Font codes come from the base class's fontNames list; without names the code
				// array is null and indexOfCode returns -1 for every lookup.
				if(fontNames == null) {
					set.setObject(782, null);
				} else {
					set.setObject(782, document.getFontContext().getFontLookup().lookupFontCodes(fontNames));
				}
				set.setObject(781, extraData);
				int bottom = manager.getBottom(info);
				short[] codes = (short[])set.getObject(782);
				// Bottom and left codes are shown as positions in the code array, not as raw
				// codes; codeAt in buildSettings maps them back.
				set.setInt(299, indexOfCode(document, bottom, codes));
				int left = manager.getLeft(info);
				set.setInt(300, indexOfCode(document, left, codes));
				
				changeFlag = new boolean[2];
				TextRun next;
				for(long offset = run.getEndOffset(model)
					; TextEditUtil.getTypeBits(start) == 0L && offset <= end && paraNum > 0
					; offset = next.getEndOffset(model), paraNum--) {
					next = model.getLeafElement(offset);
					CellRef cell = next.getCellRef();
					if(!changeFlag[0] && set.getInt(299) != indexOfCode(document, manager.getBottom(cell), codes)) {
						set.setInt(299, -1);
						changeFlag[0] = true;
					}
					if(!changeFlag[1] && set.getInt(300) != indexOfCode(document, manager.getLeft(cell), codes)) {
						set.setInt(300, 1);
						changeFlag[1] = true;
					}
				}
				return set;
			}
			default:
				return set;
			}
		}
		
		// restore the selection saved while applying to the selected text
		if(updateRanges != null) {
			((CaretPainter)document.getCaret()).setPosition(updateRanges[0]);
			// The ranges are reselected only when more than one pair exists or the single pair is
			// not collapsed; otherwise the caret position alone is enough.
			if(updateRanges.length > 2 || updateRanges[0] != updateRanges[1]) {
				document.getCaret().selectRanges(updateRanges);
			}
			updateRanges = null;
		}
		return set;
	}
	
	/**
	 * Checks that the page settings leave a positive text area and enough room for the columns.
	 */
	private boolean checkLayout(TypedValueStore set, TextRun from, DocumentModel doc) {
		// Page values come from the dialog when key 2 is set; a POSITIVE_INFINITY entry (mixed)
		// falls back to the section's stored value. isWid and isHei record which dimensions came
		// from the dialog, since only those are halved below.
		AttrStyleManager manager = (AttrStyleManager)doc.getStyleManager();
		CellRef info = from.getCellRef();
		boolean isWid = false, isHei = false;
		float wid, hei, topMar, botMar, leftMar, rightMar;
		
		if(set.getBoolean(2)) {
			short[] pattern = manager.getOutlinePattern(info);
			if(set.getDouble(512) != Double.POSITIVE_INFINITY) {
				wid = (float)set.getDouble(512);
				isWid = true;
			} else wid = manager.getPageWidth(pattern);
			
			if(set.getDouble(513) != Double.POSITIVE_INFINITY) {
				hei = (float)set.getDouble(513);
				isHei = true;
			} else hei = manager.getPageHeight(pattern);
			
			if(set.getDouble(514) != Double.POSITIVE_INFINITY)
				topMar = (float)set.getDouble(514);
			else topMar = manager.getTopMargin(pattern);
			if(set.getDouble(515) != Double.POSITIVE_INFINITY)
				botMar = (float)set.getDouble(515);
			else botMar = manager.getBottomMargin(pattern);
			if(set.getDouble(516) != Double.POSITIVE_INFINITY)
				leftMar = (float)set.getDouble(516);
			else leftMar = manager.getLeftMargin(pattern);
			if(set.getDouble(517) != Double.POSITIVE_INFINITY)
				rightMar = (float)set.getDouble(517);
			else rightMar = manager.getRightMargin(pattern);
		} else {
			short[] pattern = manager.getOutlinePattern(info);
			wid = manager.getPageWidth(pattern);
			hei = manager.getPageHeight(pattern);
			leftMar = manager.getLeftMargin(pattern);
			rightMar = manager.getRightMargin(pattern);
			topMar = manager.getTopMargin(pattern);
			botMar = manager.getBottomMargin(pattern);
		}
		
		float finalLeft = leftMar, finalRight = rightMar, finalTop = topMar, finalBot = botMar;
		int layout;
		// The layout is taken from the dialog when key 3 is set and the value is not mixed;
		// otherwise it comes from the document root.
		if(set.getBoolean(3) && set.getInt(269) != -1)
			layout = set.getInt(269);
		else layout = manager.getPageLayout((CellRef)doc);
		
		// Layout 2 halves the width when orientation 285 is 0 and the height otherwise; layouts 3
		// and 4 halve the width. Example: a dialog width of 600 under layout 3 is checked as 300.
		if(layout == 2) {
			if(set.getInt(285) == 0) {
				if(isWid) wid /= 2.0F;
			} else if(isHei) hei /= 2.0F;
		} else if((layout == 3 || layout == 4) && isWid) {
			wid /= 2.0F;
		}
		
		int gutterPos;
		if(set.getBoolean(2) && set.getInt(258) != -1)
			gutterPos = set.getInt(258);
		else gutterPos = manager.getGutterPosition((CellRef)doc);
		// A gutter position of -1 means no gutter. Positions 0 and 2 add the gutter to the left
		// margin and any other position adds it to the top margin.
		if(gutterPos != -1) {
			float gutter;
			if(set.getBoolean(2) && set.getDouble(518) != Double.POSITIVE_INFINITY) gutter = (float)set.getDouble(518);
			else gutter = manager.getGutter(info.getRawAttributes(doc));
			if(gutterPos != 0 && gutterPos != 2) finalTop += gutter;
			else finalLeft += gutter;
		}
		
		int direction;
		if(set.getBoolean(5) && set.getInt(291) != -1)
			direction = set.getInt(291);
		else direction = manager.getWritingMode(info);
		// Usable text area. Example: width 600, left 90, right 90 and a left gutter of 20 give 600
		// - 110 - 90 = 400.
		float tmp = wid - finalLeft - finalRight;
		float tmpHei = hei - finalTop - finalBot;
		
		// Height is checked before width; each failure shows its message, records the failure
		// under key 10 and puts the field to focus under key 284 (3 for height, 5 for width).
		if(tmpHei <= 0.0F) {
			MessageBox.show("w10263");
			set.setBoolean(10, true);
			set.setInt(284, 3);
			return false;
		}
		if(tmp <= 0.0F) {
			MessageBox.show("w10262");
			set.setBoolean(10, true);
			set.setInt(284, 5);
			return false;
		}
		
		// Column checks run only when the section has a column model with a nonzero count; the
		// dialog's count replaces it when keys 5 and 25 are set and the value is not mixed.
		ColumnModel cof = createDefaults(manager, info);
		if(cof != null && cof.getColumnCount() != 0) {
			int columns;
			if(set.getBoolean(5) && set.getBoolean(25) && set.getInt(275) != Integer.MIN_VALUE)
				columns = set.getInt(275);
			else columns = cof.getColumnCount();
			
			if(!cof.isFixedWidth()) {
				// Non-fixed columns: writing modes other than 0 and 4 measure along the height.
				// The extent minus all column widths must be positive and at least the sum of the
				// gaps. Example: extent 400, widths 150 and 150 leave 100, which passes with gaps
				// totalling 30.
				float rest = direction != 0 && direction != 4 ? tmpHei : tmp;
				int len = cof.getWidths().length;
				for(int i = 0; i < len; i++) rest -= cof.getWidths()[i];
				float tmpGap = 0.0F;
				int gapLen = cof.getGaps().length;
				for(int i = 0; i < gapLen; i++) tmpGap += cof.getGaps()[i];
				
				if(!(rest <= 0.0F) && !(rest < tmpGap)) return true;
				MessageBox.show("w10262");
				set.setBoolean(10, true);
				set.setInt(284, 5);
				return false;
			}
			
			// Fixed-width columns start from a gap of 21, replaced by the first width entry when
			// there are two or more widths. Each column gets (extent - (columns - 1) * gap) /
			// columns, and a column under 36 is raised to 36 by shrinking the gap. Example: extent
			// 100, 3 columns, gap 21 gives 19.33, so the gap becomes 21 - 16.67 * 3 / 2 = -4 and
			// the check fails.
			float gap = 21.0F;
			if(cof != null && cof.getGaps() != null && cof.getWidths() != null && cof.getWidths().length > 1) {
				gap = cof.getWidths()[0];
			}
			float width = ((direction != 0 && direction != 4 ? tmpHei : tmp) - (columns - 1) * gap) / columns;
			if(width < 36.0F) {
				gap -= (36.0F - width) * columns / (columns - 1);
				width = 36.0F;
			}
			if(gap <= 0.0F) {
				MessageBox.show("w10262");
				set.setBoolean(10, true);
				set.setInt(284, 5);
				return false;
			}
			return true;
		}
		return true;
	}
	
	/**
	 * Checks the settings against every section of the chosen range.
	 */
	public TypedValueStore applyRangeSettings(TypedValueStore set) {
		// Nothing is checked unless at least one of the keys 2, 27, 3 or 5 is set.
		if(!set.getBoolean(2) && !set.getBoolean(27) && !set.getBoolean(3) && !set.getBoolean(5)) return set;
		
		DocumentModel model = document.getDocument();
		int rangeId = set.getInt(266);
		String[] ranges = (String[])set.getObject(777);
		// Without a name list, a list is built whose entry at rangeId is the whole-document name,
		// so that branch is taken.
		if(ranges == null) {
			ranges = new String[rangeId + 1];
			ranges[rangeId] = "整篇文档";
		}
		if(ranges[rangeId].equals("整篇文档") || ranges[rangeId].equals("插入点之后")
			|| ranges[rangeId].equals("本节")) {
			int start, stop;
			// The whole-document name checks every paragraph of area 0. The insertion-point name
			// checks from the caret's paragraph to the last one. The section name checks only the
			// caret's paragraph.
			if(ranges[rangeId].equals("整篇文档")) {
				start = 0;
				stop = model.getParagraphCount(0L) - 1;
			} else if(ranges[rangeId].equals("插入点之后")) {
				start = model.getParagraphIndex(document.getCaret().getDot());
				stop = model.getParagraphCount(0L) - 1;
			} else start = stop = model.getParagraphIndex(document.getCaret().getDot());
			
			for(int i = start; i <= stop; i++) {
				TextRun from = model.getParagraph(0L, i);
				// Checking stops at the first paragraph that fails, which leaves keys 10 and 284
				// as that failure set them.
				if(from != null && !checkLayout(set, from, model)) return set;
			}
			return set;
		}
		if(ranges[rangeId].equals("所选文字") || ranges[rangeId].equals("所选节")) {
			// Element 0 of the selection array is the pair count, and pair i sits at 2i and 2i +
			// 1; pairs are walked from the last to the first. A JalsaLio object replaces them with
			// one pair.
			long[] pos = document.getSelections();
			long[] arr = getJalsaLioRange(document, pos[2], pos[3]);
			if(arr != null) {
				long[] tmp = new long[4];
				tmp[0] = 1L;
				tmp[2] = arr[0];
				tmp[3] = arr[1];
				pos = tmp;
			}
			
			for(int i = (int)pos[0]; i > 0; i--) {
				int start = model.getParagraphIndex(pos[2 * i]);
				int stop = model.getParagraphIndex(pos[2 * i + 1]);
				for(int j = start; j <= stop; j++) {
					TextRun from = model.getParagraph(pos[2 * i], j);
					if(from != null && !checkLayout(set, from, model)) return set;
				}
			}
			return set;
		}
		return set;
	}
	
	/**
	 * The callback used by the font dialog.
	 */
	@Override
	public Object execute(Object style, int id, int event) {
		// Only id 1 with a style is handled. Event 0 marks a change and writes the style into the
		// document when the edit mode is 0; any other event only refreshes the view.
		if(style != null && id == 1) {
			if(event == 0) {
				changed = true;
				if(EditorHelper.getEditMode(document.getDocument()) == 0 && style instanceof CharacterStyle) {
					// Key 257 holds a list index, so it is turned into a paper id for the write
					// unless key 16 is set, and it is restored afterwards so the dialog keeps
					// showing the index.
					int backup = settings.getInt(257);
					settings.setInt(257, toPaperId(settings.getInt(257)));
					if(settings.getBoolean(16)) {
						settings.setInt(257, backup);
					}
					applyToDocument(document, (CharacterStyle)style, settings, false);
					// The applied style is kept under key 779.
					settings.setObject(779, style);
					settings.setInt(257, backup);
				}
			}
			document.getEventRouter().refresh(document, 4);
		}
		return null;
	}
	
	public static void applyToDocument(TextEditor component, CharacterStyle style, TypedValueStore set, boolean forceNewUndoGroup) {
		// With forceNewUndoGroup the style is written, then the range settings are applied with
		// applyDefaults, and then an undo group named after the dialog title is started.
		if(forceNewUndoGroup) component.beginEdit();
		applyToSection(component, component.getDocument(), style, set);
		
		if(forceNewUndoGroup) {
			applyDefaults(component, set);
			component.startUndoGroup("页面设置");
		}
		
		// In a DocumentPane shown in a view mode other than 0, the pane is switched to mode 0 to
		// reach that mode's model and switched back. The style is then applied to that model as
		// well.
		if(component instanceof DocumentPane) {
			int mode = component.getViewMode();
			if(mode != 0) {
				component.setViewMode(0);
				DocumentModel model = ((DocumentPane)component).getDocument();
				component.setViewMode(mode);
				if(model != null) {
					applyToSection(component, model, style, set);
				}
			}
		}
	}
	
	public static void applyToSection(TextEditor component, DocumentModel model, CharacterStyle style, TypedValueStore set) {
		// The first call that finds index at -1 fixes it to 0 for all instances.
		AttrStyleManager manager = (AttrStyleManager)model.getStyleManager();
		if(index == -1) index = 0;
		
		// Style data 0 is cloned, so the width measured before the change comes from an unmodified
		// copy; the changed attributes are then stored under the name found at index.
		short[] bits = (short[])manager.getData(0).clone();
		AttributeSet2 extra = new AttributeSet2(bits);
		float span = computeInnerWidth(component, extra);
		EditorHelper.applyAttributes(manager, extra, style);
		manager.setDataByName(manager.getStringAt(index), extra.getRawAttributes(model));
		StylePanel.refreshLater(component.getMainControl());
		
		// When font size or character spacing was set and key 521 still equals the old inner
		// width, it is shifted by the difference. Example: old width 10.5 and new width 12 move
		// 521 from 10.5 to 12.
		float modTo = computeInnerWidth(component, extra);
		if((style.getFontSize() != -1.0F && style.isFontSizeSet()
			|| style.getCharacterSpacing() != -1.0F && style.isCharacterSpacingSet()
			) && set.getDouble(521) == span)
			set.setDouble(521, set.getDouble(521) - span + modTo);
		// Line pitch, column width and spacing are always recomputed; key 526 is recomputed only
		// when 521 still equals the width measured before the change.
		set.setDouble(522, DocumentViewUtils.computeScale(component.getDocument()));
		set.setDouble(527, computeColumnWidth(component, extra, set));
		set.setDouble(529, computeSpacing(component, extra, set));
		if(set.getDouble(521) == span)
			set.setDouble(526, computeMaxWidth(component, extra));
		set.setDouble(528, computeInnerWidth(component, extra));
	}
	
	/**
	 * Tells whether all sections share one A4 or B5 sized paper in the same orientation.
	 */
	public static boolean isStandardSize(TextEditor doc) {
		// The check fails for a null editor, for any page layout above 0, for sections whose
		// orientation or paper id differs, and for orientation 0.
		if(doc == null) return false;
		DocumentModel model = doc.getDocument();
		AttrStyleManager manager = (AttrStyleManager)model.getStyleManager();
		
		long start = model.getAreaStart(0L);
		long end = model.getAreaEnd(0L);
		TextRun run = SelectionUtil.getObjectAt(doc, start);

		CellRef info = run.getCellRef();
		short[] patterns = manager.getDashPattern(info);
		short[] set = manager.getOutlinePattern(info);
		
		if(manager.getPageLayout((CellRef)model) > 0) return false;
		
		int type = manager.getOrientation(patterns);
		int paper = manager.getValue31(set);
		int count = model.getParagraphCount(start);
		
		TextRun next;
		// Each step reassigns set to the next section's outline pattern, so the size test below
		// uses the last section visited, or the first when no later section exists.
		for(long pos = run.getEndOffset(model); pos <= end && count > 0; pos = next.getEndOffset(model), count--) {
			next = model.getLeafElement(pos);
			CellRef cell = next.getCellRef();
			short[] nextPatterns = manager.getDashPattern(cell);
			set = manager.getOutlinePattern(cell);

			if(type != manager.getOrientation(nextPatterns)) return false;
			if(paper != manager.getValue31(set)) return false;
		}
		if(type == 0) return false;

		float tmpWid = manager.getPageWidth(set);
		float tmpHei = manager.getPageHeight(set);
		// Sizes are compared in thousandths with a tolerance of 1000, in either orientation.
		// Example: width 595.35 and height 841.95 give differences of 0 and pass, as does the
		// swapped pair.
		if(Math.abs(tmpWid * 1000.0F - 595350.0F) < 1000.0F && Math.abs(tmpHei * 1000.0F - 841950.0F) < 1000.0F
			|| Math.abs(tmpHei * 1000.0F - 595350.0F) < 1000.0F && Math.abs(tmpWid * 1000.0F - 841950.0F) < 1000.0F)
			return true;
		if(Math.abs(tmpWid * 1000.0F - 515950.0F) < 1000.0F && Math.abs(tmpHei * 1000.0F - 728550.0F) < 1000.0F
			|| Math.abs(tmpHei * 1000.0F - 515950.0F) < 1000.0F && Math.abs(tmpWid * 1000.0F - 728550.0F) < 1000.0F)
			return true;
		return false;
	}
	
	public void loadCurrentRange() {
		long start = document.getSelectionStart();
		long end = document.getSelectionEnd();
		// In view mode 1 the selection collapses to its start, so only the section at the caret is
		// read.
		if(document.getViewMode() == 1) end = start;

		// A JalsaLio object selection replaces the range; insertPos is not consulted here.
		long[] pos = getJalsaLioRange(document, start, end);
		if(pos != null) {
			start = pos[0];
			end = pos[1];
		}
		fillFormFields(start, end);
	}
	
	public void fillFormFields(long start, long end) {
		DocumentModel model = document.getDocument();
		AttrStyleManager manager = (AttrStyleManager)model.getStyleManager();
		// Every field is seeded from the section at start; the loop below marks a field as mixed
		// at the first later section that disagrees.
		TextRun run = SelectionUtil.getObjectAt(document, start);
		CellRef info = run.getCellRef();
		short[] patterns = manager.getDashPattern(info);
		short[] set = manager.getOutlinePattern(info);
		
		settings.setInt(285, manager.getOrientation(patterns));
		settings.setInt(257, manager.getValue31(set));
		settings.setDouble(512, manager.getPageWidth(set));
		settings.setDouble(513, manager.getPageHeight(set));
		settings.setDouble(514, manager.getTopMargin(patterns));
		settings.setDouble(515, manager.getBottomMargin(patterns));
		settings.setDouble(516, manager.getLeftMargin(patterns));
		settings.setDouble(517, manager.getRightMargin(patterns));
		settings.setDouble(518, manager.getGutter(patterns));
		settings.setInt(258, manager.getGutterPosition((CellRef)model));
		settings.setInt(290, manager.isHidden2((CellRef)model) ? 2 : 0);
		settings.setInt(269, manager.getPageLayout((CellRef)model));
		settings.setInt(291, manager.getWritingMode(info));
		settings.setInt(275, manager.getLineCount(info));
		settings.setObject(778, getDefaults(info));
		
		changeFlag = new boolean[12];
		int paraNum = model.getParagraphCount(start);
		TextRun next;
		for(long pos = run.getEndOffset(model)
			; TextEditUtil.getTypeBits(start) == 0L && pos <= end && paraNum > 0
			; pos = next.getEndOffset(model), paraNum--) {
			next = model.getLeafElement(pos);
			CellRef cell = next.getCellRef();
			patterns = manager.getDashPattern(cell);
			set = manager.getOutlinePattern(cell);
			
			// Mixed markers: orientation -1, paper Integer.MIN_VALUE, sizes, margins and gutter
			// POSITIVE_INFINITY, writing mode -1, column count Integer.MIN_VALUE and column model
			// null.
			if(!changeFlag[0] && settings.getInt(285) != manager.getOrientation(patterns)) {
				settings.setInt(285, -1);
				changeFlag[0] = true;
			}
			if(!changeFlag[1] && settings.getInt(257) != manager.getValue31(set)) {
				settings.setInt(257, Integer.MIN_VALUE);
				changeFlag[1] = true;
			}
			if(!changeFlag[2] && settings.getDouble(512) != manager.getPageWidth(set)) {
				settings.setDouble(512, Double.POSITIVE_INFINITY);
				changeFlag[2] = true;
				// Key 295 is set to 1 whenever a size, margin or gutter is mixed; buildSettings
				// then leaves character and line pitch as they are.
				settings.setInt(295, 1);
			}
			if(!changeFlag[3] && settings.getDouble(513) != manager.getPageHeight(set)) {
				settings.setDouble(513, Double.POSITIVE_INFINITY);
				changeFlag[3] = true;
				settings.setInt(295, 1);
			}
			if(!changeFlag[4] && settings.getDouble(514) != manager.getTopMargin(patterns)) {
				settings.setDouble(514, Double.POSITIVE_INFINITY);
				changeFlag[4] = true;
				settings.setInt(295, 1);
			}
			if(!changeFlag[5] && settings.getDouble(515) != manager.getBottomMargin(patterns)) {
				settings.setDouble(515, Double.POSITIVE_INFINITY);
				changeFlag[5] = true;
				settings.setInt(295, 1);
			}
			if(!changeFlag[6] && settings.getDouble(516) != manager.getLeftMargin(patterns)) {
				settings.setDouble(516, Double.POSITIVE_INFINITY);
				changeFlag[6] = true;
				settings.setInt(295, 1);
			}
			if(!changeFlag[7] && settings.getDouble(517) != manager.getRightMargin(patterns)) {
				settings.setDouble(517, Double.POSITIVE_INFINITY);
				changeFlag[7] = true;
				settings.setInt(295, 1);
			}
			if(!changeFlag[8] && settings.getDouble(518) != manager.getGutter(patterns)) {
				settings.setDouble(518, Double.POSITIVE_INFINITY);
				changeFlag[8] = true;
				settings.setInt(295, 1);
			}
			if(!changeFlag[9] && settings.getInt(291) != manager.getWritingMode(cell)) {
				settings.setInt(291, -1);
				changeFlag[9] = true;
			}
			// column
			if(!changeFlag[10] && settings.getInt(275) != manager.getLineCount(cell)) {
				settings.setInt(275, Integer.MIN_VALUE);
				changeFlag[10] = true;
			}
			// The stored column model is not null at this point until flag 11 is set, because
			// createDefaults always returns a new object.
			if(!changeFlag[11] && !settings.getObject(778).equals(getDefaults(cell))) {
				settings.setObject(778, null);
				changeFlag[11] = true;
			}
		}
		// With a consistent paper the index is looked up from the last section's size, with width
		// and height swapped when its orientation is 0. Example: a stored 842 x 595 page with
		// orientation 0 is looked up as 595 x 842.
		if(settings.getInt(257) != Integer.MIN_VALUE) {
			double wid = manager.getPageWidth(set);
			double hei = manager.getPageHeight(set);
			if(manager.getOrientation(patterns) == 0) {
				wid = manager.getPageHeight(set);
				hei = manager.getPageWidth(set);
			}
			settings.setInt(257, findPaperIndex(wid, hei));
		}
	}
	
	@Override
	protected TypedValueStore notifyCallback(TypedValueStore set) {
		// Key 257 is turned into a paper id only for the callback, unless key 16 is set, and is
		// restored after the call.
		if(callback != null) {
			Vector list = new Vector<>(1);
			int paper = set.getInt(257);
			set.setInt(257, toPaperId(set.getInt(257)));
			if(set.getBoolean(16)) set.setInt(257, paper);
			list.add(set);
			// Unless orientation is mixed, it is derived from the page size: width greater than
			// height gives 0, otherwise 1. Example: 842 x 595 gives 0. This value is not restored.
			if(set.getInt(285) != -1)
				set.setInt(285, set.getDouble(512) > set.getDouble(513) ? 0 : 1);
			callback.execute(list, 42, 0);
			set.setInt(257, paper);
		}
		return set;
	}
	
	public static void applyDefaults(TextEditor component, TypedValueStore set) {
		// Uses the live caret and selection, since no substitute ranges are given.
		applyAll(component, set, null);
	}
	
	/**
	 * Applies the settings to the chosen range; SUBS, when given, replaces the current selection.
	 */
	public static void applyAll(TextEditor component, TypedValueStore set, long[] subs) {
		DocumentModel model = component.getDocument();
		AttrStyleManager manager = (AttrStyleManager)model.getStyleManager();
		
		// Key 266 selects one of the names stored under key 777, and that name chooses the branch
		// below; a missing list again defaults to the whole-document name.
		int range = set.getInt(266);
		String[] ranges = (String[])set.getObject(777);
		if(ranges == null) {
			ranges = new String[range + 1];
			ranges[range] = "整篇文档";
		}
		// When key 25 is clear, each section rebuilds its own column model from its attributes.
		// When it is set, the dialog's model under key 778 is used for all sections.
		boolean next = set.getBoolean(25);
		ColumnModel defaultColumns = (ColumnModel)set.getObject(778);
		// adjustPadding may replace the model under key 778 and set key 19, which buildSettings
		// reads.
		adjustPadding(set, defaultColumns);
		int layout = set.getInt(291);
		
		// Bounds of the current page's container, or an empty CharStyle, serve as the comparison
		// context that isSamePageSetup receives in the neighbour propagation.
		Container2 container = EditorHelper.getNavigationService().findContainer(model, LayoutUtils.getCurrentPage(component, 0));
		CharStyle start = null;
		if(container != null) start = container.getBounds();
		if(start == null) start = new CharStyle();
		
		if(ranges[range].equals("整篇文档")) {
			int paras = model.getParagraphCount(0L);
			// Every paragraph receives its own attribute set over its whole extent. A change of
			// writing mode realigns shapes and, where the model supports direction, restyles the
			// range and toggles overlays.
			for(int i = 0; i < paras; i++) {
				TextRun run = model.getParagraph(0L, i);
				int old = manager.getWritingMode(run);
				CellRef info = run.getCellRef();
				if(!next) {
					defaultColumns = createDefaults(manager, info);
					adjustPadding(set, defaultColumns);
				}
				
				AttributeSet2 cof = buildSettings(component, model, manager, set, info, defaultColumns);
				long offset = run.getStartOffset(model);
				long endOffset = run.getEndOffset(model);
				model.applyAttributes(offset, endOffset - offset, cof);
				
				if(layout != old) {
					((ShapeEditor)component.getShapeMediator()).alignObjects(old, layout, offset, endOffset - offset);
					if(TableHelper.supportsDirection(model)) {
						// Writing modes 0 and 4 get applyStyleInRange; the overlay is updated only
						// when the old and new modes differ in direction.
						if(layout == 0 || layout == 4)
							DocumentViewUtils.applyStyleInRange(component, offset, endOffset, layout);
						if(!DirectionUtil.isSameDirection(old, layout))
							DocumentViewUtils.setOverlayVisible(component, run.getStartOffset(model), run.getEndOffset(model), DirectionUtil.needsOverlay(old, layout));
					}
				}
			}
		} else if(ranges[range].equals("插入点之后")) {
			long start1 = component.getCaret().getDot();
			if(subs != null) start1 = subs[2];
			// split the section at the caret when it is inside a run
			if(TextEditUtil.getTypeBits(start1) == 0L && start1 != model.getLeafElement(start1).getStartOffset(model)) {
				// A single collapsed range at the caret is formatted with mode 3 to split the
				// section there.
				long[] newRanges = new long[4];
				newRanges[0] = 1L;
				newRanges[2] = start1;
				newRanges[3] = start1;
				FormatUtil.applyRangeFormat(component, newRanges, 3, 0, component.getEditStyle());
				// The start is advanced by one past the split, so the loop begins at the section
				// that follows it.
				start1 += 1L;
			}
			
			int paras = model.getParagraphIndex(start1);
			int end = model.getParagraphCount(0L);
			for(; paras < end; paras++) {
				TextRun run = model.getParagraph(0L, paras);
				int old = manager.getWritingMode(run);
				AttributeSet2 info = TextEditUtil.copyStyleArray(model, run.getCellRef());
				if(!next) {
					defaultColumns = createDefaults(manager, info);
					adjustPadding(set, defaultColumns);
				}
				
				AttributeSet2 cof = buildSettings(component, model, manager, set, info, defaultColumns);
				long offset = run.getStartOffset(model);
				long endOffset = run.getEndOffset(model);
				model.applyAttributes(offset, endOffset - offset, cof);

				if(layout != old) {
					((ShapeEditor)component.getShapeMediator()).alignObjects(old, layout, offset, endOffset - offset);
				}
			}
			// Overlays cover everything from the start to the end of area 0 when the new writing
			// mode is neither 0 nor 4.
			if(layout != 0 && layout != 4) {
				DocumentViewUtils.setOverlayVisible(component, start1, model.getParagraphEnd(0L), true);
			}
		} else if(ranges[range].equals("本节")) {
			long start1 = component.getCaret().getDot();
			if(subs != null) start1 = subs[2];
			// The attributes go to the first position of the caret's section only; applyLeftward
			// with range 2 then carries them to neighbours on both sides that are joined by a page
			// break and share the setup.
			TextRun run = SelectionUtil.getObjectAt(component, start1);
			int old = manager.getWritingMode(run);
			
			long offset = run.getStartOffset(model);
			long endOffset = run.getEndOffset(model);
			
			CellRef info = run.getCellRef();
			int sectionStart = manager.getSectionStart(info);
			short[] grayscales = manager.getOutlinePattern(info);
			AttributeSet2 cof = buildSettings(component, model, manager, set, info, defaultColumns);
			model.applyAttributes(offset, 1L, cof);
			applyLeftward(model, manager, start, cof, run, offset, endOffset, 2);
			// The new size is truncated to two decimals before comparison. Example: 595.357
			// becomes (int)59535.7 / 100 = 595.35. isBegin is true when the stored size differs
			// from that value.
			float leftIndent = (int)((float)set.getDouble(512) * 10000.0F / 100.0F) / 100.0F;
			float upIndent = (int)((float)set.getDouble(513) * 10000.0F / 100.0F) / 100.0F;
			boolean isBegin = !(manager.getPageWidth(grayscales) == leftIndent && manager.getPageHeight(grayscales) == upIndent);
			
			// When the paper or orientation changed and the size differs, a section-start value of
			// 1 is reset to 0 on this section, unless it begins the document, and on the section
			// that follows it.
			if(needRelayout && sectionStart == 1 && isBegin) {
				AttributeSet2 reset = new AttributeSet2();
				manager.setSectionStart(reset, 0);
				if(run.getStartOffset(model) != 0L) model.applyAttributes(offset, 1L, reset);
			}
			if(needRelayout && run.getEndOffset(model) <= model.getParagraphEnd(0L) && isBegin
				&& manager.getSectionStart(model.getLeafElement(endOffset)) == 1) {
				AttributeSet2 reset = new AttributeSet2();
				manager.setSectionStart(reset, 0);
				model.applyAttributes(endOffset, 1L, reset);
			}
			
			if(layout != old) ((ShapeEditor)component.getShapeMediator()).alignObjects(old, layout, offset, endOffset - offset);
			if(layout != 0 && layout != 4) {
				DocumentViewUtils.setOverlayVisible(component, run.getStartOffset(model), run.getEndOffset(model), true);
			}
		} else if(ranges[range].equals("所选文字")) {
			long start1 = component.getSelectionStart();
			long end = component.getSelectionEnd();
			if(subs != null) {
				start1 = subs[2];
				end = subs[3];
			}
			long[] arr = getJalsaLioRange(component, start1, end);
			if(arr != null) {
				start1 = arr[0];
				end = arr[1];
			}
			
			// Selection types 8, 3, 2, 10, 9 and 4 inside a table widen the range to whole rows,
			// from the row at the start to the row holding the last selected position.
			int type = BorderResolver.getSelectionType(component);
			boolean needExpand = type == 8 || type == 3 || type == 2 || type == 10 || type == 9 || type == 4;
			ShapeNode mg = TableHelper.getTableAt(start1, model);
			if(needExpand && mg != null) {
				long[] pos = component.hasRangeSelection() ? 
						component.getCaret().getSelectionRanges() : BorderResolver.getCellRanges(component);
				long posEnd = pos[pos.length - 1];
				start1 = mg.getRowAtOffset(start1, model).getStartTime();
				end = mg.getRowAtOffset(posEnd - 1L, model).getEndTime();
			}
			
			updateRanges = null;
			// A start inside a table but not in row position 0 is moved by snapToPage.
			if(mg != null && mg.getRowAtOffset(start1, model).getPosition() != 0) {
				start1 = mg.snapToPage(component, model, start1, false);
			}
			// When start lies after the area's start position and not at an element start, a break
			// is inserted there, and start and end shift by one to follow the inserted position.
			if(start1 > DocumentViewUtils.getStartPosition(model, start1)
				&& start1 != model.getLeafElement(start1).getStartOffset(model)) {
				model.insertAt(start1, component.getEditStyle(), 3, 0);
				start1 += 1L;
				end += 1L;
			}
			
			ShapeNode endTable = TableHelper.getTableAt(end, model);
			if(endTable != null) {
				end = endTable.snapToPage(component, model, end, false);
			}
			// The same split at end needs no shift, because the inserted position comes after the
			// range.
			if(end < DocumentViewUtils.getEndPosition(model, end)
				&& end != model.getLeafElement(end).getStartOffset(model)) {
				model.insertAt(end, component.getEditStyle(), 3, 0);
			}
			// The caret is set to the new section range, which is why updateRanges is cleared
			// above.
			component.getCaret().setPosition(start1);
			component.getCaret().setEnd(end);
			
			TextRun run = model.getLeafElement(start1);
			long offset = run.getStartOffset(model);
			long endOffset = run.getEndOffset(model);
			int old = manager.getWritingMode(run);
			// Attributes are built from a copy of the section's style array and written to its
			// first position only.
			AttributeSet2 info = TextEditUtil.copyStyleArray(model, run.getCellRef());
			if(!next) {
				defaultColumns = createDefaults(manager, info);
				adjustPadding(set, defaultColumns);
			}
			
			AttributeSet2 cof = buildSettings(component, model, manager, set, info, defaultColumns);
			model.applyAttributes(run.getStartOffset(model), 1L, cof);
			if(layout != old) {
				((ShapeEditor)component.getShapeMediator()).alignObjects(old, layout, offset, endOffset - offset);
			}
			if(layout != 0 && layout != 4) {
				DocumentViewUtils.setOverlayVisible(component, run.getStartOffset(model), run.getEndOffset(model), true);
			}
		} else if(ranges[range].equals("所选节")) {
			// Substitute ranges replace the live selection when given; a JalsaLio object collapses
			// them into one pair.
			long[] pos = subs == null ? component.getSelections() : subs;
			long[] arr = getJalsaLioRange(component, pos[2], pos[3]);
			if(arr != null) {
				long[] tmp = new long[4];
				tmp[0] = 1L;
				tmp[2] = arr[0];
				tmp[3] = arr[1];
				pos = tmp;
			}
			
			// Sizes truncated to two decimals, used to tell whether a section's paper size really
			// changes.
			float leftIndent = (int)((float)set.getDouble(512) * 10000.0F / 100.0F) / 100.0F;
			float upIndent = (int)((float)set.getDouble(513) * 10000.0F / 100.0F) / 100.0F;
			for(int i = (int)pos[0]; i > 0; i--) {
				long start1 = pos[2 * i];
				long end = pos[2 * i + 1];
				// Pairs run from last to first. A pair whose start lies in the same element as the
				// last pair's start is skipped, except for the last pair itself.
				if(i == (int)pos[0] || model.getLeafElement(start1) != model.getLeafElement(pos[2 * (int)pos[0]])) {
					long flags = TextEditUtil.getTypeBits(start1);
					LayoutUtils.scrollToBlock(component, pos[2 * i]);
					// For these two type-bit values the view scrolls to the block and both ends
					// are replaced by the anchor position under the caret point.
					if(flags == 1152921504606846976L || flags == 2305843009213693952L) {
						Point point = component.getCaret().getCaretPoint();
						Anchor ank = LayoutUtils.findNodeAtPoint(component, point.x, point.y);
						start1 = ank.getPosition(model);
						end = ank.getPosition(model);
					}
					int paras = model.getParagraphIndex(start1);
					// end - 1 keeps a range that ends exactly where the next section starts from
					// reaching into it; a collapsed range uses end itself.
					int stop = model.getParagraphIndex(start1 == end ? end : end - 1L);
					
					boolean isBegin = false;
					for(int j = paras; j <= stop; j++) {
						TextRun run = model.getParagraph(start1, j);
						if(run != null) {
							int old = manager.getWritingMode(run);
							CellRef info = run.getCellRef();
							long offset = run.getStartOffset(model);
							long endOffset = run.getEndOffset(model);
							if(!next) {
								defaultColumns = createDefaults(manager, info);
								adjustPadding(set, defaultColumns);
							}
							
							short[] grayscales = manager.getOutlinePattern(info);
							AttributeSet2 cof = buildSettings(component, model, manager, set, info, defaultColumns);
							
							// For the first section of each pair, when needRelayout is set, its
							// section start is 1 and its size changes, the new set clears the
							// section start and isBegin is recorded.
							if(needRelayout && j == paras && manager.getSectionStart(run.getCellRef()) == 1
								&& !(manager.getPageWidth(grayscales) == leftIndent && manager.getPageHeight(grayscales) == upIndent)) {
								isBegin = true;
								manager.setSectionStart(cof, 0);
							}
							
							model.applyAttributes(run.getStartOffset(model), 1L, cof);
							// One section propagates both ways (2). The first of several
							// propagates backwards (0), the last forwards (1), and middle sections
							// do not propagate.
							if(paras == stop)
								applyLeftward(model, manager, start, cof, run, offset, endOffset, 2);
							else if(j == paras) {
								applyLeftward(model, manager, start, cof, run, offset, endOffset, 0);
							} else if(j == stop) {
								applyLeftward(model, manager, start, cof, run, offset, endOffset, 1);
							}
							
							if(layout != old) {
								((ShapeEditor)component.getShapeMediator()).alignObjects(old, layout, offset, endOffset - offset);
							}
						}
						// Overlays are switched on for writing modes other than 0 and 4.
						if(layout != 0 && layout != 4) {
							DocumentViewUtils.setOverlayVisible(component, run.getStartOffset(model), run.getEndOffset(model), true);
						}
					}
					// the section after the selection starts a new page again
					if(needRelayout && isBegin) {
						// The section right after the last one handled has its section-start value
						// of 1 cleared when a relayout began inside the pair.
						stop++;
						if(stop < model.getLineCount()) {
							TextRun run = model.getParagraphAt(stop);
							if(manager.getSectionStart(run) == 1) {
								AttributeSet2 cof = new AttributeSet2();
								manager.setSectionStart(cof, 0);
								model.applyAttributes(run.getStartOffset(model), 1L, cof);
							}
						}
					}
				}
			}
		}
		// Document-wide values are written once after all sections, and needRelayout is cleared so
		// the next pass starts fresh.
		commitSettings(model, set);
		needRelayout = false;
	}
	
	private static void applyLeftward(DocumentModel model, CellFormat manager, CharStyle start, CellRef cof, TextRun run, long offset, long end, int range) {
		if(model.getCharAt(end - 1L) != '\f') return; // only when the section ends with a page break
		// The runs on either side of the page break must share the setup; range 0 then walks
		// backwards, 1 forwards and any other value both ways.
		TextRun before = model.getRunBefore(end - 1L);
		TextRun after = model.getLeafElement(end - 1L);
		if(manager.isSamePageSetup(before, after, start)) {
			if(range == 0) {
				applyRightward(model, manager, start, cof, run, before, after, offset, end);
			} else if(range == 1) {
				applyDecorations(model, manager, start, cof, run, before, after, offset, end);
			} else {
				applyRightward(model, manager, start, cof, run, before, after, offset, end);
				applyDecorations(model, manager, start, cof, run, before, after, offset, end);
			}
		}
	}
	
	/**
	 * Applies the attributes to the preceding sections that share the same page setup.
	 */
	private static void applyRightward(DocumentModel model, CellFormat manager, CharStyle start, CellRef cof, TextRun run, TextRun before, TextRun after, long offset, long end) {
		// The walk starts at the element just before offset and applies cof to its first position
		// while the page break ending it joins sections with the same setup. It stops at document
		// start or when the element repeats.
		TextRun current = model.getLeafElement(offset - 1L);
		TextRun from = run;
		current.getStartOffset(model);
		long currentEnd = current.getEndOffset(model);
		
		boolean isEqual = manager.isSamePageSetup(model.getRunBefore(currentEnd - 1L), model.getLeafElement(currentEnd - 1L), start);
		while(isEqual && current != from) {
			long currentStart = current.getStartOffset(model);
			current.getEndOffset(model);
			model.applyAttributes(currentStart, 1L, cof);
			
			from = current;
			if(currentStart < 1L) break;
			current = model.getLeafElement(currentStart - 1L);
			long previousEnd = current.getEndOffset(model);
			isEqual = manager.isSamePageSetup(model.getRunBefore(previousEnd - 1L), model.getLeafElement(previousEnd - 1L), start);
		}
	}
	
	/**
	 * Applies the attributes to the following sections that share the same page setup.
	 */
	private static void applyDecorations(DocumentModel model, CellFormat manager,
			CharStyle start, CellRef cof,
			TextRun run, TextRun before, TextRun after, long offset, long end) {
		// The element at end always receives cof, because the do-while applies before testing. The
		// walk stops past the end of area 0, when the setup differs or when the element repeats.
		TextRun current = model.getLeafElement(end);
		current.getStartOffset(model);
		current.getEndOffset(model);
		
		TextRun from;
		boolean isEqual;
		do {
			long currentStart = current.getStartOffset(model);
			long currentEnd = current.getEndOffset(model);
			model.applyAttributes(currentStart, 1L, cof);
			
			from = current;
			if(currentEnd > model.getAreaEnd(0L)) return;
			isEqual = manager.isSamePageSetup(model.getRunBefore(currentEnd - 1L), model.getLeafElement(currentEnd - 1L), start);
			current = model.getLeafElement(currentEnd);
		} while(isEqual && current != from);
	}
	
	/**
	 * Saves the document wide settings into the model.
	 */
	private static void commitSettings(DocumentModel model, TypedValueStore set) {
		AttrStyleManager manager = (AttrStyleManager)model.getStyleManager();
		// Only document-wide values are collected: the gutter position from key 2, hidden state
		// and page layout from key 3, and ratios and glyph values from key 18, each with its mixed
		// sentinel skipped.
		AttributeSet2 cof = new AttributeSet2();
		
		if(set.getBoolean(2) && set.getInt(258) != -1) {
			manager.setValue42(cof, set.getInt(258));
		}
		
		if(set.getBoolean(3)) {
			// Key 290 is tri-state: 1 means mixed and is skipped; 0 and 2 set the hidden flag to
			// false or true.
			if(set.getInt(290) != 1)
				manager.setHidden(cof, set.getInt(290) != 0);
			if(set.getInt(269) != -1)
				manager.setPageLayout(cof, set.getInt(269));
			if(set.getInt(270) != -1)
				manager.setPageLayoutOption(cof, set.getInt(270));
		}
		
		if(set.getBoolean(18)) {
			// Descent and leading ratios are written only when not Double.MIN_VALUE and strictly
			// positive.
			if(set.getDouble(530) != Double.MIN_VALUE && set.getDouble(530) > 0.0)
				manager.setDescentRatio(cof, (float)set.getDouble(530));
			if(set.getDouble(531) != Double.MIN_VALUE && set.getDouble(531) > 0.0)
				manager.setLeadingRatio(cof, (float)set.getDouble(531));
			if(set.getInt(293) != Integer.MIN_VALUE)
				manager.setGlyphIndex(cof, set.getInt(293));
			if(set.getInt(294) != Integer.MIN_VALUE)
				manager.setGlyphCount(cof, set.getInt(294));
		}
		
		// The style is added only when at least one value was set.
		if(cof.getRawAttributes(null) != null && cof.size() > 0) {
			model.addStyle(cof);
		}
	}
	
	/**
	 * Recomputes the columns for a page layout that halves the page.
	 */
	private static void adjustPadding(TypedValueStore set, ColumnModel column) {
		// Columns are recomputed only for layouts other than 0 and 1, and only when a non-empty
		// column model exists.
		int layout = set.getInt(269);
		if(layout != 0 && layout != 1) {
			if(column != null && column.getColumnCount() != 0) {
				// Dialog values are converted to points before the column helpers use them.
				float wid = DlgUtility.toPoints((float)set.getDouble(512));
				float hei = DlgUtility.toPoints((float)set.getDouble(513));
				float leftIndent = DlgUtility.toPoints((float)set.getDouble(516));
				float rightIndent = DlgUtility.toPoints((float)set.getDouble(517));
				float upIndent = DlgUtility.toPoints((float)set.getDouble(514));
				float downIndent = DlgUtility.toPoints((float)set.getDouble(515));
				float exT = DlgUtility.toPoints((float)set.getDouble(518));
				int gutterPos = set.getInt(258);
				int direction = set.getInt(291);
				
				// Layout 2 halves the width when orientation 285 is 0 and the height otherwise;
				// layouts 3 and 4 pass half the width. Fixed-width models rebuild their gaps and
				// others scale their widths.
				if(layout == 2) {
					if(set.getInt(285) == 0) wid /= 2.0F;
					else hei /= 2.0F;
					
					if(column.isFixedWidth()) {
						column = ColumnDialog.buildGapWidths(wid, leftIndent, rightIndent, hei, upIndent, downIndent, column.getColumnCount()
							, direction, gutterPos, exT, column);
					} else {
						column = ColumnDialog.scaleWidths(wid, leftIndent, rightIndent, hei, upIndent, downIndent, column.getColumnCount()
							, direction, gutterPos, exT, column);
					}
				} else if(layout == 3 || layout == 4) {
					float half = wid / 2.0F;
					if(column.isFixedWidth()) {
						column = ColumnDialog.buildGapWidths(half, leftIndent, rightIndent, hei, upIndent, downIndent, column.getColumnCount()
							, direction, gutterPos, exT, column);
					} else {
						column = ColumnDialog.scaleWidths(half, leftIndent, rightIndent, hei, upIndent, downIndent, column.getColumnCount()
							, direction, gutterPos, exT, column);
					}
				}
				// Any other layout keeps the model unchanged but still stores it; key 19 lets
				// buildSettings apply columns even when key 5 is clear.
				set.setObject(778, column);
				set.setBoolean(19, true);
				return;
			}
			return;
		}
	}
	
	private static AttributeSet2 buildSettings(TextEditor component, DocumentModel doc, CellFormat manager, TypedValueStore set
		, CellRef info, ColumnModel columnSets) {
		// The three pattern arrays are copied, so the setters work on copies and the originals
		// stay available to detect paper and orientation changes.
		short[] pattern = manager.getDashPattern(info);
		short[] grayscalePattern = manager.getOutlinePattern(info);
		short[] shadowPattern = manager.getShadowList(info);
		short[] patternNew = new short[pattern.length];
		short[] grayscalePatternNew = new short[grayscalePattern.length];
		short[] shadowPatternNew = new short[shadowPattern.length];
		System.arraycopy(pattern, 0, patternNew, 0, pattern.length);
		System.arraycopy(grayscalePattern, 0, grayscalePatternNew, 0, grayscalePattern.length);
		System.arraycopy(shadowPattern, 0, shadowPatternNew, 0, shadowPattern.length);
		AttributeSet2 cof = new AttributeSet2();
		
		if(set.getBoolean(2)) {
			boolean isRevert = false;
			// Paper index: when PageSetup.paperIds is non-empty and the index is not -1, an
			// in-range index is replaced by its id; an empty or missing table or an index of -1
			// gives -1. The mapped id is stored only with key 16, otherwise the raw key 257 value
			// is.
			if(set.getInt(257) != Integer.MIN_VALUE) {
				int paperId = set.getInt(257);
				int[] ids = PageSetup.paperIds;
				if(ids != null && paperId != -1 && ids.length != 0) {
					if(paperId < ids.length && paperId > -1) {
						paperId = ids[paperId];
					}
				} else paperId = -1;
				if(set.getBoolean(16)) grayscalePatternNew = manager.setValue31(grayscalePatternNew, paperId);
				else grayscalePatternNew = manager.setValue31(grayscalePatternNew, set.getInt(257));
				if(manager.getValue31(grayscalePatternNew) != manager.getValue31(grayscalePattern))
					needRelayout = true;
			}
			if(set.getDouble(512) != Double.POSITIVE_INFINITY) {
				grayscalePatternNew = manager.setPageWidth(grayscalePatternNew, (float)set.getDouble(512));
			}
			if(set.getDouble(513) != Double.POSITIVE_INFINITY) {
				grayscalePatternNew = manager.setPageHeight(grayscalePatternNew, (float)set.getDouble(513));
			}
			// A changed orientation sets needRelayout and swaps width and height to match.
			// Example: orientation 1 with 842 x 595 becomes 595 x 842, and isRevert is set.
			if(set.getInt(285) != -1) {
				patternNew = manager.setValue39(patternNew, set.getInt(285));
				if(manager.getOrientation(patternNew) != manager.getOrientation(pattern)) {
					needRelayout = true;
					float bg = manager.getPageWidth(grayscalePatternNew);
					float ed = manager.getPageHeight(grayscalePatternNew);
					if(set.getInt(285) == 1) {
						if(bg > ed) {
							isRevert = true;
							grayscalePatternNew = manager.setPageHeight(manager.setPageWidth(grayscalePatternNew, ed), bg);
						}
					} else if(set.getInt(285) == 0 && bg < ed) {
						isRevert = true;
						grayscalePatternNew = manager.setPageHeight(manager.setPageWidth(grayscalePatternNew, ed), bg);
					}
				}
			}
			if(set.getDouble(514) != Double.POSITIVE_INFINITY) {
				patternNew = manager.setTopMargin(patternNew, (float)set.getDouble(514));
			}
			if(set.getDouble(515) != Double.POSITIVE_INFINITY) {
				patternNew = manager.setPercent46(patternNew, (float)set.getDouble(515));
			}
			if(set.getDouble(516) != Double.POSITIVE_INFINITY) {
				patternNew = manager.setLeftMargin(patternNew, (float)set.getDouble(516));
			}
			if(set.getDouble(517) != Double.POSITIVE_INFINITY) {
				patternNew = manager.setRightMargin(patternNew, (float)set.getDouble(517));
			}
			if(set.getDouble(518) != Double.POSITIVE_INFINITY) {
				patternNew = manager.setGutter(patternNew, (float)set.getDouble(518));
			}
			float top = manager.getTopMargin(patternNew);
			float bottom = manager.getBottomMargin(patternNew);
			float left = manager.getLeftMargin(patternNew);
			float right = manager.getRightMargin(patternNew);
			AppContext2 ac = component.getMainControl();
			// When the main control has this attribute, the four resulting margins, each rounded
			// with DlgUtility.round(…, 3), also go to the print configuration.
			if(ac.getAttribute("printSetForLastPageMargin") != null) {
				int[] st = {DlgUtility.round(top, 3), DlgUtility.round(bottom, 3),
						DlgUtility.round(left, 3), DlgUtility.round(right, 3)};
				ac.getPrintConfig().setMargins(st);
			}
			
			boolean useChapter = ((AttrStyleManager)manager).getFlagAttr((CellRef)doc);
			// rotate the margins together with the paper
			if(isRevert && !useChapter) {
				if(set.getInt(285) == 0) {
					patternNew = manager.setRightMargin(manager.setLeftMargin(manager.setPercent46(manager.setTopMargin(patternNew, left), right), bottom), top);
				} else {
					patternNew = manager.setRightMargin(manager.setLeftMargin(manager.setPercent46(manager.setTopMargin(patternNew, right), left), top), bottom);
				}
			}
		}
		if(set.getBoolean(3)) {
			// The dialog's section-start value is mapped back with mapPrintIndex, for example 2
			// becomes 0.
			if(set.getInt(267) != -1)
				manager.setSectionStart(cof, mapPrintIndex(set.getInt(267)));
			if(set.getInt(268) != -1)
				manager.setLineNumbering(cof, set.getInt(268));
			// Odd/even is written only for 0 or 2, so both the mixed 1 and the disabled -1 are
			// skipped.
			if(set.getInt(288) == 0 || set.getInt(288) == 2)
				manager.setOddEvenDifferent(cof, set.getInt(288) != 0);
			if(set.getInt(289) != 1) {
				manager.setFirstPageDifferent(cof, set.getInt(289) != 0);
				// A first-page change also copies the section's numbering style and enables it
				// only when the first page is not different (289 == 0).
				NumberingStyle bs = (NumberingStyle)((AttrStyleManager)manager).getBorderSpec(info).clone();
				bs.setEnabled(set.getInt(289) == 0);
				((AttrStyleManager)manager).setBorderSpec(cof, bs);
			}
			if(set.getDouble(519) != Double.MIN_VALUE)
				patternNew = manager.setHeaderDistance(patternNew, (float)set.getDouble(519));
			if(set.getDouble(520) != Double.MIN_VALUE)
				patternNew = manager.setFooterDistance(patternNew, (float)set.getDouble(520));
			if(set.getInt(265) != -1)
				manager.setVerticalAlignment(cof, set.getInt(265));
			if(set.getInt(269) != -1)
				manager.setPageLayout(cof, set.getInt(269));
		}
		if(set.getBoolean(4)) {
			// Text-frame values are written unless they hold the mixed sentinels that event 11
			// sets.
			if(set.getInt(271) != 1)
				manager.setUnderlined(cof, set.getInt(271) != 0);
			if(set.getInt(272) != Integer.MIN_VALUE)
				manager.setScaleX(cof, set.getInt(272));
			if(set.getDouble(525) != Double.MIN_VALUE)
				manager.setScaleY(cof, (float)set.getDouble(525));
			if(set.getInt(273) != Integer.MIN_VALUE)
				manager.setSkewX(cof, set.getInt(273));
			if(set.getInt(274) != -1)
				manager.setSkewY(cof, set.getInt(274));
		}
		if(set.getBoolean(27)) {
			// Stored positions are turned back into codes; a position of -1 or one beyond the
			// array writes -1.
			short[] codes = (short[])set.getObject(782);
			int bottomIndex = set.getInt(299);
			manager.setBottom(cof, bottomIndex != -1 ? codeAt(component, bottomIndex, codes) : -1);
			int leftIndex = set.getInt(300);
			manager.setLeft(cof, leftIndex != -1 ? codeAt(component, leftIndex, codes) : -1);
		}
		if(set.getBoolean(5)) {
			if(set.getInt(291) != -1)
				manager.setWritingMode(cof, set.getInt(291));
			// Columns are written only when the count is not mixed and key 25 allows the dialog's
			// model.
			if(set.getInt(275) != Integer.MIN_VALUE && set.getBoolean(25)) {
				ColumnModel cof1 = (ColumnModel)set.getObject(778);
				if(cof1 != null) {
					manager.setIndentStops(cof, cof1.getWidths());
					manager.setTabStops(cof, cof1.getGaps());
					manager.setJustified(cof, cof1.isJustified());
					manager.setFirstLineIndent(cof, cof1.isFixedWidth());
					manager.setLineCount(cof, set.getInt(275));
				}
			}
			if(set.getInt(276) != -1)
				shadowPatternNew = manager.setGridMode(shadowPatternNew, set.getInt(276));
			// Key 295 must be 0 for pitches to be written; fillFormFields and the pitch
			// computations set it to 1 when page values are mixed.
			if(set.getInt(295) == 0 && set.getDouble(521) != Double.MIN_VALUE)
				shadowPatternNew = manager.setCharSpacing(shadowPatternNew, (float)set.getDouble(521));
			if(set.getInt(295) == 0 && set.getDouble(522) != Double.MIN_VALUE)
				shadowPatternNew = manager.setLineSpacing(shadowPatternNew, (float)set.getDouble(522));
			manager.setShadowList(cof, shadowPatternNew);
		} else if(set.getBoolean(19) && set.getInt(275) != Integer.MIN_VALUE) {
			if(set.getBoolean(25)) {
				ColumnModel cof1 = (ColumnModel)set.getObject(778);
				if(cof1 != null) {
					manager.setIndentStops(cof, cof1.getWidths());
					manager.setTabStops(cof, cof1.getGaps());
					manager.setJustified(cof, cof1.isJustified());
					manager.setFirstLineIndent(cof, cof1.isFixedWidth());
					manager.setLineCount(cof, set.getInt(275));
				}
			} else if(columnSets != null) {
				manager.setIndentStops(cof, columnSets.getWidths());
				manager.setTabStops(cof, columnSets.getGaps());
				manager.setJustified(cof, columnSets.isJustified());
				manager.setFirstLineIndent(cof, columnSets.isFixedWidth());
				manager.setLineCount(cof, columnSets.getColumnCount());
			}
		}
		
		// Dash and outline patterns are written even when unchanged; the shadow list only under
		// key 5.
		manager.setDashPattern(cof, patternNew);
		manager.setOutlinePattern(cof, grayscalePatternNew);
		return cof;
	}
	
	public TypedValueStore getSettings() {
		return settings;
	}
	
	private int getRangeType() {
		DocumentModel model = document.getDocument();
		int mode = 0;
		long start, end;
		// Mode codes feed getRangeNames: 9 or 10 for the special type bits, otherwise 0 to 4 from
		// the selection shape and tables.
		if(insertPos != -1L) {
			start = insertPos;
			end = insertPos;
		} else {
			start = document.getSelectionStart();
			end = document.getSelectionEnd();
			long[] arr = getJalsaLioRange(document, start, end);
			if(arr != null) {
				start = arr[0];
				end = arr[1];
			}
		}
		
		boolean tIsUnique = model.getLineCount() == 1;
		
		if(TextEditUtil.getTypeBits(start) != 1152921504606846976L && TextEditUtil.getTypeBits(start) != 2305843009213693952L) {
			// isEntire: one end sits at an element start and the two ends are exactly one
			// paragraph apart.
			boolean isEntire = (start == model.getLeafElement(start).getStartOffset(model)
				|| end == model.getLeafElement(end).getStartOffset(model))
				 && model.getParagraphIndex(start) + 1 == model.getParagraphIndex(end);
			boolean isParaChanged = model.getParagraphIndex(start) != model.getParagraphIndex(end) && !isEntire;
			
			int amount;
			// amount is 0 for one collapsed range, 1 for one non-empty range and 2 for several
			// ranges.
			if(document.getSelections()[0] == 1L) {
				if(start == end) amount = 0;
				else amount = 1;
			} else amount = 2;
			
			// With a single line only a selection changes the mode to 1. Example: a caret inside a
			// table in a longer model gives mode 4, whose name list has two entries and index 0.
			if(tIsUnique) {
				if(amount > 0)
					mode = 1;
			} else if(amount == 0) { // no selection
				mode = 2;
				if(TableHelper.hasTableAt(model, start)) mode = 4;
			} else if(amount == 1) { // partial selected
				if(TableHelper.hasTableInRange(model, start, end)) {
					if(isParaChanged) mode = 4;
					else mode = 3;
				} else if(isEntire) mode = 4;
				else mode = 3;
			} else if(amount == 2) { // range selection
				if(TableHelper.hasTableInRange(model, start, end)) {
					if(isParaChanged) mode = 4;
					else mode = 3;
				} else if(!isParaChanged) mode = 3;
				else mode = 4;
			}
			return mode;
		}
		return tIsUnique ? 9 : 10;
	}
	
	@Override
	public boolean hasMixedSections() {
		DocumentModel model = document.getDocument();
		AttrStyleManager manager = (AttrStyleManager)model.getStyleManager();
		
		// The first paragraph's section-start value is the reference; any differing paragraph
		// returns true, and an empty model returns false.
		int first = -1;
		int max = model.getParagraphCount(0L);
		for(int i = 0; i < max; i++) {
			TextRun from = model.getParagraph(0L, i);
			if(first == -1) first = manager.getSectionStart(from);
			if(first != manager.getSectionStart(from)) return true;
		}
		return false;
	}
	
	private String[] getRangeNames(int range) {
		String[] arr;
		switch(range) {
		// Modes 1 and 5 default to index 1; the default case leaves rangeIndex as it was.
		case 0:
			arr = new String[]{ "整篇文档", "插入点之后" };
			rangeIndex = 0;
			break;
		case 1:
		case 5:
			arr = new String[]{ "所选文字", "整篇文档" };
			rangeIndex = 1;
			break;
		case 2:
			arr = new String[]{ "本节", "插入点之后", "整篇文档" };
			rangeIndex = 0;
			break;
		case 3:
		case 8:
			arr = new String[]{ "所选节", "所选文字", "整篇文档" };
			rangeIndex = 0;
			break;
		case 4:
		case 7:
			arr = new String[]{ "所选节", "整篇文档" };
			rangeIndex = 0;
			break;
		case 6:
			arr = new String[]{ "所选文字", "整篇文档" };
			rangeIndex = 0;
			break;
		case 9:
			arr = new String[]{ "整篇文档" };
			rangeIndex = 0;
			break;
		case 10:
			arr = new String[]{ "本节", "整篇文档" };
			rangeIndex = 0;
			break;
		default:
			arr = new String[]{ "整篇文档", "插入点之后", "本节" };
			break;
		}
		return arr;
	}
	
	public static float getPageWidth(DocumentModel model) {
		return DocumentViewUtils.computeScale(model);
	}
	
	private static float computeMaxWidth(TextEditor component, AttributeSet2 def) {
		AttrStyleManager manager = (AttrStyleManager)component.getDocument().getStyleManager();
		// Example: indent 10.5 at scale 1.0 gives 10.5 * 1.0 * 0.9 = 9.45.
		return manager.getIndentAmount(def) * manager.getScale(def) * 0.9F;
	}
	
	private static float computeInnerWidth(TextEditor component, AttributeSet2 def) {
		AttrStyleManager manager = (AttrStyleManager)component.getDocument().getStyleManager();
		// Spacing type 2 takes the larger of the narrowed width and 90% of it; any other type
		// widens by twice the spacing. Example: width 10.5, scale 1 and spacing 1 give max(8.5,
		// 9.45) = 9.45, otherwise 12.5.
		float width = manager.getIndentAmount(def);
		float percent = manager.getScale(def);
		float spacing = manager.getSpacing(def);
		
		if(manager.getSpacingType(def) == 2)
			return Math.max(width * percent - 2.0F * spacing, width * percent * 0.9F);
		return width * percent + 2.0F * spacing;
	}
	
	/**
	 * Calculates the character pitch from the page height, margins and gutter.
	 */
	private static float computeColumnWidth(TextEditor component, AttributeSet2 def, TypedValueStore set) {
		// Any mixed height, top, bottom or gutter value sets key 295 to 1 and returns 14.29.
		if(set.getDouble(513) != Double.POSITIVE_INFINITY && set.getDouble(514) != Double.POSITIVE_INFINITY
			&& set.getDouble(515) != Double.POSITIVE_INFINITY && set.getDouble(518) != Double.POSITIVE_INFINITY) {
			// Work is done in thousandths. The gutter is subtracted unless gutter position 258 is
			// 0, and the usable height is rounded down to pixels and divided by the fractional
			// count derived from the indent amount.
			float hei = (float)set.getDouble(513) * 1000.0F;
			float upIndent = (float)set.getDouble(514) * 1000.0F;
			float downIndent = (float)set.getDouble(515) * 1000.0F;
			int layout = set.getInt(258);
			float exT = (float)set.getDouble(518) * 1000.0F;
			float charWid = ((AttrStyleManager)component.getDocument().getStyleManager()).getIndentAmount(def) * 1000.0F;
			float tmp = hei - upIndent - downIndent - (layout == 0 ? 0.0F : exT);
			float colNum = (int)(tmp / 1000.0F * DlgUtility.POINT_TO_PIXEL) / (tmp / 697950.0F * 512500.0F / charWid)
				/ DlgUtility.POINT_TO_PIXEL * 1000.0F;
			// Results from 16.33 up to but not including 16.4 are clamped to 16.3 before
			// truncating to three decimals.
			if((int)colNum >= 16330 && (int)colNum < 16400) colNum = 16300.0F;
			return (int)colNum / 1000.0F;
		}
		set.setInt(295, 1);
		return 14.29F;
	}
	
	/**
	 * Calculates the line pitch from the page height, margins and gutter.
	 */
	private static float computeSpacing(TextEditor component, AttributeSet2 def, TypedValueStore set) {
		if(set.getDouble(513) != Double.POSITIVE_INFINITY && set.getDouble(514) != Double.POSITIVE_INFINITY
			&& set.getDouble(515) != Double.POSITIVE_INFINITY && set.getDouble(518) != Double.POSITIVE_INFINITY) {
			// As in computeColumnWidth, mixed inputs set key 295 to 1, here returning 15.6.
			float hei = (float)set.getDouble(513) * 1000.0F;
			float upIndent = (float)set.getDouble(514) * 1000.0F;
			float downIndent = (float)set.getDouble(515) * 1000.0F;
			int layout = set.getInt(258);
			float exT = (float)set.getDouble(518) * 1000.0F;
			float charWid = ((AttrStyleManager)component.getDocument().getStyleManager()).getIndentAmount(def) * 1000.0F;
			float tmp = hei - upIndent - downIndent - (layout == 0 ? 0.0F : exT);
			// The integer line count is capped at one line per 15.6 of usable height; zero lines
			// return 15.6.
			int lines = (int)(tmp / 697950.0F * 512500.0F / charWid);
			float maxLines = tmp / 15600.0F;
			int colNum = (int)(lines < maxLines ? lines : maxLines);
			if(colNum == 0) return 15.6F;
			
			float sp;
			// When the pixel-rounded height per line exceeds 15.86, the pitch uses the fractional
			// formula; otherwise it is 15.6. The same 16.33 to 16.4 clamp applies.
			if((int)(tmp / 1000.0F * DlgUtility.POINT_TO_PIXEL) / colNum / DlgUtility.POINT_TO_PIXEL * 1000.0F > 15860.0F) {
				sp = (int)(tmp / 1000.0F * DlgUtility.POINT_TO_PIXEL) / (tmp / 697950.0F * 512500.0F / charWid)
					/ DlgUtility.POINT_TO_PIXEL * 1000.0F;
			} else {
				sp = 15600.0F;
			}
			if((int)sp >= 16330 && (int)sp < 16400) sp = 16300.0F;
			return (int)sp / 1000.0F;
		}
		set.setInt(295, 1);
		return 15.6F;
	}
	
	/**
	 * Creates the style shown by the font dialog.
	 */
	private CharacterStyle createFontSettings() {
		CharacterStyle style = new CharacterStyle();
		AttrStyleManager manager = (AttrStyleManager)document.getDocument().getStyleManager();
		// On first use, a non-empty default font name picks the style index by name, otherwise
		// index 0; later calls reuse the static index.
		if(!"".equals(document.getMainControl().getOptions().getDefaultFontName()) && index == -1)
			index = manager.indexOfName(document.getMainControl().getOptions().getDefaultFontName());
		else if(index == -1) index = 0;
		short[] style1 = manager.getData(index);
		// defaultSet is replaced here, so event 3 measures with the font dialog's style from then
		// on.
		defaultSet = new AttributeSet2(style1);
		return CharacterStyleBuilder.build(manager, style, defaultSet);
	}
	
	public static List getPanelData(TextEditor component) {
		return buildPanelData(component, 1);
	}
	
	/**
	 * Collects the document grid and print properties into a list.
	 */
	public static List buildPanelData(TextEditor component, int flag) {
		DocumentModel model = component.getDocument();
		AttrStyleManager manager = (AttrStyleManager)model.getStyleManager();
		CellRef root = (CellRef)model;
		// Entry positions: 0 paper index, 1 layout support, 2 the float array, 3 and 4 ascent
		// flags, 5 glyph count, 6 glyph index, 7 auto kerning, 8 duplex (only for flag 1 or 3), 9
		// weight flag, 10 null, 11 grid color.
		Vector info = new Vector<>(11);
		
		info.add(Integer.valueOf(component.getMainControl().getPrintConfig().getPaperIndex()));
		info.add(Boolean.valueOf(component.getMainControl().getPrintConfig().supportsLayout(component.getMainControl())));
		
		CellRef info1 = SelectionUtil.getObjectAt(component, component.getCaret().getDot()).getCellRef();
		short[] cells = manager.getShadowList(info1);
		float[] tmp = new float[8];
		tmp[0] = FlagUtil.getFlagValue(manager, info1);
		tmp[1] = manager.getLineSpacing(cells);
		
		short[] dashes = manager.getDashPattern(info1);
		tmp[2] = manager.getLeftMargin(dashes);
		tmp[3] = manager.getTopMargin(dashes);
		
		tmp[4] = manager.getDescentRatio(root);
		tmp[5] = manager.getDefaultSize(root);
		tmp[6] = manager.getCompression(root);
		tmp[7] = manager.getStretch(root);
		float f = manager.getCharPitch(cells);
		// A descent ratio of Float.MIN_VALUE is shown as half the character pitch.
		if(tmp[4] == Float.MIN_VALUE) tmp[4] = f / 2.0F;
		
		info.add(tmp);
		int ascent = manager.getAscent(root);
		// Ascent value 3 sets both flags, 1 only the first and 2 only the second;
		// applyPanelDataWithFlag rebuilds the value from the two flags.
		info.add(Boolean.valueOf(ascent == 1 || ascent == 3));
		info.add(Boolean.valueOf(ascent == 2 || ascent == 3));
		
		info.add(Integer.valueOf(manager.getGlyphCount(root)));
		info.add(Integer.valueOf(manager.getGlyphIndex(root)));
		info.add(Boolean.valueOf(manager.isAutoKerning(root)));
		// With any flag other than 1 or 3 the duplex entry is left out and later entries move down
		// one place, while applyPanelDataWithFlag reads fixed positions.
		if(flag == 1)
			info.add(Boolean.valueOf(component.getMainControl().getPrintConfig().isDuplex()));
		else if(flag == 3)
			info.add(Boolean.valueOf(manager.isDuplexLayout(manager.getShadowList(root))));
		
		int weight = manager.getWeight(root);
		info.add(Boolean.valueOf(weight == 0 || weight == 2));
		
		info.add(null);
		info.add(manager.getGridColor(manager.getShadowList(root)));
		return info;
	}
	
	public static void applyPanelData(DocumentModel model, List info) {
		applyPanelDataWithFlag(model, info, 1);
	}
	
	/**
	 * Applies the list built by buildPanelData to the model.
	 */
	public static void applyPanelDataWithFlag(DocumentModel model, List info, int flag) {
		AttrStyleManager manager = (AttrStyleManager)model.getStyleManager();
		AttributeSet2 cof = new AttributeSet2();
		
		// Entries 4 to 7 of the float array are written as descent ratio, leading ratio,
		// compression and stretch.
		float[] tmp = (float[])info.get(2);
		manager.setDescentRatio(cof, tmp[4]);
		manager.setLeadingRatio(cof, tmp[5]);
		manager.setCompression(cof, tmp[6]);
		manager.setStretch(cof, tmp[7]);
		
		boolean fsred = (Boolean)info.get(3);
		boolean fsitalic = (Boolean)info.get(4);
		if(fsred) {
			if(fsitalic) manager.setAscent(cof, 3);
			else manager.setAscent(cof, 1);
		} else if(fsitalic) {
			manager.setAscent(cof, 2);
		} else {
			manager.setAscent(cof, 0);
		}
		boolean fsMixed = (Boolean)info.get(9);
		// The glyph count is kept only when entry 9 is true, otherwise 0 is written.
		manager.setGlyphCount(cof, fsMixed ? ((Integer)info.get(5)).intValue() : 0);
		manager.setGlyphIndex(cof, (Integer)info.get(6));
		manager.setAutoKerning(cof, (Boolean)info.get(7));
		
		boolean tIsDuplex = (Boolean)info.get(8);
		short[] cells = manager.getShadowList(cof);
		// Flag 1 stores duplex in the session's print configuration, and flag 3 stores it in the
		// shadow list.
		if(flag == 1)
			model.getHost().getSession().getDocumentInfo().getPrintConfig().setDuplex(tIsDuplex);
		else if(flag == 3)
			cells = manager.setDuplexLayout(cells, tIsDuplex);
		
		// Weight encodes duplex and entry 9: both give 2, duplex only 3, entry 9 only 0, and
		// neither 1; weights 0 and 2 read back as entry 9 true.
		if(tIsDuplex) {
			if(fsMixed) manager.setWeight(cof, 2);
			else manager.setWeight(cof, 3);
		} else if(fsMixed) {
			manager.setWeight(cof, 0);
		} else {
			manager.setWeight(cof, 1);
		}

		manager.setShadowList(cof, manager.setGridColor(cells, (Color)info.get(11)));
		model.addStyle(cof);
	}
	
	private static void applyToEmptyRange(TextEditor component, TypedValueStore set) {
		AppContext2 mc = component.getMainControl();
		// Without an active door nothing is written; otherwise the door's model receives the
		// attributes at its first position, the document-wide values and value 84, and then the
		// door is released.
		DoorData multiInfo = mc.getDoorsManager().getActiveDoor();
		if(multiInfo != null) {
			DocumentModel model = EditorHelper.getNavigationService().createModelFrom(multiInfo);
			model.applyAttributes(0L, 1L, buildSettings(component, model, model.getStyleManager(), set, model.getLeafElement(0L).getCellRef(), null));
			commitSettings(model, set);
			CellLookup.setValue(model, multiInfo, 84, 1, new Integer(0));
			mc.getDoorsManager().releaseActiveDoor();
		}
	}
	
	public static String getPaperName(TextEditor component) {
		String name = null;
		String[] arr = PageSetup.paperNames;
		// A temporary panel with no callback reads the settings at the current selection.
		PageSetupPanel panel = new PageSetupPanel(component, null);
		panel.reloadSettings();
		TypedValueStore set = panel.getSettings();
		int pos = set.getInt(257);
		
		// A paper index inside PageSetup.paperNames gives its name; -1 or an index past the end
		// gives null.
		if(pos != -1 && pos < arr.length) {
			if(pos > -1 && pos < arr.length) name = arr[pos];
			else {
				int size1 = 512;
				int size2 = 513;
				int found;
				if(size1 >= 256 && size1 < 512 && size2 >= 256 && size1 < 512)
					found = panel.findPaperIndex(set.getInt(size1), set.getInt(size2));
				else {
					CellFormat manager = component.getDocument().getStyleManager();
					short[] set1 = manager.getOutlinePattern(SelectionUtil.getObjectAt(component, component.getSelectionStart()).getCellRef());
					found = panel.findPaperIndex(manager.getPageWidth(set1), manager.getPageHeight(set1));
				}
				if(found > -1) name = arr[found];
			}
			return name;
		}
		return name;
	}
	
	public static void applyPanelDataToDocument(TextEditor component, List info) {
		AppContext2 mc = component.getMainControl();
		// Same pattern as applyToEmptyRange: nothing happens without an active door, and the door
		// is released after writing.
		DoorData multiInfo = mc.getDoorsManager().getActiveDoor();
		if(multiInfo != null) {
			applyPanelData(EditorHelper.getNavigationService().createModelFrom(multiInfo), info);
			mc.getDoorsManager().releaseActiveDoor();
		}
	}
	
	/**
	 * Sets the position used instead of the current selection.
	 */
	public void setSelectionPosition(long offset) {
		insertPos = offset;
	}
	
	private ColumnModel getDefaults(CellRef info) {
		return createDefaults((AttrStyleManager)document.getDocument().getStyleManager(), info);
	}
	
	private static ColumnModel createDefaults(AttrStyleManager manager, CellRef info) {
		// A new model is built on every call, holding the section's stops, fixed-width and
		// justified flags, with its writing mode in the spacing slot.
		ColumnModel columns = new ColumnModel();
		columns.setWidths(manager.getIndentStops(info));
		columns.setGaps(manager.getTabStops2(info));
		columns.setFixedWidth(manager.isFirstLineIndent(info));
		columns.setJustified(manager.isJustified(info));
		columns.setSpacing(manager.getWritingMode(info));
		return columns;
	}
	
	public void refreshSettings() {
		// Style data 0 is used here, while createFontSettings uses the static index.
		short[] arr = ((AttrStyleManager)document.getDocument().getStyleManager()).getData(0);
		defaultSet = new AttributeSet2(arr);
	}
	
	private int mapPaperIndex(int orientation) {
		// Inverse of mapPrintIndex for 0 to 4. Example: mapPaperIndex(3) is 4 and mapPrintIndex(4)
		// is 3; unknown values map to 2 here and to 0 there.
		switch(orientation) {
		case 0: return 2;
		case 1: return 0;
		case 2: return 3;
		case 3: return 4;
		case 4: return 1;
		default: return 2;
		}
	}
	
	private static int mapPrintIndex(int orientation) {
		switch(orientation) {
		case 0: return 1;
		case 1: return 4;
		case 2: return 0;
		case 3: return 2;
		case 4: return 3;
		default: return 0;
		}
	}
	
	/**
	 * Returns the range of the selected JalsaLio object, or null when none is selected.
	 */
	public static long[] getJalsaLioRange(TextEditor component, long start, long end) {
		// A null shape mediator means no selection and a null result; only the first selected
		// object is tested.
		ISolidObject[] selection = component.getShapeMediator() != null ? 
			component.getShapeMediator().getSelectedObjects() : null;
		// Selecting a part of a JalsaLio object resolves to its parent, while type 21 resolves to
		// itself. The range covers the single anchor position.
		if(selection != null && selection[0].isJalsaLio()) {
			if(selection[0].getObjectType() != 21) {
				ISolidObject[] parents = {(ISolidObject)selection[0].getParentObject()};
				if(parents != null && parents[0] != null) {
					start = BorderUtil.findJalsaLioStart(component.getDocument(), parents[0]);
					end = start + 1L;
				}
			} else {
				start = BorderUtil.findJalsaLioStart(component.getDocument(), selection[0]);
				end = start + 1L;
			}
			return new long[]{start, end};
		}
		return null;
	}
	
	private static int indexOfCode(TextEditor component, int size, short[] arr) {
		// Negative sizes and sizes not found give -1. Example: size 10 in codes {8, 10, 12} gives
		// 1, compared after a cast to short.
		if(size < 0) return -1;
		int pos = 0;
		int len = arr == null ? 0 : arr.length;
		
		for(; pos < len && arr[pos] != (short)size; pos++);
		if(pos == len) pos = -1;
		return pos;
	}
	
	private static int codeAt(TextEditor component, int id, short[] arr) {
		// A position at or past the array length, or a null array, gives -1. Example: id 5 with
		// three codes gives -1.
		short size = -1;
		if((arr == null ? 0 : arr.length) > id)
			size = arr[id];
		return size;
	}
	
	public void clearReferences() {
		// Drops the instance references only; the static needRelayout, updateRanges and index stay
		// as they are.
		document = null;
		callback = null;
		defaultSet = null;
	}
	
}
