package app.layout4;
import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes2;
import emo.dialog.texture.AnchoredTexturePaint;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.shape.edit.ShadowActions;
import app.shape.edit.ShapeController;
import sheet.edit.CompoundEdit;
import app.doc.model.CaretState;

import java.awt.Color;
import java.awt.Paint;

public class BinderImpl {

    public static void updateShapeAttributes(ISolidObject parentObject, int flags, ActionTarget layoutInfo, int layoutId, int itemIndex, int nodePosition, int arrayStyle, IShapeMediator mediator, CompoundEdit undoEdit) {
        if (parentObject == null) {
            return;
        }
        app.shape.ShapeObject shape = (app.shape.ShapeObject) parentObject;
        
        boolean[] cellMask = shape.cellMask;

        // 0x100 只应用形状本身，不覆盖样式属性
        boolean isDefaultMode = true;
        // Flag 0x100 turns off every style step below and reduces flags to 1, so only the rotation
        // reset still runs. Bits 0x4 and 0x80 are dropped, so the shape type is never changed in
        // this mode.
        if ((flags & 0x100) != 0) {
            isDefaultMode = false;
            flags = 1;
        }

        boolean isTextChanged = shape.isJalsaLioLayoutChanged();
        boolean isConnector = (shape.getJalsaLio_NodeType() == 5);

        // The layout-changed marker is forced on while attributes are rewritten, and the finally
        // block restores the caller's value even if a step throws.
        try {
            shape.setJalsaLioLayoutChanged(true);

            boolean originalFlags = (flags & 0x4) != 0 || (flags & 0x80) != 0 || (flags & 1) != 0;
            
            if ((flags & 0x4) != 0 || (flags & 0x80) != 0) {
                int shapeType = computeLayerCode(layoutInfo.jalsaLioType, layoutId, itemIndex, nodePosition, arrayStyle);
                if (shape.getShapeType() != shapeType) {
                    changeShapeType(undoEdit, shape, shapeType, true);
                }
            }

            if (originalFlags) {
                if (shape.hasJalsaLioChangeRotateAngle()) {
                    shape.setJalsaLioChangeRotateAngle(false);
                    shape.setTextSpacing(0.0F);
                    shape.setRotateAngle(0.0F);
                }
            }

            emo.doors.AttrTable shareAttLib = shape.getShareAttLib();
            int fillAttRow = shape.getFillAttRow();
            int paintFillLib = shape.getPaintFillLib();
            Paint paint = shape.getFillInfo() != null ? shape.getFillInfo().getPaint(shareAttLib, fillAttRow, shape.getFillAttLib()) : null;
            int fillStyle = game.commonkit.CellAttributes3.getFillStyle(shareAttLib, fillAttRow, shape.getFillAttLib());
            boolean hasTexture = false;
            if (fillStyle == 3) {
                if (paint instanceof AnchoredTexturePaint) {
                    hasTexture = (((AnchoredTexturePaint) paint).getImage() != null);
                }
            }

            String fillName = null;
            int fillNameIndex = -1;
            // A connector's fill name is read from the old fill entry before it is replaced, so it
            // can be copied onto the new entry below. This is skipped when 0x80 is set.
            if (isConnector && (flags & 0x80) == 0) {
                fillName = game.commonkit.CellAttributes3.getFillName(shareAttLib, fillAttRow, paintFillLib);
                if (fillName != null && fillName.length() == 0) {
                    fillNameIndex = game.commonkit.CellAttributes3.getFillNameIndex(shareAttLib, fillAttRow, paintFillLib);
                }
            }
            // 0x20 时只更新未被用户修改的属性；否则按 isApply 强制更新
            boolean isApply = flags != 0 && (flags & 0x8) == 0;

			// 设置填充属性
			boolean fillChanged = isFlagSet(cellMask, 5);
			// With 0x20 set, only properties the user has not changed are rewritten. Otherwise
			// isApply forces the rewrite, and isApply is false when flags is 0 or 0x8 is set.
			if (((flags & 0x20) != 0 ? !fillChanged : isApply || !fillChanged) && isDefaultMode) {
				// An image texture fill is kept unless 0x4 is set. A style-1 fill is also kept
				// when 0x10 is set.
				if ((fillStyle == 1 ? (!hasTexture && (flags & 0x10) != 0x10) : (!hasTexture)) || (flags & 4) != 0) {
					int newIndex = -1;
					int fillType = layoutInfo.getFillType(parentObject, itemIndex, nodePosition, arrayStyle);

					if (fillType < 1) {
						newIndex = shape.getFillInfo().applyDefault(shareAttLib, fillAttRow, newIndex, false);
					} else if (fillType == 1) {
						Color color = layoutInfo.getFillColor(parentObject, itemIndex, nodePosition, arrayStyle);
						// Any colour whose RGB is all 0xFF is stored as Color.white, but its own
						// alpha still drives the transparency below.
						newIndex = game.commonkit.CellAttributes3.setColor(shareAttLib, fillAttRow, newIndex,
								color == null ? null
								: color.getRed() == 0xFF && color.getGreen() == 0xFF && color.getBlue() == 0xFF ? Color.white
								: color);
						if (color != null && color.getAlpha() != 0xFF) {
							// The transparency percentage is truncated. For example, alpha 128
							// gives (127 / 255) * 100 = 49.8, which is stored as 49.
							int transparency = (int) (((0xFF - color.getAlpha()) / 255f) * 100);
							// The entry's lock state is saved and the entry unlocked so the
							// transparency can be written, then the lock is restored on the
							// resulting index.
							boolean opaque = shareAttLib.isLocked(fillAttRow, newIndex);
							shareAttLib.setLocked(fillAttRow, newIndex, false);
							newIndex = game.commonkit.CellAttributes3.setTransparency(shareAttLib, fillAttRow, newIndex, transparency);
							shareAttLib.setLocked(fillAttRow, newIndex, opaque);
						}
					} else if (fillType == 2) {
						Color[] colors = layoutInfo.getGradientColors(parentObject, itemIndex, nodePosition, arrayStyle);
						float[] trans = layoutInfo.getGradientStops(itemIndex, nodePosition, arrayStyle);
						newIndex = game.commonkit.CellAttributes3.setGradientType(shareAttLib, fillAttRow, newIndex, 0);
						newIndex = game.commonkit.CellAttributes3.setGradientValues(shareAttLib, fillAttRow, newIndex, new int[3]);
						newIndex = game.commonkit.CellAttributes3.setGradientShade(shareAttLib, fillAttRow, newIndex, 0);
						newIndex = game.commonkit.CellAttributes3.setGradientAngle(shareAttLib, fillAttRow, newIndex, 270);
						newIndex = game.commonkit.CellAttributes3.setGradientStops(shareAttLib, fillAttRow, newIndex, 2, colors, trans, 0, 0, 0, 0);
					}

					if (fillName != null) {
						shareAttLib.setLocked(fillAttRow, newIndex, false);
						newIndex = game.commonkit.CellAttributes3.setFillName(shareAttLib, fillAttRow, newIndex, fillName, -1, 0);
					}
					if (fillNameIndex != -1) {
						shareAttLib.setLocked(fillAttRow, newIndex, false);
						newIndex = game.commonkit.CellAttributes3.setFillNameIndex(shareAttLib, fillAttRow, newIndex, fillNameIndex, null, null, 0);
					}

					if (isConnector) {
						shareAttLib.setLocked(fillAttRow, newIndex, false);
						newIndex = shareAttLib.setAttribute(268435479, game.commonkit.CellAttributes3.setFillMode(shareAttLib, 268435479, newIndex, 1), -213, 1);
					}

					// Arrow status values -607 and -608 are carried over from the old fill entry.
					// They are copied only when the start status is present.
					int startArrowStatus = shareAttLib.getAttribute(fillAttRow, paintFillLib, -607);
					int endArrowStatus = shareAttLib.getAttribute(fillAttRow, paintFillLib, -608);
					if (startArrowStatus != -1) {
						shareAttLib.setLocked(fillAttRow, newIndex, false);
						newIndex = shareAttLib.setAttribute(fillAttRow, shareAttLib.setAttribute(fillAttRow, newIndex, -607, startArrowStatus), -608, endArrowStatus);
					}
					shape.setFillAttLib(newIndex);
				}
			}

			// 设置阴影属性
			boolean shadowChanged = isFlagSet(cellMask, 8);
			if ((flags & 0x20) != 0 ? !shadowChanged : isApply || !shadowChanged) {
				if (isDefaultMode) {
					Object[] shadowParams = layoutInfo.getShadowParams(shape, itemIndex, nodePosition, arrayStyle);
					if (shadowParams != null) {
						ShadowActions.applyShadowParams(mediator, new app.shape.ShapeObject[] { shape }, shadowParams);
					} else {
						shape.setShadowAttLib(app.listformat.ListFormatUtil.setListEnabled(shareAttLib, shape.getShadowAttRow(), shape.getShadowAttLib(), false));
					}
				}
			}

			// 设置反射属性
			boolean reflectChanged = isFlagSet(cellMask, 12);
			if ((flags & 0x20) != 0 ? !reflectChanged : isApply || !reflectChanged) {
				if (isDefaultMode) {
					shape.setReflectAttLib(app.listformat.ShapeAttributes.setGroupId(shareAttLib, shape.getReflectAttRow(), shape.getReflectAttLib(), 0));
				}
			}

			// 设置发光属性
			boolean glowChanged = isFlagSet(cellMask, 13);
			if ((flags & 0x20) != 0 ? !glowChanged : isApply || !glowChanged) {
				if (isDefaultMode) {
					int shineAttRow = shape.getShineAttRow();
					shape.setShineAttLib(app.listformat.ShapeAttributes.setBorderWidth(shareAttLib, shineAttRow, app.listformat.ShapeAttributes.setLineStyle(shareAttLib, shineAttRow, shape.getShineAttLib(), 0), 0));
				}
			}

			// 设置三维格式属性
			boolean threeDChanged = isFlagSet(cellMask, 14);
			if ((flags & 0x20) != 0 ? !threeDChanged : isApply || !threeDChanged) {
				if (isDefaultMode) {
					shape.setThreeDAttLib(CellAttributes2.resolveIndex(shareAttLib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), false));
				}
			}

			int lineType = layoutInfo.getLineFillType(shape, itemIndex, nodePosition, arrayStyle);
			// Flag 0x4 rebuilds the line attributes from -1 instead of editing the shape's current
			// entry. The steps below chain on lineAttLib, and the result is stored once at
			// setLineAttLib.
			int lineAttLib = (flags & 0x4) != 0 ? -1 : shape.getLineAttLib();
			int lineAttRow = shape.getLineAttRow();

			// 设置线条宽度
			boolean widthChanged = isFlagSet(cellMask, 7);
			if ((flags & 0x20) != 0 ? !widthChanged : isApply || !widthChanged) {
				if (isDefaultMode) {
					lineAttLib = shareAttLib.setAttributeValue(lineAttRow, lineAttLib, -200, layoutInfo.getLineWidth(parentObject, itemIndex, nodePosition, arrayStyle));
				}
			}

			// 设置线端样式
			boolean capChanged = isFlagSet(cellMask, 0);
			if ((flags & 0x20) != 0 ? !capChanged : isApply || !capChanged) {
				if (isDefaultMode) {
					lineAttLib = shareAttLib.setAttribute(lineAttRow, lineAttLib, -201, layoutInfo.getLineCap(itemIndex, nodePosition, arrayStyle));
				}
			}

			// 设置线连接样式
			boolean joinChanged = isFlagSet(cellMask, 1);
			if ((flags & 0x20) != 0 ? !joinChanged : isApply || !joinChanged) {
				if (isDefaultMode) {
					lineAttLib = shareAttLib.setAttribute(lineAttRow, lineAttLib, -202, layoutInfo.getLineJoin(itemIndex, nodePosition, arrayStyle));
				}
			}

			// 设置线条虚线样式
			boolean dashChanged = isFlagSet(cellMask, 2);
			if ((flags & 0x20) != 0 ? !dashChanged : isApply || !dashChanged) {
				if (isDefaultMode) {
					lineAttLib = shareAttLib.setAttribute(lineAttRow, lineAttLib, -49, layoutInfo.getLineDashValue(itemIndex, nodePosition, arrayStyle));
				}
			}

			// 设置箭头样式
			boolean arrowChanged = isFlagSet(cellMask, 3);
			// Unlike the other steps, without 0x20 an unchanged arrow style is rewritten only when
			// the line type is at least 1, unless isApply forces it.
			if ((flags & 0x20) != 0 ? !arrowChanged : isApply || !(arrowChanged || lineType < 1)) {
				if (isDefaultMode) {
					lineAttLib = app.listformat.ShapeBorderAttributes.setBeginArrowStyle(shareAttLib, lineAttRow, lineAttLib, layoutInfo.getArrowStyle(itemIndex, nodePosition, arrayStyle));
				}
			}

			IBaseShape baseShape = shape.getShapeByPointer();
			// The arrow ends are reset only on a shape-type change (0x4) and only when the base
			// shape accepts arrows.
			if ((flags & 0x4) != 0 && baseShape != null && baseShape.isArrowOK()) {
				applyArrowStyle(layoutInfo.jalsaLioType, baseShape);
			}

			shape.setLineAttLib(lineAttLib);

			// 设置其他线条属性
			boolean lineOtherChanged = isFlagSet(cellMask, 6);
			if ((flags & 0x20) != 0 ? !lineOtherChanged : isApply || !lineOtherChanged) {
				if (isDefaultMode) {
					Color color = layoutInfo.getLineColor(parentObject, itemIndex, nodePosition, arrayStyle);
					int newLineAttLib = -1;
					if (lineType < 1) {
						newLineAttLib = shape.getLineInfo().applyDefault(shareAttLib, fillAttRow, newLineAttLib, false);
					} else {
						newLineAttLib = game.commonkit.CellAttributes3.setColor(shareAttLib, fillAttRow, newLineAttLib, color);
						if (color != null && color.getAlpha() != 255) {
							int transparency = (int) (((255 - color.getAlpha()) / 255f) * 100);
							newLineAttLib = game.commonkit.CellAttributes3.setTransparency(shareAttLib, fillAttRow, newLineAttLib, transparency);
						}
					}
					shape.setLineOtherLib(newLineAttLib);
				}
			}

			int[] customTextRect = null;
			// The custom text rectangle is used only when the shape type equals its JalsaLio type.
			// Otherwise it is cleared to null.
			if (shape.getShapeType() == shape.getShapeTypeSM()) {
				customTextRect = layoutInfo.getCustomTextRect(itemIndex, nodePosition, arrayStyle);
			}
			shape.setCustomizedTextRect(customTextRect);

			// 特定布局下按节点位置设置文本区域
			if (nodePosition == 1) {
				ISolidObject jalsaLio = ActionTarget2.jalsaLioOf(shape);
				if (jalsaLio != null && jalsaLio.getJalsaLio_Type() == 30) {
					int employeeCount = jalsaLio.getEmployeeCount();
					if (shape.getEmployeeCount() == 0) {
						if (itemIndex == employeeCount - 1) {
							shape.setCustomizedTextRect(new int[] { 0, 0, 0x5460, 0x5460 });
						} else {
							shape.setCustomizedTextRect(new int[] { 0, 0x1D87, 0x5460, 0x5460 });
						}
					} else {
						if (itemIndex == employeeCount - 1) {
							shape.setCustomizedTextRect(new int[] { 0, 0, 0x5460, 0x2D90 });
						} else {
							shape.setCustomizedTextRect(new int[] { 0, 0x36C2, 0x5460, 0x5460 });
						}
					}
				}
			}

			// 对图形进行布局
			layoutInfo.applyLayoutProperties(itemIndex, nodePosition, arrayStyle, shape);

			boolean isContained = LeaderResolver.shouldContainObject(layoutInfo.getJalsaLio(), shape);

			int textAttRow = shape.getTextAttRow();
			int textAttLib = shape.getTextAttLib();

			// 设置文本级别
			boolean levelChanged = shape.hasJalsaLioChange(6);
			if ((flags & 0x20) != 0 ? !levelChanged : isApply || !levelChanged) {
				if (isDefaultMode) {
					textAttLib = CellAttributes.setTextLevel(shareAttLib, textAttRow, textAttLib, layoutInfo.getTextLevel(itemIndex, nodePosition, 0));
					shape.setTextAttLib(textAttLib);
				}
			}

			// 设置文本偏移
			boolean offsetChanged = shape.hasJalsaLioChange(7);
			if ((flags & 0x20) != 0 ? !offsetChanged : isApply || !offsetChanged) {
				if (isDefaultMode) {
					textAttLib = CellAttributes.setTextOffset(shareAttLib, textAttRow, textAttLib, layoutInfo.getTextOffset(itemIndex, nodePosition, 0));
					shape.setTextAttLib(textAttLib);
				}
			}

			// 设置文本模式
			boolean modeChanged = isFlagSet(cellMask, 9);
			if ((flags & 0x20) != 0 ? !modeChanged : isApply || !modeChanged) {
				// Text mode is left alone for flags 0x2, 0x10 and 0x4, even when the change mask
				// would allow it.
				if ((flags & 2) == 0 && (flags & 0x10) == 0 && (flags & 0x4) == 0) {
					if (isDefaultMode) {
						int mode = layoutInfo.getTextMode(itemIndex, nodePosition, 0);
						textAttLib = CellAttributes.setMode(shareAttLib, textAttRow, textAttLib, mode);
						shape.setTextAttLib(textAttLib);
					}
				}
			}

            CaretState defaultCaret = null;
            if (mediator != null) {
                // The mediator must be a ShapeController, or this cast throws.
                defaultCaret = ((ShapeController) mediator).getDefaultLayoutInfo();
            }
            // The default caret is put in state 2 before applyObjectStyle, and its pending undo is
            // appended afterwards. Both happen only when an undo edit is supplied.
            if (undoEdit != null && defaultCaret != null) {
                defaultCaret.setState(2);
            }
            
            applyObjectStyle(layoutInfo, flags, shape, layoutId, itemIndex, nodePosition, arrayStyle);

            if (undoEdit != null) {
                appendPendingUndo(undoEdit, defaultCaret);
            }

            doc.api.jalsalio.model.JalsaLioData jalsaLioData = (doc.api.jalsalio.model.JalsaLioData) shape.getDataByPointer();

            // Shapes that are not node type 4 keep the text attributes built above. The text index
            // and margin logic applies only to node type 4, or to shapes that are contained and
            // have JalsaLio data.
            if (shape.getJalsaLio_NodeType() != 4 && (!isContained || jalsaLioData == null)) {
                shape.setTextAttLib(textAttLib);
            } else {
                boolean indexChanged = isFlagSet(cellMask, 4);
                if ((flags & 0x20) != 0 ? !indexChanged : isApply || !indexChanged) {
                    if ((flags & 0x10) == 0 && (flags & 0x2) == 0) {
                        ISolidObject parentShape = (ISolidObject) parentObject.getParentObject();
                        // Under a type-6 JalsaLio parent, nodes past position 1 always resolve
                        // their text index as reversed. Other nodes are reversed only when flipped
                        // or reversed.
                        if (parentShape != null && parentShape.isJalsaLioCan() && parentShape.getJalsaLio_Type() == 6 && nodePosition > 1) {
                            int txtIndex = layoutInfo.resolveTextIndex(itemIndex, nodePosition, layoutId, true);
                            if (txtIndex != -1) {
                                textAttLib = CellAttributes.setIndex(shareAttLib, textAttRow, textAttLib, txtIndex);
                            }
                        } else {
                            int txtIndex = layoutInfo.resolveTextIndex(itemIndex, nodePosition, layoutId, shape.isFlipped() || shape.isReversed());
                            if (txtIndex != -1) {
                                textAttLib = CellAttributes.setIndex(shareAttLib, textAttRow, textAttLib, txtIndex);
                            }
                        }
                        shape.setTextAttLib(textAttLib);
                    }
                }

                if ((flags & 0x8) != 0) {
                    layoutInfo.applyTextStyle(shape, itemIndex, nodePosition, arrayStyle);
                } else {
                    // Margins are applied whenever flags is positive. With flags 0, they are
                    // applied only if the user has not changed mask slot 11.
                    if (flags > 0 || !isFlagSet(cellMask, 11)) {
                        int textLib = shape.getTextAttLib();
                        float[] textBounds = layoutInfo.getTextMargins(itemIndex, nodePosition, arrayStyle);
                        // When all four margins are negative, attribute -623 is removed before the
                        // bounds are written.
                        if (textBounds[0] < 0 && textBounds[1] < 0 && textBounds[2] < 0 && textBounds[3] < 0) {
                            textLib = shareAttLib.removeAttribute(textAttRow, textLib, -623);
                        }
                        shape.setTextAttLib(CellAttributes.setBounds(shareAttLib, textAttRow, textLib, textBounds[0], textBounds[1], textBounds[2], textBounds[3]));
                    }
                }
            }

            // The JalsaLio data is marked dirty only for contained shapes, so it is rebuilt from
            // the new attributes.
            if (isContained && jalsaLioData != null) {
                jalsaLioData.markDirty();
            }
        } finally {
            shape.setJalsaLioLayoutChanged(isTextChanged);
        }
    }

    /**
     * The begin arrow is always cleared. Types 60 and 76 get an end arrow of size 7 and style 2,
     * type 83 gets size 7 with style 0, and all other types get no end arrow.
     */
    private static void applyArrowStyle(int jalsaLioType, IBaseShape baseShape) {
		baseShape.setBeginArrowStyle(0);
		switch (jalsaLioType) {
			case 60:
			case 76:
				baseShape.setEndArrowSize(7);
				baseShape.setEndArrowStyle(2);
				break;
			case 83:
				baseShape.setEndArrowSize(7);
				baseShape.setEndArrowStyle(0);
				break;
			default:
				baseShape.setEndArrowSize(0);
				baseShape.setEndArrowStyle(0);
				break;
		}
	}

}
