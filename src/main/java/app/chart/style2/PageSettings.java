/*
 * Holds page margins, a unit code, a precision and an enabled flag behind the Vertex interface,
 * with plain setters and getters. Only getDisplayValue and getContextValue compute anything: one
 * converts the bottom margin, the other reads shared application state.
 */
package app.chart.style2;

import game.commonkit.DlgUtility;
import emo.system.AppContext2;

import app.ui.dialog.Vertex;

public class PageSettings
implements Vertex {
    private float topMargin;
    private float bottomMargin;
    private int unit;
    private int precision;
    private boolean enabled;

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void setBottomMargin(float bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    @Override
    public float getBottomMargin() {
        return this.bottomMargin;
    }

    @Override
    public void setTopMargin(float topMargin) {
        this.topMargin = topMargin;
    }

    @Override
    public float getTopMargin() {
        return this.topMargin;
    }

    /**
     * Converts bottomMargin, not topMargin, into the unit given by the argument; the stored unit
     * field is not used.
     */
    @Override
    public float getDisplayValue(int selected) {
        return DlgUtility.toUnit(this.bottomMargin, selected);
    }

    @Override
    public int getUnit() {
        return this.unit;
    }

    @Override
    public void setUnit(int selected) {
        this.unit = selected;
    }

    @Override
    public int getPrecision() {
        return this.precision;
    }

    @Override
    public void setPrecision(int precision) {
        this.precision = precision;
    }

    /**
     * Reads the dialog context from the global AppContext2.current each time it is called; nothing
     * is stored here.
     */
    @Override
    public int getContextValue() {
        return AppContext2.current.dialogContext;
    }
}
