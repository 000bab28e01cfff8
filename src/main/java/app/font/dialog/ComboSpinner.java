/*
 * A signed spacing spinner whose editor holds only a magnitude while a companion combo box holds
 * the sign: index 0 means no value, 1 means positive and 2 means negative. The sign of the
 * inherited increment is kept in step with the combo. getSignedValue combines the magnitude with
 * comboIndex, and applyValue writes the result to the owner's model as character spacing or
 * position, depending on cmUnits, then refreshes the preview. Key, mouse, focus and combo events
 * all lead into setValue, selectUnit and applyValue, and the updating, settingValue and
 * perfromFlag flags stop these paths from re-entering one another. showPtUnit is static, so every
 * instance shares it.
 */
package app.font.dialog;

import game.commonkit.DlgUtility;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EComboBox;
import emo.ebeans.ESpinner;
import emo.system.AppContext2;

import app.ui.combo.UnitSpinnerPanel;
import app.doc.util.ButtonMenuAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * 字体间距中使用的自定义 Spinner，带一个 combo 下拉框
 *
 */
public class ComboSpinner extends ESpinner implements ActionListener, FocusListener, KeyListener, MouseListener {
	private static final long serialVersionUID = 1L;

	FontSpacingPanel owner;

	private UnitSpinnerPanel panel;

	/**
	 * When true, the sign of increment follows the chosen direction; when false, increment is kept
	 * positive.
	 */
	private static boolean showPtUnit = true;

	/**
	 * The last combo index applied through setComboIndex. getSignedValue reads the sign from this
	 * field, not from the combo.
	 */
	protected int comboIndex;

	private EComboBox unitCombo;

	private boolean perfromFlag;

	private boolean negative;

	/**
	 * While true, actionPerformed ignores combo events and setValue pushes in-range values to the
	 * model.
	 */
	public boolean updating;

	/**
	 * While set, setValue does nothing; change sets it around super.change.
	 */
	boolean settingValue;

	private boolean cmUnits;

	private boolean pressed;

	private boolean rollover;

	/**
	 * A negative starting value is stored as its magnitude. When showPtUnit is true the sign moves
	 * into increment; the negative parameter is stored separately.
	 */
	ComboSpinner(double value, double step, int min, int max,
				 EComboBox combo, boolean negative, boolean cmUnits, FontSpacingPanel owner) {
		super(0, step, min, max, DlgUtility.getUnitName(AppContext2.getUnitType(owner)), null);
		this.owner = owner;
		unitCombo = combo;
		this.cmUnits = cmUnits;
		if (value < 0) {
			if (ComboSpinner.showPtUnit) {
				increment = -step;
			} else {
				increment = Math.abs(step);
			}
			value = -value;
		}
		this.negative = negative;
		setValue(value);
		addListeners();
	}

	ComboSpinner(double value, double step, int min, int max,
				 EComboBox combo, boolean negative, boolean cmUnits, FontSpacingPanel owner, boolean Mode) {
		this(value, step, min, max, combo, negative, cmUnits, owner);
		// Set after the delegated constructor has run, so that constructor still used the previous
		// static value.
		showPtUnit = Mode;
	}

	private void addListeners() {
		unitCombo.addActionListener(this);
		editor.addFocusListener(this);
		up.addMouseListener(this);
		down.addMouseListener(this);
		editor.addKeyListener(this);
	}

	@Override
	public void keyPressed(KeyEvent e) {
		pressed = true;
	}

	/**
	 * keyPress : 键盘输入   update数值   comboValue改变
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		// Empty text resets the combo to 0, and arrow keys only resync the combo. Other keys,
		// except Delete and Backspace, make a negative increment positive when the combo is at 0,
		// resync the combo and write the signed value straight to the model.
		pressed = false;
		updating = true;
		String text = editor.getText().trim();
		if (text.length() < 1) {
			unitCombo.setSelectedIndex(0);
		} else {
			negative = false;
			int keyCode = e.getKeyCode();
			if (keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_DOWN) {
				if (showPtUnit) {
					unitCombo.setSelectedIndex(increment > 0 ? 1 : 2);
				} else if (unitCombo.getSelectedIndex() == 0 && keyCode == KeyEvent.VK_UP) {
					unitCombo.setSelectedIndex(1);
				}
			} else if (keyCode != KeyEvent.VK_DELETE && keyCode != KeyEvent.VK_BACK_SPACE) {
				// 删除键不更新数值
				if (unitCombo.getSelectedIndex() == 0 && increment < 0) {

					if (showPtUnit) {
						increment = -increment;
						if (getPanel() != null) {
							panel.setIncrementUp(increment > 0);
						}
					} else {
						increment = Math.abs(increment);
						if (panel != null) {
							panel.setIncrementUp(true);
						}
					}
				}

				if (showPtUnit) {
					unitCombo.setSelectedIndex(increment > 0 ? 1 : 2);
				} else if (unitCombo.getSelectedIndex() == 0 && keyCode == KeyEvent.VK_UP) {
					unitCombo.setSelectedIndex(1);
				}
				if (cmUnits) {
					owner.model.setCharacterSpacing((float) getSignedValue());
				} else {
					owner.model.setCharacterPosition((float) getSignedValue());
				}
			}

		}
		updating = false;
	}

	public UnitSpinnerPanel getPanel() {
		// The parent is cast to UnitSpinnerPanel only when mode has bit 0x80 set; otherwise this
		// stays null and callers use the plain value.
		if ((getMode() & 0x80) > 0 && panel == null) {
			panel = (UnitSpinnerPanel) this.getParent();
		}
		return panel;
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		rollover = false;
		updating = true;
		applyValue();
		updating = false;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void focusGained(FocusEvent e) {
	}

	@Override
	public void focusLost(FocusEvent e) {
		if (owner.model == null) {
			return;
		}
		if (e.getSource() == editor) {
			Component com = e.getOppositeComponent();
			boolean b = false;
			// Losing focus to a button menu whose first item carries a ButtonMenuAction skips the
			// commit.
			if (com != null && com instanceof EButtonMenu) {
				b = ((EButtonMenu) com).getItem(0) == null ? false
						: ((EButtonMenu) com).getItem(0).getAction() instanceof ButtonMenuAction;
			}
			if (!b) {
				// The text is re-parsed and committed with updating set, then restored exactly as
				// typed so the reformat does not replace the user's wording.
				String oldvalue = editor.getText();
				updating = true;
				setValue(getValue(true));
				updating = false;
				fireChanged();
				editor.setText(oldvalue);
			}
		}
	}

	/**
	 * updating keeps the given flag after this returns.
	 */
	public void setValueKeepFlag(double value, boolean update) {
		updating = update;
		setValue(value);
		int a = 0;
	}

	@Override
	public void setValue(double value) {
		if (settingValue) {
			return;
		}
		// Without mode bit 0x80 the value is rounded to float precision.
		if ((this.getMode() & 0x80) == 0) {
			value = (float) value;
		}
		// With showPtUnit, zero shows as empty text and combo index 0, or -1 if the negative flag
		// was set; the flag is then cleared.
		if (value == 0 && ComboSpinner.showPtUnit) {
			editor.setText(editorText = "");
			setComboIndex(negative ? -1 : 0);
			negative = false;
		} else {
			super.setValue(value);
			if (ComboSpinner.showPtUnit) {
				setComboIndex(increment > 0 ? 1 : 2);
			} else {
				if (unitCombo != null) {
					if (unitCombo.getSelectedIndex() == 0) {
						setComboIndex(1);
					} else
						setComboIndex(unitCombo.getSelectedIndex());
				}
			}
		}
		if (updating) {
			// Only values strictly inside the range are pushed, so values at the bounds are not
			// applied here.
			if (value < getMaxValue() && value > getMinValue()) {
				applyValue();
			}
		}
	}

	@Override
	protected void change(boolean isIncrease) {
		updating = true;
		int len = editor.getText().length();
		// Text that parses to 0: up sets one positive step, down clears to combo 0.
		if (len != 0 && getValue() == 0) {
			if (isIncrease) {
				increment = Math.abs(increment);
				if (getPanel() != null) {
					panel.setIncrementUp(true);
				}
				setValue(increment);
			} else {
				if (isIncrease || ComboSpinner.showPtUnit) {
					unitCombo.setSelectedIndex(0);
				}
				setValue(0);
			}
			updating = false;
			return;
		}
		// With empty text, the sign of increment is matched to the direction (or kept positive
		// without showPtUnit) and the value is set to one step. Any setValue call during the
		// inherited step is ignored because settingValue is set. For example, step 0.5 and down
		// with showPtUnit gives increment -0.5, text 0.5, combo 2 and a signed value of -0.5.
		if (len == 0) {
			if (!isIncrease && !ComboSpinner.showPtUnit) {
				return;
			} else {
				if (isIncrease && increment < 0 || !isIncrease && increment > 0) {
					increment = -increment;
					if (getPanel() != null) {
						panel.setIncrementUp(increment > 0);
					}
				}
				if (!ComboSpinner.showPtUnit) {
					increment = Math.abs(increment);
					if (getPanel() != null) {
						panel.setIncrementUp(true);
					}
				}
				setValue(Math.abs(increment));
				settingValue = true;
				super.change(isIncrease);
				settingValue = false;
				updating = false;
				return;
			}
		}
		super.change(isIncrease);
		updating = false;
	}

	/**
	 * Acts only on a real change, so repeated calls fire no extra combo event.
	 */
	private void setComboIndex(int index) {
		if (comboIndex != index) {
			comboIndex = index;
			if (unitCombo != null) {
				unitCombo.setSelectedIndex(index);
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (updating) {
			return;
		}

		Object source = e.getSource();
		int index = unitCombo.getSelectedIndex();
		// For events that are not from the combo, selectUnit runs with perfromFlag set, unless a
		// key is held.
		if (source != unitCombo) {
			if (!pressed) {
				perfromFlag = true;
				selectUnit(index);
				perfromFlag = false;
				super.actionPerformed(e);
				if (negative) {
					return;
				}
			}
			return;
		}
		if (comboIndex != index) {
			selectUnit(index);
		}
		// perfromFlag suppresses the model write when selectUnit triggered this combo event.
		if (!perfromFlag) {
				applyValue();
		}
	}

	private void applyValue() {
		// A nonzero value with combo 0 first gets combo 1 or 2 from the sign of increment, so the
		// sign shown matches.
		float value = (float) getSignedValue();
		if (unitCombo.getSelectedIndex() == 0 && value != 0) {
			unitCombo.setSelectedIndex(increment > 0 ? 1 : 2);
		}
		if (cmUnits) {
			owner.model.setCharacterSpacing(value);
		} else {
			owner.model.setCharacterPosition(value);
		}
		if (owner.preview != null) {
			// The repaint is skipped while a key is held or during rollover, but the style is
			// still applied.
			if(!pressed && !rollover){
				owner.preview.repaint();
			}
			owner.preview.applyCharacterStyle(owner.model);
		}
	}

	public boolean isIncreasing() {
		return increment > 0;
	}

	/**
	 * 按下拉框的选择项更新增量方向和数值
	 */
	protected void selectUnit(int index) {
		// Index 0 clears the value. Choosing the direction the increment already has resets the
		// value to one step. Choosing the other direction flips the increment (or makes it
		// positive without showPtUnit) and sets the current magnitude again, falling back to one
		// step if that leaves 0.
		if (index == 0) {
			setValue(0);
		} else if (index != comboIndex) {
			double incre = this.increment;
			if (index == 1 && incre > 0 || index == 2 && incre < 0) {
				setValue(Math.abs(incre));
				return;
			} else if (index == 1 && incre < 0 || index == 2 && incre > 0) {
				if (showPtUnit) {
					incre = -incre;
					this.increment = incre;
					if (getPanel() != null) {
						panel.setIncrementUp(incre > 0);
					}
				} else {
					incre = Math.abs(incre);
					this.increment = incre;
					if (getPanel() != null) {
						panel.setIncrementUp(true);
					}
				}
				if (getPanel() != null) {
					// Through the panel, the magnitude is converted in the given unit string
					// before it is set.
					panel.convertAndSetValue(Math.abs(getSignedValue()), "磅");
				} else {
					setValue(Math.abs(getSignedValue()));
				}
				if (getSignedValue() == 0) {
					setValue(Math.abs(incre));
				}
			}
		}
	}

	public double getSignedValue() {
		// comboIndex, not the editor text, decides the sign: 1 keeps the magnitude, 2 negates it
		// and 0 gives 0 whatever the text says.
		if (comboIndex == 0) {
			return 0;
		}
		double result;
		if (getPanel() != null) {
			result = panel.convertUnitValue("磅");
		} else {
			result = getValue();
		}
		return comboIndex == 1 ? result : -result;
	}

	/**
	 * Removes the key and combo listeners and drops the combo reference; setComboIndex tolerates
	 * the null.
	 */
	public void release() {

		editor.removeKeyListener(this);
		if (unitCombo != null) {
			unitCombo.removeActionListener(this);
			unitCombo = null;
		}
	}

}
