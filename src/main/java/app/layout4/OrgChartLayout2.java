package app.layout4;

import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.shape.ShapeObject;
import app.shape.connector.PresetShape;
import app.jalsalio.style.PresetGeometry;
import app.shape.JalsaLioShape;
import app.jalsalio.JalsaLioData;
import game.commonkit.DlgUtility;
import emo.interfaces.graphics.SolidContentInterface;
import app.shape.line.CurveLine;
import app.shape.edit.ShapeMover;
import java.awt.geom.Rectangle2D;
import game.commonkit.CellAttributes3;
import emo.doors.AttrTable;
import app.shape.connector.ConnectorShape2;
import app.jalsalio.style.ConnectorPainter;
import java.util.Vector;
import game.commonkit.ShapeObjectUtils;
import java.awt.Shape;
import app.doc.util.TextEditor;

/**
 * 组织结构图布局
 */
// Layout routines that position org-chart employee shapes, their first child and their assistant.
// Arranges up to four child objects inside a parent shape in a fixed layout chosen by their count.
/**
 * Lays out an org-chart object's employees inside its own bounds. Shows at most three employees
 * and hides everything the chosen template has no slot for.
 *
 * Lays out the children of an org-chart node in one of three shapes: a single child, exactly two
 * children, or three or more. Each branch works in two passes. First it fills a box for every
 * laid-out node and positions those boxes. Then it shrinks each node and its dependants into
 * fractional sub-rectangles of the box it was given.
 */
// Layout routines for hanging and type-based employee arrangements.
/**
 * Lays out an org chart below one parent node using fixed proportion tables, one set per child
 * count from 1 to 7, mirrored for right-to-left layout.
 *
 * 员工布局 (职员布局使用定宽或者定高进行线性布局)
 *
 * Org Chart Layout 2
 *
 * 组织结构图布局算法：助手图层布局、嵌套层级布局与径向布局。
 *
 * 该类用于管理结构图的布局。
 *
 * Static ring layouts for a parent's direct children; each child's first own child, when present,
 * is the arc connector drawn from that node to the next one round the ring.
 *
 * 使用径向重新布局
 *
 * Lays out up to 7 employee shapes of a group as arc segments of one shared ring; every segment
 * gets the same square cell and differs only in its start/end angles and its text rectangle.
 *
 * Lays out a cycle-style org chart: the first employee is the centre shape, its own employees sit
 * around it, and every other top-level employee is hidden with size zero. Children are placed
 * before the centre in most branches, and connectors are placed last because they read the final
 * bounds of both ends.
 *
 * Static helper that places a parent's employees, their first employee and up to two assistants
 * inside the parent's bounds. Positions and sizes come from fixed fractions of a drawing area with
 * a 1 : 0.77 aspect ratio. Every object is measured from the parent's own x/y, so the parent's
 * bounds must already be final when this runs.
 *
 * Lays out one first-level entry of the org chart: the entry at index 0 becomes the head, up to
 * seven of its children are placed around it, their children are grouped near them, and connectors
 * are drawn from the head to each child and from each child to its own children. All other entries
 * and anything past the seventh child are hidden.
 *
 * 组织结构图第二版请求,效果：上下级处于两个不同的同心圆上，上级处在内圈，下级处于外圈
 *
 */
public class OrgChartLayout2 {

    /** 下属框的自定义文字区域（left, top, right, bottom），各次布局共用 */
    private static int[] customTextRect = {0, 0, 21600, 21600};

    /** 布局组织结构图（二级结构） */
    public static void layoutTwoLevels(ISolidObject co, IShapeMediator medi) {
        ISolidObject[] ts = co.getEmployeeObjects();
        if (ts == null || ts.length == 0 || ts[0] == null) return;
        int size = ts.length;
        float x = co.getX();
        float y = co.getY();
        float w = co.getWidth();
        float h = co.getHeight();
        float[] hwr = new float[size * 2];
        float[] nxyr = new float[size * 8];
        // 第一步：调整所有框的总宽度（总高度）、左右（上下）上组件的相对位置
        boolean mirror = co.isLayoutFromLeftToRight();
        for (int i = 0; i < size; i++) {
            ISolidObject cur = ts[i];
            float curSize = getShapeX(cur);
            // Each superior box is centred at 0.2 of its cell when mirrored and at 0.8 otherwise,
            // taking 0.4 of the cell scaled by getShapeX. Example: size 1 when mirrored gives a
            // range of 0 to 0.4.
            float curLeft = mirror ? 0.2f - 0.4f * curSize / 2 : 0.8f - 0.4f * curSize / 2;
            float curRight = mirror ? 0.2f + 0.4f * curSize / 2 : 0.8f + 0.4f * curSize / 2;
            ISolidObject[] subts = cur.getEmployeeObjects();
            ISolidObject subt = (subts != null && subts.length != 0) ? subts[0] : null;//下属
            float subtSize = getShapeX(subt);
            // A subordinate box spans 0.8 of the cell, centred on the side opposite its superior.
            // With no subordinate, the box takes the superior's range, so cl and cr come from the
            // superior alone.
            float subtLeft = subt == null ? curLeft : (mirror ? 0.6f - 0.8f * subtSize / 2 : 0.4f - 0.8f * subtSize / 2);
            float subtRight = subt == null ? curRight : (mirror ? 0.6f + 0.8f * subtSize / 2 : 0.4f + 0.8f * subtSize / 2);
            float cl = Math.min(curLeft, subtLeft);
            float cr = Math.max(curRight, subtRight);
            // The cell width is the union of both boxes. The nxyr offsets are fractions of that
            // union, so slot 0/1 is the superior's left/right, 4/5 is the subordinate's, and 2/3
            // and 6/7 are the matching tops and bottoms.
            hwr[i * 2] = cr - cl;
            nxyr[i * 8 + 0] = (curLeft - cl) / (cr - cl);
            nxyr[i * 8 + 1] = (curRight - cl) / (cr - cl);
            nxyr[i * 8 + 4] = (subtLeft - cl) / (cr - cl);
            nxyr[i * 8 + 5] = (subtRight - cl) / (cr - cl);

            float curHeight = getShapeY(cur);
            // The superior's height is 4/7 of the cell times getShapeY, and the subordinate's is
            // the full cell height. Both are centred at 0.5.
            float curTop = 0.5f - 2 / 7.0f * curHeight;
            float curBottom = 0.5f + 2 / 7.0f * curHeight;
            float subtHeight = getShapeY(subt);
            float subtTop = subt == null ? curTop : 0.5f - 1 / 2.0f * subtHeight;
            float subtBottom = subt == null ? curBottom : 0.5f + 1 / 2.0f * subtHeight;
            float ct = Math.min(curTop, subtTop);
            float cb = Math.max(curBottom, subtBottom);
            hwr[i * 2 + 1] = cb - ct;
            nxyr[i * 8 + 2] = (curTop - ct) / (cb - ct);
            nxyr[i * 8 + 3] = (curBottom - ct) / (cb - ct);
            nxyr[i * 8 + 6] = (subtTop - ct) / (cb - ct);
            nxyr[i * 8 + 7] = (subtBottom - ct) / (cb - ct);
        }
        float tscale = 0.7f;

        // The width passed to layoutLinear comes from the container height divided by tscale.
        // Example: h=70 gives fw=100.
        float fw = h / tscale;
        float xsapce = 0.05f;

        // 第二步：布局所有框的位置
        layoutLinear(ts, x, y, w, h, tscale, xsapce, 0, hwr, null, mirror ? 0 : 1, 1, fw);

        // 第三步：设置上级框的位置
        int[] textRect = customTextRect;
        // customTextRect is a static array shared by every call. It is reset here so values left
        // over from the previous layout do not carry into this one, and concurrent layouts would
        // overwrite each other's values.
        textRect[0] = textRect[1] = 0;
        textRect[2] = textRect[3] = 21600;
        for (int i = 0; i < size; i++) {
            ISolidObject cur = ts[i];
            float curX = cur.getX();
            float curY = cur.getY();
            float curW = cur.getWidth();
            float curH = cur.getHeight();
            // layoutLinear has set cur to the whole cell. Here it shrinks to the superior's part,
            // using the cell bounds read before this call.
            cur.setBoundsByLayout(curX + curW * nxyr[i * 8 + 0], curY + curH * nxyr[i * 8 + 2], curW * (nxyr[i * 8 + 1] - nxyr[i * 8 + 0]), curH * (nxyr[i * 8 + 3] - nxyr[i * 8 + 2]));
            setObjectRotation(cur, 0);
            ((ShapeObject) cur).setTextScale(0);
            layoutObjectBounds(cur, x, y, w, h, false);
            cur.resetContentSize(medi);
            cur.setHide(0);
            cur.setDrawSelectFlag(true);

            // 第四步：设置下属框的位置、形状和文字区域
            ISolidObject[] subts = cur.getEmployeeObjects();
            ISolidObject subt = (subts != null && subts.length != 0) ? subts[0] : null;//下属
            if (subt == null) continue;
            // The subordinate is placed using the cell bounds read before cur was shrunk. Reading
            // cur again here would give the superior's smaller box.
            float subtX = curX + curW * nxyr[i * 8 + 4];
            float subtY = curY + curH * nxyr[i * 8 + 6];
            float subtW = curW * (nxyr[i * 8 + 5] - nxyr[i * 8 + 4]);
            float subtH = curH * (nxyr[i * 8 + 7] - nxyr[i * 8 + 6]);
            subt.setBoundsByLayout(subtX, subtY, subtW, subtH);
            IBaseShape subtTemp = subt.getShapeByPointer();
            if (subtTemp != null) {
                int subtType = subtTemp.getType();
                // The shape type is only switched when the user has not changed it. Type 66 is
                // used when not mirrored and type 13 when mirrored. The pointer is re-read
                // afterwards because changeType can replace the shape object.
                if (!subt.isChangeShapeTypeSM() && !mirror && subtType != 66) {
                    subt.changeType(66);
                    subt.setShapeTypeSM(66);
                    subtTemp = subt.getShapeByPointer();
                } else if (!subt.isChangeShapeTypeSM() && mirror && subtType != 13) {
                    subt.changeType(13);
                    subt.setShapeTypeSM(13);
                    subtTemp = subt.getShapeByPointer();
                }
                // Mirrored assistant shapes keep adj 0 at or above 10800 (half of 21600) and
                // others keep it at or below 10800. Example: subtH=20, subtW=100 gives
                // 20/2/100*21600=2160, so 19440 when mirrored and 2160 otherwise.
                if (mirror) subtTemp.setAdj(0, Math.max((int) (21600 - subtH / 2 / subtW * 21600), 10800));
                else subtTemp.setAdj(0, Math.min((int) (subtH / 2 / subtW * 21600), 10800));
                subtTemp.setAdj(1, 3240);
            }
            if (mirror) {
                textRect[0] = 5400;
                // The text area's right edge is pulled in by half the box height scaled by tscale,
                // so the text keeps clear of the pointed end. When the box is taller than wide,
                // the divisor subtH/subtW caps that inset. Example: subtW=100, subtH=20 and
                // tscale=0.7 give (100-7)/100*21600*1.1 ≈ 22097.
                textRect[2] = (int) (21600 * ((subtW - subtH * tscale / 2 / ((subtW > subtH ? 1 : subtH / subtW))) / subtW) * 1.1f);
            } else {
                // This mirrors the right-edge inset onto the left edge. Example: subtW=100,
                // subtH=20 gives 7/100*21600*1.1 ≈ 1663.
                textRect[0] = (int) (21600 * (subtH * tscale / 2 / ((subtW > subtH ? 1 : subtH / subtW)) / subtW) * 1.1f);
                textRect[2] = 16200;
            }
            textRect[1] = 3240;
            textRect[3] = 18360;
            subt.setCustomizedTextRect(textRect);

            setObjectRotation(subt, 0);
            ((ShapeObject) subt).setTextScale(0);
            layoutObjectBounds(subt, x, y, w, h, false);
            subt.resetContentSize(medi);
            subt.setHide(0);
            subt.setDrawSelectFlag(true);
        }
    }

    /** 布局带助理的树形组织结构图 */
    public static void layoutAssistantTree(ISolidObject co, IShapeMediator medi) {
        ISolidObject[] ts = co.getEmployeeObjects();
        if (ts == null || ts.length == 0 || ts[0] == null) return;
        int size = ts.length;
        float x = co.getX();
        float y = co.getY();
        float w = co.getWidth();
        float h = co.getHeight();
        // 第一步：调整所有框的总宽度（总高度）、左右（上下）上组件的相对位置
        int leafSize = 0;
        for (int i = 0; i < size; i++) {
            ISolidObject[] subts = ts[i].getEmployeeObjects();
            // Each top box counts one slot for itself plus one for each subordinate. A null
            // employee list counts as 1. This must match the order in which xuHao is advanced
            // below.
            leafSize += subts == null ? 1 : subts.length + 1;
        }
        float[] hwr = new float[leafSize * 2];
        float[] nxyr = new float[leafSize * 12];
        ISolidObject[] tts = new ISolidObject[leafSize];
        float[] ang = new float[leafSize];
        boolean mirror = co.isLayoutFromLeftToRight();
        int xuHao = 0;
        for (int i = 0; i < size; i++) {
            ISolidObject cur = ts[i];
            tts[xuHao] = cur;
            // The arc angle per slot starts at -0.3369+0.05. A further -0.35764498 is added when
            // the box has subordinates. A subordinate gets double that step unless it is the last
            // one.
            ang[xuHao] = -0.3369f;
            ang[xuHao] += 0.05f;

            ISolidObject[] subts = cur.getEmployeeObjects();//下属
            int subtsSize = (subts == null ? 0 : subts.length);
            if (subtsSize > 0) ang[xuHao] += -0.35764498f;

            float curSize = getShapeX(cur);
            float curLeft = mirror ? 0.6458f - 0.7084f * curSize / 2 : 0.3542f - 0.7084f * curSize / 2;
            float curRight = mirror ? 0.6458f + 0.7084f * curSize / 2 : 0.3542f + 0.7084f * curSize / 2;
            // getAssistObjects() is indexed without a null or length check. Every top-level box
            // must have at least one assistant entry, even if that entry is null.
            ISolidObject subt = cur.getAssistObjects()[0];
            float subtSize = getShapeX(subt);
            float subtLeft = mirror ? 0.33155f - 0.6631f * subtSize / 2 : 0.66845f - 0.6631f * subtSize / 2;
            float subtRight = mirror ? 0.33155f + 0.6631f * subtSize / 2 : 0.66845f + 0.6631f * subtSize / 2;
            // The cell bounds always include 0 or 1 horizontally, and always include the range
            // 0.5639 to 1 vertically. This reserves room on the side where the branch continues.
            float cl = Math.min(mirror ? 0 : 1, Math.min(curLeft, subtLeft));
            float cr = Math.max(mirror ? 0 : 1, Math.max(curRight, subtRight));
            hwr[xuHao * 2] = cr - cl;
            nxyr[xuHao * 12 + 0] = (curLeft - cl) / (cr - cl);
            nxyr[xuHao * 12 + 1] = (curRight - cl) / (cr - cl);
            nxyr[xuHao * 12 + 4] = (subtLeft - cl) / (cr - cl);
            nxyr[xuHao * 12 + 5] = (subtRight - cl) / (cr - cl);

            float curHeight = getShapeY(cur);
            float curTop = 0.2281f - 0.4562f * curHeight / 2;
            float curBottom = 0.2281f + 0.4562f * curHeight / 2;
            float subtHeight = getShapeY(subt);
            float subtTop = 0.5639f - 0.33062166f * subtHeight / 2;
            float subtBottom = 0.5639f + 0.33062166f * subtHeight / 2;
            float ct = Math.min(0.5639f, Math.min(curTop, subtTop));
            float cb = Math.max(1f, Math.max(curBottom, subtBottom));
            hwr[xuHao * 2 + 1] = cb - ct;
            nxyr[xuHao * 12 + 2] = (curTop - ct) / (cb - ct);
            nxyr[xuHao * 12 + 3] = (curBottom - ct) / (cb - ct);
            nxyr[xuHao * 12 + 6] = (subtTop - ct) / (cb - ct);
            nxyr[xuHao * 12 + 7] = (subtBottom - ct) / (cb - ct);

            xuHao++;
            for (int j = 0; j < subtsSize; j++) {
                ISolidObject curSubt = subts[j];
                tts[xuHao] = curSubt;
                ang[xuHao] = -0.35764498f;
                if (j != subtsSize - 1) ang[xuHao] += -0.35764498f;
                ang[xuHao] += 0.05f;
                float curSubtSize = getShapeX(curSubt);
                float curSubtLeft = mirror ? 0.2893f - 0.5786f * curSubtSize / 2 : 0.71070004f - 0.5786f * curSubtSize / 2;
                float curSubtRight = mirror ? 0.2893f + 0.5786f * curSubtSize / 2 : 0.71070004f + 0.5786f * curSubtSize / 2;
                // The defaults 0 and 1 make a missing assistant or missing lower subordinate
                // stretch the union to the full cell. The fractions then stay relative to 0 to 1.
                float lowSubt1Size = 0, lowSubt1Left = 0, lowSubt1Right = 1;
                float lowSubt2Size = 0, lowSubt2Left = 0, lowSubt2Right = 1;
                //它的助理
                ISolidObject[] lowSubtsTemp = curSubt.getAssistObjects();
                if (lowSubtsTemp != null) {
                    ISolidObject lowSubt1 = lowSubtsTemp.length > 0 ? lowSubtsTemp[0] : null;
                    if (lowSubt1 != null) {
                        lowSubt1Size = getShapeX(lowSubt1);
                        lowSubt1Left = 0.5f - 0.3249f * lowSubt1Size / 2;
                        lowSubt1Right = 0.5f + 0.3249f * lowSubt1Size / 2;
                    }
                }
                //它的下属
                lowSubtsTemp = curSubt.getEmployeeObjects();
                if (lowSubtsTemp != null) {
                    ISolidObject lowSubt2 = lowSubtsTemp.length > 0 ? lowSubtsTemp[0] : null;
                    if (lowSubt2 != null) {
                        lowSubt2Size = getShapeX(lowSubt2);
                        lowSubt2Left = mirror ? 0.71070004f - 0.5786f * lowSubt2Size / 2 : 0.2893f - 0.5786f * lowSubt2Size / 2;
                        lowSubt2Right = mirror ? 0.71070004f + 0.5786f * lowSubt2Size / 2 : 0.2893f + 0.5786f * lowSubt2Size / 2;
                    }
                }
                float cl2 = Math.min(lowSubt2Left, Math.min(curSubtLeft, lowSubt1Left));
                float cr2 = Math.max(lowSubt2Right, Math.max(curSubtRight, lowSubt1Right));
                // The widths and heights of subordinate cells are scaled by 1.0593749 and 0.8772
                // before arc layout. The nxyr fractions are left unscaled.
                hwr[xuHao * 2 + 0] = (cr2 - cl2) * 1.0593749f;
                nxyr[xuHao * 12 + 0] = (curSubtLeft - cl2) / (cr2 - cl2);
                nxyr[xuHao * 12 + 1] = (curSubtRight - cl2) / (cr2 - cl2);
                nxyr[xuHao * 12 + 4] = (lowSubt1Left - cl2) / (cr2 - cl2);
                nxyr[xuHao * 12 + 5] = (lowSubt1Right - cl2) / (cr2 - cl2);
                nxyr[xuHao * 12 + 8] = (lowSubt2Left - cl2) / (cr2 - cl2);
                nxyr[xuHao * 12 + 9] = (lowSubt2Right - cl2) / (cr2 - cl2);

                float curSubtHeight = getShapeY(curSubt);
                float curSubtTop = 0.7874f - 0.4252f * curSubtHeight / 2;
                float curSubtBottom = 0.7874f + 0.4252f * curSubtHeight / 2;

                float lowSubt1Height = 0, lowSubt1Top = 0, lowSubt1Bottom = 1;
                float lowSubt2Height = 0, lowSubt2Top = 0, lowSubt2Bottom = 1;

                lowSubtsTemp = curSubt.getAssistObjects();//助理
                if (lowSubtsTemp != null) {
                    ISolidObject lowSubt1 = lowSubtsTemp.length > 0 ? lowSubtsTemp[0] : null;
                    if (lowSubt1 != null) {
                        lowSubt1Height = getShapeY(lowSubt1);
                        lowSubt1Top = 0.5f - 0.19675945f * lowSubt1Height / 2;
                        lowSubt1Bottom = 0.5f + 0.19675945f * lowSubt1Height / 2;
                    }
                }

                lowSubtsTemp = curSubt.getEmployeeObjects();//下属
                if (lowSubtsTemp != null) {
                    ISolidObject lowSubt2 = lowSubtsTemp.length > 0 ? lowSubtsTemp[0] : null;
                    if (lowSubt2 != null) {
                        lowSubt2Height = getShapeY(lowSubt2);
                        lowSubt2Top = 0.2126f - 0.4252f * lowSubt2Height / 2;
                        lowSubt2Bottom = 0.2126f + 0.4252f * lowSubt2Height / 2;
                    }
                }

                float ct2 = Math.min(lowSubt2Top, Math.min(curSubtTop, lowSubt1Top));
                float cb2 = Math.max(lowSubt2Bottom, Math.max(curSubtBottom, lowSubt1Bottom));
                hwr[xuHao * 2 + 1] = (cb2 - ct2) * 0.8772f;
                nxyr[xuHao * 12 + 2] = (curSubtTop - ct2) / (cb2 - ct2);
                nxyr[xuHao * 12 + 3] = (curSubtBottom - ct2) / (cb2 - ct2);
                nxyr[xuHao * 12 + 6] = (lowSubt1Top - ct2) / (cb2 - ct2);
                nxyr[xuHao * 12 + 7] = (lowSubt1Bottom - ct2) / (cb2 - ct2);
                nxyr[xuHao * 12 + 10] = (lowSubt2Top - ct2) / (cb2 - ct2);
                nxyr[xuHao * 12 + 11] = (lowSubt2Bottom - ct2) / (cb2 - ct2);
                xuHao++;
            }
        }

        // 第二步：布局所有框的位置
        layoutArc(tts, x, y, w, h, 2.0056157f, ang, 0, hwr, null, mirror ? 0 : 1, 1, -1);

        // 第三步：设置所有的框的位置、形状和文字区域
        xuHao = 0;
        // 框保持 2.07 的宽高比，面积为所分区域的 ls 倍
        float ls = 0.5f;
        for (int i = 0; i < size; i++) {
            ISolidObject cur = ts[i];
            float curX = cur.getX();
            float curY = cur.getY();
            float curW = cur.getWidth();
            float curH = cur.getHeight();
            float curLeft = curX + curW * nxyr[xuHao * 12 + 0];
            float curWidth = curW * (nxyr[xuHao * 12 + 1] - nxyr[xuHao * 12 + 0]);
            float curTop = curY + curH * nxyr[xuHao * 12 + 2];
            float curHeight = curH * (nxyr[xuHao * 12 + 3] - nxyr[xuHao * 12 + 2]);
            float curCenterX = curLeft + curWidth / 2;
            float curCenterY = curTop + curHeight / 2;
            // Each box is rebuilt around its centre with an aspect ratio of 2.07 and ls times the
            // slot's area. Example: a slot of 207 by 100 with ls 0.5 gives hc ≈ 70.7 and wc ≈
            // 146.4.
            float hc = (float) Math.sqrt(curWidth * curHeight / 2.07f * ls);
            float wc = hc * 2.07f;
            cur.setBoundsByLayout(curCenterX - wc / 2, curCenterY - hc / 2, wc, hc);
            layoutObjectBounds(cur, x, y, w, h, false);
            // Boxes on the arc are rotated 295 degrees when mirrored and 65 degrees otherwise.
            // Assistants are set back to 0.
            setObjectRotation(cur, mirror ? 295 : 65);
            ((ShapeObject) cur).setTextScale(0);
            cur.resetContentSize(medi);
            cur.setHide(0);
            cur.setDrawSelectFlag(true);


            ISolidObject subt = cur.getAssistObjects()[0];//助理
            if (subt != null) {
                float subtX = curX + curW * nxyr[xuHao * 12 + 4];
                float subtY = curY + curH * nxyr[xuHao * 12 + 6];
                float subtW = curW * (nxyr[xuHao * 12 + 5] - nxyr[xuHao * 12 + 4]);
                float subtH = curH * (nxyr[xuHao * 12 + 7] - nxyr[xuHao * 12 + 6]);
                subt.setBoundsByLayout(subtX, subtY, subtW, subtH);
                layoutObjectBounds(subt, x, y, w, h, false);
                setObjectRotation(subt, 0);
                subt.setHide(0);
                subt.setDrawSelectFlag(true);
            }
            xuHao++;

            ISolidObject[] subts = cur.getEmployeeObjects();//下属
            int subtsSize = (subts == null ? 0 : subts.length);
            for (int j = 0; j < subtsSize; j++) {
                ISolidObject curSubt = subts[j];

                float curSubtX = curSubt.getX();
                float curSubtY = curSubt.getY();
                float curSubtW = curSubt.getWidth();
                float curSubtH = curSubt.getHeight();
                float curSubtLeft = curSubtX + curSubtW * nxyr[xuHao * 12 + 0];
                float curSubtWidth = curSubtW * (nxyr[xuHao * 12 + 1] - nxyr[xuHao * 12 + 0]);
                float curSubtTop = curSubtY + curSubtH * nxyr[xuHao * 12 + 2];
                float curSubtHeight = curSubtH * (nxyr[xuHao * 12 + 3] - nxyr[xuHao * 12 + 2]);
                float curSubtCenterX = curSubtLeft + curSubtWidth / 2;
                float curSubtCenterY = curSubtTop + curSubtHeight / 2;
                hc = (float) Math.sqrt(curSubtWidth * curSubtHeight / 2.07f * ls);
                wc = hc * 2.07f;
                curSubt.setBoundsByLayout(curSubtCenterX - wc / 2, curSubtCenterY - hc / 2, wc, hc);
                layoutObjectBounds(curSubt, x, y, w, h, false);
                setObjectRotation(curSubt, mirror ? 295 : 65);
                ((ShapeObject) curSubt).setTextScale(0);
                curSubt.resetContentSize(medi);
                curSubt.setHide(0);
                curSubt.setDrawSelectFlag(true);
                // xuHao moves on past this subordinate before its children are placed, so the
                // children read that subordinate's slot as xuHao*12-12.
                xuHao++;

                //它的助理
                ISolidObject[] lowSubtsTemp = curSubt.getAssistObjects();
                if (lowSubtsTemp != null) {
                    ISolidObject setSubt = lowSubtsTemp.length > 0 ? lowSubtsTemp[0] : null;
                    if (setSubt != null) {
                        float setSubtX = curSubtX + curSubtW * nxyr[xuHao * 12 - 12 + 4];
                        float setSubtY = curSubtY + curSubtH * nxyr[xuHao * 12 - 12 + 6];
                        float setSubtW = curSubtW * (nxyr[xuHao * 12 - 12 + 5] - nxyr[xuHao * 12 - 12 + 4]);
                        float setSubtH = curSubtH * (nxyr[xuHao * 12 - 12 + 7] - nxyr[xuHao * 12 - 12 + 6]);
                        setSubt.setBoundsByLayout(setSubtX, setSubtY, setSubtW, setSubtH);
                        layoutObjectBounds(setSubt, x, y, w, h, false);
                        setObjectRotation(setSubt, 0);
                        setSubt.setHide(0);
                        setSubt.setDrawSelectFlag(true);
                    }
                }
                //它的下属
                lowSubtsTemp = curSubt.getEmployeeObjects();
                if (lowSubtsTemp != null) {
                    ISolidObject setSubt = lowSubtsTemp.length > 0 ? lowSubtsTemp[0] : null;
                    if (setSubt != null) {
                        float setSubtX = curSubtX + curSubtW * nxyr[xuHao * 12 - 12 + 8];
                        float setSubtY = curSubtY + curSubtH * nxyr[xuHao * 12 - 12 + 10];
                        float setSubtW = curSubtW * (nxyr[xuHao * 12 - 12 + 9] - nxyr[xuHao * 12 - 12 + 8]);
                        float setSubtH = curSubtH * (nxyr[xuHao * 12 - 12 + 11] - nxyr[xuHao * 12 - 12 + 10]);
                        float setSubtCenterX = setSubtX + setSubtW / 2;
                        float setSubtCenterY = setSubtY + setSubtH / 2;
                        hc = (float) Math.sqrt(setSubtW * setSubtH / 2.07f * ls);
                        wc = hc * 2.07f;
                        setSubt.setBoundsByLayout(setSubtCenterX - wc / 2, setSubtCenterY - hc / 2, wc, hc);
                        layoutObjectBounds(setSubt, x, y, w, h, false);
                        setObjectRotation(setSubt, mirror ? 295 : 65);
                        ((ShapeObject) setSubt).setTextScale(0);
                        setSubt.resetContentSize(medi);
                        setSubt.setHide(0);
                        setSubt.setDrawSelectFlag(true);

                        // 隐藏该下属的助理
                        ISolidObject[] assistants2 = setSubt.getAssistObjects();
                        if (assistants2 != null && assistants2.length > 0) {
                            // The subordinate's own assistant is collapsed to zero size, hidden,
                            // and made unselectable, so it draws nothing in this layout.
                            assistants2[0].setBoundsByLayout(0, 0, 0, 0);
                            assistants2[0].setHide(1);
                            assistants2[0].setDrawSelectFlag(false);
                        }
                    }
                }
            }

        }
    }

	/**
	 * Lays out employees in a row across the frame, even-indexed ones in an upper band and
	 * odd-indexed ones in a lower band, with each one's first child in the middle band; the first
	 * assistant is centred over the frame.
	 */
	public static void layoutHorizontalTree(ISolidObject jalsalio_data, IShapeMediator shape_mediator) {
		final ISolidObject[] list = jalsalio_data.getEmployeeObjects();
        // An empty list or a null first entry gives count 0; later entries are not null-checked,
        // so one null past index 0 fails on its first dereference.
        final int count = (list != null && list.length != 0 && list[0] != null) ? list.length : 0;
        final float x = jalsalio_data.getX();
        final float y = jalsalio_data.getY();
        final float w = jalsalio_data.getWidth();
        final float h = jalsalio_data.getHeight();
        // Two floats per item (relative width, relative height of its cell) and eight per item:
        // [0..3] are the item's left, right, top and bottom and [4..7] the child's, all as
        // fractions of that cell.
        final float[] array_2DAtomParams = new float[count * 2];
        final float[] array_Child_PosnParams = new float[count * 8];
        float gap = h * 0.1f;
        float totalScale = 0.0f;
        for (int i = 0; i < count; ++i) {
            final ISolidObject obj = list[i];
            final float width = getShapeX(obj);
            // Scales below 1 count as 1, so shrinking one shape never makes the others wider;
            // three items at scale 1 give totalScale 3.
            totalScale += ((width < 1.0) ? 1.0f : width);
        }
        // totalScale is 0 only when count is 0, and then the division gives infinity, which is
        // harmless because no loop below runs.
        final float unitWidth = w * 0.9f / totalScale;
        // The gap, which sizes the child, never exceeds one unit width, so the child never grows
        // wider than its parent's unit.
        if (gap > unitWidth) {
            gap = unitWidth;
        }
        for (int i = 0; i < count; ++i) {
            final ISolidObject obj = list[i];
            final float width = getShapeX(obj);
            final float min_child_scale = 0.5f - width / 2.0f;
            final float max_child_scale = 0.5f + width / 2.0f;
            final ISolidObject[] cObjs = obj.getEmployeeObjects();
			final ISolidObject child = (cObjs != null && cObjs.length != 0) ? cObjs[0] : null;
            final float childScaleX = getShapeX(child);
            // The child is centred at 0.5 and is gap/unitWidth * childScaleX units wide; with gap
            // equal to unitWidth and childScaleX 1 it spans 0 to 1.
            float min_scale_child = (min_child_scale + max_child_scale) / 2.0f - gap / unitWidth * childScaleX / 2.0f;
            float max_scale_child = (min_child_scale + max_child_scale) / 2.0f + gap / unitWidth * childScaleX / 2.0f;
            float min_bound = min_child_scale;
            float max_bound = max_child_scale;
            min_bound = Math.min(min_bound, min_scale_child);
            max_bound = Math.max(max_bound, max_scale_child);
            // Clamping to [0, 1] keeps a small item from shrinking its cell, so all cells keep at
            // least the nominal unit width.
            min_bound = Math.min(min_bound, 0.0f);
            max_bound = Math.max(max_bound, 1.0f);
            array_2DAtomParams[i * 2] = max_bound - min_bound;
            // Normalising by the bound span gives fractions in [0, 1]; e.g. width 2 gives bounds
            // -0.5 to 1.5 and a left of 0.
            array_Child_PosnParams[i * 8] = (min_child_scale - min_bound) / (max_bound - min_bound);
            array_Child_PosnParams[i * 8 + 1] = (max_child_scale - min_bound) / (max_bound - min_bound);
            array_Child_PosnParams[i * 8 + 4] = (min_scale_child - min_bound) / (max_bound - min_bound);
            array_Child_PosnParams[i * 8 + 5] = (max_scale_child - min_bound) / (max_bound - min_bound);
            float min_scale;
            float max_scale;
            // Even items sit in the upper row, odd items in the lower row
            if (i % 2 == 0) {
                final float scaleY = getShapeY(obj);
                min_scale = 0.2f - 0.4f * scaleY / 2.0f;
                max_scale = 0.2f + 0.4f * scaleY / 2.0f;
                final float childScaleY = getShapeY(child);
                min_scale_child = 0.5f - gap / h * childScaleY / 2.0f;
                max_scale_child = 0.5f + gap / h * childScaleY / 2.0f;
                min_bound = Math.min(min_scale, min_scale_child);
                max_bound = Math.max(max_scale, max_scale_child);
                // The bound is forced to reach 1 so an upper-row cell always spans down past the
                // middle band, keeping both rows on the same vertical scale.
                min_bound = Math.min(min_bound, 0.6f);
                max_bound = Math.max(max_bound, 1.0f);
            }
            else {
                final float scaleY = getShapeY(obj);
                min_scale = 0.8f - 0.4f * scaleY / 2.0f;
                max_scale = 0.8f + 0.4f * scaleY / 2.0f;
                final float childScaleY = getShapeY(child);
                min_scale_child = 0.5f - gap / h * childScaleY / 2.0f;
                max_scale_child = 0.5f + gap / h * childScaleY / 2.0f;
                min_bound = Math.min(min_scale, min_scale_child);
                max_bound = Math.max(max_scale, max_scale_child);
                // A lower-row cell is forced to start at 0 and reach at least 0.4, matching the
                // upper row's frame from the other side.
                min_bound = Math.min(min_bound, 0.0f);
                max_bound = Math.max(max_bound, 0.4f);
            }
            array_2DAtomParams[i * 2 + 1] = max_bound - min_bound;
            array_Child_PosnParams[i * 8 + 2] = (min_scale - min_bound) / (max_bound - min_bound);
            array_Child_PosnParams[i * 8 + 3] = (max_scale - min_bound) / (max_bound - min_bound);
            array_Child_PosnParams[i * 8 + 6] = (min_scale_child - min_bound) / (max_bound - min_bound);
            array_Child_PosnParams[i * 8 + 7] = (max_scale_child - min_bound) / (max_bound - min_bound);
        }
        final float start_x = -1.0f;
        final float offsetStep = 0.05f;
        if (count > 0) {
            final boolean leftToRight = jalsalio_data.isLayoutFromLeftToRight();
            // Right-to-left shifts the start by a tenth of the width so the 90% wide strip sits at
            // the right edge instead of the left.
            layoutLinear(list, leftToRight ? x : (x + w * 0.1f), y, w * 0.9f, h, start_x, offsetStep, 0.0f, array_2DAtomParams, null, leftToRight ? 0 : 1, 1, -1.0f);
        }
        float minX = Float.MAX_VALUE;
        // Float.MIN_VALUE is the smallest positive float, not the most negative; this start works
        // only because every right edge seen is above it.
        float maxX = Float.MIN_VALUE;
        for (int j = 0; j < count; ++j) {
            final ISolidObject obj2 = list[j];
            final float objX = obj2.getX();
            final float objY = obj2.getY();
            final float objW = obj2.getWidth();
            final float objH = obj2.getHeight();
            // The cell bounds layoutLinear assigned are mapped back to the item's own rectangle
            // through the stored fractions.
            final float left = objX + objW * array_Child_PosnParams[j * 8];
            final float width = objW * (array_Child_PosnParams[j * 8 + 1] - array_Child_PosnParams[j * 8]);
            final float top = objY + objH * array_Child_PosnParams[j * 8 + 2];
            final float height = objH * (array_Child_PosnParams[j * 8 + 3] - array_Child_PosnParams[j * 8 + 2]);
            minX = Math.min(left, minX);
            maxX = Math.max(left + width, maxX);
            obj2.setBoundsByLayout(left, top, width, height);
            setObjectRotation(obj2, 0.0f);
            ((ShapeObject)obj2).setTextScale(0.0f);
            final ISolidObject[] array_Children = obj2.getEmployeeObjects();
			final ISolidObject child_2 = (array_Children != null && array_Children.length != 0) ? array_Children[0] : null;
            if (child_2 != null) {
                final float childLeft = objX + objW * array_Child_PosnParams[j * 8 + 4];
                final float childWidth = objW * (array_Child_PosnParams[j * 8 + 5] - array_Child_PosnParams[j * 8 + 4]);
                final float childTop = objY + objH * array_Child_PosnParams[j * 8 + 6];
                final float childHeight = objH * (array_Child_PosnParams[j * 8 + 7] - array_Child_PosnParams[j * 8 + 6]);
                minX = Math.min(childLeft, minX);
                maxX = Math.max(childLeft + childWidth, maxX);
                child_2.setBoundsByLayout(childLeft, childTop, childWidth, childHeight);
                setObjectRotation(child_2, 0.0f);
            }
        }
        // Only the first assistant is placed; any others are left as they are.
        final ISolidObject[] assistants = jalsalio_data.getAssistObjects();
        if (assistants != null && assistants.length > 0) {
            final ISolidObject asst = assistants[0];
            final float scaleX = getShapeX(asst);
            final float scaleY = getShapeY(asst);
            float assistW = w * scaleX;
            if (assistW > w) {
                assistW = w;
            }
            // The assistant is 40% of the frame height times its scale, capped at the full height,
            // and sits in the centre.
            float assistH = h * 0.4f * scaleY;
            if (assistH > h) {
                assistH = h;
            }
            final float assistX = x + (w - assistW) / 2.0f;
            final float assistY = y + (h - assistH) / 2.0f;
            minX = Math.min(assistX, minX);
            maxX = Math.max(assistX + assistW, maxX);
            asst.setBoundsByLayout(assistX, assistY, assistW, assistH);
            setObjectRotation(asst, jalsalio_data.isLayoutFromLeftToRight() ? 0 : 180);
            final IBaseShape shape = asst.getShapeByPointer();
            if (shape != null) {
                // Adjust 0 is in 21600-unit shape coordinates and depends on height over width:
                // assistH/assistW 1 gives 21600 - 10800 = 10800, and it is never below 10800.
                shape.setAdj(0, Math.max((int)(21600.0f - assistH / 2.0f / assistW * 21600.0f), 10800));
                shape.setAdj(1, 5292);
            }
        }
        // Shift everything so the occupied span is centred horizontally
        final float offsetX = x + w / 2.0f - (minX + maxX) / 2.0f;
        // The centring shift must come before layoutObjectBounds so the frame clamp sees the final
        // positions.
        for (int k = 0; k < count; ++k) {
            final ISolidObject obj3 = list[k];
            obj3.setBoundsByLayout(obj3.getX() + offsetX, obj3.getY(), obj3.getWidth(), obj3.getHeight());
            layoutObjectBounds(obj3, x, y, w, h, false);
            obj3.resetContentSize(shape_mediator);
            obj3.setHide(0);
            obj3.setDrawSelectFlag(true);
            final ISolidObject[] emps = obj3.getEmployeeObjects();
			final ISolidObject first_emp = (emps != null && emps.length != 0) ? emps[0] : null;
            if (first_emp != null) {
                first_emp.setBoundsByLayout(first_emp.getX() + offsetX, first_emp.getY(), first_emp.getWidth(), first_emp.getHeight());
                layoutObjectBounds(first_emp, x, y, w, h, false);
                first_emp.resetContentSize(shape_mediator);
                first_emp.setHide(0);
                first_emp.setDrawSelectFlag(true);
            }
        }
        // The assistant does not get resetContentSize, unlike the employees and their first
        // children.
        if (assistants != null && assistants.length > 0) {
            final ISolidObject assist = assistants[0];
            assist.setBoundsByLayout(assist.getX() + offsetX, assist.getY(), assist.getWidth(), assist.getHeight());
            layoutObjectBounds(assist, x, y, w, h, false);
            assist.setHide(0);
            assist.setDrawSelectFlag(true);
        }
	}

	/**
	 * Lays out employees across a row, each with its first child offset beside it; without any
	 * children it is a plain row. Fonts shrink until every row fits.
	 */
	public static void layoutTiered(ISolidObject jalsalio_data, IShapeMediator shape_mediator) {
		ISolidObject[] list = jalsalio_data.getEmployeeObjects();
        if (list == null || list.length == 0 || list[0] == null) {
            return;
        }
        final int count = list.length;
        final float x = jalsalio_data.getX();
        final float y = jalsalio_data.getY();
        final float w = jalsalio_data.getWidth();
        final float h = jalsalio_data.getHeight();
        final boolean leftToRight = jalsalio_data.isLayoutFromLeftToRight();
        boolean hasEmps = false;
        // Any one employee with children switches the whole layout to the two-tier path.
        for (int i = 0; i < count; ++i) {
            final ISolidObject[] emps = list[i].getEmployeeObjects();
            if (emps != null && emps.length > 0) {
                hasEmps = true;
                break;
            }
        }
        if (!hasEmps) {
            final float[] array_2DAtomParams = new float[count * 2];
            for (int j = 0; j < count; ++j) {
                final ISolidObject obj2 = list[j];
                array_2DAtomParams[j * 2] = getShapeX(obj2);
                array_2DAtomParams[j * 2 + 1] = getShapeY(obj2);
            }
            layoutLinear(list, x, y, w, h, 0.4f, -0.1f, 0.0f, array_2DAtomParams, null, leftToRight ? 0 : 1, 1, -1.0f);
            for (int j = 0; j < count; ++j) {
                final ISolidObject obj2 = list[j];
                setObjectRotation(obj2, 0.0f);
                ((ShapeObject)obj2).setTextScale(0.0f);
                layoutObjectBounds(obj2, x, y, w, h, false);
                obj2.resetContentSize(shape_mediator);
                obj2.setHide(0);
                obj2.setDrawSelectFlag(true);
            }
        }
        else {
            final float[] array_2DAtomParams = new float[count * 2];
            final float[] array_Child_PosnParams = new float[count * 8];
            for (int i = 0; i < count; ++i) {
                final ISolidObject obj = list[i];
                final float scaleX = getShapeX(obj);
                final ISolidObject[] array_Children = list[i].getEmployeeObjects();
                float childScaleX;
                if (array_Children != null && array_Children.length > 0 && array_Children[0] != null) {
                    childScaleX = getShapeX(array_Children[0]);
                }
                else {
                    childScaleX = 1.0f;
                }
                final float left = 0.5f - 1.0f * scaleX / 2.0f;
                final float right = 0.5f + 1.0f * scaleX / 2.0f;
                // The child is 0.8 units wide per scale and sits at 0.4 left to right or 0.6 right
                // to left, so it hangs off the side nearest the reading start.
                final float childLeft = leftToRight ? (0.4f - 0.8f * childScaleX / 2.0f) : (0.6f - 0.8f * childScaleX / 2.0f);
                final float childRight = leftToRight ? (0.4f + 0.8f * childScaleX / 2.0f) : (0.6f + 0.8f * childScaleX / 2.0f);
                final float minX = Math.min(left, childLeft);
                final float maxX = Math.max(right, childRight);
                array_2DAtomParams[i * 2] = maxX - minX;
                array_Child_PosnParams[i * 8] = (left - minX) / (maxX - minX);
                array_Child_PosnParams[i * 8 + 1] = (right - minX) / (maxX - minX);
                array_Child_PosnParams[i * 8 + 4] = (childLeft - minX) / (maxX - minX);
                array_Child_PosnParams[i * 8 + 5] = (childRight - minX) / (maxX - minX);
                // Heights are provisional here; they are replaced per row once the font size is
                // settled.
                array_2DAtomParams[i * 2 + 1] = 1.0f;
            }
            layoutLinear(list, x, y, w, h, 0.0f, -0.1f, 0.0f, array_2DAtomParams, null, jalsalio_data.isLayoutFromLeftToRight() ? 0 : 1, 1, -1.0f);
            for (int i = 0; i < count; ++i) {
                final ISolidObject obj = list[i];
                final float objX = obj.getX();
                final float objY = obj.getY();
                final float objW = obj.getWidth();
                final float objH = obj.getHeight();
                obj.setBoundsByLayout(objX + objW * array_Child_PosnParams[i * 8], objY, objW * (array_Child_PosnParams[i * 8 + 1] - array_Child_PosnParams[i * 8]), objH);
                final ISolidObject[] array_Children = obj.getEmployeeObjects();
                if (array_Children != null && array_Children.length > 0 && array_Children[0] != null) {
                    final ISolidObject child = array_Children[0];
                    child.setBoundsByLayout(objX + objW * array_Child_PosnParams[i * 8 + 4], objY, objW * (array_Child_PosnParams[i * 8 + 5] - array_Child_PosnParams[i * 8 + 4]), objH);
                }
            }
            // Dividing out the scale recovers the width of an unscaled shape, which sizes both the
            // font and the row-height cap.
            final float shapeWidth = list[0].getWidth() / getShapeX(list[0]);
            final float fontRatio = 0.308f;
            // Initial font size derived from the available width, clamped to 5..65
            int fontSize = (int)(shapeWidth * 0.4f / DlgUtility.POINT_TO_PIXEL / 1.5 * 10.0 / fontRatio);
            if (fontSize > 65) {
                fontSize = 65;
            }
            else if (fontSize < 5) {
                fontSize = 5;
            }
            // This aliases the atom array, so it now holds one row height per item in the first
            // count entries rather than pairs.
            float[] array_Child_PosnParams_2 = array_2DAtomParams;
            // Shrink the font size until all rows fit the height and no text overflows
            while (fontSize >= 5) {
                float rowHeight = (float)(fontSize * fontRatio / 10.0 * DlgUtility.POINT_TO_PIXEL * 1.5);
                float childRowHeight = (float)(fontSize / 10.0 * DlgUtility.POINT_TO_PIXEL * 0.5);
                boolean flag = true;
                for (int l = 0; l < count; ++l) {
                    final ISolidObject pSO = list[l];
                    final float scaleY = getShapeY(pSO);
                    // Each item's height, shown at its scale, must stay within 40% of the unscaled
                    // width.
                    if (fontSize * fontRatio / 10.0f * DlgUtility.POINT_TO_PIXEL * 1.5 / scaleY > shapeWidth * 0.4f) {
                        flag = false;
                        break;
                    }
                    final SolidContentInterface data = pSO.getDataByPointer();
                    if (data != null && data.getContentType() == 7) {
                        final JalsaLioData dat = (JalsaLioData)data;
                        final float objectWidth = pSO.getWidth();
                        // A huge height lets the text flow freely so its natural height can be
                        // measured.
                        dat.scaleTo(objectWidth, 2.147483647E9f, 1.0);
                        if (dat.currentLayout() == null) {
                            dat.createLayout(false);
                        }
                        final float textHeight = computeLayoutValue((JalsaLioShape)jalsalio_data, pSO, fontSize, objectWidth / DlgUtility.POINT_TO_PIXEL, 2.147483647E9f);
                        if (textHeight > rowHeight) {
                            rowHeight = textHeight;
                            if (rowHeight > shapeWidth * 0.4f) {
                                flag = false;
                                break;
                            }
                        }
                    }
                    final ISolidObject[] array_Children2 = pSO.getEmployeeObjects();
                    // Unlike the earlier checks, this does not test for an empty array, so an
                    // empty employee array fails on [0].
                    if (array_Children2 != null && array_Children2[0] != null) {
                        final ISolidObject child2 = array_Children2[0];
                        final SolidContentInterface childData = child2.getDataByPointer();
                        if (childData != null && childData.getContentType() == 7) {
                            final JalsaLioData dat2 = (JalsaLioData)childData;
                            if (dat2.currentLayout() == null) {
                                dat2.createLayout(false);
                            }
                            final float employeeWidth = child2.getWidth();
                            dat2.scaleTo(employeeWidth, 2.147483647E9f, 1.0);
                            final float childTextHeight = computeLayoutValue((JalsaLioShape)jalsalio_data, child2, fontSize, employeeWidth / DlgUtility.POINT_TO_PIXEL, 2.147483647E9f);
                            if (childTextHeight > childRowHeight) {
                                childRowHeight = childTextHeight;
                            }
                        }
                    }
                }
                // At size 5 the layout is accepted even if it does not fit, so the loop always
                // ends with positions filled.
                if (flag || fontSize <= 5) {
                    for (int m = 0; m < count; ++m) {
                        final ISolidObject obj3 = list[m];
                        final float scaleY = getShapeY(obj3);
                        final ISolidObject[] children_2 = obj3.getEmployeeObjects();
                        float childScaleY;
                        if (children_2 != null && children_2[0] != null) {
                            childScaleY = getShapeY(children_2[0]);
                        }
                        else {
                            childScaleY = 1.0f;
                        }
                        final float top = rowHeight / 2.0f - rowHeight * scaleY / 2.0f;
                        final float bottom = rowHeight / 2.0f + rowHeight * scaleY / 2.0f;
                        // The child row starts one eighth of a row height below the parent row,
                        // leaving a gap.
                        final float childTop = rowHeight * 1.125f + childRowHeight / 2.0f - childRowHeight * childScaleY / 2.0f;
                        final float childBottom = rowHeight * 1.125f + childRowHeight / 2.0f + childRowHeight * childScaleY / 2.0f;
                        final float minY = Math.min(top, childTop);
                        final float maxY = Math.max(bottom, childBottom);
                        array_Child_PosnParams_2[m] = maxY - minY;
                        array_Child_PosnParams[m * 8 + 2] = (top - minY) / (maxY - minY);
                        array_Child_PosnParams[m * 8 + 3] = (bottom - minY) / (maxY - minY);
                        array_Child_PosnParams[m * 8 + 6] = (childTop - minY) / (maxY - minY);
                        array_Child_PosnParams[m * 8 + 7] = (childBottom - minY) / (maxY - minY);
                        // An item taller than the frame rejects this size; positions already
                        // written for earlier items are overwritten on the next pass.
                        if (maxY - minY > h) {
                            flag = false;
                            break;
                        }
                    }
                    if (flag) {
                        boolean needsShrink = false;
                        for (int m = 0; m < count; ++m) {
                            final ISolidObject obj3 = list[m];
                            SolidContentInterface childData2 = obj3.getDataByPointer();
                            if (childData2 != null && childData2.getContentType() == 7)
                            {
                                final JalsaLioData dat3 = (JalsaLioData)childData2;
                                // Any shape reported by isValidShape, in an item or its child,
                                // forces another smaller size.
                                needsShrink = isValidShape(dat3);
                            }
                            if (needsShrink) {
                                break;
                            }
                            final ISolidObject[] children_3 = obj3.getEmployeeObjects();
                            if (children_3 != null && children_3[0] != null) {
                                childData2 = children_3[0].getDataByPointer();
                                if (childData2 != null && childData2.getContentType() == 7)
                                {
                                    final JalsaLioData dat3 = (JalsaLioData)childData2;
                                    needsShrink = isValidShape(dat3);
                                }
                            }
                            if (needsShrink) {
                                break;
                            }
                        }
                        if (!needsShrink) {
                            break;
                        }
                    }
                }
                // When size 5 fails the check, this goes to 4 and the loop ends with the size-5
                // geometry.
                --fontSize;
            }
            for (int m = 0; m < count; ++m) {
                final ISolidObject obj3 = list[m];
                // Each item is centred vertically within the frame by its own row height.
                final float offsetY = (h - array_Child_PosnParams_2[m]) / 2.0f;
                final float objX = obj3.getX();
                final float objW = obj3.getWidth();
                obj3.setBoundsByLayout(objX, y + offsetY + array_Child_PosnParams_2[m] * array_Child_PosnParams[m * 8 + 2], objW, array_Child_PosnParams_2[m] * (array_Child_PosnParams[m * 8 + 3] - array_Child_PosnParams[m * 8 + 2]));
                layoutObjectBounds(obj3, x, y, w, h, false);
                // Right to left turns the parent 180 degrees and sets its text scale to match; the
                // child stays upright.
                setObjectRotation(obj3, leftToRight ? 0 : 180);
                ((ShapeObject)obj3).setTextScale(leftToRight ? 0 : 180);
                obj3.resetContentSize(shape_mediator);
                obj3.setHide(0);
                obj3.setDrawSelectFlag(true);
                final ISolidObject[] array_Children3 = obj3.getEmployeeObjects();
                if (array_Children3 != null && array_Children3[0] != null) {
                    final ISolidObject child3 = array_Children3[0];
                    final float childX = child3.getX();
                    final float childW = child3.getWidth();
                    child3.setBoundsByLayout(childX, y + offsetY + array_Child_PosnParams_2[m] * array_Child_PosnParams[m * 8 + 6], childW, array_Child_PosnParams_2[m] * (array_Child_PosnParams[m * 8 + 7] - array_Child_PosnParams[m * 8 + 6]));
                    layoutObjectBounds(child3, x, y, w, h, false);
                    setObjectRotation(child3, 0.0f);
                    ((ShapeObject)child3).setTextScale(0.0f);
                    child3.resetContentSize(shape_mediator);
                    child3.setHide(0);
                    child3.setDrawSelectFlag(true);
                }
            }
        }
        // Geometry adjustments run on both paths, after every item has its final size.
        for (int i = 0; i < count; ++i) {
            PresetGeometry.adjustForJalsaLio(list[i], (PresetShape)list[i].getShapeByPointer());
        }
	}

	// Lays the employee nodes out in one run; the first node becomes shape type 15, the others type 55.
	public static void layoutSingleColumn(ISolidObject parent, IShapeMediator mediator) {
		ISolidObject[] children = parent.getEmployeeObjects();
		if (children == null || children.length == 0 || children[0] == null) {
			return;
		}
		int childCount = children.length;
		boolean isW2SA = false;
		for (int i = 0; i < childCount; i++) {
			// One node with a JalsaLio type above 1 switches the whole run to the W2SA rules: the
			// 0.8 height ratio and the quarter-height adjust.
			if (getJalsaLioType(children[i]) > 1) {
				isW2SA = true;
				break;
			}
		}
		float px = parent.getX();
		float py = parent.getY();
		float pw = parent.getWidth();
		float ph = parent.getHeight();
		// Each node's relative size goes in as an (x, y) pair, so the array holds two entries per
		// node.
		float[] flexSpace = new float[childCount * 2];
		for (int i = 0; i < childCount; i++) {
			flexSpace[i * 2] = getShapeX(children[i]);
			flexSpace[i * 2 + 1] = getShapeY(children[i]);
		}
		float maxHeightRatio = isW2SA ? 0.8F : 0.4F;
		float minHeightRatio = -0.2F;
		boolean isLTR = parent.isLayoutFromLeftToRight();
		layoutLinear(children, px, py, pw, ph, maxHeightRatio, minHeightRatio, 0.0F, flexSpace, null, isLTR ? 0 : 1, 1,
				-1.0F);
		for (int i = 0; i < childCount; i++) {
			if (children[i] == null) {
				continue;
			}
			ISolidObject child = children[i];
			// Right-to-left layouts turn each node and its text by 180 degrees; left-to-right uses
			// 0.
			setObjectRotation(child, (float) (isLTR ? 0 : 180));
			((ShapeObject) child).setTextScale((float) (isLTR ? 0 : 180));
			IBaseShape shape = child.getShapeByPointer();
			if (shape != null) {
				if (i == 0) {
					// A type the user chose through the JalsaLio type flag is kept; otherwise the
					// shape is replaced and must be fetched again before its adjust is set.
					if (!child.isChangeShapeTypeSM() && shape.getType() != 15) {
						child.changeType(15);
						child.setShapeTypeSM(15);
						shape = child.getShapeByPointer();
					}
				} else {
					if (!child.isChangeShapeTypeSM() && shape.getType() != 55) {
						child.changeType(55);
						child.setShapeTypeSM(55);
						shape = child.getShapeByPointer();
					}
				}
				float width = child.getWidth();
				float height = child.getHeight();
				int shapeAdj;
				if (isW2SA) {
					if (width < height) {
						shapeAdj = 16200;
					} else {
						// For W2SA nodes wider than tall, the adjust grows toward 21600 as the
						// node flattens. Example: width 400, height 100 gives 21600 - 100/4/400 *
						// 21600 = 20250.
						shapeAdj = (int) (21600.0F - height / 4.0F / width * 21600.0F);
					}
				} else {
					// The adjust is kept at 10800 or more, which is half of the 21600 range.
					// Example: width 100, height 100 gives 10800; width 400, height 100 gives
					// 18900.
					shapeAdj = (int) (21600.0F - height / 2.0F / width * 21600.0F);
					if (shapeAdj < 10800) {
						shapeAdj = 10800;
					}
				}
				shape.setAdj(0, shapeAdj);
				if (i > 0) {
					int w = shapeAdj;
					int y = 0;
					int h = 21600;
					// The text rectangle starts at 21600 - shapeAdj and is shapeAdj wide. Example:
					// shapeAdj 18900 gives a left edge of 2700 and a width of 18900.
					int leftAdj = 21600 - shapeAdj;
					shape.setCustomizedTextRect(leftAdj, y, w, h);
				}
			}
			layoutObjectBounds(child, px, py, pw, ph, false);
			child.resetContentSize(mediator);
			child.setHide(0);
			child.setDrawSelectFlag(true);
		}
	}

	// Lays out rows of nodes with their sub-nodes beside them, then scales the whole tree to fit the parent.
	public static void layoutTree(ISolidObject parent, IShapeMediator mediator) {
		ISolidObject[] children = parent.getEmployeeObjects();
		if (children == null || children.length == 0 || children[0] == null) {
			return;
		}
		float px = parent.getX();
		float py = parent.getY();
		float pw = parent.getWidth();
		float ph = parent.getHeight();
		int childCount = children.length;
		// Rows share the parent height with a gap of 0.14 row heights between them. Example: 3
		// rows in a height of 228 give 228 / (3 + 2 * 0.14) = 69.5 per row.
		float rowHeight = ph / ((float) childCount + ((float) childCount - 1.0F) * 0.14F);
		// Row width is fixed at 2.5 times the row height, so each node keeps a 0.4 height-to-width
		// ratio before the final fit.
		float rowWidth = rowHeight / 0.4F;
		boolean isLTR = parent.isLayoutFromLeftToRight();
		float x = isLTR ? px : px + pw;
		float y = py;
		for (int i = 0; i < childCount; i++) {
			ISolidObject child = children[i];
			float w = getShapeX(child);
			float h = getShapeY(child);
			ISolidObject[] grandChildren = child.getEmployeeObjects();
			// The row is as tall as its tallest member; sub-nodes count at 0.83 of their relative
			// height because they are drawn smaller.
			float rowMaxHeight = h;
			int grandChildCount = grandChildren == null ? 0 : grandChildren.length;
			for (int j = 0; j < grandChildCount; j++) {
				float grandChildHeight = getShapeY(grandChildren[j]) * 0.83F;
				if (grandChildHeight > rowMaxHeight) {
					rowMaxHeight = grandChildHeight;
				}
			}
			float rowCenterY = y + rowMaxHeight * rowHeight / 2.0F;
			float childW = w * rowWidth;
			float childX = isLTR ? x : x - childW;
			float childH = h * rowHeight;
			child.setBoundsByLayout(childX, rowCenterY - childH / 2.0F, childW, childH);
			float grandX2 = isLTR ? childX + (childW - 0.13F * rowWidth) : childX + 0.13F * rowWidth;
			float grandY = rowWidth * 0.83F * 0.14F;
			int grandCount = grandChildren == null ? 0 : grandChildren.length;
			for (int j = 0; j < grandCount; j++) {
				ISolidObject grandChild = grandChildren[j];
				float gw = getShapeX(grandChild);
				float gh = getShapeY(grandChild);
				float grandW = gw * rowWidth * 0.83F;
				float grandH = gh * rowHeight * 0.83F;
				float grandX = isLTR ? grandX2 : grandX2 - grandW;
				grandChild.setBoundsByLayout(grandX, rowCenterY - grandH / 2.0F, grandW, grandH);
				// Each following sub-node starts before the previous one ends, so neighbours
				// overlap by grandY in the layout direction.
				grandX2 = isLTR ? grandX + (grandW - grandY) : grandX + grandY;
			}
			// Advance past this row and its 0.14 gap, both in row-height units.
			y += rowHeight * (rowMaxHeight + 0.14F);
		}
		Rectangle2D.Float treeBounds = null;
		for (int i = 0; i < childCount; i++) {
			if (treeBounds == null) {
				treeBounds = (Rectangle2D.Float) children[i].getTreeBounds().clone();
			} else {
				treeBounds.add(children[i].getTreeBounds());
			}
		}
		// Scale factors from the tree bounds to the parent box; the smaller of the two keeps the
		// aspect ratio. Example: a 200x100 tree in a 400x100 parent gives 1.0 and 2.0, so the
		// height factor wins.
		float prgScale = ph / treeBounds.height;
		float prgAdj = pw / treeBounds.width;
		float nx, ny, nw, nh;
		if (prgScale < prgAdj) {
			nw = treeBounds.width * prgScale;
			nx = px + (pw - nw) / 2.0F;
			ny = py;
			nh = ph;
		} else {
			nh = treeBounds.height * prgAdj;
			nx = px;
			ny = py + (ph - nh) / 2.0F;
			nw = pw;
		}
		// The move is skipped when the fitted rectangle already equals the parent box, since the
		// offsets would all be zero.
		if (nx != px || ny != py || nw != pw || nh != ph) {
			Rectangle2D.Float newBounds = new Rectangle2D.Float(nx, ny, nw, nh);
			ISolidObject[] dChild = parent.getDirectChild();
			// Offsets must be computed from the unscaled tree bounds before the move, because
			// moveObjectsToRect maps from those bounds to the new rectangle.
			ShapeMover.getInstance().computeOffsets(treeBounds.x, treeBounds.y, treeBounds.width, treeBounds.height,
					dChild);
			ShapeMover.getInstance().moveObjectsToRect(null, treeBounds, newBounds, dChild, 2, true);
		}
		// Adjust values are recomputed here, after the move, because scaling changed each node's
		// width and height.
		for (int i = 0; i < childCount; i++) {
			ISolidObject child = children[i];
			IBaseShape shape = child.getShapeByPointer();
			if (shape != null && shape.getType() == 55) {
				float width = child.getWidth();
				float height = child.getHeight();
				int shapeAdj = (int) (21600.0F - height / 2.0F / width * 21600.0F);
				if (shapeAdj < 10800) {
					shapeAdj = 10800;
				}
				shape.setAdj(0, shapeAdj);
			}
			layoutObjectBounds(child, px, py, pw, ph, false);
			setObjectRotation(child, (float) (isLTR ? 0 : 180));
			((ShapeObject) child).setTextScale((float) (isLTR ? 0 : 180));
			child.resetContentSize(mediator);
			child.setHide(0);
			child.setDrawSelectFlag(true);
			ISolidObject[] grandChildren = child.getEmployeeObjects();
			int grandChildCount = grandChildren == null ? 0 : grandChildren.length;
			for (int j = 0; j < grandChildCount; j++) {
				ISolidObject grandChild = grandChildren[j];
				IBaseShape grandShape = grandChild.getShapeByPointer();
				if (grandShape != null && grandShape.getType() == 55) {
					float width = grandChild.getWidth();
					float height = grandChild.getHeight();
					int shapeAdj = (int) (21600.0F - height / 2.0F / width * 21600.0F);
					if (shapeAdj < 10800) {
						shapeAdj = 10800;
					}
					grandShape.setAdj(0, shapeAdj);
				}
				layoutObjectBounds(grandChild, px, py, pw, ph, false);
				setObjectRotation(grandChild, (float) (isLTR ? 0 : 180));
				((ShapeObject) grandChild).setTextScale((float) (isLTR ? 0 : 180));
				grandChild.resetContentSize(mediator);
				grandChild.setHide(0);
				grandChild.setDrawSelectFlag(true);
			}
		}
	}

	// Lays out up to seven nodes side by side, each followed by a column of sub-nodes joined by connector lines.
	public static void layoutTwoLevels2(ISolidObject parent, IShapeMediator mediator) {
		ISolidObject[] children = parent.getEmployeeObjects();
		if (children == null || children.length == 0 || children[0] == null) {
			return;
		}
		int childCount = children.length;
		int maxChildCount = 7;
		// The layout type is set on all nodes, but only the first seven are placed below.
		setLayoutType(children, maxChildCount);
		if (childCount > maxChildCount) {
			childCount = maxChildCount;
		}
		float px = parent.getX();
		float py = parent.getY();
		float pw = parent.getWidth();
		float ph = parent.getHeight();
		float totalShapeWidth = 0.0F;
		for (int rowIdx = 0; rowIdx < childCount; rowIdx++) {
			ISolidObject child = children[rowIdx];
			float w = getShapeX(child);
			// Relative widths above 1 are capped at 1 so one wide node cannot take over the total
			// width.
			totalShapeWidth += w > 1.0F ? 1.0F : w;
			ISolidObject[] grandChildren = child.getEmployeeObjects();
			int grandChildCount = grandChildren == null ? 0 : grandChildren.length;
			// Float.MIN_VALUE is a marker for a node without sub-nodes; such a node adds only its
			// own width.
			float maxWidth = Float.MIN_VALUE;
			for (int g = 0; g < grandChildCount; g++) {
				float gw = getShapeX(grandChildren[g]);
				maxWidth = Math.max(maxWidth, gw);
			}
			if (maxWidth == Float.MIN_VALUE) {
				continue;
			}
			float gw = maxWidth > 1.0F ? 1.0F : maxWidth;
			float ratio = rowIdx == 0 ? 0.27F : 0.54F;
			// Beside each node come a lead gap (0.27 for the first node, 0.54 after it), the
			// sub-node column with 0.11 margins and a 1.18 factor, and a trailing gap on every
			// node but the last.
			totalShapeWidth += ratio
					+ 1.18F * (0.11F + 0.78F * gw + (rowIdx != childCount - 1 ? 0.11F : 0.0F))
					+ (rowIdx != childCount - 1 ? ratio : 0.0F);
		}
		boolean isLTR = parent.isLayoutFromLeftToRight();
		// The scale also may not exceed the parent height, so a short parent leaves the row
		// narrower than pw and centred by mx.
		float scale = pw / totalShapeWidth;
		if (scale > ph) {
			scale = ph;
		}
		float mx = (pw - scale * totalShapeWidth) / 2.0F;
		float x = isLTR ? px + mx : px + pw - mx;
		for (int rowIdx = 0; rowIdx < childCount; rowIdx++) {
			float y = py + ph / 2.0F;
			ISolidObject child = children[rowIdx];
			float w = getShapeX(child);
			float h = getShapeY(child);
			float w1 = scale * (w > 1.0F ? 1.0F : w);
			// When a relative width is capped, its height shrinks by the same factor to keep the
			// aspect ratio.
			float h1 = scale * (w > 1.0F ? 1.0F / w : 1.0F) * h;
			float x1 = isLTR ? x : x - w1;
			float y1 = y - h1 / 2.0F;
			child.setBoundsByLayout(x1, y1, w1, h1);
			layoutObjectBounds(child, px, py, pw, ph, false);
			setObjectRotation(child, 0.0F);
			((ShapeObject) child).setTextScale(0.0F);
			child.setHide(0);
			child.setDrawSelectFlag(true);
			x = isLTR ? x + w1 : x - w1;
			ISolidObject[] grandChildren = child.getEmployeeObjects();
			int grandChildCount = grandChildren == null ? 0 : grandChildren.length;
			float maxWidth = Float.MIN_VALUE;
			float sumHeight = 0.0F;
			for (int g = 0; g < grandChildCount; g++) {
				ISolidObject grandChild = grandChildren[g];
				float grandW = getShapeX(grandChild);
				float grandH = getShapeY(grandChild);
				maxWidth = Math.max(grandW, maxWidth);
				sumHeight += (grandW > 1.0F ? 1.0F / grandW : 1.0F) * grandH;
			}
			// A single sub-node gets one extra unit of height, and gy moves down by one unit
			// below, which shifts it off the row's centre line.
			if (grandChildCount == 1) {
				sumHeight += 1.0F;
			}
			if (maxWidth == Float.MIN_VALUE) {
				continue;
			}
			float gw = maxWidth > 1.0F ? 1.0F : maxWidth;
			float ratio1 = rowIdx == 0 ? 0.27F : 0.54F;
			float gw1 = gw * 0.78F;
			float ratio2 = 0.11F;
			float ratio3 = 1.18F;
			float scaleW = ratio1 + ratio3 * (ratio2 + gw1 + (rowIdx != childCount - 1 ? ratio2 : 0.0F))
					+ (rowIdx != childCount - 1 ? ratio1 : 0.0F);
			float gw2 = scale * ratio3 * 0.78F;
			float gh2 = gw2 * 0.6F;
			// The column is squeezed to the parent height when 0.6 of its scaled width per unit
			// would overflow it.
			if (gh2 * sumHeight > ph) {
				gh2 = ph / sumHeight;
			}
			float gy = py + ph / 2.0F - gh2 * sumHeight / 2.0F;
			if (grandChildCount == 1) {
				gy += gh2;
			}
			for (int g = 0; g < grandChildCount; g++) {
				ISolidObject grandChild = grandChildren[g];
				float grandW = getShapeX(grandChild);
				float grandH = getShapeY(grandChild);
				float grandRealW = gw2 * (grandW > 1.0F ? 1.0F : grandW);
				float grandRealX = isLTR ? x + scale * (ratio1 + ratio3 * ratio2)
						: x - scale * (ratio1 + ratio3 * ratio2) - grandRealW;
				float grandRealH = gh2 * (grandW > 1.0F ? 1.0F / grandW : 1.0F) * grandH;
				float grandRealY = gy;
				grandChild.setBoundsByLayout(grandRealX, grandRealY, grandRealW, grandRealH);
				layoutObjectBounds(grandChild, px, py, pw, ph, false);
				// The position is read back after layoutObjectBounds, because that call may move
				// the node and the connectors must attach to its final place.
				grandRealX = grandChild.getX();
				grandRealY = grandChild.getY();
				setObjectRotation(grandChild, 0.0F);
				((ShapeObject) grandChild).setTextScale(0.0F);
				grandChild.setHide(0);
				grandChild.setDrawSelectFlag(true);
				ISolidObject[] greatGrandChildren = grandChild.getEmployeeObjects();
				if (greatGrandChildren != null) {
					// Sub-nodes carry either 2 connectors (in-line, then from the parent node) or
					// 4; with 4, the last two link this column toward the next node.
					if (greatGrandChildren.length == 2) {
						ISolidObject greatGrandChild = greatGrandChildren[1];
						greatGrandChild.setHide(0);
						greatGrandChild.setDrawSelectFlag(true);
						IBaseShape shape = greatGrandChild.getShapeByPointer();
						greatGrandChild.beginResize();
						if (shape != null && shape instanceof CurveLine) {
							if (isLTR) {
								shape.setStartEnd(grandRealX - scale * ratio3 * ratio2,
										grandRealY + grandRealH / 2.0F, grandRealX,
										grandRealY + grandRealH / 2.0F);
							} else {
								shape.setStartEnd(
										grandRealX + grandRealW + scale * ratio3 * ratio2,
										grandRealY + grandRealH / 2.0F, grandRealX + grandRealW,
										grandRealY + grandRealH / 2.0F);
							}
						}
						greatGrandChild.endResize(mediator);
						// Index 0 runs from the parent node's outer edge to the start of the short
						// lead-in line.
						greatGrandChild = greatGrandChildren[0];
						greatGrandChild.setHide(0);
						greatGrandChild.setDrawSelectFlag(true);
						shape = greatGrandChild.getShapeByPointer();
						greatGrandChild.beginResize();
						if (shape != null && shape instanceof CurveLine) {
							if (isLTR) {
								shape.setStartEnd(child.getX() + child.getWidth(),
										child.getY() + child.getHeight() / 2.0F,
										grandRealX - scale * ratio3 * ratio2,
										grandRealY + grandRealH / 2.0F);
							} else {
								shape.setStartEnd(child.getX(),
										child.getY() + child.getHeight() / 2.0F,
										grandRealX + grandRealW + scale * ratio3 * ratio2,
										grandRealY + grandRealH / 2.0F);
							}
						}
						greatGrandChild.endResize(mediator);
					} else if (greatGrandChildren.length == 4) {
						ISolidObject greatGrandChild = greatGrandChildren[1];
						greatGrandChild.setHide(0);
						greatGrandChild.setDrawSelectFlag(true);
						IBaseShape shape = greatGrandChild.getShapeByPointer();
						greatGrandChild.beginResize();
						if (shape != null && shape instanceof CurveLine) {
							if (isLTR) {
								shape.setStartEnd(grandRealX - scale * ratio3 * ratio2,
										grandRealY + grandRealH / 2.0F, grandRealX,
										grandRealY + grandRealH / 2.0F);
							} else {
								shape.setStartEnd(
										grandRealX + grandRealW + scale * ratio3 * ratio2,
										grandRealY + grandRealH / 2.0F, grandRealX + grandRealW,
										grandRealY + grandRealH / 2.0F);
							}
						}
						greatGrandChild.endResize(mediator);
						greatGrandChild = greatGrandChildren[0];
						greatGrandChild.setHide(0);
						greatGrandChild.setDrawSelectFlag(true);
						shape = greatGrandChild.getShapeByPointer();
						greatGrandChild.beginResize();
						if (shape != null && shape instanceof CurveLine) {
							if (isLTR) {
								shape.setStartEnd(child.getX() + child.getWidth(),
										child.getY() + child.getHeight() / 2.0F,
										grandRealX - scale * ratio3 * ratio2,
										grandRealY + grandRealH / 2.0F);
							} else {
								shape.setStartEnd(child.getX(),
										child.getY() + child.getHeight() / 2.0F,
										grandRealX + grandRealW + scale * ratio3 * ratio2,
										grandRealY + grandRealH / 2.0F);
							}
						}
						greatGrandChild.endResize(mediator);
						// Index 3 leaves the sub-node on its trailing side; index 2 is joined to
						// the next node in the next pass.
						greatGrandChild = greatGrandChildren[3];
						greatGrandChild.setHide(0);
						greatGrandChild.setDrawSelectFlag(true);
						shape = greatGrandChild.getShapeByPointer();
						greatGrandChild.beginResize();
						if (shape != null && shape instanceof CurveLine) {
							if (isLTR) {
								shape.setStartEnd(grandRealX + grandRealW,
										grandRealY + grandRealH / 2.0F,
										grandRealX + grandRealW + scale * ratio3 * ratio2,
										grandRealY + grandRealH / 2.0F);
							} else {
								shape.setStartEnd(grandRealX, grandRealY + grandRealH / 2.0F,
										grandRealX - scale * ratio3 * ratio2,
										grandRealY + grandRealH / 2.0F);
							}
						}
						greatGrandChild.endResize(mediator);
						greatGrandChild = greatGrandChildren[2];
						greatGrandChild.setHide(0);
						greatGrandChild.setDrawSelectFlag(true);
					}
				}
				gy += grandRealH;
			}
			// Skip the column width so the next node starts after this node's gaps and sub-nodes.
			x = isLTR ? x + scale * scaleW : x - scale * scaleW;
		}
		// Connect each row's trailing line to the next node; the last row hides its trailing lines.
		for (int rowIdx = 0; rowIdx < childCount; rowIdx++) {
			ISolidObject child = children[rowIdx];
			ISolidObject[] grandChildren = child.getEmployeeObjects();
			int grandChildCount = grandChildren == null ? 0 : grandChildren.length;
			for (int g = 0; g < grandChildCount; g++) {
				ISolidObject[] greatGrandChildren = grandChildren[g].getEmployeeObjects();
				if (greatGrandChildren != null && greatGrandChildren.length == 4) {
					// The last node has no next node, so its trailing connectors are collapsed to
					// zero size and hidden.
					if (rowIdx == childCount - 1) {
						ISolidObject greatGrandChild = greatGrandChildren[3];
						greatGrandChild.setBoundsByLayout(0.0F, 0.0F, 0.0F, 0.0F);
						greatGrandChild.setHide(1);
						greatGrandChild.setDrawSelectFlag(false);
						greatGrandChild = greatGrandChildren[2];
						greatGrandChild.setBoundsByLayout(0.0F, 0.0F, 0.0F, 0.0F);
						greatGrandChild.setHide(1);
						greatGrandChild.setDrawSelectFlag(false);
					} else {
						// The link starts where connector 3 ends; it stays at (0, 0) when
						// connector 3 is not a CurveLine.
						IBaseShape shape = greatGrandChildren[3].getShapeByPointer();
						float endX = 0.0F;
						float endY = 0.0F;
						if (shape != null && shape instanceof CurveLine) {
							endX = shape.getEndX();
							endY = shape.getEndY();
						}
						ISolidObject greatGrandChild = greatGrandChildren[2];
						shape = greatGrandChild.getShapeByPointer();
						greatGrandChild.beginResize();
						if (shape != null && shape instanceof CurveLine) {
							if (rowIdx != childCount - 1) {
								ISolidObject child1 = children[rowIdx + 1];
								float nextX = isLTR ? child1.getX() : child1.getX() + child1.getWidth();
								float nextY = child1.getY() + child1.getHeight() / 2.0F;
								shape.setStartEnd(endX, endY, nextX, nextY);
							}
						}
						greatGrandChild.endResize(mediator);
					}
				}
			}
		}
		// Content sizes are reset only once all bounds and connectors are final.
		for (int rowIdx = 0; rowIdx < childCount; rowIdx++) {
			ISolidObject child = children[rowIdx];
			child.resetContentSize(mediator);
			ISolidObject[] grandChildren = child.getEmployeeObjects();
			int grandChildCount = grandChildren == null ? 0 : grandChildren.length;
			for (int g = 0; g < grandChildCount; g++) {
				grandChildren[g].resetContentSize(mediator);
			}
		}
	}

    // Places the child shapes and their employee shapes for one, two, three or four and more children.
    private static void layoutChildren(ISolidObject treeObj, IShapeMediator shapeMediator, ISolidObject[] childObjs, float left, float top, float allWidth, float allHeight) {
        // A null array counts as zero children, and zero children places nothing, so the method
        // returns without touching any shape.
        int len = childObjs == null ? 0 : childObjs.length;
        // The tree bounds are read once, before any child is moved. Every width and height below
        // is capped to treeW and treeH, and the same bounds are passed to layoutObjectBounds.
        float treeX = treeObj.getX(), treeY = treeObj.getY(), treeW = treeObj.getWidth(), treeH = treeObj.getHeight();

        if (len == 1) {
            // The layout area is a box allWidth wide and allWidth / 1.3068 tall, centred
            // vertically in allHeight. For example, allWidth 130.68 and allHeight 200 give newSize
            // 100 and topY = top + 100 - 50 = top + 50.
            float topY = top + allHeight / 2 - allWidth / 1.3068f / 2;
            float newSize = allWidth / 1.3068f;
            ISolidObject clildObj;
            float newX, newY, newW, newH;

            // 0，下级
            clildObj = childObjs[0];
            // The width is a fixed fraction of the area, scaled by the per-shape factor from
            // getShapeX. It is then capped so no shape is wider than the tree.
            newW = allWidth * 0.5759f * getShapeX(clildObj);
            if (newW > treeW) newW = treeW;
            // Every x and y below is a fixed centre point minus half the final size, so a shape
            // shrunk by the cap stays centred on the same point. With allWidth 100 and newW 40,
            // newX = left + 50.035 - 20.
            newX = left + allWidth * 0.50035f - newW / 2;
            getShapeY(clildObj);
            newH = newSize * 0.7535f;
            if (newH > treeH) newH = treeH;
            // The height is capped to the tree height, and the shape is then centred in the band
            // of height newSize * 0.7535 that starts at topY.
            newY = topY + newSize * 0.7535f / 2 - newH / 2;
            // Bounds are set first and then passed through layoutObjectBounds with the tree
            // bounds. Rotation and text scale are reset after that, so they apply to the final
            // bounds.
            clildObj.setBoundsByLayout(newX, newY, newW, newH);
            layoutObjectBounds(clildObj, treeX, treeY, treeW, treeH, false);
            setObjectRotation(clildObj, 0);
            ((ShapeObject) clildObj).setTextScale(0);

            // Only the child shapes get resetContentSize. The employee shapes below are placed,
            // unrotated and shown without it.
            clildObj.resetContentSize(shapeMediator);
            // Each positioned shape is made visible and marked for selection drawing. Shapes
            // skipped by the count checks keep their earlier flags.
            clildObj.setHide(0);
            clildObj.setDrawSelectFlag(true);
            ISolidObject[] objs = clildObj.getEmployeeObjects();
            // The employee shapes of this child are placed only when there are at least two of
            // them. With none, or exactly one, all of them keep their previous bounds.
            if (objs != null && objs.length > 1) {
                // 0.1
                clildObj = objs[0];
                newW = allWidth * 0.2828f * getShapeX(clildObj);
                if (newW > treeW) newW = treeW;
                // This first employee shape is centred on the midpoint of its own width band,
                // which starts at the left edge of the area.
                newX = left + allWidth * 0.2828f / 2 - newW / 2;
                newH = newSize * 0.3700f * getShapeY(clildObj);
                if (newH > treeH) newH = treeH;
                newY = topY + newSize * 0.815f - newH / 2;
                clildObj.setBoundsByLayout(newX, newY, newW, newH);
                layoutObjectBounds(clildObj, treeX, treeY, treeW, treeH, false);
                setObjectRotation(clildObj, 0);
                ((ShapeObject) clildObj).setTextScale(0);

                clildObj.setHide(0);
                clildObj.setDrawSelectFlag(true);

                // 0.2
                clildObj = objs[1];
                newW = allWidth * 0.1645f * getShapeX(clildObj);
                if (newW > treeW) newW = treeW;
                newX = left + allWidth * 0.90225f - newW / 2;
                newH = newSize * 0.2153f * getShapeY(clildObj);
                if (newH > treeH) newH = treeH;
                newY = topY + newSize * 0.27765f - newH / 2;
                clildObj.setBoundsByLayout(newX, newY, newW, newH);
                layoutObjectBounds(clildObj, treeX, treeY, treeW, treeH, false);
                setObjectRotation(clildObj, 0);
                ((ShapeObject) clildObj).setTextScale(0);

                clildObj.setHide(0);
                clildObj.setDrawSelectFlag(true);
            }
        } else if (len == 2) {
            // With two children the area is a square of side allHeight * 0.8917, centred
            // horizontally. For example, allWidth 200 and allHeight 100 give newSize 89.17 and
            // leftX = left + 100 - 44.585.
            float leftX = left + allWidth / 2 - allHeight * 0.8917f / 2;
            float newSize = allHeight * 0.8917f;
            ISolidObject child;
            float newX, newY, newW, newH;

            // 0
            child = childObjs[0];
            // Widths are fractions of the square side newSize, but heights are fractions of
            // allHeight, so the shapes do not keep their aspect ratio when the square is clamped
            // by height.
            newW = newSize * 0.5055f * getShapeX(child);
            if (newW > treeW) newW = treeW;
            newX = leftX + newSize * 0.43915f - newW / 2;
            newH = allHeight * 0.4507f * getShapeY(child);
            if (newH > treeH) newH = treeH;
            newY = top + allHeight * 0.4507f / 2 - newH / 2;
            child.setBoundsByLayout(newX, newY, newW, newH);
            layoutObjectBounds(child, treeX, treeY, treeW, treeH, false);
            setObjectRotation(child, 0);
            ((ShapeObject) child).setTextScale(0);

            child.resetContentSize(shapeMediator);
            child.setHide(0);
            child.setDrawSelectFlag(true);
            ISolidObject[] objs = child.getEmployeeObjects();
            // The first child's employee shapes need at least two entries. Unlike the branch
            // below, one entry alone is not placed.
            if (objs != null && objs.length > 1) {
                // 0.1
                ISolidObject child1 = objs[0];
                newW = newSize * 0.2482f * getShapeX(child1);
                if (newW > treeW) newW = treeW;
                newX = leftX + newSize * 0.2482f / 2 - newW / 2;
                newH = allHeight * 0.2213f * getShapeY(child1);
                if (newH > treeH) newH = treeH;
                newY = top + allHeight * 0.48745f - newH / 2;
                child1.setBoundsByLayout(newX, newY, newW, newH);
                layoutObjectBounds(child1, treeX, treeY, treeW, treeH, false);
                setObjectRotation(child1, 0);
                ((ShapeObject) child1).setTextScale(0);

                child1.setHide(0);
                child1.setDrawSelectFlag(true);

                // 0.2
                child1 = objs[1];
                newW = newSize * 0.1444f * getShapeX(child1);
                if (newW > treeW) newW = treeW;
                newX = leftX + newSize * 0.8055f - newW / 2;
                newH = allHeight * 0.1288f * getShapeY(child1);
                if (newH > treeH) newH = treeH;
                newY = top + allHeight * 0.1531f - newH / 2;
                child1.setBoundsByLayout(newX, newY, newW, newH);
                layoutObjectBounds(child1, treeX, treeY, treeW, treeH, false);
                setObjectRotation(child1, 0);
                ((ShapeObject) child1).setTextScale(0);

                child1.setHide(0);
                child1.setDrawSelectFlag(true);
            }

            // 1
            child = childObjs[1];
            newW = newSize * 0.5055f * getShapeX(child);
            if (newW > treeW) newW = treeW;
            newX = leftX + newSize * 0.74725f - newW / 2;
            newH = allHeight * 0.4507f * getShapeY(child);
            if (newH > treeH) newH = treeH;
            newY = top + allHeight * 0.61825f - newH / 2;
            child.setBoundsByLayout(newX, newY, newW, newH);
            layoutObjectBounds(child, treeX, treeY, treeW, treeH, false);
            setObjectRotation(child, 0);
            ((ShapeObject) child).setTextScale(0);

            child.resetContentSize(shapeMediator);
            child.setHide(0);
            child.setDrawSelectFlag(true);
            objs = child.getEmployeeObjects();
            // For the second child, a single employee shape is enough. Only objs[0] is placed, and
            // any further entries are left untouched.
            if (objs != null && objs.length > 0) {
                // 1.0
                ISolidObject child1 = objs[0];
                newW = newSize * 0.1444f * getShapeX(child1);
                if (newW > treeW) newW = treeW;
                newX = leftX + newSize * 0.6196f - newW / 2;
                newH = allHeight * 0.1288f * getShapeY(child1);
                if (newH > treeH) newH = treeH;
                newY = top + allHeight * 0.93560004f - newH / 2;
                child1.setBoundsByLayout(newX, newY, newW, newH);
                layoutObjectBounds(child1, treeX, treeY, treeW, treeH, false);
                setObjectRotation(child1, 0);
                ((ShapeObject) child1).setTextScale(0);

                child1.setHide(0);
                child1.setDrawSelectFlag(true);
            }
        } else if (len == 3) {
            // With three children the square side is allHeight * 1.0811, so it is wider than
            // allHeight and can extend past the vertical extent used for the y offsets.
            float leftX = left + allWidth / 2 - allHeight * 1.0811f / 2;
            float newSize = allHeight * 1.0811f;
            ISolidObject child;
            float newX, newY, newW, newH;

            // 0
            child = childObjs[0];
            newW = newSize * 0.4265f * getShapeX(child);
            if (newW > treeW) newW = treeW;
            newX = leftX + newSize * 0.37054998f - newW / 2;
            newH = allHeight * 0.4611f * getShapeY(child);
            if (newH > treeH) newH = treeH;
            newY = top + allHeight * 0.4611f / 2 - newH / 2;
            child.setBoundsByLayout(newX, newY, newW, newH);
            layoutObjectBounds(child, treeX, treeY, treeW, treeH, false);
            setObjectRotation(child, 0);
            ((ShapeObject) child).setTextScale(0);

            child.resetContentSize(shapeMediator);
            child.setHide(0);
            child.setDrawSelectFlag(true);
            ISolidObject[] objs = child.getEmployeeObjects();
            // Here each of the first child's two employee shapes is guarded separately. objs[0] is
            // placed whenever one exists, and objs[1] only when a second one exists.
            if (objs != null && objs.length > 0) {
                // 0.1
                ISolidObject child1 = objs[0];
                newW = newSize * 0.2095f * getShapeX(child1);
                if (newW > treeW) newW = treeW;
                newX = leftX + newSize * 0.2095f / 2 - newW / 2;
                newH = allHeight * 0.2264f * getShapeY(child1);
                if (newH > treeH) newH = treeH;
                newY = top + allHeight * 0.49870002f - newH / 2;
                child1.setBoundsByLayout(newX, newY, newW, newH);
                setObjectRotation(child1, 0);
                ((ShapeObject) child1).setTextScale(0);
                layoutObjectBounds(child1, treeX, treeY, treeW, treeH, false);

                child1.setHide(0);
                child1.setDrawSelectFlag(true);
            }
            if (objs != null && objs.length > 1) {
                // 0.2
                ISolidObject child2 = objs[1];
                newW = newSize * 0.1219f * getShapeX(child2);
                if (newW > treeW) newW = treeW;
                newX = leftX + newSize * 0.67974997f - newW / 2;
                newH = allHeight * 0.1317f * getShapeY(child2);
                if (newH > treeH) newH = treeH;
                newY = top + allHeight * 0.15654999f - newH / 2;
                child2.setBoundsByLayout(newX, newY, newW, newH);
                layoutObjectBounds(child2, treeX, treeY, treeW, treeH, false);
                setObjectRotation(child2, 0);
                ((ShapeObject) child2).setTextScale(0);

                child2.setHide(0);
                child2.setDrawSelectFlag(true);
            }

            // 1
            child = childObjs[1];
            newW = newSize * 0.4265f * getShapeX(child);
            if (newW > treeW) newW = treeW;
            newX = leftX + newSize * 0.78674996f - newW / 2;
            newH = allHeight * 0.4611f * getShapeY(child);
            if (newH > treeH) newH = treeH;
            newY = top + allHeight * 0.50595003f - newH / 2;
            child.setBoundsByLayout(newX, newY, newW, newH);
            layoutObjectBounds(child, treeX, treeY, treeW, treeH, false);
            setObjectRotation(child, 0);
            ((ShapeObject) child).setTextScale(0);

            child.resetContentSize(shapeMediator);
            child.setHide(0);
            child.setDrawSelectFlag(true);
            objs = child.getEmployeeObjects();
            // The second child places only its first employee shape.
            if (objs != null && objs.length > 0) {
                ISolidObject child1 = objs[0];
                newW = newSize * 0.1219f * getShapeX(child1);
                if (newW > treeW) newW = treeW;
                newX = leftX + newSize * 0.67904997f - newW / 2;
                newH = allHeight * 0.1317f * getShapeY(child1);
                if (newH > treeH) newH = treeH;
                newY = top + allHeight * 0.83055f - newH / 2;
                child1.setBoundsByLayout(newX, newY, newW, newH);
                layoutObjectBounds(child1, treeX, treeY, treeW, treeH, false);
                setObjectRotation(child1, 0);
                ((ShapeObject) child1).setTextScale(0);

                child1.setHide(0);
                child1.setDrawSelectFlag(true);
            }

            // 2
            child = childObjs[2];
            newW = newSize * 0.4265f * getShapeX(child);
            if (newW > treeW) newW = treeW;
            newX = leftX + newSize * 0.37815f - newW / 2;
            newH = allHeight * 0.4611f * getShapeY(child);
            if (newH > treeH) newH = treeH;
            newY = top + allHeight * 0.76945f - newH / 2;
            child.setBoundsByLayout(newX, newY, newW, newH);
            layoutObjectBounds(child, treeX, treeY, treeW, treeH, false);
            setObjectRotation(child, 0);
            ((ShapeObject) child).setTextScale(0);

            // The third child's employee shapes are not fetched or positioned in this layout.
            child.resetContentSize(shapeMediator);
            child.setHide(0);
            child.setDrawSelectFlag(true);
        } else if (len >= 4) {
            // With four or more children the square side is allHeight * 0.9472, centred
            // horizontally like the other cases.
            float leftX = left + allWidth / 2 - allHeight * 0.9472f / 2;
            float newSize = allHeight * 0.9472f;
            ISolidObject child;
            float newX, newY, newW, newH;

            // 0
            child = childObjs[0];
            newW = newSize * 0.4186f * getShapeX(child);
            if (newW > treeW) newW = treeW;
            newX = leftX + newSize * 0.3074f - newW / 2;
            newH = allHeight * 0.3965f * getShapeY(child);
            if (newH > treeH) newH = treeH;
            newY = top + allHeight * 0.3965f / 2 - newH / 2;
            child.setBoundsByLayout(newX, newY, newW, newH);
            layoutObjectBounds(child, treeX, treeY, treeW, treeH, false);
            setObjectRotation(child, 0);
            ((ShapeObject) child).setTextScale(0);

            child.resetContentSize(shapeMediator);
            child.setHide(0);
            child.setDrawSelectFlag(true);
            ISolidObject[] objs = child.getEmployeeObjects();
            // The first child's two employee shapes are placed only when at least two exist.
            if (objs != null && objs.length > 1) {
                // 0.1
                ISolidObject child1 = objs[0];
                newW = newSize * 0.1196f * getShapeX(child1);
                if (newW > treeW) newW = treeW;
                newX = leftX + newSize * 0.13425f - newW / 2;
                newH = allHeight * 0.1133f * getShapeY(child1);
                if (newH > treeH) newH = treeH;
                newY = top + allHeight * 0.50685f - newH / 2;
                child1.setBoundsByLayout(newX, newY, newW, newH);
                layoutObjectBounds(child1, treeX, treeY, treeW, treeH, false);
                setObjectRotation(child1, 0);
                ((ShapeObject) child1).setTextScale(0);

                child1.setHide(0);
                child1.setDrawSelectFlag(true);

                // 0.2
                child1 = objs[1];
                newW = newSize * 0.1196f * getShapeX(child1);
                if (newW > treeW) newW = treeW;
                newX = leftX + newSize * 0.59819996f - newW / 2;
                newH = allHeight * 0.1133f * getShapeY(child1);
                if (newH > treeH) newH = treeH;
                newY = top + allHeight * 0.06905f - newH / 2;
                child1.setBoundsByLayout(newX, newY, newW, newH);
                layoutObjectBounds(child1, treeX, treeY, treeW, treeH, false);
                setObjectRotation(child1, 0);
                ((ShapeObject) child1).setTextScale(0);

                child1.setHide(0);
                child1.setDrawSelectFlag(true);
            }

            // 1
            child = childObjs[1];
            newW = newSize * 0.4186f * getShapeX(child);
            if (newW > treeW) newW = treeW;
            newX = leftX + newSize * 0.74780f - newW / 2;
            newH = allHeight * 0.3965f * getShapeY(child);
            if (newH > treeH) newH = treeH;
            newY = top + allHeight * 0.32865f - newH / 2;
            child.setBoundsByLayout(newX, newY, newW, newH);
            layoutObjectBounds(child, treeX, treeY, treeW, treeH, false);
            setObjectRotation(child, 0);
            ((ShapeObject) child).setTextScale(0);

            child.resetContentSize(shapeMediator);
            child.setHide(0);
            child.setDrawSelectFlag(true);
            objs = child.getEmployeeObjects();
            // The second child places its first employee shape whenever at least one exists.
            if (objs != null && objs.length > 0) {
                ISolidObject child1 = objs[0];
                newW = newSize * 0.1196f * getShapeX(child1);
                if (newW > treeW) newW = treeW;
                newX = leftX + newSize * 0.9402f - newW / 2;
                newH = allHeight * 0.1133f * getShapeY(child1);
                if (newH > treeH) newH = treeH;
                newY = top + allHeight * 0.58954996f - newH / 2;
                child1.setBoundsByLayout(newX, newY, newW, newH);
                layoutObjectBounds(child1, treeX, treeY, treeW, treeH, false);
                setObjectRotation(child1, 0);
                ((ShapeObject) child1).setTextScale(0);

                child1.setHide(0);
                child1.setDrawSelectFlag(true);
            }

            // 2
            child = childObjs[2];
            newW = newSize * 0.4186f * getShapeX(child);
            if (newW > treeW) newW = treeW;
            newX = leftX + newSize * 0.20930f - newW / 2;
            newH = allHeight * 0.3965f * getShapeY(child);
            if (newH > treeH) newH = treeH;
            newY = top + allHeight * 0.80175f - newH / 2;
            child.setBoundsByLayout(newX, newY, newW, newH);
            layoutObjectBounds(child, treeX, treeY, treeW, treeH, false);
            setObjectRotation(child, 0);
            ((ShapeObject) child).setTextScale(0);

            child.resetContentSize(shapeMediator);
            child.setHide(0);
            child.setDrawSelectFlag(true);
            // The third child's employee array is read and only its length is kept. None of its
            // shapes are positioned here.
            objs = child.getEmployeeObjects();
            len = objs == null ? 0 : objs.length;

            // 3
            child = childObjs[3];
            newW = newSize * 0.4186f * getShapeX(child);
            if (newW > treeW) newW = treeW;
            newX = leftX + newSize * 0.67180f - newW / 2;
            newH = allHeight * 0.3965f * getShapeY(child);
            if (newH > treeH) newH = treeH;
            newY = top + allHeight * 0.77015f - newH / 2;
            child.setBoundsByLayout(newX, newY, newW, newH);
            layoutObjectBounds(child, treeX, treeY, treeW, treeH, false);
            setObjectRotation(child, 0);
            ((ShapeObject) child).setTextScale(0);

            child.resetContentSize(shapeMediator);
            child.setHide(0);
            child.setDrawSelectFlag(true);
            ISolidObject[] objs3 = child.getEmployeeObjects();
            // The fourth child's employee shapes use their own array, so the count read for the
            // third child plays no part in this check. Both shapes are placed only when at least
            // two exist.
            if (objs3 != null && objs3.length > 1) {
                ISolidObject child1 = objs3[0];
                newW = newSize * 0.2056f * getShapeX(child1);
                if (newW > treeW) newW = treeW;
                newX = leftX + newSize * 0.42500f - newW / 2;
                newH = allHeight * 0.1947f * getShapeY(child1);
                if (newH > treeH) newH = treeH;
                newY = top + allHeight * 0.52055f - newH / 2;
                child1.setBoundsByLayout(newX, newY, newW, newH);
                layoutObjectBounds(child1, treeX, treeY, treeW, treeH, false);
                setObjectRotation(child1, 0);
                ((ShapeObject) child1).setTextScale(0);

                child1.setHide(0);
                child1.setDrawSelectFlag(true);

                // 0.2
                child1 = objs3[1];
                newW = newSize * 0.0899f * getShapeX(child1);
                if (newW > treeW) newW = treeW;
                newX = leftX + newSize * 0.059550002f - newW / 2;
                newH = allHeight * 0.0851f * getShapeY(child1);
                if (newH > treeH) newH = treeH;
                newY = top + allHeight * 0.56535006f - newH / 2;
                child1.setBoundsByLayout(newX, newY, newW, newH);
                layoutObjectBounds(child1, treeX, treeY, treeW, treeH, false);
                setObjectRotation(child1, 0);
                ((ShapeObject) child1).setTextScale(0);

                child1.setHide(0);
                child1.setDrawSelectFlag(true);
            }
        }
    }

    /**
     * Places the children by count and ignores the x and y of obj itself. Zero children, including
     * a null array, changes nothing. With more than four children only the first four are placed
     * and the rest keep their bounds. Every child must be a ShapeObject, or the setTextScale cast
     * throws ClassCastException.
     */
    private static void arrangeObjects(ISolidObject obj, IShapeMediator mediator,
                                       ISolidObject[] children, float x, float y, float w, float h) {
        int count = children == null ? 0 : children.length;
        float parentX = obj.getX();
        float parentY = obj.getY();
        float parentW = obj.getWidth();
        float parentH = obj.getHeight();

        if (count == 1) {
            // The layout area is a w-by-w square centred vertically in the h-high box. For y=0,
            // h=100 and w=60, cy is 20 and the square spans y 20 to 80.
            float cy = y + h / 2.0f - w / 2.0f;
            float childHeight = w;
            ISolidObject child = children[0];

            float childW = w * getShapeX(child);
            // Each child's size is capped at the parent's width and height, so a large shape
            // factor cannot make a child bigger than the parent.
            if (childW > parentW) childW = parentW;
            // Centres the child horizontally in the square. For x=0, w=60 and childW=30, childX is
            // 15.
            float childX = x + w / 2.0f - childW / 2.0f;
            // The height uses getShapeX here too, so in the single-child case both sides scale by
            // the same factor.
            float childH = childHeight * getShapeX(child);
            if (childH > parentH) childH = parentH;
            child.setBoundsByLayout(childX, cy + childHeight / 2.0f - childH / 2.0f, childW, childH);

            // This array is one static buffer shared by every child and every call. Each child's
            // four values are written just before that child's setCustomizedTextRect call, so keep
            // each write group next to its call. The same buffer is overwritten for the next
            // child.
            customTextRect[0] = 4320;
            customTextRect[1] = 2160;
            customTextRect[2] = 17280;
            customTextRect[3] = 19440;
            child.setCustomizedTextRect(customTextRect);
            // Runs after setBoundsByLayout and setCustomizedTextRect, so it works on the bounds
            // and text rect just set.
            layoutObjectBounds(child, parentX, parentY, parentW, parentH, false);
            // Rotation is reset to zero here, so any previous rotation of a child is dropped by
            // the layout.
            setObjectRotation(child, 0.0f);
            ((ShapeObject) child).setTextScale(0.0f);
            child.resetContentSize(mediator);
            // Unhides the child, so a child hidden earlier becomes visible once it is placed.
            child.setHide(0);
            child.setDrawSelectFlag(true);
        } else if (count == 2) {
            // Two children use a flatter band of height w/1.792. For w=179.2 the band is 100 high,
            // and with h=100 and y=0, cy is 0.
            float cy = y + h / 2.0f - (w / 1.792f) / 2.0f;
            float childHeight = w / 1.792f;

            // First child - left
            ISolidObject child0 = children[0];
            float childW0 = w * 0.555f * getShapeX(child0);
            if (childW0 > parentW) childW0 = parentW;
            // The two children are centred at 0.3 and 0.7 of the width, mirror images about the
            // middle. For w=100 and a shape factor of 1, childW0 is 55.5 and childX0 is
            // 30-27.75=2.25. The 55.5-wide boxes overlap in the centre.
            float childX0 = x + w * 0.3f - childW0 / 2.0f;
            // The height is 0.99456 of the band, scaled by the child's own vertical shape factor.
            float childH0 = childHeight * 0.99456f * getShapeY(child0);
            if (childH0 > parentH) childH0 = parentH;
            child0.setBoundsByLayout(childX0, cy + childHeight * 0.5f - childH0 / 2.0f, childW0, childH0);

            customTextRect[0] = 3016;
            customTextRect[1] = 2547;
            customTextRect[2] = 15470;
            customTextRect[3] = 19053;
            child0.setCustomizedTextRect(customTextRect);
            layoutObjectBounds(child0, parentX, parentY, parentW, parentH, false);
            setObjectRotation(child0, 0.0f);
            ((ShapeObject) child0).setTextScale(0.0f);
            child0.resetContentSize(mediator);
            child0.setHide(0);
            child0.setDrawSelectFlag(true);

            // Second child - right
            ISolidObject child1 = children[1];
            float childW1 = w * 0.555f * getShapeX(child1);
            if (childW1 > parentW) childW1 = parentW;
            float childX1 = x + w * 0.7f - childW1 / 2.0f;
            float childH1 = childHeight * 0.99456f * getShapeY(child1);
            if (childH1 > parentH) childH1 = parentH;
            child1.setBoundsByLayout(childX1, cy + childHeight * 0.5f - childH1 / 2.0f, childW1, childH1);

            customTextRect[0] = 6130;
            customTextRect[1] = 2547;
            customTextRect[2] = 18584;
            customTextRect[3] = 19053;
            child1.setCustomizedTextRect(customTextRect);
            layoutObjectBounds(child1, parentX, parentY, parentW, parentH, false);
            setObjectRotation(child1, 0.0f);
            ((ShapeObject) child1).setTextScale(0.0f);
            child1.resetContentSize(mediator);
            child1.setHide(0);
            child1.setDrawSelectFlag(true);
        } else if (count == 3) {
            float cy = y + h / 2.0f - w / 2.0f;
            float childHeight = w;

            // First child - top
            ISolidObject child0 = children[0];
            float childW0 = w * 0.6f * getShapeX(child0);
            if (childW0 > parentW) childW0 = parentW;
            float childX0 = x + w * 0.5f - childW0 / 2.0f;
            float childH0 = childHeight * 0.6f * getShapeY(child0);
            if (childH0 > parentH) childH0 = parentH;
            // In the three-child layout the top child is centred a quarter of the way down the
            // square, and the other two are centred at 0.625 down.
            child0.setBoundsByLayout(childX0, cy + childHeight * 0.25f - childH0 / 2.0f, childW0, childH0);

            customTextRect[0] = 2880;
            customTextRect[1] = 3780;
            customTextRect[2] = 18000;
            customTextRect[3] = 13500;
            child0.setCustomizedTextRect(customTextRect);
            layoutObjectBounds(child0, parentX, parentY, parentW, parentH, false);
            setObjectRotation(child0, 0.0f);
            ((ShapeObject) child0).setTextScale(0.0f);
            child0.resetContentSize(mediator);
            child0.setHide(0);
            child0.setDrawSelectFlag(true);

            // Second child - right
            ISolidObject child1 = children[1];
            float childW1 = w * 0.6f * getShapeX(child1);
            if (childW1 > parentW) childW1 = parentW;
            // The x centres 0.7165 and 0.2835 add up to 1, so the right and left children sit
            // symmetrically about the vertical centre line.
            float childX1 = x + w * 0.7165f - childW1 / 2.0f;
            float childH1 = childHeight * 0.6f * getShapeY(child1);
            if (childH1 > parentH) childH1 = parentH;
            child1.setBoundsByLayout(childX1, cy + childHeight * 0.625f - childH1 / 2.0f, childW1, childH1);

            customTextRect[0] = 6606;
            customTextRect[1] = 5580;
            customTextRect[2] = 19566;
            customTextRect[3] = 17460;
            child1.setCustomizedTextRect(customTextRect);
            layoutObjectBounds(child1, parentX, parentY, parentW, parentH, false);
            setObjectRotation(child1, 0.0f);
            ((ShapeObject) child1).setTextScale(0.0f);
            child1.resetContentSize(mediator);
            child1.setHide(0);
            child1.setDrawSelectFlag(true);

            // Third child - left
            ISolidObject child2 = children[2];
            float childW2 = w * 0.6f * getShapeX(child2);
            if (childW2 > parentW) childW2 = parentW;
            float childX2 = x + w * 0.2835f - childW2 / 2.0f;
            float childH2 = childHeight * 0.6f * getShapeY(child2);
            if (childH2 > parentH) childH2 = parentH;
            child2.setBoundsByLayout(childX2, cy + childHeight * 0.625f - childH2 / 2.0f, childW2, childH2);

            customTextRect[0] = 2034;
            customTextRect[1] = 5580;
            customTextRect[2] = 14994;
            customTextRect[3] = 17460;
            child2.setCustomizedTextRect(customTextRect);
            layoutObjectBounds(child2, parentX, parentY, parentW, parentH, false);
            setObjectRotation(child2, 0.0f);
            ((ShapeObject) child2).setTextScale(0.0f);
            child2.resetContentSize(mediator);
            child2.setHide(0);
            child2.setDrawSelectFlag(true);
        } else if (count >= 4) {
            float cy = y + h / 2.0f - w / 2.0f;
            // The four children form a diamond. Top and bottom are centred at 0.27 and 0.73 of the
            // height, and left and right at 0.27 and 0.73 of the width, so each pair is symmetric
            // about the centre. For w=100 and a shape factor of 1, each child is 52 square. The
            // top child's centre is 27 below cy, so it starts 1 above cy.
            float childHeight = w;

            // First child - top
            ISolidObject child0 = children[0];
            float childW0 = w * 0.52f * getShapeX(child0);
            if (childW0 > parentW) childW0 = parentW;
            float childX0 = x + w * 0.5f - childW0 / 2.0f;
            float childH0 = childHeight * 0.52f * getShapeY(child0);
            if (childH0 > parentH) childH0 = parentH;
            child0.setBoundsByLayout(childX0, cy + childHeight * 0.27f - childH0 / 2.0f, childW0, childH0);

            customTextRect[0] = 2492;
            customTextRect[1] = 2908;
            customTextRect[2] = 19108;
            customTextRect[3] = 9762;
            child0.setCustomizedTextRect(customTextRect);
            layoutObjectBounds(child0, parentX, parentY, parentW, parentH, false);
            setObjectRotation(child0, 0.0f);
            ((ShapeObject) child0).setTextScale(0.0f);
            child0.resetContentSize(mediator);
            child0.setHide(0);
            child0.setDrawSelectFlag(true);

            // Second child - right
            ISolidObject child1 = children[1];
            float childW1 = w * 0.52f * getShapeX(child1);
            if (childW1 > parentW) childW1 = parentW;
            float childX1 = x + w * 0.73f - childW1 / 2.0f;
            float childH1 = childHeight * 0.52f * getShapeY(child1);
            if (childH1 > parentH) childH1 = parentH;
            // The right and left children share the vertical centre of the square, at 0.5 of
            // childHeight.
            child1.setBoundsByLayout(childX1, cy + childHeight * 0.5f - childH1 / 2.0f, childW1, childH1);

            customTextRect[0] = 11631;
            customTextRect[1] = 2492;
            customTextRect[2] = 19938;
            customTextRect[3] = 19108;
            child1.setCustomizedTextRect(customTextRect);
            layoutObjectBounds(child1, parentX, parentY, parentW, parentH, false);
            setObjectRotation(child1, 0.0f);
            ((ShapeObject) child1).setTextScale(0.0f);
            child1.resetContentSize(mediator);
            child1.setHide(0);
            child1.setDrawSelectFlag(true);

            // Third child - bottom
            ISolidObject child2 = children[2];
            float childW2 = w * 0.52f * getShapeX(child2);
            if (childW2 > parentW) childW2 = parentW;
            float childX2 = x + w * 0.5f - childW2 / 2.0f;
            float childH2 = childHeight * 0.52f * getShapeY(child2);
            if (childH2 > parentH) childH2 = parentH;
            child2.setBoundsByLayout(childX2, cy + childHeight * 0.73f - childH2 / 2.0f, childW2, childH2);

            customTextRect[0] = 2492;
            customTextRect[1] = 11838;
            customTextRect[2] = 19108;
            customTextRect[3] = 18692;
            child2.setCustomizedTextRect(customTextRect);
            layoutObjectBounds(child2, parentX, parentY, parentW, parentH, false);
            setObjectRotation(child2, 0.0f);
            ((ShapeObject) child2).setTextScale(0.0f);
            child2.resetContentSize(mediator);
            child2.setHide(0);
            child2.setDrawSelectFlag(true);

            // Fourth child - left
            ISolidObject child3 = children[3];
            float childW3 = w * 0.52f * getShapeX(child3);
            if (childW3 > parentW) childW3 = parentW;
            float childX3 = x + w * 0.27f - childW3 / 2.0f;
            float childH3 = childHeight * 0.52f * getShapeY(child3);
            if (childH3 > parentH) childH3 = parentH;
            child3.setBoundsByLayout(childX3, cy + childHeight * 0.5f - childH3 / 2.0f, childW3, childH3);

            customTextRect[0] = 1662;
            customTextRect[1] = 2492;
            customTextRect[2] = 9969;
            customTextRect[3] = 19108;
            child3.setCustomizedTextRect(customTextRect);
            layoutObjectBounds(child3, parentX, parentY, parentW, parentH, false);
            setObjectRotation(child3, 0.0f);
            ((ShapeObject) child3).setTextScale(0.0f);
            child3.resetContentSize(mediator);
            child3.setHide(0);
            child3.setDrawSelectFlag(true);
        }
    }

    /**
     * obj supplies the outer box. Each employee is placed by a fixed fraction of a region that
     * keeps the template's aspect ratio. Returns without changes when there are no employees or
     * the first one is null.
     */
    public static void layoutEmployees6(ISolidObject obj, IShapeMediator shapeMediator) {

        ISolidObject[] assistants = (ISolidObject[]) obj.getEmployeeObjects();
        if (assistants == null || assistants.length == 0 || assistants[0] == null)
            return;

        int alen = assistants.length;

        float objX = obj.getX();
        float objY = obj.getY();
        float objWidth = obj.getWidth();
        float objHeight = obj.getHeight();

        // hide the objects this layout has no room for
        for (int i = 0; i < alen; i++) {

            // Only indexes 0 to 2 have slots. A fourth or later employee is zero-sized, hidden and
            // made unselectable, and so are its whole subtree levels handled below.
            if (i > 2) {
                assistants[i].setBoundsByLayout(0, 0, 0, 0);
                assistants[i].setHide(1);
                assistants[i].setDrawSelectFlag(false);
            }
            // Assistants are hidden from the third employee onward and also on the last employee.
            // With one employee, that one's assistants are hidden too; with two, only the first
            // keeps assistants.
            if (i > 1 || i == alen - 1) {
                ISolidObject[] assistants2 = (ISolidObject[]) assistants[i].getAssistObjects();
                int alen2 = assistants2 == null ? 0 : assistants2.length;
                for (int j = 0; j < alen2; j++) {
                    assistants2[j].setBoundsByLayout(0, 0, 0, 0);
                    assistants2[j].setHide(1);
                    assistants2[j].setDrawSelectFlag(false);
                }
            }

            ISolidObject tmpObj1 = assistants[i];
            ISolidObject[] assistants_3 = (ISolidObject[]) tmpObj1.getEmployeeObjects();
            int alen3 = assistants_3 == null ? 0 : assistants_3.length;
            for (int k = 0; k < alen3; k++) {
                // Employees at index 0 and 1 show at most four children (k 0 to 3). The third
                // employee's children are not hidden here, although the default case only places
                // the first of them.
                if (i > 2 || (i < 2 && k > 3)) {
                    assistants_3[k].setBoundsByLayout(0, 0, 0, 0);
                    assistants_3[k].setHide(1);
                    assistants_3[k].setDrawSelectFlag(false);
                }
                // Only the first employee's first four children keep their own children visible.
                // In every other case the grandchildren level is hidden unconditionally.
                if (i == 0 && k <= 3)
                    continue;
                ISolidObject tmpObj2 = assistants_3[k];
                ISolidObject[] assistants_4 = (ISolidObject[]) tmpObj2.getEmployeeObjects();
                int alen4 = assistants_4 == null ? 0 : assistants_4.length;
                for (int l = 0; l < alen4; l++) {
                    assistants_4[l].setBoundsByLayout(0, 0, 0, 0);
                    assistants_4[l].setHide(1);
                    assistants_4[l].setDrawSelectFlag(false);
                }
            }
        }

        boolean leftToRight = obj.isLayoutFromLeftToRight();
        float regionX, regionY, regionW, regionH;
        ISolidObject o1;
        // Templates are chosen by the total employee count, not by the number shown. Four or more
        // employees use the three-employee template, because the extras were already hidden.
        switch (alen) {

            case 1: {
                // 0.8036 is width over height of the template. The region fills the full height
                // when obj is wider than that, otherwise the full width, and is centred on the
                // other axis. For example, a 100x200 obj gives regionW 100, regionH about 124.4,
                // regionY = objY + 37.8.
                float r = 0.8036f;
                if (objWidth > objHeight * r) {
                    regionH = objHeight;
                    regionW = regionH * r;
                    regionX = objX + objWidth / 2f - regionW / 2f;
                    regionY = objY;
                } else {
                    regionW = objWidth;
                    regionH = regionW / r;
                    regionX = objX;
                    regionY = objY + objHeight / 2f - regionH / 2f;
                }

                // first
                o1 = assistants[0];
                float destX1 = regionX + regionW * 0.5f;

                ISolidObject[] assistants_1_1 = (ISolidObject[]) o1.getEmployeeObjects();
                int alen1_1 = assistants_1_1 == null ? 0 : assistants_1_1.length;
                // Each shape's base size is a region fraction scaled by its own
                // getShapeX/getShapeY factor. It is then clamped to the obj size so a large factor
                // cannot overflow the outer box.
                float shapeStanardWidth = regionW;
                float s_Width = getShapeX(o1);
                shapeStanardWidth = shapeStanardWidth * s_Width;
                if (shapeStanardWidth > objWidth) shapeStanardWidth = objWidth;

                float baseHeight = regionH * 0.1872f;
                float s_Height = getShapeY(o1);
                float shapeStanardHeight = baseHeight * s_Height;
                if (shapeStanardHeight > objHeight) shapeStanardHeight = objHeight;

                float shapeX = destX1 - shapeStanardWidth / 2f;

                float shapeY;
                // With no children, the lone employee is vertically centred in obj. With children,
                // it sits near the bottom of the region, at 0.8128 plus half the band height,
                // leaving the upper band for the children.
                if (alen1_1 == 0) {
                    shapeY = objY + objHeight / 2f - shapeStanardHeight / 2f;
                } else {
                    shapeY = regionY + regionH * 0.8128f + baseHeight / 2f - shapeStanardHeight / 2f;
                }
                o1.setBoundsByLayout(shapeX, shapeY, shapeStanardWidth, shapeStanardHeight);
                // layoutObjectBounds runs after setBoundsByLayout and before rotation, text scale
                // and content reset. It therefore sees the freshly computed bounds, and the later
                // calls act on the adjusted bounds.
                layoutObjectBounds(o1, objX, objY, objWidth, objHeight, false);
                setObjectRotation(o1, 0f);
                ((ShapeObject) o1).setTextScale(0f);
                o1.resetContentSize(shapeMediator);
                o1.setHide(0);
                o1.setDrawSelectFlag(true);

                // Children use the band from 11.59% to 81.12% of the region height, which ends
                // just where the employee row starts.
                layoutChildren(obj, shapeMediator, assistants_1_1,
                        regionX, regionY + regionH * 0.1159f, regionW, regionH * 0.6953f);
            }
            break;

            case 2: {
                // The two-employee template is 1.8986 times wider than tall. Both employees sit on
                // the same row, centred at 90.64% of the region height.
                float r = 1.8986f;
                if (objWidth > objHeight * r) {
                    regionH = objHeight;
                    regionW = regionH * r;
                    regionX = objX + objWidth / 2f - regionW / 2f;
                    regionY = objY;
                } else {
                    regionW = objWidth;
                    regionH = regionW / r;
                    regionX = objX;
                    regionY = objY + objHeight / 2f - regionH / 2f;
                }

                // first employee
                o1 = assistants[0];

                float shapeStanardWidth = regionW * 0.3742f;
                float s_Width = getShapeX(o1);
                shapeStanardWidth = shapeStanardWidth * s_Width;
                if (shapeStanardWidth > objWidth) shapeStanardWidth = objWidth;

                // The column start (0.0926 or 0.5655) plus half the column width (0.1871, half of
                // 0.3742) gives the column centre. leftToRight swaps which column the first
                // employee takes.
                float shapeX = regionX + regionW * ((leftToRight ? 0.0926f : 0.5655f) + 0.1871f);
                shapeX = shapeX - shapeStanardWidth / 2f;

                float shapeStanardHeight = regionH * 0.1872f;
                float s_Height = getShapeY(o1);
                shapeStanardHeight = shapeStanardHeight * s_Height;
                if (shapeStanardHeight > objHeight) shapeStanardHeight = objHeight;

                float shapeY = regionY + regionH * 0.90639997f;
                shapeY = shapeY - shapeStanardHeight / 2f;
                o1.setBoundsByLayout(shapeX, shapeY, shapeStanardWidth, shapeStanardHeight);
                layoutObjectBounds(o1, objX, objY, objWidth, objHeight, false);
                setObjectRotation(o1, 0f);
                ((ShapeObject) o1).setTextScale(0f);
                o1.resetContentSize(shapeMediator);
                o1.setHide(0);
                o1.setDrawSelectFlag(true);

                // The child area follows the same column as its employee, so the mirroring stays
                // consistent.
                float contX = leftToRight ? regionX + regionW * 0.0941f : regionX + regionW * 0.592f;
                layoutChildren(obj, shapeMediator, (ISolidObject[]) o1.getEmployeeObjects(),
                        contX, regionY + regionH * 0.1159f, regionW * 0.3469f, regionH * 0.6953f);


                // second employee
                o1 = assistants[1];

                shapeStanardWidth = regionW * 0.3742f;
                shapeStanardWidth = shapeStanardWidth * getShapeX(o1);
                if (shapeStanardWidth > objWidth) shapeStanardWidth = objWidth;

                shapeX = regionX + regionW * ((leftToRight ? 0.5655f : 0.0926f) + 0.1871f);
                shapeX = shapeX - shapeStanardWidth / 2f;

                shapeStanardHeight = regionH * 0.1872f;
                shapeStanardHeight = shapeStanardHeight * getShapeY(o1);
                if (shapeStanardHeight > objHeight) shapeStanardHeight = objHeight;

                shapeY = regionY + regionH * 0.90639997f;
                shapeY = shapeY - shapeStanardHeight / 2f;
                o1.setBoundsByLayout(shapeX, shapeY, shapeStanardWidth, shapeStanardHeight);
                layoutObjectBounds(o1, objX, objY, objWidth, objHeight, false);
                setObjectRotation(o1, 0f);
                ((ShapeObject) o1).setTextScale(0f);
                o1.resetContentSize(shapeMediator);
                o1.setHide(0);
                o1.setDrawSelectFlag(true);

                contX = leftToRight ? regionX + regionW * 0.5782f : regionX + regionW * 0.0941f;
                // The second employee's children go through arrangeObjects with a slightly shorter
                // band (0.6567). The first employee's children use layoutChildren.
                arrangeObjects(obj, shapeMediator, (ISolidObject[]) o1.getEmployeeObjects(), contX,
                        regionY + regionH * 0.1159f, regionW * 0.3389f, regionH * 0.6567f);


                // deal with assistants
                o1 = assistants[0]; // back to the first employee
                ISolidObject[] assistants_1_1 = (ISolidObject[]) o1.getAssistObjects();
                // Assistants are shown only when at least two exist. Only the first two get slots,
                // and each fills almost half the region width.
                if (assistants_1_1 != null && assistants_1_1.length > 1) {

                    ISolidObject first = assistants_1_1[0];
                    first.setBoundsByLayout(regionX, regionY, regionW * 0.4928f, regionH * 0.9357f);
                    // The two assistants face each other: 90 degrees on the left half and 270
                    // degrees on the right half. The split starts at 0.5072, leaving a 1.44% gap
                    // after the 0.4928 width.
                    setObjectRotation(first, 90f);
                    layoutObjectBounds(first, objX, objY, objWidth, objHeight, false);
                    first.setHide(0);
                    first.setDrawSelectFlag(true);

                    ISolidObject second = assistants_1_1[1];
                    second.setBoundsByLayout(regionX + regionW * 0.5072f, regionY, regionW * 0.4928f, regionH * 0.9357f);
                    setObjectRotation(second, 270f);
                    layoutObjectBounds(second, objX, objY, objWidth, objHeight, false);
                    second.setHide(0);
                    second.setDrawSelectFlag(true);
                }

            }
            break;

            default: {
                // The three-employee template is 2.8316 times wider than tall. Each employee gets
                // a column 0.2509 of the width, centred at start + 0.12545.
                float r = 2.8316f;
                if (objWidth > objHeight * r) {
                    regionH = objHeight;
                    regionW = regionH * r;
                    regionX = objX + objWidth / 2f - regionW / 2f;
                    regionY = objY;
                } else {
                    regionW = objWidth;
                    regionH = regionW / r;
                    regionX = objX;
                    regionY = objY + objHeight / 2f - regionH / 2f;
                }

                float shapeStanardWidth;
                float s_Width;
                float shapeX;
                float shapeStanardHeight;
                float s_Height;
                float shapeY;
                float contX;

                // deal with employees
                // first employee
                o1 = assistants[0];
                shapeStanardWidth = regionW * 0.2509f;
                s_Width = getShapeX(o1);
                shapeStanardWidth = shapeStanardWidth * s_Width;
                if (shapeStanardWidth > objWidth) shapeStanardWidth = objWidth;

                shapeX = regionX + regionW * ((leftToRight ? 0.0621f : 0.7f) + 0.12545f);
                shapeX = shapeX - shapeStanardWidth / 2f;

                shapeStanardHeight = regionH * 0.1872f;
                s_Height = getShapeY(o1);
                shapeStanardHeight = shapeStanardHeight * s_Height;
                if (shapeStanardHeight > objHeight) shapeStanardHeight = objHeight;

                shapeY = regionY + regionH * 0.90639997f;
                shapeY = shapeY - shapeStanardHeight / 2f;

                o1.setBoundsByLayout(shapeX, shapeY, shapeStanardWidth, shapeStanardHeight);
                layoutObjectBounds(o1, objX, objY, objWidth, objHeight, false);
                setObjectRotation(o1, 0f);
                ((ShapeObject) o1).setTextScale(0f);
                o1.resetContentSize(shapeMediator);
                o1.setHide(0);
                o1.setDrawSelectFlag(true);

                // second employee
                o1 = assistants[1];

                shapeStanardWidth = regionW * 0.2509f;
                shapeStanardWidth = shapeStanardWidth * getShapeX(o1);
                if (shapeStanardWidth > objWidth) shapeStanardWidth = objWidth;

                // The middle employee's centre, 0.50465, does not change with direction. Only the
                // outer two swap sides.
                shapeX = regionX + regionW * 0.50465f - shapeStanardWidth / 2f;

                shapeStanardHeight = regionH * 0.1872f;
                shapeStanardHeight = shapeStanardHeight * getShapeY(o1);
                if (shapeStanardHeight > objHeight) shapeStanardHeight = objHeight;

                shapeY = regionY + regionH * 0.90639997f;
                shapeY = shapeY - shapeStanardHeight / 2f;

                o1.setBoundsByLayout(shapeX, shapeY, shapeStanardWidth, shapeStanardHeight);
                layoutObjectBounds(o1, objX, objY, objWidth, objHeight, false);
                setObjectRotation(o1, 0f);
                ((ShapeObject) o1).setTextScale(0f);
                o1.resetContentSize(shapeMediator);
                o1.setHide(0);
                o1.setDrawSelectFlag(true);

                // third employee
                o1 = assistants[2];
                shapeStanardWidth = regionW * 0.2509f;
                shapeStanardWidth = shapeStanardWidth * getShapeX(o1);
                if (shapeStanardWidth > objWidth) shapeStanardWidth = objWidth;

                shapeX = regionX + regionW * ((leftToRight ? 0.6845f : 0.062f) + 0.12545f) - shapeStanardWidth / 2f;

                shapeStanardHeight = regionH * 0.1872f;
                shapeStanardHeight = shapeStanardHeight * getShapeY(o1);
                if (shapeStanardHeight > objHeight) shapeStanardHeight = objHeight;

                shapeY = regionY + regionH * 0.90639997f;
                shapeY = shapeY - shapeStanardHeight / 2f;

                o1.setBoundsByLayout(shapeX, shapeY, shapeStanardWidth, shapeStanardHeight);
                layoutObjectBounds(o1, objX, objY, objWidth, objHeight, false);
                setObjectRotation(o1, 0f);
                ((ShapeObject) o1).setTextScale(0f);
                o1.resetContentSize(shapeMediator);
                o1.setHide(0);
                o1.setDrawSelectFlag(true);

                ISolidObject[] firstChildren = (ISolidObject[]) assistants[0].getEmployeeObjects();
                if (firstChildren != null && firstChildren.length > 0) {
                    contX = leftToRight ? regionX + regionW * 0.0567f : regionX + regionW * 0.72f;
                    layoutChildren(obj, shapeMediator, firstChildren, contX, regionY + regionH * 0.1159f,
                            regionW * 0.2455f, regionH * 0.6953f);
                }
                // The first employee's assistants get slots of 0.3305 region width and 0.9357
                // height. Their size is scaled and centred, so the unscaled slot is the reference
                // box.
                ISolidObject[] assistants_1_2 = (ISolidObject[]) assistants[0].getAssistObjects();
                if (assistants_1_2 != null && assistants_1_2.length > 1) {
                    ISolidObject first = assistants_1_2[0];
                    shapeStanardWidth = regionW * 0.3305f;
                    shapeStanardWidth = shapeStanardWidth * getShapeX(first);
                    if (shapeStanardWidth > objWidth) shapeStanardWidth = objWidth;

                    shapeX = regionX + regionW * 0.3305f / 2f - shapeStanardWidth / 2f;

                    shapeStanardHeight = regionH * 0.9357f;
                    shapeStanardHeight = shapeStanardHeight * getShapeY(first);
                    if (shapeStanardHeight > objHeight) shapeStanardHeight = objHeight;

                    shapeY = regionY + regionH * 0.9357f / 2f - shapeStanardHeight / 2f;

                    first.setBoundsByLayout(shapeX, shapeY, shapeStanardWidth, shapeStanardHeight);
                    setObjectRotation(first, 90f);
                    layoutObjectBounds(first, objX, objY, objWidth, objHeight, false);
                    first.setHide(0);
                    first.setDrawSelectFlag(true);

                    ISolidObject second = assistants_1_2[1];
                    shapeStanardWidth = regionW * 0.3305f;
                    shapeStanardWidth = shapeStanardWidth * getShapeX(second);
                    if (shapeStanardWidth > objWidth) shapeStanardWidth = objWidth;

                    shapeX = regionX + regionW * 0.50535f - shapeStanardWidth / 2f;

                    shapeStanardHeight = regionH * 0.9357f;
                    shapeStanardHeight = shapeStanardHeight * getShapeY(second);
                    if (shapeStanardHeight > objHeight) shapeStanardHeight = objHeight;

                    shapeY = regionY + regionH * 0.9357f / 2f - shapeStanardHeight / 2f;

                    second.setBoundsByLayout(shapeX, shapeY, shapeStanardWidth, shapeStanardHeight);
                    setObjectRotation(second, 270f);
                    layoutObjectBounds(second, objX, objY, objWidth, objHeight, false);
                    second.setHide(0);
                    second.setDrawSelectFlag(true);
                }

                // This shadows nothing outside the block. "second" here is the second employee,
                // not the second assistant named in the earlier block.
                ISolidObject second = assistants[1];
                ISolidObject[] secondChildren = (ISolidObject[]) second.getEmployeeObjects();
                if (secondChildren != null && secondChildren.length > 0) {
                    arrangeObjects(obj, shapeMediator, secondChildren, regionX + regionW * 0.385f, regionY + regionH * 0.1545f, regionW * 0.2328f, regionH * 0.6567f);
                }
                ISolidObject[] assistants_2_2 = (ISolidObject[]) second.getAssistObjects();
                // The second employee's assistant slots are centred at 0.49475 and 0.83475, to the
                // right of the first employee's pair.
                if (assistants_2_2 != null && assistants_2_2.length > 1) {
                    ISolidObject first = assistants_2_2[0];
                    shapeStanardWidth = regionW * 0.3305f;
                    shapeStanardWidth = shapeStanardWidth * getShapeX(first);
                    if (shapeStanardWidth > objWidth) shapeStanardWidth = objWidth;

                    shapeX = regionX + regionW * 0.49475f - shapeStanardWidth / 2f;

                    shapeStanardHeight = regionH * 0.9357f;
                    shapeStanardHeight = shapeStanardHeight * getShapeY(first);
                    if (shapeStanardHeight > objHeight) shapeStanardHeight = objHeight;

                    shapeY = regionY + regionH * 0.9357f / 2f - shapeStanardHeight / 2f;

                    first.setBoundsByLayout(shapeX, shapeY, shapeStanardWidth, shapeStanardHeight);
                    setObjectRotation(first, 90f);
                    layoutObjectBounds(first, objX, objY, objWidth, objHeight, false);
                    first.setHide(0);
                    first.setDrawSelectFlag(true);

                    ISolidObject second0 = assistants_2_2[1];
                    shapeStanardWidth = regionW * 0.3305f;
                    shapeStanardWidth = shapeStanardWidth * getShapeX(second0);
                    if (shapeStanardWidth > objWidth) shapeStanardWidth = objWidth;

                    shapeX = regionX + regionW * 0.83475f - shapeStanardWidth / 2f;

                    shapeStanardHeight = regionH * 0.9357f;
                    shapeStanardHeight = shapeStanardHeight * getShapeY(second0);
                    if (shapeStanardHeight > objHeight) shapeStanardHeight = objHeight;

                    shapeY = regionY + regionH * 0.9357f / 2f - shapeStanardHeight / 2f;

                    second0.setBoundsByLayout(shapeX, shapeY, shapeStanardWidth, shapeStanardHeight);
                    setObjectRotation(second0, 270f);
                    layoutObjectBounds(second0, objX, objY, objWidth, objHeight, false);
                    second0.setHide(0);
                    second0.setDrawSelectFlag(true);
                }

                // o1 still holds the third employee. Only its first child is placed, in a box
                // 0.193 wide centred near that employee's column. Any other children are not
                // positioned here.
                ISolidObject[] thirdChildren = (ISolidObject[]) o1.getEmployeeObjects();
                if (thirdChildren != null && thirdChildren.length > 0) {
                    ISolidObject firstee = thirdChildren[0];
                    shapeStanardWidth = regionW * 0.193f;
                    shapeStanardWidth = shapeStanardWidth * getShapeX(firstee);
                    if (shapeStanardWidth > objWidth) shapeStanardWidth = objWidth;

                    shapeX = regionX + regionW * ((leftToRight ? 0.713f : 0.09f) + 0.0965f) - shapeStanardWidth / 2f;

                    shapeStanardHeight = regionH * 0.5464f;
                    shapeStanardHeight = shapeStanardHeight * getShapeY(firstee);
                    if (shapeStanardHeight > objHeight) shapeStanardHeight = objHeight;

                    shapeY = regionY + regionH * 0.4675f - shapeStanardHeight / 2f;

                    firstee.setBoundsByLayout(shapeX, shapeY, shapeStanardWidth, shapeStanardHeight);
                    layoutObjectBounds(firstee, objX, objY, objWidth, objHeight, false);
                    setObjectRotation(firstee, 0f);
                    ((ShapeObject) firstee).setTextScale(0f);
                    firstee.resetContentSize(shapeMediator);
                    firstee.setHide(0);
                    firstee.setDrawSelectFlag(true);

                }
            }
            break;
        }
    }

    /**
     * Fills bounds with (minX, maxX, minY, maxY) quads for 20 entries and normalises them to 0..1
     * over their union. canvasSize receives the union's width and height in template units.
     */
    private static void computeNormalizedBounds(ISolidObject obj, float[] canvasSize, float[] bounds) {
        // red divides every vertical value so heights are in units of the template width.
        float red = 1.4684289f;
        if (canvasSize == null || canvasSize.length < 2) return;

        // 80 floats means 20 quads: index 0 is obj, 1 is its first employee, and 2 to 19 are
        // eighteen assistants.
        if (bounds == null || bounds.length < 80) return;


        // level 0: the object itself
        float s_Width = getShapeX(obj);

        // FIXME 直接固定位置
        bounds[0] = 0.5f - 0.88f * s_Width / 2f;
        bounds[1] = 0.5f + 0.88f * s_Width / 2f;

        float s_Height = getShapeY(obj);
        bounds[2] = 0.32f / red + 0.29f / red / 2f - 0.29f / red * s_Height / 2f;
        bounds[3] = 0.32f / red + 0.29f / red / 2f + 0.29f / red * s_Height / 2f;

        // level 1: first employee
        ISolidObject[] children = (ISolidObject[]) obj.getEmployeeObjects();
        // The first employee quad is written only when there are at least two employees. Otherwise
        // quad 1 keeps whatever the caller left in bounds, and that still feeds the min/max below.
        if (children != null && children.length > 1) {
            ISolidObject first = children[0];
            s_Width = getShapeX(first);

            bounds[4] = 0.5f - 0.88f * s_Width / 2f;
            bounds[5] = 0.5f + 0.88f * s_Width / 2f;

            s_Height = getShapeY(first);
            bounds[6] = 0.815f - 0.37f * s_Height / 2f;
            bounds[7] = 0.815f + 0.37f * s_Height / 2f;
        }

        // level 0: assistants
        children = (ISolidObject[]) obj.getAssistObjects();
        // Assistant quads need at least eighteen assistants. Only the first eighteen are used.
        if (children != null && children.length >= 18) {
            // x, y, width and height ratios of each assistant
            float[] assPosRatios = new float[]{
                    0.05f, 0.23f / red, 0.07f, 0.07f / red,
                    0.10f, 0.13f / red, 0.07f, 0.07f / red,
                    0.22f, 0.15f / red, 0.11f, 0.11f / red,
                    0.32f, 0.04f / red, 0.07f, 0.07f / red,
                    0.45f, 0.0f, 0.07f, 0.07f / red,
                    0.61f, 0.07f / red, 0.07f, 0.07f / red,
                    0.71f, 0.12f / red, 0.11f, 0.11f / red,
                    0.85f, 0.23f / red, 0.07f, 0.07f / red,
                    0.91f, 0.34f / red, 0.07f, 0.07f / red,

                    0.39f, 0.13f / red, 0.18f, 0.18f / red,
                    0.00f, 0.51f / red, 0.07f, 0.07f / red,
                    0.06f, 0.60f / red, 0.11f, 0.11f / red,
                    0.21f, 0.68f / red, 0.16f, 0.16f / red,
                    0.42f, 0.81f / red, 0.07f, 0.07f / red,

                    0.46f, 0.68f / red, 0.11f, 0.11f / red,
                    0.56f, 0.82f / red, 0.07f, 0.07f / red,
                    0.65f, 0.66f / red, 0.16f, 0.16f / red,
                    0.87f, 0.62f / red, 0.11f, 0.11f / red,

            };

            for (int i = 0; i < 18; i++) {
                ISolidObject ele = children[i];
                s_Width = getShapeX(ele);

                // Each slot scales about its own centre. For example, x 0.05, w 0.07 and factor
                // 0.5 give 0.0675 to 0.1025.
                bounds[8 + i * 4] = assPosRatios[i * 4] + assPosRatios[i * 4 + 2] / 2 * (1 - s_Width);
                bounds[8 + i * 4 + 1] = assPosRatios[i * 4] + assPosRatios[i * 4 + 2] / 2 * (1 + s_Width);

                s_Height = getShapeY(ele);
                bounds[8 + i * 4 + 2] = assPosRatios[i * 4 + 1] + assPosRatios[i * 4 + 3] / 2 * (1 - s_Height);
                bounds[8 + i * 4 + 3] = assPosRatios[i * 4 + 1] + assPosRatios[i * 4 + 3] / 2 * (1 + s_Height);
            }
        }

        // align with left & top
        float minX = bounds[0];
        float maxX = bounds[1];
        float minY = bounds[2];
        float maxY = bounds[3];
        // The union includes every quad, so stale values in quads that were not written still
        // affect it.
        for (int i = 1; i < 20; i++) {
            minX = Math.min(minX, bounds[i * 4]);
            maxX = Math.max(maxX, bounds[i * 4 + 1]);
            minY = Math.min(minY, bounds[i * 4 + 2]);
            maxY = Math.max(maxY, bounds[i * 4 + 3]);
        }

        canvasSize[0] = maxX - minX;
        canvasSize[1] = maxY - minY;

        // If all quads share one min and max on an axis, the divisor is zero and float division
        // yields NaN or infinity rather than throwing.
        for (int i = 0; i < 20; i++) {
            bounds[i * 4] = (bounds[i * 4] - minX) / (maxX - minX);
            bounds[i * 4 + 1] = (bounds[i * 4 + 1] - minX) / (maxX - minX);
            bounds[i * 4 + 2] = (bounds[i * 4 + 2] - minY) / (maxY - minY);
            bounds[i * 4 + 3] = (bounds[i * 4 + 3] - minY) / (maxY - minY);
        }

    }

	/**
	 * 对一个树状节点的子节点布局
	 */
	public static void layoutHierarchy(ISolidObject jalsaLio, IShapeMediator mediator){
		// The first element is checked for null as well as the array, so an array whose leading
		// slot is empty counts as having no children and nothing is laid out.
		ISolidObject[] childNodes = jalsaLio.getEmployeeObjects();
		if(childNodes == null || childNodes.length == 0 || childNodes[0] == null) return;
		
		final int childLength = childNodes.length;
		float parentX = jalsaLio.getX(), parentY = jalsaLio.getY(), parentWidth = jalsaLio.getWidth(), parentHeight = jalsaLio.getHeight();
		
		// The direction is passed to the layout helpers as 0 (left to right) or 1 (right to left).
		// It also decides whether type-7 nodes are rotated by 180 degrees further down.
		boolean fromLeftToRight = jalsaLio.isLayoutFromLeftToRight();
		if(childLength == 1){ //仅有一个子节点
			
			float[] boundsGivens = new float[2];
			// Slots 0-3 hold the first node's own fraction as min X, max X, min Y, max Y. Slots
			// 4-7 hold its team manager's fraction, and slots 8 + 4*j onward hold one group of
			// four per assistant. All of these fractions are relative to the box the layout step
			// assigns.
			float[] boundsResults = new float[10 * 8]; //存储每个节点的布局计算结果
			
			ISolidObject firstNode = childNodes[0]; //第一个子节点
			computeNormalizedBounds(firstNode, boundsGivens, boundsResults);

			// Only one box is laid out here, so the first node's dependants do not get boxes of
			// their own. They are later carved out of the first node's box through boundsResults.
			layoutLinear(childNodes, parentX, parentY, parentWidth, parentHeight, 1.4684289f, 0, 0, boundsGivens, null, fromLeftToRight ? 0 : 1, 1, parentHeight / 1.4684289f);
			// These values must be read before firstNode is resized on the next line. The team
			// manager and the assistants are placed as fractions of this same pre-resize box.
			// Reading them after the resize would shrink each dependant twice.
			float firstNodeX = firstNode.getX(), firstNodeY = firstNode.getY(), fristNodeWidth = firstNode.getWidth(), firstNodeHeight = firstNode.getHeight();
			firstNode.setBoundsByLayout(firstNodeX + fristNodeWidth * boundsResults[0], firstNodeY + firstNodeHeight * boundsResults[2], 
					fristNodeWidth * (boundsResults[1] - boundsResults[0]), firstNodeHeight * (boundsResults[3] - boundsResults[2]));
			layoutObjectBounds(firstNode, parentX, parentY, parentWidth, parentHeight, false);
			
			setObjectRotation(firstNode, 0);
			((ShapeObject)firstNode).setTextScale(0.0f);
			firstNode.resetContentSize(mediator);
			firstNode.setHide(0);
			firstNode.setDrawSelectFlag(true);
			
			ISolidObject[] teamManagers = firstNode.getEmployeeObjects();//第一个子节点的下一级子节点
			if(teamManagers != null && teamManagers.length > 0){
				//只有一个子节点时，隐藏下一级中选出的类型为7的节点
				ISolidObject hiddenNode = teamManagers.length == 1 ? teamManagers[0] : (teamManagers[0].getJalsaLio_NodeType() == 7 ? teamManagers[0] : teamManagers[1]);
				if(hiddenNode != null){
					hiddenNode.setBoundsByLayout(0, 0, 0, 0);
					hiddenNode.setHide(1);
					hiddenNode.setDrawSelectFlag(false);
				}
			}
			// A second grandchild must exist before slots 4-7 are used. With only one grandchild,
			// that grandchild was the one hidden above.
			if(teamManagers != null && teamManagers.length > 1){
				ISolidObject teamManager = teamManagers[0];
				teamManager.setBoundsByLayout(firstNodeX + fristNodeWidth * boundsResults[4], firstNodeY + firstNodeHeight * boundsResults[6], 
						fristNodeWidth * (boundsResults[5] - boundsResults[4]), firstNodeHeight * (boundsResults[7] - boundsResults[6]));
				layoutObjectBounds(teamManager, parentX, parentY, parentWidth, parentHeight, false);
				setObjectRotation(teamManager, 0);
				((ShapeObject)teamManager).setTextScale(0.0f);
				teamManager.resetContentSize(mediator);
				teamManager.setHide(0);
				teamManager.setDrawSelectFlag(true);
			}
			ISolidObject[] assistants = firstNode.getAssistObjects();//第一个子节点的助理节点
			if(assistants != null && assistants.length > 0){
				for(int j = 0; j < 18; j ++ ){
					ISolidObject assistant = assistants[j];
					assistant.setBoundsByLayout(firstNodeX + fristNodeWidth * boundsResults[8 + 4 * j], firstNodeY + firstNodeHeight * boundsResults[10 + 4 * j], 
							fristNodeWidth * (boundsResults[9 + 4 * j] - boundsResults[8 + 4 * j]), firstNodeHeight * (boundsResults[11 + 4 * j] - boundsResults[10 + 4 * j]));
					layoutObjectBounds(assistant, parentX, parentY, parentWidth, parentHeight, false);
					setObjectRotation(assistant, 0);
					assistant.setHide(0);
					assistant.setDrawSelectFlag(true);
				}
			}
			return;
		}

		if(childLength == 2){ //有两个子节点

			// The four slots are fixed by position. Slot 0 is the first child and slot 1 is its
			// type-7 grandchild. Slot 2 is the second child's type-7 grandchild and slot 3 is the
			// second child. Slots 1 and 2 stay null when the matching child has no dependants.
			ISolidObject[] subNodes = new ISolidObject[4];
			// There are two given values per slot of subNodes: the width at index 2k and the
			// height at index 2k+1.
			float[] boundsGivens = new float[4 * 2];
			// This is 80 slots for the first node's own fractions plus four groups of four. Slots
			// 80-83 are the first team manager, 84-87 the second child's type-7 node, 88-91 the
			// second child, and 92-95 the second child's type-4 dependant.
			float[] boundsResults = new float[96];
			ISolidObject firstNode = childNodes[0]; //第一个子节点
			subNodes[0] = firstNode;
			computeNormalizedBounds(firstNode, boundsGivens, boundsResults);
			// This narrows only the width given to the first child. Its height is left as
			// computeNormalizedBounds returned it.
			boundsGivens[0] *= 0.681f;

			ISolidObject[] teamManagers = subNodes[0].getEmployeeObjects();//第一个子节点的下一级子节点
			if(teamManagers != null && teamManagers.length > 0){
				// With one dependant it is taken whatever its type. With two or more, the first is
				// used if it is type 7 and otherwise the second, and the second is not checked for
				// type.
				ISolidObject teamManager = teamManagers.length == 1 ? teamManagers[0] : (teamManagers[0].getJalsaLio_NodeType() == 7 ? teamManagers[0] : teamManagers[1]);
				subNodes[1] = teamManager;
				float teamX = getShapeX(teamManager), teamY = getShapeY(teamManager);
				// This is a box centred on 0.5 with width teamX. For example, teamX = 1 gives
				// 0..1. The composite range is then 0..1, the fractions are 0 and 1, and the given
				// width is 1 * 0.22 = 0.22.
				float teamMinX = 0.5f - 1.0f * teamX / 2;
				float teamMaxX = 0.5f + 1.0f * teamX / 2;
				float compositeMinX = Math.min(teamMinX, 0.0f);
				// The composite range always contains 0 and 0.01. This keeps the divisor below at
				// least 0.01 even when the shape width is zero.
				float compositeMaxX = Math.max(teamMaxX, 1.0f / 100);
				boundsGivens[2] = (compositeMaxX - compositeMinX) * 0.22f;
				boundsResults[10 * 8 + 0] = (teamMinX - compositeMinX) / (compositeMaxX - compositeMinX);
				boundsResults[10 * 8 + 1] = (teamMaxX - compositeMinX) / (compositeMaxX - compositeMinX);

				// For example, teamY = 1 gives 0.1923..1.0. The composite range is then 0..1.0,
				// the fractions are 0.1923 and 1.0, and the given height is 1.0 * 0.52 = 0.52.
				float teamMinY = 0.1923f + 0.40385f * (1 - teamY);
				float teamMaxY = 0.1923f + 0.40385f * (1 + teamY);
				float compositeMinY = Math.min(teamMinY, 0.0f);
				float compositeMaxY = Math.max(teamMaxY, 1.0f / 100);
				boundsGivens[3] = (compositeMaxY - compositeMinY) * 0.52f;
				boundsResults[10 * 8 + 2] = (teamMinY - compositeMinY) / (compositeMaxY - compositeMinY);
				boundsResults[10 * 8 + 3] = (teamMaxY - compositeMinY) / (compositeMaxY - compositeMinY);
			}
			ISolidObject[] secondChildNodes = childNodes[1].getEmployeeObjects();//第二个子节点的下一级子节点
			if(secondChildNodes != null && secondChildNodes.length > 0){
				ISolidObject teamManager = secondChildNodes.length == 1 ? secondChildNodes[0] : (secondChildNodes[0].getJalsaLio_NodeType() == 7 ? secondChildNodes[0] : secondChildNodes[1]);
				subNodes[2] = teamManager;
				float teamX = getShapeX(teamManager), teamY = getShapeY(teamManager);
				float teamMinX = 0.5f - 1.0f * teamX / 2;
				float teamMaxX = 0.5f + 1.0f * teamX / 2;
				float compositeMinX = Math.min(teamMinX, 0.0f);
				float compositeMaxX = Math.max(teamMaxX, 1.0f / 100);
				boundsGivens[4] = (compositeMaxX - compositeMinX) * 0.22f;
				boundsResults[10 * 8 + 4] = (teamMinX - compositeMinX) / (compositeMaxX - compositeMinX);
				boundsResults[10 * 8 + 5] = (teamMaxX - compositeMinX) / (compositeMaxX - compositeMinX);

				float teamMinY = 0.1923f + 0.40385f * (1 - teamY);
				float teamMaxY = 0.1923f + 0.40385f * (1 + teamY);
				float compositeMinY = Math.min(teamMinY, 0.0f);
				float compositeMaxY = Math.max(teamMaxY, 1.0f / 100);
				boundsGivens[5] = (compositeMaxY - compositeMinY) * 0.52f;
				boundsResults[10 * 8 + 6] = (teamMinY - compositeMinY) / (compositeMaxY - compositeMinY);
				boundsResults[10 * 8 + 7] = (teamMaxY - compositeMinY) / (compositeMaxY - compositeMinY);
			}

			float firstLevelSubWidthRatio = 0.85f;
			float firstLevelSubHeightScale = 1.6666666f;
			ISolidObject secondSubNode = childNodes[1]; //第二个子节点
			subNodes[3] = secondSubNode;
			float subX = getShapeX(secondSubNode), subY = getShapeY(secondSubNode);
			float subMinX = 0.5f - firstLevelSubWidthRatio * subX / 2;
			float subMaxX = 0.5f + firstLevelSubWidthRatio * subX / 2;
			// With the scale of 1.6666666, the centre sits at 0.117 / 1.6666666 ≈ 0.07. The
			// half-height per unit of subY is 0.85 / 1.6666666 / 2 ≈ 0.255.
			float subMinY = 0.117f / firstLevelSubHeightScale + 0.85f / firstLevelSubHeightScale / 2 * (1 - subY);
			float subMaxY = 0.117f / firstLevelSubHeightScale + 0.85f / firstLevelSubHeightScale / 2 * (1 + subY);

			// The sentinels are set so that, when no dependant exists, the min and max below
			// ignore them. Float.MIN_VALUE is the smallest positive float, not the most negative
			// one. Every other term in the max is larger, so the sentinel never wins there.
			float firstLevelSubSubMinX = Float.MAX_VALUE, firstLevelSubSubMaxX = Float.MIN_VALUE, firstLevelSubSubMinY = Float.MAX_VALUE, firstLevelSubSubMaxY = Float.MIN_VALUE;
			ISolidObject[] secondSubNodes = secondSubNode.getEmployeeObjects(); //第二个子节点的下一级子节点
			if(secondSubNodes != null && secondSubNodes.length > 1){
				ISolidObject teamManager = secondSubNodes[0].getJalsaLio_NodeType() == 4 ? secondSubNodes[0] : secondSubNodes[1];
				float teamX = getShapeX(teamManager), teamY = getShapeY(teamManager);
				firstLevelSubSubMinX = 0 + 0.5f * (1 - teamX);
				firstLevelSubSubMaxX = 0 + 0.5f * (1 + teamX);
				firstLevelSubSubMinY = 0.63f + 0.185f * (1 - teamY);
				firstLevelSubSubMaxY = 0.63f + 0.185f * (1 + teamY);
			}

			// The composite horizontal range is the union of the child's box, its dependant's box,
			// and a fixed band. The two fractions written for the child and for the dependant
			// share that one range, so they stay aligned inside a single box.
			float compositeMinX = Math.min(firstLevelSubSubMinX, Math.min(subMinX, 0.034999996f));
			float compositeMaxX = Math.max(firstLevelSubSubMaxX, Math.max(subMaxX, 0.96500003f));
			boundsGivens[6] = (compositeMaxX - compositeMinX) * 0.60f;
			boundsResults[10 * 8 + 8] = (subMinX - compositeMinX) / (compositeMaxX - compositeMinX);
			boundsResults[10 * 8 + 9] = (subMaxX - compositeMinX) / (compositeMaxX - compositeMinX);
			// When no dependant exists these fractions are extreme values built from the
			// sentinels. They are only read when a dependant is present.
			boundsResults[10 * 8 + 12] = (firstLevelSubSubMinX - compositeMinX) / (compositeMaxX - compositeMinX);
			boundsResults[10 * 8 + 13] = (firstLevelSubSubMaxX - compositeMinX) / (compositeMaxX - compositeMinX);

			float compositeMinY = Math.min(firstLevelSubSubMinY, Math.min(subMinY, 0.0f));
			float compositeMaxY = Math.max(firstLevelSubSubMaxY, Math.max(subMaxY, 1.0f / 100));
			boundsGivens[7] = (compositeMaxY - compositeMinY);
			boundsResults[10 * 8 + 10] = (subMinY - compositeMinY) / (compositeMaxY - compositeMinY);
			boundsResults[10 * 8 + 11] = (subMaxY - compositeMinY) / (compositeMaxY - compositeMinY);
			boundsResults[10 * 8 + 14] = (firstLevelSubSubMinY - compositeMinY) / (compositeMaxY - compositeMinY);
			boundsResults[10 * 8 + 15] = (firstLevelSubSubMaxY - compositeMinY) / (compositeMaxY - compositeMinY);

			// Only the second entry of the offset array is non-zero. It is -80 / 2000 = -0.04.
			layoutArc(subNodes, parentX, parentY, parentWidth, parentHeight, 1.0f, new float[]{0.0f, -80 / 2000.0f, 0.0f, 0.0f}, 0.0f, boundsGivens, null, fromLeftToRight ? 0 : 1, 0, -1);
			// The starting value assumes every slot in subNodes is filled. A null slot (a child
			// without dependants) is dereferenced here.
			float maxSubHeight = Float.MIN_VALUE;
			for(ISolidObject subNode : subNodes){
				float heightTemp = subNode.getHeight();
				if(heightTemp > maxSubHeight) maxSubHeight = heightTemp;
			}
			// This is the same vertical shift for every node. It centres the tallest laid-out box
			// inside the parent. It must be added only after the layout call, because it depends
			// on the heights that call produced.
			float hider = (parentHeight - maxSubHeight) / 2;
			float firstSubNodeX = firstNode.getX(), firstSubNodeY = firstNode.getY(), firstSubNodeWidth = firstNode.getWidth(), firstSubNodeHeight = firstNode.getHeight();
			firstNode.setBoundsByLayout(firstSubNodeX + firstSubNodeWidth * boundsResults[0],firstSubNodeY + firstSubNodeHeight * boundsResults[2]+ hider, 
					firstSubNodeWidth * (boundsResults[1] - boundsResults[0]), firstSubNodeHeight * (boundsResults[3] - boundsResults[2]));
			layoutObjectBounds(firstNode, parentX, parentY, parentWidth, parentHeight, false);
			setObjectRotation(firstNode, 0);
			((ShapeObject)firstNode).setTextScale(0.0f);
			firstNode.resetContentSize(mediator);
			firstNode.setHide(0);
			firstNode.setDrawSelectFlag(true);
			
			ISolidObject[] firstNodeSubNodes = firstNode.getEmployeeObjects();//第一个子节点的下一级子节点
			if(firstNodeSubNodes != null && firstNodeSubNodes.length > 1){
				// Here the type-4 dependant is taken, or else the second one, without checking the
				// type of the second. Its fraction is slots 4-7 from computeNormalizedBounds.
				ISolidObject teamManager = firstNodeSubNodes[0].getJalsaLio_NodeType() == 4 ? firstNodeSubNodes[0] : firstNodeSubNodes[1];
				teamManager.setBoundsByLayout(firstSubNodeX + firstSubNodeWidth * boundsResults[4], firstSubNodeY + firstSubNodeHeight * boundsResults[6]+ hider, 
						firstSubNodeWidth * (boundsResults[5] - boundsResults[4]), firstSubNodeHeight * (boundsResults[7] - boundsResults[6]));
				layoutObjectBounds(teamManager, parentX, parentY, parentWidth, parentHeight, false);
				setObjectRotation(teamManager, 0);
				((ShapeObject)teamManager).setTextScale(0.0f);
				teamManager.resetContentSize(mediator);
				teamManager.setHide(0);
				teamManager.setDrawSelectFlag(true);
			}
			ISolidObject[] assistants = firstNode.getAssistObjects();//第一个子节点的助理节点
			if(assistants != null && assistants.length > 0){
				for(int j = 0; j < 18; j ++ ){
					ISolidObject assistant = assistants[j];
					assistant.setBoundsByLayout(firstSubNodeX + firstSubNodeWidth * boundsResults[8 + 4 * j], firstSubNodeY + firstSubNodeHeight * boundsResults[10 + 4 * j]+ hider, 
							firstSubNodeWidth * (boundsResults[9 + 4 * j] - boundsResults[8 + 4 * j]), firstSubNodeHeight * (boundsResults[11 + 4 * j] - boundsResults[10 + 4 * j]));
					layoutObjectBounds(assistant, parentX, parentY, parentWidth, parentHeight, false);
					setObjectRotation(assistant, 0);
					assistant.setHide(0);
					assistant.setDrawSelectFlag(true);
				}
			}

			ISolidObject teamManager = subNodes[1];
			if(teamManager != null){
				float teamManagerX = teamManager.getX(), teamManagerY = teamManager.getY(), teamManagerWidth = teamManager.getWidth(), teamManagerHeight = teamManager.getHeight();
				teamManager.setBoundsByLayout(teamManagerX + teamManagerWidth * boundsResults[80], teamManagerY + teamManagerHeight * boundsResults[82]+ hider, 
						teamManagerWidth * (boundsResults[81] - boundsResults[80]), teamManagerHeight * (boundsResults[83] - boundsResults[82]));
				layoutObjectBounds(teamManager, parentX, parentY, parentWidth, parentHeight, false);
				// Type-7 nodes are mirrored by 180 degrees in right-to-left layouts. The other
				// nodes keep rotation 0.
				setObjectRotation(teamManager, fromLeftToRight ? 0 : 180);
				teamManager.setHide(0);
				teamManager.setDrawSelectFlag(true);
			}
			ISolidObject teamManager2 = subNodes[2];
			if(teamManager2 != null){
				float teamManagerX = teamManager2.getX(), teamManagerY = teamManager2.getY(), teamManagerWidth = teamManager2.getWidth(), teamManagerHeight = teamManager2.getHeight();
				teamManager2.setBoundsByLayout(teamManagerX + teamManagerWidth * boundsResults[84], teamManagerY + teamManagerHeight * boundsResults[86]+ hider, 
						teamManagerWidth * (boundsResults[85] - boundsResults[84]), teamManagerHeight * (boundsResults[87] - boundsResults[86]));
				layoutObjectBounds(teamManager2, parentX, parentY, parentWidth, parentHeight, false);
				setObjectRotation(teamManager2, fromLeftToRight ? 0 : 180);
				teamManager2.setHide(0);
				teamManager2.setDrawSelectFlag(true);
			}
			// The box is captured before the resize so that the type-4 dependant's slots 92-95
			// apply to the same box as slots 88-91.
			float secondChildNodeX = secondSubNode.getX(), secondChildNodeY = secondSubNode.getY(), secondChildNodeWidth = secondSubNode.getWidth(), secondChildNodeHeight = secondSubNode.getHeight();
			secondSubNode.setBoundsByLayout(secondChildNodeX + secondChildNodeWidth * boundsResults[88], secondChildNodeY + secondChildNodeHeight * boundsResults[90]+ hider, 
					secondChildNodeWidth * (boundsResults[89] - boundsResults[88]), secondChildNodeHeight * (boundsResults[91] - boundsResults[90]));
			layoutObjectBounds(secondSubNode, parentX, parentY, parentWidth, parentHeight, false);
			setObjectRotation(secondSubNode, 0);
			((ShapeObject)secondSubNode).setTextScale(0.0f);
			secondSubNode.resetContentSize(mediator);
			secondSubNode.setHide(0);
			secondSubNode.setDrawSelectFlag(true);
			ISolidObject[] secondChildSubNodes = secondSubNode.getEmployeeObjects();//第二个子节点的下一级子节点
			if(secondChildSubNodes != null && secondChildSubNodes.length > 1){
				ISolidObject secondChildTeamManager = secondChildSubNodes[0].getJalsaLio_NodeType() == 4 ? secondChildSubNodes[0] : secondChildSubNodes[1];
				secondChildTeamManager.setBoundsByLayout(secondChildNodeX + secondChildNodeWidth * boundsResults[92], secondChildNodeY + secondChildNodeHeight * boundsResults[94]+ hider, 
						secondChildNodeWidth * (boundsResults[93] - boundsResults[92]), secondChildNodeHeight * (boundsResults[95] - boundsResults[94]));
				layoutObjectBounds(secondChildTeamManager, parentX, parentY, parentWidth, parentHeight, false);
				setObjectRotation(secondChildTeamManager, 0);
				((ShapeObject)secondChildTeamManager).setTextScale(0.0f);
				secondChildTeamManager.resetContentSize(mediator);
				secondChildTeamManager.setHide(0);
				secondChildTeamManager.setDrawSelectFlag(true);
			}
			return;
			
		}else{ //有两个以上的子节点
			
			// Child i sits at slot 2i and its type-7 dependant at slot 2i+1. The last child sits
			// at 2n-2 and has no paired slot. For example, n = 3 gives 5 slots: first, its type-7,
			// middle, its type-7, last.
			ISolidObject[] subNodes = new ISolidObject[2 * childLength - 1];
			float[] boundsGivens = new float[2 * (2 * childLength - 1)];
			// After the first 80 slots, each child i from 1 to n-1 owns 12 slots from 80 + 12i -
			// 8. Offsets -8..-5 are its own box, -4..-1 its type-4 dependant, and +0..+3 its
			// type-7 dependant. The first node's type-7 dependant uses 80..83. For the last child
			// the +0..+3 group would fall past the end of the array.
			float[] boundsResults = new float[10 * 8 + 12 * (childLength - 1)];

			ISolidObject firstNode = childNodes[0]; //第一个子节点
			subNodes[0] = firstNode;
			computeNormalizedBounds(firstNode, boundsGivens, boundsResults);
			boundsGivens[0] *= 0.681f;
			
			ISolidObject[] teamManagers = firstNode.getEmployeeObjects();//第一个子节点的下一级子节点
			if(teamManagers != null && teamManagers.length > 0){
				ISolidObject teamManager = teamManagers.length == 1 ? teamManagers[0] : (teamManagers[0].getJalsaLio_NodeType() == 7 ? teamManagers[0] : teamManagers[1]);
				subNodes[1] = teamManager;
				float teamX = getShapeX(teamManager), teamY = getShapeY(teamManager);
				float teamMinX = 0.5f - 1.0f * teamX / 2;
				float teamMaxX = 0.5f + 1.0f * teamX / 2;
				float compositeMinX = Math.min(teamMinX, 0.0f);
				float compositeMaxX = Math.max(teamMaxX, 1.0f / 100);
				boundsGivens[2] = (compositeMaxX - compositeMinX) * 0.22f;
				boundsResults[10 * 8 + 0] = (teamMinX - compositeMinX) / (compositeMaxX - compositeMinX);
				boundsResults[10 * 8 + 1] = (teamMaxX - compositeMinX) / (compositeMaxX - compositeMinX);

				float teamMinY = 0.1923f + 0.40385f * (1 - teamY);
				float teamMaxY = 0.1923f + 0.40385f * (1 + teamY);
				float compositeMinY = Math.min(teamMinY, 0.0f);
				float compositeMaxY = Math.max(teamMaxY, 1.0f / 100);
				boundsGivens[3] = (compositeMaxY - compositeMinY) * 0.52f;
				boundsResults[10 * 8 + 2] = (teamMinY - compositeMinY) / (compositeMaxY - compositeMinY);
				boundsResults[10 * 8 + 3] = (teamMaxY - compositeMinY) / (compositeMaxY - compositeMinY);
			}
			// Only the middle children are handled in the loop. The last child is given a wider
			// box with a different band below it.
			for(int i = 1; i < childLength - 1; i ++ ){ //遍历首尾之间的子节点
				ISolidObject nextLevelNode = childNodes[i];
				subNodes[2 * i] = nextLevelNode;
				float fitWidthRatio = 0.5f;
				float fitHeightScale = 1.6666666f;
				float subX = getShapeX(nextLevelNode), subY = getShapeY(nextLevelNode);
				// Unlike the other branches, the width ratio here is not halved. With 0.5 the box
				// spans 0.5 ± 0.5 * subX.
				float subMinX = 0.5f - fitWidthRatio * subX;
				float subMaxX = 0.5f + fitWidthRatio * subX;
				float subMinY = 0.167f / fitHeightScale + 0.7f / fitHeightScale / 2 * (1 - subY);
				float subMaxY = 0.167f / fitHeightScale + 0.7f / fitHeightScale / 2 * (1 + subY);
				
				float nextLevelNodeSubMinX = Float.MAX_VALUE, nextLevelNodeSubMaxX = Float.MIN_VALUE;
				float nextLevelNodeSubMinY = Float.MAX_VALUE, nextLevelNodeSubMaxY = Float.MIN_VALUE;
				ISolidObject[] secondSubNodes = nextLevelNode.getEmployeeObjects(); //该子节点的下一级子节点
				if(secondSubNodes != null && secondSubNodes.length > 0){
					// The type-4 dependant is chosen first to size the lower box. The same
					// dependants are searched again for type 7 further down.
					ISolidObject teamManager = secondSubNodes.length == 1 ? secondSubNodes[0] : (secondSubNodes[0].getJalsaLio_NodeType() == 4 ? secondSubNodes[0] : secondSubNodes[1]);
					float teamX = getShapeX(teamManager), teamY = getShapeY(teamManager);
					nextLevelNodeSubMinX = 0 + 0.5f * (1 - teamX);
					nextLevelNodeSubMaxX = 0 + 0.5f * (1 + teamX);
					nextLevelNodeSubMinY = 63 / 100.0f + 18.5f / 100 * (1 - teamY);
					nextLevelNodeSubMaxY = 63 / 100.0f + 18.5f / 100 * (1 + teamY);
				}
				// The fixed band here is 0.495..0.505, narrower than the 0.035..0.965 used for the
				// last child.
				float compositeMinX = Math.min(nextLevelNodeSubMinX, Math.min(subMinX, 0.495f));
				float compositeMaxX = Math.max(nextLevelNodeSubMaxX, Math.max(subMaxX, 0.505f));
				// Given values for child i are at 4i and 4i+1, and its type-7 dependant is at 4i+2
				// and 4i+3. These match subNodes slots 2i and 2i+1.
				boundsGivens[4 * i + 0] = (compositeMaxX - compositeMinX) * 0.60f;
				boundsResults[10 * 8 + 12 * i - 8] = (subMinX - compositeMinX) / (compositeMaxX - compositeMinX);
				boundsResults[10 * 8 + 12 * i - 7] = (subMaxX - compositeMinX) / (compositeMaxX - compositeMinX);
				boundsResults[10 * 8 + 12 * i - 4] = (nextLevelNodeSubMinX - compositeMinX) / (compositeMaxX - compositeMinX);
				boundsResults[10 * 8 + 12 * i - 3] = (nextLevelNodeSubMaxX - compositeMinX) / (compositeMaxX - compositeMinX);

				float compositeMinY = Math.min(nextLevelNodeSubMinY, Math.min(subMinY, 0.0f));
				float compositeMaxY = Math.max(nextLevelNodeSubMaxY, Math.max(subMaxY, 1.0f / 100));
				boundsGivens[4 * i + 1] = (compositeMaxY - compositeMinY);
				boundsResults[10 * 8 + 12 * i - 6] = (subMinY - compositeMinY) / (compositeMaxY - compositeMinY);
				boundsResults[10 * 8 + 12 * i - 5] = (subMaxY - compositeMinY) / (compositeMaxY - compositeMinY);
				boundsResults[10 * 8 + 12 * i - 2] = (nextLevelNodeSubMinY - compositeMinY) / (compositeMaxY - compositeMinY);
				boundsResults[10 * 8 + 12 * i - 1] = (nextLevelNodeSubMaxY - compositeMinY) / (compositeMaxY - compositeMinY);
				
				// When a middle child has no dependants, slot 2i+1 stays null, and the height scan
				// after the layout call dereferences every slot.
				if(secondSubNodes != null && secondSubNodes.length > 0){
					ISolidObject teamManager = secondSubNodes.length == 1 ? secondSubNodes[0] : (secondSubNodes[0].getJalsaLio_NodeType() == 7 ? secondSubNodes[0] : secondSubNodes[1]);
					subNodes[2 * i + 1] = teamManager;
					float teamX = getShapeX(teamManager), teamY = getShapeY(teamManager);
					float teamMinX = 0.5f - 1.0f * teamX / 2;
					float teamMaxX = 0.5f + 1.0f * teamX / 2;
					float compositeMinX1 = Math.min(teamMinX, 0.0f);
					float compositeMaxX1 = Math.max(teamMaxX, 1.0f / 100);
					boundsGivens[4 * i + 2] = (compositeMaxX1 - compositeMinX1) * 0.22f;
					boundsResults[10 * 8 + 12 * i + 0] = (teamMinX - compositeMinX1) / (compositeMaxX1 - compositeMinX1);
					boundsResults[10 * 8 + 12 * i + 1] = (teamMaxX - compositeMinX1) / (compositeMaxX1 - compositeMinX1);

					float teamMinY = 0.1923f + 0.40385f * (1 - teamY);
					float teamMaxY = 0.1923f + 0.40385f * (1 + teamY);
					float compositeMinY1 = Math.min(teamMinY, 0.0f);
					float compositeMaxY1 = Math.max(teamMaxY, 1.0f / 100);
					boundsGivens[4 * i + 3] = (compositeMaxY1 - compositeMinY1) * 0.52f;
					boundsResults[10 * 8 + 12 * i + 2] = (teamMinY - compositeMinY1) / (compositeMaxY1 - compositeMinY1);
					boundsResults[10 * 8 + 12 * i + 3] = (teamMaxY - compositeMinY1) / (compositeMaxY1 - compositeMinY1);
				}

			}
			ISolidObject nextLevelNode = childNodes[childLength - 1]; //最后一个子节点
			float fitWidthRatio = 0.85f;
			float fitHeightScale = 1.6666666f;
			subNodes[2 * childLength - 2] = nextLevelNode;
			float subX = getShapeX(nextLevelNode), subY = getShapeY(nextLevelNode);
			float subMinX = 0.5f - fitWidthRatio * subX / 2;
			float subMaxX = 0.5f + fitWidthRatio * subX / 2;
			float subMinY = 0.117f / fitHeightScale + 0.85f / fitHeightScale / 2 * (1 - subY);
			float subMaxY = 0.117f / fitHeightScale + 0.85f / fitHeightScale / 2 * (1 + subY);
			float firstLevelSubSubMinX = Float.MAX_VALUE, firstLevelSubSubMaxX = Float.MIN_VALUE;
			float firstLevelSubSubMinY = Float.MAX_VALUE, firstLevelSubSubMaxY = Float.MIN_VALUE;
			ISolidObject[] secondSubNodes = nextLevelNode.getEmployeeObjects();//最后一个子节点的下一级子节点
			if(secondSubNodes != null && secondSubNodes.length > 0){
				ISolidObject teamManager = secondSubNodes.length == 1 ? secondSubNodes[0] : (secondSubNodes[0].getJalsaLio_NodeType() == 4 ? secondSubNodes[0] : secondSubNodes[1]);
				float teamX = getShapeX(teamManager), teamY = getShapeY(teamManager);
				firstLevelSubSubMinX = 0 + 0.5f * (1 - teamX);
				firstLevelSubSubMaxX = 0 + 0.5f * (1 + teamX);
				firstLevelSubSubMinY = 0.63f + 0.185f * (1 - teamY);
				firstLevelSubSubMaxY = 0.63f + 0.185f * (1 + teamY);
			}
			float compositeMinX = Math.min(firstLevelSubSubMinX, Math.min(subMinX, 0.034999996f));
			float compositeMaxX = Math.max(firstLevelSubSubMaxX, Math.max(subMaxX, 0.96500003f));
			// The last child's slot in subNodes is 2n-2, so its width is at 2(2n-2) = 4n-4 and its
			// height is at 4n-3.
			boundsGivens[4 * childLength - 4 + 0] = (compositeMaxX - compositeMinX) * 0.60f;
			boundsResults[10 * 8 + 12 * (childLength - 1) - 8] = (subMinX - compositeMinX) / (compositeMaxX - compositeMinX);
			boundsResults[10 * 8 + 12 * (childLength - 1) - 7] = (subMaxX - compositeMinX) / (compositeMaxX - compositeMinX);
			boundsResults[10 * 8 + 12 * (childLength - 1) - 4] = (firstLevelSubSubMinX - compositeMinX) / (compositeMaxX - compositeMinX);
			boundsResults[10 * 8 + 12 * (childLength - 1) - 3] = (firstLevelSubSubMaxX - compositeMinX) / (compositeMaxX - compositeMinX);

			float compositeMinY = Math.min(firstLevelSubSubMinY, Math.min(subMinY, 0.0f));
			float compositeMaxY = Math.max(firstLevelSubSubMaxY, Math.max(subMaxY, 1.0f / 100));
			boundsGivens[4 * childLength - 4 + 1] = (compositeMaxY - compositeMinY);
			boundsResults[10 * 8 + 12 * (childLength - 1) - 6] = (subMinY - compositeMinY) / (compositeMaxY - compositeMinY);
			boundsResults[10 * 8 + 12 * (childLength - 1) - 5] = (subMaxY - compositeMinY) / (compositeMaxY - compositeMinY);
			boundsResults[10 * 8 + 12 * (childLength - 1) - 2] = (firstLevelSubSubMinY - compositeMinY) / (compositeMaxY - compositeMinY);
			boundsResults[10 * 8 + 12 * (childLength - 1) - 1] = (firstLevelSubSubMaxY - compositeMinY) / (compositeMaxY - compositeMinY);

			// Every slot of subNodes is passed to the linear layout in order. The boxes are laid
			// side by side in the chosen direction before each one is subdivided.
			layoutLinear(subNodes, parentX, parentY, parentWidth, parentHeight, 1.0f, 0, 0, boundsGivens, null, fromLeftToRight ? 0 : 1, 0, -1);
			float subNodeHeight, maxSubNodeHeight = Float.MIN_VALUE;
			for(ISolidObject subNode : subNodes){
				subNodeHeight = subNode.getHeight();
				if(subNodeHeight > maxSubNodeHeight) maxSubNodeHeight = subNodeHeight;
			}
			float hider = (parentHeight - maxSubNodeHeight) / 2;
			float firstSubNodeX = firstNode.getX(), firstSubNodeY = firstNode.getY(), firstSubNodeWidth = firstNode.getWidth(), firstSubNodeHeight = firstNode.getHeight();
			firstNode.setBoundsByLayout(firstSubNodeX + firstSubNodeWidth * boundsResults[0],firstSubNodeY + firstSubNodeHeight * boundsResults[2]+ hider, 
					firstSubNodeWidth * (boundsResults[1] - boundsResults[0]), firstSubNodeHeight * (boundsResults[3] - boundsResults[2]));
			layoutObjectBounds(firstNode, parentX, parentY, parentWidth, parentHeight, false);
			setObjectRotation(firstNode, 0);
			((ShapeObject)firstNode).setTextScale(0.0f);
			firstNode.resetContentSize(mediator);
			firstNode.setHide(0);
			firstNode.setDrawSelectFlag(true);
			
			ISolidObject[] subNodes1 = firstNode.getEmployeeObjects();//第一个子节点的下一级子节点
			// This needs two dependants, as in the two-child branch. A lone dependant is placed by
			// the type-7 block below instead.
			if(subNodes1 != null && subNodes1.length > 1){
				ISolidObject teamManager = subNodes1[0].getJalsaLio_NodeType() == 4 ? subNodes1[0] : subNodes1[1];
				teamManager.setBoundsByLayout(firstSubNodeX + firstSubNodeWidth * boundsResults[4], firstSubNodeY + firstSubNodeHeight * boundsResults[6]+ hider, 
						firstSubNodeWidth * (boundsResults[5] - boundsResults[4]), firstSubNodeHeight * (boundsResults[7] - boundsResults[6]));
				layoutObjectBounds(teamManager, parentX, parentY, parentWidth, parentHeight, false);
				setObjectRotation(teamManager, 0);
				((ShapeObject)teamManager).setTextScale(0.0f);
				teamManager.resetContentSize(mediator);
				teamManager.setHide(0);
				teamManager.setDrawSelectFlag(true);
			}
			ISolidObject[] assistants = firstNode.getAssistObjects();//第一个子节点的助理节点
			if(assistants != null && assistants.length > 0){
				for(int j = 0; j < 18; j ++ ){
					ISolidObject assistant = assistants[j];
					assistant.setBoundsByLayout(firstSubNodeX + firstSubNodeWidth * boundsResults[8 + 4 * j], firstSubNodeY + firstSubNodeHeight * boundsResults[10 + 4 * j]+ hider, 
							firstSubNodeWidth * (boundsResults[9 + 4 * j] - boundsResults[8 + 4 * j]), firstSubNodeHeight * (boundsResults[11 + 4 * j] - boundsResults[10 + 4 * j]));
					layoutObjectBounds(assistant, parentX, parentY, parentWidth, parentHeight, false);
					setObjectRotation(assistant, 0);
					assistant.setHide(0);
					assistant.setDrawSelectFlag(true);
				}
			}
			// The first node's type-7 dependant uses slots 80-83 of boundsResults. These were
			// filled next to its given values at subNodes slot 1.
			if(subNodes1 != null && subNodes1.length > 0){
				ISolidObject teamManager = subNodes1.length == 1 ? subNodes1[0] : (subNodes1[0].getJalsaLio_NodeType() == 7 ? subNodes1[0] : subNodes1[1]);
				float teamManagerX = teamManager.getX(), teamManagerY = teamManager.getY(), teamManagerWidth = teamManager.getWidth(), teamManagerHeight = teamManager.getHeight();
				// The dependant's own layout box is read again here. Each dependant is subdivided
				// within its own box, not the first node's.
				teamManagerX = teamManager.getX() + teamManager.getWidth() * boundsResults[80];
				teamManagerWidth = teamManager.getWidth() * (boundsResults[81] - boundsResults[80]);
				
				teamManagerY = teamManager.getY() + teamManager.getHeight() * boundsResults[82];
				teamManagerHeight = teamManager.getHeight() * (boundsResults[83] - boundsResults[82]);
				
				teamManager.setBoundsByLayout(teamManagerX, teamManagerY+ hider, teamManagerWidth, teamManagerHeight);
				layoutObjectBounds(teamManager, parentX, parentY, parentWidth, parentHeight, false);
				setObjectRotation(teamManager, fromLeftToRight ? 0 : 180);
				teamManager.setHide(0);
				teamManager.setDrawSelectFlag(true);
			}
			// This loop covers the middle children and the last child alike. The index arithmetic
			// 80 + 12i - 8 matches the groups written for both.
			for(int i = 1; i < childLength; i ++ ){
				ISolidObject nextLevelNode1 = childNodes[i];
				ISolidObject[] secondSubNodes1 = nextLevelNode1.getEmployeeObjects();

				float nextLevelNode1X = nextLevelNode1.getX(), nextLevelNode1Y = nextLevelNode1.getY(), nextLevelNode1Width = nextLevelNode1.getWidth(), nextLevelNode1Height = nextLevelNode1.getHeight();
				nextLevelNode1.setBoundsByLayout(nextLevelNode1X + nextLevelNode1Width * boundsResults[80 + 12 * i - 8], nextLevelNode1Y + nextLevelNode1Height * boundsResults[80 + 12 * i - 6]+ hider, 
						nextLevelNode1Width * (boundsResults[80 + 12 * i - 7] - boundsResults[80 + 12 * i - 8]), nextLevelNode1Height * (boundsResults[80 + 12 * i - 5] - boundsResults[80 + 12 * i - 6]));
				layoutObjectBounds(nextLevelNode1, parentX, parentY, parentWidth, parentHeight, false);
				setObjectRotation(nextLevelNode1, 0);
				((ShapeObject)nextLevelNode1).setTextScale(0.0f);
				nextLevelNode1.resetContentSize(mediator);
				nextLevelNode1.setHide(0);
				nextLevelNode1.setDrawSelectFlag(true);
				if(secondSubNodes1 != null && secondSubNodes1.length > 0){
					// Each dependant is assigned by its type instead of by its position. If both
					// have the same type, the second overwrites the first. Dependants of any other
					// type are left untouched.
					ISolidObject teamManager = null, teamManager2 = null;
					if(secondSubNodes1.length == 1){
						if(secondSubNodes1[0].getJalsaLio_NodeType() == 4) teamManager = secondSubNodes1[0];
						else if(secondSubNodes1[0].getJalsaLio_NodeType() == 7) teamManager2 = secondSubNodes1[0];
					}else{
						if(secondSubNodes1[0].getJalsaLio_NodeType() == 4) teamManager = secondSubNodes1[0];
						else if(secondSubNodes1[0].getJalsaLio_NodeType() == 7) teamManager2 = secondSubNodes1[0];
						if(secondSubNodes1[1].getJalsaLio_NodeType() == 4) teamManager = secondSubNodes1[1];
						else if(secondSubNodes1[1].getJalsaLio_NodeType() == 7) teamManager2 = secondSubNodes1[1];
					}
					if(teamManager != null){
						teamManager.setBoundsByLayout(nextLevelNode1X + nextLevelNode1Width * boundsResults[80 + 12 * i - 4], nextLevelNode1Y + nextLevelNode1Height * boundsResults[80 + 12 * i - 2]+ hider, 
								nextLevelNode1Width * (boundsResults[80 + 12 * i - 3] - boundsResults[80 + 12 * i - 4]), nextLevelNode1Height * (boundsResults[80 + 12 * i - 1] - boundsResults[80 + 12 * i - 2]));
						layoutObjectBounds(teamManager, parentX, parentY, parentWidth, parentHeight, false);
						setObjectRotation(teamManager, 0);
						((ShapeObject)teamManager).setTextScale(0.0f);
						teamManager.resetContentSize(mediator);
						teamManager.setHide(0);
						teamManager.setDrawSelectFlag(true);
					}
					if(teamManager2 != null){
						// The type-7 fraction group of the last child lies past the end of
						// boundsResults, and that child has no slot in subNodes. So it is hidden
						// with zero bounds instead of being placed.
						if(i != childLength - 1){
							float teamManager2X = teamManager2.getX(), teamManager2Y = teamManager2.getY(), teamManager2Width = teamManager2.getWidth(), teamManager2Height = teamManager2.getHeight();
							teamManager2.setBoundsByLayout(teamManager2X + teamManager2Width * boundsResults[80 + 12 * i], teamManager2Y + teamManager2Height * boundsResults[80 + 12 * i + 2]+ hider, 
									teamManager2Width * (boundsResults[80 + 12 * i + 1] - boundsResults[80 + 12 * i]), teamManager2Height * (boundsResults[80 + 12 * i + 3] - boundsResults[80 + 12 * i + 2]));
							layoutObjectBounds(teamManager2, parentX, parentY, parentWidth, parentHeight, false);
							setObjectRotation(teamManager2, fromLeftToRight ? 0 : 180);
							teamManager2.setHide(0);
							teamManager2.setDrawSelectFlag(true);
						}else{ //最后一个子节点的类型为7的下级节点不显示
							teamManager2.setBoundsByLayout(0, 0, 0, 0);
							teamManager2.setHide(1);
							teamManager2.setDrawSelectFlag(false);
						}
					}
				}
			}
		}
	}

	public static void layoutHanging(ISolidObject shape,
			IShapeMediator mediator) {
		ISolidObject[] emps = shape.getEmployeeObjects();

		if ((emps == null) || (emps.length == 0) || (emps[0] == null)) {
			return;
		}
		int numEmps = emps.length;
		float boundsX = shape.getX();
		float boundsY = shape.getY();

		float boundsW = shape.getWidth();
		float boundsH = shape.getHeight();

		// Direction code passed on to layoutSpaced: 2 when laid out left to right, 3 otherwise.
		int from = shape.isLayoutFromLeftToRight() ? 2 : 3;

		float tangle = 0.5F;
		float okx = 0.5555556F;
		float oky = 0.5F;
		float minSizeWidth = 0.0F;
		int lineNum = 1;
		float radio = -1.0F;
		int horizontalTreeAlignment = 1;

		// Holds an x,y pair per node read from getShapeX and getShapeY; later the first pair is
		// overwritten for each connector call, so only its first two slots are reused after
		// layoutSpaced.
		float[] tempPadding = new float[numEmps * 2];
		for (int i = 0; i < numEmps; i++) {
			ISolidObject emp = emps[i];
			tempPadding[i * 2] = getShapeX(emp);
			tempPadding[i * 2 + 1] = getShapeY(emp);
		}

		layoutSpaced(emps, boundsX, boundsY, boundsW, boundsH, okx,
				oky, minSizeWidth, tempPadding, null, from, lineNum,
				radio, horizontalTreeAlignment);

		for (int i = 0; i < numEmps; i++) {
			ISolidObject emp = emps[i];
			layoutObjectBounds(emp, boundsX, boundsY, boundsW,
					boundsH, false);
			setObjectRotation(emp, 0.0F);
			((ShapeObject) emp).setTextScale(0.0F);
			emp.resetContentSize(mediator);
			emp.setHide(0);
			emp.setDrawSelectFlag(true);
		}

		for (int i = 0; i < numEmps; i++) {
			ISolidObject emp = emps[i];
			if (emp != null) {
				ISolidObject[] supportEops = emp.getEmployeeObjects();
				ISolidObject supportEop = null;
				if ((supportEops != null) && (supportEops.length > 0)
						&& (supportEops[0] != null)) {
					// The last node has no following node to connect to, so its first employee
					// object is collapsed to zero bounds and hidden instead of laid out.
					if (i == numEmps - 1) {
						supportEops[0].setBoundsByLayout(0.0F, 0.0F, 0.0F,
								0.0F);
						supportEops[0].setHide(1);
						supportEops[0].setDrawSelectFlag(false);
					} else {
						supportEop = supportEops[0];
						supportEop.setHide(0);
						supportEop.setDrawSelectFlag(true);
					}
				}
				if (supportEop != null) {
					// Ratio of the node height to its getShapeY value; getShapeY of zero gives an
					// infinite or NaN ratio.
					float rX = emp.getHeight() / getShapeY(emp);
					tangle = 0.5F;
					okx = 0.9F;
					oky = 0.125F;
					tempPadding[0] = getShapeX(supportEop);
					tempPadding[1] = getShapeY(supportEop);
					layoutConnected(shape, supportEop, emp,
							i + 1 < numEmps ? emps[(i + 1)] : null, tempPadding, null, rX, tangle, okx, oky, 0.125F, false);

					// Snap the text angle to the quadrant of the connector's rotation.
					float curAngle = supportEop.getRotateAngle();
					// Normalizes negative angles into 0 to 360 so the quadrant tests below cover
					// every value; an angle of 315 or more falls to the last branch and gets 0
					// like the first quadrant.
					if (curAngle < 0.0F) {
						curAngle += 360.0F;
					}
					if ((curAngle >= 0.0F) && (curAngle < 45.0F)) {
						((ShapeObject) supportEop).setTextScale(0.0F);
					} else if ((curAngle >= 45.0F) && (curAngle < 135.0F)) {
						((ShapeObject) supportEop).setTextScale(-90.0F);
					} else if ((curAngle >= 135.0F) && (curAngle < 225.0F)) {
						((ShapeObject) supportEop).setTextScale(180.0F);
					} else if ((curAngle >= 225.0F) && (curAngle < 315.0F)) {
						((ShapeObject) supportEop).setTextScale(90.0F);
					} else {
						((ShapeObject) supportEop).setTextScale(0.0F);
					}

					layoutObjectBounds(supportEop, boundsX, boundsY, boundsW, boundsH, false);
					supportEop.setHide(0);
					supportEop.setDrawSelectFlag(true);
				}
			}
		}
	}

	public static void layoutByType(ISolidObject shape,
			IShapeMediator mediator) {
		ISolidObject[] emps = shape.getEmployeeObjects();

		if ((emps == null) || (emps.length == 0) || (emps[0] == null)) {
			return;
		}
		int numEmps = emps.length;
		int oid = JalsaLioLayoutHelper.getNodeCategory(shape
				.getJalsaLio_Type());
		setLayoutType(emps, oid);

		// The node count is capped at the category value from getNodeCategory, so nodes past that
		// index are never positioned here; setLayoutType runs before the cap and sees the whole
		// array.
		if (numEmps > oid) {
			numEmps = oid;
		}
		float boundsX = shape.getX();
		float boundsY = shape.getY();

		float boundsW = shape.getWidth();
		float boundsH = shape.getHeight();

		boolean isLR = shape.isLayoutFromLeftToRight();

		// Per node, 8 fractions of the bounds: center x, center y, width and height
		// of the node, then the same for its first employee object.
		float[] point;
		// Per node, 4 text rectangle values in 21600 units.
		int[] rect;

		// Each branch fills point with 8 entries per node and rect with 4 per node; the loop below
		// reads both by index i, so adding a case for a new count must keep those strides. Counts
		// of 5 and above share the 5-node tables, which hold exactly 5 nodes, so the cap above
		// must keep numEmps at 5 or less.
		if (numEmps != 1) {
			if (numEmps == 2) {
				if (isLR) {
					// Employee object center x sits at the node's right edge minus half its own
					// width; that width is 0.65 of the node height, converted to a fraction of
					// boundsW. For example boundsW 1000 and boundsH 400 give a width of
					// 400*0.45*0.65/1000 = 0.117 and a center of 0.85 - 0.0585 = 0.7915.
					point = new float[] { 0.425F, 0.225F, 0.85F, 0.45F,
							0.85F - boundsH * 0.45F * 0.65F / boundsW / 2f, 0.5F,
							boundsH * 0.45F * 0.65F / boundsW, 0.2925F,
							0.575F, 0.775F, 0.85F, 0.45F, };

					rect = new int[numEmps * 4];
					// Right edge of the text rectangle in 21600 units of the node width, keeping
					// text clear of the employee object on the right. With boundsW 1000 and
					// boundsH 400: (850 - 117 - 90) / 850 * 21600 is about 16340.
					rect[2] = ((int) ((boundsW * 0.85F - boundsH * 0.45F
							* 0.65F - boundsH * 0.45F * 0.5F)
							/ (boundsW * 0.85F) * 21600.0F));
					rect[3] = 21600;

					rect[6] = ((int) ((boundsW * 0.85F - boundsH * 0.45F
							* 0.65F - boundsW * 0.15F)
							/ (boundsW * 0.85F) * 21600.0F));
					rect[7] = 21600;
				} else {
					point = new float[] { 0.575F, 0.225F, 0.85F, 0.45F,
							0.14999998F + boundsH * 0.45F * 0.65F / boundsW / 2f, 0.5F,
							boundsH * 0.45F * 0.65F / boundsW, 0.2925F,
							0.425F, 0.775F, 0.85F, 0.45F, };

					rect = new int[numEmps * 4];
					// In right-to-left order the employee object sits at the left, so the left
					// text edge moves in instead of the right one; the arrays run mirrored to the
					// left-to-right branch.
					rect[0] = ((int) ((boundsH * 0.45F * 0.65F + boundsH
							* 0.45F * 0.5F)
							/ (boundsW * 0.85F) * 21600.0F));
					rect[2] = 21600;
					rect[3] = 21600;

					rect[4] = ((int) ((boundsW * 0.14999998F + boundsH * 0.45F
							* 0.65F)
							/ (boundsW * 0.85F) * 21600.0F));
					rect[6] = 21600;
					rect[7] = 21600;
				}
			} else if (numEmps == 3) {
				if (isLR) {
					point = new float[] { 0.425F, 0.15F, 0.85F, 0.3F,
							0.85F - boundsH * 0.3F * 0.65F / boundsW / 2f, 0.325F,
							boundsH * 0.3F * 0.65F / boundsW, 0.19500001F,
							0.5F, 0.5F, 0.85F, 0.3F,
							0.925F - boundsH * 0.3F * 0.65F / boundsW / 2.0F,
							0.673F, boundsH * 0.3F * 0.65F / boundsW,
							0.19500001F, 0.575F, 0.85F, 0.85f, 0.3f, };

					rect = new int[numEmps * 4];
					// The 0.57 factor is a double literal, so this sum is computed in double
					// before the int cast.
					rect[2] = ((int) ((boundsW * 0.85F - boundsH * 0.3F
							* 0.65F - boundsH * 0.3F * 0.65F * 0.57)
							/ (boundsW * 0.85F) * 21600.0D));
					rect[3] = 21600;

					rect[6] = ((int) ((boundsW * 0.85F - boundsH * 0.3F
							* 0.65F - boundsW * 0.07499999F)
							/ (boundsW * 0.85F) * 21600.0F));
					rect[7] = 21600;

					rect[10] = ((int) ((boundsW * 0.925F - boundsH * 0.3F
							* 0.65F - boundsW * 0.14999998F)
							/ (boundsW * 0.85F) * 21600.0F));
					rect[11] = 21600;
				} else {
					point = new float[] { 0.575F, 0.15F, 0.85F, 0.3F,
							0.14999998F + boundsH * 0.3F * 0.65F / boundsW / 2f, 0.325F,
							boundsH * 0.3F * 0.65f / boundsW, 0.19500001F, 0.5F,
							0.5F, 0.85F, 0.3F, 0.07499999F + boundsH * 0.3F * 0.65F / boundsW / 2f,
							0.673F, boundsH * 0.3F * 0.65F / boundsW,
							0.19500001F, 0.425F, 0.85F, 0.85F, 0.3F, };

					rect = new int[numEmps * 4];
					rect[0] = ((int) ((boundsH * 0.3F * 0.65F + boundsH
							* 0.3F * 0.65F * 0.55)
							/ (boundsW * 0.85F) * 21600.0D));
					rect[2] = 21600;
					rect[3] = 21600;

					rect[4] = ((int) ((boundsW * 0.14999998F + boundsH * 0.3F
							* 0.65F - boundsW * 0.07499999F)
							/ (boundsW * 0.85F) * 21600.0F));
					rect[6] = 21600;
					rect[7] = 21600;

					rect[8] = ((int) ((boundsW * 0.07499999F + boundsH * 0.3F
							* 0.65F)
							/ (boundsW * 0.85F) * 21600.0F));
					rect[10] = 21600;
					rect[11] = 21600;
				}
			} else if (numEmps == 4) {
				if (isLR) {
					point = new float[] { 0.4F, 0.11F, 0.8F, 0.22F,
							0.8F - boundsH * 0.22F * 0.65F / boundsW / 2.0F,
							0.24F, boundsH * 0.22F * 0.65F / boundsW,
							0.14299999F, 0.467F, 0.37F, 0.8F, 0.22F,
							0.867F - boundsH * 0.22F * 0.65F / boundsW / 2.0F,
							0.5F, boundsH * 0.22F * 0.65F / boundsW,
							0.14299999F, 0.533F, 0.63F, 0.8F, 0.22F,
							0.93299997F - boundsH * 0.22F * 0.65F
									/ boundsW / 2.0F, 0.76F,
							boundsH * 0.22F * 0.65F / boundsW, 0.14299999F,
							0.6F, 0.89F, 0.8F, 0.22F, };

					rect = new int[numEmps * 4];

					rect[2] = ((int) ((boundsW * 0.8F - boundsH * 0.22F
							* 0.65F - boundsH * 0.22F * 0.65F * 0.7F)
							/ (boundsW * 0.8F) * 21600.0F));
					rect[3] = 21600;

					rect[6] = ((int) ((boundsW * 0.8F - boundsH * 0.22F
							* 0.65F - boundsW * 0.067F)
							/ (boundsW * 0.8F) * 21600.0F));
					rect[7] = 21600;

					rect[10] = ((int) ((boundsW * 0.867F - boundsH * 0.22F
							* 0.65F - boundsW * 0.13299999F)
							/ (boundsW * 0.8F) * 21600.0F));
					rect[11] = 21600;

					rect[14] = ((int) ((boundsW * 0.93299997F - boundsH
							* 0.22F * 0.65F - boundsW * 0.19999999F)
							/ (boundsW * 0.8F) * 21600.0F));
					rect[15] = 21600;
				} else {
					point = new float[] { 0.6F, 0.11F, 0.8F, 0.22F,
							0.19999999F + boundsH * 0.22F * 0.65F / boundsW / 2.0F,
							0.24F, boundsH * 0.22F * 0.65F / boundsW,
							0.14299999F, 0.533F, 0.37F, 0.8F, 0.22F,
							0.13299999F + boundsH * 0.22F * 0.65F
									/ boundsW / 2.0F, 0.5F,
							boundsH * 0.22F * 0.65F / boundsW, 0.14299999F,
							0.467F, 0.63F, 0.8F, 0.22F,
							0.067F + boundsH * 0.22F * 0.65F / boundsW / 2.0F,
							0.76F, boundsH * 0.22F * 0.65F / boundsW,
							0.14299999F, 0.4F, 0.89F, 0.8F, 0.22F, };

					rect = new int[numEmps * 4];
					rect[0] = ((int) ((boundsH * 0.22F * 0.65F + boundsH
							* 0.22F * 0.65F * 0.69F)
							/ (boundsW * 0.8F) * 21600.0F));
					rect[2] = 21600;
					rect[3] = 21600;

					rect[4] = ((int) ((boundsW * 0.19999999F + boundsH * 0.22F
							* 0.65F - boundsW * 0.13299999F)
							/ (boundsW * 0.8F) * 21600.0F));
					rect[6] = 21600;
					rect[7] = 21600;

					rect[8] = ((int) ((boundsW * 0.13299999F + boundsH
							* 0.22F * 0.65F - boundsW * 0.067F)
							/ (boundsW * 0.8F) * 21600.0F));
					rect[10] = 21600;
					rect[11] = 21600;

					rect[12] = ((int) ((boundsW * 0.067F + boundsH * 0.22F
							* 0.65F)
							/ (boundsW * 0.8F) * 21600.0F));
					rect[14] = 21600;
					rect[15] = 21600;
				}
			} else if (isLR) {
				point = new float[] { 0.385F, 0.09F, 0.77F, 0.18F,
						0.77F - boundsH * 0.18F * 0.65F / boundsW / 2.0F, 0.19F,
						boundsH * 0.18F * 0.65f / boundsW, 0.117F,
						0.4425F, 0.295F, 0.77F, 0.18F,
						0.8275F - boundsH * 0.18F * 0.65F / boundsW / 2.0F, 0.395F,
						boundsH * 0.18F * 0.65F / boundsW, 0.117F,
						0.5F, 0.5F, 0.77F, 0.18F,
						0.885F - boundsH * 0.18F * 0.65F / boundsW / 2.0F, 0.597F,
						boundsH * 0.18F * 0.65F / boundsW, 0.117F,
						0.5575F, 0.705F, 0.77F, 0.18F,
						0.9425F - boundsH * 0.18F * 0.65F / boundsW / 2.0F, 0.804F,
						boundsH * 0.18F * 0.65F / boundsW, 0.117F,
						0.615F, 0.90999997F, 0.77F, 0.18F, };

				// Sized for 5 nodes regardless of numEmps, matching the 5-node point table.
				rect = new int[20];
				rect[2] = ((int) ((boundsW * 0.77F - boundsH * 0.18F
						* 0.65F - boundsH * 0.18F * 0.65F * 0.75F)
						/ (boundsW * 0.77F) * 21600.0F));
				rect[3] = 21600;

				rect[6] = ((int) ((boundsW * 0.77F - boundsH * 0.18F
						* 0.65F - boundsW * 0.057500005F)
						/ (boundsW * 0.77F) * 21600.0F));
				rect[7] = 21600;

				rect[10] = ((int) ((boundsW * 0.8275F - boundsH * 0.18F
						* 0.65F - boundsW * 0.11500001F)
						/ (boundsW * 0.77F) * 21600.0F));
				rect[11] = 21600;

				rect[14] = ((int) ((boundsW * 0.885F - boundsH * 0.18F
						* 0.65F - boundsW * 0.17250001F)
						/ (boundsW * 0.77F) * 21600.0F));
				rect[15] = 21600;

				rect[18] = ((int) ((boundsW * 0.9425F - boundsH * 0.18F
						* 0.65F - boundsW * 0.23000002F)
						/ (boundsW * 0.77F) * 21600.0F));
				rect[19] = 21600;
			} else {
				point = new float[] { 0.615F, 0.09F, 0.77F, 0.18F,
						0.23000002F + boundsH * 0.18F * 0.65F / boundsW / 2.0F, 0.19F,
						boundsH * 0.18F * 0.65F / boundsW, 0.117F,
						0.5575F, 0.295F, 0.77F, 0.18F,
						0.17250001F + boundsH * 0.18F * 0.65F / boundsW / 2.0F, 0.395F,
						boundsH * 0.18F * 0.65F / boundsW, 0.117F,
						0.5F, 0.5F, 0.77F, 0.18F,
						0.11500001F + boundsH * 0.18F * 0.65F / boundsW / 2.0F, 0.597F,
						boundsH * 0.18F * 0.65F / boundsW, 0.117F,
						0.4425F, 0.705F, 0.77F, 0.18F,
						0.057500005F + boundsH * 0.18F * 0.65F / boundsW / 2.0F,
						0.804F, boundsH * 0.18F * 0.65F / boundsW, 0.117F,
						0.385F, 0.90999997F, 0.77F, 0.18F, };

				rect = new int[20];
				rect[0] = ((int) ((boundsH * 0.18F * 0.65F + boundsH
						* 0.18F * 0.65F * 0.73F)
						/ (boundsW * 0.77F) * 21600.0F));
				rect[2] = 21600;
				rect[3] = 21600;

				rect[4] = ((int) ((boundsW * 0.23000002F + boundsH * 0.18F
						* 0.65F - boundsW * 0.17250001F)
						/ (boundsW * 0.77F) * 21600.0F));
				rect[6] = 21600;
				rect[7] = 21600;

				rect[8] = ((int) ((boundsW * 0.17250001F + boundsH * 0.18F
						* 0.65F - boundsW * 0.11500001F)
						/ (boundsW * 0.77F) * 21600.0F));
				rect[10] = 21600;
				rect[11] = 21600;

				rect[12] = ((int) ((boundsW * 0.11500001F + boundsH * 0.18F
						* 0.65F - boundsW * 0.057500005F)
						/ (boundsW * 0.77F) * 21600.0F));
				rect[14] = 21600;
				rect[15] = 21600;

				rect[16] = ((int) ((boundsW * 0.057500005F + boundsH * 0.18F
						* 0.65f) / (boundsW * 0.77F) * 21600.0F));
				rect[18] = 21600;
				rect[19] = 21600;
			}

			for (int i = 0; i < numEmps; i++) {
				ISolidObject emp = emps[i];
				float rX = getShapeX(emp);
				// Width is the table fraction of the bounds scaled by the node's own getShapeX
				// factor, clamped to boundsW so a factor above the table's share cannot overflow
				// the bounds; height is handled the same way below.
				float width = boundsW * point[(i * 8 + 2)] * rX;
				if (width > boundsW) {
					width = boundsW;
				}
				float x = boundsX + boundsW * point[(i * 8)] - width / 2.0F;

				float rY = getShapeY(emp);
				float height = boundsH * point[(i * 8 + 3)] * rY;
				if (height > boundsH) {
					height = boundsH;
				}
				float y = boundsY + boundsH * point[(i * 8 + 1)] - height / 2.0F;
				emp.setBoundsByLayout(x, y, width, height);
				layoutObjectBounds(emp, boundsX, boundsY, boundsW, boundsH, false);
				setObjectRotation(emp, 0.0F);
				((ShapeObject) emp).setTextScale(0.0F);
				emp.setHide(0);
				emp.setDrawSelectFlag(true);
				// customTextRect is a shared static buffer filled fresh for every node before
				// setCustomizedTextRect; it is never assigned in this class, so it must be set up
				// elsewhere before layoutByType runs.
				customTextRect[0] = rect[(i * 4)];
				customTextRect[1] = rect[(i * 4 + 1)];
				customTextRect[2] = rect[(i * 4 + 2)];
				customTextRect[3] = rect[(i * 4 + 3)];
				emp.setCustomizedTextRect(customTextRect);
				emp.resetContentSize(mediator);

				ISolidObject[] supportEops = emp.getEmployeeObjects();

				// Unlike layoutHanging, supportEops[0] is not checked for null here, so a null
				// first entry would fail on the calls below.
				if ((supportEops != null) && (supportEops.length > 0)) {
					ISolidObject supportEop = supportEops[0];

					// The last counted node has nothing after it, so its employee object is
					// collapsed and hidden rather than placed from the table.
					if (i == numEmps - 1) {
						supportEop.setBoundsByLayout(0.0F, 0.0F, 0.0F, 0.0F);
						supportEop.setHide(1);
						supportEop.setDrawSelectFlag(false);
					} else {
						rX = getShapeX(supportEop);
						width = boundsW * point[(i * 8 + 6)] * rX;
						if (width > boundsW) {
							width = boundsW;
						}
						x = boundsX + boundsW * point[(i * 8 + 4)] - width / 2.0F;
						rY = getShapeY(supportEop);
						height = boundsH * point[(i * 8 + 7)] * rY;
						if (height > boundsH) {
							height = boundsH;
						}
						y = boundsY + boundsH * point[(i * 8 + 5)] - height / 2.0F;

						supportEop.setBoundsByLayout(x, y, width, height);
						layoutObjectBounds(supportEop, boundsX, boundsY, boundsW, boundsH, false);
						setObjectRotation(supportEop, 0.0F);
						((ShapeObject) supportEop).setTextScale(0.0F);
						supportEop.setHide(0);
						supportEop.setDrawSelectFlag(true);
					}
				}
			}
		} else {
			// A single node is centered, using the full width and half the height before the shape
			// factors and clamps, and its employee object is always hidden since there is no
			// second node.
			ISolidObject emp = emps[0];
			float rX = getShapeX(emp);
			float width = boundsW * rX;
			if (width > boundsW) {
				width = boundsW;
			}
			float x = boundsX + boundsW / 2f - width / 2.0F;
			float rY = getShapeY(emp);
			float height = boundsH * 0.5F * rY;
			if (height > boundsH) {
				height = boundsH;
			}
			float y = boundsY + boundsH / 2f - height / 2.0F;
			emp.setBoundsByLayout(x, y, width, height);
			layoutObjectBounds(emp, boundsX, boundsY, boundsW, boundsH, false);
			setObjectRotation(emp, 0.0F);
			((ShapeObject) emp).setTextScale(0.0F);
			emp.resetContentSize(mediator);
			emp.setHide(0);
			emp.setDrawSelectFlag(true);

			ISolidObject[] supportEops = emp.getEmployeeObjects();

			if ((supportEops != null) && (supportEops.length > 0)) {
				ISolidObject supportEop = supportEops[0];
				supportEop.setBoundsByLayout(0.0F, 0.0F, 0.0F, 0.0F);
				supportEop.setHide(1);
				supportEop.setDrawSelectFlag(false);
			}
		}
	}

    /**
     * 按模板布局员工（最多7个）及其前两个下属形状，并整体水平居中。
     * @param shape 父经理
     * @param mediator
     */
    public static void layoutEmployees8(final ISolidObject shape,
            IShapeMediator mediator)
    {
        // An empty array, or a null first element, ends the call before any shape is moved or
        // resized.
        ISolidObject[] employees = shape.getEmployeeObjects();
        if (employees == null || employees.length == 0
                || employees[0] == null)
        {
            return;
        }

        int iNum = employees.length;
        // 最多7个
        final int max = 7;

        // 设置类型
        setLayoutType(employees, max);

        if (iNum > max)
        {
            iNum = max;
        }

        // 经理的位置和大小
        float centerX = shape.getX();
        float centerY = shape.getY();
        float width = shape.getWidth();
        float height = shape.getHeight();

        // 下属是否左右布局
        final boolean isLayoutFromLeftToRight = shape.isLayoutFromLeftToRight();

        // 模板的宽高比，以及每个员工及其两个下属的相对位置和大小（每个员工12个值）
        float ratio;
        float[] layouts;
        
        if (iNum == 1)
        {
            ratio = 1.5999f;
            // With one employee the table holds exactly 12 values, one block for the employee and
            // its two subordinates.
            layouts = new float[] {
                    0.1380f,
                    0.3620f,
                    0.3487f,
                    0.2789f, 0.0f, 0.0f, 0.6249f,
                    1.0f, 0.6250f,
                    0.2981f, 0.3750f,
                    0.4001f, };
        }
        else if (iNum == 2)
        {
            ratio = 1.2026f;
            if (isLayoutFromLeftToRight)
            {
                // The left-to-right and right-to-left tables for the same count mirror each other
                // horizontally. The y, w and h values match, and only the x positions swap between
                // the two columns.
                layouts = new float[] {
                        0.2368f,
                        0.2413f,
                        0.3092f, 0.1859f, 0.1144f, 0.0F, 
                        0.5542f, 
                        0.6665f, 0.6678f, 
                        0.1978f,
                        0.3322f,
                        0.265f,
                        0.0822f,
                        0.6250f, 
                        0.3092f, 0.1859f, 0.0F,
                        0.4272f, 
                        0.4761f, 
                        0.5728f, 
                        0.5164f, 
                        0.5855f, 
                        0.3322f, 
                        0.2650f,};
            }
            else
            {
                layouts = new float[] {
                        0.0822f,
                        0.2413f,
                        0.3092f, 0.1859f, -0.0407f, 0.0F, 
                        0.5542f, 
                        0.6665f, 
                        0.5164f, 
                        0.1978f,
                        0.3322f,
                        0.265f,
                        0.2368f, 
                        0.6250f, 
                        0.3092f, 0.1859f, 0.1533f,
                        0.4272f, 
                        0.4761f, 
                        0.5728f, 
                        0.6678f, 
                        0.5855f, 
                        0.3322f, 
                        0.265f,};
            }
        }
        else if (iNum == 3)
        {
            ratio = 0.9039f;
            if (isLayoutFromLeftToRight)
            {
                layouts = new float[] {
                        0.2656f, 0.1738f, 0.2959f, 0.1337f, 0.1479f, 0,
                        0.5325f, 0.4814f,
                        0.6805f, 
                        0.1435f, 
                        0.3195f, 0.1926f,
                        0.1183f,
                        0.452f, 
                        0.2959f, 0.1337f, 0.0f, 0.2766f, 0.5325f, 0.4814f,
                        0.5325f, 0.4217f, 
                        0.3195f, 0.1926f,
                        0.2663f, 0.7306f, 
                        0.2959f, 0.1337f, 0.1858f, 0.5863f, 0.4575f, 0.4137f,
                        0.6805f, 0.6998f, 
                        0.3195f, 0.1926f, };
            }
            else
            {
                layouts = new float[] {
                        0.1183f, 0.1738f,
                        0.2959f, 0.1337f, 0.0f, 0,
                        0.5325f, 0.4814f,
                        0.5325f, 0.1435f,
                        0.3195f, 0.1926f,
                        0.2656f,
                        0.452f, 
                        0.2959f, 0.1337f, 0.1479f, 0.2766f, 0.5325f, 0.4814f,
                        0.6805f, 0.4217f, 
                        0.3195f, 0.1926f,
                        0.1183f, 0.7306f,
                        0.2959f, 0.1337f, 0.0378f, 0.5863f, 0.4575f, 0.4137f,
                        0.5325f, 0.6998f, 
                        0.3195f, 0.1926f,
                        };
            }

        }
        else if (iNum == 4)
        {
            ratio = 0.7073f;
            if (isLayoutFromLeftToRight)
            {
                layouts = new float[] {
                        0.2658f, 0.1365f, 0.2975f, 0.1052f, 0.1481f, 0.0f,
                        0.5331f, 0.3771f, 0.6804f, 0.1119f, 0.3196f, 0.15f,
                        0.1171f, 0.3536f, 0.2975f, 0.1052f, 0.0f, 0.2167f,
                        0.5331f, 0.3771f, 0.5348f, 0.3312f, 0.3196f, 0.15f,
                        0.2658f, 0.5707f, 0.2975f, 0.1052f, 0.1481f, 0.4342f,
                        0.5331f, 0.3771f, 0.6804f, 0.5461f, 0.3196f, 0.15f,
                        0.1171f, 0.7878f, 0.2975f, 0.1052f, 0.038f, 0.6759f,
                        0.4580f, 0.3241f, 0.5348f, 0.7632f, 0.3196f, 0.15f, };
            }
            else
            {
                layouts = new float[] {
                        0.1171f, 0.1365f, 0.2975f, 0.1052f, 0.0f, 0.0f,
                        0.5331f, 0.3771f, 0.5348f, 0.1119f, 0.3196f, 0.15f,
                        0.2658f, 0.3536f, 0.2975f, 0.1052f, 0.1481f, 0.2167f,
                        0.5331f, 0.3771f, 0.6804f, 0.3312f, 0.3196f, 0.15f,
                        0.1171f, 0.5707f, 0.2975f, 0.1052f, 0.0f, 0.4342f,
                        0.5331f, 0.3771f, 0.5348f, 0.5461f, 0.3196f, 0.15f,
                        0.2658f, 0.7878f, 0.2975f, 0.1052f, 0.186f, 0.6759f,
                        0.4580f, 0.3241f, 0.6804f, 0.7632f, 0.3196f, 0.15f, };
            }
        }
        else if (iNum == 5)
        {
            ratio = 0.5811f;
            
            if (isLayoutFromLeftToRight)
            {
                layouts = new float[] {
                        0.2658f, 0.1122f, 0.2975f, 0.0864f, 0.1481f, 0.0f,
                        0.5331f, 0.3098f, 0.6804f, 0.0919f, 0.3196f, 0.1232f,
                        0.1171f, 0.2906f, 0.2975f, 0.0864f, 0.0f, 0.1780f,
                        0.5331f, 0.3098f, 0.5348f, 0.2722f, 0.3196f, 0.1232f,
                        0.2658f, 0.4689f, 0.2975f, 0.0864f, 0.1481f, 0.3568f,
                        0.5331f, 0.3098f, 0.6804f, 0.4487f, 0.3196f, 0.1232f,
                        0.1171f, 0.6473f, 0.2975f, 0.0864f, 0.0f, 0.5351f,
                        0.5331f, 0.3098f, 0.5348f, 0.6271f, 0.3196f, 0.1232f,
                        0.2658f, 0.8257f, 0.2975f, 0.0864f, 0.1860f, 0.7337f,
                        0.4580f, 0.2663f, 0.6804f, 0.8073f, 0.3196f, 0.1232f, };
            }
            else
            {
                layouts = new float[] {
                        0.1171f, 0.1122f, 0.2975f, 0.0864f, 0.0f, 0.0f,
                        0.5331f, 0.3098f, 0.5348f, 0.0919f, 0.3196f, 0.1232f,
                        0.2658f, 0.2906f, 0.2975f, 0.0864f, 0.1481f, 0.1780f,
                        0.5331f, 0.3098f, 0.6804f, 0.2722f, 0.3196f, 0.1232f,
                        0.1171f, 0.4689f, 0.2975f, 0.0864f, 0.0f, 0.3568f,
                        0.5331f, 0.3098f, 0.5348f, 0.4487f, 0.3196f, 0.1232f,
                        0.2658f, 0.6473f, 0.2975f, 0.0864f, 0.1481f, 0.5351f,
                        0.5331f, 0.3098f, 0.6804f, 0.6271f, 0.3196f, 0.1232f,
                        0.1171f, 0.8257f, 0.2975f, 0.0864f, 0.0378f, 0.7337f,
                        0.4580f, 0.2663f, 0.5348f, 0.8073f, 0.3196f, 0.1232f, };
            }
        }
        else if (iNum == 6)
        {
            ratio = 0.4931f;
            if (isLayoutFromLeftToRight)
            {
                layouts = new float[] {
                        0.2658f, 0.0952f, 0.2975f, 0.0733f, 0.1481f, 0.0f,
                        0.5331f, 0.2629f, 0.6804f, 0.078f, 0.3196f, 0.1046f,
                        0.1171f, 0.2466f, 0.2975f, 0.0733f, 0.0f, 0.1511f,
                        0.5331f, 0.2629f, 0.5348f, 0.231f, 0.3196f, 0.1046f,
                        0.2658f, 0.3979f, 0.2975f, 0.0733f, 0.1481f, 0.3027f,
                        0.5331f, 0.2629f, 0.6804f, 0.3808f, 0.3196f, 0.1046f,
                        0.1171f, 0.5493f, 0.2975f, 0.0733f, 0.0f, 0.4541f,
                        0.5331f, 0.2629f, 0.5348f, 0.5322f, 0.3196f, 0.1046f,
                        0.2658f, 0.7005f, 0.2975f, 0.0733f, 0.1481f, 0.6053f,
                        0.5331f, 0.2629f, 0.6804f, 0.6833f, 0.3196f, 0.1046f,
                        0.1171f, 0.8519f, 0.2975f, 0.0733f, 0.0380f, 0.7740f,
                        0.4580f, 0.2260f, 0.5348f, 0.8347f, 0.3196f, 0.1046f, };
            }
            else
            {
                layouts = new float[] {
                        0.1171f, 0.0952f, 0.2975f, 0.0733f, 0.0f, 0.0f,
                        0.5331f, 0.2629f, 0.5348f, 0.078f, 0.3196f, 0.1046f,
                        0.2658f, 0.2466f, 0.2975f, 0.0733f, 0.1481f, 0.1511f,
                        0.5331f, 0.2629f, 0.6804f, 0.231f, 0.3196f, 0.1046f,
                        0.1171f, 0.3979f, 0.2975f, 0.0733f, 0.0f, 0.3027f,
                        0.5331f, 0.2629f, 0.5348f, 0.3808f, 0.3196f, 0.1046f,
                        0.2658f, 0.5493f, 0.2975f, 0.0733f, 0.1481f, 0.4541f,
                        0.5331f, 0.2629f, 0.6804f, 0.5322f, 0.3196f, 0.1046f,
                        0.1171f, 0.7005f, 0.2975f, 0.0733f, 0.0f, 0.6053f,
                        0.5331f, 0.2629f, 0.5348f, 0.6833f, 0.3196f, 0.1046f,
                        0.2658f, 0.8519f, 0.2975f, 0.0733f, 0.1860f, 0.7740f,
                        0.4580f, 0.2260f, 0.6804f, 0.8347f, 0.3196f, 0.1046f, };
            }
        }
        else
        {
            ratio = 0.4284f;
            
            if (isLayoutFromLeftToRight)
            {
                layouts = new float[] {
                        0.2658f, 0.0827f, 0.2975f, 0.0637f, 0.1481f, 0.0f,
                        0.5331f, 0.2284f, 0.6804f, 0.0678f, 0.3196f, 0.0908f,
                        0.1171f, 0.2142f, 0.2975f, 0.0637f, 0.0f, 0.1312f,
                        0.5331f, 0.2284f, 0.5348f, 0.2006f, 0.3196f, 0.0908f,
                        0.2658f, 0.3457f, 0.2975f, 0.0637f, 0.1481f, 0.2630f,
                        0.5331f, 0.2284f, 0.6804f, 0.3308f, 0.3196f, 0.0908f,
                        0.1171f, 0.4772f, 0.2975f, 0.0637f, 0.0f, 0.3945f,
                        0.5331f, 0.2284f, 0.5348f, 0.4623f, 0.3196f, 0.0908f,
                        0.2658f, 0.6085f, 0.2975f, 0.0637f, 0.1481f, 0.5258f,
                        0.5331f, 0.2284f, 0.6804f, 0.5936f, 0.3196f, 0.0908f,
                        0.1171f, 0.7400f, 0.2975f, 0.0637f, 0.0f, 0.6573f,
                        0.5331f, 0.2284f, 0.5348f, 0.7251f, 0.3196f, 0.0908f,
                        0.2658f, 0.8715f, 0.2975f, 0.0637f, 0.1860f, 0.8037f,
                        0.4580f, 0.1963f, 0.6804f, 0.8579f, 0.3196f, 0.0908f, };
            }
            else
            {
                layouts = new float[] {
                        0.1171f, 0.0827f, 0.2975f, 0.0637f, 0.0f, 0.0f,
                        0.5331f, 0.2284f, 0.5348f, 0.0678f, 0.3196f, 0.0908f,
                        0.2658f, 0.2142f, 0.2975f, 0.0637f, 0.1481f, 0.1312f,
                        0.5331f, 0.2284f, 0.6804f, 0.2006f, 0.3196f, 0.0908f,
                        0.1171f, 0.3457f, 0.2975f, 0.0637f, 0.0f, 0.2630f,
                        0.5331f, 0.2284f, 0.5348f, 0.3308f, 0.3196f, 0.0908f,
                        0.2658f, 0.4772f, 0.2975f, 0.0637f, 0.1481f, 0.3945f,
                        0.5331f, 0.2284f, 0.6804f, 0.4623f, 0.3196f, 0.0908f,
                        0.1171f, 0.6085f, 0.2975f, 0.0637f, 0.0f, 0.5258f,
                        0.5331f, 0.2284f, 0.5348f, 0.5936f, 0.3196f, 0.0908f,
                        0.2658f, 0.7400f, 0.2975f, 0.0637f, 0.1481f, 0.6573f,
                        0.5331f, 0.2284f, 0.6804f, 0.7251f, 0.3196f, 0.0908f,
                        0.1171f, 0.8715f, 0.2975f, 0.0637f, 0.0378f, 0.8037f,
                        0.4580f, 0.1963f, 0.5348f, 0.8579f, 0.3196f, 0.0908f, };
            }
        }
        // 计算布局区域，保持模板宽高比并居中
        float layoutWidth = 0;
        float layoutHeight = 0;
        float layoutPointX = 0;
        float layoutPointY = 0;
        // The template keeps its aspect ratio, width : height = ratio. If the manager is
        // relatively wider, height limits the area and the leftover width is split evenly on both
        // sides. Otherwise width limits it and the leftover height is split above and below. For
        // example, with width 200, height 100 and ratio 0.5, the layout area is 50 × 100 starting
        // at x + 75.
        if (width > height * ratio)
        {
            layoutHeight = height;
            layoutWidth = layoutHeight * ratio;
            layoutPointX = centerX + (width - layoutWidth) / (float) 2;
            layoutPointY = centerY;
        }
        else
        {
            layoutWidth = width;
            layoutHeight = layoutWidth / ratio;
            layoutPointX = centerX;
            layoutPointY = centerY + (height - layoutHeight) / (float) 2;
        }
        
        // 最宽一行的宽度及其中点
        float maxSpan = 0f;
        float spanCenter = 0f;

        // 布局各个员工及其下属的形状
        for (int ii = 0; ii < iNum; ++ii)
        {
            ISolidObject element = employees[ii];

            // 缩放因子
            float scaleFactorX = getShapeX(element);
            float scaleFactorY = getShapeY(element);

            float[] layout = layouts;

            // 调整该形状的位置和大小
            float newCenterX_ = layoutPointX + layoutWidth
                    * (layout[ii * 12] + layout[2+ii*12] * (1 - scaleFactorX) / 2);
            float newCenterY_ = layoutPointY + layoutHeight
                   * (layout[1+ii*12] + layout[3+ii*12] * (1 - scaleFactorY) / 2);
            float newWidth_ = layoutWidth * layout[2+ii*12] * scaleFactorX;
            // Clamp to the manager's size so a scaled slot never exceeds the area it is laid out
            // in. Once clamped, the shape is no longer centered in its slot.
            if (newWidth_ > width)
            {
                newWidth_ = width;
            }

            float newHeight_ = layoutHeight * layout[3+ii*12] * scaleFactorY;
            if (newHeight_ > height)
            {
                newHeight_ = height;
            }

            // 设置形状大小
            element.setBoundsByLayout(newCenterX_, newCenterY_, newWidth_,
                    newHeight_);

            // 本行的最左、最右位置
            float rowLeft = newCenterX_;
            float rowRight = newCenterX_ + newWidth_;

            // ******************************** 布局下属形状
            // *************************************/
            ISolidObject[] choices = element.getEmployeeObjects();

            // Subordinates beyond the first two are not laid out here. One subordinate uses only
            // the first of the two subordinate slots in the block.
            if (choices != null && choices.length > 0)
            {
                ISolidObject subShape = choices[0];

                float subScaleX = getShapeX(subShape);
                float subScaleY = getShapeY(subShape);

                // 调整该形状的位置和大小
                float newCenterX = layoutPointX + layoutWidth
                        * (layout[4+ii*12] + layout[6+ii*12] * (1 - subScaleX) / 2);
                float newCenterY = layoutPointY + layoutHeight
                        * (layout[5+ii*12] + layout[7+ii*12] * (1 - subScaleY) / 2);
                float newWidth = layoutWidth * layout[6+ii*12] * subScaleX;
                if (newWidth > width)
                {
                    newWidth = width;
                }

                float newHeight = layoutHeight * layout[7+ii*12] * subScaleY;
                if (newHeight > height)
                {
                    newHeight = height;
                }

                subShape.setBoundsByLayout(newCenterX, newCenterY, newWidth,
                        newHeight);

                rowLeft = Math.min(newCenterX, rowLeft);
                rowRight = Math.max(newCenterX + newWidth, rowRight);
            }
            if (choices != null && choices.length > 1)
            {
                ISolidObject subShape = choices[1];

                float subScaleX = getShapeX(subShape);
                float subScaleY = getShapeY(subShape);

                // 调整该形状的位置和大小
                float newCenterX = layoutPointX + layoutWidth
                        * (layout[8+ii*12] + layout[10+ii*12] * (1 - subScaleX) / 2);
                float newCenterY = layoutPointY + layoutHeight
                        * (layout[9+ii*12] + layout[11+ii*12] * (1 - subScaleY) / 2);
                float newWidth = layoutWidth * layout[10+ii*12] * subScaleX;
                if (newWidth > width)
                {
                    newWidth = width;
                }

                float newHeight = layoutHeight * layout[11+ii*12] * subScaleY;
                if (newHeight > height)
                {
                    newHeight = height;
                }

                subShape.setBoundsByLayout(newCenterX, newCenterY, newWidth,
                        newHeight);

                rowLeft = Math.min(newCenterX, rowLeft);
                rowRight = Math.max(newCenterX + newWidth, rowRight);
            }
            // Only the single widest row sets spanCenter. If every row has zero width, spanCenter
            // stays 0 and the shift below becomes centerX + width / 2.
            if (rowRight - rowLeft > maxSpan)
            {
                maxSpan = rowRight - rowLeft;
                spanCenter = (rowRight + rowLeft) / 2;
            }
        }

        // 整体居中
        float expand = centerX + width / 2 - spanCenter;
        for (int ii = 0; ii < iNum; ++ii)
        {
            ISolidObject element = employees[ii];
            // The shift must come before layoutObjectBounds, so the bounds pass sees the final
            // centered position.
            element.setBoundsByLayout(element.getX() + expand, element.getY(),
                    element.getWidth(), element.getHeight());
            
            // 布局当前形状
            layoutObjectBounds(element, centerX, centerY, width, height, false);
            
            setObjectRotation(element, 0f);
            // The cast assumes each employee is a ShapeObject. Any other ISolidObject would throw
            // ClassCastException here.
            ShapeObject emobj = (ShapeObject) element;
            emobj.setTextScale(0f);
            element.resetContentSize(mediator);
            element.setHide(0);
            element.setDrawSelectFlag(true);
            
            // ******************************** 布局下属形状
            // *************************************/
            ISolidObject[] choices = element.getEmployeeObjects();

            if (choices != null && choices.length > 0)
            {
                ISolidObject subShape = choices[0];
                subShape.setBoundsByLayout(subShape.getX() + expand, subShape.getY(),
                        subShape.getWidth(), subShape.getHeight());
                
                // 布局当前形状
                layoutObjectBounds(subShape, centerX, centerY, width, height,
                        false);
                IBaseShape shape1 = subShape.getShapeByPointer();
                // 按位置选择下属形状类型
                int iShapeType;
                // The first subordinate's shape type depends on the employee's position. A single
                // employee, the last employee, the first employee, and even or odd middle
                // positions each get their own type. The last position also depends on whether the
                // count is even.
                if (iNum == 1)
                    iShapeType = 748;
                else if (ii == iNum - 1)
                    iShapeType = iNum % 2 == 0 ? 746 : 735;
                else if (ii == 0)
                    iShapeType = 736;
                else
                    iShapeType = ii % 2 == 0 ? 747 : 737;

                // A subordinate whose shape type was changed by hand keeps that type and
                // orientation. Type, flip and gradient are only adjusted when it was not, and only
                // when it has a shape.
                if (!subShape.isChangeShapeTypeSM() && shape1 != null)
                {
                    if(shape1.getType() != iShapeType)
                    {
                        subShape.changeType(iShapeType);
                        
                        subShape.setShapeTypeSM(iShapeType);
                        // changeType can replace the underlying shape, so the pointer is fetched
                        // again before it is flipped below.
                        shape1 = subShape.getShapeByPointer();
                    }
                    // The flip flag is set in both directions. Switching back to left-to-right
                    // clears a previous flip.
                    subShape.setHorizontalFlip(!isLayoutFromLeftToRight);
                    
                    if(!isLayoutFromLeftToRight)
                    {
                        shape1.flip(true,false);
                        subShape.setShapeChanged(2);

                        AttrTable table = subShape.getShareAttLib();
                        int row = subShape.getFillAttRow();
                        int col = subShape.getFillAttLib();
                        // The gradient is mirrored only when the fill is a gradient, its level is
                        // 0, and the shape reports a special gradient. Otherwise the gradient
                        // stays as drawn after the horizontal flip.
                        boolean isGrad = CellAttributes3.isFillVisible(table, row, col);
                        boolean isPure = isGrad ? CellAttributes3.getFillType(table, row, col) == 0 : false;
                        boolean isSpecial = isGrad && isPure ? shape1.isSpecialGradient() : false;
                        if (isSpecial)
                        {
                            subShape.getFillInfo().invalidate();
                        }
                    }
                }

                setObjectRotation(subShape, 0f);
                
                subShape.setHide(0);
                subShape.setDrawSelectFlag(true);
            }
            if (choices != null && choices.length > 1)
            {
                // Unlike the first subordinate, the second one keeps its shape type and is never
                // flipped. Its text scale and content size are reset like the employee's.
                ISolidObject subShape = choices[1];
                subShape.setBoundsByLayout(subShape.getX() + expand, subShape.getY(),
                        subShape.getWidth(), subShape.getHeight());
                // 布局当前形状
                layoutObjectBounds(subShape, centerX, centerY, width, height,
                        false);
                setObjectRotation(subShape, 0f);
                
                ShapeObject emobj1 = (ShapeObject) subShape;
                emobj1.setTextScale(0f);
                subShape.resetContentSize(mediator);
                subShape.setHide(0);
                subShape.setDrawSelectFlag(true);
            }
        }
    }

    /**
     * Lays out the children as a chain of nodes joined by block arrows; each child's first
     * sub-object is its connector to the next child, and nothing is done when there are no
     * children or the first is null.
     */
    public static void layoutBlockArrows(ISolidObject object, IShapeMediator mediator) {
        ISolidObject[] employeeObjects = object.getEmployeeObjects();
        if (employeeObjects != null && employeeObjects.length != 0 && employeeObjects[0] != null) {
            int length = employeeObjects.length;
            float x = object.getX();
            float y = object.getY();
            float width = object.getWidth();
            float height = object.getHeight();
            // width and height factors of every node, stored in pairs
            float[] sizeFactors = new float[length * 2];
            for (int i = 0; i < length; i++) {
                ISolidObject child = employeeObjects[i];
                float widthFactor = getShapeX(child);
                float heightFactor = getShapeY(child);
                sizeFactors[i * 2] = widthFactor;
                sizeFactors[i * 2 + 1] = heightFactor;
            }
            // Nodes take 0.6 of the layout unit and both gaps take 0.4; the direction flag is 0
            // for left to right and 1 otherwise.
            float nodeScale = 0.6F;
            float gapScale = 0.4F;
            applyLayoutParams(object, nodeScale, gapScale, gapScale, 0.0F, 1, sizeFactors, null, 0, 0,
                    object.isLayoutFromLeftToRight() ? 0 : 1, 0, 0.0F, 1);
            for (int i = 0; i < length; i++) {
                ISolidObject child = employeeObjects[i];
                // Layout resets each node to no rotation and makes it visible and selectable
                // before placing it, so earlier edits to those do not survive a relayout.
                setObjectRotation(child, 0.0F);
                ((ShapeObject) child).setTextScale(0.0F);
                child.setHide(0);
                child.setDrawSelectFlag(true);
                ((ShapeObject) child).setTextScale(0.0F);
                layoutObjectBounds(child, x, y, width, height, false);
                // Content is re-sized after the bounds change, so the text area follows the new
                // node size.
                child.resetContentSize(mediator);
            }
            // Scale from layout units to drawing units, taken from the first node alone; it
            // assumes every node got the same scale, and a zero width factor for that node gives
            // infinity or NaN here.
            float connectorScale = employeeObjects[0].getWidth() / sizeFactors[0];
            float thicknessRatio = 0.62F;
            float lengthRatio = 0.4F;
            for (int i = 0; i < length; i++) {
                ISolidObject child = employeeObjects[i];
                ISolidObject[] childObjects = child.getEmployeeObjects();
                if (childObjects != null && childObjects.length > 0 && childObjects[0] != null) {
                    ISolidObject connector = childObjects[0];
                    if (i == length - 1) {
                        // the last node has nothing to point to
                        connector.setBoundsByLayout(0.0F, 0.0F, 0.0F, 0.0F);
                        connector.setHide(1);
                        connector.setDrawSelectFlag(false);
                    } else {
                        ISolidObject current = child;
                        ISolidObject next = employeeObjects[i + 1];
                        // Slots 0 and 1 are reused to pass the connector's own factors; the node
                        // pairs are no longer needed once the nodes are placed, so overwriting
                        // them is harmless only because nothing below reads them again.
                        sizeFactors[0] = getShapeX(connector);
                        sizeFactors[1] = getShapeY(connector);
                        LayoutUtil.layoutBetween(object, connector, current, next, sizeFactors, null, connectorScale,
                                lengthRatio, thicknessRatio, 0.22F, 0.25F, false);
                        // A negative angle is moved into 0 to 360 so the quadrant tests below
                        // cover every value once.
                        float rotateAngle = connector.getRotateAngle();
                        if (rotateAngle < 0.0F) {
                            rotateAngle += 360.0F;
                        }
                        // keep the content upright for the quadrant the arrow points to
                        if (rotateAngle >= 0.0F && rotateAngle < 45.0F) {
                            ((ShapeObject) connector).setTextScale(0.0F);
                        } else if (rotateAngle >= 45.0F && rotateAngle < 135.0F) {
                            ((ShapeObject) connector).setTextScale(-90.0F);
                        } else if (rotateAngle >= 135.0F && rotateAngle < 225.0F) {
                            ((ShapeObject) connector).setTextScale(180.0F);
                        } else if (rotateAngle >= 225.0F && rotateAngle < 315.0F) {
                            ((ShapeObject) connector).setTextScale(90.0F);
                        } else {
                            ((ShapeObject) connector).setTextScale(0.0F);
                        }
                        connector.setHide(0);
                        connector.setDrawSelectFlag(true);
                        // The connector bounds are mapped into the parent's frame only after its
                        // rotation and content rotation are set.
                        layoutObjectBounds(connector, x, y, width, height, false);
                    }
                }
            }
        }
    }

    /**
     * Lays out the children as a chain joined by elbow connectors glued to connection sites; the
     * sites are chosen from where the next node lies relative to this one.
     */
    public static void layoutElbowConnectors(ISolidObject object, IShapeMediator mediator) {
        ISolidObject[] employeeObjects = object.getEmployeeObjects();
        if (employeeObjects != null && employeeObjects.length != 0 && employeeObjects[0] != null) {
            int length = employeeObjects.length;
            float x = object.getX();
            float y = object.getY();
            float width = object.getWidth();
            float height = object.getHeight();
            // width and height factors of every node, stored in pairs
            float[] sizeFactors = new float[length * 2];
            for (int i = 0; i < length; i++) {
                ISolidObject child = employeeObjects[i];
                float widthFactor = getShapeX(child);
                float heightFactor = getShapeY(child);
                sizeFactors[i * 2] = widthFactor;
                sizeFactors[i * 2 + 1] = heightFactor;
            }
            float nodeScale = 0.6F;
            float gapScale = 0.23F;
            float secondGapScale = gapScale;
            int layoutType = 0;
            int direction = 0;
            int childAlign = 0;
            boolean layoutFromLeftToRight = object.isLayoutFromLeftToRight();
            applyLayoutParams(object, nodeScale, gapScale, secondGapScale, 0.0F, layoutType, sizeFactors, null,
                    direction, childAlign, layoutFromLeftToRight ? 0 : 1, 0, 0.0F, 1);
            for (int index = 0; index < length; index++) {
                ISolidObject child = employeeObjects[index];
                setObjectRotation(child, 0.0F);
                ((ShapeObject) child).setTextScale(0.0F);
                child.setHide(0);
                child.setDrawSelectFlag(true);
                ((ShapeObject) child).setTextScale(0.0F);
                layoutObjectBounds(child, x, y, width, height, false);
                child.resetContentSize(mediator);
            }
            for (int index = 0; index < length; index++) {
                ISolidObject child = employeeObjects[index];
                ISolidObject[] childObjects = child.getEmployeeObjects();
                if (childObjects != null && childObjects.length > 0 && childObjects[0] != null) {
                    ISolidObject connector = childObjects[0];
                    if (index == length - 1) {
                        // the last node has no follower: hide and detach its connector
                        connector.setBoundsByLayout(0.0F, 0.0F, 0.0F, 0.0F);
                        connector.setHide(1);
                        connector.setDrawSelectFlag(false);
                        // A detached ConnectorShape2 keeps no start or end shape, so it cannot
                        // stay glued to a node when it is hidden.
                        IBaseShape shapeByPointer = connector.getShapeByPointer();
                        if (shapeByPointer instanceof ConnectorShape2) {
                            ConnectorShape2 connectorShape = (ConnectorShape2) shapeByPointer;
                            connectorShape.connectStart(connector, null, false);
                            connectorShape.connectEnd(connector, null, false);
                        }
                    } else {
                        ISolidObject current = child;
                        ISolidObject next = employeeObjects[index + 1];
                        IBaseShape shapeByPointer = connector.getShapeByPointer();
                        // The link is turned into shape type 34 only when it was not given a type
                        // on purpose, so a type chosen through isChangeShapeTypeSM is kept.
                        if (!connector.isChangeShapeTypeSM() && shapeByPointer != null && shapeByPointer.getType() != 34) {
                            connector.changeType(34);
                            connector.setShapeTypeSM(34);
                        }
                        float left = current.getX();
                        float right = current.getX() + current.getWidth();
                        float top = current.getY();
                        float bottom = current.getY() + current.getHeight();
                        float nextLeft = next.getX();
                        float nextRight = next.getX() + next.getWidth();
                        float nextTop = next.getY();
                        float nextBottom = next.getY() + next.getHeight();
                        if (layoutFromLeftToRight) {
                            // The next node lies wholly to the right, so the connector runs from
                            // site 3 of this node to site 1 of the next; no bounds are computed
                            // here, attachConnector places the connector from the two sites.
                            if (nextLeft > right) {
                                connectShapes(connector, current, 3, next, 1);
                            } else if (nextRight < left) {
                                connectShapes(connector, current, 2, next, 0);
                            } else {
                                // overlapping columns: join the closest pair of connection sites
                                float sideX = right;
                                float sideY = (top + bottom) / 2.0F;
                                float bottomX = (left + right) / 2.0F;
                                float bottomY = bottom;
                                float nextSideX = nextLeft;
                                float nextSideY = (nextTop + nextBottom) / 2.0F;
                                float nextTopX = (nextLeft + nextRight) / 2.0F;
                                float nextTopY = nextTop;
                                // Squared distances are enough to find the nearest pair, so no
                                // square root is taken.
                                float sideToSide = (sideX - nextSideX) * (sideX - nextSideX) + (sideY - nextSideY) * (sideY - nextSideY);
                                float sideToTop = (sideX - nextTopX) * (sideX - nextTopX) + (sideY - nextTopY) * (sideY - nextTopY);
                                float bottomToSide = (bottomX - nextSideX) * (bottomX - nextSideX) + (bottomY - nextSideY) * (bottomY - nextSideY);
                                float min = Math.min(Math.min(Math.min(sideToSide, sideToTop), bottomToSide),
                                        (bottomX - nextTopX) * (bottomX - nextTopX) + (bottomY - nextTopY) * (bottomY - nextTopY));
                                // Equality is tested in this order, so when two distances tie the
                                // earlier pairing wins and side-to-side is preferred.
                                if (min == sideToSide) {
                                    connectShapes(connector, current, 3, next, 1);
                                } else if (min == sideToTop) {
                                    connectShapes(connector, current, 3, next, 0);
                                } else if (min == bottomToSide) {
                                    connectShapes(connector, current, 2, next, 1);
                                } else {
                                    connectShapes(connector, current, 2, next, 0);
                                }
                            }
                        } else if (nextLeft > right) {
                            connectShapes(connector, current, 2, next, 0);
                        } else if (nextRight < left) {
                            connectShapes(connector, current, 1, next, 3);
                        } else {
                            // overlapping columns: join the closest pair of connection sites
                            float sideX = left;
                            float sideY = (top + bottom) / 2.0F;
                            float bottomX = (left + right) / 2.0F;
                            float bottomY = bottom;
                            float nextSideX = nextRight;
                            float nextSideY = (nextTop + nextBottom) / 2.0F;
                            float nextTopX = (nextLeft + nextRight) / 2.0F;
                            float nextTopY = nextTop;
                            float sideToSide = (sideX - nextSideX) * (sideX - nextSideX) + (sideY - nextSideY) * (sideY - nextSideY);
                            float sideToTop = (sideX - nextTopX) * (sideX - nextTopX) + (sideY - nextTopY) * (sideY - nextTopY);
                            float bottomToSide = (bottomX - nextSideX) * (bottomX - nextSideX) + (bottomY - nextSideY) * (bottomY - nextSideY);
                            float min = Math.min(Math.min(Math.min(sideToSide, sideToTop), bottomToSide),
                                    (bottomX - nextTopX) * (bottomX - nextTopX) + (bottomY - nextTopY) * (bottomY - nextTopY));
                            if (min == sideToSide) {
                                connectShapes(connector, current, 1, next, 3);
                            } else if (min == sideToTop) {
                                connectShapes(connector, current, 1, next, 0);
                            } else if (min == bottomToSide) {
                                connectShapes(connector, current, 2, next, 3);
                            } else {
                                connectShapes(connector, current, 2, next, 0);
                            }
                        }
                        connector.setHide(0);
                        connector.setDrawSelectFlag(true);
                    }
                }
            }
        }
    }

    /**
     * Lays out the children with straight links drawn between fixed anchor points on each pair of
     * neighbouring nodes.
     */
    public static void layoutLineConnectors(ISolidObject object, IShapeMediator mediator) {
        ISolidObject[] employeeObjects = object.getEmployeeObjects();
        if (employeeObjects != null && employeeObjects.length != 0 && employeeObjects[0] != null) {
            int length = employeeObjects.length;
            float x = object.getX();
            float y = object.getY();
            float width = object.getWidth();
            float height = object.getHeight();
            // width and height factors of every node, stored in pairs
            float[] sizeFactors = new float[length * 2];
            for (int i = 0; i < length; i++) {
                ISolidObject child = employeeObjects[i];
                float widthFactor = getShapeX(child);
                float heightFactor = getShapeY(child);
                sizeFactors[i * 2] = widthFactor;
                sizeFactors[i * 2 + 1] = heightFactor;
            }
            float nodeScale = 0.6F;
            float gapScale = 0.33F;
            float secondGapScale = 0.25F;
            int layoutType = 1;
            int direction = 1;
            int childAlign = 0;
            // With only two nodes the direction and child alignment change to 2, which alters how
            // applyLayoutParams places the pair.
            if (length == 2) {
                direction = 2;
                childAlign = 2;
            }
            boolean layoutFromLeftToRight = object.isLayoutFromLeftToRight();
            applyLayoutParams(object, nodeScale, gapScale, secondGapScale, 0.0F, layoutType, sizeFactors, null,
                    direction, childAlign, layoutFromLeftToRight ? 0 : 1, 1, 0.0F, 1);
            for (int index = 0; index < length; index++) {
                ISolidObject child = employeeObjects[index];
                setObjectRotation(child, 0.0F);
                ((ShapeObject) child).setTextScale(0.0F);
                child.setHide(0);
                child.setDrawSelectFlag(true);
                ((ShapeObject) child).setTextScale(0.0F);
                layoutObjectBounds(child, x, y, width, height, false);
                child.resetContentSize(mediator);
            }
            for (int index = 0; index < length; index++) {
                ISolidObject child = employeeObjects[index];
                ISolidObject[] childObjects = child.getEmployeeObjects();
                if (childObjects != null && childObjects.length > 0 && childObjects[0] != null) {
                    ISolidObject connector = childObjects[0];
                    if (index == length - 1) {
                        // the last node has nothing to link to
                        connector.setBoundsByLayout(0.0F, 0.0F, 0.0F, 0.0F);
                        connector.setHide(1);
                        connector.setDrawSelectFlag(false);
                    } else {
                        ISolidObject next = employeeObjects[index + 1];
                        float scaleX = child.getWidth() / getShapeX(child);
                        float scaleY = child.getHeight() / getShapeY(child);
                        // The anchor sits at 0.2 of one layout unit from the left edge, or 0.8
                        // when laid out right to left, so it mirrors with the direction; the
                        // vertical offset also uses scaleX, not scaleY.
                        float startX = child.getX() + scaleX * (layoutFromLeftToRight ? 0.2F : 0.8F);
                        float startY = child.getY() + scaleX * 0.145F;
                        float nextScaleX = next.getWidth() / getShapeX(next);
                        float nextScaleY = next.getHeight() / getShapeY(next);
                        float endX = next.getX() + nextScaleX * (layoutFromLeftToRight ? 0.2F : 0.8F);
                        float endY = next.getY() + nextScaleX * 0.145F;
                        // The centre-to-centre length is stretched by the connector's width
                        // factor; for example anchors 30 apart horizontally and 40 apart
                        // vertically with a factor of 0.5 give a length of 25.
                        float lineLength = (float) Math.sqrt((startX - endX) * (startX - endX) + (startY - endY) * (startY - endY)) * getShapeX(connector);
                        // Length and thickness are capped at the parent's size so the link can
                        // never outgrow the diagram frame.
                        if (lineLength > width) {
                            lineLength = width;
                        }
                        // Thickness follows this node's vertical scale, not the line length, so
                        // links keep a steady weight between nodes of one size.
                        float lineThickness = scaleY * 0.15F * getShapeY(connector);
                        if (lineThickness > height) {
                            lineThickness = height;
                        }
                        // centre the link between the two anchor points and turn it along the line
                        connector.setBoundsByLayout((startX + endX) / 2.0F - lineLength / 2.0F, (startY + endY) / 2.0F - lineThickness / 2.0F, lineLength,
                                lineThickness);
                        float angle = (float) LayoutUtil.angleBetween(startX, startY, endX, endY);
                        // A rotation the user added on top of the layout is kept by adding it to
                        // the computed angle.
                        if (connector.hasJalsaLioChangeRotateAngle()) {
                            angle += connector.getRotateAngle();
                        }
                        setObjectRotation(connector, angle);
                        connector.setHide(0);
                        connector.setDrawSelectFlag(true);
                        layoutObjectBounds(connector, x, y, width, height, false);
                    }
                }
            }
        }
    }

	/**
	 * Positions the parent's children, each child's first two subordinates and the assistant
	 * nodes, then centres the whole group inside the parent's box. Nodes after the seventh child
	 * and after each child's second subordinate are not positioned here.
	 */
	public static void layoutOrgChart(ISolidObject parent, IShapeMediator mediator) {
		ISolidObject[] employees = parent.getEmployeeObjects();
		ISolidObject[] assists = parent.getAssistObjects();
		// A null assistant array is treated the same as an empty one, so later loops never index
		// into it.
		int assistCount = assists == null ? 0 : assists.length;
		if (employees == null || employees.length == 0) { // 如果没有子节点，隐藏所有助理节点
			if (assistCount > 0) {
				for (int i = 0; i < assistCount; i++) {
					assists[i].setBoundsByLayout(0.0F, 0.0F, 0.0F, 0.0F);
					assists[i].setHide(1);
					assists[i].setDrawSelectFlag(false);
				}
			}
			return;
		}

		// This returns before the assistants are touched, so they keep whatever bounds and
		// visibility they had.
		if (employees[0] == null) { // 异常
			return;
		}
		int childCount = employees.length;
		final int maxNum = 7;
		// setLayoutType receives the full array, including any children past the seventh, before
		// childCount is clamped. Only the first seven children are placed below.
		setLayoutType(employees, maxNum);
		if (childCount > maxNum) childCount = maxNum;

		float px = parent.getX(), py = parent.getY();
		float pw = parent.getWidth(), ph = parent.getHeight();
		boolean bLayoutFromLeft = parent.isLayoutFromLeftToRight();

		// Only the first childCount children are checked, so an eighth child with many
		// subordinates does not change which table group is used.
		boolean hasChild2 = false; // 是否有子节点拥有两个以上的下级
		for (int i = 0; i < childCount; i++) {
			ISolidObject[] subEmployees = employees[i].getEmployeeObjects();
			if (subEmployees != null && subEmployees.length > 1) {
				hasChild2 = true;
				break;
			}
		}

		float scaleA; // 排列区域的宽高比
		float wh; // 助理节点的边长（相对于排列区域宽度）
		// Each child has two groups of x, y, w and h. The first group is used when hasChild2 is
		// true and the second otherwise; see rectOffset.
		float[] leftToRights; // 每个子节点8个值：两组 x, y, w, h
		float[] secondLeftToRights; // 每个子节点的第二个下级：x1, x2, y, h
		float[] lowRankRects; // 每个子节点的第一个下级：两组 x, y, w, h
		float[] assistRects; // 助理节点的中心点，每个两组 x, y
		float[] secondAssistRects; // 第二层助理节点的中心点，每个两组 x, y
		// Every table value is a fraction of the arrangement area computed below: x values scale
		// with its width and y values with its height.
		if (childCount == 1) {
			scaleA = hasChild2 ? 2.7F : 2.0F;
			wh = hasChild2 ? 0.0247F : 0.0333F;
			leftToRights = bLayoutFromLeft ?
				new float[] {
					0.2711F, 0.9603F, 0.5325F, 0.3856F,
					0.366F, 0.7113F, 0.7189F, 0.3856F
			} : new float[] {
					0.7289F, 0.9603F, 0.5325F, 0.3856F,
					0.634F, 0.7113F, 0.7189F, 0.3856F
			};
			secondLeftToRights = bLayoutFromLeft ?
				new float[] {
					0.8036001F, 1.0F, 0.9603F, 0.3856F
			} : new float[] {
					0.0F, 0.19639999F, 0.9603F, 0.3856F
			};
			lowRankRects = bLayoutFromLeft ?
				new float[] {
					0.2469F, 0.9F, 0.2469F, 0.6667F,
					0.3333F, 0.6667F, 0.3333F, 0.6667F
			} : new float[] {
					0.7531F, 0.9F, 0.2469F, 0.6667F,
					0.6667F, 0.6667F, 0.3333F, 0.6667F
			};
			// With one child both assistant tables are empty, so every assistant falls through to
			// the hide branch.
			assistRects = new float[0];
			secondAssistRects = new float[0];
		} else if (childCount == 2) {
			// For two to four children the top edge moves down and the height shrinks by the same
			// amount, so the bottom edge stays where it was.
			py += 10.0F; ph -= 10.0F;
			scaleA = hasChild2 ? 2.0F : 1.5073F;
			wh = hasChild2 ? 0.0188F : 0.025F;
			leftToRights = bLayoutFromLeft ?
				new float[] {
					0.197F, 0.8169F, 0.4064F, 0.218F,
					0.2614F, 0.8086F, 0.5392F, 0.218F,
					0.3688F, 0.3905F, 0.4064F, 0.218F,
					0.4893F, 0.3822F, 0.5392F, 0.218F
			} : new float[] {
					0.803F, 0.8169F, 0.4064F, 0.218F,
					0.7386F, 0.8086F, 0.5392F, 0.218F,
					0.6312F, 0.3905F, 0.4064F, 0.218F,
					0.5107F, 0.3822F, 0.5392F, 0.218F
			};
			secondLeftToRights = bLayoutFromLeft ?
				new float[] {
					0.6034F, 1.0F, 0.8169F, 0.218F,
					0.7752F, 1.0F, 0.3905F, 0.218F
			} : new float[] {
					0.0F, 0.39659998F, 0.8169F, 0.218F,
					0.0F, 0.22480002F, 0.3905F, 0.218F
			};
			lowRankRects = bLayoutFromLeft ?
				new float[] {
					0.1785F, 0.7834F, 0.1884F, 0.3768F,
					0.2369F, 0.7834F, 0.25F, 0.3768F,
					0.3503F, 0.357F, 0.1884F, 0.3768F,
					0.4648F, 0.357F, 0.25F, 0.3768F
			} : new float[] {
					0.8215F, 0.7834F, 0.1884F, 0.3768F,
					0.7631F, 0.7834F, 0.25F, 0.3768F,
					0.6497F, 0.357F, 0.1884F, 0.3768F,
					0.5352F, 0.357F, 0.25F, 0.3768F
			};
			assistRects = bLayoutFromLeft ?
				new float[] {
					0.3221F, 0.5911F, 0.4274F, 0.5911F,
					0.3056F, 0.644F, 0.4055F, 0.644F,
					0.2859F, 0.6898F, 0.3794F, 0.6898F
			} : new float[] {
					0.6779F, 0.5911F, 0.5726F, 0.5911F,
					0.6944F, 0.644F, 0.5945F, 0.644F,
					0.7141F, 0.6898F, 0.6206F, 0.6898F
			};
			secondAssistRects = bLayoutFromLeft ?
				new float[] {
					0.3095F, 0.0587F, 0.4106F, 0.0587F,
					0.3346F, 0.0287F, 0.444F, 0.0287F,
					0.3597F, -0.0013F, 0.4773F, -0.0013F,
					0.3848F, 0.0287F, 0.5106F, 0.0287F,
					0.41F, 0.0587F, 0.544F, 0.0587F,
					0.3597F, 0.062F, 0.4773F, 0.062F,
					0.3597F, 0.1253F, 0.4773F, 0.1253F
			} : new float[] {
					0.6905F, 0.0587F, 0.5894F, 0.0587F,
					0.6654F, 0.0287F, 0.556F, 0.0287F,
					0.6403F, -0.0013F, 0.5227F, -0.0013F,
					0.6152F, 0.0287F, 0.4894F, 0.0287F,
					0.59F, 0.0587F, 0.456F, 0.0587F,
					0.6403F, 0.062F, 0.5227F, 0.062F,
					0.6403F, 0.1253F, 0.5227F, 0.1253F
			};
		} else if (childCount == 3) {
			py += 5.0F; ph -= 5.0F;
			scaleA = hasChild2 ? 1.75F : 1.4161F;
			wh = hasChild2 ? 0.0162F : 0.02F;
			leftToRights = bLayoutFromLeft ?
				new float[] {
					0.1487F, 0.8596F, 0.3491F, 0.1638F,
					0.1837F, 0.8551F, 0.4314F, 0.1638F,
					0.3732F, 0.6469F, 0.3491F, 0.1638F,
					0.4612F, 0.6424F, 0.4314F, 0.1638F,
					0.4763F, 0.3243F, 0.3491F, 0.1638F,
					0.5886F, 0.3198F, 0.4314F, 0.1638F
			} : new float[] {
					0.8513F, 0.8596F, 0.3491F, 0.1638F,
					0.8163F, 0.8551F, 0.4314F, 0.1638F,
					0.6268F, 0.6469F, 0.3491F, 0.1638F,
					0.5388F, 0.6424F, 0.4314F, 0.1638F,
					0.5237F, 0.3243F, 0.3491F, 0.1638F,
					0.4114F, 0.3198F, 0.4314F, 0.1638F
			};
			secondLeftToRights = bLayoutFromLeft ?
				new float[] {
					0.4978F, 1.0F, 0.8596F, 0.1638F,
					0.7223F, 1.0F, 0.6469F, 0.1638F,
					0.8254F, 1.0F, 0.3243F, 0.1638F
			} : new float[] {
					0.0F, 0.5022F, 0.8596F, 0.1638F,
					0.0F, 0.2777F, 0.6469F, 0.1638F,
					0.0F, 0.1746F, 0.3243F, 0.1638F
			};
			lowRankRects = bLayoutFromLeft ?
				new float[] {
					0.1328F, 0.8361F, 0.1618F, 0.2832F,
					0.1641F, 0.8361F, 0.2F, 0.2832F,
					0.3573F, 0.6234F, 0.1618F, 0.2832F,
					0.4416F, 0.6234F, 0.2F, 0.2832F,
					0.4604F, 0.3008F, 0.1618F, 0.2832F,
					0.569F, 0.3008F, 0.2F, 0.2832F
			} : new float[] {
					0.8672F, 0.8361F, 0.1618F, 0.2832F,
					0.8359F, 0.8361F, 0.2F, 0.2832F,
					0.6427F, 0.6234F, 0.1618F, 0.2832F,
					0.5584F, 0.6234F, 0.2F, 0.2832F,
					0.5396F, 0.3008F, 0.1618F, 0.2832F,
					0.431F, 0.3008F, 0.2F, 0.2832F
			};
			assistRects = bLayoutFromLeft ?
				new float[] {
					0.2981F, 0.763F, 0.3684F, 0.763F,
					0.2676F, 0.7887F, 0.3307F, 0.7887F,
					0.2357F, 0.809F, 0.2912F, 0.809F,
					0.4445F, 0.4655F, 0.5494F, 0.4655F,
					0.4323F, 0.5178F, 0.5342F, 0.5178F
			} : new float[] {
					0.7019F, 0.763F, 0.6316F, 0.763F,
					0.7324F, 0.7887F, 0.6693F, 0.7887F,
					0.7643F, 0.809F, 0.7088F, 0.809F,
					0.5555F, 0.4655F, 0.4506F, 0.4655F,
					0.5677F, 0.5178F, 0.4658F, 0.5178F
			};
			secondAssistRects = bLayoutFromLeft ?
				new float[] {
					0.4236F, 0.0718F, 0.5234F, 0.0718F,
					0.446F, 0.0468F, 0.5512F, 0.0468F,
					0.4685F, 0.0218F, 0.579F, 0.0218F,
					0.491F, 0.0468F, 0.6068F, 0.0468F,
					0.5135F, 0.0718F, 0.6346F, 0.0718F,
					0.4685F, 0.0745F, 0.579F, 0.0745F,
					0.4685F, 0.1273F, 0.579F, 0.1273F
			} : new float[] {
					0.5764F, 0.0718F, 0.4766F, 0.0718F,
					0.554F, 0.0468F, 0.4488F, 0.0468F,
					0.5315F, 0.0218F, 0.421F, 0.0218F,
					0.509F, 0.0468F, 0.3932F, 0.0468F,
					0.4865F, 0.0718F, 0.3654F, 0.0718F,
					0.5315F, 0.0745F, 0.421F, 0.0745F,
					0.5315F, 0.1273F, 0.421F, 0.1273F
			};
		} else if (childCount == 4) {
			py += 8.0F; ph -= 8.0F;
			scaleA = hasChild2 ? 1.55F : 1.2675F;
			wh = hasChild2 ? 0.0136F : 0.0167F;
			leftToRights = bLayoutFromLeft ?
				new float[] {
					0.1466F, 0.9095F, 0.294F, 0.1222F,
					0.1793F, 0.9064F, 0.3595F, 0.1222F,
					0.4105F, 0.762F, 0.294F, 0.1222F,
					0.502F, 0.7589F, 0.3595F, 0.1222F,
					0.5229F, 0.5294F, 0.294F, 0.1222F,
					0.6394F, 0.5263F, 0.3595F, 0.1222F,
					0.5722F, 0.2523F, 0.294F, 0.1222F,
					0.6997F, 0.2492F, 0.3595F, 0.1222F
			} : new float[] {
					0.8534F, 0.9095F, 0.294F, 0.1222F,
					0.8207F, 0.9064F, 0.3595F, 0.1222F,
					0.5895F, 0.762F, 0.294F, 0.1222F,
					0.498F, 0.7589F, 0.3595F, 0.1222F,
					0.4771F, 0.5294F, 0.294F, 0.1222F,
					0.3606F, 0.5263F, 0.3595F, 0.1222F,
					0.4278F, 0.2523F, 0.294F, 0.1222F,
					0.3003F, 0.2492F, 0.3595F, 0.1222F
			};
			secondLeftToRights = bLayoutFromLeft ?
				new float[] {
					0.44059998F, 1.0F, 0.9095F, 0.1222F,
					0.70449996F, 1.0F, 0.762F, 0.1222F,
					0.8169F, 1.0F, 0.5294F, 0.1222F,
					0.8662F, 1.0F, 0.2523F, 0.1222F
			} : new float[] {
					0.0F, 0.55939996F, 0.9095F, 0.1222F,
					0.0F, 0.2955F, 0.762F, 0.1222F,
					0.0F, 0.18310001F, 0.5294F, 0.1222F,
					0.0F, 0.1338F, 0.2523F, 0.1222F
			};
			lowRankRects = bLayoutFromLeft ?
				new float[] {
					0.1333F, 0.8922F, 0.1363F, 0.2113F,
					0.163F, 0.8922F, 0.1667F, 0.2113F,
					0.3972F, 0.7447F, 0.1363F, 0.2113F,
					0.4857F, 0.7447F, 0.1667F, 0.2113F,
					0.5095F, 0.5121F, 0.1363F, 0.2113F,
					0.6231F, 0.5121F, 0.1667F, 0.2113F,
					0.5588F, 0.235F, 0.1363F, 0.2113F,
					0.6834F, 0.235F, 0.1667F, 0.2113F
			} : new float[] {
					0.8667F, 0.8922F, 0.1363F, 0.2113F,
					0.837F, 0.8922F, 0.1667F, 0.2113F,
					0.6028F, 0.7447F, 0.1363F, 0.2113F,
					0.5143F, 0.7447F, 0.1667F, 0.2113F,
					0.4905F, 0.5121F, 0.1363F, 0.2113F,
					0.3769F, 0.5121F, 0.1667F, 0.2113F,
					0.4412F, 0.235F, 0.1363F, 0.2113F,
					0.3166F, 0.235F, 0.1667F, 0.2113F
			};
			assistRects = bLayoutFromLeft ?
				new float[] {
					0.3253F, 0.8215F, 0.3978F, 0.8215F,
					0.2949F, 0.843F, 0.3606F, 0.843F,
					0.2635F, 0.8607F, 0.3223F, 0.8607F,
					0.2313F, 0.8745F, 0.2829F, 0.8745F,
					0.4675F, 0.6419F, 0.5717F, 0.6419F,
					0.5486F, 0.3784F, 0.6709F, 0.3784F
			} : new float[] {
					0.6747F, 0.8215F, 0.6022F, 0.8215F,
					0.7051F, 0.843F, 0.6394F, 0.843F,
					0.7365F, 0.8607F, 0.6777F, 0.8607F,
					0.7687F, 0.8745F, 0.7171F, 0.8745F,
					0.5325F, 0.6419F, 0.4283F, 0.6419F,
					0.4514F, 0.3784F, 0.3291F, 0.3784F
			};
			secondAssistRects = bLayoutFromLeft ?
				new float[] {
					0.5267F, 0.0496F, 0.6441F, 0.0496F,
					0.5462F, 0.0282F, 0.6679F, 0.0282F,
					0.5657F, 0.0068F, 0.6917F, 0.0068F,
					0.5851F, 0.0282F, 0.7155F, 0.0282F,
					0.6046F, 0.0496F, 0.7394F, 0.0496F,
					0.5657F, 0.052F, 0.6917F, 0.052F,
					0.5657F, 0.0972F, 0.6917F, 0.0972F
			} : new float[] {
					0.4733F, 0.0496F, 0.3559F, 0.0496F,
					0.4538F, 0.0282F, 0.3321F, 0.0282F,
					0.4343F, 0.0068F, 0.3083F, 0.0068F,
					0.4149F, 0.0282F, 0.2845F, 0.0282F,
					0.3954F, 0.0496F, 0.2606F, 0.0496F,
					0.4343F, 0.052F, 0.3083F, 0.052F,
					0.4343F, 0.0972F, 0.3083F, 0.0972F
			};
		} else if (childCount == 5) {
			scaleA = hasChild2 ? 1.41F : 1.1643F;
			wh = hasChild2 ? 0.0118F : 0.0143F;
			leftToRights = bLayoutFromLeft ?
				new float[] {
					0.1746F, 0.9304F, 0.2544F, 0.0962F,
					0.2115F, 0.928F, 0.3081F, 0.0962F,
					0.3982F, 0.8167F, 0.2544F, 0.0962F,
					0.4822F, 0.8143F, 0.3081F, 0.0962F,
					0.5194F, 0.6524F, 0.2544F, 0.0962F,
					0.629F, 0.65F, 0.3081F, 0.0962F,
					0.5827F, 0.4412F, 0.2544F, 0.0962F,
					0.7057F, 0.4388F, 0.3081F, 0.0962F,
					0.618F, 0.2262F, 0.2544F, 0.0962F,
					0.7484F, 0.2238F, 0.3081F, 0.0962F
			} : new float[] {
					0.8254F, 0.9304F, 0.2544F, 0.0962F,
					0.7885F, 0.928F, 0.3081F, 0.0962F,
					0.6018F, 0.8167F, 0.2544F, 0.0962F,
					0.5178F, 0.8143F, 0.3081F, 0.0962F,
					0.4806F, 0.6524F, 0.2544F, 0.0962F,
					0.371F, 0.65F, 0.3081F, 0.0962F,
					0.4173F, 0.4412F, 0.2544F, 0.0962F,
					0.2943F, 0.4388F, 0.3081F, 0.0962F,
					0.382F, 0.2262F, 0.2544F, 0.0962F,
					0.2516F, 0.2238F, 0.3081F, 0.0962F
			};
			secondLeftToRights = bLayoutFromLeft ?
				new float[] {
					0.42900002F, 1.0F, 0.9304F, 0.0926F,
					0.65260005F, 1.0F, 0.8167F, 0.0926F,
					0.7738F, 1.0F, 0.6524F, 0.0926F,
					0.8371F, 1.0F, 0.4412F, 0.0926F,
					0.8724F, 1.0F, 0.2262F, 0.0926F
			} : new float[] {
					0.0F, 0.571F, 0.9304F, 0.0962F,
					0.0F, 0.3474F, 0.8167F, 0.0962F,
					0.0F, 0.22619998F, 0.6524F, 0.0962F,
					0.0F, 0.16289997F, 0.4412F, 0.0962F,
					0.0F, 0.12759998F, 0.2262F, 0.0952F
			};
			lowRankRects = bLayoutFromLeft ?
				new float[] {
					0.1631F, 0.9169F, 0.118F, 0.1663F,
					0.1975F, 0.9169F, 0.1429F, 0.1663F,
					0.3866F, 0.8032F, 0.118F, 0.1663F,
					0.4682F, 0.8032F, 0.1429F, 0.1663F,
					0.5078F, 0.6389F, 0.118F, 0.1663F,
					0.615F, 0.6389F, 0.1429F, 0.1663F,
					0.5712F, 0.4277F, 0.118F, 0.1663F,
					0.6917F, 0.4277F, 0.1429F, 0.1663F,
					0.6064F, 0.2127F, 0.118F, 0.1663F,
					0.7344F, 0.2127F, 0.1429F, 0.1663F
			} : new float[] {
					0.8369F, 0.9169F, 0.118F, 0.1663F,
					0.8025F, 0.9169F, 0.1429F, 0.1663F,
					0.6134F, 0.8032F, 0.118F, 0.1663F,
					0.5318F, 0.8032F, 0.1429F, 0.1663F,
					0.4922F, 0.6389F, 0.118F, 0.1663F,
					0.385F, 0.6389F, 0.1429F, 0.1663F,
					0.4288F, 0.4277F, 0.118F, 0.1663F,
					0.3083F, 0.4277F, 0.1429F, 0.1663F,
					0.3936F, 0.2127F, 0.118F, 0.1663F,
					0.2656F, 0.2127F, 0.1429F, 0.1663F
			};
			assistRects = bLayoutFromLeft ?
				new float[] {
					0.3263F, 0.8674F, 0.3951F, 0.8674F,
					0.3001F, 0.8824F, 0.3634F, 0.8824F,
					0.2733F, 0.8948F, 0.331F, 0.8948F,
					0.2462F, 0.9044F, 0.2981F, 0.9044F,
					0.4691F, 0.7222F, 0.5681F, 0.7222F,
					0.4484F, 0.7518F, 0.543F, 0.7518F,
					0.5549F, 0.5422F, 0.672F, 0.5422F,
					0.601F, 0.3229F, 0.7278F, 0.3229F
			} : new float[] {
					0.6737F, 0.8674F, 0.6049F, 0.8674F,
					0.6999F, 0.8824F, 0.6366F, 0.8824F,
					0.7267F, 0.8948F, 0.669F, 0.8948F,
					0.7538F, 0.9044F, 0.7019F, 0.9044F,
					0.5309F, 0.7222F, 0.4319F, 0.7222F,
					0.5516F, 0.7518F, 0.457F, 0.7518F,
					0.4451F, 0.5422F, 0.328F, 0.5422F,
					0.399F, 0.3229F, 0.2722F, 0.3229F
			};
			secondAssistRects = bLayoutFromLeft ?
				new float[] {
					0.5779F, 0.0635F, 0.6999F, 0.0635F,
					0.5951F, 0.0448F, 0.7207F, 0.0448F,
					0.6123F, 0.026F, 0.7415F, 0.026F,
					0.6295F, 0.0448F, 0.7624F, 0.0448F,
					0.6467F, 0.0635F, 0.7832F, 0.0635F,
					0.6123F, 0.0656F, 0.7415F, 0.0656F,
					0.6123F, 0.1052F, 0.7415F, 0.1052F
			} : new float[] {
					0.4221F, 0.0635F, 0.3001F, 0.0635F,
					0.4049F, 0.0448F, 0.2793F, 0.0448F,
					0.3877F, 0.026F, 0.2585F, 0.026F,
					0.3705F, 0.0448F, 0.2376F, 0.0448F,
					0.3533F, 0.0635F, 0.2168F, 0.0635F,
					0.3877F, 0.0656F, 0.2585F, 0.0656F,
					0.3877F, 0.1052F, 0.2585F, 0.1052F
			};
		} else if (childCount == 6) {
			scaleA = hasChild2 ? 1.33F : 1.1223F;
			wh = hasChild2 ? 0.0105F : 0.0125F;
			leftToRights = bLayoutFromLeft ?
				new float[] {
					0.2091F, 0.9433F, 0.2275F, 0.0811F,
					0.2479F, 0.9416F, 0.2696F, 0.0811F,
					0.4273F, 0.8468F, 0.2275F, 0.0811F,
					0.5064F, 0.8451F, 0.2696F, 0.0811F,
					0.5349F, 0.7023F, 0.2275F, 0.0811F,
					0.6339F, 0.7006F, 0.2696F, 0.0811F,
					0.5998F, 0.5441F, 0.2275F, 0.0811F,
					0.7108F, 0.5424F, 0.2696F, 0.0811F,
					0.6416F, 0.3737F, 0.2275F, 0.0811F,
					0.7604F, 0.372F, 0.2696F, 0.0811F,
					0.6644F, 0.2061F, 0.2275F, 0.0811F,
					0.7874F, 0.2044F, 0.2696F, 0.0811F
			} : new float[] {
					0.7909F, 0.9433F, 0.2275F, 0.0811F,
					0.7522F, 0.9416F, 0.2696F, 0.0811F,
					0.5727F, 0.8468F, 0.2275F, 0.0811F,
					0.4937F, 0.8451F, 0.2696F, 0.0811F,
					0.4651F, 0.7023F, 0.2275F, 0.0811F,
					0.3662F, 0.7006F, 0.2696F, 0.0811F,
					0.4002F, 0.5441F, 0.2275F, 0.0811F,
					0.2893F, 0.5424F, 0.2696F, 0.0811F,
					0.3584F, 0.3737F, 0.2275F, 0.0811F,
					0.2397F, 0.372F, 0.2696F, 0.0811F,
					0.3356F, 0.2061F, 0.2275F, 0.0811F,
					0.2127F, 0.2044F, 0.2696F, 0.0811F
			};
			secondLeftToRights = bLayoutFromLeft ?
				new float[] {
					0.4366F, 1.0F, 0.9433F, 0.0811F,
					0.6548F, 1.0F, 0.8468F, 0.0811F,
					0.76240003F, 1.0F, 0.7023F, 0.0811F,
					0.8273F, 1.0F, 0.5441F, 0.0811F,
					0.86910003F, 1.0F, 0.3737F, 0.0811F,
					0.8919F, 1.0F, 0.2061F, 0.0811F
			} : new float[] {
					0.0F, 0.5634F, 0.9433F, 0.0811F,
					0.0F, 0.3452F, 0.8468F, 0.0811F,
					0.0F, 0.23759998F, 0.7023F, 0.0811F,
					0.0F, 0.1727F, 0.5441F, 0.0811F,
					0.0F, 0.13089998F, 0.3737F, 0.2397F,
					0.0F, 0.10809998F, 0.2061F, 0.0811F
			};
			lowRankRects = bLayoutFromLeft ?
				new float[] {
					0.1988F, 0.9322F, 0.1055F, 0.1403F,
					0.2356F, 0.9322F, 0.125F, 0.1403F,
					0.4169F, 0.8357F, 0.1055F, 0.1403F,
					0.4941F, 0.8357F, 0.125F, 0.1403F,
					0.5245F, 0.6912F, 0.1055F, 0.1403F,
					0.6216F, 0.6912F, 0.125F, 0.1403F,
					0.5894F, 0.533F, 0.1055F, 0.1403F,
					0.6985F, 0.533F, 0.125F, 0.1403F,
					0.6313F, 0.3626F, 0.1055F, 0.1403F,
					0.7481F, 0.3626F, 0.125F, 0.1403F,
					0.6541F, 0.195F, 0.1055F, 0.1403F,
					0.7751F, 0.195F, 0.125F, 0.1403F
			} : new float[] {
					0.8012F, 0.9322F, 0.1055F, 0.1403F,
					0.7644F, 0.9322F, 0.125F, 0.1403F,
					0.5831F, 0.8357F, 0.1055F, 0.1403F,
					0.5059F, 0.8357F, 0.125F, 0.1403F,
					0.4755F, 0.6912F, 0.1055F, 0.1403F,
					0.3784F, 0.6912F, 0.125F, 0.1403F,
					0.4106F, 0.533F, 0.1055F, 0.1403F,
					0.3015F, 0.533F, 0.125F, 0.1403F,
					0.3687F, 0.3626F, 0.1055F, 0.1403F,
					0.2519F, 0.3626F, 0.125F, 0.1403F,
					0.3459F, 0.195F, 0.1055F, 0.1403F,
					0.2249F, 0.195F, 0.125F, 0.1403F
			};
			assistRects = bLayoutFromLeft ?
				new float[] {
					0.3608F, 0.8839F, 0.4276F, 0.8839F,
					0.3384F, 0.8967F, 0.401F, 0.8967F,
					0.3155F, 0.9076F, 0.3739F, 0.9076F,
					0.2923F, 0.9165F, 0.3464F, 0.9165F,
					0.2688F, 0.9234F, 0.3186F, 0.9234F,
					0.4883F, 0.764F, 0.5786F, 0.764F,
					0.4695F, 0.7878F, 0.5564F, 0.7878F,
					0.5696F, 0.6227F, 0.675F, 0.6227F,
					0.6247F, 0.4556F, 0.7403F, 0.4556F,
					0.6509F, 0.2816F, 0.7714F, 0.2816F
			} : new float[] {
					0.6392F, 0.8839F, 0.5724F, 0.8839F,
					0.6616F, 0.8967F, 0.599F, 0.8967F,
					0.6845F, 0.9076F, 0.6261F, 0.9076F,
					0.7077F, 0.9165F, 0.6536F, 0.9165F,
					0.7312F, 0.9234F, 0.6814F, 0.9234F,
					0.5117F, 0.764F, 0.4214F, 0.764F,
					0.5305F, 0.7878F, 0.4436F, 0.7878F,
					0.4304F, 0.6227F, 0.325F, 0.6227F,
					0.3753F, 0.4556F, 0.2597F, 0.4556F,
					0.3491F, 0.2816F, 0.2286F, 0.2816F
			};
			secondAssistRects = bLayoutFromLeft ?
				new float[] {
					0.6281F, 0.0748F, 0.7443F, 0.0748F,
					0.6437F, 0.0581F, 0.7628F, 0.0581F,
					0.6593F, 0.0414F, 0.7814F, 0.0414F,
					0.675F, 0.0581F, 0.7999F, 0.0581F,
					0.6906F, 0.0748F, 0.8184F, 0.0748F,
					0.6593F, 0.0766F, 0.7814F, 0.0766F,
					0.6593F, 0.1118F, 0.7814F, 0.1118F
			} : new float[] {
					0.3719F, 0.0748F, 0.2557F, 0.0748F,
					0.3563F, 0.0581F, 0.2372F, 0.0581F,
					0.3407F, 0.0414F, 0.2187F, 0.0414F,
					0.325F, 0.0581F, 0.2001F, 0.0581F,
					0.3094F, 0.0748F, 0.1816F, 0.0748F,
					0.3407F, 0.0766F, 0.2187F, 0.0766F,
					0.3407F, 0.1118F, 0.2187F, 0.1118F
			};
		} else { // 7 个子节点
			scaleA = hasChild2 ? 1.25F : 1.096F;
			wh = hasChild2 ? 0.0097F : 0.0111F;
			leftToRights = bLayoutFromLeft ?
				new float[] {
					0.2556F, 0.8856F, 0.2101F, 0.0704F,
					0.2915F, 0.8845F, 0.2396F, 0.0704F,
					0.4535F, 0.7956F, 0.2101F, 0.0704F,
					0.5172F, 0.7946F, 0.2396F, 0.0704F,
					0.5511F, 0.673F, 0.2101F, 0.0704F,
					0.6285F, 0.672F, 0.2396F, 0.0704F,
					0.6132F, 0.538F, 0.2101F, 0.0704F,
					0.6994F, 0.5369F, 0.2396F, 0.0704F,
					0.6576F, 0.3951F, 0.2101F, 0.0704F,
					0.75F, 0.394F, 0.2396F, 0.0704F,
					0.6828F, 0.2531F, 0.2101F, 0.0704F,
					0.7788F, 0.252F, 0.2396F, 0.0704F,
					0.6966F, 0.1162F, 0.2101F, 0.0704F,
					0.7945F, 0.1151F, 0.2396F, 0.0704F
			} : new float[] {
					0.7444F, 0.8856F, 0.2101F, 0.0704F,
					0.7085F, 0.8845F, 0.2396F, 0.0704F,
					0.5465F, 0.7956F, 0.2101F, 0.0704F,
					0.4828F, 0.7946F, 0.2396F, 0.0704F,
					0.4489F, 0.673F, 0.2101F, 0.0704F,
					0.3715F, 0.672F, 0.2396F, 0.0704F,
					0.3868F, 0.538F, 0.2101F, 0.0704F,
					0.3006F, 0.5369F, 0.2396F, 0.0704F,
					0.3424F, 0.3951F, 0.2101F, 0.0704F,
					0.25F, 0.394F, 0.2396F, 0.0704F,
					0.3172F, 0.2531F, 0.2101F, 0.0704F,
					0.2212F, 0.252F, 0.2396F, 0.0704F,
					0.3034F, 0.1162F, 0.2101F, 0.0704F,
					0.2055F, 0.1151F, 0.2396F, 0.0704F
			};
			secondLeftToRights = bLayoutFromLeft ?
				new float[] {
					0.4657F, 1.0F, 0.8856F, 0.0704F,
					0.66359997F, 1.0F, 0.7956F, 0.0704F,
					0.7612F, 1.0F, 0.673F, 0.0704F,
					0.8233F, 1.0F, 0.538F, 0.0704F,
					0.8677F, 1.0F, 0.3951F, 0.0704F,
					0.8929F, 1.0F, 0.2531F, 0.0704F,
					0.9067F, 1.0F, 0.1162F, 0.0704F
			} : new float[] {
					0.5343F, 0.0F, 0.8856F, 0.0704F,
					0.33640003F, 0.0F, 0.7956F, 0.0704F,
					0.23880002F, 0.0F, 0.673F, 0.0704F,
					0.1767F, 0.0F, 0.538F, 0.0704F,
					0.13230002F, 0.0F, 0.3951F, 0.0704F,
					0.10710001F, 0.0F, 0.2531F, 0.0704F,
					0.093300015F, 0.0F, 0.1162F, 0.0704F
			};
			lowRankRects = bLayoutFromLeft ?
				new float[] {
					0.246F, 0.8769F, 0.0974F, 0.1218F,
					0.2806F, 0.8769F, 0.1111F, 0.1218F,
					0.4439F, 0.787F, 0.0974F, 0.1218F,
					0.5063F, 0.787F, 0.1111F, 0.1218F,
					0.5415F, 0.6644F, 0.0974F, 0.1218F,
					0.6176F, 0.6644F, 0.1111F, 0.1218F,
					0.6037F, 0.5294F, 0.0974F, 0.1218F,
					0.6885F, 0.5294F, 0.1111F, 0.1218F,
					0.648F, 0.3864F, 0.0974F, 0.1218F,
					0.7391F, 0.3864F, 0.1111F, 0.1218F,
					0.6733F, 0.2444F, 0.0974F, 0.1218F,
					0.7679F, 0.2444F, 0.1111F, 0.1218F,
					0.6871F, 0.1075F, 0.0974F, 0.1218F,
					0.7836F, 0.1075F, 0.1111F, 0.1218F
			} : new float[] {
					0.754F, 0.8769F, 0.0974F, 0.1218F,
					0.7194F, 0.8769F, 0.1111F, 0.1218F,
					0.5561F, 0.787F, 0.0974F, 0.1218F,
					0.4937F, 0.787F, 0.1111F, 0.1218F,
					0.4585F, 0.6644F, 0.0974F, 0.1218F,
					0.3824F, 0.6644F, 0.1111F, 0.1218F,
					0.3963F, 0.5294F, 0.0974F, 0.1218F,
					0.3115F, 0.5294F, 0.1111F, 0.1218F,
					0.352F, 0.3864F, 0.0974F, 0.1218F,
					0.2609F, 0.3864F, 0.1111F, 0.1218F,
					0.3267F, 0.2444F, 0.0974F, 0.1218F,
					0.2321F, 0.2444F, 0.1111F, 0.1218F,
					0.3129F, 0.1075F, 0.0974F, 0.1218F,
					0.2164F, 0.1075F, 0.1111F, 0.1218F
			};
			assistRects = bLayoutFromLeft ?
				new float[] {
					0.3909F, 0.8342F, 0.4459F, 0.8342F,
					0.3721F, 0.8448F, 0.4244F, 0.8448F,
					0.353F, 0.8539F, 0.4026F, 0.8539F,
					0.3337F, 0.8615F, 0.3806F, 0.8615F,
					0.3142F, 0.8676F, 0.3584F, 0.8676F,
					0.5088F, 0.7255F, 0.5803F, 0.7255F,
					0.4926F, 0.7454F, 0.5618F, 0.7454F,
					0.5836F, 0.6026F, 0.6656F, 0.6026F,
					0.6371F, 0.4632F, 0.7266F, 0.4632F,
					0.6701F, 0.3187F, 0.7643F, 0.3187F,
					0.6853F, 0.1763F, 0.7816F, 0.1763F
			} : new float[] {
					0.6091F, 0.8342F, 0.5541F, 0.8342F,
					0.6279F, 0.8448F, 0.5756F, 0.8448F,
					0.647F, 0.8539F, 0.5974F, 0.8539F,
					0.6663F, 0.8615F, 0.6194F, 0.8615F,
					0.6858F, 0.8676F, 0.6416F, 0.8676F,
					0.4912F, 0.7255F, 0.4197F, 0.7255F,
					0.5074F, 0.7454F, 0.4382F, 0.7454F,
					0.4164F, 0.6026F, 0.3344F, 0.6026F,
					0.3629F, 0.4632F, 0.2734F, 0.4632F,
					0.3299F, 0.3187F, 0.2357F, 0.3187F,
					0.3147F, 0.1763F, 0.2184F, 0.1763F
			};
			secondAssistRects = bLayoutFromLeft ?
				new float[] {
					0.6627F, -0.0099F, 0.7558F, -0.0099F,
					0.6773F, -0.0239F, 0.7725F, -0.0239F,
					0.6919F, -0.0378F, 0.7892F, -0.0378F,
					0.7065F, -0.0239F, 0.8058F, -0.0239F,
					0.7212F, -0.0099F, 0.8225F, -0.0099F,
					0.6919F, -0.0084F, 0.7892F, -0.0084F,
					0.6919F, 0.0211F, 0.7892F, 0.0211F
			} : new float[] {
					0.3373F, -0.0099F, 0.2442F, -0.0099F,
					0.3227F, -0.0239F, 0.2275F, -0.0239F,
					0.3081F, -0.0378F, 0.2108F, -0.0378F,
					0.2935F, -0.0239F, 0.1942F, -0.0239F,
					0.2788F, -0.0099F, 0.1775F, -0.0099F,
					0.3081F, -0.0084F, 0.2108F, -0.0084F,
					0.3081F, 0.0211F, 0.2108F, 0.0211F
			};
		}

		// 按照宽高比计算实际排列区域
		float childNodeX, childNodeY, childNodeW, childNodeH;
		// A parent wider than scaleA times its height is sized by height, and the area is centred
		// horizontally. Otherwise it is sized by width and centred vertically. For example, pw =
		// 400, ph = 100 and scaleA = 2 give an area of 200 × 100 at px + 100.
		if (pw >= ph * scaleA) {
			// Only the children, their first two subordinates and the assistants are checked. Any
			// shape-scale factor other than 1 shrinks the area to 65.8% of the height, leaving
			// room for enlarged nodes.
			boolean needScale = false; // 是否有节点被缩放过
			for (int i = 0; i < childCount; i++) {
				ISolidObject solid = employees[i];
				if (getShapeX(solid) != 1.0F || getShapeY(solid) != 1.0F) {
					needScale = true;
					break;
				}
				ISolidObject[] children = solid.getEmployeeObjects();
				if (children != null && children.length > 0) {
					ISolidObject child = children[0];
					if (getShapeX(child) != 1.0F || getShapeY(child) != 1.0F) {
						needScale = true;
						break;
					}
				}
				if (children != null && children.length > 1) {
					ISolidObject child = children[1];
					if (getShapeX(child) != 1.0F || getShapeY(child) != 1.0F) {
						needScale = true;
						break;
					}
				}
			}
			if (!needScale) {
				for (int i = 0; i < assistCount; i++) {
					ISolidObject assist = assists[i];
					if (getShapeX(assist) != 1.0F || getShapeY(assist) != 1.0F) {
						needScale = true;
						break;
					}
				}
			}
			childNodeH = ph * (needScale ? 0.658F : 1.0F);
			childNodeW = childNodeH * scaleA;
			childNodeX = px + (pw - childNodeW) / 2.0F;
			childNodeY = py + (ph - childNodeH) / 2.0F;
		} else {
			// On this branch the area is never shrunk, even when nodes are scaled.
			childNodeW = pw;
			childNodeH = childNodeW / scaleA;
			childNodeX = px;
			childNodeY = py + (ph - childNodeH) / 2.0F;
		}

		// 把节点按照计算的值依次排列，同时记录所有节点的外接矩形
		float sx1 = Float.MAX_VALUE, sy1 = Float.MAX_VALUE, sx2 = Float.MIN_VALUE, sy2 = Float.MIN_VALUE;
		for (int i = 0; i < childCount; i++) {
			ISolidObject solid = employees[i];
			float sx = getShapeX(solid);
			float sy = getShapeY(solid);
			// Offset 0 selects the first group of four values for each child and offset 4 selects
			// the second, so each child uses a stride of 8.
			int rectOffset = hasChild2 ? 0 : 4;
			float w = childNodeW * leftToRights[i * 8 + rectOffset + 2];
			float scaledW = w * sx;
			// A scaled size is capped at the parent's width or height, so one enlarged node cannot
			// grow past the parent box.
			if (scaledW > pw) scaledW = pw;
			float h = childNodeH * leftToRights[i * 8 + rectOffset + 3];
			float scaledH = h * sy;
			if (scaledH > ph) scaledH = ph;
			// The scaled box keeps the unscaled box's centre. When laying out from the left, the
			// table x is the box's left edge. Otherwise it is the right edge, which is why w is
			// subtracted. For example, anchor 100, w = 40 and scaledW = 60 give x = 50 from the
			// right, a centre of 80.
			float x = bLayoutFromLeft ? childNodeX + childNodeW * leftToRights[i * 8 + rectOffset] + w / 2.0F - scaledW / 2.0F
					: childNodeX + childNodeW * leftToRights[i * 8 + rectOffset] - w / 2.0F - scaledW / 2.0F;
			float y = childNodeY + childNodeH * leftToRights[i * 8 + rectOffset + 1] + h / 2.0F - scaledH / 2.0F;
			solid.setBoundsByLayout(x, y, scaledW, scaledH);
			sx1 = Math.min(x, sx1);
			sx2 = Math.max(x + scaledW, sx2);
			sy1 = Math.min(y, sy1);
			sy2 = Math.max(y + scaledH, sy2);
			// Rotation is reset here, so a rotated node is drawn upright after every layout.
			setObjectRotation(solid, 0.0F);
			((ShapeObject) solid).setTextScale(0.0F);
			solid.setHide(0);
			solid.setDrawSelectFlag(true);
			// 文本在靠近下级的一侧留出边距
			float textMargin = 0.212F * w / DlgUtility.POINT_TO_PIXEL;
			if (bLayoutFromLeft) {
				ConnectorPainter.applyTextMargins(solid, -1.0F, -1.0F, textMargin, -1.0F);
			} else {
				ConnectorPainter.applyTextMargins(solid, -1.0F, -1.0F, -1.0F, textMargin);
			}
			// Content is resized after the bounds and margins are set, so it uses the final
			// values.
			solid.resetContentSize(mediator);

			// Only the first two subordinates are placed, and the first uses lowRankRects while
			// the second uses secondLeftToRights.
			ISolidObject[] children = solid.getEmployeeObjects();
			if (children != null && children.length > 0) {
				ISolidObject child = children[0];
				float childSx = getShapeX(child);
				float childSy = getShapeY(child);
				float cw = childNodeW * lowRankRects[i * 8 + rectOffset + 2] * childSx;
				if (cw > pw) cw = pw;
				float ch = childNodeH * lowRankRects[i * 8 + rectOffset + 3] * childSy;
				if (ch > ph) ch = ph;
				// lowRankRects stores centre points, so half the scaled size is subtracted on both
				// axes.
				float cx = childNodeX + childNodeW * lowRankRects[i * 8 + rectOffset] - cw / 2.0F;
				float cy = childNodeY + childNodeH * lowRankRects[i * 8 + rectOffset + 1] - ch / 2.0F;
				child.setBoundsByLayout(cx, cy, cw, ch);
				sx1 = Math.min(cx, sx1);
				sx2 = Math.max(cx + cw, sx2);
				sy1 = Math.min(cy, sy1);
				sy2 = Math.max(cy + ch, sy2);
				setObjectRotation(child, 0.0F);
				child.setHide(0);
				child.setDrawSelectFlag(true);
			}
			if (children != null && children.length > 1) {
				ISolidObject child = children[1];
				float childSx = getShapeX(child);
				float childSy = getShapeY(child);
				// For the second subordinate the table stores a horizontal span x1 to x2, plus a
				// top y and a height. Its width is the span, and its x is centred on the span's
				// midpoint.
				float cw = childNodeW * (secondLeftToRights[i * 4 + 1] - secondLeftToRights[i * 4]) * childSx;
				if (cw > pw) cw = pw;
				float ch = childNodeH * secondLeftToRights[i * 4 + 3] * childSy;
				if (ch > ph) ch = ph;
				float cx = childNodeX + childNodeW * (secondLeftToRights[i * 4] + secondLeftToRights[i * 4 + 1]) / 2.0F - cw / 2.0F;
				// The centre y is top plus half the height. For example, y = 0.3905, h = 0.218 and
				// an area height of 100 give a centre of 50.0, before half of ch is subtracted.
				float cy = childNodeY + childNodeH * (secondLeftToRights[i * 4 + 2] + secondLeftToRights[i * 4 + 3] / 2.0F) - ch / 2.0F;
				child.setBoundsByLayout(cx, cy, cw, ch);
				sx1 = Math.min(cx, sx1);
				sx2 = Math.max(cx + cw, sx2);
				sy1 = Math.min(cy, sy1);
				sy2 = Math.max(cy + ch, sy2);
				setObjectRotation(child, 0.0F);
				((ShapeObject) child).setTextScale(0.0F);
				child.setHide(0);
				child.setDrawSelectFlag(true);
				child.resetContentSize(mediator);
			}
		}

		// 助理节点：先排第一层，再排第二层，放不下的隐藏
		if (assistCount > 0) {
			// Each assistant uses four floats (two x, y points), so a layer holds length / 4
			// assistants. For three children that is 20 / 4 = 5 in the first layer and 28 / 4 = 7
			// in the second.
			int firstLength = assistRects.length;
			int secondLength = secondAssistRects.length;
			for (int i = 0; i < assistCount; i++) {
				if (i * 4 < firstLength) {
					ISolidObject assist = assists[i];
					float sx = getShapeX(assist);
					float sy = getShapeY(assist);
					// Offset 0 selects the first point of the pair and offset 2 the second,
					// following the same hasChild2 choice as rectOffset.
					int pointOffset = hasChild2 ? 0 : 2;
					// The assistant base size is a square side taken from the area width only,
					// then scaled per axis by the node's own factors.
					float size = childNodeW * wh;
					float w = size * sx;
					if (w > pw) w = pw;
					float h = size * sy;
					if (h > ph) h = ph;
					// Assistant table values are centre points.
					float x = childNodeX + childNodeW * assistRects[i * 4 + pointOffset] - w / 2.0F;
					float y = childNodeY + childNodeH * assistRects[i * 4 + pointOffset + 1] - h / 2.0F;
					assist.setBoundsByLayout(x, y, w, h);
					sx1 = Math.min(x, sx1);
					sx2 = Math.max(x + w, sx2);
					sy1 = Math.min(y, sy1);
					sy2 = Math.max(y + h, sy2);
					setObjectRotation(assist, 0.0F);
					assist.setHide(0);
					assist.setDrawSelectFlag(true);
				} else if (i * 4 < firstLength + secondLength) {
					ISolidObject assist = assists[i];
					float sx = getShapeX(assist);
					float sy = getShapeY(assist);
					int pointOffset = hasChild2 ? 0 : 2;
					float size = childNodeW * wh;
					float w = size * sx;
					if (w > pw) w = pw;
					float h = size * sy;
					if (h > ph) h = ph;
					// Subtracting firstLength starts the second table at index 0. For example,
					// with firstLength = 20, assistant 5 reads entries 0 and 1.
					float x = childNodeX + childNodeW * secondAssistRects[i * 4 - firstLength + pointOffset] - w / 2.0F;
					float y = childNodeY + childNodeH * secondAssistRects[i * 4 - firstLength + pointOffset + 1] - h / 2.0F;
					assist.setBoundsByLayout(x, y, w, h);
					sx1 = Math.min(x, sx1);
					sx2 = Math.max(x + w, sx2);
					sy1 = Math.min(y, sy1);
					sy2 = Math.max(y + h, sy2);
					setObjectRotation(assist, 0.0F);
					assist.setHide(0);
					assist.setDrawSelectFlag(true);
				} else {
					// Hidden assistants keep zero bounds and are left out of the bounding box, so
					// they do not affect the centring.
					ISolidObject assist = assists[i];
					assist.setBoundsByLayout(0.0F, 0.0F, 0.0F, 0.0F);
					assist.setHide(1);
					assist.setDrawSelectFlag(false);
				}
			}
		}

		// 将所有节点整体移到父框的中心
		float offsetX = px + pw / 2.0F - (sx2 + sx1) / 2.0F;
		float offsetY = py + ph / 2.0F - (sy2 + sy1) / 2.0F;
		for (int i = 0; i < childCount; i++) {
			ISolidObject solid = employees[i];
			solid.setBoundsByLayout(solid.getX() + offsetX, solid.getY() + offsetY, solid.getWidth(),
					solid.getHeight());
			// The position is clamped after the shift, so a node pushed outside the parent is
			// pulled back. This can break the common offset for that node only.
			layoutObjectBounds(solid, px, py, pw, ph, false);
			ISolidObject[] children = solid.getEmployeeObjects();
			if (children != null && children.length > 0) {
				ISolidObject child = children[0];
				child.setBoundsByLayout(child.getX() + offsetX, child.getY() + offsetY, child.getWidth(),
						child.getHeight());
				layoutObjectBounds(child, px, py, pw, ph, false);
			}
			if (children != null && children.length > 1) {
				ISolidObject child = children[1];
				child.setBoundsByLayout(child.getX() + offsetX, child.getY() + offsetY, child.getWidth(),
						child.getHeight());
				layoutObjectBounds(child, px, py, pw, ph, false);
			}
		}
		if (assistCount > 0) {
			int firstLength = assistRects.length;
			int secondLength = secondAssistRects.length;
			// These branches must match the placement loop, so hidden assistants are not moved
			// away from their zero bounds.
			for (int i = 0; i < assistCount; i++) {
				if (i * 4 < firstLength) {
					ISolidObject assist = assists[i];
					assist.setBoundsByLayout(assist.getX() + offsetX, assist.getY() + offsetY, assist.getWidth(),
							assist.getHeight());
					layoutObjectBounds(assist, px, py, pw, ph, false);
				} else if (i * 4 < firstLength + secondLength) {
					ISolidObject assist = assists[i];
					assist.setBoundsByLayout(assist.getX() + offsetX, assist.getY() + offsetY, assist.getWidth(),
							assist.getHeight());
					layoutObjectBounds(assist, px, py, pw, ph, false);
				}
			}
		}
	}

    /**
     * Lays out up to five employee shapes, each with its first sub-employee, and the first
     * assistant shape inside the bounds of the given object.
     */
    public static void layoutGroupedFive(ISolidObject object, IShapeMediator mediator) {
        ISolidObject[] employees = object.getEmployeeObjects();
        ISolidObject[] assistants = object.getAssistObjects();
        // With no employees the assistant is collapsed to an empty box, hidden and made
        // unselectable, so a lone assistant is never drawn.
        if (employees == null || employees.length == 0) {
            if (assistants != null && assistants.length > 0) {
                ISolidObject assistant = assistants[0];
                assistant.setBoundsByLayout(0.0F, 0.0F, 0.0F, 0.0F);
                assistant.setHide(1);
                assistant.setDrawSelectFlag(false);
            }

        } else if (employees[0] == null) {
            // nothing to lay out
        } else {
            int count = employees.length;
            int maxCount = 5;
            // setLayoutType receives the whole employee array, before count is clamped, so shapes
            // past the fifth are still handed the limit even though they are never positioned.
            setLayoutType(employees, maxCount);
            // Only the first five employees are placed and shown. Any further employees keep
            // whatever bounds and visibility they already had.
            if (count > maxCount) {
                count = maxCount;
            }

            float x = object.getX();
            float y = object.getY();
            float width = object.getWidth();
            float height = object.getHeight();
            boolean leftToRight = object.isLayoutFromLeftToRight();
            float aspect = 1.6F;
            // per sub-employee: centre x, centre y and size, as fractions of the layout area
            float[] childBoxes;
            // per employee: x, y, width, height (fractions of the layout area) and text margin factor
            float[] employeeBoxes;
            // Each table is chosen by the clamped count. childBoxes holds 3 values per employee
            // and employeeBoxes 5, and both are read with the loop index, so every branch must
            // supply exactly count groups.
            if (count == 1) {
                childBoxes = new float[]{0.8F, 0.262F, 0.074F};
                employeeBoxes = new float[]{0.4F, 0.262F, 0.4F, 0.738F, 1.50202F};
            } else if (count == 2) {
                childBoxes = new float[]{0.25F, 0.573F, 0.035F, 0.585F, 0.338F, 0.06F};
                if (leftToRight) {
                    employeeBoxes = new float[]{0.25F, 0.573F, 0.325F, 0.427F, 1.50202F, 0.585F, 0.338F, 0.325F, 0.662F, 1.50202F};
                } else {
                    employeeBoxes = new float[]{0.0F, 0.0F, 0.25F, 0.573F, 1.50202F, 0.30499998F, 0.0F, 0.28F, 0.338F, 1.50202F};
                }
            } else if (count == 3) {
                childBoxes = new float[]{0.14F, 0.711F, 0.026F, 0.38F, 0.456F, 0.047F, 0.665F, 0.305F, 0.065F};
                if (leftToRight) {
                    employeeBoxes = new float[]{0.14F, 0.711F, 0.233F, 0.289F, 1.50202F, 0.38F, 0.456F, 0.24F, 0.544F, 1.50202F, 0.665F, 0.305F, 0.24F, 0.695F, 1.50202F};
                } else {
                    employeeBoxes = new float[]{0.0F, 0.0F, 0.14F, 0.711F, 1.50202F, 0.14F, 0.0F, 0.24F, 0.456F, 1.50202F, 0.425F, 0.0F, 0.24F, 0.305F, 1.50202F};
                }
            } else if (count == 4) {
                childBoxes = new float[]{0.11F, 0.762F, 0.023F, 0.281F, 0.543F, 0.04F, 0.495F, 0.382F, 0.053F, 0.73F, 0.283F, 0.071F};
                if (leftToRight) {
                    employeeBoxes = new float[]{0.11F, 0.762F, 0.171F, 0.238F, 1.50202F, 0.281F, 0.543F, 0.21F, 0.457F, 1.50202F, 0.495F, 0.382F, 0.21F, 0.618F, 1.50202F, 0.73F, 0.283F, 0.21F, 0.717F, 1.50202F};
                } else {
                    employeeBoxes = new float[]{0.0F, 0.0F, 0.11F, 0.762F, 1.50202F, 0.109999985F, 0.0F, 0.171F, 0.543F, 1.50202F, 0.28500003F, 0.0F, 0.21F, 0.382F, 1.50202F, 0.52000004F, 0.0F, 0.21F, 0.283F, 1.50202F};
                }
            } else {
                childBoxes = new float[]{0.11F, 0.762F, 0.023F, 0.241F, 0.581F, 0.036F, 0.407F, 0.438F, 0.048F, 0.6F, 0.33F, 0.062F, 0.8F, 0.264F, 0.079F};
                if (leftToRight) {
                    employeeBoxes = new float[]{0.11F, 0.762F, 0.131F, 0.238F, 1.50202F, 0.241F, 0.581F, 0.166F, 0.419F, 1.50202F, 0.407F, 0.438F, 0.193F, 0.562F, 1.50202F, 0.6F, 0.33F, 0.2F, 0.67F, 1.50202F, 0.8F, 0.264F, 0.2F, 0.736F, 1.50202F};
                } else {
                    employeeBoxes = new float[]{0.0F, 0.0F, 0.11F, 0.762F, 0.15052F, 0.11F, 0.0F, 0.131F, 0.581F, 0.15052F, 0.24100001F, 0.0F, 0.166F, 0.438F, 0.15052F, 0.407F, 0.0F, 0.193F, 0.33F, 0.15052F, 0.6F, 0.0F, 0.2F, 0.264F, 0.15052F};
                }
            }

            // fit an area of the fixed aspect ratio into the bounds, centred
            float areaWidth;
            float areaHeight;
            float areaX;
            float areaY;
            // The area keeps a fixed 1.6 ratio and is centred along the spare axis. For example,
            // with bounds 320x100, 320 > 160, so the area is 160x100 at x + 80.
            if (width > height * aspect) {
                areaHeight = height;
                areaWidth = areaHeight * aspect;
                areaY = y;
                areaX = x + width / 2.0F - areaWidth / 2.0F;
            } else {
                areaWidth = width;
                areaHeight = areaWidth / aspect;
                areaX = x;
                areaY = y + height / 2.0F - areaHeight / 2.0F;
            }

            int groupCount = childBoxes.length / 3;
            float minX = Float.MAX_VALUE;
            float maxX = Float.MIN_VALUE;
            float minY = Float.MAX_VALUE;
            float maxY = Float.MIN_VALUE;
            if (assistants != null && assistants.length > 0) {
                ISolidObject assistant = assistants[0];
                float widthFactor = getShapeX(assistant);
                float heightFactor = getShapeY(assistant);
                // Assistant width and height are taken from the whole area times the shape's own
                // factors, then clamped to the object's size rather than to the area. The box is
                // centred in the area.
                float boxWidth = areaWidth * widthFactor;
                if (boxWidth > width) {
                    boxWidth = width;
                }

                float boxHeight = areaHeight * heightFactor;
                if (boxHeight > height) {
                    boxHeight = height;
                }

                float boxX = areaX + areaWidth / 2.0F - boxWidth / 2.0F;
                float boxY = areaY + areaHeight / 2.0F - boxHeight / 2.0F;
                assistant.setBoundsByLayout(boxX, boxY, boxWidth, boxHeight);
                minX = boxX;
                maxX = boxX + boxWidth;
                minY = boxY;
                maxY = boxY + boxHeight;
            }

            for(int i = 0; i < count; ++i) {
                ISolidObject employee = employees[i];
                float widthFactor = getShapeX(employee);
                float heightFactor = getShapeY(employee);
                // Here the cell comes from the width and height columns of the table. With
                // areaWidth 160, count 2 and a first width of 0.325, the cell is 52 wide before
                // the shape factor is applied.
                float cellWidth = areaWidth * employeeBoxes[i * 5 + 2];
                float boxWidth = cellWidth * widthFactor;
                if (boxWidth > width) {
                    boxWidth = width;
                }

                float cellHeight = areaHeight * employeeBoxes[i * 5 + 3];
                float boxHeight = cellHeight * heightFactor;
                if (boxHeight > height) {
                    boxHeight = height;
                }

                // The shape box is centred inside its cell, so a shape factor below 1 shrinks it
                // around the cell's centre rather than from its corner.
                float boxX = areaX + areaWidth * employeeBoxes[i * 5] + cellWidth / 2.0F - boxWidth / 2.0F;
                float boxY = areaY + areaHeight * employeeBoxes[i * 5 + 1] + cellHeight / 2.0F - boxHeight / 2.0F;
                employee.setBoundsByLayout(boxX, boxY, boxWidth, boxHeight);
                // The running min and max cover every placed box, including the assistant and the
                // children, so the later centring works on the whole group.
                minX = Math.min(minX, boxX);
                maxX = Math.max(maxX, boxX + boxWidth);
                minY = Math.min(minY, boxY);
                maxY = Math.max(maxY, boxY + boxHeight);
                ISolidObject[] children = employee.getEmployeeObjects();
                // Only the first sub-employee is placed; any others are left untouched.
                if (children != null && children.length > 0) {
                    ISolidObject child = children[0];
                    float childWidthFactor = getShapeX(child);
                    float childHeightFactor = getShapeY(child);
                    // Child size is scaled by areaWidth for both width and height, so a child with
                    // equal factors comes out square.
                    float childSize = areaWidth * childBoxes[i * 3 + 2];
                    float childWidth = childSize * childWidthFactor;
                    if (childWidth > width) {
                        childWidth = width;
                    }

                    float childHeight = childSize * childHeightFactor;
                    if (childHeight > height) {
                        childHeight = height;
                    }

                    // childBoxes gives centre points, so half the size is subtracted. Employee
                    // boxes, by contrast, give a cell origin.
                    float childX = areaX + areaWidth * childBoxes[i * 3] - childWidth / 2.0F;
                    float childY = areaY + areaHeight * childBoxes[i * 3 + 1] - childHeight / 2.0F;
                    child.setBoundsByLayout(childX, childY, childWidth, childHeight);
                    minX = Math.min(minX, childX);
                    maxX = Math.max(maxX, childX + childWidth);
                    minY = Math.min(minY, childY);
                    maxY = Math.max(maxY, childY + childHeight);
                }
            }

            // shift everything so the used bounds are centred in the object
            float offsetX = x + width / 2.0F - (minX + maxX) / 2.0F;
            float offsetY = y + height / 2.0F - (minY + maxY) / 2.0F;
            if (assistants != null && assistants.length > 0) {
                ISolidObject assistant = assistants[0];
                assistant.setBoundsByLayout(assistant.getX() + offsetX, assistant.getY() + offsetY, assistant.getWidth(), assistant.getHeight());
                setObjectRotation(assistant, 0.0F);
                assistant.setHide(0);
                assistant.setDrawSelectFlag(true);
                layoutObjectBounds(assistant, x, y, width, height, false);
            }

            for(int i = 0; i < count; ++i) {
                ISolidObject employee = employees[i];
                employee.setBoundsByLayout(employee.getX() + offsetX, employee.getY() + offsetY, employee.getWidth(), employee.getHeight());
                // The margin grows with this employee's child size and the table's margin factor,
                // and is divided by POINT_TO_PIXEL. For example, areaWidth 160, child size 0.074
                // and factor 1.50202 give about 17.8 before that division.
                float margin = areaWidth * childBoxes[i * 3 + 2] * employeeBoxes[i * 5 + 4] / DlgUtility.POINT_TO_PIXEL;
                // When the layout runs left to right only the fourth margin argument is set;
                // otherwise only the fifth. The other arguments are always -1.
                if (leftToRight) {
                    ConnectorPainter.applyTextMargins(employee, -1.0F, -1.0F, margin, -1.0F);
                } else {
                    ConnectorPainter.applyTextMargins(employee, -1.0F, -1.0F, -1.0F, margin);
                }

                setObjectRotation(employee, 0.0F);
                ((ShapeObject)employee).setTextScale(0.0F);
                employee.setHide(0);
                employee.setDrawSelectFlag(true);
                layoutObjectBounds(employee, x, y, width, height, false);
                // The content size is reset only after the final, shifted bounds and text margins
                // are set.
                employee.resetContentSize(mediator);
                ISolidObject[] children = employee.getEmployeeObjects();
                if (children != null && children.length > 0) {
                    ISolidObject child = children[0];
                    child.setBoundsByLayout(child.getX() + offsetX, child.getY() + offsetY, child.getWidth(), child.getHeight());
                    setObjectRotation(child, 0.0F);
                    child.setHide(0);
                    child.setDrawSelectFlag(true);
                    layoutObjectBounds(child, x, y, width, height, false);
                }
            }
        }
    }

    /**
     * Lays out up to seven employee shapes, the first sub-employee of some of them, and the
     * first assistant shape inside the bounds of the given object.
     */
    public static void layoutGroupedSeven(ISolidObject object, IShapeMediator mediator) {
        ISolidObject[] employees = object.getEmployeeObjects();
        ISolidObject[] assistants = object.getAssistObjects();
        // As in the five-shape layout, having no employees hides and collapses the assistant. A
        // null first employee does nothing at all.
        if (employees != null && employees.length != 0) {
            if (employees[0] == null) {
                // nothing to lay out
            } else {
                int count = employees.length;
                int maxCount = 7;
                // The limit is passed before clamping, so employees past the seventh receive it
                // but are not positioned.
                setLayoutType(employees, maxCount);
                if (count > maxCount) {
                    count = maxCount;
                }

                float x = object.getX();
                float y = object.getY();
                float width = object.getWidth();
                float height = object.getHeight();
                float aspect = 1.1F;
                // assistant box: x, y, width, height as fractions of the layout area
                float[] assistantBox = new float[]{0.07F, 0.0F, 0.75F, 1.0F};
                // per employee: left, top, right and height as fractions of the layout area
                float[] employeeBoxes;
                // per sub-employee: centre x, centre y and size as fractions of the layout area
                float[] childBoxes;
                // employeeBoxes uses 4 values per employee, and the third value is a right edge,
                // not a width. childBoxes is null for one or two employees, so no sub-employee is
                // shown in those cases.
                if (count == 1) {
                    employeeBoxes = new float[]{0.0F, 0.0F, 0.37F, 0.16F};
                    childBoxes = null;
                } else if (count == 2) {
                    employeeBoxes = new float[]{0.0F, 0.0F, 0.37F, 0.16F, 0.5F, 0.84000003F, 1.0F, 0.16F};
                    childBoxes = null;
                } else if (count == 3) {
                    employeeBoxes = new float[]{0.0F, 0.0F, 0.37F, 0.16F, 0.56F, 0.31919998F, 1.0F, 0.16F, 0.5F, 0.84000003F, 1.0F, 0.16F};
                    childBoxes = new float[]{0.4782F, 0.3992F, 0.0218F};
                } else if (count == 4) {
                    employeeBoxes = new float[]{0.0F, 0.0F, 0.37F, 0.16F, 0.49F, 0.23529999F, 1.0F, 0.16F, 0.0F, 0.42040002F, 0.5F, 0.16F, 0.5F, 0.84000003F, 1.0F, 0.16F};
                    childBoxes = new float[]{0.39F, 0.3153F, 0.0218F, 0.5626F, 0.5004F, 0.0218F};
                } else if (count == 5) {
                    employeeBoxes = new float[]{0.0F, 0.0F, 0.37F, 0.16F, 0.46F, 0.20850001F, 1.0F, 0.16F, 0.0F, 0.32889998F, 0.43F, 0.16F, 0.67F, 0.46970004F, 1.0F, 0.16F, 0.5F, 0.84000003F, 1.0F, 0.16F};
                    childBoxes = new float[]{0.3565F, 0.2885F, 0.0218F, 0.4922F, 0.4089F, 0.0218F, 0.5939F, 0.5497F, 0.0218F};
                } else if (count == 6) {
                    employeeBoxes = new float[]{0.0F, 0.0F, 0.37F, 0.16F, 0.45F, 0.18930002F, 1.0F, 0.16F, 0.0F, 0.2838F, 0.37F, 0.16F, 0.63F, 0.3944F, 1.0F, 0.16F, 0.0F, 0.5161F, 0.55F, 0.16F, 0.5F, 0.84000003F, 1.0F, 0.16F};
                    childBoxes = new float[]{0.33F, 0.2693F, 0.0218F, 0.4419F, 0.3638F, 0.0218F, 0.5425F, 0.4744F, 0.0218F, 0.6153F, 0.5961F, 0.0218F};
                } else {
                    employeeBoxes = new float[]{0.0F, 0.0F, 0.37F, 0.16F, 0.44F, 0.18930002F, 1.0F, 0.16F, 0.0F, 0.26240003F, 0.33F, 0.16F, 0.61F, 0.3926F, 1.0F, 0.16F, 0.0F, 0.4418F, 0.5F, 0.16F, 0.71F, 0.53790003F, 1.0F, 0.16F, 0.5F, 0.84000003F, 1.0F, 0.16F};
                    childBoxes = new float[]{0.33F, 0.2693F, 0.0218F, 0.425F, 0.3424F, 0.0218F, 0.505F, 0.4276F, 0.0218F, 0.5742F, 0.5218F, 0.0218F, 0.63F, 0.6179F, 0.0218F};
                }

                // fit an area of the fixed aspect ratio into the bounds, centred
                float areaHeight;
                float areaWidth;
                float areaY;
                float areaX;
                // The area is fitted at a 1.1 ratio. For example, bounds 220x100 give a 110x100
                // area at x + 55.
                if (width > height * aspect) {
                    areaHeight = height;
                    areaWidth = areaHeight * aspect;
                    areaY = y;
                    areaX = x + width / 2.0F - areaWidth / 2.0F;
                } else {
                    areaWidth = width;
                    areaHeight = areaWidth / aspect;
                    areaX = x;
                    areaY = y + height / 2.0F - areaHeight / 2.0F;
                }

                float minX = Float.MAX_VALUE;
                float maxX = Float.MIN_VALUE;
                float minY = Float.MAX_VALUE;
                float maxY = Float.MIN_VALUE;
                if (assistants != null && assistants.length > 0) {
                    ISolidObject assistant = assistants[0];
                    float widthFactor = getShapeX(assistant);
                    float heightFactor = getShapeY(assistant);
                    float cellWidth = areaWidth * assistantBox[2];
                    float boxWidth = cellWidth * widthFactor;
                    if (boxWidth > width) {
                        boxWidth = width;
                    }

                    float cellHeight = areaHeight * assistantBox[3];
                    // The 0.602 factor applies only to the assistant's height, so its box is
                    // flatter than its cell.
                    float boxHeight = cellHeight * heightFactor * 0.602F;
                    if (boxHeight > height) {
                        boxHeight = height;
                    }

                    float boxX = areaX + areaWidth * assistantBox[0] + cellWidth / 2.0F - boxWidth / 2.0F;
                    float boxY = areaY + areaHeight * assistantBox[1] + cellHeight / 2.0F - boxHeight / 2.0F;
                    assistant.setBoundsByLayout(boxX, boxY, boxWidth, boxHeight);
                    minX = boxX;
                    maxX = boxX + boxWidth;
                    minY = boxY;
                    maxY = boxY + boxHeight;
                }

                // Only the first count - 2 employees (none for one or two employees) have a child
                // slot, so the last employee never shows a sub-employee.
                int childCount = childBoxes == null ? 0 : childBoxes.length / 3;

                for(int i = 0; i < count; ++i) {
                    ISolidObject employee = employees[i];
                    float widthFactor = getShapeX(employee);
                    float heightFactor = getShapeY(employee);
                    // The cell width is right minus left. For example, a row from 0.5 to 1.0 in a
                    // 110-wide area gives a 55-wide cell.
                    float cellWidth = areaWidth * (employeeBoxes[i * 4 + 2] - employeeBoxes[i * 4]);
                    float boxWidth = cellWidth * widthFactor;
                    if (boxWidth > width) {
                        boxWidth = width;
                    }

                    float cellHeight = areaHeight * employeeBoxes[i * 4 + 3];
                    float boxHeight = cellHeight * heightFactor;
                    if (boxHeight > height) {
                        boxHeight = height;
                    }

                    float boxX = areaX + areaWidth * employeeBoxes[i * 4] + cellWidth / 2.0F - boxWidth / 2.0F;
                    float boxY = areaY + areaHeight * employeeBoxes[i * 4 + 1] + cellHeight / 2.0F - boxHeight / 2.0F;
                    employee.setBoundsByLayout(boxX, boxY, boxWidth, boxHeight);
                    minX = Math.min(minX, boxX);
                    maxX = Math.max(maxX, boxX + boxWidth);
                    minY = Math.min(minY, boxY);
                    maxY = Math.max(maxY, boxY + boxHeight);
                    ISolidObject[] children = employee.getEmployeeObjects();
                    if (children != null && children.length > 0) {
                        ISolidObject child = children[0];
                        // The first pass only positions children that have a slot. Children
                        // without one are hidden in the second pass, so this test and the one
                        // below must stay in step.
                        if (i < childCount) {
                            float childWidthFactor = getShapeX(child);
                            float childHeightFactor = getShapeY(child);
                            // Unlike the five-shape layout, child size here is scaled by
                            // areaHeight.
                            float childSize = areaHeight * childBoxes[i * 3 + 2];
                            float childWidth = childSize * childWidthFactor;
                            if (childWidth > width) {
                                childWidth = width;
                            }

                            float childHeight = childSize * childHeightFactor;
                            if (childHeight > height) {
                                childHeight = height;
                            }

                            // As before, childBoxes gives centre points.
                            float childX = areaX + areaWidth * childBoxes[i * 3] - childWidth / 2.0F;
                            float childY = areaY + areaHeight * childBoxes[i * 3 + 1] - childHeight / 2.0F;
                            child.setBoundsByLayout(childX, childY, childWidth, childHeight);
                            minX = Math.min(minX, childX);
                            maxX = Math.max(maxX, childX + childWidth);
                            minY = Math.min(minY, childY);
                            maxY = Math.max(maxY, childY + childHeight);
                        }
                    }
                }

                // shift everything so the used bounds are centred in the object
                float offsetX = x + width / 2.0F - (minX + maxX) / 2.0F;
                float offsetY = y + height / 2.0F - (minY + maxY) / 2.0F;
                // Only the assistant is rotated, and it is turned by 73; employees and children
                // are reset to 0.
                float assistantRotation = 73.0F;
                if (assistants != null && assistants.length > 0) {
                    ISolidObject assistant = assistants[0];
                    assistant.setBoundsByLayout(assistant.getX() + offsetX, assistant.getY() + offsetY, assistant.getWidth(), assistant.getHeight());
                    setObjectRotation(assistant, assistantRotation);
                    assistant.setHide(0);
                    assistant.setDrawSelectFlag(true);
                    layoutObjectBounds(assistant, x, y, width, height, false);
                }

                for(int i = 0; i < count; ++i) {
                    ISolidObject employee = employees[i];
                    employee.setBoundsByLayout(employee.getX() + offsetX, employee.getY() + offsetY, employee.getWidth(), employee.getHeight());
                    setObjectRotation(employee, 0.0F);
                    ((ShapeObject)employee).setTextScale(0.0F);
                    employee.setHide(0);
                    employee.setDrawSelectFlag(true);
                    layoutObjectBounds(employee, x, y, width, height, false);
                    employee.resetContentSize(mediator);
                    ISolidObject[] children = employee.getEmployeeObjects();
                    if (children != null && children.length > 0) {
                        ISolidObject child = children[0];
                        if (i < childCount) {
                            child.setBoundsByLayout(child.getX() + offsetX, child.getY() + offsetY, child.getWidth(), child.getHeight());
                            setObjectRotation(child, 0.0F);
                            child.setHide(0);
                            child.setDrawSelectFlag(true);
                            layoutObjectBounds(child, x, y, width, height, false);
                        } else {
                            child.setBoundsByLayout(0.0F, 0.0F, 0.0F, 0.0F);
                            child.setHide(1);
                            child.setDrawSelectFlag(false);
                        }
                    }
                }

            }
        } else {
            if (assistants != null && assistants.length > 0) {
                ISolidObject assistant = assistants[0];
                assistant.setBoundsByLayout(0.0F, 0.0F, 0.0F, 0.0F);
                assistant.setHide(1);
                assistant.setDrawSelectFlag(false);
            }

        }
    }

	/**
	 * 员工树 layoutEmployeeTree
	 *
	 * @param groupObj
	 * @param sm
	 */
	public static void layoutEmployeeTree(final ISolidObject groupObj, final IShapeMediator sm)
	{
		ISolidObject[] kids = groupObj.getEmployeeObjects();
		if (kids == null || kids.length == 0 || kids[0] == null)
			return;
		
		final int kidcount = kids.length;
		
		final float gx = groupObj.getX();
		final float gy = groupObj.getY();
		final float gw = groupObj.getWidth();
		final float gh = groupObj.getHeight();

		// Holds one (width, height) pair per employee. Entries 2i and 2i+1 belong to kids[i]. The
		// tree loop later reuses entries 0 and 1 for the connector sizes.
		final float[] objSizes = new float[kidcount * 2];	// 用于线性布局计算

		float px, py;
		for (int i = 0; i < kidcount; i++)
		{
			final ISolidObject childObj = kids[i];
			px = getShapeX(childObj);
			py = getShapeY(childObj);
			// The first and last employee keep their raw shape size. Only the middle ones are
			// padded.
			if (i == 0 || i == kidcount - 1)  
			{
				objSizes[2 * i] = px;
				objSizes[2 * i + 1] = py;
			}
			else
			{
				// Middle employees are scaled to 0.667 of their shape size and centred in a unit
				// box. The content extent is that box widened to cover the shape, so the size
				// handed to the linear layout is at least 1. For example, px = 0.9 gives shapeLeft
				// of about 0.2 and shapeRight of about 0.8, so the size is 1.
				float shapeLeft = 0.5f - px * 0.667f / 2f;
				float shapeRight = 0.5f + px * 0.667f / 2f;
				float contentLeft = Math.min(0f, shapeLeft);
				float contentRight = Math.max(1f, shapeRight);
				objSizes[2 * i] = contentRight - contentLeft;

				float shapeTop = 0.5f - py * 0.667f / 2f;
				float shapeBottom = 0.5f + py * 0.667f / 2f;
				float contentTop = Math.min(0f, shapeTop);
				float contentBottom = Math.max(1f, shapeBottom);
				objSizes[2 * i + 1] = contentBottom - contentTop;
			}
		}

		// 线性 布局
		float tempHeight = 0.35f;
		applyLayoutParams(groupObj, 1.0f, 0.5f, 0.35f, 0.0f, 
				1, objSizes, null, 0, -1, groupObj.isLayoutFromLeftToRight() ? 0 : 1, 1, 0.0f,
				0);
		
		for (int i = 0; i < kidcount; i++)
		{
			final ISolidObject childObj = kids[i];
			
			if (i == 0 || i == kidcount - 1)
			{	
				layoutObjectBounds(childObj, gx, gy, gw, gh, false);
			}
			else
			{
				// Recomputes the same box that the sizing loop used, so the placement inverts that
				// padding.
				float px2 = getShapeX(childObj);
				float py2 = getShapeY(childObj);
				float shapeLeft = 0.5f - px2 * 0.667f / 2f;
				float shapeRight = 0.5f + px2 * 0.667f / 2f;
				float contentLeft = Math.min(0f, shapeLeft);
				float contentRight = Math.max(1f, shapeRight);

				float shapeTop = 0.5f - py2 * 0.667f / 2f;
				float shapeBottom = 0.5f + py2 * 0.667f / 2f;
				float contentTop = Math.min(0f, shapeTop);
				float contentBottom = Math.max(1f, shapeBottom);

				float ox = childObj.getX();
				float oy = childObj.getY();
				float ow = childObj.getWidth();
				float oh = childObj.getHeight();

				childObj.setBoundsByLayout(ox + ow * (shapeLeft - contentLeft)
						/ (contentRight - contentLeft), 
						oy + oh * (shapeTop - contentTop)
						/ (contentBottom - contentTop), ow
						* (shapeRight - shapeLeft)
						/ (contentRight - contentLeft), oh
						* (shapeBottom - shapeTop)
						/ (contentBottom - contentTop));

				layoutObjectBounds(childObj, gx, gy, gw, gh, false);
			}
			
			setObjectRotation(childObj, 0.0f);
			((ShapeObject)childObj).setTextScale(0.0f);
			childObj.setHide(0);
			childObj.setDrawSelectFlag(true);

			childObj.resetContentSize(sm);
		}
		
		// 最原始的线性调整过来的大小
		final float startWidth = kids[0].getWidth() / getShapeX(kids[0]);
		
		float tempScale2;
		float ratio1 = 0.25f;
		float ratio2 = 0.22f;
		
		for (int i = 0; i < kidcount; i++)
		{
			// The first and second-to-last slots use the smaller ratios 0.25 and 0.22. All other
			// slots use 0.322 and 0.307.
			if (i == 0 || i == kidcount - 2)
			{
				tempScale2 = 0.25f;
				ratio1 = tempScale2;
				ratio2 = 0.22f;
			}
			else
			{
				tempScale2 = 0.322f;
				ratio1 = tempScale2;
				ratio2 = 0.307f;
			}
			
			ISolidObject childObj = kids[i];
			
			final ISolidObject[] grandKids = childObj.getEmployeeObjects();
			if (grandKids != null && grandKids.length > 0)
			{
				final ISolidObject grandKidObj = grandKids[0];
				ISolidObject objFarLeft = childObj;
				// A connector is placed between this employee and the next one. The last employee
				// has no right neighbour, so its connector is collapsed and hidden instead.
				ISolidObject objFarRight = (i < kidcount - 1) ? kids[i+1] : null;
				if (objFarRight != null)
				{
					// The connector's X and Y shape sizes are stored swapped because the connector
					// is turned 90 degrees right after it is laid out.
					objSizes[1] = getShapeX(grandKidObj);
					objSizes[0] = getShapeY(grandKidObj);

					layoutConnected(groupObj, grandKidObj, objFarLeft, objFarRight,
							objSizes,
							null,
							startWidth, tempHeight, 1.0f, tempScale2, ratio2, false);
					
					setObjectRotation(grandKidObj, grandKidObj.getRotateAngle() + 90f);
					
					float centerX = grandKidObj.getX() + grandKidObj.getWidth() / 2.0f;
					float centerY = grandKidObj.getY() + grandKidObj.getHeight() / 2.0f;
					
					// Rebuilds the box around the connector's centre at its rotated size. The
					// height uses only 0.78 of the gap.
					float layoutGap = startWidth * tempHeight;
					
					float gridW = layoutGap * getShapeY(grandKidObj);
					float gridH = 0.78f * layoutGap * getShapeX(grandKidObj);
					float ox2 = centerX - gridW / 2.0f;
					float oy2 = centerY - gridH / 2.0f;
					grandKidObj.setBoundsByLayout(ox2, oy2, gridW, gridH);
					
					layoutObjectBounds(grandKidObj, gx, gy, gw, gh, false);
					
					grandKidObj.setHide(0);
					grandKidObj.setDrawSelectFlag(true);
				}
				else
				{
					grandKidObj.setBoundsByLayout(0.0f, 0.0f, 0.0f, 0.0f);
					grandKidObj.setHide(1);
					grandKidObj.setDrawSelectFlag(false);
				}
			}
		}
	}

	/**
	 * 员工链 layoutEmployeeChain
	 *
	 * @param groupObj
	 * @param srcSM
	 */
	public static void layoutEmployeeChain(final ISolidObject groupObj, final IShapeMediator srcSM)
	{
		final ISolidObject[] kids = groupObj.getEmployeeObjects();
		if (kids == null || kids.length == 0 || kids[0] == null)
			return;
		
		final float gx = groupObj.getX();
		final float gy = groupObj.getY();
		final float gw = groupObj.getWidth();
		final float gh = groupObj.getHeight();
		
		final int compCount = kids.length;
		// Employees and connectors alternate in this array, so n employees give 2n - 1 objects.
		// Employee i sits at 2i and its connector at 2i + 1.
		final int objCount = compCount * 2 - 1;
		final ISolidObject[] objects = new ISolidObject[objCount];
		// Each employee and its connector take 4 consecutive size entries, so employee i starts at
		// 4i.
		final float[] objSizes = new float[objCount * 2];

		float px, py;
		for (int i = 0; i < compCount; i++)
		{
			objects[2 * i] = kids[i]; // 职员
			
			px = getShapeX(kids[i]);
			py = getShapeY(kids[i]);
			objSizes[4 * i] = px;
			objSizes[4 * i + 1] = py;
			 
			final ISolidObject[] grandKids = kids[i].getEmployeeObjects();
			if (grandKids != null && grandKids.length > 0)
			{
				// Only employees before the last one get a connector. It is scaled to 0.58 of its
				// shape size.
				if (i != compCount - 1) // 连接线
				{
					px = getShapeX(grandKids[0]);
					py = getShapeY(grandKids[0]);
					// If an employee has no grandchild, objects[2i+1] stays null and the loop
					// below will dereference it.
					objects[2 * i + 1] = grandKids[0];
					objSizes[4 * i + 2] = 0.58f * px;
					objSizes[4 * i + 3] = 0.58f * py;
				}
				else // 最后一个不需要连接线
				{
					if (grandKids[0] != null)
					{
						// The unused connector is collapsed to a zero-size point at the group
						// centre and hidden.
						grandKids[0].setBoundsByLayout(gx + gw / 2.0f, gy + gh / 2.0f,
								0, 0);
						grandKids[0].setHide(1);
						grandKids[0].setDrawSelectFlag(false);
					}
				}
			}
		}
		
		// 线性 布局
		layoutLinear(objects, gx, gy, gw, gh, 
				1.0f, 0.081199996f, 0.0f, objSizes, null, 
				groupObj.isLayoutFromLeftToRight() ? 0 : 1, 1, 
				Math.min(gw, gh));

		for (int i = 0; i < objCount; i++)
		{
			ISolidObject obj = objects[i];
			setObjectRotation(obj, 0.0f);
			((ShapeObject)obj).setTextScale(0.0f);
			// Odd slots are connectors. The last connector takes type 704 and the others take 700,
			// unless the shape type was already changed.
			if(i % 2 == 1)
			{
				IBaseShape shape = obj.getShapeByPointer();
				if(i == objCount -2)
				{
					if (!obj.isChangeShapeTypeSM() && shape != null && shape.getType() != 704)
					{
						obj.changeType(704);
						obj.setShapeTypeSM(704);
					}
				}
				else
				{
					if (!obj.isChangeShapeTypeSM() && shape != null && shape.getType() != 700)
					{
						obj.changeType(700);
						obj.setShapeTypeSM(700);
					}
				}
			}
			obj.setHide(0);
			obj.setDrawSelectFlag(true);
			layoutObjectBounds(obj, gx, gy, gw, gh, false);
			obj.resetContentSize(srcSM);
		}
	}

	/**
	 * 职员组 layoutEmployeeGroups
	 *
	 * @param groupObj
	 * @param srcSM
	 */
	public static void layoutEmployeeGroups(final ISolidObject groupObj, final IShapeMediator srcSM)
	{
		final ISolidObject[] kids = groupObj.getEmployeeObjects();
		if (kids == null || kids.length == 0 || kids[0] == null)
			return;
		
		final float gx = groupObj.getX();
		final float gy = groupObj.getY();
		final float gw = groupObj.getWidth();
		final float gh = groupObj.getHeight();
		
		final int kidcount = kids.length;

		// A single employee is centred in the group, and its size is fitted to the shorter side.
		if (kidcount == 1)
		{
			final ISolidObject leaderObj = kids[0];
			final float shapeW = getShapeX(leaderObj);
			final float shapeH = getShapeY(leaderObj);
			final float rectW;
			final float rectH;
			
			if (gw < gh)
			{
				rectW = gw;
				rectH = rectW * shapeH;
			}
			else
			{
				// When the group is wider than it is tall, a short shape (shapeH < 1) gets the
				// full width only if the resulting height still fits.
				if (shapeH < 1)
				{
					if (gw * shapeH < gh)
					{
						rectW = gw;
					}
					else
						rectW = gh;
				}
				else
					rectW =  gh;
				
				rectH = rectW * shapeH;
			}
			
			// Both bounds are clamped so the employee never overflows the group box.
			float leaderBoundW = rectW * shapeW;
			if (leaderBoundW > gw)
				leaderBoundW = gw;
			float leaderBoundH;
			if (rectH > gh)
				leaderBoundH = gh;
			else
				leaderBoundH = rectH;

			leaderObj.setBoundsByLayout(gx + gw / 2.0f - leaderBoundW / 2.0f, gy
					+ gh / 2.0f - leaderBoundH / 2.0f, leaderBoundW, leaderBoundH);

			setObjectRotation(leaderObj, 0.0f);
			((ShapeObject)leaderObj).setTextScale(0.0f);
			leaderObj.setHide(0);
			leaderObj.setDrawSelectFlag(true);

			layoutObjectBounds(leaderObj, gx, gy, gw, gh, false);
			leaderObj.resetContentSize(srcSM);

			final ISolidObject[] leaderGrandKids = leaderObj.getEmployeeObjects();
			if (leaderGrandKids != null && leaderGrandKids.length != 0)
			{
				// With only one employee there is no connector, so the one it owns is hidden.
				leaderGrandKids[0].setBoundsByLayout(0, 0, 0, 0);
				leaderGrandKids[0].setHide(1);
				leaderGrandKids[0].setDrawSelectFlag(false);
			}
		}
		else if (kidcount == 2)
		{
			final float[] objSizes = new float[] {
					getShapeX(kids[0]), getShapeY(kids[0]),
					getShapeX(kids[1]), getShapeY(kids[1])
			};
			
			layoutLinear(
					kids, gx, gy, gw, gh,
					1.0f, 0.6f, 0.0f, objSizes, null, 
					groupObj.isLayoutFromLeftToRight() ? 0 : 1, 1, 
					-1.0f);
			
			for (int i = 0; i < kidcount; i++)
			{
				ISolidObject obj = kids[i];
				setObjectRotation(obj, 0.0f);
				((ShapeObject)obj).setTextScale(0.0f);
				obj.setHide(0);
				obj.setDrawSelectFlag(true);
				layoutObjectBounds(obj, gx, gy, gw, gh, false);
				obj.resetContentSize(srcSM);
			}
			
			final ISolidObject[] grandKids0 = kids[0].getEmployeeObjects();
			if (grandKids0 != null && grandKids0.length > 0)
			{
				// Layout units per shape unit for the first employee. This is read before objSizes
				// is overwritten with the connector size.
				final float resize0 = kids[0].getWidth() / objSizes[0];
				final float ratio1 = 0.25f;
				final float ratio2 = 0.22f;
				final ISolidObject grandKidObj = grandKids0[0];
				final ISolidObject objFarLeft = kids[0];
				final ISolidObject objFarRight = kids[1];
				
				objSizes[0] = getShapeX(grandKidObj);
				objSizes[1] = getShapeY(grandKidObj);

				layoutConnected(groupObj, grandKidObj, objFarLeft, objFarRight,
						objSizes,
						null, 
						resize0, 
						0.6f,
						0.62f,
						ratio1, 
						ratio2,
						false);
				// The connector points right for a left-to-right layout and is turned 180 degrees
				// otherwise.
				setObjectRotation(grandKidObj, groupObj
						.isLayoutFromLeftToRight() ? 0 : 180);
				
				float angle = grandKidObj.getRotateAngle();
				// The angle is normalised to [0, 360) so the quadrant checks below cover every
				// rotation.
				if (angle < 0)
					angle = angle + 360f;
				if (angle >= 0 && angle < 45) // ABS(angle) <= 45
				{
					((ShapeObject)grandKidObj).setTextScale(0.0f);
				}
				else if (angle >= 45 && angle < 135) // ABS(angle - 90) <= 45
				{
					((ShapeObject)grandKidObj).setTextScale(-90.0f);
				}
				else if (angle >= 135 && angle < 225) // ABS(angle - 180) <= 45
				{
					((ShapeObject)grandKidObj).setTextScale(180.0f);
				}
				else if (angle >= 225 && angle < 315) // ABS(angle - 270) <= 45
				{
					((ShapeObject)grandKidObj).setTextScale(90.0f);
				}
				else
				{
					((ShapeObject)grandKidObj).setTextScale(0.0f);
				}
				
				final IBaseShape shape = grandKidObj.getShapeByPointer();
				if (!grandKidObj.isChangeShapeTypeSM() && shape != null && shape.getType() != 13)
				{
					grandKidObj.changeType(13);
					grandKidObj.setShapeTypeSM(13);
				}
				grandKidObj.setHide(0);
				grandKidObj.setDrawSelectFlag(true);

				layoutObjectBounds(grandKidObj, gx, gy, gw, gh, false);
				grandKidObj.resetContentSize(srcSM);
			}
			
			final ISolidObject[] grandKids1 = kids[1].getEmployeeObjects();
			if (grandKids1 != null && grandKids1.length > 0)
			{
				final ISolidObject grandKidObj = grandKids1[0];
				grandKidObj.setBoundsByLayout(0, 0, 0, 0);
				grandKidObj.setHide(1);
				grandKidObj.setDrawSelectFlag(false);
			}
		}
		else
		{
			// For three or more employees, kids[0..n-2] are stacked vertically with connectors
			// between them, and the last kid sits beside the stack.
			final boolean layoutFromLeftToRight = groupObj.isLayoutFromLeftToRight();
			float allHeight = 0;
			float allWidth = 0;
			float objWidths = 0;
			float objCenterX = 0;
			float leftmostX = Float.MAX_VALUE;
			// Float.MIN_VALUE is the smallest positive float, not the most negative one. That is
			// harmless only because 0.5 + w/2 is positive for a non-negative w.
			float rightmostX = Float.MIN_VALUE;

			float px, py;
			for (int i = 0; i < kidcount - 1; i++)
			{
				ISolidObject kid = kids[i];
				
				py = getShapeY(kid);
				allHeight = allHeight + py;

				px = getShapeX(kid);
				objWidths = px;
				leftmostX = Math.min(0.5f - objWidths / 2f, leftmostX);
				rightmostX = Math.max(0.5f + objWidths / 2f, rightmostX);

				if (i != kidcount - 2)
				{
					// Without a connector, a default size of 1 is still reserved so the spacing
					// stays the same.
					float kidlayoutGap = 1f;
					objWidths = 1f;

					final ISolidObject[] grandKids = kid.getEmployeeObjects();
					if (grandKids != null && grandKids.length > 0)
					{
						// 第一个连接线
						ISolidObject grandKidObj = grandKids[0];
						
						py = getShapeY(grandKidObj);
						px = getShapeX(grandKidObj);
						kidlayoutGap = py;
						objWidths = px;
					}
					
					// Each gap adds 0.58 times the connector height plus 0.28 of padding, which is
					// 0.14 above and 0.14 below.
					allHeight = allHeight + 0.58f * (kidlayoutGap + 0.28f);
					
					leftmostX = Math.min(0.5f - 0.58f * objWidths / 2f, leftmostX);
					rightmostX = Math.max(0.5f + 0.58f * objWidths / 2f, rightmostX);
				}
			}

			// Adds 0.6 of horizontal spacing between the stack and the side employee.
			float structWidth = rightmostX - leftmostX + 0.6f;

			final ISolidObject kid0 = kids[kidcount - 1];

			py = getShapeY(kid0);
			// The side employee is drawn at twice its shape size, so the total height is at least
			// that.
			if (allHeight < 2 * py)
				allHeight = 2 * py;

			allWidth = structWidth + 2 * getShapeX(kid0);

			// A single scale fits both dimensions. The leftover space is split evenly to centre
			// the drawing.
			float gz = Math.min(gh / allHeight, gw / allWidth);

			float freeW = gw - gz * allWidth;
			float freeH = gh - gz * allHeight;

			float startX = layoutFromLeftToRight ? (gx + freeW / 2.0f)
					: (gx + gw - freeW / 2.0f - (rightmostX - leftmostX)* gz);
			float currentY = gy + freeH / 2.0f;
			// 职员之间的连接线单独处理

			for (int i = 0; i < kidcount - 1; i++)
			{
				ISolidObject kid = kids[i];

				float boundX1 = gz * getShapeX(kid);
				float boundX = startX + (rightmostX - leftmostX) / 2f * gz
						- boundX1 / 2.0f;
				float boundy = gz * getShapeY(kid);
				
				kid.setBoundsByLayout(boundX, currentY, boundX1, boundy);
				
				currentY = currentY + boundy;

				if (i != kidcount - 2)
				{
					final ISolidObject[] grandKids = kid.getEmployeeObjects();
					if (grandKids != null && grandKids.length > 0)
					{
						// 第一个连接线
						ISolidObject grandKidObj = grandKids[0];
						
						px = getShapeX(grandKidObj);
						boundX1 = gz * 0.58f * px ;
						boundX = startX + (rightmostX - leftmostX) / 2f * gz
								- boundX1 / 2.0f;
						py = getShapeY(grandKidObj);
						boundy = gz * 0.58f * py;
						
						grandKidObj.setBoundsByLayout(boundX,
								currentY + gz * 0.14f, boundX1,
								boundy);
						
						// Advances the cursor by the connector plus the 0.14 padding on both
						// sides, so it stays in step with the height sum.
						currentY += gz * 0.58f * 0.14f * 2.0f + boundy;
					}
					else
					{
						// Uses the same 0.58 * (1 + 0.28) advance that the height sum reserved for
						// a missing connector.
						currentY += gz * 0.58f * 1.28f;
					}
				}
			}
			
			float lastX, lastY;
			
			// Left to right, the side employee goes after the stack and the 0.6 gap. Otherwise it
			// goes at the left edge of the free space.
			lastX = layoutFromLeftToRight ? (startX
					+ (rightmostX - leftmostX) * gz +0.6f * gz)
					: (gx + freeW / 2f);
			lastY = gy + freeH / 2f;

			float shapeH = gz * 2.0f * getShapeY(kid0);
			
			// The side employee is vertically centred against the full stack height.
			kid0.setBoundsByLayout(lastX, lastY + (gz * allHeight - shapeH) / 2.0f,
					gz * 2.0f * getShapeX(kid0), shapeH);

			// These track the union of the stack's actual bounds after clamping. They define the
			// left end of the connector drawn to the side employee.
			float contentLeft = Float.MAX_VALUE;
			float contentRight = Float.MIN_VALUE;
			float contentTop = Float.MAX_VALUE;
			float contentBottom = Float.MIN_VALUE;

			for (int i = 0; i < kidcount - 1; i++)
			{
				ISolidObject kid = kids[i];
				setObjectRotation(kid, 0.0f);
				((ShapeObject)kid).setTextScale(0.0f);
				kid.setHide(0);
				kid.setDrawSelectFlag(true);
				
				layoutObjectBounds(kid, gx, gy, gw, gh, false);
				kid.resetContentSize(srcSM);
				
				float boundx = kid.getX();
				float boundy = kid.getY();
				float boundw = kid.getWidth();
				float boundh = kid.getHeight();
				contentLeft = Math.min(boundx, contentLeft);
				contentRight = Math.max(boundx + boundw, contentRight);
				contentTop = Math.min(boundy, contentTop);
				contentBottom = Math.max(boundy + boundh, contentBottom);

				if (i != kidcount - 2)
				{
					final ISolidObject[] grandKids = kid.getEmployeeObjects();
					if (grandKids != null && grandKids.length > 0)
					{
						ISolidObject grandKidObj = grandKids[0];
						setObjectRotation(grandKidObj, 0.0f);
						((ShapeObject)grandKidObj).setTextScale(0.0f);
						
						final IBaseShape shape = grandKidObj.getShapeByPointer();
						if (!grandKidObj.isChangeShapeTypeSM() && shape != null
								&& shape.getType() != 700)
						{
							grandKidObj.changeType(700);
							grandKidObj.setShapeTypeSM(700);
						}
						grandKidObj.setHide(0);
						grandKidObj.setDrawSelectFlag(true);

						layoutObjectBounds(grandKidObj, gx, gy, gw, gh, false);
						grandKidObj.resetContentSize(srcSM);
						
						boundx = grandKidObj.getX();
						boundy = grandKidObj.getY();
						boundw = grandKidObj.getWidth();
						boundh = grandKidObj.getHeight();
						contentLeft = Math.min(boundx, contentLeft);
						contentRight = Math.max(boundx + boundw, contentRight);
						contentTop = Math.min(boundy, contentTop);
						contentBottom = Math.max(boundy + boundh, contentBottom);
					}
				}
			}
			
			setObjectRotation(kid0, 0.0f);
			((ShapeObject)kid0).setTextScale(0.0f);
			kid0.setHide(0);
			kid0.setDrawSelectFlag(true);
			layoutObjectBounds(kid0, gx, gy, gw, gh, false);
			kid0.resetContentSize(srcSM);

			// 领导与职员之间的连接线
			final ISolidObject[] kid0GrandKids = kids[kidcount - 2].getEmployeeObjects();
			if (kid0GrandKids != null && kid0GrandKids.length > 0)
			{
				final ISolidObject grandKidObj = kid0GrandKids[0];
				final ISolidObject objFarLeft = kid0;
				
				final float boundx = objFarLeft.getX();
				final float boundy = objFarLeft.getY();
				final float boundw = objFarLeft.getWidth();
				final float boundh = objFarLeft.getHeight();
				
				layoutTwoObjects(groupObj, grandKidObj, 
						contentLeft, contentTop, contentRight - contentLeft, contentBottom - contentTop, 
						boundx, boundy, boundw, boundh, 
						new float[] { getShapeX(grandKidObj), getShapeY(grandKidObj) }, null, 
						gz, 0.6f, 0.62f, 0.25f, 0.22f, 
						false);
				
				float angle = grandKidObj.getRotateAngle();
				if (angle < 0)
					angle = angle + 360f;
				if (angle >= 0 && angle < 45) // ABS(angle) <= 45
				{
					((ShapeObject)grandKidObj).setTextScale(0.0f);
				}
				else if (angle >= 45 && angle < 135) // ABS(angle - 90) <= 45
				{
					((ShapeObject)grandKidObj).setTextScale(-90.0f);
				}
				else if (angle >= 135 && angle < 225) // ABS(angle - 180) <= 45
				{
					((ShapeObject)grandKidObj).setTextScale(180.0f);
				}
				else if (angle >= 225 && angle < 315) // ABS(angle - 270) <= 45
				{
					((ShapeObject)grandKidObj).setTextScale(90.0f);
				}
				else
				{
					((ShapeObject)grandKidObj).setTextScale(0.0f);
				}
				
				IBaseShape shape = grandKidObj.getShapeByPointer();
				if (!grandKidObj.isChangeShapeTypeSM() && shape != null
						&& shape.getType() != 13)
				{
					grandKidObj.changeType(13);
					grandKidObj.setShapeTypeSM(13);
				}
				grandKidObj.setHide(0);
				grandKidObj.setDrawSelectFlag(true);
				
				layoutObjectBounds(grandKidObj, gx, gy, gw, gh, false);
				grandKidObj.resetContentSize(srcSM);
				
			}
			
			final ISolidObject[] grandKidsk0 = kid0.getEmployeeObjects();
			if (grandKidsk0 != null && grandKidsk0.length > 0)
			{
				final ISolidObject grandKidObj = grandKidsk0[0];
				grandKidObj.setBoundsByLayout(0, 0, 0, 0);
				grandKidObj.setHide(1);
				grandKidObj.setDrawSelectFlag(false);
			}
		}
	}

	public static void layoutOrgTree(ISolidObject groupObj, IShapeMediator shapeSystem) {
		ISolidObject[] employeeObjs = groupObj.getEmployeeObjects();
		ISolidObject[] assistObjs = groupObj.getAssistObjects();
		// Assist objects are optional; a null array is treated as having none.
		int recAssistCount = assistObjs == null ? 0 : assistObjs.length;
		// With no employees, nothing is laid out, and every assist is collapsed to zero size,
		// hidden and made unselectable.
		if (employeeObjs == null || employeeObjs.length == 0) {
			for (int i = 0; i < recAssistCount; i++) {
				assistObjs[i].setBoundsByLayout(0, 0, 0, 0);
				assistObjs[i].setHide(1);
				assistObjs[i].setDrawSelectFlag(false);
			}
			return;
		}
		// A null first employee ends the method before any bounds are set or assists hidden, so
		// the group keeps its previous layout.
		if(employeeObjs[0] == null) {
			return;
		}

		float orgX = groupObj.getX();
		float orgY = groupObj.getY();
		float orgWidth = groupObj.getWidth();
		float orgHeight = groupObj.getHeight();
		float heightFactor = 0.8f;

		float useX = orgX;
		float useY = orgY;
		float useWidth = 0;
		float useHeight = 0;

		// fit a centered area with the fixed aspect ratio into the group bounds
		if (orgHeight > orgWidth * heightFactor) {
			useWidth = orgWidth;
			useX = orgX;
			useHeight = orgWidth * heightFactor;
			useY = orgY + (orgHeight - useHeight) / 2f;
		} else {
			useHeight = orgHeight;
			useY = orgY;
			useWidth = orgHeight / heightFactor;
			useX = orgX + (orgWidth - useWidth) / 2f;
		}

		// These sentinels collect the union of all placed boxes. The bottom employee is always
		// placed, so they are finite by the time the centering delta is computed.
		float minX = Float.MAX_VALUE;
		float maxX = -Float.MAX_VALUE;
		float minY = Float.MAX_VALUE;
		float maxY = -Float.MAX_VALUE;
		int empCount = employeeObjs.length;
		setLayoutType(employeeObjs, 4);
		// At most four employees are positioned. Employees past index 3 are never moved, shown or
		// retyped here.
		int keepLayoutEmpCount = empCount > 4 ? 4 : empCount;
		
		//底部员工位置
		int index = keepLayoutEmpCount - 1;
		ISolidObject empObj = employeeObjs[index];
		float objShapeWF = getShapeX(empObj);
		float objWidth = 0.6f * useWidth * objShapeWF;
		// The clamp is against the full group size, not the fitted area, so a large shape factor
		// can still spill outside the fitted area.
		objWidth = objWidth > orgWidth ? orgWidth : objWidth;
		
		// This centers the object in a slot 0.6 × useWidth wide that starts 0.05 × useWidth in.
		// With useWidth 100 and factor 1, the width is 60 and objX = useX + 5.
		float objX = useX + 0.05f * useWidth + 0.6f * useWidth / 2.0f - objWidth / 2;
		
		float objShapeHF = getShapeY(empObj);
		float objHeight = 0.6f * useWidth * 0.25f * objShapeHF;
		objHeight = objHeight > orgHeight ? orgHeight : objHeight;
		
		// The slot height is 0.15 × useWidth, derived from width rather than height, and starts at
		// 80% of useHeight.
		float objY = useY + 0.8f * useHeight + 0.6f * useWidth * 0.25f / 2.0f - objHeight / 2.0f;

		empObj.setBoundsByLayout(objX, objY, objWidth, objHeight);
		minX = Math.min(objX, minX);
		maxX = Math.max(objX + objWidth, maxX);
		minY = Math.min(objY, minY);
		maxY = Math.max(objY + objHeight, maxY);
		
		// Each assist is placed only if it exists. Assists past index 2 are ignored.
		if(recAssistCount > 0) {
			empObj = assistObjs[0]; 
			objShapeWF = getShapeX(empObj);
			objWidth = 0.645f * useWidth * objShapeWF;
			objWidth = objWidth > orgWidth ? orgWidth : objWidth;
			objX = useX +  0.0265f * useWidth + 0.645f * useWidth / 2.0f - objWidth / 2;
			
			objShapeHF = getShapeY(empObj);
			objHeight = 0.28f * useHeight * objShapeHF;
			objHeight = objHeight > orgHeight ? orgHeight : objHeight;
			objY = useY + 0.0275f * useHeight + 0.28f * useHeight / 2.0f - objHeight / 2.0f;
			
			empObj.setBoundsByLayout(objX, objY, objWidth, objHeight);
			
			minX = Math.min(objX, minX);
			maxX = Math.max(objX + objWidth, maxX);
			minY = Math.min(objY, minY);
			maxY = Math.max(objY + objHeight, maxY);
		}
		
		if(recAssistCount > 1) {
			empObj = assistObjs[1];
			objShapeWF = getShapeX(empObj);
			objWidth = 0.125f * useWidth * objShapeWF;
			objWidth = objWidth > orgWidth ? orgWidth : objWidth;
			objX = useX + 0.2875f * useWidth + 0.125f * useWidth / 2.0f - objWidth / 2;
			
			objShapeHF = getShapeY(empObj);
			objHeight = 0.1f * useHeight * objShapeHF;
			objHeight = objHeight > orgHeight ? orgHeight : objHeight;

			objY = useY + 0.72f * useHeight + 0.1f * useHeight / 2.0f - objHeight / 2.0f;
			
			empObj.setBoundsByLayout(objX, objY, objWidth, objHeight);
			
			minX = Math.min(objX, minX);
			maxX = Math.max(objX + objWidth, maxX);
			minY = Math.min(objY, minY);
			maxY = Math.max(objY + objHeight, maxY);
		}

		if(recAssistCount > 2) {
			empObj = assistObjs[2];
			objShapeWF = getShapeX(empObj);
			objWidth = 0.7f * useWidth * objShapeWF;
			objWidth = objWidth > orgWidth ? orgWidth : objWidth;
			objX = useX + 0.7f * useWidth / 2.0f - objWidth / 2;
			
			objShapeHF = getShapeY(empObj);
			objHeight = 0.7f * useHeight * objShapeHF;
			objHeight = objHeight > orgHeight ? orgHeight : objHeight;
			objY = useY + 0.7f * useHeight / 2.0f - objHeight / 2.0f;

			empObj.setBoundsByLayout(objX, objY, objWidth, objHeight);
			minX = Math.min(objX, minX);
			maxX = Math.max(objX + objWidth, maxX);
			minY = Math.min(objY, minY);
			maxY = Math.max(objY + objHeight, maxY);
		}
		
		// the last laid-out employee is already placed at the bottom; place the others
		if (keepLayoutEmpCount <= 2) {
			if (keepLayoutEmpCount == 2) {
				index = 0;
				empObj = employeeObjs[index];
				objShapeWF = getShapeX(empObj);
				float objShapeHs2F = 0.35f * useWidth;
				objWidth = objShapeHs2F * objShapeWF;
				objWidth = objWidth > orgWidth ? orgWidth : objWidth;
				
				objX = useX + 0.125f * useWidth + objShapeHs2F / 2 - objWidth / 2;
				objShapeHF = getShapeY(empObj);
				objHeight = objShapeHs2F * objShapeHF;
				objHeight = objHeight > orgHeight ? orgHeight : objHeight;
				
				objY = useY + 0.05f * useHeight + objShapeHs2F / 2.0f - objHeight / 2.0f;
				empObj.setBoundsByLayout(objX, objY, objWidth, objHeight);

				minX = Math.min(objX, minX);
				maxX = Math.max(objX + objWidth, maxX);
				minY = Math.min(objY, minY);
				maxY = Math.max(objY + objHeight, maxY);
			}
		} else if(keepLayoutEmpCount == 3) {
			index = 0;
			empObj = employeeObjs[index];
			objShapeWF = getShapeX(empObj);
			float objShapeHs2F = 0.225f * useWidth;
			objWidth = objShapeHs2F * objShapeWF;
			objWidth = objWidth > orgWidth ? orgWidth : objWidth;
			objX = useX + 0.1f * useWidth + objShapeHs2F / 2.0f - objWidth / 2;
			
			objShapeHF = getShapeY(empObj);
			objHeight = objShapeHs2F * objShapeHF;
			objHeight = objHeight > orgHeight ? orgHeight : objHeight;
			objY = useY + 0.125f * useHeight + objShapeHs2F / 2.0f - objHeight / 2.0f;
			empObj.setBoundsByLayout(objX, objY, objWidth, objHeight);

			minX = Math.min(objX, minX);
			maxX = Math.max(objX + objWidth, maxX);
			minY = Math.min(objY, minY);
			maxY = Math.max(objY + objHeight, maxY);
			
			index++;
			empObj = employeeObjs[index];
			objShapeWF = getShapeX(empObj);
			objShapeHs2F = 0.225f * useWidth;
			objWidth = objShapeHs2F * objShapeWF;
			objWidth = objWidth > orgWidth ? orgWidth : objWidth;
			objX = useX + 0.261f * useWidth + objShapeHs2F / 2.0f - objWidth / 2;
			objShapeHF = getShapeY(empObj);
			objHeight = objShapeHs2F * objShapeHF;
			objHeight = objHeight > orgHeight ? orgHeight : objHeight;
			objY = useY + 0.336f * useHeight + objShapeHs2F / 2.0f - objHeight / 2.0f;
			empObj.setBoundsByLayout(objX, objY, objWidth, objHeight);

			minX = Math.min(objX, minX);
			maxX = Math.max(objX + objWidth, maxX);
			minY = Math.min(objY, minY);
			maxY = Math.max(objY + objHeight, maxY);
		} else {
			index = 0;
			empObj = employeeObjs[index];
			objShapeWF = getShapeX(empObj);
			float objShapeHs2F = 0.225f * useWidth;
			objWidth = objShapeHs2F * objShapeWF;
			objWidth = objWidth > orgWidth ? orgWidth : objWidth;
			objX = useX + 0.33f * useWidth + objShapeHs2F / 2.0f - objWidth / 2;
			objShapeHF = getShapeY(empObj);
			objHeight = objShapeHs2F * objShapeHF;
			objHeight = objHeight > orgHeight ? orgHeight : objHeight;
			objY = useY + 0.057f * useHeight + objShapeHs2F / 2.0f - objHeight / 2.0f;
			empObj.setBoundsByLayout(objX, objY, objWidth, objHeight);

			minX = Math.min(objX, minX);
			maxX = Math.max(objX + objWidth, maxX);
			minY = Math.min(objY, minY);
			maxY = Math.max(objY + objHeight, maxY);
			
			index++;
			empObj = employeeObjs[index];
			objShapeWF = getShapeX(empObj);
			objShapeHs2F = 0.225f * useWidth;
			objWidth = objShapeHs2F * objShapeWF;
			objWidth = objWidth > orgWidth ? orgWidth : objWidth;
			objX = useX + 0.1f * useWidth + objShapeHs2F / 2.0f - objWidth / 2;
			objShapeHF = getShapeY(empObj);
			objHeight = objShapeHs2F * objShapeHF;
			objHeight = objHeight > orgHeight ? orgHeight : objHeight;
			objY = useY + 0.125f * useHeight + objShapeHs2F / 2.0f - objHeight / 2.0f;
			empObj.setBoundsByLayout(objX, objY, objWidth, objHeight);

			minX = Math.min(objX, minX);
			maxX = Math.max(objX + objWidth, maxX);
			minY = Math.min(objY, minY);
			maxY = Math.max(objY + objHeight, maxY);

			index++;
			empObj = employeeObjs[index];
			objShapeWF = getShapeX(empObj);
			objShapeHs2F = 0.225f * useWidth;
			objWidth = objShapeHs2F * objShapeWF;
			objWidth = objWidth > orgWidth ? orgWidth : objWidth;
			objX = useX + 0.261f * useWidth + objShapeHs2F / 2.0f - objWidth / 2;
			objShapeHF = getShapeY(empObj);
			objHeight = objShapeHs2F * objShapeHF;
			objHeight = objHeight > orgHeight ? orgHeight : objHeight;
			objY = useY + 0.336f * useHeight + objShapeHs2F / 2.0f - objHeight / 2.0f;
			empObj.setBoundsByLayout(objX, objY, objWidth, objHeight);

			minX = Math.min(objX, minX);
			maxX = Math.max(objX + objWidth, maxX);
			minY = Math.min(objY, minY);
			maxY = Math.max(objY + objHeight, maxY);
		}

		// shift everything so the laid-out content is centered in the group
		float garpDeltaX = orgX + orgWidth / 2 - (maxX + minX) / 2;
		float garpDeltaY = orgY + orgHeight / 2 - (maxY + minY) / 2;
		// Positions are read back through getX/getY, so this relies on the first pass having
		// stored the bounds just set.
		if(recAssistCount > 0) {
			ISolidObject recObj = assistObjs[0];
			recObj.setBoundsByLayout(recObj.getX() + garpDeltaX, recObj.getY() + garpDeltaY, recObj.getWidth(), recObj.getHeight());
			
			setObjectRotation(recObj, 0);
			IBaseShape recShap = recObj.getShapeByPointer();
			// The shape type is forced only when the object is not flagged by isChangeShapeTypeSM.
			// Otherwise its current type is kept.
			if(!recObj.isChangeShapeTypeSM() && recShap != null && recShap.getType() != 3) {
				recObj.changeType(3);
				recObj.setShapeTypeSM(3);
			}
			recObj.setHide(0);
			recObj.setDrawSelectFlag(true);
			layoutObjectBounds(recObj, orgX, orgY, orgWidth, orgHeight, false);
		}
		
		if(recAssistCount > 1) {
			ISolidObject recObj = assistObjs[1];
			recObj.setBoundsByLayout(recObj.getX() + garpDeltaX, recObj.getY() + garpDeltaY, recObj.getWidth(), recObj.getHeight());
			IBaseShape recShap = recObj.getShapeByPointer();
			
			if(!recObj.isChangeShapeTypeSM() && recShap != null && recShap.getType() != 67) {
				recObj.changeType(67);
				recObj.setShapeTypeSM(67);
			}
			// Unlike the other assists, rotation is reset here after the type change. Both steps
			// run in either order on this path.
			setObjectRotation(recObj, 0);
			recObj.setHide(0);
			recObj.setDrawSelectFlag(true);
			layoutObjectBounds(recObj, orgX, orgY, orgWidth, orgHeight, false);
		}
		
		if(recAssistCount > 2) {
			ISolidObject recObj = assistObjs[2];
			recObj.setBoundsByLayout(recObj.getX() + garpDeltaX, recObj.getY() + garpDeltaY, recObj.getWidth(), recObj.getHeight());
			setObjectRotation(recObj, 0);
			IBaseShape recShap = recObj.getShapeByPointer();
			if(!recObj.isChangeShapeTypeSM() && recShap != null && recShap.getType() != 731) {
				recObj.changeType(731);
				recObj.setShapeTypeSM(731);
			}
			recObj.setHide(0);
			recObj.setDrawSelectFlag(true);
			layoutObjectBounds(recObj, orgX, orgY, orgWidth, orgHeight, false);
		}
		
		// This runs after the assists so that every object uses the same delta, computed before
		// any object is moved.
		for (int i = 0; i < keepLayoutEmpCount; i++) {
			empObj = employeeObjs[i];
			empObj.setBoundsByLayout(empObj.getX() + garpDeltaX, empObj.getY() + garpDeltaY, empObj.getWidth(), empObj.getHeight());
			
			setObjectRotation(empObj, 0);
			((ShapeObject) empObj).setTextScale(0);
			IBaseShape empShape = empObj.getShapeByPointer();
			// The bottom employee keeps whatever shape type it already has. When four employees
			// are laid out, index 3 is that same bottom employee.
			if(i == keepLayoutEmpCount - 1 || i == 3) {
				// the bottom employee keeps its shape type
			} else if (!empObj.isChangeShapeTypeSM() && empShape != null && empShape.getType() != 3) {
				empObj.changeType(3);
				empObj.setShapeTypeSM(3);
			}
			empObj.setHide(0);
			empObj.setDrawSelectFlag(true);
			layoutObjectBounds(empObj, orgX, orgY, orgWidth, orgHeight, false);
			// The content size is reset only after the final bounds are applied, so it reflects
			// the centered, constrained size.
			empObj.resetContentSize(shapeSystem);
		}
	}

    /**
     * Lays out up to three top-level employees inside a square fitted into the host, then shifts
     * everything so its bounding box is centred on the host. For each top-level employee it also
     * places up to two of that employee's own employees: the last element of its array and the
     * first.
     */
    public static void layoutEmployees(ISolidObject host, IShapeMediator sm) {
        ISolidObject[] children = host.getEmployeeObjects();
        // Returns without touching anything when there is no first employee, so later code can
        // read children[0] directly.
        if (children == null || children.length == 0 || children[0] == null) {
            return; // 至少要有一个员工
        }

        // 外框尺寸
        float x0 = host.getX(), y0 = host.getY();
        float w0 = host.getWidth(), h0 = host.getHeight();
        float w, h, x, y;

        // 放置于一个正方形区域中
        if (w0 > h0) {
            w = h0;
            h = h0;
            x = x0 + (w0 - w) / 2f;
            y = y0;
        } else {
            w = w0;
            h = w0;
            x = x0;
            y = y0 + (h0 - h) / 2f;
        }

        // These track the bounding box of every shape placed below, and that box drives the
        // centring shift.
        float minX = Float.MAX_VALUE, maxX = Float.MIN_VALUE;
        float minY = Float.MAX_VALUE, maxY = Float.MIN_VALUE;

        int count = children.length;
        int maxChildCount = 3;
        // setLayoutType sees the full array, but only the first maxChildCount employees are
        // positioned or restyled below.
        setLayoutType(children, maxChildCount);
        if (count > maxChildCount)  // 最多显示 maxChildCount 个
            count = maxChildCount;

        // All offsets and sizes in each branch are fixed fractions of the square side w. The
        // branch is chosen by how many top-level employees are shown.
        if (count == 1) {
            ISolidObject child0 = children[0];
            // The base size is 0.55 of the square, scaled by the shape's own aspect factors. With
            // w = 100 and both factors 1 it gives a 55x55 shape at (x + 5, y + 5).
            float float0 = w * 0.55f;
            float width0 = float0 * getShapeX(child0);
            // Width and height are clamped to the host's size, not the square's. After clamping,
            // the position is recomputed from the clamped size so the shape stays centred on the
            // same point.
            width0 = width0 > w0 ? w0 : width0;
            float x0_0 = x + w * 0.05f + float0 / 2 - width0 / 2;
            float height0 = float0 * getShapeY(child0);
            height0 = height0 > h0 ? h0 : height0;
            float y0_0 = y + h * 0.05f + float0 / 2 - height0 / 2;
            child0.setBoundsByLayout(x0_0, y0_0, width0, height0);

            // max, min
            minX = Math.min(x0_0, minX);
            maxX = Math.max(x0_0 + width0, maxX);
            minY = Math.min(y0_0, minY);
            maxY = Math.max(y0_0 + height0, maxY);

            // The last element is placed as the assistant shape. The first element is placed only
            // when there are at least two, so a single element is never laid out twice.
            ISolidObject[] children0 = child0.getEmployeeObjects();
            if (children0 != null && children0.length > 0) {
                ISolidObject child0_len0_0 = children0[children0.length - 1];

                float float1 = w * 0.676f;
                float width1 = float1 * getShapeX(child0_len0_0);
                width1 = width1 > w0 ? w0 : width1;
                float x1_0 = x + w * 0.407f - width1 / 2;
                float height1 = float1 * getShapeY(child0_len0_0);
                height1 = height1 > h0 ? h0 : height1;
                float y1_0 = y + h * 0.298f - height1 / 2;
                child0_len0_0.setBoundsByLayout(x1_0, y1_0, width1, height1);

                minX = Math.min(x1_0, minX);
                maxX = Math.max(x1_0 + width1, maxX);
                minY = Math.min(y1_0, minY);
                maxY = Math.max(y1_0 + height1, maxY);
            }

            if (children0 != null && children0.length > 1) {
                ISolidObject child0_len0_1 = children0[0];

                float float2 = w * 0.35f;
                float width2 = float2 * getShapeX(child0_len0_1);
                width2 = width2 > w0 ? w0 : width2;
                float x2_1 = x + float2 / 2 - width2 / 2;
                // This shape's height base is 0.6 of its width base, so it comes out flatter than
                // the others.
                float height2 = 0.6f * float2 * getShapeY(child0_len0_1);
                height2 = height2 > h0 ? h0 : height2;
                float y2_1 = y + h * 0.6f - 0.6f * float2 / 2 - height2 / 2;
                child0_len0_1.setBoundsByLayout(x2_1, y2_1, width2, height2);

                minX = Math.min(x2_1, minX);
                maxX = Math.max(x2_1 + width2, maxX);
                minY = Math.min(y2_1, minY);
                maxY = Math.max(y2_1 + height2, maxY);
            }
        } else if (count == 2) {
            ISolidObject child0 = children[0];
            float float0 = w * 0.55f;
            float width0 = float0 * getShapeX(child0);
            width0 = width0 > w0 ? w0 : width0;
            float x0_0 = x + w * 0.45f + float0 / 2 - width0 / 2;
            float height0 = float0 * getShapeY(child0);
            height0 = height0 > h0 ? h0 : height0;
            float y0_0 = y + h * 0.25f + float0 / 2 - height0 / 2;
            child0.setBoundsByLayout(x0_0, y0_0, width0, height0);

            minX = Math.min(x0_0, minX);
            maxX = Math.max(x0_0 + width0, maxX);
            minY = Math.min(y0_0, minY);
            maxY = Math.max(y0_0 + height0, maxY);

            ISolidObject[] children0 = child0.getEmployeeObjects();
            if (children0 != null && children0.length > 0) {
                ISolidObject child0_len0_0 = children0[children0.length - 1];

                float float1 = w * 0.676f;
                float width1 = float1 * getShapeX(child0_len0_0);
                width1 = width1 > w0 ? w0 : width1;
                float x1_0 = x + w * 0.807f - width1 / 2;
                float height1 = float1 * getShapeY(child0_len0_0);
                height1 = height1 > h0 ? h0 : height1;
                float y1_0 = y + h * 0.498f - height1 / 2;
                child0_len0_0.setBoundsByLayout(x1_0, y1_0, width1, height1);

                minX = Math.min(x1_0, minX);
                maxX = Math.max(x1_0 + width1, maxX);
                minY = Math.min(y1_0, minY);
                maxY = Math.max(y1_0 + height1, maxY);
            }

            if (children0 != null && children0.length > 1) {
                ISolidObject child0_len0_1 = children0[0];

                float float2 = w * 0.35f;
                float width2 = float2 * getShapeX(child0_len0_1);
                width2 = width2 > w0 ? w0 : width2;
                float x2_1 = x + w * 0.38f + float2 / 2 - width2 / 2;
                float height2 = 0.6f * float2 * getShapeY(child0_len0_1);
                height2 = height2 > h0 ? h0 : height2;
                float y2_1 = y + w * 0.8f - 0.6f * float2 / 2 - height2 / 2;
                child0_len0_1.setBoundsByLayout(x2_1, y2_1, width2, height2);

                minX = Math.min(x2_1, minX);
                maxX = Math.max(x2_1 + width2, maxX);
                minY = Math.min(y2_1, minY);
                maxY = Math.max(y2_1 + height2, maxY);
            }

            // children[1] exists here because count is at least 2 and the array was not shorter.
            ISolidObject child1 = children[1];
            float float3 = w * 0.4f;
            float width3 = float3 * getShapeX(child1);
            width3 = width3 > w0 ? w0 : width3;
            float x3 = x + w * 0.13f + float3 / 2 - width3 / 2;
            float height3 = float3 * getShapeY(child1);
            height3 = height3 > h0 ? h0 : height3;
            float y3 = y + h * 0.12f + float3 / 2 - height3 / 2;
            child1.setBoundsByLayout(x3, y3, width3, height3);

            minX = Math.min(x3, minX);
            maxX = Math.max(x3 + width3, maxX);
            minY = Math.min(y3, minY);
            maxY = Math.max(y3 + height3, maxY);

            ISolidObject[] children1 = child1.getEmployeeObjects();
            if (children1 != null && children1.length > 0) {
                ISolidObject child1_len0_0 = children1[children1.length - 1];

                float float4 = w * 0.512f;
                float width4 = float4 * getShapeX(child1_len0_0);
                width4 = width4 > w0 ? w0 : width4;
                float x4_0 = x + w * 0.316f - width4 / 2;
                float height4 = float4 * getShapeY(child1_len0_0);
                height4 = height4 > h0 ? h0 : height4;
                float y4_0 = y + h * 0.314f - height4 / 2;
                child1_len0_0.setBoundsByLayout(x4_0, y4_0, width4, height4);

                minX = Math.min(x4_0, minX);
                maxX = Math.max(x4_0 + width4, maxX);
                minY = Math.min(y4_0, minY);
                maxY = Math.max(y4_0 + height4, maxY);
            }

            if (children1 != null && children1.length > 1) {
                ISolidObject child1_len0_1 = children1[0];

                float float5 = w * 0.35f;
                float width5 = float5 * getShapeX(child1_len0_1);
                width5 = width5 > w0 ? w0 : width5;
                float x5_1 = x + w * 0.34f + float5 / 2 - width5 / 2;
                float height5 = 0.6f * float5 * getShapeY(child1_len0_1);
                height5 = height5 > h0 ? h0 : height5;
                float y5_1 = y + w * 0.04f + 0.6f * float5 / 2 - height5 / 2;
                child1_len0_1.setBoundsByLayout(x5_1, y5_1, width5, height5);

                minX = Math.min(x5_1, minX);
                maxX = Math.max(x5_1 + width5, maxX);
                minY = Math.min(y5_1, minY);
                maxY = Math.max(y5_1 + height5, maxY);
            }
        } else {
            // This branch runs only when count is 3, because count was clamped to maxChildCount.
            // That guarantees children[2] below.
            ISolidObject child0 = children[0];
            float float0 = w * 0.55f;
            float width0 = float0 * getShapeX(child0);
            width0 = width0 > w0 ? w0 : width0;
            float x0_0 = x + w * 0.45f + float0 / 2 - width0 / 2;
            float height0 = float0 * getShapeY(child0);
            height0 = height0 > h0 ? h0 : height0;
            float y0_0 = y + h * 0.45f + float0 / 2 - height0 / 2;
            child0.setBoundsByLayout(x0_0, y0_0, width0, height0);

            minX = Math.min(x0_0, minX);
            maxX = Math.max(x0_0 + width0, maxX);
            minY = Math.min(y0_0, minY);
            maxY = Math.max(y0_0 + height0, maxY);

            ISolidObject[] children0 = child0.getEmployeeObjects();
            if (children0 != null && children0.length > 0) {
                ISolidObject child0_len0_0 = children0[children0.length - 1];

                float float1 = w * 0.676f;
                float width1 = float1 * getShapeX(child0_len0_0);
                width1 = width1 > w0 ? w0 : width1;
                float x1_0 = x + w * 0.807f - width1 / 2;
                float height1 = float1 * getShapeY(child0_len0_0);
                height1 = height1 > h0 ? h0 : height1;
                float y1_0 = y + h * 0.698f - height1 / 2;
                child0_len0_0.setBoundsByLayout(x1_0, y1_0, width1, height1);

                minX = Math.min(x1_0, minX);
                maxX = Math.max(x1_0 + width1, maxX);
                minY = Math.min(y1_0, minY);
                maxY = Math.max(y1_0 + height1, maxY);
            }

            if (children0 != null && children0.length > 1) {
                ISolidObject child0_len0_1 = children0[0];

                float float2 = w * 0.35f;
                float width2 = float2 * getShapeX(child0_len0_1);
                width2 = width2 > w0 ? w0 : width2;
                float x2_1 = x + w * 0.38f + float2 / 2 - width2 / 2;
                float height2 = 0.6f * float2 * getShapeY(child0_len0_1);
                height2 = height2 > h0 ? h0 : height2;
                float y2_1 = y + h - 0.6f * float2 / 2 - height2 / 2;
                child0_len0_1.setBoundsByLayout(x2_1, y2_1, width2, height2);

                minX = Math.min(x2_1, minX);
                maxX = Math.max(x2_1 + width2, maxX);
                minY = Math.min(y2_1, minY);
                maxY = Math.max(y2_1 + height2, maxY);
            }

            ISolidObject child1 = children[1];
            float float3 = w * 0.4f;
            float width3 = float3 * getShapeX(child1);
            width3 = width3 > w0 ? w0 : width3;
            float x3 = x + w * 0.13f + float3 / 2 - width3 / 2;
            float height3 = float3 * getShapeY(child1);
            height3 = height3 > h0 ? h0 : height3;
            float y3 = y + h * 0.32f + float3 / 2 - height3 / 2;
            child1.setBoundsByLayout(x3, y3, width3, height3);

            minX = Math.min(x3, minX);
            maxX = Math.max(x3 + width3, maxX);
            minY = Math.min(y3, minY);
            maxY = Math.max(y3 + height3, maxY);

            ISolidObject[] children1 = child1.getEmployeeObjects();
            if (children1 != null && children1.length > 0) {
                ISolidObject child1_len0_0 = children1[children1.length - 1];

                float float4 = w * 0.512f;
                float width4 = float4 * getShapeX(child1_len0_0);
                width4 = width4 > w0 ? w0 : width4;
                float x4_0 = x + w * 0.316f - width4 / 2;
                float height4 = float4 * getShapeY(child1_len0_0);
                height4 = height4 > h0 ? h0 : height4;
                float y4_0 = y + h * 0.514f - height4 / 2;
                child1_len0_0.setBoundsByLayout(x4_0, y4_0, width4, height4);

                minX = Math.min(x4_0, minX);
                maxX = Math.max(x4_0 + width4, maxX);
                minY = Math.min(y4_0, minY);
                maxY = Math.max(y4_0 + height4, maxY);
            }

            if (children1 != null && children1.length > 1) {
                ISolidObject child1_len0_1 = children1[0];

                float float5 = 0.35f * w;
                float width5 = float5 * getShapeX(child1_len0_1);
                width5 = width5 > w0 ? w0 : width5;
                float x5_1 = x + float5 / 2 - width5 / 2;
                float height5 = 0.6f * float5 * getShapeY(child1_len0_1);
                height5 = height5 > h0 ? h0 : height5;
                float y5_1 = y + w * 0.58f + 0.6f * float5 / 2 - height5 / 2;
                child1_len0_1.setBoundsByLayout(x5_1, y5_1, width5, height5);

                minX = Math.min(x5_1, minX);
                maxX = Math.max(x5_1 + width5, maxX);
                minY = Math.min(y5_1, minY);
                maxY = Math.max(y5_1 + height5, maxY);
            }

            // The third employee is centred on fixed points rather than offset by half its base
            // size like the first two.
            ISolidObject child2 = children[2];
            float float6 = w * 0.39f;
            float width6 = float6 * getShapeX(child2);
            width6 = width6 > w0 ? w0 : width6;
            float x6 = x + w * 0.55f - width6 / 2;
            float height6 = float6 * getShapeY(child2);
            height6 = height6 > h0 ? h0 : height6;
            float y6 = y + h * 0.238f - height6 / 2;
            child2.setBoundsByLayout(x6, y6, width6, height6);

            minX = Math.min(x6, minX);
            maxX = Math.max(x6 + width6, maxX);
            minY = Math.min(y6, minY);
            maxY = Math.max(y6 + height6, maxY);

            ISolidObject[] children2 = child2.getEmployeeObjects();
            if (children2 != null && children2.length > 0) {
                ISolidObject child2_len0_0 = children2[children2.length - 1];

                float float7 = w * 0.55f;
                float width7 = float7 * getShapeX(child2_len0_0);
                width7 = width7 > w0 ? w0 : width7;
                float x7_0 = x + w * 0.536f - width7 / 2;
                float height7 = float7 * getShapeY(child2_len0_0);
                height7 = height7 > h0 ? h0 : height7;
                float y7_0 = y + h * 0.228f - height7 / 2;
                child2_len0_0.setBoundsByLayout(x7_0, y7_0, width7, height7);

                minX = Math.min(x7_0, minX);
                maxX = Math.max(x7_0 + width7, maxX);
                minY = Math.min(y7_0, minY);
                maxY = Math.max(y7_0 + height7, maxY);
            }

            if (children2 != null && children2.length > 1) {
                ISolidObject child2_len0_1 = children2[0];

                float float8 = w * 0.35f;
                float width8 = float8 * getShapeX(child2_len0_1);
                width8 = width8 > w0 ? w0 : width8;
                float x8_1 = x + w * 0.65f + float8 / 2 - width8 / 2;
                float height8 = 0.6f * float8 * getShapeY(child2_len0_1);
                height8 = height8 > h0 ? h0 : height8;
                float y8_1 = y + h * 0.13f + 0.6f * float8 / 2 - height8 / 2;
                child2_len0_1.setBoundsByLayout(x8_1, y8_1, width8, height8);

                minX = Math.min(x8_1, minX);
                maxX = Math.max(x8_1 + width8, maxX);
                minY = Math.min(y8_1, minY);
                maxY = Math.max(y8_1 + height8, maxY);
            }
        }

        // 整体居中于外框
        float dx = x0 + w0 / 2f - (maxX + minX) / 2, dy = y0 + h0 / 2f - (maxY + minY) / 2;

        // Each pass reads back the bounds set above and adds the shift. It must therefore run
        // after the positioning branches and apply each shift exactly once.
        for (int i = 0; i < count; ++i) {
            ISolidObject child = children[i];
            child.setBoundsByLayout(child.getX() + dx, child.getY() + dy, child.getWidth(), child.getHeight());
            // Only the third top-level employee gets the -15 rotation and a text scale of 15. The
            // others are explicitly reset to 0, so objects reused from another layout drop earlier
            // values.
            if (i == 2) {
                setObjectRotation(child, -15f);
                ((ShapeObject) child).setTextScale(15f);
            } else {
                setObjectRotation(child, 0f);
                ((ShapeObject) child).setTextScale(0f);
            }

            // 根据索引设置自选图形
            int shapeType = i == 0 ? 732 : 733;
            // The shape type is forced only when it has not been flagged as changed through the
            // mediator and a model exists. Setting the flag afterwards records the change.
            IBaseShape model = child.getShapeByPointer();
            if (!child.isChangeShapeTypeSM() && model != null) {
                if (model.getType() != shapeType) {
                    child.changeType(shapeType);
                    child.setShapeTypeSM(shapeType);
                }
            }

            // Shown employees are unhidden and made selectable, since the layout may reuse
            // previously hidden objects.
            child.setHide(0);
            child.setDrawSelectFlag(true);

            // layoutObjectBounds runs against the host box after the shift. resetContentSize then
            // runs on the final bounds.
            layoutObjectBounds(child, x0, y0, w0, h0, false);
            child.resetContentSize(sm);

            // These are the same two employees placed in the branches above. They were not shifted
            // there, so they receive dx and dy here.
            ISolidObject[] children0 = child.getEmployeeObjects();
            if (children0 != null && children0.length > 0) {
                ISolidObject assistant = children0[children0.length - 1];
                assistant.setBoundsByLayout(assistant.getX() + dx, assistant.getY() + dy,
                        assistant.getWidth(), assistant.getHeight());
                // The assistant's rotation is reset, but its text scale and content size are left
                // as they are.
                setObjectRotation(assistant, 0f);

                shapeType = 741;
                model = assistant.getShapeByPointer();
                if (!assistant.isChangeShapeTypeSM() && model != null) {
                    if (model.getType() != shapeType) {
                        assistant.changeType(shapeType);
                        assistant.setShapeTypeSM(shapeType);
                    }
                }

                assistant.setHide(0);
                assistant.setDrawSelectFlag(true);
                layoutObjectBounds(assistant, x0, y0, w0, h0, false);
            }

            // The first element is handled only when a distinct last element exists, matching the
            // placement rule above.
            if (children0 != null && children0.length > 1) {
                ISolidObject subordinate = children0[0];
                subordinate.setBoundsByLayout(subordinate.getX() + dx, subordinate.getY() + dy,
                        subordinate.getWidth(), subordinate.getHeight());
                // resetContentSize runs right after the shift so content is sized to the moved
                // bounds before layoutObjectBounds.
                subordinate.resetContentSize(sm);
                setObjectRotation(subordinate, 0f);
                ((ShapeObject) subordinate).setTextScale(0f);

                subordinate.setHide(0);
                subordinate.setDrawSelectFlag(true);
                layoutObjectBounds(subordinate, x0, y0, w0, h0, false);
            }
        }
    }

    // ==================== 助手图层布局 ====================

    /**
     * 助手图层布局：前两个员工在布局区域内错位排列，助手居中放置，
     * 其余员工隐藏；没有员工时隐藏助手。
     *
     * @param obj    助手图层对象
     * @param shapes 图形中介者对象
     */
    public static void layoutAssistantRow(ISolidObject obj, IShapeMediator shapes) {
        ISolidObject[] subObjs = obj.getEmployeeObjects();
        ISolidObject[] assObjs = obj.getAssistObjects();

        // With no employees there is nothing to flank the assistant. The first assistant is then
        // shrunk to zero size, hidden and made unselectable, and the method stops.
        if (subObjs == null || subObjs.length == 0) {
            if (assObjs != null && assObjs.length > 0) {
                assObjs[0].setBoundsByLayout(0, 0, 0, 0);
                assObjs[0].setHide(1);
                assObjs[0].setDrawSelectFlag(false);
            }
            return;
        }

        ISolidObject emp1 = subObjs[0];
        // Only the first employee is null-checked. Later slots are used as they are.
        if (emp1 == null) {
            return;
        }

        int cnt = subObjs.length;
        float objX = obj.getX();
        float objY = obj.getY();
        float objW = obj.getWidth();
        float objH = obj.getHeight();

        // 布局区域保持 2.5:1 的宽高比，并在对象内居中
        float layoutWidth = objW;
        float layoutHeight = objH;
        float layoutX = objX;
        float layoutY = objY;
        float ratio = 2.5f;
        if (layoutWidth > layoutHeight * ratio) {
            layoutWidth = layoutHeight * ratio;
            layoutX += (objW - layoutWidth) / 2F;
        } else {
            layoutHeight = layoutWidth / ratio;
            layoutY += (objH - layoutHeight) / 2F;
        }

        // These bounds collect the union of every placed shape. They are used later to centre the
        // whole group in the object.
        float minX = Float.MAX_VALUE;
        float maxX = Float.MIN_VALUE;
        float minY = Float.MAX_VALUE;
        float maxY = Float.MIN_VALUE;

        boolean left2right = obj.isLayoutFromLeftToRight();
        float staffCtrX = 0f;
        float staffCtrY = 0f;
        float x = 0f;
        float y = 0f;
        float width = 0f;
        float height = 0f;

        // In left-to-right order the first employee takes the upper-left slot and the second takes
        // the lower-right slot. Otherwise the order is swapped. With a single employee in
        // right-to-left order, firstEmp stays null and that employee is placed only in the
        // lower-right slot.
        boolean isSwap = left2right;
        ISolidObject firstEmp = null;
        ISolidObject secondEmp = null;
        if (isSwap) {
            firstEmp = subObjs[0];
            if (cnt > 1) {
                secondEmp = subObjs[1];
            }
        } else {
            firstEmp = cnt > 1 ? subObjs[1] : null;
            secondEmp = subObjs[0];
        }

        if (firstEmp != null) {
            // X. 计算第一个 staff 的边界
            ratio = 0.32999998f;
            float ratioX = getShapeX(firstEmp);
            width = layoutWidth * ratio * ratioX;
            // Width and height are clamped to the object size, so a large shape factor cannot grow
            // past the container.
            if (width > objW) {
                width = objW;
            }

            staffCtrX = layoutX + layoutWidth * 0.12f + layoutWidth * ratio / 2F;
            x = staffCtrX - width / 2F;

            staffCtrY = layoutY + layoutHeight * 0.42000002f;
            ratioX = getShapeY(firstEmp);
            height = layoutHeight * 0.49f * ratioX;
            if (height > objH) {
                height = objH;
            }
            y = staffCtrY - height / 2F;

            // These bounds are provisional and relative to the layout area. The centring offset is
            // added later, so the min/max tracking must finish first.
            firstEmp.setBoundsByLayout(x, y, width, height);

            if (x < minX) {
                minX = x;
            }
            if (x + width > maxX) {
                maxX = x + width;
            }
            if (y < minY) {
                minY = y;
            }
            if (y + height > maxY) {
                maxY = y + height;
            }
        }

        if (secondEmp != null) {
            // X. 计算第二个 staff 的边界（右侧）
            ratio = 0.39f;
            float ratioX = getShapeX(secondEmp);
            width = layoutWidth * ratio * ratioX;
            if (width > objW) {
                width = objW;
            }

            staffCtrX = layoutX + layoutWidth * 0.5f + layoutWidth * ratio / 2F;
            x = staffCtrX - width / 2F;

            staffCtrY = layoutY + layoutHeight * 0.58f;
            ratioX = getShapeY(secondEmp);
            height = layoutHeight * 0.49f * ratioX;
            if (height > objH) {
                height = objH;
            }
            y = staffCtrY - height / 2F;

            secondEmp.setBoundsByLayout(x, y, width, height);

            if (x < minX) {
                minX = x;
            }
            if (x + width > maxX) {
                maxX = x + width;
            }
            if (y < minY) {
                minY = y;
            }
            if (y + height > maxY) {
                maxY = y + height;
            }
        }

        // 助手居中放置在布局区域内
        ISolidObject middleEmp = null;

        // The assistant is sized from the full layout area scaled by its shape factors, and it is
        // centred. It therefore overlaps the gap between the two staggered employees.
        if (assObjs != null && assObjs.length > 0) {
            middleEmp = assObjs[0];
            width = layoutWidth * getShapeX(middleEmp);
            if (width > objW) {
                width = objW;
            }

            x = layoutX + layoutWidth / 2F - width / 2F;

            height = layoutHeight * getShapeY(middleEmp);
            if (height > objH) {
                height = objH;
            }
            y = layoutY + layoutHeight / 2F - height / 2F;

            middleEmp.setBoundsByLayout(x, y, width, height);

            if (x < minX) {
                minX = x;
            }
            if (x + width > maxX) {
                maxX = x + width;
            }
            if (y < minY) {
                minY = y;
            }
            if (y + height > maxY) {
                maxY = y + height;
            }
        }

        // 使所有图形的整体包围盒在对象内居中的偏移
        float xOff = objX + objW / 2f - (maxX + minX) / 2f;
        float yOff = objY + objH / 2f - (maxY + minY) / 2f;

        if (firstEmp != null) {
            staffCtrX = xOff;
            staffCtrY = yOff;
            // The offset must be applied before layoutObjectBounds and resetContentSize, because
            // both read the final bounds.
            firstEmp.setBoundsByLayout(firstEmp.getX() + staffCtrX, firstEmp.getY() + staffCtrY, firstEmp.getWidth(), firstEmp.getHeight());
            setObjectRotation(firstEmp, 0F);
            ((ShapeObject) firstEmp).setTextScale(0F);

            firstEmp.setHide(0);
            firstEmp.setDrawSelectFlag(true);

            layoutObjectBounds(firstEmp, objX, objY, objW, objH, false);
            firstEmp.resetContentSize(shapes);
        }
        if (secondEmp != null) {
            staffCtrX = xOff;
            staffCtrY = yOff;
            secondEmp.setBoundsByLayout(secondEmp.getX() + staffCtrX, secondEmp.getY() + staffCtrY, secondEmp.getWidth(), secondEmp.getHeight());
            setObjectRotation(secondEmp, 0F);
            ((ShapeObject) secondEmp).setTextScale(0F);

            secondEmp.setHide(0);
            secondEmp.setDrawSelectFlag(true);

            layoutObjectBounds(secondEmp, objX, objY, objW, objH, false);
            secondEmp.resetContentSize(shapes);
        }
        if (middleEmp != null) {
            staffCtrX = xOff;
            staffCtrY = yOff;
            middleEmp.setBoundsByLayout(middleEmp.getX() + staffCtrX, middleEmp.getY() + staffCtrY, middleEmp.getWidth(), middleEmp.getHeight());
            setObjectRotation(middleEmp, 0F);
            ((ShapeObject) middleEmp).setTextScale(0F);

            // 助手图形统一使用 734 型
            IBaseShape shape = middleEmp.getShapeByPointer();
            // The type is forced only when the user has not changed the shape type and the current
            // type differs. setShapeTypeSM records the forced type alongside it.
            if (!middleEmp.isChangeShapeTypeSM() && shape != null && shape.getType() != 734) {
                middleEmp.changeType(734);
                middleEmp.setShapeTypeSM(734);
            }

            middleEmp.setHide(0);
            middleEmp.setDrawSelectFlag(true);

            layoutObjectBounds(middleEmp, objX, objY, objW, objH, false);
            middleEmp.resetContentSize(shapes);
        }

        //子员工超过两个
        for (int i = 2; i < cnt; i++) {
            ISolidObject em = subObjs[i];
            x = 0F;
            y = 0F;
            em.setBoundsByLayout(x, y, 0f, 0f);
            em.setHide(1);
            em.setDrawSelectFlag(false);
        }
    }

    // ==================== 嵌套员工布局 ====================

    /**
     * 嵌套员工布局：布置前两个子级及各自的第一个子级（孙级），
     * 整体居中后，超过两个的子级隐藏。
     *
     * @param obj    图层对象
     * @param shapes 图形中介者对象
     */
    public static void layoutNestedEmployees(ISolidObject obj, IShapeMediator shapes) {
        ISolidObject[] subObjs = obj.getEmployeeObjects();

        if (subObjs == null || subObjs.length == 0 || subObjs[0] == null) {
            return;
        }

        int cnt = subObjs.length;

        // Every child is marked with layout type 2 before placement.
        setLayoutType(subObjs, 2);

        float objX = obj.getX();
        float objY = obj.getY();
        float objW = obj.getWidth();
        float objH = obj.getHeight();
        boolean left2right = obj.isLayoutFromLeftToRight();

        float minX = Float.MAX_VALUE;
        float maxX = Float.MIN_VALUE;
        float minY = Float.MAX_VALUE;
        float maxY = Float.MIN_VALUE;

        // A single child and its first grandchild use the full container height. With two or more
        // children, each pair gets 0.48 of the height, and the lower pair starts at 0.52, leaving
        // a 0.04 gap.
        if (cnt == 1) {
            // 单个子级：子级与孙级占满容器高度
            ISolidObject emp1 = subObjs[0];

            // 参考宽度，容器高度不够时按高度反推
            float layoutWidth = objW;
            // 0.33 * 0.75 = 0.2475. When that share of the width exceeds the available height, the
            // reference width is derived back from the height. For example, objH = 99 gives
            // layoutWidth = 400, because 400 * 0.2475 = 99.
            if (layoutWidth * 0.33f * 0.75f > objH) {
                layoutWidth = objH / 0.2475f;
            }

            float emp1AreaWidth = layoutWidth * 0.56f;
            float emp1Width = emp1AreaWidth * getShapeX(emp1);
            if (emp1Width > objW) {
                emp1Width = objW;
            }
            // In left-to-right order the child sits to the right of the 0.33-wide grandchild
            // column, offset by a factor of 1.03. Otherwise it starts 0.1 in and the grandchild
            // column moves to the right, at 0.67.
            float emp1X = left2right ? objX + layoutWidth * 0.33f * 1.03f + emp1AreaWidth / 2F - emp1Width / 2F
                    : objX + layoutWidth * 0.1f + emp1AreaWidth / 2F - emp1Width / 2F;
            float emp1AreaHeight = objH;
            float emp1Height = emp1AreaHeight * getShapeY(emp1);
            if (emp1Height > objH) {
                emp1Height = objH;
            }
            float emp1Y = objY + emp1AreaHeight / 2F - emp1Height / 2F;
            emp1.setBoundsByLayout(emp1X, emp1Y, emp1Width, emp1Height);

            if (emp1X < minX) {
                minX = emp1X;
            }
            if (emp1X + emp1Width > maxX) {
                maxX = emp1X + emp1Width;
            }
            if (emp1Y < minY) {
                minY = emp1Y;
            }
            if (emp1Y + emp1Height > maxY) {
                maxY = emp1Y + emp1Height;
            }

            // 孙级
            ISolidObject[] em1SubObjs = emp1.getEmployeeObjects();
            // Only the first grandchild is placed. Any other grandchildren are left untouched by
            // this method.
            if (em1SubObjs != null && em1SubObjs.length > 0) {
                ISolidObject grandChild = em1SubObjs[0];
                float grandAreaWidth = layoutWidth * 0.33f;
                float grandWidth = grandAreaWidth * getShapeX(grandChild);
                if (grandWidth > objW) {
                    grandWidth = objW;
                }
                float grandX = left2right ? objX + grandAreaWidth / 2F - grandWidth / 2F
                        : objX + layoutWidth * 0.67f + grandAreaWidth / 2F - grandWidth / 2F;
                float grandAreaHeight = objH;
                float grandHeight = grandAreaHeight * getShapeY(grandChild);
                if (grandHeight > objH) {
                    grandHeight = objH;
                }
                float grandY = objY + grandAreaHeight / 2F - grandHeight / 2F;
                grandChild.setBoundsByLayout(grandX, grandY, grandWidth, grandHeight);

                if (grandX < minX) {
                    minX = grandX;
                }
                if (grandX + grandWidth > maxX) {
                    maxX = grandX + grandWidth;
                }
                if (grandY < minY) {
                    minY = grandY;
                }
                if (grandY + grandHeight > maxY) {
                    maxY = grandY + grandHeight;
                }
            }
        } else {
            // 两个或更多子级：第一个在上半部分，第二个在下半部分
            ISolidObject emp1 = subObjs[0];

            // 参考宽度，半高不够时按高度反推
            float layoutWidth = objW;
            // This is the same back-calculation as for a single child, but against 0.48 of the
            // height. For example, objH = 100 gives 48 / 0.2475 ≈ 193.9.
            if (layoutWidth * 0.33f * 0.75f > objH * 0.48f) {
                layoutWidth = objH * 0.48f / 0.2475f;
            }

            float emp1AreaWidth = layoutWidth * 0.56f;
            float emp1Width = emp1AreaWidth * getShapeX(emp1);
            if (emp1Width > objW) {
                emp1Width = objW;
            }
            float emp1X = left2right ? objX + layoutWidth * 0.33f * 1.03f + emp1AreaWidth / 2F - emp1Width / 2F
                    : objX + layoutWidth * 0.1f + emp1AreaWidth / 2F - emp1Width / 2F;
            float emp1AreaHeight = objH * 0.48f;
            float emp1Height = emp1AreaHeight * getShapeY(emp1);
            if (emp1Height > objH) {
                emp1Height = objH;
            }
            float emp1Y = objY + emp1AreaHeight / 2F - emp1Height / 2F;
            emp1.setBoundsByLayout(emp1X, emp1Y, emp1Width, emp1Height);

            if (emp1X < minX) {
                minX = emp1X;
            }
            if (emp1X + emp1Width > maxX) {
                maxX = emp1X + emp1Width;
            }
            if (emp1Y < minY) {
                minY = emp1Y;
            }
            if (emp1Y + emp1Height > maxY) {
                maxY = emp1Y + emp1Height;
            }

            // emp1 的孙级
            ISolidObject[] em1SubObjs = emp1.getEmployeeObjects();
            if (em1SubObjs != null && em1SubObjs.length > 0) {
                ISolidObject grandChild = em1SubObjs[0];
                float grandAreaWidth = layoutWidth * 0.33f;
                float grandWidth = grandAreaWidth * getShapeX(grandChild);
                if (grandWidth > objW) {
                    grandWidth = objW;
                }
                float grandX = left2right ? objX + grandAreaWidth / 2F - grandWidth / 2F
                        : objX + layoutWidth * 0.67f + grandAreaWidth / 2F - grandWidth / 2F;
                float grandAreaHeight = objH * 0.48f;
                float grandHeight = grandAreaHeight * getShapeY(grandChild);
                if (grandHeight > objH) {
                    grandHeight = objH;
                }
                float grandY = objY + grandAreaHeight / 2F - grandHeight / 2F;
                grandChild.setBoundsByLayout(grandX, grandY, grandWidth, grandHeight);

                if (grandX < minX) {
                    minX = grandX;
                }
                if (grandX + grandWidth > maxX) {
                    maxX = grandX + grandWidth;
                }
                if (grandY < minY) {
                    minY = grandY;
                }
                if (grandY + grandHeight > maxY) {
                    maxY = grandY + grandHeight;
                }
            }

            // 布局 emp2（下半部分，从 0.52 高度处开始）
            ISolidObject emp2 = subObjs[1];
            float emp2AreaWidth = layoutWidth * 0.56f;
            float emp2Width = emp2AreaWidth * getShapeX(emp2);
            if (emp2Width > objW) {
                emp2Width = objW;
            }
            // The second child is pushed further right, with a factor of 1.33, than the first,
            // which uses 1.03. This makes the two rows stagger.
            float emp2X = left2right ? objX + layoutWidth * 0.33f * 1.33f + emp2AreaWidth / 2F - emp2Width / 2F
                    : objX + emp2AreaWidth / 2F - emp2Width / 2F;
            float emp2AreaHeight = objH * 0.48f;
            float emp2Height = emp2AreaHeight * getShapeY(emp2);
            if (emp2Height > objH) {
                emp2Height = objH;
            }
            float emp2Y = objY + objH * 0.52f + emp2AreaHeight / 2F - emp2Height / 2F;
            emp2.setBoundsByLayout(emp2X, emp2Y, emp2Width, emp2Height);

            if (emp2X < minX) {
                minX = emp2X;
            }
            if (emp2X + emp2Width > maxX) {
                maxX = emp2X + emp2Width;
            }
            if (emp2Y < minY) {
                minY = emp2Y;
            }
            if (emp2Y + emp2Height > maxY) {
                maxY = emp2Y + emp2Height;
            }

            // emp2 的孙级
            ISolidObject[] em2SubObjs = emp2.getEmployeeObjects();
            if (em2SubObjs != null && em2SubObjs.length > 0) {
                ISolidObject grandChild = em2SubObjs[0];
                float grandAreaWidth = layoutWidth * 0.33f;
                float grandWidth = grandAreaWidth * getShapeX(grandChild);
                if (grandWidth > objW) {
                    grandWidth = objW;
                }
                // The second grandchild is inset by 0.3 of its column in left-to-right order, or
                // placed at 0.57 otherwise, matching the staggered second child.
                float grandX = left2right ? objX + grandAreaWidth * 0.3f + grandAreaWidth / 2F - grandWidth / 2F
                        : objX + layoutWidth * 0.57f + grandAreaWidth / 2F - grandWidth / 2F;
                float grandAreaHeight = objH * 0.48f;
                float grandHeight = grandAreaHeight * getShapeY(grandChild);
                if (grandHeight > objH) {
                    grandHeight = objH;
                }
                float grandY = objY + objH * 0.52f + grandAreaHeight / 2F - grandHeight / 2F;
                grandChild.setBoundsByLayout(grandX, grandY, grandWidth, grandHeight);

                if (grandX < minX) {
                    minX = grandX;
                }
                if (grandX + grandWidth > maxX) {
                    maxX = grandX + grandWidth;
                }
                if (grandY < minY) {
                    minY = grandY;
                }
                if (grandY + grandHeight > maxY) {
                    maxY = grandY + grandHeight;
                }
            }
        }

        // ========== 居中处理 ==========
        float xOff = objX + objW / 2f - (maxX + minX) / 2f;
        float yOff = objY + objH / 2f - (maxY + minY) / 2f;

        // 重新设置所有子级的位置，应用居中偏移
        for (int i = 0; i < cnt; i++) {
            ISolidObject em = subObjs[i];

            if (i > 1) {
                // 超过两个子级的隐藏
                em.setBoundsByLayout(0, 0, 0, 0);
                em.setHide(1);
                em.setDrawSelectFlag(false);
            } else {
                // X. 矫正坐标原点
                em.setBoundsByLayout(em.getX() + xOff, em.getY() + yOff, em.getWidth(), em.getHeight());

                setObjectRotation(em, 0F);
                ((ShapeObject) em).setTextScale(0F);

                em.setHide(0);
                em.setDrawSelectFlag(true);

                layoutObjectBounds(em, objX, objY, objW, objH, false);
                em.resetContentSize(shapes);

                // 孙级同样应用居中偏移
                ISolidObject[] sub2Objs = em.getEmployeeObjects();
                if (sub2Objs != null && sub2Objs.length > 0) {
                    ISolidObject grandChild = sub2Objs[0];
                    grandChild.setBoundsByLayout(grandChild.getX() + xOff, grandChild.getY() + yOff, grandChild.getWidth(), grandChild.getHeight());

                    setObjectRotation(grandChild, 0F);
                    // 第一个子级的孙级使用 68 型，第二个使用 67 型
                    int grandChildType = (i == 0) ? 68 : 67;
                    IBaseShape grandChildShape = grandChild.getShapeByPointer();
                    if (!grandChild.isChangeShapeTypeSM() && grandChildShape != null && grandChildShape.getType() != grandChildType) {
                        grandChild.changeType(grandChildType);
                        grandChild.setShapeTypeSM(grandChildType);
                    }

                    grandChild.setHide(0);
                    grandChild.setDrawSelectFlag(true);
                }
            }
        }
    }

    // ==================== 径向发散布局 ====================

    /**
     * 径向发散布局：子级沿圆周排列，再按各自的旋转角度设置文本方向。
     *
     * @param obj    发散图层对象
     * @param shapes 图形中介者对象
     */
    public static void layoutRadialSpread(ISolidObject obj, IShapeMediator shapes) {
        ISolidObject[] gens = obj.getEmployeeObjects();

        if (gens == null || gens.length == 0 || gens[0] == null) {
            return;
        }

        int gensLen = gens.length;
        boolean left2right = obj.isLayoutFromLeftToRight();

        // 起始 rotation
        float defaultRot = 0f;
        // Two children start at 270 degrees in left-to-right order and at 90 otherwise. Any other
        // count starts at 0.
        if (gensLen == 2) {
            defaultRot = left2right ? 270 : 90;
        }
        // The sign of the full turn sets the direction around the circle. The last argument gives
        // the angle per child; for example, 4 children give 90, or -90 in right-to-left order.
        float step = left2right ? 360 : -360;

        // 准备 shp[] 和 A[] 供 layoutRadial 使用
        float[] shp = new float[gensLen * 2];
        float[] A = new float[gensLen * 2];
        boolean hasDirectSize = false;

        for (int i = 0; i < gensLen; i++) {
            ISolidObject child = gens[i];

            shp[i * 2] = getShapeX(child);
            shp[i * 2 + 1] = getShapeY(child);

            // 先检查子级形状是否有直接存储的宽度/高度
            float directWidth = getShapeWidth(child);
            float directHeight = getShapeHeight(child);

            // A child with any non-zero stored width or height supplies that size as is. If any
            // child does, the whole call passes flag 1 to layoutRadial, even when other slots hold
            // ratios.
            if (directWidth != 0 || directHeight != 0) {
                A[i * 2] = directWidth;       // 宽度
                A[i * 2 + 1] = directHeight;  // 高度
                hasDirectSize = true;
            } else {
                // 否则按 [heightRatio, widthRatio] 存储
                A[i * 2] = getHeightRatio(child);

                A[i * 2 + 1] = getWidthRatio(child);
            }
        }

        int scale = 1;
        float childScale = 1f;

        // 按子级个数选取的布局系数
        float layoutScale = 0.1f;

        if (gensLen == 2) {
            layoutScale = 0.07f;
        } else if (gensLen == 3) {
            layoutScale = 0.15f;
        } else if (gensLen == 4) {
            layoutScale = 0.05f;
        } else if (gensLen == 5) {
            layoutScale = 0.05f;
        } else if (gensLen == 6) {
            layoutScale = 0.05f;
        } else if (gensLen == 7) {
            layoutScale = 0.19f;
        } else if (gensLen == 8) {
            layoutScale = 0.08f;
        }

        layoutRadial(obj, shp, A, hasDirectSize ? 1 : 0, scale, defaultRot, step, layoutScale, gens, childScale, step / gensLen);

        // 按子级的旋转角度设置文本方向
        for (int i = 0; i < gensLen; i++) {
            ISolidObject child = gens[i];
            float angle = child.getRotateAngle();

            // 归一化角度到 0-360 范围
            if (angle < 0) {
                angle += 360;
            }

            // The text direction is chosen by 90-degree sectors centred on 0, 90, 180 and 270. A
            // child rotated about 90 degrees gets -90, which counter-rotates its text.
            if (angle >= 0 && angle < 45) {
                ((ShapeObject) child).setTextScale(0);
            } else if (angle >= 45 && angle < 135) {
                ((ShapeObject) child).setTextScale(-90);
            } else if (angle >= 135 && angle < 225) {
                ((ShapeObject) child).setTextScale(180);
            } else if (angle >= 225 && angle < 315) {
                ((ShapeObject) child).setTextScale(90);
            } else {
                ((ShapeObject) child).setTextScale(0);
            }

            // Content size is reset after the text direction is set, so the new direction is taken
            // into account.
            child.resetContentSize(shapes);

            child.setHide(0);
            child.setDrawSelectFlag(true);

        }
    }

    /**
     * 径向发散布局（备选版本），布局系数不同，文本方向按归一化角度确定。
     *
     * @param obj    发散图层对象
     * @param shapes 图形中介者对象
     */
    public static void layoutRadialSpreadAlt(ISolidObject obj, IShapeMediator shapes) {
        ISolidObject[] gens = obj.getEmployeeObjects();

        if (gens == null || gens.length == 0 || gens[0] == null) {
            return;
        }

        int gensLen = gens.length;
        boolean left2right = obj.isLayoutFromLeftToRight();

        // 起始 rotation
        float defaultRot = 0f;
        if (gensLen == 2) {
            defaultRot = left2right ? 270 : 90;
        }
        float step = left2right ? 360 : -360;

        // 准备 shp[] 和 A[] 供 layoutRadial 使用
        float[] shp = new float[gensLen * 2];
        float[] A = new float[gensLen * 2];
        boolean hasDirectSize = false;

        for (int i = 0; i < gensLen; i++) {
            ISolidObject child = gens[i];

            shp[i * 2] = getShapeX(child);
            shp[i * 2 + 1] = getShapeY(child);

            // 先检查子级形状是否有直接存储的宽度/高度
            float directWidth = getShapeWidth(child);
            float directHeight = getShapeHeight(child);

            if (directWidth != 0 || directHeight != 0) {
                A[i * 2] = directWidth;       // 宽度
                A[i * 2 + 1] = directHeight;  // 高度
                hasDirectSize = true;
            } else {
                // 否则按 [heightRatio, widthRatio] 存储
                A[i * 2] = getHeightRatio(child);

                A[i * 2 + 1] = getWidthRatio(child);
            }
        }

        int scale = 1;
        float childScale = 1f;

        // 按子级个数选取的布局系数
        float layoutScale;

        // This version's coefficients become zero or negative from five children onward. Counts
        // above 8 fall through to -0.05.
        if (gensLen == 2) {
            layoutScale = 0.1f;
        } else if (gensLen == 3) {
            layoutScale = 0.15f;
        } else if (gensLen == 4) {
            layoutScale = 0.05f;
        } else if (gensLen == 5) {
            layoutScale = 0.0F;
        } else if (gensLen == 6) {
            layoutScale = -0.04f;
        } else if (gensLen == 7) {
            layoutScale = -0.07f;
        } else if (gensLen == 8) {
            layoutScale = -0.01f;
        } else {
            layoutScale = -0.05f;
        }

        layoutRadial(obj, shp, A, hasDirectSize ? 1 : 0, scale, defaultRot, step, layoutScale, gens, childScale, step / gensLen);

        // 按子级的角度设置文本方向
        for (int i = 0; i < gensLen; i++) {
            ISolidObject child = gens[i];
            // The angle is read from the shape's normalized angle rather than its raw rotation
            // angle. The same sector rules are then applied to it.
            float angle = ((ShapeObject) child).getNormalizedAngle();

            // 归一化角度到 0-360 范围
            if (angle < 0) {
                angle += 360;
            }

            if (angle >= 0 && angle < 45) {
                ((ShapeObject) child).setTextScale(0);
            } else if (angle >= 45 && angle < 135) {
                ((ShapeObject) child).setTextScale(-90);
            } else if (angle >= 135 && angle < 225) {
                ((ShapeObject) child).setTextScale(180);
            } else if (angle >= 225 && angle < 315) {
                ((ShapeObject) child).setTextScale(90);
            } else {
                ((ShapeObject) child).setTextScale(0);
            }
            child.setHide(0);
            child.setDrawSelectFlag(true);

            child.resetContentSize(shapes);
        }
    }

    /**
     * 布局环形。
     *
     * @param object 布局的数据
     */
    static public void layoutRing(ISolidObject object, IShapeMediator shapeMediator) {
        ISolidObject[] employees = object.getEmployeeObjects();

        // Only the first slot is checked for null; later null entries in the ring loop below would
        // throw, while layoutArc skips them in its helper pass.
        if (employees == null || employees.length == 0 || employees[0] == null) {
            return;
        }

        int nEmployees = employees.length;
        float degree;   // 起始角度

        boolean isLeft2Right = object.isLayoutFromLeftToRight();

        // 助手们的初始角度。
        degree = nEmployees > 2 ? 0 : (isLeft2Right ? -90 : 90);
        float angleSweep = isLeft2Right ? 360 : -360;

        // Two floats per employee, interleaved as x,y in points and as w,h or ratio pair in sizes,
        // so entry i sits at index i*2 and i*2+1.
        float[] points = new float[nEmployees * 2];
        float[] sizes = new float[nEmployees * 2];
        int arrange = 0;

        float count;
        // 1．取得助手们的布局参数。
        for (int i = 0; i < nEmployees; ++i) {
            ISolidObject employee = employees[i];

            points[i * 2] = getShapeX(employee);
            points[i * 2 + 1] = getShapeY(employee);

            float width = getShapeWidth(employee);
            float height = getShapeHeight(employee);
            if (width != 0f || height != 0f) {
                sizes[i * 2] = width;
                sizes[i * 2 + 1] = height;
                // Set to 1 as soon as any employee has a nonzero shape width or height; otherwise
                // the ratio pair is stored instead, with height ratio first and width ratio
                // second.
                arrange = 1;
            } else {
                sizes[i * 2] = getHeightRatio(employee);
                sizes[i * 2 + 1] = getWidthRatio(employee);
            }
        }

        // 2．调用layoutRadial布局算法进行布局。
        layoutRadial(
                object, points, sizes, arrange, 0,
                degree, angleSweep, 0.5f, employees, 1.0f, angleSweep / nEmployees
        );

        // 3．计算副手的位置，并设置助手。
        for (int i = 0; i < nEmployees; ++i) {
            ISolidObject helper, employee = employees[i];

            ISolidObject[] employees2 = employee.getEmployeeObjects();
            if (employees2 != null && employees2.length > 0) {
                helper = employees2[0];
            } else {
                helper = null;
            }

            if (helper != null) {
                // 如果总数组中只有一个助手，则将副手的边界置零并隐藏副手。
                if (nEmployees == 1) {
                    helper.setBoundsByLayout(0, 0, 0, 0);
                    helper.setHide(1);
                    helper.setDrawSelectFlag(false);
                } else {
                    ISolidObject left = employee;
                    ISolidObject right = i < nEmployees - 1 ? employees[i + 1] : employees[0];

                    // Divides by getShapeX(left); a zero value gives an infinite or NaN ratio that
                    // is passed on unchecked.
                    float ratio = left.getWidth() / getShapeX(left);
                    float power = 0.25f;
                    float sector = 1.35f;
                    float textPara1 = 0.22f;
                    float textPara2 = 0.25f;

                    // Reuses the first slots of points and sizes as scratch space for the helper,
                    // overwriting employee 0's layout values after layoutRadial has used them.
                    points[0] = getShapeX(helper);
                    points[1] = getShapeY(helper);
                    sizes[0] = getShapeWidth(helper);
                    sizes[1] = getShapeHeight(helper);

                    float angleMax = 0.8f;
                    float gapMax = 0.4f;
                    float gapLow = 0.015f;
                    float gapSize = 0.015f;

                    // 针对不同的情况采用不同的连接方法。
                    if (nEmployees == 2) {
                        // With exactly two employees, right is the other employee, so the helper
                        // is placed between the two using bounds narrowed to 80% of each width.
                        float leftX = left.getX(), leftY = left.getY(), leftW = left.getWidth(), leftH = left.getHeight();
                        float rightX = right.getX(), rightY = right.getY(), rightW = right.getWidth(), rightH = right.getHeight();
                        if (i == 0) {
                            // For i == 0 the vertical start is lifted by eleven twelfths of the
                            // derived height, while the other pair starts at the centre line, so
                            // the two helpers fall on opposite sides.
                            layoutTwoObjects(
                                    object,
                                    helper,
                                    leftX + leftW / 2f - leftW * 0.8f / 2f, leftY + leftH / 2f - (leftH / points[1]) * 11 / 12f, leftW * 0.8f, (leftH / points[1]),
                                    rightX + rightW / 2f - rightW * 0.8f / 2f, rightY + rightH / 2f - (rightH / points[3]) * 11 / 12f, rightW * 0.8f, (rightH / points[3]),
                                    points, sizes,
                                    ratio, angleMax, gapMax, gapLow, gapSize, true
                            );
                        } else {
                            layoutTwoObjects(
                                    object,
                                    helper,
                                    leftX + leftW / 2f - leftW * 0.8f / 2f, leftY + leftH / 2f, leftW * 0.8f, (leftH / points[1]),
                                    rightX + rightW / 2f - rightW * 0.8f / 2f, rightY + rightH / 2f, rightW * 0.8f, (rightH / points[3]),
                                    points, sizes,
                                    ratio, angleMax, gapMax, gapLow, gapSize, true
                            );
                        }
                    } else {
                        layoutConnected(
                                object,
                                helper,
                                left, right,
                                points, sizes,
                                ratio, power, sector, textPara1, textPara2, true
                        );
                    }

                    // 根据旋转角度决定文本框文本的旋转角度。
                    count = helper.getRotateAngle();
                    // Normalises a negative rotation into 0..360, e.g. -30 becomes 330, so the
                    // quadrant checks below cover every angle once.
                    if (count < 0) {
                        count += 360;
                    }

                    // Each 90 degree band centred on 0, 90, 180 and 270 maps to a fixed text
                    // rotation, so text stays upright whatever angle the helper is drawn at.
                    if (count >= 0 && count < 45) {
                        ((ShapeObject) helper).setTextScale(0);
                    } else if (count >= 45 && count < 135) {
                        ((ShapeObject) helper).setTextScale(-90);
                    } else if (count >= 135 && count < 225) {
                        ((ShapeObject) helper).setTextScale(180);
                    } else if (count >= 225 && count < 315) {
                        ((ShapeObject) helper).setTextScale(90);
                    } else {
                        ((ShapeObject) helper).setTextScale(0);
                    }

                    helper.setHide(0);
                    helper.setDrawSelectFlag(true);
                }
            }

            // 旋转角度归零
            setObjectRotation(employee, 0);
            ((ShapeObject) employee).setTextScale(0);
            // Rotation and text scale are reset before the content size is recomputed, so the size
            // is worked out for an unrotated shape.
            employee.resetContentSize(shapeMediator);
            employee.setHide(0);
            employee.setDrawSelectFlag(true);
        }
    }

    public static void layoutArc(ISolidObject object, IShapeMediator shapeMediator) {
        ISolidObject[] employees = object.getEmployeeObjects();

        if (employees == null || employees.length == 0 || employees[0] == null) {
            return;
        }

        int nEmployees = employees.length;

        // 弧形在总布局中的布局左、上、宽、高
        float left = object.getX();
        float top = object.getY();
        float width = object.getWidth();
        float height = object.getHeight();

        float degree;         // 起始角度
        boolean isLeft2Right = object.isLayoutFromLeftToRight();

        // 助手们的初始角度。
        degree = nEmployees > 2 ? (isLeft2Right ? 180 / nEmployees : -180 / nEmployees) : (isLeft2Right ? 90 : -90);
        float angleSweep = isLeft2Right ? 360f : -360f;

        float[][] centers = new float[nEmployees][4];   // 每个助手的两个连接端点
        float radius;

        // 1．布局助手们，并求出连接端点。
        if (nEmployees == 2) {
            float radius2 = height / 2;
            // Caps the radius so that 2.64 radii fit in the width, e.g. width 100 and height 80
            // give radius2 = 100 / 2.64, about 37.9, not 40.
            if (width - radius2 * 2.64f < 0) {
                radius2 = width / 2.64f;
            }

            float radius3 = radius2;

            float centerX = left + width / 2f;
            float centerY = top + height / 2.0f;

            radius = radius2 * 0.82f;

            for (int i = 0; i < nEmployees; i++) {
                float angle = isLeft2Right ? 180 * i : 180 * (1 - i);
                // Every employee is placed with the ratios of employees[0], so both share the same
                // size and the same angle offset.
                float heightRatio = getHeightRatio(employees[0]);
                float angleOffset = getWidthRatio(employees[0]) / 5.0f * 180.0f;
                float x = (float) (centerX + radius * heightRatio * Math.cos((angle + angleOffset) / 180.0f * Math.PI));
                float y = (float) (centerY + radius * heightRatio * Math.sin((angle + angleOffset) / 180.0f * Math.PI));
                float w = radius2 * getShapeX(employees[0]);
                float h = radius3 * getShapeY(employees[0]);
                float boundW = w < width ? w : width;
                float boundH = h < height ? h : height;
                // A null second employee is skipped here, but the endpoint code below still reads
                // employees[1] without a check.
                if (employees[i] != null) {
                    employees[i].setBoundsByLayout(x - boundW / 2.0f, y - boundH / 2.0f, boundW, boundH);
                }
            }

            int i = 0;
            if (isLeft2Right) {
                // Each arc endpoint pair is the bottom and the top of the shape at 40% or 60% of
                // its width, mirrored when the layout runs right to left.
                centers[i][0] = employees[i].getX() + employees[i].getWidth() * 0.4f;
                centers[i][1] = employees[i].getY() + employees[i].getHeight();
                centers[i][2] = employees[i].getX() + employees[i].getWidth() * 0.4f;
                centers[i][3] = employees[i].getY();

                i++;
                centers[i][0] = employees[i].getX() + employees[i].getWidth() * 0.6f;
                centers[i][1] = employees[i].getY();
                centers[i][2] = employees[i].getX() + employees[i].getWidth() * 0.6f;
                centers[i][3] = employees[i].getY() + employees[i].getHeight();
            } else {
                centers[i][0] = employees[i].getX() + employees[i].getWidth() * 0.6f;
                centers[i][1] = employees[i].getY() + employees[i].getHeight();
                centers[i][2] = employees[i].getX() + employees[i].getWidth() * 0.6f;
                centers[i][3] = employees[i].getY();

                i++;
                centers[i][0] = employees[i].getX() + employees[i].getWidth() * 0.4f;
                centers[i][1] = employees[i].getY();
                centers[i][2] = employees[i].getX() + employees[i].getWidth() * 0.4f;
                centers[i][3] = employees[i].getY() + employees[i].getHeight();
            }
        } else {
            radius = layoutRing(
                    object,
                    degree,
                    angleSweep,
                    1.5f,
                    employees,
                    1.0f,
                    nEmployees > 3,
                    centers
            );
        }

        // Endpoint pairs that sit no farther than this radius from their midpoint are joined with
        // an arc of this radius; pairs farther apart use the midpoint as centre.
        float radiusSquare = radius * radius;

        float[] vector = new float[2];      // 弧的两个端点确定的向量
        float[] mid = new float[2];         // 两端点的中点
        float[] center = new float[2];      // 所连弧的圆心
        float[] ptA = new float[2];         // 弧的其中一个端点
        float[] ptB = new float[2];         // 弧的另一个端点

        // 如果总数组中只有一个助手，则将副手的边界置零并隐藏副手。
        if (nEmployees == 1) {
            // With one employee there is no neighbour to connect to, so its helper is hidden with
            // zero bounds and the method ends early.
            ISolidObject helper, employee = employees[0];

            ISolidObject[] helpers = employee.getEmployeeObjects();
            if (helpers != null && helpers.length > 0) {
                helper = helpers[0];
            } else {
                helper = null;
            }

            if (helper != null) {
                helper.setBoundsByLayout(0, 0, 0, 0);
                helper.setHide(1);
                helper.setDrawSelectFlag(false);
            }
            setObjectRotation(employee, 0);
            ((ShapeObject) employee).setTextScale(0);
            employee.setHide(0);
            employee.setDrawSelectFlag(true);
            employee.resetContentSize(shapeMediator);
            return;
        }

        // 2．副手的位置布局。
        for (int i = 0; i < nEmployees; ++i) {
            ISolidObject employee = employees[i];
            if (employee == null)
                continue;

            ISolidObject helper;
            ISolidObject[] employees2 = employee.getEmployeeObjects();
            if (employees2 != null && employees2.length > 0) {
                helper = employees2[0];
            } else {
                helper = null;
            }

            if (helper != null) {
                ptA[0] = centers[i][2];
                ptA[1] = centers[i][3];
                // Wraps the last employee to the first, so the helpers close the ring: each arc
                // runs from employee i's second endpoint to the next employee's first endpoint.
                ptB[0] = i < nEmployees - 1 ? centers[i + 1][0] : centers[0][0];
                ptB[1] = i < nEmployees - 1 ? centers[i + 1][1] : centers[0][1];

                // 求两交点a，b构成的向量。
                vector[0] = ptB[0] - ptA[0];
                vector[1] = ptB[1] - ptA[1];

                // 求中点。
                mid[0] = (ptB[0] + ptA[0]) / 2f;
                mid[1] = (ptB[1] + ptA[1]) / 2f;

                // 端点到中点距离的平方。
                float distanceSquare = ((ptA[0] - mid[0]) * (ptA[0] - mid[0]) + (ptA[1] - mid[1]) * (ptA[1] - mid[1]));

                float radiusPost;
                // When half the chord is at least the radius, an arc of the given radius cannot
                // reach both ends, so the chord's midpoint becomes the centre and half the chord
                // becomes the radius.
                if (distanceSquare >= radiusSquare) {
                    center[0] = mid[0];
                    center[1] = mid[1];
                    radiusPost = (float) Math.sqrt(distanceSquare);
                } else {
                    // 圆心在两端点连线的中垂线上。
                    radiusPost = radius;
                    // Distance from the chord's midpoint to the centre along the perpendicular
                    // bisector: sqrt(r^2 - d^2); e.g. r = 5 and d = 3 give 4.
                    float offset = (float) Math.sqrt(radiusSquare - distanceSquare);
                    // The result of distance() is used as an angle in degrees for the sin and cos
                    // below.
                    float angle = (float) distance(ptA[0], ptA[1], ptB[0], ptB[1]);

                    // The sign chosen picks which side of the chord the centre lies on; it flips
                    // with the direction and again between the two-employee and ring cases.
                    if (isLeft2Right) {
                        if (nEmployees == 2) {
                            center[0] = mid[0] - offset * (float) Math.sin(angle * Math.PI / 180.);
                            center[1] = mid[1] - offset * (float) Math.cos(angle * Math.PI / 180.);
                        } else {
                            center[0] = mid[0] - offset * (float) Math.sin(angle * Math.PI / 180.);
                            center[1] = mid[1] + offset * (float) Math.cos(angle * Math.PI / 180.);
                        }
                    } else {
                        if (nEmployees == 2) {
                            center[0] = mid[0] + offset * (float) Math.sin(angle * Math.PI / 180.);
                            center[1] = mid[1] + offset * (float) Math.cos(angle * Math.PI / 180.);
                        } else {
                            center[0] = mid[0] + offset * (float) Math.sin(angle * Math.PI / 180.);
                            center[1] = mid[1] - offset * (float) Math.cos(angle * Math.PI / 180.);
                        }
                    }
                }

                // The helper's width and height ratios act as offsets in units of the diameter,
                // e.g. radius 10 and ratio 0.5 place X at center[0] exactly.
                float X = center[0] + radiusPost * 2.0f * getShapeWidth(helper) - radiusPost;
                float Y = center[1] + radiusPost * 2.0f * getShapeHeight(helper) - radiusPost;
                float w = 2.0f * radiusPost * getShapeX(helper);
                float h = 2.0f * radiusPost * getShapeY(helper);
                float boundW = w < width ? w : width;
                float boundH = h < height ? h : height;
                helper.setBoundsByLayout(X, Y, boundW, boundH);
                IBaseShape shape = helper.getShapeByPointer();
                if (shape != null) {
                    int x;
                    int y;
                    int z;
                    int angle;
                    if (isLeft2Right) {
                        if (nEmployees == 2) {
                            // The results of distance() are treated as whole degrees; their
                            // difference is wrapped into 0..359 for left to right and into -359..0
                            // for right to left.
                            x = (int) distance(center[0], center[1], ptA[0], ptA[1]);
                            y = (int) distance(center[0], center[1], ptB[0], ptB[1]);
                            z = x - y;
                            angle = z < 0 ? (z + 360) : z;
                            // Both adjustments pull in by a tenth of the sweep, e.g. sweep 100
                            // gives start x - 10 and adj y = 100 - 20 = 80.
                            x = x - angle / 10;
                            y = angle - (angle / 10) * 2;
                        } else {
                            x = (int) distance(center[0], center[1], ptB[0], ptB[1]);
                            y = (int) distance(center[0], center[1], ptA[0], ptA[1]);
                            z = x - y;
                            angle = z < 0 ? (z + 360) : z;
                            x = x - angle / 10;
                            y = angle - (angle / 10) * 2;
                        }
                    } else {
                        if (nEmployees == 2) {
                            x = (int) distance(center[0], center[1], ptA[0], ptA[1]);
                            y = (int) distance(center[0], center[1], ptB[0], ptB[1]);
                            z = x - y;
                            angle = z > 0 ? (z - 360) : z;
                            x = x - angle / 10;
                            y = angle - (angle / 10) * 2;
                        } else {
                            x = (int) distance(center[0], center[1], ptB[0], ptB[1]);
                            y = (int) distance(center[0], center[1], ptA[0], ptA[1]);
                            z = x - y;
                            angle = z > 0 ? (z - 360) : z;
                            x = x - angle / 10;
                            y = angle - (angle / 10) * 2;
                        }
                    }
                    shape.setAdj(0, x);
                    shape.setAdj(1, y);
                }

                // 旋转角度归零
                setObjectRotation(helper, 0);
                helper.setHide(0);
                helper.setDrawSelectFlag(true);
            }

            // Runs for every non-null employee, with or without a helper, so all employees end up
            // unrotated and visible.
            setObjectRotation(employees[i], 0);
            ((ShapeObject) employees[i]).setTextScale(0);
            employees[i].setHide(0);
            employees[i].setDrawSelectFlag(true);
            employees[i].resetContentSize(shapeMediator);
        }
    }

    /**
     * Places the child nodes on a ring and bends each arc connector between neighbouring nodes,
     * shortening the arc and giving it an arrow head in the layout direction.
     */
    public static void layoutCurvedConnectors( ISolidObject parent, IShapeMediator mediator) {
        ISolidObject[] allEmployees = parent.getEmployeeObjects();
        // A null or empty child array leaves everything untouched, and so does a null first child,
        // because later steps read sizes and ratios from child 0.
        if (allEmployees != null && allEmployees.length != 0) {
            if (allEmployees[0] == null) {
                return;
            }

            int number = allEmployees.length;
            float startX = (float) parent.getX();
            float startY = (float) parent.getY();
            float size = (float) parent.getWidth();
            float childHeight = (float) parent.getHeight();
            boolean IsLayoutFromLeftToRight_theory = parent.isLayoutFromLeftToRight();
            float angle = IsLayoutFromLeftToRight_theory ? -90.0F : 90.0F;
            // With more than two nodes the start angle is 0 whatever the direction; the ±90 start
            // applies only when there are one or two nodes.
            if (number > 2) {
                angle = 0.0F;
            }

            float sweepAngle = IsLayoutFromLeftToRight_theory ? 360.0F : -360.0F;
            float[][] linesXY = new float[number][4];
            float superNodeLineRadius = 0.0F;
            float superHeight_center_w = 0.0F;
            float superR = 0.0F;
            if (number == 2) {
                // Two nodes get a hand-made layout. The base size is the parent height over 1.35,
                // capped so that 2.1 of it fits the width; e.g. height 135 and width 200 give 100,
                // but width 150 caps it to about 71.4.
                superHeight_center_w = childHeight / 1.35F;
                if (size - superHeight_center_w * 2.1F < 0.0F) {
                    superHeight_center_w = size / 2.1F;
                }

                superR = 0.65F * superHeight_center_w;
                float basePosX_center_w = startX + size / 2.0F;
                float basePosY_center_w = startY + childHeight / 2.0F;
                superNodeLineRadius = 0.55F * superHeight_center_w;

                for (int i = 0; i < number; ++i) {
                    // Left to right puts node 0 at 180° and node 1 at 0°; the other direction
                    // swaps them, so the two nodes always sit on opposite sides of the centre.
                    float childShapeAngle = IsLayoutFromLeftToRight_theory ? 180.0F * (1.0F - (float) i) : 180.0F * (float) i;

                    // The ratios and shape scales always come from node 0, so both nodes get the
                    // same size and radial offset even if node 1 differs.
                    float ratioHeight = getHeightRatio(allEmployees[0]);
                    float ratioWidth = getWidthRatio(allEmployees[0]);
                    float positionAngle = ratioWidth / 5.0F * 180.0F;
                    float posx_center = (float) ((double) basePosX_center_w + superNodeLineRadius * ratioHeight * Math.cos((childShapeAngle + positionAngle) / 180.0F * 3.141592653589793));
                    float posy_center = (float) ((double) basePosY_center_w + superNodeLineRadius * ratioHeight * Math.sin((childShapeAngle + positionAngle) / 180.0F * 3.141592653589793));
                    float tmpWidth = (float) superHeight_center_w * getShapeX(allEmployees[0]);
                    float tmpHeight = (float) superR * getShapeY(allEmployees[0]);
                    // Node size is clamped to the parent width and height so a large shape scale
                    // cannot push a node past the parent's bounds.
                    float childWidth = tmpWidth < size ? tmpWidth : size;
                    float childShapeHeight = tmpHeight < childHeight ? tmpHeight : childHeight;
                    // Earlier lines read ratios from node 0 only, so a null node 1 is just skipped
                    // here; the end-point code below still reads node 1 without a check.
                    if (allEmployees[i] != null) {
                        allEmployees[i].setBoundsByLayout(posx_center - childWidth / 2.0F, posy_center - childShapeHeight / 2.0F, childWidth, childShapeHeight);
                    }
                }

                // connector end points: [startX, startY, endX, endY] for each node
                if (IsLayoutFromLeftToRight_theory) {
                    // Each row is [start x, start y, end x, end y]. Node 0's line runs bottom to
                    // top at 60% of its width and node 1's top to bottom at 40%; the other
                    // direction uses the mirrored fractions, so the connectors meet at matching
                    // sides.
                    linesXY[0][0] = allEmployees[0].getX() + 0.6F * allEmployees[0].getWidth();
                    linesXY[0][1] = allEmployees[0].getY() + allEmployees[0].getHeight();
                    linesXY[0][2] = allEmployees[0].getX() + 0.6F * allEmployees[0].getWidth();
                    linesXY[0][3] = allEmployees[0].getY();
                    linesXY[1][0] = allEmployees[1].getX() + 0.4F * allEmployees[1].getWidth();
                    linesXY[1][1] = allEmployees[1].getY();
                    linesXY[1][2] = allEmployees[1].getX() + 0.4F * allEmployees[1].getWidth();
                    linesXY[1][3] = allEmployees[1].getY() + allEmployees[1].getHeight();
                } else {
                    linesXY[0][0] = allEmployees[0].getX() + 0.4F * allEmployees[0].getWidth();
                    linesXY[0][1] = allEmployees[0].getY() + allEmployees[0].getHeight();
                    linesXY[0][2] = allEmployees[0].getX() + 0.4F * allEmployees[0].getWidth();
                    linesXY[0][3] = allEmployees[0].getY();
                    linesXY[1][0] = allEmployees[1].getX() + 0.6F * allEmployees[1].getWidth();
                    linesXY[1][1] = allEmployees[1].getY();
                    linesXY[1][2] = allEmployees[1].getX() + 0.6F * allEmployees[1].getWidth();
                    linesXY[1][3] = allEmployees[1].getY() + allEmployees[1].getHeight();
                }
            } else {
                // Three or more nodes are placed by layoutRing, which also fills linesXY and
                // returns the radius the arcs should follow.
                superNodeLineRadius = layoutRing(parent, angle, sweepAngle, 1.5F, allEmployees, 1.6F, number > 3, linesXY);
            }

            float superNodeLineRadius_rt = superNodeLineRadius * superNodeLineRadius;
            float[] lineA_L_xyH = new float[2];
            float[] childShapeXY = new float[2];
            float[] lineA_center_xy = new float[2];
            float[] lineA_c_xy = new float[2];
            float[] lineA_A_xy = new float[2];
            float lineA_length;
            float lineA_angle;
            float regionW;
            // A lone node has no neighbour to connect to, so its connector is shrunk to zero size,
            // hidden and made unselectable instead of being drawn as a closed loop.
            if (number == 1) {
                ISolidObject[] child = allEmployees[0].getEmployeeObjects();
                if (child != null && child.length > 0 && child[0] != null) {
                    child[0].setBoundsByLayout(0.0F, 0.0F, 0.0F, 0.0F);
                    child[0].setHide(1);
                    child[0].setDrawSelectFlag(false);
                }

                setObjectRotation(allEmployees[0], 0.0F);
                ((ShapeObject) allEmployees[0]).setTextScale(0.0F);
                allEmployees[0].setHide(0);
                allEmployees[0].setDrawSelectFlag(true);
                allEmployees[0].resetContentSize(mediator);
            } else {
                for (int i = 0; i < number; ++i) {

                    if (allEmployees[i] != null) {
                        ISolidObject[] child = allEmployees[i].getEmployeeObjects();
                        if (child != null && child.length > 0 && child[0] != null) {
                            lineA_c_xy[0] = linesXY[i][2];
                            lineA_c_xy[1] = linesXY[i][3];
                            // The last node wraps round to node 0, closing the ring.
                            lineA_A_xy[0] = i < number - 1 ? linesXY[i + 1][0] : linesXY[0][0];
                            lineA_A_xy[1] = i < number - 1 ? linesXY[i + 1][1] : linesXY[0][1];
                            lineA_L_xyH[0] = lineA_A_xy[0] - lineA_c_xy[0];
                            lineA_L_xyH[1] = lineA_A_xy[1] - lineA_c_xy[1];
                            lineA_center_xy[0] = (lineA_A_xy[0] + lineA_c_xy[0]) / 2.0F;
                            lineA_center_xy[1] = (lineA_A_xy[1] + lineA_c_xy[1]) / 2.0F;
                            // squared half distance between the two connector ends
                            float halfLengthSquared = (lineA_c_xy[0] - lineA_center_xy[0]) * (lineA_c_xy[0] - lineA_center_xy[0]) + (lineA_c_xy[1] - lineA_center_xy[1]) * (lineA_c_xy[1] - lineA_center_xy[1]);
                            // When the half-chord is at least the ring radius, an arc of that
                            // radius cannot span the gap; the arc is then centred on the chord
                            // midpoint with the half-chord as radius, which gives a half circle.
                            if (halfLengthSquared >= superNodeLineRadius_rt) {
                                childShapeXY[0] = lineA_center_xy[0];
                                childShapeXY[1] = lineA_center_xy[1];
                                lineA_length = (float) Math.sqrt((double) halfLengthSquared);
                            } else {
                                // move the arc centre off the chord so that the arc keeps the ring radius
                                lineA_length = superNodeLineRadius;
                                // Distance from the chord midpoint to the centre of a circle of
                                // the ring radius through both ends: sqrt(r² − h²). E.g. r = 5 and
                                // half-chord 3 give 4.
                                float lineA_c_m = (float) Math.sqrt((double) (superNodeLineRadius_rt - halfLengthSquared));
                                // distance() is used here as a direction in degrees, not a length;
                                // its result goes straight into sin and cos after conversion to
                                // radians.
                                lineA_angle = (float) distance((double) lineA_c_xy[0], (double) lineA_c_xy[1], (double) lineA_A_xy[0], (double) lineA_A_xy[1]);
                                // The offset is taken perpendicular to the chord, to one side or
                                // the other depending on direction, so the arc bulges outward from
                                // the ring in the layout direction.
                                if (IsLayoutFromLeftToRight_theory) {
                                    childShapeXY[0] = lineA_center_xy[0] - lineA_c_m * (float) Math.sin((double) lineA_angle * 3.141592653589793D / 180.0D);
                                    childShapeXY[1] = lineA_center_xy[1] + lineA_c_m * (float) Math.cos((double) lineA_angle * 3.141592653589793D / 180.0D);
                                } else {
                                    childShapeXY[0] = lineA_center_xy[0] + lineA_c_m * (float) Math.sin((double) lineA_angle * 3.141592653589793D / 180.0D);
                                    childShapeXY[1] = lineA_center_xy[1] - lineA_c_m * (float) Math.cos((double) lineA_angle * 3.141592653589793D / 180.0D);
                                }
                            }

                            regionW = lineA_length * 2.0F;
                            // The connector's bounds are the square around its circle, so its arc
                            // geometry refers to that centre and radius.
                            child[0].setBoundsByLayout(childShapeXY[0] - lineA_length, childShapeXY[1] - lineA_length, regionW, regionW);
                            IBaseShape shape = child[0].getShapeByPointer();
                            int sumAdj;
                            int delta;
                            int adj2;
                            int adj3;
                            if (shape != null) {
                                if (IsLayoutFromLeftToRight_theory) {
                                    // adj 0 is the start angle and adj 1 the sweep, both in whole
                                    // degrees measured from the circle centre toward each
                                    // connector end. The sweep is wrapped into 0..359 when
                                    // negative; e.g. start 300 and raw sweep −20 give 340.
                                    adj2 = 360 - (int) distance((double) childShapeXY[0], (double) childShapeXY[1], (double) lineA_A_xy[0], (double) lineA_A_xy[1]);
                                    adj3 = 360 - (int) distance((double) childShapeXY[0], (double) childShapeXY[1], (double) lineA_c_xy[0], (double) lineA_c_xy[1]) - adj2;
                                    sumAdj = adj3 < 0 ? adj3 + 360 : adj3;
                                    // trim a fifth of the sweep at the start of the arc
                                    delta = sumAdj / 5;
                                    shape.setAdj(0, adj2 + delta);
                                    shape.setAdj(1, sumAdj - delta * 2);
                                    // The arrow sits at the begin end for left to right and at the
                                    // end for the other direction, so it always points along the
                                    // layout direction.
                                    shape.setEndArrowStyle(0);
                                    shape.setBeginArrowStyle(2);
                                    shape.setBeginArrowSize(7);
                                } else {
                                    // For the other direction the roles of the two ends are
                                    // swapped, so the sweep still runs from one node to the next.
                                    adj2 = 360 - (int) distance((double) childShapeXY[0], (double) childShapeXY[1], (double) lineA_c_xy[0], (double) lineA_c_xy[1]);
                                    adj3 = 360 - (int) distance((double) childShapeXY[0], (double) childShapeXY[1], (double) lineA_A_xy[0], (double) lineA_A_xy[1]) - adj2;
                                    sumAdj = adj3 < 0 ? adj3 + 360 : adj3;
                                    delta = sumAdj / 5;
                                    shape.setAdj(0, adj2 + delta);
                                    shape.setAdj(1, sumAdj - delta * 2);
                                    shape.setBeginArrowStyle(0);
                                    shape.setEndArrowStyle(2);
                                    shape.setEndArrowSize(7);
                                }
                            }

                            // Rotation is reset and the connector shown after its bounds are set,
                            // so it draws at the new place and unrotated.
                            setObjectRotation(child[0], 0.0F);
                            child[0].setHide(0);
                            child[0].setDrawSelectFlag(true);
                        }

                        setObjectRotation(allEmployees[i], 0.0F);
                        ((ShapeObject) allEmployees[i]).setTextScale(0.0F);
                        allEmployees[i].setHide(0);
                        allEmployees[i].setDrawSelectFlag(true);
                        // Content size is recomputed last, after the bounds, rotation and text
                        // scale are final.
                        allEmployees[i].resetContentSize(mediator);
                    }
                }
            }

        }
    }

    /**
     * Places the child nodes on a ring and fits each arc connector exactly between neighbouring nodes.
     */
    public static void layoutConnectors(ISolidObject parent, IShapeMediator mediator) {
        // Same layout as layoutCurvedConnectors, but the connector's start angle and sweep are
        // used in full, with no trimming and no arrow heads set.
        ISolidObject[] allEmployees = parent.getEmployeeObjects();
        if (allEmployees != null && allEmployees.length != 0) {
            if (allEmployees[0] == null) {
                return;
            }

            int number = allEmployees.length;
            float startX = (float) parent.getX();
            float startY = (float) parent.getY();
            float size = (float) parent.getWidth();
            float childHeight = (float) parent.getHeight();
            boolean IsLayoutFromLeftToRight_theory = parent.isLayoutFromLeftToRight();
            float angle = IsLayoutFromLeftToRight_theory ? -90.0F : 90.0F;
            if (number > 2) {
                angle = 0.0F;
            }

            float sweepAngle = IsLayoutFromLeftToRight_theory ? 360.0F : -360.0F;
            float[][] linesXY = new float[number][4];
            float superNodeLineRadius = 0.0F;
            float superHeight_center_w = 0.0F;
            float superR = 0.0F;
            if (number == 2) {
                superHeight_center_w = childHeight / 1.35F;
                if (size - superHeight_center_w * 2.1F < 0.0F) {
                    superHeight_center_w = size / 2.1F;
                }

                superR = 0.65F * superHeight_center_w;
                float basePosX_center_w = startX + size / 2.0F;
                float basePosY_center_w = startY + childHeight / 2.0F;
                superNodeLineRadius = 0.55F * superHeight_center_w;

                for (int i = 0; i < number; ++i) {
                    float childShapeAngle = IsLayoutFromLeftToRight_theory ? 180.0F * (1.0F - (float) i) : 180.0F * (float) i;

                    float ratioHeight = getHeightRatio(allEmployees[0]);
                    float ratioWidth = getWidthRatio(allEmployees[0]);
                    float positionAngle = ratioWidth / 5.0F * 180.0F;
                    float posx_center = (float) ((double) basePosX_center_w + superNodeLineRadius * ratioHeight * Math.cos((childShapeAngle + positionAngle) / 180.0F * 3.141592653589793));
                    float posy_center = (float) ((double) basePosY_center_w + superNodeLineRadius * ratioHeight * Math.sin((childShapeAngle + positionAngle) / 180.0F * 3.141592653589793));
                    float tmpWidth = (float) superHeight_center_w * getShapeX(allEmployees[0]);
                    float tmpHeight = (float) superR * getShapeY(allEmployees[0]);
                    float childWidth = tmpWidth < size ? tmpWidth : size;
                    float childShapeHeight = tmpHeight < childHeight ? tmpHeight : childHeight;
                    if (allEmployees[i] != null) {
                        allEmployees[i].setBoundsByLayout(posx_center - childWidth / 2.0F, posy_center - childShapeHeight / 2.0F, childWidth, childShapeHeight);
                    }
                }

                // connector end points: [startX, startY, endX, endY] for each node
                if (IsLayoutFromLeftToRight_theory) {
                    linesXY[0][0] = allEmployees[0].getX() + 0.6F * allEmployees[0].getWidth();
                    linesXY[0][1] = allEmployees[0].getY() + allEmployees[0].getHeight();
                    linesXY[0][2] = allEmployees[0].getX() + 0.6F * allEmployees[0].getWidth();
                    linesXY[0][3] = allEmployees[0].getY();
                    linesXY[1][0] = allEmployees[1].getX() + 0.4F * allEmployees[1].getWidth();
                    linesXY[1][1] = allEmployees[1].getY();
                    linesXY[1][2] = allEmployees[1].getX() + 0.4F * allEmployees[1].getWidth();
                    linesXY[1][3] = allEmployees[1].getY() + allEmployees[1].getHeight();
                } else {
                    linesXY[0][0] = allEmployees[0].getX() + 0.4F * allEmployees[0].getWidth();
                    linesXY[0][1] = allEmployees[0].getY() + allEmployees[0].getHeight();
                    linesXY[0][2] = allEmployees[0].getX() + 0.4F * allEmployees[0].getWidth();
                    linesXY[0][3] = allEmployees[0].getY();
                    linesXY[1][0] = allEmployees[1].getX() + 0.6F * allEmployees[1].getWidth();
                    linesXY[1][1] = allEmployees[1].getY();
                    linesXY[1][2] = allEmployees[1].getX() + 0.6F * allEmployees[1].getWidth();
                    linesXY[1][3] = allEmployees[1].getY() + allEmployees[1].getHeight();
                }
            } else {
                superNodeLineRadius = layoutRing(parent, angle, sweepAngle, 1.5F, allEmployees, 1.6F, number > 3, linesXY);
            }

            float superNodeLineRadius_rt = superNodeLineRadius * superNodeLineRadius;
            float[] lineA_L_xyH = new float[2];
            float[] childShapeXY = new float[2];
            float[] lineA_center_xy = new float[2];
            float[] lineA_c_xy = new float[2];
            float[] lineA_A_xy = new float[2];
            float lineA_length;
            float lineA_angle;
            float regionW;
            if (number == 1) {
                ISolidObject[] child = allEmployees[0].getEmployeeObjects();
                if (child != null && child.length > 0 && child[0] != null) {
                    child[0].setBoundsByLayout(0.0F, 0.0F, 0.0F, 0.0F);
                    child[0].setHide(1);
                    child[0].setDrawSelectFlag(false);
                }

                setObjectRotation(allEmployees[0], 0.0F);
                ((ShapeObject) allEmployees[0]).setTextScale(0.0F);
                allEmployees[0].setHide(0);
                allEmployees[0].setDrawSelectFlag(true);
                allEmployees[0].resetContentSize(mediator);
            } else {
                for (int i = 0; i < number; ++i) {

                    if (allEmployees[i] != null) {
                        ISolidObject[] child = allEmployees[i].getEmployeeObjects();
                        if (child != null && child.length > 0 && child[0] != null) {
                            lineA_c_xy[0] = linesXY[i][2];
                            lineA_c_xy[1] = linesXY[i][3];
                            lineA_A_xy[0] = i < number - 1 ? linesXY[i + 1][0] : linesXY[0][0];
                            lineA_A_xy[1] = i < number - 1 ? linesXY[i + 1][1] : linesXY[0][1];
                            lineA_L_xyH[0] = lineA_A_xy[0] - lineA_c_xy[0];
                            lineA_L_xyH[1] = lineA_A_xy[1] - lineA_c_xy[1];
                            lineA_center_xy[0] = (lineA_A_xy[0] + lineA_c_xy[0]) / 2.0F;
                            lineA_center_xy[1] = (lineA_A_xy[1] + lineA_c_xy[1]) / 2.0F;
                            // squared half distance between the two connector ends
                            float halfLengthSquared = (lineA_c_xy[0] - lineA_center_xy[0]) * (lineA_c_xy[0] - lineA_center_xy[0]) + (lineA_c_xy[1] - lineA_center_xy[1]) * (lineA_c_xy[1] - lineA_center_xy[1]);
                            if (halfLengthSquared >= superNodeLineRadius_rt) {
                                childShapeXY[0] = lineA_center_xy[0];
                                childShapeXY[1] = lineA_center_xy[1];
                                lineA_length = (float) Math.sqrt((double) halfLengthSquared);
                            } else {
                                // move the arc centre off the chord so that the arc keeps the ring radius
                                lineA_length = superNodeLineRadius;
                                float lineA_c_m = (float) Math.sqrt((double) (superNodeLineRadius_rt - halfLengthSquared));
                                lineA_angle = (float) distance((double) lineA_c_xy[0], (double) lineA_c_xy[1], (double) lineA_A_xy[0], (double) lineA_A_xy[1]);
                                if (IsLayoutFromLeftToRight_theory) {
                                    childShapeXY[0] = lineA_center_xy[0] - lineA_c_m * (float) Math.sin((double) lineA_angle * 3.141592653589793D / 180.0D);
                                    childShapeXY[1] = lineA_center_xy[1] + lineA_c_m * (float) Math.cos((double) lineA_angle * 3.141592653589793D / 180.0D);
                                } else {
                                    childShapeXY[0] = lineA_center_xy[0] + lineA_c_m * (float) Math.sin((double) lineA_angle * 3.141592653589793D / 180.0D);
                                    childShapeXY[1] = lineA_center_xy[1] - lineA_c_m * (float) Math.cos((double) lineA_angle * 3.141592653589793D / 180.0D);
                                }
                            }

                            regionW = lineA_length * 2.0F;
                            child[0].setBoundsByLayout(childShapeXY[0] - lineA_length, childShapeXY[1] - lineA_length, regionW, regionW);
                            IBaseShape shape = child[0].getShapeByPointer();
                            int sumAdj;
                            int adj2;
                            int adj3;
                            if (shape != null) {
                                if (IsLayoutFromLeftToRight_theory) {
                                    adj2 = 360 - (int) distance((double) childShapeXY[0], (double) childShapeXY[1], (double) lineA_A_xy[0], (double) lineA_A_xy[1]);
                                    adj3 = 360 - (int) distance((double) childShapeXY[0], (double) childShapeXY[1], (double) lineA_c_xy[0], (double) lineA_c_xy[1]) - adj2;
                                    sumAdj = adj3 < 0 ? adj3 + 360 : adj3;
                                    // Unlike the curved variant, the full start angle and sweep
                                    // are kept, so the arc reaches both connector ends and no
                                    // arrow style is changed.
                                    shape.setAdj(0, adj2);
                                    shape.setAdj(1, sumAdj);
                                } else {
                                    adj2 = 360 - (int) distance((double) childShapeXY[0], (double) childShapeXY[1], (double) lineA_c_xy[0], (double) lineA_c_xy[1]);
                                    adj3 = 360 - (int) distance((double) childShapeXY[0], (double) childShapeXY[1], (double) lineA_A_xy[0], (double) lineA_A_xy[1]) - adj2;
                                    sumAdj = adj3 < 0 ? adj3 + 360 : adj3;
                                    shape.setAdj(0, adj2);
                                    shape.setAdj(1, sumAdj);
                                }
                            }

                            setObjectRotation(child[0], 0.0F);
                            child[0].setHide(0);
                            child[0].setDrawSelectFlag(true);
                        }

                        setObjectRotation(allEmployees[i], 0.0F);
                        ((ShapeObject) allEmployees[i]).setTextScale(0.0F);
                        allEmployees[i].setHide(0);
                        allEmployees[i].setDrawSelectFlag(true);
                        allEmployees[i].resetContentSize(mediator);
                    }
                }
            }

        }
    }

    /**
     * Places the subordinates of parentObject around its centre and returns the ring radius used:
     * 0 for one subordinate, the two-node radius for two, and for three or more the ring radius,
     * scaled when external alignment rescales the group.
     */
    private static float layoutRing(ISolidObject parentObject, float angle, float arcRange,
                                    float spacing, ISolidObject[] subordinates,
                                    float widthToHeightRatio, boolean useExternalAlignment,
                                    float[][] nodeAnchorPoints)
    {
        // With nothing to place, no bounds change and the radius is 0.
        if (subordinates == null || subordinates.length == 0)
            return 0f;

        int subordinateCount = subordinates.length;
        float parentX = parentObject.getX();
        float parentY = parentObject.getY();
        float parentWidth = parentObject.getWidth();
        float parentHeight = parentObject.getHeight();

        // 检查微调器
        float radius = 0f;
        // Both arrays hold one pair per subordinate, so node i uses entries i*2 and i*2+1. Size
        // pairs scale width and height. Angle pairs hold a radial multiple, then an angle offset
        // where 5 units equal 180 degrees.
        float[] sizeAdjustments = new float[subordinateCount * 2];
        float[] angleAdjustments = new float[subordinateCount * 2];

        for (int i = 0; i < subordinateCount; ++i)
        {
            sizeAdjustments[i * 2] = getShapeX(subordinates[i]);
            sizeAdjustments[i * 2 + 1] = getShapeY(subordinates[i]);
            angleAdjustments[i * 2] = getHeightRatio(subordinates[i]);
            angleAdjustments[i * 2 + 1] = getWidthRatio(subordinates[i]);
        }

        // A single subordinate is fitted to the parent at the requested width-to-height ratio,
        // centred, and then shifted only horizontally.
        if (subordinates.length == 1)
        {
            // 适合父级
            float width = (parentWidth < parentHeight * widthToHeightRatio) ? parentWidth : parentHeight * widthToHeightRatio;
            if (sizeAdjustments != null && sizeAdjustments.length > 0)
                width *= sizeAdjustments[0];

            float height = (parentWidth < parentHeight * widthToHeightRatio) ? parentWidth / widthToHeightRatio : parentHeight;
            if (sizeAdjustments != null && sizeAdjustments.length > 1)
                height *= sizeAdjustments[1];

            float rectX = parentX + (parentWidth - width) / 2f;
            float rectY = parentY + (parentHeight - height) / 2f;

            // 通过角度微调器调整形状
            float dx = 0f;
            if (angleAdjustments != null && angleAdjustments.length > 0)
            {
                float adj = angleAdjustments[0];
                // The radial shift reuses the ring geometry for an eighth-turn half step (PI/8).
                // scaledRadius is bigRadius squared over smallRadius, so an adjustment of 1 gives
                // dx = 0 and smaller values move the shape right.
                float bigRadius = ((parentWidth < parentHeight * widthToHeightRatio) ? parentWidth : parentHeight) / 2f;
                float smallRadius = Math.abs((float)Math.sin(Math.PI / 8.0)) / (1f + spacing + Math.abs((float)Math.sin(Math.PI / 8.0))) * bigRadius;
                float scaledRadius = bigRadius / smallRadius * bigRadius;
                dx = scaledRadius - scaledRadius * adj; // 向左
            }
            float dy = 0f;

            setObjectRotation(subordinates[0], 0f);
            subordinates[0].setBoundsByLayout(rectX + dx, rectY + dy, width, height);
        }
        else if (subordinates.length == 2)
        {
            // Two nodes side by side plus the spacing must fit the parent width. The size is
            // capped by the parent height and made square before the ratio is applied.
            float width = parentWidth / (2f * widthToHeightRatio + spacing);
            if (width > parentHeight) width = parentHeight;
            float height = width;

            float centerX = parentX + parentWidth / 2f;
            float centerY = parentY + parentHeight / 2f;

            // The first node starts a quarter turn back from angle. The second is placed half a
            // turn further, so the pair always sits on opposite sides of the centre.
            angle -= 90f;

            // 替换左侧或顶部（第一个影响者）
            setObjectRotation(subordinates[0], 0f);

            float adjustAngle = 0f;
            float multiple = 1f;
            if (angleAdjustments != null && angleAdjustments.length > 0)
                multiple = angleAdjustments[0];

            if (angleAdjustments != null && angleAdjustments.length > 1)
            {
                float ratio = 5.0f;
                // Angle offset in units of 5 per half turn: a value of 1 rotates the node by 36
                // degrees.
                adjustAngle = angleAdjustments[1] / ratio * 180f;
            }

            // The centre distance keeps the node's ratio-scaled half width inside the parent's
            // half width.
            radius = parentWidth / 2f - height / 2f * widthToHeightRatio;
            float rectX = (float)(centerX + radius * multiple * Math.cos((angle + adjustAngle) / 180f * Math.PI));
            float rectY = (float)(centerY + radius * multiple * Math.sin((angle + adjustAngle) / 180f * Math.PI));

            // 应用微调器
            float tmpRectWidth = width * widthToHeightRatio;
            if (sizeAdjustments != null && sizeAdjustments.length > 0)
                tmpRectWidth *= sizeAdjustments[0];

            float tmpRectHeight = height;
            if (sizeAdjustments != null && sizeAdjustments.length > 1)
                tmpRectHeight *= sizeAdjustments[1];

            subordinates[0].setBoundsByLayout(rectX - tmpRectWidth / 2f, rectY - tmpRectHeight / 2f,
                    tmpRectWidth, tmpRectHeight);

            // 替换右侧或底部（第二个影响者）
            angle += 180f;

            setObjectRotation(subordinates[1], 0f);

            adjustAngle = 0f;
            multiple = 1f;
            if (angleAdjustments != null && angleAdjustments.length > 2)
                multiple = angleAdjustments[2];

            if (angleAdjustments != null && angleAdjustments.length > 3)
            {
                adjustAngle = angleAdjustments[3] / 5.0f * 180f;
            }

            rectX = (float)(centerX + radius * multiple * Math.cos((angle + adjustAngle) / 180f * Math.PI));
            rectY = (float)(centerY + radius * multiple * Math.sin((angle + adjustAngle) / 180f * Math.PI));

            // 应用微调器
            tmpRectWidth = width * widthToHeightRatio;
            if (sizeAdjustments != null && sizeAdjustments.length > 2)
                tmpRectWidth *= sizeAdjustments[2];

            tmpRectHeight = height;
            if (sizeAdjustments != null && sizeAdjustments.length > 3)
                tmpRectHeight *= sizeAdjustments[3];

            subordinates[1].setBoundsByLayout(rectX - tmpRectWidth / 2f, rectY - tmpRectHeight / 2f,
                    tmpRectWidth, tmpRectHeight);

            // External alignment scales the union of all placed nodes uniformly, so it fills the
            // parent along its tighter axis and is centred on the other. A zero-height or
            // zero-width union makes the ratio infinite.
            if (useExternalAlignment)
            {
                // 检查所有影响者的边界
                Rectangle2D.Float totalRect = null;
                int numChanged = subordinates.length;
                for (int i = 0; i < numChanged; ++i)
                {
                    if (totalRect == null)
                        totalRect = (Rectangle2D.Float)subordinates[i].getRectBounds().clone();
                    else
                        totalRect.add(subordinates[i].getRectBounds());
                }

                Rectangle2D.Float newRect = null;
                float offsetX, offsetY, widthRatio, heightRatio;
                offsetX = offsetY = widthRatio = heightRatio = 0f;
                float z1 = parentHeight / totalRect.height;
                float z2 = parentWidth / totalRect.width;
                if (z1 < z2)
                {
                    widthRatio = heightRatio = z1;
                    width = totalRect.width * widthRatio;
                    offsetX = parentX + (parentWidth - width) / 2f;
                    offsetY = parentY;
                    newRect = new Rectangle2D.Float(offsetX, offsetY, width, parentHeight);
                }
                else
                {
                    widthRatio = heightRatio = z2;
                    height = totalRect.height * heightRatio;
                    offsetX = parentX;
                    offsetY = parentY + (parentHeight - height) / 2f;
                    newRect = new Rectangle2D.Float(offsetX, offsetY, parentWidth, height);
                }

                // ShapeMover is called only when the target differs from the current union, and
                // computeOffsets must run before moveObjectsToRect.
                if ((newRect.x != totalRect.x) || (newRect.y != totalRect.y) || (newRect.width != totalRect.width) || (newRect.height != totalRect.height))
                {
                    ShapeMover.getInstance().computeOffsets(totalRect.x, totalRect.y, totalRect.width, totalRect.height, subordinates);
                    ShapeMover.getInstance().moveObjectsToRect(null, totalRect, newRect, subordinates, 2, true);
                }
            }
        }
        else
        {
            // 三个及以上的影响者按环形排列
            float centerX = parentX + parentWidth / 2f;
            float centerY = parentY + parentHeight / 2f;

            float smallestAxis = ((parentWidth < parentHeight) ? parentWidth : parentHeight);

            // The sine of half the angular step sets node size against ring size. A full circle
            // divides the arc by the count. A partial arc divides by count-1 so both ends get a
            // node. Example: 4 nodes over 360 gives sin(45 degrees) = 0.707. With spacing 0,
            // radius2 = 0.707/1.707 = 0.414 of the half axis.
            float minRadius = Math.abs((float)Math.sin( Math.abs(arcRange) < 360f ? arcRange / (subordinateCount - 1) / 360f * Math.PI : arcRange / subordinateCount / 360f * Math.PI));
            float radius2 = (minRadius / (1f + spacing + minRadius)) * (smallestAxis / 2f);
            // The ring radius leaves room for a node's half size inside the parent's smaller half
            // axis.
            radius = smallestAxis / 2f - radius2;
            float radiusSquared = radius * radius;

            // 分配向量以保存交点
            // 边的编号：1 上，2 右，3 下，4 左
            Vector clipPoints = new Vector();

            // Degrees between neighbours. For example, 360 over 4 nodes gives 90, while 180 over 4
            // nodes gives 60 with nodes at both ends.
            float angleStep = Math.abs(arcRange) < 360f ? arcRange / (subordinateCount - 1) : arcRange / subordinateCount;
            for (int i = 0; i < subordinateCount; ++i)
            {
                setObjectRotation(subordinates[i], 0f);
                // Angles are measured clockwise from the top, because screen y grows downward and
                // 90 is subtracted.
                float currentAngle = (angle - 90f) + i * angleStep;

                float currentAdjustment = 1f;
                if (angleAdjustments != null && i * 2 < angleAdjustments.length)
                    currentAdjustment = angleAdjustments[i * 2];

                float localAdjust = 0f;
                if (angleAdjustments != null && i * 2 + 1 < angleAdjustments.length)
                {
                    float ratio = 5.0f;
                    localAdjust = angleAdjustments[i * 2 + 1] / ratio * 180f;
                }

                float rectX = (float)(centerX + (radius * currentAdjustment) * Math.cos((currentAngle + localAdjust) / 180f * Math.PI));
                float rectY = (float)(centerY + (radius * currentAdjustment) * Math.sin((currentAngle + localAdjust) / 180f * Math.PI));

                // The anchor geometry below uses this unadjusted size and the unadjusted ring
                // position, not the adjusted bounds just set.
                float tmpRectWidth = radius2 * 2f * widthToHeightRatio;
                float origRectWidth = tmpRectWidth;

                if (sizeAdjustments != null && i * 2 < sizeAdjustments.length)
                    tmpRectWidth *= sizeAdjustments[i * 2];

                float tmpRectHeight = radius2 * 2f;
                float origRectHeight = tmpRectHeight;

                if (sizeAdjustments != null && i * 2 + 1 < sizeAdjustments.length)
                    tmpRectHeight *= sizeAdjustments[i * 2 + 1];

                subordinates[i].setBoundsByLayout(rectX - tmpRectWidth / 2f, rectY - tmpRectHeight / 2f,
                        tmpRectWidth, tmpRectHeight);

                // The node's nominal centre on the ring, before the per-node radial and angle
                // adjustments.
                float radiusFractionX = (float)(centerX + radius * Math.cos(currentAngle / 180f * Math.PI));
                float radiusFractionY = (float)(centerY + radius * Math.sin(currentAngle / 180f * Math.PI));

                // Each of the four blocks intersects the ring with one edge line of the nominal
                // rectangle and records {side, x, y}. Two points are stored when the line reaches
                // the circle, none when it misses.
                float radiusFraction2 = (radiusFractionX - centerX - origRectWidth / 2f);
                radiusFraction2 *= radiusFraction2;
                if (radiusFraction2 <= radiusSquared)
                {
                    float radiusFraction3 = (float)Math.sqrt(radiusSquared - radiusFraction2);
                    clipPoints.addElement(new float[] { 4f, centerX + (radiusFractionX - centerX - origRectWidth / 2f), centerY + radiusFraction3 });
                    clipPoints.addElement(new float[] { 4f, centerX + (radiusFractionX - centerX - origRectWidth / 2f), centerY - radiusFraction3 });
                }

                radiusFraction2 = (radiusFractionX - centerX + origRectWidth / 2f);
                radiusFraction2 *= radiusFraction2;
                if (radiusFraction2 <= radiusSquared)
                {
                    float radiusFraction3 = (float)Math.sqrt(radiusSquared - radiusFraction2);
                    clipPoints.addElement(new float[] { 2f, centerX + (radiusFractionX - centerX + origRectWidth / 2f), centerY + radiusFraction3 });
                    clipPoints.addElement(new float[] { 2f, centerX + (radiusFractionX - centerX + origRectWidth / 2f), centerY - radiusFraction3 });
                }

                radiusFraction2 = (radiusFractionY - centerY - origRectHeight / 2f);
                radiusFraction2 *= radiusFraction2;
                if (radiusFraction2 <= radiusSquared)
                {
                    float radiusFraction3 = (float)Math.sqrt(radiusSquared - radiusFraction2);
                    clipPoints.addElement(new float[] { 1f, centerX + radiusFraction3, centerY + (radiusFractionY - centerY - origRectHeight / 2f) });
                    clipPoints.addElement(new float[] { 1f, centerX - radiusFraction3, centerY + (radiusFractionY - centerY - origRectHeight / 2f) });
                }

                radiusFraction2 = (radiusFractionY - centerY + origRectHeight / 2f);
                radiusFraction2 *= radiusFraction2;
                if (radiusFraction2 <= radiusSquared)
                {
                    float radiusFraction3 = (float)Math.sqrt(radiusSquared - radiusFraction2);
                    clipPoints.addElement(new float[] { 3f, centerX + radiusFraction3, centerY + (radiusFractionY - centerY + origRectHeight / 2f) });
                    clipPoints.addElement(new float[] { 3f, centerX - radiusFraction3, centerY + (radiusFractionY - centerY + origRectHeight / 2f) });
                }

                // 检查每条线到矩形的交点
                Rectangle2D.Float rectBounds = new Rectangle2D.Float(radiusFractionX - origRectWidth / 2f - 0.005f, radiusFractionY - origRectHeight / 2f - 0.005f,
                        origRectWidth + 0.01f, origRectHeight + 0.01f);
                // Keeps only intersections lying on the rectangle, with a 0.005 tolerance against
                // float rounding. The vector is shared across iterations, so points from the
                // previous node also pass through this filter.
                for (int j = clipPoints.size() - 1; j >= 0; --j)
                {
                    float[] tmpPoint = (float[])clipPoints.get(j);
                    if (!rectBounds.contains(tmpPoint[1], tmpPoint[2]))
                        clipPoints.remove(j);
                }

                //得到点
                if (clipPoints.size() != 2)
                {
                    // 操作失败：在上/下设置端点。
                    clipPoints = new Vector(2);
                    clipPoints.addElement(new float[] { 1f, radiusFractionX, radiusFractionY - origRectHeight / 2f });
                    clipPoints.addElement(new float[] { 3f, radiusFractionX, radiusFractionY + origRectHeight / 2f });
                }
                float[] pointA, pointB;

                pointA = (float[])clipPoints.get(0);
                pointB = (float[])clipPoints.get(1);

                // Orders the two crossings by the direction of travel around the ring, using the
                // tangent angle (node angle plus 90) and the layout direction.
                if (isSideAllowed(currentAngle + 90f, pointA[0], parentObject.isLayoutFromLeftToRight()))
                {
                    pointA = (float[])clipPoints.get(1);
                    pointB = (float[])clipPoints.get(0);
                }
                if (nodeAnchorPoints != null)
                {
                    // Anchors are first stored as 0..1 fractions of the nominal rectangle on the
                    // crossed side: side 1 has y 0, side 2 has x 1, side 3 has y 1, and side 4 has
                    // x 0.
                    nodeAnchorPoints[i] = new float[4];
                    if (pointA[0] == 1f)
                    {
                        nodeAnchorPoints[i][0] = (pointA[1] - (radiusFractionX - origRectWidth / 2f)) / origRectWidth;
                        nodeAnchorPoints[i][1] = 0f;
                    }
                    else if (pointA[0] == 2f)
                    {
                        nodeAnchorPoints[i][0] = 1f;
                        nodeAnchorPoints[i][1] = (pointA[2] - (radiusFractionY - origRectHeight / 2f)) / origRectHeight;
                    }
                    else if (pointA[0] == 3f)
                    {
                        nodeAnchorPoints[i][0] = (pointA[1] - (radiusFractionX - origRectWidth / 2f)) / origRectWidth;
                        nodeAnchorPoints[i][1] = 1f;
                    }
                    else
                    {
                        nodeAnchorPoints[i][0] = 0f;
                        nodeAnchorPoints[i][1] = (pointA[2] - (radiusFractionY - origRectHeight / 2f)) / origRectHeight;
                    }
                    if (pointB[0] == 1f)
                    {
                        nodeAnchorPoints[i][2] = (pointB[1] - (radiusFractionX - origRectWidth / 2f)) / origRectWidth;
                        nodeAnchorPoints[i][3] = 0f;
                    }
                    else if (pointB[0] == 2f)
                    {
                        nodeAnchorPoints[i][2] = 1f;
                        nodeAnchorPoints[i][3] = (pointB[2] - (radiusFractionY - origRectHeight / 2f)) / origRectHeight;
                    }
                    else if (pointB[0] == 3f)
                    {
                        nodeAnchorPoints[i][2] = (pointB[1] - (radiusFractionX - origRectWidth / 2f)) / origRectWidth;
                        nodeAnchorPoints[i][3] = 1f;
                    }
                    else
                    {
                        nodeAnchorPoints[i][2] = 0f;
                        nodeAnchorPoints[i][3] = (pointB[2] - (radiusFractionY - origRectHeight / 2f)) / origRectHeight;
                    }
                }
            }

            // 计算新的边界
            if (useExternalAlignment)
            {
                // 检查所有影响者的边界
                Rectangle2D.Float totalRect = null;
                int numChanged = subordinates.length;
                for (int i = 0; i < numChanged; ++i)
                {
                    if (totalRect == null)
                        totalRect = (Rectangle2D.Float)subordinates[i].getRectBounds().clone();
                    else
                        totalRect.add(subordinates[i].getRectBounds());
                }

                Rectangle2D.Float newRect = null;
                float offsetX, offsetY, widthRatio, heightRatio;
                offsetX = offsetY = widthRatio = heightRatio = 0f;
                float z1 = parentHeight / totalRect.height;
                float z2 = parentWidth / totalRect.width;
                if (z1 < z2)
                {
                    widthRatio = heightRatio = z1;
                    float width = totalRect.width * widthRatio;
                    offsetX = parentX + (parentWidth - width) / 2f;
                    offsetY = parentY;
                    newRect = new Rectangle2D.Float(offsetX, offsetY, width, parentHeight);
                    // The returned radius follows the same uniform scale that is applied to the
                    // nodes.
                    radius *= widthRatio;
                }
                else
                {
                    widthRatio = heightRatio = z2;
                    float height = totalRect.height * heightRatio;
                    offsetX = parentX;
                    offsetY = parentY + (parentHeight - height) / 2f;
                    newRect = new Rectangle2D.Float(offsetX, offsetY, parentWidth, height);
                    radius *= widthRatio;
                }

                if ((newRect.x != totalRect.x) || (newRect.y != totalRect.y) || (newRect.width != totalRect.width) || (newRect.height != totalRect.height))
                {
                    ShapeMover.getInstance().computeOffsets(totalRect.x, totalRect.y, totalRect.width, totalRect.height, subordinates);
                    ShapeMover.getInstance().moveObjectsToRect(null, totalRect, newRect, subordinates, 2, true);
                }

            }
            // Fractions become absolute points only here, after any alignment move, so they follow
            // each node's final bounds. This needs every entry filled by the loop above.
            if (nodeAnchorPoints != null)
            {
                int numChanged = subordinates.length;
                for (int j = 0; j < numChanged; ++j)
                {
                    // Example: x 100, width 40 and fraction 0.5 give an anchor x of 120.
                    nodeAnchorPoints[j][0] = subordinates[j].getX() + nodeAnchorPoints[j][0] * subordinates[j].getWidth();
                    nodeAnchorPoints[j][1] = subordinates[j].getY() + nodeAnchorPoints[j][1] * subordinates[j].getHeight();
                    nodeAnchorPoints[j][2] = subordinates[j].getX() + nodeAnchorPoints[j][2] * subordinates[j].getWidth();
                    nodeAnchorPoints[j][3] = subordinates[j].getY() + nodeAnchorPoints[j][3] * subordinates[j].getHeight();
                }
            }
        }

        return radius;
    }

    /**
     * Check if side is allowed. 检查是否允许
     *
     * @param angle 角度值
     * @param side  侧边，取值 1（上）、2（右）、3（下）、4（左）
     * @param isLeftToRight 是否从左到右布局
     * @return 如果允许则返回true，否则返回false。 True if allowed, false otherwise.
     */
    private static boolean isSideAllowed( float angle, float side, boolean isLeftToRight )
    {
        // 将负角度转换到 0~360 范围
        if ( angle < 0f )
            angle += 360;

        // The angle is normalised only once, so inputs below -360 stay negative and inputs of 360
        // or more land in the last branch. Each quadrant rejects the two sides facing against the
        // travel direction.
        if ( isLeftToRight ){
            if ( angle >= 0f && angle <= 90f ){

                if ( side == 1f || side == 4f )
                    return false;
            }
            else if ( angle > 90f && angle <= 180f ){

                if (side == 1f || side == 2f ){
                    return false;
                }
            }
            else if ( angle > 180f && angle <= 270f ){

                if ( side == 2f || side == 3f )
                    return false;
            }
            else {

                if ( side == 3f || side == 4f )
                    return false;
            }
        }
        else
        {
            // In this direction an angle of exactly 0 falls to the last branch, unlike the
            // left-to-right case.
            if ( angle > 0 && angle <= 90f ){

                if ( side == 2f || side == 3f )
                    return false;
            }
            else if ( angle > 90f && angle <= 180f ){

                if (side == 3f || side == 4f )
                    return false;
            }
            else if ( angle > 180f && angle <= 270f ){

                if ( side == 1f || side == 4f  )
                    return false;
            }
            else{

                if ( side == 1f || side == 2f )
                    return false;
            }
        }
        return true;
    }

    /**
     * 对图形内部的对象按环形排列。
     * @param parentObject 父对象
     * @param mediator 工具
     */
    public static void layoutEmployees2( ISolidObject parentObject, IShapeMediator mediator )
    {
        // 收集所有为目标对象作出贡献的对象。
        ISolidObject[] empMembers = parentObject.getEmployeeObjects();
        ISolidObject[] assistants = parentObject.getAssistObjects();

        // Without employees, the first assistant is collapsed to empty bounds and hidden, and
        // nothing else is laid out.
        if ( empMembers == null || empMembers.length == 0 )
        {
            if ( assistants != null && assistants.length > 0 && assistants[ 0 ] != null ){

                setObjectRotation( assistants[ 0 ], 0.0F );
                assistants[ 0 ].setBoundsByLayout( 0F, 0F, 0F, 0F );
                assistants[ 0 ].setHide( 1 );
                assistants[ 0 ].setDrawSelectFlag( false );
            }
            return;
        }

        // Only the first employee is checked for null here. Later entries are null-checked only in
        // the final loop.
        if ( empMembers[ 0 ] == null )
            return;

        int empMembersSize = empMembers.length;

        float parentX = parentObject.getX();
        float parentY = parentObject.getY();
        float parentWidth = parentObject.getWidth();
        float parentHeight = parentObject.getHeight();

        float minSize = parentWidth < parentHeight ? parentWidth : parentHeight;
        float diameter = minSize;

        // 检查微调器
        float[] sizeAdjustments = new float[ empMembersSize * 2 ];
        float[] angleAdjustments = new float[ empMembersSize * 2 ];
        IBaseShape shape = null;

        if (assistants != null && assistants.length > 0 && assistants[ 0 ] != null){

            ISolidObject link = assistants[ 0 ];

            setObjectRotation( link, 0f );

            // A connector needs at least two members, so with one member it is collapsed and
            // hidden.
            if ( empMembersSize < 2 ){ // 成员少于两个时隐藏辅助对象

                link.setBoundsByLayout( 0F, 0F, 0F, 0F );
                link.setHide( 1 );
                link.setDrawSelectFlag( false );
            }
            else{

                // Sizes are factors of the parent's smaller side, clamped to the parent's width
                // and height.
                float width = getShapeX( link ) * minSize;
                if ( width > parentWidth )
                    width = parentWidth;
                float height = getShapeY( link ) * diameter;
                if ( height > parentHeight )
                    height = parentHeight;

                link.setBoundsByLayout( parentX + (parentWidth - width) / 2f, parentY + (parentHeight - height) / 2f, width, height );
                link.setHide( 0 );
                link.setDrawSelectFlag( true );
                layoutObjectBounds( link, parentX, parentY, parentWidth, parentHeight, false );

                shape = link.getShapeByPointer();
            }
        }

        // 检查尺寸
        boolean checkDimension = false;
        int idxAngle = 0, idxSize = 0, idxDimension = 0;
        float relWidth, relHeight;
        relWidth = relHeight = 0;
        // Fills one size pair and one angle pair per member. idxAngle and idxSize always move
        // together by 2.
        for ( idxAngle = 0, idxSize = 0, idxDimension = 0; idxAngle < empMembersSize * 2; idxAngle += 2,idxSize += 2, idxDimension++ ){

            sizeAdjustments[ idxSize ] = getShapeX( empMembers[ idxDimension ] );
            sizeAdjustments[ idxSize + 1 ] = getShapeY( empMembers[ idxDimension ] );
            relWidth = getShapeWidth( empMembers[ idxDimension ] );
            relHeight = getShapeHeight( empMembers[ idxDimension ] );

            // 检查是否按相对尺寸调整进行布局
            if ( relWidth == 0f && relHeight == 0f ){

                angleAdjustments[ idxAngle ] = getHeightRatio( empMembers[ idxDimension ] );
                angleAdjustments[ idxAngle + 1 ] = getWidthRatio( empMembers[ idxDimension ] );
            }
            else{

                angleAdjustments[ idxAngle ] = relWidth;
                angleAdjustments[ idxAngle + 1 ] = relHeight;
                checkDimension = true;
            }
        }

        // The sign sets the direction around the full circle. The last argument is the step per
        // member, for example 360/6 = 60 degrees.
        float rotationAngle = parentObject.isLayoutFromLeftToRight() ? 360 : -360;
        layoutRadial( parentObject, sizeAdjustments, angleAdjustments, checkDimension ? 1 : 0, 0,
                      0.0F, rotationAngle, empMembersSize == 2 ? 0.80F : 1.25F,
                      empMembers, 2.0F, rotationAngle / empMembersSize );

        // 计算线点
        float perimeter = empMembers[ 0 ].getWidth() / getShapeX( empMembers[ 0 ] );
        float radius = diameter / 2f;
        // atan of tan returns the original angle only while it stays within plus or minus 90
        // degrees. For example, perimeter/radius = 1 gives about 40 degrees for theta and 17
        // degrees for theta1, truncated to whole degrees.
        float tanTheta = (float)Math.tan( 0.7 * perimeter / radius );
        float tanTheta1 = (float)Math.tan( 0.3 * perimeter / radius );
        int theta = ( int ) ( Math.atan( tanTheta ) * 180.0D / Math.PI );
        int theta1 = ( int ) ( Math.atan( tanTheta1 ) * 180.0D / Math.PI );
        if ( shape != null && shape.getType() == 741 ) {

            if ( parentObject.isLayoutFromLeftToRight() ){

                // The two adjustment values are mirrored for right-to-left layouts.
                shape.setAdj( 0, -90 - theta );
                shape.setAdj( 1, 360 - theta - theta1 );
            }
            else{

                shape.setAdj( 0, -90 + theta );
                shape.setAdj( 1, theta + theta1 - 360 );
            }
        }

        // 给每个成员分配支点
        for ( idxAngle = 0; idxAngle < empMembersSize; idxAngle++ ){

            if ( empMembers[ idxAngle ] != null ){
                // Every non-null member is shown and selectable again. The cast requires each
                // member to be a ShapeObject.
                empMembers[ idxAngle ].resetContentSize( mediator );
                empMembers[ idxAngle ].setHide( 0 );
                empMembers[ idxAngle ].setDrawSelectFlag( true );
                ( ( ShapeObject )empMembers[ idxAngle ] ).setTextScale( 0.0F );
            }
        }
    }

    /**
     * 环形布局子节点，再布局每个子节点的第一个下级节点，并按其旋转角度调整文字方向.
     *
     * @param node 节点
     * @param shapeMediator 图形mediator
     */
    public static void layoutNestedRadial(ISolidObject node, IShapeMediator shapeMediator) {

        // Nothing is laid out if there are no children or the first child is null.
        ISolidObject[] subNodes = node.getEmployeeObjects();
        if(subNodes == null || subNodes.length == 0 || subNodes[0] == null) {
            return;
        }
        int count = subNodes.length;
        float[] nodePoints = new float[count*2];
        float[] nodeSizes = new float[count*2];

        boolean hasAnySize = false;

        for(int i=0; i<count; i++) {

            nodePoints[i*2] = getShapeX(subNodes[i]);
            nodePoints[i*2+1] = getShapeY(subNodes[i]);

            float w = getShapeWidth(subNodes[i]);
            float h = getShapeHeight(subNodes[i]);
            
            // A child with no width and no height falls back to its ratios. Note that the height
            // ratio goes in the width slot and the width ratio in the height slot. hasAnySize
            // records whether any child has a real size.
            if(w == 0 && h == 0) {
                 nodeSizes[i*2]   = getHeightRatio(subNodes[i]);
                 nodeSizes[i*2+1] = getWidthRatio(subNodes[i]);
            } else {
                 nodeSizes[i*2]   = w;
                 nodeSizes[i*2+1] = h;
                 hasAnySize = true;
            }
        }

        // 布局中心圈子节点
        float direction    = (node.isLayoutFromLeftToRight()) ? 360 : -360;
        float startAngle   = 0;
        float maxArc       = direction;
        // Two children sit closer to the centre than larger groups.
        float radiusRatio  = (count == 2) ? 1.3f : 2.25f;
        float compensation = 2f;
        float gapAngle     = maxArc/count;
        layoutRadial(node, nodePoints, nodeSizes, hasAnySize?1:0, 0, startAngle, maxArc, radiusRatio, subNodes, compensation, gapAngle);

        // 布局每个子节点的第一个下级节点
        for (int i = 0; i < count; i++) {
            if (subNodes[i] == null) {
                continue;
            }

            //parent object
            ISolidObject pNode = subNodes[i];
            ISolidObject[] ssNodes = pNode.getEmployeeObjects();

            if (ssNodes != null) {
                //layout children node
                ISolidObject sNode = subNodes[i];
                ISolidObject bNode;
                // The neighbour wraps around, so the last child pairs with the first.
                if(i < count-1) {
                    bNode = subNodes[i+1];
                } else {
                    bNode = subNodes[0];
                }

                // Ratio of the child's width to getShapeX of the child, passed on as the scale for
                // placing its first sub-node. A zero getShapeX makes this infinite or NaN.
                float scale     = sNode.getWidth()/getShapeX(sNode);
                float distRatio = 0.3365f;
                float angle1    = -1;
                float angle2    = -1;
                boolean fromLeftAndRight = false;

                // The first two slots of the shared arrays are reused as scratch for the sub-node.
                // This overwrites the values from the ring pass, which has already finished.
                nodePoints[0] = getShapeX(ssNodes[0]);
                nodePoints[1] = getShapeY(ssNodes[0]);
                nodeSizes[0]  = getShapeWidth(ssNodes[0]);
                nodeSizes[1]  = getShapeHeight(ssNodes[0]);

                layoutConnected(node, ssNodes[0], sNode, bNode, nodePoints, nodeSizes,
                        scale, 0.52f, distRatio, angle1, angle2, fromLeftAndRight);

                // Rotation is normalised into 0..360 and bucketed into 90-degree sectors centred
                // on 0, 90, 180 and 270. The text is counter-rotated so it stays readable. For
                // example, 100 degrees falls in the 45..135 sector and gets -90.
                float ang = ssNodes[0].getRotateAngle();
                if(ang < 0) {
                    ang += 360;
                }

                if(ang >= 0 && ang < 45) {
                    ((ShapeObject)ssNodes[0]).setTextScale(0);
                } else if(ang >= 45 && ang < 135) {
                    ((ShapeObject)ssNodes[0]).setTextScale(-90);
                } else if(ang >= 135 && ang < 225) {
                    ((ShapeObject)ssNodes[0]).setTextScale(180);
                } else if(ang >= 225 && ang < 315) {
                    ((ShapeObject)ssNodes[0]).setTextScale(90);
                } else {
                    ((ShapeObject)ssNodes[0]).setTextScale(0);
                }

                ssNodes[0].setHide(0);
                ssNodes[0].setDrawSelectFlag(true);
            }

            // Children are un-rotated and their text reset only after their sub-nodes are placed,
            // since layoutConnected reads the child's geometry.
            setObjectRotation(subNodes[i], 0);
            ((ShapeObject)subNodes[i]).setTextScale(0);
            subNodes[i].resetContentSize(shapeMediator);
            subNodes[i].setHide(0);
            subNodes[i].setDrawSelectFlag(true);
        }
    }

    /**
     * 数字圈布局，最多布局7个子节点
     *
     * @param node 节点
     * @param shapeMediator 图形mediator
     */
    public static void layoutRadialRing(ISolidObject node, IShapeMediator shapeMediator) {

        ISolidObject[] subNodes = node.getEmployeeObjects();
        if (subNodes == null || subNodes.length == 0 || subNodes[0] == null) {
            return;
        }

        int count = subNodes.length;
        int maxCount = 7;

        // Children beyond maxCount are handed to setLayoutType, and only the first seven are
        // positioned below.
        setLayoutType(subNodes, maxCount);
        count = (count > maxCount) ? maxCount : count;

        float pX = node.getX();
        float pY = node.getY();
        float pWidth = node.getWidth();
        float pHeight = node.getHeight();
        // The layout uses the largest centred square inside the parent. remainW/remainH are the
        // offsets that centre that square.
        float bMin = (pWidth < pHeight) ? pWidth : pHeight;
        float bWidth = bMin, bHeight = bMin;
        float remainW = (pWidth - bWidth)/2.0f;
        float remainH = (pHeight - bHeight)/2.0f;

        //small square ratio
        float sRatio = 0.84f;
        float cWidth = sRatio*bWidth;
        float cHeight = sRatio*bHeight;
        // Each child gets an equal share of the circle. For example, 5 children give 72 degrees
        // each.
        float cAngle = 360.0f/count;

        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        // Float.MIN_VALUE is the smallest positive float, not the most negative. The max values
        // start just above zero.
        float maxX = Float.MIN_VALUE;
        float maxY = Float.MIN_VALUE;

        // Half of 8% of the square side, truncated to an int. For example, bMin=200 gives
        // (int)16/2 = 8. Small squares grow by this on each side around their ring slot.
        int betweenMargin = (int)(0.08f*bMin)/2;

        // 设置轮辐形状的shape type
        for(int i=0; i<count; i++) {

            if (subNodes[i] != null && !subNodes[i].isChangeShapeTypeSM()) {
                IBaseShape shape = subNodes[i].getShapeByPointer();
                if(shape != null) {

                    // A single child uses shape type 3. Several children use type 709. Children
                    // whose type was changed by the user (isChangeShapeTypeSM) keep it.
                    if(count == 1) {

                        if(shape.getType() != 3) {
                            subNodes[i].changeType(3);
                            subNodes[i].setShapeTypeSM(3);
                        }

                    } else {

                        if(shape.getType() != 709) {
                            subNodes[i].changeType(709);
                            subNodes[i].setShapeTypeSM(709);
                        }
                    }
                }
            }
        }
        
        // Position table, one row per child count. Each pair is the top-left of a ring slot as a
        // fraction of the square side. Rows are read with count-1, so they must stay in count
        // order.
        float[][] all_p = {
                /*count=1*/{0.08f, 0.08f},
                /*count=2*/{0.1f, 0.08f, 0.06f, 0.08f},
                /*count=3*/{0.0973f, 0.07f, 0.08f, 0.1f, 0.0627f, 0.07f},
                /*count=4*/{0.0941f, 0.0659f, 0.0941f, 0.0941f, 0.0659f, 0.0941f, 0.0659f, 0.0659f},
                /*count=5*/{0.0918f, 0.0638f, 0.099f, 0.0862f, 0.08f, 0.1f, 0.061f, 0.0862f, 0.0682f, 0.0638f},
                /*count=6*/{0.09f, 0.0627f, 0.1f, 0.08f, 0.09f, 0.0973f, 0.07f, 0.0973f, 0.06f, 0.08f, 0.07f, 0.0627f},
                /*count=7*/{0.0887f, 0.0620f, 0.0995f, 0.0755f, 0.0956f, 0.0925f, 0.08f, 0.1f, 0.0644f, 0.0925f, 0.0605f, 0.0755f, 0.0713f, 0.0620f}
        };
        
        // Text box table, one row per child count. Each group of four is x, y, width, height as
        // fractions of the square side.
        float[][] all_t = {
            /*count=1*/{0.22f, 0.22f, 0.56f, 0.56f},
            /*count=2*/{0.559f, 0.3f, 0.3f, 0.4f, 0.141f,0.3f,0.3f,0.4f},
            /*count=3*/{0.54f, 0.248f, 0.3f, 0.25f, 0.28f, 0.645f, 0.45f, 0.22f, 0.16f, 0.248f, 0.3f, 0.25f},
            /*count=4*/{0.54f, 0.24f, 0.31f, 0.23f, 0.54f, 0.53f, 0.31f, 0.23f, 0.15f, 0.53f, 0.31f, 0.23f, 0.15f, 0.24f, 0.31f, 0.23f},
            /*count=5*/{0.53f, 0.205f, 0.27f, 0.18f, 0.64f, 0.47f, 0.25f, 0.2f, 0.38f, 0.69f, 0.24f, 0.22f, 0.11f, 0.47f, 0.25f, 0.2f, 0.2f, 0.205f, 0.27f, 0.18f},
            /*count=6*/{0.53f, 0.17f, 0.22f, 0.17f, 0.67f, 0.42f, 0.23f, 0.165f, 0.53f, 0.665f, 0.22f, 0.17f, 0.25f, 0.665f, 0.22f, 0.17f, 0.1f, 0.42f, 0.23f, 0.165f, 0.25f, 0.17f, 0.22f, 0.17f},
            /*count=7*/{0.53f, 0.14f, 0.2f, 0.16f, 0.67f, 0.38f, 0.23f, 0.14f, 0.635f, 0.59f, 0.2f, 0.155f, 0.4025f, 0.76f, 0.195f, 0.14f, 0.165f, 0.59f, 0.2f, 0.155f, 0.1f, 0.38f, 0.23f, 0.14f, 0.27f, 0.14f, 0.2f, 0.16f}
        };
        
        if (node.isLayoutFromLeftToRight()) {

            float beginAngle = 270.0f; // 数字圈起始位置
            float startAngle = beginAngle; //第一个开始角度
            // The first slot spans beginAngle to beginAngle+cAngle, wrapped into 0..360.
            float startAngle2 = startAngle + cAngle; //第二个开始角度
            if(startAngle2 > 360) {
                startAngle2 -= 360;
            }

            for (int i = 0; i < count; i++) {

                if( subNodes[i] == null) {
                    continue;
                }

                ISolidObject[] ssNodes = subNodes[i].getEmployeeObjects();
                if (ssNodes != null && ssNodes.length > 0 && ssNodes[0] != null) {

                    // 清除小正方形的旋转
                    setObjectRotation(ssNodes[0], 0);

                    //small square bounding location
                    float __x = pX + remainW + bWidth*all_p[count-1][i*2] - betweenMargin;
                    float __y = pY + remainH + bHeight*all_p[count-1][i*2+1] - betweenMargin;
                    float ssWidth = cWidth + 2*betweenMargin;
                    float ssHeight = cHeight + 2*betweenMargin;

                    // getShapeX/getShapeY act as scale factors on the slot size here. The result
                    // is clamped to the parent size and kept centred on the slot.
                    ssWidth =  ssWidth *getShapeX(ssNodes[0]);
                    ssHeight = ssHeight*getShapeY(ssNodes[0]);
                    ssWidth = (ssWidth < pWidth) ? ssWidth : pWidth;
                    ssHeight = (ssHeight < pHeight) ? ssHeight : pHeight;

                    float ss_x1 = __x + (cWidth + 2*betweenMargin)/2 - ssWidth/2;
                    float ss_y1 = __y + (cHeight + 2*betweenMargin)/2 - ssHeight/2;
                    float ss_x2 = ss_x1 + ssWidth;
                    float ss_y2 = ss_y1 + ssHeight;

                    ssNodes[0].setBoundsByLayout(ss_x1, ss_y1, ssWidth, ssHeight);

                    // 小正方形的shape adj
                    IBaseShape ssShape = ssNodes[0].getShapeByPointer();
                    if (ssShape != null) {
                        // The small square gets whole degrees, not the 1/65536 units used for its
                        // ring. Its sweep is the positive per-child angle.
                        ssShape.setAdj(0, (int) startAngle2);
                        ssShape.setAdj(1, (int) cAngle);
                    }
                    //轨迹位置
                    minX = Math.min(minX, ss_x1);
                    maxX = Math.max(maxX, ss_x2);
                    minY = Math.min(minY, ss_y1);
                    maxY = Math.max(maxY, ss_y2);
                }

                // 清除旋转
                setObjectRotation(subNodes[i], 0);
                ((ShapeObject)subNodes[i]).setTextScale(0);
                // 按数量选取位置表中的位置
                float __x = pX + remainW + bWidth*all_p[count-1][i*2];
                float __y = pY + remainH + bHeight*all_p[count-1][i*2+1];
                float gtWidth = cWidth;
                float gtHeight = cHeight;

                gtWidth = gtWidth*getShapeX(subNodes[i]);
                gtHeight = gtHeight*getShapeY(subNodes[i]);
                gtWidth = (gtWidth < pWidth) ? gtWidth : pWidth;
                gtHeight = (gtHeight < pHeight) ? gtHeight : pHeight;

                float gtx1 = __x + cWidth/2 - gtWidth/2;
                float gty1 = __y + cHeight/2 - gtHeight/2;
                float gtx2 = gtx1 + gtWidth;
                float gty2 = gty1 + gtHeight;
                subNodes[i].setBoundsByLayout(gtx1, gty1, gtWidth, gtHeight);

                // 数字圈对象的shape adj
                IBaseShape gtShape = subNodes[i].getShapeByPointer();
                if (gtShape != null) {

                    gtShape.setAdj(0, (int)(startAngle2*65536));
                    gtShape.setAdj(1, (int)(startAngle*65536));

                    // 圈圈调整时候, 设置内部textRect
                    int textX1 = (int)((all_t[count-1][i*4+0]-all_p[count-1][i*2+0])*bWidth*21600/cWidth);
                    int textY1 = (int)((all_t[count-1][i*4+1]-all_p[count-1][i*2+1])*bHeight*21600/cHeight);
                    int textX2 = textX1 + (int)(all_t[count-1][i*4+2]*bWidth*21600/cWidth);
                    int textY2 = textY1 + (int)(all_t[count-1][i*4+3]*bHeight*21600/cHeight);
                    gtShape.setCustomizedTextRect(textX1, textY1, textX2, textY2);

                }

                //轨迹位置
                minX = Math.min(minX, gtx1);
                maxX = Math.max(maxX, gtx2);
                minY = Math.min(minY, gty1);
                maxY = Math.max(maxY, gty2);

                //next angle
                startAngle = startAngle2;
                startAngle2 += cAngle;
                if (startAngle2 > 360) {
                    startAngle2 -= 360;
                }

            }
        } else {

            float beginAngle = 270.0f; // 数字圈起始位置
            float startAngle = beginAngle; //第一个开始角度
            float startAngle2 = startAngle - cAngle; //第二个开始角度
            if(startAngle2 < 0) {
                startAngle2 += 360;
            }

            for (int i = 0; i < count; i++) {

                if( subNodes[i] == null) {
                    continue;
                }

                ISolidObject[] ssNodes = subNodes[i].getEmployeeObjects();
                if (ssNodes != null && ssNodes.length > 0 && ssNodes[0] != null) {

                    // 清除小正方形的旋转
                    setObjectRotation(ssNodes[0], 0);

                    //small square bounding location
                    float __x = pX + remainW + bWidth*all_p[count-1][(count-i-1)*2] - betweenMargin;
                    float __y = pY + remainH + bHeight*all_p[count-1][(count-i-1)*2+1] - betweenMargin;
                    float ssWidth = cWidth + 2*betweenMargin;
                    float ssHeight = cHeight + 2*betweenMargin;

                    ssWidth =  ssWidth *getShapeX(ssNodes[0]);
                    ssHeight = ssHeight*getShapeY(ssNodes[0]);
                    ssWidth = (ssWidth < pWidth) ? ssWidth : pWidth;
                    ssHeight = (ssHeight < pHeight) ? ssHeight : pHeight;

                    float ss_x1 = __x + (cWidth + 2*betweenMargin)/2 - ssWidth/2;
                    float ss_y1 = __y + (cHeight + 2*betweenMargin)/2 - ssHeight/2;
                    float ss_x2 = ss_x1 + ssWidth;
                    float ss_y2 = ss_y1 + ssHeight;

                    ssNodes[0].setBoundsByLayout(ss_x1, ss_y1, ssWidth, ssHeight);

                    // 小正方形的shape adj
                    IBaseShape ssShape = ssNodes[0].getShapeByPointer();
                    if (ssShape != null) {
                        ssShape.setAdj(0, (int) startAngle2);
                        // Here the small square gets whole degrees, not the 1/65536 units its ring
                        // uses, and a negative sweep because the ring runs clockwise.
                        ssShape.setAdj(1, -(int) cAngle);
                    }
                    //轨迹位置
                    minX = Math.min(minX, ss_x1);
                    maxX = Math.max(maxX, ss_x2);
                    minY = Math.min(minY, ss_y1);
                    maxY = Math.max(maxY, ss_y2);
                }

                // 清除旋转
                setObjectRotation(subNodes[i], 0);
                ((ShapeObject)subNodes[i]).setTextScale(0);
                // 按数量选取位置表中的位置
                float __x = pX + remainW + bWidth*all_p[count-1][(count-i-1)*2];
                float __y = pY + remainH + bHeight*all_p[count-1][(count-i-1)*2+1];
                float gtWidth = cWidth;
                float gtHeight = cHeight;

                gtWidth = gtWidth*getShapeX(subNodes[i]);
                gtHeight = gtHeight*getShapeY(subNodes[i]);
                gtWidth = (gtWidth < pWidth) ? gtWidth : pWidth;
                gtHeight = (gtHeight < pHeight) ? gtHeight : pHeight;

                float gtx1 = __x + cWidth/2 - gtWidth/2;
                float gty1 = __y + cHeight/2 - gtHeight/2;
                float gtx2 = gtx1 + gtWidth;
                float gty2 = gty1 + gtHeight;
                subNodes[i].setBoundsByLayout(gtx1, gty1, gtWidth, gtHeight);

                // 数字圈对象的shape adj
                IBaseShape gtShape = subNodes[i].getShapeByPointer();
                if (gtShape != null) {

                    // Adjustment 0 and adjustment 1 are swapped relative to the left-to-right
                    // branch because here the angles run downward.
                    gtShape.setAdj(0, (int)(startAngle*65536));
                    gtShape.setAdj(1, (int)(startAngle2*65536));

                    // 圈圈调整时候, 设置内部textRect
                    int textX1 = (int)((all_t[count-1][(count-i-1)*4+0]-all_p[count-1][(count-i-1)*2+0])*bWidth*21600/cWidth);
                    int textY1 = (int)((all_t[count-1][(count-i-1)*4+1]-all_p[count-1][(count-i-1)*2+1])*bHeight*21600/cHeight);
                    int textX2 = textX1 + (int)(all_t[count-1][(count-i-1)*4+2]*bWidth*21600/cWidth);
                    int textY2 = textY1 + (int)(all_t[count-1][(count-i-1)*4+3]*bHeight*21600/cHeight);
                    gtShape.setCustomizedTextRect(textX1, textY1, textX2, textY2);

                }

                //轨迹位置
                minX = Math.min(minX, gtx1);
                maxX = Math.max(maxX, gtx2);
                minY = Math.min(minY, gty1);
                maxY = Math.max(maxY, gty2);

                //next angle
                startAngle = startAngle2;
                startAngle2 -= cAngle;
                if (startAngle2 < 0) {
                    startAngle2 += 360;
                }

            }
        }


        //轨迹居中
        float dX = pX + pWidth/2F - (minX + maxX)/2;
        float dY = pY + pHeight/2F - (minY + maxY)/2;
        if(dX != 0 || dY != 0) {
            for(int i=0; i<count; i++) {
                if(subNodes[i] == null) {
                    continue;
                }

                ISolidObject[] ssNodes = subNodes[i].getEmployeeObjects();
                if(ssNodes != null && ssNodes.length > 0 && ssNodes[0] != null) {
                    ssNodes[0].setBoundsByLayout(
						ssNodes[0].getX()+dX, ssNodes[0].getY()+dY,
						ssNodes[0].getWidth(), ssNodes[0].getHeight());
                }
                subNodes[i].setBoundsByLayout(
					subNodes[i].getX()+dX, subNodes[i].getY()+dY,
					subNodes[i].getWidth(), subNodes[i].getHeight());
            }
        }

        for(int i = 0; i < count; i++) {
            if(subNodes[i] == null) {
                continue;
            }

            ISolidObject[] ssNodes = subNodes[i].getEmployeeObjects();
            if(ssNodes!=null && ssNodes.length > 0 && ssNodes[0] != null) {
            	
                // A final bounds pass runs against the parent rectangle after centring, then the
                // children are shown and resized to their content.
                layoutObjectBounds(ssNodes[0], pX, pY, pWidth, pHeight, false);

                ssNodes[0].setHide(0);
                ssNodes[0].setDrawSelectFlag(true);
                ssNodes[0].resetContentSize(shapeMediator);

            }

            layoutObjectBounds(subNodes[i], pX, pY, pWidth, pHeight, false);

            ((ShapeObject)subNodes[i]).setTextScale(0);
            subNodes[i].setHide(0);
            subNodes[i].setDrawSelectFlag(true);

            subNodes[i].resetContentSize(shapeMediator);
        }
    }

    // 将员工对象排列为围绕圆心的弧形（最多 7 个）
    public static void layoutEmployees3(ISolidObject group, IShapeMediator mediator)
    {
        ISolidObject[] objects = group.getEmployeeObjects();
        // Nothing is laid out when there are no employees or the first slot is null.
        if (objects == null || objects.length == 0) return;
        if (objects[0] == null) return;
        int len = objects.length;           // 个数
        // Only the first 7 employees are placed; the percentage tables below have rows for 1..7,
        // so raising this limit needs matching rows.
        int preNum = 7;
        setLayoutType(objects, preNum);

        int num = len;                      // 所有员工个数
        if (num > preNum)                   // 超出属于多余显示
            num = preNum;
        float initX = group.getX();
        float initY = group.getY();
        float w = group.getWidth();
        float h = group.getHeight();
        float d = w < h ? w : h;

        float scale = 0.84f;
        float cellWidth = d * scale;
        float cellHeight = d * scale;
        // Each employee covers an equal slice of the full circle, e.g. 5 employees give 72 degrees
        // each.
        float add = 360f / num, temp, temp2, tempWidth, tempHeight;
        float offX, offY, x, y ;
        float boundsX1 = Float.MAX_VALUE, boundsX2 = -Float.MAX_VALUE;
        float boundsY1 = Float.MAX_VALUE, boundsY2 = -Float.MAX_VALUE;
        // Arcs start at the top of the circle (270 degrees in the shape's angle system).
        float startAngle = 270f;

        // 未被单独改过形状的员工，恢复为圆环（单个）或弧形（多个）
        for (int j = 0; j < num; j++) {
            // Employees whose shape type was changed individually keep their own shape.
            if (objects[j] == null || objects[j].isChangeShapeTypeSM())
                continue;
            IBaseShape shape = objects[j].getShapeByPointer();
            if (shape == null)
                continue;
            // A single employee becomes a full ring (type 3); several become arc segments (type
            // 709).
            if (num == 1) {
                if (shape.getType() != 3) {
                    objects[j].changeType(3);
                    objects[j].setShapeTypeSM(3);
                }
            }
            else {
                if (shape.getType() != 709) {
                    objects[j].changeType(709);
                    objects[j].setShapeTypeSM(709);
                }
            }
        }
        // 以下为弧形员工文本矩形比例，每个员工四个数据，均相对于短边。
        // 顺时针时按员工顺序取用，逆时针时倒序取用
        if (group.isLayoutFromLeftToRight()) {
            // 前两个是位置，后两个是长宽
            float[][] precentage = new float[][]{
                    {0.205f, 0.205f, 0.59f, 0.59f},
                    {0.52f, 0.205f, 0.295f, 0.59f,
                            0.2f, 0.205f, 0.295f, 0.59f},
                    {0.58f, 0.21f, 0.285f, 0.28f,
                            0.31f, 0.61f, 0.38f, 0.26f,
                            0.17f, 0.245f, 0.285f, 0.28f},
                    {0.545f, 0.2f, 0.31f, 0.25f,
                            0.515f, 0.515f, 0.31f, 0.25f,
                            0.175f, 0.515f, 0.31f, 0.25f,
                            0.175f, 0.235f, 0.31f, 0.25f},
                    {0.54f, 0.165f, 0.285f, 0.195f,
                            0.629f, 0.46f, 0.25f, 0.211f,
                            0.35f, 0.71f, 0.3f, 0.18f,
                            0.12f, 0.46f, 0.25f, 0.211f,
                            0.2025f, 0.208f, 0.285f, 0.195f},
                    {0.534f, 0.1267f, 0.245f, 0.18f,
                            0.655f, 0.415f, 0.254f, 0.17f,
                            0.509f, 0.65f, 0.245f, 0.18f,
                            0.246f, 0.65f, 0.245f, 0.18f,
                            0.093f, 0.415f, 0.245f, 0.17f,
                            0.246f, 0.17f, 0.245f, 0.18f},
                    {0.53f, 0.115f, 0.23f, 0.145f,
                            0.655f, 0.38f, 0.244f, 0.155f,
                            0.62f, 0.58f, 0.22f, 0.16f,
                            0.3875f, 0.74f, 0.225f, 0.16f,
                            0.16f, 0.58f, 0.22f, 0.16f,
                            0.101f, 0.38f, 0.244f, 0.155f,
                            0.262f, 0.16f, 0.23f, 0.145f}
            };

            temp = startAngle;
            // Clockwise end angle of the first arc, wrapped back into 0..360.
            temp += add;
            if (temp > 360f)
                temp -= 360f;
            // Per-count offsets for the first arc only; later arcs use the fixed 0.08*d offset set
            // after this block.
            if (num == 1) {
                offX = 0.08f * d;
                offY = offX;
            } else if (num == 2) {
                offX = 0.100f * d;
                offY = 0.08f * d;
            } else if (num == 3) {
                offX = 0.1233f * d;
                offY = 0.055f * d;
            } else if (num == 4) {
                offX = 0.1154f * d;
                offY = 0.0446f * d;
            } else if (num == 5) {
                offX = 0.1094f * d;
                offY = 0.0395f * d;
            } else if (num == 6) {
                offX = 0.105f * d;
                offY = 0.0367f * d;
            } else {
                offX = 0.1017f * d;
                offY = 0.035f * d;
            }
            if (objects[0] != null) {
                setObjectRotation(objects[0], 0f);
                ((ShapeObject)objects[0]).setTextScale(0f);
                x = initX + offX;
                y = initY + offY;
                tempWidth = cellWidth * getShapeX(objects[0]);
                tempHeight = cellHeight * getShapeY(objects[0]);
                // Width and height are capped at the group's size so a scaled shape never exceeds
                // the group.
                tempWidth = tempWidth < w ? tempWidth : w;
                tempHeight = tempHeight < h ? tempHeight : h;
                // Centers the possibly scaled shape inside the cell.
                temp2 = x + cellWidth / 2 - tempWidth / 2;
                float temp3 = y + cellHeight / 2 - tempHeight / 2;
                objects[0].setBoundsByLayout(temp2, temp3, tempWidth, tempHeight);
                IBaseShape shape = objects[0].getShapeByPointer();
                if (shape != null) {
                    // Angles are passed as 16.16 fixed point (degrees * 65536); adj 0 is the end
                    // angle and adj 1 the start angle of the arc.
                    shape.setAdj(0, (int)(temp * 65536f));
                    shape.setAdj(1, (int)(startAngle * 65536f));

                    // 在符号获取坐标后，设置文本区域
                    int nextX = (int)((precentage[num - 1][0] * d - offX) * 21600f / cellWidth);
                    int nextY = (int)((precentage[num - 1][1] * d - offY) * 21600f / cellHeight);
                    int nextW = (int)(precentage[num - 1][2] * d * 21600f / cellWidth);
                    int nextH = (int)(precentage[num - 1][3] * d * 21600f / cellHeight);
                    shape.setCustomizedTextRect(nextX, nextY, nextX + nextW, nextY + nextH);
                }
                // Tracks the union of all placed bounds so the whole ring can be centered
                // afterwards.
                boundsX1 = Math.min(boundsX1, temp2);
                boundsX2 = Math.max(boundsX2, temp2 + tempWidth);
                boundsY1 = Math.min(boundsY1, temp3);
                boundsY2 = Math.max(boundsY2, temp3 + tempHeight);
            }
            offX = 0.08f * d;
            offY = offX;

            for (int k = 1; k < num; k++) {
                // temp2 keeps the previous end angle, which becomes this arc's start, so adjacent
                // arcs meet with no gap.
                temp2 = temp;
                temp += add;
                if (temp > 360f)
                    temp -= 360f;
                // The angle still advances for a null slot, so its sector stays empty instead of
                // the others closing up.
                if (objects[k] == null)
                    continue;
                setObjectRotation(objects[k], 0f);
                ((ShapeObject)objects[k]).setTextScale(0f);

                x = initX + offX;
                y = initY + offY;
                tempWidth = cellWidth * getShapeX(objects[k]);
                tempHeight = cellHeight * getShapeY(objects[k]);
                tempWidth = tempWidth < w ? tempWidth : w;
                tempHeight = tempHeight < h ? tempHeight : h;
                float temp3 = x + cellWidth / 2 - tempWidth / 2;
                float temp4 = y + cellHeight / 2 - tempHeight / 2;
                objects[k].setBoundsByLayout(temp3, temp4, tempWidth, tempHeight);
                IBaseShape shape1 = objects[k].getShapeByPointer();
                if (shape1 != null) {
                    shape1.setAdj(0, (int)(temp * 65536f));
                    shape1.setAdj(1, (int)(temp2 * 65536f));

                    // 在符号获取坐标后，设置文本区域
                    int nextX = (int)((precentage[num - 1][k * 4] * d - offX) * 21600f / cellWidth);
                    int nextY = (int)((precentage[num - 1][k * 4 + 1] * d - offY) * 21600f / cellHeight);
                    int nextW = (int)(precentage[num - 1][k * 4 + 2] * d * 21600f / cellWidth);
                    int nextH = (int)(precentage[num - 1][k * 4 + 3] * d * 21600f / cellHeight);
                    shape1.setCustomizedTextRect(nextX, nextY, nextX + nextW, nextY + nextH);
                }
                boundsX1 = Math.min(boundsX1, temp3);
                boundsX2 = Math.max(boundsX2, temp3 + tempWidth);
                boundsY1 = Math.min(boundsY1, temp4);
                boundsY2 = Math.max(boundsY2, temp4 + tempHeight);
            }
        }
        else {
            // 前两个是位置，后两个是长宽
            float[][] precentage = new float[][]{
                    {0.205f, 0.205f, 0.59f, 0.59f},
                    {0.52f, 0.205f, 0.295f, 0.59f,
                            0.2f, 0.205f, 0.295f, 0.59f},
                    {0.545f, 0.245f, 0.285f, 0.28f,
                            0.31f, 0.61f, 0.38f, 0.26f,
                            0.14f, 0.21f, 0.285f, 0.28f},
                    {0.515f, 0.235f, 0.31f, 0.25f,
                            0.515f, 0.515f, 0.31f, 0.25f,
                            0.175f, 0.515f, 0.31f, 0.25f,
                            0.145f, 0.2f, 0.31f, 0.25f},
                    {0.51f, 0.208f, 0.285f, 0.195f,
                            0.629f, 0.46f, 0.25f, 0.211f,
                            0.350f, 0.71f, 0.3f, 0.18f,
                            0.12f, 0.46f, 0.25f, 0.211f,
                            0.18f, 0.165f, 0.285f, 0.195f},
                    {0.509f, 0.17f, 0.245f, 0.18f,
                            0.655f, 0.415f, 0.254f, 0.17f,
                            0.509f, 0.65f, 0.245f, 0.18f,
                            0.246f, 0.65f, 0.245f, 0.18f,
                            0.093f, 0.415f, 0.245f, 0.17f,
                            0.221f, 0.1267f, 0.245f, 0.18f},
                    {0.508f, 0.16f, 0.23f, 0.145f,
                            0.655f, 0.38f, 0.244f, 0.155f,
                            0.62f, 0.58f, 0.22f, 0.16f,
                            0.3875f, 0.74f, 0.225f, 0.16f,
                            0.16f, 0.58f, 0.22f, 0.16f,
                            0.101f, 0.38f, 0.244f, 0.155f,
                            0.2403f, 0.115f, 0.23f, 0.145f}
            };

            temp = startAngle;
            // Counter-clockwise: end angle of the first arc is add degrees before 270, wrapped
            // into 0..360.
            temp -= add;
            if (temp < 0)
                temp += 360f;
            if (num == 1) {
                offX = 0.08f * d;
                offY = offX;
            } else if (num == 2) {
                offX = 0.06f * d;
                offY = 0.08f * d;
            } else if (num == 3) {
                offX = 0.0367f * d;
                offY = 0.055f * d;
            } else if (num == 4) {
                offX = 0.0446f * d;
                offY = 0.0446f * d;
            } else if (num == 5) {
                offX = 0.0506f * d;
                offY = 0.0395f * d;
            } else if (num == 6) {
                offX = 0.055f * d;
                offY = 0.0367f * d;
            } else {
                offX = 0.0583f * d;
                offY = 0.035f * d;
            }
            if (objects[0] != null) {
                setObjectRotation(objects[0], 0f);
                ((ShapeObject)objects[0]).setTextScale(0f);
                x = initX + offX;
                y = initY + offY;
                tempWidth = cellWidth * getShapeX(objects[0]);
                tempHeight = cellHeight * getShapeY(objects[0]);
                tempWidth = tempWidth < w ? tempWidth : w;
                tempHeight = tempHeight < h ? tempHeight : h;
                temp2 = x + cellWidth / 2 - tempWidth / 2;
                float temp3 = y + cellHeight / 2 - tempHeight / 2;
                objects[0].setBoundsByLayout(temp2, temp3, tempWidth, tempHeight);
                IBaseShape shape = objects[0].getShapeByPointer();
                if (shape != null) {

                    // Adjustments are swapped relative to the clockwise branch: the arc runs from
                    // startAngle back to temp, which lies add degrees counter-clockwise.
                    shape.setAdj(0, (int)(startAngle * 65536f));
                    shape.setAdj(1, (int)(temp * 65536f));

                    // 在符号获取坐标后，设置文本区域
                    int nextX = (int)((precentage[num - 1][(num - 1) * 4] * d - offX) * 21600f / cellWidth);
                    int nextY = (int)((precentage[num - 1][(num - 1) * 4 + 1] * d - offY) * 21600f / cellHeight);
                    int nextW = (int)(precentage[num - 1][(num - 1) * 4 + 2] * d * 21600f / cellWidth);
                    int nextH = (int)(precentage[num - 1][(num - 1) * 4 + 3] * d * 21600f / cellHeight);
                    shape.setCustomizedTextRect(nextX, nextY, nextX + nextW, nextY + nextH);
                }
                boundsX1 = Math.min(boundsX1, temp2);
                boundsX2 = Math.max(boundsX2, temp2 + tempWidth);
                boundsY1 = Math.min(boundsY1, temp3);
                boundsY2 = Math.max(boundsY2, temp3 + tempHeight);
            }
            offX = 0.08f * d;
            offY = offX;
            for (int k = 1; k < num; k++) {
                temp2 = temp;
                temp -= add;
                if (temp < 0)
                    temp += 360f;
                if (objects[k] == null)
                    continue;
                setObjectRotation(objects[k], 0f);
                ((ShapeObject)objects[k]).setTextScale(0f);

                x = initX + offX;
                y = initY + offY;

                tempWidth = cellWidth * getShapeX(objects[k]);
                tempHeight = cellHeight * getShapeY(objects[k]);
                tempWidth = tempWidth < w ? tempWidth : w;
                tempHeight = tempHeight < h ? tempHeight : h;
                float temp3 = x + cellWidth / 2 - tempWidth / 2;
                float temp4 = y + cellHeight / 2 - tempHeight / 2;
                objects[k].setBoundsByLayout(temp3, temp4, tempWidth, tempHeight);
                IBaseShape shape1 = objects[k].getShapeByPointer();
                if (shape1 != null) {
                    shape1.setAdj(0, (int)(temp2 * 65536f));
                    shape1.setAdj(1, (int)(temp * 65536f));

                    // 在符号获取坐标后，设置文本区域
                    int nextX = (int)((precentage[num - 1][(num - k - 1) * 4] * d - offX) * 21600f / cellWidth);
                    int nextY = (int)((precentage[num - 1][(num - k - 1) * 4 + 1] * d - offY) * 21600f / cellHeight);
                    int nextW = (int)(precentage[num - 1][(num - k - 1) * 4 + 2] * d * 21600f / cellWidth);
                    int nextH = (int)(precentage[num - 1][(num - k - 1) * 4 + 3] * d * 21600f / cellHeight);
                    shape1.setCustomizedTextRect(nextX, nextY, nextX + nextW, nextY + nextH);
                }
                boundsX1 = Math.min(boundsX1, temp3);
                boundsX2 = Math.max(boundsX2, temp3 + tempWidth);
                boundsY1 = Math.min(boundsY1, temp4);
                boundsY2 = Math.max(boundsY2, temp4 + tempHeight);
            }
        }

        // 居中
        float limitX = initX + w / 2 - (boundsX1 + boundsX2) / 2;
        float limitY = initY + h / 2 - (boundsY1 + boundsY2) / 2;
        if (limitX != 0 || limitY != 0) {
            for (int j = 0; j < num; j++) {
                if (objects[j] != null)
                    objects[j].setBoundsByLayout(objects[j].getX() + limitX, objects[j].getY() + limitY, objects[j].getWidth(), objects[j].getHeight());
            }
        }

        for (int j = 0; j < num; j++) {
            if (objects[j] != null) {
                // Final pass runs after centering so bounds limits, text scale, visibility and
                // content size apply to the final positions.
                layoutObjectBounds(objects[j], initX, initY, w, h, false);
                ((ShapeObject)objects[j]).setTextScale(0f);
                objects[j].setHide(0);
                objects[j].setDrawSelectFlag(true);
                objects[j].resetContentSize(mediator);
            }
        }
    }

	/**
	 * Lays out a ring-style chart under manager: only the first employee and its reports are
	 * shown, sized from the manager's bounds; everything else is hidden with zero bounds. Returns
	 * without change when there is no usable first employee.
	 */
	public static void layoutEmployees4( ISolidObject manager, IShapeMediator viewContainer)
	{
		ISolidObject[] employees = manager.getEmployeeObjects();
		
		// A null first employee ends the layout, and so do a null or empty array. The hiding loop
		// below never runs in those cases.
		if(  employees == null || employees.length == 0 || employees[0] == null )
			return;
		
		// only the first employee is laid out, the others are hidden together with their own employees
		for(int i=1;i<employees.length;i++)
		{
			if(  employees[i] != null )
			{
				employees[i].setBoundsByLayout(0,0,0,0);
				employees[i].setHide( 1 );
				employees[i].setDrawSelectFlag( false );	
				
				ISolidObject[] grandEmployees = employees[i].getEmployeeObjects();
				if(  grandEmployees != null )
				{
					for(int j=0;j<grandEmployees.length;j++)
					{
						if(  grandEmployees[j] != null )
						{
							grandEmployees[j].setBoundsByLayout(0,0,0,0);
							grandEmployees[j].setHide( 1 );
							grandEmployees[j].setDrawSelectFlag( false );	
							ISolidObject greatGrandEmployees[] = grandEmployees[j].getEmployeeObjects();
							if(  greatGrandEmployees != null && greatGrandEmployees.length > 0 && greatGrandEmployees[0] != null )
							{
								greatGrandEmployees[0].setBoundsByLayout( 0, 0, 0, 0);
								greatGrandEmployees[0].setHide( 1 );
								greatGrandEmployees[0].setDrawSelectFlag( false );
							}
						}
					}
				}
			}
		}
		
		ISolidObject[] repts = employees[0].getEmployeeObjects();
		
		int reportCount = 0;
		
		if(  repts != null && repts.length != 0 )
		{
			reportCount = repts.length;
		}
		
		
		float x0,y0,width, height;
		x0 = manager.getX();
		y0 = manager.getY();
		width = manager.getWidth();
		height = manager.getHeight();
			
		// length is the largest square that fits the manager's bounds. xDeta and yDeta centre that
		// square inside the bounds.
		float length = width < height ? width : height;
		
		float xDeta = (width - length)/2;
		float yDeta = (height - length)/2;
		
		float radius = 0;
		
		boolean fromLeftToRight = manager.isLayoutFromLeftToRight();
		if( reportCount == 0 )
		{
			// With no reports, the getShape* values are scaled by length. The size is capped to
			// the manager's bounds, then the position is pushed back inside them.
			float newWidth = length * getShapeX(employees[0]);
			float newHeight = length * getShapeY(employees[0]);
			newWidth = newWidth < width ? newWidth : width;
			newHeight = newHeight < height ? newHeight : height;

			float newX = x0 + xDeta + length * getShapeWidth(employees[0]);
			float newY = y0 + yDeta + length * getShapeHeight(employees[0]);
			
			// Each clamp keeps the box inside the manager's bounds. When the box is as wide as the
			// bounds, the first and second clamps both settle on x0.
			if( newX < x0 )
			{
				newX = x0;
			}
			if( newX + newWidth > x0 + width )		
			{
				newX = x0 + width - newWidth;
			}			
			if( newY < y0 )
			{
				newY =  y0;
			}
			if( newY + newHeight > y0 + height )		
			{
				newY = y0 + height - newHeight;
			}
			
			employees[0].setBoundsByLayout( newX, newY, newWidth, newHeight);
			setObjectRotation(employees[0], 0);
			((ShapeObject)employees[0]).setTextScale(0);
			employees[0].setHide( 0 );
			employees[0].setDrawSelectFlag( true );
			employees[0].resetContentSize(viewContainer);
			return;
		}
		else if( reportCount == 1 )
		{
			float angleStep = 360;

			if( fromLeftToRight )
			{
				// The unit size comes from the width divided by 4.0286. If 4.0286 units would
				// overflow the height, it comes from the height instead. For example, width 403
				// and height 200 give 100, then about 49.6.
				float sizeofFirstLevel = width/4.0286f;
				float yDetaFirstLevel = (height-4.0286f*sizeofFirstLevel)/2;
				if (yDetaFirstLevel < 0) {
					sizeofFirstLevel = height/4.0286f;
				}
				float radiusFirstLevel = 1.4286f*sizeofFirstLevel;

				float newWidth = radiusFirstLevel * getShapeX(employees[0]);
				float newHeight = radiusFirstLevel * getShapeY(employees[0]);
				newWidth = newWidth < width ? newWidth : width;
				newHeight = newHeight < height ? newHeight : height;

				float newX = x0 + width/2 + radiusFirstLevel * getShapeWidth(employees[0]) - newWidth/2;
				float newY = y0 + height/2 + radiusFirstLevel * getShapeHeight(employees[0]) - newHeight/2;

				if( newX < x0 )
				{
					newX = x0;
				}
				if( newX + newWidth > x0 + width )
				{
					newX = x0 + width - newWidth;
				}
				if( newY < y0 )
				{
					newY =  y0;
				}
				if( newY + newHeight > y0 + height )
				{
					newY = y0 + height - newHeight;
				}

				employees[0].setBoundsByLayout( newX, newY, newWidth, newHeight);

				if( repts[0] != null )
				{
					// left to right the report starts at 0 degrees
					float startAngle = 0;
					float radius4 = 1.5143f*sizeofFirstLevel;
					float cx1 = x0 + width/2;
					float cy1 = y0 + height/2;
					float offsetX = getShapeWidth(repts[0]);
					float offsetY = getShapeHeight(repts[0]);
					float centerX;
					float centerY;

					// When the report has no shape offsets, it is placed by angle from the ratio
					// values. Otherwise it sits at startAngle on radius4, shifted by the offsets
					// times the unit.
					if( offsetX == 0 && offsetY == 0 )
					{
						float ratio = getHeightRatio(repts[0]);
						float sweepAngle = getWidthRatio(repts[0])*angleStep;
						centerX = (float)(cx1 + radius4 * ratio * Math.cos((startAngle + sweepAngle) / 180 * Math.PI));
						centerY = (float)(cy1 + radius4 * ratio * Math.sin((startAngle + sweepAngle) / 180 * Math.PI));
					}
					else
					{
						centerX = (float)(cx1 + radius4 * Math.cos(startAngle / 180 * Math.PI)) + sizeofFirstLevel * offsetX;
						centerY = (float)(cy1 + radius4 * Math.sin(startAngle / 180 * Math.PI)) + sizeofFirstLevel * offsetY;
					}

					float newWidth1 = sizeofFirstLevel * getShapeX(repts[0]);
					float newHeight1 = sizeofFirstLevel * getShapeY(repts[0]);
					newWidth1 = newWidth1 < width ? newWidth1 : width;
					newHeight1 = newHeight1 < height ? newHeight1 : height;

					repts[0].setBoundsByLayout( centerX - newWidth1/2, centerY - newHeight1/2, newWidth1, newHeight1);

					ISolidObject rep3[] = repts[0].getEmployeeObjects();

					if(  rep3 != null && rep3.length > 0 && rep3[0] != null ) {
						// The report's own first employee is laid out as a full circle of diameter
						// 2*radius4 around the centre. Its adjustments are set to start 0 and
						// sweep 360.
						float newX2 = x0 + width/2 + 2*radius4 * getShapeWidth(rep3[0]) - radius4;
						float newY2 = y0 + height/2 + 2*radius4 * getShapeHeight(rep3[0]) - radius4;
						float newWidth2 = 2*radius4 * getShapeX(rep3[0]);
						float newHeight2 = 2*radius4 * getShapeY(rep3[0]);
						newWidth2 = newWidth2 < width ? newWidth2 : width;
						newHeight2 = newHeight2 < height ? newHeight2 : height;

						rep3[0].setBoundsByLayout(newX2, newY2, newWidth2, newHeight2);
						IBaseShape shape = rep3[0].getShapeByPointer();

						if (shape != null) {
							int degree1 = 0;
							shape.setAdj(0, degree1);
							shape.setAdj(1, 360);
						}

						rep3[0].setHide(0);
						rep3[0].setDrawSelectFlag(true);
					}

					setObjectRotation(repts[0], 0 );
					((ShapeObject)repts[0]).setTextScale( 0 );
					repts[0].setHide( 0 );
					repts[0].setDrawSelectFlag( true );
					repts[0].resetContentSize( viewContainer );
				}
			} else {
				float sizeofFirstLevel = width/4.0286f;
				float yDetaFirstLevel = (height-4.0286f*sizeofFirstLevel)/2;
				if (yDetaFirstLevel < 0) {
					sizeofFirstLevel = height/4.0286f;
				}
				float radiusFirstLevel = 1.4286f*sizeofFirstLevel;

				float newWidth = radiusFirstLevel * getShapeX(employees[0]);
				float newHeight = radiusFirstLevel * getShapeY(employees[0]);
				newWidth = newWidth < width ? newWidth : width;
				newHeight = newHeight < height ? newHeight : height;

				float newX = x0 + width/2 + radiusFirstLevel * getShapeWidth(employees[0]) - newWidth/2;
				float newY = y0 + height/2 + radiusFirstLevel * getShapeHeight(employees[0]) - newHeight/2;

				if( newX < x0 )
				{
					newX = x0;
				}
				if( newX + newWidth > x0 + width )
				{
					newX = x0 + width - newWidth;
				}
				if( newY < y0 )
				{
					newY =  y0;
				}
				if( newY + newHeight > y0 + height )
				{
					newY = y0 + height - newHeight;
				}

				employees[0].setBoundsByLayout( newX, newY, newWidth, newHeight);

				if( repts[0] != null )
				{
					// right to left the report starts at 180 degrees
					float startAngle = 180;
					float radius4 = 1.5143f*sizeofFirstLevel;
					float cx1 = x0 + width/2;
					float cy1 = y0 + height/2;
					float offsetX = getShapeWidth(repts[0]);
					float offsetY = getShapeHeight(repts[0]);
					float centerX;
					float centerY;

					if( offsetX == 0 && offsetY == 0 )
					{
						float ratio = getHeightRatio(repts[0]);
						float sweepAngle = getWidthRatio(repts[0])*angleStep;
						centerX = (float)(cx1 + radius4 * ratio * Math.cos((startAngle + sweepAngle) / 180 * Math.PI));
						centerY = (float)(cy1 + radius4 * ratio * Math.sin((startAngle + sweepAngle) / 180 * Math.PI));
					}
					else
					{
						centerX = (float)(cx1 + radius4 * Math.cos(startAngle / 180 * Math.PI)) + sizeofFirstLevel * offsetX;
						centerY = (float)(cy1 + radius4 * Math.sin(startAngle / 180 * Math.PI)) + sizeofFirstLevel * offsetY;
					}

					float newWidth1 = sizeofFirstLevel * getShapeX(repts[0]);
					float newHeight1 = sizeofFirstLevel * getShapeY(repts[0]);
					newWidth1 = newWidth1 < width ? newWidth1 : width;
					newHeight1 = newHeight1 < height ? newHeight1 : height;

					repts[0].setBoundsByLayout( centerX - newWidth1/2, centerY - newHeight1/2, newWidth1, newHeight1);

					ISolidObject rep3[] = repts[0].getEmployeeObjects();

					if(  rep3 != null && rep3.length > 0 && rep3[0] != null ) {
						float newX2 = x0 + width/2 + 2*radius4 * getShapeWidth(rep3[0]) - radius4;
						float newY2 = y0 + height/2 + 2*radius4 * getShapeHeight(rep3[0]) - radius4;
						float newWidth2 = 2*radius4 * getShapeX(rep3[0]);
						float newHeight2 = 2*radius4 * getShapeY(rep3[0]);
						newWidth2 = newWidth2 < width ? newWidth2 : width;
						newHeight2 = newHeight2 < height ? newHeight2 : height;

						rep3[0].setBoundsByLayout(newX2, newY2, newWidth2, newHeight2);
						IBaseShape shape = rep3[0].getShapeByPointer();

						if (shape != null) {
							int degree1 = 0;
							shape.setAdj(0, degree1);
							shape.setAdj(1, 360);
						}

						rep3[0].setHide(0);
						rep3[0].setDrawSelectFlag(true);
					}

					setObjectRotation(repts[0], 0 );
					((ShapeObject)repts[0]).setTextScale( 0 );
					repts[0].setHide( 0 );
					repts[0].setDrawSelectFlag( true );
					repts[0].resetContentSize( viewContainer );
				}
			}

			setObjectRotation(employees[0], 0 );
			((ShapeObject)employees[0]).setTextScale( 0 );
			employees[0].setHide( 0 );
			employees[0].setDrawSelectFlag( true );
			employees[0].resetContentSize( viewContainer );
			return;
		}
		else if( reportCount == 2 )
		{
			// With a sweep of -180, a width ratio of 1 turns a report half a circle
			// counterclockwise from its start.
			float angleStep = -180;

			// The unit is taken from the height and capped at the width.
			float sizeof2Level = height / 4.0286f;

			if(sizeof2Level > width)
				sizeof2Level = width;

			float cx1 = x0 + width/2;
			float cy1 = y0 + height/2;
			float radiusFirstLevel = 1.4286f * sizeof2Level;

			// the two reports sit opposite each other, starting at the top
			float startAngle = -90;

			// repts[0] and repts[1] are read here before their null checks, so a null report in
			// either slot fails at this point.
			float ratio = getHeightRatio(repts[0]);
			float sweepAngle = getWidthRatio(repts[0])*angleStep;
			// Reports sit on a circle of radius height/2 minus half a unit, scaled by each
			// report's height ratio. For example, height 403 and unit 100 give 151.5 before
			// scaling.
			float centerX = (float)(cx1 + (height/2 - sizeof2Level/2) * ratio * Math.cos((startAngle + sweepAngle) / 180 * Math.PI));
			float centerY = (float)(cy1 + (height/2 - sizeof2Level/2) * ratio * Math.sin((startAngle + sweepAngle) / 180 * Math.PI));
			float newWidth1 = sizeof2Level * getShapeX(repts[0]);
			float newHeight1 = sizeof2Level * getShapeY(repts[0]);
			newWidth1 = newWidth1 < width ? newWidth1 : width;
			newHeight1 = newHeight1 < height ? newHeight1 : height;

			if( repts[0] != null )
			{
				repts[0].setBoundsByLayout( centerX - newWidth1/2, centerY - newHeight1/2, newWidth1, newHeight1 );
			}

			// The second report starts 180 degrees from the first, so the two face each other
			// across the centre.
			float startAngle2 = startAngle + 180;
			float ratio2 = getHeightRatio(repts[1]);
			float sweepAngle2 = getWidthRatio(repts[1])*angleStep;
			float centerX2 = (float)(cx1 + (height/2 - sizeof2Level/2) * ratio2 * Math.cos((startAngle2 + sweepAngle2) / 180 * Math.PI));
			float centerY2 = (float)(cy1 + (height/2 - sizeof2Level/2) * ratio2 * Math.sin((startAngle2 + sweepAngle2) / 180 * Math.PI));
			float newWidth2 = sizeof2Level * getShapeX(repts[1]);
			float newHeight2 = sizeof2Level * getShapeY(repts[1]);
			newWidth2 = newWidth2 < width ? newWidth2 : width;
			newHeight2 = newHeight2 < height ? newHeight2 : height;

			if( repts[1] != null )
			{
				repts[1].setBoundsByLayout( centerX2 - newWidth2/2, centerY2 - newHeight2/2, newWidth2, newHeight2 );
			}

			float newWidth = radiusFirstLevel * getShapeX(employees[0]);
			float newHeight = radiusFirstLevel * getShapeY(employees[0]);
			newWidth = newWidth < width ? newWidth : width;
			newHeight = newHeight < height ? newHeight : height;

			float newX = x0 + (width - newWidth)/2 + radiusFirstLevel * getShapeWidth(employees[0]);
			float newY = y0 + (height - newHeight)/2 + radiusFirstLevel * getShapeHeight(employees[0]);

			if( newX < x0 )
			{
				newX = x0;
			}
			if( newX + newWidth > x0 + width )
			{
				newX = x0 + width - newWidth;
			}
			if( newY < y0 )
			{
				newY =  y0;
			}
			if( newY + newHeight > y0 + height )
			{
				newY = y0 + height - newHeight;
			}

			employees[0].setBoundsByLayout( newX, newY, newWidth, newHeight);
		}
		else
		{
			// Larger report counts use smaller items. Every count above 5 uses 0.5.
			float scale;
			if( reportCount == 3 )
			{
				scale = 1.5f;
			}
			else if( reportCount == 4 )
			{
				scale = 1.2f;
			}
			else if( reportCount == 5 )
			{
				scale = 0.85f;
			}
			else
			{
				scale = 0.5f;
			}

			// reports are placed on a ring; the returned radius is used for the connecting arcs
			radius = layoutRing(manager, 0.0f, manager.isLayoutFromLeftToRight() ? 360 : -360, scale, repts, 1.0f, reportCount > 3, null);
			
			// This recovers the unit size that layoutRing used from the first report's resulting
			// width. It divides by getShapeX, so a zero value there yields infinity or NaN.
			float radiusFirstLevel = 1.4286f * (repts[0].getWidth()/getShapeX(repts[0]));
			float newWidth = radiusFirstLevel * getShapeX(employees[0]);
			float newHeight = radiusFirstLevel * getShapeY(employees[0]);
			newWidth = newWidth < width ? newWidth : width;
			newHeight = newHeight < height ? newHeight : height;

			float newX = x0 + width/2 + radiusFirstLevel * getShapeWidth(employees[0]) - newWidth/2;
			float newY = y0 + height/2 + radiusFirstLevel * getShapeHeight(employees[0]) - newHeight/2;
			
			if( newX < x0 )
			{
				newX = x0;
			}
			if( newX + newWidth > x0 + width )		
			{
				newX = x0 + width - newWidth;
			}			
			if( newY < y0 )
			{
				newY =  y0;
			}
			if( newY + newHeight > y0 + height )		
			{
				newY = y0 + height - newHeight;
			}
			
			employees[0].setBoundsByLayout( newX, newY, newWidth, newHeight);
		}
		
		
		// radius stays 0 for the one and two report cases. Then d2 >= r2 always holds, so every
		// arc there is a half circle between its two reports.
		float r2 = radius*radius;
		
		float[] p3 = new float[2];
		float[] pointa = new float[2];
		float[] points = new float[2];
		float[] p1 = new float[2];
		float[] p2 = new float[2];
	    
		// the first employee of each report is an arc from that report to the next one
		for(int i=0;i<reportCount;i++)
		{
			
			if(  repts[i] != null)
			{
				ISolidObject[] grandEmployees = repts[i].getEmployeeObjects();
				if( grandEmployees != null && grandEmployees.length > 0 && grandEmployees[0] != null )
				{
					float R;
					
					ISolidObject p1Object = repts[i];
					ISolidObject p2Object = null;
					
					// The last report connects back to the first, which closes the ring. With a
					// single report, p1 and p2 are the same object.
					if( i < reportCount - 1 )
					{
						p2Object = repts[i+1];					
					}
					else
					{
						p2Object = repts[0];					
					}

					
					p1[0] = p1Object.getX()+p1Object.getWidth()/2;
					p1[1] = p1Object.getY()+p1Object.getHeight()/2;
					
					p2[0] = p2Object.getX()+p2Object.getWidth()/2;
					p2[1] = p2Object.getY()+p2Object.getHeight()/2;
				
					p3[0] = ( p2[0] - p1[0] );
					p3[1] = ( p2[1] - p1[1] );
					
					pointa[0] = (p2[0] + p1[0])/2;
					pointa[1] = (p2[1] + p1[1])/2;
					
					// d2 is the squared half-distance between the two report centres. When it is
					// at least radius squared, the arc is a half circle centred on the midpoint,
					// with the half-distance as its radius.
					float d2 =  (p1[0]-pointa[0])*(p1[0]-pointa[0])+(p1[1]-pointa[1])*(p1[1]-pointa[1]);

					if( d2 >= r2 )
					{
						points[0] = pointa[0];
						points[1] = pointa[1];
						
						R = (float)Math.sqrt( d2 );					
					}
					else
					{

						R = radius;
						
						// Otherwise the arc keeps the ring radius, and its centre moves off the
						// midpoint by sqrt(r2 - d2) along the perpendicular. For example, with
						// radius 5 and half-distance 3, the offset is 4.
						float d = (float)Math.sqrt(r2-d2);
						
						float al = (float)distance( p1[0], p1[1], p2[0], p2[1] );
					
						// The offset goes to opposite sides for the two directions, so the arc
						// bulges the same way the ring runs.
						if( fromLeftToRight )
						{
							points[0] = pointa[0] - d * (float)Math.sin( al * Math.PI / 180.0 );
							points[1] = pointa[1] + d * (float)Math.cos( al * Math.PI / 180.0 );	
						}
						else
						{						
							points[0] = pointa[0] + d * (float)Math.sin( al * Math.PI / 180.0 );
							points[1] = pointa[1] - d * (float)Math.cos( al * Math.PI / 180.0 );	
						}
						
					}
					
					// Both the arc's box and its size come from the arc radius R, so the arc
					// employee follows R whichever branch set it.
					float newX1 = points[0] + 2 * R * getShapeWidth(grandEmployees[0]) - R;
					float newY1 = points[1] + 2 * R * getShapeHeight(grandEmployees[0]) - R;
					float newWidth1 = 2*R * getShapeX(grandEmployees[0]);
					float newHeight1 = 2*R * getShapeY(grandEmployees[0]);
					
					newWidth1 = newWidth1 < width ? newWidth1 : width;
					newHeight1 = newHeight1 < height ? newHeight1 : height;
					
					grandEmployees[0].setBoundsByLayout( newX1, newY1, newWidth1, newHeight1);
					IBaseShape shape = grandEmployees[0].getShapeByPointer();
					// degree is only set when the shape exists. Without a shape, the arc just gets
					// its bounds and is shown.
					int degree = 0;
					if( shape != null )
					{	
						if( fromLeftToRight )
						{
							// The two angles are taken from the arc centre to each end. Their
							// difference, wrapped into 0..359, is the sweep: 30 and 300 give -270,
							// which becomes 90. The start angle is the p2 end for left to right
							// and the p1 end for right to left.
							int degree1 = (int)distance( points[0], points[1], p2[0], p2[1] );
							int degree2 = (int)distance( points[0], points[1], p1[0], p1[1] );
							degree = degree1 - degree2;
							
							if (degree < 0)
								degree = 360 + degree;
							
							shape.setAdj(0, degree1);						
							shape.setAdj(1, degree);
						}
						else
						{
							int degree1 = (int)distance( points[0], points[1], p1[0], p1[1] );
							int degree2 = (int)distance( points[0], points[1], p2[0], p2[1] );
							degree = degree1 - degree2;							
							if (degree < 0)
								degree = 360 + degree;
							
							shape.setAdj(0, degree1);						
							shape.setAdj(1, degree);
						}
					}
					
					setObjectRotation(grandEmployees[0], 0 );
					
					grandEmployees[0].setHide( 0 );
					grandEmployees[0].setDrawSelectFlag( true );
				}
				
				setObjectRotation(repts[i], 0 );
				((ShapeObject)repts[i]).setTextScale( 0 );
				
				repts[i].setHide( 0 );
				repts[i].setDrawSelectFlag( true );	
				repts[i].resetContentSize( viewContainer );
			}
		}
		
		// Shown last, after every report is placed. The one and zero report branches return before
		// this after doing the same steps themselves.
		setObjectRotation(employees[0], 0);
		((ShapeObject)employees[0]).setTextScale( 0);
		
		employees[0].setHide( 0 );
		employees[0].setDrawSelectFlag( true );				
		employees[0].resetContentSize( viewContainer );
	}

	public static void arrange(ISolidObject shape, IShapeMediator ret) {
		ISolidObject[] targets = shape.getEmployeeObjects();
		// A null or empty employee list, or a null first employee, leaves every shape untouched.
		if(targets == null || targets.length == 0) {
			return;
		}
		else if(targets[0] == null) {
			return;
		}
		
		// hide every employee except the first one, together with its children and their connectors
		for(int i = 1; i < targets.length; i++) {
			if(targets[i] == null) continue;
			
			// Only direct children of hidden employees and their connectors are collapsed; deeper
			// descendants keep their bounds and visibility.
			targets[i].setBoundsByLayout(0, 0, 0, 0);
			int hide = 1;
			targets[i].setHide(hide);
			targets[i].setDrawSelectFlag(false);
			
			ISolidObject[] child = targets[i].getEmployeeObjects();
			if(child != null) {
				for(int j = 0; j < child.length; j++) {
					if(child[j] == null) continue;

					child[j].setBoundsByLayout(0, 0, 0, 0);
					hide = 1;
					child[j].setHide(hide);
					child[j].setDrawSelectFlag(false);

					ISolidObject target = JalsaLioLayout2.findChildByTarget((JalsaLioShape)shape, child[j], false, false);
					if(target != null) {
						target.setBoundsByLayout(0, 0, 0, 0);
						target.setHide(hide);
						target.setDrawSelectFlag(false);
					}
				}
			}
		}
		
		ISolidObject[] ownChild = targets[0].getEmployeeObjects();
		int childrenAmount = 0;
		if(ownChild == null || ownChild.length == 0) {
			childrenAmount = 0;
		}
		else {
			childrenAmount = ownChild.length;
		}
		
		float x = shape.getX();
		float y = shape.getY();
		float w = shape.getWidth();
		float h = shape.getHeight();
		// The layout works in the largest centred square, so for w=200 and h=100, shapeSize=100
		// and xOffset=50.
		float shapeSize = w < h ? w : h;
		float xOffset = (w - shapeSize) / 2;
		float yOffset = (h - shapeSize) / 2;

		// px holds each child's size factors as (x, y) pairs. py holds either its two position
		// values or, when both are zero, its height and width ratios, so py pairs can come from
		// two sources.
		float[] px = new float[childrenAmount * 2];
		float[] py = new float[childrenAmount * 2];
		float dw = shapeSize;
		float dh = shapeSize;
		float radius, angleOfCenter, angleXY, radiusDelta;
		float detaX, detaY, finalDetaX, finalDetaY, originX, originY, finalOriginX, finalOriginY;
		int ratioLayout = 0;
		boolean fromLeft = shape.isLayoutFromLeftToRight();
		for(int i = 0; i < childrenAmount; i++) {
			px[i * 2] = getShapeX(ownChild[i]);
			px[i * 2 + 1] = getShapeY(ownChild[i]);
			angleXY = getShapeWidth(ownChild[i]);
			radiusDelta = getShapeHeight(ownChild[i]);
			// ratioLayout becomes 1 as soon as any child has a non-zero pair, and is only passed
			// on to layoutRadial.
			if(angleXY == 0 && radiusDelta == 0) {
				py[i * 2] = getHeightRatio(ownChild[i]);
				py[i * 2 + 1] = getWidthRatio(ownChild[i]);
			}
			else {
				py[i * 2] = angleXY;
				py[i * 2 + 1] = radiusDelta;
				ratioLayout = 1;
			}
		}
		if(childrenAmount == 0) {
			detaX = dw * getShapeX(targets[0]);
			detaY = dh * getShapeY(targets[0]);
			// Sizes are capped at the frame; the following origin clamps keep the box inside the
			// frame, pulling it back from the right or bottom edge when needed.
			finalDetaX = detaX < w ? detaX : w;
			finalDetaY = detaY < h ? detaY : h;
			originX = x + xOffset + dw * getShapeWidth(targets[0]);
			originY = y + yOffset + dh * getShapeHeight(targets[0]);
			finalOriginX = originX < x ? x : originX;
			finalOriginX = finalOriginX + finalDetaX > x + w ? x + w - finalDetaX : finalOriginX;
			finalOriginY = originY < y ? y : originY;
			finalOriginY = finalOriginY + finalDetaY > y + h ? y + h - finalDetaY : finalOriginY;
			targets[0].setBoundsByLayout(finalOriginX, finalOriginY, finalDetaX, finalDetaY);
			setObjectRotation(targets[0], 0);
			((ShapeObject)targets[0]).setTextScale(0);
			targets[0].setHide(0);
			targets[0].setDrawSelectFlag(true);
			targets[0].resetContentSize(ret);
		}
		else if(childrenAmount == 1) {
			if (fromLeft) {
				// With one child laid out left to right, the unit square is w/2.3 but no taller
				// than h. For w=230 and h=80 the unit is 80 and is centred vertically.
				dw = w / 2.3f;
				dh = dw > h ? h : dw;
				dw = dh;
				xOffset = 0;
				yOffset = (h - dh) / 2;

				// centre shape
				detaX = dw * getShapeX(targets[0]);
				detaY = dh * getShapeY(targets[0]);
				finalDetaX = detaX < w ? detaX : w;
				finalDetaY = detaY < h ? detaY : h;
				originX = x + xOffset + dw * getShapeWidth(targets[0]);
				originY = y + yOffset + dh * getShapeHeight(targets[0]);
				finalOriginX = originX < x ? x : originX;
				finalOriginX = finalOriginX + finalDetaX > x + w ? x + w - finalDetaX : finalOriginX;
				finalOriginY = originY < y ? y : originY;
				finalOriginY = finalOriginY + finalDetaY > y + h ? y + h - finalDetaY : finalOriginY;
				targets[0].setBoundsByLayout(finalOriginX, finalOriginY, finalDetaX, finalDetaY);
				setObjectRotation(targets[0], 0);
				((ShapeObject)targets[0]).setTextScale(0);
				targets[0].setHide(0);
				targets[0].setDrawSelectFlag(true);
				targets[0].resetContentSize(ret);

				// child shape
				if(ownChild[0] != null) {
					angleOfCenter = 0;
					angleXY = py[1];
					radiusDelta = py[0];
					radius = 180f;
					float x1 = x + xOffset + dw / 2;
					float y1 = y + yOffset + dh / 2;
					// The child orbits the centre of the left unit square at a distance of (w -
					// dw) times the py ratio. Its angle starts at 0 degrees and moves 180 degrees
					// per unit of py[1].
					originX = (float)(x1 + ((w - dw) * radiusDelta * Math.cos((angleOfCenter + radius * angleXY) / 180 * Math.PI)));
					originY = (float)(y1 + ((w - dw) * radiusDelta * Math.sin((angleOfCenter + radius * angleXY) / 180 * Math.PI)));
					detaX = dw * px[0];
					detaY = dh * px[1];
					finalDetaX = detaX < w ? detaX : w;
					finalDetaY = detaY < h ? detaY : h;
					ownChild[0].setBoundsByLayout(originX - finalDetaX / 2, originY - finalDetaY / 2, finalDetaX, finalDetaY);
				}
			}
			else {
				dh = h / 2.3f;
				dw = dh > w ? w : dh;
				dh = dw;
				xOffset = (w - dw) / 2;
				yOffset = 0;

				// centre shape
				detaX = dw * getShapeX(targets[0]);
				detaY = dh * getShapeY(targets[0]);
				finalDetaX = detaX < w ? detaX : w;
				finalDetaY = detaY < h ? detaY : h;
				originX = x + xOffset + dw * getShapeWidth(targets[0]);
				// The centre shape is anchored to the bottom of the frame, and the child orbits
				// from -90 degrees, which is straight up in screen coordinates.
				originY = y + h - finalDetaY + dh * getShapeHeight(targets[0]);
				finalOriginX = originX < x ? x : originX;
				finalOriginX = finalOriginX + finalDetaX > x + w ? x + w - finalDetaX : finalOriginX;
				finalOriginY = originY < y ? y : originY;
				finalOriginY = finalOriginY + finalDetaY > y + h ? y + h - finalDetaY : finalOriginY;
				targets[0].setBoundsByLayout(finalOriginX, finalOriginY, finalDetaX, finalDetaY);
				setObjectRotation(targets[0], 0);
				((ShapeObject)targets[0]).setTextScale(0);
				targets[0].setHide(0);
				targets[0].setDrawSelectFlag(true);
				targets[0].resetContentSize(ret);

				// child shape
				if(ownChild[0] != null) {
					angleOfCenter = -90;
					angleXY = py[1];
					radiusDelta = py[0];
					radius = 180f;
					float x1 = x + xOffset + dw / 2;
					float y1 = y + h - dh / 2;
					originX = (float)(x1 + ((h - dh) * radiusDelta * Math.cos((angleOfCenter + radius * angleXY) / 180 * Math.PI)));
					originY = (float)(y1 + ((h - dh) * radiusDelta * Math.sin((angleOfCenter + radius * angleXY) / 180 * Math.PI)));
					detaX = dw * px[0];
					detaY = dh * px[1];
					finalDetaX = detaX < w ? detaX : w;
					finalDetaY = detaY < h ? detaY : h;
					ownChild[0].setBoundsByLayout(originX - finalDetaX / 2, originY - finalDetaY / 2, finalDetaX, finalDetaY);
				}
			}
		}
		else if(childrenAmount == 2) {
			// With two children, the unit is h/3.6 capped at w. The children orbit the frame
			// centre from -90 (top) and 90 (bottom) degrees, 90 degrees per unit of angle value,
			// at a distance of h/2 - dh/2 scaled by the py ratio.
			dh = h / 3.6f;
			dw = dh > w ? w : dh;
			dh = dw;
			xOffset = (w - dw) / 2;
			yOffset = 0;

			float x1 = x + w / 2;
			float y1 = y + h / 2;

			// top
			angleOfCenter = -90;
			angleXY = py[1];
			radiusDelta = py[0];
			radius = 90f;
			originX = (float)(x1 + (h / 2 - dh / 2) * radiusDelta * Math.cos((angleOfCenter + radius * angleXY) / 180 * Math.PI));
			originY = (float)(y1 + (h / 2 - dh / 2) * radiusDelta * Math.sin((angleOfCenter + radius * angleXY) / 180 * Math.PI));
			detaX = dw * px[0];
			detaY = dh * px[1];
			finalDetaX = detaX < w ? detaX : w;
			finalDetaY = detaY < h ? detaY : h;
			// Position values are read even when the child is null, so py must be filled for both
			// slots.
			if(ownChild[0] != null) {
				ownChild[0].setBoundsByLayout(originX - finalDetaX / 2, originY - finalDetaY / 2, finalDetaX, finalDetaY);
			}

			// bottom
			angleOfCenter = 90;
			angleXY = py[3];
			radiusDelta = py[2];
			radius = 90f;
			originX = (float)(x1 + (h / 2 - dh / 2) * radiusDelta * Math.cos((angleOfCenter + radius * angleXY) / 180 * Math.PI));
			originY = (float)(y1 + (h / 2 - dh / 2) * radiusDelta * Math.sin((angleOfCenter + radius * angleXY) / 180 * Math.PI));
			detaX = dw * px[2];
			detaY = dh * px[3];
			finalDetaX = detaX < w ? detaX : w;
			finalDetaY = detaY < h ? detaY : h;
			if(ownChild[1] != null) {
				ownChild[1].setBoundsByLayout(originX - finalDetaX / 2, originY - finalDetaY / 2, finalDetaX, finalDetaY);
			}

			// centre shape
			detaX = dw * getShapeX(targets[0]);
			detaY = dh * getShapeY(targets[0]);
			finalDetaX = detaX < w ? detaX : w;
			finalDetaY = detaY < h ? detaY : h;
			originX = x + (w - finalDetaX) / 2 + dw * getShapeWidth(targets[0]);
			originY = y + yOffset + (h - finalDetaY) / 2 + dh * getShapeHeight(targets[0]);
			finalOriginX = originX < x ? x : originX;
			finalOriginX = finalOriginX + finalDetaX > x + w ? x + w - finalDetaX : finalOriginX;
			finalOriginY = originY < y ? y : originY;
			finalOriginY = finalOriginY + finalDetaY > y + h ? y + h - finalDetaY : finalOriginY;
			targets[0].setBoundsByLayout(finalOriginX, finalOriginY, finalDetaX, finalDetaY);
			setObjectRotation(targets[0], 0);
			((ShapeObject)targets[0]).setTextScale(0);
			targets[0].setHide(0);
			targets[0].setDrawSelectFlag(true);
			targets[0].resetContentSize(ret);
		}
		else if(childrenAmount < 6) {
			// With flatten at 1.3, the factor 0.8f * (flatten / 1.3f) equals 0.8, so y1 sits 1.8
			// units below the top offset.
			float flatten = 1.3f;
			if(childrenAmount == 3) {
				// The constants give the total height (2.9518 units) and width (3.2536 units) of a
				// three-child ring. If the ring is too wide for the frame, it is sized to the
				// width instead and centred vertically.
				dh = h / 2.9518f;
				dw = dh;
				float xRange = w - dh * 3.2536f;
				xOffset = xRange / 2;
				yOffset = 0;
				if(xOffset < 0) {
					dw = w / 3.2536f;
					dh = dw;
					float yRange = h - dh * 2.9518f;
					yOffset = yRange / 2;
					xOffset = 0;
				}
			}
			else if(childrenAmount == 4) {
				// Four children use the centred square divided by 3.6. The offsets computed here
				// are not used by x1 below, because x1 is always the frame centre.
				dh = w < h ? w : h;
				dw = dh;
				xOffset = (w - dw) / 2;
				yOffset = (h - dh) / 2;
				dh = (float)(dh / 3.6);
				dw = dh;
			}
			else if(childrenAmount == 5) {
				dh = h / 3.3517f;
				dw = dh;
				float xRange = w - dh * 3.4727f;
				xOffset = xRange / 2;
				yOffset = 0;
				if(xOffset < 0) {
					dw = w / 3.4727f;
					dh = dw;
					float yRange = h - dh * 3.3517f;
					yOffset = yRange / 2;
					xOffset = 0;
				}
			}

			float x1 = x + w / 2;
			float y1 = y + yOffset + dh * (1 + 0.8f * (flatten / 1.3f));

			for(int i = 0; i < childrenAmount; i++){
				if(ownChild[i] == null) continue;

				// Children are spaced evenly around the ring starting from the top, going
				// clockwise when laid out left to right and counter-clockwise otherwise. The
				// integer division is exact for 3 to 5 children except 360/4=90, which is also
				// exact.
				angleOfCenter = fromLeft ? -90 + i * 360 / childrenAmount : -90 + (-i * 360 / childrenAmount);
				angleXY = py[i * 2 + 1];
				radiusDelta = py[i * 2];
				radius = 180f / childrenAmount;
				originX = (float)(x1 + (dh * flatten * radiusDelta * Math.cos((angleOfCenter + radius * angleXY) / 180 * Math.PI)));
				originY = (float)(y1 + (dh * flatten * radiusDelta * Math.sin((angleOfCenter + radius * angleXY) / 180 * Math.PI)));
				detaX = dw * px[i * 2];
				detaY = dh * px[i * 2 + 1];
				finalDetaX = detaX < w ? detaX : w;
				finalDetaY = detaY < h ? detaY : h;
				originX = originX - finalDetaX / 2;
				originY = originY - finalDetaY / 2;
				finalOriginX = originX < x ? x : originX;
				finalOriginX = finalOriginX + finalDetaX > x + w ? x + w - finalDetaX : finalOriginX;
				finalOriginY = originY < y ? y : originY;
				finalOriginY = finalOriginY + finalDetaY > y + h ? y + h - finalDetaY : finalOriginY;
				ownChild[i].setBoundsByLayout(finalOriginX, finalOriginY, finalDetaX, finalDetaY);
			}

			// draw centre shape
			detaX = dw * getShapeX(targets[0]);
			detaY = dh * getShapeY(targets[0]);
			finalDetaX = detaX < w ? detaX : w;
			finalDetaY = detaY < h ? detaY : h;
			originX = x1 + dh * getShapeWidth(targets[0]) - finalDetaX / 2;
			originY = y1 + dh * getShapeHeight(targets[0]) - finalDetaY / 2;
			finalOriginX = originX < x ? x : originX;
			finalOriginX = finalOriginX + finalDetaX > x + w ? x + w - finalDetaX : finalOriginX;
			finalOriginY = originY < y ? y : originY;
			finalOriginY = finalOriginY + finalDetaY > y + h ? y + h - finalDetaY : finalOriginY;
			targets[0].setBoundsByLayout(finalOriginX, finalOriginY, finalDetaX, finalDetaY);
			setObjectRotation(targets[0], 0);
			((ShapeObject)targets[0]).setTextScale(0);
			targets[0].setHide(0);
			targets[0].setDrawSelectFlag(true);
			targets[0].resetContentSize(ret);
		}
		else {
			// Six or more children are placed by layoutRadial. The centre size is then derived
			// from the scale of ownChild[0], its laid-out width divided by its width factor. This
			// divides by zero if that factor is 0, and it dereferences ownChild[0] without a null
			// check.
			layoutRadial(shape, px, py, ratioLayout, 0, 0, shape.isLayoutFromLeftToRight() ? 360 : -360, 0.3f, ownChild, 1.0f, 180 / childrenAmount);
			float rate = ownChild[0].getWidth() / getShapeX(ownChild[0]);
			detaX = rate * getShapeX(targets[0]);
			detaY = rate * getShapeY(targets[0]);
			finalDetaX = detaX < w ? detaX : w;
			finalDetaY = detaY < h ? detaY : h;
			originX = x + w / 2 + rate * getShapeWidth(targets[0]) - finalDetaX / 2;
			originY = y + h / 2 + rate * getShapeHeight(targets[0]) - finalDetaY / 2;
			finalOriginX = originX < x ? x : originX;
			finalOriginX = finalOriginX + finalDetaX > x + w ? x + w - finalDetaX : finalOriginX;
			finalOriginY = originY < y ? y : originY;
			finalOriginY = finalOriginY + finalDetaY > y + h ? y + h - finalDetaY : finalOriginY;
			targets[0].setBoundsByLayout(finalOriginX, finalOriginY, finalDetaX, finalDetaY);
			setObjectRotation(targets[0], 0);
			((ShapeObject)targets[0]).setTextScale(0);
			targets[0].setHide(0);
			targets[0].setDrawSelectFlag(true);
			targets[0].resetContentSize(ret);
		}

		// connectors run between the edges of the centre ellipse and each child ellipse
		float centreX = targets[0].getWidth() / 2;
		float centreY = targets[0].getHeight() / 2;
		float centreW = targets[0].getX() + centreX;
		float centreH = targets[0].getY() + centreY;
		float  a = centreX * centreX;
		float  b = centreY * centreY;
		ISolidObject target;
		for(int i = 0; i < childrenAmount; i++) {
			if(ownChild[i] == null) continue;

			target = JalsaLioLayout2.findChildByTarget((JalsaLioShape)shape, ownChild[i], false, false);
			if(target != null) {
				float centreX_ = ownChild[i].getX() + ownChild[i].getWidth() / 2;
				float centreY_ = ownChild[i].getY() + ownChild[i].getHeight() / 2;
				// The value from distance is used as a direction in degrees, both for the
				// connector rotation and for the ellipse radii below.
				float angle = (float)distance((double)centreW, (double)centreH, (double)centreX_, (double)centreY_);
				setObjectRotation(target, angle);

				float a_ = ownChild[i].getWidth() * ownChild[i].getWidth() / 4;
				float b_ = ownChild[i].getHeight() * ownChild[i].getHeight() / 4;
				// These hold sin and cos of the angle until they are squared two lines later.
				float sinSquare = (float)Math.sin(angle * Math.PI / 180);
				float cosSquare = (float)Math.cos(angle * Math.PI / 180);
				sinSquare = sinSquare * sinSquare;
				cosSquare = cosSquare * cosSquare;

				// r1 and r2 are the polar radii of each ellipse along the connector direction,
				// ab/sqrt(a²sin²+b²cos²) in squared form. Subtracting both from the centre
				// distance leaves the visible gap. For circles of radius 10 and 5 that are 40
				// apart, the length is 25.
				float r1 = (float)Math.sqrt(a * b / (a * sinSquare + b * cosSquare));
				float r2 = (float)Math.sqrt(a_ * b_ / (a_ * sinSquare + b_ * cosSquare));
				float length = (float)Math.sqrt((centreW - centreX_) * (centreW - centreX_) + (centreH - centreY_) * (centreH - centreY_));
				length -= r1;
				length -= r2;
				// The connector is a horizontal box of height 1 whose midpoint sits halfway along
				// the gap. Rotating it by the angle set above aligns it with the line between the
				// two centres.
				target.setBoundsByLayout(
						centreW + (r1 + length / 2) * (float)Math.cos(angle * Math.PI / 180) - length / 2,
						centreH + (r1 + length / 2) * (float)Math.sin(angle * Math.PI / 180),
						length, 1);
				target.setHide(0);
				target.setDrawSelectFlag(true);
			}

			setObjectRotation(ownChild[i], 0);
			((ShapeObject)ownChild[i]).setTextScale(0);
			ownChild[i].setHide(0);
			ownChild[i].setDrawSelectFlag(true);
			ownChild[i].resetContentSize(ret);
		}
	}

	/**
	 * 按员工数目设置老板节点及其员工节点的位置和大小。
	 */
	public static void layoutEmployees5(ISolidObject groupBox, IShapeMediator shapeMed) {
		// 检索所有夺取布局策略的员工节点对象。
		ISolidObject[] emp1Objs = groupBox.getEmployeeObjects();
		// Nothing is laid out unless there is a first boss node.
		if (emp1Objs == null || emp1Objs.length == 0 || emp1Objs[0] == null)
			return;
		
		setLayoutType(emp1Objs, 1);
		int align = 0;
		
		ISolidObject[] emp2Objs = emp1Objs[0].getEmployeeObjects();
		// Only the employees of the first boss node are laid out. An empty or null list counts as
		// zero employees.
		int emp2Count = emp2Objs == null || emp2Objs.length == 0 ? 0 : emp2Objs.length;

		float x = groupBox.getX();
		float y = groupBox.getY();
		float boxWidth = groupBox.getWidth();
		float boxHeight = groupBox.getHeight();
		// 如果组合的宽高比例不匹配，以宽高中较小的值为准。
		float w = boxWidth < boxHeight ? boxWidth : boxHeight;
		float h = w;
		float initX = (boxWidth - w) / (float)2;
		float initY = (boxHeight - h) / (float)2;
		
		// Each employee uses two consecutive entries in each array. factor holds the size factors
		// from getShapeX and getShapeY. size holds the placement values, so employee i is at 2 * i
		// and 2 * i + 1.
		float[] factor = new float[2 * emp2Count];
		float[] size = new float[2 * emp2Count];
		for (int i = 0; i < emp2Count; i++) {
			factor[2 * i] = getShapeX(emp2Objs[i]);
			factor[2 * i + 1] = getShapeY(emp2Objs[i]);
			// 以自定义的宽高为准。
			float sw = getShapeWidth(emp2Objs[i]);
			float sh = getShapeHeight(emp2Objs[i]);
			// When both custom values are zero, the ratios are stored instead. The first slot
			// holds the height ratio and is later read as the radius scale. The second holds the
			// width ratio and is read as a fraction of a turn or a slot. Otherwise the custom
			// width and height are stored and align becomes 1, which only layoutRadial receives.
			if (sw == 0 && sh == 0) {
				size[2 * i] = getHeightRatio(emp2Objs[i]);
				size[2 * i + 1] = getWidthRatio(emp2Objs[i]);
			} else {
				size[2 * i] = sw;
				size[2 * i + 1] = sh;
				align = 1;
			}
		}
		// 根据员工数目分别进行相应的布局。
		if (emp2Count == 0) { // 没有员工，就将老板对象放置于中心位置。
			setObjectRotation(emp1Objs[0], 0);			
			// For the boss node, the X and Y values scale its size, while the width and height
			// values offset its position from the square's corner.
			float initW = w * getShapeX(emp1Objs[0]);
			float initH = h * getShapeY(emp1Objs[0]);
			
			float objWidth = initW < boxWidth ? initW : boxWidth;
			float objHeight = initH < boxHeight ? initH : boxHeight;
			float objX = x + initX + w * getShapeWidth(emp1Objs[0]);
			float objY = y + initY + h * getShapeHeight(emp1Objs[0]);
			// Clamping to the left edge comes first, then the right edge. A node exactly as wide
			// as the box ends at x.
			objX = objX < x ? x : objX;
			objX = objX + objWidth > x + boxWidth ? x + boxWidth - objWidth : objX;
			objY = objY < y ? y : objY;
			objY = objY + objHeight > y + boxHeight ? y + boxHeight - objHeight : objY;
			
			emp1Objs[0].setBoundsByLayout(objX, objY, objWidth, objHeight);
			emp1Objs[0].setHide(0);
			emp1Objs[0].setDrawSelectFlag(true);
			((ShapeObject)emp1Objs[0]).setTextScale(0);
			emp1Objs[0].resetContentSize(shapeMed);

		} else if (emp2Count == 1) {// 只有一个员工对象，员工按偏移角度放置于老板周围。
			if (groupBox.isLayoutFromLeftToRight()) {
				// 根据组织组合，即选框的范围，设置老板与员工的布局边界。
				setObjectRotation(emp1Objs[0], 0);
				float preW = boxWidth / (float)2.8;
				float preH = boxHeight - (float)2.8 * preW;
				float preX = 0;
				// This triggers when the box is too short for a height of 2.8 * preW. Sizing then
				// switches to the height, and the content is centred horizontally. For example, in
				// a 280 x 200 box, preH starts at -80, so preW becomes 71.43 and preX becomes 40.
				if (preH / 2 < 0) {
					preW = boxHeight / (float)2.8;
					preX = (boxWidth - (float)2.8 * preW) / 2;
					preH = 0;
				}
				float startY = preH / 2 + (float)0.4 * preW;

				float initW = preW * 2 * getShapeX(emp1Objs[0]);
				float initH = preW * 2 * getShapeY(emp1Objs[0]);
				float objWidth = initW < boxWidth ? initW : boxWidth;
				float objHeight = initH < boxHeight ? initH : boxHeight;
				float objX = x + preX + preW * 2 * getShapeWidth(emp1Objs[0]);
				float objY = y + startY + preW * 2 * getShapeHeight(emp1Objs[0]);
				objX = objX < x ? x : objX;
				objX = objX + objWidth > x + boxWidth ? x + boxWidth - objWidth : objX;
				objY = objY < y ? y : objY;
				objY = objY + objHeight > y + boxHeight ? y + boxHeight - objHeight : objY;
				
				// 重新设置老板节点的位置。
				emp1Objs[0].setBoundsByLayout(objX, objY, objWidth, objHeight);
				emp1Objs[0].setHide(0);
				emp1Objs[0].setDrawSelectFlag(true);
				((ShapeObject)emp1Objs[0]).setTextScale(0);
				emp1Objs[0].resetContentSize(shapeMed);
				// 重新设置员工节点的位置。
				if (emp2Objs[0] != null) {
					setObjectRotation(emp2Objs[0], 0);
					float offsetScale = size[0];
					// The whole turn is available to a single employee. An angle fraction of 0.25
					// places it 90 degrees around from the +x direction.
					float offsetAngle = size[1] * 360;
					float originX = x + preX + preW;
					float originY = y + startY + preW;

					float finalX = (float)(originX + (float)1.3 * preW * offsetScale * Math.cos(offsetAngle / 180 * Math.PI));
					float finalY = (float)(originY + (float)1.3 * preW * offsetScale * Math.sin(offsetAngle / 180 * Math.PI));

					objWidth = preW * factor[0];
					objHeight = preW * factor[1];
					objWidth = objWidth < boxWidth ? objWidth : boxWidth;
					objHeight = objHeight < boxHeight ? objHeight : boxHeight;
					// The node is clamped by its centre so that the whole node stays inside the
					// box. This only works because the width and height were first capped at the
					// box size.
					finalX = finalX - objWidth / 2 < x ? x + objWidth / 2
							: (finalX + objWidth / 2 > x + boxWidth ? x + boxWidth - objWidth / 2 : finalX);
					finalY = finalY - objHeight / 2 < y ? y + objHeight / 2
							: (finalY + objHeight / 2 > y + boxHeight ? y + boxHeight - objHeight / 2 : finalY);
					
					emp2Objs[0].setBoundsByLayout(finalX - objWidth / 2, finalY - objHeight / 2, objWidth, objHeight);
					emp2Objs[0].setHide(0);
					// Each placed node is unhidden, marked for selection drawing, and given text
					// scale 0 before its content size is reset.
					emp2Objs[0].setDrawSelectFlag(true);
					((ShapeObject)emp2Objs[0]).setTextScale(0);
					emp2Objs[0].resetContentSize(shapeMed);
				}
			} else {
				// 根据组织组合，即选框的范围，设置老板与员工的布局边界。
				setObjectRotation(emp1Objs[0], 0);
				float preW = boxWidth / (float)2.8;
				float preH = (boxHeight - (float)2.8 * preW) / 2;
				float preX = 0;
				// This is the same fallback as the left-to-right branch, but the vertical margin
				// is recomputed rather than zeroed. With a box of 280 x 200, preH becomes 0.
				if (preH < 0) {
					preW = boxHeight / (float)2.8;
					preX = (boxWidth - (float)2.8 * preW) / 2;
					preH = (boxHeight - (float)2.8 * preW) / 2;
				}
				float startX = preX + (float)0.4 * preW;

				float initW = preW * 2 * getShapeX(emp1Objs[0]);
				float initH = preW * 2 * getShapeY(emp1Objs[0]);
				float objWidth = initW < boxWidth ? initW : boxWidth;
				float objHeight = initH < boxHeight ? initH : boxHeight;
				float objX = x + startX + preW * 2 * getShapeWidth(emp1Objs[0]);
				float objY = y + preH + (float)0.8 * preW + preW * 2 * getShapeHeight(emp1Objs[0]);
				objX = objX < x ? x : objX;
				objX = objX + objWidth > x + boxWidth ? x + boxWidth - objWidth : objX;
				objY = objY < y ? y : objY;
				objY = objY + objHeight > y + boxHeight ? y + boxHeight - objHeight : objY;

				// 重新设置老板节点的位置。
				emp1Objs[0].setBoundsByLayout(objX, objY, objWidth, objHeight);
				emp1Objs[0].setHide(0);
				emp1Objs[0].setDrawSelectFlag(true);
				((ShapeObject)emp1Objs[0]).setTextScale(0);
				emp1Objs[0].resetContentSize(shapeMed);
				// 重新设置员工节点的位置。
				if (emp2Objs[0] != null) {
					setObjectRotation(emp2Objs[0], 0);
					float offsetScale = size[0];
					float offsetAngle = size[1] * 360;
					float originX = x + startX + preW;
					float originY = y + preH + (float)1.8 * preW;

					float finalX = (float)(originX + (float)1.3 * preW * offsetScale
							* Math.cos((offsetAngle - (float)90) / 180 * Math.PI));
					float finalY = (float)(originY + (float)1.3 * preW * offsetScale
							* Math.sin((offsetAngle - (float)90) / 180 * Math.PI));

					objWidth = preW * factor[0];
					objHeight = preW * factor[1];
					objWidth = objWidth < boxWidth ? objWidth : boxWidth;
					objHeight = objHeight < boxHeight ? objHeight : boxHeight;
					finalX = finalX - objWidth / 2 < x ? x + objWidth / 2
							: (finalX + objWidth / 2 > x + boxWidth ? x + boxWidth - objWidth / 2 : finalX);
					finalY = finalY - objHeight / 2 < y ? y + objHeight / 2
							: (finalY + objHeight / 2 > y + boxHeight ? y + boxHeight - objHeight / 2 : finalY);

					emp2Objs[0].setBoundsByLayout(finalX - objWidth / 2, finalY - objHeight / 2, objWidth, objHeight);
					emp2Objs[0].setHide(0);
					emp2Objs[0].setDrawSelectFlag(true);
					((ShapeObject)emp2Objs[0]).setTextScale(0);
					emp2Objs[0].resetContentSize(shapeMed);
				}
			}
		} else if (emp2Count == 2) { // 只有两个员工对象，老板和员工将作垂直排列。
			// 根据组织组合，即选框的范围，设置员工的布局边界。
			float preW = boxHeight / (float)3.6;
			preW = preW > boxWidth ? boxWidth : preW;
			float preX = (boxWidth - preW) / 2;
			// 在老板节点的上下两侧放置两个员工对象。
			float originX = x + boxWidth / 2;
			float originY = y + boxHeight / 2;

			float offsetScale0 = size[0];
			// Each of the two employees only gets half a turn. The first is offset -90 degrees,
			// which puts it above the centre. The second is offset +90 degrees, which puts it
			// below the centre.
			float offsetAngle0 = size[1] * 180;
			float finalX0 = (float)(originX
					+ (boxHeight / 2 - preW / 2) * offsetScale0 * Math.cos((offsetAngle0 - 90) / 180 * Math.PI));
			float finalY0 = (float)(originY
					+ (boxHeight / 2 - preW / 2) * offsetScale0 * Math.sin((offsetAngle0 - 90) / 180 * Math.PI));
			
			float objWidth = preW * factor[0];
			float objHeight = preW * factor[1];
			objWidth = objWidth < boxWidth ? objWidth : boxWidth;
			objHeight = objHeight < boxHeight ? objHeight : boxHeight;
			
			if (emp2Objs[0] != null) {
				setObjectRotation(emp2Objs[0], 0);
				finalX0 = finalX0 - objWidth / 2 < x ? x + objWidth / 2
						: (finalX0 + objWidth / 2 > x + boxWidth ? x + boxWidth - objWidth / 2 : finalX0);
				finalY0 = finalY0 - objHeight / 2 < y ? y + objHeight / 2
						: (finalY0 + objHeight / 2 > y + boxHeight ? y + boxHeight - objHeight / 2 : finalY0);

				emp2Objs[0].setBoundsByLayout(finalX0 - objWidth / 2, finalY0 - objHeight / 2, objWidth, objHeight);
				emp2Objs[0].setHide(0);
				emp2Objs[0].setDrawSelectFlag(true);
				((ShapeObject)emp2Objs[0]).setTextScale(0);
				emp2Objs[0].resetContentSize(shapeMed);
			}

			float offsetScale1 = size[2];
			float offsetAngle1 = size[3] * 180;
			float finalX1 = (float)(originX
					+ (boxHeight / 2 - preW / 2) * offsetScale1 * Math.cos((offsetAngle1 + 90) / 180 * Math.PI));
			float finalY1 = (float)(originY
					+ (boxHeight / 2 - preW / 2) * offsetScale1 * Math.sin((offsetAngle1 + 90) / 180 * Math.PI));

			objWidth = preW * factor[2];
			objHeight = preW * factor[3];
			objWidth = objWidth < boxWidth ? objWidth : boxWidth;
			objHeight = objHeight < boxHeight ? objHeight : boxHeight;

			if (emp2Objs[1] != null) {
				setObjectRotation(emp2Objs[1], 0);
				finalX1 = finalX1 - objWidth / 2 < x ? x + objWidth / 2
						: (finalX1 + objWidth / 2 > x + boxWidth ? x + boxWidth - objWidth / 2 : finalX1);
				finalY1 = finalY1 - objHeight / 2 < y ? y + objHeight / 2
						: (finalY1 + objHeight / 2 > y + boxHeight ? y + boxHeight - objHeight / 2 : finalY1);

				emp2Objs[1].setBoundsByLayout(finalX1 - objWidth / 2, finalY1 - objHeight / 2, objWidth, objHeight);
				emp2Objs[1].setHide(0);
				emp2Objs[1].setDrawSelectFlag(true);
				((ShapeObject)emp2Objs[1]).setTextScale(0);
				emp2Objs[1].resetContentSize(shapeMed);
			}
			
			// 重新设置老板的位置。
			setObjectRotation(emp1Objs[0], 0);
			objWidth = preW * 2 * getShapeX(emp1Objs[0]);
			objHeight = preW * 2 * getShapeY(emp1Objs[0]);
			objWidth = objWidth < boxWidth ? objWidth : boxWidth;
			objHeight = objHeight < boxHeight ? objHeight : boxHeight;
			float objX = x + (boxWidth - objWidth) / 2 + preW * 2 * getShapeWidth(emp1Objs[0]);
			float objY = y + (boxHeight - objHeight) / 2 + preW * 2 * getShapeHeight(emp1Objs[0]);
			objX = objX < x ? x : objX;
			objX = objX + objWidth > x + boxWidth ? x + boxWidth - objWidth : objX;
			objY = objY < y ? y : objY;
			objY = objY + objHeight > y + boxHeight ? y + boxHeight - objHeight : objY;

			emp1Objs[0].setBoundsByLayout(objX, objY, objWidth, objHeight);
			emp1Objs[0].setHide(0);
			emp1Objs[0].setDrawSelectFlag(true);
			((ShapeObject)emp1Objs[0]).setTextScale(0);
			emp1Objs[0].resetContentSize(shapeMed);

		} else if (emp2Count >= 3 && emp2Count <= 10) {
			float offsetAngle = 0;
			float secScale = 0;
			float offsetX = 0;
			float offsetY = 0;
			
			if (emp2Count == 3) {
				// 根据组织组合，即选框的范围，设置老板的布局边界。
				float preW = boxHeight / (float)2.95;
				float preH = preW * (float)3.2516;
				float preX = (boxWidth - preH) / 2;
				float preY = 0;
				// This triggers when the layout is wider than the box. Sizing then follows the
				// width, and the content is centred vertically instead.
				if (preX < 0) {
					preW = boxWidth / (float)3.2516;
					preX = 0;
					preY = (boxHeight - preW * (float)2.95) / 2;
				}
				
				secScale = preW;
				offsetX = x + boxWidth / 2;
				offsetY = y + preY + (float)1.8 * preW;
			} else if (emp2Count == 4) {
				// 根据组织组合，即选框的范围，设置老板的布局边界。
				float preW = boxWidth < boxHeight ? boxWidth : boxHeight;
				float preX = (boxWidth - preW) / 2;
				float preY = (boxHeight - preW) / 2;

				// For four employees the unit is a quarter of the square side divided by 3.6, and
				// the centre sits 1.8 units below the top of that square.
				secScale = (float)(preW / 3.6);
				offsetX = x + boxWidth / 2;
				offsetY = y + preY + (float)1.8 * secScale;
			} else if (emp2Count == 5) {
				// 根据组织组合，即选框的范围，设置老板的布局边界。
				float preW = boxHeight / (float)3.3517;
				float preH = preW * (float)3.4727;
				float preX = (boxWidth - preH) / 2;
				float preY = 0;
				if (preX < 0) {
					preW = boxWidth / (float)3.4727;
					preX = 0;
					preY = (boxHeight - preW * (float)3.3517) / 2;
				}

				secScale = preW;
				offsetX = x + boxWidth / 2;
				offsetY = y + preY + (float)1.8 * preW;
			} else if (emp2Count == 6) {
				// 根据组织组合，即选框的范围，设置老板的布局边界。
				float preW = boxHeight / (float)3.6;
				float preH = preW * (float)3.2516;
				float preX = (boxWidth - preH) / 2;
				float preY = 0;
				if (preX < 0) {
					preW = boxWidth / (float)3.2516;
					preX = 0;
					preY = (boxHeight - preW * (float)3.6) / 2;
				}

				secScale = preW;
				offsetX = x + boxWidth / 2;
				offsetY = y + preY + (float)1.8 * preW;
			} else if (emp2Count == 7) {
				// 根据组织组合，即选框的范围，设置老板的布局边界。
				float preW = boxHeight / (float)3.4712;
				float preH = preW * (float)3.0327;
				float preX = (boxWidth - preH) / 2;
				float preY = 0;
				if (preX < 0) {
					preW = boxWidth / (float)3.0327;
					preX = 0;
					preY = (boxHeight - preW * (float)3.4712) / 2;
				}

				secScale = preW;
				offsetX = x + boxWidth / 2;
				offsetY = y + preY + (float)1.8 * preW;
			} else if (emp2Count == 8) {
				// 根据组织组合，即选框的范围，设置老板的布局边界。
				float preW = boxHeight / (float)3.6;
				float preH = preW * (float)2.8384;
				float preX = (boxWidth - preH) / 2;
				float preY = 0;
				if (preX < 0) {
					preW = boxWidth / (float)2.8384;
					preX = 0;
					preY = (boxHeight - preW * (float)3.6) / 2;
				}

				secScale = preW;
				offsetX = x + boxWidth / 2;
				offsetY = y + preY + (float)1.8 * preW;
			} else if (emp2Count == 9) {
				// 根据组织组合，即选框的范围，设置老板的布局边界。
				float preW = boxHeight / (float)3.5216;
				float preH = preW * (float)2.6712;
				float preX = (boxWidth - preH) / 2;
				float preY = 0;
				if (preX < 0) {
					preW = boxWidth / (float)2.6712;
					preX = 0;
					preY = (boxHeight - preW * (float)3.5216) / 2;
				}
				
				secScale = preW;
				offsetX = x + boxWidth / 2;
				offsetY = y + preY + (float)1.8 * preW;
			} else {
				// 根据组织组合，即选框的范围，设置老板的布局边界。
				float preW = boxHeight / (float)3.6;
				float preH = preW * (float)2.5282;
				float preX = (boxWidth - preH) / 2;
				float preY = 0;
				if (preX < 0) {
					preW = boxWidth / (float)2.5282;
					preX = 0;
					preY = (boxHeight - preW * (float)3.6) / 2;
				}

				secScale = preW;
				offsetX = x + boxWidth / 2;
				offsetY = y + preY + (float)1.8 * preW;
			}
			boolean layoutFromLeft2 = groupBox.isLayoutFromLeftToRight();
			// This is integer division, so each slot gets a whole number of degrees. For example,
			// 7 employees give 51 degrees per slot. A right-to-left layout uses the negative step,
			// so nodes run the other way.
			offsetAngle = layoutFromLeft2 ? 360 / emp2Count : -360 / emp2Count;
			
			for (int i = 0; i < emp2Count; i++) {
				if (emp2Objs[i] == null) continue;
				setObjectRotation(emp2Objs[i], 0);
								
				float offsetScale = size[2 * i];
				// size[2 * i + 1] is a fraction of one slot, so 0.5 with 4 employees moves the
				// node 45 degrees past its slot.
				float change = size[2 * i + 1] * 360 / emp2Count;
				float fx = (float)(offsetX + (float)1.3 * secScale * offsetScale
						* Math.cos((offsetAngle * i - 90 + change) / 180 * Math.PI));
				float fy = (float)(offsetY + (float)1.3 * secScale * offsetScale
						* Math.sin((offsetAngle * i - 90 + change) / 180 * Math.PI));

				float objWidth = secScale * factor[2 * i];
				float objHeight = secScale * factor[2 * i + 1];
				objWidth = objWidth < boxWidth ? objWidth : boxWidth;
				objHeight = objHeight < boxHeight ? objHeight : boxHeight;
				// 记录限制在选框内之前的半径和角度。
				float r = (float)Math.sqrt((fx - offsetX) * (fx - offsetX) + (fy - offsetY) * (fy - offsetY));
				// The value from distance is handled as an angle in degrees around the boss
				// centre. Negative results are shifted by 360 so they can be compared with the
				// angle after clamping.
				float a = (float)distance(offsetX, offsetY, fx, fy);
				if (a < 0) {
					a += 360;
				}
				fx = fx - objWidth / 2 < x ? x + objWidth / 2
						: (fx + objWidth / 2 > x + boxWidth ? x + boxWidth - objWidth / 2 : fx);
				fy = fy - objHeight / 2 < y ? y + objHeight / 2
						: (fy + objHeight / 2 > y + boxHeight ? y + boxHeight - objHeight / 2 : fy);
				
				float r1 = (float)Math.sqrt((fx - offsetX) * (fx - offsetX) + (fy - offsetY) * (fy - offsetY));
				float a1 = (float)distance(offsetX, offsetY, fx, fy);
				if (a1 < 0) {
					a1 += 360;
				}
				
				// 位置被限制后，同步更新员工的半径与角度调整值。
				if (r != r1) {
					int secu = JalsaLioLayout2.getSenaryAttr(emp2Objs[i]);
					secu = secu == Integer.MAX_VALUE ? 100000 : secu;
					secu = (int)(r1 / r * secu);
					JalsaLioLayout2.setSenaryAttr(emp2Objs[i], secu);
				}
				
				// An angular shift caused by clamping is stored as a fraction of one slot, scaled
				// by 100000, and added to the existing value. An unset value counts as 0. For
				// example, with 4 slots of 90 degrees, a shift of 9 degrees adds 10000. 360 /
				// empOwnCount is integer division.
				if (a != a1) {
					int quin = JalsaLioLayout2.getQuinaryAttr(emp2Objs[i]);
					quin = quin == Integer.MAX_VALUE ? 0 : quin;

					int empOwnCount = emp2Objs[i].getLeaderObject().getEmployeeCount();
					int quin2 = (int)((a1 - a) / (360 / empOwnCount) * 100000.0F) + quin;
					JalsaLioLayout2.setQuinaryAttr(emp2Objs[i], quin2);
				}
				
				// 重新设置员工节点的位置。
				emp2Objs[i].setBoundsByLayout(fx - objWidth / 2, fy - objHeight / 2, objWidth, objHeight);
				emp2Objs[i].setHide(0);
				emp2Objs[i].setDrawSelectFlag(true);
				((ShapeObject)emp2Objs[i]).setTextScale(0);
				emp2Objs[i].resetContentSize(shapeMed);
			}
			// 重新设置老板的位置。
			setObjectRotation(emp1Objs[0], 0);
			float initW = secScale * 2 * getShapeX(emp1Objs[0]);
			float initH = secScale * 2 * getShapeY(emp1Objs[0]);
			float objWidth = initW < boxWidth ? initW : boxWidth;
			float objHeight = initH < boxHeight ? initH : boxHeight;
			// The boss offsets are measured from the circle centre, and half the node size is
			// subtracted so that the node is centred there.
			float objX = offsetX + secScale * 2 * getShapeWidth(emp1Objs[0]) - objWidth / 2;
			float objY = offsetY + secScale * 2 * getShapeHeight(emp1Objs[0]) - objHeight / 2;
			
			objX = objX < x ? x : objX;
			objX = objX + objWidth > x + boxWidth ? x + boxWidth - objWidth : objX;
			objY = objY < y ? y : objY;
			objY = objY + objHeight > y + boxHeight ? y + boxHeight - objHeight : objY;
			
			emp1Objs[0].setBoundsByLayout(objX, objY, objWidth, objHeight);
			emp1Objs[0].setHide(0);
			emp1Objs[0].setDrawSelectFlag(true);
			((ShapeObject)emp1Objs[0]).setTextScale(0);
			emp1Objs[0].resetContentSize(shapeMed);

		} else { // 员工对象超过10个，使用环形布局。
			boolean layoutFromLeft2 = groupBox.isLayoutFromLeftToRight();
			float offsetAngle = layoutFromLeft2 ? 360 : -360;

			// For more than ten employees, all placement is done by layoutRadial with a full
			// signed turn and a per-node step. For example, with 12 employees the step is 30
			// degrees.
			layoutRadial(groupBox, factor, size, align, 0, 0, offsetAngle, -(float)0.2, emp2Objs, 1, offsetAngle / emp2Count);
			for (int i = 0; i < emp2Count; i++) {
				if (emp2Objs[i] == null) continue;
				emp2Objs[i].setHide(0);
				emp2Objs[i].setDrawSelectFlag(true);
				((ShapeObject)emp2Objs[i]).setTextScale(0);
				emp2Objs[i].resetContentSize(shapeMed);
			}

			// The boss size in this branch is scaled from the first employee's laid-out width
			// divided by its getShapeX value. It must run after layoutRadial so that the width is
			// already set. This line reads emp2Objs[0] without the null check used in the loop
			// above.
			float ratio = emp2Objs[0].getWidth() / getShapeX(emp2Objs[0]);
			setObjectRotation(emp1Objs[0], 0);

			float initW = ratio * 2 * getShapeX(emp1Objs[0]);
			float initH = ratio * 2 * getShapeY(emp1Objs[0]);
			float objWidth = initW < boxWidth ? initW : boxWidth;
			float objHeight = initH < boxHeight ? initH : boxHeight;
			float objX = x + boxWidth / 2 + ratio * 2 * getShapeWidth(emp1Objs[0]) - objWidth / 2;
			float objY = y + boxHeight / 2 + ratio * 2 * getShapeHeight(emp1Objs[0]) - objHeight / 2;
			objX = objX < x ? x : objX;
			objX = objX + objWidth > x + boxWidth ? x + boxWidth - objWidth : objX;
			objY = objY < y ? y : objY;
			objY = objY + objHeight > y + boxHeight ? y + boxHeight - objHeight : objY;

			emp1Objs[0].setBoundsByLayout(objX, objY, objWidth, objHeight);
			emp1Objs[0].setHide(0);
			emp1Objs[0].setDrawSelectFlag(true);
			((ShapeObject)emp1Objs[0]).setTextScale(0);
			emp1Objs[0].resetContentSize(shapeMed);
		}
		
	}

    // Lays out an org chart in radial form: up to four nodes around the centre, each with one
    // grandchild in a corner, and up to two assistants in the middle.
    public static void layoutRadial(ISolidObject parentObj, IShapeMediator mediator) {
        // In this layout, employees are the level-two nodes around the centre and assistants are
        // the level-one objects in the middle. Only the first four employees are placed and only
        // the first two assistants.
        ISolidObject[] lv2Objs = parentObj.getEmployeeObjects();
        ISolidObject[] lv1Objs = parentObj.getAssistObjects();
        int lv1Len = (lv1Objs == null ? 0 : lv1Objs.length);

        // With no employees there is nothing to arrange. Up to two assistants are collapsed to a
        // zero box, hidden and made unselectable. The final pass below is the only place that
        // makes them visible again.
        if (lv2Objs == null || lv2Objs.length == 0) {
            if (lv1Len > 0) {
                int len1 = Math.min(2, lv1Objs.length);
                for (int i = 0; i < len1; i++) {
                    lv1Objs[i].setBoundsByLayout(0, 0, 0, 0);
                    lv1Objs[i].setHide(1);
                    lv1Objs[i].setDrawSelectFlag(false);
                }
            }

            return;
        }

        // The later code relies on node1 existing. Because of this check, node1 is always placed,
        // so left/top/right/bottom always get at least one real update before the centring shift.
        if (lv2Objs[0] == null) {
            return;
        }

        int lv2Len = lv2Objs.length;
        // This is the maximum number of employee slots. subNodeNums caps the shift and finish
        // loops to the same four, so any extra employees are left exactly as they were.
        int type = 4;

        setLayoutType(lv2Objs, type);
        int subNodeNums = lv2Len > type ? type : lv2Len;
        float parentX = parentObj.getX();
        float parentY = parentObj.getY();
        float parentW = parentObj.getWidth();
        float parentH = parentObj.getHeight();
        IBaseShape shape;
        // This fits a 1 : 0.77 area inside the parent. The height is tried first. If the resulting
        // width overflows, the area is fitted to the width instead and centred vertically.
        // Example: a parent of 1000x700 gives nw ≈ 909.1 and offsetX ≈ 45.5. A parent of 1000x1000
        // first gives nw ≈ 1298.7, which is too wide, so the result is nw = 1000, nh = 770 and
        // offsetY = 115.
        float nh = parentH;
        float nw = (float) (nh / 0.77);
        float offsetX = (parentW - nw) / 2, dx;
        float offsetY = 0, dy;
        if (nw > parentW) {
            nw = parentW;
            nh = (float) (nw * 0.77);
            offsetX = 0;
            offsetY = (parentH - nh) / 2;
        }

        // All sizes are fractions of the fitted area. Two node squares plus the gap take 0.433*2 +
        // 0.02 = 0.906 of nh, which leaves 0.047 nh on each side. The grandchild boxes (0.38 nw by
        // 0.32 nh) sit in the corners, behind the nodes.
        float aW = (float) (nw * 0.115);
        float aH = (float) (nw * 0.1);
        float nodeSize = (float) (nh * 0.433);
        float gap = (float) (nh * 0.02);
        float gcW = (float) (nw * 0.38);
        float gcH = (float) (nh * 0.32);
        float ofY = (float) (nh * 0.025);
        // Both assistants share this centred box. ofY moves the first one up and the second one
        // down by 0.025 nh, so that they stack around the centre.
        float assistX = offsetX + (nw - aW) / 2;
        float assistY = offsetY + (nh - aH) / 2;

        float boxX, boxY, boxW, boxH;
        float newW, newH, newX, newY;
        float dw2, dh2;

        // These accumulate the bounding box of everything placed in this call. That box is used
        // only to compute the centring shift.
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE;
        float right = Float.MIN_VALUE, bottom = Float.MIN_VALUE;
        boolean fromLeftToRight = parentObj.isLayoutFromLeftToRight();
        // Left-to-right puts node1 at top-left, node2 at top-right, node3 at bottom-right and
        // node4 at bottom-left, with rotations of 0, 90, 180 and -90. The else branch fills the
        // ring in the other direction: top-right, top-left, bottom-left, bottom-right. Each
        // grandchild always goes into the corner of its own node's quadrant.
        if (fromLeftToRight) {
            // assist01
            if (lv1Len > 0 && lv1Objs[0] != null) {
                setObjectRotation(lv1Objs[0], 0);
                boxX = parentX + assistX;
                boxY = parentY + assistY - ofY;
                boxW = aW;
                boxH = aH;
                // Each box is scaled by the object's own shape factors and kept centred on its
                // slot. The width and height are then capped at the parent's size, but the
                // position is not re-centred after the cap.
                newW = boxW * getShapeX(lv1Objs[0]);
                newH = boxH * getShapeY(lv1Objs[0]);
                newX = boxX + boxW / 2 - newW / 2;
                newY = boxY + boxH / 2 - newH / 2;
                dw2 = (newW < parentW) ? newW : parentW;
                dh2 = (newH < parentH) ? newH : parentH;
                lv1Objs[0].setBoundsByLayout(newX, newY, dw2, dh2);

                left = Math.min(left, newX);
                right = Math.max(right, newX + dw2);
                top = Math.min(top, newY);
                bottom = Math.max(bottom, newY + dh2);

                shape = lv1Objs[0].getShapeByPointer();
                // The adjust values are written only for shape type 741. In this branch the second
                // one is 180, and in the mirrored branch it is -180. Keep the two branches paired
                // if either one changes.
                if (shape != null && shape.getType() == 741) {
                    shape.setAdj(0, 0);
                    shape.setAdj(1, 180);
                }
            }

            // assist02
            if (lv1Len > 1 && lv1Objs[1] != null) {
                // The two assistants get opposite rotations. The else branch swaps which one gets
                // 180.
                setObjectRotation(lv1Objs[1], 180);
                boxX = parentX + assistX;
                boxY = parentY + assistY + ofY;
                boxW = aW;
                boxH = aH;
                newW = boxW * getShapeX(lv1Objs[1]);
                newH = boxH * getShapeY(lv1Objs[1]);
                newX = boxX + boxW / 2 - newW / 2;
                newY = boxY + boxH / 2 - newH / 2;
                dw2 = newW < parentW ? newW : parentW;
                dh2 = newH < parentH ? newH : parentH;
                lv1Objs[1].setBoundsByLayout(newX, newY, dw2, dh2);

                left = Math.min(left, newX);
                right = Math.max(right, newX + dw2);
                top = Math.min(top, newY);
                bottom = Math.max(bottom, newY + dh2);

                shape = lv1Objs[1].getShapeByPointer();
                if (shape != null && shape.getType() == 741) {
                    shape.setAdj(0, 0);
                    shape.setAdj(1, 180);
                }

            }

            float nodeX = offsetX + (nw - nodeSize * 2 - gap) / 2;
            float nodeY = offsetY + (nh - nodeSize * 2 - gap) / 2;
            // node1
            if (lv2Objs.length > 0 && lv2Objs[0] != null) {
                setObjectRotation(lv2Objs[0], 0);
                ((ShapeObject) lv2Objs[0]).setTextScale(0);

                // Only the first employee of each node is laid out, as that node's single
                // grandchild. Any further grandchildren are not touched.
                ISolidObject[] lv3Objs = lv2Objs[0].getEmployeeObjects();
                if (lv3Objs != null && lv3Objs.length > 0 && lv3Objs[0] != null) {
                    setObjectRotation(lv3Objs[0], 0);
                    ((ShapeObject) lv3Objs[0]).setTextScale(0);

                    boxX = parentX + offsetX;
                    boxY = parentY + offsetY;
                    boxW = gcW;
                    boxH = gcH;
                    newW = boxW * getShapeX(lv3Objs[0]);
                    newH = boxH * getShapeY(lv3Objs[0]);
                    newX = boxX + boxW / 2 - newW / 2;
                    newY = boxY + boxH / 2 - newH / 2;
                    dw2 = newW < parentW ? newW : parentW;
                    dh2 = newH < parentH ? newH : parentH;
                    lv3Objs[0].setBoundsByLayout(newX, newY, dw2, dh2);

                    shape = lv3Objs[0].getShapeByPointer();
                    if (shape != null) {
                        // The text rect is in a 0..21600 space. 15120 is 70% and 16200 is 75%, so
                        // the text stays in the part of the corner box that points away from the
                        // centre. The other corners use 6480 (30%) and 5400 (25%) as mirrored
                        // start values.
                        shape.setCustomizedTextRect(0, 0, 15120, 16200);
                    }

                    left = Math.min(left, newX);
                    right = Math.max(right, newX + dw2);
                    top = Math.min(top, newY);
                    bottom = Math.max(bottom, newY + dh2);
                }

                boxX = parentX + nodeX;
                boxY = parentY + nodeY;
                boxW = nodeSize;
                boxH = nodeSize;
                newW = boxW * getShapeX(lv2Objs[0]);
                newH = boxH * getShapeY(lv2Objs[0]);
                newX = boxX + boxW / 2 - newW / 2;
                newY = boxY + boxH / 2 - newH / 2;
                dw2 = newW < parentW ? newW : parentW;
                dh2 = newH < parentH ? newH : parentH;
                lv2Objs[0].setBoundsByLayout(newX, newY, dw2, dh2);

                left = Math.min(left, newX);
                right = Math.max(right, newX + dw2);
                top = Math.min(top, newY);
                bottom = Math.max(bottom, newY + dh2);
            }

            // node2
            if (lv2Objs.length > 1 && lv2Objs[1] != null) {
                setObjectRotation(lv2Objs[1], 90);
                ((ShapeObject) lv2Objs[1]).setTextScale(-90);

                ISolidObject[] lv3Objs = lv2Objs[1].getEmployeeObjects();
                if (lv3Objs != null && lv3Objs.length > 0 && lv3Objs[0] != null) {
                    setObjectRotation(lv3Objs[0], 0);
                    ((ShapeObject) lv3Objs[0]).setTextScale(0);

                    // This is the top-right corner. The slot's x is the area's right edge minus
                    // the grandchild width.
                    boxX = parentX + offsetX + nw - gcW;
                    boxY = parentY + offsetY;
                    boxW = gcW;
                    boxH = gcH;
                    newW = boxW * getShapeX(lv3Objs[0]);
                    newH = boxH * getShapeY(lv3Objs[0]);
                    newX = boxX + boxW / 2 - newW / 2;
                    newY = boxY + boxH / 2 - newH / 2;
                    dw2 = newW < parentW ? newW : parentW;
                    dh2 = newH < parentH ? newH : parentH;
                    lv3Objs[0].setBoundsByLayout(newX, newY, dw2, dh2);

                    shape = lv3Objs[0].getShapeByPointer();
                    if (shape != null) {
                        shape.setCustomizedTextRect(6480, 0, 21600, 16200);
                    }

                    left = Math.min(left, newX);
                    right = Math.max(right, newX + dw2);
                    top = Math.min(top, newY);
                    bottom = Math.max(bottom, newY + dh2);
                }

                // rotated by 90 degrees, so width and height scales are swapped
                boxX = parentX + nodeX + nodeSize + gap;
                boxY = parentY + nodeY;
                boxW = nodeSize;
                boxH = nodeSize;
                newW = boxW * getShapeY(lv2Objs[1]);
                newH = boxH * getShapeX(lv2Objs[1]);
                newX = boxX + boxW / 2 - newW / 2;
                newY = boxY + boxH / 2 - newH / 2;
                dw2 = newW < parentW ? newW : parentW;
                dh2 = newH < parentH ? newH : parentH;
                lv2Objs[1].setBoundsByLayout(newX, newY, dw2, dh2);

                left = Math.min(left, newX);
                right = Math.max(right, newX + dw2);
                top = Math.min(top, newY);
                bottom = Math.max(bottom, newY + dh2);
            }

            // node3
            if (lv2Objs.length > 2 && lv2Objs[2] != null) {
                setObjectRotation(lv2Objs[2], 180);
                ((ShapeObject) lv2Objs[2]).setTextScale(180);

                ISolidObject[] lv3Objs = lv2Objs[2].getEmployeeObjects();
                if (lv3Objs != null && lv3Objs.length > 0 && lv3Objs[0] != null) {
                    setObjectRotation(lv3Objs[0], 0);
                    ((ShapeObject) lv3Objs[0]).setTextScale(0);

                    boxX = parentX + offsetX + nw - gcW;
                    boxY = parentY + offsetY + nh - gcH;
                    boxW = gcW;
                    boxH = gcH;
                    newW = boxW * getShapeX(lv3Objs[0]);
                    newH = boxH * getShapeY(lv3Objs[0]);
                    newX = boxX + boxW / 2 - newW / 2;
                    newY = boxY + boxH / 2 - newH / 2;
                    dw2 = newW < parentW ? newW : parentW;
                    dh2 = newH < parentH ? newH : parentH;
                    lv3Objs[0].setBoundsByLayout(newX, newY, dw2, dh2);

                    shape = lv3Objs[0].getShapeByPointer();
                    if (shape != null) {
                        shape.setCustomizedTextRect(6480, 5400, 21600, 21600);
                    }

                    left = Math.min(left, newX);
                    right = Math.max(right, newX + dw2);
                    top = Math.min(top, newY);
                    bottom = Math.max(bottom, newY + dh2);
                }

                boxX = parentX + nodeX + nodeSize + gap;
                boxY = parentY + nodeY + nodeSize + gap;
                boxW = nodeSize;
                boxH = nodeSize;
                newW = boxW * getShapeX(lv2Objs[2]);
                newH = boxH * getShapeY(lv2Objs[2]);
                newX = boxX + boxW / 2 - newW / 2;
                newY = boxY + boxH / 2 - newH / 2;
                dw2 = newW < parentW ? newW : parentW;
                dh2 = newH < parentH ? newH : parentH;
                lv2Objs[2].setBoundsByLayout(newX, newY, dw2, dh2);

                left = Math.min(left, newX);
                right = Math.max(right, newX + dw2);
                top = Math.min(top, newY);
                bottom = Math.max(bottom, newY + dh2);
            }

            // node4
            if (lv2Objs.length > 3 && lv2Objs[3] != null) {
                setObjectRotation(lv2Objs[3], -90);
                ((ShapeObject) lv2Objs[3]).setTextScale(90);

                ISolidObject[] lv3Objs = lv2Objs[3].getEmployeeObjects();
                if (lv3Objs != null && lv3Objs.length > 0 && lv3Objs[0] != null) {
                    setObjectRotation(lv3Objs[0], 0);
                    ((ShapeObject) lv3Objs[0]).setTextScale(0);

                    boxX = parentX + offsetX;
                    boxY = parentY + offsetY + nh - gcH;
                    boxW = gcW;
                    boxH = gcH;
                    newW = boxW * getShapeX(lv3Objs[0]);
                    newH = boxH * getShapeY(lv3Objs[0]);
                    newX = boxX + boxW / 2 - newW / 2;
                    newY = boxY + boxH / 2 - newH / 2;
                    dw2 = newW < parentW ? newW : parentW;
                    dh2 = newH < parentH ? newH : parentH;
                    lv3Objs[0].setBoundsByLayout(newX, newY, dw2, dh2);

                    shape = lv3Objs[0].getShapeByPointer();
                    if (shape != null) {
                        shape.setCustomizedTextRect(0, 5400, 15120, 21600);
                    }

                    left = Math.min(left, newX);
                    right = Math.max(right, newX + dw2);
                    top = Math.min(top, newY);
                    bottom = Math.max(bottom, newY + dh2);
                }

                boxX = parentX + nodeX;
                boxY = parentY + nodeY + nodeSize + gap;
                boxW = nodeSize;
                boxH = nodeSize;
                // This node is rotated by -90 degrees, so the width and height scales are swapped,
                // the same as for node2.
                newW = boxW * getShapeY(lv2Objs[3]);
                newH = boxH * getShapeX(lv2Objs[3]);
                newX = boxX + boxW / 2 - newW / 2;
                newY = boxY + boxH / 2 - newH / 2;
                dw2 = newW < parentW ? newW : parentW;
                dh2 = newH < parentH ? newH : parentH;
                lv2Objs[3].setBoundsByLayout(newX, newY, dw2, dh2);

                left = Math.min(left, newX);
                right = Math.max(right, newX + dw2);
                top = Math.min(top, newY);
                bottom = Math.max(bottom, newY + dh2);
            }
        } else {
            // assist01
            if (lv1Len > 0 && lv1Objs[0] != null) {
                // This mirrors the left-to-right branch. Rotations, slots and the sign of the
                // second adjust value are swapped. Any change made to one branch needs the
                // matching change in the other.
                setObjectRotation(lv1Objs[0], 180);
                boxX = parentX + assistX;
                boxY = parentY + assistY - ofY;
                boxW = aW;
                boxH = aH;
                newW = boxW * getShapeX(lv1Objs[0]);
                newH = boxH * getShapeY(lv1Objs[0]);
                newX = boxX + boxW / 2 - newW / 2;
                newY = boxY + boxH / 2 - newH / 2;
                dw2 = (newW < parentW) ? newW : parentW;
                dh2 = (newH < parentH) ? newH : parentH;
                lv1Objs[0].setBoundsByLayout(newX, newY, dw2, dh2);

                left = Math.min(left, newX);
                right = Math.max(right, newX + dw2);
                top = Math.min(top, newY);
                bottom = Math.max(bottom, newY + dh2);

                shape = lv1Objs[0].getShapeByPointer();
                if (shape != null && shape.getType() == 741) {
                    shape.setAdj(0, 0);
                    shape.setAdj(1, -180);
                }
            }

            // assist02
            if (lv1Len > 1 && lv1Objs[1] != null) {
                setObjectRotation(lv1Objs[1], 0);
                boxX = parentX + assistX;
                boxY = parentY + assistY + ofY;
                boxW = aW;
                boxH = aH;
                newW = boxW * getShapeX(lv1Objs[1]);
                newH = boxH * getShapeY(lv1Objs[1]);
                newX = boxX + boxW / 2 - newW / 2;
                newY = boxY + boxH / 2 - newH / 2;
                dw2 = newW < parentW ? newW : parentW;
                dh2 = newH < parentH ? newH : parentH;
                lv1Objs[1].setBoundsByLayout(newX, newY, dw2, dh2);

                left = Math.min(left, newX);
                right = Math.max(right, newX + dw2);
                top = Math.min(top, newY);
                bottom = Math.max(bottom, newY + dh2);

                shape = lv1Objs[1].getShapeByPointer();
                if (shape != null && shape.getType() == 741) {
                    shape.setAdj(0, 0);
                    shape.setAdj(1, -180);
                }
            }

            float nodeX = offsetX + (nw - nodeSize * 2 - gap) / 2;
            float nodeY = offsetY + (nh - nodeSize * 2 - gap) / 2;
            // node1
            if (lv2Objs.length > 0 && lv2Objs[0] != null) {
                setObjectRotation(lv2Objs[0], 90);
                ((ShapeObject) lv2Objs[0]).setTextScale(-90);

                ISolidObject[] lv3Objs = lv2Objs[0].getEmployeeObjects();
                if (lv3Objs != null && lv3Objs.length > 0 && lv3Objs[0] != null) {
                    setObjectRotation(lv3Objs[0], 0);
                    ((ShapeObject) lv3Objs[0]).setTextScale(0);

                    boxX = parentX + offsetX + nw - gcW;
                    boxY = parentY + offsetY;
                    boxW = gcW;
                    boxH = gcH;
                    newW = boxW * getShapeX(lv3Objs[0]);
                    newH = boxH * getShapeY(lv3Objs[0]);
                    newX = boxX + boxW / 2 - newW / 2;
                    newY = boxY + boxH / 2 - newH / 2;
                    dw2 = newW < parentW ? newW : parentW;
                    dh2 = newH < parentH ? newH : parentH;
                    lv3Objs[0].setBoundsByLayout(newX, newY, dw2, dh2);

                    shape = lv3Objs[0].getShapeByPointer();
                    if (shape != null) {
                        shape.setCustomizedTextRect(6480, 0, 21600, 16200);
                    }

                    left = Math.min(left, newX);
                    right = Math.max(right, newX + dw2);
                    top = Math.min(top, newY);
                    bottom = Math.max(bottom, newY + dh2);
                }

                boxX = parentX + nodeX + nodeSize + gap;
                boxY = parentY + nodeY;
                boxW = nodeSize;
                boxH = nodeSize;
                // This node is rotated by 90 degrees, so the width and height scales are swapped.
                newW = boxW * getShapeY(lv2Objs[0]);
                newH = boxH * getShapeX(lv2Objs[0]);
                newX = boxX + boxW / 2 - newW / 2;
                newY = boxY + boxH / 2 - newH / 2;
                dw2 = newW < parentW ? newW : parentW;
                dh2 = newH < parentH ? newH : parentH;
                lv2Objs[0].setBoundsByLayout(newX, newY, dw2, dh2);

                left = Math.min(left, newX);
                right = Math.max(right, newX + dw2);
                top = Math.min(top, newY);
                bottom = Math.max(bottom, newY + dh2);
            }

            // node2
            if (lv2Objs.length > 1 && lv2Objs[1] != null) {
                setObjectRotation(lv2Objs[1], 0);
                ((ShapeObject) lv2Objs[1]).setTextScale(0);

                ISolidObject[] lv3Objs = lv2Objs[1].getEmployeeObjects();
                if (lv3Objs != null && lv3Objs.length > 0 && lv3Objs[0] != null) {
                    setObjectRotation(lv3Objs[0], 0);
                    ((ShapeObject) lv3Objs[0]).setTextScale(0);

                    boxX = parentX + offsetX;
                    boxY = parentY + offsetY;
                    boxW = gcW;
                    boxH = gcH;
                    newW = boxW * getShapeX(lv3Objs[0]);
                    newH = boxH * getShapeY(lv3Objs[0]);
                    newX = boxX + boxW / 2 - newW / 2;
                    newY = boxY + boxH / 2 - newH / 2;
                    dw2 = newW < parentW ? newW : parentW;
                    dh2 = newH < parentH ? newH : parentH;
                    lv3Objs[0].setBoundsByLayout(newX, newY, dw2, dh2);

                    shape = lv3Objs[0].getShapeByPointer();
                    if (shape != null) {
                        shape.setCustomizedTextRect(0, 0, 15120, 16200);
                    }

                    left = Math.min(left, newX);
                    right = Math.max(right, newX + dw2);
                    top = Math.min(top, newY);
                    bottom = Math.max(bottom, newY + dh2);
                }

                boxX = parentX + nodeX;
                boxY = parentY + nodeY;
                boxW = nodeSize;
                boxH = nodeSize;
                newW = boxW * getShapeX(lv2Objs[1]);
                newH = boxH * getShapeY(lv2Objs[1]);
                newX = boxX + boxW / 2 - newW / 2;
                newY = boxY + boxH / 2 - newH / 2;
                dw2 = newW < parentW ? newW : parentW;
                dh2 = newH < parentH ? newH : parentH;
                lv2Objs[1].setBoundsByLayout(newX, newY, dw2, dh2);

                left = Math.min(left, newX);
                right = Math.max(right, newX + dw2);
                top = Math.min(top, newY);
                bottom = Math.max(bottom, newY + dh2);
            }

            // node3
            if (lv2Objs.length > 2 && lv2Objs[2] != null) {
                setObjectRotation(lv2Objs[2], -90);
                ((ShapeObject) lv2Objs[2]).setTextScale(90);

                ISolidObject[] lv3Objs = lv2Objs[2].getEmployeeObjects();
                if (lv3Objs != null && lv3Objs.length > 0 && lv3Objs[0] != null) {
                    setObjectRotation(lv3Objs[0], 0);
                    ((ShapeObject) lv3Objs[0]).setTextScale(0);

                    boxX = parentX + offsetX;
                    boxY = parentY + offsetY + nh - gcH;
                    boxW = gcW;
                    boxH = gcH;
                    newW = boxW * getShapeX(lv3Objs[0]);
                    newH = boxH * getShapeY(lv3Objs[0]);
                    newX = boxX + boxW / 2 - newW / 2;
                    newY = boxY + boxH / 2 - newH / 2;
                    dw2 = newW < parentW ? newW : parentW;
                    dh2 = newH < parentH ? newH : parentH;
                    lv3Objs[0].setBoundsByLayout(newX, newY, dw2, dh2);

                    shape = lv3Objs[0].getShapeByPointer();
                    if (shape != null) {
                        shape.setCustomizedTextRect(0, 5400, 15120, 21600);
                    }

                    left = Math.min(left, newX);
                    right = Math.max(right, newX + dw2);
                    top = Math.min(top, newY);
                    bottom = Math.max(bottom, newY + dh2);
                }

                boxX = parentX + nodeX;
                boxY = parentY + nodeY + nodeSize + gap;
                boxW = nodeSize;
                boxH = nodeSize;
                // This node is rotated by -90 degrees, so the width and height scales are swapped.
                newW = boxW * getShapeY(lv2Objs[2]);
                newH = boxH * getShapeX(lv2Objs[2]);
                newX = boxX + boxW / 2 - newW / 2;
                newY = boxY + boxH / 2 - newH / 2;
                dw2 = newW < parentW ? newW : parentW;
                dh2 = newH < parentH ? newH : parentH;
                lv2Objs[2].setBoundsByLayout(newX, newY, dw2, dh2);

                left = Math.min(left, newX);
                right = Math.max(right, newX + dw2);
                top = Math.min(top, newY);
                bottom = Math.max(bottom, newY + dh2);
            }

            // node4
            if (lv2Objs.length > 3 && lv2Objs[3] != null) {
                setObjectRotation(lv2Objs[3], 180);
                ((ShapeObject) lv2Objs[3]).setTextScale(180);

                ISolidObject[] lv3Objs = lv2Objs[3].getEmployeeObjects();
                if (lv3Objs != null && lv3Objs.length > 0 && lv3Objs[0] != null) {
                    setObjectRotation(lv3Objs[0], 0);
                    ((ShapeObject) lv3Objs[0]).setTextScale(0);

                    boxX = parentX + offsetX + nw - gcW;
                    boxY = parentY + offsetY + nh - gcH;
                    boxW = gcW;
                    boxH = gcH;
                    newW = boxW * getShapeX(lv3Objs[0]);
                    newH = boxH * getShapeY(lv3Objs[0]);
                    newX = boxX + boxW / 2 - newW / 2;
                    newY = boxY + boxH / 2 - newH / 2;
                    dw2 = newW < parentW ? newW : parentW;
                    dh2 = newH < parentH ? newH : parentH;
                    lv3Objs[0].setBoundsByLayout(newX, newY, dw2, dh2);

                    shape = lv3Objs[0].getShapeByPointer();
                    if (shape != null) {
                        shape.setCustomizedTextRect(6480, 5400, 21600, 21600);
                    }

                    left = Math.min(left, newX);
                    right = Math.max(right, newX + dw2);
                    top = Math.min(top, newY);
                    bottom = Math.max(bottom, newY + dh2);
                }

                boxX = parentX + nodeX + nodeSize + gap;
                boxY = parentY + nodeY + nodeSize + gap;
                boxW = nodeSize;
                boxH = nodeSize;
                newW = boxW * getShapeX(lv2Objs[3]);
                newH = boxH * getShapeY(lv2Objs[3]);
                newX = boxX + boxW / 2 - newW / 2;
                newY = boxY + boxH / 2 - newH / 2;
                dw2 = newW < parentW ? newW : parentW;
                dh2 = newH < parentH ? newH : parentH;
                lv2Objs[3].setBoundsByLayout(newX, newY, dw2, dh2);

                left = Math.min(left, newX);
                right = Math.max(right, newX + dw2);
                top = Math.min(top, newY);
                bottom = Math.max(bottom, newY + dh2);
            }

        }

        // shift everything so that the bounding box is centred in the parent
        dx = parentX + parentW / 2 - (left + right) / 2;
        // The shift moves the midpoint of the placed objects onto the parent's centre. Example:
        // with left = 100, right = 500 and a parent centre at x = 350, dx = 50. Each object's
        // current bounds are read back and offset, so this has to run after every
        // setBoundsByLayout above.
        dy = parentY + parentH / 2 - (top + bottom) / 2;
        if (dx != 0 || dy != 0) {
            // asist01
            if (lv1Objs != null && lv1Objs.length > 0 && lv1Objs[0] != null) {
                float objW = lv1Objs[0].getWidth();
                float objH = lv1Objs[0].getHeight();
                float objX = lv1Objs[0].getX();
                float objY = lv1Objs[0].getY();
                lv1Objs[0].setBoundsByLayout(objX + dx, objY + dy, objW, objH);

            }
            // asist02
            if (lv1Objs != null && lv1Objs.length > 1 && lv1Objs[1] != null) {
                float objW = lv1Objs[1].getWidth();
                float objH = lv1Objs[1].getHeight();
                float objX = lv1Objs[1].getX();
                float objY = lv1Objs[1].getY();
                lv1Objs[1].setBoundsByLayout(objX + dx, objY + dy, objW, objH);
            }

            // This shifts the same set as was placed, meaning the first four nodes and each one's
            // first grandchild. An object moved here but not included in the box above would be
            // shifted incorrectly.
            for (int i = 0; i < subNodeNums; i++) {
                if (lv2Objs[i] != null) {
                    ISolidObject[] gcObjs = lv2Objs[i].getEmployeeObjects();
                    if (gcObjs != null && gcObjs.length > 0 && gcObjs[0] != null) {
                        float objW = gcObjs[0].getWidth();
                        float objH = gcObjs[0].getHeight();
                        float objX = gcObjs[0].getX();
                        float objY = gcObjs[0].getY();
                        gcObjs[0].setBoundsByLayout(objX + dx, objY + dy, objW, objH);
                    }

                    float objW = lv2Objs[i].getWidth();
                    float objH = lv2Objs[i].getHeight();
                    float objX = lv2Objs[i].getX();
                    float objY = lv2Objs[i].getY();
                    lv2Objs[i].setBoundsByLayout(objX + dx, objY + dy, objW, objH);

                }
            }
        }

        // 最终调整
        if (lv1Objs != null && lv1Objs.length > 0 && lv1Objs[0] != null) {
            layoutObjectBounds(lv1Objs[0], parentX, parentY, parentW, parentH, false);
            lv1Objs[0].setHide(0);
            lv1Objs[0].setDrawSelectFlag(true);
        }

        if (lv1Objs != null && lv1Objs.length > 1 && lv1Objs[1] != null) {
            layoutObjectBounds(lv1Objs[1], parentX, parentY, parentW, parentH, false);
            lv1Objs[1].setHide(0);
            lv1Objs[1].setDrawSelectFlag(true);
        }

        for (int i = 0; i < subNodeNums; i++) {
            if (lv2Objs[i] != null) {
                ISolidObject[] lv3Objs = lv2Objs[i].getEmployeeObjects();
                if (lv3Objs != null && lv3Objs.length > 0 && lv3Objs[0] != null) {
                    layoutObjectBounds(lv3Objs[0], parentX, parentY, parentW, parentH, false);
                    lv3Objs[0].resetContentSize(mediator);
                    lv3Objs[0].setHide(0);
                    lv3Objs[0].setDrawSelectFlag(true);
                }
                layoutObjectBounds(lv2Objs[i], parentX, parentY, parentW, parentH, false);
                lv2Objs[i].resetContentSize(mediator);
                lv2Objs[i].setHide(0);
                lv2Objs[i].setDrawSelectFlag(true);
            }
        }
    }

	/**
	 * 对于一个一级目录，布局其下属形状及连接线
	 * @param levelShape 布局所在的形状
	 * @param smartObjShape 用于重设内容大小
	 */
	public static void layoutChildren(ISolidObject levelShape, IShapeMediator smartObjShape)
	{
		// Sizes come from levelShape's bounds, and smartObjShape is only passed on to
		// resetContentSize. A null or empty employee list, or a null entry at index 0, makes the
		// method return without hiding or showing anything.
		ISolidObject[] employeeObjects = levelShape.getEmployeeObjects();
		// Only the entry at index 0 is laid out, so without it there is nothing to place.
		// Returning here also leaves the other entries with whatever bounds and visibility they
		// already had.
		if (employeeObjects == null || employeeObjects.length == 0 || employeeObjects[0] == null)
		{
			return;
		}
		
		// Every entry after index 0 is collapsed to zero size, hidden and made unselectable. The
		// same happens to its children and grandchildren and to their connectors, so only the
		// first entry's tree stays on screen. The connectors of these entries themselves are not
		// looked up here.
		for (int i = 1; i < employeeObjects.length; i++)
		{

			if (employeeObjects[i] != null)
			{
				// The order is zero bounds, then hide, then clear the select flag. Each hidden
				// shape in this method goes through the same three calls.
				employeeObjects[i].setBoundsByLayout(0, 0, 0, 0);
				employeeObjects[i].setHide(1);
				employeeObjects[i].setDrawSelectFlag(false);

				ISolidObject[] nextShapes = employeeObjects[i].getEmployeeObjects();
				int nextCount = nextShapes == null ? 0 : nextShapes.length;
				for (int j = 0; j < nextCount; j++)
				{
					if (nextShapes[j] != null)
					{
						nextShapes[j].setBoundsByLayout(0, 0, 0, 0);
						nextShapes[j].setHide(1);
						nextShapes[j].setDrawSelectFlag(false);

						// Connectors are found through levelShape, which is cast to JalsaLioShape.
						// A levelShape of any other type throws ClassCastException here and at
						// every later findConnector call.
						ISolidObject connectionShape = JalsaLioLayout2.findChildByTarget((JalsaLioShape) levelShape, nextShapes[j], false, false);
						if (connectionShape != null)
						{
							connectionShape.setBoundsByLayout(0, 0, 0, 0);
							connectionShape.setHide(1);
							connectionShape.setDrawSelectFlag(false);
						}

						ISolidObject[] nextNextShapes = nextShapes[j].getEmployeeObjects();
						int nextNextCount = nextNextShapes == null ? 0 : nextNextShapes.length;
						for (int k = 0; k < nextNextCount; k++)
						{
							if (nextNextShapes[k] != null)
							{
								nextNextShapes[k].setBoundsByLayout(0, 0, 0, 0);
								nextNextShapes[k].setHide(1);
								nextNextShapes[k].setDrawSelectFlag(false);

								connectionShape = JalsaLioLayout2.findChildByTarget((JalsaLioShape) levelShape, nextNextShapes[k], false, false);
								if (connectionShape != null)
								{
									connectionShape.setBoundsByLayout(0, 0, 0, 0);
									connectionShape.setHide(1);
									connectionShape.setDrawSelectFlag(false);
								}
							}
						}
					}
				}
			}
		}

		// A null or empty child list gives nSubEmployees = 0, which takes the single-head branch
		// further down.
		ISolidObject[] subEmployeeList = employeeObjects[0].getEmployeeObjects();
		int nSubEmployees;
		if (subEmployeeList == null || subEmployeeList.length == 0)
		{
			nSubEmployees = 0;
		}
		else
		{
			nSubEmployees = subEmployeeList.length;
		}

		// At most seven children are laid out, because there is one hand-tuned arrangement for
		// each count from 1 to 7. The extra children are hidden in the next loop.
		if (nSubEmployees > 7)
		{
			nSubEmployees = 7;
		}
		
		// Guarding on nSubEmployees > 0 also guarantees subEmployeeList is non-null before it is
		// indexed.
		if(nSubEmployees > 0)
		{
			// Children from index 7 onward are hidden together with their connectors and their own
			// children's connectors. For example, with 9 children, indices 7 and 8 are hidden.
			for (int i = nSubEmployees; i < subEmployeeList.length; i++)
			{
				if (subEmployeeList[i] != null)
				{
					subEmployeeList[i].setBoundsByLayout(0, 0, 0, 0);
					subEmployeeList[i].setHide(1);
					subEmployeeList[i].setDrawSelectFlag(false);

					ISolidObject connectionShape = JalsaLioLayout2.findChildByTarget((JalsaLioShape) levelShape, subEmployeeList[i], false, false);
					if (connectionShape != null)
					{
						connectionShape.setBoundsByLayout(0, 0, 0, 0);
						connectionShape.setHide(1);
						connectionShape.setDrawSelectFlag(false);
					}

					ISolidObject[] subSubEmployeeList = subEmployeeList[i].getEmployeeObjects();
					int nSubSubEmployees = subSubEmployeeList == null ? 0 : subSubEmployeeList.length;
					for (int j = 0; j < nSubSubEmployees; j++)
					{
						if (subSubEmployeeList[j] != null)
						{
							subSubEmployeeList[j].setBoundsByLayout(0, 0, 0, 0);
							subSubEmployeeList[j].setHide(1);
							subSubEmployeeList[j].setDrawSelectFlag(false);

							connectionShape = JalsaLioLayout2.findChildByTarget((JalsaLioShape) levelShape, subSubEmployeeList[j], false, false);
							if (connectionShape != null)
							{
								connectionShape.setBoundsByLayout(0, 0, 0, 0);
								connectionShape.setHide(1);
								connectionShape.setDrawSelectFlag(false);
							}
						}
					}
				}
			}
		}
		
		// Every position below is measured from the level shape's top-left corner.
		float levelShapeX = levelShape.getX();
		float levelShapeY = levelShape.getY();
		float levelShapeWidth = (float)levelShape.getWidth();
		float levelShapeHeight = (float)levelShape.getHeight();
		// levelLength is the side of the largest square that fits in the level shape. All the
		// fractions below are fractions of this square, which keeps the layouts round whatever the
		// aspect ratio.
		float tempSize = levelShapeWidth;
		if (tempSize > levelShapeHeight)
		{
			tempSize = levelShapeHeight;
		}
		float levelLength = tempSize;
		// These offsets centre that square inside the level shape. For a 600 x 400 shape,
		// levelLength = 400, xOffSet = 100 and yOffSet = 0.
		float xOffSet = (levelShape.getWidth() - levelLength) / 2.0F;
		float yOffSet = (levelShape.getHeight() - levelLength) / 2.0F;

		// These four values collect the bounding box of everything placed. It drives the
		// re-centring step after the layout switch.
		float xStart = Float.MAX_VALUE;
		float yStart = Float.MAX_VALUE;
		float xEnd = Float.MIN_VALUE;
		float yEnd = Float.MIN_VALUE;
		// With no children, only the head is shown. Its size and offset come from
		// getShapeX/getShapeY and getShapeWidth/getShapeHeight scaled by levelLength, clamped to
		// the level shape. The early return skips connectors and re-centring.
		if (nSubEmployees == 0)
		{
			// Rotation and text scale are reset before bounds are set. Every node laid out below
			// follows the same order.
			setObjectRotation(employeeObjects[0], 0.0F);
			((ShapeObject) employeeObjects[0]).setTextScale(0.0F);

			float headXSize = levelLength * getShapeX(employeeObjects[0]);
			float headYSize = levelLength * getShapeY(employeeObjects[0]);

			// Each dimension is capped at the level shape's size so the head can never be larger
			// than its container.
			if (headXSize > levelShapeWidth)
			{
				headXSize = levelShapeWidth;
			}
			if (headYSize > levelShapeHeight)
			{
				headYSize = levelShapeHeight;
			}

			tempSize = levelLength * getShapeWidth(employeeObjects[0]);
			float headAX = levelShapeX + xOffSet + tempSize;
			tempSize = levelLength * getShapeHeight(employeeObjects[0]);
			float headAY = levelShapeY + yOffSet + tempSize;

			// These four checks push the head back inside the level shape. For example, with
			// levelShapeX = 0, width 400, headAX = 350 and headXSize = 100, the right edge 450 is
			// over 400, so headAX becomes 300.
			if (headAX < levelShapeX)
			{
				headAX = levelShapeX;
			}
			if (headAX + headXSize > levelShapeX + levelShapeWidth)
			{
				headAX = levelShapeX + levelShapeWidth - headXSize;
			}
			if (headAY < levelShapeY)
			{
				headAY = levelShapeY;
			}
			if (headAY + headYSize > levelShapeY + levelShapeHeight)
			{
				headAY = levelShapeY + levelShapeHeight - headYSize;
			}

			// This branch returns right after this call, so the head gets its final bounds,
			// visibility and content size here.
			employeeObjects[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);
			employeeObjects[0].setHide(0);
			employeeObjects[0].setDrawSelectFlag(true);
			employeeObjects[0].resetContentSize(smartObjShape);
			return;
		}

		// 获取布局类型是否是从左往右排列呢？
		boolean isLeftToRight = levelShape.isLayoutFromLeftToRight();

		// 判断是否二级以及以后还有三级
		boolean hasThreeSubLevel = false;
		// Only the children that will actually be laid out, the first nSubEmployees, are checked
		// for children of their own. Grandchildren under a hidden eighth child do not change the
		// choice of layout.
		for (int i = 0; i < nSubEmployees; i++)
		{
			ISolidObject[] subSubEmployeeList = subEmployeeList[i].getEmployeeObjects();
			if (subSubEmployeeList != null && subSubEmployeeList.length > 0)
			{
				hasThreeSubLevel = true;
				break;
			}
		}

		// With no grandchildren, each count from 1 to 7 uses fixed fractions of levelLength. Each
		// child is 0.2 of the square, and the head is larger.
		if (!hasThreeSubLevel)
		{
			// 1个子节点的表示
			if (nSubEmployees == 1)
			{
				setObjectRotation(employeeObjects[0], 0.0F);
				((ShapeObject) employeeObjects[0]).setTextScale(0.0F);
				// With a single child, the head takes half the square and sits on the leading
				// side, vertically centred.
				float EmployeeWidth = levelLength / 2.0F;
				float EmployeeHeight = EmployeeWidth;

				float headXSize = EmployeeWidth * getShapeX(employeeObjects[0]);
				float headYSize = EmployeeHeight * getShapeY(employeeObjects[0]);
				// The size caps in every branch below only limit width and height. Positions are
				// pulled back inside the level shape later by layoutObjectBounds.
				if (headXSize > levelShapeWidth)
				{
					headXSize = levelShapeWidth;
				}
				if (headYSize > levelShapeHeight)
				{
					headYSize = levelShapeHeight;
				}
				float headAX = levelShapeX + xOffSet;
				// Right-to-left puts the head on the right edge of the square instead of the left.
				if (!isLeftToRight)
				{
					headAX = (levelShapeX + levelShapeWidth) - headXSize - xOffSet;
				}
				float headAY = levelShapeY + (levelShapeHeight - headYSize) / 2.0F;
				employeeObjects[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

				// Every placed node widens this bounding box. Leaving out an update for a node
				// would make the later re-centring off-centre.
				xStart = Math.min(xStart, headAX);
				xEnd = Math.max(xEnd, headAX + headXSize);
				yStart = Math.min(yStart, headAY);
				yEnd = Math.max(yEnd, headAY + headYSize);

				// Null child slots are skipped. They leave no gap in the bounding box and get no
				// connector.
				if (subEmployeeList[0] != null)
				{
					setObjectRotation(subEmployeeList[0], 0.0F);
					((ShapeObject) subEmployeeList[0]).setTextScale(0.0F);

					// 3350 / 10000 = 0.335 of the square. For levelLength = 400, that is 134.
					EmployeeWidth = levelLength * (3350.0F / 10000.0F);
					EmployeeHeight = EmployeeWidth;

					// The single child sits on the opposite edge from the head. In a left-to-right
					// layout it is flush right inside the square.
					headAX = (levelShapeX + levelShapeWidth) - EmployeeWidth - xOffSet;
					if (!isLeftToRight)
					{
						headAX = levelShapeX + xOffSet;
					}
					headAY = levelShapeY + (levelShapeHeight - EmployeeHeight) / 2.0F;

					headXSize = EmployeeWidth * getShapeX(subEmployeeList[0]);
					headYSize = EmployeeHeight * getShapeY(subEmployeeList[0]);
					if (headXSize > levelShapeWidth)
					{
						headXSize = levelShapeWidth;
					}
					if (headYSize > levelShapeHeight)
					{
						headYSize = levelShapeHeight;
					}
					subEmployeeList[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

					xStart = Math.min(xStart, headAX);
					xEnd = Math.max(xEnd, headAX + headXSize);
					yStart = Math.min(yStart, headAY);
					yEnd = Math.max(yEnd, headAY + headYSize);
				}
			}
			else if (nSubEmployees == 2)
			{
				setObjectRotation(employeeObjects[0], 0.0F);
				((ShapeObject) employeeObjects[0]).setTextScale(0.0F);

				// From two children upward, the head is 0.3 of the square and sits in the middle
				// of the level shape.
				float EmployeeWidth = levelLength * (0.3F);
				float EmployeeHeight = EmployeeWidth;
				float headXSize = EmployeeWidth * getShapeX(employeeObjects[0]);
				float headYSize = EmployeeHeight * getShapeY(employeeObjects[0]);
				if (headXSize > levelShapeWidth)
				{
					headXSize = levelShapeWidth;
				}
				if (headYSize > levelShapeHeight)
				{
					headYSize = levelShapeHeight;
				}

				float headAX = levelShapeX + (levelShapeWidth - headXSize) / 2.0F;
				float headAY = levelShapeY + (levelShapeHeight - headYSize) / 2.0F;
				employeeObjects[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

				xStart = Math.min(xStart, headAX);
				xEnd = Math.max(xEnd, headAX + headXSize);
				yStart = Math.min(yStart, headAY);
				yEnd = Math.max(yEnd, headAY + headYSize);

				if (subEmployeeList[0] != null)
				{
					setObjectRotation(subEmployeeList[0], 0.0F);
					((ShapeObject) subEmployeeList[0]).setTextScale(0.0F);
					// 2000 / 10000 = 0.2 of the square. For levelLength = 400, each child is 80
					// units before the getShapeX/getShapeY factors.
					EmployeeWidth = levelLength * (2000.0F / 10000.0F);
					EmployeeHeight = EmployeeWidth;
					headAX = levelShapeX + (levelShapeWidth - EmployeeWidth) / 2.0F;
					// With two children, the first is at the top of the square and the second at
					// the bottom. Both are centred horizontally.
					headAY = levelShapeY + yOffSet;

					headXSize = EmployeeWidth * getShapeX(subEmployeeList[0]);
					headYSize = EmployeeHeight * getShapeY(subEmployeeList[0]);
					if (headXSize > levelShapeWidth)
					{
						headXSize = levelShapeWidth;
					}
					if (headYSize > levelShapeHeight)
					{
						headYSize = levelShapeHeight;
					}

					subEmployeeList[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

					xStart = Math.min(xStart, headAX);
					xEnd = Math.max(xEnd, headAX + headXSize);
					yStart = Math.min(yStart, headAY);
					yEnd = Math.max(yEnd, headAY + headYSize);
				}

				if (subEmployeeList[1] != null)
				{
					setObjectRotation(subEmployeeList[1], 0.0F);
					((ShapeObject) subEmployeeList[1]).setTextScale(0.0F);

					EmployeeWidth = levelLength * (2000.0F / 10000.0F);
					EmployeeHeight = EmployeeWidth;
					headAX = levelShapeX + (levelShapeWidth - EmployeeWidth) / 2.0F;
					headAY = (levelShapeY + levelShapeHeight) - EmployeeHeight - yOffSet;

					headXSize = EmployeeWidth * getShapeX(subEmployeeList[1]);
					headYSize = EmployeeHeight * getShapeY(subEmployeeList[1]);
					if (headXSize > levelShapeWidth)
					{
						headXSize = levelShapeWidth;
					}
					if (headYSize > levelShapeHeight)
					{
						headYSize = levelShapeHeight;
					}
					subEmployeeList[1].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

					xStart = Math.min(xStart, headAX);
					xEnd = Math.max(xEnd, headAX + headXSize);
					yStart = Math.min(yStart, headAY);
					yEnd = Math.max(yEnd, headAY + headYSize);
				}
			}
			else
			{
				if (nSubEmployees == 3)
				{
					setObjectRotation(employeeObjects[0], 0.0F);
					((ShapeObject) employeeObjects[0]).setTextScale(0.0F);

					float EmployeeWidth = levelLength * (0.3F);
					float EmployeeHeight = EmployeeWidth;
					float headXSize = EmployeeWidth * getShapeX(employeeObjects[0]);
					float headYSize = EmployeeHeight * getShapeY(employeeObjects[0]);
					if (headXSize > levelShapeWidth)
					{
						headXSize = levelShapeWidth;
					}
					if (headYSize > levelShapeHeight)
					{
						headYSize = levelShapeHeight;
					}
					float headAX = levelShapeX + (levelShapeWidth - headXSize) / 2.0F;
					// For three children, the head is lowered to 0.4655 of the square. The first
					// child is near the top and the other two share the row at 0.7456.
					float headAY = levelShapeY + yOffSet + levelLength * 0.4655F;
					employeeObjects[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

					//获得坐标
					xStart = Math.min(xStart, headAX);
					xEnd = Math.max(xEnd, headAX + headXSize);
					yStart = Math.min(yStart, headAY);
					yEnd = Math.max(yEnd, headAY + headYSize);
					if (subEmployeeList[0] != null)
					{
						setObjectRotation(subEmployeeList[0], 0.0F);
						((ShapeObject) subEmployeeList[0]).setTextScale(0.0F);

						EmployeeWidth = levelLength * (2000.0F / 10000.0F);
						EmployeeHeight = EmployeeWidth;
						headAX = levelShapeX + (levelShapeWidth - EmployeeWidth) / 2.0F;
						headAY = levelShapeY + yOffSet + levelLength * 0.0535F;

						headXSize = EmployeeWidth * getShapeX(subEmployeeList[0]);
						headYSize = EmployeeHeight * getShapeY(subEmployeeList[0]);
						if (headXSize > levelShapeWidth)
						{
							headXSize = levelShapeWidth;
						}
						if (headYSize > levelShapeHeight)
						{
							headYSize = levelShapeHeight;
						}
						subEmployeeList[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

						xStart = Math.min(xStart, headAX);
						xEnd = Math.max(xEnd, headAX + headXSize);
						yStart = Math.min(yStart, headAY);
						yEnd = Math.max(yEnd, headAY + headYSize);
					}

					if (subEmployeeList[1] != null)
					{
						setObjectRotation(subEmployeeList[1], 0.0F);
						((ShapeObject) subEmployeeList[1]).setTextScale(0.0F);

						EmployeeWidth = levelLength * (2000.0F / 10000.0F);
						EmployeeHeight = EmployeeWidth;
						// Child 1 goes to the trailing side in a left-to-right layout and to the
						// leading side otherwise. Child 2 takes the opposite side, so the order
						// mirrors.
						headAX = isLeftToRight ? levelShapeX + xOffSet + levelLength - EmployeeWidth : levelShapeX + xOffSet;
						headAY = levelShapeY + yOffSet + levelLength * 0.7456F;

						headXSize = EmployeeWidth * getShapeX(subEmployeeList[1]);
						headYSize = EmployeeHeight * getShapeY(subEmployeeList[1]);
						if (headXSize > levelShapeWidth)
						{
							headXSize = levelShapeWidth;
						}
						if (headYSize > levelShapeHeight)
						{
							headYSize = levelShapeHeight;
						}
						subEmployeeList[1].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

						xStart = Math.min(xStart, headAX);
						xEnd = Math.max(xEnd, headAX + headXSize);
						yStart = Math.min(yStart, headAY);
						yEnd = Math.max(yEnd, headAY + headYSize);
					}

					if (subEmployeeList[2] != null)
					{
						setObjectRotation(subEmployeeList[2], 0.0F);
						((ShapeObject) subEmployeeList[2]).setTextScale(0.0F);

						EmployeeWidth = levelLength * (2000.0F / 10000.0F);
						EmployeeHeight = EmployeeWidth;
						headAX = isLeftToRight ? levelShapeX + xOffSet : levelShapeX + xOffSet + levelLength - EmployeeWidth;
						headAY = levelShapeY + yOffSet + levelLength * 0.7456F;

						headXSize = EmployeeWidth * getShapeX(subEmployeeList[2]);
						headYSize = EmployeeHeight * getShapeY(subEmployeeList[2]);
						if (headXSize > levelShapeWidth)
						{
							headXSize = levelShapeWidth;
						}
						if (headYSize > levelShapeHeight)
						{
							headYSize = levelShapeHeight;
						}
						subEmployeeList[2].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

						xStart = Math.min(xStart, headAX);
						xEnd = Math.max(xEnd, headAX + headXSize);
						yStart = Math.min(yStart, headAY);
						yEnd = Math.max(yEnd, headAY + headYSize);
					}
				}
				else if (nSubEmployees == 4)
				{
					setObjectRotation(employeeObjects[0], 0.0F);
					((ShapeObject) employeeObjects[0]).setTextScale(0.0F);

					float EmployeeWidth = levelLength * (0.3F);
					float EmployeeHeight = EmployeeWidth;
					float headXSize = EmployeeWidth * getShapeX(employeeObjects[0]);
					float headYSize = EmployeeHeight * getShapeY(employeeObjects[0]);
					if (headXSize > levelShapeWidth)
					{
						headXSize = levelShapeWidth;
					}
					if (headYSize > levelShapeHeight)
					{
						headYSize = levelShapeHeight;

					}

					float headAX = levelShapeX + (levelShapeWidth - headXSize) / 2.0F;
					float headAY = levelShapeY + (levelShapeHeight - headYSize) / 2.0F;
					employeeObjects[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);
					xStart = Math.min(xStart, headAX);
					xEnd = Math.max(xEnd, headAX + headXSize);
					yStart = Math.min(yStart, headAY);
					yEnd = Math.max(yEnd, headAY + headYSize);
					if (subEmployeeList[0] != null)
					{
						setObjectRotation(subEmployeeList[0], 0.0F);
						((ShapeObject) subEmployeeList[0]).setTextScale(0.0F);

						EmployeeWidth = levelLength * (2000.0F / 10000.0F);
						EmployeeHeight = EmployeeWidth;
						// For four children, the nodes sit at top, right, bottom and left around a
						// centred head. The ordering is clockwise when left-to-right.
						headAX = levelShapeX + (levelShapeWidth - EmployeeWidth) / 2.0F;
						headAY = levelShapeY + yOffSet;

						headXSize = EmployeeWidth * getShapeX(subEmployeeList[0]);
						headYSize = EmployeeHeight * getShapeY(subEmployeeList[0]);
						if (headXSize > levelShapeWidth)
						{
							headXSize = levelShapeWidth;
						}
						if (headYSize > levelShapeHeight)
						{
							headYSize = levelShapeHeight;
						}

						subEmployeeList[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

						xStart = Math.min(xStart, headAX);
						xEnd = Math.max(xEnd, headAX + headXSize);
						yStart = Math.min(yStart, headAY);
						yEnd = Math.max(yEnd, headAY + headYSize);
					}

					if (subEmployeeList[1] != null)
					{
						setObjectRotation(subEmployeeList[1], 0.0F);
						((ShapeObject) subEmployeeList[1]).setTextScale(0.0F);

						EmployeeWidth = levelLength * (2000.0F / 10000.0F);
						EmployeeHeight = EmployeeWidth;
						headAX = isLeftToRight ? levelShapeX + levelShapeWidth - EmployeeWidth - xOffSet : levelShapeX + xOffSet;
						headAY = levelShapeY + (levelShapeHeight - EmployeeHeight) / 2.0F;

						headXSize = EmployeeWidth * getShapeX(subEmployeeList[1]);
						headYSize = EmployeeHeight * getShapeY(subEmployeeList[1]);
						if (headXSize > levelShapeWidth)
						{
							headXSize = levelShapeWidth;
						}
						if (headYSize > levelShapeHeight)
						{
							headYSize = levelShapeHeight;
						}
						subEmployeeList[1].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

						xStart = Math.min(xStart, headAX);
						xEnd = Math.max(xEnd, headAX + headXSize);
						yStart = Math.min(yStart, headAY);
						yEnd = Math.max(yEnd, headAY + headYSize);
					}

					if (subEmployeeList[2] != null)
					{
						setObjectRotation(subEmployeeList[2], 0.0F);
						((ShapeObject) subEmployeeList[2]).setTextScale(0.0F);

						EmployeeWidth = levelLength * (2000.0F / 10000.0F);
						EmployeeHeight = EmployeeWidth;
						headAX = levelShapeX + (levelShapeWidth - EmployeeWidth) / 2.0F;
						headAY = (levelShapeY + levelShapeHeight) - EmployeeHeight - yOffSet;

						headXSize = EmployeeWidth * getShapeX(subEmployeeList[2]);
						headYSize = EmployeeHeight * getShapeY(subEmployeeList[2]);
						if (headXSize > levelShapeWidth)
						{
							headXSize = levelShapeWidth;
						}
						if (headYSize > levelShapeHeight)
						{
							headYSize = levelShapeHeight;
						}
						subEmployeeList[2].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

						xStart = Math.min(xStart, headAX);
						xEnd = Math.max(xEnd, headAX + headXSize);
						yStart = Math.min(yStart, headAY);
						yEnd = Math.max(yEnd, headAY + headYSize);
					}
					if (subEmployeeList[3] != null)
					{
						setObjectRotation(subEmployeeList[3], 0.0F);
						((ShapeObject) subEmployeeList[3]).setTextScale(0.0F);

						EmployeeWidth = levelLength * (2000.0F / 10000.0F);
						EmployeeHeight = EmployeeWidth;
						headAX = isLeftToRight ? levelShapeX + xOffSet : levelShapeX + levelShapeWidth - EmployeeWidth - xOffSet;
						headAY = levelShapeY + (levelShapeHeight - EmployeeHeight) / 2.0F;

						headXSize = EmployeeWidth * getShapeX(subEmployeeList[3]);
						headYSize = EmployeeHeight * getShapeY(subEmployeeList[3]);
						if (headXSize > levelShapeWidth)
						{
							headXSize = levelShapeWidth;
						}
						if (headYSize > levelShapeHeight)
						{
							headYSize = levelShapeHeight;
						}
						subEmployeeList[3].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

						xStart = Math.min(xStart, headAX);
						xEnd = Math.max(xEnd, headAX + headXSize);
						yStart = Math.min(yStart, headAY);
						yEnd = Math.max(yEnd, headAY + headYSize);
					}
				}
				else
				{
					if (nSubEmployees == 5)
					{
						setObjectRotation(employeeObjects[0], 0.0F);
						((ShapeObject) employeeObjects[0]).setTextScale(0.0F);
						float EmployeeWidth = levelLength * (0.3F);
						float EmployeeHeight = EmployeeWidth;
						float headXSize = EmployeeWidth * getShapeX(employeeObjects[0]);
						float headYSize = EmployeeHeight * getShapeY(employeeObjects[0]);
						if (headXSize > levelShapeWidth)
						{
							headXSize = levelShapeWidth;
						}
						if (headYSize > levelShapeHeight)
						{
							headYSize = levelShapeHeight;
						}
						float headAX = levelShapeX + (levelShapeWidth - headXSize) / 2.0F;
						// For five children, the head is at 0.39 of the square. The children form
						// a ring: one at the top, two at 0.31 and two near the bottom at 0.779.
						float headAY = levelShapeY + yOffSet + 0.39F * levelLength;
						employeeObjects[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);
						xStart = Math.min(xStart, headAX);
						xEnd = Math.max(xEnd, headAX + headXSize);
						yStart = Math.min(yStart, headAY);
						yEnd = Math.max(yEnd, headAY + headYSize);
						if (subEmployeeList[0] != null)
						{
							setObjectRotation(subEmployeeList[0], 0.0F);
							((ShapeObject) subEmployeeList[0]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							headAX = levelShapeX + (levelShapeWidth - EmployeeWidth) / 2.0F;
							headAY = levelShapeY + yOffSet + 0.02F * levelLength;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[0]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[0]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}

						if (subEmployeeList[1] != null)
						{
							setObjectRotation(subEmployeeList[1], 0.0F);
							((ShapeObject) subEmployeeList[1]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							headAX = isLeftToRight ? levelShapeX + levelShapeWidth - EmployeeWidth - xOffSet : levelShapeX + xOffSet;
							headAY = levelShapeY + yOffSet + 0.31F * levelLength;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[1]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[1]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[1].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}

						if (subEmployeeList[2] != null)
						{
							setObjectRotation(subEmployeeList[2], 0.0F);
							((ShapeObject) subEmployeeList[2]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							// The fractions 0.646 and 0.152 are swapped between children 2 and 3
							// when the direction flips. This keeps the ring order mirrored.
							headAX = isLeftToRight ? levelShapeX + xOffSet + 0.646F * levelLength : levelShapeX + xOffSet + 0.152F * levelLength;
							headAY = levelShapeY + yOffSet + 0.779F * levelLength;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[2]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[2]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[2].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
						if (subEmployeeList[3] != null)
						{
							setObjectRotation(subEmployeeList[3], 0.0F);
							((ShapeObject) subEmployeeList[3]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							headAX = isLeftToRight ? levelShapeX + xOffSet + 0.152F * levelLength : levelShapeX + xOffSet + 0.646F * levelLength;
							headAY = levelShapeY + yOffSet + 0.779F * levelLength;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[3]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[3]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[3].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
						if (subEmployeeList[4] != null)
						{
							setObjectRotation(subEmployeeList[4], 0.0F);
							((ShapeObject) subEmployeeList[4]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							headAX = isLeftToRight ? levelShapeX + xOffSet : levelShapeX + levelShapeWidth - EmployeeWidth - xOffSet;
							headAY = levelShapeY + yOffSet + 0.31F * levelLength;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[4]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[4]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[4].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
					}
					else if (nSubEmployees == 6)
					{
						setObjectRotation(employeeObjects[0], 0.0F);
						((ShapeObject) employeeObjects[0]).setTextScale(0.0F);

						float EmployeeWidth = levelLength * (0.3F);
						float EmployeeHeight = EmployeeWidth;
						float headXSize = EmployeeWidth * getShapeX(employeeObjects[0]);
						float headYSize = EmployeeHeight * getShapeY(employeeObjects[0]);
						if (headXSize > levelShapeWidth)
						{
							headXSize = levelShapeWidth;
						}
						if (headYSize > levelShapeHeight)
						{
							headYSize = levelShapeHeight;

						}

						float headAX = levelShapeX + (levelShapeWidth - headXSize) / 2.0F;
						float headAY = levelShapeY + (levelShapeHeight - headYSize) / 2.0F;
						employeeObjects[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);
						xStart = Math.min(xStart, headAX);
						xEnd = Math.max(xEnd, headAX + headXSize);
						yStart = Math.min(yStart, headAY);
						yEnd = Math.max(yEnd, headAY + headYSize);
						if (subEmployeeList[0] != null)
						{
							setObjectRotation(subEmployeeList[0], 0.0F);
							((ShapeObject) subEmployeeList[0]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							headAX = levelShapeX + (levelShapeWidth - EmployeeWidth) / 2.0F;
							headAY = levelShapeY + yOffSet;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[0]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[0]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}

							subEmployeeList[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}

						if (subEmployeeList[1] != null)
						{
							setObjectRotation(subEmployeeList[1], 0.0F);
							((ShapeObject) subEmployeeList[1]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							// For six children, the side nodes sit 0.253 of the square in from the
							// trailing edge, or 0.053 in from the leading edge. The rows are at
							// 0.2 and 0.6, with single nodes at the top and bottom.
							headAX = isLeftToRight ? levelShapeX + levelShapeWidth - 0.253F * levelLength - xOffSet : levelShapeX + xOffSet
									+ 0.053F * levelLength;
							headAY = levelShapeY + yOffSet + 0.2F * levelLength;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[1]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[1]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[1].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}

						if (subEmployeeList[2] != null)
						{
							setObjectRotation(subEmployeeList[2], 0.0F);
							((ShapeObject) subEmployeeList[2]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							headAX = isLeftToRight ? levelShapeX + levelShapeWidth - 0.253F * levelLength - xOffSet : levelShapeX + xOffSet
									+ 0.053F * levelLength;
							headAY = levelShapeY + yOffSet + 0.6F * levelLength;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[2]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[2]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[2].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
						if (subEmployeeList[3] != null)
						{
							setObjectRotation(subEmployeeList[3], 0.0F);
							((ShapeObject) subEmployeeList[3]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							headAX = levelShapeX + (levelShapeWidth - EmployeeWidth) / 2.0F;
							headAY = (levelShapeY + levelShapeHeight) - EmployeeHeight - yOffSet;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[3]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[3]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[3].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
						if (subEmployeeList[4] != null)
						{
							setObjectRotation(subEmployeeList[4], 0.0F);
							((ShapeObject) subEmployeeList[4]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							headAX = isLeftToRight ? levelShapeX + xOffSet + 0.053F * levelLength : levelShapeX + levelShapeWidth - 0.253F
									* levelLength - xOffSet;
							headAY = levelShapeY + yOffSet + 0.6F * levelLength;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[4]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[4]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[4].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
						if (subEmployeeList[5] != null)
						{
							setObjectRotation(subEmployeeList[5], 0.0F);
							((ShapeObject) subEmployeeList[5]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							headAX = isLeftToRight ? levelShapeX + xOffSet + 0.053F * levelLength : levelShapeX + levelShapeWidth - 0.253F
									* levelLength - xOffSet;
							headAY = levelShapeY + yOffSet + 0.2F * levelLength;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[5]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[5]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[5].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
					}
					else if (nSubEmployees == 7)
					{
						setObjectRotation(employeeObjects[0], 0.0F);
						((ShapeObject) employeeObjects[0]).setTextScale(0.0F);

						float EmployeeWidth = levelLength * (0.3F);
						float EmployeeHeight = EmployeeWidth;
						float headXSize = EmployeeWidth * getShapeX(employeeObjects[0]);
						float headYSize = EmployeeHeight * getShapeY(employeeObjects[0]);
						if (headXSize > levelShapeWidth)
						{
							headXSize = levelShapeWidth;
						}
						if (headYSize > levelShapeHeight)
						{
							headYSize = levelShapeHeight;

						}

						float headAX = levelShapeX + (levelShapeWidth - headXSize) / 2.0F;
						// For seven children, the head is at 0.37 of the square. The children go
						// round a ring, and each right-to-left x fraction is the left-to-right
						// fraction of its mirror partner.
						float headAY = levelShapeY + yOffSet + 0.37F * levelLength;
						employeeObjects[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);
						xStart = Math.min(xStart, headAX);
						xEnd = Math.max(xEnd, headAX + headXSize);
						yStart = Math.min(yStart, headAY);
						yEnd = Math.max(yEnd, headAY + headYSize);
						if (subEmployeeList[0] != null)
						{
							setObjectRotation(subEmployeeList[0], 0.0F);
							((ShapeObject) subEmployeeList[0]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							headAX = levelShapeX + (levelShapeWidth - EmployeeWidth) / 2.0F;
							headAY = levelShapeY + yOffSet + levelLength * 0.01F;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[0]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[0]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}

						if (subEmployeeList[1] != null)
						{
							setObjectRotation(subEmployeeList[1], 0.0F);
							((ShapeObject) subEmployeeList[1]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							headAX = isLeftToRight ? levelShapeX + xOffSet + 0.72F * levelLength : levelShapeX + xOffSet + 0.08F * levelLength;
							headAY = levelShapeY + yOffSet + levelLength * 0.164F;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[1]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[1]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[1].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}

						if (subEmployeeList[2] != null)
						{
							setObjectRotation(subEmployeeList[2], 0.0F);
							((ShapeObject) subEmployeeList[2]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							headAX = isLeftToRight ? levelShapeX + xOffSet + 0.8F * levelLength : levelShapeX + xOffSet;
							headAY = levelShapeY + yOffSet + 0.511F * levelLength;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[2]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[2]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[2].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
						if (subEmployeeList[3] != null)
						{
							setObjectRotation(subEmployeeList[3], 0.0F);
							((ShapeObject) subEmployeeList[3]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							headAX = isLeftToRight ? levelShapeX + xOffSet + 0.578F * levelLength : levelShapeX + xOffSet + 0.222F * levelLength;
							headAY = levelShapeY + yOffSet + levelLength * 0.789F;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[3]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[3]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[3].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
						if (subEmployeeList[4] != null)
						{
							setObjectRotation(subEmployeeList[4], 0.0F);
							((ShapeObject) subEmployeeList[4]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;

							headAX = isLeftToRight ? levelShapeX + xOffSet + 0.222F * levelLength : levelShapeX + xOffSet + 0.578F * levelLength;
							headAY = levelShapeY + yOffSet + levelLength * 0.789F;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[4]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[4]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[4].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}

						if (subEmployeeList[5] != null)
						{
							setObjectRotation(subEmployeeList[5], 0.0F);
							((ShapeObject) subEmployeeList[5]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							headAX = isLeftToRight ? levelShapeX + xOffSet : levelShapeX + xOffSet + 0.8F * levelLength;
							headAY = levelShapeY + yOffSet + 0.511F * levelLength;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[5]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[5]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[5].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
						if (subEmployeeList[6] != null)
						{
							setObjectRotation(subEmployeeList[6], 0.0F);
							((ShapeObject) subEmployeeList[6]).setTextScale(0.0F);

							EmployeeWidth = levelLength * (2000.0F / 10000.0F);
							EmployeeHeight = EmployeeWidth;
							headAX = isLeftToRight ? levelShapeX + xOffSet + 0.08F * levelLength : levelShapeX + xOffSet + 0.72F * levelLength;
							headAY = levelShapeY + yOffSet + levelLength * 0.164F;

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[6]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[6]);
							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[6].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
					}
				}
			}
		}
		else
		{
			// With grandchildren, each child becomes a group. arrangeEmployees positions it using
			// a scale factor based on how many children it has, and fitGroupToBounds then fits it
			// into a fixed box on the square. Children without grandchildren are placed as plain
			// small nodes.
			if (nSubEmployees == 1)
			{
				setObjectRotation(employeeObjects[0], 0.0F);
				((ShapeObject) employeeObjects[0]).setTextScale(0.0F);

				// With one child, the head is 0.32 of the square, vertically centred on the
				// leading side.
				float EmployeeWidth = levelLength * (0.32F);
				float EmployeeHeight = EmployeeWidth;
				float headXSize = EmployeeWidth * getShapeX(employeeObjects[0]);
				float headYSize = EmployeeHeight * getShapeY(employeeObjects[0]);

				if (headXSize > levelShapeWidth)
					headXSize = levelShapeWidth;
				if (headYSize > levelShapeHeight)
					headYSize = levelShapeHeight;

				float headAX = isLeftToRight ? levelShapeX + xOffSet : levelShapeX + levelShapeWidth - headXSize - xOffSet;
				float headAY = levelShapeY + (levelShapeHeight - headYSize) / 2.0F;
				employeeObjects[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

				xStart = Math.min(xStart, headAX);
				xEnd = Math.max(xEnd, headAX + headXSize);
				yStart = Math.min(yStart, headAY);
				yEnd = Math.max(yEnd, headAY + headYSize);

				if (subEmployeeList[0] != null)
				{
					ISolidObject[] omg = subEmployeeList[0].getEmployeeObjects();
					// This is the number of grandchildren, with 0 when the list is null. It is
					// held as a float and compared with whole numbers.
					float length = omg == null ? 0 : omg.length;
					// Counts 2 to 5 get factors 1.4, 1.2, 0.8 and 0.6. Every other count,
					// including 0, 1 and 6 or more, gets 0.5.
					float factor = 0.5F;
					if (length == 2)
					{
						factor = 1.4F;
					}
					else if (length == 3)
					{
						factor = 1.2F;
					}
					else if (length == 4)
					{
						factor = 0.8F;
					}
					else if (length == 5)
					{
						factor = 0.6F;
					}
					else
					{
						factor = 0.5F;
					}
					// One grandchild, two grandchildren and every other count each get their own
					// pair of angle arguments. The sign flips for right-to-left. A count of 0
					// reaches the last call in this branch as well.
					if (length == 1)
					{
						arrangeEmployees(levelShape, (isLeftToRight ? 90 : -90), 0, factor, subEmployeeList[0]);
					}
					else if (length == 2)
					{
						arrangeEmployees(levelShape, (isLeftToRight ? 45 : -45), isLeftToRight ? 90 : -90, factor, subEmployeeList[0]);
					}
					else
					{
						arrangeEmployees(levelShape, 0, isLeftToRight ? 180 : -180, factor, subEmployeeList[0]);
					}

					// The group box covers the trailing 0.56 of the square and the middle half of
					// its height. For levelLength = 400 and left-to-right, it starts 176 in and is
					// 224 x 200.
					headAX = (isLeftToRight) ? levelShapeX + xOffSet + levelLength * (0.44F) : levelShapeX + xOffSet;
					headAY = levelShapeY + yOffSet + 0.25F * levelLength;

					headXSize = levelLength * (0.56F);
					headYSize = levelLength * (1 / 2F);

					// The bounding box is widened by this target box rather than by the shapes'
					// final bounds after fitting.
					fitGroupToBounds(subEmployeeList[0], headAX, headAY, headXSize, headYSize);
					xStart = Math.min(xStart, headAX);
					xEnd = Math.max(xEnd, headAX + headXSize);
					yStart = Math.min(yStart, headAY);
					yEnd = Math.max(yEnd, headAY + headYSize);
				}
			}
			else if (nSubEmployees == 2)
			{
				setObjectRotation(employeeObjects[0], 0.0F);
				((ShapeObject) employeeObjects[0]).setTextScale(0.0F);

				// With two children, the head shrinks to 0.25 of the square so the two groups
				// above and below it fit.
				float EmployeeWidth = levelLength * (0.25F);
				float EmployeeHeight = EmployeeWidth;
				float headXSize = EmployeeWidth * getShapeX(employeeObjects[0]);
				float headYSize = EmployeeHeight * getShapeY(employeeObjects[0]);

				if (headXSize > levelShapeWidth)
					headXSize = levelShapeWidth;
				if (headYSize > levelShapeHeight)
					headYSize = levelShapeHeight;

				float headAX = levelShapeX + (levelShapeWidth - headXSize) / 2.0F;
				float headAY = levelShapeY + (levelShapeHeight - headYSize) / 2.0F;
				employeeObjects[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

				xStart = Math.min(xStart, headAX);
				xEnd = Math.max(xEnd, headAX + headXSize);
				yStart = Math.min(yStart, headAY);
				yEnd = Math.max(yEnd, headAY + headYSize);
				for (int i = 0; i < nSubEmployees; i++)
				{
					if (subEmployeeList[i] == null)
					{
						continue;
					}

					ISolidObject[] omg = subEmployeeList[i].getEmployeeObjects();
					float length = omg == null ? 0 : omg.length;
					float factor = 0.5F;
					if (length == 2)
					{
						factor = 1.4F;
					}
					else if (length == 3)
					{
						factor = 1.2F;
					}
					else if (length == 4)
					{
						factor = 0.8F;
					}
					else if (length == 5)
					{
						factor = 0.6F;
					}
					else
					{
						factor = 0.5F;
					}
					// A child with no grandchildren is placed as a plain node of 0.1675 of the
					// square, at the top for index 0 and at the bottom for index 1.
					if (length == 0)
					{
						EmployeeWidth = levelLength * (0.1675F);
						EmployeeHeight = EmployeeWidth;

						if (i == 0)
						{
							headAX = levelShapeX + xOffSet + levelLength * 0.4162f;
							headAY = levelShapeY + yOffSet + 0.0862f * levelLength;

						}
						else
						{
							EmployeeWidth = levelLength * 0.1675F;
							EmployeeHeight = EmployeeWidth;
							headAX = levelShapeX + xOffSet + levelLength * 0.4162f;
							headAY = levelShapeY + yOffSet + 0.7462f * levelLength;
						}

						setObjectRotation(subEmployeeList[i], 0.0f);
						((ShapeObject) subEmployeeList[i]).setTextScale(0.0f);

						headXSize = EmployeeWidth * getShapeX(subEmployeeList[i]);
						headYSize = EmployeeHeight * getShapeY(subEmployeeList[i]);

						if (headXSize > levelShapeWidth)
						{
							headXSize = levelShapeWidth;
						}
						if (headYSize > levelShapeHeight)
						{
							headYSize = levelShapeHeight;
						}
						subEmployeeList[i].setBoundsByLayout(headAX, headAY, headXSize, headYSize);
						xStart = Math.min(xStart, headAX);
						xEnd = Math.max(xEnd, headAX + headXSize);
						yStart = Math.min(yStart, headAY);
						yEnd = Math.max(yEnd, headAY + headYSize);
					}
					else
					{
						if (length == 1)
						{
							// The first int argument steps by 180 per child, so the two groups get
							// 0 and 180.
							arrangeEmployees(levelShape, i * 180, 0, factor, subEmployeeList[i]);
						}
						else if (length == 2)
						{
							arrangeEmployees(levelShape, (isLeftToRight ? i * 180 - 45 : i * 180 + 45), (isLeftToRight ? 90 : -90), factor,
									subEmployeeList[i]);
						}
						else
						{
							arrangeEmployees(levelShape, (isLeftToRight ? i * 180 - 90 : -i * 180 + 90), (isLeftToRight ? 180 : -180), factor,
									subEmployeeList[i]);
						}

						// Each group's box is half the square wide and 0.34 high. Index 0 sits on
						// the top edge and index 1 starts at 0.66, leaving the middle band for the
						// head.
						if (i == 0)
						{
							headAX = levelShapeX + xOffSet + levelLength * (0.25F);
							headAY = levelShapeY + yOffSet;
							headXSize = levelLength * (0.50F);
							headYSize = levelLength * (0.34F);

						}
						else
						{
							headAX = levelShapeX + xOffSet + levelLength * (0.25F);
							headAY = levelShapeY + yOffSet + 0.6600F * levelLength;
							headXSize = levelLength * (0.5000F);
							headYSize = levelLength * (0.3400F);

						}
						fitGroupToBounds(subEmployeeList[i], headAX, headAY, headXSize, headYSize);
						xStart = Math.min(xStart, headAX);
						xEnd = Math.max(xEnd, headAX + headXSize);
						yStart = Math.min(yStart, headAY);
						yEnd = Math.max(yEnd, headAY + headYSize);
					}
				}
			}
			else if (nSubEmployees == 3)
			{
				setObjectRotation(employeeObjects[0], 0.0F);
				((ShapeObject) employeeObjects[0]).setTextScale(0.0F);

				float employeeWidth = levelLength * (0.21F);
				float employeeHeight = employeeWidth;
				float headXSize = employeeWidth * getShapeX(employeeObjects[0]);
				float headYSize = employeeHeight * getShapeY(employeeObjects[0]);
				if (headXSize > levelShapeWidth)
				{
					headXSize = levelShapeWidth;
				}
				if (headYSize > levelShapeHeight)
				{
					headYSize = levelShapeHeight;
				}
				float headAX = levelShapeX + (levelShapeWidth - headXSize) / 2.0F;
				// With three children, the head is 0.21 of the square and placed at 0.436 of its
				// height, slightly above centre.
				float headAY = levelShapeY + yOffSet + 0.436F * levelLength;
				employeeObjects[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

				xStart = Math.min(xStart, headAX);
				xEnd = Math.max(xEnd, headAX + headXSize);
				yStart = Math.min(yStart, headAY);
				yEnd = Math.max(yEnd, headAY + headYSize);

				for (int i = 0; i < nSubEmployees; i++)
				{
					if (subEmployeeList[i] == null)
					{
						continue;
					}

					ISolidObject[] omg = subEmployeeList[i].getEmployeeObjects();
					float length = omg == null ? 0 : omg.length;
					float factor = 0.5F;
					// This is the only branch where a single grandchild gets factor 3.0 instead of
					// 0.5.
					if (length == 1)
					{
						factor = 3.0F;
					}
					else if (length == 2)
					{
						factor = 1.4F;
					}
					else if (length == 3)
					{
						factor = 1.2F;
					}
					else if (length == 4)
					{
						factor = 0.8F;
					}
					else if (length == 5)
					{
						factor = 0.6F;
					} 
					else
					{
						factor = 0.5F;
					}

					if (length == 0)
					{
						float EmployeeWidth = levelLength * (0.141F);
						float EmployeeHeight = EmployeeWidth;
						if (i == 0)
						{
							headAX = levelShapeX + xOffSet + levelLength * (0.429F);
							headAY = levelShapeY + yOffSet + 0.109F * levelLength;

						}
						else if (i == 1)
						{
							EmployeeWidth = levelLength * (0.141F);
							EmployeeHeight = EmployeeWidth;
							headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.699F) : levelLength * (0.159F));
							headAY = levelShapeY + yOffSet + 0.6600F * levelLength;

						}
						else
						{
							EmployeeWidth = levelLength * (0.141F);
							EmployeeHeight = EmployeeWidth;
							headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.1590F) : levelLength * (0.699F));
							headAY = levelShapeY + yOffSet + 0.6600F * levelLength;
						}

						setObjectRotation(subEmployeeList[i], 0.0f);
						((ShapeObject) subEmployeeList[i]).setTextScale(0.0f);

						headXSize = EmployeeWidth * getShapeX(subEmployeeList[i]);
						headYSize = EmployeeHeight * getShapeY(subEmployeeList[i]);
						if (headXSize > levelShapeWidth)
						{
							headXSize = levelShapeWidth;
						}
						if (headYSize > levelShapeHeight)
						{
							headYSize = levelShapeHeight;
						}
						subEmployeeList[i].setBoundsByLayout(headAX, headAY, headXSize, headYSize);
						xStart = Math.min(xStart, headAX);
						xEnd = Math.max(xEnd, headAX + headXSize);
						yStart = Math.min(yStart, headAY);
						yEnd = Math.max(yEnd, headAY + headYSize);
					}
					else
					{
						if (length == 1)
						{
							// The first int argument steps by 120 per child. It is negated for
							// right-to-left.
							arrangeEmployees(levelShape, (isLeftToRight ? i * 120 : -i * 120), 0, factor, subEmployeeList[i]);
						}
						else if (length == 2)
						{
							arrangeEmployees(levelShape, (isLeftToRight ? i * 120 - 45 : -i * 120 + 45), (isLeftToRight ? 90 : -90), factor,
									subEmployeeList[i]);
						}
						else
						{
							arrangeEmployees(levelShape, (isLeftToRight ? i * 120 - 90 : -i * 120 + 90), (isLeftToRight ? 180 : -180), factor,
									subEmployeeList[i]);
						}

						if (i == 0)
						{
							headAX = levelShapeX + xOffSet + levelLength * (0.195F);
							headAY = levelShapeY + yOffSet;
							headXSize = levelLength * (0.61F);
							headYSize = levelLength * (0.36F);

						}
						else if (i == 1)
						{
							// The lower groups get a box whose size depends on how many
							// grandchildren they have: 0.34 for one, 0.4 for two, and 0.46 x 0.54
							// starting higher for three or more.
							if (length == 1)
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet + levelLength * (0.66F) : levelShapeX + xOffSet;
								headAY = levelShapeY + yOffSet + 0.6F * levelLength;
								headXSize = levelLength * (0.34F);
								headYSize = levelLength * (0.34F);

							}
							else if (length == 2)
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet + levelLength * (0.6f) : levelShapeX + xOffSet;
								headAY = levelShapeY + yOffSet + 0.6F * levelLength;
								headXSize = levelLength * (0.4f);
								headYSize = levelLength * (0.4f);

							}
							else
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet + levelLength * (0.54f) : levelShapeX + xOffSet;
								headAY = levelShapeY + yOffSet + 0.46F * levelLength;
								headXSize = levelLength * (0.46f);
								headYSize = levelLength * (0.54F);

							}
						}
						else
						{
							if (length == 1)
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet : levelShapeX + xOffSet + levelLength * (0.66F);
								headAY = levelShapeY + yOffSet + 0.6F * levelLength;
								headXSize = levelLength * (0.34F);
								headYSize = levelLength * (0.34F);

							}
							else if (length == 2)
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet : levelShapeX + xOffSet + levelLength * (0.6f);
								headAY = levelShapeY + yOffSet + 0.6F * levelLength;
								headXSize = levelLength * (0.4f);
								headYSize = levelLength * (0.4f);

							}
							else
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet : levelShapeX + xOffSet + levelLength * (0.54f);
								headAY = levelShapeY + yOffSet + 0.46F * levelLength;
								headXSize = levelLength * (0.46f);
								headYSize = levelLength * (0.54F);

							}

						}
						fitGroupToBounds(subEmployeeList[i], headAX, headAY, headXSize, headYSize);
						xStart = Math.min(xStart, headAX);
						xEnd = Math.max(xEnd, headAX + headXSize);
						yStart = Math.min(yStart, headAY);
						yEnd = Math.max(yEnd, headAY + headYSize);
					}
				}
			}
			else
			{
				if (nSubEmployees == 4)
				{
					setObjectRotation(employeeObjects[0], 0.0F);
					((ShapeObject) employeeObjects[0]).setTextScale(0.0F);

					// From four children on, the head is 0.2 of the square and centred in the
					// level shape.
					float employeeWidth = levelLength * (0.2F);
					float employeeHeight = employeeWidth;
					float headXSize = employeeWidth * getShapeX(employeeObjects[0]);
					float headYSize = employeeHeight * getShapeY(employeeObjects[0]);
					if (headXSize > levelShapeWidth)
					{
						headXSize = levelShapeWidth;
					}
					if (headYSize > levelShapeHeight)
					{
						headYSize = levelShapeHeight;
					}
					float headAX = levelShapeX + (levelShapeWidth - headXSize) / 2.0F;
					float headAY = levelShapeY + (levelShapeHeight - headYSize) / 2.0F;
					employeeObjects[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);
					xStart = Math.min(xStart, headAX);
					xEnd = Math.max(xEnd, headAX + headXSize);
					yStart = Math.min(yStart, headAY);
					yEnd = Math.max(yEnd, headAY + headYSize);
					for (int i = 0; i < nSubEmployees; i++)
					{
						if (subEmployeeList[i] == null)
						{
							continue;
						}

						ISolidObject[] omg = subEmployeeList[i].getEmployeeObjects();
						float length = omg == null ? 0 : omg.length;
						float factor = 0.5F;
						if (length == 2)
						{
							factor = 1.4F;
						}
						else if (length == 3)
						{
							factor = 1.2F;
						}
						else if (length == 4)
						{
							factor = 0.8F;
						}
						else if (length == 5)
						{
							factor = 0.6F;
						}
						else
						{
							factor = 0.5F;
						}

						if (length == 0)
						{
							float EmployeeWidth = levelLength * (0.134F);
							float EmployeeHeight = EmployeeWidth;
							if (i == 0)
							{
								headAX = levelShapeX + xOffSet + levelLength * (0.433F);
								headAY = levelShapeY + yOffSet + 0.098F * levelLength;

							}
							else if (i == 1)
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.768F) : levelLength * (0.098F));
								headAY = levelShapeY + yOffSet + 0.433F * levelLength;

							}
							else if (i == 2)
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + levelLength * (0.433f);
								headAY = levelShapeY + yOffSet + 0.768f * levelLength;

							}
							else
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.0980F) : levelLength * (0.768f));
								headAY = levelShapeY + yOffSet + 0.433F * levelLength;
							}

							setObjectRotation(subEmployeeList[i], 0.0f);
							((ShapeObject) subEmployeeList[i]).setTextScale(0.0f);

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[i]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[i]);

							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
							subEmployeeList[i].setBoundsByLayout(headAX, headAY, headXSize, headYSize);
							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
						else
						{
							if (length == 1)
							{
								// The first int argument steps by 90 per child. Three or more
								// grandchildren use -67 and 135 instead of -90 and 180.
								arrangeEmployees(levelShape, (isLeftToRight ? i * 90 : -i * 90), 0, factor, subEmployeeList[i]);
							}
							else if (length == 2)
							{
								arrangeEmployees(levelShape, (isLeftToRight ? i * 90 - 45 : -i * 90 + 45), (isLeftToRight ? 90 : -90), factor,
										subEmployeeList[i]);
							}
							else
							{
								arrangeEmployees(levelShape, (isLeftToRight ? i * 90 - 67 : -i * 90 + 67), (isLeftToRight ? 135 : -135), factor,
										subEmployeeList[i]);
							}

							// The boxes sit at top, trailing side, bottom and leading side. The
							// top and bottom boxes are 0.5 x 0.33, and the side boxes are 0.33 x
							// 0.5.
							if (i == 0)
							{
								headAX = levelShapeX + xOffSet + levelLength * (0.25f);
								headAY = levelShapeY + yOffSet;
								headXSize = levelLength * (0.5F);
								headYSize = levelLength * (0.33F);

							}
							else if (i == 1)
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet + levelLength * (0.67F) : levelShapeX + xOffSet;
								headAY = levelShapeY + yOffSet + 0.2500F * levelLength;
								headXSize = levelLength * (0.33F);
								headYSize = levelLength * (0.5F);

							}
							else if (i == 2)
							{
								headAX = levelShapeX + xOffSet + levelLength * (0.25f);
								headAY = levelShapeY + yOffSet + 0.67F * levelLength;
								headXSize = levelLength * (0.5f);
								headYSize = levelLength * (0.33F);

							}
							else
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet : levelShapeX + xOffSet + levelLength * (0.67f);
								headAY = levelShapeY + yOffSet + 0.25F * levelLength;
								headXSize = levelLength * (0.33f);
								headYSize = levelLength * (0.5F);

							}
							fitGroupToBounds(subEmployeeList[i], headAX, headAY, headXSize, headYSize);
							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
					}
				}
				else if (nSubEmployees == 5)
				{
					setObjectRotation(employeeObjects[0], 0.0F);
					((ShapeObject) employeeObjects[0]).setTextScale(0.0F);

					float employeeWidth = levelLength * (0.2F);
					float employeeHeight = employeeWidth;
					float headXSize = employeeWidth * getShapeX(employeeObjects[0]);
					float headYSize = employeeHeight * getShapeY(employeeObjects[0]);
					if (headXSize > levelShapeWidth)
					{
						headXSize = levelShapeWidth;
					}
					if (headYSize > levelShapeHeight)
					{
						headYSize = levelShapeHeight;
					}
					float headAX = levelShapeX + (levelShapeWidth - headXSize) / 2.0F;
					float headAY = levelShapeY + (levelShapeHeight - headYSize) / 2.0F;
					employeeObjects[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

					xStart = Math.min(xStart, headAX);
					xEnd = Math.max(xEnd, headAX + headXSize);
					yStart = Math.min(yStart, headAY);
					yEnd = Math.max(yEnd, headAY + headYSize);
					for (int i = 0; i < nSubEmployees; i++)
					{
						if (subEmployeeList[i] == null)
						{
							continue;
						}

						ISolidObject[] omg = subEmployeeList[i].getEmployeeObjects();
						float length = omg == null ? 0 : omg.length;
						float factor = 0.5F;
						if (length == 2)
						{
							factor = 1.4F;
						}
						else if (length == 3)
						{
							factor = 1.2F;
						}
						else if (length == 4)
						{
							factor = 0.8F;
						}
						else if (length == 5)
						{
							factor = 0.6F;
						}
						else
						{
							factor = 0.5F;
						}
						if (length == 0)
						{
							float EmployeeWidth = levelLength * (0.134F);
							float EmployeeHeight = EmployeeWidth;

							if (i == 0)
							{
								headAX = levelShapeX + xOffSet + levelLength * (0.433F);
								headAY = levelShapeY + yOffSet + 0.098F * levelLength;

							}
							else if (i == 1)
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.768F) : levelLength * (0.098F));
								headAY = levelShapeY + yOffSet + 0.338F * levelLength;

							}
							else if (i == 2)
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.658F) : levelLength * (0.208F));
								headAY = levelShapeY + yOffSet + 0.768F * levelLength;

							}
							else if (i == 3)
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.208f) : levelLength * (0.658f));
								headAY = levelShapeY + yOffSet + 0.768F * levelLength;

							}
							else
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.0980F) : levelLength * (0.768f));
								headAY = levelShapeY + yOffSet + 0.338F * levelLength;
							}

							setObjectRotation(subEmployeeList[i], 0.0f);
							((ShapeObject) subEmployeeList[i]).setTextScale(0.0f);

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[i]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[i]);

							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
						
							subEmployeeList[i].setBoundsByLayout(headAX, headAY, headXSize, headYSize);
							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
						else
						{
							// 72 is 360 / 5, giving one step per child of a five-child ring.
							float gap = 72F;
							if (length == 2)
							{
								arrangeEmployees(levelShape, (isLeftToRight ? i * gap - 45 : -i * gap + 45), (isLeftToRight ? 90 : -90), factor,
										subEmployeeList[i]);
							}
							else
							{
								if (length == 1)
								{
									arrangeEmployees(levelShape, (isLeftToRight ? i * gap : -i * gap), 0, factor, subEmployeeList[i]);
								}
								else
									arrangeEmployees(levelShape, 0, isLeftToRight ? 360 : -360, factor, subEmployeeList[i]);
							}

							// Every group box here is 0.33 of the square. The x and y fractions
							// trace a pentagon around the head.
							if (i == 0)
							{
								headAX = levelShapeX + xOffSet + levelLength * (0.335F);
								headAY = levelShapeY + yOffSet;
								headXSize = levelLength * (0.33F);
								headYSize = levelLength * (0.33F);

							}
							else if (i == 1)
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet + levelLength * (0.67F) : levelShapeX + xOffSet;
								headAY = levelShapeY + yOffSet + 0.2400F * levelLength;
								headXSize = levelLength * (0.33F);
								headYSize = levelLength * (0.33F);

							}
							else if (i == 2)
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet + levelLength * (0.56f) : levelShapeX + xOffSet + 0.11F * levelLength;
								headAY = levelShapeY + yOffSet + 0.67F * levelLength;
								headXSize = levelLength * (0.33f);
								headYSize = levelLength * (0.33F);

							}
							else if (i == 3)
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet + 0.110F * levelLength : levelShapeX + xOffSet + levelLength * (0.56f);
								headAY = levelShapeY + yOffSet + 0.67F * levelLength;
								headXSize = levelLength * (0.33f);
								headYSize = levelLength * (0.33F);

							}
							else
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet : levelShapeX + xOffSet + levelLength * (0.67f);
								headAY = levelShapeY + yOffSet + 0.2400F * levelLength;
								headXSize = levelLength * (0.33f);
								headYSize = levelLength * (0.33F);

							}
							fitGroupToBounds(subEmployeeList[i], headAX, headAY, headXSize, headYSize);
							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
					}
				}
				else if (nSubEmployees == 6)
				{
					setObjectRotation(employeeObjects[0], 0.0F);
					((ShapeObject) employeeObjects[0]).setTextScale(0.0F);

					float employeeWidth = levelLength * (0.2F);
					float employeeHeight = employeeWidth;
					float headXSize = employeeWidth * getShapeX(employeeObjects[0]);
					float headYSize = employeeHeight * getShapeY(employeeObjects[0]);
					if (headXSize > levelShapeWidth)
					{
						headXSize = levelShapeWidth;
					}
					if (headYSize > levelShapeHeight)
					{
						headYSize = levelShapeHeight;
					}
					float headAX = levelShapeX + (levelShapeWidth - headXSize) / 2.0F;
					float headAY = levelShapeY + (levelShapeHeight - headYSize) / 2.0F;
					employeeObjects[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

					xStart = Math.min(xStart, headAX);
					xEnd = Math.max(xEnd, headAX + headXSize);
					yStart = Math.min(yStart, headAY);
					yEnd = Math.max(yEnd, headAY + headYSize);
					for (int i = 0; i < nSubEmployees; i++)
					{
						if (subEmployeeList[i] == null)
						{
							continue;
						}

						ISolidObject[] omg = subEmployeeList[i].getEmployeeObjects();
						float length = omg == null ? 0 : omg.length;
						float factor = 0.5F;
						if (length == 2)
						{
							factor = 1.4F;
						}
						else if (length == 3)
						{
							factor = 1.2F;
						}
						else if (length == 4)
						{
							factor = 0.8F;
						}
						else if (length == 5)
						{
							factor = 0.6F;
						}
						else
						{
							factor = 0.5F;
						}
						if (length == 0)
						{
							float EmployeeWidth = levelLength * (0.134F);
							float EmployeeHeight = EmployeeWidth;
							if (i == 0)
							{
								headAX = levelShapeX + xOffSet + levelLength * (0.433F);
								headAY = levelShapeY + yOffSet + 0.098F * levelLength;

							}
							else if (i == 1)
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.768F) : levelLength * (0.098F));
								headAY = levelShapeY + yOffSet + 0.268F * levelLength;

							}
							else if (i == 2)
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.768F) : levelLength * (0.098F));
								headAY = levelShapeY + yOffSet + 0.598F * levelLength;

							}
							else if (i == 3)
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + levelLength * (0.433F);
								headAY = levelShapeY + yOffSet + 0.768F * levelLength;

							}
							else if (i == 4)
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.098F) : levelLength * (0.768F));
								headAY = levelShapeY + yOffSet + 0.598F * levelLength;

							}
							else
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.0980F) : levelLength * (0.768F));
								headAY = levelShapeY + yOffSet + 0.268F * levelLength;
							}

							setObjectRotation(subEmployeeList[i], 0.0f);
							((ShapeObject) subEmployeeList[i]).setTextScale(0.0f);

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[i]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[i]);

							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
					
							subEmployeeList[i].setBoundsByLayout(headAX, headAY, headXSize, headYSize);
					
							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
						else
						{
							if (length == 2)
							{
								arrangeEmployees(levelShape, (isLeftToRight ? i * 60 - 45 : -i * 60 + 45), (isLeftToRight ? 90 : -90), factor,
										subEmployeeList[i]);
							}
							else
							{
								if (length == 1)
								{
									// The first int argument steps by 60 per child for six
									// children.
									arrangeEmployees(levelShape, (isLeftToRight ? i * 60 : -i * 60), 0, factor, subEmployeeList[i]);
								}
								else
									arrangeEmployees(levelShape, 0, isLeftToRight ? 360 : -360, factor, subEmployeeList[i]);
							}

							if (i == 0)
							{
								headAX = levelShapeX + xOffSet + levelLength * (0.335F);
								headAY = levelShapeY + yOffSet;
								headXSize = levelLength * (0.33F);
								headYSize = levelLength * (0.33F);

							}
							else if (i == 1)
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet + levelLength * (0.67F) : levelShapeX + xOffSet;
								headAY = levelShapeY + yOffSet + 0.170F * levelLength;
								headXSize = levelLength * (0.33F);
								headYSize = levelLength * (0.33F);

							}
							else if (i == 2)
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet + levelLength * (0.67f) : levelShapeX + xOffSet;
								headAY = levelShapeY + yOffSet + 0.5F * levelLength;
								headXSize = levelLength * (0.33f);
								headYSize = levelLength * (0.33F);

							}
							else if (i == 3)
							{
								headAX = levelShapeX + xOffSet + levelLength * (0.335f);
								headAY = levelShapeY + yOffSet + 0.67F * levelLength;
								headXSize = levelLength * (0.33f);
								headYSize = levelLength * (0.33F);

							}
							else if (i == 4)
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet : levelShapeX + xOffSet + 0.67F * levelLength;
								headAY = levelShapeY + yOffSet + 0.5F * levelLength;
								headXSize = levelLength * (0.33f);
								headYSize = levelLength * (0.33F);

							}
							else
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet : levelShapeX + xOffSet + levelLength * (0.67f);
								headAY = levelShapeY + yOffSet + 0.17F * levelLength;
								headXSize = levelLength * (0.33f);
								headYSize = levelLength * (0.33F);

							}
							fitGroupToBounds(subEmployeeList[i], headAX, headAY, headXSize, headYSize);
							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
					}
				}
				else if (nSubEmployees == 7)
				{
					setObjectRotation(employeeObjects[0], 0.0F);
					((ShapeObject) employeeObjects[0]).setTextScale(0.0F);

					// With seven children, the head shrinks to 0.167 of the square to leave room
					// for the ring.
					float employeeWidth = levelLength * (0.167F);
					float employeeHeight = employeeWidth;
					float headXSize = employeeWidth * getShapeX(employeeObjects[0]);
					float headYSize = employeeHeight * getShapeY(employeeObjects[0]);
					if (headXSize > levelShapeWidth)
					{
						headXSize = levelShapeWidth;
					}
					if (headYSize > levelShapeHeight)
					{
						headYSize = levelShapeHeight;
					}
					float headAX = levelShapeX + (levelShapeWidth - headXSize) / 2.0F;
					float headAY = levelShapeY + (levelShapeHeight - headYSize) / 2.0F;
					employeeObjects[0].setBoundsByLayout(headAX, headAY, headXSize, headYSize);

					xStart = Math.min(xStart, headAX);
					xEnd = Math.max(xEnd, headAX + headXSize);
					yStart = Math.min(yStart, headAY);
					yEnd = Math.max(yEnd, headAY + headYSize);
					for (int i = 0; i < nSubEmployees; i++)
					{
						if (subEmployeeList[i] == null)
						{
							continue;
						}

						ISolidObject[] omg = subEmployeeList[i].getEmployeeObjects();
						float length = omg == null ? 0 : omg.length;
						float factor = 0.5F;
						if (length == 2)
						{
							factor = 1.4F;
						}
						else if (length == 3)
						{
							factor = 1.2F;
						}
						else if (length == 4)
						{
							factor = 0.8F;
						}
						else if (length == 5)
						{
							factor = 0.6F;
						}
						else
						{
							factor = 0.5F;
						}
						if (length == 0)
						{
							float EmployeeWidth = levelLength * (0.134F);
							float EmployeeHeight = EmployeeWidth;
							if (i == 0)
							{
								headAX = levelShapeX + xOffSet + levelLength * (0.433F);
								headAY = levelShapeY + yOffSet + 0.064F * levelLength;

							}
							else if (i == 1)
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.739F) : levelLength * (0.126F));
								headAY = levelShapeY + yOffSet + 0.205F * levelLength;

							}
							else if (i == 2)
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.801F) : levelLength * (0.064F));
								headAY = levelShapeY + yOffSet + 0.541F * levelLength;

							}
							else if (i == 3)
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.601F) : levelLength * (0.264F));
								headAY = levelShapeY + yOffSet + 0.801F * levelLength;

							}
							else if (i == 4)
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.264F) : levelLength * (0.601F));
								headAY = levelShapeY + yOffSet + 0.801F * levelLength;

							}
							else if (i == 5)
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.064F) : levelLength * (0.801F));
								headAY = levelShapeY + yOffSet + 0.541F * levelLength;

							}
							else
							{
								EmployeeWidth = levelLength * (0.134F);
								EmployeeHeight = EmployeeWidth;
								headAX = levelShapeX + xOffSet + (isLeftToRight ? levelLength * (0.126F) : levelLength * (0.739F));
								headAY = levelShapeY + yOffSet + 0.205F * levelLength;
							}

							setObjectRotation(subEmployeeList[i], 0.0f);
							((ShapeObject) subEmployeeList[i]).setTextScale(0.0f);

							headXSize = EmployeeWidth * getShapeX(subEmployeeList[i]);
							headYSize = EmployeeHeight * getShapeY(subEmployeeList[i]);

							if (headXSize > levelShapeWidth)
							{
								headXSize = levelShapeWidth;
							}
							if (headYSize > levelShapeHeight)
							{
								headYSize = levelShapeHeight;
							}
					
							subEmployeeList[i].setBoundsByLayout(headAX, headAY, headXSize, headYSize);
					
							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
						else
						{
							if (length == 2)
							{
								// 51.4 is close to 360 / 7. The int cast truncates, so for example
								// i = 3 gives 154.2, which becomes 154.
								arrangeEmployees(levelShape, (isLeftToRight ? (int) (i * 51.4) - 45 : -(int) (i * 51.4) + 45),
										(isLeftToRight ? 90 : -90), factor, subEmployeeList[i]);
							}
							else
							{
								if (length == 1)
								{
									arrangeEmployees(levelShape, (isLeftToRight ? (int) (i * 51.4) : -(int) (i * 51.4)), 0, factor, subEmployeeList[i]);
								}
								else
									arrangeEmployees(levelShape, 0, isLeftToRight ? 360 : -360, factor, subEmployeeList[i]);
							}

							// The seven group boxes are 0.263 of the square each. The
							// right-to-left x fractions are mirror pairs, for example 0.675 and
							// 0.062.
							if (i == 0)
							{
								headAX = levelShapeX + xOffSet + levelLength * (0.3685F);
								headAY = levelShapeY + yOffSet;
								headXSize = levelLength * (0.263F);
								headYSize = levelLength * (0.263F);

							}
							else if (i == 1)
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet + levelLength * (0.675F) : levelShapeX + xOffSet + levelLength * (0.062F);
								headAY = levelShapeY + yOffSet + 0.141F * levelLength;
								headXSize = levelLength * (0.263F);
								headYSize = levelLength * (0.263F);

							}
							else if (i == 2)
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet + levelLength * (0.737F) : levelShapeX + xOffSet;
								headAY = levelShapeY + yOffSet + 0.477F * levelLength;
								headXSize = levelLength * (0.263F);
								headYSize = levelLength * (0.263F);

							}
							else if (i == 3)
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet + levelLength * (0.537F) : levelShapeX + xOffSet + levelLength * (0.2F);
								headAY = levelShapeY + yOffSet + 0.737F * levelLength;
								headXSize = levelLength * (0.263F);
								headYSize = levelLength * (0.263F);

							}
							else if (i == 4)
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet + levelLength * (0.2F) : levelShapeX + xOffSet + levelLength * (0.537F);
								headAY = levelShapeY + yOffSet + 0.737F * levelLength;
								headXSize = levelLength * (0.263F);
								headYSize = levelLength * (0.263F);

							}
							else if (i == 5)
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet : levelShapeX + xOffSet + levelLength * (0.737F);
								headAY = levelShapeY + yOffSet + 0.477F * levelLength;
								headXSize = levelLength * (0.263F);
								headYSize = levelLength * (0.263F);

							}
							else
							{
								headAX = isLeftToRight ? levelShapeX + xOffSet + levelLength * (0.062F) : levelShapeX + xOffSet + 0.675F * levelLength;
								headAY = levelShapeY + yOffSet + 0.141F * levelLength;
								headXSize = levelLength * (0.263F);
								headYSize = levelLength * (0.263F);

							}
							fitGroupToBounds(subEmployeeList[i], headAX, headAY, headXSize, headYSize);
							xStart = Math.min(xStart, headAX);
							xEnd = Math.max(xEnd, headAX + headXSize);
							yStart = Math.min(yStart, headAY);
							yEnd = Math.max(yEnd, headAY + headYSize);
						}
					}
				}
			}
		}

		// 将所有的内容移动到中间位置
		float xOffSet2 = (levelShape.getX() + levelShape.getWidth() / 2F - (xStart + xEnd) / 2F);
		float yOffSet2 = (levelShape.getY() + levelShape.getHeight() / 2F - (yStart + yEnd) / 2F);

		// An exact zero shift skips the move. Only children within the first nSubEmployees, their
		// children and the head are moved.
		if (xOffSet2 != 0 || yOffSet2 != 0)
		{
		// 布局完成之后进行重定位
		for (int i = 0; i < nSubEmployees; i++)
		{
			if (subEmployeeList[i] != null)
			{
				ISolidObject[] subAndSubEmployeeList = subEmployeeList[i].getEmployeeObjects();
				int nSubAndSubEmployees = subAndSubEmployeeList == null ? 0 : subAndSubEmployeeList.length;
				for (int j = 0; j < nSubAndSubEmployees; j++)
				{
					if (subAndSubEmployeeList[j] != null)
					{						
								 // Grandchildren move by the same offset as their parent, keeping
								 // each group intact. Width and height are passed back unchanged.
								 subAndSubEmployeeList[j].setBoundsByLayout(subAndSubEmployeeList[j].getX() + xOffSet2, subAndSubEmployeeList[j].getY() + yOffSet2, (float)subAndSubEmployeeList[j].getWidth(), (float)subAndSubEmployeeList[j].getHeight());
						
					}
				}
				subEmployeeList[i].setBoundsByLayout(subEmployeeList[i].getX() + xOffSet2,
						subEmployeeList[i].getY() + yOffSet2, (float)subEmployeeList[i].getWidth(),(float) subEmployeeList[i].getHeight());
			}
		}
		employeeObjects[0].setBoundsByLayout(employeeObjects[0].getX() + xOffSet2,
				employeeObjects[0].getY() + yOffSet2,(float) employeeObjects[0].getWidth(), (float)employeeObjects[0].getHeight());
		}

		// 按布局区域调整各形状的位置和大小并显示
		for (int i = 0; i < nSubEmployees; i++)
		{
			if (subEmployeeList[i] != null)
			{
				ISolidObject[] subAndSubEmployeeList = subEmployeeList[i].getEmployeeObjects();
				int nSubAndSubEmployees = subAndSubEmployeeList == null ? 0 : subAndSubEmployeeList.length;
				for (int j = 0; j < nSubAndSubEmployees; j++)
				{
					if (subAndSubEmployeeList[j] != null)
					{
						// layoutObjectBounds gets the level shape's bounds captured before layout,
						// with false as its last argument, for every node.
						layoutObjectBounds(subAndSubEmployeeList[j], levelShapeX, levelShapeY, levelShapeWidth, levelShapeHeight, false);
						subAndSubEmployeeList[j].setHide(0);
						subAndSubEmployeeList[j].setDrawSelectFlag(true);
						subAndSubEmployeeList[j].resetContentSize(smartObjShape);
					}
				}

				layoutObjectBounds(subEmployeeList[i], levelShapeX, levelShapeY, levelShapeWidth, levelShapeHeight, false);
				subEmployeeList[i].setHide(0);
				subEmployeeList[i].setDrawSelectFlag(true);
				subEmployeeList[i].resetContentSize(smartObjShape);
			}
		}
		layoutObjectBounds(employeeObjects[0], levelShapeX, levelShapeY, levelShapeWidth, levelShapeHeight, false);
		employeeObjects[0].setHide(0);
		employeeObjects[0].setDrawSelectFlag(true);
		employeeObjects[0].resetContentSize(smartObjShape);
					
		// The head's centre is read after resetContentSize, so the connectors use its final
		// bounds.
		float xMid = employeeObjects[0].getWidth()/2.0f;
		float yMid = employeeObjects[0].getHeight()/2.0f;
		float aX = employeeObjects[0].getX()+xMid;
		float aY = employeeObjects[0].getY()+yMid;

		for (int i = 0; i < nSubEmployees; i++) 
		{
			if (subEmployeeList[i] != null) 
			{
				// A child's connector is placed only if one is found. Its grandchildren's
				// connectors are handled only inside this block, so they are left as they were
				// when the child has no connector.
				ISolidObject ltangleshape = JalsaLioLayout2.findChildByTarget((JalsaLioShape) levelShape,
						subEmployeeList[i], false, false);
				if (ltangleshape != null)
				{
					float Bx = subEmployeeList[i].getX()+subEmployeeList[i].getWidth()/2.0f;
					float By = subEmployeeList[i].getY()+subEmployeeList[i].getHeight()/2.0f;
					// The value returned by distance for the two centres is passed as the
					// connector's rotation.
					double d = distance(aX, aY, Bx, By);
					setObjectRotation(ltangleshape, (float)d);
					float[] shape = computeConnectorPoints(employeeObjects[0].getX(), employeeObjects[0].getY(), employeeObjects[0]
							.getWidth(), employeeObjects[0].getHeight(), subEmployeeList[i].getX(), subEmployeeList[i]
							.getY(), subEmployeeList[i].getWidth(), subEmployeeList[i].getHeight());
					// The connector is one unit high, and its width is shape[0], centred on
					// shape[1]. For example, shape[0] = 100 and shape[1] = 300 give x = 250;
					// shape[2] is the y.
					ltangleshape.setBoundsByLayout(shape[1] - shape[0] / 2F, shape[2], shape[0], 1);
					ltangleshape.setHide(0);
					ltangleshape.setDrawSelectFlag(true);
					float xMid2 = subEmployeeList[i].getWidth()/2.0f;
					float yMid2 = subEmployeeList[i].getHeight()/2.0f;
					float aX2 = subEmployeeList[i].getX()+xMid2;
					float aY2 = subEmployeeList[i].getY()+yMid2;
					
					// The same steps link each child to its own children, measured from the
					// child's centre.
					ISolidObject[] subAndSubEmployeeList = subEmployeeList[i].getEmployeeObjects();
					
					int nSubAndSubEmployees = subAndSubEmployeeList == null ? 0 : subAndSubEmployeeList.length;
					for (int j = 0; j < nSubAndSubEmployees; j++) 
					{
						if (subAndSubEmployeeList[j] != null) 
						{
							ISolidObject ltangleshape2 = JalsaLioLayout2.findChildByTarget(
									(JalsaLioShape) levelShape,
									subAndSubEmployeeList[j],
									false, false);
							if (ltangleshape2 != null)
							{
								
								float xMid3 = subAndSubEmployeeList[j].getWidth()/2.0f;
								float yMid3 = subAndSubEmployeeList[j].getHeight()/2.0f;
								float Bx3 = subAndSubEmployeeList[j].getX()+xMid3;
								float By3 = subAndSubEmployeeList[j].getY()+yMid3;
								double d2 = distance(aX2, aY2, Bx3, By3);
								setObjectRotation(ltangleshape2, (float)d2);

								float[] shape2 = computeConnectorPoints(subEmployeeList[i].getX(), subEmployeeList[i].getY(), subEmployeeList[i]
										.getWidth(), subEmployeeList[i].getHeight(), subAndSubEmployeeList[j].getX(), subAndSubEmployeeList[j]
										.getY(), subAndSubEmployeeList[j].getWidth(), subAndSubEmployeeList[j].getHeight());
								// This uses the same one-unit-high placement, centred on
								// shape2[1], as the child connector.
								ltangleshape2.setBoundsByLayout(shape2[1] - shape2[0] / 2F, shape2[2], shape2[0], 1);
								ltangleshape2.setHide(0);
								ltangleshape2.setDrawSelectFlag(true);
							}
						}
					}
				}
			}
		}
		return;
	}

	/**
	 * 雇员的组织结构图是同心圆
	 * 
	 * @param obj
	 *            外框shape
	 * @param startAngle
	 *            起始角度
	 * @param forwardAngle
	 *            旋转角度
	 * @param gap
	 *            兄弟间隔
	 * @param parentObj
	 *            上级shape
	 */
	private static void arrangeEmployees(ISolidObject obj, float startAngle,
			float forwardAngle, float gap, ISolidObject parentObj) {
		// A missing parent means there is nothing to arrange.
		if(parentObj == null) {
			return;
		}
		ISolidObject[] employeeObjs = parentObj.getEmployeeObjects();

		// 雇员数
		int empNum = (employeeObjs == null ? 0 : employeeObjs.length);
		float ox = obj.getX();
		float oy = obj.getY();
		float oW = obj.getWidth();
		float oH = obj.getHeight();
		// 当前圆形的宽高
		float cW = oW < oH ? oW : oH;
		float cH = cW;
		// 当前圆形的偏移坐标
		float cX = (oW - cW) / 2;
		float cY = (oH - cH) / 2;
		// With no employees the parent alone is fitted into the circle, with each size clamped to
		// the frame.
		if(empNum == 0) {			
			parentObj.setBoundsByLayout(ox + cX + cW * getShapeWidth(parentObj),
					oy + cY + cH * getShapeHeight(parentObj),
				cW * getShapeX(parentObj) < oW ? cW * getShapeX(parentObj) : oW, 
				cH * getShapeY(parentObj) < oH ? cH * getShapeY(parentObj) : oH);
			setObjectRotation((ISolidObject)parentObj, 0);
			((ShapeObject)parentObj).setTextScale(0F);
			return;
		}
		else if (empNum == 1) {
			// With a single employee both shapes are sized from a quarter of the frame height,
			// clamped to the frame width.
			float h = oH/4;
			float w = h > oW ? oW : h;
			float offsetX = (oW - w) / 2;
			float offsetY = (oH - w) / 2;

			float centralX = ox + oW / 2;
			float centralY = oy + oH / 2;
			// Subtracting 90 makes a start angle of 0 point straight up in screen coordinates,
			// where y grows downward.
			float actualAngle = startAngle - 90;

			final float tan = getHeightRatio(employeeObjs[0]);
			// The width ratio divided by 5 and multiplied by 180 turns it into an extra angle in
			// degrees added to the placement direction.
			float skewingAngle = (getWidthRatio(employeeObjs[0]) / 5) * 180f;
			
			float cx = (float) (centralX + (oH / 2 - w / 2) * tan
					* Math.cos((actualAngle + skewingAngle) / 180f * Math.PI));
			float cy = (float) (centralY + (oH / 2 - w / 2) * tan
					* Math.sin((actualAngle + skewingAngle) / 180f * Math.PI));
			
			float employee_w = w * getShapeX(employeeObjs[0]);
			float employee_h = w * getShapeY(employeeObjs[0]);
			employee_w = employee_w < oW ? employee_w : oW;
			employee_h = employee_h < oH ? employee_h : oH;
			
			employeeObjs[0].setBoundsByLayout(
					// 中心点坐标减去宽高的一半
					cx - employee_w /2,
					cy - employee_h /2,
					employee_w,
					employee_h);
			setObjectRotation(employeeObjs[0], 0);
			((ShapeObject) employeeObjs[0]).setTextScale(0f);
			
			// 计算上级位置大小坐标
			ox = ox + offsetX;
			oy = oy + offsetY;
			ox = ox + w * getShapeWidth(parentObj);
			oy = oy + w * getShapeHeight(parentObj);
			float pW = w * getShapeX(parentObj);
			float pH = w * getShapeY(parentObj);
			parentObj.setBoundsByLayout(ox,
					oy,
					pW < oW ? pW : oW,
					pH < oH ? pH : oH);
			setObjectRotation((ISolidObject)parentObj, 0);
			((ShapeObject) parentObj).setTextScale(0f);
		}
		else {
			// 圆心坐标
			float centralX = ox + oW / 2;
			float centralY = oy + oH / 2;
			
			// 圆半径
			float rad = cW / 2;
			
			// An open arc (under 360 degrees) spaces n employees over n-1 gaps so both ends get an
			// employee; a full circle uses n gaps so the first and last do not overlap. For
			// example, 180 degrees with 3 employees gives 90-degree steps, so the sine is taken of
			// 45 degrees.
			float sin = Math.abs((float) Math.sin(
					Math.abs(forwardAngle) < 360 ? forwardAngle / (empNum - 1) / 360 * Math.PI
							: forwardAngle / empNum / 360 * Math.PI));
			
			// 内外圈半径差
			float subRad = (sin / (1F + gap + sin)) * rad;
			
			
			// The ring radius is reduced by subRad so employee circles of radius subRad stay
			// inside the enclosing square.
			rad = rad - subRad;
			
			float stepAngle = Math.abs(forwardAngle) < 360 ? forwardAngle / (empNum - 1)
					: forwardAngle / empNum;
			for (int i = 0; i < empNum; i++) {
				float actualAngle = startAngle - 90 + i * stepAngle;
				setObjectRotation(employeeObjs[i], 0);
				((ShapeObject) employeeObjs[i]).setTextScale(0f);
				
				float tan = getHeightRatio(employeeObjs[i]);
				float skewingAngle = (getWidthRatio(employeeObjs[i]) / 5) * 180f;
				
				float cx = (float) (centralX + rad * tan
					* Math.cos((actualAngle + skewingAngle) / 180f * Math.PI));
				float cy = (float) (centralY + rad * tan 
					* Math.sin((actualAngle + skewingAngle) / 180f * Math.PI ));
				
				float w = subRad * 2 * getShapeX(employeeObjs[i]);
				float h = subRad * 2 * getShapeY(employeeObjs[i]);
				employeeObjs[i].setBoundsByLayout(
						// 中心点坐标减去宽高的一半
						cx - w /2,
						cy - h /2,
						w,
						h);
			}
			
			// 计算上级位置大小坐标
			float pW = 2*subRad * getShapeX(parentObj);
			float pH = 2*subRad * getShapeY(parentObj);
			float px = centralX + 2*subRad * getShapeWidth(parentObj) - pW / 2;
			float py = centralY + 2*subRad * getShapeHeight(parentObj) - pH / 2;
			parentObj.setBoundsByLayout(px,
					py,
					pW,
					pH);
			// Rescales the parent together with its employees into the frame, because the ring
			// layout above can leave shapes outside it.
			fitGroupToBounds(parentObj, ox, oy, oW, oH);
			setObjectRotation((ISolidObject)parentObj, 0);
			((ShapeObject) parentObj)
					.setTextScale(0f);
		}
	}

	/**
	 * 把parentNode整个组织结构图放到bounds里缩放居中
	 * @param parentNode 上级节点
	 * @param left 目标区域x坐标
	 * @param top 目标区域y坐标
	 * @param width 目标区域宽度
	 * @param height 目标区域高度
	 */
	private static void fitGroupToBounds(ISolidObject parentNode, float left, float top, float width, float height) {
		if(parentNode == null) {
			return;
		}
		
		ISolidObject[] objects = parentNode.getEmployeeObjects();
		int nums = objects == null ? 0 : objects.length;
		
		Rectangle2D.Float srcRect = (Rectangle2D.Float) parentNode.getRectBounds().clone();
    	for(int i=0; i<nums; i++) {
    		srcRect.add(objects[i].getRectBounds());
    	}
    	
    	// 判断是否填满某个坐标
    	Rectangle2D.Float destRect = null;
    	// A zero width or height in the combined rectangle gives an infinite scale here.
    	float scaleH = height / srcRect.height;
    	float scaleW = width / srcRect.width;
    	// The smaller scale keeps the aspect ratio; the other axis is centred. For example, a
    	// 100x50 source in a 200x200 area gives scale 2, a 200x100 result, and top offset 50.
    	if(scaleH < scaleW) {
    		float acturalW = srcRect.width * scaleH;
    		destRect = new Rectangle2D.Float(left + (width - acturalW)/2, top, acturalW, height);
    	} else {
    		float acturalH = srcRect.height * scaleW;
    		destRect = new Rectangle2D.Float(left, top + (height - acturalH)/2, width, acturalH);
    	}
    	
    	// Offsets are taken against the combined source rectangle before moving, so employees and
    	// parent scale around the same box.
    	ShapeMover.getInstance().computeOffsets(srcRect.x, srcRect.y, srcRect.width,
    			srcRect.height, objects);
    	ShapeMover.getInstance().moveObjectsToRect(null, srcRect, destRect, objects, 2, true);
    	
    	// 移动父节点
    	ShapeMover.getInstance().computeOffsets(srcRect.x, srcRect.y, srcRect.width,
    			srcRect.height, new ISolidObject[] {parentNode});
        ShapeMover.getInstance().moveObjectsToRect(null, srcRect, destRect, new ISolidObject[] {parentNode}, 2, true);
	}

	/**
	 * 由第二考点到第一考点的角度开始逆时针数180度的区域是第二考点的垂直方向上下左右区间，第一考点不计算此区间，第二考点计算；
	 * 根据这个规则由第二考点到第一考点的逆时针数180度的区域是第一考点的垂直方向上下左右区间，第二考点不计算第一考点，第一考点计算此区间；
	 * 这样就避免了连接线在考点不定位问题
	 * 
	 * @param x1
	 *            第一考点x坐标
	 * @param y1
	 *            第一考点y坐标
	 * @param w1
	 *            第一考点(透明框)宽度
	 * @param h1
	 *            第一考点(透明框)高度
	 * @param x2
	 *            第二考点x坐标
	 * @param y2
	 *            第二考点y坐标
	 * @param w2
	 *            第二考点(透明框)宽度
	 * @param h2
	 *            第二考点(透明框)高度
	 * @return float[0] 两点间连接线长度 float[1] 两点间连接线中点x轴坐标 float[2]
	 *            两点间连接线中点y轴坐标
	 */
	private static float[] computeConnectorPoints(float x1, float y1,
			float w1, float h1, float x2, float y2, float w2, float h2) {
		// 两点中心坐标
		float cx1 = x1 + w1 / 2;
		float cy1 = y1 + h1 / 2;
		float cx2 = x2 + w2 / 2;
		float cy2 = y2 + h2 / 2;

		// 第一考点透明框中心连另一个透明框中心的角度
		float theta = (float) (distance(cx1, cy1, cx2, cy2));
		// 中心到右下角的角度
		float leftTopDegree = (float) (distance(cx1, cy1, cx1 + w1 / 2, cy1
				+ h1 / 2));

		// 第一考点透明框边上的点
		float minX1, minY1, maxX1, maxY1;

		// 第一考点计算四边上的点(透明框)
		if ((theta >= 0 && theta <= leftTopDegree)
				|| (theta >= 360 - leftTopDegree && theta <= 360)) {
			// 透明框的右边点
			maxX1 = cx1 + w1 / 2;
			// When the centres share an x value this divides by zero and the float result becomes
			// infinite or NaN; the same holds for each edge branch below.
			minY1 = cy1 + ((float) w1 / 2 / (cx2 - cx1)) * (cy2 - cy1);
			minX1 = maxX1;
			maxY1 = minY1;
		} else if (theta >= leftTopDegree && theta <= (180 - leftTopDegree)) {
			// 透明框的下边点
			maxY1 = cy1 + h1 / 2;
			minX1 = cx1 + ((float) h1 / 2 / (cy2 - cy1)) * (cx2 - cx1);
			minY1 = maxY1;
			maxX1 = minX1;
		} else if (theta >= (180 - leftTopDegree) && theta <= (180 + leftTopDegree)) {
			// 透明框的左边点
			minX1 = cx1 - w1 / 2;
			minY1 = cy1 + ((float) w1 / 2 / (cx1 - cx2)) * (cy2 - cy1);
			maxX1 = minX1;
			maxY1 = minY1;
		} else {
			// 透明框的上边点
			minY1 = cy1 - h1 / 2;
			minX1 = cx1 + ((float) h1 / 2 / (cy1 - cy2)) * (cx2 - cx1);
			maxY1 = minY1;
			maxX1 = minX1;
		}

		// 第二考点透明框中心连第一个透明框中心的角度
		theta = (float) ((theta + 180) % 360);
		// 中心到右下角的角度
		leftTopDegree = (float) (distance(cx2, cy2, cx2 + w2 / 2, cy2
				+ h2 / 2));

		// 第二考点透明框边上的点
		float minX2, minY2, maxX2, maxY2;

		// 第二考点计算四边上的点(透明框)
		if ((theta >= 0 && theta <= leftTopDegree)
				|| (theta >= 360 - leftTopDegree && theta <= 360)) {
			// 透明框的右边点
			maxX2 = cx2 + w2 / 2;
			maxY2 = cy2 + ((float) w2 / 2 / (cx1 - cx2)) * (cy1 - cy2);
			minX2 = maxX2;
			minY2 = maxY2;
		} else if (theta >= leftTopDegree && theta <= (180 - leftTopDegree)) {
			// 透明框的下边点
			maxX2 = cx2 + ((float) h2 / 2 / (cy1 - cy2)) * (cx1 - cx2);
			maxY2 = cy2 + h2 / 2;
			minX2 = maxX2;
			minY2 = maxY2;
		} else if (theta >= (180 - leftTopDegree) && theta <= (180 + leftTopDegree)) {
			// 透明框的左边点
			minX2 = cx2 - w2 / 2;
			minY2 = cy2 + ((float) w2 / 2 / (cx2 - cx1)) * (cy1 - cy2);
			maxX2 = minX2;
			maxY2 = minY2;
		} else {
			// 透明框的上边点
			minX2 = cx2 + ((float) h2 / 2 / (cy2 - cy1)) * (cx1 - cx2);
			minY2 = cy2 - h2 / 2;
			maxX2 = minX2;
			maxY2 = minY2;
		}

		// 计算连线长度
		float length = (float) Math.sqrt((maxX2 - minX1) * (maxX2 - minX1)
				+ (maxY2 - minY1) * (maxY2 - minY1));

		// 计算两点间的连接线中点坐标
		float x = (minX1 + maxX2) / 2;
		float y = (minY1 + maxY2) / 2;

		float[] result = new float[3];
		result[0] = length;
		result[1] = x;
		result[2] = y;

		return result;
	}

	/**
	 * Lays out the children around the parent, with a separate branch for one, two, three, and
	 * four or more children. Null or empty children return at once. sizes holds a width and height
	 * multiplier pair per child, and angles holds a pair per child. anchorPoint decides whether an
	 * angles pair is a distance scale and rotation, or an x/y offset in child-size units.
	 */
	private static void layoutRadial(ISolidObject parent, float[] sizes, float[] angles,
			int anchorPoint, int rotationType, float startAngle, float sweepAngle,
			float spacing, ISolidObject[] children, float ratio, float angleOffset) {
		if (children == null || children.length == 0) {
			return;
		}

        float pX = parent.getX();
        float pY = parent.getY();
        float pW = parent.getWidth();
        float pH = parent.getHeight();

        float cellW, cellH;

        if (children.length == 1) {
            // For a single child, this fits the largest cell with width/height = ratio inside the
            // parent. For example, with pW=100, pH=40 and ratio=2, 100 < 80 is false, so cellH=40
            // and cellW=80.
            if (pW < pH * ratio) {
                cellW = pW;
                cellH = cellW / ratio;
            } else {
                cellH = pH;
                cellW = cellH * ratio;
            }

            int bAlign = anchorPoint;
            // The reference centre sits one cell height below the parent's centre. Both anchor
            // branches below measure from this point.
            float bCenterX = pX + pW / 2.0F, bCenterY = pY + pH / 2.0F + cellH;

            float bX, bY;

            // Here angles[0] scales the distance and angles[1] is a fraction of a full turn. With
            // the defaults (1, 0) the angle is -90 degrees, so cos=0 and sin=-1: bX = bCenterX and
            // bY = bCenterY - cellH, which is the parent's centre again.
            if (bAlign == 0) {
                float bRatioX = 1.0F;
                if (angles != null && angles.length > 0)
                    bRatioX = angles[0];
                float bRot2 = 0.0F;
                if (angles != null && angles.length > 1)
                    bRot2 = angles[1] * 360.0F;

                float bDistance_2 = cellH;

                float flyOutAngle4 = -90.0F;
                bX = (float)(bCenterX + bDistance_2 * bRatioX * Math.cos((flyOutAngle4 + bRot2) / 180.0F * Math.PI));
                bY = (float)(bCenterY + bDistance_2 * bRatioX * Math.sin((flyOutAngle4 + bRot2) / 180.0F * Math.PI));
            } else {
                // Here the angles pair is an x/y offset in cell units, defaulting to 0. The base
                // angle is 0, so the point sits cellH to the right of the reference centre.
                float bRatioX_3 = angles != null && angles.length > 0 ? angles[0] : 0.0F;
                float bRatioY_3 = angles != null && angles.length > 1 ? angles[1] : 0.0F;

                float orgCenter_5 = 0.0F;
                bX = (float)(bCenterX + cellH * Math.cos(orgCenter_5)) + cellW * bRatioX_3;
                bY = (float)(bCenterY + cellH * Math.sin(orgCenter_5)) + cellH * bRatioY_3;
            }
            // Sizes are applied after the centre is fixed, so scaling grows the child around that
            // centre instead of moving it.
            if (sizes != null && sizes.length > 0)
                cellW *= sizes[0];
            if (sizes != null && sizes.length > 1)
                cellH *= sizes[1];
            // The computed point is the child's centre, so half the size is subtracted to get the
            // top-left corner.
            float bLeft = bX - cellW / 2.0F, bTop = bY - cellH / 2.0F;
            setObjectRotation(children[0], 0.0F);
            children[0].setBoundsByLayout(bLeft, bTop, cellW, cellH);
        } else if (children.length == 2) {

            // Two children share the width with a gap of spacing cells. For example, pW=300 and
            // spacing=1 give cellW=100. The cell is capped at the parent height and is always
            // square.
            cellW = pW / (2.0F + spacing);
            if (cellW > pH)
                cellW = pH;
            cellH = cellW;

            float bCenterX = pX + pW / 2.0F;
            float bCenterY = pY + pH / 2.0F;

            // Subtracting 90 measures startAngle from the top in y-down screen space. At
            // startAngle=0, sin(-90)=-1, so the first child sits above the centre.
            float bStartAngle2 = startAngle - 90.0F;

            // When rotated, the two children turn in opposite directions, and the sign of
            // sweepAngle picks which one gets 270.
            if (rotationType == 0)
                setObjectRotation(children[0], 0.0F);
            else if (sweepAngle > 0.0F)
                setObjectRotation(children[0], 270.0F);
            else
                setObjectRotation(children[0], 90.0F);

            float bRatioX = ( 1.0F);
            float bRatioY = ( 1.0F);

            float bOffsetAngle2 = 0.0F;
            float bOffsetAngleY = 0.0F;

            // Both axes use a radius derived from the parent width.
            float bChildX = (float)(bCenterX + (pW / 2.0F - cellW / 2.0F) * bRatioX * Math.cos((bStartAngle2 + bOffsetAngle2) / 180.0F * Math.PI));
            float bChildY = (float)(bCenterY + (pW / 2.0F - cellH / 2.0F) * bRatioY * Math.sin((bStartAngle2 + bOffsetAngleY) / 180.0F * Math.PI));

            // Only the width takes the aspect ratio, and the height stays the square cell size.
            float bWidth = cellW * ratio;

            float bHeight = cellH;
            if (sizes != null && sizes.length > 0)
                bWidth *= sizes[0];
            if (sizes != null && sizes.length > 1) {
                bHeight *= sizes[1];
            }
            children[0].setBoundsByLayout(bChildX - bWidth / 2.0F, bChildY - bHeight / 2.0F, bWidth, bHeight);

            // The second child sits opposite the first one.
            float bRatioX2 = 1.0F, bRatioY2 = 1.0F;
            // Adding 180 degrees puts the second child diametrically opposite the first.
            float bStartAngle2_3 = bStartAngle2 + 180.0F;

            if (rotationType == 0)
                setObjectRotation(children[1], 0.0F);
            else if (sweepAngle > 0.0F)
                setObjectRotation(children[1], 90.0F);
            else
                setObjectRotation(children[1], 270.0F);

            float bOffsetAngle = 0.0F;
            float bOffsetAngleY2 = 0.0F;

            float bChildX2 = (float)(bCenterX + (pW / 2.0F - cellW / 2.0F) * bRatioX2 * Math.cos((bStartAngle2_3 + bOffsetAngle) / 180.0F * Math.PI));
            float bChildY2 = (float)(bCenterY + (pW / 2.0F - cellH / 2.0F) * bRatioY2 * Math.sin((bStartAngle2_3 + bOffsetAngleY2) / 180.0F * Math.PI));

            float bWidth2 = cellW * ratio ;
                float bHeight2 = cellH;

            // The second child reads its multipliers from sizes[2] and sizes[3], which is the pair
            // that follows the first child's.
            if (sizes != null && sizes.length > 2)
                bWidth2 *= sizes[2];
            if (sizes != null && sizes.length > 3) {
                bHeight2 *= sizes[3];
		        }
            children[1].setBoundsByLayout(bChildX2 - bWidth2 / 2.0F, bChildY2 - bHeight2 / 2.0F, bWidth2, bHeight2);

            // Starts from a clone of the first child's bounds, because add() mutates the
            // rectangle. Without the clone, the child's own bounds object would grow.
            Rectangle2D.Float bounds = null;
            for (int j2 = 0; j2 < children.length; j2++) {
                if (bounds == null) {
                    bounds = (Rectangle2D.Float)children[j2].getRectBounds().clone();
                }
                else {
                    bounds.add(children[j2].getRectBounds());
                }
            }

            // Fit the union of the children into the parent, keeping its aspect ratio.
            float ww2 = pH / bounds.height;
            // The smaller of the two scales decides which parent dimension is filled. For example,
            // bounds of 200x100 in a 300x300 parent give ww=3 and hh=1.5, so the else branch makes
            // des = (pX, pY+75, 300, 150).
            float hh2 = pW / bounds.width;
            Rectangle2D.Float des = null;
            if (ww2 < hh2) {
                float w2 = bounds.width * ww2;
                des = new Rectangle2D.Float(pX + (pW - w2) / 2.0F, pY, w2, pH);
            } else {
                float h2 = bounds.height * hh2;
                des = new Rectangle2D.Float(pX, pY + (pH - h2) / 2.0F, pW, h2);
            }
            // Objects are moved only when the target rectangle differs. computeOffsets must run
            // before moveObjectsToRect so the move has each child's offsets inside the old bounds.
            if (des.x != bounds.x || des.y != bounds.y || des.width != bounds.width || des.height != bounds.height) {
                ShapeMover.getInstance().computeOffsets(bounds.x, bounds.y, bounds.width, bounds.height, children);
                ShapeMover.getInstance().moveObjectsToRect(null, bounds, des, children, 2, true);
            }

            // A second pass applies the per-child angles and sizes to the fitted positions. des is
            // centred in the parent, so bCenterX/bCenterY still mark the fitted group's centre.
            for (int i = 0; i < 2; i++) {

                ISolidObject child1 = children[i];
                float oX = child1.getX();
                float oY = child1.getY();
                float oW = child1.getWidth();
                float oH = child1.getHeight();
                float bX, bY, bW, bH;

                float bCenterX2 = oX + oW / 2.0F;
                float bCenterY2 = oY + oH / 2.0F;

                float bAngle = (float)distance(bCenterX, bCenterY, bCenterX2, bCenterY2);
                float bDistance = (float)Math.sqrt((bCenterX2 - bCenterX) * (bCenterX2 - bCenterX) + (
                        bCenterY2 - bCenterY) * (bCenterY2 - bCenterY));

                if (anchorPoint == 0) {
                    float bRatioX2_6_9 = 1.0F;
                    float bRot2_6_9 = 0.0F;

                    if (angles != null && i * 2 < angles.length)
                        bRatioX2_6_9 = angles[i * 2];
                    if (angles != null && i * 2 + 1 < angles.length)
                        bRot2_6_9 = angles[i * 2 + 1] * 180.0F;

                    bX = (float)(bCenterX + bDistance * bRatioX2_6_9 * Math.cos((bAngle + bRot2_6_9) / 180.0F * Math.PI));
                    bY = (float)(bCenterY + bDistance * bRatioX2_6_9 * Math.sin((bAngle + bRot2_6_9) / 180.0F * Math.PI));
                } else {
                    float bRatioX2_3 = 0.0F, bRatioY2_3 = 0.0F;
                    if (angles != null && i * 2 < angles.length)
                        bRatioX2_3 = angles[i * 2];
                    if (angles != null && i * 2 + 1 < angles.length)
                        bRatioY2_3 = angles[i * 2 + 1];
                    bX = (float)(bCenterX + bDistance * Math.cos(bAngle / 180.0F * Math.PI)) + oW * bRatioX2_3;
                    bY = (float)(bCenterY + bDistance * Math.sin(bAngle / 180.0F * Math.PI)) + oH * bRatioY2_3;
                }
                bW = oW;
                bH = oH;
                if (sizes != null && i * 2 < sizes.length)
                    bW *= sizes[i * 2];
                if (sizes != null && i * 2 + 1 < sizes.length)
                    bH *= sizes[i * 2 + 1];

                child1.setBoundsByLayout(bX - bW / 2.0F, bY - bH / 2.0F, bW, bH);
            }
        } else if (children.length == 3) {
            int objectNum = children.length;
            cellW = (pW < pH) ? pW : pH;
            float centerX = pX + pW / 2.0F;
            float centerY = pY + pH / 2.0F;

            float centerR = cellW / 2.0F;
            // Computes the sine of half the angular gap between neighbours. An open sweep (under
            // 360) divides by n-1 so that the ends land on the start and end angles. A full circle
            // divides by n so that the last child does not overlap the first.
            float a45 = (float)Math.sin((Math.abs(sweepAngle) < 360.0F) ?
                    (sweepAngle / (objectNum - 1) / 360.0F * Math.PI) :
                    (sweepAngle / objectNum / 360.0F * Math.PI));

            a45 = Math.abs(a45);

            // cellW becomes the child's half-size r, chosen so that r/(R-r) = sin(half gap) when
            // spacing is 0. Adjacent children then just touch. For example, with a 180-degree
            // sweep over 3 children the gap is 90, sin 45 ≈ 0.707, and r ≈ 0.414R.
            cellW = a45 / (1.0F + spacing + a45) * centerR;

            float angleGaps = (Math.abs(sweepAngle) < 360.0F) ? (sweepAngle / (objectNum - 1)) : (sweepAngle / objectNum);

            for (int j2 = 0; j2 < objectNum; j2++) {
                // Child j sits j gaps past the start angle, with the same -90 shift as above so
                // that 0 points up.
                float aRotate2 = startAngle - 90.0F + j2 * angleGaps;

                if (rotationType == 0)
                    setObjectRotation(children[j2], 0.0F);
                else {
                    // Adding 90 degrees makes each child's rotation follow its position on the
                    // circle.
                    setObjectRotation(children[j2], aRotate2 + 90.0F);
                }
                float bRatioX = (1.0F);
                float bRatioY = (1.0F);

                float bOffsetAngle = 0.0F;
                float bOffsetAngleY = 0.0F;

                // Centres lie on radius R - r, so each child's outer edge touches the circle of
                // radius R.
                float bChildX = (float)(centerX + (centerR - cellW) * bRatioX * Math.cos((aRotate2 + bOffsetAngle) / 180.0F * Math.PI));
                float bChildY = (float)(centerY + (centerR - cellW) * bRatioY * Math.sin((aRotate2 + bOffsetAngleY) / 180.0F * Math.PI));

                // The child box is 2r tall, and its width is scaled by the aspect ratio.
                float bWidth = cellW * 2.0F * ratio ;
                float bHeight = cellW * 2.0F;

                children[j2].setBoundsByLayout(bChildX - bWidth / 2.0F, bChildY - bHeight / 2.0F, bWidth, bHeight);
            }
            Rectangle2D.Float allRect = null;

            // Union of the children's outlines, taking their rotation into account.
            for (int l = 0; l < children.length; l++) {
                IBaseShape shape = children[l].getShapeByPointer();
                Shape shapeOutline = shape.getShape();

                float shapeAngle = children[l].getRotateAngle();
                if (shapeAngle != 0.0F) {
                    shapeOutline = ShapeObjectUtils.rotateShape(shape.getCenterX(), shape
                                .getCenterY(), shapeAngle * Math.PI / 180.0D, shapeOutline);
                }
                Rectangle2D bounds = shapeOutline.getBounds2D();

                if (allRect == null) {
                    allRect = (Rectangle2D.Float)bounds.clone();
                } else {
                    allRect.add(bounds);
                }
            }

            float ww = pH / allRect.height;
            float hh = pW / allRect.width;
            Rectangle2D.Float des = null;
            if (ww < hh) {
                float w = allRect.width * ww;
                des = new Rectangle2D.Float(pX + (pW - w) / 2.0F, pY, w, pH);
            } else {
                float h = allRect.height * hh;
                des = new Rectangle2D.Float(pX, pY + (pH - h) / 2.0F, pW, h);
            }

            if (des.x != allRect.x || des.y != allRect.y || des.width != allRect.width || des.height != allRect.height) {
                ShapeMover.getInstance().computeOffsets(allRect.x, allRect.y, allRect.width, allRect.height, children);
                ShapeMover.getInstance().moveObjectsToRect(null, allRect, des, children, 2, true);
            }

            for (int i = 0; i < objectNum; i++) {

                ISolidObject child = children[i];
                float oX = child.getX();
                float oY = child.getY();
                float oW = child.getWidth();
                float oH = child.getHeight();

                float bCenterX = oX + oW / 2.0F;
                float bCenterY = oY + oH / 2.0F;
                float aRotate = (float)distance(centerX, centerY, bCenterX, bCenterY);
                float aRotate_1 = (float)Math.sqrt((bCenterX - centerX) * (bCenterX - centerX) + (bCenterY - centerY) * (bCenterY - centerY));

                float tx, ty;
                if (anchorPoint == 0) {
                    float m = 1.0F;
                    float n = 0.0F;
                    if (angles != null && i * 2 < angles.length)
                        m = angles[i * 2];

                    if (angles != null && i * 2 + 1 < angles.length) {
                        // In the three-child branch the second value of a pair is a fraction of
                        // one angular gap.
                        n = angles[i * 2 + 1] * angleGaps;
                    }
                    tx = (float)(centerX + aRotate_1 * m * Math.cos((aRotate + n) / 180.0F * Math.PI));
                    ty = (float)(centerY + aRotate_1 * m * Math.sin((aRotate + n) / 180.0F * Math.PI));
                } else {
                    float m = 0.0F, n = 0.0F;
                    if (angles != null && i * 2 < angles.length)
                        m = angles[i * 2];
                    if (angles != null && i * 2 + 1 < angles.length)
                        n = angles[i * 2 + 1];
                    // These offsets are in units of the child's current size, taken before the
                    // sizes multipliers are applied.
                    tx = (float)(centerX + aRotate_1 * Math.cos(aRotate / 180.0F * Math.PI)) + oW * m;
                    ty = (float)(centerY + aRotate_1 * Math.sin(aRotate / 180.0F * Math.PI)) + oH * n;
                }

                float bWidth = oW;
                float bHeight = oH;
                if (sizes != null && i * 2 < sizes.length)
                    bWidth *= sizes[i * 2];
                if (sizes != null && i * 2 + 1 < sizes.length)
                    bHeight *= sizes[i * 2 + 1];

                child.setBoundsByLayout(tx - bWidth / 2.0F, ty - bHeight / 2.0F, bWidth, bHeight);
            }
        } else {

            int objectNum = children.length;
            cellW = (pW < pH) ? pW : pH;

            float centerX = pX + pW / 2.0F;
            float centerY = pY + pH / 2.0F;

            float centerR = cellW / 2.0F;
            float a45 = (float)Math.sin((Math.abs(sweepAngle) < 360.0F) ?
                    (sweepAngle / (objectNum - 1) / 360.0F * Math.PI) :
                    (sweepAngle / objectNum / 360.0F * Math.PI));

            a45 = Math.abs(a45);

            cellW = a45 / (1.0F + spacing + a45) * centerR;
            // Same gap rule as the three-child branch: n-1 gaps for an open sweep and n gaps for a
            // full circle.
            float angleGaps = (Math.abs(sweepAngle) < 360.0F) ? (sweepAngle / (objectNum - 1)) : (sweepAngle / objectNum);

            for (int i = 0; i < objectNum; i++) {

                float aRotate = startAngle - 90.0F + i * angleGaps;

                if (rotationType == 0)
                    setObjectRotation(children[i], 0.0F);
                else {
                    setObjectRotation(children[i], aRotate + 90.0F);
                }

                // The box size is computed before positioning because the non-zero anchor offsets
                // below are measured in these unscaled dimensions.
                float bWidth = cellW * 2.0F * ratio;
                float bHeight = cellW * 2.0F;
                float bX, bY;

                if (anchorPoint == 0) {
                    float bRatioX = 1.0F, aRotate2 = 0.0F;
                    if (angles != null && i * 2 < angles.length)
                        bRatioX = angles[i * 2];
                    // In this branch the rotation fraction is scaled by angleOffset.
                    if (angles != null && i * 2 + 1 < angles.length)
                        aRotate2 = angles[i * 2 + 1] * angleOffset;
                    bX = (float)(centerX + (centerR - cellW) * bRatioX * Math.cos((aRotate + aRotate2) / 180.0F * Math.PI));
                    bY = (float)(centerY + (centerR - cellW) * bRatioX * Math.sin((aRotate + aRotate2) / 180.0F * Math.PI));
                } else {
                    float bRatioX = 0.0F, bRatioY = 0.0F;
                    if (angles != null && i * 2 < angles.length)
                        bRatioX = angles[i * 2];
                    if (angles != null && i * 2 + 1 < angles.length)
                        bRatioY = angles[i * 2 + 1];
                    bX = (float)(centerX + (centerR - cellW) * Math.cos(aRotate / 180.0F * Math.PI)) + bWidth * bRatioX;
                    bY = (float)(centerY + (centerR - cellW) * Math.sin(aRotate / 180.0F * Math.PI)) + bHeight * bRatioY;
                }
                if (sizes != null && i * 2 < sizes.length)
                    bWidth *= sizes[i * 2];
                if (sizes != null && i * 2 + 1 < sizes.length)
                    bHeight *= sizes[i * 2 + 1];

                // These JalsaLio types keep every child inside the parent's bounds.
                int jalsaLioType = parent.getJalsaLio_Type();
                // The clamps are applied after sizing, so the final scaled box is what gets kept
                // inside. If a box is wider than the parent, the left-edge clamp wins because the
                // else branch is then skipped.
                if (jalsaLioType == 84 || jalsaLioType == 85) {
                    if (bX - bWidth / 2.0F < pX) {
                        bX = pX + bWidth / 2.0F;
                    } else if (bX + bWidth / 2.0F > pX + pW) {
                        bX = pX + pW - bWidth / 2.0F;
                    }
                    if (bY - bHeight / 2.0F < pY) {
                        bY = pY + bHeight / 2.0F;
                    } else if (bY + bHeight / 2.0F > pY + pH) {
                        bY = pY + pH - bHeight / 2.0F;
                    }
                }
                children[i].setBoundsByLayout(bX - bWidth / 2.0F, bY - bHeight / 2.0F, bWidth, bHeight);
            }
        }
    }

    /**
     * Does nothing if any of the three objects is null or if the connector's shape is not a
     * ConnectorShape2. Both ends and both indices are set before reconnectAims, so the refresh
     * sees the complete connection.
     */
    private static void connectShapes(ISolidObject connector, ISolidObject obj1, int i, ISolidObject obj2, int j) {
        if (connector == null || obj1 == null || obj2 == null) {
            return;
        }

        IBaseShape shape = connector.getShapeByPointer();
        if (shape instanceof ConnectorShape2) {
            ConnectorShape2 cshape = (ConnectorShape2)shape;
            cshape.connectStart(connector, obj1, false);
            cshape.setStartIndex(i);
            cshape.connectEnd(connector, obj2, false);
            cshape.setEndIndex(j);
            cshape.reconnectAims(connector);
        }
    }

    /**
     * The helpers from here on delegate directly to LayoutUtil with the same arguments.
     */
    private static float getShapeX(ISolidObject shapeObj) {
        return LayoutUtil.getScaleX(shapeObj);
    }

    private static float getShapeY(ISolidObject shapeObj) {
        return LayoutUtil.getScaleY(shapeObj);
    }

    private static float getShapeWidth(ISolidObject shapeObj) {
        return LayoutUtil.getTranslateX(shapeObj);
    }

    private static float getShapeHeight(ISolidObject shapeObj) {
        return LayoutUtil.getTranslateY(shapeObj);
    }

    private static void setObjectRotation(ISolidObject obj, float angle) {
        LayoutUtil.setJalsaLioRotation(obj, angle);
    }

    private static void applyLayoutParams(ISolidObject object, float x, float y, float width, float height, int addKeepPt, float[] sizes, float[] angles, int anchorPoint, int rotationType, int ruleType, int cycleType, float flatRatio, int layoutType) {
        LayoutUtil.layoutChildren(object, x, y, width, height, addKeepPt, sizes, angles, anchorPoint, rotationType, ruleType, cycleType, flatRatio, layoutType);
    }

    private static void layoutObjectBounds(ISolidObject obj, float x, float y, float w, float h, boolean keepAspect) {
        LayoutUtil.fitToScaledSize(obj, x, y, w, h, keepAspect);
    }

    private static float computeLayoutValue(JalsaLioShape shape, ISolidObject obj, float x, float y, float z) {
        return LayoutUtil.computeTextBoxHeight(shape, obj, x, y, z);
    }

    private static boolean isValidShape(JalsaLioData layoutData) {
        return LayoutUtil.containsTypeOne(layoutData);
    }

    private static void layoutSpaced(ISolidObject[] objectArray, float pX, float pY, float pW, float pH, float cellW, float cellH, float startAngle, float[] ratio, float[] spacing, int anchorPoint, int layoutStyle, float align, int angleCount) {
        LayoutUtil.arrangeHorizontal(objectArray, pX, pY, pW, pH, cellW, cellH, startAngle, ratio, spacing, anchorPoint, layoutStyle, align, angleCount);
    }

    private static void layoutLinear(ISolidObject[] ao, float pX, float pY, float pW, float pH, float width, float height, float angle, float[] ratio, float[] spacing, int anchorPoint, int layoutStyle, float align) {
        LayoutUtil.arrangeColumnObjects(ao, pX, pY, pW, pH, width, height, angle, ratio, spacing, anchorPoint, layoutStyle, align);
    }

    private static void layoutArc(ISolidObject[] ao, float pX, float pY, float pW, float pH, float radius, float[] spreadAngle, float ratio, float[] rotAngles, float[] rotParm, int anchorPoint, int layoutStyle, float angle2) {
        LayoutUtil.arrangeRowObjects(ao, pX, pY, pW, pH, radius, spreadAngle, ratio, rotAngles, rotParm, anchorPoint, layoutStyle, angle2);
    }

    private static void setLayoutType(ISolidObject[] children, int layoutType) {
        LayoutUtil.hideObjects(children, layoutType);
    }

    private static void layoutConnected(ISolidObject root, ISolidObject back, ISolidObject up, ISolidObject down, float[] offsets, float[] angles, float distance, float height, float boxWidth, float boxHeight, float radius, boolean isBack) {
        LayoutUtil.layoutBetween(root, back, up, down, offsets, angles, distance, height, boxWidth, boxHeight, radius, isBack);
    }

    private static double distance(double x0, double y0, double x1, double y1) {
        return LayoutUtil.angleBetween(x0, y0, x1, y1);
    }

    private static int getJalsaLioType(ISolidObject shapeObj) {
        return JalsaLioUtil.jalsaLioType(shapeObj);
    }

    private static void layoutTwoObjects(ISolidObject firstObj, ISolidObject secondObj, float topX, float topY, float baseX, float baseY, float offsetX, float offsetY, float firstScale, float secondScale, float[] sizes, float[] offsets, float posZ0, float posZ1, float angle0, float angle1, float radius, boolean drawLine) {
        LayoutUtil.placeObject(firstObj, secondObj, topX, topY, baseX, baseY, offsetX, offsetY, firstScale, secondScale, sizes, offsets, posZ0, posZ1, angle0, angle1, radius, drawLine);
    }

    private static float getHeightRatio(ISolidObject shapeObj) {
        return LayoutUtil.getZoomFactor(shapeObj);
    }

    private static float getWidthRatio(ISolidObject shapeObj) {
        return LayoutUtil.getShearX(shapeObj);
    }



    /**
     * 功能描述：隐藏多余的节点，并按子项个数布局中心节点、子项及其连线
     */
    public static void layoutLeaderEmployees(ISolidObject parent, IShapeMediator mediator) {
        ISolidObject[] employees = parent.getEmployeeObjects();
        if (employees == null || employees.length == 0 || employees[0] == null)
            return;

        final int n = employees.length;
        // Only employees[0] is the center node. Every other top-level node, along with its
        // children and their connectors, is collapsed to zero bounds and hidden. Any open text
        // editing on them is ended first, so that no editor stays on a hidden shape.
        for (int i = 1; i < n; i++) {
            if (employees[i] != null) {
                employees[i].setBoundsByLayout(0, 0, 0, 0);
                employees[i].setHide(1);
                employees[i].setDrawSelectFlag(false);

                //结束编辑状态
                if (employees[i].isEditing() && employees[i].getDataByPointer() instanceof JalsaLioData) {
                    JalsaLioData data = (JalsaLioData) employees[i].getDataByPointer();
                    TextEditor editor = data.activeEditor();
                    if (editor != null) {
                        IShapeMediator sMediator = editor.getContext().getMediator();
                        if (sMediator != null && sMediator.getView() != null)
                            sMediator.getView().stopEdit();
                    }
                }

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
                                    IShapeMediator sMediator = editor.getContext().getMediator();
                                    if (sMediator != null && sMediator.getView() != null)
                                        sMediator.getView().stopEdit();
                                }
                            }

                            // The connector that targets this grandchild is hidden together with
                            // it, so that no line is left pointing at a hidden shape.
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
                                        IShapeMediator sMediator = editor.getContext().getMediator();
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
            // A child with zero width and height factors takes its radius and angle factors from
            // the ratio getters instead. Any non-zero pair is used directly and marks the layout
            // as rotated for the radial case.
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
            // With no children, the center node is sized and offset by its own factors relative to
            // the central min(width, height) square. It is then clamped into the parent bounds.
            float w = r * getShapeX(leadnode);
            float h = r * getShapeY(leadnode);
            if (w >= width) w = width;
            if (h >= height) h = height;

            float offx = x + deltX + getShapeWidth(leadnode) * r;
            float offy =y + deltY + getShapeHeight(leadnode) * r;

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
            // With a single child, the scale is 1 / 2.4 of the height, capped at the width. The
            // center node is placed at the bottom, offset by its own factors, and the child goes
            // on a circle starting from the top.
            r = height / 2.4f;

            if (r > width) r = width;
            deltX = (width - r) / 2;

            float w = r * getShapeX(leadnode);
            float h = r * getShapeY(leadnode);
            if (w >= width) w = width;
            if (h >= height) h = height;

            float offx = x + deltX + getShapeWidth(leadnode) * r;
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
				// The angle factor is scaled by 180 here but by 90 in the two-child case. A factor
				// of 1 therefore turns the child a half turn from the top.
				float px = places[0], py = places[1] * 180;
				float midX = x + width / 2f;
				float midY = y + height / 2f;
				float cx = (float) (midX + ((height / 2f) - (r / 2f)) * px * Math.cos((start + py) / 180f * Math.PI));
				float cy = (float) (midY + ((height / 2f) - (r / 2f)) * px * Math.sin((start + py) / 180f * Math.PI));
				float w1 = vals[0] * r;
				float h1 = vals[1] * r;
				if (w1 >= width) w1 = width;
				if (h1 >= height) h1 = height;
				// The names are swapped here: sony holds the x centre and sonx holds the y centre.
				// The bounds call below relies on this order, so renaming one without the other
				// would transpose the child.
				float sony = cx;
				float sonx = cy;
				son[0].setBoundsByLayout(sony - w1/2, sonx - h1/2, w1, h1);
			}
        } else if (sonLength == 2) {//考虑三个元素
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

            // The second child starts opposite the first, at +90 degrees, so that two children sit
            // above and below the center node.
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
            if (sonLength == 3) {
                midR = height / 3.1f;
                // The ring of three children needs about 3.4238 midR of width and 3.1 midR of
                // height. If height-based sizing overflows the width, the size is recomputed from
                // the width and the figure is centred vertically instead. The cases for five and
                // six children follow the same pattern.
                deltX = (width - midR * 3.4238f) / 2;
                deltY = 0;
                if (deltX < 0) {
                    midR = width / 3.4238f;
                    deltY = (height - midR * 3.1f) / 2;
                    deltX = 0;
                }
            } else if (sonLength == 4) {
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
            // The circle's centre sits 1.9 midR below the top of the figure, not at the middle of
            // the parent.
            float scy = y + deltY + 1.9f * midR;
            for (int i = 0; i < sonLength; i++) {
                if (son[i] == null)
                    continue;

                float start; //起始角度，按整数均分
                // The angular offset is scaled by 180 / sonLength, so a factor of 1 moves a child
                // half of its share of the circle. start is computed in integer division before it
                // becomes a float.
                float px = places[i * 2], py = places[i * 2 + 1] * 180 / (float) sonLength;
                if (leftToRight)
                    start = i * 360 / sonLength - 90;
                else
                    start = -i * 360 / sonLength - 90;

                float cx = (float) (scx + 1.4f * midR * px * Math.cos((start + py) / 180f * Math.PI));
                float cy = (float) (scy + 1.4f * midR * px * Math.sin((start + py) / 180f * Math.PI));
                float w1 = vals[i * 2] * midR;
                float h1 = vals[i * 2 + 1] * midR;
                if (w1 >= width) w1 = width;
                if (h1 >= height) h1 = height;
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
            
            // When there are seven or more children, the radial layout spreads them over a full
            // turn. Each child's angular offset is half a turn divided by the child count.
            layoutRadial(parent, vals, places, hasRotation ? 1 : 0, 0, 0f, angle, 0.3F, son, 1f, angle / 2 / sonLength);

            r = son[0].getWidth()/getShapeX(son[0]);
            // The center node is enlarged as the child count grows. For 13 or 14 children r
            // becomes r / 0.6, about 1.67 times the child scale, and for more than 14 it becomes
            // exactly twice that scale.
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
        leadnode.setHide(0);
        leadnode.setDrawSelectFlag(true);
        // The center node's final bounds are read only after resetContentSize, so the connectors
        // attach to its resized box.
        leadnode.resetContentSize(mediator);

        float w0 = leadnode.getWidth() / 2;
        float h0 = leadnode.getHeight() / 2;
        float x0 = leadnode.getX() + w0;
        float y0 = leadnode.getY() + h0;

        float min0 = w0 * w0;
        float min1 = h0 * h0;

        //设置中心节点与各子项之间的连线
        for (int i = 0; i < sonLength; i++) {

            if (son[i] == null)
                continue;

            ISolidObject node = JalsaLioLayout2.findChildByTarget((JalsaLioShape) parent, son[i], false, false);
            if (node != null) {
                float x1 = son[i].getX() + son[i].getWidth() / 2;
                float y1 = son[i].getY() + son[i].getHeight() / 2;

                float angle = (float) distance(x0, y0, x1, y1);
                setObjectRotation(node, angle);

                float min2 = son[i].getWidth() * son[i].getWidth() / 4;
                float min3 = son[i].getHeight() * son[i].getHeight() / 4;

                float radA = (float) Math.sin((angle * Math.PI) / 180);
                float radB = (float) Math.cos((angle * Math.PI) / 180);

                radA *= radA;
                radB *= radB;

                // These are the radii of the centre node's ellipse and the child's ellipse along
                // the line angle, taken from the polar form of an ellipse. The connector length is
                // the centre-to-centre distance minus both radii, so it spans only the gap between
                // the two edges.
                float temp = (float) Math.sqrt((min0 * min1) / ((min0 * radA) + (min1 * radB)));
                float temp2 = (float) Math.sqrt((min2 * min3) / ((min2 * radA) + (min3 * radB)));

                float b = (float) Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));
                // If the ellipses overlap, length goes negative. The width uses its absolute
                // value, and the shape is flipped horizontally below.
                float length = b - temp - temp2;

                float tw = x0 + (temp + ((length) / 2)) * (float) Math.cos((angle * Math.PI) / 180);
                float th = y0 + (temp + ((length) / 2)) * (float) Math.sin((angle * Math.PI) / 180);

                float horiOffSet = 0.3f;
                float verticalOffSet = 0.5f;

                tw = tw - (Math.abs(length) * horiOffSet);
                th = th - (verticalOffSet * horiDist);

                float lw = (Math.abs(length)) * 0.60f;
                float lh = horiDist;

                float angleX = getShapeX(node);
                float angleY = getShapeY(node);

                IBaseShape shape = node.getShapeByPointer();
                // A connector flagged as flipped stays flipped, and a negative gap also forces the
                // flip. The shape is only touched when the flag actually changes.
                boolean hori = node.isHorizontalFlip() || length < 0;
                if (shape != null && shape.isHorizonFlip() != hori)
                    shape.setHorizonFlip(hori);
                node.setBoundsByLayout(tw + (lw * (1 - angleX) / 2), th + (lh * (1 - angleY) / 2), lw * angleX, lh * angleY);
                layoutObjectBounds(node, x, y, width, height, false);
                node.setHide(0);
                node.setDrawSelectFlag(true);
                // The rotation is normalised to 0 to 360. Text on connectors pointing leftward,
                // between 90 and 270 degrees, is turned 180 so it does not read upside down.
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
            son[i].setHide(0);
            son[i].setDrawSelectFlag(true);
            son[i].resetContentSize(mediator);
        }
    }
}
