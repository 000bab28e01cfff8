/*
 * Drives a page-setup dialog over the page settings of one or more sheets. Each show method first
 * fills targets with the PageSetup of every selected sheet. collectSettings folds those setups
 * into the dialog store for item 1 or item 4, marking any value that differs between sheets with a
 * sentinel, and checks print-title ranges for item 10. applyToPages writes the edited store back
 * into every target through applyAttributes, skipping sentinel values so that mixed settings stay
 * as each sheet had them, and then notifies and refreshes each sheet. The static helpers sync
 * action-manager state to a sheet's scaling and start the status thread.
 */
package app.sheet.border;

import app.about.TypedValueStore;
import app.numfmt.ArgSeparator;
import app.doc.util.TextEditor;
import g.a9.view.DocumentPanel;
import app.macro.support.color.ColorSetter;
import app.props.CellAddress;
import app.menu.PageSetupCommand;
import app.sheet.fill.PrintNames;
import app.print.sheet.SheetPageLayout;
import app.dialog.geometry.TableMetrics;
import emo.file.print.PageSetup;
import emo.file.print.PrintDialogBase;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import java.awt.Frame;

/**
 * 页面设置类
 * 
 */
public class CellFormatDialog extends PrintDialogBase {

	private SpreadsheetView sheet;
	/**
	 * Parallel to targets: targets[i] is the PageSetup of the sheet at selectedIndices[i], and
	 * applyToPages relies on this when it looks the sheet up again.
	 */
	private int[] selectedIndices;
	private PageSetup[] targets;

	/** 纸张方向：纵向，横向，未选择 */
	private int orientation;
	/** 纸张大小：A5，B5，A4等等 */
	private int sizeMode;
	/**
	 * Values gathered from targets; POSITIVE_INFINITY in any of them means the sheets differ, and
	 * applyAttributes then leaves that setting alone.
	 */
	private double width, height, leftMargin, rightMargin, topMargin,
			bottomMargin, headerMargin, footerMargin, gutter;
	/** 装订线：靠左，靠上，未选择 */
	private int borderStyle;

	// 工作表属性
	private String textValue, firstCell, lastCell;
	/**
	 * Gathered by collectCommonValues; -1 marks a value that differs across sheets, except the
	 * three align flags, which use 0 for off, 2 for on and 1 for mixed.
	 */
	private int wrapFlag, scalePercent, pageWidth, pageHeight, hAlignFlag,
			vAlignFlag, vAlignFlagExtra, topBorder, bottomBorder, leftBorder,
			rightBorder, shrinkToFit;

	private boolean dialogShown;

	public CellFormatDialog(SpreadsheetView sheet, int[] indices) {
		super(sheet.getAppContext());
		bindSheet(sheet, indices);
	}

	/**
	 * Seeds the inherited options store with fixed dialog settings and, for the sheet being
	 * edited, its page-break and auto-fit states as 1 or 0. With null indices only key 17 is set,
	 * from whether any chart exists. With one index that sheet is used, and nothing is set if the
	 * lookup returns null. With several indices the active sheet stands in for all of them.
	 */
	private void bindSheet(SpreadsheetView sheet, int[] indices) {
		this.sheet = sheet;
		this.selectedIndices = indices;
		options.setObject(776, "设为样式(Y)...");
		options.setInt(282, 89);
		options.setInt(283, TableMetrics.PAGE_DIALOG_WIDTH);
		options.setBoolean(7, false);
		options.setBoolean(8, false);
		options.setBoolean(9, true);
		options.setBoolean(20, true);
		if (indices == null) {
			options.setBoolean(17, sheet.getAppContext().getChartManager().getChartCount() > 0);
		} else if (indices.length == 1) {
			SheetModel2 cw = sheet.getSheetByIndex(indices[0]);
			if (cw != null) {
				options.setBoolean(17, cw.isChartSheet());
				options.setObject(780, cw);
				PageSetup setup = cw.getPageSetup();
				options.setInt(290,
						setup.isPageBreak() ? 1 : 0);
				options.setInt(289, setup.isAutoFit() ? 1
						: 0);
			}
		} else {
			SheetModel2 cw = sheet.getActiveSheet();
			options.setBoolean(17, cw.isChartSheet());
			options.setObject(780, cw);
			PageSetup setup = cw.getPageSetup();
			options.setInt(290,
					setup.isPageBreak() ? 1 : 0);
			options.setInt(289, setup.isAutoFit() ? 1
					: 0);
		}
	}

	/**
	 * Same as showDialog, but also sets key 28 to true and shows the dialog non-draggable.
	 * selectedIndices must be non-null here, since its length sizes targets.
	 */
	public void showForSelection(Frame frame) {
		targets = new PageSetup[selectedIndices.length];
		for (int i = targets.length; i-- > 0;) {
			targets[i] = sheet.getSheetByIndex(selectedIndices[i]).getPageSetup();
		}
		dialogShown = true;
		options.setBoolean(28, dialogShown);
		super.showDialog(frame, false);
	}

	@Override
	public void showDialog(Frame frame, boolean draggable) {
		// Refetched on every show, in the same order as selectedIndices, so applyToPages can pair
		// each setup with its sheet.
		targets = new PageSetup[selectedIndices.length];
		for (int i = targets.length; i-- > 0;) {
			targets[i] = sheet.getSheetByIndex(selectedIndices[i]).getPageSetup();
		}
		super.showDialog(frame, draggable);
	}

	@Override
	public void showDialogDeferred(Frame frame, boolean draggable) {
		targets = new PageSetup[selectedIndices.length];
		for (int i = targets.length; i-- > 0;) {
			targets[i] = sheet.getSheetByIndex(selectedIndices[i]).getPageSetup();
		}
		super.showDialogDeferred(frame, draggable);
	}

	public TypedValueStore getSettings() {
		return options;
	}

	/**
	 * Key 24 gets draggable and keys 21 and 22 its opposite; showSecondMode swaps the roles of 22
	 * and 24. In both modes the dialog itself is shown non-draggable.
	 */
	public void showFirstMode(Frame frame, boolean draggable, boolean show) {
		options.setBoolean(24, draggable);
		options.setBoolean(21, !draggable);
		options.setBoolean(22, !draggable);
		options.setBoolean(28, show);
		showDialog(frame, false);
	}

	public void showSecondMode(Frame frame, boolean draggable, boolean show) {
		options.setBoolean(22, draggable);
		options.setBoolean(24, !draggable);
		options.setBoolean(21, !draggable);
		options.setBoolean(28, show);
		showDialog(frame, false);
	}

	@Override
	public void showForPage(Frame frame, PageSetup pageSetup) {
		// A single explicit setup replaces the selection's setups.
		targets = new PageSetup[] { pageSetup };
		super.showForPage(frame, pageSetup);
	}

	@Override
	public TypedValueStore collectSettings(TypedValueStore p, int i, int itemID0) {
		// The base class fills the store first, and each case then overwrites its own keys. Cases
		// 1 and 4 both write key 259 from scalePercent, each after refreshing it from the setups.
		TypedValueStore p1 = super.collectSettings(p, i, itemID0);
		switch (itemID0) {
		case 1:
			collectFirstValues();
			p1.setInt(285, orientation);
			p1.setInt(257, sizeMode);
			p1.setDouble(512, width);
			p1.setDouble(513, height);
			p1.setDouble(514, leftMargin);
			p1.setDouble(515, rightMargin);
			p1.setDouble(516, topMargin);
			p1.setDouble(517, bottomMargin);
			p1.setDouble(518, headerMargin);
			p1.setInt(258, borderStyle);
			p1.setDouble(519, footerMargin);
			p1.setDouble(520, gutter);
			p1.setInt(259, scalePercent);
			return p1;
		case 4:
			collectCommonValues();
			// With flag 14 set the title texts are not collected, so keys 772 to 774 keep whatever
			// the store held.
			if (!p1.getBoolean(14)) {
				p1.setObject(772, textValue);
				p1.setObject(773, firstCell);
				p1.setObject(774, lastCell);
			}
			p1.setInt(256, wrapFlag);
			p1.setInt(259, scalePercent);
			p1.setInt(260, pageWidth);
			p1.setInt(261, pageHeight);
			p1.setInt(297, hAlignFlag);
			p1.setInt(286, vAlignFlag);
			p1.setInt(287, vAlignFlagExtra);
			p1.setInt(262, topBorder);
			p1.setInt(263, bottomBorder);
			p1.setInt(264, rightBorder);
			p1.setInt(265, leftBorder);
			p1.setInt(296, shrinkToFit);
			return p1;
		case 10:
			return validateAttributes(p1);
		}
		return p1;
	}

	private TypedValueStore validateAttributes(TypedValueStore p) {
		// Each separator-split piece of the title text must parse as a range on the sheet stored
		// under key 780. The first failure sets flag 29 and code 9 and returns at once. For
		// example, with a comma separator "A1:B2,C3" splits into two pieces and both are checked.
		String title = (String) p.getObject(772);
		if (title != null && title.length() > 0) {
			String sep = String.valueOf(ArgSeparator.getSeparator());
			// 不能以分隔符开头或结尾
			if (title.startsWith(sep) || title.endsWith(sep)) {
				p.setBoolean(29, true);
				p.setInt(284, 9);
				return p;
			}
			Object obj = p.getObject(780);
			if (obj != null && obj instanceof SheetModel2) {
				String[] datas = title.split(sep);
				for (int i = 0, len = datas.length; i < len; i++) {
					if (PrintNames.parseRangeOnSheet(((SheetModel2) obj).getSheet(), (SheetModel2) obj,
							datas[i]) == null) {
						p.setBoolean(29, true);
						p.setInt(284, 9);
						return p;
					}
				}
			}
		}
		String name = (String) p.getObject(773);
		// Here (1 << 20) - 1 = 1048575, so a range whose end row minus start row reaches 1048575
		// sets flag 13 and code 1. A name that does not parse gives null and is not checked.
		CellAddress region = PrintNames.parseRange(sheet, name);
		if (region != null) {
			if (region.getEndRow() - region.getStartRow() >= (1 << 20) - 1) {
				p.setBoolean(13, true);
				p.setInt(284, 1);
				return p;
			}
		}
		name = (String) p.getObject(774);
		region = PrintNames.parseRange(sheet, name);
		if (region != null) {
			// Here (1 << 14) - 1 = 16383, so a column span of 16383 or more sets code 2. The row
			// check returns early, so at most one of the two codes is reported.
			if (region.getEndColumn() - region.getStartColumn() >= (1 << 14) - 1) {
				p.setBoolean(13, true);
				p.setInt(284, 2);
			}
		}
		return p;
	}

	@Override
	protected TypedValueStore applyToPages(TypedValueStore settings) {
		// Walks targets backwards, and index i also picks the sheet from selectedIndices. With
		// flag 14 set, only the setups are changed and no sheet is notified or repainted.
		for (int i = targets.length; i-- > 0;) {
			applyAttributes(targets[i], settings);
			ColorSetter.setColors(sheet.getAppContext(), null, targets[i]);
			if (!settings.getBoolean(14)) {
				SheetModel2 cw = sheet.getSheetByIndex(selectedIndices[i]);
				onPageApplied(cw, targets[i]);
				// 有打开的编辑器时刷新其页面显示
				if(sheet.getAppContext().getViewSettings().viewMode == -1) {
					DocumentPanel dp = sheet.getAppContext().getViewSettings().getDocumentPanel();
					TextEditor te = null;
					if(dp != null) te = dp.getCurrentEditor();
					if(te != null) {
						PageSetupCommand.updateBorderLines(cw);
						PrintJobUtil.refreshAllPages(te, sheet, true);
					}
				}
			}
		}
		return settings;
	}

	/**
	 * Writes two groups of store values into setup, gated by flag 2 and flag 6, and returns
	 * whether either group ran. A value equal to its mixed sentinel is skipped, so a field that
	 * differed across sheets keeps each sheet's own value. Page break, auto-fit and saveMargins
	 * run whatever the flags are.
	 */
	protected boolean applyAttributes(PageSetup setup, TypedValueStore settings) {
		boolean flag = false;
		if (settings.getBoolean(2)) {
			flag = true;
			int option = settings.getInt(285);
			if (option != -1) {
				// collectFirstValues reports landscape as 0, so 0 maps back to true and 1 to
				// false.
				setup.setLandscape(option == 0);
			}
			option = settings.getInt(257);
			if (option != Integer.MIN_VALUE) {
				if (PageSetup.paperIds != null) {
					// An index outside paperIds, such as 40 when there are 30 entries, stores -1.
					// When paperIds is null, the paper id is left unchanged.
					setup.setPaperId((option >= 0 && option < PageSetup.paperIds.length) ? PageSetup.paperIds[option]
							: -1);
				}
			}
			double value = settings.getDouble(512);
			if (value != Double.POSITIVE_INFINITY) {
				setup.setWidth(value);
			}
			value = settings.getDouble(513);
			if (value != Double.POSITIVE_INFINITY) {
				setup.setHeight(value);
			}
			value = settings.getDouble(514);
			if (value != Double.POSITIVE_INFINITY) {
				setup.setLeftMargin(value);
			}
			value = settings.getDouble(515);
			if (value != Double.POSITIVE_INFINITY) {
				setup.setTopMargin(value);
			}
			value = settings.getDouble(516);
			if (value != Double.POSITIVE_INFINITY) {
				setup.setRightMargin(value);
			}
			value = settings.getDouble(517);
			if (value != Double.POSITIVE_INFINITY) {
				setup.setBottomMargin(value);
			}
			value = settings.getDouble(518);
			if (value != Double.POSITIVE_INFINITY) {
				setup.setGutter(value);
			}
			option = settings.getInt(258);
			if (option != -1) {
				setup.setBindingMode(option);
			}
			value = settings.getDouble(519);
			if (value != Double.POSITIVE_INFINITY) {
				// Keeps the gap between header height and inner margin. An old height of 2.0, an
				// old inner margin of 0.5 and a new value of 0.8 give 2.0 - 0.5 + 0.8 = 2.3. The
				// old margin must be read before setInnerMargin below, and a zero height stays
				// zero.
				double oldVal = setup.getHeaderHeight();
				if (oldVal != 0) {
					//保持手工调过的间距
					setup.setHeaderHeight(oldVal - setup.getInnerMargin() + value);
				}
				setup.setInnerMargin(value);
			}
			value = settings.getDouble(520);
			if (value != Double.POSITIVE_INFINITY) {
				// Applies the same rule to the footer height against the outer margin.
				double oldVal = setup.getFooterHeight();
				if (oldVal != 0) {
					//保持手工调过的间距
					setup.setFooterHeight(oldVal - setup.getOuterMargin() + value);
				}
				setup.setOuterMargin(value);
			}
		}
		if (settings.getBoolean(6)) {
			flag = true;
			if (settings.getObject(772) != null) {
				setup
						.setSheetName((String) settings
								.getObject(772));
				setup.setSheetLabels((String) settings
						.getObject(773),
						(String) settings
								.getObject(774));
			}
			//处理缩放
			int option = settings.getInt(256);
			// Option 0 takes a fixed scale from key 259. Option 1 stores keys 260 and 261 and
			// derives the scale from the fit layout of the active sheet, truncated, so a fit
			// factor of 0.756 gives 75.
			if (option != -1) {
				setup.setLocked(option == 1);
				if (option == 0) {
					setup.setScale(settings
							.getInt(259));
				} else {
					setup.setScaleValue(settings
							.getInt(260));
					setup.setSheetCount(settings
							.getInt(261));
					// 重新计算缩放比例
					setup.setScale((int) (100 * new SheetPageLayout().computeFitScale(setup, sheet.getActiveSheet())));
				}
			}
			option = settings.getInt(297);
			// For these three keys 1 means mixed, 2 on and 0 off, matching collectCommonValues.
			if (option != 1) {
				setup.setTrimmed(option == 2);
			}
			option = settings.getInt(286);
			if (option != 1) {
				setup.setShowGrid(option == 2);
			}
			option = settings.getInt(287);
			if (option != 1) {
				setup.setHalftone(option == 2);
			}
			option = settings.getInt(262);
			if (option != -1) {
				// Narrowed to byte; -1 means mixed.
				setup.setResolution((byte) option);
			}
			option = settings.getInt(263);
			if (option != -1) {
				setup.setDither((byte) option);
			}
			option = settings.getInt(264);
			if (option != -1) {
				setup.setColorMode((byte) option);
			}
			option = settings.getInt(265);
			if (option != -1) {
				setup.setQuality((byte) option);
			}
			option = settings.getInt(296);
			if (option != -1) {
				setup.setSmoothFlag(option == 1);
			}
		}
		// Applied outside both flag groups; -1 leaves the setting unchanged.
		int option = settings.getInt(290);
		if (option != -1)
			setup.setPageBreak(option == 1);
		option = settings.getInt(289);
		if (option != -1)
			setup.setAutoFit(option == 1);
		setup.saveMargins();
		return flag;
	}

	@Override
	public void onPageApplied(SheetModel2 cw, PageSetup setup) {
		// A non-empty sheet name on the setup turns the sheet's print-title flag on, and null or
		// empty turns it off. A sheet with deferred updates is only marked dirty; any other sheet
		// is flagged as page-changed right away.
		String title = setup.getSheetName();
		if (title != null && title.length() > 0) {
			cw.setPrintTitleFlag(true);
		} else {
			cw.setPrintTitleFlag(false);
		}
		if (cw.isUpdateDeferred()) {
			cw.markDirty(2147483648L);
		} else {
			cw.setPageChanged(true);
		}
		openChartEditor(cw.getSheet().getAppContext(), cw);
	}

	/**
	 * Takes targets[0] as the baseline and walks the rest from the end down to index 1, replacing
	 * each field that differs with its sentinel. Orientation, binding mode and scale use -1, paper
	 * size uses Integer.MIN_VALUE, and sizes and margins use POSITIVE_INFINITY. The margin fields
	 * read their getters in the same pairing that applyAttributes uses for the setters, so each
	 * store key returns to the setter matching its source getter.
	 */
	private void collectFirstValues() {
		PageSetup setup = targets[0];
		orientation = setup.isLandscape() ? 0 : 1;
		width = setup.getWidth();
		height = setup.getHeight();
		double sizeWidth = width;
		double sizeHeight = height;
		//横向时高宽翻转
		if (orientation == 0) {
			sizeWidth = height;
			sizeHeight = width;
		}
		// For landscape the lookup gets the swapped pair, so a setup 297 wide and 210 high is
		// matched as 210 by 297.
		sizeMode = findPaperIndex(sizeWidth, sizeHeight);
		leftMargin = setup.getLeftMargin();
		rightMargin = setup.getTopMargin();
		topMargin = setup.getRightMargin();
		bottomMargin = setup.getBottomMargin();
		headerMargin = setup.getGutter();
		footerMargin = setup.getInnerMargin();
		gutter = setup.getOuterMargin();
		borderStyle = setup.getBindingMode();
		scalePercent = setup.getScale();
		for (int i = targets.length; i-- > 1;) {
			setup = targets[i];
			int newOrientation = setup.isLandscape() ? 0 : 1;
			if (orientation != newOrientation) {
				orientation = -1;
			}
			// Other sheets are matched by paper id first, and fall back to a size lookup only when
			// the id has no index.
			int newPageSize = paperIndexOf(setup.getPaperId());
			double newWidth = setup.getWidth();
			double newHeight = setup.getHeight();
			if (newPageSize == -1) {
				newPageSize = findPaperIndex(newWidth, newWidth);
			}
			if (newPageSize != sizeMode) {
				sizeMode = Integer.MIN_VALUE;
			}
			if (width != newWidth) {
				width = Double.POSITIVE_INFINITY;
			}
			if (height != newHeight) {
				height = Double.POSITIVE_INFINITY;
			}
			if (leftMargin != setup.getLeftMargin()) {
				leftMargin = Double.POSITIVE_INFINITY;
			}
			if (rightMargin != setup.getTopMargin()) {
				rightMargin = Double.POSITIVE_INFINITY;
			}
			if (topMargin != setup.getRightMargin()) {
				topMargin = Double.POSITIVE_INFINITY;
			}
			if (bottomMargin != setup.getBottomMargin()) {
				bottomMargin = Double.POSITIVE_INFINITY;
			}
			if (headerMargin != setup.getGutter()) {
				headerMargin = Double.POSITIVE_INFINITY;
			}
			if (footerMargin != setup.getInnerMargin()) {
				footerMargin = Double.POSITIVE_INFINITY;
			}
			if (gutter != setup.getOuterMargin()) {
				gutter = Double.POSITIVE_INFINITY;
			}
			if (borderStyle != setup.getBindingMode()) {
				borderStyle = -1;
			}
			if (scalePercent != setup.getScale()) {
				scalePercent = -1;
			}
		}
	}

	/**
	 * Uses the same baseline-and-compare scheme for the sheet values. Title texts are read only
	 * when flag 14 is clear. They end up null whenever more than one target is edited or flag 14
	 * is set, so titles are shown only for a single sheet.
	 */
	private void collectCommonValues() {
		PageSetup setup = targets[0];
		if (!options.getBoolean(14)) {
			textValue = setup.getSheetName();
			firstCell = setup.getSheetNote();
			lastCell = setup.getSheetLabel();
		}
		boolean locked = setup.isLocked();
		wrapFlag = locked ? 1 : 0;
		scalePercent = setup.getScale();
		pageWidth = setup.getColorDepth();
		pageHeight = setup.getSheetCount();
		boolean trimmed = setup.isTrimmed();
		// Booleans become 2 for on and 0 for off, so that 1 can mark a mismatch in the loop.
		hAlignFlag = trimmed ? 2 : 0;
		boolean grid = setup.isShowGrid();
		vAlignFlag = grid ? 2 : 0;
		boolean halftone = setup.isHalftone();
		vAlignFlagExtra = halftone ? 2 : 0;
		topBorder = setup.getResolution();
		bottomBorder = setup.getDither();
		leftBorder = setup.getQuality();
		rightBorder = setup.getColorMode();
		boolean smooth = setup.isSmoothFlag();
		shrinkToFit = smooth ? 1 : 0;
		for (int i = targets.length; i-- > 1;) {
			setup = targets[i];
			if (!options.getBoolean(14)) {
				if (textValue != null
						&& !textValue.equals(setup.getSheetName())) {
					textValue = "";
				}
				if (firstCell != null
						&& !firstCell.equals(setup.getSheetNote())) {
					firstCell = "";
				}
			}
			if (locked != setup.isLocked()) {
				wrapFlag = 1;
			}
			if (scalePercent != setup.getScale()) {
				scalePercent = -1;
			}
			if (pageWidth != setup.getColorDepth()) {
				pageWidth = -1;
			}
			if (pageHeight != setup.getSheetCount()) {
				pageHeight = -1;
			}
			if (trimmed != setup.isTrimmed()) {
				hAlignFlag = 1;
			}
			if (grid != setup.isShowGrid()) {
				vAlignFlag = 1;
			}
			if (halftone != setup.isHalftone()) {
				vAlignFlagExtra = 1;
			}
			if (topBorder != setup.getResolution()) {
				topBorder = -1;
			}
			if (bottomBorder != setup.getDither()) {
				bottomBorder = -1;
			}
			if (leftBorder != setup.getQuality()) {
				leftBorder = -1;
			}
			if (rightBorder != setup.getColorMode()) {
				rightBorder = -1;
			}
			if (smooth != setup.isSmoothFlag()) {
				shrinkToFit = -1;
			}
		}
		if (targets.length > 1 || options.getBoolean(14)) {
			textValue = firstCell = lastCell = null;
		}
	}

	/**
	 * Returns the same suffix for every count; for example, 3 becomes "3 页" once the caller
	 * prepends the number.
	 */
	public static String pageLabel(int pages) {
		String s = pages > 1 ? " 页" : " 页";
		return s;
	}

	/**
	 * Maps the sheet's scaling to a preset index and, when show is true, pushes labels, enablement
	 * and the selected index to the action manager. Locked setups map pages wide and high, where 0
	 * or less means automatic. Both automatic gives 0, 1 by 1 gives 1, 1 wide with automatic high
	 * gives 2, and automatic wide with 1 high gives 3; anything else, such as 2 by 1, stays -1.
	 * Unlocked setups give 0 only at scale 100, and -1 otherwise.
	 */
	public static int resolveDisplayMode(AppContext2 appContext,
			SheetModel2 model, boolean show) {
		PageSetup setup = model.getPageSetup();
		int pagesWidth, pagesHigh;
		int displayMode = -1;
		if (setup.isLocked()) {
			pagesWidth = setup.getColorDepth();
			pagesHigh = setup.getSheetCount();
			if (show) {
				appContext.getActionManager().setProperty(
						813,
						7,
						18,
						pagesWidth > 0 ? pagesWidth + pageLabel(pagesWidth)
								: "自动");
				appContext.getActionManager().setProperty(
						813,
						7,
						19,
						pagesHigh > 0 ? pagesHigh + pageLabel(pagesHigh)
								: "自动");
				appContext.getActionManager().setEnabled3(
						773, false);
			}
			if (pagesWidth <= 0 && pagesHigh <= 0) {
				displayMode = 0;
			} else if (pagesWidth == 1 && pagesHigh == 1) {
				displayMode = 1;
			} else if (pagesWidth == 1 && pagesHigh <= 0) {
				displayMode = 2;
			} else if (pagesWidth <= 0 && pagesHigh == 1) {
				displayMode = 3;
			}
		} else {
			if (show) {
				appContext.getActionManager().setProperty(
						813,
						7,
						18,
						"自动");
				appContext.getActionManager().setProperty(
						813,
						7,
						19,
						"自动");
				appContext.getActionManager().setEnabled3(
						773, true);
				appContext.getActionManager().setLabel(773,
						+setup.getScale() + "%");
			}
			displayMode = setup.getScale() == 100 ? 0
					: -1;
		}
		if (show) {
			appContext.getActionManager().setSelectedIndex(
					870,
					displayMode);
		}
		return displayMode;
	}

	public static void openChartEditor(AppContext2 appContext, SheetModel2 cw) {
		String name = "mainChartEditor";
		// Starts a status thread only when no attribute named mainChartEditor is registered on the
		// context.
		if (appContext.getAttribute(name) == null) {
			(new PrintStatusThread(appContext, cw)).start();
		}
	}
}
