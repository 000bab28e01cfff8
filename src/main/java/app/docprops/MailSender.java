/*
 * Background thread that sends mail through the native client. If SendPanel's static remotePaths
 * and remoteNames are both set, it sends those files and then clears both fields, even after a
 * SendMailException. When the mail server type is not 1, it also deletes each sent file and its
 * folder. Otherwise it sends the active document, but only when its path ends in ".pdf". A
 * "NotSetDefaultMail" failure shows a message box; other SendMailExceptions are dropped silently.
 */
package app.docprops;

import emo.enative.ENativeMethods;
import emo.net.email.SendMailException;
import emo.system.MessageBox;

import java.io.File;

class MailSender extends Thread {

    final SendPanel owner;

    MailSender(SendPanel owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (SendPanel.remotePaths != null && SendPanel.remoteNames != null) {
            try {
                // Server type 1 registers the paths with addFileToList before sending and keeps
                // the files on disk.
                if (ENativeMethods.getMailServerType() == 1) {
                    ENativeMethods.addFileToList(SendPanel.remotePaths);
                    ENativeMethods.sendMail(SendPanel.remotePaths, SendPanel.remoteNames, null);
                } else {
                    String[] paths = SendPanel.remotePaths;
                    ENativeMethods.sendMail(paths, SendPanel.remoteNames, null);
                    if (paths != null) {
                        // 发送后删除临时文件及其所在目录
                        for (int i = 0; i < paths.length; i++) {
                            // The file is deleted before its parent, because File.delete on a
                            // directory succeeds only when the directory is empty; return values
                            // are ignored, and this loop is skipped if sendMail threw.
                            File file = new File(paths[i]);
                            File f = file.getParentFile();
                            file.delete();
                            f.delete();
                        }
                    }
                }
            } catch (SendMailException e) {
                if (e.getExceptionString() != null && e.getExceptionString().equalsIgnoreCase("NotSetDefaultMail")) {
                    MessageBox.show("c11878");
                }
            }
            SendPanel.remotePaths = null;
            SendPanel.remoteNames = null;
        } else {
            String path = owner.context.getActiveDocument().getFilePath();
            if (path.endsWith(".pdf")) {
                try {
                    // The attachment name is the text after the last File.separator, e.g. a path
                    // ending in separator + "a.pdf" gives "a.pdf".
                    ENativeMethods.sendMail(new String[]{path},
                            new String[]{path.substring(path.lastIndexOf(File.separator) + 1, path.length())},
                            null);
                } catch (SendMailException e) {
                    if (e.getExceptionString() != null && e.getExceptionString().equalsIgnoreCase("NotSetDefaultMail")) {
                        MessageBox.show("c11878");
                    }
                }
            }
        }
    }
}
