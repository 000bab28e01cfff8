package vba.office;

/**
 * 表示 JalsaLio 图形中的所有成员项。
 */
public class JalsaLioNodes extends OfficeBaseImpl {
	
	public JalsaLioNodes(Object parent, Object origin) {
		super(parent, origin);
	}

    /**
     * 按索引号或名称返回单个成员项。
     * 
     * @param index 成员项的索引号或名称。
     * @return JalsaLioNode
     */
    public JalsaLioNode Item(Object index){
        // The index is typed Object so either a number or a name can be passed through unchanged.
        return (JalsaLioNode)invoke(this, "ItemImpl", new Class[]{Object.class}, new Object[]{index});
    }
    /**
     * 按索引号或名称返回单个成员项。
     * 
     * @param index 成员项的索引号或名称。
     * @return JalsaLioNode
     */
    public JalsaLioNode ItemImpl(Object index){
        
        // The index value is not included in the log, unlike other Item lookups in this package.
        writeLog("JalsaLioNodes::Item");
        return null;
    }

    /**
     * 返回图表中成员项的数目。 只读 Integer。
     * 
     * @return Integer
     */
    public int getCount(){
        return (int)invoke(this, "getCountImpl", null, null);
    }
    /**
     * 返回图表中成员项的数目。 只读 Integer。
     * 
     * @return Integer
     */
    public int getCountImpl(){
        
        writeLog("JalsaLioNodes::getCount");
        return 0;
    }

    /**
     * 在 JalsaLio 图形中添加成员项。
     * 
     * @return JalsaLioNode
     */
    public JalsaLioNode Add(){
        // Add takes no arguments, so position and type come from whatever AddImpl decides; it
        // currently returns null.
        return (JalsaLioNode)invoke(this, "AddImpl", null, null);
    }
    /**
     * 在 JalsaLio 图形中添加成员项。
     * 
     * @return JalsaLioNode
     */
    public JalsaLioNode AddImpl(){
        
        writeLog("JalsaLioNodes::Add");
        return null;
    }
}
