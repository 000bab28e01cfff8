/*
 * Line- and word-wrapped text field built on InputField. It is either editable and optionally
 * wrapped in a scroll pane, or read-only and placed straight into a container like a label.
 * scrollContainer holds this field or its pane, and addWithLabel, checkVisibility and
 * clearReference act on whichever it is. When no colour was set, the colour getters fall back to
 * UIConstants values chosen by highlight and enabled state.
 */
package app.dropdown;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EListener;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.FocusEvent;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

public class MultiLineText extends InputField {
   private static final long serialVersionUID = 1L;
   private JComponent scrollContainer;

   public MultiLineText(AppContext2 appContext) {
      // Both sizes are -1, so no scroll pane is created.
      this(appContext, (String)null, -1, -1, false);
      this.flags |= 2048;
   }

   public MultiLineText(AppContext2 appContext, int width, int height, boolean paneFlag) {
      this(appContext, (String)null, width, height, paneFlag);
   }

   public MultiLineText(AppContext2 appContext, String text, int width, int height, boolean paneFlag) {
      super(appContext, 16, 0, 128, 16384);
      if (text != null) {
         this.setText(text);
      }

      // without a size the field is used directly, otherwise it is wrapped in a scroll pane
      if (width < 0 && height < 0) {
         this.scrollContainer = this;
         this.setSize(width, height);
      } else {
         // Only both sizes being negative avoids the pane: (200, -1) still builds one, with that
         // preferred size.
         this.scrollContainer = EBeanUtilities.getPane(this, paneFlag ? 22 : 20);
         this.scrollContainer.setPreferredSize(new Dimension(width, height));
      }

      this.setLineWrap(true);
      this.setWordWrap(true);
      this.setFocusTraversalKeysEnabled(true);
      this.finishInit();
   }

   /**
    * Read-only, unfocusable, transparent variant. scrollContainer stays null, so addWithLabel
    * receives null and checkVisibility only returns 1.
    */
   public MultiLineText(AppContext2 appContext, String text, Container container, int x, int y, int width, int height) {
      super(appContext, 16, 0, 0, 16384);
      if (container != null) {
         this.setText(text);
         // A negative width becomes the text's width in UIConstants.FONT plus 2. Without a
         // container the text is not set and width is used as given.
         if (width < 0) {
            width = this.getFontMetrics(UIConstants.FONT).stringWidth(text) + 2;
         }
      }

      this.setOpaque(false);
      this.setLineWrap(true);
      this.setWordWrap(true);
      this.setEditable(false);
      this.setFocusable(false);
      this.setSize(width, height);
      if (container != null) {
         EBeanUtilities.added(this, container, x, y, width, height);
      }

      this.finishInit();
   }

   public void setBounds(int x, int y, int width, int height) {
      super.setBounds(x, y, width, height);
   }

   public void setText(String text) {
      super.setText(text);
   }

   public String getName() {
      return ".B11";
   }

   public void addWithLabel(Container container, int x, int y, ELabel label, int labelOffset, EListener listener) {
      EBeanUtilities.added(this, this.scrollContainer, container, x, y, label, labelOffset);
      if (listener != null) {
         this.attachListener(listener);
      }

   }

   public void processFocusEvent(FocusEvent event) {
      super.processFocusEvent(event);
   }

   public void clearReference() {
      if (this.scrollContainer != null) {
         // Only a separate pane is detached from its view before the reference is dropped.
         if (this.scrollContainer != this) {
            ((JScrollPane)this.scrollContainer).setViewportView(null);
         }

         this.scrollContainer = null;
      }

      super.clearReference();
   }

   protected int checkVisibility(int mode, boolean visible) {
      if (this.scrollContainer != null) {
         // Mode 0 checks the pane and returns 1. Any other mode with a separate pane toggles the
         // pane and returns 0; all remaining cases return 1.
         if (mode == 0) {
            EBeanUtilities.checkScrollPane(this.scrollContainer, visible);
         } else if (this.scrollContainer != this) {
            this.scrollContainer.setVisible(visible);
            return 0;
         }
      }

      return 1;
   }

   public Color getSelectedForeground() {
      if (super.getSelectedForeground() != null) {
         return super.getSelectedForeground();
      } else {
         // A colour returned by the superclass wins; otherwise highlighted text uses
         // SELECTED_FONTCOLOR.
         return this.isHighlighted() ? UIConstants.SELECTED_FONTCOLOR : this.getForeground();
      }
   }

   public Color getBackground() {
      if (this.isBackgroundSet()) {
         return super.getBackground();
      } else {
         return this.isEnabled() && this.isHighlighted() ? UIConstants.WINDOW_BACKCOLOR : UIConstants.OBJECT_BACKCOLOR;
      }
   }

   public Color getSelectedBackground() {
      // When the field is not highlighted and no background is set, this equals OBJECT_BACKCOLOR,
      // the same as the normal background.
      return this.isHighlighted() ? UIConstants.SELECTED_BACKCOLOR : this.getBackground();
   }
}
