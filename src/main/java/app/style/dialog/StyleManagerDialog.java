/*
 * Runs a dialog that shows the styles of two documents side by side, each side with a list and a
 * scope combo, and lets the user copy the selected styles to the other side, delete them or rename
 * one. All document work goes through a single StyleManager, addressed with a boolean that is true
 * for the left side. The dialog mirrors the manager's answers in its lists, labels and button
 * states. Selecting rows in a list makes that list the active side, which decides the copy
 * direction, the side that delete and rename act on, and which label reads "在 … 中". Closing asks
 * the manager to confirm and, if anything changed, calls the document controller.
 */
package app.style.dialog;

import game.commonkit.DlgUtility;
import emo.ebeans.EButton;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.ETextArea;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.filedialog.OpenFileDialog;
import app.filedialog.FileFilter;

import app.style.model.organizer.StyleManager;
import app.doc.api.control.DocumentController;

import ui.LayoutMetrics;

import app.shape.menu.FileDialogs;

import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Handles its own button, list and combo events, and each handler branches on the event source.
 */
public class StyleManagerDialog extends EDialog
        implements ActionListener, ListSelectionListener, ItemListener {
    private AppContext2 app;
    /**
     * Passed to init once the layout is done and replaced by init's result, so the value carries
     * over from one dialog instance to the next.
     */
    private static int savedBounds;
    private EList leftList, rightList;
    private EButton copyButton;
    private EButton deleteButton;
    private EButton renameButton;
    private EButton leftFileButton;
    private EButton rightFileButton;
    private EButton closeButton;
    private EComboBox leftCombo, rightCombo;
    private ETextArea descArea;
    private ELabel leftLabel, rightLabel;
    private DefaultComboBoxModel leftModel, rightModel;
    /**
     * The list whose non-empty selection changed last. Copy, delete, rename, the copy arrow and
     * the label wording all follow it. Null until the first selection.
     */
    private EList activeList;
    /**
     * Holds the new name for the style being renamed; renameItem reads it right after the rename
     * dialog returns true.
     */
    private String pendingName;
    /**
     * Null means no document is open on that side, and button enabling and label text test for
     * this.
     */
    private String leftPath, rightPath;
    /**
     * Holds the last File built by fileName, kept only as a side effect of that method.
     */
    private File currentFile;
    private StyleManager styleManager;
    private DocumentController callback;
    /**
     * Raised by each copy, delete and rename; it tells the close handler to notify the controller.
     */
    private boolean modified;
    /**
     * True while the close button is closing the dialog, so processWindowEvent does not ask for
     * confirmation a second time.
     */
    private boolean confirmedClose;

    /**
     * The manager is built before initComponents because the layout reads the file paths, scopes
     * and style names from it.
     */
    public StyleManagerDialog(AppContext2 app, Frame owner, boolean modal, DocumentController callback) {
        super(owner, modal);
        this.app = app;
        this.callback = callback;
        this.styleManager = new StyleManager(app);
        this.setTitle("样式管理器");
        this.initComponents();
        this.setResizable(false);
        this.show();
    }

    /**
     * Lays the controls out with LayoutMetrics values: the left list at x 0, then the column of
     * copy, delete and rename buttons, then the right list, and below them the scope combos, the
     * file buttons, the description and the close button, with top growing down the rows.
     * Listeners are attached only after the first load, and the initial selections then pass
     * through the normal handlers.
     */
    private void initComponents() {
        this.leftPath = this.styleManager.getFilePath(true);
        this.rightPath = this.styleManager.getFilePath(false);
        this.leftList = new EList(LayoutMetrics.listWidth, LayoutMetrics.listHeight);
        String leftText = "在 " + this.fileName(this.leftPath) + " 中(I):";
        // A text longer than 31 characters keeps only its first 30, so a 31-character text shows
        // whole and a 40-character one is cut to 30.
        String leftShown = leftText.length() > 31 ? leftText.substring(0, 30) : leftText;
        this.leftLabel = new ELabel(leftShown, 'I');
        this.leftLabel.setDisplayedMnemonicIndex(this.leftLabel.getText().toUpperCase().lastIndexOf(73));
        FontMetrics metrics = this.getFontMetrics(UIConstants.FONT);
        String copyText = "复制(C)";
        String deleteText = "删除(D)";
        String renameText = "重命名(R)...";
        // The middle column is as wide as the widest of the three button texts, plus one gap of
        // padding on each side.
        int buttonWidth = Math.max(metrics.stringWidth(copyText), metrics.stringWidth(deleteText));
        buttonWidth = Math.max(buttonWidth, metrics.stringWidth(renameText));
        buttonWidth += 2 * LayoutMetrics.gap;
        this.leftList.added(this.panel, 0, 0, this.leftLabel, -1, this);
        // The middle buttons sit half a gap right of the left list. They stack below the label
        // row, one button height plus spacing apart.
        this.copyButton = new EButton(copyText, 'C', this.panel, LayoutMetrics.listWidth + LayoutMetrics.gap / 2, LayoutMetrics.labelHeight, buttonWidth, this);
        this.deleteButton = new EButton(deleteText, 'D', this.panel, LayoutMetrics.listWidth + LayoutMetrics.gap / 2, LayoutMetrics.labelHeight + LayoutMetrics.buttonHeight + LayoutMetrics.buttonSpacing, buttonWidth, this);
        this.renameButton = new EButton(renameText, 'R', this.panel, LayoutMetrics.listWidth + LayoutMetrics.gap / 2, LayoutMetrics.labelHeight + 2 * LayoutMetrics.buttonHeight + 2 * LayoutMetrics.buttonSpacing, buttonWidth, this);
        this.rightList = new EList(LayoutMetrics.listWidth, LayoutMetrics.listHeight);
        String rightText = "到 " + this.fileName(this.rightPath) + "(O):";
        String rightShown = rightText.length() > 31 ? rightText.substring(0, 30) : rightText;
        this.rightLabel = new ELabel(rightShown, 'O');
        this.rightLabel.setDisplayedMnemonicIndex(this.rightLabel.getText().toUpperCase().lastIndexOf(79));
        // The right list starts after the left list, a full gap and the middle column, which
        // leaves half a gap on each side of the buttons.
        this.rightList.added(this.panel, LayoutMetrics.listWidth + LayoutMetrics.gap + buttonWidth, 0, this.rightLabel, -1, this);
        // The combos start one row spacing below the end of the label and the list.
        int top = LayoutMetrics.listHeight + LayoutMetrics.labelHeight + LayoutMetrics.rowSpacing;
        this.leftModel = new DefaultComboBoxModel();
        this.rightModel = new DefaultComboBoxModel();
        this.leftCombo = new EComboBox(this.leftModel, LayoutMetrics.listWidth);
        this.rightCombo = new EComboBox(this.rightModel, LayoutMetrics.listWidth);
        String scopeText = "样式的有效范围(V):";
        this.leftCombo.added(this.panel, 0, top, new ELabel(scopeText, 'V'), -1, this);
        scopeText = "样式的有效范围(B):";
        this.rightCombo.added(this.panel, LayoutMetrics.listWidth + LayoutMetrics.gap + buttonWidth, top, new ELabel(scopeText, 'B'), -1, this);
        top += LayoutMetrics.labelHeight + LayoutMetrics.comboHeight + LayoutMetrics.buttonSpacing;
        String openText = "打开文件(E)...";
        String closeText = "关闭文件(E)";
        // The file buttons are sized for the longer of the open and close texts, so swapping the
        // text later never overflows the button.
        int fileButtonWidth = metrics.stringWidth(openText);
        fileButtonWidth = Math.max(fileButtonWidth, metrics.stringWidth(closeText));
        fileButtonWidth += 2 * LayoutMetrics.gap;
        // Each file button is centred under its list and starts with the close text, which
        // actionPerformed reads as "a document is open on this side".
        this.leftFileButton = new EButton("关闭文件(F)", 'F', this.panel, (LayoutMetrics.listWidth - fileButtonWidth) / 2, top, fileButtonWidth, this);
        this.rightFileButton = new EButton("关闭文件(E)", 'E', this.panel, LayoutMetrics.listWidth + LayoutMetrics.gap + buttonWidth + (LayoutMetrics.listWidth - fileButtonWidth) / 2, top, fileButtonWidth, this);
        // This is the full content width: both lists, the middle column and one gap. The title,
        // the description and the close button row span it.
        int totalWidth = 2 * LayoutMetrics.listWidth + buttonWidth + LayoutMetrics.gap;
        top += LayoutMetrics.buttonHeight + LayoutMetrics.buttonSpacing;
        ETitle title = new ETitle("说明", totalWidth);
        title.added(this.panel, 0, top);
        top += LayoutMetrics.labelHeight;
        this.descArea = new ETextArea("", totalWidth, LayoutMetrics.textHeight, true);
        // Selection and background both take the panel colour, so the read-only description reads
        // like a label.
        this.descArea.setSelectionColor(this.panel.getBackground());
        this.descArea.setLineWrap(true);
        this.descArea.setLineWrap(true);
        this.descArea.setBackground(this.panel.getBackground());
        this.descArea.added(this.panel, 0, top, null, 0, this);
        this.descArea.setEditable(false);
        // top now includes room for the close button row; the button is placed one button height
        // above it and aligned to the right edge.
        top += LayoutMetrics.textHeight + LayoutMetrics.buttonHeight + LayoutMetrics.bottomSpacing;
        this.closeButton = new EButton("关闭");
        this.closeButton.added(this.panel, totalWidth - LayoutMetrics.buttonWidth, top - LayoutMetrics.buttonHeight, this);
        // Tab order runs down the left side, through the middle buttons, down the right side and
        // ends at the close button.
        this.leftList.setNextFocusableComponent(this.leftCombo);
        this.leftCombo.setNextFocusableComponent(this.leftFileButton);
        this.leftFileButton.setNextFocusableComponent(this.copyButton);
        this.copyButton.setNextFocusableComponent(this.deleteButton);
        this.deleteButton.setNextFocusableComponent(this.renameButton);
        this.renameButton.setNextFocusableComponent(this.rightList);
        this.rightList.setNextFocusableComponent(this.rightCombo);
        this.rightCombo.setNextFocusableComponent(this.rightFileButton);
        this.rightFileButton.setNextFocusableComponent(this.closeButton);
        // Read before refreshLists fills the left combo with its scopes.
        String currentScope = this.styleManager.getCurrentScope();
        // Runs before addListeners, so filling the lists and combos here triggers no handler.
        this.refreshLists();
        this.addListeners();
        // The right row is selected first and the left row last, so valueChanged leaves the left
        // list active. Each selection clears the other list through updateLabels.
        this.rightList.setSelectedIndex(0);
        this.leftList.setSelectedIndex(0);
        // Picks the manager's current scope in the left combo. With listeners now attached,
        // itemStateChanged reloads the left list for that scope and selects its first row.
        this.leftCombo.setSelectedItem(currentScope);
        this.closeButton.requestFocus();
        // init gets the previous bounds value and the content size, and its result is stored for
        // the next instance.
        savedBounds = this.init(savedBounds, totalWidth, top);
    }

    private void addListeners() {
        this.leftList.addListSelectionListener(this);
        this.rightList.addListSelectionListener(this);
        this.leftCombo.addItemListener(this);
        this.rightCombo.addItemListener(this);
        this.copyButton.addActionListener(this);
        this.deleteButton.addActionListener(this);
        this.renameButton.addActionListener(this);
        this.leftFileButton.addActionListener(this);
        this.rightFileButton.addActionListener(this);
        this.closeButton.addActionListener(this);
    }

    /**
     * Dispatches on the event source. Each file button toggles between closing and opening,
     * depending on the text it currently shows.
     */
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == this.closeButton) {
            // The flag is raised before asking, so a window-closing event during close() is not
            // confirmed twice. It is cleared again if the manager refuses.
            this.confirmedClose = true;
            if (!this.styleManager.confirmClose()) {
                this.confirmedClose = false;
                return;
            }

            this.close();
            // The controller is notified only after a copy, delete or rename; the argument values
            // are passed through as they stand.
            if (this.modified) {
                this.callback.execute(null, 6, 1);
            }
        } else if (source == this.leftFileButton) {
            // The close text means a document is open on the left side.
            if (this.leftFileButton.getText().equals("关闭文件(F)")) {
                if (!this.closeFile(this.leftFileButton, false)) {
                    return;
                }

                // If the other side still has a document, selecting its first row makes it the
                // active list; otherwise nothing is left to rename.
                if (this.rightPath != null) {
                    this.rightList.setSelectedIndex(0);
                } else {
                    this.renameButton.setEnabled(false);
                }

                // closeFile has already emptied the combo model. Here the label and list are
                // cleared, and the copy button goes back to its plain, disabled state.
                this.leftLabel.setText("");
                this.leftList.setListData(new Vector());
                this.leftFileButton.setText("打开文件(F)...");
                this.copyButton.setText("复制(C)");
                this.copyButton.setEnabled(false);
            } else if (this.openFileInto(this.leftFileButton)) {
                this.openLeftFile();
            }
        } else if (source == this.rightFileButton) {
            if (this.rightFileButton.getText().equals("关闭文件(E)")) {
                if (!this.closeFile(this.rightFileButton, false)) {
                    return;
                }

                if (this.leftPath != null) {
                    this.leftList.setSelectedIndex(0);
                } else {
                    this.renameButton.setEnabled(false);
                }

                this.rightLabel.setText("");
                this.rightList.setListData(new Vector());
                this.rightFileButton.setText("打开文件(E)...");
                this.copyButton.setText("复制(C)");
                this.copyButton.setEnabled(false);
            } else if (this.openFileInto(this.rightFileButton)) {
                this.openRightFile();
            }
        } else if (source == this.copyButton) {
            this.copyItems();
        } else if (source == this.deleteButton) {
            this.moveItems();
        } else if (source == this.renameButton) {
            this.renameItem();
        }

    }

    /**
     * Reloads the left scopes and styles, takes the new path from the manager, and then sets the
     * label, the selection and the copy button. The label first gets the "到" wording. Whenever row
     * 0 is selected here, valueChanged makes the left list active and rewrites both labels.
     */
    private void openLeftFile() {
        this.loadLeftStyles();
        this.leftPath = this.styleManager.getFilePath(true);
        String text = "到 " + this.fileName(this.leftPath) + "(O):";
        this.leftLabel.setText(text);
        this.leftLabel.setDisplayedMnemonic('O');
        if (this.rightLabel.isVisible()) {
            this.updateLabels();
            if (this.rightPath != null) {
                this.leftList.setSelectedIndex(0);
            }
        }

        if (this.rightPath == null) {
            this.leftList.setSelectedIndex(0);
        }

        this.leftFileButton.setText("关闭文件(F)");
        // With both sides open the copy button is checked again, and an enabled button gets an
        // arrow pointing from left to right.
        if (this.rightPath != null) {
            this.updateCopyButton();
            if (this.copyButton.isEnabled()) {
                this.copyButton.setText("复制(C)>>");
            }
        }

    }

    /**
     * Mirrors openLeftFile for the right side, with the copy arrow pointing from right to left.
     */
    private void openRightFile() {
        this.loadRightStyles();
        this.rightPath = this.styleManager.getFilePath(false);
        String text = "到 " + this.fileName(this.rightPath) + "(O):";
        this.rightLabel.setText(text);
        this.rightLabel.setDisplayedMnemonic('O');
        if (this.leftLabel.isVisible()) {
            this.updateLabels();
            if (this.leftPath != null) {
                this.rightList.setSelectedIndex(0);
            }
        }

        if (this.leftPath == null) {
            this.rightList.setSelectedIndex(0);
        }

        this.rightFileButton.setText("关闭文件(E)");
        if (this.leftPath != null) {
            this.updateCopyButton();
            if (this.copyButton.isEnabled()) {
                this.copyButton.setText("<<复制(C)");
            }
        }

    }

    /**
     * Asks the manager to close the document on the button's side, and returns false with nothing
     * changed if it refuses. With inverted false, the closed side's path, scope model and list
     * selection are reset. With inverted true, the left side's fields are reset when the right
     * document closes and kept when the left one closes. The caller clears the list contents. Once
     * neither side has a path, delete, copy and rename are disabled and the description is
     * emptied.
     */
    private boolean closeFile(EButton button, boolean inverted) {
        if (button == this.leftFileButton) {
            if (!this.styleManager.closeDocument(true)) {
                return false;
            }

            if (!inverted) {
                this.leftPath = null;
                this.leftModel.removeAllElements();
                this.leftList.clearSelection();
            }
        } else {
            if (!this.styleManager.closeDocument(false)) {
                return false;
            }

            if (inverted) {
                this.leftPath = null;
                this.leftModel.removeAllElements();
                this.leftList.clearSelection();
            }

            this.rightPath = null;
            this.rightList.clearSelection();
            this.rightModel.removeAllElements();
        }

        if (this.leftPath == null && this.rightPath == null) {
            this.copyButton.setEnabled(false);
            this.renameButton.setEnabled(false);
            this.deleteButton.setEnabled(false);
            this.descArea.setText("");
        }

        return true;
    }

    /**
     * Copies the selected names of the active list into the other side's document, then reloads
     * the other list under the scope shown in its combo. The boolean given to the manager is true
     * when copying from the left.
     */
    private void copyItems() {
        String targetScope;
        if (this.activeList == this.leftList) {
            targetScope = (String)this.rightCombo.getSelectedItem();
        } else {
            targetScope = (String)this.leftCombo.getSelectedItem();
        }

        EList source = this.activeList;
        Object[] values = source.getSelectedValues();
        int[] indices = source.getSelectedIndices();
        String[] names = new String[values.length];

        int i;
        for(i = 0; i < names.length; ++i) {
            names[i] = (String)values[i];
        }

        this.styleManager.copyStyles(names, this.activeList == this.leftList);
        // Reapplies the selection captured before the copy to the source list.
        source.setSelectedIndices(indices);
        if (this.activeList == this.leftList) {
            // The last argument names the side being reloaded: with the left list active it is
            // false, because the right list is reloaded.
            this.loadListItems(this.rightList, targetScope, this.activeList == this.rightList);
        } else {
            this.loadListItems(this.leftList, targetScope, this.activeList == this.rightList);
        }

        this.modified = true;
    }

    /**
     * Deletes the selected styles from the active side's document, reloads that list for its
     * current scope, and then restores a selection.
     */
    private void moveItems() {
        int[] indices = this.activeList.getSelectedIndices();

        EList otherList;
        String scope;
        String otherScope;
        if (this.activeList == this.leftList) {
            scope = (String)this.leftCombo.getSelectedItem();
            otherScope = (String)this.rightCombo.getSelectedItem();
            otherList = this.rightList;
        } else {
            scope = (String)this.rightCombo.getSelectedItem();
            otherScope = (String)this.leftCombo.getSelectedItem();
            otherList = this.leftList;
        }

        EList source = this.activeList;

        Object[] values = source.getSelectedValues();
        String[] names = new String[values.length];

        int i;
        for(i = 0; i < names.length; ++i) {
            names[i] = (String)values[i];
        }

        this.styleManager.deleteStyles(names, this.activeList == this.leftList);
        if (this.activeList == this.leftList) {
            this.loadListItems(this.leftList, scope, this.activeList == this.leftList);
        } else {
            this.loadListItems(this.rightList, scope, this.activeList == this.leftList);
        }

        // When both combos show the same scope string, the other list is reloaded too. otherScope
        // can be null once the other document is closed.
        if (otherScope != null && scope.equals(otherScope)) {
            this.loadListItems(otherList, otherScope, otherList == this.leftList);
        }

        // restore the previous selection, or fall back to the item before it
        int count;
        // Runs only when the reload left nothing selected and at least one name was deleted.
        if (source != null && (source.getSelectedValues() == null || source.getSelectedValues().length < 1) && values != null && names.length > 0) {
            count = names.length;
            int[] restored = new int[count];
            if (values != null && values.length > 0) {
                for(i = 0; i < values.length; ++i) {
                    // setSelectedValue selects, and scrolls to, a value still present in the
                    // reloaded list. Each resulting index is collected so that all survivors are
                    // selected together.
                    source.setSelectedValue(values[i], true);
                    restored[i] = source.getSelectedIndex();
                }

                source.setSelectedIndices(restored);
            }

            if ((source.getSelectedValues() == null || source.getSelectedValues().length < 1) && indices != null && indices.length > 0) {
                // Falls back to the row before the first deleted one, never below 0. Deleting rows
                // 3 and 4 selects row 2; deleting row 0 or row 1 selects row 0.
                source.setSelectedIndex(indices[0] - 1 > 0 ? indices[0] - 1 : 0);
            }
        }

        this.modified = true;
    }

    /**
     * Renames the single selected style of the active side, then reloads the lists and selects the
     * renamed entry.
     */
    private void renameItem() {
        String scope;
        String otherScope;
        EList otherList;
        if (this.activeList == this.leftList) {
            scope = (String)this.leftCombo.getSelectedItem();
            otherScope = (String)this.rightCombo.getSelectedItem();
            otherList = this.rightList;
        } else {
            scope = (String)this.rightCombo.getSelectedItem();
            otherScope = (String)this.leftCombo.getSelectedItem();
            otherList = this.leftList;
        }

        String oldName;
        boolean fromLeft;
        if (this.activeList == this.leftList) {
            oldName = (String)this.leftList.getSelectedValue();
            fromLeft = true;
        } else {
            oldName = (String)this.rightList.getSelectedValue();
            fromLeft = false;
        }

        // A protected style is refused with a message, and no rename dialog is shown.
        if (this.styleManager.isProtected(oldName, fromLeft)) {
            MessageBox.show("w10767");
            return;
        }

        // asks for the new name, which comes back through setPendingName
        if (!FrameEdge.showDialog(this, oldName)) {
            return;
        }

        this.styleManager.renameStyle(oldName, this.pendingName, fromLeft);
        // The other list is reloaded first when it shows the same scope string. Then the active
        // list is reloaded, and its returned array is searched next.
        if (otherScope != null && scope.equals(otherScope)) {
            this.loadListItems(otherList, otherScope, otherList == this.leftList);
        }

        String[] names = this.loadListItems(this.activeList, scope, this.activeList == this.leftList);
        // binarySearch needs the names in ascending String order. A negative result, meaning not
        // found, selects row 0.
        int index = Arrays.binarySearch(names, this.pendingName);
        this.activeList.setSelectedIndex(index < 0 ? 0 : index);
        this.modified = true;
    }

    /**
     * Makes the list whose selection changed the active one, and refreshes the buttons, labels and
     * description. Events from an empty list or an emptied selection return early. That stops
     * updateLabels, which clears the other list, from handing the active role back and forth.
     */
    public void valueChanged(ListSelectionEvent event) {
        EList source = (EList)event.getSource();
        if (source.getModel().getSize() <= 0) {
            return;
        }

        Object[] values = source.getSelectedValues();
        if (values.length == 0) {
            return;
        }

        // With several rows selected there is no single description and no rename target.
        if (values.length > 1) {
            this.renameButton.setEnabled(false);
            this.showDescription(source, (String)null);
        } else {
            String value = (String)source.getSelectedValue();
            this.renameButton.setEnabled(value != null);
            this.showDescription(source, value);
        }

        // Set before updateButtons and updateLabels, because both branch on the active list.
        this.activeList = source;
        this.updateButtons();
        this.updateLabels();
    }

    /**
     * A scope change reloads only the list on the combo's own side and selects its first row,
     * which runs valueChanged. A combo model that has been emptied can leave no selected item, and
     * that case is skipped.
     */
    public void itemStateChanged(ItemEvent event) {
        EComboBox source = (EComboBox)event.getSource();
        String scope = (String)source.getSelectedItem();
        if (scope == null) {
            return;
        }

        if (source == this.leftCombo) {
            this.loadListItems(this.leftList, scope, true);
            this.leftList.setSelectedIndex(0);
        } else if (source == this.rightCombo) {
            this.loadListItems(this.rightList, scope, false);
            this.rightList.setSelectedIndex(0);
        }

    }

    /**
     * Returns the last path component, or an empty string for a null path, so labels can be built
     * before any document is open.
     */
    private String fileName(String path) {
        if (path == null) {
            return "";
        } else {
            this.currentFile = new File(path);
            return this.currentFile.getName();
        }
    }

    private void refreshLists() {
        this.loadLeftStyles();
        this.loadRightStyles();
    }

    /**
     * Refills the left scope combo from the manager and shows the styles of the first scope. A
     * null or empty scope array leaves the combo empty and the list as it was.
     */
    private void loadLeftStyles() {
        this.leftModel.removeAllElements();
        String[] scopes = this.styleManager.getScopes(true);
        for(int i = 0; scopes != null && i < scopes.length; ++i) {
            this.leftModel.addElement(scopes[i]);
        }

        if (scopes != null && scopes.length > 0) {
            this.loadListItems(this.leftList, scopes[0], true);
        }

    }

    private void loadRightStyles() {
        this.rightModel.removeAllElements();
        String[] scopes = this.styleManager.getScopes(false);
        for(int i = 0; scopes != null && i < scopes.length; ++i) {
            this.rightModel.addElement(scopes[i]);
        }

        if (scopes != null && scopes.length > 0) {
            this.loadListItems(this.rightList, scopes[0], false);
        }

    }

    /**
     * Replaces the list's data with the manager's names for the scope and returns that same array
     * for callers that search it. A null scope returns null and leaves the list untouched.
     */
    private String[] loadListItems(EList list, String scope, boolean left) {
        if (scope == null) {
            return null;
        } else {
            String[] names = this.styleManager.getStyleNames(scope, left);
            list.setListData(names);
            return names;
        }
    }

    /**
     * A null name clears the text; otherwise the description comes from the document on the list's
     * side.
     */
    private void showDescription(EList list, String name) {
        if (name == null) {
            this.descArea.setText("");
        } else {
            if (list == this.leftList) {
                this.descArea.setText(this.styleManager.getDescription(name, true));
            } else {
                this.descArea.setText(this.styleManager.getDescription(name, false));
            }

        }
    }

    /**
     * Lets the user pick a file and hands it, possibly null after a cancel, to the manager for the
     * button's side. The result tells the caller whether to reload that side. (char) 79 is 'O',
     * matching the approve text.
     */
    private boolean openFileInto(EButton button) {
        String title = "打开";
        String approveText = "打开(O)";
        File file = this.chooseFileDialog(title, approveText, (char)79);
        return button == this.leftFileButton ? this.styleManager.openDocument(file, true) : this.styleManager.openDocument(file, false);
    }

    /**
     * Returns the chosen file, or null when none was picked.
     */
    private File chooseFileDialog(String title, String approveText, char mnemonic) {
        // OS type 1 uses the platform file chooser, the others the built-in dialog
        if (UIConstants.OS == 1) {
            // The strings come in pairs: a pattern followed by its description.
            String[] filters = new String[]{"*.eio", "Acme Docs 文件", "*.eit", "Acme Docs 模板文件", "*.doc;*.docx", "Microsoft Word 文件", "*.rtf", "RTF 格式", "*.*", "所有文件"};
            File[] files = FileDialogs.chooseFiles(this, this.app, true, false, title, filters);
            return files != null && files.length > 0 ? files[0] : null;
        } else {
            OpenFileDialog dialog = new OpenFileDialog(this.app, this, 8);
            dialog.setTitle(title);
            FileFilter filter = new FileFilter("*", "所有文件");
            // Filters are cleared before the first add, so the all-files filter is listed first
            // and the document filter is then preselected.
            dialog.clearFilters();
            dialog.addFilter(filter);
            filter = new FileFilter("eio", "Acme Docs 文件");
            dialog.addFilter(filter);
            dialog.selectFilter(filter);
            dialog.setOkTextAndMnemonic(approveText, mnemonic);
            dialog.addFilter(new FileFilter("eit", "Acme Docs 模板文件"));
            dialog.addFilter(new FileFilter(new String[]{"doc", "docx"}, "Microsoft Word 文件"));
            dialog.addFilter(new FileFilter("rtf", "RTF 格式"));
            dialog.show();
            // The selected file is read before releaseResources is called.
            File file = dialog.getSelectedFile();
            dialog.releaseResources();
            return file;
        }
    }

    /**
     * Sets delete and rename from which documents are open, what is selected and whether the
     * active side is read-only, then updates copy. For example, with only the left document open
     * and one row selected, delete is enabled and rename stays as valueChanged set it; with both
     * documents open, both are enabled.
     */
    private void updateButtons() {
        if ((this.leftPath != null || this.rightPath != null) && (this.leftList.getSelectedIndex() >= 0 || this.rightList.getSelectedIndex() >= 0)) {
            if (this.leftPath != null && this.rightPath != null) {
                this.deleteButton.setEnabled(true);
                this.renameButton.setEnabled(true);
            } else {
                this.deleteButton.setEnabled(true);
            }
        } else {
            this.deleteButton.setEnabled(false);
            this.renameButton.setEnabled(false);
        }

        if (this.activeList != null && this.activeList.getSelectedIndices() != null && this.activeList.getSelectedIndices().length > 1) {
            this.renameButton.setEnabled(false);
        }

        // If the active side has no document or no scope, the read-only check and the copy update
        // are skipped, and copy keeps its current state.
        if (this.activeList == this.leftList) {
            if (this.leftPath == null) {
                return;
            }

            if (this.leftCombo.getSelectedItem() == null) {
                return;
            }
        } else {
            if (this.rightPath == null) {
                return;
            }

            if (this.rightCombo.getSelectedItem() == null) {
                return;
            }
        }

        boolean readOnly;
        if (this.activeList == this.leftList) {
            readOnly = this.styleManager.isReadOnly(true);
        } else {
            readOnly = this.styleManager.isReadOnly(false);
        }

        // A read-only active side cannot lose or rename styles.
        if (readOnly) {
            this.deleteButton.setEnabled(false);
            this.renameButton.setEnabled(false);
        }

        this.updateCopyButton();
    }

    /**
     * Copy needs a scope on both sides and a writable target: the left document when the right
     * list is active, and the right document when the left list is active. Enabling leaves the
     * text alone, so callers add the arrow; every path that disables copy resets it to the plain
     * text.
     */
    private void updateCopyButton() {
        String leftScope = (String)this.leftCombo.getSelectedItem();
        String rightScope = (String)this.rightCombo.getSelectedItem();
        if (leftScope != null && rightScope != null) {
            boolean leftReadOnly = this.styleManager.isReadOnly(true);
            boolean rightReadOnly = this.styleManager.isReadOnly(false);
            if (leftReadOnly && rightReadOnly) {
                this.copyButton.setEnabled(false);
                this.copyButton.setText("复制(C)");
            } else if (this.activeList == this.rightList && leftReadOnly) {
                this.copyButton.setEnabled(false);
                this.copyButton.setText("复制(C)");
            } else if (this.activeList == this.leftList && rightReadOnly) {
                this.copyButton.setEnabled(false);
                this.copyButton.setText("复制(C)");
            } else {
                this.copyButton.setEnabled(true);
            }
        } else {
            this.copyButton.setEnabled(false);
            this.copyButton.setText("复制(C)");
        }

    }

    private void updateLabels() {
        String leftName = this.fileName(this.leftPath);
        boolean truncated = false;
        // Left names over 15 characters are cut to 14 and get "...". A 20-character name shows 14
        // characters plus the dots, while a 15-character name stays whole.
        if (leftName.length() > 15) {
            leftName = leftName.substring(0, 14);
            truncated = true;
        }

        String text;
        if (this.activeList == this.leftList) {
            if (this.leftPath != null) {
                text = "在 " + leftName + (truncated ? "..." : "") + " 中(I):";
                this.leftLabel.setText(text);
                this.leftLabel.setDisplayedMnemonic('I');
                this.leftLabel.setDisplayedMnemonicIndex(text.toUpperCase().lastIndexOf(73));
                this.leftLabel.setLabelFor(this.leftList);
            } else {
                this.leftLabel.setText("");
            }

            if (this.rightPath != null) {
                text = "到 " + this.fileName(this.rightPath) + "(O):";
                this.rightLabel.setText(text);
                this.rightLabel.setDisplayedMnemonic('O');
                this.rightLabel.setDisplayedMnemonicIndex(text.toUpperCase().lastIndexOf(79));
                this.rightLabel.setLabelFor(this.rightList);
            } else {
                this.rightLabel.setText("");
            }

            this.rightList.clearSelection();
            if (this.copyButton.isEnabled()) {
                this.copyButton.setText("复制(C)>>");
            }
        } else if (this.activeList == this.rightList) {
            if (this.rightPath != null) {
                text = "在 " + this.fileName(this.rightPath) + " 中(N):";
                // In this wording the right name is fitted to the label's pixel width instead.
                text = DlgUtility.fitText(text, this.getFontMetrics(UIConstants.FONT), this.rightLabel.getWidth());
                this.rightLabel.setText(text);
                this.rightLabel.setDisplayedMnemonic('N');
                this.rightLabel.setDisplayedMnemonicIndex(text.toUpperCase().lastIndexOf(78));
                this.rightLabel.setLabelFor(this.rightList);
            } else {
                this.rightLabel.setText("");
            }

            if (this.leftPath != null) {
                text = "到 " + leftName + (truncated ? "..." : "") + "(O):";
                this.leftLabel.setText(text);
                this.leftLabel.setDisplayedMnemonic('O');
                this.leftLabel.setDisplayedMnemonicIndex(text.toUpperCase().lastIndexOf(79));
                this.leftLabel.setLabelFor(this.leftList);
            } else {
                this.leftLabel.setText("");
            }

            this.leftList.clearSelection();
            if (this.copyButton.isEnabled()) {
                this.copyButton.setText("<<复制(C)");
            }
        }

    }

    public void setPendingName(String name) {
        this.pendingName = name;
    }

    /**
     * Tells whether the active side's document already has a style with this name.
     */
    protected boolean checkName(String name) {
        return this.styleManager.containsStyle(name, this.activeList == this.leftList);
    }

    /**
     * 201 is WINDOW_CLOSING. Unless the close button has already confirmed, the manager is asked,
     * and a refusal drops the event so the window stays open.
     */
    protected void processWindowEvent(WindowEvent event) {
        if (event.getID() == 201 && !this.confirmedClose && !this.styleManager.confirmClose()) {
            return;
        }

        super.processWindowEvent(event);
    }

    /**
     * Empties both combo models and drops every reference this dialog holds, so none of its
     * handlers may run afterwards.
     */
    protected void extraAction() {
        this.rightList = null;
        this.leftList = null;
        this.closeButton = null;
        this.rightFileButton = null;
        this.leftFileButton = null;
        this.renameButton = null;
        this.deleteButton = null;
        this.copyButton = null;
        this.rightCombo = null;
        this.leftCombo = null;
        this.descArea = null;
        this.rightLabel = null;
        this.leftLabel = null;
        this.leftModel.removeAllElements();
        this.leftModel = null;
        this.rightModel.removeAllElements();
        this.rightModel = null;
        this.activeList = null;
        this.rightPath = null;
        this.leftPath = null;
        this.pendingName = null;
        this.currentFile = null;
        this.styleManager = null;
        this.callback = null;
    }
}
