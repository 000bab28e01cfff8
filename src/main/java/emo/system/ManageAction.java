/*
 * Listens on behalf of a RecentFilesPanel2; each event builds a RecentFileDialog over the owner's
 * main frame, passing true and the owner context.
 */
package emo.system;

import app.recent.RecentFileDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Opens the recent-file management dialog. */
class ManageAction implements ActionListener {
    final RecentFilesPanel2 host;

    ManageAction(RecentFilesPanel2 host) {
        this.host = host;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        new RecentFileDialog(host.owner.getMainFrame(), true, host.owner);
    }
}
