package emo.page.taskpane;

import app.shape.JalsaLioShape;
import app.layout4.JalsaLioLayout2;
import app.layout4.JalsaLioUtil;
import app.imagecache.DocumentModel;
import animation.effect.AnimationEffect;
import app.presentation.model.event.AnimationModelListener;
import app.slide.layout.AnimationScheme;
import app.transition.AnimationUtils;
import app.ui.pane.event.AnimationPaneListener;
import emo.ebeans.taskpane.ETPAnimationList;
import emo.ebeans.taskpane.ICellRenderer;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeChangeListener;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;
import javax.swing.JPanel;

/**
 * 动画窗格
 */
public final class CustomAnimationPane extends JPanel implements ActionListener, FocusListener, ICellRenderer, ITaskPanel,
	KeyListener, AnimationPaneListener, AnimationModelListener, ShapeChangeListener, MouseMotionListener, MouseListener{
    private ETPAnimationList list;
    private DocumentModel model;
    private int jalsalioType;

    /**
     * Replaces each JalsaLio child that is not itself a container by its owning JalsaLioShape. A
     * shape is added only once even if several of its children were selected. Other objects pass
     * through unchanged, and duplicates among them are kept.
     */
    private ISolidObject[] adjustSolidObject(ISolidObject[] objects){
    	Vector v = new Vector();
		for(int i = 0; i < objects.length; i++){
			if(objects[i].isJalsaLio() && ! objects[i].isJalsaLioCan()){
				JalsaLioShape sd = JalsaLioUtil.getJalsaLioShape(objects[i]);
				if(! v.contains(sd))
					v.add(sd);
			} else {
				v.add(objects[i]);
			}
		}
		
		objects = new ISolidObject[v.size()];
		for(int i = 0; i < objects.length; i++){
			objects[i] = (ISolidObject) v.get(i);
		}
		return objects;
	}

    /**
     * Collects into v every object whose type is not 20, then drops those already animated by a
     * selected effect. It returns false when objects is null, when any object has type 20, or when
     * show is set and a selection exists. It returns true as soon as nothing is selected in the
     * list.
     */
    private boolean isAddAnimation(boolean show, Vector v, ISolidObject[] objects){
    	boolean isShow = true;
    	
    	if(objects == null){
    		isShow = false;
    	} else if(objects != null){
    		int length = objects.length;
    		for(int i = 0; i < length; i++){
    			if(objects[i].getObjectType() != 20){
    				v.add(objects[i]);
    			}
    		}
    		// The first loop must fill v before this pass runs, because this pass only ever
    		// removes entries from it.
    		for(int i = 0; i < length; i++){
    			if(objects[i].getObjectType() == 20){
    				isShow = false;
    				break;
    			} else {
    				int[] indexs = list.getSelectedIndex();
    				AnimationEffect a = null;
    				if(show && indexs != null){
    					isShow = false;
    				}
    				if(indexs == null){
    					isShow = true;
    					break;
    				}
    				for(int j = 0; j < indexs.length; j ++){
    					ISolidObject obj = null;
    					int k = indexs[j] > 65535 ? indexs[j]: indexs[j];
    					int flag = 0;
    					a = k < 0 ? null: this.getSelectedAnimation(k);
    					obj = objects[i];
    					obj = obj.isJalsaLio() ? JalsaLioUtil.getJalsaLioShape(obj) : obj;
    					if(a != null){
    						flag = a.getFlagBits16384();
    						// The effect's flag bits hold the target object ID. When that target
    						// is inside a JalsaLio, its container's ID is used instead, so a
    						// selected container matches effects on its children.
    						ISolidObject o = model.getSlideDocument().getObjectByID(flag);
    						
    						if(o != null && o.isJalsaLio()){
    							ISolidObject sa = JalsaLioUtil.getJalsaLioShape(o);
    							if(obj.isJalsaLioCan() && sa.getObjectID() == obj.getObjectID()){
    								flag = obj.getObjectID();
    							}
    						}
    					}
    					if(a != null && flag == obj.getObjectID()){
    						if(! isShow){
    							if(a != null){
        							v.remove(objects[i]);
        						}
    						}
    					}
    				}
    			}
    		}
    	}
    	return isShow;
    }
    
    /**
     * Returns a new Vector with the effects in reverse order, e.g. [a,b,c] becomes [c,b,a]. A null
     * or empty input gives an empty Vector, never null.
     */
    private Vector adjustInfoV(Vector oldV){
    	Vector objV = new Vector();
    	if(oldV != null && oldV.size() > 0){
    		int count = oldV.size();
			AnimationEffect ani = null;
			while(--count >= 0){
				ani = (AnimationEffect) oldV.get(count);
				objV.add(ani);
			}
			return objV;
    	}
    	return objV;
    } 
    
	private boolean hasAsAnObjectAni(ISolidObject cur){
		AnimationScheme as = this.model.getSlideDocument().getAnimationManager().getScheme();
		int count = as.getCount();
		
		for(int i = 0; i < count; i++){
			AnimationEffect ae = as.getEffect(i);
			// A max count of 0 is treated here as the effect applying to the whole object rather
			// than to its parts.
			if(ae.getFlagBits16384() == cur.getObjectID() && ae.getMaxCount() == 0){
				return true;
			}
			
		}
		
		return false;
	}   
   
    private int getLastGroupID(DocumentModel docmodel){
      return AnimationUtils.getMaxAnimationLayer(docmodel.getSlideDocument());
    }
    
    /**
     * 取得智能图形下所有子对象，包括 员工(此处是大员工，大员工下的小员工不算)，
     * 小助手，大员工下的小助手。
     * @param obj 智能图形对象
     * @return 子对象集合
     */
    public Vector getJalsalioAllObject(ISolidObject obj){
    	// The order of v is the order the child objects will be listed in. Each case below fixes a
    	// traversal specific to that layout type, chosen by jalsalioType rather than by the
    	// shape's own type.
    	Vector v = new Vector();
    	if(obj == null) return v;
    	JalsaLioShape sd = JalsaLioUtil.getJalsaLioShape(obj);
    	if(sd == null)
    		return v;
    	
    	switch(jalsalioType){
		case 6:
		case 11:
		case 12:
		case 13:
		case 14:
		case 16:
		case 17:
		case 23:
		case 26:
		case 29:
		case 30:
		case 31:
		case 33:
		case 46:
		case 53:
		case 56:
		case 61:
		case 64:
		case 68:
		case 69:
		case 80:
		case 82:
		case 86:
		case 108:
		case 114:
		case 116:
		case 117:
		case 119:
			ISolidObject[] o = sd.getAssistObjects();
			if(o != null){
				for(ISolidObject tmp : o){
					v.add(tmp);
				}
			}
			ISolidObject[] os = sd.getEmployeeObjects();
			if(os != null){
				for(ISolidObject tmp : os){
					o = tmp.getAssistObjects();
					if(o != null)
						for(ISolidObject s : o){
							v.add(s);
						}
				}
				// Nodes with a hide value other than 0 are skipped, but third-level employees (p3)
				// are added without that check.
				for(ISolidObject tmp : os){
					if(tmp.getHide() == 0)
						v.add(tmp);
					ISolidObject[] p = tmp.getEmployeeObjects();
					if(p != null){
						for(ISolidObject p1 : p){
							if(p1 .getHide() == 0)
								v.add(p1);
							ISolidObject[] p2 = p1.getEmployeeObjects();
							if(p2 != null){
								for(ISolidObject p3 : p2){
									v.add(p3);
								}
							}							
						}
					}
				}
			}
			break;
		case 9:
		case 10:
		case 42:
			os = sd.getEmployeeObjects();
			if(os == null ||os.length <= 0)
				break;
			for(ISolidObject tmp : os){
				v.add(tmp);
				ISolidObject[] tmps = tmp.getEmployeeObjects();
				if(tmps != null){
					for(int i = tmps.length -1; i>=0; i--){
						if(tmps[i].getHide() == 0)
							v.add(tmps[i]);
					}
				}
			}
			break;
		case 35:
			os = sd.getEmployeeObjects();
			if(os != null){
				for(ISolidObject tmp : os){
					o = tmp.getAssistObjects();
					if(o != null){
						for(ISolidObject s : o){
							if(s.getHide() == 0)
								v.add(s);
						}
					}
					if(tmp.getHide() == 0)
						v.add(tmp);
					ISolidObject[] p = tmp.getEmployeeObjects();
					if(p != null){
						for(ISolidObject p1 : p){
							if(p1.getHide() == 0)
								v.add(p1);
							ISolidObject[] p2 = p1.getAssistObjects();
							if(p2 != null){
								for(ISolidObject p3 : p2){
									if(p3.getHide() == 0)
										v.add(p3);
								}
							}
						}
					}
				}
			}
			break;
		case 54:
			os = sd.getEmployeeObjects();
			if(os != null){
				int len = os.length;
				for(int i = 0 ;i < len; i++){
					// The first employee is emitted before its assistants and children. Every
					// later employee is emitted after its last child and before the rest of its
					// children, which are walked backwards. For children [c0,c1,c2], this gives
					// c2, parent, c1, c0.
					if(i == 0){
						if(os[i].getHide() == 0)
							v.add(os[i]);
						o = os[i].getAssistObjects();
						if(o != null){
							for(ISolidObject s : o){
								if(s.getHide() == 0)
									v.add(s);
							}
						}
						o = os[i].getEmployeeObjects();
						if(o != null){
							for(ISolidObject s : o){
								if(s.getHide() == 0)
									v.add(s);
							}
						}
					} else {
						o = os[i].getEmployeeObjects();
						if(o != null){
							int childCount = o.length;
							v.add(o[childCount - 1]);
							v.add(os[i]);
							for(int j = childCount - 2; j >= 0; j--){
								v.add(o[j]);
							}
						}
					}
				}
			}
			break;
		case 78:
			os = sd.getEmployeeObjects();
			if(os != null){
				for(int i = 0; i < os.length; i++){
					v.add(os[i]);
					if(i == 0){
						// The shape's own assistants are placed right after the first employee,
						// and only once.
						o = sd.getAssistObjects();
						if(o != null){
							for(ISolidObject tmp : o){
								v.add(tmp);
							}
						}
					}
				}
			}
			break;
		case 88:
		case 89:
		case 90:
		case 91:
		case 92:
		case 93:
		case 94:
		case 95:
		case 96:
		case 97:
			v = getObjsForHiberarchy(sd);
			break;
		case 103:
			os = sd.getEmployeeObjects();
			if(os != null){
				for(ISolidObject tmp : os){
					ISolidObject[] p = tmp.getEmployeeObjects();
					if(p != null){
						for(ISolidObject pp : p){
							if(pp.getHide() == 0)
								v.add(pp);
						}
					}
				}
				for(ISolidObject tmp : os){
					v.add(tmp);
				}
			}
			break;
		case 109:
		case 133:
		case 134:
			os = sd.getEmployeeObjects();
			if(os != null){
				for(int i = 0; i <os.length; i++){
					ISolidObject tmp = os[i];
					o = tmp.getEmployeeObjects();
					if(o != null){
						for(ISolidObject tmp1 : o){
							if(tmp1.getHide() == 0)
								v.add(tmp1);
						}
					}
					v.add(tmp);
					
				}
			}
			break;
		case 121:
			o = sd.getAssistObjects();
			os = sd.getEmployeeObjects();
			if(os != null){
				int count = os.length;
				// Assumes assistants exist whenever employees do. Assistants and employees are
				// then interleaved by index up to the longer of the two lists.
				int ocount = o.length;
				int max = count > ocount ? count : ocount;
				for(int i = 0; i < max; i ++){
					if(i <ocount){
						v.add(o[i]);
						ISolidObject[] ps = o[i].getEmployeeObjects();
						for(ISolidObject tmp : ps){
							v.add(tmp);
						}
					}	
					if(i < count){
						ISolidObject[] ps = os[i].getEmployeeObjects();
						if(ps != null){
							for(ISolidObject tmp : ps){
								v.add(tmp);
							}
						}
						v.add(os[i]);
					}					
				}
			}
			break;
		case 122:
		case 131:
			os = sd.getEmployeeObjects();
			if(os != null){
				for(ISolidObject tmp : os){
					o = tmp.getEmployeeObjects();
					if(o != null){
						int len = o.length;
						// The last child is moved after its parent. For children [c0,c1,c2], this
						// gives c0, c1, parent, c2. An empty child array would throw here.
						for(int i = 0; i < len - 1; i++){
							v.add(o[i]);
						}
						v.add(tmp);
						v.add(o[len - 1]);
					}
				}
			}
			break;
		case 130:
			os = sd.getEmployeeObjects();
			if(os != null)
				for(ISolidObject s: os){
					ISolidObject[] p = s.getEmployeeObjects();
					if(p != null){
						for(int i = p.length -1; i>= 0; i--){
							if(p[i].getHide() == 0)
								v.add(p[i]);
						}
					}
					v.add(s);
				}
			break;
		default:
			ISolidObject[] sds = sd.getDirectChild();
			if(sds != null){
				for(ISolidObject tmp : sds){
					if(tmp.getHide() == 0)
						v.add(tmp);
				}
			}
    	}
    	return v;
    }
    
    /**
     * Builds the ordered node list for jalsalioType values 88-97. It returns null, not an empty
     * Vector, when the shape has no employee objects. Callers of getJalsalioAllObject can
     * therefore get null back for these types.
     */
    private Vector getObjsForHiberarchy(JalsaLioShape sd) {
		ISolidObject[] os = sd == null ? null : sd.getEmployeeObjects();
		int count = os == null ? 0 : os.length;
		if (count < 1)
			return null;

		int type = sd.getJalsaLio_Type();
		// Type 89 also emits each node's duty object. Types 91, 92 and 90 set a positive
		// direction, which makes each node's assistants be emitted first. Types 91 and 90 pass
		// true as the target to findChildByTarget.
		boolean flag = (type == 89);
		int direction = 0;
		switch (type) {
		case 91:
		case 92:
			direction = 1;
			break;
		case 90:
			direction = 2;
			break;
		default:
			break;
		}
		boolean tar1 = (type == 91 || type == 90);
		Vector v = null;
		switch (type) {
		case 88:
		case 89:
		case 90:
		case 91:
		case 92:
		case 94:
		case 95:
		case 96:
			v = new Vector();
			for (int i = 0; i < count; i++)
				getObjects(os[i], sd, flag, direction, tar1, v);			
			break;
		case 93:
		case 97:
			v = new Vector();			
			// Types 93 and 97 expand only the first employee as a tree. The remaining top-level
			// employees are appended flat.
			getObjects(os[0], sd, flag, direction, tar1, v);
			for (int i = 1; i < count; i++)
				v.add(os[i]);
			break;
		default:
			break;
		}

		return v;
	}
    
    /**
     * 该获得使用的是类似于前序遍历的方式查找所有节点。
     * @param parent	 当前节点
     * @param sd	 智能图形
     * @param isposition	 职务
     * @param tared	 大于0时取出助手
     * @param target	 查找目标节点时使用
     * @param objs	 结果集合
     */
    private void getObjects(ISolidObject parent, JalsaLioShape sd,
	    boolean isposition, int tared, boolean target, Vector objs) {
	// 角色层次结构特殊处理，取出自己，及自己的助手
	if (tared > 0) {
	    // 自己的助手
	    ISolidObject[] shapes = parent.getAssistObjects();
	    int count = shapes == null ? 0 : shapes.length;
	    for (int j = 0; j < count; j++) {
		objs.add(shapes[j]);
	    } 
	}

	// Preorder traversal: the assistants come first when tared is positive, then the node, then
	// its duty object, then each employee child with its target shape, followed by that child's
	// subtree.
	objs.add(parent);
	
	if (isposition) { // 职务与员工是对等的
	    objs.add(parent.getDutyObject());
	} 
	ISolidObject[] employees = parent.getEmployeeObjects();
	ISolidObject shape;
	int count = employees == null ? 0 : employees.length;
	for (int i = 0; i < count; i++) { // 部属(员工或助手)
	    shape = employees[i];
	    // Only children of node type 4 are expanded. Other children are neither added nor
	    // descended into.
	    if (shape.getJalsaLio_NodeType() == 4) { // 是员工才做处理
		shape = JalsaLioLayout2.findChildByTarget(sd, employees[i],true,
			target);
		if (shape != null) {
		    objs.add(shape);
		} 
		
		getObjects(employees[i], sd, isposition, tared, target, objs);
	    } 
	} 
    }
    
    public Vector getObjForHiberarchyOfReverse(ISolidObject obj) {
		JalsaLioShape sd = JalsaLioUtil.getJalsaLioShape(obj);
		ISolidObject[] os = sd == null ? null : sd.getEmployeeObjects();
		int count = os == null ? 0 : os.length;
		if (count < 1)
			return null;

		int type = sd.getJalsaLio_Type();
		boolean flag = (type == 89);
		int direction = 0;
		// Unlike getObjsForHiberarchy, type 91 keeps direction 0 here, so assistants are not
		// emitted for it in reverse order.
		switch (type) {
		case 92:
			direction = 1;
			break;
		case 90:
			direction = 2;
			break;
		default:
			break;
		}
		boolean tar1 = (type == 91 || type == 90);
		Vector v = null;
		switch (type) {
		case 88:
		case 89:
		case 90:
		case 91:
		case 92:
		case 94:
		case 95:
		case 96:
			v = new Vector();
			Vector nodes = new Vector();
			for (int i = 0; i < count; i++)
				nodes.add(os[i]);
			getObjectsOfReverse(nodes, sd, flag, direction, tar1, v);
			break;
		case 93:
		case 97:
			v = new Vector();
			nodes = new Vector();
			nodes.add(os[0]);
			getObjectsOfReverse(nodes, sd, flag, direction, tar1, v);
			for (int i = 1; i < count; i++)
				v.add(os[i]);
			break;
		default:
			break;
		}
		return v;
	}

    /**
     * Breadth-first counterpart of getObjects. Every node of one level is emitted before any of
     * its employees, then the method recurses once on the collected children. An empty or null
     * level ends the recursion.
     */
    private void getObjectsOfReverse(Vector nodes, JalsaLioShape sd,
			boolean flag, int direction, boolean target, Vector result) {
		if (nodes == null || nodes.size() <= 0)
			return;
		ISolidObject[] shapes;
		int count;
		Vector children = new Vector();
		ISolidObject[] employess;
		for(int i = 0; i < nodes.size(); i++) {
			ISolidObject child = (ISolidObject)nodes.get(i);
			// 自己的助手
			if (direction > 0) {
				shapes = child.getAssistObjects();
				count = shapes == null ? 0 : shapes.length;
				for (int j = 0; j < count; j++) {
					result.add(shapes[j]);
				}
			}

			// 角色的方框
			if (flag)
				result.add(child.getDutyObject());

			// 自己
			result.add(child);

			if (child.getJalsaLio_NodeType() == 4) { // 是员工才做处理
				ISolidObject position = JalsaLioLayout2.findChildByTarget(sd,child, true,
						target);
				if (position != null)
					result.add(position);
			}
			employess = child.getEmployeeObjects();
			if (employess != null) {
				for (ISolidObject o : employess) {
					children.add(o);
				}
			}
		}
		getObjectsOfReverse(children, sd, flag, direction, target,  result);
	}
}
