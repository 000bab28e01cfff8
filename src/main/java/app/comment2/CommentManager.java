package app.comment2;

import game.commonkit.DlgUtility;
import emo.commonkit.font.FontUtils;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.ActionManager;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import app.view.text.caret.CaretState;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Container2;
import app.geom.render.LayoutNode;
import app.attrs.AttributeSet2;
import app.attrs.CellCursor;
import app.attrs.CellFormat;
import app.attrs.DecodedText;
import app.attrs.FtRangeAttr;
import app.doc.util.TextEditor;
import app.text.run.FlagUtil;
import app.editor.input.SelectionUtil;
import app.editor.input.ShapeViewHelper;
import app.text.layout3.LayoutElement;
import app.text.layout3.LayoutUtils;
import app.style2.TextEditUtil;
import app.shape.JalsaLioShape;
import app.layout4.JalsaLioLayout2;
import app.graphics.jalsalio.style.SelectionColors;
import ui.LayoutMetrics;
import ui.layout.metrics.s.ListMetrics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JScrollPane;

/**
 * 智能图形文本面板: 条目、选区与评论符的管理
 */

public class CommentManager {

	static AttributeSet2 defaultStyle;
	static AttributeSet2 markerStyle;
	
	static byte[] activeTypes;
	
	public static JalsaLioTextDialog host;
	
	static ArrayList selectedItems;
	static long[] selectionRange;
	static boolean disabled; // 没有条目时只插入一个空段
	public static boolean focusPending;
	static boolean active;
	static int focusState;
	
	public static int dirtyFlags;
	static boolean needsRefresh;
	static boolean allHidden;
	
	// cached marker images
    private static Image imageMiddle;
    private static Image imageStart;
    private static Image imageEnd;
	
	protected static ArrayList getSelectedItems() {
		return selectedItems;
	}

	protected static AttributeSet2 getDefaultStyle(TextEditor editor) {
        if (defaultStyle == null) {
			DocumentModel dml = editor.getDocument();
			CellFormat cf = dml.getEditor();
			defaultStyle = new AttributeSet2();
			cf.setFontName(defaultStyle, UIConstants.LATIN_FONT_NAME);
            cf.setAsianFontName(defaultStyle, UIConstants.ASIAN_FONT_NAME);
            cf.setFontSize(defaultStyle, 9.0F);
        }
        return defaultStyle;
	}

	protected static AttributeSet2 getMarkerStyle(TextEditor editor) {
        if (markerStyle == null) {
			DocumentModel dml = editor.getDocument();
			CellFormat cf = dml.getEditor();
			markerStyle = new AttributeSet2();
			cf.setReady(markerStyle, false);
            cf.setSpacing(markerStyle, DlgUtility.toModelUnits(ListMetrics.ITEM_SPACING));
            cf.setStarted(markerStyle, false);
            cf.setBoldWeight(markerStyle, DlgUtility.toModelUnits(ListMetrics.LINE_SPACING));
            cf.setLevel(markerStyle, 3);
        }
        return markerStyle;
	}
	
	/**
	 * 同一级范围的最后一段用剩余高度作为行距, 其余段用评论符样式
	 * @param editor
	 * @param itemIndex
	 * @param start
	 * @return
	 */
	protected static AttributeSet2 getSpanStyle(TextEditor editor, int itemIndex, long start,
			int mmin, int mmax) {
		int calc = (mmax - mmin + 1) * LayoutMetrics.LINE_HEIGHT; // 基于全部段推算
		if (calc >= ListMetrics.SPAN_HEIGHT) {
			return getMarkerStyle(editor);
		} else if (mmin == mmax || itemIndex == mmax) {
			CellFormat cf = editor.getDocument().getEditor();
			AttributeSet2 attrs = new AttributeSet2();
			cf.setReady(attrs, false);
			cf.setSpacing(attrs, DlgUtility.toModelUnits(ListMetrics.ITEM_SPACING));
			cf.setStarted(attrs, false);

			LayoutNode node = editor.getEditorUI().getRootBox().getRootNode();
			
			int mheight = 0;
			int mLineCount = 0;
			if (node instanceof Container2) {
				for (int i = mmin; i <= mmax - 1; i++) {
					LayoutNode obj = ((Container2) node).getChildAt(i, start);
					if (obj != null)
						mheight += (int) (obj.getHeight() + 0.5f) + 2 * ListMetrics.ITEM_SPACING;
				}
				
				LayoutNode mNode = ((Container2) node).getChildAt(itemIndex, start);
				if (mNode != null && mNode instanceof LayoutElement) {
					mLineCount += ((LayoutElement) mNode).getLineCount();
				}
			}
				
			int len = ListMetrics.SPAN_HEIGHT;
			if (mheight != 0) {
				int mCapacity = len - mheight; // 总容量里扣除前面各段用掉的高度
				len = mCapacity;
			}
			int offset = 14; // 单行高度
			int mmobjNew = Math.max(len, mLineCount == 1 ? LayoutMetrics.LINE_HEIGHT : mLineCount * offset);
			
			int newHeight = mheight < ListMetrics.SPAN_HEIGHT ? 
					mmobjNew - ListMetrics.SPAN_MARGIN - (mLineCount - 1) * offset : ListMetrics.ITEM_SPACING;
			
			JalsaLioItem marker = (JalsaLioItem) host.items.get(itemIndex);
			marker.setScale(newHeight);
			
			cf.setBoldWeight(attrs, DlgUtility.toModelUnits(newHeight));
			cf.setLevel(attrs, 3);
			return attrs;
		}
		return getMarkerStyle(editor);
	}
	
	
	protected static void addType(byte style) {
		if (activeTypes == null) {
			activeTypes = new byte[1];
			activeTypes[0] = style;
		} else {
			if (containsType(style))
				 return;
			int length = activeTypes.length;
			byte[] temp = new byte[length + 1];
			System.arraycopy(activeTypes, 0, temp, 0, length);
			temp[length] = style;
			activeTypes = temp;
		}
	}
	
	private static boolean containsType(byte style) {
		int count = activeTypes.length;
		for (int i = 0; i < count; i++) {
			if (activeTypes[i] == style)
				 return true;
		}
		return false;
	}
	
	protected static long insertComment(TextEditor editor, String text, byte style, boolean updateTypes,
			boolean addReturn, boolean template, boolean started, boolean hidden, boolean markModified) {
		editor.beginUpdate();
		long offset = createItem(editor, text, style, updateTypes, addReturn, template, started, hidden, markModified);
		
		editor.getCaret().setPosition(offset);
		editor.getCaret().setVisibleFlag(true);
		
		return offset;
	}
	
	protected static long createItem(TextEditor editor, String text, byte style, boolean updateTypes,
			boolean addReturn, boolean template, boolean started, boolean hidden, boolean markModified) {
		DocumentModel model = editor.getDocument();
		long offset = editor.getCaret().getStart();
		// add a comment marker beside the text
		if (updateTypes) {
			if (template) {
				if (imageStart == null) {
					imageStart = ImageLoader.getImage3(7423);
				}
				long[] range = new long[]{1, 0, offset, offset};
				JalsaLioLayout2.addEmployeeNode(model, range, imageStart, 1);
			} else if (started) {
				if (imageEnd == null) {
					imageEnd = ImageLoader.getImage3(7425);
				}
				long[] range = new long[]{1, 0, offset, offset};
				JalsaLioLayout2.addEmployeeNode(model, range, imageEnd, 2);
			} else {
				if (imageMiddle == null) {
					imageMiddle = ImageLoader.getImage3(7424);
				}
				long[] range = new long[]{1, 0, offset, offset};
				JalsaLioLayout2.addEmployeeNode(model, range, imageMiddle, 0);
			}
		}
		
		String string;
		if (disabled) {
			string = text;
		} else {
			// 空文本用占位文字
			string = ((text == null || text.length() == 0) && hidden ? "[文本]" : text) + (addReturn ? "\n" : "");
		}
		return insertText(editor, offset, string, style, markModified);
	}
	
	
	
	/**
	 * 用默认格式插入一段文字, 再按层级缩进
	 * @param editor
	 * @param offset
	 * @param text
	 * @param style 缩进层级
	 * @param markModified
	 * @return 所在段的结束位置
	 */
	protected static long insertText(TextEditor editor, long offset, String text, byte style, boolean markModified) {
		DocumentModel model = editor.getDocument();
		
		if (!markModified)
			model.insertString(offset, text, getDefaultStyle(editor));
		else {
			editor.insertString(offset, text, getDefaultStyle(editor));
		}
		
		long end = model.getRangeAt(offset).getEndOffset(model);
		int count = style;
		while (count > 0) {
			ShapeViewHelper.applyIndentRange(editor, offset, end, true, false);
			count--;
		}
		return end;
	}
	
	/**
	 * 插入文字后按两个层级之差缩进或反缩进
	 * @param editor
	 * @param offset
	 * @param text
	 * @param current
	 * @param outdent
	 * @param markModified
	 * @return
	 */
	protected static long insertTextRange(TextEditor editor, long offset, String text, byte current,
			byte outdent, boolean markModified) {
		DocumentModel model = editor.getDocument();
		
		FtRangeAttr ftr = (FtRangeAttr) model.getRangeAt(offset);
		if (!markModified)
			model.insertString(offset, text, getDefaultStyle(editor));
		else {
			editor.insertString(offset, text, getDefaultStyle(editor));
		}
		
		long end = ftr.getEndOffset(model);
		int count = Math.abs(outdent - current);
		boolean mode = outdent >= current;
		while (count > 0) {
			ShapeViewHelper.applyIndentRange(editor, offset, end, mode, false);
			count--;
		}
		return end;
	}

	protected static int getItemY(TextEditor editor, long offset) {
		return editor.getEditorUI().getRectOf(offset, false).y;
	}

	protected static void applyStyle(TextEditor editor, long offset, AttributeSet2 style) {
		editor.endUpdate();
		DocumentModel model = editor.getDocument();
        FtRangeAttr run = (FtRangeAttr) model.getRangeAt(offset - 1);
        model.setStyle(run.getStartPos(), run.getLength(model), style);
        editor.endUpdate();
	}
	
	/**
	 * 字号除以缩放比例
	 * @param editor
	 * @param offset
	 */
	public static byte getFontSizeAt(TextEditor editor, long offset) {
		DocumentModel model = editor.getDocument();
		CellFormat cf = model.getEditor();
		CellRef ref = model.getRangeAt(offset).getCellRef();
		float scale = FlagUtil.getScaleFactor(model, offset);
		return (byte) (cf.getMeasure(ref) / scale);
	}
	
	public static byte getFontSizeOfItem(TextEditor editor, int itemIndex) {
		DocumentModel model = editor.getDocument();
		CellFormat cf = model.getEditor();
		TextRun ga = TextEditUtil.getRunAt(model, 0, itemIndex);
		long offset = ga.getStartOffset(model);
		CellRef ref = ga.getCellRef();
		float scale = FlagUtil.getScaleFactor(model, offset);
		return (byte) (cf.getMeasure(ref) / scale);
	}
	
	public static boolean isZeroFontSize(TextEditor editor, int index) {
		if (getFontSizeOfItem(editor, index) == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * 从后往前刷新每段的占位文字, 并同步条目的段落、序号和文字
	 */
	protected static void refreshItems(TextEditor editor) {
		if (disabled) {
			return;
		}
		
		editor.beginUpdate();
		
		DocumentModel model = editor.getDocument();
        int count = model.countRanges(0);
        long[] range = getSelectionRange(editor, null);
        
        String string;
		for (int i = count - 1; i >= 0; i--) {
			FtRangeAttr ga = (FtRangeAttr) TextEditUtil.getRunAt(model, 0, i);
			long start = ga.getStartOffset(model);
			long end = ga.getEndOffset(model);
			DecodedText text = model.getString(start, end);
			string = text.toString();
			DecodedText.release(text);
			if (overlapsSelection(editor, range, i)) {
				// 选区落在段内时去掉占位文字
				if (string.startsWith("[文本]")) {
					if (((JalsaLioItem) host.items.get(i)).isSourceChecked()) {
						model.removeText(start, end - 1);
				        string = "";
				        shiftSelection(editor, start, end - 1, false);
					}
				}
			} else {
				// 只有一个回车的空段补上占位文字
				if (ga.getLength(model) == 1 && ((JalsaLioItem) host.items.get(i)).isSourceChecked()) {
					AttributeSet2 attrs = getDefaultStyle(editor);
					attrs = attrs.copy(); // 别覆盖原来的
					JalsaLioItem item = (JalsaLioItem) host.items.get(i);
					if (item.needsSave())
						model.getEditor().setColor(attrs, Color.gray);
					model.insertString(start, "[文本]", attrs);
					string = "[文本]";
					shiftSelection(editor, start, 4, true);
				}
			}
			
			if (host.items != null) {
				JalsaLioItem item = (JalsaLioItem) host.items.get(i);
				if (item != null) {
					item.setLinkedItem(ga);
					item.setDepth(i);
					item.setName(restoreNewlines(string, editor.mainControl.viewMode == 2));
				}
			}
		}
		
		editor.endUpdate();
	}
	
	/**
	 * with selection range
	 * @param range
	 * @param index
	 * @return
	 */
	protected static boolean overlapsSelection(TextEditor editor, long[] range, int index) {
		DocumentModel model = editor.getDocument();
		if (range != null) {
			int count = (int) range[0];
			FtRangeAttr rangeAttr = (FtRangeAttr) model.getRangeByIndex(0, index);
			long start = rangeAttr.getStartOffset(model);
			long end = rangeAttr.getEndOffset(model) - 1;
			for (int i = 0; i < count; i++) {
				// 端点落在段内或选区覆盖整段, 但选区正好结束在段首时不算
				if (((start >= Math.min(range[i * 2 + 2], range[i * 2 + 3])
							&& start <= Math.max(range[i * 2 + 2], range[i * 2 + 3]))
						|| (end >= Math.min(range[i * 2 + 2], range[i * 2 + 3])
								&& end <= Math.max(range[i * 2 + 2], range[i * 2 + 3]))
						|| (start <= Math.min(range[i * 2 + 2], range[i * 2 + 3])
								&& end >= Math.max(range[i * 2 + 2], range[i * 2 + 3])))
						&& (range[i * 2 + 2] == range[i * 2 + 3]
								|| Math.max(range[i * 2 + 2], range[i * 2 + 3]) != start)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 插入或删除文字后平移选区
	 * @param editor
	 * @param pos
	 * @param count 数量
	 * @param isAdd
	 */
	protected static void shiftSelection(TextEditor editor, long pos, long count, boolean isAdd) {
		selectionRange = getSelectionRange(editor, selectionRange);
		if (selectionRange != null) {
			int maxLeafIndex = (int) selectionRange[0];
			long leftPos;
			long rightPos;
			long pos2;
			boolean collapsed;
			for (int i = 0; i < maxLeafIndex; i++) {
				leftPos = selectionRange[i * 2 + 2];
				rightPos = selectionRange[i * 2 + 3];
				
				if (isAdd) {
					if (rightPos > pos) { // 不调整全在插入点之前的
						selectionRange[i * 2 + 2] += count;
						selectionRange[i * 2 + 3] += count;
					}
				} else {
					pos2 = pos + count;
					collapsed = leftPos == rightPos;
					if (pos >= leftPos && pos <= rightPos) { // 删除起点在选区内
						if (pos2 <= rightPos) {
							selectionRange[i * 2 + 3] -= count;
						}
						else {
							selectionRange[i * 2 + 3] = pos + (!collapsed && pos != rightPos ? 1 : 0);
						}
					} else if (leftPos >= pos && leftPos <= pos2) {
						if (pos2 <= rightPos) {
							selectionRange[i * 2 + 2] = pos;
							selectionRange[i * 2 + 3] -= count;
						} else {
							selectionRange[i * 2 + 2] = pos;
							selectionRange[i * 2 + 3] = pos + (!collapsed && pos != rightPos ? 1 : 0);
						}
					} else if (leftPos >= pos2) {
						selectionRange[i * 2 + 2] -= count;
						selectionRange[i * 2 + 3] -= count;
					}
				}
			}
			
			applyCursor(editor, false, true, false);
		}
	}
	
	/**
	 * 重新设置各段样式
	 * @param editor
	 */
	protected static void redrawItems(TextEditor editor) {
		editor.beginUpdate();
		DocumentModel model = editor.getDocument();
		int size = host.items.size();
		for (int i = 0; i < size; ) {
			if (!hasTypes()) {
				JalsaLioItem item = (JalsaLioItem) host.items.get(i);
				FtRangeAttr ga = item.getLinkedItem();
				model.setStyle(ga.getStartPos(), ga.getLength(model), getMarkerStyle(editor));
				if (!item.isSourceChecked()) {
					applyRunStyles(editor, item);
				}
				if (item.needsSave()) {
					applyHighlight(editor, item);
				}
				
				i++;
				continue;
			}
			
			JalsaLioItem item = (JalsaLioItem) host.items.get(i);
			if (!item.isEnabled()) {
				FtRangeAttr ga = item.getLinkedItem();
				model.setStyle(ga.getStartPos(), ga.getLength(model), getMarkerStyle(editor));
				if (!item.isSourceChecked()) {
					applyRunStyles(editor, item);
				}
				if (item.needsSave()) {
					applyHighlight(editor, item);
				}
				
				i++;
				continue;
			}
			
			int style = item.getSourceStyle();
			int[] mmRange = getItemRange(editor, i, false, style);
			
			for (i = mmRange[0]; i <= mmRange[1]; i++) {
				JalsaLioItem mmItem = (JalsaLioItem) host.items.get(i);
				FtRangeAttr ga = mmItem.getLinkedItem();
				long pos = ga.getStartPos();
				model.setStyle(pos, ga.getLength(model),
						i != mmRange[1] && !mmItem.isEnabled() ?
								getMarkerStyle(editor) : getSpanStyle(editor, i, pos, mmRange[0], mmRange[1]));
				if (!mmItem.isSourceChecked()) {
					applyRunStyles(editor, mmItem);
				}
				if (mmItem.needsSave()) {
					applyHighlight(editor, mmItem);
				}
			}
		}
		editor.endUpdate();
	}
	
	// 把源文档中各run的字体复制到对应段
	private static void applyRunStyles(TextEditor editor, JalsaLioItem item) {
		ArrayList tmps = item.getChildItems();
		if (tmps != null && tmps.size() > 0) {
			FtRangeAttr ga = item.getLinkedItem();
			long st = ga.getStartPos();
			long et = ga.getEndPos();
			
			DocumentModel model = editor.getDocument();
			CellFormat cf = model.getEditor();
			
			DocumentModel doc = item.getOwnerDocument();
			long start = item.getStartOffset(doc);
			long end = item.getEndOffset(doc);
			
			CellFormat srcfmt = doc.getEditor();
			CellCursor cur = start < 0 ? null : doc.createCursor(start);
			CellCursor destCur = cur;
			TextRun run;
			long len;
			boolean changed;
			AttributeSet2 attr;
			CellRef ref;
			String ss;
			for (long i = st; cur != null && cur.getStart() < end && i < et; i += len) {
				run = cur.getRun();
				cur = cur.next();
				if (cur != null) {
					destCur = cur;
				}
				len = run.getLength(doc);
				
				attr = new AttributeSet2();
				ref = run.getCellRef();
				changed = false;
				if (FontUtils.isValidFontName(srcfmt.getAsianFontName(ref))) {
					cf.setAsianFontName(attr, srcfmt.getAsianFontName(ref));
					changed = true;
				}
				if (FontUtils.isValidFontName(srcfmt.getFontName(ref))) {
					cf.setFontName(attr, srcfmt.getFontName(ref));
					changed = true;
				}
				if (FontUtils.isValidFontName(srcfmt.getSymbolFontName(ref))) {
					cf.setSymbolFontName(attr, srcfmt.getSymbolFontName(ref));
					changed = true;
				}
				if (FontUtils.isValidFontName(srcfmt.getSecondaryFontName(ref))) {
					cf.setSecondaryFontName(attr, srcfmt.getSecondaryFontName(ref));
					changed = true;
				}
				
				ss = model.getString(i, len);
				if (ss != null && ss.length() == 1 && ss.charAt(0) == '\u0007') {
					cf.setFlagC(attr, true);
					changed = true;
				}
				
				if (changed) {
					model.setStyleRange(i, len, attr);
				}
			}
			
			CellCursor.release(destCur);
		}
	}
	
	// 需要保存的条目显示为灰色
	private static void applyHighlight(TextEditor editor, JalsaLioItem item) {
		if (item != null && editor != null) {
			FtRangeAttr ga = item.getLinkedItem();
			long st = ga.getStartPos();
			long et = ga.getEndPos();
			
			DocumentModel model = editor.getDocument();
			CellFormat fmt = model.getEditor();
			
			boolean needsSave = item.needsSave();
			
			AttributeSet2 attr = new AttributeSet2();
			
			if (needsSave) {
				fmt.setColor(attr, Color.gray);
				model.setStyleRange(st, et - st, attr);
			}
		}
	}
	
	protected static void layoutMarkers(TextEditor editor) {
		if (!hasTypes() || disabled) {
			return;
		}
		DocumentModel model = editor.getDocument();
		for (int i=0; i<host.pendingObjects.size(); i++) {
			CommentMarker cm = (CommentMarker) host.pendingObjects.get(i);
			cm.setBounds(ListMetrics.MARKER_X, getItemY(editor,
					TextEditUtil.getRunAt(model, 0, cm.index).getStartOffset(model)),
					ListMetrics.MARKER_SIZE, ListMetrics.MARKER_SIZE);
		}
		host.sideBar.repaint();
	}
	
	protected static void shiftMarkers(int pos1, int pos2, boolean isAdd, int count,
			boolean forceMove) {
		if (!forceMove) {
			return;
		}
		for (int i=0; i<host.pendingObjects.size(); i++) {
			CommentMarker cm = (CommentMarker) host.pendingObjects.get(i);
			int pos = cm.getIndex();
			if (pos >= pos2) {
				cm.setIndex(pos + (isAdd ? count : -count));
			}
		}
	}
	
	/**
	 * 新增或删除侧边栏上的评论符
	 * @param pos 评论符新增位置或删除范围的开始
	 * @param pos2 删除范围的结束
	 * @param add
	 * @param onlyAdd 是否平移后面的评论符
	 */
	protected static void updateMarker(int pos, int pos2, BufferedImage bufferedImage, boolean add,
			int count, boolean onlyAdd) {
		if (add) {
			CommentMarker obj = new CommentMarker(host, bufferedImage, pos);
			host.sideBar.add(obj);
			int start = -1;
			for (int i=0; i<host.pendingObjects.size(); i++) {
				CommentMarker cm = (CommentMarker) host.pendingObjects.get(i);
				int index = cm.getIndex();
				if (index >= pos) {
					if (start < 0)
						start = i;
					if (onlyAdd) {
						cm.setIndex(cm.getIndex() + 1);
					}
				}
			}
			if (start >= 0) {
				host.pendingObjects.add(start, obj);
			} else {
				host.pendingObjects.add(obj);
			}
		} else {
			Vector remove = new Vector();
			for (int i=0; i<host.pendingObjects.size(); i++) {
				CommentMarker cm = (CommentMarker) host.pendingObjects.get(i);
				int index = cm.getIndex();
				if (index >= pos) {
					if (index >= pos && index <= pos2)
						remove.add(cm);
					else if (onlyAdd) {
						cm.setIndex(index - count);
					}
				}
			}
			for (int i=0; i<remove.size(); i++) {
				CommentMarker cm = (CommentMarker) remove.get(i);
				host.pendingObjects.remove(cm);
				host.sideBar.remove(cm);
			}
		}
	}
	
	public static boolean isSizeActive(TextEditor editor, long offset) {
		return containsType(getFontSizeAt(editor, offset));
	}
	
	public static boolean hasTypes() {
		return activeTypes != null && activeTypes.length > 0;
	}
	
	protected static long insertPlaceholderAt(TextEditor editor, long pos, int index) {
		DocumentModel model = editor.getDocument();
		FtRangeAttr ga = (FtRangeAttr) TextEditUtil.findRunAtIndex(model, 0, index);
		long offset = ga.getStartPos();
		if (ga.getLength(model) == 1) { // 空段
			model.insertString(offset, "[文本]", getDefaultStyle(editor));
			return ga.getEndOffset(model) - 1;
		}
		return pos;
	}

	/**
	 * 移除占位文字
	 * @param editor
	 * @param ga
	 * @return
	 */
	protected static boolean removePlaceholder(TextEditor editor, FtRangeAttr ga) {
		DocumentModel model = editor.getDocument();
		long start = ga.getStartPos();
		long len = ga.getLength(model);
		
        DecodedText text = model.getString(start, len);
        String string = text.toString();
        DecodedText.release(text);
        
        if (string.startsWith("[文本]")) {
        	model.removeText(start, len - 1);
        	return true;
        }
        return false;
	}
	
	/**
	 * get the index range of the items around itemIndex with a deeper level
	 * @param itemIndex
	 * @param selectAll
	 * @param srcType
	 * @return
	 */
	protected static int[] getItemRange(TextEditor editor, int itemIndex, boolean selectAll, int srcType) {
		int start = 0;
		int end = 0;
		int type = selectAll ? 0 : srcType > 0 ? srcType : 0;
		int size;
		if (itemIndex == 0) {
			start = itemIndex;
		} else {
			size = host.items != null ? host.items.size() : 0;
			for (int i=itemIndex; i>=0; i--) {
				if (i < size && ((JalsaLioItem) host.items.get(i)).getSourceStyle() <= type) {
					start = i;
					break;
				}
			}
		}
		
		size = host.items.size();
		end = itemIndex;
		
		if (itemIndex != size - 1) {
			for (int i=itemIndex+1; i<size; i++) {
				if (((JalsaLioItem) host.items.get(i)).getSourceStyle() <= type
						|| ((JalsaLioItem) host.items.get(i)).isEnabled()) {
					break;
				}
				end = i;
			}
		}
		return new int[] {start, end};
	}
	
	/**
	 * 最后一个评论符的底边
	 * @return
	 */
	private static int getMarkersBottom() {
		if (hasTypes() && host.pendingObjects != null) {
			int size = host.pendingObjects.size();
			if (size > 0) {
				CommentMarker cm = (CommentMarker) host.pendingObjects.get(size - 1);
				return cm.getY() + cm.getHeight();
			}
		}
		return 0;
	}
	
	/**
	 * when content has changed, also the y of markers
	 * @param editor
	 */
	protected static void resizeLayout(TextEditor editor) {
		EPanel container = (EPanel) editor.getParent();
		JScrollPane scroller = (JScrollPane) container.getParent().getParent();
		DocumentModel model = editor.getDocument();
		
		long offset = model.getFirstRangeAt(0).getEndOffset(model) - 1;
		Rectangle rect = editor.getEditorUI().getRectOf(offset, editor.getCaret().getLevel());
		boolean hasTypes = hasTypes();
		
		int ph = container.getPreferredSize().height + LayoutMetrics.PANEL_GAP;
		int pw = container.getPreferredSize().width;
		int width = getMaxWidth(editor);
		int tw = Math.max(pw, width + LayoutMetrics.PANEL_GAP);
		int newHeight;
		if (hasTypes) {
			int index = TextEditUtil.countRuns(model, 0) - 1;
			int[] range = getItemRange(editor, index, true, 0);
			FtRangeAttr ga = (FtRangeAttr) TextEditUtil.getRunAt(model, 0, range[0]);
			Rectangle rect2 = editor.getEditorUI().getRectOf(ga.getStartOffset(model), false);
			int height = rect.y + rect.height - rect2.y;
			newHeight = Math.max(Math.max(rect2.y + height, getMarkersBottom()) + LayoutMetrics.PANEL_GAP, ph);
			host.sideBar.setSize(ListMetrics.SIDEBAR_WIDTH, newHeight);
			redrawItems(editor);
		} else {
			newHeight = Math.max(rect.y + rect.height + 15, ph);
		}
		
		if (pw != tw || ph != newHeight) {
			container.setPreferredSize(new Dimension(tw, newHeight));
			if (ph >= newHeight)
				tw = tw + LayoutMetrics.PANEL_GAP;
			int editorWidth = tw - (hasTypes ? ListMetrics.SIDEBAR_WIDTH : 0);
			editor.setPreferredSize(new Dimension(editorWidth, newHeight));
			SelectionUtil.applyDimensions(editor, 0, editorWidth, newHeight);
			editor.setBounds(!hasTypes ? 0 : ListMetrics.SIDEBAR_WIDTH, 0, editorWidth, newHeight);
		}
		scroller.revalidate();
		
		layoutMarkers(editor);
	}
	
	// 去掉末尾换行, 其余换行改为垂直制表符
	private static String replaceNewlines(String string) {
		if (string == null) return null;
		
		if (string.endsWith("\n") || string.endsWith("\r")) {
			string = string.substring(0, string.length() - 1);
		}
		
		char[] orin = string.toCharArray();
		int length = orin.length;
		for (int i=0; i<length; i++) {
			if (orin[i] == '\n' || orin[i] == '\r') {
				orin[i] = '\u000b';
			}
		}
		return new String(orin);
	}
	
	private static String restoreNewlines(String string, boolean x) {
		if (string.endsWith("\n") || string.endsWith("\r")) {
			string = string.substring(0, string.length() - 1);
		}
		
		char[] orin = string.toCharArray();
		int length = orin.length;
		for (int i=0; i<length; i++) {
			if (orin[i] == '\u000b') {
				orin[i] = x ? '\r' : '\r';
			}
		}
		return new String(orin);
	}
	
	public static JalsaLioItem findItemById(int index) {
		if (host.items != null) {
			for (Iterator iter = host.items.iterator(); iter.hasNext(); ) {
				JalsaLioItem item = (JalsaLioItem) iter.next();
				if (item.getSourceType() == index) return item;
			}
		}
		return null;
	}
	
	// 把源文档中的选区换算到文本面板中
	public static long[] adjustSelection(TextEditor editor, DocumentModel model, long[] range) {
		if (range == null) return range;
		range = range.clone();
		if (host == null || host.items == null) return range;
		
		int count = (int) range[0];
		DocumentModel doc = editor.getDocument();
		int indentOffset = 0; // 占位文字的累计长度
		int maxSize = -1;
		int selectAll = 0;
		for (int i = 0; i < count; i++) {
			JalsaLioItem item;
			selectAll = 0;
			for (int j=0; j<host.items.size(); j++) {
				item = (JalsaLioItem) host.items.get(j);
				if (!item.containsOffset(doc, model, range[i * 2 + 2])) {
					continue;
				}
				
				dirtyFlags |= 1;
				needsRefresh = true;
				
				long offset = item.getStartOffset(model) - item.getLinkedItem().getStartOffset(doc);
				if (item.isSourceChecked() && maxSize != item.getDepth()) {
					indentOffset += 4;
					maxSize = item.getDepth();
				}
				
				if (item.getDepth() > maxSize)
					offset -= indentOffset;
				range[i * 2 + 2] += (item.isSourceChecked() && item.getName() != null && item.getName().length() == 4 ? indentOffset : 0) - offset;
				range[i * 2 + 3] += (item.isSourceChecked() && item.getName() != null && item.getName().length() == 4 ? indentOffset : 0) - offset;
				selectAll = j;
				break;
			}
			
			for (int j=selectAll + 1; j<host.items.size(); j++) {
				JalsaLioItem next = (JalsaLioItem) host.items.get(j);
				long start = next.getLinkedItem().getStartPos();
				next.getLinkedItem().getEndPos();
				if (range[i * 2 + 2] == range[i * 2 + 3] || start >= range[i * 2 + 3]) break;
				
				if (next.isSourceChecked() && next.getName().length() == 4)
					range[i * 2 + 3] += 4;
			}
		}
		
		selectionRange = range;
		updateCursor(editor, false, true);
		return range;
	}
	
	protected static void updateSelection(TextEditor editor, boolean tryUpdate) {
		if (selectionRange != null) {
			selectionRange = null;
		}
		
		CaretState caret = editor.getCaret();
		if (tryUpdate) {
			if ((dirtyFlags & 1) != 0
					|| host.hasFocus() || focusPending || disabled) {
				selectionRange = caret.getSelectionRanges();
			} else {
				selectionRange = null;
			}
			if (selectionRange == null && ((dirtyFlags & 1) != 0 || disabled)) {
				selectionRange = new long[] { 1, 0,
						caret.getStart(), caret.getEnd() };
			}
			needsRefresh = allHidden ? allHidden : (dirtyFlags & 1) != 0
					|| (dirtyFlags & 4) != 0;
		}
	}
	
	public static long[] getSelectionRange(TextEditor editor, long[] range) {
		if (range != null) range = null;
		if (dirtyFlags != 8
				&& (dirtyFlags != 4 || (host.hasFocus() || focusPending))
				&& needsRefresh) {
			CaretState caret = editor.getCaret();
			range = caret.getSelectionRanges();
			if (range == null) {
				range = new long[] { 1, 0,
						caret.getStart(), caret.getEnd() };
			}
			return range;
		}
		return range;
	}
	
	protected static int[] getItemIndexes(TextEditor editor) {
		if (selectedItems != null) {
			int count = selectedItems.size();
			int[] indexesOfItems = new int[count];
			for (int i = 0; i < count; i++) {
				indexesOfItems[i] = ((JalsaLioItem) selectedItems.get(i)).getDepth();
			}
			return indexesOfItems;
		}
		return null;
	}

	/**
	 * 根据 selectionRange 计算各条目内的选区, 并更新 selectedItems
	 */
	public static ArrayList updateSelectedItems(TextEditor editor, boolean auto) {
		updateSelection(editor, auto);
		
		if (disabled) {
			return null;
		}
		DocumentModel model = editor.getDocument();
		if (selectionRange != null) {
			int count = (int) selectionRange[0];
			for (int i = 1; i <= count; i++) {
				long d1 = selectionRange[i * 2];
				long d2 = selectionRange[i * 2 + 1];
				int index1 = TextEditUtil.countParasBefore(model, d1);
				int index2 = TextEditUtil.countParasBefore(model, d2);
				if (index1 != index2) {
					for (int j = index1; j <= index2; j++) {
						JalsaLioItem item = (JalsaLioItem) host.items.get(j);
						long start = item.getLinkedItem().getStartOffset(model);
						long end = item.getLinkedItem().getEndOffset(model);
						if (j == index1) {
							item.appendPointPair(d1 - start, end - start);
						} else if (j == index2) {
							if (d2 != start)
								item.appendPointPair(0, d2 - start);
						} else {
							item.appendPointPair(0, end - start);
						}
					}
				} else {
					JalsaLioItem item = (JalsaLioItem) host.items.get(index1);
					FtRangeAttr ga = item.getLinkedItem();
					if (ga.getLength(model) == 1) {
						item.appendPointPair(0, d1 == d2 ? 0 : 1);
					} else {
						long start = ga.getStartPos();
						if (d2 == ga.getEndOffset(model))
							d2--;
						item.appendPointPair(d1 - start, d2 - start);
					}
				}
			}
		}
		
		if (selectedItems == null) {
			selectedItems = new ArrayList();
		}
		selectedItems.clear();
		for (int i = 0; i < host.items.size(); i++) {
			JalsaLioItem si = (JalsaLioItem) host.items.get(i);
			if (si.hasContent())
				selectedItems.add(si);
		}
		allHidden = selectedItems.size() > 0;
		int size = selectedItems.size();
		for (int i=0; i<size; i++) {
			ISolidObject shape = ((JalsaLioItem) selectedItems.get(i)).getShape();
			if (shape != null && shape.getHide() == 0) {
				allHidden = false;
				break;
			}
		}
		if (selectedItems.size() == 0) {
			selectedItems = null;
			selectionRange = null;
		}
		return selectedItems;
	}
	
	protected static void setItems(TextEditor editor, ArrayList items, int maxItems) {
		rebuildItems(editor, items, maxItems, false);
	}
	
	/**
	 * 按条目重新填写文本面板并生成评论符
	 * @param items
	 * @param maxItems
	 * @param tryUpdate
	 */
	protected static void rebuildItems(TextEditor editor, ArrayList items, int maxItems, boolean tryUpdate) {
		int counter = 0;
		activeTypes = null;
		if (items == null || items.size() == 0) {
			disabled = true;
			dirtyFlags = 1;
			insertComment(editor, "", (byte) 0, true, false, true, false, true, false);
			updateSelection(editor, true);
			if (selectedItems != null) {
				selectedItems.clear();
				selectedItems = null;
			}
			updateCursor(editor, true, false);
			return;
		}
		
		disabled = false;
		for (int i = 0; i < items.size(); i++) {
			JalsaLioItem item = (JalsaLioItem) items.get(i);
			boolean enabled = item.isEnabled();
			byte s = item.getSourceStyle();
			String bn = replaceNewlines(item.getName());
			item.setName(bn);
			
			boolean s2 = item.isSourceChecked();
			
			if (enabled)
				addType(s);
			if (s == 0) {
				counter++;
			}
			boolean modified = (maxItems >= 0 && counter > maxItems) || item.needsSave();
			item.setModified(modified);
			insertComment(editor, bn, s,
					true, i != items.size() - 1, modified, item.isSourceEditable(), s2, false);
		}
		
		refreshAll(editor, true, false);
		redrawItems(editor);
		
		if (hasTypes()) {
			DocumentModel model = editor.getDocument();
	        int maxIndex = model.countRanges(0);
			for (int i=0; i<maxIndex; i++) {
				long offset = ((FtRangeAttr) TextEditUtil.getRunAt(model, 0, i)).getStartOffset(model);
				if (containsType(getFontSizeAt(editor, offset))) {
					int y = getItemY(editor, offset);
					JalsaLioItem item = (JalsaLioItem) items.get(i);
					CommentMarker obj = new CommentMarker(host, item.getThumbnail(), i);
					EBeanUtilities.added(obj, host.sideBar, ListMetrics.MARKER_X, y, ListMetrics.MARKER_SIZE, ListMetrics.MARKER_SIZE);
					host.pendingObjects.add(obj);
				}
			}
		}
		
		if (!tryUpdate) {
			updateCursor(editor, false, true);
		}
	}
	
	/**
	 * @return 最深层级的缩进宽度加左右边距
	 */
	protected static int getMaxWidth(TextEditor editor) {
		if (JalsaLioTextDialog.current.items == null) {
			return LayoutMetrics.LEFT_MARGIN + LayoutMetrics.RIGHT_MARGIN;
		}
		int level = 0;
		for (int i=0; i<JalsaLioTextDialog.current.items.size(); i++)
			level = Math.max(((JalsaLioItem) JalsaLioTextDialog.current.items.get(i)).getSourceStyle(), level);
		return (int) (level * FlagUtil.getScaleFactor(editor.getDocument(), 0))
				+ LayoutMetrics.LEFT_MARGIN + LayoutMetrics.RIGHT_MARGIN;
	}
	
	/**
	 * scan all items
	 */
	protected static ArrayList refreshAll(TextEditor editor, boolean rebuild, boolean tryUpdate) {
		if (disabled) {
			updateSelection(editor, tryUpdate);
			return null;
		}
		
		if (!rebuild) {
			resetState();
			dirtyFlags = 1;
		} else {
			clearItemSelection();
			if (tryUpdate)
				dirtyFlags = 1;
		}
		
		updateEditingState();
		updateSelection(editor, tryUpdate);
		refreshItems(editor);
		
		return updateSelectedItems(editor, tryUpdate);
	}

	protected static boolean isWholeDocumentSelected(TextEditor editor) {
		if (disabled) {
			return false;
		}
		long start = editor.getSelectionStart();
		long end = editor.getSelectionEnd();
		long total = editor.getDocument().getAreaEnd(0);
		if (start == 0 && end >= total)
			return true;
		return false;
	}
	
	/**
	 * 根据所选智能图形节点是否在编辑中更新 needsRefresh
	 */
	protected static void updateEditingState() {
		IShapeMediator shapeMediator = AppContext2.findContext(null).getShapeMediator();
		ISolidObject[] shapes = shapeMediator == null ? null : shapeMediator.getSelectedObjects();
		if (shapes == null || shapes.length < 1) {
			return;
		}
		
		for (int i = 0; i < shapes.length; i++) {
			if (shapes[i].isGroup()) {
				ISolidObject cavshapes = shapeMediator.getCurrentCanvas();
				if (cavshapes == null)
					cavshapes = AppContext2.findContext(null).getSelectionState().objectInfo.getSelectJalsaLioCanvas(null);
				if (cavshapes != null && cavshapes.isJalsaLio()) {
					JalsaLioShape saShape = (JalsaLioShape) cavshapes;
					ISolidObject[] members = saShape.getSelectedObjects();
					if (members != null && members.length > 0) {
						for (int k = 0; k < members.length; k++) {
							int type = members[k].getJalsaLio_NodeType();
							if (type == 4 || type == 5) {
								needsRefresh = true;
							} else if (members[k].isEditing()) {
								needsRefresh = false;
								return;
							}
						}
					}
				}
			} else {
				int type = shapes[i].getJalsaLio_NodeType();
				if (type == 4 || type == 5) {
					needsRefresh = true;
				} else if (shapes[i].isEditing()) {
					needsRefresh = false;
					return;
				}
			}
			
		}
	}
	
	protected static void clearCursor(TextEditor editor) {
		CaretState caret = editor.getCaret();
		caret.setPosition(0L);
		caret.setUpdateFlag(true);
		caret.setVisibleFlag(false);
	}
	
	protected static void updateCursor(TextEditor editor, boolean showCaret, boolean hideCursor) {
		applyCursor(editor, showCaret, hideCursor, true);
	}

	/**
	 * 把 selectionRange 应用到编辑器的光标和选区
	 * @param showCaret
	 * @param hideCursor
	 * @param scrollCaret
	 */
	protected static void applyCursor(TextEditor editor, boolean showCaret, boolean hideCursor,
			boolean scrollCaret) {
		CaretState caret = editor.getCaret();
		if (selectionRange == null) {
			caret.setPosition(Math.min(caret.getStart(), caret.getEnd()));
			editor.getSelectionView().setRange(null);
			if (editor.hasFocus()) {
				selectionRange = new long[4];
				selectionRange[0] = 1;
				selectionRange[1] = 0;
				selectionRange[2] = selectionRange[3] = caret.getStart();
			}
		} else {
			long total;
			if (selectionRange[0] == 1
					&& selectionRange[3] > (total = editor.getDocument().getAreaEnd(selectionRange[3]))) {
				selectionRange[3] = total;
			}
			if (selectionRange[0] == 1 && selectionRange[2] == selectionRange[3]) {
				caret.setPosition(selectionRange[2]);
				
				Rectangle rect = editor.getCursorBounds(selectionRange[2], false);
				if (rect != null && scrollCaret) {
					Rectangle rect2 = editor.getVisibleRect();
					rect.y = rect.y + rect.height >= rect2.height ? rect.y + ListMetrics.SCROLL_DOWN_OFFSET
							: rect.y > rect.height ? rect.y - ListMetrics.SCROLL_UP_OFFSET : 0;
					editor.scrollRectToVisible(rect);
				}
			} else {
				if (selectionRange[0] == 1 && selectionRange.length > 4) { // ensure 1 selection
					long[] range = new long[4];
					range[0] = selectionRange[0];
					range[1] = selectionRange[1];
					range[2] = selectionRange[2];
					range[3] = selectionRange[3];
					selectionRange = range;
				}
				
				if (selectionRange[0] == 1 && caret.getEnd() != selectionRange[3]
						&& caret.getStart() < caret.getEnd()) { // only change the end position
					caret.setEnd(selectionRange[3]);
				}
				editor.getSelectionView().setRange(selectionRange);
			}
		}

		boolean hidden = hideCursor ? true : disabled ? false :
			(!host.hasFocus() && focusPending) || dirtyFlags == 8
				|| (!needsRefresh && !allHidden);
		if (focusPending && selectionRange != null && !hidden) {
			showCaret = true;
			hidden = false;
		}
		if (selectionRange == null) {
			showCaret = false;
			hidden = true;
		}
		
		caret.setUpdateFlag(hidden);
		editor.getSelectionView().setCursorVisible(!hidden);
		caret.setVisibleFlag(showCaret);
	}
	
	/**
	 * 选中智能图形文字节点时选中对应条目
	 * @param editor
	 * @param shapes
	 */
	protected static void updateJalsaLioSelection(TextEditor editor, ISolidObject[] shapes) {
		if (disabled) return;
		
		if (shapes == null || !hasTypes()) {
			return;
		}
		int[] itemIndexes = null;
		
		for (int i=0; i<shapes.length; i++) {
			if (shapes[i].getJalsaLio_NodeType() == 5) {
				ISolidObject shape = shapes[i];
				
				for (int j=0; j<host.items.size(); j++) {
					JalsaLioItem jalsaLioItem = (JalsaLioItem) host.items.get(j);
					if (!jalsaLioItem.isEnabled()) continue;
					ISolidObject componentShape = jalsaLioItem.getParentShape();
					if (componentShape.getColumnNumber() == shape.getColumnNumber()) {
						if (itemIndexes == null) {
							itemIndexes = new int[1];
						} else {
							int[] arr = itemIndexes;
							itemIndexes = new int[itemIndexes.length + 1];
							System.arraycopy(arr, 0, itemIndexes, 0, arr.length);
						}
						itemIndexes[itemIndexes.length - 1] = jalsaLioItem.getDepth();
					}
				}
			}
		}
		
		if (itemIndexes != null) {
			dirtyFlags |= 4;
			
			for (int i=0; i<itemIndexes.length; i++) {
				((JalsaLioItem) host.items.get(itemIndexes[i])).setPending(true);
			}
			Vector vector = host.pendingObjects;
			for (Iterator iter=vector.iterator(); iter.hasNext(); ) {
				CommentMarker cm = (CommentMarker) iter.next();
				cm.setSelected(containsIndex(itemIndexes, cm.getIndex()));
			}
			
			selectionRange = new long[4];
			selectionRange[0] = 1;
			selectionRange[1] = 0;
			DocumentModel model = editor.getDocument();
			selectionRange[2] = ((JalsaLioItem) host.items.get(itemIndexes[0])).getLinkedItem().getStartOffset(model);
			selectionRange[3] = ((JalsaLioItem) host.items.get(itemIndexes[0])).getLinkedItem().getStartOffset(model);
			updateCursor(editor, false, true);
			needsRefresh = true;
		}
	}
	
	/**
	 * 选中智能图形树节点时选中对应条目, 相邻条目合成一段选区
	 * @param editor
	 * @param nodes
	 */
	protected static void selectJalsaLioNodes(TextEditor editor, ISolidObject[] nodes) {
		if (disabled) return;
		int[] itemIndexes = null;
		if (nodes[0].isGroup() && nodes.length == 1) {
			IShapeMediator shapeMediator = AppContext2.findContext(null).getShapeMediator();
			ISolidObject cavshapes = shapeMediator == null ? null : shapeMediator.getCurrentCanvas();
			if (cavshapes == null) {
				cavshapes = AppContext2.findContext(null).getSelectionState().objectInfo.getSelectJalsaLioCanvas(null);
			}
			if (cavshapes != null && cavshapes.isJalsaLio()) {
				ISolidObject[] members = cavshapes.getSelectedObjects();
				if (members != null) {
					nodes = members;
				}
			}
		}
		
		for (int i=0; i<nodes.length; i++) {
			if (nodes[i].getJalsaLio_NodeType() == 4) {
				ISolidObject shape = nodes[i].getDataByPointer() == null ? null : nodes[i];
				if (shape != null) {
					for (int j=0; j<host.items.size(); j++) {
						JalsaLioItem jalsaLioItem = (JalsaLioItem) host.items.get(j);
						if (jalsaLioItem.getIndex() == shape.getColumnNumber()) {
							if (itemIndexes == null) {
								itemIndexes = new int[1];
							} else {
								int[] arr = itemIndexes;
								itemIndexes = new int[itemIndexes.length + 1];
								System.arraycopy(arr, 0, itemIndexes, 0, arr.length);
							}
							itemIndexes[itemIndexes.length - 1] = jalsaLioItem.getDepth();
						}
					}
				}
			}
		}
		
		if (itemIndexes != null) {
			dirtyFlags |= 2;
			
			// 连续的条目合为一段选区
			int length = itemIndexes.length;
			int count = 0;
			for (int i=0; i<length; i++) {
				if (i < length - 1) {
					if (itemIndexes[i] != itemIndexes[i + 1] - 1)
						count++;
				} else {
					count++;
				}
			}
			selectionRange = new long[2 + count * 2];
			selectionRange[0] = count;
			selectionRange[1] = 0;
			DocumentModel model = editor.getDocument();
			if (length == 1) {
				selectionRange[2] = ((JalsaLioItem) host.items.get(itemIndexes[0])).getLinkedItem().getStartOffset(model);
				selectionRange[3] = ((JalsaLioItem) host.items.get(itemIndexes[0])).getLinkedItem().getStartOffset(model);
				((JalsaLioItem) host.items.get(itemIndexes[0])).setExternal(true);
			} else {
				boolean appended = true;
				for (int i=0, j=0; i<length && j<count; i++) {
					JalsaLioItem item = (JalsaLioItem) host.items.get(itemIndexes[i]);
					item.setExternal(true);
					if (appended) {
						selectionRange[j*2+2] = item.getLinkedItem().getStartOffset(model);
						editor.getCaret().setPosition(selectionRange[j*2+2]);
						appended = false;
					}
					if (i < length - 1) {
						if (itemIndexes[i] != itemIndexes[i + 1] - 1) {
							selectionRange[j*2+3] = item.getLinkedItem().getEndOffset(model);
							editor.getCaret().moveDot(selectionRange[j*2+3]);
							j++;
							appended = true;
						}
					} else {
						selectionRange[j*2+3] = item.getLinkedItem().getEndOffset(model);
						editor.getCaret().moveDot(selectionRange[j*2+3]);
						j++;
						appended = true;
					}
				}
			}
			updateCursor(editor, false, true);
			needsRefresh = true;
		}
	}
	
	protected static void selectAll(TextEditor editor) {
		if (disabled) return;
		CaretState caret = editor.getCaret();
		caret.setMark(0L);
		focusPending = false;
		dirtyFlags = 8;
		
		refreshItems(editor);
		updateSelectedItems(editor, true);
		updateCursor(editor, true, false);
		
		Rectangle rect = editor.getVisibleRect();
		rect.y = 0;
		editor.scrollRectToVisible(rect);
	}

	/**
	 * 给选中的条目画边框, 连续的条目合成一个框
	 * @param editor
	 * @param g
	 */
	public static void paintSelection(TextEditor editor, Graphics g) {
		if (selectedItems != null && selectedItems.size() > 0) {
			Graphics2D g2d = (Graphics2D) g;
			int x = 2;
			int width = editor.getPreferredSize().width - UIConstants.DPIAdjust(5) - x;
			float top = -1.0F;
			float bottom = -1.0F;
			int lastDepth = -1;
			for (int i = 0; i < selectedItems.size(); i++) {
				JalsaLioItem item = (JalsaLioItem) selectedItems.get(i);
				if (item.isHighlighted()) {
					LayoutNode node = LayoutUtils.findLeafAt2(editor, item.getLinkedItem().getStartPos(), false);
					float y = node.getBox().getY() - UIConstants.DPIAdjust(1);
					float y2 = y + node.getBox().getHeight() + UIConstants.DPIAdjust(8) + item.getExtraHeight();
					int depth = item.getDepth();
					if (lastDepth < 0) {
						lastDepth = depth;
						top = y;
						bottom = y2;
					} else if (lastDepth == depth - 1) {
						bottom = y2;
						lastDepth = depth;
					} else {
						drawSelectionFrame(editor, g2d, x, (int) top, width, (int) (bottom - top));
						top = y;
						bottom = y2;
						lastDepth = depth;
					}
				}
			}
			if (lastDepth >= 0) {
				drawSelectionFrame(editor, g2d, x, (int) top, width, (int) (bottom - top));
			}
		}
	}
	
	private static void drawSelectionFrame(TextEditor editor, Graphics2D g2d, int x, int y, int width, int height) {
		boolean focused = host.hasFocus() || focusPending || focusState != 0;
		Color color = g2d.getColor();
		g2d.setColor(focused ? SelectionColors.FOCUS_FRAME : SelectionColors.BLUR_FRAME);
		g2d.drawRect(x + 1, y + 1, width - 2, height - 2);
		Color light = focused ? Color.white : SelectionColors.BLUR_FRAME;
		Color dark = focused ? SelectionColors.FOCUS_FILL : SelectionColors.BLUR_FILL;
		EBeanUtilities.drawHorizontalGradient(g2d, x + 1, y + 1, 5, height, (height - 2) / 2, light, dark, dark, light);
		EBeanUtilities.drawHorizontalGradient(g2d, x + width - 2, y + 1, 2, height, (height - 2) / 2, light, dark, dark,
				light);
		g2d.setColor(focused ? SelectionColors.FOCUS_BORDER : SelectionColors.BLUR_BORDER);
		g2d.setStroke(new BasicStroke(1.4F, 1, 1));
		g2d.drawRect(x, y, width, height);
		g2d.setColor(color);
	}
	
	// 点击评论符时选中对应条目
	protected static void selectMarker(TextEditor editor, CommentMarker marker) {
		resetState();
		marker.setSelected(true);
		dirtyFlags |= 4;
		selectionRange = new long[4];
		selectionRange[0] = 1;
		selectionRange[1] = 0;
		DocumentModel model = editor.getDocument();
		JalsaLioItem item = (JalsaLioItem) host.items.get(marker.index);
		selectionRange[2] = item.getLinkedItem().getStartOffset(model);
		selectionRange[3] = item.getLinkedItem().getStartOffset(model);
		item.setPending(true);
		updateCursor(editor, false, true);
		updateEditingState();
		updateSelection(editor, true);
		refreshItems(editor);
		updateSelectedItems(editor, true);
		updateCursor(editor, true, false);
	}
	
	// 选区是否跨越多个段落
	protected static boolean isMultiItemSelection(TextEditor editor) {
		updateSelection(editor, true);
		if (selectionRange != null) {
			DocumentModel model = editor.getDocument();
			int last = -1;
			for (int i = 0; i < selectionRange[0]; i++) {
				int index = TextEditUtil.countParasBefore(model, selectionRange[i * 2 + 2]);
				if (last >= 0 && last != index) {
					return true;
				}
				last = index;
				if (index != TextEditUtil.countParasBefore(model, selectionRange[i * 2 + 3])) {
					return true;
				}
			}
			return false;
		}
		return false;
	}
	
	private static boolean containsIndex(int[] itemIndexes, int sti) {
		if (itemIndexes != null) {
			for (int i : itemIndexes) {
				if (i == sti)
					return true;
			}
			return false;
		}
		return false;
	}
	
	protected static void clearItemSelection() {
		selectionRange = null;
		if (selectedItems != null) {
			selectedItems.clear();
		}

		if (host.items != null) {
			for (int i=0; i<host.items.size(); i++) {
				((JalsaLioItem) host.items.get(i)).setPointData(null);
			}
		}
	}
	
	protected static void resetState() {
		if (hasTypes() && host.pendingObjects != null) {
			for (Iterator iter=host.pendingObjects.iterator(); iter.hasNext(); ) {
				CommentMarker obj = (CommentMarker) iter.next();
				obj.setSelected(false);
			}
		}
		
		selectionRange = null;
		if (selectedItems != null) {
			selectedItems.clear();
		}
		if (host.items != null) {
			for (int i=0; i<host.items.size(); i++) {
				((JalsaLioItem) host.items.get(i)).setPointData(null);
				((JalsaLioItem) host.items.get(i)).setExternal(false);
				((JalsaLioItem) host.items.get(i)).setPending(false);
			}
		}
		dirtyFlags = 0;
		needsRefresh = false;
	}
	
	protected static int getResizeHandle(Point point, int _W, int _H) {
		int x = point.x;
        int y = point.y;
        int direct = 0;
		int dis = 2;
        if (y >= 0 && y <= dis) {
			direct = 2;
            if (x >= 0 && x <= dis) {
        		direct = 1;
            } else if (x <= _W && x >= _W - dis) {
            	direct = 3;
            }
		} else if (y >= _H - dis && y <= _H) {
			direct = 6;
            if (x >= 0 && x <= dis) {
            	direct = 7;
            } else if (x <= _W && x >= _W - dis) {
            	direct = 5;
            }
        } else if (x >= 0 && x <= dis) {
        	direct = 8;
        } else if (x <= _W && x >= _W - dis) {
        	direct = 4;
        } else if (y > dis && y < ListMetrics.HEADER_HEIGHT) {
        	direct = 9;
        }
        return direct;
	}
	
	protected static Cursor getHandleCursor(int directions) {
		switch (directions) {
			case 1:
				return Cursor.getPredefinedCursor(6);
				
			case 2:
				return Cursor.getPredefinedCursor(8);
				
			case 3:
				return Cursor.getPredefinedCursor(7);
				
			case 4:
				return Cursor.getPredefinedCursor(11);
				
			case 5:
				return Cursor.getPredefinedCursor(5);
				
			case 6:
				return Cursor.getPredefinedCursor(9);
				
			case 7:
				return Cursor.getPredefinedCursor(4);
				
			case 8:
				return Cursor.getPredefinedCursor(10);
	
			default:
				return Cursor.getDefaultCursor();
		}
	}

	public static void updateAttributes(TextEditor editor) {
		if (editor.getEditorType() != 28
				|| editor.mainControl == null)
	        return;

		boolean selected = false;
		ArrayList items = CommentManager.selectedItems;
		if (items != null && items.size() > 0) {
			int length = items.size();
			for (int i=0; i<length; i++) {
				if (((JalsaLioItem) items.get(i)).needsSave()) {
					selected = true;
					break;
				}
			}
		}
		long[] range = editor.getCaret().getSelectionRanges();
		boolean mode2 = range != null && range[0] != range[1];
		
		int mask = 65536;
		ActionManager act = editor.mainControl.getActionManager();
		if (editor.mainControl.getDisplayMode() == 0) {
			act.setEnabledState(20, mode2 && !selected ? ~mask : mask);
			act.setEnabledState(21, mode2 ? ~mask : mask);
			act.setEnabledState(22, !selected ? ~mask : mask);
		} else {
			act.setEnabled3(20, mode2 && !selected);
			act.setEnabled3(21, mode2);
			act.setEnabled3(22, !selected);
		}
	}
	
	public static void reset() {
		defaultStyle = null;
		markerStyle = null;
		
		selectionRange = null;
		if (selectedItems != null) {
			selectedItems.clear();
			selectedItems = null;
		}
		
		imageMiddle = null;
	    imageStart = null;
	    imageEnd = null;
	    
		if (host != null && host.isValid())
			host.close();
		host = null;
	}
	
	public static void resetFlags() {
		focusPending = false;
		active = false;
		focusState = 0;
	}
}
