package applets.preloader.fileload;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;

/**
 * The upload window of the applet: a list of file rows, and buttons that add files, clear the
 * queue and start an upload pass. The subclasses run the pass and clear the finished rows.
 */
abstract class FileUploadFrame extends JFrame {

    /** The address the files are posted to. */
    final String url;

    final JButton upload = new JButton("上传");
    final JButton delete = new JButton("清空");
    final JButton add = new JButton("添加文件");

    /** The rows, one FilePanel per queued file, in the order of addFiles. */
    final JPanel fileListPanel = new JPanel();
    final JScrollPane filescrolPane = new JScrollPane(fileListPanel);

    /** Paths queued for upload. */
    final List<String> addFiles = new ArrayList<String>();

    /** Paths uploaded in the pass that runs, until their rows are cleared. */
    final List<String> addSucFiles = new ArrayList<String>();

    /** Rows of the files uploaded in the pass that runs. */
    final List<JPanel> upSucList = new ArrayList<JPanel>();

    /** Names of files sent in earlier passes, by file name, for the same-name question. */
    private final Map<String, String> sentNames = new HashMap<String, String>();

    /** Encoded names of the files the user chose to replace in this pass, joined by "?". */
    String updataFiles = "";

    FUpload upLoadObj;

    /** The progress bar of the file in transfer, moved by the timer. */
    javax.swing.JProgressBar currentJpr;

    Timer timer;

    /** False while a pass runs; rows can only be removed once it is true. */
    volatile boolean isDownFinish = true;

    FileUploadFrame(String url, String title) {
        super(title);
        this.url = url;
        fileListPanel.setLayout(new BoxLayout(fileListPanel, BoxLayout.Y_AXIS));
        fileListPanel.setBackground(Color.WHITE);
        fileListPanel.setPreferredSize(new Dimension(400, 278));
        filescrolPane.setBorder(BorderFactory.createLineBorder(new Color(200, 200, 200)));
        filescrolPane.setPreferredSize(new Dimension(420, 280));

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(add);
        buttons.add(delete);
        buttons.add(upload);
        upload.setEnabled(false);
        delete.setEnabled(false);
        add.addActionListener(e -> chooseFiles());
        delete.addActionListener(e -> clearQueue());
        upload.addActionListener(e -> {
            isDownFinish = false;
            new Thread(uploadPass(), "file upload").start();
        });

        getContentPane().add(filescrolPane, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        pack();
        setLocationRelativeTo(null);
    }

    /** The task of one upload pass over the queued rows. */
    abstract Runnable uploadPass();

    /** The task that clears the finished rows after a pass. */
    abstract Runnable clearPass();

    /** The height the rows take now, for the list's preferred size. */
    abstract int listHeight();

    /** Adds one row's height to the list height. */
    abstract void growList();

    /** Drops all rows' heights from the list height. */
    abstract void resetList();

    /** Queues file as a row, unless it is queued already. */
    void addFile(File file, String basepath) {
        String path = file.getPath();
        if (addFiles.contains(path)) {
            return;
        }
        addFiles.add(path);
        fileListPanel.add(new FilePanel(file, basepath, rowListener(file)));
        growList();
        fileListPanel.setPreferredSize(new Dimension(Math.max(fileListPanel.getWidth(), 400), Math.max(278, listHeight())));
        fileListPanel.revalidate();
        fileListPanel.repaint();
        delete.setEnabled(true);
        upload.setEnabled(isDownFinish);
    }

    /** The close button listener of a file's row. */
    abstract java.awt.event.MouseListener rowListener(File file);

    private void chooseFiles() {
        JFileChooser chooser = new JFileChooser();
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            for (File f : chooser.getSelectedFiles()) {
                addFile(f, null);
            }
        }
    }

    private void clearQueue() {
        if (!isDownFinish) {
            return;
        }
        addFiles.clear();
        fileListPanel.removeAll();
        resetList();
        fileListPanel.setPreferredSize(new Dimension(Math.max(fileListPanel.getWidth(), 400), 278));
        fileListPanel.revalidate();
        fileListPanel.repaint();
        delete.setEnabled(false);
        upload.setEnabled(false);
    }

    /**
     * The name under which a file called name was sent in an earlier pass, or null when none was.
     */
    String getSameNameFile(String name) {
        return sentNames.get(name);
    }

    /** Asks whether the file called name replaces the one sent before: 0 replaces, 1 skips it. */
    int getOption(String name) {
        return JOptionPane.showOptionDialog(this, "文件“" + name + "”已上传过，是否覆盖？", "提示",
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
                new Object[] {"覆盖", "跳过"}, 0);
    }

    /**
     * Uploads the folder dir with all it holds for email; the files go under the folder's name,
     * below basePath where the folder itself stands in another.
     */
    void createFile(File dir, String basePath, String email) throws java.io.IOException {
        String folder = basePath == null ? dir.getName() : basePath + "/" + dir.getName();
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                createFile(child, folder, email);
            } else {
                upLoadObj.uploadFileStart(url, email, child.getPath(), folder + "/" + child.getName(), 0);
            }
        }
    }

    /** Tells the server that the transfer of file for email is complete, so it drops its part file. */
    void deleteSeverTempFile(File file, String basePath, String email) {
        String name = basePath == null ? file.getName() : basePath + "/" + file.getName();
        try {
            FUpload.getInstance().deleteTempFile(url, email, name);
        } catch (java.io.IOException e) {
            e.printStackTrace();
        }
    }

    /** Remembers the files sent in this pass and clears their rows after a pause. */
    void clearSucUp() {
        for (String path : addSucFiles) {
            String name = new File(path).getName();
            sentNames.put(name, name);
        }
        new Thread(clearPass(), "clear uploaded rows").start();
    }
}
