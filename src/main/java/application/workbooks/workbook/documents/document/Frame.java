/*
 * Exposes one text frame of a document to scripting code by forwarding to the FrameRecord it
 * wraps. Getters read straight from the record. Most setters write the record first and then call
 * apply. apply turns the record's frame attributes into an attribute set, applies it to the first
 * character of the frame's range, and then refreshes the editor's selection. The
 * distance-from-text setters only log, and their getters return 0.
 */
package application.workbooks.workbook.documents.document;

import application.IApplication;
import application.OfficeBaseImpl;
import application.workbooks.workbook.documents.Document;

import app.doc.util.TextEditor;
import app.attrs.AttributeSet2;
import app.style2.CellAttr;
import app.style2.AttrStyleManager;
import app.doc.model.DocumentModel;

import tools.graphics.shape.ShapeBase;
import vba.word.FrameRecord;

/**
 * 代表Document对象中的一个框架，例如，可以使用一个图片周围的矩形框文本
 */
public class Frame extends OfficeBaseImpl{
	
	private ShapeBase mShape;
	/**
	 * Backing record for every read and write; all getters return its values directly.
	 */
	private FrameRecord mFrame;
	
	public Frame(IApplication app,Object parent1,ShapeBase Shp,FrameRecord info){
		super(app,parent1);
		this.mShape = Shp;
		this.mFrame = info;
		
	}
	
	/**
	 * 复制
	 */
	public void copy(){
		writeDebugLog("Frame::copy");
		// Copy and cut act on the record's range rather than on the record itself, using
		// setRangeFlags and setRangeMarks respectively.
		this.mFrame.getRange().setRangeFlags();
	}
	
	/**
	 * 剪切
	 */
	public void cut(){
		writeDebugLog("Frame::cut");
		this.mFrame.getRange().setRangeMarks();
	}
	
	/**
	 * 删除
	 */
	public void delete(){
		writeDebugLog("Frame::delete");
		this.mFrame.delete();
	}
	
	/**
	 * 选择
	 */
	public void select(){
		writeDebugLog("Frame::select");
		this.mFrame.select();
	}
	
	/**
	 * 应用修改之后的属性
	 */
	private void apply(){
		// Editor and start offset both come from the frame's range, so the attributes land at the
		// frame's anchor position in the document that range belongs to.
		TextEditor editor =  mFrame.getRange().getTextEditor();
		long offset = mFrame.getRange().getStart();
		DocumentModel model = editor.getDocument();
		
		// The cast requires the model's style manager to be an AttrStyleManager; any other type
		// throws ClassCastException here.
		AttrStyleManager as = (AttrStyleManager)model.getStyleManager();
		CellAttr ca = mFrame.getFrameAttr();
		AttributeSet2 attrs = new AttributeSet2();
		// Copies the record's current CellAttr into a fresh attribute set, so apply must run after
		// the record has been updated.
		as.setCellAttr(attrs, ca);
		// Length 1: with a range starting at offset 40, only the character at 40 receives the
		// attributes.
		model.applyAttributes(offset, 1, attrs);
		
		editor.refreshSelection();
	}
	
	/**
	 * 设置框架的高度
	 * @param height 框架的高度
	 */
	public void setHeight(float height){
		writeDebugLog("Frame::setHeight("+height+")");
		// The record is updated before apply because apply reads the frame attributes back from
		// it; reversing the order would apply the old height.
		mFrame.setHeight(height);
		apply();
	}
	
	/**
	 * 获取框架的高度
	 * @return height 框架的高度
	 */
	public float getHeight(){
		writeDebugLog("Frame::getHeight");
		return this.mFrame.getHeight();
	}
	
	/**
	 * 设置框架的宽度
	 * @param width 框架的宽度
	 */
	public void setWidth(float width){
		writeDebugLog("Frame::setWidth("+width+")");
		mFrame.setWidth(width);
		apply();
	}
	
	
	/**
	 * 获取框架的宽度
	 * @return width 框架的宽度
	 */
	public float getWidth(){
		writeDebugLog("Frame::getWidth");
		return this.mFrame.getWidth();
	}
	
	/**
	 * 获取确定框架中文本如何与框架边框进行格式化的值
	 * @return 文本与边框的规则
	 */
	public int getHeightRule(){
		writeDebugLog("Frame::getHeightRule");
		return mFrame.getHeightRule();
	}
	
	/**
	 * 设置框架中文本如何与边界进行格式化
	 * @param rule 文本与边框的规则
	 */
	public void setHeightRule(int rule){
		writeDebugLog("Frame::setHeightRule("+rule+")");
		mFrame.setHeightRule(rule);
		apply();
	}
	
	/**
	 * 设置从关联框架到周围文本之间的水平间距（暂不生效）
	 * @param space 文本间的水平间距
	 */
	public void setHorizontalDistanceFromText(float space){
		// The value is only logged and discarded, so getHorizontalDistanceFromText keeps returning
		// 0.
		writeDebugLog("Frame::setHorizontalDistanceFromText("+space+")");
	}
	
	/**
	 * 返回从关联框架到周围文本之间的水平间距（始终为0）
	 * @return space 文本间的水平间距
	 */
	public float getHorizontalDistanceFromText(){
		writeDebugLog("Frame::getHorizontalDistanceFromText");
		return 0;
	}
	
	/**
	 * 设置框架相对于在框架的水平位置一个有节制的点的水平位置
	 * @param position 框架的水平位置
	 */
	public void setHorizontalPosition(float position){
		writeDebugLog("Frame::setHorizontalPosition("+position+")");
		// As with the size setters, apply follows the record update so the new position is written
		// into the document model.
		mFrame.setHorizontalPosition(position);
		apply();
	}
	
	/**
	 * 返回框架的水平位置
	 * @return position 框架的水平位置
	 */
	public float getHorizontalPosition(){
		writeDebugLog("Frame::getHorizontalPosition");
		return this.mFrame.getHorizontalPosition();
	}
	
	/**
	 * 指定相关框架与其周围的文本间的垂直间隙（暂不生效）
	 * @param space 文本间垂直间距
	 */
	public void setVerticalDistanceFromText(float space){
		// As in the horizontal case, the value is only logged.
		writeDebugLog("Frame::setVerticalDistanceFromText("+space+")");
	}
	
	/**
	 * 返回相关框架与其周围的文本间的垂直间隙（始终为0）
	 * @return space 文本间垂直间距
	 */
	public float getVerticalDistanceFromText(){
		writeDebugLog("Frame::getVerticalDistanceFromText");
		return 0;
	}
	
	/**
	 * 设置框架相对于在框架的垂直位置一个有节制的点的垂直位置
	 * @param position 框架的垂直位置
	 */
	public void setVerticalPosition(float position){
		writeDebugLog("Frame::setVerticalPosition("+position+")");
		mFrame.setVerticalPosition(position);
		apply();
	}
	
	/**
	 * 返回框架相对于在框架的垂直位置一个有节制的点的垂直位置
	 * @return position 框架的垂直位置
	 */
	public float getVerticalPosition(){
		writeDebugLog("Frame::getVerticalPosition");
		return this.mFrame.getVerticalPosition();
	}
	
	/**
	 * 指定，当文本移动时，框架是否移动
	 * @param lock 锁住框架的锚点
	 */
	public void setLockAnchor(boolean lock){
		writeDebugLog("Frame::setLockAnchor("+lock+")");
		// The lock flag also goes through apply, so it is applied as an attribute at the frame's
		// start like the geometry values.
		this.mFrame.setLockAnchor(lock);
		apply();
	}
	
	/**
	 * 当文本移动时，判断框架是否移动
	 * @return lock 是否锁定
	 */
	public boolean isLockAnchor(){
		writeDebugLog("Frame::isLockAnchor");
		return this.mFrame.isLockAnchor();
	}
	
	/**
	 * 获取关联框架的文本区
	 * @return range 关联框架的文本区
	 */
	public TextRange getRange(){
		writeDebugLog("Frame::getRange");
		// A new TextRange wrapper is built on each call; the parent must be a Document or the cast
		// throws ClassCastException.
		return new TextRange(mFrame.getRange(),(Document)this.getParent());
	}
	
	/**
	 * 获取框架相对水平位置的返回值
	 * @return 框架相对水平位置的返回值
	 */
	public int getRelativeHorizontalPosition(){
		writeDebugLog("Frame::getRelativeHorizontalPosition");
		// Returns the record's int code unchanged, with no mapping or range check here.
		return mFrame.getRelativeHorizontalPosition();
	}
	
	/**
	 * 设置框架相对水平位置的返回值
	 * @param position 框架相对水平位置的返回值
	 */
	public void setRelativeHorizontalPosition(int position){
		writeDebugLog("Frame::setRelativeHorizontalPosition("+position+")");
		mFrame.setRelativeHorizontalPosition(position);
		apply();
	}
	
	/**
	 * 获取框架相对垂直位置的返回值
	 * @return value 框架相对垂直位置的返回值
	 */
	public int getRelativeVerticalPosition(){
		writeDebugLog("Frame::getRelativeVerticalPosition");
		return mFrame.getRelativeVerticalPosition();
	}
	
	/**
	 * 设置框架相对垂直位置的返回值
	 * @param position 框架相对垂直位置的返回值
	 */
	public void setRelativeVerticalPosition(int position){
		writeDebugLog("Frame::setRelativeVerticalPosition("+position+")");
		mFrame.setRelativeVerticalPosition(position);
		apply();
	}
	
	/**
	 * 指定框架中的文本是否是折叠
	 * @param textwrap 文本是否是折叠
	 */
	public void setTextWrap(boolean textwrap){
		writeDebugLog("Frame::setTextWrap("+textwrap+")");
		mFrame.setTextWrap(textwrap);
		apply();
	}
	
	/**
	 * 判断框架中的文本是否是折叠
	 * @return textwrap 文本是否是折叠
	 */
	public boolean isTextWrap(){
		writeDebugLog("Frame::isTextWrap");
		return mFrame.isTextWrap();
	}
	
	/**
	 * 获取确定框框中文本如何与框架的垂直边框进行校准的值
	 * @return 文本与边的对齐形式
	 */
	public int getWidthRule(){
		writeDebugLog("Frame::getWidthRule");
		return mFrame.getWidthRule();
	}
	
	/**
	 * 设置框架中文本如何与边界进行格式化
	 * @param rule 文本与边框的规则
	 */
	public void setWidthRule(int rule){
		writeDebugLog("Frame::setWidthRule("+rule+")");
		mFrame.setWidthRule(rule);
	}
	
}
