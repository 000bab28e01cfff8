/*
 * Builds and lays out the slide editor's bottom bar. A tool panel holds the hint, note and
 * overwrite labels, the note, previous, menu and next buttons, and a panel of four view toggles,
 * with a zoom slider beside it. The constructor creates every child through createLabels, which
 * calls createButtonPanel. doLayout places them right to left on each layout, choosing the visible
 * set by the controller's popup-active state. Clicks and actions are ignored while the context is
 * busy, another editor is active or the bar is disabled.
 */
package app.slide.view;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonGroup;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.EToggleButton;
import emo.ebeans.PaintGraphics;
import emo.ebeans.UIConstants;
import emo.page.taskpane.ArrowMenuButton;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import emo.system.ShapeContextMenu;
import emo.system.ZoomSlider;

import app.shape.draw.SelectionUtil;
import app.sheet.edit5.EditorHelper;
import app.transition.AnimationUtils;
import app.ui.layout.DialogLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * 任务区域面板。
 * <p>
 * 该类主要是对底部框架进行布局设计。
 *
 */
public final class SlideTaskBar extends EPanel implements MouseListener, ActionListener {

	/**
	 * 提示标签。
	 */
	private ELabel hintLabel;
	/**
	 * 备注标签。
	 */
	private ELabel noteLabel;
	/**
	 * 改写标志标签。
	 */
	private ELabel editLabel;
	/**
	 * 备注按钮。
	 */
	private ToolButton noteButton;
	/**
	 * 上一张按钮。
	 */
	private ToolButton prevButton;
	/**
	 * Opens the shape context menu on left-button release. doLayout shows it only while the
	 * controller reports a popup as active.
	 */
	public ToolButton menuButton;
	/**
	 * 下一张按钮。
	 */
	private ToolButton nextButton;
	/**
	 * 定义底部菜单内容。
	 */
	private ShapeContextMenu contextMenu;

	/**
	 * 定义编辑区缩小或放大滚动条。
	 */
	protected ZoomSlider scrollBar;

	/**
	 * 定义框架高度。
	 */
	private static final int buttonHeight = UIConstants.DPIAdjust(20);

	/**
	 * 定义工具对象。
	 */
	private EPanel toolPanel;

	/**
	 * 定义应用实例对象。
	 */
	private AppContext2 context;

	/**
	 * 控制对象。
	 */
	private SlideEditorPanel controller;

	/**
	 * The scale the note button shrinks the notes split to. It is zero until the first shrink
	 * computes it, and each expand overwrites it with the current zoom.
	 */
	private double zoomRatio;

	/**
	 * Four view toggles built by createButtonPanel. By their tooltips, index 0 is normal, 1 slide
	 * sorter, 2 reading and 3 slide show.
	 */
	protected EToggleButton[] viewButtons;

	protected JPanel viewPanel;

	/**
	 * Created only in ribbon mode, by createButtonPanel or updateButtonLayout.
	 */
	protected ArrowMenuButton dropdownButton;

	public EButtonGroup viewButtonGroup;

	/**
	 * 设置组件是否可编辑。
	 */
	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		hintLabel.setEnabled(enable);
		noteLabel.setEnabled(enable);
		editLabel.setEnabled(enable);
		noteButton.setEnabled(enable);
		// Disabling clears every selected view toggle. Enabling reselects from the document's view
		// mode: mode 0 selects toggle 0 and mode 3 selects toggle 1, and any other mode leaves
		// none selected.
		if (viewButtons != null) {
			int len = viewButtons.length;
			for (int i = 0; i < len; i++) {
				if (viewButtons[i] != null) {
					viewButtons[i].setEnabled(enable);
					if (!enable && viewButtons[i].isSelected()) {
						viewButtons[i].setSelected(false);
					}
				}
			}
			int type = controller.getDocument().getViewMode();
			if (enable) {
				if (type == 0) {
					viewButtons[0].setSelected(true);
				} else if (type == 3) {
					viewButtons[1].setSelected(true);
				}
			}
		}
	}

	/**
	 * 构造任务区域面板对象。
	 * 
	 * @param context
	 *            应用实例对象。
	 * @param controller
	 *            控制对象。
	 */
	public SlideTaskBar(AppContext2 context, SlideEditorPanel controller) {
		super(null);
		this.context = context;
		this.controller = controller;
		this.createLabels();// 创建各标签
	}

	/**
	 * 创建各标签。
	 */
	private void createLabels() {
		toolPanel = new EPanel();
		// The tool panel and the later zoom slider are the bar's only direct children. All labels
		// and buttons go inside the tool panel.
		this.add(toolPanel);

		hintLabel = new TextLabel();
		initLabel(hintLabel, SwingConstants.CENTER);
		toolPanel.add(hintLabel);

		noteLabel = new TextLabel();
		initLabel(noteLabel, SwingConstants.CENTER);
		noteLabel.addMouseListener(this);
		toolPanel.add(noteLabel);
		editLabel = new TextLabel();
		initLabel(editLabel, SwingConstants.CENTER);
		editLabel.addMouseListener(this);
		toolPanel.add(editLabel);
		// Must follow the creation of editLabel, since it sets that label's text. The bar starts
		// with the overwrite mark shown.
		setEditMarked(true); // 显示改写标志

		noteButton = new ToolButton("备注", ImageLoader.getIcon(context.ribbonMode ? 6062 : 5331), context);
		noteButton.addActionListener(this);
		noteButton.setToolTipText("备注");
		toolPanel.add(noteButton);

		prevButton = new ToolButton(null, ImageLoader.getIcon(context.ribbonMode ? 5997 : 420), context);
		prevButton.addActionListener(this);
		prevButton.setToolTipText("上一张");
		toolPanel.add(prevButton);

		menuButton = new ToolButton(null, ImageLoader.getIcon(context.ribbonMode ? 5998 : 5996), context);
		menuButton.addMouseListener(this);
		menuButton.addActionListener(this);
		menuButton.setToolTipText("菜单");
		toolPanel.add(menuButton);

		nextButton = new ToolButton(null, ImageLoader.getIcon(context.ribbonMode ? 5999 : 427), context);
		nextButton.addActionListener(this);
		nextButton.setToolTipText("下一张");
		toolPanel.add(nextButton);
		// viewPanel stays null until createButtonPanel runs, so this call has to come before the
		// panel is added on the next line.
		this.createButtonPanel();
		this.toolPanel.add(this.viewPanel);
		this.scrollBar = new ZoomSlider(context);
		// Sets an initial range of 10 to 400. updateScrollBar later replaces it with DPI-adjusted
		// values.
		this.scrollBar.setRange(10, 400, 100, 10);
		this.add(scrollBar);
		// A zero preferred width leaves the width to the parent. The height is the DPI-adjusted 20
		// held in buttonHeight.
		this.setPreferredSize(new Dimension(0, buttonHeight));
	}

	/**
	 * Re-applies label colours and icons after the ribbon flag changes, using the same choices as
	 * initLabel, createLabels and createButtonPanel, so keep them in step. viewButtons must
	 * already be built.
	 */
	public void refreshIcons() {
		Color color = context.ribbonMode ? PaintGraphics.windowTabFontScheme : UIConstants.OBJECT_FONTCOLOR;
		hintLabel.setForeground(color);
		noteLabel.setForeground(color);
		editLabel.setForeground(color);
		noteButton.setIcon(ImageLoader.getIcon(context.ribbonMode ? 6062 : 5331));
		prevButton.setIcon(ImageLoader.getIcon(context.ribbonMode ? 5997 : 420));
		menuButton.setIcon(ImageLoader.getIcon(context.ribbonMode ? 5998 : 5996));
		nextButton.setIcon(ImageLoader.getIcon(context.ribbonMode ? 5999 : 427));

		if (context.ribbonMode) {
			viewButtons[0].setIcon(ImageLoader.getCachedIcon(6063, true));
			viewButtons[1].setIcon(ImageLoader.getCachedIcon(6064, true));
			viewButtons[2].setIcon(ImageLoader.getCachedIcon(6058, true));
			viewButtons[3].setIcon(ImageLoader.getCachedIcon(6065, true));
		} else {
			viewButtons[0].setIcon(ImageLoader.getCachedIcon(2510, true));
			viewButtons[1].setIcon(ImageLoader.getCachedIcon(2519, true));
			viewButtons[2].setIcon(ImageLoader.getCachedIcon(2369, true));
			viewButtons[3].setIcon(ImageLoader.getCachedIcon(2518, true));
		}
	}

	/**
	 * 更新底部滚动条范围。
	 * 
	 * @param min
	 *            最小值。
	 * @param max
	 *            最大值。
	 */
	public void updateScrollBar(int min, int max) {
		// The last argument is the DPI-adjusted 5 when min equals the DPI-adjusted 5, and the
		// DPI-adjusted 10 otherwise. Where DPIAdjust returns its input, min 5 gives 5 and min 10
		// gives 10.
		if (scrollBar != null)
			scrollBar.setRange(min, max, UIConstants.DPIAdjust(100),
					min == UIConstants.DPIAdjust(5) ? UIConstants.DPIAdjust(5) : UIConstants.DPIAdjust(10));
	}

	/**
	 * 布局底部框架。
	 */
	public void doLayout() {
		if (toolPanel == null) {
			if (scrollBar != null) {
				scrollBar.setVisible(false);
			}
			return;
		}
		int tw = getWidth();
		// With a popup active the tool panel takes the full width. Otherwise dialogLeftColumn
		// pixels on the right are kept for the slider.
		boolean hasAnim = controller.isPopupActive();
		if (!hasAnim) {
			tw = getWidth() - DialogLayout.dialogLeftColumn;
		}
		EBeanUtilities.setBounds(this.toolPanel, this, 0, 0, tw, getHeight());

		// 设置所包含的各标签宽度及位置
		if (scrollBar != null && tw > 0 && !hasAnim) {
			this.scrollBar.setVisible(true);
			EBeanUtilities.setBounds(this.scrollBar, this, tw, 0, DialogLayout.dialogLeftColumn,
					DialogLayout.dialogIndent);
		} else {
			this.scrollBar.setVisible(false);
		}

		if (hasAnim) {
			viewButtons[3].setToolTipText("幻灯片放映");
		} else {
			viewButtons[3].setToolTipText("从当前幻灯片开始放映(Shift + F5)");
		}
		// From here tw moves leftwards. The view panel takes the last 152 pixels, four 38-wide
		// toggles. With a popup active, next, menu and previous then take 30 each. Each piece
		// shows only while its left edge stays above zero.
		tw -= UIConstants.DPIAdjust(152);
		if (tw > 0) {
			viewPanel.setVisible(true);
			EBeanUtilities.setBounds(this.viewPanel, this.toolPanel, tw, 0, UIConstants.DPIAdjust(152), buttonHeight);
			if (hasAnim) {
				tw -= UIConstants.DPIAdjust(30);
			}
			if (tw > 0 && hasAnim) {
				nextButton.setVisible(true);
				EBeanUtilities.setBounds(nextButton, this.toolPanel, tw, 0, UIConstants.DPIAdjust(30), buttonHeight);
			} else {
				nextButton.setVisible(false);
			}

			if (hasAnim) {
				tw -= UIConstants.DPIAdjust(30);
			}
			if (tw > 0 && hasAnim) {
				menuButton.setVisible(true);
				EBeanUtilities.setBounds(menuButton, this.toolPanel, tw, 0, UIConstants.DPIAdjust(30), buttonHeight);
			} else {
				menuButton.setVisible(false);
			}
			if (hasAnim) {
				tw -= UIConstants.DPIAdjust(30);
			}

			if (tw > 0 && hasAnim) {
				prevButton.setVisible(true);
				EBeanUtilities.setBounds(prevButton, this.toolPanel, tw, 0, UIConstants.DPIAdjust(30), buttonHeight);
			} else {
				prevButton.setVisible(false);
			}

			// Without a popup, the note button is its text width plus 30 and sits 20 pixels left
			// of the view panel. It is visible only when notes are enabled or the view mode is 0.
			int w = noteButton.getFontMetrics(noteButton.getFont()).stringWidth("备注") + UIConstants.DPIAdjust(30);
			if (!hasAnim) {
				tw -= w + UIConstants.DPIAdjust(20);
			}
			if (tw > 0) {
				if (!hasAnim) {
					noteButton.setVisible(controller.notesEnabled || controller.getDocument().getViewMode() == 0);
					EBeanUtilities.setBounds(noteButton, this.toolPanel, tw, 1, w, buttonHeight - 1);
				} else {
					noteButton.setVisible(false);
				}

				// The remaining width is cut into 12 units of at least 25: hint takes units 0-4,
				// note 5-9 and overwrite 10-11. Each shows only while its right edge is below tw,
				// and the note and overwrite labels also need no popup. Where DPIAdjust returns
				// its input, tw 605 gives mw 50 and all three show. At tw 600, twelve units equal
				// tw exactly, so overwrite hides. At tw 200, mw rises to 25 and only the hint
				// fits.
				int max = 12;
				int mw = tw / max;
				if (mw < UIConstants.DPIAdjust(25)) {
					mw = UIConstants.DPIAdjust(25);
				}
				if (mw * 5 < tw) {
					hintLabel.setVisible(true);
					EBeanUtilities.setBounds(hintLabel, this.toolPanel, 0, 0, mw * 5, buttonHeight);
				} else {
					hintLabel.setVisible(false);
				}

				if (mw * 10 < tw && !hasAnim) {
					noteLabel.setVisible(true);
					EBeanUtilities.setBounds(noteLabel, this.toolPanel, mw * 5, 0, mw * 5, buttonHeight);
				} else {
					noteLabel.setVisible(false);
				}
				if (mw * max < tw && !hasAnim) {
					editLabel.setVisible(true);
					EBeanUtilities.setBounds(editLabel, this.toolPanel, mw * 10, 0, mw * 2, buttonHeight);
				} else {
					editLabel.setVisible(false);
				}
			} else {
				noteButton.setVisible(false);
			}
		} else {
			viewPanel.setVisible(false);
		}
	}

	/**
	 * 初始化标签。
	 * 
	 * @param label
	 *            标签。
	 * @param align
	 *            对齐方式。
	 */
	private void initLabel(ELabel label, int align) {
		label.setHorizontalAlignment(align);
		label.setForeground(
				context.ribbonMode ? PaintGraphics.windowTabFontScheme : UIConstants.OBJECT_FONTCOLOR);

	}

	/**
	 * 显示提示内容。
	 */
	public void showHint() {
		setHintText("可以将指针放在调整控点上，拖动并调整。");
		this.setNoteText("");
		setEditMarked(false);
	}

	/**
	 * 设置提示内容。
	 * 
	 * @param text
	 *            主要任务内容。
	 */
	public void setHintText(String text) {
		hintLabel.setText(text);
	}

	/**
	 * 设置备注内容。
	 * 
	 * @param text
	 *            备注内容。
	 */
	public void setNoteText(String text) {
		noteLabel.setText(text);
	}

	/**
	 * 释放资源。
	 */
	public void release() {
		// Removes the listeners createLabels and createButtonPanel added, including controller
		// from each view toggle, before the references are nulled.
		toolPanel.removeAll();
		noteLabel.removeMouseListener(this);
		editLabel.removeMouseListener(this);
		noteButton.removeActionListener(this);
		prevButton.removeActionListener(this);
		menuButton.removeMouseListener(this);
		menuButton.removeActionListener(this);
		nextButton.removeActionListener(this);
		if (viewButtons != null) {
			int len = viewButtons.length;
			for (int i = 0; i < len; i++) {
				if (viewButtons[i] != null) {
					viewButtons[i].removeMouseListener(controller);
				}
			}
		}

		hintLabel = null;
		noteLabel = null;
		editLabel = null;
		noteButton = null;
		prevButton = null;
		menuButton = null;
		nextButton = null;
		viewButtons = null;
		viewButtonGroup = null;
		viewPanel = null;
		contextMenu = null;
		toolPanel = null;
		// From here on, controller and context are null. paint checks context and doLayout checks
		// toolPanel before using them.
		controller = null;
		context = null;
		EBeanUtilities.clearComponent(this);
		repaint();
	}

	/**
	 * 标记是否显示改写标志。
	 * 
	 * @param editmark
	 *            是否显示。
	 */
	public void setEditMarked(boolean editmark) {
		// The overwrite mark is only this label's text, and an empty string hides it. mouseClicked
		// writes the same two values when it toggles the mark.
		editLabel.setText(editmark ? "改写" : "");
	}

	/**
	 * 设置备注按钮是否可见。
	 * 
	 * @param isview
	 *            是否可见。
	 */
	public void setNoteVisible(boolean isview) {
		noteButton.setVisible(isview);
	}

	// 鼠标事件
	/**
	 * 鼠标单击事件。
	 */
	public void mouseClicked(MouseEvent e) {
		// Acts only on left double-clicks and reads the editor from the context. The overwrite
		// label toggles the document-wide flag only when something is selected, then shows the new
		// state.
		if ((!context.busy)
				&& (context.getActiveEditor() instanceof SlideEditorPanel)) {
			if (!isEnabled()) {
				return;
			}
			if (EBeanUtilities.isLeftButton(e) && e.getClickCount() == 2) {
				Object src = e.getSource();
				SlideEditorPanel controller = (SlideEditorPanel) context.getActiveEditor();
				if (src == noteLabel) {
					controller.getInputHandler().openNotes();
				} else if (src == editLabel) {
					if (SelectionUtil.getSelectedObject(controller.getApp()) != null) {
						boolean oldEdit = controller.getEditorView().isOverwriteMode();
						EditorHelper.setFlagOnAll(controller.getDocument(), !oldEdit);
						editLabel.setText(!oldEdit ? "改写" : "");
					}
				}
			}
		}
	}

	public void paint(Graphics g) {
		// The ribbon top line matches the line ToolToggleButtonUI draws on each toggle. After
		// release, context is null and painting uses the default panel background.
		if (context != null && context.ribbonMode) {
			g.setColor(PaintGraphics.windowBack);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(PaintGraphics.windowTabBorderScheme);
			g.drawLine(0, 0, getWidth(), 0);
			paintChildren(g);
		} else {
			EBeanUtilities.drawPanelBackground(g, this, 2);
			paintChildren(g);
		}
	}

	/**
	 * 鼠标按下事件。
	 */
	public void mousePressed(MouseEvent e) {
	}

	/**
	 * 鼠标松开事件。
	 */
	public void mouseReleased(MouseEvent e) {
		// Sets two option states from the chart editor's editable and unlocked flags before a
		// fresh menu is built, so the menu sees current values. The menu opens at the click's x
		// and the tool panel's y, and focus returns to the animation panel.
		if (EBeanUtilities.isLeftButton(e)) {
			Object src = e.getSource();
			if (src == menuButton) {
				context.getOptions().setState(-8, this.controller.getChartEditor().isEditable());
				context.getOptions().setState(-85, !this.controller.getChartEditor().isLocked());
				contextMenu = new ShapeContextMenu(context);
				contextMenu.masks |= 0x8000000;
				contextMenu.showAt(93, e.getComponent(), e.getX(), toolPanel.getY());
				controller.getAnimationPanel().requestFocus();
			}
		}
	}

	/**
	 * 鼠标所在区域事件。
	 */
	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * 鼠标离开事件。
	 */
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * 事件响应。
	 */
	public void actionPerformed(ActionEvent e) {

		if ((!context.busy)
				&& (context.getActiveEditor() instanceof SlideEditorPanel)) {
			if (!isEnabled()) {
				return;
			}
			Object src = e.getSource();

			// For event ID 1 from the ribbon dropdown, adds three menu items with a separator
			// before the last, then marks the menu ready and repaints it.
			if (src == this.dropdownButton && e.getID() == 1) {
				AnimationUtils.createMenuItem(1700, 2, this.dropdownButton, this.context);
				AnimationUtils.createMenuItem(1701, 2, this.dropdownButton, this.context);
				this.dropdownButton.addSeparator();
				AnimationUtils.createMenuItem(1702, 2, this.dropdownButton, this.context);
				this.dropdownButton.setMenuReady(true);
				this.dropdownButton.repaint();
			}
			if (src == noteButton) {
				// 备注缩放功能
				SlideEditorPanel controller = (SlideEditorPanel) context.getActiveEditor();
				DrawSurface view = controller.getNormalPanel();
				int sh = view.getHeight();
				double zoom = view.getScale();
				double scale = zoom;
				// Shrinks the notes split when the view is at full scale or the content fills the
				// height. Full scale means an integer part of 1, or a value that rounds up to 1 at
				// two decimals, such as 0.995. Otherwise the split expands to 1.0 and the current
				// zoom is remembered. With sh 600, zoom 1.0 and no saved ratio, zh 600 lies within
				// 15 of sh, so it becomes 570 and the ratio 0.95. The next click, with short
				// content, expands to 1.0 and restores normal mode.
				if ((int) zoom == 1 || (int) (Math.ceil(zoom * 100) / 100) == 1
						|| view.getContentHeight() + UIConstants.DPIAdjust(4) >= sh) {
					if (zoomRatio > 0) {
						scale = zoomRatio;
					} else {
						int zh = (int) (zoom * sh);
						if (zh >= sh - UIConstants.DPIAdjust(15)) {
							zh = sh - UIConstants.DPIAdjust(30);
						}
						zoomRatio = (double) zh / sh;
						scale = zoomRatio;
					}
				} else {
					zoomRatio = zoom;
					scale = 1.0;
				}
				view.setScale(scale);
				view.getSplitter().setSplitPosition((int) (scale * sh));
				view.refreshLayout();
				if (scale == 1) {
					controller.restoreNormalMode();
				}
			} else if (src == prevButton) {
				// Previous and next both commit the pending edit and give focus back to the
				// animation panel before repainting it.
				controller.commitEdit();
				controller.getAnimationPanel().requestFocus();
				controller.getAnimationPanel().repaint();
			} else if (src == nextButton) {
				controller.commitEdit();
				controller.getAnimationPanel().requestFocus();
				controller.getAnimationPanel().repaint();
			}
		}
	}

	public void createButtonPanel() {
		this.viewPanel = new JPanel();
		this.viewPanel.setOpaque(true);

		// Four 38-by-20 toggles give the panel the fixed 152-by-20 size that doLayout reserves. In
		// ribbon mode the last toggle is narrowed to 30.
		int buttonWidth = UIConstants.DPIAdjust(38);
		int buttonHeight = UIConstants.DPIAdjust(20);
		int btnLastWidth = UIConstants.DPIAdjust(30);

		Dimension dim = new Dimension(new Dimension(buttonWidth * 4, buttonHeight));
		this.viewPanel.setLayout(new BoxLayout(this.viewPanel, BoxLayout.X_AXIS));
		this.viewPanel.setPreferredSize(dim);
		this.viewPanel.setMinimumSize(dim);
		this.viewPanel.setMaximumSize(dim);

		Dimension dim2 = new Dimension(buttonWidth, buttonHeight);
		viewButtons = new ToolToggleButton[4];
		this.viewButtonGroup = new EButtonGroup();
		int len = viewButtons.length;
		for (int i = 0; i < len; i++) {
			// 功能区模式修改按钮大小
			if (context.ribbonMode && i == len - 1) {
				dim2 = new Dimension(btnLastWidth, buttonHeight);
			}
			// Passing the width overwrites ToolToggleButton's static width, which its UI uses for
			// ribbon fills.
			viewButtons[i] = new ToolToggleButton(this.context, buttonWidth);
			viewButtons[i].setPreferredSize(dim2);
			viewButtons[i].setMinimumSize(dim2);
			viewButtons[i].setMaximumSize(dim2);
			viewButtons[i].addMouseListener(controller);
			viewButtons[i].setType(false, ' ', null);
			// Toggle 2 enters the panel only when there is no host app and launchMode is at most
			// 0. It still joins the array and the button group.
			if (context.hostApp == null && context.launchMode <= 0 || i != 2) {
				this.viewPanel.add(viewButtons[i]);
			}

			this.viewButtonGroup.add(viewButtons[i]);
		}
		if (context.ribbonMode) {
			this.dropdownButton = new ArrowMenuButton(null, context);
			this.dropdownButton.setActionListener(this);
			// Where DPIAdjust returns its input, the dropdown is (38-30)*4-2 = 30 wide and 18
			// high, offset by 1 pixel.
			this.dropdownButton.setBounds(UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(1),
					(buttonWidth - btnLastWidth) * 4 - UIConstants.DPIAdjust(2),
					buttonHeight - UIConstants.DPIAdjust(2));
			dropdownButton.addMouseListener(controller);
			this.viewPanel.add(dropdownButton);
		}
		if (context.ribbonMode) {
			viewButtons[0].setIcon(ImageLoader.getCachedIcon(6063, true));
			viewButtons[1].setIcon(ImageLoader.getCachedIcon(6064, true));
			viewButtons[2].setIcon(ImageLoader.getCachedIcon(6058, true));
			viewButtons[3].setIcon(ImageLoader.getCachedIcon(6065, true));
		} else {
			viewButtons[0].setIcon(ImageLoader.getCachedIcon(2510, true));
			viewButtons[1].setIcon(ImageLoader.getCachedIcon(2519, true));
			viewButtons[2].setIcon(ImageLoader.getCachedIcon(2369, true));
			viewButtons[3].setIcon(ImageLoader.getCachedIcon(2518, true));
		}
		viewButtons[0].setToolTipText("普通视图");
		viewButtons[1].setToolTipText("幻灯片浏览视图");
		viewButtons[2].setToolTipText("阅读视图");
		viewButtons[3].setToolTipText("从当前幻灯片开始放映(Shift + F5)");
		this.viewButtonGroup.setSelectIndex(0);
	}

	/**
	 * Re-applies toggle sizes after the ribbon flag changes. Entering ribbon mode creates the
	 * dropdown if needed and adds it to the view panel; leaving ribbon mode removes it.
	 */
	public void updateButtonLayout() {
		int buttonWidth = UIConstants.DPIAdjust(38);
		int buttonHeight = UIConstants.DPIAdjust(20);
		int btnLastWidth = UIConstants.DPIAdjust(30);

		Dimension dim2 = new Dimension(buttonWidth, buttonHeight);
		int len = viewButtons.length;
		for (int i = 0; i < len; i++) {
			if (context.ribbonMode && i == len - 1) {
				dim2 = new Dimension(btnLastWidth, buttonHeight);
			}
			viewButtons[i].setPreferredSize(dim2);
			viewButtons[i].setMinimumSize(dim2);
			viewButtons[i].setMaximumSize(dim2);
		}

		if (context.ribbonMode) {
			if (dropdownButton == null) {
				this.dropdownButton = new ArrowMenuButton(null, context);
				this.dropdownButton.setActionListener(this);
			}
			this.dropdownButton.setBounds(UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(1),
					(buttonWidth - btnLastWidth) * 4 - UIConstants.DPIAdjust(2),
					buttonHeight - UIConstants.DPIAdjust(2));
			dropdownButton.addMouseListener(controller);
			this.viewPanel.add(dropdownButton);
		} else {
			this.viewPanel.remove(dropdownButton);
		}
	}
}
