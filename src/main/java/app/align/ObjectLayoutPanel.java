/*
 * Builds the object-position page of a property dialog: a heading, a titled group and a set of
 * radio choices chosen by type. The dialog seeds the current mode with setMode, reads the
 * selection with getMode and asks isModeChanged whether the user picked something other than that
 * seed.
 */
package app.align;

import emo.ebeans.EButtonGroup;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;

import ui.LayoutMetrics;
import ui.UiMetrics;
import ui.graphics.PropertyPanelMetrics;
import ui.panel.PanelMetrics;

import javax.swing.JPanel;

public class ObjectLayoutPanel extends JPanel{
    /**
     * Created only for type 0 (three choices) or type 3 (two choices). Any other type leaves it
     * null, and the mode methods need it set.
     */
    private EButtonGroup modeGroup;
    /**
     * Baseline from the last setMode call; it stays 0 until then.
     */
    private int mode;


	public ObjectLayoutPanel(EDialog dlg,int type){
	    super();
        setLayout(null);
        int left = LayoutMetrics.LEFT;
        int top = LayoutMetrics.TOP;
        ELabel label = new ELabel("属性");
        label.setFont(SpinnerUtil.getUiFont(UIConstants.OS));
        label.added(this, left, top);
        // The title sits below the heading by one label height plus the top margin.
        top += (LayoutMetrics.LABEL_HEIGHT+LayoutMetrics.TOP);
        ETitle resizeTitle = new ETitle("对象位置", PanelMetrics.panelWidth);
        resizeTitle.added(this, left, top);
        // The first radio in each group starts selected, so getMode returns 0 until setMode or the
        // user changes it.
        if(type==0){
            ERadioButton sizeWithCell = new ERadioButton(" 大小和位置随单元格而变(S)",true, 's');
            sizeWithCell.added(this, PropertyPanelMetrics.RADIO_X, PropertyPanelMetrics.RADIO_Y);
            ERadioButton notAfterChart = new ERadioButton(" 大小固定，位置随单元格而变(M)",false,'m');
            notAfterChart.added(this, PropertyPanelMetrics.RADIO_X, PropertyPanelMetrics.RADIO_Y+UiMetrics.RADIO_SPACING);
            ERadioButton notAll = new ERadioButton(" 大小和位置均固定(D)",false,'d');

            notAll.added(this, PropertyPanelMetrics.RADIO_X, PropertyPanelMetrics.RADIO_Y+UiMetrics.RADIO_SPACING*2);
            ERadioButton[] buttons = {
                    sizeWithCell,
                    notAfterChart,
                    notAll
            };

            modeGroup = new EButtonGroup(buttons, dlg, null);
        }else if(type==3){
            ERadioButton sizeWithChart = new ERadioButton(" 大小随图表改变(S)",true, 's');
            sizeWithChart.added(this, PropertyPanelMetrics.RADIO_X, PropertyPanelMetrics.RADIO_Y);
            ERadioButton notAfterChart = new ERadioButton(" 大小固定(D)",false,'d');

            notAfterChart.added(this, PropertyPanelMetrics.RADIO_X, PropertyPanelMetrics.RADIO_Y+UiMetrics.RADIO_SPACING);
            ERadioButton[] buttons = {
                    sizeWithChart,
                    notAfterChart
            };
            modeGroup = new EButtonGroup(buttons, dlg, null);
        }

    }

	protected int getMode(){
	    return modeGroup.getSelectIndex();
    }

    protected void setMode(int index){
	    mode = index;
        modeGroup.setSelectIndex(index);
    }

    /**
     * Only clears the group reference, so the mode methods cannot be used afterwards.
     */
    public void release(){
	    modeGroup=null;
    }

    /**
     * True when the current selection differs from the last setMode value. For example, setMode(1)
     * followed by the user picking index 2 gives true.
     */
    protected boolean isModeChanged(){
        if(mode!=modeGroup.getSelectIndex()){
            return true;
        }
        return false;
    }

}
