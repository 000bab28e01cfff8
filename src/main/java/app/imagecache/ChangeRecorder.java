/*
 * Records save entries for slide events, shape-selection changes and animation drops. The
 * constructor caches the owner's two DoorData models and the AppState reached through the primary
 * model's binder. The three listener callbacks return early unless that AppState exists and is
 * active. onSlideEvent maps each event type code to one private saver. A saver either calls
 * document.record directly with a code and an index, or asks each affected model (SheetModel,
 * SlideLayout, PresentationSlide, ShapeCollection) to justSave itself against the primary model.
 * Shape and drop changes are recorded in the secondary model, keyed by each object's column
 * number.
 */
package app.imagecache;

import app.dalsavia.AppState;
import app.view.layout.event.AnimationPaneListener;
import app.slide.layout.PresentationSlide;
import app.slide.layout.ShapeCollection;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.clipboard.SelectionEvent;
import app.shape.edit.BarcodeUtils;
import app.shape.JalsaLioShape;
import app.view.layout.ApplyScope;
import app.view.layout.event.DropEvent;
import app.view.layout.event.SlideEvent;
import app.view.layout.event.SlideEventListener;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeChangeListener;

import java.util.List;

/**
 * 监听幻灯片事件、动画事件、拖动事件，以记录修改操作
 *
 */
public final class ChangeRecorder implements SlideEventListener, ShapeChangeListener,
        AnimationPaneListener {

    /**
     * Supplies the slides, layouts, selection, current page and view mode that the savers walk; it
     * is also saved itself as a whole with code 100.
     */
    private DocumentModel owner;
    private AppState document;
    /**
     * Slide, layout and document entries go to primaryModel, while per-object entries from
     * stateChanged and onDrop go to secondaryModel.
     */
    private DoorData primaryModel;
    private DoorData secondaryModel;

    /**
     * 构造一个幻灯片记录器。
     */
    public ChangeRecorder(DocumentModel owner) {
        this.owner = owner;
        this.primaryModel = owner.getPrimaryModel();
        this.secondaryModel = owner.getSecondaryModel();
        // Both models must be fetched before this line, because the AppState is reached only
        // through the primary model's binder.
        this.document = primaryModel.getBinder().getAppState();
    }

    /**
     * 处理幻灯片事件。
     */
    @Override
    public void onSlideEvent(SlideEvent e) {
        if (document == null || !document.isActive()) {
            return;
        }
        // Codes that share a case share a saver; for example 101 and 122 both reach saveSelection,
        // which then uses 122 to widen its slide set. Any code not listed records nothing.
        switch (e.getType()) {
            case 100:
                saveItems(e);
                break;
            case 101:
            case 122:
                saveSelection(e);
                break;
            case 103:
                saveReorder(e);
                break;
            case 104:
                saveDefault(e);
                break;
            case 106:
                saveClear(e);
                break;
            case 108:
            case 126:
                saveAndRefresh(e);
                break;
            case 109:
            case 127:
                saveForced(e);
                break;
            case 111:
            case 129:
                saveRefresh(e);
                break;
            case 112:
                saveTarget(e);
                break;
            case 114:
                saveByMode(e);
                break;
            case 119:
                saveSelectedMaster(e);
                break;
            case 120:
                saveSelectedRows(e);
                break;
            case 121:
                saveCurrent(e);
                break;
            case 125:
                saveAll(e);
                break;
            default:
                break;
        }
    }

    // 保存 列表 中给定的所有项
    private void saveItems(SlideEvent e) {
        // Each entry is cast to SheetModel and null entries are skipped. Each model saves with its
        // own type and index, without the force flag, tagged with the event type.
        List items = e.getItems();
        if (items != null) {
            for(int i = 0, sz = items.size(); i < sz; i++) {
                SheetModel model = (SheetModel) items.get(i);
                if (model != null) {
                    model.justSave(document, primaryModel,
                            model.getModelType(), model.getIndex(), false, e.getType());
                }
            }
        }
    }

    // 范围为全部时保存整个文档，否则保存列表中的项或当前页
    private void saveTarget(SlideEvent e) {
        // There are three outcomes. With scope All the whole owner is saved with code 100 and
        // index 0; otherwise the items list is used; with no list, only the current page is saved.
        // If the current page is also null, nothing is recorded.
        if (e.getScope() == ApplyScope.All) {
            owner.justSave(document, primaryModel,
                    100, 0, false, e.getType());
        } else {
            List items = e.getItems();
            if (items != null) {
                for(int i = 0, sz = items.size(); i < sz; i++) {
                    SheetModel model = (SheetModel) items.get(i);
                    if (model != null) {
                        model.justSave(document, primaryModel,
                                model.getModelType(), model.getIndex(), false, e.getType());
                    }
                }
            } else {
                SheetModel model = owner.getCurrentPage();
                if (model != null) {
                    model.justSave(document, primaryModel,
                            model.getModelType(), model.getIndex(), false, e.getType());
                }
            }
        }
    }

    // 保存主文档、版式母版、幻灯片及自选图形
    private void saveAll(SlideEvent e) {
        // The order is fixed: the document record with code 100 comes first, then every layout
        // tagged 108, then every slide and every non-null shape collection tagged 101, whatever
        // the event type was.
        document.record(primaryModel, 100, 0, false, 101);
        for (int i = 0, cc = owner.getObjectCount(); i < cc; i++) {
            SlideLayout layout = owner.getLayerObject(i);
            layout.justSave(document, primaryModel,
                    layout.getSaveCode(), layout.getIndex(), false, 108);
        }
        PresentationSlide[] slides = owner.getSlides();
        if (slides != null) {
            for (int i = 0; i < slides.length; i++) {
                slides[i].justSave(document, primaryModel,
                        slides[i].getSaveCode(), slides[i].getIndex(), false, 101);
            }
        }
        // Shape collections are indexed by the slide count, not the layout count, and a null
        // collection at an index is skipped.
        for (int i = 0, cc = owner.getSlideCount(); i < cc; i++) {
            ShapeCollection gallery = owner.getObjectAtIndex(i);
            if (gallery != null) {
                gallery.justSave(document, primaryModel,
                        gallery.getSaveCode(), gallery.getIndex(), false, 101);
            }
        }
    }

    // 保存主文档、版式母版、范围内的幻灯片及自选图形
    private void saveSelection(SlideEvent e) {
        ApplyScope scope = e.getScope();
        // This starts like saveAll (document record, then all layouts), but only the slides picked
        // by scope are saved after that. A scope other than All, Select or Master leaves slides
        // null, so no slides are saved.
        document.record(primaryModel, 100, 0, false, 101);
        for (int i = 0, cc = owner.getObjectCount(); i < cc; i++) {
            SlideLayout layout = owner.getLayerObject(i);
            layout.justSave(document, primaryModel,
                    layout.getSaveCode(), layout.getIndex(), false, 108);
        }
        PresentationSlide[] slides = null;
        if (scope == ApplyScope.All) {
            slides = owner.getSlides();
        } else if (scope == ApplyScope.Select) {
            slides = owner.getSelectedShapes();
        } else if (scope == ApplyScope.Master) {
            PresentationSlide master = owner.getMaster();
            if (master != null) {
                // With Master scope, the slides are the child slides of the master's layout; a
                // null master saves no slides.
                slides = master.getLayout().getChildSlides(true);
            }
        }
        // Event 122 overrides whatever the scope chose and saves every slide.
        if (e.getType() == 122) {
            slides = owner.getSlides();
        }
        if (slides != null) {
            for (int i = 0; i < slides.length; i++) {
                slides[i].justSave(document, primaryModel,
                        slides[i].getSaveCode(), slides[i].getIndex(), false, 101);
            }
        }
        // Shape collections are saved only in view mode 9. For example, event 101 with Select
        // scope in mode 0 records the document, all layouts and the selected slides, and no
        // collections.
        if (owner.getViewMode() == 9) {
            for (int i = 0, cc = owner.getSlideCount(); i < cc; i++) {
                ShapeCollection layout = owner.getObjectAtIndex(i);
                if (layout != null) {
                    layout.justSave(document, primaryModel,
                            layout.getSaveCode(), layout.getIndex(), false, 101);
                }
            }
        }
    }

    // 保存选择幻灯片
    private void saveSelectedRows(SlideEvent e) {
        // Nothing is saved here: each selected slide only gets a record with code 104 under its
        // own index. saveSelectedMaster does exactly the same.
        PresentationSlide[] slides = owner.getSelectedShapes();
        if (slides != null) {
            for (int i = 0; i < slides.length; i++) {
                document.record(primaryModel, 104, slides[i].getIndex(), false, e.getType());
            }
        }
    }

    // 保存列表中的项，无列表时记录默认版式，之后记录主文档
    private void saveAndRefresh(SlideEvent e) {
        // With a list, each item saves itself; there is no null check on entries in this path.
        List items = e.getItems();
        if (items != null) {
            for(int i = 0, sz = items.size(); i < sz; i++) {
                SheetModel model = (SheetModel) items.get(i);
                model.justSave(document, primaryModel,
                        model.getModelType(), model.getIndex(), false, e.getType());
            }
        } else {
            // With no list, the default layout is recorded: event 108 uses code 101 and event 126
            // uses code 106, both under the layout's index.
            int code = e.getType();
            SlideLayout layout = owner.getDefaultLayout();
            document.record(primaryModel,
                    code == 108 ? 101 : 106, layout.getIndex(), false, code);
        }
        // Whichever branch ran, the document record with code 100 always comes last.
        document.record(primaryModel, 100, 0, false, e.getType());
    }

    // 强制保存列表中的项，之后记录主文档
    private void saveForced(SlideEvent e) {
        List items = e.getItems();
        if (items != null) {
            for(int i = 0, sz = items.size(); i < sz; i++) {
                SheetModel model = (SheetModel) items.get(i);
                // This is the same loop as in saveAndRefresh, but the force flag is true for every
                // item.
                model.justSave(document, primaryModel,
                        model.getModelType(), model.getIndex(), true, e.getType());
            }
        }
        document.record(primaryModel, 100, 0, false, e.getType());
    }

    // 记录主文档
    private void saveRefresh(SlideEvent e) {
        // This has the same effect as saveDefault and saveClear: one document record with code
        // 100, index 0, tagged with the event type.
        document.record(primaryModel, 100, 0, false, e.getType());
    }

    // 记录选中的幻灯片
    private void saveSelectedMaster(SlideEvent e) {
        PresentationSlide[] slides = owner.getSelectedShapes();
        if (slides != null) {
            for (int i = 0; i < slides.length; i++) {
                document.record(primaryModel, 104, slides[i].getIndex(), false, e.getType());
            }
        }
    }

    // 保存主文档，以及列表中的项和列表以外的最后一张幻灯片
    private void saveReorder(SlideEvent e) {
        // lastvisible picks one extra slide to save. It stays at -1 when no slide should be added.
        int lastvisible = -1;
        List items = e.getItems();
        if (items != null && items.size() > 0) {
            // Items are saved with the fixed code 104 instead of their own type. Example: with a
            // selection count of 5 and 2 items, slide 3 is also saved.
            lastvisible = owner.getSelectionCount() - items.size();
            for(int i = 0, sz = items.size(); i < sz; i++) {
                SheetModel model = (SheetModel) items.get(i);
                model.justSave(document, primaryModel,
                        104, model.getIndex(), false, e.getType());
            }
        } else {
            // With no items, the master is saved instead and the last slide is chosen. Example: a
            // count of 5 gives slide 4.
            lastvisible = owner.getSelectionCount() - 1;
            PresentationSlide master = owner.getMaster();
            master.justSave(document, primaryModel,
                    master.getSaveCode(), master.getIndex(), false, e.getType());
        }
        // A negative result skips the extra slide. This happens, for example, when the items
        // outnumber the selection count.
        if (lastvisible >= 0) {
            PresentationSlide slide = owner.getSlide(lastvisible);
            slide.justSave(document, primaryModel,
                    slide.getSaveCode(), slide.getIndex(), false, e.getType());
        }
        // The owner is saved as a whole with code 100 after the items, so its entry follows
        // theirs.
        owner.justSave(document, primaryModel,
                100, 0, false, e.getType());
    }

    // 保存主文档
    private void saveDefault(SlideEvent e) {
        document.record(primaryModel, 100, 0, false, e.getType());
    }

    // 记录主文档
    private void saveClear(SlideEvent e) {
        document.record(primaryModel, 100, 0, false, e.getType());
    }

    // 记录当前对象所属的上级幻灯片
    private void saveCurrent(SlideEvent e) {
        // The current page is recorded by its model type and index; if there is no current page,
        // nothing is recorded.
        SheetModel model = owner.getCurrentPage();
        if (model != null) {
            document.record(primaryModel, model.getModelType(),
                    model.getIndex(), false, e.getType());
        }
    }

    // 根据范围和视图模式记录对应的对象
    private void saveByMode(SlideEvent e) {
        // The scope is checked first, then the view mode. Any combination not handled below
        // records nothing.
        ApplyScope scope = e.getScope();
        int viewmode = owner.getViewMode();
        if (scope == ApplyScope.Select) {
            // Under Select scope, mode 0 records the selected slides with code 104, mode 5 records
            // each layout with its own save code, and mode 9 records the active notes with code
            // 105.
            if (viewmode == 0) {
                PresentationSlide[] slides = owner.getSelectedShapes();
                if (slides != null) {
                    for (int i = 0; i < slides.length; i++) {
                        document.record(primaryModel, 104, slides[i].getIndex(), false, e.getType());
                    }
                }
            } else if (viewmode == 5) {
                SlideLayout[] selected = owner.getLayouts();
                for (int i = 0; i < selected.length; i++) {
                    document.record(primaryModel, selected[i].getSaveCode(),
                            selected[i].getIndex(), false, e.getType());
                }
            } else if (viewmode == 9) {
                ShapeCollection layout = owner.getActiveNotes();
                document.record(primaryModel, 105, layout.getIndex(),
                        false, e.getType());
            }
        } else if (scope == ApplyScope.All) {
            // Under All scope, modes 8 and 9 make the active object and every non-null collection
            // save themselves. They are tagged 114, which equals the event type since only event
            // 114 reaches this method.
            if (viewmode == 9 ||
                    viewmode == 8) {
                owner.getActiveObject().justSave(document, primaryModel,
                        owner.getActiveObject().getSaveCode(), owner.getActiveObject().getIndex(),
                        false, 114);
                for (int i = 0; i < owner.getSlideCount(); i++) {
                    ShapeCollection layout = owner.getObjectAtIndex(i);
                    if (layout != null) {
                        layout.justSave(document, primaryModel,
                                layout.getSaveCode(), layout.getIndex(), false, 114);
                    }
                }
            } else {
                // In other modes nothing saves itself. Layer objects are recorded with code 101,
                // flat objects with 106, and slides with 104.
                for (int i = 0, cc = owner.getObjectCount(); i < cc; i++) {
                    SlideLayout layout = owner.getLayerObject(i);
                    document.record(primaryModel, 101,
                            layout.getIndex(), false, e.getType());
                }
                for (int i = 0, cc = owner.getFlatCount(); i < cc; i++) {
                    SlideLayout layout = owner.getFlatObject(i);
                    document.record(primaryModel, 106,
                            layout.getIndex(), false, e.getType());
                }
                for (int i = 0, cc = owner.getSlideCount(); i < cc; i++) {
                    PresentationSlide slide = owner.getSlide(i);
                    document.record(primaryModel, 104,
                            slide.getIndex(), false, e.getType());
                }
            }
        }
    }

    /**
     * 处理图形变化事件。
     */
    @Override
    public void stateChanged(Object event) {
        // Events of any other type are ignored before the AppState is even checked.
        if (!(event instanceof SelectionEvent)) {
            return;
        }
        SelectionEvent se = (SelectionEvent) event;
        if (document == null || !document.isActive()) {
            return;
        }
        int position = se.getPosition();
        // Positions 10000, 101, 1 and 2 record nothing. Any other position records each object
        // with code 49 under its column number, tag 0.
        if (position != 10000 && position != 101
                && position != 1 && position != 2) {
            ISolidObject[] object = se.getObjects();
            // A null or empty object array records nothing.
            if (object == null || object.length == 0) {
                return;
            }
            for (int i = 0; i < object.length; i++) {
                document.record(secondaryModel, 49, object[i].getColumnNumber(), false, 0);
            }
            if (position == 1) {
                JalsaLioShape jalsaLio = BarcodeUtils.findJalsaLio(object[0]);
                if (jalsaLio != null) {
                    jalsaLio.justSave(document, secondaryModel,
                            49, jalsaLio.getColumnNumber(), false, 0);
                }
            }
        }
    }

    /**
     * 处理动画拖放事件。
     */
    @Override
    public void onDrop(DropEvent e) {
        if (document == null || !document.isActive()) {
            return;
        }
        // A null or empty target list records nothing, and drop types other than 200, 201 and 203
        // are ignored.
        ISolidObject[] targets = e.getObjects();
        if (targets == null || targets.length == 0) {
            return;
        }
        if (e.getType() == 200) {

            // For type 200, each target is recorded with code 49, unforced. Then the first
            // target's parent, cast to SheetModel, is recorded in the primary model under its own
            // type and index.
            for (int i = 0; i < targets.length; i++) {
                document.record(secondaryModel, 49,
                        targets[i].getColumnNumber(), false, e.getType());
            }
            SheetModel mal = (SheetModel) targets[0].getParent();
            document.record(primaryModel,
                    mal.getModelType(), mal.getIndex(), false, e.getType());
        }
        else if (e.getType() == 201) {
            // Type 201 is like 200, except that the force flag is true and the parent is recorded
            // only when it is non-null.
            for (int i = 0; i < targets.length; i++) {
                document.record(secondaryModel, 49,
                        targets[i].getColumnNumber(), true, e.getType());
            }
            SheetModel mal = (SheetModel) targets[0].getParent();
            if (mal != null) {
                document.record(primaryModel,
                        mal.getModelType(), mal.getIndex(), false, e.getType());
            }
        }
        else if (e.getType() == 203) {
            // Type 203 records the targets only, with no parent entry.
            for (int i = 0; i < targets.length; i++) {
                document.record(secondaryModel, 49,
                        targets[i].getColumnNumber(), false, e.getType());
            }
        }
    }

    /**
     * 记录主文档
     */
    public void flush() {
        // This records unconditionally, without the active-state check, and uses tag 1 where the
        // callbacks pass the event type.
        document.record(primaryModel, 100, 0, false, 1);
    }
}
