/*
 * Hands out CommandBinding objects for a document handle, one per view. A single-view handle has
 * only its primary body; otherwise a secondary body is offered at index 1.
 */
package app.control;

import app.api.macro.WindowFormat;
import app.api.macro.WindowSettings;
import emo.file.print.DocumentHandle;

public class CommandBindingProvider implements WindowSettings {
    private DocumentHandle target;
	
	public CommandBindingProvider(DocumentHandle component){
		this.target = component;
	}
	
	/**
	 * 返回关键文档 对象中绑定多命令对象的指定索引值的多命令绑定对象。由于编辑器上下文中的执行命令需要
	 * 支持同时对多个关键文档对象执行并且对这些作用的对象返回值进行综合判断，因此需要和关键文档的对象
	 * 建立关联并且同时执行相应同名命令。
	 * 
	 * @param index 绑定命令对象的索引值
	 * @return 绑定多命令对象
	 */		
	@Override
	public WindowFormat getBinding(int index){
		int count = getBindingCount();
		// Indexes from 0 up to and including the count are accepted. With two views, 0 and 2 give
		// the primary body and 1 the secondary; with one view, 0 and 1 both give the primary.
		if(index<0 || index>count){
		    return null;
		}
		if(!target.isSingleView() && index==1){
		    return new CommandBinding(target, target.getSecondaryBody());
		}
		return new CommandBinding(target, target.getPrimaryBody());
	}
	
	/**
	 * 返回 关键文档对象中绑定多命令对象的数目。
	 * 
	 * @return 绑定多命令对象的数目
	 */		
	@Override
	public int getBindingCount(){
		return target.isSingleView() ? 1 : 2;		
	}
}
