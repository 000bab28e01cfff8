/*
 * Adapts one TextEditor to the DocumentApi interface: nearly every method reads sharedOwner's
 * document, caret, controller or shape mediator and forwards the work to RangeOperations,
 * CaretActions, LayoutUtils and similar helpers. Helper objects are created on first request and
 * cached in fields, so repeated getter calls return the same instance. A second group of methods
 * converts between screen, editor and unzoomed page coordinates, and between view and model
 * offsets. A few flags (busy, pending, autoInsert, forced, keepSelection) are set around field,
 * placeholder and image insertion and exposed through getters. close sets the editor reference to
 * null, so it must be the last call made on an instance.
 */
package app.bridge;

import game.commonkit.DocumentFileKit;
import game.commonkit.SpacingConstants;
import emo.commonkit.image.ImageSaver;
import emo.doors.DocumentEntry;
import emo.doors.DoorsDocument;
import emo.file.print.PrintConstants;
import emo.file.print.PrintController;
import emo.file.print.PrintSettings;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.ErrorLog;

import app.api.doc.AttributeContext;
import app.api.doc.Authors;
import app.api.doc.Block;
import app.api.doc.Borders;
import app.api.doc.CellAttributes;
import app.api.doc.CellSelector;
import app.api.doc.Comment;
import app.api.doc.Comments;
import app.api.doc.ContextSource;
import app.api.doc.DataItem;
import app.api.text.HistorySink;
import app.bridge.DocumentApi;
import app.api.doc.DocumentItem;
import app.api.doc.DocumentProperties;
import app.api.doc.FormFields;
import app.api.objects.HyperlinkCollection;
import app.api.doc.MarkHandler;
import app.api.doc.Markers;
import app.api.doc.NamedField;
import app.api.doc.NodeDetail;
import app.api.doc.NodeHeader;
import app.api.doc.Notes;
import app.api.doc.PageRange;
import app.api.doc.PageRangeItem;
import app.api.doc.PageState;
import tools.word.model.Host;
import app.api.doc.Revisions;
import app.api.doc.RowBounds;
import app.api.doc.ScrollHelper;
import app.api.doc.SectionView;
import app.api.doc.SelectionModel;
import app.api.doc.SheetList;
import app.api.doc.StateHistory;
import app.api.doc.SubRowList;
import app.api.doc.TableActions;
import app.api.doc.TextPanel;
import app.api.doc.ViewOptions;
import app.api.format.CharacterFormat;
import app.api.format.DocumentFormat;
import app.settings.DocumentSettings;
import app.api.format.PageSetup;
import app.api.format.ParagraphAttributes;
import app.api.format.ParagraphFormat;
import app.api.object.ObjectModel;
import app.api.print.PrintManager;
import app.api.shape.PageObject;
import tools.graphics.shape.ShapeBase;
import app.api.shape.ShapeLayout;
import app.api.shape.ShapeRange;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.base.model.BorderUtil;
import app.attrs.CellFormat;

import app.attrs.AttributeSet2;
import app.editor.input.SelectionUtil;
import app.view.text.caret.CaretState;
import app.api.edit.listener.CellEditorInterface;
import app.geom.render.Bounds;
import app.geom.render.ItemNode;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.core.doc.view.ViewBase;
import doc.edit.EditController;
import app.data.ImageData;
import app.data.style.TextRunStyle;
import app.shape.draw.ShapeUtil;
import app.constants2.LayoutMetrics;
import app.office.color.BitFlags;
import app.doc.Edits;
import app.dalsavia.AppState;
import app.clipboard.ShapeObject;
import app.shape.edit.PictureFormat;
import app.format2.PictureObject;
import app.sheet.range.SheetExtension;
import app.mark.BookmarkManager;
import app.wp.control.CaretActions;
import app.editor.input.CaretPainter;
import app.editor.input.DocumentPane;
import g.a9.view.DocumentPanel;
import app.editor.input.DocumentViewUtils;
import app.wp.control.EditorContainer;
import app.editor.input.FormatController;
import app.wp.data.page.PageRangeBuilder;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.doc.layout.DocumentHelper2;
import app.fields.FieldManager;
import g.a9.e.fieldformat.FieldHandler;
import app.telriren.ListenerHub;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import app.barcode.ShapeEditor;
import app.text.layout3.Anchor;
import app.text.layout3.LayoutUtils;
import app.print.sheet.PageView;
import app.ui.menu2.DocumentMenuHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class EditorBridge implements DocumentApi {

	/**
	 * The editor every method works through; set by the constructor and set to null by close,
	 * after which any method that dereferences it throws NullPointerException.
	 */
	private TextEditor sharedOwner;
	private TextPanel textPanel;
	private MarkHandler markHandler;
	private SubRowList pageSectionHelper;
	private ViewOptions viewOptions;
	private NodeDetail nodeDetail;
	private NodeHeader nodeHeader;
	private SheetList sheetListing;
	private Revisions revisions;
	private HyperlinkCollection dataHelper;
	private Markers markers;
	private Markers typedMarkers;
	private Notes noteHelper;
	private Comments commentHelper;
	private ShapeObject shapeRange;
	private ShapeObject shapeGroup;
	private DocumentProperties documentProperties;
	private ScrollHelper scrollHelper;
	private RowBounds rowBounds;
	private ShapeLayout layoutHelper;
	private CellAttributes colorNames;
	/**
	 * Stored by setAttributeMap and returned as stored by getAttributeMap; nothing else in this
	 * class reads it.
	 */
	private HashMap attributeMap;
	private Authors blockHelper;
	private PageRange rangeCursor;
	private DocumentMenuHandler renderer;
	private HistorySnapshot stateHelper;
	private VisibilityToggle visibilityToggle;
	private CursorHolder cellSelector;
	private FormFieldList offsetHelper;
	private HyperlinkList2 borderHelper;
	private ActionTarget tableHelper;
	/**
	 * Plain flag kept for callers through setSuppressed and isSuppressed; no other method here
	 * reads it.
	 */
	private boolean suppressed;
	/**
	 * Recorded by setSavedPosition and posted to the event log, cast to int, when close runs.
	 */
	private long savedPosition;
	/**
	 * The insert methods set these flags just before they call the inserter or controller, and
	 * each one is exposed through a matching getter.
	 */
	private boolean busy;
	private boolean pending;
	private boolean autoInsert;
	private boolean forced;
	private boolean keepSelection;
	/**
	 * Chooses which print overload printDocument calls: when true, the three-argument form with
	 * false is used.
	 */
	private boolean hiddenFlag;
	/**
	 * Registered with the editor at most once, by registerCaretListener.
	 */
	private CellEditorInterface caretListener;

	/**
	 * Layout-cache indices of the caret before and after the latest updateCaretState call;
	 * repairEmptyComments looks up the section at previousIndex.
	 */
	int previousIndex = 0;
	int currentIndex = 0;

	/**
	 * Both are set on each printDocument call from the document's own print controller;
	 * printAndGetSettings returns the settings afterwards.
	 */
	private PrintController printJob;
	private PrintSettings printSettings;

	@Override
	public void addMouseListener(MouseListener listener){
		// All four listener methods hand the listener to the editor unchanged.
		sharedOwner.addMouseListener(listener);
	}

	@Override
	public void removeMouseListener(MouseListener listener){
		sharedOwner.removeMouseListener(listener);
	}

	@Override
	public void addKeyListener(KeyListener listener){
		sharedOwner.addKeyListener(listener);
	}

	@Override
	public void removeKeyListener(KeyListener listener){
		sharedOwner.removeKeyListener(listener);
	}

	/** Convert an internal stored position to the displayed position. */
	@Override
	public long convertPosition(long displayPos){
		return SelectionUtil.toViewOffset(sharedOwner.getDocument(), displayPos);
	}

	/**
	 * Highlight a range with the given colour.
	 * @return the given array, or a new one of length 2
	 */
	@Override
	public long[] highlightRange(long docStart, long docLen, Color color, long[] outResult){
		// A missing or too-short result array is replaced by a new two-element one; its contents
		// are not written here, so callers get back what they passed, or zeros.
		if(outResult == null || outResult.length < 2){
			outResult = new long[2];
		}
		WpDocument doc = (WpDocument)sharedOwner.getDocument();
		// Both ends are converted separately and the model length is their difference, so docStart
		// 5 and docLen 10 highlight from toModelOffset(5) for toModelOffset(15) minus
		// toModelOffset(5).
		long storedStart = SelectionUtil.toModelOffset(doc, docStart);
		long storedEnd = SelectionUtil.toModelOffset(doc, docStart + docLen);
		RangeOperations.highlight(sharedOwner, storedStart, storedEnd - storedStart, color);
		return outResult;
	}

	@Override
	public long[] selectRange(long docStart, long docLen, Object obj, long[] outResult){
		// Passes false, so docStart and docLen are treated as offsets that need no conversion.
		return selectRangeInternal(docStart, docLen, obj, outResult, false);
	}

	public long[] selectRangeInternal(long docStart, long docLen, Object obj, long[] outResult, boolean flag){
		if(outResult == null || outResult.length < 2){
			outResult = new long[2];
		}
		WpDocument doc = (WpDocument)sharedOwner.getDocument();
		// With flag true both ends go through toModelOffset; with false the end is simply docStart
		// plus docLen.
		long selStart = flag?SelectionUtil.toModelOffset(doc, docStart):docStart;
		long selEnd = flag?SelectionUtil.toModelOffset(doc, docStart+docLen):(docStart+docLen);
		((FieldManager)doc.getHandler(5)).setSelecting(true);
		// Edit mode 6 uses the editor's own mode-specific selection and every other mode goes
		// through CaretActions.select; the field handler's setSelecting flag, set just above and
		// cleared just below, brackets whichever call runs.
		if(getEditMode() == 6){
			sharedOwner.selectRangeInMode(selStart, selEnd);
		} else {
			CaretActions.select(sharedOwner, selStart, selEnd, true);
		}
		((FieldManager)doc.getHandler(5)).setSelecting(false);
		// As in highlightRange, the array is returned without being filled.
		return outResult;
	}

	/** Row-bounds accessor. Lazily creates the helper. */
	@Override
	public RowBounds getRowBounds(){
		// Created once with start -1 and the document length read at that moment; later calls
		// return the same object, so the length it was built with is not refreshed.
		if(rowBounds == null){
			rowBounds = new SheetExtension(sharedOwner, -1L, getDocumentLength());
		}
		return rowBounds;
	}

	public EditorBridge(TextEditor sharedOwner){
		this.sharedOwner = sharedOwner;
	}

	/** Return the cell-attribute helper. Lazily created. */
	@Override
	public CellAttributes getColorNames(){
		if(colorNames == null){
			// Built with -1; createContext casts the result back to ColorNames, so this getter
			// must keep creating that type.
			colorNames = new ColorNames(sharedOwner, -1);
		}
		return colorNames;
	}

	/** Return the mark handler of the document. Lazily fetched. */
	@Override
	public MarkHandler getMarkHandler(){
		if(markHandler == null){
			// Handler 0 of the document is fetched once and cached; a later replacement of that
			// handler in the document is not seen here.
			markHandler = (MarkHandler)sharedOwner.getDocument().getHandler(0);
		}
		return markHandler;
	}

	@Override
	public SubRowList getSubRowListCaptures(){
		if(pageSectionHelper == null){
			// Handler 25, cast and cached on first use in the same way as getMarkHandler.
			pageSectionHelper = (SubRowList)sharedOwner.getDocument().getHandler(25);
		}
		return pageSectionHelper;
	}

	/** Refresh the document view through the doors document. */
	@Override
	public void refreshView(){
		// Refresh and save both go through the doors document's main control file handler, which
		// receives the doors document and this editor.
		DoorsDocument doorsDelegate = sharedOwner.getDocument().getDocumentEntry().getDoorsDocument();
		doorsDelegate.getMainControl().getFileHandler().refreshView(doorsDelegate, sharedOwner);
	}

	/** Save the document with the given file path. */
	@Override
	public void saveDocument(String fn){
		DoorsDocument doorsDelegate = sharedOwner.getDocument().getDocumentEntry().getDoorsDocument();
		doorsDelegate.getMainControl().getFileHandler().save(doorsDelegate, sharedOwner, fn);
	}

	/** Return the document name. */
	@Override
	public String getDocumentName(){
		return sharedOwner.getDocument().getDocumentEntry().getName();
	}

	/** Return the end offset of the given region. */
	@Override
	public long getSectionStart(int index){
		DocumentModel doc = sharedOwner.getDocument();
		// Look up the bit flag for this region
		long bitFlag = 0;
		// Indices 1 to 5 map to the index shifted left by 60, so index 3 gives 3L << 60; index 0
		// and any other value leave the flag at 0.
		switch(index){
		case 1: bitFlag = 1L << 60; break;
		case 2: bitFlag = 2L << 60; break;
		case 3: bitFlag = 3L << 60; break;
		case 4: bitFlag = 4L << 60; break;
		case 5: bitFlag = 5L << 60; break;
		}
		// The flag is passed to getAreaEnd; with flag 0 this is the same call getDocumentLength
		// makes.
		return doc.getAreaEnd(bitFlag);
	}

	/** Return the name of the given region. */
	@Override
	public String getSectionName(int index){
		// Builds the same flag as getSectionStart and passes it together with that offset to
		// getRegionName.
		long start = getSectionStart(index);
		DocumentModel doc = sharedOwner.getDocument();
		long bitFlag = 0;
		switch(index){
		case 1: bitFlag = 1L << 60; break;
		case 2: bitFlag = 2L << 60; break;
		case 3: bitFlag = 3L << 60; break;
		case 4: bitFlag = 4L << 60; break;
		case 5: bitFlag = 5L << 60; break;
		}
		return TextEditUtil.getRegionName(sharedOwner, bitFlag, start);
	}

	@Override
	public long getSectionEnd(int index){
		long start = getSectionStart(index);
		// One less than the value getSectionStart returns for the same index.
		return start - 1;
	}

	/** Move the caret to the given position. */
	@Override
	public void moveCaret(long position){
		CaretActions.moveTo(sharedOwner, position, true);
	}

	/** Return the current caret position. */
	@Override
	public long getCaretPosition(){
		return sharedOwner.getCaret().getDot();
	}

	/** Extend the selection, on the event dispatch thread. */
	@Override
	public void extendSelection(long start, long length, boolean forward){
		// Runs at once on the event dispatch thread; from any other thread the work is queued with
		// invokeLater, so the selection changes after this method has returned.
		if(SwingUtilities.isEventDispatchThread()){
			extendSelectionNow(start, length, forward);
		} else {
			SwingUtilities.invokeLater(new ExtendSelectionTask(this, start, length, forward));
		}
	}

	/** Perform the extend-selection on the EDT. */
	final void extendSelectionNow(long start, long length, boolean forward){
		DocumentModel doc = sharedOwner.getDocument();
		CaretState caret = sharedOwner.getCaret();
		// The caret is placed at start first, so the extension always begins there whatever the
		// previous selection was.
		caret.setPosition(start);
		if(forward){
			// Forward selection stops at the paragraph end: start 10, length 5 and paragraph end
			// 12 extend to 12 passing true, while length 1 extends to 11 passing false.
			long end = start + length;
			long sectionEnd = doc.getParagraphEnd(start);
			if(end >= sectionEnd){
				caret.extendTo(sectionEnd, true);
			} else {
				caret.extendTo(end, false);
			}
		} else {
			// Backward selection is clamped to the paragraph start: start 10, length 15 and
			// paragraph start 4 give end -5, which is raised to 4.
			long end = start - length;
			long sectionStart = DocumentViewUtils.getParagraphStart(doc, start);
			if(end < sectionStart){
				end = sectionStart;
			}
			caret.extendTo(end, false);
		}
	}

	/** Return the total page count. */
	@Override
	public int countPages(){
		return countPagesRefreshed(true);
	}

	/** Return the total page count, optionally refreshing first. */
	@Override
	public int countPagesRefreshed(boolean refresh){
		// With refresh true the layout is repainted through refreshAll before the count is read,
		// so the count reflects the current content.
		if(refresh){
			refreshAll();
		}
		return sharedOwner.getPageCount();
	}

	/** Return the line count. */
	@Override
	public int getLineCount(){
		// Always refreshes first, as countPages does by default.
		refreshAll();
		return sharedOwner.getLineCount();
	}

	@Override
	public int getWordCount(){
		// The index is taken at the caret dot with the caret's back flag and the constant 10, the
		// same call getPointAt makes.
		return LayoutUtils.getLevelIndexIn(sharedOwner.getCaret().getDot(),
				sharedOwner.getCaret().isBack(),
				sharedOwner, 10);
	}

	/** Return a section view for the given section. */
	@Override
	public SectionView getSectionView(int index){
		// A new TableSection is made on every call; getSectionPageSetup and
		// setPageSetupForSections cast the result to TableSection and rely on this.
		return new TableSection(sharedOwner, index);
	}

	/** Return the number of sections. */
	@Override
	public int getSectionCount(){
		return sharedOwner.getDocument().getSectionCount();
	}

	/** Return the page index at the given position. */
	@Override
	public int getPageIndexAt(long position){
		return CaretActions.getPageIndex(sharedOwner, position);
	}

	/** Apply character format to a range. */
	@Override
	public void applyStyle(long start, int docStart, int docLen, CharacterFormat style){
		RangeOperations.applyCharacterFormat(sharedOwner, start, docStart, docLen, style);
	}

	/** Delete a section by index. */
	@Override
	public void deleteSection(int index){
		DocumentModel doc = sharedOwner.getDocument();
		// The deleted span runs from the section's start to its end, both measured in the document
		// model.
		TextRun section = doc.getSection(index);
		long start = section.getStart(doc);
		long end = section.getEnd(doc);
		RangeOperations.deleteRange(sharedOwner, start, end - start);
	}

	/** Delete a range of sections. */
	@Override
	public void deleteSections(int fromIndex, int toIndex){
		DocumentModel doc = sharedOwner.getDocument();
		// The span covers fromIndex through toIndex inclusive: from the start of the first section
		// to the end of the last.
		TextRun startSection = doc.getSection(fromIndex);
		TextRun endSection = doc.getSection(toIndex);
		long start = startSection.getStart(doc);
		long end = endSection.getEnd(doc);
		RangeOperations.deleteRange(sharedOwner, start, end - start);
	}

	/** Run a formatting command; command 3 also passes the per-section flags. */
	@Override
	public void runCommand(int commandId, String paramName){
		// The command vector always holds three entries: the command id, the per-section flags for
		// command 3 or null otherwise, and paramName.
		Vector vec = new Vector<Object>(3);
		vec.add(Integer.valueOf(commandId));
		if(commandId == 3){
			vec.add(buildSelectionFlags());
		} else {
			vec.add(null);
		}
		vec.add(paramName);
		sharedOwner.getController().runFormatCommand(sharedOwner, vec);
		// Every shape selection is cleared after each command.
		sharedOwner.getShapeMediator().deSelectAll();
	}

	/** Build a boolean[] with one flag per section. */
	protected boolean[] buildSelectionFlags(){
		// One flag per section index, true where the editor reports the section protected; a null
		// section leaves its flag false.
		DocumentModel doc = sharedOwner.getDocument();
		int sectionCount = sharedOwner.getDocument().getSectionCount();
		boolean[] flags = new boolean[sectionCount];
		for(int i = 0; i < sectionCount; i++){
			TextRun section = doc.getSection(i);
			if(section != null){
				flags[i] = doc.getEditor().isSectionProtected(section);
			}
		}
		return flags;
	}

	/** Apply per-section flags. */
	@Override
	public void applyFlags(boolean[] flags, String paramName){
		Vector vec = new Vector<Object>(3);
		// Command 4 with the caller's flags, in the same three-entry layout runCommand uses.
		vec.add(Integer.valueOf(4));
		vec.add(flags);
		vec.add(paramName);
		sharedOwner.getController().runFormatCommand(sharedOwner, vec);
	}

	/** Return the edit mode index. */
	@Override
	public int getEditMode(){
		return EditorHelper.getEditMode(sharedOwner.getDocument());
	}

	/** Validate a password against the document protection. */
	@Override
	public int validateName(String name){
		// Edit mode 0 returns 0 at once without checking anything.
		if(getEditMode() == 0){
			return 0;
		}
		DocumentModel doc = sharedOwner.getDocument();
		// The protection type, hash algorithm, hash and salt come from the editor and the plain
		// edit password from BorderUtil; each feeds one of the checks in the condition below.
		int errorType = doc.getEditor().getProtectionType((WpDocument)doc);
		int errorRow = doc.getEditor().getPasswordAlgorithm((CellRef)doc);
		String errorCol = doc.getEditor().getPasswordHash((CellRef)doc);
		String errorState = doc.getEditor().getPasswordSalt((CellRef)doc);
		String sourceName = BorderUtil.getEditPassword(doc);

		AppState factory = sharedOwner.mainControl.getOptions().getSecurityOptions().getPasswordPolicy();
		// No protection type, no plain password and no complete hash/salt pair: protection is
		// lifted through notifyProtection and -1 is returned.
		if(errorType == 0 &&
				(sourceName == null || "".equals(sourceName)) &&
				(errorCol == null || errorState == null)){
			// no protection to check
			Vector<Object> vec = new Vector<Object>(1);
			vec.add(Boolean.valueOf(true));
			sharedOwner.getController().notifyProtection(sharedOwner, vec);
		} else if(name == null || name.length() <= 0 ||
				((factory == null ||
				(factory.matchesPassword(name) == false)) &&
				(errorType == -1 || errorType == 0 ||
				(BookmarkManager.checkPassword(name, errorType) != 0)) &&
				(errorCol == null || errorState == null ||
				(BitFlags.verifyHashedPassword(errorState, errorCol, name, 100000, errorRow) == false)) &&
				(sourceName == null || (sourceName.equals(name) == false)))){
			// 1 is returned for a null or empty name, or when every check rejects it: the policy
			// is absent or does not match, the type is -1 or 0 or checkPassword is nonzero, the
			// hash pair is incomplete or does not verify, and the plain password is absent or
			// different.
			return 1;
		} else {
			// Any single accepting check lifts protection the same way as the unprotected case and
			// falls through to -1.
			Vector<Object> vec = new Vector<Object>(1);
			vec.add(Boolean.valueOf(true));
			sharedOwner.getController().notifyProtection(sharedOwner, vec);
		}
		return -1;
	}

	/** Return a shape object. Lazily created. */
	@Override
	public ShapeRange getShapeRange(){
		if(shapeRange == null){
			// getShapeRange and getShapeGroup each cache their own instance built with no objects
			// and code 0, so the two are separate objects.
			shapeRange = new ShapeObject(sharedOwner.mainControl,
					sharedOwner.getShapeMediator(),
					null,
					0);
		}
		return shapeRange;
	}

	/** Return a shape object. Lazily created. */
	@Override
	public ShapeBase getShapeGroup(){
		if(shapeGroup == null){
			shapeGroup = new ShapeObject(sharedOwner.mainControl,
					sharedOwner.getShapeMediator(),
					null,
					0);
		}
		return shapeGroup;
	}

	@Override
	public DocumentSettings getDocumentSettings(){
		return RangeOperations.getDocumentSettings(sharedOwner);
	}

	@Override
	public void setDocumentSettings(DocumentSettings object){
		RangeOperations.setDocumentSettings(sharedOwner, object);
	}

	/** Get the page setup of the given section. */
	@Override
	public PageSetup getSectionPageSetup(int rowDirection){
		DocumentModel doc = sharedOwner.getDocument();
		// The section view supplies its run's start offset, and the page setup in force at that
		// offset is returned.
		TableSection sectionView = (TableSection)getSectionView(rowDirection);
		long start = sectionView.getSectionRun().getStart(doc);
		return RangeOperations.getPageSetup(sharedOwner, start);
	}

	/** Get the page setup at the given document offset. */
	@Override
	public PageSetup getPageSetupAt(long offset){
		return RangeOperations.getPageSetup(sharedOwner, offset);
	}

	/** Set the page setup at the given document offset. */
	@Override
	public void setPageSetupAt(PageSetup object, long off_caret){
		// Applied over a length of 1 from the given offset.
		RangeOperations.setPageSetup(sharedOwner, object, off_caret, 1L);
	}

	/** Set the page setup for a range of sections. */
	@Override
	public void setPageSetupForSections(PageSetup object, int rowDirection, int colDirection){
		DocumentModel doc = sharedOwner.getDocument();
		TableSection sectionView = (TableSection)getSectionView(rowDirection);
		TableSection endSectionView = (TableSection)getSectionView(colDirection);
		// From the start of the first section's run to the end of the last one, as in
		// deleteSections.
		long start = sectionView.getSectionRun().getStart(doc);
		long end = endSectionView.getSectionRun().getEnd(doc);
		RangeOperations.setPageSetup(sharedOwner, object, start, end - start);
	}

	@Override
	public void applyParagraphFormat(long off_caret, long off_end, ParagraphFormat object){
		RangeOperations.applyParagraphFormat(sharedOwner, off_caret, off_end, object);
	}

	/** Apply a format to the main text. */
	@Override
	public void applyDocumentFormat(DocumentFormat arg0){
		// The end comes from getSectionStart(0), the same getAreaEnd(0L) value getDocumentLength
		// returns, so the main text from offset 0 is formatted.
		long endOffset = getSectionStart(0);
		RangeOperations.applyDocumentFormat(sharedOwner, 0L, endOffset, arg0);
	}

	/** Get the revision model. Lazily created. */
	@Override
	public Revisions getRevisionList(){
		if(revisions == null){
			// Built over a range whose ends are both Long.MIN_VALUE, as are the comment, data,
			// form-field and border helpers further down.
			revisions = new RevisionList(sharedOwner, createRangeRaw(Long.MIN_VALUE, Long.MIN_VALUE));
		}
		return revisions;
	}

	@Override
	public boolean isTrackingRevisions(){
		return sharedOwner.getDocument().isTrackChanges();
	}

	/** Go to the next revision. */
	@Override
	public void nextRevision(){
		// Each revision action runs with the editor read-only inside an update batch, and endEdit
		// restores editing and closes the batch afterwards.
		beginEdit();
		sharedOwner.getController().nextRevision(sharedOwner);
		endEdit();
	}

	/** Go to the previous revision. */
	@Override
	public void previousRevision(){
		beginEdit();
		sharedOwner.getController().previousRevision(sharedOwner);
		endEdit();
	}

	@Override
	public void acceptRevision(){
		beginEdit();
		sharedOwner.getController().acceptRevision(sharedOwner);
		endEdit();
	}

	@Override
	public void rejectRevision(){
		beginEdit();
		sharedOwner.getController().rejectRevision(sharedOwner);
		endEdit();
	}

	/** Get the document properties. Lazily created. */
	@Override
	public DocumentProperties getDocumentProperties(){
		if(documentProperties == null){
			documentProperties = new AttributeStore(sharedOwner);
		}
		return documentProperties;
	}

	/** Return a new print controller. */
	@Override
	public PrintManager getPrintJob(){
		// A new PrintController on every call; printDocument uses the document's own controller
		// instead.
		return new PrintController(sharedOwner.getMainControl(), 1);
	}

	/** Return one page-range item per section. */
	@Override
	public PageRangeItem[] buildSections(){
		int sectionCount = getSectionCount();
		PageRangeItem[] sections = new PageRangeItem[sectionCount];
		for(int i = 0; i < sectionCount; i++){
			// Each item is placed at the offset of its section's body, with type 0 and the same
			// fixed label.
			long offset = getSectionView(i).getBody().getOffset();
			PageRangeItem item = RangeOperations.createPageRange(sharedOwner, offset);
			item.setType(0);
			item.setLabels(new String[]{"\u672c\u8282"});
			sections[i] = item;
		}
		return sections;
	}

	/** Fill a PageRangeItem for the whole document. */
	@Override
	public void fillSection(PageRangeItem pri){
		// Type 0, a fixed label, and a range starting at 0 with length 1 handed to fillPageRange.
		pri.setType(0);
		pri.setLabels(new String[]{"\u6574\u7bc7\u6587\u6863"});
		RangeOperations.fillPageRange(sharedOwner, 0L, 1L, pri);
	}

	@Override
	public void onReady(){
		// no-op
	}

	@Override
	public void showDocumentInfo(){
		sharedOwner.getController().showDocumentInfo(sharedOwner);
	}

	/** Insert a text field. */
	@Override
	public void insertTextField(int layoutDirection, int attr, String name, String value,
			int fontHeight, boolean layoutMode){
		// pending is always set to true here; insertTextFieldWithFlags takes it from its exists
		// argument instead.
		setPending(true);
		boolean seq = true;
		long offset = sharedOwner.getSelectionStart();
		// busy ends up false only when the selection start lies inside an existing field, and true
		// otherwise.
		if(TextEditUtil.isInsideField(sharedOwner.getDocument(), offset)){
			seq = false;
		}
		setBusy(seq);
		// All three flags are set before the inserter runs, so they are already in place during
		// the insert.
		setKeepSelection(layoutMode);
		// The inserter is obtained on each call from the editor's ListenerHub.
		ListenerHub.get(sharedOwner).getInserter().insertField(sharedOwner, name, value,
				layoutDirection, fontHeight);
	}

	/** Insert a text field with an explicit pending flag. */
	@Override
	public void insertTextFieldWithFlags(int layoutDirection, int attr, String name,
			String value, int fontHeight, boolean layoutMode, boolean exists){
		// Same steps as insertTextField, except that pending comes from exists.
		setPending(exists);
		boolean seq = true;
		long offset = sharedOwner.getSelectionStart();
		if(TextEditUtil.isInsideField(sharedOwner.getDocument(), offset)){
			seq = false;
		}
		setBusy(seq);
		setKeepSelection(layoutMode);
		ListenerHub.get(sharedOwner).getInserter().insertField(sharedOwner, name, value,
				layoutDirection, fontHeight);
	}

	/** Insert a placeholder. */
	@Override
	public void insertHolderByAi(int layoutDirection, int attr, String name, String tip,
			int fontHeight, boolean layoutMode, boolean undo, boolean begin){
		setPending(true);
		boolean seq = true;
		long offset = sharedOwner.getSelectionStart();
		if(TextEditUtil.isInsideField(sharedOwner.getDocument(), offset)){
			seq = false;
		}
		setBusy(seq);
		setKeepSelection(layoutMode);
		// A font height of 0 selects one of two extra setups: with begin, the main control gets
		// the InsertWPHolder ByAI property, pending is cleared and autoInsert set; without begin,
		// forced is set and is not cleared later in this method.
		if(fontHeight == 0 && begin){
			sharedOwner.getMainControl().putProperty("InsertWPHolder ByAI", true);
			setPending(false);
			setAutoInsert(begin);
		} else if(fontHeight == 0 && !begin){
			setForced(true);
		}
		ListenerHub.get(sharedOwner).getInserter()
				.insertHolder(sharedOwner, name, tip,
						layoutDirection, fontHeight, undo);
		// After a zero-height insert, autoInsert and the property are cleared again, so they hold
		// only for the duration of the insertHolder call; pending and forced keep their values.
		if(fontHeight == 0){
			setAutoInsert(false);
			sharedOwner.getMainControl().putProperty("InsertWPHolder ByAI", null);
		}
	}

	/** Insert a simple text field. Delegates to the full insertTextField method. */
	@Override
	public void insertTextFieldSimple(int layoutDirection, int attr, String name,
			String value, int fontHeight){
		// layoutMode false, so keepSelection is cleared for this insert.
		insertTextField(layoutDirection, attr, name, value, fontHeight, false);
	}

	@Override
	public ParagraphFormat getSelectionInfo(){
		return RangeOperations.getParagraphFormat(sharedOwner, 0L, 0L, 0);
	}

	@Override
	public DocumentFormat getSelectionAt(){
		return RangeOperations.getDocumentFormat(sharedOwner, 0L);
	}

	@Override
	public void deselectAll(){
		sharedOwner.getController().clearSelection(sharedOwner, 0L);
	}

	/** Export one page as JPG. */
	@Override
	public void exportPage(int rowDirection, String path){
		// Page numbers here are 1-based, so page 1 is exported as index 0; the extension is added
		// only when missing, so a.jpg stays a.jpg.
		if(path.endsWith(".jpg") == false){
			path += ".jpg";
		}
		Edits.exportImageFile(sharedOwner, rowDirection - 1, path,
				"jpg", false, false);
	}

	@Override
	public void exportAllPages(String outputDir){
		// countPages refreshes the layout first; each name is outputDir followed directly by the
		// page number, so outputDir out/ and page 3 give out/3.jpg.
		int pageCount = countPages();
		for(int i = 0; i < pageCount; i++){
			exportPage(i + 1, (outputDir + (i + 1)));
		}
	}

	/** Export the document as JPG. */
	@Override
	public void exportDocumentJpg(String path){
		// Unlike exportPage, .jpg is appended unconditionally.
		Edits.exportTextBlock(sharedOwner, path + ".jpg",
				"jpg", false, false);
	}

	@Override
	public boolean canNavigateTo(String path){
		return false;
	}

	@Override
	public void onIdle(){
		// no-op
	}

	// ---- Cursor / Selection methods ----

	@Override
	public long getCurrentPosition(){
		return sharedOwner.getSelectionStart();
	}

	@Override
	public long getEndPosition(){
		return sharedOwner.getSelectionEnd();
	}

	/** Selection ranges without the first pair. */
	@Override
	public long[] getAllBounds(){
		// Drops the first start/end pair and copies the rest; the ranges array must hold at least
		// two entries, otherwise the new array size is negative and an exception is thrown.
		long[] all = sharedOwner.getSelectionRanges();
		long[] allOffsets = new long[all.length - 2];
		System.arraycopy(all, 2, allOffsets, 0, all.length - 2);
		return allOffsets;
	}

	/** Copy of all selection ranges. */
	@Override
	public long[] getSectionBounds(){
		// A new array with every entry, so changing the result does not change the array
		// getSelectionRanges returned.
		long[] all = sharedOwner.getSelectionRanges();
		long[] allOffsets = new long[all.length];
		System.arraycopy(all, 0, allOffsets, 0, all.length);
		return allOffsets;
	}

	/** Caret point relative to its body or header/footer area. */
	@Override
	public Point getCaretScreenPoint(){
		CaretPainter cursor = (CaretPainter)sharedOwner.getCaret();
		int x = 0;
		int y = 0;
		if(cursor != null){
			Bounds anchor = Anchor.obtain();
			Bounds tmpAnchor = null;
			// Caret bounds are taken at the dot with the caret's back flag; the returned bounds
			// are flushed once their coordinates have been read.
			tmpAnchor = cursor.getCaretBounds(cursor.getDot(), cursor.isBack(), anchor);
			long sectionCode = TextEditUtil.getTypeBits(cursor.getDot());
			Rectangle guitargetBounds = new Rectangle();
			Rectangle paperBounds = null;
			// These two type-bit values equal 1L << 60 and 2L << 60 as built in getSectionStart;
			// they are measured against header/footer bounds using the caret hint, and all other
			// positions against body bounds.
			if(sectionCode == 1152921504606846976L || sectionCode == 2305843009213693952L){
				paperBounds = LayoutUtils.getHeaderFooterBounds(cursor.getDot(), false, guitargetBounds, sharedOwner, sharedOwner.getCaret().getHint());
			} else {
				paperBounds = LayoutUtils.getBodyBounds(cursor.getDot(), false, guitargetBounds, sharedOwner);
			}
			if(tmpAnchor != null){
				x = (int)tmpAnchor.x;
				y = (int)tmpAnchor.y;
				// Without area bounds the absolute caret coordinates are returned; with them the
				// point becomes relative to that area, so caret 150,300 and area origin 50,100
				// give 100,200.
				if(paperBounds != null){
					x -= paperBounds.getX();
					y -= paperBounds.getY();
				}
				tmpAnchor.flush();
			}
		}
		return new Point(x, y);
	}

	/** Caret point. */
	@Override
	public Point getCaretPoint(){
		return getPointAt(((CaretPainter)sharedOwner.getCaret()).getDot());
	}

	/** Point at the given position, relative to the caret's page. */
	@Override
	public Point getPointAt(long position){
		CaretPainter cursor = (CaretPainter)sharedOwner.getCaret();
		int x = 0;
		int y = 0;
		if(cursor != null){
			Bounds anchor = Anchor.obtain();
			Bounds tmpAnchor = null;
			tmpAnchor = cursor.getCaretBounds(position, cursor.isBack(), anchor);
			if(tmpAnchor != null){
				// The page is chosen from the caret dot, not from position, and the returned index
				// minus 1 is passed to getPageView.
				int mainCode = LayoutUtils.getLevelIndexIn(cursor.getDot(), sharedOwner.getCaret().isBack(), sharedOwner, 10);
				PageView pageView = LayoutUtils.getPageView(sharedOwner, (mainCode - 1), false);
				// If the caret bounds or the page view is missing, 0,0 is returned.
				if(pageView != null){
					Bounds pageBounds = LayoutUtils.accumulateAnchorOffset(pageView, new Bounds());
					float sx = pageBounds.getLeft();
					float sy = pageBounds.getTop();
					// The page's accumulated left and top are subtracted, giving coordinates
					// relative to that page.
					x = (int)(tmpAnchor.x - sx);
					y = (int)(tmpAnchor.y - sy);
					tmpAnchor.flush();
				}
			}
		}
		return new Point(x, y);
	}

	@Override
	public void renameDocument(String name){
		RangeOperations.rename(sharedOwner, name);
	}

	@Override
	public SheetList getSheetListing(){
		if(sheetListing == null){
			sheetListing = new SheetListing(sharedOwner);
		}
		return sheetListing;
	}

	/** Switch view mode; mode 5 refreshes the view instead. */
	@Override
	public void setViewMode(int mode){
		// Mode 5 is never forwarded to the controller: it refreshes the view and runs the special
		// command instead.
		if(mode == 5){
			refreshView();
			runSpecial();
		} else {
			sharedOwner.getController().setViewMode(sharedOwner, mode);
		}
	}

	/** Set character format on a range, on a normalized copy when the flag is set. */
	@Override
	public void pasteWithFormat(long src, long dst, CharacterFormat style, boolean flag){
		// With flag set, normalize is called on the result of clone rather than on the style
		// passed in; the flag itself is still passed through.
		if(flag){
			TextRunStyle tmpArg = (TextRunStyle)style;
			CharacterFormat adjustedStyle = (CharacterFormat)tmpArg.clone();
			adjustedStyle.normalize();
			RangeOperations.setCharacterFormat(sharedOwner,
					src, dst, adjustedStyle, flag);
		} else {
			RangeOperations.setCharacterFormat(sharedOwner,
					src, dst, style, flag);
		}
	}

	/** Get the model of the first selected object. */
	@Override
	public ObjectModel getSelectedObject(){
		// The controller updates the selection first, so the mediator's list is current when it is
		// read.
		sharedOwner.getController().updateSelection(sharedOwner);
		if(sharedOwner.getShapeMediator() != null && sharedOwner.getShapeMediator().getSelectedObjects() != null){
			ISolidObject[] objs = sharedOwner.getShapeMediator().getSelectedObjects();
			if(objs.length > 0){
				// Only the first selected object is used; its pointer data is cast to
				// EditController and its model returned, while no mediator, no list or an empty
				// list gives null.
				return (ObjectModel)((EditController)objs[0].getDataByPointer()).getModel();
			}
		}
		return null;
	}

	@Override
	public NodeDetail getNodeDetail() {
		if(nodeDetail == null){
			// Handlers 8 and 17, like the other handler getters, are looked up once and cached.
			nodeDetail = (NodeDetail)sharedOwner.getDocument().getHandler(8);
		}
		return nodeDetail;
	}

	@Override
	public NodeHeader getNodeHeader(){
		if(nodeHeader == null){
			nodeHeader = (NodeHeader)sharedOwner.getDocument().getHandler(17);
		}
		return nodeHeader;
	}

	/** Comment helper. */
	@Override
	public Comments getCommentHelper(){
		if(commentHelper == null){
			// JustSaver takes the range as a TextRange3; createRangeRaw always builds that type,
			// so the cast holds.
			commentHelper = new JustSaver(sharedOwner,
					(TextRange3)createRangeRaw(Long.MIN_VALUE, Long.MIN_VALUE));
		}
		return commentHelper;
	}

	/** Data helper. */
	@Override
	public HyperlinkCollection getDataHelper(){
		if(dataHelper == null){
			dataHelper = new HyperlinkList(sharedOwner,
					createRangeRaw(Long.MIN_VALUE, Long.MIN_VALUE));
		}
		return dataHelper;
	}

	@Override
	public ScrollHelper getScrollHelper(){
		if(scrollHelper == null){
			scrollHelper = new MacroBridge(sharedOwner);
		}
		return scrollHelper;
	}

	@Override
	public Block getBlockAt(long position){
		return RangeOperations.getBlock(sharedOwner, position);
	}

	@Override
	public Block getBlockAfter(long position){
		return RangeOperations.getNextBlock(sharedOwner, position);
	}

	@Override
	public void flushLayout(){
		RangeOperations.flush(sharedOwner);
	}

	@Override
	public void refreshLayout(){
		RangeOperations.refresh(sharedOwner);
	}

	@Override
	public void recalculateLayout(){
		RangeOperations.recalculate(sharedOwner);
	}

	@Override
	public void insertBlock(long position, Block block){
		RangeOperations.insertBlock(sharedOwner, position, block);
	}

	@Override
	public void removeBlock(long position, Block block){
		RangeOperations.removeBlock(sharedOwner, position, block);
	}

	/** Apply paragraph attributes. */
	@Override
	public void applyAttributes(long offset, long length, ParagraphAttributes attributes){
		// The length is turned into an end offset, so offset 20 and length 5 apply from 20 to 25.
		RangeOperations.applyParagraphAttributes(sharedOwner, offset, offset + length, attributes);
	}

	/** Get character format at the given position. */
	@Override
	public CharacterFormat getStyleAt(long position){
		return RangeOperations.getCharacterFormat(sharedOwner, position);
	}

	@Override
	public ParagraphAttributes getSegmentAt(long position){
		// Start and end are both position, with 0 as the last argument.
		return RangeOperations.getParagraphAttributes(sharedOwner, position, position, 0);
	}

	/** Get page states, filling in missing styles. */
	@Override
	public PageState[] getPageRanges(int start, int end){
		AttrStyleManager attr = (AttrStyleManager)sharedOwner.getDocument().getEditor();
		// States are read for pages start to end with false as the last argument.
		CellFormat[] paperStates = PageRangeBuilder.getPageStates(sharedOwner.getMainControl(), attr, start, end, false);
		for(int i = 0; i < paperStates.length; i++){
			// Any state without a style gets one built from the editor and that state before the
			// array is returned.
			if((TextRunStyle)paperStates[i].getStyle() == null){
				TextRunStyle adjustedStyle = PageRangeBuilder.createStyle(attr, paperStates[i]);
				paperStates[i].setStyle(adjustedStyle);
			}
		}
		return paperStates;
	}

	/** Create range. */
	@Override
	public Host createRangeRaw(long start, long end){
		// Every range this class hands out is a TextRange3 on the same editor.
		return new TextRange3(sharedOwner, start, end);
	}

	/** Create range from encoded offsets. */
	@Override
	public Host createRangeFromArray(long[] offsets){
		return new TextRange3(sharedOwner, offsets);
	}

	@Override
	public NamedField findByName(String name){
		return RangeOperations.findNamedField(sharedOwner, name);
	}

	@Override
	public NamedField[] getAllNamedFields(){
		return RangeOperations.getNamedFields(sharedOwner);
	}

	@Override
	public NamedField createNamedField(int type, long length,
			int availablePages, String name){
		return RangeOperations.createNamedField(sharedOwner, type, length,
				availablePages, name);
	}

	@Override
	public void deleteNamedField(String name){
		RangeOperations.deleteNamedField(sharedOwner, name);
	}

	@Override
	public void removeNamedField(String name){
		RangeOperations.removeNamedField(sharedOwner, name);
	}

	@Override
	public NamedField findField(String name){
		return RangeOperations.findField(sharedOwner, name);
	}

	/**
	 * Get the item at the given position.
	 * Dispatches on the area of the position to the matching section-view accessor.
	 */
	@Override
	public DocumentItem getItemAt(long position){
		DocumentModel doc = sharedOwner.getDocument();
		// The index from getPageIndexAt selects the section view used for every area below.
		int sectionIndex = getPageIndexAt(position);
		SectionView secView = getSectionView(sectionIndex);
		if(secView == null){
			return null;
		}
		// The area code picks the item kind: 0 body, 1 header, 2 footer, 3 footnote, 4 endnote, 5
		// object; any other value yields null.
		int area = CaretActions.getArea(position);
		switch(area){
		case 0:
			return secView.getBody();
		case 1:
			int headerIndex = TextEditUtil.getHeaderFooterIndex(doc, position);
			return secView.getHeader(headerIndex);
		case 2:
			int footerIndex = TextEditUtil.getHeaderFooterIndex(doc, position);
			return secView.getFooter(footerIndex);
		case 3:
			// Footnote and endnote indices from the document count across all sections, so the
			// counts of each earlier section are subtracted: earlier sections with 3 and 2
			// footnotes and a document index of 6 give index 1 within this section.
			int headerCount = 0;
			for(int i = 0; i < sectionIndex; i++){
				headerCount += getSectionView(i).getFootnoteCount();
			}
			return secView.getFootnote(doc.getFootnoteIndex(position) - headerCount);
		case 4:
			int footerCount = 0;
			for(int i = 0; i < sectionIndex; i++){
				footerCount += getSectionView(i).getEndnoteCount();
			}
			return secView.getEndnote(doc.getEndnoteIndex(position) - footerCount);
		case 5:
			// An object at the position is wrapped with kind 1; with no object the case falls
			// through to null.
			ISolidObject wo = BorderUtil.getObjectAt(doc, position);
			if(wo != null){
				return new ItemSession(sharedOwner, 1, wo);
			}
			// fall through
		default:
			return null;
		}
	}

	@Override
	public ShapeLayout getLayoutHelper(){
		if(layoutHelper == null){
			// Unlike getShapeRange, this helper is built with code 7.
			layoutHelper = new ShapeObject(sharedOwner.mainControl,
					sharedOwner.getShapeMediator(),
					null,
					7);
		}
		return layoutHelper;
	}

	@Override
	public byte[] getRawData(int serialNumber){
		return DocumentHelper2.getRawData(sharedOwner.getDocument(), serialNumber);
	}

	@Override
	public HashMap getAttributeMap(){
		return attributeMap;
	}

	@Override
	public void setAttributeMap(HashMap cl){
		attributeMap = cl;
	}

	/** Set display mode: 0 neither, 1 image only, 2 text only, 3 both. */
	@Override
	public void setDisplayMode(boolean showImage, boolean showText){
		int mode = 0;
		if(showImage && !showText) mode = 1;
		if(!showImage && showText) mode = 2;
		if(showImage && showText) mode = 3;
		PictureFormat.setDisplayMode(sharedOwner.getMainControl(), sharedOwner.getDocument().getObjectRoot(), mode);
	}

	@Override
	public void refreshPage(){
		sharedOwner.getController().refreshPage(sharedOwner);
	}

	@Override
	public void setModified(boolean modified){
		sharedOwner.setModified(modified);
	}

	/** Hide marks by author. */
	@Override
	public void hideMarkByAuthor(String author, boolean hide, boolean markOnly){
		sharedOwner.getShapeMediator().hideMarkByAlternativeAuthor(author, hide, markOnly);
	}

	@Override
	public boolean isMarkHidden(String author){
		return sharedOwner.getShapeMediator().isMarkHide(author);
	}

	@Override
	public List getAuthors(){
		return sharedOwner.getShapeMediator().getAllAuthorByAlternative();
	}

	/** Set global mark visibility. */
	@Override
	public void setMarkHidden(boolean hide){
		sharedOwner.getShapeMediator().setMarkHide(hide, false);
	}

	@Override
	public boolean isAllMarksHidden(){
		return sharedOwner.getShapeMediator().isMarkHide();
	}

	@Override
	public void showMarks(){
		((FormatController)(sharedOwner.getController())).showMarks(sharedOwner, true, false);
	}

	@Override
	public void hideMarks(){
		sharedOwner.getController().hideMarks(sharedOwner, false);
	}

	@Override
	public Authors getBlockHelper(){
		if(blockHelper == null){
			blockHelper = new AuthorList(sharedOwner);
		}
		return blockHelper;
	}

	/** Page range over the main text, updated on each call. */
	@Override
	public PageRange getRangeCursor(){
		if(rangeCursor == null){
			rangeCursor = new DocumentPageRange(sharedOwner, 0L,
					getSectionStart(0) - 1L);
		} else {
			rangeCursor.setStart(0L);
			rangeCursor.setEnd(getSectionStart(0));
		}
		return rangeCursor;
	}

	/** Insert an image. */
	@Override
	public void insertImage(byte[] extra, String arg1){
		// The previous busy value is saved and restored around the controller call, so a nested
		// insert leaves the outer state as it was.
		boolean oldSmartEdit = isBusy();
		setBusy(true);
		sharedOwner.getController().insertImage(sharedOwner, extra, arg1);
		setBusy(oldSmartEdit);
	}

	/** Wrap solid objects into page objects. */
	@Override
	public PageObject[] toPageObjects(Object[] images){
		if(images == null) return null;
		PageObject[] sols = new PageObject[images.length];
		for(int i = 0; i < images.length; i++){
			// Any element that is not an ISolidObject makes the whole result null, even when
			// earlier elements have already been wrapped.
			if(images[i] instanceof ISolidObject == false){
				return null;
			}
			ISolidObject im = (ISolidObject)images[i];
			int code = 2;
			// Object types 9, 10 and 18 map to codes 1, 6 and 4, every other type to 2, and an ink
			// mark overrides any of these with 8.
			switch(im.getObjectType()){
			case 9:
				code = 1;
				break;
			case 10:
				code = 6;
				break;
			case 18:
				code = 4;
				break;
			}
			if(im.isInkMark()){
				code = 8;
			}
			sols[i] = new ShapeObject(sharedOwner.mainControl,
					((WpDocument)sharedOwner.getDocument()).getEditor().getShapeMediator(),
					new ISolidObject[]{ im },
					code);
		}
		return sols;
	}

	/** Initialise the menu renderer. */
	@Override
	public void initRenderer(){
		// The handler is created once and given the main control; update runs with the current
		// document on every call.
		if(renderer == null){
			renderer = new DocumentMenuHandler();
			renderer.mainControl = sharedOwner.getMainControl();
		}
		renderer.update(sharedOwner.getDocument());
	}

	@Override
	public void setHeaderShown(boolean show){
		DocumentEntry av = sharedOwner.getDocument().getDocumentEntry();
		// The frame is found by a key built from the doors document, 1 and the entry's format;
		// setHidden gets the inverse of show, and isHidden reads the visible field of the same
		// frame.
		sharedOwner.mainControl.getFrameManager().setHidden(sharedOwner.mainControl.getFrameManager().getFrame(
				sharedOwner.mainControl.getFileHandler().getFrameKey(av.getDoorsDocument(), 1, av.getFormat()), -1, false), !show);
	}

	@Override
	public boolean isHidden(){
		DocumentEntry av = sharedOwner.getDocument().getDocumentEntry();
		return !sharedOwner.mainControl.getFrameManager().getFrame(
				sharedOwner.mainControl.getFileHandler().getFrameKey(av.getDoorsDocument(), 1, av.getFormat()), -1, false).visible;
	}

	@Override
	public long getDocumentLength(){
		DocumentModel doc = sharedOwner.getDocument();
		long pos = doc.getAreaEnd(0L);
		return pos;
	}

	@Override
	public AttributeContext createContext(ContextSource arg0) {
		// Relies on getColorNames returning a ColorNames, whose names are handed to the new
		// context.
		return new AttributeSetHelper(arg0, ((ColorNames)getColorNames()).getNames());
	}

	@Override
	public Revisions createEditModel(){
		return createRangeRaw(Long.MIN_VALUE,Long.MIN_VALUE).getFrame(sharedOwner);
	}

	@Override
	public void applyMediatorRange(TextEditor owner_e, long start_p, long end_p){
		IShapeMediator pdsm = owner_e.getShapeMediator();
		// Only a ShapeEditor mediator can apply the range; any other mediator, or none, makes this
		// call do nothing.
		if(pdsm == null || !(pdsm instanceof ShapeEditor)){
			return;
		}
		((ShapeEditor)pdsm).applyRange(owner_e, start_p, end_p);
	}

	@Override
	public StateHistory getStateHelper() {
		if(stateHelper == null){
			stateHelper = new HistorySnapshot(sharedOwner);
		}
		return stateHelper;
	}

	@Override
	public boolean isNonEmpty() {
		return Edits.getContentCount(sharedOwner) > 0;
	}

	@Override
	public HistorySink createDocumentAccess() {
		return new HistoryAdapter(sharedOwner);
	}

	@Override
	public DataItem[] getDataAt(int position){
		return ((FormatController)sharedOwner.getController()).getDataItems(sharedOwner, position);
	}

	@Override
	public DataItem getDataAtOffset(long position, int offset){
		return ((FormatController)sharedOwner.getController()).getDataItem(sharedOwner, position, 0, offset);
	}

	@Override
	public DataItem getDataByPosition(long position){
		return ((FormatController)sharedOwner.getController()).getDataItemAt(sharedOwner, position);
	}

	@Override
	public boolean isDataAt(long iOffset){
		return ((FormatController)sharedOwner.getController()).hasDataItemAt(sharedOwner, iOffset);
	}

	@Override
	public boolean removeData(DataItem data){
		return ((FormatController)sharedOwner.getController()).removeDataItem(sharedOwner, (ShapeElement)data);
	}

	@Override
	public void printDocument(boolean isPrint, boolean showProgress, long pageType, String fileName,
							  long fromPage, long toPage, long scaleType, long copies, Object pageList, long printOrder, boolean printToFile, boolean collate,
							  Object options, boolean printHidden, long pagesAcross, long pagesDown, double scaleX, double scaleY) {

		// The controller and its settings come from the document on each call and are kept in
		// fields for printAndGetSettings.
		printJob = (PrintController)sharedOwner.getDocument().getPrintController();
		this.printSettings = (PrintSettings) printJob.getSettings(sharedOwner);

		String lastPrinter = printSettings.getPrinterName();
		String defPrinter = sharedOwner.mainControl.getPrinterName();
		// When no printer was recorded or it differs from the main control's printer, the
		// controller and settings switch to that printer and mark it changed.
		if(lastPrinter == null || (!lastPrinter.equals(defPrinter))){
			printJob.setPrinter(defPrinter);
			printJob.setPrintStarted(true);
			printSettings.setPrinterName(defPrinter);
			printSettings.setPrinterChanged(true);
		}

		printSettings.setPrintToFile(printToFile);
		printSettings.setPrintHidden(printHidden);

		// The controller is marked printing here and unmarked after the job finishes below.
		printJob.setPrinting(true);

		if (printToFile) {
			printJob.setOutputFile(fileName);
			printJob.setOutputToFile(true);
		}

		// Each page type sets exactly one of all, even, odd and range; unknown types fall back to
		// printing all.
		if (pageType == PrintConstants.PS_TYPE_ALL) {
			printSettings.setPrintAll(true);
			printSettings.setEvenPages(false);
			printSettings.setOddPages(false);
			printSettings.setPrintRange(false);
		} else if (pageType == PrintConstants.PS_TYPE_EVEN) {
			printSettings.setPrintAll(false);
			printSettings.setEvenPages(true);
			printSettings.setOddPages(false);
			printSettings.setPrintRange(false);
		} else if (pageType == PrintConstants.PS_TYPE_ODD) {
			printSettings.setPrintAll(false);
			printSettings.setEvenPages(false);
			printSettings.setOddPages(true);
			printSettings.setPrintRange(false);
		} else if (pageType == PrintConstants.PS_TYPE_RANGE) {
			printSettings.setPrintAll(false);
			printSettings.setEvenPages(false);
			printSettings.setOddPages(false);
			printSettings.setPrintRange(true);
			// A range is built as from-to text, so fromPage 3 and toPage 7 parse 3-7.
			printSettings
					.setPages(PrintConstants.parsePageRange(sharedOwner.mainControl,
							String.valueOf(fromPage).concat("-").concat(String.valueOf(toPage)),
							sharedOwner.mainControl.printContext));
		} else if (pageType == PrintConstants.PS_TYPE_CURRENT) {
			printSettings.setPrintAll(false);
			printSettings.setEvenPages(false);
			printSettings.setOddPages(false);
			printSettings.setPrintRange(true);
			// This type expects pageList to be a String holding the page text; any other type
			// fails the cast.
			printSettings.setPages(PrintConstants.parsePageRange(sharedOwner.mainControl, (String) pageList,
					sharedOwner.mainControl.printContext));
		} else {
			printSettings.setPrintAll(true);
			printSettings.setEvenPages(false);
			printSettings.setOddPages(false);
			printSettings.setPrintRange(false);
		}
		// ZOOM_NORMAL and unknown values give scale mode 0, ZOOM_AUTO gives 1 and ZOOM_XY gives 2.
		if (scaleType == PrintConstants.ZOOM_NORMAL) {
			printSettings.setScaleMode((byte) 0);
		} else if (scaleType == PrintConstants.ZOOM_XY) {
			printSettings.setScaleMode((byte) 2);
		} else if (scaleType == PrintConstants.ZOOM_AUTO) {
			printSettings.setScaleMode((byte) 1);
		} else {
			printSettings.setScaleMode((byte) 0);
		}
		printSettings.setCopies((int) copies);
		// ALIGN_LEFT and unknown values give order 0, ALIGN_RIGHT gives 1 and ALIGN_MIDDLE gives
		// 2.
		if (printOrder == PrintConstants.ALIGN_LEFT) {
			printSettings.setPrintOrder((byte) 0);
		} else if (printOrder == PrintConstants.ALIGN_RIGHT) {
			printSettings.setPrintOrder((byte) 1);
		} else if (printOrder == PrintConstants.ALIGN_MIDDLE) {
			printSettings.setPrintOrder((byte) 2);
		} else {
			printSettings.setPrintOrder((byte) 0);
		}
		printSettings.setCollate(collate);

		long vch = pagesDown;
		long vcv = pagesAcross;
		// Pages per sheet come from the product of pagesDown and pagesAcross: 1, 2, 4, 6, 8 and 16
		// map to 0 through 5, so 2 by 2 gives 2; any other product, such as 0 or 3, gives 0.
		if (vch * vcv == 1) {
			printSettings.setPagesPerSheet((byte) 0);
		} else if (vch * vcv == 2) {
			printSettings.setPagesPerSheet((byte) 1);
		} else if (vch * vcv == 4) {
			printSettings.setPagesPerSheet((byte) 2);
		} else if (vch * vcv == 6) {
			printSettings.setPagesPerSheet((byte) 3);
		} else if (vch * vcv == 8) {
			printSettings.setPagesPerSheet((byte) 4);
		} else if (vch * vcv == 16) {
			printSettings.setPagesPerSheet((byte) 5);
		} else {
			printSettings.setPagesPerSheet((byte) 0);
		}

		// Explicit scale factors are applied only when at least one is nonzero; both zero keep the
		// values already in the settings.
		if(scaleX != 0.0 || scaleY != 0.0){
			printSettings.setScaleX(scaleX);
			printSettings.setScaleY(scaleY);
		}

		if (hiddenFlag){
			printJob.print(sharedOwner.mainControl.getMainWindow(),
					printSettings, false);
		} else {
			printJob.print(sharedOwner.mainControl.getMainWindow(),
					printSettings);
		}
		// wait until the print job has finished
		while (!printJob.isFinished()) {
			// The calling thread is blocked, polling isFinished every 2 seconds; an interrupt or
			// other exception is logged and polling continues.
			try {
				Thread.currentThread();
				Thread.sleep(2000L);
			} catch (Exception e) {
				ErrorLog.log(e);
			}
		}

		printJob.setPrinting(false);

		// The controller's result is stored in the settings after printing is switched off.
		printSettings.setResult(printJob.getPrintResult());
	}

	@Override
	public void runSpecial (){
		if(sharedOwner.mainControl != null){
			// Runs only when there is a main control, then calls afterSpecial, which does nothing
			// here and can be overridden.
			sharedOwner.mainControl.getCommands()
					.doSpecial(0, 13, -1, null);
			afterSpecial();
		}
	}

	public void afterSpecial(){

	}

	/** Set the page background colour. */
	@Override
	public void setSheetColor(Color bg){
		// Only a DocumentPane has an editor panel with a page colour; for other editors the setter
		// does nothing and the getter returns null.
		if(sharedOwner instanceof DocumentPane){
			DocumentPanel docEditor = (DocumentPanel)((DocumentPane)sharedOwner).getEditorPanel();
			docEditor.setPageColor(bg);
			((DocumentPane)sharedOwner).repaint();
		}
	}

	/** Get the page background colour. */
	@Override
	public Color getSheetColor(){
		if(sharedOwner instanceof DocumentPane){
			DocumentPanel docEditor = (DocumentPanel)((DocumentPane)sharedOwner).getEditorPanel();
			return docEditor.getPageColor();
		}
		return null;
	}

	/** Ensure the document has default attributes. */
	@Override
	public void ensureDefaultStyle(boolean flag){
		if(sharedOwner instanceof DocumentPane){
			DocumentModel doc = sharedOwner.getDocument();
			CellFormat attrHandler = doc.getEditor();
			// Defaults are filled and applied only when the editor reports none for the document,
			// so repeated calls leave an existing default untouched.
			if(!attrHandler.hasDefaultStyle((CellRef)doc)){
				AttributeSet2 attrs = new AttributeSet2();
				attrHandler.fillDefaults(attrs, true);
				doc.setAllAttributes(attrs);
			}
		}
	}

	/** Replace the type-7 marks with regions for the given ranges. */
	@Override
	public void addBookmarks(Host[] ranges, String name){
		if(sharedOwner instanceof DocumentPane){
			// Ranges are flattened to start,end pairs, so two ranges 5-9 and 20-30 give 5, 9, 20,
			// 30.
			long[] terminals = new long[ranges.length * 2];
			for(int i = 0; i < ranges.length; i++){
				terminals[2 * i] = ranges[i].getStart();
				terminals[2 * i + 1] = ranges[i].getEnd();
			}
			MarkManager char_container = (MarkManager)sharedOwner.getDocument().getHandler(0);
			// Removal by id runs before the regions are created, and a null list skips it.
			ArrayList alContainer = char_container.getMarkListOfType(7);
			if (alContainer != null) {
				for (int i = 0; i < alContainer.size(); i++) {
					char_container.removeMark(((ShapeElement)alContainer.get(i) ).getId());
				}
			}
			BookmarkManager.createRegions(sharedOwner, "", terminals, name);
		}
	}

	@Override
	public Host[] getBookmarks(){
		// Edit mode 6 asks for regions with false, every other mode with true.
		boolean newAttr = getEditMode() != 6;
		ArrayList mm = BookmarkManager.getRegions(sharedOwner.getDocument(), newAttr);

		TextRange3[] amr = new TextRange3[mm.size() / 2];
		// The list holds start,end pairs; walking it backwards in steps of two fills slot i/2, so
		// a six-entry list fills slots 2, 1 and 0 in turn.
		for(int i = (mm.size() - 2); i >= 0; i = (i - 2)){
			TextRange3 curr = new TextRange3(sharedOwner,
			((Long)mm.get(i)).longValue(), ((Long)mm.get(i + 1)).longValue());

			amr[i / 2] = curr;
		}
		return amr;
	}

	/** Replace the type-12 marks with regions for the given ranges. */
	@Override
	public void removeBookmarks(Host[] markers, String name){
		if(sharedOwner instanceof DocumentPane){
			long[] terminals = new long[markers.length * 2];
			for(int i = 0; i < markers.length; i++){
				terminals[2 * i] = markers[i].getStart();
				terminals[2 * i + 1] = markers[i].getEnd();
			}
			MarkManager char_container = (MarkManager)sharedOwner.getDocument().getHandler(0);
			// Same steps as addBookmarks with mark type 12, ending in createNamedRegions.
			ArrayList alContainer = char_container.getMarkListOfType(12);
			if (alContainer != null) {
				for (int i = 0; i < alContainer.size(); i++) {
					char_container.removeMark(((ShapeElement)alContainer.get(i) ).getId());
				}
			}
			BookmarkManager.createNamedRegions(sharedOwner, terminals, name);
		}
	}

	/**
	 * Convert a screen point to a document logical point.
	 *
	 * @param point Screen point
	 * @return Document logical point
	 */
	public Point toDocumentPoint(Point point){
		// The screen point is made relative to the editor, divided by zoom, then shifted by the
		// caret page's accumulated offset: point x 300, editor x 100, zoom 2 and page offset 40
		// give 60.
		Point docScreenPoint = sharedOwner.getLocationOnScreen();
		float anchorX = 0.0f, anchorY = 0.0f;
		float scale = RangeOperations.getZoom(sharedOwner);
		PageView screenPoint = LayoutUtils.getPageViewAt(sharedOwner, getCaretPosition());
		if (screenPoint != null) {
			Bounds anchor = LayoutUtils.accumulateAnchorOffset(screenPoint, new Bounds());
			anchorX = anchor.x;
			anchorY = anchor.y;
			anchor.flush();
		}
		float docX = ((point.x - docScreenPoint.x)) / scale - anchorX;
		float docY = ((point.y - docScreenPoint.y)) / scale - anchorY;

		Point docZoomPoint = new Point();
		docZoomPoint.setLocation(docX, docY);
		return docZoomPoint;
	}

	/** Convert a screen rect to a view rect. */
	@Override
	public Rectangle toScreenRect(Rectangle rect){
		// Only the origin is converted; width and height are copied unchanged.
		Point screenPt = convertToScreen(new Point(rect.x, rect.y), sharedOwner);
		return new Rectangle(screenPt.x, screenPt.y, rect.width, rect.height);
	}

	public Point toScreenPoint(Point point){
		return convertToScreen(point, sharedOwner);
	}

	/**
	 * Convert a screen point to a point relative to the top visible page.
	 *
	 * @param point    The point in screen coordinates
	 * @param markelem The editor
	 * @return The converted point, or null
	 */
	public static Point convertToScreen(Point point, TextEditor markelem){
		if (point != null && markelem != null) {
			float fSc_curr = markelem.getZoom();

			Point point_doc = markelem.getLocationOnScreen();
			Rectangle visibleRect = markelem.getVisibleRect();
			PageView pageAnchor = LayoutUtils.getPageViewAt(markelem, 0L);
			Bounds firstPage = new Bounds();
			if (pageAnchor != null) {
				firstPage = LayoutUtils.accumulateAnchorOffset(pageAnchor, firstPage);
			}
			// startY is the zoomed top of the page at position 0 and is used only when the visible
			// area spans two pages.
			float startY = firstPage.y * fSc_curr;
			firstPage.flush();

			float calc_visibleRectMinX = 0.0F;
			float calc_visibleRectMinY = 0.0F;
			float calc_visibleRectMaxY = 0.0F;

			// The top edge of the visible area, adjusted by the scroll offset and divided by zoom,
			// locates the page at the visible top-left corner.
			float scanY = (visibleRect.y + markelem.getScrollOffsetY()) / fSc_curr;
			PageView pageAnchorMin = LayoutUtils.getPageViewAtPoint(markelem, visibleRect.x, scanY);
			boolean samePage = true;
			if (pageAnchorMin != null) {
				Bounds pageBounds = LayoutUtils.accumulateAnchorOffset(pageAnchorMin, new Bounds());
				// The left edge is the larger of the page's zoomed left and the visible area's
				// left, and the top edge is the page's zoomed top.
				calc_visibleRectMinX = Math.max(pageBounds.x * fSc_curr, visibleRect.x);
				calc_visibleRectMinY = pageBounds.y * fSc_curr;
				calc_visibleRectMaxY = Math.max(pageBounds.y * fSc_curr, visibleRect.y);
				float startYOfYouViewCurBalance = pageBounds.y * fSc_curr - visibleRect.y;
				// The page under the bottom-right corner is compared with the top-left one; the
				// same view means the visible area shows a single page.
				samePage = pageAnchorMin == LayoutUtils.getPageViewAtPoint(markelem,
						(visibleRect.x + visibleRect.width) / fSc_curr,
						scanY + visibleRect.height / fSc_curr);
				if (!samePage) {
					// When two pages show, a dividing y is computed from the visible part of the
					// first page plus startY; points above it are measured from the first page's
					// origin and points below from that dividing line.
					float endYOfYouViewCurBalance = visibleRect.y + visibleRect.height
							- (pageBounds.y * fSc_curr + pageBounds.height * fSc_curr);
					calc_visibleRectMaxY = calc_visibleRectMaxY
							+ (Math.min(visibleRect.height - Math.max(startYOfYouViewCurBalance, 0.0F),
									pageBounds.getHeight() * fSc_curr) - Math.max(endYOfYouViewCurBalance, 0.0F))
							+ startY;
				}
				pageBounds.flush();
			}

			// Screen offsets are the editor's screen position plus the computed edges.
			int calc_visibleRectMinXOfScreen = (int) (point_doc.getX() + calc_visibleRectMinX);
			int calc_visibleRectMinYOfScreen = (int) (point_doc.getY() + calc_visibleRectMinY);
			if (samePage) {
				return new Point(point.x - calc_visibleRectMinXOfScreen, point.y - calc_visibleRectMinYOfScreen);
			}
			int calc_visibleRectMaxYOfScreen = (int) (point_doc.getY() + calc_visibleRectMaxY);
			if (point.y < calc_visibleRectMaxYOfScreen) {
				return new Point(point.x - calc_visibleRectMinXOfScreen, point.y - calc_visibleRectMinYOfScreen);
			}
			return new Point(point.x - calc_visibleRectMinXOfScreen, point.y - calc_visibleRectMaxYOfScreen);
		}
		// A null point or editor gives null.
		return null;
	}

	/**
	 * Convert a screen point to a point relative to the first page.
	 *
	 * @param point    The point in screen coordinates
	 * @param markelem The editor
	 * @return The converted point, or null
	 */
	public static Point convertToView(Point point, TextEditor markelem){
		if (point == null || markelem == null) {
			return null;
		}
		float fSc_curr = markelem.getZoom();

		Point point_doc = markelem.getLocationOnScreen();

		Rectangle visibleRect = markelem.getVisibleRect();
		PageView pageAnchor = LayoutUtils.getPageViewAt(markelem, 0L);
		float calc_visibleRectMinX = 0;
		float calc_visibleRectMinY = 0;

		Bounds pageBounds = new Bounds();
		if (pageAnchor != null) {
			// Unlike convertToScreen, only the page at position 0 is used, so the result is
			// relative to the first page; with no page view both edges stay 0.
			pageBounds = LayoutUtils.accumulateAnchorOffset(pageAnchor, pageBounds);
			calc_visibleRectMinX = Math.max(
					pageBounds.x * fSc_curr,
					visibleRect.x);
			calc_visibleRectMinY = pageBounds.y * fSc_curr;
		}
		pageBounds.flush();

		int calc_visibleRectMinXOfScreen = (int) (
				point_doc.getX() +
				calc_visibleRectMinX);

		int calc_visibleRectMinYOfScreen = (int) (
				point_doc.getY() +
				calc_visibleRectMinY);

		return new Point(point.x - calc_visibleRectMinXOfScreen, point.y - calc_visibleRectMinYOfScreen);
	}

	/** Get the visible screen rect; returns null on failure. */
	@Override
	public Rectangle getVisibleScreenRect(){
		return computeScreenRect(sharedOwner);
	}

	/**
	 * Compute the visible area of the editor on screen, clipped to the screen size.
	 *
	 * @param ownerPanel The editor
	 * @return Screen rect, or null if the editor has no container
	 */
	public static Rectangle computeScreenRect(TextEditor ownerPanel){
		EditorContainer doc_editor = (EditorContainer) EditorHelper.getContainer(ownerPanel);
		if (doc_editor == null) {
			return null;
		}
		Point point = doc_editor.getLocationOnScreen();
		Rectangle rect = ownerPanel.getVisibleRect();

		Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
		int rect_x = point.x;
		int rect_y = point.y;
		int rect_width = rect.width;
		// The height starts 5 pixels larger than the visible area.
		int rect_height = rect.height + 5;

		if (ownerPanel.getRulers() != null
				&& ownerPanel.getRulers().getVerticalRuler() != null
				&& ownerPanel.getRulers().getVerticalRuler().isShowing()) {
			// A showing vertical ruler moves the left edge right by its width; a showing
			// horizontal ruler moves the top down by its height plus 5 and takes back the 5 added
			// to the height.
			rect_x += LayoutMetrics.RULER_WIDTH;
		}
		if (ownerPanel.getRulers() != null
				&& ownerPanel.getRulers().getHorizontalRuler() != null
				&& ownerPanel.getRulers().getHorizontalRuler().isShowing()) {
			rect_y += LayoutMetrics.RULER_HEIGHT+5;
			rect_height -= 5;
		}
		// The rect is clipped to the screen: x -20 with width 500 becomes x 0 with width 480, and
		// on a screen 1920 wide, x 1700 with width 500 keeps x and gets width 220.
		if (rect_x < 0) {
			rect_width += rect_x;
			rect_x = 0;
		} else if (rect_x + rect_width > dimension.width) {
			rect_width = dimension.width - rect_x;
		}
		if (rect_y < 0) {
			rect_height += rect_y;
			rect_y = 0;
		} else if (rect_y + rect_height > dimension.height) {
			rect_height = dimension.height - rect_y;
		}
		return new Rectangle(rect_x, rect_y, rect_width, rect_height);
	}

	/** Offset of the top visible page relative to the main window. */
	public Point getScrollOffset(){
		float fSc_curr = sharedOwner.getZoom();

		Point point_superdoc = sharedOwner.getMainControl().getMainWindow().getLocationOnScreen();
		Point point_doc = sharedOwner.getLocationOnScreen();

		Rectangle visibleRect = sharedOwner.getVisibleRect();
		PageView pageAnchor = null;
		float min_x = 0;
		float min_y = 0;

		// The top of the visible area, scroll offset included, divided by zoom, finds the page at
		// the visible top-left.
		float visibleRect_min_y = (visibleRect.y + sharedOwner.getScrollOffsetY()) /
				fSc_curr;
		pageAnchor = LayoutUtils.getPageViewAtPoint(sharedOwner, visibleRect.x,
				visibleRect_min_y);
		if (pageAnchor != null) {
			Bounds pageRect = LayoutUtils.accumulateAnchorOffset(pageAnchor, new Bounds());
			min_x = pageRect.x * fSc_curr;
			min_y = pageRect.y * fSc_curr;
			pageRect.flush();
		}

		// Editor position minus main window position, plus the page's zoomed origin; with no page
		// at that point only the window offset is returned.
		double offset_x = point_doc.getX() - point_superdoc.getX() + min_x;
		double offset_y = point_doc.getY() - point_superdoc.getY() + min_y;
		return new Point((int) offset_x, (int) offset_y);
	}

	/** Get the visible parts of a set of pages, in unzoomed page coordinates. */
	@Override
	public Rectangle[] getRectsForPages(int i_page_first, int i_page_last){
		return computeRectsForPages(sharedOwner, i_page_first, i_page_last);
	}

	/**
	 * Compute the visible part of each page in the range.
	 *
	 * @param ownerPanel             The editor
	 * @param idx_first_page_to_show The first page index
	 * @param idx_last_page_to_show  The last page index
	 * @return One rect per laid-out page
	 */
	public static Rectangle[] computeRectsForPages(TextEditor ownerPanel, int idx_first_page_to_show, int idx_last_page_to_show){
		Rectangle visibleRect = ownerPanel.getVisibleRect();
		float fSc_curr = ownerPanel.getZoom();
		ArrayList<Integer> al = new ArrayList<Integer>();

		boolean isStatusBarVisible = (ownerPanel.getRulers() != null
				&& ownerPanel.getRulers().getHorizontalRuler() != null
				&& ownerPanel.getRulers().getHorizontalRuler().isShowing());
		// When the horizontal ruler is not showing, the usable height grows by 4 pixels.
		int visibleRect_height_changed = visibleRect.height
				+ (isStatusBarVisible ? 0 : 4);

		// Continuous layout reads origin and size from the page view and adds its top offset with
		// 4-pixel corrections; otherwise the accumulated anchor bounds are used.
		boolean oldSmartEdit = ownerPanel.getDocument().getEditor()
				.isContinuousLayout((CellRef)ownerPanel.getDocument());
		for (int idx_page = idx_first_page_to_show; idx_page <= idx_last_page_to_show; idx_page++) {
			PageView pageAnchor_length = LayoutUtils.getPageView(ownerPanel, idx_page,
					false);
			// Pages without a view are skipped, so the result can hold fewer rects than the range
			// has pages.
			if (pageAnchor_length != null) {
				float pageRect_min_x = 0;
				float pageRect_min_y = 0;
				float pageRect_max_x = 0;
				float pageRect_max_y = 0;
				float visibleRect_min_y = 0;
				if (oldSmartEdit) {
					float length = pageAnchor_length.getTopOffset();

					pageRect_min_x = (int) (pageAnchor_length
							.getOrigin((byte) 0) * fSc_curr);
					pageRect_min_y = (int) (pageAnchor_length
							.getOrigin((byte) 1) * fSc_curr);
					pageRect_max_x = (int) (pageAnchor_length
							.getSize((byte) 0) * fSc_curr);
					pageRect_max_y = (int) (pageAnchor_length
							.getSize((byte) 1) * fSc_curr) + 4;
					visibleRect_min_y = Math.max(
							visibleRect.y - pageRect_min_y, 0.0F) + length * fSc_curr - 4;
				} else {
					Bounds pageRect = LayoutUtils.accumulateAnchorOffset(pageAnchor_length,
							new Bounds());
					pageRect_min_x = pageRect.getLeft() * fSc_curr;
					pageRect_min_y = pageRect.getTop() * fSc_curr;
					pageRect_max_x = pageRect.getWidth() * fSc_curr;
					pageRect_max_y = pageRect.getHeight() * fSc_curr;
					pageRect.flush();
					visibleRect_min_y = Math.max(
							visibleRect.y - pageRect_min_y, 0.0F);
				}

				// The visible part is measured relative to the page and divided by zoom; in the
				// non-continuous case with zoom 1, a visible area at 0,500 sized 800 by 600 with
				// the ruler showing and a page at 100,400 sized 600 by 900 give x 0, y 100, width
				// 600, height 600.
				float visibleRect_min_x = Math.max(visibleRect.x - pageRect_min_x, 0.0F);
				float visibleRect_width_changed = Math.min(
						visibleRect.width - Math.max(pageRect_min_x - visibleRect.x, 0.0F),
						pageRect_max_x - visibleRect_min_x);
				float visibleRect_height_abs = Math.min(
						visibleRect_height_changed - Math.max(pageRect_min_y - visibleRect.y, 0.0F),
						pageRect_max_y - Math.max(visibleRect.y - pageRect_min_y, 0.0F));

				al.add(Integer.valueOf((int) (visibleRect_min_x / fSc_curr)));
				al.add(Integer.valueOf((int) (visibleRect_min_y / fSc_curr)));
				al.add(Integer.valueOf((int) (visibleRect_width_changed / fSc_curr)));
				al.add(Integer.valueOf((int) (visibleRect_height_abs / fSc_curr)));
			}
		}

		// The flat list holds four integers per page, regrouped here into one Rectangle each.
		Rectangle[] localRect = new Rectangle[al.size() / 4];
		for (int idx_rect = 0; idx_rect < al.size() / 4; idx_rect++) {
			localRect[idx_rect] = new Rectangle(
					((Integer) al.get(idx_rect * 4)).intValue(), (
							(Integer) al.get(idx_rect * 4 + 1)).intValue(), (
							(Integer) al.get(idx_rect * 4 + 2)).intValue(), (
							(Integer) al.get(idx_rect * 4 + 3)).intValue());
		}
		return localRect;
	}

	/** Get the screen rects of the objects visible on a set of pages. */
	@Override
	public Rectangle[] getObjectRects(int i_page_first, int i_page_last){
		Vector<Rectangle> vRet = new Vector<Rectangle>();

		Rectangle visibleRect = sharedOwner.getVisibleRect();
		Point point_doc = sharedOwner.getLocationOnScreen();
		// Same page measurement as computeRectsForPages, but in editor coordinates: the page rect
		// is clipped to the visible area without subtracting the page origin.
		boolean isStatusBarVisible = (sharedOwner.getRulers() != null
				&& sharedOwner.getRulers().getHorizontalRuler() != null
				&& sharedOwner.getRulers().getHorizontalRuler().isShowing());
		int visibleRect_height_changed = visibleRect.height
				+ (isStatusBarVisible ? 0 : 4);
		float fSc_curr = sharedOwner.getZoom();

		ArrayList<Integer> al = new ArrayList<Integer>();
		boolean oldSmartEdit = sharedOwner.getDocument().getEditor()
				.isContinuousLayout((CellRef)sharedOwner.getDocument());
		for (int idx_page = i_page_first; idx_page <= i_page_last; idx_page++) {
			PageView pageAnchor_length = LayoutUtils.getPageView(sharedOwner, idx_page,
					false);
			if (pageAnchor_length != null) {
				float pageRect_min_x = 0;
				float pageRect_min_y = 0;
				float pageRect_max_x = 0;
				float pageRect_max_y = 0;
				if (oldSmartEdit) {
					pageRect_min_x = (int) (pageAnchor_length
							.getOrigin((byte) 0) * fSc_curr);
					pageRect_min_y = (int) (pageAnchor_length
							.getOrigin((byte) 1) * fSc_curr) - 4;
					pageRect_max_x = (int) (pageAnchor_length
							.getSize((byte) 0) * fSc_curr);
					pageRect_max_y = (int) (pageAnchor_length
							.getSize((byte) 1) * fSc_curr) + 4;
				} else {
					Bounds pageRect = LayoutUtils.accumulateAnchorOffset(pageAnchor_length,
							new Bounds());
					pageRect_min_x = pageRect.getLeft() * fSc_curr;
					pageRect_min_y = pageRect.getTop() * fSc_curr;
					pageRect_max_x = pageRect.getWidth() * fSc_curr;
					pageRect_max_y = pageRect.getHeight() * fSc_curr;
					pageRect.flush();
				}
				int visibleRect_min_x = (int) Math.max(pageRect_min_x, visibleRect.x);
				int visibleRect_min_y = (int) Math.max(pageRect_min_y, visibleRect.y);
				float pageRect_width_changed = Math.min(
						visibleRect.width - Math.max(pageRect_min_x - visibleRect.x, 0.0F),
						pageRect_max_x - Math.max(visibleRect.x - pageRect_min_x, 0.0F));
				float pageRect_height_changed = Math.min(
						visibleRect_height_changed - Math.max(pageRect_min_y - visibleRect.y, 0.0F),
						pageRect_max_y - Math.max(visibleRect.y - pageRect_min_y, 0.0F));

				al.add(Integer.valueOf(visibleRect_min_x));
				al.add(Integer.valueOf(visibleRect_min_y));
				al.add(Integer.valueOf((int) pageRect_width_changed));
				al.add(Integer.valueOf((int) pageRect_height_changed));

				Rectangle pageRect_length = new Rectangle(visibleRect_min_x,
						visibleRect_min_y,
						(int)pageRect_width_changed,
						(int)pageRect_height_changed);

				// Each child node's non-null data is cast to ISolidObject, so every page child
				// carrying data must be a solid object.
				List nodes_on_this_page = pageAnchor_length.getChildren();
				if (nodes_on_this_page != null) {
					for (int idx_node = 0; idx_node < nodes_on_this_page.size(); idx_node++) {
						Object anchor = ((ItemNode) nodes_on_this_page
								.get(idx_node)).getData();
						if (anchor != null) {
							Rectangle2D.Float ax = ((ISolidObject) anchor)
									.getRectBounds();
							// Object bounds are page-relative and unzoomed; they are scaled by
							// zoom and offset by the page's zoomed origin.
							int new_node_rect_x = (int) (pageRect_min_x + ax.getX() * fSc_curr);
							int new_node_rect_y = (int) (pageRect_min_y + ax.getY() * fSc_curr);
							int new_node_rect_width = (int) (ax.getWidth() * fSc_curr);
							int new_node_rect_height = (int) (ax.getHeight() * fSc_curr);

							Rectangle new_node_rect =
								new Rectangle(
									new_node_rect_x,
									new_node_rect_y,
									new_node_rect_width,
									new_node_rect_height);

							// Objects that do not touch the visible part of the page are dropped;
							// the kept ones are moved to screen coordinates by adding the editor's
							// screen position.
							if(pageRect_length.intersects(new_node_rect) == true) {

								int calc_visibleRectMinXOfScreen = (int) (
										point_doc.getX() +
										(new_node_rect_x));

								int calc_visibleRectMinYOfScreen = (int) (
										point_doc.getY() +
										(new_node_rect_y));

								vRet.add(
										new Rectangle(
												calc_visibleRectMinXOfScreen,
												calc_visibleRectMinYOfScreen,
												new_node_rect_width,
												new_node_rect_height));

							}
						}
					}
				}
			}
		}

		Rectangle[] localRect = new Rectangle[vRet.size()];
		vRet.toArray(localRect);

		return localRect;
	}

	/** Get the screen rects of a set of pages, with padding. */
	@Override
	public Rectangle[] getRectsWithOffset(int i_page_first, int i_page_last){
		return computeRectsWithOffset(sharedOwner, i_page_first, i_page_last);
	}

	/**
	 * Get the visible screen rect of each page in the range, enlarged by 2 pixels.
	 *
	 * @param ownerPanel             The editor
	 * @param idx_first_page_to_show The first page index
	 * @param idx_last_page_to_show  The last page index
	 * @return One screen rect per laid-out page
	 */
	public static Rectangle[] computeRectsWithOffset(
			TextEditor ownerPanel,
			int idx_first_page_to_show,
			int idx_last_page_to_show){
		Rectangle visibleRect = ownerPanel.getVisibleRect();
		Point point_doc = ownerPanel.getLocationOnScreen();

		boolean isStatusBarVisible = (ownerPanel.getRulers() != null
				&& ownerPanel.getRulers().getHorizontalRuler() != null
				&& ownerPanel.getRulers().getHorizontalRuler().isShowing());
		int visibleRect_height_changed = visibleRect.height
				+ (isStatusBarVisible ? 0 : 4);

		float fSc_curr = ownerPanel.getZoom();
		ArrayList<Integer> al = new ArrayList<Integer>();

		boolean oldSmartEdit = ownerPanel.getDocument().getEditor()
				.isContinuousLayout((CellRef)ownerPanel.getDocument());
		for (int idx_page = idx_first_page_to_show; idx_page <= idx_last_page_to_show; idx_page++) {
			PageView pageAnchor_length = LayoutUtils.getPageView(ownerPanel, idx_page,
					false);
			if (pageAnchor_length != null) {
				float pageRect_min_x = 0;
				float pageRect_min_y = 0;
				float pageRect_max_x = 0;
				float pageRect_max_y = 0;
				if (oldSmartEdit) {
					pageRect_min_x = (int) (pageAnchor_length
							.getOrigin((byte) 0) * fSc_curr);
					pageRect_min_y = (int) (pageAnchor_length
							.getOrigin((byte) 1) * fSc_curr) - 4;
					pageRect_max_x = (int) (pageAnchor_length
							.getSize((byte) 0) * fSc_curr);
					pageRect_max_y = (int) (pageAnchor_length
							.getSize((byte) 1) * fSc_curr) + 4;
				} else {
					Bounds pageRect = LayoutUtils.accumulateAnchorOffset(pageAnchor_length,
							new Bounds());
					pageRect_min_x = pageRect.getLeft() * fSc_curr;
					pageRect_min_y = pageRect.getTop() * fSc_curr;
					pageRect_max_x = pageRect.getWidth() * fSc_curr;
					pageRect_max_y = pageRect.getHeight() * fSc_curr;
					pageRect.flush();
				}
				// Same page clipping as in getObjectRects, with the editor's screen position added
				// so the rects are in screen coordinates.
				int visibleRect_min_x = (int) (point_doc.getX() + Math.max(pageRect_min_x, visibleRect.x));
				int visibleRect_min_y = (int) (point_doc.getY() + Math.max(pageRect_min_y, visibleRect.y));
				float pageRect_width_changed = Math.min(
						visibleRect.width - Math.max(pageRect_min_x - visibleRect.x, 0.0F),
						pageRect_max_x - Math.max(visibleRect.x - pageRect_min_x, 0.0F));
				float pageRect_height_changed = Math.min(
						visibleRect_height_changed - Math.max(pageRect_min_y - visibleRect.y, 0.0F),
						pageRect_max_y - Math.max(visibleRect.y - pageRect_min_y, 0.0F));

				al.add(Integer.valueOf(visibleRect_min_x));
				al.add(Integer.valueOf(visibleRect_min_y));
				al.add(Integer.valueOf((int) pageRect_width_changed));
				al.add(Integer.valueOf((int) pageRect_height_changed));
			}
		}

		Rectangle[] localRect = new Rectangle[al.size() / 4];
		for (int idx_rect = 0; idx_rect < al.size() / 4; idx_rect++) {
			// Each rect grows by 2 pixels in width and height; the origin does not move.
			localRect[idx_rect] = new Rectangle(
					((Integer) al.get(idx_rect * 4)).intValue(), (
							(Integer) al.get(idx_rect * 4 + 1)).intValue(), (
							(Integer) al.get(idx_rect * 4 + 2)).intValue() + 2, (
							(Integer) al.get(idx_rect * 4 + 3)).intValue() + 2);
		}
		return localRect;
	}

	@Override
	public Rectangle getVisibleRect(){
		return sharedOwner.getVisibleRect();
	}

	@Override
	public void scrollToRect(Rectangle rect){
		sharedOwner.scrollRectToVisible(rect);
	}

	/** Save the images to temporary PNG files and insert them on the given pages. */
	@Override
	public ArrayList insertImages(BufferedImage[] imgs, Rectangle[] rect_4_imgs, int idx_page_start, int idx_page_end){
		String[] names = new String[imgs.length];
		for (int i = 0; i < imgs.length; i++) {
			// A null image is skipped, leaving a null name that insertImagesAt also skips while
			// still keeping later images on their own pages.
			if (imgs[i] == null) {
				continue;
			}
			String im_dir = ShapeUtil.getTempPath();
			// Each file gets a random name in the temp path; the files are left in place for
			// insertImagesAt to load.
			String save_as = im_dir + (Math.random() + ".png");
			ImageSaver.save(imgs[i], save_as, 3);
			names[i] = save_as;
		}
		return insertImagesAt(names, rect_4_imgs, idx_page_start, idx_page_end);
	}

	/** Insert one image file per page, starting at the given page. */
	public ArrayList insertImagesAt(String[] names, Rectangle[] rect_4_names, int idx_page_first, int idx_page_second){
		// Pages beyond the available names are not used: first page 2, three names and second page
		// 10 give last page 4.
		int idx_page_last = Math.min(idx_page_second, idx_page_first
				+ names.length - 1);

		Rectangle visibleRect = sharedOwner.getVisibleRect();
		boolean isStatusBarVisible = (sharedOwner.getRulers() != null
				&& sharedOwner.getRulers().getHorizontalRuler() != null
				&& sharedOwner.getRulers().getHorizontalRuler().isShowing());
		int visibleRect_height_changed = visibleRect.height
				+ (isStatusBarVisible ? 0 : 4);

		float fSc_curr = sharedOwner.getZoom();
		IShapeMediator p_IShapeMediator = sharedOwner.getShapeMediator();
		ViewBase grview = (ViewBase) p_IShapeMediator
				.getView();
		// Every object is added inside one beginUpdate/endUpdate batch.
		sharedOwner.beginUpdate();
		ArrayList<ISolidObject> al = new ArrayList<ISolidObject>();

		ArrayList<ShapeObject> al_ret = new ArrayList<ShapeObject>();
		ArrayList<Float> al_ret_for_pane_position = new ArrayList<Float>();

		boolean oldSmartEdit = sharedOwner.getDocument().getEditor()
				.isContinuousLayout((CellRef)sharedOwner.getDocument());

		// idx_name advances with every page, so name i always belongs to page first plus i, while
		// idx_added_image counts only pages that got an image and indexes the stored page
		// positions.
		for (int idx_page = idx_page_first, idx_name = 0, idx_added_image = 0; idx_page <= idx_page_last; idx_page++, idx_name++) {
			if (names[idx_name] == null || names[idx_name].trim().length() == 0) {
				continue;
			}

			PageView pageAnchor_length = LayoutUtils.getPageView(sharedOwner, idx_page,
					false);
			if (pageAnchor_length != null) {
				Bounds pageRect = LayoutUtils.accumulateAnchorOffset(pageAnchor_length,
						new Bounds());
				float pageLeft = pageRect.getLeft() * fSc_curr;
				float pageTop = pageRect.getTop() * fSc_curr;
				// The page's zoomed left and top are recorded for each image before the
				// continuous-layout branch recomputes them; the view origin is later set from
				// these recorded values.
				al_ret_for_pane_position.add(Float
						.valueOf(pageLeft));
				al_ret_for_pane_position.add(Float
						.valueOf(pageTop));

				float pageRect_width = 0;
				float pageRect_height = 0;
				float pageRect_y = Math.max(
						visibleRect.y - pageTop, 0.0F);
				// Continuous layout takes origin and size from the page view and adjusts y by its
				// top offset with 4-pixel corrections, as computeRectsForPages does.
				if (oldSmartEdit) {
					float length = pageAnchor_length.getTopOffset();

					pageLeft = (int) (pageAnchor_length
							.getOrigin((byte) 0) * fSc_curr);
					pageTop = (int) (pageAnchor_length
							.getOrigin((byte) 1) * fSc_curr);
					pageRect_width = (int) (pageAnchor_length
							.getSize((byte) 0) * fSc_curr);
					pageRect_height = (int) (pageAnchor_length
							.getSize((byte) 1) * fSc_curr) + 4;

					pageRect_y = Math.max(visibleRect.y
							- pageTop, 0.0F) + length * fSc_curr
							- 4;
				} else {
					pageRect_width = pageRect.getWidth() * fSc_curr;
					pageRect_height = pageRect.getHeight() * fSc_curr;
					pageRect.flush();
				}
				float pageRect_x = Math.max(visibleRect.x
						- pageLeft, 0.0F);

				float visibleRect_width_changed_abs = Math
						.min(
								visibleRect.width
										- Math
												.max(
														pageLeft - visibleRect.x,
														0.0F),
								(pageRect_width - pageRect_x));
				float visibleRect_height_changed_abs = Math
						.min(
								visibleRect_height_changed
										- Math
												.max(
														pageTop - visibleRect.y,
														0.0F),
								(pageRect_height - Math
										.max(
												visibleRect.y - pageTop,
												0.0F)));

				ISolidObject new_name_user_object = new PictureObject(p_IShapeMediator.getActiveCellSheet(), 0);
				ImageData dataByPointer = (ImageData) new_name_user_object.getDataByPointer();
				if (dataByPointer == null) {
					new ImageData(p_IShapeMediator.getActiveCellSheet().getDoorsDocument().getMainControl(), names[idx_name]);
				} else {
					dataByPointer.setImagePath(names[idx_name]);
				}
				// A caller rect for this name is used as given; otherwise the image covers the
				// visible part of the page, divided by zoom.
				if (rect_4_names != null && rect_4_names[idx_name] != null) {
					new_name_user_object
							.setBounds(
									rect_4_names[idx_name].x,
									rect_4_names[idx_name].y,
									rect_4_names[idx_name].width,
									rect_4_names[idx_name].height);
				} else {
					new_name_user_object.setBounds(
							pageRect_x / fSc_curr, pageRect_y
									/ fSc_curr,
							visibleRect_width_changed_abs / fSc_curr,
							visibleRect_height_changed_abs / fSc_curr);
				}
				al.add(new_name_user_object);
				// Each image is also wrapped in a ShapeObject for the caller, and the returned
				// list holds these wrappers in page order.
				ShapeObject to_insert = new ShapeObject(
						sharedOwner.getMainControl(),
						p_IShapeMediator,
						new ISolidObject[] { new_name_user_object },
						0);
				to_insert.setAnchorType(1);
				to_insert.setWrapType(1);
				al_ret.add(to_insert);

				// In continuous layout the view origin is set to this page and the object is added
				// at once; otherwise adding waits for the loop below.
				if (oldSmartEdit) {
					Point2D new_name_user_object_position = new Point2D.Float();
					new_name_user_object_position
							.setLocation(
									al_ret_for_pane_position.get(idx_added_image * 2).floatValue(),
									al_ret_for_pane_position.get(idx_added_image * 2 + 1).floatValue());
					grview
							.setOrigin(new_name_user_object_position);
					p_IShapeMediator.addObject(new_name_user_object);

				}

				idx_added_image++;

			}
		}

		if (oldSmartEdit == false) {
			// Index idx matches idx_added_image from the loop, because al and the position list
			// grow together for each inserted image.
			for (int idx = 0; idx < al.size(); idx++) {
				Point2D new_name_user_object_position = new Point2D.Float();
				new_name_user_object_position
						.setLocation(
								al_ret_for_pane_position.get(idx * 2).floatValue(),
								al_ret_for_pane_position.get(idx * 2 + 1).floatValue());
				grview
						.setOrigin(new_name_user_object_position);
				p_IShapeMediator.addObject((ISolidObject) al.get(idx));

			}
		}
		sharedOwner.endUpdate();
		return al_ret;
	}

	@Override
	public TextPanel getTextPanel(){
		if(textPanel == null){
			textPanel = new WpTextPanel(sharedOwner);
		}
		return textPanel;
	}

	@Override
	public SelectionModel getSelectionModel(){
		// The selection model covers 0 up to the document length.
		return RangeOperations.getSelectionModel(sharedOwner, 0L,
				getDocumentLength());
	}

	@Override
	public Markers getMarkers() {
		if(markers == null){
			markers = new WpMarkers(sharedOwner);
		}
		return markers;
	}

	@Override
	public Markers getMarkersWithType1(){
		if(markers == null){
			markers = new WpMarkers(sharedOwner, 1);
		}
		return markers;
	}

	@Override
	public Markers getMarkersWithType2(){
		if(typedMarkers == null){
			typedMarkers = new WpMarkers(sharedOwner, 2);
		}
		return typedMarkers;
	}

	@Override
	public Notes getNoteHelper(){
		if(noteHelper==null){
			noteHelper = new WpNotes(sharedOwner);
		}
		return noteHelper;
	}

	@Override
	public void applyBlock(long start,SelectionModel mm){
		RangeOperations.applySelectionModel(sharedOwner, mm, start, 0L);
	}

	/** Repaint the background outside the highlighted ranges with the page colour. */
	@Override
	public void refreshRangeBackground(){
		DocumentModel au = sharedOwner.getDocument();

		// Collect the highlighted ranges of the main text
		ShapeElement[] ares = ((BookmarkManager)au.getHandler(23)).getAllMarks();
		// Handler 23's marks are collected as start/end pairs, keeping only those whose end offset
		// has type bits 0.
		ArrayList records = new ArrayList();
		if(ares != null && ares.length>0){
			for(int i = 0 ; i < ares.length; i++){
				ShapeElement bf = ares[i];
				long g = bf.getEndOffset(au);
				if(TextEditUtil.getTypeBits(g) == 0){
					records.add(Long.valueOf(bf.getStartOffset(au)));
					records.add(Long.valueOf(g));
				}
			}
		}

		// Build the background attribute
		AttributeSet2 ca = new AttributeSet2();
		AttrStyleManager ast = ((AttrStyleManager)au.getEditor());
		Color tc = null;
		// The page colour is used only when the document has an index for it, the attribute read
		// below is present there and its int value is -1; every other case falls back to white.
		int removelen = ast.getPageColorIndex((WpDocument)au);
		if(removelen >= 0
			&& SpacingConstants.hasAttribute(au.getAttributeStorage(), 268435479, removelen)){
			int highcount = SpacingConstants.getIntAttribute(au.getAttributeStorage(),
					268435479, removelen);
			if(highcount == -1){
				tc = SpacingConstants.getColorAttribute(au.getAttributeStorage(),
						268435479, removelen);
			}
		}
		if(tc == null) {
			tc = Color.white;
		}
		ast.setBackground(ca, tc);

		// Apply it to the gaps between the ranges
		long lp = 0;
		long mp = au.getAreaEnd(0L);
		// The background goes into the gaps between ranges, which assumes the marks come in
		// document order: with end 100 and ranges 10-20 and 30-40 the gaps 0-10, 20-30 and 40-100
		// are painted.
		for(int i = 0; i < records.size() ; i+=2){
			long op = ((Long)records.get(i)).longValue();
			long np = ((Long)records.get(i+1)).longValue();
			if(lp < op){
				au.applyAttributes(lp, op - lp, ca);
			}
			lp = np;
		}
		if(lp < mp){
			au.applyAttributes(lp, mp - lp, ca);
		}

		sharedOwner.endUpdate();
	}

	/** Export a page as JPG and return its bytes; the temporary file is deleted. */
	@Override
	public byte[] captureAsJpeg(int i_page){
		byte[] image_bytes = null;
		// The temporary file is named by the current time in milliseconds; the page number is
		// 1-based as in exportPage.
		String fn = DocumentFileKit.getTempDir() + System.currentTimeMillis() + ".jpg";
		Edits.exportImageFile(sharedOwner, i_page - 1,
				fn,
				"jpg", false, false);
		BufferedInputStream fis = null;
		ByteArrayOutputStream bos = null;
		File file = new File(fn);
		try {
			fis = new BufferedInputStream(new FileInputStream(file));
			bos = new ByteArrayOutputStream();
			// The file is read into memory in 65535-byte chunks.
			byte[] buf = new byte[65535];
			int nRead;
			while ((nRead = fis.read(buf)) != -1) {
				bos.write(buf, 0, nRead);
			}
			bos.close();
			fis.close();
			image_bytes = bos.toByteArray();
		} catch (IOException ex) {
			// On a read failure, including a file the export did not create, the streams are
			// closed quietly and null is returned.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e2) {
					// do nothing
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e3) {
					// do nothing
				}
			}
		}
		// The file is deleted whether or not reading succeeded.
		if (file.exists()) {
			file.delete();
		}
		return image_bytes;
	}

	@Override
	public VisibilityToggle getNoteHelperAlt() {
		if(visibilityToggle == null){
			visibilityToggle = new VisibilityToggle(sharedOwner);
		}
		return visibilityToggle;
	}

	@Override
	public void setSuppressed(boolean t){
		suppressed = t;
	}

	@Override
	public boolean isSuppressed(){
		return suppressed;
	}

	@Override
	public void setTracking(boolean bool){
		((CaretPainter)sharedOwner.getCaret()).setTrackFlag(bool);
	}

	@Override
	public boolean isTracking(){
		return ((CaretPainter)sharedOwner.getCaret()).isTrackFlag();
	}

	@Override
	public CellSelector getCellSelector() {
		if(cellSelector == null){
			cellSelector = new CursorHolder(sharedOwner, -100L, -100L);
		}
		return cellSelector;
	}

	@Override
	public FormFields getOffsetHelper() {
		if(offsetHelper == null){
			TextRange3 ar = (TextRange3)createRangeRaw(Long.MIN_VALUE,Long.MIN_VALUE);
			// Built from handler 24 of the document, a range with both ends at Long.MIN_VALUE, and
			// 1.
			offsetHelper = new FormFieldList(sharedOwner,(FieldHandler)sharedOwner.getDocument().getHandler(24),
					ar,1);
		}
		return offsetHelper;
	}

	@Override
	public Borders getBorderHelper(){
		if(borderHelper == null){
			TextRange3 ar = (TextRange3)createRangeRaw(Long.MIN_VALUE,Long.MIN_VALUE);
			borderHelper = new HyperlinkList2(sharedOwner, ar);
		}
		return borderHelper;
	}

	@Override
	public TableActions getTableHelper(){
		if(tableHelper == null){
			tableHelper = new ActionTarget(sharedOwner);
		}
		return tableHelper;
	}

	@Override
	public void repaintAllCells(){
		RangeOperations.repaintAll(sharedOwner);
	}

	@Override
	public boolean isPrintMode() {
		// View mode 25 counts as print mode.
		if(sharedOwner.getViewMode() == 25){
			return true;
		}
		return false;
	}

	@Override
	public void setPrintMode(boolean printMode) {
		int oldMode  = sharedOwner.getViewMode();
		// true switches to mode 25; false leaves print mode for 0 and keeps any other mode, so
		// mode 3 stays 3 and mode 25 becomes 0.
		sharedOwner.getController().setViewMode(sharedOwner,
				printMode ? 25 : oldMode == 25 ?
				0 : oldMode );
	}

	public long getNextBoundary(long position){
		DocumentModel internal_doc = sharedOwner.getDocument();
		return internal_doc.getNextBoundary(position);
	}

	public long getPrevBoundary(long position){
		DocumentModel internal_doc = sharedOwner.getDocument();
		return internal_doc.getPreviousBoundary(position);
	}

	@Override
	public PageObject createEmptyPage(){
		return new ShapeObject(sharedOwner.getMainControl(),
				sharedOwner.getShapeMediator() , new ISolidObject[0],
				-10);
	}

	@Override
	public void refreshAll(){
		// Same call as repaintAllCells.
		RangeOperations.repaintAll(sharedOwner);
	}

	@Override
	public void setStatus(int status){
		sharedOwner.getController().setStatus(sharedOwner, new Integer(status));
	}

	@Override
	public void setSavedPosition(long pos){
		savedPosition = pos;
	}

	@Override
	public long getSavedPosition(){
		return savedPosition;
	}

	public void setBusy(boolean busy){
		this.busy = busy;
	}

	@Override
	public boolean isBusy(){
		return busy;
	}

	@Override
	public boolean isPending() {
		return pending;
	}

	public void setPending(boolean v){
		pending = v;
	}

	@Override
	public boolean isAutoInsert() {
		return autoInsert;
	}

	public void setAutoInsert(boolean v){
		autoInsert = v;
	}

	@Override
	public boolean isForced() {
		return forced;
	}

	public void setForced(boolean v){
		forced = v;
	}

	public void setKeepSelection(boolean v){
		keepSelection = v;
	}

	@Override
	public boolean isKeepSelection(){
		return keepSelection;
	}

	@Override
	public void resetLayoutCache(int action){
		FormatController controller = (FormatController)sharedOwner.getController();
		controller.resetLayoutCache(sharedOwner);
	}

	@Override
	public boolean canEditDocument(){
		return RangeOperations.canEdit(sharedOwner);
	}

	@Override
	public void close(){
		// savedPosition is cast to int when posted, then the editor reference is dropped, so no
		// other method may be called afterwards.
		sharedOwner.mainControl.getEventLog().post(
				1, (int) savedPosition);
		sharedOwner = null;
	}

	/** Repaint and refresh the caret and the UI. */
	@Override
	public void refreshAfterChange(){
		// The caret is marked dirty and the update batch ended before the controller updates the
		// view with 15.
		sharedOwner.repaint();
		sharedOwner.getCaret().setDirty(true);
		sharedOwner.endUpdate();
		sharedOwner.getController().updateView(sharedOwner, 15);
	}

	public void setHiddenFlag(boolean hidden){
		hiddenFlag = hidden;
	}

	public boolean isHiddenFlag(){
		return hiddenFlag;
	}

	@Override
	public void setEditable(boolean editable){
		sharedOwner.setReadOnly(!editable);
	}

	/**
	 * beginEdit and endEdit must be paired: the first makes the editor read-only and opens an
	 * update batch, the second reverses both.
	 */
	public void beginEdit(){
		setEditable(false);
		sharedOwner.beginUpdate();
	}

	public void endEdit(){
		setEditable(true);
		sharedOwner.endUpdate();
	}

	@Override
	public void setLineStyle(long[] range,byte status){
		sharedOwner.getController().applyLineStyle(sharedOwner, range, status);
	}

	@Override
	public void commitDocument(){
		sharedOwner.commit();
	}

	@Override
	public void showMessage(String title){
		sharedOwner.showMessage(title);
	}

	@Override
	public void registerCaretListener(){
		if(caretListener==null){
			// Created and added only when none is registered yet, so repeated calls add no second
			// listener.
			caretListener = new SelectionHandler(this);
			sharedOwner.addCaretListener(caretListener);
		}
	}

	@Override
	public void updateCaretState(){
		CaretState caret = sharedOwner.getCaret();

		long caretStart = caret.getDot();
		long caretEnd = caret.getMark();

		// The old current index becomes the previous one before the new caret position is
		// inserted, so repairEmptyComments inspects where the caret was, not where it is now.
		previousIndex = currentIndex;

		currentIndex = sharedOwner.getDocument().getLayoutCache().insert(caretStart, true);

		// Passes true, so every blank comment in that section is rebuilt regardless of where the
		// caret now is.
		repairEmptyComments(caretStart, caretEnd, true);
	}

	/**
	 * Re-create the comments of the previous caret section whose text is blank.
	 * @param caretStart caret start position
	 * @param caretEnd   caret end position
	 * @param notRestore true to handle every blank comment, false only those outside the caret
	 */
	public void repairEmptyComments(long caretStart, long caretEnd, boolean notRestore){
		MarkManager char_container = (MarkManager)sharedOwner.getDocument().getHandler(
				0);
		// The previous caret index is turned back into an offset, and the section containing it
		// bounds the marks examined; with no such section nothing is done.
		long offset = sharedOwner.getDocument().getLayoutCache().getPosition(
				previousIndex);
		ShapeElement[] bfsArray = null;
		if (bfsArray == null) {
			DocumentModel au = sharedOwner.getDocument();
			TextRun hc = au.getSectionByPosition(offset);
			if (hc != null) {
				long nodeRange_left = hc.getStart(au);
				long nodeRange_right = hc.getEnd(au);
				bfsArray = char_container.getMarksInRange(nodeRange_left,
						nodeRange_right);
			}
		}

		if(bfsArray != null){
			for(int i = 0 ; i < bfsArray.length ; i++){
				ShapeElement curr_bf = bfsArray[i];
				DocumentModel au = sharedOwner.getDocument();
				Comments markItem = getCommentHelper();
				// The comment info is used only with at least five entries: 0 and 1 are
				// layout-cache indices, 2 a value parsed as an integer, 3 a String and 4 the
				// DataItem.
				Object[] currMark_arrArg = (Object[]) markItem.getCommentInfo(curr_bf);

				if(currMark_arrArg != null &&
						currMark_arrArg.length >= 5){
					DataItem data = (DataItem) currMark_arrArg[4];

					if(data != null){
						long saveStat_showType = data.getStart(au);
						long saveStat_length = data.getEnd(au);
						Host currMark_keyItem = createRangeRaw(saveStat_showType, saveStat_length);
						// The text of the comment's range is scanned for any non-space character;
						// an empty text counts as blank just like an all-space one.
						char[] tcArray = currMark_keyItem.getText().toCharArray();

						boolean theRegeneration[] = new boolean[] { false };
						for(int j = 0; j < tcArray.length;j ++){
							if(tcArray[j]!=' '){
								theRegeneration[0] = true;
								break;
							}
						}

						if(theRegeneration[0] == false){
							if(data!=null){
								// With notRestore false, a blank comment is rebuilt only when both
								// caret ends lie outside its range: range 10-20 with caret 5 to 8
								// qualifies, caret 12 does not.
								if(notRestore == true
										|| ((caretStart<saveStat_showType || caretStart>saveStat_length)
												&& (caretEnd<saveStat_showType || caretEnd>saveStat_length))){
									// The old data is removed, then a zero-length comment is added
									// at the cached position of entry 0 with change tracking
									// switched off, and the previous tracking state is restored
									// afterwards.
									markItem.getComments().remove(data);
									boolean status = au.isTrackChanges();
									au.setTrackChanges(false);
									saveStat_showType = au.getLayoutCache().getPosition(
											(Integer) currMark_arrArg[0]);

									Comment tmpSub_mark_key = getCommentHelper().addComment(saveStat_showType ,saveStat_showType,
											Integer.valueOf(currMark_arrArg[2].toString()), (String)currMark_arrArg[3]);
									au.setTrackChanges(status);
									// The new comment's key is mapped to the old data, then both
									// cached marks are removed from the layout cache; addComment
									// must return a WpComment for the cast to hold.
									markItem.getCommentMap().put(((WpComment) tmpSub_mark_key).getKey(), data);

									au.getLayoutCache().removeMark((Integer) currMark_arrArg[0]);
									au.getLayoutCache().removeMark((Integer) currMark_arrArg[1]);
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	public PrintSettings printAndGetSettings(boolean isPrint, boolean showProgress, long pageType, String fileName,
											 long fromPage, long toPage, long scaleType, long copies, Object pageList, long printOrder, boolean printToFile,
											 boolean collate, Object options, boolean printHidden, long pagesAcross, long pagesDown, double scaleX, double scaleY) {
		printDocument(isPrint, showProgress, pageType, fileName, fromPage, toPage, scaleType, copies,
				pageList, printOrder, printToFile, collate, options, printHidden, pagesAcross, pagesDown, scaleX, scaleY);

		// Returns the settings printDocument stored in the field during this call.
		if (printSettings == null) return null;
		return printSettings;
	}
}
