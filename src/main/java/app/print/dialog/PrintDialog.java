/*
 * Modal print dialog that gathers printer, page range, copies, collation and paper size into a
 * PrintSettings object and then starts printing. The constructors build the printer, range and
 * copies panels, pick the printer, and add the paper panel below the range panel. They attach
 * listeners only after that, then show the window. Changing the printer refreshes its attribute
 * labels through a per-dialog cache and reloads the paper list from PageSetup. On OK, a typed page
 * list is checked against the current page's count and expanded by normalizeRange. saveSettings
 * then copies the controls into the settings, and the job goes either to the current page's
 * overlay or to the document controller.
 */
package app.print.dialog;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.file.print.PageSetup;
import emo.file.print.PpdOptionsDialog;
import emo.file.print.PrintConstants2;
import emo.file.print.PrintController;
import emo.system.MessageBox;
import emo.system.ImageLoader;
import emo.system.AppContext2;

import app.pdf.view.PdfSupport;
import app.pdf.view.PageView;
import app.print.PrintSettings;
import app.doc.api.control.DocumentController;
import layout.geometry.ComboMetrics;
import app.dialog.geometry.WindowMetrics;

import ui.LayoutMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Acts as its own listener for button actions, item changes and range-group selection, so each
 * handler dispatches on the event source or group.
 */
public class PrintDialog extends EDialog implements ActionListener, ItemListener, EButtonGroupListener {
   private EComboBox printerBox;
   private ELabel nameLabel;
   private ELabel statusLabel;
   private ELabel modelLabel;
   private ELabel portLabel;
   private ELabel commentLabel;
   private ELabel statusValueLabel;
   private ELabel typeValueLabel;
   private ELabel portValueLabel;
   private ELabel nameValueLabel;
   private EPanel rangePanel;
   private ERadioButton allPagesButton;
   private ERadioButton currentPageButton;
   private ERadioButton pageNumberButton;
   private ETextField pageField;
   private EButtonGroup rangeGroup;
   /**
    * Page numbers parsed from the page field on OK; written to the settings only when the
    * page-number range is chosen.
    */
   private Vector selectedPages;
   private ELabel copiesLabel;
   private ESpinner copiesSpinner;
   private ECheckBox collateCheck;
   private ELabel iconLabel;
   private EComboBox paperSizeBox;
   /**
    * Printer attributes keyed by printer name, filled lazily so each printer is queried at most
    * once while this dialog is open; entries are added only when UIConstants.OS is 0.
    */
   private Hashtable settingsCache;
   private String[] printerNames;
   /**
    * Paper name selected whenever the paper list is built or rebuilt.
    */
   private String defaultPaperSize;
   /**
    * Shared by all instances: passed into init and replaced by its return value each time a dialog
    * is built.
    */
   private static int dialogResult;
   private PrintSettings settings;
   private DocumentController callback;
   private EButton propertiesButton;
   private Hashtable printerCache;
   private AppContext2 appContext;

   /**
    * Setup order matters: loadPrinterSettings needs printerBox, initPaperPanel needs the chosen
    * printer and the range panel's bounds, and listeners come last, once settingsCache and
    * paperSizeBox exist for itemStateChanged to use.
    */
   public PrintDialog(Frame frame, PrintSettings settings, DocumentController callback) {
      super(frame, true);
      this.defaultPaperSize = "A4";
      this.appContext = AppContext2.findContext(null);
      this.settings = settings;
      this.callback = callback;
      this.setTitle("\u6253\u5370");
      this.initComponents();
      this.loadPrinterSettings();
      this.initPaperPanel();
      this.registerListeners();
      this.show();
   }

   /**
    * Same setup without a document controller, so callback stays null.
    */
   public PrintDialog(Frame frame, PrintSettings settings) {
      super(frame, true);
      this.defaultPaperSize = "A4";
      this.appContext = AppContext2.findContext(null);
      this.settings = settings;
      this.setTitle("\u6253\u5370");
      this.initComponents();
      this.loadPrinterSettings();
      this.initPaperPanel();
      this.registerListeners();
      this.show();
   }

   /**
    * Builds the printer, range and copies panels and the OK/Cancel buttons, then sizes the dialog
    * through init, whose result is kept in the static dialogResult.
    */
   private void initComponents() {
      this.initPrinterPanel();
      this.initRangePanel();
      this.initCopiesPanel();
      this.ok = new EButton("\u786e\u5b9a", this.panel, WindowMetrics.okButtonX, WindowMetrics.buttonY, this);
      this.cancel = new EButton("\u53d6\u6d88", this.panel, WindowMetrics.cancelButtonX, WindowMetrics.buttonY, this);
      dialogResult = this.init(dialogResult, WindowMetrics.dialogWidth, WindowMetrics.dialogHeight);
   }

   private void initPrinterPanel() {
      EPanel printerPanel = new EPanel("\u6253\u5370\u673a", WindowMetrics.dialogWidth, WindowMetrics.printerPanelHeight);
      // Printer names come from the cached printer list and are sorted before display.
      String[] names = PrintConstants2.sortStrings(PrintController.getCachedPrinterList(), false, false);
      this.printerBox = new EComboBox(names, WindowMetrics.printerBoxWidth);
      // The printer stored in appContext, when non-empty, overrides the one in settings and is
      // written back into settings; with null settings nothing is selected here and
      // loadPrinterSettings picks the printer.
      if (this.settings != null) {
         this.printerBox.setSelectedItem(this.settings.getPrinterName());
         String savedPrinter = this.appContext.getPrinterName();
         if (savedPrinter.equals("")) {
            this.printerBox.setSelectedItem(this.settings.getPrinterName());
         } else {
            this.printerBox.setSelectedItem(savedPrinter);
            this.settings.setPrinterName(savedPrinter);
         }
      }

      this.nameLabel = new ELabel("\u540d\u79f0(N):", 'N');
      this.statusLabel = new ELabel("\u72b6\u6001:");
      this.modelLabel = new ELabel("\u578b\u53f7:");
      this.portLabel = new ELabel("\u7aef\u53e3:");
      this.commentLabel = new ELabel("\u6ce8\u91ca:");
      this.statusValueLabel = new ELabel("");
      this.typeValueLabel = new ELabel("");
      this.portValueLabel = new ELabel("");
      this.nameValueLabel = new ELabel("");
      // Rows from top: name combo, then the comment row holding nameValueLabel, then model, port
      // and status, each value placed at valueX.
      this.printerBox.added(printerPanel, WindowMetrics.valueX, WindowMetrics.firstRowY, this.nameLabel, 0, this);
      this.propertiesButton = new EButton("\u5c5e\u6027(P)...", 'P');
      this.propertiesButton.added(printerPanel, WindowMetrics.propertiesButtonX, WindowMetrics.firstRowY, WindowMetrics.propertiesButtonWidth, this);
      EBeanUtilities.added(this.nameLabel, printerPanel, WindowMetrics.leftX, WindowMetrics.firstRowY, WindowMetrics.labelWidth, LayoutMetrics.rowHeight);
      EBeanUtilities.added(this.commentLabel, printerPanel, WindowMetrics.leftX, WindowMetrics.secondRowY, WindowMetrics.labelWidth, LayoutMetrics.rowHeight);
      EBeanUtilities.added(this.nameValueLabel, printerPanel, WindowMetrics.valueX, WindowMetrics.secondRowY, WindowMetrics.valueWidth, LayoutMetrics.rowHeight);
      EBeanUtilities.added(this.modelLabel, printerPanel, WindowMetrics.leftX, WindowMetrics.thirdRowY, WindowMetrics.labelWidth, LayoutMetrics.rowHeight);
      EBeanUtilities.added(this.typeValueLabel, printerPanel, WindowMetrics.valueX, WindowMetrics.thirdRowY, WindowMetrics.valueWidth, LayoutMetrics.rowHeight);
      EBeanUtilities.added(this.portLabel, printerPanel, WindowMetrics.leftX, WindowMetrics.fourthRowY, WindowMetrics.labelWidth, LayoutMetrics.rowHeight);
      EBeanUtilities.added(this.portValueLabel, printerPanel, WindowMetrics.valueX, WindowMetrics.fourthRowY, WindowMetrics.valueWidth, LayoutMetrics.rowHeight);
      EBeanUtilities.added(this.statusLabel, printerPanel, WindowMetrics.leftX, WindowMetrics.fifthRowY, WindowMetrics.labelWidth, LayoutMetrics.rowHeight);
      EBeanUtilities.added(this.statusValueLabel, printerPanel, WindowMetrics.valueX, WindowMetrics.fifthRowY, WindowMetrics.valueWidth, LayoutMetrics.rowHeight);
      printerPanel.added(this.panel, 0, 0);
   }

   /**
    * Button order in rangeGroup fixes the indices read elsewhere: 0 is all pages, selected at
    * start; 1 is the current page; 2 is page numbers.
    */
   private void initRangePanel() {
      this.rangePanel = new EPanel("\u6253\u5370\u8303\u56f4", WindowMetrics.rangePanelWidth, WindowMetrics.rangePanelHeight);
      this.allPagesButton = new ERadioButton("\u5168\u90e8(A)", true, 'A');
      this.allPagesButton.added(this.rangePanel, WindowMetrics.leftX, WindowMetrics.firstRowY);
      this.currentPageButton = new ERadioButton("\u5f53\u524d\u9875(C)", false, 'C');
      this.currentPageButton.added(this.rangePanel, WindowMetrics.currentPageX, WindowMetrics.firstRowY);
      this.pageNumberButton = new ERadioButton("\u9875\u7801", false, 'g');
      this.pageField = new ETextField("", WindowMetrics.pageFieldWidth);
      this.pageField.added(this.rangePanel, WindowMetrics.pageFieldX, WindowMetrics.pageRowY);
      // Read-only, transparent, unfocusable text area used as a hint under the page field.
      ETextArea hintArea = new ETextArea();
      hintArea.setOpaque(false);
      hintArea.setEditable(false);
      hintArea.setFocusable(false);
      hintArea.setBorder(null);
      hintArea.setText("\u8f93\u5165\u9875\u7801\u6216\u9875\u7801\u8303\u56f4\u3002");
      this.pageNumberButton.added(this.rangePanel, WindowMetrics.leftX, WindowMetrics.pageRowY);
      EBeanUtilities.added(hintArea, this.rangePanel, WindowMetrics.leftX, WindowMetrics.hintY, WindowMetrics.hintWidth, WindowMetrics.hintHeight);
      this.rangeGroup = new EButtonGroup(new ERadioButton[]{this.allPagesButton, this.currentPageButton, this.pageNumberButton}, this, this);
      this.rangePanel.added(this.panel, 0, WindowMetrics.panelRowY);
   }

   /**
    * The copies spinner starts at 1 and is limited to 1 through 32767 in steps of 1. Collate
    * starts checked, so icon 1119 is set here to match the checked state that updateCollateIcon
    * also maps to it.
    */
   private void initCopiesPanel() {
      this.iconLabel = new ELabel();
      EPanel copiesPanel = new EPanel("\u526f\u672c", WindowMetrics.copiesPanelWidth, WindowMetrics.copiesPanelHeight);
      this.copiesLabel = new ELabel("\u526f\u672c\u4efd\u6570(B):", 'B');
      this.copiesSpinner = new ESpinner(1, 1, WindowMetrics.spinnerWidth);
      this.collateCheck = new ECheckBox("\u9010\u4efd\u6253\u5370(T)", true, 't', this);
      this.copiesSpinner.setLimit(1.0D, 32767.0D, true, false, 1.0D);
      this.copiesSpinner.enableCheck();
      this.copiesSpinner.added(copiesPanel, WindowMetrics.leftX, WindowMetrics.firstRowY, this.copiesLabel, WindowMetrics.copiesLabelWidth, this);
      this.iconLabel.setIcon(ImageLoader.getIcon(1119));
      EBeanUtilities.added(this.iconLabel, copiesPanel, WindowMetrics.iconX, WindowMetrics.iconY, WindowMetrics.iconWidth, WindowMetrics.iconHeight);
      this.collateCheck.added(copiesPanel, WindowMetrics.collateX, WindowMetrics.collateY);
      copiesPanel.added(this.panel, WindowMetrics.copiesPanelX, WindowMetrics.panelRowY);
      // Keyboard focus starts in the copies editor.
      this.setDefaultFocus(this.copiesSpinner.getEditor());
   }

   /**
    * Loads the paper table for the printer already selected, so it must follow
    * loadPrinterSettings; the panel is four rows tall and sits directly under the range panel.
    */
   private void initPaperPanel() {
      TextFontMetrics metrics = (TextFontMetrics)FontCache.getFontMetrics(UIConstants.FONT);
      PageSetup.loadPaperTable(this.printerBox.getSelectedText());
      EPanel paperPanel = new EPanel("\u7eb8\u5f20\u8bbe\u7f6e", WindowMetrics.dialogWidth, 4 * LayoutMetrics.rowHeight);
      paperPanel.added(this.panel, 0, this.rangePanel.getY() + this.rangePanel.getHeight());
      int x = WindowMetrics.leftX;
      int y = LayoutMetrics.rowHeight;
      this.paperSizeBox = new EComboBox(PageSetup.paperNames, ComboMetrics.paperBoxWidth);
      // Label width is the UI font's width of the label text plus labelGap, so the combo starts
      // just past the label.
      this.paperSizeBox.added(paperPanel, WindowMetrics.leftX, y, new ELabel("\u7eb8\u5f20\u5c3a\u5bf8(Z):", 'Z'), metrics.stringWidth("\u7eb8\u5f20\u5c3a\u5bf8(Z):") + LayoutMetrics.labelGap, this);
      this.paperSizeBox.setSelectedItem(this.defaultPaperSize);
      y += LayoutMetrics.rowHeight + LayoutMetrics.margin;
   }

   /**
    * Takes the printer name from settings, falling back to the system default when that name is
    * null or empty, and selects it only if the combo has no selection yet. Attributes are fetched
    * and shown only when UIConstants.OS is 0, but the cache is created in every case so
    * itemStateChanged can use it.
    */
   private void loadPrinterSettings() {
      String printerName = null;
      if (this.settings != null) {
         printerName = this.settings.getPrinterName();
      }

      if (printerName == null || printerName.length() == 0) {
         printerName = PrintController.getDefaultPrinter();
      }

      if (this.printerBox.getSelectedText() == null || this.printerBox.getSelectedText().equals("")) {
         this.printerBox.setSelectedItem(printerName);
      }

      this.settingsCache = new Hashtable();
      if (UIConstants.OS == 0) {
         String[] info = PrintConstants2.getPrinterAttributes(printerName);
         this.settingsCache.put(printerName, info);
         this.showPrinterInfo(info);
      }

   }

   /**
    * Expects at least four strings: index 0 goes to the model row, 1 to port, 2 to the comment row
    * and 3 to status.
    */
   private void showPrinterInfo(Object[] info) {
      this.typeValueLabel.setText((String)info[0]);
      this.portValueLabel.setText((String)info[1]);
      this.nameValueLabel.setText((String)info[2]);
      this.statusValueLabel.setText((String)info[3]);
   }

   /**
    * Text changes in pageField are reported to actionPerformed, which checks for the field as the
    * event source.
    */
   private void registerListeners() {
      this.printerBox.addItemListener(this);
      this.collateCheck.addItemListener(this);
      this.pageField.setUpdateListener(this);
      this.ok.addActionListener(this);
      this.propertiesButton.addActionListener(this);
   }

   /**
    * Icon 1120 is shown when collation is off and icon 1119 when it is on.
    */
   private void updateCollateIcon() {
      if (!this.collateCheck.isSelected()) {
         this.iconLabel.setIcon(ImageLoader.getIcon(1120));
      } else {
         this.iconLabel.setIcon(ImageLoader.getIcon(1119));
      }

   }

   /**
    * Copies the controls into settings. The page list is written only for range index 2, so other
    * ranges keep whatever pages settings already held. The paper array takes its first two entries
    * from the paperSizes row whose name matches the combo text; if no name matches, the cloned
    * values pass through unchanged.
    */
   private void saveSettings() {
      this.settings.setPrinterName(this.printerBox.getSelectedText());
      this.settings.setRange(this.rangeGroup.getSelectIndex());
      if (this.rangeGroup.getSelectIndex() == 2) {
         this.settings.setPages(this.selectedPages);
      }

      // The spinner value is a double and is truncated to int.
      this.settings.setCopies((int)this.copiesSpinner.getValue());
      this.settings.setCollate(this.collateCheck.isSelected());
      // Cloning keeps the shared static array in PageSetup unchanged when the first two entries
      // are overwritten.
      double[] paperSize = (double[])PageSetup.selectedPaperSize.clone();
      int count = PageSetup.paperNames.length;
      String selected = this.paperSizeBox.getSelectedText();

      for(int i = 0; i < count; ++i) {
         if (selected.equals(PageSetup.paperNames[i])) {
            paperSize[0] = PageSetup.paperSizes[i][0];
            paperSize[1] = PageSetup.paperSizes[i][1];
            break;
         }
      }

      this.settings.setMargins(paperSize);
   }

   /**
    * Handles three sources: text changes in the page field, OK, and the properties button; Cancel
    * has no branch here.
    */
   @Override
   public void actionPerformed(ActionEvent event) {
      Object source = event.getSource();
      if (source == this.pageField) {
         // Non-blank text in the page field switches the range group to the page-number choice,
         // index 2.
         if (this.rangeGroup.getSelectIndex() != 3 && this.pageField.getText().trim().length() > 0) {
            this.rangeGroup.setSelectIndex(2);
         }
      } else if (source == this.ok) {
         // Stops without closing if the inherited autoCheck rejects the input.
         if (!this.autoCheck(null)) {
            return;
         }

         PageView page = PdfSupport.getCurrentPage(this.appContext);
         if (this.pageNumberButton.isSelected()) {
            // Accepts digits separated by single hyphens or commas, e.g. "1-3,5"; inner spaces, or
            // no current page to count against, make the input invalid.
            String pattern = "(\\d)+([-,](\\d)+)*";
            String pages = this.pageField.getText().trim();
            boolean invalid = false;
            if (page != null) {
               int pageCount = page.getPageCount();
               if (pages.matches(pattern)) {
                  // With 10 pages, "2-4,7" becomes "2,3,4,7" and "12" becomes "0"; a literal "0"
                  // also comes back as "0", and both are rejected.
                  pages = this.normalizeRange(pages, pageCount);
                  if ("0".equals(pages)) {
                     invalid = true;
                  }
               } else {
                  invalid = true;
               }
            } else {
               invalid = true;
            }

            if (invalid) {
               MessageBox.showMessage(this.appContext.mainFrame, "w10018");
               this.pageField.grabFocus();
               this.pageField.selectAll();
               return;
            }

            // Second check: a null result from parsePageRanges shows the same warning, this time
            // owned by the dialog rather than the main frame.
            this.selectedPages = PrintConstants2.parsePageRanges(this.appContext, pages, 0);
            if (this.selectedPages == null) {
               MessageBox.showMessage(this, "w10018");
               this.pageField.grabFocus();
               this.pageField.selectAll();
               return;
            }
         }

         // Settings are saved before closing so the print call below receives the final values.
         this.saveSettings();
         this.close();
         // Viewer mode prints through the current page's overlay; otherwise the settings go to the
         // document controller.
         if (this.appContext.viewerMode) {
            page.getOverlay().print(page, this.settings);
         } else {
            this.callback.execute(this.settings, 3, 1);
         }
      } else if (source == this.propertiesButton && this.autoCheck(null)) {
         Object properties = null;
         // On OS 0, the spinner's copy count is written into the printer's default property data
         // before the native properties dialog opens. Copies and orientation are then read back
         // from the data it returns.
         byte[] data = ENativeMethods.getDefaultPropertiesData(this.printerBox.getSelectedText());
         if (UIConstants.OS == 0) {
            ENativeMethods.setCopiesToData(data, Integer.valueOf(this.copiesSpinner.getEditor().getText()));
            data = ENativeMethods.showPrinterProperties(ENativeMethods.getComponentHwnd(this), this.printerBox.getSelectedText(), data);
            int value = ENativeMethods.getCopiesFromData(data);
            // Only a positive copy count replaces the spinner text and the settings value.
            if (value > 0) {
               this.copiesSpinner.getEditor().setText(String.valueOf(value));
               this.settings.setCopies(value);
            }

            // Only orientation values 0 and 1 reach the settings; any other value leaves the
            // layout as it was.
            value = ENativeMethods.getOrientationFromData(data);
            if (value == 1) {
               this.settings.setLayout(value);
            } else if (value == 0) {
               this.settings.setLayout(value);
            }
         } else if (UIConstants.OS == 1) {
            String printer = (String)this.printerBox.getSelectedItem();
            String[] options = ENativeMethods.getPPDOptions(printer.trim());
            if (options == null) {
               MessageBox.show("w10986");
               return;
            }

            new PpdOptionsDialog(this, true, printer.trim(), -1, options);
         }
      }

   }

   /**
    * A printer change stores the new name in appContext and shows its cached or freshly fetched
    * attributes. It then rebuilds the paper list for that printer and reselects the default paper
    * size. A collate change swaps the icon.
    */
   @Override
   public void itemStateChanged(ItemEvent event) {
      Object source = event.getSource();
      if (source == this.printerBox) {
         String printer = ((EComboBox)source).getSelectedText();
         this.appContext.setPrinterName(printer);
         Object[] info = (Object[])this.settingsCache.get(printer);
         // Attributes are fetched only on OS 0; elsewhere info stays null and the labels keep
         // their previous text.
         if (info == null && UIConstants.OS == 0) {
            String[] loaded = PrintConstants2.getPrinterAttributes(printer);
            this.settingsCache.put(printer, loaded);
            info = loaded;
         }

         if (info != null) {
            this.showPrinterInfo(info);
         }

         PageSetup.loadPaperTable(this.printerBox.getSelectedText());
         // The list is rebuilt from PageSetup.paperNames, which loadPaperTable has just refilled
         // for this printer.
         this.paperSizeBox.removeAllItems();
         String[] names;
         int count = (names = PageSetup.paperNames).length;

         for(int i = 0; i < count; ++i) {
            String name = names[i];
            this.paperSizeBox.addItem(name);
         }

         this.paperSizeBox.setSelectedItem(this.defaultPaperSize);
      } else if (source == this.collateCheck) {
         this.updateCollateIcon();
      }

   }

   /**
    * For the range group, index 3 enables and focuses the page field and every other index empties
    * it.
    */
   @Override
   public void selected(EButtonGroup group, int index) {
      if (group == this.rangeGroup) {
         if (index != 3) {
            this.pageField.setText("");
         } else {
            this.pageField.setEnabled(true);
            this.pageField.requestFocus();
         }
      }

   }

   // Subtracts the offset from every number in the text, other characters are copied as they are.
   private String offsetPageNumbers(String text, int offset) {
      // Digit runs collect in digits and are parsed and flushed when the next character is not a
      // digit. The final character is added to digits and parsed, so callers pass text ending in a
      // digit, as the page pattern requires. A final run longer than nine digits returns "0"
      // before parsing. With offset 0, "02-5" becomes "2-5".
      String trimmed = text.trim();
      String digits = "";
      String result = "";
      // Blank text returns an empty string.
      if (trimmed != null && !"".equals(trimmed)) {
         int index = 0;

         while(true) {
            if (index >= trimmed.length()) {
               return result;
            }

            if (index < trimmed.length() - 1) {
               if (trimmed.charAt(index) >= '0' && trimmed.charAt(index) <= '9' && (trimmed.charAt(index + 1) < '0' || trimmed.charAt(index + 1) > '9')) {
                  digits = digits + trimmed.charAt(index);
                  String number = String.valueOf(Integer.parseInt(digits) - offset);
                  result = result + number;
                  digits = "";
               } else if (trimmed.charAt(index) >= '0' && trimmed.charAt(index) <= '9') {
                  digits = digits + trimmed.charAt(index);
               } else {
                  result = result + trimmed.charAt(index);
               }
            } else {
               digits = digits + trimmed.charAt(index);
               if (digits.length() > 9) {
                  return "0";
               }

               digits = String.valueOf(Integer.parseInt(digits) - offset);
               result = result + digits;
            }

            ++index;
         }
      } else {
         return result;
      }
   }

   // Expands ranges like "2-4" into "2,3,4"; returns "0" if a page is beyond the page count.
   private String normalizeRange(String text, int pageCount) {
      // Re-emitting each number with offset 0 strips leading zeros before the bounds are compared.
      text = this.offsetPageNumbers(text, 0);
      text.replaceAll("，", ",");
      text.replaceAll("——", "-");
      // Each comma-separated part is either one page, checked only against pageCount, or a
      // two-bound range; more than two bounds, as in "1-2-3", gives "0".
      String[] parts = text.split(",");
      boolean expanded = false;

      for(int i = 0; i < parts.length; ++i) {
         String[] bounds = parts[i].split("-");
         int length = bounds.length;
         if (length == 1) {
            if (Integer.valueOf(bounds[0]) > pageCount) {
               return "0";
            }
         } else {
            if (length != 2) {
               return "0";
            }

            int start = Integer.valueOf(bounds[0]);
            int end = Integer.valueOf(bounds[1]);
            // Both bounds must be within pageCount: ascending "2-4" becomes "2,3,4", descending
            // "5-3" becomes "5,4,3", and "3-3" becomes "3".
            if (start <= pageCount && end <= pageCount) {
               if (start < end) {
                  expanded = true;
                  parts[i] = "";

                  for(int page = start; page < end; ++page) {
                     parts[i] = parts[i] + String.valueOf(page) + ",";
                  }

                  parts[i] = parts[i] + end;
               } else {
                  expanded = true;
                  parts[i] = "";

                  for(int page = start; page > end; --page) {
                     parts[i] = parts[i] + String.valueOf(page) + ",";
                  }

                  parts[i] = parts[i] + end;
               }
            } else {
               return "0";
            }
         }
      }

      // Parts are rejoined with commas only when some range was expanded; otherwise the cleaned
      // text is returned as is.
      if (expanded) {
         if (parts.length <= 1) {
            text = parts[0];
         } else {
            text = "";
            for(int i = 0; i < parts.length - 1; ++i) {
               text = text + parts[i] + ",";
            }

            text = text + parts[parts.length - 1];
         }
      }

      return text;
   }
}
