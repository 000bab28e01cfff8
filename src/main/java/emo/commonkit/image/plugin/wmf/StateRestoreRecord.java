/*
 * Drawing record whose apply step has the DelayTimer restore the ActionTarget2 state it was built
 * with; the Graphics2D goes unused.
 */
package emo.commonkit.image.plugin.wmf;

import java.awt.Graphics2D;

public class StateRestoreRecord extends HmtxTable {
    private ActionTarget2 state;

    public StateRestoreRecord(ActionTarget2 state) {
        this.state = state;
    }

    @Override
    public void apply(Graphics2D g2d, DelayTimer cmd) {
        cmd.restoreState(state);
    }
}
