/*
 * Adapts one content control, held as a ShapeElement inside an SdtController set, to the
 * ContentControlAccess interface used by the editor. Most getters and setters pass straight
 * through to the control. Operations on the control's span read its first position from
 * getSizeAttr and its last from getPosAttr, both against the set's document, and then act through
 * the editor context. The checked state and the parent are looked up again in the set, and that
 * lookup replaces the control the bridge holds. Language and date-type codes are mapped to and
 * from fixed text tags stored on the control.
 */
package app.bridge;

import app.bridge.ContentControlAccess;
import app.office.api.FieldCollection;
import tools.word.model.Host;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.doc.util.TextEditor;
import app.editor.input.SelectionUtil;
import app.doc.model.DocumentModel;
import vba.word.BuildingBlock;

import java.awt.Color;

public class ContentControlBridge implements ContentControlAccess {

    /**
     * Editor the span operations act through: repainting, caret, status, selection and range
     * creation.
     */
    private TextEditor context;
    /**
     * Owning set, used for the editing state, the document, index lookup, toggling, removal and
     * parent lookup.
     */
    private SdtController controlSet;
    /**
     * Control being adapted; isChecked and getParent reassign it, so it can change during the
     * bridge's lifetime.
     */
    private ShapeElement control;

    public ContentControlBridge(TextEditor controller, SdtController controls, ShapeElement ctrl) {
        this.context = controller;
        this.controlSet = controls;
        this.control = ctrl;
    }

    @Override
    public boolean isEditing() {
        return this.controlSet.isEditing();
    }

    @Override
    public void setEditing(boolean flag) {
        this.controlSet.setEditing(flag);
    }

    @Override
    public String getTooltip() {
        return this.control.getTooltip();
    }

    @Override
    public int getLayer() {
        return this.control.getLayer();
    }

    @Override
    public void setLayer(int layer) {
        this.control.setLayer(layer);
    }

    @Override
    public void setTooltip(String tooltip) {
        this.control.setTooltip(tooltip);
    }

    @Override
    public int getHintState() {
        this.control.getHint();
        return 0;
    }

    public void setHint(String hint) {
        this.control.setHint(hint);
    }

    @Override
    public boolean isChecked() {
        long box = this.control.getSizeAttr(this.controlSet.getDocument());
        int idx = this.controlSet.findControlIndex(box);
        this.control = this.controlSet.getControl(idx);
        return this.control != null ? this.control.isFlag5() : false;
    }

    @Override
    public void setChecked(boolean flag) {
        // isChecked runs first so the control and index used below come from the latest lookup.
        boolean current = this.isChecked();
        // Toggles only when the requested state differs from the current one, for example
        // flag=true and current=false; requesting the current state does nothing.
        if ((flag && !current) || (!flag && current)) {
            long box = this.control.getSizeAttr(this.controlSet.getDocument());
            int idx = this.controlSet.findControlIndex(box);
            this.controlSet.toggleCheckbox(this.context, idx, this.control);
        }
    }

    @Override
    public void setRangeFlags() {
        long first = this.control.getSizeAttr(this.controlSet.getDocument());
        long last = this.control.getPosAttr(this.controlSet.getDocument());
        // The length passed is last minus first, so a control spanning positions 10 to 25 gives a
        // length of 15.
        DocumentActions.setRangeFlags(this.context, first, last - first);
    }

    @Override
    public int getDefaultValue() {
        return 0;
    }

    @Override
    public void setRangeMarks() {
        long first = this.control.getSizeAttr(this.controlSet.getDocument());
        long last = this.control.getPosAttr(this.controlSet.getDocument());
        // Same span arithmetic as setRangeFlags, handed to the range-marks action.
        DocumentActions.setRangeMarks(this.context, first, last - first);
    }

    @Override
    public String getTitle() {
        return this.control.getTitle();
    }

    @Override
    public void setTitle(String title) {
        this.control.setTitle(title);
    }

    @Override
    public int getMinValue() {
        return 0;
    }

    @Override
    public void setCreator(int code) {
        this.control.setCreator("\u516c\u5386");
    }

    @Override
    public int getDepth() {
        return 0;
    }

    @Override
    public String getAuthor() {
        return this.control.getAuthor();
    }

    @Override
    public void setAuthor(String author) {
        this.control.setAuthor(author);
    }

    @Override
    public int getLanguageId() {
        // Only the exact owner tag "en-US" gives 1033; any other tag, including null, gives 2052.
        return "en-US".equals(this.control.getOwner()) ? 1033 : 2052;
    }

    @Override
    public void setLanguageId(int code) {
        // Any code other than 1033 stores "zh-CN", so the round trip through getLanguageId is
        // stable only for 1033 and 2052.
        String tag = "zh-CN";
        if (code == 1033)
            tag = "en-US";
        this.control.setOwner(tag);
    }

    @Override
    public int getDateType() {
        // Source tags other than the two recognised ones give 0, which is also what the default
        // label written by setDateType reads back as.
        int result = 0;
        String src = this.control.getSource();
        if ("\u65e5\u671f\u548c\u65f6\u95f4(xsd:dateTime)".equals(src))
            result = 2;
        else if ("\u65e5\u671f(xsd:date)".equals(src))
            result = 1;
        return result;
    }

    @Override
    public void setDateType(int type) {
        // Type 0 and any unknown type store this default label.
        String label = "\u6587\u672c(\u548c\u663e\u793a\u683c\u5f0f\u76f8\u540c)";
        switch (type) {
            case 1:
                label = "\u65e5\u671f(xsd:date)";
                break;
            case 2:
                label = "\u65e5\u671f\u548c\u65f6\u95f4(xsd:dateTime)";
                break;
        }
        this.control.setSource(label);
    }

    @Override
    public Object getValue() {
        // The value is the control's depth, boxed as an Object.
        return this.control.getDepth();
    }

    @Override
    public void setValue(Object value) {
        // Values that are not Numbers are ignored; fractional numbers are truncated by intValue,
        // so 3.7 stores depth 3.
        if (value instanceof Number)
            this.control.setDepth(((Number) value).intValue());
    }

    @Override
    public void commitRange(boolean flag) {
        // When flag is true or the control's flag8 is set and the document exists, the text the
        // control spans is deleted and the caret is placed at its first position. Otherwise only
        // the control is removed from the set, and the document text stays.
        if (flag || this.control.isFlag8()) {
            DocumentModel doc = this.controlSet.getDocument();
            if (doc != null) {
                long first = this.control.getSizeAttr(doc);
                long last = this.control.getPosAttr(doc);
                // Deletes last minus first characters starting at first, so a span from 40 to 52
                // removes 12.
                doc.removeText(first, last - first);
                this.context.repaint();
                // Marks the document modified after the direct text removal and then refreshes the
                // status display.
                this.context.getCaret().setModified(true);
                this.context.updateStatus();
                SelectionUtil.selectAt(this.context, first, true);
                return;
            }
        }
        this.controlSet.removeControl(this.control, false);
    }

    @Override
    public FieldCollection getFields() {
        // Each call builds a new FieldList over the current editor and control.
        return new FieldList(this.context, this.control);
    }

    @Override
    public String getAlias() {
        return null;
    }

    @Override
    public boolean isSelected() {
        return this.control.isFlag1();
    }

    @Override
    public void setSelected(boolean flag) {
        this.control.setFlag1(flag);
    }

    @Override
    public boolean isHidden() {
        return this.control.isFlag2();
    }

    @Override
    public void setHidden(boolean flag) {
        this.control.setFlag2(flag);
    }

    @Override
    public boolean isReadOnly() {
        return this.control.isFlag4();
    }

    @Override
    public void setReadOnly(boolean flag) {
        this.control.setFlag4(flag);
    }

    @Override
    public ContentControlAccess getParent() {
        // The bridge's own control becomes the parent, and the returned bridge wraps that same
        // parent.
        this.control = this.controlSet.getParentOf(this.control);
        return new ContentControlBridge(this.context, this.controlSet, this.control);
    }

    @Override
    public BuildingBlock getBuildingBlock() {
        return null;
    }

    @Override
    public Host getRange() {
        long first = this.control.getSizeAttr(this.controlSet.getDocument());
        long last = this.control.getPosAttr(this.controlSet.getDocument());
        // The range excludes both boundary positions: first=10 and last=20 give a range from 11 to
        // 19.
        long s = first + 1L;
        long e = last - 1L;
        return this.context.createRange(s, e);
    }

    public void setAlignH(char align, String style) {
        this.control.setAlignH(align);
    }

    @Override
    public void insertBuildingBlock(BuildingBlock block, Host position, String format) {
    }

    public void setAlignV(char align, String style) {
        this.control.setAlignV(align);
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public String getNote() {
        return this.control.getNote();
    }

    @Override
    public void setNote(String note) {
        this.control.setNote(note);
    }

    @Override
    public boolean isEnabled() {
        return this.control.isFlag0();
    }

    @Override
    public void setEnabled(boolean flag) {
        this.control.setFlag0(flag);
    }

    @Override
    public String getText() {
        return this.control.getText();
    }

    @Override
    public void setText(String text) {
        this.control.setText(text);
    }

    @Override
    public int getType() {
        return this.control.getType();
    }

    @Override
    public void setType(int type) {
        this.control.setType(type);
    }

    @Override
    public void reset() {
    }

    @Override
    public Color getColor() {
        return this.control.getColor();
    }

    @Override
    public void setColor(Color color) {
        this.control.setColor(color);
    }

    @Override
    public void setFlagValue(int flag) {
    }

    @Override
    public void setAlignAndLabel(int align, String label) {
        // The int is cast to char, which keeps only its low 16 bits; for example, 65 becomes 'A'.
        this.control.setAlignH((char) align);
        this.control.setLabel(label);
    }

    @Override
    public void setAlignVAndCaption(int align, String caption) {
        // Same char conversion as setAlignAndLabel, applied to vertical alignment together with
        // the caption.
        this.control.setAlignV((char) align);
        this.control.setCaption(caption);
    }
}
