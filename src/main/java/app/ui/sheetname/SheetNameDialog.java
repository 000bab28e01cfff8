/*
 * Modal dialog for defining or editing a spreadsheet name, with a name field, a scope combo whose
 * first entry means the whole workbook, a note area and a reference range. Each constructor
 * computes the reference text, builds the controls, installs a fresh CompoundEdit sink in
 * PrintNames and shows the dialog; extraAction later recomputes two action states and clears the
 * sink. Pressing OK validates the name and reference, then routes the change by mode to
 * TableStyleManager (-1), FormatHandler (-2) or PrintNames, marks the dialog saved and closes it.
 * close recalculates when saved and reports the result array to an owning NameSelectionListener.
 */
package app.ui.sheetname;

import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERange;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;

import emo.doors.CellRange;

import game.commonkit.CellReferenceParser;
import game.commonkit.SheetUtils;

import app.sheet.calc.RecalcController;
import app.sheet.edit2.SheetReference;
import app.sheet.fill.PrintNames;
import app.sheet.subtotal.TableStyleManager;
import app.sheet.edit.format.FormatHandler;
import app.format2.CellStyle2;
import app.hyperlink.dialog.WrappedObject;
import app.attrs.RowSpanElement;
import sheet.edit.CompoundEdit;

import ui.LayoutMetrics;
import ui.UiMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Arrays;
import java.util.Vector;

public class SheetNameDialog extends EDialog implements ActionListener, FocusListener, WindowListener {
   /**
    * Edit-mode values indexed as name [0], reference [2], scope label [3] and note [4]; null means
    * a new name is being created.
    */
   private Object[] initialValues;
   private SpreadsheetView host;
   private ERange range;
   private boolean closed;
   /**
    * Modes -1 and -2 pick special handlers, and any negative value locks the reference field; the
    * default 0 goes through PrintNames.
    */
   private int mode;
   private ETextField nameField;
   EComboBox rangeBox;
   ETextArea noteArea;
   private boolean emptyName;
   /**
    * Built only on a successful OK with an owner, in the same layout as initialValues, with [1]
    * left null.
    */
   Object[] result;
   public boolean confirmed;
   private boolean saved;
   private EButton okButton;
   private String refText;
   private EDialog owner;
   /**
    * Three parallel vectors, the shape sortColumns expects.
    */
   Vector[] columns = new Vector[]{new Vector(), new Vector(), new Vector()};
   /**
    * Shared by all instances: it is passed to init and replaced by what init returns.
    */
   private static int dialogState;

   public SheetNameDialog(Frame frame, SpreadsheetView host) {
      super(frame, true);
      this.host = host;
      this.setTitle("新建名称");
      this.initReference();
      this.buildUi();
      PrintNames.setSink(new CompoundEdit());
      this.show();
   }

   public SheetNameDialog(Frame frame, EDialog owner, SpreadsheetView host) {
      super(frame, true);
      this.owner = owner;
      this.host = host;
      this.addWindowListener(this);
      this.setTitle("新建名称");
      this.initReference();
      this.buildUi();
      PrintNames.setSink(new CompoundEdit());
      this.show();
   }

   public SheetNameDialog(Frame frame, EDialog owner, SpreadsheetView host, Object[] initialValues, int mode) {
      super(frame, true);
      this.owner = owner;
      this.host = host;
      this.initialValues = initialValues;
      this.mode = mode;
      this.addWindowListener(this);
      this.setTitle("编辑名称");
      // initReference must run before buildUi, because buildUi copies refText into the range
      // field.
      this.initReference();
      this.buildUi();
      PrintNames.setSink(new CompoundEdit());
      this.show();
   }

   protected void extraAction() {
      PrintNames names = PrintNames.find(this.host);
      // Both actions are enabled only while the host's PrintNames is editing and the scope is
      // either the workbook entry or the active sheet's name.
      boolean enabled = names != null && names.isEditing() ? (this.rangeBox.getSelectedIndex() == 0 ? true : this.host.getActiveSheet().getName().equals(this.rangeBox.getSelectedText())) : false;
      this.host.getAppContext().getActionManager().setEnabled3(108, enabled);
      this.host.getAppContext().getActionManager().setEnabled3(109, enabled);
      PrintNames.setSink(null);
   }

   private void initReference() {
      if (this.initialValues == null) {
         this.refText = PrintNames.buildNameFormula(this.host.getActiveSheet());
      } else {
         // Editing keeps the stored reference instead of building a new one from the active sheet.
         this.refText = (String)this.initialValues[2];
      }

   }

   private void buildUi() {
      int height = 3 * LayoutMetrics.fieldHeight + LayoutMetrics.buttonHeight + 4 * LayoutMetrics.rowGap + UiMetrics.Dispatch.noteHeight;
      int width = UiMetrics.Dispatch.leftWidth + UiMetrics.Dispatch.rightWidth + LayoutMetrics.buttonWidth;
      this.nameField = new ETextField("", width - LayoutMetrics.labelWidth);
      this.nameField.setLimit(255);
      this.nameField.added(this.panel, 0, 0, new ELabel("名称(N):", 'N'), LayoutMetrics.labelWidth, this);
      this.nameField.setUpdateListener(this);
      this.rangeBox = new EComboBox(LayoutMetrics.comboWidth);
      // The items must exist before setSelectedItem below can pick the edited name's scope.
      this.populateRanges();
      this.rangeBox.addActionListener(this);
      this.rangeBox.added(this.panel, 0, LayoutMetrics.fieldHeight + LayoutMetrics.rowGap, new ELabel("范围(S):", 'S'), LayoutMetrics.labelWidth, this);
      this.noteArea = new ETextArea(width - LayoutMetrics.labelWidth, UiMetrics.Dispatch.noteHeight, true);
      this.noteArea.setLineWrap(true);
      this.noteArea.added(this.panel, 0, 2 * LayoutMetrics.fieldHeight + 2 * LayoutMetrics.rowGap, new ELabel("备注(O):", 'O'), LayoutMetrics.labelWidth, this);
      if (this.initialValues != null) {
         this.rangeBox.setSelectedItem(this.initialValues[3]);
         // The scope of an existing name cannot be changed here.
         this.rangeBox.setEnabled(false);
         this.noteArea.setText((String)this.initialValues[4]);
      }

      this.range = new ERange("", width - LayoutMetrics.labelWidth, 4120);
      this.range.setAbsolute(true);
      this.range.added(this.panel, 0, UiMetrics.Dispatch.noteHeight + 2 * LayoutMetrics.fieldHeight + 3 * LayoutMetrics.rowGap, new ELabel("引用位置(R):", 'R'), LayoutMetrics.labelWidth, this);
      this.range.setText(this.refText);
      if (this.mode < 0) {
         this.range.setEnabled(false);
      }

      int buttonX = width - 2 * LayoutMetrics.buttonWidth - LayoutMetrics.buttonGap;
      this.okButton = new EButton("确定", this.panel, buttonX, UiMetrics.Dispatch.noteHeight + 3 * LayoutMetrics.fieldHeight + 4 * LayoutMetrics.rowGap, this);
      this.okButton.addActionListener(this);
      this.cancel = new EButton("取消", this.panel, buttonX + LayoutMetrics.buttonWidth + LayoutMetrics.buttonGap, UiMetrics.Dispatch.noteHeight + 3 * LayoutMetrics.fieldHeight + 4 * LayoutMetrics.rowGap, this);
      this.cancel.addActionListener(this);
      this.fillNameField();
      // Runs after okButton exists, because updateButtons enables it from the name text.
      this.updateButtons();
      dialogState = this.init(dialogState, width, height);
   }

   void populateRanges() {
      Vector sheets = this.host.getSheets();
      int size = sheets.size();
      String[] sheetNames = new String[size];

      for(int i = 0; i < size; ++i) {
         SheetModel2 sheet = (SheetModel2)sheets.get(i);
         // Hidden sheets leave null slots that the second loop skips, so a combo index lines up
         // with a sheet index only when no hidden sheet comes before it.
         if (!sheet.isHidden()) {
            sheetNames[i] = sheet.getName();
         }
      }

      // Index 0 is the workbook-wide entry; actionPerformed and extraAction test for it by index.
      this.rangeBox.addItem("工作簿");
      if (sheetNames != null) {
         int length = sheetNames.length;

         for(int i = 0; i < length; ++i) {
            if (sheetNames[i] != null) {
               this.rangeBox.addItem(sheetNames[i]);
            }
         }
      }

   }

   private String suggestName() {
      SheetModel2 sheet = this.host.getActiveSheet();
      Vector selections = sheet.getSelectionList();
      // Suggests nothing for a multi-area selection, and a suggestion that clashes with an
      // existing name is replaced by empty text.
      if (selections != null && selections.size() <= 1) {
         String cellText = suggestFromCell(sheet, (CellRange)selections.get(0));
         if (cellText.length() == 0) {
            return cellText;
         } else {
            String name = this.toSafeName(this.unescapeName(cellText));
            if (!PrintNames.isNameUnique(PrintNames.collectNames(this.host), name)) {
               name = "";
            }

            return name;
         }
      } else {
         return "";
      }
   }

   // Tries the active cell, then the cell to the left of and the cell above the selection.
   private String suggestFromCell(SheetModel2 sheet, CellRange selection) {
      int row = sheet.getActiveRow();
      int column = sheet.getActiveColumn();
      String name = cellName(this.host, sheet, row, column);
      if (name != null) {
         return name;
      } else {
         // Neighbours are taken from the selection's start cell: with start row 2, column 1, the
         // left cell is row 2, column 0 and the upper cell is row 1, column 1; the checks skip a
         // neighbour that would fall before row or column 0.
         row = selection.getStartRow();
         column = selection.getStartColumn();
         String neighbourName;
         if (column > 0) {
            neighbourName = cellName(this.host, sheet, row, column - 1);
            if (neighbourName != null) {
               return neighbourName;
            }
         }

         if (row > 0) {
            neighbourName = cellName(this.host, sheet, row - 1, column);
            if (neighbourName != null) {
               return neighbourName;
            }
         }

         return "";
      }
   }

   static String cellName(SpreadsheetView view, SheetModel2 sheet, int row, int column) {
      Object value = sheet.getCellValue(row, column);
      // Returns null when the cell gives no usable text, which lets suggestFromCell try the next
      // cell; empty text stops the search instead.
      if (value == null) {
         return null;
      } else {
         // Wrapper layers are removed in this order before the type tests below.
         if (value instanceof WrappedObject) {
            value = ((WrappedObject)value).getValue();
         }

         if (value instanceof SheetStorage) {
            value = ((SheetStorage)value).getPayload();
         }

         CellStyle2 style;
         if (value instanceof Number) {
            style = sheet.getCellStyle(row, column);
            // Only formatted numbers with format type 4 and a constant value are turned into text;
            // other numbers fall through and yield null.
            if (style != null && (style.formatted && style.formatType == 4) && SheetUtils.isConstantValue(value)) {
               value = SheetUtils.toValidName(SheetUtils.toDisplayString(view, value, style));
            }
         }

         if (value instanceof String) {
            String name = replaceSpaces((String)value);
            if (name.length() == 0) {
               return name;
            }

            // Text that CellReferenceParser cannot parse as a formula gets a leading underscore.
            if (CellReferenceParser.parseFormula(name, sheet) == null) {
               name = "_" + name;
            }

            return normalizeName(name);
         } else {
            // Row-span elements use their trimmed text; any other value type gives null.
            return value instanceof RowSpanElement ? normalizeName(SheetUtils.getTrimmedText((RowSpanElement)value)) : null;
         }
      }
   }

   private static String replaceSpaces(String text) {
      int index;
      // Trims only space characters at both ends; a leading or trailing newline or tab survives
      // the trim.
      for(index = 0; index < text.length() && text.charAt(index) == ' '; ++index) {
      }

      if (index > 0) {
         text = text.substring(index);
      }

      for(index = text.length() - 1; index >= 0 && text.charAt(index) == ' '; --index) {
      }

      if (index < text.length() - 1) {
         text = text.substring(0, index + 1);
      }

      // At most one leading invalid character is dropped; the loop below replaces any others.
      if (text.length() > 0 && isSpecialChar(text.charAt(0))) {
         text = text.substring(1);
      }

      char[] chars = text.toCharArray();

      // For two spaces, a, space, b, newline, the trim leaves a, space, b, newline, and this loop
      // gives a_b_.
      for(int i = text.length() - 1; i >= 0; --i) {
         char ch = text.charAt(i);
         if (ch == ' ' || ch == '\n' || isSpecialChar(ch)) {
            chars[i] = '_';
         }
      }

      return String.valueOf(chars);
   }

   private static boolean isSpecialChar(char ch) {
      for(int i = 0; i < SheetUtils.INVALID_NAME_CHARS.length; ++i) {
         if (ch == SheetUtils.INVALID_NAME_CHARS[i]) {
            return true;
         }
      }

      return false;
   }

   private static String normalizeName(String name) {
      // Returns the parsed reference's trimmed address, and any exception from SheetReference
      // becomes null.
      try {
         SheetReference reference = new SheetReference(name);
         String address = reference.getAddress();
         if (address != null) {
            address = address.trim();
         }

         return address;
      } catch (Exception e) {
         return null;
      }
   }

   private String toSafeName(String name) {
      return SheetReference.trimTrailingUnderscores(name);
   }

   private String unescapeName(String name) {
      return SheetUtils.toValidName(name);
   }

   private void fillNameField() {
      if (this.initialValues == null) {
         this.nameField.setText(this.suggestName());
      } else {
         this.nameField.setText((String)this.initialValues[0]);
      }

   }

   // Sorts the three parallel vectors by their entries and writes them back in reverse order.
   public static Vector[] sortColumns(String selectedName, Vector[] vectors) {
      int size = vectors[0].size();
      // Vectors with fewer than two entries come back untouched.
      if (size < 2) {
         return vectors;
      } else {
         SortTriple[] triples = new SortTriple[size];

         for(int i = 0; i < size; ++i) {
            triples[i] = new SortTriple(vectors[0].elementAt(i), vectors[1].elementAt(i), vectors[2].elementAt(i));
         }

         Arrays.sort(triples);
         boolean found = false;

         for(int i = 0; i < size; ++i) {
            Object first = triples[i].getFirst();
            // The ascending item i is written at size-i-1, so with three entries the smallest
            // lands at index 2 and the largest at 0; the passed vectors are changed in place and
            // also returned.
            int target = size - i - 1;
            if (!found && selectedName.equals(first)) {
               found = true;
            }

            vectors[0].setElementAt(first, target);
            vectors[1].setElementAt(triples[i].getSecond(), target);
            vectors[2].setElementAt(triples[i].getThird(), target);
         }

         return vectors;
      }
   }

   public void actionPerformed(ActionEvent event) {
      Object source = event.getSource();
      // The name field reports edits here through setUpdateListener, so the OK state follows the
      // text.
      if (source == this.nameField) {
         this.updateButtons();
      } else if (source == this.okButton) {
         // Checks run in this order: empty name, a name that parses as a range, empty reference,
         // then unparsable reference; each failure keeps the dialog open.
         String name = this.nameField.getText().trim();
         // A null scope stands for the workbook entry at index 0.
         String scope = this.rangeBox.getSelectedIndex() == 0 ? null : this.rangeBox.getSelectedText();
         String reference = this.range.getText();
         if (name.length() == 0) {
            MessageBox.show("w10510");
            this.nameField.requestFocus();
            // Clears the field for a new name, or restores the original name when editing.
            this.nameField.setText(this.initialValues != null ? this.initialValues[0].toString() : "");
         } else if (nameExists(this.host, name)) {
            MessageBox.show("w10118");
            this.nameField.requestFocus();
         } else if (reference != null && reference.length() != 0) {
            if (PrintNames.parseReference(this.host.getActiveSheet(), reference) == null) {
               this.range.editor.requestFocus();
               return;
            } else if (this.mode == -1) {
               TableStyleManager manager = (TableStyleManager)this.host.findEntry(10);
               // Modes -1 and -2 read initialValues without a null check, so they need the
               // constructor that supplies it.
               if (!this.initialValues[0].toString().equals(name) && manager.isNameUsed(this.host, name)) {
                  // On a duplicate, the dialog is hidden while the message shows, its fields are
                  // reset and it is shown again; renaming to the same name skips this check.
                  this.setVisible(false);
                  MessageBox.show("w11420");
                  this.fillNameField();
                  this.noteArea.setText((String)this.initialValues[4]);
                  this.nameField.requestFocus();
                  this.setVisible(true);
                  return;
               }

               if (SheetReference.isValidDefinedName(name)) {
                  manager.renameCellAndText(this.initialValues[0].toString(), name, this.noteArea.getText());
               } else {
                  MessageBox.show("w10118");
               }
            } else if (this.mode == -2) {
               FormatHandler handler = (FormatHandler)this.host.findEntry(11);
               if (!this.initialValues[0].toString().equals(name) && handler.containsName(this.host.getSheetByName(scope), name)) {
                  this.setVisible(false);
                  MessageBox.show("w11420");
                  this.fillNameField();
                  this.noteArea.setText((String)this.initialValues[4]);
                  this.nameField.requestFocus();
                  this.setVisible(true);
                  return;
               }

               // The scope is passed as its sheet index from indexOfSheetName.
               handler.update(this.initialValues[0].toString(), name, this.host.indexOfSheetName(scope), reference, this.noteArea.getText());
            } else {
               PrintNames names = (PrintNames)this.host.findEntry(3);
               // Duplicates are checked in the chosen sheet, or with a null sheet for workbook
               // scope; a missing PrintNames entry skips the check.
               if ((this.initialValues == null || !this.initialValues[0].toString().equals(name)) && names != null && names.containsName(scope != null ? this.host.getSheetByName(scope) : null, name)) {
                  this.setVisible(false);
                  MessageBox.show("w11420");
                  this.fillNameField();
                  this.noteArea.setText(this.initialValues != null ? this.initialValues[4].toString() : "");
                  this.range.setText(this.refText);
                  this.nameField.requestFocus();
                  this.setVisible(true);
                  return;
               }

               // A false result leaves the dialog open with focus on the name field.
               if (!PrintNames.setCellNameAndValue(this.host, name, scope, reference, this.noteArea.getText(), this.initialValues)) {
                  this.nameField.requestFocus();
                  return;
               }
            }

            // saved makes close run the recalculation; confirmed is public so callers can read it.
            this.saved = true;
            this.confirmed = true;
            if (source == this.okButton) {
               if (this.owner != null) {
                  // The owner receives the first combo label rather than null for workbook scope.
                  scope = scope == null ? "工作簿" : scope;
                  String note = this.noteArea.getText();
                  this.result = new String[]{name, null, reference, scope, note};
               }

               this.close();
            }

            // Listeners are notified after the dialog has closed.
            if (this.host.getAppContext().changeListener != null) {
               this.host.getAppContext().changeListener.fireChange(2);
            }
         } else {
            // A null or empty reference is rejected here, after the name checks have passed.
            MessageBox.show("c10075");
            this.range.editor.requestFocus();
            this.range.setText("");
         }
      } else if (source == this.cancel) {
         this.close();
      }

   }

   private static boolean nameExists(SpreadsheetView view, String name) {
      // Returns false only when parseAtRange gives null for the name.
      if (CellReferenceParser.parseAtRange(name, view, 0, 0) == null && (view.getAppContext().getOptions().isRelaxedNameCheck() || CellReferenceParser.parseAtRange(name, view, 0, 0) == null)) {
         return false;
      }
      return true;
   }

   protected void close() {
      // Set first, so a later windowClosing does not close the dialog again.
      this.closed = true;
      super.close();
      // Runs after the dialog has closed, and only when OK succeeded.
      if (this.saved) {
         RecalcController.applyOpenNatural(this.host);
      }

      if (this.owner != null) {
         // The owner is cast to NameSelectionListener: a new name goes to nameAdded and an edit to
         // nameEdited, and result is still null if OK never succeeded.
         if (this.initialValues == null) {
            ((NameSelectionListener)this.owner).nameAdded(this.result);
         } else {
            ((NameSelectionListener)this.owner).nameEdited(this.result);
         }
      }

   }

   private void updateButtons() {
      String text = this.nameField.getText();
      // A null or empty name disables OK, and only cancel is then passed to setButton.
      this.emptyName = text == null || text.length() == 0;
      this.okButton.setEnabled(!this.emptyName);
      if (this.emptyName) {
         this.setButton(this.cancel, (EButton)null);
      } else {
         this.setButton(this.okButton, this.cancel);
      }

   }

   public void focusGained(FocusEvent event) {
      if (this.emptyName) {
         this.emptyName = false;
      }

   }

   public void focusLost(FocusEvent event) {
   }

   public void windowActivated(WindowEvent event) {
   }

   public void windowClosed(WindowEvent event) {
   }

   /**
    * Closing from the window frame goes through close unless it already ran, so the owner is still
    * notified.
    */
   public void windowClosing(WindowEvent event) {
      if (!this.closed) {
         this.close();
      }

   }

   public void windowDeactivated(WindowEvent event) {
   }

   public void windowDeiconified(WindowEvent event) {
   }

   public void windowIconified(WindowEvent event) {
   }

   public void windowOpened(WindowEvent event) {
   }
}
