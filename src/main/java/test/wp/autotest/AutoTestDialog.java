/*
 * Non-modal window for automated WP tests. An AttributeTree in a scroll pane sits on the left of a
 * JSplitPane, and the panel for the selected node sits on the right. The tree calls updateView on
 * selection to swap in that panel, and calls update after an F5 refresh. mainControl must be set
 * before initComponent runs, because the tree reads the current handler from it.
 */
package test.wp.autotest;

import emo.ebeans.EDialog;
import emo.system.AppContext2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;

public class AutoTestDialog extends EDialog implements ComponentListener, KeyListener
{
	
	JSplitPane splitPane;
	JScrollPane scrollPane;
	

	AttributeTree tree;
	
	private AppContext2 mainControl;
	
	public AutoTestDialog(Frame f,AppContext2 mctrl,boolean model)
	{
		super(f,model);
		this.mainControl=mctrl;
		// Overrides the model argument, so the dialog is non-modal even when main passes true.
		setModal(false);
		setTitle("WP自动化测试");
		setSize(600, 400);
		initComponent();
		initListener();
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the dialog: on a 1920x1080 screen a 600x400 dialog lands at (660, 340).
		setLocation((((int)dim.getWidth()-this.getWidth())/2), ((int)dim.getHeight()-this.getHeight())/2);
		show();
	}

	
	public void refurbish(){
		
		tree.reburfish();
	}
	
	public JTree getTree() {
		return this.tree;
	}

	public void initComponent()
	{
		Container pane = getContentPane();
		
		tree = new AttributeTree(this, mainControl);
		scrollPane = new JScrollPane(tree, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// getWidth() is 600 here from setSize, so the bounds are 198 wide and 370 high.
		scrollPane.setBounds(2,2,getWidth()/3-2,getHeight()-30);

		// An empty JPanel holds the right side until a node is selected.
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollPane, new JPanel());		
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerSize(10);
		splitPane.setDividerLocation(200);
		
		pane.add(splitPane, BorderLayout.CENTER);
	}

	void initListener()
	{
		addComponentListener(this);
	}
	
	
	public void updateView(Component view)
	{
		// Replaces the right component, taking the previous panel out of the split pane.
		splitPane.setRightComponent(view);
	}

	public void layout(Component panel)
	{
	}

	public static void main(String[] args) 
	{	
		new AutoTestDialog(new Frame(),AppContext2.findContext(null),true);
	}

	public void componentHidden(ComponentEvent arg0) {	
	}

	public void componentMoved(ComponentEvent arg0) {	
	}

	public void componentResized(ComponentEvent arg0)
	{
		// Reapplies the one-third width on resize: a 900-wide dialog gives 298.
		scrollPane.setBounds(2, 2, getWidth()/3-2, getHeight()-30);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		this.update();
	}
	public void update()
	{
	    // validate and validateTree lay out a newly swapped panel before repaint draws it.
	    this.validate();
        validateTree();
		repaint();
	}

	public void componentShown(ComponentEvent arg0) {	
	}


	@Override
	public void keyPressed(KeyEvent arg0) {
	}


	@Override
	public void keyReleased(KeyEvent arg0) {
		
	}


	@Override
	public void keyTyped(KeyEvent arg0) {
		
	}
	
}
