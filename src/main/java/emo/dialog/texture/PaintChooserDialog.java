/*
 * Shows a modal dialog with one pattern tab, a preview swatch and OK/Cancel buttons, for choosing
 * a texture fill for an entry of an AttrTable. prepare, which show() also runs, writes the entry's
 * current fill into the table's pair buffer and flushes it to get a working index. It then loads
 * that index into the TextureSettingPanel. The panel reports changes through property events that
 * enable or trigger OK. OK commits the panel's style into a new index, sets one more attribute on
 * it and closes with confirmed true; extraAction releases every reference afterwards.
 */
package emo.dialog.texture;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EButton;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.ETabbedPane;
import emo.ebeans.UIConstants;

import app.chart.style.ColorPalette;
import ui.LayoutMetrics;
import ui.layout.TextureDialogLayout;
import emo.doors.AttrTable;
import emo.doors.ShortPairBuffer;
import emo.system.AppContext2;
import game.commonkit.CellAttributes3;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;

//图案填充对话框
public class PaintChooserDialog extends EDialog implements PropertyChangeListener, ActionListener{
	private EButton okButton; //确定按钮
	private EButton cancelButton; //取消按钮
	private ELabel sampleLabel; //实例标签
	/**
	 * Registered as the pattern panel's listener in buildUi, so the panel's choice shows up in
	 * this preview.
	 */
	PaintSwatch swatch;
	private ETabbedPane tabbedPane; //选项卡区域
	private TextureSettingPanel patternPanel; //图案面板
	/**
	 * Working attribute index: it is replaced by flushTo, commitStyle and setAttribute in turn,
	 * and showDialog returns its final value.
	 */
	private int index; //图案下标
	public boolean confirmed; //确定
	/**
	 * Static, so the value returned by init is shared by every instance and passed back in when
	 * the next dialog is built.
	 */
	private static int layoutState;
	private ColorPalette paintSet; //填充集
	private int[] selection;
	private AttrTable document;
	/**
	 * Fixed key passed to every CellAttributes3 lookup and to flushTo and setAttribute.
	 */
	private int optionKey = 268435479;

	public PaintChooserDialog(AppContext2 context, String title, int index, ColorPalette paintSet, int[] selection){
		super(context.getMainFrame(), true);

		setTitle(title);
		this.index = index;
		this.paintSet = paintSet;
		this.selection = selection;
		buildUi();
		this.setResizable(false);
	}

	public PaintChooserDialog(String title, int index, ColorPalette paintSet, EDialog dialog, int[] selection){
		super(dialog, true);

		setTitle(title);
		this.index = index;
		this.paintSet = paintSet;
		this.selection = selection;
		buildUi();
		this.setResizable(false);
	}

	public void setDocument(AttrTable document){
		this.document = document;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// A state change only makes OK available; "ActionPerformed" also clicks it, so an action
		// inside the panel commits at once through the same path as pressing OK.
		if (event.getPropertyName().equals("stateChange")){
			okButton.setEnabled(true);
		}else if (event.getPropertyName().equals("ActionPerformed")){
			okButton.setEnabled(true);
			okButton.doClick();
		}
	}

	public int showDialog(String title, int index){
		getRootPane().setDefaultButton(okButton);
		this.setTitle(title);
		this.index = index;
		// setVisible(true) blocks until the modal dialog closes, and in AWT it routes through the
		// show() override, so prepare runs first and index holds the committed value on return.
		this.setModal(true);

		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogDim = this.getSize();

		this.setLocation(new Point((dim.width - dialogDim.width) / 2, (dim.height - dialogDim.height) / 2));
		this.setVisible(true);

		return this.index;
	}

	public TexturePaint getTexturePaint(){
		return patternPanel.getTexturePaint();
	}

	public void prepare(AttrTable document, int index){
		this.document = document;
		this.index = index;
		// Sync must come first because it can replace index, and loadCell must read the new one.
		syncFromDocument();
		patternPanel.loadCell(document, this.index);
		// OK stays disabled until the panel fires "stateChange" or "ActionPerformed".
		if (CellAttributes3.getPictureMode(document, this.optionKey, this.index) == -1){
			okButton.setEnabled(false);
		}
	}

	private void buildUi() {
		swatch = new PaintSwatch(null);
		swatch.setBorder(BorderFactory.createLineBorder(Color.black));

		sampleLabel = new ELabel("示例:");
		sampleLabel.added(panel, TextureDialogLayout.tabWidth + 0 + TextureDialogLayout.columnGap, TextureDialogLayout.labelY);

		patternPanel = new TextureSettingPanel(paintSet, this, selection);
		patternPanel.setOpaque(false);
		patternPanel.setListener(swatch);
		patternPanel.addPropertyChangeListener(this);

		tabbedPane = new ETabbedPane();
		tabbedPane.addTab("图案", patternPanel);

		panel.add(sampleLabel);
		EBeanUtilities.added(tabbedPane, panel, 0, 0, TextureDialogLayout.tabWidth + 0, TextureDialogLayout.tabHeight + 0);
		EBeanUtilities.added(swatch, panel, TextureDialogLayout.tabWidth + 0 + TextureDialogLayout.columnGap, TextureDialogLayout.sampleY, TextureDialogLayout.sampleWidth, TextureDialogLayout.sampleHeight);

		// Chosen so the Cancel button ends one gap above the bottom of the tab area: Cancel's top
		// is y + buttonHeight + gap, so its bottom is tabHeight - gap.
		int y = TextureDialogLayout.tabHeight + 0 - LayoutMetrics.gap * 2 - LayoutMetrics.buttonHeight - 0;

		okButton = new EButton("确定", panel, TextureDialogLayout.tabWidth + 0 + TextureDialogLayout.columnGap, y, this);
		cancelButton = new EButton("取消", panel, TextureDialogLayout.tabWidth + 0 + TextureDialogLayout.columnGap, y + LayoutMetrics.buttonHeight + LayoutMetrics.gap, this);

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		layoutState = init(layoutState, TextureDialogLayout.tabWidth + 0 + TextureDialogLayout.columnGap + LayoutMetrics.margin, cancelButton.getY() + LayoutMetrics.gap + LayoutMetrics.buttonHeight + 0);
	}

	private void syncFromDocument(){
		ShortPairBuffer table = this.document.getPairBuffer();
		int level = -1;
		Color color = null;
		// Only when the fill type lookup gives -1 is a level or colour taken; an auto fill forces
		// level 1 and the window font colour.
		if (CellAttributes3.getFillType(document, optionKey, index) == -1){
			boolean wrapText = CellAttributes3.isAutoFill(document, optionKey, index);
			level = wrapText ? 1 : CellAttributes3.getSchemeColorIndex(document, optionKey, index);
			color = wrapText ? UIConstants.WINDOW_FONTCOLOR : CellAttributes3.getFillColor(document, optionKey, index);
		}
		// A level other than -1 wins over the colour, and a level whose low 16 bits are zero (for
		// example 65536) writes nothing; white and non-white colours go under different keys.
		if (level != -1) {
			if ((short)level != 0){
				table.putPair(-218, level);
			}
		} else if (color != null) {
			if (!color.equals(Color.white)) {
				table.putPair(-217, color.getRGB());
			} else {
				table.putPair(-215, color.getRGB());
			}
		}
		index = table.flushTo(optionKey, index);
	}

	@Override
	public void show() {
		// Requires setDocument or prepare to have supplied a document first, since
		// syncFromDocument reads it directly.
		prepare(document, index);
		super.show();
	}

	@Override
	public void extraAction(){
		// Only the constructors build the UI, so after these fields are cleared the instance
		// cannot be shown again.
		okButton.removeActionListener(this);
		cancelButton.removeActionListener(this);
		patternPanel.removePropertyChangeListener(this);
		patternPanel.dispose();

		patternPanel = null;
		tabbedPane.setAutoscrolls(false);
		tabbedPane = null;
		if (swatch != null){
			swatch.setPaint(null);
			swatch = null;
		}
		index = -1;
		cancelButton = null;
		okButton = null;
		sampleLabel = null;
		paintSet = null;
		selection = null;
		document = null;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		EButton button = (EButton)e.getSource();

		if (button.equals(this.okButton)) {
			// commitStyle gives the index carrying the panel's style, and setAttribute then
			// derives the index that showDialog returns.
			index = patternPanel.commitStyle();
			index = document.setAttribute(optionKey, index, -104, 0);
			close();
			confirmed = true;
		} else if (button.equals(this.cancelButton)) {
			confirmed = false;
			close();
		}
	}
}
