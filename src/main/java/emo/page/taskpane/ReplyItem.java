/*
 * Displays one reply of a comment as a small panel. The top row holds the author name, a relative
 * creation time and a menu button; below it sit the header icon and a read-only wrapped text area
 * inside a scroll pane. The owning CommentTaskPane holds the shared edit and reply state. Mouse,
 * focus, key and menu events here turn into owner.handleCommand calls, and layoutLocked is set on
 * press and cleared on release. The owner calls layoutComponents with a width to size the panel,
 * and calls release to detach listeners and children.
 */
package emo.page.taskpane;

import emo.ebeans.ELabel;
import emo.ebeans.EPanel;

import app.doc.util.ButtonMenuAction;
import app.shape.Comment2;
import emo.commonkit.font.FontCache;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.ETextArea;
import emo.ebeans.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JScrollPane;
import javax.swing.plaf.basic.BasicScrollPaneUI;

import ui.layout.LayoutConstants2;

class ReplyItem extends EPanel implements MouseListener, ActionListener, FocusListener, KeyListener {

    private static final long serialVersionUID = 1L;

    final CommentTaskPane owner;
    Comment2 comment;
    ELabel nll;
    ELabel ntl;
    EMenuItem menuItem;
    ETextArea ntxt;

    JScrollPane tspane;
    BasicScrollPaneUI spui;
    /**
     * Tracks whether spui is currently installed on tspane, so installScrollPane never installs or
     * uninstalls twice.
     */
    boolean isInstall;

    ELabel nlbl;

    ReplyItem(CommentTaskPane v, Comment2 comment) {
        owner = v;
        this.comment = comment;
        buildUI();
    }

    void buildUI() {
    	setLayout(null);
    	setFont(UIConstants.FONT);

    	String nname = comment.getTitle();
    	FontMetrics fm = FontCache.getFontMetrics(UIConstants.FONT);
    	if(nname != null && !nname.isEmpty()) {
    		// Worked example: a name measuring 180 px against a 90 px limit gives a ratio of 0.5,
    		// so a 10-character name keeps its first 5 characters plus "...". The width is
    		// measured on the trimmed name, but the length is taken from the untrimmed one.
    		if(fm.stringWidth(nname.trim()) > UIConstants.DPIAdjust(90)) {//用户名最大宽度：
    			double y = UIConstants.DPIAdjust(90.0);//用户名过长时的截取宽度
    			double w = fm.stringWidth(nname.trim()) ;//获取用户名真实长度
    			int x = (int)(nname.length() * (y / w));//截取字符串的长度
    	    	nname = nname.substring(0, x) + "...";
    		}
    	}
    	else {
    		// A null or empty title is replaced by a fixed placeholder name.
    		nname = "匿名用户";
    	}
    	nll = new ELabel(nname);
    	add(nll);


    	ntl = new ELabel(getRelativeTime());
    	add(ntl);

    	menuItem = EMenuItem.create(null, owner.context.menuResource.getIcon(4708), null, 0, 0x00008000, 0x00400080);
    	add(menuItem);

    	nlbl = new ELabel(owner.headerIcon);
    	add(nlbl);

    	ntxt = new ETextArea(comment.getText(), -1, -1, true);
    	ntxt.setFont(UIConstants.FONT);
    	ntxt.setOpaque(true);
    	ntxt.setBackground(Color.white);
    	ntxt.setLineWrap(true);
    	ntxt.setLineWrap(true);
    	ntxt.setAutoscrolls(true);
    	// The text area starts disabled, so the reply text is not editable from here.
    	ntxt.setEnabled(false);

    	tspane = EBeanUtilities.getPane(ntxt, 20);

    	// the scroll pane starts without its UI; installScrollPane(true) puts it back
    	spui = (BasicScrollPaneUI) tspane.getUI();
    	spui.uninstallUI(tspane);
    	isInstall = false;

    	add(tspane);
    	addListeners();
    }


    void installScrollPane(boolean install) {

    	if(install) {
    		if(!isInstall) {
    			spui.installUI(tspane);
    			isInstall = true;
    		}
    	}
    	else {
    		if(isInstall) {
    			spui.uninstallUI(tspane);
    			isInstall = false;
    		}
    	}
    }


    void addListeners() {

        menuItem.addActionListener(this);
        ntxt.addFocusListener(this);
    	ntxt.addMouseListener(this);
    	ntxt.addKeyListener(this);
    }

    void removeListeners() {
    	menuItem.removeActionListener(this);
    	ntxt.removeMouseListener(this);
    	ntxt.removeFocusListener(this);
    	ntxt.removeKeyListener(this);
    }


    /**
     * Listeners are removed first so no event reaches a half-released panel. Afterwards comment is
     * null, and this item must not be laid out or refreshed again.
     */
    void release() {

    	removeListeners();

    	comment = null;
    	remove(nll);
    	nll = null;
    	remove(ntl);
    	ntl = null;
    	remove(menuItem);
    	menuItem = null;
    	tspane.remove(ntxt);
    	ntxt = null;
    	remove(tspane);
    	tspane = null;
    	remove(nlbl);
    	nlbl = null;
    	spui = null;
    }

    /**
     * 根据新的宽度，重新布局子组件
     *
     * @param contentWidth 容器的宽度
     */
    public void layoutComponents(int contentWidth) {
        final int labHeight = owner.getRowHeight();
        // Replies with a link index other than -1 are indented by one icon width plus its gap.
        int boundX = LayoutConstants2.Q
        		+ (comment.getLinkIndex() == -1 ? 0 : LayoutConstants2.S+LayoutConstants2.T);

        int boundY = LayoutConstants2.Q;

        // first row: name, time and the menu button at the right edge
        int lw = owner.measureTextWidth(nll.getText()) + LayoutConstants2.V * 1;
        EBeanUtilities.setBounds(nll, this, boundX, boundY, lw, labHeight);
        // The menu button is a labHeight square flush to the right margin. The time label fills
        // the space between the name and that button.
        int bx = contentWidth - LayoutConstants2.Q - labHeight;
        EBeanUtilities.setBounds(menuItem, this, bx, boundY, labHeight, labHeight);
        boundX += lw + LayoutConstants2.R;
        EBeanUtilities.setBounds(ntl, this, boundX, boundY, contentWidth - boundX - LayoutConstants2.Q-labHeight, labHeight);
        // boundX is restored to the row's start so the icon in the second row lines up under the
        // name.
        boundX = boundX - lw - LayoutConstants2.R;
        boundY += labHeight + LayoutConstants2.R;
        // second row: header icon followed by the text area
        EBeanUtilities.setBounds(nlbl, this, boundX, boundY, LayoutConstants2.S, LayoutConstants2.S);

        int contentHeight = 0;
        boundX += LayoutConstants2.S + LayoutConstants2.T;
            lw = contentWidth - boundX - LayoutConstants2.Q;
            // Lines are counted against a width 18V narrower than the pane. Height is one row per
            // line plus 2V of padding; for example, 3 lines of height 20 with V = 2 give 64.
            contentHeight += labHeight * owner.countLines(ntxt.getText(), lw - (18 * LayoutConstants2.V)) + 2 * LayoutConstants2.V;

            EBeanUtilities.setBounds(tspane, this, boundX, boundY,
                        lw, contentHeight);

          // The text area is placed inside the scroll pane P smaller in each direction than the
          // pane.
          EBeanUtilities.setBounds(ntxt, tspane,
          		0, 0, lw - LayoutConstants2.P,
          		contentHeight - LayoutConstants2.P);

        // The row is at least the icon's height S tall, so a one-line reply still clears the icon.
        boundY += Math.max(contentHeight, LayoutConstants2.S) + LayoutConstants2.R;
        setPreferredSize(new Dimension(contentWidth, boundY));
    }

    /**
	 * 输出各种相对时间
	 */
	String getRelativeTime(){
		long current=System.currentTimeMillis();

		long time=comment.getCreatedTime();

		// Integer division truncates. A creation time in the future gives a non-positive count and
		// falls into the first branch.
		long second=(current-time)/1000;

		if(second<=10){
			return "几秒前";
		}

		if(second<60){
			return second+" 秒前";
		}

		long minite=second/60;
		if(minite<60){
			return minite+" 分钟前";
		}

		long hour=minite/60;
		if(hour<24){
			return hour+" 小时前";
		}

		// Worked example: 90000 s is 1500 min, which is 25 h and so 1 day. Months count as 30-day
		// blocks and years as 12 of those, which is 360 days.
		long day=hour/24;
		if(day<30){
			return day+" 天前";
		}

		long month=day/30;
		if(month<12){
			return month+" 月前";
		}

		long year=month/12;
		return year+" 年前";
	}

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * 刷新文本内容
     *
     */
    void refreshText() {
    	// Only the text is replaced; the caller has to call layoutComponents again if the line
    	// count changes.
    	ntxt.setText(comment.getText());
    }

	@Override
    public void mouseEntered(MouseEvent e) {
    }

	@Override
    public void mouseExited(MouseEvent e) {
    }

	@Override
    public void mousePressed(MouseEvent e) {


		// Pressing outside the area currently being edited locks the owner's layout and sends
		// command 6 with this reply's serial. mouseReleased unlocks it.
		if(owner.editArea == null || ntxt != owner.editArea) {
				owner.layoutLocked = true;
				owner.handleCommand(6,comment.getSerial());

		}

		// An edit in another area is closed with command 9; otherwise a pending reply box is
		// closed with command 10.
		if(owner.editArea != null && ntxt !=owner.editArea){
			owner.handleCommand(9,new Object[]{owner.editIndex,owner.editArea});
		}
		else if(owner.replyArea != null) {
			owner.handleCommand(10,new Object[]{owner.replyIndex,owner.replyArea});
		}

    }

	@Override
    public void mouseReleased(MouseEvent e) {
		// Releasing outside the edit area sends command 7, drops the reply box and undoes the lock
		// set in mousePressed.
		if(ntxt != owner.editArea) {
			owner.handleCommand(7,comment.getSerial());
			owner.replyArea = null;

			owner.layoutLocked = false;
			// scroll the pane so that this item is visible
			int value = owner.scrollPane.getVerticalScrollBar().getValue();
			int h = owner.scrollPane.getVerticalScrollBar().getHeight();
			int thisY = owner.getAbsoluteY(ntxt);
			// The scrollbar's height is used as the visible span. When the text area's top lies
			// outside it, the view scrolls so that top becomes the first visible line.
			if(thisY < value || thisY > value + h) {
				owner.scrollPane.getVerticalScrollBar().setValue(thisY);
			}
		}
    }


	@Override
    public void actionPerformed(ActionEvent e) {
	    // Any open edit and then any open reply are closed before command 1 is issued with this
	    // reply's comment.
	    if (e.getSource() == menuItem) {

			if(owner.editArea != null) {
				owner.handleCommand(9,new Object[]{owner.editIndex,owner.editArea});
			}

	    	if(owner.replyArea != null){
	    		owner.handleCommand(10,new Object[]{owner.replyIndex,owner.replyArea});
	    	}

	    	owner.handleCommand(1,comment);
	    	if (owner.docHandler.getMediator() != null) {
	    		owner.docHandler.getMediator().restoreFocus();
	    		owner.docHandler.getController().refreshDisplay();
	    	}

	    }
   }

	@Override
    public void focusGained(FocusEvent e) {
    }

	@Override
    public void focusLost(FocusEvent e) {

		if (owner.editArea != null) {
			Component c = e.getOppositeComponent();
			boolean hasBtnChild = false;
			// Focus moving to a button menu whose first item runs a ButtonMenuAction leaves the
			// edit open.
			if (c != null && c instanceof EButtonMenu) {
				hasBtnChild = ((EButtonMenu) c).getItem(0) == null ? false : ((EButtonMenu) c).getItem(0).getAction() instanceof ButtonMenuAction;
			}
			if (hasBtnChild) {
				return;
			}

	    	if (e.getSource() == owner.editArea) {

	    		long lostTimes=System.currentTimeMillis()-owner.editStartTime;
	    		// Focus lost within 25 ms of editStartTime sends command 7 instead of the command
	    		// 9 that finishes the edit.
	    		if(lostTimes<25){
	    			owner.handleCommand(7,owner.editIndex);
	    		}
	    		else{
	    			owner.handleCommand(9,new Object[]{owner.editIndex,owner.editArea});
	    		}
	    	}
		}
    }

	@Override
    public void keyPressed(KeyEvent e) {
		int keyCode = e.getKeyCode();
		if (owner.editArea != null) {
			// Enter without Shift, or Escape, finishes the edit. Consuming the event keeps the
			// text area from inserting a newline, while Shift+Enter is passed through.
			if (e.getSource() == owner.editArea && ((keyCode == KeyEvent.VK_ENTER && !e.isShiftDown()) || keyCode == KeyEvent.VK_ESCAPE)) {
				owner.handleCommand(9, new Object[]{owner.editIndex, owner.editArea});
				e.consume();
				if (owner.docHandler.getMediator() != null) {
					owner.docHandler.getMediator().restoreFocus();
					owner.docHandler.getController().refreshDisplay();
				}

			}
		}

    }

	@Override
    public void keyReleased(KeyEvent e) {
    }

	@Override
    public void keyTyped(KeyEvent e) {
		// When mode state 1 is 0, each typed key calls switchMode.
		boolean notEdit = owner.context.getMainFrame().getModeControl().getModeState(1) == 0;
			if(notEdit){
				owner.context.getMainFrame().getModeControl().switchMode();
			}
    }
}
