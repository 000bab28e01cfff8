/*
 * Gathers and replaces font names across a presentation's text. collectWords walks the main text,
 * the notes text objects and each slide's outline range, adding each run's Asian and regular
 * inherited font names once to results. getSelectedWord reports the font at the selection or
 * shared by the selected text objects. replaceText records an edit command, rewrites matching font
 * table entries and run attributes in notes, text boxes and outlines, then clears shape images and
 * relayouts. The constructor runs collectWords at once, and dispose drops both fields.
 */
package app.sheet.edit5;

import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontUtils;

import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;

import app.common.EditorFinder;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.DecodedText;
import app.attrs.RowSpanElement;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.command2.EditCommandBase;
import app.slide.command.FileExtensionFilter;
import app.imagecache.DocumentModel;
import app.slide.layout.PresentationSlide;
import app.slide.view.SlideEditorPanel;
import app.editor.input.TextContent;
import app.text.layout3.TextFrame;
import app.style2.RangeOps;
import app.style2.SprmUtil;
import app.view.layout.ApplyScope;
import app.view.layout.DrawObject;
import app.view.layout.event.SlideEvent;
import app.attrs.TextDocument;
import app.doc.model.TextRun;

import java.util.Vector;

public class TextSearch {
	/**
	 * Panel whose document, editors and mediator every method reads; dispose sets it to null.
	 */
	SlideEditorPanel editorView;
	/**
	 * Distinct font names in first-seen order, rebuilt on each collectWords call.
	 */
	Vector results;
	
	public TextSearch (AppContext2 app) {
		// The editor view must be a SlideEditorPanel, or the cast throws ClassCastException.
		editorView = (SlideEditorPanel)app.getEditorView();
		collectWords();
	}
	
	public Vector collectWords() {
		results = new Vector();
		TextDocument mainModel = editorView.getEditorView().getTextDocument();
		// The main text is read across the first area, from 0 to getAreaEnd(0).
		collectRange(mainModel, 0, mainModel.getAreaEnd(0));
		
		// 备注
		TextEditor  editor2 = EditorHelper.getNavigationService().getEditor(editorView.getDocument().getDocument(), 14);
		TextDocument notesModel = editor2.getTextDocument();
	    int type = 48;
	    DoorData doorData = editorView.getDocument().getDocument();
	    int index = doorData.getColumnCount(type);
	    // Indexes 0 through the column count inclusive are visited, and entries that aren't
	    // TextContent are skipped.
	    for (int j = 0; j <= index; j++) {
            Object object = doorData.getIndexed(type, j);
            if (object instanceof TextContent) { 
            	TextContent row = (TextContent) object;
            	RowSpanElement  spanElement = row.getContent();
            	// Only content objects of type 14 with a span are read.
            	if(spanElement !=null&& row.getObjectType() == 14 ){
            		long begin = spanElement.getStartPosition(notesModel);
            		long end = spanElement.getEndPosition(notesModel);
            		collectRange(notesModel, begin, end);
            	}
            }
        }
	    
	    // 大纲
	    TextDocument outlineModel = editorView.getEditorView().getTextDocument();
	    for(int i=0;i<editorView.getDocument().getSlideCount();i++){
	    	PresentationSlide slide = editorView.getDocument().getSlide(i);
    		RowSpanElement spanElement = slide.getRowSpanElement();
    		if(spanElement != null){
    			long begin = spanElement.getStartPosition(outlineModel);
		   		long end = spanElement.getEndPosition(outlineModel);
	    		collectRange(outlineModel,begin,end);
    		}
	    }
	    
		return results;
	}
	
	// 保存范围内文本中所有的字体名
	private void collectRange(TextDocument model, long begin, long end){
		TextRun run = null;
		CellFormat format = model.getEditor();
		for (long p = begin; p < end; p += run.getRunLength(model)) {
			run = model.getLeafElement(p);
			String name1 = format.getAsianFontNameInherited(run, model.getAttributesAt(p));
			addUnique(name1);
			String name2 = format.getFontNameInherited(run, model.getAttributesAt(p));
			addUnique(name2);
		}
	}
	
	/**
	 * Vector.contains is a linear scan, so each add costs time in proportion to the names already
	 * held.
	 */
	private void addUnique(String name){
		if (!results.contains(name))
			results.add(name);
	}
	
	
	/**
	 * With an active text editor, returns the font at its selection. Otherwise it checks each
	 * selected text object's whole content and returns the name only if all agree ignoring case.
	 * It returns null if any two differ, or if nothing is selected.
	 */
	public String getSelectedWord() {
		TextEditor editor = EditorFinder.findEditor(editorView.getApp());
		if (editor != null) 
			return extractWordAt(editor, editor.getSelectionStart(), editor.getSelectionEnd());
		else {
			ISolidObject[] os = editorView.getMediator().getSelectedObjects();
			if (os != null && os.length > 0) {
				String name = null;
				for (int index = 0; index < os.length; index++) {
					SolidContentInterface o = os[index].getDataByPointer();
					if (o instanceof TextContent) {
						TextEditor paintView = (TextEditor) ((TextContent) o).getEditor();
						RowSpanElement range = ((TextContent) o).getContent();
						if(range != null) {
							String wordFont = extractWordAt(paintView, range.getStartPosition(paintView.getDocument()), range.getEndPosition(paintView.getDocument()));
							if (name == null)
								name = wordFont;
							else {
								if (!name.equalsIgnoreCase(wordFont))
									return null;
							}
						}
					}
				}
				
				return name;
			}
			return null;
		}
	}
	
	/**
	 * For an empty selection, reads one character before the caret, or the one at it at paragraph
	 * start, stepping back over runs where isFlagB holds. For a range, uses the range's filtered
	 * rich text. The font is then read at index, which is start, or start minus one when the
	 * preceding character was taken.
	 */
	private String extractWordAt(TextEditor editor, long start, long end) {
		String chars = null;
		String fontName = null;
		long index = start;	
		if (start == end){
			TextDocument model = editor.getTextDocument();
			CellFormat format = model.getEditor();
			if(start > model.getParagraphBegin(start)){
				start--;
				TextRun run = model.getLeafElement(start);
				while ((format.isFlagB(run))) {
					start = model.getPrevPos(start) - 1;
					if (start < 0)
						break;
					run = model.getLeafElement(start);
				}
				StringBuffer text = RangeOps.getTextWithFieldsRange(model, start, 1, false);
				chars = text != null ? text.toString() : null;
				index --;
			}else{
				TextRun run = model.getLeafElement(start);
				while ((format.isFlagB(run))) {
					start = model.getPrevIndex(start);
					run = model.getLeafElement(start);
				}
				StringBuffer text = RangeOps.getTextWithFieldsRange(model, start, 1, false);
				chars = text != null ? text.toString() : null;
			}				
		}else{
			DecodedText buffer = RangeOps.getRichTextRangeFiltered(editor.getDocument(), start, end - start, null);
			chars = buffer != null ? buffer.toString() : null;
		}
		if (chars != null) {
			// A word character whose secondary font is a word string uses that font. Otherwise, a
			// character accepted by matchesFlag under isFlag58, or a carriage return, takes the
			// inherited Asian font, and any other takes the regular font. For longer text, the
			// first later character that matchesFlag accepts then switches to its run's Asian
			// font.
			char value = chars.charAt(0);
			TextDocument model = editor.getTextDocument();
			CellFormat format = model.getEditor();
			TextRun run = model.getLeafElement(index);
			String name1 = format.getSecondaryFontName(run);
			if (FontUtils.isWordChar(value) && FontUtils.isWordString(name1))
				fontName = name1;
			else {
				boolean flag = false;
				if (FontUtils.matchesFlag(value, format.isFlag58(run)) || (value == '\r')) {
					fontName = format.getAsianFontNameInherited(run, model.getAttributesAt(index));
					flag = true;
				}
				else 
					fontName = format.getFontNameInherited(run, model.getAttributesAt(index));
				if (!flag && chars.length() > 1)
					for (int i = 1; i < chars.length(); i++) {
						run = model.getLeafElement(index + i);
						if (FontUtils.matchesFlag(chars.charAt(i), format.isFlag58(run))) {
							fontName = format.getAsianFontNameInherited(run, model.getAttributesAt(index + i)); 
							break;
						}
					}
			}
		}
		return fontName;
	}
	
	public void replaceText(String oldFont, String newFont) {
		ISolidObject[] os = null;
		DocumentModel doc = editorView.getDocument();
		DoorData data = doc.getDocument();
		// The document is marked modified before any font is changed.
		doc.markDirty();
		if (doc.getCurrentPage()!= null) {
			os = doc.getCurrentPage().getChildren();
		}
		// The command starts with the current page's children and gains each text object whose
		// fonts change below.
		EditCommandBase command = new EditCommandBase(doc, os);
		editorView.getEditorView().execute(command);
		
		// 文档字体
		TextDocument mainModel = editorView.getEditorView().getTextDocument();
			
		editorView.getEditorView().beginEdit();
		// flag1 is true when any font table entry changed; then every qualifying notes or text box
		// object is refreshed, even if its own range had no match.
		boolean flag1 = replaceInRuns(mainModel, oldFont, newFont);
			
		// 备注
		TextEditor editor2 = EditorHelper.getNavigationService().getEditor(data, 14);
		
		editor2.beginEdit();
		TextDocument notesModel = editor2.getTextDocument();
		int type = 48;
		int index = data.getColumnCount(type);
		for (int i = 0; i <= index; i++) {
			Object object = data.getIndexed(type, i);
			if (object instanceof TextContent) {
				TextContent row = (TextContent) object;
				RowSpanElement  spanElement = row.getContent();
				if(spanElement !=null){
					// Only objects still listed by their parent, whose parent code resolves in
					// doc, are edited. Type 14 ranges use the notes model and type 10 ranges the
					// main model.
					if (row.getObjectType() == 14) {
						ISolidObject solidObject = row.getSolidObject();
						if(solidObject != null && solidObject.getParent()!=null){
							DrawObject parent = solidObject.getParent();
							if(parent.indexOfChild(solidObject)!= -1){
								if(doc.getObjectOf(parent.getObjectCode()) != null) {
									long begin = spanElement.getStartPosition(notesModel);
									long end = spanElement.getEndPosition(notesModel);
									boolean modified = replaceInRange(notesModel, begin, end, oldFont, newFont);
									if ((modified || flag1) && row.getSolidObject()!=null) {
										row.getSolidObject().clearEffectImage();
										row.getSolidObject().setWantDoLayout();
										command.addObjects(new ISolidObject[]  { row.getSolidObject() });
									}
								}
							}
						}
					} else if (row.getObjectType() == 10) {
						ISolidObject solidObject = row.getSolidObject();
						if(solidObject != null && solidObject.getParent()!=null){
							DrawObject parent = solidObject.getParent();
							if(parent.indexOfChild(solidObject)!= -1){
								if(doc.getObjectOf(parent.getObjectCode()) != null) {
									long begin = spanElement.getStartPosition(mainModel);
									long end = spanElement.getEndPosition(mainModel);
									boolean modified = replaceInRange(mainModel, begin, end, oldFont, newFont);
									if ((modified || flag1) && row.getSolidObject()!=null) {
										row.getSolidObject().clearEffectImage();
										row.getSolidObject().setWantDoLayout();
										command.addObjects(new ISolidObject[]  { row.getSolidObject() });
									}
								}
							}
						}
					}
				}
			}
		}
		// Closes the main-editor edit opened before replaceInRuns.
		editorView.getEditorView().endEdit();
		
		// 大纲
	
		TextDocument outlineModel = editorView.getEditorView().
				getTextDocument();
		editorView.getEditorView().beginEdit();
		
		for(int i=0;i<doc.getSlideCount();i++){
			PresentationSlide slide = doc.getSlide(i);
			if(slide!=null){
				RowSpanElement spanElement = slide.getRowSpanElement();
				if(spanElement != null){
					long begin = spanElement.getStartPosition(outlineModel);
			   		long end = spanElement.getEndPosition(outlineModel);
			   		// The outline result is ignored, so outline changes add no objects to the
			   		// command.
			   		replaceInRange(outlineModel, begin, end, oldFont, newFont);
				}
			}
		}
	
		// Flushes pending commands in both editors, refreshes the notes bounds when they hold
		// objects and relayouts the main TextFrame.
		editor2.getEditorUI().getCommandHost().flush();
		if(editor2.getEditorUI().getCellBounds().getObjects() != null)
			editor2.getEditorUI().getCellBounds().refresh();
		editorView.getEditorView().getEditorUI().getCommandHost().flush();
		if(editorView.getEditorView().getEditorUI().getCellBounds().getObjects() instanceof TextFrame){
			TextFrame tf =(TextFrame)editorView.getEditorView().getEditorUI().getCellBounds().getObjects();
				tf.relayout();
				editorView.getEditorView().repaint();
		}
		// Sets the edit's name to "替换字体" (Replace Font).
		editorView.getEditorView().setEditName("替换字体");
		
		// 图片--> 自选图形等
		int classId = 49;
        int count = data.getColumnCount(classId);
        // Every shape under class 49 has its effect image cleared and its content size reset so it
        // is redrawn with the new fonts.
        for (int i = 0; i <= count; i++) {
            Object object = data.getIndexed(classId, i);
            if (object instanceof ShapeObject) {
            	ShapeObject si = (ShapeObject) object;
            	si.clearEffectImage();
                si.setWantResetContentSize();
            }
            else if (object instanceof JalsaLioShape ){
               JalsaLioShape si = (JalsaLioShape) object;
               si.clearEffectImage();
               si.setWantResetContentSize();
            }
        }
        // Event 107 with scope All is dispatched to the whole document.
        final SlideEvent event = new SlideEvent(doc, 107);
        event.setScope(ApplyScope.All);
        doc.dispatchEvent(event);
        TextEditor view = EditorFinder.findEditor(editorView.getApp());
        // With an active text editor its layout is reset; otherwise, outside modes 4, 0 and 6, the
        // mediator resyncs the selected objects.
        if (view != null) {
			view.getLayoutHelper().resetLayout();
			view.refresh();
		} else {
			// 状态更新
			if (editorView.getCurrentMode() != 4 && editorView.getCurrentMode() != 0 &&
					editorView.getCurrentMode() != 6) {
				ISolidObject os1[] = editorView.getMediator().getSelectedObjects();
				editorView.getMediator().synchronizeState(os1);
			}
		}
	}
	
	/**
	 * Checks font table entries from index 1 upward; index 0 is never changed. Each entry is
	 * cloned into an AttributeSet2, so the old array stays intact for the FileExtensionFilter
	 * record made while recording. An Asian name match sets both the Asian and symbol names, a
	 * regular match sets the regular name, and names are compared ignoring case.
	 */
	private boolean replaceInRuns(TextDocument model, String oldFont, String newFont){
		FontResolver fontTable = editorView.getDocument().getFontTable();
		CellFormat format = model.getEditor();
		int count = fontTable.size();
		boolean flag = false;
		for (int i = 1; i < count; i++) {
			short[] attr = fontTable.getFontAt(i);
			if (attr != null) {
				AttributeSet2 attrs = new AttributeSet2((short[])attr.clone());
				boolean matched = false;
				String fontName = format.getAsianFontName(attrs);
				if (fontName != null && fontName.equalsIgnoreCase(oldFont)) {
					format.setAsianFontName(attrs, newFont);
					format.setSymbolFontName(attrs, newFont);
					matched = true;
				}
				fontName = format.getFontName(attrs);
				if (fontName != null && fontName.equalsIgnoreCase(oldFont)) {
					format.setFontName(attrs, newFont);
					matched = true;
				}
				if (matched) { 
				if(model.isRecording()){
					model.fireCommand(new FileExtensionFilter(fontTable, i, attr));
				}			
					fontTable.setFontAt(i, attrs.getRawAttributes(model));
					flag = true;
				}
			}
		}
		return flag;
	}
	
	/**
	 * For each run, the Asian name is read only if attribute 107 appears in the run or in the
	 * attributes at p, and the regular name likewise needs 106. A match replaces the run's span
	 * with a fresh attribute set holding just the new name or names.
	 */
	private boolean replaceInRange(TextDocument model, long begin, long end, String oldFont, String newFont){
		boolean flag = false;
		TextRun run = null;
		long length;
		CellFormat format = model.getEditor();
		for (long p = begin; p < end; p += length) {
			run = model.getLeafElement(p);
			length = run.getRunLength(model);
			String name = null;
			if (SprmUtil.contains(run.getRawAttributes(model), 107)){
				name = format.getAsianFontName(run);
			}else{
				if(SprmUtil.contains(model.getAttributesAt(p).getRawAttributes(model), 107)){
					name = format.getAsianFontName(run);
				}
			}
			if (name != null && name.equalsIgnoreCase(oldFont)) {
				AttributeSet2 newAttrs = new AttributeSet2();
				format.setAsianFontName(newAttrs, newFont);
				format.setSymbolFontName(newAttrs, newFont);
				model.replaceAttrs(p, length, newAttrs);
				flag = true;
			}
			
			name = null;
			if (SprmUtil.contains(run.getRawAttributes(model), 106)){
				name = format.getFontName(run);
			}else{
				if(SprmUtil.contains(model.getAttributesAt(p).getRawAttributes(model), 106)){
					name = format.getFontName(run);
				}
			}
			
			if (name != null && name.equalsIgnoreCase(oldFont)) {
				AttributeSet2 newAttrs = new AttributeSet2();
				format.setFontName(newAttrs, newFont);
				model.replaceAttrs(p, length, newAttrs);
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * Returns the live vector, not a copy, so later collectWords or dispose calls change what
	 * callers hold.
	 */
	public Vector getResults(){
		return results;
	}
	
	public Vector getAsianFontNames() {		
		return FontFileParseKit.getAsianName();
	}
	
	public Vector getAllFontNames() {
		return FontFileParseKit.getAllFontName();
	}
	
	/**
	 * Tests Latin, Chinese, Big5, Japanese and Korean in that order and returns the first matching
	 * list; unmatched names get allName.
	 */
	public Vector getFontNamesFor(String name){
		if (FontFileParseKit.isLatinFont(name))
			return FontFileParseKit.allName;
		if (FontFileParseKit.isChineseFont(name))
			return FontFileParseKit.getChineseFont();
		if (FontFileParseKit.isBig5Font(name))
			return FontFileParseKit.getBig5Font();
		if (FontFileParseKit.isJapaneseFont(name))
			return FontFileParseKit.getJapaneseName();
		if (FontFileParseKit.isKoreanFont(name))
			return FontFileParseKit.getKoreanFont();
		return FontFileParseKit.allName;
	}
	
	/**
	 * After this, collectWords, replaceText and getSelectedWord cannot run because editorView is
	 * null, and getResults returns null.
	 */
	public void dispose(){
		editorView = null;
		if(results!= null){
			results.clear();
			results = null;
		}
	}
}
