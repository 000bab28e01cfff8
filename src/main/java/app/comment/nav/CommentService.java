/*
 * Declares the operations a comment provider offers to a text editor: finding comment objects by
 * wp position, by range, by index or by matching text, and painting them into a layout with
 * bounds, x and y offsets and a zoom factor. It also marks one comment as focused and attaches the
 * provider to or detaches it from a TextEditor. Every lookup returns ISolidObject values, singly
 * or as arrays.
 */
package app.comment.nav;

import java.awt.Graphics;

import emo.interfaces.graphics.ISolidObject;

import app.doc.util.TextEditor;
import app.doc.model.DocumentModel;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;

/**
 * 批注服务
 */
public interface CommentService {
    /**
     * 根据wp位置获取 批注ISolidObject
     */
    ISolidObject getObjectAt(TextEditor editor, long start, long end);

    /**
     * 返回批注ISolidObject[]
     */
    ISolidObject[] getAllObjects();

    /**
     * 获取区域间 批注
     * 
     * @param start wp
     * @param end wp
     */
    ISolidObject[] getObjectsInRange(long start, long end);

    public int getIndex(long start);

    /**
     * 根据text匹配批注信息
     * 
     * @param searchText 查找文本
     */
    ISolidObject[] getObjectsByText(String searchText);

    /**
     * 绘制批注
     */
    void paint(Graphics g, long start, long end, TextEditor editor, DocumentModel host, Bounds bounds,
            LayoutNode layout, float xOffset, float yOffset, float zoomFactor);

    /**
     * 设置当前焦点批注
     */
    void setHighlight(long start, long end, boolean focus);

    void attach(TextEditor editor);

    int getCount(long start);

    void detach(TextEditor editor);

    void insert(TextEditor editor, long no, long gap);
}
