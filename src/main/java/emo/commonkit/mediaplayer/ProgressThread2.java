/*
 * Starts a ProgressWorker2 for the owning PlayerPanel from a separate thread, printing any
 * exception thrown while starting it.
 */
package emo.commonkit.mediaplayer;

/**
 * 对媒体进行progressBar的更新,更新播放的滚动条程度
 * @see javax.swing.SwingWorker
 */
class ProgressThread2 extends Thread {

    final PlayerPanel owner;

    ProgressThread2(PlayerPanel owner) {
        this.owner = owner;
    }

    public void run() {
        try {
            new ProgressWorker2(this).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
