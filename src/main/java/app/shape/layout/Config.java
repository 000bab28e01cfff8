/*
 * Lays out a leader-style diagram held by a parent solid object and hides everything it does not
 * use. Only the first employee of the parent is kept as the centre node. Every other employee is
 * collapsed to zero bounds and hidden, along with its own employees and their connector nodes. The
 * centre node's employees are then placed around it with a geometry picked by their count: one
 * child, two children, three to six on a ring, or a radial layout from seven up. Last, each child
 * gets a connector node that is sized, rotated and flipped to span the gap between the centre's
 * ellipse and the child's ellipse.
 */
package app.shape.layout;

import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import app.jalsalio.JalsaLioData;
import app.doc.util.TextEditor;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.layout4.JalsaLioLayout2;

/**
 * Holds static layout code only; it has no fields, so each call works purely on the objects and
 * mediator passed in.
 */
public class Config {


    /**
     * 功能描述：隐藏多余的节点，并按子项个数布局中心节点、子项及其连线
     */
    public static void layoutLeaderEmployees(ISolidObject parent, IShapeMediator mediator) {
        // Only employees[0] is laid out as the centre node; a null or empty array, or a null first
        // entry, leaves everything untouched.
        ISolidObject[] employees = parent.getEmployeeObjects();
        if (employees == null || employees.length == 0 || employees[0] == null)
            return;

        final int n = employees.length;
        // Starts at index 1, so every employee except the centre node is hidden with zero bounds
        // and no selection drawing.
        for (int i = 1; i < n; i++) {
            if (employees[i] != null) {
                employees[i].setBoundsByLayout(0, 0, 0, 0);
                employees[i].setHide(1);
                employees[i].setDrawSelectFlag(false);

                //结束编辑状态
                if (employees[i].isEditing() && employees[i].getDataByPointer() instanceof JalsaLioData) {
                    // An employee still being edited has its active editor's view told to stop
                    // editing, so no editor stays open on a shape that is now hidden.
                    JalsaLioData data = (JalsaLioData) employees[i].getDataByPointer();
                    TextEditor editor = data.activeEditor();
                    if (editor != null) {
                        IShapeMediator sMediator = editor.getTextComponent().getMediator();
                        if (sMediator != null && sMediator.getView() != null)
                            sMediator.getView().stopEdit();
                    }
                }

                // The hidden employee's own employees are collapsed the same way, one level deep.
                ISolidObject[] employees2 = employees[i].getEmployeeObjects();
                if (employees2 != null) {
                    for (int j = 0; j < employees2.length; j++) {
                        if (employees2[j] != null) {
                            employees2[j].setBoundsByLayout(0, 0, 0, 0);
                            employees2[j].setHide(1);
                            employees2[j].setDrawSelectFlag(false);

                            //结束编辑状态
                            if (employees2[j].isEditing() && employees2[j].getDataByPointer() instanceof JalsaLioData) {
                                JalsaLioData data = (JalsaLioData) employees2[j].getDataByPointer();
                                TextEditor editor = data.activeEditor();
                                if (editor != null) {
                                    IShapeMediator sMediator = editor.getTextComponent().getMediator();
                                    if (sMediator != null && sMediator.getView() != null)
                                        sMediator.getView().stopEdit();
                                }
                            }

                            // Each grandchild's connector is looked up under the parent and hidden
                            // too, so no line is left pointing at a hidden shape.
                            ISolidObject node = JalsaLioLayout2.findChildByTarget((JalsaLioShape) parent, employees2[j], false, false);
                            if (node != null) {
                                node.setBoundsByLayout(0, 0, 0, 0);
                                node.setHide(1);
                                node.setDrawSelectFlag(false);

                                //结束编辑状态
                                if (node.isEditing() && node.getDataByPointer() instanceof JalsaLioData) {
                                    JalsaLioData data = (JalsaLioData) node.getDataByPointer();
                                    TextEditor editor = data.activeEditor();
                                    if (editor != null) {
                                        IShapeMediator sMediator = editor.getTextComponent().getMediator();
                                        if (sMediator != null && sMediator.getView() != null)
                                            sMediator.getView().stopEdit();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }


        final ISolidObject leadnode = employees[0];
        ISolidObject[] son = leadnode.getEmployeeObjects();
        int sonLength = 0;
        // A null or empty child array leaves sonLength at 0, which selects the no-children branch
        // below.
        if (son != null && son.length != 0)
            sonLength = son.length;



        //shapeObject 的bounds
        float x = parent.getX();
        float y = parent.getY();
        float width = parent.getWidth();
        float height = parent.getHeight();
        float minHW = width < height ? width : height;
        //以宽高中较小的为基准值进行各个子项布局
        float r = minHW;
        float deltX = (width - r) / 2;
        float deltY = (height - r) / 2;
        // Both arrays hold two floats per child: vals[i*2], vals[i*2+1] are size factors later
        // multiplied by the radius, places[i*2], places[i*2+1] are a distance factor and an angle
        // factor.
        float[] vals = new float[sonLength * 2];
        float[] places = new float[sonLength * 2];
        final boolean leftToRight = parent.isLayoutFromLeftToRight();
        boolean hasRotation = false;
        //取出原始值
        for (int i = 0; i < sonLength; i++) {
            vals[i * 2] = getShapeX(son[i]);
            vals[i * 2 + 1] = getShapeY(son[i]);
            float rotation = getShapeWidth(son[i]);
            float r2 = getShapeHeight(son[i]);
            // When getShapeWidth and getShapeHeight of a child are both 0, places come from
            // getHeightRatio then getWidthRatio; otherwise the two values are used directly and
            // hasRotation becomes true, which is only read by the radial branch.
            if (rotation == 0 && r2 == 0) {
                places[i * 2] = getHeightRatio(son[i]);
                places[i * 2 + 1] = getWidthRatio(son[i]);
            } else {
                places[i * 2] = rotation;
                places[i * 2 + 1] = r2;
                hasRotation = true;
            }
        }
        //重新设置leadNode bounds
        if (sonLength == 0) {//如果没有子项，则将leadNode设置为假设有子项的位置
            // With no children, the centre node is sized as r times its size factors, each capped
            // at the parent's side.
            float w = r * getShapeX(leadnode);
            float h = r * getShapeY(leadnode);
            if (w >= width) w = width;
            if (h >= height) h = height;

            // getShapeWidth and getShapeHeight act as offset factors scaled by r from the centred
            // square's corner.
            float offx = x + deltX + getShapeWidth(leadnode) * r;
            float offy =y + deltY + getShapeHeight(leadnode) * r;

            // This and the next checks push the node back inside the parent: left and top edges
            // first, then right and bottom, so a node larger than the parent ends flush with its
            // right or bottom edge.
            if (offx < x)
                offx = x;
            if (offx + w > x + width)
                offx = x + width - w;
            if (offy < y)
                offy = y;
            if (offy + h > y + height)
                offy = y + height - h;

            leadnode.setBoundsByLayout(offx, offy, w, h);
        }else if (sonLength == 1) {//如果只有一个子项则在中间
            // One child: r is height/2.4, capped at width; e.g. width 300, height 240 gives r 100
            // and deltX 100.
            r = height / 2.4f;

            if (r > width) r = width;
            deltX = (width - r) / 2;

            float w = r * getShapeX(leadnode);
            float h = r * getShapeY(leadnode);
            if (w >= width) w = width;
            if (h >= height) h = height;

            float offx = x + deltX + getShapeWidth(leadnode) * r;
            // The centre node is anchored to the parent's bottom edge, then moved by its offset
            // factor.
            float offy = y + height - h + getShapeHeight(leadnode) * r;

            if (offx < x)
                offx = x;
            if (offx + w > x + width)
                offx = x + width - w;
            if (offy < y)
                offy = y;
            if (offy + h > y + height)
                offy = y + height - h;

            leadnode.setBoundsByLayout(offx, offy, w, h);
            
            if (son[0] != null) {
				// 设置子节点bounds
				float start = -90; //起始角度
				// The child's angle starts at -90 degrees (straight up, since y grows downward)
				// and adds places[1]*180 degrees.
				float px = places[0], py = places[1] * 180;
				float midX = x + width / 2f;
				float midY = y + height / 2f;
				// The child's distance from the parent centre is (height/2 - r/2) times places[0];
				// with height 240, r 100 and places 1,0 the child centre lands 70 above the
				// middle.
				float cx = (float) (midX + ((height / 2f) - (r / 2f)) * px * Math.cos((start + py) / 180f * Math.PI));
				float cy = (float) (midY + ((height / 2f) - (r / 2f)) * px * Math.sin((start + py) / 180f * Math.PI));
				float w1 = vals[0] * r;
				float h1 = vals[1] * r;
				if (w1 >= width) w1 = width;
				if (h1 >= height) h1 = height;
				// sony carries the x centre and sonx the y centre; bounds are set from the centre
				// minus half the size.
				float sony = cx;
				float sonx = cy;
				son[0].setBoundsByLayout(sony - w1/2, sonx - h1/2, w1, h1);
			}
        } else if (sonLength == 2) {//考虑三个元素
            // Two children: r is height/3.8; the first child is placed from -90 degrees, the
            // second from +90, each turned by its angle factor times 90.
            r = height / 3.8f;
            if (r > width) r = width;
            deltX = (width - r) / 2;

            float midX = x + width / 2f;
            float midY = y + height / 2f;

            float start = -90; //起始角度
            float px = places[0], py = places[1] * 90;
            float cx = (float) (midX + ((height / 2f) - (r / 2f)) * px * Math.cos((start + py) / 180f * Math.PI));
            float cy = (float) (midY + ((height / 2f) - (r / 2f)) * px * Math.sin((start + py) / 180f * Math.PI));
            float w = vals[0] * r;
            float h = vals[1] * r;
            if (w >= width) w = width;
            if (h >= height) h = height;
            float sony = cx;
            float sonx = cy;
            if (son[0] != null) son[0].setBoundsByLayout(sony - w/2, sonx - h/2, w, h);

            // Adding 180 puts the second child opposite the first before its own offset is
            // applied.
            start += 180; //第二个子项的起始角度
            px = places[2];
            py = places[3] * 90;
            cx = (float) (midX + ((height / 2f) - (r / 2f)) * px * Math.cos((start + py) / 180f * Math.PI));
            cy = (float) (midY + ((height / 2f) - (r / 2f)) * px * Math.sin((start + py) / 180f * Math.PI));
            w = vals[2] * r;
            h = vals[3] * r;
            if (w >= width) w = width;
            if (h >= height) h = height;
            sony = cx;
            sonx = cy;
            if (son[1] != null) son[1].setBoundsByLayout(sony - w/2, sonx - h/2, w, h);

            float w0 = r * getShapeX(leadnode);
            float h0 = r * getShapeY(leadnode);
            if (w0 >= width) w0 = width;
            if (h0 >= height) h0 = height;

            // Here the centre node is centred in the whole parent, not in the r-square, before its
            // offset factor is added.
            float offx = x + (width - w0) / 2 + getShapeWidth(leadnode) * r;
            float offy = y + (height - h0) / 2 + getShapeHeight(leadnode) * r;

            if (offx < x)
                offx = x;
            if (offx + w0 > x + width)
                offx = x + width - w0;
            if (offy < y)
                offy = y;
            if (offy + h0 > y + height)
                offy = y + height - h0;

            leadnode.setBoundsByLayout(offx, offy, w0, h0);
        } else if (sonLength < 7) {
            float midR = minHW;
            // For 3, 5 and 6 children, midR is first fitted to height and midR times a fixed
            // factor is the width needed; if that overflows, midR is fitted to width instead and
            // the figure is centred vertically. E.g. 3 children, width 200, height 310: midR 100
            // needs 342.38, so midR becomes about 58.4 and deltY about 64.5.
            if (sonLength == 3) {
                midR = height / 3.1f;
                deltX = (width - midR * 3.4238f) / 2;
                deltY = 0;
                if (deltX < 0) {
                    midR = width / 3.4238f;
                    deltY = (height - midR * 3.1f) / 2;
                    deltX = 0;
                }
            } else if (sonLength == 4) {
                // Four children use a centred square of the smaller side and set midR to a 3.8th
                // of it.
                midR = width < height ? width : height;

                deltX = (width - midR) / 2;
                deltY = (height - midR) / 2;

                midR = (float) (midR / 3.8);
            } else if (sonLength == 5) {
                midR = height / 3.5326f;
                deltX = (width - midR * 3.6629f) / 2;
                deltY = 0;
                if (deltX < 0) {
                    midR = width / 3.6629f;
                    deltY = (height - midR * 3.5326f) / 2;
                    deltX = 0;
                }
            } else if (sonLength == 6) {
                midR = height / 3.8f;
                deltX = (width - midR * 3.4284f) / 2;
                deltY = 0;
                if (deltX < 0) {
                    midR = width / 3.4284f;
                    deltY = (height - midR * 3.8f) / 2;
                    deltX = 0;
                }
            }
            r = midR;

            //树形图中点
            float scx = x + width / 2;
            // The ring centre is horizontally centred and sits 1.9*midR below the top offset.
            float scy = y + deltY + 1.9f * midR;
            for (int i = 0; i < sonLength; i++) {
                if (son[i] == null)
                    continue;

                float start; //起始角度，按整数均分
                // Start angles split 360 evenly from the top, clockwise when leftToRight and
                // counter-clockwise otherwise; e.g. 4 children give -90, 0, 90, 180, or -90, -180,
                // -270, -360. The angle factor adds up to 180/sonLength degrees.
                float px = places[i * 2], py = places[i * 2 + 1] * 180 / (float) sonLength;
                if (leftToRight)
                    start = i * 360 / sonLength - 90;
                else
                    start = -i * 360 / sonLength - 90;

                // Children sit 1.4*midR times their distance factor from the ring centre.
                float cx = (float) (scx + 1.4f * midR * px * Math.cos((start + py) / 180f * Math.PI));
                float cy = (float) (scy + 1.4f * midR * px * Math.sin((start + py) / 180f * Math.PI));
                float w1 = vals[i * 2] * midR;
                float h1 = vals[i * 2 + 1] * midR;
                if (w1 >= width) w1 = width;
                if (h1 >= height) h1 = height;
                // The child centre is then clamped so a midR-wide square around it stays inside
                // the parent, independent of the child's own w1 and h1.
                float sony = cx;
                float sonx = cy;

                //确保位于当前形状的区域内
                if (sony - (midR / 2) < x)
                    sony = x + midR / 2;
                else if (sony + (midR / 2) > x + width)
                    sony = x + width - midR / 2;

                if (sonx - (midR / 2) < y)
                    sonx = y + midR / 2;
                else if (sonx + (midR / 2) > y + height)
                    sonx = y + height - midR / 2;

                son[i].setBoundsByLayout(sony - w1/2, sonx - h1/2, w1, h1);
            }

            float w0 = midR * getShapeX(leadnode);
            float h0 = midR * getShapeY(leadnode);
            if (w0 >= width) w0 = width;
            if (h0 >= height) h0 = height;

            // The centre node is centred on the ring centre, shifted by its offset factors times
            // midR.
            float offx = scx + midR * getShapeWidth(leadnode) - w0 / 2;
            float offy = scy + midR * getShapeHeight(leadnode) - h0 / 2;

            if (offx < x)
                offx = x;
            if (offx + w0 > x + width)
                offx = x + width - w0;
            if (offy < y)
                offy = y;
            if (offy + h0 > y + height)
                offy = y + height - h0;

            leadnode.setBoundsByLayout(offx, offy, w0, h0);
        } else {//大于等于7个项目
            //使用辐射形
            float angle = parent.isLayoutFromLeftToRight() ? (360) : (-360);
            
            // Seven or more children go to layoutRadial with a full turn and a half-step of
            // angle/2/sonLength, e.g. 22.5 degrees for 8 children clockwise.
            layoutRadial(parent, vals, places, hasRotation ? 1 : 0, 0, 0f, angle, 0.3F, son, 1f, angle / 2 / sonLength);

            // r is recovered by dividing the first child's width by its size factor, then enlarged
            // as the count grows; e.g. r 60 with 10 children gives 75, with 15 children 120.
            r = son[0].getWidth()/getShapeX(son[0]);
            if (sonLength > 14) {
                r = 2 * r;
            } else if (sonLength > 12) {
                r /= 0.6f;
            } else if (sonLength > 10) {
                r /= 0.7f;
            } else if (sonLength > 8) {
                r /= 0.8f;
            } else if (sonLength > 6) {
                r /= 0.9f;
            }

            float w8 = r * getShapeX(leadnode);
            float h8 = r * getShapeY(leadnode);
            if (w8 >= width) w8 = width;
            if (h8 >= height) h8 = height;

            float offx = (x + width / 2 + r * getShapeWidth(leadnode)) - (w8 / 2);
            float offy = (y + height / 2 + r * getShapeHeight(leadnode)) - (h8 / 2);

            if (offx < x)
                offx = x;
            if (offx + w8 > x + width)
                offx = x + width - w8;
            if (offy < y)
                offy = y;
            if (offy + h8 > y + height)
                offy = y + height - h8;

            leadnode.setBoundsByLayout(offx, offy, w8, h8);
        }

        //连接线的高度
        float horiDist = 0.36f * r;

        //重置中心节点的旋转与显示状态
        setObjectRotation(leadnode, 0);
        ((ShapeObject) leadnode).setTextScale(0);
        // The centre node is unhidden and resized to its content before its final bounds are read
        // for the connectors.
        leadnode.setHide(0);
        leadnode.setDrawSelectFlag(true);
        leadnode.resetContentSize(mediator);

        // w0 and h0 are the centre node's half sizes; x0, y0 its centre.
        float w0 = leadnode.getWidth() / 2;
        float h0 = leadnode.getHeight() / 2;
        float x0 = leadnode.getX() + w0;
        float y0 = leadnode.getY() + h0;

        // min0 and min1 are the squared semi-axes of the ellipse inscribed in the centre node.
        float min0 = w0 * w0;
        float min1 = h0 * h0;

        //设置中心节点与各子项之间的连线
        for (int i = 0; i < sonLength; i++) {

            if (son[i] == null)
                continue;

            // Only a child with a connector under the parent gets one laid out; the child itself
            // is reset either way.
            ISolidObject node = JalsaLioLayout2.findChildByTarget((JalsaLioShape) parent, son[i], false, false);
            if (node != null) {
                float x1 = son[i].getX() + son[i].getWidth() / 2;
                float y1 = son[i].getY() + son[i].getHeight() / 2;

                // The value returned by distance is used as the connector's angle in degrees.
                float angle = (float) distance(x0, y0, x1, y1);
                setObjectRotation(node, angle);

                float min2 = son[i].getWidth() * son[i].getWidth() / 4;
                float min3 = son[i].getHeight() * son[i].getHeight() / 4;

                float radA = (float) Math.sin((angle * Math.PI) / 180);
                float radB = (float) Math.cos((angle * Math.PI) / 180);

                radA *= radA;
                radB *= radB;

                // temp and temp2 are each ellipse's radius along that angle, from r = ab /
                // sqrt(a²sin² + b²cos²); e.g. a centre node with half sizes 50 and 30 at angle 0
                // gives temp 50.
                float temp = (float) Math.sqrt((min0 * min1) / ((min0 * radA) + (min1 * radB)));
                float temp2 = (float) Math.sqrt((min2 * min3) / ((min2 * radA) + (min3 * radB)));

                float b = (float) Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));
                // length is the gap between the two ellipse edges along the centre line; it turns
                // negative when the shapes overlap.
                float length = b - temp - temp2;

                float tw = x0 + (temp + ((length) / 2)) * (float) Math.cos((angle * Math.PI) / 180);
                float th = y0 + (temp + ((length) / 2)) * (float) Math.sin((angle * Math.PI) / 180);

                float horiOffSet = 0.3f;
                float verticalOffSet = 0.5f;

                // The connector box is 0.6*|length| wide and horiDist high, shifted left by
                // 0.3*|length| and up by half horiDist so its centre is the gap's midpoint.
                tw = tw - (Math.abs(length) * horiOffSet);
                th = th - (verticalOffSet * horiDist);

                float lw = (Math.abs(length)) * 0.60f;
                // horiDist is 0.36 of the r left by whichever branch ran, e.g. r 100 gives a
                // 36-high connector.
                float lh = horiDist;

                float angleX = getShapeX(node);
                float angleY = getShapeY(node);

                IBaseShape shape = node.getShapeByPointer();
                // The connector is flipped horizontally when its own flag asks for it or when the
                // shapes overlap.
                boolean hori = node.isHorizontalFlip() || length < 0;
                if (shape != null && shape.isHorizonFlip() != hori)
                    shape.setHorizonFlip(hori);
                // The box is scaled by the connector's size factors about its centre; e.g. lw 100
                // and factor 0.8 gives width 80 moved right by 10.
                node.setBoundsByLayout(tw + (lw * (1 - angleX) / 2), th + (lh * (1 - angleY) / 2), lw * angleX, lh * angleY);
                layoutObjectBounds(node, x, y, width, height, false);
                node.setHide(0);
                node.setDrawSelectFlag(true);
                // After normalising to 0..360, connectors turned strictly between 90 and 270
                // degrees get text scale 180, all others 0, so their text is not shown upside
                // down.
                angle = node.getRotateAngle();
                if (angle < 0)
                    angle += 360;
                if (angle >= 0 && angle < 45)
                    ((ShapeObject) node).setTextScale(0);
                else if (angle > 90 && angle < 270)
                    ((ShapeObject) node).setTextScale(180);
                else
                    ((ShapeObject) node).setTextScale(0);
            }

            //重置子项
            setObjectRotation(son[i], 0);
            ((ShapeObject) son[i]).setTextScale(0);
            // Each child ends unrotated, visible, selectable and resized to its content.
            son[i].setHide(0);
            son[i].setDrawSelectFlag(true);
            son[i].resetContentSize(mediator);
        }
    }
}
