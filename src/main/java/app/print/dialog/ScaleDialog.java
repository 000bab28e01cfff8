/*
 * Zoom-to dialog with an editable combo of ZoomLevels.items, prefilled from the string at index 0
 * of pageList. On OK, each of three fixed preset texts is stored at index 0 unchanged. Any other
 * text, with percent signs removed, must parse to a number between minScale and maxScale times
 * 100; then index 0 is cleared and the number appended. In both cases the list goes to
 * callback.execute and the dialog closes. Otherwise a warning quotes the allowed range and the
 * dialog stays open.
 */
package app.print.dialog;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;

import app.doc.api.control.DocumentController;
import app.pdf.zoom.ZoomLevels;

import ui.LayoutMetrics;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.List;

public class ScaleDialog extends EDialog implements ActionListener, WindowFocusListener {
   private List pageList;
   private DocumentController callback;
   private EComboBox scaleBox;
   private static int resultCode;
   /**
    * Defaults that the constructor always replaces; the limits are fractions, compared against
    * percentages on OK.
    */
   private float maxScale = 3.0F;
   private float minScale = 0.1F;

   public ScaleDialog(Frame frame, boolean modal, List pageList, DocumentController callback, float minScale, float maxScale) {
      super(frame, modal);
      this.pageList = pageList;
      this.callback = callback;
      this.minScale = minScale;
      this.maxScale = maxScale;
      this.setTitle("\u7f29\u653e\u5230");
      this.initComponents();
      this.show();
   }

   private void initComponents() {
      int x = LayoutMetrics.margin;
      int y = x;
      TextFontMetrics metrics = (TextFontMetrics)FontCache.getFontMetrics(UIConstants.FONT);
      int labelWidth = metrics.stringWidth("\u7f29\u653e\u6bd4\u4f8b(M):") + LayoutMetrics.labelGap;
      // Width is the larger of the widest preset text plus combo button and label widths, or two
      // buttons with their gaps, plus the left margin.
      int width = x + Math.max(Math.max(metrics.stringWidth("\u9002\u5408\u9ad8\u5ea6"),
            Math.max(metrics.stringWidth("\u9002\u5408\u9875\u9762"), metrics.stringWidth("\u9002\u5408\u5bbd\u5ea6"))) + LayoutMetrics.comboButtonWidth
            + labelWidth, 2 * (LayoutMetrics.buttonGap + LayoutMetrics.buttonWidth));
      this.scaleBox = new EComboBox(ZoomLevels.items, width - x - labelWidth);
      this.scaleBox.setEditable(true);
      String current = (String)this.pageList.get(0);
      this.scaleBox.editor.setText(current);
      this.scaleBox.setSelectedItem(current);
      this.scaleBox.added(this.panel, x, y, new ELabel("\u7f29\u653e\u6bd4\u4f8b(M):", 'M'), labelWidth, this);
      x = width - LayoutMetrics.buttonWidth - 2 * LayoutMetrics.buttonGap;
      y += this.scaleBox.getHeight() + UIConstants.DPIAdjust(10);
      this.ok = new EButton("\u786e\u5b9a", this.panel, x, y, this);
      this.cancel = new EButton("\u53d6\u6d88", this.panel, x + LayoutMetrics.buttonWidth + LayoutMetrics.buttonGap, y, this);
      y += this.ok.getHeight();
      this.init(resultCode, width, y);
      this.ok.addActionListener(this);
      this.addWindowFocusListener(this);
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      if (event.getSource() == this.ok) {
         String text = this.scaleBox.editor.getText().trim();
         if (!text.equals("\u9002\u5408\u9875\u9762") && !text.equals("\u9002\u5408\u5bbd\u5ea6") && !text.equals("\u9002\u5408\u9ad8\u5ea6")) {
            text = text.replaceAll("%", "");

            try {
               float scale = Float.parseFloat(text);
               // With limits 0.1 and 3.0, "150%" becomes 150 and passes, while "5" fails the 10 to
               // 300 check.
               if (scale >= this.minScale * 100.0F && scale <= this.maxScale * 100.0F) {
                  this.pageList.set(0, null);
                  this.pageList.add(Float.valueOf(scale));
                  this.callback.execute(this.pageList, 2, 1);
                  this.close();
               } else {
                  MessageBox.warnWithArgs("w10718", (int)(this.minScale * 100.0F) + "%", (int)(this.maxScale * 100.0F) + "%", true);
               }
            } catch (Exception e) {
               MessageBox.warnWithArgs("w10718", (int)(this.minScale * 100.0F) + "%", (int)(this.maxScale * 100.0F) + "%", true);
            }
         } else {
            this.pageList.set(0, text);
            this.callback.execute(this.pageList, 2, 1);
            this.close();
         }
      }

   }

   /**
    * Each time the window gains focus, the combo's text editor takes it.
    */
   @Override
   public void windowGainedFocus(WindowEvent event) {
      this.scaleBox.editor.requestFocus();
   }

   @Override
   public void windowLostFocus(WindowEvent event) {
   }

   @Override
   protected void extraAction() {
   }
}
