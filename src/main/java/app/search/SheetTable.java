package app.search;

import emo.interfaces.spreadsheet.ChangeRegionEvent;

import javax.swing.JTable;

/**
 * sheet查找的结果表格视图。
 * <p>
 * 该类继承自 JTable，以 {@link ResultCollector} 作为 TableModel 展示查找结果，
 * 并实现 {@link emo.interfaces.spreadsheet.SheetListener} 接口，以便响应数据变化事件，
 * 在适当时机刷新表格显示或清理资源。
 * </p>
 *
 */
public class SheetTable extends JTable
        implements emo.interfaces.spreadsheet.SheetListener {

    /** 当前使用的数据模型（查找结果集合） */
    private ResultCollector model;

    /**
     * 构造函数。
     * <p>
     * 以传入的 ResultCollector 作为数据模型，初始化表格，
     * 并将自身注册为数据模型的变化监听器。
     * </p>
     * @param model 数据模型
     */
    public SheetTable(ResultCollector model) {
        super(model);

        this.model = model;

        // 注册为表格模型的监听器，以便在数据变化时收到通知
        model.getEventSource().addSheetListener(this);

    }

    /**
     * 响应工作表更新事件。
     * <p>
     * 若事件标志大于 0，则重绘表格。
     * </p>
     * @param e 区域变化事件
     */
    @Override
    public void onSheetAction(ChangeRegionEvent e) {
        // Repaints only for positive flags. Zero and negative flags are ignored.
        if (e.getFlags() > 0) {
            this.repaint();
        }

    }

    /**
     * 释放表格资源。
     * <p>
     * 先让模型进行内部清理，然后从模型的监听器列表中移除自身。
     * </p>
     */
    public void dispose() {
        if (model != null) {
            // The model is released first, and the listener is removed after it. The model
            // reference is kept afterward.
            model.clearResults();

            // 停止监听数据模型的变化
            model.getEventSource().removeSheetListener(this);
        }
    }
}
