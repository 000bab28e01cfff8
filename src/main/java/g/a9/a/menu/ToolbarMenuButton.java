/*
 * Implements a scroll-bar toolbar button whose popup MenuPopupPanel offers twelve items, indexed
 * 0–11, that choose a search or locate mode or run one of two alignment actions. Keyboard events
 * move selectedIndex across two rows of six, and Enter on release runs applyAction on the editor
 * that findDocument resolves. Items 0–9 set FindReplaceDialog2's locate state and run a locate;
 * refreshPanelState reads that state back, maps it to an item index and swaps the host's top and
 * bottom button icons through selectSearchIndex. The popup panel is created when the button
 * becomes selected and dropped when it is deselected.
 */
package g.a9.a.menu;

import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuSelectionManager;
import emo.ebeans.RUIConstants;
import emo.ebeans.UIConstants;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.ImageLoader;

import app.wp.edit.link.LinkRemover;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.edit.input.Dialogs2;
import app.edit.input.FindReplaceDialog2;
import app.editor.input.DocumentViewUtils;
import app.editor.input.SelectionUtil;
import app.wp.editor.SplitDocumentView;
import app.text.layout3.FlowItem;
import app.ui.menu2.EditActions;
import g.a9.view.DocumentPanel;
import office.text.layout.element.DocumentElement;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * 程序功能： 搜索替换按钮菜单。
 */
public class ToolbarMenuButton extends EButtonMenu implements MouseListener {

    /**
     * ToolbarMenuButton关联的ScrollBarUI2对象的引用。
     */
    private ScrollBarUI2 host;

    /**
     * 该ToolbarMenuButton关联的MenuPopupPanel对象的引用。
     */
    private MenuPopupPanel popup;

    /**
     * Highlighted item: 0–11 are real items; processKeyEvent treats 12 (and -1) as no selection,
     * and applyAction ignores any value outside 0–11.
     */
    int selectedIndex;

    final static String IMAGE_PATH = "/emo/resource/img/wp/";

    /**
     * Application context taken from the first editor of the enclosing DocumentPanel; findDocument
     * falls back to its active editor.
     */
    private AppContext2 context;

    /**
     * Set by mouse enter and exit, it drives the hover fill and border in paint.
     */
    private boolean hovered;

    public ToolbarMenuButton(ScrollBarUI2 host, ImageIcon icon) {
        super(null, icon, 137, 0, 1048704);
        exFlag |= 8;

        // Sizes the button to the icon exactly; with a null icon the preferred size is left unset.
        if (icon != null) {
            setPreferredSize(new Dimension(icon.getIconWidth(), icon
                    .getIconHeight()));
        }

        this.host = host;
        DocumentScrollBar scrollBar = host.getScrollBar();

        // The context is captured only when the scroll bar's direct parent is a DocumentPanel;
        // otherwise it stays null.
        if (scrollBar.getParent() instanceof DocumentPanel) {
            context = ((TextEditor) ((DocumentPanel) scrollBar.getParent())
                    .getViewPanel().getComponent(0)).getMainControl();
        }

        setOpaque(false);
        addMouseListener(this);
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
        hovered = true;
        repaint();
    }

    public void mouseExited(MouseEvent e) {
        hovered = false;
        repaint();
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    /**
     * 菜单项选择后的操作。
     */
    public void applyAction(TextEditor pen, boolean close) {
        // Opening notifyTasks call, paired with the notifyTasks(1, ...) made before the later
        // returns and at the end.
        DocumentViewUtils.notifyTasks(0,
                EditorHelper.getActiveEditor(AppContext2.findContext(null)));

        EMenuSelectionManager.clearPath();
        int articleIndex = EditorHelper.getCellAlignment(pen.getDocument());
        // Items 10 and 11 are refused with a message-bar notice while the alignment query returns
        // 3, and nothing else runs.
        if (close && (selectedIndex == 10 || selectedIndex == 11)
                && articleIndex == 3) {
            if (pen.getMessageBar() != null) {
                pen.getMessageBar().showMessage("文档正处于保护状态，不支持编辑操作。如需修改文档内容，请先取消文档保护，使文档退出保护状态。");
            }
            return;
        }

        // Only Enter-driven calls (close true) with a real item act; Escape or Alt just clears the
        // menu path and notifies.
        if (close && selectedIndex >= 0 && selectedIndex < 12) {
            AppContext2 appContext = pen.getMainControl();
            if (appContext == null) {
                DocumentViewUtils
                        .notifyTasks(
                                1,
                                EditorHelper.getActiveEditor(AppContext2.findContext(null)));
                return;
            }

            FlowItem hyperlink = LinkRemover.getCurrentItem(pen);
            if (hyperlink != null) {
                // An active link of type 25 with an active edit target is removed instead: the
                // selection collapses to the link's start, panels refresh, and the item action is
                // skipped.
                if (hyperlink.getType() == 25
                        && appContext.getEditState().activeTarget != null) {
                    LinkRemover.removeLink(pen);
                    hyperlink.active = false;
                    long position = hyperlink.getStartOffset(pen.getDocument());
                    SelectionUtil.selectRange(pen, position, position, false);
                    refreshDocument(appContext);
                    DocumentViewUtils
                            .notifyTasks(
                                    1,
                                    EditorHelper.getActiveEditor(AppContext2
                                            .findContext(null)));
                    return;
                }
            }

            boolean inkMark = pen.getEditorUI().getView().isInkMark();

            if (selectedIndex < 10) {
                // 菜单项序号到定位方式的映射
                int[] i = { 0, 1, 4, 5, 6, 7, 8, 9, 10, 2 };
                // Example: item 9 maps to locate code 2 and item 2 to code 4; refreshPanelState
                // applies the reverse mapping.
                FindReplaceDialog2.setSearchState(2);
                FindReplaceDialog2.setLocateIndex(i[selectedIndex]);
                Dialogs2.locate(pen, i[selectedIndex], 1, 1, "");
            } else if (!inkMark) {
                if (selectedIndex == 10) {
                    if (articleIndex != 3) {
                        EditActions.applyAlignment(appContext, 0);
                    }
                } else {
                    EditActions.applyAlignment(appContext, 2);
                }
            }

            refreshDocument(appContext);
        }
        DocumentViewUtils
                .notifyTasks(1, EditorHelper
                        .getActiveEditor(AppContext2.findContext(null)));

    }

    /**
     * 使指定host关联的搜索替换按钮菜单按照当前搜索方式进行选中。
     */
    public static void selectSearchIndex(ScrollBarUI2 host, int state) {
        // A state of -1 keeps the current tooltip index and only reapplies the icons; tooltip
        // index 0 gets one icon pair and any other value gets the second.
        if (host != null) {
            if (state != -1) {
                host.setTooltipIndex(state);
            }

            if (host.getTooltipIndex() == 0) {
                host.topButton.setIcon(ImageLoader.getIcon(2517));
                host.bottomButton.setIcon(ImageLoader.getIcon(3028));
            }

            if (host.getTooltipIndex() != 0) {
                host.topButton.setIcon(ImageLoader.getIcon(3034));
                host.bottomButton.setIcon(ImageLoader.getIcon(3027));
            }
        }
    }

    /**
     * 重新设置菜单,这里主要为了更新默认的查找按钮
     *
     */
    public static void refreshDocument(AppContext2 appContext) {
        // Panels are refreshed only under a SplitDocumentView, and each of its two panels is
        // handled separately.
        CallbackHandler callbackHandler = appContext.getCallbackHandler();
        if (callbackHandler instanceof SplitDocumentView) {

            SplitDocumentView view = ((SplitDocumentView) callbackHandler);
            DocumentPanel panel1 = view.getFirstPanel();
            DocumentPanel panel2 = view.getSecondPanel();
            refreshPanelState(panel1);
            refreshPanelState(panel2);
        }
    }

    /**
     * Null panels are ignored; search state 0 selects item 10, state 2 maps the locate code back
     * to its item, and any other state leaves the icons unchanged.
     */
    public static void refreshPanelState(DocumentPanel documentPanel) {

        if (documentPanel == null) {
            return;
        }
        int index = -1;
        ScrollBarUI2 host = null;
        int status;
        if (documentPanel != null) {
            host = documentPanel.getScrollPane().getScrollBarUI();
        }

        status = FindReplaceDialog2.getSearchState();

        if (status == 0) {
            index = 10;
        } else if (status == 2) {
            switch (FindReplaceDialog2.getLocateIndex()) {
                case 0:
                    index = 0;
                    break;
                case 1:
                    index = 1;
                    break;
                case 2:
                    index = 9;
                    break;
                case 4:
                    index = 2;
                    break;
                case 5:
                    index = 3;
                    break;
                case 6:
                    index = 4;
                    break;
                case 7:
                    index = 5;
                    break;
                case 8:
                    index = 6;
                    break;
                case 9:
                    index = 7;
                    break;
                case 10:
                    index = 8;
                    break;
                default:
                    index = 10;
            }
        }
        if (index != -1) {
            selectSearchIndex(host, index);
        }
    }

    /**
     * An open popup gets the selected fill and shifts the icon down one pixel; hover alone gets a
     * lighter fill, and either case draws a border inset by one pixel.
     */
    public void paint(Graphics g) {
        Color cnew = g.getColor();
        int index = 0;

        boolean selected = isPopupMenuVisible();
        if (selected) {
            index++;
            g.setColor(UIConstants.POPUP_SELECTED_BACKCOLOR);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(cnew);
        } else if (hovered) {
            g.setColor(RUIConstants.WP_STATUSBAR_SELECT_COLOR);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(cnew);
        }

        if (hovered || selected) {
            g.setColor(UIConstants.TABBEDPANE_SELECTED_COLOR_3);
            g.drawRect(1, 1, getWidth() - 2, getHeight() - 2);
            g.setColor(cnew);
        }

        // getIcon only decides whether to draw; the drawn icon is loaded in the owner's icon style
        // and centred horizontally.
        if (getIcon() != null) {
            Icon icon = ImageLoader.loadIcon(3039, true, host.getScrollBar().owner
                    .getIconStyle());
            int iw = icon.getIconWidth();
            icon.paintIcon(this, g, (getWidth() - iw) / 2, index);
        }
    }

    /**
     * Consumes every key event so the menu does not pass it on; 401 and 402 are the AWT
     * key-pressed and key-released ids.
     */
    protected void processKeyEvent(KeyEvent e) {
        e.consume();
        int kc = e.getKeyCode();

        if (e.getID() == 401) {
            if (kc == KeyEvent.VK_ESCAPE || kc == KeyEvent.VK_ALT) {
                applyAction(findDocument(), false);
                return;
            }

            // The grid has two rows of six: Up moves from the bottom row to the item above, Down
            // from the top row to the item below, and the move is ignored at the edge; with no
            // selection any arrow ends on item 0.
            int index = selectedIndex;
            if (index == 12) {
                index = -1;
            }
            if (kc == KeyEvent.VK_UP) {
                if (index >= 0) {
                    if (index < 6) {
                        return;
                    } else {
                        index -= 6;
                    }
                }
            } else if (kc == KeyEvent.VK_DOWN) {
                if (index >= 0) {
                    if (index >= 6) {
                        return;
                    } else {
                        index += 6;
                    }
                }
            } else if (kc == KeyEvent.VK_LEFT) {
                if (index >= 0) {
                    index--;
                }
            } else if (kc == KeyEvent.VK_RIGHT) {
                if (index >= 0) {
                    index++;
                }
            } else if (kc == KeyEvent.VK_HOME) {
                index = 0;
            } else if (kc == KeyEvent.VK_END) {
                index = 11;
            } else {
                return;
            }

            // Left from item 0 clamps to 0, and a new index only sticks while the popup exists.
            if (index < 0) {
                index = 0;
            }
            if (popup != null && selectedIndex != index) {
                selectedIndex = index;
                popup.repaint();
            }

        } else if (e.getID() == 402) {
            // Enter acts on release, so the same keystroke's press cannot reopen the menu.
            if (kc == KeyEvent.VK_ENTER) {
                applyAction(findDocument(), true);
                return;
            }

        }
    }

    /**
     * Deselection drops the popup and clears its back-reference; selection builds a new panel only
     * when none exists, so reselection reuses it.
     */
    public void menuSelectionChanged(boolean isIncluded1) {
        MenuPopupPanel oldPopup = popup;

        if (!isIncluded1) // 如果菜单项取消选择
        {
            popup = null;
            if (oldPopup != null) {
                oldPopup.button = null;
            }
        }
        //
        // 如果popup为空，则重新初始化popup，并把它添加到mp上面。
        //
        else if (popup == null) {
            popup = new MenuPopupPanel(this);
            getPopupMenu().add(popup);
        }

        super.menuSelectionChanged(isIncluded1);
    }

    /**
     * 解除该ToolbarMenuButton实例与其他对象之间的关联关系。
     */
    public void detach() {
        // Drops the listener, popup and host references; findDocument then falls back to the
        // stored context.
        removeMouseListener(this);
        popup = null;
        host = null;
    }

    /**
     * 设置当前选中项为indext。
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * 查找当前正在编辑的TextEditor的引用。
     */
    final TextEditor findDocument() {
        // Walks up from the scroll bar to the nearest DocumentPanel and returns its active
        // element's editor component; a detached host, no DocumentPanel ancestor or a
        // non-TextEditor element fall back to the context's active editor.
        if (host == null){
            return EditorHelper.getActiveEditor(context);
        }

        Container parent = host.getScrollBar().getParent();
        while (!(parent instanceof DocumentPanel)){
            if (parent == null){
                return EditorHelper.getActiveEditor(context);
            }
            parent = parent.getParent();
        }
        DocumentElement document = ((DocumentPanel) parent).getActiveElement();
        if (document == null || !(document instanceof TextEditor)){
            return EditorHelper.getActiveEditor(context);
        }
        return (TextEditor) document.getEditorComponent();
    }
}
