/*
 * Finds a DocumentView renderer for a document and remembers, per document hash code, the slot
 * index where that renderer is stored inside the document itself. getCurrent and getRendererFor
 * choose a document and a kind, either from the window manager's modal state and frames or from
 * ShapeUtil.getCellSheetKind. getRenderer then does one of three things: for kind 2 it returns the
 * slide sheet's own renderer, for kinds 0 and 1 it reuses a stored renderer through the map or
 * findIndex, and otherwise it builds a new renderer and stores it through loadIndex. The style and
 * color-map getters are built on these lookups. After clear, owner and the map are null, so the
 * instance can no longer serve lookups.
 */
package emo.system;

import app.props.TableObject;
import app.imagecache.DocumentModel;
import app.slide.layout.SheetModel;
import app.shape.draw.ShapeUtil;
import app.chart.style.ColorPalette;
import app.view.layout.SheetContext;
import app.view.layout.DrawObject;
import app.slide.view.SlideEditorPanel;
import doc.api.DocumentView;
import emo.doors.AttrTable;
import emo.doors.DoorData;

import java.util.HashMap;

/** 
 * 文档渲染工具的缓存
 */
public class RenderCache {

    /** 框架对象 */
    private AppContext2 owner;
    /** 文档渲染缓存数据 */
    private HashMap cache;

    /** 默认建构函数，传入框架对象以及创建缓存*/
    public RenderCache(AppContext2 c) {
        owner = c;
        cache = new HashMap();
    }

    /** 保存文档渲染工具并记录其缓存ID */
    private int loadIndex(DoorData doc, int viewMode, int hashCode, DocumentView renderer) {
        if (viewMode == 1) {
            int index = doc.indexOfValue(0x7c, renderer);
            cache.put(hashCode, index);
            return index;
        } else if (viewMode == 0) {
            int index = doc.getFlags(0x23);
            doc.putObject(0x23, index, renderer);
            cache.put(hashCode, index);
            return index;
        }
        return -1;
    }

    /** 
     * 创建一个文档渲染工具
     * */
    private DocumentView createRenderer(DoorData data, AttrTable tableData, int mode) {
        // The new renderer is bound to the owner canvas, the document, the attribute table and the
        // view mode before refresh, so it is ready when loadIndex stores it.
        DocumentView renderer = new TableObject();
        renderer.setCanvas(owner);
        renderer.setDocument(data);
        renderer.setSelection(tableData);
        renderer.setViewMode(mode);
        renderer.refresh();

        return renderer;
    }

    /**
     * 获取当前渲染工具
     * @return 渲染工具对象
     */
    public DocumentView getCurrent() {
        // Stays -1 unless a nonzero modal state maps to 0, 1 or 2. A value of -1 later selects the
        // fallback through the owner's active frame.
        int modalState = -1;
        DocWindowManager mgr = owner.getWindowManager();
        DoorData data = null;
        if (mgr != null) {
            int modal = mgr.modalState;
            CallbackHandler frame = null;
            if (modal != 0) {
                // Maps -1 to 0, 1 to 1 and 2 to 2. Any other nonzero value gives -1, which skips
                // the main-window lookup.
                modalState = modal == -1 ? 0
                        : (modal == 1 ? 1
                        : (modal == 2 ? 2 : -1));
                if (modalState >= 0) {
                    ActionInfo key = mgr.findMainWindow(owner.getDocumentManager().getCurrent(), modalState);
                    if (key != null) {
                        frame = key.getHandler();
                    }
                }
            } else {
                if (mgr.activeWindow != null) {
                    frame = mgr.activeWindow.handler;
                }
            }
            if (frame != null) { //当前活动框架

                // A slide editor frame supplies its own renderer through query 63, and that
                // renderer bypasses the map.
                if (frame instanceof SlideEditorPanel) {
                    DocumentView r = (DocumentView) frame.queryValue(63, null);
                    return r;
                }

                // A copy is passed on, so the map key is the hash code of the copied object, and
                // the kind is recomputed from it.
                data = (DoorData) frame.queryValue(0xf, true);
                if (data != null) {
                    data = data.copy();
                    return this.getRenderer(data, ShapeUtil.getCellSheetKind(data));
                }
            }
        }
        // The fallback runs only when no modal state was mapped. If a state was mapped but no
        // frame or data was found, data stays null and the method returns null.
        if (modalState == -1) {
            modalState = ShapeUtil.getAppKind(owner);
            CallbackHandler frame = owner.getActiveFrame();
            if (frame != null) {
                data = (DoorData) frame.queryValue(0xf, true);
                if (data != null) {
                    data = data.copy();
                }
            }
        }
        if (data != null) {
            return this.getRenderer(data, modalState);
        }
        return null;
    }

    /**
     * 获取给定文档的渲染工具
     * @param data 文档数据对象
     * @return 渲染工具对象
     */
    public DocumentView getRendererFor(DoorData data) {
        // A negative kind means the document is not recognised, so the current renderer is
        // returned and the argument is ignored.
        int appType = ShapeUtil.getCellSheetKind(data);
        if (appType >= 0) {
            data = data.copy();
            return getRenderer(data, appType);
        }
        return getCurrent();
    }

    /**
     * 获取给定文档的渲染工具
     * @param data 文档对象
     * @param appType 文档类型
     * @return 渲染对象
     */
    public DocumentView getRenderer(DoorData data, int appType) {

        // For kind 0 the binder's first object replaces the document, so both the attribute table
        // and the map key come from that object.
        if (appType == 0) {
            data = data.getBinder().getObject(0);
        }

        // Uses the document binder's attribute table, or else the one from the document manager's
        // current document. Without a table, no renderer can be bound and the method returns null.
        AttrTable tableData = data.getBinder() != null ? data.getBinder().getAttrTable() : (owner.getDocumentManager().getCurrent() != null ? owner.getDocumentManager().getCurrent().getAttrTable() : null);
        if (tableData == null) {
            return null;
        }

        int hashCode = data.hashCode();
        // For kind 2 the renderer belongs to the slide model: the current page's renderer, or else
        // slide 0's. Nothing is cached or created for this kind.
        if (appType == 2) {
            DocumentModel model = (DocumentModel) ShapeUtil.getDocumentFromSheet(data);
            if (model != null) {
                SheetModel sheet = model.getCurrentPage();
                if (sheet != null) {
                    return sheet.getRenderer();
                }

                sheet = model.getSlide(0);
                if (sheet != null) {
                    return sheet.getRenderer();
                }
            }
            return null;
        } else if (appType == 1) {
            // Checks the map first. On a miss, the stored renderers are scanned and the slot found
            // is remembered, so the next call is a map hit.
            if (cache.containsKey(hashCode)) {
                return getCached(data, hashCode);
            }

            int index = this.findIndex(data, tableData);
            if (index >= 0) {
                cache.put(hashCode, index); //缓存ID
                return getCached(data, hashCode);
            }
        } else if (appType == 0) {
            if (cache.containsKey(hashCode)) {
                return getCached(data, hashCode);
            }

            int index = this.findIndex(data, tableData);
            if (index >= 0) {
                cache.put(hashCode, index);
                return getCached(data, hashCode);
            }
        }

        // Reached for any other kind, or when no stored renderer exists. The new renderer is
        // returned only if loadIndex managed to store it.
        DocumentView r = createRenderer(data, tableData, appType);
        if (loadIndex(data, appType, hashCode, r) >= 0) {
            return r;
        }

        return null;
    }

    /**
     * 获取当前文档的ColorPalette
     * @return 当前文档的ColorPalette
     */
    public ColorPalette getCurrentData() {
        DocumentView r = getCurrent();
        return r != null ? r.getStyleSet() : null;
    }

    /**
     * 获取给定文档的ColorPalette
     * @param data 文档对象
     * @return ColorPalette对象
     */
    public ColorPalette getDataFor(DoorData data) {
        // Kind 2 reads the style set straight from the sheet model, using the main sheet when
        // there is no current page. Other non-negative kinds go through the renderer, and negative
        // kinds use the current document.
        int appType = ShapeUtil.getCellSheetKind(data);
        if (appType >= 0) {
            if (appType == 2) {
                DocumentModel model = (DocumentModel) ShapeUtil.getDocumentFromSheet(data);
                if (model != null) {
                    SheetModel sheet = model.getCurrentPage();
                    return sheet != null ? sheet.getStyleSet() : model.getMainSheet().getStyleSet();
                }
                return null;
            } else {
                DocumentView r = getRendererFor(data);
                if (r != null) {
                    return r.getStyleSet();
                }
            }
            return null;
        }
        return this.getCurrentData();
    }

    /** 
     * 获取当前文档SheetContext的值 
     **/
    public int[] getCurrentValues() {
        DocWindowManager mgr = owner.getWindowManager();
        CallbackHandler frame = null;
        if (mgr != null) {
            int modalState = -1;
            // Modal states 1 and 2 look up the main window, while zero or negative states use the
            // active window's handler.
            if (mgr.modalState > 0) {
                modalState = mgr.modalState == -1 ? 0
                        : (mgr.modalState == 1 ? 1
                        : (mgr.modalState == 2 ? 2 : -1));
                if (modalState >= 0) {
                    ActionInfo key = mgr.findMainWindow(owner.getDocumentManager().getCurrent(), modalState);
                    if (key != null) {
                        frame = key.getHandler();
                    }
                }
            } else if (mgr.activeWindow != null) {
                frame = mgr.activeWindow.handler;
            }
        }

        // Only slide editor frames yield a color map: the current page of the SheetContext from
        // query 46. Any other case returns null.
        if (frame != null && frame instanceof SlideEditorPanel) {
            Object shObj = frame.queryValue(46, null);
            if (shObj != null && shObj instanceof SheetContext) {
                SheetModel topObj = ((SheetContext) shObj).getCurrentPage();
                return topObj == null ? null : topObj.getColorMap();
            }
            return null;
        }
        return null;
    }

    /** 获取给定文档的SheetContext数据 */
    public int[] getValuesFor(DoorData data) {
        // Only kind 2 looks up the main window, passing the kind directly. Every other kind defers
        // to getCurrentValues and ignores the argument.
        int kind = ShapeUtil.getCellSheetKind(data);
        if (kind == 2) {
            DocWindowManager mgr = owner.getWindowManager();
            CallbackHandler frame = null;
            if (mgr != null) {
                ActionInfo key = mgr.findMainWindow(owner.getDocumentManager().getCurrent(), kind);
                if (key != null) {
                    frame = key.getHandler();
                    if (frame != null && frame instanceof SlideEditorPanel) {
                        Object shObj = frame.queryValue(46, null);
                        if (shObj != null && shObj instanceof SheetContext) {
                            SheetModel topObj = ((SheetContext) shObj).getCurrentPage();
                            return topObj == null ? null : topObj.getColorMap();
                        }
                        return null;
                    }
                }
            }
            return null;
        } else {
            return getCurrentValues();
        }
    }

    /** 获取缓存数据给指定数据 */
    private DocumentView getCached(DoorData data, int hashCode) {
        // The hash code must already be in the map, or unboxing the null value throws. The tag is
        // picked from the recomputed kind: 0 gives 0x23 and anything else gives 0x7c, matching
        // loadIndex and findIndex. The canvas is reset to owner on every hit.
        int index = (Integer) cache.get(hashCode);
        int tag = ShapeUtil.getCellSheetKind(data) == 0 ? 0x23 : 0x7c;
        DocumentView r = (DocumentView) data.getAt(tag, index);
        if (r != null) {
            r.setCanvas(owner);
        }
        return r;
    }

    /** 获取文档渲染工具的缓存ID */
    private int findIndex(DoorData doc, AttrTable tableData) {
        // Scans slots from the highest down and returns the first non-null one, after rebinding it
        // to this owner, kind, document and attribute table. For example, with n = 3, if slot 2 is
        // null and slot 1 is set, the result is 1. A count of zero returns -1 at once.
        int appType = ShapeUtil.getCellSheetKind(doc);
        int flag;
        if (appType == 0) {
            flag = 0x23;
        } else {
            flag = 0x7c;
        }
        int n = doc.getFlags(flag);
        if (n == 0) {
            return -1; //不存在
        }

        for (int i = n - 1; i >= 0; i--) {
            DocumentView renderer = (DocumentView) doc.getAt(flag, i);
            if (renderer != null) {
                renderer.setCanvas(owner);
                renderer.setViewMode(appType);
                renderer.setDocument(doc);
                renderer.setSelection(tableData);

                return i;
            }
        }
        return -1;
    }

    /** 清空缓存，释放内存 */
    public void clear() {
        // Both fields are nulled, so any later lookup fails on the null map or owner.
        owner = null;
        cache.clear();
        cache = null;
    }
}
