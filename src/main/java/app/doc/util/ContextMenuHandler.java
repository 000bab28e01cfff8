/*
 * Builds and shows right-click menus for a text editor. showPopup and showMenu first use a custom
 * popup when the editor supplies one. Otherwise showMenu chooses by editor type: for group editors
 * it builds its own button menu, with edit items enabled from the selection, clipboard and undo
 * state, and for other types it hands off to a shape context menu. Separately, updateFlags records
 * selection facts in the flags array. getMenuItems with -22 then runs buildItems, which appends
 * items through a fixed sequence of overridable add methods that read those flags, and then zeroes
 * them.
 */
package app.doc.util;

import app.api.text.ui.MouseHandler;
import app.chart.style.ClipAssistant;
import app.attrs.BitMaskUtil;
import sheet.edit.UndoManager2;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.interfaces.graphics.IShapeMediator;
import emo.system.ActionManager;
import emo.system.AppContext2;
import emo.system.ShapeContextMenu;
import emo.system.link.ClipItem;
import emo.system.link.IClipBoard;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Of the mouse callbacks here, only mousePopup acts; handleAction, handleDrag and handlePress are
 * empty, and checkMouse returns 0.
 */
public class ContextMenuHandler implements MouseHandler {

	// 当前激活的弹出菜单实例
	private EButtonMenu menu;
	// 菜单项集合
	protected Vector items;
	// 扩展菜单项集合
	Vector extraItems;
	// 目标文本编辑器
	protected TextEditor target;
	// 菜单状态标志数组
	protected int[] flags = new int[40];
	// 菜单可见性标志
	private boolean visible;

    public ContextMenuHandler(TextEditor editor) {
        this.target = editor;
        if (this.items == null) {
            this.items = new Vector();
        }
    }
    
    public void showPopup(Component c, int x, int y) {
        final TextEditor editor = this.target;
        // A custom popup takes priority; if the editor reports one but returns null, nothing is
        // shown.
        if (editor.hasCustomPopup()) {
            final JPopupMenu p = editor.getPopupMenu();
            if (p != null) {
                p.show(editor, x, y);
            }
        }
        else {
            // Without a custom popup, a shape context menu is built for the main control and shown
            // with mode 64 at the given point on component c.
            final ShapeContextMenu shapeMenu = new ShapeContextMenu(editor.getMainControl());
            shapeMenu.showAt(64, c, x, y);
        }
    }

	@Override
	public void handleAction(Point point, int type, Object data) {
	}

	public void handleDrag(MouseEvent e, boolean point) {
		
	}

	public void handlePress(MouseEvent e) {
		
	}

	public void showMenu(Point loc) {
		// After the custom popup check, the editor type decides the menu: group types get a button
		// menu, type 12 gets a shape menu with mode 3, and all others mode 14.
		final int os = this.target.getEditorType();
        final TextEditor editor = this.target;
        if (editor.hasCustomPopup()) {
            final JPopupMenu p = editor.getPopupMenu();
            if (p != null) {
                p.show(editor, loc.x, loc.y);
            }
            return;
        }
        final TextEditor target = this.target;
        if (EditorHelper.isGroupE(os)) {
            (this.menu = new EButtonMenu(13)).exFlag |= 0x8;
            final Vector vectorV = target.getExtraMenuItems();
            if (vectorV != null && vectorV.size() > 0) {
                final Object[] vs = vectorV.toArray();
                for (int j = 0; j < vs.length; ++j) {
                    this.menu.add((JComponent)vs[j]);
                }
                this.menu.addSeparator();
            }
            // The edit section needs the editor to be editable, enabled and focusable. If any
            // check fails, the method returns before the menu is shown, so nothing appears, not
            // even the extra items.
            if (target.hasEditMenu()) {
                if (!target.canEdit()) {
                    return;
                }
                if (!target.isEnabled() || !target.isFocusable()) {
                    return;
                }
                final AppContext2 appContext = target.getMainControl();
                // Each item is looked up through ShapeContextMenu.findMenuItem by its id and given
                // a new ButtonMenuAction constructed with this editor.
                final EMenuItem p2 = ShapeContextMenu.findMenuItem(appContext, 1643);
                p2.setAction(new ButtonMenuAction(appContext, target, 2, 65));
                final EMenuItem cut = ShapeContextMenu.findMenuItem(appContext, 23);
                cut.setAction(new ButtonMenuAction(appContext, target, 2, 88));
                final EMenuItem copy = ShapeContextMenu.findMenuItem(appContext, 24);
                copy.setAction(new ButtonMenuAction(appContext, target, 2, 67));
                final EMenuItem paste = ShapeContextMenu.findMenuItem(appContext, 25);
                paste.setAction(new ButtonMenuAction(appContext, target, 2, 86));
                final EMenuItem up = ShapeContextMenu.findMenuItem(appContext, 1644);
                up.setAction(new ButtonMenuAction(appContext, target, 2, 90));
                final EMenuItem redo = ShapeContextMenu.findMenuItem(appContext, 1645);
                redo.setAction(new ButtonMenuAction(appContext, target, 2, 89));
                this.menu.add(p2);
                this.menu.addSeparator();
                this.menu.add(cut);
                this.menu.add(copy);
                this.menu.add(paste);
                this.menu.addSeparator();
                this.menu.add(up);
                this.menu.add(redo);
                // An empty selection disables cut and copy; p2 is also disabled when the editor
                // text is empty.
                if (target.getSelectionStart() == target.getSelectionEnd()) {
                    cut.setEnabled(false);
                    copy.setEnabled(false);
                    if (target.getText().length() == 0) {
                        p2.setEnabled(false);
                    }
                }
                // Paste stays enabled only when getClipItem returns an item whose string form is
                // non-empty. An item with source type 2 whose ClipAssistant reports content type 2
                // also disables it.
                final IClipBoard cb = IClipBoard.getClipBoard(appContext);
                final ClipItem ci = cb.getClipItem(appContext, 0, true);
                String st = null;
                if (ci != null) {
                    st = ci.toString();
                }
                if (ci == null || st == null || st.length() == 0) {
                    paste.setEnabled(false);
                }
                if (ci != null && ci.getSourceObjectType() == 2) {
                    final Object assistantObj = ci.getAssistant();
                    if (assistantObj instanceof ClipAssistant) {
                        final ClipAssistant assistant = (ClipAssistant)assistantObj;
                        if (assistant != null && assistant.getContentType() == 2) {
                            paste.setEnabled(false);
                        }
                    }
                }
                // Undo and redo follow the editor's UndoManager2; with no manager both stay
                // disabled.
                final UndoManager2 um = (UndoManager2)target.getUndoManager();
                boolean id = false;
                boolean ir = false;
                if (um != null) {
                    id = um.canUndo();
                    ir = um.canRedo();
                }
                up.setEnabled(id);
                redo.setEnabled(ir);
            }
            this.setMenu(this.menu);
            this.menu.show(target, loc.x, loc.y);
        }
        else if (os == 12) {
            final int menuMode = 3;
            // Flag 10 is refreshed from getViewMode so the shape menu can be told whether the view
            // mode is 2.
            this.setFlag(10, this.getViewMode());
            final IShapeMediator shape = target.getShapeMediator();
            // Without a shape mediator, no menu is shown for type 12.
            if (shape != null) {
                final ShapeContextMenu shapeMenu = new ShapeContextMenu(target.getMainControl(), true, this.isMerged(), this.flags[10] == 2, shape == null || shape.getSelectedObjects() == null);
                shapeMenu.showAt(menuMode, target, loc.x, loc.y);
            }
        }
        else {
            final int menuMode = 14;
            final ShapeContextMenu shapeMenu = new ShapeContextMenu(target.getMainControl(), false, this.isMerged());
            shapeMenu.showAt(menuMode, target, loc.x, loc.y);
        }
	}

	@Override
	public void mousePopup(MouseEvent e) {
		// Opens the menu at the event's coordinates, which are relative to the event source.
		showMenu(new Point(e.getX(), e.getY()));
		
	}

	@Override
	public int checkMouse(MouseEvent e, int arg) {
		return 0;
	}

	/**
	 * Fills the flag slots read by buildItems. It must run before getMenuItems(-22), because
	 * buildItems zeroes every slot when it finishes.
	 */
	protected void updateFlags(Point loc) {
		// 检查选择范围
        long ol = this.target.getSelectionStart();
        long ot = this.target.getSelectionEnd();
        boolean isDrawing = false, isTable = false;
        // Only the type bits of the selection start decide. One constant marks a drawing selection
        // (flag 5), another a table selection (flag 6), and anything else sets neither.
        final long os = BitMaskUtil.getTypeBits(ol);
        if (os == 3458764513820540928L) {
            isDrawing = true;
            isTable = false;
        }
        else if (os == 4611686018427387904L) {
            isDrawing = false;
            isTable = true;
        }
        else {
            isDrawing = false;
            isTable = false;
        }
        // 设置各种标志位
        this.setFlag(1, (!this.target.getMainControl().getApp().isReadOnlyMode() && !this.target.getMainControl().getApp().isProtectedMode()) ? 0 : 1);
        this.setFlag(5, isDrawing ? 1 : 0);
        this.setFlag(6, isTable ? 1 : 0);
        this.setFlag(3, this.isGroupSelected(ol) ? 1 : 0);
        // Flags 11 and 9 hold counts from countCells and computeRowCount rather than 0 or 1.
        int cnt = this.countCells(ol, ot);
        this.setFlag(11, cnt);
        int lines = this.computeRowCount();
        this.setFlag(9, lines);
        this.setFlag(4, this.isMixed(ol, ot) ? 1 : 0);
        this.setFlag(7, this.isInArea(loc) ? 1 : 0);
        this.setFlag(19, this.hasSelection() ? 1 : 0);
        this.setFlag(12, this.isMerged() ? 1 : 0);
        this.setFlag(10, this.getViewMode());
        this.setFlag(8, this.getObjectMode());
        this.setFlag(20, this.isEditable() ? 1 : 0);
	}

	public Object getMenuItems(int type) {
		// Only type -22 builds and returns the item vector; any other type returns null.
		switch (type) {
        case -22: {
            // Items are appended to the existing vector, which is not emptied here, so each call
            // adds to what earlier calls left.
            buildItems(this.flags, this.target);
            return this.items;
        }
      }
      return null;
	}

	public void addItem(int flag) {
		// -1 stores null in the vector; any other value is a menu id looked up through
		// ShapeContextMenu.findMenuItem.
		this.items.add(flag == -1 ? null : ShapeContextMenu.findMenuItem(this.target.getMainControl(), flag));
	}
	
    protected void addMenuItem(final String text, final char ch, final ActionListener listener) {
        this.items.add(EMenuItem.create(text, ch, -1, listener));
    }

	public int getFlag(int index) {
		// The index must be below 40, the array length, and flags is null after dispose.
		return this.flags[index];
	}

    /**
     * 设置指定索引的标志位值
     */
	public void setFlag(int index, int value) {
		this.flags[index] = value;
		
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean b) {
		this.visible = b;
	}

	@Override
	public void dispose() {
        // After dispose the handler cannot build menus, since target, items and flags are all
        // null.
        this.target = null;
        if (this.items != null) {
            this.items.clear();
            this.items = null;
        }
        this.flags = null;
	}

    protected boolean skipDefaults(int[] flags, TextEditor target) {
        // Returning true makes buildItems add only the edit items before clearing the flags.
        return false;
    }

    protected void addEditItems(int[] flags, TextEditor target) {
        this.addItem(23);
        this.addItem(24);
        // When an action handler is present, it is prepared between adding item 24 and item 25.
        if (target.getActionHandler() != null) {
            target.getActionHandler().prepare();
        }
        this.addItem(25);
        this.addItem(26);
    }

    protected void addArrangeItems(int[] flags, TextEditor target) {
        // flags[2] values 1 and 2 add a separator and item 1082; several later methods exclude
        // exactly those two values.
        if (flags[2] == 1 || flags[2] == 2) {
            this.addItem(-1);
            this.addItem(1082);
        }
    }

    protected void addTextItems(int[] flags, TextEditor target) {
        // With flags[18] equal to 1, item 930 is added; otherwise only a separator.
        if (flags[18] == 1) {
            this.addItem(930);
        }
        else {
            this.addItem(-1);
        }
    }

    protected void addPreItems(int[] flags, TextEditor target) {
        // 扩展点
    }

    protected void addStyleItems(int[] flags, TextEditor target) {
        // The first branch needs flags[9] of at least 1, flags[7] of 0 and isAllowed(flags[22]).
        // It adds 1005 and 1006 and sets actions -177 and -49 in the action manager.
        if (flags[9] >= 1 && flags[7] == 0 && this.isAllowed(flags[22])) {
            final ActionManager am = target.getMainControl().getActionManager();
            this.addItem(1005);
            this.addItem(1006);
            final int mode = 0;
            if (mode == 3 || mode == 6) {
                am.setEnabled3(-177, false);
                am.setEnabled3(-49, false);
            }
            else if (mode == 2 && target.getViewManager().getViewType(target) != 101) {
                am.setEnabled3(-177, false);
                am.setEnabled3(-49, false);
            }
            else if (flags[9] == 1) {
                // flags[9] picks the action states: 1 enables both, 2 disables both, 3 enables
                // only -177 and 4 only -49. Other values leave them as they were.
                am.setEnabled3(-177, true);
                am.setEnabled3(-49, true);
            }
            else if (flags[9] == 2) {
                am.setEnabled3(-177, false);
                am.setEnabled3(-49, false);
            }
            else if (flags[9] == 3) {
                am.setEnabled3(-177, true);
                am.setEnabled3(-49, false);
            }
            else if (flags[9] == 4) {
                am.setEnabled3(-177, false);
                am.setEnabled3(-49, true);
            }
            this.addItem(-1);
        }
        else {
            // In the other branch, items 1064 and 1065 depend on hasExtra, and items 448 and 447
            // on flags[3] being 1.
            if (this.hasExtra()) {
                this.addItem(1064);
                this.addItem(1065);
            }
            if (flags[3] == 1) {
                this.addItem(448);
                this.addItem(447);
            }
            this.addItem(-1);
        }
        // Items 615 and 616 need flag 7 set, flag 8 not 3 and flag 21 zero. Failing that, view
        // type 101 with flag 8 not 3 adds only 616.
        if (flags[7] == 1 && flags[8] != 3 && flags[21] == 0) {
            this.addItem(615);
            this.addItem(616);
            this.addItem(-1);
        }
        else if (target.getViewManager().getViewType(target) == 101 && flags[8] != 3) {
            this.addItem(616);
            this.addItem(-1);
        }
        // Items 173, 174 and 182 are skipped when flags[2] is 1 or 2.
        if (flags[2] != 1 && flags[2] != 2) {
            this.addItem(173);
            this.addItem(174);
        }
        if (flags[2] != 1 && flags[2] != 2) {
            this.addItem(182);
        }
    }

    protected void addOptionItems(int[] flags, TextEditor target) {
        // Item 214, framed by separators, needs a view type other than 101, flags[2] zero, neither
        // the drawing nor the table flag, and isBusy false.
        if (target.getViewManager().getViewType(target) != 101 && flags[2] == 0 && flags[5] != 1 && flags[6] != 1 && !this.isBusy()) {
            this.addItem(-1);
            this.addItem(214);
            this.addItem(-1);
        }
    }

    protected void addLinkItems(int[] flags, TextEditor target) {
        // Item 207 is added for either a drawing or a table selection.
        if (flags[5] == 1 || flags[6] == 1) {
            this.addItem(207);
        }
    }

    protected void addTransformItems(int[] flags, TextEditor target) {
        if (flags[5] == 1) {
            this.addItem(1047);
            this.addItem(-1);
        }
        if (flags[6] == 1) {
            this.addItem(1048);
            this.addItem(-1);
        }
    }

    protected void addHeadItems(int[] flags, TextEditor target) {
        // 扩展点
    }

    protected void addTailItems(int[] flags, TextEditor target) {
        // 扩展点
    }

    protected void addSpacerItems(int[] flags, TextEditor target) {
        // 扩展点
    }

    protected void addTableItems(int[] flags, TextEditor target) {
        // View mode 2 with flags[2] not 1 or 2 and flag 7 zero adds four items; view mode 1 with
        // flags[2] not 1 or 2 adds two. A trailing separator is added in every case.
        if (flags[10] == 2 && flags[2] != 1 && flags[2] != 2 && flags[7] == 0) {
            this.addItem(-1);
            this.addItem(1001);
            this.addItem(1137);
            this.addItem(1053);
            this.addItem(1055);
        }
        else if (flags[10] == 1 && flags[2] != 1 && flags[2] != 2) {
            this.addItem(-1);
            this.addItem(1053);
            this.addItem(1055);
        }
        this.addItem(-1);
    }

    protected void addLabelItems(int[] flags, TextEditor target) {
        if (flags[19] == 1) {
            this.addItem(1056);
        }
    }

    protected void addNoteItems(int[] flags, TextEditor target) {
        if (flags[2] == 2) {
            this.addItem(147);
            this.addItem(-1);
        }
    }

    protected void addRefItems(int[] flags, TextEditor target) {
        // Reference items are considered only when isActive accepts flags[22]; item 914 needs flag
        // 12 set and flag 11 zero.
        if (this.isActive(flags[22])) {
            if (flags[12] == 1 && flags[11] == 0) {
                this.addItem(914);
            }
            if (flags[2] != 1 && flags[2] != 2 && flags[12] != 1 && flags[14] != 1 && flags[15] != 1 && flags[16] != 1 && flags[17] != 1 && flags[12] == 0 && flags[11] == 0) {
                this.addItem(170);
            }
        }
    }

    public void addCustomItems(int[] flags, TextEditor target) {
        // 扩展点
    }

    /**
     * The order of the add calls fixes the order of items in the vector. Flags are zeroed at the
     * end on both paths, so they must be filled again before the next build.
     */
    public void buildItems(int[] flags, TextEditor target) {
        if (this.skipDefaults(flags, target)) {
            this.addEditItems(flags, target);
            this.clearFlags(flags);
            return;
        }
        this.addEditItems(flags, target);
        this.addArrangeItems(flags, target);
        this.addTextItems(flags, target);
        this.addPreItems(flags, target);
        this.addStyleItems(flags, target);
        this.addOptionItems(flags, target);
        this.addLinkItems(flags, target);
        this.addTransformItems(flags, target);
        this.addHeadItems(flags, target);
        this.addTailItems(flags, target);
        this.addSpacerItems(flags, target);
        this.addTableItems(flags, target);
        this.addLabelItems(flags, target);
        this.addNoteItems(flags, target);
        this.addRefItems(flags, target);
        this.addCustomItems(flags, target);
        this.clearFlags(flags);
    }
	
    // 清空状态标志数组
    protected void clearFlags(final int[] flags) {
        for (int i = 0; i < flags.length; ++i) {
            flags[i] = 0;
        }
    }
    
    protected Action getAction(int bag, TextEditor target) {
    	// Actions are cached in the editor's array at index bag. The first request creates one
    	// through createAction and stores it, and later requests reuse it. bag must be a valid
    	// index into that array.
    	Action[] list = target.getActions();
        Action tmp = list[bag];
        if (tmp == null) {
            tmp = this.createAction(bag);
            list[bag] = tmp;
        }
        return tmp;
    }
    
    protected Action createAction(int bag) {
        // Uses the target field rather than a parameter, so it needs a handler that has not been
        // disposed.
        return new PanelAction(target.getMainControl(), 20, bag);
    }

    private boolean isGroupSelected(long ol) {
    	
    	return false;
    }
    
    private int computeRowCount() {
        return 0;
    }
    
    private boolean isInArea(Point loc) {
    	return false;
        
    }
    
    private boolean isMixed(long l, long ot) {

        return false;
    }
    
    private boolean hasSelection() {
    	return false;
        
    }
    
    public boolean isMerged() {
        return false;
    }
    
    public int getViewMode() {
        return 0;
    }
    
    private int getObjectMode() {
        return 0;
    }
    
    private boolean isEditable() {
        return false;
    }
    
    private boolean isBusy() {
        return false;
    }
    
    private int countCells(long o1, long o2) {
    	
    	return 0;
    }
    
    private boolean isEmpty() {
        return false;
    }
    
    protected boolean hasExtra() {
    	return false;
        
    }
    
    protected boolean isAllowed(int i) {
        return false;
    }
    
    private boolean isActive(int bag) {
        return false;
    }
    
    public EButtonMenu getMenu() {
        return menu;
    }

    public void setMenu(EButtonMenu menu) {
        this.menu = menu;
    }
}
