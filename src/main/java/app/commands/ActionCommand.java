/*
 * Records a user action on a sheet for undo. execute and undo both go through runAction, which
 * passes true or false; kind selects which RangeEditor refresh runs. Each constructor fills a
 * different subset of ids, range and event, and each kind reads only the fields it needs. The
 * filter and refresh kinds act only in one direction, which is set by the constructor that takes
 * dir. release drops all references, so the command cannot run after it.
 */
package app.commands;

import app.attrs.ChangeEvent2;
import app.doc.attrs.undo.UndoableCommand;
import app.border2.TableHelper;
import app.doc.util.ActionContext;
import app.doc.util.EditorHelper;
import app.layout.page.FlagSet;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.sheet.edit4.RangeEditor;
import app.spell.check.SpellGrammarChecker;
import app.style2.WpDocument;
import app.api.doc.host.EditorHost;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;

/**
 * 记录用户操作类
 */
public class ActionCommand extends UndoableCommand {
    //删除
    public static final int ACTION_DELETE = 0;

    //插入
    public static final int ACTION_INSERT = 1;

    //移动
    public static final int ACTION_MOVE = 2;

    //复制
    public static final int ACTION_COPY = 3;

    //粘贴
    public static final int ACTION_PASTE = 4;

    //格式化
    public static final int ACTION_FORMAT = 5;

    //合并单元格
    public static final int ACTION_MERGE = 6;

    //拆分单元格
    public static final int ACTION_UNMERGE = 7;

    //排序
    public static final int ACTION_SORT = 8;

    //筛选
    public static final int ACTION_FILTER = 9;

    //隐藏
    public static final int ACTION_HIDE = 10;

    //显示
    public static final int ACTION_SHOW = 11;

    //尺寸调整
    public static final int ACTION_RESIZE = 12;

    //加载刷新
    public static final int ACTION_REFRESH = 13;

    //撤消
    public static final int DIRECTION_UNDO = 0;

    //重做
    public static final int DIRECTION_REDO = 1;

    //数据源
    private ShapeNode sheet;

    //范围
    private PageLayout range;

    //数据体
    private long[] ids;

    //事件
    private TextEvent event;

    /**
     * Set from the sheet's start only by the constructor that takes dir; in every other case it
     * stays 0.
     */
    private long startPosition;

    //操作的类型
    private int kind;

    //方向，-1表示未设置
    private int direction = -1;


    /**
     * The ids form is for delete, resize, insert, hide and move. Move reads ids[0] and ids[1] as
     * two int arguments.
     */
    public ActionCommand(ShapeNode sheet, long[] ids, int kind) {
        this.sheet = sheet;
        this.ids = ids;
        this.kind = kind;
    }

    /**
     * The range form serves the copy and paste kinds.
     */
    public ActionCommand(ShapeNode sheet, PageLayout range, int kind) {
        this.sheet = sheet;
        this.range = range;
        this.kind = kind;
    }

    public ActionCommand(ShapeNode sheet, int kind) {
        this.sheet = sheet;
        this.kind = kind;
    }

    /**
     * This form leaves direction at -1, so the filter and refresh kinds do nothing when built
     * through it.
     */
    public ActionCommand(ShapeNode sheet, TextEvent event, int kind) {
        this.sheet = sheet;
        this.event = event;
        this.kind = kind;
    }

    /**
     * Captures the sheet's start now, so the filter kind can later move cells back to this
     * position.
     */
    public ActionCommand(ShapeNode sheet, TextEvent event, int kind, int dir) {
        this.sheet = sheet;
        this.event = event;
        this.kind = kind;
        startPosition = sheet.getStart();
        direction = dir;
    }

    /**
     * 重写
     */
    @Override
    public boolean execute() {
        if (canExecute()) {

            runAction(true);

            return true;
        }

        return false;

    }

    /**
     * 重写的restore
     */
    @Override
    public boolean undo() {
        if (canUndo()) {

            runAction(false);

            return true;
        }

        return false;
    }

    /**
     * 处理具体的每个事件
     */
    private void runAction(boolean isTrue) {
        // isTrue is true from execute and false from undo. Only the filter and refresh kinds look
        // at it; the others run the same refresh both ways.
        switch (kind) {
            case ACTION_DELETE:

                RangeEditor.updateRangeStyles(sheet, ids);

                break;
            case ACTION_RESIZE:

                // There is no break here, so resize falls through into the insert case and runs
                // updateRanges as well.
                RangeEditor.resizeRanges(sheet, ids);

                // 继续执行插入时的更新
            case ACTION_INSERT:

                RangeEditor.updateRanges(sheet, ids);

                break;
            case ACTION_MOVE:

                // The long ids are narrowed to int before the call.
                RangeEditor.updateGroupRange(sheet, (int) ids[0], (int) ids[1]);

                break;
            case ACTION_COPY:

                RangeEditor.updateItemStyle(sheet, range);

                break;
            case ACTION_PASTE:

                RangeEditor.updateItemStyle(sheet, range);

                break;
            case ACTION_FORMAT:

                RangeEditor.markStyleChanged(sheet);

                break;
            case ACTION_MERGE:

                RangeEditor.rebuildMerges(sheet.getDocument(), sheet);
                RangeEditor.refreshStructure(sheet);

                break;
            case ACTION_UNMERGE:

                RangeEditor.markFormatChanged(sheet);

                break;
            case ACTION_SORT:
                RangeEditor.rebuildMerges(sheet.getDocument(), sheet);
                RangeEditor.refreshStructure(sheet);

                break;
            case ACTION_FILTER:
                // Runs only when execute meets an undo direction or undo meets a redo direction.
                // With direction -1 it never runs.
                if ((isTrue && direction == DIRECTION_UNDO)
                        || (!isTrue && direction == DIRECTION_REDO)) {
                    DocumentModel doc = sheet.getDocument();
                    // The full refresh happens only while the sheet is still in the document's
                    // shape list; otherwise only the merges are rebuilt. The document must be a
                    // WpDocument.
                    if (((WpDocument) doc).getShapeList().indexOf(sheet) != -1) {

                        // Cells are moved back to the captured start before the merges are
                        // rebuilt.
                        TableHelper.relocateCells(sheet, startPosition);

                        RangeEditor.rebuildMerges(doc, sheet);

                        // The event is reset to the sheet's current span. For example, start 100
                        // and end 140 give offset 100 and length 40. The event must be a
                        // ChangeEvent2.
                        long start = sheet.getStart();
                        ((ChangeEvent2) event).setStartOffset(start);
                        long length = sheet.getEnd() - start;
                        event.setLength(length);

                        // An event with no data only marks the style changed; otherwise its data
                        // is applied as a cell update.
                        if (event.getData() == null) {
                            RangeEditor.markStyleChanged(sheet);
                        } else {
                            RangeEditor.applyCellUpdate(doc, sheet, event);
                        }

                        refreshStyle(doc);
                    } else {
                        RangeEditor.rebuildMerges(doc, sheet);
                    }
                }

                break;
            case ACTION_HIDE:

                RangeEditor.fillSeriesRanges(sheet, ids);

                break;
            case ACTION_SHOW:

                RangeEditor.markLayoutChanged(sheet);

                break;
            case ACTION_REFRESH:
                // Same direction gate as the filter kind, but there is no fallback when the sheet
                // is not in the shape list.
                if ((isTrue && direction == DIRECTION_UNDO)
                        || (!isTrue && direction == DIRECTION_REDO)) {
                    DocumentModel doc = sheet.getDocument();
                    if (((WpDocument) doc).getShapeList().indexOf(sheet) != -1) {

                        long start = sheet.getStart();
                        ((ChangeEvent2) event).setStartOffset(start);
                        long length = sheet.getEnd() - start;
                        event.setLength(length);

                        RangeEditor.applyCellUpdate(doc, sheet, event);
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * 刷新一下当前页面
     */
    private void refreshStyle(DocumentModel editor) {

        // Returns early if there is no context, or if the view allows neither insert nor delete.
        // Otherwise it restarts the host's pending check, but only when the host is a
        // SpellGrammarChecker.
        ActionContext ctx = EditorHelper.getNavigationService()
                .findContext(editor);
        if (ctx == null
                || (!ctx.getView().getSettings().isInsertAllowed() && !ctx
                .getView().getSettings().isDeleteAllowed())) {

            return;
        }

        EditorHost host = ctx.getHost();

        if (host != null && host instanceof SpellGrammarChecker) {
            ((SpellGrammarChecker) host).restartIfPending();
        }

    }

    /**
     * 向事件添加变更
     */
    public void attachListener(FlagSet fs) {

        // Does nothing when the command was built without an event.
        if (event != null) {
            event.addChange(fs);
        }
    }

    @Override
    public void release() {
        sheet = null;
        range = null;
        ids = null;
        event = null;
    }
}
