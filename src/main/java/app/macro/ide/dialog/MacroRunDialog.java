package app.macro.ide.dialog;

import app.desktop.AppContext2;
import app.desktop.FrameLayout;
import app.macro.run.MacroThreadManager;
import app.macro.support.CacheKey;
import emo.macro.model.EventDispatcher;
import emo.macro.model.MacroController;
import emo.macro.model.MacroDocument;
import emo.system.MessageBox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The macro editor's Run Macro dialog: lists the procedures of every macro module of the project
 * tree as "module.procedure" and runs the one chosen (Run, or a double click) in the script
 * engine, on a thread of the run group, so that stopping the runs stops it too; the status line
 * of the editor tells which one runs.
 */
public class MacroRunDialog extends JDialog implements ActionListener {

    private static final long serialVersionUID = 1L;

    /** The application the macros run in. */
    private final emo.system.AppContext2 app;

    /** The modules, one per row of the list. */
    private final Vector modules = new Vector();

    /** The procedure names, one per row of the list. */
    private final Vector procedures = new Vector();

    private final JList list;

    private final JButton runButton = new JButton("运行");

    private final JButton cancelButton = new JButton("取消");

    /**
     * Makes the dialog and shows it.
     * @param app the application the macros run in
     * @param owner the macro editor's frame
     * @param modal whether the dialog blocks its owner while it shows
     * @param first the row selected at first, counted from 1
     */
    public MacroRunDialog(emo.system.AppContext2 app, Frame owner, boolean modal, int first) {
        super(owner, "运行宏", modal);
        this.app = app;
        Vector rows = new Vector();
        MacroController controller = AppContext2.getController();
        if (controller != null && controller.getRootNode() != null) {
            Enumeration nodes = controller.getRootNode().depthFirstEnumeration();
            while (nodes.hasMoreElements()) {
                Object user = ((DefaultMutableTreeNode) nodes.nextElement()).getUserObject();
                if (!(user instanceof MacroDocument)) {
                    continue;
                }
                MacroDocument module = (MacroDocument) user;
                Vector names = module.getProcedures();
                if (names == null) {
                    continue;
                }
                for (int i = 0; i < names.size(); i++) {
                    modules.add(module);
                    procedures.add(names.get(i));
                    rows.add(module.getName() + "." + names.get(i));
                }
            }
        }
        list = new JList(rows);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        if (first >= 1 && first <= rows.size()) {
            list.setSelectedIndex(first - 1);
        }
        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && list.getSelectedIndex() >= 0) {
                    runSelected();
                }
            }
        });
        runButton.setEnabled(!rows.isEmpty());
        runButton.addActionListener(this);
        cancelButton.addActionListener(this);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(runButton);
        buttons.add(cancelButton);
        JPanel content = new JPanel(new BorderLayout(0, 6));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(new JScrollPane(list), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(runButton);
        setSize(360, 300);
        setLocationRelativeTo(owner);
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == runButton) {
            if (list.getSelectedIndex() >= 0) {
                runSelected();
            }
        } else {
            dispose();
        }
    }

    /**
     * Closes the dialog and runs the procedure of the selected row, where the module's document
     * may run macros; else the refusal is shown.
     */
    private void runSelected() {
        int row = list.getSelectedIndex();
        final MacroDocument module = (MacroDocument) modules.get(row);
        final String procedure = (String) procedures.get(row);
        dispose();
        if (!AppContext2.canRunMacro(module.getTarget())) {
            MessageBox.showMessage(getOwner(), "w10478");
            return;
        }
        FrameLayout.showStatus(app, "当前状态: 正在运行 " + module.getName() + "." + procedure);
        new Thread(MacroThreadManager.getRunThreadGroup(), new Runnable() {
            public void run() {
                EventDispatcher.runMacro(new CacheKey(0, procedure), module);
            }
        }).start();
    }
}
