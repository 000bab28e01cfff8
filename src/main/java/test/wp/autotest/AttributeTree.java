/*
 * JTree that browses the attributes of the current document editor. The constructor takes the
 * editor from the current handler when that handler is a DocumentPanel. It builds a RootNode
 * around the editor and explores its first level. Expanding a node explores its children lazily,
 * and selecting a node shows its attribute panel in the dialog's right pane. F5 refreshes the
 * panel of the selected node.
 */
package test.wp.autotest;

import emo.system.AppContext2;
import emo.system.CallbackHandler;

import app.doc.util.TextEditor;
import g.a9.view.DocumentPanel;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;

import test.wp.autotest.node.RootNode;
import test.wp.autotest.panel.AttrPanel;

public class AttributeTree extends JTree implements TreeExpansionListener, TreeSelectionListener, KeyListener{
	
	AutoTestDialog testDialog;
	
	/**
	 * Static, so it is shared by every tree and by getEditor, and each new tree overwrites it.
	 * When the handler is not a DocumentPanel, the previous value stays (null at first).
	 */
	static TextEditor word;
	
	public AttributeTree(AutoTestDialog dialog,AppContext2 mainControl)
	{
		super();
		this.addKeyListener(this);
		this.testDialog = dialog;
		
		CallbackHandler docPanel = mainControl.getCurrentHandler();
		if(docPanel instanceof DocumentPanel) {
			word=((DocumentPanel) docPanel).getCurrentEditor();
		}
		
		RootNode rootNode = new RootNode(0, "Robot",
				"test.wp.autotest.panel.RootPanel", word);
		// The root is explored before setModel so its first level exists when the tree is first
		// shown.
		rootNode.explore();
		setModel(new DefaultTreeModel(rootNode));
		addTreeExpansionListener(this);
		addTreeSelectionListener(this);
	}
	
	public static TextEditor getEditor(){
		
		return word;
		
	}
	
	
	public void treeCollapsed(TreeExpansionEvent tee) {}

	public void treeExpanded(TreeExpansionEvent tee) {
		AttrNode node = (AttrNode)tee.getPath().getLastPathComponent();
		if (!node.isExplored())
		{
			// nodeStructureChanged makes the JTree re-read the children that explore has just
			// added.
			node.explore();
			((DefaultTreeModel) getModel()).nodeStructureChanged(node);
		}
	}

	public void valueChanged(TreeSelectionEvent tse) {
		// The cast assumes every node in the model is an AttrNode.
		AttrNode node = (AttrNode)tse.getPath().getLastPathComponent();
		JComponent attrPanel = node.getAttrPanel();
		// null means the panel class could not be loaded; the right pane then keeps its current
		// panel.
		if (attrPanel != null)
		{
			testDialog.updateView(attrPanel);
		}
	}
	
	/**
	 * true lets the tree take keyboard focus, so it can receive F5.
	 */
	public boolean isFocusTraversable(){
		
		return true;
	}
	
	

	@Override
	public void keyPressed(KeyEvent arg0) {
		if(arg0.getKeyCode()==KeyEvent.VK_F5){
			reburfish();
		}

	}

	@Override
	public void keyReleased(KeyEvent arg0) {

	}

	@Override
	public void keyTyped(KeyEvent arg0) {

	}
	
	public void reburfish(){
		
		// A node must be selected: with no selection, getSelectionPath returns null.
		IAttrNode node = (IAttrNode)getSelectionModel().getSelectionPath().getLastPathComponent();
		AttrPanel attrPanel = (AttrPanel) node.getAttrPanel();
		
        attrPanel.refurbish();
        // Re-lays out and repaints the dialog so the refreshed panel is drawn.
        testDialog.update();
		
	}

}
