/*
 * Keeps a spreadsheet cell's value together with an integer attribute index that the inherited
 * Cell behaviour lacks. The with* methods return this object when nothing changes and otherwise
 * fetch a cell from CellPool. When a cell is copied between two different sheets, adjust
 * re-creates its attribute in the target attribute table and reapplies the source format. getBytes
 * writes the base cell bytes and then appends the attribute bytes from the target's attribute
 * table.
 */
package emo.spreadsheet;

import game.commonkit.CellPool;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import style.gallery.StyleGallery;
import app.storage.ByteWriter;

/**
 * 继承普通单元格，维护带属性的单元格；
 */
public class AttributeCell extends Cell{

	/**
	 * 属性索引
	 */
	public int attrIndex;
	
	/**
	 * 返回数据类型；
	 */
	public int getAttrType(){
		// The same constant is passed as the attribute kind to AttrTable.copyAttr and to toBytes
		// below, so those calls stay in step with this type.
		return 268435484;
	}

	@Override
	public int getLevel() {
		// The level is the attribute index itself.
		return attrIndex;
	}
	
	/**
     * 创建一个空白数据的单元；
     */
    public AttributeCell(){
        super(null);
    }
    
    public AttributeCell(Object value){
    	super(value);
    }
    
	@Override
	public int getAttrIndex() {
		return attrIndex;
	}
	
	/**
     * 创建一个包含属性索引的空白数据的单元；
     */
    public AttributeCell(int attrIndex){
        this.attrIndex=attrIndex;
    }
    
    /**
     * 设置数据和属性索引
     * @param attrIndex 属性索引
     */
    public AttributeCell(Object value, int attrIndex){
        super();
        this.value=value;
        this.attrIndex=attrIndex;
    }
    
	/**
	 * 以当前数据和属性索引建立带样式的单元，返回其指定行列的子单元；
	 */
	public CellData subCell(int row, int col){
		// A StyledCell is built from the current value and index, and it decides the sub-cell.
		return new StyledCell(getValue(),attrIndex)
			.subCell(row,col);
		
	}
	
	/**
	 * 返回最大长度; 带属性的单元使用 {@link Integer#MAX_VALUE}
	 * @param length int 长度
	 * @return int 最大长度
	 */
	public int getMaxExtent(int length){
		return Integer.MAX_VALUE;
	}
	
	/**
     * 返回一个让数据单元不为null的数据单元；
     * @return CellData
     */
    public CellData normalize(int length){
        return this;
    }
    
    /**
     * 返回属性索引为<code>@attrIndex</code>的单元；索引相同时返回此单元，否则从单元池取得；
     */
	public CellData withAttribute(int attrIndex){
		// Example: with index 3, a request for 3 returns this object, while a request for 5
		// returns a pooled cell with the same value and index 5.
		return this.attrIndex!=attrIndex?CellPool.findOrCreateCell(value,attrIndex):this;
	}

    /**
     * 返回一个数据等于参数<code>@data</code>，属性与此单元相同的单元数据对象；数据相同时返回此对象；
     */
    public CellData withValue(Object data){
        // The values are compared by reference, not equals, so an equal but distinct object still
        // yields a pooled cell.
        return getValue()!=data?CellPool.findOrCreateCell(data,attrIndex):this;
    }
    
    /**
     * 返回一个数据等于参数<code>@data</code>，属性等于<code>@attrIndex</code>的单元数据对象；若此两项都相等，则返回此对象；
     */
    public CellData withValueAndAttr(Object data,int attrIndex){
        return data!=getValue()||attrIndex!=this.attrIndex?
        		CellPool.findOrCreateCell(data,attrIndex):this;
    }
    
    public String toString(){
    	return super.toString()+",attribute index:"+attrIndex;
    }
    
    /**
     * 数据相同且属性相同认为有相同的
     */
    public boolean equals(Object o){
    	// Both the inherited value equality and an identical attribute index are required.
    	if (super.equals(o) && this.attrIndex==((AttributeCell)o).attrIndex)return true;
    	return false;
    }
    
    public int getDoorsObjectType(){
    	return 2822144;
    }
    
    public int getInternalType(){
		//先拿到值
		Object data = getValue();
		if(data instanceof Long){
			// The long is compared with its int cast: 5L matches and takes the first constant,
			// while 5000000000L is changed by the cast and takes the second.
			if (((Long)data).longValue()==((Long)data).intValue())
				return 38916;
			return 38914;
		}else if(data instanceof Double){
			return 38918;
		}else if(data instanceof SheetStorage){
			return 38920;
		}else if(data instanceof String){
			return 38925;
		}
		// Any other value type falls back to the same constant that getDoorsObjectType returns.
		return 2822144;
		
    }

	@Override
	public boolean isValueNull() {
		// Only index -1 counts here, so a cell with index 0 and no value is not null-valued.
		if(attrIndex == -1 && super.isValueNull()){
			return true;
		}
		return false;
	}

	@Override
	public CellData toEmptyCell() {
		// The value is dropped but the attribute index is kept.
		return CellPool.findOrCreateCell(null,attrIndex);
	}
	
	/**
	 *  克隆当前对象；
	 *  @return Object
	 */
	public Object clone(){
		return super.clone();
	}
	
	public DoorsObject clone(DoorData source,int sl,DoorData target,int tl,int length){
		// Cloning is an adjust with isEmoFormat false.
		return adjust(source, sl, target, tl, length, false);
	}
	
	public DoorsObject adjust(DoorData source,int sl,DoorData target,int tl,int length, boolean isEmoFormat){
		Cell cell=(Cell)super.adjust(source, sl, target, tl, length, isEmoFormat);
		//保留属性
		SpreadsheetView otherView = ((SheetModel2)source.duplicate()).getSheet();
		SpreadsheetView thisView = ((SheetModel2)target.duplicate()).getSheet();
		int attrIndex=this.attrIndex;
		// The attribute is only moved when source and target belong to different sheets and the
		// index is at least 1; otherwise the original index is kept.
		if(otherView != thisView && attrIndex >= 1){
			//找到外部源模型的单元样式
			attrIndex = AttrTable.copyAttr(otherView.getDocument().getAttrTable(), 
					thisView.getDocument().getAttrTable(), 268435484, this.attrIndex,0);
			target.getBinder().getAttrTable();
			// The line index is read before withFormat changes the index, so that it can be
			// written back onto the result afterwards.
			int flag = StyleGallery.getCachedLineIndex(thisView.getDocument().getAttrTable(), attrIndex);
			// The format that the source sheet flags hold for the original index is applied to the
			// copied index in the target sheet.
			attrIndex = thisView.getSheetFlags().withFormat(attrIndex, otherView.getSheetFlags().getFormatOf(this.attrIndex));
			//恢复边线
			if(flag>0){
				attrIndex = StyleGallery.setCachedLineIndex(thisView.getDocument().getAttrTable(), attrIndex, flag);
			}
		}
		// The base-adjusted cell receives the final index.
		return (DoorsObject)cell.withAttrIndex(attrIndex);
	}

	/**
	 * Works like adjust, but the caller passes both views, and the cached line index is not
	 * restored.
	 */
	public DoorsObject adjustWithStyles(DoorData source,int sl,DoorData target,int tl,int length,
													boolean isEmoFormat,SpreadsheetView otherView, SpreadsheetView thisView){
		Cell cell=(Cell)super.adjust(source, sl, target, tl, length, isEmoFormat);
		//保留属性
		int attrIndex=this.attrIndex;
		if(otherView != thisView && attrIndex >= 1){
			//找到外部源模型的单元样式
			attrIndex = AttrTable.copyAttr(otherView.getDocument().getAttrTable(), 
					thisView.getDocument().getAttrTable(), 268435484, this.attrIndex,0);
			attrIndex = thisView.getSheetFlags().withFormat(attrIndex, otherView.getSheetFlags().getFormatOf(this.attrIndex));
		}
		return (DoorsObject)cell.withAttrIndex(attrIndex);
	}

	public void dispose(){
		super.dispose();
	}

	@Override
	public boolean isEmpty() {
		// Any index above 0 counts as a non-empty attribute, unlike isValueNull which tests -1.
		if (!super.isEmpty() || attrIndex >0){
			return false;
		}
		return true;
	}
	
	public byte[] getBytes(DoorData target,int tl){
		byte[] bytes = super.getBytes(target, tl);
		ByteWriter lw =new ByteWriter();
		// Base bytes are skipped when null, leaving only the attribute bytes.
		if (bytes != null) {
			lw.write(bytes);
		}
		// The attribute bytes come from the target's attribute table at offset tl and follow the
		// base bytes.
		byte[] atrrBytes = target.getBinder().getAttrTable().toBytes(268435484, 
				attrIndex, false, tl);

		if(atrrBytes != null){
			lw.write(atrrBytes);

		}

		return lw.toByteArray();
	}

	@Override
	public int getSpanCount() {
		// This cell always spans one unit.
		return 1;
	}
}
