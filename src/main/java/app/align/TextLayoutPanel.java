/*
 * Panel where the user picks a wrap style from five icon boxes and a horizontal alignment from
 * four radios. Its backing BarcodeState comes from an ObjectLayoutSync built on the dialog's
 * selection, or is passed in. After building the controls, refreshState enables them only for
 * anchor style index 2 or less with no locked object, and loadSettings copies the state into the
 * groups. saveSettings writes the selections back with sticky change flags, and applySettings
 * hands the state to the sync. The Advanced button saves, opens ImageOptionsDialog on the same
 * state, then reloads.
 */
package app.align;

import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.system.ImageLoader;

import app.layout3.ObjectLayoutSync;
import app.layout3.LayoutOptions;
import app.layout3.BarcodeState;
import ui.controls.AlignIconButton;
import app.align.AlignIconUi;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.ShapeUtil;
import app.shape.edit.ShapeUtils;
import ui.LayoutMetrics;
import ui.icon.DrawSurface;
import ui.panel.PanelMetrics;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Panel with the wrap style and horizontal alignment options of the selected objects.
 */
public class TextLayoutPanel extends EPanel implements ActionListener, EButtonGroupListener {

	private static final long serialVersionUID = 1L;
	private ShapeStyleDialog dialog;
	private ImageOptionsDialog advancedDialog;
	private TextEditor document;
	private ObjectLayoutSync presetHolder;
	private BarcodeState settings;
	private AlignIconUi boxUI;
	private AlignIconButton[] styleBoxes;
	private ELabel[] titleLabels;
	private EButtonGroup styleGroup;
	private ERadioButton[] alignRadios;
	private EButtonGroup alignGroup;
	private EButton advancedButton;
	private int gap = PanelMetrics.panelWidth + LayoutMetrics.extraWidth - 2 * LayoutMetrics.leftMargin;
	/**
	 * Follows the last pick in styleGroup: true only when box 4 was chosen; it starts true before
	 * any pick.
	 */
	private boolean wrapEnabled = true;
	/**
	 * Group indices captured at the end of loadSettings; isModified compares the current
	 * selections against them.
	 */
	private int savedStyleIndex, savedAlignIndex;
	private LineTypePanel callback;
	private boolean allowEdit;
	 public TextLayoutPanel(ShapeStyleDialog dlg, TextEditor doc, LineTypePanel mgr, boolean canEdit) {
		 dialog = dlg;
	        document = doc;
	        presetHolder = new ObjectLayoutSync(dialog.getSelectedObjects());
	        settings = presetHolder.getState();
	        callback = mgr;
	        allowEdit = canEdit;
	        buildControls();
	        refreshState();
	    }
	/**
	 * Uses the given state rather than the sync's own, but still builds the sync for applySettings
	 * and the advanced dialog.
	 */
	public TextLayoutPanel(ShapeStyleDialog owner, TextEditor document, BarcodeState SASettings, LineTypePanel callback, boolean allowEdit) {
        this.dialog = owner;
        this.document = document;
        presetHolder = new ObjectLayoutSync(this.dialog.getSelectedObjects());
        settings = SASettings;
        this.callback = callback;
        this.allowEdit = allowEdit;
        buildControls();
        refreshState();
    }
	    private void buildControls() {
	        FontMetrics fontMetrics = getFontMetrics(UIConstants.FONT);
	        int x = LayoutMetrics.leftMargin;
	        int y = LayoutMetrics.topMargin;
	        ELabel label = new ELabel("版式");
	        label.setFont(SpinnerUtil.getTitleFont(UIConstants.OS));
	        label.added(this, x, y);
	        y += LayoutMetrics.rowHeight + LayoutMetrics.topMargin;
	        new ETitle("环绕样式", LayoutMetrics.titleWidth).added(this, LayoutMetrics.leftMargin, y);
	        y += LayoutMetrics.rowHeight + LayoutMetrics.topMargin;
	        if (this.boxUI == null) {
	            this.boxUI = new AlignIconUi((byte) 3);
	        }
	        styleBoxes = new AlignIconButton[5];
	        titleLabels = new ELabel[5];
	        for (int i = 0; i < 5; i++) {
	            char k = LayoutOptions.altCodes[i];
	            // Box i shows wrap type altIndexMap2[i]; saveSettings maps box indices back
	            // through the same table.
	            styleBoxes[i] = new AlignIconButton(k, false, LayoutOptions.altIndexMap2[i]);
	            styleBoxes[i].setUI(this.boxUI);
	            styleBoxes[i].setBadgeIcon(ImageLoader.getIcon(6543 + LayoutOptions.altIndexMap2[i]));
	            // first row holds three boxes, the second row two boxes at the outer columns
	            int boxX = DrawSurface.iconGap + (i < 3 ? i % 3 : 2 * (i % 3)) * (DrawSurface.iconWidth + DrawSurface.iconGap);
	            // Row is i / 3: boxes 0 to 2 sit in row 0 and boxes 3 and 4 in row 1, which is one
	            // icon height, a label row and two top margins lower.
	            int boxY = y + i / 3 * (DrawSurface.iconHeight + LayoutMetrics.rowHeight + 2 * LayoutMetrics.topMargin);
	            styleBoxes[i].added(this, boxX, boxY, DrawSurface.iconWidth, DrawSurface.iconHeight, dialog);
	            String s = LayoutOptions.wrapTypeLabels[LayoutOptions.altIndexMap2[i]];
	            styleBoxes[i].setHelpText(s.substring(0, s.length() - 3));
	            int sw = fontMetrics.stringWidth(s);
	            // The label is centred under its box by (iconWidth - textWidth) / 2, which shifts
	            // it left of the box when the text is wider than the icon.
	            int labelX = boxX + (DrawSurface.iconWidth - sw) / 2;
	            int labelY = boxY + (DrawSurface.iconHeight + LayoutMetrics.topMargin);
	            titleLabels[i] = new ELabel(s, k);
	            titleLabels[i].added(this, labelX, labelY);
	        }
	        // Listening here lets selected() react to wrap picks; alignGroup below is created
	        // without this panel as its listener.
	        styleGroup = new EButtonGroup(styleBoxes, dialog, this);
	        int alignY = 2 * DrawSurface.iconHeight + 3 * LayoutMetrics.rowHeight + y;
	        new ETitle("水平对齐方式", LayoutMetrics.titleWidth).added(this, LayoutMetrics.leftMargin, alignY);
	        int radioY = alignY + (LayoutMetrics.rowHeight + LayoutMetrics.topMargin);
	        alignRadios = new ERadioButton[4];
	        int radioX = 2 * LayoutMetrics.leftMargin;
	        for (int i = 0, length = alignRadios.length; i < length; i++) {
	            // Radio 3 starts selected; loadSettings also uses it for mixed or out-of-range
	            // alignment.
	            alignRadios[i] = new ERadioButton(LayoutOptions.alignLabels[i], i == 3, LayoutOptions.alignKeys[i]);
	            alignRadios[i].added(this, radioX, radioY);
	            // Each next radio starts after the previous one's mark, its label width and one
	            // margin.
	            radioX = radioX + DrawSurface.markWidth + fontMetrics.stringWidth(LayoutOptions.alignLabels[i]) + LayoutMetrics.leftMargin;
	        }
	        alignGroup = new EButtonGroup(alignRadios, dialog, null);
	        int width = DrawSurface.markWidth + fontMetrics.stringWidth("高级(A)...");
	        // The Advanced button is never narrower than the standard button width.
	        width = width < LayoutMetrics.buttonWidth ? LayoutMetrics.buttonWidth : width;
	        advancedButton = new EButton("高级(A)...", 'A');
	        advancedButton.added(this, x, 2 * DrawSurface.iconHeight + 6 * LayoutMetrics.rowHeight + y
	            - LayoutMetrics.topMargin, width, dialog);
	        advancedButton.addActionListener(this);
	    }

	    public void refreshState() {
	        // The shared box UI draws all five icons, so every box is repainted after its
	        // direction changes.
	        this.boxUI.setDirection(settings.getDirection());
	        for (int i = 0; i < 5; i++) {
	            styleBoxes[i].repaint();
	        }
	        ISolidObject[] objs = this.dialog.getSelectedObjects();
	        // Only objs[0] decides the anchor area, so the dialog must have at least one selected
	        // object.
	        int area = EditorHelper.getStyleIndex(EditorHelper.getAnchorPosition(document, objs[0]));
	        if (area <= 2) {
	            setControlsEnabled(true);
	            loadSettings();
	            for (int i = 0, length = objs.length; i < length; i++) {
	                // Settings are loaded first; any texture shape with wrap locked, or any object
	                // with layout locked, then disables all controls and clears the wrap
	                // selection.
	                if ( (ShapeUtil.isTextureShapeType(objs[i].getShapeType()) && ShapeUtils.isWrapLocked(objs[i])) || (ShapeUtils.isLayoutLocked(objs[i]))) {
	                	setControlsEnabled(false);
	                    break;
	                }
	            }
	    
	        } else {
	            setControlsEnabled(false);
	        }
	    }

	    public void setControlsEnabled(boolean enabled) {
	        if (!enabled) {
	            // Clearing the wrap selection to -1 makes saveSettings leave the layout type
	            // untouched.
	            styleGroup.setSelectIndex(-1);
	        }
	        styleGroup.setEnabled(enabled);
	        alignGroup.setEnabled(enabled);
	        advancedButton.setEnabled(enabled);
	    }

	    /**
	     * Unlike setControlsEnabled, only the first wrap box is toggled and no selection is
	     * cleared.
	     */
	    public void setPanelEnabled(boolean enabled) {
	        setFirstStyleEnabled(enabled);
	        alignGroup.setEnabled(enabled);
	        advancedButton.setEnabled(enabled);
	    }

	    public void loadSettings() {
	        // Box 0 stays enabled only if it already was, exactly one object is selected and that
	        // object's type is not 28.
	        setFirstStyleEnabled(styleBoxes[0].isEnabled() && dialog.getSelectedObjects().length == 1 && (dialog.getSelectedObjects()[0].getObjectType()!=28)  );
	        // Layout type -1 clears the wrap selection; any other type is turned into a box index
	        // through altTypeMap, and box 0 also disables alignment.
	        styleGroup.setSelectIndex(settings.getLayoutType() == -1 ? -1 : LayoutOptions.altTypeMap[settings.getLayoutType()]);
	        if (settings.getLayoutType() != -1) {
	            alignGroup.setEnabled(LayoutOptions.altTypeMap[settings.getLayoutType()] != 0);
	        }
	        // Mixed alignment or a value outside 0..2 selects radio 3; for example alignment 1
	        // selects radio 1, while -1 or 5 select radio 3.
	        if (settings.isHorAlignTypeMixed()) {
	            alignGroup.setSelectIndex(3);
	        } else {
	            alignGroup
	                .setSelectIndex(settings.getHorizontalAlign() != -1 && settings.getHorizontalAlign() <= 2 ? settings.getHorizontalAlign() : 3);
	        }
	        savedStyleIndex = styleGroup.getSelectIndex();
	        savedAlignIndex = alignGroup.getSelectIndex();
	    }

	    @Override
	    public void selected(EButtonGroup buttonGroup, int index) {
	        if (buttonGroup == styleGroup) {
	            // Box 0 disables alignment and the dialog's text input; any other box turns both
	            // back on.
	            if(index == 0){
	                alignGroup.setEnabled(false);
	            }else{
	                alignGroup.setEnabled(true);
	            }
	            wrapEnabled = (index == 4);
	            dialog.setTextInputEnabled(index != 0);
	        }
	    }

	    @Override
	    public void actionPerformed(ActionEvent e) {
	        if (e.getSource() == advancedButton) {
	            // Saving first lets the advanced dialog start from the current choices; reloading
	            // afterwards shows what it left in the shared state.
	            saveSettings();
	            advancedDialog = new ImageOptionsDialog(document.getMainControl(), dialog, true, presetHolder, settings);
	            loadSettings();
	            ((ShapeStyleDialog) dialog).ok.requestFocus();
	        }
	    }

	    ImageOptionsDialog getAdvancedDialog() {
	        return advancedDialog;
	    }

	    public void saveSettings() {
	        // Nothing is written for a cleared wrap selection or for radio 3. Change flags are
	        // sticky: once true they stay true, and otherwise they turn true only when the new
	        // value differs from the stored one.
	        if (styleGroup.getSelectIndex() != -1) {
	            settings.setLayoutTypeChanged(settings.isLayoutTypeChanged() || settings.getLayoutType() != LayoutOptions.altIndexMap2[styleGroup.getSelectIndex()]);
	            settings.setLayoutType(LayoutOptions.altIndexMap2[styleGroup.getSelectIndex()]);
	        }
	        if (alignGroup.getSelectIndex() != -1 && alignGroup.getSelectIndex() != 3) {
	            settings.setHorizontalAlignChanged(settings.isHorizontalAlignChanged() || settings.getHorizontalAlign() != alignGroup.getSelectIndex());
	            settings.setHorizontalAlign(alignGroup.getSelectIndex());
	        }
	    }

	    public void applySettings() {
	        // Saving first makes sure the sync applies the latest on-screen selections.
	        saveSettings();
	        presetHolder.applyState(document.getDocument().getAppContext(), settings);
	    }

	    private void setFirstStyleEnabled(boolean enabled) {
	        this.styleBoxes[0].setEnabled(enabled);
	    }

	    public boolean isWrapAroundSelected() {
	        return wrapEnabled;
	    }

	    public boolean saveAndCheckModified() {
	        saveSettings();
	        return settings.hasChanges();
	    }

	    public BarcodeState getSettings() {
	        return settings;
	    }

	    public int getStyleIndex() {
	        return styleGroup.getSelectIndex();
	    }

	    /**
	     * Drops references, disposes any advanced dialog and unregisters this panel from the style
	     * group and the Advanced button. Other methods dereference these fields, so the panel is
	     * not usable afterwards.
	     */
	    public void releaseResources() {
	        dialog = null;
	        if (advancedDialog != null)
	            advancedDialog.dispose();
	        advancedDialog = null;
	        document = null;
	        presetHolder = null;
	        settings = null;
	        boxUI = null;
	        styleBoxes = null;
	        titleLabels = null;
	        if (styleGroup != null)
	            styleGroup.removeEButtonGroupListener(this);
	        styleGroup = null;
	        alignRadios = null;
	        alignGroup = null;
	        if (advancedButton != null)
	            advancedButton.removeActionListener(this);
	        advancedButton = null;
	        callback = null;
	    }

	    /**
	     * Whether the selected wrap style or alignment differs from the loaded settings.
	     *
	     * @return boolean
	     */
	    protected boolean isModified() {
	        // The baseline is the last loadSettings, including the reload after the advanced
	        // dialog closes.
	        if (savedStyleIndex != styleGroup.getSelectIndex()) {
	            return true;
	        }
	        if (savedAlignIndex != alignGroup.getSelectIndex()) {
	            return true;
	        }
	        return false;
	    }

	}
