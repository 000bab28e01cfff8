package app.macro.editor.dialog;

import app.desktop.AppContext2;
import emo.macro.model.MacroChangeListener2;
import emo.macro.model.MacroController;
import emo.system.ErrorLog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * The macro editor's Resources dialog: lists the resources of the macro project (name and
 * location) and adds a file chosen by the user under its file name.
 */
public class ResourceDialog extends JDialog implements ActionListener {

    private static final long serialVersionUID = 1L;

    /** The project the resources belong to, or null when the editor has no macro controller. */
    private final MacroChangeListener2 project;

    private final DefaultTableModel rows = new DefaultTableModel(new Object[] { "名称", "位置" }, 0) {
        private static final long serialVersionUID = 1L;

        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };

    private final JTable table = new JTable(rows);

    private final JButton addButton = new JButton("添加...");

    private final JButton closeButton = new JButton("关闭");

    /**
     * Makes the dialog and shows it.
     * @param app the application the macro editor runs for
     * @param owner the macro editor's frame
     * @param modal whether the dialog blocks its owner while it shows
     * @param selected the row selected when the dialog opens
     */
    public ResourceDialog(emo.system.AppContext2 app, Frame owner, boolean modal, int selected) {
        super(owner, "资源", modal);
        MacroController controller = AppContext2.getController();
        project = controller != null ? controller.asModel() : null;

        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(addButton);
        buttons.add(closeButton);
        addButton.addActionListener(this);
        closeButton.addActionListener(this);
        addButton.setEnabled(project != null);

        JPanel content = new JPanel(new BorderLayout(0, 6));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(new JScrollPane(table), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        fill();
        if (selected >= 0 && selected < rows.getRowCount()) {
            table.setRowSelectionInterval(selected, selected);
        }
        setSize(420, 300);
        setLocationRelativeTo(owner);
        setVisible(true);
    }

    /** Lists the project's resources, sorted by name. */
    private void fill() {
        rows.setRowCount(0);
        Map map = project != null ? project.getResourceMap() : null;
        if (map == null) {
            return;
        }
        for (Iterator it = new TreeMap(map).entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            rows.addRow(new Object[] { entry.getKey(), entry.getValue() });
        }
    }

    /** Lets the user choose a file and adds it to the project under its file name. */
    private void addResource() {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        try {
            URL url = file.toURI().toURL();
            if (!project.putResource(file.getName(), url)) {
                JOptionPane.showMessageDialog(this, file.getName(), getTitle(), JOptionPane.WARNING_MESSAGE);
                return;
            }
        } catch (Exception ex) {
            ErrorLog.log(ex);
            return;
        }
        fill();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == addButton) {
            addResource();
        } else {
            dispose();
        }
    }
}
