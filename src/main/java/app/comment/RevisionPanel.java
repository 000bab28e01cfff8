/*
 * Shows a task panel with a collapsible revision summary above a zoomed preview of the active
 * document, which scrolls to the block at the caret. buildUi creates the components once. doLayout
 * places them by pixel arithmetic and adds the four count labels only while the button is open.
 * updateCounts walks the view's blocks and rewrites the texts, so buildUi must run before it.
 * setDocument and closeDocument swap or drop the view.
 */
package app.comment;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.ELabel;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.system.ImageLoader;
import emo.system.AppContext2;

import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.layout.comment.CommentLayout;
import app.view.ZoomView;
import app.view.FrameLayoutPanel;
import app.view.FrameBlock;
import app.view.RowLayout;
import app.editor.input.DocumentPane;

import ui.LayoutMetrics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * 修订面板
 */
public class RevisionPanel extends EPanel implements ITaskPanel, ActionListener
{
    private TextEditor document;
    /**
     * Preview of document, reused from the editor's render state or built fresh; null when no
     * document is set.
     */
    private ZoomView view;
    private AppContext2 context;

    private int panelWidth;
    private int panelHeight;

    // 标题
    private Icon headerIcon = ImageLoader.getIcon(0x54d2);
    private EPanel headerPanel;
    private ExpandToggleButton toggleButton;
    private ELabel insertLabel;
    private ELabel deleteLabel;
    private ELabel formatLabel;
    private ELabel commentLabel;


    // 预览区
    private EPanel scrollContent;
    private JScrollPane scrollPane;
    private int totalCount;
    private int insertCount;
    private int deleteCount;
    private int formatCount;
    private int commentCount;
    public RevisionPanel(AppContext2 storage)
    {
        context = storage;
        document = EditorHelper.getActiveEditor(context);
        buildUi();
    }

    public void buildUi()
    {
        // Clears earlier children so that calling buildUi again does not stack duplicate
        // components.
        removeAll();

        // 顶部标题区域
        headerPanel = new EPanel();
        headerPanel.setOpaque(false);

        // The text uses the counts held at this moment (zero on first build); updateCounts
        // rewrites it later.
        toggleButton = new ExpandToggleButton(totalCount + " 处修订", headerIcon);
        toggleButton.setOpen(false);
        toggleButton.addActionListener(this);

        insertLabel = new ELabel("插入:" + insertCount + " 处");
        deleteLabel = new ELabel("删除:" + deleteCount + " 处");
        formatLabel = new ELabel("格式:" + formatCount + " 处");
        commentLabel = new ELabel("批注:" + commentCount + " 处");

        // 内嵌预览面板
        scrollContent = new EPanel();
        scrollContent.setOpaque(false);
        if (document != null)
        {
            // The cast requires the active editor to be a DocumentPane. Its existing view is
            // reused; otherwise a new one is created with zero bounds and sized later by layout.
            ZoomView zvobj = ((DocumentPane)document).getRenderStateObject();
            if (zvobj == null)
            {
                zvobj = new ZoomView(document.getDocument(), 31, context);
                zvobj.setBounds(0, 0, 0, 0);
            }
            view = zvobj;
            scrollContent.add(zvobj);
        }

        scrollPane = EBeanUtilities.getPane(scrollContent, 16);
        scrollPane.setAutoscrolls(true);
        scrollPane.setWheelScrollingEnabled(true);
        // 20 and 31 are the Swing constants for a vertical bar shown as needed and no horizontal
        // bar.
        scrollPane.setVerticalScrollBarPolicy(20);
        scrollPane.setHorizontalScrollBarPolicy(31);
        scrollPane.setOpaque(true);
        scrollPane.getVerticalScrollBar().setUnitIncrement(60);
        add(scrollPane);
    }

    public void doLayout()
    {
        toggleButton.setEnabled(document != null);

        panelWidth = getWidth();
        panelHeight = getHeight();

        EBeanUtilities.added(headerPanel, this, 0, 0, panelWidth, panelHeight);
        int toggleY = UIConstants.DPIAdjust(20);
        int notifyY = UIConstants.DPIAdjust(8);
        int widthLimit = UIConstants.DPIAdjust(25);
        // The button sits 8 scaled pixels down and is 30 high, so notifyY becomes 38 at 100% scale
        // before any labels.
        EBeanUtilities.added(toggleButton, headerPanel, toggleY / 2, notifyY, panelWidth, UIConstants.DPIAdjust(30));
        notifyY += UIConstants.DPIAdjust(30);

        // When open, each label takes a 25-pixel row, moving notifyY from 38 to 138 at 100% scale.
        // When closed, the labels are detached so they are not painted.
        if (toggleButton.isOpen())
        {
            EBeanUtilities.added(insertLabel, headerPanel, toggleY, notifyY, panelWidth, LayoutMetrics.labelHeight);
            notifyY += widthLimit;
            EBeanUtilities.added(deleteLabel, headerPanel, toggleY, notifyY, panelWidth, LayoutMetrics.labelHeight);
            notifyY += widthLimit;
            EBeanUtilities.added(formatLabel, headerPanel, toggleY, notifyY, panelWidth, LayoutMetrics.labelHeight);
            notifyY += widthLimit;
            EBeanUtilities.added(commentLabel, headerPanel, toggleY, notifyY, panelWidth, LayoutMetrics.labelHeight);
            notifyY += widthLimit;
        }
        else
        {
            headerPanel.remove(insertLabel);
            headerPanel.remove(deleteLabel);
            headerPanel.remove(formatLabel);
            headerPanel.remove(commentLabel);
        }

        // The preview gets the height left below the header, minus 5. A 400-pixel panel gives 400
        // - 38 - 5 = 357 when closed and 257 when open.
        int docY = panelHeight - notifyY - UIConstants.DPIAdjust(5);
        int sideMargin = UIConstants.DPIAdjust(16);
        int gapY = UIConstants.DPIAdjust(20);

        EBeanUtilities.added(scrollPane, headerPanel, UIConstants.DPIAdjust(8), notifyY, panelWidth - sideMargin, docY);

        // 更新嵌入的ZoomView大小
        if (view != null)
        {
            float scripLen = view.getZoom();
            // Refits only when the view asks and the panel is wider than the gap, which keeps the
            // zoom positive. Example: width 300 and zoom 2.0 give (300 - 20 - 16) / 2.0 = 132.
            if (view.needsRefit() && panelWidth > gapY)
            {
                view.setZoom((panelWidth - gapY - sideMargin) / scripLen);
                view.setPageIndex2(docY);
                resetView();
            }
            // The content panel takes the view's size so the scroll pane can reach the whole
            // document.
            scrollContent.setPreferredSize(view.getPreferredSize());
            scrollToSelection();
        }

        scrollPane.updateUI();
    }

    /**
     * Finds the block under the caret, highlights it through the document's handler and scrolls to
     * it. Nothing happens when no block holds the caret. It reads the document's caret, so both
     * view and document must be set.
     */
    private void scrollToSelection()
    {
        // 获取当前光标位置并滚动
        FrameLayoutPanel hblayout = view.getLayer();
        FrameBlock block = RowLayout.getInstance().findBlockAtCaret(view,document.getCaret().getDot(),hblayout);

        float panelOffset = view.getZoom();
        if(block != null)
        {
            CommentLayout cmt = (CommentLayout) view.getDocument().getHandler(0x16);
            cmt.setHighlight(block);
            // Backs off 12 units before zooming so the block is not flush with the top. For
            // example, y 112 at zoom 1.5 scrolls to 150.
            int scrollY = (int)((block.getY() - 12)*panelOffset);
            view.scrollTo(0,scrollY);
        }
    }

    public void resetView()
    {
        view.setEditable3(false);
        view.getLayer().rebuild();  //清除并重建
        repaint();
    }

    /**
     * Input must be non-null and a DocumentPane. The old view is removed first so only one preview
     * stays embedded. Counts update at once, but placement waits for the next layout.
     */
    public void setDocument(TextEditor input)
    {
        if (view != null)
            scrollContent.remove(view);
        document = input;
        // 获取或创建ZoomView
        ZoomView zvobj = ((DocumentPane)document).getRenderStateObject();
        if (zvobj == null)
        {
            zvobj = new ZoomView(document.getDocument(), 31, context);
            zvobj.setBounds(0, 0, 0, 0);
        }
        view = zvobj;
        scrollContent.add(zvobj);
        updateCounts();
    }

    public void setControlsEnabled(boolean flag)
    {
        if (toggleButton != null)
            toggleButton.setEnabled(flag);
        if (view != null)
            view.setEnabled(flag);
    }

    public void actionPerformed(ActionEvent event)
    {
        if (event.getSource() == toggleButton)
        {
            // Flips the state and lays out immediately so the labels appear or vanish at once.
            toggleButton.setOpen(!toggleButton.isOpen());
            doLayout();
        }
    }

    public JComponent getComponent()
    {
        return this;
    }

    public int getMinHeight(int i)
    {
        return 0;
    }

    /**
     * Clears the flag raised in hasBeenAdded, so the flag is true only while the panel is shown.
     */
    public void willBeRemoved()
    {
        releaseResources();
        context.getActionManager().setSelectedFlag(0x48c, false);
    }

    public void hasBeenAdded()
    {
        context.getActionManager().setSelectedFlag(0x48c, true);
    }

    public Object checkInfo(int type, Object obj)
    {
        return null;
    }
    /**
     * Counts each block in the view's layer once: type 1 as insert, 2 as delete, 17 or 12 as
     * format, and any other type as comment. With no view or layer, every count becomes zero.
     */
    public void updateCounts()
    {
        int inCount = 0;
        int delCount = 0;
        int forCount = 0;
        int conCount = 0;

        if (view != null)
        {
            FrameLayoutPanel layout = view.getLayer();
            if (null != layout)
            {
                FrameBlock tmp = (FrameBlock)layout.getFirst();
                while(tmp != null)
                {
                    byte type = tmp.getType();
                    if(type == 1)
                        inCount++;
                    else if(type == 2)
                        delCount++;
                    else if(type == 17 || type == 12)
                        forCount++;
                    else
                        conCount++;

                    tmp = (FrameBlock) tmp.getNext();
                }
            }
        }

        insertCount = inCount;
        deleteCount = delCount;
        formatCount = forCount;
        commentCount = conCount;
        totalCount = inCount + delCount + forCount + conCount;
        insertLabel.setText("插入:" + insertCount + " 处");
        deleteLabel.setText("删除:" + deleteCount + " 处");
        formatLabel.setText("格式:" + formatCount + " 处");
        commentLabel.setText("批注:" + commentCount + " 处");
        toggleButton.setText(totalCount + " 处修订");
    }

    private void releaseResources()
    {
    }

    public TextEditor getView()
    {
        return view;
    }

    public void closeDocument(TextEditor tobj)
    {
        // Only the editor this panel is showing is closed; other editors are ignored.
        if(tobj != document)
            return;
        if (view != null)
        {
            view.dispose();
            view = null;
        }
        document = null;
        // With view now null, this resets every count and label to zero.
        updateCounts();
    }
}
