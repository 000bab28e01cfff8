/*
 * Drop target that autoscrolls its component only while the given DragDropHandler reports a drag:
 * insets and scroll points come from, or go to, that handler. DropTarget's autoscroll hooks create
 * an AutoscrollHelper, feed it points, then stop and drop it.
 */
package emo.system;

import java.awt.Insets;
import java.awt.Point;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;

import javax.swing.JComponent;

public class AutoscrollDropTarget extends DropTarget{

		DragDropHandler autoscroller;
		AutoscrollHelper ascroll;
		public AutoscrollDropTarget(JComponent comp, DropTargetListener dtl,
			DragDropHandler dds){
			super(comp, dtl);
			autoscroller = dds;
		}
		/**
		 * Outside a drag this returns null rather than insets.
		 */
		public Insets getAutoscrollInsets(){
			if (autoscroller.isDragging())
				return autoscroller.getDragInsets();
			return null;
		}
		public void updateScrollPoint(Point pt) {
			autoscroller.setDragPoint(pt);
		}
		protected AutoscrollHelper createAutoscroll(DragDropHandler par, Point pt){
			return new AutoscrollHelper(par, pt);
		}
		protected void initializeAutoscrolling(Point pt){
			// Autoscroll never starts unless the handler reports a drag in progress.
			if(!autoscroller.isDragging())return;
			if(ascroll==null)
				ascroll = createAutoscroll(autoscroller, pt);
			else{
				// The previous helper is stopped before replacing it, so only one helper runs at a
				// time.
				clearAutoscroll();
				ascroll = createAutoscroll(autoscroller, pt);
			}
		}
		protected void updateAutoscroll(Point pt){
			if(ascroll!=null)
				ascroll.updateScrollPoint(pt);
		}
		public void clearAutoscroll(){
			if(ascroll!=null){
				ascroll.stop();
				ascroll = null;
			}
		}
	}
