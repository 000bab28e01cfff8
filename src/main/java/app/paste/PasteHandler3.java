/*
 * Pastes a clipboard or drag item into a document model, either as new shape-like objects or as
 * text at an editor caret. pasteByType and pasteAtCursor are the entry points: they read the
 * item's source application type and object type and route to pasteNew, pasteTextNodes,
 * pasteObjects, pasteSolidObject, pasteWithAssistant or a direct ClipHelper call. The
 * object-creating paths gather their edits into a CompoundEdit and usually report it as one
 * undoable edit labelled "拖放". They then place the new objects with layoutObjects and refresh them
 * through ShapeTextOps. While text is pasted into a new object, PasteLinkUtil holds that object as
 * its current object, and it is set back to null right after.
 */
package app.paste;

import game.commonkit.CellAttributes;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.SheetComponent;
import emo.system.link.ClipItem;

import app.attrs.FtRangeAttr;
import app.attrs.RowSpanElement;
import app.attrs.TextLeaf;
import app.chart.data.ChartObject;
import app.command2.EditCommandBase;
import app.command2.ShapeEditCommand;
import app.dispatch.Handler2;
import app.attrs.TextDocument;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doors.model.ClipUtils;
import app.editor.input.ClipSession.ClipHelper;
import app.editor.input.TextContent;
import app.imagecache.DocumentModel;
import app.link.PasteLinkUtil;
import app.shape.draw.ClipboardHelper;
import app.shape.draw.TextAutoFitter;
import app.shape.draw.TextFormatUtils;
import app.shape.edit.ShapeInsertEdit;
import app.shape.edit.ShapeUtils;
import app.sheet.edit5.AttrApplier;
import app.slide.edit.EditNotifier;
import app.sheet.edit5.ShapeTextOps;
import app.slide.view.EditMediator;
import app.style2.CellLookup;
import app.style2.WpDocument;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import text.lookup.ShortPairTable;

import java.awt.datatransfer.DataFlavor;
import java.awt.geom.Point2D;
import java.util.ArrayList;

public class PasteHandler3 {

    /**
     * Created on the first getInstance call; it is the class's only field, so the shared instance
     * carries no state from one paste to the next.
     */
    private static PasteHandler3 instance;

    public static PasteHandler3 getInstance() {
        if (instance == null) {
            instance = new PasteHandler3();
        }
        return instance;
    }


    /**
     * 根据粘贴源的应用类型和对象类型，将粘贴数据分发到对应的处理方法。
     *
     * @param clipItem  粘贴项，包含来源应用类型、对象类型等信息
     * @param doc       目标文档模型
     * @param location  粘贴位置坐标，为null时由各粘贴方法内部决定位置
     */
    public void pasteByType(ClipItem clipItem, DocumentModel doc, Point2D location) {
        // Source type 0 goes to pasteNew whatever the object type. Types 1 and 2 handle only
        // object types 1 and 5, and any other pair falls through with nothing pasted; for example,
        // source 2 with object 1 reaches pasteSolidObject, while source 1 with object 3 does
        // nothing.
        int sourceType = clipItem.getSourceApplicationType();

        int objectType = clipItem.getSourceObjectType();

        switch (sourceType) {
            case 0:
                this.pasteNew(clipItem, doc, location);
                break;

            case 1:
                if (objectType == 1) {
                    pasteTextNodes(clipItem, doc, location);
                } else if (objectType == 5) {
                    pasteObjects(clipItem, doc, location);
                }
                break;

            case 2:
                if (objectType == 1) {
                    pasteSolidObject(clipItem, doc, location);
                } else if (objectType == 5) {
                    pasteObjects(clipItem, doc, location);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds one new text box, pastes the whole clip item at the start of its content, and commits
     * the insertion as an undoable edit. It then places the box at location, re-enters edit mode
     * and selects all of the box's text.
     */
    public void pasteSolidObject(ClipItem clipItem, DocumentModel doc, Point2D location) {
        EditMediator editMediator = doc.getMediator();
        DoorData doorData = doc.getDocument();

        ISolidObject destExcelObj = FrameEdge.createTextBox(doc, editMediator, null, location);
        // addObject registers the box in table 49, and the number it returns is stored as the
        // box's column number before the box is inserted.
        destExcelObj.setColumnNumber(doorData.addObject(49, destExcelObj));

        FrameEdge.insertObject(doc, destExcelObj);

        // The compound edit stays open until the insert edit built below is added to it and end()
        // is called near the bottom of the method.
        CompoundEdit combinedEdit = new ShapeInsertEdit(editMediator, null, new ISolidObject[]{destExcelObj});


        // Gives the box the attribute index that CellAttributes.copyTextAttributes returns from
        // its shared, row and own text attribute libraries.
        destExcelObj.setTextAttLib(CellAttributes.copyTextAttributes(destExcelObj.getShareAttLib(), destExcelObj.getTextAttRow(), destExcelObj.getTextAttLib(), false));
        TextContent textContent = (TextContent) destExcelObj.getDataByPointer();
        RowSpanElement rowSpanElement = textContent.getContent();
        TextEditor textEditor = textContent.getEditor();
        WpDocument wpDocument = (WpDocument) textEditor.getDocument();
        // The insert edit is built before the text is pasted, and it is added to combinedEdit only
        // after the paste and the object update are done.
        ActionList shapeEditAction = FrameEdge.createInsertEdit(new ISolidObject[]{destExcelObj}, doc, true);

        // Edit mode and PasteLinkUtil's current object bracket the paste: both are set just before
        // pasteAtOffset and cleared right after adjustRange, so the paste runs with the box as the
        // active object.
        editMediator.getView().beginEdit(destExcelObj);
        PasteLinkUtil.setCurrentObject(destExcelObj);
        // Pasting at the row span's start position puts the clip content at the very beginning of
        // the new box's text.
        wpDocument.pasteAtOffset(rowSpanElement.getStartPosition(wpDocument), clipItem);
        FrameEdge.adjustRange(rowSpanElement, wpDocument);

        editMediator.getView().stopEdit(destExcelObj);
        PasteLinkUtil.setCurrentObject(null);
        wpDocument.applyObjectUpdate(ClipUtils.buildObjectUpdate(new ISolidObject[]{destExcelObj}));

        combinedEdit.addEdit(shapeEditAction);
        combinedEdit.end();
        // Only a non-empty edit is recorded. If the editor's last edit is an EditCommandBase, it
        // is pointed at the new box. If it is a ShapeEditCommand, the compound edit is merged into
        // it; otherwise the compound edit is fired as a new undoable edit.
        if (!combinedEdit.isEmpty()) {

            ActionList actionList = doc.getController().getActiveEditor().getLastEdit();
            if (actionList instanceof EditCommandBase) {
                EditCommandBase editCommandBase = (EditCommandBase) actionList;
                editCommandBase.setObjects(new ISolidObject[]{destExcelObj});
            }
            if (actionList instanceof ShapeEditCommand) {
                ((ShapeEditCommand) actionList).addEdit(combinedEdit);
            } else {
                doc.fireUndoableEditUpdate(combinedEdit, "拖放");
            }
        }
        this.layoutObjects(editMediator, location, new ISolidObject[]{destExcelObj});
        ShapeTextOps.refreshObjects(new ISolidObject[]{destExcelObj});
        // Edit mode was stopped at the earlier stopEdit call, so it is entered again here so the
        // caret can be shown inside the box after layout and refresh.
        editMediator.getView().beginEdit(destExcelObj);
        textEditor.refresh();
        TextAutoFitter.adjustTextSize(destExcelObj, editMediator.getView(), 2);
        long startPos = rowSpanElement.getStartPosition(wpDocument);
        long endPos = rowSpanElement.getEndPosition(wpDocument);

        // Setting the caret at the start and moving the dot to the end selects the whole text of
        // the box, which is what was just pasted.
        textEditor.getCaret().setPosition(startPos);
        textEditor.getCaret().moveDot(endPos);
        textEditor.showCaret();

    }

    /**
     * Delegates the object copy to PasteHandler2 with the "拖放" label and -1, then only positions
     * and refreshes whatever array comes back.
     */
    public void pasteObjects(ClipItem clipItem, DocumentModel doc, Point2D location) {
        ISolidObject[] pastedObjects = PasteHandler2.getInstance().pasteObjects(doc, clipItem, "拖放", -1);
        ClipUtils.buildObjectUpdate(pastedObjects);


        this.layoutObjects(doc.getMediator(), location, pastedObjects);
        ShapeTextOps.refreshObjects(pastedObjects);
    }

    /**
     * Walks every node of every clipboard root and handles three node types. Type 1769472 copies a
     * shape into table 49. Type 4259840 may copy a drawing entry from table 91 into a new object.
     * Type 4325376 text leaves decide whether one word-art object must be built to hold the pasted
     * text. All new objects are then inserted, linked, laid out and committed as one undoable
     * edit.
     */
    public void pasteTextNodes(ClipItem clipItem, DocumentModel doc, Point2D location) {

        DoorData doorData = doc.getDocument();
        EditMediator editMediator = doc.getMediator();
        ArrayList<ISolidObject> pastedObjectList = new ArrayList();
        CompoundEdit combinedEdit = new CompoundEdit();
        ArrayList<ISolidObject> sourceObjectList = new ArrayList();
        ArrayList<ISolidObject> destObjectList = new ArrayList();
        Handler2[] roots = clipItem.getTextObjectNodes();
        // Each root is an array of nodes. Each node is an int array, and this loop reads entries 1
        // to 4 of it: 1 is the node type, 2 the key for the source DoorData, and 3 and 4 the pair
        // passed as disNUm and colNum.
        int[][][] clipBoardTextData = clipItem.getRoots();
        // solidObjCount is threaded through every copyShapeText call. containOtherNode is set once
        // any text leaf needs the word-art object. isExcelChart is left by the last range node
        // that resolved to an FtRangeAttr and is read by the text leaves that follow it.
        int solidObjCount = 0;
        boolean containOtherNode = false;
        boolean isExcelChart = false;
        ISolidObject wordArtObj = null;
        for (int[][] clipBoardRoot : clipBoardTextData) {
            // Null or zero-length roots are skipped, so a clip item with no usable roots produces
            // no objects.
            if (clipBoardRoot == null) {
                continue;
            }
            int nodeCount = clipBoardRoot.length;
            if (nodeCount == 0) {
                continue;
            }
            for (int i = 0; i < nodeCount; ++i) {
                int[] node = clipBoardRoot[i];
                int disNUm = node[3];
                int colNum = node[4];
                DoorData sourceDataBase = clipItem.getDataBinder().getSource(node[2]);
                int nodeType = node[1];

                if (nodeType == 1769472) {
                    ISolidObject shapeObject = (ISolidObject) sourceDataBase.getBase().getObject(disNUm, colNum);
                    // copyEntry copies the source entry into table 49 of the target document, and
                    // the returned number is used both to fetch the copy and as its column number.
                    int destShapeNum = DoorsUtil.copyEntry(sourceDataBase.getBase(), disNUm, colNum, doorData, 49, -1, 536870912);
                    ISolidObject destShapeObj = (ISolidObject) doorData.getValue(49, destShapeNum);
                    destShapeObj.setColumnNumber(destShapeNum);
                    solidObjCount = FrameEdge.copyShapeText(doc, destShapeObj, shapeObject, roots, solidObjCount);
                    // These three lists are appended together only in this branch, so
                    // sourceObjectList and destObjectList stay index-aligned for copyLinks and
                    // copyCharts below. pastedObjectList can grow longer because chart and
                    // word-art objects are added to it as well.
                    sourceObjectList.add(shapeObject);
                    destObjectList.add(destShapeObj);
                    pastedObjectList.add(destShapeObj);
                    continue;
                }
                if (nodeType == 4259840) {
                    Object nodeObject = CellLookup.getCellObject(sourceDataBase, disNUm, colNum);

                    if (nodeObject instanceof FtRangeAttr) {
                        FtRangeAttr attr = (FtRangeAttr) nodeObject;
                        // Reads the shared attribute entry of the range under group 268435469. The
                        // drawing is copied only when the value looked up under -311 equals -48
                        // and the value under -48 is not negative; in any other case isExcelChart
                        // is cleared.
                        short[] stringTable = sourceDataBase.getBinder().getAttrTable().getAttrs(268435469, attr.getShareAttr());
                        int objType = ShortPairTable.lookup(stringTable, -311);
                        if (objType == -48) {
                            int drawNum = ShortPairTable.lookup(stringTable, -48);
                            if (drawNum >= 0) {
                                // The drawing entry is copied from table 91 of the source into
                                // table 91 of this document, and the copy is resolved to its solid
                                // object through the mediator.
                                int newPtr = DoorsUtil.copyEntry(sourceDataBase.getBase(), 91, drawNum, doorData, 91, -1, 536870912);
                                SheetComponent dow = (SheetComponent) (DoorsObject) doorData.getValue(91, newPtr);
                                ISolidObject shapeInterface = editMediator.getSolidObject(dow);
                                // Fill and line attributes are each copied into new entries and
                                // reassigned. The object then gets a fixed 500 by 200 size and is
                                // registered in table 49 like the other pasted objects.
                                int fillAtt = shapeInterface.getFillInfo().copyAttributes(shapeInterface.getShareAttLib(), shapeInterface.getFillAttRow(), shapeInterface.getFillAttLib(), false);
                                shapeInterface.setFillAttLib(fillAtt);
                                int lineOtheheratt = shapeInterface.getLineInfo().copyAttributes(shapeInterface.getShareAttLib(), shapeInterface.getFillAttRow(), shapeInterface.getLineOtherLib(), false);
                                shapeInterface.setLineOtherLib(lineOtheheratt);
                                shapeInterface.setSize(500.0F, 200.0F);
                                shapeInterface.setColumnNumber(doorData.addObject(49, shapeInterface));
                                pastedObjectList.add(shapeInterface);
                                isExcelChart = true;
                            } else {
                                isExcelChart = false;
                            }
                        } else {
                            isExcelChart = false;
                        }
                    }
                    // Range nodes never touch containOtherNode, so a clip made only of such nodes
                    // and shapes builds no word-art object.
                    continue;
                }
                if (nodeType == 4325376) {
                    Object nodeObject = CellLookup.getCellObject(sourceDataBase, disNUm, colNum);
                    if (nodeObject instanceof TextLeaf) {
                        TextLeaf textLeaf = (TextLeaf) nodeObject;
                        // When pasteTextLeaf returns an edit, the leaf counts as handled: its edit
                        // joins combinedEdit and it has no effect on containOtherNode.
                        ActionList formatFeatureArt = FrameEdge.pasteTextLeaf(sourceDataBase, editMediator, doorData, textLeaf);
                        if (formatFeatureArt != null) {
                            combinedEdit.addEdit(formatFeatureArt);
                            continue;
                        }
                        char[] row = textLeaf.getText().toCharArray();
                        boolean hasArtStyleUtil = TextFormatUtils.isSpecialChar(row[0]) && isExcelChart;
                        if (row[0] == 0x0005 || row[0] == 6 || row[0] == '\b') {
                            hasArtStyleUtil = true;
                        }
                        if (row.length != 1 || !hasArtStyleUtil) {
                            containOtherNode = true;
                        }
                    }
                }
            }
        }
        // Whenever any text leaf needs it, one word-art object is created and registered, and the
        // whole clip is pasted at the start of its content. Property 34/111 from the clip's
        // assistant is then applied to it through an edit.
        if (containOtherNode) {
            wordArtObj = FrameEdge.createWordArt(doc, editMediator);
            wordArtObj.setColumnNumber(doorData.addObject(49, wordArtObj));
            FrameEdge.insertObject(doc, wordArtObj);

            TextContent destWordArtContent = (TextContent) wordArtObj.getDataByPointer();
            RowSpanElement destRowSpan = destWordArtContent.getContent();
            WpDocument destDoc = (WpDocument) destWordArtContent.getEditor().getDocument();

            ActionList actionList;
            PasteLinkUtil.setCurrentObject(wordArtObj);
            destDoc.pasteAtOffset(destRowSpan.getStartPosition(destDoc), clipItem);
            PasteLinkUtil.setCurrentObject(null);

            Handler2 shapePropery = (Handler2) clipItem.getAssistant().getProperty(34, (short) 111);
            actionList = FrameEdge.createPropertyEdit(destWordArtContent, shapePropery);
            FrameEdge.applyEdit(doc, destWordArtContent, actionList);
            pastedObjectList.add(wordArtObj);
        }
        // build the undo edit for the pasted objects
        ISolidObject[] pastedObjects = null;
        // With an empty list, pastedObjects stays null and this block is skipped. combinedEdit may
        // then still hold text-leaf edits, and setObjects below receives null.
        int size = pastedObjectList.size();
        if (size > 0) {
            pastedObjects = new ISolidObject[size];
            for (int i = 0; i < size; ++i) {
                pastedObjects[i] = pastedObjectList.get(i);
            }
            int tempSize = sourceObjectList.size();
            ISolidObject[] sources = new ISolidObject[tempSize];
            ISolidObject[] dests = new ISolidObject[tempSize];

            for (int i = 0; i < tempSize; ++i) {
                sources[i] = sourceObjectList.get(i);
                dests[i] = destObjectList.get(i);
            }
            // Editing is stopped and the selection cleared before the copies are linked and
            // inserted. sources and dests pair each source shape with its copy, for both copyLinks
            // and copyCharts.
            editMediator.stopAll();
            FrameEdge.clearSelection(doc);
            ShapeUtils.copyLinks(sources, dests);
            ActionList shapeAction = FrameEdge.createInsertEdit(pastedObjects, doc, true);
            ActionList chartEditAction = doorData.getBinder().getChartHandler().copyCharts(clipItem, sources, dests, doorData);
            if (wordArtObj != null) {
                ClipUtils.buildObjectUpdate(new ISolidObject[]{wordArtObj});
            }
            // The chart edit is added before the shape insert edit, so within the compound edit
            // the charts come first.
            if (chartEditAction != null) {
                combinedEdit.addEdit(chartEditAction);
            }
            this.layoutObjects(editMediator, location, pastedObjects);

            FrameEdge.selectObjects(doc, pastedObjects);

            ShapeTextOps.refreshObjects(pastedObjects);

            combinedEdit.addEdit(shapeAction);

        }
        combinedEdit.end();
        if (!combinedEdit.isEmpty()) {
            ActionList lastAction = doc.getController().getActiveEditor().getLastEdit();
            if (lastAction instanceof EditCommandBase) {
                EditCommandBase editBase = (EditCommandBase) lastAction;
                editBase.setObjects(pastedObjects);
            }
            // Unlike pasteSolidObject, this edit is always fired as a new undoable edit and never
            // merged into the last command.
            doc.fireUndoableEditUpdate(combinedEdit, "拖放");
        }
        // Extra handling applies only when exactly one object was pasted and a view exists.
        // Because the word-art object is added last, containOtherNode with one object means that
        // object is the word art.
        if (pastedObjectList.size() == 1 && editMediator.getView() != null) {
            ISolidObject obj = pastedObjectList.get(0);
            if (containOtherNode) {
                editMediator.getView().beginEdit(obj);
                TextContent textContent = (TextContent) obj.getDataByPointer();
                RowSpanElement arl1 = textContent.getContent();
                TextEditor textEditor = textContent.getEditor();
                TextDocument document = textEditor.getTextDocument();
                long start = arl1.getStartPosition(document);
                long end = arl1.getEndPosition(document);

                textEditor.getCaret().setPosition(start);
                textEditor.getCaret().moveDot(end);
                textEditor.showCaret();
            } else if (!obj.isGroup() && obj.getParentObject() == null && obj.getObjectType() == 3) {
                EditorHelper.setEditingFlag(true);
                editMediator.getView().beginEdit(obj);

                ChartObject chartObject = (ChartObject) obj.getDataByPointer();
                chartObject.getChartView().setSelection(0);

                EditorHelper.setEditingFlag(false);

            }
        }
    }

    /**
     * Converts a view point to document coordinates and cascades the objects from there. x is
     * divided by the view scale; y is divided by the view scale over the width-height scale.
     * Example: location (300,200), origin (100,50), scale 2 and WH scale 1 give (100,75), so three
     * objects land at (100,75), (120,95) and (140,115).
     */
    private void layoutObjects(EditMediator editMediator, Point2D location, ISolidObject[] objects) {
        // A null location means the caller wants no repositioning, and the objects keep the
        // coordinates they already have.
        if (location == null || objects == null) {
            return;
        }
        ShapeView shapeView = editMediator.getView();
        double shapeScale = shapeView.getViewScale();
        double scale = shapeScale / shapeView.getWHScale();
        Point2D originLocation = shapeView.getViewLocation();
        float x = (float) ((location.getX() - originLocation.getX()) / shapeScale);
        float y = (float) ((location.getY() - originLocation.getY()) / scale);
        // cascade the objects by 20 units each
        for (int i = 0; i < objects.length; i++) {
            objects[i].setXY(x + (i * 20), y + (i * 20));
        }

    }

    /**
     * Routes a paste into an active text editor. Object type 5 is checked first, whatever the
     * application type. Next comes application 1 with object 1 and no rich content, which goes to
     * pasteTextNodes outside editor type 11. Application 0 goes to pasteWithAssistant. Every other
     * case, including application 1 object 1 in editor type 11, falls through to pasteContent at
     * the cursor.
     */
    public void pasteAtCursor(TextEditor textEditor, ClipItem clipItem, DocumentModel doc, int mouseButton, long textPos, Point2D location) {
        int applicationType = clipItem.getSourceApplicationType();
        int objectType = clipItem.getSourceObjectType();

        boolean isTxtPaste = textEditor.getEditorType() == 11;

        if (objectType == 5) {
            if (isTxtPaste) {
                // In editor type 11 only the string flavor is used. When the item has no string
                // data, nothing is pasted.
                Object txtData = clipItem.getData(DataFlavor.stringFlavor); //取出字符串内容作为普通文本
                if (txtData != null) {
                    String temStr = (String) txtData;

                    TextDocument doc00 = textEditor.getTextDocument();

                    // The position comes from the layout cache for mouseButton unless the caller
                    // gave an explicit textPos; -1 means none was given.
                    long tePosTemp = doc00.getLayoutCache().getPosition(mouseButton);
                    if (textPos != -1) {
                        tePosTemp = textPos;
                    }
                    tePosTemp = AttrApplier.adjustSlideEnd(doc, textEditor, tePosTemp, true);
                    //以当前输入属性插入粘贴的文本
                    doc00.insertString(tePosTemp, temStr, textEditor.getInputAttributes());
                    textEditor.refresh();
                    // After the refresh, the caret starts at the insertion point and its dot moves
                    // to the recomputed position, or to textPos. The result spans the inserted
                    // string when that position has moved past it.
                    textEditor.getCaret().setPosition(tePosTemp);
                    tePosTemp = doc00.getLayoutCache().getPosition(mouseButton);
                    if (textPos != -1) {
                        tePosTemp = textPos;
                    }
                    textEditor.getCaret().moveDot(tePosTemp);
                }
            } else {
                // In editor type 14 with a table view whose object reports isPGFreeTable, the clip
                // is pasted as content at the cursor. Here there is no adjustSlideEnd and no caret
                // update.
                if (textEditor.getEditorType() == 14 && (textEditor.getEditorType() == 14 && textEditor.getTableView() != null && textEditor.getTableView().getSolidObject().isPGFreeTable())) {
                    TextDocument doc00 = textEditor.getTextDocument();

                    long tePosTemp = doc00.getLayoutCache().getPosition(mouseButton);
                    if (textPos != -1) {
                        tePosTemp = textPos;
                    }
                    ClipHelper.pasteContent(textEditor, clipItem, new long[]{tePosTemp, tePosTemp});
                } else if (textEditor.getEditorType() != 14 || textEditor.getEditorType() == 14 && textEditor.getTableView() != null && !textEditor.getTableView().getSolidObject().isPGFreeTable()) {
                    this.pasteObjects(clipItem, doc, (textEditor.getEditorType() == 8 ? null : location));
                }
            }
            return;
        } else if (applicationType == 1
                && objectType == 1
                && !ClipboardHelper.hasRichContent(clipItem)) {
            if (textEditor.getEditorType() != 11) {
                this.pasteTextNodes(clipItem, doc, location);
                return;
            }
        } else if (applicationType == 0) {
            pasteWithAssistant(textEditor, clipItem, doc, location, mouseButton);
            return;
        }
        TextDocument doc00 = textEditor.getTextDocument();

        long tePosTemp = doc00.getLayoutCache().getPosition(mouseButton);
        if (textPos != -1) {
            tePosTemp = textPos;
        }
        //调整粘贴位置
        tePosTemp = AttrApplier.adjustSlideEnd(doc, textEditor, tePosTemp, true);
        // Only in app mode 5, and only for application type 2, is prepareSlidePaste called before
        // the content is pasted.
        if (doc.getController().getAppMode() == 5 && applicationType == 2) {
            FrameEdge.prepareSlidePaste(clipItem);
        }

        ClipHelper.pasteContent(textEditor, clipItem, new long[]{tePosTemp, tePosTemp});

        //更新光标位置
        textEditor.refresh();
        textEditor.getCaret().setPosition(tePosTemp);
        tePosTemp = doc00.getLayoutCache().getPosition(mouseButton);
        textEditor.getCaret().moveDot(tePosTemp);
    }

    /**
     * Handles clips whose source application type is 0. Mode 4 pastes nothing. Mode 3 may paste
     * only into the text, and it always returns without creating objects. Modes 0, 1 and 6 replace
     * location with the page centre. The remaining branches choose between text paste, embedded
     * paste and pasteNew by the assistant's flavors.
     */
    public void pasteWithAssistant(TextEditor textEditor, ClipItem clipItem, DocumentModel doc, Point2D location, int mouseButton) {
        WpDocument destDoc = (WpDocument) textEditor.getDocument();
        Handler2 assistant = clipItem.getAssistant();
        int currentMode = doc.getController().getAppMode();

        if (currentMode == 4) {
            return;
        }

        Point2D pastePoint = location;
        if (currentMode == 3) {
            // In mode 3, flavors 0 or 3 stop the paste. Flavor 1 pastes a RowSpanElement as
            // content or a non-embeddable cell region as embedded data. Embeddable or null cell
            // data pastes nothing. Without those flavors, the clip is pasted embedded.
            if (assistant.hasFlavor(0)
                    || assistant.hasFlavor(3)) {
                return;
            } else if (assistant.hasFlavor(1)) {
                Object cellRegion = FrameEdge.getCellData(clipItem);
                if (cellRegion != null) {
                    if (cellRegion instanceof RowSpanElement) {

                        FrameEdge.exitEditing(doc);
                        FrameEdge.resetCaret(doc);
                        long textPos = destDoc.getLayoutCache().getPosition(mouseButton);
                        ClipHelper.pasteContent(textEditor, clipItem, new long[]{textPos, textPos});

                        //更新光标位置
                        textEditor.refresh();
                        textEditor.getCaret().setPosition(textPos);
                        textPos = destDoc.getLayoutCache().getPosition(mouseButton);
                        textEditor.getCaret().moveDot(textPos);
                    } else if (!FrameEdge.isEmbeddable(cellRegion)) {
                        long textPos = destDoc.getLayoutCache().getPosition(mouseButton);

                        FrameEdge.exitEditing(doc);
                        FrameEdge.resetCaret(doc);
                        ClipHelper.pasteEmbedded(textEditor, clipItem, new long[]{textPos, textPos});

                        textEditor.refresh();
                        textEditor.getCaret().setPosition(textPos);
                        textPos = destDoc.getLayoutCache().getPosition(mouseButton);
                        textEditor.getCaret().moveDot(textPos);
                    }
                }
            } else {
                long textPos = destDoc.getLayoutCache().getPosition(mouseButton);
                FrameEdge.exitEditing(doc);

                FrameEdge.resetCaret(doc);
                ClipHelper.pasteEmbedded(textEditor, clipItem, new long[]{textPos, textPos});
                textEditor.refresh();
                textEditor.getCaret().setPosition(textPos);

                textPos = destDoc.getLayoutCache().getPosition(mouseButton);
                textEditor.getCaret().moveDot(textPos);
            }
            return;
        } else if (currentMode == 1
                || currentMode == 0
                || currentMode == 6) {
            ShapeView shapeView = (ShapeView) doc.getMediator().getView();
            double scale = shapeView.getViewScale();
            double scaleH = scale / shapeView.getWHScale();
            Point2D viewPoint = shapeView.getViewLocation();
            float yOfH = doc.getPageInfo().getHeight();
            float xAtW = doc.getPageInfo().getWidth();

            // Centres the paste on the page in view coordinates. Example: origin (10,20), page 800
            // by 600, scale 0.5 and WH scale 1 give (210,170). layoutObjects maps that back to
            // (400,300), the page centre.
            float x = (float) (viewPoint.getX() + (xAtW * scale) / 2);
            float y = (float) (viewPoint.getY() + (yOfH * scaleH) / 2);
            pastePoint = new Point2D.Float(x, y);
        }

        // Flavor 0 always creates new objects. Flavor 1 pastes a RowSpanElement as text and an
        // embeddable region as new objects. For any other region it tries series data, pasting it
        // embedded or else falling back to pasteNew. Null cell data pastes nothing.
        if (assistant.hasFlavor(0)) {
            pasteNew(clipItem, doc, pastePoint);
        } else if (assistant.hasFlavor(1)) {
            Object cellRegion = FrameEdge.getCellData(clipItem);
            if (cellRegion != null) {
                if (cellRegion instanceof RowSpanElement) {

                    FrameEdge.exitEditing(doc);
                    FrameEdge.resetCaret(doc);

                    long textPos = destDoc.getLayoutCache().getPosition(mouseButton);
                    ClipHelper.pasteContent(textEditor, clipItem, new long[]{textPos, textPos});

                    //更新光标位置
                    textEditor.refresh();
                    textEditor.getCaret().setPosition(textPos);
                    textPos = destDoc.getLayoutCache().getPosition(mouseButton);
                    textEditor.getCaret().moveDot(textPos);
                } else if (FrameEdge.isEmbeddable(cellRegion)) {
                    pasteNew(clipItem, doc, pastePoint);
                } else {//access serial data.
                    cellRegion = FrameEdge.getSeriesData(clipItem);
                    if (cellRegion != null) {
                        long textPos = destDoc.getLayoutCache().getPosition(mouseButton);

                        FrameEdge.exitEditing(doc);
                        FrameEdge.resetCaret(doc);
                        ClipHelper.pasteEmbedded(textEditor, clipItem, new long[]{textPos, textPos});

                        textEditor.refresh();
                        textEditor.getCaret().setPosition(textPos);
                        textPos = destDoc.getLayoutCache().getPosition(mouseButton);
                        textEditor.getCaret().moveDot(textPos);
                    } else {
                        pasteNew(clipItem, doc, pastePoint);
                    }
                }
            }
        } else {
            pasteNew(clipItem, doc, pastePoint);
        }
    }


    /**
     * Creates new objects from the clip's flavors. Modes 0, 1 and 2 need at least one slide, modes
     * 3 and 4 never paste, and any other mode goes ahead. Flavor 1 gives a paste-linked chart edit
     * or one html object. Any other flavor gives an optional bitmap plus chart objects.
     */
    public void pasteNew(ClipItem clipItem, DocumentModel doc, Point2D location) {
        int currentMode = doc.getController().getAppMode();
        if (currentMode == 2
                || currentMode == 1 || currentMode == 0) {
            if (doc.getSlideCount() <= 0) {
                return;
            }
        } else if (currentMode == 3 || currentMode == 4) {
            return;
        }

        EditMediator editMediator = doc.getMediator();
        editMediator.stopAll();
        Handler2 assistant = clipItem.getAssistant();
        CompoundEdit combinedEdit = new CompoundEdit();
        DoorData doorData = doc.getDocument();

        //根据clipItem DataFlavor的类型创建不同类型的对象
        if (assistant.hasFlavor(1)) {
            ISolidObject htmlObj = null;
            // A link paste happens only when flavor 3 is present and the item allows linking. Its
            // edit goes into combinedEdit, but the insert-and-fire block below runs only when an
            // html object was created.
            if (assistant.hasFlavor(3) && clipItem.canPasteLink()) {
                ActionList obArt = doc.getLinkData().getBook().getChartHandler().pasteLink(doorData, editMediator, editMediator, "粘贴");
                if (obArt != null) {
                    combinedEdit.addEdit(obArt);
                }
            } else {
                htmlObj = FrameEdge.createHtmlObject(doc, clipItem);
            }
            if (htmlObj != null) {
                ISolidObject[] pastedObjects = new ISolidObject[]{htmlObj};
                // The html object's insert edit is built with false as its last argument, whereas
                // the other paths here pass true. The object is then fitted, selected, placed and
                // refreshed before the edit is committed.
                ActionList shapeEditAction = FrameEdge.createInsertEdit(pastedObjects, doc, false);
                FrameEdge.fitObjects(pastedObjects, doc.getMediator());
                FrameEdge.selectObjects(doc, pastedObjects);
                this.layoutObjects(editMediator, location, pastedObjects);
                ShapeTextOps.refreshObjects(pastedObjects);
                combinedEdit.addEdit(shapeEditAction);
                combinedEdit.end();

                doc.fireUndoableEditUpdate(combinedEdit, "拖放");
            }
        } else {

            ArrayList<ISolidObject> pastedObjectList = new ArrayList();
            // A bitmap object, when one is created, is registered in table 49, inserted and
            // announced through EditNotifier before any chart objects are made.
            ISolidObject bitMapObject = FrameEdge.createBitmapObject(doc, clipItem);
            if (bitMapObject != null) {
                bitMapObject.setColumnNumber(doorData.addObject(49, bitMapObject));
                FrameEdge.insertObject(doc, bitMapObject);
                pastedObjectList.add(bitMapObject);

                EditNotifier.fireCellChange(doorData, bitMapObject);
            }
            // Index 0 holds the source objects and index 1 the new chart objects. Both are read
            // only when index 1 is non-null, and copyCharts pairs them in that order.
            Object[] objects = FrameEdge.createChartObjects(editMediator, clipItem, doc);
            ISolidObject[] staticObjects = null;
            ISolidObject[] chartObjects = null;
            if (objects[1] != null) {
                chartObjects = (ISolidObject[]) objects[1];
                staticObjects = (ISolidObject[]) objects[0];
                if (chartObjects != null && chartObjects.length > 0) {
                    for (int i = 0; i < chartObjects.length; i++) {
                        pastedObjectList.add(chartObjects[i]);
                    }
                }
            }
            FrameEdge.clearSelection(doc);
            // With no bitmap and no charts the array is zero-length, not null. The insert, select,
            // layout and refresh calls below still run with it.
            ISolidObject[] tempSolidObjects = pastedObjectList.toArray(new ISolidObject[0]);
            ActionList shapeEditAction = FrameEdge.createInsertEdit(tempSolidObjects, doc, true);

            if (chartObjects != null) {

                ActionList chartEditAction = doorData.getBinder().getChartHandler().copyCharts(clipItem, staticObjects, chartObjects, doorData);
                if (chartEditAction != null) {
                    combinedEdit.addEdit(chartEditAction);
                }
            }

            //layout objects
            FrameEdge.selectObjects(doc, tempSolidObjects);
            this.layoutObjects(editMediator, location, tempSolidObjects);
            ShapeTextOps.refreshObjects(tempSolidObjects);
            combinedEdit.addEdit(shapeEditAction);

            combinedEdit.end();
            // In this branch the compound edit is fired without the isEmpty check that the other
            // paste paths use.
            doc.fireUndoableEditUpdate(combinedEdit, "拖放");
        }
    }
}
