/*
 * A do-nothing base for LayoutParams: every query returns a fixed answer (false, 0, null, an empty
 * string or 1.0F), every setter discards its argument, and mergeImage and applyStyle hand back
 * their first argument unchanged. A subclass overrides only the members it needs, and anything it
 * leaves alone keeps these fixed answers.
 */
package app.geom.render;

import app.format2.CellStyle2;
import app.doc.model.DocumentModel;
import app.doc.model.CellRef;
import emo.commonkit.font.CompositeFont;
import emo.doors.DoorData;

import java.awt.Image;

public abstract class BaseElement implements LayoutParams {
    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public void setVisible(boolean visible) {
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public void setLocked(boolean outlined) {
    }

    @Override
    public String formatText(DoorData data, int index) {
        return "";
    }

    @Override
    public int indexOf(LayoutNode node) {
        return 0;
    }

    @Override
    public CellStyle2 getFont() {
        // Returns null, so callers reaching this default must cope with having no style.
        return null;
    }

    @Override
    public void setFont(CellStyle2 font) {
    }

    @Override
    public boolean isBold() {
        return false;
    }

    /**
     * Stores nothing, so isBold still returns false after setBold(true) unless both are
     * overridden.
     */
    @Override
    public void setBold(boolean bold) {
    }

    @Override
    public boolean isItalic() {
        return false;
    }

    @Override
    public boolean isUnderline() {
        return false;
    }

    @Override
    public boolean isSelected(LayoutNode node) {
        return false;
    }

    @Override
    public Image mergeImage(Image image, Image overlay) {
        return image;
    }

    @Override
    public CompositeFont applyStyle(CompositeFont font, DocumentModel model, CellRef source) {
        return font;
    }

    @Override
    public boolean isStrike() {
        return false;
    }

    @Override
    public float getScale(DocumentModel model) {
        return 1.0F;
    }

    @Override
    public boolean isShadow() {
        return false;
    }

    @Override
    public void setShadow(boolean shadow) {
    }
}
