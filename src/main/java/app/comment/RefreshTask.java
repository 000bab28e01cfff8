/*
 * A Runnable that passes its captured AppContext2 to StylePanel.refreshIfVisible when run.
 */
package app.comment;

import emo.system.AppContext2;

class RefreshTask implements Runnable
{
    private final AppContext2 ac;
    RefreshTask(AppContext2 ac)
    {
        this.ac = ac;
    }

    @Override
    public void run()
    {
        StylePanel.refreshIfVisible(ac);
    }
}
