package app.chart.axis;

import emo.ebeans.ECheckBox;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;

import app.office.labels.ChartDialogLabels;
import ui.ChartLayoutMetrics;
import ui.LayoutMetrics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 图表"数据标签"标签页面板: which parts a data label shows, the separator placed between them and
 * the leader lines. Each content box stands for one bit of the settings' label flags (1 series
 * name, 2 category name, 4 value, 8 percentage, 16 bubble size, 32 legend key).
 */
public class DataLabelPanel extends EPanel implements ActionListener {
	/** The label flag bits this panel edits. */
	private static final int FLAG_MASK = 63;

	/** Separators in the order of the combo items, dataLabelOptions[11] to [15]. */
	private static final String[] SEPARATORS = { " ", ",", ";", ".", "\n" };

	private ECheckBox[] flagBoxes;
	private ECheckBox leaderLines;
	private ELabel separatorLabel;
	private EComboBox separatorCombo;
	private AxisSettings settings;

	/**
	 * 构造器
	 *
	 * @param dialog the dialog that holds the panel
	 * @param settings the chart part's settings the choices are written into
	 */
	public DataLabelPanel(EDialog dialog, AxisSettings settings) {
		setLayout(null);// 设置开发者空间的布局为空布局
		setBorder(null);// 设置边框为空
		this.settings = settings;
		buildUi(dialog);// 构造界面
	}

	/**
	 * 构造界面: the six content boxes one below the other, then the separator combo and the
	 * leader line box, all set from the settings.
	 */
	private void buildUi(EDialog dialog) {
		int x = ChartLayoutMetrics.baseX;
		int y = ChartLayoutMetrics.topY;
		int step = LayoutMetrics.checkHeight + ChartLayoutMetrics.rowGap;
		// Captions and mnemonics of bits 1, 2, 4, 8, 16 and 32, in that order.
		String[] captions = { ChartDialogLabels.dataLabelOptions[1], ChartDialogLabels.dataLabelOptions[2],
				ChartDialogLabels.dataLabelOptions[3], ChartDialogLabels.dataLabelOptions[4],
				ChartDialogLabels.dataLabelOptions[5], ChartDialogLabels.dataLabelOptions[9] };
		char[] mnemonics = { 'S', 'E', 'V', 'P', 'Z', 'L' };
		int flags = settings.getLabelFlags();
		flagBoxes = new ECheckBox[captions.length];
		for (int i = 0; i < captions.length; i++) {
			flagBoxes[i] = new ECheckBox(captions[i], (flags & (1 << i)) != 0, mnemonics[i], dialog, this);
			flagBoxes[i].added(this, x, y);
			y += step;
		}

		separatorLabel = new ELabel(ChartDialogLabels.dataLabelOptions[8], 'T');
		Object[] items = new Object[] { ChartDialogLabels.dataLabelOptions[11], ChartDialogLabels.dataLabelOptions[12],
				ChartDialogLabels.dataLabelOptions[13], ChartDialogLabels.dataLabelOptions[14],
				ChartDialogLabels.dataLabelOptions[15] };
		separatorCombo = new EComboBox(items, ChartLayoutMetrics.comboWidth);
		separatorCombo.setMaximumRowCount(items.length);
		separatorCombo.added(this, x, y, separatorLabel, ChartLayoutMetrics.textGap
				+ getFontMetrics(getFont()).stringWidth(ChartDialogLabels.dataLabelOptions[8]), dialog);
		separatorCombo.setSelectedIndex(indexOfSeparator(settings.getSeparator()));
		separatorCombo.addActionListener(this);
		y += LayoutMetrics.comboHeight + ChartLayoutMetrics.rowGap;

		leaderLines = new ECheckBox("引导线(H)", settings.isShowLeaderLines(), 'H', dialog, this);
		leaderLines.added(this, x, y);
		updateEnabled();
	}

	/**
	 * Index of the separator in SEPARATORS; an unknown or missing separator selects the comma,
	 * the default between label parts.
	 */
	private static int indexOfSeparator(String separator) {
		for (int i = 0; i < SEPARATORS.length; i++) {
			if (SEPARATORS[i].equals(separator)) {
				return i;
			}
		}
		return 1;
	}

	/**
	 * The legend key and the leader lines only apply while the label shows some content.
	 */
	private void updateEnabled() {
		boolean any = false;
		for (int i = 0; i < flagBoxes.length - 1; i++) {
			any |= flagBoxes[i].isSelected();
		}
		flagBoxes[flagBoxes.length - 1].setEnabled(any);
		leaderLines.setEnabled(any);
	}

	/**
	 * Writes the changed choice into the settings.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == separatorCombo) {
			int index = separatorCombo.getSelectedIndex();
			if (index >= 0) {
				settings.setSeparator(SEPARATORS[index]);
			}
		} else if (source == leaderLines) {
			settings.setShowLeaderLines(leaderLines.isSelected());
		} else {
			int flags = 0;
			for (int i = 0; i < flagBoxes.length; i++) {
				if (flagBoxes[i].isSelected()) {
					flags |= 1 << i;
				}
			}
			settings.setLabelFlags(flags, FLAG_MASK);
			updateEnabled();
		}
	}

	/**
	 * Removes the controls and drops the settings; the panel is not used again.
	 */
	public void dispose() {
		separatorCombo.removeActionListener(this);
		removeAll();
		flagBoxes = null;
		leaderLines = null;
		separatorLabel = null;
		separatorCombo = null;
		settings = null;
	}
}
