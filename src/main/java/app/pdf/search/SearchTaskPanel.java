package app.pdf.search;

import emo.ebeans.EBasicProgressBarUI;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.EBorder;
import emo.ebeans.EButton;
import emo.ebeans.ECheckBox;
import emo.ebeans.ELabel;
import emo.ebeans.EProgressBar;
import emo.ebeans.ETextField;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.system.ImageLoader;
import emo.system.AppContext2;

import ui.LayoutMetrics;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.ChoiceFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.icepdf.core.pobjects.Document;
import org.icepdf.core.pobjects.graphics.text.LineText;
import org.icepdf.core.pobjects.graphics.text.WordText;

import app.doc.util.EditEvent;
import app.pdf.layout.PageLayout;
import app.pdf.view.PageView;
import app.pdf.view.PdfRenderer;
import app.pdf.view.PdfSupport;
import app.api.edit.listener.CellEditorInterface;
import app.fill2.SizeConstants;

/**
 * This is the panel that allows the user to perform searches on the part of
 * the document that has been loaded.
 */
public class SearchTaskPanel extends JPanel 
        implements ITaskPanel, ActionListener, TreeSelectionListener, KeyListener, CellEditorInterface, MouseListener {

    private int panelWidth;
    private int panelHeight;

    private ELabel searchLabel;
    // the label that states 'find what:'
    private ELabel resultLabel;
    // the label that states 'results'
    ELabel statusLabel;
    // the label that says the searching message.

    private ETextField searchField;
    // the edit field that we put the search word into
    public SearchResultTree pdfiumView;
    private JTree resultTree;
    // all our search results are put into the tree.
    private DefaultMutableTreeNode rootNode;
    // the root node for the treeview.
    private DefaultTreeModel treeModel;
    // the model used for the JTree of search results.
    EButton searchButton;
    EButton clearButton;
    ECheckBox matchCaseBox;
    ECheckBox wholeWordBox;
    ECheckBox accumulateBox;
    ECheckBox showPagesBox;
    private JScrollPane scrollPane;
    // scrollpane for search results
    EProgressBar progressBar;

    // our reference back to the viewer we are attached to
    private PageView viewer;
    private Document document;

    protected SearchState searchTask;

    protected Timer pollTimer;

    private int lastPage;

    private AppContext2 appContext;
    ResourceBundle resourceBundle;

    MessageFormat resultFormat;

    private ArrayList highlightedWords;

    private final static int POLL_DELAY = 100;

    boolean searching;
    FontMetrics fontMetrics;

    /**
     * Contructs a new document serch panel so that the user can input
     * text and look for matching results.
     */
    public SearchTaskPanel(AppContext2 context) {
        // The null layout manager leaves every child unplaced; doLayout sets each bound by hand,
        // so a new component needs a matching entry there.
        super(null);
        searching = false;
        // Measured once from the shared UI font; doLayout uses it to size the two buttons from
        // their label text.
        fontMetrics = getFontMetrics(UIConstants.FONT);
        appContext = context;
    }

    /**
     * Sets the viewer for this SearchTaskPanel object and updates the
     * current document.
     *
     * @param view The page view to search in.
     */
    public void setViewer(PageView view) {
        viewer = view;
        // This runs on every viewer change. Components and their listeners are created only on the
        // first call; later calls add the existing ones again, and adding a component already in
        // this panel moves it rather than duplicating it.
        initComponents();
        // Which object must be loaded depends on the backend: the pdfium handle when USE_PDFIUM is
        // non-negative, otherwise the parsed Document.
        if (PdfRenderer.USE_PDFIUM >= 0)
            setControlsEnabled((view != null && view.pdfium != null));
        else setControlsEnabled((view != null && view.getDocument() != null));

        if (resultFormat == null)
            resultFormat = createPageFormat();

        // In pdfium mode no Document is kept here and searching goes through pdfiumView.
        // setDocument(null) still runs for its side effects: stopping the poll timer, ending a
        // running task and resetting the controls.
        if (PdfRenderer.USE_PDFIUM >= 0) {
            setDocument(null);
            return;
        }

        setDocument((view != null) ? view.getDocument() : null);
    }

    /**
     * Sets the document object that the panel uses to perform the search.
     *
     * @param document PDF document to search.
     */
    public void setDocument(Document document) {
        // Polling stops before the task is cancelled. The loop then blocks the calling thread,
        // checking every 50 ms, until the task stops running; an interrupted sleep is swallowed
        // and the wait goes on.
        if (pollTimer != null) {
            pollTimer.stop();
        }

        if (searchTask != null) {
            searchTask.cancel();
            while (searchTask.isRunning()) {
                try {
                    Thread.sleep(50);
                } catch (Exception e) {
                }
            }
        }

        this.document = document;
        if (this.document != null) {
            if (progressBar != null) {
                // The progress range becomes the page count; before initComponents has run there
                // is no bar and the count is not kept.
                progressBar.getModel().setMaximum(this.document.getNumberOfPages());
            }
        }

        // The field is rewritten with its trimmed text, so whitespace-only input becomes empty.
        // pattern stays null when the field does not exist yet, which leaves both buttons
        // disabled.
        String pattern = null;
        if (searchField != null) {
            pattern = searchField.getText().trim();
            if (pattern != null && pattern.length() > 0) {
                searchField.setText(pattern);
            } else {
                searchField.setText("");
            }
        }
        if (searchButton != null) {
            // Restores the idle label, since toggleSearch switches it to the stop label while a
            // search runs.
            searchButton.setText("搜索");
            searchButton.setEnabled((pattern != null && pattern.length() > 0));
        }

        // title is always null here, so the root row is hidden and results show as top-level rows.
        // Only the JTree path does this; in pdfium mode rootNode is never created.
        if (PdfRenderer.USE_PDFIUM < 0 && rootNode != null) {
            String title = null;

            rootNode.setUserObject(title);
            rootNode.setAllowsChildren(true);
            resultTree.setRootVisible(title != null);

            this.treeModel.reload();
        }

        if (clearButton != null) {
            clearButton.setEnabled((pattern != null && pattern.length() > 0));
        }

        if (statusLabel != null) {
            // An empty status is given a single space as text and hidden; a label that already had
            // text stays shown.
            String curStatus = statusLabel.getText();
            statusLabel.setText(((curStatus != null) && (curStatus.length() > 0)) ? curStatus : " ");
            statusLabel.setVisible((curStatus != null && curStatus.length() > 0));
        }
        if (progressBar != null) {
            progressBar.setVisible(false);
        }
        searching = false;
    }

    /**
     * Instantiates all Swing components that will be used at design time.
     */
    private void initComponents() {

        // the label that states 'find what:'
        if (searchLabel == null) {
            searchLabel = new ELabel("搜索文本:");
        }
        add(searchLabel);


        // the edit field that we put the search word into
        if (searchField == null) {
            // Listeners are attached only at creation, so repeated initComponents calls never
            // register this panel twice.
            searchField = new ETextField("", 15);
            searchField.addKeyListener(this);
            searchField.addEditListener(this);
            searchField.addMouseListener(this);
        }
        this.add(searchField);

        if (pollTimer == null) {
            // Created stopped; toggleSearch starts it, and while running it fires every POLL_DELAY
            // (100 ms).
            pollTimer = new Timer(POLL_DELAY,
                    new SearchTimerListener(this));

        }
        // all of the options for the search
        if (searchButton == null) {
            searchButton = new EButton("搜索", 'S');
            searchButton.addActionListener(this);
        }
        // The search button starts enabled only for non-blank text; onTextChanged keeps it in step
        // afterwards.
        String searchText = ((searchField.getText() != null) ?
                searchField.getText().trim() : "");
        searchButton.setEnabled(searchText.length() > 0);
        add(searchButton);

        if (clearButton == null) {
            clearButton = new EButton("清除");
            clearButton.addActionListener(this);
        }
        add(clearButton);
        if (matchCaseBox == null) {
            matchCaseBox = new ECheckBox();
            matchCaseBox.setText("匹配大小写");
            matchCaseBox.setSelected(false);
        }
        add(matchCaseBox);

        if (wholeWordBox == null) {
            wholeWordBox = new ECheckBox();
            wholeWordBox.setText("整字匹配");
            wholeWordBox.setSelected(false);
        }
        add(wholeWordBox);

        if (accumulateBox == null) {
            accumulateBox = new ECheckBox();
            accumulateBox.setText("累计");
            accumulateBox.setSelected(false);
        }
        add(accumulateBox);

        // Only this checkbox reports actions: toggling it regroups the existing results at once,
        // while the other options are read when the next search starts. Results are grouped by
        // page by default.
        if (showPagesBox == null) {
            showPagesBox = new ECheckBox();
            showPagesBox.setText("显示页面");
            showPagesBox.setSelected(true);
            showPagesBox.addActionListener(this);
        }
        add(showPagesBox);

        // the label that states 'results'
        if (resultLabel == null) {
            resultLabel = new ELabel("结果:");
        }
        add(resultLabel);
        // our progressbar for when searching is happening.
        if (progressBar == null) {
            // The 0..1 range holds until setDocument widens it to the page count.
            progressBar = new EProgressBar(0, 1);
            progressBar.setOpaque(false);

            ((EBasicProgressBarUI) progressBar.getUI()).setCellLength(5);
            ((EBasicProgressBarUI) progressBar.getUI()).setCellSpacing(2);
            progressBar.setBorder(EBorder.TEXT_BORDER);
        }
        progressBar.setValue(0);
        // The status label and progress bar stay hidden until a search starts; while hidden,
        // doLayout gives their rows to the result list.
        progressBar.setVisible(false);
        add(progressBar);
        // our status label that is shown while searching.
        if (statusLabel == null) {
            statusLabel = new ELabel("搜索..");
        }
        statusLabel.setVisible(false);
        this.add(statusLabel);

        // the tree representation of the results
        if (PdfRenderer.USE_PDFIUM >= 0) {
            // In pdfium mode the return below skips the JTree setup, so resultTree, rootNode and
            // treeModel stay null; every use of them must sit behind a USE_PDFIUM check.
            if (pdfiumView == null) {
                SearchRange range = new SearchRange(null, -1, -1);
                pdfiumView = new SearchResultTree(this, range);
                scrollPane = EBeanUtilities.getPane(pdfiumView, 16);
                scrollPane.setPreferredSize(new Dimension(SizeConstants.paneWidth, SizeConstants.paneHeight));
            }
            this.add(scrollPane);
            return;
        }


        if (rootNode == null) {

            rootNode = new DefaultMutableTreeNode();
        }

        if (treeModel == null) {
            treeModel = new DefaultTreeModel(rootNode);

        }
        if (resultTree == null) {

            resultTree = new JTree(treeModel);
            resultTree.setFont(UIConstants.FONT);
            resultTree.setRootVisible(true);
            resultTree.setExpandsSelectedPaths(true);
            resultTree.setShowsRootHandles(true);
            resultTree.setScrollsOnExpand(true);
            // Single selection lets getLastSelectedPathComponent stand for the one result to show.
            resultTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            resultTree.addTreeSelectionListener(this);
            // A click on a row that is already selected fires no selection event, so this mouse
            // listener is what re-shows that result.
            resultTree.addMouseListener(this);
            resultTree.setUI(new SearchTreeUI());

            DefaultTreeCellRenderer renderer = new SearchTreeRenderer();
            ImageIcon icon = ImageLoader.getIcon(3015);
            renderer.setOpenIcon(icon);
            renderer.setClosedIcon(icon);
            renderer.setLeafIcon(icon);

            resultTree.setCellRenderer(renderer);

        }
        if (scrollPane == null) {
            scrollPane = EBeanUtilities.getPane(resultTree, 16);
            scrollPane.setPreferredSize(new Dimension(SizeConstants.paneWidth, SizeConstants.paneHeight));
        }
        this.add(scrollPane);


    }

    public void doLayout() {
        super.doLayout();

        // Size comes from the parent less the inset; with no parent the previous values, initially
        // 0, are reused.
        if (getParent() != null) {
            panelWidth = getParent().getWidth() - LayoutMetrics.PANEL_INSET;
            panelHeight = getParent().getHeight();
        }
        int x = LayoutMetrics.MARGIN, y = 0, w;
        final int d = 2;
        // sets the bounds of all the items in the panel.
        searchLabel.setBounds(x, 0, LayoutMetrics.LABEL_WIDTH, LayoutMetrics.LABEL_HEIGHT);
        y += LayoutMetrics.LABEL_HEIGHT;

        searchField.setBounds(x, y, panelWidth - 2 * x, LayoutMetrics.FIELD_HEIGHT);
        y += LayoutMetrics.FIELD_HEIGHT + d;

        // Button widths follow label text plus GAP, so relabeling needs a new layout. Both are
        // right-aligned: with panelWidth 200, margin 5, GAP 10, w 40 and w2 30, clear spans
        // 165–195 and search 115–155, GAP apart.
        w = fontMetrics.stringWidth(searchButton.getText()) + LayoutMetrics.GAP;
        int w2 = fontMetrics.stringWidth(clearButton.getText()) + LayoutMetrics.GAP;

        searchButton.setBounds(panelWidth - x - w2 - w - LayoutMetrics.GAP, y, w, LayoutMetrics.BUTTON_HEIGHT);
        clearButton.setBounds(panelWidth - w2 - x, y, w2, LayoutMetrics.BUTTON_HEIGHT);
        y += LayoutMetrics.BUTTON_HEIGHT;

        matchCaseBox.setBounds(x, y, panelWidth - 2 * x, LayoutMetrics.CHECKBOX_HEIGHT);
        y += LayoutMetrics.CHECKBOX_HEIGHT;
        wholeWordBox.setBounds(x, y, panelWidth - 2 * x, LayoutMetrics.CHECKBOX_HEIGHT);
        y += LayoutMetrics.CHECKBOX_HEIGHT;
        accumulateBox.setBounds(x, y, panelWidth - 2 * x, LayoutMetrics.CHECKBOX_HEIGHT);
        y += LayoutMetrics.CHECKBOX_HEIGHT;
        showPagesBox.setBounds(x, y, panelWidth - 2 * x, LayoutMetrics.CHECKBOX_HEIGHT);
        y += LayoutMetrics.CHECKBOX_HEIGHT + LayoutMetrics.GAP;

        resultLabel.setBounds(x, y, LayoutMetrics.LABEL_WIDTH, LayoutMetrics.LABEL_HEIGHT);
        y += LayoutMetrics.LABEL_HEIGHT;

        // The list takes the height left after one row each for a visible status label and
        // progress bar. With panelHeight 400, y 150 and rows of 20, both visible: list 150–360,
        // status at 360, progress at 380.
        int bsize = panelHeight;

        if (statusLabel.isVisible()) bsize -= LayoutMetrics.LABEL_HEIGHT;
        if (progressBar.isVisible()) bsize -= LayoutMetrics.LABEL_HEIGHT;

        scrollPane.setBounds(x, y, panelWidth - 2 * x, bsize - y);
        y += (bsize - y);


        if (statusLabel.isVisible()) {
            statusLabel.setBounds(x, y, panelWidth - 2 * x, LayoutMetrics.LABEL_HEIGHT);
            y += LayoutMetrics.LABEL_HEIGHT;
        }

        if (progressBar.isVisible()) {
            progressBar.setBounds(x, y, panelWidth - 2 * x, LayoutMetrics.LABEL_HEIGHT);
        }
    }

    // -----------------------------------------------------   ITaskPanel Methods

    /**
     * Gets the JComponent representation of the task pane.
     *
     * @return This object.
     */
    public JComponent getComponent() {
        return this;
    }

    /**
     * @param width
     * @return 0
     */
    public int getMinHeight(int width) {
        // No minimum height is requested; the panel takes whatever height its parent gives it.
        return 0;
    }

    /**
     * Clears the viewer's search highlights if there are results and
     * releases the panel's components.
     */
    public void willBeRemoved() {
        // An enabled clear button stands for a search to undo; highlights are cleared only then,
        // and before release nulls the components.
        if (clearButton.isEnabled()) {
            viewer.getViewController().clearHighlights();
        }
        release();
    }

    /**
     * Attaches the panel to the current page view.
     */
    public void hasBeenAdded() {
        // when our task pane is added to the document.
        setViewer(PdfSupport.getCurrentPage(appContext));
    }

    /**
     * Handles view change and file close/open infos.
     */
    public Object checkInfo(int info, Object data) {
        // we check if our current document source has changed
        // and set the current viewer based on the current information
        if (info == 16391) {
            // This info code re-attaches the panel to whichever page view is now current.
            setViewer(PdfSupport.getCurrentPage(appContext));
        } else if (PdfRenderer.USE_PDFIUM >= 0 && pdfiumView != null) {
            
            if (info == 16384) {
                // Results are cleared only when pdfiumView reports that close did something; the
                // controls are disabled either way.
                if (pdfiumView.close(1)) clearSearch();
                setControlsEnabled(false);
            } else if (info == 16385) {
                if (pdfiumView.close(-1)) clearSearch();
            }
        }
        return null;
    }
    
    
    // --------------------------------------------------   ActionListener Methods

    /**
     * Toggles the search mode based on the currently set text in the search
     * Edit box.
     *
     * @param ae ActionEvent
     */
    public void actionPerformed(ActionEvent ae) {
        // perform a search when the user clicks on the button.
        Object source = ae.getSource();
        // The field and the search button both toggle, starting a search or stopping one. With an
        // empty field a click on the search button matches no branch and does nothing; the check
        // uses the untrimmed text.
        if (searchField.getText().length() > 0 && (source == searchField || source == searchButton)) {
            toggleSearch();
        } else if (source == clearButton) {
            // clear all search results and text in the search field
            clearSearch();
        } else if (source == showPagesBox) {
            boolean showPages = showPagesBox.isSelected();
            if (PdfRenderer.USE_PDFIUM >= 0) {
                pdfiumView.rebuildTree(showPages);
                return;
            }
            // Groups the flat list into page nodes. Results must already be in page order: only
            // consecutive hits on the same page share a node.
            if (showPages) {
                if (rootNode == null || rootNode.getChildCount() <= 0) return;

                DefaultMutableTreeNode curNode = null;
                ArrayList parentList = new ArrayList();
                int curCount = 0;
                // Starts at -1 so the first result always opens a group; this local is separate
                // from the lastPage field that addResults uses.
                int lastPage = -1;
                for (int i = 0; i < rootNode.getChildCount(); i++) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) rootNode.getChildAt(i);
                    int page = 0;
                    if (node.getUserObject() instanceof PageResult) {
                        page = ((PageResult) node.getUserObject()).getPage();
                        parentList = ((PageResult) node.getUserObject()).getWords();
                    } else {
                        // Rows without a PageResult stay where they are.
                        continue;
                    }

                    if (lastPage == page) {
                        curCount += 1;
                        if (curNode != null) {
                            // Removing the row shifts later siblings left, so i is stepped back to
                            // visit the row that moved into its slot.
                            treeModel.removeNodeFromParent(node);

                            curNode.add(node);
                            node.setParent(curNode);
                            i--;
                        }
                    } else {
                        if (curNode != null) {
                            // Page indexes are 0-based and shown 1-based. The count fills both {1}
                            // and {2}, so three hits on index 4 give "页 5 (3 结果)".
                            Object[] args = {String.valueOf(lastPage + 1), new Integer(curCount), new Integer(curCount)};


                            curNode.setUserObject(new PageResult(this, resultFormat.format(args), parentList, lastPage));
                        }
                        lastPage = page;
                        curCount = 1;
                        // The row is replaced at the same index by its new page node, so the child
                        // count is unchanged and i simply moves on.
                        treeModel.removeNodeFromParent(node);
                        Object[] args = {String.valueOf(lastPage + 1), new Integer(curCount), new Integer(curCount)};
                        String pageString = resultFormat.format(args);
                        curNode = new DefaultMutableTreeNode(new PageResult(this, pageString, parentList, lastPage), true);
                        curNode.add(node);
                        node.setParent(curNode);

                        treeModel.insertNodeInto(curNode, rootNode, i);
                    }
                }
                // The last group is never closed inside the loop, so its label is set here.
                if (curNode != null) {
                    Object[] args = {String.valueOf(lastPage + 1), new Integer(curCount), new Integer(curCount)};
                    curNode.setUserObject(new PageResult(this, resultFormat.format(args), parentList, lastPage));
                }
                treeModel.reload();
            } else {
                // Flattens page nodes back into leaf rows appended at the end of the root.
                if (rootNode != null && rootNode.getChildCount() > 0) {
                    // Counted before the loop so appended leaves are not visited. Each pass takes
                    // child 0 because the previous pass removed it, and the leaves keep their
                    // order.
                    int origCount = rootNode.getChildCount();
                    for (int i = 0; i < origCount; i++) {
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode) rootNode.getChildAt(0);
                        if (node.getChildCount() > 0) {
                            for (int k = 0; k < node.getChildCount(); k++) {
                                // The leaf copies share the user objects of the originals.
                                DefaultMutableTreeNode node2 = new DefaultMutableTreeNode(((DefaultMutableTreeNode) node.getChildAt(k)).getUserObject(), false);

                                treeModel.insertNodeInto(node2, rootNode, rootNode.getChildCount());
                            }
                        }
                        treeModel.removeNodeFromParent(node);
                    }

                }
            }

        }
    }

    /**
     * When the text contained within the edit field changes, the search button
     * is enabled/disabled based on whether or not there is actual text to
     * search on.
     *
     * @param e EditEvent containing the edit field that was changed.
     */
    @Override
    public void caretUpdate(EditEvent e) {
        if (e.getSource() == searchField) {
            String textField = ((searchField.getText() != null) ?
                    searchField.getText().trim() : "");

            // The enabled state changes only on a transition, and whitespace-only text counts as
            // empty.
            if ((textField.length() >= 1) && !searchButton.isEnabled()) {
                // enable the search button once there is text to search for.
                searchButton.setEnabled(true);
            } else if ((textField.length() < 1) && searchButton.isEnabled()) {
                searchButton.setEnabled(false);
            }
        }
    }

    // -------------------------------------------------------  KeyListner Methods


    public void keyTyped(KeyEvent ke) {
    }

    /**
     * If the user hits 'Enter' when the search text field has focus, the search
     * will be executed or cancelled (if in the process of searching).
     *
     * @param ke Keyboard event generated when a key was pressed
     */
    public void keyPressed(KeyEvent ke) {
        if (ke.getSource() == searchField) {
            if (ke.getKeyCode() == KeyEvent.VK_ENTER) {

                // Blank text is ignored, so Enter on an empty field never starts a search.
                if (searchField.getText().trim() == null ||
                        searchField.getText().trim().length() < 1) {
                    return;
                }
                // Have the user search b pressing enter
                toggleSearch();
            }
        }
    }

    public void keyReleased(KeyEvent ke) {
    }

    // -----------------------------------------------------  MouseListener Methods

    /**
     * A click on the result tree shows the selected result; a click in the
     * search field requests focus for it.
     */
    public void mouseClicked(MouseEvent me) {
        Object source = me.getSource();
        if (source == resultTree) {
            showSelectedResult();
        } else if (source == searchField) {
            searchField.requestFocus();
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    /**
     * When any group is selected, the corresponding word is highlighted in the
     * Document itself.
     *
     * @param tse Tree selection event.
     */
    public void valueChanged(TreeSelectionEvent tse) {
        showSelectedResult();
    }

    private void showSelectedResult() {
        if (resultTree.getLastSelectedPathComponent() != null) {
            // is selected/highlighted
            DefaultMutableTreeNode curNode = (DefaultMutableTreeNode) resultTree.getLastSelectedPathComponent();
            selectNodeWords(curNode);
        }
    }

    /**
     * The root node and other rows without a PageResult are ignored.
     */
    private void selectNodeWords(DefaultMutableTreeNode treeNode) {
        if (treeNode.getUserObject() instanceof PageResult == false) {
            return;
        }

        PageResult pageObj = (PageResult) treeNode.getUserObject();
        if (pageObj == null || viewer == null) {
            return;
        }

        if (highlightedWords == null) {
            highlightedWords = new ArrayList();
        }
        // The previous selection is cleared before the page is checked, so a result on an
        // out-of-range page still removes old highlights.
        if (highlightedWords.size() > 0) {
            // clear the old list
            Iterator iter = highlightedWords.iterator();
            while (iter.hasNext()) {
                WordText word = (WordText) iter.next();
                word.clearSelected();
            }
            highlightedWords.clear();
        }

        int pageNum = pageObj.getPage();
        if (pageNum < 0 || pageNum >= viewer.getPageCount()) {
            return;
        }

        PageLayout pLayout = viewer.getUI().getLayoutModel().getPageLayout(pageNum);

        ArrayList highlights = pageObj.getWords();

        boolean wasVisible = true;
        if (highlights == null || highlights.size() <= 0) {
            return;
        }

        // we check the rectangle of the words we are going to select and 
        // display
        int firstIndex = 0; //the index we wish to scroll to
        // Only words flagged as highlighted are selected. firstIndex is the first of them, or
        // stays 0 when none is flagged, so the view scrolls to the line's first word.
        boolean firstSet = false;
        for (int i = 0; i < highlights.size(); i++) {
            if (((WordText) highlights.get(i)).isHighlighted()) {
                ((WordText) highlights.get(i)).setSelected(true);
                highlightedWords.add((WordText) highlights.get(i));

                if (firstSet == false) {
                    firstIndex = i;
                    firstSet = true;
                }
            }
        }

        float zoomPerc = viewer.getZoomState().getViewport().getZoomModel().getZoom();


        // Word bounds run up from the page bottom in page units; Y is flipped into view space and
        // scaled by zoom. With top 1000, page height 800, bounds y 700, height 12 and zoom 1.5:
        // 1000 + 800 - 1050 - 18 = 732. X and the height are used unscaled.
        int searchX = (int) ((WordText) highlights.get(firstIndex)).getBounds().getX();
        // figure out the Y of our highlighted words
        int searchY = (int) (pLayout.getTop() + pLayout.getPageHeight() -
                ((WordText) highlights.get(firstIndex)).getBounds().getY() * zoomPerc -
                ((WordText) highlights.get(firstIndex)).getBounds().getHeight() * zoomPerc);
        int searchHeight =
                (int) ((WordText) highlights.get(firstIndex)).getBounds().getHeight();

        Rectangle bounds = new Rectangle();
        viewer.computeVisibleRect(bounds);


        // The word counts as visible only when its X lies strictly inside the visible rectangle
        // and its full height fits in it.
        if (searchX <= bounds.x ||
                (bounds.x + bounds.width) <= searchX) wasVisible = false;
        if ((bounds.y + bounds.height) <= (searchY + searchHeight) ||
                bounds.y > searchY) wasVisible = false;
        // we take the bounds and see if they intersect with the
        // view port's current view (see if it is visible)
        if (!wasVisible) {
            // Scrolls vertically only, to the left edge.
            viewer.scrollToPosition(0, searchY);
        }

        // Repaints in every case so the new selection is drawn.
        viewer.repaint();
    }

    // ---------------------------------------------------  Search Methods

    /**
     * Toggles whether or not the document is being searched.  If the document 
     * is in searching mode, then we stop the searching, otherwise, the 
     * search is executed using the text that is currently in the Search 
     * Edit Field.
     */
    private void toggleSearch() {
        //  toggles whether or not we are searching
        // if we are in searching mode, we cancel the search task.
        if (!pollTimer.isRunning() && viewer != null
                && ((PdfRenderer.USE_PDFIUM >= 0) ? (viewer.pdfium != null) : (viewer.getDocument() != null))) {
            // special msssages on the status label.
            statusLabel.setVisible(true);
            // Reached only when the poll timer is idle and the viewer holds a loaded document for
            // the current backend; any other call takes the branch that re-enables the options.
            // Old results are cleared before the task starts.
            progressBar.setVisible(true);
            // remove the existing hits for the search
            clearResults();
            // One SearchState is kept and reconfigured for each search; it takes the option boxes
            // as they are at this moment.
            if (searchTask == null) {
                searchTask = new SearchState(this, viewer,
                        searchField.getText(),
                        wholeWordBox.isSelected(),
                        matchCaseBox.isSelected(),
                        accumulateBox.isSelected(),
                        showPagesBox.isSelected(),
                        false);
            } else {
                // the power of a singleton
                searchTask.configure(this,
                        viewer, searchField.getText(),
                        wholeWordBox.isSelected(),
                        matchCaseBox.isSelected(),
                        accumulateBox.isSelected(),
                        showPagesBox.isSelected(),
                        false);
            }
            // The options stay disabled for the whole run so they keep matching the settings the
            // task was given.
            searching = true;
            searchButton.setText("停止");
            clearButton.setEnabled(false);
            matchCaseBox.setEnabled(false);
            wholeWordBox.setEnabled(false);
            accumulateBox.setEnabled(false);
            showPagesBox.setEnabled(false);

            searchTask.startSearch();
            // poll the search progress.
            pollTimer.start();
        } else {
            // we toggle everything back
            searching = false;
            // Stop path: the options are re-enabled here, and the task is not cancelled in this
            // method.
            clearButton.setEnabled(true);
            matchCaseBox.setEnabled(true);
            wholeWordBox.setEnabled(true);
            accumulateBox.setEnabled(true);
            showPagesBox.setEnabled(true);
        }
        // Both branches change a label width or row visibility, so layout is redone at once.
        this.doLayout();
    }

    /**
     * Replaces the viewer without rebuilding the components or touching the document or results.
     */
    public void updateViewer(AppContext2 appContext, boolean enable) {
        viewer = PdfSupport.getCurrentPage(appContext);
        setControlsEnabled(enable);
    }

    /**
     * Needs initComponents to have run. In pdfium mode resultTree is null, hence the early return
     * before it.
     */
    private void setControlsEnabled(boolean enable) {
        // enable/disable the various Swing components.
        searchButton.setEnabled(enable);
        searchLabel.setEnabled(enable);
        searchField.setEnabled(enable);
        clearButton.setEnabled(enable);
        matchCaseBox.setEnabled(enable);
        wholeWordBox.setEnabled(enable);
        accumulateBox.setEnabled(enable);
        showPagesBox.setEnabled(enable);
        resultLabel.setEnabled(enable);
        statusLabel.setEnabled(enable);
        progressBar.setEnabled(enable);

        if (PdfRenderer.USE_PDFIUM >= 0) {
            pdfiumView.setEnabled(enable);
            return;
        }
        resultTree.setEnabled(enable);
        
    }

    /**
     * Adds a new result to view in the JTree.  If groupByPage is set and the
     * page differs from the last one, a node is created for the page and the
     * results are added to it.
     *
     * @param tabContainerText Text of the page node.
     * @param pageNumber       Page number that the results are found on.
     * @param lines
     * @param groupByPage
     */
    public void addResults(String tabContainerText,
                           int pageNumber,
                           List lines,
                           boolean groupByPage) {
        // if we have a single member of our group result, we
        // may have to move it in the case that more than one result exists
        // on a page.
        if (lines != null && lines.size() > 0) {
            // Null or empty line lists add nothing and leave lastPage unchanged. A page node is
            // made only when grouping and the page differs from the previous non-empty call;
            // otherwise the lines go straight under the root.
            DefaultMutableTreeNode newNode;
            if (groupByPage && this.lastPage != pageNumber) {
                newNode = new DefaultMutableTreeNode(new PageResult(this, tabContainerText,
                        null, pageNumber), true);
                treeModel.insertNodeInto(newNode, rootNode, rootNode.getChildCount());
            } else {
                newNode = rootNode;
            }

            Iterator iterator = lines.iterator();
            while (iterator.hasNext()) {
                List words = ((LineText) iterator.next()).getWords();
                // Each line becomes one leaf: its text is the words joined, and its word list
                // drives the highlighting on selection.
                DefaultMutableTreeNode usedNode = new DefaultMutableTreeNode(
                        new PageResult(this, concatWords((ArrayList) words), (ArrayList) words, pageNumber), false);

                addChildNode(newNode, usedNode, false);
            }

            // lastPage is -1 only for the first batch after clearResults, so the root is expanded
            // once per search.
            if (this.lastPage == -1) {
                resultTree.expandPath(new TreePath(this.rootNode));
            } // we only expand the first one.
            this.lastPage = pageNumber;
            // select the first word
            if (groupByPage) {
                // Assumes the root's first child is a page node with at least one row.
                selectNodeWords((DefaultMutableTreeNode) rootNode.getChildAt(0).getChildAt(0));
            } else {
                // Each batch re-selects the first row of the whole tree, not of the batch just
                // added.
                selectNodeWords((DefaultMutableTreeNode) rootNode.getChildAt(0));
            }
        }
    }

    /**
     * Adds to result tree
     */
    private void addChildNode(DefaultMutableTreeNode parent,
                              DefaultMutableTreeNode child, boolean isShown) {
        // A null parent means the root. Rows are appended at the end; they are scrolled into view
        // only when isShown is true.
        if (parent == null) {
            parent = rootNode;
        }
        treeModel.insertNodeInto(child, parent, parent.getChildCount());
        if (isShown) {
            resultTree.scrollPathToVisible(new TreePath(child.getPath()));
        }
    }

    /**
     * Concatenates a list of words into a String.
     */
    private static String concatWords(List words) {
        // Word texts are joined with no separator.
        StringBuilder concat = new StringBuilder();
        Iterator iter = words.iterator();

        while (iter.hasNext()) {
            WordText word = (WordText) iter.next();
            if (word.isHighlighted()) {
                concat.append(word.getText());
            } else {
                concat.append(word.getText());
            }
        }
        return concat.toString();
    }

    /**
     * Clears the current tree model of results.  TreeModel and TreeViews
     * are left intact.
     */
    public void clearResults() {
        // In pdfium mode the result tree clears itself through close(0).
        if (PdfRenderer.USE_PDFIUM >= 0) {
            pdfiumView.close(0);
            return;
        }

        // Selection is cleared before the nodes go, so the tree keeps no path to removed rows.
        resultTree.setSelectionPath(null);
        rootNode.removeAllChildren();
        treeModel.nodeStructureChanged(rootNode);

        // Resets page tracking so the next addResults opens a new page node and expands the root
        // again.
        lastPage = -1;
    }

    /**
     * Gets the title of the document that is associated with this
     * SearchTaskPanel object.
     *
     * @return Document.title of the set document, otherwise null.
     */
    private String getDocumentTitle() {
        String docTitle = null;
        if (document != null && document.getInfo() != null) {
            docTitle = document.getInfo().getTitle();
        }
        // A blank title is reported as null, like a missing one.
        if (docTitle != null && docTitle.trim().length() != 0) {
            return docTitle;
        }
        return null;
    }

    // -------------------------------------------------  MessageFormat Methods

    /**
     * Builds the pageFormat object that is responsible for building Strings
     * that state the page number and number of matches.
     *
     * @return MessageFormat object to format words.
     */
    public MessageFormat createPageFormat() {
        // MessageFormat formats a ChoiceFormat result containing '{' again with the same
        // arguments, so {1} picks a variant by count and the variant inserts {2}. Limits 0, 1, 2
        // split counts into below 1, 1, and 2 or more; all three variants match. Arguments {"3",
        // 2, 2} give "页 3 (2 结果)".
        String pageStr = "页 {0} ({1})";
        MessageFormat formatter = new MessageFormat(pageStr);

        double[] fileLimits = {0, 1, 2};
        // this string will be in MessageFormat.format style as well
        String[] fileMatchString = {"{2} 结果",
                "{2} 结果",
                "{2} 结果"};
        ChoiceFormat resultForm = new ChoiceFormat(fileLimits, fileMatchString);
        Format[] formats = {null, resultForm};
        formatter.setFormats(formats);

        return formatter;
    }

    /**
     * Buids the MessageFormat object that is responsible for building 
     * Strings that state the page X of Y message.
     *
     * @return MessageFormat object to format page of pages message.
     */
    public MessageFormat createStatusFormat() {
        // Same nesting: {1} picks the variant and {2} supplies its number; the third format entry
        // is ignored since the pattern has two top-level placeholders. Arguments {"5", 20, 20}
        // give "搜索 5项，共20 页".
        String pageStr = "搜索 {0}项，共{1}";
        MessageFormat formatter = new MessageFormat(pageStr);

        double[] fileLimits = {0, 1, 2};
        String[] fileMatchString = {"{2} 页",
                "{2} 页",
                "{2} 页"};
        ChoiceFormat resultForm = new ChoiceFormat(fileLimits, fileMatchString);
        Format[] formats = {null, resultForm, null};
        formatter.setFormats(formats);
        return formatter;
    }

    /**
     * {1} selects a fixed word, and {2} a variant that repeats its own count. Arguments {"4", 4,
     * 7} give "已搜索 4 页 (7 匹配)".
     */
    public MessageFormat createSearchedFormat() {
        String pageStr = "已搜索 {0} {1} ({2})";
        MessageFormat formatter = new MessageFormat(pageStr);

        double[] fileLimits = {0, 1, 2};
        String[] pageMatchString = {"页",
                "页",
                "页"};
        String[] fileMatchString = {"{2} 匹配",
                "{2} 匹配",
                "{2} 匹配"};

        ChoiceFormat resultForm = new ChoiceFormat(fileLimits, pageMatchString);
        ChoiceFormat findForm = new ChoiceFormat(fileLimits, fileMatchString);
        Format[] formats = {null, resultForm, findForm};
        formatter.setFormats(formats);
        return formatter;
    }


    // ------------------------------------------------  Miscellaneous Methods
    public void release() {
        // Only in pdfium mode with a search under way does release wait: the task is cancelled,
        // then polled every 1 ms until done, swallowing any Throwable from the sleep.
        if ((PdfRenderer.USE_PDFIUM >= 0) && searching && searchTask != null) {
            searchTask.cancel();
            while (!searchTask.isDone()) {
                try {
                    Thread.sleep(1);
                } catch (Throwable t) {
                }
            }
        }
        // Afterwards the panel must go through setViewer, which recreates the components, before
        // other methods are used.
        document = null;
        pollTimer = null;
        searchLabel = null;
        resultLabel = null;
        searchField = null;
        scrollPane = null;
        resultTree = null;
        rootNode = null;
        treeModel = null;
        searchButton = null;
        clearButton = null;
        matchCaseBox = null;
        wholeWordBox = null;
        statusLabel = null;

        // Highlighted words are deselected so they no longer show as selected once the panel is
        // gone.
        if (highlightedWords != null && highlightedWords.size() > 0) {
            Iterator iter = highlightedWords.iterator();
            while (iter.hasNext()) {
                ((WordText) iter.next()).clearSelected();
            }
            highlightedWords.clear();
        }
        highlightedWords = null;
    }


    /**
     * Clears all search information from the searchpanel.
     */
    public void clearSearch() {
        // Requires a viewer, since its highlights are cleared below. The search button is disabled
        // because the field is now empty.
        searchField.setText("");
        searchButton.setEnabled(false);
        clearButton.setEnabled(false);

        // clear all search results and text in the search field
        if (PdfRenderer.USE_PDFIUM >= 0) pdfiumView.close(1);
        else clearResults();

        if (statusLabel != null && statusLabel.isVisible()) {
            statusLabel.setText("");
            statusLabel.setVisible(false);
        }
        viewer.getViewController().clearHighlights();
        viewer.repaint();
        searchField.requestFocus();
    }

    /**
     * Sets whether or not to search only on whole words.
     *
     * @param wholeWord Searching only on whole words.
     */
    public void setWholeWord(boolean wholeWord) {
        // Changes only the box; the value is read when the next search starts. Requires
        // initComponents to have run.
        wholeWordBox.setSelected(wholeWord);
    }

    /**
     * Sets whether or not searches performed will be case sensitive.
     *
     * @param matchCase Whether searches are performed on case-sensitive terms.
     */
    public void setMatchCase(boolean matchCase) {
        matchCaseBox.setSelected(matchCase);
    }

    /**
     * Sets whether or not search results will accumulate for a search.
     *
     * @param accumulate Whether search results are shown for a search
     *                   accumulatively, or if one search replaces the results
     *                   of the previous.
     */
    public void setAccumulate(boolean accumulate) {
        accumulateBox.setSelected(accumulate);
    }

    /**
     * Sets whether all search results are shown per page.
     *
     * @param showPages Whether search results are shown per page, or as
     *                  one segmented list of hits.
     */
    public void setShowPages(boolean showPages) {
        // Unlike a click, this does not regroup existing results, because setSelected fires no
        // action event.
        showPagesBox.setSelected(showPages);
    }

    /**
     * Sets the search text.
     *
     * @param pattern String to search for.
     */
    public void setSearchText(String pattern) {
        searchField.setText(pattern);
    }
}
