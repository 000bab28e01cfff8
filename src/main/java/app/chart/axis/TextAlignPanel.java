/*
 * Builds a chart-format panel in one of two layouts, chosen by the mode argument. Mode 0 shows
 * horizontal and vertical alignment combos, an optional label-position combo, and a direction box
 * with a dial, a dial control and a degree spinner. Any other mode shows the direction box with an
 * auto radio and may add an offset spinner. Every control writes straight into the shared
 * AxisSettings from its listener callback. The spinner, the dial control's "degree" property and
 * the auto radio keep each other in step. Focus on the dial starts a background thread that flips
 * caretOn every 500 ms until focus is lost.
 */
package app.chart.axis;

import emo.ebeans.EBeanUtilities;
import emo.ss.dialog.format.AnimationListCell;
import emo.ebeans.EBorder;
import emo.ebeans.EComboBox;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.ERadioButton;
import emo.ebeans.ESpinner;
import emo.ebeans.ETitle;
import emo.ebeans.UIConstants;

import game.commonkit.CommonKit;
import app.chart.data.ChartUtil;
import app.office.labels.ChartSampleData;
import emo.system.MessageBox;
import ui.LayoutMetrics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TextAlignPanel extends EPanel implements ActionListener,
		ChangeListener, PropertyChangeListener, Runnable, FocusListener {

	private EDialog dialog;

	private EComboBox horizontalAlignBox, verticalAlignBox, labelPositionBox;// 标签位置

	private ERadioButton autoRadio;

	private EPanel directionPanel;

	private ELabel degreeLabel;

	private DialCanvas dial;

	private AnimationListCell dialControl;

	private ESpinner degreeSpinner, offsetSpinner;

	/**
	 * True while the direction mode is 1. It is set during the build when the settings hold mode
	 * 1, and cleared whenever a degree is entered or auto is chosen.
	 */
	private boolean flagged;

	/**
	 * Holds a thread only between focus gained and focus lost on the dial. Otherwise it is null.
	 */
	public Thread blinkThread;// 闪动的线程

	/**
	 * Flipped by run on the blink thread, not on the UI thread.
	 */
	private boolean caretOn;

	private AxisSettings settings;

	public TextAlignPanel(EDialog dialog, AxisSettings settings) {
		// Uses the mode 0 layout. isSupStart is read only by the other layout.
		this(dialog, settings, 0, false);
	}

	public TextAlignPanel(EDialog dialog, AxisSettings settings, int align,
			boolean isSupStart) {
		this.dialog = dialog;
		this.settings = settings;
		buildLayout(align, isSupStart);
	}

	private void buildLayout(int mode, boolean isSupStart) {
		setLayout(null);
		Border b = EBorder.TEXT_BORDER;
		// Mode 0 builds the alignment layout. Every other value builds the auto-radio layout.
		if (mode == 0) {
			// 文本对齐
			ETitle title = new ETitle("文本对齐", LayoutMetrics.titleWidth);
			title.added(this, LayoutMetrics.titleX, LayoutMetrics.rowHeight / 2);

			horizontalAlignBox = new EComboBox(
					ChartSampleData.horizontalAlignments, LayoutMetrics.comboWidth);
			horizontalAlignBox.setSelectedIndex(settings.getHorizontalAlign());
			horizontalAlignBox.added(this, LayoutMetrics.comboX, LayoutMetrics.rowHeight
					+ LayoutMetrics.rowHeight / 2, new ELabel("水平对齐(H)", 'H'), -1,
					dialog);
			horizontalAlignBox.addActionListener(this);

			verticalAlignBox = new EComboBox(
					ChartSampleData.verticalAlignments, LayoutMetrics.comboWidth);
			verticalAlignBox.setSelectedIndex(settings.getVerticalAlign());
			verticalAlignBox.added(this, LayoutMetrics.comboX, LayoutMetrics.rowHeight * 3
					+ LayoutMetrics.rowGap, new ELabel("垂直对齐(V)", 'V'), -1,
					dialog);
			verticalAlignBox.addActionListener(this);

			// 文本方向
			final String degreeDial = "度(D)";

			// 标签位置
			if (settings instanceof CellFormatter) {
				if (((CellFormatter) settings).getChartTypeCode() == 655360
						|| ((CellFormatter) settings).getChartTypeCode() == 327680) {
					int type = settings.getChartType(), alignment = settings
							.getChartSubType();
					if ((type < 2 && alignment < 3)
							|| ((type > 1 && type < 5) || type == 8)) {
						// Entry lists by case: type 0 or 1 with subtype 0 gets four entries; type
						// 0 or 1 with any other subtype gets three; type 3 gets four; types 2, 4
						// and 8 get five. computeAlignIndex and mapComboToValue index into these
						// same lists, so the three must change together.
						String[] aligns = null;
						if (type == 0 || type == 1) {
							if (alignment == 0) {
								aligns = new String[] { "数据标记外(O)", "数据标记内(I)",
										"居中(C)", "轴内侧(D)" };
							} else {
								aligns = new String[] { "数据标记内(I)", "居中(C)",
										"轴内侧(D)" };
							}
						} else if (type == 3) {
							aligns = new String[] { "最佳匹配(F)", "数据标记外(O)",
									"数据标记内(I)", "居中(C)" };
						} else {
							aligns = new String[] { "靠上(O)", "靠下(W)", "居中(C)",
									"靠左(F)", "靠右(R)" };
						}
						labelPositionBox = new EComboBox(aligns,
								LayoutMetrics.comboWidth);
						// Converts the stored label position into a position in the list just
						// built. It passes -1 when the stored value is 100 or more.
						int value = computeAlignIndex();
						labelPositionBox.setSelectedIndex(value);
						labelPositionBox.added(this, LayoutMetrics.comboX,
								LayoutMetrics.rowHeight * 6 + LayoutMetrics.rowGap,
								new ELabel("标签位置(P):", 'P'), -1, dialog);
						labelPositionBox.addActionListener(this);
					}
				}
			}

			directionPanel = new EPanel("方向", LayoutMetrics.directionPanelWidth,
					LayoutMetrics.rowHeight + LayoutMetrics.spacing + LayoutMetrics.directionGap * 2
							+ LayoutMetrics.dialHeight + LayoutMetrics.bottomMargin);
			directionPanel.added(this, LayoutMetrics.directionPanelX, LayoutMetrics.rowHeight / 2);

			dial = new DialCanvas(this, settings);
			dial.setBackground(UIConstants.WINDOW_BACKCOLOR);
			dial.setBorder(b);
			EBeanUtilities.added(dial, directionPanel, LayoutMetrics.dialX,
					LayoutMetrics.rowHeight, LayoutMetrics.dialWidth, LayoutMetrics.dialHeight);

			dialControl = new AnimationListCell();
			dialControl.setBackground(UIConstants.WINDOW_BACKCOLOR);
			dialControl.setBorder(b);
			EBeanUtilities.added(dialControl, directionPanel,
					LayoutMetrics.dialX + LayoutMetrics.dialWidth + LayoutMetrics.gap,
					LayoutMetrics.rowHeight, LayoutMetrics.dialControlWidth, LayoutMetrics.dialHeight);

			degreeLabel = new ELabel(degreeDial, 'D');
			EBeanUtilities.added(degreeLabel, directionPanel, LayoutMetrics.degreeLabelX,
					LayoutMetrics.degreeY, LayoutMetrics.degreeLabelWidth, LayoutMetrics.rowHeight);

			// Starts at 0 and is bounded by setLimit with -90 and 90. The real starting degree is
			// set at the end of buildLayout.
			degreeSpinner = new ESpinner(0.0, 1.0, LayoutMetrics.spinnerWidth, 0, null, this);
			degreeSpinner.setLimit(-90.0, 90.0, true, false, 0.0);
			degreeSpinner.enableCheck();
			degreeSpinner.enableBlank();
			degreeSpinner
					.added(directionPanel, LayoutMetrics.dialX, LayoutMetrics.degreeY);
			degreeSpinner.setDialog(dialog);
			degreeLabel.setLabelFor(degreeSpinner);
		} else {
			final String DEGREE_FIX = "度(D)";
			directionPanel = new EPanel("方向", LayoutMetrics.propertyPanelWidth,
					LayoutMetrics.rowHeight + LayoutMetrics.spacing + LayoutMetrics.directionGap * 2
							+ LayoutMetrics.dialHeight + LayoutMetrics.bottomMargin
							+ LayoutMetrics.rowHeight / 2);
			directionPanel.added(this, LayoutMetrics.leftMargin, LayoutMetrics.rowHeight / 2);

			autoRadio = new ERadioButton(" 自动(A)", settings.isAutoDirection(), 'A');
			autoRadio.added(directionPanel, LayoutMetrics.leftMargin, LayoutMetrics.rowHeight);
			autoRadio.addActionListener(this);

			dial = new DialCanvas(this, settings);
			dial.setBackground(UIConstants.WINDOW_BACKCOLOR);
			dial.setBorder(b);
			EBeanUtilities.added(dial, directionPanel, LayoutMetrics.leftMargin,
					LayoutMetrics.rowHeight + LayoutMetrics.spacing + LayoutMetrics.directionGap,
					LayoutMetrics.dialWidth, LayoutMetrics.dialHeight);

			dialControl = new AnimationListCell();
			dialControl.setBackground(UIConstants.WINDOW_BACKCOLOR);
			dialControl.setBorder(b);
			EBeanUtilities.added(dialControl, directionPanel,
					LayoutMetrics.dialX + LayoutMetrics.dialWidth + LayoutMetrics.gap,
					LayoutMetrics.rowHeight + LayoutMetrics.spacing + LayoutMetrics.directionGap,
					LayoutMetrics.dialControlWidth, LayoutMetrics.dialHeight);

			degreeLabel = new ELabel(DEGREE_FIX, 'D');
			EBeanUtilities.added(degreeLabel, directionPanel, LayoutMetrics.degreeLabelX,
					LayoutMetrics.rowHeight + LayoutMetrics.spacing + LayoutMetrics.directionGap * 2
							+ LayoutMetrics.dialHeight, LayoutMetrics.degreeLabelWidth, LayoutMetrics.rowHeight);

			degreeSpinner = new ESpinner(0.0, 1.0, LayoutMetrics.spinnerWidth, 0, null, this);
			degreeSpinner.setLimit(-90.0, 90.0, true, false, 0.0);

			degreeSpinner.setDialog(dialog);
			degreeSpinner.enableBlank();
			degreeSpinner.enableCheck();
			degreeLabel.setLabelFor(degreeSpinner);
			degreeSpinner.added(directionPanel, LayoutMetrics.leftMargin,
					LayoutMetrics.rowHeight + LayoutMetrics.spacing + LayoutMetrics.directionGap * 2
							+ LayoutMetrics.dialHeight);

			// When the item attribute is unset (Integer.MAX_VALUE), subtypes below 6 count as
			// overlapping. Otherwise bit 1 decides. For example, value 6 (binary 110) gives 1, so
			// overlapping; value 5 (binary 101) gives 0, so not overlapping.
			boolean ovrlap = false;
			int value = CommonKit.getItemAttr(settings.book,
					settings.chartIndex, 196608, 58,
					-103, false);
			// 未设置时按子类型决定
			if (value == Integer.MAX_VALUE) {
				ovrlap = settings.getChartSubType() < 6;
			} else {
				ovrlap = ((value >> 1) & 0x01) == 1;
			}

			// 满足条件时显示偏移量控件
			if ((mode == 1 && isSupStart && !ChartUtil.hasAxisState(
					settings.book, settings.chartIndex))
					|| (((AdjustableSettings) settings).labelPosition != 4 && ((AdjustableSettings) settings).labelPosition == 2 && !ChartUtil
							.hasAxisState(settings.book, settings.chartIndex))
					|| (((AdjustableSettings) settings).labelPosition == 0 && (ovrlap || ChartUtil
							.getAxisState(settings.book, settings.chartIndex) == 2))) {
				offsetSpinner = new ESpinner(settings.getOffset(), 20.0, LayoutMetrics.spinnerWidth,
						0, null, this);
				offsetSpinner.setLimit(0.0, 1000.0, true, true, 100.0);
				offsetSpinner.enableCheck();
				offsetSpinner.added(this, LayoutMetrics.leftMargin, LayoutMetrics.offsetY,
						new ELabel("偏移量(O):", 'O'), LayoutMetrics.offsetLabelWidth, dialog);
			}
		}
		// Both layouts create dial and dialControl, so listeners are attached once here, after the
		// branch.
		dial.addFocusListener(this);
		dialControl.addPropertyChangeListener(this);
		
		// Mode 0 restores the auto radio, which exists only outside layout 0. Mode 1 marks the
		// direction as flagged and repaints the dial.
		int value = settings.getDirectionMode();
		if(value == 0) {
			if(autoRadio != null) {
				autoRadio.setSelected(settings.isAutoDirection());
			} 
		} else if(value == 1) {
			flagged = true;
			dial.repaint();
		}

		// An out-of-range degree leaves the spinner blank and marks the control invalid. For
		// example, 120 shows blank, while 45 shows 45 in both the spinner and the control.
		int degree = settings.getDegree();
		if (degree < -90 || degree > 90) {
			degreeSpinner.setValue(null);
			dialControl.setDegreeValid(false);
		} else {
			degreeSpinner.setValue(degree);
			dialControl.setDegree(degree);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object c = e.getSource();
		if (c == horizontalAlignBox) {
			settings.setHorizontalAlign(horizontalAlignBox.getSelectedIndex());
		} else if (c == verticalAlignBox) {
			settings.setVerticalAlign(verticalAlignBox.getSelectedIndex());
		} else if (c == labelPositionBox) {
			// The combo position is not the stored value, so it is translated first. For example,
			// type 2 with position 3 stores 6.
			settings.setLabelPosition(mapComboToValue(labelPositionBox.getSelectedIndex()));
		} else if (c == autoRadio) {
			// Resets the degree to 0 and selects auto. setAutoDirection(true) runs last, so the
			// settings end in auto mode even if setting the spinner value triggers stateChanged,
			// which turns auto off.
			flagged = false;
			autoRadio.setSelected(true);
			dial.repaint();
			degreeSpinner.setValue(0d);
			dialControl.setDegree(0);
			settings.setAutoDirection(true);
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Parses the editor text as an integer. Non-numeric text other than blank or "-" shows
		// message w10085 and forces n to 91, so the range check refocuses without a second
		// message. Blank or "-" counts as 0. Numeric text outside -90..90, such as "120", shows
		// w10327. These checks only warn and refocus; the update below still runs.
		int n = 0;
		// 校验输入的值是否合法
		boolean c = true;
		try {
			n = Integer.valueOf(degreeSpinner.getEditor().getText());
		} catch (NumberFormatException ex) {
			String str = degreeSpinner.getEditor().getText();
			if (n == 0 && !"0".equals(str) && str.length() != 0
					&& !"-".equals(str)) { // 是非数字文本
				n = 91;
				c = false;
				MessageBox.showMessage(null, "w10085"); // 非法的数值
			} else {
				n = 0;
			}
		}
		if (n < -90 || n > 90) {
			degreeSpinner.getEditor().selectAll();
			degreeSpinner.requestFocus();
			if (c) { // 弹出提示框
				MessageBox.showMessage("w10327", "-90和90", "");
			}
		}

		Object source = e.getSource();
		if (source == degreeSpinner) {
			// The spinner value is truncated to int. When it is 0, the raw editor text is also
			// handed to the dial control.
			int degree = (int) degreeSpinner.getValue();
			if (degree == 0) {
				dialControl.setDegreeText(degreeSpinner.getEditor().getText());
			}
			settings.setDegree(degree);
			dialControl.setDegree(degree);
			// A typed degree leaves flagged mode and, in the layout with the radio, turns auto off
			// in both the settings and the radio.
			flagged = false;
			if (autoRadio != null) {
				settings.setAutoDirection(false);
				autoRadio.setSelected(false);
			}
			dial.repaint();
		} else if (source == offsetSpinner) {
			// The offset is stored truncated to an int.
			int degree = (int) offsetSpinner.getValue();
			settings.setOffset(degree);
		}
	}

	// 实现数据交换
	@Override
	public void propertyChange(PropertyChangeEvent evt) {

		// Only the dial control's "degree" property is handled. The new value is pushed into the
		// spinner, read back and stored. Auto is then turned off, and the spinner text is selected
		// so the next keystrokes replace it.
		if (evt.getPropertyName().equals("degree")) {
			flagged = false;
			dial.repaint();
			degreeSpinner.requestFocus();
			degreeSpinner.setValue(((Integer) evt.getNewValue()).intValue());
			int degree = (int) degreeSpinner.getValue();
			settings.setDegree(degree);
			if (autoRadio != null) {
				settings.setAutoDirection(false);
				autoRadio.setSelected(false);
			}
			degreeSpinner.selectAll();// 选中全部
		}
	}

	public boolean isFlagged() {
		return flagged;
	}

	/**
	 * Writes direction mode 1 for true and 0 for false, the same values buildLayout reads to
	 * restore flagged.
	 */
	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
		settings.setDirectionMode(flagged ? 1 : 0);
	}

	public AnimationListCell getDialControl() {
		return dialControl;
	}

	public ESpinner getDegreeSpinner() {
		return degreeSpinner;
	}

	public ERadioButton getAutoRadio() {
		return autoRadio;
	}

	/**
	 * 由实际标签位置值求出下拉框的索引
	 * 
	 * @return 下拉框的索引，标签位置值不小于100时为-1
	 */
	private int computeAlignIndex() {
		// The inverse of mapComboToValue for the lists built in buildLayout. For example, type 0
		// with subtype 1 and value 3 gives 1, and mapComboToValue(1) returns 3 again. When nothing
		// matches, the fallback is 1 for type 0 or 1 with subtype 1 or 2, 2 for type 8, 4 for
		// types 2 and 4, and 0 otherwise. For example, type 2 with value 0 gives 4.
		int labelValue = settings.getLabelPosition();
		if (labelValue >= 100) {
			return -1;
		}
		int type = settings.getChartType(), alignment = settings
				.getChartSubType();
		int index = -1;
		switch (labelValue) {
		case 0:
			if (type == 3) {
				index = 1;
			} else if ((type == 0 || type == 1) && alignment == 0) {
				index = 0;
			}
			break;

		case 1:
			if (type == 3) {
				index = 2;
			} else if (type == 0 || type == 1) {
				if (alignment == 0) {
					index = 1;
				} else if (alignment == 1 || alignment == 2) {
					index = 0;
				}
			}
			break;

		case 2:
			if (type == 0 || type == 1) {
				if (alignment == 0) {
					index = 3;
				} else if (alignment == 1 || alignment == 2) {
					index = 2;
				}
			}
			break;

		case 3:
			if (type == 3) {
				index = 3;
			} else if (type == 2 || type == 4 || type == 8) {
				index = 2;
			} else if (type == 0 || type == 1) {
				if (alignment == 0) {
					index = 2;
				} else if (alignment == 1 || alignment == 2) {
					index = 1;
				}
			}
			break;

		case 4:
			if (type == 2 || type == 4 || type == 8) {
				index = 0;
			}
			break;

		case 5:
			if (type == 2 || type == 4 || type == 8) {
				index = 1;
			}
			break;

		case 6:
			if (type == 2 || type == 4 || type == 8) {
				index = 3;
			}
			break;

		case 7:
			if (type == 2 || type == 4 || type == 8) {
				index = 4;
			}
			break;

		case 8:
			if (type == 3) {
				index = 0;
			}
			break;

		default:
			break;
		}
		if (index < 0) {
			if ((type == 0 || type == 1)
					&& (alignment == 1 || alignment == 2)) {
				return 1;
			}
			if (type == 8) {
				return 2;
			}
			if (type == 2 || type == 4) {
				return 4;
			}
			return 0;
		}
		return index;
	}

	/**
	 * 由于控件上标签的位置索引和实际标签值的索引不一致，因此需要做一次映射
	 * 
	 * @param index
	 *            显示控件上下拉框的索引
	 * @return 实际标签位置值，无法映射时为-1
	 */
	private int mapComboToValue(int index) {
		// Returns -1 when the position has no entry for the chart type. For example, type 0 with
		// subtype 1 has only three entries, so position 3 gives -1. Type 3 with position 0 gives
		// 8.
		int re = -1;
		int type = settings.getChartType(); // 图表类型索引
		int asub = settings.getChartSubType(); // 图表子索引
		switch (index) {
		case 0:
			if (type == 3) {
				re = 8;
			} else if (type == 2 || type == 4 || type == 8) {
				re = 4;
			} else if (type == 0 || type == 1) {
				if (asub == 0) {
					re = 0;
				} else if (asub == 1 || asub == 2) {
					re = 1;
				}
			}
			break;
		case 1:
			if (type == 3) {
				re = 0;
			} else if (type == 2 || type == 4 || type == 8) {
				re = 5;
			} else if (type == 0 || type == 1) {
				if (asub == 0) {
					re = 1;
				} else if (asub == 1 || asub == 2) {
					re = 3;
				}
			}
			break;
		case 2:
			if (type == 3) {
				re = 1;
			} else if (type == 2 || type == 4 || type == 8) {
				re = 3;
			} else if (type == 0 || type == 1) {
				if (asub == 0) {
					re = 3;
				} else if (asub == 1 || asub == 2) {
					re = 2;
				}
			}
			break;
		case 3:
			if (type == 3) {
				re = 3;
			} else if (type == 2 || type == 4 || type == 8) {
				re = 6;
			} else if (type == 0 || type == 1) {
				if (asub == 0) {
					re = 2;
				} 
			}
			break;
		case 4:
			if (type == 2 || type == 4 || type == 8) {
				re = 7;
			}
			break;
		default:
			break;
		}
		return re;
	}

	@Override
	public void focusGained(FocusEvent e) {
		// Starts a blink thread on dial focus, but never a second one while the first is still
		// held.
		if (e.getSource() == dial) {
			if (blinkThread == null) {
				blinkThread = new Thread(this);
				blinkThread.start();
			}
		}
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Interrupting ends the run loop. Clearing the field lets the next focus gain start a
		// fresh thread.
		if (e.getSource() == dial) {
			blinkThread.interrupt();
			if (blinkThread != null)
				blinkThread = null;
		}
	}

	@Override
	public void run() {
		// An interrupt during sleep throws and clears the flag, so the catch sets it again.
		// Thread.interrupted then returns true and the loop exits. Without that re-interrupt, the
		// loop would keep running.
		while (!Thread.interrupted()) {
			try {
				Thread.sleep(500);
				caretOn = !caretOn;
			} catch (InterruptedException esc) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
