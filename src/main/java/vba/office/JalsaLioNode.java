package vba.office;

/**
 * 表示 JalsaLio 图形中某一成员项。
 */
public class JalsaLioNode extends OfficeBaseImpl {
	
	public JalsaLioNode(Object parent, Object origin) {
		super(parent, origin);
	}

    /**
     * 返回与该成员项关联的 TextFrame2 对象。 TextFrame2 对象可以包含它自己的文本格式设置及其他属性。 只读。
     * 
     * @return TextFrame2
     */
    public TextFrame2 getTextFrame2(){
        // Every getter here routes through invoke by method name, so renaming an Impl method
        // silently breaks its public counterpart.
        return (TextFrame2)invoke(this, "getTextFrame2Impl", null, null);
    }
    /**
     * 返回与该成员项关联的 TextFrame2 对象。 TextFrame2 对象可以包含它自己的文本格式设置及其他属性。 只读。
     * 
     * @return TextFrame2
     */
    public TextFrame2 getTextFrame2Impl(){
        
        writeLog("JalsaLioNode::getTextFrame2");
        return null;
    }

    /**
     * 如果成员项在 JalsaLio 图形中不可见，则值为 True。 只读 Boolean。
     * 
     * @return Integer
     */
    public int getHidden(){
        // Returns int rather than boolean although the property is described as Boolean; callers
        // must treat nonzero as true.
        return (int)invoke(this, "getHiddenImpl", null, null);
    }
    /**
     * 如果成员项在 JalsaLio 图形中不可见，则值为 True。 只读 Boolean。
     * 
     * @return Integer
     */
    public int getHiddenImpl(){
        
        writeLog("JalsaLioNode::getHidden");
        return 0;
    }

    /**
     * 返回成员项在 JalsaLio 图形层次结构中的级别。 只读 Integer。
     * 
     * @return Integer
     */
    public int getLevel(){
        return (int)invoke(this, "getLevelImpl", null, null);
    }
    /**
     * 返回成员项在 JalsaLio 图形层次结构中的级别。 只读 Integer。
     * 
     * @return Integer
     */
    public int getLevelImpl(){
        
        writeLog("JalsaLioNode::getLevel");
        return 0;
    }

    /**
     * 在 JalsaLio 图形中从属于该成员项的所有成员项的集合。 只读。
     * 
     * @return JalsaLioNodes
     */
    public JalsaLioNodes getNodes(){
        return (JalsaLioNodes)invoke(this, "getNodesImpl", null, null);
    }
    /**
     * 在 JalsaLio 图形中从属于该成员项的所有成员项的集合。 只读。
     * 
     * @return JalsaLioNodes
     */
    public JalsaLioNodes getNodesImpl(){
        
        writeLog("JalsaLioNode::getNodes");
        return null;
    }

    /**
     * 以成员项表示的所有成员项的布局方式。 读写。
     * 
     * @return Integer
     */
    public int getOrgChartLayout(){
        return (int)invoke(this, "getOrgChartLayoutImpl", null, null);
    }
    /**
     * 以成员项表示的所有成员项的布局方式。 读写。
     * 
     * @return Integer
     */
    public int getOrgChartLayoutImpl(){
        
        writeLog("JalsaLioNode::getOrgChartLayout");
        return 0;
    }
    /**
     * 以成员项表示的所有成员项的布局方式。 读写。
     * 
     * @param layout 布局方式。
     */
    public void setOrgChartLayout(int layout){
        // The Class array names Integer.class while setOrgChartLayoutImpl takes a primitive int,
        // so a strict reflective lookup by these types would not match that method.
        invoke(this, "setOrgChartLayoutImpl", new Class[]{Integer.class}, new Object[]{layout});
    }
    /**
     * 以成员项表示的所有成员项的布局方式。 读写。
     * 
     * @param layout 布局方式。
     */
    public void setOrgChartLayoutImpl(int layout){
        
        writeLog("JalsaLioNode::setOrgChartLayout(" + layout + ")");
    }

    /**
     * 返回 JalsaLioNode 对象的父对象。 只读。
     */
    @Override
    public Object getParent(){
        // Overrides the base getParent, so code expecting the parent passed to the constructor
        // receives whatever getParentImpl returns instead, currently null.
        return invoke(this, "getParentImpl", null, null);
    }
    /**
     * 返回 JalsaLioNode 对象的父对象。 只读。
     */
    public Object getParentImpl(){
        
        writeLog("JalsaLioNode::getParent");
        return null;
    }

    /**
     * 返回 JalsaLio 图形中某一成员项的父成员项。 只读。
     * 
     * @return JalsaLioNode
     */
    public JalsaLioNode getParentNode(){
        // getParentNode is distinct from getParent: it is meant to name the enclosing node in the
        // hierarchy, not the owning object.
        return (JalsaLioNode)invoke(this, "getParentNodeImpl", null, null);
    }
    /**
     * 返回 JalsaLio 图形中某一成员项的父成员项。 只读。
     * 
     * @return JalsaLioNode
     */
    public JalsaLioNode getParentNodeImpl(){
        
        writeLog("JalsaLioNode::getParentNode");
        return null;
    }

    /**
     * 返回成员项的类型。 只读 Integer。
     * 
     * @return Integer
     */
    public int getType(){
        return (int)invoke(this, "getTypeImpl", null, null);
    }
    /**
     * 返回成员项的类型。 只读 Integer。
     * 
     * @return Integer
     */
    public int getTypeImpl(){
        
        writeLog("JalsaLioNode::getType");
        return 0;
    }

    /**
     * 在指定的位置将新的成员项添加到 JalsaLio 图形。 此方法返回 JalsaLioNode 对象。
     * 
     * @param type 添加的成员项的类型。
     * @param after 新的成员项的位置。
     * @return JalsaLioNode
     */
    public JalsaLioNode AddNode(int type, int after){
        // Like the layout setter, the boxed Integer.class types here differ from AddNodeImpl's
        // primitive int parameters.
        return (JalsaLioNode)invoke(this, "AddNodeImpl", new Class[]{Integer.class, Integer.class}, new Object[]{type, after});
    }
    /**
     * 在指定的位置将新的成员项添加到 JalsaLio 图形。 此方法返回 JalsaLioNode 对象。
     * 
     * @param type 添加的成员项的类型。
     * @param after 新的成员项的位置。
     * @return JalsaLioNode
     */
    public JalsaLioNode AddNodeImpl(int type, int after){
        
        // Both arguments are only logged; no node is created and null is returned.
        writeLog("JalsaLioNode::AddNode(" + type + "," + after + ")");
        return null;
    }

    /**
     * 删除成员项。
     */
    public void Delete(){
            // The structural operations below all log and return without changing level, order or
            // size.
            invoke(this, "DeleteImpl", null, null);
    }
    /**
     * 删除成员项。
     */
    public void DeleteImpl(){
        
        writeLog("JalsaLioNode::Delete");
    }

    /**
     * 使指定的成员项在分级结构中降低一级。
     */
    public void Demote(){
            invoke(this, "DemoteImpl", null, null);
    }
    /**
     * 使指定的成员项在分级结构中降低一级。
     */
    public void DemoteImpl(){
        
        writeLog("JalsaLioNode::Demote");
    }

    /**
     * 放大选定的 JalsaLio 成员项。
     */
    public void Larger(){
            invoke(this, "LargerImpl", null, null);
    }
    /**
     * 放大选定的 JalsaLio 成员项。
     */
    public void LargerImpl(){
        
        writeLog("JalsaLioNode::Larger");
    }

    /**
     * 使指定的成员项在分级结构中提升一级。
     */
    public void Promote(){
            invoke(this, "PromoteImpl", null, null);
    }
    /**
     * 使指定的成员项在分级结构中提升一级。
     */
    public void PromoteImpl(){
        
        writeLog("JalsaLioNode::Promote");
    }

    /**
     * 将指定的成员项下移一个位置。
     */
    public void ReorderDown(){
            invoke(this, "ReorderDownImpl", null, null);
    }
    /**
     * 将指定的成员项下移一个位置。
     */
    public void ReorderDownImpl(){
        
        writeLog("JalsaLioNode::ReorderDown");
    }

    /**
     * 将指定的成员项上移一个位置。
     */
    public void ReorderUp(){
            invoke(this, "ReorderUpImpl", null, null);
    }
    /**
     * 将指定的成员项上移一个位置。
     */
    public void ReorderUpImpl(){
        
        writeLog("JalsaLioNode::ReorderUp");
    }

    /**
     * 缩小选定的 JalsaLio 成员项。
     */
    public void Smaller(){
            invoke(this, "SmallerImpl", null, null);
    }
    /**
     * 缩小选定的 JalsaLio 成员项。
     */
    public void SmallerImpl(){
        
        writeLog("JalsaLioNode::Smaller");
    }
}
