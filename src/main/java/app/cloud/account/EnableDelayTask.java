package app.cloud.account;

class EnableDelayTask implements Runnable {
  final LoginPanel panel;

  EnableDelayTask(LoginPanel loginPanel) {
    this.panel = loginPanel;
  }

  public void run() {
    long start = System.currentTimeMillis();
    // re-enable the login button after 30 seconds unless the panel was disposed first
    while (!LoginPanel.disposed) {
      // Polls without sleeping and keeps waiting through exactly 30000 ms. The static disposed
      // flag stops it for every panel.
      if (System.currentTimeMillis() - start <= 30000L)
        continue;

      if (this.panel.loginButton != null)
        this.panel.loginButton.setEnabled(true);
      break;
    }
  }
}
