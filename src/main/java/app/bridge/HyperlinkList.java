/*
 * Exposes hyperlink lookup, creation and removal for a TextEditor as a HyperlinkCollection scoped
 * to a Host range. New links are built as BorderState records, configured, attached to a text
 * range, a shape or the current position, and returned wrapped in Hyperlink2. Queries fetch
 * BorderState records from the document's link controller or style manager and wrap them the same
 * way. The host range given at construction bounds both getHyperlinks and getHyperlinkAt.
 */
package app.bridge;

import app.api.link.Hyperlink;
import tools.word.model.Host;
import app.api.objects.HyperlinkCollection;
import app.api.shape.ShapeRange;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.DocumentViewUtils;
import app.hyperlink.LinkController;
import app.style2.CellLookup;
import app.editor.style.DocStyleManager;
import app.clipboard.ShapeObject;
import app.hyperlink.dialog.BorderState;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
public class HyperlinkList implements HyperlinkCollection
   {
      /**
       * Editor whose document, controller and application context every operation here uses.
       */
      private TextEditor editor;
      /**
       * Range that limits which links getHyperlinks and getHyperlinkAt consider.
       */
      private Host host;

      public HyperlinkList(TextEditor editor, Host host)
      {
         this.editor = editor;
         this.host = host;
      }

      @Override
      public Hyperlink findHyperlink(long start, long length)
      {
         return null;
      }

      @Override
      public Hyperlink addHyperlink(Object anchor, String address, String subAddress, String targetFrame, String text, String screenTip)
      {
         AppContext2 app = editor.mainControl;
         editor.beginUpdate();
         BorderState hyperlink = new BorderState(app);
         DoorData data = editor.getDocument().getDocument();
         hyperlink.setDoor(data);
         // Type stays 0 unless a non-empty subAddress is given; with address "a" and subAddress
         // "b" the type becomes 1 and subAddress is the target that gets resolved.
         int type = 0;
         if (address != null && address.length() > 0)
            type = 0;
         if (subAddress != null && subAddress.length() > 0)
            type = 1;
         // For type 1, frame, type and flag are preset, the flag taking the current size of the
         // document's data, and the address is stored as a name.
         if (type == 1) {
            hyperlink.setFrame(1);
            hyperlink.setType(2);
            hyperlink.setFlag(data.size());
            hyperlink.setNameA(address);
            hyperlink.setText(subAddress);
         }
         String target = (type == 0 ? address : subAddress);
         hyperlink.resolveTarget(app, type, target);
         // Runs after the type 1 setup, so the caller's text replaces the subAddress written
         // there.
         hyperlink.setText(text);
         hyperlink.setTooltipAlt(app.getDocumentInfo().getBorderStyle());
         hyperlink.setFlagX(false);
         hyperlink.setFlagY(true);
         hyperlink.setTarget(targetFrame);
         // The anchor kind chooses how the link is attached: a Host range, a shape, or anything
         // else including null.
         if (anchor instanceof Host) {
            long start = ((Host) anchor).getStart();
            long end = ((Host) anchor).getEnd();
            editor.getController().attachHyperlink(editor, start, end, hyperlink);
            // Offsets are stored after attaching, e.g. an anchor from 10 to 25 gives start 10 and
            // length 15.
            hyperlink.setStartIndex(start);
            hyperlink.setLength(end - start);
         } else if (anchor instanceof ShapeRange) {
            ISolidObject[] objects = new ISolidObject[1];
            IShapeMediator shapeMediator = app.getShapeMediator();
            // The ShapeRange anchor is cast to ShapeObject, and the object at its sub-index is
            // passed on in a one-element array.
            objects[0] = ((ShapeObject) anchor).getObjectAt(((ShapeObject) anchor).getSubIndex());
            shapeMediator.processHyperlinkForDialog(objects, hyperlink);
         } else {
            editor.getController().applyHyperlink(editor, hyperlink);
         }
         editor.showMessage("插入超链接");
         // The returned wrapper shares the new record, so later edits through it change the
         // attached link.
         return new Hyperlink2(editor, hyperlink);
      }

      @Override
      public void removeHyperlinks(long start, long length)
      {
         // Length is turned into an end offset, e.g. start 40 and length 6 remove links in 40 to
         // 46.
         editor.getController().removeHyperlinks(editor, start, start + length);
      }

      @Override
      public Hyperlink[] getHyperlinks()
      {
         DocumentModel model = editor.getDocument();
         long start = host.getStart();
         long end = host.getEnd();
         // A collapsed host range is widened to word bounds so that a bare caret still finds the
         // link under it.
         if (start == end) {
            start = model.getWordStart(start);
            end = model.getWordEnd(start);
         }
         // The link controller is the document handler registered under key 4.
         LinkController controller = (LinkController) model.getHandler(4);
         // The call takes a start and a length, hence end minus start.
         BorderState[] hyperlinks = controller.getLinksInRange(start, end - start, true);
         Hyperlink[] result = new Hyperlink[hyperlinks.length];
         for (int i = 0; i < result.length; i++) {
            result[i] = new Hyperlink2(editor, hyperlinks[i]);
         }
         return result;
      }

      @Override
      public Hyperlink getHyperlinkAt(long index)
      {
         long start = host.getStart();
         long end = host.getEnd();
         // Indexes outside the half-open host range give null, so the end offset itself never
         // matches.
         if (index < start || index >= end)
            return null;
         if (index >= 0) {
            // Returns null when the active editor's selection mode is -1 and auto spacing is off.
            if (editor.getActiveEditor() != null && editor.getActiveEditor().getSelectionState().mode == -1 && !EditorHelper.isAutoSpacing(editor.getActiveEditor()))
               return null;
            DocumentModel doc = editor.getDocument();
            // Only a position with a shape found at it can yield a link here.
            if (DocumentViewUtils.findShapeAt(editor, index, true) == null)
               return null;
            CellRef p = doc.getLeafElement(index).asCursor();
            // The link is read from the style of the leaf element at the index, turned into a
            // cursor; no style means no link.
            BorderState hyperlink = ((DocStyleManager) doc.getStyleManager()).getImageStyle(p);
            if (hyperlink == null)
               return null;
            return new Hyperlink2(editor, hyperlink);
         }
         return null;
      }

      /**
       * Counts values of kind 3 in the document's data through CellLookup.
       */
      public int getCellCount()
      {
         return CellLookup.getValueCount(editor.getDocument().getDocument(), 3);
      }
   }
