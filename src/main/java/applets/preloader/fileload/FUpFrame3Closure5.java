/*
 * Runs one upload pass over the owner's file rows for the single address in owner.email. Rows
 * already in addSucFiles are skipped. Each remaining row that shows its status label gets a
 * progress bar, is uploaded, has its server temp file deleted, and is relabelled as finished. The
 * pass keeps overUploadCount, totalCount and uploadSize current for the overall progress display,
 * and afterwards re-enables the buttons if rows remain.
 */
package applets.preloader.fileload;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.net.URLEncoder;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.UIManager;

import netscape.javascript.JSObject;

class FUpFrame3Closure5 implements Runnable {
    private final FUpFrame3 owner;
    FUpFrame3Closure5(FUpFrame3 owner) { this.owner = owner; }

    @Override
    public void run() {
        owner.upload.setEnabled(false);
        int count = owner.addFiles.size();
        //总的上传数量
        owner.totalCount = count - owner.upSucList.size();
        System.out.println("count ---------- " + count);
        FUpload.getInstance().stop(false);
        int uploadCount = 0;
        owner.delete.setEnabled(false);
        for (int i=0; i<count; i++) {
            // Rows are fetched by index, so fileListPanel must hold at least addFiles.size()
            // FilePanel rows in matching order.
            JPanel fileListPanel = (JPanel) owner.fileListPanel.getComponent(i);
            System.out.println("basePath --bbbb----- " + ((FilePanel)fileListPanel).getBasepath());
            String filepath = fileListPanel.getName();
            // Rows finished in an earlier pass but not yet cleared are skipped and are not counted
            // in uploadCount.
            if (owner.addSucFiles.contains(filepath)) {
                continue;
            }
            uploadCount++;
            File file = new File(filepath);
            String lastvalue = null;
            // The same-name check runs only for rows with a null base path; rows with a base path
            // skip it.
            if (((FilePanel)fileListPanel).getBasepath() == null) {
                lastvalue =  owner.getSameNameFile(file.getName());
            }

            if (lastvalue != null) {
                // Result 0 keeps the row and appends its encoded name to updataFiles, separated by
                // '?'. Any other result skips the row.
                int r =  owner.getOption(file.getName());
                if (r == 0) {
                    try {
                        if (owner.updataFiles.length() == 0) {
                            owner.updataFiles = URLEncoder.encode(lastvalue, "UTF8");
                        }else{
                            owner.updataFiles += "?" + URLEncoder.encode(lastvalue, "UTF8");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    continue;
                }
            }

            // Only a row with a component at (6,25), where the status label sits, is uploaded;
            // other rows are passed over silently.
            Component component = fileListPanel.getComponentAt(6, 25);
            if (component!=null) {
                fileListPanel.remove((JLabel) component);
                try {
                    // The cross-platform look and feel is active only while the bar is built, then
                    // the system one is restored; failures in either switch are ignored.
                    UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
                } catch (Exception e) {}
                // The maximum is the file length cast to int, so lengths above Integer.MAX_VALUE
                // wrap.
                JProgressBar jProgressbar = new JProgressBar(0, (int)file.length());

                try {
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                } catch (Exception e) { }
                jProgressbar.setBounds(6, 35, 388, 4);
                jProgressbar.setForeground(new Color(23, 80, 131));
                jProgressbar.setValue(0);

                fileListPanel.add(jProgressbar);

                fileListPanel.repaint();
                fileListPanel.validate();
                if (i == count-1) {
                    //垂直的滚动条滚到最下面
                    owner.filescrolPane.getVerticalScrollBar().setValue(fileListPanel.getY()+55);
                }


                try {
                    System.out.println("pass url ===========" + owner.url);
                    owner.upLoadObj = FUpload.getInstance();
                    // currentJpr must be set before timer.start because FUpFrame3Closure2 reads it
                    // to move this row's bar.
                    owner.currentJpr = jProgressbar;
                    owner.timer.start();
                    //判断文件是否是文件夹
                    if (file.isDirectory()) {
                        owner.createFile(file, ((FilePanel)fileListPanel).getBasepath(), owner.email);
                    } else {
                        // When the path no longer exists, longFileNameMap may supply the path
                        // actually sent. That entry is removed once used, and uploadSize drops by
                        // the length of whichever file was sent.
                        if (file.exists()) {
                            owner.upLoadObj.uploadFileStart(owner.url, owner.email, filepath, file.getName(), 0);
                            owner.uploadSize -= file.length(); //上传文件的大小
                        } else {
                            if (owner.longFileNameMap.containsKey(filepath)) {
                                String zipFilePath = owner.longFileNameMap.get(filepath);
                                owner.upLoadObj.uploadFileStart(owner.url, owner.email, zipFilePath, file.getName(), 0);
                                owner.longFileNameMap.remove(filepath);
                                owner.uploadSize -= ( new File(zipFilePath).length() ); //上传文件的大小
                            } else {
                                owner.upLoadObj.uploadFileStart(owner.url, owner.email, filepath, file.getName(), 0);
                                owner.uploadSize -= file.length(); //上传文件的大小
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any exception ends the whole pass after a single-button dialog, leaving
                    // later rows unsent and overUploadCount unchanged.
                    JOptionPane.showOptionDialog(null, "您的网络设备未正常连接，请检查网络设备正常连接后重新上传","提示",
                            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
                            new Object[] {"确定"}, 0);
                    break;
                }

                // Folders skip deleteSeverTempFile; files get it with the row's base path.
                if (!file.isDirectory()) {
                    owner.deleteSeverTempFile(file, ((FilePanel) fileListPanel).getBasepath(), owner.email);
                }
                System.out.println("-----------------------替换开始");
                try {
                    String zipName = "";

                    //替换上传成功的文件区域
                    JLabel label = new JLabel("上传完成");
                    label.setForeground(new Color(154,154,154));
                    label.setFont(new Font("宋体", 0, 12));
                    label.setBounds(6, 25, 350, 14);
                    //把进度条换成完成标签
                    fileListPanel.remove(jProgressbar);
                    fileListPanel.add(label);
                    fileListPanel.repaint();
                    fileListPanel.validate();

                    //上传成功的文件
                    owner.addSucFiles.add(filepath);
                    //要删除的列表
                    owner.upSucList.add(fileListPanel);

                    // overUploadCount rises only after the row has been relabelled, so the overall
                    // bar counts completed rows only.
                    owner.overUploadCount++;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                System.out.println("-----------------------替换结束");
            }
        }
        owner.isDownFinish = true;
        owner.clearSucUp();
        // Upload and delete are re-enabled only if rows remain. With none left, uploadSize is
        // reset to 0 so that no leftover carries into the next pass.
        if (owner.addFiles.size() > 0) {
            owner.delete.setEnabled(true);
            owner.upload.setEnabled(true);
        }
        if (owner.addFiles.size() == 0) {
            owner.uploadSize = 0;   //上传文件的大小
        }
        // Java 17 has no browser plug-in, so no page window holds the applet to be told.
        JSObject win = null;
        System.out.println("--------------childWindow--------"+win);
        if (win != null) {  //这里检查win是否有效
            win.eval("windowHook('2')");
        }
        // updataFiles is emptied so the next pass starts a fresh name list. win is never set, so
        // windowHook is not evaluated.
        owner.updataFiles = "";
    }
}
