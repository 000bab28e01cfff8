/*
 * Turns a diagram point's child points into one vector of ParagraphBuffer objects for a shape,
 * giving each paragraph a level and bullet settings and setting flags on the ShapeObject.
 * buildParagraphs is the entry point. With one child it edits that child's paragraphs in place.
 * With several, buildNodes takes the first child's paragraph vector, and appendShapes (or
 * appendShapesAtLevel28 when textType is 28) appends each later child's paragraph objects to it by
 * reference. Levels come from where each child sits in the sourceNode/childNodes tree through
 * findNodeDepth, and the hash of layoutName picks layout-specific cases in matchesTextNode,
 * matchesChildTextLayout and usesBullets. Indices of placeholder paragraphs are added to the
 * caller's nodeList, and the remaining helpers build or inspect paragraph and run XML elements.
 */
package jalsalio.layout;

import app.attrs.AttributeSet2;
import app.docx.drawing.DrawingReader;
import app.docx.drawing.DrawingXmlReader;
import app.docx.drawing.SlideShapeReader;
import app.doc.field.FormatUtils;
import app.office.ooxml.ParagraphBuffer;
import app.office.ooxml.SlideTextParser;
import app.shape.ShapeObject;
import app.jalsalio.style.ColorPalette2;
import app.style.model.BulletSettings;
import app.style2.SprmUtil;
import app.style2.AttrStyleManager;
import app.doc.model.CellRef;

import java.awt.Color;
import java.util.List;
import java.util.Vector;

import org.milato.Element;
import org.milato.Namespace;
import org.milato.tree.DefaultElement;

/**
 * 智能图形文本构建器
 * 提供从lt:pt节点构建paragraph文本结构的方法
 * 支持不同布局类型的文本格式化和样式应用
 */
public class JalsaLioTextBuilder {

    // 布局名称
    private String layoutName;
    // 当前幻灯片上下文
    public SlideShapeReader slideContext;
    // 布局宿主对象
    private DrawingReader layoutHost;
    // 当前形状上下文
    private DrawingXmlReader shapeContext;

    /**
     * 构造函数
     * @param layoutName 布局名称
     */
    public JalsaLioTextBuilder(String layoutName) {
        // layoutName is read only through its hashCode(), which selects the layout-specific
        // branches in this class, so a null name would throw NullPointerException at the first
        // such check.
        this.layoutName = layoutName;
    }

    /**
     * 从lt:pt节点构建paragraph文本结构
     * 从点列表构建文本段落
     * @param point 主要点对象
     * @param shape 当前形状对象
     * @param nodeList 节点列表
     * @param textType 文本类型
     * @param reader SlideTextParser读取器
     * @return 构建的节点向量
     * @throws Exception 构建过程中的异常
     */
    public Vector buildParagraphs(JalsaLioPoint point, ShapeObject shape, List nodeList, int textType, SlideTextParser reader) throws Exception {
        // Only points whose kind is 5 produce text; a null point or any other kind returns null,
        // so the caller builds nothing for it.
        if (point == null || point.kind != 5)
            return null;
        // otherNodes holds the children whose paragraphs are collected; a missing or empty list
        // also yields null.
        List childNodes = point.otherNodes;
        if (childNodes == null || childNodes.size() == 0)
            return null;
        int childCount = childNodes.size();
        // Worked out once from the parent point's presName and the child count, then passed down
        // so every branch agrees on whether child paragraphs get bullets.
        boolean isTextCompatible = matchesTextNode(point, childCount);
        // With exactly one child, that child's own paragraph vector is edited in place and
        // returned; with two or more children, buildNodes merges them instead.
        if (childCount == 1) {
            JalsaLioPoint childNode = (JalsaLioPoint)childNodes.get(0);
            Vector textParams = childNode.textParams;
            // A single child without paragraphs gives null, the same as having no children.
            if (textParams == null)
                return null;
            // Placeholder child (placeholder flag set and a non-null placeholderType): only its
            // first paragraph is styled, marked through setLevelE and recorded as index 0 in
            // nodeList, and its later paragraphs are left untouched.
            if (childNode.placeholder && childNode.placeholderType != null) {
                if (isTextCompatible)
                    applyBullet(textParams, reader, 0, textType, 0);
                Vector attrList = ((ParagraphBuffer)textParams.get(0)).runAttrs;
                // Only the last run of the first paragraph is tested for attribute -304, and
                // setChangeFontSize is called only when presAssocId is also "1"; the paragraph
                // must have at least one run or get(size - 1) throws.
                if (SprmUtil.contains((AttributeSet2)attrList.get(attrList.size() - 1), -304))
                    if (("1").equals(childNode.presAssocId))
                        shape.setChangeFontSize();
                // setLevelE with 1 marks the paragraph, and its index 0 is stored in nodeList so
                // the caller can find it again in the returned vector.
                reader.sty.setLevelE(((ParagraphBuffer)textParams.get(0)).paraAttrs, 1);
                nodeList.add(Integer.valueOf(0));
                // The child's textInt, textFlags and textBool are copied onto the shape in every
                // branch that returns paragraphs; a null textFlags leaves the shape's cellMask as
                // it was.
                shape.setTextAttLib(childNode.textInt);
                if (childNode.textFlags != null)
                    shape.cellMask = childNode.textFlags;
                if (childNode.textBool)
                    shape.pauseAdjustByShape(true);
                return textParams;
            }
            // lastFontSize stays -1 unless textType is 28 and the first paragraph has a run with
            // -304; father is never reassigned, so the later applyBullet call targets paragraph 0
            // with bullet level 0.
            int lastFontSize = -1;
            int father = 0;
            for (int j = 0; j < textParams.size(); j++) {
                // Paragraph 0 keeps its existing level, and each later paragraph is passed level
                // -1.
                if (j != 0)
                    setLevel(textParams, reader, -1, j);
                // Either -322 or -321 on any paragraph switches on smart line spacing for the
                // shape.
                if (SprmUtil.contains(((ParagraphBuffer)textParams.get(j)).paraAttrs, -322) || SprmUtil.contains(((ParagraphBuffer)textParams.get(j)).paraAttrs, -321))
                    shape.setSmartChangeLineSpacing(true);
                boolean hasFontSizeAttr = false;
                Vector attrList = ((ParagraphBuffer)textParams.get(j)).runAttrs;
                for (int i = 0; i < attrList.size(); i++) {
                    // Every run of every paragraph is scanned for -304; for textType 28 only runs
                    // of paragraph 0 feed lastFontSize and the last matching run wins, so values
                    // 18.0 and then 24.5 leave 24 after the int cast.
                    if (SprmUtil.contains((AttributeSet2)attrList.get(i), -304)) {
                        hasFontSizeAttr = true;
                        if (j == 0 && textType == 28)
                            lastFontSize = (int)reader.sty.getAttr304((CellRef)attrList.get(i));
                    }
                }
                if (hasFontSizeAttr)
                    shape.setChangeFontSize();
            }
            if (isTextCompatible) {
                // When the shape is flagged and a size was captured, runs of paragraph 0 missing
                // -304 or -302 get lastFontSize and runs missing -58 get it set true; runs that
                // already have their own values keep them.
                if (shape != null && shape.hasChangeFontSize() && lastFontSize != -1) {
                    Vector attrList = ((ParagraphBuffer)textParams.get(0)).runAttrs;
                    for (int i = 0; i < attrList.size(); i++) {
                        if (!SprmUtil.contains((AttributeSet2)attrList.get(i), -304))
                            reader.sty.setAttr304((AttributeSet2)attrList.get(i), lastFontSize);
                        if (!SprmUtil.contains((AttributeSet2)attrList.get(i), -302))
                            reader.sty.setAttr302((AttributeSet2)attrList.get(i), lastFontSize);
                        if (!SprmUtil.contains((AttributeSet2)attrList.get(i), -58))
                            reader.sty.setFlag58((AttributeSet2)attrList.get(i), true);
                    }
                }
                // Bullets go only on paragraph 0 here; later paragraphs of this single child get
                // none from this method.
                applyBullet(textParams, reader, father, textType, father);
            }
            shape.setTextAttLib(childNode.textInt);
            if (childNode.textFlags != null)
                shape.cellMask = childNode.textFlags;
            if (childNode.textBool)
                shape.pauseAdjustByShape(true);
            return textParams;
        }
        // Two or more children are merged by buildNodes, which returns the first child's vector
        // extended with the later children's paragraphs.
        return buildNodes(childNodes, isTextCompatible, textType, nodeList, shape, point, reader);
    }

    /**
     * 构建多节点文本
     * 处理包含多个子节点的文本结构，构建段落
     * @param childNodes 子节点列表
     * @param hasText 是否匹配文本节点
     * @param textType 文本类型
     * @param nodeList 节点列表
     * @param shape 当前形状对象
     * @param node 节点对象
     * @param reader SlideTextParser读取器
     * @return 构建的节点向量
     * @throws Exception 构建过程中的异常
     */
    private Vector buildNodes(List childNodes, boolean hasText, int textType, List nodeList, ShapeObject shape, JalsaLioPoint node, SlideTextParser reader) throws Exception {
        // The first child's paragraph vector becomes the result and later children's paragraphs
        // are appended to it, so the child's own textParams is changed. It is used without a null
        // check, so the first child must carry paragraphs.
        JalsaLioPoint textNode = (JalsaLioPoint)childNodes.get(0);
        Vector textParams = textNode.textParams;
        // Placeholder first child: it gets a bullet only when hasText, is marked through setLevelE
        // and is recorded as index 0, and the shape is flagged if its last run has -304.
        if (textNode.placeholder && textNode.placeholderType != null) {
            if (hasText)
                applyBullet(textParams, reader, 0, textType, 0);
            reader.sty.setLevelE(((ParagraphBuffer)textParams.get(0)).paraAttrs, 1);
            nodeList.add(Integer.valueOf(0));
            Vector attrList = ((ParagraphBuffer)textParams.get(0)).runAttrs;
            if (SprmUtil.contains((AttributeSet2)attrList.get(attrList.size() - 1), -304))
                shape.setChangeFontSize();
        } else {
            // Non-placeholder first child: paragraph 0 is set to level 0 before bulleting, and
            // each later paragraph is set to -1 inside the loop below.
            setLevel(textParams, reader, 0, 0);
            if (hasText)
                applyBullet(textParams, reader, 0, textType, 0);
            for (int i = 0; i < textParams.size(); i++) {
                if (i != 0)
                    setLevel(textParams, reader, -1, i);
                Vector attrList = ((ParagraphBuffer)textParams.get(i)).runAttrs;
                for (int j = 0; j < attrList.size(); j++) {
                    // A run carrying -304 flags the shape; a run without it copies the value from
                    // the paragraph's last run when that run has one. For runs [none, none, 20],
                    // the first two become 20 and the last takes the continue branch.
                    if (SprmUtil.contains((AttributeSet2)attrList.get(j), -304)) {
                        shape.setChangeFontSize();
                        continue;
                    }
                    if (SprmUtil.contains((AttributeSet2)attrList.get(attrList.size() - 1), -304)) {
                        float fontSize = reader.sty.getAttr304((CellRef)attrList.get(attrList.size() - 1));
                        reader.sty.setAttr304((AttributeSet2)attrList.get(j), fontSize);
                    }
                }
            }
        }
        // setFlipped(true) is applied to every multi-child build before the remaining children are
        // appended.
        shape.setFlipped(true);
        // Appending runs after the first child is styled, so the first child's paragraphs stay at
        // the front and the indices that appendShapes writes to nodeList count them.
        appendShapes(textParams, node, textType, hasText, shape, nodeList, reader);
        shape.setTextAttLib(textNode.textInt);
        if (textNode.textFlags != null)
            shape.cellMask = textNode.textFlags;
        if (textNode.textBool)
            shape.pauseAdjustByShape(true);
        return textParams;
    }

    /**
     * 追加形状
     * 向文本列表中追加其他形状的文本
     * @param textParams 文本列表
     * @param node 节点对象
     * @param textType 文本类型
     * @param hasText 是否匹配文本节点
     * @param shape 当前形状对象
     * @param nodeList 节点列表
     * @param reader SlideTextParser读取器
     * @throws Exception 追加过程中的异常
     */
    private void appendShapes(Vector textParams, JalsaLioPoint node, int textType, boolean hasText, ShapeObject shape, List nodeList, SlideTextParser reader) throws Exception {
        // textType 28 takes its own pass, which also copies run attributes forward and uses
        // usesBullets to shift levels.
        if (textType == 28) {
            appendShapesAtLevel28(textParams, node, hasText, shape, nodeList, reader);
            return;
        }
        // nodeOffset is added to the loop index when a placeholder paragraph is marked; here it
        // holds the extra paragraph count of the most recent earlier child that had more than one
        // paragraph.
        int nodeOffset = 0;
        List childNodes = node.otherNodes;
        int nodeCount = childNodes.size();
        // Index 0 is the first child, whose paragraphs are already in textParams, so appending
        // starts at 1; children without paragraphs or of kind 3 are skipped entirely.
        for (int i = 1; i < nodeCount; i++) {
            JalsaLioPoint textNode = (JalsaLioPoint)childNodes.get(i);
            if (textNode.textParams == null || textNode.kind == 3)
                continue;
            Vector textNodeParams = textNode.textParams;
            JalsaLioPoint firstChild = (JalsaLioPoint)childNodes.get(0);
            int nodeLevel = -1;
            // If the current child is one of the childNodes (at least two of them) of the first
            // child's sourceNode, it is a sibling of the first child and gets level 0 without a
            // tree search.
            JalsaLioPoint parentNode = firstChild.sourceNode;
            if (parentNode != null) {
                List sourceChildren = parentNode.childNodes;
                if (sourceChildren != null && sourceChildren.size() > 1) {
                    int childCount = sourceChildren.size();
                    for (int k = 0; k < childCount; k++) {
                        if (textNode == sourceChildren.get(k)) {
                            nodeLevel = 0;
                            break;
                        }
                    }
                }
            }
            // Otherwise the level comes from findNodeDepth, and the starting level passed to it
            // depends on the shape of the parent's associated nodes.
            if (nodeLevel == -1) {
                boolean isNestedStructure = false;
                // isNestedStructure holds when the parent is not kind 1 and either its single
                // associated node, or every one of several associated nodes, has exactly one
                // otherNode; a null entry or a different count stops it.
                if (parentNode != null && parentNode.kind != 1 && parentNode.assocNodes != null)
                    if (parentNode.assocNodes.size() == 1) {
                        JalsaLioPoint parentAssoc = (JalsaLioPoint)parentNode.assocNodes.get(0);
                        if (parentAssoc != null && parentAssoc.otherNodes != null && parentAssoc.otherNodes.size() == 1)
                            isNestedStructure = true;
                    } else if (parentNode.assocNodes.size() > 1) {
                        int parentAssocCount = 0;
                        int assocCount = parentNode.assocNodes.size();
                        for (int k = 0; k < assocCount; k++) {
                            JalsaLioPoint assocNode = (JalsaLioPoint)parentNode.assocNodes.get(k);
                            if (assocNode != null && assocNode.otherNodes != null && assocNode.otherNodes.size() == 1)
                                parentAssocCount++;
                        }
                        if (parentAssocCount == parentNode.assocNodes.size())
                            isNestedStructure = true;
                    }
                boolean isDeepNested = false;
                // 仅特定布局再检查上一级节点的嵌套结构
                if (isNestedStructure && layoutName.hashCode() == 1138597563 && parentNode.sourceNode != null && parentNode.sourceNode.kind != 1) {
                    JalsaLioPoint grandParentNode = parentNode.sourceNode;
                    if (grandParentNode.assocNodes != null)
                        if (grandParentNode.assocNodes.size() == 1) {
                            JalsaLioPoint grandParentAssoc = (JalsaLioPoint)grandParentNode.assocNodes.get(0);
                            if (grandParentAssoc != null && grandParentAssoc.otherNodes != null && grandParentAssoc.otherNodes.size() == 1)
                                isDeepNested = true;
                        } else if (grandParentNode.assocNodes.size() > 1) {
                            int grandParentAssocCount = 0;
                            int grandAssocCount = grandParentNode.assocNodes.size();
                            for (int k = 0; k < grandAssocCount; k++) {
                                JalsaLioPoint grandAssocNode = (JalsaLioPoint)grandParentNode.assocNodes.get(k);
                                if (grandAssocNode != null && grandAssocNode.otherNodes != null && grandAssocNode.otherNodes.size() == 1)
                                    grandParentAssocCount++;
                            }
                            if (grandParentAssocCount == parentNode.assocNodes.size())
                                isDeepNested = true;
                        }
                }
                // The starting level of 0, 1 or 2 is added to the found depth; a direct child of
                // the first child searched with start 1 comes back as level 2.
                if (!isNestedStructure)
                    nodeLevel = findNodeDepth(firstChild, textNode, 0);
                else if (isDeepNested)
                    nodeLevel = findNodeDepth(firstChild, textNode, 2);
                else
                    nodeLevel = findNodeDepth(firstChild, textNode, 1);
            }
            // Non-zero level: the child's first paragraph object is appended to the result and set
            // to nodeLevel.
            if (nodeLevel != 0) {
                ParagraphBuffer shapeNode = new ParagraphBuffer();
                shapeNode = (ParagraphBuffer)textNodeParams.get(0);
                textParams.add(shapeNode);
                int shapeIndex = textParams.size() - 1;
                Vector attrList = ((ParagraphBuffer)textNodeParams.get(0)).runAttrs;
                boolean multiSpan = false;
                // multiSpan is true when that first paragraph has more than one run; it decides
                // whether the placeholder marking below is done.
                if (((ParagraphBuffer)textNodeParams.get(0)).runCount > 1)
                    multiSpan = true;
                for (int k = 0; k < attrList.size(); k++)
                    if (SprmUtil.contains((AttributeSet2)attrList.get(k), -304))
                        shape.setChangeFontSize();
                if (multiSpan) {
                    int hashCode = layoutName.hashCode();
                    // For two layout hashes a multi-run paragraph at level 2 or deeper goes one
                    // level further, so 2 becomes 3 and 3 becomes 4.
                    if ((hashCode == -697459260 || hashCode == 1317835835) && nodeLevel >= 2)
                        nodeLevel++;
                    setLevel(textParams, reader, nodeLevel, shapeIndex);
                    applyBullet(textParams, reader, shapeIndex, textType, 0);
                } else {
                    setLevel(textParams, reader, nodeLevel, shapeIndex);
                    applyBullet(textParams, reader, shapeIndex, textType, 0);
                    // The placeholder index is i plus (first child's textCount - 1) plus
                    // nodeOffset; with i=2, textCount 3 and nodeOffset 0 it is 4. setLevelE runs
                    // only if that index exists in textParams, but the index is added to nodeList
                    // either way.
                    if (textNode.placeholder && textNode.placeholderType != null) {
                        int extraOffset = 0;
                        // A first child without paragraphs, or with textCount 0, adds no extra
                        // offset.
                        if (firstChild.textParams != null)
                            extraOffset = (firstChild.textCount == 0) ? (extraOffset) : (firstChild.textCount - 1);
                        if (textParams.size() > i + extraOffset + nodeOffset)
                            reader.sty.setLevelE(((ParagraphBuffer)textParams.get(i + extraOffset + nodeOffset)).paraAttrs, 1);
                        nodeList.add(Integer.valueOf(i + extraOffset + nodeOffset));
                    }
                }
            } else {
                // Level 0 (sibling of the first child): the first paragraph is appended and styled
                // as a top-level paragraph.
                ParagraphBuffer shapeNode = new ParagraphBuffer();
                shapeNode = (ParagraphBuffer)textNodeParams.get(0);
                textParams.add(shapeNode);
                int shapeIndex = textParams.size() - 1;
                // matchesChildTextLayout tests the parent point's presName; a match withholds
                // bullets from placeholder children and from non-placeholder children whose first
                // paragraph has several runs.
                boolean childTextLayout = matchesChildTextLayout(node);
                if (textNode.placeholder && textNode.placeholderType != null) {
                    if (!childTextLayout)
                        applyBullet(textParams, reader, shapeIndex, textType, 0);
                    // In this branch the placeholder index is only i plus nodeOffset, without the
                    // first child's extra paragraph count.
                    if (textParams.size() > i + nodeOffset)
                        reader.sty.setLevelE(((ParagraphBuffer)textParams.get(i + nodeOffset)).paraAttrs, 1);
                    nodeList.add(Integer.valueOf(i + nodeOffset));
                    Vector attrList = ((ParagraphBuffer)textNodeParams.get(0)).runAttrs;
                    if (SprmUtil.contains((AttributeSet2)attrList.get(attrList.size() - 1), -304))
                        shape.setChangeFontSize();
                } else {
                    Vector attrList = ((ParagraphBuffer)textNodeParams.get(0)).runAttrs;
                    boolean multiSpan = false;
                    if (((ParagraphBuffer)textNodeParams.get(0)).runCount > 1)
                        multiSpan = true;
                    for (int k = 0; k < attrList.size(); k++)
                        if (SprmUtil.contains((AttributeSet2)attrList.get(k), -304))
                            shape.setChangeFontSize();
                    if (multiSpan) {
                        setLevel(textParams, reader, 0, shapeIndex);
                        if (hasText && !childTextLayout)
                            applyBullet(textParams, reader, shapeIndex, textType, 0);
                    } else {
                        // A single-run non-placeholder paragraph always gets level 0 and a bullet,
                        // whatever hasText and the child-text match say.
                        setLevel(textParams, reader, 0, shapeIndex);
                        applyBullet(textParams, reader, shapeIndex, textType, 0);
                        if (textNode.placeholder && textNode.placeholderType != null) {
                            if (textParams.size() > i + nodeOffset)
                                reader.sty.setLevelE(((ParagraphBuffer)textParams.get(i + nodeOffset)).paraAttrs, 1);
                            nodeList.add(Integer.valueOf(i + nodeOffset));
                        }
                    }
                }
            }
            // The child's remaining paragraphs follow its first one; those without -622 are set to
            // level -1, and those with it keep the level they already have.
            for (int j = 1; j < textNode.textParams.size(); j++) {
                ParagraphBuffer shapeNode = new ParagraphBuffer();
                shapeNode = (ParagraphBuffer)textNodeParams.get(j);
                textParams.add(shapeNode);
                int shapeIndex = textParams.size() - 1;
                if (!SprmUtil.contains(((ParagraphBuffer)textNode.textParams.get(j)).paraAttrs, -622))
                    setLevel(textParams, reader, -1, shapeIndex);
            }
            if (textNode.textParams.size() > 1)
                nodeOffset = textNode.textParams.size() - 1;
        }
    }

    /**
     * 处理文本类型为28的情况
     * 根据文本类型特殊处理文本构建逻辑
     * @param textParams 文本列表
     * @param node 节点对象
     * @param hasText 是否匹配文本节点
     * @param shape 当前形状对象
     * @param nodeList 节点列表
     * @param reader SlideTextParser读取器
     * @throws Exception 构建过程中的异常
     */
    private void appendShapesAtLevel28(Vector textParams, JalsaLioPoint node, boolean hasText, ShapeObject shape, List nodeList, SlideTextParser reader) throws Exception {
        // Same walk over the children as appendShapes, but nodeOffset adds up the extra paragraphs
        // of all earlier children; children with 3 and then 2 paragraphs take it to 2 and then 3.
        int nodeOffset = 0;
        List childNodes = node.otherNodes;
        int nodeCount = childNodes.size();
        for (int i = 1; i < nodeCount; i++) {
            JalsaLioPoint textNode = (JalsaLioPoint)childNodes.get(i);
            if (textNode.textParams == null)
                continue;
            Vector textNodeParams = textNode.textParams;
            // Before levels are set, runs of the child's first paragraph that lack -304 or -303
            // take that value from the paragraph's last run, which must exist or get(size - 1)
            // throws.
            Vector attrList = ((ParagraphBuffer)textNodeParams.get(0)).runAttrs;
            for (int j = 0; j < attrList.size(); j++) {
                if (!SprmUtil.contains((AttributeSet2)attrList.get(j), -304))
                    if (SprmUtil.contains((AttributeSet2)attrList.get(attrList.size() - 1), -304)) {
                        float fontSize = reader.sty.getAttr304((CellRef)attrList.get(attrList.size() - 1));
                        reader.sty.setAttr304((AttributeSet2)attrList.get(j), fontSize);
                    }
                if (!SprmUtil.contains((AttributeSet2)attrList.get(j), -303))
                    if (SprmUtil.contains((AttributeSet2)attrList.get(attrList.size() - 1), -303)) {
                        Color color = reader.sty.getColor303((CellRef)attrList.get(attrList.size() - 1));
                        reader.sty.setColorValue((AttributeSet2)attrList.get(j), color);
                    }
            }
            JalsaLioPoint firstChild = (JalsaLioPoint)childNodes.get(0);
            int nodeLevel = -1;
            JalsaLioPoint parentNode = firstChild.sourceNode;
            if (parentNode != null) {
                List sourceChildren = parentNode.childNodes;
                if (sourceChildren != null && sourceChildren.size() > 1) {
                    int childCount = sourceChildren.size();
                    for (int k = 0; k < childCount; k++) {
                        if (textNode == sourceChildren.get(k)) {
                            nodeLevel = 0;
                            break;
                        }
                    }
                }
            }
            // Level detection matches appendShapes except that there is no grandparent test, so
            // the starting level is only 0 or 1.
            if (nodeLevel == -1) {
                boolean isNestedStructure = false;
                if (parentNode != null && parentNode.kind != 1 && parentNode.assocNodes != null) {
                    if (parentNode.assocNodes.size() == 1) {
                        JalsaLioPoint parentAssoc = (JalsaLioPoint)parentNode.assocNodes.get(0);
                        if (parentAssoc != null && parentAssoc.otherNodes != null && parentAssoc.otherNodes.size() == 1)
                            isNestedStructure = true;
                    } else if (parentNode.assocNodes.size() > 1) {
                        int parentAssocCount = 0;
                        int assocCount = parentNode.assocNodes.size();
                        for (int k = 0; k < assocCount; k++) {
                            JalsaLioPoint assocNode = (JalsaLioPoint)parentNode.assocNodes.get(k);
                            if (assocNode != null && assocNode.otherNodes != null && assocNode.otherNodes.size() == 1)
                                parentAssocCount++;
                        }
                        if (parentAssocCount == parentNode.assocNodes.size())
                            isNestedStructure = true;
                    }
                }
                if (!isNestedStructure)
                    nodeLevel = findNodeDepth(firstChild, textNode, 0);
                else
                    nodeLevel = findNodeDepth(firstChild, textNode, 1);
            }
            if (nodeLevel != 0) {
                ParagraphBuffer shapeNode = new ParagraphBuffer();
                shapeNode = (ParagraphBuffer)textNodeParams.get(0);
                textParams.add(shapeNode);
                int shapeIndex = textParams.size() - 1;
                boolean multiSpan = false;
                if (((ParagraphBuffer)textNodeParams.get(0)).runCount > 1)
                    multiSpan = true;
                for (int k = 0; k < attrList.size(); k++)
                    if (SprmUtil.contains((AttributeSet2)attrList.get(k), -304))
                        shape.setChangeFontSize();
                // Layouts accepted by usesBullets shift the paragraph level by one, so nodeLevel 1
                // is stored as 2; the bullet level passed on is nodeLevel when hasText and
                // nodeLevel - 1 otherwise.
                setLevel(textParams, reader, usesBullets() ? (nodeLevel + 1) : nodeLevel, shapeIndex);
                if (hasText)
                    applyBullet(textParams, reader, shapeIndex, 28, nodeLevel);
                else
                    applyBullet(textParams, reader, shapeIndex, 28, nodeLevel - 1);
                // Single-run children get setExpanded(true) unless they are placeholders;
                // placeholders are recorded using the first child's textCount offset, as in
                // appendShapes.
                if (!multiSpan) {
                    if (!textNode.placeholder || textNode.placeholderType == null)
                        setParagraphFlag(textParams, reader, true, shapeIndex);
                    if (textNode.placeholder && textNode.placeholderType != null) {
                        int extraOffset = 0;
                        if (firstChild.textParams != null)
                            extraOffset = firstChild.textCount - 1;
                        if (textParams.size() > i + extraOffset + nodeOffset)
                            reader.sty.setLevelE(((ParagraphBuffer)textParams.get(i + extraOffset + nodeOffset)).paraAttrs, 1);
                        nodeList.add(Integer.valueOf(i + extraOffset + nodeOffset));
                    }
                    // The shape is flagged when any run of the first paragraph has -304, and for
                    // single-run children this test is made a second time here.
                    for (int j = 0; j < attrList.size(); j++)
                        if (SprmUtil.contains((AttributeSet2)attrList.get(j), -304))
                            shape.setChangeFontSize();
                }
            } else {
                ParagraphBuffer shapeNode = new ParagraphBuffer();
                shapeNode = (ParagraphBuffer)textNodeParams.get(0);
                textParams.add(shapeNode);
                int shapeIndex = textParams.size() - 1;
                boolean childTextLayout = matchesChildTextLayout(node);
                // Level-0 child: a non-placeholder is set to level 0, and either kind gets a
                // bullet only when hasText is set and the parent's presName is not a child-text
                // match.
                if (!textNode.placeholder || textNode.placeholderType == null) {
                    setLevel(textParams, reader, 0, shapeIndex);
                    if (hasText && !childTextLayout)
                        applyBullet(textParams, reader, shapeIndex, 28, 0);
                    for (int j = 0; j < attrList.size(); j++)
                        if (SprmUtil.contains((AttributeSet2)attrList.get(j), -304))
                            shape.setChangeFontSize();
                } else {
                    if (hasText && !childTextLayout)
                        applyBullet(textParams, reader, shapeIndex, 28, 0);
                    // For placeholders only the last run is tested for -304 before the index i
                    // plus nodeOffset is marked and recorded.
                    if (SprmUtil.contains((AttributeSet2)attrList.get(attrList.size() - 1), -304))
                        shape.setChangeFontSize();
                    if (textParams.size() > i + nodeOffset)
                        reader.sty.setLevelE(((ParagraphBuffer)textParams.get(i + nodeOffset)).paraAttrs, 1);
                    nodeList.add(Integer.valueOf(i + nodeOffset));
                }
            }
            // Extra paragraphs are counted into nodeOffset before they are appended, so later
            // children's placeholder indices move past them.
            if (textNode.textParams != null && textNode.textParams.size() > 1) {
                nodeOffset += textNode.textParams.size() - 1;
                for (int j = 1; j < textNode.textParams.size(); j++) {
                    ParagraphBuffer shapeNode = new ParagraphBuffer();
                    shapeNode = (ParagraphBuffer)textNodeParams.get(j);
                    textParams.add(shapeNode);
                    int shapeIndex = textParams.size() - 1;
                    if (!SprmUtil.contains(((ParagraphBuffer)textNode.textParams.get(j)).paraAttrs, -622))
                        setLevel(textParams, reader, -1, shapeIndex);
                }
            }
        }
    }

    /**
     * 判断当前布局的子节点级别是否需要额外加一
     * 根据布局名称的哈希值判断
     * @return 是否需要额外加一级
     */
    private boolean usesBullets() {
        // Returns true for a fixed set of layoutName hash values; appendShapesAtLevel28 then
        // stores each non-sibling child paragraph one level deeper.
        switch (layoutName.hashCode()) {
            case 1241176289:
            case 968808946:
            case 968808951:
            case 98228354:
            case -1924829995:
            case -1538277183:
            case -1391775923:
                return true;
            default:
                return false;
        }
    }

    /**
     * 判断节点是否匹配文本节点
     * 根据布局名称和节点信息判断是否为文本匹配节点
     * @param point 点对象
     * @param nodeCount 节点数量
     * @return 是否匹配文本节点
     */
    private boolean matchesTextNode(JalsaLioPoint point, int nodeCount) {
        // Each case pairs layoutName hashes with the presName values of the parent point whose
        // child paragraphs get bullets; some cases also need at least two children.
        String layout = this.layoutName;
        String presName = point.presName;
        // 按布局名称的哈希值匹配对应的presName
        switch (layout.hashCode()) {
            // Under this hash a point named desTxMid with one child returns false, and the same
            // point with two children returns true.
            case -2015055468:
                if (("desTx1".equals(presName) || "desTxMid".equals(presName) || "desTxN".equals(presName)) && nodeCount >= 2)
                    return true;
                break;
            case -1538277182:
                if ("rect1ChTx".equals(presName) || "rect2ChTx".equals(presName) || "rect3ChTx".equals(presName)
                        || "rect4ChTx".equals(presName) || "rect5ChTx".equals(presName) || "rect6ChTx".equals(presName)
                        || "rect7ChTx".equals(presName))
                    return true;
                break;
            case -1415880686:
                if ("childRect".equals(presName))
                    return true;
                break;
            case -1345879026:
                if ("child1".equals(presName) || "child2".equals(presName) || "child3".equals(presName) || "child4".equals(presName))
                    return true;
                break;
            case -1244105781:
            case -1005146204:
            case 62794796:
            case 1317835835:
            case 1554659670:
                if ("desTx".equals(presName))
                    return true;
                break;
            case -1244105780:
            case 968808947:
                if ("childNode".equals(presName))
                    return true;
                break;
            case -843297666:
            case 102982483:
                if ("childText".equals(presName))
                    return true;
                break;
            case -843297663:
            case 1554659671:
                if ("descendantText".equals(presName))
                    return true;
                break;
            case -843297662:
                if ("childShp".equals(presName))
                    return true;
                break;
            case -769473960:
                if (("desTx1".equals(presName) || "desTxMid".equals(presName) || "desTxN".equals(presName) || "ChildText".equals(presName))
                        && nodeCount >= 2)
                    return true;
                break;
            case 62794797:
                if ("childNode1".equals(presName) || "childNode2".equals(presName))
                    return true;
                break;
            case 62794799:
                if ("childTextVisible".equals(presName) && nodeCount >= 2)
                    return true;
                break;
            case 98228354:
                if ("gear1ch".equals(presName) || "gear2ch".equals(presName) || "gear3ch".equals(presName))
                    return true;
                break;
            case 212888374:
                if ("Child1".equals(presName) || "Child2".equals(presName) || "Child3".equals(presName) || "Child4".equals(presName)
                        || "Child5".equals(presName) || "Child6".equals(presName) || "Child7".equals(presName))
                    return true;
                break;
            case 860421333:
                if ("Child".equals(presName) && nodeCount >= 2)
                    return true;
                break;
            case 944558271:
                if (("desTx1".equals(presName) || "desTx2".equals(presName) || "desTx3".equals(presName) || "desTx4".equals(presName)
                        || "desTx5".equals(presName) || "desTx6".equals(presName) || "desTx7".equals(presName)) && nodeCount >= 2)
                    return true;
                break;
            case 996680929:
            case 996680931:
                if ("acctBkgd".equals(presName))
                    return true;
                break;
            case 1241176289:
                if ("ChildText".equals(presName) || "FinalChildText".equals(presName))
                    return true;
                break;
            default:
                break;
        }
        // Unknown hashes and names that don't match fall through to false; a null presName never
        // matches because equals is called on the string literals.
        return false;
    }

    /**
     * 从文本节点中移除结束段落运行属性
     * 提取并移除段落的结束运行属性
     * @param textElement 文本元素
     * @return 移除的结束段落运行属性元素
     */
    private Element detachEndParaRPr(Element textElement) {
        // Looks up the endParaRPr child and removes it from textElement before returning it, so
        // the caller gets the element detached from its paragraph.
        Element endParaRPr = textElement.element("endParaRPr");
        textElement.remove(endParaRPr);
        return endParaRPr;
    }

    /**
     * 创建文本运行节点
     * 根据文本内容和样式创建文本运行元素
     * @param text 文本内容
     * @param rPr 运行属性元素
     * @return 创建的文本运行节点
     */
    private Element createTextRun(String text, Element rPr) {
        // The run, its new rPr and its t element all use rPr's namespace; rPr's attributes and,
        // through createCopy, its child elements are put on the new rPr, and the text element
        // follows it in the run.
        Element run = new DefaultElement("r", rPr.getNamespace());

        // 创建运行属性
        Element runProps = new DefaultElement("rPr", run.getNamespace());
        runProps.appendAttributes(rPr);

        // 复制子节点
        List list = rPr.elements();
        // A null or empty child list adds nothing, which leaves the new rPr with attributes only.
        if (list != null) {
            int sz = list.size();
            if (sz > 0) {
                for (int i = 0; i < sz; i++) {
                    runProps.add(((Element)list.get(i)).createCopy());
                }
            }
        }

        run.add(runProps);

        // 创建文本节点
        Element textElement = new DefaultElement("t", run.getNamespace());
        textElement.addText(text);
        run.add(textElement);
        return run;
    }

    /**
     * 创建段落属性节点
     * 创建段落的pPr元素
     * @param namespace 命名空间
     * @return pPr元素
     */
    private Element createPPr(Namespace namespace) {
        return new DefaultElement("pPr", namespace);
    }

    /**
     * 添加编号属性
     * 添加numPr元素到父节点
     * @param ppr 段落属性元素
     * @param withLevel 是否添加ilvl元素
     * @param skipNumId 是否跳过numId
     */
    private void addNumPr(Element ppr, boolean withLevel, boolean skipNumId) {
        // withLevel adds an ilvl element fixed at "0" and skipNumId leaves out the numId marker,
        // so with both off an empty numPr is added.
        Element numPr = new DefaultElement("numPr", ppr.getNamespace());
        if (withLevel) {
            Element ilvl = new DefaultElement("ilvl", numPr.getNamespace());
            ilvl.addAttribute("val", "0");
            numPr.add(ilvl);
        }
        if (!skipNumId)
            numPr.add(createNumId(numPr.getNamespace()));
        ppr.add(numPr);
    }

    /**
     * 创建numId元素
     * @param namespace 命名空间
     * @return numId元素
     */
    private Element createNumId(Namespace namespace) {
        Element numId = new DefaultElement("numId", namespace);
        // The isJalsaLio marker is the only attribute; no val is written.
        numId.addAttribute("isJalsaLio", "1");
        return numId;
    }

    /**
     * 设置段落标志
     * @param textParams 文本列表
     * @param reader SlideTextParser读取器
     * @param value 值
     * @param shapeIndex 形状索引
     */
    private void setParagraphFlag(Vector textParams, SlideTextParser reader, Boolean value, int shapeIndex) {
        // Writes value through setExpanded on the paragraph at shapeIndex, which must be a valid
        // index into textParams.
        ParagraphBuffer shapeNode = (ParagraphBuffer)textParams.get(shapeIndex);
        reader.sty.setExpanded(shapeNode.paraAttrs, value);
    }

    /**
     * 设置级别
     * @param textParams 文本列表
     * @param reader SlideTextParser读取器
     * @param level 级别
     * @param shapeIndex 形状索引
     */
    private void setLevel(Vector textParams, SlideTextParser reader, int level, int shapeIndex) {
        // Shared level setter for every pass: continuation paragraphs are passed -1, and ranked
        // paragraphs 0 or more.
        ParagraphBuffer shapeNode = (ParagraphBuffer)textParams.get(shapeIndex);
        reader.sty.setLevelF(shapeNode.paraAttrs, level);
    }

    /**
     * 设置运行标志
     * @param textParams 文本列表
     * @param reader SlideTextParser读取器
     * @param value 值
     * @param shapeIndex 形状索引
     */
    private void setRunFlag(Vector textParams, SlideTextParser reader, int value, int shapeIndex) {
        // value is narrowed to a byte before it is stored; applyBullet, its only caller here,
        // passes 0.
        ParagraphBuffer shapeNode = (ParagraphBuffer)textParams.get(shapeIndex);
        reader.sty.setFillType(shapeNode.paraAttrs, (byte) value);
    }

    /**
     * 设置缩进级别
     * @param textParams 文本列表
     * @param reader SlideTextParser读取器
     * @param value 缩进值
     * @param shapeIndex 形状索引
     */
    private void setIndentLevel(Vector textParams, SlideTextParser reader, int value, int shapeIndex) {
        // Stores value through setLength; applyBullet passes the indent from the shared
        // BulletSettings.
        ParagraphBuffer shapeNode = (ParagraphBuffer)textParams.get(shapeIndex);
        reader.sty.setLength(shapeNode.paraAttrs, value);
    }

    /**
     * 应用项目符号
     * @param textParams 文本列表
     * @param reader SlideTextParser读取器
     * @param shapeIndex 形状索引
     * @param textType 文本类型（如28）
     * @param bulletLevel 项目符号级别
     */
    private void applyBullet(Vector textParams, SlideTextParser reader, int shapeIndex, int textType, int bulletLevel) {
        // textType 28 does no bullet glyph work: it writes the BulletSettings indent and fill type
        // 0. Any other type applies the reader's bullet to the paragraph using the • character and
        // the default font.
        ParagraphBuffer shapeNode = (ParagraphBuffer)textParams.get(shapeIndex);
        if (textType == 28) {
            BulletSettings bulletSettings = DocProps.getInstance().getBulletSettings();
            // A negative indent triggers initIndent before the value is read, so later calls reuse
            // the value set on the object from DocProps.getInstance().
            if (bulletSettings.getIndent() < 0)
                bulletSettings.initIndent();
            setIndentLevel(textParams, reader, bulletSettings.getIndent(), shapeIndex);
            setRunFlag(textParams, reader, 0, shapeIndex);
        } else {
            reader.applyBullet(shapeNode.paraAttrs);
            // The character sits in a one-element array so mapBulletChars can rewrite it, and
            // chars[0] is read back afterwards for applyBulletChar.
            char[] chars = { Character.toString('•').charAt(0) };
            FormatUtils.mapBulletChars(reader.bullet, chars);
            FormatUtils.applyBulletChar(chars[0], (AttrStyleManager) reader.sty, ColorPalette2.getDefaultFontName(), reader.bulletAttrs);
            if (reader.bullet != null) {
                // Bullets of number type -1 or 23 keep following the font; any other stops
                // following it and loses attribute 106, as in SlideTextParser's own bullets.
                if (reader.bullet.getNumberType() != -1 && reader.bullet.getNumberType() != 23) {
                    reader.bullet.setFollowFont(false);
                    reader.bulletAttrs.removeAttribute(106);
                }
                // Bullet color is applied only when the reader holds a bullet object; without one
                // the paragraph keeps the glyph settings above.
                reader.applyBulletColor(shapeNode.paraAttrs, reader.bullet, reader.bulletAttrs);
            }
        }
    }

    /**
     * 写入项目符号属性
     * @param ppr 段落属性元素
     * @param useNumbering 是否写入编号属性（否则写入项目符号字体和字符）
     */
    private void writeBulletProps(Element ppr, boolean useNumbering) {
        // Numbering mode builds the same numPr, with ilvl "0" and the isJalsaLio numId, that
        // addNumPr(ppr, true, false) produces.
        if (useNumbering) {
            Element numPr = new DefaultElement("numPr", ppr.getNamespace());
            Element ilvl = new DefaultElement("ilvl", numPr.getNamespace());
            ilvl.addAttribute("val", "0");
            numPr.add(ilvl);
            Element numId = new DefaultElement("numId", numPr.getNamespace());
            numId.addAttribute("isJalsaLio", "1");
            numPr.add(numId);
            ppr.add(numPr);
        } else {
            // An existing buFont and buChar are removed first, so one of each is replaced, and the
            // new pair is appended font first, then char, at the end of ppr.
            if (ppr.element("buFont") != null)
                ppr.remove(ppr.element("buFont"));
            Element buFont = new DefaultElement("buFont", ppr.getNamespace());
            // The font attributes are fixed: the default font name from ColorPalette2, pitchFamily
            // 34 and charset 0.
            buFont.addAttribute("typeface", ColorPalette2.getDefaultFontName());
            buFont.addAttribute("pitchFamily", "34");
            buFont.addAttribute("charset", "0");

            if (ppr.element("buChar") != null)
                ppr.remove(ppr.element("buChar"));
            Element buChar = new DefaultElement("buChar", ppr.getNamespace());
            buChar.addAttribute("char", Character.toString('•'));

            ppr.add(buFont);
            ppr.add(buChar);
        }
    }

    /**
     * 判断是否匹配子文本布局
     * 根据布局名称和节点信息判断是否为子文本布局匹配
     * @param point 点对象
     * @return 是否匹配子文本布局
     */
    private boolean matchesChildTextLayout(JalsaLioPoint point) {
        // Uses the same hash-to-presName matching as matchesTextNode with a different set; it is
        // called with the parent point, and a true result withholds bullets from some level-0
        // children in both append passes.
        String layout = this.layoutName;
        String presName = point.presName;
        // 按布局名称的哈希值匹配对应的presName
        switch (layout.hashCode()) {
            case -2058627270:
            case 198847264:
            case 1939950435:
                if ("Child".equals(presName))
                    return true;
                break;
            case -870840130:
                if ("childtext".equals(presName))
                    return true;
                break;
            case -144608893:
                if ("childText_1".equals(presName) || "childText_2".equals(presName) || "childText_3".equals(presName)
                        || "childText_4".equals(presName) || "childText_5".equals(presName) || "childText_6".equals(presName)
                        || "childText_7".equals(presName))
                    return true;
                break;
            case 62794800:
                if ("childNode".equals(presName))
                    return true;
                break;
            case 936720906:
                if ("Childtext1".equals(presName))
                    return true;
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * 判断是否有百分比行间距
     * 检查段落属性中是否有百分比行间距设置
     * @param element 父元素
     * @return 是否有百分比行间距
     */
    private boolean hasLineSpacingPct(Element element) {
        // True only when the full path pPr, lnSpc, spcPct exists; a missing step at any level
        // gives false.
        Element pPr = element.element("pPr");
        if (pPr != null) {
            Element lnSpc = pPr.element("lnSpc");
            if (lnSpc != null) {
                lnSpc = lnSpc.element("spcPct");
                if (lnSpc != null)
                    return true;
            }
        }
        return false;
    }

    /**
     * 判断元素是否包含字体大小
     * 检查元素及其子元素是否包含字体大小属性
     * @param element 父元素
     * @return 是否包含字体大小
     */
    private boolean hasFontSize(Element element) {
        // rPr and endParaRPr are checked for their own sz attribute, and a p through the rPr of
        // each r child; any other element name gives false.
        String type = element.getName();
        if (("endParaRPr").equals(type) || ("rPr").equals(type)) {
            if (element.attributeValue("sz") != null)
                return true;
        }
        else if (("p").equals(type)) {
            List list = element.elements("r");
            if (list != null && list.size() > 0) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    Element rPr = ((Element)list.get(i)).element("rPr");
                    if (rPr != null)
                        if (rPr.attributeValue("sz") != null)
                            return true;
                }
            }
        }
        return false;
    }

    /**
     * 读取元素的字体大小
     * 从元素及其子元素读取字体大小属性
     * @param element 父元素
     * @return 字体大小（sz值除以100再乘2）
     */
    private int readFontSize(Element element) {
        // sz defaults to "2000", and for a p the last run with an sz wins. The result is sz / 100
        // * 2 in integer arithmetic, so 1800 gives 36, 1850 also gives 36 and the default gives
        // 40; a non-numeric sz makes parseInt throw NumberFormatException.
        String type = element.getName();
        String sz = "2000";
        if (("endParaRPr").equals(type) || ("rPr").equals(type)) {
            if (element.attributeValue("sz") != null)
                sz = element.attributeValue("sz");
        }
        else if (("p").equals(type)) {
            List list = element.elements("r");
            if (list != null && list.size() > 0) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    Element rPr = ((Element)list.get(i)).element("rPr");
                    if (rPr.attributeValue("sz") != null)
                        sz = rPr.attributeValue("sz");
                }
            }
        }
        return Integer.parseInt(sz) / 100 * 2;
    }

    /**
     * 递归查找节点在层级结构中的深度
     * @param parent 父节点
     * @param target 目标节点
     * @param currentLevel 当前层级
     * @return 节点深度，如果未找到返回0
     */
    private int findNodeDepth(JalsaLioPoint parent, JalsaLioPoint target, int currentLevel) {
        // Returns the depth of target below parent, or 0 when it is not found; callers handle 0
        // the same way as a sibling of the first child.
        List children = parent.childNodes;
        // A direct child of parent returns currentLevel + 1, so a child found from start 0 is
        // level 1.
        if (children != null && children.size() != 0) {
            int count = children.size();
            for (int i = 0; i < count; i++) {
                JalsaLioPoint point = (JalsaLioPoint)children.get(i);
                if (point == target)
                    return currentLevel + 1;
            }
            // Next, children of parent's siblings (the other childNodes of its sourceNode, when
            // there are at least two) also count as one level down.
            JalsaLioPoint sourceNode = parent.sourceNode;
            if (sourceNode != null) {
                List childNodes = sourceNode.childNodes;
                if (childNodes != null && childNodes.size() > 1) {
                    int size = childNodes.size();
                    for (int i = 0; i < size; i++) {
                        JalsaLioPoint point = (JalsaLioPoint)childNodes.get(i);
                        if (point != parent) {
                            List siblingChildren = point.childNodes;
                            if (siblingChildren != null && siblingChildren.size() != 0) {
                                int count1 = siblingChildren.size();
                                for (int j = 0; j < count1; j++) {
                                    JalsaLioPoint point2 = (JalsaLioPoint)siblingChildren.get(j);
                                    if (point2 == target)
                                        return currentLevel + 1;
                                }
                            }
                        }
                    }
                }
            }
            // Only then does the search go down into each child with currentLevel + 1 and return
            // the first positive result, so a grandchild found from start 0 is level 2.
            int depth = 0;
            int childCount = children.size();
            for (int j = 0; j < childCount; j++) {
                JalsaLioPoint point2 = (JalsaLioPoint)children.get(j);
                depth = findNodeDepth(point2, target, currentLevel + 1);
                if (depth > 0)
                    return depth;
            }
        } else {
            // Parent without children: a sibling equal to target returns currentLevel itself, not
            // currentLevel + 1, so a sibling found at start 0 gives 0.
            JalsaLioPoint sourceNode = parent.sourceNode;
            if (sourceNode != null) {
                List childNodes = sourceNode.childNodes;
                if (childNodes != null && childNodes.size() > 1) {
                    int depth = 0;
                    int size = childNodes.size();
                    for (int k = 0; k < size; k++) {
                        JalsaLioPoint point = (JalsaLioPoint)childNodes.get(k);
                        if (point != parent) {
                            if (point == target)
                                return currentLevel;
                            if (depth > 0)
                                return depth;
                        }
                    }
                    // Then each sibling that has a childNodes list is searched at the same
                    // currentLevel, and the first positive depth is returned.
                    int count1 = childNodes.size();
                    for (int l = 0; l < count1; l++) {
                        JalsaLioPoint point2 = (JalsaLioPoint)childNodes.get(l);
                        if (point2 != parent && point2.childNodes != null) {
                            int i = findNodeDepth(point2, target, currentLevel);
                            if (i > 0)
                                return i;
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * 设置幻灯片上下文
     * @param slideContext 幻灯片上下文
     */
    public void setSlideContext(SlideShapeReader slideContext) {
        // slideContext is a public field, so it can be set through this setter or by direct
        // assignment.
        this.slideContext = slideContext;
    }

    /**
     * 设置布局宿主
     * @param host 布局宿主
     */
    public void setLayoutHost(DrawingReader host) {
        this.layoutHost = host;
    }

    /**
     * 设置形状上下文
     * @param ctx 形状上下文
     */
    public void setShapeContext(DrawingXmlReader ctx) {
        this.shapeContext = ctx;
    }

}
