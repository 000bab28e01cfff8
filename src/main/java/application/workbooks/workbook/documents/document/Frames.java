/*
 * Wraps a FrameCollection and hands out new Frame wrappers for its records, each with this
 * collection's parent as its parent. add creates a record at the given range and looks up the
 * shape there; item maps a 1-based index onto the collection's 0-based records.
 */
package application.workbooks.workbook.documents.document;

import application.IApplication;
import application.OfficeBaseImpl;

import app.bridge.DocumentActions;
import tools.graphics.shape.ShapeBase;
import vba.word.FrameRecord;
import vba.word.FrameCollection;

/**
 * 代表Document对象中的框架集合
 */
public class Frames extends OfficeBaseImpl{
	
	private FrameCollection frames;
	
	/**
	 * 框架集合的构造方法
	 * @param app 应用程序对象
	 * @param parent1 父对象
	 * @param frames 框架集
	 */
	public Frames(IApplication app,Object parent1,FrameCollection frames){
		super(app,parent1);
		this.frames = frames;
	}
	
	/**
	 * 添加一个框架
	 * @param rng TextRange对象，框架将定位在这个TextRange对象中
	 * @return 新的框架
	 */
	public Frame add(TextRange rng){
		writeDebugLog("Frames::add("+rng+")");
		FrameRecord info = frames.add(rng.getMTextRange());
		ShapeBase Shp = DocumentActions.getShapeAt(rng.getMTextRange().getEditor(), rng.getMTextRange());
		return new Frame(this.getApplication(),this.getParent(),Shp,info);
	}
	
	/**
	 * 获取该集合中框架的数目
	 * @return 该集合中框架的数目
	 */
	public int getCount(){
		writeDebugLog("Frames::getCount");
		return frames.getCount();
	}
	
	/**
	 * 删除全部框架
	 */
	public void delete(){
		frames.delete();
	} 
	
	/**
	 * 获取特定的框架
	 * @param index 1基的框架索引号，越界时返回null
	 * @return Frame 框架
	 */
	public Frame item(int index){
		writeDebugLog("Frames::item("+index+")");
		// With 3 frames, indexes 0 and 4 return null, while index 3 reads record 2.
		if( (index < 1) || (index > getCount())){
			return null;
		}else{
			FrameRecord info = frames.getItem(index-1);
			// Unlike add, the shape here comes from the record's range and is cast to ShapeBase.
			ShapeBase Shp = (ShapeBase)info.getRange().getShape();
			return new Frame(this.getApplication(),this.getParent(),Shp,info);
		}
	}

}
