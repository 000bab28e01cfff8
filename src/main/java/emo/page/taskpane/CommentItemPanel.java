/*
 * Shows one comment thread as a row of a comment task pane, either expanded, with one ReplyItem
 * per comment in the thread's group plus an optional reply text area, or compact, as one line
 * holding a name, a date, a reply count and a menu button. The owning CommentTaskPane supplies
 * icons, metrics, the document handler and shared editing state (replyArea, replyIndex, editArea,
 * editIndex, timestamp, layoutLocked), and it takes numbered commands through handleCommand.
 * setCompact swaps which children are attached. layoutContents then positions them and sets the
 * preferred size. Mouse, focus and key handlers on the header icon, the panel, the reply area and
 * the menu button drive selection, expanding and collapsing, and reply submission. dispose
 * releases the replies, detaches listeners and nulls the child fields.
 */
package emo.page.taskpane;

import emo.ebeans.ELabel;
import emo.ebeans.EPanel;

import emo.commonkit.font.FontCache;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.ETextArea;
import emo.ebeans.UIConstants;

import app.shape.Comment2;
import app.assistant.ItemAssistant;
import app.doc.util.ButtonMenuAction;

import ui.LayoutMetrics;
import ui.UiMetrics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JScrollPane;
import javax.swing.plaf.basic.BasicScrollPaneUI;

/**
 * One instance registers itself as the listener on its header label, on the panel, on the reply
 * area and on the menu button. The handlers tell these sources apart by comparing e.getSource()
 * with those fields.
 */
class CommentItemPanel extends EPanel implements MouseListener, FocusListener, KeyListener {
   private static final long serialVersionUID = 1L;
   /**
    * Shared editing state lives on the owner, so at most one reply area across all panels is
    * recorded as active in owner.replyArea and owner.replyIndex.
    */
   final CommentTaskPane owner;
   ELabel headerLabel;
   /**
    * The thread's comment: its expanded flag sets the starting mode, and its serial identifies the
    * thread in every command sent to the owner.
    */
   Comment2 comment;
   /**
    * Created lazily by showReplyArea and kept after hideReplyArea, so it can be re-added without
    * being rebuilt.
    */
   ETextArea replyArea;
   JScrollPane replyScroll;
   /**
    * The scroll pane's UI delegate, uninstalled when the pane is created and reinstalled only when
    * the area is activated for typing.
    */
   BasicScrollPaneUI scrollUi;
   /**
    * Tracks whether scrollUi is currently installed, so setScrollUiActive never installs or
    * uninstalls it twice in a row.
    */
   boolean scrollUiInstalled;
   String placeholderText = "";
   /**
    * Raw list of ReplyItem in thread order; dispose sets it to null, and the methods that read it
    * check for that first.
    */
   ArrayList replies;
   /**
    * The compact-mode labels and menu button are created on first use, by setCompact(true) or by a
    * compact layoutContents.
    */
   ELabel nameLabel;
   ELabel dateLabel;
   ELabel countLabel;
   EMenuItem moreButton;
   boolean compact;
   /**
    * Set while the mouse is over the header label, so a toggle can keep the tinted icon variant.
    */
   boolean hovered;
   boolean replyAreaShown;

   /**
    * compact starts as the inverse of the comment's stored expanded flag, and the reply area
    * starts hidden until buildContent finds unread replies.
    */
   CommentItemPanel(CommentTaskPane owner, Comment2 comment) {
      this.owner = owner;
      this.comment = comment;
      this.compact = !comment.isExpanded();
      this.replyAreaShown = false;
      this.buildContent(comment);
   }

   /**
    * Uses a null layout, so layoutContents must position every child. Each comment that the
    * assistant returns for this thread's group becomes a ReplyItem, and an unread one makes the
    * reply area show. With no assistant the panel has no replies, but the listeners are still
    * attached.
    */
   void buildContent(Comment2 comment) {
      this.setLayout(null);
      this.setFont(UIConstants.FONT);
      // Compact rows use the alternate header icon and expanded rows the normal one; the hover
      // handlers swap in the tinted variants.
      if (this.compact) {
         this.headerLabel = new ELabel(this.owner.iconAlt);
      } else {
         this.headerLabel = new ELabel(this.owner.iconNormal);
      }

      this.hovered = false;
      this.add(this.headerLabel);
      this.replies = new ArrayList();
      ItemAssistant assistant = this.owner.docHandler.getAssistant();
      if (assistant != null) {
         Comment2[] group = assistant.getGroupRange(comment);
         Object replyArea = null;

         for(int i = 0; i < group.length; ++i) {
            if (group[i].hasUnread()) {
               this.replyAreaShown = true;
            }

            ReplyItem reply = new ReplyItem(this.owner, group[i]);
            this.add(reply);
            this.replies.add(reply);
         }

         if (this.replyAreaShown) {
            this.showReplyArea();
         }
      }

      this.headerLabel.addMouseListener(this);
      this.addMouseListener(this);
      this.addKeyListener(this);
   }

   /**
    * Writes the mode back to the comment, so a panel built later for it starts in the same mode.
    * Compact mode detaches the replies and the reply scroll pane but keeps them in their fields,
    * so expanding can re-attach them as they were.
    */
   void setCompact(boolean compact) {
      this.comment.setExpanded(!compact);
      this.compact = compact;
      String nameText;
      if (compact) {
         if (this.replies != null && this.replies.size() > 0) {
            for (Object reply : this.replies) {
               this.remove((Component) reply);
            }
         }

         if (this.replyScroll != null) {
            this.remove(this.replyScroll);
         }

         if (this.nameLabel == null) {
            nameText = this.comment.getTitle();
            FontMetrics fm = FontCache.getFontMetrics(UIConstants.FONT);
            if (nameText != null && nameText != "") {
               // Truncates titles that measure wider than the DPI-adjusted 77 px by keeping a
               // share of the characters in proportion to width. For example, if DPIAdjust returns
               // 77 and the trimmed title measures 154 px, the quotient is 0.5, so a 20-character
               // title becomes its first 10 characters plus "...".
               if (fm.stringWidth(nameText.trim()) > UIConstants.DPIAdjust(77)) {
                  double width = (double) fm.stringWidth(nameText.trim());
                  double quotient = UIConstants.DPIAdjust(77.0) / width;
                  int length = (int) ((double) nameText.length() * quotient);
                  nameText = nameText.substring(0, length) + "...";
               }
            } else {
               // A null or empty title is replaced by a fixed fallback name.
               nameText = "示例用户";
            }

            this.nameLabel = new ELabel(nameText);
         }

         this.add(this.nameLabel);
         nameText = this.comment.formatCreatedTime("yyyy/MM/dd");
         if (nameText != null && nameText.length() > 0) {
            if (this.dateLabel == null) {
               this.dateLabel = new ELabel(nameText);
            } else {
               this.dateLabel.setText(nameText);
            }

            this.add(this.dateLabel);
         } else if (this.dateLabel != null) {
            this.dateLabel = null;
         }

         // buildCountText returns null when there are no following items, so the count label is
         // shown only for threads that have some.
         String countStr = this.buildCountText();
         if (countStr != null && countStr.length() > 0) {
            if (this.countLabel == null) {
               this.countLabel = new ELabel(countStr);
            } else {
               this.countLabel.setText(countStr);
            }

            this.add(this.countLabel);
         } else if (this.countLabel != null) {
            this.countLabel = null;
         }

         // The menu button and its listener are created only once, so toggling modes repeatedly
         // never stacks mouse listeners on it.
         if (this.moreButton == null) {
            this.moreButton = EMenuItem.create(null, this.owner.context.menuResource.getIcon(4708),
                    null, 0, 32768, 4194432);
            this.moreButton.addMouseListener(this);
         }

         this.add(this.moreButton);
      } else {
         if (this.nameLabel != null) {
            this.remove(this.nameLabel);
         }

         if (this.dateLabel != null) {
            this.remove(this.dateLabel);
         }

         if (this.countLabel != null) {
            this.remove(this.countLabel);
         }

         if (this.moreButton != null) {
            this.remove(this.moreButton);
         }

         if (this.replies != null && this.replies.size() > 0) {
            for (Object reply : this.replies) {
               this.add((Component) reply);
            }
         }

         if (this.replyScroll != null) {
            this.add(this.replyScroll);
         }
      }

   }

   /**
    * Counts the items the assistant returns after this comment; 3 items give "(3 " followed by the
    * fixed suffix text. Returns null when there is no assistant or no item, and callers take that
    * to mean the label should be dropped.
    */
   String buildCountText() {
      ItemAssistant assistant = this.owner.docHandler.getAssistant();
      if (assistant != null) {
         Comment2[] items = assistant.getNextItems(this.comment);
         if (items != null && items.length > 0) {
            return "(" + items.length + " 条答复)";
         }
      }

      return null;
   }

   /**
    * Called from dispose before headerLabel is nulled, because it dereferences headerLabel without
    * a null check.
    */
   void removeListeners() {
      if (this.replyArea != null) {
         this.replyArea.removeMouseListener(this);
         this.replyArea.removeFocusListener(this);
      }

      if (this.moreButton != null) {
         this.moreButton.removeMouseListener(this);
      }

      this.headerLabel.removeMouseListener(this);
      this.removeMouseListener(this);
   }

   /**
    * Does nothing before showReplyArea has built the scroll pane. The flag makes repeated calls
    * with the same argument harmless.
    */
   void setScrollUiActive(boolean active) {
      if (this.replyScroll != null) {
         if (active) {
            if (!this.scrollUiInstalled) {
               this.scrollUi.installUI(this.replyScroll);
               this.scrollUiInstalled = true;
            }
         } else if (this.scrollUiInstalled) {
            this.scrollUi.uninstallUI(this.replyScroll);
            this.scrollUiInstalled = false;
         }
      }

   }

   @Override
   protected void paintComponent(Graphics g) {
      super.paintComponent(g);
      // Highlighted threads get a red frame inset by 1 px. Its width leaves out SCROLLBAR_WIDTH
      // while the owner's vertical scrollbar is visible, so for a preferred width of 300 it is 298
      // minus that width.
      if (this.comment.isHighlighted()) {
         Color saved = g.getColor();
         g.setColor(Color.red);
         g.drawRect(1, 1, this.getPreferredSize().width - 2
                 - (this.owner.scrollPane.getVerticalScrollBar().isVisible() ? UiMetrics.SCROLLBAR_WIDTH : 0),
                 this.getPreferredSize().height - 2);
         g.setColor(saved);
      }

   }

   /**
    * Replies are removed and released before the list is nulled. Afterwards, refreshReplyArea,
    * findReplyById, removeReply and removeReplyFor see the null list and do nothing.
    */
   public void dispose() {
      if (this.replies != null) {
         for (Object reply : this.replies) {
            this.remove((Component) reply);
            ((ReplyItem) reply).release();
         }

         this.replies.clear();
      }

      this.replies = null;
      this.removeListeners();
      if (this.nameLabel != null) {
         this.remove(this.nameLabel);
         this.nameLabel = null;
      }

      if (this.dateLabel != null) {
         this.remove(this.dateLabel);
         this.dateLabel = null;
      }

      if (this.countLabel != null) {
         this.remove(this.countLabel);
         this.countLabel = null;
      }

      if (this.moreButton != null) {
         this.remove(this.moreButton);
         this.moreButton = null;
      }

      this.remove(this.headerLabel);
      this.headerLabel = null;
      if (this.replyArea != null) {
         this.replyScroll.remove(this.replyArea);
         this.replyArea = null;
         this.remove(this.replyScroll);
         this.replyScroll = null;
      }

      this.scrollUi = null;
   }

   /**
    * Scans the replies for one with unread content. It can only show the reply area, never hide
    * it.
    */
   public void refreshReplyArea() {
      boolean hasUnread = false;
      if (this.replies != null && this.replies.size() > 0) {
         for (Object reply : this.replies) {
            if (((ReplyItem) reply).comment.hasUnread()) {
               hasUnread = true;
               break;
            }
         }
      }

      // Equivalent to hasUnread && !replyAreaShown, so an area already shown is not added or
      // registered again.
      if (hasUnread != this.replyAreaShown && hasUnread) {
         this.showReplyArea();
      }

   }

   /**
    * The first call builds the area disabled and holding the placeholder text, so the first click
    * in mouseReleased can recognise it. Later calls re-add the kept scroll pane and re-register
    * the three listeners that hideReplyArea removed.
    */
   public void showReplyArea() {
      if (this.replyArea == null) {
         // mouseReleased and focusLost compare against this placeholder string to tell an
         // untouched area from real input.
         this.replyArea = new ETextArea("答复...", -1, -1, true);
         this.replyArea.setLineWrap(true);
         this.replyArea.setPlainStyle(true);
         this.replyArea.setEnabled(false);
         this.replyArea.setOpaque(true);
         this.replyArea.setBackground(Color.WHITE);
         this.replyArea.setFont(UIConstants.FONT);
         this.replyScroll = EBeanUtilities.getPane(this.replyArea, 20);
         this.scrollUi = (BasicScrollPaneUI) this.replyScroll.getUI();
         // The delegate stays uninstalled until setScrollUiActive(true) runs on the first click in
         // the area.
         this.scrollUi.uninstallUI(this.replyScroll);
         this.scrollUiInstalled = false;
         this.add(this.replyScroll);
         this.replyArea.addFocusListener(this);
         this.replyArea.addMouseListener(this);
         this.replyArea.addKeyListener(this);
      } else {
         this.add(this.replyScroll);
         this.replyArea.addFocusListener(this);
         this.replyArea.addMouseListener(this);
         this.replyArea.addKeyListener(this);
      }

      this.replyAreaShown = true;
   }

   /**
    * Only detaches the scroll pane and the listeners; replyArea and replyScroll stay set for a
    * later showReplyArea.
    */
   public void hideReplyArea() {
      if (this.replyArea != null) {
         this.remove(this.replyScroll);
         this.replyArea.removeFocusListener(this);
         this.replyArea.removeMouseListener(this);
         this.replyArea.removeKeyListener(this);
      }

      this.replyAreaShown = false;
   }

   /**
    * Positions the children and sets the preferred height to the bottom of the last row plus a
    * gap. Widths below LayoutMetrics.MIN_WIDTH are raised to it.
    */
   public void layoutContents(int width) {
      width = Math.max(width, LayoutMetrics.MIN_WIDTH);
      int marginLeft = LayoutMetrics.GAP;
      int marginTop = LayoutMetrics.GAP;
      int header_size = UiMetrics.HEADER_SIZE;
      EBeanUtilities.setBounds(this.headerLabel, this, marginLeft, UiMetrics.HEADER_TOP, header_size, header_size);
      // Every later child in either mode starts to the right of the header icon.
      marginLeft += header_size + LayoutMetrics.SPACING;
      int contentWidth;
      int x;
      String countStr;
      int labelWidth;
      int labelX;
      if (!this.compact) {
         contentWidth = width - marginLeft - LayoutMetrics.RIGHT_MARGIN;
         Iterator iterator = this.replies.iterator();

         int replyHeight;
         // Each reply is laid out at contentWidth first, so its preferred height is known before
         // it is placed. For example, with GAP 4 and reply heights 40 and 60, they land at y 4 and
         // 48, and the next row starts at 112.
         for (; iterator.hasNext(); marginTop += replyHeight + LayoutMetrics.GAP) {
            ReplyItem reply = (ReplyItem) iterator.next();
            reply.layoutComponents(contentWidth);
            replyHeight = reply.getPreferredSize().height;
            EBeanUtilities.setBounds(reply, this, marginLeft, marginTop, contentWidth, replyHeight);
         }

         // The reply area sits below the last reply, indented, and is two rows tall. The inner
         // text area is smaller than the scroll pane by SCROLLBAR_WIDTH in each direction.
         if (this.replyAreaShown && this.replyArea != null) {
            x = marginLeft + LayoutMetrics.INSET + UiMetrics.REPLY_INDENT + UiMetrics.REPLY_OFFSET;
            int areaWidth = contentWidth - LayoutMetrics.INSET * 2 - UiMetrics.REPLY_INDENT - UiMetrics.REPLY_OFFSET;
            EBeanUtilities.setBounds(this.replyScroll, this, x, marginTop, areaWidth,
                    this.owner.getRowHeight() * 2);
            EBeanUtilities.setBounds(this.replyArea, this.replyScroll, 0, 0,
                    areaWidth - UiMetrics.SCROLLBAR_WIDTH, this.owner.getRowHeight() * 2 - UiMetrics.SCROLLBAR_WIDTH);
            marginTop += this.owner.getRowHeight() * 2 + LayoutMetrics.GAP;
         }
      } else {
         // A panel built in compact mode has not run setCompact, so the name label and the menu
         // button are created and attached here on first layout.
         if (this.nameLabel == null) {
            String senderName = this.comment.getTitle();
            FontMetrics fm = FontCache.getFontMetrics(UIConstants.FONT);
            if (senderName != null && senderName != "") {
               if (fm.stringWidth(senderName.trim()) > UIConstants.DPIAdjust(77)) {
                  double stringWidth = (double) fm.stringWidth(senderName.trim());
                  double c = UIConstants.DPIAdjust(77.0) / stringWidth;
                  int length = (int) ((double) senderName.length() * c);
                  senderName = senderName.substring(0, length) + "...";
               }
            } else {
               senderName = "示例用户";
            }

            this.nameLabel = new ELabel(senderName);
            this.add(this.nameLabel);
         }

         if (this.moreButton == null) {
            this.moreButton = EMenuItem.create(null, this.owner.context.menuResource.getIcon(4708),
                    null, 0, 32768, 4194432);
            this.moreButton.addMouseListener(this);
            this.add(this.moreButton);
         }

         int nameWidth = this.owner.measureTextWidth(this.nameLabel.getText());
         // x is reused as the row height. It is the height of every compact label and also the
         // side of the square menu button.
         x = this.owner.getRowHeight();
         EBeanUtilities.setBounds(this.nameLabel, this, marginLeft, marginTop, nameWidth, x);
         marginLeft += nameWidth + LayoutMetrics.SPACING;
         // countStr holds the formatted date here, not the count.
         countStr = this.comment.formatCreatedTime("yyyy/MM/dd");
         if (countStr != null && countStr.length() > 0) {
            if (this.dateLabel == null) {
               this.dateLabel = new ELabel(countStr);
               this.add(this.dateLabel);
            } else {
               this.dateLabel.setText(countStr);
            }
         } else if (this.dateLabel != null) {
            this.remove(this.dateLabel);
            this.dateLabel = null;
         }

         if (this.dateLabel != null) {
            labelWidth = this.owner.measureTextWidth(this.dateLabel.getText()) + LayoutMetrics.INSET * 2;
            EBeanUtilities.setBounds(this.dateLabel, this, marginLeft, marginTop, labelWidth, x);
            marginLeft += labelWidth + LayoutMetrics.SPACING;
         }

         String countText = this.buildCountText();
         if (countText != null && countText.length() > 0) {
            if (this.countLabel == null) {
               this.countLabel = new ELabel(countText);
               this.add(this.countLabel);
            } else {
               this.countLabel.setText(countText);
            }
         } else if (this.countLabel != null) {
            this.remove(this.countLabel);
            this.countLabel = null;
         }

         if (this.countLabel != null) {
            labelWidth = this.owner.measureTextWidth(this.countLabel.getText()) + LayoutMetrics.INSET * 2;
            // Right-aligns the count label so it ends just left of the menu button, but never
            // further left than marginLeft, so it cannot overlap the date. With width 300, INSET
            // 2, row height 20, SPACING 4 and a label 60 wide, it goes at 192, or at 200 if
            // marginLeft is already 200.
            labelX = Math.max(marginLeft,
                    width - LayoutMetrics.INSET * 12 - x - LayoutMetrics.SPACING - labelWidth);
            EBeanUtilities.setBounds(this.countLabel, this, labelX, marginTop, labelWidth, x);
            marginLeft = labelX + labelWidth + LayoutMetrics.SPACING;
         }

         // The menu button goes 12 insets plus one row height in from the right edge, or further
         // right if the earlier labels already reach past that point.
         labelX = Math.max(marginLeft, width - LayoutMetrics.INSET * 12 - x);
         EBeanUtilities.setBounds(this.moreButton, this, labelX, marginTop, x, x);
         marginTop += x + LayoutMetrics.GAP;
      }

      // The preferred height is the running marginTop, which is already the bottom of the last row
      // plus GAP.
      this.setPreferredSize(new Dimension(width, marginTop));
   }

   /**
    * Linear search by serial; it returns null when nothing matches or when the list is empty or
    * disposed.
    */
   ReplyItem findReplyById(int replyId) {
      if (this.replies != null && this.replies.size() > 0) {
         Iterator iterator = this.replies.iterator();

         while (iterator.hasNext()) {
            ReplyItem reply = (ReplyItem) iterator.next();
            if (reply.comment.getSerial() == replyId) {
               return reply;
            }
         }
      }

      return null;
   }

   /**
    * The insert position is the difference between the two comment indexes. A thread at index 10
    * and a new comment at 13 put the item at position 3. ArrayList.add throws
    * IndexOutOfBoundsException if that offset is negative or larger than the list size. The new
    * item is not positioned until layoutContents runs again.
    */
   void addReply(Comment2 comment) {
      if (this.replies == null) {
         this.replies = new ArrayList();
      }

      int offset = comment.getIndex() - this.comment.getIndex();
      ReplyItem item = new ReplyItem(this.owner, comment);
      this.replies.add(offset, item);
      this.add(item);
   }

   /**
    * Releases the reply after detaching it, so the caller must not reuse it.
    */
   void removeReply(ReplyItem reply) {
      if (this.replies != null && this.replies.size() > 0) {
         this.replies.remove(reply);
         this.remove(reply);
         reply.release();
         Object replyArea = null;
      }
   }

   /**
    * Removes every item whose serial matches, through iterator.remove, so the list can change
    * while it is being scanned.
    */
   void removeReplyFor(Comment2 comment) {
      if (this.replies != null && this.replies.size() > 0) {
         Iterator iterator = this.replies.iterator();

         while (iterator.hasNext()) {
            ReplyItem item = (ReplyItem) iterator.next();
            if (item.comment.getSerial() == comment.getSerial()) {
               iterator.remove();
               this.remove(item);
               item.release();
               Object replyArea = null;
            }
         }
      }

   }

   @Override
   public void mouseClicked(MouseEvent e) {
   }

   @Override
   public void mouseEntered(MouseEvent e) {
      if (e.getSource() == this.headerLabel) {
         this.hovered = true;
         this.headerLabel.setIcon(this.compact ? this.owner.iconAltTint : this.owner.iconNormalTint);
      }

   }

   @Override
   public void mouseExited(MouseEvent e) {
      if (e.getSource() == this.headerLabel) {
         this.hovered = false;
         this.headerLabel.setIcon(this.compact ? this.owner.iconAlt : this.owner.iconNormal);
      }

   }

   /**
    * Pressing in the reply area sets layoutLocked, and mouseReleased clears it when it activates
    * the area. A press on any source except the menu button selects this thread with command 6
    * when it is not already current. Any open edit area is closed first with command 9.
    */
   @Override
   public void mousePressed(MouseEvent e) {
      Object source = e.getSource();
      if (source == this.replyArea) {
         this.owner.layoutLocked = true;
      }

      if (source != this.moreButton
              && this.owner.docHandler.getAssistant().getCurrentIndex() != this.comment.getSerial()) {
         this.owner.handleCommand(6, this.comment.getSerial());
      }

      if (this.owner.editArea != null) {
         this.owner.handleCommand(9, new Object[]{this.owner.editIndex, this.owner.editArea});
      }

      // Closes another panel's active reply area with command 10, but leaves this panel's own area
      // alone so the click can activate it.
      if (source == this.replyArea) {
         if (this.owner.replyArea != null && this.owner.replyArea != this.replyArea) {
            this.owner.handleCommand(10, new Object[]{this.owner.replyIndex, this.owner.replyArea});
         }
      } else if (source == this.headerLabel) {
         if (this.owner.replyArea != null) {
            this.owner.handleCommand(10, new Object[]{this.owner.replyIndex, this.owner.replyArea});
         }

         if (this.owner.docHandler.getMediator() != null) {
            this.owner.docHandler.getMediator().restoreFocus();
            this.owner.docHandler.getController().refreshDisplay();
         }

         // Toggles the mode and picks the icon variant that matches both the new mode and the
         // hover state, before setCompact swaps the children and commands 3 and 6 are sent.
         this.compact = !this.compact;
         this.headerLabel
                 .setIcon(this.hovered ? (this.compact ? this.owner.iconAltTint : this.owner.iconNormalTint)
                         : this.compact ? this.owner.iconAlt : this.owner.iconNormal);
         this.setCompact(this.compact);
         this.owner.handleCommand(3, null);
         this.owner.handleCommand(6, this.comment.getSerial());
      } else if (this.moreButton != null && source == this.moreButton) {
         this.owner.handleCommand(1, this.comment);
      } else {
         if (this.owner.editArea != null) {
            this.owner.handleCommand(9, new Object[]{this.owner.editIndex, this.owner.editArea});
         }

         if (this.owner.replyArea != null) {
            this.owner.handleCommand(10, new Object[]{this.owner.replyIndex, this.owner.replyArea});
         }
      }

   }

   @Override
   public void mouseReleased(MouseEvent e) {
      // Only the first release on an untouched area activates it. That enables it, installs the
      // scroll UI and replaces the placeholder with ItemAssistant.defaultName. It also records the
      // timestamp that focusLost uses and registers this area and serial as the owner's active
      // reply.
      if (e.getSource() == this.replyArea) {
         if (this.replyArea.getText() != null && this.replyArea.getText().equals("答复...")) {
            this.replyArea.setEnabled(true);
            this.setScrollUiActive(true);
            this.replyArea.setText(ItemAssistant.defaultName);
            this.owner.timestamp = System.currentTimeMillis();
            this.owner.replyArea = this.replyArea;
            this.replyArea.requestFocus();
            this.owner.replyIndex = this.comment.getSerial();
            this.owner.layoutLocked = false;
            int top = this.owner.scrollPane.getVerticalScrollBar().getValue();
            int height = this.owner.scrollPane.getVerticalScrollBar().getHeight();
            int rowTop = this.owner.getAbsoluteY(this.replyArea);
            // If the area's absolute y lies above the visible range or below its bottom, the
            // scrollbar is set to that y, which brings the area to the top of the view.
            if (rowTop < top || rowTop > top + height) {
               this.owner.scrollPane.getVerticalScrollBar().setValue(rowTop);
            }
         }
      } else if (this.owner.docHandler != null && this.owner.docHandler.getMediator() != null) {
         this.owner.docHandler.getMediator().restoreFocus();
         this.owner.docHandler.getController().refreshDisplay();
      }

   }

   @Override
   public void focusGained(FocusEvent e) {
   }

   /**
    * Focus moving to an EButtonMenu whose first item's action is a ButtonMenuAction is ignored, so
    * the reply area stays active.
    */
   @Override
   public void focusLost(FocusEvent e) {
      Component comp = e.getOppositeComponent();
      boolean cancel = false;
      if (comp != null && comp instanceof EButtonMenu) {
         cancel = ((EButtonMenu) comp).getItem(0) == null
                 ? false
                 : ((EButtonMenu) comp).getItem(0).getAction() instanceof ButtonMenuAction;
      }

      if (!cancel) {
         // The owner's active reply area is closed with command 10, and its text is handed over
         // along with it. A plain area of this panel that is not the active one submits its
         // trimmed text directly with command 0.
         if (this.owner.replyArea != null && e.getSource() == this.owner.replyArea) {
            // a focus loss within 100 ms of the last one is ignored
            long time = System.currentTimeMillis();
            // For example, an area activated at t=1000 that loses focus at 1080 is ignored, and
            // the timestamp moves to 1080; a later loss at 1300 sends command 10.
            if (time - this.owner.timestamp <= 100L) {
               this.owner.timestamp = time;
               return;
            }

            this.owner.timestamp = time;
            this.owner.handleCommand(10, new Object[]{this.owner.replyIndex, this.owner.replyArea});
         } else if (this.replyArea != null && e.getSource() == this.replyArea) {
            String replyText = this.replyArea.getText();
            // Blank text and the untouched placeholder are not submitted; either way the area
            // resets to the disabled placeholder state.
            if (replyText != null && replyText.trim().length() > 0 && !replyText.equals("答复...")) {
               this.owner.handleCommand(0, new Object[]{replyText.trim(), this.comment.getSerial(), true});
            }

            this.replyArea.setText("答复...");
            this.replyArea.setEnabled(false);
         }
      }

   }

   /**
    * Enter without Shift, or Escape (character 27), closes the owner's active reply area with
    * command 10 and returns focus to the document.
    */
   @Override
   public void keyPressed(KeyEvent e) {
      if (this.owner.replyArea != null && e.getSource() == this.owner.replyArea) {
         char keyChar = e.getKeyChar();
         if (keyChar == '\n' && !e.isShiftDown() || keyChar == 27) {
            this.owner.handleCommand(10, new Object[]{this.owner.replyIndex, this.owner.replyArea});
            if (this.owner.docHandler.getMediator() != null) {
               this.owner.docHandler.getMediator().restoreFocus();
               this.owner.docHandler.getController().refreshDisplay();
            }

            // Consuming the event keeps the text area's own key bindings for that press from
            // running.
            e.consume();
         }
      }

   }

   @Override
   public void keyReleased(KeyEvent e) {
   }

   /**
    * When the document text editor's flag 1 reads zero, its pending edit is committed before the
    * typed key is processed.
    */
   @Override
   public void keyTyped(KeyEvent e) {
      boolean fbinput = this.owner.context.getDocumentView().getTextEditor().getFlagValue(1) == 0;
      if (fbinput) {
         this.owner.context.getDocumentView().getTextEditor().commitEdit();
      }

   }

}
