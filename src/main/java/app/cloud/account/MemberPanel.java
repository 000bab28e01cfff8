/*
 * Builds the account drop-down panel for a user button. In full mode it lays out a header with a
 * rounded avatar and a shortened name, a row of three membership badges with an upgrade button,
 * and a column of menu items whose set depends on whether a user is signed in. A running y offset
 * in the constructor places each row with absolute coordinates and then sets the preferred size.
 * Compact mode builds only the reduced signed-out panel through reset. actionPerformed dispatches
 * each click by comparing the event source to the stored item fields, and paintComponent draws the
 * header from fields captured at construction.
 */
package app.cloud.account;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.system.ImageLoader;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.about.FeedbackDialog;
import app.docprops.ExportHost;
import app.filebrowser.HomeTabPanel;
import com.jhlabs.image.GaussianFilter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.Timer;

public class MemberPanel extends EPanel
  implements ActionListener
{
  /**
   * Shared context, read for login state, the navigator, the open document and the main frame.
   */
  private AppContext2 context;
  /**
   * Asked to show its popup again when a Timer delivers an action to this panel.
   */
  private UserButton owner;
  /**
   * May be null; null selects the layout without a popup, and a non-null popup is closed before
   * most actions run.
   */
  private ArrowPopup popup;
  private AccountInfo userInfo;
  /**
   * Font, avatar and name are set only in full mode when account info is present and a user is
   * signed in; paintComponent skips any that are null.
   */
  private Font nameFont;
  private Image avatar;
  private String displayName;
  /**
   * Y position of the line under the header and badge row; it stays 0 when neither was built, and
   * then no line is drawn.
   */
  private int separatorY;
  private VipButton vipButton;
  /**
   * True when bit 4 of the cached membership level is set; it adds a background label behind the
   * avatar area.
   */
  private boolean superMember;

  private boolean compact;
  private EMenuItem logoutItem;
  private EMenuItem personalItem;
  private EMenuItem memberCenterItem;
  private EMenuItem feedbackItem;
  private Image pendingImage;
  EMenuItem permanentItem;
  EMenuItem plusItem;
  EMenuItem superItem;

  public MemberPanel(AppContext2 paramAppContext2, UserButton paramUserButton, ArrowPopup paramArrowPopup, AccountInfo paramAccountInfo)
  {
    this(paramAppContext2, paramUserButton, paramArrowPopup, paramAccountInfo, false);
  }

  public MemberPanel(AppContext2 paramAppContext2, UserButton paramUserButton, ArrowPopup paramArrowPopup, AccountInfo paramAccountInfo, boolean paramBoolean)
  {
	    // Signed in means either a user object or a positive loginState; paintComponent and the
	    // personal-settings handler use the negation of this same test.
	    boolean bool = ((paramAppContext2.user != null) || (paramAppContext2.loginState > 0));
	    this.compact = paramBoolean;
	    // In compact mode a signed-out user gets reset's two-item panel, while a signed-in user
	    // gets an empty panel that paintComponent does not draw.
	    if (paramBoolean) {
	      if (!bool) reset(paramAppContext2, paramUserButton, paramArrowPopup, paramAccountInfo);
	      return;
	    }
	    this.context = paramAppContext2;
	    this.owner = paramUserButton;
	    this.popup = paramArrowPopup;
	    this.userInfo = paramAccountInfo;
	    // Running y offset: 60 for the header, 30 for the badge row, then gaps and menu rows.
	    int i = 0;
	    if ((paramAccountInfo != null) && (bool)) {
	      this.avatar = paramAccountInfo.getScaledAvatar(UIConstants.DPIAdjust(32));
	      this.displayName = paramAccountInfo.getName();
	      this.nameFont = new Font(UIConstants.FONT_NAME, 0, 14);
	      while (EBeanUtilities.getTextWidth(this.displayName + "...", this.nameFont, 0, 0) > UIConstants.DPIAdjust(100)) this.displayName = this.displayName.substring(0, this.displayName.length() - 1);
	      i += UIConstants.DPIAdjust(60);
	    }

	    if (bool) {
	      // The level is a bit set with bits 1, 2 and 4. It picks the button text: 0 gives "开通会员",
	      // 1 to 3 give "升级超会", and 4 or more give "查看特权". For example, level 3 gives "升级超会" and
	      // level 5 gives "查看特权".
	      int k = CloudAccount.getMembershipLevelCached();
	      String str1;
	      
	      if (k == 0) {
	        str1 = "开通会员";
	      }
	      else if (k < 4) {
	        str1 = "升级超会";
	      }
	      else {
	        str1 = "查看特权";
	      }
	      boolean bool1 = (k & 0x1) > 0;
	      boolean bool2 = (k & 0x2) > 0;
	      this.superMember = ((k & 0x4) > 0);
	      // Each badge shows one of two icons, chosen by whether its own bit is set in the level.
	      ImageIcon localImageIcon1 = bool1 ? ImageLoader.getIcon(8459) : ImageLoader.getIcon(8460);
	      ImageIcon localImageIcon2 = bool2 ? ImageLoader.getIcon(8457) : ImageLoader.getIcon(8458);
	      ImageIcon localImageIcon3 = this.superMember ? ImageLoader.getIcon(8461) : ImageLoader.getIcon(8462);
	      
	      if (this.superMember) { //SUPER 背景
	        ImageIcon localImageIcon4 = ImageLoader.getIcon(8463);
	        ELabel localELabel = new ELabel(localImageIcon4);
	        EBeanUtilities.added(localELabel, this, UIConstants.DPIAdjust(12), UIConstants.DPIAdjust(16), UIConstants.DPIAdjust(40), UIConstants.DPIAdjust(40));
	      }

	      // The three badges sit on the same row at x 16, 40 and 64 scaled; each sends its clicks
	      // to actionPerformed.
	      this.permanentItem = EMenuItem.create(null, localImageIcon1, null, 0, 32768, 1073758208);
	      this.permanentItem.addActionListener(this);
	      this.permanentItem.setToolTipText("星河会员");
	      EBeanUtilities.added(this.permanentItem, this, UIConstants.DPIAdjust(16), i, UIConstants.DPIAdjust(20), 0);
	      this.permanentItem.addActionListener(this);

	      this.plusItem = EMenuItem.create(null, localImageIcon2, null, 0, 32768, 1073758208);
	      this.plusItem.setToolTipText("云笺会员");
	      EBeanUtilities.added(this.plusItem, this, UIConstants.DPIAdjust(40), i, UIConstants.DPIAdjust(20), 0);
	      this.plusItem.addActionListener(this);

	      this.superItem = EMenuItem.create(null, localImageIcon3, null, 0, 32768, 1073758208);
	      this.superItem.setToolTipText("超级会员");
	      EBeanUtilities.added(this.superItem, this, UIConstants.DPIAdjust(64), i, UIConstants.DPIAdjust(20), 0);
	      this.superItem.addActionListener(this);

	      this.vipButton = new VipButton(str1);
	      this.vipButton.setToolTipText(str1);
	      this.vipButton.addActionListener(this);
	      // The upgrade button sits 4 scaled pixels above the badge row, to the right of the
	      // badges.
	      EBeanUtilities.added(this.vipButton, this, UIConstants.DPIAdjust(100), i - UIConstants.DPIAdjust(4), UIConstants.DPIAdjust(68), 0);

	      i += UIConstants.DPIAdjust(30);
	    }
	    // The separator goes under the header and badge row. When signed out, i is still 0 here
	    // and no line is painted.
	    this.separatorY = i;
	    int j = 0;					//MemberPanel 总宽度

	    int m = 0;
	    if (m < UIConstants.DPIAdjust(150))
	      m = UIConstants.DPIAdjust(150);

	    // 8 scaled pixels of space below the separator before the menu items.
	    i += UIConstants.DPIAdjust(8);
	    int k;
	    if (paramArrowPopup == null)
	    {
	      // Without a popup, the height is the offset so far plus 20. In this layout each item
	      // takes i as its first position argument, and i grows by 20 per item.
	      setPreferredSize(new Dimension(UIConstants.DPIAdjust(50), i + UIConstants.DPIAdjust(20)));

	      k = UIConstants.DPIAdjust(20);
	      if (bool) {
	    	  this.memberCenterItem = EMenuItem.create(null, ImageLoader.getIcon(8451), "会员中心", 0, 32768, 1073758208);
	  	      this.memberCenterItem.addActionListener(this);
	  	      EBeanUtilities.added(this.memberCenterItem, this, i, 0, UIConstants.DPIAdjust(20), 0);
	  	      i += k;
	      }

	      this.personalItem = EMenuItem.create(null, ImageLoader.getIcon(8452), "个人设置", 0, 32768, 1073758208);
	      this.personalItem.addActionListener(this);
	      EBeanUtilities.added(this.personalItem, this, i, 0, UIConstants.DPIAdjust(20), 0);
	      i += k;

	      if (bool) {
	      	this.feedbackItem = EMenuItem.create(null, ImageLoader.getIcon(8453), "用户反馈", 0, 32768, 1073758208);
	      	this.feedbackItem.addActionListener(this);
	      	EBeanUtilities.added(this.feedbackItem, this, i, 0, UIConstants.DPIAdjust(20), 0);
	      	i += k;
	      }
	      this.logoutItem = EMenuItem.create(null, ImageLoader.getIcon(8454), "退出登录", 0, 32768, 1073758208);
	      this.logoutItem.addActionListener(this);
	      EBeanUtilities.added(this.logoutItem, this, i, 0, UIConstants.DPIAdjust(20), 0);
	    }
	    else
	    {
	      i += UIConstants.DPIAdjust(5);
	      // Rows are 31 scaled pixels apart, starting at n, the offset after the separator gap.
	      k = UIConstants.DPIAdjust(31);//行高
	      int n = i;
	      
	      // The signed-in height leaves 128 scaled pixels below the header, room for four 31-pixel
	      // rows. For example, with account info the offset is 60+30+8+5 = 103, so the height is
	      // 231.
	      i += UIConstants.DPIAdjust(128);
	      j = UIConstants.DPIAdjust(180); //MemberPanel 总宽度
	      if (!bool) {//未登录
	    	  // A signed-out panel has a fixed height of 76 and a width of 130 on OS 1, otherwise
	    	  // 120. Here i was 0+8+5 = 13, so its two rows start at 13 and 44.
	    	  i = UIConstants.DPIAdjust(76);
	    	  if (UIConstants.OS == 1)
	    		  j = UIConstants.DPIAdjust(130);
	    	  else
	    		  j = UIConstants.DPIAdjust(120);
	      }
	      
	      
	      setPreferredSize(new Dimension(j, i));

	      if (bool) {
	        this.memberCenterItem = EMenuItem.create("会员中心", ImageLoader.getIcon(8451), null, 70, 0, 1073741824);
	        this.memberCenterItem.addActionListener(this);
	        EBeanUtilities.added(this.memberCenterItem, this, UIConstants.DPIAdjust(5), n, UIConstants.DPIAdjust(170), 0);
	        n += k;
	      }
	      this.personalItem = EMenuItem.create("个人设置", ImageLoader.getIcon(8452), null, 70, 0, 1073741824);
	      this.personalItem.addActionListener(this);
	      // On OS 1 the personal-settings and logout rows are 120 wide, which fits the narrower
	      // signed-out panel width; elsewhere they are 170.
	      if (UIConstants.OS == 1)
		      EBeanUtilities.added(this.personalItem, this, UIConstants.DPIAdjust(5), n, UIConstants.DPIAdjust(120), 0);
		  else
			  EBeanUtilities.added(this.personalItem, this, UIConstants.DPIAdjust(5), n, UIConstants.DPIAdjust(170), 0);
	      
	      n += k;
	      if (bool) {
	        this.feedbackItem = EMenuItem.create("用户反馈", ImageLoader.getIcon(8453), null, 70, 0, 1073741824);
	        this.feedbackItem.addActionListener(this);
	        EBeanUtilities.added(this.feedbackItem, this, UIConstants.DPIAdjust(5), n, UIConstants.DPIAdjust(170), 0);
	        n += k;
	      }
	      this.logoutItem = EMenuItem.create("退出登录", ImageLoader.getIcon(8454), null, 70, 0, 1073741824);
	      this.logoutItem.addActionListener(this);
	      if (UIConstants.OS == 1)
	    	  EBeanUtilities.added(this.logoutItem, this, UIConstants.DPIAdjust(5), n, UIConstants.DPIAdjust(120), 0);
	      else
	          EBeanUtilities.added(this.logoutItem, this, UIConstants.DPIAdjust(5), n, UIConstants.DPIAdjust(170), 0);
	      if (bool) {
	      memberCenterItem.setVisible(true);
	      feedbackItem.setVisible(true);
	      }
	      this.personalItem.setVisible(true);
	      this.logoutItem.setVisible(true);
	    }
	  }
  
  /**
   * Builds the signed-out panel with only personal-settings and logout items, using a different
   * icon pair. It stores the context, owner, popup and info so actionPerformed can act on them.
   * Without a popup the two items are 20 scaled pixels apart. With a popup they sit at rows 5 and
   * 36 inside a 120 by 72 panel.
   */
  public void reset(AppContext2 paramAppContext2, UserButton paramUserButton, ArrowPopup paramArrowPopup, AccountInfo paramAccountInfo)
  {
    this.context = paramAppContext2;
    this.owner = paramUserButton;
    this.popup = paramArrowPopup;
    this.userInfo = paramAccountInfo;
    int i = 0;
    if (i < UIConstants.DPIAdjust(150))
      i = UIConstants.DPIAdjust(150);

    if (paramArrowPopup == null)
    {
      setPreferredSize(new Dimension(UIConstants.DPIAdjust(50), UIConstants.DPIAdjust(20)));

      this.personalItem = EMenuItem.create(null, ImageLoader.getIcon(7930), "个人设置", 0, 32768, 1073758208);
      this.personalItem.addActionListener(this);
      EBeanUtilities.added(this.personalItem, this, 0, 0, UIConstants.DPIAdjust(20), 0);

      this.logoutItem = EMenuItem.create(null, ImageLoader.getIcon(7931), "退出登录", 0, 32768, 1073758208);
      this.logoutItem.addActionListener(this);
      EBeanUtilities.added(this.logoutItem, this, UIConstants.DPIAdjust(20), 0, UIConstants.DPIAdjust(20), 0);
    }
    else
    {
      setPreferredSize(new Dimension(UIConstants.DPIAdjust(120), UIConstants.DPIAdjust(72)));

      this.personalItem = EMenuItem.create("个人设置", ImageLoader.getIcon(7930), null, 70, 0, 1073741824);
      this.personalItem.addActionListener(this);
      EBeanUtilities.added(this.personalItem, this, UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(110), 0);

      this.logoutItem = EMenuItem.create("退出登录", ImageLoader.getIcon(7931), null, 70, 0, 1073741824);
      this.logoutItem.addActionListener(this);
      EBeanUtilities.added(this.logoutItem, this, UIConstants.DPIAdjust(5), UIConstants.DPIAdjust(36), UIConstants.DPIAdjust(110), 0);

      this.personalItem.setVisible(true);
      this.logoutItem.setVisible(true);
    }
  }

  /**
   * Dispatches by the identity of the event source, so only items created by the constructor or
   * reset can match. Most branches close the popup first, then navigate, open a dialog or change
   * login state.
   */
  public void actionPerformed(ActionEvent paramActionEvent)
  {
    ShareAccountManager localShareAccountManager = ShareAccountManager.getInstance();
    Object localObject = paramActionEvent.getSource();
    if (localObject == this.logoutItem)
    {
      if (this.popup != null) {
        this.popup.close();
      }
      
      // A logged-in account must confirm in a message box; only the answer 0 goes on to log out.
      if (this.context.getAccountInfo().isLoggedIn()) { //已登陆
        if (MessageBox.show("c51981") == 0) //确认退出登录
        {
          if (this.context.document != null)
          {
            // An open document that is an ExportHost is switched to mode 0 before the login state
            // is cleared.
            if ((this.context.document instanceof ExportHost))
            {
              ((ExportHost)this.context.document).setMode(0);
            }
          }
          
          
          
          // The account's logged-in flag is cleared before the share manager logs out, and the
          // stored info is dropped afterwards.
          this.context.getAccountInfo().setLoggedIn(false, false, 1);
          localShareAccountManager.logout(this.context);
          this.userInfo = null;
        }
      } else {
	    if (SocketClientThread.instance != null)
	    {
	    	int j;
	      // Without a logged-in account, the panel sends a "11" message to an existing socket
	      // client, using the same "!_!" separator MessageReader splits on. Its argument is -2
	      // when a user object exists, else the tab index if it is 0 or more, else -1. Without a
	      // socket client, the share manager logs out directly.
	      if (this.context.user != null) j = -2;
	      else if( this.context.getTabIndex() > -1)
	    	  j = this.context.getTabIndex();
	      else  
	    	  j = -1;
	      SocketClientThread.instance.sendMessage("11!_!"+ j);
	    } else  
	    	localShareAccountManager.logout(this.context);
	    this.userInfo = null;
      }
    } else if (localObject == this.personalItem) {
      if (this.popup != null)
        this.popup.close();
      // When signed out, the share manager decides what to do with the account info; when signed
      // in, the home tab opens on page 7.
      if ((this.context.loginState <= 0) && (this.context.user == null)) {
    	  
        localShareAccountManager.canModifyUser(this.context, this.userInfo);
      } else {
        ImageIcon icon3 = ImageLoader.getIcon(8456);
        this.context.navigator.navigate("个人设置", new HomeTabPanel(this.context, 7), "个人设置", icon3);
      }
    } else if ((localObject instanceof Timer)) {
      // A Timer source reopens the owner's popup, passing no argument.
      this.owner.showPopup(null);
    }
    else if (localObject == memberCenterItem) { //会员中心面板
        if (this.popup != null)
            this.popup.close();
        {
        	ImageIcon icon3 = ImageLoader.getIcon(8455);
          	// The member-center item opens the home tab on page 5; the upgrade button opens it on
          	// page 6, under the same title.
          	this.context.navigator.navigate("会员中心", new HomeTabPanel(this.context, 5), "会员中心", icon3);
        }
    }
    else if (localObject == feedbackItem) { //用户反馈
        if (this.popup != null)
            this.popup.close();
        
        // The feedback dialog is only constructed here; no reference to it is kept.
        FeedbackDialog fD = new FeedbackDialog(this.context, this.context.getMainFrame());
    }
    else if (localObject == vipButton) {
    	
    	if (this.popup != null)
            this.popup.close();
    	
    	ImageIcon icon3 = ImageLoader.getIcon(8455);
      	this.context.navigator.navigate("会员中心", new HomeTabPanel(this.context, 6), "会员中心", icon3);
    }
    else if (localObject == this.permanentItem) {
    	// Badge clicks are ignored unless the popup is showing.
    	if (!this.popup.isShowing()) return;
    	 if (this.popup != null)
             this.popup.close();
      		// The dialog size is capped at the screen size minus 20 in width and minus 50 in
      		// height.
      		int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height - UIConstants.DPIAdjust(50);  
      		int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width  - UIConstants.DPIAdjust(20); 
      		int w=0,h=0;
      		String url = null;
      		int memberLevel = CloudAccount.getMembershipLevelCached();
      		String server = CloudAccount.serviceUrl.replace("/staticA", "");
    		if (server != null && !server.endsWith("/"))
			{
				server = (new StringBuilder(String.valueOf(server))).append("/").toString();
			}
      		// A holder of this badge's bit (1) gets the special page at up to 1260 by 960. Anyone
      		// else gets the payment page, with the access token appended, at up to 1068 by 609.
      		if ((memberLevel & 1) > 0) {
      			url = server.replaceFirst("newwww.", "newvip.").replaceFirst("www.", "vip.") + "special/index";
      			w = Math.min(UIConstants.DPIAdjust(1260), screenWidth);
    		  	h = Math.min(UIConstants.DPIAdjust(960), screenHeight);
			} else {
	      		url = server.replaceFirst("newwww.", "newvip.").replaceFirst("www.", "vip.") + "payment?tab=1&auth="+ CloudAccount.fetchAccessToken();
	      		w = Math.min(UIConstants.DPIAdjust(1068), screenWidth);
	      		h = Math.min(UIConstants.DPIAdjust(609), screenHeight);
	      	}
    		WebBrowserDialog wbd = new WebBrowserDialog(this.context, true, url, w, h);
    		
    }
    else if (localObject == plusItem) {
    	if (!this.popup.isShowing()) return;
    	if (this.popup != null)
            this.popup.close();
      		int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height - UIConstants.DPIAdjust(50);  
      		int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width  - UIConstants.DPIAdjust(20); 
      		int w=0,h=0;
      		String url = null;
      		int memberLevel = CloudAccount.getMembershipLevelCached();
      		String server = CloudAccount.serviceUrl.replace("/staticA", "");
    		if (server != null && !server.endsWith("/"))
			{
				server = (new StringBuilder(String.valueOf(server))).append("/").toString();
			}
      		// Same flow as the first badge, keyed on bit 2.
      		if ((memberLevel & 2) > 0) {
      			url = server.replaceFirst("newwww.", "newvip.").replaceFirst("www.", "vip.") + "special/index";
      			w = Math.min(UIConstants.DPIAdjust(1260), screenWidth);
    		  	h = Math.min(UIConstants.DPIAdjust(960), screenHeight);
			} else {
	      		url = server.replaceFirst("newwww.", "newvip.").replaceFirst("www.", "vip.") + "payment?tab=1&auth="+ CloudAccount.fetchAccessToken();
	      		w = Math.min(UIConstants.DPIAdjust(1068), screenWidth);
	      		h = Math.min(UIConstants.DPIAdjust(609), screenHeight);
	      	}
    		  WebBrowserDialog wbd = new WebBrowserDialog(this.context, true, url, w, h);

    		  
    }
    else if (localObject == superItem) {
    	if (!this.popup.isShowing()) return;
    	if (this.popup != null)
            this.popup.close();
      		int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height - UIConstants.DPIAdjust(50);  
      		int screenWidth = Toolkit.getDefaultToolkit().getScreenSize().width  - UIConstants.DPIAdjust(20); 
      		int w=0,h=0;
      		String url = null;
      		int memberLevel = CloudAccount.getMembershipLevelCached();
      		String server = CloudAccount.serviceUrl.replace("/staticA", "");
    		if (server != null && !server.endsWith("/"))
			{
				server = (new StringBuilder(String.valueOf(server))).append("/").toString();
			}
      		// Same flow as the first badge, keyed on bit 4.
      		if ((memberLevel & 4) > 0) {
      			url = server.replaceFirst("newwww.", "newvip.").replaceFirst("www.", "vip.") + "special/index";
      			w = Math.min(UIConstants.DPIAdjust(1260), screenWidth);
    		  	h = Math.min(UIConstants.DPIAdjust(960), screenHeight);
			} else {
	      		url = server.replaceFirst("newwww.", "newvip.").replaceFirst("www.", "vip.") + "payment?tab=1&auth="+CloudAccount.fetchAccessToken();
	      		w = Math.min(UIConstants.DPIAdjust(1068), screenWidth);
	      		h = Math.min(UIConstants.DPIAdjust(609), screenHeight);
	      	}
    		  WebBrowserDialog wbd = new WebBrowserDialog(this.context, true, url, w, h);

    }
  }

  /**
   * Repaints with the new info, but the avatar and name are not recomputed: paintComponent draws
   * only the fields set in the constructor.
   */
  public void setUserInfo(AccountInfo paramAccountInfo)
  {
    this.userInfo = paramAccountInfo;
    repaint();
  }

  /**
   * Compact or signed-out panels paint nothing here. Otherwise the avatar is copied into a
   * 30-pixel square, which crops the 32-pixel scaled image. It is then rounded and drawn at (16,
   * 20), the name at (64, 24), and a line from x 12 to 228 at separatorY.
   */
  public void paintComponent(Graphics paramGraphics)
  {
    if (this.compact) return;
    if ((this.context.loginState <= 0) && (this.context.user == null)) return;
    if (this.avatar != null) {
      int i = UIConstants.DPIAdjust(30);
      BufferedImage localBufferedImage = new BufferedImage(i, i, 6);
      Graphics localGraphics = localBufferedImage.createGraphics();
      localGraphics.drawImage(this.avatar, 0, 0, null);
      localGraphics.dispose();
      localBufferedImage = roundCorners(localBufferedImage, 0, 0, i, 2);
      paramGraphics.drawImage(localBufferedImage, UIConstants.DPIAdjust(16), UIConstants.DPIAdjust(20), this);
    }
    if (this.displayName != null)
      EBeanUtilities.paintText(paramGraphics, this.displayName, UIConstants.DPIAdjust(64), UIConstants.DPIAdjust(24), this.nameFont, 0);
    if (this.separatorY > 0)
      paramGraphics.drawLine(UIConstants.DPIAdjust(12), this.separatorY, UIConstants.DPIAdjust(228), this.separatorY);
  }

  /**
   * Copies the image into a new ARGB square of the given size, clipped to a rounded rectangle
   * inset by half the border, then blurs it in place with a Gaussian filter to soften the edges.
   * For example, size 30 and border 2 give an inset of 1, a 28-pixel clip with arc 27, and the
   * image drawn at (1, 1).
   */
  private BufferedImage roundCorners(BufferedImage paramBufferedImage, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    int i = paramInt4 / 2;
    BufferedImage localBufferedImage = new BufferedImage(paramInt3, paramInt3, 2);
    Graphics2D localGraphics2D = localBufferedImage.createGraphics();
    localGraphics2D.setClip(new RoundRectangle2D.Double(i, i, paramInt3 - paramInt4, paramInt3 - paramInt4, paramInt3 - paramInt4 - 1, paramInt3 - paramInt4 - 1));
    localGraphics2D.translate(-paramInt1, -paramInt2);
    localGraphics2D.drawImage(paramBufferedImage, i, i, null);
    localGraphics2D.dispose();
    return new GaussianFilter(2.0F).filter(localBufferedImage, localBufferedImage);
  }
}
