/*
 * A button group where setSelectIndex turns any index outside the button array into -1 before
 * calling updateIndex. If there are no buttons, the call does nothing.
 */
package emo.pg.taskpane;

import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EListener;

import javax.swing.JToggleButton;

/**
 * 按钮组，索引越界时取消所有选择
 *
 */
public class CellRange extends EButtonGroup {

    public CellRange() {

    }

    public CellRange(JToggleButton[] p,EListener l,EButtonGroupListener parent){
        super(p,l,parent);
    }

    @Override
    public void setSelectIndex(int idx){
        if(buttons!=null){
            if(idx<0||idx>=buttons.length) idx=-1;
            updateIndex(null,idx,idx,32);
        }
    }
}
