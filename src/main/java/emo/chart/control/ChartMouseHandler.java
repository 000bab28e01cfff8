/*
 * Shows a right-click context menu on the active chart, chosen by which chart part reports itself
 * as movable. The first match in a fixed order wins: the owner gives menu 0, the axis, plot or
 * legend handles give 5, and the series, label, axis or grid handles give 14. Otherwise, cell
 * renderers under edit and visible series items each bring up menu 15. No menu is shown without
 * the chart's text editor, and the other MouseHandler methods report defaults or do nothing.
 */
package emo.chart.control;

import chart.render.AbstractCellRenderer;
import app.doc.util.TextEditor;
import app.view.event.mouse.MouseHandler;

import emo.system.AppContext2;
import emo.system.ShapeContextMenu;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

/**
 * 图表上的鼠标处理，按选中部分弹出对应的右键菜单
 */
public class ChartMouseHandler implements MouseHandler {

    /**
     * Set in the constructor and replaceable through setContext; each click looks up the chart
     * from it.
     */
    private AppContext2 context;

    public ChartMouseHandler(AppContext2 context) {

        this.context = context;
    }

    @Override
    public void handleClick(MouseEvent evt) {

        ChartControl chart = ChartAccess.getChartView(context);

        TextEditor et = chart.getTransform();
        // Every menu is anchored to this text editor, so without one the click is ignored.
        if (et == null) {

            return;
        }

        // The same type value 5 is passed to every showAt call below.
        int type = 5;
        if (chart.getOwner() != null && chart.getOwner().isMovable()) {

            new ShapeContextMenu(context, 0).showAt(type, et, evt.getX(), evt.getY());
        }
        else if ((chart.getXAxisHandle() != null && chart.getXAxisHandle().isMovable()) ||
                 (chart.getYAxisHandle() != null && chart.getYAxisHandle().isMovable()) ||
                 (chart.getPlotHandle() != null && chart.getPlotHandle().isMovable()) ||
                 (chart.getLegendHandle() != null && chart.getLegendHandle().isMovable())) {

            new ShapeContextMenu(context, 5).showAt(type, et, evt.getX(), evt.getY());
        }
        else if (chart.getSeriesHandle() != null && chart.getSeriesHandle().isMovable()) {

            new ShapeContextMenu(context, 14).showAt(type, et, evt.getX(), evt.getY());
        } else if (chart.getLabelHandle() != null && chart.getLabelHandle().isMovable()) {

            new ShapeContextMenu(context, 14).showAt(type, et, evt.getX(), evt.getY());
        } else if (chart.getAxisHandle() != null && chart.getAxisHandle().isMovable()) {

            new ShapeContextMenu(context, 14).showAt(type, et, evt.getX(), evt.getY());
        } else if (chart.getGridHandle() != null && chart.getGridHandle().isMovable()) {

            new ShapeContextMenu(context, 14).showAt(type, et, evt.getX(), evt.getY());
         } else {
        	
			 // Only renderers with an editing index other than -1 are considered.
			 ArrayList<AbstractCellRenderer> renders = (ArrayList<AbstractCellRenderer>) chart.getAuxHandles().getCellRenderers();
			 for(AbstractCellRenderer cellRender : renders){
				 
				 if(cellRender == null || cellRender.getEditingIndex() == -1){
					 
					 continue;
				 }
				 
				 // 高16位为行号+1，低16位为列号+1
				 int info = chart.getHandleSize();
				 // For example, info 0x00030005 gives row 2 and column 4; a zero half gives -1 and
				 // skips the renderer.
				 int row = (info >> 16) - 1;
				 int column = (info & 0xFFFF) - 1;
				 if(row != -1 && column != -1 && cellRender.getCellRect(row, column) != null){
					 
					 new ShapeContextMenu(context, 15).showAt(type, et, evt.getX(), evt.getY());
				 }
			}
			 
			   // Each visible series item shows menu 15, independently of the renderer loop above.
			   ArrayList<ChartSeriesItem> series = (ArrayList<ChartSeriesItem>) chart.getAuxHandles().getSeriesItems();
			   for(ChartSeriesItem item : series){
				   
				   if(item == null || !item.isVisible()){
					   
					   continue;
				   }
				     new ShapeContextMenu(context, 15).showAt(type, et, evt.getX(), evt.getY());
			 }
        }
    }

    @Override
    public int getCursorType(MouseEvent evt, int type) {

        // The cursor is always the default, whatever the event or type.
        return Cursor.DEFAULT_CURSOR;
    }

    @Override
    public void onDrag(Point mp, int type, Object obj) {

    }

    @Override
    public boolean isActive() {
        // Always reports itself as inactive.
        return false;
    }

    @Override
    public void reset() {

    }

    public void setContext(AppContext2 context) {

        this.context = context;
    }
}
