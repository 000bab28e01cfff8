package app.view.layout;

import app.imagecache.DocumentModel;
import app.dalsavia.AppState;
import app.text.run.FillStyle;
import app.chart.style.ColorPalette;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import java.awt.Paint;
import java.awt.Shape;

/**
 * A page of a presentation (a slide, layout, master or notes page) as the views draw it: its place
 * among the pages, the shapes on it, its style and its document.
 */
public interface DrawObject {

    int getKind();

    DocumentModel getDocument();

    /** The presentation the page belongs to. */
    DocumentModel getView();

    /** The document data the page is stored in. */
    DoorData getObjectRef();

    /** The page's entry index in the store that holds it. */
    int getObjectCode();

    ISolidObject getTitleObject();

    ISolidObject getSubtitleObject();

    ISolidObject getBodyObject();

    DrawObject getMasterNode();

    DrawObject[] getChildNodes(boolean all);

    boolean isRootNode();

    DrawObject getParent();

    DrawObject getNotesNode();

    DrawObject getOwnerNode();

    String getNodeName();

    ColorPalette getPalette();

    /**
     * Maps the page's scheme color slots to palette entries; null maps each slot to itself (the
     * application context's getColorMap is the fallback where there is no page).
     */
    int[] getColorMap();

    int getChildCount();

    ISolidObject getChild(int index);

    int indexOfChild(ISolidObject child);

    int getChildIndex();

    Paint getPaint(Shape shape, int mode);

    String getTitle();

    /** The footer text of the page. */
    String getFooterText();

    String getName();

    int getFlags();

    int getLayer();

    int getWidth();

    int getHeight();

    boolean isLocked();

    boolean isMaster();

    /** The shapes on the page, in order. */
    ISolidObject[] getChildren();

    int indexOf(ISolidObject child);

    DocumentModel getDocumentModel();

    void setModified(boolean modified);

    boolean isClosedFlagSet();

    FillStyle getFillStyle();

    boolean isTextOrPicture();

    void applyStyleTo(ISolidObject obj);

    ISolidObject[] getCachedObjects();

    ISolidObject getChildAt(int index);

    DoorData getModel();

    boolean isGroupMode();

    void setDirty(boolean dirty);

    boolean isFlagSet();

    int getStyleIndex2();

    void relocate(DoorData srcContext, int srcColumnId, DoorData dstContext, int offset, int oldSheet, int newSheet);

    boolean hasSlideNumber();

    String getSlideName();

    boolean hasFooter();

    boolean isFlag16099();

    int getCount();

    void removeFromModel(DoorData model, int key, int sheetId);

    boolean isPresentation();

    boolean isGroupKind5();

    boolean isMasterKind();

    boolean isTable();

    boolean isFlagKind();

    boolean isGroupKind();

    void justSave(AppState protocol, DoorData model, int column, int sheetID, boolean isRemove, int modelType);

    int[] getChildIds();

    int getChildIdIndex();

    void setChildIds(int[] ids);

    void setLockLevel(int level);

    int getLockLevel();

    /** The page's shape styles; with {@code copy} a copy of them. */
    ColorPalette[] getStyles(boolean copy);

    int getStylesId();

    void setStylesId(int id);

    /** Replaces the page's shape styles (getStyles reads them). */
    void setStyles(ColorPalette[] styles);

    /** Takes a style out of the page's shape styles. */
    void removeStyle(ColorPalette style);

    /** The page's own style index, -1 when it has none (getStyleIndex2 falls back to its parent's). */
    int getStyleIndex();

    /** The page's own settings, as key and value pairs. */
    short[] getAttrBits();

    /** Whether the page is left out of the show. */
    boolean isHidden();

    /** The page's id: its entry index in the store, which is never handed out again. */
    int getId();

    /** The doors object type the page is stored as. */
    int getDoorsObjectType();

    /** The page's index (a slide's getIndex; compared with the current slide's). */
    int getIndex();
}
