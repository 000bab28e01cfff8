/*
 * Shows a small floating "welcome back" panel over a word-processing editor. The panel offers to
 * jump to the caret position captured when it was built, or to a position saved in an earlier
 * session, and it stores those saved positions per file. Saved entries live in a properties store
 * at configPath, keyed by document path, with values shaped "position|millis_page". The
 * constructor reads them through loadState, and the static savePosition writes them back through
 * the panel the editor already holds. The static show and updateLocation place the panel and hide
 * the editor's floating button panel, which a hide-timer tick brings back.
 */
package app.ui2;

import app.attrs.BitMaskUtil;
import game.commonkit.ColorUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ETPLabel;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppPaths;
import emo.system.ImageLoader;
import emo.system.AppContext2;

import app.doc.shape.BorderUtil;
import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import g.a9.view.DocumentPanel;
import app.editor.input.SelectionUtil;
import app.editor.input.DocumentViewUtils;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.text.layout3.LayoutUtils;
import app.symbol.SymbolConfig;
import app.symbol.SymbolMap;
import app.dalsavia.AppState;
import app.geom.render.LayoutNode;

import ui.LayoutMetrics;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.Timer;

/**
 * Acts as the action listener for the three option labels and the hide timer, and as the mouse
 * listener for itself and those labels. It uses a null layout, so every child is placed with
 * explicit bounds.
 */
public class ResumePanel extends JPanel implements ActionListener, MouseListener {
	private static final long serialVersionUID = 1L;
	/**
	 * Created only when a stored entry supplies a saved position and time; otherwise it stays
	 * null.
	 */
	private ETPLabel leaveLabel;
	private ETPLabel lastEditLabel;
	private TextEditor editor;
	private ETPLabel closeLabel;
	/**
	 * Caret offset at the moment the panel was constructed; the "continue from last edit" option
	 * returns to it.
	 */
	private long currentPosition;
	/**
	 * Offset, time in milliseconds and page read from the store for this file. All stay zero when
	 * no entry exists, and savedPage is -2 when the entry has no page part.
	 */
	private long savedPosition;
	/**
	 * Last-modified time of the document file; java.io.File reports 0 for a missing file.
	 */
	private long fileModified;
	private long savedTime;
	private int savedPage;
	private Timer hideTimer;
	/**
	 * 保存打开文档位置信息的文件路径
	 */
	public static String configPath = AppPaths.getPath(6)
			+ File.separatorChar + "UserConfig" + File.separatorChar + "openDot.properties";
	/**
	 * Document path used as the store key; it stays null unless the editor is a word type.
	 */
	private String filePath;
	/**
	 * Loaded from configPath on construction, then updated and written back by savePosition.
	 */
	private SymbolMap positionStore;

	/**
	 * Builds the rows top to bottom: title, relative-time hint, separator, optional leave option,
	 * last-edit option and close label. It grows insideHeight as it goes, so the final size wraps
	 * exactly these rows. It also adds itself to the editor, so show only has to position and
	 * reveal it.
	 */
	public ResumePanel(AppContext2 appContext, TextEditor editorPane) {
		super(null);
		ELabel hintLabel;
		this.editor = editorPane;
		editorPane.add(this);
		int dialogHeight = 180;
		setOpaque(true);
		setBackground(Color.WHITE);
		setBorder(BorderFactory.createLineBorder(Color.GRAY));
		hintLabel = new ELabel("欢迎回来");
		Font hintFont = new Font(UIConstants.FONT.getName(), UIConstants.FONT.getStyle(),
				UIConstants.DPIAdjust(14));
		hintLabel.setFont(hintFont);
		FontMetrics fm = getFontMetrics(hintFont);
		FontMetrics baseFm = getFontMetrics(UIConstants.FONT);
		int labelWidth = fm.stringWidth("欢迎回来");
		labelWidth += UIConstants.DPIAdjust(20);
		// Width is the larger of two values, both DPI-scaled: the title plus padding, or the
		// longer option text plus room for its icon and margins.
		int paneWidth = Math.max(labelWidth,
				Math.max(baseFm.stringWidth("从离开的位置继续"),
						baseFm.stringWidth("从上次编辑的位置继续"))
						+ UIConstants.DPIAdjust(55));
		hintLabel.setBounds(UIConstants.DPIAdjust(8), UIConstants.DPIAdjust(4),
				labelWidth, UIConstants.DPIAdjust(30));
		add(hintLabel);
		// Must run before the time hint and the leave option are built, because both read the
		// fields it loads.
		loadState();
		// Measures from the later of the saved time and the file's modification time; with no
		// stored entry savedTime is 0, so the file time alone decides.
		long interval = System.currentTimeMillis()
				- Math.max(savedTime, fileModified);
		String prefix = "几";
		// Chooses the unit of the "a few ... ago" text by millisecond thresholds. For example,
		// 90000 fails the under-60000 test but passes under-3600000, so the unit is minutes.
		prefix += (interval < 60000 ? "秒"
				: (interval < 3600000 ? "分钟"
						: (interval < 216000000 ? "小时" : "天")));
		ELabel savedDotHint;
		int nameWidth;
		prefix += "以前";
		savedDotHint = new ELabel(prefix);
		savedDotHint.setForeground(Color.GRAY);
		nameWidth = baseFm.stringWidth(prefix);
		nameWidth += UIConstants.DPIAdjust(10);
		// Right-aligns the hint within the pane width, on the same row as the title.
		savedDotHint.setBounds(paneWidth - nameWidth - UIConstants.DPIAdjust(4),
				UIConstants.DPIAdjust(4), nameWidth + UIConstants.DPIAdjust(10),
				UIConstants.DPIAdjust(30));
		add(savedDotHint);
		int insideHeight = UIConstants.DPIAdjust(30);
		JSeparator sep = new JSeparator();
		sep.setBackground(UIConstants.OBJECT_BRIGHTER_BACKCOLOR);
		sep.setForeground(UIConstants.OBJECT_DARKER_BACKCOLOR);
		sep.setBounds(UIConstants.DPIAdjust(4), insideHeight,
				paneWidth - UIConstants.DPIAdjust(8), UIConstants.DPIAdjust(10));
		add(sep);
		// The leave option is offered only when a stored entry gave both a nonzero position and a
		// nonzero time.
		if (this.savedPosition != 0 && this.savedTime != 0) {
			insideHeight = insideHeight + 10;
			this.leaveLabel = new ETPLabel("从离开的位置继续", "",
					ImageLoader.getIcon(6307));
			this.leaveLabel.addActionListener(this);
			this.leaveLabel.setBackground(Color.WHITE);
			this.leaveLabel.setForeground(ColorUtil.getColor(52, 97, 183));
			this.leaveLabel.setUI(new TaskLabelUI(this));
			this.leaveLabel.addMouseListener(this);
			this.leaveLabel.setBounds(UIConstants.DPIAdjust(4), insideHeight,
					paneWidth - UIConstants.DPIAdjust(8), LayoutMetrics.LABEL_HEIGHT);
			add(this.leaveLabel);
		}
		insideHeight = insideHeight + UIConstants.DPIAdjust(25);
		this.lastEditLabel = new ETPLabel("从上次编辑的位置继续", "",
				ImageLoader.getIcon(6308));
		this.lastEditLabel.addActionListener(this);
		this.lastEditLabel.setForeground(ColorUtil.getColor(52, 97, 183));
		this.lastEditLabel.setBackground(Color.WHITE);
		this.lastEditLabel.setUI(new TaskLabelUI(this));
		this.lastEditLabel.addMouseListener(this);
		this.lastEditLabel.setBounds(UIConstants.DPIAdjust(4), insideHeight,
				paneWidth - UIConstants.DPIAdjust(8), LayoutMetrics.LABEL_HEIGHT);
		add(this.lastEditLabel);
		insideHeight = insideHeight + UIConstants.DPIAdjust(25);
		int closeWidth = baseFm.stringWidth("关闭");
		closeWidth = closeWidth + UIConstants.DPIAdjust(10);
		this.closeLabel = new ETPLabel("关闭", "", null);
		this.closeLabel.setForeground(Color.BLACK);
		this.closeLabel.setBackground(Color.WHITE);
		this.closeLabel.setUI(new TaskLabelUI(this));
		this.closeLabel.setOpaque(true);
		this.closeLabel.addActionListener(this);
		this.closeLabel.addMouseListener(this);
		this.closeLabel.setBounds(
				paneWidth - closeWidth - UIConstants.DPIAdjust(10),
				insideHeight, closeWidth, LayoutMetrics.LABEL_HEIGHT);
		this.closeLabel.requestFocusInWindow();
		add(this.closeLabel);
		insideHeight = insideHeight + LayoutMetrics.LABEL_HEIGHT;
		insideHeight = insideHeight + UIConstants.DPIAdjust(3);
		// Final height is the sum of the row offsets plus a small bottom margin.
		dialogHeight = insideHeight;
		setSize(paneWidth, dialogHeight);
		addMouseListener(this);
	}

	/**
	 * Only word-type editors load any state; for other types every position field stays zero, so
	 * the leave option is absent and the last-edit target is offset 0.
	 */
	private void loadState() {
		if (SelectionUtil.isWordType(editor.getEditorType())) {
			WpDocument wpDocument = (WpDocument) editor.getDocument();
			this.filePath = wpDocument.getDocInfo().getFileInfo().getPath();
			// For special paths the caret comes from the editor's marker rather than from the
			// document.
			if (AppState.isSpecialPath(this.filePath)) {
				this.currentPosition = editor.getMarker().getCaretPosition(wpDocument);
			} else {
				this.currentPosition = wpDocument.getCaretPosition();
			}
			File file = new File(this.filePath);
			this.fileModified = file.lastModified();
			loadSavedPosition();
		}
	}

	/**
	 * Parses the entry for filePath: text before '|' is the offset, text between '|' and '_' is
	 * the time, and text after '_' is the page. So "1234|5678_3" yields 1234, 5678 and 3. Entries
	 * without '|' are ignored. A non-numeric part makes the parse calls throw
	 * NumberFormatException, which is not caught here.
	 */
	private void loadSavedPosition() {
		this.positionStore = SymbolConfig.load(configPath);
		if (this.positionStore != null
				&& this.positionStore.containsKey(this.filePath)) {
			String timeInfo = this.positionStore.getProperty(this.filePath);
			if (timeInfo != null && timeInfo.length() > 0) {
				int divider = timeInfo.indexOf('|');
				int uIndex = timeInfo.indexOf('_');
				if (divider >= 0) {
					if (uIndex >= 0) {
						String savedPos = timeInfo.substring(0, divider);
						String timeStr = timeInfo.substring(divider + 1, uIndex);
						String pageNumStr = timeInfo.substring(uIndex + 1,
								timeInfo.length());
						this.savedPosition = Long.parseLong(savedPos);
						this.savedTime = Long.parseLong(timeStr);
						this.savedPage = Integer.parseInt(pageNumStr);
					} else {
						String savedPos = timeInfo.substring(0, divider);
						String timeStr = timeInfo.substring(divider + 1,
								timeInfo.length() - 1);
						this.savedPosition = Long.parseLong(savedPos);
						this.savedTime = Long.parseLong(timeStr);
						this.savedPage = -2;
					}
				}
			}
		}
	}

	/**
	 * Finds the document offset shown at the top-left corner of the visible area. A plain text
	 * offset is returned directly. When the offset carries type bits or sits on a special
	 * character, the layout node under that point decides the result.
	 */
	public static long computePosition(TextEditor editor) {
		Rectangle rect = editor.getVisibleRect();
		float x = rect.x;
		float y = rect.y;

		// Stays 0 when viewToModel throws, so an unresolved point falls back to the document
		// start.
		long viewPosition = 0L;
		boolean[] leftBoundary = { editor.getCaret().isLeftBound() };
		try {
			viewPosition = editor.getRootView().viewToModel(x, y,
					leftBoundary, false);
		} catch (Exception e) {
			// the position stays 0 when it cannot be resolved
		}
		long viewTypeMask = BitMaskUtil.getTypeBits(viewPosition);
		if ((viewTypeMask == 0L)
				&& (!SelectionUtil.isSpecialChar(editor
						.getText(viewPosition, 1L).charAt(0)))) {
			return viewPosition;
		}
		// The node lookup takes unzoomed coordinates, hence the division by the zoom factor.
		LayoutNode viewNode = LayoutUtils
				.findNodeAtPoint(editor, x / editor.getZoom(), y
						/ editor.getZoom());
		if (viewNode == null) {
			return 0L;
		}
		if (viewTypeMask == 1152921504606846976L) {
			return viewNode.getStartOffset(editor.getDocument());
		}
		// For these three type values the node's end offset is used, stepping back to its start
		// when the end lies beyond getAreaEnd(0).
		if ((viewTypeMask == 2305843009213693952L)
				|| (viewTypeMask == 4611686018427387904L)
				|| (viewTypeMask == 3458764513820540928L)) {
			long start = viewNode.getEndOffset(editor.getDocument());
			if (start > editor.getDocument().getAreaEnd(
					0L)) {
				start = viewNode.getStartOffset(editor.getDocument());
			}
			return start;
		}
		// The remaining cases resolve only for a non-negative offset on a special character;
		// anything else gives 0.
		if ((viewPosition < 0L)
				|| (!SelectionUtil
						.isSpecialChar(editor.getText(viewPosition, 1L)
								.charAt(0)))) {
			return 0L;
		}
		long start = viewNode.getEndOffset(editor.getDocument());
		if (start > editor.getDocument().getAreaEnd(0L)) {
			start = viewNode.getStartOffset(editor.getDocument());
		}
		return start;
	}

	/**
	 * Records the current top-left offset, its page and the current time for the editor's
	 * document, then writes the whole store to configPath. It depends on the existing panel for
	 * filePath and the loaded store, so it returns without saving when the editor has no resume
	 * panel.
	 */
	public static void savePosition(TextEditor editor) {
		if (SelectionUtil.isWordType(editor.getEditorType())) {
			long currentPosition = computePosition(editor);
			int savedPage = SelectionUtil.getPageIndex(editor,
					currentPosition, false, false);
			AppContext2 appContext = editor.getMainControl();
			if (editor.findResumePanel(appContext) == null) {
				return;
			}
			ResumePanel resumePanel = editor
					.getResumePanel(appContext);
			if (resumePanel.positionStore != null
					&& resumePanel.positionStore.containsKey(resumePanel
							.filePath)) {
				// Only when an existing entry is being updated and the store holds more than 250
				// entries, the first key the enumeration yields is removed before the write. New
				// entries added in the other branch skip this check.
				if (resumePanel.positionStore.size() > 250) {
					Enumeration ite = resumePanel.positionStore
							.keys();
					if (ite.hasMoreElements()) {
						String by = (String) ite.nextElement();
						resumePanel.positionStore.remove(by);
					}
				}
				resumePanel.positionStore.setProperty(resumePanel
						.filePath,
						computePosition(editor) + "|"
								+ System.currentTimeMillis() + "_" + savedPage);
			} else if (resumePanel.filePath != null) {
				if (resumePanel.positionStore == null) {
					resumePanel.positionStore = new SymbolMap();
				}
				if (editor.getCaret() != null) {
					resumePanel.positionStore.put(resumePanel
							.filePath,
							computePosition(editor) + "|"
									+ System.currentTimeMillis() + "_"
									+ savedPage);
				}
			}

			SymbolConfig.storeProperties(configPath,
					resumePanel.positionStore);
		}
	}

	/**
	 * Dispatches on the event source. The two jump options move the caret, close only hides, and
	 * the hide-timer tick hides this panel and restores the floating panel. After a jump or a
	 * close, the floating panel stays hidden but is set active.
	 */
	@Override
	public void actionPerformed(ActionEvent passion) {
		Object event = passion.getSource();
		long movement;
		int i;
		if (event == this.lastEditLabel) {
			this.editor.requestFocus();
			this.editor.getShapeMediator().deSelectAll();
			// Type bits of the captured offset decide how selection is restored. Two values mark
			// the editor as having an object selected. Another value starts editing the object at
			// that offset and selects it if needed.
			movement = BitMaskUtil.getTypeBits(this.currentPosition);
			this.editor.setObjectSelected(false);
			if ((movement == 1152921504606846976L)
					|| (movement == 2305843009213693952L)) {
				this.editor.setObjectSelected(true);
			} else if (movement == 5764607523034234880L) {
				ISolidObject control = BorderUtil.getObjectAt(this.editor,
						this.currentPosition);
				if (control != null) {
					this.editor.getShapeMediator().getView()
							.beginEdit(control);
					if (!control.isSelected()) {
						control.setSelected(this.editor.getShapeMediator().getView(),
								true);
					}
				}
			}
			this.editor.getCaret().setPosition(this.currentPosition);
			setVisible(false);
			FloatingButtonPanel panel = this.editor
					.getFloatingPanel(this.editor.getMainControl());
			panel.setVisible(false);
			panel.setActive(true);
		} else if (event == this.leaveLabel) {

			// Page and line of the saved offset are computed against the current layout before the
			// view refresh; the long movement holds the page index here.
			movement = SelectionUtil.getPageIndex(this.editor,
					this.savedPosition, false, false);
			i = SelectionUtil.getLineIndex(this.editor, this.savedPosition);
			((DocumentPanel) EditorHelper.getParentDocView(this.editor))
					.refresh(this.editor);
			this.editor.requestFocus();
			this.editor.getShapeMediator().deSelectAll();
			this.editor.setObjectSelected(false);
			// An offset on the first line of the first page is treated as the document start, so
			// the caret goes to 0.
			if ((movement == 1) && (i == 1)) {
				this.editor.getCaret().setPosition(0L);
			} else if ((movement != this.savedPage)
					&& (this.savedPage != -2)) {
				this.editor.getCaret().setPosition(0L);
			} else {
				// Otherwise the caret moves to the offset, and the view scrolls vertically to it
				// while keeping the current horizontal scroll.
				this.editor.getCaret().setPosition(this.savedPosition);
				double x = this.editor.getVisibleRect().getX();
				Rectangle rect = this.editor.getRootView().modelToView(
						this.savedPosition, false, null);
				this.editor.scrollTo((int) x, (int) rect.getY());
			}
			FloatingButtonPanel panel = this.editor
					.getFloatingPanel(this.editor.getMainControl());
			panel.setVisible(false);
			setVisible(false);
			panel.setActive(true);
		} else if (event == this.closeLabel) {
			setVisible(false);
			FloatingButtonPanel panel = this.editor
					.getFloatingPanel(this.editor.getMainControl());
			panel.setVisible(false);
			panel.setActive(true);
		} else if (event == this.hideTimer) {
			setVisible(false);
			FloatingButtonPanel panel = this.editor
					.getFloatingPanel(this.editor.getMainControl());
			if ((panel != null) && (!panel.isVisible())) {
				panel.setVisible(true);
			}
			if (this.hideTimer != null) {
				this.hideTimer.stop();
			}
		}
	}

	/**
	 * Works only for word-type editors whose context is null or of type 1, and creates the panel
	 * on first use. A hidden panel is positioned and then shown; an already visible one is
	 * repositioned through updateLocation. In both cases the floating panel is hidden afterwards.
	 */
	public static void show(TextEditor editor) {
		if (!SelectionUtil.isWordType(editor.getEditorType())) {
			return;
		}
		int x = 0;
		int y = 0;
		AppContext2 appContext = editor.getMainControl();
		if ((appContext != null) && (appContext.getType() != 1)) {
			return;
		}
		ResumePanel resumePanel = editor.getResumePanel(appContext);
		if (resumePanel == null) {
			resumePanel = new ResumePanel(appContext, editor);
		}
		if (!resumePanel.isVisible()) {
			FloatingButtonPanel floatingPanel = editor
					.getFloatingPanel(appContext);

			if (floatingPanel != null) {
				Point location = floatingPanel.getLocation();
				// A floating panel at nonzero x has its right edge matched. For example, a
				// floating panel at x 800 that is 40 wide, with a 200-wide resume panel, gives x
				// 640 at the same y.
				if (location.x != 0) {
					x = location.x - resumePanel.getWidth()
							+ floatingPanel.getWidth();
					y = location.y;
				} else {
					// Without a positioned floating panel, the panel goes to the top right of the
					// visible area.
					x = editor.getVisibleRect().x
							+ editor.getVisibleRect().width
							- resumePanel.getWidth();
					y = editor.getVisibleRect().y;
				}
			} else {
				x = editor.getVisibleRect().x
						+ editor.getVisibleRect().width
						- resumePanel.getWidth();
				y = editor.getVisibleRect().y;
			}

			resumePanel.setLocation(x, y);
			resumePanel.setVisible(true);
		} else {
			updateLocation(editor);
		}
		FloatingButtonPanel floatingPanel = editor
				.getFloatingPanel(appContext);
		if ((floatingPanel != null) && (floatingPanel.isVisible())) {
			floatingPanel.setVisible(false);
		}
	}

	/**
	 * Repeats the placement done by show, but only for a panel that already exists and is visible;
	 * it never creates one.
	 */
	public static void updateLocation(TextEditor editor) {
		if (!SelectionUtil.isWordType(editor.getEditorType())) {
			return;
		}
		int x = 0;
		int y = 0;
		AppContext2 appContext = editor.getMainControl();
		if ((appContext != null) && (appContext.getType() != 1)) {
			return;
		}
		ResumePanel resumePanel = editor.findResumePanel(appContext);
		if ((editor != null) && (resumePanel != null)
				&& (resumePanel.isVisible())) {
			FloatingButtonPanel floatingPanel = editor
					.getFloatingPanel(appContext);
			if (floatingPanel != null) {
				Point location = floatingPanel.getLocation();
				if (location.x != 0) {
					x = location.x - resumePanel.getWidth()
							+ floatingPanel.getWidth();
					y = location.y;
				} else {
					x = editor.getLocationOnScreen().x
							+ editor.getVisibleRect().width
							- resumePanel.getWidth();
					y = editor.getVisibleRect().y;
				}
			} else {
				x = editor.getVisibleRect().x
						+ editor.getVisibleRect().width
						- resumePanel.getWidth();
				y = editor.getVisibleRect().y;
			}

			resumePanel.setLocation(x, y);
			resumePanel.setVisible(true);
		}
	}

	/**
	 * Detaches the panel's mouse listener and both jump options' action listeners, drops those
	 * label references, hides the panel, and hands it to EBeanUtilities.clearComponent.
	 */
	public void release() {
		removeMouseListener(this);
		if (this.leaveLabel != null) {
			this.leaveLabel.removeActionListener(this);
			this.leaveLabel = null;
		}
		if (this.lastEditLabel != null) {
			this.lastEditLabel.removeActionListener(this);
			this.lastEditLabel = null;
		}
		if ((this != null) && (isVisible())) {
			setVisible(false);
		}
		EBeanUtilities.clearComponent(this);
	}

	@Override
	public void setVisible(boolean b) {
		// Ignores calls that would not change visibility, so after the first hide, the later
		// setVisible(false) calls in actionPerformed do nothing.
		if (b == super.isVisible()) {
			return;
		}
		super.setVisible(b);
	}

	@Override
	public boolean isVisible() {
		return super.isVisible();
	}

	@Override
	public void setSize(int width, int height) {
		// Validates right after resizing, so the new size applies to the explicitly placed
		// children.
		super.setSize(width, height);
		super.validate();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * Starts the 500 ms hide timer only when the pointer really leaves. For the panel itself, the
	 * event point is tested against its own bounds, so moving onto a child label does not count.
	 * For a label only the horizontal screen position is checked, so leaving it upward or downward
	 * into the panel keeps the panel shown.
	 */
	@Override
	public void mouseExited(MouseEvent e) {
		Object event = e.getSource();
		if (isVisible()) {
			if ((event instanceof ResumePanel)) {
				Rectangle bounds = super.getBounds();
				if (!new Rectangle(0, 0, bounds.width, bounds.height)
						.contains(e.getPoint())) {
					getHideTimer(500).start();
				}
			} else {
				double x = e.getComponent().getLocationOnScreen().getX();
				double width = e.getComponent().getWidth();
				double mousex = e.getXOnScreen();
				if ((x > mousex) || (x + width < mousex)) {
					getHideTimer(500).start();
				}
			}
		}
	}

	/**
	 * Creates a single timer lazily, with this panel as its listener, so ticks reach the hideTimer
	 * branch of actionPerformed. Later calls only update the delay and return the same instance.
	 */
	private Timer getHideTimer(int delay) {
		if (this.hideTimer == null) {
			this.hideTimer = new Timer(delay, this);
		} else {
			this.hideTimer.setDelay(delay);
		}
		return this.hideTimer;
	}
}
