/*
 * Builds a dialog with three tabs (index, catalog, chart catalog), sized from the dialog font's
 * string widths, and chooses which tab to show first. On OK it writes the active panel's text into
 * the shared data list, applies any chosen level style, closes the dialog and passes the list to
 * the document controller with command code 34. Both constructors store data, controller and
 * entries before buildUi reads them, then call init and show. The static availableTab links the
 * pieces: buildUi seeds it, stateChanged follows the user's selection, and actionPerformed reads
 * it to pick a panel.
 */
package app.index.dialog;

import emo.commonkit.font.FontCache;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ETabbedPane;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;

import app.doc.util.ActionContext;
import app.doc.util.EditorHelper;
import app.editor.input.SelectionUtil;
import app.style2.AttrStyleManager;
import app.text.table.Labels;

import app.doc.api.control.DocumentController;

import ui.LayoutMetrics;
import ui.dialog.Spacing;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 索引和目录主对话框，包括三个选项卡。
 */
public class IndexDialog extends EDialog implements ActionListener, ChangeListener {
	/**
	 * Widths measured in buildUi from the dialog font; maxLabelWidth keeps the widest of all label
	 * strings from both label arrays.
	 */
	protected int totalWidth, menuWidth, gap, markWidth, maxLabelWidth;

	private DocumentController mainControl;
	private AppContext2 appControl;
	//索引、目录、图表目录选项卡
	private IndexPanel indexPanel;
	CatalogPanel catalogPanel;
	ChartPanel chartPanel;

	private ETabbedPane tabbedPane;

	protected FontMetrics metrics;
	/**
	 * Static, so each dialog's init call receives the value the previous dialog's init returned.
	 */
	private static int initResult;
	/**
	 * Shared list whose slot 0 carries index text and slot 1 carries catalog or chart text; slot 1
	 * is read at startup to pick a default tab and both slots are overwritten on OK.
	 */
	private List data;
	private String[] entries;

	/**
	 * Static tab index (0 index, 1 catalog, 2 chart); -1 means no tab chosen yet, so the last used
	 * tab carries over to later dialogs.
	 */
	private static int availableTab = -1;
	/**
	 * tab 0 (the default, and the only value the five-argument constructor leaves) shows all tabs;
	 * 1 selects index, 2 catalog, any other value chart.
	 */
	private int dialogWidth, tab;
	private boolean single;

	/**
	 * 构造方法
	 */
	public IndexDialog(Frame parent, boolean modal, List data, DocumentController mainControl, String[] entries) {
		super(parent, modal);
		this.mainControl = mainControl;
		this.entries = entries;
		this.data = data;
		buildUi();
		// Runs after buildUi so that dialogWidth is already computed when init lays out the
		// dialog.
		initResult = init(initResult, dialogWidth, Spacing.buttonY);
		show();
	}

	/**
	 * 构造方法
	 */
	public IndexDialog(Frame parent, boolean modal, List data, DocumentController mainControl, String[] entries,
                       int initialTab, boolean singleTab) {
		super(parent, modal);
		this.mainControl = mainControl;
		this.entries = entries;
		this.data = data;
		this.tab = initialTab;
		this.single = singleTab;
		buildUi();
		initResult = init(initResult, dialogWidth, Spacing.buttonY);
		show();
	}


     /**
     * 初始化用户界面
     */
    private void buildUi() {
        metrics = (emo.commonkit.font.TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT);
        // Button width: the widest of three menu labels plus padding on both sides, never below
        // minWidth; e.g. widest 60 and padding 10 give 80 unless minWidth is larger.
        menuWidth = Math.max(2 * LayoutMetrics.padding
                + Math.max(Math.max(metrics.stringWidth("大纲工具栏(U)"),
                metrics.stringWidth("修改(M)...")),
                metrics.stringWidth("选项(O)...")), LayoutMetrics.minWidth);
        markWidth = Math.max(2 * LayoutMetrics.padding +
                Math.max(metrics.stringWidth("标记索引项(K)..."),
                        metrics.stringWidth("修改(M)...")), LayoutMetrics.minWidth);

        // Adds fixed margins to the larger of the level label plus a DPI-scaled 70-pixel field, or
        // the wider of the two button widths.
        totalWidth = LayoutMetrics.padding + LayoutMetrics.lineHeight + LayoutMetrics.topGap
                + Math.max(metrics.stringWidth("显示级别(L):") + LayoutMetrics.padding + UIConstants.DPIAdjust(70),
                        Math.max(markWidth, menuWidth));

        // maxLabelWidth starts at the int default 0, so after both loops it holds the widest label
        // across both arrays.
        for (int j = 0; j < Labels.leftLabels.length; j++) {
            maxLabelWidth = Math.max(maxLabelWidth, metrics.stringWidth(Labels.leftLabels[j]));
        }

        for (int j1 = 0; j1 < Labels.rightLabels.length; j1++) {
            maxLabelWidth = Math.max(maxLabelWidth, metrics.stringWidth(Labels.rightLabels[j1]));
        }

        // Adds the label gap, then floors the result at a DPI-scaled 80 pixels.
        maxLabelWidth = Math.max(UIConstants.DPIAdjust(80), maxLabelWidth + LayoutMetrics.labelGap);

        appControl = mainControl.getIMainControl();
        tabbedPane = new ETabbedPane();
        //目录选项卡
        catalogPanel = new CatalogPanel(this, data, mainControl);
        dialogWidth = totalWidth
                + 0;

        //索引选项卡
        indexPanel = new IndexPanel(this, data, mainControl, entries);

        //图表目录选项卡
        chartPanel = new ChartPanel(this, data, mainControl);

        // Tab positions 0, 1 and 2 must match the availableTab values used throughout this class.
        tabbedPane.addTab("索引", indexPanel);
        tabbedPane.addTab("目录", catalogPanel);
        tabbedPane.addTab("图表目录", chartPanel);

        tabbedPane.setBounds(0, 0, dialogWidth, UIConstants.DPIAdjust(315));
        panel.add(tabbedPane);

        //设置默认显示的页
        if (tab != 0) {
            if (single) {
                if (tab == 1) {
                    setTitle("索引");
                    tabbedPane.setEnabledAt(1, false);
                    tabbedPane.setEnabledAt(2, false);
                    availableTab = 0;
                } else if (tab == 2) {
                    setTitle("目录");
                    tabbedPane.setEnabledAt(0, false);
                    tabbedPane.setEnabledAt(2, false);
                    tabbedPane.setSelectedIndex(1);
                    availableTab = 1;
                } else {
                    setTitle("图表目录");
                    tabbedPane.setEnabledAt(0, false);
                    tabbedPane.setEnabledAt(1, false);
                    tabbedPane.setSelectedIndex(2);
                    availableTab = 2;
                }
            } else {
                if (tab == 1) {
                    setTitle("索引");
                    tabbedPane.setEnabledAt(1, false);
                    tabbedPane.setEnabledAt(2, false);
                    availableTab = 0;
                } else if (tab == 2) {
                    setTitle("目录");
                    tabbedPane.setEnabledAt(0, false);
                    tabbedPane.setEnabledAt(2, false);
                    tabbedPane.setSelectedIndex(1);
                    availableTab = 1;
                } else {
                    setTitle("图表目录");
                    tabbedPane.setEnabledAt(0, false);
                    tabbedPane.setEnabledAt(1, false);
                    tabbedPane.setSelectedIndex(2);
                    availableTab = 2;
                }
            }
        } else {
            // Only the first dialog decides here: the catalog tab if slot 1 holds a non-empty
            // string, otherwise the index tab. Later dialogs reopen on the remembered tab.
            if (availableTab == -1) {
                availableTab = data.get(1) != null && ((String) data.get(1)).length() > 0 ? 1 : 0;
            }
            setTitle("索引和目录");
            // The selection is set before registerListeners runs, so it does not fire
            // stateChanged.
            tabbedPane.setSelectedIndex(availableTab);
        }

        //确定和取消按钮

        ok = new EButton("确定", panel, dialogWidth - 2 * LayoutMetrics.minWidth - LayoutMetrics.buttonGap + 0,
                Spacing.buttonY - LayoutMetrics.bottomMargin, this);
        // Cancel sits one minWidth from the right edge; OK sits a further minWidth plus buttonGap
        // to its left.
        cancel = new EButton("取消", panel, dialogWidth - LayoutMetrics.minWidth + 0, Spacing.buttonY
                - LayoutMetrics.bottomMargin, this);

		// OK is disabled when the caret start lies beyond the length reported for area 0 of the
		// active document.
		ActionContext docControl = EditorHelper.getActiveEditor(this.appControl);
        if (docControl != null && docControl.getCaret().getStart() > docControl.getDocument().getAreaLength(0L)) {
			ok.setEnabled(false);
        }
        // Called last so that tab enabling and selection during setup cannot overwrite
        // availableTab through stateChanged.
        registerListeners();
    }
    /**
     * 给确认按钮和选项卡注册监听器。
     */
	private void registerListeners() {
		ok.addActionListener(this);
		tabbedPane.addChangeListener(this);
	}

	@Override
	public void close() {
		super.close();
	}


	@Override
	protected boolean autoCheck(Component c) {
		// The catalog panel loads its content only when checking finds it empty; the base check
		// then runs as usual.
		if (catalogPanel != null && catalogPanel.getContent() == null) {
			catalogPanel.loadContent();
		}
		return super.autoCheck(c);
	}

	/**
	 * 处理事件
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == ok) {
			// An invalid index entry selects the combo's text and returns, leaving the dialog
			// open. Otherwise one slot gets the panel text and the other is cleared, so slot 1
			// alone tells catalog and chart apart only through the style type passed.
			if (availableTab == 0) {
				if (indexPanel.isEntryInvalid()) {
					indexPanel.getEntryCombo().getEditor().selectAll();
					return;
				}

				data.set(0, indexPanel.getIndexText());
				data.set(1, "");
				applyLevelStyle(appControl, indexPanel.getStyleIndex(), 1);
			} else if (availableTab == 1) {
				data.set(0, "");
				data.set(1, catalogPanel.getCatalogText());
				applyLevelStyle(appControl, catalogPanel.getStyleIndex(), 2);
			} else if (availableTab == 2) {
				data.set(0, "");
				data.set(1, chartPanel.getChartText());
				applyLevelStyle(appControl, chartPanel.getStyleIndex(), 3);
			}

			// The dialog closes before the controller runs command 34 on the filled data list.
			close();
			mainControl.execute(data, 34, 0);
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == tabbedPane) {
			// Keeps the static availableTab in step with the tab the user picks.
			availableTab = tabbedPane.getSelectedIndex();
		}
	}

	/**
	 * 应用所选样式
	 */
	public static void applyLevelStyle(AppContext2 appCtl, int idx, int type) {
		// Index 0 means no style change; otherwise idx - 1 goes to the style manager, e.g. idx 3
		// becomes 2. Type 1 sets orientation, type 2 alignment, any other type writes the cell
		// offset. The change is wrapped in beginEdit/endEdit under the label "修改样式", and then the
		// view is refreshed.
		if (idx > 0) {
			ActionContext docController = EditorHelper.getActiveEditor(appCtl);
			docController.beginEdit();

			if (type == 1) {
				((AttrStyleManager) docController.getDocument().getStyleManager()).setOrientation(idx - 1);
			} else if (type == 2) {
				((AttrStyleManager) docController.getDocument().getStyleManager()).setAlignment(idx - 1);
			} else {
				((AttrStyleManager) docController.getDocument().getStyleManager()).writeCellOffset(idx - 1);
			}

			docController.endEdit("修改样式");
			SelectionUtil.refreshView(docController);
		}
	}

	/**
	 * 释放所有监听器和其他引用
	 */
	@Override
	protected void extraAction() {
		// Panels are released and cleared only when they still hold components; a panel with none
		// keeps its reference.
		ok.removeActionListener(this);
		cancel.removeActionListener(this);
		tabbedPane.removeChangeListener(this);
		tabbedPane.setAutoscrolls(false);
		tabbedPane = null;
		if (indexPanel != null && indexPanel.getComponentCount() != 0) {
			indexPanel.release();
			indexPanel = null;
		}

		if (catalogPanel != null && catalogPanel.getComponentCount() != 0) {
			catalogPanel.release();
			catalogPanel = null;
		}

		if (chartPanel != null && chartPanel.getComponentCount() != 0) {
			chartPanel.release();
			chartPanel = null;
		}

		FrameEdge.reset(0);
		mainControl = null;
		data = null;
		entries = null;
		ok = null;
		cancel = null;
		appControl = null;
		metrics = null;
	}
}
