/*
 * A Swing dialog with two tabs: one for browsing and searching spreadsheet functions with their
 * help text, and one for filling in the parameters of a predefined formula template that is then
 * written into the active sheet. On the first tab, choosing a category runs refreshFunctionList,
 * which fills functionList and the matching functionNames array. Choosing a function runs
 * updateHelpText. Searching goes from gotoButton through searchFunctions, then rankFunctions and
 * then updateListsAfterSearch, which adds a "推荐" category holding the ranked names. On the second
 * tab, choosing a template runs rebuildParamFields, and OK runs applyFormula, which builds the
 * formula text and writes it with undo. The static app, set by the constructor, is read by nearly
 * every method, and functionNames must stay index-aligned with the entries in functionList.
 */
package app.formula.dialog;

import emo.doors.ConfigStore;
import emo.doors.DoorsConfig;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EList;
import emo.ebeans.EPanel;
import emo.ebeans.ERange;
import emo.ebeans.ETabbedPane;
import emo.ebeans.ETextArea;
import emo.ebeans.UIConstants;
import game.commonkit.CompareContext;
import game.commonkit.SheetFormulaUtil;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;

import app.resource.text.sheet.FormulaTemplates;
import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.numfmt.ArgSeparator;
import app.sheet.edit.ArgStateHolder;
import app.sheet.edit.SheetUtil;
import sheet.formula.text.FormulaUtil;
import app.sheet.view.SheetView;
import app.sheet.calc.RecalcController;
import app.macro.support.ActionTarget;
import app.border2.CalcContext;
import app.macro.runtime.StatusRefresher;
import app.service.function.UserFunctionRegistry;
import app.format2.CellStyle2;
import app.layout.RangeStyler;
import app.search2.HelpWindow;
import sheet.edit.CompoundEdit;

import ui.LayoutMetrics;
import ui.dialog.FunctionDialogSize;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FunctionDialog extends EDialog
	implements ActionListener, ListSelectionListener, FocusListener, MouseListener, ChangeListener
{
	/**
	 * Set true only by the OK path in actionPerformed, before close(); extraAction reads it and
	 * skips its editor cleanup when the dialog was confirmed.
	 */
	private boolean confirmed;
    /**
     * Static, so the value returned by init() in one constructor call is passed into init() by the
     * next dialog instance.
     */
    private static int initState = 0;
    /**
     * The hint text also acts as a sentinel: rankFunctions compares the query against this exact
     * string, and updateListsAfterSearch replaces it with a retry prompt.
     */
    public ETextArea inputArea = new ETextArea("请输入一条简短说明来描述您想做什么，然后单击“转到”",
		FunctionDialogSize.WIDTH-LayoutMetrics.BUTTON_WIDTH-2*LayoutMetrics.MARGIN-2*LayoutMetrics.BUTTON_GAP-LayoutMetrics.INSET,
		2*LayoutMetrics.LINE_HEIGHT-LayoutMetrics.INSET, true);
	private EButton gotoButton;
    private DefaultListModel functionTypeModel = new DefaultListModel();
    /**
     * The two list widths use a golden-ratio split: the function list gets (W-3M)/1.618 and this
     * list gets that value times 0.618. Since (1+0.618)/1.618 = 1, the two lists together fill
     * W-3M, which leaves room for three margins.
     */
    private EList categoryList = new EList(this.functionTypeModel,
		(int)((FunctionDialogSize.WIDTH-3*LayoutMetrics.MARGIN)/1.618*0.618),
		FunctionDialogSize.LIST_HEIGHT, true);
    private DefaultListModel functionListModel = new DefaultListModel();
	public EList functionList = new EList(this.functionListModel,
		(int)((FunctionDialogSize.WIDTH-3*LayoutMetrics.MARGIN)/1.618),
		FunctionDialogSize.LIST_HEIGHT, true);
    private DefaultListModel formulaListModel = new DefaultListModel();
    public EList formulaList = new EList(this.formulaListModel,
		FunctionDialogSize.WIDTH-2*LayoutMetrics.MARGIN,
		FunctionDialogSize.FORMULA_LIST_HEIGHT, true);

    private ELabel helpLabel;
	private ETextArea commentArea;
    private ArgStateHolder helpData = new ArgStateHolder();
    /**
     * Category names read from the help data key "FunctionType". getAllFunctionNames also walks
     * them to build the "全部" list and the search pool.
     */
    private String[] categoryNames;
    /**
     * Functions defined by the document's macros. They are read by the "用户定义" category,
     * findHelpEntry, getAllFunctionNames and the search.
     */
    private ActionTarget[] userys;
    /**
     * True while the "用户定义" category is shown; updateHelpText then tries the macro-based help
     * before the help data.
     */
    private boolean userDefinedss = false;
	/**
	 * Indices last handled by valueChanged. Events that leave the index unchanged, including
	 * setSelectedIndex(0) at startup while these are still 0, are ignored.
	 */
	private int lastFunctionIndex;
	private int lastCategoryIndex;

    /**
     * Static and reassigned by every constructor, so the static getCommonFunctions can use it when
     * a dialog has been created.
     */
    static AppContext2 app;
	private ELabel helpLink;
	private ECheckBox helpCheckBox;
	private ETabbedPane tabbedPane;
	private EPanel allFunctionsPanel;
	private EPanel formulaPanel;
	private JScrollPane scrollPane;
	private EPanel paramPanel;
	/**
	 * Rebuilt by each call to rebuildParamFields; paramCombos and paramOperandRanges are only
	 * allocated for template 6, where they are one shorter than the rows.
	 */
	private EPanel[] paramRowPanels;
	public ERange[] paramRanges;
	public EComboBox[] paramCombos;
	public ERange[] paramOperandRanges;
	public EPanel paramContainer;
	public ETextArea noteArea;
	/**
	 * Index into the FormulaTemplates arrays and the switch key in applyFormula; it starts at 0,
	 * matching the first entry of formulaList.
	 */
	private int formulaIndex;
    /**
     * Bare function names, kept parallel to the entries of functionList, which carry an added
     * Chinese name; handlers look names up by the selected index.
     */
    private String[] functionNames;
	private boolean isRecommended = false;
	/**
	 * A '>'-joined list of ranked names built by rankFunctions; isRecommended becomes true only
	 * when the list is non-empty.
	 */
	private String recommendedList;
	/**
	 * Its two characters are used as the brackets around a Chinese function name in
	 * refreshFunctionList.
	 */
	final String emptyParens = "()";

    /**
     * The static app is assigned before initComponents because the tab builders read it. show()
     * comes last, so every widget and list exists when the dialog appears.
     */
    public FunctionDialog(AppContext2 app, Frame frame, boolean model) {
        super(frame, model);
        this.setTitle("函数");
        FunctionDialog.app = app;
        initComponents();
		initState = init(initState, FunctionDialogSize.WIDTH, FunctionDialogSize.HEIGHT);
		this.inputArea.requestFocus();
        this.show();
    }
	/**
	 * 处理在对话框中按下的Esc、Enter等按键. 如果本类中处理了该按键, 应该返回true, 否则返回false.
	 * Esc 调用<code>onCancel()</code>取消, 在文本框中回车执行“转到”.
	 */
	protected boolean checkKey(KeyEvent e) {
		//只处理按下事件
		if(e.getID() == KeyEvent.KEY_PRESSED)
		{
			/** 实现回车确认、Esc取消 */
			int modif = e.getModifiers(), key = e.getKeyCode() | (modif << 8);

			if(key == KeyEvent.VK_ESCAPE)
			{
				onCancel();
				return true;
			}
			else
				if(key == KeyEvent.VK_ENTER && e.getSource() instanceof ETextArea)
				{ //用户通过在fields中执行回车来确认
					this.gotoButton.doClick();
					return true;
				}
			return super.checkKey(e);
		}
		return super.checkKey(e);
	}
    private void initComponents() {
		//帮助按钮
		this.helpCheckBox = new ECheckBox("", true, 'H', this);
		this.helpCheckBox.setFocusable(false);
        this.helpCheckBox.setPreferredSize(new Dimension(0,0));
        this.helpCheckBox.setMaximumSize(new Dimension(0,0));
		this.helpLink = new ELabel(" 该函数的帮助(H)");
		this.helpLink.setFocusable(false);
		this.helpLink.setUI(new HelpLabelUi());
		this.helpLink.setForeground(Color.blue);
		this.helpLink.setCursor(SheetUtil.handCursor);
		this.helpLink.addMouseListener(this);
        this.helpCheckBox.addActionListener(this);
		this.helpLink.added(this.panel, LayoutMetrics.MARGIN, FunctionDialogSize.HEIGHT-LayoutMetrics.BUTTON_HEIGHT-LayoutMetrics.GAP);
		// Placed just to the right of the link label, on the same row as OK and Cancel.
		this.helpCheckBox.added(this.panel, this.helpLink.getPreferredSize().width+2*LayoutMetrics.MARGIN, FunctionDialogSize.HEIGHT-LayoutMetrics.BUTTON_HEIGHT-LayoutMetrics.GAP);
		//帮助按钮

		this.ok = new EButton("确定", this.panel,
			FunctionDialogSize.WIDTH-2*LayoutMetrics.BUTTON_WIDTH-LayoutMetrics.BUTTON_GAP-LayoutMetrics.MARGIN,
			FunctionDialogSize.HEIGHT-LayoutMetrics.BUTTON_HEIGHT-LayoutMetrics.GAP, this);

        this.cancel = new EButton("取消", this.panel,
        	FunctionDialogSize.WIDTH-LayoutMetrics.BUTTON_WIDTH-LayoutMetrics.MARGIN,
			FunctionDialogSize.HEIGHT-LayoutMetrics.BUTTON_HEIGHT-LayoutMetrics.GAP, this);
        this.ok.addActionListener(this);
        this.cancel.addActionListener(this);
		// The tab pane covers the whole dialog; its change listener shows the help controls only
		// on the first tab.
		this.tabbedPane = new ETabbedPane();
		this.tabbedPane.setBounds(0, 0, FunctionDialogSize.WIDTH, FunctionDialogSize.HEIGHT);
		this.tabbedPane.addChangeListener(this);
		this.initAllFunctionsTab();
		this.tabbedPane.addTab("全部函数", this.allFunctionsPanel);
		this.tabbedPane.removeFocusListener(this);
		this.initFormulaTab();
		// The formula tab is only offered when a view is active, because applyFormula casts the
		// active view to SheetView and writes into it.
		if((app.getActiveView()) != null)
			this.tabbedPane.addTab("常用公式", this.formulaPanel);
		this.panel.add(tabbedPane);
    }

	/**
	 * Order matters here: userys is loaded before loadFunctionTypes so that "用户定义" can be added,
	 * and the category list is filled before the function list reads its selection.
	 */
	public void initAllFunctionsTab() {
		this.allFunctionsPanel = new EPanel();
		this.allFunctionsPanel.setOpaque(false);

		this.helpLabel = new ELabel("");
		EBeanUtilities.added(this.helpLabel, this.allFunctionsPanel, LayoutMetrics.MARGIN, FunctionDialogSize.HELP_Y+LayoutMetrics.GAP, FunctionDialogSize.WIDTH-2*LayoutMetrics.MARGIN, LayoutMetrics.LABEL_HEIGHT);
		this.commentArea = new ETextArea("", this.allFunctionsPanel,
			LayoutMetrics.MARGIN, FunctionDialogSize.HELP_Y+LayoutMetrics.GAP+LayoutMetrics.LABEL_HEIGHT,
			FunctionDialogSize.WIDTH-2*LayoutMetrics.MARGIN, FunctionDialogSize.COMMENT_HEIGHT);
		this.inputArea.added(this.allFunctionsPanel, LayoutMetrics.MARGIN, 0,
			new ELabel("搜索函数(S)", 'S'), -1, this);
		this.inputArea.addFocusListener(this);
		this.inputArea.selectAll();
		this.gotoButton = new EButton("转到", this.allFunctionsPanel,
			FunctionDialogSize.WIDTH-LayoutMetrics.MARGIN-LayoutMetrics.BUTTON_WIDTH-LayoutMetrics.BUTTON_GAP, LayoutMetrics.FIELD_HEIGHT/2+2*LayoutMetrics.GAP, this);
		this.gotoButton.addActionListener(this);
		this.userys = UserFunctionRegistry.getFunctions(app.getDocumentManager().getMacros());
        this.loadFunctionTypes();
        this.categoryList.added(this.allFunctionsPanel, LayoutMetrics.MARGIN,
        	LayoutMetrics.FIELD_HEIGHT*2+LayoutMetrics.LABEL_HEIGHT, new ELabel("函数类别(C):", 'c'), -1, this);
        this.categoryList.addListSelectionListener(this);
		// The listener is already attached, but lastCategoryIndex is still 0, so this selection is
		// ignored by valueChanged; the explicit refreshFunctionList and updateHelpText calls below
		// fill the lists instead.
		this.categoryList.setSelectedIndex(0);
        this.categoryList.disableDoubleClick();

        this.functionList.added(this.allFunctionsPanel, (int)((FunctionDialogSize.WIDTH-3*LayoutMetrics.MARGIN)/1.618*0.618)+2*LayoutMetrics.MARGIN,
        	LayoutMetrics.FIELD_HEIGHT*2+LayoutMetrics.LABEL_HEIGHT, new ELabel("函数名(N):", 'n'), -1, this);
        this.functionList.addListSelectionListener(this);
		this.functionList.addFocusListener(this);
        // Ignored by valueChanged for the same reason, since lastFunctionIndex is still 0.
        this.functionList.setSelectedIndex(0);
        this.refreshFunctionList();
		this.updateHelpText();
	}

	public void initFormulaTab() {
		this.formulaPanel = new EPanel();
		this.formulaPanel.setOpaque(false);

		// The position of each name in this list becomes formulaIndex, so NAMES, PARAMS, NOTES and
		// the cases of applyFormula must share one order.
		for(int i = 0; i < FormulaTemplates.NAMES.length; i++)
			this.formulaListModel.addElement(FormulaTemplates.NAMES[i]);

        this.formulaList.added(this.formulaPanel, LayoutMetrics.MARGIN, 0,
        	new ELabel("公式列表:"), -1, this);
        this.formulaList.addListSelectionListener(this);
        // The handler ignores this because formulaIndex is already 0; rebuildParamFields is called
        // explicitly at the end of this method.
        this.formulaList.setSelectedIndex(0);
        this.formulaList.disableDoubleClick();

		//参数输入区
		this.scrollPane = new JScrollPane();
		this.scrollPane.getVerticalScrollBar().setUnitIncrement(UIConstants.DPIAdjust(24));
		this.paramContainer = new EPanel();
		this.paramContainer.setOpaque(false);
		this.paramContainer.setSize(FunctionDialogSize.WIDTH-2*LayoutMetrics.BUTTON_GAP-2*LayoutMetrics.GAP, FunctionDialogSize.PARAM_HEIGHT);
		this.scrollPane = new JScrollPane();
		this.scrollPane.getVerticalScrollBar().setBlockIncrement(UIConstants.DPIAdjust(24)*3);
		this.scrollPane.getVerticalScrollBar().setUnitIncrement(UIConstants.DPIAdjust(24));
		this.paramContainer.setLayout(new BoxLayout(paramContainer, 1));//1是Y_AXIS为纵向，0爲X_AXIS为横向
		this.scrollPane.setAutoscrolls(true);
		this.scrollPane.setOpaque(false);
		this.scrollPane.setBorder(null);
		this.scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// The BoxLayout Y_AXIS container inside the scroll pane stacks one row panel per
		// parameter, and only vertical scrolling is allowed.
		this.scrollPane.setViewportView(paramContainer);
		this.scrollPane.getViewport().setOpaque(false);
		this.scrollPane.setPreferredSize(new Dimension(FunctionDialogSize.WIDTH-2*LayoutMetrics.BUTTON_GAP-2*LayoutMetrics.GAP, UIConstants.DPIAdjust(24)*3));

		this.paramPanel = new EPanel();
		this.paramPanel.setOpaque(false);
		this.paramPanel.setLayout(new BorderLayout());
		this.paramPanel.setBorder(new TitledBorder(EBorder.TEXT_BORDER, "参数输入", TitledBorder.LEFT, TitledBorder.TOP, UIConstants.FONT));
		this.paramPanel.add(this.scrollPane, BorderLayout.CENTER);
		this.paramPanel.added(this.formulaPanel, LayoutMetrics.GAP, LayoutMetrics.LABEL_HEIGHT+FunctionDialogSize.FORMULA_LIST_HEIGHT+LayoutMetrics.GAP);

		//备注区
		EPanel notePanel = new EPanel();
		notePanel.setLayout(new BorderLayout());
		notePanel.setOpaque(false);
		notePanel.setBorder(new TitledBorder(EBorder.TEXT_BORDER, "备注", TitledBorder.LEFT, TitledBorder.TOP, UIConstants.FONT));
		this.noteArea = new ETextArea("", notePanel, LayoutMetrics.MARGIN, LayoutMetrics.GAP,
			FunctionDialogSize.WIDTH-2*LayoutMetrics.BUTTON_GAP-2*LayoutMetrics.GAP, FunctionDialogSize.NOTE_HEIGHT-2*LayoutMetrics.GAP);
		notePanel.added(this.formulaPanel, LayoutMetrics.GAP, LayoutMetrics.LABEL_HEIGHT+FunctionDialogSize.FORMULA_LIST_HEIGHT+FunctionDialogSize.PARAM_HEIGHT+2*LayoutMetrics.GAP);

		// Must run after noteArea exists, because it writes the template's note into it.
		this.rebuildParamFields(); //参数输入区
	}

	/**
     * 刷新函数列表。
     */
    public void refreshFunctionList() {
        // Cleared first so the list is empty if the method returns early.
        this.functionList.setListData(new String[0]);

        // With no category selected, it selects the first one and returns. The refill depends on
        // valueChanged firing again, which only happens when 0 differs from lastCategoryIndex.
        if(this.categoryList.getSelectedIndex() == -1) {
            this.categoryList.setSelectedIndex(0);
             return;
        }
        String categoryName = this.categoryList.getSelectedValue().toString();
        String[] names = new String[0];
        String[] categoryFunctionNames;
        // There are three sources of names: macro names for "用户定义", the split recommendation list
        // for "推荐", or the help data key "<category>_Type". The help topic is built in upper case,
        // so a category "Math" would give "function/ABOUT_MATH_FUNCTIONS".
        if(categoryName == "用户定义") {
        	categoryFunctionNames = this.userFunctionNames(this.userys);
        	this.userDefinedss = true;
        } else if (this.isRecommended && categoryName.equals("推荐") && this.recommendedList != null) {
        	categoryFunctionNames = this.recommendedList.split(">");
        } else {
        	this.userDefinedss = false;
			EBeanUtilities.setHelpMessage(new StringBuilder("function/ABOUT_").append(categoryName.toUpperCase()).append("_FUNCTIONS").toString(), null);
        	categoryFunctionNames = this.helpData.getStrings(app, categoryName+"_Type");
        }
        // "常用函数" and "全部" replace the category's own list with the configured common functions or
        // every known name.
        if(this.categoryList.getSelectedValue().equals("常用函数")) {
            names = (String[]) (getCommonFunctions(app.getDocumentManager())).toArray(new String[1] );
        } else if(this.categoryList.getSelectedValue().equals("全部")) {
        	names = this.getAllFunctionNames();
        } else if(categoryFunctionNames != null) {
			// Recommendations keep their score order; every other category is sorted
			// alphabetically.
			if (!categoryName.equals("推荐"))
				Arrays.sort(categoryFunctionNames);
        	names = categoryFunctionNames;
        }
        // functionNames keeps the bare name while the displayed entry gets the Chinese name in
        // brackets: "SUM" with Chinese name "求和" shows as "SUM (求和)".
        this.functionNames = new String[names.length];
		for(int i = 0; i < names.length; i++) {
			String functionChineseName="";
			categoryFunctionNames = this.helpData.getStrings(app, names[i]+"_ChineseName");
			if (categoryFunctionNames != null && categoryFunctionNames.length != 0)
				functionChineseName = this.emptyParens.charAt(0)+categoryFunctionNames[0]+this.emptyParens.charAt(1);
			this.functionNames[i] = new String(names[i]);
			names[i] = names[i].concat(" "+functionChineseName);
		}
        if(names != null) {
            this.functionList.setListData(names);
        }
		this.functionList.setSelectedIndex(0);
		this.functionList.ensureIndexIsVisible(0);
    }

    private String[] userFunctionNames(ActionTarget[] ss) {
        String[] names = new String[ss.length];
        for(int i = 0; i < names.length; i++) {
            names[i] = ss[i].getName();
        }
        return names;
    }

	/**
	 * Builds a help entry for a macro function: a signature NAME(p1<sep>p2…) joined with
	 * ArgSeparator.getChar(), plus a fixed "no help" text. This matches the two-element shape of
	 * help-data "_Comment" entries. The search runs from last to first, so a later macro with the
	 * same name wins, and null means no macro matched. For example, parameters a and b with ','
	 * give "F(a,b)".
	 */
	private String[] findHelpEntry(String name) {
		String name0;
		int i;
		for(i = this.userys.length; i-- > 0;) {
			if(name.equals(this.userys[i].getName())) {
				String[] definitions = this.userys[i].getParameters();
				int j, len;
				if(definitions != null && (len = definitions.length) > 0) {
					name0 = name.concat("(");
					for(j = 0; j < len-1; j++) {
						name0 = name0.concat(definitions[j] + ArgSeparator.getChar());
					}
					name0 = name0.concat(definitions[len-1]).concat(")");
				} else {
					name0 = name.concat("()");
				}
				return new String[] {name0, "没有帮助信息"};
			}
		}
		return null;
	}

	/**
     * 更新帮助信息
     */
    public void updateHelpText() {
		// Cleared first so that a failed lookup or exception leaves the fields empty rather than
		// showing the previous function's text.
		this.helpLabel.setText(""); //设置说明
		this.commentArea.setText(""); //设置备注
		String[] texts;
        try {
            texts = null;
            // Macro help is tried first. Help data then overrides it whenever there is a
            // selection, and the macro lookup runs again only if the help data has no "_Comment"
            // entry.
            if(this.userDefinedss) {
            	texts = this.findHelpEntry(this.functionNames[this.functionList.getSelectedIndex()]);
            }
            if(this.functionList.getSelectedValue() != null) {
				this.functionList.getSelectedIndex();
				String functionName = this.functionNames[this.functionList.getSelectedIndex()];
				EBeanUtilities.setHelpMessage("function/"+functionName, null);
				texts = this.helpData.getStrings(app, functionName+"_Comment");
                if(texts == null && this.userys != null) {
                	texts = this.findHelpEntry(this.functionNames[this.functionList.getSelectedIndex()]);
                }
             }
            //取值
             if(texts != null) {
                 String title = texts[0].toString();
				 /**控制函数标题上面帮助说明显示的位置*/
				int width = Math.round(new JLabel().getFontMetrics(this.helpLabel.getFont()).stringWidth(title));
				if(this.helpLabel.getWidth() < width+10) {
					char chs;
					for(int i = title.length()-1; i > 0; i--) {
						chs = title.charAt(i);
						if(chs == ArgSeparator.getChar() || chs == '，') {
							title = title.substring(0, i+1) + "...)";
							width = Math.round(new JLabel().getFontMetrics(this.helpLabel.getFont()).stringWidth(title));
							if(this.helpLabel.getWidth() > width) {
								break;
							}
						}
					}
				}
				// U+202D (left-to-right override) and U+202C (pop directional formatting) force
				// the signature to render left to right.
				this.helpLabel.setText('\u202d'+title+'\u202c');
				//说明设置完毕

                this.commentArea.setText(texts[1].toString()); //设置备注
             }
        } catch(Exception e) {
		}
    }

    /**
     * Change the parameter area UI inner contents.
     */
    public void rebuildParamFields() {
		// Builds one row per label in PARAMS[formulaIndex][0], with the hint from
		// PARAMS[formulaIndex][1] shown in gray. Gray marks an untouched placeholder: focusGained
		// clears it, and applyFormula treats gray fields of template 6 as empty.
		this.paramContainer.removeAll();
		int descriptionCount = FormulaTemplates.PARAMS[this.formulaIndex][0].length;
		this.paramRanges = new ERange[descriptionCount];
		this.paramRowPanels = new EPanel[descriptionCount];
		// For template 6, every row after the first also gets an operator combo and an operand
		// field, stored at index i-1.
		if(this.formulaIndex == 6) {	//对于该个性化创建比较框
			this.paramCombos = new EComboBox[descriptionCount-1];
			this.paramOperandRanges = new ERange[descriptionCount - 1];
		}
		for(int i = 0; i < descriptionCount; i++) {
			this.paramRowPanels[i] = new EPanel();
			this.paramRowPanels[i].setOpaque(false);
			// For template 6, rows from index 3 onward get no hint, and its fields are narrower
			// (1x instead of 1.5x) to leave room for the combo and operand.
			this.paramRanges[i] = new ERange(((this.formulaIndex == 6) && (i >= 3)) ? "" : FormulaTemplates.PARAMS[this.formulaIndex][1][i],
				this.formulaIndex == 6 ? FunctionDialogSize.PARAM_FIELD_WIDTH : (int)(FunctionDialogSize.PARAM_FIELD_WIDTH*1.5), 4146);
			this.paramRanges[i].editor.setForeground(Color.GRAY);
			ELabel lab = new ELabel(FormulaTemplates.PARAMS[this.formulaIndex][0][i]+" ");
			lab.setHorizontalAlignment(SwingUtilities.RIGHT);
			this.paramRanges[i].added(this.paramRowPanels[i], 0, 0, lab, FunctionDialogSize.PARAM_LABEL_WIDTH, this);
			this.paramRanges[i].editor.addFocusListener(this);
			if((this.formulaIndex == 6) && (i != 0)) {
				this.paramCombos[i-1] = new EComboBox(FunctionDialogSize.OPERATOR_WIDTH);
				if(FormulaTemplates.OPERATORS != null) {
					for(int j = 0, count = FormulaTemplates.OPERATORS.length; j < count; j++) {
						this.paramCombos[i-1].addItem(FormulaTemplates.OPERATORS[j]);
					}
				}
				this.paramCombos[i-1].added(this.paramRowPanels[i],
					FunctionDialogSize.PARAM_LABEL_WIDTH+FunctionDialogSize.PARAM_FIELD_WIDTH+LayoutMetrics.MARGIN, 0);
				// Index 5 is mapped to "=" by the operator switch in applyFormula.
				this.paramCombos[i-1].setSelectedIndex(5);
				// Only the operand of the first condition row (i == 1) gets a hint, taken from
				// PARAMS[6][1][2].
				this.paramOperandRanges[i-1] = new ERange((i < 2) ? FormulaTemplates.PARAMS[this.formulaIndex][1][2] : "", FunctionDialogSize.PARAM_FIELD_WIDTH,
					4146);
				this.paramOperandRanges[i-1].editor.setForeground(Color.GRAY);
				this.paramOperandRanges[i-1].editor.setMode(-3);
				this.paramOperandRanges[i-1].added(this.paramRowPanels[i],
					FunctionDialogSize.PARAM_LABEL_WIDTH+FunctionDialogSize.PARAM_FIELD_WIDTH+FunctionDialogSize.OPERATOR_WIDTH+2*LayoutMetrics.MARGIN, 0, null, 0, this);
				this.paramOperandRanges[i-1].editor.addFocusListener(this);
			}
			this.paramRowPanels[i].setPreferredSize(new Dimension(FunctionDialogSize.WIDTH-4*LayoutMetrics.MARGIN, UIConstants.DPIAdjust(24)));
			this.paramContainer.add(this.paramRowPanels[i]);
		}
		this.noteArea.setText(FormulaTemplates.NOTES[this.formulaIndex]);
	}

	/**
	* Load function types.
	*/
    private void loadFunctionTypes() {
        // The help data must supply "FunctionType", since its length is read without a null check.
        // "用户定义" is added last, and only when macros define functions.
        this.functionTypeModel.clear();
        this.categoryNames = this.helpData.getStrings(app, "FunctionType");
        for(int i = 0; i < this.categoryNames.length; i++) {
            this.functionTypeModel.addElement(this.categoryNames[i]);
        }
        if(this.userys != null && this.userys.length > 0) {
        	this.functionTypeModel.addElement("用户定义");
        }
    }

   /**
    * On the function tab, OK hides the dialog and puts the selected bare name into the formula bar
    * title; on the formula tab it runs applyFormula. Both paths set confirmed before close() so
    * that extraAction skips its cleanup.
    */
   public void actionPerformed(ActionEvent e) {
   	    Object source = e.getSource();
   	    if(source == this.ok) { //是确定按钮开始执行事件
			if(this.tabbedPane.getSelectedIndex() == 0) {
				if(this.functionList == null) return; //如果没有则返回
				this.setVisible(false);
				String functionName = this.functionNames[this.functionList.getSelectedIndex()];
				app.formulaBar.setTitle(functionName);
			} else {
				this.applyFormula();
			}
			this.confirmed = true;
			this.close();
        } else if(source == this.cancel) {
			this.onCancel();
		} else if(e.getSource() == this.helpCheckBox) {
			// The result of the help-file check chooses which HelpWindow constructor opens help
			// for the selected function.
			if(!DoorsConfig.fileExistsForType(0, 0, this.getHelpFilePath()))
				new HelpWindow(this, this.functionNames[this.functionList.getSelectedIndex()]);
			else
				new HelpWindow(app, this, this.functionNames[this.functionList.getSelectedIndex()]);
		} else if(e.getSource() == this.gotoButton) {
			this.searchFunctions(this.inputArea.getText());
		}
   }

	/**
	 * Each case pastes the raw field text straight into a fixed formula template; the fields are
	 * not validated beyond the length tests in cases 4 and 5.
	 */
	private void applyFormula() {
		String text = "";
		String s1, s2, s3;
		switch(this.formulaIndex) {
			case 0: {
				s1 = this.paramRanges[0].getText();
				s2 = this.paramRanges[1].getText();
				text = "=("+s1+"+MIN(3500,"+s2+")-3500)*LOOKUP(("+s1+"+MIN(3500,"+s2+")-3500)/12,"+
					"{0,1500.01,4500.01,9000.01,35000.01,55000.01,80000.01},{0.03,0.1,0.2,0.25,0.3,0.35,0.45})-"+
					"LOOKUP(("+s1+"+MIN(3500,"+s2+")-3500)/12,"+
					"{0,1500.01,4500.01,9000.01,35000.01,55000.01,80000.01},{0,105,555,1005,2755,5505,13505})";
				break;
			}
			case 1: {
				s1 = this.paramRanges[0].getText();
				s2 = this.paramRanges[1].getText();
				s3 = this.paramRanges[2].getText();
				text = "=ROUND(MAX(("+s1+"*(1-"+s2+")-"+s3+")*{0.03,0.1,0.2,0.25,0.3,0.35,0.45}-"+
					"{0,210,1410,2660,4410,7160,15160},0),2)";
				break;
			}
			case 2: {
				s1 = this.paramRanges[0].getText();
				s2 = this.paramRanges[1].getText();
				s3 = this.paramRanges[2].getText();
				text = "=ROUND(MAX(("+s1+"*(1-"+s2+")-"+s3+")*{0.03,0.1,0.2,0.25,0.3,0.35,0.45}-"+
					"{0,105,555,1005,2755,5505,13505},0),2)";
				break;
			}
			case 3: {
				s1 = this.paramRanges[0].getText();
				s2 = this.paramRanges[1].getText();
				s3 = this.paramRanges[2].getText();
				text = "=ROUND(MAX(("+s1+"*(1-"+s2+")-"+s3+")*{0.05,0.1,0.15,0.2,0.25,0.3,0.35,0.4,0.45}-"+
					"{0,25,125,375,1375,3375,6375,10375,15375},0),2)";
				break;
			}
			case 4: {
				s1 = this.paramRanges[0].getText();
				// Text of exactly 15 or 18 characters is quoted as a string literal, while
				// anything else, such as a cell reference "A1", is inserted unquoted.
				if(s1.length() == 15 || s1.length() == 18)
					s1 = "\""+s1+"\"";
				// The VLOOKUP tables choose positions by length. A 15-character text gives the
				// year as MID(s,7,2), the month at 9 and the day at 11; an 18-character text gives
				// the year as MID(s,7,4), the month at 11 and the day at 13.
				text = "=DATE(MID("+s1+",7,VLOOKUP(LEN("+s1+"),{15,2;18,4},2,0)),"+
					"MID("+s1+",VLOOKUP(LEN("+s1+"),{15,9;18,11},2,0),2),"+
					"MID("+s1+",VLOOKUP(LEN("+s1+"),{15,11;18,13},2,0),2))";
				break;
			}
			case 5: {
				s1 = this.paramRanges[0].getText();
				if(s1.length() == 15 || s1.length() == 18)
					s1 = "\""+s1+"\"";
				// Lengths other than 15 or 18 give #N/A. Otherwise the result is "男" when
				// MID(s,15,3) is odd and "女" when it is even; for 15 characters that is just the
				// last character.
				text = "=IF(OR(LEN("+s1+")=15,LEN("+s1+")=18),IF(MOD(MID("+s1+",15,3)*1,2),"+
					"\"男\",\"女\"),#N/A)";
				break;
			}
			// Builds SUMPRODUCT(range,1*cond…), where each condition compares
			// OFFSET(range,0,column gap) with an operand. Example: A1:A9 with row B1:B9, "=" and 5
			// gives =SUMPRODUCT(A1:A9,1*(OFFSET(A1:A9,0,SUM(COLUMN(B1:B9)-COLUMN(A1:A9)))=5)). The
			// template must have at least six rows, since the loop reads paramRanges[1..5] and
			// paramOperandRanges[0..4].
			case 6: {
				String formula = "=SUMPRODUCT(";
				boolean ignoreSymbolOperand = false;
				int operatorIndex;
				String operator;
				s1 = this.paramRanges[0].getText();
				formula = formula+s1+",1";
				for(int i = 0; i < 5; i++) {
					s2 = this.paramRanges[i+1].getText();
					s3 = this.paramOperandRanges[i].getText();
					// A row counts as empty if either field is still gray or blank. An empty first
					// row only sets ignoreSymbolOperand, and from the third row on that flag stops
					// the loop. Any other empty row after the first ends the loop, so later rows
					// are never read.
					if(((i > 1 && ignoreSymbolOperand == true) ||
						this.paramOperandRanges[i].editor.getForeground() == Color.GRAY ||
						this.paramRanges[i+1].editor.getForeground() == Color.GRAY) ||
						s2.length() <= 0 || s3.length() <= 0) {
						if(i != 0)
							break;
						ignoreSymbolOperand = true;
					} else {
						operatorIndex = this.paramCombos[i].getSelectedIndex();
						// The index-to-operator order must match the entries in
						// FormulaTemplates.OPERATORS; unknown indices fall back to "=".
						switch(operatorIndex) {
							case 0: {
								operator = "<>";
								break;
							}	// 不等于
							case 1: {
								operator = ">";
								break;
							}	// 大于
							case 2: {
								operator = "<";
								break;
							}	// 小于
							case 3: {
								operator = "<=";
								break;
							}	// 小于等于
							case 4: {
								operator = ">=";
								break;
							}	// 大于等于
							case 5: {
								operator = "=";
								break;
							}	// 等于
							default: {
								operator = "=";
								break;
							}
						}
						formula = formula
							+ "*(OFFSET("+s1+",0,SUM(COLUMN("
							+s2+")-COLUMN("+s1
							+ ")))"+operator+s3+")";
					}
				}
				formula = formula + ")";
				text += formula;
				break;
			}
			case 7: {
				s1 = this.paramRanges[0].getText();
				s2 = this.paramRanges[1].getText();
				s3 = this.paramRanges[2].getText();
				// The column argument is the offset of s3 within the table s1: with table A1:D9
				// and result column C1, it is COLUMN(C1)-COLUMN(A1)+1 = 3.
				text = "=VLOOKUP("+s2+","+s1+",COLUMN("+s3+")-COLUMN("+s1+")+1,0)";
				break;
			}
			default: {
			}
		}
		SheetView sheet = (SheetView) app.getActiveView();
		int start = sheet.getColumnStart();
		int count = sheet.getColumnCount();
		Object obj;
		// The same start and count values give the target for the evaluated result, the style
		// range and the recalculation range below.
		obj = FormulaUtil.evaluateResult(text, sheet.getEditTarget(), start, count);

		// Every sheet model is written inside one CompoundEdit so a single undo reverts all of
		// them. The edit is ended before it is handed to applyToSheet with the template's name.
		CompoundEdit edit = new CompoundEdit();
		SheetModel2[] models = 	sheet.getSheet().getModels();
		for(int i = 0; i < models.length; i++) {
			models[i].setCellWithUndo(start, count, obj, edit);
			// For template 4, the target cell is also given a date format with pattern "yyyy-M-d"
			// inside the same undo edit.
			if(this.formulaIndex == 4) {
				CellStyle2 crs = new CellStyle2(models[i]);
				crs.hasFormat = true;
				crs.formatCategory = 4;
				crs.formatPattern = "yyyy-M-d";
				RangeStyler.applyStyle(sheet.getSheet(), models[i], start, count, start, count, crs, edit);
			}
		}
		edit.end();
		SheetFormulaUtil.applyToSheet(edit, sheet.getSheet(), FormulaTemplates.NAMES[this.formulaIndex]);
		RecalcController.applyRectFlag(sheet.getSheet(), sheet.getEditTarget(), start, count, start, count, true);
	}

   /**
    * After closing, it performs action 30 through the action manager, then restores the editing
    * state. In a text editor it refreshes the status; otherwise it cancels a formula input in
    * progress or cleans up the sheet's in-cell editor and ends formula-bar editing.
    */
   private void onCancel() {
	 	this.close();
        app.getActionManager().perform(30, null);
        SheetView sheet = (SheetView) app.getActiveView();
        if(app.inTextEditor){
  			TextEditor editor = EditorHelper.getActiveEditor(app);
  			StatusRefresher.refreshStatus(app, editor);
		}else{
	   		if(sheet != null && sheet.hasInstantBarOpen()) {//如果存在环境就关闭环境对象
				if(sheet.getAppContext().isFormulaInput()) {
					sheet.getAppContext().cancelInput(sheet, 1); /* 在输入公式状态,Esc就取消这一步的输入(即编辑器值恢复到选定单元格) */
				} else {
					sheet.cleanupEditor();
					if(app.formulaBar.isEditing()) {
						app.formulaBar.setEditing(false);
					}
				}
   			}
		}//else end
	}

    /**
     * Comparing against the last handled index filters repeated events and re-selection of the
     * same entry. A category change refills the function list before the help text is refreshed,
     * because updateHelpText reads the new selection.
     */
    public void valueChanged(ListSelectionEvent e) {
		if(e.getSource() == this.functionList
			&& this.functionList.getSelectedIndex() != this.lastFunctionIndex) {
			this.lastFunctionIndex = this.functionList.getSelectedIndex();
			this.updateHelpText();
		} else if(e.getSource() == this.categoryList
			&& this.categoryList.getSelectedIndex() != this.lastCategoryIndex) {
			this.lastCategoryIndex = this.categoryList.getSelectedIndex();
            this.refreshFunctionList();
			this.updateHelpText();
		} else if(e.getSource() == this.formulaList
			&& this.formulaList.getSelectedIndex() != this.formulaIndex) {
			this.formulaIndex = this.formulaList.getSelectedIndex();
			this.rebuildParamFields();
			// The param container is set as the viewport's view again after its rows were rebuilt.
			this.scrollPane.getViewport().setView(this.paramContainer);
		}
    }


	/**
	 * Collects the ten config values at indices 2 to 11 under (0, 17), then adds "RANGE" when the
	 * edition is non-zero. If no dialog has set the static app, it falls back to
	 * AppContext2.findContext(null).
	 */
	public static Vector getCommonFunctions(ConfigStore configs) {
		Vector commons = new Vector();
		for(int i = 2; i < 12; i++) {
			commons.add(configs.getData(0, 17, i));
		}
		AppContext2 app2 = app != null ? app : AppContext2.findContext(null);
		if(app2.getEdition() != 0) commons.add("RANGE");
		return commons;

	}

   	/**
   	 * Joins every category's "_Type" list and then the macro names, and sorts the result with
   	 * CompareContext. A name found in several categories appears once for each.
   	 */
   	private String[] getAllFunctionNames() {
    	Vector v = new Vector();
    	String[] categoryFunctionNames;
		int i, j;
		if(this.categoryNames != null) {
			for(i = 0; i < this.categoryNames.length; i++) {
				categoryFunctionNames = this.helpData.getStrings(app, this.categoryNames[i]+"_Type");
				if(categoryFunctionNames != null) {
					for(j = 0; j < categoryFunctionNames.length; j++) {
						v.add(categoryFunctionNames[j]);
					}
				}
			}
        }
		String[] names = null;
		if(v != null) {
			int pos;
			if(this.userys != null) {
				names = new String[v.size()+this.userys.length];
				for(i = pos = 0; i < v.size(); i++, pos++) {
					names[i] = v.get(i).toString();
				}
				for(i = 0; i < this.userys.length; i++, pos++) {
					names[pos] = this.userys[i].getName();
				}
			} else {
				names = new String[v.size()];
				for(i = 0; i < v.size(); i++) {
					names[i] = v.get(i).toString();
				}
			}
            CompareContext.sort(names);
		}
		return names;
   	}
   	public void showHelp(Object source, Object action) {
   		// The superclass help is shown only when a focused EButton is the source; other sources do
   		// nothing.
   		if(source instanceof EButton && ((EButton)source).hasFocus())
   			super.showHelp(source, action);
   	}

	   /** FocusListener Implementation */
	public void focusGained(FocusEvent e) {
		// On the function tab, focus in a text area makes "转到" the default button so that Enter
		// searches. Focus elsewhere makes OK the default and points the help topic at the selected
		// function.
		if(this.tabbedPane.getSelectedIndex() == 0) {
			if(e.getSource() instanceof ETextArea) {
				this.rootPane.setDefaultButton(this.gotoButton);
			} else {
				this.rootPane.setDefaultButton(this.ok);
				if(this.functionList.getSelectedValue() != null){
					String functionName = this.functionNames[this.functionList.getSelectedIndex()];
					EBeanUtilities.setHelpMessage("function/"+functionName, null);
				}

			}
		} else {
			Object source = e.getSource();
			// On the formula tab, a gray placeholder is cleared on focus and turned black, which
			// applyFormula treats as user input even if left blank.
			if(source instanceof ERange.Editor && ((ERange.Editor)source).getForeground() == Color.GRAY) {
				((ERange.Editor)source).setText("");
				((ERange.Editor)source).setForeground(Color.BLACK);
			}
		}
	}

	public void focusLost(FocusEvent e) {}
	/**
	 * 作功能扩展,关闭公式输入框或单元格编辑器
	 */
	protected void extraAction() {
		// Runs only when the dialog was not confirmed: it resets the calc context, closes an open
		// instant bar's editor, and ends formula-bar editing.
		if(!this.confirmed) {
			CalcContext.reset(app);
			SheetView sheet = (SheetView) app.getActiveView();
			if(sheet != null && sheet.hasInstantBarOpen()) {//如果存在环境就关闭环境对象
		 		sheet.cleanupEditor();
			}
		 	if(app.formulaBar.isEditing()) {
		 		app.formulaBar.setEditing(false);
		 	}
		}
	}
	/**
	 * Builds the path by replacing every "(?)" marker that appears after the first character with
	 * the suffix: "R" for the international version, followed by the language name. For example,
	 * "a(?)b" with language "en" gives "aRenb".
	 */
	private String getHelpFilePath() {
		String path1 = "HelpFiles/HelpFiles.jar";//使用全局唯一的jar包
		String splitPage = "(?)";
		int index = -1;
		String stringSuffix = "";
		boolean isLanguageVersion = app.internationalVersion;
		if(isLanguageVersion){ //表明为国际版，需要在参数上加字符 R
			stringSuffix += "R" ;
		}
		String LanguageName = app.getLanguageName();
		if(LanguageName != null){ // 只要不等于中文版，就需要在参数上加上各种语言的后缀
			stringSuffix += LanguageName ;
		}
		while((index = path1.indexOf(splitPage)) > 0) {
			String temp = path1.substring(0, index);
			temp = temp + stringSuffix;
			path1 = temp + path1.substring(index + splitPage.length());
		}
		//将路径转换完毕,目前 path1应该是一个语言规范的路径
		return path1;
	}

	/** Override */
	public void mouseClicked(MouseEvent e) {
		// Only a left click on the help link opens help; it chooses the same HelpWindow
		// constructor as the checkbox path.
		if(e.getSource() == this.helpLink && SwingUtilities.isLeftMouseButton(e)) {
		    String path1 = this.getHelpFilePath();

			if(!DoorsConfig.fileExistsForType(0, 0,path1))
				new HelpWindow(this, this.functionNames[this.functionList.getSelectedIndex()]);
			else
				new HelpWindow(app, this, this.functionNames[this.functionList.getSelectedIndex()]);
		}
	}
	/** Override */
	public void mouseEntered(MouseEvent arg0) {}
	/** Override */
	public void mouseExited(MouseEvent arg0) {}
	/** Override */
	public void mousePressed(MouseEvent arg0) {}
	/** Override */
	public void mouseReleased(MouseEvent arg0) {}

	/** Calls rankFunctions and updateListsAfterSearch in sequence */
	public void searchFunctions(String str) {
		// The query is upper-cased so that it matches the upper-cased names in rankFunctions. The
		// recommendation state is reset before ranking so that a failed search leaves no
		// recommendations from the previous search.
		str = str.toUpperCase().trim();
		this.isRecommended = false;
		this.recommendedList = new String();
		this.rankFunctions(str, this.getAllFunctionNames()); //方法对所有函数名排序，并把推荐列表传给全局recommend
		this.updateListsAfterSearch(); //根据isRecommended值更新列表
	}

	/** Ranks recommended functions */
	public void rankFunctions(String str, String allFunctionNames[]) {
		LinkedList <Float>scores = new LinkedList<Float>();
		LinkedList  <String>rank = new LinkedList<String>(); //根据函数打分从高到低排列函数
		LinkedList  <String>otherResults = new LinkedList<String>(); //存放除去推荐函数外可能有关的结果
		float highestScore = (float) 0.3;
		float lowestScore = (float) 1.0;
		// Returning here leaves isRecommended false, so updateListsAfterSearch shows the retry
		// prompt.
		if (str.equals("请重新表述您的问题。")|| str.equals(""))
			return;
		for (String fname: allFunctionNames) { //对所有函数打分
			String chineseName[] = this.helpData.getStrings(app, fname+"_ChineseName");
			String name = fname.toUpperCase().trim();
			float score;
			//计算接近度
			if (chineseName==null || chineseName.length==0)
				score=this.maxOf(similarity(str,name),
					similarity(str,this.helpData.getStrings(app, name+"_Comment")[0]),
						similarity(str,this.helpData.getStrings(app, name+"_Comment")[1])); //没有中文名字的情况
			else
				score=this.maxOf(similarity(str,name), similarity(str,chineseName[0]),
					similarity(str,this.helpData.getStrings(app, name+"_Comment")[0]),
						similarity(str,this.helpData.getStrings(app, name+"_Comment")[1])); //有中文名字的情况

			//对函数排序
			if (rank.size()<=0 && score>0.3) {
				highestScore = (float) score;
				lowestScore = (float) score;
				scores.add(score);
				rank.add(name);
			}
			else {
				// A score strictly between the bounds is inserted before the first score not above
				// it: [0.9, 0.5] plus 0.7 gives [0.9, 0.7, 0.5].
				if (score>0.3 && score<highestScore && score>lowestScore) { //将分数介于最高分和最低分间的项按从高向低插入到推荐列表中
					int index=0;
					for (float s: scores) {
						if (s<=score) {
							index = scores.indexOf(s); //记录分数应该插入的位置
							break;
						}
					}
					scores.add(index,score);
					rank.add(index,name);
				}
				else {
					// A new high goes to the front; a new low of at least 0.3 goes to the end.
					// With rank still empty, a score of exactly 0.3 takes the first branch here
					// because highestScore starts at 0.3.
					if (score>=highestScore){
						highestScore = (float) score;
						scores.addFirst(score);
						rank.addFirst(name);
					}
					else if (score>=0.3 && score<=lowestScore) {
						lowestScore = (float) score;
						scores.add(score);
						rank.add(name);
					}
					else { //中文名或函数名包含用户输入字符串的函数排在前面
						int x=0;
						if (chineseName != null && (chineseName.length>0) && ((chineseName[0].indexOf(str)!=-1)||(name.indexOf(str)!=-1))) {
							x=1;
							otherResults.addFirst(name);

						}
						if(x!=1){
							//只要函数描述中有就要被添加上
							if ( this.helpData.getStrings(app, name+"_Comment")[0].indexOf(str)!=-1 ||
								 this.helpData.getStrings(app, name+"_Comment")[1].indexOf(str)!=-1 ) //函数功能解释
								otherResults.add(name);
							else {
								if(str.equals("请输入一条简短说明来描述您想做什么，然后单击“转到”") && score>0.1)
									otherResults.add(name); //其他的全部默认的添加上
							}
						}
					}
				}
			}
		}
		//以字符开头时进一步优化
		if (str.matches("[a-zA-Z]+")) {
			int ch=1;
			while (ch<=str.length()) {
				String substr = str.substring(0,ch);
				for (int i=0;i<rank.size();i++) {
					String candidate = rank.get(i);
					if (candidate.equals(str)) { //以函数全拼为搜索内容的那个函数排第一
						if (i!=0) {
							rank.remove(i);
							rank.addFirst(candidate);
						}
						continue;
					}
					if (candidate.startsWith(substr)) { //以搜索内容为前缀的函数名前移
						if (rank.get(0).equals(str)) {
							rank.remove(i);
							rank.add(1,candidate);
						}
						else {
							rank.remove(i);
							rank.addFirst(candidate);
						}
					}
				}
				ch++;
			}
		}
		// 将所有推荐函数名转化成String对象recommendedList
		for (String x: rank)
			this.recommendedList=this.recommendedList+x+">";
		for (String y: otherResults) {
			this.recommendedList = this.recommendedList+y+">";
		}
		if (this.recommendedList!=null && !this.recommendedList.equals(""))
			this.isRecommended = true; //更新isRecommended的状态
	}

	/**
	 * Levenshtein edit distance normalised to 1 - d / max(m, n): "SUM" against "SUMIF" gives d = 2
	 * and a score of 1 - 2/5 = 0.6. Two empty strings give 0/0, which is NaN.
	 */
	public float similarity(String a, String b) { //计算a,b间的接近度
		//以下是编辑距离算法
		int m=a.length(), n=b.length();
		int matrix[][]= new int[m+1][n+1];
		//初始化
		for (int i=0; i<=m; i++) matrix[i][0] = i;
		for (int j=0; j<=n; j++) matrix[0][j] = j;
		//赋值
		for(int i=1; i<=m; i++) {
			for(int j=1; j<=n; j++) {
				int flag;
				if (a.charAt(i-1)==b.charAt(j-1))
					flag = 0;
				else
					flag=1;
				matrix[i][j] = this.minOf((matrix[i-1][j-1]+flag),(matrix[i][j-1]+1),(matrix[i-1][j]+1));
			}
		}
		//算出接近度
		float score = (float)1-((float)matrix[m][n])/((float)Math.max(m,n));

		//补充单字符庖丁解词算法（形如GHI、ABCDEF的输入）
		float BD_score=0;
		// When a has at least 4 characters and b is longer than a and longer than 12, it finds the
		// first character of a that occurs in b, at a[i] and b[j]. It scores the two suffixes from
		// there when i and j are non-zero and within the stated bounds, and the better of the two
		// scores is returned.
		if (m>=4 && n>12 && m<n) {
			int i=0, //i,j用来记录从哪个位置开始查找
				j=0;
			for (; i<m; i++) { //查找a的第i个字符在b中出现的位置
				for (; j<n && a.charAt(i)!=b.charAt(j); j++) {}
				if (j<n)
					break;
				j=0;    //重置初始查找位置
			}
			//用以下字符串做接近度计算
			if (i!=0 && j!=0 && i<(m-5) && j<(n-m+i))
				BD_score=this.similarity(a.substring(i),b.substring(j));
		}
		return Math.max(score, BD_score);
	}

	/**
	 * Returns Integer.MAX_VALUE when called with no values.
	 */
	public int minOf(int... values) { //返回其中最小的那个值
		int min = Integer.MAX_VALUE;
		for (int n: values) {
			if (min > n)
				min =n;
		}
		return min;
	}

	/**
	 * The starting value is Float.MIN_VALUE, the smallest positive float, so inputs that are all
	 * zero or negative return that value rather than 0.
	 */
	public float maxOf(float... values) { //返回其中最大的那个值
		float max = Float.MIN_VALUE;
		for (float n: values) {
			if(max < n)
				max=n;
		}
		return max;
	}

	/** Manipulates the list of functions according to search result */
	public void updateListsAfterSearch() {
		// "推荐" is inserted at index 0 only once. refreshFunctionList then reads recommendedList
		// when that category is chosen, and focus moves to the function list.
		if (this.isRecommended && this.recommendedList!=null && !this.recommendedList.equals("")) {
			if (this.functionTypeModel.indexOf("推荐")==-1)
				this.functionTypeModel.add(0,"推荐");  //更新category信息
			this.categoryList.setModel(this.functionTypeModel);
			this.categoryList.ensureIndexIsVisible(0);
			this.functionList.requestFocus();
		}
		else { //未搜索到推荐函数或再次搜索时
			this.recommendedList = new String();
			// "推荐" is only ever inserted at index 0, so removing index 0 removes it. The retry
			// prompt is left selected so that typing replaces it.
			if (this.functionTypeModel.indexOf("推荐")!=-1)
				this.functionTypeModel.removeElementAt(0);
			this.categoryList.setSelectedIndex(0);
			this.categoryList.ensureIndexIsVisible(0);
			this.inputArea.setText("请重新表述您的问题。");
			this.inputArea.selectAll();
			this.inputArea.requestFocus();
		}
	}

	public void stateChanged(ChangeEvent e) {
        // The help link and checkbox refer to the selected entry of functionList, so they are
        // shown only on the first tab.
        this.helpCheckBox.setVisible( this.tabbedPane.getSelectedIndex() == 0);
		this.helpLink.setVisible( this.tabbedPane.getSelectedIndex() == 0);
	}
}
