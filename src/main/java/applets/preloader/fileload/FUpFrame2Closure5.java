/*
 * Three seconds after a pass, drops the uploaded paths from addFiles and removes each finished row
 * panel from the list. It takes 55 pixels per removed row off both the shared VER_HEIGHT and the
 * list's preferred height, then refreshes the scroll pane.
 */
package applets.preloader.fileload;

import java.awt.Dimension;

import javax.swing.JPanel;

class FUpFrame2Closure5 implements Runnable {
    private final FUpFrame2 owner;
    FUpFrame2Closure5(FUpFrame2 owner) { this.owner = owner; }

    @Override
    public void run() {
        try {
            // The sleep blocks the calling thread, so the finished labels stay in place for three
            // seconds before their rows go.
            Thread.sleep(3000);

            if (owner.addSucFiles != null && owner.addFiles != null) {
                owner.addFiles.removeAll(owner.addSucFiles); //从排列于要上传的列表中删除已经上传完的集合。
                owner.addSucFiles.clear();

            }

            int height  = 0;
            if (!owner.upSucList.isEmpty()) {
                for (JPanel pl : owner.upSucList) {//删除那些图标和文字区域和进度条区域
                    owner.fileListPanel.remove(pl);
                    height += 55;
                    FUpFrame2.VER_HEIGHT -= 55;
                }
                owner.upSucList.clear();

                // Example: a 500-pixel list losing two rows gets a preferred height of 390. The
                // 278 floor applies only when the current laid-out height, not the new preferred
                // one, is under 280.
                owner.fileListPanel.setPreferredSize(new Dimension(owner.fileListPanel.getWidth(), owner.fileListPanel.getHeight() - height));
                if (owner.fileListPanel.getHeight() < 280) {
                    owner.fileListPanel.setPreferredSize(new Dimension(owner.fileListPanel.getWidth(), 278));
                }

                owner.fileListPanel.repaint();
                owner.fileListPanel.validate();

                owner.filescrolPane.getViewport().repaint();
                //重新验证面板
                owner.filescrolPane.repaint();
                owner.filescrolPane.validate();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
