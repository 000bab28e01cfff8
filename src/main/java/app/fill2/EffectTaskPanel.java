/*
 * Builds a scrollable effects pane of five toggle rows, each of which can expand a settings
 * sub-panel beneath it. A toggle click runs actionPerformed, which calls arrangePanels to stack
 * the rows and open sections and to write each toggle state into UiState. It then calls doLayout,
 * whose computeLayout picks widths and the content height, and finally reloads the open panels and
 * returns focus to the editor. arrangePanels sizes rows with rowWidth from the previous doLayout.
 * syncCheckBoxes runs the reverse direction, copying UiState back into the toggles. The static
 * updating flag is shared by every instance and is raised only while applyPicture loads values.
 */
package app.fill2;
import ui.LayoutMetrics;

import app.quaverio.format.FormatUtil;
import g.a9.view.DocumentPanel;
import app.shape.draw.ShapeUtil;
import app.shape.edit.ShapeAttrs;
import app.shape.edit.AttLibUtil;
import app.shape.picture.ui.ScrollPane;
import app.shape.picture.ui.ToggleButton;
import app.align.StyleAttributes;
import app.sheet.view.EditSessionHandler;
import app.sheet.view.SheetView;
import app.slide.view.SlideEditorPanel;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import game.commonkit.ShapeObjectUtils;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class EffectTaskPanel extends EPanel implements ITaskPanel, ActionListener {
	/**
	 * Set only during applyPicture and read through isUpdating, so code reacting to sub-panel
	 * changes can tell a programmatic load from a user edit.
	 */
	private static boolean updating = false;
	private AppContext2 context;
	private JScrollPane scrollPane;
	private EPanel contentPanel;
	private ObjectTaskPane host;
	private ToggleButton shadowCheck;
	private ToggleButton reflectionCheck;
	private ToggleButton glowCheck;
	private ToggleButton softEdgeCheck;
	private ToggleButton threeDCheck;
	private ShadowTaskPanel shadowPanel;
	private TextureTaskPane glowPanel;
	protected GlowPanel reflectionPanel;
	private SoftEdgePanel softEdgePanel;
	private ThreeDPanel threeDPanel;
	private int rowWidth;
	/**
	 * Holds the constructor's disabled argument. When false, sub-panels are built with true and
	 * arrangePanels reloads their state from the current object.
	 */
	private boolean compact;
	/**
	 * Left false by the four-argument constructor; when true, actionPerformed reloads the open
	 * panels from the current style attributes.
	 */
	private boolean refreshEnabled;

	public EffectTaskPanel(AppContext2 context, ObjectTaskPane host, EPanel parent, boolean disabled) {
		this.context = context;
		this.host = host;
		this.compact = disabled;
		initComponents();
	}

	public EffectTaskPanel(AppContext2 context, ObjectTaskPane host, EPanel parent, boolean disabled, boolean refresh) {
		this.context = context;
		this.host = host;
		this.compact = disabled;
		this.refreshEnabled = refresh;
		initComponents();
	}

	/**
	 * Stacks the five toggles by height at x 0 and attaches this panel as their listener. Note the
	 * pairings: the reflection toggle opens glowPanel, and the glow toggle opens reflectionPanel.
	 * Soft edge always gets true for its fourth argument, while shadow, texture and glow get
	 * !compact.
	 */
	private void initComponents() {
		int nPad = LayoutMetrics.contentX;
		int nGap = LayoutMetrics.contentY;

		// Create content panel
		contentPanel = new EPanel();
		contentPanel.added(EffectTaskPanel.this, nPad, nGap);

		// Create scroll pane
		scrollPane = new ScrollPane(contentPanel);
		this.add(scrollPane);
		scrollPane.getVerticalScrollBar().setUnitIncrement(20);
		// Swing scroll bar policy values: 20 is vertical as needed and 30 is horizontal as needed.
		scrollPane.setVerticalScrollBarPolicy(20);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
		scrollPane.setHorizontalScrollBarPolicy(30);
		EBeanUtilities.setBounds(scrollPane, contentPanel, nPad, nGap, scrollPane.getWidth(), scrollPane.getHeight());

		int checkX = 0;
		int checkY = 0;

		// Shadow section
		if (shadowCheck == null)
			shadowCheck = new ToggleButton("阴影", null, false);
		shadowCheck.setActive(true);
		shadowCheck.addActionListener(this);
		shadowCheck.added(contentPanel, checkX, checkY);
		if (shadowPanel == null) {
			shadowPanel = new ShadowTaskPanel(context, contentPanel, this, !compact, host);
		}
		checkY += shadowCheck.getHeight();

		// Reflection section
		if (reflectionCheck == null)
			reflectionCheck = new ToggleButton("映像", null, false);
		reflectionCheck.setActive(true);
		reflectionCheck.addActionListener(this);
		reflectionCheck.added(contentPanel, checkX, checkY);
		if (glowPanel == null) {
			glowPanel = new TextureTaskPane(context, contentPanel, this, !compact, host);
		}
		checkY += reflectionCheck.getHeight();

		// Glow section
		if (glowCheck == null)
			glowCheck = new ToggleButton("发光", null, false);
		glowCheck.setActive(true);
		glowCheck.addActionListener(this);
		glowCheck.added(contentPanel, checkX, checkY);
		if (reflectionPanel == null) {
			reflectionPanel = new GlowPanel(context, contentPanel, this, !compact, host);
		}
		checkY += glowCheck.getHeight();

		// SoftEdge section
		if (softEdgeCheck == null)
			softEdgeCheck = new ToggleButton("柔化边缘", null, false);
		softEdgeCheck.setActive(true);
		softEdgeCheck.addActionListener(this);
		softEdgeCheck.added(contentPanel, checkX, checkY);
		if (softEdgePanel == null) {
			softEdgePanel = new SoftEdgePanel(context, contentPanel, this, true, host);
		}
		checkY += softEdgeCheck.getHeight();

		// 3D section
		if (threeDCheck == null)
			threeDCheck = new ToggleButton("三维效果", null, false);
		threeDCheck.setActive(true);
		threeDCheck.addActionListener(this);
		threeDCheck.added(contentPanel, checkX, checkY);
		if (threeDPanel == null) {
			threeDPanel = new ThreeDPanel(context, contentPanel, this, host);
		}
	}

	/**
	 * Maps UiState header, footer, wrap text, auto scroll and lock aspect onto the five toggles in
	 * order. That is the same mapping arrangePanels writes back, so the restacking at the end does
	 * not change UiState.
	 */
	public void syncCheckBoxes() {
		if (UiState.isShowHeader()) {
			shadowCheck.setSelected(true);
		} else {
			shadowCheck.setSelected(false);
		}

		if (UiState.isShowFooter()) {
			reflectionCheck.setSelected(true);
		} else {
			reflectionCheck.setSelected(false);
		}

		if (UiState.isWrapText()) {
			glowCheck.setSelected(true);
		} else {
			glowCheck.setSelected(false);
		}

		if (UiState.isAutoScroll()) {
			softEdgeCheck.setSelected(true);
		} else {
			softEdgeCheck.setSelected(false);
		}

		if (UiState.isLockAspect()) {
			threeDCheck.setSelected(true);
		} else {
			threeDCheck.setSelected(false);
		}

		arrangePanels();
	}

	/**
	 * With null info the first three panels have every child disabled instead of loaded. The soft
	 * edge and 3D panels are only made transparent.
	 */
	public void applyPicture(StyleAttributes info) {
		updating = true;

		shadowPanel.setOpaque(false);
		if (info == null) {
			setChildrenEnabled(shadowPanel, false);
		} else {
			shadowPanel.loadFromShape(info);
		}

		glowPanel.setOpaque(false);
		if (info == null) {
			setChildrenEnabled(glowPanel, false);
		} else {
			glowPanel.loadFromInfo(info);
		}

		reflectionPanel.setOpaque(false);
		if (info == null) {
			setChildrenEnabled(reflectionPanel, false);
		} else {
			reflectionPanel.loadFromShape(info);
		}

		softEdgePanel.setOpaque(false);
		if (!compact && threeDPanel != null)
			threeDPanel.setOpaque(false);
		updating = false;
	}

	@Override
	public void doLayout() {
		// contentPanel takes the host's width, and the scroll pane is inset by the margin and
		// spacing. rowWidth drops the scroll bar width so toggle rows stay clear of it.
		contentPanel.setSize(host.getWidth(), getHeight());
		scrollPane.setSize(contentPanel.getWidth() - LayoutMetrics.horizontalMargin,
				contentPanel.getHeight() - LayoutMetrics.spacing);
		rowWidth = contentPanel.getWidth() - LayoutMetrics.scrollBarWidth;
		computeLayout();
	}

	/**
	 * Repeats the selection tests of arrangePanels as int flags, so the width chosen here matches
	 * the sections shown there. Any change to those tests must be made in both places.
	 */
	private void computeLayout() {
		int ySum = 0;
		int taskIndex = 0;
		IShapeMediator mediator = context.getMediator();
		ISolidObject[] selectedObjects = ShapeObjectUtils
				.getSelectedChildren(mediator != null ? mediator.getSelectedObjects() : null);

		int skipCommonEffects = 0;
		int showSoftEdgeThreeD = 0;

		// Determine masked flags based on selection context
		if (UiState.getAnchorX() == 2 || (context.getMediatorType() == 1 && selectedObjects == null)) {
			skipCommonEffects = 1;
		}
		if (AttLibUtil.containsContentObject(selectedObjects) || host.getSingleObjectType() == 10) {
			showSoftEdgeThreeD = 1;
		}
		if (context.getMediatorType() == 2 && host.getSingleObjectType() == 17) {
			showSoftEdgeThreeD = 0;
		}
		// In a multi-selection, one non-picture object is enough to clear the flag.
		if (selectedObjects != null && selectedObjects.length > 1) {
			for (int i = 0; i < selectedObjects.length; ++i) {
				if (!AttLibUtil.isPicture(selectedObjects[i])) {
					showSoftEdgeThreeD = 0;
					break;
				}
			}
		}

		// Compute preferred content width based on visible checkboxes
		int panelWidth;
		int preferredWidth;
		// Width tiers go by the widest open section. An open 3D section with both flags at 0 gives
		// 286 by 266 before DPI scaling. No open section gives 116 by 98.
		if (threeDCheck.isSelected() && skipCommonEffects == 0 && showSoftEdgeThreeD == 0) {
			panelWidth = UIConstants.DPIAdjust(286);
			preferredWidth = UIConstants.DPIAdjust(266);
		} else if (shadowCheck.isSelected() || reflectionCheck.isSelected() || glowCheck.isSelected()) {
			panelWidth = UIConstants.DPIAdjust(240);
			preferredWidth = UIConstants.DPIAdjust(218);
		} else if (softEdgeCheck.isSelected() && skipCommonEffects == 0) {
			panelWidth = UIConstants.DPIAdjust(227);
			preferredWidth = UIConstants.DPIAdjust(205);
		} else {
			panelWidth = UIConstants.DPIAdjust(116);
			preferredWidth = UIConstants.DPIAdjust(98);
		}

		// The content panel may be wider than the tier but never narrower.
		if (contentPanel.getWidth() > panelWidth) {
			panelWidth = contentPanel.getWidth();
		}

		// Place shadow panel
		shadowPanel.setPanelWidth(panelWidth);

		// Place glow panel
		glowPanel.resizeTo(panelWidth);

		// Place reflection panel
		reflectionPanel.layoutForWidth(panelWidth);
		int contentHeight = 0;
		// contentHeight is the bottom of the last visible section: its sub-panel's bottom when
		// open, or its toggle's top plus one row when closed. The three branches mirror the three
		// visibility cases of arrangePanels.
		if (showSoftEdgeThreeD != 0) {
			softEdgePanel.setWidth(panelWidth);
			if (softEdgeCheck.isSelected()) {
				contentHeight = softEdgePanel.getY() + softEdgePanel.getPanelHeight();
			} else {
				contentHeight = softEdgeCheck.getY() + SizeConstants.rowHeight;
			}
		} else if (skipCommonEffects == 0) {
			softEdgePanel.setWidth(panelWidth);
			threeDPanel.resize(panelWidth);
			if (threeDCheck.isSelected()) {
				contentHeight = threeDPanel.getY() + threeDPanel.getPanelHeight();
			} else {
				contentHeight = threeDCheck.getY() + SizeConstants.rowHeight;
			}
		} else if (glowCheck.isSelected()) {
			contentHeight = reflectionPanel.getY() + reflectionPanel.getPanelHeight();
		} else {
			contentHeight = glowCheck.getY() + SizeConstants.rowHeight;
		}

		int prefWidth = preferredWidth;
		// Once content reaches the viewport height a vertical bar appears, so the preferred width
		// gives up the scroll bar width.
		if (contentHeight >= contentPanel.getHeight()) {
			prefWidth -= LayoutMetrics.scrollBarWidth;
		}

		// Update content panel size
		contentPanel.setSize(panelWidth, contentHeight);
		contentPanel.setPreferredSize(new Dimension(prefWidth, contentHeight));

		resizeCheckBoxes(panelWidth);
	}

	public void resizeCheckBoxes(int panelWidth) {
		// Every toggle row gets the same width, 46 DPI-adjusted units less than the adjusted panel
		// width, and the fixed row height.
		int checkWidth = UIConstants.DPIAdjust(panelWidth) - UIConstants.DPIAdjust(46);
		shadowCheck.setSize(checkWidth, SizeConstants.rowHeight);
		reflectionCheck.setSize(checkWidth, SizeConstants.rowHeight);
		glowCheck.setSize(checkWidth, SizeConstants.rowHeight);
		softEdgeCheck.setSize(checkWidth, SizeConstants.rowHeight);
		threeDCheck.setSize(checkWidth, SizeConstants.rowHeight);
	}

	/**
	 * Rebuilds the vertical stack from the toggle states and writes each state to UiState. An open
	 * sub-panel is added at its toggle's y and then refreshed. It reloads from the current object
	 * only when the host's mode bar has a current entry and compact is false. A closed one is
	 * removed from contentPanel.
	 */
	private void arrangePanels() {
		int checkX = 0;
		int checkY = 0;
		IShapeMediator mediator = context.getMediator();
		ISolidObject[] selectedObjects = ShapeObjectUtils
				.getSelectedChildren(mediator != null ? mediator.getSelectedObjects() : null);

		// Shadow section
		EBeanUtilities.setBounds(shadowCheck, contentPanel, checkX, checkY, rowWidth, SizeConstants.rowHeight);
		if (shadowCheck.isSelected()) {
			UiState.setShowHeader(true);

			EBeanUtilities.added(shadowPanel, contentPanel, checkX, checkY, contentPanel.getWidth(),
					shadowPanel.getPanelHeight());
			shadowPanel.updateFromSelection();

			if (host.getModeBar() != null && host.getModeBar().getCurrent() != null) {
				if (!compact)
					shadowPanel.loadShadowState();
			}
			// Open sub-panels begin at their toggle's y, so one row is taken back here. With panel
			// height 120, row 24, spacing 6 and toggle 24, the next toggle lands 120 − 24 + 6 + 24
			// = 126 lower.
			checkY += shadowPanel.getHeight() - SizeConstants.rowHeight;
		} else {
			UiState.setShowHeader(false);
			contentPanel.remove(shadowPanel);
		}

		// Reflection section
		checkY += LayoutMetrics.spacing + shadowCheck.getHeight();
		EBeanUtilities.setBounds(reflectionCheck, contentPanel, checkX, checkY, rowWidth, SizeConstants.rowHeight);
		if (reflectionCheck.isSelected()) {
			UiState.setShowFooter(true);

			EBeanUtilities.added(glowPanel, contentPanel, checkX, checkY, contentPanel.getWidth(),
					glowPanel.getPreferredHeight());
			glowPanel.updateFromSelection();

			if (host.getModeBar() != null && host.getModeBar().getCurrent() != null) {
				if (!compact)
					glowPanel.loadFromObject();
			}
			checkY += glowPanel.getHeight() - SizeConstants.rowHeight;
		} else {
			UiState.setShowFooter(false);
			contentPanel.remove(glowPanel);
		}

		// Glow section
		checkY += LayoutMetrics.spacing + reflectionCheck.getHeight();
		EBeanUtilities.setBounds(glowCheck, contentPanel, checkX, checkY, rowWidth, SizeConstants.rowHeight);
		if (glowCheck.isSelected()) {
			UiState.setWrapText(true);

			EBeanUtilities.added(reflectionPanel, contentPanel, checkX, checkY, contentPanel.getWidth(),
					reflectionPanel.getPanelHeight());
			reflectionPanel.refreshState();

			if (host.getModeBar() != null && host.getModeBar().getCurrent() != null) {
				if (!compact)
					reflectionPanel.reloadState();
			}
			checkY += reflectionPanel.getHeight() - SizeConstants.rowHeight;
		} else {
			UiState.setWrapText(false);
			contentPanel.remove(reflectionPanel);
		}

		// SoftEdge / 3D section
		checkY += LayoutMetrics.spacing + glowCheck.getHeight();
		// Lets the host refresh its selection data before the visibility tests below read
		// getSingleObjectType.
		host.updateSelectionState();

		// Selection-based visibility of the soft edge and 3D sections
		boolean skipCommonEffects = false;
		if (UiState.getAnchorX() == 2 || (context.getMediatorType() == 1 && selectedObjects == null)) {
			skipCommonEffects = true;
		}
		boolean showSoftEdgeThreeD = false;
		if (AttLibUtil.containsContentObject(selectedObjects) || host.getSingleObjectType() == 10) {
			showSoftEdgeThreeD = true;
		}
		if (context.getMediatorType() == 2 && host.getSingleObjectType() == 17) {
			showSoftEdgeThreeD = false;
		}
		if (selectedObjects != null && selectedObjects.length > 1) {
			for (int i = 0; i < selectedObjects.length; ++i) {
				if (!AttLibUtil.isPicture(selectedObjects[i])) {
					showSoftEdgeThreeD = false;
					break;
				}
			}
		}

		// Three outcomes: skip removes both rows. showSoftEdgeThreeD shows only the soft edge row
		// and removes 3D. Otherwise both rows are stacked.
		if (skipCommonEffects) {
			contentPanel.remove(softEdgeCheck);
			contentPanel.remove(softEdgePanel);
			contentPanel.remove(threeDCheck);
			contentPanel.remove(threeDPanel);
		} else if (showSoftEdgeThreeD) {
			contentPanel.remove(threeDCheck);
			contentPanel.remove(threeDPanel);

			EBeanUtilities.added(softEdgeCheck, contentPanel, checkX, checkY, rowWidth, SizeConstants.rowHeight);
			if (softEdgeCheck.isSelected()) {
				UiState.setAutoScroll(true);

				EBeanUtilities.added(softEdgePanel, contentPanel, checkX, checkY, contentPanel.getWidth(),
						softEdgePanel.getPanelHeight());
				softEdgePanel.updateState();

				if (host.getModeBar() != null && host.getModeBar().getCurrent() != null) {
					if (!compact) {
						softEdgePanel.refresh();
					}
				}
				checkY += softEdgePanel.getHeight() - SizeConstants.rowHeight;
			} else {
				UiState.setAutoScroll(false);
				contentPanel.remove(softEdgePanel);
			}
		} else {
			EBeanUtilities.added(softEdgeCheck, contentPanel, checkX, checkY, rowWidth, SizeConstants.rowHeight);
			if (softEdgeCheck.isSelected()) {
				UiState.setAutoScroll(true);

				EBeanUtilities.added(softEdgePanel, contentPanel, checkX, checkY, contentPanel.getWidth(),
						softEdgePanel.getPanelHeight());
				softEdgePanel.updateState();

				if (host.getModeBar() != null && host.getModeBar().getCurrent() != null) {
					if (!compact) {
						softEdgePanel.refresh();
					}
				}
				checkY += softEdgePanel.getHeight() - SizeConstants.rowHeight;
			} else {
				UiState.setAutoScroll(false);
				contentPanel.remove(softEdgePanel);
			}

			checkY += LayoutMetrics.spacing + softEdgeCheck.getHeight();
			EBeanUtilities.added(threeDCheck, contentPanel, checkX, checkY, rowWidth, SizeConstants.rowHeight);
			if (threeDCheck.isSelected()) {
				UiState.setLockAspect(true);

				EBeanUtilities.added(threeDPanel, contentPanel, checkX, checkY, contentPanel.getWidth(),
						threeDPanel.getPanelHeight());
				threeDPanel.updateState();

				if (host.getModeBar() != null && host.getModeBar().getCurrent() != null) {
					if (!compact) {
						threeDPanel.refreshSideColor();
						threeDPanel.updateFromSelection();
					}
				}
			} else {
				UiState.setLockAspect(false);
				contentPanel.remove(threeDPanel);
			}
		}

		// Refreshes contentPanel after components were added and removed.
		contentPanel.updateUI();
	}

	/**
	 * 点击复选按钮，刷新样式面板
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		arrangePanels();
		doLayout();

		ShapeAttrs info = (ShapeAttrs) context.getHandler().queryValue(38, null);
		int mediatorType = context.getMediatorType();

		StyleAttributes atr = FormatUtil.getStyleAttributes(context);
		int[] selectionIndexes = null;

		if (mediatorType == 2 && info != null) {
			selectionIndexes = ShapeUtil.getSelectionIndexes(context);
			reflectionPanel.colorChooser.loadAttributes(info, selectionIndexes);
		}

		if (shadowCheck.isSelected()) {
			UiState.setShowHeader(true);
			if (refreshEnabled)
				shadowPanel.loadFromShape(atr);
		}
		if (reflectionCheck.isSelected()) {
			UiState.setShowFooter(true);
			if (refreshEnabled)
				glowPanel.loadFromInfo(atr);
		}
		if (glowCheck.isSelected()) {
			UiState.setWrapText(true);
			if (refreshEnabled)
				reflectionPanel.loadFromShape(atr);
		}

		restoreFocus2();
	}

	public ToggleButton getShadowCheck() {
		return shadowCheck;
	}

	public ToggleButton getReflectionCheck() {
		return reflectionCheck;
	}

	public ToggleButton getGlowCheck() {
		return glowCheck;
	}

	public ToggleButton getSoftEdgeCheck() {
		return softEdgeCheck;
	}

	public ToggleButton getThreeDCheck() {
		return threeDCheck;
	}

	public ShadowTaskPanel getShadowPanel() {
		return shadowPanel;
	}

	public TextureTaskPane getGlowPanel() {
		return glowPanel;
	}

	public GlowPanel getReflectionPanel() {
		return reflectionPanel;
	}

	public SoftEdgePanel getSoftEdgePanel() {
		return softEdgePanel;
	}

	public ThreeDPanel getThreeDPanel() {
		return threeDPanel;
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	/**
	 * Always 0, so the task pane gets no minimum height from this panel.
	 */
	@Override
	public int getMinHeight(int i) {
		return 0;
	}

	/**
	 * Each toggle is null-checked, so this can run before construction completes or after
	 * willBeRemoved.
	 */
	public void setEffectsEnabled(boolean a) {
		if (shadowCheck != null)
			shadowCheck.setEnabled(a);
		if (reflectionCheck != null)
			reflectionCheck.setEnabled(a);
		if (glowCheck != null)
			glowCheck.setEnabled(a);
		if (softEdgeCheck != null)
			softEdgeCheck.setEnabled(a);
		if (threeDCheck != null)
			threeDCheck.setEnabled(a);
	}

	@Override
	public void willBeRemoved() {
		removeAll();
		context = null;

		if (scrollPane != null) {
			scrollPane.removeAll();
			scrollPane = null;
		}
		if (contentPanel != null) {
			contentPanel.clearReference();
			contentPanel.removeAll();
			contentPanel = null;
		}
		if (shadowCheck != null) {
			shadowCheck.removeActionListener(this);
			shadowCheck = null;
		}
		if (shadowPanel != null) {
			shadowPanel.dispose();
			shadowPanel.clearReference();
			shadowPanel.removeAll();
			shadowPanel = null;
		}
		if (reflectionCheck != null) {
			reflectionCheck.removeActionListener(this);
			reflectionCheck = null;
		}
		if (glowPanel != null) {
			glowPanel.releaseResources();
			glowPanel.clearReference();
			glowPanel.removeAll();
			glowPanel = null;
		}
		if (glowCheck != null) {
			glowCheck.removeActionListener(this);
			glowCheck = null;
		}
		if (reflectionPanel != null) {
			reflectionPanel.releaseControls();
			reflectionPanel.clearReference();
			reflectionPanel.removeAll();
			reflectionPanel = null;
		}
		if (softEdgeCheck != null) {
			softEdgeCheck.removeActionListener(this);
			softEdgeCheck = null;
		}
		if (softEdgePanel != null) {
			softEdgePanel.releaseResources();
			softEdgePanel.clearReference();
			softEdgePanel.removeAll();
			softEdgePanel = null;
		}
		if (threeDCheck != null) {
			threeDCheck.removeActionListener(this);
			threeDCheck = null;
		}
		if (threeDPanel != null) {
			threeDPanel.dispose();
			threeDPanel.clearReference();
			threeDPanel.removeAll();
			threeDPanel = null;
		}
		EBeanUtilities.clearComponent(this);
	}

	@Override
	public void hasBeenAdded() {
	}

	@Override
	public Object checkInfo(int i, Object o) {
		return null;
	}

	/**
	 * Selects the shadow, reflection or glow toggle for types 2, 3 and 4, and ignores other
	 * values. Panels are not restacked here; refreshLayout does that.
	 */
	public void selectEffect(int type) {
		if (type == 2) {
			this.shadowCheck.setSelected(true);
		} else if (type == 3) {
			this.reflectionCheck.setSelected(true);
		} else if (type == 4) {
			this.glowCheck.setSelected(true);
		}
	}

	public void refreshLayout() {
		this.arrangePanels();
	}

	/**
	 * Walks the whole component tree, disabling each child except labels whose mnemonic is 0 or
	 * less. Every child is cast to Container, so each must be an AWT Container.
	 */
	public void setChildrenEnabled(Container container, boolean b) {
		int count = container.getComponentCount();
		for (int i = 0; i < count; ++i) {
			Container pc = (Container) container.getComponent(i);
			if (pc instanceof ELabel) {
				if (((ELabel) pc).getMnemonic() > 0)
					pc.setEnabled(false);
			} else {
				pc.setEnabled(false);
			}
			this.setChildrenEnabled(pc, b);
		}
	}

	public boolean isRefreshEnabled() {
		return refreshEnabled;
	}

	static boolean isUpdating() {
		return updating;
	}

	/**
	 * Helper: restore focus to the active editor.
	 */
	public void restoreFocus2() {
		CallbackHandler handler = this.context.getHandler();
		if (handler != null && handler instanceof SlideEditorPanel) {
			TextEditor editor = EditorHelper.getActiveEditor(this.context);
			if (editor != null) {
				IconUtil.setActiveIndex(-1);
				this.host.getTextPanel().resetState();
				editor.requestFocusInWindow();
			} else {
				this.context.getMediator().restoreFocus();
			}
		} else if (handler != null && handler instanceof DocumentPanel) {
			TextEditor editor = EditorHelper.getActiveEditor(this.context);
			if (editor != null) {
				IconUtil.setActiveIndex(-1);
				this.host.getTextPanel().resetState();
				editor.requestFocusInWindow();
			} else {
				this.context.getMediator().restoreFocus();
			}
		} else if (handler != null && handler instanceof EditSessionHandler) {
			((SheetView) this.context.getView()).requestFocusInWindow();
		}
	}
}
