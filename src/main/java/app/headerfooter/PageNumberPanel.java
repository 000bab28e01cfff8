/*
 * Builds the page-setup tab where a sheet's header and footer are chosen: two combo boxes list
 * ready-made layouts whose preview strings are assembled from the current page, date, file, sheet
 * and author, and picking one refills a read-only center preview editor with matching fields.
 * initControls must run first; it lays out the controls and then calls initEditors, which loads
 * the header and footer stored for the sheet into three editors each and adds a combo entry for
 * the stored text. The custom buttons open PageSettingsDialog on this panel, and the two
 * checkboxes disable the combos and record their state in the settings store. validateStartPage
 * must run before saveSettings, which hands the six documents, both field helpers, the checkbox
 * states and the start page to HeaderFooterFiller; releaseResources tears everything down.
 */
package app.headerfooter;

import app.chart.style2.NumberingStyle;
import app.about.TypedValueStore;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.DecodedText;
import app.doc.format.BorderUtil;
import app.doc.util.CellUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.pagetext.StylePreviewField;
import app.field.dialog.FieldTables;
import app.editor.input.DocumentPane;
import app.text.layout3.Anchor;
import app.text.layout3.LayoutUtils;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.ui.text3.PageFieldInserter;
import app.fields.FieldCodeUtil;
import app.fields.FieldManager;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.settings.DocumentPropertyUtils;
import game.commonkit.DlgUtility;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.TimeUtil;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.file.print.PageSetup;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.system.link.ClipItem;
import ui.LayoutMetrics;
import app.dialog.geometry.TableMetrics;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Arrays;

public class PageNumberPanel extends EPanel implements ItemListener, ActionListener {
	protected AppContext2 context;
	protected Document2 sheetModel;
	protected SpreadsheetView sheetContext;
	protected SheetModel2 sheet;
	private TextEditor sheetView;
	protected EDialog owner;
	protected TypedValueStore settings;

	/**
	 * One FieldManager per center preview; applyTemplate picks the one matching the editor it
	 * fills, and saveSettings passes both on.
	 */
	FieldManager headerHelper;
	FieldManager footerHelper;
	protected DocumentPane headerCenterEditor;
	protected DocumentPane headerLeftEditor;
	protected DocumentPane headerRightEditor;
	protected EComboBox headerCombo;
	protected DocumentPane footerCenterEditor;
	protected DocumentPane footerLeftEditor;
	protected DocumentPane footerRightEditor;
	protected EComboBox footerCombo;
	private EButton customHeaderButton;
	private EButton customFooterButton;
	private ECheckBox oddEvenDiffCheck;
	private ECheckBox firstPageDiffCheck;
	private ETextField startPageField;
	/**
	 * Clips read from the sheet's stored header and footer; applyTemplate reinserts them when the
	 * extra combo entry added by initEditors is chosen.
	 */
	protected ClipItem headerItem;
	protected ClipItem footerItem;
	/**
	 * Set while the code itself changes a combo selection, so itemStateChanged does not clear the
	 * editor that was just filled.
	 */
	protected boolean suppressEvents;
	/**
	 * Integer.MIN_VALUE means automatic numbering; validateStartPage sets it and saveSettings
	 * reads it.
	 */
	private int startPage = Integer.MIN_VALUE;

	/**
	 * Created in initControls before initEditors, which uses it to fill the editors from the
	 * stored data.
	 */
	protected HeaderFooterFiller pageLayout;

	/**
	 * Only sizes the panel; no controls exist until initControls is called with the settings
	 * store.
	 */
	public PageNumberPanel(AppContext2 context, EDialog ownerDialog) {
		this.context = context;
		this.owner = ownerDialog;
		setSize(TableMetrics.panelWidth, TableMetrics.panelHeight);
	}

	protected void initControls(TypedValueStore settings) {
		sheetView = EditorHelper.getActiveEditor(this.context);
		sheetModel = context.getMainControl().getDocument();
		sheetContext = sheetModel.getActiveSheet();
		// A sheet stored under key 780 takes precedence over the active sheet, so the panel can be
		// opened for a sheet other than the one shown.
		Object storedSheetObj = settings.getObject(780);
		sheet = storedSheetObj == null ? sheetContext.getActiveSheet() : (SheetModel2) storedSheetObj;
		this.settings = settings;

		// Controls are stacked top to bottom; currentY grows after each row by its height plus the
		// gaps.
		int leftX = LayoutMetrics.marginX;
		int currentY = LayoutMetrics.gapY;

		headerCenterEditor = new StylePreviewField(4, "", this.context);
		headerCenterEditor.setBounds(leftX, currentY, TableMetrics.contentWidth, TableMetrics.previewHeight);
		this.add(headerCenterEditor);
		currentY += TableMetrics.previewHeight + LayoutMetrics.gapY;

		String[] previewOptions = buildPreviewOptions();
		headerCombo = new EComboBox(previewOptions, TableMetrics.contentWidth);
		headerCombo.added(this, leftX, currentY, new ELabel("页眉(A):", 'A'), -1, this.owner);
		headerCombo.addItemListener(this);
		currentY += LayoutMetrics.rowHeight + LayoutMetrics.labelHeight + LayoutMetrics.gapY * 2;

		customHeaderButton = new EButton("自定义页眉(C)...", 'C');
		customFooterButton = new EButton("自定义页脚(U)...", 'U');
		// Two buttons of this width plus a gap of four margins fill contentWidth, up to integer
		// rounding.
		int buttonWidth = (TableMetrics.contentWidth - LayoutMetrics.marginX * 4) / 2;
		customHeaderButton.added(this, leftX, currentY, buttonWidth, this.owner);
		int footerButtonX = leftX + buttonWidth + LayoutMetrics.marginX * 4;
		customFooterButton.added(this, footerButtonX, currentY, buttonWidth, this.owner);

		leftX = LayoutMetrics.marginX;
		currentY += LayoutMetrics.rowHeight + LayoutMetrics.gapY;
		footerCombo = new EComboBox(previewOptions, TableMetrics.contentWidth);
		footerCombo.added(this, leftX, currentY, new ELabel("页脚(F):", 'F'), -1, this.owner);
		footerCombo.addItemListener(this);
		currentY += LayoutMetrics.rowHeight + LayoutMetrics.labelHeight + LayoutMetrics.gapY;

		footerCenterEditor = new StylePreviewField(4, "", this.context);
		footerCenterEditor.setBounds(leftX, currentY, TableMetrics.contentWidth, TableMetrics.previewHeight);
		this.add(footerCenterEditor);
		currentY += TableMetrics.previewHeight + LayoutMetrics.gapY;

		oddEvenDiffCheck = new ECheckBox("奇偶页不同(D)", false, 'D', this.owner);
		oddEvenDiffCheck.added(this, leftX, currentY);
		oddEvenDiffCheck.addActionListener(this);
		currentY += LayoutMetrics.rowHeight + LayoutMetrics.checkBoxGap;

		firstPageDiffCheck = new ECheckBox("首页不同(I)", false, 'I', this.owner);
		firstPageDiffCheck.added(this, leftX, currentY);
		firstPageDiffCheck.addActionListener(this);
		currentY += LayoutMetrics.rowHeight + LayoutMetrics.checkBoxGap;

		startPageField = new ETextField("自动", LayoutMetrics.fieldWidth);
		String startPageLabel = "起始页码(R):";
		int labelWidth = EBeanUtilities.getTextWidth("起始页码(R):", UIConstants.FONT, 0, 0) + LayoutMetrics.gapY;
		startPageField.added(this, leftX, currentY, new ELabel(startPageLabel, 'R'), labelWidth, this.owner);

		pageLayout = new HeaderFooterFiller(this.sheetContext, this.context);

		// Must come after the checkboxes, start-page field and pageLayout exist, because
		// initEditors sets their state from the stored data.
		initEditors();

		customHeaderButton.addActionListener(this);
		customFooterButton.addActionListener(this);
	}

	/**
	 * The left and right editors are never added to the panel; they only hold the stored left and
	 * right parts so saveSettings can write them back with the center part.
	 */
	private void initEditors() {
		headerLeftEditor = new StylePreviewField(4, "", this.context);
		headerLeftEditor.setBounds(0, 0, TableMetrics.contentWidth, TableMetrics.previewHeight);
		headerRightEditor = new StylePreviewField(4, "", this.context);
		headerRightEditor.setBounds(0, 0, TableMetrics.contentWidth, TableMetrics.previewHeight);
		footerLeftEditor = new StylePreviewField(4, "", this.context);
		footerLeftEditor.setBounds(0, 0, TableMetrics.contentWidth, TableMetrics.previewHeight);
		footerRightEditor = new StylePreviewField(4, "", this.context);
		footerRightEditor.setBounds(0, 0, TableMetrics.contentWidth, TableMetrics.previewHeight);

		// The center editors are display-only previews, so they are made non-editable and their
		// carets get state -1.
		headerCenterEditor.setEditable(false);
		if (headerCenterEditor.getEditorView() != null
				&& headerCenterEditor.getEditorView().getController() != null
				&& headerCenterEditor.getEditorView().getController().getCaret() != null) {
			headerCenterEditor.getEditorView().getController().getCaret().setState(-1);
		}

		footerCenterEditor.setEditable(false);
		if (footerCenterEditor.getEditorView() != null
				&& footerCenterEditor.getEditorView().getController() != null
				&& footerCenterEditor.getEditorView().getController().getCaret() != null) {
			footerCenterEditor.getEditorView().getController().getCaret().setState(-1);
		}

		headerCenterEditor.initPreview();
		footerCenterEditor.initPreview();

		headerCenterEditor.setBackground(Color.white);
		footerCenterEditor.setBackground(Color.white);

		DocumentModel headerCenterDoc = headerCenterEditor.getDocument();
		headerCenterDoc.setPreviewMode(true);
		DocumentModel footerCenterDoc = footerCenterEditor.getDocument();
		footerCenterDoc.setPreviewMode(true);

		// Helpers are bound to the center editors and the resolved sheet; initEditors calls
		// repaintAll on them after loading clips, and applyTemplate hands them to the field
		// inserters.
		headerHelper = new FieldManager(this.context, headerCenterEditor, this.sheet);
		footerHelper = new FieldManager(this.context, footerCenterEditor, this.sheet);

		CellFormat format = headerCenterDoc.getEditor();
		AttributeSet2 attrs = new AttributeSet2();
		// When no data exists under key 265537, nothing is loaded: the checkboxes stay clear, the
		// start page stays at its initial text, and only the font and tab attributes below are
		// applied.
		DoorData formatData = this.sheetContext.getDataStore().getData(265537);

		if (formatData != null) {
			DocumentModel formatDoc = EditorHelper.getNavigationService().getDocument(formatData);
			CellRef formatCell = formatDoc.getSection(this.sheetContext.indexOfSheet(sheet)).getCellRef();
			AttrStyleManager tabHandler = (AttrStyleManager) formatDoc.getEditor();
			NumberingStyle cellFormat = tabHandler.getBorderSpec(formatCell);
			// A fixed start number replaces the initial text of the field; an automatic setting
			// leaves that text.
			if (!cellFormat.isAuto()) {
				int startNumber = cellFormat.getStartNumber();
				startPageField.setText(Integer.toString(startNumber));
			}

			PageSetup pageSetup = sheet.getPageSetup();
			// Each box is checked if either the style data or the sheet's PageSetup flag is set.
			oddEvenDiffCheck.setSelected(tabHandler.isOddEvenDifferent((CellRef) formatDoc)
					|| pageSetup.isPageBreak());
			firstPageDiffCheck
					.setSelected(tabHandler.isFirstPageDifferent(formatCell)
							|| pageSetup.isAutoFit());

			// Fixed layouts apply only when neither checkbox is set; actionPerformed keeps the
			// same rule when the boxes change.
			boolean layoutEnabled = !oddEvenDiffCheck.isSelected() && !firstPageDiffCheck.isSelected();
			headerCombo.setEnabled(layoutEnabled);
			footerCombo.setEnabled(layoutEnabled);

			int sheetIndex = this.sheetContext.indexOfSheet(this.sheet);
			// Header calls use 102 and footer calls 103; the last argument is 2 for the left
			// editor, 0 for the right and 1 for the center, whose clip is kept.
			this.pageLayout.createRangeClip(headerLeftEditor.getDocument(), formatData, sheetIndex, formatDoc, 102, 2);
			this.pageLayout.createRangeClip(headerRightEditor.getDocument(), formatData, sheetIndex, formatDoc, 102, 0);

			ClipItem headerClip = this.pageLayout.createRangeClip(headerCenterDoc, formatData, sheetIndex, formatDoc, 102, 1);
			headerHelper.repaintAll();
			// The whole center text, from 0 to one before the area end, is turned into a string so
			// it can be shown as a combo entry.
			DecodedText headerTextModel = HeaderFooterFiller.buildLayoutRange(headerCenterDoc, 0L, headerCenterDoc.getAreaEnd(0L) - 1L, null);

			if (headerTextModel != null) {
				String headerText = headerTextModel.toString();
				if (headerText != null && headerText.length() > 0) {
					headerText = this.formatCellText(headerText);
					if (headerText != null) {
						this.headerItem = headerClip;
						headerCombo.addItem(headerText);
						// The stored text becomes the last combo entry, past the fixed options,
						// and selecting it silently keeps the loaded content instead of having
						// itemStateChanged replace it.
						this.suppressEvents = true;
						headerCombo.setSelectedIndex(headerCombo.getItemCount() - 1);
						this.suppressEvents = false;
					}
				}
			}

			this.pageLayout.createRangeClip(footerLeftEditor.getDocument(), formatData, sheetIndex, formatDoc, 103, 2);
			this.pageLayout.createRangeClip(footerRightEditor.getDocument(), formatData, sheetIndex, formatDoc, 103, 0);

			ClipItem footerClip = this.pageLayout.createRangeClip(footerCenterDoc, formatData, sheetIndex, formatDoc, 103, 1);
			footerHelper.repaintAll();
			DecodedText footerTextModel = HeaderFooterFiller.buildLayoutRange(footerCenterDoc, 0L, footerCenterDoc.getAreaEnd(0L) - 1L, null);

			if (footerTextModel != null) {
				String footerText = footerTextModel.toString();
				if (footerText != null && footerText.length() > 0) {
					footerText = this.formatCellText(footerText);
					if (footerText != null) {
						this.footerItem = footerClip;
						footerCombo.addItem(footerText);
						this.suppressEvents = true;
						footerCombo.setSelectedIndex(footerCombo.getItemCount() - 1);
						this.suppressEvents = false;
					}
				}
			}

			float[] defaultFont = new float[] { Float.MIN_VALUE };
			format.setImageData(attrs, defaultFont);
		}

		// Two tab stops are built in points from pixel widths: one at half the content width, and
		// one 5 DPI-adjusted pixels short of the right edge, with types 1 and 2.
		short[] tabStops = null;
		tabStops = SprmUtil.addTabStop(tabStops,
				TableMetrics.contentWidth / 2 / DlgUtility.POINT_TO_PIXEL, 1, 0);
		tabStops = SprmUtil.addTabStop(tabStops,
				(TableMetrics.contentWidth - UIConstants.DPIAdjust(5)) / DlgUtility.POINT_TO_PIXEL, 2, 0);

		format.setFontSize(attrs, 10.5F);
		format.setTabs(attrs, tabStops);
		format.setFormatId(attrs, 1);
		// Font size 10.5, the tabs and format id 1 cover the full text of both center previews,
		// whether or not stored data was loaded.
		headerCenterDoc.applyAttributes(0L, headerCenterDoc.getAreaEnd(0L), attrs);
		footerCenterDoc.applyAttributes(0L, footerCenterDoc.getAreaEnd(0L), attrs);

		headerCenterEditor.onSelectionEnd();
		footerCenterEditor.onSelectionEnd();
	}

	/**
	 * Turns preview text into one line for a combo entry: line breaks are dropped, backspace
	 * characters become "&[图片]", one trailing space is cut, and tabs become ", ". For example
	 * "\tPage 1\t" gives "Page 1" and "A\tB" gives "A, B".
	 */
	protected String formatCellText(String input) {
		if (input == null)
			return null;
		input = input.replaceAll("\n", "");
		input = input.replaceAll("\r", "");
		input = input.replaceAll("\b", "&[图片]");

		int start = 0;
		int end = input.length();
		int originalEnd = end;
		char[] chars = input.toCharArray();
		// Only the character array is shortened here; the substrings below read input, so they
		// stop at end to leave the space out.
		if (chars[end - 1] == ' ') {
			end--;
			originalEnd = end;
			chars = Arrays.copyOf(chars, chars.length - 1);
		}

		// Leading and trailing tabs are skipped, stopping when start meets end, so text made only
		// of tabs gives an empty result.
		while (start < end && chars[start] == '\t') {
			start++;
		}
		while (start < end && chars[end - 1] == '\t') {
			end--;
		}

		if (start <= 0 && end >= originalEnd) {
			String result = null;
			if (start == 0 && end == originalEnd) {
				result = input.substring(start, end);
				int firstTab = result.indexOf('\t');
				if (firstTab != -1) {
					int tabPositionAfterFirst = firstTab + 1;
					// lastIndexOf from firstTab + 1 returns that index only when the character
					// there is a tab, so text whose first tab is doubled, such as "Left\t\tRight",
					// loses all its tabs and becomes "LeftRight".
					if (tabPositionAfterFirst == result.lastIndexOf('\t', tabPositionAfterFirst)) {
						return result.replaceAll("\t", "");
					}
				}
				result = padTabs(result);
			} else {
				return null;
			}

			return result.replace('\t', ',');
		} else {
			// Edge tabs were trimmed, so only inner tabs are padded and turned into commas.
			String truncated = input.substring(start, end);
			truncated = padTabs(truncated);
			return truncated.replace('\t', ',');
		}
	}

	/**
	 * Returns 16 preview strings whose order must match the cases 0 to 15 in applyTemplate, since
	 * a combo index is passed there as the template number.
	 */
	private String[] buildPreviewOptions() {
		int currentPage = 1;
		// The page number is the page of the node at the center of the visible area, with screen
		// coordinates divided by the zoom; without an active editor or a node there it stays 1.
		if (sheetView != null) {
			Rectangle visible = sheetView.getVisibleRect();
			float zoom = sheetView.getZoom();
			Anchor position = LayoutUtils.findNodeAtPoint(
					sheetView,
					(visible.x + visible.width / 2) / zoom,
					(visible.y + visible.height / 2) / zoom);
			if (position != null) {
				currentPage = position.getPageIndex();
			}
		}
		String pageNumberText = FieldCodeUtil.formatNumber(0, currentPage);

		String filePath = sheetContext.getDocument().getFilePath();
		// The date switch uses the eighth label from CellUtil; when no value follows "\@", a
		// format is read from the main control's settings instead.
		String dateFormat = CellUtil.getLabelsForType(-1)[7];
		String dateFormatValue = "DATE \\@ " + dateFormat;
		double currentTimeNumber = TimeUtil.currentDateValue(false);
		String parsedDate = FieldCodeUtil.getSwitchValue(dateFormatValue, "\\@");
		if ((parsedDate == null || parsedDate.trim().equals(""))
				&& this.context != null) {
			parsedDate = (String) this.context.getMainControl().getSetting(0, 36, 2);
		}

		String formattedDate = BorderUtil.formatDate(currentTimeNumber, parsedDate);
		StringBuffer buffer = new StringBuffer();
		String noneOption = "(无)";
		buffer.append("第 ").append(pageNumberText).append(" 页 ");
		String pageOnly = buffer.toString();
		buffer.delete(0, buffer.length());
		// The page total in the preview is a literal "?", not a computed count.
		buffer.append(pageOnly).append(", ").append(" 共 ").append("?").append(" 页 ");
		String pageTotal = buffer.toString();
		buffer.delete(0, buffer.length());

		String sheetName = FieldCodeUtil.buildFieldText(FieldCodeUtil.getFieldType("WorksheetName"), this.sheet.getName());
		// A missing value from the document's cell data is shown as empty text in every option
		// that uses it.
		String companyName = (String) this.sheetModel.getCellData(600001, 1, 12);
		String companyDateTime = buffer.append(companyName == null ? "" : companyName).append(" ").append("机密  ").append(", ").append(formattedDate)
				.append(", ").append(pageOnly).toString();
		buffer.delete(0, buffer.length());

		String fileNameOnlyText = FieldCodeUtil.buildFieldText(-1, new File(filePath).getName());
		String fullPath = FieldCodeUtil.buildFieldText(FieldCodeUtil.getFieldType(FieldTables.fieldNames[42]), filePath);

		buffer.append(sheetName).append(", ").append(pageOnly);
		String sheetAndPage = buffer.toString();
		buffer.delete(0, buffer.length());
		buffer.append(sheetName).append(", ").append(companyName == null ? "" : companyName).append(" ").append("机密  ").append(", ").append(pageOnly);
		String sheetCompanyPage = buffer.toString();
		buffer.delete(0, buffer.length());
		buffer.append(fileNameOnlyText).append(", ").append(pageOnly);
		String fileNamePage = buffer.toString();
		buffer.delete(0, buffer.length());
		buffer.append(fullPath).append(", Page ").append(pageNumberText);
		String filePathPage = buffer.toString();
		buffer.delete(0, buffer.length());
		buffer.append(pageOnly).append(", ").append(sheetName);
		String pageSheetName = buffer.toString();
		buffer.delete(0, buffer.length());
		buffer.append(pageOnly).append(", ").append(fileNameOnlyText);
		String pageFileName = buffer.toString();
		buffer.delete(0, buffer.length());
		buffer.append("Page ").append(pageNumberText).append(", ").append(fullPath);
		String pageFilePath = buffer.toString();
		buffer.delete(0, buffer.length());

		// The author is read from the field table first and falls back to the document properties
		// when that value is null or blank.
		String author = FieldCodeUtil.getFieldValue(FieldTables.fieldNames[38].trim(), 88);
		if (author == null || author.trim().equals("")) {
			author = DocumentPropertyUtils.getAuthor(this.sheetModel);
		}

		String authorFieldValue = FieldCodeUtil.buildFieldText(FieldCodeUtil.getFieldType(FieldTables.fieldNames[38].trim()), author);
		buffer.append(authorFieldValue).append(", ").append(pageOnly).append(", ").append(formattedDate);
		String authorDatePage = buffer.toString();
		buffer.delete(0, buffer.length());
		buffer.append("作者").append(": ").append(authorFieldValue).append(" ").append(formattedDate).append(", ").append(pageOnly);
		String authorDate = buffer.toString();

		return new String[] {
				noneOption,
				pageOnly,
				pageTotal,
				sheetName,
				companyDateTime,
				fileNameOnlyText,
				fullPath,
				sheetAndPage,
				sheetCompanyPage,
				fileNamePage,
				filePathPage,
				pageSheetName,
				pageFileName,
				pageFilePath,
				authorDatePage,
				authorDate
		};
	}

	/**
	 * Empty here; as a protected hook it can be overridden where settings need handling after
	 * loading.
	 */
	protected void onSettingsLoaded(TypedValueStore store) {

	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if (this.suppressEvents) {
			return;
		}

		// Only selections (state 1, ItemEvent.SELECTED) are handled, so the deselection event of a
		// combo change does nothing.
		if (e.getStateChange() == 1) {
			if (source == headerCombo) {
				this.applyTemplate(headerCenterEditor, headerCombo.getSelectedIndex());
			} else if (source == footerCombo) {
				this.applyTemplate(footerCenterEditor, footerCombo.getSelectedIndex());
			}
		}
	}

	/**
	 * Clears the preview document, then inserts the fields for the chosen template at offset 0;
	 * index 0 leaves it empty.
	 */
	private void applyTemplate(DocumentPane editor, int templateIndex) {
		boolean isHeader = editor == headerCenterEditor;
		FieldManager helper = isHeader ? headerHelper : footerHelper;
		DocumentModel doc = editor.getDocument();
		long textLength = doc.getAreaLength(0L);
		doc.removeText(0L, textLength);

		switch (templateIndex) {
			case 0:
				editor.onSelectionEnd();
				break;
			case 1:
				PageFieldInserter.insertPageWithTab(editor, helper, 0L);
				break;
			case 2:
				PageFieldInserter.insertPageOfTotal(editor, helper, 0L);
				break;
			case 3:
				PageFieldInserter.insertSheetName(editor, helper, 0L);
				break;
			case 4:
				PageFieldInserter.insertCompanyAndDate(editor, helper, 0L);
				break;
			case 5:
				PageFieldInserter.insertFileNameOnly(editor, helper, 0L);
				break;
			case 6:
				PageFieldInserter.insertFilePathOnly(editor, helper, 0L);
				break;
			case 7:
				PageFieldInserter.insertSheetAndPage(editor, helper, 0L);
				break;
			case 8:
				PageFieldInserter.insertSheetCompanyPage(editor, helper, 0L);
				break;
			case 9:
				PageFieldInserter.insertFileNamePage(editor, helper, 0L);
				break;
			case 10:
				PageFieldInserter.insertFilePathPage(editor, helper, 0L);
				break;
			case 11:
				PageFieldInserter.insertPageSheet(editor, helper, 0L);
				break;
			case 12:
				PageFieldInserter.insertPageFileName(editor, helper, 0L);
				break;
			case 13:
				PageFieldInserter.insertPageFilePath(editor, helper, 0L);
				break;
			case 14:
				PageFieldInserter.insertAuthorDatePage(editor, helper, 0L);
				break;
			case 15:
				PageFieldInserter.insertAuthorDate(editor, helper, 0L);
				break;
			// Any index past 15 is the entry for stored text added by initEditors, so the saved
			// clip of that section is inserted again and its fields repainted.
			default:
				doc.insertClip(0L, isHeader ? this.headerItem : this.footerItem);
				helper.repaintAll();
				editor.onSelectionEnd();
		}
	}

	/**
	 * Gathers each section's left, center and right documents in that order.
	 */
	protected void saveSettings() {
		DocumentModel[] headerDocs = new DocumentModel[] {
				headerLeftEditor.getDocument(),
				headerCenterEditor.getDocument(),
				headerRightEditor.getDocument()
		};

		DocumentModel[] footerDocs = new DocumentModel[] {
				footerLeftEditor.getDocument(),
				footerCenterEditor.getDocument(),
				footerRightEditor.getDocument()
		};

		// Applies to all selected sheets, except while SheetFormulaUtil.printing is set, when only
		// the sheet this panel was opened for is used.
		int[] selectedRanges = this.sheetContext.getSelectedIndices();
		if (SheetFormulaUtil.printing) {
			selectedRanges = new int[] { this.sheetContext.indexOfSheet(this.sheet) };
		}

		this.pageLayout.applyFieldStyle(headerDocs, footerDocs, this.headerHelper, this.footerHelper,
				this.oddEvenDiffCheck.isSelected(), this.firstPageDiffCheck.isSelected(), this.startPage, selectedRanges);
	}

	/**
	 * Reads the start-page field into startPage and returns false, after a message and refocusing
	 * the field, when the text cannot be used. "自动", blank text and infinite values all mean
	 * automatic (Integer.MIN_VALUE).
	 */
	protected boolean validateStartPage() {
		String startPageValue = startPageField.getText();
		if ("自动".equals(startPageValue)) {
			this.startPage = Integer.MIN_VALUE;
			return true;
		}

		// Only the whole field is trimmed, and the short cast reads the start back from the low 16
		// bits; for "  12 " the packed value is 2 | 4 << 16 = 262146.
		int range = this.trimRange(startPageValue, 0, -1);
		int end = range >> 16;
		short start = (short) range;
		boolean hasError = false;
		double numberValue = 0.0;
		if (end > start) {
			numberValue = startPageField.getValue(startPageValue, end << 16);
			// NaN is the only value not equal to itself; end = -1 then sends it to the generic
			// invalid-number message.
			if (numberValue != numberValue) {
				end = -1;
			} else if (numberValue == Double.POSITIVE_INFINITY || numberValue == Double.NEGATIVE_INFINITY) {
				end = start;
			}
		}

		if (end == start) {
			this.startPage = Integer.MIN_VALUE;
			return true;
		} else {
			if (end > start) {
				// Values from -32765 to 32767 are accepted after truncation to int; anything
				// outside shows w10327 with the range text, and hasError stops w10085 from showing
				// too.
				if ((int) numberValue >= -32765 && (int) numberValue <= 32767) {
					this.startPage = (int) numberValue;
					return true;
				}

				MessageBox.showMessageWith(this.owner, "w10327", "-32765-32767");
				hasError = true;
			}

			this.startPage = Integer.MIN_VALUE;
			if (!hasError) {
				MessageBox.showMessage(this.owner, "w10085");
			}

			startPageField.requestFocus();
			startPageField.selectAll();
			return false;
		}
	}

	// Returns the bounds without surrounding spaces, packed as start | end << 16.
	private int trimRange(String value, int startOffset, int endOffset) {
		// An endOffset below 0 means the whole string; a null value is length 0 and packs as 0.
		int length = endOffset >= 0 ? endOffset : (value == null ? 0 : value.length());
		int currentStart = startOffset;
		int trimmedEnd = length;

		// Trailing spaces are cut before leading ones, and both loops stop when the bounds meet,
		// so an all-space string gives start equal to end.
		while (trimmedEnd > currentStart && value.charAt(trimmedEnd - 1) == ' ') {
			--trimmedEnd;
		}

		while (currentStart < trimmedEnd && value.charAt(currentStart) == ' ') {
			++currentStart;
		}

		return currentStart | trimmedEnd << 16;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		boolean oddEvenDifferent = oddEvenDiffCheck.isSelected();
		boolean firstPageDifferent = firstPageDiffCheck.isSelected();
		Object source = e.getSource();
		// SheetFormulaUtil.loading stays true while the dialog or checkbox handling runs and is
		// reset afterwards.
		SheetFormulaUtil.loading = true;

		if (source == customHeaderButton) {
			PageSettingsDialog dialog = new PageSettingsDialog(this, "页眉", oddEvenDifferent, firstPageDifferent);
			dialog.show();
			headerCombo.requestFocusInWindow();
		} else if (source == customFooterButton) {
			PageSettingsDialog dialog = new PageSettingsDialog(this, "页脚", oddEvenDifferent, firstPageDifferent);
			dialog.show();
			footerCombo.requestFocusInWindow();
		} else if (source == oddEvenDiffCheck || source == firstPageDiffCheck) {
			// Either checkbox disables both combos, and the states are stored as 1 or 0 under keys
			// 290 and 289.
			boolean layoutEnabled = !oddEvenDifferent && !firstPageDifferent;
			headerCombo.setEnabled(layoutEnabled);
			footerCombo.setEnabled(layoutEnabled);
			settings.setInt(290, oddEvenDifferent ? 1 : 0);
			settings.setInt(289, firstPageDifferent ? 1 : 0);
		}

		SheetFormulaUtil.loading = false;
	}

	// Inserts a space after every tab character.
	private String padTabs(String text) {
		char[] chars = text.toCharArray();
		int length = chars.length;
		int tabCount = 0;

		for (int i = 0; i < length; ++i) {
			if (chars[i] == '\t') {
				++tabCount;
			}
		}

		// The output needs one extra slot per tab for the added space.
		char[] padded = new char[chars.length + tabCount];
		int writeIndex = 0;

		for (int i = 0; i < length && writeIndex < length + 2; ++i, ++writeIndex) {
			if (chars[i] == '\t') {
				padded[writeIndex] = chars[i];
				++writeIndex;
				padded[writeIndex] = ' ';
			} else {
				padded[writeIndex] = chars[i];
			}
		}

		return new String(padded);
	}

	/**
	 * Requires initControls to have run, because the editors and combos are disposed without null
	 * checks.
	 */
	protected void releaseResources() {
		this.context = null;
		this.sheetModel = null;
		this.sheetContext = null;
		this.sheet = null;
		this.sheetView = null;
		this.owner = null;
		this.settings = null;

		this.headerCenterEditor.dispose();
		this.headerCenterEditor = null;
		this.headerCombo.removeAll();
		this.headerCombo = null;
		this.footerCenterEditor.dispose();
		this.footerCenterEditor = null;
		this.footerCombo.removeAll();
		this.footerCombo = null;

		this.headerLeftEditor.dispose();
		this.headerLeftEditor = null;
		this.headerRightEditor.dispose();
		this.headerRightEditor = null;
		this.footerLeftEditor.dispose();
		this.footerLeftEditor = null;
		this.footerRightEditor.dispose();
		this.footerRightEditor = null;

		if (this.headerHelper != null) {
			this.headerHelper.dispose();
			this.headerHelper = null;
		}

		if (this.footerHelper != null) {
			this.footerHelper.dispose();
			this.footerHelper = null;
		}

		this.customHeaderButton = null;
		this.customFooterButton = null;

		// The stored clips, when loaded, are disposed here, as is pageLayout.
		if (this.headerItem != null) {
			this.headerItem.dispose();
		}

		if (this.footerItem != null) {
			this.footerItem.dispose();
		}

		if (this.pageLayout != null) {
			this.pageLayout.dispose();
		}

		this.oddEvenDiffCheck = null;
		this.firstPageDiffCheck = null;
		this.startPageField = null;
	}
}
