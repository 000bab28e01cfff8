package app.slide.view;

import app.imagecache.DocumentModel;
import app.slide.layout.SheetModel;

import java.awt.Cursor;
import java.awt.Image;

/**
 * 界面模块类的必须实现的的接口
 */
public interface ViewHost {
	/**
	 * 界面是否忙
	 * @return boolean
	 */
	boolean isBusy();
	/**
	 * 设置界面是否忙
	 * @param isFocusable boolean
	 */
	void setBusy(boolean isFocusable);
	
	/**
	 * 获取幻灯片区域指定索引的元素
	 * @param index int
	 * @return SheetModel
	 */
	SheetModel getItem(int index);
	
	/**
	 * 获取指定行列点的元素
	 * @param row int
	 * @param col int
	 * @return SheetModel
	 */
	SheetModel getItemAt(int row, int col);
	
	/**
	 * 返回幻灯片总数
	 * @return int
	 */
	 public int getItemCount();
	 /**
	  * 获取当前选中的幻灯片索引
	  * @return int
	  */
	 public int getSelectionIndex();
	 
	 /**
	  * 设置幻灯片区域指定位置的缩略图
	  * @param index int
	  * @param thumbNail Image
	  * @return boolean
	  */
	 public boolean setItemImage(int index, Image thumbNail);
	 /**
	  * 设置幻灯片区域在指定点的缩略图
	  * @param row int
	  * @param col int
	  * @param thumbNail Image
	  * @return boolean
	  */
	 public boolean setItemImageAt(int row, int col, Image thumbNail);
	 
	 /**
	  * Returns the host's current state code.
	  */
	 public int getState() ;
	 /**
	  * 设置当前的光标
	  * @param cursor Cursor
	  */
	 public void setCursor(Cursor cursor);
	 
	 /**
	  * Returns the cursor last set on the host.
	  */
	 public Cursor getCursor();
	 /**
	  * 返回幻灯片的DocumentModel
	  * @return DocumentModel
	  */
	 public DocumentModel getModel();
	 
}
