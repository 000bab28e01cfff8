package app.layout4;

import app.shape.connector.PresetShape;
import app.jalsalio.style.PresetGeometry;
import app.shape.ShapeObject;
import app.shape.JalsaLioShape;
import app.text.model.data.JalsaLioData;
import game.commonkit.DlgUtility;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

// Layout routines that position org-chart employee shapes, their first child and their assistant.
public class OrgChartLayout2 {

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
            int fontSize = (int)(shapeWidth * 0.4f / DlgUtility.scale / 1.5 * 10.0 / fontRatio);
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
                float rowHeight = (float)(fontSize * fontRatio / 10.0 * DlgUtility.scale * 1.5);
                float childRowHeight = (float)(fontSize / 10.0 * DlgUtility.scale * 0.5);
                boolean flag = true;
                for (int l = 0; l < count; ++l) {
                    final ISolidObject pSO = list[l];
                    final float scaleY = getShapeY(pSO);
                    // Each item's height, shown at its scale, must stay within 40% of the unscaled
                    // width.
                    if (fontSize * fontRatio / 10.0f * DlgUtility.scale * 1.5 / scaleY > shapeWidth * 0.4f) {
                        flag = false;
                        break;
                    }
                    final SolidContentInterface data = pSO.getDataByPointer();
                    if (data != null && data.getContentType() == 7) {
                        final JalsaLioData dat = (JalsaLioData)data;
                        final float objectWidth = pSO.getWidth();
                        // A huge height lets the text flow freely so its natural height can be
                        // measured.
                        dat.setLayoutSize(objectWidth, 2.147483647E9f, 1.0);
                        if (dat.getTextLayout() == null) {
                            dat.buildTextLayout(false);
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
                            if (dat2.getTextLayout() == null) {
                                dat2.buildTextLayout(false);
                            }
                            final float employeeWidth = child2.getWidth();
                            dat2.setLayoutSize(employeeWidth, 2.147483647E9f, 1.0);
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
}
