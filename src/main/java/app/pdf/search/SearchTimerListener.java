package app.pdf.search;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Polls a running search for the panel's poll timer: moves the progress bar to the page being
 * searched and shows the progress text. Once the search is done, or the user stopped it, it
 * cancels the task, stops the timer, shows the final count and puts the controls back as they are
 * between searches.
 */
class SearchTimerListener implements ActionListener {

    private final SearchTaskPanel panel;

    SearchTimerListener(SearchTaskPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        SearchState task = panel.searchTask;
        if (task == null) {
            panel.pollTimer.stop();
            return;
        }
        panel.progressBar.setValue(task.getCurrentPage());
        String status = task.getStatus();
        if (status != null) {
            panel.statusLabel.setText(status);
        }
        if (task.isDone() || !panel.searching) {
            task.cancel();
            panel.pollTimer.stop();
            panel.statusLabel.setText(task.getStatusText());
            panel.searching = false;
            panel.searchButton.setText("搜索");
            panel.clearButton.setEnabled(true);
            panel.matchCaseBox.setEnabled(true);
            panel.wholeWordBox.setEnabled(true);
            panel.accumulateBox.setEnabled(true);
            panel.showPagesBox.setEnabled(true);
            panel.progressBar.setValue(panel.progressBar.getMinimum());
            panel.progressBar.setVisible(false);
            panel.doLayout();
        }
    }
}
