/*
 * Edits the data fields and rendering settings of a two-dimensional document barcode, then stores
 * the result as application defaults or in the barcode shape itself. Construction runs
 * loadParameters, which reads a shared positional parameter Vector, and then buildControls, which
 * stacks labelled controls down the panel while accumulating currentY, the height init then
 * receives. On confirmation, writeFieldsToInfo copies the control text into the BarcodeInfo, and
 * validateInputs checks each field and the total byte size. storeLayoutParams then inserts the
 * chosen settings back into the Vector, and the barcode data is re-encoded, resized and recorded
 * as one undoable edit. Combo-box histories live in static Vectors that are merged with, and saved
 * to, application options.
 */
package app.align;

import game.commonkit.DlgUtility;
import emo.doors.AttrTable;
import emo.ebeans.ColorBox;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.clipboard.SelectionEvent;
import app.shape.edit.BarcodeEditCommand;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ResizeAction;
import app.shape.edit.ShapeSnapshot;
import app.shape.edit.ShapeUtils;
import app.render3.BarcodeData;
import app.render3.BarcodeDataWrapper;
import app.layout3.BarcodeState;
import dialog.secrecy.BarcodeInfo;
import dialog.secrecy.CalendarDate;
import dialog.secrecy.DateField;
import dialog.secrecy.DateSet;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.DocumentPane;
import app.border2.BorderResolver;
import app.doc.api.control.DocumentController;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import ui.LayoutMetrics;
import ui.dialog.ComponentSizes;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Acts as its own listener for buttons, radio groups, text models and window events, and as the
 * Runnable that applies deferred text cleanup. All of these callbacks use the controls built by
 * buildControls, and extraAction drops those references.
 */
public class BarcodeInfoDialog extends EDialog implements ActionListener, EButtonGroupListener, TextEventListener, Runnable, WindowListener {
   private ERadioButton officialRadio;
   private ERadioButton telegramRadio;
   private EButtonGroup typeGroup;
   private ActionTarget versionField;
   private ActionTarget documentTypeField;
   private ActionTarget issueField;
   private ActionTarget secrecyTermField;
   private ActionTarget producerField;
   private EComboBox barcodeNumberBox;
   private EComboBox issuerBox;
   private EComboBox recipientBox;
   private EComboBox securityBox;
   private EComboBox officialUrgencyBox;
   private EComboBox telegramUrgencyBox;
   private EComboBox publishLevelBox;
   private ETextArea titleArea;
   private ETextArea customArea;
   /**
    * Shared by every instance for as long as the class is loaded, so numbers entered in one dialog
    * appear in the next. buildControls merges the stored option list into it, and saveHistory cuts
    * it to 20 entries, with the most recent at index 0.
    */
   public static Vector barcodeNumberHistory;
   /**
    * Shared issuer history; saveHistory keeps it to 5 entries, newest first.
    */
   public static Vector issuerHistory;
   /**
    * Shared recipient history; saveHistory keeps it to 5 entries, newest first.
    */
   public static Vector recipientHistory;
   /**
    * Barcode number held by barcodeInfo before the current edit. validateField skips the duplicate
    * prompt when the number box still shows this value.
    */
   public String originalNumber;
   /**
    * Level part of display field 7 as split by splitSecrecy, always its first two characters
    * unless the whole value is kept.
    */
   private String secrecyLevel;
   /**
    * Whatever follows the two-character level in field 7, or empty when the value is kept whole.
    */
   private String secrecyTerm;
   /**
    * 0 for the official-document channel and 1 for the telegram channel, as decided by
    * splitUrgency. It picks which urgency box is enabled and which one receives urgencyValue.
    */
   private int channelType;
   private String urgencyValue;
   private DateField issueDateField;
   private DateField barcodeDateField;
   private EButton defaultButton;
   /**
    * Text that onTextChanged has stripped, waiting for run() to write it back into its box.
    */
   private String pendingText;
   /**
    * Box that pendingText belongs to: 0 number, 1 issuer, 2 recipient, 3 publish level. -1 means
    * nothing is pending, and run() resets it to -1 after applying.
    */
   private int pendingFieldIndex = -1;
   /**
    * Positional list shared with the caller. Index 0 is the use-defaults flag, 2 the BarcodeInfo,
    * 3 the size mode, 4 and 5 the module height and width, 6 and 7 rows and columns, 8 and 9 the
    * colours, 10 the error-correction index and 11 auto positioning, as storeLayoutParams inserts
    * them.
    */
   private Vector barcodeParams;
   /**
    * True when the Vector asks for default settings. loadParameters then fills in fixed values,
    * and the format button stays disabled.
    */
   private boolean defaultParams;
   /**
    * 0 for automatic size and 1 for fixed size, matching the size radio group index. Only fixed
    * size enables the rows and columns spinners.
    */
   private int sizeMode;
   private int rowCount;
   private int columnCount;
   /**
    * Index into errorCorrectionLevels, so 0 is the automatic entry and the default of 4 selects
    * the label "3".
    */
   private int errorCorrection;
   private boolean autoPosition;
   private ColorBox foregroundColorBox;
   private ColorBox backgroundColorBox;
   private Color foregroundColor;
   private Color backgroundColor;
   private EComboBox errorCorrectionBox;
   private EButton formatButton;
   private ECheckBox autoPositionBox;
   private ERadioButton autoSizeRadio;
   private ERadioButton fixedSizeRadio;
   private ESpinner moduleHeightSpinner;
   private ESpinner moduleWidthSpinner;
   private ESpinner rowsSpinner;
   private ESpinner columnsSpinner;
   private EButtonGroup sizeGroup;
   /**
    * Editor that holds the barcode, or null. When it is null, the application's shape mediator is
    * used instead of the editor's.
    */
   private TextEditor activeDocument;
   private ISolidObject barcodeObject;
   /**
    * Passed on to the format dialog. Only mode 1 can make the auto-position checkbox available.
    */
   private int editMode;
   private AppContext2 application;
   private EDialog parentDialog;
   private BarcodeInfo barcodeInfo;
   /**
    * Turns true the first time the format dialog is confirmed and then stays true. It makes the
    * confirm path scale the image size and add the renderer's size and layout edits to the undo
    * step.
    */
   private boolean useScaling;
   /**
    * Running vertical position while the controls are laid out. After buildControls it is the
    * content height handed to init.
    */
   private int currentY;
   /**
    * Created the first time the format dialog opens and reused afterwards. It supplies the width
    * and height scale percentages and the size and layout edits, and extraAction disposes of it.
    */
   private Config barcodeRenderer;
   /**
    * Layout panel of the last format dialog shown. It reports whether auto positioning is active
    * and can apply its layout state.
    */
   private CachedLayoutEngine editSession;
   /**
    * Static value passed to init and replaced by init's return value, so it carries over from one
    * instance of this dialog to the next.
    */
   private static int dialogIndex;
   /**
    * When null, the confirm path skips all shape updates and only saves options and histories.
    */
   private DocumentController editContext;
   /**
    * Set in buildControls only for edit mode 1 with a document whose handle is non-negative, whose
    * style index is 0 and whose editor is not restricted.
    */
   private boolean barcodeAllowed;
   /**
    * Order matters: actionPerformed picks the default secrecy term by the security box index, and
    * the first entry disables the term field.
    */
   String[] secrecyLevels = new String[]{"无", "秘密", "机密", "绝密"};
   /**
    * Urgency choices for the official-document channel; the first entry is the starting selection.
    */
   String[] urgencyTypes = new String[]{"无", "急件", "特急"};
   /**
    * Urgency choices for the telegram channel, used only when that channel is selected.
    */
   String[] speedLevels = new String[]{"无", "平急", "加急", "特急", "特提"};
   String[] publishLevels = new String[]{"省军级", "市地师级", "县团级", "公开发布", "特定范围"};
   /**
    * Index 0 means automatic, and indices 1 to 9 carry the labels 0 to 8.
    */
   String[] errorCorrectionLevels = new String[]{"自动", "0", "1", "2", "3", "4", "5", "6", "7", "8"};
   /**
    * Layout state saved after a format dialog closes. It is passed back when the dialog is
    * reopened so the earlier choices are restored.
    */
   private BarcodeState barcodeState;
   /**
    * Indexed like BarcodeInfo fields 0 to 13. validateField uses the entry at the rejected index
    * to name an empty required field.
    */
   String[] fieldLabels = new String[]{
      "条码版本标识", "条码编号", "发文单位", "文种或刊名", "文号或期号", "主送单位", "文件标题", "秘密等级", "紧急程度", "成文日期", "发布层次", "条码制作单位", "条码制作日期", "自定义字段"
   };

   /**
    * Opens with only the given info and no parameter Vector, so loadParameters changes nothing and
    * the layout fields keep their zero values. Without an edit context no shape is modified. The
    * parent must be a FrameEdge, because the application is taken from it.
    */
   public BarcodeInfoDialog(Frame frame, EDialog parent, boolean modal, BarcodeInfo info) {
      super(frame, modal);
      this.parentDialog = parent;
      this.application = ((FrameEdge)parent).getApplication();
      this.barcodeInfo = info;
      this.setTitle("公文二维条码信息");
      this.initDialog();
   }

   /**
    * Form used to edit a barcode shape. params carries the current settings, and controller
    * receives a creation command when no barcode data exists yet. object and editor locate the
    * shape and its document, and the code allows either of them to be null.
    */
   public BarcodeInfoDialog(
      Frame frame,
      AppContext2 application,
      boolean modal,
      BarcodeInfo info,
      Vector params,
      DocumentController controller,
      int mode,
      ISolidObject object,
      TextEditor editor
   ) {
      super(frame, modal);
      this.application = application;
      this.barcodeInfo = info;
      this.barcodeParams = params;
      this.editContext = controller;
      this.editMode = mode;
      this.barcodeObject = object;
      this.activeDocument = editor;
      this.setTitle("公文二维条码信息");
      this.initDialog();
   }

   /**
    * Parameters must load before buildControls, because the controls take their initial values
    * from the fields loadParameters sets. init needs the final currentY, and flag bit 4 is set
    * before the dialog is registered and shown.
    */
   private void initDialog() {
      this.loadParameters();
      this.buildControls();
      dialogIndex = this.init(dialogIndex, ComponentSizes.DIALOG_WIDTH, this.currentY);
      this.dialogFlag |= 4;
      this.addDialog();
      this.show();
   }

   /**
    * A null Vector leaves every field unchanged. A false flag at index 0 reads the stored
    * settings; a null colour keeps the current field value, and index 4 becomes the starting
    * layout y. A true flag applies fixed defaults (3 rows, 3 columns, black on white, error index
    * 4) and takes the field values from the application options.
    */
   private void loadParameters() {
      if (this.barcodeParams != null) {
         this.defaultParams = (Boolean)this.barcodeParams.get(0);
         if (!this.defaultParams) {
            this.barcodeInfo = (BarcodeInfo)this.barcodeParams.get(2);
            this.errorCorrection = (Integer)this.barcodeParams.get(10);
            this.sizeMode = (Integer)this.barcodeParams.get(3);
            this.currentY = (Integer)this.barcodeParams.get(4);
            this.rowCount = (Integer)this.barcodeParams.get(6);
            this.columnCount = (Integer)this.barcodeParams.get(7);
            Object foreground = this.barcodeParams.get(8);
            if (foreground != null) {
               this.foregroundColor = (Color)foreground;
            }

            Object background = this.barcodeParams.get(9);
            if (background != null) {
               this.backgroundColor = (Color)background;
            }

            this.autoPosition = (Boolean)this.barcodeParams.get(11);
         } else {
            this.currentY = UIConstants.DPIAdjust(6) - 3;
            this.rowCount = 3;
            this.columnCount = 3;
            this.foregroundColor = Color.BLACK;
            this.backgroundColor = Color.WHITE;
            this.errorCorrection = 4;
            // Auto positioning defaults on when there is no editor, or when the editor's document
            // is not inside a text box.
            if (this.activeDocument != null) {
               if (!EditorHelper.isInTextBox(this.activeDocument.getDocument().getHandle())) {
                  this.autoPosition = true;
               }
            } else {
               this.autoPosition = true;
            }

            this.barcodeInfo = this.loadDefaultInfo();
         }
      }
   }

   private void buildControls() {
      // Left offset of the star label that marks a required field, placed before the label column.
      int starX = UIConstants.DPIAdjust(4);
      FontMetrics metrics = this.getFontMetrics(UIConstants.FONT);
      // Width shared by the number label and the secrecy-term label, so the term field and the
      // telegram controls line up from the right edge.
      int termLabelWidth = Math.max(
         metrics.stringWidth("条码编号(N):"),
         metrics.stringWidth("保密期限(1):")
      );
      // Widest of all the field labels plus one indent, so every control starts in the same column
      // to the right of its label.
      int labelWidth = Math.max(
            Math.max(
                  Math.max(
                        Math.max(
                              Math.max(
                                    Math.max(
                                          Math.max(
                                                Math.max(
                                                      Math.max(
                                                            Math.max(
                                                                  Math.max(
                                                                        Math.max(
                                                                              Math.max(metrics.stringWidth("条码版本标识(V):"), metrics.stringWidth("发文单位(S):")),
                                                                              metrics.stringWidth("数据")
                                                                           ),
                                                                        metrics.stringWidth("文种或刊名(J):")
                                                                     ),
                                                                  metrics.stringWidth("文号或期号(M):")
                                                               ),
                                                            metrics.stringWidth("主送单位(I):")
                                                         ),
                                                      metrics.stringWidth("文件标题(K):")
                                                   ),
                                                metrics.stringWidth("秘密等级(Q):")
                                             ),
                                          metrics.stringWidth("紧急程度:")
                                       ),
                                    metrics.stringWidth("成文日期(2):")
                                 ),
                              metrics.stringWidth("发布层次(P):")
                           ),
                        metrics.stringWidth("条码制作单位(Y):")
                     ),
                  metrics.stringWidth("条码制作日期(T):")
               ),
            metrics.stringWidth("自定义字段(U):")
         )
         + LayoutMetrics.INDENT;
      // Display fields indexed 0 to 13 in fieldLabels order; each control below takes its starting
      // text from one index.
      String[] values = this.barcodeInfo.getDisplayFields();
      ETitle title = null;
      title = new ETitle("数据", ComponentSizes.DIALOG_WIDTH);
      title.added(this.panel, 0, 0);
      this.currentY = this.currentY + LayoutMetrics.ROW_HEIGHT;
      FontMetrics fieldMetrics = this.getFontMetrics(UIConstants.FONT);
      // The read-only version field is sized to its own text plus padding rather than to the
      // shared field width.
      int versionWidth = fieldMetrics.stringWidth(values[0]) + LayoutMetrics.TEXT_PADDING;
      this.versionField = new ActionTarget(values[0], versionWidth);
      ELabel label = null;
      label = new ELabel("条码版本标识(V):", 'v');
      ELabel star = new ELabel("*");
      star.added(this.panel, starX, this.currentY);
      this.versionField.added(this.panel, LayoutMetrics.INDENT * 2, this.currentY, label, labelWidth, this);
      this.versionField.setEditable(false);
      this.currentY = this.currentY + LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GAP;
      // The stored history is merged in first, then the current number is moved to the front
      // before the combo is built from the list.
      this.loadNumberHistory();
      this.addToHistory(barcodeNumberHistory, values[1], 20);
      this.barcodeNumberBox = new EComboBox(barcodeNumberHistory, ComponentSizes.FIELD_WIDTH);
      this.barcodeNumberBox.setEditable(true);
      star = new ELabel("*");
      star.added(this.panel, starX, this.currentY);
      ELabel numberLabel = new ELabel("条码编号(N):", 'n');
      this.barcodeNumberBox.added(this.panel, LayoutMetrics.INDENT * 2, this.currentY, numberLabel, labelWidth, this);
      // Selecting the value makes the box show the current number rather than another history
      // entry.
      this.barcodeNumberBox.setSelectedItem(values[1]);
      ((ETextField)this.barcodeNumberBox.getEditor()).setLimit(20);
      this.currentY = this.currentY + LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GAP;
      this.loadIssuerHistory();
      this.addToHistory(issuerHistory, values[2], 5);
      this.issuerBox = new EComboBox(issuerHistory, ComponentSizes.FIELD_WIDTH);
      this.issuerBox.setEditable(true);
      label = new ELabel("发文单位(S):", 's');
      star = new ELabel("*");
      star.added(this.panel, starX, this.currentY);
      this.issuerBox.added(this.panel, LayoutMetrics.INDENT * 2, this.currentY, label, labelWidth, this);
      this.issuerBox.setSelectedItem(values[2]);
      ((ETextField)this.issuerBox.getEditor()).setLimit(40);
      this.currentY = this.currentY + LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.GAP;
      this.documentTypeField = new ActionTarget(values[3], ComponentSizes.FIELD_WIDTH);
      label = new ELabel("文种或刊名(J):", 'j');
      this.documentTypeField.added(this.panel, LayoutMetrics.INDENT * 2, this.currentY, label, labelWidth, this);
      this.documentTypeField.setLimit(30);
      this.currentY = this.currentY + LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GAP;
      this.issueField = new ActionTarget(values[4], ComponentSizes.FIELD_WIDTH);
      label = new ELabel("文号或期号(M):", 'm');
      star = new ELabel("*");
      star.added(this.panel, starX, this.currentY);
      this.issueField.added(this.panel, LayoutMetrics.INDENT * 2, this.currentY, label, labelWidth, this);
      this.issueField.setLimit(30);
      this.currentY = this.currentY + LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GAP;
      this.loadRecipientHistory();
      this.addToHistory(recipientHistory, values[5], 5);
      this.recipientBox = new EComboBox(recipientHistory, ComponentSizes.FIELD_WIDTH);
      this.recipientBox.setEditable(true);
      label = new ELabel("主送单位(I):", 'i');
      this.recipientBox.added(this.panel, LayoutMetrics.INDENT * 2, this.currentY, label, labelWidth, this);
      this.recipientBox.setSelectedItem(values[5]);
      ((ETextField)this.recipientBox.getEditor()).setLimit(40);
      this.currentY = this.currentY + LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GAP;
      this.titleArea = new SanitizedTextArea(values[6], ComponentSizes.FIELD_WIDTH, ComponentSizes.AREA_HEIGHT, true);
      label = new ELabel("文件标题(K):", 'k');
      this.titleArea.added(this.panel, LayoutMetrics.INDENT * 2, this.currentY, label, labelWidth, this);
      this.titleArea.setLimit(150);
      // Field 7 holds the level and term joined together. Splitting it here provides the level to
      // select and the text for the term field.
      this.splitSecrecy(values[7]);
      this.currentY = this.currentY + ComponentSizes.AREA_HEIGHT + LayoutMetrics.GAP;
      this.securityBox = new EComboBox(this.secrecyLevels, ComponentSizes.LEVEL_COMBO_WIDTH);
      label = new ELabel("秘密等级(Q):", 'q');
      star = new ELabel("*");
      star.added(this.panel, starX, this.currentY);
      this.securityBox.added(this.panel, LayoutMetrics.INDENT * 2, this.currentY, label, labelWidth, this);
      this.securityBox.setSelectedItem(this.secrecyLevel);
      this.secrecyTermField = new ActionTarget(this.secrecyTerm, ComponentSizes.TERM_FIELD_WIDTH);
      this.secrecyTermField
         .added(
            this.panel,
            ComponentSizes.DIALOG_WIDTH - termLabelWidth - ComponentSizes.TERM_FIELD_WIDTH - LayoutMetrics.INDENT,
            this.currentY,
            new ELabel("保密期限(1):", '1'),
            termLabelWidth,
            this
         );
      // The first level has no term to enter, so the term field starts disabled.
      if (this.secrecyLevel.equals("无")) {
         this.secrecyTermField.setEnabled(false);
      }

      this.secrecyTermField.setLimit(12);
      // Field 8 holds a channel prefix followed by the urgency. splitUrgency sets channelType and
      // urgencyValue, which are used just below.
      this.splitUrgency(values[8]);
      this.currentY = this.currentY + LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.GAP;
      label = new ELabel("紧急程度:");
      star = new ELabel("*");
      star.added(this.panel, starX, this.currentY);
      label.added(this.panel, LayoutMetrics.INDENT * 2, this.currentY);
      this.officialRadio = new ERadioButton("公文(D)", true, 'D');
      this.officialRadio.added(this.panel, LayoutMetrics.INDENT * 2 + labelWidth, this.currentY);
      this.officialUrgencyBox = new EComboBox(this.urgencyTypes, ComponentSizes.URGENCY_COMBO_WIDTH);
      this.officialUrgencyBox
         .added(
            this.panel,
            LayoutMetrics.INDENT * 5 + labelWidth + fieldMetrics.stringWidth("公文(D)") + 6,
            this.currentY
         );
      this.officialUrgencyBox.setSelectedIndex(0);
      this.telegramRadio = new ERadioButton("电报(G)", false, 'G');
      this.telegramRadio
         .added(
            this.panel,
            ComponentSizes.DIALOG_WIDTH - termLabelWidth - LayoutMetrics.INDENT - ComponentSizes.URGENCY_COMBO_WIDTH,
            this.currentY
         );
      this.telegramUrgencyBox = new EComboBox(this.speedLevels, ComponentSizes.URGENCY_COMBO_WIDTH);
      this.telegramUrgencyBox.added(this.panel, ComponentSizes.DIALOG_WIDTH - LayoutMetrics.INDENT - ComponentSizes.URGENCY_COMBO_WIDTH, this.currentY);
      this.telegramUrgencyBox.setSelectedIndex(0);
      this.telegramUrgencyBox.setEnabled(false);
      // Selections are reported to selected(), which enables only the urgency box of the chosen
      // channel. The same enable states are applied here directly for the starting channel.
      this.typeGroup = new EButtonGroup(new ERadioButton[]{this.officialRadio, this.telegramRadio}, this, this);
      this.typeGroup.setSelectIndex(this.channelType);
      this.officialUrgencyBox.setEnabled(this.channelType == 0);
      this.telegramUrgencyBox.setEnabled(this.channelType == 1);
      // The stored urgency goes into the box of the active channel; the other box keeps its first
      // entry.
      if (this.channelType == 0) {
         this.officialUrgencyBox.setSelectedItem(this.urgencyValue);
      } else {
         this.telegramUrgencyBox.setSelectedItem(this.urgencyValue);
      }

      this.currentY = this.currentY + LayoutMetrics.RADIO_HEIGHT + LayoutMetrics.GAP;
      this.issueDateField = new DateField(true);
      EBeanUtilities.added(
         this.issueDateField,
         this.panel,
         LayoutMetrics.INDENT * 2 + labelWidth,
         this.currentY,
         ComponentSizes.DATE_FIELD_WIDTH,
         LayoutMetrics.COMBO_HEIGHT
      );
      star = new ELabel("*");
      star.added(this.panel, starX, this.currentY);
      ELabel dateLabel = new ELabel("成文日期(2):", '2');
      dateLabel.added(this.panel, LayoutMetrics.INDENT * 2, this.currentY);
      dateLabel.setLabelFor(this.issueDateField);
      this.issueDateField.setDropDownEnabled(true);
      this.addMnemonic(this.issueDateField, 102);
      this.issueDateField.setText(values[9]);
      // The displayed text is parsed into a one-date set. writeFieldsToInfo later reads date 0 of
      // that set, not the field's text.
      CalendarDate date = CalendarDate.parse(values[9]);
      DateSet dates = new DateSet(new CalendarDate[]{date});
      this.issueDateField.setDates(dates);
      this.currentY = this.currentY + LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.GAP;
      this.publishLevelBox = new EComboBox(this.publishLevels, ComponentSizes.DATE_FIELD_WIDTH);
      // Editable, so a level other than the five presets can be typed, up to 8 characters. The
      // editor text is set to field 10 before the preset is selected.
      this.publishLevelBox.setEditable(true);
      ELabel publishLabel = new ELabel("发布层次(P):", 'p');
      this.publishLevelBox.added(this.panel, LayoutMetrics.INDENT * 2, this.currentY, publishLabel, labelWidth, this);
      ((ETextField)this.publishLevelBox.getEditor()).setText(values[10]);
      ((ETextField)this.publishLevelBox.getEditor()).setLimit(8);
      this.publishLevelBox.setSelectedItem(values[10]);
      this.currentY = this.currentY + LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.GAP;
      this.producerField = new ActionTarget(values[11], ComponentSizes.FIELD_WIDTH);
      star = new ELabel("*");
      star.added(this.panel, starX, this.currentY);
      ELabel producerLabel = new ELabel("条码制作单位(Y):", 'y');
      this.producerField.added(this.panel, LayoutMetrics.INDENT * 2, this.currentY, producerLabel, labelWidth, this);
      this.producerField.setLimit(20);
      this.currentY = this.currentY + LayoutMetrics.FIELD_HEIGHT + LayoutMetrics.GAP;
      this.barcodeDateField = new DateField(true);
      EBeanUtilities.added(
         this.barcodeDateField,
         this.panel,
         LayoutMetrics.INDENT * 2 + labelWidth,
         this.currentY,
         ComponentSizes.DATE_FIELD_WIDTH,
         LayoutMetrics.COMBO_HEIGHT
      );
      star = new ELabel("*");
      star.added(this.panel, starX, this.currentY);
      dateLabel = new ELabel("条码制作日期(T):", 't');
      dateLabel.added(this.panel, LayoutMetrics.INDENT * 2, this.currentY);
      dateLabel.setLabelFor(this.barcodeDateField);
      this.barcodeDateField.setDropDownEnabled(true);
      this.addMnemonic(this.barcodeDateField, 116);
      this.barcodeDateField.setText(values[12]);
      date = CalendarDate.parse(values[12]);
      dates = new DateSet(new CalendarDate[]{date});
      this.barcodeDateField.setDates(dates);
      this.currentY = this.currentY + LayoutMetrics.ROW_HEIGHT + LayoutMetrics.GAP;
      this.customArea = new SanitizedTextArea(values[13], ComponentSizes.FIELD_WIDTH, ComponentSizes.AREA_HEIGHT, true);
      ELabel customLabel = new ELabel("自定义字段(U):", 'u');
      this.customArea.added(this.panel, LayoutMetrics.INDENT * 2, this.currentY, customLabel, labelWidth, this);
      this.customArea.setLimit(110);
      this.currentY = this.currentY + ComponentSizes.AREA_HEIGHT + LayoutMetrics.GAP;
      fieldMetrics.stringWidth("尺寸");
      title = new ETitle("尺寸", ComponentSizes.DIALOG_WIDTH);
      title.added(this.panel, 0, this.currentY);
      this.currentY = this.currentY + LayoutMetrics.ROW_HEIGHT;
      // The starting radio state follows sizeMode: 0 selects automatic size and 1 selects fixed
      // size.
      this.autoSizeRadio = new ERadioButton("自动尺寸(A)", this.sizeMode == 0, 'A');
      this.autoSizeRadio.added(this.panel, LayoutMetrics.INDENT, this.currentY);
      fieldMetrics.stringWidth("公文二维条码(D)");
      int moduleLabelWidth = Math.max(fieldMetrics.stringWidth("模块高度(H):"), fieldMetrics.stringWidth("模块宽度(W):"));
      // The module height and width spinners are bounded to 1–76 in the current unit and stay
      // disabled. storeLayoutParams still reads their values into the Vector.
      this.moduleHeightSpinner = new ESpinner(3.0, 1.0, LayoutMetrics.spinnerWidth + 8 + 0, 1, DlgUtility.getUnitType(), null);
      this.moduleHeightSpinner.setLimit(1.0, 76.0, false, false, 3.0);
      this.moduleHeightSpinner.enableCheck();
      this.moduleHeightSpinner
         .added(
            this.panel, ComponentSizes.DIALOG_WIDTH / 3 - 2 * LayoutMetrics.GAP + 0, this.currentY, new ELabel("模块高度(H):", 'H'), moduleLabelWidth + LayoutMetrics.GAP, this
         );
      this.moduleHeightSpinner.setEnabled(false);
      int gridLabelWidth = Math.max(fieldMetrics.stringWidth("行(R):"), fieldMetrics.stringWidth("列(C):"));
      // Rows may range from 3 to 90 and columns from 3 to 32. Both spinners are enabled only in
      // fixed-size mode, and selected() keeps them in step with the radio group.
      this.rowsSpinner = new ESpinner(this.rowCount, 1, LayoutMetrics.spinnerWidth);
      this.rowsSpinner.setLimit(3.0, 90.0, false, false, 3.0);
      this.rowsSpinner.enableCheck();
      this.rowsSpinner
         .added(
            this.panel,
            ComponentSizes.DIALOG_WIDTH - gridLabelWidth - LayoutMetrics.spinnerWidth - LayoutMetrics.GAP,
            this.currentY,
            new ELabel("行(R):", 'R'),
            gridLabelWidth + LayoutMetrics.GAP,
            this
         );
      this.rowsSpinner.setEnabled(this.sizeMode == 1);
      this.currentY = this.currentY + LayoutMetrics.RADIO_HEIGHT + LayoutMetrics.GAP;
      this.fixedSizeRadio = new ERadioButton("固定尺寸(X)", this.sizeMode == 1, 'X');
      this.fixedSizeRadio.added(this.panel, LayoutMetrics.INDENT, this.currentY);
      this.sizeGroup = new EButtonGroup(new ERadioButton[]{this.autoSizeRadio, this.fixedSizeRadio}, this, this);
      this.moduleWidthSpinner = new ESpinner(1.0, 1.0, LayoutMetrics.spinnerWidth + 8 + 0, 1, DlgUtility.getUnitType(), null);
      this.moduleWidthSpinner.setLimit(1.0, 76.0, false, false, 1.0);
      this.moduleWidthSpinner.enableCheck();
      this.moduleWidthSpinner
         .added(
            this.panel, ComponentSizes.DIALOG_WIDTH / 3 - 2 * LayoutMetrics.GAP + 0, this.currentY, new ELabel("模块宽度(W):", 'W'), moduleLabelWidth + LayoutMetrics.GAP, this
         );
      this.moduleWidthSpinner.setEnabled(false);
      this.columnsSpinner = new ESpinner(this.columnCount, 1, LayoutMetrics.spinnerWidth);
      this.columnsSpinner.setLimit(3.0, 32.0, false, false, 3.0);
      this.columnsSpinner.enableCheck();
      this.columnsSpinner
         .added(
            this.panel,
            ComponentSizes.DIALOG_WIDTH - gridLabelWidth - LayoutMetrics.spinnerWidth - LayoutMetrics.GAP,
            this.currentY,
            new ELabel("列(C):", 'C'),
            gridLabelWidth + LayoutMetrics.GAP,
            this
         );
      this.columnsSpinner.setEnabled(this.sizeMode == 1);
      this.currentY = this.currentY + LayoutMetrics.SMALL_ROW_HEIGHT + LayoutMetrics.GAP;
      fieldMetrics.stringWidth("颜色");
      title = new ETitle("颜色", ComponentSizes.DIALOG_WIDTH);
      title.added(this.panel, 0, this.currentY);
      this.currentY = this.currentY + LayoutMetrics.ROW_HEIGHT;
      int foregroundLabelWidth = fieldMetrics.stringWidth("前景色(F):") + LayoutMetrics.GAP;
      this.foregroundColorBox = new ColorBox(LayoutMetrics.colorBoxWidth);
      this.foregroundColorBox.setAutoColor(UIConstants.WINDOW_FONTCOLOR);
      this.foregroundColorBox.setMore("其他颜色(M)...", "其他颜色", 'M');
      this.foregroundColorBox.added(this.panel, LayoutMetrics.INDENT, this.currentY, new ELabel("前景色(F):", 'F'), foregroundLabelWidth, this);
      this.foregroundColorBox.setColor(this.foregroundColor);
      int backgroundLabelWidth = fieldMetrics.stringWidth("背景色(B):") + LayoutMetrics.GAP;
      this.backgroundColorBox = new ColorBox(LayoutMetrics.colorBoxWidth);
      this.backgroundColorBox.setAutoColor(UIConstants.WINDOW_FONTCOLOR);
      this.backgroundColorBox.setMore("其他颜色(M)...", "其他颜色", 'M');
      this.backgroundColorBox
         .added(
            this.panel,
            ComponentSizes.DIALOG_WIDTH - LayoutMetrics.colorBoxWidth - backgroundLabelWidth,
            this.currentY,
            new ELabel("背景色(B):", 'B'),
            backgroundLabelWidth,
            this
         );
      this.backgroundColorBox.setColor(this.backgroundColor);
      this.currentY = this.currentY + LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.GAP;
      fieldMetrics.stringWidth("其他");
      title = new ETitle("其他", ComponentSizes.DIALOG_WIDTH);
      title.added(this.panel, 0, this.currentY);
      this.currentY = this.currentY + LayoutMetrics.ROW_HEIGHT + LayoutMetrics.SMALL_GAP;
      int errorLabelWidth = fieldMetrics.stringWidth("容错等级(E):") + LayoutMetrics.GAP;
      this.errorCorrectionBox = new EComboBox(this.errorCorrectionLevels, ComponentSizes.SMALL_COMBO_WIDTH);
      this.errorCorrectionBox.added(this.panel, LayoutMetrics.INDENT, this.currentY, new ELabel("容错等级(E):", 'E'), errorLabelWidth, this);
      // The stored error-correction value is used directly as a list index, so it has to lie
      // between 0 and 9.
      this.errorCorrectionBox.setSelectedIndex(this.errorCorrection);
      int formatButtonWidth = Math.max(fieldMetrics.stringWidth("设置格式(O)...") + LayoutMetrics.INDENT * 2, LayoutMetrics.BUTTON_WIDTH);
      this.formatButton = new EButton(
         "设置格式(O)...", 'O', this.panel, ComponentSizes.DIALOG_WIDTH - formatButtonWidth, this.currentY, formatButtonWidth, this
      );
      // The format dialog is offered only when non-default parameters are being edited.
      this.formatButton.setEnabled(!this.defaultParams);
      this.currentY = this.currentY + LayoutMetrics.COMBO_HEIGHT + LayoutMetrics.SMALL_GAP;
      this.autoPositionBox = new ECheckBox("自动定位(Z)", this.autoPosition, 'Z', this);
      this.autoPositionBox.added(this.panel, LayoutMetrics.INDENT, this.currentY);
      // Auto positioning needs edit mode 1 and an editor whose document handle is non-negative,
      // whose style index is 0 and that BorderResolver does not report as restricted.
      if (this.editMode == 1 && this.activeDocument != null) {
         boolean restricted = BorderResolver.isRestricted(this.activeDocument);
         long handle = this.activeDocument.getDocument().getHandle();
         if (handle >= 0L && EditorHelper.getStyleIndex(handle) == 0 && !restricted) {
            this.barcodeAllowed = true;
         }
      }

      // A locked DocumentPane also keeps the checkbox disabled, and so does a barcode that belongs
      // to a group.
      boolean locked = this.activeDocument != null && this.activeDocument instanceof DocumentPane && ((DocumentPane)this.activeDocument).isLocked();
      this.autoPositionBox.setEnabled(this.editMode == 1 && this.barcodeAllowed && BarcodeUtils.getGroup(this.barcodeObject) == null && !locked);
      this.currentY = this.currentY + LayoutMetrics.SMALL_ROW_HEIGHT;
      title = new ETitle("", ComponentSizes.DIALOG_WIDTH);
      title.added(this.panel, 0, this.currentY);
      this.currentY = this.currentY + LayoutMetrics.ROW_HEIGHT;
      // ok and cancel are inherited fields. Their listeners, like those of the other buttons, are
      // attached in addListeners.
      this.defaultButton = new EButton("默认(L)...", 'l', this.panel, 2, this.currentY, fieldMetrics.stringWidth("默认(L)...") + LayoutMetrics.INDENT * 2, this);
      this.ok = new EButton("确定", this.panel, ComponentSizes.DIALOG_WIDTH - LayoutMetrics.BUTTON_WIDTH * 2 - LayoutMetrics.BUTTON_GAP, this.currentY, this);
      this.cancel = new EButton("取消", this.panel, ComponentSizes.DIALOG_WIDTH - LayoutMetrics.BUTTON_WIDTH - LayoutMetrics.GAP, this.currentY, this);
      this.currentY = this.currentY + LayoutMetrics.BUTTON_HEIGHT + LayoutMetrics.TEXT_PADDING;
      this.addListeners();
   }

   /**
    * A value of length 1, or one equal to the first level, is kept whole with an empty term.
    * Otherwise the level length is 2 for each named level and also by default, so "秘密一年" gives the
    * level "秘密" and the term "一年". The value must not be empty.
    */
   private void splitSecrecy(String value) {
      int length = value.length();
      if (length != 1 && !value.equals("无")) {
         int levelLength = 2;
         if (value.indexOf("秘密") != -1) {
            levelLength = "秘密".length();
         } else if (value.indexOf("机密") != -1) {
            levelLength = "机密".length();
         } else if (value.indexOf("绝密") != -1) {
            levelLength = "绝密".length();
         }

         this.secrecyLevel = value.substring(0, levelLength);
         this.secrecyTerm = value.substring(levelLength, length);
      } else {
         this.secrecyLevel = value;
         this.secrecyTerm = "";
      }
   }

   /**
    * The prefix length is the index of '(' in the official label, which is 2, so the first two
    * characters decide the channel: a match with the official prefix gives 0, and anything else
    * gives 1. The urgency is the rest after two characters in both cases, so "电报加急" gives channel
    * 1 and urgency "加急". The value needs at least two characters.
    */
   private void splitUrgency(String value) {
      int length = value.length();
      int bracket = "公文(D)".indexOf('(');
      if (bracket == -1) {
         bracket = 2;
      }

      this.channelType = value.substring(0, bracket).equals("公文(D)".substring(0, bracket)) ? 0 : 1;
      if (this.channelType == 0) {
         this.urgencyValue = value.substring(bracket, length);
      } else {
         int telegramBracket = "电报(G)".indexOf('(');
         if (telegramBracket == -1) {
            telegramBracket = 2;
         }

         this.urgencyValue = value.substring(telegramBracket, length);
      }
   }

   /**
    * Text listeners go only on the four editable combo editors, whose models feed onTextChanged.
    * The security box listener drives the default secrecy terms.
    */
   private void addListeners() {
      this.addWindowListener(this);
      this.defaultButton.addActionListener(this);
      this.securityBox.addActionListener(this);
      this.cancel.addActionListener(this);
      this.ok.addActionListener(this);
      this.formatButton.addActionListener(this);
      ((ETextField)this.barcodeNumberBox.getEditor()).getTextModel().addTextEventListener(this);
      ((ETextField)this.issuerBox.getEditor()).getTextModel().addTextEventListener(this);
      ((ETextField)this.recipientBox.getEditor()).getTextModel().addTextEventListener(this);
      ((ETextField)this.publishLevelBox.getEditor()).getTextModel().addTextEventListener(this);
   }

   /**
    * Dispatches on the event source. The security box resets the secrecy term, and the default
    * button validates the entries and may save them as option defaults. The confirm button
    * validates, applies the settings to the barcode and closes. The format button opens the shape
    * style dialog while this dialog is hidden.
    */
   @Override
   public void actionPerformed(ActionEvent event) {
      Object source = event.getSource();
      if (source == this.securityBox) {
         // Each level has its own default term text; choosing the first level clears and disables
         // the term.
         int selectedIndex = this.securityBox.getSelectedIndex();
         if (selectedIndex == 0) {
            this.secrecyTermField.setEnabled(false);
            this.secrecyTermField.setText("");
         } else if (selectedIndex == 1) {
            this.secrecyTermField.setEnabled(true);
            this.secrecyTermField.setText("一年");
         } else if (selectedIndex == 2) {
            this.secrecyTermField.setEnabled(true);
            this.secrecyTermField.setText("二十年");
         } else {
            this.secrecyTermField.setEnabled(true);
            this.secrecyTermField.setText("三十年");
         }
      } else if (source == this.defaultButton) {
         // The number before this edit is captured first, so validateField can tell a reused
         // history entry apart from the unchanged current number.
         this.originalNumber = this.barcodeInfo.getBarcodeNumber();
         this.writeFieldsToInfo();
         // validateInputs returns true on failure, so this branch runs only when every field is
         // accepted.
         if (!this.validateInputs()) {
            this.saveHistory();
            // An answer of 0 stores the fields as option defaults, and an answer of 1 only
            // refreshes the number box. The issuer and recipient boxes are refreshed either way so
            // they show the updated histories.
            int answer = MessageBox.show("q50994");
            if (answer == 0) {
               this.saveDefaults();
            }

            if (answer == 1) {
               this.barcodeNumberBox.updateUI();
            }

            this.issuerBox.updateUI();
            this.recipientBox.updateUI();
         }
      } else if (source == this.ok) {
         this.originalNumber = this.barcodeInfo.getBarcodeNumber();
         this.writeFieldsToInfo();
         if (!this.validateInputs()) {
            this.saveHistory();
            // Without an edit context no shape work happens, and the flow goes straight on to
            // saving options and histories.
            if (this.editContext != null) {
               boolean changed = false;
               BarcodeData barcodeData = null;
               IShapeMediator mediator = null;
               // The shape mediator comes from the document editor when there is one, otherwise
               // from the application.
               if (this.activeDocument == null) {
                  mediator = this.application.getShapeMediator();
               } else {
                  mediator = this.activeDocument.getShapeMediator();
               }

               if (this.barcodeObject != null) {
                  barcodeData = (BarcodeData)this.barcodeObject.getDataByPointer();
               }

               // storeLayoutParams inserts the chosen settings into the Vector and reports whether
               // anything differs from the existing barcode data. changed stays false when there
               // is no Vector.
               if (this.barcodeParams != null) {
                  changed = this.storeLayoutParams(barcodeData);
               }

               // An invalid layout leaves the dialog open. By this point the histories are already
               // updated and the Vector already holds the new settings.
               if (this.isInvalidLayout()) {
                  return;
               }

               // Editors of type 1 or 2 are switched to edit mode 0 before the shape changes.
               if (this.activeDocument != null) {
                  int mode = this.activeDocument.getEditorType();
                  if (mode == 2 || mode == 1) {
                     this.activeDocument.setEditMode(0);
                  }
               }

               // New settings with no existing barcode data go to the edit context as command 61
               // with the parameter Vector; existing data is updated in place instead.
               if (changed && barcodeData == null) {
                  this.editContext.execute(this.barcodeParams, 61, 0);
               } else if (barcodeData != null) {
                  // Pending text editing is committed, and the document model is kept to receive
                  // the undo step.
                  DocumentModel model = null;
                  if (this.activeDocument != null) {
                     this.activeDocument.commitEditing();
                     model = this.activeDocument.getDocument();
                  }

                  // The compound edit is assembled before the data is reloaded from the Vector and
                  // re-encoded. Its parts wrap the barcode data and the object resize.
                  CompoundEdit edit = this.createEditAction(mediator, new BarcodeDataWrapper(barcodeData), new ResizeAction(this.application, this.barcodeObject), this.useScaling);
                  barcodeData.loadFromVector(this.barcodeParams);
                  barcodeData.encodeAndLayout();
                  // The new image size becomes the shape size. With scaling, the renderer's
                  // percentages apply, so a 200 by 80 image at 150% and 50% becomes 300 by 40.
                  float width = barcodeData.getImageWidth();
                  float height = barcodeData.getImageHeight();
                  if (this.useScaling) {
                     width *= this.barcodeRenderer.getWidthScale() / 100.0F;
                     height *= this.barcodeRenderer.getHeightScale() / 100.0F;
                  }

                  this.barcodeObject.setSize(width, height);
                  // The position is recomputed from the object's own position, and any enclosing
                  // group is told to recalculate its bounds.
                  BarcodeUtils.updatePosition(mediator, BarcodeUtils.getPosition(this.barcodeObject), this.barcodeObject);
                  ISolidObject group = BarcodeUtils.getGroup(this.barcodeObject);
                  if (group != null) {
                     group.setRecalcBounds(true);
                  }

                  // The barcode is moved only when the checkbox is both enabled and selected;
                  // otherwise the data's tag flag is cleared.
                  if (this.autoPositionBox != null && this.autoPositionBox.isEnabled() && this.autoPositionBox.isSelected()) {
                     mediator.moveBarCode(this.activeDocument, this.barcodeObject);
                  } else {
                     barcodeData.setTagFlag(false);
                  }

                  // Layout type 6 disables the checkbox and clears the tag flag, even if the
                  // barcode was just moved above.
                  if (this.autoPositionBox != null && this.barcodeObject.getLayoutType() == 6) {
                     this.autoPositionBox.setEnabled(false);
                     barcodeData.setTagFlag(false);
                  }

                  // With a document, the edit is fired as a command, named, and the document is
                  // marked modified. Otherwise it goes to the mediator's model as an undoable
                  // edit.
                  if (model != null) {
                     model.fireCommand(edit);
                     this.activeDocument.setEditName("条码格式");
                     model.getDocumentState().setModified(true);
                  } else {
                     mediator.getModel().fireUndoableEditUpdate(edit, "条码格式");
                  }

                  // The selection is refreshed with the barcode flagged, and the mediator's state
                  // is synchronised with the object.
                  mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingleFlagged(mediator.getView(), this.barcodeObject, true));
                  mediator.synchronizeState(this.barcodeObject);
               } else if (this.useScaling) {
                  CompoundEdit edit = this.createEditAction(mediator, null, null, this.useScaling);
                  // Both branches fire the same edit. If the checkbox is enabled and selected and
                  // the session auto-positioned, the barcode is also moved first.
                  if (this.autoPositionBox != null
                     && this.autoPositionBox.isEnabled()
                     && this.autoPositionBox.isSelected()
                     && this.editSession != null
                     && this.editSession.isAutoPositioned()) {
                     if (this.editSession != null && this.editSession.isAutoPositioned()) {
                        mediator.moveBarCode(this.activeDocument, this.barcodeObject);
                     }

                     mediator.getModel().fireUndoableEditUpdate(edit, "条码格式");
                  } else {
                     mediator.getModel().fireUndoableEditUpdate(edit, "条码格式");
                  }

                  mediator.getModel().fireStateChangeEvent(SelectionEvent.obtainSingleFlagged(mediator.getView(), this.barcodeObject, true));
                  mediator.synchronizeState(this.barcodeObject);
               }
            }

            // Option key 18 is set to 1 after a valid confirmation, once any shape update has
            // finished.
            this.application.getOptions().setValue(0, 82, 18, 1);
            // Histories are persisted under option keys 15 to 17 before the dialog closes.
            this.saveHistories();
            this.close();
         }
      } else if (source.equals(this.formatButton)) {
         // This dialog is hidden while the format dialog shows and is made visible again
         // afterwards.
         this.setVisible(false);
         IShapeMediator mediator;
         if (this.activeDocument == null) {
            mediator = this.application.getShapeMediator();
         } else {
            mediator = this.activeDocument.getShapeMediator();
         }

         this.showFormatDialog(mediator);
         // If the session did not auto-position, its layout is applied and stored for the next
         // opening. Auto positioning is then turned off both in the field and in the checkbox.
         if (this.useScaling && this.editSession != null && !this.editSession.isAutoPositioned()) {
            this.editSession.apply();
            this.barcodeState = this.editSession.getState();
            this.autoPosition = false;
            if (this.autoPositionBox != null) {
               this.autoPositionBox.setSelected(this.autoPosition);
            }
         }

         this.setVisible(true);
      }
   }

   /**
    * Builds throwaway barcode data from the Vector. A failed layout calculation counts as invalid,
    * and so, in fixed-size mode, does a symbol larger than the spinners allow. Returns true when
    * the confirmation must stop.
    */
   private boolean isInvalidLayout() {
      BarcodeData data = new BarcodeData();
      data.loadFromVector(this.barcodeParams);
      if (!data.calculateLayout()) {
         return true;
      } else {
         return this.fixedSizeRadio.isSelected() && this.exceedsCapacity(data);
      }
   }

   /**
    * Capacity is the rows value times the columns value minus 2, which matches the two extra
    * columns storeLayoutParams adds when comparing. With 10 rows and 5 columns the limit is 30, so
    * a 4 by 8 layout (32) fails, shows a message and focuses the rows spinner.
    */
   private boolean exceedsCapacity(BarcodeData data) {
      if (data.getRows() * data.getColumns() > (int)this.rowsSpinner.getValue() * ((int)this.columnsSpinner.getValue() - 2)) {
         MessageBox.show("w10976");
         this.rowsSpinner.requestFocus();
         return true;
      } else {
         return false;
      }
   }

   /**
    * Builds one undo step for the barcode object. It holds the barcode edit command, then the
    * optional data edit, then a snapshot followed by the resize edit, and, when scaled, the style
    * undo plus the renderer's size and layout edits. end() closes the compound before it is
    * returned, and the scaled part needs barcodeRenderer to exist.
    */
   private final CompoundEdit createEditAction(IShapeMediator mediator, ActionList dataEdit, ActionList resizeEdit, boolean scaled) {
      ISolidObject[] objects = new ISolidObject[]{this.barcodeObject};
      CompoundEdit edit = new BarcodeEditCommand(mediator, objects, objects, true);
      if (dataEdit != null) {
         edit.addEdit(dataEdit);
      }

      if (resizeEdit != null) {
         edit.addEdit(new ShapeSnapshot(mediator, objects, 10));
         edit.addEdit(resizeEdit);
      }

      if (scaled) {
         edit.addEdit(ShapeUtils.createUndoEdit(objects));
         edit.addEdit(this.barcodeRenderer.createSizeEdit(objects));
         edit.addEdit(this.barcodeRenderer.createLayoutEdit(null, this.editSession, objects));
      }

      edit.end();
      return edit;
   }

   /**
    * Does nothing without a barcode object. The first call creates the renderer configuration and
    * opens the style dialog fresh; later calls reuse it and pass in the saved barcodeState. The
    * dialog's layout panel becomes editSession, and useScaling turns true on the first
    * confirmation and is never reset here.
    */
   private final void showFormatDialog(IShapeMediator mediator) {
      if (this.barcodeObject == null) {
         return;
      }

      ShapeStyleDialog dialog = new ShapeStyleDialog(this.application, this.application.getFrame(), true, false);
      ISolidObject[] objects = new ISolidObject[]{this.barcodeObject};
      AttrTable attributes = mediator.getActiveCellSheet().getBinder().getAttrTable();
      if (this.barcodeRenderer == null) {
         this.barcodeRenderer = new Config(attributes, mediator.getView());
         dialog.open(attributes, this.barcodeRenderer, objects, false, this.editMode, null);
      } else {
         dialog.openWithOptions(attributes, this.barcodeRenderer, objects, false, this.editMode, null, true, this.barcodeState);
      }

      this.editSession = dialog.getLayoutPanel();
      dialog.show();
      this.useScaling = this.useScaling ? true : dialog.isConfirmed();
   }

   /**
    * Moves the current number, issuer and recipient to the front of their histories. Any list
    * longer than 20, 5 or 5 entries respectively is then cut to its last entries, which can happen
    * after stored entries are merged in. A trimmed list is a new Vector assigned to the static
    * field.
    */
   private void saveHistory() {
      this.addToHistory(barcodeNumberHistory, this.barcodeInfo.getBarcodeNumber(), 20);
      int numberCount = barcodeNumberHistory.size();
      if (numberCount > 20) {
         barcodeNumberHistory = new Vector<>(barcodeNumberHistory.subList(numberCount - 20, numberCount));
      }

      this.addToHistory(issuerHistory, this.barcodeInfo.getIssuer(), 5);
      int issuerCount = issuerHistory.size();
      if (issuerCount > 5) {
         issuerHistory = new Vector<>(issuerHistory.subList(issuerCount - 5, issuerCount));
      }

      this.addToHistory(recipientHistory, this.barcodeInfo.getRecipient(), 5);
      int recipientCount = recipientHistory.size();
      if (recipientCount > 5) {
         recipientHistory = new Vector<>(recipientHistory.subList(recipientCount - 5, recipientCount));
      }
   }

   /**
    * Radio-group callback. In the channel group, index 0 enables the official urgency box and
    * index 1 the telegram box; in the size group, index 1 enables the rows and columns spinners.
    */
   @Override
   public void selected(EButtonGroup group, int index) {
      if (group.equals(this.typeGroup)) {
         this.officialUrgencyBox.setEnabled(index == 0);
         this.telegramUrgencyBox.setEnabled(index == 1);
      } else if (group.equals(this.sizeGroup)) {
         this.rowsSpinner.setEnabled(index == 1);
         this.columnsSpinner.setEnabled(index == 1);
      }
   }

   // Returns true when a field is invalid or the data is too long in total.
   private boolean validateInputs() {
      // Fields are checked in index order starting at 1, because index is incremented before the
      // first check. The first field that validateField rejects receives the focus, and the total
      // byte size is compared with 500 only when every field passes.
      String[] values = this.barcodeInfo.getDisplayFields();
      int index = 0;
      int totalBytes = 0;

      do {
         index++;
         if (index >= values.length) {
            for (int i = 0; i < values.length; i++) {
               // Under a UTF-8 default, text is counted in ISO-8859-1, where each character is one
               // byte (unmappable ones become '?'), so the four characters 文件标题 count 4. Otherwise
               // the platform's default encoding decides the count.
               if (System.getProperties().getProperty("file.encoding").equals("UTF-8")) {
                  try {
                     totalBytes += values[i].getBytes("ISO-8859-1").length;
                  } catch (UnsupportedEncodingException e) {
                  }
               } else {
                  totalBytes += values[i].getBytes().length;
               }
            }

            if (totalBytes > 500) {
               MessageBox.show("w10968");
               return true;
            }

            return false;
         }
      } while (this.validateField(values[index], index));

      // The loop stops at the rejected field, so index names the control to focus.
      this.focusField(index);
      return true;
   }

   /**
    * Indices match the BarcodeInfo fields. 0, 8, 9 and 12 have no case because validateField
    * always accepts them, and 7 focuses the term field rather than the level box.
    */
   private void focusField(int index) {
      switch (index) {
         case 1:
            ((ETextField)this.barcodeNumberBox.getEditor()).requestFocus();
            break;
         case 2:
            ((ETextField)this.issuerBox.getEditor()).requestFocus();
            break;
         case 3:
            this.documentTypeField.requestFocus();
            break;
         case 4:
            this.issueField.requestFocus();
            break;
         case 5:
            ((ETextField)this.recipientBox.getEditor()).requestFocusInWindow();
            break;
         case 6:
            this.titleArea.requestFocus();
            break;
         case 7:
            this.secrecyTermField.requestFocus();
            break;
         case 10:
            ((ETextField)this.publishLevelBox.getEditor()).requestFocus();
            break;
         case 11:
            this.producerField.requestFocus();
            break;
         case 13:
            this.customArea.requestFocus();
      }
   }

   /**
    * Copies the controls back into fields 1 to 13, reversing the splits made while building. Field
    * 7 becomes level plus term, and field 8 becomes the two-character channel prefix plus the
    * urgency, such as "公文急件". Dates come from date 0 of each date field's set, and field 0 is not
    * written.
    */
   private void writeFieldsToInfo() {
      String text = ((ETextField)this.barcodeNumberBox.getEditor()).getText();
      this.barcodeInfo.setField(1, text);
      text = ((ETextField)this.issuerBox.getEditor()).getText();
      this.barcodeInfo.setField(2, text);
      text = this.documentTypeField.getText();
      this.barcodeInfo.setField(3, text);
      text = this.issueField.getText();
      this.barcodeInfo.setField(4, text);
      text = ((ETextField)this.recipientBox.getEditor()).getText();
      this.barcodeInfo.setField(5, text);
      text = this.titleArea.getText();
      this.barcodeInfo.setField(6, text);
      text = (String)this.securityBox.getSelectedItem();
      text = text.concat(this.secrecyTermField.getText());
      this.barcodeInfo.setField(7, text);
      String channel;
      String urgency;
      if (this.typeGroup.getSelectIndex() == 0) {
         int bracket = "公文(D)".indexOf('(');
         if (bracket == -1) {
            bracket = 2;
         }

         channel = "公文(D)".substring(0, bracket);
         urgency = (String)this.officialUrgencyBox.getSelectedItem();
      } else {
         int bracket = "电报(G)".indexOf('(');
         if (bracket == -1) {
            bracket = 2;
         }

         channel = "电报(G)".substring(0, bracket);
         urgency = (String)this.telegramUrgencyBox.getSelectedItem();
      }

      text = channel.concat(urgency);
      this.barcodeInfo.setField(8, text);
      CalendarDate date = this.issueDateField.getDates().getDate(0);
      this.barcodeInfo.setField(9, date.getText());
      text = ((ETextField)this.publishLevelBox.getEditor()).getText();
      this.barcodeInfo.setField(10, text);
      text = this.producerField.getText();
      this.barcodeInfo.setField(11, text);
      date = this.barcodeDateField.getDates().getDate(0);
      this.barcodeInfo.setField(12, date.getText());
      text = this.customArea.getText();
      this.barcodeInfo.setField(13, text);
   }

   /**
    * Removes one existing copy of value, searching from the end, drops the last entry if the list
    * is still at the limit, then puts value first. With limit 5, adding c to [a,b,c,d,e] gives
    * [c,a,b,d,e], and adding f gives [f,a,b,c,d]. Each call removes at most one entry for the
    * limit.
    */
   private void addToHistory(Vector history, String value, int limit) {
      int size = history.size();
      if (size != 0) {
         for (int i = size - 1; i > -1; i--) {
            String item = (String)history.get(i);
            if (value.equals(item)) {
               history.removeElementAt(i);
               break;
            }
         }
      }

      int count = 0;
      if ((count = history.size()) >= limit) {
         history.remove(count - 1);
      }

      history.add(0, value);
   }

   /**
    * Returns true when the field may pass. Size is counted in bytes as in validateInputs, with
    * null counted as 0. Empty optional fields 3, 5, 6 and 13 pass at once. Field 1, when it holds
    * a history number other than the starting one, passes only on a 0 answer to the confirmation,
    * which skips the length rules. Otherwise field 1 needs 8 to 20 bytes, 2 needs 2 to 40, 4 needs
    * 1 to 30, 11 needs 2 to 20, and 3, 5, 6, 10 and 13 have only upper bounds.
    */
   private boolean validateField(Object value, int index) {
      int byteCount = 0;
      if (value == null) {
         byteCount = 0;
      } else if (System.getProperties().getProperty("file.encoding").equals("UTF-8")) {
         try {
            byteCount = ((String)value).getBytes("ISO-8859-1").length;
         } catch (UnsupportedEncodingException e) {
         }
      } else {
         byteCount = ((String)value).getBytes().length;
      }

      if ((index == 3 || index == 5 || index == 6 || index == 13) && byteCount == 0) {
         return true;
      } else {
         if (index == 1
            && barcodeNumberHistory.contains(value)
            && !((ETextField)this.barcodeNumberBox.getEditor()).getText().equals(this.originalNumber)) {
            // a number already used goes through only if the user confirms it
            if (MessageBox.showConfirm(this, "w51401", 2097152) == 0) {
               return true;
            }

            return false;
         } else {
            switch (index) {
               case 0:
               case 8:
               case 9:
               case 12:
                  return true;
               case 1:
                  if (byteCount > 20) {
                     MessageBox.showMessage(this, "w10969", String.valueOf(20), "");
                     return false;
                  }

                  if (byteCount < 8) {
                     // An empty required field gets a message naming it from fieldLabels. A
                     // non-empty value below the minimum gets the minimum-length message instead.
                     if (byteCount == 0) {
                        MessageBox.showMessage("w10971", this.fieldLabels[index], "");
                        return false;
                     }

                     MessageBox.showMessage(this, "w10970", String.valueOf(8), "");
                     return false;
                  }
                  break;
               case 2:
                  if (byteCount > 40) {
                     MessageBox.showMessage(this, "w10969", String.valueOf(40), "");
                     return false;
                  }

                  if (byteCount < 2) {
                     if (byteCount == 0) {
                        MessageBox.showMessage("w10971", this.fieldLabels[index], "");
                        return false;
                     }

                     MessageBox.showMessage(this, "w10970", String.valueOf(2), "");
                     return false;
                  }
                  break;
               case 3:
                  if (byteCount > 30) {
                     MessageBox.showMessage(this, "w10969", String.valueOf(30), "");
                     return false;
                  }
                  break;
               case 4:
                  if (byteCount > 30) {
                     MessageBox.showMessage(this, "w10969", String.valueOf(30), "");
                     return false;
                  }

                  if (byteCount < 1) {
                     if (byteCount == 0) {
                        MessageBox.showMessage("w10971", this.fieldLabels[index], "");
                        return false;
                     }

                     MessageBox.showMessage(this, "w10970", String.valueOf(1), "");
                     return false;
                  }
                  break;
               case 5:
                  if (byteCount > 40) {
                     MessageBox.showMessage(this, "w10969", String.valueOf(40), "");
                     return false;
                  }
                  break;
               case 6:
                  if (byteCount > 150) {
                     MessageBox.showMessage(this, "w10969", String.valueOf(150), "");
                     return false;
                  }
                  break;
               case 7:
                  if (byteCount > 16) {
                     MessageBox.showMessage(this, "w10969", String.valueOf(12), "");
                     return false;
                  }
                  break;
               case 10:
                  if (byteCount > 8) {
                     MessageBox.showMessage(this, "w10969", String.valueOf(8), "");
                     return false;
                  }
                  break;
               case 11:
                  if (byteCount > 20) {
                     MessageBox.showMessage(this, "w10969", String.valueOf(20), "");
                     return false;
                  }

                  if (byteCount < 2) {
                     if (byteCount == 0) {
                        MessageBox.showMessage("w10971", this.fieldLabels[index], "");
                        return false;
                     }

                     MessageBox.showMessage(this, "w10970", String.valueOf(2), "");
                     return false;
                  }
                  break;
               case 13:
                  if (byteCount > 110) {
                     MessageBox.showMessage(this, "w10969", String.valueOf(110), "");
                     return false;
                  }
            }

            return true;
         }
      }
   }

   /**
    * Inserts the marker 1 at position 1, then the info and the chosen settings at positions 2 to
    * 11, pushing any entries already there further back. Returns true when there is no barcode
    * data, or when the info, size mode, module sizes, rows, columns or error level differ from
    * that data; colours and auto positioning are not compared.
    */
   private boolean storeLayoutParams(BarcodeData barcodeData) {
      this.barcodeParams.add(1, Integer.valueOf(1));
      this.barcodeParams.add(2, this.barcodeInfo);
      int sizeIndex = this.sizeGroup.getSelectIndex();
      int moduleHeight = (int)this.moduleHeightSpinner.getValue();
      int moduleWidth = (int)this.moduleWidthSpinner.getValue();
      int rows = (int)this.rowsSpinner.getValue();
      int columns = (int)this.columnsSpinner.getValue();
      Color foreground = this.foregroundColorBox.getColor();
      Color background = this.backgroundColorBox.getColor();
      int errorLevel = this.errorCorrectionBox.getSelectedIndex();
      boolean autoPositioned = false;
      if (this.autoPositionBox != null) {
         autoPositioned = this.autoPositionBox.isSelected();
      }

      this.barcodeParams.add(3, Integer.valueOf(sizeIndex));
      this.barcodeParams.add(4, Integer.valueOf(moduleHeight));
      this.barcodeParams.add(5, Integer.valueOf(moduleWidth));
      this.barcodeParams.add(6, Integer.valueOf(rows));
      this.barcodeParams.add(7, Integer.valueOf(columns));
      if (foreground != null) {
         this.barcodeParams.add(8, foreground);
      } else {
         this.barcodeParams.add(8, null);
      }

      if (background != null) {
         this.barcodeParams.add(9, background);
      } else {
         this.barcodeParams.add(9, null);
      }

      this.barcodeParams.add(10, Integer.valueOf(errorLevel));
      this.barcodeParams.add(11, Boolean.valueOf(autoPositioned));
      // Without existing data the settings always count as changed, so the confirm path hands them
      // to the edit context.
      if (barcodeData == null) {
         return true;
      } else {
         BarcodeInfo oldInfo = barcodeData.getContentModel();
         boolean oldAutoSize = barcodeData.isAutoSize();
         int oldModuleHeight = barcodeData.getModuleHeight();
         int oldModuleWidth = barcodeData.getModuleWidth();
         int oldRows = barcodeData.getRows();
         // Two is added to the data's column count before comparing, so 5 columns in the data
         // match a spinner value of 7.
         int oldColumns = barcodeData.getColumns() + 2;
         // Automatic error correction in the data compares as index 0, the automatic entry in the
         // list.
         int oldErrorLevel = barcodeData.isAutoEccLevel() ? 0 : barcodeData.getTagValue();
         boolean sameInfo = oldInfo.equals(this.barcodeInfo);
         boolean sameSizeMode = oldAutoSize == (this.sizeGroup.getSelectIndex() == 0);
         return sameInfo && sameSizeMode && oldModuleHeight == moduleHeight && oldModuleWidth == moduleWidth && oldRows == rows && oldColumns == columns && oldErrorLevel == errorLevel ? false : true;
      }
   }

   /**
    * Option keys 1 to 14 in group 82 map to fields 0 to 13, the same layout saveDefaults writes. A
    * missing version value under key 1 means no defaults were saved, and an empty BarcodeInfo is
    * returned; otherwise keys 2 to 14 are read even when some are null.
    */
   private BarcodeInfo loadDefaultInfo() {
      String value = (String)this.application.getOptions().getValue(0, 82, 1);
      if (value != null) {
         BarcodeInfo info = new BarcodeInfo();
         info.setField(0, value);

         for (int i = 2; i <= 14; i++) {
            value = (String)this.application.getOptions().getValue(0, 82, i);
            info.setField(i - 1, value);
         }

         return info;
      } else {
         return new BarcodeInfo();
      }
   }

   /**
    * Teardown override. It detaches the default and format button, window, size-group and
    * text-model listeners, clears references to controls and models, and disposes of the renderer
    * configuration if a format dialog created one. The static histories stay in place for the next
    * dialog.
    */
   @Override
   protected void extraAction() {
      this.defaultButton.removeActionListener(this);
      this.removeWindowListener(this);
      this.typeGroup = null;
      this.telegramRadio = null;
      this.officialRadio = null;
      this.typeGroup = null;
      this.producerField = null;
      this.secrecyTermField = null;
      this.issueField = null;
      this.documentTypeField = null;
      this.versionField = null;
      if (this.barcodeNumberBox != null) {
         ((ETextField)this.barcodeNumberBox.getEditor()).getTextModel().removeTextEventListener(this);
         this.barcodeNumberBox = null;
      }

      if (this.issuerBox != null) {
         ((ETextField)this.issuerBox.getEditor()).getTextModel().removeTextEventListener(this);
         this.issuerBox = null;
      }

      if (this.recipientBox != null) {
         ((ETextField)this.recipientBox.getEditor()).getTextModel().removeTextEventListener(this);
         this.recipientBox = null;
      }

      if (this.publishLevelBox != null) {
         ((ETextField)this.publishLevelBox.getEditor()).getTextModel().removeTextEventListener(this);
         this.publishLevelBox = null;
      }

      this.telegramUrgencyBox = null;
      this.officialUrgencyBox = null;
      this.securityBox = null;
      this.customArea = null;
      this.titleArea = null;
      this.barcodeDateField = null;
      this.issueDateField = null;
      this.defaultButton = null;
      this.fixedSizeRadio = null;
      this.autoSizeRadio = null;
      this.sizeGroup.removeEButtonGroupListener(this);
      this.sizeGroup = null;
      this.formatButton.removeActionListener(this);
      this.formatButton = null;
      this.columnsSpinner = null;
      this.rowsSpinner = null;
      this.moduleWidthSpinner = null;
      this.moduleHeightSpinner = null;
      this.backgroundColorBox = null;
      this.foregroundColorBox = null;
      this.errorCorrectionBox = null;
      this.autoPositionBox = null;
      this.barcodeInfo = null;
      this.barcodeObject = null;
      this.parentDialog = null;
      this.activeDocument = null;
      if (this.barcodeRenderer != null) {
         this.barcodeRenderer.dispose();
         this.barcodeRenderer = null;
      }

      this.editSession = null;
      this.barcodeState = null;
      this.application = null;
   }

   /**
    * Writes fields 0 to 13 under option keys 1 to 14, the layout that loadDefaultInfo reads back.
    */
   private void saveDefaults() {
      this.application.getOptions().setValue(0, 82, 1, this.barcodeInfo.getField(0));
      this.application.getOptions().setValue(0, 82, 2, this.barcodeInfo.getField(1));
      this.application.getOptions().setValue(0, 82, 3, this.barcodeInfo.getField(2));
      this.application.getOptions().setValue(0, 82, 4, this.barcodeInfo.getField(3));
      this.application.getOptions().setValue(0, 82, 5, this.barcodeInfo.getField(4));
      this.application.getOptions().setValue(0, 82, 6, this.barcodeInfo.getField(5));
      this.application.getOptions().setValue(0, 82, 7, this.barcodeInfo.getField(6));
      this.application.getOptions().setValue(0, 82, 8, this.barcodeInfo.getField(7));
      this.application.getOptions().setValue(0, 82, 9, this.barcodeInfo.getField(8));
      this.application.getOptions().setValue(0, 82, 10, this.barcodeInfo.getField(9));
      this.application.getOptions().setValue(0, 82, 11, this.barcodeInfo.getField(10));
      this.application.getOptions().setValue(0, 82, 12, this.barcodeInfo.getField(11));
      this.application.getOptions().setValue(0, 82, 13, this.barcodeInfo.getField(12));
      this.application.getOptions().setValue(0, 82, 14, this.barcodeInfo.getField(13));
   }

   /**
    * Stores the history Vectors themselves under keys 15, 16 and 17, the keys the three loaders
    * read.
    */
   private void saveHistories() {
      this.application.getOptions().setValue(0, 82, 15, issuerHistory);
      this.application.getOptions().setValue(0, 82, 16, recipientHistory);
      this.application.getOptions().setValue(0, 82, 17, barcodeNumberHistory);
   }

   /**
    * Appends stored entries that are not yet in the static list, after any entries already present
    * and in their stored order. Calling it again adds nothing new, so repeated dialogs do not
    * duplicate entries.
    */
   private void loadIssuerHistory() {
      Object stored = this.application.getOptions().getValue(0, 82, 15);
      if (stored != null) {
         Vector saved = (Vector)stored;
         int size = saved.size();

         for (int i = 0; i < size; i++) {
            String item = (String)saved.get(i);
            if (!issuerHistory.contains(item)) {
               issuerHistory.addElement((String)saved.get(i));
            }
         }
      }
   }

   /**
    * Same merge as loadIssuerHistory, for recipients under key 16.
    */
   private void loadRecipientHistory() {
      Object stored = this.application.getOptions().getValue(0, 82, 16);
      if (stored != null) {
         Vector saved = (Vector)stored;
         int size = saved.size();

         for (int i = 0; i < size; i++) {
            String item = (String)saved.get(i);
            if (!recipientHistory.contains(item)) {
               recipientHistory.addElement((String)saved.get(i));
            }
         }
      }
   }

   /**
    * Same merge as loadIssuerHistory, for barcode numbers under key 17.
    */
   private void loadNumberHistory() {
      Object stored = this.application.getOptions().getValue(0, 82, 17);
      if (stored != null) {
         Vector saved = (Vector)stored;
         int size = saved.size();

         for (int i = 0; i < size; i++) {
            String item = (String)saved.get(i);
            if (!barcodeNumberHistory.contains(item)) {
               barcodeNumberHistory.addElement((String)saved.get(i));
            }
         }
      }
   }

   // Strips '^' and '|' typed into the editable boxes; the text is set back later in run().
   @Override
   public void onTextChanged(TextEvent event) {
      // Each branch reads its box's text and returns without scheduling anything when the text has
      // no '^'. When it has one, both '^' and '|' are removed and the box index is recorded for
      // run().
      if (event.getDocument() == ((ETextField)this.barcodeNumberBox.getEditor()).getTextModel()) {
         this.pendingText = ((ETextField)this.barcodeNumberBox.getEditor()).getText();
         if (this.pendingText.indexOf("^", 0) == -1) {
            return;
         }

         this.pendingText = this.pendingText.replaceAll("[\\|^]", "");
         this.pendingFieldIndex = 0;
      }

      if (event.getDocument() == ((ETextField)this.issuerBox.getEditor()).getTextModel()) {
         this.pendingText = ((ETextField)this.issuerBox.getEditor()).getText();
         if (this.pendingText.indexOf("^", 0) == -1) {
            return;
         }

         this.pendingText = this.pendingText.replaceAll("[\\|^]", "");
         this.pendingFieldIndex = 1;
      } else if (event.getDocument() == ((ETextField)this.recipientBox.getEditor()).getTextModel()) {
         this.pendingText = ((ETextField)this.recipientBox.getEditor()).getText();
         if (this.pendingText.indexOf("^", 0) == -1) {
            return;
         }

         this.pendingText = this.pendingText.replaceAll("[\\|^]", "");
         this.pendingFieldIndex = 2;
      } else if (event.getDocument() == ((ETextField)this.publishLevelBox.getEditor()).getTextModel()) {
         this.pendingText = ((ETextField)this.publishLevelBox.getEditor()).getText();
         if (this.pendingText.indexOf("^", 0) == -1) {
            return;
         }

         this.pendingText = this.pendingText.replaceAll("[\\|^]", "");
         this.pendingFieldIndex = 3;
      }

      // The rewrite is queued to run later on the event thread rather than done inside the text
      // model's own notification.
      SwingUtilities.invokeLater(this);
   }

   /**
    * Only whole-text change events are handled; insert, remove and update notifications are
    * ignored.
    */
   @Override
   public void onTextInserted(TextEvent event) {
   }

   @Override
   public void onTextRemoved(TextEvent event) {
   }

   @Override
   public void onTextUpdated(TextEvent event) {
   }

   /**
    * Writes the stripped text into the box named by pendingFieldIndex, then resets the index so a
    * later run with nothing pending changes nothing. Setting the text raises another change event,
    * which finds no '^' and schedules nothing.
    */
   @Override
   public void run() {
      if (this.pendingFieldIndex == 0) {
         ((ETextField)this.barcodeNumberBox.getEditor()).setText(this.pendingText);
      }

      if (this.pendingFieldIndex == 1) {
         ((ETextField)this.issuerBox.getEditor()).setText(this.pendingText);
      } else if (this.pendingFieldIndex == 2) {
         ((ETextField)this.recipientBox.getEditor()).setText(this.pendingText);
      } else if (this.pendingFieldIndex == 3) {
         ((ETextField)this.publishLevelBox.getEditor()).setText(this.pendingText);
      }

      this.pendingFieldIndex = -1;
   }

   /**
    * Of the window events, only activation has any effect.
    */
   @Override
   public void windowOpened(WindowEvent event) {
   }

   @Override
   public void windowClosing(WindowEvent event) {
   }

   @Override
   public void windowClosed(WindowEvent event) {
   }

   @Override
   public void windowIconified(WindowEvent event) {
   }

   @Override
   public void windowDeiconified(WindowEvent event) {
   }

   /**
    * When focus comes back from another window and the parent is a FrameEdge, the parent's active
    * editor is refreshed from the application.
    */
   @Override
   public void windowActivated(WindowEvent event) {
      if (event.getOppositeWindow() != null && this.parentDialog instanceof FrameEdge) {
         ((FrameEdge)this.parentDialog).setActiveEditor(EditorHelper.getActiveEditor(this.application));
      }
   }

   @Override
   public void windowDeactivated(WindowEvent event) {
   }

   static {
      // The histories start empty once per class load and are filled from options by the load
      // methods when the controls are built.
      barcodeNumberHistory = new Vector();
      issuerHistory = new Vector();
      recipientHistory = new Vector();
   }
}
