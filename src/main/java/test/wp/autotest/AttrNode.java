/*
 * Base tree node for the attribute browser. Each node holds a display name, the object it
 * inspects, and the class name of the panel that shows that object. Children are added lazily:
 * explore calls the subclass's addChildNode for non-leaf nodes and marks the node explored.
 * getAttrPanel creates the panel by reflection on first request, then reuses it and reloads the
 * object and name into it on each call.
 */
package test.wp.autotest;

import emo.system.MessageBox;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import test.wp.autotest.panel.AttrPanel;

public abstract class AttrNode extends DefaultMutableTreeNode implements IAttrNode
	{
		/**
		 * isLeaf starts false, so a node shows as expandable until setLeaf(true) is called.
		 */
		private boolean explored, isLeaf;
		protected String nodeName;
		protected String attrPanelClassName;
		protected Object attrObj;
		private AttrPanel attrPanel;
		
		/**
		 * attrPanel is a fully qualified class name, loaded only when getAttrPanel is first
		 * called.
		 */
		public AttrNode(String nodeName, String attrPanel, Object attrObj)
		{
			this.nodeName = nodeName;
			attrPanelClassName = attrPanel;
			this.attrObj = attrObj;
		}
		
		public boolean isLeaf() {
			return isLeaf;
		}
		
		public void setLeaf(boolean isLeaf) {
			this.isLeaf = isLeaf;
		}
		
		public void setNodeName(String nodeName) {
			this.nodeName = nodeName;
		}
		
		public String getNodeName() {
			return nodeName;
		}

		public Object getNodeObject() {
			return attrObj;
		}
		
		public void setNodeObject(Object obj) {
			attrObj = obj;
		}
		
		public JComponent getAttrPanel()
		{
			if (attrPanel == null)
			{
				try
				{
					// A missing class, a missing public no-arg constructor or a class that is not
					// an AttrPanel all land in the catch below. The field then stays null, so the
					// next call tries again.
					attrPanel = (AttrPanel)Class.forName(getAttrPanelClassName()).newInstance();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					MessageBox.show(getAttrPanelClassName() + "没找到!");
					return null;
				}
			}
			// Set on every call, so the cached panel shows whatever setNodeObject last stored.
			attrPanel.setAttrObj(attrObj);
			attrPanel.setPanelName(getNodeName());
			return attrPanel;
		}
		
		public String getAttrPanelClassName() {
			return attrPanelClassName;
		}
		
		public void setAttrPanelClassName(String attrPanelClassName) {
			this.attrPanelClassName = attrPanelClassName;
		}
		
		public void explore()
		{
			if (isLeaf())
			{
				return;
			}
			// Nothing here stops a second call from adding children again, so callers check
			// isExplored first, as AttributeTree.treeExpanded does.
			addChildNode();
			explored = true;
		}
		
		public boolean isExplored()
		{
			return explored;
		}
		
		public abstract void addChildNode();
		
		/**
		 * JTree labels nodes with toString, so the label shown is nodeName.
		 */
		public String toString() {
			return nodeName;
		}
	}
