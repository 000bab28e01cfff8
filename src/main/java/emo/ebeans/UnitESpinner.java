/*
 * Numeric spinner that takes typed values in a current unit and passes them through
 * DlgUtility.convertSpinnerUnit with the current and starting unit indices. Key events filter
 * typed characters and record the text that getValue falls back to when the editor is empty.
 * getValue clamps to limits derived in the constructor, while change steps within the superclass
 * minimum and maximum. showError reports the derived range.
 */
package emo.ebeans;

import app.ui.combo.PixelComboBox;

import game.commonkit.DlgUtility;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.event.ChangeListener;

public class UnitESpinner extends ESpinner implements KeyListener {

    /**
     * uniting changes only through setUniting; defaultUnitIndex keeps the constructor's index and
     * is the last index in every convertSpinnerUnit call.
     */
    private int uniting, defaultUnitIndex;
    private String defaultUnit, texting;
    /**
     * defaultminimum and defaultmaximum bound getValue and the error message, apart from the
     * superclass minimum and maximum that change uses.
     */
    private double defaultminimum, defaultmaximum, initialDefaultValue;
    private PixelComboBox unitComboBox;
    private String[] measure = {"磅", "英寸", "厘米", "毫米", "十二点活字"};


    public UnitESpinner(double min, double max, int digits, int mode, ChangeListener listener,
                        int mearunit, String defaultunit) {
        super(min, max, digits, mode, null, listener);
        // Once this listener is added, keyTyped filters input and keyPressed records texting.
        editor.addKeyListener(this);
        unitComboBox = new PixelComboBox(measure, UIConstants.DPIAdjust(50));
        uniting = mearunit;
        defaultUnitIndex = mearunit;
        defaultUnit = defaultunit;
        // Default limits of 72 to 1584 points go through DlgUtility.toSpinnerUnit with the starting unit index.
        defaultmaximum = DlgUtility.toSpinnerUnit((float) 1584, defaultUnitIndex);
        defaultminimum = DlgUtility.toSpinnerUnit((float) 72, defaultUnitIndex);
        initialDefaultValue = defaultminimum;
        texting = getEditorValue();

    }

    /**
     * When s is true, unreadable input or a disallowed empty editor gives NaN. When s is false, it
     * gives defaultValue or Double.MIN_VALUE, the smallest positive double, and the result is
     * clamped to the derived limits.
     */
    @Override
    public double getValue(boolean s) {
        error = false;
        overflow = 0;
        int code = editor.getText().length();
        double d = 0;
        if (code > 0) {
            if (d != d) {
                code = -1;
            } else if (d == Double.POSITIVE_INFINITY || d == Double.NEGATIVE_INFINITY) {
                code = 0;
            } else {
                // Text that Float.parseFloat cannot read throws NumberFormatException here rather
                // than setting error.
                d = DlgUtility.convertSpinnerUnit((float) Float.parseFloat(getEditorValue()), uniting, defaultUnitIndex);
            }
        }
        // An empty editor is allowed only with mode bit 2. Then bit 16 gives positive infinity and
        // bit 8 gives zero; otherwise the recorded key-press text is reused if it lies strictly
        // between minimum and maximum.
        if (code == 0) {
            if ((getMode() & 2) != 0) {
                if ((getMode() & 16) != 0) {
                    return Double.POSITIVE_INFINITY;
                }
                if ((getMode() & 8) == 0) {
                    if (texting != null && "0123456789.\b".indexOf(texting) < 0 &&
                            Float.parseFloat(texting) < maximum && Float.parseFloat(texting) > minimum) {
                        return DlgUtility.convertSpinnerUnit((float) Float.parseFloat(texting), uniting, defaultUnitIndex);
                    } else {
                        return initialDefaultValue;
                    }
                } else {
                    d = 0;
                }
            } else {
                code = -1;
            }
        }

        if (code < 0) {
            error = true;
            if (s) {
                return Double.NaN;
            } else {
                if (isAsDefault()) {
                    return defaultValue;
                } else {
                    return Double.MIN_VALUE;
                }
            }

        }

        // Values are compared as floats: below defaultminimum returns defaultminimum with overflow
        // -1, and above defaultmaximum returns defaultmaximum with overflow 1.
        if (!s) {
            if ((float) d < (float) defaultminimum) {
                overflow = -1;
                return defaultminimum;
            } else if ((float) d > (float) defaultmaximum) {
                overflow = 1;
                return defaultmaximum;
            }
        }
        return d;
    }

    /**
     * Moves one increment up or down within minimum and maximum, then sets the value and fires a
     * change; the local named error holds the parsed text, not the error flag.
     */
    @Override
    protected void change(boolean direction) {
        double error = Float.parseFloat(getEditorValue());
        setChange(direction);
        boolean mk = this.error;
        if (mk || error == Double.POSITIVE_INFINITY) {
            if (notTreat) {
                return;
            }
            error = defaultValue;
        } else {
            if (overflow != 0) {
                if ((getMode() & 32) != 0) {
                    error = defaultValue;
                    overflow = 0;
                }
            }
            if ((float) error > (float) maximum) {
                error = maximum;
            } else if ((float) error < (float) minimum) {
                error = minimum;
            } else {
                // Off-grid values snap to a multiple of increment: with increment 0.5 and value
                // 1.2, steps is 2 and mm is 0.4, so up gives 1.5 and down gives 1.0; -1.2 gives
                // -1.0 up and -1.5 down.
                double d = direction ? error + increment : error - increment;
                if (increment > 0) {
                    int steps = (int) (error / increment);
                    float mm = Math.abs((float) ((error - steps * increment) / increment));
                    if (mm > 0.001 && mm < 0.999) {
                        d = increment * (steps + (direction ?
                                error < 0 ? 0 : 1 : error > 0 ? 0 : -1));
                    }
                }
                if ((float) d > (float) maximum) {
                    d = maximum;
                } else if ((float) d < (float) minimum) {
                    d = minimum;
                }
                // If clamping leaves the value unchanged, the text is rewritten without firing a
                // change, but an empty editor at minimum stays empty.
                if (d != error) {
                    error = d;
                } else {
                    if (!editor.getText().equals("") || error != minimum) {
                        setValue(error);
                    }
                    return;
                }
            }
        }
        setValue(error);
        setIsKey(false);
        fireChanged();
    }

    public int getUniting() {
        return uniting;
    }

    /**
     * Keeps the last matching index; an unknown name leaves uniting as it was.
     */
    public void setUniting(String mode) {
        for (int j = 0; j < DlgUtility.spinnerUnits.length; j++) {
            if (mode.equals(DlgUtility.spinnerUnits[j])) {
                uniting = j;
            }
        }
    }

    public PixelComboBox getUnitComboBox() {
        return unitComboBox;

    }

    @Override
    public void keyPressed(KeyEvent e) {
        texting = getEditorValue();
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        // Only digits, '.' and backspace pass; other typed characters are consumed.
        if ("0123456789.\b".indexOf(c) < 0) {
            e.consume();
        }
    }

    @Override
    public void showError(int i) {
        EListener lg = EBeanUtilities.toListener(dialog);
        Object[] error;
        // Code 3 builds a range text such as "min cm 和 max cm". A unit starting with a space, '°'
        // or '%' gets no space before it, and mode bit 4 or a null unit omits the unit.
        if (i == 3) {
            StringBuilder message = new StringBuilder(toString(getDigit(), defaultminimum));
            int blank = 0;
            if (defaultUnit != null && (getMode() & 4) == 0) {
                if (defaultUnit.charAt(0) != ' ' && defaultUnit.charAt(0) != '\u00B0'
                        && defaultUnit.charAt(0) != '%') {
                    blank = 1;
                    message.append(' ');
                } else {
                    blank = -1;
                }
                message.append(defaultUnit);
            }

            message.append(" 和 ").append(toString(getDigit(), defaultmaximum));
            if (blank != 0) {
                if (blank > 0) {
                    message.append(' ');
                }
                message.append(defaultUnit);
            }
            String sub = getTitleLabel() != null ? getTitleLabel().getText()
                    : null;

            if (sub != null && sub.equals("分离位置(P):")) {
                error = new Object[]{lg, "w11988"};
            } else {
                error = new Object[]{lg, "w10327", message.toString(), ""};
            }
        } else {
            error = new Object[]{lg, i == 2 ? "w10085" : "w10326"};
        }
        EShortcut.checkObject(null, 25, error);
        // Focus returns to the spinner with all text selected so the entry can be retyped.
        requestFocus();
        editor.selectAll();
    }
}
