/*
 * Accumulates the offsets touched by successive edit events into one span. When an event belongs
 * to the same style area as the tracked frame, it applies a ChangeEvent2 of type 8 covering that
 * span to the frame. startOffset and spanLength equal -1 while nothing is pending. A successful
 * commit resets them, while a skipped commit leaves the span to grow with the next event. Start,
 * update and end events all take the same path.
 */
package app.editor.input;

import app.core.text.edit.EditListener;
import app.doc.model.TextEvent;
import app.doc.util.EditorHelper;
import app.attrs.ChangeEvent2;
import app.doc.util.TextEditor;
import app.text.layout3.TextFrame;
import app.style2.WpDocument;
import app.link.PasteLinkUtil;

import java.awt.Component;

/**
 * 链关联文本的编辑跟踪器
 * 
 * <p>在链接模式中，跟踪各链关联文本对象的编辑操作，并向目标文本同步关联文本片断内容.
 */
public class LinkEditTracker implements EditListener{
    
    private TextFrame cursor;
    private long startOffset = -1;
    private long spanLength = -1;
    private boolean active;

    /**
     * 创建关联文档编辑跟踪器
     * 
     * @param owner 关联文档起点Frame
     */
    public LinkEditTracker(TextFrame owner, TextContent data) {
        cursor = owner;
    }
    
    public void setCursor(TextFrame c) {
        cursor = c;
    }
    
    public TextFrame getCursor(){
        return cursor;
    }
    
    @Override
    public void onEditStart(TextEvent ev) {
        commitEdit(ev);
    }
      
    @Override
    public void onEditUpdate(TextEvent ev){
        commitEdit(ev);
    }
    
    /**
     * 在对象编辑完成操作时，提交更新关联文本
     */
    @Override
    public void onEditEnd(TextEvent ev)
    {
        commitEdit(ev);
    }
    
    /**
     *  提交关联文本改动
     *  
     *  @param ev 编辑事件
     */
    private void commitEdit( TextEvent ev){
        // The span is extended before any check, so events rejected below still count toward the
        // next commit.
        extendRange( ev.getOffset(), ev.getLength());
        // Nothing is committed while a paste-link operation is busy or no frame is set.
        if(cursor!=null && PasteLinkUtil.getPasteBusy()==false){
            if(isSameTarget(ev) ==false){
                return;
            }
                
            Component orgin = cursor.getComponent();
                
            // A locked TextEditor host keeps the span pending rather than dropping it.
            if( ((orgin instanceof TextEditor))
                    && ((TextEditor)orgin).isLocked() )
                return;
            
            WpDocument doc = (WpDocument)cursor.getHost();
            ChangeEvent2 cev = new ChangeEvent2(doc, startOffset,
                    spanLength, 8, 0);
            
            {
                cursor.onEventApply(cev);
            }

            reset();
        }
    }
    
    /**
     * 将编辑范围扩展到包含给定范围
     */
    private void extendRange(long offset, long length) {
        long ts = startOffset, pe = startOffset + spanLength;
        
        // From the empty state ts is -1 and pe is -2, so start is -1 for any offset of at least
        // -1; the offset then becomes the new start and span equals length. With start 10 and span
        // 5, an edit at 3 of length 2 gives start 3, end 15, span 12.
        long start = Math.min(ts,offset), end = Math.max(pe,offset+length);
        if(start == -1)
            startOffset = offset;
        else
            startOffset = start;
        
        spanLength = end - startOffset;
    }
    
    @Override
    public void onActiveChanged(boolean b) {
    }
    
    @Override
    public void selectAll() { 
        if(cursor == null)
            return;
        WpDocument doc = (WpDocument)cursor.getHost();
        long end = doc.getAreaEnd(0);
        // Applies a change over the whole first area regardless of the pending span, which is left
        // untouched.
        ChangeEvent2 cev = new ChangeEvent2(doc, 0, end, 8, 0);        
		cursor.onEventApply(cev);
    }
    /**
     * 复位所有编辑范畴数据
     */
    @Override
    public void reset() {
        startOffset = -1;
        spanLength = -1;
    }
    
    @Override
    public boolean isAccepting() {
        return true;
    }

    @Override
    public void onClose() {
    }
    
    /**
     * 同步编辑事件
     */
    @Override
    public void forwardEvent(TextEvent ev){
        // Unlike commitEdit, this passes the original event on unchanged through onEventChange.
        if(cursor!=null && isSameTarget(ev))
            cursor.onEventChange(ev);
    }
    
    private boolean isSameTarget(TextEvent ev){
        if(cursor!=null && cursor.getHost()!=null ){
            // The event matches when EditorHelper gives the same style index for the frame's start
            // and for the event offset. With no frame or no host, the event never matches.
            if(EditorHelper.getStyleIndex(cursor.getStartOffset(cursor.getHost())) 
                        != EditorHelper.getStyleIndex(ev.getOffset()))
                    return false;
        }else 
            return false;
        
        return true;
    }

	@Override
	public void setActive(boolean b) {
		active = b;
	}

	@Override
	public boolean isActive() {
		return active;
	}
}
