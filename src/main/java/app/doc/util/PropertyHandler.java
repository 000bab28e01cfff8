/*
 * Reacts to property changes for one bound text editor panel and routes them to protected hooks,
 * which have empty bodies here. bind must run first, since onPropertyChange dereferences the
 * panel. scheduleRefresh queues a refresh onto the Swing event thread by handing this handler and
 * the panel to a RefreshTask.
 */
package app.doc.util;

import app.pool.IntList;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import java.awt.geom.Point2D;

import javax.swing.SwingUtilities;

public class PropertyHandler {

	/** 目标面板实例 */
	protected TextEditor panel;
	
	/** 面板名称标识符 */
	protected String modeName;
	
	protected int startIndex;
    protected int endIndex;
    protected long startOffset;
    protected long endOffset;

    protected boolean dragging;
    protected ISolidObject solid;
    protected Point2D.Float point;
    protected boolean busy;
    protected int scale;

    protected IntList bufferA;
    protected IntList bufferB;
    protected IntList bufferC;
    protected AppContext2 context;//设置了值目前没有使用
    
    /**
     * 绑定目标面板实例和面板名称
     */
    public void bind(TextEditor panel, final String panelName) {
        this.panel = panel;
        // The context is taken from the panel at bind time; clearPanel drops it again.
        this.context = panel.getMainControl();

        this.modeName = panelName;
    }
    
    /**
     * 处理属性变更事件，根据参数controlKey执行相应操作
     */
    public void onPropertyChange(String controlKey, Object value1, Object value2) {
		// Every call, whatever the key, first resets the view status to 0 and hides the view.
		panel.getView().setStatus(0);
		panel.getView().setShowing(false);
        if (controlKey.equals("editArea")) {
            // editArea values must be Integers. Equal values return early. An old value of 1 calls
            // onEditAreaEnter, and a new value of 1 calls onEditAreaExit, so 1 to 0 runs only
            // onEditAreaEnter.
            int before = ((Integer) value1).intValue();
            int after = ((Integer) value2).intValue();
            if (before == after)
                return;
            if (before == 1) {
                this.onEditAreaEnter();
            }
            if (after == 1)
                this.onEditAreaExit();
            return;
        }
        if (controlKey.equals("viewMode")) {
            // viewMode values must be Strings, with a non-null old value. An unchanged value
            // returns early; otherwise the new value is tested against the two preview literals.
            String before = (String) value1;
            String after = (String) value2;
            if (before.equals(after))
                return;
            if(after == "preview enter") {
                this.onPreviewEnter();
            } else if (after == "preview exit ") {
                this.onPreviewExit();
            }
        }
    }
    
    public void attach() {
        this.onAttach();
    }
    
    public void detach() {
        this.onDetach();
    }
    
    private void onAttach() {
    	
    }

    private void onDetach() {
    	
    }
    
    public String getModeName() {
        return modeName;
    }

    protected void onEditAreaEnter() {
    	
    }

    protected void onEditAreaExit() {
    	
    }
    
    protected void onPreviewEnter() {
    	
    }

	protected void onPrepare(TextEditor panel) {
		
	}

	protected void scheduleRefresh(TextEditor panel) {
		// RefreshTask runs later on the event dispatch thread and refreshes only if the main
		// control status is 1 at that time.
		SwingUtilities.invokeLater(new RefreshTask(this, panel));
	}

    protected void refreshPanel(final TextEditor panel) {
    	
    }

	protected void onCommit(TextEditor panel) {
    	
    }
	
	protected void onPreviewExit() {
    	
    }

	protected void onRelease(TextEditor panel) {
    	
    }

	public void setDragging(boolean dragging) {
		this.dragging = dragging;
	}

	public void setPoint(Point2D.Float point) {
		this.point = point;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public long getStartOffset() {
		return this.startOffset;
	}

	public void setStartOffset(long offset) {
        // Setting an offset resets the matching index to 0.
        this.startIndex = 0;
		this.startOffset = offset;
	}

	public long getEndOffset() {
		return this.endOffset;
	}

	public void setEndOffset(long offset) {
		this.endIndex = 0;
		this.endOffset = offset;
	}
	
	/**
	 * 清除上下文引用
	 */
	public void clearPanel() {
		this.context = null;
	}
	
}
