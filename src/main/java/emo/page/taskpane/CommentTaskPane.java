/*
 * Shows a side panel listing a slide document's comments, with a create button, two navigation
 * buttons and a scrolling list view, and keeps that list in step with the document. The
 * constructor resolves the current editor and its document model, then builds the children and
 * registers the pane for button actions and document shape events. Document events reach
 * onSlideEvent and host notifications reach checkInfo; both rebuild or patch the list and then
 * call layoutComponents, which sizes the list and scrolls to the remembered selection or the open
 * text area. handleCommand routes button actions and list requests to the editor's input handler,
 * and it tracks one open edit area and one open reply area, which flushEdits commits.
 * willBeRemoved unregisters the pane and drops its references.
 */
package emo.page.taskpane;

import emo.commonkit.font.FontCache;
import emo.commonkit.font.TextFontMetrics;
import emo.commonkit.image.ImageUtils;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ETextArea;
import emo.ebeans.ToolTip;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ETPButton;
import emo.ebeans.taskpane.ITaskPanel;
import emo.system.ImageLoader;
import emo.system.AppContext2;

import app.slide.view.SlideEditorPanel;
import app.imagecache.DocumentModel;
import app.assistant.ItemAssistant;
import app.shape.Comment2;
import app.view.layout.event.SlideEvent;
import app.view.layout.event.AnimationPaneListener;
import app.cloud.account.AccountInfo;
import ui.layout.LayoutConstants2;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class CommentTaskPane extends JPanel implements ActionListener, ITaskPanel, AnimationPaneListener {
    AppContext2 context;
    /**
     * Document model whose shape events this pane receives; null when no editor panel was found,
     * and replaced in checkInfo when the active editor changes.
     */
    DocumentModel docHandler;
    private SlideEditorPanel document;
    private ETPButton newButton;
    private ETPButton prevButton;
    private ETPButton nextButton;
    private CommentListView commentList;
    JScrollPane scrollPane;
    /**
     * Result of getCurrentIndex; a negative value disables all three buttons and the list in
     * updateEnabledState.
     */
    int selectedIndex;
    private int rowHeight;
    long timestamp = 0L;
    /**
     * Serial of the comment whose text area is open for editing, paired with editArea; command 9
     * commits the area and resets both together.
     */
    int editIndex;
    ETextArea editArea;
    /**
     * Index and area of the open reply box; layoutComponents prefers this area over editArea when
     * scrolling, and command 10 commits and clears both.
     */
    int replyIndex;
    ETextArea replyArea;
    /**
     * Header icon is the signed-in account's scaled avatar, or a fixed loader icon when there is
     * no account or no avatar.
     */
    ImageIcon headerIcon;
    ImageIcon iconNormal;
    ImageIcon iconNormalTint;
    ImageIcon iconAlt;
    ImageIcon iconAltTint;
    public final int CMD_ADD = 0;
    public final int CMD_UPDATE = 1;
    public final int CMD_REMOVE = 2;
    public final int CMD_EDIT = 3;
    public final int CMD_REPLY = 4;
    public final int CMD_MOVE_UP = 5;
    public final int CMD_MOVE_DOWN = 6;
    public final int CMD_SELECT = 7;
    public final int CMD_REFRESH = 8;
    public final int CMD_CLOSE = 9;
    public final int CMD_OTHER = 10;
    /**
     * Bounds of the selected comment's panel in list coordinates; when null, layoutComponents
     * scrolls the list back to the top.
     */
    Rectangle selectionBounds = null;
    /**
     * Serial of the comment made by the last command 0, or -1 when the input handler returned
     * null.
     */
    private int createdIndex;
    /**
     * While true, layoutComponents places only the buttons and onSlideEvent skips its automatic
     * scrolling.
     */
    boolean layoutLocked;
    /**
     * Time at which command 7 last opened a text area for editing.
     */
    long editStartTime;

    public CommentTaskPane(AppContext2 appContext2) {
        // A null layout manager means children are positioned only by doLayout and
        // layoutComponents.
        super(null);
        this.setFont(UIConstants.FONT);
        this.context = appContext2;
        this.document = (SlideEditorPanel) appContext2.getEditorPanel();
        // Without an editor panel, docHandler stays null and selectedIndex keeps its default of 0.
        if (this.document != null) {
            this.docHandler = this.document.getDocument();
            this.selectedIndex = this.getCurrentIndex();
        }

        // Row height is the UI font's height plus fixed padding, so rows follow the font size.
        this.rowHeight = ((TextFontMetrics) FontCache.getFontMetrics(UIConstants.FONT)).getHeight() + LayoutConstants2.ROW_PADDING;
        AccountInfo acc = (AccountInfo) appContext2.getAttribute(AccountInfo.class);
        if (acc != null) {
            Image image = acc.getScaledAvatar(LayoutConstants2.AVATAR_SIZE);
            if (image != null) {
                this.headerIcon = new ImageIcon(image);
            }
        }

        if (this.headerIcon == null) {
            this.headerIcon = ImageLoader.getIcon(6656);
        }

        // Each of the two loader icons gets a tinted copy built by applyTint; the casts assume the
        // loader hands back BufferedImage-backed icons.
        this.iconNormal = (ImageIcon) appContext2.imageLoader.getIcon(6655);
        BufferedImage image = ImageUtils.applyTint((BufferedImage) this.iconNormal.getImage(), null, 1, -1023426);
        this.iconNormalTint = new ImageIcon(image);
        this.iconAlt = (ImageIcon) appContext2.imageLoader.getIcon(6654);
        BufferedImage image1 = ImageUtils.applyTint((BufferedImage) this.iconAlt.getImage(), null, 1, -1023426);
        this.iconAltTint = new ImageIcon(image1);
        // Runs after rowHeight and the icons are set, so the list view created there gets a pane
        // whose fields are already filled.
        this.initComponents();
    }

    /**
     * Adds the three buttons and the scrolled list as children, then wires listeners and computes
     * enabled states once every control exists.
     */
    private void initComponents() {
        this.newButton = new ETPButton("新建", "新建", ImageLoader.getIcon(422));
        this.add(this.newButton);
        this.prevButton = new ETPButton(null, "上一条", ImageLoader.getIcon(378));
        this.add(this.prevButton);
        this.nextButton = new ETPButton(null, "下一条", ImageLoader.getIcon(376));
        this.add(this.nextButton);
        this.commentList = new CommentListView(this);
        // The list is wrapped by EBeanUtilities.getPane, and its wheel step is scaled for screen
        // DPI.
        this.scrollPane = EBeanUtilities.getPane(this.commentList, 48);
        this.scrollPane.getVerticalScrollBar().setUnitIncrement(UIConstants.DPIAdjust(60));
        this.add(this.scrollPane);
        this.addListeners();
        this.updateEnabledState();
    }

    /**
     * Registers for button actions and, when a document is present, for its shape events;
     * removeListeners undoes exactly these so a removed pane stops receiving events.
     */
    void addListeners() {
        this.newButton.addActionListener(this);
        this.prevButton.addActionListener(this);
        this.nextButton.addActionListener(this);
        if (this.docHandler != null) {
            this.docHandler.addShapeEvent(this);
        }

    }

    void removeListeners() {
        this.newButton.removeActionListener(this);
        this.prevButton.removeActionListener(this);
        this.nextButton.removeActionListener(this);
        if (this.docHandler != null) {
            this.docHandler.removeShapeEvent(this);
        }

    }

    /**
     * The create button needs a selection, a document, a current view that is not locked, and a
     * selection target that is not an icon; the navigation buttons need a selection and at least
     * one comment group in the assistant.
     */
    void updateEnabledState() {
        boolean hasGroups = this.docHandler != null && this.docHandler.getAssistant() != null ? this.docHandler.getAssistant().hasAnyGroup() : false;
        this.newButton.setEnabled(this.selectedIndex >= 0 && this.docHandler != null && this.document.getNormalPanel().getCurrentView() != null && !this.document.getNormalPanel().getCurrentView().isLocked() && !this.context.getSelectionInfo().getTarget().isIcon());
        this.prevButton.setEnabled(this.selectedIndex >= 0 && hasGroups);
        this.nextButton.setEnabled(this.selectedIndex >= 0 && hasGroups);
        this.commentList.setEnabled(this.selectedIndex >= 0);
    }

    @Override
    public void doLayout() {
        this.layoutComponents(this.getWidth(), true);
    }

    /**
     * Places the button row, and when layoutList is true also the scroll pane and list;
     * getMinHeight passes false so only the buttons move.
     */
    private void layoutComponents(int width, boolean layoutList) {
        EBeanUtilities.setBounds(this.newButton, this, LayoutConstants2.BUTTON_X, LayoutConstants2.BUTTON_GAP, LayoutConstants2.NEW_BUTTON_WIDTH, LayoutConstants2.BUTTON_SIZE);
        // The previous button sits two button widths and a gap left of the right margin, but never
        // left of the create button's right edge plus a gap; e.g. if width were 200, RIGHT_MARGIN
        // 8, BUTTON_SIZE 24 and BUTTON_GAP 4, x would be 200-8-48-4 = 140.
        int x = width - LayoutConstants2.RIGHT_MARGIN - LayoutConstants2.BUTTON_SIZE * 2 - LayoutConstants2.BUTTON_GAP;
        if (x < LayoutConstants2.RIGHT_MARGIN + LayoutConstants2.NEW_BUTTON_WIDTH + LayoutConstants2.BUTTON_GAP) {
            x = LayoutConstants2.RIGHT_MARGIN + LayoutConstants2.NEW_BUTTON_WIDTH + LayoutConstants2.BUTTON_GAP;
        }

        EBeanUtilities.setBounds(this.prevButton, this, x, LayoutConstants2.BUTTON_GAP, LayoutConstants2.BUTTON_SIZE, LayoutConstants2.BUTTON_SIZE);
        // The next button sits one button width left of the right margin, clamped one gap and one
        // button past the previous button's minimum position so the two never overlap.
        x = width - LayoutConstants2.RIGHT_MARGIN - LayoutConstants2.BUTTON_SIZE;
        if (x < LayoutConstants2.RIGHT_MARGIN + LayoutConstants2.NEW_BUTTON_WIDTH + LayoutConstants2.BUTTON_GAP * 2 + LayoutConstants2.BUTTON_SIZE) {
            x = LayoutConstants2.RIGHT_MARGIN + LayoutConstants2.NEW_BUTTON_WIDTH + LayoutConstants2.BUTTON_GAP * 2 + LayoutConstants2.BUTTON_SIZE;
        }

        EBeanUtilities.setBounds(this.nextButton, this, x, LayoutConstants2.BUTTON_GAP, LayoutConstants2.BUTTON_SIZE, LayoutConstants2.BUTTON_SIZE);
        if (!this.layoutLocked && layoutList && this.docHandler != null) {
            int height = this.getHeight();
            // The list starts below the button row, leaving one gap above and one below the
            // buttons.
            int top = LayoutConstants2.BUTTON_GAP + LayoutConstants2.BUTTON_SIZE + LayoutConstants2.BUTTON_GAP;
            int paneWidth = width - 2 * LayoutConstants2.SIDE_MARGIN;
            EBeanUtilities.setBounds(this.scrollPane, this, LayoutConstants2.SIDE_MARGIN, top, paneWidth, height - top);
            // Items are laid out for the pane width minus an inset, then the list is given its
            // preferred size so the scroll pane can scroll over its full height.
            this.commentList.layoutItems(paneWidth - LayoutConstants2.LIST_INSET);
            int listWidth = this.commentList.getPreferredSize().width;
            int listHeight = this.commentList.getPreferredSize().height;
            EBeanUtilities.setBounds(this.commentList, this.scrollPane, 0, 0, listWidth, listHeight);
            if (this.selectionBounds != null) {
                // Sets value to the selected panel's y, extent to its height and range to
                // 0..listHeight, bringing the selection to the top; an open reply area, or else an
                // open edit area, then wins if its y falls outside the visible span from value to
                // value plus the scroll bar's height.
                this.scrollPane.getVerticalScrollBar().setValues(this.selectionBounds.y, this.selectionBounds.height, 0, listHeight);
                int value = this.scrollPane.getVerticalScrollBar().getValue();
                int barHeight = this.scrollPane.getVerticalScrollBar().getHeight();
                if (this.replyArea != null) {
                    int y = this.getAbsoluteY(this.replyArea);
                    if (y < value || y > value + barHeight) {
                        this.scrollPane.getVerticalScrollBar().setValue(y);
                    }
                } else if (this.editArea != null) {
                    int y = this.getAbsoluteY(this.editArea);
                    if (y < value || y > value + barHeight) {
                        this.scrollPane.getVerticalScrollBar().setValue(y);
                    }
                }
            } else {
                this.scrollPane.getVerticalScrollBar().setValue(0);
            }
        }

    }

    /**
     * Counts display lines by splitting on \n and then \r; each segment adds ceil(width /
     * lineWidth) lines and an empty segment adds one, with a floor of 2. For example, a 250-pixel
     * segment at lineWidth 100 gives 3; null or empty text gives 2. lineWidth must be positive.
     */
    public int countLines(String text, float lineWidth) {
        FontMetrics metrics = (TextFontMetrics) FontCache.getFontMetrics(this.getFont());
        int lines = 0;
        if (text != null) {
            // String.split drops trailing empty strings, so "a\r\n" counts as one segment and a
            // trailing newline adds no line.
            String[] parts = text.split("\n");
            if (parts != null && parts.length > 0) {
                for (int i = 0; i < parts.length; ++i) {
                    String[] segments = parts[i].split("\r");
                    if (segments != null && segments.length > 0) {
                        for (int j = 0; j < segments.length; ++j) {
                            float textWidth = metrics.stringWidth(segments[j]);
                            if (textWidth == 0.0) {
                                ++lines;
                            } else {
                                lines += (int) Math.ceil(textWidth / lineWidth);
                            }
                        }
                    }
                }
            }
        }

        if (lines < 2) {
            lines = 2;
        }

        return lines;
    }

    public int measureTextWidth(String text) {
        return ((TextFontMetrics) FontCache.getFontMetrics(this.getFont())).stringWidth(text);
    }

    public int getRowHeight() {
        return this.rowHeight;
    }

    /**
     * Returns the index of the document's last object only when the state is 0, the layer count is
     * non-negative and a last object exists; every other case gives -1, which disables the pane's
     * controls.
     */
    private int getCurrentIndex() {
        return this.docHandler != null ? (this.docHandler.getState() == 0 ? (this.docHandler.getLayerCount() >= 0 ? (this.docHandler.getLastObject() != null ? this.docHandler.getLastObject().getIndex() : -1) : -1) : -1) : -1;
    }

    // Sums the y offsets of the component and its parents up to and including the enclosing comment panel.
    final int getAbsoluteY(Component component) {
        int y = 0;
        Component current = component;

        while (true) {
            // If no comment panel is among the ancestors, the sum covers the whole parent chain.
            if (current == null) {
                return y;
            }

            y += current.getY();
            current = current.getParent();
            if (current != null && current instanceof CommentItemPanel) {
                break;
            }
        }

        if (current == null) {
            return y;
        } else {
            y += current.getY();
            return y;
        }
    }

    @Override
    public void onSlideEvent(SlideEvent event) {
        int type = event.getType();
        int index = event.getIndex();
        // Type 353 is what command 6 posts after changing the current item; the roots of the
        // event's index and its to-index are looked up as panels.
        if (type == 353) {
            if (this.scrollPane != null && this.commentList != null) {
                ItemAssistant assistant = this.docHandler.getAssistant();
                if (assistant != null) {
                    CommentItemPanel panel = null;
                    CommentItemPanel otherPanel = null;
                    if (index >= 0) {
                        int rootId = assistant.getRootItem(assistant.getItem(index)).getSerial();
                        panel = this.commentList.findItem(rootId);
                    }

                    if (event.getToIndex() >= 0) {
                        int rootId = assistant.getRootItem(assistant.getItem(event.getToIndex())).getSerial();
                        otherPanel = this.commentList.findItem(rootId);
                    }

                    // When the selection moves to a different root panel, any open edit and reply
                    // areas are committed first, so their text is not lost.
                    if (otherPanel != null && panel != otherPanel) {
                        if (this.editArea != null) {
                            this.handleCommand(9, new Object[]{this.editIndex, this.editArea});
                        }

                        if (this.replyArea != null) {
                            this.handleCommand(10, new Object[]{this.replyIndex, this.replyArea});
                        }
                    }

                    if (panel != null) {
                        if (this.selectionBounds == null) {
                            this.selectionBounds = new Rectangle(panel.getX(), panel.getY(), panel.getWidth(), panel.getHeight());
                        } else {
                            this.selectionBounds.setBounds(panel.getX(), panel.getY(), panel.getWidth(), panel.getHeight());
                        }

                        // Scrolls as little as possible: a panel above the view is aligned to the
                        // top; one below is aligned to the bottom, or to the top if it is taller
                        // than the view. With value 100, view 200 and a panel at y 280 of height
                        // 50, the bottom 330 exceeds 300, so value becomes 130.
                        if (!this.layoutLocked) {
                            int value = this.scrollPane.getVerticalScrollBar().getValue();
                            int height = this.scrollPane.getVerticalScrollBar().getHeight();
                            if (panel.getY() < value) {
                                this.scrollPane.getVerticalScrollBar().setValue(panel.getY());
                            } else if (panel.getY() + panel.getHeight() > value + height) {
                                if (panel.getHeight() > height) {
                                    this.scrollPane.getVerticalScrollBar().setValue(panel.getY());
                                } else {
                                    this.scrollPane.getVerticalScrollBar().setValue(panel.getY() + panel.getHeight() - height);
                                }
                            }
                        }
                    } else {
                        this.selectionBounds = null;
                    }

                    this.commentList.repaint();
                }
            }
        } else if (type == 350) {
            if (this.scrollPane != null && this.commentList != null) {
                ItemAssistant assistant = this.docHandler.getAssistant();
                if (assistant != null) {
                    // Index -1 in type 350 means a full rebuild from the document; otherwise one
                    // new comment is patched in.
                    if (index == -1) {
                        this.selectedIndex = this.getCurrentIndex();
                        this.commentList.clearItems();
                        this.commentList.buildUI();
                        this.layoutComponents(this.getWidth(), true);
                        this.commentList.revalidate();
                        this.commentList.repaint();
                    } else {
                        Comment2 comment = assistant.getItem(index);
                        CommentItemPanel rootPanel;
                        // A top-level comment commits any open areas, gets a panel if it has none,
                        // and is opened for editing through command 7; a reply is added to its
                        // root's panel instead.
                        if (comment.getParentIndex() == -1) {
                            if (this.editArea != null) {
                                this.handleCommand(9, new Object[]{this.editIndex, this.editArea});
                            }

                            if (this.replyArea != null) {
                                this.handleCommand(10, new Object[]{this.replyIndex, this.replyArea});
                            }

                            if (this.commentList.findItem(index) == null) {
                                this.commentList.addItem(comment);
                            }

                            this.handleCommand(7, comment.getSerial());
                        } else {
                            Comment2 root = assistant.getRootItem(assistant.getItem(index));
                            rootPanel = this.commentList.findItem(root.getSerial());
                            if (rootPanel != null) {
                                rootPanel.addReply(comment);
                                rootPanel.refreshReplyArea();
                            }
                        }

                        this.layoutComponents(this.getWidth(), true);
                        this.commentList.repaint();
                    }
                }
            }
        } else if (type == 351) {
            if (this.scrollPane != null && this.commentList != null && this.docHandler.getAssistant() != null) {
                // A full rebuild in type 351 discards the old panels, so the edit and reply areas
                // that belonged to them are forgotten as well.
                if (index == -1) {
                    this.selectedIndex = this.getCurrentIndex();
                    this.commentList.clearItems();
                    this.commentList.buildUI();
                    this.layoutComponents(this.getWidth(), true);
                    this.commentList.revalidate();
                    this.editIndex = -1;
                    this.editArea = null;
                    this.replyIndex = -1;
                    this.replyArea = null;
                } else {
                    // If the changed comment is the one being edited, its area reference is
                    // dropped without committing.
                    if (this.editIndex == index && this.editArea != null) {
                        this.editIndex = -1;
                        this.editArea = null;
                    }

                    CommentItemPanel panel = this.commentList.findItem(index);
                    // An existing panel is refreshed from its comment; when no panel matches,
                    // entries under that key are cleared.
                    if (panel != null) {
                        this.commentList.updatePanel(panel.comment);
                    } else {
                        this.commentList.clearByKey(index);
                    }

                    this.layoutComponents(this.getWidth(), true);
                    this.commentList.repaint();
                }
            }
        } else if (type == 352) {
            // Type 352 refreshes the reply area and, if found, the reply's text in the root panel;
            // layout runs only when that panel exists.
            if (this.scrollPane != null && this.commentList != null) {
                ItemAssistant assistant = this.docHandler.getAssistant();
                if (assistant != null) {
                    Comment2 root = assistant.getRootItem(assistant.getItem(index));
                    CommentItemPanel panel = this.commentList.findItem(root.getSerial());
                    if (panel != null) {
                        panel.refreshReplyArea();
                        ReplyItem reply = panel.findReplyById(index);
                        if (reply != null) {
                            reply.refreshText();
                        }

                        this.layoutComponents(this.getWidth(), true);
                        this.commentList.repaint();
                    }
                }
            }
        } else if (type == 103 || type == 104 || type == 105) {
            this.commentList.setEnabled(true);
            if (this.docHandler != null && this.docHandler.getAssistant() != null) {
                this.docHandler.getAssistant().setHighlightedItem(null);
                ToolTip.startTip(this.document.getViewPanel(), null);
            }

            this.selectedIndex = this.getCurrentIndex();
            this.commentList.clearItems();
            this.commentList.buildUI();
            this.layoutComponents(this.getWidth(), true);
            this.commentList.revalidate();
        }

        this.updateEnabledState();
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public int getMinHeight(int width) {
        this.layoutComponents(width, false);
        return 0;
    }

    @Override
    public void willBeRemoved() {
        this.commentList.setEnabled(false);
        this.removeListeners();
        this.remove(this.newButton);
        this.newButton = null;
        this.remove(this.prevButton);
        this.prevButton = null;
        this.remove(this.nextButton);
        this.nextButton = null;
        this.scrollPane.remove(this.commentList);
        this.commentList.release();
        this.commentList = null;
        this.scrollPane = null;
        this.context = null;
        this.docHandler = null;
        this.document = null;
        if (this.editArea != null) {
            this.editArea.dispose();
        }

        this.editArea = null;
        if (this.replyArea != null) {
            this.replyArea.dispose();
        }

        this.replyArea = null;
        this.timestamp = 0L;
        this.editIndex = -1;
        this.replyIndex = -1;
        this.headerIcon = null;
        EBeanUtilities.clearComponent(this);
    }

    @Override
    public void hasBeenAdded() {
    }

    @Override
    public Object checkInfo(int type, Object info) {
        switch (type) {
            case 1:
                this.commentList.setEnabled(true);
                break;
            case 4:
                int index = this.getCurrentIndex();
                // Rebuilds only when the current index changed or the context now holds a
                // different editor panel, moving the shape-event registration to the new document.
                if (index != this.selectedIndex || this.document != (SlideEditorPanel) this.context.getEditorPanel()) {
                    this.commentList.setEnabled(true);
                    if (this.document != (SlideEditorPanel) this.context.getEditorPanel()) {
                        if (this.docHandler != null) {
                            this.docHandler.removeShapeEvent(this);
                        }

                        this.document = (SlideEditorPanel) this.context.getEditorPanel();
                        this.docHandler = this.document.getDocument();
                        this.docHandler.addShapeEvent(this);
                    } else if (this.docHandler == null) {
                        this.docHandler = this.document.getDocument();
                        this.docHandler.addShapeEvent(this);
                        index = this.getCurrentIndex();
                    }

                    this.selectedIndex = index;
                    this.commentList.clearItems();
                    this.commentList.buildUI();
                    this.layoutComponents(this.getWidth(), true);
                    this.commentList.revalidate();
                }

                this.updateEnabledState();
                break;
            case 18:
                // Setting selectedIndex to -1 makes the next case-4 check see a change whenever a
                // valid index exists, forcing a rebuild.
                this.context.uiState.update(-3, true);
                this.selectedIndex = -1;
                break;
            case 16385:
                this.context = AppContext2.findContext(null);
                this.commentList.setEnabled(false);
                if ((SlideEditorPanel) this.context.getEditorPanel() == null) {
                    this.context.uiState.update(-3, true);
                }
                break;
            case 16394:
                this.context = AppContext2.findContext(null);
                // Outside context state 2 the current comment is cleared; in state 2 the pane
                // attaches to the current editor's document and rebuilds.
                if (this.context.getState() != 2) {
                    if (this.docHandler != null) {
                        ItemAssistant assistant = this.docHandler.getAssistant();
                        if (assistant != null) {
                            assistant.setCurrentItem(null);
                        }

                        this.context.uiState.update(-3, true);
                    }
                } else {
                    this.commentList.setEnabled(true);
                    if (this.docHandler != null) {
                        this.docHandler.removeShapeEvent(this);
                    }

                    this.document = (SlideEditorPanel) this.context.getEditorPanel();
                    this.docHandler = this.document.getDocument();
                    if (this.docHandler != null) {
                        this.docHandler.addShapeEvent(this);
                        this.selectedIndex = this.getCurrentIndex();
                        this.commentList.clearItems();
                        this.commentList.buildUI();
                        this.layoutComponents(this.getWidth(), true);
                        this.updateEnabledState();
                        this.commentList.revalidate();
                    }
                }
        }

        return null;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == this.newButton) {
            this.handleCommand(0, new Object[]{ItemAssistant.defaultName, -1, false});
            this.handleCommand(6, this.createdIndex);
            this.handleCommand(7, this.createdIndex);
        } else if (source == this.prevButton) {
            this.handleCommand(4, null);
        } else if (source == this.nextButton) {
            this.handleCommand(5, null);
        }

    }

    /**
     * Single dispatcher for commands 0-7, 9 and 10; other values do nothing. Object[] arguments
     * are {text, parent index, reply flag} for 0, {index, text} for 2 and {index, area} for 9 and
     * 10; 6 and 7 take an Integer serial.
     */
    final void handleCommand(int command, Object arg) {
        if (command == 0) {
            Object[] args = (Object[]) arg;
            // A new top-level comment passes -1 as the parent index; command 10 passes the replied
            // comment's index with the reply flag true.
            Comment2 comment = this.document.getInputHandler().insertAnnotationWithText((Integer) args[1], (String) args[0], (Boolean) args[2]);
            if (comment != null) {
                this.createdIndex = comment.getSerial();
            } else {
                this.createdIndex = -1;
            }
        } else if (command == 1) {
            this.document.getInputHandler().insertComment((Comment2) arg);
        } else if (command == 2) {
            Object[] args = (Object[]) arg;
            this.document.getInputHandler().editAnnotation((Integer) args[0], (String) args[1]);
        } else if (command == 3) {
            this.layoutComponents(this.getWidth(), true);
            this.repaint();
        } else if (command == 4) {
            this.document.exitEdit();
            this.repaint();
        } else if (command == 5) {
            this.document.commitEdit();
            this.repaint();
        } else if (command == 6) {
            // Records the previous current index, switches the current item, then posts event 353
            // with both indices so onSlideEvent can commit areas and scroll.
            int index = (Integer) arg;
            ItemAssistant assistant = this.docHandler.getAssistant();
            if (assistant != null) {
                int previousIndex = assistant.getCurrentIndex();
                assistant.setCurrentItem(assistant.getItem(index));
                SlideEvent event = new SlideEvent(this, 353);
                event.setFromIndex(previousIndex);
                event.setToIndex(index);
                this.docHandler.setActionSink(event);
            }
        } else {
            Object[] args;
            if (command == 7) {
                int index = (Integer) arg;
                ItemAssistant assistant = this.docHandler.getAssistant();
                // Enables and focuses the reply item's text area inside its root panel and records
                // it as the open edit; the root panel and reply item must already exist.
                if (index >= 0 && assistant != null) {
                    Comment2 root = assistant.getRootItem(assistant.getItem(index));
                    ReplyItem reply = this.commentList.findItem(root.getSerial()).findReplyById(index);
                    ETextArea area = reply.ntxt;
                    area.setEnabled(true);
                    reply.installScrollPane(true);
                    area.requestFocus();
                    this.editStartTime = System.currentTimeMillis();
                    this.editArea = area;
                    this.editIndex = index;
                }
            } else {
                CommentItemPanel panel;
                if (command == 9) {
                    args = (Object[]) arg;
                    int index = (Integer) args[0];
                    ETextArea area = (ETextArea) args[1];
                    ItemAssistant assistant = this.docHandler.getAssistant();
                    // Null text becomes empty and is trimmed before command 2 saves it; the area
                    // is then disabled, its scroll pane removed and the edit state cleared. With
                    // no assistant or a negative index the state is left as is.
                    if (assistant != null && index >= 0) {
                        String text = area.getText();
                        if (text == null) {
                            text = "";
                        }

                        this.handleCommand(2, new Object[]{index, text.trim()});
                        area.setEnabled(false);
                        Comment2 root = assistant.getRootItem(assistant.getItem(index));
                        panel = this.commentList.findItem(root.getSerial());
                        ReplyItem reply = panel.findReplyById(index);
                        reply.installScrollPane(false);
                        this.editArea = null;
                        this.editIndex = -1;
                    }
                } else if (command == 10) {
                    ItemAssistant assistant = this.docHandler.getAssistant();
                    if (assistant == null) {
                        return;
                    }

                    args = (Object[]) arg;
                    int index = (Integer) args[0];
                    ETextArea area = (ETextArea) args[1];
                    if (index >= 0) {
                        // The typed text is read before the area is reset to its placeholder, and
                        // a reply is inserted only if it is non-blank and not the placeholder
                        // itself; "  ok " becomes a reply "ok" to the comment at index.
                        String text = area.getText();
                        area.setText("答复...");
                        area.setEnabled(false);
                        Comment2 root = assistant.getRootItem(assistant.getItem(index));
                        panel = this.commentList.findItem(root.getSerial());
                        panel.setScrollUiActive(false);
                        if (text != null && text.trim().length() > 0 && !text.equals("答复...")) {
                            // layoutLocked is cleared before inserting, so later layoutComponents
                            // calls place the list again.
                            this.layoutLocked = false;
                            this.handleCommand(0, new Object[]{text.trim(), index, true});
                        }

                        this.replyArea = null;
                        this.replyIndex = -1;
                    }
                }
            }
        }

    }

    /**
     * Commits the open edit area, then the open reply area; each command clears its own tracking
     * fields.
     */
    public void flushEdits() {
        if (this.editArea != null) {
            this.handleCommand(9, new Object[]{this.editIndex, this.editArea});
        }

        if (this.replyArea != null) {
            this.handleCommand(10, new Object[]{this.replyIndex, this.replyArea});
        }

    }
}
