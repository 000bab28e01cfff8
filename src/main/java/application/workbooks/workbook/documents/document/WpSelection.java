/*
 * Exposes the current selection of the active word-processing document as static macro operations,
 * each forwarding to the editor's action objects or to DocumentActions. Three private resolvers
 * walk from the active workbook to the active document, apply the protection rules and fill the
 * shared static fields mainDocument, editor and start. The editing methods call one of the
 * resolvers and then read those fields, so the fields describe only the document that was active
 * at the latest resolve. Many methods validate constants first and raise MacroRunException, and
 * many ignore null or empty objects without error. Caret moves are replayed as synthetic
 * KeyStrokeAction presses followed by a view refresh, and region checks rely on
 * EditorHelper.getStyleIndex(start).
 */
package application.workbooks.workbook.documents.document;

import application.Application;
import application.ApplicationFactory;
import vba.office.MacroRunException;
import application.util.Utilities;
import application.workbooks.Workbook;
import application.workbooks.workbook.Documents;
import application.workbooks.workbook.Shapes;
import application.workbooks.workbook.Worksheets;
import application.workbooks.workbook.documents.ActiveDocument;
import application.workbooks.workbook.documents.Document;
import application.workbooks.workbook.documents.document.styles.Style;
import application.workbooks.workbook.documents.document.tabstops.TabStop;
import application.workbooks.workbook.documents.document.view.LetterPaper;
import application.workbooks.workbook.style.border.BorderAttribute;
import application.workbooks.workbook.style.border.PageBorderAttribute;
import application.workbooks.workbook.style.border.ShadingAttribute;
import application.workbooks.workbook.style.border.WpBaseBorderAttribute;
import application.workbooks.workbook.style.comment.Comment;
import application.workbooks.workbook.style.font.FontAttribute;
import application.workbooks.workbook.style.hyperlink.Hyperlink;
import application.workbooks.workbook.style.paragraph.ParagraphAttribute;
import application.workbooks.workbook.style.phonetic.PhoneticAttribute;

import emo.commonkit.font.FontFileParseKit;
import emo.doors.DoorData;
import emo.doors.WorkbookDocument;
import emo.doors.Document2;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.link.ClipItem;

import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.attrs.CellFormat;
import app.attrs.AttributeSet2;
import app.text.run.FlagUtil;
import g.a2.b.text.TextStyleData;
import app.editor.input.FormatController;
import app.editor.input.SelectionUtil;
import app.editor.input.DocumentViewUtils;
import app.editor.input.DocumentPane;
import app.editor.input.KeyStrokeAction;
import app.editor.input.ClipSession;
import app.bridge.DocumentActions;
import app.bridge.ShapeFormatBridge;
import app.style2.TextEditUtil;
import app.style2.SprmUtil;
import app.editor.stat.format.FormatUtil;
import app.render3.BarcodeData;
import app.chart.style2.NumberingStyle;
import app.chart.style2.DrawSource;
import app.chart.style2.CharacterStyle;
import app.columns.ColumnModel;
import app.macro.support.log.ActionLogger;
import app.border2.TableHelper;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.text.attrs.FontAttributes;
import app.model.attr.ParagraphAttributes;
import app.model.attr.BorderData;
import app.model.link.HyperlinkData;
import tools.word.model.DocumentBody;
import tools.word.model.Host;
import app.model.text.PageInfo;
import app.model.text.PaperSettings;
import app.model.text.ParagraphCursor;
import app.model.text.BulletLevelData;
import app.model.text.SectionModel;
import app.model.text.TableModel;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * 提供文档中 Selection 对象的功能。
 */

public class WpSelection
{
	/**
	 * Model of the active document, refreshed by each resolver; the insert helpers, checkOffset
	 * and the getters read its editor and model from here.
	 */
	private static DocumentBody mainDocument;
	/**
	 * Editor that receives the actions: the main document editor, or the shape-text editor when
	 * the first two resolvers find the selection start in shape text. Later calls in a method use
	 * whatever the most recent resolve stored.
	 */
	private static TextEditor editor;
	/**
	 * Selection start of the main document editor, read before any switch to shape text, so it
	 * always indexes the main document even when editor points at shape text.
	 */
	private static long start;


	/**
	 * 获取活动文档
	 */
	private static void getActiveDocument()  {

		// Each link of the chain (workbook, document list, active document) is checked in turn and
		// raises the same "not activated" error, so the steps below never see null.
		Workbook book = Application.getWorkbooks().getActiveWorkbook();
		if (book == null)
			throw new MacroRunException("当前文字处理应用程序未被激活");

		Documents wpDocuments = book.getDocuments();
		if (wpDocuments == null)
			throw new MacroRunException("当前文字处理应用程序未被激活");

		Document mDocument = wpDocuments.getActiveDocument();
		if (mDocument == null)
			throw new MacroRunException("当前文字处理应用程序未被激活");
			
		// Protection type 2 is refused outright. Type 1 is refused only after the editor is known
		// and ActionLogger.isEditable reports it not editable, which is why the check is split
		// around the editor lookup.
		int protectState = mDocument.getProtectType();
		if (protectState == 2)
			throw new MacroRunException("该文档处于保护状态，请先取消文档保护");

		mainDocument = mDocument.getMDocument();
		editor = mainDocument.getEditor();
		if (protectState == 1 && !ActionLogger.isEditable(editor))
			throw new MacroRunException("该文档处于保护状态，请先取消文档保护");

		// start must be read from the main editor before editor is reassigned below, so region
		// tests elsewhere keep using the main document position.
		start = mainDocument.getEditor().getSelectionStart();
		// 选区位于图形文本中时，改用图形文本的编辑器
		if (EditorHelper.getStyleIndex(start) == 5)
			editor = Application.getWorkbooks().getActiveWorkbook().getActiveShapes().getRange()
					.getActiveText().getMAbstractText().getTextEditor();
	}

	/**
	 * 获取活动文档，只判断只读保护
	 */
	private static void getActiveDocument2()  {

		// Looser resolver used by the comment methods: it skips the Documents null check and the
		// type 1 editability test, so comment operations still run in a document with type 1
		// protection; type 2 is still refused.
		Workbook book = Application.getWorkbooks().getActiveWorkbook();
		if (book == null)
			throw new MacroRunException("当前文字处理应用程序未被激活");

		Document mDocument = book.getDocuments().getActiveDocument();
		if (mDocument == null)
			throw new MacroRunException("当前文字处理应用程序未被激活");

		int protectState = mDocument.getProtectType();
		if (protectState == 2)
			throw new MacroRunException("该文档处于保护状态，请先取消文档保护");

		mainDocument = mDocument.getMDocument();
		editor = mainDocument.getEditor();

		// Same shape-text switch as getActiveDocument, keyed on the main-document start.
		start = mainDocument.getEditor().getSelectionStart();
		if (EditorHelper.getStyleIndex(start) == 5)
			editor = Application.getWorkbooks().getActiveWorkbook().getActiveShapes().getRange()
					.getActiveText().getMAbstractText().getTextEditor();
	}

	
	/**
	 * 获取活动文档，不切换到图形文本
	 */
	private static void getActiveDocument3() {

		// Same checks as getActiveDocument, but editor stays on the main document even when the
		// selection is in shape text; the change-or-comment navigation methods use it.
		Workbook book = Application.getWorkbooks().getActiveWorkbook();
		if (book == null)
			throw new MacroRunException("当前文字处理应用程序未被激活");

		Documents wpDocuments = book.getDocuments();
		if (wpDocuments == null)
			throw new MacroRunException("当前文字处理应用程序未被激活");

		Document mDocument = wpDocuments.getActiveDocument();
		if (mDocument == null)
			throw new MacroRunException("当前文字处理应用程序未被激活");
			
		int protectState = mDocument.getProtectType();
		if (protectState == 2)
			throw new MacroRunException("该文档处于保护状态，请先取消文档保护");

		mainDocument = mDocument.getMDocument();
		editor = mainDocument.getEditor();
		if (protectState == 1 && !ActionLogger.isEditable(editor))
			throw new MacroRunException("该文档处于保护状态，请先取消文档保护");

		start = mainDocument.getEditor().getSelectionStart();
	}



	/**
	 * 获取应用于当前选定内容的 Range 对象。
	 * 
	 * @return 返回 TextRange 对象
	 */
	public static TextRange getRange(){
		
		return getSelectionRange();				
	}

	
	/**
	 * 获取应用于当前选定内容的 Range 对象。
	 * 
	 * @return 返回 TextRange 对象
	 */
	public static TextRange getSelectionRange()  {

		// The selected ranges come from the main model but are resolved against editor's model,
		// which is the shape-text model when the selection lies in a shape.
		getActiveDocument();
		
		Workbook wookbook = Application.getWorkbooks().getActiveWorkbook();
		Document activeDocument = wookbook.getDocuments().getActiveDocument();
		long[] rngs = mainDocument.getModel().getSelectedRanges();
		Host hHost = editor.getModel().findRange(rngs);
		// No host for the selected ranges gives null instead of an exception, so callers must test
		// for it.
		if (hHost == null)
			return null;
		
		// The range is bound to the shape's active text when the start is in shape text (style
		// index 5), otherwise to the active document.
		if (EditorHelper.getStyleIndex(start) == 5) {
			
			Shapes shapes = Application.getWorkbooks().getActiveWorkbook().getActiveShapes(); 
			return new TextRange(hHost, shapes.getRange().getActiveText());
		}
		else
			return new TextRange(hHost,activeDocument);
	}
	
	
	/**
	 * 获取应用于当前选定内容的 Sentences 集合
	 * 
	 * @return 返回 Sentences 对象
	 */
	
	public static Sentences getSentences() {
		TextRange textRange = getSelectionRange();
		// Returns null when getSelectionRange finds no host, instead of an empty collection.
		if (textRange != null) {
			return textRange.getSentences();
		}
		return null;
	}

	/**
	 * 赋值给 Selection 的 PageSetup 对象属性。
	 * 
	 * @param pageSetup WpPageSetup 对象
	 */

	public static void setPageSetup(WpPageSetup pageSetup)  {

		// A null setup is ignored before the document is resolved, so no protection error is
		// raised for it.
		if (pageSetup == null)
			return;
		
		getActiveDocument();
		// Applies the setup from the selection start over a length equal to the whole area 0
		// length of the model.
		DocumentActions.setParagraphFormat(editor, start, mainDocument.getModel()
				.getAreaLength(0), pageSetup.getMWpPageSetup());
	}

	/**
	 * 检索 Selection 中的 PageSetup 对象。
	 * 
	 * @return 返回 WpPageSetup 对象
	 */

	public static WpPageSetup getPageSetup()  {

		getActiveDocument();
		// A negative paragraph index is clamped to 0, so a position the model cannot place reads
		// the first entry's setup.
		int index = mainDocument.getModel().getParagraphIndex(start);
		if (index < 0) {
			index = 0;
		}
		
		PageInfo pageInfo = mainDocument.getModel().getParagraphAt(index);
		if (pageInfo != null) {
			Document actDoc = Application.getWorkbooks().getActiveDocument();
			// The result is always paired with section 0 of the active document, whichever
			// paragraph supplied the setup data.
			return new WpPageSetup(pageInfo.getSetup(), actDoc.getSection(0));
		}
		
		return null;
	}


	/**
	 * 剪切 Selection。
	 */

	public static void cut()  {

		getActiveDocument();
		editor.getActionHandler().cut(editor);
	}

	/**
	 * 复制 Selection。
	 */

	public static void copy()  {

		getActiveDocument();
		// Copying is refused when the workbook reports forbidden flag 1; the check runs after the
		// resolve, so a protection error is raised first.
		if (Application.getWorkbooks().getActiveWorkbook().hasForbidden(1))
			throw new MacroRunException("禁止复制"); 
		
		editor.getActionHandler().copy(editor);
	}

	/**
	 * 复制 Selection 的格式。
	 */
	public static void copyFormat(){
		
		getActiveDocument();
		// Copying formatting is gated by the same forbidden flag as copy.
		if (Application.getWorkbooks().getActiveWorkbook().hasForbidden(1))
			throw new MacroRunException("禁止复制");
		
		editor.getActions().copyFormat(editor);
	}

	/**
	 * 向 Selection 中粘贴内容。
	 */

	public static void paste()  {

		getActiveDocument();
		// Pastes clip 0 through the action handler; the int overload goes through FormatController
		// instead.
		editor.getActionHandler().pasteClip(editor, 0);
	}
	
	/**
	 * 向 Selection 中粘贴内容。
	 * @param en_type 粘贴类型，小于 -1 时按 0 处理
	 */

	public static void paste(int en_type)  {

		getActiveDocument();
		// Values below -1 fall back to 0, so -5 pastes as type 0 while -1 is passed on unchanged.
		if (en_type < -1) {
			en_type = 0;
		}
		((FormatController) editor.getActions()).paste(editor, en_type);
	}
	
	/**
	 * 向 Selection 中粘贴内容并设置格式。
	 */
	
	public static void pasteAndFormat(int type)  {

		getActiveDocument();
		// Only 0, 1 and 2 are accepted, routed to the format-only, merge and text-only paste
		// actions; any other value raises "constant does not exist" after the document has been
		// resolved.
		switch (type) {
		case 0:
			editor.getActions().pasteFormatOnly(editor, 0, 0);
			break;
		case 1:
			editor.getActions().pasteMerge(editor, 0, 0);
			break;
		case 2:
			editor.getActions().pasteText(editor, 0, 0);
			break;			
		default:
			throw new MacroRunException("常量不存在: " + type);
		}
	}
	
	/**
	 * 粘贴格式
	 */

	public static void pasteFormat(){

		getActiveDocument();
		editor.getActions().pasteFormatOnly(editor, 0, 0);
	}
	
	/**
	 * 将剪贴板上的数据插入到指定区域。
	 * Dataformat 要粘贴的数据类型	PasteOption 粘贴的选项
	 */
	
	public static void pasteSpecial(int Dataformat, int PasteOption){
		
		// Validation happens before the document is resolved: Dataformat must be 0 or 1 and
		// PasteOption 0, 1 or 3, so option 2 is rejected. A valid call packs the two values at
		// list indices 0 and 1 for pasteSpecialList.
		switch (Dataformat) {
		case 0:
		case 1:
			if (PasteOption == 0 ||
				PasteOption == 1 ||
				PasteOption == 3) {
				getActiveDocument();
				List opData = new Vector();
				opData.add(0, Dataformat);
				opData.add(1, PasteOption);
				editor.getActions().pasteSpecialList(editor, editor.getAnchorRange(), opData);
			} else {
				throw new MacroRunException("常量不存在: " + PasteOption);
			}
			break;
		default:
			throw new MacroRunException("常量不存在: " + Dataformat);
		}
	}
	
	/**
	 * 粘贴链接
	 */
	
	public static void pasteLink() {
		
		getActiveDocument();
		editor.getActions().pasteLink(editor, editor.getAnchorRange());
	}
	
	/**
	 * 粘贴为超链接
	 */
	
	public static void pasteAsHyperlink(){
	
		getActiveDocument();
		editor.getActions().pasteAsHyperlink(editor);
	}
	
	/**
	 * 插入交叉引用
	 * @param ReferenceType 被引用对象的类型
	 * @param nReference 引用内容的类型
	 */
	
	public static void pasteReference(String ReferenceType, int nReference) {
		
		String refType = null;
		
		// A null type is ignored. The chain copies each accepted name into refType unchanged, so
		// it only filters to the five known kinds and rejects any other string.
		if (ReferenceType == null) {
			return;
		}
		
		if (ReferenceType.equals("编号项")) {
			refType = "编号项";
		} else if (ReferenceType.equals("标题")) {
			refType = "标题";
		} else if (ReferenceType.equals("书签")) {
			refType = "书签";
		}  else if (ReferenceType.equals("脚注")) {
			refType = "脚注";
		} else if (ReferenceType.equals("尾注")) {
			refType = "尾注";
		} else {
			throw new MacroRunException("对象错误" + ReferenceType);
		}

		// nReference must lie in 0..5 inclusive; 6 fails with the value in the message.
		if (nReference < 0 || nReference > 5) {
			throw new MacroRunException("参数越界: " + nReference);
		}
		
		// This method never resolves the document, so it needs an earlier call to have set editor.
		List opData = new Vector(3);
		opData.add(0, refType);
		opData.add(1, new Integer(nReference));
		editor.getActions().pasteReferenceList(editor, opData);
	}

	/**
	 * 选择一篇文档的完整内容。
	 */

	public static void selectAll()  {

		getActiveDocument();
		editor.selectAll();
	}

	/**
	 * 清除区域格式。
	 */

	public static void clearFormat()  {

		getActiveDocument();
		editor.getActionHandler().clearFormat(editor);
	}

	/**
	 *  清除区域内容。
	 */

	public static void clearContent()  {

		getActiveDocument();
		// Sends the same delete action as delete(), so clearing content removes the selected text
		// itself.
		editor.getActionHandler().delete(editor);
	}

	/**
	 *  清除所选文字。
	 */

	public static void delete() {
		getActiveDocument();
		editor.getActionHandler().delete(editor);
	}

	/**
	 *  删除批注。
	 */

	public static void clearComment() {
		getActiveDocument();
		editor.getActions().clearComment(editor);
	}

	/**
	 * 清除全部内容。
	 */

	public static void clearAll()  {

		getActiveDocument();
		editor.getActions().clearAll(editor);
	}

	/**
	 * 清除区域字符格式
	 */
	public static void clearFontFormat(){

		getActiveDocument();
		// Works on the cursor range, whereas setFontAttribute and setParagraphAttribute use the
		// anchor range.
		editor.getActions().clearFontFormatOf(editor, editor.getCursorRange());
	}

	/**
	 * 清除区域段落格式
	 */

	public static void clearParagraphAttribute(){

		getActiveDocument();
		editor.getActions().clearParagraphAttrOf(editor, editor.getCursorRange());
	}

	/**
	 *  在当前光标位置插入文字字符串。
	 * @param string
	 *            - 要插入的文字字符串
	 */

	public static void insertAfter(String string)  {

		// Null or empty text returns before resolving, so no protection check or insert happens.
		if (string == null || string.equals(""))
			return;
		
		getActiveDocument();
		// Inserts through the main document editor at the selection start, even when editor has
		// been switched to shape text.
		DocumentActions.insertTextAt(mainDocument.getEditor(), start, string, null);
		return;
	}

	/**
	 * 在指定位置插入一个分页符或分节符
	 * 
	 * @param breakType
	 *            - 要插入的分隔符类型
	 */

	public static void insertBreak(int breakType)  {

		// Maps the public type to two codes: 0..3 give type_t 3 with type_s equal to the input (2
		// gives 3 and 2), while 4, 5 and 6 give type_t 0, 1 and 2 with type_s left at -1.
		int type_t = -1;
		int type_s = -1;
		switch (breakType) {
		case 0:
		case 1:
		case 2:
		case 3:
			type_t = 3;
			type_s = breakType;
			break;
		case 4:
			type_t = 0;
			break;
		case 5:
			type_t = 1;
			break;
		case 6:	
			type_t = 2;
			break;
		default:
			// Unlike the other constant checks, this message carries no value.
			throw new MacroRunException("常量不存在: ");		
		}
		
		getActiveDocument();
		// Breaks are only allowed when the selection start is in the body region, style index 0.
		if (EditorHelper.getStyleIndex(start) != 0)
			throw new MacroRunException("此方法只能应用于正文部分"); 

		// insertBreakList reads a three-slot list: FALSE at index 0, type_t at 1 and type_s at 2.
		List opData = new Vector(3);
		opData.add(0, Boolean.FALSE);
		opData.add(1, new Integer(type_t));
		opData.add(2,new Integer(type_s));
		editor.getActions().insertBreakList(editor, opData);
	}
	

	/**
	 * 在当前选定内容插入页码。
	 * @param xPageNumberAttribute 页码的属性
	 */
	
	public static void insertPageNumber(PageNumberAttribute xPageNumberAttribute) {
		
		if (xPageNumberAttribute == null) {
			return ;
		}
		
		getActiveDocument();
		int kind = EditorHelper.getStyleIndex(start);
		// Style indices 0, 1 and 2 are accepted; the error text names them as body, header and
		// footer.
		if (kind != 0 && kind != 1 && kind != 2) {
			throw new MacroRunException("此方法只能应用于页眉、页脚或正文部分"); 
		}
		
		List opData = new Vector();
		// Copies each numbering option from the attribute wrapper into a fresh NumberingStyle,
		// which goes into list slot 2.
		NumberingStyle numberingS = new NumberingStyle();
		numberingS.setShowFirstPage(xPageNumberAttribute.isShowFirstPageNumber());
		numberingS.setContinuePrevious(xPageNumberAttribute.isContinuePreviousSection());
		numberingS.setIncludeChapter(xPageNumberAttribute.isIncludeChapterNumber());
		numberingS.setChapterSeparator(xPageNumberAttribute.getChapterPageSeparator());
		numberingS.setCharacterStyle(xPageNumberAttribute.getMPageNumberAttribute().getCharacterStyle());
		numberingS.setStartNumber(xPageNumberAttribute.getStartingNumber());
		numberingS.setHeadingLevel(xPageNumberAttribute.getHeadingLeverForChapter());
		
		// insertPageNumberList reads an 18-slot list: position at 0, alignment at 1, numbering
		// style at 2, TRUE at 4, nulls at 3 and 5..16, and the chapter-style flag at 17, appended
		// last once it is computed.
		opData.add(0, new Integer(xPageNumberAttribute.getPosition()));
		opData.add(1, new Integer(xPageNumberAttribute.getAlignment()));
		opData.add(2, numberingS);
		opData.add(3, null);
		opData.add(4, Boolean.TRUE);
		opData.add(5, null);
		opData.add(6, null);
		opData.add(7, null);
		opData.add(8, null);
		opData.add(9, null);
		opData.add(10, null);
		opData.add(11, null);
		opData.add(12, null);
		opData.add(13, null);
		opData.add(14, null);
		opData.add(15, null);
		opData.add(16, null);
		DocumentModel model = editor.getDocument();
		
		// Probes attribute 144 on the reference at the selection start; a non-negative value
		// counts as present, and only then is the applied format checked.
		CellRef row = model.getRefAt(start).getRefValue();
		// 当前章节样式是否存在
		boolean b = model.getEditor().getAttrValueOf(row, 144) >= 0;
		// 存在时判断当前位置是否应用了该样式
		if (b)
			b = FormatUtil.hasFormat(model, start, true);
		// Boxed so the flag can sit in the untyped list.
		Boolean hasAppliedFormat = b;
		opData.add(17, hasAppliedFormat);
		editor.getActions().insertPageNumberList(editor, opData);
		return;
	}

	/**
	 * 在指定位置插入时间。
	 * @param timePattern 时间格式
	 * @param isReset 
	 * @param isUpdate 
	 */

	public static void insertTime(String timePattern,boolean isReset,boolean isUpdate) {
		
		if (timePattern == null || timePattern.equals("")) {
			return ;
		}
		
		getActiveDocument();
		// Time text goes through getTextFormatted at the main editor's selection start;
		// insertDate(String, ...) uses getTextPlain instead.
		DocumentActions.getTextFormatted(mainDocument.getEditor(), start,
				timePattern, isReset, isUpdate, null);
	}

	/**
	 * 在指定位置插入日期。
	 * @param datePattern 日期格式
	 * @param isReset 
	 * @param isUpdate 
	 */
	
	public static void insertDate(String datePattern,boolean isReset,boolean isUpdate) {
	
		if (datePattern == null || datePattern.equals("")) {
			return ;
		}
		
		getActiveDocument();
		// Date text goes through getTextPlain with the same reset and update flags that insertTime
		// passes.
		DocumentActions.getTextPlain(mainDocument.getEditor(), start,
				datePattern, isReset, isUpdate, null);
	}
	
	
	/**
	  * 在指定位置插入自动图文集
	  * @param entryName 要插入的自动图文集词条名称
	  */
	
	public static void insertAutoText(String entryName) {
		
		if (entryName == null || entryName.equals("")) {
			return ;
		}
		
		getActiveDocument();
		// true is passed as the last argument for every auto-text insert.
		editor.getActions().insertAutoTextEntry(editor, entryName, true);
	}
	
	/**
	 * 在当前光标处插入域。
	 * @param docLabelType 域类型
	 * @param optionLabel 域代码
	 */
	
	public static void insertField(int docLabelType, String optionLabel) {
		
		// A null code is treated as empty and then checked against the field type by
		// DocumentActions.isLabelType before any document access, so a mismatched pair fails even
		// when no document is open.
		if (optionLabel == null) {
			optionLabel = "";
		}
		
		if (!DocumentActions.isLabelType(docLabelType, optionLabel)) {
			throw new MacroRunException("域编号和域代码不符合"); 
		}
		
		getActiveDocument();
		// The field spans from the main selection start to the main selection end, so a selected
		// range becomes the field's extent.
		editor.getActions().insertFieldAt(editor, start, mainDocument.getEditor().getSelectionEnd(), docLabelType, optionLabel, true);
	}
		
	/**
	 *  对指定范围内的域进行更新
	 * @param offset  - 域更新范围的起始文档位置
	 * @param length  - 域更新范围的长度
	 */
	
	public static void updateField(long offset, long length) {

		// updateFieldRange takes an offset and a length, while the unlink methods take an offset
		// and an end computed as offset + length: offset 10 and length 5 give end 15.
		checkOffset(offset, length);
		getActiveDocument();
		editor.getActions().updateFieldRange(editor, offset, length);
	}
	
	/**
	 *  取消域链接
	 * @param offset  - 范围的起始文档位置
	 * @param length  - 范围的长度
	 */
	
	public static void unlinkField(long offset, long length) {
		
		checkOffset(offset, length);
		getActiveDocument();
		editor.getActions().unlinkFieldRange(editor, offset, offset + length);
	}
	
	/**
	 *  取消域链接
	 * @param offset  - 范围的起始文档位置
	 * @param length  - 范围的长度
	 */
	
	public static void unlinkField(long offset, long length, boolean referenceResult) {
		
		checkOffset(offset, length);
		getActiveDocument();
		// referenceResult is passed on to unlinkFieldRangeKeep; the two-argument overload calls
		// unlinkFieldRange without it.
		editor.getActions().unlinkFieldRangeKeep(editor, offset, offset + length, referenceResult);
	}
	

	/**
	 * 插入符号
	 *
	 * @param characterNumber
	 *            - 要插入的字符
	 * @param font
	 *            - 字符字体
	 */

	public static void insertSymbol(String characterNumber, String font) {
		
		// An empty font name skips the availability check and inserts with no font; any other name
		// must match an installed Asian or Latin font, and an unknown name makes the call do
		// nothing without error.
		if (font.equals("") || isFontNameCanUse(font)) {
			getActiveDocument();
			DocumentActions.insertSymbolText(mainDocument.getEditor(), start,
					font,characterNumber); 
		}
		
	}
	
	/**
	 * 插入特殊符号
	 *
	 * @param sysMark
	 *            - 插入的特殊符号串
	 */

	public static void insertSpecialSymbol(String sysMark) {
		
		getActiveDocument();
		// Passes an empty font name and the mark string as the symbol text.
		DocumentActions.insertSymbolText(mainDocument.getEditor(), start, "", sysMark); 
	}
	
	public static void insertSpecialSymbol(int typeNumber, String fontName) {
		
		getActiveDocument();
	}

	/**
	 * 在当前选定内容中插入批注
	 */
	public static Comment insertComment()  {

		// Uses the looser resolver, so type 1 protection does not block inserting comments.
		getActiveDocument2();
		// Only the body region, style index 0, accepts comments; any other region raises an error.
		if (EditorHelper.getStyleIndex(start) == 0) {
			editor.getActions().insertComment(editor);
			Workbook book = Application.getWorkbooks().getActiveWorkbook();
			Documents wpDocuments = book.getDocuments();
			Document mDocument = wpDocuments.getActiveDocument();
			// The new comment is read back as the document's current edit comment; null is
			// returned when none is reported.
			Comment editComment = mDocument.getComments().getEditComment();
			if (editComment == null) {
				return null;
			} else {
				return editComment;				
			}
		} else {
			throw new MacroRunException("此方法只能应用于正文部分");
		} 
		
	}

	/**
	 * 删除当前批注
	 */
	public static void deleteComment(){
		
		getActiveDocument2();
		editor.getActionHandler().deleteComment(editor);
	}

	/**
	 * 编辑当前批注
	 */
	public static void editComment(){

		getActiveDocument2();
		editor.getActions().editComment(editor);
	}

	/**
	 * 选择上一个批注
	 */
	public static void previousComment(){

		getActiveDocument2();
		editor.getActionHandler().previousComment(editor);
	}

	/**
	 * 选择下一个批注
	 */
	public static void nextComment(){

		getActiveDocument2();
		editor.getActionHandler().nextComment(editor);
	}

	/**
	 * 设置当前批注是否可见
	 * @param visible  - 批注是否显示
	 */
	public static void setCommentVisible(boolean visible){

		getActiveDocument2();
		// Maps visible to state 0 and hidden to 1 on the comment found at the selection start.
		int visibleState = visible ? 0 : 1;
		mainDocument.getModel().getCommentStore().getCommentAt(start).setVisibleState(visibleState);
	}

	/**
	 * 插入手写批注
	 */
	public static void insertHandComment()  {

		getActiveDocument();

		// Same body, header and footer restriction as insertPageNumber.
		int kind = EditorHelper.getStyleIndex(start);
		if (kind != 0 && kind != 1 && kind != 2) {
			throw new MacroRunException("此方法只能应用于页眉、页脚或正文部分"); 
		}

		editor.getActions().insertHandComment(editor);
	}
	
	
	public static void insertBarcode(BarcodeData parameters) { 
		getActiveDocument();
	}
	
	
	/** 
	 * 在当前光标处插入编号
	 * @param numberValue - 编号值
	 * @param numberStyle - 编号样式
	 * */
	public static void insertNumber(int numberValue, String numberStyle) {
		
		// No int can exceed Integer.MAX_VALUE, so only negative values are rejected.
		if (numberValue < 0 || numberValue > Integer.MAX_VALUE) {
			throw new MacroRunException("参数越界: " + numberValue);
		}
		
		getActiveDocument();
		// insertNumberList takes the value at index 0 and the style string at index 1.
		List param = new Vector();
		param.add(0, new Integer(numberValue));
		param.add(1, numberStyle);
		editor.getActions().insertNumberList(editor, param);
	}

	/**
	 * 在指定位置插入脚注
	 * @param option  脚注的属性
	 */
	@SuppressWarnings("unchecked")
	public static void insertFooter(FootNoteOptions option) {
		
		if (option == null) {
			return ;
		}
		
		getActiveDocument();
		int kind = EditorHelper.getStyleIndex(start);
		// Footnotes are limited to the body; the option data is flattened by
		// DocumentActions.formatToList before insertion.
		if (kind != 0) {
			throw new MacroRunException("此方法只能应用于正文部分"); 
		}

		editor.getActions().insertFootNoteAttr(editor, DocumentActions.formatToList(option.getMFootNoteAttr()));
	}

	
	/**
	 * 应用脚注属性
	 * @param option  脚注的属性
	 */
	@SuppressWarnings("unchecked")
	public static void applyFooter(FootNoteOptions option) {

		if (option == null) {
			return ;
		}
		
		getActiveDocument();
		int kind = EditorHelper.getStyleIndex(start);
		if (kind != 0) {
			throw new MacroRunException("此方法只能应用于正文部分"); 
		}

		// Same list form as insertFooter, sent to applyFootNoteAttr instead of the insert action.
		editor.getActions().applyFootNoteAttr(editor, DocumentActions.formatToList(option.getMFootNoteAttr()));		
	}
	
	/**
	 * 在指定位置插入尾注
	 * @param option  尾注的属性
	 */
	@SuppressWarnings("unchecked")
	public static void insertNoter(EndNoteOptions option) {

		if (option == null) {
			return ;
		}
		
		getActiveDocument();
		
		int kind = EditorHelper.getStyleIndex(start);
		if (kind != 0) {
			throw new MacroRunException("此方法只能应用于正文部分"); 
		}

		// Endnotes go through the same insertFootNoteAttr call as footnotes; only the options
		// object differs.
		editor.getActions().insertFootNoteAttr(editor, DocumentActions.formatToList(option.getMFootNoteAttr()));
	}
	
	/**
	 * 应用尾注属性
	 * @param option  尾注的属性
	 */
	@SuppressWarnings("unchecked")
	public static void applyNoter(EndNoteOptions option) {

		if (option == null) {
			return ;
		}
		
		getActiveDocument();
		int kind = EditorHelper.getStyleIndex(start);
		if (kind != 0) {
			throw new MacroRunException("此方法只能应用于正文部分"); 
		}

		editor.getActions().applyFootNoteAttr(editor, DocumentActions.formatToList(option.getMFootNoteAttr()));
	}

	/**
	 * 转换所有脚注和尾注
	 * @param type  0 或 1，表示转换方向
	 */
	
	public static void footerAndNoterConvert(int type) {
					
		if (type == 0) {
			// Type 0 and type 1 pick between two TextEditUtil passes over the editor's document,
			// and other values do nothing. No resolve happens here, so editor must already be set
			// by an earlier call.
			TextEditUtil.clearRun104(editor.getDocument());
		} else if (type == 1) {
			TextEditUtil.clearRun105(editor.getDocument());
		}
	}
	
	
	/**
	 * 在当前选定内容中插入交叉引用。
	 * @param docLabelType  引用类型
	 * @param referenceType  交叉引用的内容类型
	 * @param referenceIndex  交叉引用对象的索引
	 * @param insertAsHyperlink 是否插入为超链接
	 * @param includePosition 是否包含位置信息
	 */
	
	public static void insertCrossRef(String docLabelType, int referenceType, int referenceIndex,
							boolean insertAsHyperlink, boolean includePosition) {
		
		// Any ArrayIndexOutOfBoundsException from the insertion or the layout update is reported
		// as an out-of-range referenceIndex.
		try {
			getActiveDocument();
			DocumentActions.insertNoteSection(mainDocument.getEditor(), docLabelType, referenceType, referenceIndex,
							insertAsHyperlink, includePosition, start);
			editor.updateLayout();
		} catch (java.lang.ArrayIndexOutOfBoundsException e) {
			throw new MacroRunException("参数越界: " + referenceIndex); 
		}

	}
	
	/**
	 * 在指定位置插入图片
	 * @param imageName - 图片文件的路径和文件名。
	 * @param nWidth - 图片的宽度。
	 * @param nHeight- 图片的高度。
	 */
	
	public static void insertPicture(String imageName, float nWidth, float nHeight) {
		
		if (imageName == null || imageName.equals("")) {
			return ;
		}
		
		getActiveDocument();
		
		// Validates the file with category 4 before inserting; audio uses 3 and video 2. A failing
		// check stops the call before any content changes.
		Utilities.checkFileSuitable(imageName, 4);
		DocumentActions.setSolidFill(mainDocument.getEditor(), start, imageName, nWidth, nHeight);
	}
	
	/**
	 * 在当前位置插入图片。
	 * @param imageName - 图片文件的路径和文件名。
	 */
	public static void insertPicture(String imageName) {
		
		if (imageName == null || imageName.equals("")) {
			return ;
		}
		
		getActiveDocument();
		
		Utilities.checkFileSuitable(imageName, 4);
		
		String [] array = {imageName};
		// The single path is wrapped in a one-element array for insertPictureFiles, with 0 as the
		// last argument.
		editor.getActions().insertPictureFiles(editor, array, 0);
	}

	/**
	 * 在指定位置插入声音。
	 * @param soundName - 声音文件的路径和文件名。
	 */

	public static void insertAudio(String soundName, float nWidth, float nHeight) {
		
		if (soundName == null || soundName.equals("")) {
			return ;
		}
		
		getActiveDocument();
		Utilities.checkFileSuitable(soundName, 3);
		// The sized audio insert goes through DocumentActions at the main editor's selection
		// start.
		DocumentActions.applyTextFormat(mainDocument.getEditor(), start, soundName, nWidth, nHeight);
	}

	public static void insertAudio(String soundName) {
		
		if (soundName == null || soundName.equals("")) {
			return ;
		}
		
		getActiveDocument();
		
		// The unsized overload goes through the editor's shape mediator, which requires editor to
		// be a DocumentPane.
		Utilities.checkFileSuitable(soundName, 3);
		
		((DocumentPane)editor).getShapeMediator().insertMedia(soundName, "");
	}
	
	public static void insertChart() {

		getActiveDocument();
		
		// When the workbook has worksheets, their structure protection is checked first so a
		// protected structure stops the chart insert.
		Worksheets wookSheets = Application.getWorkbooks().getActiveWorkbook().getWorksheets();
		if (wookSheets != null) {
			wookSheets.checkStructureProtected();
		}
		
		editor.getActions().insertChartObject(editor);
	}
	
	/**
	 * 在指定位置插入文档。
	 * @param dockIndex - 插入位置
	 * @param fileType  - 文件类型
	 * @param docName  - 文件名称
	 * @param dockName - 文档名字
	 */
	
	public static void insertDocument(int dockIndex, int fileType, String docName, String dockName) {
		
		getActiveDocument();

		int kind = EditorHelper.getStyleIndex(start);
		if (kind != 0) {
			throw new MacroRunException("此方法只能应用于正文部分"); 
		}

		// Inserts the file through the model with the given index, type and names, passing 0 and
		// true as the remaining arguments.
		mainDocument.getModel().insertFile(dockIndex, fileType, docName, dockName, 0, true);
	}
	
	public static void insertSheetTable(int index, int sheetNumber) {
		
	}

	public static void insertFunctionPicture(int index){
		
	}

	public static void insertObject(){
		
	}
	
	/**
	 * 为指定范围添加书签。
	 * @param bookmarkName - 书签名称
	 */
	
	public static void addBookmark(String bookmarkName) {
		
		// Delegates to ActiveDocument without resolving the selection here.
		ActiveDocument.addBookmark(bookmarkName);
	}
	
	/**
	 * 在指定范围插入超链接
	 * @param hyperlink - 超链接
	 */
	
	public static void insertHyperlink(Hyperlink hyperlink) {
		
		if (hyperlink == null)
			return ;
		
		getActiveDocument();
		
		// Inside a table, the selection start and end must lie in the same cell span; a multi-cell
		// selection is refused.
		if (TableHelper.hasTableAt(editor.getDocument(), start)) {
			if (!TableHelper.isSameCellSpan(start, editor.getSelectionEnd(), editor.getDocument())) {
				throw new MacroRunException("在自由表格内,无法同时在多个单元格中插入超链接");
			}
		}
		
		// Applies the hyperlink data from the selection start to the editor's selection end.
		DocumentActions.exportEio(editor, start, editor.getSelectionEnd(), hyperlink.getMHyperlink());
	}
	
	
	/**
	 * 返回当前位置的超链接
	 */
	
	public static Hyperlink getHyperlink() {
		
		getActiveDocument();
		
		// Reads link data at the selection start from the main editor; when there is none, null is
		// returned.
		HyperlinkData attribute = DocumentActions.getCharProperties(mainDocument.getEditor(), start);
		if (attribute == null) {
			return null;
		}
		
		Workbook book  = Application.getWorkbooks().getActiveWorkbook();
		// Wraps the data with the active workbook's application, the workbook itself and its
		// binder.
		return new Hyperlink(book.getApplication(), book,
						Application.getWorkbooks().getActiveWorkbook().getBinder(), attribute);
	}
	
	
	/**
	 * 打开超链接
	 */
	
	public static void openHyperlink() {
		getActiveDocument();
		editor.getActions().openHyperlink(editor);
	}
	
	/**
	 * 删除超链接
	 */
	
	public static void deleteHyperlink() {
		
		getActiveDocument();
		editor.getActions().deleteHyperlink(editor);
	}
	
	/**
	 * 对所选内容应用字符格式
	 * @param fontAttribute - 字符格式
	 */
	
	public static void setFontAttribute(FontAttribute fontAttribute) {
		
		if (fontAttribute == null)
			return ;
		
		getActiveDocument();
		// Applies to the anchor range; the wrapped attribute must be a CharacterStyle for the cast
		// to succeed.
		editor.getActions().setFontAttribute(editor, editor.getAnchorRange(), 
									(CharacterStyle)fontAttribute.getMFontAttribute());
	}
	
	/**
	 * 对所选内容应用段落格式
	 * @param paragraphAttribute  段落格式
	 */
	
	public static void setParagraphAttribute(ParagraphAttribute paragraphAttribute){

		if (paragraphAttribute == null)
			return ;

		getActiveDocument();
		// Same anchor-range path as setFontAttribute; the wrapped attribute must be a DrawSource.
		editor.getActions().setParagraphAttribute(editor, 
				editor.getAnchorRange(),
				(DrawSource)paragraphAttribute.getMParagraphAttribute());
	}
	
	
	public static void insertBulletlevel(int position, int nLevel){
		
		getActiveDocument();

	}
	
	public static void setBorderAttribute(BorderAttribute borderAttribute) {
		
		if (borderAttribute == null) {
			return ;
		}
		
		getActiveDocument();
			
		// Clears applyToTable on the border data, then applies it from start to the main editor's
		// selection end. setCharacterBorder and setParagraphBorder set the apply type on the
		// caller's object and then come here.
		BorderData bList = borderAttribute.getMBorderAttribute();
		bList.setApplyToTable(false);
		DocumentActions.applyListFormat(editor, start, mainDocument.getEditor().getSelectionEnd(), bList);
	}

	/**
	 * 设置选择区域的页面边框属性
	 * @param pageBorder  页面边框属性
	 */
	
	public static void setPageBorderAttribute(PageBorderAttribute pageBorder){
		
		if (pageBorder == null) {
			return ;
		}
		
		getActiveDocument();
		// The page border is applied over the span from start to the main editor's selection end.
		DocumentActions.applyImageFormat(editor, start, mainDocument.getEditor().getSelectionEnd(), pageBorder.getMPageBorderAttribute());
	}
	
	/**
	 * 对选择区域应用底纹属性。
	 * @param shadingAttribute  底纹属性。
	 */
	
	public static void setShadingAttribute(ShadingAttribute shadingAttribute ){
		
		if (shadingAttribute == null) {
			return ;
		}
		
		getActiveDocument();
		
		// Shading is applied as given; the character, paragraph and cell variants set
		// shadingApplyTo to 1, 0 or 2 before making this same call.
		DocumentActions.applyTableFormat(editor, start, mainDocument.getEditor().getSelectionEnd(), shadingAttribute.getMShadingAttribute());
	}
		
	/**
	 * 获取当前位置的分栏属性。
	 */
	
	public static Column getColumn() {
				
		getActiveDocument();
		int in = EditorHelper.getStyleIndex(start);
		if (in != 0) {
			throw new MacroRunException("此方法只能应用于正文部分"); 			
		}
		
		long position = mainDocument.getEditor().getCaretPosition();
		// Builds the Column from a fresh selection range, which resolves the document again, and a
		// format bridge at the main editor's caret position.
		return new Column(getSelectionRange(), new ShapeFormatBridge(editor, position));
	}
	
	/**
	 * 设置所选内容的分栏属性。
	 * @param column  设置分栏属性的Column对象
	 */
	
	public static void setColumn(Column column){
		
		getActiveDocument();
				
		int in = EditorHelper.getStyleIndex(start);
		if (in != 0) {
			throw new MacroRunException("此方法只能应用于正文部分"); 			
		}
		
		// Apply type 3 is set on the caller's Column before its spec is read and sent to
		// setColumns.
		column.setApplyType(3);
		editor.getActionHandler().setColumns(editor, column.getMColumn().getSpec());

	}
	
	/**
	 * 设置默认制表位间隔
	 * @param nTabSpaceLength - 默认制表位之间的距离
	 * @param nMeasureUnit - 度量单位
	 */
	
	public static void setDefaultTabStop(float nTabSpaceLength, int nMeasureUnit) {
		
		// Converts the spacing from nMeasureUnit to unit 3 before delegating, so the float
		// overload expects values already in unit 3.
		nTabSpaceLength = (float)Utilities.changeUnit(nTabSpaceLength,
				nMeasureUnit, 3);
		setDefaultTabStop(nTabSpaceLength);
	}
	
	public static void setDefaultTabStop(float nTabSpaceLength) {
		
		getActiveDocument();
		// setTabStops reads a six-slot vector: a tab table at 0, an Integer flag at 2 and the
		// default spacing at 3, with the rest null. Here only the spacing is set with flag 0;
		// setTabStop fills slot 0 instead, and clearAllTabStops sets the flag to 1.
		Vector v = new Vector();
		v.add(0, null);
		v.add(1, null);
		v.add(2, new Integer(0));
		v.add(3, new Float(nTabSpaceLength));
		v.add(4, null);
		v.add(5, null);
		editor.getActionHandler().setTabStops(editor,v);
	}

	/**
	 * 设置制表位
	 * @param tabs - TabStop 对象的一维数组
	 */
	
	public static void setTabStop(TabStop [] tabs) {
		
		getActiveDocument();
		Vector v =new Vector();
		Hashtable ht = new Hashtable();
		TabStop iTabStop;
		// Null entries are skipped; the array itself must not be null.
		for (int i=0;i<tabs.length;i++) {
			iTabStop = tabs[i];
			if (iTabStop == null)
			   continue;
			float iPosition = iTabStop.getPosition();
			boolean isPositionOfChar = iTabStop.isPositionOfChar();
			// Character-based positions are scaled by the character width at the selection start:
			// 4 characters at width 10.5 give position 42.
			if (isPositionOfChar) {
				iPosition = iTabStop.getPositionOfChar() * FlagUtil.getCharWidth(editor.getDocument(),start);
			}
			int iAlignment = iTabStop.getAlignment();
			int iLeader = iTabStop.getLeader();
			// The table is keyed by position, so two stops at the same position leave only the
			// later one.
			ht.put(iPosition, SprmUtil.createTabStop(iPosition, iAlignment, iLeader));
		}
		v.add(0, ht);
		v.add(1,null);
		v.add(2, new Integer(0));
		v.add(3, null);
		v.add(4, null);
		v.add(5, null);
		editor.getActionHandler().setTabStops(editor,v);
	}
	 
	public static void formatTab(float xPos, int xTabAlignment, int xTabLeader, int xTable){
		
	}
	
	/**
	 * 清除所有自定义制表位
	 */
	
	public static void clearAllTabStops(){
		
		getActiveDocument();
		Vector v = new Vector();
		v.add(0,null);
		v.add(1,null);
		// Flag 1 with no tab table and no spacing is what separates clearing from setting.
		v.add(2,new Integer(1));
		v.add(3,null);
		v.add(4,null);
		v.add(5,null);
		
		editor.getActionHandler().setTabStops(editor,v);
	}
	
	public static void clearTabStop(int xPos){
		
	}
	
	public static void firstDown() {
		
	}

	/**
	 * 文字方向
	 * @param nOrient 文本方向
	 * @param applyType 应用范围
	 */
	
	public static void setTextDirection(int nOrient, int applyType){

		getActiveDocument();
		int direction = 0;
		// Apply types other than 1 and 2 fall back to 2, and a selection inside a table cell
		// always uses 5.
		if (applyType < 1 || applyType > 2) {
			applyType = 2;
		}
		
		// getRange resolves the document once more to test for an enclosing cell.
		if (getRange().getCell() != null) {
			applyType = 5;			
		}
		
		// Orientations 1 and 2 swap to codes 2 and 1, while 0, 3 and 4 pass through; any other
		// value leaves direction at 0.
		switch (nOrient) {
			case 0:
				direction = 0;			
				break;
			case 1:
				direction = 2;			
				break;
			case 2:
				direction = 1;
				break;
			case 3:
				direction = 3;			
				break;
			case 4:
				direction = 4;				
				break;
		}
		
		// Shift binds tighter than OR, so the value is direction | (applyType << 4): orientation 1
		// with apply type 2 gives 2 | 32 = 34, and inside a cell the same orientation gives 2 | 80
		// = 82.
		Integer value = new Integer(direction | applyType << 4); 
		editor.getActions().setTextDirectionAttr(editor, value, null);
	}
	
	public static void insertChineseCode(int fontSize, String content, int pinyinOpt){
				
	}
	
	public static void chineseMergeCode(String enclosingChar, double style){
		
	}
								
	/**
	 * 大小写转换
	 * @param type  字母大小写的更改类型
	 */
	
	public static void changeCase(int type){

		getActiveDocument();
		editor.getActions().changeCaseOf(type, editor, editor.getCursorRange());
	}
	

	/**
	 * 为选择区域应用第一个样式
	 */
	
	public static void setStyle(Style object){
			
		getActiveDocument();
		
		// The style applied is the first name in the model's style table; the Style argument is
		// not read.
		CellFormat styles = mainDocument.getModel().getEditor();
		// The length is end - start + 1, one more than the selected span: start 10 and end 15 give
		// 6. setStyle(String) uses end - start.
		DocumentActions.applyTextStyle(editor, editor.getSelectionStart(),
							(editor.getSelectionEnd() - editor.getSelectionStart() + 1),
							styles.getStringAt(0));

	}
	
	
	/**
	 * 为选择区域应用正文样式
	 */
	
	public static void clearStyle(){
		
		getActiveDocument();
		// Applies the style named 正文 with the same end - start + 1 length as setStyle(Style).
		DocumentActions.applyTextStyle(editor, editor.getSelectionStart(),
				(editor.getSelectionEnd() - editor.getSelectionStart() + 1),
				"正文");
	}
	
	public static void showStyleType(int type){

	}
	
	/**
	 * 将稿纸属性应用到正文中。
	 */
	
	public static void setLetterPaper(LetterPaper keepSelectionStable) {
		
		if (keepSelectionStable == null) {
			return ;
		}
		
		getActiveDocument();
		
		int in = EditorHelper.getStyleIndex(start);
		if (in != 0) {
			throw new MacroRunException("此方法只能应用于正文部分"); 			
		}
		
		PaperSettings settings = keepSelectionStable.getMLetterPaper();
		
		// setLetterPaperInfo reads a seven-slot vector: style, line count, border flag, line
		// colour, character count, paper code and mapped size. The mapped size is also passed as a
		// separate argument.
		Vector v = new Vector();
		v.add(0, new Integer(settings.getStyle()));
		v.add(1, new Integer(settings.getLineCount()));
		// Border mode is reduced to a 0/1 flag, so any nonzero mode becomes 1.
		if (settings.getBorderMode() == 0) {
			v.add(2, new Integer(0));
		} else {
			v.add(2, new Integer(1));
		}
		v.add(3, settings.getLineColor());
		v.add(4, new Integer(settings.getCharCount()));
		
		int page = settings.getPaperSize(),i =0;
		// Paper sizes 0, 1 and 2 become 2, 0 and 1, sizes 3 and 4 stay the same, and any other
		// size leaves i at 0.
		switch (page) {
			case 0:
				i = 2;
				break;
			case 1:
				i = 0;
				break;
			case 2:
				i = 1;
				break;
			case 3:
				i = 3;
				break;
			case 4:
				i = 4;
				break;	
		}
				
		// The paper code comes from the editor's current settings, not from the LetterPaper
		// argument.
		v.add(5, Integer.valueOf(FormatUtil.getPaperCode(editor)));
		v.add(6, Integer.valueOf(i));
		editor.getActions().setLetterPaperInfo(editor, v, i);
		
	}

	/**
	 * 构建拼音属性数据
	 */
	
	public static void setPhonetic(PhoneticAttribute phoneticAttribute) {
		
		if (phoneticAttribute == null) {
			return ;
		}
		
		getActiveDocument();
		
		TextStyleData xPara = new TextStyleData();
		xPara.setLineSpacings(new Vector());
		xPara.setParagraphs(new Vector());
		xPara.setOwners(new Vector());
		xPara.setAlignment(phoneticAttribute.getAlignment());
		xPara.setOffset(phoneticAttribute.getOffset());
		xPara.setFontName(phoneticAttribute.getFontName());
		xPara.setFontSize(phoneticAttribute.getFontSize());
		xPara.setFontColor(phoneticAttribute.getFontColor());
	}

	/**
	 * 繁体与简体之间的转换
	 */
	
	public static void TCSCConverter(boolean b){
		
		getActiveDocument();
		// true sends option 20 and false sends option 21; SCConverterTC and TCConverterSC call
		// this method with true and false.
		if (b) {
			editor.getActions().setTraditionalSimplified(editor, 20);
		} else {
			editor.getActions().setTraditionalSimplified(editor, 21);
		}
		
	}
	
	public static void setCharacterTool(int value){
		
		getActiveDocument();
		editor.getActions().setCharacterToolOption(editor,value);
	}
	
	
	/**
	 * 字数统计。
	 */
	
	public static void wordCount(boolean b) {
		
		getActiveDocument();
		editor.getActions().countWords();
	}


	/**
	 * 设置分栏数
	 * @param numbet 栏数
	 */

	public static void setColumn(int numbet) {

		// Fewer than one column is ignored before resolving.
		if (numbet < 1)
           return ;

		getActiveDocument();
		ColumnModel column = new ColumnModel(numbet);
		editor.getActionHandler().setColumns(editor, column);
	}

	/**
	 * 设置字体
	 * @param fontName
	 */
	public static void setFontFamily(String fontName) {

		if (fontName == null || fontName.equals("")) {
			return ;
		}
		// An unknown font name returns silently without resolving the document.
		if (isFontNameCanUse(fontName)) {
			getActiveDocument();
			editor.getActions().setFontFamilyName(editor, fontName);
		}
	}

	/**
	 * 设置字号
	 * @param fontSize
	 */
	public static void setFontSize(double fontSize) {
		
		// Sizes from 1 to 1638 inclusive are accepted and sent as text by String.valueOf, so 12
		// becomes 12.0.
		if (fontSize < 1 || fontSize > 1638) {
			throw new MacroRunException("参数越界: " + fontSize); 
		}
		
		getActiveDocument();
		editor.getActionHandler().setFontSizeText(editor, String.valueOf(fontSize));
	}

	
	/**
	 * 设置加粗
	 * @param fontBold
	 */
	public static void setFontBold(boolean fontBold) {

		getActiveDocument();
		editor.getActionHandler().toggleBold(editor, fontBold);
	}
	
	/**
	 * 设置加粗
	 * @param fontBold 是否加粗
	 */
	public static void setBold(boolean fontBold) {
		
		setFontBold(fontBold);
	}


	/**
	 * 设置斜体
	 * @param flag
	 */
	public static void setFontItalic(boolean flag) {
		getActiveDocument();
		editor.getActionHandler().toggleItalic(editor, flag);
	}

	/**
	 * 设置斜体
	 * @param flag 是否斜体
	 */
	public static void setItalic(boolean flag) {
		
		setFontItalic(flag);
	}

	
	/**
	 * 设置区域下划线
	 * @param styleIndex 下划线类型
	 * @param baseColor 下划线颜色
	 */
	public static void setUnderline(int styleIndex, Color baseColor) {

		// Style indices from -1 to 17 are accepted; the colour is checked below.
		if (styleIndex < -1 || styleIndex > 17) {
			throw new MacroRunException("参数越界: " + styleIndex); 
		}
		
		getActiveDocument();
		// The last argument encodes the case: 0 when the colour is null and the style is -1, 1
		// when only the colour is null, and 2 whenever a colour is given.
		if (baseColor == null && styleIndex == -1) {
			editor.getActionHandler().setUnderline(editor, styleIndex, baseColor, -1, null, 0);
		} else if (baseColor == null){
			editor.getActionHandler().setUnderline(editor, styleIndex, baseColor, -1, null, 1);
		} else {
			editor.getActionHandler().setUnderline(editor, styleIndex, baseColor, -1, null, 2);
		}
	}

	
	/**
	 * 设置段落对齐方式
	 * @param paragraphAlignment
	 */

	public static void setParagraphAlignment(int paragraphAlignment) {
		// Checked before resolving, so an invalid constant fails even without an open document.
		if (paragraphAlignment < 0 || paragraphAlignment > 4) {
			throw new MacroRunException("常量不存在: " + paragraphAlignment); 
		}
		
		getActiveDocument();
		editor.getActions().setParagraphAlignmentValue(editor, paragraphAlignment);
	}

	
	/**
	 * 设置段落行距类型
	 * 
	 * @param cellAlignment
	 */

	public static void setParagraphLineSpacingType(int cellAlignment) {

		if (cellAlignment < 0 || cellAlignment > 4) {
			throw new MacroRunException("参数越界: " + cellAlignment); 
		}
		
		getActiveDocument();
		editor.getActions().setLineSpacingTypeValue(editor, cellAlignment);
	}
	
	/**
	 * 设置段前间距
	 * 
	 * @param paragraphBeforeSpacing
	 */

	public static void setParagraphBeforeSpace(float paragraphBeforeSpacing) {
		
		// Negative spacing is rejected before the document is resolved.
		if (paragraphBeforeSpacing < 0) {
			throw new MacroRunException("参数越界: " + paragraphBeforeSpacing); 
		}	

		getActiveDocument();
		// Builds a fresh attribute set that holds only the before-spacing, through the model's
		// CellFormat, and applies it to the cursor range.
		CellFormat styleModel = editor.getDocument().getEditor();
		AttributeSet2 attrs2 = new AttributeSet2();
		styleModel.setSpacing(attrs2, paragraphBeforeSpacing);
		editor.getActions().setParagraphSpacing(editor, editor.getCursorRange(), attrs2);
	}

	/**
	 * 增加段落缩进
	 */

	public static void increaseIndent() {
		
		getActiveDocument();
		editor.getActions().increaseIndentLevel(editor, false);
	}

	/**
	 * 减少段落缩进
	 */
	
	public static void decreaseIndent() {
		
		getActiveDocument();
		editor.getActions().decreaseIndentLevel(editor, false);
	}

	/**
	 * 去除段落编号
	 */
	public static void removeBulletlevel() {
		
		getActiveDocument();
		editor.getActions().removeBulletLevel(editor);
	}
	
	
	/**
	 * 设置段落编号
	 * 
	 * @param paragraphType
	 * @param listLevel
	 */

	public static void setBulletlevel(int paragraphType, int listLevel) {
		getActiveDocument();
		// Paragraph types 0, 1 and 2 each pick a bullet-level action; any other value does nothing
		// after the resolve.
		if(paragraphType == 0){
			editor.getActions().setBulletLevelZero(editor);
		}else if(paragraphType ==1){
			editor.getActions().setBulletLevelOne(editor);
		}else if(paragraphType ==2){
			editor.getActions().setBulletLevelTwo(editor);
		}

	}
	
	public static void machOnNormal(){
		
		getActiveDocument();
		editor.getActions().applyNormalMode(editor);
	}

	/**
	 * 设置高亮
	 * 
	 * @param highTextColor
	 */

	public static void setHighlight(Color highTextColor) {
		
		if (highTextColor == null)
			return ;
		
		getActiveDocument();
		editor.getActionHandler().setHighlightColor(editor, highTextColor, true);
	}
	
	/**
	 * 设置高亮
	 * 
	 * @param r
	 * @param g
	 * @param b
	 */
	public static void setHighlight(int r, int g, int b) {
		
		// Out-of-range components are ignored without error; the Color overload then ignores null
		// as well.
		if ((r >= 0 && r <= 255) && (g >= 0 && g <= 255) 
									&&(b >= 0 && b <= 255)) {
			setHighlight(new Color(r, g, b));			
		}
	}
	
	/**
	 * 设置字体颜色
	 * 
	 * @param r
	 * @param g
	 * @param b
	 */
	public static void setForeground(int r, int g, int b) {
		
		// No range check here: java.awt.Color throws IllegalArgumentException for a component
		// outside 0..255.
		getActiveDocument();
		editor.getActionHandler().changeFontColor(editor, new Color(r, g, b));
	}
	
	/**
	 * 设置字体颜色
	 * 
	 * @param select
	 */
	public static void setForeground(Color select) {
		
		if (select == null)
			return ;
		
		getActiveDocument();
		editor.getActionHandler().changeFontColor(editor, select);
	}

	/**
	 * 减小字号
	 */
	public static void decreaseFontSize() {

		getActiveDocument();
		editor.getActionHandler().stepFontSize(editor, false);
	}

	/**
	 * 增大字号
	 */
	public static void increaseFontSize() {

		getActiveDocument();
		editor.getActionHandler().stepFontSize(editor, true);
	}
	
	
	/**
	 * 设置下标
	 */
	public static void setSubscript(boolean isSubscript) {
		
		getActiveDocument();
		// Effect index 6 here; the effect setters below pass 5, 4, 7, 9, 8, 1, 11, 10 and 12 in
		// that order.
		editor.getActionHandler().setFontEffect(editor, 6, isSubscript);
	}
	
	/**
	 * 设置上标
	 */
	public static void setSuperscript(boolean isSuperscript) {
		
		getActiveDocument();
		editor.getActionHandler().setFontEffect(editor, 5, isSuperscript);
	}
	
	
	/**
	 * 设置文字边框颜色
	 * @param color  边框颜色
	 */
	
	public static void setBorderColor(Color color) {
		
		getActiveDocument();
		// The final flag is true exactly when color is null.
		editor.getActions().setBorderColorOf(editor, editor.getAnchorRange(),
								 color, (null == color));
	}
	

	/**
	 * 设置区域字体颜色
	 * @param baseColor
	 */
	public static void setCharacterColor(Color baseColor) {

		getActiveDocument();
		editor.getActions().setCharacterColorOf(editor, editor.getCursorRange(),
								baseColor,
								(null == baseColor));
	}
	

	/**
	 * 自动格式化
	 */
	
	public static void autoFormat() {

		getActiveDocument();
		editor.getActions().applyAutoFormatAll(editor);
	}
	
	/**
	 * 设置双删除线
	 */
	public static void setDoubleStrikeThrough(boolean isDoubleStrikeThrough) {

		getActiveDocument();
		editor.getActionHandler().setFontEffect(editor, 4, isDoubleStrikeThrough);
	}
	
	/**
	 * 设置阴影
	 */
	
	public static void setShadow(boolean isShadow) {
		
		getActiveDocument();
		editor.getActionHandler().setFontEffect(editor, 7, isShadow);
	}
	
	/**
	 * 设置阴文
	 */
	
	public static void setEngrave(boolean isEngrave) {
		
		getActiveDocument();
		editor.getActionHandler().setFontEffect(editor, 9, isEngrave);
	}
	
	/**
	 * 设置阳文
	 */
	public static void setEmboss(boolean isEmboss) {
		
		getActiveDocument();
		editor.getActionHandler().setFontEffect(editor, 8, isEmboss);
	}
	
	
	/**
	 * 设置空心
	 */
	
	public static void setOutline(boolean isOutLine){
		
		getActiveDocument();
		editor.getActionHandler().setFontEffect(editor, 1, isOutLine);
	}
	
	/**
	 * 设置全部大写字母
	 */
	
	public static void setAllCaps(boolean isAllCaps){
		
		getActiveDocument();
		editor.getActionHandler().setFontEffect(editor, 11, isAllCaps);
	}
	
	/**
	 * 设置小型大写字母
	 */
	
	public static void setSmallCaps(boolean isSmallCaps){

		getActiveDocument();
		editor.getActionHandler().setFontEffect(editor, 10, isSmallCaps);
	}
	
	/**
	 * 设置是否隐藏
	 */
	
	public static void setHide(boolean isHide){
		
		getActiveDocument();
		editor.getActionHandler().setFontEffect(editor, 12, isHide);
	}
	
	/**
	 * 启动修订
	 */
	
	public static void beginTrackChange(){

		// Starting goes through a cast to FormatController with flags true and false; stopping
		// uses setTrackChangesFlag instead.
		getActiveDocument();
		((FormatController) editor.getActions()).setTrackChanges(editor, true, false);
	}
	
	/**
	 * 结束修订
	 */
	
	public static void stopTrackChange(){
		
		getActiveDocument();
		editor.getActions().setTrackChangesFlag(editor, false);
	}
	
	
	/**
	 * 移动至下一个修订或批注
	 */
	
	public static void nextChangeOrComment(){
		
		// Uses getActiveDocument3, so navigation stays in the main document editor even when the
		// selection is in shape text.
		getActiveDocument3();
		editor.getActions().nextChangeOrComment(editor);
	}
	
	
	/**
	 * 移动至上一个修订或批注
	 */
	
	public static void previousChangeOrComment(){

		getActiveDocument3();
		editor.getActions().previousChangeOrComment(editor);
	}
	
	/**
	 * 接受全部修订
	 */
	
	public static void acceptAllRevisions(){
		
		getActiveDocument();
		editor.getActions().acceptAllRevisions(editor);
	}
	
	/**
	 * 拒绝全部修订
	 */
	
	public static void rejectAllRevisions(){
		
		getActiveDocument();
		editor.getActions().rejectAllRevisions(editor);
	}
	
	/**
	 * 接受所选修订
	 */
	
	public static void acceptRevision(){

		getActiveDocument();
		editor.getActionHandler().acceptRevision(editor);
	}
	
	/**
	 * 拒绝所选修订
	 */
	
	public static void rejectRevision(){

		getActiveDocument();
		editor.getActionHandler().rejectRevision(editor);
	}
	
	/**
	 * 是否显示批注
	 * @param value true:显示，false:隐藏
	 */
	
	public static void showComment(boolean value) {

		getActiveDocument();
		editor.getActions().showComments(editor, value);
	}
	
	/**
	 * 是否显示手写批注
	 * @param value true:显示，false:隐藏
	 */
	
	public static void showWriteComment(boolean value) {

		getActiveDocument();
		editor.getActions().showWriteComments(editor, value);
	}
	
	/**
	 * 显示插入和删除
	 * @param value true:显示，false:隐藏
	 */
	
	public static void showInsertAndDelete(boolean value) {
		
		getActiveDocument();
		editor.getActions().showInsertAndDelete(editor, value);
	}

	/**
	 * 显示格式设置
	 * @param value true:显示，false:隐藏
	 */
	
	public static void showFormatting(boolean value) {

		getActiveDocument();
		editor.getActions().showFormattingFlag(editor, value);
	}
	
	
	/**
	 * 显示指定审阅者
	 * @param value 审阅者
	 */
	
	public static void showReview(String value) {

		getActiveDocument();
		editor.getActions().showReviewName(editor, value);
	}
	
	public static void showBall(int value) {
	
		getActiveDocument();
		editor.getActions().showBall(editor, value);
	}
	
	public static void showOption(Object value) {

		getActiveDocument();
		editor.getActions().showOptionValue(editor, value);
	}
	
	/**
	 * 显示指定审阅者
	 * @param value 审阅者
	 */
	
	public static void showReview(String value, boolean flag) {

		getActiveDocument();
		editor.getActions().showReviewNameFlag(editor, value,flag);
	}
	
	/**
	 * 展开大纲
	 */
	
	public static void expand(){
		getActiveDocument();
		editor.getActions().expandOutline(editor); 
	} 
	
	/**
	 * 折叠大纲
	 */
	
	public static void collapse(){
		getActiveDocument();
		editor.getActions().collapseOutline(editor); 
	}
	
	/**
	 * 提升大纲级别
	 */
	 
	public static void promote(){
		getActiveDocument();
		editor.getActions().promoteOutline(editor); 
	}
	
	
	public static void setOutlineLevel(int level) {
		getActiveDocument();
		editor.getActions().setOutlineLevelValue(editor, level);
	}
	
	/**
	 * 降低大纲级别
	 */
	 
	public static void demote(){
		getActiveDocument();
		editor.getActions().demoteOutline(editor); 
	}
	
	/**
	 * 降级为正文文本
	 */
	
	public static void demoteToBodyText(){
		getActiveDocument();
		editor.getActions().demoteToBodyText(editor); 
	}
	
	/** 上移段落 */
	public static void moveUpPara(){
		getActiveDocument();
		editor.getActions().moveUpParaAction(editor);
	}
	
	/** 下移段落 */
	public static void moveDownPara() {
		getActiveDocument();
		editor.getActions().moveDownParaAction(editor);
	}
	
	/** 插入页数 */
	public static void insertPreviewPages() {
		getActiveDocument();
		editor.getActions().insertPreviewPagesAction(editor);
	}
	
	/**
	 *	设置页码格式
	 */
	public static void insertPageNumFormat(PageNumberAttribute pageNumberAttr) {
		getActiveDocument();
		if(pageNumberAttr==null){
			return;
		}
		getActiveDocument();
		// setPageNumberFormat receives a five-slot list of position, alignment, numbering style,
		// null and FALSE over the span start..selection end. insertPageNumber sends 18 slots with
		// TRUE at index 4.
		Vector pageNumLst=new Vector();
		NumberingStyle numberingStyle = new NumberingStyle();

		numberingStyle.setShowFirstPage(pageNumberAttr.isShowFirstPageNumber());
		numberingStyle.setContinuePrevious(pageNumberAttr.isContinuePreviousSection());
		numberingStyle.setIncludeChapter(pageNumberAttr.isIncludeChapterNumber());
		numberingStyle.setChapterSeparator(pageNumberAttr.getChapterPageSeparator());
		numberingStyle.setCharacterStyle(pageNumberAttr.getMPageNumberAttribute().getCharacterStyle());
		numberingStyle.setStartNumber(pageNumberAttr.getStartingNumber());
		numberingStyle.setHeadingLevel(pageNumberAttr.getHeadingLeverForChapter());
		//页码位置
		pageNumLst.add(0, new Integer(pageNumberAttr.getPosition()));
		//页码对齐方式
		pageNumLst.add(1, new Integer(pageNumberAttr.getAlignment()));
		//样式
		pageNumLst.add(2, numberingStyle);
		pageNumLst.add(3, null);
		pageNumLst.add(4, Boolean.FALSE);
		editor.getActions().setPageNumberFormat(editor, pageNumLst, start,editor.getSelectionEnd()-start);
	}
	
	/**
	 * 链接到前一页眉页脚
	 */
	
	public static void linkToPrevious(){
		
		getActiveDocument();
		editor.getActions().linkToPreviousHeader(editor);
	}

	
	/**
	 * 转至上一页眉页脚
	 */	
	public static void previousHeaderFooter(){
		
		getActiveDocument();
		editor.getActions().navigateHeaderFooter(editor, true);
	}
	
	/**
	 * 转至下一页眉页脚
	 */ 
	
	public static void nextHeaderFooter(){
		
		getActiveDocument();
		editor.getActions().navigateHeaderFooter(editor, false);
	}
	
	
	/**
	 * 列表增加缩进
	 */
	 
	public static void listIndent() {
		
		getActiveDocument();
		editor.getActions().listIndentAction(editor, editor.getCursorRange(), false);
	}
	
	/**
	 * 列表减少缩进
	 */
	
	public static void listOutdent() {
		
		getActiveDocument();
		editor.getActions().listOutdentAction(editor, editor.getCursorRange(), false);
	}
	
	/**
	 * 为选择区域应用指定名称的样式
	 * @param styleName 样式名称
	 */
	
	public static void setStyle(String styleName) {
		
		if (styleName == null || styleName.equals("")) {
			return ;
		}
		
		getActiveDocument();
		// The length is end - start here, one less than setStyle(Style) and clearStyle use.
		DocumentActions.applyTextStyle(editor, editor.getSelectionStart(),
				editor.getSelectionEnd() - editor.getSelectionStart(), styleName);
	}
	
	/**
	 * 设置项目符号
	 */
	
	public static void setBulletedNumber(WordBulletLevel level, boolean continueList, int applyType) {
		
		getActiveDocument();
		long selectionStart = mainDocument.getEditor().getSelectionStart();
		long selectionEnd = mainDocument.getEditor().getSelectionEnd();
		BulletLevelData[] levels = new BulletLevelData[1];
		levels[0] = level.getMWordBulletLevel();
		// List type 1 is used when the level's type is 23, otherwise 2; the length passed is the
		// main selection end minus the resolved start.
		int listType = levels[0].getType() == 23 ? 1 : 2;
		DocumentActions.applyBulletLevels(editor, selectionStart, selectionEnd - start, levels, continueList, applyType, (byte) listType, 1);
	}
	
	/**
	 * 设置多级编号
	 */
	
	public static void setOutlinedNumber(WordBulletLevel[] levels, boolean continueList, int applyType) {
		
		getActiveDocument();
		long selectionStart = mainDocument.getEditor().getSelectionStart();
		long selectionEnd = mainDocument.getEditor().getSelectionEnd();
		BulletLevelData[] levelData = new BulletLevelData[levels.length];
		// Any null level aborts with an error before anything is applied; outlined numbering
		// always uses list type 3.
		for (int i = 0; i < levels.length; i++) {
			if (levels[i] == null) {
				throw new MacroRunException("参数不能为空:   wordBulletLevelArray");
			}
			levelData[i] = levels[i].getMWordBulletLevel();
		}
		DocumentActions.applyBulletLevels(editor, selectionStart, selectionEnd - start, levelData, continueList, applyType, 3, 1);
	}
	
	/**
	 * 设置列表编号
	 */
	
	public static void setListNumber(WordBulletLevel[] levels, boolean continueList, int applyType, int listType, int mode) {
		
		getActiveDocument();
		long selectionStart = mainDocument.getEditor().getSelectionStart();
		long selectionEnd = mainDocument.getEditor().getSelectionEnd();
		BulletLevelData[] levelData = new BulletLevelData[levels.length];
		for (int i = 0; i < levels.length; i++) {
			if (levels[i] == null) {
				throw new MacroRunException("参数不能为空:   wordBulletLevelArray");
			}
			levelData[i] = levels[i].getMWordBulletLevel();
		}
		// listType is cast to byte, so values outside -128..127 wrap: 200 becomes -56.
		DocumentActions.applyBulletLevels(editor, selectionStart, selectionEnd - start, levelData, continueList, applyType, (byte) listType, mode);
	}
	
	public static void unSelect() {
		
	}
	
	/**
	 * 去除项目符号
	 */
	
	public static void removeBullets() {
		
		getActiveDocument();
		editor.getActions().removeBulletLevel(editor);
	}
	
	public static MailingLabel getLabel() {
		
		return null;
	}
	
	public static void setTabStopPosition(int index, float position, int alignment) {
		
		getActiveDocument();
	}
	
	/**
	 * 字符缩放
	 */
	
	public static void charZoom(int value) {
		
		getActiveDocument();
		editor.getActions().setCharZoom(editor, value);
	}
	
	/**
	 * 插入段落，插入前临时关闭改写状态
	 */
	
	public static void insertParagraph() {
		
		getActiveDocument();
		// Key code 10 is sent with overtype off, and the earlier overtype state is put back
		// afterwards.
		boolean overtype = editor.isOvertype();
		if (overtype) {
			editor.setOvertype(false);
		}
		new KeyStrokeAction(0, 10, editor).actionPerformed(null);
		editor.setOvertype(overtype);
	}
	
	/**
	 * 向上移动
	 * @param count 移动次数
	 * @param mode 按键修饰方式
	 */
	
	public static void moveUp(int count, int mode) {
		
		// checkCount rejects negative counts before the document is resolved; a mode outside 0..3
		// returns without moving or refreshing.
		checkCount(count);
		getActiveDocument();
		KeyStrokeAction action;
		switch (mode) {
			case 0:
				// Modes 0..3 become the first KeyStrokeAction argument unchanged; this method
				// always sends key code 38.
				action = new KeyStrokeAction(0, 38, editor);
				break;
			case 1:
				action = new KeyStrokeAction(1, 38, editor);
				break;
			case 2:
				action = new KeyStrokeAction(2, 38, editor);
				break;
			case 3:
				action = new KeyStrokeAction(3, 38, editor);
				break;
			default:
				return;
		}
		// The first press always happens; after that, presses stop once checkUpOffset finds the
		// caret at the start of its area. With count 3, if the first press lands on the area
		// start, no further press follows.
		for (int i = 0; i < count && (i == 0 || !checkUpOffset()); i++) {
			editor.getCaret().setKeyFlag(true);
			action.actionPerformed(null);
		}
		// The view refresh with code 15 runs once after the loop, not after each press.
		editor.getActionHandler().updateView(editor, 15);
	}
	
	/**
	 * 向下移动
	 * @param count 移动次数
	 * @param mode 按键修饰方式
	 */
	
	public static void moveDown(int count, int mode) {
		
		checkCount(count);
		getActiveDocument();
		KeyStrokeAction action;
		switch (mode) {
			case 0:
				action = new KeyStrokeAction(0, 40, editor);
				break;
			case 1:
				action = new KeyStrokeAction(1, 40, editor);
				break;
			case 2:
				action = new KeyStrokeAction(2, 40, editor);
				break;
			case 3:
				action = new KeyStrokeAction(3, 40, editor);
				break;
			default:
				return;
		}
		// Moving down stops early once checkDownOffset finds the caret on the area's last
		// position.
		for (int i = 0; i < count && (i == 0 || !checkDownOffset()); i++) {
			editor.getCaret().setKeyFlag(true);
			action.actionPerformed(null);
		}
		editor.getActionHandler().updateView(editor, 15);
	}
	
	/**
	 * 向左移动
	 * @param count 移动次数
	 * @param mode 按键修饰方式
	 */
	
	public static void moveLeft(int count, int mode) {
		
		checkCount(count);
		getActiveDocument();
		KeyStrokeAction action;
		switch (mode) {
			case 0:
				action = new KeyStrokeAction(0, 37, editor);
				break;
			case 1:
				action = new KeyStrokeAction(1, 37, editor);
				break;
			case 2:
				action = new KeyStrokeAction(2, 37, editor);
				break;
			case 3:
				action = new KeyStrokeAction(3, 37, editor);
				break;
			default:
				return;
		}
		// Left moves stop on the same start-of-area test as moveUp.
		for (int i = 0; i < count && (i == 0 || !checkUpOffset()); i++) {
			editor.getCaret().setKeyFlag(true);
			action.actionPerformed(null);
		}
		editor.getActionHandler().updateView(editor, 15);
	}
	
	/**
	 * 向右移动
	 * @param count 移动次数
	 * @param mode 按键修饰方式
	 */
	
	public static void moveRight(int count, int mode) {
		
		checkCount(count);
		getActiveDocument();
		KeyStrokeAction action;
		switch (mode) {
			case 0:
				action = new KeyStrokeAction(0, 39, editor);
				break;
			case 1:
				action = new KeyStrokeAction(1, 39, editor);
				break;
			case 2:
				action = new KeyStrokeAction(2, 39, editor);
				break;
			case 3:
				action = new KeyStrokeAction(3, 39, editor);
				break;
			default:
				return;
		}
		// Right moves stop on the same end-of-area test as moveDown.
		for (int i = 0; i < count && (i == 0 || !checkDownOffset()); i++) {
			editor.getCaret().setKeyFlag(true);
			action.actionPerformed(null);
		}
		editor.getActionHandler().updateView(editor, 15);
	}
	
	/**
	 * End 键
	 */
	
	public static void endKey(int mode) {
		
		getActiveDocument();
		// Same mode mapping as the move methods, but with a single press and no count.
		KeyStrokeAction action;
		switch (mode) {
			case 0:
				action = new KeyStrokeAction(0, 35, editor);
				break;
			case 1:
				action = new KeyStrokeAction(1, 35, editor);
				break;
			case 2:
				action = new KeyStrokeAction(2, 35, editor);
				break;
			case 3:
				action = new KeyStrokeAction(3, 35, editor);
				break;
			default:
				return;
		}
		editor.getCaret().setKeyFlag(true);
		action.actionPerformed(null);
		editor.getActionHandler().updateView(editor, 15);
	}
	
	/**
	 * Home 键
	 */
	
	public static void homeKey(int mode) {
		
		getActiveDocument();
		KeyStrokeAction action;
		switch (mode) {
			case 0:
				action = new KeyStrokeAction(0, 36, editor);
				break;
			case 1:
				action = new KeyStrokeAction(1, 36, editor);
				break;
			case 2:
				action = new KeyStrokeAction(2, 36, editor);
				break;
			case 3:
				action = new KeyStrokeAction(3, 36, editor);
				break;
			default:
				return;
		}
		editor.getCaret().setKeyFlag(true);
		action.actionPerformed(null);
		editor.getActionHandler().updateView(editor, 15);
	}
	
	/**
	 * PageUp 键
	 */
	
	public static void pageUpKey(int mode) {
		
		getActiveDocument();
		KeyStrokeAction action;
		switch (mode) {
			case 0:
				action = new KeyStrokeAction(0, 33, editor);
				break;
			case 1:
				action = new KeyStrokeAction(1, 33, editor);
				break;
			case 2:
				action = new KeyStrokeAction(2, 33, editor);
				break;
			case 3:
				action = new KeyStrokeAction(3, 33, editor);
				break;
			default:
				return;
		}
		editor.getCaret().setKeyFlag(true);
		action.actionPerformed(null);
		editor.getActionHandler().updateView(editor, 15);
	}
	
	/**
	 * PageDown 键
	 */
	
	public static void pageDownKey(int mode) {
		
		getActiveDocument();
		KeyStrokeAction action;
		switch (mode) {
			case 0:
				action = new KeyStrokeAction(0, 34, editor);
				break;
			case 1:
				action = new KeyStrokeAction(1, 34, editor);
				break;
			case 2:
				action = new KeyStrokeAction(2, 34, editor);
				break;
			case 3:
				action = new KeyStrokeAction(3, 34, editor);
				break;
			default:
				return;
		}
		editor.getCaret().setKeyFlag(true);
		action.actionPerformed(null);
		editor.getActionHandler().updateView(editor, 15);
	}
	
	/**
	 * Tab 键
	 */
	
	public static void tabKey(int mode) {
		
		getActiveDocument();
		KeyStrokeAction action;
		switch (mode) {
			case 0:
				action = new KeyStrokeAction(0, 9, editor);
				break;
			case 1:
				action = new KeyStrokeAction(1, 9, editor);
				break;
			case 2:
				action = new KeyStrokeAction(2, 9, editor);
				break;
			case 3:
				action = new KeyStrokeAction(3, 9, editor);
				break;
			default:
				return;
		}
		editor.getCaret().setKeyFlag(true);
		action.actionPerformed(null);
		editor.getActionHandler().updateView(editor, 15);
	}
	
	public static void escapeKey() {
		
		getActiveDocument();
		// These single-key helpers send one press each and skip the key flag and view refresh that
		// the navigation keys use.
		new KeyStrokeAction(0, 27, editor).actionPerformed(null);
	}
	
	public static void backspaceKey() {
		
		getActiveDocument();
		new KeyStrokeAction(0, 8, editor).actionPerformed(null);
	}
	
	public static void insertKey() {
		
		getActiveDocument();
		new KeyStrokeAction(0, 155, editor).actionPerformed(null);
	}
	
	public static void ctrlBackspaceKey() {
		
		getActiveDocument();
		new KeyStrokeAction(2, 8, editor).actionPerformed(null);
	}
	
	public static void ctrlDeleteKey() {
		
		getActiveDocument();
		new KeyStrokeAction(2, 127, editor).actionPerformed(null);
	}
	
	public static void tabHangingIndent() {
		
		getActiveDocument();
		new KeyStrokeAction(2, 84, editor).actionPerformed(null);
	}
	
	public static void resetTabHangingIndent() {
		
		getActiveDocument();
		new KeyStrokeAction(3, 84, editor).actionPerformed(null);
	}
	
	public static void toggleCharacterCode() {
		
		getActiveDocument();
		new KeyStrokeAction(8, 88, editor).actionPerformed(null);
	}
	
	public static void splitPane() {
		
		getActiveDocument();
		new KeyStrokeAction(10, 83, editor).actionPerformed(null);
	}
	
	/**
	 * 字体名是否为可用的中文或西文字体
	 */
	
	public static boolean isFontNameCanUse(String fontName) {
		
		// A name is usable when it matches either list; the Asian list is scanned first.
		if (!isCanUseAsianFont(fontName) && !isCanUseLatinFont(fontName)) {
			return false;
		}
		return true;
	}
	
	private static boolean isCanUseAsianFont(String fontName) {
		
		// Linear, case-insensitive scan of the font names FontFileParseKit reports, comparing each
		// entry through toString.
		Vector asianName = FontFileParseKit.getAsianName();
		int size = asianName.size();
		for (int i = 0; i < size; i++) {
			if (asianName.get(i).toString().equalsIgnoreCase(fontName)) {
				return true;
			}
		}
		return false;
	}
	
	private static boolean isCanUseLatinFont(String fontName) {
		
		Vector latinName = FontFileParseKit.getLatinName();
		int size = latinName.size();
		for (int i = 0; i < size; i++) {
			if (latinName.get(i).toString().equalsIgnoreCase(fontName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 检查偏移量和长度是否在正文范围内
	 */
	
	private static void checkOffset(long offset, long length) {
		
		// Both the offset and the end offset + length must fall within 0..areaLength(0) - 1. With
		// an area of 100, offset 90 and length 9 pass (end 99), while length 10 fails and the
		// message carries the length.
		if (offset >= 0L && offset <= mainDocument.getModel().getAreaLength(0) - 1L) {
			if (length >= 0L && offset + length <= mainDocument.getModel().getAreaLength(0) - 1L) {
				return;
			}
			throw new MacroRunException("参数越界: " + length);
		}
		// An offset outside the area fails with the offset in the message, before the length is
		// looked at.
		throw new MacroRunException("参数越界: " + offset);
	}
	
	private static void checkCount(int count) {
		
		// Only negative counts fail, since no int exceeds Integer.MAX_VALUE.
		if (count >= 0 && count <= Integer.MAX_VALUE) {
			return;
		}
		throw new MacroRunException("参数越界: " + count);
	}
	
	/**
	 * 光标是否位于起始位置
	 */
	
	private static boolean checkUpOffset() {
		
		// True when the caret dot equals the start of the area that contains it.
		long position = editor.getCaret().getDot();
		if (position == editor.getDocument().getAreaStart(position)) {
			return true;
		}
		return false;
	}
	
	/**
	 * 光标是否位于结束位置
	 */
	
	private static boolean checkDownOffset() {
		
		long position = editor.getCaret().getDot();
		// True when the caret sits on the area's last position, one before its end: an area ending
		// at 50 matches a dot of 49.
		if (position == editor.getDocument().getAreaEnd(position) - 1L) {
			return true;
		}
		return false;
	}
	
	/**
	 * 按单位向上移动
	 * @param unit 移动单位
	 * @param count 移动次数
	 * @param extend 1 为扩展选区
	 */
	
	public static void moveUp(int unit, int count, int extend) {
		
		getActiveDocument();
		KeyStrokeAction action = null;
		// Negative counts become 0, which presses nothing but still refreshes the view; extend
		// values outside 0..1 become 0.
		if (count < 0) {
			count = 0;
		}
		if (extend < 0 || extend > 1) {
			extend = 0;
		}
		// Units 5 and 6 are accepted. Extend adds 1 to the first KeyStrokeAction argument and unit
		// 6 adds 2, giving 0, 2, 1 or 3; other units raise an error.
		if (extend == 0) {
			switch (unit) {
				case 5:
					action = new KeyStrokeAction(0, 38, editor);
					break;
				case 6:
					action = new KeyStrokeAction(2, 38, editor);
					break;
				default:
					throw new MacroRunException("常量不存在: " + unit);
			}
		} else if (extend == 1) {
			switch (unit) {
				case 5:
					action = new KeyStrokeAction(1, 38, editor);
					break;
				case 6:
					action = new KeyStrokeAction(3, 38, editor);
					break;
				default:
					throw new MacroRunException("常量不存在: " + unit);
			}
		}
		// Same loop rule as moveUp(count, mode): the first press is unconditional, and later
		// presses need the caret to be away from the area start.
		for (int i = 0; i < count && (i == 0 || !checkUpOffset()); i++) {
			if (action != null) {
				editor.getCaret().setKeyFlag(true);
				action.actionPerformed(null);
			}
		}
		editor.getActionHandler().updateView(editor, 15);
	}
	
	/**
	 * 按单位向下移动
	 * @param unit 移动单位
	 * @param count 移动次数
	 * @param extend 1 为扩展选区
	 */
	
	public static void moveDown(int unit, int count, int extend) {
		
		getActiveDocument();
		KeyStrokeAction action = null;
		if (count < 0) {
			count = 0;
		}
		if (extend < 0 || extend > 1) {
			extend = 0;
		}
		if (extend == 0) {
			switch (unit) {
				case 5:
					action = new KeyStrokeAction(0, 40, editor);
					break;
				case 6:
					action = new KeyStrokeAction(2, 40, editor);
					break;
				default:
					throw new MacroRunException("常量不存在: " + unit);
			}
		} else if (extend == 1) {
			switch (unit) {
				case 5:
					action = new KeyStrokeAction(1, 40, editor);
					break;
				case 6:
					action = new KeyStrokeAction(3, 40, editor);
					break;
				default:
					throw new MacroRunException("常量不存在: " + unit);
			}
		}
		// Presses stop early when checkUpOffset finds the caret at the area start.
		for (int i = 0; i < count && (i == 0 || !checkUpOffset()); i++) {
			if (action != null) {
				editor.getCaret().setKeyFlag(true);
				action.actionPerformed(null);
			}
		}
		editor.getActionHandler().updateView(editor, 15);
	}
	
	/**
	 * 按单位向左移动
	 * @param unit 移动单位
	 * @param count 移动次数
	 * @param extend 1 为扩展选区
	 */
	
	public static void moveLeft(int unit, int count, int extend) {
		
		getActiveDocument();
		KeyStrokeAction action = null;
		if (count < 0) {
			count = 0;
		}
		if (extend < 0 || extend > 1) {
			extend = 0;
		}
		if (extend == 0) {
			// Unit 1 maps to first argument 0 or 1 and unit 15 to 2 or 3, depending on extend.
			// Units 11 and 16 leave action null, so unit 11 performs no presses and unit 16 moves
			// through DocumentViewUtils.moveHorizontally instead.
			switch (unit) {
				case 1:
					action = new KeyStrokeAction(0, 37, editor);
					break;
				case 11:
				case 16:
					break;
				case 15:
					action = new KeyStrokeAction(2, 37, editor);
					break;
				default:
					throw new MacroRunException("常量不存在: " + unit);
			}
		} else if (extend == 1) {
			switch (unit) {
				case 1:
					action = new KeyStrokeAction(1, 37, editor);
					break;
				case 11:
				case 16:
					break;
				case 15:
					action = new KeyStrokeAction(3, 37, editor);
					break;
				default:
					throw new MacroRunException("常量不存在: " + unit);
			}
		}
		// Unit 16 calls moveHorizontally with true once per count; for unit 11 the null action
		// makes each iteration do nothing.
		for (int i = 0; i < count && (i == 0 || !checkUpOffset()); i++) {
			if (unit == 16) {
				DocumentViewUtils.moveHorizontally(editor, true);
			} else if (action != null) {
				editor.getCaret().setKeyFlag(true);
				action.actionPerformed(null);
			}
		}
		editor.getActionHandler().updateView(editor, 15);
	}
	
	/**
	 * 按单位向右移动
	 * @param unit 移动单位
	 * @param count 移动次数
	 * @param extend 1 为扩展选区
	 */
	
	public static void moveRight(int unit, int count, int extend) {
		
		getActiveDocument();
		KeyStrokeAction action = null;
		if (count < 0) {
			count = 0;
		}
		if (extend < 0 || extend > 1) {
			extend = 0;
		}
		if (extend == 0) {
			switch (unit) {
				case 1:
					action = new KeyStrokeAction(0, 39, editor);
					break;
				case 11:
				case 16:
					break;
				case 15:
					action = new KeyStrokeAction(2, 39, editor);
					break;
				default:
					throw new MacroRunException("常量不存在: " + unit);
			}
		} else if (extend == 1) {
			switch (unit) {
				case 1:
					action = new KeyStrokeAction(1, 39, editor);
					break;
				case 11:
				case 16:
					break;
				case 15:
					action = new KeyStrokeAction(3, 39, editor);
					break;
				default:
					throw new MacroRunException("常量不存在: " + unit);
			}
		}
		for (int i = 0; i < count && (i == 0 || !checkUpOffset()); i++) {
			if (unit == 16) {
				// Right moves pass false to moveHorizontally for unit 16.
				DocumentViewUtils.moveHorizontally(editor, false);
			} else if (action != null) {
				editor.getCaret().setKeyFlag(true);
				action.actionPerformed(null);
			}
		}
		editor.getActionHandler().updateView(editor, 15);
	}
	
	/**
	 * 移动选区的结束位置
	 * @param unit 移动单位
	 * @param count 移动次数，负数为向左
	 */
	
	public static void moveEnd(int unit, int count) {
		
		getActiveDocument();
		// The default action is a right press with first argument 1, which units 16 and
		// non-negative unit 1 use; non-negative unit 15 switches the first argument to 3. Units 5,
		// 10 and 11 instead call moveEndBy with codes 0, 5 and 3 and return without refreshing the
		// view.
		KeyStrokeAction action = new KeyStrokeAction(1, 39, editor);
		switch (unit) {
			case 1:
				if (count >= 0) {
					action = new KeyStrokeAction(1, 39, editor);
					break;
				}
				moveLeft(1, Math.abs(count), 0);
				break;
			case 5:
				action.moveEndBy(0, count);
				return;
			case 10:
				action.moveEndBy(5, count);
				return;
			case 11:
				action.moveEndBy(3, count);
				return;
			case 15:
				if (count >= 0) {
					action = new KeyStrokeAction(3, 39, editor);
					break;
				}
				moveLeft(15, Math.abs(count), 0);
				break;
			case 16:
				break;
			default:
				throw new MacroRunException("常量不存在: " + unit);
		}
		// The loop presses |count| times and stops after the first press once the caret is at the
		// area start.
		int abs = Math.abs(count);
		if (action != null) {
			for (int i = 0; i < abs && (i == 0 || !checkUpOffset()); i++) {
				editor.getCaret().setKeyFlag(true);
				action.actionPerformed(null);
			}
		}
		editor.getActionHandler().updateView(editor, 15);
	}
	
	/**
	 * 移动选区的起始位置
	 * @param unit 移动单位
	 * @param count 移动次数
	 */
	
	public static void moveStart(int unit, int count) {
		
		getActiveDocument();
		// Each unit becomes a moveStartBy code: 1 to 1, 5 to 0, 6 to 4, 10 to 5, 11 to 3 and 15 to
		// 2. Unit 16 does nothing and any other unit raises an error; the action is never pressed,
		// it only carries the moveStartBy call.
		KeyStrokeAction action = new KeyStrokeAction(1, 39, editor);
		switch (unit) {
			case 1:
				action.moveStartBy(1, count);
				break;
			case 5:
				action.moveStartBy(0, count);
				break;
			case 6:
				action.moveStartBy(4, count);
				break;
			case 10:
				action.moveStartBy(5, count);
				break;
			case 11:
				action.moveStartBy(3, count);
				break;
			case 15:
				action.moveStartBy(2, count);
				break;
			case 16:
				break;
			default:
				throw new MacroRunException("常量不存在: " + unit);
		}
		// The key flag and the view refresh follow for every accepted unit, including 16.
		editor.getCaret().setKeyFlag(true);
		editor.getActionHandler().updateView(editor, 15);
	}
	
	private static int getType(int unit, int extend) {
		
		// Combines two flags into 0..3: extend 1 contributes 1 and any unit other than 1
		// contributes 2. Unit 1 with extend 1 gives 1 and unit 5 with extend 1 gives 3, matching
		// the first arguments the move methods pass to KeyStrokeAction.
		int extendFlag = extend == 1 ? 1 : 0;
		int unitFlag = unit == 1 ? 0 : 1;
		int type = 0;
		if (extendFlag != 0 && unitFlag != 0) {
			type = 3;
		} else if (extendFlag != 0 && unitFlag == 0) {
			type = 1;
		} else if (extendFlag == 0 && unitFlag != 0) {
			type = 2;
		}
		return type;
	}
	
	public static void formatFont(FontAttribute fontAttribute) {
		
		setFontAttribute(fontAttribute);
	}
	
	public static void formatParagraph(ParagraphAttribute paragraphAttribute) {
		
		setParagraphAttribute(paragraphAttribute);
	}
	
	/**
	 * 获取当前位置的字符格式
	 */
	
	public static FontAttribute getFontAttribute() {
		
		getActiveDocument();
		// Wraps the character style at the selection start with the application found from the
		// editor's main control and the active workbook.
		return new FontAttribute(ApplicationFactory.getApplication(editor.getMainControl()),
				Application.getWorkbooks().getActiveWorkbook(), DocumentActions.getCharStyle(editor, start));
	}
	
	/**
	 * 获取选择区域的边框属性
	 */
	
	public static BorderAttribute getBorderAttribute() {
		
		getActiveDocument();
		// The border and shading getters read from start to the editor's selection end, passing 0
		// as the final argument.
		return new BorderAttribute(ApplicationFactory.getApplication(editor.getMainControl()),
				Application.getWorkbooks().getActiveWorkbook(),
				DocumentActions.getBorderAttributeAt(editor, start, editor.getSelectionEnd(), 0));
	}
	
	/**
	 * 获取选择区域的底纹属性
	 */
	
	public static ShadingAttribute getShadingAttribute() {
		
		getActiveDocument();
		return new ShadingAttribute(ApplicationFactory.getApplication(editor.getMainControl()),
				Application.getWorkbooks().getActiveWorkbook(),
				DocumentActions.getShadingAttributeAt(editor, start, editor.getSelectionEnd(), 0));
	}
	
	/**
	 * 获取当前位置的页面边框属性
	 */
	
	public static PageBorderAttribute getPageBorderAttribute() {
		
		getActiveDocument();
		return new PageBorderAttribute(ApplicationFactory.getApplication(editor.getMainControl()),
				Application.getWorkbooks().getActiveWorkbook(), DocumentActions.getPageBorderAttributeAt(editor, start));
	}
	
	/**
	 * 按单位移动到起始位置
	 * @param unit 移动单位
	 * @param extend 1 为扩展选区
	 */
	
	public static void homeKey(int unit, int extend) {
		
		getActiveDocument();
		// The current table is looked up in advance, but only unit 8 needs it; moving to a table
		// boundary outside a table raises an error.
		TableModel table = mainDocument.getModel().getTableStore().getCurrentTable();
		KeyStrokeAction action;
		// Units 5, 8 and 12 map to first arguments 0, 8 and 2, each raised by one when extend is 1
		// (1, 9 and 3). Other units return quietly, and any extend other than 1 acts as 0.
		switch (unit) {
			case 5:
				if (extend == 1) {
					action = new KeyStrokeAction(1, 36, editor);
					break;
				}
				action = new KeyStrokeAction(0, 36, editor);
				break;
			case 8:
				if (table == null) {
					throw new MacroRunException("不在表格内!");
				}
				if (extend == 1) {
					action = new KeyStrokeAction(9, 36, editor);
					break;
				}
				action = new KeyStrokeAction(8, 36, editor);
				break;
			case 12:
				if (extend == 1) {
					action = new KeyStrokeAction(3, 36, editor);
					break;
				}
				action = new KeyStrokeAction(2, 36, editor);
				break;
			default:
				return;
		}
		editor.getCaret().setKeyFlag(true);
		action.actionPerformed(null);
		editor.getActionHandler().updateView(editor, 15);
	}
	
	/**
	 * 按单位移动到结束位置
	 * @param unit 移动单位
	 * @param extend 1 为扩展选区
	 */
	
	public static void endKey(int unit, int extend) {
		
		getActiveDocument();
		TableModel table = mainDocument.getModel().getTableStore().getCurrentTable();
		KeyStrokeAction action;
		// Same unit and extend mapping as homeKey(unit, extend), with the key code this method
		// always sends.
		switch (unit) {
			case 5:
				if (extend == 1) {
					action = new KeyStrokeAction(1, 35, editor);
					break;
				}
				action = new KeyStrokeAction(0, 35, editor);
				break;
			case 8:
				if (table == null) {
					throw new MacroRunException("不在表格内!");
				}
				if (extend == 1) {
					action = new KeyStrokeAction(9, 35, editor);
					break;
				}
				action = new KeyStrokeAction(8, 35, editor);
				break;
			case 12:
				if (extend == 1) {
					action = new KeyStrokeAction(3, 35, editor);
					break;
				}
				action = new KeyStrokeAction(2, 35, editor);
				break;
			default:
				return;
		}
		editor.getCaret().setKeyFlag(true);
		action.actionPerformed(null);
		editor.getActionHandler().updateView(editor, 15);
	}
	
	public static TextRange goTo(int what, int which, int count, String name) {
		
		// Delegates to a freshly resolved selection range's goTo2 method with true as the last
		// argument.
		return getRange().goTo2(what, which, count, name, true);
	}
	
	/**
	 * 将选区移动或扩展到指定单位的结尾
	 * @param unitValue 移动单位
	 * @param extendValue 1 为扩展选区
	 */
	
	public static int endOf(Object unitValue, Object extendValue) {
		
		// Uses a freshly resolved range. Arguments that are not Integer count as 0, and unit 0
		// reaches the default branch, which returns without moving.
		TextRange range = getRange();
		range.isProtected();
		int unit = unitValue instanceof Integer ? ((Integer) unitValue).intValue() : 0;
		int extend = extendValue instanceof Integer ? ((Integer) extendValue).intValue() : 0;
		// Moves go through the main document editor even when the range is in shape text, since
		// docEditor comes from mainDocument.
		TextEditor docEditor = mainDocument.getEditor();
		TableModel table = mainDocument.getModel().getTableStore().getCurrentTable();
		Object target = null;
		long rangeStart = range.getMTextRange().getStart();
		long offset = 0L;
		KeyStrokeAction action;
		switch (unit) {
			// Units 5, 8 and 12 press keys with the same mapping as endKey(unit, extend).
			case 5:
				if (extend == 1) {
					action = new KeyStrokeAction(1, 35, docEditor);
					break;
				}
				action = new KeyStrokeAction(0, 35, docEditor);
				break;
			case 6:
				{
					// Unit 6 targets the end of the range's last paragraph; extend 1 selects from
					// the range start to there, otherwise the caret moves there.
					long paragraphEnd = range.getParagraphs().getLast().getRange().getMTextRange().getEnd();
					if (extend == 1) {
						mainDocument.getModel().createRange(rangeStart, paragraphEnd).select();
					} else {
						mainDocument.getModel().moveCaretTo(paragraphEnd);
					}
					return 0;
				}
			case 8:
				if (table == null) {
					throw new MacroRunException("不在表格内!");
				}
				if (extend == 1) {
					action = new KeyStrokeAction(9, 35, docEditor);
					break;
				}
				action = new KeyStrokeAction(8, 35, docEditor);
				break;
			case 10:
				{
					// Unit 10 is only allowed in the body segment, kind 0. It looks up the model
					// index at the range end and targets the start offset of the entry
					// getParagraphAt returns for that index.
					if (range.getMTextRange().getSegmentKind() != 0) {
						throw new MacroRunException("非正文");
					}
					long end = range.getEnd();
					int index = mainDocument.getModel().getParagraphIndex(end);
					long sectionStart = mainDocument.getModel().getParagraphAt(index).getRange().getStartOffset();
					if (extend == 1) {
						mainDocument.getModel().createRange(rangeStart, sectionStart).select();
					} else {
						mainDocument.getModel().moveCaretTo(sectionStart);
					}
					return 0;
				}
			case 11:
				{
					// Unit 11 targets the end of the last sentence in the range; with no sentences
					// nothing moves.
					TextRange[] allRanges = range.getSentences().getAllRanges();
					if (allRanges != null && allRanges.length > 0) {
						long sentenceEnd = allRanges[allRanges.length - 1].getMTextRange().getEnd();
						if (extend == 1) {
							mainDocument.getModel().createRange(rangeStart, sentenceEnd).select();
						} else {
							mainDocument.getModel().moveCaretTo(sentenceEnd);
						}
					}
					return 0;
				}
			case 12:
				if (extend == 1) {
					action = new KeyStrokeAction(3, 35, docEditor);
					break;
				}
				action = new KeyStrokeAction(2, 35, docEditor);
				break;
			default:
				return 0;
		}
		docEditor.getCaret().setKeyFlag(true);
		action.actionPerformed(null);
		docEditor.getActionHandler().updateView(docEditor, 15);
		// Always returns 0, whatever unit was handled.
		return 0;
	}
	
	public static void typeBackspace() {
		
		backspaceKey();
	}
	
	public static void tabKey() {
		
		tabKey(0);
	}
	
	public static void shiftTabKey() {
		
		tabKey(1);
	}
	
	public static void hyperlinkNewFile(String fileName, int type, int option) {
		
	}
	
	public static void setTableShading(ShadingAttribute shadingAttribute) {
		
	}
	
	public static void insertNumber(String numberValue) {
		
		// Parses the text as an int, so non-numeric input throws NumberFormatException, and
		// inserts the number with the fixed style string \* Arabic.
		insertNumber(Integer.parseInt(numberValue), "\\* Arabic");
	}
	
	public static void insertEndNote(long offset, String text, int type) {
		
	}
	
	public static void insertFootNote(long offset, String text, String mark, int type) {
		
	}
	
	public static void insertField2(int type, int index, int option) {
		
	}
	
	/**
	 * 以指定字体插入给定编码的字符
	 */
	
	public static void insertSymbol(int characterCode, String fontName) {
		
		// A null or empty font name is an error here, unlike insertSymbol(String, String), where
		// an empty name means no font.
		if (fontName != null && !fontName.equals("")) {
			// Character.toChars gives two chars for a supplementary code point and throws
			// IllegalArgumentException for an invalid one.
			char[] chars = Character.toChars(characterCode);
			insertSymbol(new String(chars), fontName);
			return;
		}
		throw new MacroRunException("参数不能为空: fontname");
	}
	
	public static void insertEndNote(long offset, String text, String mark, int type) {
		
	}
	
	public static void unLinkField() {
		
	}
	
	public static void setCharacterBorder(WpBaseBorderAttribute borderAttribute) {
		
		// Sets apply type 1 on the caller's object before the shared border path;
		// setParagraphBorder uses 0.
		borderAttribute.setApplyType(1);
		setBorderAttribute(borderAttribute);
	}
	
	public static void replace(boolean all) {
		
	}
	
	public static void insertFieldPage() {
		
	}
	
	public static void clearFormatPara() {
		
		clearFormat();
	}
	
	public static void TCConverterSC() {
		
		TCSCConverter(false);
	}
	
	public static void insertTime(int index, boolean isUpdate) {
		
	}
	
	public static void insertShortcutEndNote() {
		
	}
	
	public static void hiddenText(boolean hidden) {
		
	}
	
	public static void wordCount() {
		
		wordCount(false);
	}
	
	public static void insertComponent(int type, float x, float y, float width, float height) {
		
	}
	
	/**
	 * 在页眉页脚中插入时间
	 */
	
	public static void insertPreviewTime() {
		
		getActiveDocument();
		// Header and footer are shown first, then the time is inserted with pattern HH:mm:ss,
		// reset true and update false.
		ActiveDocument.showHeaderFooter(true);
		insertTime("HH:mm:ss", true, false);
	}
	
	public static void setFontForegroundColor(int r, int g, int b) {
		
		setForeground(r, g, b);
	}
	
	public static void setPreview(int type) {
		
	}
	
	public static void setFootNoteOption(int footNoteOption, int startAt, int section) {
		
	}
	
	public static void setBulletedNumber(WordBulletLevel level, boolean continueList) {
		
		setBulletedNumber(level, continueList, 0);
	}
	
	/**
	 * 在页眉页脚中插入日期域
	 */
	
	public static void insertPreviewDate() {
		
		getActiveDocument();
		ActiveDocument.showHeaderFooter(true);
		// Field type 76 with a fixed DATE code; insertFieldDate uses the same type with a
		// different format string.
		insertField(76, "DATE \\@ yyyy-MM-dd");
	}
	
	public static void setOutlinedNumber(WordBulletLevel[] levels, boolean continueList) {
		
		setOutlinedNumber(levels, continueList, 0);
	}
	
	public static void resetFontFormat() {
		
		clearFormat();
	}
	
	public static void setParagraphBorder(WpBaseBorderAttribute borderAttribute) {
		
		borderAttribute.setApplyType(0);
		setBorderAttribute(borderAttribute);
	}
	
	public static void replaceAll() {
		
	}
	
	public static void showHeading(int level) {
		
		ActiveDocument.showHeading(level);
	}
	
	public static void insertSsTable(int rows, int columns) {
		
	}
	
	/**
	 * 光标移至下一个域
	 */
	
	public static void gotoNextField() {
		
		getActiveDocument();
		Document actDoc = Application.getWorkbooks().getActiveDocument();
		long position = actDoc.getOffset();
		// Finds the section that holds the active document's offset and calls gotoPosition on its
		// base text with kind 7. gotoPreviousField differs only in passing 0 instead of 1.
		actDoc.getSection(editor.getDocument().getSectionIndex(position)).getBaseText().gotoPosition(7, 1, 1, "");
	}
	
	public static void setParagraphLeftIndent(float indent) {
		
	}
	
	public static void clearContents() {
		
		clearContent();
	}
	
	/**
	 * 在指定位置插入视频
	 * @param videoName - 视频文件的路径和文件名。
	 */
	
	public static void insertVideo(String videoName, float nWidth, float nHeight) {
		
		if (videoName == null || videoName.equals("")) {
			return ;
		}
		
		getActiveDocument();
		// Video files are checked with category 2 before insertion at the selection start.
		Utilities.checkFileSuitable(videoName, 2);
		DocumentActions.insertVideoAt(editor, start, videoName, nWidth, nHeight);
	}
	
	public static void setUnderline(boolean underline) {
		
		getActiveDocument();
		// true applies underline style 2 in black and false applies style 0; both go through the
		// range-checked setUnderline.
		if (underline) {
			setUnderline(2, Color.BLACK);
		} else {
			setUnderline(0, Color.BLACK);
		}
	}
	
	public static void clearFormats() {
		
		clearFormat();
	}
	
	public static void showAllHeadings() {
		
		ActiveDocument.showAllHeadings();
	}
	
	/**
	 * 显示编辑标记
	 */
	
	public static void showMark() {
		
		getActiveDocument();
		// Turns on edit-mark display through the application context's action manager rather than
		// through the editor.
		AppContext2.current.getActionManager().setShowMarks(AppContext2.current, true);
	}
	
	public static void insertFootNote(long offset, String text, int type) {
		
	}
	
	public static void setFontSubsript(boolean isSubscript) {
		
		setSubscript(isSubscript);
	}
	
	public static void hideComment() {
		
	}
	
	public static void setLineSpacingType(int type) {
		
	}
	
	public static void delPreviousWord() {
		
		ctrlBackspaceKey();
	}
	
	public static void delNextWord() {
		
		ctrlDeleteKey();
	}
	
	public static void showFormating(boolean value) {
		
		ActiveDocument.showFormating(value);
	}
	
	public static void SCConverterTC() {
		
		TCSCConverter(true);
	}
	
	/**
	 * 设置选择区域的边框
	 */
	
	public static void setSectionBorder(WpBaseBorderAttribute borderAttribute) {
		
		// Like setBorderAttribute, but it forces apply type 1 on the caller's object first.
		if (borderAttribute == null) {
			return ;
		}
		
		getActiveDocument();
		borderAttribute.setApplyType(1);
		BorderData bList = borderAttribute.getMBorderAttribute();
		bList.setApplyToTable(false);
		DocumentActions.applyListFormat(editor, start, mainDocument.getEditor().getSelectionEnd(), bList);
	}
	
	public static void showProperty() {
		
	}
	
	public static WpPageSetup getWpPageSetup() {
		
		return getPageSetup();
	}
	
	public static void previousRevision() {
		
		previousChangeOrComment();
	}
	
	public static void setFontForegroundColor(Color color) {
		
		setForeground(color);
	}
	
	/**
	 * 设置文字效果
	 * @param type 效果类型
	 * @param value 是否应用
	 * @param color 阳文、阴文使用的颜色
	 */
	
	public static void setTextFormat(int type, boolean value, Color color) {
		
		// Only types 4..12 pass this check. The switch sets one effect on a fresh FontAttribute
		// and applies it through formatFont; emboss (8) and engrave (9) also set the given colour
		// as foreground. The indices match the ones the set... methods pass to setFontEffect.
		if (type >= 4 && type <= 12) {
			FontAttribute fontAttribute = new FontAttribute();
			switch (type) {
				case 1:
					fontAttribute.setTridimension(value);
					break;
				case 4:
					fontAttribute.setDoubleStrikeThrough(value);
					break;
				case 5:
					fontAttribute.setSuperscript(value);
					break;
				case 6:
					fontAttribute.setSubscript(value);
					break;
				case 7:
					fontAttribute.setFontShadow(value);
					break;
				case 8:
					fontAttribute.setForeground(color);
					fontAttribute.setEmboss(value);
					break;
				case 9:
					fontAttribute.setForeground(color);
					fontAttribute.setEngrave(value);
					break;
				case 10:
					fontAttribute.setSmallCaps(value);
					break;
				case 11:
					fontAttribute.setAllCaps(value);
					break;
				case 12:
					fontAttribute.setHidden(value);
					break;
				default:
					break;
			}
			formatFont(fontAttribute);
			return;
		}
		throw new MacroRunException("常量不存在: " + type);
	}
	
	/**
	 * 设置文字底纹
	 */
	
	public static void setCharacterShading(ShadingAttribute shadingAttribute) {
		
		if (shadingAttribute == null) {
			return ;
		}
		
		// shadingApplyTo 1 is set on the caller's object before the document is resolved.
		shadingAttribute.setShadingApplyTo(1);
		getActiveDocument();
		DocumentActions.applyTableFormat(editor, start, mainDocument.getEditor().getSelectionEnd(), shadingAttribute.getMShadingAttribute());
	}
	
	/**
	 * 插入时间域
	 */
	
	public static void insertFieldTime() {
		
		// Field type 80 with a fixed TIME code that carries a MERGEFORMAT switch.
		insertField(80, "TIME \\@ \"HH:mm:ss\" \\* MERGEFORMAT ");
	}
	
	public static void viewCode() {
		
	}
	
	/**
	 * 按给定边框设置页面边框
	 */
	
	public static void setPageBorder(WpBaseBorderAttribute borderAttribute) {
		
		if (borderAttribute == null) {
			return ;
		}
		
		getActiveDocument();
		// Builds a new page border with apply type 0 and copies the line type, colour and width of
		// sides 0..3 from the given attribute.
		PageBorderAttribute pageBorder = new PageBorderAttribute();
		pageBorder.setApplyType(0);
		pageBorder.setBorderLineType(1, borderAttribute.getBorderLineType(1));
		pageBorder.setBorderLineType(0, borderAttribute.getBorderLineType(0));
		pageBorder.setBorderLineType(2, borderAttribute.getBorderLineType(2));
		pageBorder.setBorderLineType(3, borderAttribute.getBorderLineType(3));
		pageBorder.setBorderLineColor(1, borderAttribute.getBorderLineColor(1));
		pageBorder.setBorderLineColor(0, borderAttribute.getBorderLineColor(0));
		pageBorder.setBorderLineColor(2, borderAttribute.getBorderLineColor(2));
		pageBorder.setBorderLineColor(3, borderAttribute.getBorderLineColor(3));
		pageBorder.setBorderLineWidth(1, borderAttribute.getBorderLineWidth(1));
		pageBorder.setBorderLineWidth(0, borderAttribute.getBorderLineWidth(0));
		pageBorder.setBorderLineWidth(2, borderAttribute.getBorderLineWidth(2));
		pageBorder.setBorderLineWidth(3, borderAttribute.getBorderLineWidth(3));
		DocumentActions.applyImageFormat(editor, start, mainDocument.getEditor().getSelectionEnd(), pageBorder.getMPageBorderAttribute());
	}
	
	/**
	 * 设置段落底纹
	 */
	
	public static void setParagraphShading(ShadingAttribute shadingAttribute) {
		
		if (shadingAttribute == null) {
			return ;
		}
		
		shadingAttribute.setShadingApplyTo(0);
		getActiveDocument();
		DocumentActions.applyTableFormat(editor, start, mainDocument.getEditor().getSelectionEnd(), shadingAttribute.getMShadingAttribute());
	}
	
	public static void insertShortcutFootNote() {
		
		getActiveDocument();
		insertFootNote(mainDocument.getEditor().getCaretPosition(), UIConstants.FONT_SCHEME[2], 0);
	}
	
	public static void find(boolean value) {
		
	}
	
	/**
	 * 插入页码
	 */
	public static void insertPreviewPage() {
		getActiveDocument();
		editor.getActions().insertPreviewPageAction(editor);
	}
	
	public static void runThesaurusMacro(){

	} 
	
	/**
	 * 以当前字体在光标处插入给定编码的字符
	 * @param typeNumber - 字符编码
	 */
	
	public static void insertSymbol(int typeNumber) {
		
		// Reads the font family at the selection start and inserts the code point in that family.
		// An empty family skips the availability check, and an unknown one inserts nothing.
		FontAttribute font =getFontAttribute();
		
		char[] in = Character.toChars(typeNumber);
		String value = new String(in);
		
		insertSymbol(value, font.getFontFamily());
	}
	
	/**
	 * 在文档中插入域
	 * @param docLabelType  - 域的类型
	 * @param labelIndex      - 域代码的索引
	 * @param labelOption     - 域代码的选项
	 */
	
	public static void insertField(int docLabelType, int labelIndex, int labelOption) {
		
		getActiveDocument();
		// Builds the field code text from type, index and option, then derives the field character
		// code from type and index.
		String value = DocumentActions.buildDocInfoLabel(docLabelType, labelIndex, labelOption);
		
		Document actDoc = Application.getWorkbooks().getActiveDocument();
		long position = actDoc.getOffset();
		Fields field = actDoc.getFields();
		int fieldType = DocumentActions.getFieldCharCode(docLabelType, labelIndex);
		
		// The active document's offset is passed as both position arguments, together with the
		// field character code and text.
		field.getMFields().a(position, position, fieldType, value);
	}
	
	/**
	 * 切换页眉页脚视图
	 */
	
	public static void altHeaderFooterView(){
		
		getActiveDocument();
		editor.getActions().altHeaderFooterAction(editor, 0);		
	}
	
	/**
	 * 光标移至上一个域
	 */
	
	public static void gotoPreviousField(){
		
		getActiveDocument();

		Document actDoc = Application.getWorkbooks().getActiveDocument();
		long position = actDoc.getOffset();			
		actDoc.getSection(editor.getDocument().getSectionIndex(position)).getBaseText().gotoPosition(7, 0, 1, ""); 
	}
	
	
	/**
	 * 在文档中插入模板域
	 * @param docLabelType  - 域的类型
	 * @param labelIndex      - 域代码的索引
	 * @param labelOption     - 域代码的选项
	 * @param labelName     - 模板文件名
	 */
	
	public static void insertTemplateField(int docLabelType, int labelIndex, int labelOption, String labelName) {
		
		getActiveDocument();
		// The label is built with fixed type 4 and the template file name, then placed at the
		// active document's offset with code 126.
		String value = DocumentActions.buildOptionLabel(4, labelIndex, labelOption, labelName);
		
		Document actDoc = Application.getWorkbooks().getActiveDocument();
		long position = actDoc.getOffset();			
		actDoc.getFields().getMFields().a(position, position, 126, value);

	}

	/**
	 * 将文本转换为表格
	 * @param separatorChar - 用于分隔列的分隔符
	 * @param insertColumn       - 表格的列数
	 * @param insertRow        - 表格的行数
	 * @param columnWidth - 列宽
	 * @param alignType - 对齐方式
	 */
	
	public static void textToTable(char separatorChar, int insertColumn, int insertRow, float columnWidth, int alignType) {
		
		getActiveDocument();
		Document actDoc = Application.getWorkbooks().getActiveDocument();
		long position = actDoc.getOffset();	
		
		// The table is built from the caret offset over the selection length and split on
		// separatorChar, with -1 and the column count as the remaining arguments. Rows, column
		// width and a one-element alignment array are applied afterwards.
		TableModel tables = actDoc.getTables().getMTables().insertTable(position, actDoc.getSelectionEnd() - actDoc.getSelectionStart(), separatorChar, -1, insertColumn);
		tables.setRows(insertRow);
		tables.getColumns().setWidth(columnWidth);
		int[] align = {alignType};
		tables.setTableAlignment(align);
	}
	
	public static void setPhonetic(String size, int alignment){
		
	}
	
	/**
	 * 设置单元格的底纹属性
	 * @param shadingAttribute - 底纹属性
	 */

	public static void setCellShading(ShadingAttribute shadingAttribute){
		
		if (shadingAttribute == null) {
			return ;
		}
		
		shadingAttribute.setShadingApplyTo(2);
		getActiveDocument();
		DocumentActions.applyTableFormat(editor, start, mainDocument.getEditor().getSelectionEnd(), shadingAttribute.getMShadingAttribute());
	}
	
	/**
	 * 将表格转换为文字
	 * @param separatorChar 用于分隔列的分隔符
	 */

	public static void tableToText(char separatorChar) {
		
		getActiveDocument();
		Document actDoc = Application.getWorkbooks().getActiveDocument();
		long position = actDoc.getOffset();
		
		// Converts the table at the active document's offset to text, separated by separatorChar,
		// with true as the last argument.
		actDoc.getTables().getMTables().convertToText(position, separatorChar, true);
	}
	
	/**
	 * 在当前位置插入日期
	 * @param index - 日期格式
	 * @param isUpdateLater 是否自动更新
	 */
	
	public static void insertDate(int index, boolean isUpdateLater){
		
		getActiveDocument();
		long position = mainDocument.getEditor().getCaretPosition();

		// Starts from an empty attribute set and fills it from a default CharacterStyle through
		// the model's CellFormat. The date field goes at the caret with an empty pattern and false
		// as its fifth argument.
		AttributeSet2 props = new AttributeSet2();
		props = EditorHelper.applyAttributes(
				editor.getDocument().getEditor(), props,
				new CharacterStyle());

		editor.getActions().insertDateField(editor, position, "",
				isUpdateLater, false, props);
	}

	public static FindReplace getFindReplace() {
		
		return null;
	}
	
	/**
	 * 设置当前段落的段前间距
	 * @param space - 段前间距
	 */
	
	public static void spaceBefore(float space) {

		getActiveDocument();
		// The caret is turned into an offset inside its section before the paragraph cursor is
		// looked up: caret 150 in a section starting at 100 gives 50. The change is written back
		// with setAttributes(..., true); when no cursor is found, nothing happens.
		long index = editor.getCaretPosition();
		SectionModel runTable = Application.getWorkbooks().getActiveDocument().getMDocument().getModel().getSectionAt(index);
		ParagraphCursor curp = runTable.getParagraphCursor(index - runTable.getStartOffset());
		if (curp != null) {
			ParagraphAttributes pattr = curp.getAttributes();
			pattr.setSpaceBefore(space);
			curp.setAttributes(pattr, true);
		}
	}
	
	public static void showShortcut(){
		
	}
	
	/**
	 * 插入日期域
	 */
	
	public static void insertFieldDate(){
		
		insertField(76, "DATE \\@ \"yyyy-MM-d\"  \\* MERGEFORMAT ");
	}
	
	/**
	 * 转至下一处修订
	 */
	
	public static void nextRevision(){
		
		nextChangeOrComment();
	}
	
	
	/**
	 * 设定当前段落的默认制表位
	 */
	
	public static void defaultTabStop(float paragraphspace, int size) {
		
		getActiveDocument();
		long position = editor.getCaretPosition();
	
		SectionModel runTable  = Application.getWorkbooks().getActiveDocument().getMDocument().getModel().getSectionAt(position);		
		// Uses the same section-relative cursor lookup as spaceBefore and changes the default tab
		// stop only when a cursor is found.
		ParagraphCursor curp = runTable.getParagraphCursor(position - runTable.getStartOffset());
		if (curp != null) {
			curp.getTabStops().setDefault(paragraphspace,size);
		}
	}
	
	public static void setEndNoteOption(int endNoteOption, int startAt, int section) {
		
	}
	
	public static void setGotoNextField(boolean isChecked) {
		
	}
	
	/**
	 * 粘贴为超链接
	 */
	
	public static void pasteSpecial(int dataFormat) {
		
		getActiveDocument();
		// Sends the same pasteAsHyperlink action as pasteAsHyperlink().
		editor.getActions().pasteAsHyperlink(editor);
	}
	
	public static void designMode(boolean b) {
		
	}
	
	/**
	 * 设置字体大小
	 */

	public static void setFontSize(int type) {
		
		getActiveDocument();
		// Reads the font attributes at the caret, sets the size and applies them from the caret
		// over the selection length (end - start), with false as the last argument.
		long position = mainDocument.getEditor().getCaretPosition();
		long length = mainDocument.getEditor().getSelectionEnd() - mainDocument.getEditor().getSelectionStart();
	
		FontAttributes xAttrib = mainDocument.getModel().getFontAttributesAt(position);
		xAttrib.setFontSize(type);
		DocumentActions.applyFontAttributes(editor, position, length, xAttrib, false);
	}
	
	
	/**
	 * 以字节数组的形式返回选择区域的内容
	 * @return byte[] : 文档的字节流
	 */

	public static byte [] getDataAsByteArray() throws IOException {
		
		getActiveDocument();
		// Builds a fresh workbook document in the current application context and creates an empty
		// document inside it. It then exports editor's current clip item into a new TextEditor on
		// that model and serializes the whole container; null is returned when no model is built.
		Document2 binder = new WorkbookDocument(AppContext2.current);
		DocumentModel xDocModel = createDocument(binder);
		
		if (xDocModel != null) {
			ClipItem clipItem = ClipSession.ClipHelper.getClipItem(editor);
			ClipSession.ClipHelper.exportClip(
							new TextEditor(xDocModel, 2), clipItem, new long[2]); 	
			// Serialization covers the whole binder, so the bytes hold the container together with
			// the exported content.
			return binder.getApp().getSerializer().serialize(binder);
		}
		return null;
	}
	
	/**
	 * 在给定的容器中创建一个空文档
	 */
	
	private static DocumentModel createDocument(Document2 binder) {
		binder.reserveSize(1073741824);
		
		// Entry 1 becomes the document package; its size at creation is kept as version and stored
		// in attributes[2].
		DoorData pkg = binder.createEntry(1);
		int version = pkg.size();
		
		pkg.setName(binder.getApp().getFactory().createName(binder, 1));
		
		DoorData poi = binder.createEntryById(600001);
		// The single custom record has three parts: a six-int attribute array, an eight-int edit
		// state with slot 1 set to 1, and the package name. The same three parts are written into
		// entry 600001 under key 6 at slots 2, 3 and 4, after slot 1 is set to 1.
		Object[] record = new Object[3];
		int[] attributes = new int[6];
		attributes[1] = 1;
		attributes[2] = version;
		attributes[3] = -1;
		attributes[4] = -1;
		attributes[5] = -1;
		record[0] = attributes;
		int[] editState = new int[8];
		editState[1] = 1;
		record[1] = editState;
		record[2] = pkg.getName();
		binder.setCustomRecords(new Object[][]{record});
		
		poi.putInt(6, 1, 1);
		int index = 2;
		poi.putObject(6, index + 2, record[2]);
		poi.putObject(6, index, record[0]);
		poi.putObject(6, index + 1, record[1]);
		
		// The document model is built from the package through the navigation service and returned
		// to getDataAsByteArray.
		return EditorHelper.getNavigationService().buildDocument(pkg);
	}

	
	/**
	 * 根据所提供的字节数组创建临时文档，并将其内容插入到当前文档中
	 * @param data : 包含文档数据的字节数组
	 */

	public static void createDataFromByteArray(byte [] data) throws IOException {
		
		getActiveDocument();

		// The bytes are opened as a temporary workbook named temp.eio; a null workbook means
		// nothing is inserted.
		Workbook xWorkBook = Application.getWorkbooks().createWorkbookFromByteArray(data, "temp.eio");
		if (xWorkBook != null) {
			
			try {
				Document[] xDocs = xWorkBook.getDocuments().getAllDocuments();
				// Only the first document is inserted, and only when it and its name are present;
				// its content is read from the temporary workbook's file path.
				if (xDocs[0] != null && xDocs[0].getName() != null) {
					mainDocument.getModel()
							.insertFromFile(0, 3,
									xWorkBook.getAbsolutePath(), xDocs[0].getName(), 0);
				}

			} finally {
				// 释放资源
				xWorkBook.close();
				// The finally block closes the temporary workbook and removes its file even when
				// the insert throws.
				deleteFile(xWorkBook);
			}
		}
	}

	/** 删除临时文件
	 * @param xWorkBook
	 */

	private static void deleteFile(Workbook xWorkBook) {
		// Deletes the file only when it exists; the boolean result of File.delete is not checked.
		File ff = new File(xWorkBook.getAbsolutePath());
		if (ff.exists()) {
			ff.delete();
		}
	}
	
	/**
	 * 在当前选定内容中插入批注并设置作者
	 * @param value 作者
	 */
	public static Comment addComment(String value)  {

		// Same flow as insertComment, then sets the given author on the new edit comment before
		// returning it.
		getActiveDocument2();
			if (EditorHelper.getStyleIndex(start) == 0) {
				editor.getActions().insertComment(editor);
				Workbook book = Application.getWorkbooks().getActiveWorkbook();
				Documents wpDocuments = book.getDocuments();
				Document mDocument = wpDocuments.getActiveDocument();
				Comment commentTemp = mDocument.getComments().getEditComment();
				if (commentTemp == null) {
					return null;
				} else {
					commentTemp.setAuthor(value);
					return commentTemp;
				}
			} else {
				throw new MacroRunException("此方法只能应用于正文部分");
			}

	}

	/**
	 * 获取当前批注的作者
	 */
	public static String getEditCommentAuthor(){

		// Reads the edit comment without resolving the selection, so no protection check applies;
		// a missing workbook, document or comment gives null.
		Workbook book = Application.getWorkbooks().getActiveWorkbook();
		if(book == null){
			return null;
		}
		Document activeDocument = book.getDocuments().getActiveDocument();
		if(activeDocument == null){
			return null;
		}

		Comment editComment = activeDocument.getComments().getEditComment();
		if(editComment == null){
			return null;
		}

		return editComment.getAuthor();
	}

	/**
	 * 获取当前批注
	 */

	public static Comment getEditComment(){

		Workbook book = Application.getWorkbooks().getActiveWorkbook();
		if(book == null){
			return null;
		}
		Document activeDocument = book.getDocuments().getActiveDocument();
		if(activeDocument == null){
			return null;
		}
		return activeDocument.getComments().getEditComment();
	}
	
	
	/**
	 * 获取选择区域内所有批注
	 */
	
	public static Comment[] getRangeComments(){

		Workbook book = Application.getWorkbooks().getActiveWorkbook();
		if(book == null){
			return null;
		}
		Document activeDocument = book.getDocuments().getActiveDocument();
		if(activeDocument == null){
			return null;
		}
		
		// These locals shadow the static start field and come from the active document's own
		// selection.
		long start = activeDocument.getSelectionStart();
		long end = activeDocument.getSelectionEnd();

		if (EditorHelper.getStyleIndex(start) == 0) {
			// A collapsed selection returns a one-element array with the comment at that position,
			// and a real range asks for every comment between start and end. Outside the body the
			// result is null.
			if (start == end) {
				return new Comment[] {activeDocument.getComments().getComment(start)};
			} else {
				return activeDocument.getComments().getRangeComments(start, end);
			}
		} else {
			return null;
		}
	}
	
	
	/**
	 * 获取当前批注所在的范围
	 */

	public static TextRange getEditCommentScope(){

		Workbook book = Application.getWorkbooks().getActiveWorkbook();
		if(book == null){
			return null;
		}
		Document activeDocument = book.getDocuments().getActiveDocument();
		if(activeDocument == null){
			return null;
		}

		Comment editComment = activeDocument.getComments().getEditComment();
		if(editComment == null){
			return null;
		}

		return editComment.getScope();
	}



	/**
	 *  清除选择区域的批注，并恢复原选区。
	 */
	public static void clearRangComment()  {

		Workbook book = Application.getWorkbooks().getActiveWorkbook();
		if(book == null){
			return ;
		}
		Document activeDocument = book.getDocuments().getActiveDocument();
		if(activeDocument == null){
			return ;
		}
		// The selection is captured before clearing and restored afterwards with length end -
		// start: start 20 and end 35 reselect 15 characters.
		long start = activeDocument.getSelectionStart();
		long end =activeDocument.getSelectionEnd();
		getActiveDocument();
		// The clear action comes from the active document's own editor but is given the editor the
		// resolve stored.
		activeDocument.getMDocument().getEditor().getActions().clearComment(editor);

		activeDocument.select(start,end-start);
	}
}
