package app.document.format;

import game.commonkit.DlgUtility;
import game.commonkit.ReflectUtil;
import emo.doors.DoorsObject;
import emo.doors.Document2;
import emo.enative.ENativeMethods;
import emo.file.ole.OleObject;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetComponent;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import app.drawing.reader.PictureHeader;
import app.attrs.AttributeSet2;
import app.drawing.reader.ObjectLayouter;
import app.drawing.reader.ShapeContext;
import app.drawing.reader.SheetObjectFactory;
import app.drawing.reader.TextState;
import app.shape.ShapeObject;
import app.sheet.view.EmbeddedObjectEditor;
import app.format2.IntList;
import app.format2.PictureObject;
import app.shape.ole.OleObject2;
import app.barcode.ShapeEditor;
import app.style2.CellLookup;
import app.rentavia.DocumentConverter;
import app.core.io.DataStream;
import doc.parse.rtf.ResourceMap;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

public class RunLayout implements Cloneable {

	private ActionTarget context;
	public AttributeSet2 attributes;
	public char[] text;
	public int start;
	public int end;
	public int charCount;
	public int unitCount;
	protected boolean byteMode;
	protected boolean suppressed;
	protected boolean symbolMode;
	protected char symbolChar;
	protected int offset;
	protected boolean pendingObject;
	protected int objectKind;
	protected int layoutIndex;
	protected boolean hasMarks;
	protected int flags;

	public RunLayout(ActionTarget context) {
		this.context = context;
		this.attributes = context.acquireTextBuffer();
	}

	@Override
	public RunLayout clone() {
		RunLayout copy = this.context.acquireRunBuffer();

		copy.start = this.start;
		copy.end = this.end;
		copy.charCount = this.charCount;
		copy.unitCount = this.unitCount;
		copy.byteMode = this.byteMode;
		copy.suppressed = this.suppressed;
		copy.symbolMode = this.symbolMode;
		copy.symbolChar = this.symbolChar;
		copy.offset = this.offset;
		copy.pendingObject = this.pendingObject;
		copy.objectKind = this.objectKind;
		copy.layoutIndex = this.layoutIndex;
		copy.hasMarks = this.hasMarks;
		copy.flags = this.flags;

		if(this.attributes != null) {
			short[] src = this.attributes.getShorts(this.context.document);
			short[] dup;
			if(src.length > 0) {
				dup = new short[src.length];
				System.arraycopy(src, 0, dup, 0, src.length);
			} else {
				dup = src;
			}
			copy.attributes.setShorts(dup);
		}
		return copy;
	}

	public boolean fillText(DataStream stream, DataStream paraStream, int relPos, long absPos, int pass, int layoutIndexOffset, Config config) {
		try {
			int byteLen = this.end - this.start;
			if(this.context.byteBuffer == null || this.context.byteBuffer.length < byteLen) {
				this.context.byteBuffer = new byte[byteLen];
			}

			stream.seekTo(this.start);
			stream.readBytes(this.context.byteBuffer, 0, byteLen);

			if(this.context.markersEnabled) {
				shiftMarkers(layoutIndexOffset, absPos, pass);
			}

			if(this.context.anchorsEnabled) {
				shiftAnchorsA(layoutIndexOffset, absPos);
			}

			if(this.context.anchorsBEnabled) {
				shiftAnchorsB(layoutIndexOffset, absPos);
			}

			if(pass == 0) {
				if(this.context.bookmarksEnabled) {
					shiftBookmarks(relPos, absPos);
				}
				if(this.context.pieceTable.hasMarks) {
					shiftHashRefs(relPos, absPos);
				}
				if(this.context.fieldStartsEnabled && this.context.fieldStartIndex < this.context.pieceTable.fieldStartCount) {
					if(relPos == this.context.pieceTable.fieldStarts[this.context.fieldStartIndex]) {
						advanceSegmentA(relPos, absPos);
					}
				}
				if(this.context.fieldEndsEnabled && this.context.fieldEndIndex < this.context.pieceTable.fieldEndCount) {
					if(relPos == this.context.pieceTable.fieldEnds[this.context.fieldEndIndex]) {
						advanceSegmentB(relPos, absPos);
					}
				}
			} else if (pass == 2 && this.context.pieceTable.hasHyper) {
				shiftTextRefs(relPos, absPos);
			}

			if(this.unitCount > this.context.charBuffer.chars.length) {
				this.context.charBuffer.chars = new char[this.unitCount];
			}

			if(this.byteMode) {
				// Byte-mode path
				for(int i = 0; i < this.unitCount; ++i) {
					if(!this.suppressed && this.context.byteBuffer[i] != 8) {
						char ch;
						if(this.symbolMode) {
							if(this.context.byteBuffer[i] == 40) {
								ch = this.symbolChar;
							} else {
								ch = (char) this.context.byteBuffer[i];
								this.attributes.markSymbolUsed(109);
							}
						} else if(this.context.byteBuffer[i] == 13) {
							ch = 10;
						} else if(this.context.byteBuffer[i] == 12 && !this.context.charMapper.isFormChar(layoutIndexOffset + i)) {
							ch = 15;
						} else if(this.context.byteBuffer[i] == 10) {
							ch = 32;
						} else if(this.context.byteBuffer[i] < 0) {
							ch = this.context.charMapper.mapAnsi(this.context.byteBuffer[i]);
						} else {
							ch = (char) this.context.byteBuffer[i];
						}
						this.context.charBuffer.chars[this.context.charBuffer.length++] = ch;
					} else {
						handleControlChar(this.context.charBuffer, (char) this.context.byteBuffer[i],
								paraStream, relPos, absPos, pass, i, config);
					}
				}
			} else {
				// Unicode/double-byte path
				int i = 0;
				int doubleLen = this.unitCount * 2;
				while(i < doubleLen) {
					char ch = (char)((this.context.byteBuffer[i++] & 0xFF) | (this.context.byteBuffer[i++] << 8));
					if(!this.suppressed && ch != 8) {
						if(this.symbolMode) {
							if(ch == 40) {
								ch = this.symbolChar;
							} else {
								this.attributes.markSymbolUsed(109);
							}
						} else if(ch == 13) {
							ch = 10;
						} else if(ch == 12 && !this.context.charMapper.isFormChar(layoutIndexOffset + (i/2) - 1)) {
							ch = 15;
						} else if(ch == 10) {
							ch = 32;
						}
						this.context.charBuffer.chars[this.context.charBuffer.length++] = ch;
					} else {
						handleControlChar(this.context.charBuffer, ch, paraStream, relPos, absPos, pass, (i/2) - 1, config);
					}
				}
			}

			this.charCount = this.context.charBuffer.length;
			this.text = this.context.charBuffer.takeChars();
			this.context.charBuffer.length = 0;
			return true;
		} catch (IOException e) {
			ObjectLayouter.logException(e);
			this.text = new char[0];
			this.charCount = 0;
			return false;
		}
	}

	private int findSegment(int absPos) {
		if (this.context.segmentStarts == null) return 0;
		int len = this.context.segmentStarts.length;
		for (int i = 0; i < len; i++) {
			if (absPos < this.context.segmentStarts[i]) {
				return i - 1;
			}
		}
		return 0;
	}

	private void handleControlChar(ResourceMap charBuffer, char ctrlChar, DataStream paraStream, int relPos, long absPos, int pass, int layoutIndexOffset, Config config) {
		switch(ctrlChar) {
			case '\u0001':
				boolean handled = false;
				ISolidObject shape = null;
				try {
					if(this.pendingObject) {
						if(this.objectKind == 58 || this.objectKind == 87) {
							Integer id = null;
							if(pass == 5) {
								id = this.context.objectIdTable.lookupId(this.context.objectKeyA);
							} else if(pass == 6) {
								id = this.context.objectIdTableB.lookupId(this.context.objectKeyB);
							}

							if(id != null) {
								ISolidObject layoutObj = this.context.getCharLayoutState().getShape(id);
								if(layoutObj != null) {
									SolidContentInterface data = layoutObj.getDataByPointer();
									if(this.context.hyperLinks != null) {
										layoutObj.setHyperLinkPointer(this.context.hyperLinkCounter - 1);
									}

									int layoutType = layoutObj.getObjectType();
									if(layoutType != 15 && layoutType != 27 && layoutType != 22) {
										if(data instanceof OleObject) {
											OleObject ole = (OleObject)data;
											if(this.objectKind == 87) {
												ole.setOleCom(true);
											}
											TextState paraState = this.context.getParagraphState();
											if(this.objectKind == 87) {
												paraState.comMode = true;
											}
											String path = paraState.readPath(this.context.storage, this.layoutIndex, 4);
											ole.setMetaFilePath(path);
											ole.setDisType(paraState.getDisType());

											String chartName = ole.getPicturePath();
											if(this.objectKind == 87 && (chartName == null || !chartName.toLowerCase().endsWith(".png"))) {
												OleObject2 ole2 = new OleObject2(this.context.store, layoutObj, null, null);
												if(paraState.clsid == null) {
													paraState.clsid = ENativeMethods.getCLSIDFromFile(path, true);
												}

												ole2.setData(paraState.clsid);
												ole2.setFilePath(path);
												if(paraState.progId != null) {
													ole2.setName(paraState.progId);
												}
												ole2.setImagePath(ole.getPicturePath());
												ole2.setFlags(2048);
												ole2.resetSize(layoutObj.getWidth(), layoutObj.getHeight());
												layoutObj.setObjectType(35);
												layoutObj.setDataByPointer(ole2);
											}

											paraState.comMode = false;
											paraState.clsid = null;
										} else if(paraStream != null) {
											shape = this.createObject(paraStream, this.objectKind);
										}
									} else {
										String entryPath = this.context.getParagraphState().readPath(this.context.storage, this.layoutIndex, -4);
										if(this.context.pendingEntries == null) {
											this.context.pendingEntries = new Vector<>();
										}
										this.context.pendingEntries.add(entryPath);
										this.context.pendingEntries.add(layoutObj);
										this.context.pendingEntries.add(id);
									}
								}
							} else if (paraStream != null) {
								shape = this.createObject(paraStream, this.objectKind);
								if(shape != null) {
									// Apply the hyperlink, and zero width for horizontal lines
									if (this.context.hyperLinks != null) {
										shape.setHyperLinkPointer(this.context.hyperLinkCounter - 1);
									}
									if (shape.getObjectType() == 15) {
										this.context.cellHelper.setDefaultWidth(this.attributes, 0.0F);
									}
								}
							}
						}
						this.pendingObject = false;
					} else {
						if (paraStream == null) {
							// No paragraph stream: keep the character as it is
							charBuffer.append(ctrlChar);
							break;
						}
						PictureHeader picHeader = null;
						if(this.offset < paraStream.readVarInt()) {
							picHeader = new PictureHeader(this.offset, paraStream);
						}

						if(this.context.objectFactory == null) {
							this.context.objectFactory = new SheetObjectFactory(null, null, null,
									paraStream, this.context.store, this.context.document,
									this.context.getCharLayoutState(), this.context.layoutOptions);
						}

						if(picHeader != null) {
							shape = this.context.objectFactory.createFrom(picHeader, false, -1);
							if(shape != null && this.context.hyperLinks != null) {
								shape.setHyperLinkPointer(this.context.hyperLinkCounter - 1);
							}

							if(shape != null) {
								Integer posId = null;
								if(this.context.objectIndex > 0 && this.context.objectIndex <= this.context.pieceTable.objectIds.length) {
									posId = this.context.pieceTable.objectIds[this.context.objectIndex - 1];
								}

								if(posId != null) {
									ShapeContext layoutState = this.context.getCharLayoutState();
									ISolidObject posObj = layoutState.getShape(posId);
									ISolidObject picObj = layoutState.getShape(posId + 65536);
									if(picObj != null && posObj != null && posObj.getLayoutType() == (byte) 6) {
										posObj.setLayoutType((byte) 5);
									}
								}
							}
						}

						if(this.context.objectFactory.hasScaling()) {
							float ratio = this.context.objectFactory.getScale();
							if(ratio != 0.0F) {
								float scaledWidth = 0.0F;
								if(this.context.pageWidths == null) {
									this.context.pageWidths = new float[1];
									this.context.pageWidths[0] = 415.35F;
								}

								switch(pass) {
									case 0:
										int segIdx = findSegment(relPos);
										float pageWidth;
										if(segIdx >= 0 && this.context.pageWidths.length > segIdx) {
											pageWidth = this.context.pageWidths[segIdx];
										} else {
											pageWidth = this.context.pageWidths[0];
										}

										// Subtract spacing, indent and right indent
										float spacing = this.context.cellHelper.getCharSpacing(config.cellIndex);
										if(spacing != 0.0F) {
											if(this.context.cellHelper.isSpacingInPoints(config.cellIndex)) {
												pageWidth -= (spacing * this.context.charMapper.getUnitWidth());
											} else {
												pageWidth -= spacing;
											}
										}
										float indent = this.context.cellHelper.getIndent(config.cellIndex);
										if(indent != 0.0F) {
											if(this.context.cellHelper.isIndentInPoints(config.cellIndex)) {
												pageWidth -= (indent * this.context.charMapper.getUnitWidth());
											} else {
												pageWidth -= indent;
											}
										}
										if(this.context.cellHelper.getAlign(config.cellIndex) == 2) {
											float alignMode = this.context.cellHelper.getRightIndent(config.cellIndex);
											if(alignMode != 0.0F) {
												if(this.context.cellHelper.isRightInPoints(config.cellIndex)) {
													pageWidth -= (alignMode * this.context.charMapper.getFontSizeOf(config.cellIndex));
												} else {
													pageWidth -= alignMode;
												}
											}
										}
										if(pageWidth <= 0.0F) {
											pageWidth = 415.35F;
										}
										scaledWidth = pageWidth * DlgUtility.POINT_TO_PIXEL;
										break;
									case 1:
									case 2:
									case 4:
										if(this.context.pageWidths[0] <= 0.0F) {
											this.context.pageWidths[0] = 415.35F;
										}
										scaledWidth = this.context.pageWidths[0] * DlgUtility.POINT_TO_PIXEL;
										break;
									case 3:
										scaledWidth = 64.0F * 0.75F;
										scaledWidth *= DlgUtility.POINT_TO_PIXEL;
										break;
									case 5:
										ISolidObject refObj4 = this.context.getCharLayoutState().getShape(this.context.objectIdTable.lookupRefId(this.context.objectKeyA));
										if(refObj4 != null) {
											scaledWidth = refObj4.getWidth();
										}
										break;
									case 6:
										ISolidObject refObj5 = this.context.getCharLayoutState().getShape(this.context.objectIdTableB.lookupRefId(this.context.objectKeyB));
										if(refObj5 != null) {
											scaledWidth = refObj5.getWidth();
										}
										break;
									default:
										scaledWidth = this.context.pageWidths[0];
								}

								if(shape != null) {
									shape.setSize(scaledWidth * ratio / 100.0F, shape.getHeight());
									if(config.trackColumns) {
										int colIdx = shape.getColumnNumber();
										if(this.context.columnIndexes == null) {
											this.context.columnIndexes = new IntList();
											this.context.scaleByColumn = new HashMap<>();
										}
										this.context.columnIndexes.add(colIdx);
										this.context.scaleByColumn.put(colIdx, ratio);
									}
								}
							}

							if(config.lineCount < 1 && config.pendingList != null && config.pendingList.size() < 3) {
								int objPos = this.context.objectFactory.getPosition();
								this.context.cellHelper.setRowSpan(config.cellIndex, objPos);
							}
						}

						if(shape == null) {
							if(this.objectKind == 2 || this.objectKind == 95) {
								break;
							}
						} else {
							// Shape objects are only laid out in passes 0 and 2
							if (pass != 0 && pass != 2 && shape.getObjectType() == 1) {
								return;
							}
							if(this.context.tracking) {
								int trackPos = relPos + layoutIndexOffset;
								if(trackPos >= this.context.trackStart && trackPos < this.context.trackEnd
										&& this.context.trackTexts != null
										&& this.context.cellHelper.isTracked(this.attributes)) {

									handled = true;
									if(!this.context.trackStarted) {
										this.context.trackStarted = true;
										this.context.trackStart = trackPos;
									}

									SolidContentInterface picData = shape.getDataByPointer();
									if(picData instanceof PictureObject pic) {
										String path = pic.resolveImagePath();
										this.context.trackTexts[trackPos - this.context.trackStart] = path;
									}

									int colIdx = shape.getColumnNumber();
									if(colIdx > -1) {
										((DoorsObject)shape).apply(this.context.store, 49, colIdx);
										this.context.store.setAttr(49, colIdx, null);
									}
								}
							}

							if (!handled) {
								if(layoutIndexOffset > 0) {
									this.objectKind = 0;
									this.context.pendingFlag = true;
									if(this.context.pendingObjects == null) {
										this.context.pendingObjects = new LinkedList<>();
									}
									this.context.pendingObjects.addLast(shape);
									if(shape.getGroup() == null) {
										ShapeEditor editor = (ShapeEditor)this.context.document.getObject(2);
										editor.registerShape(shape.getColumnNumber());
									}
									return;
								}

								int objColIdx = shape.getColumnNumber();
								this.context.cellHelper.setColumnIndex(this.attributes, objColIdx);

								if(shape.getGroup() == null) {
									ShapeEditor editor = (ShapeEditor)this.context.document.getObject(2);
									editor.registerShape(objColIdx);
								}
							}
						}
					}
				} catch (Exception e) {
					ObjectLayouter.logException(e);
					this.objectKind = 0;
					break;
				}

				this.objectKind = 0;
				if (!handled) {
					if(shape != null) {
						charBuffer.append('\b');
						int posId = this.context.positions.getPositionId(absPos + (long)layoutIndexOffset, true);
						shape.setPositionID(posId);
						int shapeType = shape.getObjectType();

						if(shapeType == 22 || shapeType == 21) {
							ObjectLayouter.setPositionRecursive(shape, posId);
						} else if(shapeType == 17 && shape.getDataByPointer() != null && shape.getDataByPointer() instanceof OleObject) {
							OleObject oleobj = (OleObject)shape.getDataByPointer();
							int ole_type = oleobj.getOleObjectType();
							if(ole_type == 0 || ole_type == 3) {
								try {
									String imagePath = oleobj.getMetaFile();
									if(imagePath != null && imagePath.contains("YozoChart")) {
										File file = new File(imagePath);
										if(!file.exists()) {
											break;
										}
										AppContext2 appContext = this.context.appContext;
										Object[] infos = DocumentConverter.loadDocumentWithLayout(appContext, file, false, ole_type == 3);
										int[] range = (int[]) infos[0];
										Document2 chartDoc = (Document2) infos[1];
										if(chartDoc == null) {
											break;
										}
										SpreadsheetView oTarget = chartDoc.getActiveSheet();
										if(oTarget == null) {
											break;
										}
										int column = (int)(shape.getWidth() / 72.0F);
										int row = (int)(shape.getHeight() / 19.0F);
										if(shape.getWidth() % 72.0F > 36.0F) {
											++column;
										}
										if(shape.getHeight() % 19.0F > 9.5) {
											++row;
										}
										SheetComponent sheetObject = new EmbeddedObjectEditor(appContext.getMainControl().getMainView(), row, column, 1.0f);
										SpreadsheetView target = sheetObject.getOwner().getSheetView();
										if(target == null) {
											target = (SpreadsheetView)ReflectUtil.newInstanceWithArgs("emo.spreadsheet.CellEditor2", appContext.getMainControl().getMainView());
										}
										int[] mapTable = oTarget.mapSheets(oTarget.getSheetIds(), target, oTarget.getMapOptions());
										int sheetId = -1;
										if(mapTable != null && mapTable.length > 0) {
											int src = oTarget.getActiveId();
											for(int k = 0, kits = mapTable.length; k < kits && sheetId == -1; k += 2) {
												if(mapTable[k] == src) {
													sheetId = mapTable[k + 1];
												}
											}
										}
										if(sheetId != -1) {
											sheetObject.setSheetId(sheetId);
											sheetObject.setBook(target.getDocument());
											if(range != null && range.length >= 2) {
												sheetObject.setRangeEnd(range[1]);
											}
											ISolidObject soSolidObject = ((EmbeddedObjectEditor)sheetObject).getSolidObject();
											if(soSolidObject != null) {
												soSolidObject.setStartEnd(0, 0, sheetObject.getContentWidth(false), sheetObject.getContentHeight(false));
											}
											sheetId = this.context.store.addSheet(91, sheetObject);
											this.context.cellHelper.setSpanFor(config.cellIndex, sheetId);
											this.context.cellHelper.setOffset(config.cellIndex, -48);
											charBuffer.appendRemaining();
										}
										chartDoc.dispose2();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						break;
					}
					charBuffer.append(ctrlChar);
				}
				break;
			case '\u0002':
				if(pass == 1) {
					this.context.cellHelper.setStyle(this.attributes, 2);
				} else if(pass == 4) {
					this.context.cellHelper.setStyle(this.attributes, 1);
				} else if(this.context.cellHelper.getStyle(this.attributes) == 0) {
					this.context.cellHelper.setStyle(this.attributes, 2);
				}
				this.context.cellHelper.setLevel(this.attributes, 1);
				charBuffer.append(ctrlChar);
				break;
			case '\b':
				if(this.objectKind == 2 || this.objectKind == 95 || this.objectKind == 58
						|| !this.pendingObject) {
					Integer hashId = null;
					if(pass == 0 && this.context.pieceTable.bookmarkPos != null) {
						int idx = Arrays.binarySearch(this.context.pieceTable.bookmarkPos,
								relPos + layoutIndexOffset);
						if(idx >= 0) {
							hashId = this.context.pieceTable.objectIds[idx];
							this.context.objectIndex++;
						} else if(this.context.objectIndex < this.context.objectLimit) {
							hashId = this.context.pieceTable.objectIds[this.context.objectIndex];
							this.context.objectIndex++;
						}
					} else if(pass == 2 && this.context.idByPosition != null) {
						hashId = (Integer)this.context.idByPosition.get(relPos + layoutIndexOffset);
					}

					ShapeContext layoutState = this.context.getCharLayoutState();
					if(hashId != null && layoutState.getDrawOrder() != null) {
						shape = layoutState.getShape(hashId);
						if(shape != null) {
							if(this.objectKind == 95) {
								shape.setShapeField(true);
							}

							if(layoutIndexOffset > 0) {
								this.context.pendingFlag = true;
								if(this.context.pendingObjects == null) {
									this.context.pendingObjects = new LinkedList<>();
								}
								this.context.pendingObjects.addLast(shape);
								return;
							}

							int colIdx = shape.getColumnNumber();
							if(colIdx > -1) {
								this.context.cellHelper.setColumnIndex(this.attributes, colIdx);
								charBuffer.append('\b');
								int posId = this.context.positions.getPositionId(absPos + (long)layoutIndexOffset, true);
								shape.setPositionID(posId);
								int shapeType = shape.getObjectType();
								if(shapeType == 22 || shapeType == 21) {
									ObjectLayouter.setPositionRecursive(shape, posId);
								}
							}
						}
					}
				}
				break;
			case '\u0005':
				if(this.context.clipEnabled && pass == 0
						&& this.context.clipPositions[this.context.clipIndex] == relPos) {
					this.context.clipPositions[this.context.clipIndex++] = absPos + (long)layoutIndexOffset;
					this.context.cellHelper.setFlagged(this.attributes, true);
					charBuffer.append('\u0007');
				}
				break;
			case '(':
				charBuffer.append(this.symbolMode ? this.symbolChar : '\0');
				break;
			case '\u0013':
				charBuffer.append("{");
				break;
			case '\u0014':
				charBuffer.append("|");
				break;
			case '\u0015':
				charBuffer.append("}");
				break;
			default:
				charBuffer.append(ctrlChar);
		}
	}

	private void advanceSegmentA(int relPos, long absPos) {
		this.context.cellHelper.setStyle(this.attributes, 2);
		this.context.cellHelper.setLevel(this.attributes, this.context.pieceTable.fieldFlags[this.context.fieldStartIndex] == 0 ? 2 : 1);
		this.context.pieceTable.fieldStarts[this.context.fieldStartIndex] += absPos - (long)relPos;
		++this.context.fieldStartIndex;
	}

	private void advanceSegmentB(int relPos, long absPos) {
		this.context.cellHelper.setStyle(this.attributes, 1);
		this.context.cellHelper.setLevel(this.attributes, this.context.pieceTable.fieldEndKinds[this.context.fieldEndIndex] == 0 ? 2 : 1);
		this.context.pieceTable.fieldEnds[this.context.fieldEndIndex] += absPos - (long)relPos;
		++this.context.fieldEndIndex;
	}

	private void shiftAnchorsA(int relPos, long absPos) {
		long curOffset = (long)(relPos + this.charCount);

		for(int i = 0; i < this.context.pieceTable.anchorCount; i++) {
			if (!this.context.pieceTable.anchorDoneA[i]) {
				if (this.context.pieceTable.anchorPosA[i] >= (long)relPos &&
					curOffset > this.context.pieceTable.anchorPosA[i]) {
					this.context.pieceTable.anchorDoneA[i] = true;
					this.context.pieceTable.anchorPosA[i] += absPos - (long)relPos;
				}
			}

			if (!this.context.pieceTable.anchorDoneB[i]) {
				if (this.context.pieceTable.anchorPosB[i] >= (long)relPos &&
					curOffset > this.context.pieceTable.anchorPosB[i]) {
					this.context.pieceTable.anchorDoneB[i] = true;
					this.context.pieceTable.anchorPosB[i] += absPos - (long)relPos;
				}
			}
		}
	}

	private void shiftAnchorsB(int relPos, long absPos) {
		long curOffset = (long)(relPos + this.charCount);

		for(int i = 0; i < this.context.pieceTable.anchorCountB; i++) {
			if (!this.context.pieceTable.anchorDoneC[i]) {
				if (this.context.pieceTable.anchorPosC[i] >= (long)relPos &&
					curOffset > this.context.pieceTable.anchorPosC[i]) {
					this.context.pieceTable.anchorDoneC[i] = true;
					this.context.pieceTable.anchorPosC[i] += absPos - (long)relPos;
				}
			}

			if (!this.context.pieceTable.anchorDoneD[i]) {
				if (this.context.pieceTable.anchorPosD[i] >= (long)relPos &&
					curOffset > this.context.pieceTable.anchorPosD[i]) {
					this.context.pieceTable.anchorDoneD[i] = true;
					this.context.pieceTable.anchorPosD[i] += absPos - (long)relPos;
				}
			}
		}
	}

	private void shiftMarkers(int relPos, long absPos, int state) {
		long curOffset = (long)(relPos + this.charCount);

		for(int i = 0; i < this.context.shapeCount; i++) {
			if (!this.context.shapeDoneA[i]) {
				if (this.context.shapePosA[i] >= (long)relPos &&
					curOffset > this.context.shapePosA[i]) {
					this.context.shapeRefs[i] = state;
					this.context.shapeDoneA[i] = true;
					this.context.shapePosA[i] = absPos + this.context.shapePosA[i] - (long)relPos;
				}
			}

			if (!this.context.shapeDoneB[i]) {
				if (this.context.shapePosB[i] >= (long)relPos &&
					curOffset > this.context.shapePosB[i]) {
					this.context.shapeDoneB[i] = true;
					this.context.shapePosB[i] = absPos + this.context.shapePosB[i] - (long)relPos;
				}
			}
		}
	}

	private void shiftBookmarks(int relPos, long absPos) {
		long curOffset = (long)(relPos + this.charCount);

		int bookc = this.context.bookmarkPosA.length;
		for(int i = 0; i < bookc; ++i) {
			if (!this.context.bookmarkDoneA[i]) {
				long pos = this.context.bookmarkPosA[i];
				if (pos >= (long)relPos && curOffset > pos) {
					this.context.bookmarkPosA[i] = absPos + this.context.bookmarkPosA[i] - (long)relPos;
					this.context.bookmarkDoneA[i] = true;
				}
			}

			if (!this.context.bookmarkDoneB[i]) {
				long pos = this.context.bookmarkPosB[i];
				if (pos >= (long)relPos && curOffset > pos) {
					this.context.bookmarkPosB[i] = absPos + this.context.bookmarkPosB[i] - (long)relPos;
					this.context.bookmarkDoneB[i] = true;
				}
			}
		}
	}

	private void shiftHashRefs(int relPos, long absPos) {
		long curOffset = (long)(relPos + this.charCount);

		int hashc = this.context.pieceTable.objectIds.length;
		for(int i = 0; i < hashc; ++i) {
			if (!this.context.pieceTable.bookmarkDone[i]) {
				long pos = this.context.pieceTable.bookmarkPos[i];
				if (pos > curOffset) {
					break;
				}

				if (pos >= (long) relPos && curOffset > pos) {
					long itemPos = absPos + pos - (long) relPos;
					if (this.context.bookmarkMap == null) {
						this.context.bookmarkMap = new Hashtable<>();
					}
					this.context.bookmarkMap.put(this.context.pieceTable.objectIds[i], itemPos);
					this.context.pieceTable.bookmarkDone[i] = true;
				}
			}
		}
	}

	private void shiftTextRefs(int relPos, long absPos) {
		long curOffset = (long)(relPos + this.charCount);

		int hashc = this.context.pieceTable.hyperIds.length;
		for(int i = 0; i < hashc; ++i) {
			if (!this.context.pieceTable.hyperDone[i]) {
				long pos = this.context.pieceTable.hyperPos[i];
				if (pos > curOffset) {
					break;
				}

				if (pos >= (long) relPos && curOffset > pos) {
					long itemPos = absPos + pos - (long) relPos;
					if (this.context.hyperMap == null) {
						this.context.hyperMap = new Hashtable<>();
					}
					this.context.hyperMap.put(this.context.pieceTable.hyperIds[i], itemPos);
					this.context.pieceTable.hyperDone[i] = true;
				}
			}
		}
	}

	private ISolidObject createObject(DataStream paraStream, int objectKind) throws Exception {
		TextState paraState = this.context.getParagraphState();
		if(objectKind == 87) {
			paraState.comMode = true;
		}

		String path = paraState.readPath(this.context.storage, this.layoutIndex, 4);
		String storename = paraState.getFilePath();
		ISolidObject obj = null;
		SolidContentInterface content = null;
		if(this.offset < paraStream.readVarInt()) {
			PictureHeader header = new PictureHeader(this.offset, paraStream);
			if(this.context.objectFactory == null) {
				this.context.objectFactory = new SheetObjectFactory(null, null, null,
						paraStream, this.context.store, this.context.document,
						this.context.getCharLayoutState(), this.context.layoutOptions);
			}
			obj = this.context.objectFactory.createFrom(header, true, this.layoutIndex);
		} else {
			PictureHeader header = paraState.readHeader();
			OleObject ole = new OleObject();
			ole.setStore(this.context.store);
			ole.setPicFilePath(storename, false);
			obj = new ShapeObject(this.context.store, ole, 75, null, null);
			obj.setFCReadFlag(true);
			float[] editorObjectAttr = new float[4];
			if(header != null) {
				if(header.getWidth() != 0.0F && header.getHeight() != 0.0F) {
					editorObjectAttr[2] = header.getWidth() * header.getMarginX() / 100.0F;
					editorObjectAttr[3] = header.getHeight() * header.getMarginY() / 100.0F;
				} else {
					editorObjectAttr[2] = header.getMarginX();
					editorObjectAttr[3] = header.getMarginY();
				}
				if (header.palette != null) {
					this.context.charMapper.applyPalette(header.palette, this.attributes, null);
				}
			}
			obj.setStartEnd(0.0F, 0.0F, (editorObjectAttr[2] - editorObjectAttr[0]) * DlgUtility.POINT_TO_PIXEL, (editorObjectAttr[3] - editorObjectAttr[1]) * DlgUtility.POINT_TO_PIXEL);
			obj.setLayoutType((byte)6);
			int objColumnNumber = CellLookup.allocate(this.context.store, 49);
			obj.setCoordinateState((byte)1);
			this.context.store.putObject(49, objColumnNumber, obj);
			obj.setColumnNumber(objColumnNumber);
		}

		if(obj != null) {
			content = obj.getDataByPointer();
			int type = obj.getObjectType();
			if(type == 15 || type == 27 || type == 22) {
				String entryPath = this.context.getParagraphState().readPath(this.context.storage, this.layoutIndex, -4);
				if(this.context.pendingEntries == null) {
					this.context.pendingEntries = new Vector<>();
				}
				this.context.pendingEntries.add(entryPath);
				this.context.pendingEntries.add(obj);
				this.context.pendingEntries.add(obj.getObjectID());
			} else if(content instanceof OleObject) {
				if(objectKind == 87) {
					// COM OLE: wrap the original OleObject in an OleObject2
					OleObject2 ole2 = new OleObject2(this.context.store, obj, null, null);
					ole2.setData(paraState.clsid);
					ole2.setFilePath(path);
					if(paraState.progId != null) {
						ole2.setName(paraState.progId);
					}
					ole2.setImagePath(((OleObject)content).getPicturePath());
					ole2.setFlags(2048);
					ole2.resetSize(obj.getWidth(), obj.getHeight());
					obj.setObjectType(35);
					obj.setDataByPointer(ole2);
				} else {
					OleObject ole2 = (OleObject)content;
					ole2.setMetaFilePath(path);
					if(objectKind == 87) {
						ole2.setOleCom(true);
					}
					ole2.setDisType(paraState.getDisType());
				}
			}
			// Always set the column index and register the shape
			this.context.cellHelper.setColumnIndex(this.attributes, obj.getColumnNumber());
			if(obj.getGroup() == null) {
				ShapeEditor shapeEditor = (ShapeEditor)this.context.document.getObject(2);
				shapeEditor.registerShape(obj.getColumnNumber());
			}
		}

		paraState.comMode = false;
		paraState.clsid = null;
		return obj;
	}

	protected void reset() {
		this.attributes = this.context.acquireTextBuffer();

		this.text = null;
		this.start = 0;
		this.end = 0;
		this.charCount = 0;
		this.unitCount = 0;
		this.byteMode = false;
		this.suppressed = false;
		this.symbolMode = false;
		this.symbolChar = 0;
		this.offset = 0;
		this.pendingObject = false;
		this.objectKind = 0;
		this.layoutIndex = 0;
		this.hasMarks = false;
		this.flags = 0;
	}
}
