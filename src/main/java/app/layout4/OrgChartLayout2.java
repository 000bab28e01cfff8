package app.layout4;

import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.shape.ShapeObject;

/**
 * 组织结构图布局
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
}
