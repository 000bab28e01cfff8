package app.editor.input;

import game.commonkit.ObjectRenderUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EMenuItem;
import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.EShortcut;
import emo.ebeans.ScreenUtil;
import emo.ebeans.ToolTip;
import emo.ebeans.UI2019;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;

import app.action.target.ActionTarget;
import app.fields.CharInfo;
import app.attrs.BitMaskUtil;
import app.attrs.DecodedText;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.comment.nav.CommentSorter;
import app.ui.text3.PageFieldInserter;
import app.fields.FieldManager;
import app.command.DocumentGuard;
import app.hyperlink.LinkController;
import app.text.layout3.DrawObjectFactory;
import app.geom.render.LayoutNode;
import app.text.layout3.LayoutUtils;
import app.style2.AttrStyleManager;
import app.style2.RevisionTips;
import app.style2.TextEditUtil;
import app.clipboard.ShapeEditView;
import app.shape.edit.ShapeUtils;
import app.border2.TableHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.JWindow;
import javax.swing.Timer;

import sun.awt.AWTAccessor;

/**
 * 图文混排鼠标停留提示面板，实现 MouseMotionListener 和 MouseListener 监听接口
 */
public class TipPanel extends JPanel implements ActionListener, MouseListener, MouseMotionListener {
	private static final int ST_TABLE = 7;
	private final static int ST_PICURL = 15;
	private static final int ST_SELECTION = 5;
	private static final int ST_ItEMS_LIST = 21;
	private static final int ST_BUTTON = 14;
	private static final int ST_TABEMOTI = 17;
	private static final int ST_LINKRANGE = 22;
	private static final int ST_TYPE_WORD = 6;
	private static final int ST_LIST = 8;
	private static final int ST_MENU = 9;

	private static final int ST_TIPTIP = 10;
	private static final int ST_HYPERLINK = 2;
	private static final int ST_COMMENT = 3;
	private static final int ST_BOOKMARK = 4;
	private static final int ST_TYPE_OBJECT = 11;
	private static final int ST_AUTOCORRECT = 12;

	private int mouseX, mouseY;

	private static JWindow popupWindow;
	private static JComponent anchorComponent;	
	private int anchorHash;
	private static boolean windowShown;
	static Color backgroundColor = Color.white;
	private static final int ROW_HEIGHT = UIConstants.DPIAdjust(17);
	private static Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	private static int screenWidth = screenSize.width;
	private static int screenHeight = screenSize.height;

	private TextEditor document;

	private long offset;

	private boolean shown;

	private final static int ST_INVALID = -1;

	private boolean active;

	private String title;
	private boolean suppressed;

	private static Timer delayTimer;

	private int tipType;
	private Object currentTarget;

	private final static int ST_RANGE = 1;
	private static final int ST_POINT = 19;
	
	private long[] selection;

	private ShapeView shapeView;

	private ISolidObject shape;

	private Component ownerComponent;

	private String text;

	private String str;

	private int contentWidth;

	private String[] lines;

	private Point location;

	private Container container;
	
	// 提示窗口最大高度
	private static int maxHeight = UIConstants.DPIAdjust(278);

	private boolean forceRefresh;
	
	private int textStyle;

	private TextRun lastSegment;
	
	public TipPanel() {
		setOpaque(false);
	}

	public void showAt(JComponent anchor, Object text, int textMaxWidth, int x, int y) {
		Object t = null;
		int tw = 0;
		if (text instanceof String[]) {
			String[] array = (String[]) text;
			int count = array.length;
			if (count == 0) {
				text = null;
			} else {
				if (count == 1)
					text = array[0];
			}
		}
		hideAll();
		if (anchor == null && shapeView != null)
			anchor = shapeView.getComponent();
		if (anchor == null)
			return;
		if (text == null)
			return;
		if (EMenuSelectionManager.manager.canEnter(anchor)) {
			anchorComponent = anchor;
	
			mouseX = x;
			mouseY = y;
	
			actionPerformed(null);
		}

	}

	/**
	 * 绘制器
	 */
	public void paint(Graphics g) {
		UI2019 ui = UI2019.get(g,true);
		int arc = UIConstants.DPIAdjust(0);
		if (text == null && lines == null)
			return;
		int length = 1;
		if (lines != null) {
			length = lines.length;
		} else if (str != null) {
			length = 2;
		}

		int width = getWidth();
		int height = getHeight();
		ui.rect(0.0F, 0.0F, width, height, arc, 0, Color.white, 0.0F);
		ui.rect(0.0F, 0.0F, width, height, arc, 0, UIConstants.C2019_TOOLTIP_BORDER, UIConstants.DPIAdjust(1.0F));

		
		g.setColor(UIConstants.C2019_FONT);
		int offset = ROW_HEIGHT - EBeanUtilities.getFontHeight(UIConstants.FONT, 0);
		offset = offset >> 1;
		offset +=  2;
		int startX = UIConstants.DPIAdjust(3);
		if (lines != null) {
			if (tipType == ST_HYPERLINK || tipType == ST_TYPE_WORD || tipType == ST_TYPE_OBJECT) {
				length--;
			}
			for (int i = 0; i < length; i++) {
				String str = lines[i];
				if (str == null)
					continue;
				if ((tipType != ST_SELECTION && tipType != ST_COMMENT) || i != 0)
					EBeanUtilities.paintText(g, str, startX, i * ROW_HEIGHT + offset,
							UIConstants.FONT, 768);
			}
			if (tipType == ST_HYPERLINK || tipType == ST_TYPE_WORD || tipType == ST_TYPE_OBJECT) {
				EBeanUtilities.paintText(g, lines[lines.length - 1], startX, ROW_HEIGHT * (lines.length - 1) + offset,
						UIConstants.FONT.deriveFont(Font.BOLD), 768);
				return;
			} else if (tipType == ST_SELECTION) {
				EBeanUtilities.paintText(g, lines[0], startX, offset,
						UIConstants.FONT.deriveFont(Font.BOLD), 768);
				return;
			}
			
			if (tipType == ST_COMMENT) {
				EBeanUtilities.paintText(g, lines[0], startX, offset,
						UIConstants.FONT.deriveFont(Font.BOLD), 768);
			}
			return;
		}

		if (textStyle == TEXT_BOLD || textStyle == TEXT_BOLD_BGCOLOR) {
			EBeanUtilities.paintText(g, text, startX, offset,
					UIConstants.FONT.deriveFont(Font.BOLD), 768);
		} else {
			EBeanUtilities.paintText(g, text, startX, offset,
					UIConstants.FONT, 768);
		}

		if (str != null) {
			if (textStyle == TEXT_BGCOLOR || textStyle == TEXT_BOLD_BGCOLOR) {
				EBeanUtilities.paintText(g, str, startX, ROW_HEIGHT + offset,
						UIConstants.FONT.deriveFont(Font.BOLD), 768);
			} else {
				EBeanUtilities.paintText(g, str, startX, ROW_HEIGHT + offset,
						UIConstants.FONT, 768);

			}
		}
	}

	private void resetWithType(int type) {
		setType(type);
		clearContent();
	}

	private void clearContent() {
		text = null;
		str = null;
		lines = null;
		textStyle = 0;
	}

	private void setType(int type) {
		this.tipType = type;
	}

	public boolean dispatchArrowKey(ActionEvent e, boolean direction) {
		if (tipType != ST_PICURL)
			return false;
		JViewport vp = (JViewport) ((JScrollPane) getComponent(0)).getComponent(0);
		Component comp = vp.getComponent(0);
		int code = KeyEvent.VK_DOWN;
		if (direction) {
			code = KeyEvent.VK_UP;
		}
		comp.dispatchEvent(new KeyEvent(comp, KeyEvent.KEY_PRESSED, e.getWhen(), e.getModifiers(), code,
				(char) (code)));
		return true;
	}

	/**
	 * 鼠标停留时，获取当前段并显示其文本提示
	 */
	public void showSegmentTip(TextEditor document, long offset, int delay) {
		if (!active) {
			this.document = document;
			this.offset = offset;
			this.container = document;
			setType(ST_RANGE);
			startTimer(delay).start();
		} else if (this.offset != offset) {
			TextRun segment = findLineSegment(document, offset);
			if (lastSegment != segment) {
				container = document;
				resetWithType(ST_RANGE);
				lastSegment = segment;
				this.offset = offset;

				setVisible(false);

				String text1 = this.segmentText(document, lastSegment);
				this.lines = wrapLines(text1);

				this.layoutAt(document, offset);
				setVisible(true);
				shown = true;
			}
		}
	}

	public void showRangeTip(TextEditor document, long offset, int delay) {
		if (!active) {
			this.document = document;
			this.container = document;
			this.offset = offset;
			setType(ST_LINKRANGE);
			startTimer(delay).start();
		} else if (this.offset != offset) {
			TextRun segment = findRangeSegment(document, offset);
			if (lastSegment != segment) {
				container = document;
				resetWithType(ST_LINKRANGE);
				lastSegment = segment;
				this.offset = offset;

				setVisible(false);

				String text1 = this.segmentText(document, lastSegment);
				this.lines = wrapLines(text1);

				this.layoutAt(document, offset);
				setVisible(true);
				shown = true;
			}
		}
	}

	public void showShapeTip(TextEditor document, Point location, int delay, Object shape2) {
		if (document == null || shape2 == null)
			return;
		if (!active) {
			this.container = document;
			this.document = document;
			this.location = location;
			this.offset = computeOffset((ISolidObject) shape2, document);
			this.currentTarget = shape2;
			setType(ST_COMMENT);
			startTimer(delay).start();
		} else if (currentTarget != shape2 && document != null) {
			container = document;
			resetWithType(ST_COMMENT);
			this.currentTarget = shape2;
			this.location = location;
			long offset1 = computeOffset((ISolidObject) shape2, document);
			this.offset = offset1;

			setVisible(false);

			CommentSorter sorter = (CommentSorter) document.getModel().getHandler(3);
			String[] texts = sorter.wrapCommentLines((ISolidObject) shape2, true);
			if (texts == null)
				return;
			text = texts[0];
			str = texts[1];
			textStyle = TEXT_BOLD;
			layoutAt(document, offset1);
			setVisible(true);
			shown = true;
		}
	}

	public void showSelectionTip(TextEditor document, long[] selectionRange, long offset, int delay, Point location) {
		this.location = location;
		this.container = document;
		this.document = document;
		this.offset = offset;
		this.selection = selectionRange;
		setType(ST_SELECTION);
		startTimer(delay).start();
	}

	public void showPlainTip(TextEditor document, long offset, int delay) {
		if (!active) {
			this.container = document;
			this.document = document;
			this.offset = offset;
			setType(ST_POINT);
			startTimer(delay).start();
		}
	}

	public void showFormulaTip(TextEditor document, long offset, int delay) {
		if (tipType == ST_COMMENT) {
			return;
		}
		if (!active) {
			this.container = document;
			this.document = document;
			this.offset = offset;
			setType(ST_HYPERLINK);
			startTimer(delay).start();
		} else if (this.offset != offset) {
			try {
				ActionTarget target = resolveObject(document, offset);

				if (currentTarget != target) {
					container = document;
					resetWithType(ST_HYPERLINK);

					currentTarget = target;
					this.offset = offset;

					LinkController controller = (LinkController) document.getModel().getHandler(4);

					String[] result = controller.getTipLines(document, offset);

					if (result != null) {
						text = result[0];
						str = result[1];
						textStyle = TEXT_BGCOLOR;
						lines = result;
						this.layoutAt(document, offset);
						shown = true;
					}
				}
			} catch (Exception e) {
				hideTip();
			}
		}
	}

	public void showShapeInfoTip(ShapeView view, ISolidObject shape2, int delay) {
		if (!active) {
			this.shapeView = view;
			container = view.getComponent();
			this.shape = shape2;
			setType(ST_TYPE_OBJECT);
			startTimer(delay).start();
		} else {
			container = view.getComponent();
			resetWithType(ST_TYPE_OBJECT);

			setVisible(false);
			this.shapeView = view;

			if (ShapeUtils.hasAltText(shape2)) {
				text = ShapeUtils.getAltText(shape2);
			} else {
				text = "";
			}
			this.layoutShapeTip(view, shape2);
			setVisible(true);
			shown = true;
		}
	}

	public void showSmartTip(ShapeView view, ISolidObject shape2, int delay) {
		if (!active) {
			this.shapeView = view;
			container = view.getComponent();
			this.document = view.getMediator().getWord();
			this.shape = shape2;
			setType(ST_TYPE_WORD);
			startTimer(delay).start();
		} else {
			container = view.getComponent();
			resetWithType(ST_TYPE_WORD);

			setVisible(false);
			this.shapeView = view;

			String[] texts = ((ShapeEditView) shapeView).isTextObject(shape2);
			if (texts != null) {
				this.lines = texts;
				textStyle = TEXT_BGCOLOR;
				this.layoutShapeTipAbove(view, shape2);
				setVisible(true);
				shown = true;
			}

		}
	}

	/**
	 * 显示组件的文本提示，该组件必须为容器
	 */
	public void showComponentTip(String text, Component container, Point point, int delay) {
		showComponentTipType(text, container, point, delay, ST_TABLE);
	}

	/**
	 * 显示组件的文本提示，可设置tipType，该组件必须为容器
	 */
	public void showComponentTipType(String text, Component container, Point point, int delay, int type) {
		if (!active) {
			this.ownerComponent = container;
			this.container = (Container) container;

			resetWithType(type);

			this.text = text;
			this.location = point;
			startTimer(delay).start();
		} else if (this.text != null && !this.text.equals(text)) {
			setVisible(false);

			resetWithType(type);
			this.text = text;
			this.layoutComponentTip(point, container);
			setVisible(true);
			shown = true;
		}
	}

	/**
	 * 显示组件的文本提示
	 */
	public void showButtonTip(String text, Component component, Point point, int delay) {
		showComponentTipType(text, component, point, delay, ST_BUTTON);
	}

	public void showListTip(String title, ArrayList text, Component container, Point location, int delay) {

		this.title = title;
		lines = new String[text.size()];
		text.toArray(lines);
		this.container = (Container) container;
		setType(ST_LIST);
		if (!active) {
			this.ownerComponent = container;
			this.location = location;
			startTimer(delay).start();
		} else {
			setVisible(false);
			this.layoutComponentTip(location, container);
			setVisible(true);
			shown = true;
		}
	}

	public void showItemsTip(ArrayList text, Component container, Point location, int delay) {

		lines = new String[text.size()];
		text.toArray(lines);
		this.container = (Container) container;
		setType(ST_ItEMS_LIST);
		if (!active) {
			this.ownerComponent = container;
			this.location = location;
			startTimer(delay).start();
		} else {
			setVisible(false);
			this.layoutComponentTip(location, container);
			setVisible(true);
			shown = true;
		}
	}

	/**
	 * 显示组件的文本提示
	 */
	public void showMenuTip(String text, Component container, Point point, int delay) {
		showComponentTipType(text, container, point, delay, ST_MENU);
	}

	public void showPointTip(TextEditor document, long offset, Point location, int delay) {
		if (!active) {
			this.container = document;
			this.document = document;
			this.offset = offset;
			this.location = location;
			setType(ST_POINT);
			startTimer(delay).start();
		} else if (this.offset != offset) {
			try {
				CharInfo target = resolveSpecial(document, offset);

				if (currentTarget != target) {

					container = document;
					resetWithType(ST_POINT);
					currentTarget = target;
					this.offset = offset;
					this.location = location;

					setVisible(false);

					setDefaultHint();
					textStyle = TEXT_BGCOLOR;
					layoutAtPoint(document, offset, location);
					setVisible(true);
					shown = true;
				}
			} catch (Exception e) {
				hideTip();
			}
		}
	}

	private TextRun findLineSegment(TextEditor document, long offset) {
		DocumentModel model = document.getModel();

		long[] range = RangeFinder.findRange(document, offset);
		long startOffset = range[0];
		TextRun[] segments = TextEditUtil.findSegments(model, startOffset,
				range[1] - startOffset + 1);
		if (segments != null && segments.length > 0) {
			return segments[0];
		}
		return null;
	}

	private TextRun findRangeSegment(TextEditor document, long offset) {
		DocumentModel model = document.getModel();


		long[] range = RangeFinder.findRange(document, offset);
		long startOffset = range[0];
		TextRun[] segments = TextEditUtil.findRangeSegments(model, startOffset,
				range[1] - startOffset + 1);
		if (segments != null && segments.length > 0) {
			return segments[0];
		}
		return null;
	}

	private String segmentText(TextEditor document, TextRun segment) {
		DocumentModel model = document.getModel();

		String text = null;
		if (segment != null) {
			long segmentStart = segment.getStart(model);
			long segmentEnd = segment.getEnd(model);

			DecodedText s = BitMaskUtil.getText(model,
					segmentStart, segmentEnd - 1 - segmentStart);
			if (s != null) {
				text = s.toString();
				text = stripControlChars(text);
				text = trimText(text);
			}
		}
		return text;
	}

	private static String[] wrapLines(String text) {
		StringBuffer str1 = null;
		if (text == null || text.length() <= 0)
			return null;

		String newstring1 = String.valueOf('\n');

		text = text.replaceAll(newstring1, " ");

		String[] str = text.split(" ");

		Font f = UIConstants.FONT;
		FontRenderContext frc = new FontRenderContext(new AffineTransform(), true, true);
		StringBuffer buffer = new StringBuffer();
		ArrayList sentence = new ArrayList();
		Rectangle rect1 = f.getStringBounds(text.toCharArray(), 0, text.toCharArray().length - 1, frc).getBounds();
		double w1 = rect1.getWidth();
		double h1 = rect1.getHeight();
		for (int i = 0; i < str.length; i++) {
			char[] c = str[i].toCharArray();
			if (w1 >= screenWidth * 3) {
				for (int k = 0; k < c.length; k++) {
					Rectangle rect = f.getStringBounds(buffer.toString(), frc).getBounds();
					buffer.append(c[k]);
					if (rect.getWidth() >= screenWidth * 3 / 8) {
						sentence.add(buffer.toString());
						str1 = null;
						buffer = new StringBuffer();
					}

					if (sentence.size() * h1 >= screenHeight * 2 / 3) {
						c = ((String) sentence.get(sentence.size() - 1)).toCharArray();
						str1 = new StringBuffer();
						for (char cha : c) {
							str1.append(cha);
						}
						str1.replace(str1.length() - 1, str1.length(), "...");
						sentence.remove(sentence.size() - 1);
						sentence.add(str1.toString());
						break;
					}
				}
				if (sentence.size() * h1 >= screenHeight * 2 / 3)
					break;
				if (i != str.length - 1)
					buffer.append(' ');
				if (i < str.length - 1 && screenWidth * 3 / 8
						- f.getStringBounds(buffer.toString(), frc).getBounds().getWidth() < f
								.getStringBounds(str[i + 1], frc).getBounds().getWidth()) {
					sentence.add(buffer.toString().trim());
					buffer = new StringBuffer();
				}

			} else if (w1 < screenWidth * 3 && w1 >= screenWidth * 2) {

				for (int k = 0; k < c.length; k++) {
					Rectangle rect = f.getStringBounds(buffer.toString(), frc).getBounds();
					buffer.append(c[k]);
					if (rect.getWidth() >= screenWidth / 5) {
						sentence.add(buffer.toString().trim());
						str1 = null;
						buffer = new StringBuffer();
					}

				}
				if (i != str.length - 1)
					buffer.append(' ');
				if (i < str.length - 1 && screenWidth / 5
						- f.getStringBounds(buffer.toString(), frc).getBounds().getWidth() < f.getStringBounds(str[i + 1], frc).getBounds().getWidth()) {
					sentence.add(buffer.toString().trim());
					buffer = new StringBuffer();
				}

			} else if (w1 < screenWidth * 2 && w1 >= screenWidth) {
				for (int k = 0; k < c.length; k++) {
					Rectangle rect = f.getStringBounds(buffer.toString(), frc).getBounds();
					buffer.append(c[k]);
					if (rect.getWidth() >= screenWidth / 6) {
						sentence.add(buffer.toString().trim());
						str1 = null;
						buffer = new StringBuffer();
					}

				}
				if (i != str.length - 1)
					buffer.append(' ');
				if (i < str.length - 1 && screenWidth / 6
						- f.getStringBounds(buffer.toString(), frc).getBounds().getWidth() < f.getStringBounds(str[i + 1], frc).getBounds().getWidth()) {
					sentence.add(buffer.toString().trim());
					buffer = new StringBuffer();
				}

			} else {
				for (int k = 0; k < c.length; k++) {
					Rectangle rect = f.getStringBounds(buffer.toString(), frc).getBounds();
					buffer.append(c[k]);
					if (rect.getWidth() >= screenWidth / 7) {
						sentence.add(buffer.toString().trim());
						str1 = null;
						buffer = new StringBuffer();
					}

				}
				if (i != str.length - 1)
					buffer.append(' ');
				if (i < str.length - 1 && screenWidth / 7
						- f.getStringBounds(buffer.toString(), frc).getBounds().getWidth() < f.getStringBounds(str[i + 1], frc).getBounds().getWidth()) {
					sentence.add(buffer.toString().trim());
					buffer = new StringBuffer();
				}

			}

		}

		if (w1 >= screenWidth * 3) {
			if (!buffer.toString().equals("") && sentence.size() * h1 <= screenHeight * 2 / 3) {
				sentence.add(buffer.toString());
			}

		} else {
			if (!buffer.toString().equals(""))
				sentence.add(buffer.toString());

		}

		return (String[]) sentence.toArray(new String[sentence.size()]);
	}

	/**
	 * 去除首尾的空格、TAB 和换行
	 */
	private static String trimText(String txt) {
		if (txt == null || txt == "" || txt.length() == 0) {
			return txt;
		}
		int min = 0;
		int max = txt.length();
		char[] chr = txt.toCharArray();

		char ch = 0;
		do {
			ch = chr[min];
			if (ch == '\u0020' || ch == '\u0009' || ch == '\n') {
				min++;
			} else {
				break;
			}
		} while (min < max);
		if (min >= max) {
			return "";
		}

		do {
			ch = chr[max - 1];
			if (ch == '\u0020' || ch == '\u0009' || ch == '\n') {
				max--;
			} else {
				break;
			}

		} while (max > min);
		if (min == max)
			return "";

		if (min <= 0 && max >= txt.length()) {
			return txt;
		}

		return txt.substring(min, max);
	}

	/**
	 * 替换换行及控制字符
	 */
	private static String stripControlChars(String txt) {
		if ((txt == null) || (txt == "")) {
			return txt;
		}
		char[] array = txt.toCharArray();
		int length = array.length;
		char[] newArray = new char[length];
		int index = 0;

		for (int i = 0; i < length; i++) {
			if (array[i] == '\r') {
				newArray[index++] = '\n';
			} else if (array[i] == '\u000B' || array[i] == '\u000F' || array[i] == '\f' || array[i] == '\u000E') {
				newArray[index++] = ' ';
			} else if (array[i] != '\u0002' && array[i] != '\u0001' && array[i] != '\b' && array[i] != '\u0007'
					&& !(array[i] >= '\uF021' && array[i] <= '\uF0FF')) {
				newArray[index++] = array[i];
			}
		}

		return String.valueOf(newArray, 0, index);
	}

	/**
	 * 获取指定位置对应的对象
	 */
	private ActionTarget resolveObject(TextEditor document, long offset) {
		DocumentModel model = document.getModel();
		CellRef address = model.getElementAt(offset).getReference();
		AttrStyleManager styleManager = (AttrStyleManager) model.getStyleManager();
		ActionTarget info = styleManager.findTarget(address);
		return info;
	}

	/**
	 * 获取指定位置的域信息
	 */
	public CharInfo resolveSpecial(TextEditor document, long offset) {
		DocumentModel model = document.getModel();

		FieldManager manager = (FieldManager) model.getHandler(5);
		CharInfo charInfo = manager.findLeftAlignField(offset);

		return charInfo;
	}

	public void setDefaultHint() {
		str = ("单击以跟踪链接。");

		if (currentTarget != null && currentTarget instanceof CharInfo) {
			if (((CharInfo) currentTarget).getSourceType() != 1 && ((CharInfo) currentTarget).getFieldType() == 66) {
				text = "file:///" + AppContext2.findContext(null).getDocument().getPath();
			} else {
				text = "当前文档".concat("\n");
			}
		} else {
			text = "文档顶部".concat("\n");
		}
	}

	private long computeOffset(ISolidObject shape, TextEditor document) {

		CommentSorter sorter = (CommentSorter) document.getModel().getHandler(3);
		long offset = sorter.mapPosition(shape.getWpCommentStart(), this.offset);

		if (location != null && document.getViewMode() == 0) {
			LayoutNode node = LayoutUtils.hitTest(document, location.x / document.getZoom(),
					location.y / document.getZoom());
			if (node == LayoutUtils.getViewAt(document, offset, false))
				return offset;

			return node.getStartOffset(document.getModel());
		}

		return offset;
	}

	/**
	 * 图文混排鼠标停留，提示的位置计算方法
	 */
	private void layoutAt(TextEditor document, long offset) {
		int y = 0;
		int x = 0;
		float scale = EditorHelper.getBorderService().getZoom(document);

		Point currentPoint = document.getViewPoint();
		Rectangle rowBox = null;
		if (currentPoint != null) {
			Point2D.Float point = new Point2D.Float(currentPoint.x, currentPoint.y);
			rowBox = document.getLocator().getRowBoundsAt(offset, false, point);
		} else {
			rowBox = document.getLocator().getRowBounds(offset, false);
		}
		LayoutNode node;
		if (currentPoint != null) {
			node = LayoutUtils.getLayoutAt(document, offset, currentPoint.x, currentPoint.y, false,
					scale);
		} else {
			node = LayoutUtils.findLeafAt2(document, offset, false);
		}

		int h = getFontMetrics(UIConstants.FONT).getHeight();
		if (tipType == ST_COMMENT) {
			if (h > maxHeight)
				h = maxHeight;
		}

		DocumentModel model = document.getModel();

		TextRun run = model.getLeafElement(offset);
		AttrStyleManager styleManager = (AttrStyleManager) model.getStyleManager();
		int state = styleManager.getDirection(run.getCellRef());
		long entryFlags = TextEditUtil.getTypeBits(offset);
		ShapeNode table = TableHelper.findTableContaining(model, offset);
		if (table != null) {
			PageLayout tableLayout = table.findLayout(offset, model);
			if (tableLayout != null) {
				state = tableLayout.getFormat().getDirection();
			}
		}
		boolean isShape = (entryFlags == 1152921504606846976L
				|| entryFlags == 2305843009213693952L);
		Bounds box;
		Bounds guard = DrawObjectFactory.defaultInstance();

		if (isShape) {
			LayoutNode position = LayoutUtils.hitTest(document,
					currentPoint.x / scale, currentPoint.y / scale);
			box = LayoutUtils.accumulateOffsetFrom(node, true, position, guard);
		} else {
			box = LayoutUtils.accumulateOffsetFrom(node, false, null, guard);
		}

		if (state != 0 && state != 4) {
			if (rowBox != null) {
				y = rowBox.y;
			}
			if (box != null) {
				x = (int) ((box.getLeft() + box.getWidth()) * scale);
			}
		} else {
			if (box != null) {
				y = (int) (box.getTop() * scale);
			}
			if (rowBox != null) {
				x = rowBox.x;
			}
		}
		box.flush();
		guard = null;

		Rectangle rect = document.getVisibleRect();

		if (y < rect.y) {
			y = rect.y;
		}
		Point adjustedPoint = new Point(x, y);
		int adjustedX = adjustedPoint.x;
		int adjustedY = adjustedPoint.y;
		if (tipType != ST_PICURL)
			adjustedY = adjustedY - h - UIConstants.DPIAdjust(3);
		if (adjustedY < 0) {
			adjustedY = 0;
		}
		if (adjustedX < 0) {
			adjustedX = 0;
		}

		placeAt(adjustedX, adjustedY);
	}

	/**
	 * 鼠标停留，在指定位置显示提示内容面板
	 */
	private void placeAt(int x, int y) {
		switch (tipType) {
		case ST_RANGE:
		case ST_HYPERLINK:
		case ST_TYPE_WORD:
		case ST_TYPE_OBJECT:
		case ST_LINKRANGE:
			if (this.getMouseListeners().length == 0) {
				this.addMouseListener(this);
				this.addMouseMotionListener(this);
			}
			this.showAt(document, lines, 0, x, y);

			break;
		case ST_BOOKMARK:
		case ST_TIPTIP:
		case ST_AUTOCORRECT:
		case ST_NOTABPANEL:
		case ST_TEXTTIP:
		case ST_TABEMOTI:
		case ST_SHAPEHINT:
		case ST_IMAGEHINT:
			if (this.getMouseListeners().length == 0) {
				this.addMouseListener(this);
				this.addMouseMotionListener(this);
			}
			this.showAt(document, new String[] { text }, 0, x, y);
			break;

		case ST_TABLE:
		case ST_MENU:
		case ST_BUTTON:
			if (this.getMouseListeners().length == 0) {
				this.addMouseListener(this);
				this.addMouseMotionListener(this);
			}
			this.showAt((JComponent) ownerComponent, new String[] { text }, 0, x, y);
			break;
		case ST_LIST:
			if (this.getMouseListeners().length == 0) {
				this.addMouseListener(this);
				this.addMouseMotionListener(this);
			}
			this.showAt((JComponent) ownerComponent, lines, 0, x, y);
			break;

		case ST_POINT:
			if (str != null) {
				if (this.getMouseListeners().length == 0) {
					this.addMouseListener(this);
					this.addMouseMotionListener(this);
				}
				this.showAt(document, new String[] { text, str }, 0, x, y);

			} else {
				if (ToolTip.TOOL_TIP.getMouseListeners().length == 0) {
					ToolTip.TOOL_TIP.addMouseListener(this);
					ToolTip.TOOL_TIP.addMouseMotionListener(this);
				}
				ToolTip.startTip(document, text, 0, x, y);
			}
			break;
		case ST_SELECTION:
		case ST_COMMENT:
			if (str != null) {
				if (this.getMouseListeners().length == 0) {
					this.addMouseListener(this);
					this.addMouseMotionListener(this);
				}
				this.showAt(document, new String[] { text, str }, 0, x, y);
			} else {
				if (ToolTip.TOOL_TIP.getMouseListeners().length == 0) {
					ToolTip.TOOL_TIP.addMouseListener(this);
					ToolTip.TOOL_TIP.addMouseMotionListener(this);
				}
				ToolTip.startTip(document, text, 0, x, y);
			}
			break;
		case ST_ItEMS_LIST:
			if (this.getMouseListeners().length == 0) {
				this.addMouseListener(this);
				this.addMouseMotionListener(this);
			}
			this.showAt((JComponent) ownerComponent, lines, 0, x, y);
			break;
		}
	}

	/**
	 * 删除对应的stpTip或TOOL_TIP上的监听事件
	 */
	private void clearPopup() {
		switch (tipType) {
		case ST_RANGE:
		case ST_BOOKMARK:
		case ST_TABLE:
		case ST_LIST:
		case ST_MENU:
		case ST_TIPTIP:
		case ST_TYPE_OBJECT:
		case ST_AUTOCORRECT:
		case ST_NOTABPANEL:
		case ST_TEXTTIP:
		case ST_TABEMOTI:
		case ST_SHAPEHINT:
		case ST_IMAGEHINT:
		case ST_LINKRANGE:
			ToolTip.TOOL_TIP.removeMouseListener(this);
			ToolTip.TOOL_TIP.removeMouseMotionListener(this);
			ToolTip.startTip(document, null, 0, mouseX, mouseY);
			break;
		case ST_HYPERLINK:
			if (str != null) {
				this.removeMouseListener(this);
				this.removeMouseMotionListener(this);
				this.showAt(document, null, 0, mouseX, mouseY);
			} else {
				ToolTip.TOOL_TIP.removeMouseListener(this);
				ToolTip.TOOL_TIP.removeMouseMotionListener(this);
				ToolTip.startTip(document, null, 0, mouseX, mouseY);
			}
			break;
		case ST_COMMENT:
			if (str != null) {
				this.removeMouseListener(this);
				this.removeMouseMotionListener(this);
				this.showAt(document, null, 0, mouseX, mouseY);
			} else {
				ToolTip.TOOL_TIP.removeMouseListener(this);
				ToolTip.TOOL_TIP.removeMouseMotionListener(this);
				ToolTip.startTip(document, null, 0, mouseX, mouseY);
			}
			break;
		case ST_TYPE_WORD:
			if (str != null) {
				this.removeMouseListener(this);
				this.removeMouseMotionListener(this);
				this.showAt(document, null, 0, mouseX, mouseY);
			} else {
				ToolTip.TOOL_TIP.removeMouseListener(this);
				ToolTip.TOOL_TIP.removeMouseMotionListener(this);
				ToolTip.startTip(document, null, 0, mouseX, mouseY);
			}
			break;
		case ST_ItEMS_LIST:
			ToolTip.TOOL_TIP.removeMouseListener(this);
			ToolTip.TOOL_TIP.removeMouseMotionListener(this);
			ToolTip.startTip(document, null, 0, mouseX, mouseY);
			break;
		}
	}

	private void layoutAtPoint(TextEditor document, long offset, Point location) {
		int y = 0;
		int x = 0;
		float scale = EditorHelper.getBorderService().getZoom(document);

		Point currentPoint = document.getViewPoint();

		Rectangle rowBox = null;
		if (currentPoint != null) {
			Point2D.Float p = new Point2D.Float(currentPoint.x, currentPoint.y);
			rowBox = document.getLocator().getRowBoundsAt(offset, false, p);
		} else {
			rowBox = document.getLocator().getRowBounds(offset, false);
		}
		LayoutNode node;
		if (currentPoint != null) {
			node = LayoutUtils.getLayoutAt(document, offset, currentPoint.x, currentPoint.y, false,
					scale);
		} else {
			node = LayoutUtils.findLeafAt2(document, offset, false);
		}

		FontMetrics fm = getFontMetrics(UIConstants.FONT);

		int w = fm.stringWidth(text);
		int h = fm.getHeight();
		if (tipType == ST_COMMENT) {
			if (h > maxHeight)
				h = maxHeight;
		}
		DocumentModel model = document.getModel();

		TextRun run = model.getLeafElement(offset);
		AttrStyleManager styleManager = (AttrStyleManager) model.getStyleManager();
		int state = styleManager.getDirection(run.getCellRef());
		long entryFlags = TextEditUtil.getTypeBits(offset);
		boolean isShape = (entryFlags == 1152921504606846976L
				|| entryFlags == 2305843009213693952L);
		Bounds box;
		Bounds guard = DrawObjectFactory.defaultInstance();
		if (isShape) {
			LayoutNode position = LayoutUtils.hitTest(document,
					currentPoint.x / scale, currentPoint.y / scale);
			box = LayoutUtils.accumulateOffsetFrom(node, true, position, guard);
		} else {
			box = LayoutUtils.accumulateOffsetFrom(node, false, null, guard);
		}

		if (state != 0 && state != 4) {
			if (rowBox != null) {
				y = rowBox.y;
			}
			y = location.y;

			if (box != null) {
				x = (int) ((box.getLeft() + box.getWidth()) * scale);
			}
		} else {
			if (box != null) {
				y = (int) (box.getTop() * scale);
			}
			if (rowBox != null) {
				x = rowBox.x;
			}
			x = location.x;

		}
		box.flush();
		guard = null;
		Rectangle rect = document.getVisibleRect();

		if (y < rect.y) {
			y = rect.y;
		}
		Point adjustedPoint = new Point(x, y);

		int adjustedX = adjustedPoint.x;
		int adjustedY = adjustedPoint.y;
		if (tipType != ST_PICURL)
			adjustedY = adjustedY - h - UIConstants.DPIAdjust(3);
		if (adjustedY < 0) {
			adjustedY = 0;
		}
		int t = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
		if (adjustedX < 0) {
			adjustedX = 0;
		} else if (adjustedX + w > t) {
			adjustedX = t - w;
		}
		placeAt(adjustedX, adjustedY);
	}

	/**
	 * 在对象下方显示提示
	 */
	private void layoutShapeTip(ShapeView shapeView, ISolidObject shape) {
		int x = 0;
		int y = 0;
		FontMetrics fm = getFontMetrics(UIConstants.FONT);
		int w = fm.stringWidth(text);
		float objX = shape.getX();
		float objY = shape.getY();
		float objWidth = shape.getWidth();
		float objHeight = shape.getHeight();
		float angle = shape.getViewRotateAngle();
		if (ObjectRenderUtil.isVerticalAngle(angle)) {
			float centerX = objX + objWidth / 2;
			float centerY = objY + objHeight / 2;
			objX = centerX - objHeight / 2;
			objY = centerY - objWidth / 2;
		}

		x = (int) (objX * shapeView.getViewScale() + shapeView.getViewLocation().getX());
		y = (int) ((objY + objHeight) * shapeView.getViewScale() / shapeView.getWHScale()
				+ shapeView.getViewLocation().getY());

		JComponent comp = shapeView.getComponent();
		if (comp != null) {
			Rectangle rect = comp.getVisibleRect();
			if (rect != null) {
				int Y = (int) rect.y;
				int X = (int) rect.x;
				y = (int) (y < Y ? Y : y);
				x = (int) (x < X ? X : x);

			}
		}

		Point adjustedPoint = new Point(x, y);

		x = adjustedPoint.x;
		y = adjustedPoint.y + UIConstants.DPIAdjust(30);
		if (y < 0) {
			y = 0;
		}
		int t = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
		if (x + w > t) {
			x = t - w;
		}

		if (this.getMouseListeners().length == 0) {
			this.addMouseListener(this);
			this.addMouseMotionListener(this);
		}
		this.showAt(document, text, 0, x, y);
	}

	/**
	 * 在对象上方显示提示
	 */
	private void layoutShapeTipAbove(ShapeView shapeView, ISolidObject shape) {
		int x = 0;
		int y = 0;
		FontMetrics fm = getFontMetrics(UIConstants.FONT);
		int h = fm.getHeight();
		float objX = shape.getX();
		float objY = shape.getY();
		float objWidth = shape.getWidth();
		float objHeight = shape.getHeight();
		float angle = shape.getViewRotateAngle();
		if (ObjectRenderUtil.isVerticalAngle(angle)) {
			float centerX = objX + objWidth / 2;
			float centerY = objY + objHeight / 2;
			objX = centerX - objHeight / 2;
			objY = centerY - objWidth / 2;
		}

		x = (int) (objX * shapeView.getViewScale() + shapeView.getViewLocation().getX());
		y = (int) (objY * shapeView.getViewScale() / shapeView.getWHScale()
				+ shapeView.getViewLocation().getY());

		JComponent comp = shapeView.getComponent();
		if (comp != null) {
			Rectangle rect = comp.getVisibleRect();
			if (rect != null) {
				int Y = (int) rect.y;
				int X = (int) rect.x;
				y = (int) (y < Y ? Y : y);
				x = (int) (x < X ? X : x);
			}
		}

		Point adjustedPoint = new Point(x, y);

		x = adjustedPoint.x;
		y = adjustedPoint.y - h - UIConstants.DPIAdjust(3);

		if (y < 0) {
			y = 0;
		}

		placeAt(x, y);
	}

	private void layoutPointTip(ShapeView shapeView, Point point) {
		int x = 0;
		int y = 0;
		setFocusable(false);
		FontMetrics fm = getFontMetrics(UIConstants.FONT);
		int w = fm.stringWidth(text);
		Point location = (Point) point.clone();
		x = (int) location.x + UIConstants.DPIAdjust(5);
		y = (int) location.y + UIConstants.DPIAdjust(20);

		if (y < 0) {
			y = 0;
		}
		int t1 = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
		if (x + w > t1) {
			x = (int) (t1 - w);
		}
		placeAt(x, y);
	}

	private void layoutComponentTip(Point location, Component source) {
		int x = 0;
		int y = 0;
		setFocusable(false);
		int minWidth = measureWidth();

		contentWidth = minWidth;
		if (contentWidth == 0)
			return;

		x = (int) location.x - UIConstants.DPIAdjust(5);
		if (tipType == ST_MENU) {
			y = (int) location.y + UIConstants.DPIAdjust(30);
		} else {
			y = (int) location.y + UIConstants.DPIAdjust(25);
		}
		if (y < 0) {
			y = 0;
		}
		int t = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();

		if (x + contentWidth > t) {
			x = t - contentWidth;
		}
		placeAt(x, y);

	}

	private int measureWidth() {
		if (text == null && lines == null)
			return 0;
		int width = 0;
		FontMetrics fm = getFontMetrics(UIConstants.FONT);
		if (text != null) {
			if (str != null) {
				width = Math.max(fm.stringWidth(text), fm.stringWidth(str));
			} else {
				width = fm.stringWidth(text);
			}
		} else {
			char w = 0;
			int len = lines.length;
			for (int i = 0; i < len; i++) {
				String str = lines[i];
				if (str == null)
					continue;

				char w2;
				w2 =  (char) EBeanUtilities.getTextWidth(new Object[] { str }, UIConstants.FONT, 0,
						1024);
				if (w < w2) {
					w = w2;
				}

			}
			return w;
		}

		return width;
	}

	public boolean containsMouse(MouseEvent e) {
		TipPanel tip = EditorHelper.getDrawingService();
		boolean result = false;
		if (shown && tip != null) {
			Rectangle rect = tip.getBounds();
			rect = new Rectangle(tip.mouseX, tip.mouseY, rect.width, rect.height);
			result = rect.contains(e.getPoint());
		}
		return result;
	}

	public void hideIfType(int descriptor) {
		if (tipType == descriptor) {
			hideTip();
		}
	}

	/**
	 * 隐藏提示并停止定时器
	 */
	public void hideTip() {
		dismiss(true);
	}

	public void dismiss(boolean force) {
		if (suppressed) {
			return;
		}
		title = null;

		if (delayTimer != null && delayTimer.isRunning()) {
			active = false;
			delayTimer.stop();
			delayTimer = null;
			document = null;
			currentTarget = null;
			selection = null;
			shapeView = null;
			shape = null;
			ownerComponent = null;
			str = null;
			text = null;
			location = null;
			container = null;
			clearPopup();
			tipType = ST_INVALID;
		} else {
			if (shown || force) {

				active = false;
				setVisible(false);
				delayTimer = null;
				currentTarget = null;
				document = null;
				selection = null;
				shapeView = null;
				shape = null;
				ownerComponent = null;
				lines = null;
				text = null;
				location = null;
				container = null;
				shown = false;
				clearPopup();
				tipType = ST_INVALID;

				showAt(this, null, 0, 0, 0);
			}
		}

	}

	private Timer startTimer(int delay) {
		if (delayTimer == null) {
			delayTimer = new Timer(delay, this);
		} else {
			delayTimer.setDelay(delay);
		}
		return delayTimer;
	}

	public void actionPerformed(ActionEvent e) {

		if (e == null) {

			Container anchor = anchorComponent;
			for (anchor = anchorComponent; anchor != null; anchor = anchor.getParent()) {
				if (anchor instanceof Window) {
					if (((Window) anchor).isActive())
						break;
					if ((anchor instanceof Frame)) {

						if (EShortcut.isInDialog()) {
							return;
						}

						if ((UIConstants.systemConfig & 2) != 0)
							break;
						Window topLevel = (Window) EShortcut.activeWindow;
						if (topLevel != null && topLevel.isActive() && topLevel.getParent() == anchor)
							break;
						return;
					}
				}
			}

			if (anchor == null) {
				return;
			}

			if (popupWindow == null || System.identityHashCode(anchor) != anchorHash) {

				popupWindow = new JWindow((Window) anchor);
				anchorHash = System.identityHashCode(anchor);

				popupWindow.setContentPane(this);

				try {
					AWTAccessor.getWindowAccessor().setOpaque(popupWindow, false);
				} catch (Throwable t) {
				}
			}
			
			try {
				positionWindow(anchorComponent.getLocationOnScreen());
				windowShown = true;
				
				if(UIConstants.OS == 1) {
					popupWindow.setName("###overrideRedirect###");
					if(anchor instanceof Frame) {
						((Frame)anchor).getExtendedState();
					}
				}
				popupWindow.setVisible(windowShown);
			} catch (Exception e2) {
				hideAll();
			}
		} else {
			if (e.getSource() == delayTimer) {
				if (canShow()) {
					try {
						loadContent();
						active = true;
					} catch (Exception e2) {
						hideTip();
					}
				} else {
					hideTip();
				}
				if (delayTimer != null)
					delayTimer.stop();
			}
		}
	}

	/**
	 * 图文混排鼠标停留，提示窗口的位置计算方法
	 */
	private void positionWindow(Point comp) {
		int length = 1;
		if (str != null) {
			length++;
		}
		if (lines != null) {
			length = lines.length;
		}

		int screen = 0;
		Rectangle r = null;
		int w = 0;
		int lu = 0;

		if (comp != null) {
			screen = ScreenUtil.getScreen(mouseX + comp.x, 0);
		} else if (popupWindow != null) {
			screen = ScreenUtil.getScreen(popupWindow.getX(), 0);
		}
		r = ScreenUtil.getBounds(screen);
		Insets ri = ScreenUtil.getScreenInsets(screen, popupWindow);

		int rowX = ri.right;
		int maxW = 0;
		if (length == 1) {
			maxW = r.width - rowX - ri.left - UIConstants.DPIAdjust(10);
		} else {
			maxW = r.width / 8 * 3 + UIConstants.DPIAdjust(50);
		}

		if (lines != null) {
			int t = w;
			boolean boldFirstLine = (tipType == ST_SELECTION || tipType == ST_COMMENT);
			for (int i = 0; i < length; i++) {
				String str = lines[i];
				if (str == null)
					continue;

				int w2 = 0;
				if (boldFirstLine && i == 0 || (tipType == ST_HYPERLINK && i != 0)) {
					w2 = EBeanUtilities.getTextWidth(new Object[] { str }, UIConstants.FONT.deriveFont(Font.BOLD),
							maxW, 1024);
				} else {
					w2 = EBeanUtilities.getTextWidth(new Object[] { str }, UIConstants.FONT, maxW,
							1024);
				}
				t = (char) w2;
				lu = w2 >> 16;
				if (lu != 0) {
					if (this.lines[i].length() > lu) {
						this.lines[i] = this.lines[i].substring(0, lu - 3).concat("...");
					}
				}

				if (w < t) {
					w = t;
				}

				if (w >= maxW)
					break;
			}
		} else {
			int t = w;
			boolean bold = (tipType == ST_TYPE_WORD || tipType == ST_TYPE_OBJECT || tipType == ST_POINT);
			for (int i = 0; i < length; i++) {
				String line = ((i == 0) ? text : str);
				if (line == null)
					continue;

				int w2 = 0;
				if ((tipType == ST_COMMENT && i == 0) || (bold && i != 0)) {

					w2 = EBeanUtilities.getTextWidth(new Object[] { line }, UIConstants.FONT.deriveFont(Font.BOLD),
							maxW, 1024);

				} else {
					w2 = EBeanUtilities.getTextWidth(new Object[] { line }, UIConstants.FONT, maxW,
							1024);
				}
				t = (char) w2;
				if (w < t) {
					w = t;
				}

			}
		}
		int width = w + UIConstants.DPIAdjust(6);

		int x = 0;
		int y = 0;
		int h = 0;
		if (comp == null) {
			if (width - getWidth() < 2) {
				repaint();
				return;
			}

			x = popupWindow.getX();
			y = popupWindow.getY();

			h = getHeight();

		} else {
			x = mouseX + comp.x;
			y = mouseY + comp.y - UIConstants.DPIAdjust(20);

			h = ROW_HEIGHT * length + UIConstants.DPIAdjust(4);

		}
		int right = r.x + r.width - rowX - width;
		if (x > right) {
			x = right;
		}

		if (y + h > r.y + r.height - ri.bottom && tipType == ST_LIST) {
			y = y - h - UIConstants.DPIAdjust(20);
		}
		if (tipType == ST_RANGE || tipType == ST_LINKRANGE || tipType == ST_HYPERLINK || tipType == ST_COMMENT) {
			int adjustedY = y <= ROW_HEIGHT * length ? 0 : y - ROW_HEIGHT * length + UIConstants.DPIAdjust(30);
			popupWindow.setBounds(x, adjustedY, width, h);
		} else if (tipType == ST_SELECTION) {
			int adjustedY = y <= ROW_HEIGHT * length ? 0 : y - ROW_HEIGHT * length - UIConstants.DPIAdjust(25);
			popupWindow.setBounds(x, adjustedY, width, h);
		} else {
			popupWindow.setBounds(x, y, width, h);
		}
		if (comp == null) {
			popupWindow.validate();
		}
	}

	private boolean canShow() {

		if (tipType != ST_LIST &&  tipType != ST_ItEMS_LIST) {
			if ((EMenuItem.menuFlag & 0x180) != 0) {
				return false;
			}
		}

		while (container != null) {
			if (container instanceof Frame) {
				break;
			}
			if (container instanceof Window) {
				if (((Window) container).isActive()) {
					break;
				}
			}
			container = container.getParent();
		}

		if (container == null) {
			return false;
		}

		Window window = (Window) container;
		if (!window.isActive()) {
			return false;
		}

		return true;
	}

	private void loadContent() {
		if (offset < 0 && tipType != ST_TYPE_WORD) {
			return;
		}
		str = null;
		textStyle = 0;
		switch (tipType) {
		case ST_BOOKMARK:
			String completion = PageFieldInserter.completeCurrentWord(document, false);
			if (completion == null)
				return;
			text = completion + "  (按 Enter 插入)";
			this.layoutAt(document, offset);
			break;
		case ST_TABEMOTI:
			this.layoutAt(document, offset);
			break;
		case ST_HYPERLINK:
			currentTarget = resolveObject(document, offset);
			LinkController controller = (LinkController) document.getModel()
					.getHandler(4);
			String[] result = controller.getTipLines(document, offset);
			if (result == null)
				return;

			lines = result;
			textStyle = TEXT_BGCOLOR;
			this.layoutAt(document, offset);
			break;
		case ST_SELECTION:
			String[] texts2 = RevisionTips.wrapRevisionText(selection, offset, document);
			if (texts2 == null)
				return;
			text = texts2[0];
			str = texts2[1];
			lines = texts2;
			textStyle = TEXT_BOLD;
			this.layoutComponentTip(location, document);
			break;
		case ST_TYPE_OBJECT:
		case ST_TYPE_WORD:
			texts2 = ((ShapeEditView) shapeView).isTextObject(shape);
			if (texts2 == null)
				return;
			this.lines = texts2;
			textStyle = TEXT_BGCOLOR;
			this.layoutShapeTipAbove(shapeView, shape);
			break;
		case ST_COMMENT:
			CommentSorter sorter = (CommentSorter) document.getModel().getHandler(3);
			String[] texts = sorter.wrapCommentLines((ISolidObject) currentTarget, true);
			if (texts == null)
				return;
			text = texts[0];
			str = texts[1];
			lines = texts;
			textStyle = TEXT_BOLD;
			this.layoutAt(document, offset);
			break;
		case ST_RANGE:
			TextRun segment = findLineSegment(document, offset);
			if (segment == lastSegment)
				return;
			lastSegment = segment;
			String text1 = this.segmentText(document, lastSegment);
			this.lines = wrapLines(text1);
			this.layoutAt(document, offset);
			break;
		case ST_LINKRANGE:
			segment = findRangeSegment(document, offset);
			if (segment == lastSegment)
				return;
			lastSegment = segment;
			text1 = this.segmentText(document, lastSegment);
			this.lines = wrapLines(text1);
			this.layoutAt(document, offset);
			break;
		case ST_MENU:
		case ST_BUTTON:
		case ST_LIST:
		case ST_TABLE:
		case ST_TIPTIP:
		case ST_AUTOCORRECT:
		case ST_NOTABPANEL:
		case ST_ItEMS_LIST:
			layoutComponentTip(location, ownerComponent);
			break;
		case ST_POINT:
			currentTarget = resolveSpecial(document, offset);
			setDefaultHint();
			textStyle = TEXT_BGCOLOR;
			if (location == null) {
				this.layoutAt(document, offset);
			} else {
				this.layoutAtPoint(document, offset, location);

			}
			break;

		case ST_TEXTTIP:
			text = DocumentGuard.buildTip((EditorSurface) document,
					offset, forceRefresh);
			currentTarget = text;
			this.layoutAt(document, offset);
			break;
		case ST_SHAPEHINT:
			if (document != null && document.mainControl.getApp().isProtected()
					|| shape.isJalsaLio())
				return;
			text = shape.getShowText();
			layoutPointTip(shapeView, location);
			break;
		case ST_IMAGEHINT:
			text = "单击此处插入图片。";
			layoutPointTip(shapeView, location);
			break;
		default:
			return;
		}
		
		setVisible(true);
		shown = true;
	}

	/**
	 * MouseListener接口
	 */
	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		if (tipType == ST_TYPE_WORD) {
			hideTip();
		}
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
		hideTip();
	}

	/**
	 * MouseMotionListener接口
	 */
	public void mouseDragged(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {

		mouseX = e.getX();
		mouseY = e.getY();

	}

	public void onHidden() {
	}

	private final static int ST_TEXTTIP = 16;

	// 组件鼠标停留
	public void showTimedTip(String text, Component container, Point point, int delay) {
		if (!active) {
			this.ownerComponent = container;
			this.container = (Container) container;
			this.text = text;
			this.location = point;
			setType(ST_TIPTIP);
			startTimer(delay).start();
		} else {
			this.location = point;
			if (tipType == ST_TIPTIP && this.text != null && !this.text.equals(text)) {
				setVisible(false);
				this.text = text;
				setType(ST_TIPTIP);
				Timer timer = startTimer(delay);
				timer.setRepeats(false);
				timer.restart();
			}
		}
	}

	private static final int ST_SHAPEHINT = 18;
	private static final int ST_IMAGEHINT = 20;
	
	private static final int TEXT_BOLD = 1;
	private static final int TEXT_BGCOLOR = 2;
	private static final int TEXT_BOLD_BGCOLOR = 3;

	private static final int ST_NOTABPANEL = 13;

	/**
	 * 显示文本提示
	 */
	public void showTextTip(TextEditor document, long offset, int delay, boolean isType) {
		this.forceRefresh = isType;
		if (!active) {
			this.container = document;
			this.document = document;
			this.offset = offset;
			setType(ST_TEXTTIP);
			startTimer(delay).start();
		} else if (this.offset != offset) {
			String href = DocumentGuard.buildTip((EditorSurface) document, offset, isType);

			if (currentTarget != href) {
				this.container = document;
				this.setType(ST_TEXTTIP);
				this.currentTarget = href;
				this.offset = offset;
				this.text = href;

				this.layoutAt(document, offset);
				shown = true;
			}
		}
	}

	public void showShapeHint(ShapeView shapeView, TextEditor document, ISolidObject shape, Point location, long offset, int delay) {
		if (!active) {
			this.shapeView = shapeView;
			this.document = document;
			this.container = document;
			this.offset = offset;
			this.shape = shape;
			this.location = location;
			setType(ST_SHAPEHINT);
			startTimer(delay).start();
		} else if (this.offset != offset) {
			this.shapeView = shapeView;
			this.container = document;
			this.document = document;
			this.offset = offset;
			this.shape = shape;
			this.location = location;
			resetWithType(ST_SHAPEHINT);
			setVisible(false);
			text = shape.getShowText();
			this.layoutPointTip(shapeView, this.location);
			setVisible(true);
			shown = true;
		}
	}

	public void showImageHint(ShapeView shapeView, TextEditor document, ISolidObject shape, Point location, long offset, int delay) {
		if (!active) {
			this.shapeView = shapeView;
			this.document = document;
			this.container = document;
			this.offset = offset;
			this.shape = shape;
			this.location = location;
			setType(ST_IMAGEHINT);
			startTimer(delay).start();
		} else if (this.offset != offset) {
			this.shapeView = shapeView;
			this.container = document;
			this.document = document;
			this.offset = offset;
			this.shape = shape;
			this.location = location;
			resetWithType(ST_IMAGEHINT);
			setVisible(false);
			text = shape.getShowText();
			this.layoutPointTip(shapeView, this.location);
			setVisible(true);
			shown = true;
		}
	}

	public static void hideAll() {
		if (anchorComponent != null) {
			if (delayTimer != null)
				delayTimer.stop();
			anchorComponent = null;
		}
		if (windowShown) {
			windowShown = false;
			try {
				popupWindow.dispose();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 设置暂停状态
	 */
	public void setSuppressed(boolean suppressed) {
		this.suppressed = suppressed;
	}

    /**
	 * 是否已暂停
	 */
	public boolean isSuppressed() {
	    return suppressed;
	}

    /**
     * 是否正在显示
     */
	public boolean isShownNow() {
	    return shown;
	}

    /**
     * 提示标题
     */
	public String getTitle() {
	    return title;
	}

}
