/*
 * Provides the line section of the shape style dialog. Three radio buttons choose no line, solid
 * line or gradient line, and a content area under them shows the matching color/transparency or
 * gradient sub-panel. Selecting a button calls refreshPanel, which caches the current values of
 * the shared LineArrowPanel controls; applyMode then rewrites those controls for the new type from
 * the cache or from defaults. The LineArrowPanel is supplied later through setProperties, so it
 * must be set before any selection, restoreState or loadFrom reaches applyMode or syncFields.
 * commitLine writes the chosen type into the color chooser's effect attributes, and
 * loadFrom/saveTo move the type and sub-panel settings through a StyleAttributes object.
 */
package app.align;

import game.commonkit.CellAttributes3;
import emo.doors.AttrTable;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;

import app.props.ColorScheme;

import app.shape.edit.AttLibUtil;

import ui.LayoutMetrics;
import app.ui.toolbar.ComboSizes;

import java.awt.Color;

public class LineTypePanel extends EPanel implements EButtonGroupListener {
   /**
    * True after syncFields is given a negative type; while set, applyMode does not apply the
    * text-mode default width.
    */
   private boolean mixedSelection = false;
   /**
    * Type reselected by restoreState and applied by setProperties; any value outside 0..2,
    * including the initial -1, selects no button.
    */
   protected int savedType = -1;
   private ISolidObject[] objects;
   private EDialog dialog;
   /**
    * Chooses the title text and is passed on to the gradient sub-panel.
    */
   private boolean lineMode;
   private ERadioButton noLineButton;
   /**
    * These three flags are the enabled states that restoreState applies to the three type buttons.
    */
   protected boolean noLineAllowed;
   private ERadioButton solidLineButton;
   protected boolean solidLineAllowed;
   private ERadioButton gradientLineButton;
   protected boolean gradientLineAllowed;
   private EButtonGroup lineTypeGroup;
   private EPanel contentPanel;
   protected ColorTransparencyPanel solidPanel;
   private GradientEditPanel gradientPanel;
   private LineArrowPanel effectSettings;
   /**
    * Cache of the line-settings controls, filled by refreshPanel and syncFields and written back
    * by applyMode; an index of -1 means nothing was selected.
    */
   private float lineWidth;
   private int typeIndex;
   private int opacityIndex;
   private int dashIndex;
   private int capIndex;
   private int joinIndex;
   private int endIndex;
   private int startIndex;
   private int endCapIndex;
   /**
    * Set once type 0 has blanked the line-settings controls; from then on refreshPanel skips its
    * capture, so the blanks cannot overwrite the cached values.
    */
   private boolean cleared;
   /**
    * Enabled state given to the arrow controls whenever a line type switches the other controls on
    * or off.
    */
   private boolean editable;
   /**
    * Copy of savedType made by restoreState.
    */
   private int currentType;

   /**
    * Builds the whole component tree at once; the line-settings panel is not available until
    * setProperties supplies it.
    */
   public LineTypePanel(EDialog dialog, boolean lineMode) {
      this.dialog = dialog;
      this.lineMode = lineMode;
      this.initialize();
   }

   private void initialize() {
      this.buildLayout();
      this.initListeners();
      this.initModels();
   }

   /**
    * Places every child at absolute coordinates under a null layout, moving top down one row per
    * control, so adding a row means shifting every row below it.
    */
   private void buildLayout() {
      this.setLayout(null);
      int left = LayoutMetrics.margin;
      int top = LayoutMetrics.gap;
      ELabel titleLabel = new ELabel(this.lineMode ? "线条" : "文本边框");
      titleLabel.setFont(SpinnerUtil.getUiFont(UIConstants.OS));
      titleLabel.added(this, LayoutMetrics.margin, top);
      top += LayoutMetrics.titleHeight + LayoutMetrics.gap;
      // The no-line button starts selected.
      this.noLineButton = new ERadioButton("无线条(N)", true, 'N');
      this.noLineButton.added(this, left, top);
      top += LayoutMetrics.rowHeight;
      this.solidLineButton = new ERadioButton("实线(S)", false, 'S');
      this.solidLineButton.added(this, left, top);
      top += LayoutMetrics.rowHeight;
      this.gradientLineButton = new ERadioButton("渐变线(G)", false, 'G');
      this.gradientLineButton.added(this, left, top);
      // The group makes the three buttons exclusive and reports each choice to selected, with this
      // panel as the listener.
      this.lineTypeGroup = new EButtonGroup(new ERadioButton[]{this.noLineButton, this.solidLineButton, this.gradientLineButton}, this.dialog, this);
      top += LayoutMetrics.rowHeight + LayoutMetrics.gap;
      this.contentPanel = new EPanel();
      // The content area is indented by one row height so the sub-panels sit under the button
      // labels.
      this.contentPanel.added(this, left + LayoutMetrics.rowHeight, top);
      this.contentPanel.setSize(ComboSizes.comboDropWidth - LayoutMetrics.margin - LayoutMetrics.rowHeight, ComboSizes.comboPopupWidth);
      // Both sub-panels are created here but only attached to contentPanel while their type is
      // shown.
      this.solidPanel = new ColorTransparencyPanel(this.dialog);
      this.gradientPanel = new GradientEditPanel(this.dialog, this.lineMode, false);
      this.setSize(ComboSizes.comboDropWidth, ComboSizes.comboListWidth);
   }

   private void initListeners() {
   }

   private void initModels() {
   }

   @Override
   public void selected(EButtonGroup group, int index) {
      // Events from any other group are ignored; the index is 0 for none, 1 for solid and 2 for
      // gradient.
      if (group == this.lineTypeGroup) {
         this.refreshPanel(index);
      }
   }

   /**
    * Detaches the current sub-panel, captures the line settings unless type 0 has blanked them,
    * then rewrites them for the new type.
    */
   protected void refreshPanel(int type) {
      this.contentPanel.removeAll();
      if (!this.cleared) {
         // A blank width keeps the previously cached width instead of reading a value from an
         // empty editor.
         boolean widthBlank = this.effectSettings.getWidthSpinner().getEditorValue().trim().length() == 0;
         if (!widthBlank) {
            this.lineWidth = (float)this.effectSettings.getWidthSpinner().getValue();
         }

         this.typeIndex = this.effectSettings.getCompositeAction().getSelectedIndex();
         this.opacityIndex = this.effectSettings.getShortDashAction().getSelectedIndex();
         this.dashIndex = this.effectSettings.getEndTypeCombo().getSelectedIndex();
         this.capIndex = this.effectSettings.getJoinTypeCombo().getSelectedIndex();
         this.joinIndex = this.effectSettings.getFrontArrowAction().getSelectedIndex();
         this.endIndex = this.effectSettings.getFrontSizeAction().getSelectedIndex();
         this.startIndex = this.effectSettings.getBackArrowAction().getSelectedIndex();
         this.endCapIndex = this.effectSettings.getBackSizeAction().getSelectedIndex();
      }

      this.applyMode(type);
      // updateUI makes the removal, or the sub-panel attached by applyMode, show on screen.
      this.contentPanel.updateUI();
   }

   /**
    * Type 0 blanks and disables the shared controls; type 1 shows the solid sub-panel and restores
    * cached or default values; type 2 does the same with the gradient sub-panel. Any other type,
    * such as -1, only reaches the final default-width check, which needs 1 or 2, so nothing
    * changes.
    */
   private void applyMode(int type) {
      // Read before any branch touches the spinner, so it reflects what the editor held when the
      // call began.
      boolean widthBlank = this.effectSettings.getWidthSpinner().getEditorValue().trim().length() == 0;
      // In text mode a newly enabled line gets the default width when none is entered
      boolean useDefaultWidth = ((ShapeStyleDialog)this.dialog).isTextMode() && !this.mixedSelection && (type == 1 || type == 2);
      // Each combo is set to -1 so no item shows, and cleared stops refreshPanel from caching
      // these blanks.
      if (type == 0) {
         this.effectSettings.getWidthSpinner().setValue("");
         this.effectSettings.getCompositeAction().setSelectedIndex(-1);
         this.effectSettings.getShortDashAction().setSelectedIndex(-1);
         this.effectSettings.getEndTypeCombo().setSelectedIndex(-1);
         this.effectSettings.getJoinTypeCombo().setSelectedIndex(-1);
         this.effectSettings.getFrontArrowAction().setSelectedIndex(-1);
         this.effectSettings.getFrontSizeAction().setSelectedIndex(-1);
         this.effectSettings.getBackArrowAction().setSelectedIndex(-1);
         this.effectSettings.getBackSizeAction().setSelectedIndex(-1);
         this.cleared = true;
         this.effectSettings.setControlsEnabled(false);
         this.effectSettings.setArrowsEnabled(false);
      } else if (type == 1) {
         if (this.solidPanel != null) {
            this.solidPanel.added(this.contentPanel, 0, 0);
         }

         // If the chooser has no real color, or has one but no color, it is reset to a null color
         // while keeping its current scheme and extra value, and the real color is then read
         // again.
         if (this.solidPanel.colorChooser.getRealColor() == null) {
            this.solidPanel.colorChooser.setColor(null);
            this.solidPanel.colorChooser.setEffectColor(null, this.solidPanel.colorChooser.getScheme(), this.solidPanel.colorChooser.getExtra());
            this.solidPanel.colorChooser.getRealColor();
         } else if (this.solidPanel.colorChooser.getColor() == null) {
            this.solidPanel.colorChooser.setColor(null);
            this.solidPanel.colorChooser.setEffectColor(null, this.solidPanel.colorChooser.getScheme(), this.solidPanel.colorChooser.getExtra());
            this.solidPanel.colorChooser.getRealColor();
         }

         // The self-comparison is false only for NaN, so a NaN cached width is never written; in
         // text mode the width is instead left to the default check at the end.
         if (!useDefaultWidth && this.lineWidth == this.lineWidth) {
            this.effectSettings.getWidthSpinner().setValue(this.lineWidth);
         }

         // A cached -1 becomes a default: index 0 for the first combo and 100 for the second.
         this.effectSettings.getCompositeAction().setSelectedIndex(this.typeIndex == -1 ? 0 : this.typeIndex);
         this.effectSettings.getShortDashAction().setSelectedIndex(this.opacityIndex == -1 ? 100 : this.opacityIndex);
         // A non-positive cached width forces end type and join type to 0; otherwise a cached
         // choice is restored only if one exists. For example, lineWidth 0 sets both to 0 whatever
         // dashIndex holds.
         if (this.lineWidth <= 0.0F) {
            this.effectSettings.setEndType(0);
            this.effectSettings.setJoinType(0);
         } else {
            if (this.dashIndex != -1) {
               this.effectSettings.getEndTypeCombo().setSelectedIndex(this.dashIndex);
            }

            if (this.capIndex != -1) {
               this.effectSettings.getJoinTypeCombo().setSelectedIndex(this.capIndex);
            }
         }

         // The arrow combos receive the cached indices as they are, including -1 for no selection.
         this.effectSettings.getFrontArrowAction().setSelectedIndex(this.joinIndex);
         this.effectSettings.getFrontSizeAction().setSelectedIndex(this.endIndex);
         this.effectSettings.getBackArrowAction().setSelectedIndex(this.startIndex);
         this.effectSettings.getBackSizeAction().setSelectedIndex(this.endCapIndex);
         this.effectSettings.setControlsEnabled(true);
         // The main controls are always enabled for a line, while the arrows follow editable.
         this.effectSettings.setArrowsEnabled(this.editable);
      } else if (type == 2) {
         // A NaN cached width becomes 0.75; a cached 1.5 is written unchanged.
         this.effectSettings.getWidthSpinner().setValue(this.lineWidth != this.lineWidth ? 0.75 : this.lineWidth);
         this.effectSettings.getCompositeAction().setSelectedIndex(this.typeIndex == -1 ? 0 : this.typeIndex);
         this.effectSettings.getShortDashAction().setSelectedIndex(this.opacityIndex == -1 ? 100 : this.opacityIndex);
         // With a positive width the cached index, or 0 when it is -1, is used; a width of 0 or
         // less sets both combos to 0. For example, lineWidth 1 with dashIndex -1 selects 0.
         this.effectSettings.getEndTypeCombo().setSelectedIndex(this.lineWidth > 0.0F ? (this.dashIndex == -1 ? 0 : this.dashIndex) : 0);
         this.effectSettings.getJoinTypeCombo().setSelectedIndex(this.lineWidth > 0.0F ? (this.capIndex == -1 ? 0 : this.capIndex) : 0);
         if (this.gradientPanel != null) {
            this.gradientPanel.added(this.contentPanel, 0, 0);
         }

         this.effectSettings.setControlsEnabled(true);
         this.effectSettings.setArrowsEnabled(this.editable);
      }

      // Only in text mode, with no mixed selection, for type 1 or 2, and when the width editor was
      // empty at entry does a new line get 0.75.
      if (useDefaultWidth && widthBlank) {
         this.effectSettings.getWidthSpinner().setValue(0.75);
      }

   }

   /**
    * Detaches whatever sub-panel is shown and attaches the solid one, without touching the line
    * settings or the selected button.
    */
   protected void showSolidPanel() {
      this.contentPanel.removeAll();
      if (this.solidPanel != null) {
         this.solidPanel.added(this.contentPanel, 0, 0);
      }

   }

   /**
    * Leaves the content area empty; the button selection stays as it is.
    */
   protected void clearPanel() {
      this.contentPanel.removeAll();
   }

   /**
    * Copies the current line settings into the cache, keeping the previous value wherever the
    * width is blank or a combo is at -1. It then attaches the sub-panel for the type and records a
    * negative type as a mixed selection. Types 0 and -1 also disable the main controls, while the
    * arrows follow editable.
    */
   protected void syncFields(int type) {
      if (this.effectSettings.getWidthSpinner().getEditorValue().trim().length() != 0) {
         this.lineWidth = (float)this.effectSettings.getWidthSpinner().getValue();
      }

      int selected = this.effectSettings.getEndTypeCombo().getSelectedIndex();
      if (selected != -1) {
         this.dashIndex = selected;
      }

      selected = this.effectSettings.getJoinTypeCombo().getSelectedIndex();
      if (selected != -1) {
         this.capIndex = selected;
      }

      selected = this.effectSettings.getCompositeAction().getSelectedIndex();
      if (selected != -1) {
         this.typeIndex = selected;
      }

      selected = this.effectSettings.getShortDashAction().getSelectedIndex();
      if (selected != -1) {
         this.opacityIndex = selected;
      }

      selected = this.effectSettings.getFrontArrowAction().getSelectedIndex();
      if (selected != -1) {
         this.joinIndex = selected;
      }

      selected = this.effectSettings.getFrontSizeAction().getSelectedIndex();
      if (selected != -1) {
         this.endIndex = selected;
      }

      selected = this.effectSettings.getBackArrowAction().getSelectedIndex();
      if (selected != -1) {
         this.startIndex = selected;
      }

      selected = this.effectSettings.getBackSizeAction().getSelectedIndex();
      if (selected != -1) {
         this.endCapIndex = selected;
      }

      // Unlike refreshPanel, this method does not empty contentPanel before attaching.
      if (type == 1) {
         if (this.solidPanel != null) {
            this.solidPanel.added(this.contentPanel, 0, 0);
         }
      } else if (type == 2 && this.gradientPanel != null) {
         // The gradient settings are refilled from the properties shared by the dialog's selected
         // objects only when the solid sub-panel has an attribute table.
         if (this.solidPanel.document != null) {
            ISolidObject[] selectedObjects = ((ShapeStyleDialog)this.dialog).getSelectedObjects();
            this.gradientPanel.restoreState(AttLibUtil.gatherSharedProperties(selectedObjects));
         }

         this.gradientPanel.added(this.contentPanel, 0, 0);
      }

      this.contentPanel.updateUI();
      // Any negative type counts as mixed, not only -1.
      this.mixedSelection = type < 0;
      if (type == 0 || type == -1) {
         this.effectSettings.setControlsEnabled(false);
         this.effectSettings.setArrowsEnabled(this.editable);
      }

   }

   /**
    * Any index other than 0 counts as a line, including the -1 used when no button is selected.
    */
   protected boolean hasLine() {
      if (this.lineTypeGroup.getSelectIndex() != 0) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Pushes the chosen type into the solid chooser's effect attributes. No line resets the effect;
    * gradient encodes the whole gradient state into the attribute table; solid clears any shading
    * and updates the transparency.
    */
   public void commitLine() {
      int selectIndex = this.lineTypeGroup.getSelectIndex();
      int attrKind;
      int effectLib;
      AttrTable table;
      float transparency;
      boolean changed;
      if (selectIndex == 0) {
         this.solidPanel.colorChooser.resetEffect();
      } else if (selectIndex == 2) {
         // Each CellAttributes3 setter returns the effect index to use next, so the calls must
         // stay chained in this order and only the final index goes to the chooser.
         attrKind = 268435479;
         effectLib = this.solidPanel.colorChooser.getEffectLib();
         table = this.solidPanel.document;
         // State slots 0 to 3 feed the shading, pattern, border-width and border-offset setters,
         // and slots 4 to 8 feed the gradient encoder, so their order must match saveState.
         Object[] state = this.gradientPanel.saveState();
         effectLib = CellAttributes3.setShadingIndex(table, attrKind, effectLib, (Integer)state[0]);
         effectLib = CellAttributes3.setPatternBits(table, attrKind, effectLib, (int[])state[1]);
         effectLib = CellAttributes3.setBorderWidth(table, attrKind, effectLib, (Integer)state[2]);
         effectLib = CellAttributes3.setBorderOffset(table, attrKind, effectLib, (Integer)state[3]);
         effectLib = CellAttributes3.encodeStopsGradient(table, attrKind, effectLib, selectIndex, (Color[])state[4], (int[])state[7], (ColorScheme[])state[8], (int[])state[6], (float[])state[5], 0, 0, 0, 0);
         this.solidPanel.colorChooser.setTextureIndex(effectLib, null);
      } else {
         attrKind = 268435479;
         effectLib = this.solidPanel.colorChooser.getEffectLib();
         table = this.solidPanel.document;
         transparency = this.solidPanel.getTransparency();
         // Nothing is written when the chooser's effect index is 0 or below.
         if (effectLib > 0) {
            changed = false;
            // A solid line keeps no shading, so any set shading index is cleared to -1.
            if (CellAttributes3.getShadingIndex(table, 268435479, effectLib) != -1) {
               effectLib = CellAttributes3.setShadingIndex(table, 268435479, effectLib, -1);
               changed = true;
            }

            if (CellAttributes3.getTransparency(table, attrKind, effectLib) != transparency) {
               // Transparency is stored truncated to an int; for example, 37.8 becomes 37.
               effectLib = CellAttributes3.setTransparency(table, attrKind, effectLib, (int)transparency);
               changed = true;
            }

            // The chooser is handed a new effect index only when one of the two setters actually
            // ran.
            if (changed) {
               this.solidPanel.colorChooser.setEffectIndex(effectLib);
            }
         }
      }

   }

   private void setTypeButtonsDisabled(boolean disabled) {
      this.noLineButton.setEnabled(!disabled);
      this.solidLineButton.setEnabled(!disabled);
      this.gradientLineButton.setEnabled(!disabled);
   }

   /**
    * Enables or disables all three type buttons together.
    */
   public void setTypeButtonsEnabled(boolean enabled) {
      this.setTypeButtonsDisabled(!enabled);
   }

   /**
    * Detaches this panel from its group before dropping the group, and releases both sub-panels.
    * The panel cannot be used afterwards, since every field it relies on is null.
    */
   protected void releaseResources() {
      this.dialog = null;
      this.objects = null;
      this.noLineButton = null;
      this.solidLineButton = null;
      this.gradientLineButton = null;
      if (this.lineTypeGroup != null) {
         this.lineTypeGroup.removeEButtonGroupListener(this);
         this.lineTypeGroup = null;
      }

      this.effectSettings = null;
      if (this.contentPanel != null) {
         this.contentPanel.removeAll();
         this.contentPanel = null;
      }

      if (this.solidPanel != null) {
         this.solidPanel.release();
         this.solidPanel = null;
      }

      if (this.gradientPanel != null) {
         this.gradientPanel.release();
         this.gradientPanel = null;
      }

   }

   /**
    * Reselects savedType, mapping anything outside 0..2 to -1 so that no button is chosen, and
    * reapplies the allowed flags. It then syncs with the raw saved type, so a negative value marks
    * the selection as mixed.
    */
   public void restoreState() {
      this.currentType = this.savedType;
      int index = this.currentType >= 0 && this.currentType <= 2 ? this.currentType : -1;
      this.lineTypeGroup.setSelectIndex(index);
      this.noLineButton.setEnabled(this.noLineAllowed);
      this.solidLineButton.setEnabled(this.solidLineAllowed);
      this.gradientLineButton.setEnabled(this.gradientLineAllowed);
      this.syncFields(this.currentType);
   }

   public void setObjects(ISolidObject[] objects) {
      this.objects = objects;
   }

   /**
    * Gradient changes are checked only when the solid sub-panel reports none.
    */
   protected boolean hasChanges() {
      if (this.solidPanel.isModified()) {
         return true;
      } else {
         return this.gradientPanel.isModified();
      }
   }

   /**
    * Only the button selection changes; unlike loadFrom, neither the cache nor the sub-panels are
    * refreshed.
    */
   public void loadSelection(StyleAttributes attributes) {
      int type = attributes.getPadding();
      this.lineTypeGroup.setSelectIndex(type);
   }

   /**
    * The padding value carries the line type here. It selects the button and syncs the cache and
    * sub-panel, and then both sub-panels load their own settings.
    */
   protected void loadFrom(StyleAttributes attributes) {
      int type = attributes.getPadding();
      this.lineTypeGroup.setSelectIndex(type);
      this.syncFields(type);
      this.solidPanel.loadStyle(attributes);
      this.gradientPanel.loadFromParams(attributes);
   }

   /**
    * Stores the selected type in the padding value; only the active sub-panel writes its settings,
    * so no line or no selection saves the type alone.
    */
   protected void saveTo(StyleAttributes attributes) {
      int type = this.lineTypeGroup.getSelectIndex();
      attributes.setPadding(type);
      if (type == 1) {
         this.solidPanel.saveStyle(attributes);
      } else if (type == 2) {
         this.gradientPanel.saveToParams(attributes);
      }

   }

   /**
    * Must be called before any selection change, because refreshPanel, applyMode and syncFields
    * all read these settings. The saved type is applied at once, and a value outside 0..2 leaves
    * the controls unchanged.
    */
   protected void setProperties(LineArrowPanel settings) {
      this.effectSettings = settings;
      int index = this.savedType >= 0 && this.savedType <= 2 ? this.savedType : -1;
      this.applyMode(index);
   }

   public EButtonGroup getLineTypeGroup() {
      return this.lineTypeGroup;
   }

   /**
    * Takes effect the next time a line type resets the arrow controls' enabled state.
    */
   public void setEditable(boolean editable) {
      this.editable = editable;
   }
}
