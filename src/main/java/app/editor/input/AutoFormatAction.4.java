package app.editor.input;

import emo.commonkit.font.FontUtils;
import emo.ebeans.EAction;

import app.model.text.api.DocumentController;
import app.doc.util.TextEditor;
import app.doc.util.EditorHelper;
import app.attrs.CellFormat;
import app.border2.BorderResolver;
import app.border2.TableHelper;
import app.contentcontrol.ContentControls;
import app.fields.FieldManager;
import app.layout.page.ContainerNode;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.table.macro.support.ActionLogger;
import app.ui.menu2.InsertMenuHandler;
import app.model.text.content.CaretState;
import app.model.text.content.CellRef;
import app.model.text.content.DocumentModel;
import app.model.text.content.TextRun;
import emo.system.AppContext2;
import sheet.edit.UndoManager2;
import java.awt.event.ActionEvent;

@SuppressWarnings("serial")
public class AutoFormatAction extends EAction implements DocumentController, Runnable {
  private AppContext2 appContext;
  protected int commandId;
  private boolean pending;
  protected boolean[] activeFlags= {
          true
  };
  private int mode;

  private void dispatchEdit(TextEditor editor) {
    AppContext2 ctx=editor.getAppContext();
    int command=editor.getCommandCode();
    boolean imeCommand=EditorHelper.isGroupG(command) || command == 12 || command == 14
            || SelectionUtil.isGroupB(command) || SelectionUtil.isGroupC(command);
    if (!imeCommand || ctx.getOptions().isEnabled(19)) {
      CaretState caret=editor.getCaretState();
      if (caret instanceof UndoManager2) {
        Object token=((UndoManager2)caret).getPendingToken();
        if (token != null) {
          return;
        }
      }
      editor.getHandler().handle(editor);
    } else if (((DocumentPane)editor).getImeStatus() != -1) {
      ((DocumentPane)editor).getImeSecondary().dispatch();
    }
  }

  protected void executeCommand(ActionEvent action, TextEditor editor) {
    switch (commandId) {
      case 33:
        DocumentModel model=editor.getModel();
        if (editor.isProtected() || BorderResolver.classifyEditAction(editor, (byte)0) == -1) {
          return;
        }
        long[] range=BorderResolver.getSelectionRanges(editor);
        long rangeStart=range[0];
        long rangeEnd=range[range.length - 1];
        ShapeNode table=TableHelper.getTableAt(rangeStart == rangeEnd ? rangeEnd : rangeEnd - 1L, model);
        int direction=editor.getCursor() == null ? 0 : editor.getCursor().getState();
        int startCol=table.findCell(rangeStart, model).getStyle().getStartColumn();
        int endCol=table.findCell(rangeStart == rangeEnd ? rangeEnd : rangeEnd - 1L, model).getStyle().getEndColumn();
        if (direction == 7) {
          PageLayout cell=table.getPageAt(0, startCol);
          editor.getSelection().select(cell.getPosition());
        } else {
          PageLayout cell=table.getPageAt(0, endCol);
          editor.getSelection().select(cell.getPosition());
        }
        break;
      case 34:
        model=editor.getModel();
        if (editor.isProtected() || BorderResolver.classifyEditAction(editor, (byte)0) == -1) {
          return;
        }
        range=BorderResolver.getSelectionRanges(editor);
        rangeStart=range[0];
        rangeEnd=range[range.length - 1];
        table=TableHelper.getTableAt(rangeStart == rangeEnd ? rangeEnd : rangeEnd - 1L, model);
        direction=editor.getCursor() == null ? 0 : editor.getCursor().getState();
        startCol=table.findCell(rangeStart, model).getStyle().getStartColumn();
        endCol=table.findCell(rangeStart == rangeEnd ? rangeEnd : rangeEnd - 1L, model).getStyle().getEndColumn();
        if (direction == 7) {
          PageLayout cell=table.getPageAt(table.getCount() - 1, startCol);
          editor.getSelection().select(cell.getPosition());
        } else {
          PageLayout cell=table.getPageAt(table.getCount() - 1, endCol);
          if (cell.isMerged()) {
            cell=cell.getMergeOwner();
          }
          editor.getSelection().select(cell.getPosition());
        }
        break;
      case 35:
        model=editor.getModel();
        if (editor.isProtected() || BorderResolver.classifyEditAction(editor, (byte)0) == -1) {
          return;
        }
        range=BorderResolver.getSelectionRanges(editor);
        rangeStart=range[0];
        rangeEnd=range[range.length - 1];
        table=TableHelper.getTableAt(rangeStart == rangeEnd ? rangeEnd : rangeEnd - 1L, model);
        ContainerNode row=table.getRowAt(rangeStart == rangeEnd ? rangeEnd : rangeEnd - 1L, model);
        editor.getSelection().select(row.getChildAt(model, row.getEnd() - 2L).getPosition());
        break;
      case 36:
        model=editor.getModel();
        if (editor.isProtected() || BorderResolver.classifyEditAction(editor, (byte)0) == -1) {
          return;
        }
        range=BorderResolver.getSelectionRanges(editor);
        rangeStart=range[0];
        rangeEnd=range[range.length - 1];
        table=TableHelper.getTableAt(rangeStart == rangeEnd ? rangeEnd : rangeEnd - 1L, model);
        row=table.getRowAt(rangeStart, model);
        editor.getSelection().select(row.getChildAt(model, row.getStart()).getPosition());
        break;
      case 37:
        this.handleArrowKey(editor, 37, false);
        break;
      case 38:
        this.handleArrowKey(editor, 38, false);
        break;
      case 39:
        this.handleArrowKey(editor, 39, false);
        break;
      case 40:
        this.handleArrowKey(editor, 40, false);
        break;
      case 88:
        // Toggles between a character and its hexadecimal code
        editor.finishEdit();
        long[] selection=editor.getRangeArray();
        int len=5;
        model=editor.getModel();
        boolean tmp=false;
        long end;
        String str;
        if (selection != null) {
          if (selection[0] > 1L) {
            return;
          }
          long pos=selection[2];
          end=selection[3];
          int selLen=(int)(end - pos);
          if (selLen == 1) {
            char ch=model.charAt(pos);
            if (ch == '\n' || ch == '\u000f' || ch == '\f') {
              return;
            }
          } else if (model.charAt(end - 1L) == '\n') {
            end--;
            selLen--;
          }
          long scanEnd=pos + end;
          boolean first=true;
          CellFormat hts=model.getFormat();
          long cur=pos;
          while (cur < scanEnd) {
            TextRun run=model.getElementAt(cur);
            if (first) {
              cur=model.getElementEnd(cur);
            }
            cur+=run.getLength(model);
            first=false;
            CellRef ta=run.getDescriptor();
            if (hts.hasTextIndex(ta) || hts.isFlag277(ta) ||
                    hts.getAttr282(ta) > 0 ||
                    hts.getImageStyle(ta) != null || hts.isFlagB(ta) ||
                    hts.isFlagD(ta) || hts.getSpanObject(ta) != null ||
                    hts.isFlagC(ta) || hts.getFlags16040(ta) > 0) {
              return;
            }
          }
          if (selLen == 2 && Character.isHighSurrogate(model.charAt(pos)) && Character.isLowSurrogate(model.charAt(pos + 1L))) {
            tmp=true;
          } else if (selLen == 5) {
            for (int i=0; i < selLen; i++) {
              char cx=model.charAt(pos + i);
              if ((cx < 'A' || cx > 'Z') && (cx < 'a' || cx > 'z')
                      && (cx < '\uff21' || cx > '\uff3a') && (cx < '\uff41' || cx > '\uff5a')
                      && (cx < '0' || cx > '9') && (cx < '\uff10' || cx > '\uff19')) {
                return;
              }
            }
            tmp=true;
          }
          if (selLen > 1 && selLen <= len && !tmp) {
            for (int i=0; i < selLen; i++) {
              char cx=model.charAt(pos + i);
              if ((cx < 'A' || cx > 'Z') && (cx < 'a' || cx > 'z')
                      && (cx < '\uff21' || cx > '\uff3a') && (cx < '\uff41' || cx > '\uff5a')
                      && (cx < '0' || cx > '9') && (cx < '\uff10' || cx > '\uff19')) {
                return;
              }
            }
          } else if (selLen > len) {
            return;
          }
          len=selLen;
          if (tmp && selLen == 2) {
            str=Integer.toHexString(Character.toCodePoint(model.charAt(pos), model.charAt(pos + 1L)));
          } else {
            str=editor.getTextRange(pos, len);
          }
        } else {
          end=editor.getSelectionStart();
          long pos=DocumentViewUtils.snapToMergeStart(editor, end);
          long endPos=model.getNodeAt(end).getOffset(model);
          if (pos == endPos) {
            return;
          }
          long fs=DocumentViewUtils.getStartPosition(model, pos);
          if (pos > fs) {
            CellRef e=model.getElementAt(end - 1L).getDescriptor();
            CellFormat ats=model.getFormat();
            if (ats.hasTextIndex(e) || ats.isFlag277(e) ||
                    ats.getAttr282(e) > 0 || ats.getImageStyle(e) != null ||
                    ats.isFlagB(e) || ats.isFlagD(e) ||
                    ats.getSpanObject(e) != null || ats.isFlagC(e) ||
                    ats.getFlags16040(e) > 0) {
              return;
            }
          }
          if (end - endPos < len) {
            len=(int)( end - endPos);
          }
          if (len > 1 && (Character.isHighSurrogate(model.charAt(pos - 2L)) && Character.isLowSurrogate(model.charAt(pos - 1L)))) {
            tmp=true;
            len=2;
          }
          if (tmp && len == 2) {
            str=Integer.toHexString(Character.toCodePoint(model.charAt(pos - 2L), model.charAt(pos - 1L)));
          } else {
            str=editor.getTextRange(end - len, len);
          }
        }
        String hex=str;
        int code=-1;
        int offset=0;
        while (offset < len - (tmp ? 2 : 1)) {
          hex=str.substring(offset, len);
          try {
            code=Integer.parseInt(hex, 16);
          } catch (Exception ex) {
            offset++;
            continue;
          }
          break;
        }
        if (offset != len - 1 && code >= 20) {
          if (code >= 20) {
            int length=hex.length();
            editor.deleteText(end - length, length, true, false);
            editor.insertText(end - length, String.valueOf(Character.toChars(code)), null);
            int mark=model.getTextStore().createMarker(end, false);
            ContentControls.refreshControl(model, end);
            long newEnd=model.getTextStore().getMarkerPosition(mark);
            model.getTextStore().releaseMarker(mark);
            editor.commitChanges();
            editor.getSelection().select(newEnd - length + Character.toChars(code).length);
            editor.showMessage("切换字符代码");
            DocumentViewUtils.triggerRelayout(editor);
            if (EditorHelper.isInputAllowed(editor)) {
              ActionLogger.recordCodeToggle(editor, true);
            }
          }
          break;
        }
        if (tmp) {
          String digits=str;
          if (FontUtils.isReservedChar(model.charAt(end - 2L))) {
            break;
          }
          editor.deleteText(end - 2L, 2L, true, false);
          if (digits.length() < 5) {
            char[] ch1=new char[]{
                    '0',
                    '0',
                    '0',
                    '0',
                    '0'
            };
            char[] ch2=digits.toCharArray();
            System.arraycopy(ch2, 0, ch1, 5 - digits.length(), digits.length());
            digits=String.valueOf(ch1);
          }

          editor.insertText(end - 2L, digits.toUpperCase(), null);
        } else {
          char last=str.substring(len - 1, len).charAt(0);
          String digits=Integer.toHexString(last);
          if (FontUtils.isReservedChar(last)) {
            break;
          }
          editor.deleteText(end - 1L, 1L, true, false);
          if (digits.length() < 4) {
            char[] ch1=new char[]{
                    '0',
                    '0',
                    '0',
                    '0'
            };
            char[] ch2=digits.toCharArray();
            System.arraycopy(ch2, 0, ch1, 4 - digits.length(), digits.length());
            digits=String.valueOf(ch1);
          }

          editor.insertText(end - 1L, digits.toUpperCase(), null);
        }

        int mark=model.getTextStore().createMarker(end, false);
        ContentControls.refreshControl(model, end);
        long newEnd=model.getTextStore().getMarkerPosition(mark);
        model.getTextStore().releaseMarker(mark);
        editor.commitChanges();
        editor.getSelection().select(newEnd - 1L + 4L);
        editor.showMessage("切换字符代码");
        DocumentViewUtils.triggerRelayout(editor);
        if (EditorHelper.isInputAllowed(editor)) {
          ActionLogger.recordCodeToggle(editor, false);
        }
        break;
      case 112:
        SelectionUtil.applyEdit(editor, true);
        if (EditorHelper.isInputAllowed(editor)) {
          ActionLogger.recordEdit(editor, true);
        }
        break;
      case 114:
        range=editor.getSelectedRange();
        if (range[0] == 1L && range[2] != range[3]) {
          (new InsertMenuHandler(appContext)).showListDialog();
        }
        break;
      case 118:
        boolean flag=appContext.getSettings().showGrid;
        appContext.getSettings().showGrid= !flag;
        appContext.getSettings().showRuler= !flag;
        break;
      case 120:
        if (FieldManager.enabledFlag) {
          model=editor.getModel();
          FieldManager manager=(FieldManager)model.getFieldManager(5);
          this.pending= !this.pending;
          manager.refreshAll(this.pending);
        }
        break;
      default:
        break;
    }
  }
}
