/*
 * Builds a scrollable task-pane panel with two toggle headers: one shows a fill editor and the
 * other a line editor, and an arrow-style editor is attached to the line editor. The sections are
 * stacked vertically in one content panel. A toggle click runs updatePanels, which adds or removes
 * the sections, binds the palette and lock state, and saves the toggle states into UiState. It
 * then runs doLayout, which recomputes heights, widths, scroll size and toggle widths. In mode 2
 * it also reloads the current StyleAttributes into the sections. A static updating flag is raised
 * while styles are pushed into sections, and willBeRemoved detaches listeners and clears
 * references.
 */
package app.fill2;

import app.chart.style.ColorPalette;
import app.shape.draw.ShapeUtil;
import app.clipboard.ShapeEditView;
import app.align.StyleAttributes;
import app.shape.picture.ui.ScrollPane;
import app.shape.picture.ui.ToggleButton;
import app.quaverio.format.FormatUtil;

import emo.doors.AttrTable;
import emo.system.AppContext2;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;

import app.fill2.LayoutConstants;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class FillLinePanel extends EPanel implements ActionListener, ITaskPanel
{
	/**
	 * Shared application context used for the selection, the data provider and the app type; it is
	 * set to null by willBeRemoved.
	 */
	AppContext2 appContext;
    // 主内容面板，包含填充和线条开关按钮以及各自的样式面板
    private EPanel contentPanel;
    // 填充开关按钮
    private ToggleButton fillToggle;
    // 线条开关按钮
    private ToggleButton lineToggle;
    // 线条样式编辑子面板
    public  LineStylePanel linePanel;
    // 线条设置子面板
    public  ArrowStyleEditor lineStylePanel;
    // 填充样式编辑子面板
    public  FillPanel fillPanel;
    
    // 滚动面板，用于容纳contentPanel
    private JScrollPane scrollPane;
    // 任务宿主面板
    private ObjectTaskPane taskHost;
    // 只读标志：true表示内容面板禁用编辑
    boolean locked;
    // 填充面板的实际占用高度
    int fillHeight;
    // 线条面板的实际占用高度
    int lineHeight;
    // 底部边界坐标（用于计算滚动区域）
    private int bottomY;
    // 侧边宽度（填充与线条面板宽度的最大值）
    private int sideWidth;
    // 总宽度（侧边宽度与任务宿主宽度的最大值）
    private int totalWidth;

    /**
     * Snapshot of the selected shapes taken once in initialize; cleared on removal.
     */
    private ISolidObject[] selectedObjects;
    protected AttrTable cellSheet;
	protected int styleFlags = 268435479;
	/**
	 * Created lazily by updatePanels; TransparencyPanel only refreshes sheet state in modes 0 and
	 * 1 once this is non-null.
	 */
	public ViewFacade selectionHelper;
	/**
	 * Stored by applyState and forwarded to fillPanel.bindSelection on every updatePanels.
	 */
	private boolean styleFlag;
	/**
	 * Style indexes from applyState, passed to both the fill and line editors when they are bound.
	 */
	private int[] styleIndexes;
	/**
	 * Static, so it is shared by every instance; TransparencyPanel reads it through isUpdating and
	 * skips writing styles back while it is true.
	 */
	private static boolean updating = false;

	public FillLinePanel(AppContext2 appContext, ObjectTaskPane taskHost)
	{
		this.appContext = appContext;
		this.taskHost = taskHost;
		// Builds all child components immediately, so the panel is usable as soon as it is
		// constructed.
		this.initialize();
	}

	/**
	 * Each child is created only when its field is null, so calling this again reuses existing
	 * components instead of duplicating them.
	 */
	private void initialize()
	{
        int left = LayoutConstants.SMALL_GAP;
        int top = LayoutConstants.TOP_GAP;
		if (this.contentPanel == null)
		{
			this.contentPanel = new EPanel();
		}

        EBeanUtilities.added(this.contentPanel, this, left, top, SizeConstants.paneWidth, SizeConstants.paneHeight);
        this.scrollPane = new ScrollPane(this.contentPanel);
        this.scrollPane.setBounds(left, top, SizeConstants.paneWidth, SizeConstants.paneHeight);
        this.add(this.scrollPane);
		if (this.fillToggle == null) {
			fillToggle = new ToggleButton("填充",null, false);
		}
		fillToggle.setActive(true);
		if(lineToggle==null){
            lineToggle=new ToggleButton("线条",null,false);
        }
        lineToggle.setActive(true);
		// The width and position set here are only initial; resizeToggles later overwrites the
		// width, and updatePanels moves the line toggle below the fill section.
		EBeanUtilities.added(fillToggle,contentPanel,0,0,LayoutConstants.COLUMN_UNIT*29-UIConstants.DPIAdjust(11),LayoutConstants.TOGGLE_HEIGHT);
        EBeanUtilities.added(lineToggle,contentPanel,0,LayoutConstants.SECTION_GAP+LayoutConstants.MARGIN,LayoutConstants.COLUMN_UNIT*29-UIConstants.DPIAdjust(11),LayoutConstants.TOGGLE_HEIGHT);
		fillToggle.addActionListener(this);
		lineToggle.addActionListener(this);
        if (this.fillPanel == null) {
            this.fillPanel = new FillPanel(this.appContext, this, this.taskHost);
        }

        if (this.linePanel == null) {
            this.linePanel = new LineStylePanel(this, this.appContext, this,  this.taskHost);
        }
        this.linePanel.setOpaque(false);
        if (this.lineStylePanel == null) {
            this.lineStylePanel = new ArrowStyleEditor(this.appContext, this, this.linePanel, this.taskHost);
        }
        this.lineStylePanel.setOpaque(false);
        // The arrow editor must exist before it is registered as the line editor's settings panel,
        // which is why it is created just above.
        this.linePanel.setSettingsPanel(this.lineStylePanel);
        // Reads the selection null-safely, because the shape mediator can be absent.
        ISolidObject[] selection = this.appContext.getShapeMediator()==null ? null : this.appContext.getShapeMediator().getSelectedObjects();
        this.selectedObjects = selection;
	}

	/**
	 * Restores each toggle from its UiState flag, so an expanded or collapsed section carries over
	 * to a new panel. Then it rebinds the sections; it does not call doLayout itself.
	 */
	public void applyState(boolean readOnly,boolean flag,int[] indexes){
        this.locked = readOnly;
        this.styleFlag = flag;
        this.styleIndexes = indexes;
        if(UiState.isShowGrid()){
            this.fillToggle.setSelected(true);
        }else{
            this.fillToggle.setSelected(false);
        }
        if(UiState.isShowRuler()){
            this.lineToggle.setSelected(true);
        }else{
            this.lineToggle.setSelected(false);
        }
        this.updatePanels();
    }

	/**
	 * Order matters here: computeLayout fills sideWidth, totalWidth and bottomY, and the three
	 * calls after it read those fields.
	 */
	@Override
	public void doLayout() {
        // The scroll pane fills this panel less INSET horizontally and MARGIN vertically.
        this.scrollPane.setSize(this.getWidth()-LayoutConstants.INSET,this.getHeight()-LayoutConstants.MARGIN);
		int mode = UiState.getAnchorX();
        // In mode 2 the toggles are relabelled as text fill and text border; any other mode uses
        // the plain labels.
        if (mode == 2) {
            fillToggle.setText("文本填充");
            lineToggle.setText("文本边框");
        } else {
            fillToggle.setText("填充");
            lineToggle.setText("线条");
        }
        this.computeLayout();
        this.resizeChildren();
        // 计算滚动区域尺寸
        this.updateScrollSize();
        // 调整开关按钮宽度
        this.resizeToggles();
	}
	//根据内容动态调整主要控件大小
    public void computeLayout() {
        // readPanelHeights sets fillHeight and lineHeight, and sets each to 0 for a collapsed
        // section.
        this.readPanelHeights();//intialize height of sub-panels
        int fillWidth = this.fillToggle.isSelected() ? this.fillPanel.getPanelHeight() : 0;
        int lineWidth = this.lineToggle.isSelected() ? this.linePanel.getPanelHeight() : 0;
        // Relies on the line toggle already being positioned by updatePanels. For example, a
        // toggle at y 300 with height 24 and lineHeight 200 gives bottomY 524.
        this.bottomY =this.lineToggle.getY() + this.lineToggle.getHeight() + this.lineHeight;//position of last part of linepanel
        // When both sections are collapsed, a fixed DPI-scaled 90 is used instead.
        this.sideWidth = this.fillToggle.isSelected() || this.lineToggle.isSelected() ? Integer.max(fillWidth, lineWidth) : UIConstants.DPIAdjust(90);//selected max width of components
        // Whichever is wider wins, so the children are never narrower than the task host.
        this.totalWidth = Integer.max(this.taskHost.getWidth(), this.sideWidth + LayoutConstants.TITLE_HEIGHT);//the wider of taskHost and sideWidth plus title height
    }
    //将总宽度传递给子面板
    public void resizeChildren() {
        // The fill editor gets TOP_GAP of extra height beyond its measured height.
        this.fillPanel.setPanelSize(this.totalWidth, this.fillHeight + LayoutConstants.TOP_GAP);
        this.linePanel.resize(this.totalWidth);
        this.lineStylePanel.resizeControls(this.totalWidth);

    }
    //适配contenpanel
    public void updateScrollSize() {
        // Scrolling moves 20 pixels per unit in both directions; this is reset on every layout.
        this.scrollPane.getVerticalScrollBar().setUnitIncrement(20);
        this.scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
        // The preferred size drives the scroll range. setSize keeps the current width and changes
        // only the height.
        this.contentPanel.setPreferredSize(new Dimension(this.sideWidth, this.bottomY));
        this.contentPanel.setSize(this.contentPanel.getWidth(), this.bottomY);
    }
    //buttons changing
    public void resizeToggles() {
        // With both sections collapsed, the width is max(panel width - 2*INSET, sideWidth -
        // SECTION_GAP), where sideWidth is the 90 fallback. Otherwise it is totalWidth - 2*INSET.
        // Both toggles always get the same width.
        int toggleWidth = !this.fillToggle.isSelected() && !this.lineToggle.isSelected() ? Integer.max(this.getWidth() - LayoutConstants.INSET * 2, this.sideWidth - LayoutConstants.SECTION_GAP) : this.totalWidth - LayoutConstants.INSET * 2;
        this.fillToggle.setSize(toggleWidth, LayoutConstants.TOGGLE_HEIGHT);
        this.lineToggle.setSize(toggleWidth, LayoutConstants.TOGGLE_HEIGHT);
    }

	public void applyStyle(StyleAttributes style) {
        // The flag is raised before any editor loads, so change listeners in the sections see
        // isUpdating true and do not write back.
        updating = true;
        if (UiState.isShowGrid()) {
            this.fillPanel.setOpaque(false);
            this.fillPanel.applyStyle(style);
        }
        if (UiState.isShowRuler()) {
            this.lineStylePanel.setOpaque(false);
            // Only an expanded line section is loaded; the arrow editor loads before the line
            // editor, and only the arrow editor is repainted.
            this.lineStylePanel.loadFromModel(style);
            this.linePanel.setOpaque(false);
            this.linePanel.loadStyle(style);
            this.lineStylePanel.repaint();
        }

        updating = false;
    }
    //根据开关按钮状态添加或移除填充面板和线条面板
	 private void updatePanels() {
        if (this.selectionHelper == null) {
            this.selectionHelper = new ViewFacade(this);
        }
        this.readPanelHeights();
        ISolidObject[] selection = this.appContext.getShapeMediator()==null ? null : this.appContext.getShapeMediator().getSelectedObjects();
        // When mode is 2 and more than one object is selected, text editing in the view is stopped
        // and the edit object is cleared before rebinding.
        boolean multiTextSelection = UiState.getAnchorX() == 2 && selection != null && selection.length > 1;
        if (multiTextSelection) {
            ((ShapeEditView)this.appContext.getShapeMediator().getView()).stopEdit();
            ((ShapeEditView)this.appContext.getShapeMediator().getView()).setEditObject(null);
        }

        int mode = UiState.getAnchorX();
        // Palette comes from the data provider under key 38; it is null when there is no provider,
        // and the editors are bound with that null.
        ColorPalette palette = this.appContext.getDataProvider() != null ? (ColorPalette)this.appContext.getDataProvider().getData(38, (Object)null) : null;
        int lineToggleY;
        if (this.fillToggle.isSelected()) {
            this.fillPanel.bindSelection(null, palette, !this.locked, true, this.styleFlag, this.styleIndexes);
            // Saving the toggle state here is what applyState reads back later.
            UiState.setShowGrid(true);
            this.fillPanel.added(this.contentPanel, 0, 0);
            // The fill editor reloads from the selection only in modes 0 and 1, and only when a
            // shape mediator exists.
            if ((mode == 0 || mode == 1) && this.appContext.getShapeMediator() != null) {
                this.fillPanel.refreshFromSelection();
            }
        } else {
            UiState.setShowGrid(false);
            this.contentPanel.remove(this.fillPanel);
        }

        // Expanded: the line toggle sits at the fill toggle's bottom plus fillHeight, e.g. y 0 +
        // height 24 + 300 = 324. Collapsed: it sits at the fill toggle's bottom plus
        // COLLAPSED_GAP.
        lineToggleY = this.fillToggle.isSelected() ? this.fillHeight + this.fillToggle.getY() + this.fillToggle.getHeight() : this.fillToggle.getY() + this.fillToggle.getHeight() + LayoutConstants.COLLAPSED_GAP;
        this.lineToggle.added(this.contentPanel, 0, lineToggleY);
        if (this.lineToggle.isSelected()) {
            this.linePanel.bind(!this.locked, palette, this.styleIndexes);
            this.lineStylePanel.setActive(!this.locked);
            UiState.setShowRuler(true);
            // The line editor is placed INSET below the line toggle's top.
            this.linePanel.added(this.contentPanel, 0, this.lineToggle.getY() + LayoutConstants.INSET);
            if (mode == 0 || mode == 1) {
                this.linePanel.refresh();
            }
        } else {
            UiState.setShowRuler(false);
            this.contentPanel.remove(this.linePanel);
        }
        // With nothing selected and app type 0 or 1, the fill editor is laid out; the line editor
        // is laid out with mode -1 only for app type 0.
        if (selection == null && (this.appContext.getAppType() == 0 || this.appContext.getAppType() == 1)) {
            this.fillPanel.layoutContent();
            if(this.appContext.getAppType() == 0) {
                this.linePanel.layoutForMode(-1);
            }
        }
        this.contentPanel.updateUI();
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        // The event source is not used; both toggles trigger the same rebuild.
        e.getSource();
        // updatePanels must come before doLayout, because layout reads the toggle positions and
        // heights it sets.
        this.updatePanels();
        this.doLayout();
        StyleAttributes style = FormatUtil.getStyleAttributes(this.appContext);
        int mode = UiState.getAnchorX();
        // For app type 2 with a palette, both solid-color pickers get fresh palette data and
        // selection indexes.
        if (style!=null && mode == 2) {
            ColorPalette palette = (ColorPalette)this.appContext.getDataProvider().getData(38, (Object)null);
            if (this.appContext.getAppType() == 2 && palette != null) {
                int[] indexes = ShapeUtil.getSelectionIndexes(this.appContext);
                this.fillPanel.solidPanel.updateColorData(palette, indexes);
                this.linePanel.solidPanel.updateColorData(palette, indexes);
            }
        }
        if (mode == 2 && style != null) {

            // After updatePanels, the UiState flag and the toggle state agree, so either test
            // selects the expanded section.
            if ((UiState.isShowRuler()||this.lineToggle.isSelected())) {
                setUpdating(true);
                // The style's padding is handed to the line editor's controls before the style
                // itself is loaded.
                int padding = style.getPadding();
                this.linePanel.readControls(padding);
                this.linePanel.loadStyle(style);
                this.lineStylePanel.loadFromModel(style);
                this.linePanel.repaint();
                this.lineStylePanel.repaint();
                setUpdating(false);
            }

            if ((UiState.isShowGrid()||this.fillToggle.isSelected())) {
                setUpdating(true);
                this.fillPanel.applyStyle(style);
                this.fillPanel.repaint();
                setUpdating(false);
            }

        }
        // Returns keyboard focus to the document view after a toggle click.
        this.taskHost.restoreFocusToView();
	}

	 /**
	  * fillHeight is taken from getPanelTop and lineHeight from getContentHeight, and each is
	  * zeroed when its toggle is collapsed.
	  */
	 private void readPanelHeights() {
        this.fillHeight = this.fillPanel.getPanelTop();
        this.lineHeight = this.linePanel.getContentHeight();
        this.fillHeight = this.fillToggle.isSelected() ? this.fillHeight : 0;
        this.lineHeight = this.lineToggle.isSelected() ? this.lineHeight : 0;
    }

	@Override
	public JComponent getComponent() {
		return null;
	}

	@Override
	public int getMinHeight(int size) {
		return 0;
	}

	/**
	 * Detaches the toggle listeners and releases each section. Because the fields are set to null,
	 * no other method may be called on this panel afterwards.
	 */
	@Override
	public void willBeRemoved() {
		this.removeAll();
        this.appContext = null;
        if (this.contentPanel != null) {
            this.contentPanel.clearReference();
            this.contentPanel.removeAll();
            this.contentPanel = null;
        }
        if (this.fillToggle != null) {
            this.fillToggle.removeActionListener(this);
            this.fillToggle = null;
        }
        if (this.lineToggle != null) {
            this.lineToggle.removeActionListener(this);
            this.lineToggle = null;
        }
        if (this.linePanel != null) {
            this.linePanel.release();
            this.linePanel.clearReference();
            this.linePanel.removeAll();
            this.linePanel = null;
        }
        if (this.lineStylePanel != null) {
            this.lineStylePanel.releaseResources();
            this.lineStylePanel.clearReference();
            this.lineStylePanel.removeAll();
            this.lineStylePanel = null;
        }
        if (this.fillPanel != null) {
            this.fillPanel.releaseResources();
            this.fillPanel.clearReference();
            this.fillPanel.removeAll();
            this.fillPanel = null;
        }

        if (this.scrollPane != null) {
            this.scrollPane.removeAll();
            this.scrollPane = null;
        }

        if (this.taskHost != null) {
            this.taskHost = null;
        }

        this.selectedObjects = null;
        this.cellSheet = null;
        this.selectionHelper = null;
        this.styleIndexes = null;
	}
	@Override
	public void hasBeenAdded() {

	}

	@Override
	public Object checkInfo(int type, Object info) {
		return null;
	}

	public ArrowStyleEditor getLineStylePanel() {
        return this.lineStylePanel;
    }

    public EPanel getContentPanel() {
        return this.contentPanel;
    }

    /**
     * Static getter so sibling panels can check whether a style load is in progress.
     */
    public static boolean isUpdating() {
        return updating;
    }

    static void setUpdating(boolean value) {
        updating = value;
    }

    public LineStylePanel getLinePanel() {
        return this.linePanel;
    }

    public ToggleButton getLineToggle() {
        return this.lineToggle;
    }

    public ToggleButton getFillToggle() {
        return this.fillToggle;
    }

    public FillPanel getFillPanel() {
        return this.fillPanel;
    }

    /**
     * 0 selects fill and 1 selects line, and any other index is ignored. It never deselects and
     * does not relayout, so a later showPanels or updatePanels is needed.
     */
    public void selectToggle(int index) {
        if (index == 0) {
            this.fillToggle.setSelected(true);
        } else if (index == 1) {
            this.lineToggle.setSelected(true);
        }

    }

    /**
     * Adds or removes the sections like updatePanels, but without rebinding, without touching
     * UiState and without moving the line toggle; it then relays out.
     */
    public void showPanels() {
        this.readPanelHeights();
        if (this.fillToggle.isSelected()) {
            this.fillPanel.added(this.contentPanel, 0, 0);
        } else {
            this.contentPanel.remove(this.fillPanel);
        }
        if (this.lineToggle.isSelected()) {
            this.linePanel.added(this.contentPanel, 0, this.lineToggle.getY() + LayoutConstants.INSET);
        } else {
            this.contentPanel.remove(this.linePanel);
        }
        this.doLayout();
        this.contentPanel.updateUI();
    }

    public boolean isStyleFlag() {
        return this.styleFlag;
    }

    /**
     * Checks for null, so it is harmless after willBeRemoved.
     */
    public void setControlsEnabled(boolean enabled) {
        if (this.fillToggle != null) {
            this.fillToggle.setEnabled(enabled);
        }
        if (this.lineToggle != null) {
            this.lineToggle.setEnabled(enabled);
        }
    }
    //递归禁用容器内的组件，带助记符的标签也会被禁用
    public void disableRecursive(Container container, boolean enabled) {
        // Each child is cast to Container and set to disabled; a label is disabled only if it has
        // a mnemonic. The enabled argument is only passed on to the recursive calls.
        int count = container.getComponentCount();
        for(int i = 0; i < count; ++i) {
            Container child = (Container)container.getComponent(i);
            if (child instanceof ELabel) {
                ELabel label = (ELabel)child;
                if (label.getMnemonic() > 0) {
                    child.setEnabled(false);
                }
            } else {
                child.setEnabled(false);
            }
            this.disableRecursive(child, enabled);
        }
    }
}
