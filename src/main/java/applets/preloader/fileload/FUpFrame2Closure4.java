/*
 * Runs one upload pass over the owner's file rows. Each row that still shows its status label gets
 * a progress bar and is uploaded once per address in owner.email. Its server temp file is then
 * deleted, and the row is relabelled as finished and queued in addSucFiles and upSucList. A
 * same-name file goes ahead only when getOption returns 0, and the encoded names collect in
 * updataFiles. A failed upload shows a dialog and ends the pass; afterwards isDownFinish is set
 * and clearSucUp is called.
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

class FUpFrame2Closure4 implements Runnable {
    private final FUpFrame2 owner;
    FUpFrame2Closure4(FUpFrame2 owner) { this.owner = owner; }

    @Override
    public void run() {
        owner.upload.setEnabled(false);
        // Rows are read by index, so fileListPanel must hold at least addFiles.size() FilePanel
        // rows in the same order. Each row's name is its file path.
        int count = owner.addFiles.size();
        System.out.println("count ---------- " + count);
        FUpload.getInstance().stop(false);
        int uploadCount = 0;
        owner.delete.setEnabled(false);
        for (int i=0; i<count; i++) {
            uploadCount++;
            JPanel fileListPanel = (JPanel) owner.fileListPanel.getComponent(i);
            System.out.println("basePath --bbbb----- " + ((FilePanel)fileListPanel).getBasepath());
            String filepath = fileListPanel.getName();
            File file = new File(filepath);

            // A non-null lastvalue triggers getOption: result 0 keeps the row and appends the
            // URL-encoded value to updataFiles, and any other result skips the row. Example:
            // values a then b give "a?b".
            String lastvalue =  owner.getSameNameFile(file.getName());
            if (lastvalue != null) {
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


            // Point (6,25) is where the row's status label sits. A row with nothing there is
            // neither changed nor uploaded.
            Component component = fileListPanel.getComponentAt(6, 25);
            if(component !=null) {
                fileListPanel.remove( (JLabel) component);

                // The cross-platform look and feel is active only while the bar is built, so the
                // bar takes that UI; the system one is restored afterwards, and failures in either
                // switch are ignored.
                try {
                    UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
                } catch (Exception e) {
                }
                // The bar's maximum is the file length cast to int, so lengths above
                // Integer.MAX_VALUE wrap.
                JProgressBar jProgressbar = new JProgressBar(0, (int)file.length());

                try {
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                } catch (Exception e) {
                }
                jProgressbar.setBounds(6, 35, 388, 4);
                jProgressbar.setForeground(new Color(23, 80, 131));
                jProgressbar.setValue(0);

                fileListPanel.add(jProgressbar);

                fileListPanel.repaint();
                fileListPanel.validate();
                // Only the last row scrolls the list, to 55 pixels below that row's top.
                if (i == count-1) {
                    //垂直的滚动条滚到最下面
                    owner.filescrolPane.getVerticalScrollBar().setValue(fileListPanel.getY()+55);
                }


                try {
				    System.out.println("pass url ===========" + owner.url);
                    owner.upLoadObj = FUpload.getInstance();
                    // currentJpr is assigned before timer.start so that an action reading it, such
                    // as FUpFrame2Closure2, moves this row's bar.
                    owner.currentJpr = jProgressbar;
                    owner.timer.start();
                    System.out.println("email.length ---------- "+owner.email.length);
                    // The same path is sent once per address. Folders go through createFile with
                    // the row's base path instead of uploadFileStart.
                    for (int j = 0; j < owner.email.length; j++) {
                        //判断文件是否是文件夹
                        if (file.isDirectory()) {
                            owner.createFile(file, ((FilePanel)fileListPanel).getBasepath(), owner.email[j]);
                        } else {
                            owner.upLoadObj.uploadFileStart(owner.url, owner.email[j], filepath, file.getName(), 0);
                        }
                    }
				} catch (Exception e) {
                    // Any exception here ends the whole pass after a single-button dialog, leaving
                    // later rows unsent and unmarked.
                    JOptionPane.showOptionDialog(null, "您的网络设备未正常连接，请检查网络设备正常连接后重新上传","提示",
                            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null,
                            new Object[] {"确定"}, 0);
                    break;
				}

                for (int j=0; j< owner.email.length; j++) {
                    if (!file.isDirectory()) {
                        owner.deleteSeverTempFile(file, ((FilePanel)fileListPanel).getBasepath(), owner.email[j]);
                    }
                }
                System.out.println("-----------------------替换开始");
				try {
                    String zipName = "";

                    //替换上传成功的文件区域
                    JLabel label = new JLabel("上传完成");
                    label.setForeground(new Color(154,154,154));
                    label.setFont(new Font("宋体", 0, 12));
                    // The finished label is placed where the status label was, at the point
                    // checked above.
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
				} catch (Exception ex) {
					ex.printStackTrace();
				}


                System.out.println("-----------------------替换结束");
            }
        }
        // Setting isDownFinish lets the close-button listener accept clicks again. updataFiles is
        // emptied at the end so each pass starts with no names.
        owner.isDownFinish = true;
        owner.clearSucUp();
        // Java 17 has no browser plug-in, so no page window holds the applet to be told.
        JSObject win = null;
        // win is always null here, so windowHook is never evaluated.
        if (win != null) {
            win.eval("windowHook('2')");
        }
        owner.updataFiles = "";
    }
}
