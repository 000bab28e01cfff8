package app.api.model;

import app.api.control.ColumnLayout;
import app.api.control.TextRangeProvider;
import app.api.format.BulletFormat;
import app.api.format.ShapeProperties;
import app.api.objects.ControlRange;
import app.api.text.LayerSource;
import app.api.text.SegmentSource;
import app.doc.model.TextRun;
import app.text.attrs.FontAttributes;
import tools.script.model.SegmentHolder;
import tools.word.model.Host;
import java.util.Vector;

/**
 * A section of a text document: its tables, form controls, segments, layers and cell ranges, its
 * page setup and shape format, and the form fields and bookmarks inserted into it.
 */
public interface SectionModel {

    TextRangeProvider getTables();

    ControlRange getDefaultFormControl();

    ControlRange getFormControl(int kind);

    SegmentSource getDefaultSegment();

    SegmentSource getSegment(int kind);

    int getLayerCount();

    LayerSource getLayer(int position);

    int getCellRangeCount();

    /** One cell of the section's table at position (app.bridge.CellRange). */
    SegmentHolder getCellRange(int position);

    void applyFontAttributes(long position, FontAttributes attributes);

    void clearFontAttributes(long position);

    void applyBulletFormat(BulletFormat format);

    /** The section's text columns (app.bridge.ShapeFormatBridge at the section's start). */
    ColumnLayout getShapeFormat();

    PageSetupModel getPageSetup();

    void setPageSetup(PageSetupModel pageSetup);

    Host insertFormField(int type, int style, boolean enabled, ControlSettings settings);

    Vector collectObjects();

    void setControlSettings(ControlSettings settings);

    ControlSettings getControlSettings();

    ShapeProperties getShapeProperties();

    void setShapeProperties(ShapeProperties properties);

    TextRun getRun();

    boolean isEditable();

    Host insertBookmark(int type, int style, boolean enabled, ControlSettings settings, boolean insert, String name, FontAttributes attributes);

    boolean hasSectionStyle();

    void setSectionFlag(boolean flag);

    boolean getSectionFlag();
}
