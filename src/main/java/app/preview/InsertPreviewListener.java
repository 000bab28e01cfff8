/*
 * Applies a pending insert preview when fired. It stops the shared preview timer, then, if the
 * text-box state is nonzero, sends change code 11 for the selected shapes that pass the insertable
 * check. Next it applies each nonempty range in ranges to the document and finally adjusts layout
 * or scroll mode. update swaps the pane and ranges between firings, and clear releases them.
 */
package app.preview;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.attrs.ChangeEvent2;
import app.editor.input.DocumentPane;
import app.editor.input.DocumentViewUtils;
import app.layout4.CommandRunner;
import app.layout4.LayoutUtil;
import game.commonkit.ShapeObjectUtils;
import app.doc.model.DocumentModel;
import layout.border.BorderUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * @Description 处理插入功能预览
 */
class InsertPreviewListener implements ActionListener{

	private DocumentPane view;
	private long[] ranges;
	protected InsertPreviewListener(DocumentPane dp,long[] ranges){
		this.view = dp;
		this.ranges = ranges;
	}
	/**
	 * Re-points this listener at a new pane and ranges so one instance can be reused.
	 */
	final void update(DocumentPane dp,long[] ranges){
		this.view = dp;
		this.ranges = ranges;
	}
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		PreviewController.timer.stop();
		//处理插入预览
		IShapeMediator mediator = view.getShapeMediator();
		DocumentModel document = view.getDocument();
		
		boolean isInsert = false;
		ISolidObject[] canvases = mediator.getSelectedObjects(2);
		if (mediator != null && canvases != null) {
			if (mediator.getTextBoxState() != 0) {
				// Groups are flattened so each member shape is checked for insertion.
				canvases = ShapeObjectUtils.flattenGroupArray(mediator.getSelectedObjects(2));
				//如果是插入SmartArt, 选择的是总的画布，则需要获取到他的孩子节点，进行插入
				if(canvases.length == 1 && canvases[0].isJalsaLioCan()) {
					canvases = canvases[0].getDirectChild();
				}
				//如果有可以进行插入的数组。
				if(BorderUtil.isInsertable(view.getEditorContext(), canvases)){
					mediator.fireChangeEvent(canvases, true, 11);					
					// A successful shape insert later skips markOutOfView.
					isInsert = true;					
					if(PreviewController.debug){
						System.out.println("即时预览 *** fireViewUpdate INSERT ******    ");
					}
				}
			}
		}
		if (ranges != null) {
			//是否在此次的渲染时，加入了内容。
			boolean isNew = false;			
			// ranges[0] holds the pair count, and pair i sits at indexes 2i and 2i+1 as start and
			// end; e.g. {1, x, 10, 15} gives off 10 and length 5.
			for (int i = 1; i <= (int) ranges[0]; i++) {
				long off = ranges[2 * i];
				long len = ranges[2 * i + 1];
				// Equal start and end means an empty range, so no event is created.
				if(off == len){
					continue;
				}
				ChangeEvent2 addEvent = null;
				isNew = true;

				addEvent = new ChangeEvent2(document, off, len - off, 4, 0);
				document.applyChange(addEvent);
				// Modes 1 and 2 notify listeners directly instead of recording undo history.
				if (view.getMode() != 0x1  && view.getMode() != 0x2) {
					view.getViewFactory().getHistory().addEvent(addEvent);
				}else {
					//通知渲染
					document.fireChangedUpdate(addEvent);
				}

			}
			if (view.getScrollMode() > 0) {
				// 选中的是SmartArt时，对当前画布重新布局
				if (view.getRenderState() != null
						&& view.getRenderState().getOwner() != null
						&& canvases != null && canvases.length > 0
						&& canvases[0].isJalsaLio()) {
					ISolidObject current_canvas = mediator
							.getCurrentCanvas();
					if (current_canvas != null
							&& current_canvas.isJalsaLioCan()) {
						CommandRunner runner = CommandRunner.getInstance(view.mainControl);
						if (runner != null) {
							((LayoutUtil) runner.getSelectionHandler()).layoutJalsaLio(
									current_canvas, mediator, false);
						}								
					}
				}				
				
				if (!isInsert) {
					DocumentViewUtils.markOutOfView(view);
				}				
			} else if (view.getScrollMode() == -0x1) {
				view.setScrollMode(0x0);
			}
		}
		
	}
    protected void clear(){
    	view = null;
    	ranges = null;
    }
}
