/*
 * Defines string constants for OFD element and attribute names, plus some enumerated attribute
 * values. As interface fields they are implicitly public, static and final, and each value is the
 * exact spelling used in the XML.
 */
package ofd.export;

/**
 * OFD XML element and attribute name constants.
 */
public interface OfdTags {

    /**
     * Names for the package root, document entries and signatures.
     */
    String OFD = "OFD";
    String DOC_TYPE = "DocType";
    String DOC_BODY = "DocBody";
    String DOC_INFO = "DocInfo";
    String DOC_ROOT = "DocRoot";
    String SIGNATURES = "Signatures";
    String SIGNED_INFO = "SignedInfo";
    String STAMP_ANNOT = "StampAnnot";
    String SIGNED_VALUE = "SignedValue";

    /**
     * Metadata names used under document information.
     */
    String DOC_ID = "DocID";
    String ABSTRACT = "Abstract";
    String CREATION_DATE = "CreationDate";
    String MOD_DATE = "ModDate";
    String DOC_USAGE = "DocUsage";
    String KEYWORD = "Keyword";
    String CREATOR = "Creator";
    String CREATOR_VERSION = "CreatorVersion";
    String CUSTOM_DATAS = "CustomDatas";
    String CUSTOM_DATA = "CustomData";

    /**
     * Document-level structure, page area boxes and resource references.
     */
    String DOCUMENT = "Document";
    String COMMON_DATA = "CommonData";
    String MAX_UNIT_ID = "MaxUnitID";
    String PAGE_AREA = "PageArea";
    String PHYSICAL_BOX = "PhysicalBox";
    String APPLICATION_BOX = "ApplicationBox";
    String CONTENT_BOX = "ContentBox";
    String BLEED_BOX = "BleedBox";
    String PUBLIC_RES = "PublicRes";
    String DOCUMENT_RES = "DocumentRes";

    /**
     * Page and layer structure names.
     */
    String PAGE = "Page";
    String BASE_LOC = "BaseLoc";
    String CONTENT = "Content";
    String LAYER = "Layer";
    String BODY = "Body";
    String BACKGROUND = "Background";
    String FOREGROUND = "Foreground";

    String TEXT_OBJECT = "TextObject";
    String PATH_OBJECT = "PathObject";
    String IMAGE_OBJECT = "ImageObject";

    /**
     * Graphic-unit attributes; Butt, Round and Square are cap values, while Miter, Round and Bevel
     * are join values, so Round serves both.
     */
    String BOUNDARY = "Boundary";
    String CTM = "CTM";
    String LINE_WIDTH = "LineWidth";
    String CAP = "Cap";
    String BUTT = "Butt";
    String ROUND = "Round";
    String SQUARE = "Square";
    String JOIN = "Join";
    String MITER = "Miter";
    String BEVEL = "Bevel";
    String MITER_LIMIT = "MiterLimit";
    String DASH_OFFSET = "DashOffset";
    String DASH_PATTERN = "DashPattern";
    String RULE = "Rule";
    String ALPHA = "Alpha";

    /**
     * NonZero and Even-Odd are fill-rule values; the hyphen in "Even-Odd" is part of the value.
     */
    String NON_ZERO = "NonZero";
    String EVEN_ODD = "Even-Odd";
    String STROKE = "Stroke";
    String FILL = "Fill";
    String RESOURCE_ID = "ResourceID";
    String IMAGE = "Image";

    /**
     * Color and text-object attribute names, with glyph positions given by X, Y and the deltas.
     */
    String FILL_COLOR = "FillColor";
    String STROKE_COLOR = "StrokeColor";
    String TEXT_CODE = "TextCode";
    String X_ATTR = "X";
    String Y_ATTR = "Y";
    String DELTA_X = "DeltaX";
    String DELTA_Y = "DeltaY";

    /**
     * Resource container names for color spaces, fonts and media.
     */
    String RES = "Res";
    String COLOR_SPACES = "ColorSpaces";
    String FONTS = "Fonts";
    String FAMILY_NAME = "FamilyName";
    String CHARSET = "Charset";
    String ABBREVIATED_DATA = "AbbreviatedData";
    String MULTI_MEDIAS = "MultiMedias";
    String MULTI_MEDIA = "MultiMedia";
    String MEDIA_FILE = "MediaFile";
    String CUSTOM_TAGS = "CustomTags";
    String CUSTOM_TAG = "CustomTag";

    String OBJECT_REF = "ObjectRef";
    String PAGE_REF = "PageRef";

    /**
     * Clipping and action names.
     */
    String CLIPS = "Clips";
    String CLIP = "Clip";
    String AREA = "Area";
    String PATH = "Path";
    String ACTIONS = "Actions";
    String ACTION = "Action";

    String EVENT = "Event";
    String MOVIE = "Movie";
    String VIDEO = "Video";
    String SOUND = "Sound";
    String AUDIO = "Audio";

    /**
     * Outline and destination names, with edge names for a target area.
     */
    String OUTLINES = "Outlines";
    String OUTLINE_ELEM = "OutlineElem";
    String GOTO = "Goto";
    String DEST = "Dest";
    String LEFT = "Left";
    String TOP = "Top";
    String RIGHT = "Right";
    String BOTTOM = "Bottom";
    String PAGE_ID = "PageID";

    /**
     * Permission names, including print limits and a validity period.
     */
    String PERMISSIONS = "Permissions";
    String EDIT = "Edit";
    String ANNOT = "Annot";
    String EXPORT = "Export";
    String SIGNATURE = "Signature";
    String WATERMARK = "Watermark";
    String PRINT_SCREEN = "PrintScreen";
    String PRINT = "Print";
    String PRINTABLE = "Printable";
    String COPIES = "Copies";
    String VALID_PERIOD = "ValidPeriod";
    String START_DATE = "StartDate";
    String END_DATE = "EndDate";

    String BOOKMARKS = "Bookmarks";
    String BOOKMARK = "Bookmark";
    String URI = "URI";

    /**
     * Viewer preference names.
     */
    String V_PREFERENCES = "VPreferences";
    String PAGE_MODE = "PageMode";
    String PAGE_LAYOUT = "PageLayout";
    String TAB_DISPLAY = "TabDisplay";
    String HIDE_TOOLBAR = "HideToolbar";
    String HIDE_MENUBAR = "HideMenubar";
    String HIDE_WINDOW_UI = "HideWindowUI";
    String ZOOM_MODE = "ZoomMode";

    String ANNOTATIONS = "Annotations";
    String ATTACHMENTS = "Attachments";
    String EXTENSIONS = "Extensions";
    String TEMPLATE_PAGE = "TemplatePage";
    String TEMPLATE_ID = "TemplateID";
    String DEFAULT_CS = "DefaultCS";

    /**
     * Region, annotation, shading and segment names.
     */
    String REGION = "Region";
    String GOTO_A = "GotoA";
    String FILE_LOC = "FileLoc";
    String PAGE_ANNOT = "PageAnnot";
    String LAST_MOD_DATE = "LastModDate";
    String APPEARANCE = "Appearance";
    String INK_MARK_ID = "InkMarkID";
    String TYPE_ID = "TypeID";
    String SCHEMA_LOC = "SchemaLoc";
    String H_SCALE = "HScale";
    String AXIAL_SHD = "AxialShd";
    String MAP_TYPE = "MapType";
    String MAP_UNIT = "MapUnit";
    String EXTEND = "Extend";
    String START_POINT = "StartPoint";
    String END_POINT = "EndPoint";
    String SEGMENT = "Segment";

    /**
     * Unlike the rest, "unicode" and "symbol" are lowercase; the names after them describe glyph
     * mapping.
     */
    String UNICODE = "unicode";
    String SYMBOL = "symbol";
    String CG_TRANSFORM = "CGTransform";
    String CODE_POSITION = "CodePosition";
    String CODE_COUNT = "CodeCount";
    String GLYPH_COUNT = "GlyphCount";
    String GLYPHS = "Glyphs";
}
