/*
 * A task pane panel with a scrolling content area: an alignment toggle sits at the top, and a
 * StyleListPanel is shown below it only while the toggle is selected. showStyle binds an
 * AxisSettings model into the list and refreshes the layout. The toggle's action handler runs
 * updateLayout and then doLayout. updateLayout mirrors the toggle state into UiState's sorted
 * flag, and a later showStyle re-selects the toggle when that flag is set. The ITaskPanel methods
 * return null or 0, or do nothing.
 */
package app.chart.axis;
import ui.LayoutMetrics;

import app.fill2.ObjectTaskPane;
import app.fill2.SizeConstants;
import app.fill2.UiState;
import app.shape.picture.ui.ScrollPane;
import app.shape.picture.ui.ToggleButton;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.system.AppContext2;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class LineStyleTaskPanel extends EPanel implements ITaskPanel,ActionListener{

    private AppContext2 context;
    private ObjectTaskPane pane;
    private EPanel contentPanel;
    private JScrollPane scrollPane;

    /** 对齐方式切换按钮 */
    private ToggleButton alignToggle;
    /** 格式样式面板 */

    private StyleListPanel styleList;
    /**
     * 构造面板
     * @param context    上下文
     * @param pane        面板基础类
     */
    public LineStyleTaskPanel(AppContext2 context,ObjectTaskPane pane){
        this.context = context;
        this.pane = pane;
        initComponents();
    }

    /**
     * 设置布局
     */
    private void initComponents(){
        int _x =  LayoutMetrics.contentX;
        int _y =  LayoutMetrics.contentY;

        contentPanel = new EPanel();
        contentPanel.added(this,_x,_y);
        scrollPane  = new ScrollPane(contentPanel);
        add(scrollPane);
        EBeanUtilities.setBounds(scrollPane,contentPanel,_x,_y,scrollPane.getWidth(),scrollPane.getHeight());

        if( alignToggle==null)
        {
            alignToggle = new ToggleButton( "对齐方式", null, false);
        }

        alignToggle.setActive( true);
        alignToggle.added(contentPanel, 0, 0);
        alignToggle.addActionListener(this);

        if( styleList ==null)
        {
            styleList =  new StyleListPanel( this, context, pane);
        }

    }

    public void showStyle( AxisSettings style, int index) {
        if ( UiState.isSorted()) {
            alignToggle.setSelected( true);
        }
        if( styleList !=null)
        {
            // The third argument is true only for index 0.
            styleList.bindModel( style,index, index==0);
        }
        // updateLayout runs even when the toggle was not changed here, so the list is added or
        // removed to match the current toggle state.
        updateLayout();
    }
    /**
     * Swing also calls this during validation. It relies on alignToggle and styleList, which the
     * constructor always creates.
     */
    public void doLayout(){

        contentPanel.setSize(getWidth(),getHeight());
        scrollPane.setSize(contentPanel.getWidth()-LayoutMetrics.insetX,contentPanel.getHeight()-LayoutMetrics.insetY);
            int _psw = 0;
            int _psh = 0;
            int _pinx;
            int _piny;
            // Two sets of minimum sizes: the larger pair applies while the list is shown.
            if ( alignToggle.isSelected()) {
                _pinx = UIConstants.DPIAdjust( 180);
                _piny = UIConstants.DPIAdjust( 220);
            }  else  {
                _pinx = UIConstants.DPIAdjust( 102);
                _piny = UIConstants.DPIAdjust( 122);
            }
            // The width never drops below _piny: a content panel no wider than _piny yields _piny,
            // and a wider one keeps its own width.
            _psw = contentPanel.getWidth()<=_piny?_piny:contentPanel.getWidth();
            styleList.setPanelWidth(_psw);

            // When the list is shown, the height is the list's content height; otherwise it is
            // only the offset plus one toggle row.
            _psh = alignToggle.isSelected()? styleList.getContentHeight():LayoutMetrics.contentY+SizeConstants.metric13;

            scrollPane.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            scrollPane.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

            // When the content is at least as tall as the panel, the preferred width loses one
            // scrollbar width, leaving room for the vertical scrollbar.
            _pinx = (_psh>=contentPanel.getHeight()? _pinx-LayoutMetrics.scrollbarWidth : _pinx);

            contentPanel.setSize( _psw, _psh);
            // The scroll pane sizes its scrolling range from the preferred size, which can differ
            // from the actual size set on the line above.
            contentPanel.setPreferredSize( new Dimension(_pinx,_psh));
            alignToggle.setSize( _psw-UIConstants.DPIAdjust(46), SizeConstants.metric13);
    }

    /** 更新面板布局 */
    private void updateLayout()
    {
        int _x = 0,_y=0;
        int _pw = contentPanel.getWidth()-LayoutMetrics.scrollbarWidth;
        // The toggle spans the top row, minus a scrollbar width.
        EBeanUtilities.setBounds(alignToggle,contentPanel, _x, _y, _pw,SizeConstants.metric13);
        if (alignToggle.isSelected())
        {
        	UiState.setSorted( true);
            EBeanUtilities.added(styleList, contentPanel, _x, _y, contentPanel.getWidth(),styleList.getContentHeight());
        }
        else
        {
        	UiState.setSorted( false);
            // Removing the list when the toggle is off hides it entirely rather than collapsing
            // it.
            contentPanel.remove(styleList);
        }
        contentPanel.updateUI();
    }

    /**
     * 响应事件
     */
    public void actionPerformed(ActionEvent e){
        // updateLayout adds or removes the list first, so doLayout then measures with the current
        // toggle state.
        updateLayout();
        doLayout();
    }


    public JComponent getComponent(){
        return null;
    }

    public void hasBeenAdded(){
    }

    public void willBeRemoved(){
    }

    public Object checkInfo(int aWhat,Object aInfo){
        return null;
    }

    public int getMinHeight(int width){
        return 0;
    }

}
