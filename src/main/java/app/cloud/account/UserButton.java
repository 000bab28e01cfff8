/*
 * Shows the signed-in account's name and avatar, or a sign-in prompt, as a Swing component, with
 * an optional settings menu item at its right end. updateLayout reads the cookie user from
 * CloudAccount, chooses the icon and computes the preferred size; it runs from the constructor and
 * again on every revalidate. A left-button press outside the settings area calls showPopup, which
 * shows a member panel in an arrow popup when signed in, and otherwise a login dialog when the
 * network and server are reachable. paintComponent draws the text and a rounded icon and
 * repositions the settings item; rightInset and settingsItem are static, so each new button or
 * layout pass overwrites the values shared by all instances.
 */
package app.cloud.account;

import game.commonkit.ColorUtil;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.system.ImageLoader;
import emo.system.AppContext2;
import emo.system.MessageBox;
import app.backup.settings.BackupSettingsDialog;
import app.graphics.image.filter.SoftenFilter;
import app.codes.LayoutSizes;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class UserButton extends JComponent implements ActionListener {
   private AppContext2 appContext;
   /**
    * When set, the next mouse press is consumed without opening a popup and the flag is cleared.
    */
   public boolean skipClick;
   private AccountInfo user;
   private Object title;
   /**
    * Width of the name text, at least DPIAdjust(50) in the top bar; the icon is drawn just after
    * it.
    */
   private int titleWidth;
   private Image icon;
   private boolean narrow;
   private boolean topBar;
   private Dimension preferredSize;
   /**
    * 18 DPI-adjusted pixels, or 36 in the top bar.
    */
   private int iconSize;
   private static final int PADDING;
   /**
    * Indexed by memberLevel + 1, so its four entries cover levels -1 to 2.
    */
   private static final Image[] levelIcons;
   private static final Image vipIcon;
   private MemberPanel avatarPanel;
   /**
    * A new item is created on every updateLayout call, and this shared reference then points to
    * the latest one.
    */
   private static EMenuItem settingsItem;
   /**
    * Width reserved at the right for the settings item; 0 when embedded.
    */
   private static int rightInset;

   public UserButton(AppContext2 context) {
      this(context, false);
   }

   public UserButton(AppContext2 context, boolean narrow) {
      this(context, narrow, false);
   }

   public UserButton(AppContext2 context, boolean narrow, boolean topBar) {
      this.iconSize = UIConstants.DPIAdjust(18);
      this.appContext = context;
      this.narrow = narrow;
      this.topBar = topBar;
      if (topBar) {
         this.iconSize = UIConstants.DPIAdjust(36);
      }

      // no settings button area when running embedded
      boolean embedded = context.embedLevel > 0 || context.embedContainer != null;
      // Static, so the most recently constructed button decides the inset for every instance.
      rightInset = embedded ? 0 : UIConstants.DPIAdjust(42);

      // 16 is AWTEvent.MOUSE_EVENT_MASK, needed so processMouseEvent receives presses.
      this.enableEvents(16L);
      this.updateLayout();
   }

   private void updateLayout() {
      settingsItem = EMenuItem.create(null, ImageLoader.getIcon(8670), "系统设置", 0, 32768, 1073758208);
      this.add(settingsItem);
      settingsItem.addActionListener(this);
      AccountInfo cookieUser = CloudAccount.loadCookieUser();
      String text;
      // instanceof also rejects a null cookie user, which leads to the signed-out branch.
      if (cookieUser instanceof AccountInfo) {
         this.user = (AccountInfo)cookieUser;
         text = this.user.getName();
         this.icon = this.user.getScaledAvatar(this.iconSize);
         if (this.icon == null) {
            // True only when the button is neither narrow nor in the top bar and the title is
            // dark.
            boolean darkStyle = !this.narrow && (!this.topBar && this.appContext.darkTitle);
            if (this.topBar) {
               this.icon = ImageLoader.getImageFor(8228, true);
            } else if (this.appContext.darkTitle && !this.appContext.classicStyle && !this.narrow) {
               if (darkStyle) {
                  this.icon = vipIcon;
               } else {
                  this.icon = levelIcons[this.appContext.memberLevel + 1];
               }
            } else {
               this.icon = ImageLoader.getImageFor(8227, true);
            }
         }
      } else {
         this.user = null;
         text = "登录/注册";
         if (this.topBar) {
            this.icon = ImageLoader.getImageFor(8228, true);
         } else {
            this.icon = ImageLoader.getImageFor(8227, true);
         }
      }

      Object[] texts = new Object[]{text};
      int textWidth = EBeanUtilities.getTextWidth(texts, UIConstants.TITLE_FONT, 0, 0);
      // In the top bar the text area is widened to at least DPIAdjust(50) to fit the avatar panel.
      if (this.topBar && textWidth < UIConstants.DPIAdjust(50)) {
         textWidth = UIConstants.DPIAdjust(50);
      }

      this.titleWidth = textWidth;
      this.title = texts[0];
      // With rightInset 42, text width 60, iconSize 18 and PADDING 6, the width is 42 + 60 + 18 +
      // 12 = 132. The height is DPIAdjust(42) in the top bar, otherwise the bar height.
      this.preferredSize = new Dimension(rightInset + textWidth + (this.icon != null || this.topBar ? this.iconSize : 0) + PADDING * 2, this.topBar ? UIConstants.DPIAdjust(42) : LayoutSizes.barHeight);
      if (this.topBar && this.user != null) {
         // Created once and reused; later passes only reposition it at the right end of the text
         // area.
         if (this.avatarPanel == null) {
            this.avatarPanel = new MemberPanel(this.appContext, this, null, this.user, true);
         }

         if (this.getComponentCount() == 0) {
            EBeanUtilities.added(this.avatarPanel, this, textWidth - UIConstants.DPIAdjust(50), UIConstants.DPIAdjust(17), UIConstants.DPIAdjust(50), UIConstants.DPIAdjust(22));
         } else {
            this.avatarPanel.setBounds(textWidth - UIConstants.DPIAdjust(50), UIConstants.DPIAdjust(17), UIConstants.DPIAdjust(50), UIConstants.DPIAdjust(22));
         }
      } else if (this.avatarPanel != null) {
         // Dropped when the button is not in the top bar or no one is signed in.
         this.remove(this.avatarPanel);
      }

   }

   public void showPopup(AccountInfo account) {
      // Signed out, the popup gets flag 2048 and is closed again right away.
      ArrowPopup popup = new ArrowPopup(this, this.appContext, account != null ? 0 : 2048);
      if (account != null) {
         popup.setOpaque(true);
         popup.setBackground(Color.WHITE);
         popup.add(new MemberPanel(this.appContext, this, popup, account));
         // The first argument is the distance from this button's left edge to the parent's right
         // edge, less DPIAdjust(5).
         popup.showAt(this.getParent().getWidth() - this.getX() - UIConstants.DPIAdjust(5), this.titleWidth + PADDING);
      } else if (account == null) {
         if (CloudAccount.isNetworkOnline() && CloudAccount.isServerReachable()) {
            LoginDialog dialog = new LoginDialog(this.appContext, this.appContext.getMainFrame(), true);
            if (CloudAccount.getUserProperties() != null) {
               // Existing user properties mark the dialog as being for a returning user.
               dialog.setNewUser(false);
            }

            popup.close();
         } else {
            popup.close();
            MessageBox.show("w10308");
         }
      }
   }

   @Override
   protected void processMouseEvent(MouseEvent event) {
      // Presses inside the reserved right strip skip this handling, and super as well, leaving
      // them to the settings item; 501 is MouseEvent.MOUSE_PRESSED.
      if (rightInset <= 0 || event.getX() <= this.getWidth() - rightInset) {
         if (event.getID() == 501) {
            if (this.skipClick) {
               this.skipClick = false;
            } else if (EBeanUtilities.isLeftButton(event)) {
               this.showPopup(this.user);
            }
         }

         super.processMouseEvent(event);
      }
   }

   @Override
   public void paintComponent(Graphics g) {
      boolean darkStyle = !this.narrow && (!this.topBar && this.appContext.darkTitle);
      // Here both an embed container and a positive embed level are required, which is stricter
      // than the constructor's either-or test.
      boolean embedded = this.appContext.embedContainer != null && this.appContext.embedLevel > 0;
      // Shifts text and icon down one pixel unless the button is embedded or dark.
      int offset = !embedded && !darkStyle ? 1 : 0;
      int textHeight;
      if (this.user == null) {
         // Every paint removes all children, including the avatar panel and any badge; the
         // settings item is added back below when rightInset is positive.
         this.removeAll();
         if (darkStyle) {
            g.setColor(ColorUtil.toThemeColor(Color.WHITE));
            // Signed out on a dark title, the icon is switched before it is drawn.
            this.icon = vipIcon;
         }

         textHeight = this.getFontMetrics(UIConstants.TITLE_FONT).getHeight();
         EBeanUtilities.paintText(g, this.title, 0, (this.getHeight() - textHeight) / 2 + offset, UIConstants.TITLE_FONT, 768);
         if (this.icon != null) {
            g.drawImage(this.icon, this.titleWidth + PADDING / 2, (this.getHeight() - this.iconSize) / 2 + offset, this);
         }
      } else {
         this.removeAll();
         if (darkStyle) {
            g.setColor(ColorUtil.toThemeColor(Color.WHITE));
         }

         textHeight = this.getFontMetrics(UIConstants.TITLE_FONT).getHeight();
         // In the top bar the text sits at a fixed DPIAdjust(12); otherwise it is centred
         // vertically.
         EBeanUtilities.paintText(g, this.title, 0, offset + (this.topBar ? UIConstants.DPIAdjust(12) : (this.getHeight() - textHeight) / 2), UIConstants.TITLE_FONT, 768);
         int scale = 1;
         // The icon is copied unscaled into an iconSize square (type 6, TYPE_4BYTE_ABGR), so any
         // larger image is cropped at its right and bottom.
         BufferedImage iconImage = new BufferedImage(this.iconSize, this.iconSize, 6);
         Graphics iconGraphics = iconImage.createGraphics();
         iconGraphics.drawImage(this.icon, 0, 0, null);
         iconGraphics.dispose();
         BufferedImage rounded = this.roundCorners(iconImage, 0, 0, this.iconSize, 2);
         g.drawImage(rounded, this.titleWidth + PADDING / 2, (this.getHeight() - this.iconSize) / 2, this);
         // Bit 4 of the cached membership level marks a member.
         boolean member = (CloudAccount.getMembershipLevelCached() & 4) > 0;
         // Members who are embedded and not dark get a badge label; everyone else gets a thin
         // outline drawn around the icon.
         if (member && !darkStyle && (this.appContext.embedLevel > 0 || this.appContext.embedContainer != null)) {
            ImageIcon badgeIcon = ImageLoader.getIcon(8463);
            ELabel badge = new ELabel(badgeIcon);
            EBeanUtilities.added(badge, this, this.titleWidth + UIConstants.DPIAdjust(1), UIConstants.DPIAdjust(0), UIConstants.DPIAdjust(40), UIConstants.DPIAdjust(40));
         } else {
            Graphics2D g2 = (Graphics2D)g;
            g2.setColor(darkStyle ? Color.white : Color.lightGray);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setStroke(new BasicStroke(0.55F * (float)scale));
            // Arc size equals side length, so this draws a circle: with iconSize 18 it is 17 by 17
            // at y = 2, or 16 by 16 in the top bar.
            g2.drawRoundRect(this.titleWidth + PADDING / 2, 2, this.iconSize - (this.topBar ? 2 : 1) * scale, this.iconSize - (this.topBar ? 2 : 1) * scale, this.iconSize - (this.topBar ? 2 : 1) * scale, this.iconSize - (this.topBar ? 2 : 1) * scale);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
         }
      }

      if (rightInset > 0) {
         if (embedded) {
            settingsItem.setIcon(ImageLoader.getIcon(8670));
         } else if (darkStyle) {
            settingsItem.setIcon(ImageLoader.getIcon(8672));
            settingsItem.stateColors = new Color[]{UIConstants.C2022_TOGGLE_ROLLOVER, UIConstants.C2022_TOGGLE_ROLLOVER};
         } else {
            settingsItem.setIcon(ImageLoader.getIcon(8671));
         }

         this.add(settingsItem);
         // The item sits DPIAdjust(2) inside the reserved strip, and a vertical separator is drawn
         // DPIAdjust(12) from the right edge.
         settingsItem.setBounds(this.getWidth() - rightInset + UIConstants.DPIAdjust(2), 0, UIConstants.DPIAdjust(20), UIConstants.DPIAdjust(20));
         g.setColor(Color.LIGHT_GRAY);
         g.drawLine(this.getWidth() - UIConstants.DPIAdjust(12), UIConstants.DPIAdjust(6), this.getWidth() - UIConstants.DPIAdjust(12), UIConstants.DPIAdjust(14));
      }

   }

   // clips the image to a rounded square and softens the result
   private BufferedImage roundCorners(BufferedImage source, int x, int y, int size, int border) {
      // With border 2 and size 18, inset is 1 and the clip is a 16 by 16 rounded square with arc
      // 15; type 2 (TYPE_INT_ARGB) keeps the area outside the clip transparent, and the softening
      // filter then writes into the same image.
      int inset = border / 2;
      BufferedImage result = new BufferedImage(size, size, 2);
      Graphics2D g2 = result.createGraphics();
      g2.setClip(new RoundRectangle2D.Double((double)inset, (double)inset, (double)(size - border), (double)(size - border), (double)(size - border - 1), (double)(size - border - 1)));
      g2.translate(-x, -y);
      g2.drawImage(source, inset, inset, null);
      g2.dispose();
      SoftenFilter filter = new SoftenFilter(2.0F);
      return filter.filter(result, result);
   }

   @Override
   public Dimension getPreferredSize() {
      return this.preferredSize;
   }

   @Override
   public void revalidate() {
      // Skipped while appContext is still null, before the constructor has assigned it.
      if (this.appContext != null) {
         this.updateLayout();
      }

      super.revalidate();
   }

   public boolean isTopBar() {
      return this.topBar;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      if (event.getSource() == settingsItem) {
         // The settings dialog opens for the context found with a null argument, not necessarily
         // this button's appContext.
         AppContext2 context = AppContext2.findContext(null);
         new BackupSettingsDialog(context, context.getMainFrame());
      }

   }

   static {
      // Runs once per class, so every button shares the padding and the level and VIP images.
      PADDING = UIConstants.DPIAdjust(6);
      levelIcons = new Image[]{ImageLoader.getImage3(7488), ImageLoader.getImage3(7489), ImageLoader.getImage3(7490), ImageLoader.getImage3(7491)};
      vipIcon = ImageLoader.getImage3(8226);
   }
}
