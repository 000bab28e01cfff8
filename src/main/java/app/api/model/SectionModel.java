/*
 * Declares a section's accessors: counts paired with position lookups for layers and cell ranges,
 * default and by-kind getters for form controls and segments, and setter and getter pairs for page
 * setup, control settings, shape properties and the section flag.
 */
package app.api.model;

import app.api.format.BulletFormat;
import app.api.format.ShapeProperties;
import app.doc.model.TextRun;
import app.text.attrs.FontAttributes;
import java.util.Vector;

/**
 * A section of a text document: its tables, form controls, segments, layers and cell ranges, its
 * page setup and shape format, and the form fields and bookmarks inserted into it.
 */
public interface SectionModel {

    TableSource getTables();

    FormControlSource getDefaultFormControl();

    FormControlSource getFormControl(int kind);

    SegmentSource getDefaultSegment();

    SegmentSource getSegment(int kind);

    int getLayerCount();

    LayerSource getLayer(int position);

    int getCellRangeCount();

    CellRangeSource getCellRange(int position);

    void applyFontAttributes(long position, FontAttributes attributes);

    void clearFontAttributes(long position);

    void applyBulletFormat(BulletFormat format);

    ShapeFormatSource getShapeFormat();

    PageSetupModel getPageSetup();

    void setPageSetup(PageSetupModel pageSetup);

    /**
     * insertBookmark takes these same first four arguments, then adds an insert flag, a name and
     * font attributes; both return a TextRangeSource.
     */
    TextRangeSource insertFormField(int type, int style, boolean enabled, ControlSettings settings);

    /**
     * Returns a raw Vector, so no element type is declared and callers must cast each element.
     */
    Vector collectObjects();

    void setControlSettings(ControlSettings settings);

    ControlSettings getControlSettings();

    ShapeProperties getShapeProperties();

    void setShapeProperties(ShapeProperties properties);

    TextRun getRun();

    boolean isEditable();

    TextRangeSource insertBookmark(int type, int style, boolean enabled, ControlSettings settings, boolean insert, String name, FontAttributes attributes);

    boolean hasSectionStyle();

    void setSectionFlag(boolean flag);

    boolean getSectionFlag();
}
