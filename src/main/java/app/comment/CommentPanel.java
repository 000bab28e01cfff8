/*
 * Builds the task-pane list of document comments. The document's comment handler returns a flat
 * Object array of comment records, and rebuild turns each record into a read-only text area that
 * RevisionTips fills in. Those areas are stacked in a scroll pane. doLayout gives each area a
 * height estimated from how its text wraps at the current width. refresh collects the records
 * again and rebuilds only when they differ from the last set, and releasing the mouse on an entry
 * moves the editor caret to that comment's start offset. willBeRemoved disposes the areas and
 * drops all references.
 */
package app.comment;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.ETextArea;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ICellRenderer;
import emo.ebeans.taskpane.ITaskPanel;
import emo.system.AppContext2;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import g.a9.view.DocumentPanel;
import app.layout.comment.CommentLayout;
import app.style2.RevisionTips;

import app.doc.model.DocumentModel;

import ui.LayoutMetrics;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class CommentPanel extends JPanel implements ITaskPanel,ICellRenderer, MouseListener{
	
	/**
	 * Content panel inside panelJsp that holds the entry areas; a new one is made on each rebuild.
	 */
	private EPanel panel;
	/**
	 * Entry areas in record order, so et[i] belongs to the record starting at objs[i*5];
	 * mouseReleased depends on this pairing.
	 */
	private ETextArea[] et;
	/**
	 * Records from the last collection; refresh compares against them and mouseReleased reads
	 * start offsets from them.
	 */
	private Object[] objs;
	private TextEditor textEditor;
	private JScrollPane panelJsp;
	/**
	 * Total stacked height of all entries, computed in doLayout and used as the content panel's
	 * preferred height.
	 */
	private int cHeight;
	
	/**
	 * Returns early with all fields unset when no document panel is active.
	 */
	public CommentPanel(AppContext2 app) {
		super(null);
		DocumentPanel dp=(DocumentPanel) app.getActivePanel();
		if(dp==null)
			return;
		textEditor = EditorHelper.getActiveEditor(app);
		DocumentModel taskPaneDocument3 = textEditor.getDocument();
		// switch to view mode 1 before collecting the comments
		if(taskPaneDocument3.getViewMode()!=1)
			textEditor.getViewController().switchView(textEditor, 1);
		// Collection covers area 0 from offset 0 to the area's length.
		CommentLayout cl = (CommentLayout) taskPaneDocument3.getHandler(22);
		objs = cl.getCommentSource().collectComments(taskPaneDocument3, 0, taskPaneDocument3.getAreaLength(0), true);
		rebuild();
	}

	/**
	 * Replaces the whole component tree. The scroll pane is added before the empty check, so a
	 * document without comments still shows an empty pane.
	 */
	private void rebuild() {
		removeAll();
		revalidate();
		panel = new EPanel();
		panel.setOpaque(true);
		panel.setBackground(getBackground());
		panelJsp = EBeanUtilities.getPane(panel, 48);
		panelJsp.setAutoscrolls(true);
		panelJsp.setWheelScrollingEnabled(true);
		panelJsp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		panelJsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		panelJsp.setOpaque(false);
		panelJsp.getVerticalScrollBar().setUnitIncrement(60);
		add(panelJsp);
		if(objs==null || objs.length<=0)
			return;
		int len = objs.length;
		// each comment takes five entries: start, end, type and two more
		et = new ETextArea[objs.length/5];
		for (int i = 0; i < len; i += 5) {
			int index = i/5;
			byte type = (Byte) objs[i+2];
			et[index] = new ETextArea();
			et[index].setEditable(false);
			et[index].setOpaque(false);
			et[index].setBorderVisible(false);
			// The start, end and type are passed packed into a long array (the byte type is
			// widened), and the start is passed again on its own; the call writes the tip text
			// into the area.
			RevisionTips.drawRevisionTip(new long[]{(Long)objs[i],(Long)objs[i+1],type},(Long)objs[i],
					textEditor,et[index]);
			panel.add(et[index]);
			// The panel listens on each area so that mouseReleased can find which entry was hit by
			// comparing event sources.
			et[index].addMouseListener(this);
		}
	}
	
	/**
	 * Entry height starts at twice the font size. When the text has a newline after position 0 and
	 * more text follows it, the first line and the rest are measured separately. Each part wider
	 * than the usable width adds (width / usable) rows of font size plus V_GAP. For example, with
	 * font 12, usable width 200 and a 450-pixel first line, 450/200 = 2 adds 24 + V_GAP. Heights
	 * are then raised to at least 1.5 row heights.
	 */
	public void doLayout() {
		
		EBeanUtilities.setBounds(panelJsp,this, 0, 0, getWidth(), getHeight());
		FontMetrics fm = getFontMetrics(UIConstants.FONT);
		// Four margins are removed from the width; each area is placed at x = top (one margin)
		// with width w - inset.
		int w = getWidth() - LayoutMetrics.MARGIN * 4;
		int top = LayoutMetrics.MARGIN;
		int inset = LayoutMetrics.MARGIN + 1 * LayoutMetrics.H_GAP;
		int len = 0;
		int y = 0;
		String s = "";
		if(et!=null && et.length>0){
			for (int i = 0; i < et.length; i++) {
				int mrow = 2 * UIConstants.FONT.getSize();
				// A null area stops layout, so entries after it keep their old bounds.
				if(et==null || et[i]==null)
					break;
				s=et[i].getText();
				int indexOfIntegralHeight=s.indexOf('\n');
				int indexOfLayoutManager=-1;
				if(indexOfIntegralHeight>0){
					indexOfLayoutManager=indexOfIntegralHeight+1;
					if(s.length()>indexOfLayoutManager){
						len=fm.stringWidth(s.substring(0,indexOfLayoutManager));
						if(w-inset<len){
							mrow+=(len/(w-inset))*UIConstants.FONT.getSize()+LayoutMetrics.V_GAP;
						}
						len=fm.stringWidth(s.substring(indexOfLayoutManager));
						if(w-inset<len){
							mrow+=(len/(w-inset))*UIConstants.FONT.getSize()+LayoutMetrics.V_GAP;
						}
					}
				}
				if(mrow<(int)(1.5*LayoutMetrics.ROW_HEIGHT)){
					mrow=(int)(1.5*LayoutMetrics.ROW_HEIGHT);
				}
				EBeanUtilities.setBounds(et[i], panel, top, y, w - inset, mrow);
				y += mrow + LayoutMetrics.V_GAP ;
			}
		}
		cHeight=y;
		// The preferred size sets the scroll range of the pane; the width is narrowed by a
		// DPI-adjusted 10.
		panel.setPreferredSize(new Dimension(w - UIConstants.DPIAdjust(10),cHeight));
		panel.repaint();
		panelJsp.updateUI();
	}


	public void refresh(AppContext2 app) {
		DocumentPanel dp=(DocumentPanel) app.getActivePanel();
		if(dp==null)
			return;
		textEditor = EditorHelper.getActiveEditor(app);
		DocumentModel taskPaneDocument3 = textEditor.getDocument();
		//评论窗口刷新：比较与上一次点击比较，已有评论和修订有改变，或者增加和减少评论，都要进行刷新
		boolean isNoChanged=true;
		Object[] objsTemp = ((CommentLayout) taskPaneDocument3.getHandler(22)).getCommentSource().collectComments(taskPaneDocument3, 0, taskPaneDocument3.getAreaLength(0), true);
		// When either array is null or the lengths differ, execution falls through to a rebuild.
		// Positions where either side is null are not compared.
		if(objs != null && objsTemp != null && objs.length == objsTemp.length){//长度相同
			for (int i = 0; i < objsTemp.length; i++) {
				if(objs[i]!=null && objsTemp[i]!=null){
					if(!objs[i].equals(objsTemp[i]))
					{
						//有待修改项
						isNoChanged=false;
						break;
					}
				}
			}
			if(isNoChanged)
				return;
			
		}

		// The view is switched only when a rebuild follows.
		if(taskPaneDocument3.getViewMode()!=1)
			textEditor.getViewController().switchView(textEditor, 1);

		objs=objsTemp;
		// Old areas are disposed here because rebuild only creates new ones.
		if(et!=null){
			for (int i = 0; i < et.length; i++) {
				if(et[i]!=null){
					et[i].dispose();
					et[i]=null;
				}
			}
			et=null;
		}
		rebuild();
	}
	
	/**
	 * Only the entry areas are switched; the panel's own enabled state is left as it is.
	 */
	public void setEnabled(boolean enable){
		if(et!=null){
			for (int i = 0; i < et.length; i++) {
				if(et[i]!=null)
					et[i].setEnabled(enable);
			}
		}
	}

	@Override
	public Component getCellRenderer(Component com, Object val, int i, boolean selected, boolean left) {
		// Cells are themselves components, so the value is returned as its own renderer.
		return (Component)val;
	}

	@Override
	public Object getCellToolTip(Component com, Object val, int i) {
		if (val instanceof ETextArea) {
			return ((ETextArea) val).getToolTipText();
		} else {
			return null;
		}
	}

	@Override
	public boolean hasPopupMenu(Component com, Object arg1, int arg2) {
		return false;
	}

	@Override
	public Component[] getPopupMenus(Component com, Object arg1, int arg2) {
		return null;
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public int getMinHeight(int arg0) {
		return 0;
	}

	@Override
	public void willBeRemoved() {
		releaseResources();
	}

	@Override
	public void hasBeenAdded() {
	}

	public Object checkInfo(int id, Object value) {
		return null;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if(et!=null){
			for (int i = 0; i < et.length; i++) {
			
				if(et[i]==e.getSource()&&textEditor!=null){
					textEditor.requestFocus();
					// The record's first entry is its start offset.
					textEditor.getCaret().setPosition((Long)objs[i*5]);
				}
			}
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	/**
	 * After this every field is null, so a later refresh skips the comparison and rebuilds from
	 * scratch.
	 */
	private void releaseResources() {
		if(et!=null){
			for (int i = 0; i < et.length; i++) {
				if(et[i]!=null){
					et[i].dispose();
					et[i]=null;
				}
			}
			et=null;
		}
		EBeanUtilities.clearComponent(this);
		panelJsp = null;
		panel = null;
		textEditor = null;
		objs = null;
	}
}
