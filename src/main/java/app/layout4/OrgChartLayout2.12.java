package app.layout4;

import game.commonkit.DlgUtility;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.jalsalio.style.ConnectorPainter;
import app.shape.ShapeObject;

public class OrgChartLayout2
{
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

}
