/*
 * Exposes the items vector to Swing as a list model with one element per vector slot, so its size
 * counts every slot of the flat triples rather than one per value.
 */
package app.filter.view;

import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 * 自定义筛选列表模型 
 */
class FilterListModel extends AbstractListModel{
	
	/**
	 * 筛选按钮上下文信息对象
	 */
   private final DropDownList owner;  
   
   /**
    * 数据项列表
    */
   private final Vector items;  
   
    
	FilterListModel(DropDownList owner, Vector items ) {  		
		this.owner = owner;   
		this.items = items;
	}

	/**
	 * 获取项总数
	 */
	@Override
	public int getSize() {
		return this.items.size();
	}

	/**
	 * 获取指定项
	 */
	@Override
	public Object getElementAt(int index) {
		return this.items.get(index);
	}

}
