/*
 * Wraps one slide model (a presentation slide, layout, or notes page) behind several scripting
 * interfaces, turning their calls into reads and writes on that slide and its document. Most
 * setters change the slide and then post a slide event through applyAction so views and listeners
 * react. Calls that need UI data, such as transition sound names and animation effects, first show
 * a task panel in the frame's navigation panel and then query it. Text-range queries take a
 * pointer holding a single text object and measure offsets from that text's start in its editing
 * document.
 */
package app.layout5;

import game.commonkit.DocumentFileKit;
import emo.commonkit.image.FormatTable;
import emo.commonkit.image.ImageSaver;
import emo.doors.AttrTable;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.ss.ma.Workbook2;
import emo.page.taskpane.SlideAnimationPanel;
import emo.page.taskpane.SlideEffectPanel;
import emo.system.AppPaths;
import emo.system.NavigationPanel;
import emo.system.link.ClipItem;

import app.chart.style.ColorPalette;
import app.chart.style.LayoutRecord;
import app.data.media.sound.SoundList;
import app.doc.util.TextEditor;
import app.shape.draw.ShapeUtil;
import sheet.edit.CompoundEdit;
import app.comment.nav.CommentSorter;
import app.editor.input.TextContent;
import app.view.layout.ApplyScope;
import app.view.layout.event.SlideEvent;
import app.macro.support.FormatAttributes;
import app.macro.support.StyleUtils;
import app.office.ooxml.OoxmlPackageWriter;
import app.clipboard.ShapeObject;
import app.paste.ClipCopier;
import app.paste.PasteHandler2;
import app.sheet.edit5.AttrApplier;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.slide.layout.AnimationItemList;
import app.slide.layout.GridKey;
import app.slide.layout.PresentationSlide;
import app.slide.layout.ShapeCollection;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import app.slide.view.SlideEditorPanel;
import app.slide.view.SlideSorterPanel;
import app.slide.view.ViewHost;

import app.model.attr.AttributeSink;
import app.layout5.Binder;
import app.script.slide.BinderImpl;
import app.script.slide.BinderManager;
import app.script.slide.ChangeListener2;
import app.script.slide.ChartModel;
import app.script.slide.ColorListSource;
import app.script.slide.Dispatch;
import app.script.slide.LineChain;
import app.api.shape.ShapeSequence;
import app.api.slide.PageHandle;
import app.script.slide.SelectionSource;
import app.script.text.ChartPreviewModel;
import app.script.text.PointerResult;
import app.script.text.SelectionPointer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;

/**
 * One instance serves as its own Dispatch, BinderManager and ColorListSource, which is why
 * getDispatch, getAnimations and getColorSchemes all return this.
 */
public class ShapeSelection implements ChangeListener2,SelectionSource,ColorListSource,BinderManager,Dispatch,PageHandle{
    /**
     * The wrapped slide model; equals compares wrappers by this reference.
     */
    private SheetModel shape;
    /**
     * Cached from the slide at construction, so it stays the slide's document even if the slide is
     * later moved to another one.
     */
    private DocumentModel document;
    /**
     * Stored by setFlags and returned by getFlags; no other method here reads it.
     */
    private int flags;

    /**
     * Reads the document from the slide right away, so the slide must already belong to a
     * document.
     */
    public ShapeSelection(SheetModel shape){
        this.shape=shape;
        document=this.shape.getDocument();
    }

    // Fires a slide event for this slide only.
    private void applyAction(int actionID){
        // The event's slide list holds only this slide's current index, and the Select scope ties
        // it to that list; moveTo and select post plain events with no indexes instead.
        SlideEvent event=new SlideEvent(document, actionID);
        event.setSlideIndexes(new int[]{document.indexOf(this.shape)});
        event.setScope(ApplyScope.Select);
        document.setActionSink(event);
    }

    @Override
    public ChartModel getColorScheme() {
        ColorPalette colorChain=shape.getPalette();
        return new SlideColorScheme(colorChain, shape.getTheme());
    }

    @Override
    public ChartPreviewModel getObjectPointer() {
        ViewHost editor=shape.getDocument().getMediator();
        ISolidObject[] roots=shape.getCachedObjects();
        return new ShapeObject(shape.getDocument().getOwner(), editor, roots, 0);
    }

    @Override
    public void setHidden(boolean hidden) {
        // The model changes first; the event and repaints that follow then show the new state.
        shape.setHidden(hidden);
        applyAction(120);
        SlideEditorPanel mainControl=document.getViewport();
        int viewType= document.getViewMode();
        // Only view modes 0 and 3 get a repaint here; in any other mode only the status bar is
        // updated.
        if(viewType==0){
            mainControl.getSlidePane().repaint();
            mainControl.getThumbnailPane().getList().refresh();
            mainControl.getThumbnailPane().getList().repaint();
        }else if(viewType==3){
            SlideSorterPanel cnt= mainControl.getTextPanel();
            // Setting the selection to its current value makes the sorter refresh before the
            // repaint.
            cnt.setSelectedIndexes(cnt.getSelectedIndexes());
            cnt.repaint();
        }
        mainControl.getStatusBar().update(265);
    }

    @Override
    public void exportImage(String fileName, String type, int width, int height) {
        // Paints the slide into an RGB image of exactly the requested width and height, then
        // writes it in the format chosen from the type string.
        app.slide.page.binder.BinderImpl objectLinkData =new app.slide.page.binder.BinderImpl(shape);
        BufferedImage image=new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g=image.getGraphics();
        // The static ShapeUtil.inPictureExport flag is true only while the paint call runs.
        ShapeUtil.inPictureExport =true;
        objectLinkData.paint(g, 0.0f, 0.0f, width, height, 0.0f, -1, 1.0f, 1.0f, true, 0, false);
        ShapeUtil.inPictureExport =false;
        // Type names are compared case-insensitively; any name not listed keeps format 0, the same
        // code used for JPG.
        int format=0;
        if(type.equalsIgnoreCase("PNG")){
            format= 3;
        }else if(type.equalsIgnoreCase("BMP")){
            format= 4;
        }else if(type.equalsIgnoreCase("JPEG")){
            format= 1;
        }else if(type.equalsIgnoreCase("JPG")){
            format= 0;
        }else if(type.equalsIgnoreCase("TIFF")){
            format= 8;
        }else if(type.equalsIgnoreCase("TIF")){
            format= 7;
        }else if(type.equalsIgnoreCase("emf")){
            format= 11;
        }
        ImageSaver.writeImage(image, fileName, format);
    }

    @Override
    public AttributeSink getFormat() {
        AttrTable table=document.getDocumentContext().getSharedData().getAttrTable();
        // Reads the slide's attributes and palette into a new sink through the shared attribute
        // table; applyFormat writes back through the same table with the same constant.
        return StyleUtils.readStyleInto(table, 268435479, shape.getAttributes(), shape.getPalette(), null, 1);
    }

    @Override
    public Dispatch getDispatch() {
        return this;
    }

    @Override
    public BinderImpl getDesign() {
        // A presentation slide uses its own layout; any other slide model is cast to SlideLayout
        // directly.
        SlideLayout actualShape =null;
        if(shape.isPresentation()){
            PresentationSlide pSlide=(PresentationSlide)shape;
            actualShape=pSlide.getLayout();
        }else{
            actualShape=(SlideLayout)shape;
        }
        // A layout linked to its master passes the master on instead, so the adapter wraps the
        // object that actually holds the design.
        if(actualShape.isLinkedToMaster()){
            actualShape=actualShape.getMaster();
        }
        return new TargetAdapter((GridKey)actualShape);
    }

    @Override
    public int getHiddenState() {
        // 0 means the slide is shown and 1 means hidden.
        return shape.isShown()?0:1;
    }

    @Override
    public boolean isFollowMaster() {
        // Only presentation slides can follow a master; layouts and notes always report false.
        if(!shape.isPresentation()){
            return false;
        }
        return ((PresentationSlide)shape).followsMaster();
    }

    @Override
    public void applyLayout(int type) {
        // Does nothing for anything other than a presentation slide.
        if(!shape.isPresentation()){
            return;
        }
        SlideLayout layout=((PresentationSlide)shape).getLayout();
        // If the layout is itself a master it is used directly; otherwise its master is used.
        GridKey master = layout.isMaster() ? ((GridKey) layout) : layout.getMaster();
        // The master's index goes in the upper 16 bits and the layout type in the lower bits; for
        // example master index 2 and type 3 give (2<<16)+3 = 131075.
        int scheme=(master.getIndex()<<16)+type;
        LayoutRecord layoutAttrs = SlideUtils.createLayoutRecord(document, scheme);
        ((PresentationSlide)shape).applyLayoutRecord(layoutAttrs, null);
        applyAction(119);
    }

    // Maps the slide's layout record to a layout type index.
    @Override
    public int getLayoutType() {
        // Record types 0, 7, 16, 17 and 18 map straight to fixed indexes, and any unlisted type is
        // returned unchanged. Types 1 and 8 are resolved further from their placeholder types, and
        // a placeholder combination not listed gives -1.
        LayoutRecord layoutAttrs=shape.getLayoutRecord();
        int type=layoutAttrs.getType();
        // Each base starts a run of consecutive results: groupBase covers 6 to 7, pairBase 8 to
        // 11, and chartBase 12 to 19.
        int groupBase=6;
        int pairBase=8;
        int chartBase=12;
        switch(type){
            case 0:
                return 0;
            case 1:{
                int dir=layoutAttrs.getPlaceholderType(1);
                if(dir==14) {
                    return 2;
                }
                if(dir==18) {
                    return 4;
                }
                if(dir==22) {
                    return groupBase+1;
                }
                if(dir==21) {
                    return chartBase;
                }
                if(dir==24) {
                    return chartBase+1;
                }
                if(dir==20) {
                    return chartBase+7;
                }
                return -1;
            }
            case 7:
                return 1;
            case 8:{
                // Type 8 checks the placeholder pair in order; for example placeholders 22 and 18
                // give pairBase+2 = 10, while 18 and 22 give pairBase+3 = 11.
                int dir=layoutAttrs.getPlaceholderType(1);
                int plotIdx=layoutAttrs.getPlaceholderType(2);
                if(dir==14&&plotIdx==14) {
                    return 3;
                }
                if(dir==14&&plotIdx==22) {
                    return pairBase;
                }
                if(dir==22&&plotIdx==14) {
                    return pairBase+1;
                }
                if(dir==22&&plotIdx==18) {
                    return pairBase+2;
                }
                if(dir==18&&plotIdx==22) {
                    return pairBase+3;
                }
                if(dir==14&&plotIdx==24) {
                    return chartBase+2;
                }
                if(dir==24&&plotIdx==14) {
                    return chartBase+3;
                }
                if(dir==14&&plotIdx==20) {
                    return chartBase+4;
                }
                if(dir==20&&plotIdx==14) {
                    return chartBase+5;
                }
                return -1;
            }
            case 16:
                return groupBase;
            case 17:
                return 5;
            case 18:
                return chartBase+6;
            default:
                return type;
        }
    }

    @Override
    public SelectionSource getLayout() {
        // Returns null for layouts and notes; a presentation slide gets a new wrapper around its
        // layout.
        if(!shape.isPresentation()){
            return null;
        }
        return new ShapeSelection(((PresentationSlide)shape).getLayout());
    }

    @Override
    public ChangeListener2 getNotes() {
        if(!shape.isPresentation()){
            return null;
        }
        ShapeCollection group=((PresentationSlide)shape).getNotes();
        // When the slide has no notes page yet, one is created at this slide's index, so calling
        // this method can change the document.
        if(group==null){
            document.getFirstObject();
            group=document.createNotes(document.indexOf(this.shape));
        }
        return new ShapeSelection(group);
    }

    @Override
    public int getNumber() {
        // getNumber comes from the slide's own index, while getPosition is its place in the
        // document's slide list; the two are not assumed to be equal.
        return shape.getIndex();
    }

    @Override
    public int getPosition() {
        return document.indexOf(shape);
    }

    @Override
    public int getAbsolutePosition() {
        // For example, a slide at list position 3 in a document with slide offset 1 reports 4.
        return document.indexOf(shape)+document.getSlideOffset();
    }

    @Override
    public Binder getTransition() {
        // Copies the slide's transition settings into a new ViewState; later changes to it reach
        // the slide only through setTransition.
        ViewState viewState=new ViewState(document, shape);
        viewState.setTransitionEffect(shape.getTransition());
        viewState.setTransitionSpeed(shape.getTransitionSpeed());
        // The value from getColorOpacity is stored as the transition direction, and setTransition
        // writes it back through setColorOpacity.
        viewState.setTransitionDirection(shape.getColorOpacity());
        viewState.setAdvanceOnClick(shape.getAdvanceOnClick());
        viewState.setAdvanceAfterTime(shape.getAdvanceAfterTime());
        viewState.setTransitionSound(shape.getTransitionSound());
        viewState.setLoopSound(shape.getLoopSound());
        viewState.setAdvanceTime(shape.getAdvanceTime());
        viewState.setTransitionDuration(shape.getTransitionDuration());
        viewState.setTransitionOption(shape.getTransitionOption());
        int soundID=shape.getTransitionSound();
        NavigationPanel navigationPanel=shape.getDocument().getSystemContext().getFrame().navigationPanel;
        // Showing task panel 517 is a visible side effect of reading; the sound name is filled in
        // only when that panel is a SlideEffectPanel, otherwise it stays unset.
        navigationPanel.showLeft(517, true);
        ITaskPanel panel=navigationPanel.getTaskPanel(517);
        if(panel instanceof SlideEffectPanel){
            SlideEffectPanel animationPanel1=(SlideEffectPanel)panel;
            String s=animationPanel1.getSoundName(soundID);
            viewState.setSoundName(s);
        }
        return viewState;
    }

    @Override
    public void setTransition(Binder value) {
        // The value must be a ViewState, such as one returned by getTransition; any other Binder
        // fails this cast.
        ViewState viewState=(ViewState)value;
        shape.setTransitionEffect(viewState.getTransitionEffect());
        shape.setTransitionSpeed(viewState.getTransitionSpeed());
        shape.setColorOpacity(viewState.getTransitionDirection());
        shape.setAdvanceOnClick(viewState.getAdvanceOnClick());
        shape.setAdvanceAfterTime(viewState.getAdvanceAfterTime());
        // This raw sound value is overwritten below whenever the state carries a non-empty sound
        // name.
        shape.setTransitionSound(viewState.getTransitionSound());
        shape.setLoopSound(viewState.getLoopSound());
        shape.setAdvanceTime(viewState.getAdvanceTime());
        shape.setTransitionDuration(viewState.getTransitionDuration());
        shape.setTransitionOption(viewState.getTransitionOption());
        NavigationPanel navigationPanel=shape.getDocument().getSystemContext().getFrame().navigationPanel;
        String soundName=viewState.getSoundName();
        ITaskPanel panel=navigationPanel.getTaskPanel(517);
        // A null or empty sound name leaves the sound value copied above and does not open the
        // panel.
        if(soundName!=null&&soundName.length()>0){
            navigationPanel.showLeft(517, true);
            panel=navigationPanel.getTaskPanel(517);
            if(panel instanceof SlideEffectPanel){
                SlideEffectPanel animationPanel1=(SlideEffectPanel)panel;
                int index=animationPanel1.indexOfSound(soundName);
                String[] sounds=animationPanel1.getSoundPaths();
                // Sound values put the built-in IDs first and the panel's sound paths after them.
                // For example, with 10 built-in IDs a name found at index 2 gives 12, and a name
                // not found gives the last path, 10 + paths - 1.
                int m=SoundList.SND_ID.length;
                if(index==-1){
                    shape.setTransitionSound(m+sounds.length-1);
                } else{
                    shape.setTransitionSound(index+m);
                }
                // The panel's full sound path list is also stored on the document.
                document.setStringProperties(sounds);
            }
        }
        // Uses the panel fetched again after showLeft when a sound name was given, or the one
        // fetched before otherwise.
        if(panel!=null){
            panel.hasBeenAdded();
        }
        applyAction(113);
    }

    @Override
    public BinderManager getAnimations() {
        return this;
    }

    @Override
    public void moveTo(int index) {
        // The old position is read before the move and passed to both the move and the z-order
        // update.
        int soPos=document.indexOf(shape);
        document.moveSlides(new int[]{soPos}, index);
        AttrApplier.applyZOrder(document, new int[]{soPos}, index);
        document.setActionSink(new SlideEvent(document, 106));
    }

    @Override
    public void select() {
        // Selects by the slide's current list position, then posts the event so views follow the
        // new selection.
        int index=document.indexOf(shape);
        document.selectSlide(index);
        document.setActionSink(new SlideEvent(document, 105));
    }

    @Override
    public void applyFormat(AttributeSink value) {
        AttrTable attrs=document.getDocumentContext().getSharedData().getAttrTable();
        // The value must be a FormatAttributes; the int returned for it is stored as the slide's
        // attribute index.
        int doFlags=StyleUtils.applyStyleFlags((FormatAttributes)value, attrs, 268435479);
        shape.setAttributeIndex(doFlags);
        applyAction(121);
    }

    @Override
    public void setColorScheme(ChartModel format) {
        // Builds a palette from the scheme's colors and makes it the slide's active palette.
        shape.setColorPalette(new ColorPalette(format.getColors()));
        applyAction(114);
    }

    @Override
    public void applyDesign(BinderImpl target) {
        // The target's source must be a ShapeSelection wrapping a SlideLayout, and this wrapper
        // must wrap a PresentationSlide.
        SelectionSource dsource=target.getSource();
        SlideLayout actualRegion=(SlideLayout)((ShapeSelection)dsource).shape;
        // A layout from another document is copied and pasted into this one first, and the first
        // pasted layout is used, so the slide never points at a layout owned by a different
        // document.
        if(((ShapeSelection)dsource).document!=document){
            ClipCopier copier=ClipCopier.getInstance();
            ClipItem clip=copier.copy(0, ((ShapeSelection)dsource).document,
                    new SlideLayout[]{(SlideLayout)((ShapeSelection)dsource).shape});
            SlideLayout[] shapes=PasteHandler2.getInstance().paste(clip,
                    document.getMediator(), document, new CompoundEdit(), false);
            actualRegion=shapes[0];
        }
        ((PresentationSlide)shape).setLayoutModel(actualRegion);
        applyAction(101);
    }

    @Override
    public void setLocked(boolean lock) {
        // Locking is stored as the inverse, editable = !lock.
        shape.setEditable(!lock);
        applyAction(121);
    }

    @Override
    public PropertySource getHeaderFooter(int typeIdx) {
        PropertySet attrs=new PropertySet();
        // Type 1 on a presentation slide reads from its notes page, creating one if needed; type 0
        // on a notes page reads from the slide that owns it; any other case reads this slide model
        // itself.
        SheetModel actualShape=shape;
        if(typeIdx==1&&actualShape.isPresentation()){
            actualShape=((PresentationSlide)shape).getNotes();
            if(actualShape==null){
                document.getFirstObject();
                actualShape=document.createNotes(document.indexOf(this.shape));
            }
        }else if(typeIdx==0&&actualShape.isNotes()){
            actualShape=((ShapeCollection)actualShape).getOwnerNode();
        }
        // Flag slots are 0 date, 1 slide number, 2 footer, 3 header, and text slots are 0 date, 1
        // footer, 2 header; setHeaderFooter reads the same slots.
        attrs.setFlagAt(actualShape.isDateShown(), 0);
        attrs.setFlagAt(actualShape.isSlideNumberShown(), 1);
        attrs.setFlagAt(actualShape.isFooterShown(), 2);
        attrs.setFlagAt(actualShape.isHeaderShown(), 3);
        attrs.setText(actualShape.getDateText(), 0);
        attrs.setText(actualShape.getFooterText(), 1);
        attrs.setText(actualShape.getHeaderText(), 2);
        attrs.setLevel(actualShape.getDateFormat());
        attrs.setFlag(actualShape.isHiddenOnTitle());
        return attrs;
    }

    @Override
    public void setHeaderFooter(PropertySource value) {
        SheetModel actualShape=shape;
        // When this wraps a notes page, the values are written to the document's first object
        // rather than to the notes page.
        if(shape.isNotes()){
            actualShape=document.getFirstObject();
        }
        actualShape.setDateShown(value.isFlagAt(0));
        actualShape.setSlideNumberShown(value.isFlagAt(1));
        actualShape.setFooterShown(value.isFlagAt(2));
        actualShape.setHeaderShown(value.isFlagAt(3));
        actualShape.setDateText(value.getText(0));
        actualShape.setFooterText(value.getText(1));
        actualShape.setHeaderText(value.getText(2));
        actualShape.setDateFormat(value.getLevel());
        actualShape.setHiddenOnTitle(value.isFlag());
        applyAction(112);
        // Repaints everything, since header and footer text can show on many slides.
        document.getSystemContext().repaintAll();
    }

    @Override
    public ChartPreviewModel getTextPointer() {
        // Returns the same pointer over the slide's cached objects as getObjectPointer.
        return getObjectPointer();
    }

    @Override
    public void addColorScheme(Color[] colors) {
        // Adds the palette to the slide's list without making it active; applyColorScheme selects
        // one by index.
        shape.addColorPalette(new ColorPalette(colors));
    }

    @Override
    public void applyColorScheme(int formatIdx) {
        shape.applyColorPalette(formatIdx);
    }

    @Override
    public int getColorSchemeCount() {
        return shape.getColorPalettes().length;
    }

    @Override
    public ChartModel getColorSchemeAt(int index) {
        ColorPalette[] formats=shape.getColorPalettes();
        // Indexes outside 0 to count-1 throw IllegalArgumentException instead of returning null.
        if(index>=0&&index<formats.length){
            return new SlideColorScheme(formats[index], shape.getTheme());
        }
        throw new IllegalArgumentException("index");
    }

    @Override
    public ColorListSource getColorSchemes() {
        return this;
    }

    @Override
    public String getLayoutName() {
        // Assumes the wrapped model is a SlideLayout; the cast fails for any other model.
        return ((SlideLayout)shape).getName();
    }

    @Override
    public void setLayoutName(String data) {
        ((SlideLayout)shape).setText32744(data);
    }

    @Override
    public ShapeSequence getAnimation() {
        AnimationItemList aList=shape.getAnimationList();
        // Uses the total animation count as the index argument, whereas getAnimationAt passes the
        // caller's value.
        return new ShapeRange(aList, getAnimationCount());
    }

    @Override
    public ShapeSequence getAnimationAt(int type) {
        AnimationItemList aList=shape.getAnimationList();
        return new ShapeRange(aList, type);
    }

    @Override
    public int getAnimationCount() {
        AnimationItemList aList=shape.getAnimationList();
        // The total is the scheme's effect count plus the list's slot count.
        return aList.getScheme().getEffectCount()+aList.getSlotCount();
    }

    @Override
    public void selectAnimation(int param) {
    }

    @Override
    public void applyAnimationEffect(int id, int param) {
        NavigationPanel panel= shape.getDocument().getSystemContext().getFrame().navigationPanel;
        // Task panel 515 is shown first so that it exists before it is cast to SlideAnimationPanel
        // and given the effect.
        panel.showLeft(515, true);
        SlideAnimationPanel animationPanel=(SlideAnimationPanel)panel.getTaskPanel(515);
        animationPanel.applyEffect(id, param);
    }

    @Override
    public int getPageWidth() {
        return shape.getPageWidth();
    }

    @Override
    public int getPageHeight() {
        return shape.getPageHeight();
    }

    @Override
    public PointerResult getTextRange(SelectionPointer ppointer, long offset, long width) {
        // Pointer rules shared by the four text methods below: the pointer must be a ShapeObject
        // holding exactly one non-null object whose content is TextContent; otherwise this returns
        // null.
        ShapeObject pp=(ShapeObject)ppointer;
        ISolidObject[] items=pp.getObjects();
        if(items==null||items.length!=1||items[0]==null) {
            return null;
        }
        SolidContentInterface target=items[0].getDataByPointer();
        if(target instanceof TextContent){
            TextContent text=(TextContent)target;
            TextEditor entry=text.getEditor();
            // Offsets count from the start of the text in its editing document; for example, start
            // 100, offset 5 and width 3 ask for positions 105 to 108.
            long start=text.getContent().getStart(entry.getDocument());
            start+=offset;
            // Handler 3 of the editing document is cast to CommentSorter and used for the lookup.
            CommentSorter commentSorter=(CommentSorter)entry.getDocument().getHandler(3);
            long end=start+width;
            ISolidObject range=commentSorter.getObjectAt(entry, start, end);
            // The result wraps the single object found in the range, with mode 2.
            return new ShapeObject(entry.owner, document.getMediator(), new ISolidObject[]{range}, 2);
        }
        return null;
    }

    @Override
    public void deleteText(SelectionPointer ppointer, long offset) {
        ShapeObject pp=(ShapeObject)ppointer;
        ISolidObject[] items=pp.getObjects();
        if(items==null||items.length!=1||items[0]==null) {
            return;
        }
        SolidContentInterface target=items[0].getDataByPointer();
        if(target instanceof TextContent){
            TextContent text=(TextContent)target;
            TextEditor entry=text.getEditor();
            long caretPos=text.getContent().getStart(entry.getDocument());
            caretPos+=offset;
            CommentSorter commentSorter=(CommentSorter)entry.getDocument().getHandler(3);
            // Removes exactly one character at text start + offset; pointers that fail the checks
            // above are ignored silently.
            commentSorter.delete(caretPos, 1L);
        }
    }

    @Override
    public PointerResult getObjectsAt(SelectionPointer ppointer, long offset) {
        ShapeObject pp=(ShapeObject)ppointer;
        ISolidObject[] items=pp.getObjects();
        if(items==null||items.length!=1||items[0]==null) {
            return null;
        }
        SolidContentInterface target=items[0].getDataByPointer();
        if(target instanceof TextContent){
            TextContent text=(TextContent)target;
            TextEditor entry=text.getEditor();
            long start=text.getContent().getStart(entry.getDocument());
            start+=offset;
            CommentSorter commentSorter=(CommentSorter)entry.getDocument().getHandler(3);
            // Looks at a range one position wide at the offset and returns null when nothing is
            // found there.
            long end=start+1;
            ISolidObject[] range=commentSorter.getObjectsIn(entry, start, end);
            if (range != null) {
                return new ShapeObject(entry.owner, document.getMediator(), range, 2);
            }
        }
        return null;
    }

    @Override
    public int getObjectCount(SelectionPointer ppointer) {
        ShapeObject pp=(ShapeObject)ppointer;
        ISolidObject[] items=pp.getObjects();
        if(items==null||items.length!=1||items[0]==null) {
            return 0;
        }
        SolidContentInterface target=items[0].getDataByPointer();
        if(target instanceof TextContent){
            TextContent text=(TextContent)target;
            TextEditor entry=text.getEditor();
            // Counts objects across the whole text, from its start to its end, and returns 0 when
            // the pointer fails the checks or nothing is found.
            long start=text.getContent().getStart(entry.getDocument());
            long end=text.getContent().getEnd(entry.getDocument());
            CommentSorter commentSorter=(CommentSorter)entry.getDocument().getHandler(3);
            ISolidObject[] range=commentSorter.getObjectsIn(entry, start, end);
            if(range!=null) {
                return range.length;
            }
        }
        return 0;
    }

    @Override
    public void moveToSection(String sheetName) {
        // Assumes the wrapped model is a PresentationSlide and passes it as a one-element array.
        document.getSlideOperations().moveToSection(sheetName, new PresentationSlide[]{(PresentationSlide)this.shape});
    }

    @Override
    public void copy() {
        // Copy, cut and delete act on this slide's current list position, with a count of 1 where
        // one is taken.
        document.getSlideOperations().copySlides(document.indexOf(shape), 1);
    }

    @Override
    public void cut() {
        document.getSlideOperations().cutSlides(document.indexOf(shape), 1);
    }

    @Override
    public void delete() {
        document.getSlideOperations().deleteSlide(document.indexOf(shape));
    }

    @Override
    public LineChain duplicate() {
        int pos=document.indexOf(shape);
        document.getSlideOperations().duplicateSlide(pos);
        // The duplicate is read from the position right after the original and returned in a
        // one-item group.
        SheetModel shape=document.getSlide(pos+1);
        ChangeListener2 source=new ShapeSelection(shape);
        return new SelectionGroup(new ChangeListener2[]{source}, document);
    }

    @Override
    public ChangeListener2[] getItems() {
        // Lets a single slide act as a selection of one, matching the count of 1 below.
        return new ChangeListener2[]{this};
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public boolean equals(Object source){
        // Two wrappers are equal when they wrap the same slide object; for any other argument
        // Object.equals applies, which returns false because the argument cannot be this.
        if(source instanceof ShapeSelection){
            if(shape==((ShapeSelection)source).shape){
                return true;
            }
            return false;
        }
        return super.equals(source);
    }

    @Override
    public boolean isModified() {
        return shape.isModified();
    }

    @Override
    public String getNotesText() {
        // Non-presentation models have no notes text, so they return an empty string and ignore
        // writes.
        if(shape instanceof PresentationSlide){
            return ((PresentationSlide)shape).getNotesText(true);
        }
        return "";
    }

    @Override
    public void setNotesText(String value) {
        if(shape instanceof PresentationSlide){
            ((PresentationSlide)shape).setNotesText(value);
        }
    }

    @Override
    public void setFlags(int type) {
        flags=type;
    }

    @Override
    public int getFlags() {
        return flags;
    }

    @Override
    public void saveAsPresentation(Workbook2 book, String path, boolean over, boolean perCSave) throws Exception {
        // Returns silently when the workbook or path is null, or when the target file exists and
        // overwriting is off.
        if(book==null||path==null) {
            return;
        }
        int idx=getNumber();
        // Pads the 1-based slide number to at least three digits, so slide index 4 becomes "005".
        String shapeName=String.valueOf(idx+1).trim();
        // Pad the slide number to three digits.
        int nameLen=shapeName.length();
        while(nameLen<3){
            shapeName="0"+shapeName;
            nameLen++;
        }
        String name=book.getFileName();
        // The extension is dropped only when a dot appears after the first character; for example
        // "deck.pptx" with slide index 4 becomes "deck_005.pptx" in the given directory.
        int p=name.lastIndexOf(".");
        if(p>0) {
            name=name.substring(0, p);
        }
        name=name.concat("_");
        name=name.concat(shapeName);
        name=name.concat(".pptx");
        String fn=path.concat(File.separator);
        fn=fn.concat(name);
        File f=new File(fn);
        if(!over&&f.exists()){
            return;
        }
        // The writer is given this slide's index, so only that slide is written to the new
        // package.
        OoxmlPackageWriter writer = new OoxmlPackageWriter(
                document.getOwner(),
                2,
                fn,
                idx
        );
        writer.save(document, f, fn);
    }

    public SheetModel getShape() {
        return shape;
    }

    @Override
    public String exportThumbnail() {
        // The image takes the document's slide size, not a size chosen by the caller as in
        // exportImage.
        Dimension dim= document.getSlideSize();
        int w=dim.width;
        int h=dim.height;
        BufferedImage bufferedImage=new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        String h3= AppPaths.getPath(6);
        // The Temp/ole folder under application path 6 is created if it is missing.
        String path=h3+File.separatorChar+"Temp"+File.separatorChar+"ole"+File.separatorChar;
        if(!new File(path).exists()){
            DocumentFileKit.ensureDirectory(path);
        }
        // The file name is "s" plus the current time in milliseconds plus the extension at
        // FormatTable index 4.
        path=path+"s"+System.currentTimeMillis()+ FormatTable.extensions[4];
        File file=new File(path);
        SlideUtils.exportImage(getShape(), w, h, bufferedImage, DocumentFileKit.openFile(file));
        // Returns the full path of the written file so the caller can open it.
        return path;
    }
}
