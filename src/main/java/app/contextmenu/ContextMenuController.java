/*
 * Builds and shows the right-click menu for a text editor, picking one of several menu styles by
 * the editor's type. For plain text fields, type-28 editors and style previews it fills an
 * `EButtonMenu` directly, shows it and returns -1. Other types get a `ShapeContextMenu` shown with
 * a menu code (3 or 42); when the code is 42, `updateState` first records facts about the
 * selection as numbered flags in `state`. `createItems(-22)` runs `populateMenu`, whose
 * `add*Items` builders read those flags and append menu ids to `menuItems`, then clear every flag.
 * Because of that, `updateState` (or `setFlag`) has to run again before each build that depends on
 * the selection.
 */
package app.contextmenu;

import app.attrs.BitMaskUtil;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.font.FontUtils;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EMenuItem;
import emo.ebeans.InstantBar;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import emo.system.ShapeContextMenu;
import emo.system.link.ClipItem;
import emo.system.link.IClipBoard;

import app.view.text.caret.CaretState;
import app.api.doc.input.CellVisitState;
import app.api.doc.input.InputHandler;
import app.api.doc.input.LineChain;
import app.jalsalio.JalsaLioData;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.attrs.CellCursor;
import app.fields.CharInfo;
import g.a2.b.spell.SpellRangeUtil;
import app.doc.util.ButtonMenuAction;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doc.util.TextSelectionState;
import app.link.CommentManager;
import app.doc.layout.DocumentHelper2;
import app.layout.comment.CommentLayout;
import app.editor.feature.autocomplete.AutoCompleteHelper;
import app.comment.nav.CommentSorter;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.SelectionGuard;
import app.contentcontrol.ShapeElement;
import app.fields.FieldManager;
import g.a9.e.fieldformat.FieldHandler;
import app.hyperlink.LinkController;
import app.index.edit.IndexEditor;
import app.index.edit.TocBuilder;
import app.list.format.ListNumbering;
import app.editor.input.AutoFormatAction;
import app.editor.input.DocumentPane;
import app.editor.input.DocumentViewUtils;
import app.editor.input.LockedTextHelper;
import app.editor.input.SelectionUtil;
import app.pagetext.StylePreviewField;
import app.style2.AttrStyleManager;
import app.style2.RevisionTracker;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.view.FrameBlock;
import app.view.RowLayout;
import app.view.ZoomView;
import app.comment2.KeyCommandHandler;
import app.layout.util.LayoutUtil;
import app.sheet.view.SheetView;
import app.slide.view.SlideEditorPanel;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import text.chinese.ChineseUtils;
import sheet.edit.UndoManager2;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public class ContextMenuController implements InputHandler {
    private AppContext2 appContext;
    /**
     * Receives one entry per `addItem`/`addMenuItem` call: a resolved menu item, or null for the
     * -1 marker the builders place between groups.
     */
    protected Vector menuItems;
    /**
     * Rebuilt by each `createItems(-21)` call, with one checkable item per revision-tracker name.
     */
    Vector attributeItems;
    /**
     * Set to true by `buildMenu` in mode 0 on the paths that compute selection flags; reported
     * through `isDismissed`.
     */
    private boolean dismissed;
    // Selection flags, indexed by the criterion the menu builders check
    protected int[] state = new int[40];
    /**
     * The editor whose selection, document and caret every query in this class reads.
     */
    protected TextEditor target;

    public ContextMenuController(CellVisitState cellVisitState) {
        // The cast requires the visit state to be a `TextEditor`; any other implementation throws
        // `ClassCastException` here.
        this.target = (TextEditor) cellVisitState;
        this.appContext = this.target.getMainControl();
        if (this.menuItems == null) {
            this.menuItems = new Vector();
        }
    }

    /**
     * `i` and `i2` are popup coordinates. A custom popup is shown relative to the editor, not to
     * the given component. When the editor reports a custom popup but returns none, nothing is
     * shown at all; otherwise a shape menu opens with code 64.
     */
    public void showContextMenu(Component component, int i, int i2) {
        TextEditor textEditor = this.target;
        if (textEditor.hasCustomPopup()) {
            JPopupMenu popup = textEditor.getPopupMenu();
            if (popup != null) {
                popup.show(textEditor, i, i2);
                return;
            }
            return;
        }
        ShapeContextMenu contextMenu = new ShapeContextMenu(this.appContext);
        contextMenu.showAt(64, component, i, i2);
    }

    /**
     * For editor type 12 the event goes straight to the popup. Otherwise flag 2 is set to 1 to
     * mark an object context, and flag 21 stores `z`; `addLinkItems` and `addClipboardItems` read
     * both flags.
     */
    public void showObjectMenu(MouseEvent mouseEvent, boolean z) {
        if (this.target.getEditorType() == 12) {
            onPopup(mouseEvent);
        } else {
            setFlag(2, 1);
            setFlag(21, z ? 1 : 0);
            onPopup(mouseEvent);
        }
    }

    /**
     * Flag 2 set to 2 marks a frame context. Several builders then drop their text items, and
     * `addGroupItems` adds item 147.
     */
    public void showFrameMenu(MouseEvent mouseEvent) {
        setFlag(2, 2);
        onPopup(mouseEvent);
    }

    /**
     * Mode 0 is the interactive case: it marks the controller dismissed and may also show an
     * instant bar.
     */
    public int showMenu(Point point) {
        return buildMenu(point, 0);
    }

    /**
     * Returns -1 when a menu was built and shown here, otherwise the `ShapeContextMenu` code (3 or
     * 42). Mode `i` == 2 computes that code without showing anything; mode 0 also sets dismissed
     * and shows an instant bar. The editor-type branches below are checked in order, and the first
     * match decides the menu style.
     */
    public int buildMenu(Point point, int i) {
        int i2;
        int editorType = this.target.getEditorType();
        if (this.target.hasCustomPopup()) {
            JPopupMenu popup = this.target.getPopupMenu();
            if (popup != null) {
                popup.show(this.target, point.x, point.y);
            }
            return -1;
        }
        // Text-field types get a compact menu: caller-supplied extra items, or spelling
        // suggestions, followed by cut/copy/paste.
        if (SelectionUtil.isTextFieldType(editorType)) {
            EButtonMenu eButtonMenu2 = new EButtonMenu(13);
            Vector extraItems = this.target.getExtraMenuItems();
            // Suggestions are looked up only when the extra-item vector is null. A non-null empty
            // vector adds neither extras nor suggestions.
            if (extraItems == null || extraItems.size() <= 0) {
                if (extraItems == null) {
                    long[] ranges = new long[3];
                    String[] suggestions = SpellRangeUtil.getSuggestions(this.target, this.target.getSelectionStart(), ranges, 1);
                    if (suggestions != null) {
                        AutoFormatAction autoFormatAction = new AutoFormatAction(20, 0, this.target);
                        // At most five suggestions are shown. For example, eight suggestions
                        // produce five items, all sharing one `AutoFormatAction`.
                        for (int i3 = 0; i3 < Math.min(suggestions.length, 5); i3++) {
                            eButtonMenu2.add(EMenuItem.create(suggestions[i3], ' ', 0, autoFormatAction));
                        }
                        eButtonMenu2.addSeparator();
                    }
                }
            } else {
                Object[] array = extraItems.toArray();
                for (int i4 = 0; i4 < array.length; i4++) {
                    eButtonMenu2.add((JComponent) array[i4]);
                }
                eButtonMenu2.addSeparator();
            }
            if (this.target.isClipboardMenuEnabled()) {
                // The three items are bound to the editor's own ctrl X, ctrl C and ctrl V key
                // actions, so choosing one behaves like the keystroke.
                EMenuItem create = EMenuItem.create("剪切(T)", 'T', 0, this.target.getKeyAction("ctrl X"));
                EMenuItem create2 = EMenuItem.create("复制(C)", 'C', 0, this.target.getKeyAction("ctrl C"));
                EMenuItem create3 = EMenuItem.create("粘贴(P)", 'P', 0, this.target.getKeyAction("ctrl V"));
                // A collapsed selection (start equal to end) leaves nothing to cut or copy; paste
                // stays enabled.
                if (this.target.getSelectionStart() == this.target.getSelectionEnd()) {
                    create.setEnabled(false);
                    create2.setEnabled(false);
                }
                // A read-only editor gets only the copy item.
                if (this.target.isEditable()) {
                    eButtonMenu2.add(create);
                    eButtonMenu2.add(create2);
                    eButtonMenu2.add(create3);
                } else {
                    eButtonMenu2.add(create2);
                }
            }
            eButtonMenu2.show(this.target, point.x, point.y);
            return -1;
        }
        // Shape-text editors and type 13 use code 42 with fresh flags, unless the object being
        // edited has type 18, which falls back to code 3 with no flag update.
        if (EditorHelper.isShapeTextType(editorType) || editorType == 13) {
            ISolidObject editObject = this.target.getShapeMediator().getView().getEditObject();
            if (editObject == null || editObject.getObjectType() != 18) {
                if (i == 0) {
                    setDismissed(true);
                }
                i2 = 42;
                updateState(point);
                // The selection state is refreshed after the flags are recorded, so the menu sees
                // current selection data.
                this.target.getSelectionState().refresh();
            } else {
                i2 = 3;
            }
        } else if (editorType == 31) {
            if (i == 0) {
                setDismissed(true);
            }
            i2 = 42;
            updateState(point);
        } else if (editorType == 12) {
            int i5 = 3;
            setFlag(10, getCommentKind());
            IShapeMediator mediator = this.target.getShapeMediator();
            ShapeContextMenu shapeContextMenu = new ShapeContextMenu(this.appContext, true, isInLink(), state[10] == 2, mediator == null || mediator.getSelectedObjects() == null);
            // Mode 2 returns code 3 before anything is shown or any instant bar is touched.
            if (i == 2) {
                return i5;
            }
            shapeContextMenu.showAt(i5, this.target, point.x, point.y);
            if (i == 0) {
                SheetView sheetView = (SheetView) this.appContext.getSheetView();
                // An instant bar appears only when a sheet view exists and its context enables
                // instant bars. The bar type defaults to 8 and then depends on the first selected
                // object.
                if (sheetView != null && sheetView.getAppContext().instantBarEnabled) {
                    IShapeMediator shapeMediator = this.appContext.getShapeMediator();
                    int barType = 8;
                    if (shapeMediator != null) {
                        ISolidObject[] objects = ShapeObjectUtils.getSolidObjects(shapeMediator.getSelectedObjects());
                        if (objects != null && objects.length > 0) {
                            // A first object that is itself JalsaLio selects bar 16. An object
                            // whose data is `JalsaLioData` is refined by its active editor and
                            // object type below.
                            if (objects[0].isJalsaLio()) {
                                barType = 16;
                            } else if (objects[0].getDataByPointer() instanceof JalsaLioData) {
                                TextEditor shapeEditor = ((JalsaLioData) objects[0].getDataByPointer()).activeEditor();
                                // A JalsaLio text editor with no selection ranges picks bar 29 or
                                // 21; with a selection it picks 28 or 21's counterpart 8, split on
                                // object type 10.
                                if (shapeEditor != null && shapeEditor.getSelectionRanges() == null) {
                                    if (objects[0].getObjectType() == 10) {
                                        barType = 29;
                                    } else {
                                        barType = 21;
                                    }
                                } else if (objects[0].getObjectType() == 10) {
                                    barType = 28;
                                } else {
                                    barType = 8;
                                }
                            }
                        }
                    }
                    sheetView.showInstantBar(barType, shapeContextMenu).show(this.target, 0, 0);
                }
            }
            return i5;
        } else if (editorType == 28) {
            EButtonMenu eButtonMenu3 = new EButtonMenu(13);
            eButtonMenu3.exFlag |= 8;
            EMenuItem eMenuItem = (EMenuItem) this.appContext.menuFactory.getItem(23, 16898);
            EMenuItem eMenuItem2 = (EMenuItem) this.appContext.menuFactory.getItem(24, 16898);
            EMenuItem eMenuItem3 = (EMenuItem) this.appContext.menuFactory.getItem(25, 16898);
            eMenuItem.setAction(new KeyCommandHandler(this.target.getMainControl(), this.target, 2, 88));
            eMenuItem2.setAction(new KeyCommandHandler(this.target.getMainControl(), this.target, 2, 67));
            eMenuItem3.setAction(new KeyCommandHandler(this.target.getMainControl(), this.target, 2, 86));
            eMenuItem3.setEnabled(this.appContext.getActionManager().isEnabled3(22));
            // No selection ranges means nothing is selected, so cut and copy are disabled.
            if (this.target.getSelectionRanges() == null) {
                eMenuItem.setEnabled(false);
                eMenuItem2.setEnabled(false);
            }
            if (this.target.isEditable()) {
                eButtonMenu3.add(eMenuItem);
                eButtonMenu3.add(eMenuItem2);
                eButtonMenu3.add(eMenuItem3);
            } else {
                eButtonMenu3.add(eMenuItem2);
            }
            eButtonMenu3.addSeparator();
            // Four shared items follow the clipboard group, each enabled by its own action-manager
            // check (903, 904, 906, 907).
            EMenuItem findMenuItem = ShapeContextMenu.findMenuItem(this.appContext, 4647);
            EMenuItem findMenuItem2 = ShapeContextMenu.findMenuItem(this.appContext, 4648);
            EMenuItem findMenuItem3 = ShapeContextMenu.findMenuItem(this.appContext, 4650);
            EMenuItem findMenuItem4 = ShapeContextMenu.findMenuItem(this.appContext, 4651);
            findMenuItem.setEnabled(this.appContext.getActionManager().isEnabled3(903));
            findMenuItem2.setEnabled(this.appContext.getActionManager().isEnabled3(904));
            findMenuItem3.setEnabled(this.appContext.getActionManager().isEnabled3(906));
            findMenuItem4.setEnabled(this.appContext.getActionManager().isEnabled3(907));
            eButtonMenu3.add(findMenuItem);
            eButtonMenu3.add(findMenuItem2);
            eButtonMenu3.add(findMenuItem3);
            eButtonMenu3.add(findMenuItem4);
            eButtonMenu3.show(this.target, point.x, point.y);
            return -1;
        } else if (this.target instanceof StylePreviewField) {
            EButtonMenu eButtonMenu4 = new EButtonMenu(13);
            eButtonMenu4.exFlag |= 8;
            Vector extraItems2 = this.target.getExtraMenuItems();
            if (extraItems2 != null && extraItems2.size() > 0) {
                Object[] array2 = extraItems2.toArray();
                for (int i6 = 0; i6 < array2.length; i6++) {
                    eButtonMenu4.add((JComponent) array2[i6]);
                }
                eButtonMenu4.addSeparator();
            }
            if (this.target.isEditable() && this.target.isEnabled() && this.target.isFocusable()) {
                AppContext2 c = this.target.getMainControl();
                EMenuItem findMenuItem5 = ShapeContextMenu.findMenuItem(c, 1643);
                // Each shared item is given a fresh `ButtonMenuAction` bound to this field. The
                // field's action cache is not used here.
                findMenuItem5.setAction(new ButtonMenuAction(c, this.target, 2, 65));
                EMenuItem findMenuItem6 = ShapeContextMenu.findMenuItem(c, 23);
                findMenuItem6.setAction(new ButtonMenuAction(c, this.target, 2, 88));
                EMenuItem findMenuItem7 = ShapeContextMenu.findMenuItem(c, 24);
                findMenuItem7.setAction(new ButtonMenuAction(c, this.target, 2, 67));
                EMenuItem findMenuItem8 = ShapeContextMenu.findMenuItem(c, 25);
                findMenuItem8.setAction(new ButtonMenuAction(c, this.target, 2, 86));
                EMenuItem findMenuItem9 = ShapeContextMenu.findMenuItem(c, 1644);
                findMenuItem9.setAction(new ButtonMenuAction(c, this.target, 2, 90));
                EMenuItem findMenuItem10 = ShapeContextMenu.findMenuItem(c, 1645);
                findMenuItem10.setAction(new ButtonMenuAction(c, this.target, 2, 89));
                eButtonMenu4.add(findMenuItem5);
                eButtonMenu4.addSeparator();
                eButtonMenu4.add(findMenuItem6);
                eButtonMenu4.add(findMenuItem7);
                eButtonMenu4.add(findMenuItem8);
                eButtonMenu4.addSeparator();
                eButtonMenu4.add(findMenuItem9);
                eButtonMenu4.add(findMenuItem10);
                // With no selection, the two cut/copy-position items are disabled, and item 1643
                // is disabled too when the field's text is empty.
                if (this.target.getSelectionStart() == this.target.getSelectionEnd()) {
                    findMenuItem6.setEnabled(false);
                    findMenuItem7.setEnabled(false);
                    if (this.target.getText().length() == 0) {
                        findMenuItem5.setEnabled(false);
                    }
                }
                // Paste is disabled when the clipboard has no item or the item's text is null or
                // empty.
                ClipItem clipItem = IClipBoard.getClipBoard(c).getClipItem(c, 0, true);
                String obj = clipItem == null ? null : clipItem.toString();
                if (clipItem == null || obj == null || obj.length() == 0) {
                    findMenuItem8.setEnabled(false);
                }
                // The undo manager is cast to `UndoManager2`. When it is null, undo and redo both
                // stay disabled.
                UndoManager2 undoManager2 = (UndoManager2) this.target.getUndoManager();
                boolean canUndo = false;
                boolean canRedo = false;
                if (undoManager2 != null) {
                    canUndo = undoManager2.canUndo();
                    canRedo = undoManager2.canRedo();
                }
                findMenuItem9.setEnabled(canUndo);
                findMenuItem10.setEnabled(canRedo);
                eButtonMenu4.show(this.target, point.x, point.y);
            }
            return -1;
        } else {
            i2 = 3;
        }
        // Reached with code 3 or 42. The menu receives the view's editing state and whether the
        // selection lies in a link.
        ShapeContextMenu shapeContextMenu2 = new ShapeContextMenu(this.appContext, this.target.getShapeMediator().getView().isEditing(), isInLink());
        if (i != 2) {
            shapeContextMenu2.showAt(i2, this.target, point.x, point.y);
            // The instant bar here is gated by the global context's flag and mode 0. A classified
            // edit selection (any value other than -1) gets bar 5; otherwise the shape selection
            // decides between bar 1 and bar 10.
            if (AppContext2.findContext(null).instantBarEnabled && i == 0) {
                int selectionFlag = getSelectionFlag();
                InstantBar instantBar = null;
                if (selectionFlag != -1) {
                    instantBar = ((DocumentPane) this.target).getInstantBar(5, shapeContextMenu2);
                } else if (editorType != 28) {
                    ISolidObject[] selectedObjects = this.target.getShapeMediator() != null ? this.target.getShapeMediator().getSelectedObjects() : null;
                    // Only the first selected object is checked for JalsaLio; a non-null empty
                    // array would throw here.
                    instantBar = (selectedObjects == null || !selectedObjects[0].isJalsaLio()) ? ((DocumentPane) this.target).getInstantBar(1, shapeContextMenu2) : ((DocumentPane) this.target).getInstantBar(10, shapeContextMenu2);
                } else {
                    int appType = this.appContext.getAppType();
                    if (appType == 0) {
                        instantBar = ((SheetView) this.appContext.getSheetView()).showInstantBar(16, shapeContextMenu2);
                    } else if (appType == 2) {
                        SlideEditorPanel slideEditorPanel = (SlideEditorPanel) this.appContext.getSlideView();
                        if (slideEditorPanel != null) {
                            instantBar = slideEditorPanel.getInstantBar(6, shapeContextMenu2);
                        }
                    } else if (appType == 1) {
                        instantBar = ((DocumentPane) this.target).getInstantBar(10, shapeContextMenu2);
                    }
                }
                if (instantBar != null) {
                    instantBar.show(this.target, 0, 0);
                }
            }
        }
        return i2;
    }

    /**
     * Uses the event's coordinates with mode 0, so the controller is marked dismissed and an
     * instant bar may appear.
     */
    @Override // app.api.doc.input.InputHandler
    public void onPopup(MouseEvent mouseEvent) {
        showMenu(new Point(mouseEvent.getX(), mouseEvent.getY()));
    }

    /**
     * Passes the caller's mode through and returns `buildMenu`'s menu code, or -1.
     */
    @Override // app.api.doc.input.InputHandler
    public int onPopup(MouseEvent mouseEvent, int i) {
        return buildMenu(new Point(mouseEvent.getX(), mouseEvent.getY()), i);
    }

    /**
     * Fills the flags that `populateMenu`'s builders read, all derived from the current selection.
     * Flag 1 is set only when spelling suggestions exist and spelling or grammar checking is on.
     * Flags 5 and 6 compare the story-type bits of the selection start with two fixed values. Most
     * other flags are 0/1 answers from the helper queries below.
     */
    protected void updateState(Point point) {
        Point point2;
        long cV = this.target.getSelectionStart();
        long cW = this.target.getSelectionEnd();
        long c = BitMaskUtil.getTypeBits(cV);
        int i = c == 3458764513820540928L ? 1 : 0;
        int i2 = c == 4611686018427387904L ? 1 : 0;
        setFlag(1, (SpellRangeUtil.getSuggestions(this.target, cV, new long[3], 1) == null || (!this.target.getMainControl().getOptions().isCheckSpelling() && !this.target.getMainControl().getOptions().isCheckGrammar())) ? 0 : 1);
        setFlag(5, i);
        setFlag(6, i2);
        setFlag(3, isInTableCell(cV) ? 1 : 0);
        setFlag(11, getTocState(cV, cW));
        setFlag(9, getCharInfoState());
        CaretState caret = this.target.getCaret();
        long j = 0;
        long j2 = 0;
        // When the line chain's head and the caret lie in different stories, the format-object hit
        // test uses the caret's on-screen position instead of the click point. With no line chain
        // both offsets stay 0, so the keys match and the click point is used.
        LineChain lineChain = this.target.getLineChain();
        if (lineChain != null) {
            j = lineChain.getHead().getOffset(false);
            caret = this.target.getCaret();
            j2 = caret.getDot();
        }
        if (TextEditUtil.getStoryKey(j) == TextEditUtil.getStoryKey(j2)) {
            point2 = point;
        } else {
            point2 = new Point(caret.getCaretX(), caret.getCaretY());
        }
        setFlag(4, hasFormatObjects(cV, cW, point2) ? 1 : 0);
        // The comment test keeps the original click point, even when the format test switched to
        // the caret position.
        setFlag(7, isOverComment(point) ? 1 : 0);
        setFlag(19, hasIndexEntry() ? 1 : 0);
        setFlag(12, isInLink() ? 1 : 0);
        setFlag(10, getCommentKind());
        setFlag(8, getProtectionType());
        setFlag(20, isInTextFrameStory() ? 1 : 0);
        // Flag 22 is the edit-action classification, -1 when unclassified; several builders gate
        // on its value.
        setFlag(22, getSelectionFlag());
        setFlag(23, AutoCompleteHelper.isActive(this.appContext) ? 1 : 0);
        setFlag(33, SelectionGuard.getControlType(this.target));
    }

    /**
     * Code -22 fills and returns `menuItems`. Code -21 returns one item per revision name, or null
     * when there are no names. Any other code returns null.
     */
    public Object createItems(int i) {
        switch (i) {
            case -22:
                populateMenu(this.state, this.target);
                return this.menuItems;
            case -21:
                // The document must be a `WpDocument`; the revision tracker supplies names,
                // selected indexes and a value per item.
                RevisionTracker tracker = ((WpDocument) this.target.getDocument()).getRevisionTracker();
                String[] names = tracker.getNames();
                int[] selected = tracker.getSelectedIndexes();
                if (names != null) {
                    this.attributeItems = new Vector(names.length);
                    for (short s = 0; s < names.length; s = (short) (s + 1)) {
                        // Each item's id is its index `s`. An item is checked only when it is
                        // enabled and its index appears in the selected list.
                        EMenuItem create = EMenuItem.create(names[s], null, null, s, 32, 0);
                        create.setEnabled(this.appContext.getActionManager().isEnabled3(406));
                        if (selected != null) {
                            for (short s2 = 0; s2 < selected.length; s2 = (short) (s2 + 1)) {
                                if (s == selected[s2] && create.isEnabled()) {
                                    create.setSelected(true);
                                }
                            }
                        }
                        create.setProperty(9, ((WpDocument) this.target.getDocument()).getRevisionTracker().getItemValue(s));
                        // The listener gets both the name and the index, so a click can identify
                        // its entry.
                        create.addActionListener(new OrderMenuListener(this, names[s], s));
                        // Inserting at index `s`, which equals the vector's current size, appends,
                        // so item order matches name order.
                        this.attributeItems.add(s, create);
                    }
                    return this.attributeItems;
                }
                return null;
            default:
                return null;
        }
    }

    /**
     * -1 adds a null entry; any other id is looked up through `ShapeContextMenu.findMenuItem`.
     */
    public void addItem(int i) {
        this.menuItems.add(i == -1 ? null : ShapeContextMenu.findMenuItem(this.appContext, i));
    }

    /**
     * Builds an ad-hoc item (used for suggestions) instead of looking one up by id.
     */
    protected void addMenuItem(String str, char c, ActionListener actionListener) {
        this.menuItems.add(EMenuItem.create(str, c, -1, actionListener));
    }

    /**
     * Indexes must lie in 0..39. After `dispose`, `state` is null and both accessors throw.
     */
    public int getFlag(int i) {
        return this.state[i];
    }

    public void setFlag(int i, int i2) {
        this.state[i] = i2;
    }

    /**
     * Returns true when it added suggestions, which makes `populateMenu` skip all builders except
     * the edit items. Spelling suggestions need flag 1 and a spell-checked caret position.
     * Autocomplete suggestions need flag 23. The first suggestion must be non-empty, because its
     * first character is read.
     */
    protected boolean addSuggestionItems(int[] iArr, TextEditor cellVisitState) {
        if (iArr[1] == 1 && isEditableSelection()) {
            long[] ranges = new long[3];
            String[] suggestions = SpellRangeUtil.getSuggestions(cellVisitState, cellVisitState.getSelectionStart(), ranges, 1);
            if (suggestions != null) {
                char charAt2 = suggestions[0].charAt(0);
                boolean z = false;
                // Suggestions starting with a CJK character or symbol add no items, but the method
                // still returns true, so the rest of the menu is suppressed as well.
                if (FontUtils.isCjkChar(charAt2) || FontUtils.isCjkSymbol(charAt2)) {
                    z = true;
                }
                if (!z) {
                    for (int i = 0; i < Math.min(suggestions.length, 5); i++) {
                        // A lone suggestion equal to the fixed marker string gets an item with no
                        // action, so it only displays.
                        if (suggestions.length != 1 || !"非词单字".equals(suggestions[0])) {
                            addMenuItem(suggestions[i], ' ', getCachedAction(0, cellVisitState));
                        } else {
                            addMenuItem(suggestions[i], ' ', null);
                        }
                    }
                    addItem(-1);
                    addItem(1003);
                    // Item 1004 is added only when the first suggestion does not start with a Han
                    // character; items 1003 and 217 are added regardless.
                    if (suggestions[0] != null && suggestions[0].length() > 0 && !ChineseUtils.startsWithHan(suggestions[0].substring(0, 1))) {
                        addItem(1004);
                    }
                    addItem(-1);
                    addItem(217);
                    addItem(-1);
                }
                return true;
            }
            return false;
        } else if (iArr[23] == 1) {
            String[] suggestions2 = AutoCompleteHelper.getSuggestions(cellVisitState);
            if (suggestions2 != null) {
                for (int i2 = 0; i2 < Math.min(suggestions2.length, 5); i2++) {
                    // Autocomplete items share the cached action in slot 45; spelling items use
                    // slot 0.
                    addMenuItem(suggestions2[i2], ' ', getCachedAction(45, cellVisitState));
                }
                addItem(-1);
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Items 23, 24 and 25 are added unconditionally. The selection state is updated before its
     * read-only answer is used; that later read assumes a non-null state. A read-only selection
     * gets no 1089 or 26.
     */
    protected void addEditItems(int[] iArr, TextEditor cellVisitState) {
        addItem(23);
        addItem(24);
        if (cellVisitState.getSelectionState() != null) {
            cellVisitState.getSelectionState().update();
        }
        int objectType = BorderResolver.getObjectType(cellVisitState);
        addItem(25);
        if (!cellVisitState.getSelectionState().isReadOnly()) {
            // Object types 24, 25 and 26 keep item 26 but lose 1089.
            if (objectType != 24 && objectType != 26 && objectType != 25) {
                addItem(1089);
            }
            addItem(26);
        }
    }

    /**
     * Driven by flag 33, the content-control type. Protection 3, or protection 6 without
     * permission to modify the selection, adds nothing. Control type 1 adds 1626; type 2 adds 1625
     * and 1626; type 4 adds 1626; types -1 and 0 add nothing. Any other type adds only two null
     * entries.
     */
    protected void addTableItems(int[] iArr, TextEditor cellVisitState) {
        int protectionType = EditorHelper.getCellAlignment(cellVisitState.getDocument());
        if (protectionType != 3 && (protectionType != 6 || SelectionUtil.canModifySelection(cellVisitState, protectionType))) {
            if (iArr[33] == -1 || iArr[33] == 0) {
                return;
            }
            if (iArr[33] != 1) {
                if (iArr[33] == 2) {
                    addItem(-1);
                    addItem(1625);
                    addItem(1626);
                    addItem(-1);
                    return;
                }
                addItem(-1);
                if (iArr[33] == 4) {
                    addItem(1626);
                }
                addItem(-1);
                return;
            }
            addItem(-1);
            addItem(1626);
            addItem(-1);
        }
    }

    /**
     * Appended in every `populateMenu` path that gets past the suggestions.
     */
    protected void addFormatItems(int[] iArr, TextEditor cellVisitState) {
        addItem(-1);
        addItem(183);
        addItem(1405);
    }

    /**
     * Item 1082 appears for object or frame contexts (flag 2 is 1 or 2) and for JalsaLio type 2.
     */
    protected void addInsertItems(int[] iArr, TextEditor cellVisitState, int i) {
        if (iArr[2] == 1 || iArr[2] == 2 || i == 2) {
            addItem(-1);
            addItem(1082);
        }
    }

    /**
     * Flag 18 equal to 1 selects item 930; any other value adds only a null entry.
     */
    protected void addHeaderItems(int[] iArr, TextEditor cellVisitState) {
        if (iArr[18] == 1) {
            addItem(930);
        } else {
            addItem(-1);
        }
    }

    protected void addSpecialItems(int[] iArr, TextEditor cellVisitState) {
        // Item 1087 needs a classified selection (flag 22 at least 0) and approval from the
        // auto-sum helper.
        if (iArr[22] >= 0 && app.sheet.edit3.AutoSumHelper.canFormat(cellVisitState)) {
            addItem(1087);
        }
    }

    /**
     * The first branch handles selections touching character-info fields (flag 9 from 1 to 5). It
     * applies only when the click is not over a comment, the selection type is simple, the
     * selection is not both a text-frame story and a table of contents, and the context is not a
     * frame. It adds field items and sets the enabled state of actions -177, -49 and -82. The else
     * branch adds list items instead.
     */
    protected void addClipboardItems(int[] iArr, TextEditor cellVisitState, int i) {
        if (iArr[9] >= 1 && iArr[7] == 0 && isSimpleType(iArr[22]) && (iArr[20] != 1 || iArr[11] != 1) && iArr[2] != 2) {
            if (!(cellVisitState instanceof DocumentPane) || !((DocumentPane) cellVisitState).isProtected()) {
                // Flag 9 equal to 5 gets the single item 1561. Its action -82 is given one of two
                // enabled states, depending on whether the view is writable and the selection
                // editable.
                if (iArr[9] == 5) {
                    addItem(1561);
                    if (!DocumentViewUtils.isReadOnly(this.appContext) && SelectionGuard.canEdit(cellVisitState, cellVisitState.getSelectionStart(), cellVisitState.getSelectionEnd())) {
                        this.appContext.getActionManager().setEnabledState(-82, 64);
                    } else {
                        this.appContext.getActionManager().setEnabledState(-82, -65);
                    }
                } else {
                    addItem(1005);
                    addItem(1006);
                }
            }
            int protectionType = EditorHelper.getCellAlignment(cellVisitState.getDocument());
            // The protection type decides the action states. Protection 3, protection 6 without
            // modify permission, or protection 2 outside region 101 without permission turns all
            // three actions off. Protection 4 turns off only -82.
            if (protectionType != 3 && (protectionType != 6 || SelectionUtil.canModifySelection(cellVisitState, protectionType))) {
                if (protectionType != 2 || cellVisitState.getRegionHelper().getRegionType(cellVisitState) == 101 || SelectionUtil.canModifySelection(cellVisitState, protectionType)) {
                    if (protectionType == 4) {
                        this.appContext.getActionManager().setEnabled3(-82, false);
                    } else {
                        // Positive content-control types other than 2 disable -177 and -49 only
                        // when the control at the selection start reports its first flag.
                        if (iArr[33] > 0 && iArr[33] != 2) {
                            SdtController controller = ContentControls.getFormStore(cellVisitState.getDocument());
                            if (controller != null) {
                                ShapeElement element = controller.getControlAt(cellVisitState.getSelectionStart(), true);
                                if (element != null && element.isFlag1()) {
                                    this.appContext.getActionManager().setEnabled3(-177, false);
                                    this.appContext.getActionManager().setEnabled3(-49, false);
                                }
                            }
                        } else if (iArr[9] == 1) {
                            DocumentModel document = cellVisitState.getDocument();
                            long offset = cellVisitState.getCaret().getDot();
                            CharInfo charInfo = ((FieldManager) document.getHandler(5)).fieldAt(offset);
                            boolean editable = charInfo != null ? LockedTextHelper.isRangeEditable(document, charInfo.getStart(document), charInfo.getEnd(document)) : true;
                            if (!editable && protectionType == 6) {
                                this.appContext.getActionManager().setEnabled3(-177, false);
                                this.appContext.getActionManager().setEnabled3(-49, false);
                            } else {
                                this.appContext.getActionManager().setEnabled3(-177, true);
                                this.appContext.getActionManager().setEnabled3(-49, true);
                            }
                        } else if (iArr[9] == 2) {
                            this.appContext.getActionManager().setEnabled3(-177, false);
                            this.appContext.getActionManager().setEnabled3(-49, false);
                        } else if (iArr[9] == 3) {
                            this.appContext.getActionManager().setEnabled3(-177, true);
                            this.appContext.getActionManager().setEnabled3(-49, false);
                        } else if (iArr[9] == 4) {
                            this.appContext.getActionManager().setEnabled3(-177, false);
                            this.appContext.getActionManager().setEnabled3(-49, true);
                        } else if (iArr[9] == 5) {
                            this.appContext.getActionManager().setEnabled3(-82, true);
                        }
                        // Locked content anywhere in the selection overrides the choices above and
                        // turns off -177 and -49.
                        if (LayoutUtil.containsLocked(cellVisitState.getDocument(), cellVisitState.getSelectionStart(), cellVisitState.getSelectionEnd())) {
                            this.appContext.getActionManager().setEnabled3(-177, false);
                            this.appContext.getActionManager().setEnabled3(-49, false);
                        }
                    }
                } else {
                    this.appContext.getActionManager().setEnabled3(-177, false);
                    this.appContext.getActionManager().setEnabled3(-49, false);
                    this.appContext.getActionManager().setEnabled3(-82, false);
                }
            } else {
                this.appContext.getActionManager().setEnabled3(-177, false);
                this.appContext.getActionManager().setEnabled3(-49, false);
                this.appContext.getActionManager().setEnabled3(-82, false);
            }
            addItem(-1);
        } else {
            // Items 1064 and 1065 need numbered text outside a table, and a JalsaLio type other
            // than 1 or 2.
            if (isPlainStyleSelection() && i != 1 && i != 2) {
                addItem(1064);
                addItem(1065);
            }
            // Inside a table cell, the numbering type decides: 1 adds 1709, 2 adds 1708. Items 448
            // and 447 follow, then 1687 for types 1 to 3.
            if (iArr[3] == 1 && i != 1 && i != 2) {
                int numberingType = ListNumbering.getNumberingType(cellVisitState);
                if (numberingType == 1) {
                    addItem(1709);
                }
                if (numberingType == 2) {
                    addItem(1708);
                }
                addItem(448);
                addItem(447);
                if (numberingType == 1 || numberingType == 2 || numberingType == 3) {
                    addItem(1687);
                }
            }
            addItem(-1);
        }
        // Over a comment (unless protection is 3 or the object flag is set) items 615 and 616 are
        // added. In region 101 outside protection 3, only 616 is added.
        if (iArr[7] == 1 && iArr[8] != 3 && iArr[21] == 0) {
            addItem(615);
            addItem(616);
            addItem(-1);
        } else if (cellVisitState.getRegionHelper().getRegionType(cellVisitState) == 101 && iArr[8] != 3) {
            addItem(616);
            addItem(-1);
        }
        // Items 173, 174 and 182 are text items, left out for object and frame contexts; item 182
        // is also left out for JalsaLio types 1 and 2.
        if (iArr[2] != 1 && iArr[2] != 2) {
            addItem(173);
            addItem(174);
        }
        if (iArr[2] != 1 && iArr[2] != 2 && i != 1 && i != 2) {
            addItem(182);
        }
    }

    /**
     * JalsaLio types 1 and 2 get their own item group, framed by null entries.
     */
    protected void addJalsaLioItems(int i) {
        if (i == 1 || i == 2) {
            addItem(-1);
            addItem(4679);
            addItem(4639);
            addItem(4678);
            addItem(-1);
        }
    }

    /**
     * Item 214 is added only outside JalsaLio types 1 and 2 and outside region 101. It also needs:
     * no object or frame flag, neither story flag 5 nor 6, no plain-type selection, and a
     * character-info state other than 5.
     */
    protected void addDeleteItems(int[] iArr, TextEditor cellVisitState, int i) {
        if (i == 1 || i == 2) {
            return;
        }
        if (cellVisitState.getRegionHelper().getRegionType(cellVisitState) == 101 || iArr[2] != 0 || iArr[5] == 1 || iArr[6] == 1 || isPlainTypeSelection() || iArr[9] == 5) {
            return;
        }
        addItem(-1);
        addItem(214);
        addItem(-1);
    }

    /**
     * Either story flag (5 or 6) adds item 207.
     */
    protected void addCommentItems(int[] iArr, TextEditor cellVisitState) {
        if (iArr[5] == 1 || iArr[6] == 1) {
            addItem(207);
        }
    }

    /**
     * Story flags 5 and 6 each add their own item, so both being set yields two groups.
     */
    protected void addRevisionItems(int[] iArr, TextEditor cellVisitState) {
        if (iArr[5] == 1) {
            addItem(1047);
            addItem(-1);
        }
        if (iArr[6] == 1) {
            addItem(1048);
            addItem(-1);
        }
    }

    /**
     * In an object context, item 206 and the link group need the click to be off a comment, or
     * flag 21 set. Command 151 is prepared and its state set to 7 before those items are added. A
     * frame context off a comment gets only item 930.
     */
    protected void addLinkItems(int[] iArr, TextEditor cellVisitState) {
        if (iArr[2] == 1 && (iArr[7] == 0 || iArr[21] == 1)) {
            this.appContext.getCommandRegistry().prepare(151);
            this.appContext.getActionManager().setState(151, 7);
            addItem(206);
            addItem(1001);
            addItem(1053);
            addItem(1055);
        } else if (iArr[2] == 2 && iArr[7] == 0) {
            addItem(930);
        }
    }

    /**
     * Needs flag 4 (format objects found by `updateState`) and a selection classification accepted
     * by `isFormatTarget`.
     */
    protected void addHyperlinkItems(int[] iArr, TextEditor cellVisitState) {
        if (iArr[4] == 1 && isFormatTarget(iArr[22])) {
            addItem(-1);
            addItem(1615);
            addItem(1090);
            addItem(-1);
            addItem(628);
            addItem(-1);
        }
    }

    /**
     * Applies only in a text-frame story outside object and frame contexts. Action 564's state is
     * set to 1 before item 922 is added, and item 550 is left out for JalsaLio types 1 and 2.
     */
    protected void addSortItems(int[] iArr, TextEditor cellVisitState, int i) {
        if (iArr[20] == 1 && iArr[2] != 1 && iArr[2] != 2) {
            addItem(-1);
            this.appContext.getActionManager().setState(564, 1);
            addItem(922);
            addItem(-1);
            if (i != 1 && i != 2) {
                addItem(550);
            }
            addItem(206);
        }
    }

    /**
     * Comment kind 2 off a comment gets the full group, including 1137; kind 1 gets only 1053 and
     * 1055. Object and frame contexts get neither. A trailing null entry is added in all cases.
     */
    protected void addTextItems(int[] iArr, TextEditor cellVisitState) {
        if (iArr[10] == 2 && iArr[2] != 1 && iArr[2] != 2 && iArr[7] == 0) {
            addItem(-1);
            addItem(1001);
            addItem(1137);
            addItem(1053);
            addItem(1055);
        } else if (iArr[10] == 1 && iArr[2] != 1 && iArr[2] != 2) {
            addItem(-1);
            addItem(1053);
            addItem(1055);
        }
        addItem(-1);
    }

    /**
     * Flag 19, set when an index entry lies under the caret or selection, adds item 1056.
     */
    protected void addCommandItems(int[] iArr, TextEditor cellVisitState) {
        if (iArr[19] == 1) {
            addItem(1056);
        }
    }

    /**
     * Only the frame context (flag 2 equal to 2) adds item 147.
     */
    protected void addGroupItems(int[] iArr, TextEditor cellVisitState) {
        if (iArr[2] == 2) {
            addItem(147);
            addItem(-1);
        }
    }

    /**
     * For simple selection types, a link outside a table of contents adds 914. Item 170 needs no
     * object, frame or link flag, flags 14 to 17 not equal to 1, and the table-of-contents flag at
     * 0.
     */
    protected void addAlignItems(int[] iArr, TextEditor cellVisitState) {
        if (isAlignable(iArr[22])) {
            if (iArr[12] == 1 && iArr[11] == 0) {
                addItem(914);
            }
            if (iArr[2] != 1 && iArr[2] != 2 && iArr[12] != 1 && iArr[14] != 1 && iArr[15] != 1 && iArr[16] != 1 && iArr[17] != 1 && iArr[12] == 0 && iArr[11] == 0) {
                addItem(170);
            }
        }
    }

    /**
     * Item 1250 appears only at layer 0 with an otherwise plain selection. There must be no
     * revision level, tracked change, link or comment at the start, an edit classification of -1,
     * an unprotected pane, and flags 1, 2, 4, 5, 6 and 9 to 12 all zero.
     */
    public void addRemoveItems(int[] iArr, TextEditor cellVisitState) {
        if (SelectionUtil.getLayer(cellVisitState.getCaret().getDot()) != 0) {
            return;
        }
        DocumentModel document = cellVisitState.getDocument();
        AttrStyleManager attrStyleManager = (AttrStyleManager) document.getStyleManager();
        CellRef ref = document.getLeafElement(cellVisitState.getSelectionStart()).getCellRef();
        boolean z = attrStyleManager.getRevisionLevel(ref) > 0;
        boolean hasTrackedChange = attrStyleManager.hasTrackedChange(ref);
        boolean z2 = attrStyleManager.getLink(ref) != null;
        long start = cellVisitState.getSelectionStart();
        CommentSorter commentSorter = (CommentSorter) document.getHandler(3);
        boolean z3 = commentSorter != null && commentSorter.contains(start, start);
        boolean z4 = BorderResolver.classifyEditAction(cellVisitState, (byte) 2) == -1;
        boolean z5 = (cellVisitState instanceof DocumentPane) && ((DocumentPane) cellVisitState).isProtected();
        if (z5 || iArr[1] != 0 || iArr[2] != 0 || iArr[4] != 0 || iArr[5] != 0 || iArr[6] != 0 || iArr[9] != 0 || iArr[10] != 0 || iArr[11] != 0 || iArr[12] != 0 || !z4 || z || hasTrackedChange || z2 || z3) {
            return;
        }
        addItem(-1);
        addItem(1250);
    }

    /**
     * The builders run in a fixed order, and that order is the order of the menu. A protected
     * offset at 0 or above gives only edit and format items. Successful suggestions give the
     * suggestions plus edit items. View type 23 skips every builder on the remaining path. Each
     * path ends by clearing the flags.
     */
    public void populateMenu(int[] iArr, TextEditor cellVisitState) {
        if (cellVisitState.getProtectedOffset() >= 0) {
            addEditItems(iArr, cellVisitState);
            addFormatItems(iArr, cellVisitState);
            resetFlags(iArr);
            return;
        } else if (addSuggestionItems(iArr, cellVisitState)) {
            if (cellVisitState.getViewType() != 23) {
                addEditItems(iArr, cellVisitState);
            }
            resetFlags(iArr);
            return;
        } else {
            if (cellVisitState.getViewType() != 23) {
                int containJalsaLioType = this.appContext.getSelectionState().objectInfo.getContainJalsaLioType();
                if (containJalsaLioType > 1000) {
                    // Values above 1000 are shifted down by 1100, so a type of 1101 or 1102
                    // becomes 1 or 2, the JalsaLio cases the builders test for.
                    containJalsaLioType -= 1100;
                }
                addEditItems(iArr, cellVisitState);
                addTableItems(iArr, cellVisitState);
                addInsertItems(iArr, cellVisitState, containJalsaLioType);
                addHeaderItems(iArr, cellVisitState);
                addSpecialItems(iArr, cellVisitState);
                addClipboardItems(iArr, cellVisitState, containJalsaLioType);
                addJalsaLioItems(containJalsaLioType);
                addDeleteItems(iArr, cellVisitState, containJalsaLioType);
                addCommentItems(iArr, cellVisitState);
                addRevisionItems(iArr, cellVisitState);
                addLinkItems(iArr, cellVisitState);
                addHyperlinkItems(iArr, cellVisitState);
                addSortItems(iArr, cellVisitState, containJalsaLioType);
                addTextItems(iArr, cellVisitState);
                addCommandItems(iArr, cellVisitState);
                addGroupItems(iArr, cellVisitState);
                addArrangeItems(cellVisitState, this);
                addAlignItems(iArr, cellVisitState);
                addRemoveItems(iArr, cellVisitState);
            }
            resetFlags(iArr);
        }
    }

    /**
     * Adds arrange items for the selection classification. Types 1, 7, 0 and 8 all produce 261,
     * 272, 273, 279, and type 9 adds 278 after that set. Types 4 and 5 use the table group. For
     * example, type 3 adds 261, 270, 273 and 278, then the shape group. Unlisted types add
     * nothing.
     */
    public void addArrangeItems(TextEditor cellVisitState, ContextMenuController inputHandler) {
        int selectionType = BorderResolver.classifyEditAction(cellVisitState, (byte) 2);
        if (selectionType == 3) {
            inputHandler.addItem(261);
            inputHandler.addItem(270);
            inputHandler.addItem(273);
            inputHandler.addItem(278);
            addShapeItems(inputHandler);
        } else if (selectionType == 2) {
            inputHandler.addItem(261);
            inputHandler.addItem(271);
            inputHandler.addItem(273);
            inputHandler.addItem(278);
            addShapeItems(inputHandler);
        } else if (selectionType == 7 || selectionType == 1) {
            inputHandler.addItem(261);
            inputHandler.addItem(272);
            inputHandler.addItem(273);
            inputHandler.addItem(279);
            addShapeItems(inputHandler);
        } else if (selectionType == 8 || selectionType == 0) {
            inputHandler.addItem(261);
            inputHandler.addItem(272);
            inputHandler.addItem(273);
            inputHandler.addItem(279);
            addShapeItems(inputHandler);
        } else if (selectionType == 9) {
            inputHandler.addItem(261);
            inputHandler.addItem(272);
            inputHandler.addItem(273);
            inputHandler.addItem(279);
            inputHandler.addItem(278);
            addShapeItems(inputHandler);
        } else if (selectionType == 4) {
            inputHandler.addItem(261);
            inputHandler.addItem(278);
            inputHandler.addItem(269);
            addTableMenuItems(inputHandler);
        } else if (selectionType == 5) {
            inputHandler.addItem(261);
            inputHandler.addItem(279);
            inputHandler.addItem(269);
            addTableMenuItems(inputHandler);
        }
    }

    /**
     * Same as the shape group apart from item 147.
     */
    protected void addTableMenuItems(ContextMenuController inputHandler) {
        inputHandler.addItem(-1);
        inputHandler.addItem(183);
        inputHandler.addItem(1059);
        inputHandler.addItem(147);
        inputHandler.addItem(282);
        inputHandler.addItem(296);
        inputHandler.addItem(-1);
    }

    protected void addShapeItems(ContextMenuController inputHandler) {
        inputHandler.addItem(-1);
        inputHandler.addItem(183);
        inputHandler.addItem(1059);
        inputHandler.addItem(282);
        inputHandler.addItem(296);
        inputHandler.addItem(-1);
    }

    /**
     * Zeroing every slot means flags from one menu cannot leak into the next; callers must set
     * them again before the next build.
     */
    protected void resetFlags(int[] iArr) {
        for (int i = 0; i < iArr.length; i++) {
            iArr[i] = 0;
        }
    }

    /**
     * Lazily fills the editor's action cache, so later menus on the same editor reuse one action
     * per slot. The slot index must lie within the cache's length.
     */
    protected Action getCachedAction(int i, TextEditor cellVisitState) {
        Action[] actionCache = cellVisitState.getActionCache();
        Action action = actionCache[i];
        if (action == null) {
            action = createAction(i);
            actionCache[i] = action;
        }
        return action;
    }

    /**
     * Every cached action is an `AutoFormatAction` with code 20; only the slot index distinguishes
     * them.
     */
    protected Action createAction(int i) {
        return new AutoFormatAction(this.appContext, 20, i);
    }

    private boolean isInTableCell(long j) {
        WpDocument wpDocument = (WpDocument) this.target.getDocument();
        // A negative table index for the paragraph's cell means the offset is not in a table.
        if (((AttrStyleManager) wpDocument.getStyleManager()).getTableIndex(wpDocument.getParagraphElement(j).getCellRef()) < 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns 0 when no relevant field applies: always inside a header or footer mark, or for a
     * multi-range selection where no range scan found a revision value other than 1 or 2. It
     * returns 1 for an unlocked field, 4 for a locked one, 3 or 2 for those on multiple ranges,
     * and 5 for special fields.
     */
    private int getCharInfoState() {
        int i = 0;
        TextSelectionState selectionState = this.target.getSelectionState();
        if (selectionState != null) {
            boolean headerMarked = selectionState.hasMark(selectionState.headerMark);
            boolean footerMarked = selectionState.hasMark(selectionState.footerMark);
            if (headerMarked || footerMarked) {
                return 0;
            }
        }
        DocumentModel document = this.target.getDocument();
        AttrStyleManager attrStyleManager = (AttrStyleManager) document.getStyleManager();
        // `ranges[0]` holds the range count; range k occupies indexes 2k and 2k+1. For example,
        // {2, x, 10, 20, 30, 40} describes offsets 10 to 20 and 30 to 40.
        long[] ranges = this.target.getSelectionRanges();
        FieldManager charInfoStore = (FieldManager) document.getHandler(5);
        if (ranges != null) {
            int editMode = document.getEditMode();
            // Edit modes other than 0 and 2 count as qualifying without scanning runs. In modes 0
            // and 2, the runs are scanned for a revision value other than 1 or 2.
            boolean z = editMode != 0 && editMode != 2;
            for (int i2 = 1; i2 <= ranges[0]; i2++) {
                long j = ranges[(i2 * 2) + 0];
                long j2 = ranges[(i2 * 2) + 1];
                CharInfo[] infos = charInfoStore.fieldsInRange(j, j2 - j);
                if (infos != null && infos.length > 0) {
                    i = !infos[0].isLocked() ? 1 : 4;
                }
                if (!z) {
                    long j3 = j;
                    while (true) {
                        if (j3 >= j2) {
                            break;
                        }
                        TextRun run = document.getLeafElement(j3);
                        if (attrStyleManager.getRecordValue(attrStyleManager.getRevisions(run), 0) != 2 && attrStyleManager.getRecordValue(attrStyleManager.getRevisions(run), 0) != 1) {
                            z = true;
                            break;
                        }
                        j3 += run.getLength(document);
                    }
                }
                // The loop stops at the first range with an unlocked field. A locked match (4) can
                // still be overwritten by a later range.
                if (i == 1) {
                    break;
                }
            }
            if (!z) {
                i = 0;
            }
            // With several ranges, an unlocked result becomes 3 and a locked one becomes 2. For
            // example, two ranges whose first field is unlocked give 3.
            if (ranges[0] > 1 && i > 0) {
                i = i == 1 ? 3 : 2;
            }
        } else {
            long offset = this.target.getCaret().getDot();
            int editMode2 = document.getEditMode();
            int formatKind;
            // Without ranges, fields are checked only when the edit mode is 1 or 3, when the caret
            // run's revision value is neither 1 nor 2, or when the mode is neither 0 nor 2.
            if (editMode2 == 1 || editMode2 == 3 || (formatKind = attrStyleManager.getRecordValue(attrStyleManager.getRevisions(document.getLeafElement(offset)), 0)) != 2 && formatKind != 1 || editMode2 != 0 && editMode2 != 2) {
                CharInfo[] infos2 = charInfoStore.fieldsInRange(offset, 1L);
                if (infos2 != null && infos2.length > 0) {
                    i = !infos2[0].isLocked() ? 1 : 4;
                }
                // With no field at the caret, a field that both the field offset and the type-24
                // handler confirm at the caret gives 5.
                if (i <= 0 && this.target.getFieldOffset() != -1 && DocumentHelper2.containsField(document, this.target.getFieldOffset(), this.target.getFieldOffset()) && ((FieldHandler) document.getHandler(24)).getFieldAt(document, offset) != null) {
                    i = 5;
                }
            }
        }
        if (i > 0) {
            FieldManager charInfoStore2 = (FieldManager) this.target.getDocument().getHandler(5);
            // With ranges, the start of the first range is used; otherwise the selection start.
            long start = ranges == null ? this.target.getSelectionStart() : ranges[2];
            CharInfo charInfo = charInfoStore2.findStart(start, true);
            if (charInfo == null) {
                charInfo = charInfoStore2.findEnd(start, true);
            }
            if (charInfo != null) {
                int type = charInfo.getType();
                // Type 87 at the start, or type 66 at the end, cancels the result to 0. Types 131
                // to 133 force 5.
                if (type == 87 || charInfoStore2.findEnd(start, true).getType() == 66) {
                    i = 0;
                } else if (type == 131 || type == 132 || type == 133) {
                    i = 5;
                }
            }
        }
        return i;
    }

    /**
     * Maps the click point to a model offset in the story taken from the type bits of the
     * selection start or caret. Without ranges the click is ignored, and only the caret offset is
     * checked for a comment. With ranges, only the first range containing the clicked offset
     * (inclusive at both ends) decides.
     */
    private boolean isOverComment(Point point) {
        DocumentModel document = this.target.getDocument();
        long[] ranges = this.target.getSelectionRanges();
        long j = 0;
        if (ranges != null) {
            j = BitMaskUtil.getTypeBits(ranges[2]);
        } else {
            j = BitMaskUtil.getTypeBits(this.target.getCaret().getDot());
        }
        long offsetAt = this.target.viewToModel(j, point.x, point.y);
        CommentSorter commentSorter = (CommentSorter) document.getHandler(3);
        if (ranges == null) {
            long offset = this.target.getCaret().getDot();
            return commentSorter.contains(offset, offset);
        }
        for (int i = 1; i <= ranges[0]; i++) {
            long j2 = ranges[(i * 2) + 0];
            long j3 = ranges[(i * 2) + 1];
            if (offsetAt >= j2 && offsetAt <= j3) {
                return commentSorter.contains(j2, j3);
            }
        }
        return false;
    }

    /**
     * Tests, in order: a layout-handler hit in the range, revisions on the start's leaf or
     * paragraph, a comment laid out at the point, and a non-zero frame under the point in a zoom
     * view. Last, it walks cursors through the range looking for revisions on any run. The first
     * hit returns true.
     */
    private boolean hasFormatObjects(long j, long j2, Point point) {
        DocumentModel document = this.target.getDocument();
        if (((CommentLayout) document.getHandler(22)).find(j, j2) != null) {
            return true;
        }
        AttrStyleManager attrStyleManager = (AttrStyleManager) document.getStyleManager();
        CellRef ref = document.getLeafElement(j).getCellRef();
        CellRef ref2 = document.getParagraphElement(j).getCellRef();
        int[] formatIds = attrStyleManager.getRevisions(ref);
        int[] formatIds2 = attrStyleManager.getRevisions(ref2);
        if (formatIds != null || formatIds2 != null) {
            return true;
        }
        if (CommentLayout.findAt(this.target, point) != null) {
            return true;
        }
        if (this.target instanceof ZoomView) {
            FrameBlock frameBlock = RowLayout.getInstance().hitTest((ZoomView) this.target, point);
            if (frameBlock != null && frameBlock.getFrameType() != 0) {
                return true;
            }
        }
        CellCursor cursor = document.createCursor(j);
        if (cursor == null) {
            return false;
        }
        CellCursor lastCursor = cursor;
        TextRun firstRun = cursor.getRun();
        int matches = 0;
        // Walk the cursor chain through the range, bounded against very long documents
        for (int steps = 0; cursor != null && cursor.getOffset() < j2 && matches <= 10000 && steps <= 50000; steps++) {
            TextRun run = cursor.getRun();
            TextRun endRun = cursor.lastRun;
            // `matches` counts cursor steps whose run is the first run or which sit at the start
            // of their last run; it only feeds the loop bound.
            if (firstRun == run || endRun.getStartOffset(document) == cursor.getOffset()) {
                matches++;
            }
            if (attrStyleManager.getRevisions(run) != null || attrStyleManager.getRevisions(endRun) != null) {
                // Each exit releases the last non-null cursor reached.
                CellCursor.release(lastCursor);
                return true;
            }
            cursor = cursor.next();
            lastCursor = cursor != null ? cursor : lastCursor;
        }
        CellCursor.release(lastCursor);
        return false;
    }

    /**
     * Without ranges, the caret offset is tested as an empty range; otherwise each range is tested
     * until one holds an index entry.
     */
    private boolean hasIndexEntry() {
        DocumentModel document = this.target.getDocument();
        long[] ranges = this.target.getSelectionRanges();
        IndexEditor indexEditor = (IndexEditor) document.getHandler(13);
        if (ranges == null) {
            long offset = this.target.getCaret().getDot();
            if (indexEditor.find(offset, offset) != null) {
                return true;
            }
        } else {
            for (int i = 1; i <= ranges[0]; i++) {
                if (indexEditor.find(ranges[(i * 2) + 0], ranges[(i * 2) + 1]) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Asks the type-4 handler whether a link touches the selection span, passing true as its third
     * argument.
     */
    public boolean isInLink() {
        return ((LinkController) this.target.getDocument().getHandler(4)).hasLink(this.target.getSelectionStart(), this.target.getSelectionEnd(), true);
    }

    /**
     * Returns 0 when feature 1 is not loaded for the document; otherwise the comment manager's
     * type for the selection span.
     */
    public int getCommentKind() {
        if (!DocumentHelper2.isFeatureLoaded(1, this.target.getDocument())) {
            return 0;
        }
        return ((CommentManager) this.target.getDocument().getHandler(1)).getType(this.target.getSelectionStart(), this.target.getSelectionEnd());
    }

    private int getProtectionType() {
        // The same call supplies the protection type that `addTableItems` and `addClipboardItems`
        // compare with 2, 3, 4 and 6.
        return EditorHelper.getCellAlignment(this.target.getDocument());
    }

    private boolean isInTextFrameStory() {
        long cV = this.target.getSelectionStart();
        // True only for the text-frame story type bits at the selection start, and only when that
        // story is not hidden.
        return BitMaskUtil.getTypeBits(cV) == 5764607523034234880L && !SelectionUtil.isHiddenStory(this.target, cV);
    }

    private boolean isPlainTypeSelection() {
        // Matches two fixed type-bit values of the selection start; a match suppresses the delete
        // item.
        long c = BitMaskUtil.getTypeBits(this.target.getSelectionStart());
        if (c == 1152921504606846976L || c == 2305843009213693952L) {
            return true;
        }
        return false;
    }

    private int getTocState(long j, long j2) {
        // Passes the selection's length rather than its end offset.
        return ((TocBuilder) this.target.getDocument().getHandler(14)).contains(j, j2 - j) ? 1 : 0;
    }

    private boolean isEditableSelection() {
        // Spelling suggestions are offered only where the document reports the caret offset as
        // spell-checked.
        long offset = this.target.getCaret().getDot();
        return SpellRangeUtil.isChecked(this.target.getDocument(), offset);
    }

    private boolean isFormatTarget(int i) {
        // Classifications -1, 0, 1, 3, 6 and 8 qualify. Type 4 qualifies only when the line
        // chain's head has type 78, and that head is read only in the type-4 case.
        if (i == -1 || i == 0 || i == 1 || i == 8 || i == 6) {
            return true;
        }
        if (i == 3) {
            return true;
        }
        if (i != 4 || this.target.getLineChain().getHead().getType() != 78) {
            return false;
        }
        return true;
    }

    protected boolean isPlainStyleSelection() {
        // True for numbered text not inside a table; `addClipboardItems` then offers items 1064
        // and 1065.
        if (ListNumbering.isNumbered(this.target) && !TableHelper.hasTableAt(this.target.getDocument(), this.target.getSelectionStart())) {
            return true;
        }
        return false;
    }

    /**
     * Accepts -1 (unclassified), 0 and 1; the same set as `isAlignable`.
     */
    protected boolean isSimpleType(int i) {
        if (i == -1 || i == 0 || i == 1) {
            return true;
        }
        return false;
    }

    private boolean isAlignable(int i) {
        if (i == -1 || i == 0 || i == 1) {
            return true;
        }
        return false;
    }

    private int getSelectionFlag() {
        // Uses classification mode 0; the arrange and remove builders use mode 2.
        return BorderResolver.classifyEditAction(this.target, (byte) 0);
    }

    @Override // app.api.doc.input.InputHandler
    public boolean isDismissed() {
        return this.dismissed;
    }

    public void setDismissed(boolean z) {
        this.dismissed = z;
    }

    /**
     * Drops the references and the flag array; any later menu call on this controller then fails
     * with a null reference.
     */
    @Override // app.api.doc.input.InputHandler
    public void dispose() {
        this.target = null;
        this.appContext = null;
        if (this.menuItems != null) {
            this.menuItems.clear();
            this.menuItems = null;
        }
        this.state = null;
    }

    /**
     * Does nothing for actions.
     */
    @Override // app.api.doc.input.InputHandler
    public void onAction(Point point, int i, Object obj) {
    }

    /**
     * Replaces the context used for menu lookups, action states and instant bars.
     */
    public void setAppContext(AppContext2 appContext) {
        this.appContext = appContext;
    }
}
