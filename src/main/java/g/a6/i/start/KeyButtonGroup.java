/*
 * EButtonGroup whose keyboard navigation also selects the newly focused button and reports it to
 * the owning ToolbarPanel.
 */
package g.a6.i.start;

import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.EButtonGroupListener;
import emo.ebeans.EListener;

public class KeyButtonGroup extends EButtonGroup {

    final ToolbarPanel owner;

    public KeyButtonGroup(ToolbarPanel owner, int mode, EListener listener, EButton button, EButtonGroupListener l) {
        super(mode, listener, button, l);
        this.owner = owner;
    }

    @Override
    public void checkKey(int code) {
        super.checkKey(code);

        // 键盘移动焦点时同时选中该按钮
        setSelectIndex(focus);
        // focus is the index after super.checkKey has moved it, so the owner gets the same index
        // the group now selects.
        owner.selected(this, focus);
    }
}
