package applets.preloader.fileload;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One 55 pixel row of the upload list: the file's name, its state label at (6, 25) and a close
 * button. The row and the button are named by the file's path; basepath is the folder the file
 * goes to on the server, null for a file chosen by itself.
 */
public class FilePanel extends JPanel {

    /** Height of one row; the frames' list heights grow and shrink by it. */
    public static final int ROW_HEIGHT = 55;

    private final String basepath;

    public FilePanel(File file, String basepath, MouseListener closeListener) {
        super(null);
        this.basepath = basepath;
        String path = file.getPath();
        setName(path);
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(230, 230, 230)));
        Dimension size = new Dimension(400, ROW_HEIGHT);
        setPreferredSize(size);
        setMaximumSize(new Dimension(Integer.MAX_VALUE, ROW_HEIGHT));

        JLabel name = new JLabel(file.getName());
        name.setFont(new Font("宋体", Font.BOLD, 12));
        name.setBounds(6, 5, 350, 16);
        add(name);

        JLabel state = new JLabel(file.isDirectory() ? "文件夹，等待上传" : "等待上传");
        state.setForeground(new Color(154, 154, 154));
        state.setFont(new Font("宋体", 0, 12));
        state.setBounds(6, 25, 350, 14);
        add(state);

        JButton close = new JButton();
        close.setName(path);
        close.setBorderPainted(false);
        close.setContentAreaFilled(false);
        close.setFocusPainted(false);
        java.net.URL icon = FilePanel.class.getResource("img/btn_close.png");
        if (icon != null) {
            close.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(icon)));
        } else {
            close.setText("\u00d7");
        }
        close.setBounds(370, 5, 20, 20);
        close.addMouseListener(closeListener);
        add(close);
    }

    /** The server folder the file goes to, or null for a file chosen by itself. */
    public String getBasepath() {
        return basepath;
    }
}
