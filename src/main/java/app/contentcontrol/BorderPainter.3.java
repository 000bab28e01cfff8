package app.contentcontrol;

import emo.commonkit.font.FontConfig;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.system.ImageLoader;

import app.doc.util.TextEditor;
import app.attrs.CellFormat;
import app.text.data.validation.ValidationState;
import app.text.layout3.TextFrame;
import app.text.layout3.LayoutUtils;
import app.text.layout3.Anchor;
import app.editor.input.DocumentViewUtils;
import app.border2.TableHelper;
import app.api.model.doc.DocumentModel;
import app.api.model.node.LayoutNode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Image;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

public class BorderPainter {

    /**
     * Paints the button tab drawn just above a shape element, only for layer 1 elements with a
     * layout node and only for types 3 and 4. The graphics transform, clip and stroke are changed
     * on the way and must be undone on every path that reaches the end, so any new early return
     * after the first translate has to restore them too.
     */
    public static void drawFilterButton(FontConfig g, DocumentModel doc, TextEditor editor, LayoutNode node, float pageX, float pageY, float zoom, ShapeElement ce) {
        // The caller's clip is saved here and restored at the end, because the tab is drawn
        // outside the element's own area and the clip is cleared before painting.
        Shape clip = g.getClip();
        if (ce.getLayer() != 1 || node == null) {
            return;
        }

        float btnWidth = 0.0f;
        float btnHeight = 0.0f;
        int ceType = ce.getType();
        float dpi = (float)UIConstants.DPIZoom;
        // Tab sizes are in unscaled pixels multiplied by the DPI zoom, so a type 3 tab at a DPI
        // zoom of 2 is 46 by 42 pixels.
        if (ceType == 3) {
            btnWidth = 23.0f * dpi;
            btnHeight = 21.0f * dpi;
        } else if (ceType == 4) {
            // A locked type 4 element gets no tab at all, while a locked type 3 element still gets
            // one with a different icon.
            if (ce.isLocked()) {
                return;
            }
            btnWidth = 33.0f * dpi;
            btnHeight = 24.0f * dpi;
        } else {
            return;
        }

        g.setClip(null);
        ValidationState vState = editor.getValidationState();
        float[] offsets = computeLayoutOffsets(editor, node, ce, pageX, pageY);
        // The tab is shifted 4 scaled pixels left of the layout offset, and both parts are scaled
        // by the view zoom. The reverse translate further down must use the same expression, or
        // later painting on this graphics object will be offset.
        g.translate((offsets[0] - 4.0f * dpi) * zoom, offsets[1] * zoom);
        g.setStroke(new BasicStroke(1.0f));
        float base = 0.0f;
        GeneralPath path = new GeneralPath();
        // The rectangle runs upward from 2 scaled pixels above the origin to the full tab height,
        // so the tab sits on top of the element rather than covering its first line.
        path.moveTo(base, -2.0f * dpi);
        path.lineTo(base + btnWidth, -2.0f * dpi);
        path.lineTo(base + btnWidth, -btnHeight);
        path.lineTo(base, -btnHeight);
        path.lineTo(base, -2.0f * dpi);
        path.closePath();

        // The opaque white fill comes first so that the translucent fill after it is blended over
        // white and not over whatever text lies underneath.
        g.setPaint(Color.WHITE);
        g.fill(path);
        // If the element has no colour of its own, a mid grey is used for the translucent layer;
        // alpha 73 out of 255 is about 29 percent opacity.
        Color fillColor = ce.getColor() == null ? new Color(150, 150, 150) : ce.getColor();
        g.setPaint(new Color(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue(), 73));
        g.fill(path);
        // Because the method returns early unless the layer is 1, this condition always holds
        // here. The opaque light grey therefore always covers the two fills above, and the else
        // branch is never reached.
        if (vState != null || ce.getLayer() == 1) {
            g.setPaint(new Color(197, 197, 197));
            g.fill(path);
        } else {
            g.setPaint(fillColor);
            g.fill(path);
        }

        // The icon is inset by 3 DPI-adjusted pixels from the tab's left edge. The matching
        // negative translate below must stay paired with this one.
        int iconPad = UIConstants.DPIAdjust(3);
        g.translate(iconPad, 0);
        if (ce.getType() == 3) {
            ISolidObject[] selected = editor.getSelectionModel().getSelectedObjects();
            boolean writeMode = DocumentViewUtils.isFeatureEnabled(editor.getContext());
            Image icon = ImageLoader.getImageFor(2397, true);
            // The locked variant of the icon is used when nothing is selected, or when the element
            // is content-locked or locked and the feature check for the editor context is off.
            if ((!writeMode && (ce.isContentLocked() || ce.isLocked())) || selected == null) {
                icon = ImageLoader.getImageFor(6606, true);
            }
            // Icons are drawn at negative y because the tab extends upward from the translated
            // origin; the top of the icon sits 2 adjusted pixels below the top of the tab.
            g.drawImage(icon, 0, (int)((float)UIConstants.DPIAdjust(2) - btnHeight), null);
        }
        if (ce.getType() == 4) {
            g.drawImage(ImageLoader.getImageFor(6541, true), 0, (int)((float)iconPad - btnHeight), null);
            g.setPaint(Color.GRAY);
            EBeanUtilities.drawArrow(g, -UIConstants.DPIAdjust(14), UIConstants.DPIAdjust(22), iconPad, 0, null);
        }
        g.translate(-iconPad, 0);
        g.translate(-(offsets[0] - 4.0f * dpi) * zoom, -offsets[1] * zoom);
        g.setClip(clip);
    }

    /**
     * Draws the type 4 style drop arrow at the right end of a span. offsets[2] is used as the
     * span's right edge, and the arrow sits one 33-pixel-wide tab back from it. The translate at
     * the end exactly undoes the one before the image is drawn.
     */
    private static void drawDropArrow(FontConfig g, float[] offsets, float xOff, float yOff, boolean drawBackground) {
        float btnWidth = (float)UIConstants.DPIAdjust(33);
        float iconPad = (float)UIConstants.DPIAdjust(3);
        if (drawBackground) {
            float baseX = offsets[2] + xOff - btnWidth;
            GeneralPath path = new GeneralPath();
            path.moveTo(baseX, 0.0f);
            path.lineTo(baseX + btnWidth, 0.0f);
            path.lineTo(baseX + btnWidth, -yOff);
            path.lineTo(baseX, -yOff);
            path.lineTo(baseX, 0.0f);
            path.closePath();
            g.setPaint(new Color(197, 197, 197));
            g.fill(path);
        }
        g.translate((double)(offsets[2] + xOff - (btnWidth - iconPad)), 0.0);
        g.drawImage(ImageLoader.getImageFor(6541, true), 0, (int)(iconPad - yOff), null);
        g.setPaint(Color.GRAY);
        EBeanUtilities.drawArrow(g, -UIConstants.DPIAdjust(14), UIConstants.DPIAdjust(22), UIConstants.DPIAdjust(3), 0, null);
        g.translate((double)(btnWidth - iconPad - offsets[2] - xOff), 0.0);
    }

    /**
     * Builds the outline of a shape element's text range across leaf, frame and container layout
     * nodes. It returns null when the outline cannot be placed: a placeholder record with value 2,
     * a start character that is not the field marker, a start past the element's end, a leaf that
     * cannot be found or built, or a missing table frame or container.
     */
    private static GeneralPath buildFilterPath(DocumentModel doc, TextEditor editor, LayoutNode node, ShapeElement ce, float pageX, float pageY) {
        CellFormat cellFormat = doc.getCellFormat();
        // If any record in the element's placeholder list has value 2, the element gets no outline
        // at all.
        int[] recFlags = cellFormat.getPlaceholderIds(doc.toIndex(ce.getSizeAttr(doc)));
        if (recFlags != null) {
            int count = cellFormat.countRecords(recFlags);
            for (int k = 0; k < count; ++k) {
                if (cellFormat.getRecordValue(recFlags, k) == 2) {
                    return null;
                }
            }
        }
        GeneralPath path = new GeneralPath();
        // The container type defaults to 8, and stays 8 when the node is a type 18 text frame, so
        // frame-hosted elements are traced as if in a type 8 container.
        int containerType = 8;
        if (node != null && node.getElementType() != 18) {
            containerType = node.getElementType();
        }

        // The range runs from the size attribute to one before the position attribute. The end
        // position is inclusive, so it points at the last character inside the element.
        long startPos = ce.getSizeAttr(doc);
        long endPos = ce.getPosAttr(doc) - 1L;
        if (doc.charAt(startPos) != '\u0014') {
            return null;
        }
        // clamp the start to the beginning of the containing node
        if (startPos < node.getStartOffset(doc)) {
            startPos = node.getStartOffset(doc);
            if (node.getElementType() == 18) {
                startPos = ((TextFrame)node).getStartPos(doc);
            }
            if (startPos >= ce.getPosAttr(doc)) {
                return null;
            }
            // If the clamped start has no laid-out leaf, the start falls back to the element's own
            // start, and the build fallback below then handles it.
            if (LayoutUtils.findLeafAt(editor, startPos, false) == null) {
                startPos = ce.getSizeAttr(doc);
            }
        }
        LayoutNode startLeaf = LayoutUtils.findLeafAt(editor, startPos, false);
        LayoutNode endLeaf = LayoutUtils.findLeafAt(editor, endPos, false);
        LayoutNode startContainer = LayoutUtils.findContainerAt(editor, startPos, false);
        LayoutNode endContainer = LayoutUtils.findContainerAt(editor, endPos, false);
        if (startLeaf == null) {
            startLeaf = LayoutUtils.findOrBuildLeaf(editor, startPos, false, true);
            if (startLeaf == null) {
                return null;
            }
            // A built leaf is a parent level, so its first child is taken as the start leaf; the
            // end side below takes the last child for the same reason.
            startLeaf = startLeaf.getFirstChild();
            if (startLeaf == null) {
                return null;
            }
        }
        boolean sameFrame = spansFrame(doc, ce, ce.getSizeAttr(doc), ce.getPosAttr(doc), startLeaf, endLeaf);

        LayoutNode startFrame = startLeaf.getParent();
        // A leaf's parent is promoted to its grandparent when that grandparent is type 2 or 40.
        // For type 41 it is promoted two levels, but only for inline elements whose range passes
        // the span check. The same rule is repeated for every start and end frame below and should
        // be kept in step.
        if (startFrame.getParent().getElementType() == 2 || startFrame.getParent().getElementType() == 40) {
            startFrame = startFrame.getParent();
        } else if (startFrame.getParent().getElementType() == 41 && !ce.isBlockLevel() && sameFrame) {
            startFrame = startFrame.getParent().getParent();
        }
        if (endLeaf == null && node.getElementType() == 7) {
            LayoutNode lastChild = node.getLastChild();
            endLeaf = LayoutUtils.findLeafAt(editor, lastChild.getEndOffset(doc) - 1L, false);
            endContainer = lastChild;
        }
        if (endLeaf == null) {
            endLeaf = LayoutUtils.findOrBuildLeaf(editor, endPos, false, true);
            if (endLeaf == null) {
                return null;
            }
            endLeaf = endLeaf.getLastChild();
            if (endLeaf == null) {
                return null;
            }
        }
        LayoutNode endFrame = endLeaf.getParent();
        if (endFrame.getParent().getElementType() == 2 || endFrame.getParent().getElementType() == 40) {
            endFrame = endFrame.getParent();
        } else if (endFrame.getParent().getElementType() == 41 && !ce.isBlockLevel() && sameFrame) {
            endFrame = endFrame.getParent().getParent();
        }

        LayoutNode outerStartNode = startLeaf.getParent();
        if (startContainer != null && startContainer.getElementType() != 3) {
            startContainer = startFrame.getParent();
        }
        if (endContainer != null && endContainer.getElementType() != 3) {
            endContainer = endFrame.getParent();
        }
        Anchor startAnchor = LayoutUtils.getSegmentAt(editor, ce.getSizeAttr(doc));
        Anchor endAnchor = LayoutUtils.getSegmentAt(editor, ce.getPosAttr(doc));
        // When the start and end fall in different segments and the node is a type 8 anchor, each
        // side that lies outside the node's segment is cut back to the node's own bounds, so only
        // the part on this segment is outlined.
        if (startAnchor.getIndex() != endAnchor.getIndex() && 
            node.getElementType() == 8) {
            if (startAnchor.getIndex() < ((Anchor)node).getIndex()) {
                Anchor anchor = (Anchor)node;
                long anchorStart = node.getStartOffset(doc);
                startLeaf = LayoutUtils.findLeafAt(editor, anchorStart, false);
                if (startLeaf == null) {
                    return null;
                }
                startFrame = startLeaf.getParent();
                if (startFrame.getParent().getElementType() == 2 || startFrame.getParent().getElementType() == 40) {
                    startFrame = startFrame.getParent();
                }
                sameFrame = spansFrame(doc, ce, anchorStart, ce.getPosAttr(doc), startLeaf, endLeaf);
                if (startFrame.getParent().getElementType() == 41 && !ce.isBlockLevel() && sameFrame) {
                    startFrame = startFrame.getParent().getParent();
                }
                startContainer = startFrame.getParent();
            }
            if (endAnchor.getIndex() > ((Anchor)node).getIndex()) {
                Anchor anchor = (Anchor)node;
                endPos = node.getEndOffset(doc) - 1L;
                endLeaf = LayoutUtils.findLeafAt(editor, endPos, false);
                if (endLeaf == null) {
                    return null;
                }
                endFrame = endLeaf.getParent();
                if (endFrame.getParent().getElementType() == 2 || endFrame.getParent().getElementType() == 40) {
                    endFrame = endFrame.getParent();
                }
                endContainer = endFrame.getParent();
            }
        }
        // Table handling applies to modes 1 and 2 when a table exists at the start. Both frames
        // climb to their nearest type 28 ancestor. The loop then keeps climbing the side whose
        // table is nested inside a shared top table, until both containers match.
        if (!(ce.getMode() == 0 || ce.getMode() == 3 || !TableHelper.hasTableAt(doc, ce.getSizeAttr(doc)))) {
            for (startFrame = startLeaf.getParent(); startFrame != null && startFrame.getElementType() != 28; startFrame = startFrame.getParent()) {
            }
            if (startFrame == null) {
                return null;
            }
            for (endFrame = endLeaf.getParent(); endFrame != null && endFrame.getElementType() != 28; endFrame = endFrame.getParent()) {
            }
            if (endFrame == null) {
                return null;
            }
            startContainer = startFrame.getParent();
            endContainer = endFrame.getParent();
            while (startContainer != null && endContainer != null && 
                startContainer != endContainer && 
                startContainer.getId() != endContainer.getId() &&
                TableHelper.findTopTable(ce.getSizeAttr(doc), doc) == TableHelper.findTopTable(ce.getPosAttr(doc) - 1L, doc)) {
                if (TableHelper.getTableAt(ce.getSizeAttr(doc), doc) != TableHelper.findTopTable(ce.getSizeAttr(doc), doc)) {
                    for (startFrame = startFrame.getParent(); startFrame != null && startFrame.getElementType() != 28; startFrame = startFrame.getParent()) {
                    }
                    if (startFrame == null) {
                        return null;
                    }
                    startContainer = startFrame.getParent();
                }
                if (TableHelper.getTableAt(ce.getPosAttr(doc) - 1L, doc) != TableHelper.findTopTable(ce.getPosAttr(doc) - 1L, doc)) {
                    for (endFrame = endFrame.getParent(); endFrame != null && endFrame.getElementType() != 28; endFrame = endFrame.getParent()) {
                    }
                    if (endFrame == null) {
                        return null;
                    }
                    endContainer = endFrame.getParent();
                }
            }
            // In mode 2 the outline starts at the table frame itself; in mode 1 it starts at the
            // frame's container.
            if (ce.getMode() == 2) {
                outerStartNode = startFrame;
            } else {
                outerStartNode = startContainer;
            }
        } else if (ce.getMode() == 0 && !isSameRun(editor, ce.getSizeAttr(doc), ce.getPosAttr(doc) - 1L)) {
            if (TableHelper.hasTableAt(doc, startPos)) {
                for (startFrame = startLeaf.getParent(); startFrame != null && startFrame.getElementType() != 28; startFrame = startFrame.getParent()) {}
                startContainer = startFrame.getParent();
                outerStartNode = startContainer;
            }
            if (TableHelper.hasTableAt(doc, endPos)) {
                for (endFrame = endFrame.getParent(); endFrame != null && endFrame.getElementType() != 28; endFrame = endFrame.getParent()) {}
                endContainer = endFrame.getParent();
            }
            if (startContainer.getParent() != endContainer.getParent() && TableHelper.hasNextTable(startPos, doc, startContainer.getId()) && !TableHelper.hasNextTable(endPos, doc, endContainer.getId()) && (endFrame = endLeaf.getParent()) != null) {
                endContainer = endFrame.getParent();
            }
        }
        if (startContainer == null || endContainer == null) {
            return null;
        }
        LayoutNode outerStartSibling = startContainer.getParent();
        LayoutNode outerEndSibling = endContainer.getParent();
        boolean closedOutline = true;
        // When an inline range crosses out of a type 5 parent, the end is cut to the last child of
        // that parent. The outline is then left open, so the continuation is drawn separately.
        if (outerStartSibling != outerEndSibling && !ce.isBlockLevel() && outerStartSibling.getElementType() == 5) {
            LayoutNode lastChild = outerStartSibling.getLastChild();
            if (startContainer != lastChild) {
                endContainer = lastChild;
                LayoutNode paraEndLeaf = LayoutUtils.findLeafAt(editor, outerStartSibling.getEndOffset(doc), true);
                if (paraEndLeaf == null) {
                    paraEndLeaf = endLeaf;
                }

                endLeaf = paraEndLeaf;
                endFrame = endLeaf.getParent();
            }
            closedOutline = false;
        }
        // When an element crosses a type 18 frame boundary, the start and end are re-anchored to
        // this node's own text range so each frame draws only its part, and the outline is left
        // open on those sides.
        if (outerStartSibling != outerEndSibling && outerStartSibling.getElementType() == 18) {
            if (outerStartSibling != node) {
                startPos = node.getStartOffset(doc);
                if (node.getElementType() == 18) {
                    startPos = ((TextFrame)node).getStartPos(doc);
                }
                // When a table immediately precedes the start, the first leaf is reached
                // structurally through first children instead of by offset lookup.
                if (startPos > 0L && TableHelper.hasTableAt(doc, startPos - 1L)) {
                    startContainer = node.getFirstChild();
                    startFrame = startContainer.getFirstChild();
                    startLeaf = startFrame.getFirstChild();
                } else {
                    startLeaf = LayoutUtils.findLeafAt(editor, startPos, false);
                    if (startLeaf == null) {
                        startLeaf = LayoutUtils.findOrBuildLeaf(editor, startPos, false, true);
                        if (startLeaf == null) {
                            return null;
                        }
                        startLeaf = startLeaf.getFirstChild();
                        if (startLeaf == null) {
                            return null;
                        }
                    }
                    startFrame = startLeaf.getParent();
                    if (startFrame.getParent().getElementType() == 2 || startFrame.getParent().getElementType() == 40) {
                        startFrame = startFrame.getParent();
                    } else if (startFrame.getParent().getElementType() == 41) {
                        startFrame = startFrame.getParent().getParent();
                    }
                    outerStartNode = startFrame;
                    startContainer = startFrame.getParent();
                }
            }
            if (outerEndSibling != node) {
                endPos = node.getEndOffset(doc);
                if (node.getElementType() == 18) {
                    endPos = ((TextFrame)node).getEndPos(doc);
                }
                if (endPos > 0L && TableHelper.hasTableAt(doc, endPos - 1L)) {
                    endContainer = node.getLastChild();
                    for (endFrame = endContainer.getFirstChild(); endFrame.getNextSibling() != null; endFrame = endFrame.getNextSibling()) {
                    }
                    endLeaf = endFrame.getLastChild();
                } else {
                    endLeaf = LayoutUtils.findLeafAt(editor, endPos, true);
                    if (endLeaf == null) {
                        endLeaf = LayoutUtils.findOrBuildLeaf(editor, endPos, true, true);
                        if (endLeaf == null) {
                            return null;
                        }
                        endLeaf = endLeaf.getLastChild();
                        if (endLeaf == null) {
                            return null;
                        }
                    }
                    endFrame = endLeaf.getParent();
                    if (endFrame.getParent().getElementType() == 2 || endFrame.getParent().getElementType() == 40) {
                        endFrame = endFrame.getParent();
                    } else if (endFrame.getParent().getElementType() == 41) {
                        endFrame = endFrame.getParent().getParent();
                    }
                    endContainer = endFrame.getParent();
                }
            }
            closedOutline = false;
        }
        // The tracing routine is picked by the container's side value and the side of the leaf's
        // parent. Pairs not listed here return the empty path created above.
        if (startContainer.getSide() == 2) {
            path = traceOuterBorderPath(path, doc, editor, ce, containerType, node, outerStartNode, startLeaf, endLeaf, startFrame, endFrame, startContainer, endContainer, outerStartSibling, outerEndSibling, pageX, pageY, closedOutline);
        } else {
            if (startContainer.getSide() == 1 && startLeaf.getParent().getSide() == 2) {
                return traceInnerBorderPath(path, doc, editor, ce, containerType, node, outerStartNode, startLeaf, endLeaf, startFrame, endFrame, startContainer, endContainer, outerStartSibling, outerEndSibling, pageX, pageY, closedOutline);
            }
            if (startContainer.getSide() == 0 && startLeaf.getParent().getSide() == 2) {
                return buildBorderPath(path, doc, editor, ce, containerType, node, outerStartNode, startLeaf, endLeaf, startFrame, endFrame, startContainer, endContainer, outerStartSibling, outerEndSibling, pageX, pageY, closedOutline);
            }
            if (startContainer.getSide() == 0 && startLeaf.getParent().getSide() == 3) {
                path = buildBorderPath2(path, doc, editor, ce, containerType, node, outerStartNode, startLeaf, endLeaf, startFrame, endFrame, startContainer, endContainer, outerStartSibling, outerEndSibling, pageX, pageY, closedOutline);
            }
        }
        return path;
    }

}
