/*
 * Timer task that, unless stopClosing is set when it fires, closes the tooltip and clears the
 * static message and the tooltip's title, contents, control and help flag.
 */
package emo.ebeans;

import java.util.TimerTask;

class ToolTipCloseTask extends TimerTask {
    final ToolTip2022 tooltip;

    ToolTipCloseTask(ToolTip2022 tt) {
        tooltip = tt;
    }

    @Override
    public void run() {
        if (!tooltip.stopClosing) {
            ToolTip2022.close();
            ToolTip2022.message = null;
            tooltip.title = null;
            tooltip.contents = null;
            tooltip.maincontrol = null;
            tooltip.inHelp = false;
        }
    }
}
