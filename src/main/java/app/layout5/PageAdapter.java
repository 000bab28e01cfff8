/*
 * Adapts one slide DocumentModel to the page, collection, view-option and browser interfaces,
 * passing most calls on to the document, its viewport panel or the application context taken in
 * the constructor. Most edits follow one pattern: change the document's slide or selection state,
 * hand the document a SlideEvent through setActionSink, and sometimes commit through the
 * viewport's input handler. Pages come back as slide layout helper objects, and masters and
 * layouts come back wrapped in ShapeSelection or MasterDesignAdapter. Clipboard, print and
 * file-insert methods work through the application's clipboard, PrintController and file service.
 */
package app.layout5;

import app.view.layout.ApplyScope;
import app.view.layout.event.AnimationPaneListener;
import app.view.layout.event.SlideEvent;
import app.model.attr.AttributeSink;
import app.api.print.PrintManager;
import app.script.slide.ChangeListener2;
import app.api.show.ActionTarget2;
import app.api.slide.MasterDesign;
import app.api.slide.PageCommands;
import app.api.slide.PageData;
import app.api.slide.PageHandle;
import app.api.slide.PageSnapshot;
import tools.office.presentation.ShowWindowCollection;
import tools.office.presentation.ShowWindowCore;
import app.api.slide.SlideBrowser;
import tools.office.presentation.SlideCollection;
import app.script.slide.LineChain;
import tools.office.presentation.SlideShowEngine;
import app.api.slide.ViewOptions;
import app.rentavia.DocumentConverter;
import app.dalsavia.AppState;
import app.editing.core.ActiveEditor;
import app.fileio.DocumentFileHandler;
import app.format2.ItemList;
import app.chart.style.ClipAssistant;
import app.chart.style.ColorPalette;
import app.chart.style.Item;
import app.frame.FrameUtil;
import app.shape.draw.ShapeUtil;
import app.link.paste.source.LinkData;
import app.link.paste.source.LinkSource;
import app.link.paste.source.LinkSources;
import app.shape.edit.PictureFormat;
import app.paste.ClipCopier;
import app.slide.clip.PasteHandler;
import app.transition.SlideShowFrame;
import app.transition.PageRenderer;
import app.sheet.edit5.EditorHelper;
import app.slide.edit.OutlineRange;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.slide.layout.GridKey;
import app.slide.model.layout.LayoutTemplate;
import app.slide.model.layout.MasterLayout;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.slide.view.SlideEditor;
import app.slide.view.SlideEditorPanel;
import app.text.export.TextExporter;
import game.commonkit.DocumentFileKit;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.file.print.PageSetup;
import emo.file.print.PrintConstants2;
import emo.file.print.PrintController;
import emo.file.print.PrintSettings;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.ErrorLog;
import emo.system.MessageBox;
import emo.system.link.ClipItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Serves one document through four interfaces at once; asPageSource, asPageCollection and
 * asSlideDeck return this same object, so a caller holding any of those views shares the same
 * document and mode state.
 */
public class PageAdapter implements PageCommands, SlideCollection, ViewOptions, SlideBrowser {
    /**
     * Written by setMode and read back by getMode; no other method in this class reads it.
     */
    private int mode;
    /**
     * The document every method works on; frame and application are read from it once, in the
     * constructor.
     */
    private DocumentModel document;
    /**
     * Used only by insertFileItems, finishEdit and commitEdit; every other method fetches the
     * viewport from the document again on each call, so only these three keep using the panel
     * present at construction.
     */
    private SlideEditorPanel frame;
    /**
     * Source of the clipboard, document operations, default printer, main frame and command
     * dispatcher used below.
     */
    private AppContext2 application;

    public PageAdapter(DocumentModel document){
        this.document = document;
        this.application = document.getSystemContext();
        this.frame = document.getViewport();
    }

    @Override
    public void handleEditAction(int code) {
        if(this.document.getViewport() != null) {
            switch (code) {
                case 0 :
                case 3 :
                case 4 :
                case 12 :
                    this.document.getViewport().switchToMode(code, true);
                    break;
                case 5 :
                case 7 :
                case 8 :
                    this.document.getViewport().showMode(code);
                    break;
                case 9 :
                    this.document.getViewport().exitEdit();
                    break;
                default :
                    break;
            }

        }
    }

    @Override
    public PageSnapshot saveState() {
        ItemList itemList = this.document.getItemList();
        if(itemList == null) {
            return null;
        } else {
            SlotList slots = new SlotList();
            int count = itemList.getCount();

            for(int index = 0; index < count; ++index) {
                String name = itemList.getItem(index).getName();
                int[] values = itemList.getItem(index).getSlideIds();
                ColorSlot slot = new ColorSlot();
                slot.setName(name);
                slot.setValues(values);
                slots.setSlot(slot, index);
            }

            return slots;
        }
    }

    @Override
    public void restoreState(PageSnapshot snapshot) {
        SlotList slots = (SlotList)snapshot;
        ItemList itemList = this.document.getItemList();
        int oldCount = itemList.getCount();

        // Removing at index 0 keeps each call in range as the list shrinks; with three items,
        // index 0 is removed three times.
        for(int index = 0; index < oldCount; ++index) {
            itemList.removeItem(0);
        }

        int newCount = slots.getCount();

        for(int index = 0; index < newCount; ++index) {
            int[] values = slots.getSlot(index).getValues();
            String name = slots.getSlot(index).getName();
            Item item = new Item();
            item.setName(name);
            item.setIndexes(values);
            itemList.setItem(item, index);
        }

    }

    @Override
    public ChangeListener2 getPageAt(int index) {
        PresentationSlide slide = this.document.getSlide(index);
        return slide == null?null:slide.getLayoutHelperObject();
    }

    @Override
    public ChangeListener2 findPageByName(String name) {
        int count = this.getPageCount();

        for(int index = 0; index < count; ++index) {
            PresentationSlide slide = this.document.getSlide(index);
            if(slide != null && name.equals(slide.getDisplayName(true))) {
                return slide.getLayoutHelperObject();
            }
        }

        return null;
    }

    @Override
    public ChangeListener2 getCurrentPage() {
        PresentationSlide slide = this.document.getLastObject();
        return slide == null?null:slide.getLayoutHelperObject();
    }

    @Override
    public int getPageCount() {
        return this.document.getSlideCount();
    }

    @Override
    public ChangeListener2 appendPage() {
        // Running text edits are stopped before the slide list changes.
        this.document.getTextEditor().stopAll();
        int count = this.document.getSlideCount();
        int layoutIndex = 102;
        SlideLayout layout = null;
        if(count > 0) {
            PresentationSlide last = this.document.getSlide(count - 1);
            if(last != null) {
                layout = last.getLayout();
                layout.getId();
                if(layout.isDerived()) {
                    GridKey gridKey = layout.getGridKey();
                    layout = this.document.findLayout(gridKey, 102);
                    layoutIndex = 102;
                    if(layout == null) {
                        int[] ids = gridKey.getChildLayoutIds();
                        // At least two ids are needed because index 1 is read; a one-element list
                        // falls through to layout 101.
                        if(ids != null && ids.length > 1) {
                            layout = this.document.getFlatObject(ids[1]);
                            // layoutIndex now follows the chosen layout's own id instead of
                            // staying 102.
                            layoutIndex = layout.getId();
                        } else {
                            layout = this.document.findLayout(gridKey, 101);
                            layoutIndex = 101;
                        }
                    }
                } else {
                    layoutIndex = layout.getId();
                }
            }
        }

        if(layout == null) {
            GridKey gridKey = (GridKey)this.document.getDefaultGridKey();
            layout = this.document.findLayout(gridKey, 101);
            layoutIndex = 101;
            if(layout == null) {
                int[] ids = gridKey.getChildLayoutIds();
                // One id is enough here because index 0 is read.
                if(ids != null && ids.length > 0) {
                    layout = this.document.getFlatObject(ids[0]);
                    layoutIndex = layout.getId();
                } else {
                    // A layout created here keeps layoutIndex at 101.
                    layout = SlideUtils.createLayout(gridKey, 101);
                }
            }
        }

        PresentationSlide slide = new PresentationSlide();
        this.document.addSlide(slide);
        slide.setLayoutModel(layout);
        // The position passed is the old count, which is the new slide's index since it was
        // appended.
        slide.applyLayoutTo(count, layoutIndex, true);
        this.document.setSelectedIndex(count);
        this.document.setSelectionTarget(null);
        SlideEvent event = new SlideEvent(this.document, 103);
        this.document.setActionSink(event);
        return slide.getLayoutHelperObject();
    }

    @Override
    public ChangeListener2 insertPageAt(int position) {
        this.document.getTextEditor().stopAll();
        int count = this.document.getSlideCount();
        int layoutIndex = 102;
        SlideLayout layout = null;
        if(count > 0 && position > 0) {
            layout = this.document.getSlide(position - 1).getLayout();
            if(layout.isDerived()) {
                GridKey gridKey = layout.getGridKey();
                layout = this.document.findLayout(gridKey, 102);
                layoutIndex = 102;
                if(layout == null) {
                    int[] ids = gridKey.getChildLayoutIds();
                    if(ids != null && ids.length > 1) {
                        layout = this.document.getFlatObject(ids[1]);
                        layoutIndex = layout.getId();
                    } else {
                        layout = this.document.findLayout(gridKey, 101);
                        layoutIndex = 101;
                    }
                }
            } else {
                layoutIndex = layout.getId();
            }
        }

        if(layout == null) {
            GridKey gridKey = (GridKey)this.document.getDefaultGridKey();
            layout = this.document.findLayout(gridKey, 101);
            layoutIndex = 101;
            if(layout == null) {
                int[] ids = gridKey.getChildLayoutIds();
                if(ids != null && ids.length > 0) {
                    layout = this.document.getFlatObject(ids[0]);
                    layoutIndex = layout.getId();
                } else {
                    layout = SlideUtils.createLayout(gridKey, 101);
                }
            }
        }

        PresentationSlide slide = new PresentationSlide();
        this.document.insertSlideAt(position, slide);
        slide.setLayoutModel(layout);
        slide.applyLayoutTo(position, layoutIndex, true);
        this.document.setSelectedIndex(position);
        this.document.setSelectionTarget(null);
        SlideEvent event = new SlideEvent(this.document, 103);
        this.document.setActionSink(event);
        return slide.getLayoutHelperObject();
    }

    @Override
    public void deletePage(int index) {
        this.document.getTextEditor().deSelectAll();
        int count = this.document.getSlideCount();
        if(count > 0 && index >= 0 && index < count) {
            int nextSelection;
            if(count == 1) {
                nextSelection = -1;
            } else if(index == 0) {
                nextSelection = 0;
            } else {
                nextSelection = index - 1;
            }

            int[] removed = new int[]{index};
            this.document.selectSlideAt(index);
            this.document.setSelectedIndex(nextSelection);
            this.document.setSelectionTarget(null);
            SlideEvent event = new SlideEvent(this.document, 104);
            event.setIndexes(removed);
            this.document.setActionSink(event);
        }

    }

    @Override
    public void notifyPageSelected(int index) {
        this.notifyPageChanged(index);
    }

    @Override
    public void notifyPageChanged(int index) {
        SlideEvent event = new SlideEvent(this.document, 105);
        event.setIndexes(this.document.getSelectedIndexes());
        this.document.setSelectedIndex(index);
        this.document.setActionSink(event);
    }

    @Override
    public SlideShowEngine getPageNavigator() {
        SlideShowFrame frame = this.document.getViewport().getSlideShowFrame();
        return new WindowWrapper(this.document, frame);
    }

    @Override
    public ActionTarget2 getPageProperties() {
        return new DisplaySettings(this.document);
    }

    @Override
    public void applyPageProperties(ActionTarget2 state) {
        DisplaySettings settings = (DisplaySettings)state;
        ItemList itemList = this.document.getItemList();
        String name = settings.getName();
        if(name != null) {
            int count = itemList.getCount();

            for(int index = 0; index < count; ++index) {
                if(name.equalsIgnoreCase(itemList.getItem(index).getName())) {
                    this.document.selectIndex(index);
                    break;
                }
            }
        }

        this.document.setViewMode(settings.getViewMode());
        if(settings.getSlideRef() == null) {
            this.document.setSlideIndex(settings.getSlideIndex());
        } else {
            this.document.setSlideRef(settings.getSlideRef());
            this.document.setSlideIndex(-1);
        }

        this.document.setRowIndex(settings.getRowIndex() + 1);
        this.document.setColIndex(settings.getColIndex() + 1);
        this.document.setCallback(settings.getCallback());
        this.document.setHost(settings.getHost());
        this.document.setNavigator(settings.getNavigator());
        this.document.setContentPanel(settings.getContentPanel());
        this.document.setTimeline(settings.getTimeline());
    }

    @Override
    public PageHandle getPageObject(int index) {
        GridKey entry = (GridKey)this.document.getGridKey(index);
        return entry == null?null:new ShapeSelection(entry);
    }

    @Override
    public int getSlideCount() {
        return this.document.getObjectCount();
    }

    @Override
    public PageHandle getMasterItem(int index) {
        GridKey entry = (GridKey)this.document.getGridKey(index);
        if(entry == null) {
            return null;
        } else {
            SlideLayout shape = this.document.getLayoutShape(entry.getId());
            return shape != null?new ShapeSelection(shape):null;
        }
    }

    @Override
    public int getItemCount() {
        return this.document.getObjectCount();
    }

    @Override
    public PageHandle getSelectedItem() {
        LayoutTemplate template = this.document.getDefaultLayout();
        return template == null?null:new ShapeSelection(template);
    }

    @Override
    public PageHandle getCurrentItem() {
        MasterLayout master = this.document.getMasterLayout();
        return master == null?null:new ShapeSelection(master);
    }

    @Override
    public void removePage(int index) {
        this.document.selectSlide(index);
        this.document.setActionSink(new SlideEvent(this.document, 110));
        this.document.getViewport().getInputHandler().commitChange();
    }

    @Override
    public void removeItem(int index) {
        if((GridKey)this.document.getGridKey(index) != null) {
            this.document.selectSlide(index);
            this.document.setActionSink(new SlideEvent(this.document, 110));
            this.document.getViewport().getInputHandler().commitRemove();
        }

    }

    @Override
    public void deleteSelection(int index) {
        this.document.removeSlides(new int[]{index});
        this.document.setActionSink(new SlideEvent(this.document, 110));
        this.document.getViewport().getInputHandler().commitDelete();
    }

    @Override
    public void applyStyle(int slideIndex, int childIndex, boolean toAll) {
        ColorPalette palette = (ColorPalette)this.document.getSlide(slideIndex).getStylesCopy()[childIndex].clone();
        if(toAll) {
            if(this.document.getViewMode() == 0 || this.document.getViewMode() == 3 || this.document.getViewMode() == 5) {
                int entryCount = this.document.getObjectCount();

                for(int index = 0; index < entryCount; ++index) {
                    this.document.getGridKey(index).applyTextStyle(palette);
                }

                int slideCount = this.document.getSlideCount();

                for(int index = 0; index < slideCount; ++index) {
                    PresentationSlide slide = this.document.getSlide(index);
                    if(!slide.isStyleLocked()) {
                        slide.applyTextStyle(palette);
                    }
                }
            }

            // The All-scope event is posted in every view mode, including those that skipped the
            // updates above.
            SlideEvent event = new SlideEvent(this.document, 114);
            event.setScope(ApplyScope.All);
            this.document.setActionSink(event);
        } else if(this.document.getViewMode() == 0 || this.document.getViewMode() == 3) {
            this.document.getSlide(slideIndex).applyTextStyle(palette);
            SlideEvent event = new SlideEvent(this.document, 114);
            event.setScope(ApplyScope.Select);
            this.document.setActionSink(event);
        }

    }

    @Override
    public void applyLayout(int index, int rows, int columns) {
        this.notifyPageChanged(index);
        EditorHelper.insertTable(this.document.getViewport(), rows, columns);
    }

    @Override
    public void copyPages(int start, int count) {
        PresentationSlide[] slides = new PresentationSlide[count];
        for(int index = 0; index < count; ++index) {
            slides[index] = this.document.getSlide(index + start);
        }

        ClipItem item = ClipCopier.getInstance().copySlides(slides, this.document, 0);
        // The range is inclusive: start 2 and count 3 ask for slides 2 through 4.
        long[] range = OutlineRange.getRange(this.document.getOutlineModel(), start, start + count - 1);
        if(range != null) {
            // also offer the outline text of the copied slides as plain text
            String text = TextExporter.exportText(this.document.getOutlineModel(), new long[]{range[0], range[1]}).toString();
            item.setData(ClipItem.TEXT_DATAFLAVOR, text);
        }

        item.setCanPasteLink(true);
        ((ClipAssistant)item.getAssistant()).setSlideCopy(true);
        item.setCut(false);
        this.application.getClipBoard().setCopyObjectType(item, null, 8);
        item.setDelayFlag(true);
        this.application.getClipBoard().addClip(this.application, item);
    }

    @Override
    public void pastePages(int index, boolean keepFormat) {
        this.notifyPageChanged(index);
        if(this.application.getClipBoard().getClipItem(this.application, 0) != null) {
            PasteHandler.getInstance().pasteSlides(this.document.getTextEditor(), this.application.getClipBoard().getClipItem(this.application, 0), this.document, false);
        }
    }

    @Override
    public void cutPages(int start, int count) {
        int selected = this.document.getSelectedIndex();
        if(selected >= start && selected <= start + count - 1) {
            this.notifyPageChanged(start - 1);
        }

        PresentationSlide[] slides = new PresentationSlide[count];
        for(int index = 0; index < count; ++index) {
            slides[index] = this.document.getSlide(index + start);
        }

        ClipItem item = ClipCopier.getInstance().copySlides(slides, this.document, 1);
        int[] removed = new int[count];
        // later slides shift down, so the slide at start is taken each time
        for(int index = start; index < start + count; ++index) {
            this.document.selectSlideAt(start);
            removed[index - start] = index;
        }

        SlideEvent event = new SlideEvent(this.document, 104);
        event.setIndexes(removed);
        this.document.setActionSink(event);
        ((ClipAssistant)item.getAssistant()).setSlideCopy(true);
        item.setCut(true);
        this.application.getClipBoard().setCopyObjectType(item, null, 8);
        item.setDelayFlag(true);
        this.application.getClipBoard().addClip(this.application, item);
    }

    @Override
    public void pasteLink(int index, boolean keepFormat) {
        this.notifyPageChanged(index);
        ClipItem clipItem = this.application.getClipBoard().getClipItem(this.application, 0);
        if(clipItem != null) {
            LinkSource source = LinkSources.forType(clipItem.getSourceObjectType());
            if(source == null) {
                return;
            }

            LinkData link = source.createLink(this.application, clipItem, -1);
            if(link == null) {
                return;
            }

            this.document.getDocument().getBinder().getLinkManager().insertLink(this.document.getDocument(), this.document.getTextEditor(), this.document.getTextEditor(), link, -1L, "\u7c98\u8d34\u94fe\u63a5");
        }
    }

    @Override
    public void pasteSpecial(int index, int kind, int format) {
        this.notifyPageChanged(index);
        ClipItem clipItem = this.application.getClipBoard().getClipItem(this.application, 0);
        if(kind == 0) {
            PasteHandler pasteHandler = PasteHandler.getInstance();
            ActiveEditor activeEditor = FrameUtil.getActiveEditor(this.application);
            switch (format) {
                case 0 : {
                    if(activeEditor != null) {
                        pasteHandler.pasteInto(activeEditor, this.document, clipItem, -1, 0);
                        // The break inside the if keeps the active-editor paste from also running
                        // the format paste below it.
                        break;
                    }
                    ClipAssistant assistant = (ClipAssistant)clipItem.getAssistant();
                    pasteHandler.pasteWithFormat(this.document.getTextEditor(), clipItem, assistant, this.document, -1, 0);
                    break;
                }
                case 1 : {
                    if(activeEditor != null) {
                        pasteHandler.pasteInto(activeEditor, this.document, clipItem, -1, 1);
                        break;
                    }
                    ClipAssistant assistant = (ClipAssistant)clipItem.getAssistant();
                    pasteHandler.pasteWithFormat(this.document.getTextEditor(), clipItem, assistant, this.document, -1, 1);
                    break;
                }
                case 2 :
                    pasteHandler.pasteAsPicture(this.document.getTextEditor(), clipItem, this.document);
                    break;
                default :
                    this.pastePages(index, true);
                    break;
            }
        } else {
            this.pasteLink(index, true);
        }
    }

    @Override
    public void changeLayout(int layout) {
        EditorHelper.applySlideLayout(this.document, layout);
        this.document.getViewport().getInputHandler().updateView(1, false);
    }

    @Override
    public PageData getPageData(int index) {
        return new ShapeSelection(this.document.getSlide(index)).toSlideData();
    }

    @Override
    public void setPageData(int index, PageData data, boolean toAll) {
        if(toAll) {
            int count = this.document.getSlideCount();

            for(int page = 0; page < count; ++page) {
                this.getPageAt(page).applyData(data);
            }
        } else {
            this.getPageAt(index).applyData(data);
        }

        SlideEvent event = new SlideEvent(this.document, 113);
        this.document.setActionSink(event);
    }

    @Override
    public AttributeSink getPageStyle(int index) {
        return this.getPageAt(index).getStyle();
    }

    @Override
    public void setPageStyle(int index, AttributeSink style, boolean toAll) {
        if(toAll) {
            ChangeListener2[] pages = this.getSelectedPages();
            int count = pages.length;

            for(int page = 0; page < count; ++page) {
                pages[page].setStyle(style);
            }
            return;
        }

        this.getPageAt(index).setStyle(style);
    }

    @Override
    public void insertFile(String path) {
        this.insertFileAt(path, this.document.getSlides());
    }

    public void insertFileAt(String path, PresentationSlide[] slides) {
        // The template is applied to the given slides with Select scope and true as the flag.
        this.document.getViewport().getInputHandler().applyTemplateToObjects(new File(path), ApplyScope.Select, true, slides);
    }

    @Override
    public void insertMasterFile(String path, int index) {
        this.document.getViewport().getInputHandler().applyTemplateToPages(new File(path), ApplyScope.Master, true, null, index);
    }

    @Override
    public void insertFileAfter(String path, int index) {
        this.insertFileAt(path, new PresentationSlide[]{this.document.getSlide(index - 1)});
    }

    public void refreshPages(int index, int option, boolean toAll) {
        // toAll applies the design option with All scope and no slide list; otherwise the slide at
        // index is used alone with Select scope, and an index at or above the slide count does
        // nothing.
        if(toAll) {
            this.document.getViewport().getInputHandler().applyDesignToSlides(option, ApplyScope.All, null);
        } else if(index < this.document.getSlideCount()) {
            this.document.getViewport().getInputHandler().applyDesignToSlides(option, ApplyScope.Select, new PresentationSlide[]{this.document.getSlide(index)});
        }

    }

    @Override
    public int getPaperType() {
        return this.document.getDocument().size();
    }

    @Override
    public PrintManager createPrintSettings() {
        return new PrintController(this.application, 2);
    }

    @Override
    public String getDocumentName() {
        return this.document.getFileName();
    }

    @Override
    public int getEditMode() {
        PageRenderer renderer = this.document.getViewport().getChartEditor();
        return renderer != null && renderer.isEnded()?4:this.document.getViewMode();
    }

    @Override
    public int getZoomLevel() {
        return this.document.getViewport().getCurrentZoom();
    }

    @Override
    public void setZoomLevel(int zoom) {
        this.document.getViewport().setZoomLevel(zoom);
    }

    @Override
    public void setShowGrid(boolean fit) {
        SlideEditorPanel panel = this.document.getViewport();
        panel.setFitMode(fit);
        panel.fitZoom();
    }

    @Override
    public boolean isGridVisible() {
        return this.document.getViewport().isFitMode();
    }

    @Override
    public SlideBrowser asPageSource() {
        return this;
    }

    @Override
    public ChangeListener2 insertPageAfterCurrent() {
        return this.insertPageAt(this.document.getSelectedIndex() + 1);
    }

    @Override
    public ChangeListener2 getShowPage(int index) {
        PresentationSlide slide = this.document.getShowSlide(index);
        return slide == null?null:slide.getLayoutHelperObject();
    }

    @Override
    public ChangeListener2[] getSelectedPages() {
        PresentationSlide[] slides = this.document.getSlides();
        if(slides != null) {
            ChangeListener2[] pages = new ChangeListener2[slides.length];
            int count = pages.length;

            for(int index = 0; index < count; ++index) {
                pages[index] = slides[index].getLayoutHelperObject();
            }

            return pages;
        }

        return null;
    }

    @Override
    public SlideCollection asPageCollection() {
        return this;
    }

    @Override
    public void setShowName(String name) {
    }

    @Override
    public boolean isFitToPaper() {
        return this.document.isFitToPaper();
    }

    @Override
    public double getSlideHeight() {
        return this.document.getRowCount() / 1000;
    }

    @Override
    public double getSlideWidth() {
        return this.document.getColumnIndex() / 1000;
    }

    @Override
    public String getPaperName() {
        DoorData doorData = this.document.getDocument();
        return PageSetup.create(doorData.getBinder(), doorData, 2).getPaperName();
    }

    @Override
    public int getPrintOption() {
        DoorData doorData = this.document.getDocument();
        return PageSetup.create(doorData.getBinder(), doorData, 2).getPrintOption();
    }

    @Override
    public int getStartNumber() {
        return this.document.getStartNumber();
    }

    @Override
    public void setFitToPaper(boolean fit) {
        if(fit != this.document.isFitToPaper()) {
            this.document.setSlideSize(this.document.getColumnIndex(), this.document.getRowCount(), fit);
            SlideEvent event = new SlideEvent(this.document, 125);
            this.document.setActionSink(event);
        }
    }

    @Override
    public void setSlideHeight(double height, int unit) {
        this.document.setSlideSize(this.document.getColumnIndex(), (int) height * 1000, false);
        SlideEvent event = new SlideEvent(this.document, 125);
        this.document.setActionSink(event);
    }

    @Override
    public void setSlideWidth(double width, int unit) {
        this.document.setSlideSize((int) width * 1000, this.document.getRowCount(), false);
        SlideEvent event = new SlideEvent(this.document, 125);
        this.document.setActionSink(event);
    }

    @Override
    public void setPaperName(String name) {
        DoorData doorData = this.document.getDocument();
        PageSetup.create(doorData.getBinder(), doorData, 2).setPaperName(PageSetup.toPaperName(name));
    }

    @Override
    public void setOrientation(int orientation) {
        if(orientation != this.getOrientation()) {
            // swapping width and height turns the slides
            int width = this.document.getColumnIndex();
            int height = this.document.getRowCount();
            this.document.setSlideSize(height, width, this.isFitToPaper());
            SlideEvent event = new SlideEvent(this.document, 125);
            this.document.setActionSink(event);
        }
    }

    @Override
    public int getOrientation() {
        return this.document.getColumnIndex() >= this.document.getRowCount() ? 1 : 0;
    }

    @Override
    public void setPrintOption(int option) {
        DoorData doorData = this.document.getDocument();
        PageSetup.create(doorData.getBinder(), doorData, 2).setPrintOption((byte) option);
    }

    @Override
    public void setStartNumber(int number) {
        this.document.setStartNumber(number);
    }

    @Override
    public MasterDesign addMaster(String name, int index) {
        SlideEditor inputHandler = this.document.getViewport().getInputHandler();
        if(index < 0) {
            index = this.document.getObjectCount() - 1;
        }

        this.document.selectSlide(index);
        this.document.setActionSink(new SlideEvent(this.document, 110));
        inputHandler.commitChange();
        GridKey entry = (GridKey)this.document.getGridKey(index + 1);
        entry.setText32744(name);
        return new MasterDesignAdapter(entry);
    }

    @Override
    public String[] getMasterNames() {
        int count = this.document.getObjectCount();
        ArrayList list = new ArrayList<>();
        for(int index = 0; index < count; ++index) {
            list.add(this.document.getGridKey(index).getName());
        }

        return (String[]) list.toArray(new String[0]);
    }

    @Override
    public int getMasterCount() {
        return this.document.getObjectCount();
    }

    @Override
    public MasterDesign getMaster(int index) {
        GridKey entry = (GridKey)this.document.getGridKey(index);
        if(entry != null) {
            return new MasterDesignAdapter(entry);
        }

        return null;
    }

    @Override
    public MasterDesign findMaster(String name) {
        String[] names = this.getMasterNames();
        int count = names.length;
        for(int index = 0; index < count; ++index) {
            if(name.equals(names[index])) {
                return this.getMaster(index);
            }
        }

        return null;
    }

    @Override
    public String getMasterName(int index) {
        GridKey entry = (GridKey)this.document.getGridKey(index);
        if(entry != null) {
            return entry.getName();
        }

        return null;
    }

    @Override
    public boolean loadMaster(String path, int index) {
        if(index < 0) {
            index = this.document.getObjectCount() - 1;
        }

        this.document.selectSlide(index);
        this.document.setActionSink(new SlideEvent(this.document, 110));
        SlideEditor inputHandler = this.document.getViewport().getInputHandler();
        File file = new File(path);
        if(file.exists() && file.isFile()) {
            inputHandler.replaceDesignFromFile(file);
            return true;
        }

        return false;
    }

    @Override
    public ViewOptions asSlideDeck() {
        return this;
    }

    @Override
    public ShowWindowCore getPageSetup() {
        return new WindowWrapper(this.document, this.document.getViewport().getSlideShowFrame());
    }

    @Override
    public ShowWindowCollection getPageInfo() {
        return new WindowWrapper(this.document, this.document.getViewport().getSlideShowFrame());
    }

    @Override
    public void updateLayout() {
        DoorData doorData = this.document.getDocument();
        this.application.getDocumentOps().refreshDocument(doorData.getBinder(), doorData);
    }

    @Override
    public boolean isValidName(String name) {
        DoorData doorData = this.document.getDocument();
        return this.application.getDocumentOps().validateName(doorData.getBinder(), doorData, name) == 0;
    }

    @Override
    public void setAutoSave(boolean shown) {
        SlideEditorPanel panel = this.document.getViewport();
        if(panel != null) {
            panel.setSidebarShown(shown);
        }

    }

    @Override
    public boolean isAutoSave() {
        SlideEditorPanel panel = this.document.getViewport();
        // Reports true when there is no viewport.
        return panel != null?panel.isSidebarShown():true;
    }

    @Override
    public void setOutlineShown(boolean shown) {
        SlideEditorPanel panel = this.document.getViewport();
        if(panel != null) {
            panel.setOutlineShown(shown);
        }

    }

    @Override
    public boolean isOutlineShown() {
        SlideEditorPanel panel = this.document.getViewport();
        // Reports true when there is no viewport.
        return panel != null?panel.isOutlineShown():true;
    }

    @Override
    public void repaintPages() {
        this.application.getCommandDispatcher().perform(517, 186, 0, null, 0, 0);
    }

    @Override
    public LineChain getSelectedPageSet() {
        PresentationSlide[] slides = this.document.getSelectedShapes();
        ChangeListener2[] pages = new ChangeListener2[slides.length];
        int count = slides.length;

        for(int index = 0; index < count; ++index) {
            pages[index] = slides[index].getLayoutHelperObject();
        }

        return new SelectionGroup(pages, this.document);
    }

    @Override
    public void setHeaderFooter(boolean first, boolean second) {
        int option = 0;
        if(first && !second) {
            option = 1;
        }

        if(!first && second) {
            option = 2;
        }

        if(first && second) {
            option = 3;
        }

        DoorData doorData = this.document.getDocument();
        PictureFormat.compressPictures(this.application, doorData, option);
    }

    @Override
    public LineChain createPageSet(ChangeListener2[] pages) {
        return new SelectionGroup(pages, this.document);
    }

    @Override
    public void applyPageEvent(AnimationPaneListener listener) {
        this.document.setEventListener(listener);
        this.document.setEventsEnabled(true);
    }

    @Override
    public void applyPageOrder(AnimationPaneListener listener) {
        this.document.removeEventListener(listener);
    }

    @Override
    public void setDirty(boolean enabled) {
        this.document.setEventsEnabled(enabled);
    }

    @Override
    public void printPages(int from, int to, String outputName, int copies, boolean collate) {
        PrintController controller = (PrintController)this.createPrintSettings();
        PrintSettings settings = controller.getSettingsFromDoor(this.document);
        String printerName = settings.getPrinterName();
        String defaultPrinter = this.application.getDefaultPrinter();
        if(printerName == null || !printerName.equals(defaultPrinter)) {
            controller.setPrinter(defaultPrinter);
            controller.setPrintStarted(true);
            settings.setPrinterName(defaultPrinter);
            settings.setUsePrinter(true);
        }

        // A blank or whitespace-only name counts as no file output.
        boolean toFile = outputName != null && outputName.trim().length() > 0;
        settings.setFileOutputEnabled(toFile);
        controller.setOutputEnabled(true);
        if(toFile) {
            controller.setOutputName(outputName);
            controller.setOutputConfirmed(true);
        }

        if(from == -1 && to == -1) {
            settings.setPrintAll(true);
            settings.setPrintSelection(false);
            settings.setPrintPageList(false);
            settings.setPrintRange(false);
        } else {
            int pageCount = this.getPageCount();
            // from below 1 becomes 1 and from above the page count becomes the count; to outside
            // 1..count-1 becomes the count. With 10 pages, from 0 and to 50 give 1-10, and from 3
            // and to 7 give 3-7.
            int first = from <= 0 ? 1 : from > pageCount ? pageCount : from;
            int last = to > 0 && to < pageCount ? to : pageCount;
            settings.setPrintAll(false);
            settings.setPrintSelection(false);
            settings.setPrintPageList(false);
            settings.setPrintRange(true);
            settings.setPageListText(PrintConstants2.formatPageRange(controller.getContext(), String.valueOf(first).concat("-").concat(String.valueOf(last)), controller.getContext().getLocale()));
        }

        settings.setCopyCount(copies);
        settings.setCollated(collate);
        controller.printDocument(this.application.getMainFrame(), settings);

        // Exceptions from sleep are logged and the loop keeps waiting.
        while(!controller.isPending()) {
            try {
                Thread.currentThread();
                Thread.sleep(2000L);
            } catch (Exception e) {
                ErrorLog.reportException(e);
            }
        }

    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getMode() {
        return this.mode;
    }

    @Override
    public int insertFileRange(String path, int position, int firstPage, int lastPage) {
        if(lastPage >= firstPage && firstPage > 0) {
            int count = lastPage - firstPage + 1;
            int[] indexes = new int[count];
            int start = firstPage - 1;

            for(int index = 0; index < count; ++index) {
                indexes[index] = start + index;
            }

            return this.insertFileItems(path, position - 1, indexes, true)?count:0;
        } else {
            return 0;
        }
    }

    public boolean insertFileItems(String path, int position, int[] indexes, boolean keepFormat) {
        // Loads another file and copies the slides at indexes into this document at position
        // through the source's editor panel. Returns false for a null path, a position outside
        // -1..slideCount-1, a path that is not a file, a file whose path matches an open
        // document's title ignoring case, a load that yields nothing, a loaded document with no
        // item of two slots, empty indexes, or a source without an editor panel. The loader is
        // picked by detected format 1, 2, 29 or 31; other formats load nothing.
        if(path != null && this.document != null && position >= -1 && position < this.document.getSlideCount()) {
            File file = new File(path);
            if(!file.isFile()) {
                return false;
            }

            Document2[] openDocuments = this.frame.getApp().getDocumentManager().getVisibleBinders();
            int openCount = openDocuments.length;

            // a file that is already open is not inserted
            for(int index = 0; index < openCount; ++index) {
                if(file != null && file.getPath().toLowerCase().equals(openDocuments[index].getTitle().toLowerCase())) {
                    return false;
                }
            }

            Document2 loaded = null;
            int fileType = DocumentFileKit.detectFileFormat(file);

            try {
                if(fileType == 1) {
                    // A format 1 file is read only when countPages reports 6.
                    if(DocumentConverter.countPages(this.frame.getApp(), file, false) == 6) {
                        Object[] opened = this.frame.getApp().fileService.readPages(file, 2, 2);

                        // Polls every 50 ms until DocumentFileHandler.preOpenStat is -1 or lower
                        // before the result is read.
                        while(DocumentFileHandler.preOpenStat > -1) {
                            Thread.sleep(50L);
                        }

                        if(opened != null) {
                            loaded = (Document2)opened[1];
                        }
                    }
                } else if(fileType == 2) {
                    loaded = AppState.loadFromPath(this.frame.getApp(), path, false);
                } else if(fileType == 29 || fileType == 31) {
                    loaded = this.frame.getApp().fileService.loadFileWithFlag(file, fileType, 2, 2, false);

                    while(DocumentFileHandler.preOpenStat > -1) {
                        Thread.sleep(50L);
                    }
                }
            } catch (Exception e) {
                // Any exception shows a message, and loaded keeps whatever was assigned before the
                // exception.
                MessageBox.show("w11294");
            } finally {
                // The document manager's load state is cleared only when something was loaded.
                if(loaded != null) {
                    this.frame.getApp().getDocumentManager().clearLoadState();
                }

            }

            if(loaded == null) {
                return false;
            }

            Vector items = loaded.getItems();
            String sheetName = null;
            int itemCount = items.size();

            // The first item with exactly two slots names the sheet whose data is looked up below.
            for(int index = 0; index < itemCount; ++index) {
                DoorData item = (DoorData)items.get(index);
                if(item.getSlotCount() == 2) {
                    sheetName = item.getName();
                    break;
                }
            }

            if(sheetName == null) {
                return false;
            }

            DoorData sheetData = loaded.getDataByName(sheetName, 2);
            DocumentModel sourceDocument = (DocumentModel)ShapeUtil.getDocumentFromSheet(sheetData);
            // A source document that is not yet open is attached to the sheet data and initialized
            // before its slides are read.
            if(sourceDocument != null && !sourceDocument.isOpen()) {
                sourceDocument.attachDoorData(sheetData);
                sourceDocument.initialize();
            }

            if(indexes != null && indexes.length > 0) {
                SheetModel[] sourceSlides = new SheetModel[indexes.length];
                sourceDocument.getSlideCount();
                int count = indexes.length;

                for(int index = 0; index < count; ++index) {
                    sourceSlides[index] = sourceDocument.getSlide(indexes[index]);
                }

                CallbackHandler callback = sourceDocument.getDocument().getBinder().getCallbackHost().getCallback();
                // The source binder is made the active document only around applyPageEdit and is
                // reset to null right after.
                if(callback instanceof SlideEditorPanel) {
                    SlideEditorPanel panel = (SlideEditorPanel)callback;
                    panel.getApp().getDocumentManager().setActiveDocument(sourceDocument.getDocument().getBinder());
                    panel.getInputHandler().applyPageEdit(sourceSlides, sourceDocument, keepFormat, position);
                    panel.getApp().getDocumentManager().setActiveDocument(null);
                    return true;
                }

                return false;
            }

            return false;
        } else {
            return false;
        }
    }

    @Override
    public void finishEdit() {
        // finishEdit and commitEdit both commit on the panel captured at construction, not on the
        // document's current viewport.
        this.frame.commitEdit();
    }

    @Override
    public void commitEdit() {
        this.frame.commitEdit();
    }
}
