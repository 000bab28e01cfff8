/*
 * Builds index-entry field commands in a dialog with two modes: a modeless "mark" dialog that is
 * reused and filled from the document selection, and a modal "modify" dialog preloaded from a
 * Vector of existing values. layoutControls creates the controls and buttons, and actionPerformed
 * reacts to the option radios and the buttons. When mark, mark-all or modify is pressed,
 * validateInput must accept the input before the text from buildIndexCommand goes to
 * controller.execute. In modeless mode, processWindowEvent refills the fields from the selection
 * on each activation. On deactivation it stores a "suspendType" flag, disables the action buttons
 * and queues run() to restore the remembered selection, while the static skipWindowClose flag lets
 * a validation message pass through one deactivation and activation without these steps.
 */
package app.index.dialog;

import emo.ebeans.EButton;
import emo.ebeans.EButtonGroup;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ETextArea;
import emo.ebeans.ETextField;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.chart.style2.BookmarkEntry;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.attrs.BitMaskUtil;
import app.attrs.DecodedText;
import app.doc.api.control.DocumentController;
import app.ui.shape.MarkManager;
import app.ui.shape.ShapeElement;
import app.barcode.ShapeLayoutUtil;
import app.editor.input.SelectionUtil;

import ui.LayoutMetrics;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class IndexEntryDialog extends EDialog implements ActionListener, Runnable {
    /**
     * Holds the one modeless dialog that open reuses; modal dialogs never set it, and extraAction
     * clears it when the modeless dialog is torn down.
     */
    public static IndexEntryDialog instance = null;

    /**
     * Passed to init and replaced with its result each time a dialog is laid out, so one value is
     * shared by every instance.
     */
    public static int dialogSlot;

    private DocumentController controller;

    private ETextField mainEntryField;

    private ETextField subEntryField;

    private ETextField pageField;

    private ERadioButton crossRefRadio;

    private ERadioButton currentPageRadio;

    private ERadioButton pageRangeRadio;

    private EButtonGroup optionGroup;

    private EButton markAllButton;

    private EComboBox bookmarkCombo;

    private ECheckBox boldCheck, italicCheck;

    private String[] bookmarkNames;

    private String initialMainEntry;

    /**
     * Set by validateInput before it shows a bookmark error. While it is set, the next
     * deactivation returns early, and the next activation resets it and returns, so the typed
     * input is not replaced.
     */
    private static boolean skipWindowClose = false;

    /**
     * Remembers whether mark-all was enabled when the user left the current-page option, so
     * picking that option again can restore it.
     */
    private boolean markAllWasEnabled;

    /**
     * Same object as controller.getIMainControl(); used for the "suspendType" property and to find
     * the active editor in run().
     */
    private AppContext2 docController;

    /**
     * 文档中选中文字起始位置
     */
    private long selStart;

    /**
     * 文档中选中文字结束位置
     */
    private long selEnd;

    /**
     * Modal requests always build a new dialog. Modeless requests return the existing instance if
     * there is one, and then the new arguments are ignored. args is read only in modal mode.
     */
    public static IndexEntryDialog open(DocumentController controller, String[] bookmarkNames, String mainEntry,
            boolean modal, Object args) {
        if (modal) {
            return new IndexEntryDialog(controller, bookmarkNames, mainEntry, modal, args);
        } else {
            if (instance == null) {
                instance = new IndexEntryDialog(controller, bookmarkNames, mainEntry, modal, args);
            }
            return instance;
        }
    }

    private IndexEntryDialog(DocumentController controller, String[] bookmarkNames, String mainEntry, boolean modal,
            Object args) {
        super(controller.getIMainControl().getFrame(), modal);
        if (modal) {
            this.setTitle("修改索引项");
        } else {
            this.setTitle("标记索引项");
        }
        this.controller = controller;
        this.bookmarkNames = bookmarkNames;
        this.initialMainEntry = mainEntry;
        this.docController = controller.getIMainControl();

        // The controls must exist before show is called.
        this.layoutControls(args);
        this.show();
    }

    /**
     * 布局控件
     * 
     * @param args 修改模式下的初始数据
     */
    private void layoutControls(Object args) {
        // Base dialog height. The modeless description can grow it, and the buttons are placed
        // from its final value, so that growth has to happen first.
        int totalHeight = UIConstants.DPIAdjust(260);

        FontMetrics titleFm = getFontMetrics(UIConstants.FONT);

        // 添加“索引”标题
        ETitle indexTitle = new ETitle("索引", UIConstants.DPIAdjust(380));
        indexTitle.added(panel, 0, 0);

        // 主索引项和次索引项在同一行
        // 主索引项
        ELabel mainEntryLabel = new ELabel("主索引项(E):", 'E');
        // The main field fills the left half of the 380-unit width, minus its label and two gaps;
        // the sub field starts just past the midpoint.
        int mainFieldWidth = (UIConstants.DPIAdjust(380) / 2) - 2 * LayoutMetrics.gap
                - mainEntryLabel.getPreferredSize().width;
        mainEntryField = new ETextField(this.initialMainEntry, mainFieldWidth);
        mainEntryField.added(panel, LayoutMetrics.gap, indexTitle.getY() + indexTitle.getHeight(), mainEntryLabel,
                mainEntryLabel.getPreferredSize().width, this);

        // 次索引项
        ELabel subEntryLabel = new ELabel("次索引项(S):", 'S');
        int subFieldWidth = UIConstants.DPIAdjust(380) / 2 - LayoutMetrics.gap
                - subEntryLabel.getPreferredSize().width;
        subEntryField = new ETextField("", subFieldWidth);
        subEntryField.added(panel, UIConstants.DPIAdjust(380) / 2 + LayoutMetrics.gap / 2, mainEntryField.getY(),
                subEntryLabel, subEntryLabel.getPreferredSize().width, this);

        // 添加“选项”标题
        ETitle optionsTitle = new ETitle("选项", UIConstants.DPIAdjust(380));
        optionsTitle.added(panel, 0, subEntryField.getY() + subEntryField.getHeight());

        // 交叉引用在新的一行
        crossRefRadio = new ERadioButton("交叉引用(C):", true, 'C');
        currentPageRadio = new ERadioButton("当前页(P)", false, 'P');
        pageRangeRadio = new ERadioButton("页面范围(N)", false, 'N');
        // The widest option label sets the column where pageField and bookmarkCombo start, so both
        // line up to the right of the radios.
        int optionWidth = this.maxPreferredWidth(crossRefRadio, currentPageRadio, pageRangeRadio);
        crossRefRadio.added(panel, LayoutMetrics.gap, optionsTitle.getY() + optionsTitle.getHeight());

        pageField = new ETextField("", UIConstants.DPIAdjust(140));
        pageField.added(panel, 2 * LayoutMetrics.gap + optionWidth, crossRefRadio.getY());

        currentPageRadio.added(panel, LayoutMetrics.gap, crossRefRadio.getY() + crossRefRadio.getHeight());
        pageRangeRadio.added(panel, LayoutMetrics.gap, currentPageRadio.getY() + currentPageRadio.getHeight());
        optionGroup = new EButtonGroup(
                new ERadioButton[] { crossRefRadio, currentPageRadio, pageRangeRadio }, this, null);
        // Current page is the starting choice even though crossRefRadio was created selected.
        // pageField stays read-only and bookmarkCombo stays disabled until another option is
        // picked.
        optionGroup.setSelectIndex(1);
        pageField.setEditable(false);

        ELabel bookmarkLabel = new ELabel("书签: ");
        // A null list is turned into an empty one so the combo can still be built.
        if (bookmarkNames == null) {
            bookmarkNames = new String[0];
        }
        bookmarkCombo = new EComboBox(bookmarkNames, UIConstants.DPIAdjust(140));
        bookmarkCombo.setEnabled(false);
        bookmarkLabel.added(panel, LayoutMetrics.gap + UIConstants.DPIAdjust(20), pageRangeRadio.getY()
                + pageRangeRadio.getHeight());

        bookmarkCombo.setEditable(true);
        bookmarkCombo.editor.setText("");

        bookmarkCombo.added(panel, 2 * LayoutMetrics.gap + optionWidth, bookmarkLabel.getY());

        // 页码格式
        ETitle pageFormatTitle = new ETitle("页码格式", UIConstants.DPIAdjust(380));
        pageFormatTitle
                .added(panel, 0, bookmarkCombo.getY() + bookmarkCombo.getHeight() + LayoutMetrics.sectionGap);
        boldCheck = new ECheckBox("加粗(B)", false, 'B', this);
        boldCheck.added(panel, LayoutMetrics.gap, pageFormatTitle.getY() + pageFormatTitle.getHeight());
        italicCheck = new ECheckBox("倾斜(I)", false, 'I', this);
        italicCheck.added(panel, LayoutMetrics.gap, boldCheck.getY() + boldCheck.getHeight());

        if (!isModal()) { // 非模态对话框添加说明
            float descWidth = titleFm
                    .stringWidth("此对话框保持打开状态，以便您标记多个索引项。")
                    / 260.0F;
            // Rounds the description width, measured in 260-unit lines, up to a whole count. For
            // example, 530 gives 2.04 and so 3 lines, which adds two extra line heights to
            // totalHeight.
            int textHeight = (int) descWidth < descWidth ? (int) descWidth + 1 : (int) descWidth;

            new ETextArea("此对话框保持打开状态，以便您标记多个索引项。", panel, 0,
                    italicCheck.getY() + italicCheck.getHeight(), UIConstants.DPIAdjust(380),
                    LayoutMetrics.lineHeight * textHeight);

            totalHeight += LayoutMetrics.lineHeight * (textHeight - 1);
        }

        // Buttons are laid out right to left. Cancel sits flush right, and totalBtnWidth starts at
        // its width and grows by each button's width plus buttonGap to give the next button's left
        // edge.
        cancel = new EButton("取消");
        cancel.added(panel, UIConstants.DPIAdjust(380) - LayoutMetrics.minButtonWidth, totalHeight
                - LayoutMetrics.margin - LayoutMetrics.buttonOffset, this);
        int totalBtnWidth = UIConstants.DPIAdjust(380)
                - (UIConstants.DPIAdjust(380) - LayoutMetrics.minButtonWidth);

        // 标记全部按钮
        if (!isModal()) {
            int stringWidth;

            markAllButton = new EButton("标记全部(A)", 'A');
            stringWidth = titleFm.stringWidth("标记全部(A)");

            // Text narrower than the minimum gets the minimum width; wider text gets its own width
            // plus one gap.
            int markAllWidth = stringWidth < LayoutMetrics.minButtonWidth ? LayoutMetrics.minButtonWidth
                    : stringWidth + LayoutMetrics.gap;
            totalBtnWidth += markAllWidth + LayoutMetrics.buttonGap;
            markAllButton.added(panel, UIConstants.DPIAdjust(380) - totalBtnWidth, cancel.getY(),
                    markAllWidth, this);
            // In modeless mode the main entry passed to open must be non-null, since its length is
            // read here.
            markAllButton.setEnabled(this.initialMainEntry.length() > 0);
        }

        // 修改/标记按钮
        String okBtnText = isModal() ? "修改(M)" : "标记(M)";
        ok = new EButton(okBtnText, 'M');
        // The OK width is measured from the mark label in both modes.
        int markWidth = titleFm.stringWidth("标记(M)");

        int okBtnWidth = markWidth < LayoutMetrics.minButtonWidth ? LayoutMetrics.minButtonWidth
                : markWidth;
        totalBtnWidth += okBtnWidth + LayoutMetrics.buttonGap;
        ok.added(panel, UIConstants.DPIAdjust(380) - totalBtnWidth, cancel.getY(), okBtnWidth, this);

        // Modal args must be a Vector laid out as follows: 0 main entry, 1 sub entry, 2 option
        // index as Integer, 3 page text (read only for option 0), 4 bookmark (read only for option
        // 2), and 5 and 6 bold and italic as Boolean.
        if (isModal()) {
            // 初始化时加载数据
            mainEntryField.setText((String) ((Vector) args).get(0));
            subEntryField.setText((String) ((Vector) args).get(1));
            int optionsSelectIndex = (Integer) ((Vector) args).get(2);
            optionGroup.setSelectIndex(optionsSelectIndex);
            if (optionsSelectIndex == 0)
                pageField.setText((String) ((Vector) args).get(3));
            if (optionsSelectIndex == 2) {
                bookmarkCombo.editor.setEditable(true);
                bookmarkCombo.editor.setText((String) ((Vector) args).get(4));
            }
            boldCheck.setSelected(((Boolean) ((Vector) args).get(5)).booleanValue());
            italicCheck.setSelected(((Boolean) ((Vector) args).get(6)).booleanValue());
        }

        // init receives the final height, so every height change must come before this call.
        dialogSlot = init(dialogSlot, UIConstants.DPIAdjust(380) + 0, totalHeight);

        bindListeners();

        addDialog();
    }

    /**
     * 绑定事件监听器
     */
    private void bindListeners() {
        ok.addActionListener(this);
        if (!isModal()) {
            markAllButton.addActionListener(this);
        }
        crossRefRadio.addActionListener(this);
        pageRangeRadio.addActionListener(this);
        currentPageRadio.addActionListener(this);
        bookmarkCombo.addActionListener(this);
    }

    /**
     * 检查书签名是否合法 非法字符: = ! @ # $ % ^ & * ( ) 空格 + | \ ~ ` { } [ ] ; : ' " , < >
     * . / ? 禁止使用数字开头
     * 
     * @param bookmarkName 书签名
     * @return 如果合法就返回true
     */
    private boolean isValidBookmark(String bookmarkName) {
        int bookmarkNameLength = bookmarkName.length();
        // The fallback digit for an empty name is never examined, because an empty name goes to
        // the final else and is rejected.
        int startChar = bookmarkNameLength > 0 ? bookmarkName.charAt(0) : '9';
        // 检查首字符
        if (bookmarkNameLength != 0) {
            // A leading digit rejects the name, as in "1abc". The first character is not tested
            // against the symbol set, which applies from index 1 on, so "a.b" is rejected while
            // "a_b" passes.
            if ((bookmarkNameLength > 0) && (startChar >= '0') && (startChar <= '9')) {
                return false;
            }
            for (int i = 1; i < bookmarkNameLength; i++) {
                char tmpChar = bookmarkName.charAt(i);
                if (tmpChar == (char) 61 || tmpChar == (char) 33 || tmpChar == (char) 64 // =!@#$%^&*()
                        || tmpChar == (char) 35 || tmpChar == (char) 36 || tmpChar == (char) 37
                        || tmpChar == (char) 94 || tmpChar == (char) 38 || tmpChar == (char) 42
                        || tmpChar == (char) 40 || tmpChar == (char) 41 || tmpChar == (char) 0x20 // 空格
                        || tmpChar == (char) 43 || tmpChar == (char) 124 // +|
                        || tmpChar == (char) 92 || tmpChar == (char) 126 || tmpChar == (char) 96 // \~`
                        || tmpChar == (char) 123 || tmpChar == (char) 125 // {}
                        || tmpChar == (char) 91 || tmpChar == (char) 93 // []
                        || tmpChar == (char) 59 || tmpChar == (char) 58 // ;:
                        || tmpChar == (char) 39 || tmpChar == (char) 34 // '"
                        || tmpChar == (char) 44 || tmpChar == (char) 60 || tmpChar == (char) 62 // ,<>
                        || tmpChar == (char) 46 || tmpChar == (char) 47 || tmpChar == (char) 63) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the largest preferred width among the given components, or 0 when none are passed.
     */
    private int maxPreferredWidth(JComponent... components) {
        int index;
        int maxWidth = 0;
        for (index = 0; index < components.length; index++) {
            maxWidth = (maxWidth > components[index].getPreferredSize().width) ? maxWidth
                    : components[index].getPreferredSize().width;
        }
        return maxWidth;
    }

    /**
     * Builds the command from the trimmed inputs. For example, main "Apple", sub "Red", cross
     * reference "See Fruit" and bold give XE "Apple:Red" \t "See Fruit" \b, with a leading space
     * and a space after each part.
     */
    private String buildIndexCommand() {
        String retCommand = " XE ";
        String tmpMainEntry = mainEntryField.getText().trim();
        retCommand = retCommand.concat(new StringBuilder("\"").append(tmpMainEntry).toString());
        tmpMainEntry = subEntryField.getText().trim();
        // An empty sub entry adds only the closing quote, with no colon.
        if (tmpMainEntry.length() > 0)
            retCommand = retCommand.concat(new StringBuilder(":").append(tmpMainEntry).append("\" ").toString());
        else
            retCommand = retCommand.concat("\" ");
        // Option 2 adds the bookmark switch with the combo editor text, option 0 adds the
        // cross-reference text, and option 1 adds no switch.
        if (optionGroup.getSelectIndex() == 2) {
            tmpMainEntry = ((String) bookmarkCombo.getEditor().getItem()).trim();
            retCommand = retCommand.concat(new StringBuilder("\\r \"").append(tmpMainEntry).append("\" ")
                    .toString());
        } else if (optionGroup.getSelectIndex() == 0) {
            tmpMainEntry = pageField.getText().trim();
            retCommand = retCommand.concat(new StringBuilder("\\t \"").append(tmpMainEntry).append("\" ")
                    .toString());
        }
        if (boldCheck.isSelected())
            retCommand = retCommand.concat("\\b ");
        if (italicCheck.isSelected())
            retCommand = retCommand.concat("\\i ");
        return retCommand;
    }

    public void actionPerformed(ActionEvent event) {
        Object eventComponent = event.getSource();
        String tmpName;
        if (eventComponent == ok) {
            if (!validateInput()) {
                return;
            }
            tmpName = buildIndexCommand();
            // A backslash is put before each curly quote in the text sent by the mark or modify
            // button; the mark-all branch sends the command without this step.
            tmpName = tmpName.replaceAll("“", "\\\\“").replaceAll("”", "\\\\”");
            if (this.isModal()) { // 修改索引项
                // Modal modify runs the command and closes the dialog; the numeric arguments are
                // passed as given.
                controller.execute(tmpName, 35, 26);
                cancel.requestFocus();
                close();
            } else { // 标记索引项
                // After a single mark the modeless dialog stays open, cancel is relabelled, and
                // mark-all stays disabled until an activation enables it again.
                controller.execute(tmpName, 35, 0);
                cancel.setText("关闭");
                cancel.requestFocus();
                markAllButton.setEnabled(false);
            }
        } else if (eventComponent == markAllButton) {
            if (!validateInput()) {
                return;
            }
            tmpName = buildIndexCommand();
            controller.execute(tmpName, 35, 24);
            cancel.setText("关闭");
            cancel.requestFocus();
        } else if (eventComponent == crossRefRadio) {
            // Picking cross reference makes pageField editable and focused and disables the
            // bookmark list.
            crossRefRadio.setSelected(true);
            pageField.setEditable(true);
            bookmarkCombo.setEnabled(false);
            pageField.grabFocus();
            if (markAllButton != null) {
                // The mark-all state is saved only when leaving the current-page option, so
                // switching between cross reference and page range keeps the first saved value.
                if (optionGroup.getSelectIndex() == 1) {
                    this.markAllWasEnabled = markAllButton.isEnabled();
                }
                markAllButton.setEnabled(false);
            }
        } else if (eventComponent == pageRangeRadio) {
            pageRangeRadio.setSelected(true);
            bookmarkCombo.setEnabled(true);
            Component tmpComp = bookmarkCombo.getEditor().getEditorComponent();
            tmpComp.requestFocus();
            if (markAllButton != null) {
                if (optionGroup.getSelectIndex() == 1) {
                    this.markAllWasEnabled = markAllButton.isEnabled();
                }
                markAllButton.setEnabled(false);
            }
            pageField.setEditable(false);
        } else if (eventComponent == bookmarkCombo) {
            // Any combo event, including picking a name, switches the option to page range.
            optionGroup.setSelectIndex(2);
        } else if (eventComponent == currentPageRadio) {
            // Returning to current page restores the saved mark-all state, which is false if it
            // was never saved.
            bookmarkCombo.setEnabled(false);
            pageField.setEditable(false);
            if (markAllButton != null) {
                markAllButton.setEnabled(this.markAllWasEnabled);
            }
        }
    }

    /**
     * 检验输入信息是否符合要求
     * 
     * @return 如果符合就返回true
     */
    private boolean validateInput() {
        // An entry made only of spaces counts as empty.
        int indexCount = mainEntryField.getText().trim().length();
        if (indexCount <= 0) {
            MessageBox.showMessage(this, "c10907");
            mainEntryField.requestFocus();
            return false;
        }
        // The bookmark name is checked only when the page range option is chosen.
        if (optionGroup.getSelectIndex() == 2) {
            String bookmarkName = ((String) bookmarkCombo.getEditor().getItem()).trim();
            if (!(bookmarkName.length() > 0 && isValidBookmark(bookmarkName))) {
                skipWindowClose = true;
                MessageBox.showMessage(this, "w10906");
                bookmarkCombo.getEditor().getEditorComponent().requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * Modal dialogs get only the default handling; everything below applies to the modeless
     * dialog.
     */
    protected void processWindowEvent(WindowEvent event) {
        super.processWindowEvent(event);

        if (this.isModal()) {
            return;
        }

        // 当框激活时才进行相关操作
        if (event.getID() == 205) {
            // 205 is WindowEvent.WINDOW_ACTIVATED. The refresh runs only on that event and only
            // while the main control reports state 1.
            if (controller.getIMainControl().getState() != 1) {
                return;
            }

            if (skipWindowClose) { // 标记立即退出
                skipWindowClose = false;
                return;
            }

            String tmpWord = "";
            // The selection is stored so that run() can reselect it after the dialog loses focus.
            TextEditor editor = EditorHelper.getActiveEditor(this.controller.getIMainControl());

            // 记录选中范围
            this.selStart = editor.getSelectionStart();
            this.selEnd = editor.getSelectionEnd();

            // 定位到选中位置
            editor.getViewport().scrollTo(this.selStart);
            int modelType = EditorHelper.getStyleIndex(selStart);
            // For style indexes 1, 2 and 5, or when a shape is selected, marking is blocked. OK
            // and mark-all are disabled and the text fields cannot take focus until a later
            // activation finds plain text.
            if (modelType == 1 || modelType == 2 || modelType == 5
                    || ShapeLayoutUtil.hasSelectedObject(editor.getDocument())) {
                ok.setEnabled(false);
                subEntryField.setFocusable(false);
                mainEntryField.setFocusable(false);
                pageField.setFocusable(false);
                markAllButton.setEnabled(false);
                return;
            }
            ok.setEnabled(true);
            subEntryField.setFocusable(true);
            mainEntryField.setFocusable(true);
            pageField.setFocusable(true);

            // 读取挂起标记
            boolean isSuspended = false;
            if (docController != null) {
                Object obj = docController.getAttribute("suspendType");
                isSuspended = obj != null && obj.equals(true);
            }
            // The main entry is taken from the selection only when the selection is non-empty and
            // not suspended. An empty unsuspended selection leaves tmpWord empty, which clears the
            // main field.
            if (!(this.selStart == this.selEnd) && !isSuspended) {
                DecodedText dt = BitMaskUtil.getText(editor.getDocument(), selStart,
                        selEnd - selStart);
                if (dt == null) {
                    return;
                }
                tmpWord = dt.toString();
                int rIndex = tmpWord.indexOf("\r");
                int nIndex = tmpWord.indexOf("\n");
                // Cuts at the earlier line break. "A\r\nB" has \r at 1 and \n at 2, so it is cut
                // at 1 to give "A"; "Apple\nPie" has no \r and is cut at 5 to give "Apple".
                if (rIndex == -1 || (nIndex != -1 && rIndex > nIndex)) {
                    rIndex = nIndex;
                }

                if (rIndex != -1) {
                    tmpWord = tmpWord.substring(0, rIndex);
                }

                // Mark-all is enabled when text remains or a break was found. This block only
                // enables it; otherwise it keeps its earlier state.
                if ((tmpWord != null && tmpWord.length() > 0) || rIndex != -1) {
                    markAllButton.setEnabled(true);
                }
            }

            // While suspended, both entry fields keep what the user typed instead of reading the
            // selection.
            if (isSuspended) {
                tmpWord = mainEntryField.getText();
            }

            subEntryField.setText(isSuspended ? subEntryField.getText() : "");

            mainEntryField.setText(tmpWord.trim());

            // Cross reference and page range are both reset to current page on each activation,
            // and the page text is cleared.
            if (optionGroup.getSelectIndex() == 0) { // 交叉引用
                optionGroup.setSelectIndex(1);
                mainEntryField.requestFocus(false);
            }
            pageField.setText("");

            if (optionGroup.getSelectIndex() == 2) { // 书签
                optionGroup.setSelectIndex(1);
            }

            MarkManager markManager = (MarkManager) editor.getDocument().getHandler(0);
            // Hidden bookmarks are listed only when BookmarkEntry.loadHidden() is true.
            ShapeElement[] marks = BookmarkEntry.loadHidden() ? markManager.getAllMarks() : markManager
                    .getMarksWithoutDoc();
            if (marks != null) {
                int tmpBMCount = marks.length;
                String[] tmpBM = new String[tmpBMCount];
                for (int i = 0; i < tmpBMCount; i++) {
                    tmpBM[i] = marks[i].getName();
                }
                // A new model replaces the list, and the editor text is emptied so no bookmark is
                // preselected.
                bookmarkCombo.setModel(new DefaultComboBoxModel(tmpBM));
                bookmarkCombo.editor.setText("");
            } else {
                // The listener is detached while the list is cleared, so combo events from the
                // clearing never reach actionPerformed, where any combo event switches to the page
                // range option.
                bookmarkCombo.removeActionListener(this);
                bookmarkCombo.editor.setText("");
                bookmarkCombo.removeAllItems();
                bookmarkCombo.addActionListener(this);
            }
        }

        // 当框失去激活时
        if (event.getID() == 206 && ok != null) {
            // 206 is WindowEvent.WINDOW_DEACTIVATED. The ok check skips events while ok is null,
            // such as before layout or after extraAction.
            if (skipWindowClose) { // 跳过
                return;
            }

            if (this.docController != null) {
                // Marks the dialog as suspended so the next activation keeps typed input; in this
                // code only extraAction clears the property again.
                this.docController.putProperty("suspendType", true); // 设置挂起标记
            }
            ok.setEnabled(false);
            markAllButton.setEnabled(false);

            // run() is queued rather than called, so the reselection happens after the current
            // window event has been handled.
            SwingUtilities.invokeLater(this);
        }
    }

    /**
     * 恢复文档中的选中范围
     */
    public void run() {
        // Reselects selStart to selEnd in the active editor; nothing happens when there is no
        // controller or no active editor.
        if (this.docController != null) {
            TextEditor editor = EditorHelper.getActiveEditor(this.docController);
            if (editor != null) {
                editor.select(selStart, selEnd);
            }
        }
    }

    /**
     * Drops references when the dialog is torn down. For the modeless dialog, clearing instance
     * makes the next open build a new one, and clearing "suspendType" starts that dialog
     * unsuspended.
     */
    protected void extraAction() {
        this.controller = null;
        this.mainEntryField = null;
        this.subEntryField = null;
        this.pageField = null;
        this.optionGroup = null;
        this.bookmarkCombo = null;
        this.boldCheck = null;
        this.italicCheck = null;
        this.bookmarkNames = null;
        ok.removeActionListener(this);
        ok = null;
        
        if (!this.isModal() && instance != null) {
            instance = null;
        }

        docController.putProperty("suspendType", null);
    }
}
