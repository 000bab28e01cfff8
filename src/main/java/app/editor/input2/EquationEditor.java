package app.editor.input2;

import app.chart.ui.ChartElementButton;
import app.chart.ui.ChartSourceButton;
import app.chart.ui.ChartStyleButton;
import app.chart.ui.LayoutOptionsButton;
import app.doc.util.StateListener;
import app.doc.util.TextEditor;
import app.equation.chart.calc.AxisCalculator;
import shape.calc.ShapeUtil;
import app.graph.formula.GraphController;
import ruler.CoordinateSystem;
import app.equation.dialog.Config;
import app.style.dialog2.FormulaStyleDialog;
import app.style.dialog2.MarkTypeDialog;
import app.equation.dialog.ParamDialog;
import app.style.dialog2.PickerWindow;
import app.doc.group.ChangeInfo;
import app.doc.group.CharItem;
import app.doc.group.EquationFactory;
import app.doc.group.EquationObject;
import app.doc.group.GroupNode;
import app.doc.group.NavigableNode;
import app.doc.group.NodeBase;
import app.equation.node.SpanMatcher;
import app.doc.group.UndoCommand;
import app.doc.util.EquationUtil;
import app.equation.util.OperatorCodes;
import app.equation.view.ScaleTransform;
import app.graphics.PaintSettings;
import app.clipboard.SelectionEvent;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.BarcodeUtils;
import app.status.bar.labels.LabelConstants;
import app.view2.PageView;
import app.view2.TextView;
import app.view2.ViewItem;
import sheet.edit.CompoundEdit;
import sheet.edit.UndoManager2;
import game.commonkit.InsertQueue;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import game.commonkit.SheetFormulaUtil;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;
import emo.doors.Document2;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.enative.GrabTextInfo;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.HmtxTable;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.system.ShellMethods;
import emo.system.link.ClipItem;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.MouseEvent;
import java.awt.font.TextHitInfo;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.im.InputContext;
import java.awt.im.InputMethodRequests;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.Hashtable;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.Keymap;

/**
 * 公式编辑组件。
 * <p>
 * 代理公式模型的光标，提供公式内容的显示、修改、选择、删除和插入，以及输入法支持和键盘映射。
 */
public class EquationEditor extends JPanel implements TextView {

	// 容器类对象
	private AppContext2 application;
	boolean editing;

	//		flags
	boolean initialized = true;
	boolean dirty;

	private int sizeIndex;

	private Keymap keymap;

	private static Hashtable keymapRegistry;

	public static final String DEFAULT_KEYMAP_NAME = "default";

	public static final String EQUATION_NAME = "Equation";

	private static final String KEY_STROKES = "Equation.keyBindings";

	private static final String FOCUS_INPUT_MAP = "Equation.focusInputMap";

	private ScaleTransform formulaView;

	PageView model;

	private CaretHandler caret;

	private short[] currentStyle;

	private boolean editable = true;

	public static boolean paintFlag;

	private boolean updatesLocked;

	CompoundEdit adapter;

	float scaleX;

	float scaleY;

	protected transient InputMethodRequests inputMethodRequests;

	protected int compStart = -1;

	protected int compEnd = -1;

	protected int markStart = -1;

	protected int markEnd = -1;

	protected int compCaret;

	protected int compCaretRun;

	protected String compText;

	private boolean notifyEnabled;

	private boolean clipPending = false;

	private long clipTime = -1;

	private boolean imeCommitting;

	private char lastImeChar;

	private int imeMode = -1;

	private int imeType = -1;

	private int imeCount = 0;

	public InputMethodSupport imeSupport;

	private boolean autoSize = true;


	public EquationEditor() {
		installKeyBindings();
		setBackground(Color.WHITE);
		enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK | AWTEvent.INPUT_METHOD_EVENT_MASK);

		installKeymap();
		setRequestFocusEnabled(true);
		setFocusTraversalKeysEnabled(false);

		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		this.enableNotify();
	}


	public EquationEditor(AppContext2 app) {
		this.application = app;
		installKeyBindings();
		setBackground(Color.WHITE);
		enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.FOCUS_EVENT_MASK | AWTEvent.INPUT_METHOD_EVENT_MASK);

		installKeymap();
		setRequestFocusEnabled(true);
		setFocusTraversalKeysEnabled(false);

		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		this.enableNotify();
	}

	@Override
	public void bindModel(AppContext2 app) {
		this.application = app;
	}

	@Override
	public final boolean isEditable() {
		return editing;
	}

	@Override
	public final void refresh() {
		editing = true;
		resetPaintFlag();
		IShapeMediator mediator = application.getShapeMediator();
		ShapeView sv = mediator.getView();
		scaleX = (float) sv.getViewScale();
		scaleY = (float) (scaleX / sv.getWHScale());
		if (sv.getAppType() != 3) {
			adapter = (CompoundEdit) application.getServices().getService(2, null);
		}
		this.enableNotify();

		application.getOptions().putValue(295, "data", LabelConstants.labels);
		application.getOptions().putValue(295, "displayData", LabelConstants.labels);
		application.getStatusBar().text = LabelConstants.labels[0];
		this.requestFocus();
	}

	public final void setUnitCount(int scaleType) {

	}

	public final void setOrigin(float x, float y) {
	}

	public final void resetState() {
	}

	@Override
	public final boolean isSelected() {
		return dirty;
	}

	@Override
	public final void setSelected(boolean b) {
		dirty = b;
	}

	private String extractText(ViewItem[] items) {
		if (items != null && items.length > 0) {
			int len = items.length;
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < len; ++i) {
				if (items[i].getObjectType() == 106) {
					buffer.append(((CharItem) items[i]).getChar());
				} else if (items[i] instanceof GroupNode) {
					buffer.append(((GroupNode) items[i]).getPlainText());
				}
			}
			String text = buffer.toString();
			if (text.length() != 0) {
				return text;
			} else {
				return "";
			}
		} else {
			return "";
		}
	}

	@Override
	public final void selectItem(AppContext2 app) {
		if (this.hasItem(app)) {
			this.setTitle("剪切");
			this.updateLayout();
			this.undo();
		}
	}

	@Override
	public final boolean hasItem(AppContext2 app) {
		ClipItem clip = buildClipItem();
		if (clip != null) {
			if (clip.getSourceObjectType() != -1) {
				clip.setDelayFlag(true);
			}
			app.getClipBoard().addClip(app, clip);
			return true;
		}
		return false;
	}

	private final ClipItem buildClipItem() {
		int start = caret.getAnchorPos();
		int end = caret.getFocusPos();
		ClipItem clip = null;
		if (start != end) {
			int lineIndex = caret.getRow();
			if (start > end) {
				int temp = start;
				start = end;
				end = temp;
			}
			ViewItem[] items = model.getItemsInRegion(start, end, lineIndex);
			clip = new ClipItem(application);
			clip.setData(ClipItem.TEXT_DATAFLAVOR, extractText(items));

			clip.setSourceApplicationType(application.appType);
			clip.setSourceObjectType(4);

			final Document2 cDoc = clip.getDataBinder();

			final int len = items.length;
			final int clipRoot[][][] = new int[1][len][7];

			DoorData data = model.getDoorData();

			DoorData document = cDoc.getDoorData(data.size());
			for (int i = 0; i < len; i++) {
				int deststart = items[i].getStartOffset();
				int destend = items[i].getEndOffset();
				int offset = 0;
				if (items[i].isComposite()) {
					//复制公式子结点
					clipRoot[0][i][0] = 2;
					items[i] = (ViewItem) items[i].getDoorObject().clone(data, deststart, document,
							-1, 0x10000000);

					deststart = items[i].getStartOffset();

				} else {
					//复制字符对象
					offset = DoorsUtil.copyEntry(data, deststart, destend, document, deststart, -1,
							0x10000000);
					//清除布局数据缓存值
					EquationUtil.getEquation(document, deststart, offset).clearCache(offset);
					clipRoot[0][i][0] = 1;
				}
				clipRoot[0][i][1] = 1376256;
				clipRoot[0][i][2] = data.size();
				clipRoot[0][i][3] = deststart;
				clipRoot[0][i][4] = offset;
				clipRoot[0][i][5] = -1;
				clipRoot[0][i][6] = -1;
			}
			clip.setRoots(clipRoot);
		}
		return clip;
	}

	@Override
	public final void setItemIndex(AppContext2 app, int index) {
		app.getClipBoard().pasteWithHtml(true);
		ClipItem clipItem = app.getClipBoard().getClipItem(app, index, true);
		app.getClipBoard().pasteWithHtml(false);
		insertClipItem(clipItem);
	}

	private void insertClipItem(ClipItem clip) {
		Object obj = clip != null ? clip.getData() : null;
		if (obj instanceof Document2) {
			if (clip.getSourceObjectType() == 4) {
				ViewItem[] items = EquationUtil.extractClipItems(clip, model.getDoorData());
				this.removeShapes(items);
				return;
			} else {
				obj = clip.toString();
				String str = (String) obj;
				if (str == null || str.length() == 0) {
					MessageBox.show("w10554");
					return;
				}
			}
		}
		if (obj instanceof String) {

			String str = (String) obj;
			if (str.trim().length() > 0) {
				int length = str.length();
				char[] charArray = str.toCharArray();
				for (int i = 0; i < length; i++) {
					if (charArray[i] == '\u000b') {
						charArray[i] = '\r';
					} else if (charArray[i] == '\n') {
						charArray[i] = '\r';
					}
				}
				this.insertTextAt(charArray, 0);
			}
		} else {
			MessageBox.show("w10554");
		}
	}

	@Override
	public final void insertItem(AppContext2 app) {
		scrollToCaret();
		for (int i = (app.getClipBoard().getClipAmount() - 1); i >= 0; i--) {
			setItemIndex(app, i);
		}
	}

	@Override
	public final void removeItem(AppContext2 app) {
		scrollToCaret();
		setItemIndex(app, 0);
	}

	public static final PageView getDefaultFormula() {
		return null;
	}

	@Override
	public final boolean isDirty() {
		enablePaintFlag();
		if (imeMode == 2 || compText != null) {
			this.scrollToCaret();
		}
		disposeCaret();
		currentStyle = null;
		setWrapping(true);
		editing = false;

		return model.getCount() == 1 ? false : true;
	}

	/**
	 * 释放引用
	 */
	public void releaseReferences() {
		formulaView = null;
		model = null;
	}

	@Override
	public final void setPageView(PageView pv) {
		if (pv == null) return;
		((EquationObject) pv).setHost(this);
		model = pv;
		
		updateLayout2();
		if (this.editing && model.isEmbedded()) {
			this.createCaret();
		}
		this.requestFocus();
	}

	@Override
	public final PageView getPageView() {
		return model;
	}

	public final CaretHandler getCaret() {
		return caret;
	}

	@Override
	public final void paintComponent(Graphics graphics) {
		//图形考虑缩放尺寸的影响
		adjustSize();
		Graphics2D g2d = (Graphics2D) graphics;
		paintBackground(g2d);

		Color oldColor = g2d.getColor();
		AffineTransform oldAt = g2d.getTransform();
		g2d.scale(scaleX, scaleY);
		int flag = PaintSettings.getSavedIndex();
		
		formulaView.paint(g2d, null, true, flag, false);

		g2d.setTransform(oldAt);

		g2d.setColor(Color.BLACK);
		if (caret != null) caret.paint(g2d);
		g2d.setColor(oldColor);
	}

	@Override
	public void drawLine(int start, int end, int lineIndex, Graphics2D g) {
		//缩放尺寸的考虑
		g.scale(scaleX, scaleY);
		formulaView.paintAt(start, end, lineIndex, g, getBoundsRect());
	}

	@Override
	public final void onInsert(String symbol, String fontName) {
		onInsertFont(symbol, fontName, -1);
	}

	@Override
	public void onInsertFont(String symbol, String fontName, int size) {
		this.setTitle("插入素材");
		int start = caret.getAnchorPos();
		int end = caret.getFocusPos();
		int oldRow = caret.getRow();
		this.insertText(symbol.toCharArray());

		if (fontName == null) {
			this.undo();
			return;
		}

		if (start > end) {
			start = end;
		}

		final AttrTable attrTable = model.getDoorData().getBinder().getAttrTable();
		{//设置字体
			int index = attrTable.addObject(fontName, 536870972);
			short[] style = new short[3];
			style[0] = 106;
			DoorsUtil.putInt(style, 1, index);
			index = attrTable.addAttrs(style, 268435470);
			style = new short[3];
			style[0] = 10;
			DoorsUtil.putInt(style, 1, index);
			index = attrTable.addAttrs(style, 268435504);
			applyAttributes(start, start + symbol.length(), oldRow, index);
		}
		this.undo();
		currentStyle = DoorsUtil.removeAttr(currentStyle, 106);
		setWrapping(true);
		application.getStatusBar().text = LabelConstants.labels[0];
	}

	@Override
	public final void setAlignment(int alignment) {
		int start = caret.getAnchorPos();
		int end = caret.getFocusPos();
		if (start != end) {
			if (end < start) {
				start = start + end;
				end = start - end;
				start = start - end;
			}
			applyAttributes(start, end, caret.getRow(), alignment);
		}
	}

	protected final void applyAttributes(int start, int end, int lineIndex, int attrs) {

		this.setTitle("设置属性");
		((EquationObject) model).setRange(start, end, lineIndex, attrs, false);
		caret.updateAttributes();
		this.undo();
	}

	/**
	 * 模型内容变化后刷新显示和光标。
	 */
	public final void refreshElement(ChangeInfo info) {
		if (this.formulaView.affectsLayout(info)) {
			if (!updatesLocked && this.editing) {
				this.clearSelection();
			}
		}
		if (caret != null) {
			caret.handleInputCommit(info);
		}
	}

	@Override
	public void clearSelection() {
		this.repaint();
		Container c = getParent().getParent();
		if (c instanceof TextEditor) {
			Rectangle rect = this.getBounds();
			rect = SwingUtilities.convertRectangle(this, rect, c);
			((TextEditor) c).setVisibleRect(rect);
		} else if (c instanceof ShapeView && ((ShapeView) c).getAppType() == 0) {
			((StateListener) c).onStateChange(null);
		}

	}

	public final void notifyElementAdded(ChangeInfo info) {
		if (this.formulaView.affectsSize(info)) {
			if (!updatesLocked) {
				this.clearSelection();
			}
		}

		if (caret != null) {
			caret.handleInputReplace(info);
		}
	}

	public final void notifyElementRemoved(ChangeInfo info) {
		if (this.formulaView.affectsPosition(info)) {
			if (!updatesLocked) {
				this.clearSelection();
			}
		}

		if (!updatesLocked) {
			caret.handleInputMove(info);
		}
	}

	/**
	 * 向编辑对象中插入文字。
	 */
	@Override
	public final void applyStyle(DoorData door, short style) {
		removeShapes(new ViewItem[]{EquationFactory.createCharItem(door, style)});
	}

	@Override
	public final void setFontSize(short size) {
		int start = caret.getAnchorPos();
		int lineIndex = caret.getRow();
		if (((EquationObject) model).getRowInRange(start, lineIndex).getFirstAttrId() != size) {

			this.setTitle("改变尺寸");
			model.setPageMargins(start, lineIndex, size);
			caret.updateAttributes();
			this.undo();
		}
	}

	/**
	 * 将字符串插入到文本域模型中。
	 * <p>
	 * 插入数据时，将从当前光标位置处开始插入，如果已经选择数据，则先删除选择的数据。
	 * 
	 * @param str 要插入的内容
	 */
	protected final void insertMathText(String str) {
		if (caret != null) {
			this.setTitle("插入素材");
			if (caret.getAnchorPos() != caret.getFocusPos()) {
				updateLayout();
			}
			insertText(str.toCharArray());
			this.undo();
		} else {
			throw new Error("Equation Not Editable !");
		}
	}

	/**
	 * 渲染过程中获取组件大小值。
	 */
	protected final Rectangle2D.Float getBoundsRect() {
		return new Rectangle2D.Float(0, 0, getWidth(), getHeight());
	}

	final int hitTest(float x, float y, int[] pos, int offset) {
		float rateX = getScaleX();
		float rateY = getScaleY();
		return formulaView.findIndexAt(x / rateX, y / rateY, new Rectangle2D.Float(), pos, offset);
	}

	final Rectangle2D.Float getCharBounds(int charIndex, int lineIndex) {
		float rateX = getScaleX() * scaleX;
		float rateY = getScaleY() * scaleY;
		Rectangle2D.Float rect = getBoundsRect();
		rect.x *= rateX;
		rect.y *= rateY;
		rect.width *= rateX;
		rect.height *= rateY;
		rect = formulaView.getCharRect(charIndex, lineIndex, rect);
		rect.setRect(rect.x * rateX, rect.y * rateY, rect.width * rateX, rect.height * rateY);
		return rect;
	}

	final Rectangle2D.Float getRangeBounds(int start, int end, Rectangle2D.Float line) {
		float rateX = getScaleX() * scaleX;
		float rateY = getScaleY() * scaleY;
		Rectangle2D.Float rect = getBoundsRect();
		rect.x *= rateX;
		rect.y *= rateY;
		rect.width *= rateX;
		rect.height *= rateY;
		rect = formulaView.getRangeRect(start, end, rect, line);
		rect.setRect(rect.x * rateX, rect.y * rateY, rect.width * rateX, rect.height * rateY);
		line.setRect(line.x * rateX, line.y * rateY, line.width * rateX, 2.0F);
		return rect;
	}

	final Rectangle2D.Float getLineBounds(int start, int end, int lineIndex) {
		if (start > end) {
			start = start + end;
			end = start - end;
			start = start - end;
		}
		float rateX = getScaleX() * scaleX;
		float rateY = getScaleY() * scaleY;
		Rectangle2D.Float rect = getBoundsRect();
		rect.x *= rateX;
		rect.y *= rateY;
		rect.width *= rateX;
		rect.height *= rateY;
		rect = formulaView.getLineRect(start, end, lineIndex, rect);
		rect.setRect(rect.x * rateX, rect.y * rateY, rect.width * rateX, rect.height * rateY);
		return rect;
	}

	/////////////////////////////以下是键盘操作部分////////////////////
	/**
	 * 插入单个字符。
	 */
	@Override
	public final void insertChar(char ch) {
		int code = isWrapping() ? 9 : sizeIndex;
		if (code != 0) {
			code = OperatorCodes.classifyChar(ch, code);
			if (code == 4 || code == 5) {
				if (Character.isLowerCase(ch)) {
					code = 4;
				} else {
					code = 5;
				}
			}
		}
		insertTextAt(new char[]{ch}, code);
	}

	/**
	 * 插入一个字符数组。
	 */
	@Override
	public final void insertText(char[] source) {
		int code = 9;
		if (sizeIndex != 0) {
			code = isWrapping() ? 9 : code;
		}
		insertTextAt(source, code);
	}

	/**
	 * 操作方法，将进行上下标，公式自动样式设置识别。
	 */
	@Override
	public final void insertTextAt(char[] source, int counts) {
		this.setTitle("插入素材");
		short[] oStyle = currentStyle;
		int code = 9;
		if (canUndo()) {
			CaretHandler caretHandler = getCaret();
			int start = Math.min(caretHandler.getFocusPos(), caretHandler.getAnchorPos());
			NodeBase base = (NodeBase) model.getItemInRange(start, caretHandler.getRow());
			oStyle = base.getCharCodes();
			if (base.getObjectType() == 106) {
				code = ((CharItem) base).getCode();
			}
			updateLayout();
			// 沿用被删除字符的样式和类型
			currentStyle = oStyle;
			sizeIndex = code;
		}
		// 将源素材文字插入到指定位置
		int start = caret.getAnchorPos();
		int lineIndex = caret.getRow();
		((EquationObject) model).insertText(start, lineIndex, source, currentStyle, counts, null);
		int stop = source.length;

		int sucess[] = null; //生成上下标/公式结果参数
		if (counts != 0 && counts != 4 && counts != 5) {
			sucess = new int[2];
			for (int i = 0; i < stop; i++) {
				if (SpanMatcher.matchAt(start + i, source[i], model, sucess)) {
					int start2 = sucess[0];
					int stop2 = sucess[1];
					model.setPageBounds(start2, stop2, lineIndex, 2);
					i += (stop2 - 1);
				}
			}
			caret.updateAttributes();
		}
		this.undo();
	}

	@Override
	public final void addShapes(ViewItem[] items) {
		//设置默认样式
		if (currentStyle != null) {
			final AttrTable attrTable = EquationUtil.resolveAttrTable(model.getDoorData().getBinder().getApp(), model.getDoorData());
			int index;
			short coreStyle[] = (short[]) currentStyle.clone();
			if (hasSpecialStyle(coreStyle)) {
				coreStyle = DoorsUtil.removeAttr(coreStyle, 106);
				coreStyle = DoorsUtil.removeAttr(coreStyle, -306);
				coreStyle = DoorsUtil.removeAttr(coreStyle, -305);
			}
			index = attrTable.addAttrs(coreStyle, 268435470);
			final DoorData subtree = model.getDoorData();
			final int subIndex = subtree.size();

			for (int i = 0; i < items.length; i++) {
				DoorObject chaObj = items[i].getDoorObject();
				int newIndex = attrTable.resolveAttr(268435470, index,
						268435470, EquationUtil.getAttrIndex(items[i], 10));
				final int equAttr = chaObj.getLevel();
				newIndex = attrTable.setAttribute(268435504, equAttr, 10, newIndex);
				chaObj.applyAttribute(attrTable, newIndex, subIndex, subIndex);
			}

		}
		this.removeShapes(items);

	}

	@Override
	public final void removeShapes(ViewItem[] items) {
		caret.hideCaret();
		this.setTitle("插入素材");
		int start = caret.getAnchorPos();
		int end = caret.getFocusPos();
		int lineIndex = caret.getRow();
		ClipItem clip = null;
		int length = 0;
		if (start != end) {
			clip = buildClipItem();

			length = Math.abs(end - start);
			updateLayout();
		}
		start = caret.getAnchorPos();
		lineIndex = caret.getRow();
		int stop = start;
		for (int i = 0; i < items.length; i++) {
			stop += items[i].getLength();
		}
		// 插入指定的对象
		((EquationObject) model).insertNodesWithEvent(start, lineIndex, items, null);

		int pageRange[] = new int[]{9, -1, -1};
		((EquationObject) model).fillPageRange(pageRange, start, stop);
		if (clip != null && pageRange[1] != -1) {
			// 将原选择内容重新插入并选中
			insertClipItem(clip);
			setSelection(pageRange[1], pageRange[1] + length, pageRange[2]);
		}

		this.undo();
		caret.showCaret();
	}

	@Override
	public final void setZoom(int zoom) {
		this.setTitle("插入素材");
		DoorData doc = ((DoorData) application.getServices().getService(15, DoorData.class));
		removeShapes(new ViewItem[]{EquationFactory.createNode(doc, (byte) 2, (zoom & 1) == 1, false, (zoom & 2) == 2, false)});
		this.undo();

	}

	@Override
	public final void drawRect(int reserve1, int reserve2, int width, int height, int code) {
		this.setTitle("自定义大小");
		((EquationObject) model).changeScales(reserve1, reserve2, width, height, code);
		caret.updateAttributes();
		this.undo();
	}


	@Override
	public final int getLineHeight(int lineIndex) {
		if (editing) {
			return model.getPageOffset(lineIndex);
		}
		return 0;
	}

	@Override
	public final void setTitle(String title) {
		if (editing) {
			caret.hideCaret();
			if (notifyEnabled) {
				((EquationObject) model).beginEdit(title);
			}
		}
	}

	@Override
	public final void undo() {
		if (editing) {
			if (notifyEnabled) {
				((EquationObject) model).endEdit();
			}
			caret.showCaret();
		}
	}

	@Override
	public final void cutItem(AppContext2 app) {
		app.getTextView().selectAll();
		this.updatesLocked = true;
	}


	@Override
	public final void pasteItem(AppContext2 app) {
		app.getTextView().redo();
		updatesLocked = false;
		if (caret != null)
			caret.updateAttributes();
		this.clearSelection();
	}

	@Override
	public final void redo() {
		if (editing) {
			caret.enable();
		}
	}

	@Override
	public final void selectAll() {
		if (editing) {
			caret.disable();
		}
	}

	@Override
	public boolean canUndo() {
		if (caret.getAnchorPos() != caret.getFocusPos()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean canRedo() {
		if (this.canUndo()) {
			int start = caret.getAnchorPos();
			int end = caret.getFocusPos();
			if (start > end) {
				start = start + end;
				end = start - end;
				start = start - end;
			}
			if (((EquationObject) model).findCharItem(start, end) != null) {
				return true;
			}
			return false;
		}
		return false;
	}

	final void setSelection(int start, int end, int lineIndex) {
		caret.hideCaret();
		if (start != end) {
			caret.setSelection(start, end, lineIndex);
		} else {
			caret.setRow(lineIndex);
			caret.moveCaret(start);
		}
		caret.updateAttributes();
	}

	@Override
	public final void updateLayout() {
		int start = caret.getAnchorPos();
		int end = caret.getFocusPos();
		int lineIndex = caret.getRow();
		if (start == end) {
			int[] offsets = OperatorCodes.findSpanAt(start, lineIndex, model);
			if (offsets != null) {
				this.setSelection(offsets[0], offsets[1], lineIndex);
				return;
			}
			end++;
		} else if (end < start) {
			end = start + end;
			start = end - start;
			end = end - start;
		}
		this.setTitle("删除");
		this.deleteRange(start, end, lineIndex);
		this.undo();
	}

	final void deleteBackward() {
		int start = caret.getAnchorPos();
		int end = caret.getFocusPos();
		int lineIndex = caret.getRow();
		if (start == end) {
			int[] offsets = OperatorCodes.findSpanBefore(start, lineIndex, model);
			if (offsets != null) {
				setSelection(offsets[0], offsets[1], offsets[2]);
				return;
			}
			start--;
		} else if (end < start) {
			end = start + end;
			start = end - start;
			end = end - start;
		}
		deleteRange(start, end, lineIndex);
	}

	final int moveLeft(int charIndex, int lineIndex, int[] results) {

		if (charIndex > 0 || charIndex == 0 && lineIndex > 1) {
			return model.measureRange(charIndex, lineIndex, results);
		} else {
			results[0] = 1;
			return 0;
		}
	}

	final int moveRight(int charIndex, int lineIndex, int[] results) {
		int last = model.getCount() - 1;
		if (charIndex < last || charIndex == last && lineIndex > 1) {
			return model.measureCharacters(charIndex, lineIndex, results);
		} else {
			results[0] = 1;
			return last;
		}
	}

	final float getScaleX() {
		return model.getPageRight();
	}

	final float getScaleY() {
		return model.getPageBottom();
	}

	final void resetPaintFlag() {
		paintFlag = false;
	}

	public static final boolean getPaintFlag() {
		return paintFlag;
	}

	public static final void setPaintFlag(boolean flag) {
		paintFlag = flag;
	}

	static final void enablePaintFlag() {
		paintFlag = true;
	}

	private final void paintBackground(Graphics2D g) {
		if (!paintFlag && !ObjectRenderUtil.batchMode) {
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
	}

	private final void createCaret() {
		if (caret != null) {
			disposeCaret();
		}
		caret = new CaretHandler(this.application, this);
	}

	private final void disposeCaret() {
		if (caret != null) {
			caret.hideCaret();
			caret.detach();
			caret = null;
		}
	}

	private final void updateLayout2() {
		formulaView = ((EquationObject) model).getScaleTransform();
		formulaView.setOwner(this);
		setSize((int) (formulaView.getTotalWidth()), (int) (formulaView.getTotalHeight()));
	}

	protected final void deleteRange(int start, int end, int lineIndex) {
		caret.setPressed(true);
		if (start < 0 || end >= model.getCount()) {
			return;
		}
		this.setTitle("删除");
		((EquationObject) model).removeNodes(start, end, lineIndex, null);
		this.undo();
	}

	private final boolean adjustSize() {
		Rectangle b = getBounds();
		int width = (int) (b.width / getScaleX() / scaleX + 0.5f);
		int height = (int) (b.height / getScaleY() / scaleY + 0.5f);
		float expw = formulaView.getTotalWidth();
		float exph = formulaView.getTotalHeight();
		if (expw - width > 0.1f || exph - height > 0.1f) {
			float newWidth = 0;
			float newHeight = 0;
			if (expw > width) {
				newWidth = (expw + 35) * getScaleX() * scaleX; //增加35个像素延伸,便于编辑
			} else {
				newWidth = getWidth();
			}

			if (exph > height) {
				newHeight = (exph + 10) * getScaleY() * scaleY;//增加10个像素延伸,便于编辑
			} else {
				newHeight = getHeight();
			}
			resizeEditObject((int) (newWidth + 0.5f), (int) (newHeight + 0.5f));
			return true;
		}
		return false;
	}

	private final void resizeEditObject(int width, int height) {
		IShapeMediator sm = application.getShapeMediator();
		ISolidObject so = sm.getView().getEditObject();
		if (so == null) {
			return;
		}
		FrameParser parser = CheckBoxUtility.getHostWindow(application);
		parser.setBounds(parser.getX(), parser.getY(), width, height);

		int appType = so.getApplicationType();
		if (appType != 1 || (appType == 1 && (so.getLayoutType() == 5
				|| so.getLayoutType() == 4))) {
			so.setChangeContent(false);
			so.setSize(width / scaleX, height / scaleY);
			so.setChangeContent(true);

			ISolidObject barObj = BarcodeUtils.getEditTarget(so);
			if (barObj != null) {
				barObj.setRecalcBounds(true);
			}

			sm.getModel().fireStateChangeEvent(SelectionEvent.obtainSingleFlagged(sm.getView(), so, true));

			if (appType == 1) {
				Container c = getParent().getParent();
				if (c instanceof TextEditor) {
					LayoutOptionsButton.refreshPopup((TextEditor) c);
					ChartSourceButton.refreshPage((TextEditor) c);
					ChartElementButton.refreshPage((TextEditor) c);
					ChartStyleButton.tryShow((TextEditor) c);
				}
			}
			sm.resetEditorBounds();
		}
	}

	@Override
	public void setLocation(int x, int y) {
		if (isEditable()) {
			getParent().setLocation(x, y);
		}
	}

	public final void insertPicture(UndoCommand cmd) {
		if (adapter instanceof InsertQueue) {
			HmtxTable table = model.getDoorData().getBinder().getHmtxTable();
			SheetFormulaUtil.applyFormulaSimple(table.getDocument().getAttrSource(), cmd, cmd.getName(), table.getFormulaText(), table.getFormulaIndexes(), true, true);
		} else {
			adapter.add(cmd);
		}
		application.getUndoManager().flush();
	}

	protected void enableNotify() {
		notifyEnabled = true;
	}

	protected void disableNotify() {
		notifyEnabled = false;
	}

	////////////////////////////////IMS机制支持//////////////////////////////
	@Override
	protected void processFocusEvent(FocusEvent fe) {
		super.processFocusEvent(fe);
		if (fe.getID() == FocusEvent.FOCUS_LOST) {
			if (imeMode == 1) {
				handleFocusChange(fe);
			} else if (imeMode == 2) {
				getImeSupport().handleFocus(fe);
			}
		}
	}

	@Override
	protected void processMouseEvent(MouseEvent me) {
		super.processMouseEvent(me);
		if (me.getID() == MouseEvent.MOUSE_PRESSED && compText != null) {
			caret.setRow(compCaret);
			caret.moveCaret(compStart);
			scrollToCaret();
		}
	}

	@Override
	public int getCaretPosition() {
		return imeMode;
	}

	@Override
	public int getSelectionStart() {
		if (imeType == 11) {
			return 0;
		}
		return 0;
	}

	@Override
	public int getSelectionEnd() {
		if (imeType == 11) {
			if (application.isCompactMode()) {
				return 0;
			}
			return 20;
		}

		if (imeType == 20) {
			if (application.isCompactMode()) {
				return 12;
			}
			return 40;
		}

		return 0;
	}

	private int detectImeType(Component c) {
		// 获取输入法类型
		imeType = ENativeMethods.getInputMethodTypeWin(c);
		if (imeType > 9 && imeType < 20) {
			return 1;
		} else if (imeType >= 20) {
			return 2;
		}
		// can't support IME
		return 0;
	}

	@Override
	public void processInputMethodEvent(InputMethodEvent ime) {
		super.processInputMethodEvent(ime);
		if (imeMode == 1) {
			handleInputMethodText(ime);
		} else if (imeMode == 2) {
			getImeSupport().handleInputMethod(ime);
		}
	}

	@Override
	public void handleInputMethodText(InputMethodEvent ime) {
		if (ime.isConsumed() || !isEditable() || caret == null)
			return;
		TextHitInfo caret = ime.getCaret();
		AttributedCharacterIterator origText = ime.getText();
		if (caret != null && origText != null && (UIConstants.OS != 0 || caret.getInsertionIndex() == 0)) {
			if (origText.getEndIndex() != origText.getRunLimit() || (lastImeChar != 0 && lastImeChar != origText.current())) {
				imeCommitting = true;
			}
		}

		lastImeChar = origText != null ? origText.current() : 0;
		switch (ime.getID()) {
		case InputMethodEvent.INPUT_METHOD_TEXT_CHANGED:
			processComposition(ime);
			break;
		default:
			break;
		}
		ime.consume();
	}

	@Override
	public InputMethodRequests createInputMethodRequests() {
		if (inputMethodRequests == null) {
			inputMethodRequests = new InputMethodAdapter(this);
		}
		return inputMethodRequests;
	}

	@Override
	public InputMethodRequests getInputMethodRequests() {
		if (UIConstants.OS == 1) {
			InputContext context = getInputContext();
			if (context != null) {
				Locale locale = context.getLocale();
				if (locale != null && locale.equals(Locale.JAPAN)) {
					imeMode = 1;
					return createInputMethodRequests();
				}
			} else if (imeMode == 1) {
				imeMode = 1;
				return createInputMethodRequests();
			}
			imeMode = 0;
		} else {
			int type = detectImeType(this);
			if (type != imeMode) {
				// 改变输入法时，首先交接上一次使用的键入权
				if (imeMode != 2) {
					imeCount = 0;
				}
				if (imeMode == 1 || imeMode == 2) {
					if (imeMode == 1) {
						setOvertype(false);
					}
					if (imeMode == 2) {
						imeCount++;
						if (imeCount == 1) {
							getImeSupport().reset();
						}
					}
				}
			}
			imeMode = type;
			if (imeMode < 1) {
				return null;
			} else if (imeMode == 1) {
				return createInputMethodRequests();
			} else if (imeMode == 2) {
				return getImeSupport().createRequests();
			}
		}

		return null;
	}

	private void processComposition(InputMethodEvent event) {
		disableNotify();
		compCaretRun = 0;

		AttributedCharacterIterator origText = event.getText();
		if (caret != null && !caret.isPaused() && origText != null && origText.getEndIndex() - origText.getIndex() == 1) {
			startComposing();
		}

		// 清除原有的预编辑字符串
		if (compStart != -1 && compEnd != -1) {
			int currentRunLimit = caret.getRow();
			deleteRange(compStart, compEnd, currentRunLimit);
			if (origText == null) {
				stopComposing();
			}

			compEnd = -1;
			compStart = -1;
			compText = null;
			compCaret = caret.getRow();
		}

		if (origText != null) {
			int mstart = 0;
			int mend = 0;

			int committedCount = event.getCommittedCharacterCount();
			if (committedCount > 0) {
				if (clipPending) {
					clipPending = false;
					if (clipTime < 0L || (System.currentTimeMillis() - clipTime) <= 1000) {
						clipTime = -1L;
						return;
					}
				}

				if (!this.canUndo()) {
					mstart = caret.getAnchorPos();
				}

				StringBuffer committedText = new StringBuffer();
				char ch = origText.current();

				while (committedCount > 0) {
					committedText.append(ch);
					ch = origText.next();
					committedCount--;
				}
				stopComposing();
				enableNotify();
				insertText(committedText.toString().toCharArray());
				mend = caret.getAnchorPos();
			}

			int currentIndex = origText.getIndex();

			int limit = origText.getEndIndex();
			if (currentIndex < limit) {
				startComposing();

				readComposedText(currentIndex, origText);

				if (this.canUndo()) {
					enableNotify();
					int startPos = Math.min(caret.getAnchorPos(), caret.getFocusPos());
					int endPos = Math.max(caret.getAnchorPos(), caret.getFocusPos());
					int currentRunLimit = caret.getRow();
					deleteRange(startPos, endPos, currentRunLimit);
				}
				disableNotify();
				insertText(compText.toCharArray());

				int anchor = caret.getAnchorPos();
				compStart = anchor - compText.length();
				compEnd = anchor;
				compCaret = caret.getRow();

				// 预编辑字符串样式
				short[] caretStyle = new short[3];
				caretStyle[0] = -301;
				DoorsUtil.putInt(caretStyle, 1, 5);
				applyAttributes(compStart, compEnd, compCaret, getStyleLength(caretStyle));

				if (imeCommitting) {
					origText.getRunStart();

					int currentRunStart = 0;
					int sum = origText.getEndIndex();
					int start = origText.getBeginIndex();
					TextHitInfo textHitInfo = event.getCaret();

					int caretIndex = textHitInfo.getCharIndex();

					while (sum > start) {
						origText.previous();

						currentRunStart = origText.getRunStart();
						if (currentRunStart == caretIndex) {
							// 高亮显示焦点区域字符串
							short caretStyle2[] = new short[3];
							caretStyle2[0] = -301;
							DoorsUtil.putInt(caretStyle2, 1, 4);
							applyAttributes(compStart + currentRunStart, compStart + sum, compCaret, getStyleLength(caretStyle2));
							compCaretRun = currentRunStart;
							break;
						}
						sum = currentRunStart;
					}
				}
			}
			if (mstart != mend) {
				markStart = mstart;
				markEnd = mend;
			} else {
				markStart = -1;
				markEnd = -1;
			}
		} else {
			stopComposing();
		}

		enableNotify();
	}

	private void readComposedText(int currentIndex, AttributedCharacterIterator origText) {
		StringBuffer composed = new StringBuffer();
		char ch = origText.setIndex(currentIndex);
		while (ch != CharacterIterator.DONE) {
			composed.append(ch);
			ch = origText.next();
		}
		compText = composed.toString();
	}

	@Override
	public void handleFocusChange(FocusEvent fe) {
		Locale language = InputContext.getInstance().getLocale();
		if (UIConstants.OS != 1 || language == null || !language.equals(Locale.JAPAN)) {
			scrollToCaret();
		}
	}

	@Override
	public void scrollToCaret() {
		if (imeMode == 1) {
			setOvertype(true);
		} else if (imeMode == 2) {
			getImeSupport().reset();
			ShellMethods.enableInputMethods(this, false);
			ShellMethods.enableInputMethods(this, true);
		}
	}



	@Override
	public void setOvertype(boolean extent) {
		if (caret != null && caret.isPaused()) {
			// 结束输入的字符串的处理

			if (compStart != -1 && compEnd != -1) {
				int currentRunLimit = compCaret;
				deleteRange(compStart, compEnd, currentRunLimit);
				stopComposing();
			}

			compEnd = -1;
			compStart = -1;
			compCaret = 0;
			if (compText != null) {
				this.enableNotify();
				insertText(compText.toCharArray());
				compText = null;
			}
			caret.setPaused(false);
			clipPending = true;
			clipTime = System.currentTimeMillis();

			if (extent) {
				this.getInputContext().endComposition();
			}
		}
		this.enableNotify();
	}

	@Override
	public boolean isWrapping() {
		return editable;
	}

	@Override
	public void setWrapping(boolean state) {
		editable = state;
	}

	@Override
	public short[] getCharCodes() {
		return currentStyle;
	}

	@Override
	public void setCharCodes(short[] styles, boolean reset) {
		if (!reset && currentStyle != null) {
			currentStyle = DoorsUtil.mergeAttrs((short[]) currentStyle.clone(), styles, false);
		} else {
			currentStyle = styles;
		}
		if (reset) {
			setWrapping(true);
		}
	}

	@Override
	public int getTextLength() {
		return sizeIndex;
	}

	private boolean hasSpecialStyle(short[] attrs) {
		if (attrs != null && (DoorsUtil.isAttrSet(DoorsUtil.indexOfAttr(attrs, 106)) || DoorsUtil.isAttrSet(DoorsUtil.indexOfAttr(attrs, -306)) || DoorsUtil.isAttrSet(DoorsUtil.indexOfAttr(attrs, -305)))) {
			return true;
		}
		return false;
	}

	@Override
	public void setTextLength(int type) {
		sizeIndex = type;
		if (hasSpecialStyle(currentStyle)) {
			setWrapping(false);
			application.getStatusBar().text = "自定义";
		} else if (!isWrapping()) {
			application.getStatusBar().text = OperatorCodes.labelOf(type);
		} else {
			application.getStatusBar().text = LabelConstants.labels[0];
		}
	}

	@Override
	public final void replaceChars(int offset, short[] styles) {
		if (editing) {
			final AttrTable attrs = EquationUtil.resolveAttrTable(model.getDoorData().getBinder().getApp(), model.getDoorData());
			int attrid = attrs.addAttrs(styles, 268435506);
			((EquationObject) model).updateEquationValue(offset, attrid, false);
		}
	}

	@Override
	public void setLabel(String label) {
		int start = caret.getAnchorPos();
		int end = caret.getFocusPos();
		short value = OperatorCodes.parseCode(label);
		if (value == -1) {
			return;
		}

		if (start != end) {
			int lineIndex = caret.getRow();
			int endIndex = Math.max(start, end);
			int startIndex = Math.min(start, end);
			int length = endIndex - startIndex;

			this.setTitle("应用公式样式");
			setWrapping(false);
			getPageView().setPageBounds(startIndex, length, lineIndex, value);
			caret.updateAttributes();
			this.undo();
		} else {
			//光标普通
			if (label.equals(LabelConstants.labels[0])) {
				setWrapping(true);
			} else {
				setWrapping(false);
				setTextLength(value);
			}
			if (currentStyle != null) {
				currentStyle = DoorsUtil.removeAttr(currentStyle, 106);
				currentStyle = DoorsUtil.removeAttr(currentStyle, -306);
				currentStyle = DoorsUtil.removeAttr(currentStyle, -305);
			}
		}
	}

	protected int getStyleLength(short[] caretStyle) {
		final AttrTable attrTable = EquationUtil.resolveAttrTable(model.getDoorData().getBinder().getApp(), model.getDoorData());
		int index = attrTable.addAttrs(caretStyle, 268435470);
		short[] style = new short[3];
		style[0] = 10;
		DoorsUtil.putInt(style, 1, index);
		return attrTable.addAttrs(style, 268435504);
	}

	@Override
	public void setScale(float scale) {
		this.scaleX = scale;
		this.scaleY = scale;
		caret.showCaret();
	}

	@Override
	public Point getCaretforIME() {
		Rectangle2D.Float pos = getCharBounds(caret.getAnchorPos(), caret.getRow());
		Point curPos = new Point((int) (pos.x), (int) (pos.y + pos.height));
		Container parent = getParent();
		while (!(parent instanceof Window)) {
			parent = parent.getParent();
		}
		curPos = SwingUtilities.convertPoint(this, curPos, parent);
		if (UIConstants.OS != 1) {
			curPos.x -= 4;
			curPos.y -= 36;
		}
		// 按输入法类型调整候选窗位置
		if (imeType == 11) {
			curPos.y += 20;
		} else if (imeType == 10) {
			curPos.x += 40;
			if (ENativeMethods.getWinOSVersion() < 6) {
				curPos.y += 45;
			}
		} else if (imeType == 21) {
			curPos.y += 16;
		}
		return curPos;
	}

	void swapKeymap(Keymap oldKeymap, Keymap newKeymap) {
		// 处理InputMap
		InputMap inputMap = getInputMap(WHEN_FOCUSED);
		InputMap lastParent = inputMap;
		while (inputMap != null && !(inputMap instanceof InputMapWrapper)) {
			lastParent = inputMap;
			inputMap = inputMap.getParent();
		}
		if (inputMap != null) {
			if (newKeymap == null) {
				if (lastParent != inputMap) {
					lastParent.setParent(inputMap.getParent());
				} else {
					lastParent.setParent(null);
				}
			} else {
				// 用新映射取代原有映射
				InputMap km = new InputMapWrapper(newKeymap);
				lastParent.setParent(km);
				if (lastParent != inputMap) {
					km.setParent(inputMap.getParent());
				}
			}
		} else if (newKeymap != null) {
			// 没有找到映射包装器时，插入一个新的
			inputMap = getInputMap(WHEN_FOCUSED);
			if (inputMap != null) {
				InputMap km = new InputMapWrapper(newKeymap);
				km.setParent(inputMap.getParent());
				inputMap.setParent(km);
			}
		}

		// 处理ActionMap
		ActionMap actionMap = getActionMap();
		ActionMap lastAM = actionMap;
		while (actionMap != null && !(actionMap instanceof ActionMapWrapper)) {
			lastAM = actionMap;
			actionMap = actionMap.getParent();
		}
		if (actionMap != null) {
			if (newKeymap == null) {
				if (lastAM != null) {
					lastAM.setParent(actionMap.getParent());
				} else {
					lastAM.setParent(null);
				}
			} else {
				ActionMap km = new ActionMapWrapper(newKeymap);
				lastAM.setParent(km);
				if (lastAM != actionMap) {
					km.setParent(actionMap.getParent());
				}
			}
		} else if (newKeymap != null) {
			actionMap = getActionMap();
			if (actionMap != null) {
				ActionMap km = new ActionMapWrapper(newKeymap);
				km.setParent(actionMap.getParent());
				actionMap.setParent(km);
			}
		}
	}

	public static void bindKeyStrokes(Keymap map, KeyBinding[] bindings, Action[] actions) {
		Hashtable h = new Hashtable();
		for (int i = 0; i < actions.length; i++) {
			Action a = actions[i];
			h.put(a.hashCode(), a);
		}

		for (int i = 0; i < bindings.length; i++) {
			Action a = (Action) h.get(bindings[i].actionCode);
			if (a != null) {
				map.addActionForKeyStroke(bindings[i].keyStroke, a);
			}
		}
	}

	@Override
	public void setKeymap(Keymap keymap) {
		Keymap oldKeymap = this.keymap;
		this.keymap = keymap;
		firePropertyChange("keymap", oldKeymap, this.keymap);
		swapKeymap(oldKeymap, keymap);
	}

	public static Keymap getKeymap(String nm) {
		return (Keymap) keymapRegistry.get(nm);
	}

	protected String getKeymapName() {
		String nm = getClass().getName();
		int index = nm.lastIndexOf('.');
		if (index >= 0) {
			nm = nm.substring(index + 1, nm.length());
		}
		return nm;
	}

	protected Keymap resolveKeymap() {
		String nm = getKeymapName();
		Keymap map = getKeymap(nm);
		if (map == null) {
			Keymap parent = getKeymap(DEFAULT_KEYMAP_NAME);
			map = createKeymap(nm, parent);
			Object o = UIManager.get(KEY_STROKES);
			if ((o != null) && (o instanceof KeyBinding[])) {
				KeyBinding[] tmp = (KeyBinding[]) o;
				bindKeyStrokes(map, tmp, (Action[]) getModel());
			}
		}
		return map;
	}

	protected void installKeymap() {
		setKeymap(resolveKeymap());
	}

	public static Keymap createKeymap(String nm, Keymap parent) {
		Keymap map = new BindingKeymap(nm, parent);
		if (nm != null) {
			// add a named keymap, a named keymap
			// must have a unique name.
			keymapRegistry.put(nm, map);
		}
		return map;
	}

	static InputMap createInputMap(Object[] bindings) {
		InputMap map = new InputMap();
		if (bindings != null) {
			int n = bindings.length;
			for (int i = 0; i < n; i++) {
				Object o = bindings[i++];
				KeyStroke keyStroke;
				if (o instanceof KeyStroke) {
					keyStroke = (KeyStroke) o;
				} else {
					keyStroke = KeyStroke.getKeyStroke((String) o);
				}
				map.put(keyStroke, bindings[i]);
			}
		}
		return map;
	}

	private void installKeyBindings() {
		try {
			keymapRegistry = new Hashtable(17);
			// 创建顶级（默认）映射
			String nm = DEFAULT_KEYMAP_NAME;
			Keymap binding = createKeymap(nm, getKeymap(nm));

			binding.setDefaultAction(((Action[]) getModel())[12]);

			UIManager.put(KEY_STROKES, createKeyStrokes(new Object[]{"UP", (short) 0, "DOWN", (short) 1, "RIGHT", (short) 3, "LEFT", (short) 2, "TAB", (short) 14, "shift TAB", (short) 15, "HOME", (short) 4, "END", (short) 5, "ctrl HOME", (short) 6, "ctrl END", (short) 7,

			"PAGE_UP", (short) 6, "PAGE_DOWN", (short) 7, "shift UP", (short) 10, "shift DOWN", (short) 11, "shift LEFT", (short) 10, "shift RIGHT", (short) 11,

			"ENTER", (short) 13, "BACK_SPACE", (short) 8, "ESCAPE", (short) 16, "shift F10", (short) 17, "ctrl shift H", (short) 18, "ctrl shift L", (short) 19, "ctrl shift J", (short) 20, "DELETE", (short) 9}));
			UIManager.put(FOCUS_INPUT_MAP, createInputMap(new Object[]{}));
		} catch (Throwable t) {
		}
	}

	static KeyBinding[] createKeyStrokes(Object[] bindings) {
		KeyBinding[] ret = new KeyBinding[bindings.length / 2];
		for (int i = 0; i < bindings.length; i += 2) {
			KeyStroke k;
			if (bindings[i] instanceof KeyStroke) {
				k = (KeyStroke) bindings[i];
			} else {
				k = KeyStroke.getKeyStroke((String) bindings[i]);
			}
			Short cr = (Short) bindings[i + 1];
			ret[i / 2] = new KeyBinding(k, cr.shortValue());
		}
		return ret;
	}

	/**
	 * 设置撤销管理器
	 */
	@Override
	public void setStyleSheet(UndoManager2 adapter) {
		this.adapter = adapter;
	}

	public CompoundEdit getAdapter() {
		return adapter;
	}

	public void refreshAdapter() {
		if (application.getShapeMediator().getView().getAppType() != 3) {
			adapter = (CompoundEdit) application.getServices().getService(2, null);
		}
	}

	private void startComposing() {
		caret.setPaused(true);
	}

	private void stopComposing() {
		imeCommitting = false;
		caret.setPaused(false);
	}

	public InputMethodSupport getImeSupport() {
		if (imeSupport == null) {
			imeSupport = new InputMethodSupport(this);
		}
		return imeSupport;
	}

	@Override
	public boolean isPrintable() {
		return autoSize;
	}

	@Override
	public boolean canInsertAt(ViewItem item, int status) {
		if (item.getObjectType() != 106) {
			return false;
		}
		CharItem formulaChar = (CharItem) item;
		if (formulaChar.getCode() == status && formulaChar.getChar() != '\r') {
			return true;
		}
		return false;
	}

	@Override
	public GrabTextInfo getGrabTextInfo(int x, int y) {
		float rx = (float) x / scaleX;
		float ry = (float) y / scaleY;
		int[] pPos = new int[1];

		//获取命中索引
		int index = hitTest(rx, ry, pPos, -1);
		if (index < 0) {
			return null;
		}
		ViewItem found = model.getItemInRange(index, pPos[0]);
		if (found.getObjectType() != 106) {
			return null;
		}
		CharItem fontChar = (CharItem) found;
		if (fontChar.getCode() == 11 || fontChar.getChar() == '\r') {
			return null;
		}
		//获取状态码
		int code = ((CharItem) found).getCode();
		ViewItem parent = found.getParent();
		NavigableNode list = (NavigableNode) parent.getNavigable();
		int floor = list.findChildIndex(index);
		CharItem fChar;

		StringBuffer buffer = new StringBuffer();
		String fontName = null;
		float fontSize = -1;
		float fFontSize;
		ViewItem child;

		int lineIndex = pPos[0];
		int start = parent.getStartOffset();
		int end = parent.getNodeCount() - 1;

		for (int i = floor; i >= 0; i--) {
			child = list.getChild(i);
			if (!canInsertAt(child, code)) {
				start = list.getChild(i + 1).getStartOffset();
				break;
			}
			fChar = (CharItem) child;
			buffer.insert(0, fChar.getChar());
			fFontSize = (float) EquationUtil.getAttrValue(fChar, 10, -304) / 1000;
			if (fFontSize > fontSize) {
				fontSize = fFontSize;
				int code2 = -1;
				int fontIndex;
				if (code == 1) {
					fontIndex = EquationUtil.getAttrValue(fChar, 10, 107);
				} else {
					fontIndex = EquationUtil.getAttrValue(fChar, 10, 106);
				}
				AttrTable attrs = EquationUtil.resolveAttrTable(fChar.getDoorData().getData().getApp(), fChar.getDoorData());
				fontName = (String) attrs.getObject(536870972, fontIndex);
			}
		}
		int count = list.getChildCount();
		for (int i = floor + 1; i < count; i++) {
			child = list.getChild(i);
			if (!canInsertAt(child, code)) {
				end = list.getChild(i - 1).getNodeCount() - 1;
				break;
			}
			fChar = (CharItem) child;
			buffer.append(fChar.getChar());
			fFontSize = (float) EquationUtil.getAttrValue(fChar, 10, -304) / 1000;
			if (fFontSize > fontSize) {
				fontSize = fFontSize;
				int code2 = -1;
				int fontIndex;
				if (code == 1) {
					fontIndex = EquationUtil.getAttrValue(fChar, 10, 107);
				} else {
					fontIndex = EquationUtil.getAttrValue(fChar, 10, 106);
				}
				AttrTable attrs = EquationUtil.resolveAttrTable(fChar.getDoorData().getData().getApp(), fChar.getDoorData());
				fontName = (String) attrs.getObject(536870972, fontIndex);
			}
		}
		//创建grabtextInfo
		GrabTextInfo result = GrabTextInfo.getGrabTextInfoInstance();

		result.setGrabText(buffer.toString());
		result.setGrabTextDirection((byte) 0);
		result.setGrabTextFontName(fontName);
		result.setGrabTextMaxFontSize(fontSize * Math.max(getScaleX(), getScaleY()));
		Rectangle2D.Float rect = getLineBounds(start, end, lineIndex);
		Rectangle bound = result.getGrabTextRectangle();
		bound.x = (int) (rect.x * scaleX);
		bound.y = (int) (rect.y * scaleY);
		bound.width = (int) (rect.width * scaleX);
		bound.height = (int) (rect.height * scaleY);
		result.setGrabTextRectangle(bound);
		
		System.out.println(buffer.toString());
		System.out.println(fontName);
		System.out.println(fontSize);
		
		return result;
	}
	
	@Override
	public PageView getPageModel(){
		return new EquationObject();
	}

	@Override
	public void setPageIndex(int scene) {
		TextView tv = application.getTextView();
		ViewItem[] items = new ViewItem[1];
		DoorData doc = ((DoorData) application.getServices().getService(15, DoorData.class));
		if (scene == 32) {
			new PickerWindow(application, application.getOwnerWindow());
		} else if (scene == 33) {
			new MarkTypeDialog(application, application.getOwnerWindow(), true);
		} else if (scene == 34) {
			new MarkTypeDialog(application, application.getOwnerWindow(), false);
		} else if (scene == 35) {
			new Config(application, application.getOwnerWindow(), (byte) 5, (byte) 5);
		} else if (scene == 36) {
			items[0] = EquationFactory.createSymbol(tv.getPageView().getDoorData(), 0);
			if (items[0] != null) {
				tv.removeShapes(items);
			}
		} else if (scene == 37) {
			items[0] = EquationFactory.createFraction(tv.getPageView().getDoorData());
			if (items[0] != null) {
				tv.removeShapes(items);
			}
		} else if (scene == 38) {
			items[0] = EquationFactory.createRoot(tv.getPageView().getDoorData());
			if (items[0] != null) {
				tv.removeShapes(items);
			}
		} else if (scene == 39) {
			new ParamDialog(application, application.getOwnerWindow());
		} else if (scene == 40) {
			items[0] = EquationFactory.createSum(tv.getPageView().getDoorData());
			if (items[0] != null) {
				tv.removeShapes(items);
			}
		} else if (scene == 41) {
			items[0] = EquationFactory.createIntegral(tv.getPageView().getDoorData());
			if (items[0] != null) {
				tv.removeShapes(items);
			}
		} else if (scene == 43) {
			tv.applyStyle(doc, (short) 2);
		} else if (scene == 44) {
			tv.applyStyle(doc, (short) 3);
		} else if (scene == 45) {
			tv.applyStyle(doc, (short) 1);
		} else if (scene == 46) {
			tv.applyStyle(doc, (short) 4);
		} else if (scene == 47) {
			tv.applyStyle(doc, (short) 5);
		} else if (scene == 48) {
			items[0] = EquationFactory.createSymbol(tv.getPageView().getDoorData(), 1);
			if (items[0] != null) {
				tv.removeShapes(items);
			}
		}
	}

	@Override
	public void setItemOrder(AppContext2 app, int flag) {
		new GraphController(app, app.getOwnerWindow(), true, flag);
	}

	@Override
	public void getItemBounds(AppContext2 app) {
		new FormulaStyleDialog(app, app.getOwnerWindow(), true, app.getTextView());
	}

	@Override
	public void moveShape(IShapeMediator shapeMediator, int type, int flag, boolean state) {
		CoordinateSystem coor = (CoordinateSystem) ShapeObjectUtils.getSingleSelectedObject(shapeMediator);
		AxisCalculator calculator = new AxisCalculator(shapeMediator, coor);
		ISolidObject[] sols = new ISolidObject[]{coor};
		BarcodeEditCommand cmd = new BarcodeEditCommand(shapeMediator, sols, sols, true);
		cmd.setAxisCalculator(calculator);
		cmd.execute();
		if (type == 545) {
			coor.getAxis(flag == 0).setShown(state);
		} else if (type == 546) {
			coor.getAxis(flag == 0).setFlipped(state);
		} else {
			return;
		}
		shapeMediator.getMainControl().getOptions().setAxisState(type, flag, state);
		shapeMediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingle(shapeMediator.getView(), coor));
		shapeMediator.fireUndoableEditUpdate(cmd, "设置坐标轴格式");
	}

	@Override
	public void selectShape(IShapeMediator shapeMediator) {
		CoordinateSystem coor = (CoordinateSystem) ShapeObjectUtils.getSingleSelectedObject(shapeMediator);
		ShapeUtil.showFormulaDialog(shapeMediator, coor);
	}

	@Override
	public void groupShape(IShapeMediator shapeMediator) {
		ShapeUtil.reverseAxisDirection(shapeMediator);
	}

	@Override
	public void ungroupShape(IShapeMediator shapeMediator) {
		ShapeUtil.openSelectionEditor(shapeMediator, (CoordinateSystem) ShapeObjectUtils.getSingleSelectedObject(shapeMediator));
	}

	@Override
	public ViewItem[] pasteClipItem(ClipItem clipItem, DoorData dataModel) {
		return EquationUtil.extractClipItems(clipItem, dataModel);
	}


	@Override
	public void setItemScale(AppContext2 app, float scale) {
		OperatorCodes.applyItemScale(app, scale);
	}

	@Override
	public void setItemVisible(AppContext2 app, boolean visible) {
		OperatorCodes.applyItemVisible(app, visible);
	}

	@Override
	public void setItemLocked(AppContext2 app, boolean locked) {
		OperatorCodes.applyItemLocked(app, locked);
	}

	@Override
	public void setItemSelected(AppContext2 app, boolean selected) {
		OperatorCodes.applyItemSelected(app, false);
	}

	@Override
	public void setItemLayer(AppContext2 app, int layerMode) {
		OperatorCodes.applyItemLayer(app, layerMode);
	}

	@Override
	public void setItemFill(AppContext2 app, int fillType, Color color) {
		OperatorCodes.applyItemFill(app, fillType, color);
	}

	@Override
	public void setItemBorderColor(AppContext2 app, Color color) {
		OperatorCodes.applyItemBorderColor(app, color);
	}

	@Override
	public void setItemTextColor(AppContext2 app, Color color) {
		OperatorCodes.applyItemTextColor(app, color);
	}

	@Override
	public void setItemName(AppContext2 app, String name) {
		OperatorCodes.applyItemName(app, name);
	}

	@Override
	public void setItemFlag(AppContext2 app, int flagId, boolean state) {
		OperatorCodes.applyItemFlag(app, flagId, state);
	}




	// 键盘操作使用的动作
	private EditAction[] sizeItems;
	@Override
	public Object getModel() {
		if (sizeItems == null) {
			sizeItems = new EditAction[21];
			sizeItems[0] = new EditAction(application, (short) 0);
			sizeItems[1] = new EditAction(application, (short) 1);
			sizeItems[2] = new EditAction(application, (short) 2);
			sizeItems[3] = new EditAction(application, (short) 3);
			sizeItems[4] = new EditAction(application, (short) 4);
			sizeItems[5] = new EditAction(application, (short) 5);
			sizeItems[6] = new EditAction(application, (short) 6);
			sizeItems[7] = new EditAction(application, (short) 7);
			sizeItems[8] = new EditAction(application, (short) 8);
			sizeItems[9] = new EditAction(application, (short) 9);
			sizeItems[10] = new EditAction(application, (short) 10);
			sizeItems[11] = new EditAction(application, (short) 11);
			sizeItems[12] = new EditAction(application, (short) 12);
			sizeItems[13] = new EditAction(application, (short) 13);
			sizeItems[14] = new EditAction(application, (short) 14);
			sizeItems[15] = new EditAction(application, (short) 15);
			sizeItems[16] = new EditAction(application, (short) 16);
			sizeItems[17] = new EditAction(application, (short) 17);
			sizeItems[18] = new EditAction(application, (short) 18);
			sizeItems[19] = new EditAction(application, (short) 19);
			sizeItems[20] = new EditAction(application, (short) 20);

		}
		return sizeItems;
	}


}
