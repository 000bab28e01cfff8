/*
 * Hosts a row of four toggle buttons that choose which sub-panel (dynamic, fill/outline, effect,
 * layout/text box) fills the shared `pane`, with a callout strip below the row pointing at the
 * chosen button. The chosen tab is stored in `UiState` as a caret position from 0 to 3 (0 dynamic,
 * 1 outline, 2 effect, 3 layout), so `arrangeComponents` can restore it when the panel is rebuilt.
 * Clicks go through `actionPerformed`, which updates `UiState`, calls `updateSelection` to swap
 * the sub-panel in and `resizeComponents` to lay it out. `refresh`, `updateMode` and
 * `onModeChanged` push the current style attributes and palette into the sub-panels that exist.
 * `release` tears everything down, after which no other method may be called.
 */
package app.fill2;

import app.align.ShapeAttrState;
import app.align.StyleAttributes;
import app.chart.style.ColorPalette;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.LockedTextHelper;
import app.editor.input.ShapeViewHelper;
import app.editor.input.TextContent;
import app.shape.draw.ShapeUtil;
import app.shape.edit.AttLibUtil;
import app.shape.picture.ui.ToggleButton;
import app.quaverio.format.FormatUtil;
import ui.LayoutMetrics;
import app.ui.style.StyleMetrics;
import doc.edit.ShapeEditor;
import game.commonkit.ChartUtils;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComponent;

public class TextTaskPanel extends EPanel implements ITaskPanel, ActionListener {

	private AppContext2 view;

	private ObjectTaskPane container;

	private EPanel contentPanel;
	private EPanel pane;
	private EPanel contentPane;
	private ToggleButton dynamicButton, outlineButton, effectButton, layoutButton;
	/**
	 * Buttons in their current layout order; `resizeComponents` rebuilds it on each call, and
	 * `layoutButtons` reads its last element to place the callout strip.
	 */
	private Vector buttonList;

	/**
	 * Callout strip under the button row; its anchor x is set to the centre of the selected
	 * button.
	 */
	private CalloutPanel scrollPane;
	private DynamicTaskPanel dynamicPanel;
	private FillLinePanel outlinePanel;
	private EffectTaskPanel effectPanel;
	private TextBoxTaskPane layoutPanel;

	private IShapeMediator shapeMediator;

	/**
	 * Set from `container.getAppType()` in `arrangeComponents` but from `view.getDocumentKind()`
	 * in `updateSelection` and `updateMode`, so its value depends on which of these ran last;
	 * `isEditingSingleObject`, `refresh` and `hasValidSelection` read it.
	 */
	private int mode;

	/**
	 * Refreshed from the shape mediator by `arrangeComponents` and `resizeComponents`; only
	 * `arrangeComponents` narrows it to flattened text-content objects.
	 */
	private ISolidObject[] selectedObjects;
	private ShapeAttrState auxPanel;

	private boolean reset;
	private boolean state;
	private boolean selection;
	private boolean flag;
	private boolean textImModel;

	private boolean enabled;

	private boolean textUpdate;
	/**
	 * Pending request set by `setShapeType`; `computeMode` consumes it and resets it to -1.
	 */
	private int shapeType;

	private boolean textViewMode;


    /**
     * Default result of `computeMode`, kept only by the 330 branch, which assigns no result of its
     * own.
     */
    private static int mp = 2;
	private int focus;
	private ChartOptionsPanel toolBar;
	private StyleAttributes textInfo;


	/**
	 * Only stores references and creates the buttons; nothing is placed on screen until
	 * `arrangeComponents` runs.
	 */
	public TextTaskPanel(AppContext2 view, ObjectTaskPane p, EPanel contentPanel, EPanel pane, ChartOptionsPanel toolBar) {
		this.view = view;
		this.container = p;
		this.contentPanel = contentPanel;
		this.pane = pane;
		this.toolBar = toolBar;
		initComponents();
	}

	/**
	 * The null checks keep existing buttons and the callout strip if this runs again, but
	 * `buttonList` is always replaced. Each button reports to this panel, so `actionPerformed`
	 * tells them apart by event source.
	 */
	private void initComponents()
	{
		if(this.contentPane == null)
		{
			this.contentPane = new EPanel();
		}
		buttonList = new Vector();
		if(dynamicButton == null) {
			dynamicButton = new ToggleButton("", ImageLoader.getScaledIcon(8547,
					view.getDocumentKind()), false);
		}

		dynamicButton.addActionListener(this);

		if(outlineButton == null) {
			outlineButton = new ToggleButton("", ImageLoader.getScaledIcon(8521,
					view.getDocumentKind()), false);
		}
		outlineButton.addActionListener(this);

		if(effectButton == null) {
			effectButton = new ToggleButton("", ImageLoader.getScaledIcon(8522,
					view.getDocumentKind()), false);
		}
		effectButton.addActionListener(this);

		if(layoutButton == null) {
			layoutButton = new ToggleButton("", ImageLoader.getScaledIcon(8520,
					view.getDocumentKind()), false);
		}
		layoutButton.addActionListener(this);

		if(scrollPane == null)
			scrollPane = new CalloutPanel(this);

	}
	/**
	 * Shows the sub-panel of the selected button. The four checks are separate `if`s, but a block
	 * that runs deselects the other buttons, so the later checks fail and at most one sub-panel
	 * ends up in `pane`. Sub-panels are created the first time they are shown; later shows of the
	 * dynamic panel only refresh it.
	 */
	public void updateSelection() {
		if(dynamicButton.isSelected()) {
			dynamicButton.setSelected(true);
			outlineButton.setSelected(false);
			effectButton.setSelected(false);
			layoutButton.setSelected(false);

			if(dynamicPanel == null)
				dynamicPanel = new DynamicTaskPanel(view, container);
			else
				dynamicPanel.refresh();

			clearPanels();
			dynamicPanel.added(pane, 0, 0);
		} if(outlineButton.isSelected()) {
			dynamicButton.setSelected(false);
			outlineButton.setSelected(true);
			effectButton.setSelected(false);
			layoutButton.setSelected(false);
			// Index path of the first selected object's parent, or null when there is no selection
			// or that object has no parent.
			int[] selectionInt = selectedObjects != null && selectedObjects[0] != null && selectedObjects[0].getParent() != null
					? selectedObjects[0].getParent().getIndexPath() : null;
			if(outlinePanel == null)
				outlinePanel = new FillLinePanel(view, container);
			// Kind 0 with nothing selected disables the editors. In kind 1 the result follows the
			// active editor's lock and ink state; if there is no active editor, the enabled state
			// is left as it was.
			if(view.getDocumentKind() == 0 && selectedObjects == null) {
				container.setEditorsEnabled(false);
			}
			else if(view.getDocumentKind() == 1)
			{
				TextEditor textEditor = EditorHelper.getActiveEditor(view);
				if(textEditor != null) {
					boolean ink = textEditor.getMainControl().getShapeMediator().isInkMark();
					if(!LockedTextHelper.canEditSelection(textEditor, false) || ink == true) {
						container.setEditorsEnabled(false);
					} else {
						container.setEditorsEnabled(true);
					}
				}
			}
			else
				container.setEditorsEnabled(true);
			// Removing every sub-panel first keeps `pane` holding only the one added next.
			clearPanels();
			outlinePanel.applyState(hasValidSelection(), true, selectionInt);
			outlinePanel.added(pane, 0, 0);
			mode = view.getDocumentKind();
			outlinePanel.repaint();
		} if(effectButton.isSelected()) {
			dynamicButton.setSelected(false);
			effectButton.setSelected(true);
			outlineButton.setSelected(false);
			layoutButton.setSelected(false);
			if(effectPanel == null)
				effectPanel = new EffectTaskPanel(view, container, contentPane, hasValidSelection(), true);
			if(view.getDocumentKind() == 0 && selectedObjects == null) {
				container.setEditorsEnabled(false);
			}
			else if(view.getDocumentKind() == 1)
			{
				TextEditor textEditor = EditorHelper.getActiveEditor(view);
				if(textEditor != null) {
					if(!LockedTextHelper.canEditSelection(textEditor, false)) {
						container.setEditorsEnabled(false);
					} else {
						container.setEditorsEnabled(true);
					}
				}
			}
			else
				container.setEditorsEnabled(true);
			clearPanels();
			effectPanel.syncCheckBoxes();
			effectPanel.added(pane, 0, 0);
			effectPanel.repaint();
		} if(layoutButton.isSelected()) {
			dynamicButton.setSelected(false);
			layoutButton.setSelected(true);
			outlineButton.setSelected(false);
			effectButton.setSelected(false);
			if(layoutPanel == null)
				layoutPanel = new TextBoxTaskPane(view, container);
			if(view.getDocumentKind() == 0 && selectedObjects == null) {
				container.setEditorsEnabled(false);
			}
			else if(view.getDocumentKind() == 1)
			{
				TextEditor textEditor = EditorHelper.getActiveEditor(view);
				if(textEditor != null) {
					if(!LockedTextHelper.canEditSelection(textEditor, false)) {
						container.setEditorsEnabled(false);
					} else {
						container.setEditorsEnabled(true);
					}
				}
			}
			else
				container.setEditorsEnabled(true);
			clearPanels();
			layoutPanel.updateToggle();
			layoutPanel.added(pane, 0, 0);
			layoutPanel.repaint();
		}
	}
	/**
	 * Builds the button row: `contentPane` goes into this panel, and each button is placed
	 * `buttonGap` to the right of the one before it. It then decides whether the layout button is
	 * shown, restores the tab from `UiState` and calls `updateSelection` to show the matching
	 * sub-panel.
	 */
	public void arrangeComponents() {
		int currentX = LayoutMetrics.totalWidth - LayoutMetrics.leftMargin;
		int startY = 0;
		contentPane.added(this, currentX, startY);

		if(view.getShapeMediator() != null)
			selectedObjects = view.getShapeMediator().getSelectedObjects();
		else
			selectedObjects = null;
		// 动点视图
		dynamicButton.setToolTipText("\u52A8\u6001\u9762\u677F");
		dynamicButton.setIcon(ImageLoader.getScaledIcon(8547, view.getDocumentKind()));
		EBeanUtilities.added(this.dynamicButton, contentPane, currentX, startY, SizeConstants.metric12, SizeConstants.metric12);

		// 轮廓视图
		outlineButton.setToolTipText("\u6587\u672C\u586B\u5145\u8F6E\u5ED3");
		outlineButton.setIcon(ImageLoader.getScaledIcon(8521, view.getDocumentKind()));
		EBeanUtilities.added(this.outlineButton, contentPane,
				dynamicButton.getX() + dynamicButton.getWidth() + LayoutMetrics.buttonGap, startY, SizeConstants.metric12, SizeConstants.metric12);

		// 显示效果视图
		effectButton.setToolTipText("\u6587\u672C\u6548\u679C");
		effectButton.setIcon(ImageLoader.getScaledIcon(8522, view.getDocumentKind()));
		EBeanUtilities.added(this.effectButton, contentPane,
				outlineButton.getX() + outlineButton.getWidth() + LayoutMetrics.buttonGap, startY, SizeConstants.metric12, SizeConstants.metric12);

		// 布局视图
		mode = container.getAppType();
		if(mode == 1) {
			layoutButton.setToolTipText("\u5E03\u5C40\u5C5E\u6027");
		} else {
			layoutButton.setToolTipText("\u6587\u672C\u6846");
		}
		layoutButton.setIcon(ImageLoader.getScaledIcon(8520, view.getDocumentKind()));
		selectedObjects = AttLibUtil.filterTextContent(ShapeObjectUtils.flattenGroupArray(selectedObjects));
		// Only objects of application type 2 count. An object without text content, or one with
		// text that is not a free table, makes the button available and ends the loop. A free
		// table with text sets false, but a later qualifying object can set it back to true. A
		// null or empty selection leaves it true.
		boolean enabled = true;
		if (selectedObjects != null){
			for (int i = 0; i < selectedObjects.length; i++)
			{
				final ISolidObject var = selectedObjects[i];
				if (var.getApplicationType() == 2)
				{
					if(ObjectRenderUtil.hasTextContent(var)){
						if(!var.isPGFreeTable()){
							enabled = true;
							break;
						}else{
							enabled = false;
						}
							
					}else{
						enabled = true;
						break;
					}
				}
			}
		}
		if(enabled){
			EBeanUtilities.added(layoutButton, contentPane,
					effectButton.getX() + effectButton.getWidth() + LayoutMetrics.buttonGap, startY, SizeConstants.metric12, SizeConstants.metric12);
		}else{
			contentPane.remove(layoutButton);
		}
		// A stored layout tab (3) falls back to the effect tab (2) when the layout button is
		// absent, or in kind 1 when nothing is selected and a deselect-all is not in progress.
		if (UiState.getCaretPos() == 3
				&& (view.getDocumentKind() == 1 && selectedObjects == null && !ShapeViewHelper.deselectingAll || enabled == false)){
			UiState.setCaretPos(2);
		}
		// All buttons are cleared first so that exactly one is set by the chain below when the
		// caret position is 0 to 3; any other value leaves none selected, and `updateSelection`
		// then shows nothing.
		dynamicButton.setSelected(false);
		outlineButton.setSelected(false);
		effectButton.setSelected(false);
		layoutButton.setSelected(false);
		// A stored tab 0 becomes tab 1 while a single object is being edited, because the dynamic
		// button is hidden in that case (see `resizeComponents`).
		if(UiState.getCaretPos() == 0) {
			if(isEditingSingleObject(selectedObjects)) {
				UiState.setCaretPos(1);
				outlineButton.setSelected(true);
			} else {
				UiState.setCaretPos(0);
				dynamicButton.setSelected(true);
			}
		} else if(UiState.getCaretPos() == 1) {
			UiState.setCaretPos(1);
			outlineButton.setSelected(true);
		} else if (UiState.getCaretPos() == 2){

			effectButton.setSelected(true);
		} else if (UiState.getCaretPos() == 3){
			layoutButton.setSelected(true);
		}
		// Anchor x is the dynamic button's centre; for example, x 10 and width 24 give 22.
		scrollPane.setAnchor(new int[] {dynamicButton.getX()+dynamicButton.getWidth()/2, 0});
		scrollPane.added(contentPane, 0, startY + dynamicButton.getHeight() +
										LayoutMetrics.sectionGap);

		updateSelection();
	}

	// True when a presentation has exactly one text box in edit mode.
	private boolean isEditingSingleObject(ISolidObject[] objects) {
		if (mode == 1 && objects != null && objects.length == 1 && objects[0].isEditing()
				&& objects[0].getDataByPointer()!=null) {
			if (objects[0].getObjectType() == 15) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Recomputes which buttons are shown, wraps them to `width`, sizes the containers from the
	 * result and stretches the active sub-panel over `pane`.
	 */
	public void resizeComponents(int width) {

		int currentX = StyleMetrics.lineWidth;
		int startY = LayoutMetrics.topOffset*2;
		// 获取所选图形对象
		if(view.getShapeMediator() != null)
			selectedObjects = view.getShapeMediator().getSelectedObjects();
		else
			selectedObjects = null;
		ShapeEditor shapeEditor = ChartUtils.getSelectedChart(view);
		buttonList.clear();
		// The dynamic button is hidden and left out of `buttonList` while a single object is being
		// edited, so wrapping leaves no gap for it.
		dynamicButton.setVisible(!isEditingSingleObject(selectedObjects));
		if(!isEditingSingleObject(selectedObjects))
			buttonList.add(dynamicButton);
		buttonList.add(outlineButton);
		buttonList.add(effectButton);
		// `startY` drops from `topOffset*2` to 0 in the three no-selection cases; with a selection
		// the row keeps the offset.
		if (mode == 1 && selectedObjects == null) {
			// 如果是演示文稿，且没有图形被选中，布局按钮不显示
			layoutButton.setVisible(false);
			startY = 0;
		} else if (shapeEditor != null && shapeEditor.getFillMode() < -1
				&& selectedObjects == null)
		{
			layoutButton.setVisible(true);
			buttonList.add(layoutButton);
			startY = 0;
		} else if (shapeEditor == null && selectedObjects == null)
		{
			layoutButton.setVisible(true);
			buttonList.add(layoutButton);
			startY = 0;
		} else {
			layoutButton.setVisible(true);
			buttonList.add(layoutButton);
		}
		layoutButtons(currentX, startY, width);
		// `getPreferredHeight` reads button positions, so these sizes are only right after
		// `layoutButtons` has placed them.
		contentPane.setSize(width-LayoutMetrics.buttonGap, getPreferredHeight());
		contentPanel.setSize(width, getPreferredHeight());
		// `pane` gets whatever height the container has left below `contentPanel`.
		pane.setSize(width, container.getHeight()-contentPanel.getHeight());
		scrollPane.setSize(contentPane.getWidth() - LayoutMetrics.rightMargin
				, SizeConstants.metric10);
		scrollPane.doLayout();

		// Moves the callout anchor to the selected button and gives the matching sub-panel the
		// full size of `pane`; nothing moves if that panel was never created.
		if(dynamicButton.isSelected() && dynamicPanel != null) {
			scrollPane.setAnchor(new int[] {dynamicButton.getX()+dynamicButton.getWidth()/2, 0});
			EBeanUtilities.setBounds(dynamicPanel, pane, 0, 0, pane.getWidth(), pane.getHeight());
		} if(outlineButton.isSelected() && outlinePanel != null) {
			scrollPane.setAnchor(new int[] {outlineButton.getX()+outlineButton.getWidth()/2, 0});
			EBeanUtilities.setBounds(outlinePanel, pane, 0, 0, pane.getWidth(), pane.getHeight());
		} else {
			if(effectButton.isSelected() && effectPanel != null) {
				scrollPane.setAnchor(new int[] {effectButton.getX()+effectButton.getWidth()/2, 0});
				EBeanUtilities.setBounds(effectPanel, pane, 0, 0, pane.getWidth(), pane.getHeight());
			} else if(layoutButton.isSelected() && layoutPanel != null) {
				scrollPane.setAnchor(new int[] {layoutButton.getX()+layoutButton.getWidth()/2, 0});
				EBeanUtilities.setBounds(layoutPanel, pane, 0, 0, pane.getWidth(), pane.getHeight());
			}
		}
	}

	/**
	 * The first button sits at `currentX`. Each later one steps right by `buttonStep`, unless
	 * `currentX + metric12 > width - metric20`, in which case it wraps to `lineWidth` one
	 * `iconSize` lower. The test uses the previous button's x; with width 100, metric20 20 and
	 * metric12 24, a previous x of 60 gives 84 > 80, so the button wraps. `buttonList` always
	 * holds at least the outline and effect buttons here, so the last-element lookup finds one.
	 */
	private void layoutButtons(int currentX, int startY, int width) {

		int v = 0;
		for(int index = 0; index < buttonList.size(); index++) {
			if(index == 0) {
				EBeanUtilities.setBounds((Component) buttonList.get(index), contentPane, currentX, startY, SizeConstants.metric12, SizeConstants.metric12);
			} else {
				if(currentX+SizeConstants.metric12 > width-SizeConstants.metric20) {
					currentX = StyleMetrics.lineWidth;
					startY += StyleMetrics.iconSize;
					EBeanUtilities.setBounds((Component) buttonList.get(index), contentPane, currentX, startY, SizeConstants.metric12, SizeConstants.metric12);
				} else {
					currentX += LayoutMetrics.buttonStep;
					EBeanUtilities.setBounds((Component) buttonList.get(index), contentPane, currentX, startY, SizeConstants.metric12, SizeConstants.metric12);
				}
			}
		}
		EBeanUtilities.setBounds(scrollPane, contentPane, 0, startY
				+ ((ToggleButton)buttonList.get(buttonList.size() - 1)).getHeight() + LayoutMetrics.sectionGap,
				width-LayoutMetrics.rightMargin, SizeConstants.metric10);
	}

	/**
	 * In mode 1, sets the sub-panels editable unless the active editor's selection is locked or
	 * the ink mark is on. In mode 2 with a palette, it pushes the palette into the outline fill
	 * and line sections and the effect reflection settings. When the anchor state is 2, it applies
	 * the text style to both the outline and effect panels whatever the current tab.
	 */
	public void refresh() {
		shapeMediator = view.getShapeMediator();
		if (mode == 1)
		{
			TextEditor textEditor = EditorHelper.getActiveEditor(view);
			if(textEditor != null) {
				boolean ink = textEditor.getMainControl().getShapeMediator().isInkMark();
				if(!LockedTextHelper.canEditSelection(textEditor, false) || ink == true) {
					setEditable(false);
				} else {
					setEditable(true);
				}
			}
		}

		// This local value shadows the `state` field.
		int state = UiState.getAnchorX();

		textInfo = FormatUtil.getStyleAttributes(view);

		if (outlinePanel != null)
		{
			outlinePanel.setOpaque(false);
		}
		// Attribute 38 is read as the palette; it is null when the view has no attributes.
		ColorPalette palette = getView6().getAttributes() != null ? 
				(ColorPalette) getView6().getAttributes().getAttribute(38, null): null;

		// 更新纹理库
		if (mode == 2 && palette != null)
		{
			int[] selectionInt =	ShapeUtil.getSelectionIndexes(view);
			if (outlinePanel != null)
			{
				outlinePanel.fillPanel.solidPanel.setTextureLib(palette, selectionInt);
				outlinePanel.linePanel.solidPanel.updateColorData(palette, selectionInt);
			}
			if (effectPanel != null)
			{
				effectPanel.reflectionSection.settingsSection.applyPalette(palette, selectionInt);
			}
		}

		// outlinePanel
		if (outlinePanel != null && textInfo != null && state == 2)
		{
			outlinePanel.applyStyle(textInfo);
			outlinePanel.showPanels();
		}
		// effectPanel
		if (effectPanel != null && textInfo != null && state == 2)
		{
			effectPanel.applyPicture(textInfo);
		}

		doLayout();
		revalidate();
	}

	/**
	 * `pannelType` is not read. The method returns at once unless the anchor state is 2 or 0.
	 * Unlike `refresh`, it also resets the shadow panel and applies the style only to the panel of
	 * the current tab (caret 1 outline, caret 2 effect).
	 */
	public void updateMode(int pannelType) {

		int state = UiState.getAnchorX();
		if(state != 2 && state != 0)
			return;

		shapeMediator = view.getShapeMediator();
		mode = view.getDocumentKind();


		textInfo = FormatUtil.getStyleAttributes(view);

		if (outlinePanel != null)
			outlinePanel.setOpaque(false);

		ColorPalette palette = getView6().getAttributes() != null
				? (ColorPalette) getView6().getAttributes().getAttribute(38, null) : null;

		// 更新纹理库
		if (mode == 2 && palette != null)
		{

			int[] selectionInt = ShapeUtil.getSelectionIndexes(view);
			if (outlinePanel != null)
			{
				outlinePanel.fillPanel.solidPanel.setTextureLib(palette, selectionInt);
				outlinePanel.linePanel.solidPanel.updateColorData(palette, selectionInt);
			}
			if (effectPanel != null)
			{
				effectPanel.getShadowPanel().reset();
				effectPanel.reflectionSection.settingsSection.applyPalette(palette, selectionInt);
			}

		}

		if (outlinePanel != null && state == 2 && textInfo != null && UiState.getCaretPos() == 1)
		{
			outlinePanel.applyStyle(textInfo);
		}
		else if (effectPanel != null && state == 2 && textInfo != null && UiState.getCaretPos() == 2)
		{
			effectPanel.applyPicture(textInfo);
		}

		doLayout();
		this.revalidate();
	}

	/**
	 * Bottom of the last button row plus `bottomPadding`. In kind 1 with no selection the layout
	 * button is hidden, so the effect button's bottom is used instead.
	 */
	public int getPreferredHeight() {

		ISolidObject[] objects;
		if(view.getShapeMediator() != null)
			objects = view.getShapeMediator().getSelectedObjects();
		else
			objects =null;

		if (view.getDocumentKind() == 1 && objects == null)
			return effectButton.getY()+effectButton.getHeight() + LayoutMetrics.bottomPadding;
		else
			return layoutButton.getY()+layoutButton.getHeight() + LayoutMetrics.bottomPadding;
	}

	public TextBoxTaskPane getLayoutPanel() {
		return layoutPanel;
	}
	/**
	 * Updates the button states and the `UiState` tab, swaps the sub-panel in, then re-lays out at
	 * the current width. For outline or effect clicks with anchor state 2, it pushes the palette
	 * (mode 2) and the text style into that panel before asking the container to refresh.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		Object object = event.getSource();
		if(object == dynamicButton) {
			UiState.setCaretPos(0);
			dynamicButton.setSelected(true);
			outlineButton.setSelected(false);
			effectButton.setSelected(false);
			layoutButton.setSelected(false);
		} if(object == outlineButton) {
			if(dynamicButton != null)
				dynamicButton.setSelected(false);
			UiState.setCaretPos(1);
			outlineButton.setSelected(true);
			effectButton.setSelected(false);
			layoutButton.setSelected(false);
		}
		if(object == effectButton) {
			if(dynamicButton != null)
				dynamicButton.setSelected(false);
			UiState.setCaretPos(2);
			effectButton.setSelected(true);
			outlineButton.setSelected(false);
			layoutButton.setSelected(false);
		}
		if(object == layoutButton) {
			if(dynamicButton != null)
				dynamicButton.setSelected(false);
			UiState.setCaretPos(3);
			layoutButton.setSelected(true);
			outlineButton.setSelected(false);
			effectButton.setSelected(false);
		}
		updateSelection();
		// Runs after `updateSelection` so that a newly added sub-panel gets the bounds of `pane`
		// straight away.
		resizeComponents(contentPane.getWidth());

		textInfo = FormatUtil.getStyleAttributes(view);

		int state = UiState.getAnchorX();

		if (object == outlineButton && textInfo != null && state == 2)
		{
			ColorPalette palette = (ColorPalette) getView6().getAttributes().getAttribute(38, null);
			// 更新纹理库
			if (mode == 2 && palette != null)
			{
				int[] selectionInt =	ShapeUtil.getSelectionIndexes(view);
				if (outlinePanel != null)
				{
					outlinePanel.fillPanel.solidPanel.setTextureLib(palette, selectionInt);
					outlinePanel.linePanel.solidPanel.updateColorData(palette, selectionInt);
				}
			}
			if(outlinePanel != null)
				outlinePanel.applyStyle(textInfo);
		}

		if (object == effectButton && textInfo != null && state == 2)
		{
			ColorPalette palette = (ColorPalette) getView6().getAttributes().getAttribute(38, null);
			// 更新纹理库
			if (mode == 2 && palette != null)
			{
				int[] selectionInt = ShapeUtil.getSelectionIndexes(view);
				if (effectPanel != null)
				{
					effectPanel.reflectionSection.settingsSection.applyPalette(palette, selectionInt);
				}
			}
			if (effectPanel != null)
			{
				effectPanel.applyPicture(textInfo);
			}
		}

		container.refreshPane();
	}

	public DynamicTaskPanel getDynamicPanel() {
		return dynamicPanel;
	}

	public ToggleButton getOutlineButton() {
		return outlineButton;
	}

	public FillLinePanel getOutlinePanel() {
		return outlinePanel;
	}

	public EffectTaskPanel getEffectPanel(){
		return this.effectPanel;
	}

	public AppContext2 getView6()
	{
		return this.view;
	}
	/**
	 * `updateUI` on `pane` re-applies its look and feel after the removals.
	 */
	public void clearPanels() {
		if(dynamicPanel != null)
			pane.remove(dynamicPanel);
		if(outlinePanel != null)
			pane.remove(outlinePanel);
		if(effectPanel != null)
			pane.remove(effectPanel);
		if(layoutPanel != null)
			pane.remove(layoutPanel);
		pane.updateUI();
	}

	/**
	 * Also passes the flag to the controls of each sub-panel that has already been created.
	 */
	public void setButtonsEnabled(boolean enabled) {
		if(dynamicButton != null)
			dynamicButton.setEnabled(enabled);
		if(outlineButton != null)
			outlineButton.setEnabled(enabled);
		if(effectButton != null)
			effectButton.setEnabled(enabled);
		if(layoutButton != null)
			layoutButton.setEnabled(enabled);
		if(outlinePanel != null)
			outlinePanel.setControlsEnabled(enabled);
		if(effectPanel != null)
			effectPanel.setEffectsEnabled(enabled);
		if(layoutPanel != null)
			layoutPanel.setTextEnabled(enabled);
	}

	/**
	 * Listeners are removed before the buttons are dropped, so no click reaches this panel
	 * afterwards. Each sub-panel and the toolbar get `willBeRemoved` and `clearReference` before
	 * being emptied. Methods that read `view`, the buttons or `pane` would throw
	 * `NullPointerException` after this runs.
	 */
	public void release() {
		view = null;

		if (container != null)
		{
			container.removeAll();
			container = null;
		}
		if (contentPanel != null)
		{
			contentPanel.removeAll();
			contentPanel = null;
		}
		if (pane != null)
		{
			pane.removeAll();
			pane = null;
		}
		if (contentPane != null)
		{
			contentPane.removeAll();
			contentPane = null;
		}

		if (dynamicButton != null)
		{
			dynamicButton.removeActionListener(this);
			dynamicButton = null;
		}

		if (outlineButton != null)
		{
			outlineButton.removeActionListener(this);
			outlineButton = null;
		}

		if (effectButton != null)
		{
			effectButton.removeActionListener(this);
			effectButton = null;
		}

		if (layoutButton != null)
		{
			layoutButton.removeActionListener(this);
			layoutButton = null;
		}

		if (buttonList != null)
		{
			buttonList.clear();
			buttonList = null;
		}
		if (scrollPane != null)
		{
			scrollPane.removeAll();
			scrollPane = null;
		}
		if (dynamicPanel != null)
		{
			dynamicPanel.willBeRemoved();
			dynamicPanel.clearReference();
			dynamicPanel.removeAll();
			dynamicPanel = null;
		}
		if (outlinePanel != null)
		{
			outlinePanel.willBeRemoved();
			outlinePanel.clearReference();
			outlinePanel.removeAll();
			outlinePanel = null;
		}
		if (effectPanel != null)
		{
			effectPanel.willBeRemoved();
			effectPanel.clearReference();
			effectPanel.removeAll();
			effectPanel = null;
		}
		if (layoutPanel != null)
		{
			layoutPanel.willBeRemoved();
			layoutPanel.clearReference();
			layoutPanel.removeAll();
			layoutPanel = null;
		}
		if (toolBar != null)
		{
			toolBar.willBeRemoved();
			toolBar.clearReference();
			toolBar.removeAll();
			toolBar = null;
		}
		shapeMediator = null;
		selectedObjects = null;
		auxPanel = null;
		textInfo = null;
	}

	@Override
	public void hasBeenAdded() {

	}

	/**
	 * Removal from the task pane tears this panel down completely through `release`.
	 */
	@Override
	public void willBeRemoved() {
		release();
	}

	@Override
	public JComponent getComponent() {
		return null;
	}

	@Override
	public int getMinHeight(int width) {
		return 0;
	}

	@Override
	public Object checkInfo(int pannelType, Object info) {

		return null;
	}

	/**
	 * Walks the component tree recursively and disables every descendant except labels whose
	 * mnemonic is not positive. The `enabled` argument is only passed down, never applied.
	 */
	private void disableChildren(Container container, boolean enabled) {
		int size = container.getComponentCount();
		for(int index = 0; index < size; index++) {
			Container contentPanel = (Container) container.getComponent(index);
			if (contentPanel instanceof ELabel)
			{
				if (((ELabel)contentPanel).getMnemonic() > 0)
				{
					contentPanel.setEnabled(false);
				}
			}
			else
			{
				contentPanel.setEnabled(false);
			}
			disableChildren(contentPanel, enabled);
		}
	}

	public void setForceLayout(boolean forceLayout) {
		flag = forceLayout;
	}

	// Opens the tab and option matching the pending shape type, then returns the option index.
	private int computeMode() {
		// Starts from `mp`, so a branch that assigns no result returns that default after the
		// conversion at the end.
		int result = mp;
		boolean v = false;
		// Shape type 5 only picks option 6; no tab or panel is touched.
		if (shapeType == 5)
		{
			result = 6;
			v = true;
		} else if (shapeType == 300 ||
				shapeType == 301 ||
				shapeType == 175 ||
				shapeType == 150)
		{
				result = 0;
				outlineButton.setSelected(true);
				UiState.setShowGrid(true);
				dynamicButton.setSelected(false);
				effectButton.setSelected(false);
				layoutButton.setSelected(false);
				UiState.setCaretPos(1);
				UiState.setAnchorX(2);
				updateSelection();
				outlinePanel.getFillToggle().setSelected(true);
				outlinePanel.selectToggle(result);
				outlinePanel.repaint();
				v = true;
		} else if (shapeType == 64 ||
				shapeType == 500 )
		{
			result = 1;
			outlineButton.setSelected(true);
			dynamicButton.setSelected(false);
			effectButton.setSelected(false);
			layoutButton.setSelected(false);
			UiState.setShowRuler(true);
			UiState.setCaretPos(1);
			UiState.setAnchorX(2);
			updateSelection();
			if (outlinePanel != null) {
				outlinePanel.getLineToggle().setSelected(true);
				outlinePanel.selectToggle(result);
				outlinePanel.repaint();
			}
			v = true;
		} else if (shapeType == 302 ||
				shapeType == 177)
		{
			result = 2;
			effectButton.setSelected(true);
			dynamicButton.setSelected(false);
			outlineButton.setSelected(false);
			layoutButton.setSelected(false);
			if(dynamicButton != null)
				dynamicButton.setSelected(false);
			UiState.setCaretPos(2);
			UiState.setAnchorX(2);
			UiState.setShowHeader(true);
			updateSelection();
			effectPanel.getGlowCheck().setSelected(true);
			effectPanel.selectEffect(result);
			effectPanel.repaint();
			v = true;
		} else if (shapeType == 303 ||
				shapeType == 178)
		{
			result = 3;
			effectButton.setSelected(true);
			dynamicButton.setSelected(false);
			outlineButton.setSelected(false);
			layoutButton.setSelected(false);
			if(dynamicButton != null)
				dynamicButton.setSelected(false);
			UiState.setCaretPos(2);
			UiState.setAnchorX(2);
			UiState.setShowFooter(true);
			updateSelection();
			effectPanel.getShadowCheck().setSelected(true);
			effectPanel.selectEffect(result);
			effectPanel.repaint();
			v = true;
		} else if (shapeType == 304 ||
				shapeType == 305 ||
				shapeType == 179)
		{
			result = 4;
			effectButton.setSelected(true);
			dynamicButton.setSelected(false);
			outlineButton.setSelected(false);
			layoutButton.setSelected(false);
			if(dynamicButton != null)
				dynamicButton.setSelected(false);
			UiState.setCaretPos(2);
			UiState.setAnchorX(2);
			UiState.setWrapText(true);
			updateSelection();
			effectPanel.getReflectionCheck().setSelected(true);
			effectPanel.selectEffect(result);
			effectPanel.repaint();
			v = true;
		} else if (shapeType == 330)
		{
			dynamicButton.setSelected(false);
			outlineButton.setSelected(false);
			effectButton.setSelected(true);
			layoutButton.setSelected(false);
			UiState.setCaretPos(2);
			UiState.setAnchorX(2);
			updateSelection();
		} else
		{
			result = 0;
		}

		// Only a result of exactly 2 is changed, to 3; for example, shape type 302 selects effect
		// 2 in the panel, yet the method returns 3.
		if (result != 0 && result != 1 && result == 2)
		{
			result = 3;
		}

		// Clearing the request means a later call without `setShapeType` takes the final `else`
		// branch and returns 0.
		shapeType = -1;

		return result;
	}

	/**
	 * Shows the toolbar's text panel when its mode is 1, updates editability for kind 1 from lock
	 * and ink state, then runs `computeMode` before `updateMode`. Branches that set the anchor
	 * state to 2 therefore let `updateMode` proceed and apply styles; its argument is not read.
	 */
	public void onModeChanged()
	{

		if (toolBar != null &&ChartOptionsPanel.getCurrentMode() == 1) {
			toolBar.showTextPanel(0, 0);
		}

		if(view.getDocumentKind() == 1) {
			TextEditor textEditor = EditorHelper.getActiveEditor(view);
			if(textEditor != null) {
				boolean ink = textEditor.getMainControl().getShapeMediator().isInkMark();
				if(!LockedTextHelper.canEditSelection(textEditor, false) || ink == true) {
					setEditable(false);
				} else {
					setEditable(true);
				}
			}
		}

		updateMode(computeMode());
	}

	/**
	 * Only mode 1 inspects the selection. It returns false only when the active editor has
	 * selected objects and none of them carries `TextContent`; no editor, no selection, or any
	 * other mode gives true.
	 */
	public boolean hasValidSelection() {
		int pannelType = 0;
		if(mode == 1) {
			TextEditor textEditor = EditorHelper.getActiveEditor(view);
			ISolidObject selectedObjs[] =
					textEditor == null ? null :
							textEditor.getMainControl().getSelectedObjects();

			if(selectedObjs != null) {
				for(int k = 0; k < selectedObjs.length; k++) {
					if (selectedObjs[k].getDataByPointer() instanceof TextContent)
					{
						pannelType = 1;
						break;
					}
				}
				if(pannelType != 1)
					pannelType = 2;
			} else
			{
				pannelType = 0;
			}
		}

		return (pannelType == 1 ||pannelType==0? true : false);
	}

	/**
	 * Takes effect only when `onModeChanged` (through `computeMode`) runs next.
	 */
	public void setShapeType(int shapeType) {
		this.shapeType = shapeType;
	}

	/**
	 * Only sub-panels that already exist are changed; one created later keeps its own default
	 * state.
	 */
	public void setEditable(boolean enable){
		if (this.dynamicPanel != null) {
			dynamicPanel.setPanelEnabled(enable);
		}
		if (this.outlinePanel != null) {
			outlinePanel.getFillPanel().setControlsEnabled(enable);
			outlinePanel.getLinePanel().setPanelEnabled(enable);
			outlinePanel.getLineStylePanel().setPanelEnabled(enable);
		}
		if (this.effectPanel != null) {
			effectPanel.getShadowPanel().setPanelEnabled(enable);
			effectPanel.getGlowPanel().setPanelEnabled(enable);
			effectPanel.getReflectionPanel().setPanelEnabled(enable);
			effectPanel.getSoftEdgePanel().setPanelEnabled(enable);
			effectPanel.getThreeDPanel().setPanelEnabled(enable);
		}
		if (this.layoutPanel != null) {
			layoutPanel.getTextBoxPanel().setPanelEnabled(enable);
		}
	}
}
