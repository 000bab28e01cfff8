/*
 * Routes AWT key events for edit targets: typed characters are gathered in a buffer and handed to
 * commitTyping, and key presses are mapped to Actions. For text-like targets with a timer,
 * characters that come faster than getKeyInterval() stay buffered and the timer is started;
 * otherwise the buffer is committed at once. Up, Down, Page Up and Page Down presses raise a
 * scroll offset held in EditorHelper that switches on fast scrolling and larger scales, and
 * releasing these keys resets it. Releasing Shift, Ctrl or Alt over a selection can show an
 * instant bar. The buffer and key timestamps carry over from one call to the next.
 */
package app.doc.util;

import emo.ebeans.ETextField;
import emo.ebeans.InstantBar;
import emo.ebeans.UIConstants;
import emo.eiobeans.EIOTextBox;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import game.commonkit.ObjectRenderUtil;

import app.border2.PGTableUtil;
import app.chart.ui.ToolbarSection;
import app.contextmenu.ContextMenuController;
import app.dialog.tabs.HintTextArea;
import app.dialog.tabs.LimitedTextField;
import app.editor.input.DocumentPane;
import app.editor.input.SelectionUtil;
import app.geom.render.LayoutNode;
import app.sheet.input2.DocumentPanel;
import app.text.layout3.LayoutUtils;
import app.view.ZoomView;

import app.view.text.caret.CaretState;
import office.text.layout.element.DocumentElement;
import app.api.text.edit.EditTarget;
import app.api.text.edit.InputListener;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.Timer;

/**
 * 为编辑目标提供KeyEvent处理的抽象基类。
 *
 * <p>继承者必须指定以下方法的实现：
 * <ul>
 * <li>{@link #commitTyping} - 根据键入的字符提交文本或执行操作，由时间延迟间隔触发</li>
 * <li>{@link #insertText} - 将文本插入到编辑目标中</li>
 * <li>{@link #getShortcutKeys} / {@link #setShortcutKeys} - 快捷键配置</li>
 * <li>{@link #createShortcutAction} - 为快捷键创建Action</li>
 * </ul>
 */
public abstract class KeyEventHandler implements InputListener {

    /**
     * Characters typed since the last commit; it is cleared each time it is passed to
     * commitTyping.
     */
    private String typedText = "";
    /**
     * Set on each buffered typed key when the gap since the previous key is at least
     * getKeyInterval(); cleared on commit.
     */
    private boolean keyIntervalExceeded;
    private long lastKeyTime;
    /**
     * Time of the latest buffered typed key; its old value moves to lastKeyTime, so the two give
     * the gap between keys.
     */
    private long currentKeyTime;
    private boolean composing;

    /**
     * 处理目标的KeyEvent输入。
     *
     * @param event  AWT KeyEvent
     * @param target 通常是编辑目标
     * @return 事件已被消耗时返回true
     */
    @Override
    public boolean handleKeyEvent(KeyEvent event, Object target) {
        // Returning false leaves the event unconsumed for other listeners.
        if (!(target instanceof EditTarget)) {
            return false;
        }

        EditTarget et = (EditTarget) target;
        if (!et.isEnabled()) {
            return false;
        }
        int id = event.getID();
        int code = event.getKeyCode();
        int mod = event.getModifiers();
        // A target that does not accept all keys only gets special combos and code 27, the value
        // of KeyEvent.VK_ESCAPE.
        if (!et.acceptsAllKeys()
                && !EditorHelper.isSpecialCombo(mod, code)
                && code != 27) {
            return false;
        }

        // Targets of kind 23 only react to Page Down and Page Up.
        if (et.getKind() == 23) {
            if (event.getKeyCode() != KeyEvent.VK_PAGE_DOWN && event.getKeyCode() != KeyEvent.VK_PAGE_UP) {
                return false;
            }
        }

        // Text kinds ignore keys while their controller reports busy.
        if (SelectionUtil.isTextKind(et.getKind())) {
            ContextMenuController ctr = (ContextMenuController) et.getHolder().getController();
            if (ctr.isBusy()) {
                return false;
            }
        }

        System.out.println();

        char keyChar = event.getKeyChar();
        //检查自适应键盘快捷键
        if (id == KeyEvent.KEY_PRESSED && (code == KeyEvent.VK_PAGE_DOWN || code == KeyEvent.VK_PAGE_UP || code == KeyEvent.VK_DOWN || code == KeyEvent.VK_UP)) {
            EditorHelper.setIndentOffset(1, true);
            if (code == KeyEvent.VK_DOWN || code == KeyEvent.VK_UP) {
                if (EditorHelper.getIndentOffset() > 5) {
                    EditorHelper.setAutoFlag(false);
                    EditorHelper.setFastScroll(true);
                }
                if (EditorHelper.getIndentOffset() > 100) {
                    EditorHelper.setScale(EditorHelper.ratioNormal);
                } else if (EditorHelper.getIndentOffset() > 15) {
                    EditorHelper.setPaintEnabled(false);
                    EditorHelper.setScale(EditorHelper.ratioSmall);
                }
            } else {
                EditorHelper.setPageKeyDown( true);
                if (EditorHelper.getIndentOffset() > 1) {
                    EditorHelper.setAutoFlag(false);
                    EditorHelper.setFastScroll(true);
                }
                if (EditorHelper.getIndentOffset() > 450) {
                    EditorHelper.setScale(EditorHelper.ratioXLarge);
                } else if (EditorHelper.getIndentOffset() > 175) {
                    EditorHelper.setScale(EditorHelper.ratioLarge);
                } else if (EditorHelper.getIndentOffset() > 35) {
                    EditorHelper.setPaintEnabled(false);
                    EditorHelper.setScale(EditorHelper.ratioNormal);
                } else if (EditorHelper.getIndentOffset() > 15) {
                    EditorHelper.setScale(EditorHelper.ratioSmall);
                }
            }
        }
        if (id == KeyEvent.KEY_TYPED) {
            if (code != KeyEvent.VK_SHIFT && code != KeyEvent.VK_CONTROL) {
                et.onKeyTyped();
            }
            // Control characters up to '\n', delete (127), Escape and any typed character with
            // Ctrl or Alt held are not consumed here.
            if (keyChar <= '\n') {
                return false;
            } else if (keyChar == '\b'
                    || keyChar == '\n'
                    || keyChar == '\t'
                    || keyChar == 127
                    || (mod & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK
                    || (mod & KeyEvent.ALT_MASK) == KeyEvent.ALT_MASK
                    || keyChar == '\033') {
                return false;
            }

            // A key taken by shape or guarded editing ends typed handling without consuming the
            // event.
            if (handleEditingKey(event, et)) {
                return false;
            }

            // Space first tries to delete the object at the point in a TextEditor and consumes the
            // key if that succeeds.
            if (keyChar == ' ' && et instanceof TextEditor) {
                if (SelectionUtil.deleteObjectAtPoint((TextEditor) et)) {
                    return true;
                }
            }

            lastKeyTime = currentKeyTime;
            currentKeyTime = System.currentTimeMillis();

            if (et instanceof ETextField) {
                ETextField textField = (ETextField) et;
                // A spinner-mode text field can reject the character before it is buffered.
                if (!textField.docSpinnerETextFieldMode(String.valueOf(keyChar))) {
                    return false;
                }
            }

            // The first character of a new batch gets a zero gap, so it never counts as exceeding
            // the interval.
            if (typedText.length() == 0) {
                lastKeyTime = currentKeyTime;
            }

            // When OS is 1 and the commit-count system property is set, -1 drops the character and
            // still runs the commit logic, 0 buffers it and carries on, and any other value
            // buffers it and consumes the event without committing. parseInt throws on a value
            // that is not a number.
            if (UIConstants.OS != 1) {
                typedText = typedText.concat(String.valueOf(keyChar));
            } else {
                String strCommitCount = System.getProperty("yozo_commitCount");
                if (null == strCommitCount) {
                    typedText = typedText.concat(String.valueOf(keyChar));
                } else {
                    int commitCount = Integer.parseInt(strCommitCount);
                    if (commitCount != -1) {
                        typedText = typedText.concat(String.valueOf(keyChar));
                        if (commitCount != 0) {
                            return true;
                        }
                    }
                }
            }

            // With the default 5 ms interval, keys 3 ms apart give false and keys 8 ms apart give
            // true.
            keyIntervalExceeded = currentKeyTime - lastKeyTime >= getKeyInterval();
            // Text-like targets: text kinds, hint and limited text fields, kind 28, kind 7 when
            // the event comes from a DocumentPanel, and ZoomView. Only these can defer a commit to
            // the timer.
            if (SelectionUtil.isTextKind(et.getKind()) || et instanceof HintTextArea || et instanceof LimitedTextField || et.getKind() == 28
                    || (et.getKind() == 7 && event.getSource() instanceof DocumentPanel)
                    || et instanceof ZoomView) {

                if (et instanceof HintTextArea
                        || et instanceof LimitedTextField) {
                    et.setTypingFlag(true);
                }
                // A fast key leaves the buffer uncommitted and starts the timer if it is idle. A
                // slow key, or a target without a timer, commits the whole buffer now and stops a
                // running timer, because nothing is left pending.
                if (et.isTimerEnabled() && (currentKeyTime - lastKeyTime) < getKeyInterval()) {
                    Timer timer = et.getTimer();
                    if (!timer.isRunning()) {
                        timer.start();
                    }
                } else {
                    commitTyping(typedText, et);
                    typedText = "";
                    keyIntervalExceeded = false;

                    if (et.isTimerEnabled()) {
                        Timer timer = et.getTimer();
                        if (timer.isRunning()) {
                            timer.stop();
                        }
                    }
                }
            } else {
                // Other targets commit every character as soon as it is typed.
                commitTyping(typedText, et);
                typedText = "";
                keyIntervalExceeded = false;
            }
            return true;
        } else if (id == KeyEvent.KEY_RELEASED) {
            // Releasing Print Screen schedules a refresh of a TextEditor.
            if (code == KeyEvent.VK_PRINTSCREEN && et instanceof TextEditor) {
                ((TextEditor) et).refreshLater(true);
            }
            //自适应快捷键 离开键盘取消自适应
            if (code == KeyEvent.VK_PAGE_DOWN || code == KeyEvent.VK_PAGE_UP || code == KeyEvent.VK_DOWN || code == KeyEvent.VK_UP) {
                // Releasing a navigation key undoes the speed-up from the press: offset 0, fast
                // scroll off, auto flag on, and a repaint if painting had been turned off.
                EditorHelper.setIndentOffset(0, false);
                EditorHelper.setFastScroll(false);
                EditorHelper.setAutoFlag(true);
                if (code == KeyEvent.VK_PAGE_DOWN || code == KeyEvent.VK_PAGE_UP) {
                    EditorHelper.setPageKeyDown(false);
                }
                if (!EditorHelper.isPaintEnabled()) {
                    EditorHelper.setPaintEnabled(true);
                    et.requestRefresh();
                }
                if (EditorHelper.getScale() > EditorHelper.defaultRatio
                        && (code == KeyEvent.VK_DOWN || code == KeyEvent.VK_UP)
                        && EditorHelper.getCellAlignment(et.getModel()) != 3
                        && et instanceof DocumentElement) {
                    ((DocumentElement) et).setAutoScroll(false);
                }
                EditorHelper.setScale(EditorHelper.defaultRatio);
                et.onNavigate();
            }

            /** 显示编辑实例条 start **/
            if (et != null && et.getAppContext() != null
                    && et.getAppContext().controlEnabled
                    && (code == KeyEvent.VK_SHIFT || code == KeyEvent.VK_CONTROL || code == KeyEvent.VK_ALT)
                    && ((et.getAppContext().getEditMode() == 1) ? true : false)// 文档编辑状态
                    && et instanceof DocumentPane
                    && et.getAppContext().getSelectionModel().isSingleSelection()) {
                InstantBar view = ((DocumentPane) et).getInstantBar(-1, null);
                // Proceeds when there is no bar, or when the bar is a ToolbarSection that is not
                // active.
                if (view == null || view instanceof ToolbarSection && !((ToolbarSection) view).isActive()) {
                    long[] range = et.getSelectionRange();
                    // Needs at least four range entries, with range[2] different from range[3].
                    if (range != null && range.length >= 4 && range[2] != range[3]) {
                        Point p = ((DocumentPane) et).getPointerPosition();
                        // A pointer at (0,0) counts as unset; both branches below put it back to
                        // (0,0), so each stored pointer position is used at most once.
                        boolean hasValidPointer = p != null && (p.getX() != 0 || p.getY() != 0);

                        if (hasValidPointer) {
                            AppContext2 appContext = AppContext2.findContext(null);
                            TextEditor view1 = (TextEditor) appContext.getView(0, null);
                            // The bar is shown only when this target is the context's view 0.
                            if (view1 != null && view1 == et) {
                                boolean valid = true;
                                CaretState caret = et.getCaretState();
                                int x = hasValidPointer ? (int) p.getX() : caret != null ? caret.getCaretX() : 0;
                                int y = hasValidPointer ? (int) p.getY() : caret != null ? caret.getCaretY() : 10;
                                float scale = et.getZoom();

                                boolean isImg = false;
                                // Hit testing works in unzoomed units, so a pointer x of 300 at
                                // zoom 1.5 tests at 200.
                                LayoutNode nodeHit = LayoutUtils.hitTestCell((TextEditor) et, x / scale, y / scale, true);
                                if (nodeHit != null && nodeHit.getIndex() == 4) {
                                    isImg = true;
                                }

                                // Shows the bar when range[0] is 1 or an image node (index 4) was
                                // hit. Any selected shape suppresses it, and an image hit asks for
                                // bar kind 4 instead of 0.
                                if (range[0] == 1L || isImg) {
                                    //编辑实例条
                                    IShapeMediator sr = et.getShapeMediator();
                                    if (sr != null) {
                                        ISolidObject[] shps = et.getShapeMediator().getSelectedObjects();
                                        if (shps != null && shps.length != 0) {
                                            valid = false;
                                        }
                                    }
                                    if (valid) {
                                        InstantBar iview = ((DocumentPane) et).getInstantBar(isImg ? 4 : 0, null);
                                        if (iview != null) {
                                            // 编辑实例条的默认高度
                                            int mY = caret.getCaretHeight() == 1 ? -12 : -1 * ((caret.getCaretHeight()) * 3 / 4);
                                            // The bar is positioned by a synthetic mouse press at
                                            // the pointer on the editor.
                                            MouseEvent mouseEvent = new MouseEvent(
                                                    (TextEditor) et,
                                                    MouseEvent.MOUSE_PRESSED,
                                                    0,
                                                    0,
                                                    x,
                                                    y,
                                                    0,
                                                    false
                                            );
                                            iview.show(mouseEvent, 3, mY);
                                        }
                                    }
                                }
                                ((DocumentPane) et).setPointerPosition(0, 0);
                            } else {
                                ((DocumentPane) et).setPointerPosition(0, 0);
                            }
                        }
                    }
                }
            }
            /** 显示编辑实例条 end **/
            if (code == KeyEvent.VK_LEFT || code == KeyEvent.VK_RIGHT) {
                // Left/Right releases notify navigation; Up/Down releases do this in the block
                // above.
                et.onNavigate();
            }
        }

        // From here on only key presses are mapped to actions.
        if (id != KeyEvent.KEY_PRESSED) {
            return false;
        }

        // A modifier key alone is never mapped to an action.
        if (code == KeyEvent.VK_SHIFT
                || code == KeyEvent.VK_CONTROL
                || code == KeyEvent.VK_ALT) {
            return false;
        }

        if (handleEditingKey(event, et)) {
            return false;
        }

        // Plain Enter is swallowed on read-only targets and left unconsumed for kinds 15 and 17.
        if (mod == 0 && code == KeyEvent.VK_ENTER) {
            if (et.isReadOnly()) {
                return true;
            }

            int kind = et.getKind();
            if (kind == 15 || kind == 17) {
                return false;
            }
        }

        // Enter stays unconsumed in an EIOTextBox without line wrap.
        if (code == KeyEvent.VK_ENTER && et instanceof EIOTextBox) {
            EIOTextBox ioBox = (EIOTextBox) et;
            if (!ioBox.getLineWrap()) {
                return false;
            }
        }

        KeyStroke keyStroke = KeyStroke.getKeyStroke(event.getKeyCode(), mod, false);
        Action action = findAction(keyStroke, et);
        if (action == null) {
            return false;
        }
        // Buffered typed text is committed before the action runs, so the action sees text typed
        // before it.
        if (typedText != null && typedText.length() > 0
                && (SelectionUtil.isTextKind(et.getKind()) || et instanceof HintTextArea || et instanceof LimitedTextField || et.getKind() == 28
                || (et.getKind() == 7 && event.getSource() instanceof DocumentPanel))) {
            commitTyping(typedText, et);
            typedText = "";
            keyIntervalExceeded = false;
        }
        // The action gets the target as source, the event's text as command and the raw modifiers.
        action.actionPerformed(new ActionEvent(target, ActionEvent.ACTION_FIRST, event.toString(), mod));
        event.consume();
        return true;
    }

    /**
     * Returns true when shape or guarded editing takes the key. Both callers then return false
     * from handleKeyEvent, so the key is not passed on to typing or action lookup.
     */
    private boolean handleEditingKey(KeyEvent event, EditTarget et) {
        int kind = et.getKind();
        AppContext2 context = et.getAppContext();
        if (context == null) {
            return false;
        }

        if (EditorHelper.isGuardedKind(kind) && EditorHelper.hasEditableSelection(context)) {
            return true;
        } else if (EditorHelper.isShapeKind(kind)) {
            int code = event.getKeyCode();
            // Lock, pause, menu and F10 keys are never taken by shape editing.
            if (code == KeyEvent.VK_WINDOWS
                    || code == KeyEvent.VK_CONTEXT_MENU
                    || code == KeyEvent.VK_CAPS_LOCK
                    || code == KeyEvent.VK_PAUSE
                    || code == KeyEvent.VK_F10
                    || code == KeyEvent.VK_NUM_LOCK
                    || code == KeyEvent.VK_SCROLL_LOCK) {
                return false;
            }

            char ch = event.getKeyChar();
            int editMode = context.getEditState();
            // Edit states 1 and 4 mean a shape is being edited. Escape is always taken, and it
            // leaves typing and resets buttons only when no active edit is running.
            if (editMode == 1 || editMode == 4) {
                if (code == KeyEvent.VK_ESCAPE) {
                    if (!context.activeEdit) {
                        et.setTyping(false);
                        context.getSelectionState().resetButton();
                    }

                    return true;
                }

                boolean editable = false;
                int[] selInfo = context.getSelectionInfo();
                // A line shape with selection state 3 or 4 under active edit takes every key, and
                // a newline also stops the edit.
                if (ObjectRenderUtil.isLineShapeType(selInfo[1]) && (selInfo[2] == 4 || selInfo[2] == 3)) {
                    editable = true;
                }

                if (editable && context.activeEdit) {
                    if (ch == '\n') {
                        et.setTyping(false);
                        context.stopEditing();

                        return true;
                    } else {
                        return true;
                    }
                }

                // Any key other than navigation, F6, Space, Ctrl+Z or Ctrl+Y ends the shape edit
                // and returns false, so normal handling goes on. The % 16 keeps the Shift, Ctrl,
                // Meta and Alt bits: Ctrl+Z (mask 2) keeps the edit, while Ctrl+Shift+Z (mask 3)
                // ends it.
                if (code != KeyEvent.VK_UP
                        && code != KeyEvent.VK_DOWN
                        && code != KeyEvent.VK_LEFT
                        && code != KeyEvent.VK_RIGHT
                        && code != KeyEvent.VK_HOME
                        && code != KeyEvent.VK_END
                        && code != KeyEvent.VK_PAGE_UP
                        && code != KeyEvent.VK_PAGE_DOWN
                        && code != KeyEvent.VK_F6
                        && code != KeyEvent.VK_SPACE
                        && (event.getModifiers() % 16 != KeyEvent.CTRL_MASK
                        || code != KeyEvent.VK_Z && code != KeyEvent.VK_Y)) {
                    et.setTyping(false);
                    et.endEdit();
                    context.setChanged(true);
                    context.getSelectionState().reset();
                    context.getSelectionState().resetButton();

                    PGTableUtil.clearEditState(et, false);
                    context.setEditMode(0);
                    et.refreshUI();
                    return false;
                }
            }
            // Rubber-mark mode is turned off and its action flag 527 cleared, but the key is still
            // not taken.
            if (et.getShapeMediator().getMarkRubberMode()) {
                et.getShapeMediator().setMarkRubberMode(false);
                context.getActionManager().setSelectedFlag(527, false);
                context.setEditMode(0);
                et.getShapeMediator().synchronizeState(et.getShapeMediator().getSelectedObjects());
            }
        }

        return false;
    }

    /**
     * 将KeyStroke映射到目标上的Action。
     */
    public Action findAction(KeyStroke keyStroke, EditTarget et) {
        // Looks in the target's action map first, then its key action map, then the subclass
        // shortcuts. A shortcut action is stored in the key action map, so later lookups find it
        // there. A keystroke disabled in the context's shortcut table gives null; without a
        // context this check is skipped.
        AppContext2 appContext = et.getAppContext();
        if (appContext != null) {
            if (!appContext.shortcutTable.isEnabled(keyStroke.getKeyCode(), keyStroke.getModifiers(), appContext.shortcutMode)) {
                return null;

            }
        }

        Action action = (Action) et.getActionMap().get(keyStroke);
        if (action == null) {
            action = (Action) et.getKeyActionMap().get(keyStroke);
            if (action == null) {
                action = findShortcutAction(keyStroke, et);
                if (action != null) {
                    et.getKeyActionMap().put(keyStroke, action);
                }
            }
        }

        return action;
    }

    /**
     * 默认返回false。
     */
    public boolean acceptsTarget(Object comp, EditTarget et) {
        return false;
    }

    /**
     * 默认返回null。
     */
    public String describeTarget(EditTarget et, Object obj) {
        return null;
    }

    /**
     * 返回触发提交的键盘事件间隔（毫秒）。
     */
    public long getKeyInterval() {
        // Subclasses can override this to change how fast consecutive keys must arrive to be
        // batched.
        return 5;
    }

    /**
     * 根据输入的字符提交文本或执行相应操作。
     */
    public abstract void commitTyping(String str, EditTarget et);

    /**
     * 将字符串插入到编辑目标中。
     */
    public abstract void insertText(EditTarget et, String str, char ch);

    /**
     * 返回当前配置的快捷键。
     *
     * @return 修饰符/键码的整数对，或null
     */
    public abstract int[] getShortcutKeys();

    /**
     * 设置快捷键配置。
     *
     * @param shortcuts 修饰符/键码的整数对，或null
     */
    public abstract void setShortcutKeys(int[] shortcuts);

    /**
     * 根据修饰键和键码创建Action。
     *
     * @param modifiers 修饰键码，如Ctrl、Alt（无字符）
     * @param keyCode   键码
     * @param et        新Action对应的目标
     */
    public abstract Action createShortcutAction(int modifiers, int keyCode, EditTarget et);

    /**
     * 若为预设快捷键，则为其创建Action。
     */
    protected Action findShortcutAction(KeyStroke keyStroke, EditTarget et) {
        int keyCode = keyStroke.getKeyCode();
        // The KeyStroke modifiers are divided by 65 before they are compared with the shortcut
        // pairs and passed to createShortcutAction.
        int modifiers = keyStroke.getModifiers() / 65;
        if (hasShortcut(et, keyCode, modifiers)) {
            return createShortcutAction(modifiers, keyCode, et);
        }
        return null;
    }

    /**
     * 判断给定的键码/修饰符对是否为预设快捷键。
     */
    public boolean hasShortcut(EditTarget et, int keyCode, int modifiers) {
        // Uses the target's own key handler, which need not be this instance.
        KeyEventHandler handler = et.getKeyHandler();
        if (handler == null) {
            return false;
        }
        int[] shortcuts = handler.getShortcutKeys();
        if (shortcuts == null) {
            return false;
        }

        int count = shortcuts.length;
        // Pairs are read as {modifiers, keyCode} at even/odd indices; the count - 1 bound skips a
        // trailing odd entry.
        for (int i = 0; i < count - 1; i += 2) {
            if (shortcuts[i] == modifiers && shortcuts[i + 1] == keyCode) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the pending buffer without committing it.
     */
    public void setTypedText(String text) {
        typedText = text;
    }

    public String getTypedText() {
        return typedText;
    }

    public void setKeyIntervalExceeded(boolean exceeded) {
        keyIntervalExceeded = exceeded;
    }

    public boolean isKeyIntervalExceeded() {
        return keyIntervalExceeded;
    }

    public void setComposing(boolean composing) {
        this.composing = composing;
    }

    public boolean isComposing() {
        return composing;
    }
}
