/*
 * Records one edited span of text as a half-open offset range [startOffset, endOffset), together
 * with an event type, the originating event and any linked layout objects. A range is built from
 * the first event of its area. It is then widened by merge for each later event whose offset
 * shares the same high 32 bits. Merging clears the stored event, and isConsumed reports exactly
 * that. EventRangeList decides which range each event goes to.
 */
package app.editor.input;

import app.doc.model.TextEvent;
import app.attrs.ChangeEvent2;

import emo.interfaces.graphics.ISolidObject;

/**
 * 自定义描述文本编辑范畴对象.
 * 
 * @see EventRangeList
 */
final class EventRange {

    /**
     * 记录编辑开始位置起点.
     */
    private long startOffset;

    /**
     * 记录编辑范畴结尾位置.
     */
    private long endOffset;

    /**
     * 编辑操作类型
     */
    private int eventType;

    /**
     * 如果此段关联文本有关联关系,该成员记录改动关联的所有对象.
     */
    ISolidObject[] layoutObjects;
    
    /**
     * 记录原始生成事件
     */
    private TextEvent pendingEvent;

    /**
     * 用编辑事件创建范畴对象.
     * 
     * @param ev 编辑事件
     */
    EventRange(TextEvent ev) {
        this.startOffset = ev.getOffset();
        this.endOffset = ev.getOffset() + ev.getLength();
        
        int type = ev.getType();
        // Types 16, 32 and 64 are kept as they are. Any other type requires ev to be a
        // ChangeEvent2, and since eventType still holds its default 0 here, combineType is given
        // 0.
        if (type == 16 || type == 32 || type == 64) {
        	eventType = type;
        	
		} else {
			ChangeEvent2 cev = (ChangeEvent2) ev;
			eventType = cev.combineType(this.eventType);
		}

        pendingEvent = ev;
    }

    /**
     * 获取起始偏移量.
     */
    final long getStartOffset() {
        return startOffset;
    }

    /**
     * 获取结束偏移量.
     */
    final long getEndOffset() {
        return endOffset;
    }

    /**
     * 获取当前数据范畴的长度.
     */
    final long getLength() {
        // For a range [10, 25) this gives 15.
        return endOffset - startOffset;
    }

    /**
     * 获取编辑类型.
     */
    final int getEventType() {
        return eventType;
    }
    
    
    /**
     * 获取原始编辑事件
     */
    final TextEvent getPendingEvent() {
    	return pendingEvent;
    }

    
    /**
     * 判断当前编辑范畴是否已经被应用.
     */
    final boolean isConsumed(){
    	// A range counts as consumed once merge has cleared pendingEvent; a freshly built range is
    	// not consumed.
    	if(pendingEvent==null){
    		return  true;
    	}
    	
    	return false;
    	
    }
    
    /**
     * 判断给定的编辑事件是否与当前范畴位于同一区域.如果位于同一个区域则返回<code>true</code>
     * 
     * @param ev
     */
    final boolean isSameArea(TextEvent ev) {
        long offset = ev.getOffset();
        // Masking off the low 32 bits keeps only the area part of an offset: 0x100000005 and
        // 0x1FFFFFFFF both give 0x100000000, so they lie in the same area.
        long anotherArea = offset & ~0xffffffffL;
        long area = this.startOffset & ~0xffffffffL;

        if (anotherArea != area) {
            return false;
        }
        return true;
    }

    /**
     * 将给定的编辑事件合并到当前{@link EventRange}对象. <br>
     * 
     * 如果给定的编辑事件与当前范畴位于同一区域, 合并后返回<code>true</code>,否则返回
     * <code>false</code>
     * 
     * @param ev
     */
    final boolean merge(TextEvent ev) {
        // 比较两个对象是否在相同的区域.
        if (isSameArea(ev)) {
            long offset = ev.getOffset();
            long length = ev.getLength();
            int style = ev.getType();
            
        	long ev_end = offset + length;
            // 直接调整对象的起始位置.
            if (offset < this.startOffset) {
                this.startOffset = offset;
            }

            // 直接调整对象的结束位移.
            if (ev_end >= this.endOffset) {
                this.endOffset = ev_end;
            }

            // 合并生成的Layout对象;
            ISolidObject[] objs = ev.getLayoutObjects();
            // Layout objects are appended, not deduplicated. The first non-null array is stored by
            // reference; later ones are copied together with it into a fresh array.
            if (objs != null) {
                if (this.layoutObjects == null)
                    this.layoutObjects = objs;
                else {
                    ISolidObject[] toPut = new ISolidObject[layoutObjects.length + objs.length];
                    System.arraycopy(this.layoutObjects, 0, toPut, 0, layoutObjects.length);
                    System.arraycopy(objs, 0, toPut, layoutObjects.length, objs.length);
                    this.layoutObjects = toPut;
                }
            }

            // 转换事件类型.
            if (style == 1) {
                this.endOffset += length;
            }

            int type = ev.getType();
            // Here only 16 and 64 replace the type. Every other type, including 32, is combined
            // with the current type through ChangeEvent2.combineType.
            if (type == 16 || type == 64) {
				eventType = type;
			} else {
				ChangeEvent2 cev = (ChangeEvent2) ev;
				eventType = cev.combineType(this.eventType);
			}
            
            // Clearing the event marks the range as consumed for isConsumed.
            this.pendingEvent = null;
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuffer bf = new StringBuffer();
        bf.append("startOffset: " + startOffset);
        bf.append(" endOffset: " + endOffset);
        bf.append(" eventType: " + eventType);
        bf.append("area: " + (this.startOffset & ~0xffffffffL));
        bf.append(" layoutObjForLink: " + layoutObjects);

        return bf.toString();
    }
}
