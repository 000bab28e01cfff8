/*
 * Builds and drives a task-pane panel of text-box formatting controls: four margin spinners, an
 * alignment combo, several check boxes, a three-way radio group and a convert button, with the
 * visible set depending on the application type. The constructor creates and wires every control,
 * layoutControls places the ones the current app type uses and records contentHeight, and
 * resizePanel right-aligns the value column for a new width. refreshSelection reads and filters
 * the selection, then lets ShapePropertyState fill the controls through the protected setters.
 * User events in actionPerformed, stateChanged, selected and the key and focus listeners go
 * through hasPendingChanges and applyChanges, which write control values back to the objects and
 * redraw them. releaseResources detaches listeners and nulls the references, so the panel cannot
 * be used after it.
 */
package app.fill2;
import ui.UiMetrics.LayoutConstants;
import ui.LayoutMetrics;

import game.commonkit.DlgUtility;
import game.commonkit.CellAttributes;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.dialog.texture.MnemonicLabel;
import emo.doors.AttrTable;
import emo.system.AppContext2;
import emo.system.MessageBox;
import app.graphics.common.PointSizes;
import app.office.labels.OfficeFormatLabels;
import app.align.SpinnerUtil;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.LockedTextHelper;
import app.editor.input.TextContent;
import app.command.DocumentGuard;
import app.textframe.TextFrameUtil;
import app.layout4.JalsaLioUtil;
import app.clipboard.SelectionEvent;
import app.shape.edit.AttLibUtil;
import app.dialog.line.widget.SwingUtils;

import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Implements every listener interface itself, so all controls report to this one instance and the
 * handlers tell sources apart by comparing the event source with the fields.
 */
public class LinePatternPanel extends EPanel
   implements ChangeListener, ActionListener, KeyListener, FocusListener, ITaskPanel, EButtonGroupListener
{
   private MnemonicLabel leftLabel;//左
   private MnemonicLabel rightLabel;//右
   private MnemonicLabel topLabel;//上
   private MnemonicLabel bottomLabel;//下
   private ESpinner leftSpinner;
   private ESpinner rightSpinner;
   private ESpinner bottomSpinner;
   private ESpinner topSpinner;
   private ECheckBox shrinkCheck;
   private MnemonicLabel verticalAlignLabel;
   private MnemonicLabel textDirLabel;
   private MnemonicLabel rowOrderLabel;
   private EComboBox verticalAlignCombo;
   private EComboBox textDirCombo;
   private EComboBox rowOrderCombo;
   /**
    * -1 means no unit has been applied yet, so the first updateUnits call always sets limits and
    * unit strings; releaseResources puts it back to -1.
    */
   private int unitMode = -1;
   private ECheckBox wrapCheck;//换行
   private ECheckBox noRotateCheck;
   private ECheckBox overflowCheck;
   
   private EButton convertButton;
   
   private EButtonGroup sizeGroup;
   private ERadioButton noAutoRadio;
   private ERadioButton shrinkOverflowRadio;
   private ERadioButton sizeAdjustRadio;
   
   private EPanel parentPanel;
   private AppContext2 view;
   private int appType;
   /**
    * The spacing and flag fields below are caches: the setters fill them from the controls, and
    * hasPendingChanges overwrites them with values read from the selected objects before
    * comparing.
    */
   private float leftSpacing;
   private float rightSpacing;
   private float bottomSpacing;
   private float topSpacing;
   private boolean shrinkFlag;
   private boolean wrapFlag;
   private boolean noRotateFlag;
   private boolean overflowFlag;	
   /**
    * verticalAlignValue, textDirValue and rowOrderValue hold stored attribute codes, not combo
    * indices; for text direction and row order the two differ (see setTextDirection and
    * setRowOrder).
    */
   private int verticalAlignValue;
   private int textDirValue;
   private int rowOrderValue;
   /**
    * Last radio index recorded by setSizeSelectIndex; hasPendingChanges compares the group's
    * current index against it to detect a radio change.
    */
   private int sizeSelectIndex;
   /**
    * Bottom of the lowest placed control plus a margin, computed by layoutControls; it stays 0
    * until layoutControls runs.
    */
   private int contentHeight;	
   private int rightEdge;			
   /**
    * Reads attributes from the selected objects and writes them back; every getter and setter on
    * this panel that touches object state goes through it.
    */
   private ShapePropertyState settings;
   private ObjectTaskPane owner;
   /**
    * At construction this holds the raw mediator selection; refreshSelection replaces it with the
    * filtered, text-bearing objects that applyChanges and hasPendingChanges work on.
    */
   private ISolidObject[] selectedObjects;
   /**
    * Attribute table of the active cell sheet, used by setControlsEnabled to look up each object's
    * alignment; null when there is no mediator.
    */
   private AttrTable cellSheet;
   /**
    * True while the user types in a spinner editor; stateChanged skips applyChanges while it is
    * set, so partial input is not written on every keystroke. Enter, key release and focus changes
    * clear it.
    */
   private boolean typing;

   
   /**
    * Creates every control and registers this panel as their listener, but places none of them;
    * layoutControls must run before anything is visible. A null mediator leaves selectedObjects
    * null, and ShapePropertyState is built with that null.
    */
   public LinePatternPanel(AppContext2 shell, EPanel parent, ObjectTaskPane pane)
   {
      // With a null layout every child needs explicit bounds, which layoutControls and resizePanel
      // supply.
      this.setLayout(null);

      this.view = shell;
      this.parentPanel = parent;
      this.owner = pane;

      selectedObjects = shell.getMediator() != null ? shell.getMediator().getSelectedObjects() : null;
      settings = new ShapePropertyState(selectedObjects, shell);

      // The mediator's app type is preferred; the shell's is used only when there is no mediator.
      appType = shell.getMediator() != null ? shell.getMediator().getAppType() : shell.getAppType();

      FontMetrics labelFM = this.getFontMetrics(UIConstants.FONT);
      FontMetrics fm = this.getFontMetrics(UIConstants.FONT);

      int w1 = LayoutConstants.ChartLayoutMetrics.Pane.width - LayoutConstants.ChartLayoutMetrics.Pane.leftInset - LayoutConstants.ChartLayoutMetrics.Pane.rightInset;
      w1 -= fm.stringWidth("垂直对齐方式(V)");

      int w2 = labelFM.stringWidth("垂直对齐方式(V)") + LayoutMetrics.indent * 3;

      verticalAlignLabel = new MnemonicLabel("垂直对齐方式(V)");
      verticalAlignLabel.setDisplayedMnemonic('V');
      verticalAlignCombo = new EComboBox();
   
      // Takes the first six entries of the shared alignment labels; the combo index is used
      // directly as the stored value (see getVerticalAlign).
      for (int i = 0; i < 6; ++i) {
         verticalAlignCombo.addItem(OfficeFormatLabels.verticalAlignments[i]);
      }
      
      // Index 1 is only the starting choice; setVerticalAlign replaces it once the selection is
      // read.
      verticalAlignCombo.setSelectedIndex(1);

      textDirCombo = new EComboBox();
      // App type 1 gets four text-direction entries and the others five; index 4, which
      // setTextDirection and getTextDirection map to stored value 5, exists only in the five-entry
      // case.
      int itemCount = appType == 1 ? 4 : 5;
      
  
      for (int i = 0; i < itemCount; ++i) {
         textDirCombo.addItem(OfficeFormatLabels.textLayouts[i]);
      }

      rowOrderLabel = new MnemonicLabel("行顺序");
      rowOrderCombo = new EComboBox();
 
      // Two entries; setRowOrder and getRowOrder map index 0 to value 1 and index 1 to value 0.
      for (int i = 0; i < 2; ++i) {
         rowOrderCombo.addItem(OfficeFormatLabels.readingOrders[i]);
      }

      // Combo changes reach actionPerformed; only verticalAlignCombo has its own branch there,
      // while text direction and row order reach the objects only through applyChanges.
      textDirCombo.addActionListener(this);
      verticalAlignCombo.addActionListener(this);
      rowOrderCombo.addActionListener(this);
      verticalAlignLabel.setLabelFor(verticalAlignCombo);
 
      // The no-rotate and overflow check boxes share mnemonic 'O'; layoutControls adds the first
      // only for app type 1 and the second only for types 0 and 3, so the two are never placed
      // together.
      noRotateCheck = new ECheckBox("不旋转文本(O)", false, 'O', null);
      this.noRotateCheck.addActionListener(this);
  
      shrinkCheck = new ECheckBox("根据文字调整形状大小(F)", false, 'F', null);
      shrinkCheck.addActionListener(this);
  
      overflowCheck = new ECheckBox("允许文本溢出形状(O)", false, 'O', null);
      overflowCheck.addActionListener(this);
      textDirLabel = new MnemonicLabel("文字方向(X)");
      textDirLabel.setDisplayedMnemonic('X');

      // The "no autofit" radio starts selected; the group calls selected(...) with the new index
      // whenever the user picks one of the three.
      noAutoRadio = new ERadioButton("不自动调整(D)", true, 'D');
      shrinkOverflowRadio = new ERadioButton("溢出时缩排文字(S)", false, 'S');
      sizeAdjustRadio = new ERadioButton("根据文字调整形状大小(F)", false, 'F');
      sizeGroup = new EButtonGroup(new ERadioButton[]{noAutoRadio, shrinkOverflowRadio, sizeAdjustRadio}, null, null);
      sizeGroup.addEButtonGroupListener(this);

      String[] texts = new String[]{"左边距(L)", "右边距(R)", "上边距(T)", "下边距(B)"};
      // Spinner width is the spinner area minus the widest margin label and the spacing; for
      // example, an area of 150 with a widest label of 60 and spacing of 10 gives 80.
      int w3 = LayoutConstants.ChartLayoutMetrics.Pane.spinnerArea - (Math.max(fm.stringWidth("左边距(L)"),
              Math.max(fm.stringWidth("右边距(R)"), Math.max(fm.stringWidth("上边距(T)"), fm.stringWidth("下边距(B)")))) + LayoutConstants.ChartLayoutMetrics.Pane.spacing);
      int w4 = SwingUtils.maxStringWidth(texts, labelFM, 0) + LayoutMetrics.indent * 2;
      leftLabel = new MnemonicLabel("左边距(L)");
      leftLabel.setDisplayedMnemonic('L');
      leftSpinner = new ESpinner(0.25D, 0.1D, w3, 2, "厘米", this);
      // Each margin spinner gets the same wiring: the editor's focus and key listeners drive the
      // typing flag and commit on focus loss, and the change listener calls stateChanged.
      this.leftSpinner.enableCheck();
      this.leftSpinner.enableBlank();
      this.leftSpinner.getEditor().addFocusListener(this);
      this.leftSpinner.getEditor().addKeyListener(this);
      leftSpinner.addChangeListener(this);
   
      rightLabel = new MnemonicLabel("右边距(R)");
      rightLabel.setDisplayedMnemonic('R');
      rightSpinner = new ESpinner(0.25D, 0.1D, w3, 2, "厘米", this);
      this.rightSpinner.enableCheck();
      this.rightSpinner.enableBlank();
      this.rightSpinner.getEditor().addFocusListener(this);
      this.rightSpinner.getEditor().addKeyListener(this);
      rightSpinner.addChangeListener(this);

      topLabel = new MnemonicLabel("上边距(T)");
      topLabel.setDisplayedMnemonic('T');
      topSpinner = new ESpinner(0.13D, 0.1D, w3, 2, "厘米", this);
      this.topSpinner.enableCheck();
      this.topSpinner.enableBlank();
      this.topSpinner.getEditor().addFocusListener(this);
      this.topSpinner.getEditor().addKeyListener(this);
      topSpinner.addChangeListener(this);
      
      bottomLabel = new MnemonicLabel("下边距(B)");
      bottomLabel.setDisplayedMnemonic('B');
      bottomSpinner = new ESpinner(0.13D, 0.1D, w3, 2, "厘米", this);
      this.bottomSpinner.enableCheck();
      this.bottomSpinner.enableBlank();
      this.bottomSpinner.getEditor().addFocusListener(this);
      this.bottomSpinner.getEditor().addKeyListener(this);
      bottomSpinner.addChangeListener(this);
      
      // Wrap is visible and selected by default; layoutControls selects it again every time it
      // lays the panel out.
      this.wrapCheck = new ECheckBox("形状中的文字自动换行(W)", false, 'W', null);
      this.wrapCheck.addActionListener(this);
      this.wrapCheck.setVisible(true);
      this.wrapCheck.setSelected(true);
      
      // The convert button is always created; layoutControls decides per selection whether it
      // stays on the panel.
      this.convertButton = new EButton("转换为图文框(C)", 'C');
      this.convertButton.addActionListener(this);
      this.convertButton.setVisible(true);
      
      this.setOpaque(false);
   }

   /**
    * Rebuilds the children from scratch, moving a y1 cursor down the panel. The top block depends
    * on app type: 1 shows no-rotate and shrink, 0 and 3 show shrink and overflow, and 2 shows text
    * direction, optional row order and the radio group. The four margin rows, the wrap check and
    * (conditionally) the convert button follow for every type. It sets contentHeight, so it must
    * run before getContentHeight is meaningful and again whenever the set of controls should
    * change.
    */
   public void layoutControls()
   {
      // Clearing first keeps repeated calls from stacking duplicate children; any control not
      // re-added below stays off the panel.
      this.removeAll();
      FontMetrics fm = this.getFontMetrics(UIConstants.FONT);
      int x1 = LayoutMetrics.indent + 13;
      int y1 = LayoutMetrics.topMargin;

      FontMetrics labelFM = this.getFontMetrics(UIConstants.FONT);
      // w1 is the pane's inner width minus the width of the alignment label text, and it sizes the
      // text-direction combo (w1 + 63); w2 is that label width plus three indents and is the x
      // where the combos start.
      int w1 = LayoutConstants.ChartLayoutMetrics.Pane.width - LayoutConstants.ChartLayoutMetrics.Pane.leftInset - LayoutConstants.ChartLayoutMetrics.Pane.rightInset;
      w1 -= labelFM.stringWidth("垂直对齐方式(V)");
      int w2 = fm.stringWidth("垂直对齐方式(V)") + LayoutMetrics.indent * 3;

      EBeanUtilities.added(this.verticalAlignLabel, this, x1, y1, this.verticalAlignLabel.getPreferredSize().width, LayoutMetrics.labelHeight);

      // The combo is raised by a third of topMargin so it lines up with its label.
      EBeanUtilities.added(this.verticalAlignCombo, this, w2 + LayoutMetrics.labelHeight + LayoutMetrics.labelGap * 3, y1 - LayoutMetrics.topMargin / 3, LayoutMetrics.gridUnit * 9 + LayoutMetrics.vgap, LayoutMetrics.comboHeight);
      
      y1 += LayoutMetrics.rowHeight;
      // The app type is read again here instead of relying on the constructor's value, so the
      // layout follows the current mediator.
      this.appType = this.view.getMediator() != null ? this.view.getMediator().getAppType() : this.view.getAppType();
      if (this.appType == 1) {

         // Check boxes are shifted left by a third of topMargin so their text lines up with the
         // labels above.
         this.noRotateCheck.added(this, x1 - LayoutMetrics.topMargin / 3, y1);
         this.noRotateCheck.setVisible(true);
         y1 += 2 * LayoutMetrics.checkGap;

         this.shrinkCheck.added(this, x1 - LayoutMetrics.topMargin / 3, y1);
         this.shrinkCheck.setVisible(true);
         y1 += 2 * LayoutMetrics.smallGap;
      } else if (this.appType == 0 || this.appType == 3) {

         this.shrinkCheck.added(this, x1 - LayoutMetrics.topMargin / 3, y1);
         this.shrinkCheck.setVisible(true);
         y1 += 2 * LayoutMetrics.checkGap;

         this.overflowCheck.added(this, x1 - LayoutMetrics.topMargin / 3, y1);
         this.overflowCheck.setVisible(true);
         ISolidObject[] selected = this.view.getMediator() != null ? this.view.getMediator().getSelectedObjects() : null;
         if (selected != null) {
            // the last selected object decides whether overflow can be toggled
            for (ISolidObject obj : selected) {
               // An object of type 10 disables the overflow box and any other type enables it,
               // each iteration overwriting the previous one.
               if (obj.getObjectType() == 10) {
                  this.overflowCheck.setEnabled(false);
               } else {
                  this.overflowCheck.setEnabled(true);
               }
            }
         }
   
         y1 += 2 * LayoutMetrics.smallGap;
      } else if (this.appType == 2) {
            this.textDirLabel.setDisplayedMnemonic('X');
            this.textDirLabel.added(this, x1, y1);
            EBeanUtilities.added(this.textDirCombo, this, w2, y1, w1 + 63, LayoutMetrics.comboRowHeight);
            y1 += LayoutMetrics.rowHeight;

         // Row-order controls are added only if text direction is at index 4 when the layout runs;
         // picking that entry later shows them only after layoutControls runs again.
         if (this.textDirCombo.getSelectedIndex() == 4) {

            this.rowOrderLabel.added(this, x1 + LayoutMetrics.labelHeight / 2, y1);
            y1 += LayoutMetrics.rowHeight;

            this.rowOrderCombo.added(this, x1 + LayoutMetrics.labelHeight, y1);
            y1 += LayoutMetrics.rowHeight;
         }
  
         // The radio group is placed only for app type 2, each radio one pane row below the last,
         // followed by a double section gap.
         y1 += LayoutMetrics.sectionGap;
         this.noAutoRadio.added(this, LayoutConstants.ChartLayoutMetrics.Pane.leftInset + UIConstants.DPIAdjust(5), y1);
         y1 += LayoutConstants.ChartLayoutMetrics.Pane.rowHeight;

         this.shrinkOverflowRadio.added(this, LayoutConstants.ChartLayoutMetrics.Pane.leftInset + UIConstants.DPIAdjust(5), y1);
         y1 += LayoutConstants.ChartLayoutMetrics.Pane.rowHeight;

         this.sizeAdjustRadio.added(this, LayoutConstants.ChartLayoutMetrics.Pane.leftInset + UIConstants.DPIAdjust(5), y1);
         y1 += LayoutConstants.ChartLayoutMetrics.Pane.rowHeight;
         
         y1 += 2 * LayoutMetrics.sectionGap;
      }

      String[] texts = new String[]{"左边距(L)", "右边距(R)", "上边距(T)", "下边距(B)"};
      int w3 = LayoutConstants.ChartLayoutMetrics.Pane.spinnerArea - (Math.max(labelFM.stringWidth("左边距(L)"), Math.max(labelFM.stringWidth("右边距(R)"), Math.max(labelFM.stringWidth("上边距(T)"), labelFM.stringWidth("下边距(B)")))) + LayoutConstants.ChartLayoutMetrics.Pane.spacing);
      int w4 = SwingUtils.maxStringWidth(texts, fm, 0) + LayoutMetrics.indent * 2;

      this.leftLabel.setDisplayedMnemonic('L');
      this.leftLabel.added(this, x1, y1);
      // All four spinners share the x of x1 + 3·hgap + comboHeight, so they form one column, and
      // each row steps down labelHeight + vgap.
      EBeanUtilities.added(this.leftSpinner, this, x1 + LayoutMetrics.hgap * 3 + LayoutMetrics.comboHeight, y1, SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);
      y1 += LayoutMetrics.labelHeight + LayoutMetrics.vgap;

      this.rightLabel.setDisplayedMnemonic('R');
      this.rightLabel.added(this, x1, y1);
      EBeanUtilities.added(this.rightSpinner, this, x1 + LayoutMetrics.hgap * 3 + LayoutMetrics.comboHeight, y1, SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);
      y1 += LayoutMetrics.labelHeight + LayoutMetrics.vgap;

      this.topLabel.setDisplayedMnemonic('T');
      this.topLabel.added(this, x1, y1);
      EBeanUtilities.added(this.topSpinner, this, x1 + LayoutMetrics.hgap * 3 + LayoutMetrics.comboHeight, y1, SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);
      y1 += LayoutMetrics.labelHeight + LayoutMetrics.vgap;

      this.bottomLabel.setDisplayedMnemonic('B');
      this.bottomLabel.added(this, x1, y1);
      EBeanUtilities.added(this.bottomSpinner, this, x1 + LayoutMetrics.hgap * 3 + LayoutMetrics.comboHeight, y1, SizeConstants.spinnerWidth, SizeConstants.spinnerHeight);
      // After the last margin row the gap is topMargin rather than vgap, leaving extra space above
      // the wrap check.
      y1 += LayoutMetrics.labelHeight + LayoutMetrics.topMargin;

      this.wrapCheck.added(this, x1 - LayoutMetrics.topMargin / 3, y1);
      this.wrapCheck.setVisible(true);
      // Wrap is forced on at every layout whatever the selection holds; the object's real state
      // shows only once setWrapText runs.
      this.wrapCheck.setSelected(true);
      y1 += LayoutMetrics.gridUnit * 3;

      this.convertButton.added(this, x1 - LayoutMetrics.topMargin / 3, y1);
      // The button is sized to its text width plus padding and to the combo height.
      this.convertButton.setSize(EBeanUtilities.getTextWidth("转换为图文框(C)", UIConstants.FONT, 0, 0) + LayoutMetrics.buttonPadding, LayoutMetrics.comboHeight);
     
      // The button test uses the mediator's raw selection, not the filtered selectedObjects, and
      // needs exactly one object.
      ISolidObject[] selected = this.view.getMediator() != null ? this.view.getMediator().getSelectedObjects() : null;
      if (selected != null && selected.length == 1) {
         // the convert button is only kept for a single plain, unlinked, ungrouped object
         if (selected[0].getLayoutType() != 6 && !ObjectRenderUtil.isLinked(selected[0]) && selected[0].getEmployee() == null && selected[0].getParentObject() == null && (selected[0].getConnector() == null || !selected[0].getConnector().hasMoreElements()) && !selected[0].isComposite() && selected[0].getApplicationType() == 1) {
     
            // Even when the single object qualifies, a protected document removes the button, and
            // the height then ends at the wrap check.
            if (DocumentGuard.isProtected(this.view.getMediator())) {
               this.remove(this.convertButton);
               // With the button removed, contentHeight is measured from the wrap check; with it
               // kept, from the button's bottom.
               this.contentHeight = this.wrapCheck.getY() + this.wrapCheck.getHeight();
            } else {
               this.contentHeight = this.convertButton.getY() + this.convertButton.getHeight();
            }
         } else {
            this.remove(this.convertButton);
            this.contentHeight = this.wrapCheck.getY() + this.wrapCheck.getHeight();
         }
      } else {
         this.remove(this.convertButton);
         this.contentHeight = this.wrapCheck.getY() + this.wrapCheck.getHeight();
      }
      // The margin is added in every branch, so contentHeight always includes bottom padding.
      this.contentHeight += LayoutMetrics.margin;
      this.setOpaque(false);
   }

   /**
    * Clamps the width to at least DPIAdjust(268) and right-aligns the combo and spinner column at
    * adjustedW − hgap − DPIAdjust(111). With DPIAdjust as identity and an hgap of 5, w = 300 puts
    * the column at 184, and w = 200 is raised to 268, giving 152. The vertical steps mirror
    * layoutControls' rows, and rightEdge is recomputed at the end.
    */
   public void resizePanel(int w, int h)
   {
      int adjustedW = w > UIConstants.DPIAdjust(268) ? w : UIConstants.DPIAdjust(268);
      this.setSize(adjustedW, h);
      int x = adjustedW - LayoutMetrics.hgap - UIConstants.DPIAdjust(111);
      int y = LayoutMetrics.margin / 2;
      int w1 = SizeConstants.spinnerWidth;
      int h1 = SizeConstants.spinnerHeight;

      EBeanUtilities.setBounds(this.verticalAlignCombo, this, x + LayoutMetrics.margin / 2, y, UIConstants.DPIAdjust(99), h1);
    
      if (this.view.getAppType() == 2) {

         y += LayoutMetrics.smallGap * 2;
         EBeanUtilities.setBounds(this.textDirCombo, this, x + LayoutMetrics.margin / 2, y, UIConstants.DPIAdjust(99), h1);
         y += LayoutMetrics.blockGap;
         

         // Stored direction 5 adds two rows, matching the row-order label and combo that
         // layoutControls adds for index 4.
         if (this.textDirValue == 5) {

            y += 2 * LayoutMetrics.rowHeight;
         }

     
         // Nine grid units leave room for the three radio rows that sit above the spinners for app
         // type 2.
         y += 9 * LayoutMetrics.gridUnit;
      } else {

         // Other app types skip three label heights, the space taken by their check boxes.
         y += LayoutMetrics.labelHeight * 3;
         y += LayoutMetrics.blockGap;
      }

      EBeanUtilities.setBounds(this.leftSpinner, this, x, y, w1, h1);
      y += LayoutMetrics.labelHeight + LayoutMetrics.vgap;
      EBeanUtilities.setBounds(this.rightSpinner, this, x, y, w1, h1);
      y += LayoutMetrics.labelHeight + LayoutMetrics.vgap;
      EBeanUtilities.setBounds(this.topSpinner, this, x, y, w1, h1);
      y += LayoutMetrics.labelHeight + LayoutMetrics.vgap;
      EBeanUtilities.setBounds(this.bottomSpinner, this, x, y, w1, h1);
      // rightEdge is the alignment combo's right x, read by getRightEdge; it is 0 until
      // resizePanel runs.
      this.rightEdge = this.verticalAlignCombo.getX() + this.verticalAlignCombo.getWidth();
   }

   public int getRightEdge()
   {
      return this.rightEdge;
   }

   /**
    * The state is the tri-state code SpinnerUtil understands; shrinkFlag caches the resulting
    * selection so hasPendingChanges can compare against it.
    */
   protected void setShrinkFit(int state)
   {
      if (this.shrinkCheck != null) {
         SpinnerUtil.setCheckState(this.shrinkCheck, state);
         this.shrinkFlag = this.shrinkCheck.isSelected();
      }
 
   }

   protected int getShrinkFit()
   {
      // -3 means the check box is absent; the other setters' getters use the same code.
      return this.shrinkCheck != null ? SpinnerUtil.getCheckState(this.shrinkCheck) : -3;
   }

   protected void setNoRotate(int noRotate)
   {
      // the check box shows the inverse of the rotate flag
      int checkState = -1;
      // Stored 0 checks the box and stored 1 unchecks it; any other value becomes -1.
      if (noRotate == 0) {
         checkState = 1;
      } else if (noRotate == 1) {
         checkState = 0;
      }

      if (this.noRotateCheck != null) {
         SpinnerUtil.setCheckState(this.noRotateCheck, checkState);
         this.noRotateFlag = this.noRotateCheck.isSelected();
      }

      // When the box is absent or hidden, the alignment combo is re-enabled, because
      // actionPerformed only re-enables it in response to the box.
      if (this.noRotateCheck == null || !this.noRotateCheck.isVisible()) {
         this.verticalAlignCombo.setEnabled(true);
      }

   }

   /**
    * Reverses setNoRotate: check state 0 gives 1 and 1 gives 0, so setNoRotate(0) followed by
    * getNoRotate() returns 0. Other check states give -1, and a missing box gives -3.
    */
   protected int getNoRotate()
   {
      int noRotate;
      if (this.noRotateCheck != null) {
        
         int checkState = SpinnerUtil.getCheckState(this.noRotateCheck);
         noRotate = -1;
         if (checkState == 0) {
            noRotate = 1;
         } else if (checkState == 1) {
            noRotate = 0;
         }
      } else {
         noRotate = -3;
      }

      return noRotate;
   }

   /**
    * The index equals the stored value; -1 leaves the combo blank and caches -1.
    */
   protected void setVerticalAlign(int align)
   {
     
      this.verticalAlignCombo.setSelectedIndex(align);
      if (align == -1) {
         this.verticalAlignCombo.setSelectedItem(null);
      }

      this.verticalAlignValue = align;
   }

   protected int getVerticalAlign()
   {
      // Returns -1 when the combo is blank.
      return this.verticalAlignCombo.getSelectedIndex();
   }

   protected void setTextDirection(int dir)
   {
      // combo entries 2 and 3 are swapped against the stored values, entry 4 stands for value 5
      if (dir == 2) {
        
         // Stored 2 shows at index 3 and stored 3 at index 2; getTextDirection undoes the swap, so
         // setTextDirection(3) then getTextDirection() returns 3.
         this.textDirCombo.setSelectedIndex(3);
         this.textDirValue = 3;
      } else if (dir == 3) {

         this.textDirCombo.setSelectedIndex(2);
         this.textDirValue = 2;
      } else if (dir == 5) {

         this.textDirCombo.setSelectedIndex(4);
         this.textDirValue = 5;
      } else if (dir >= 0 && dir <= 5) {

         this.textDirCombo.setSelectedIndex(dir);
         this.textDirValue = dir;
      } else {

         // Values outside 0..5 leave the combo blank and cache -1.
         this.textDirCombo.setSelectedItem(null);
         this.textDirValue = -1;
      }

   }

   protected int getTextDirection()
   {

      if (this.textDirCombo.getSelectedIndex() == 2) {

         return 3;
      } else if (this.textDirCombo.getSelectedIndex() == 3) {

         return 2;
      } else {
         // Index 4 reads back as 5, other indices pass through, and a blank combo gives -1.
         return this.textDirCombo.getSelectedIndex() == 4 ? 5 : this.textDirCombo.getSelectedIndex();
      }
   }

   protected void setRowOrder(int rowOrder)
   {
   
      // Value 0 is shown at index 1 and value 1 at index 0; anything else blanks the combo.
      if (rowOrder == 0) {
         this.rowOrderCombo.setSelectedIndex(1);
         this.rowOrderValue = rowOrder;
      } else if (rowOrder == 1) {
         this.rowOrderCombo.setSelectedIndex(0);
         this.rowOrderValue = rowOrder;
      } else {
     
         this.rowOrderCombo.setSelectedItem(null);
         this.rowOrderValue = -1;
      }

   }

   protected int getRowOrder()
   {
      // Reverses setRowOrder: index 0 gives 1, index 1 gives 0, and a blank combo gives -1.
      if (this.rowOrderCombo.getSelectedIndex() == 0) {
   
         return 1;
      } else {
         return this.rowOrderCombo.getSelectedIndex() == 1 ? 0 : -1;
      }
   }

   protected float getLeftSpacing()
   {
      // Reads the spinner in the current unitMode; the other three spacing getters work the same
      // way.
      return SpinnerUtil.getSpinnerValueOrDefault(this.leftSpinner, this.unitMode, false);
   }

   protected void setLeftSpacing(float margin)
   {
    
      // The value read back from the spinner, not the argument, is cached and handed to
      // settings.setTextWidth; the right, top and bottom setters follow this pattern with
      // setTextHeight, setTextTop and setTextBottom.
      SpinnerUtil.setSpinnerValueWithMode(this.leftSpinner, margin, this.unitMode, false);
      this.leftSpacing = (float) this.leftSpinner.getValue();
      this.settings.setTextWidth(this.leftSpacing);
   }

   protected float getRightSpacing()
   {
      return SpinnerUtil.getSpinnerValueOrDefault(this.rightSpinner, this.unitMode, false);
   }

   protected void setRightSpacing(float margin)
   {
    
      SpinnerUtil.setSpinnerValueWithMode(this.rightSpinner, margin, this.unitMode, false);
      this.rightSpacing = (float) this.rightSpinner.getValue();
      this.settings.setTextHeight(this.rightSpacing);
   }

   protected float getTopSpacing()
   {
      return SpinnerUtil.getSpinnerValueOrDefault(this.topSpinner, this.unitMode, false);
   }

   protected void setTopSpacing(float margin)
   {
    
      SpinnerUtil.setSpinnerValueWithMode(this.topSpinner, margin, this.unitMode, false);
      this.topSpacing = (float) this.topSpinner.getValue();
      this.settings.setTextTop(this.topSpacing);
   }

   protected float getBottomSpacing()
   {
      return SpinnerUtil.getSpinnerValueOrDefault(this.bottomSpinner, this.unitMode, false);
   }

   protected void setBottomSpacing(float margin)
   {
      SpinnerUtil.setSpinnerValueWithMode(this.bottomSpinner, margin, this.unitMode, false);
      this.bottomSpacing = (float) this.bottomSpinner.getValue();
      this.settings.setTextBottom(this.bottomSpacing);
   }

   protected void setWrapText(int wrap)
   {
      if (this.wrapCheck != null) {
         SpinnerUtil.setCheckState(this.wrapCheck, wrap);
         // wrapFlag caches the box's resulting selection for hasPendingChanges.
         this.wrapFlag = this.wrapCheck.isSelected();
      }

   }

   protected int getWrapText()
   {
      return this.wrapCheck != null ? SpinnerUtil.getCheckState(this.wrapCheck) : -3;
   }

   protected boolean isLeftEmpty()
   {
      // Empty after trimming, which is the state setControlsEnabled(false) and lockControls(...,
      // true) leave the editors in.
      return this.leftSpinner.getEditor().getText().trim().equals("");
   }

   protected boolean isRightEmpty()
   {
      return this.rightSpinner.getEditor().getText().trim().equals("");
   }

   protected boolean isTopEmpty()
   {
      return this.topSpinner.getEditor().getText().trim().equals("");
   }

   protected boolean isBottomEmpty()
   {
      return this.bottomSpinner.getEditor().getText().trim().equals("");
   }

   protected void setShrinkEnabled(boolean enable)
   {
      if (this.shrinkCheck != null) {
         this.shrinkCheck.setEnabled(enable);
      }

   }

   protected void setSizeSelectIndex(int index)
   {
      if (this.sizeGroup != null) {
         // Recording the index here keeps hasPendingChanges from reporting a radio change that
         // came from populating the panel.
         this.sizeGroup.setSelectIndex(index);
         this.sizeSelectIndex = index;
      }

   }

   protected int getSizeSelectIndex()
   {
      return this.sizeGroup != null ? this.sizeGroup.getSelectIndex() : -3;
   }

   protected void setOverflow(int overflow)
   {
      if (this.overflowCheck != null) {
     
         int checkState = 0;
         // Stored 3 checks the box, -1 passes through as check state -1, and every other value
         // unchecks it.
         if (overflow == 3) {
            checkState = 1;
         } else if (overflow == -1) {
            checkState = -1;
         }

         SpinnerUtil.setCheckState(this.overflowCheck, checkState);
         this.overflowFlag = this.overflowCheck.isSelected();
      }

   }

   protected int getOverflow()
   {
      if (this.overflowCheck != null) {
     
         // Unchecked reads as 0 and checked as 3, any other check state passes through, and a
         // missing box gives -3.
         return SpinnerUtil.getCheckState(this.overflowCheck) == 0 ? 0 : (SpinnerUtil.getCheckState(this.overflowCheck) == 1 ? 3 : SpinnerUtil.getCheckState(this.overflowCheck));
      } else {
         return -3;
      }
   }

   /**
    * Does nothing unless the mode changes. Modes 0–4 use their own unit name and keep the
    * spinners' increments; any other mode uses the default unit name and sets the increment to 1.
    * All four spinners are limited to 0..maxSize.
    */
   public void updateUnits(int mode)
   {
      if (mode != this.unitMode) {
         this.unitMode = mode;
       
         // The maximum is scaled by 100 before conversion and divided by 100 afterward, so the
         // limit is expressed in the new unit.
         float maxSize = DlgUtility.convertToUnit(this.unitMode, PointSizes.maxSize * 100, false) / 100.0F;
         String unit;
         if (this.unitMode >= 0 && this.unitMode <= 4) {
            unit = DlgUtility.getUnitName(this.unitMode);
         }else {
            unit = DlgUtility.getDefaultUnitName();
      
            this.leftSpinner.setIncrement(1.0D);
            this.rightSpinner.setIncrement(1.0D);
            this.topSpinner.setIncrement(1.0D);
            this.bottomSpinner.setIncrement(1.0D);
         }

         this.leftSpinner.setLimit(0.0D, maxSize, true, false, 0.0D);
         this.rightSpinner.setLimit(0.0D, maxSize, true, false, 0.0D);
         this.topSpinner.setLimit(0.0D, maxSize, true, false, 0.0D);
         this.bottomSpinner.setLimit(0.0D, maxSize, true, false, 0.0D);
         this.leftSpinner.setUnitString(unit);
         this.rightSpinner.setUnitString(unit);
         this.topSpinner.setUnitString(unit);
         this.bottomSpinner.setUnitString(unit);
      }

   }

   /**
    * Hands getSizeSelectIndex() to settings before setSizeSelectIndex records the new index, then
    * applies the change and returns focus to the document view.
    */
   public void selected(EButtonGroup evt, int index)
   {
      this.settings.setWrapMode(this.getSizeSelectIndex());
      this.setSizeSelectIndex(index);
      this.applyChanges();
      this.owner.restoreFocusToView();
   }

   public void actionPerformed(ActionEvent evt)
   {
      Object src = evt.getSource();
      ISolidObject[] selected;
      // The convert button acts only on exactly one selected object, and only when the prompt
      // returns 0.
      if (src == this.convertButton) {
     
         selected = this.view.getMediator().getSelectedObjects();
         if (selected != null && selected.length == 1) {
            int ans = MessageBox.prompt("q50957");
            if (ans == 0) {
               TextFrameUtil.convertObjectToText(selected[0]);
            }
         }
      }

      if (src == this.noRotateCheck) {
        
         // Check state 2 disables the alignment combo and every other state enables it.
         if (this.noRotateCheck.getState() == 2) {

            this.verticalAlignCombo.setEnabled(false);
         } else {

            this.verticalAlignCombo.setEnabled(true);
         }
      }

      // Attributes are written only when some control differs from the selection; each source maps
      // to one settings setter, and applyChanges then pushes everything to the objects.
      if (this.hasPendingChanges()) {
      
         if (src == this.noRotateCheck) {
            this.settings.setUnderline(this.getNoRotate());
         }

         if (src == this.shrinkCheck) {
            this.settings.setVerticalAlign(this.getShrinkFit());
         }

         if (src == this.wrapCheck) {
            this.settings.setHorizontalAlign(this.getWrapText());
         }

         if (src == this.overflowCheck) {
            this.settings.setTextStyle(this.getOverflow());
         }

         if (src == this.verticalAlignCombo) {
            this.settings.setFontFamily(this.getVerticalAlign());
         }

         this.applyChanges();
      }

      // Focus returns to the view even when nothing changed.
      this.owner.restoreFocusToView();
   }

   public void stateChanged(ChangeEvent evt)
   {
      // While typing is set, spinner changes are left for Enter or focus loss to commit.
      if (!this.typing) {
         this.applyChanges();
      }

   }

   public void keyTyped(KeyEvent e)
   {
      // Key code 10 is Enter; any other typed key marks typing in progress.
      if (e.getKeyCode() != 10) {
         this.typing = true;
      }

   }

   public void keyPressed(KeyEvent e)
   {
      // On Enter, focus listeners are detached while applying, so a focus change during
      // applyChanges cannot re-enter focusLost and apply a second time; they are re-attached
      // afterward.
      if (e.getKeyCode() == 10) {

         this.topSpinner.getEditor().removeFocusListener(this);
         this.bottomSpinner.getEditor().removeFocusListener(this);
         this.rightSpinner.getEditor().removeFocusListener(this);
         this.leftSpinner.getEditor().removeFocusListener(this);
         this.applyChanges();
         this.typing = false;
         this.topSpinner.getEditor().addFocusListener(this);
         this.bottomSpinner.getEditor().addFocusListener(this);
         this.rightSpinner.getEditor().addFocusListener(this);
         this.leftSpinner.getEditor().addFocusListener(this);
      } else {
         this.typing = true;
      }

   }

   public void keyReleased(KeyEvent e)
   {
      // Releasing any key clears the flag, so the next spinner change event applies again.
      this.typing = false;
   }

   public void focusGained(FocusEvent e)
   {
      this.typing = false;
   }

   public void focusLost(FocusEvent e)
   {
      // The shared focus-lost flag is raised before applying, whether or not anything changed.
      UiState.setFocusLost(true);
      if (this.hasPendingChanges()) {
         this.applyChanges();
      }

      this.typing = false;
   }

   /**
    * Enables or disables every present control, then applies overrides in order: the alignment
    * combo is re-enabled while no-rotate is selected, disabling blanks the spinners and combo,
    * JalsaLio objects disable their controls, and any text object with a positive cell alignment
    * disables all three radios.
    */
   public void setControlsEnabled(boolean enable)
   {
      this.leftLabel.setEnabled(enable);
      this.rightLabel.setEnabled(enable);
      this.topLabel.setEnabled(enable);
      this.bottomLabel.setEnabled(enable);
      if (this.textDirLabel != null) {
         this.textDirLabel.setEnabled(enable);
      }

      if (this.textDirCombo != null) {
         this.textDirCombo.setEnabled(enable);
      }

      // Row-order controls are touched only while visible, so hidden ones keep their previous
      // enabled state.
      if (this.rowOrderLabel != null && this.rowOrderLabel.isVisible()) {
         this.rowOrderLabel.setEnabled(enable);
      }

      if (this.rowOrderCombo != null && this.rowOrderCombo.isVisible()) {
         this.rowOrderCombo.setEnabled(enable);
      }

      this.leftSpinner.setEnabled(enable);
      this.rightSpinner.setEnabled(enable);
      this.bottomSpinner.setEnabled(enable);
      this.topSpinner.setEnabled(enable);
      if (this.shrinkCheck != null) {
         this.shrinkCheck.setEnabled(enable);
      }

      if (this.wrapCheck != null) {
         this.wrapCheck.setEnabled(enable);
      }

      if (this.noRotateCheck != null) {
         this.noRotateCheck.setEnabled(enable);
      }

      if (this.convertButton != null) {
         this.convertButton.setEnabled(enable);
      }

      if (this.overflowCheck != null) {
         this.overflowCheck.setEnabled(enable);
      }

      if (this.verticalAlignLabel != null) {
         this.verticalAlignLabel.setEnabled(enable);
      }

      if (this.verticalAlignCombo != null) {
         this.verticalAlignCombo.setEnabled(enable);
      }

      if (this.sizeGroup != null) {
         this.sizeGroup.setEnabled(enable);
      }

      if (this.noAutoRadio != null) {
         this.noAutoRadio.setEnabled(enable);
      }

      if (this.shrinkOverflowRadio != null) {
         this.shrinkOverflowRadio.setEnabled(enable);
      }

      if (this.sizeAdjustRadio != null) {
         this.sizeAdjustRadio.setEnabled(enable);
      }

      if (this.noRotateCheck != null && this.noRotateCheck.isSelected()) {
         this.verticalAlignCombo.setEnabled(true);
      }

      if (!enable) {
         this.leftSpinner.getEditor().setText("");
         this.rightSpinner.getEditor().setText("");
         this.topSpinner.getEditor().setText("");
         this.bottomSpinner.getEditor().setText("");
         // The listener is detached while the combo is blanked so the change does not reach
         // actionPerformed and trigger an apply.
         this.verticalAlignCombo.removeActionListener(this);
         this.verticalAlignCombo.setSelectedItem((Object) null);
         this.verticalAlignCombo.addActionListener(this);
      }

      // JalsaLio in the selection disables the autofit controls even when enable is true.
      ISolidObject[] selected = ShapeObjectUtils.getSelectedChildren(this.view.getMediator() != null ? this.view.getMediator().getSelectedObjects() : null);
      // ShapeObjectUtils.getSelectedChildren may return null, in which case the JalsaLio check is
      // skipped.
      if (selected != null) {
         int len = selected.length;

         for (int i = 0; i < len; ++i) {
            if (selected[i].isJalsaLio()) {
               this.disableJalsaLioControls();
               break;
            }
         }
      }

      // The alignment lookup below reads this table, so it is refreshed before the loop.
      this.cellSheet = this.view.getMediator() != null ? this.view.getMediator().getActiveCellSheet().getBinder().getAttrTable() : null;
      selected = AttLibUtil.filterTextContent(ShapeObjectUtils.flattenGroupArray(selected));
      if (selected != null) {
         int len = selected.length;

         for (int i = 0; i < len; ++i) {
            // One object with a positive alignment is enough to disable all three radios.
            if (CellAttributes.getAlignment(this.cellSheet, selected[i].getTextAttRow(), selected[i].getTextAttLib()) > 0) {
               this.noAutoRadio.setEnabled(false);
               this.shrinkOverflowRadio.setEnabled(false);
               this.sizeAdjustRadio.setEnabled(false);
               break;
            }
         }
      }

   }

   /**
    * Detaches this panel from every control, clears their references and nulls the fields, then
    * releases settings. Methods that dereference the controls fail after this runs; willBeRemoved
    * calls it when the pane drops the panel.
    */
   public void releaseResources()
   {
      this.removeAll();
      if (this.leftLabel != null) {
         this.leftLabel.removeAll();
      }

      this.leftLabel = null;
      if (this.rightLabel != null) {
         this.rightLabel.removeAll();
      }

      this.rightLabel = null;
      if (this.topLabel != null) {
         this.topLabel.removeAll();
      }

      this.topLabel = null;
      if (this.bottomLabel != null) {
         this.bottomLabel.removeAll();
      }

      this.bottomLabel = null;
      if (this.leftSpinner != null) {
         this.leftSpinner.removeChangeListener(this);
         this.leftSpinner.getEditor().removeFocusListener(this);
         this.leftSpinner.clearReference();
         this.leftSpinner.removeAll();
      }

      this.leftSpinner = null;
      if (this.rightSpinner != null) {
         this.rightSpinner.removeChangeListener(this);
         this.rightSpinner.getEditor().removeFocusListener(this);
         this.rightSpinner.clearReference();
         this.rightSpinner.removeAll();
      }

      this.rightSpinner = null;
      if (this.bottomSpinner != null) {
         this.bottomSpinner.removeChangeListener(this);
         this.bottomSpinner.getEditor().removeFocusListener(this);
         this.bottomSpinner.clearReference();
         this.bottomSpinner.removeAll();
      }

      this.bottomSpinner = null;
      if (this.topSpinner != null) {
         this.topSpinner.removeChangeListener(this);
         this.topSpinner.getEditor().removeFocusListener(this);
         this.topSpinner.clearReference();
         this.topSpinner.removeAll();
      }

      this.topSpinner = null;
      if (this.shrinkCheck != null) {
         this.shrinkCheck.removeActionListener(this);
         this.shrinkCheck.removeFocusListener(this);
         this.shrinkCheck.clearReference();
         this.shrinkCheck.removeAll();
      }

      this.shrinkCheck = null;
      if (this.verticalAlignLabel != null) {
         this.verticalAlignLabel.removeAll();
      }

      this.verticalAlignLabel = null;
      if (this.textDirLabel != null) {
         this.textDirLabel.removeAll();
      }

      this.textDirLabel = null;
      if (this.verticalAlignCombo != null) {
         this.verticalAlignCombo.removeActionListener(this);
         this.verticalAlignCombo.clearReference();
         this.verticalAlignCombo.removeAll();
      }

      this.verticalAlignCombo = null;
      if (this.textDirCombo != null) {
         this.textDirCombo.removeActionListener(this);
         this.textDirCombo.clearReference();
         this.textDirCombo.removeAll();
      }

      this.textDirCombo = null;
      if (this.wrapCheck != null) {
         this.wrapCheck.removeActionListener(this);
         this.wrapCheck.removeFocusListener(this);
         this.wrapCheck.clearReference();
         this.wrapCheck.removeAll();
      }

      this.wrapCheck = null;
      if (this.noRotateCheck != null) {
         this.noRotateCheck.removeActionListener(this);
         this.noRotateCheck.removeFocusListener(this);
         this.noRotateCheck.clearReference();
         this.noRotateCheck.removeAll();
      }

      this.noRotateCheck = null;
      if (this.overflowCheck != null) {
         this.overflowCheck.removeActionListener(this);
         this.overflowCheck.removeFocusListener(this);
         this.overflowCheck.clearReference();
         this.overflowCheck.removeAll();
      }

      this.overflowCheck = null;
      if (this.convertButton != null) {
         this.convertButton.removeActionListener(this);
         this.convertButton.removeFocusListener(this);
         this.convertButton.clearReference();
         this.convertButton.removeAll();
      }

      this.convertButton = null;
      if (this.sizeGroup != null) {
         this.sizeGroup.removeEButtonGroupListener(this);
         this.sizeGroup.clearReference();
      }

      this.sizeGroup = null;
      if (this.noAutoRadio != null) {
         this.noAutoRadio.clearReference();
         this.noAutoRadio.removeAll();
      }

      this.noAutoRadio = null;
      if (this.shrinkOverflowRadio != null) {
         this.shrinkOverflowRadio.clearReference();
         this.shrinkOverflowRadio.removeAll();
      }

      this.shrinkOverflowRadio = null;
      if (this.sizeAdjustRadio != null) {
         this.sizeAdjustRadio.clearReference();
         this.sizeAdjustRadio.removeAll();
      }

      this.sizeAdjustRadio = null;
      this.parentPanel = null;
      this.view = null;
      this.unitMode = -1;
      if (this.settings != null) {
         this.settings.release();
         this.settings = null;
      }

      this.owner = null;
      this.cellSheet = null;
      EBeanUtilities.clearComponent(this);
   }

   /**
    * Locks or unlocks the editable controls; unlike setControlsEnabled it applies no JalsaLio or
    * alignment overrides. With clearText, the spinners and the alignment combo are blanked, as
    * refreshSelection does for an empty selection.
    */
   public void lockControls(boolean lock, boolean clearText)
   {
      this.leftLabel.setEnabled(!lock);
      this.rightLabel.setEnabled(!lock);
      this.topLabel.setEnabled(!lock);
      this.bottomLabel.setEnabled(!lock);
      this.leftSpinner.setEnabled(!lock);
      this.rightSpinner.setEnabled(!lock);
      this.topSpinner.setEnabled(!lock);
      this.bottomSpinner.setEnabled(!lock);
      this.verticalAlignLabel.setEnabled(!lock);
      this.verticalAlignCombo.setEnabled(!lock);
      if (this.textDirLabel != null) {
         this.textDirLabel.setEnabled(!lock);
      }

      if (this.textDirCombo != null) {
         this.textDirCombo.setEnabled(!lock);
      }

      if (this.rowOrderCombo != null && this.rowOrderCombo.isVisible()) {
         this.rowOrderCombo.setEnabled(!lock);
      }

      if (this.sizeGroup != null) {
         this.sizeGroup.setEnabled(!lock);
      }

      if (this.shrinkCheck != null) {
         this.shrinkCheck.setEnabled(!lock);
      }

      if (this.wrapCheck != null) {
         this.wrapCheck.setEnabled(!lock);
      }

      if (this.noRotateCheck != null) {
         this.noRotateCheck.setEnabled(!lock);
      }

      if (this.overflowCheck != null) {
         this.overflowCheck.setEnabled(!lock);
      }

      if (clearText) {
         this.leftSpinner.getEditor().setText("");
         this.rightSpinner.getEditor().setText("");
         this.topSpinner.getEditor().setText("");
         this.bottomSpinner.getEditor().setText("");
         this.verticalAlignCombo.setSelectedItem((Object) null);
      }

   }

   /**
    * Compares each control with the value read from selectedObjects in a fixed order and returns
    * true at the first difference. As it goes, it refreshes the cached fields, so later
    * comparisons and the setters see current object values.
    */
   protected boolean hasPendingChanges()
   {
      if (this.settings.fetchFontFamily(this.selectedObjects) != this.verticalAlignCombo.getSelectedIndex()) {
         return true;
      } else {
         // Applies the same index-to-value mapping as getTextDirection: index 2 gives 3, index 3
         // gives 2, and index 4 gives 5.
         this.textDirValue = this.textDirCombo.getSelectedIndex();
         if (this.textDirCombo.getSelectedIndex() == 2) {

            this.textDirValue = 3;
         } else if (this.textDirCombo.getSelectedIndex() == 3) {

            this.textDirValue = 2;
         } else if (this.textDirCombo.getSelectedIndex() == 4) {

            this.textDirValue = 5;
         }

         // Row order matters only for direction 5; otherwise rowOrderValue keeps its previous
         // value and is not compared.
         if (this.textDirValue == 5) {
            if (this.rowOrderCombo.getSelectedIndex() == 0) {

               this.rowOrderValue = 1;
            }

            if (this.rowOrderCombo.getSelectedIndex() == 1) {

               this.rowOrderValue = 0;
            }
         }

         if (this.settings.fetchFontStyleFlag(this.selectedObjects) != this.textDirValue) {
            return true;
         } else if (this.textDirValue == 5 && this.settings.fetchFontWeight(this.selectedObjects) != this.rowOrderValue) {
            return true;
         } else {
            // Margins differ only by 0.1 or more in display units: a stored 0.25 against a spinner
            // value of 0.3 differs by 0.05 and counts as unchanged, while 0.4 differs by 0.15 and
            // counts as a change.
            this.leftSpacing = DlgUtility.toDisplayUnit(this.settings.fetchTextWidth(this.selectedObjects), 1);
            if (Math.abs(this.leftSpacing - (float) this.leftSpinner.getValue()) >= 0.1) {
               return true;
            } else {
               this.rightSpacing = DlgUtility.toDisplayUnit(this.settings.fetchTextHeight(this.selectedObjects), 1);
               if (Math.abs(this.rightSpacing - (float) this.rightSpinner.getValue()) >= 0.1) {
                  return true;
               } else {
                  this.bottomSpacing = DlgUtility.toDisplayUnit(this.settings.fetchTextBottom(this.selectedObjects), 1);
                  if (Math.abs(this.bottomSpacing - (float) this.bottomSpinner.getValue()) >= 0.1) {
                     return true;
                  } else {
                     this.topSpacing = DlgUtility.toDisplayUnit(this.settings.fetchTextTop(this.selectedObjects), 1);
                     if (Math.abs(this.topSpacing - (float) this.topSpinner.getValue()) >= 0.1) {
                        return true;
                     } else {
                        // Any nonzero stored value means the shrink box should be selected.
                        this.shrinkFlag = this.settings.fetchVerticalAlign(this.selectedObjects) != 0;
                        if (this.shrinkCheck != null && this.shrinkFlag != this.shrinkCheck.isSelected()) {
                           return true;
                        } else {
                           // Only stored 1 means wrap is on.
                           this.wrapFlag = this.settings.fetchHorizontalAlign(this.selectedObjects) == 1;
                           if (this.wrapCheck != null && this.wrapFlag != this.wrapCheck.isSelected()) {
                              return true;
                           } else {
                              if (this.appType == 1) {
                                 // Any value other than 1 means the no-rotate box should be
                                 // checked, matching setNoRotate's mapping for 0 and 1; this check
                                 // runs only for app type 1.
                                 this.noRotateFlag = this.settings.fetchUnderline(this.selectedObjects) != 1;
                                 if (this.noRotateCheck != null && this.noRotateFlag != this.noRotateCheck.isSelected()) {
                                    return true;
                                 }
                              }

                              if (this.appType == 0 || this.appType == 3) {
                                 // Overflow is compared only for app types 0 and 3, where stored 3
                                 // means checked.
                                 this.overflowFlag = this.settings.fetchTextStyle(this.selectedObjects) == 3;
                                 if (this.overflowCheck != null && this.overflowFlag != this.overflowCheck.isSelected()) {
                                    return true;
                                 }
                              }

                              // The last test is the radio group against the index recorded by
                              // setSizeSelectIndex.
                              return this.sizeGroup != null && this.sizeSelectIndex != this.sizeGroup.getSelectIndex();
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Disables the autofit-related controls for JalsaLio selections, which controls depending on
    * app type. It dereferences shrinkCheck, wrapCheck and convertButton without null checks.
    */
   protected void disableJalsaLioControls()
   {
      this.shrinkCheck.setEnabled(false);
      this.wrapCheck.setEnabled(false);
      if (this.appType == 1) {
      
         this.noRotateCheck.setEnabled(false);
      } else if (this.appType == 2) {

         this.noRotateCheck.setEnabled(false);
         this.noAutoRadio.setEnabled(false);
         this.shrinkOverflowRadio.setEnabled(false);
         this.sizeAdjustRadio.setEnabled(false);
      } else if (this.appType == 0 || this.appType == 3) {

         this.overflowCheck.setEnabled(false);
      }

      this.convertButton.setEnabled(false);
   }

   /**
    * getComponent, getMinHeight, hasBeenAdded and checkInfo are fixed ITaskPanel answers that
    * return null, 0 or do nothing.
    */
   public JComponent getComponent()
   {
      return null;
   }

   public int getMinHeight(int w)
   {
      return 0;
   }

   public void willBeRemoved()
   {
      this.releaseResources();
   }

   public void hasBeenAdded()
   {
   }

   public Object checkInfo(int type, Object param)
   {
      return null;
   }

   /**
    * Reloads the selection and cell sheet and syncs units with the options, then filters the
    * selection to text-bearing objects. It fills the controls from them, or locks and blanks the
    * panel when nothing remains.
    */
   public void refreshSelection()
   {
      this.selectedObjects = this.view.getMediator() != null ? this.view.getMediator().getSelectedObjects() : null;
      this.cellSheet = this.view.getMediator() != null ? this.view.getMediator().getActiveCellSheet().getBinder().getAttrTable() : null;
      this.updateUnits(this.view.getOptions().getMeasureUnit());
      // A single selected group is resolved through its selected children; any other selection is
      // flattened before filtering.
      if (this.selectedObjects != null && this.selectedObjects.length == 1 && this.selectedObjects[0] != null && this.selectedObjects[0].isGroup()) {
          
         ISolidObject[] temp = ShapeObjectUtils.getSelectedChildren(this.selectedObjects);
         // When getSelectedChildren hands back the same array, JalsaLio children are excluded
         // before filtering. Otherwise its result is filtered as it is.
         if (temp == this.selectedObjects) {
            this.selectedObjects = AttLibUtil.filterTextContent(ShapeObjectUtils.excludeJalsaLioChildren(temp));
         } else {
            this.selectedObjects = AttLibUtil.filterTextContent(temp);
         }
      } else {
         this.selectedObjects = AttLibUtil.filterTextContent(ShapeObjectUtils.flattenGroupArray(this.selectedObjects));
      }

      // For app type 1, a selection the active editor cannot edit is locked without clearing, so
      // its values stay visible.
      if (this.selectedObjects != null) {
         // The panel is filled first, so the locking and JalsaLio disabling below override the
         // enabled states it sets.
         this.settings.populateTextAttrPanel(this);
         if (this.view.getAppType() == 1) {
            TextEditor editor = EditorHelper.getActiveEditor(this.view);
            if (editor != null && !LockedTextHelper.canEditSelection(editor, false)) {
               this.lockControls(true, false);
            }
         }

         for (int i = 0; i < this.selectedObjects.length; ++i) {
            if (this.selectedObjects[i].isJalsaLio()) {
               this.disableJalsaLioControls();
               break;
            }
         }
      } else {
         // With nothing text-bearing selected, the controls are locked and blanked.
         this.lockControls(true, true);
      }

   }

   /**
    * Validates all four spinners first; if any is invalid, the controls are restored from the
    * objects instead of applied. Otherwise it writes the panel's values to selectedObjects,
    * rebuilds each text layout, and repaints the view. It then notifies listeners, synchronizes
    * the mediator and refreshes the sibling format panels.
    */
   public void applyChanges()
   {
      // The && chain stops at the first invalid spinner, so at most one error is shown per call.
      if (!this.hasInvalidSpinner(this.topSpinner) && !this.hasInvalidSpinner(this.bottomSpinner) && !this.hasInvalidSpinner(this.leftSpinner) && !this.hasInvalidSpinner(this.rightSpinner)) {
    
         IShapeMediator mediator = this.view.getMediator();
         // Locks and blanks the panel when there is no selection, before settings is asked to
         // write anything.
         if (this.selectedObjects == null) {
            this.lockControls(true, true);
            return;
         }
      
         this.settings.applyTextAttrPanel(this, this.selectedObjects);
         boolean hasJalsaLio = false;
         int i;
         int length = this.selectedObjects.length;

         for (i = 0; i < length; ++i) {
            if (this.selectedObjects[i].isJalsaLio()) {
               hasJalsaLio = true;
            }

            // Only TextContent data gets its layout reset and recomputed; other content types are
            // left as they are.
            SolidContentInterface result = this.selectedObjects[i].getDataByPointer();
            if (result instanceof TextContent) {
               TextContent textContent = (TextContent) result;
               textContent.resetLayout();
              
               textContent.getLayout().update();
            }
         }

         // JalsaLio is refitted once after the loop, not once per object.
         if (hasJalsaLio) {
            // The JalsaLio refit runs once, after every object's layout has been rebuilt.
            JalsaLioUtil.fitSelection(this.view, false);
         }

         mediator.getView().repaint(this.selectedObjects, false);
         AttLibUtil.resetTextBoxes(this.selectedObjects, mediator.getView());
         // The event flags every selected object with code 147 so listeners on the model can react
         // to the change.
         mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainMultiFlaggedAtLevel(mediator.getView(), this.selectedObjects, false, 147));
         mediator.synchronizeState(this.selectedObjects);
         mediator.getView().resetEditorBounds();
         // The sibling panels are refreshed only when they exist and need it, or are showing.
         if (this.owner.getFormatPanel() != null && this.owner.getFormatPanel().getLinePanel() != null) {
            ShapeSizePanel thumb = this.owner.getFormatPanel().getLineColorPanel();
            if (thumb != null) {
               if (thumb.needsRefresh()) {
                  thumb.reloadSelection();
               }
            }

            PropertyPanel tex = this.owner.getFormatPanel().getLinePanel().getPropertyPanel();
            if (tex != null) {
               if (tex.isShowing()) {
                  tex.applyPrintFlags();
               }
            }
         }

      } else {
         this.refreshSelection();
      }
   }

   /**
    * The branches are exclusive, so at most one of the four flags is set and the result is that
    * spinner's error check; any other object returns false.
    */
   private boolean hasInvalidSpinner(Object spinner) {

      boolean topInvalid = false;
      boolean bottomInvalid = false;
      boolean leftInvalid = false;
      boolean rightInvalid = false;
      int flag = 0;
      if (spinner == this.leftSpinner) {
         leftInvalid = ShapePropertyState.showSpinnerError(this.leftSpinner);
      } else if (spinner == this.rightSpinner) {
         rightInvalid = ShapePropertyState.showSpinnerError(this.rightSpinner);
      } else if (spinner == this.topSpinner) {
         topInvalid = ShapePropertyState.showSpinnerError(this.topSpinner);
      } else if (spinner == this.bottomSpinner) {
       
         bottomInvalid = ShapePropertyState.showSpinnerError(this.bottomSpinner);
      }
        return leftInvalid || rightInvalid || topInvalid || bottomInvalid;
    }

   /**
    * These getters return the live controls, which are null after releaseResources.
    */
   public ESpinner getLeftSpinner()
   {
      return this.leftSpinner;
   }

   public ESpinner getRightSpinner()
   {
      return this.rightSpinner;
   }

   public ESpinner getBottomSpinner()
   {
      return this.bottomSpinner;
   }

   public ESpinner getTopSpinner()
   {
      return this.topSpinner;
   }

   public EComboBox getVerticalAlignCombo()
   {
      return this.verticalAlignCombo;
   }

   public EComboBox getTextDirCombo()
   {
      return this.textDirCombo;
   }

   /**
    * Reflects the last layoutControls run and is 0 before the first one.
    */
   public int getContentHeight()
   {
      return this.contentHeight;
   }

   /**
    * Pairs with addComboListeners around programmatic combo changes; row order is handled only
    * while visible, so its visibility must match between the two calls for the listeners to stay
    * balanced.
    */
   public void removeComboListeners()
   {
      if (this.verticalAlignCombo != null) {
         this.verticalAlignCombo.removeActionListener(this);
      }

      if (this.textDirCombo != null) {
         this.textDirCombo.removeActionListener(this);
      }

      if (this.rowOrderCombo != null && this.rowOrderCombo.isVisible()) {
         this.rowOrderCombo.removeActionListener(this);
      }

   }

   public void addComboListeners()
   {
      if (this.verticalAlignCombo != null) {
         this.verticalAlignCombo.addActionListener(this);
      }

      if (this.textDirCombo != null) {
         this.textDirCombo.addActionListener(this);
      }

      if (this.rowOrderCombo != null && this.rowOrderCombo.isVisible()) {
         this.rowOrderCombo.addActionListener(this);
      }

   }
}
