/*
 * Builds and lays out a scrolling task-pane panel. Its collapsible sections depend on a view mode
 * read from the owning ObjectTaskPane and on a panel type resolved from the current selection.
 * rebuildControls creates the header ToggleButtons for that type and fetches one flat array of
 * components through MenuItemData.getComponents. doLayout then calls the row methods in a fixed
 * order; each row takes its run of that array through the shared controlIndex cursor and returns
 * the next free y. The boolean array from AlignParams records which sections are expanded, and
 * header clicks in actionPerformed flip an entry and lay the panel out again.
 */
package app.fill2;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EComboItem;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.ebeans.data.MenuItemData;
import emo.ebeans.taskpane.ETPComboBox;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import game.commonkit.ShapeObjectUtils;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import app.shape.edit.AttLibUtil;
import ui.LayoutMetrics;
import app.ui.style.BorderMetrics;
import app.ui.style.StyleMetrics;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.DocumentPane;
import g.a9.view.DocumentPanel;
import app.editor.input.DocumentViewUtils;
import app.editor.input.SelectionUtil;
import app.contentcontrol.ContentControls;
import app.preview.PreviewController;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.strings2.CellImageKeys;
import app.comment.FormatMenuPanel;
import app.comment.StylePanel2;
import app.shape.picture.ui.ScrollPane;
import app.shape.picture.ui.ToggleButton;
import app.border2.ShapeAttributes;
import app.border2.TableHelper;
import app.layout.align.BorderApplier;
import app.layout.page.ShapeNode;
import app.layout.methods.TableAttributeMethods;
import app.kernel.methods.AttributeMethods;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

/**
 * The panel registers itself as the ActionListener of its header buttons and of the style and
 * table combos, so one actionPerformed serves all of them by comparing the event source with each
 * field in turn.
 */
public class DynamicTaskPanel extends EPanel implements ITaskPanel, ActionListener {
   /**
    * Application context supplying the active view, editor, shape mediator, options and attribute
    * state. releaseResources sets it to null, so layout and action handling have to stop once
    * willBeRemoved has run.
    */
   private AppContext2 document;
   /**
    * Supplies the view mode at construction and on refresh, and gets updatePanels after each
    * action event that is not cut short.
    */
   private ObjectTaskPane owner;
   /**
    * Active text editor, captured by rebuildControls only in view mode 1. The font row reads its
    * style manager and the table attribute row looks up the table at its selection start, so both
    * need it set before they lay out.
    */
   private TextEditor sheet;
   /**
    * Inner panel holding every section. doLayout empties and refills it on each pass and sets its
    * preferred size from computedWidth and the final y.
    */
   private EPanel contentPanel;
   private JScrollPane scrollPane;
   /**
    * Flat component array fetched for the current panel type. Its order is a contract with the row
    * methods: each row takes the next run starting at controlIndex. Adding or removing an id in a
    * create method therefore shifts every later section unless the matching row method changes
    * with it.
    */
   private Object[] controls;
   /**
    * Scratch reference to the component being placed; the row methods and layoutGrid overwrite it
    * freely.
    */
   private Component currentControl;
   /**
    * Panel width minus LayoutMetrics.MARGIN, recomputed at the start of each doLayout. Rows use it
    * to choose between one and two columns and to size previews and galleries.
    */
   private int availableWidth;
   private int panelHeight;
   /**
    * Resolved selection type, or -1 when nothing could be resolved or the mode-2 array had an
    * empty slot. Each row method tests it against its own list of accepted types.
    */
   private int panelType;
   /**
    * Mode 0 to 3 as read from the owner. Modes 0 and 3 take the same paths throughout this class
    * except for the editor argument passed when the shape style menu is refreshed.
    */
   private int viewMode;
   /**
    * Scratch count of controls for the run being placed; each row method that uses it sets it
    * first.
    */
   public int rowCount;
   /**
    * Cursor into controls. It is reset to 0 at the start of doLayout and advanced by every row
    * that owns controls, even when that row is collapsed, so the slots of later rows stay where
    * the create methods put them.
    */
   public int controlIndex;
   /**
    * Expanded state per section, indexed by header: 0 to 7 for the view-mode-1 headers, 8 to 19
    * for the shape and table headers, 20 to 25 for the cell headers. Entries 11 and 13 are only
    * set to true by the create methods. Rows draw their contents only while their entry is true.
    */
   private boolean[] sectionVisible;
   private ToggleButton fontButton;
   private ToggleButton textEffectButton;
   private ToggleButton insertButton;
   private ToggleButton alignButton;
   private ToggleButton tableAttrButton;
   private ToggleButton tableStyleButton;
   private ToggleButton tableOpsButton;
   private ToggleButton optionsButton;
   /**
    * Combo of the document's display style names, shown in the font row. It is rebuilt only when
    * the number of names changes; otherwise it is reused and only its selection and enabled state
    * are updated.
    */
   private EComboItem numberFormatCombo;
   /**
    * Two-entry combo built from CellImageKeys.wrapOptions for the table attribute row.
    * actionPerformed compares its selection with the table's checked border state before applying
    * a change.
    */
   private ETPComboBox tableStyleCombo;
   private ImageListCellRenderer comboRenderer;
   /**
    * Icon ids handed to ImageLoader.getIcon for the two images of comboRenderer.
    */
   private static int[] comboColors = new int[]{8512, 8513};
   /**
    * Set by the table combo handler to whether the second wrapOptions entry was chosen; read and
    * written from outside through isSelectedFlag and setSelectedFlag.
    */
   private boolean shapeStyleFlag;
   /**
    * Text effect preview. The view-mode-1 row builds a new one on each layout, while
    * layoutTextEffectRow2 builds it once and afterwards only resizes it.
    */
   private FormatMenuPanel textPreview;
   /**
    * Table style gallery for view mode 1. Its row creates it on first layout, and releaseResources
    * releases it.
    */
   private StylePanel2 tableStylePreview;
   private ToggleButton fontButton2;
   private ToggleButton textButton;
   private ToggleButton cellAttrButton;
   private ToggleButton numberButton;
   private ToggleButton tableOpsButton2;
   private ToggleButton tableAttrButton2;
   /**
    * Chart thumbnail panel for cell types 62 and 63. checkInfo clears it or rebuilds its buttons
    * when the document mode is 0.
    */
   private ThumbnailPanel chartPanel;
   /**
    * Current selection, refreshed in rebuildControls and doLayout. When the first element reports
    * object type 22, the array is replaced by that selection's children.
    */
   private ISolidObject[] selectedObjects;
   private ToggleButton insertButton2;
   private ToggleButton shapeStyleButton;
   private ToggleButton shapeEffectButton;
   private ToggleButton objectAlignButton;
   private ToggleButton textButton2;
   private ToggleButton textEffectButton2;
   private ToggleButton alignButton2;
   private ToggleButton tableAttrButton3;
   private ToggleButton tableStyleButton2;
   private ToggleButton tableOpsButton3;
   /**
    * Effect editor panel used by both shape effect rows; doLayout syncs its selections before
    * every pass.
    */
   private EffectPropertyPanel shapeEffectPanel;
   /**
    * Shape style gallery, kept across layouts and refreshed in place while its icon mode still
    * matches the selection.
    */
   private ShapeStyleMenu shapeStylePanel;
   private EffectGallery tableStylePanel;
   /**
    * Widest extent any placed section needs. It starts from the widest header text, is raised by
    * the rows, and sets the content panel's preferred width.
    */
   private int computedWidth;

   /**
    * The section states and view mode are read first because resolvePanelType branches on viewMode
    * and rebuildControls branches on panelType. Only in view mode 2 is the fetched array checked
    * afterwards: any null or empty-string slot turns the type into -1, which matches none of the
    * mode-2 layout ranges, so no sections are placed.
    */
   public DynamicTaskPanel(AppContext2 context, ObjectTaskPane taskPane) {
      this.document = context;
      this.owner = taskPane;
      this.sectionVisible = AlignParams.getSectionStates();
      this.viewMode = taskPane.getViewMode();
      this.panelType = this.resolvePanelType(context);
      this.rebuildControls();
      if (this.viewMode == 2) {
         this.panelType = this.adjustForEmptyItems(this.controls, this.panelType);
      }

   }

   /**
    * Maps the selection to a panel type by view mode. Mode 1 asks the active editor's selection
    * when a document view exists, mode 2 uses the shape resolver, and modes 0 and 3 use the table
    * resolver. Any other mode, or mode 1 without an active view, gives -1.
    */
   private int resolvePanelType(AppContext2 context) {
      int resolvedType = -1;
      if (this.viewMode == 1) {
         // The view is only tested for null here; the editor actually used comes from
         // EditorHelper.
         DocumentPanel pane = (DocumentPanel)context.getActiveView();
         if (pane != null) {
            TextEditor ed = EditorHelper.getActiveEditor(context);
            resolvedType = DocumentViewUtils.getSelectionType(ed);
         }
      } else if (this.viewMode == 2) {
         resolvedType = AlignParams.resolveShapeType(context);
      } else if (this.viewMode == 0 || this.viewMode == 3) {
         resolvedType = AlignParams.resolveTableType(context);
      }

      return resolvedType;
   }

   /**
    * Returns -1 when any slot of items is null or equals the empty string, and currentType
    * otherwise; a null array counts as having no slots. For example, six controls with a null at
    * index 3 give -1, while six filled slots keep the type as it was.
    */
   private int adjustForEmptyItems(Object[] items, int currentType) {
      int len = items != null ? items.length : 0;
      boolean hasEmpty = false;

      for (int i = 0; i < len; ++i) {
         if (items[i] == null || items[i].equals("")) {
            hasEmpty = true;
         }
      }

      return hasEmpty ? -1 : currentType;
   }

   /**
    * Re-reads the view mode and rebuilds only when the resolved type differs from the stored one,
    * so a selection change within the same type keeps the existing components and section states.
    * The constructor's empty-slot check for mode 2 is not repeated here.
    */
   public void refresh() {
      this.viewMode = this.owner.getViewMode();
      int newType = this.resolvePanelType(this.document);
      if (this.panelType != newType) {
         this.panelType = newType;
         this.rebuildControls();
         this.doLayout();
      }

   }

   /**
    * Replaces everything: removeAll drops the old scroll pane, a new content panel and scroll pane
    * are made, and the selection, editor and components are fetched again. Header button fields
    * left by an earlier type are not cleared here; they are only overwritten when the new type
    * creates the same button.
    */
   public void rebuildControls() {
      this.removeAll();
      this.contentPanel = new EPanel();
      this.contentPanel.setOpaque(false);
      this.scrollPane = new ScrollPane(this.contentPanel);
      this.scrollPane.setAutoscrolls(true);
      this.scrollPane.setWheelScrollingEnabled(true);
      // Per the JScrollPane constants, 20 shows the vertical bar as needed and 30 shows the
      // horizontal bar as needed.
      this.scrollPane.setVerticalScrollBarPolicy(20);
      this.scrollPane.setHorizontalScrollBarPolicy(30);
      this.scrollPane.setOpaque(true);
      // Each unit of scrolling moves the view 60 pixels.
      this.scrollPane.getVerticalScrollBar().setUnitIncrement(60);
      this.add(this.scrollPane);
      // Cleared so that a view mode with no create branch leaves no stale array for the row
      // methods.
      this.controls = null;
      IShapeMediator sm = this.document.getShapeMediator();
      if (sm != null) {
         this.selectedObjects = sm.getSelectedObjects();
         // Only the first selected element decides whether the selection is swapped for its
         // children.
         if (this.selectedObjects != null && this.selectedObjects[0] != null && this.selectedObjects[0].getObjectType() == 22) {
            this.selectedObjects = ShapeObjectUtils.getSelectedChildren(this.selectedObjects);
         }
      }

      // Only view mode 1 works on a text editor, so only there is sheet captured before the style
      // controls are built.
      if (this.viewMode == 1) {
         DocumentPanel pane = (DocumentPanel)this.document.getActiveView();
         if (pane != null) {
            this.sheet = EditorHelper.getActiveEditor(this.document);
         }

         this.createStyleControls();
      } else if (this.viewMode == 2) {
         this.createShapeControls();
      } else if (this.viewMode == 0 || this.viewMode == 3) {
         this.createTableControls();
      }

   }

   /**
    * Stores the type without rebuilding. The caller has to call rebuildControls and doLayout for
    * the new type to show, and a later refresh replaces it with the resolved type whenever the two
    * differ.
    */
   public void setPanelType(int type) {
      this.panelType = type;
   }

   /**
    * Builds the headers and the component array for view mode 1. Each branch makes only the
    * headers its sections show. Its id list must follow the order in which doLayout consumes
    * slots: for type 1 the font row takes 13 slots, its second grid 6 and the insert row 3, which
    * adds up to the 22 ids.
    */
   private void createStyleControls() {
      String section;
      // Types 13, 15 and 18 get no font header; among the others, the types listed next get the
      // second label text.
      if (this.panelType != 13 && this.panelType != 15 && this.panelType != 18) {
         section = "\u5b57\u4f53";
         if (this.panelType == 12 || this.panelType == 14 || this.panelType == 16 || this.panelType == 17 || this.panelType == 19 || this.panelType == 21 || this.panelType == 20) {
            section = "\u6587\u672c";
         }

         this.fontButton = new ToggleButton(section, null, false);
         this.fontButton.setActive(true);
         this.fontButton.addActionListener(this);
      }

      if (this.panelType == 1) {
         this.textEffectButton = new ToggleButton("\u6587\u672c\u6548\u679c", null, false);
         this.textEffectButton.setActive(true);
         this.textEffectButton.addActionListener(this);
         this.insertButton = new ToggleButton("\u63d2\u5165", null, false);
         this.insertButton.setActive(true);
         this.insertButton.addActionListener(this);
         // Type 1 has the text effect preview but no options section, so its list ends with the
         // three insert ids.
         this.controls = MenuItemData.getComponents(new int[]{8200, 8201, 4136, 4137, 4138, 4139, 8211, 8212, 8204, 8203, 8216, 8217, 8218, 4143, 4144, 4145, 4146, 4147, 4141, 805314704, 805314705, 805314713}, this.document.mainControl, -1, 16897);
         this.textPreview = null;
      } else if (this.panelType == 0) {
         this.textEffectButton = new ToggleButton("\u6587\u672c\u6548\u679c", null, false);
         this.textEffectButton.setActive(true);
         this.textEffectButton.addActionListener(this);
         this.insertButton = new ToggleButton("\u63d2\u5165", null, false);
         this.insertButton.setActive(true);
         this.insertButton.addActionListener(this);
         // Same as type 1 plus six more ids, so the insert row takes nine slots here: the three
         // shared with type 1 first.
         this.controls = MenuItemData.getComponents(new int[]{8200, 8201, 4136, 4137, 4138, 4139, 8211, 8212, 8204, 8203, 8216, 8217, 8218, 4143, 4144, 4145, 4146, 4147, 4141, 805314704, 805314705, 805314713, 805310524, 805311094, 536879158, 536879193, 536879200, 536879179}, this.document.mainControl, -1, 16897);
         this.textPreview = null;
      } else if (this.panelType == 3 || this.panelType == 2) {
         this.textEffectButton = new ToggleButton("\u6587\u672c\u6548\u679c", null, false);
         this.textEffectButton.setActive(true);
         this.textEffectButton.addActionListener(this);
         this.insertButton = new ToggleButton("\u63d2\u5165", null, false);
         this.insertButton.setActive(true);
         this.insertButton.addActionListener(this);
         this.optionsButton = new ToggleButton("\u9009\u9879", null, false);
         this.optionsButton.setActive(true);
         this.optionsButton.addActionListener(this);
         // Nineteen font slots, then four taken by the insert row and three by the options row.
         this.controls = MenuItemData.getComponents(new int[]{8200, 8201, 4136, 4137, 4138, 4139, 8211, 8212, 8204, 8203, 8216, 8217, 8218, 4143, 4144, 4145, 4146, 4147, 4141, 536879164, 536879165, 536879346, 536879219, 8443, 8444, 8445}, this.document.mainControl, -1, 16897);
         this.textPreview = null;
      } else if (this.panelType == 4) {
         this.alignButton = new ToggleButton("\u6587\u672c\u5bf9\u9f50", null, false);
         this.tableAttrButton = new ToggleButton("\u8868\u683c\u5c5e\u6027", null, false);
         this.tableStyleButton = new ToggleButton("\u8868\u683c\u6837\u5f0f", null, false);
         this.tableOpsButton = new ToggleButton("\u8868\u683c\u64cd\u4f5c", null, false);
         this.insertButton = new ToggleButton("\u63d2\u5165", null, false);
         this.alignButton.setActive(true);
         this.tableAttrButton.setActive(true);
         this.tableStyleButton.setActive(true);
         this.tableOpsButton.setActive(true);
         this.insertButton.setActive(true);
         this.tableStyleCombo = new ETPComboBox(CellImageKeys.wrapOptions);
         this.alignButton.addActionListener(this);
         this.tableAttrButton.addActionListener(this);
         this.tableStyleButton.addActionListener(this);
         this.tableOpsButton.addActionListener(this);
         this.insertButton.addActionListener(this);
         this.tableStyleCombo.addActionListener(this);
         // Thirty-one ids: font 2 + 9, alignment 9 + 1, table attributes 2, table operations 6 and
         // insert 2. Slot 22 holds id 805307214, the second table attribute control, and gets a
         // ButtonMenuItemUI tied to this panel. Types 5 and 6/7 put the same id at slots 28 and 30
         // because their lists carry more font controls first.
         this.controls = MenuItemData.getComponents(new int[]{8200, 8201, 4136, 4137, 4138, 4139, 8211, 8212, 8216, 8217, 8218, 837, 838, 839, 840, 841, 842, 843, 844, 845, 8503, 805311135, 805307214, 805310775, 805310770, 805310759, 805314867, 805310781, 805310780, 805314704, 805314705}, this.document.mainControl, -1, 16897);
         ((EButtonMenu)this.controls[22]).setUI(new ButtonMenuItemUI(this));
         this.tableStylePreview = null;
      } else if (this.panelType != 6 && this.panelType != 7) {
         if (this.panelType == 5) {
            this.alignButton = new ToggleButton("\u6587\u672c\u5bf9\u9f50", null, false);
            this.tableAttrButton = new ToggleButton("\u8868\u683c\u5c5e\u6027", null, false);
            this.tableStyleButton = new ToggleButton("\u8868\u683c\u6837\u5f0f", null, false);
            this.tableOpsButton = new ToggleButton("\u8868\u683c\u64cd\u4f5c", null, false);
            this.alignButton.setActive(true);
            this.tableAttrButton.setActive(true);
            this.tableStyleButton.setActive(true);
            this.tableOpsButton.setActive(true);
            this.tableStyleCombo = new ETPComboBox(CellImageKeys.wrapOptions);
            this.alignButton.addActionListener(this);
            this.tableAttrButton.addActionListener(this);
            this.tableStyleButton.addActionListener(this);
            this.tableOpsButton.addActionListener(this);
            this.tableStyleCombo.addActionListener(this);
            // Thirty-five ids: font 2 + 9 + 6, alignment 9 + 1, table attributes 2 and table
            // operations 6. Type 5 has no insert section, so nothing follows. Slot 28 is id
            // 805307214 and gets the custom menu UI.
            this.controls = MenuItemData.getComponents(new int[]{8200, 8201, 4136, 4137, 4138, 4139, 8211, 8212, 8216, 8217, 8218, 4143, 4144, 4145, 4146, 4147, 4141, 837, 838, 839, 840, 841, 842, 843, 844, 845, 8503, 805311135, 805307214, 805310775, 805310770, 805310759, 805314867, 805310781, 805310780}, this.document.mainControl, -1, 16897);
            ((EButtonMenu)this.controls[28]).setUI(new ButtonMenuItemUI(this));
            this.tableStylePreview = null;
         } else if (this.panelType != 8 && this.panelType != 9) {
            if (this.panelType == 10 || this.panelType == 11) {
               this.textEffectButton = new ToggleButton("\u6587\u672c\u6548\u679c", null, false);
               this.textEffectButton.setActive(true);
               this.textEffectButton.addActionListener(this);
               this.insertButton = new ToggleButton("\u63d2\u5165", null, false);
               this.insertButton.setActive(true);
               this.insertButton.addActionListener(this);
               // Twenty-one ids: font 2 + 11 + 6 and two insert controls; the text effect preview
               // uses no slots.
               this.controls = MenuItemData.getComponents(new int[]{8200, 8201, 4136, 4137, 4138, 4139, 8211, 8212, 8204, 8203, 8216, 8217, 8218, 4143, 4144, 4145, 4146, 4147, 4141, 805311094, 805310524}, this.document.mainControl, -1, 16897);
               this.textPreview = null;
            } else if (this.panelType == 12) {
               this.shapeStyleButton = new ToggleButton("\u5f62\u72b6\u6837\u5f0f", null, false);
               this.shapeStyleButton.setActive(true);
               this.shapeStyleButton.addActionListener(this);
               this.shapeEffectButton = new ToggleButton("\u5f62\u72b6\u6548\u679c", null, false);
               this.shapeEffectButton.setActive(true);
               this.shapeEffectButton.addActionListener(this);
               this.shapeEffectPanel = new EffectPropertyPanel(this.document, this.contentPanel, true);
               this.textEffectButton = new ToggleButton("\u6587\u672c\u6548\u679c", null, false);
               this.textEffectButton.setActive(true);
               this.textEffectButton.addActionListener(this);
               // Type 12 starts with three effect ids, because its effect row shows an extra
               // labelled control, followed by font 2 + 9 + 7.
               this.controls = MenuItemData.getComponents(new int[]{536879235, 536879237, 536879238, 8200, 8201, 4136, 4137, 4138, 4139, 8211, 8212, 8216, 8217, 8218, 4143, 4144, 4145, 4146, 4147, 4141, 805314635}, this.document.mainControl, -1, 16897);
               this.shapeStylePanel = null;
               this.textPreview = null;
            } else if (this.panelType == 14) {
               this.shapeStyleButton = new ToggleButton("\u5f62\u72b6\u6837\u5f0f", null, false);
               this.shapeStyleButton.setActive(true);
               this.shapeStyleButton.addActionListener(this);
               this.shapeEffectButton = new ToggleButton("\u5f62\u72b6\u6548\u679c", null, false);
               this.shapeEffectButton.setActive(true);
               this.shapeEffectButton.addActionListener(this);
               this.shapeEffectPanel = new EffectPropertyPanel(this.document, this.contentPanel, true);
               this.textEffectButton = new ToggleButton("\u6587\u672c\u6548\u679c", null, false);
               this.textEffectButton.setActive(true);
               this.textEffectButton.addActionListener(this);
               // Type 14 lacks the leading extra effect control, so the effect row takes two slots
               // and the font run starts at slot 2.
               this.controls = MenuItemData.getComponents(new int[]{536879237, 536879238, 8200, 8201, 4136, 4137, 4138, 4139, 8211, 8212, 8216, 8217, 8218, 4143, 4144, 4145, 4146, 4147, 4141, 805314635}, this.document.mainControl, -1, 16897);
               this.shapeStylePanel = null;
               this.textPreview = null;
            } else if (this.panelType == 16) {
               this.shapeStyleButton = new ToggleButton("\u5f62\u72b6\u6837\u5f0f", null, false);
               this.shapeStyleButton.setActive(true);
               this.shapeStyleButton.addActionListener(this);
               this.shapeEffectButton = new ToggleButton("\u5f62\u72b6\u6548\u679c", null, false);
               this.shapeEffectButton.setActive(true);
               this.shapeEffectButton.addActionListener(this);
               this.shapeEffectPanel = new EffectPropertyPanel(this.document, this.contentPanel, true);
               this.textEffectButton = new ToggleButton("\u6587\u672c\u6548\u679c", null, false);
               this.textEffectButton.setActive(true);
               this.textEffectButton.addActionListener(this);
               // Ten ids: three effect slots, two font controls and a grid of five.
               this.controls = MenuItemData.getComponents(new int[]{536879235, 536879237, 536879238, 8200, 8201, 4136, 4137, 4138, 4139, 8212}, this.document.mainControl, -1, 16897);
               this.shapeStylePanel = null;
               this.textPreview = null;
            } else if (this.panelType == 17) {
               this.shapeStyleButton = new ToggleButton("\u5f62\u72b6\u6837\u5f0f", null, false);
               this.shapeStyleButton.setActive(true);
               this.shapeStyleButton.addActionListener(this);
               this.shapeEffectButton = new ToggleButton("\u5f62\u72b6\u6548\u679c", null, false);
               this.shapeEffectButton.setActive(true);
               this.shapeEffectButton.addActionListener(this);
               this.shapeEffectPanel = new EffectPropertyPanel(this.document, this.contentPanel, true);
               this.objectAlignButton = new ToggleButton("\u5bf9\u8c61\u5bf9\u9f50", null, false);
               this.objectAlignButton.setActive(true);
               this.objectAlignButton.addActionListener(this);
               this.textEffectButton = new ToggleButton("\u6587\u672c\u6548\u679c", null, false);
               this.textEffectButton.setActive(true);
               this.textEffectButton.addActionListener(this);
               // Two effect ids, eight object alignment ids for two rows of five and three, then
               // font 2 + 5.
               this.controls = MenuItemData.getComponents(new int[]{536879237, 536879238, 530, 8328, 532, 533, 8329, 535, 1287, 1286, 8200, 8201, 4136, 4137, 4138, 4139, 8212}, this.document.mainControl, -1, 16897);
               this.shapeStylePanel = null;
               this.textPreview = null;
            } else if (this.panelType == 18) {
               this.shapeEffectButton = new ToggleButton("\u5f62\u72b6\u6548\u679c", null, false);
               this.shapeEffectButton.setActive(true);
               this.shapeEffectButton.addActionListener(this);
               this.shapeEffectPanel = new EffectPropertyPanel(this.document, this.contentPanel, false);
               this.objectAlignButton = new ToggleButton("\u5bf9\u8c61\u5bf9\u9f50", null, false);
               this.objectAlignButton.setActive(true);
               this.objectAlignButton.addActionListener(this);
               this.controls = MenuItemData.getComponents(new int[]{536879237, 536879238, 530, 8328, 532, 533, 8329, 535, 1287, 1286}, this.document.mainControl, -1, 16897);
            } else if (this.panelType == 13) {
               this.shapeEffectButton = new ToggleButton("\u5f62\u72b6\u6548\u679c", null, false);
               this.shapeEffectButton.setActive(true);
               this.shapeEffectButton.addActionListener(this);
               this.shapeEffectPanel = new EffectPropertyPanel(this.document, this.contentPanel, false);
               // Three ids for the effect row with its extra control; type 13 has no font, text
               // effect or insert section.
               this.controls = MenuItemData.getComponents(new int[]{536879235, 536879237, 536879238}, this.document.mainControl, -1, 16897);
            } else if (this.panelType == 15) {
               this.shapeEffectButton = new ToggleButton("\u5f62\u72b6\u6548\u679c", null, false);
               this.shapeEffectButton.setActive(true);
               this.shapeEffectButton.addActionListener(this);
               this.shapeEffectPanel = new EffectPropertyPanel(this.document, this.contentPanel, false);
               // Two ids, since type 15's effect row has no extra control.
               this.controls = MenuItemData.getComponents(new int[]{536879237, 536879238}, this.document.mainControl, -1, 16897);
            } else if (this.panelType != 19 && this.panelType != 20) {
               if (this.panelType == 21) {
                  this.shapeStyleButton = new ToggleButton("\u5f62\u72b6\u6837\u5f0f", null, false);
                  this.shapeStyleButton.setActive(true);
                  this.shapeStyleButton.addActionListener(this);
                  this.shapeEffectButton = new ToggleButton("\u5f62\u72b6\u6548\u679c", null, false);
                  this.shapeEffectButton.setActive(true);
                  this.shapeEffectButton.addActionListener(this);
                  this.shapeEffectPanel = new EffectPropertyPanel(this.document, this.contentPanel, true);
                  this.textEffectButton = new ToggleButton("\u6587\u672c\u6548\u679c", null, false);
                  this.textEffectButton.setActive(true);
                  this.textEffectButton.addActionListener(this);
                  this.alignButton = new ToggleButton("\u5bf9\u9f50", null, false);
                  this.alignButton.setActive(true);
                  this.alignButton.addActionListener(this);
                  // Thirty-two ids: three effect, font 2 + 11 + 6, then nine alignment buttons and
                  // the large control.
                  this.controls = MenuItemData.getComponents(new int[]{536879235, 536879237, 536879238, 8200, 8201, 4136, 4137, 4138, 4139, 8204, 8203, 8211, 8212, 8216, 8217, 8218, 4143, 4144, 4145, 4146, 4147, 4141, 837, 838, 839, 840, 841, 842, 843, 844, 845, 8503}, this.document.mainControl, -1, 16897);
                  this.shapeStylePanel = null;
                  this.textPreview = null;
               } else if (this.panelType == 22) {
                  this.shapeEffectButton = new ToggleButton("\u5f62\u72b6\u6548\u679c", null, false);
                  this.shapeEffectButton.setActive(true);
                  this.shapeEffectButton.addActionListener(this);
                  this.shapeEffectPanel = new EffectPropertyPanel(this.document, this.contentPanel, true);
                  // Type 22 shows only the effect row, with its extra control.
                  this.controls = MenuItemData.getComponents(new int[]{536879235, 536879237, 536879238}, this.document.mainControl, -1, 16897);
               } else if (this.panelType == 23) {
                  this.shapeEffectButton = new ToggleButton("\u5f62\u72b6\u6548\u679c", null, false);
                  this.shapeEffectButton.setActive(true);
                  this.shapeEffectButton.addActionListener(this);
                  this.shapeEffectPanel = new EffectPropertyPanel(this.document, this.contentPanel, true);
                  this.objectAlignButton = new ToggleButton("\u5bf9\u8c61\u5bf9\u9f50", null, false);
                  this.objectAlignButton.setActive(true);
                  this.objectAlignButton.addActionListener(this);
                  // Type 23 takes two effect slots and eight object alignment slots.
                  this.controls = MenuItemData.getComponents(new int[]{536879237, 536879238, 530, 8328, 532, 533, 8329, 535, 1287, 1286}, this.document.mainControl, -1, 16897);
               }
            } else {
               this.shapeStyleButton = new ToggleButton("\u5f62\u72b6\u6837\u5f0f", null, false);
               this.shapeStyleButton.setActive(true);
               this.shapeStyleButton.addActionListener(this);
               this.shapeEffectButton = new ToggleButton("\u5f62\u72b6\u6548\u679c", null, false);
               this.shapeEffectButton.setActive(true);
               this.shapeEffectButton.addActionListener(this);
               this.shapeEffectPanel = new EffectPropertyPanel(this.document, this.contentPanel, true);
               this.textEffectButton = new ToggleButton("\u6587\u672c\u6548\u679c", null, false);
               this.textEffectButton.setActive(true);
               this.textEffectButton.addActionListener(this);
               // Types 19 and 20 take three effect slots and font 2 + 11 + 7; the font row also
               // shows the style-name combo for them.
               this.controls = MenuItemData.getComponents(new int[]{536879235, 536879237, 536879238, 8200, 8201, 4136, 4137, 4138, 4139, 8204, 8203, 8211, 8212, 8216, 8217, 8218, 4143, 4144, 4145, 4146, 4147, 4141, 805314635}, this.document.mainControl, -1, 16897);
               this.shapeStylePanel = null;
               this.textPreview = null;
            }
         } else {
            this.textEffectButton = new ToggleButton("\u6587\u672c\u6548\u679c", null, false);
            this.textEffectButton.setActive(true);
            this.textEffectButton.addActionListener(this);
            // Ten ids for types 8 and 9: one font control and a grid of nine.
            this.controls = MenuItemData.getComponents(new int[]{8200, 4136, 4137, 4138, 4139, 8211, 8212, 8216, 8217, 8218}, this.document.mainControl, -1, 16897);
            this.textPreview = null;
         }
      } else {
         this.alignButton = new ToggleButton("\u6587\u672c\u5bf9\u9f50", null, false);
         this.tableAttrButton = new ToggleButton("\u8868\u683c\u5c5e\u6027", null, false);
         this.tableStyleButton = new ToggleButton("\u8868\u683c\u6837\u5f0f", null, false);
         this.tableOpsButton = new ToggleButton("\u8868\u683c\u64cd\u4f5c", null, false);
         this.insertButton = new ToggleButton("\u63d2\u5165", null, false);
         this.alignButton.setActive(true);
         this.tableAttrButton.setActive(true);
         this.tableStyleButton.setActive(true);
         this.tableOpsButton.setActive(true);
         this.insertButton.setActive(true);
         this.tableStyleCombo = new ETPComboBox(CellImageKeys.wrapOptions);
         this.alignButton.addActionListener(this);
         this.tableAttrButton.addActionListener(this);
         this.tableStyleButton.addActionListener(this);
         this.tableOpsButton.addActionListener(this);
         this.insertButton.addActionListener(this);
         this.tableStyleCombo.addActionListener(this);
         // Thirty-nine ids: font 2 + 11 + 6, alignment 10, table attributes 2, table operations 6
         // and insert 2. Slot 30 is id 805307214, which gets the custom menu UI as in types 4 and
         // 5.
         this.controls = MenuItemData.getComponents(new int[]{8200, 8201, 4136, 4137, 4138, 4139, 8211, 8212, 8204, 8203, 8216, 8217, 8218, 4143, 4144, 4145, 4146, 4147, 4141, 837, 838, 839, 840, 841, 842, 843, 844, 845, 8503, 805311135, 805307214, 805310775, 805310770, 805310759, 805314867, 805310781, 805310780, 805314704, 805314705}, this.document.mainControl, -1, 16897);
         ((EButtonMenu)this.controls[30]).setUI(new ButtonMenuItemUI(this));
         this.tableStylePreview = null;
      }

   }

   /**
    * Builds headers and components for view modes 0 and 3. Types 60/61 and 65/66 get the cell font
    * section, 62/63 the full cell sections with the chart panel, and 32 to 41 the shape sections.
    * Types 42 to 44, and any type not listed, create nothing, so controls stays null and doLayout
    * places no sections.
    */
   private void createTableControls() {
      if (this.panelType != 60 && this.panelType != 61) {
         if (this.panelType != 62 && this.panelType != 63) {
            if (this.panelType != 32 && this.panelType != 36) {
               if (this.panelType != 33 && this.panelType != 37) {
                  if (this.panelType == 34) {
                     this.shapeStyleButton = new ToggleButton("\u5f62\u72b6\u6837\u5f0f", null, false);
                     this.shapeStyleButton.setActive(true);
                     this.shapeStyleButton.addActionListener(this);
                     this.shapeEffectButton = new ToggleButton("\u5f62\u72b6\u6548\u679c", null, false);
                     this.shapeEffectButton.setActive(true);
                     this.shapeEffectButton.addActionListener(this);
                     this.shapeEffectPanel = new EffectPropertyPanel(this.document, this.contentPanel, false);
                     // Entry 11 is forced true whenever an effect panel is created in these modes.
                     this.sectionVisible[11] = true;
                     this.textButton2 = new ToggleButton("\u6587\u672c", null, false);
                     this.textButton2.setActive(true);
                     this.textButton2.addActionListener(this);
                     this.textEffectButton2 = new ToggleButton("\u6587\u672c\u6548\u679c", null, false);
                     this.textEffectButton2.setActive(true);
                     this.textEffectButton2.addActionListener(this);
                     // In view modes 0 and 3 the effect row takes two slots, then the text row
                     // takes 2 + 5 + 3 and one trailing control, thirteen in all.
                     this.controls = MenuItemData.getComponents(new int[]{536879309, 536879310, 8203, 8204, 4136, 4137, 4138, 4139, 466, 4143, 4144, 4145, 805306582}, this.document.mainControl, -1, 16897);
                  } else if (this.panelType == 39) {
                     this.shapeEffectButton = new ToggleButton("\u5f62\u72b6\u6548\u679c", null, false);
                     this.shapeEffectButton.setActive(true);
                     this.shapeEffectButton.addActionListener(this);
                     this.shapeEffectPanel = new EffectPropertyPanel(this.document, this.contentPanel, false);
                     this.sectionVisible[11] = true;
                     this.objectAlignButton = new ToggleButton("\u5bf9\u8c61\u5bf9\u9f50", null, false);
                     this.objectAlignButton.setActive(true);
                     this.objectAlignButton.addActionListener(this);
                     // Two effect slots followed by eight object alignment slots.
                     this.controls = MenuItemData.getComponents(new int[]{536879309, 536879310, 530, 531, 532, 533, 534, 535, 1287, 1286}, this.document.mainControl, -1, 16897);
                  } else if (this.panelType == 38) {
                     this.shapeStyleButton = new ToggleButton("\u5f62\u72b6\u6837\u5f0f", null, false);
                     this.shapeStyleButton.setActive(true);
                     this.shapeStyleButton.addActionListener(this);
                     this.shapeEffectButton = new ToggleButton("\u5f62\u72b6\u6548\u679c", null, false);
                     this.shapeEffectButton.setActive(true);
                     this.shapeEffectButton.addActionListener(this);
                     this.shapeEffectPanel = new EffectPropertyPanel(this.document, this.contentPanel, true);
                     this.objectAlignButton = new ToggleButton("\u5bf9\u8c61\u5bf9\u9f50", null, false);
                     this.objectAlignButton.setActive(true);
                     this.objectAlignButton.addActionListener(this);
                     this.sectionVisible[11] = true;
                     this.textButton2 = new ToggleButton("\u6587\u672c", null, false);
                     this.textButton2.setActive(true);
                     this.textButton2.addActionListener(this);
                     this.textEffectButton2 = new ToggleButton("\u6587\u672c\u6548\u679c", null, false);
                     this.textEffectButton2.setActive(true);
                     this.textEffectButton2.addActionListener(this);
                     // Twenty ids: two effect, eight object alignment, then text 2 + 5 + 3 with no
                     // trailing control. This branch also creates the text effect preview up
                     // front.
                     this.controls = MenuItemData.getComponents(new int[]{536879309, 536879310, 530, 531, 532, 533, 534, 535, 1287, 1286, 8203, 8204, 4136, 4137, 4138, 4139, 466, 4143, 4144, 4145}, this.document.mainControl, -1, 16897);
                     this.textPreview = new FormatMenuPanel(this.document, this.owner);
                  } else if (this.panelType == 35) {
                     this.shapeStyleButton = new ToggleButton("\u5f62\u72b6\u6837\u5f0f", null, false);
                     this.shapeStyleButton.setActive(true);
                     this.shapeStyleButton.addActionListener(this);
                     this.shapeEffectButton = new ToggleButton("\u5f62\u72b6\u6548\u679c", null, false);
                     this.shapeEffectButton.setActive(true);
                     this.shapeEffectButton.addActionListener(this);
                     this.shapeEffectPanel = new EffectPropertyPanel(this.document, this.contentPanel, true);
                     this.sectionVisible[11] = true;
                     this.textButton2 = new ToggleButton("\u6587\u672c", null, false);
                     this.textButton2.setActive(true);
                     this.textButton2.addActionListener(this);
                     this.textEffectButton2 = new ToggleButton("\u6587\u672c\u6548\u679c", null, false);
                     this.textEffectButton2.setActive(true);
                     this.textEffectButton2.addActionListener(this);
                     // Twelve ids: two effect and text 2 + 5 + 3.
                     this.controls = MenuItemData.getComponents(new int[]{536879309, 536879310, 8203, 8204, 4136, 4137, 4138, 4139, 466, 4143, 4144, 4145}, this.document.mainControl, -1, 16897);
                     this.textPreview = new FormatMenuPanel(this.document, this.owner);
                  } else if (this.panelType != 42 && this.panelType != 43 && this.panelType != 44) {
                     if (this.panelType != 40 && this.panelType != 41) {
                        if (this.panelType == 65 || this.panelType == 66) {
                           this.fontButton2 = new ToggleButton("\u5b57\u4f53", null, false);
                           this.fontButton2.addActionListener(this);
                           this.fontButton2.setActive(true);
                           // Ten ids: combo and side button, then two grids of four.
                           this.controls = MenuItemData.getComponents(new int[]{8203, 8204, 4136, 4137, 4138, 4139, 466, 4143, 4144, 4145}, this.document.mainControl, -1, 16897);
                        }
                     } else {
                        this.shapeStyleButton = new ToggleButton("\u5f62\u72b6\u6837\u5f0f", null, false);
                        this.shapeStyleButton.setActive(true);
                        this.shapeStyleButton.addActionListener(this);
                        this.shapeEffectButton = new ToggleButton("\u5f62\u72b6\u6548\u679c", null, false);
                        this.shapeEffectButton.setActive(true);
                        this.shapeEffectButton.addActionListener(this);
                        this.shapeEffectPanel = new EffectPropertyPanel(this.document, this.contentPanel, true);
                        this.sectionVisible[11] = true;
                        this.textButton2 = new ToggleButton("\u6587\u672c", null, false);
                        this.textButton2.setActive(true);
                        this.textButton2.addActionListener(this);
                        this.textEffectButton2 = new ToggleButton("\u6587\u672c\u6548\u679c", null, false);
                        this.textEffectButton2.setActive(true);
                        this.textEffectButton2.addActionListener(this);
                        // Thirteen ids, laid out like types 32 and 36.
                        this.controls = MenuItemData.getComponents(new int[]{536879309, 536879310, 8203, 8204, 4136, 4137, 4138, 4139, 466, 4143, 4144, 4145, 805306582}, this.document.mainControl, -1, 16897);
                        this.textPreview = new FormatMenuPanel(this.document, this.owner);
                     }
                  }
               } else {
                  this.shapeEffectButton = new ToggleButton("\u5f62\u72b6\u6548\u679c", null, false);
                  this.shapeEffectButton.setActive(true);
                  this.shapeEffectButton.addActionListener(this);
                  this.shapeEffectPanel = new EffectPropertyPanel(this.document, this.contentPanel, false);
                  this.sectionVisible[11] = true;
                  // Types 33 and 37 show only the two effect controls.
                  this.controls = MenuItemData.getComponents(new int[]{536879309, 536879310}, this.document.mainControl, -1, 16897);
               }
            } else {
               this.shapeStyleButton = new ToggleButton("\u5f62\u72b6\u6837\u5f0f", null, false);
               this.shapeStyleButton.setActive(true);
               this.shapeStyleButton.addActionListener(this);
               this.shapeEffectButton = new ToggleButton("\u5f62\u72b6\u6548\u679c", null, false);
               this.shapeEffectButton.setActive(true);
               this.shapeEffectButton.addActionListener(this);
               this.shapeEffectPanel = new EffectPropertyPanel(this.document, this.contentPanel, true);
               this.sectionVisible[11] = true;
               this.textButton2 = new ToggleButton("\u6587\u672c", null, false);
               this.textButton2.setActive(true);
               this.textButton2.addActionListener(this);
               this.textEffectButton2 = new ToggleButton("\u6587\u672c\u6548\u679c", null, false);
               this.textEffectButton2.setActive(true);
               this.textEffectButton2.addActionListener(this);
               // Types 32 and 36: two effect slots, text 2 + 5 + 3, then the trailing control that
               // layoutTextRow places for these types.
               this.controls = MenuItemData.getComponents(new int[]{536879309, 536879310, 8203, 8204, 4136, 4137, 4138, 4139, 466, 4143, 4144, 4145, 805306582}, this.document.mainControl, -1, 16897);
               this.textPreview = new FormatMenuPanel(this.document, this.owner);
            }
         } else {
            this.textButton = new ToggleButton("\u6587\u672c", null, false);
            this.textButton.addActionListener(this);
            this.textButton.setActive(true);
            this.cellAttrButton = new ToggleButton("\u5355\u5143\u683c\u5c5e\u6027", null, false);
            this.cellAttrButton.addActionListener(this);
            this.cellAttrButton.setActive(true);
            this.numberButton = new ToggleButton("\u6570\u5b57\u683c\u5f0f", null, false);
            this.numberButton.addActionListener(this);
            this.numberButton.setActive(true);
            this.tableOpsButton2 = new ToggleButton("\u8868\u683c\u64cd\u4f5c", null, false);
            this.tableOpsButton2.addActionListener(this);
            this.tableOpsButton2.setActive(true);
            this.tableAttrButton2 = new ToggleButton("\u8868\u683c\u5c5e\u6027", null, false);
            this.tableAttrButton2.addActionListener(this);
            this.tableAttrButton2.setActive(true);
            // Thirty ids, consumed as 12 by the text row, 4 by cell attributes, 6 by the number
            // row, 6 by table operations and 2 by table attributes.
            this.controls = MenuItemData.getComponents(new int[]{8203, 8204, 4136, 4137, 4138, 466, 8206, 8207, 8208, 8209, 8210, 8211, 536879125, 536879610, 536879166, 536879145, 8219, 420, 430, 431, 432, 433, 805314606, 805314613, 805314623, 805314624, 805315231, 805314633, 805306817, 805306830}, this.document.mainControl, -1, 16897);
            // The chart panel is placed after the two table attribute controls and takes no slot
            // in controls.
            this.chartPanel = new ThumbnailPanel(this.document);
         }
      } else {
         this.fontButton2 = new ToggleButton("\u5b57\u4f53", null, false);
         this.fontButton2.addActionListener(this);
         this.fontButton2.setActive(true);
         // Six ids: combo, side button and a grid of four.
         this.controls = MenuItemData.getComponents(new int[]{8203, 8204, 4136, 4137, 4138, 466}, this.document.mainControl, -1, 16897);
      }

   }

   /**
    * Builds headers and components for view mode 2. It follows the same branching as the table
    * builder but uses the shape-mode effect ids, adds table sections for types 42 to 44 and the
    * insert section for type 31. A type outside 31 to 44 leaves controls null.
    */
   private void createShapeControls() {
      if (this.panelType == 31) {
         this.insertButton2 = new ToggleButton("\u63d2\u5165", null, false);
         this.insertButton2.setActive(true);
         this.insertButton2.addActionListener(this);
         // Six ids, all placed by layoutShapeInsertRow.
         this.controls = MenuItemData.getComponents(new int[]{536879212, 805311094, 805310524, 536875086, 536879226, 536879223}, this.document.mainControl, -1, 16897);
      } else if (this.panelType != 32 && this.panelType != 36) {
         if (this.panelType != 33 && this.panelType != 37) {
            if (this.panelType == 34) {
               this.shapeStyleButton = new ToggleButton("\u5f62\u72b6\u6837\u5f0f", null, false);
               this.shapeStyleButton.setActive(true);
               this.shapeStyleButton.addActionListener(this);
               this.shapeEffectButton = new ToggleButton("\u5f62\u72b6\u6548\u679c", null, false);
               this.shapeEffectButton.setActive(true);
               this.shapeEffectButton.addActionListener(this);
               this.shapeEffectPanel = new EffectPropertyPanel(this.document, this.contentPanel, false);
               this.sectionVisible[11] = true;
               this.sectionVisible[13] = true;
               this.textButton2 = new ToggleButton("\u6587\u672c", null, false);
               this.textButton2.setActive(true);
               this.textButton2.addActionListener(this);
               this.textEffectButton2 = new ToggleButton("\u6587\u672c\u6548\u679c", null, false);
               this.textEffectButton2.setActive(true);
               this.textEffectButton2.addActionListener(this);
               // For type 34 the effect row takes two slots plus the checkbox. The text row then
               // takes two, grids of 5, 5 and 3, and one trailing control: nineteen ids in all.
               this.controls = MenuItemData.getComponents(new int[]{536879542, 536879543, 268443759, 8250, 8251, 4136, 4137, 4138, 4139, 466, 4143, 4144, 4145, 4146, 4147, 8737, 8738, 8739, 805314631}, this.document.mainControl, -1, 16897);
               this.shapeStylePanel = null;
               this.textPreview = null;
            } else if (this.panelType == 39) {
               this.shapeEffectButton = new ToggleButton("\u5f62\u72b6\u6548\u679c", null, false);
               this.shapeEffectButton.setActive(true);
               this.shapeEffectButton.addActionListener(this);
               this.shapeEffectPanel = new EffectPropertyPanel(this.document, this.contentPanel, false);
               this.sectionVisible[11] = true;
               this.objectAlignButton = new ToggleButton("\u5bf9\u8c61\u5bf9\u9f50", null, false);
               this.objectAlignButton.setActive(true);
               this.objectAlignButton.addActionListener(this);
               // Two effect slots, then eight object alignment slots; type 39 gets no checkbox.
               this.controls = MenuItemData.getComponents(new int[]{536879542, 536879543, 530, 531, 532, 533, 534, 535, 1287, 1286}, this.document.mainControl, -1, 16897);
            } else if (this.panelType == 38) {
               this.shapeStyleButton = new ToggleButton("\u5f62\u72b6\u6837\u5f0f", null, false);
               this.shapeStyleButton.setActive(true);
               this.shapeStyleButton.addActionListener(this);
               this.shapeEffectButton = new ToggleButton("\u5f62\u72b6\u6548\u679c", null, false);
               this.shapeEffectButton.setActive(true);
               this.shapeEffectButton.addActionListener(this);
               this.shapeEffectPanel = new EffectPropertyPanel(this.document, this.contentPanel, true);
               this.objectAlignButton = new ToggleButton("\u5bf9\u8c61\u5bf9\u9f50", null, false);
               this.objectAlignButton.setActive(true);
               this.objectAlignButton.addActionListener(this);
               this.sectionVisible[11] = true;
               this.textButton2 = new ToggleButton("\u6587\u672c", null, false);
               this.textButton2.setActive(true);
               this.textButton2.addActionListener(this);
               this.textEffectButton2 = new ToggleButton("\u6587\u672c\u6548\u679c", null, false);
               this.textEffectButton2.setActive(true);
               this.textEffectButton2.addActionListener(this);
               // Twenty-five ids: two effect (type 38 gets no checkbox), eight object alignment,
               // then text 2 + 5 + 5 + 3 with no trailing control.
               this.controls = MenuItemData.getComponents(new int[]{536879542, 536879543, 530, 531, 532, 533, 534, 535, 1287, 1286, 8250, 8251, 4136, 4137, 4138, 4139, 466, 4143, 4144, 4145, 4146, 4147, 8737, 8738, 8739}, this.document.mainControl, -1, 16897);
               this.shapeStylePanel = null;
               this.textPreview = null;
            } else if (this.panelType == 35) {
               this.shapeStyleButton = new ToggleButton("\u5f62\u72b6\u6837\u5f0f", null, false);
               this.shapeStyleButton.setActive(true);
               this.shapeStyleButton.addActionListener(this);
               this.shapeEffectButton = new ToggleButton("\u5f62\u72b6\u6548\u679c", null, false);
               this.shapeEffectButton.setActive(true);
               this.shapeEffectButton.addActionListener(this);
               this.shapeEffectPanel = new EffectPropertyPanel(this.document, this.contentPanel, true);
               this.sectionVisible[11] = true;
               this.textButton2 = new ToggleButton("\u6587\u672c", null, false);
               this.textButton2.setActive(true);
               this.textButton2.addActionListener(this);
               this.textEffectButton2 = new ToggleButton("\u6587\u672c\u6548\u679c", null, false);
               this.textEffectButton2.setActive(true);
               this.textEffectButton2.addActionListener(this);
               // Seventeen ids: two effect and text 2 + 5 + 5 + 3.
               this.controls = MenuItemData.getComponents(new int[]{536879542, 536879543, 8250, 8251, 4136, 4137, 4138, 4139, 466, 4143, 4144, 4145, 4146, 4147, 8737, 8738, 8739}, this.document.mainControl, -1, 16897);
               this.shapeStylePanel = null;
               this.textPreview = null;
            } else if (this.panelType != 42 && this.panelType != 43 && this.panelType != 44) {
               if (this.panelType == 40 || this.panelType == 41) {
                  this.shapeStyleButton = new ToggleButton("\u5f62\u72b6\u6837\u5f0f", null, false);
                  this.shapeStyleButton.setActive(true);
                  this.shapeStyleButton.addActionListener(this);
                  this.shapeEffectButton = new ToggleButton("\u5f62\u72b6\u6548\u679c", null, false);
                  this.shapeEffectButton.setActive(true);
                  this.shapeEffectButton.addActionListener(this);
                  this.shapeEffectPanel = new EffectPropertyPanel(this.document, this.contentPanel, true);
                  this.sectionVisible[11] = true;
                  this.sectionVisible[13] = true;
                  this.textButton2 = new ToggleButton("\u6587\u672c", null, false);
                  this.textButton2.setActive(true);
                  this.textButton2.addActionListener(this);
                  this.textEffectButton2 = new ToggleButton("\u6587\u672c\u6548\u679c", null, false);
                  this.textEffectButton2.setActive(true);
                  this.textEffectButton2.addActionListener(this);
                  // Same nineteen ids as types 32 and 36; for type 40 the text row counts its
                  // third grid but does not draw it.
                  this.controls = MenuItemData.getComponents(new int[]{536879542, 536879543, 268443759, 8250, 8251, 4136, 4137, 4138, 4139, 466, 4143, 4144, 4145, 4146, 4147, 8737, 8738, 8739, 805314631}, this.document.mainControl, -1, 16897);
                  this.shapeStylePanel = null;
                  this.textPreview = null;
               }
            } else {
               this.textButton2 = new ToggleButton("\u6587\u672c", null, false);
               this.textButton2.setActive(true);
               this.textButton2.addActionListener(this);
               this.alignButton2 = new ToggleButton("\u5bf9\u9f50", null, false);
               this.alignButton2.setActive(true);
               this.alignButton2.addActionListener(this);
               this.tableAttrButton3 = new ToggleButton("\u8868\u683c\u5c5e\u6027", null, false);
               this.tableAttrButton3.setActive(true);
               this.tableAttrButton3.addActionListener(this);
               this.tableStyleButton2 = new ToggleButton("\u8868\u683c\u6837\u5f0f", null, false);
               this.tableStyleButton2.setActive(true);
               this.tableStyleButton2.addActionListener(this);
               this.tableOpsButton3 = new ToggleButton("\u8868\u683c\u64cd\u4f5c", null, false);
               this.tableOpsButton3.setActive(true);
               this.tableOpsButton3.addActionListener(this);
               // Thirty-one ids: the text row's two combo controls and grids of 5, 3 and 5, nine
               // alignment buttons plus one, one table attribute control and five table operation
               // controls. Type 43 reads only three of the last five.
               this.controls = MenuItemData.getComponents(new int[]{8250, 8251, 4136, 4137, 4138, 4139, 466, 8256, 8257, 4141, 4143, 4144, 4145, 4146, 4147, 837, 838, 839, 840, 841, 842, 843, 844, 845, 8641, 805307214, 805310775, 805310770, 805310759, 805310780, 805310781}, this.document.mainControl, -1, 16897);
               // Cleared so the table style row builds a fresh gallery for the new type.
               this.tableStylePanel = null;
            }
         } else {
            this.shapeEffectButton = new ToggleButton("\u5f62\u72b6\u6548\u679c", null, false);
            this.shapeEffectButton.setActive(true);
            this.shapeEffectButton.addActionListener(this);
            this.shapeEffectPanel = new EffectPropertyPanel(this.document, this.contentPanel, false);
            this.sectionVisible[11] = true;
            this.sectionVisible[13] = true;
            // Three ids: the two effect controls and the checkbox that view mode 2 adds for these
            // types.
            this.controls = MenuItemData.getComponents(new int[]{536879542, 536879543, 268443759}, this.document.mainControl, -1, 16897);
         }
      } else {
         this.shapeStyleButton = new ToggleButton("\u5f62\u72b6\u6837\u5f0f", null, false);
         this.shapeStyleButton.setActive(true);
         this.shapeStyleButton.addActionListener(this);
         this.shapeEffectButton = new ToggleButton("\u5f62\u72b6\u6548\u679c", null, false);
         this.shapeEffectButton.setActive(true);
         this.shapeEffectButton.addActionListener(this);
         this.shapeEffectPanel = new EffectPropertyPanel(this.document, this.contentPanel, true);
         this.sectionVisible[11] = true;
         this.sectionVisible[13] = true;
         this.textButton2 = new ToggleButton("\u6587\u672c", null, false);
         this.textButton2.setActive(true);
         this.textButton2.addActionListener(this);
         this.textEffectButton2 = new ToggleButton("\u6587\u672c\u6548\u679c", null, false);
         this.textEffectButton2.setActive(true);
         this.textEffectButton2.addActionListener(this);
         // Nineteen ids: two effect plus the checkbox, text 2 + 5 + 5 + 3 and one trailing
         // control.
         this.controls = MenuItemData.getComponents(new int[]{536879542, 536879543, 268443759, 8250, 8251, 4136, 4137, 4138, 4139, 466, 4143, 4144, 4145, 4146, 4147, 8737, 8738, 8739, 805314631}, this.document.mainControl, -1, 16897);
         this.shapeStylePanel = null;
         this.textPreview = null;
      }

   }

   /**
    * Lays the panel out from scratch on every call. The content panel is emptied, sizes are
    * re-read, controlIndex returns to 0, and the row methods for the current mode and type run in
    * sequence, each starting at the y returned by the previous one.
    */
   @Override
   public void doLayout() {
      // Outside view mode 1 the selection is refreshed first, so the effect panel and shape rows
      // see the current objects; mode 1 refreshes it further down instead.
      if (this.viewMode != 1) {
         IShapeMediator sm = this.document.getShapeMediator();
         if (sm != null) {
            this.selectedObjects = sm.getSelectedObjects();
            if (this.selectedObjects != null && this.selectedObjects[0] != null && this.selectedObjects[0].getObjectType() == 22) {
               this.selectedObjects = ShapeObjectUtils.getSelectedChildren(this.selectedObjects);
            }
         }
      }

      if (this.shapeEffectPanel != null) {
         this.shapeEffectPanel.syncSelections();
      }

      // Header buttons may have been recreated by rebuildControls, so their selected state is
      // pulled from sectionVisible before they are placed.
      this.syncSelectionStates();
      this.contentPanel.removeAll();
      this.availableWidth = this.getWidth() - LayoutMetrics.MARGIN;
      this.panelHeight = this.getHeight();
      // The scroll pane fills the panel inside the left and top insets, and its height leaves
      // BOTTOM_INSET free at the bottom.
      EBeanUtilities.added(this.scrollPane, this, LayoutMetrics.LEFT_INSET, LayoutMetrics.TOP_INSET, this.availableWidth, this.panelHeight - LayoutMetrics.BOTTOM_INSET);
      this.computedWidth = this.maxLabelWidth();
      int x = 0;
      int y = 0;
      // Must restart at 0 because every row indexes controls relative to this cursor.
      this.controlIndex = 0;
      // Each section consumes its controls in order, so the call order matches the order of the ids in rebuildControls.
      if (this.viewMode == 1) {
         IShapeMediator sm = this.document.getShapeMediator();
         if (sm != null) {
            this.selectedObjects = sm.getSelectedObjects();
            if (this.selectedObjects != null && this.selectedObjects[0] != null && this.selectedObjects[0].getObjectType() == 22) {
               this.selectedObjects = ShapeObjectUtils.getSelectedChildren(this.selectedObjects);
            }
         }

         // Trace for type 4: the font row takes slots 0 and 1 and a grid of 9. Alignment takes 11
         // to 20, table attributes 21 and 22, table operations 23 to 28, and insert 29 and 30,
         // which uses all 31 ids. Rows that do not accept type 4 return y unchanged.
         if (this.panelType >= 0 && this.panelType <= 18) {
            y = this.layoutShapeStyleRow(x, y);
            y = this.layoutShapeEffectRow2(x, y);
            y = this.layoutObjectAlignRow(x, y);
            y = this.layoutFontRow(x, y);
            y = this.layoutTextEffectRow(x, y);
            y = this.layoutAlignRow(x, y);
            y = this.layoutTableAttrRow(x, y);
            y = this.layoutTableStyleRow(x, y);
            y = this.layoutTableOpsRow(x, y);
            y = this.layoutInsertRow(x, y);
            y = this.layoutOptionsRow(x, y);
         } else if (this.panelType >= 19 && this.panelType <= 21) {
            y = this.layoutShapeStyleRow(x, y);
            y = this.layoutShapeEffectRow2(x, y);
            y = this.layoutObjectAlignRow(x, y);
            y = this.layoutFontRow(x, y);
            y = this.layoutAlignRow(x, y);
            y = this.layoutTextEffectRow(x, y);
         } else if (this.panelType >= 22 && this.panelType <= 23) {
            y = this.layoutShapeEffectRow2(x, y);
            y = this.layoutObjectAlignRow(x, y);
         }
      } else if (this.viewMode == 2) {
         // Rows that do not accept the type return y untouched, so one fixed sequence serves all
         // of types 31 to 41.
         if (this.panelType >= 31 && this.panelType <= 41) {
            y = this.layoutShapeInsertRow(x, y);
            y = this.layoutShapeStyleRow(x, y);
            y = this.layoutShapeEffectRow(x, y);
            y = this.layoutObjectAlignRow(x, y);
            y = this.layoutTextRow(x, y);
            y = this.layoutTextEffectRow2(x, y);
            y = this.layoutTableAttrRow2(x, y);
            y = this.layoutTableStyleRow2(x, y);
            y = this.layoutTableOpsRow3(x, y);
         } else if (this.panelType >= 42 && this.panelType <= 44) {
            y = this.layoutTextRow(x, y);
            y = this.layoutTextEffectRow2(x, y);
            y = this.layoutAlignRow2(x, y);
            y = this.layoutShapeInsertRow(x, y);
            y = this.layoutShapeStyleRow(x, y);
            y = this.layoutShapeEffectRow(x, y);
            y = this.layoutObjectAlignRow(x, y);
            y = this.layoutTableAttrRow2(x, y);
            y = this.layoutTableStyleRow2(x, y);
            y = this.layoutTableOpsRow3(x, y);
         }
      } else if (this.viewMode == 0 || this.viewMode == 3) {
         if (this.panelType >= 31 && this.panelType <= 41) {
            y = this.layoutShapeStyleRow(x, y);
            y = this.layoutShapeEffectRow(x, y);
            y = this.layoutObjectAlignRow(x, y);
            y = this.layoutTextRow(x, y);
            y = this.layoutTextEffectRow2(x, y);
         } else if ((this.panelType < 42 || this.panelType > 44) && this.panelType >= 60 && this.panelType <= 66) {
            y = this.layoutCellRow(x, y);
            y = this.layoutTextCellRow(x, y);
            y = this.layoutCellAttrRow(x, y);
            y = this.layoutNumberRow(x, y);
            y = this.layoutTableOpsRow2(x, y);
            y = this.layoutTableAttrRow3(x, y);
         }
      }

      // The preferred height is the final y plus MARGIN, so the vertical scroll bar appears once
      // the sections grow past the visible area; the width adds 12 DPI-scaled pixels to
      // computedWidth.
      this.contentPanel.setPreferredSize(new Dimension(this.computedWidth + UIConstants.DPIAdjust(12), y + LayoutMetrics.MARGIN));
      this.contentPanel.repaint();
      this.scrollPane.updateUI();
   }

   /**
    * Places the font header and, when expanded, the optional style-name combo, a combo with a
    * button beside it, and one or two button grids. The first grid holds 9 for types 4, 5, 8, 9,
    * 12 and 14, 5 for 16 and 17, and 11 otherwise. The second grid is skipped for 4, 8, 9, 16 and
    * 17, holds 7 for 12, 14, 19 and 20, and 6 otherwise.
    */
   private int layoutFontRow(int x, int y) {
      int rowY = y;
      if (this.panelType != 13 && this.panelType != 15 && this.panelType != 18) {
         int labelWidth = this.labelWidth("\u5b57\u4f53", x);
         EBeanUtilities.added(this.fontButton, this.contentPanel, x, y, labelWidth, LayoutMetrics.TITLE_HEIGHT);
         rowY = y + (LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.SMALL_GAP);
         // The combo width is what is left after four gaps and one button step, clamped between
         // BUTTON_STEP and MAX_COMBO_WIDTH. For example, with availableWidth 200, GAP 5 and
         // BUTTON_STEP 30 it is 150 unless MAX_COMBO_WIDTH is smaller.
         int controlWidth = this.availableWidth - LayoutMetrics.GAP * 4 - LayoutMetrics.BUTTON_STEP;
         if (controlWidth > StyleMetrics.MAX_COMBO_WIDTH) {
            controlWidth = StyleMetrics.MAX_COMBO_WIDTH;
         }

         if (controlWidth <= LayoutMetrics.BUTTON_STEP) {
            controlWidth = LayoutMetrics.BUTTON_STEP;
         }

         // The style-name combo is not part of controls and takes no slot. It appears only for
         // types outside this list and only when the section is expanded, and it needs sheet to be
         // set.
         if (this.panelType != 4 && this.panelType != 6 && this.panelType != 5 && this.panelType != 7 && this.panelType != 8 && this.panelType != 9 && this.panelType != 12 && this.panelType != 14 && this.panelType != 16 && this.panelType != 17 && this.sectionVisible[0]) {
            AttrStyleManager styleManager = (AttrStyleManager)this.sheet.getDocument().getStyleManager();
            String[] names = styleManager.getDisplayStyleNames(true);
            String defaultName = this.document.getAttrs().styleName;
            // Reused while the style name count is unchanged, so its flags survive; a different
            // count replaces it.
            if (this.numberFormatCombo == null || this.numberFormatCombo.getData(0).length != names.length) {
               this.numberFormatCombo = new EComboItem(null, names, null, 0, x, rowY);
               this.numberFormatCombo.flag = 1073741952;
               this.numberFormatCombo.exFlag = 2097152;
            }

            if (defaultName == null) {
               this.numberFormatCombo.setSelectedItem(-1);
            }

            // The current attribute style name is then selected, and the combo is enabled only
            // while option 153 is enabled.
            this.numberFormatCombo.setSelectedItem(defaultName);
            this.numberFormatCombo.setEnabled(this.document.getOptions().isEnabled(153));
            this.numberFormatCombo.addActionListener(this);
            EBeanUtilities.added(this.numberFormatCombo, this.contentPanel, x, rowY, controlWidth + LayoutMetrics.BUTTON_STEP, LayoutMetrics.COMBO_HEIGHT);
            rowY += LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.GAP;
         }

         if (this.sectionVisible[0]) {
            this.fontButton.setSelected(true);
            this.currentControl = (Component)this.controls[this.controlIndex];
            EBeanUtilities.added(this.currentControl, this.contentPanel, x, rowY, controlWidth, LayoutMetrics.COMBO_HEIGHT);
            int labelWidth2 = x + controlWidth + LayoutMetrics.BUTTON_STEP;
            // With x at 0, as doLayout always passes, the width grows to at least controlWidth
            // plus one button step.
            this.computedWidth = this.computedWidth >= labelWidth2 ? this.computedWidth : labelWidth2 + x;
         }

         ++this.controlIndex;
         // Types 8 and 9 have no second control, so the cursor moves by one instead of two.
         if (this.panelType != 8 && this.panelType != 9) {
            if (this.sectionVisible[0]) {
               this.currentControl = (Component)this.controls[this.controlIndex];
               EBeanUtilities.added(this.currentControl, this.contentPanel, x + controlWidth + LayoutMetrics.GAP, rowY, LayoutMetrics.BUTTON_STEP, LayoutMetrics.COMBO_HEIGHT);
            }

            ++this.controlIndex;
         }

         if (this.sectionVisible[0]) {
            rowY += LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.GAP;
         }

         if (this.panelType != 4 && this.panelType != 5 && this.panelType != 8 && this.panelType != 9 && this.panelType != 12 && this.panelType != 14) {
            if (this.panelType != 16 && this.panelType != 17) {
               this.rowCount = 11;
            } else {
               this.rowCount = 5;
            }
         } else {
            this.rowCount = 9;
         }

         if (this.sectionVisible[0]) {
            // layoutGrid returns the top of its last row, so one BUTTON_HEIGHT is added to get
            // below it.
            rowY = this.layoutGrid(x, rowY, 0, 0, this.controlIndex, this.rowCount) + LayoutMetrics.BUTTON_HEIGHT;
         }

         this.controlIndex += this.rowCount;
         if (this.panelType != 4 && this.panelType != 8 && this.panelType != 9 && this.panelType != 16 && this.panelType != 17) {
            if (this.panelType != 12 && this.panelType != 14 && this.panelType != 19 && this.panelType != 20) {
               this.rowCount = 6;
            } else {
               this.rowCount = 7;
            }

            if (this.sectionVisible[0]) {
               rowY = this.layoutGrid(x, rowY + LayoutMetrics.GAP, 0, 0, this.controlIndex, this.rowCount);
               rowY += LayoutMetrics.BUTTON_HEIGHT;
            }

            this.controlIndex += this.rowCount;
         }

         // An expanded section gets one more BUTTON_HEIGHT of spacing below its last grid.
         y = this.sectionVisible[0] ? rowY + LayoutMetrics.BUTTON_HEIGHT : rowY;
         y += LayoutMetrics.SMALL_GAP;
      }
      return y;
   }

   /**
    * Text effect section for view mode 1. It places no slot from controls, so the cursor is
    * untouched. When expanded, a new FormatMenuPanel is built on every pass at availableWidth less
    * two gaps and two margins, never below MIN_PREVIEW_WIDTH.
    */
   private int layoutTextEffectRow(int x, int y) {
      int rowY = y;
      if (this.panelType != 4 && this.panelType != 5 && this.panelType != 6 && this.panelType != 7 && this.panelType != 13 && this.panelType != 15 && this.panelType != 18) {
         int labelWidth = this.labelWidth("\u6587\u672c\u6548\u679c", x);
         EBeanUtilities.added(this.textEffectButton, this.contentPanel, x, y, labelWidth, LayoutMetrics.TITLE_HEIGHT);
         rowY = y + (LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.SMALL_GAP);
         if (this.sectionVisible[1]) {
            this.textEffectButton.setSelected(true);
            int pw = LayoutMetrics.LEFT_INSET;
            int tw = this.availableWidth - LayoutMetrics.GAP * 2 - LayoutMetrics.MARGIN * 2;
            tw = tw > StyleMetrics.MIN_PREVIEW_WIDTH ? tw : StyleMetrics.MIN_PREVIEW_WIDTH;
            int ps = StyleMetrics.ITEM_SIZE;
            this.textPreview = new FormatMenuPanel(this.document, this.owner, tw, ps);
            // layoutItems gets the preview width, a DPI-scaled 55 in both directions and 20, the
            // same arguments the shape style gallery receives, and returns the width and height to
            // place the panel with.
            int[] size = this.textPreview.layoutItems(tw, UIConstants.DPIAdjust(55), UIConstants.DPIAdjust(55), 20);
            int w = size[0];
            int h = size[1];
            EBeanUtilities.added(this.textPreview, this.contentPanel, pw, rowY, w, h);
            rowY += h + LayoutMetrics.BUTTON_HEIGHT;
         }

         y = rowY + LayoutMetrics.SMALL_GAP;
      }
      return y;
   }

   /**
    * Slot count by type: 2 for types 4, 6, 7, 10 and 11, 3 for type 1, 4 for types 2 and 3, 9 for
    * type 0, and 0 otherwise, in which case neither header nor controls appear. Controls get a
    * fixed BUTTON_WIDTH by BUTTON_HEIGHT starting at LEFT_INSET, and the cursor moves even when
    * the section is collapsed.
    */
   private int layoutInsertRow(int x, int y) {
      int rowY = y;
      if (this.panelType != 4 && this.panelType != 6 && this.panelType != 7 && this.panelType != 10 && this.panelType != 11) {
         if (this.panelType == 1) {
            this.rowCount = 3;
         } else if (this.panelType != 3 && this.panelType != 2) {
            if (this.panelType == 0) {
               this.rowCount = 9;
            } else {
               this.rowCount = 0;
            }
         } else {
            this.rowCount = 4;
         }
      } else {
         this.rowCount = 2;
      }

      if (this.rowCount > 0) {
         int labelWidth = this.labelWidth("\u63d2\u5165", x);
         EBeanUtilities.added(this.insertButton, this.contentPanel, x, y, labelWidth, LayoutMetrics.TITLE_HEIGHT);
         rowY = y + (LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.SMALL_GAP);
         if (this.sectionVisible[2]) {
            this.insertButton.setSelected(true);
            // Two button heights are added: one to get below the last grid row and one as spacing.
            rowY = this.layoutGrid(LayoutMetrics.LEFT_INSET, rowY, LayoutMetrics.BUTTON_WIDTH, LayoutMetrics.BUTTON_HEIGHT, this.controlIndex, this.rowCount) + LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.BUTTON_HEIGHT;
         }

         y = rowY + LayoutMetrics.SMALL_GAP;
         this.controlIndex += this.rowCount;
      }

      return y;
   }

   /**
    * Types 2 and 3 only: places the three slots at controlIndex one ROW_STEP apart at an indent,
    * each at its own current width. The cursor is not advanced, which holds only because this row
    * runs last in its sequence.
    */
   private int layoutOptionsRow(int x, int y) {
      int rowY = y;
      if (this.panelType == 3 || this.panelType == 2) {
         int labelWidth = this.availableWidth - LayoutMetrics.MARGIN * 2;
         EBeanUtilities.added(this.optionsButton, this.contentPanel, x, y, labelWidth, LayoutMetrics.TITLE_HEIGHT);
         rowY = y + (LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.SMALL_GAP);
         if (this.sectionVisible[3]) {
            this.optionsButton.setSelected(true);

            for(int i = 0; i < 3; ++i) {
               EBeanUtilities.added((Component)this.controls[i + this.controlIndex], this.contentPanel, x + StyleMetrics.OPTION_INDENT, rowY + StyleMetrics.ROW_STEP * i, ((Component)this.controls[i + this.controlIndex]).getWidth(), LayoutMetrics.BUTTON_HEIGHT);
            }

            rowY += StyleMetrics.ROW_STEP * 3;
         }

         y = rowY + LayoutMetrics.SMALL_GAP;
      }

      return y;
   }

   /**
    * Types 4 to 7 and 21: nine buttons in a 3x3 grid and a tenth, larger control. Button i goes to
    * column i % 3 and row i / 3, so button 5 sits in column 2 of row 1. The tenth goes right of
    * the grid when availableWidth exceeds LEFT_INSET plus three steps and three button widths,
    * otherwise below it; ten slots are consumed either way.
    */
   private int layoutAlignRow(int x, int y) {
      int rowY = y;
      if (this.panelType != 4 && this.panelType != 5 && this.panelType != 6 && this.panelType != 7 && this.panelType != 21) {
         return y;
      } else {
         this.rowCount = 9;
         int labelWidth = this.labelWidth("\u6587\u672c\u5bf9\u9f50", x);
         EBeanUtilities.added(this.alignButton, this.contentPanel, x, y, labelWidth, LayoutMetrics.TITLE_HEIGHT);
         rowY = y + (LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.SMALL_GAP);
         if (this.sectionVisible[4]) {
            this.alignButton.setSelected(true);

            for(int i = 0; i < this.rowCount; ++i) {
               this.currentControl = (Component)this.controls[i + this.controlIndex];
               EBeanUtilities.added(this.currentControl, this.contentPanel, x + i % 3 * LayoutMetrics.BUTTON_STEP, rowY + i / 3 * (LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.GAP), LayoutMetrics.BUTTON_WIDTH, LayoutMetrics.BUTTON_HEIGHT);
            }

            this.currentControl = (Component)this.controls[this.controlIndex + this.rowCount];
            if (this.availableWidth > LayoutMetrics.LEFT_INSET + LayoutMetrics.BUTTON_STEP * 3 + LayoutMetrics.BUTTON_WIDTH * 3) {
               // The large control spans three button rows and their two gaps, moved 10 DPI-scaled
               // pixels left and narrowed by the same amount.
               EBeanUtilities.added(this.currentControl, this.contentPanel, x + LayoutMetrics.BUTTON_STEP * 3 - UIConstants.DPIAdjust(10), rowY, LayoutMetrics.BUTTON_WIDTH * 3 - UIConstants.DPIAdjust(10), LayoutMetrics.BUTTON_HEIGHT * 3 + LayoutMetrics.GAP * 2);
               rowY += LayoutMetrics.BUTTON_HEIGHT * 4 + LayoutMetrics.GAP * 2;
            } else {
               // On a narrow panel the y first moves below the three grid rows, then room is
               // reserved for the large control.
               rowY += (LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.GAP) * 3;
               EBeanUtilities.added(this.currentControl, this.contentPanel, x, rowY, LayoutMetrics.BUTTON_WIDTH * 3, LayoutMetrics.BUTTON_HEIGHT * 3 + LayoutMetrics.GAP * 2);
               rowY += LayoutMetrics.BUTTON_HEIGHT * 4 + LayoutMetrics.GAP * 2;
            }

            // Records the grid's own width, two steps plus one button, not the large control
            // beside it.
            int labelWidth2 = x + 2 * LayoutMetrics.BUTTON_STEP + LayoutMetrics.BUTTON_WIDTH;
            this.computedWidth = this.computedWidth >= labelWidth2 ? this.computedWidth : labelWidth2;
         }

         y = rowY + LayoutMetrics.SMALL_GAP;
         this.controlIndex += this.rowCount + 1;
         return y;
      }
   }

   /**
    * Types 4 to 7: two slots placed in one or two columns, then a label and the two-entry table
    * combo on a line below. The combo's state comes from the table that contains the selection
    * start, found through sheet; when no table is found the method returns the y reached so far.
    */
   private int layoutTableAttrRow(int x, int y) {
      int rowY = y;
      if (this.panelType != 4 && this.panelType != 5 && this.panelType != 6 && this.panelType != 7) {
         return y;
      } else {
         this.rowCount = 2;
         int labelWidth = this.labelWidth("\u8868\u683c\u5c5e\u6027", x);
         EBeanUtilities.added(this.tableAttrButton, this.contentPanel, x, y, labelWidth, LayoutMetrics.TITLE_HEIGHT);
         rowY = y + (LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.SMALL_GAP);
         if (this.sectionVisible[5]) {
            this.tableAttrButton.setSelected(true);
            ELabel showBorderLabel = new ELabel(CellImageKeys.wrapOptions[1]);
            // Option 222 gates the combo; when it is off the combo is disabled and shows the first
            // entry.
            if (this.document.getOptions().isEnabled(222)) {
               this.tableStyleCombo.setEnabled(true);
               ShapeNode table = TableHelper.findTableContaining(this.sheet.getDocument(), this.sheet.getSelectionStart());
               if (table == null) {
                  return rowY;
               }

               // Item 1 means the table attributes report checked, item 0 not. The action handler
               // maps wrapOptions the same way.
               int selectedIndex = table.getAttributes().isChecked() ? 1 : 0;
               this.tableStyleCombo.setSelectedItem(selectedIndex);
               // A new renderer is made on every layout, sized to the combo's current width and a
               // button height less a small gap.
               this.comboRenderer = new ImageListCellRenderer(this.tableStyleCombo.getWidth(), LayoutMetrics.BUTTON_HEIGHT - LayoutMetrics.SMALL_GAP, ImageLoader.getIcon(comboColors[0]), ImageLoader.getIcon(comboColors[1]));
               this.tableStyleCombo.setRenderer(this.comboRenderer);
               if (table != null) {
                  // The table's layout type, taken from its flags, can disable the combo: types 3
                  // and 4 when the label has no parent, and type 5 always.
                  int type = TextEditUtil.getLayoutType(table.getFlags());
                  if (type == 3 || type == 4) {
                     if (showBorderLabel.getParent() == null) {
                        this.tableStyleCombo.setEnabled(false);
                     }
                  } else if (type == 5) {
                     this.tableStyleCombo.setEnabled(false);
                  }
               }
            } else {
               this.tableStyleCombo.setEnabled(false);
               this.tableStyleCombo.setSelectedItem(0);
            }

            // Switches to one column when the panel is narrower than MIN_TWO_COLUMN_WIDTH plus two
            // small gaps.
            boolean singleColumn = this.availableWidth < StyleMetrics.MIN_TWO_COLUMN_WIDTH + LayoutMetrics.SMALL_GAP * 2;
            boolean wrapLabel = false;
            FontMetrics fm = this.getFontMetrics(UIConstants.FONT);
            // The label is one button width wide, widened by SMALL_GAP when UIConstants.OS is 1.
            int lxoffset = wrapLabel ? fm.stringWidth("\u6587\u672c\u73af\u7ed5") : LayoutMetrics.BUTTON_WIDTH;
            int lw = lxoffset;
            lxoffset = UIConstants.OS == 1 ? lxoffset + LayoutMetrics.SMALL_GAP : lxoffset;
            // The combo is WIDE_BUTTON_WIDTH minus the label width and a small gap. Label, gap and
            // combo together therefore end at x plus one wide button, lined up with the buttons
            // above.
            int comboXoffset = wrapLabel ? lw + LayoutMetrics.COLUMN_GAP + LayoutMetrics.LABEL_GAP : StyleMetrics.WIDE_BUTTON_WIDTH - lxoffset - LayoutMetrics.SMALL_GAP;
            if (singleColumn) {
               for(int i = 0; i < this.rowCount; ++i) {
                  this.currentControl = (Component)this.controls[i + this.controlIndex];
                  EBeanUtilities.added(this.currentControl, this.contentPanel, x, rowY + i * (LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.GAP), StyleMetrics.WIDE_BUTTON_WIDTH, LayoutMetrics.BUTTON_HEIGHT);
               }

               // In one column both buttons stack, so two rows of height and gap are added; two
               // columns need only one.
               rowY += LayoutMetrics.BUTTON_HEIGHT * 2 + LayoutMetrics.GAP * 2;
            } else {
               for(int i = 0; i < this.rowCount; ++i) {
                  this.currentControl = (Component)this.controls[i + this.controlIndex];
                  EBeanUtilities.added(this.currentControl, this.contentPanel, x + i % 2 * (StyleMetrics.WIDE_BUTTON_WIDTH + LayoutMetrics.COLUMN_GAP), rowY + i / 2 * (LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.GAP), StyleMetrics.WIDE_BUTTON_WIDTH, LayoutMetrics.BUTTON_HEIGHT);
               }

               rowY += LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.GAP;
            }

            EBeanUtilities.added(showBorderLabel, this.contentPanel, x, rowY, lxoffset, LayoutMetrics.BUTTON_HEIGHT);
            EBeanUtilities.added(this.tableStyleCombo, this.contentPanel, x + lxoffset + LayoutMetrics.SMALL_GAP, rowY, comboXoffset, LayoutMetrics.BUTTON_HEIGHT);
            rowY += LayoutMetrics.BUTTON_HEIGHT * 2;
         }

         y = rowY + LayoutMetrics.SMALL_GAP;
         this.controlIndex += this.rowCount;
         return y;
      }
   }

   /**
    * Types 4 to 7: shows the StylePanel2 gallery, created once and then kept. rowCount is set to
    * 20 and passed as computeLayout's last argument. The row takes no slots, so the cursor stays
    * where it was.
    */
   private int layoutTableStyleRow(int x, int y) {
      int rowY = y;
      if (this.panelType != 4 && this.panelType != 5 && this.panelType != 6 && this.panelType != 7) {
         return y;
      } else {
         this.rowCount = 20;
         int labelWidth = this.labelWidth("\u8868\u683c\u6837\u5f0f", x);
         EBeanUtilities.added(this.tableStyleButton, this.contentPanel, x, y, labelWidth, LayoutMetrics.TITLE_HEIGHT);
         rowY = y + (LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.SMALL_GAP);
         if (this.sectionVisible[6]) {
            this.tableStyleButton.setSelected(true);
            int pw = LayoutMetrics.GAP;
            // The gallery width is availableWidth less four gaps, but at least
            // MIN_TABLE_STYLE_WIDTH plus one gap.
            int tw = this.availableWidth - LayoutMetrics.GAP * 4;
            tw = tw > StyleMetrics.MIN_TABLE_STYLE_WIDTH + LayoutMetrics.GAP ? tw : StyleMetrics.MIN_TABLE_STYLE_WIDTH + LayoutMetrics.GAP;
            int ps = StyleMetrics.TABLE_ITEM_SIZE;
            if (this.tableStylePreview == null) {
               this.tableStylePreview = new StylePanel2(this.document, tw, ps);
            }

            int[] size = this.tableStylePreview.computeLayout(tw, BorderMetrics.borderInner, BorderMetrics.borderOuter, this.rowCount);
            int w = size[0];
            int h = size[1];
            EBeanUtilities.added(this.tableStylePreview, this.contentPanel, pw, rowY, w, h);
            rowY += h + LayoutMetrics.BUTTON_HEIGHT;
            int maxWidth = pw + w + LayoutMetrics.MARGIN;
            this.computedWidth = this.computedWidth >= maxWidth ? this.computedWidth : maxWidth;
         }

         y = rowY + LayoutMetrics.SMALL_GAP;
         return y;
      }
   }

   /**
    * Types 4 to 7: six slots, stacked at full width when the panel is narrow, otherwise in two
    * columns of three rows. Each control is at least WIDE_BUTTON_WIDTH wide.
    */
   private int layoutTableOpsRow(int x, int y) {
      int rowY = y;
      if (this.panelType != 4 && this.panelType != 5 && this.panelType != 6 && this.panelType != 7) {
         return y;
      } else {
         this.rowCount = 6;
         int labelWidth = this.labelWidth("\u8868\u683c\u64cd\u4f5c", x);
         EBeanUtilities.added(this.tableOpsButton, this.contentPanel, x, y, labelWidth, LayoutMetrics.TITLE_HEIGHT);
         rowY = y + (LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.SMALL_GAP);
         if (this.sectionVisible[7]) {
            int width;
            this.tableOpsButton.setSelected(true);
            boolean padded = false;
            int minWidth = StyleMetrics.MIN_TWO_COLUMN_WIDTH + LayoutMetrics.SMALL_GAP * 2;
            if (padded) {
               minWidth = StyleMetrics.MIN_TWO_COLUMN_WIDTH + LayoutMetrics.SMALL_GAP * 2 + LayoutMetrics.COLUMN_GAP;
            }

            boolean singleColumn = this.availableWidth < minWidth;
            int maxWidth;
            if (singleColumn) {
               for(int i = 0; i < this.rowCount; ++i) {
                  this.currentControl = (Component)this.controls[i + this.controlIndex];
                  maxWidth = this.currentControl.getPreferredSize().width;
                  width = maxWidth > StyleMetrics.WIDE_BUTTON_WIDTH ? maxWidth : StyleMetrics.WIDE_BUTTON_WIDTH;
                  EBeanUtilities.added(this.currentControl, this.contentPanel, x, rowY + i * (LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.GAP), width, LayoutMetrics.BUTTON_HEIGHT);
               }

               // Seven button heights and five gaps cover the six stacked buttons plus spacing
               // below.
               rowY += LayoutMetrics.BUTTON_HEIGHT * 7 + LayoutMetrics.GAP * 5;
            } else {
               // In two columns the second column starts one widest preferred width plus
               // COLUMN_GAP to the right, so it clears every left-column control. Control i goes
               // to column i % 2 and row i / 2.
               maxWidth = ((Component)this.controls[this.controlIndex]).getPreferredSize().width;

               for(int i = 1; i < this.rowCount; ++i) {
                  maxWidth = Math.max(maxWidth, ((Component)this.controls[i + this.controlIndex]).getPreferredSize().width);
               }

               for(int i = 0; i < this.rowCount; ++i) {
                  this.currentControl = (Component)this.controls[i + this.controlIndex];
                  width = this.currentControl.getPreferredSize().width;
                  width = width > StyleMetrics.WIDE_BUTTON_WIDTH ? width : StyleMetrics.WIDE_BUTTON_WIDTH;
                  EBeanUtilities.added(this.currentControl, this.contentPanel, x + i % 2 * (maxWidth + LayoutMetrics.COLUMN_GAP), rowY + i / 2 * (LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.GAP), width, LayoutMetrics.BUTTON_HEIGHT);
               }

               rowY += LayoutMetrics.BUTTON_HEIGHT * 4 + LayoutMetrics.GAP * 2;
            }
         }

         y = rowY + LayoutMetrics.SMALL_GAP;
         this.controlIndex += this.rowCount;
         return y;
      }
   }

   /**
    * Type 31 only: the header spans the whole content width, and six slots are laid out in a
    * fixed-size grid starting at GAP. The cursor moves by six even when the section is collapsed.
    */
   private int layoutShapeInsertRow(int x, int y) {
      int rowY = y;
      if (this.panelType == 31) {
         this.rowCount = 6;
         EBeanUtilities.added(this.insertButton2, this.contentPanel, 0, y, this.availableWidth - LayoutMetrics.MARGIN * 2, LayoutMetrics.TITLE_HEIGHT);
         rowY = y + (LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.SMALL_GAP);
         if (this.sectionVisible[8]) {
            this.insertButton2.setSelected(true);
            rowY = this.layoutGrid(LayoutMetrics.GAP, rowY, LayoutMetrics.BUTTON_WIDTH, LayoutMetrics.BUTTON_HEIGHT, this.controlIndex, this.rowCount) + LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.BUTTON_HEIGHT;
         }

         y = rowY + LayoutMetrics.SMALL_GAP;
         this.controlIndex += this.rowCount;
      }

      return y;
   }

   /**
    * Shape style gallery for the listed types; it takes no slots. When expanded, it works out
    * whether the selection counts as a single shape and whether fill is allowed. It then refreshes
    * or creates the ShapeStyleMenu and places it at the size it reports.
    */
   private int layoutShapeStyleRow(int x, int y) {
      int rowY = y;
      if (this.panelType != 32 && this.panelType != 36 && this.panelType != 35 && this.panelType != 38 && this.panelType != 40 && this.panelType != 41 && this.panelType != 34 && this.panelType != 12 && this.panelType != 14 && this.panelType != 16 && this.panelType != 17 && this.panelType != 19 && this.panelType != 20 && this.panelType != 21) {
         return y;
      } else {
         int labelWidth = this.labelWidth("\u5f62\u72b6\u6837\u5f0f", x);
         EBeanUtilities.added(this.shapeStyleButton, this.contentPanel, 0, y, labelWidth, LayoutMetrics.TITLE_HEIGHT);
         rowY = y + (LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.SMALL_GAP);
         if (this.sectionVisible[9]) {
            boolean singleShape = ShapeStyleMenu.getShapeKind(this.selectedObjects) == 0;
            // A single shape checks option 1132 and anything else option 151. A selection whose
            // first element has type 22 overrides this with canFill on its flattened members.
            boolean shapeCanFill = singleShape ? this.document.getOptions().isEnabled(1132) : this.document.getOptions().isEnabled(151);
            if (this.selectedObjects != null && this.selectedObjects[0] != null && this.selectedObjects[0].getObjectType() == 22) {
               ISolidObject[] solidObjects = ShapeObjectUtils.flattenGroupArray(this.selectedObjects);
               ISolidObject[] objectArr = solidObjects;
               // When the flattened members are not all shapes, the type-3 objects are removed
               // before asking whether the rest can fill.
               if (!AttLibUtil.isAllShapes(solidObjects)) {
                  objectArr = ShapeObjectUtils.removeType3Objects(solidObjects);
               }

               shapeCanFill = ShapeStyleMenu.canFill(objectArr);
            }

            this.shapeStyleButton.setSelected(true);
            int pw = LayoutMetrics.GAP;
            int tw = this.availableWidth - LayoutMetrics.GAP * 2 - LayoutMetrics.MARGIN * 2;
            tw = tw > StyleMetrics.MIN_PREVIEW_WIDTH ? tw : StyleMetrics.MIN_PREVIEW_WIDTH;
            int ps = StyleMetrics.ITEM_SIZE;
            // The existing menu is refreshed in place only when its shapeIcons mode matches what
            // the selection needs; on a mismatch a new menu replaces it. With no selection, the
            // existing menu, if any, is laid out unchanged. View mode 0 passes no editor.
            if (AttLibUtil.usesShapeIcons(this.selectedObjects) && this.shapeStylePanel != null && this.shapeStylePanel.shapeIcons && this.selectedObjects != null) {
               this.shapeStylePanel.refresh(tw, singleShape, shapeCanFill, this.viewMode == 0 ? null : this.document.getEditor());
            } else if (!AttLibUtil.usesShapeIcons(this.selectedObjects) && this.shapeStylePanel != null && !this.shapeStylePanel.shapeIcons && this.selectedObjects != null) {
               this.shapeStylePanel.refresh(tw, singleShape, shapeCanFill, this.viewMode == 0 ? null : this.document.getEditor());
            } else if (this.selectedObjects != null) {
               this.shapeStylePanel = new ShapeStyleMenu(this.document, tw, ps, singleShape, shapeCanFill);
            }

            if (this.shapeStylePanel != null) {
               int[] size = this.shapeStylePanel.layoutItems(tw, UIConstants.DPIAdjust(55), UIConstants.DPIAdjust(55), 20);
               int w = size[0];
               int h = size[1];
               EBeanUtilities.added(this.shapeStylePanel, this.contentPanel, pw, rowY, w, h);
               rowY += h + LayoutMetrics.BUTTON_HEIGHT;
               int maxWidth = pw + w + LayoutMetrics.MARGIN;
               this.computedWidth = this.computedWidth >= maxWidth ? this.computedWidth : maxWidth;
            }
         }

         y = rowY + LayoutMetrics.SMALL_GAP;
         return y;
      }
   }

   /**
    * Shape effect section for view modes 0, 2 and 3. Apart from type 34 it places the effect
    * panel, then two labelled controls; in view mode 2 the types in the checkbox list get a third
    * control below. The cursor moves by three in that case and by two otherwise, whether or not
    * the section is expanded.
    */
   private int layoutShapeEffectRow(int x, int y) {
      int rowY = y;
      if (this.panelType != 32 && this.panelType != 36 && this.panelType != 35 && this.panelType != 38 && this.panelType != 33 && this.panelType != 37 && this.panelType != 39 && this.panelType != 40 && this.panelType != 41 && this.panelType != 34) {
         return y;
      } else {
         int labelWidth = this.labelWidth("\u5f62\u72b6\u6548\u679c", x);
         EBeanUtilities.added(this.shapeEffectButton, this.contentPanel, 0, y, labelWidth, LayoutMetrics.TITLE_HEIGHT);
         rowY = y + (LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.SMALL_GAP);
         if (this.sectionVisible[10]) {
            this.shapeEffectButton.setSelected(true);
            int pw = LayoutMetrics.GAP;
            if (this.panelType != 34) {
               int height = this.shapeEffectPanel.getPanelHeight();
               int width = this.shapeEffectPanel.getControlX();
               // The effect panel is at least as wide as the content area, wider when its control
               // column needs it. Its doLayout is called after adding so it lays out at that size.
               EBeanUtilities.added(this.shapeEffectPanel, this.contentPanel, 0, rowY, width > this.availableWidth ? width : this.availableWidth, height);
               this.shapeEffectPanel.doLayout();
               rowY += height + LayoutMetrics.SMALL_GAP * 2;
               int maxWidth = pw + StyleMetrics.LABEL_COLUMN_WIDTH + Config.EFFECT_WIDTH;
               this.computedWidth = this.computedWidth >= maxWidth ? this.computedWidth : maxWidth;
            }

            ELabel upLabel = new ELabel("\u4e0a\u79fb");
            ELabel downLabel = new ELabel("\u4e0b\u79fb");
            int labelX = LayoutMetrics.TITLE_HEIGHT;
            // The control x is availableWidth less LABEL_COLUMN_WIDTH plus two small gaps and two
            // button widths, raised to at least LABEL_COLUMN_WIDTH when placed.
            int controlX = this.availableWidth - StyleMetrics.LABEL_COLUMN_WIDTH + LayoutMetrics.SMALL_GAP * 2 + LayoutMetrics.BUTTON_WIDTH * 2;
            upLabel.added(this.contentPanel, labelX, rowY);
            this.currentControl = (Component)this.controls[this.controlIndex];
            upLabel.setLabelFor(this.currentControl);
            EBeanUtilities.added(this.currentControl, this.contentPanel, controlX < StyleMetrics.LABEL_COLUMN_WIDTH ? StyleMetrics.LABEL_COLUMN_WIDTH : controlX, rowY - LayoutMetrics.SMALL_GAP, this.currentControl.getWidth(), this.currentControl.getHeight());
            rowY += StyleMetrics.ROW_STEP + LayoutMetrics.SMALL_GAP;
            downLabel.added(this.contentPanel, labelX, rowY);
            this.currentControl = (Component)this.controls[this.controlIndex + 1];
            downLabel.setLabelFor(this.currentControl);
            EBeanUtilities.added(this.currentControl, this.contentPanel, controlX < StyleMetrics.LABEL_COLUMN_WIDTH ? StyleMetrics.LABEL_COLUMN_WIDTH : controlX, rowY - LayoutMetrics.SMALL_GAP, this.currentControl.getWidth(), this.currentControl.getHeight());
            rowY += StyleMetrics.ROW_STEP + LayoutMetrics.SMALL_GAP;
            int maxWidth = this.computedWidth >= StyleMetrics.LABEL_COLUMN_WIDTH + this.currentControl.getWidth() ? this.computedWidth : StyleMetrics.LABEL_COLUMN_WIDTH + this.currentControl.getWidth();
            this.computedWidth = maxWidth;
            if ((this.panelType == 32 || this.panelType == 36 || this.panelType == 33 || this.panelType == 37 || this.panelType == 40 || this.panelType == 41 || this.panelType == 34) && this.viewMode == 2) {
               this.currentControl = (Component)this.controls[this.controlIndex + 2];
               EBeanUtilities.added(this.currentControl, this.contentPanel, labelX, rowY - LayoutMetrics.SMALL_GAP, this.currentControl.getWidth(), LayoutMetrics.CHECKBOX_HEIGHT);
               rowY += StyleMetrics.ROW_STEP + LayoutMetrics.SMALL_GAP;
               maxWidth = this.computedWidth >= labelX + LayoutMetrics.CHECKBOX_WIDTH ? this.computedWidth : labelX + LayoutMetrics.CHECKBOX_WIDTH;
               this.computedWidth = maxWidth;
            }
         }

         y = rowY + LayoutMetrics.SMALL_GAP;
         // Three slots when the checkbox exists in view mode 2, two otherwise, matching where the
         // id lists put the third effect id.
         this.controlIndex += this.panelType != 32 && this.panelType != 36 && this.panelType != 33 && this.panelType != 37 && this.panelType != 40 && this.panelType != 41 && this.panelType != 34 || this.viewMode != 2 ? 2 : 3;
         return y;
      }
   }

   /**
    * Shape effect section for view mode 1, types 12 to 23. When showText holds, an extra labelled
    * control comes first and the next two controls shift by one slot. For example, type 12 uses
    * slots 0, 1 and 2, and type 15 uses slots 0 and 1.
    */
   private int layoutShapeEffectRow2(int x, int y) {
      int rowY = y;
      if (this.panelType != 12 && this.panelType != 13 && this.panelType != 14 && this.panelType != 15 && this.panelType != 16 && this.panelType != 17 && this.panelType != 18 && this.panelType != 19 && this.panelType != 20 && this.panelType != 21 && this.panelType != 22 && this.panelType != 23) {
         return y;
      } else {
         int labelWidth = this.labelWidth("\u5f62\u72b6\u6548\u679c", x);
         EBeanUtilities.added(this.shapeEffectButton, this.contentPanel, 0, y, labelWidth, LayoutMetrics.TITLE_HEIGHT);
         rowY = y + (LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.SMALL_GAP);
         // The listed types carry the extra control at the front of their id list; types 14, 15,
         // 17, 18 and 23 do not.
         boolean showText = this.panelType == 12 || this.panelType == 13 || this.panelType == 16 || this.panelType == 19 || this.panelType == 20 || this.panelType == 21 || this.panelType == 22;
         if (this.sectionVisible[10]) {
            this.shapeEffectButton.setSelected(true);
            int pw = LayoutMetrics.GAP;
            int height = this.shapeEffectPanel.getPanelHeight();
            int width = this.shapeEffectPanel.getControlX();
            EBeanUtilities.added(this.shapeEffectPanel, this.contentPanel, 0, rowY, width > this.availableWidth ? width : this.availableWidth, height);
            this.shapeEffectPanel.doLayout();
            rowY += height + LayoutMetrics.SMALL_GAP * 2;
            int maxWidth = pw + StyleMetrics.LABEL_COLUMN_WIDTH + Config.EFFECT_WIDTH;
            this.computedWidth = this.computedWidth >= maxWidth ? this.computedWidth : maxWidth;
            if (showText) {
               ELabel textLabel = new ELabel("\u6587\u672c\u73af\u7ed5");
               int labelX = LayoutMetrics.TITLE_HEIGHT;
               int controlX = this.availableWidth - StyleMetrics.LABEL_COLUMN_WIDTH + LayoutMetrics.SMALL_GAP * 2 + LayoutMetrics.BUTTON_WIDTH * 2;
               textLabel.added(this.contentPanel, labelX, rowY);
               this.currentControl = (Component)this.controls[this.controlIndex];
               textLabel.setLabelFor(this.currentControl);
               EBeanUtilities.added(this.currentControl, this.contentPanel, controlX < StyleMetrics.LABEL_COLUMN_WIDTH ? StyleMetrics.LABEL_COLUMN_WIDTH : controlX, rowY, this.currentControl.getWidth(), this.currentControl.getHeight());
               rowY += StyleMetrics.ROW_STEP + LayoutMetrics.SMALL_GAP;
            }

            ELabel upLabel = new ELabel("\u4e0a\u79fb");
            ELabel downLabel = new ELabel("\u4e0b\u79fb");
            int labelX = LayoutMetrics.TITLE_HEIGHT;
            int controlX = this.availableWidth - StyleMetrics.LABEL_COLUMN_WIDTH + LayoutMetrics.SMALL_GAP * 2 + LayoutMetrics.BUTTON_WIDTH * 2;
            upLabel.added(this.contentPanel, labelX, rowY);
            this.currentControl = showText ? (Component)this.controls[this.controlIndex + 1] : (Component)this.controls[this.controlIndex];
            upLabel.setLabelFor(this.currentControl);
            EBeanUtilities.added(this.currentControl, this.contentPanel, controlX < StyleMetrics.LABEL_COLUMN_WIDTH ? StyleMetrics.LABEL_COLUMN_WIDTH : controlX, rowY, this.currentControl.getWidth(), this.currentControl.getHeight());
            rowY += StyleMetrics.ROW_STEP + LayoutMetrics.SMALL_GAP;
            downLabel.added(this.contentPanel, labelX, rowY);
            this.currentControl = showText ? (Component)this.controls[this.controlIndex + 2] : (Component)this.controls[this.controlIndex + 1];
            downLabel.setLabelFor(this.currentControl);
            EBeanUtilities.added(this.currentControl, this.contentPanel, controlX < StyleMetrics.LABEL_COLUMN_WIDTH ? StyleMetrics.LABEL_COLUMN_WIDTH : controlX, rowY, this.currentControl.getWidth(), this.currentControl.getHeight());
            rowY += StyleMetrics.ROW_STEP + LayoutMetrics.SMALL_GAP;
            maxWidth = this.computedWidth >= StyleMetrics.LABEL_COLUMN_WIDTH + this.currentControl.getWidth() ? this.computedWidth : StyleMetrics.LABEL_COLUMN_WIDTH + this.currentControl.getWidth();
            this.computedWidth = maxWidth;
         }

         y = rowY + LayoutMetrics.SMALL_GAP;
         // Advances by the same count used to pick the slots, whether or not the section is
         // expanded.
         this.controlIndex += showText ? 3 : 2;
         return y;
      }
   }

   /**
    * Types 17, 18, 23, 38 and 39: eight buttons in rows of five, control i at column i % 5 and row
    * i / 5, so control 6 lands in column 1 of the second row. Eight slots are consumed in every
    * case.
    */
   private int layoutObjectAlignRow(int x, int y) {
      int rowY = y;
      if (this.panelType != 38 && this.panelType != 39 && this.panelType != 17 && this.panelType != 18 && this.panelType != 23) {
         return y;
      } else {
         int labelWidth = this.labelWidth("\u5bf9\u8c61\u5bf9\u9f50", x);
         EBeanUtilities.added(this.objectAlignButton, this.contentPanel, 0, y, labelWidth, LayoutMetrics.TITLE_HEIGHT);
         rowY = y + (LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.SMALL_GAP);
         if (this.sectionVisible[12]) {
            this.objectAlignButton.setSelected(true);
            // Starts TITLE_HEIGHT from the left, or GAP from the left in view mode 1.
            int pw = LayoutMetrics.TITLE_HEIGHT;
            if (this.viewMode == 1) {
               pw = LayoutMetrics.GAP;
            }

            for(int i = 0; i < 8; ++i) {
               this.currentControl = (Component)this.controls[i + this.controlIndex];
               EBeanUtilities.added(this.currentControl, this.contentPanel, pw + i % 5 * LayoutMetrics.BUTTON_STEP, rowY + i / 5 * (LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.GAP), LayoutMetrics.BUTTON_WIDTH, LayoutMetrics.BUTTON_HEIGHT);
            }

            rowY += LayoutMetrics.BUTTON_HEIGHT * 2 + StyleMetrics.ROW_STEP + LayoutMetrics.SMALL_GAP;
            // Width of five columns: four steps plus one button.
            int maxWidth = 4 * LayoutMetrics.BUTTON_STEP + LayoutMetrics.BUTTON_WIDTH;
            this.computedWidth = this.computedWidth >= maxWidth ? this.computedWidth : maxWidth;
         }

         y = rowY + LayoutMetrics.SMALL_GAP;
         this.controlIndex += 8;
         return y;
      }
   }

   /**
    * Text section for the listed shape types in view modes 0, 2 and 3: a combo with a side button,
    * then button grids. Modes 0 and 3 use grids of 5 and 3. Mode 2 uses 5, 5 and 3, or 5, 3 and 5
    * for types 42 to 44. Types 32, 34, 36, 40 and 41 take one more control at the end.
    */
   private int layoutTextRow(int x, int y) {
      int rowY = y;
      if (this.panelType != 32 && this.panelType != 36 && this.panelType != 35 && this.panelType != 38 && this.panelType != 42 && this.panelType != 43 && this.panelType != 44 && this.panelType != 40 && this.panelType != 41 && this.panelType != 34) {
         return y;
      } else {
         int labelWidth = this.labelWidth("\u6587\u672c", x);
         EBeanUtilities.added(this.textButton2, this.contentPanel, x, y, labelWidth, LayoutMetrics.TITLE_HEIGHT);
         rowY = y + (LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.SMALL_GAP);
         int controlWidth = this.availableWidth - LayoutMetrics.GAP * 4 - LayoutMetrics.BUTTON_STEP;
         if (controlWidth > StyleMetrics.MAX_COMBO_WIDTH) {
            controlWidth = StyleMetrics.MAX_COMBO_WIDTH;
         }

         if (controlWidth <= LayoutMetrics.BUTTON_STEP) {
            controlWidth = LayoutMetrics.BUTTON_STEP;
         }

         if (this.sectionVisible[14]) {
            this.textButton2.setSelected(true);
            this.currentControl = (Component)this.controls[this.controlIndex];
            EBeanUtilities.added(this.currentControl, this.contentPanel, x, rowY, controlWidth, LayoutMetrics.COMBO_HEIGHT);
         }

         ++this.controlIndex;
         if (this.sectionVisible[14]) {
            this.currentControl = (Component)this.controls[this.controlIndex];
            EBeanUtilities.added(this.currentControl, this.contentPanel, x + controlWidth + LayoutMetrics.GAP, rowY, LayoutMetrics.BUTTON_STEP, LayoutMetrics.COMBO_HEIGHT);
         }

         ++this.controlIndex;
         if (this.sectionVisible[14]) {
            rowY += LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.GAP;
         }

         this.rowCount = 5;
         if (this.sectionVisible[14]) {
            rowY = this.layoutGrid(x, rowY, 0, 0, this.controlIndex, this.rowCount) + LayoutMetrics.BUTTON_HEIGHT;
         }

         // The mode test picks how many grids follow the first one; the cursor always moves past
         // the first grid's five slots.
         if (this.viewMode != 0 && this.viewMode != 3) {
            this.controlIndex += this.rowCount;
            this.rowCount = this.panelType != 42 && this.panelType != 43 && this.panelType != 44 ? 5 : 3;
            if (this.sectionVisible[14]) {
               rowY = this.layoutGrid(x, rowY + LayoutMetrics.GAP, 0, 0, this.controlIndex, this.rowCount) + LayoutMetrics.BUTTON_HEIGHT;
            }

            this.controlIndex += this.rowCount;
            this.rowCount = this.panelType != 42 && this.panelType != 43 && this.panelType != 44 ? 3 : 5;
            // Type 40 does not draw this third grid, but its slots are still counted below,
            // keeping later indexes aligned.
            if (this.panelType != 40 && this.sectionVisible[14]) {
               rowY = this.layoutGrid(x, rowY + LayoutMetrics.GAP, 0, 0, this.controlIndex, this.rowCount) + LayoutMetrics.BUTTON_HEIGHT;
            }
         } else {
            this.controlIndex += this.rowCount;
            this.rowCount = 3;
            if (this.sectionVisible[14]) {
               rowY = this.layoutGrid(x, rowY + LayoutMetrics.GAP, 0, 0, this.controlIndex, this.rowCount) + LayoutMetrics.BUTTON_HEIGHT;
            }
         }

         // Adds the last grid's count, whichever branch set rowCount.
         this.controlIndex += this.rowCount;
         if (this.panelType == 32 || this.panelType == 36 || this.panelType == 40 || this.panelType == 41 || this.panelType == 34) {
            if (this.sectionVisible[14]) {
               rowY += LayoutMetrics.GAP;
               this.currentControl = (Component)this.controls[this.controlIndex];
               EBeanUtilities.added(this.currentControl, this.contentPanel, x, rowY, this.currentControl.getWidth(), this.currentControl.getHeight());
               rowY += LayoutMetrics.BUTTON_HEIGHT;
            }

            ++this.controlIndex;
         }

         if (this.sectionVisible[14]) {
            rowY += LayoutMetrics.BUTTON_HEIGHT;
            // Width of the combo plus its side button and one gap.
            int maxWidth = controlWidth + LayoutMetrics.BUTTON_STEP + LayoutMetrics.GAP;
            this.computedWidth = this.computedWidth >= maxWidth ? this.computedWidth : maxWidth;
         }

         y = rowY + LayoutMetrics.SMALL_GAP;
         return y;
      }
   }

   /**
    * Shape-mode text effect preview: the FormatMenuPanel is created once and only resized
    * afterwards. Although it places nothing from controls, it advances the cursor by one, so any
    * row after it in a sequence starts one slot later.
    */
   private int layoutTextEffectRow2(int x, int y) {
      int rowY = y;
      if (this.panelType != 32 && this.panelType != 36 && this.panelType != 35 && this.panelType != 34 && this.panelType != 38 && this.panelType != 40 && this.panelType != 41) {
         return y;
      } else {
         int labelWidth = this.labelWidth("\u6587\u672c\u6548\u679c", x);
         EBeanUtilities.added(this.textEffectButton2, this.contentPanel, 0, y, labelWidth, LayoutMetrics.TITLE_HEIGHT);
         rowY = y + (LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.SMALL_GAP);
         if (this.sectionVisible[15]) {
            this.textEffectButton2.setSelected(true);
            int pw = LayoutMetrics.GAP;
            int tw = this.availableWidth - LayoutMetrics.GAP * 2 - LayoutMetrics.MARGIN * 2;
            tw = tw > StyleMetrics.MIN_PREVIEW_WIDTH ? tw : StyleMetrics.MIN_PREVIEW_WIDTH;
            int ps = StyleMetrics.ITEM_SIZE;
            if (this.textPreview == null) {
               this.textPreview = new FormatMenuPanel(this.document, this.owner, tw, ps);
            } else {
               this.textPreview.setPanelWidth(tw);
            }

            int[] size = this.textPreview.layoutItems(tw, UIConstants.DPIAdjust(55), UIConstants.DPIAdjust(55), 20);
            int w = size[0];
            int h = size[1];
            EBeanUtilities.added(this.textPreview, this.contentPanel, pw, rowY, w, h);
            rowY += h;
            int maxWidth = pw + w + LayoutMetrics.MARGIN;
            this.computedWidth = this.computedWidth >= maxWidth ? this.computedWidth : maxWidth;
         }

         y = rowY + LayoutMetrics.SMALL_GAP;
         ++this.controlIndex;
         return y;
      }
   }

   /**
    * Types 42 to 44: the same nine-plus-one alignment layout as the view-mode-1 row, but the large
    * control sits at exactly three button steps with a full three-button width. The y then grows
    * by four button rows and two gaps in both branches.
    */
   private int layoutAlignRow2(int x, int y) {
      int rowY = y;
      if (this.panelType != 42 && this.panelType != 43 && this.panelType != 44) {
         return y;
      } else {
         this.rowCount = 9;
         int labelWidth = this.labelWidth("\u5bf9\u9f50", x);
         EBeanUtilities.added(this.alignButton2, this.contentPanel, 0, y, labelWidth, LayoutMetrics.TITLE_HEIGHT);
         rowY = y + (LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.SMALL_GAP);
         if (this.sectionVisible[16]) {
            this.alignButton2.setSelected(true);

            for(int i = 0; i < this.rowCount; ++i) {
               this.currentControl = (Component)this.controls[i + this.controlIndex];
               EBeanUtilities.added(this.currentControl, this.contentPanel, x + i % 3 * LayoutMetrics.BUTTON_STEP, rowY + i / 3 * (LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.GAP), LayoutMetrics.BUTTON_WIDTH, LayoutMetrics.BUTTON_HEIGHT);
            }

            this.currentControl = (Component)this.controls[this.controlIndex + this.rowCount];
            if (this.availableWidth > LayoutMetrics.LEFT_INSET + LayoutMetrics.BUTTON_STEP * 3 + LayoutMetrics.BUTTON_WIDTH * 3) {
               EBeanUtilities.added(this.currentControl, this.contentPanel, x + LayoutMetrics.BUTTON_STEP * 3, rowY, LayoutMetrics.BUTTON_WIDTH * 3, LayoutMetrics.BUTTON_HEIGHT * 3 + LayoutMetrics.GAP * 2);
            } else {
               rowY += (LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.GAP) * 3;
               EBeanUtilities.added(this.currentControl, this.contentPanel, x, rowY, LayoutMetrics.BUTTON_WIDTH * 3, LayoutMetrics.BUTTON_HEIGHT * 3 + LayoutMetrics.GAP * 2);
            }

            rowY += LayoutMetrics.BUTTON_HEIGHT * 4 + LayoutMetrics.GAP * 2;
            int maxWidth = x + 2 * LayoutMetrics.BUTTON_STEP + LayoutMetrics.BUTTON_WIDTH;
            this.computedWidth = this.computedWidth >= maxWidth ? this.computedWidth : maxWidth;
         }

         y = rowY + LayoutMetrics.SMALL_GAP;
         this.controlIndex += this.rowCount + 1;
         return y;
      }
   }

   /**
    * Types 42 to 44: one slot at its own width and TABLE_BUTTON_HEIGHT. The width recorded for the
    * panel adds 10 pixels when UIConstants.OS is not 0.
    */
   private int layoutTableAttrRow2(int x, int y) {
      int rowY = y;
      if (this.panelType != 42 && this.panelType != 43 && this.panelType != 44) {
         return y;
      } else {
         int labelWidth = this.labelWidth("\u8868\u683c\u5c5e\u6027", x);
         EBeanUtilities.added(this.tableAttrButton3, this.contentPanel, 0, y, labelWidth, LayoutMetrics.TITLE_HEIGHT);
         rowY = y + (LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.SMALL_GAP);
         if (this.sectionVisible[17]) {
            this.tableAttrButton3.setSelected(true);
            this.currentControl = (Component)this.controls[this.controlIndex];
            int maxWidth = UIConstants.OS == 0 ? StyleMetrics.TABLE_BUTTON_WIDTH : StyleMetrics.TABLE_BUTTON_WIDTH + 10;
            EBeanUtilities.added(this.currentControl, this.contentPanel, x, rowY, this.currentControl.getWidth(), StyleMetrics.TABLE_BUTTON_HEIGHT);
            rowY += StyleMetrics.ROW_STEP + LayoutMetrics.SMALL_GAP;
            maxWidth = this.computedWidth >= x + maxWidth ? this.computedWidth : x + maxWidth;
            this.computedWidth = maxWidth;
         }

         y = rowY + LayoutMetrics.SMALL_GAP;
         ++this.controlIndex;
         return y;
      }
   }

   /**
    * Types 42 to 44: the EffectGallery is built once, then refreshed with the new width and, in
    * view mode 2 only, the editor. Like the view-mode-1 style row, it takes no slots.
    */
   private int layoutTableStyleRow2(int x, int y) {
      int rowY = y;
      if (this.panelType != 42 && this.panelType != 43 && this.panelType != 44) {
         return y;
      } else {
         int labelWidth = this.labelWidth("\u8868\u683c\u6837\u5f0f", x);
         EBeanUtilities.added(this.tableStyleButton2, this.contentPanel, 0, y, labelWidth, LayoutMetrics.TITLE_HEIGHT);
         rowY = y + (LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.SMALL_GAP);
         if (this.sectionVisible[18]) {
            this.tableStyleButton2.setSelected(true);
            this.rowCount = 20;
            int pw = LayoutMetrics.GAP;
            int tw = this.availableWidth - LayoutMetrics.GAP * 4;
            tw = tw > StyleMetrics.MIN_TABLE_STYLE_WIDTH + LayoutMetrics.GAP ? tw : StyleMetrics.MIN_TABLE_STYLE_WIDTH + LayoutMetrics.GAP;
            int ps = StyleMetrics.TABLE_ITEM_SIZE;
            if (this.tableStylePanel == null) {
               this.tableStylePanel = new EffectGallery(this.document, tw, ps);
            } else {
               this.tableStylePanel.setSelection(tw, this.viewMode == 2 ? this.document.getEditor() : null);
            }

            int[] size = this.tableStylePanel.computeLayout(tw, StyleMetrics.TABLE_STYLE_ITEM_WIDTH, StyleMetrics.TABLE_STYLE_ITEM_HEIGHT, this.rowCount);
            int w = size[0];
            int h = size[1];
            EBeanUtilities.added(this.tableStylePanel, this.contentPanel, pw, rowY, w, h);
            rowY += h + LayoutMetrics.BUTTON_HEIGHT;
            int maxWidth = pw + w + LayoutMetrics.MARGIN;
            this.computedWidth = this.computedWidth >= maxWidth ? this.computedWidth : maxWidth;
         }

         y = rowY + LayoutMetrics.SMALL_GAP;
         return y;
      }
   }

   /**
    * Types 42 to 44: five slots for types 42 and 44, three for type 43. The third control is moved
    * to a line of its own, which pushes the rest down: with five controls the rows hold controls 0
    * and 1, then 2, then 3 and 4.
    */
   private int layoutTableOpsRow3(int x, int y) {
      int rowY = y;
      if (this.panelType != 42 && this.panelType != 43 && this.panelType != 44) {
         return y;
      } else {
         int labelWidth = this.labelWidth("\u8868\u683c\u64cd\u4f5c", x);
         EBeanUtilities.added(this.tableOpsButton3, this.contentPanel, 0, y, labelWidth, LayoutMetrics.TITLE_HEIGHT);
         rowY = y + (LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.SMALL_GAP);
         int rows = this.panelType != 42 && this.panelType != 44 ? 3 : 5;
         if (this.sectionVisible[19]) {
            this.tableOpsButton3.setSelected(true);
            // The column pitch is TABLE_BUTTON_WIDTH, 13 pixels more when UIConstants.OS is not 0,
            // plus two gaps.
            int maxWidth = UIConstants.OS == 0 ? StyleMetrics.TABLE_BUTTON_WIDTH : StyleMetrics.TABLE_BUTTON_WIDTH + 13;

            for(int i = 0; i < rows; ++i) {
               this.currentControl = (Component)this.controls[i + this.controlIndex];
               if (i == 2) {
                  rowY += StyleMetrics.TABLE_BUTTON_HEIGHT + LayoutMetrics.GAP;
                  EBeanUtilities.added(this.currentControl, this.contentPanel, x, rowY, this.currentControl.getWidth(), StyleMetrics.TABLE_BUTTON_HEIGHT);
               } else {
                  EBeanUtilities.added(this.currentControl, this.contentPanel, x + i % 3 * (maxWidth + LayoutMetrics.GAP * 2), rowY + i / 3 * (StyleMetrics.TABLE_BUTTON_HEIGHT + LayoutMetrics.GAP), this.currentControl.getWidth(), StyleMetrics.TABLE_BUTTON_HEIGHT);
               }
            }

            rowY += StyleMetrics.ROW_STEP + LayoutMetrics.SMALL_GAP;
            maxWidth = this.computedWidth >= x + 2 * maxWidth + LayoutMetrics.GAP * 2 ? this.computedWidth : x + 2 * maxWidth + LayoutMetrics.GAP * 2;
            this.computedWidth = maxWidth;
         }

         y = rowY + LayoutMetrics.SMALL_GAP;
         this.controlIndex += rows;
         return y;
      }
   }

   /**
    * Cell font section for types 60, 61, 65 and 66: combo and side button, then a grid of four,
    * six slots. Types 65 and 66 add a second grid of four inside the expanded branch, making ten.
    * No later row in the cell sequence reads slots for these types.
    */
   private int layoutCellRow(int x, int y) {
      int rowY = y;
      if (this.panelType != 60 && this.panelType != 61 && this.panelType != 65 && this.panelType != 66) {
         return y;
      } else {
         int labelWidth = this.labelWidth("\u5b57\u4f53", x);
         EBeanUtilities.added(this.fontButton2, this.contentPanel, 0, y, labelWidth, LayoutMetrics.TITLE_HEIGHT);
         rowY = y + (LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.SMALL_GAP);
         if (this.sectionVisible[20]) {
            this.fontButton2.setSelected(true);
            this.currentControl = (Component)this.controls[this.controlIndex];
            // The combo width is what remains after two margins, x, one gap and one button step,
            // but at least MIN_FONT_COMBO_WIDTH; the side button follows one gap to its right.
            int controlWidth = this.availableWidth - LayoutMetrics.MARGIN - x - LayoutMetrics.MARGIN;
            controlWidth -= LayoutMetrics.GAP + LayoutMetrics.BUTTON_STEP;
            if (controlWidth < StyleMetrics.MIN_FONT_COMBO_WIDTH) {
               controlWidth = StyleMetrics.MIN_FONT_COMBO_WIDTH;
            }

            EBeanUtilities.added(this.currentControl, this.contentPanel, x, rowY, controlWidth, LayoutMetrics.COMBO_HEIGHT);
            this.currentControl = (Component)this.controls[this.controlIndex + 1];
            EBeanUtilities.added(this.currentControl, this.contentPanel, x + controlWidth + LayoutMetrics.GAP, rowY, LayoutMetrics.BUTTON_STEP, LayoutMetrics.COMBO_HEIGHT);
            rowY += LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.GAP;
            rowY = this.layoutGrid(x, rowY, 0, 0, this.controlIndex + 2, 4);
            if (this.panelType == 65 || this.panelType == 66) {
               rowY += LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.GAP;
               rowY = this.layoutGrid(x, rowY, 0, 0, this.controlIndex + 6, 4);
               this.controlIndex += 4;
            }

            rowY += LayoutMetrics.BUTTON_HEIGHT;
         }

         y = rowY + LayoutMetrics.SMALL_GAP;
         this.controlIndex += 6;
         return y;
      }
   }

   /**
    * Types 62 and 63: combo and side button in the first two slots, then grids of four and six,
    * twelve slots in all.
    */
   private int layoutTextCellRow(int x, int y) {
      int rowY = y;
      if (this.panelType != 62 && this.panelType != 63) {
         return y;
      } else {
         int labelWidth = this.labelWidth("\u6587\u672c", x);
         EBeanUtilities.added(this.textButton, this.contentPanel, 0, y, labelWidth, LayoutMetrics.TITLE_HEIGHT);
         rowY = y + (LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.SMALL_GAP);
         if (this.sectionVisible[21]) {
            this.textButton.setSelected(true);
            this.currentControl = (Component)this.controls[this.controlIndex];
            int controlWidth = this.availableWidth - LayoutMetrics.MARGIN - x - LayoutMetrics.MARGIN;
            controlWidth -= LayoutMetrics.GAP + LayoutMetrics.BUTTON_STEP;
            if (controlWidth < StyleMetrics.MIN_FONT_COMBO_WIDTH) {
               controlWidth = StyleMetrics.MIN_FONT_COMBO_WIDTH;
            }

            EBeanUtilities.added(this.currentControl, this.contentPanel, x, rowY, controlWidth, LayoutMetrics.COMBO_HEIGHT);
            this.currentControl = (Component)this.controls[this.controlIndex + 1];
            EBeanUtilities.added(this.currentControl, this.contentPanel, x + controlWidth + LayoutMetrics.GAP, rowY, LayoutMetrics.BUTTON_STEP, LayoutMetrics.COMBO_HEIGHT);
            rowY += LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.GAP;
            rowY = this.layoutGrid(x, rowY, 0, 0, this.controlIndex + 2, 4);
            rowY += LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.GAP;
            rowY = this.layoutGrid(x, rowY, 0, 0, this.controlIndex + 6, 6);
            rowY += LayoutMetrics.BUTTON_HEIGHT;
         }

         y = rowY + LayoutMetrics.SMALL_GAP;
         this.controlIndex += 12;
         return y;
      }
   }

   /**
    * Types 62 and 63: a single grid of four slots.
    */
   private int layoutCellAttrRow(int x, int y) {
      int rowY = y;
      if (this.panelType != 62 && this.panelType != 63) {
         return y;
      } else {
         int labelWidth = this.labelWidth("\u5355\u5143\u683c\u5c5e\u6027", x);
         EBeanUtilities.added(this.cellAttrButton, this.contentPanel, 0, y, labelWidth, LayoutMetrics.TITLE_HEIGHT);
         rowY = y + (LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.SMALL_GAP);
         if (this.sectionVisible[22]) {
            this.cellAttrButton.setSelected(true);
            rowY = this.layoutGrid(x, rowY, 0, 0, this.controlIndex, 4) + LayoutMetrics.BUTTON_HEIGHT;
         }

         y = rowY + LayoutMetrics.SMALL_GAP;
         this.controlIndex += 4;
         return y;
      }
   }

   /**
    * Types 62 and 63: one wide combo followed by a grid of five, six slots in all. The combo spans
    * the content width less two margins and is at least WIDE_BUTTON_WIDTH wide.
    */
   private int layoutNumberRow(int x, int y) {
      int rowY = y;
      if (this.panelType != 62 && this.panelType != 63) {
         return y;
      } else {
         int labelWidth = this.labelWidth("\u6570\u5b57\u683c\u5f0f", x);
         EBeanUtilities.added(this.numberButton, this.contentPanel, 0, y, labelWidth, LayoutMetrics.TITLE_HEIGHT);
         rowY = y + (LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.SMALL_GAP);
         if (this.sectionVisible[23]) {
            this.numberButton.setSelected(true);
            this.currentControl = (Component)this.controls[this.controlIndex];
            int controlWidth = this.availableWidth - x - LayoutMetrics.MARGIN - LayoutMetrics.MARGIN;
            if (controlWidth < StyleMetrics.WIDE_BUTTON_WIDTH) {
               controlWidth = StyleMetrics.WIDE_BUTTON_WIDTH;
            }

            EBeanUtilities.added(this.currentControl, this.contentPanel, x, rowY, controlWidth, LayoutMetrics.COMBO_HEIGHT);
            rowY += LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.GAP;
            rowY = this.layoutGrid(x, rowY, 0, 0, this.controlIndex + 1, 5);
            rowY += LayoutMetrics.BUTTON_HEIGHT;
         }

         y = rowY + LayoutMetrics.SMALL_GAP;
         this.controlIndex += 6;
         return y;
      }
   }

   /**
    * Types 62 and 63: six wide buttons in two columns when two WIDE_BUTTON_WIDTHs and a COLUMN_GAP
    * fit, otherwise in one column. The fifth slot's text is replaced when it is an EMenuItem.
    */
   private int layoutTableOpsRow2(int x, int y) {
      int rowY = y;
      if (this.panelType != 62 && this.panelType != 63) {
         return y;
      } else {
         int labelWidth = this.labelWidth("\u8868\u683c\u64cd\u4f5c", x);
         EBeanUtilities.added(this.tableOpsButton2, this.contentPanel, 0, y, labelWidth, LayoutMetrics.TITLE_HEIGHT);
         rowY = y + (LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.SMALL_GAP);
         if (this.sectionVisible[24]) {
            this.tableOpsButton2.setSelected(true);
            if (this.controls[this.controlIndex + 4] instanceof EMenuItem) {
               ((EMenuItem)this.controls[this.controlIndex + 4]).setText("\u56fe\u8868");
            }

            int cols = StyleMetrics.WIDE_BUTTON_WIDTH * 2 + LayoutMetrics.COLUMN_GAP > this.availableWidth - x - LayoutMetrics.MARGIN ? 1 : 2;

            for(int i = 0; i < 6; ++i) {
               this.currentControl = (Component)this.controls[i + this.controlIndex];
               EBeanUtilities.added(this.currentControl, this.contentPanel, x + i % cols * (StyleMetrics.WIDE_BUTTON_WIDTH + LayoutMetrics.COLUMN_GAP), rowY, StyleMetrics.WIDE_BUTTON_WIDTH, LayoutMetrics.BUTTON_HEIGHT);
               // The y moves down after every control in one column, but in two columns only after
               // odd i: (i + 1) % 2 is 0 for i = 1, 3 and 5, which gives three rows.
               rowY += (1 - (i + 1) % cols) * (LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.GAP);
            }

            // Removes the gap added after the last row.
            rowY -= LayoutMetrics.GAP;
         }

         y = rowY + LayoutMetrics.SMALL_GAP;
         this.controlIndex += 6;
         return y;
      }
   }

   /**
    * Types 62 and 63: two buttons with the same column rule as table operations, then the chart
    * thumbnails. The cursor moves by three although only two slots are read; the chart panel is
    * not in controls.
    */
   private int layoutTableAttrRow3(int x, int y) {
      int rowY = y;
      if (this.panelType != 62 && this.panelType != 63) {
         return y;
      } else {
         int labelWidth = this.labelWidth("\u8868\u683c\u5c5e\u6027", x);
         EBeanUtilities.added(this.tableAttrButton2, this.contentPanel, 0, y, labelWidth, LayoutMetrics.TITLE_HEIGHT);
         rowY = y + (LayoutMetrics.TITLE_HEIGHT + LayoutMetrics.SMALL_GAP);
         if (this.sectionVisible[25]) {
            this.tableAttrButton2.setSelected(true);
            int cols = StyleMetrics.WIDE_BUTTON_WIDTH * 2 + LayoutMetrics.COLUMN_GAP > this.availableWidth - x - LayoutMetrics.MARGIN ? 1 : 2;

            for(int i = 0; i < 2; ++i) {
               this.currentControl = (Component)this.controls[i + this.controlIndex];
               EBeanUtilities.added(this.currentControl, this.contentPanel, x + i % cols * (StyleMetrics.WIDE_BUTTON_WIDTH + LayoutMetrics.COLUMN_GAP), rowY, StyleMetrics.WIDE_BUTTON_WIDTH, LayoutMetrics.BUTTON_HEIGHT - UIConstants.DPIAdjust(1));
               rowY += (1 - (i + 1) % cols) * (LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.GAP);
            }

            int controlWidth = this.availableWidth - LayoutMetrics.MARGIN - x - LayoutMetrics.MARGIN;
            if (controlWidth < StyleMetrics.WIDE_BUTTON_WIDTH) {
               controlWidth = StyleMetrics.WIDE_BUTTON_WIDTH;
            }

            // The chart panel width is the content width less two margins, but at least
            // WIDE_BUTTON_WIDTH. layoutButtons returns the width and height to place it with.
            this.chartPanel.setWidth(controlWidth);
            int[] size = this.chartPanel.layoutButtons(StyleMetrics.CHART_ITEM_WIDTH, StyleMetrics.CHART_ITEM_HEIGHT);
            EBeanUtilities.added(this.chartPanel, this.contentPanel, x, rowY, size[0], size[1]);
            rowY += size[1];
         }

         y = rowY + LayoutMetrics.SMALL_GAP;
         this.controlIndex += 3;
         return y;
      }
   }

   /**
    * Places the given run of controls left to right, wrapping to a new row when the
    * next control would not fit, and returns the y of the last row.
    */
   public int layoutGrid(int x, int y, int width, int height, int offset, int rows) {
      // With width and height both 0, each control keeps its own size except plain EMenuItems,
      // which get BUTTON_WIDTH by BUTTON_HEIGHT. The rows parameter is the number of controls to
      // place, starting at slot offset. If x plus one step already reaches availableWidth, nothing
      // is placed and y comes back unchanged.
      int rowY = y;
      int num = 0;
      this.currentControl = (Component)this.controls[num + offset];

      // Example with BUTTON_STEP 30, availableWidth 100, x 0 and four plain items: they go to x 0,
      // 30 and 60. The fourth would need 90 + 30, which reaches 100, so x returns to 0 and rowY
      // moves one button height and gap down.
      while (x + LayoutMetrics.BUTTON_STEP < this.availableWidth) {
         if (width == 0 && height == 0) {
            if (this.currentControl instanceof EMenuItem && !(this.currentControl instanceof EButtonMenu)) {
               EBeanUtilities.added((Component)this.controls[num + offset], this.contentPanel, x, rowY, LayoutMetrics.BUTTON_WIDTH, LayoutMetrics.BUTTON_HEIGHT);
            } else {
               EBeanUtilities.added((Component)this.controls[num + offset], this.contentPanel, x, rowY, this.currentControl.getWidth(), this.currentControl.getHeight());
            }
         } else if (this.panelType == 0 && num > 4 || this.panelType == 3 || this.panelType == 2) {
            EBeanUtilities.added((Component)this.controls[num + offset], this.contentPanel, x, rowY, width + LayoutMetrics.GAP, height);
         } else {
            EBeanUtilities.added((Component)this.controls[num + offset], this.contentPanel, x, rowY, width, height);
         }

         // x always advances by one step, even after a wider control; only the wrap test uses the
         // next control's real width.
         x += LayoutMetrics.BUTTON_STEP;
         if (++num >= rows) {
            break;
         }

         this.currentControl = (Component)this.controls[num + offset];
         int defaultStep = LayoutMetrics.BUTTON_STEP;
         // The next control needs one step, or its own width if wider; while the vertical scroll
         // bar shows, its width is added as well.
         int labelW = this.currentControl instanceof EMenuItem && !(this.currentControl instanceof EButtonMenu) ? LayoutMetrics.BUTTON_STEP : (this.currentControl.getWidth() > LayoutMetrics.BUTTON_STEP ? this.currentControl.getWidth() : LayoutMetrics.BUTTON_STEP);
         JScrollBar scroll = this.scrollPane.getVerticalScrollBar();
         if (scroll.isVisible()) {
            labelW += scroll.getWidth();
         }

         if (x + labelW >= this.availableWidth) {
            // Wrapped rows start at 0, not at the x the caller passed.
            x = 0;
            rowY += LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.GAP;
         }
      }

      return rowY;
   }

   /**
    * Dispatches by view mode and event source. Header toggles copy their selected state into
    * sectionVisible and lay the panel out again, while the style-name combo and the table combo
    * change the document. The owner's panels are updated afterwards unless a branch returned
    * early.
    */
   @Override
   public void actionPerformed(ActionEvent e) {
      Object source = e.getSource();
      if (this.viewMode == 1) {
         TextEditor ed = EditorHelper.getActiveEditor(this.document);
         // Without an active editor, view mode 1 ignores the event entirely, including the owner
         // update.
         if (ed == null) {
            return;
         }

         if (this.fontButton != null && source == this.fontButton) {
            this.sectionVisible[0] = this.fontButton.isSelected();
            this.doLayout();
            ed.requestFocusLater();
         } else if (this.numberFormatCombo != null && source == this.numberFormatCombo) {
            // The event ID carries the combo's intent. A negative ID cancels a running preview.
            // Bit 0x20000000 ends the preview through cancelUndo with true and stores the chosen
            // name as the attribute style name without applying it again. Bit 0x40000000 wraps the
            // application in a preview built from an undo entry. With neither bit set, the style
            // is applied directly.
            int ID = e.getID();
            if (ID < 0) {
               PreviewController.cancelUndo((DocumentPane)ed, false);
               return;
            }

            EComboItem combox = (EComboItem)source;
            int index = combox.getIndex(combox.getSelectedItem());
            AttrStyleManager sm = (AttrStyleManager)ed.getDocument().getStyleManager();
            String[] names = sm.getDisplayStyleNames(true);
            // Names are read again from the editor's style manager so that index maps into the
            // same list the combo shows; a non-editable selection or no chosen entry stops here.
            if (!ed.getActionHandler().checkEditable(ed, 1023) || index == -1) {
               return;
            }

            int s = sm.getStyleIndex(names[index]);
            if (s == 10) {
               s = -1;
            }

            String defaultName = sm.getStyleName(s);
            if ((ID & 536870912) != 0) {
               PreviewController.cancelUndo((DocumentPane)ed, true);
               if (defaultName != null) {
                  this.document.getAttrs().styleName = defaultName;
               }

               this.document.getOptions().notifyChange(153, -3, 100, null);
               return;
            }

            if ((ID & 1073741824) != 0) {
               PreviewController.prepare((DocumentPane)ed);
            }

            // The style is applied to the current selection by name under the given undo label,
            // then the editor's view is updated.
            SelectionUtil.pasteByName(ed, defaultName, ed.getCurrentSelectionInfo(), "应用样式");
            ed.getActionHandler().updateView(ed, 15);
            if ((ID & 1073741824) != 0) {
               // The editor's control ranges are collected so the preview can be shown from the
               // undo entry just made.
               long[] rtn = ContentControls.getControlRanges(ed, false);
               PreviewController.previewByUndo((DocumentPane)ed, rtn, "应用样式");
            }
         } else if (this.textEffectButton != null && source == this.textEffectButton) {
            this.sectionVisible[1] = this.textEffectButton.isSelected();
            this.doLayout();
            ed.requestFocusLater();
         } else if (this.insertButton != null && source == this.insertButton) {
            this.sectionVisible[2] = this.insertButton.isSelected();
            this.doLayout();
            ed.requestFocusLater();
         } else if (this.optionsButton != null && source == this.optionsButton) {
            this.sectionVisible[3] = this.optionsButton.isSelected();
            this.doLayout();
            ed.requestFocusLater();
         } else if (this.alignButton != null && source == this.alignButton) {
            this.sectionVisible[4] = this.alignButton.isSelected();
            this.doLayout();
            ed.requestFocusLater();
         } else if (this.tableAttrButton != null && source == this.tableAttrButton) {
            this.sectionVisible[5] = this.tableAttrButton.isSelected();
            this.doLayout();
            ed.requestFocusLater();
         } else if (this.tableStyleButton != null && source == this.tableStyleButton) {
            this.sectionVisible[6] = this.tableStyleButton.isSelected();
            this.doLayout();
            ed.requestFocusLater();
         } else if (this.tableOpsButton != null && source == this.tableOpsButton) {
            this.sectionVisible[7] = this.tableOpsButton.isSelected();
            this.doLayout();
            ed.requestFocusLater();
         } else if (this.tableStyleCombo != null && source == this.tableStyleCombo) {
            // Applies the combo's choice to the table at the selection start. The first layout
            // attribute's border state is mapped to a wrapOptions entry, and only when that
            // differs from the combo is the border value set to 0 or 1 and applied through the
            // table attribute methods.
            ShapeNode table = TableHelper.findTableContaining(ed.getDocument(), ed.getSelectionStart());
            if (table != null) {
               Vector vectorSet = BorderApplier.createChartLayout(ed);
               AttributeMethods controllerFormat = (TableAttributeMethods)this.document.getController().getMethods(6);
               ShapeAttributes da = (ShapeAttributes)vectorSet.get(0);
               String border = da.getBorder().isChecked() ? CellImageKeys.wrapOptions[1] : CellImageKeys.wrapOptions[0];
               if (!border.equals(this.tableStyleCombo.getSelectedItem())) {
                  if (this.tableStyleCombo.getSelectedItem().equals(CellImageKeys.wrapOptions[0])) {
                     da.setBorderValue(0);
                     this.shapeStyleFlag = false;
                  } else {
                     da.setBorderValue(1);
                     this.shapeStyleFlag = true;
                  }

                  da.setChanged(true);
                  controllerFormat.apply(da, 64, 0);
               }

               ed.requestFocusLater();
            }
         } else if (this.shapeStyleButton != null && source == this.shapeStyleButton) {
            this.sectionVisible[9] = this.shapeStyleButton.isSelected();
            this.doLayout();
            ed.requestFocusLater();
         } else if (this.shapeEffectButton != null && source == this.shapeEffectButton) {
            this.sectionVisible[10] = this.shapeEffectButton.isSelected();
            this.doLayout();
            ed.requestFocusLater();
         } else if (this.objectAlignButton != null && source == this.objectAlignButton) {
            this.sectionVisible[12] = this.objectAlignButton.isSelected();
            this.doLayout();
            ed.requestFocusLater();
         }
      } else if (this.viewMode == 2) {
         // Shape and table headers in view mode 2 toggle their section and lay out again; no
         // editor focus is requested in this mode.
         if (this.insertButton2 != null && source == this.insertButton2) {
            this.sectionVisible[8] = this.insertButton2.isSelected();
            this.doLayout();
         } else if (this.shapeStyleButton != null && source == this.shapeStyleButton) {
            this.sectionVisible[9] = this.shapeStyleButton.isSelected();
            this.doLayout();
         } else if (this.shapeEffectButton != null && source == this.shapeEffectButton) {
            this.sectionVisible[10] = this.shapeEffectButton.isSelected();
            this.doLayout();
         } else if (this.objectAlignButton != null && source == this.objectAlignButton) {
            this.sectionVisible[12] = this.objectAlignButton.isSelected();
            this.doLayout();
         } else if (this.textButton2 != null && source == this.textButton2) {
            this.sectionVisible[14] = this.textButton2.isSelected();
            this.doLayout();
         } else if (this.textEffectButton2 != null && source == this.textEffectButton2) {
            this.sectionVisible[15] = this.textEffectButton2.isSelected();
            this.doLayout();
         } else if (this.alignButton2 != null && source == this.alignButton2) {
            this.sectionVisible[16] = this.alignButton2.isSelected();
            this.doLayout();
         } else if (this.tableAttrButton3 != null && source == this.tableAttrButton3) {
            this.sectionVisible[17] = this.tableAttrButton3.isSelected();
            this.doLayout();
         } else if (this.tableStyleButton2 != null && source == this.tableStyleButton2) {
            this.sectionVisible[18] = this.tableStyleButton2.isSelected();
            this.doLayout();
         } else if (this.tableOpsButton3 != null && source == this.tableOpsButton3) {
            this.sectionVisible[19] = this.tableOpsButton3.isSelected();
            this.doLayout();
         }
      } else if (this.viewMode == 0 || this.viewMode == 3) {
         if (this.shapeStyleButton != null && source == this.shapeStyleButton) {
            this.sectionVisible[9] = this.shapeStyleButton.isSelected();
            this.doLayout();
         } else if (this.shapeEffectButton != null && source == this.shapeEffectButton) {
            this.sectionVisible[10] = this.shapeEffectButton.isSelected();
            this.doLayout();
         } else if (this.objectAlignButton != null && source == this.objectAlignButton) {
            this.sectionVisible[12] = this.objectAlignButton.isSelected();
            this.doLayout();
         } else if (this.textButton2 != null && source == this.textButton2) {
            this.sectionVisible[14] = this.textButton2.isSelected();
            this.doLayout();
         } else if (this.textEffectButton2 != null && source == this.textEffectButton2) {
            this.sectionVisible[15] = this.textEffectButton2.isSelected();
            this.doLayout();
         } else if (this.fontButton2 != null && source == this.fontButton2) {
            this.sectionVisible[20] = this.fontButton2.isSelected();
            this.doLayout();
         } else if (this.textButton != null && source == this.textButton) {
            this.sectionVisible[21] = this.textButton.isSelected();
            this.doLayout();
         } else if (this.cellAttrButton != null && source == this.cellAttrButton) {
            this.sectionVisible[22] = this.cellAttrButton.isSelected();
            this.doLayout();
         } else if (this.numberButton != null && source == this.numberButton) {
            this.sectionVisible[23] = this.numberButton.isSelected();
            this.doLayout();
         } else if (this.tableOpsButton2 != null && source == this.tableOpsButton2) {
            this.sectionVisible[24] = this.tableOpsButton2.isSelected();
            this.doLayout();
         } else if (this.tableAttrButton2 != null && source == this.tableAttrButton2) {
            this.sectionVisible[25] = this.tableAttrButton2.isSelected();
            this.doLayout();
         }
      }

      this.owner.updatePanels();
   }

   /**
    * Copies sectionVisible onto every header button that exists, touching only those whose state
    * differs. doLayout calls it before placing headers, so buttons freshly made by rebuildControls
    * show the stored states.
    */
   public void syncSelectionStates() {
      if (this.fontButton != null && this.fontButton.isSelected() != this.sectionVisible[0]) {
         this.fontButton.setSelected(this.sectionVisible[0]);
      }

      if (this.textEffectButton != null && this.textEffectButton.isSelected() != this.sectionVisible[1]) {
         this.textEffectButton.setSelected(this.sectionVisible[1]);
      }

      if (this.insertButton != null && this.insertButton.isSelected() != this.sectionVisible[2]) {
         this.insertButton.setSelected(this.sectionVisible[2]);
      }

      if (this.optionsButton != null && this.optionsButton.isSelected() != this.sectionVisible[3]) {
         this.optionsButton.setSelected(this.sectionVisible[3]);
      }

      if (this.alignButton != null && this.alignButton.isSelected() != this.sectionVisible[4]) {
         this.alignButton.setSelected(this.sectionVisible[4]);
      }

      if (this.tableAttrButton != null && this.tableAttrButton.isSelected() != this.sectionVisible[5]) {
         this.tableAttrButton.setSelected(this.sectionVisible[5]);
      }

      if (this.tableStyleButton != null && this.tableStyleButton.isSelected() != this.sectionVisible[6]) {
         this.tableStyleButton.setSelected(this.sectionVisible[6]);
      }

      if (this.tableOpsButton != null && this.tableOpsButton.isSelected() != this.sectionVisible[7]) {
         this.tableOpsButton.setSelected(this.sectionVisible[7]);
      }

      if (this.insertButton2 != null && this.insertButton2.isSelected() != this.sectionVisible[8]) {
         this.insertButton2.setSelected(this.sectionVisible[8]);
      }

      if (this.shapeStyleButton != null && this.shapeStyleButton.isSelected() != this.sectionVisible[9]) {
         this.shapeStyleButton.setSelected(this.sectionVisible[9]);
      }

      if (this.shapeEffectButton != null && this.shapeEffectButton.isSelected() != this.sectionVisible[10]) {
         this.shapeEffectButton.setSelected(this.sectionVisible[10]);
      }

      if (this.objectAlignButton != null && this.objectAlignButton.isSelected() != this.sectionVisible[12]) {
         this.objectAlignButton.setSelected(this.sectionVisible[12]);
      }

      if (this.textButton2 != null && this.textButton2.isSelected() != this.sectionVisible[14]) {
         this.textButton2.setSelected(this.sectionVisible[14]);
      }

      if (this.textEffectButton2 != null && this.textEffectButton2.isSelected() != this.sectionVisible[15]) {
         this.textEffectButton2.setSelected(this.sectionVisible[15]);
      }

      if (this.alignButton2 != null && this.alignButton2.isSelected() != this.sectionVisible[16]) {
         this.alignButton2.setSelected(this.sectionVisible[16]);
      }

      if (this.tableAttrButton3 != null && this.tableAttrButton3.isSelected() != this.sectionVisible[17]) {
         this.tableAttrButton3.setSelected(this.sectionVisible[17]);
      }

      if (this.tableStyleButton2 != null && this.tableStyleButton2.isSelected() != this.sectionVisible[18]) {
         this.tableStyleButton2.setSelected(this.sectionVisible[18]);
      }

      if (this.tableOpsButton3 != null && this.tableOpsButton3.isSelected() != this.sectionVisible[19]) {
         this.tableOpsButton3.setSelected(this.sectionVisible[19]);
      }

      if (this.fontButton2 != null && this.fontButton2.isSelected() != this.sectionVisible[20]) {
         this.fontButton2.setSelected(this.sectionVisible[20]);
      }

      if (this.textButton != null && this.textButton.isSelected() != this.sectionVisible[21]) {
         this.textButton.setSelected(this.sectionVisible[21]);
      }

      if (this.cellAttrButton != null && this.cellAttrButton.isSelected() != this.sectionVisible[22]) {
         this.cellAttrButton.setSelected(this.sectionVisible[22]);
      }

      if (this.numberButton != null && this.numberButton.isSelected() != this.sectionVisible[23]) {
         this.numberButton.setSelected(this.sectionVisible[23]);
      }

      if (this.tableOpsButton2 != null && this.tableOpsButton2.isSelected() != this.sectionVisible[24]) {
         this.tableOpsButton2.setSelected(this.sectionVisible[24]);
      }

      if (this.tableAttrButton2 != null && this.tableAttrButton2.isSelected() != this.sectionVisible[25]) {
         this.tableAttrButton2.setSelected(this.sectionVisible[25]);
      }

   }

   /**
    * Collects a label string for each non-null header field so maxLabelWidth can find the widest.
    * Duplicates are kept, and because rebuildControls does not clear header fields, buttons left
    * from an earlier type still count.
    */
   private String[] collectLabelNames() {
      ArrayList<String> names = new ArrayList<>();
      if (this.fontButton != null) {
         names.add("字体");
      }

      if (this.textEffectButton != null) {
         names.add("文本效果");
      }

      if (this.insertButton != null) {
         names.add("插入");
      }

      if (this.alignButton != null) {
         names.add("文本对齐");
      }

      if (this.tableAttrButton != null) {
         names.add("表格属性");
      }

      if (this.tableStyleButton != null) {
         names.add("表格样式");
      }

      if (this.tableOpsButton != null) {
         names.add("表格操作");
      }

      if (this.optionsButton != null) {
         names.add("选项");
      }

      if (this.fontButton2 != null) {
         names.add("字体");
      }

      if (this.textButton != null) {
         names.add("文本");
      }

      if (this.cellAttrButton != null) {
         names.add("单元格属性");
      }

      if (this.numberButton != null) {
         names.add("数字格式");
      }

      if (this.tableOpsButton2 != null) {
         names.add("表格操作");
      }

      if (this.tableAttrButton2 != null) {
         names.add("表格属性");
      }

      if (this.insertButton2 != null) {
         names.add("插入");
      }

      if (this.shapeStyleButton != null) {
         names.add("形状样式");
      }

      if (this.shapeEffectButton != null) {
         names.add("形状效果");
      }

      if (this.objectAlignButton != null) {
         names.add("对象对齐");
      }

      if (this.textButton2 != null) {
         names.add("文本");
      }

      if (this.textEffectButton2 != null) {
         names.add("文本效果");
      }

      if (this.alignButton2 != null) {
         names.add("对齐");
      }

      if (this.tableAttrButton3 != null) {
         names.add("表格属性");
      }

      if (this.tableStyleButton2 != null) {
         names.add("表格样式");
      }

      if (this.tableOpsButton3 != null) {
         names.add("表格操作");
      }

      return (String[])names.toArray(new String[names.size()]);
   }

   /**
    * Widest label text in UIConstants.FONT plus three TEXT_PADDINGs, or 0 when no header exists;
    * doLayout uses it as the starting computedWidth.
    */
   private int maxLabelWidth() {
      String[] names = this.collectLabelNames();
      int max = 0;

      for(String name : names) {
         int textWidth = EBeanUtilities.getTextWidth(name, UIConstants.FONT, 0, 0);
         max = Math.max(max, textWidth + 3 * LayoutMetrics.TEXT_PADDING);
      }

      return max;
   }

   /**
    * Header width: the content width less two margins, or the text width plus x, one margin and 17
    * DPI-scaled pixels when that is wider. With availableWidth 200, MARGIN 5, text 60 and x 0, the
    * candidates are 190 and 82, so 190 is used.
    */
   private int labelWidth(String text, int x) {
      FontMetrics fm = this.getFontMetrics(UIConstants.FONT);
      int textWidth = fm.stringWidth(text);
      int panel = this.availableWidth - LayoutMetrics.MARGIN * 2;
      int width = textWidth + x + LayoutMetrics.MARGIN + UIConstants.DPIAdjust(17);
      panel = panel < width ? width : panel;
      return panel;
   }

   /**
    * Accepts the flag and ignores it.
    */
   public void setIgnored(boolean ignore) {
   }

   /**
    * Reports the value last set by the table combo handler or by setSelectedFlag.
    */
   public boolean isSelectedFlag() {
      return this.shapeStyleFlag;
   }

   public void setSelectedFlag(boolean selectedFlag) {
      this.shapeStyleFlag = selectedFlag;
   }

   @Override
   public JComponent getComponent() {
      return this;
   }

   @Override
   public int getMinHeight(int width) {
      return 0;
   }

   /**
    * Releases all references when the owner removes the panel. Afterwards document and
    * contentPanel are null, so the panel must not be laid out or receive events again.
    */
   @Override
   public void willBeRemoved() {
      this.releaseResources();
   }

   @Override
   public void hasBeenAdded() {
   }

   /**
    * Handles two requests and always returns null. Request 0, when the document mode is 0, clears
    * the chart selection for type 62, or rebuilds and lays out the chart buttons for type 63.
    * Request 16396 calls refresh. Other values are ignored.
    */
   @Override
   public Object checkInfo(int which, Object param) {
      switch (which) {
         case 0:
            int ID = this.document.getMode();
            if (ID == 0) {
               if (this.panelType == 62) {
                  this.chartPanel.clearSelection();
                  break;
               }

               if (this.panelType == 63) {
                  this.chartPanel.rebuildButtons();
                  this.chartPanel.layoutButtons(StyleMetrics.CHART_ITEM_WIDTH, StyleMetrics.CHART_ITEM_HEIGHT);
               }
            }
            break;
         case 16396:
            this.refresh();
            break;
         default:
            break;
      }

      return null;
   }

   /**
    * Detaches this listener from the header buttons and combos, lets the previews, galleries and
    * chart panel release themselves through their own methods, and nulls the references so the
    * panel no longer holds the document or its components.
    */
   private void releaseResources() {
      this.document = null;
      if (this.owner != null) {
         this.owner = null;
      }

      if (this.contentPanel != null) {
         this.contentPanel.removeAll();
         this.contentPanel = null;
      }

      if (this.scrollPane != null) {
         this.scrollPane.removeAll();
         this.scrollPane = null;
      }

      if (this.fontButton != null) {
         this.fontButton.removeActionListener(this);
         this.fontButton = null;
      }

      if (this.insertButton != null) {
         this.insertButton.removeActionListener(this);
         this.insertButton = null;
      }

      if (this.optionsButton != null) {
         this.optionsButton.removeActionListener(this);
         this.optionsButton = null;
      }

      if (this.alignButton != null) {
         this.alignButton.removeActionListener(this);
         this.alignButton = null;
      }

      if (this.tableAttrButton != null) {
         this.tableAttrButton.removeActionListener(this);
         this.tableAttrButton = null;
      }

      if (this.tableStyleButton != null) {
         this.tableStyleButton.removeActionListener(this);
         this.tableStyleButton = null;
      }

      if (this.tableOpsButton != null) {
         this.tableOpsButton.removeActionListener(this);
         this.tableOpsButton = null;
      }

      if (this.numberFormatCombo != null) {
         this.numberFormatCombo.removeActionListener(this);
         this.numberFormatCombo = null;
      }

      if (this.tableStyleCombo != null) {
         this.tableStyleCombo.removeActionListener(this);
         this.tableStyleCombo = null;
      }

      // Only the array reference is dropped; the components in it are not released here.
      this.controls = null;
      if (this.textPreview != null) {
         this.textPreview.dispose();
         this.textPreview = null;
      }

      if (this.tableStylePreview != null) {
         this.tableStylePreview.release();
         this.tableStylePreview = null;
      }

      this.currentControl = null;
      this.selectedObjects = null;
      if (this.sheet != null) {
         this.sheet = null;
      }

      if (this.insertButton2 != null) {
         this.insertButton2.removeActionListener(this);
         this.insertButton2 = null;
      }

      if (this.shapeStyleButton != null) {
         this.shapeStyleButton.removeActionListener(this);
         this.shapeStyleButton = null;
      }

      if (this.shapeEffectButton != null) {
         this.shapeEffectButton.removeActionListener(this);
         this.shapeEffectButton = null;
      }

      if (this.objectAlignButton != null) {
         this.objectAlignButton.removeActionListener(this);
         this.objectAlignButton = null;
      }

      if (this.textButton2 != null) {
         this.textButton2.removeActionListener(this);
         this.textButton2 = null;
      }

      if (this.textEffectButton2 != null) {
         this.textEffectButton2.removeActionListener(this);
         this.textEffectButton2 = null;
      }

      if (this.alignButton2 != null) {
         this.alignButton2.removeActionListener(this);
         this.alignButton2 = null;
      }

      if (this.tableAttrButton3 != null) {
         this.tableAttrButton3.removeActionListener(this);
         this.tableAttrButton3 = null;
      }

      if (this.tableStyleButton2 != null) {
         this.tableStyleButton2.removeActionListener(this);
         this.tableStyleButton2 = null;
      }

      if (this.tableOpsButton3 != null) {
         this.tableOpsButton3.removeActionListener(this);
         this.tableOpsButton3 = null;
      }

      if (this.shapeEffectPanel != null) {
         this.shapeEffectPanel.clearReferences();
         this.shapeEffectPanel = null;
      }

      if (this.shapeStylePanel != null) {
         this.shapeStylePanel.release();
         this.shapeStylePanel = null;
      }

      if (this.tableStylePanel != null) {
         this.tableStylePanel.clearItems();
         this.tableStylePanel = null;
      }

      if (this.fontButton2 != null) {
         this.fontButton2.removeActionListener(this);
         this.fontButton2 = null;
      }

      if (this.textButton != null) {
         this.textButton.removeActionListener(this);
         this.textButton = null;
      }

      if (this.cellAttrButton != null) {
         this.cellAttrButton.removeActionListener(this);
         this.cellAttrButton = null;
      }

      if (this.numberButton != null) {
         this.numberButton.removeActionListener(this);
         this.numberButton = null;
      }

      if (this.tableOpsButton2 != null) {
         this.tableOpsButton2.removeActionListener(this);
         this.tableOpsButton2 = null;
      }

      if (this.tableAttrButton2 != null) {
         this.tableAttrButton2.removeActionListener(this);
         this.tableAttrButton2 = null;
      }

      if (this.chartPanel != null) {
         this.chartPanel.releaseButtons();
         this.chartPanel = null;
      }

   }

   /**
    * Fills a menu button's background. When the menu is opaque and has a background, or mask bit
    * 8192 is set, and the value is not Boolean.FALSE, it fills with that Color or else with
    * UIConstants.WINDOW_FONTCOLOR. Otherwise it fills with the background and draws a darker
    * border along the edge. The caller's graphics color is restored at the end.
    */
   final void paintMenuBackground(EButtonMenu menu, Graphics g, boolean isOpaque, int x, int y, int width, int height) {
      Object o = isOpaque ? menu.getBackground() : null;
      Color pc = g.getColor();
      if ((o != null || (menu.masks & 8192) != 0) && o != Boolean.FALSE) {
         // A value that is neither a Class nor a Color is replaced by property 15 of the menu
         // data, or by EMenuItem.class when that is null; any non-Color result ends in
         // WINDOW_FONTCOLOR.
         if (!(o instanceof Class) && !(o instanceof Color) && menu.menuData != null) {
            o = menu.menuData.getProperty(15);
            if (o == null) {
               o = EMenuItem.class;
            }
         }

         g.setColor(o instanceof Color ? (Color)o : UIConstants.WINDOW_FONTCOLOR);
         g.fillRect(x, y, width, height);
      } else {
         Color c = menu.getBackground();
         g.setColor(c);
         g.fillRect(x, y, width, height);
         g.setColor(c.darker());
         g.drawRect(x, y, width - 1, height - 1);
      }

      g.setColor(pc);
   }

   /**
    * Draws the drop-down arrow. arrowDirection packs the length in its upper 16 bits, raised to at
    * least DPIAdjust(3); bit 0 adds one, and bit 1 picks the second drawArrow orientation. For
    * example, (5 << 16) | 1 gives length 6 with the first orientation when DPIAdjust(3) is at most
    * 5. Menu flag bit 0x40000000 keeps borderColor, otherwise null is passed; flag bit 0x200000
    * adds one to the length.
    */
   final void paintMenuArrow(EButtonMenu menu, Graphics g, int x, int y, int width, int height, int arrowDirection, Color borderColor) {
      Color pc = g.getColor();
      if (!menu.isEnabled()) {
         g.setColor(UIConstants.DISABLED_TEXT_COLOR);
      }

      if ((menu.flag & 1073741824) != 0) {
         g.setColor(menu.isEnabled() ? borderColor : UIConstants.DISABLED_TEXT_COLOR);
      } else {
         borderColor = null;
      }

      int arrowLength = arrowDirection >> 16;
      arrowLength = arrowLength < UIConstants.DPIAdjust(3) ? UIConstants.DPIAdjust(3) : arrowLength;
      arrowLength += arrowDirection & 1;
      if ((menu.flag & 2097152) != 0) {
         ++arrowLength;
      }

      if ((arrowDirection & 2) == 0) {
         // Both calls start half of arrowLength back from the centre of the area, so the arrow is
         // centred on it.
         EBeanUtilities.drawArrow(g, y + (height >> 1) - (arrowLength >> 1), x + (width - 1 >> 1), arrowLength, 0, borderColor);
      } else {
         EBeanUtilities.drawArrow(g, x + (width >> 1) - (arrowLength >> 1), y + (height >> 1), arrowLength, 3, borderColor);
      }

      g.setColor(pc);
   }
}
