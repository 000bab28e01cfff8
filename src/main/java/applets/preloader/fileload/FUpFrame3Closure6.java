/*
 * Three seconds after a pass, removes the uploaded paths from addFiles and takes each finished row
 * panel out of the list. It subtracts 55 pixels per removed row from the shared VER_HEIGHT and
 * from the list's preferred height, then revalidates the scroll pane.
 */
package applets.preloader.fileload;

import java.awt.Dimension;

import javax.swing.JPanel;

class FUpFrame3Closure6 implements Runnable {
    private final FUpFrame3 owner;
    FUpFrame3Closure6(FUpFrame3 owner) { this.owner = owner; }

    @Override
    public void run() {
        try {
            // The sleep blocks whichever thread runs this, so the finished labels remain visible
            // for three seconds before the rows are removed.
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
                    FUpFrame3.VER_HEIGHT -= 55;
                }
                owner.upSucList.clear();

                // Example: a 390-pixel list losing three rows gets a preferred height of 225. The
                // 278 floor only applies when the current laid-out height, not the new preferred
                // one, is below 280.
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
