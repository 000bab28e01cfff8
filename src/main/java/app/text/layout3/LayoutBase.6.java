package app.text.layout3;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import app.attrs.FtRangeAttr;
import app.doc.layout.pagetext.PageTextFormatter;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.ElementLayout;
import app.style2.AttrStyleManager;
import app.style2.TextEditUtil;
import app.border2.TableHelper;
import app.text.run.CharStyle;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.writer.crossref.CaptionUtil;
import app.textframe.TextFrameUtil;
import game.commonkit.BitUtil;

public class LayoutBase implements app.geom.render.LayoutDispatcher {
    protected long anchorOffset;
    protected app.style2.AttrStyleManager context2;
    protected app.text.run.CharStyle context3;
    private app.attrs.FormatOptions cache;
    protected app.text.run.ParaStyle frame;
    protected app.doc.model.DocumentModel model;
    protected app.doc.model.TextRun baseRun;
    protected Vector floats;
    protected Vector deferredFloats;
    protected long limit;
    protected long startOffset;
    protected long breakLimit;
    protected RevisionContainer cursor;
    protected app.geom.render.ElementMap leftBound;
    protected app.geom.render.ElementMap altCursor;
    LineQueue cursor2;
    protected boolean stopped;
    protected int baseSpacing = 1;
    private boolean dirty;
    protected TextRun[] pendingItems;
    protected int pendingIndex;
    protected long lastEnd;
    protected int lineCount;
    protected int currentIndex;
    protected boolean allowSplit;
    protected boolean overflowed;
    private boolean keepTogether;
    private boolean alignRight;

    /**
     * 按段落的排版方向布局一个节点，需要时恢复状态后重排
     */
    void layoutNode(Anchor node, long offset, long breakAt) {
    	// The node is always treated as a CellBorder. alignRight is saved here and restored near
    	// the end, so a value taken from hasFlowLayout only lasts for this node.
    	CellBorder box = (CellBorder)node;
        boolean savedAlignRight = alignRight;
        // With keepTogether set, alignRight is switched on only if the box has a flow layout. It
        // is never switched off here.
        if (keepTogether && !alignRight) {
            alignRight = box.hasFlowLayout();
        }
        // The box keeps its old contents only when keepTogether is set and alignRight stayed
        // false.
        if (!keepTogether || alignRight) {
            box.clearAll();
        }
        baseRun = box.getRunInfo();

        // model and context2 are filled in on the first call only and reused on later calls.
        if (model == null) {
            model = cursor2.getModel();
        }
        if (context2 == null) {
            context2 = (AttrStyleManager)model.getStyleManager();
        }

        startOffset = model.getPosition(0L);
        anchorOffset = 0L;

        layoutBox(baseRun, box, 0L, frame);

        // The flags always hold bits 6, 4 and 3. Bit 19 is added for keepTogether and bit 25 for
        // alignRight. They are passed unchanged to every layout pass below.
        int flags = BitUtil.setIntBit(0, 6, true);
        flags = BitUtil.setIntBit(flags, 4, true);
        int shift = BitUtil.setIntBit(flags, 3, true);
        if (keepTogether) {
            shift = BitUtil.setIntBit(shift, 19, true);
        }
        if (alignRight) {
            shift = BitUtil.setIntBit(shift, 25, true);
        }
        floats.clear();
        deferredFloats.clear();

        // Kind 47 clears the box a second time, after layoutBox has run. baseSpacing carries on
        // only while the next node has the same anchor id; otherwise it restarts at 1.
        if (cursor.getKind() == 47) {
            box.clearAll();
        }
        frame.tabList = new ArrayList<>();
        stopped = false;
        boolean isAnchor = false;
        if (cursor.getKind() == 47) {
            ElementLayout next = box.getNext();
            baseSpacing = next != null && ((Anchor)next).getAnchorId() == box.getAnchorId() ? baseSpacing : 1;
        } else if (cursor2.getPosition() <= baseRun.getOffsetIn(model) || (box.getNext() != null && box.getNext().getRunInfo() != baseRun && cursor2.getPosition() > baseRun.getOffsetIn(model))) {
            isAnchor = true;
            int counter;
            // In print mode 0 the counter is the number of following nodes, and a selected node
            // counts twice. Otherwise the box's own index is used.
            if (context3.printMode == 0) {
                counter = 0;
                for (Anchor area = (Anchor)box.getNext(); area != null; area = (Anchor)area.getNext()) {
                    counter++;
                    if (area.isSelected() && context3.printMode == 0) {
                        counter++;
                    }
                }
            } else {
                counter = box.getIndex();
            }
            TextRun firstRun = null;
            TextRun lastRun;
            // With no next node, firstRun stays null and lastRun is baseRun. adjustParity then
            // runs whenever baseRun is non-null.
            if (box.getNext() != null) {
                firstRun = model.getRunAt(box.getNext().getStartOffset(model));
                lastRun = model.getRunAt(box.getNext().getEndOffset(model));
            } else {
                lastRun = baseRun;
            }
            if (lastRun != firstRun) {
                adjustParity(lastRun, counter);
            }
        }
        box.applyParaStyle(this.frame, isAnchor);

        box.setLevelNumber(baseSpacing);
        box.setSelected(dirty);
        Anchor splitNode = null;
        // A split node takes over the box's current index, and the box moves to index + 1. The
        // split node gets the level one below the box's level. Its size is set again at the end,
        // after the box reaches its final size.
        if (dirty && context3.printMode != 0) {
            splitNode = (Anchor)NodeFactory.create(box.getRunInfo(), cursor.getNodeKind(), null);
            int index = box.getIndex();
            splitNode.setIndex(box.getIndex());
            box.setIndex(index + 1);
            ((PageLayoutView)cursor).replaceNode(box.getNext(), splitNode);
            splitNode.setSize(box.getHeight(), box.getWidth());
            splitNode.setLevelNumber(baseSpacing - 1);
        }
        // baseSpacing grows by one for each node laid out. dirty is cleared before the snapshot
        // below, so retries restore false.
        baseSpacing++;
        dirty = false;
        anchorOffset = 0L;
        breakLimit = breakAt;
        // 保存布局状态，重排前恢复
        int preLevel = cursor2.getLevel();
        ElementLayout levelNode = cursor2.getCurrentNode();
        int ncc = 0;
        ElementLayout layoutModel = null;
        if (altCursor != null) {
            ncc = cursor2.getColumn();
            layoutModel = cursor2.getAltNode();
        }
        int savedIndex = currentIndex;
        boolean savedDirty = dirty;
        int bs = baseSpacing;
        boolean savedOverflow = overflowed;
        int pi = pendingIndex;
        TextRun[] pi2 = pendingItems;
        ElementLayout savedNode = cursor2.getSavedNode();
        int rows = cursor2.getLevelTop();
        boolean alloyInner = allowSplit;
        // Writing mode 7 sets type 2. Modes 0 and 4 set 0 or 1, modes 1, 3 and 5 set 2 or 3, and
        // mode 2 sets 3 or 2, chosen by tabAlign. Any other mode runs flowRow once with no retry.
        if (frame.writingMode == 7) {
            box.setType((short)2);
            boolean endWord = false;
            int fixedEndBeforeUpdate = 0;
            long di = 0L;
            boolean bFormat = true;
            for (; ;) {
                // children are cleared only on the first pass. Later passes keep whatever the
                // earlier passes left.
                if (frame.children == null) {
                    frame.children = new Vector<>();
                } else if (bFormat) {
                    frame.children.clear();
                }
                bFormat = false;
                // Floats deferred by the previous pass are given back for this pass.
                floats.addAll(deferredFloats);
                deferredFloats.clear();
                layoutSegments(box, shift);
                boolean st = false;
                FlowUtil.resetCoordinatesFrom(model, box, 0L, cursor2.getPosition(), frame.tabList);
                // Deferred floats force another pass. di records their smallest y value for the
                // next insert-position search.
                if (deferredFloats.size() > 0) {
                    di = FlowUtil.minYOf(model, deferredFloats);
                    st = true;
                } else if (!endWord && (floats.size() > 0 || !box.isEmpty())) {
                    box.addItems(floats);
                    floats.clear();
                    breakLimit = box.resolveInsertPosition(model, di, cursor2.getPosition(), frame.tabList);
                    if (breakLimit > 0L) {
                        floats.clear();
                        box.collectItems(floats);
                        st = true;
                        endWord = true;
                    }
                }
                if (st) {
                    // anchorOffset comes from the left bound one level above the current level, or
                    // from level 0 itself. After an insert-position hit, the boundary offset is
                    // used instead of the end offset.
                    if (anchorOffset == 0L || endWord) {
                        int levelNumber = cursor2.getLevel();
                        ElementLayout element = leftBound.get(levelNumber > 0 ? levelNumber - 1 : levelNumber);
                        if (element != null) {
                            anchorOffset = endWord ? element.getBoundaryOffset(model) : element.getEndOffset(model);
                        }
                    }
                    // Without an insert-position hit, a known anchorOffset moves breakLimit back
                    // to the node's start offset.
                    if (anchorOffset > 0L && !endWord) {
                        breakLimit = startOffset;
                    }
                }
                // lineBreak 2 and hasBullet each force exactly one extra pass, with the global
                // formatting or caption mode on. Both modes are turned off when the loop ends.
                if (frame.lineBreak == 2 && fixedEndBeforeUpdate == 0) {
                    st = true;
                    PageTextFormatter.setFormatting(true);
                }
                if (frame.hasBullet && fixedEndBeforeUpdate == 0) {
                    st = true;
                    CaptionUtil.setCaptionMode(true);
                }

                // anchorOffset and breakLimit must be set before layoutBox here, because layoutBox
                // copies them into the paragraph style as breakPos and timeC.
                if (st) {
                    fixedEndBeforeUpdate++;
                    cursor2.setLevel(preLevel);
                    cursor2.restoreNode(levelNode);
                    baseRun = box.getRunInfo();
                    layoutBox(baseRun, box, 0L, frame);
                    if (altCursor != null) {
                        cursor2.setColumn(ncc);
                        cursor2.setAltNode(layoutModel);
                    }
                    currentIndex = savedIndex;
                    dirty = savedDirty;
                    baseSpacing = bs;
                    overflowed = savedOverflow;
                    pendingItems = pi2;
                    pendingIndex = pi;
                    allowSplit = alloyInner;
                    cursor2.setLevelTop(rows);
                    cursor2.setSavedNode(savedNode);
                } else {
                    PageTextFormatter.setFormatting(false);
                    CaptionUtil.setCaptionMode(false);
                    break;
                }
            }
        } else if (frame.writingMode == 0 || frame.writingMode == 4) {
            box.setType((short)((frame.tabAlign == 0) ? 0 : 1));
            boolean endWord = false;
            int fixedEndBeforeUpdate = 0;
            long di = 0L;
            boolean bFormat = true;
            for (; ;) {
                if (frame.children == null) {
                    frame.children = new Vector<>();
                } else if (bFormat) {
                    frame.children.clear();
                }
                bFormat = false;
                floats.addAll(deferredFloats);
                deferredFloats.clear();
                // Emptiness is taken before flowRow. This branch reacts to a change in emptiness,
                // while the other writing modes react to a non-empty box.
                boolean epty = box.isEmpty();
                flowRow(box, shift);
                boolean st = false;
                FlowUtil.resetCoordinatesFrom(model, box, 0L, cursor2.getPosition(), frame.tabList);
                if (deferredFloats.size() > 0) {
                    di = FlowUtil.minYOf(model, deferredFloats);
                    st = true;
                } else if (!endWord && (floats.size() > 0 || epty != box.isEmpty())) {
                    box.addItems(floats);
                    floats.clear();
                    // The smaller of di and the cursor position is passed first. For example,
                    // position 100 and di 40 give (40, 100), and di 150 gives (100, 149).
                    if (di < cursor2.getPosition()) {
                        breakLimit = box.resolveInsertPosition(model, di, cursor2.getPosition(), frame.tabList);
                    } else {
                        breakLimit = box.resolveInsertPosition(model, cursor2.getPosition(), di - 1L, frame.tabList);
                    }
                    if (breakLimit > 0L) {
                        floats.clear();
                        box.collectItems(floats);
                        st = true;
                        endWord = true;
                    }
                }
                if (st) {
                    if (anchorOffset == 0L || endWord) {
                        int levelNumber = cursor2.getLevel();
                        ElementLayout element = leftBound.get(levelNumber > 0 ? levelNumber - 1 : levelNumber);
                        if (element != null) {
                            anchorOffset = endWord ? element.getBoundaryOffset(model) : element.getEndOffset(model);
                        }
                    }
                    if (anchorOffset > 0L && !endWord) {
                        breakLimit = startOffset;
                    }
                }

                if (frame.lineBreak == 2 && fixedEndBeforeUpdate == 0) {
                    st = true;
                    PageTextFormatter.setFormatting(true);
                }
                if (frame.hasBullet && fixedEndBeforeUpdate == 0) {
                    st = true;
                    CaptionUtil.setCaptionMode(true);
                }

                if (st) {
                    fixedEndBeforeUpdate++;
                    cursor2.setLevel(preLevel);
                    cursor2.restoreNode(levelNode);
                    baseRun = box.getRunInfo();
                    layoutBox(baseRun, box, 0L, frame);
                    if (altCursor != null) {
                        cursor2.setColumn(ncc);
                        cursor2.setAltNode(layoutModel);
                    }
                    currentIndex = savedIndex;
                    dirty = savedDirty;
                    baseSpacing = bs;
                    overflowed = savedOverflow;
                    pendingItems = pi2;
                    pendingIndex = pi;
                    allowSplit = alloyInner;
                    cursor2.setLevelTop(rows);
                    cursor2.setSavedNode(savedNode);
                } else {
                    break;
                }
            }
            PageTextFormatter.setFormatting(false);
			CaptionUtil.setCaptionMode(false);
        } else if (frame.writingMode == 1 || frame.writingMode == 3 || frame.writingMode == 5) {
            box.setType((short)((frame.tabAlign == 0) ? 2 : 3));
            boolean endWord = false;
            int fixedEndBeforeUpdate = 0;
            long di = 0L;
            boolean bFormat = true;
            for (; ;) {
                if (frame.children == null) {
                    frame.children = new Vector<>();
                } else if (bFormat) {
                    frame.children.clear();
                }
                bFormat = false;
                floats.addAll(deferredFloats);
                deferredFloats.clear();
                layoutForward(box, shift);
                boolean st = false;
                FlowUtil.resetCoordinatesFrom(model, box, 0L, cursor2.getPosition(), frame.tabList);
                if (deferredFloats.size() > 0) {
                    di = FlowUtil.minYOf(model, deferredFloats);
                    st = true;
                } else if (!endWord && (floats.size() > 0 || !box.isEmpty())) {
                    box.addItems(floats);
                    floats.clear();
                    breakLimit = box.resolveInsertPosition(model, di, cursor2.getPosition(), frame.tabList);
                    if (breakLimit > 0L) {
                        floats.clear();
                        box.collectItems(floats);
                        st = true;
                        endWord = true;
                    }
                }
                if (st) {
                    if (anchorOffset == 0L || endWord) {
                        int levelNumber = cursor2.getLevel();
                        ElementLayout element = leftBound.get(levelNumber > 0 ? levelNumber - 1 : levelNumber);
                        if (element != null) {
                            anchorOffset = endWord ? element.getBoundaryOffset(model) : element.getEndOffset(model);
                        }
                    }
                    if (anchorOffset > 0L && !endWord) {
                        breakLimit = startOffset;
                    }
                }

                if (frame.lineBreak == 2 && fixedEndBeforeUpdate == 0) {
                    st = true;
                    PageTextFormatter.setFormatting(true);
                }
                if (frame.hasBullet && fixedEndBeforeUpdate == 0) {
                    st = true;
                    CaptionUtil.setCaptionMode(true);
                }

                if (st) {
                    fixedEndBeforeUpdate++;
                    cursor2.setLevel(preLevel);
                    cursor2.restoreNode(levelNode);
                    baseRun = box.getRunInfo();
                    layoutBox(baseRun, box, 0L, frame);
                    if (altCursor != null) {
                        cursor2.setColumn(ncc);
                        cursor2.setAltNode(layoutModel);
                    }
                    currentIndex = savedIndex;
                    dirty = savedDirty;
                    baseSpacing = bs;
                    overflowed = savedOverflow;
                    pendingItems = pi2;
                    pendingIndex = pi;
                    allowSplit = alloyInner;
                    cursor2.setLevelTop(rows);
                    cursor2.setSavedNode(savedNode);
                } else {
                    break;
                }
            }
            PageTextFormatter.setFormatting(false);
			CaptionUtil.setCaptionMode(false);
        } else if (frame.writingMode == 2) {
            box.setType((short)((frame.tabAlign == 0) ? 3 : 2));
            boolean endWord = false;
            int fixedEndBeforeUpdate = 0;
            long di = 0L;
            boolean bFormat = true;
            for (; ;) {
                if (frame.children == null) {
                    frame.children = new Vector<>();
                } else if (bFormat) {
                    frame.children.clear();
                }
                bFormat = false;
                floats.addAll(deferredFloats);
                deferredFloats.clear();
                layoutBackward(box, shift);
                boolean st = false;
                FlowUtil.resetCoordinatesFrom(model, box, 0L, cursor2.getPosition(), frame.tabList);
                if (deferredFloats.size() > 0) {
                    di = FlowUtil.minYOf(model, deferredFloats);
                    st = true;
                } else if (!endWord && (floats.size() > 0 || !box.isEmpty())) {
                    box.addItems(floats);
                    floats.clear();
                    breakLimit = box.resolveInsertPosition(model, di, cursor2.getPosition(), frame.tabList);
                    if (breakLimit > 0L) {
                        floats.clear();
                        box.collectItems(floats);
                        st = true;
                        endWord = true;
                    }
                }
                if (st) {
                    if (anchorOffset == 0L || endWord) {
                        int levelNumber = cursor2.getLevel();
                        ElementLayout element = leftBound.get(levelNumber > 0 ? levelNumber - 1 : levelNumber);
                        if (element != null) {
                            anchorOffset = endWord ? element.getBoundaryOffset(model) : element.getEndOffset(model);
                        }
                    }
                    if (anchorOffset > 0L && !endWord) {
                        breakLimit = startOffset;
                    }
                }

                if (frame.lineBreak == 2 && fixedEndBeforeUpdate == 0) {
                    st = true;
                    PageTextFormatter.setFormatting(true);
                }
                if (frame.hasBullet && fixedEndBeforeUpdate == 0) {
                    st = true;
                    CaptionUtil.setCaptionMode(true);
                }

                if (st) {
                    fixedEndBeforeUpdate++;
                    cursor2.setLevel(preLevel);
                    cursor2.restoreNode(levelNode);
                    baseRun = box.getRunInfo();
                    layoutBox(baseRun, box, 0L, frame);
                    if (altCursor != null) {
                        cursor2.setColumn(ncc);
                        cursor2.setAltNode(layoutModel);
                    }
                    currentIndex = savedIndex;
                    dirty = savedDirty;
                    baseSpacing = bs;
                    overflowed = savedOverflow;
                    pendingItems = pi2;
                    pendingIndex = pi;
                    allowSplit = alloyInner;
                    cursor2.setLevelTop(rows);
                    cursor2.setSavedNode(savedNode);
                } else {
                    break;
                }
            }
            PageTextFormatter.setFormatting(false);
			CaptionUtil.setCaptionMode(false);
        } else {
            box.setType((short)((frame.tabAlign == 0) ? 0 : 1));
            flowRow(box, shift);
        }

        // Floats still deferred after the last pass are placed in the box together with the
        // others.
        if (deferredFloats.size() > 0) {
            floats.addAll(deferredFloats);
        }
        if (floats.size() > 0) {
            box.addItems(floats);
        }

        box.setVisibleFlag(false);

        // Stage 1 runs before shapes are distributed and spacing is arranged, and stage 2 runs
        // after.
        processElement(box, 1);

        box.distributeShapes(DrawObjectFactory.getInstance().gatherItems(box , model , frame.children ,
                box.getAllShapes()) , model);

        if (floats.size() > 0) {
            final int I_S = floats.size();
            for(int i = 0 ; i < I_S; i ++ ){
                // Shapes inside text frames of shape groups are distributed too, except when the
                // group's target object has type 21.
                if(floats.get(i) instanceof ShapeGroupItem){
                    ShapeGroupItem sg = (ShapeGroupItem)floats.get(i);
                    final TextFrame tf = (TextFrame)sg.getFirst();
                    if(tf != null && sg.getTargetObject().getObjectType() != 21){
                        final List items = tf.getShapeList();
                        box.distributeShapes(DrawObjectFactory.getInstance().gatherItems(box , model , items , box.getAllShapes()) , model);
                    }
                }
            }
        }

        // Border style 0 never arranges spacing and style 2 always does. Other styles skip it when
        // marginA is 1 or 2.
        boolean flag = true;
        if (frame.borderStyle == 0) {
            flag = false;
        } else if (frame.borderStyle == 2) {
        } else if (frame.marginA == 1 || frame.marginA == 2) {
            flag = false;
        }

        if (flag) {
            arrangeSpacing(box, frame.writingMode);
        }

        processElement(box, 2);

        alignRight = savedAlignRight;

        // BandHolder cursors get no size update. Any other cursor is cast to PageLayoutView, and
        // vertical scroll decides whether the width or the extent is updated.
        if (!(cursor instanceof BandHolder)) {
            if (((PageLayoutView)cursor).isVerticalScroll()) {
                box.updateWidth(cursor2.isFlowing());
            } else {
                box.updateExtent(cursor2.isFlowing());
            }
        }

        // The split node copies the box's final height and width.
        if (splitNode != null) {
            splitNode.setSize(box.getHeight(), box.getWidth());
        }
    }

    /**
     * 准备文档样式和打印选项
     */
    protected void prepareContext(DocumentModel model, CharStyle r) {
        // Applies the cell format before reading print options, so the print-dependent fields
        // below overwrite what the format set.
        context2 = (AttrStyleManager)model.getStyleManager();
        context2.applyCellFormat((app.doc.model.CellRef)model, r);

        //设置打印选项
        if (r.printMode != 0) {
            emo.file.print.PrintSettings ps = model.getPrintSettings();
            // Missing print settings are created and stored on the model, so later calls reuse the
            // same object.
            if (ps == null) {
                ps = new emo.file.print.PrintSettings();
                model.setPrintSettings(ps);
            }

            if (r.printMode == 2) {
                r.orientationFlag = ps.getFontStyle() == 2;
            }

            // Scaling can only be switched off here, never on. It is switched off for BandHolder
            // cursors.
            r.scaleEnabled &= !(cursor instanceof BandHolder);
            r.effects.autoRotate = ps.getAutoRotate();
            // Device options are looked up by the page setup's current device name.
            r.deviceOptionW = ps.getDeviceOptionW(model.getPageSetup().getDeviceInfo().getDeviceName());
            r.deviceOptionY = ps.getDeviceOptionY(model.getPageSetup().getDeviceInfo().getDeviceName());
            r.deviceOptionExtra = ps.getDeviceOptionExtra(model.getPageSetup().getDeviceInfo().getDeviceName());
            if (r.printMode == 2) {
                r.shrinkFlag = false;
            }
        }

        // The effects mode is always 10, whatever the print mode.
        r.effects.mode = 10;
    }

    /**
     * 应用段落样式，并按对齐方式调整缩进和制表位
     */
    protected void layoutBox(TextRun run, Anchor path, long pos, ParaStyle para) {
        // limit is computed before the style is applied and stored as limitOffset. breakPos takes
        // breakLimit only while anchorOffset is positive, otherwise 0.
        limit = run.computeOffset(model);
        context2.applyParaStyle(run, para);

        para.limitOffset = limit;
        para.breakPos = anchorOffset > 0L ? breakLimit : 0L;
        para.timeC = anchorOffset;

        switch (para.align) {
            case 2:
                // The indent is halved even when the tab positions are left unchanged.
                if (para.wrapMode == 0) {
					para.firstIndent /=2;
                    // For horizontal modes 0 and 4 with layoutMode above 1, the tab positions are
                    // rescaled in proportion to fill the space left after the margins,
                    // spaceBeforePt (direction 0 or 8 only) and all tab widths. For example,
                    // leftTab 60 and positions [10, 20] give [20, 40]. A result below 1 is raised
                    // to 1.
                    if((para.writingMode==0||para.writingMode==4)
                            &&para.layoutMode>1){
                        float leftTab = para.firstIndent-para.bottom-para.right-((para.direction!=0&&para.direction!=8)?0:para.spaceBeforePt);
						int len_e = para.tabWidths.length;
						for(int i=0;i<len_e;i++){
                				leftTab-=para.tabWidths[i];
                		}
						float tongji = 0;
                        int len_d = para.tabPositions.length;
                        for(int i=0;i<len_d;i++){
                    				tongji += para.tabPositions[i];
                    		}
                        int len = para.tabPositions.length;
                        for(int i=0;i<len;i++){
                            float v = leftTab*para.tabPositions[i]/tongji;
                    			para.tabPositions[i] = v>1?v:1;
						}
                    }
                } else {
					para.hangIndent /=2;
                    // Vertical modes with layoutMode above 1 use the same proportional rescale,
                    // based on hangIndent, left and top, and on spaceBeforePt when direction is 2.
                    if(para.writingMode!=0&&para.writingMode!=4
                            &&para.layoutMode>1){
                        float leftTab = para.hangIndent-para.left-para.top-((para.direction!=2&&para.direction!=2)?0:para.spaceBeforePt);
                        int len_e = para.tabWidths.length;
                        for(int i=0;i<len_e;i++){
                				leftTab-=para.tabWidths[i];
                		}
                        float tongji = 0;
                        int len_d = para.tabPositions.length;
                        for(int i=0;i<len_d;i++){
                    				tongji += para.tabPositions[i];
                    		}
                        int len = para.tabPositions.length;
                        for(int i=0;i<len;i++){
                            float v = leftTab*para.tabPositions[i]/tongji;
                    			para.tabPositions[i] = v>1?v:1;
						}
                    }
                }
                break;
            case 3:
            case 4:
                // Alignments 3 and 4 follow the same path as alignment 2 with wrapMode 0.
                para.firstIndent /=2;
                if((para.writingMode==0||para.writingMode==4)
                        &&para.layoutMode>1){
                    float leftTab = para.firstIndent-para.bottom-para.right-((para.direction!=0&&para.direction!=8)?0:para.spaceBeforePt);
                    int len_e = para.tabWidths.length;
                    for(int i=0;i<len_e;i++){
                			leftTab-=para.tabWidths[i];
                	}
                    float tongji = 0;
                    int len_d = para.tabPositions.length;
                    for(int i=0;i<len_d;i++){
                			tongji += para.tabPositions[i];
                		}
                    int len = para.tabPositions.length;
                    for(int i=0;i<len;i++){
                        float v = leftTab*para.tabPositions[i]/tongji;
                			para.tabPositions[i] = v>1?v:1;
					}
                }
                break;
            default:
                break;
        }

        applyStyle(para, pos, path, run);
    }

    // 读取单元格或区域样式
    protected void layoutCell(FtRangeAttr position, ShapeStyle style) {
        long flags = TextEditUtil.getRunFlags(position.getMarkOffset(model));
        // Runs whose flags match neither of the two marker values read the cell style with the
        // current effects. The two marker values read the range style.
        if (flags != 1152921504606846976L &&
            flags != 2305843009213693952L) {
            context2.readCellStyle(context3.effects, position, style);
        } else {
            context2.readRangeStyle(position, style);
        }
        // rounded is only ever set to true here. That needs no table at the end offset or zero
        // cells, an int array for the range, and no trailing page break.
        boolean clear = !TableHelper.hasTableAt(model, position.getEndOffset()) || position.getCellCount(model) == 0;
        if (clear && context2.findIntArray(position) != null && !TextFrameUtil.endsWithPageBreak(model, position)) {
            style.rounded = true;
        }
    }

}
