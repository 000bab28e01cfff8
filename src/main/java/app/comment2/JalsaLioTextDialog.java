/*
 * Edits the text of a JalsaLio shape in an undecorated, resizable, non-modal dialog that holds a
 * document editor. The constructor reads a node list (view type, maximum count, items), builds the
 * component tree, registers the dialog as handler in the context's view 59 and starts a refresh
 * timer. doLayout positions every child by hand, including a fallback that hides the description
 * area and moves its text into a wrapped tooltip when the dialog is too short. The shape layer
 * keeps the dialog in step with the canvas through invoke, invokeWithArgs, query and update, which
 * share static state in CommentManager and the static current field. closeDialog releases the
 * lists, listeners, timer and canvas clip bounds.
 */
package app.comment2;

import emo.ebeans.EBeanUtilities;
import app.jalsalio.JalsaLioData;
import emo.ebeans.EDialog;
import emo.ebeans.ELabel;
import emo.ebeans.EMenuItem;
import emo.ebeans.EPanel;
import emo.ebeans.ETextArea;
import emo.ebeans.InstantBar;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.ShapeContextMenu;

import app.doc.util.TextEditor;
import app.editor.input.AutoFormatAction;
import app.editor.input.DocumentPane;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.view.layout.SheetContext;
import app.shape.GroupShape2;
import app.shape.JalsaLioShape;
import app.layout4.ShapeHandler;
import app.layout4.ShapeHandlerPair;
import app.layout4.ShapeSelectionHandler;
import app.layout4.JalsaLioEditor;
import app.jalsalio.style.JalsaLioTextBuilder;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import ui.LayoutMetrics;
import ui.layout.metrics.s.ListMetrics;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Implements ShapeHandler so the shape layer can call invoke, invokeWithArgs, query and update on
 * it. It listens to its own mouse events to move and resize the undecorated window, and as an
 * ActionListener it handles both the close button and the refresh timer, telling them apart by
 * event source.
 */
public class JalsaLioTextDialog extends EDialog implements ActionListener,MouseListener,MouseMotionListener,ShapeHandler{
    private Container contentPane;
    private EPanel titlePanel;
    private ELabel header;
    private EMenuItem closeButton;
    private EditorPanel scrollContainer;
    private JScrollPane scrollPane;
    protected TextEditor canvasEditor;
    private ELabel titleLabel;
    private ELabel titleOrod;
    private ETextArea tooltipArea;
    protected EPanel canvasPanel;
    protected SideBarPanel sideBar;
    /**
     * Starts as the canvas's isNoClip value and is reset whenever setCanvas runs. A completed
     * resize clears it after clip bounds are stored. While it stays true, each timer tick may stop
     * main-window editing.
     */
    transient boolean chartNeedsSave;
    private FocusHandler focusTracker;
    /**
     * Offset of the mouse-press point from the dialog's top-left corner on screen. The move zone
     * uses it so the window keeps the same grab point under the pointer.
     */
    private Point dragOffset;
    private Point mousePoint;
    AppContext2 context;
    /**
     * Element 0 of the node list. 0 means no side bar and no pending-object vector. Any other
     * value creates both, but doLayout positions the side bar only when this is 1.
     */
    private int viewType;
    /**
     * Element 1 of the node list. When it is positive, buildDescriptionText swaps the normal
     * description for an over-limit message once more top-level items exist than this count. 0
     * turns the check off.
     */
    private int maxCount;
    /**
     * Element 2 of the node list, a list of JalsaLioItem. Null when no node list was given. It is
     * cleared and dropped on close.
     */
    protected ArrayList items;
    private CommentMarker selectionState;
    protected Vector pendingObjects;
    private Point2D anchorPoint;
    /**
     * The dialog most recently constructed. It is cleared in closeDialog. Many invoke branches act
     * on this instance rather than on this, so the handler and the visible dialog are expected to
     * be the same object.
     */
    public static JalsaLioTextDialog current;
    private int positionId = -1;
    /**
     * Resize or move zone under the pointer, from CommentManager.getResizeHandle. mouseDragged
     * treats 9 as move and the others as edges or corners: 1 top-left, 2 top, 3 top-right, 4
     * right, 5 bottom-right, 6 bottom, 7 bottom-left, 8 left. Any other value does nothing.
     */
    private int cursorZone = 0;
    boolean dragging;
    private JalsaLioShape jalsaLioCanvas;
    /**
     * Canvas the dialog was last shown for. setVisible fills it on first use. Type 16 in invoke
     * compares it with jalsaLioCanvas to decide whether to turn function state 902 off when the
     * canvas goes away.
     */
    private JalsaLioShape lastCanvas;
    private boolean overLimit ;
    /**
     * Started in the constructor and stopped in closeDialog. Its events reach actionPerformed,
     * which recognises them by comparing the event source with this field.
     */
    private Timer refreshTimer;
    /**
     * Set on every drag step that hits a zone and reset when the zone matches nothing.
     * mouseReleased reads it to decide whether the new bounds become the canvas clip bounds.
     */
    private boolean resized;
    private int pendingCount = 0;

    /**
     * Convenience form with no anchor point. The dialog keeps its default location, and the
     * position id comes from the canvas itself.
     */
    public JalsaLioTextDialog(Frame owner, AppContext2 context, ArrayList handle,JalsaLioShape canvas){
        this(owner, context, handle, null, canvas, canvas.getPositionID());
    }

    /**
     * The node list, when given, must hold an Integer view type at index 0, an Integer maximum
     * count at index 1 and an ArrayList of items at index 2. Null gives a plain view with no
     * items. trueCenter, when given, fixes where the window opens. The canvas must not be null
     * because its noClip flag is read at once.
     */
    public JalsaLioTextDialog(Frame owner, AppContext2 context, ArrayList node, Point2D trueCenter, JalsaLioShape canvas,int positionID) {
        super(owner, false);
        this.context = context;
        viewType = node != null ? (Integer) node.get(0) : 0;
        jalsaLioCanvas = canvas;
        positionId = positionID;
        chartNeedsSave =canvas.isNoClip();
        // The plain view clears the shared active-type list. Other views need the pendingObjects
        // vector, which refreshFromList and closeDialog later empty.
        if (viewType == 0) {
            CommentManager.activeTypes = null;
        } else {
            pendingObjects = new Vector();
        }

        maxCount = node != null ? (Integer) node.get(1) :0;
        items = node != null ? (ArrayList) node.get(2) : null;
        // The window is shifted left by its default width so its right edge sits at the centre's
        // x. Example: a centre x of 500 with a default width of 300 places the left edge at 200,
        // with the top at the centre's y.
        if (trueCenter != null) {
            anchorPoint = new Point();
            anchorPoint.setLocation(trueCenter.getX() - ListMetrics.defaultWidth, trueCenter.getY());
        }

        // Both static references are set before buildLayout, so the shared manager state and
        // current already point at this dialog while the editor is built and filled.
        CommentManager.host =this;
        JalsaLioTextDialog.current =this;

        buildLayout();
        registerHandler();
        dragging = false;
        // The timer gets this dialog as owner and listener. Its ticks drive the stopEditing check
        // in actionPerformed until closeDialog stops it.
        refreshTimer = new RefreshTimer(this, 300, this);
        refreshTimer.start();
    }

    /**
     * Builds the component tree: titlePanel holds the header, the close button, scrollContainer
     * (title label, titleOrod and the description area) and a scroll pane around canvasPanel (the
     * editor, plus a side bar for non-plain views). Sizes here are only starting values because
     * doLayout sets every bound.
     */
    void buildLayout(){
        this.setUndecorated(true);
        this.setResizable(true);
        //动态变化
        double viewScale = this.context.getShapeMediator().getView().getViewScale();
        // The height follows the canvas's shown bounds, plus 12, scaled by the view and floored at
        // LayoutMetrics.minHeight. Example: a shown height of 188 at scale 1.5 gives (188+12)*1.5
        // = 300. Case 20 of invoke repeats this formula.
        this.setSize(ListMetrics.defaultWidth, Math.max((int)((float)(jalsaLioCanvas.getShowBounds(8).height +12)*viewScale), LayoutMetrics.minHeight));
        this.setPreferredSize(this.getSize());
        if(anchorPoint != null){
            this.setLocation((int)anchorPoint.getX(),(int)anchorPoint.getY());
        }
        contentPane = this.getContentPane();
        // A null layout means no layout manager moves anything, so doLayout must place each child
        // after every size change.
        contentPane.setLayout(null);
        titlePanel = new EPanel();
        titlePanel.setBorder(BorderFactory.createEtchedBorder());
        contentPane.add(titlePanel);
        header = new ELabel("在此处键入文字");
        titlePanel.add(header);
        closeButton = EMenuItem.create(null, context.iconSet.getIcon(49), "关闭", 0, 32768, 5243008);
        closeButton.setPreferredSize(LayoutMetrics.headerHeight, LayoutMetrics.headerHeight);
        titlePanel.add(closeButton);
        scrollContainer = new EditorPanel(this, null);
        titleLabel = new ELabel(this.getTitleText());
        scrollContainer.add(titleLabel);
        titleOrod = new ELabel();
        scrollContainer.add(titleOrod);
        String o = this.buildDescriptionText();
        tooltipArea = new ETextArea();
        tooltipArea.setFont(UIConstants.FONT);
        tooltipArea.setEditable(false);
        tooltipArea.setAutoscrolls(false);
        tooltipArea.setFocusable(false);
        tooltipArea.setOpaque(false);
        tooltipArea.setText(o);
        scrollContainer.add(tooltipArea);
        titlePanel.add(scrollContainer);
        canvasPanel = new EPanel(null);
        // Editor type 28 is the same value isJalsaLioInvoked checks to recognise this editor as
        // the invoker of a context menu or instant bar.
        canvasEditor = new DocumentPane(28);
        canvasEditor.setEditorMode(28);
        ((EditState)canvasEditor.getEditState()).setDialog(this);
        canvasPanel.add(canvasEditor);
        if(this.viewType != 0){
            sideBar = new SideBarPanel(null);
            canvasPanel.add(sideBar);
        }
        canvasEditor.getDocument().setProperty(5, true);
        // The default style is applied across the whole document, from offset 0 to its current
        // area length, before any items are inserted. Later text therefore starts from that style.
        long p = canvasEditor.getDocument().getAreaLength(0L);
        canvasEditor.caretStyleC(CommentManager.getDefaultStyle(canvasEditor), 0L, p, true);
        scrollPane =  EBeanUtilities.getPane(canvasPanel, 48);
        // The values 30 and 20 are the standard Swing AS_NEEDED policies, so both bars appear only
        // when the content overflows. Each wheel or arrow step scrolls 75 pixels.
        scrollPane.setHorizontalScrollBarPolicy(30);
        scrollPane.setVerticalScrollBarPolicy(20);
        scrollPane.getVerticalScrollBar().setUnitIncrement(75);
        titlePanel.add(scrollPane);
        CommentManager.clearCursor(canvasEditor);
        closeButton.addActionListener(this);
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        // The focus handler is made once and reused. hasFocus reports its focused flag, and
        // closeDialog detaches it from the editor.
        if(this.focusTracker==null){
            this.focusTracker = new FocusHandler(this);
        }
        canvasEditor.addFocusListener(this.focusTracker);
        // The editor is filled from the items and maximum count, then laid out at once. The
        // deferred FocusRunnable runs after the pending events, once the window has real bounds.
        CommentManager.rebuildItems(canvasEditor, items, maxCount, true);
        doLayout();
        scheduleLayout();

    }

    public void scheduleLayout() {
        SwingUtilities.invokeLater(new FocusRunnable(this));
    }

    /**
     * Recomputes every child's bounds from the current dialog size, so it runs after construction,
     * resizes, content refreshes, auto-format and auto-number. The description area either shows
     * in full under the title or, when space is short, is hidden and replaced by a tooltip on
     * titleOrod.
     */
    @Override
    public void doLayout() {
        super.doLayout();
        int width = this.getWidth();
        int height = this.getHeight();
        int width1 = width - 2*LayoutMetrics.sideMargin;
        EBeanUtilities.setBounds(this.titlePanel, this.contentPane, 0, 0, width, height);

        EBeanUtilities.setBounds(this.header, this.titlePanel,LayoutMetrics.leftInset,LayoutMetrics.topGap, width1, LayoutMetrics.headerHeight);

        EBeanUtilities.setBounds(this.closeButton, this.titlePanel, width - LayoutMetrics.topGap - LayoutMetrics.headerHeight,
                LayoutMetrics.topGap, LayoutMetrics.headerHeight, LayoutMetrics.headerHeight);
        // titleLabel and titleOrod share the same box, and only one of them is meant to show.
        // Variable a is the left inset, b is the running height of scrollContainer and c is the
        // inner width.
        int a = LayoutMetrics.labelInset, b = a, c = width1;
        EBeanUtilities.setBounds(this.titleLabel, this.scrollContainer,a,b, c, LayoutMetrics.lineHeight);
        EBeanUtilities.setBounds(this.titleOrod, this.scrollContainer,a,b, c, LayoutMetrics.lineHeight);

        b+=LayoutMetrics.lineHeight;
        String tooltipText = tooltipArea.getText();
        // The line count needs width, plus 5 pixels of slack, divided by c, plus 0.05, rounded up.
        // Example: a text width of 395 in a box 200 wide gives 400/200 + 0.05 = 2.05, so 3 lines.
        // Because of the 0.05, an exact fit still reserves an extra line.
        double TextLen = EBeanUtilities.getTextWidth(tooltipText,UIConstants.FONT,0,32);
        double textLen = TextLen + 5.0;
        double lineNum = Math.ceil(textLen/c + 0.05f);

        int labelHeight = (int) lineNum*LayoutMetrics.lineHeight;

        // The estimated room left for the editor after the header, the gaps, the title line, the
        // description lines and one more line. Below ListMetrics.minTextHeight the compact mode is
        // used.
        int scrollHeight = height - LayoutMetrics.topGap - LayoutMetrics.headerHeight -LayoutMetrics.topGap -LayoutMetrics.bottomGap - LayoutMetrics.labelInset
                -LayoutMetrics.lineHeight -labelHeight - LayoutMetrics.lineHeight -LayoutMetrics.bottomGap;

        boolean wid = scrollHeight<ListMetrics.minTextHeight;
        if(wid){
            //显示titleOrod,隐藏tooltipArea
            String o = titleLabel.getText();
            // The " ..." suffix marks compact mode. Checking it builds the tooltip only once per
            // switch, and the expand branch strips it again. Here o still holds the title without
            // the suffix, which the fixed-width title checks below rely on.
            if(!o.endsWith(" ...")) {
                titleLabel.setText(o+" ...");
                String tooltip = buildDescriptionText();
                char[] info= tooltip.toCharArray();
                StringBuffer strNotes = new StringBuffer();
                ArrayList keyWordNotes = new ArrayList();
                int lineNumber = 4;
                float lineWidth = 1*6;
                float totalWidth = 0; //全部的字的宽度
                // The first pass weighs characters: a space counts 0.125, either parenthesis 0.3,
                // the digits 1 and 2 count 0.8 and anything else 1. totalWidth is therefore in
                // rough full-width character units, not pixels.
                for(int i=0;i<info.length;i++){
                    if(String.valueOf(info[i]).equals(" ")){
                        totalWidth+=0.125;
                    }
                    else if((String.valueOf(info[i]).equals("("))||(String.valueOf(info[i]).equals(")"))){
                        totalWidth+=0.3;
                    }
                    else if((String.valueOf(info[i]).equals("1"))||(String.valueOf(info[i]).equals("2"))){
                        totalWidth+=0.8;
                    }
                    else{
                        totalWidth+=1;
                    }
                }

                // The line count starts at 4 and grows until total/n*1.05 differs from n by at
                // least 1 and at most 2.6. Example: total 40 gives n=4 a difference of 6.5, n=5 a
                // difference of 3.4, and n=6 a difference of exactly 1.0, so it stops at 6.
                while(Math.abs(totalWidth/lineNumber*1.05-lineNumber)<1||Math.abs(totalWidth/lineNumber*1.05-lineNumber)>(Double)2.6){
                    lineNumber++;
                }

                // The target line width is total/n rounded, but at least 6. If the remainder is
                // nonzero and at most 2.5, one unit is added so the short tail joins earlier
                // lines. Example: 40/6 rounds to 7, and 40 % 7 = 5 leaves it at 7.
                lineWidth = Math.round(totalWidth/lineNumber)<(float)6?(float)6:Math.round(totalWidth/lineNumber);
                lineWidth=totalWidth%lineWidth==0?lineWidth:( (totalWidth%lineWidth<=(Double)2.5) ? lineWidth+(float)1 :lineWidth);
                // These fixed widths override the computed width for specific layout titles. They
                // are matched against the exact title text, so they stop applying if the title
                // strings from JalsaLioTextBuilder change.
                if(String.valueOf(o).equals("水平项目符号列表")) {
                    lineWidth=(float)9;
                }
                if(String.valueOf(o).equals("公式")||String.valueOf(o).equals("表格列表")) {
                    lineWidth=(float)10;
                }
                if(String.valueOf(o).equals("射线维恩图")) {
                    lineWidth=(float)11;
                }
                if(String.valueOf(o).equals("分离射线")||String.valueOf(o).equals("循环矩阵")) {
                    lineWidth=(float)12;
                }

                float lineLength = 0;

                // The second pass uses the same weights and closes a line once its length exceeds
                // the target minus 0.5, including any overshoot. With a target of 7, seven
                // full-width characters reach 7 and close the line.
                for(int i=0;i<info.length;i++){
                    strNotes.append(info[i]);
                    if(String.valueOf(info[i]).equals(" ")){
                        lineLength+=0.125;
                    }
                    else if((String.valueOf(info[i]).equals("("))||(String.valueOf(info[i]).equals(")"))){
                        lineLength+=0.3;
                    }
                    else if((String.valueOf(info[i]).equals("1"))||(String.valueOf(info[i]).equals("2"))){
                        lineLength+=0.8;
                    }
                    else{
                        lineLength+=1;
                    }

                    if(((lineLength>lineWidth)&&(lineLength-lineWidth <0.5))||(lineWidth - lineLength<0.5)){
                        // If the next character is one of the listed Chinese punctuation marks and
                        // at least two characters follow, the current character is removed and i
                        // steps back. That character then opens the next line, so the punctuation
                        // does not start a line on its own.
                        if((i+2<info.length)&&(String.valueOf(info[i+1]).equals("、")||String.valueOf(info[i+1]).equals("，")||String.valueOf(info[i+1]).equals("。"))){
                            strNotes.deleteCharAt(strNotes.length()-1);
                            i--;
                        }
                        keyWordNotes.add(strNotes.toString());
                        strNotes = new StringBuffer();
                        lineLength = 0;
                    }
                }
                // Whatever is left after the last break becomes the final line, so no trailing
                // text is lost.
                if(strNotes.length() > 0){
                    keyWordNotes.add(strNotes.toString());
                }

                // Joins the lines with newline characters to form the tooltip text.
                String[] lines = (String[]) keyWordNotes.toArray(new String[keyWordNotes.size()]);
                String noteText = new String();
                for(int i=0;i<keyWordNotes.size();i++){
                    if(i!=0){
                        noteText+="\n";
                    }
                    noteText+=lines[i];
                }
                titleOrod.setToolTipText(noteText);
                titleOrod.setVisible(true);
            }
            // In compact mode the description area is hidden and b is not advanced, so
            // scrollContainer holds only the title row.
            tooltipArea.setVisible(false);
        }else{
            //显示tooltipArea,隐藏titleOrod
            String nl = titleLabel.getText();
            if(nl.endsWith(" ...")) {
                nl = nl.substring(0,nl.length()-" ...".length());
                titleLabel.setText(nl);   //显示titleLabel
                titleOrod.setVisible(false);
            }
            tooltipArea.setVisible(true);
            EBeanUtilities.setBounds(this.tooltipArea, this.scrollContainer, a, b, c-6, labelHeight);
            b += labelHeight - 4;
        }
        // scrollContainer is pinned to the bottom of the dialog and its height is b. The editor
        // area then gets the exact space between the header and this container.
        EBeanUtilities.setBounds(this.scrollContainer, this.titlePanel, LayoutMetrics.leftInset, height-LayoutMetrics.bottomGap-b, c, b);
        // Unlike the estimate above, this uses the real container height b, so the editor fills
        // the remaining space.
        scrollHeight = height - LayoutMetrics.bottomGap - b - LayoutMetrics.bottomGap - LayoutMetrics.topGap - LayoutMetrics.headerHeight - LayoutMetrics.topGap;
        this.canvasPanel.setPreferredSize(new Dimension(width1 - LayoutMetrics.scrollBarWidth, scrollHeight - LayoutMetrics.scrollBarWidth));
        // scrollWidth acts as a flag for the side-bar view. When it is 1, the editor is narrowed
        // by the side-bar width and moved right by it.
        int scrollWidth = viewType == 1 ? 1 : 0;
        int scrollWidth2 = scrollWidth == 0 ? c : c -ListMetrics.sideBarWidth;
        DocumentModel model = this.canvasEditor.getDocument();
        // The bottom of the last character of the first paragraph is compared with the visible
        // height. If the text reaches past it, the editor is narrowed by the scroll-bar width so
        // the as-needed vertical bar does not cover it.
        TextRun paragraph = model.getParagraphElement(0L);
        if(paragraph != null){
            long end = paragraph.getEndOffset(model)-1L;
            Rectangle rect = this.canvasEditor.getEditorUI().getCharBounds(end, this.canvasEditor.getCaret().isBack());
            if(rect.y+rect.height>scrollHeight){
                scrollWidth2 -=LayoutMetrics.scrollBarWidth;
            }
        }
        this.canvasEditor.setPreferredSize(new Dimension(scrollWidth2, scrollHeight));
        this.canvasEditor.setBounds(0, 0, scrollWidth2, scrollHeight);
        // Size and bounds are set both directly and through SelectionUtil.layoutEditor, so the
        // editor's text layout uses the same width and height as the component.
        SelectionUtil.layoutEditor(this.canvasEditor, 0L, scrollWidth2, scrollHeight);
        EBeanUtilities.setBounds(this.canvasEditor, this.canvasPanel, scrollWidth == 0?0:ListMetrics.sideBarWidth, 0, scrollWidth2, scrollHeight);
        if(scrollWidth!=0){
            this.sideBar.setPreferredSize(new Dimension(ListMetrics.sideBarWidth,scrollHeight));
            EBeanUtilities.added(this.sideBar, this.canvasPanel, 0, 0, ListMetrics.sideBarWidth, scrollHeight);
        }
        EBeanUtilities.setBounds(this.scrollPane, this.titlePanel,LayoutMetrics.leftInset,LayoutMetrics.topGap + LayoutMetrics.headerHeight + LayoutMetrics.topGap, c, scrollHeight);
        // After every bound is set, the shared manager adjusts the editor's content to the new
        // size.
        CommentManager.resizeLayout(this.canvasEditor);
    }

    /**
     * Without items, the text comes from JalsaLioTextBuilder, using the canvas layout flag plus 1
     * and its style type. With items, only those whose source style is 0 are counted. Example: a
     * maximum of 5 and 7 such items sets overLimit and returns the fixed over-limit message
     * instead of the description.
     */
    private String buildDescriptionText(){
        if(this.items == null) {
            int dataModelID = this.jalsaLioCanvas.getLayoutFlag()+1;
            int styleType = JalsaLioTextBuilder.getStyleType(dataModelID, this.jalsaLioCanvas.getJalsaLio_Type());
            return JalsaLioTextBuilder.getDescription(dataModelID,styleType);
        }
        else {
            int nodeNum = 0;
            for(int i = 0;i<this.items.size();i++){
                JalsaLioItem item = (JalsaLioItem)this.items.get(i);
                if(item.getSourceStyle()!=0)
                    continue;
                nodeNum++;
            }
            if(this.maxCount > 0 && nodeNum > this.maxCount)
                overLimit = true;
            else
                overLimit = false;

            if(overLimit){
                return "不会在此智能图形中显示以上标有红色“X”的项目，也不会将其保存。";
            }else {
                int dataModelID = this.jalsaLioCanvas.getLayoutFlag()+1;
                int styleType = JalsaLioTextBuilder.getStyleType(dataModelID, this.jalsaLioCanvas.getJalsaLio_Type());
                return JalsaLioTextBuilder.getDescription(dataModelID,styleType);
            }
        }
    }

    /**
     * Uses the same data-model id (layout flag plus 1) and style type as the description, so the
     * title and description always come from the same builder entry.
     */
    private String getTitleText() {
        int dataModelID = this.jalsaLioCanvas.getLayoutFlag()+1;
        int styleType = JalsaLioTextBuilder.getStyleType(dataModelID, this.jalsaLioCanvas.getJalsaLio_Type());
        return JalsaLioTextBuilder.getTitle(dataModelID,styleType);
    }

    public void setPositionId(int id){
        this.positionId = id;
    }

    public int getPositionId(){
        return  this.positionId;
    }
    public AppContext2 getContext(){
        return this.context;
    }

    /**
     * View 59 holds the ShapeHandlerPair. Clearing its handler stops shape events from reaching
     * this dialog, and nothing happens when the view is absent.
     */
    private void unregisterHandler() {
        ShapeHandlerPair handler = (ShapeHandlerPair) this.context.getView(59, null);
        if (handler != null) {
            handler.setHandler(null);
        }

    }

    /**
     * Makes this dialog the active handler of the view-59 pair, which then routes invoke, query
     * and update calls here.
     */
    private void registerHandler() {
        ShapeHandlerPair handler = (ShapeHandlerPair) this.context.getView(59, null);
        if (handler != null) {
            handler.setHandler(this);
        }

    }



    /**
     * Returns whatever CommentManager.refreshAll produces for the editor, using the same flags
     * case 1 of invoke passes after inserting typed text.
     */
    public ArrayList collectSelection(){
        return CommentManager.refreshAll(this.canvasEditor,false, true );
    }

    /**
     * Replaces the editor content with a new node list in the same index layout as the
     * constructor's. The old text is removed inside a begin/end edit pair and the caret goes back
     * to 0. The previous view type is kept in a, so rebuildItems gets true only when the view type
     * changed.
     */
    public void refreshFromList(ArrayList handle) {
        DocumentModel model = this.canvasEditor.getDocument();
        this.canvasEditor.beginEdit();
        model.removeText(0L, model.getAreaLength(0L));
        this.canvasEditor.endEdit();
        this.canvasEditor.getCaret().setSelectionReset(true);
        this.canvasEditor.getCaret().setPosition(0L);
        int a = this.viewType;
        if(handle != null){
            viewType = (Integer)handle.get(0);
            if(viewType == 0){
                CommentManager.activeTypes = null;
                if(this.sideBar !=null){
                    // Switching to the plain view drops the side bar and the pending vector
                    // entirely. Other views create them or empty the existing ones, so old entries
                    // never survive a refresh.
                    this.remove(this.sideBar);
                    this.sideBar.removeAll();
                    this.sideBar = null;
                }
                if(this.pendingObjects !=null) {
                    this.pendingObjects.removeAllElements();
                    this.pendingObjects = null;
                }
            }else{
                if(this.sideBar == null){
                    this.sideBar = new SideBarPanel(null);
                    canvasPanel.add(sideBar);
                }else{
                    this.sideBar.removeAll();
                }
                if(pendingObjects == null){
                    pendingObjects = new Vector();
                }else{
                    pendingObjects.removeAllElements();
                }
            }
            this.maxCount = (Integer)handle.get(1);
            this.items = (ArrayList)handle.get(2);
            this.titleLabel.setText(this.getTitleText());
            this.tooltipArea.setText(this.buildDescriptionText());
        }else{
            this.viewType = 0;
            CommentManager.activeTypes = null;
            if(this.sideBar != null){
                this.remove(this.sideBar);
                this.sideBar.removeAll();
                this.sideBar = null;
            }
            if(this.pendingObjects != null) {
                this.pendingObjects.removeAllElements();
                this.pendingObjects = null;
            }
            this.maxCount = 0;
            this.items = null;
            this.titleLabel.setText(this.getTitleText());
            this.tooltipArea.setText(this.buildDescriptionText());
        }

        CommentManager.rebuildItems(this.canvasEditor, this.items, this.maxCount, a != this.viewType);
        this.doLayout();
        this.repaint();
    }

    /**
     * Answers from the editor's focus tracker instead of AWT window focus, so focus inside the
     * embedded editor counts. Before the tracker exists it reports false.
     */
    @Override
    public boolean hasFocus() {
        if (this.focusTracker != null) {
            return this.focusTracker.focused;
        }

        return false;
    }

    public CommentMarker getSelectionState() {
        return this.selectionState;
    }

    public void setSelectionState(CommentMarker css) {
        this.selectionState = css;
    }

    public JalsaLioShape getCanvas() {
        return this.jalsaLioCanvas;
    }

    /**
     * Re-reads the noClip flag so the timer's stopEditing check follows the new canvas.
     */
    public void setCanvas(JalsaLioShape jalsaLioCanvas) {
        this.jalsaLioCanvas = jalsaLioCanvas;
        this.chartNeedsSave = jalsaLioCanvas.isNoClip();
    }

    /**
     * When ppc is true, the deferred focus and layout task is queued after the visibility change.
     */
    public void showDialog(boolean b, boolean ppc) {
        this.setVisible(b);
        if (ppc) {
            this.scheduleLayout();
        }

    }

    /**
     * The first call records the canvas as lastCanvas. A request to show is turned into a hide
     * while the context has a modal dialog, so the pane never appears over it.
     */
    @Override
    public void setVisible(boolean b) {
        if(this.lastCanvas==null) this.lastCanvas =this.jalsaLioCanvas;

        if(b && this.context.modalDialog != null)
            b = false;

        super.setVisible(b);
        if(b && this.first!=null){
            this.first=null;
        }
    }

    public void clearLastCanvas() {
        this.lastCanvas =null;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        Object o1 = e.getSource();
    }

    /**
     * The cursor is reset only when no drag is in progress, because a fast drag can leave the
     * window while a resize is still active.
     */
    @Override
    public void mouseExited(MouseEvent e) {
        if(!dragging){
            cursorZone = 0;
            this.setCursor(CommentManager.getHandleCursor(cursorZone));
        }
    }

    /**
     * Stores the press point relative to the dialog's screen origin. Example: a press at (450,320)
     * on a dialog at (400,300) gives an offset of (50,20), and a move-zone drag to (600,500) then
     * places the dialog at (550,480).
     */
    @Override
    public void mousePressed(MouseEvent e) {
        dragging =true;
        dragOffset = e.getLocationOnScreen();
        dragOffset.x -=this.getLocationOnScreen().x;
        dragOffset.y -=this.getLocationOnScreen().y;
        if(cursorZone==9){
            this.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        }
    }

    /**
     * After a resize, the dialog's bounds become the canvas clip bounds and chartNeedsSave is
     * cleared, which stops the timer from calling stopEditing. Focus is restored later on the
     * event thread.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        dragging =false;
        if(cursorZone==9){
            this.setCursor(Cursor.getDefaultCursor());
        }
        //图形的大小改变后，重新设置ClipBands
        if(resized){
            jalsaLioCanvas.setClipBounds(this.getBounds());
            chartNeedsSave=false;
        }
        SwingUtilities.invokeLater(new FocusTask(this));
    }

    /**
     * Left and top edges keep the opposite edge fixed. The new width is the old width plus dx
     * minus x. Example: width 300 with the dialog at x 400 and the pointer at 380 gives width 320
     * at x 380. Zones 8 and 2 ignore the step unless the result exceeds the minimum. Corner zones
     * clamp to the minimum and keep the old origin when clamped. Right and bottom edges use
     * pointer minus origin plus 2.
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        int x = e.getXOnScreen();
        int y = e.getYOnScreen();

        Point dialogPoint = this.getLocationOnScreen();
        int dx = dialogPoint.x;
        int dy = dialogPoint.y;
        // Set before the zone is checked. Only a pointer outside every zone resets it, so a
        // release after any real resize or move applies the clip bounds.
        resized =true;
        if(this.cursorZone==9){
            this.setLocation(x-dragOffset.x, y-dragOffset.y);
        }else if(cursorZone==8){
            int newWidth = getWidth()+dx-x;
            if(newWidth > LayoutMetrics.minWidth ){
                this.setBounds(x, dy, newWidth, this.getHeight());
            }
        }else if(cursorZone==4){
            this.setSize(Math.max(x-dx+2, LayoutMetrics.minWidth), this.getHeight());
        }else if(cursorZone == 2){
            int newHeight = dy -y+this.getHeight();
            if (newHeight > LayoutMetrics.minHeight) {
                this.setBounds(dx, y, this.getWidth(), newHeight);
            }
        } else if (cursorZone == 6) {
            int newHeight2 = Math.max(y - dy + 2, LayoutMetrics.minHeight);
            this.setSize(this.getWidth(), newHeight2);
        } else if (this.cursorZone == 3) {
            int newWidth2 = Math.max(x - dx + 2, LayoutMetrics.minWidth);
            int newHeight2 = Math.max(dy - y + this.getHeight(), LayoutMetrics.minHeight);
            this.setSize(newWidth2, newHeight2);
            this.setLocation(dx, newHeight2==LayoutMetrics.minHeight?dy:y);
        } else if (this.cursorZone == 1) {
            int receive = this.getWidth();
            int newWidth3 = Math.max(receive + dx - x, LayoutMetrics.minWidth);
            int receive2 = this.getHeight();
            int newHeight3 = Math.max(dy - y + receive2, LayoutMetrics.minHeight);
            this.setSize(newWidth3, newHeight3);
            this.setLocation(newWidth3==LayoutMetrics.minWidth?dx:x, newHeight3==LayoutMetrics.minHeight?dy:y);
        } else if (this.cursorZone == 5) {
            int newWidth4 = Math.max(x - dx + 2, LayoutMetrics.minWidth);
            int receive = Math.max(y - dy + 2, LayoutMetrics.minHeight);
            this.setSize(newWidth4, receive);
        } else if (this.cursorZone == 7) {
            int tempW = this.getWidth();
            int newWidth5 = Math.max(tempW + dx - x, LayoutMetrics.minWidth);
            int receive3 = Math.max(y - dy + 2, LayoutMetrics.minHeight);
            this.setSize(newWidth5, receive3);
            this.setLocation(newWidth5 == LayoutMetrics.minWidth ? dx : x, dy);
        }else{
            resized =false;
        }


    }

    /**
     * The zone is recomputed only while no button is down, so it stays fixed during a drag even
     * when the pointer crosses into another zone.
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        if(!dragging){
            this.mousePoint = e.getPoint();
            cursorZone=CommentManager.getResizeHandle(this.mousePoint, this.getSize().width, this.getSize().height);
            this.setCursor(CommentManager.getHandleCursor(cursorZone));
        }
    }

    /**
     * The close button closes with flag true, which also updates function state 902 and the menu.
     * A timer tick stops main editing only when the current dialog is visible, no drag is running,
     * chartNeedsSave is still set and the main input is not busy.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        final Object sel = e.getSource();
        if(sel ==this.closeButton){
            this.closeDialog(true);
        }else if(sel==refreshTimer){
            if((JalsaLioTextDialog.current !=null)
                    &&JalsaLioTextDialog.current.isVisible()
                    &&(!dragging)
                    &&(chartNeedsSave)
                    &&(!context.getMainControl().getInputState().isBusy())
            ){
                context.getMainControl().stopEditing();
            }

        }
    }

    /**
     * The inherited close path uses flag false, so function state 902 and the text-pane menu
     * selection stay as they are.
     */
    @Override
    public void close() {
        this.closeDialog(false);
    }

    /**
     * Teardown runs in this order: window close, handler removal, list release, focus-listener
     * removal, timer stop and clearing the canvas clip bounds, then the static references. After
     * it, canvasEditor and jalsaLioCanvas are null, so methods that use them directly are only
     * valid on an open dialog.
     */
    public void closeDialog(boolean flag) {
        super.close();
        this.unregisterHandler();
        if (this.items != null) {
            this.items.clear();
            this.items = null;
        }

        if(this.pendingObjects != null) {
            this.pendingObjects.removeAllElements();
            this.pendingObjects = null;
        }

        if (this.canvasEditor != null) {
            this.canvasEditor.removeFocusListener(this.focusTracker);
            this.canvasEditor = null;
        }
        if(this.refreshTimer!=null){
            this.refreshTimer.stop();
            this.refreshTimer=null;
        }
        if(this.jalsaLioCanvas!=null){
            this.jalsaLioCanvas.setClipBounds(null);
            this.jalsaLioCanvas =null;
        }
        JalsaLioTextDialog.current =null;
        this.positionId = -1;
        CommentManager.resetFlags();
        if (flag) {
            this.context.getFunctionState().setState(902, false);
            this.context.getMenuManager().setTextPaneSelected(false);
        }

    }

    /**
     * Returns true when the invoker of the current shape context menu is a DocumentPane of editor
     * type 28. Otherwise it checks the invoker of the instant bar from view 60 the same way. The
     * static current must be set because its editor is passed to that lookup.
     */
    private boolean isJalsaLioInvoked() {
        boolean bool = true;
        Component invoker = null;
        if(ShapeContextMenu.getCurrent()==null|| (invoker = ShapeContextMenu.getCurrent().getInvoker())==null
                ||!(invoker instanceof DocumentPane)||((DocumentPane)invoker).getEditorType()!=28){
            InstantBar bar = (InstantBar)this.context.getView(60, current.canvasEditor);
            if(bar==null||(invoker = bar.getInvoker())==null||!(invoker instanceof DocumentPane)||((DocumentPane)invoker).getEditorType()!=28){
                bool = false;
            }
        }
        return bool;
    }

    /**
     * Indices 0, 1, 4, 7 and 8 are passed to the view-59 handler with true, and the other listed
     * indices with false. Unlisted indices dispatch nothing, but the editor is still repainted and
     * the result is always null.
     */
    @Override
    public Object invokeWithArgs(int index, Object... objects) {
        ShapeHandlerPair handler = (ShapeHandlerPair) this.context.getView(59, null);
        switch (index) {
            case 0:
            case 1:
            case 4:
            case 7:
            case 8:
                handler.dispatch(this, index, true, objects);
                break;
            case 2:
            case 3:
            case 5:
            case 6:
            case 9:
            case 10:
            case 13:
            case 15:
            case 17:
            case 18:
            case 19:
                handler.dispatch(this, index, false, objects);
                break;
            default:
                break;
        }
        this.canvasEditor.repaint();
        return null;
    }

    @Override
    public Object invoke(int type, Object... receiver) {
        IShapeMediator canvasMedia;
        ISolidObject canvas;
        // Type 16 looks for a canvas in three places in turn: the mediator's current canvas, the
        // parent of the object being edited, then the selected JalsaLio canvas. Function state 902
        // decides the wanted visibility. For app type 1, int state 57 must also be 16, 19 or 0.
        if (type == 16) {
            canvasMedia = this.context.getShapeMediator();
            canvas = canvasMedia == null ? null : canvasMedia.getCurrentCanvas();
            if (canvas == null && canvasMedia != null && canvasMedia.getView() != null && canvasMedia.getView().isEditing()) {
                ISolidObject editObject = canvasMedia.getView().getEditObject();
                if ((editObject instanceof ISolidObject)) {
                    canvas = (ISolidObject) editObject.getParentObject();
                }
            }

            if (canvas == null) {
                canvas = this.context.getSelectionState().objectInfo.getSelectJalsaLioCanvas(null);
            }

            if (canvas != null) {
                boolean isVisible = this.context.getFunctionState().isStateOn(902);
                if (this.context.getAppType() == 1) {
                    int ebit = this.context.getFunctionState().getIntState(57);
                    if (!(ebit == 16 || ebit == 19 || ebit == 0)) {
                        isVisible = false;
                    }
                }
                // Acts only when the dialog's visibility differs from the wanted one. Becoming
                // visible on the same canvas first reloads content from the canvas helper's node
                // list. The canvas then updates its panel with the new visibility.
                if (this.isVisible()!=isVisible && (canvas instanceof JalsaLioShape)) {
                    ArrayList nodeList = null;
                    if (isVisible && (canvas == this.jalsaLioCanvas)) {
                        JalsaLioEditor helper = ((JalsaLioShape) canvas).getOrCreateHelper(canvasMedia);
                        nodeList = helper.buildNodeList();
                        current.refreshFromList(nodeList);
                    }

                    if (isVisible) {
                        this.lastCanvas = (JalsaLioShape)canvas;
                    }

                    ((JalsaLioShape) canvas).updateJalsaLioPanel(this.context, isVisible, false);
                 }
            } else {
                // Without a canvas the dialog hides. If it was last shown for another canvas and
                // receiver[0] is Boolean.FALSE, state 902 is also turned off. lastCanvas is then
                // realigned and the shared flags are reset.
                if(current !=null) {
                    current.setVisible(false);
                    if (this.lastCanvas != this.jalsaLioCanvas) {
                        if(receiver!=null && receiver[0]==Boolean.FALSE){
                            this.context.getFunctionState().setState(902, false);
                        }
                        this.lastCanvas =this.jalsaLioCanvas;
                    }
                    CommentManager.resetFlags();
                }
            }
            return null;
        }else if(type==21){
            // Type 21 brings back a hidden dialog only while function state 902 is still on.
            if(current !=null && !current.isVisible() && this.context.getFunctionState().isStateOn(902 )){
                current.setVisible(true);
            }
            return null;

        }
        // All remaining types act only while the current dialog exists and is visible. Otherwise
        // they return null without repainting.
        if (current != null && current.isVisible()) {
            IShapeMediator canvasMedia1;
            ISolidObject canvas1;
            Object owner;
            Object memory;
            Object category;
            switch (type) {
                case -1:
                    // receiver[0] equal to TRUE means a full reset. Otherwise, with a second
                    // argument, the dialog hides only when that argument matches the owner taken
                    // from the active handler: the handler itself for document type 0, its text
                    // editor for type 1, its SheetContext for type 2. With no second argument it
                    // always hides.
                    boolean reset2 = receiver != null && (receiver[0] == Boolean.TRUE);
                    if(!reset2 && receiver.length>1) {
                        memory = receiver[1];
                        owner = null;
                        CallbackHandler handler = this.context.getActiveHandler();
                        if (handler != null) {
                            if (this.context.documentType == 0) {
                                owner = handler;
                            } else if (this.context.documentType == 1) {
                                category = handler.queryValue(0, null);
                                if (category instanceof TextEditor) {
                                    owner = (TextEditor) category;
                                }
                            } else if (this.context.documentType == 2) {
                                owner = (SheetContext) handler.queryValue(46, null);
                            }
                        }
                        if (owner == memory) {
                            current.setVisible(false);
                        }
                    }else{
                        current.setVisible(false);
                    }
                    // A reset also forgets lastCanvas, clears the shared flags and turns state 902
                    // off, so the dialog stays closed until that state is turned on again.
                    if (reset2) {
                        current.clearLastCanvas();
                        CommentManager.resetFlags();
                        this.context.getFunctionState().setState(902, false);
                    }

                    return null;
                // Types 0 and 14 copy the shape selection into the editor. While a JalsaLio object
                // is in text edit, the edited object stands in for both a missing canvas and a
                // missing selection.
                case 0:
                case 14:
                    canvasMedia = this.context.getShapeMediator();
                    canvas = canvasMedia == null ? null : canvasMedia.getCurrentCanvas();
                    boolean editJalsaLio = false;
                    if (canvasMedia.getView() != null && canvasMedia.getView().isEditing()) {
                        ISolidObject editObject = canvasMedia.getView().getEditObject();
                        if (editObject != null && editObject.isJalsaLio()) {
                            editJalsaLio = true;
                        }
                    }
                    if (canvas == null && editJalsaLio) {
                        ISolidObject editObject = canvasMedia.getView().getEditObject();
                        if(editObject!=null ) canvas = (ISolidObject) editObject.getParentObject();
                    }
                    if (canvas == null || current == null || !current.isVisible()) {
                        break;
                    }
                    CommentManager.resetState();
                    ISolidObject[] os = canvasMedia.getSelectedObjects();
                    if (os == null && editJalsaLio) {
                        os = new ISolidObject[]{canvasMedia.getView().getEditObject()};
                    }
                    if (os == null || (os.length < 0)) {
                        break;
                    }

                    // While a JalsaLio text is edited, sync the selection from the caret range
                    if (editJalsaLio && receiver != null) {
                        // Without a caret range in receiver[0], the range is taken from the view's
                        // editor when it is a TextEditor. Anything other than a long array stops
                        // the sync.
                        if(receiver[0]==null){
                            JComponent editor = canvasMedia.getView().getEditor();
                            if(editor instanceof TextEditor){
                                receiver[0] = ((TextEditor)editor).getSelectionRanges();
                            }
                        }
                        if(receiver[0]==null || !(receiver[0] instanceof long[])){
                            break;
                        }
                        SolidContentInterface doc = os[0].getDataByPointer();
                        JalsaLioData modelDocument;
                        if ((doc instanceof JalsaLioData)) {
                            modelDocument = (TextContent) doc;
                            DocumentModel plain = modelDocument.activeEditor().getDocument();
                            long[] longs = (long[]) receiver[0];
                            // Element 2 is the start and element 3 the end. When either is at or
                            // below the fixed threshold constant, the range comes from the active
                            // editor of the object's document instead.
                            if(longs[2]<=5764607523034234880L || longs[3]<=5764607523034234880L ){
                                longs = modelDocument.activeEditor().getSelectionRanges();
                            }
                            // A start outside the object's start and end offsets (end inclusive)
                            // becomes a collapsed range at the object's start, with element 0 set
                            // to 1.
                            if(longs[2]>modelDocument.getEndOffset() || longs[2]<modelDocument.getStartOffset() ){
                                longs = new long[4];
                                longs[0] = 1L;
                                longs[2] = modelDocument.getStartOffset();
                                longs[3] = modelDocument.getStartOffset();
                            }
                            // All selection branches run the same four calls in the same order:
                            // map the range, refresh items, mark selected items, then place the
                            // cursor.
                            CommentManager.adjustSelection(this.canvasEditor, plain, longs);
                            CommentManager.refreshItems(this.canvasEditor);
                            CommentManager.updateSelectedItems(this.canvasEditor, true);
                            CommentManager.updateCursor(this.canvasEditor, true, false);
                        }else {
                            // For a group, the first child whose document contains the start
                            // offset (end exclusive) drives the sync, and the loop stops there. If
                            // no child matches, the editor is left unchanged.
                            if(os[0] instanceof GroupShape2){
                                ISolidObject[] subShapes = ((GroupShape2) os[0]).getObjects();
                                if (subShapes != null) {
                                    ISolidObject[] children = subShapes;
                                    int count = subShapes.length;

                                    for (int index = 0; index < count; ++index) {
                                        ISolidObject child = children[index];
                                        SolidContentInterface childData = child.getDataByPointer();
                                        if ((childData instanceof JalsaLioData)) {
                                            modelDocument = (TextContent) childData;
                                            DocumentModel modelDocument1 = modelDocument.activeEditor().getDocument();
                                            long[] selSD = (long[]) receiver[0];
                                            if (selSD[2] < modelDocument.getEndOffset() && selSD[2] >= modelDocument.getStartOffset() ) {
                                                CommentManager.adjustSelection(this.canvasEditor, modelDocument1, selSD);
                                                CommentManager.refreshItems(this.canvasEditor);
                                                CommentManager.updateSelectedItems(this.canvasEditor, true);
                                                CommentManager.updateCursor(this.canvasEditor, true, false);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Outside text edit, a single selected canvas object selects every item.
                        // Otherwise the selection is taken from the canvas's own selected objects
                        // when the first object is a group, or from the selected objects
                        // themselves.
                        if ((os.length == 1) && os[0].isCanvasObject()) {
                            CommentManager.selectAll(this.canvasEditor);
                        } else {

                            if (os[0] instanceof GroupShape2)
                                CommentManager.updateJalsaLioSelection(this.canvasEditor, canvas.getSelectedObjects());
                            else
                                CommentManager.updateJalsaLioSelection(this.canvasEditor, os);
                            CommentManager.selectJalsaLioNodes(this.canvasEditor, os);
                            CommentManager.refreshItems(this.canvasEditor);
                            CommentManager.updateSelectedItems(this.canvasEditor, true);
                            CommentManager.updateCursor(this.canvasEditor, true, false);
                        }
                    }
                    break;
                // Type 1 handles a typed character or string. The canvas helper refreshes the
                // items first. Text is inserted only when dirty bit 1 and needsRefresh are both
                // set, and receiver[0] must be a String or a Character. If the refresh returns
                // null, main command 12 runs instead.
                case 1:
                    canvasMedia1 = this.context.getShapeMediator();
                    canvas1 = canvasMedia1 == null ? null : canvasMedia1.getCurrentCanvas();
                    if(canvas1 == null){
                        canvas1 = this.context.getSelectionState().objectInfo.getSelectJalsaLioCanvas(null);
                    }
                    if (canvas1 != null && (canvas1 instanceof JalsaLioShape)) {
                        JalsaLioEditor helper = ((JalsaLioShape) canvas1).getOrCreateHelper(canvasMedia1);
                        this.items = helper.fillNodeObjects(true, this.items);
                        if (this.items != null) {
                            if (((CommentManager.dirtyFlags & 1) != 0)  && CommentManager.needsRefresh) {

                                    SelectionUtil.insertText(
                                            (receiver[0] instanceof String ? (String)receiver[0]:String.valueOf(((Character)receiver[0]).charValue())),
                                            this.canvasEditor, true, true);
                                    CommentManager.refreshAll(this.canvasEditor, false, true);
                            }
                        }else{
                            this.context.getMainControl().getCommands().execute(12, null);
                        }
                    }else{
                        return null;
                    }
                    break;
                // With dirty bit 1 set, auto-format is applied to the editor. The layout is redone
                // because the changed text can move the scroll-bar decision.
                case 3:
                    if ((CommentManager.dirtyFlags & 1) != 0) {
                        AutoFormatAction afa = new AutoFormatAction(this.canvasEditor.getEditorContext(), 0, 8);
                        afa.apply(this.canvasEditor);
                        this.doLayout();
                    }
                    break;
                // Type 11 follows a selection change. A missing canvas hides the dialog unless
                // keepTextPane is set. For app type 1, an int state 57 other than 16 or 19 hides
                // it and turns state 902 off. A JalsaLio canvas belonging to another context turns
                // 902 off, and a different canvas in the same context takes over the visible
                // panel.
                case 11:
                    canvasMedia1 = this.context.getShapeMediator();
                    canvas1 = canvasMedia1 == null ? null : canvasMedia1.getCurrentCanvas();
                    if (canvas1 == null &&  canvasMedia1!=null && canvasMedia1.getView() != null && canvasMedia1.getView().isEditing()) {
                        ISolidObject editObject = canvasMedia1.getView().getEditObject();
                        if (editObject != null) {
                            ISolidObject parentObject = (ISolidObject) editObject.getParentObject();
                            if (parentObject != null && parentObject.getObjectType() == 21) {
                                canvas1 = parentObject;
                            }
                        }
                    }
                    if(canvas1 == null) {
                        canvas1 = this.context.getSelectionState().objectInfo.getSelectJalsaLioCanvas(null);
                    }

                    if (canvas1 != null && !(canvas1.isJalsaLio())) {
                        canvas1 = null;
                    }

                    if (canvas1 == null && current != null && !this.context.keepTextPane) {
                        current.setVisible(false);
                    } else if (this.context.getAppType() == 1 && (this.context.getFunctionState().getIntState(57) != 16  && this.context.getFunctionState().getIntState(57) != 19) ) {
                        current.setVisible(false);
                        CommentManager.resetFlags();
                        this.context.getFunctionState().setState(902, false);
                    } else if (canvas1 != null && canvas1.isJalsaLio()) {
                        if (current.context != this.context) {
                            this.context.getFunctionState().setState(902, false);
                        } else if (current != null && current.isVisible() && current.jalsaLioCanvas != canvas1) {
                            ((JalsaLioShape) canvas1).updateJalsaLioPanel(this.context, true, false);
                        }
                    }
                    return null;
                // Type 12 rebuilds the editor from the canvas helper's node list and then marks
                // the shared manager active. It returns early when the canvas fails isJalsaLioCan.
                case 12:
                    canvasMedia1 = this.context.getShapeMediator();
                    canvas1 = canvasMedia1 == null ? null : canvasMedia1.getCurrentCanvas();
                    if (canvas1 == null) {
                        canvas1 = this.context.getSelectionState().objectInfo.getSelectJalsaLioCanvas(null);
                    }

                    if (canvas1 != null && canvas1.isJalsaLioCan()) {
                        JalsaLioEditor helper = ((JalsaLioShape) canvas1).getOrCreateHelper(canvasMedia1);
                        memory = helper.buildNodeList();
                        this.refreshFromList((ArrayList) memory);
                        CommentManager.active = true;
                    }else{
                        return null;
                    }
                    break;
                // With dirty bit 1 set, auto-numbering is applied to the selected paragraphs,
                // followed by a relayout.
                case 13:
                    if ((CommentManager.dirtyFlags & 1) != 0) {
                        this.canvasEditor.getAutoNumberManager().applyAutoNumber(this.canvasEditor, this.canvasEditor.getSelectedParagraphs(), false, false);
                        this.doLayout();
                    }
                    break;
                // Type 20 recomputes the preferred size with the same formula as buildLayout,
                // using the found canvas's shown bounds. It marks the canvas to skip its resize
                // step before asking it to update the panel.
                case 20:
                    canvasMedia1 = this.context.getShapeMediator();
                    canvas1 = canvasMedia1 == null ? null : canvasMedia1.getCurrentCanvas();
                    if (canvas1 == null && canvasMedia1 != null && canvasMedia1.getView() != null && canvasMedia1.getView().isEditing()) {
                        ISolidObject editObject = canvasMedia1.getView().getEditObject();
                        if (editObject != null) {
                            ISolidObject parentObject = (ISolidObject) editObject.getParentObject();
                            if (parentObject != null && parentObject.getObjectType() == 21) {
                                canvas1 = parentObject;
                            }
                        }
                    }
                    if(canvas1 == null) {
                        canvas1 = this.context.getSelectionState().objectInfo.getSelectJalsaLioCanvas(null);
                    }

                    if (canvas1 != null) {
                        double viewScaleN = this.context.getShapeMediator().getView().getViewScale();
                        setPreferredSize(new Dimension(ListMetrics.defaultWidth,
                                Math.max((int)((float)(canvas1.getShowBounds(8).height +12)*viewScaleN), LayoutMetrics.minHeight)));
                        ((JalsaLioShape)canvas1).setResizeSkipped(true);
                        ((JalsaLioShape) canvas1).updateJalsaLioPanel(this.context, true, false);
                    }
                    return null;
                default:
                    break;
            }

            // Only the cases that end with break reach this repaint. The cases that return
            // directly leave the editor unpainted.
            this.canvasEditor.repaint();
            return null;
        }

        return null;
    }

    @Override
    public ShapeSelectionHandler getSelectionHandler() {
        return null;
    }

    @Override
    public Component getComponent() {
        return this.canvasEditor;
    }

    /**
     * Type 0 reports visibility. Type 4 returns the editor only while the shared focus counter is
     * nonzero, and null otherwise.
     */
    @Override
    public Object query(int type, Object rec) {
        switch (type) {
            case 0:
                return this.isVisible();
            case 4:
                return CommentManager.focusState != 0 ? this.canvasEditor : null;
            default:
                return null;
        }
    }

    /**
     * Types 1 and 2 store a pending-focus flag and, when it is true, queue the deferred layout.
     * Type 3 stores it and repaints on change. Neither acts while dirtyFlags equals exactly 8.
     */
    @Override
    public Object update(int cmdID, Object hnd) {
        switch (cmdID) {
            case 1:
            case 2:
                if (CommentManager.dirtyFlags != 8) {
                    boolean ot = ((Boolean) hnd).booleanValue();
                    if (ot != CommentManager.focusPending) {
                        CommentManager.focusPending = ot;
                    }

                    if (ot) {
                        this.scheduleLayout();
                    }
                }
                break;
            case 3:
                if (CommentManager.dirtyFlags != 8) {
                    boolean reset = ((Boolean) hnd).booleanValue();
                    if (reset != CommentManager.focusPending) {
                        CommentManager.focusPending = reset;
                        current.canvasEditor.repaint();
                    }
                }
                break;
            // Type 4 keeps a counter that never goes below 0: true adds one after resetting a
            // negative value, false subtracts one down to 0. Example: true, true, false leaves 1,
            // and a further false reaches 0, which queues the layout if focus is pending.
            case 4:
                int count = CommentManager.focusState;
                if ((Boolean) hnd) {
                        if (count < 0) {
                            CommentManager.focusState = 0;
                        }
                        CommentManager.focusState++;
                } else {
                    if (count > 0) {
                        CommentManager.focusState--;
                    } else {
                            CommentManager.focusState = 0;
                    }
                }
                if ((CommentManager.focusState == 0) && CommentManager.focusPending){
                        this.scheduleLayout();
                }
                break;
            // Type 5 resets the shared flags and then falls through to default, which does
            // nothing.
            case 5:
                CommentManager.resetFlags();
            default:
                break;
        }
        return null;
    }

}
