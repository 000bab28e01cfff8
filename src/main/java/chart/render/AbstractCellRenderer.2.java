package chart.render;

import emo.chart.control.ChartControl;
import emo.chart.control.ChartControlUtil;
import emo.chart.control.ChartEditState;
import game.commonkit.AttrLookup;
import game.commonkit.ObjectFactory;
import game.commonkit.SheetUtils;
import emo.dialog.texture.TextureFactory;
import emo.doors.AttrTable;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetModel2;

import app.chart.common.ChartAttrAccess;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.TextLeaf;
import app.doc.util.ChartPartBase;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.slide.view.EditMediator;
import constants.ShapeTypeTable;
import app.text.box.caret.CaretState;
import app.text.box.model.JalsaLioData;
import app.text.box.style.StyleSettings;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;

import javax.swing.SwingUtilities;

/**
 * Paints chart cells and runs in-place text editing of a cell picked by a packed series/point
 * index.
 */
public abstract class AbstractCellRenderer extends ChartPartBase {
 
    /**
     * Packed as (series << 16) + point, with both parts zero-based; startEdit writes it only after
     * the editor has been built and placed.
     */
    private int activeIndex = -1;   // 正在编辑的单元的索引：高16位为系列索引，低16位为数据点索引
  
    private JalsaLioData activeShape;
   
    private boolean editing;
     
    protected int cellType;
   
    protected int cellStyle;
 
    protected double offset;
    
    private int[] cachedPos = new int[2];
    
    protected int extent;
    
    protected ChartControl chartControl;
    
    private int anchorX;
      
    private int baseWidth;
     
    protected boolean pending;
    
    private int baseY;
    
    private int hitPart;
  
    /**
     * Draws one cell. Line-style types (2 unless style 6, 4, and 7 unless style 2) get a line plus
     * a marker; all other types get a fill plus a border. fillPattern packs the series in its high
     * 16 bits and the point in its low 16 bits.
     */
    protected void paintCell(Graphics g, int x, int y, int w, int h, int outlineColor, int fillColor, int normalColor, 
    		int fillPattern, boolean scaleSwitch, int highlightMode, int startIndex, int count, int array, int foreColor, int drawMode,
    		boolean printerMode, float offsetX, float offsetY, float spanX, float spanY, float scaleX, float scaleY) {
    	if (this.cellType == 2 && this.cellStyle != 6 || this.cellType == 4 
    			|| this.cellType == 7 && this.cellStyle != 2) {
    		int lineCode = AttrLookup.lookupValue(this.chartControl.document, this.chartControl.chartIndex, 
    				327680, fillPattern, 30);
    		// -1 means no per-point value is stored, so the caller's outlineColor is used instead.
    		if (lineCode == -1) {
    			lineCode = outlineColor;
    		}

    		int lineWidth = AttrLookup.lookupValue(this.chartControl.document, this.chartControl.chartIndex, 
    				327680, fillPattern, 74);
    		if (lineWidth == -1) {
    			lineWidth = normalColor;
    		}

    		int lineType = AttrLookup.lookupFlag(this.chartControl.document, 
    				268435487, lineWidth, 
    				-153);
    		// With no stored value the marker size falls back to 2, which also offsets the marker
    		// from x and y below.
    		if (lineType == -1) {
    			lineType = 2;
    		}

    		boolean selected = true;
    		
			// Type 7 skips this lookup and keeps selected true, so its line can still be drawn.
			if (this.cellType != 7) {
				int filter = AttrLookup.lookupValue(this.chartControl.document, this.chartControl.chartIndex, 
	    				655360, fillPattern >> 16,
	    				-180) == 1 ? 58 : 59;

	    		selected = AttrLookup.isPresent(AttrLookup.getCode(
	    				this.chartControl.document, 
	    				this.chartControl.chartIndex, 
	    				196608, 
	    				filter, 
	    				-124), 0);
			}


    		int edge1Style = AttrLookup.lookupFlag(this.chartControl.document, 
    				268435487, lineWidth, 
    				-155);
			int edge2Style = AttrLookup.lookupFlag(this.chartControl.document, 
					268435490, lineCode, 
					-163);
    		
			int lineMode = highlightMode;
			// Only the normal (non-highlighted) pass works out a line mode from the edge styles;
			// any other highlightMode is passed through unchanged.
			if (highlightMode == SheetUtils.NO_INDEX) {
				int edgeStyle = edge1Style;
			    if (edge1Style < 1 && this.cellType == 4 
			    		&& this.cellStyle == 0) {
			    	edgeStyle = 1;
			    }
				
			    if (edge1Style < 1 && (this.cellType == 4 
			    		&& (this.cellStyle == 2 || this.cellStyle == 4) 
			    		|| this.cellType == 2 
			    		&& (this.cellStyle == 0 
			    				|| this.cellStyle == 1 
			    				|| this.cellStyle == 2))) {
			    	edge2Style = 1;
			    }

		    	// edgeStyle can differ from edge1Style only for type 4 style 0, where a missing
		    	// style is forced to 1.
		    	if (edge2Style != 1 && edgeStyle != 2) {
					lineMode = 2;
				}
			}
			
			Graphics2D b = (Graphics2D) g;
			float s = 1;
			boolean bScale = false;
			// On a platform where UIConstants.OS is not 1, a scaleSwitch pass works at 72 dpi. For
			// example, a defaultSize[0] of 96 gives s = 0.75, the Graphics is scaled by 1/0.75,
			// and coordinates are multiplied by 0.75, so the on-screen size stays the same.
			if (scaleSwitch && UIConstants.OS != 1) {
				s = 72.0F / EditorHelper.defaultSize[0];
				bScale = true;
				
			}
			boolean buscale = HmtxTable.needsScale(this.chartControl.document, lineWidth, bScale);
			float newScaleX = scaleX;
			float newScaleY = scaleY;
    		// Every scale(1/s) here is undone by scale(s) after the drawing, so the Graphics goes
    		// back to its prior transform. The two calls must stay paired.
    		if (buscale) {
                b.scale(1 / s, 1 / s);
    			newScaleX = scaleX * s;
    			newScaleY = scaleY * s;
    		}
    		
    		
    		// edge1Style below 1 draws a plain line and above 1 draws a styled segment line. A
    		// value of exactly 1 draws no line.
    		if (edge1Style < 1 
    				&& !(this.cellType == 4 && this.cellStyle == 0) && selected) {
    			// The line is horizontal along offsetY and runs from offsetX to offsetX + spanX.
    			HmtxTable.drawLine(fillPattern >> 16, g, (int) (newScaleX * offsetX), 
						(int) (newScaleY * offsetY), 
						(int) (newScaleX * (offsetX + spanX)), 
						(int) (newScaleY * offsetY), lineMode, 
						startIndex, count, array, foreColor, drawMode, this.chartControl.getScale(), 
						this.chartControl.getOriginX());
    		} else if (edge1Style > 1 && selected) {
    			HmtxTable.drawLineSegments(true, this.chartControl.document, 
    					fillPattern >> 16, lineWidth, g, 
						(int) (newScaleX * offsetX), 
						(int) (newScaleY * offsetY), 
						(int) (newScaleX * (offsetX + spanX)), 
						(int) (newScaleY * offsetY), -1.0F, -1, null, -1, 
						scaleSwitch, lineMode, startIndex, count, array, foreColor, 
                        newScaleX);
    		}
    		
    		if (buscale) {
    			b.scale(s, s);
    		}
    		
    		// The marker is drawn when the default-marker test passes or when markerTest holds.
    		// Otherwise a large marker is drawn for a styled edge2, or for type 2 style 0 when
    		// edge2Style is 0.
    		boolean markerTest = edge2Style < 1 
    				&& (this.cellType == 2 
    						&& (edge2Style == 0 && this.cellStyle < 3 
    								|| this.cellStyle >= 3) 
    						|| this.cellType == 4 
    						&& (this.cellStyle == 0 
    								|| this.cellStyle == 1 
    								|| this.cellStyle == 3 
    								|| edge2Style == 0 
    						&& (this.cellStyle == 2 
    								|| this.cellStyle == 4)) 
    						|| this.cellType == 7 
    						&& this.cellStyle == 1
    						|| this.cellType == 9);
    		if (edge2Style < 1 
    				&& !(this.cellType == 2 
    						&& (this.cellStyle == 0 
    								|| this.cellStyle == 1 
    								|| this.cellStyle == 2)) 
    				&& !(this.cellType == 4 
    				&& (this.cellStyle == 2 || this.cellStyle == 4)) 
    				&& !(this.cellType == 7 
    						&& (this.cellStyle == 0 
    								|| this.cellStyle == 2)) 
    														|| markerTest) {
    			// The marker is centred on the cell: x + w/2 - size, y + size, with size from
    			// lineType.
    			HmtxTable.drawMarker(this.chartControl.document, 
    					fillPattern >> 16, lineCode, g, 
    					x + w / 2 - lineType, 
    					y + lineType, lineType, 
    					this.chartControl.getScale(), highlightMode, startIndex, count, array, 
    					foreColor, drawMode, true);
    		} else if (edge2Style > 1 
    				|| edge2Style == 0 
    						&& this.cellType == 2 && this.cellStyle == 0) {
    			HmtxTable.drawMarkerLarge(this.chartControl.document, fillPattern 
    					>> 16, lineCode, g, 
    					x + w / 2, y, true, lineType, this.chartControl.getScale(), highlightMode, 
    					startIndex, count, array, foreColor, drawMode);
    		}
    	} else {
    		Graphics2D b = (Graphics2D) g;
			float s = 1;
			boolean bScale = false;
			// In this branch the scale comes from bScale alone; needsScale is not consulted,
			// unlike in the line branch.
			if (scaleSwitch && UIConstants.OS != 1) {
				s = 72.0F / EditorHelper.defaultSize[0];
				bScale = true;
				
			}
			float newScaleX = scaleX;
			float newScaleY = scaleY;
			if (bScale) {
				b.scale(1 / s, 1 / s);
				newScaleX = scaleX * s;
    			newScaleY = scaleY * s;
			}

    		int v1 = AttrLookup.lookupValue(this.chartControl.document, this.chartControl.chartIndex, 
    				327680, fillPattern, 68);
    		
    		int shapecode;
    		
    		// Type 5 always uses the caller's fillColor and ignores any per-point fill stored in
    		// the attribute table.
    		if (this.cellType == 5) {
    			shapecode = fillColor;
    		} else {
    			shapecode = v1 == -1 ? fillColor : v1;
    		}
    		
    		// Types 3 and 6 index their fill by the point (low 16 bits). All other types index by
    		// the series (high 16 bits).
    		if (this.cellType == 3 || this.cellType == 6) {
    			if (shapecode == -1) {
    				int idx = fillPattern & 0xffff;
    				
    				Paint fillPaint;
    				
    				if (highlightMode == SheetUtils.NO_INDEX) {
    					if (printerMode) {
    						// The default palette repeats every 19 entries. In print mode entry 0
    						// is white and entry 18 is black; on screen entry 0 is black and entry
    						// 1 is white. The remaining entries use texture patterns.
    						if (idx % 19 == 0) {
    							fillPaint = Color.WHITE;
    						} else if (idx % 19 == 18) {
    							fillPaint = Color.BLACK;
    						} else {
    							fillPaint = TextureFactory.texturePaint(ShapeTypeTable.texturePalette[idx % 19], Color.black, 
    									Color.WHITE);
    						}
    					} else {
    						if (idx % 19 == 0) {
    							fillPaint = Color.BLACK;
    						} else if (idx % 19 == 1) {
    							fillPaint = Color.WHITE;
    						} else {
    							fillPaint = TextureFactory.texturePaint(ShapeTypeTable.textureMask[idx % 19], Color.black, 
        								Color.WHITE);
    						}
    					}
    				} else {
    					// When not highlighted, type 6 falls back to the series index and type 3
    					// falls back to entry 0.
    					if (this.cellType == 6) {
    						idx = isHighlighted() ? idx : fillPattern >> 16;
    					} else {
    						idx = isHighlighted() ? idx : 0;
    					}
    					fillPaint = HeadTable.createPaint(drawMode, 
    		                    (Color) HmtxTable.getColorAt(idx, startIndex, count, array, foreColor), 
    		                    new Rectangle((int) (newScaleX * offsetX), 
    		                    		(int) (newScaleY * offsetY), 
    		                    		(int) (newScaleX * spanX), 
    		                    		(int) (newScaleY * spanY)), printerMode, this.cellType == 1);
    		            
    				}

    				HmtxTable.fillRect(idx, g, newScaleX * offsetX, newScaleY * offsetY,
						newScaleX * spanX, newScaleY * spanY, -1, fillPaint, highlightMode);
    			} else {
    				HmtxTable.drawPattern(this.chartControl.document, fillPattern & 0xffff, shapecode, g, 
    						newScaleX * offsetX, newScaleY * offsetY, 
    						newScaleX * spanX, newScaleY * spanY, 
    						-1, scaleSwitch, highlightMode, 
    						printerMode, false, this.cellType == 10 || this.cellType == 11,
    						startIndex, count, array, foreColor, null);
    			}
    		} else {
    			if (this.cellType == 8) {
    			
    				// HmtxTable.ellipse is a shared instance that is reset with setFrame before
    				// each use, so it must not be held across calls.
    				Ellipse2D el = HmtxTable.ellipse;
    				el.setFrame(newScaleX * offsetX, newScaleY * offsetY, 
    						newScaleX * spanX, newScaleY * spanY);
    				if (shapecode == -1) {
    					HmtxTable.drawEllipse(fillPattern >> 16, g, el, 
    							highlightMode, startIndex, count, array, foreColor, drawMode, scaleSwitch);
    				} else {
    					HmtxTable.drawShapeFill(this.chartControl.document, fillPattern >> 16, 
    							shapecode, g, el, null, null, -1, scaleSwitch, 
    							highlightMode, startIndex, count, array, foreColor);
    				}
    			} else if (shapecode == -1) {
    				Paint fillPaint;
    				int tmp = fillPattern >> 16;
					if (highlightMode == SheetUtils.NO_INDEX) {

    					if (printerMode) {
    						if (tmp % 19 == 0) {
    							fillPaint = Color.WHITE;
    						} else if (tmp % 19 == 18) {
                                fillPaint = Color.BLACK;
                            } else {
                                fillPaint = TextureFactory.texturePaint(ShapeTypeTable.texturePalette[tmp % 19], Color.black, 
										Color.WHITE);
                            }
    					} else {
                            if (tmp % 19 == 0) {
								fillPaint = Color.BLACK;
    						} else if (tmp % 19 == 1) {
                                fillPaint = Color.WHITE;
    						} else {
    							fillPaint = TextureFactory.texturePaint(ShapeTypeTable.textureMask[tmp % 19], Color.black, 
        								Color.WHITE);
    						}
    					}
					} else {
	                    fillPaint = HeadTable.createPaint(drawMode, 
	                    		(Color) HmtxTable.getColorAt(isHighlighted() ? 
	                    				(fillPattern & 0xffff) > 0 
	                    					? (fillPattern & 0xffff) 
	                    							: 0 : tmp,
	                    						startIndex, count, array, foreColor), 
	                    						new Rectangle((int) (newScaleX * offsetX), 
	                    								(int) (newScaleY * offsetY), 
	                    								(int) (newScaleX * spanX), 
	                    								(int) (newScaleY * spanY)), 
	                    								printerMode, this.cellType == 1);
                    }
					HmtxTable.fillRect(fillPattern >> 16, g, newScaleX * offsetX, 
							newScaleY * offsetY, 
							newScaleX * spanX, newScaleY * spanY, -1, fillPaint, highlightMode);
    			
    			} else {
					HmtxTable.drawPattern(this.chartControl.document, fillPattern >> 16, 
							shapecode, g, newScaleX * offsetX, newScaleY * offsetY, 
							newScaleX * spanX, newScaleY * spanY, -1, scaleSwitch, 
							highlightMode, printerMode, false, this.cellType == 10 || this.cellType == 11,
							startIndex, count, array, 
							foreColor, null);
    			
				}
    			
    		}
    		
    		if (bScale) {
    			b.scale(s, s);
    			
    		}
    		
    		
    		int v2 = AttrLookup.lookupValue(this.chartControl.document, this.chartControl.chartIndex, 
    				327680, fillPattern, 74);
    		int lineCode;
    		
    		// As with the fill, type 5 ignores any stored border value and uses normalColor.
    		if (this.cellType == 5) {
    			lineCode = normalColor;
    		} else {
    			lineCode = v2 == -1 ? normalColor : v2;
    		}
    		
    		int lineType = AttrLookup.lookupFlag(this.chartControl.document, 
    				268435487, lineCode, 
    				-155);
    		
    		// Below 1 means a plain 1-pixel border. It is drawn at unscaled coordinates because
    		// the 72-dpi scale has already been removed. Above 1 means a styled border; exactly 1
    		// means no border.
    		if (lineType < 1) {
    			Color color = HeadTable.createBorderColor(drawMode, 
                        HmtxTable.getColorAt(fillPattern >> 16, startIndex, 
                        		count, array, foreColor), printerMode);
    			// A null colour from createBorderColor skips the border altogether.
    			if (color != null) {
    				if (this.cellType == 8) {
    					Ellipse2D el = HmtxTable.ellipse;
						el.setFrame(scaleX * offsetX, scaleY * offsetY, 
								scaleX * spanX, scaleY * spanY);
    					HmtxTable.drawEllipseStroke(g, el, this.chartControl.getScale(), 
                                highlightMode, drawMode, color, 1, 0);
    				} else {
    					HmtxTable.strokeRect(true, g, scaleX * offsetX, 
                                scaleY * offsetY, 
                                scaleX * spanX, scaleY * spanY, scaleSwitch, 
                                this.chartControl.getScale(), highlightMode, color, 1.0F, 0);
    				}
    			}
			} else if (lineType > 1) {
    			boolean mScale = HmtxTable.needsScale(this.chartControl.document, lineCode, bScale);
    			float newScaleX2 = scaleX;
     			float newScaleY2 = scaleY;
    			if (mScale) {
    				b.scale(1 / s, 1 / s);
    				newScaleX2 = scaleX * s;
     				newScaleY2 = scaleY * s;
    			}
    			
				if (this.cellType == 8) {
					Ellipse2D el = HmtxTable.ellipse;
    				el.setFrame(newScaleX2 * offsetX, 
    						newScaleY2 * offsetY, 
    						newScaleX2 * spanX, newScaleY2 * spanY);
    				HmtxTable.drawEllipseFill(this.chartControl.document, 
    						lineCode, g, el, scaleSwitch, 
                            highlightMode, newScaleX2);
    			} else {
    				HmtxTable.drawFill(true, this.chartControl.document, 
							-8, lineCode, g, 
                            newScaleX2 * offsetX, 
                            newScaleY2 * offsetY, 
                            newScaleX2 * spanX, newScaleY2 * spanY, 
                            -1.0F, -1, null, -1, scaleSwitch, highlightMode, newScaleX2);
    			}
    			
    			if (mScale) {
    				b.scale(s, s);
    			}
    		}
    	}
    }
  
    /**
     * Collects the editor view's cell-format attributes selected by flags into a new set.
     */
    protected AttributeSet2 createBinding(TextEditor comp, 
    		int flags) {
		CellFormat p = comp.getView().getCellFormat();
		AttributeSet2 attris = new AttributeSet2();
		p.collectAttributes(attris, flags);
		return attris;
	}
 
    /**
     * Looks up a point-level value (key 26) and falls back to the series-level value when the
     * point has none. Negative indices give -1.
     */
    protected int findIndex(int seriesNo, int pointNo) {

    	if (seriesNo < 0 || pointNo < 0) {
    		return -1;
    	}
    	
    	int idx = AttrLookup.lookupValue(this.chartControl.document, 
    			this.chartControl.chartIndex, 
    			327680, pointNo, 
    			26);
    	if (idx == -1) {
            idx = AttrLookup.lookupValue(this.chartControl.document, 
                    this.chartControl.chartIndex, 
                    655360, seriesNo, 
                    26);
        }
		
        return idx;
    }
    
  
    /**
     * idx is one-based in each half: for example 0x00020003 is series 1, point 2. A zero half
     * makes that part -1 and nothing is edited.
     */
    public void startEdit(MouseEvent e, int idx) {
    	int seriesNo = (idx >> 16) - 1;
		int pointNo = (idx & 0xffff) - 1;
		int pos = (seriesNo << 16) + pointNo;
		if (seriesNo == -1 || pointNo == -1) {
			return;
		}
		
		// Any exception leaves the edit abandoned without being reported; editing may already be
		// true at that point.
		try {
            // Resets the drag/hit state left over from a previous edit.
            this.anchorX = 0;
            this.baseWidth = -1;
            this.baseY = -1;
            this.hitPart = 0;
			
			int i = this.indexOfSeries(seriesNo);

			this.editing = true;

			Rectangle fr = getEditorBounds(idx);
    		
    		AttrTable value = ChartAttrAccess.findDoorObject(
    				this.chartControl.document, this.chartControl.chartIndex, 
    				327680, pos);
			
			// When no stored text exists, a text leaf is built from the formatted cell value. A
			// null format means the cell cannot be edited.
			if (value == null) {
				String txt1 = formatCell(i, pointNo);
				if (txt1 == null) {
					return;
				}

				value = new TextLeaf(
    					AttrLookup.getTextTable(this.chartControl.document), txt1.toCharArray(), 
                        this.chartControl.document);
			}

			ObjectMediatorHub chart = null;
			if (this.chartControl.isDrawingLayer()) {
				chart = this.chartControl.getSurface().getMediatorHub();
			}
			activeShape = (JalsaLioData) ObjectFactory.newInstanceWithArgs("g.a9.c.ah",
               		 this.chartControl.document, 19);
  			TextEditor editor = activeShape.getEditor();

 			int width = this.chartControl.getWidthPixels()/5;
			int height = this.chartControl.getHeightPixels()/2;
			float scale = this.chartControl.getScale();
 				
			// Type 4325376 is a text leaf that is bound to its cell format. Any other stored
			// object has its content copied as text.
			if (value == null || value.getDoorsObjectType() != 4325376) {
 				if (value != null) {
					activeShape.setText(((JalsaLioData) value).getContent(), 
                            width, height, 0.0);
				}
			} else {
 				TextLeaf entry = (TextLeaf) value;
 				entry.bindCell(this.getCellFormatIndex(pos, -1, true), 
                        this.chartControl.document);
 				activeShape.attachLeaf(entry,width, height, 0.0);
 			}

			if ((StyleSettings) activeShape.getStyle() != null) {
    			((StyleSettings) activeShape.getStyle()).setRotation(0.0);
    		}
				
			if (isVerticalText(pos)) {
				activeShape.setEditorBinding(createBinding(editor, 1));
			} else {
				activeShape.setMode(0);
			}

			activeShape.setLabelLayout(createLabelLayout(editor, pos));
  			if (value != null && value.getDoorsObjectType() == 3670016) {
  				activeShape.setAlign(width, height);
  			}
				
  			// The editor is placed at the cell's bounds plus the control insets; the x position
  			// also gets an extra 6.
  			activeShape.beginEdit(this.chartControl, 
					fr.x + this.chartControl.getAuxHandles().getLeftInset() + 6, 
					fr.y + this.chartControl.getAuxHandles().getTopInset(), fr.width, fr.height, 0.0, 
					scale);
  			// The starting click is forwarded in editor coordinates so the caret lands where the
  			// user clicked.
  			if (e != null) {
  				final MouseEvent mouseEvent = SwingUtilities.convertMouseEvent(this.chartControl, e, editor);
				editor.dispatchEvent(mouseEvent);
  			}
  			editor.setBackground(ChartControlUtil.getCellColor(this.chartControl.document, getTitleFontSize(pos)));
 			// On a drawing layer the hub receives the editor. Otherwise the editor takes the caret
 			// state of the selected edit mediator.
 			if (chart != null) {
				chart.invoke(35, editor);
			} else {
				IShapeMediator mediator = this.chartControl.getSurface().getSelectedShape();
				if (mediator instanceof EditMediator) {
					CaretState state = ((EditMediator) mediator).getCaretState();
					editor.setCaretState(state);
					editor.getView().setCaretState(state);
				}
			}

			updateEditorPosition(null);
			// Set only after the editor is fully placed, so an early return or exception leaves
			// the previous index unchanged.
			this.activeIndex = ( seriesNo << 16) + pointNo;
 			this.chartControl.getSurface().getToolbar().update();
			this.chartControl.repaint();

			boolean isNormal = false;

			// Format-bar items are reset only on a drawing layer with nothing selected, no sheet
			// being edited, and the chart unlocked.
			if (chart != null && ((IShapeMediator)chart.invoke(21, null)).getSelectedObjects() == null
					&& (chart.invoke(11, null) == null 
							|| !((SheetModel2) chart.invoke(11, null)).isEditing()) && !this.chartControl.isLocked()) {
				isNormal = true;
			}

			if (isNormal) {
				ChartEditState.resetState(this.chartControl.getSurface());

				// -9 and state 8 clear these format-bar items while the cell is being edited.
				this.chartControl.getSurface().getFormatBar().setItemValue(20, -9);
				this.chartControl.getSurface().getFormatBar().setItemValue(21, -9);
				this.chartControl.getSurface().getFormatBar().setItemValue(22, -9);
				this.chartControl.getSurface().getFormatBar().setItemState(162, 8);
				this.chartControl.getSurface().getFormatBar().setItemState(169, 8);
				this.chartControl.getSurface().getFormatBar().setItemState(286, 8);
				this.chartControl.getSurface().getFormatBar().setItemState(285, 8);
				ChartControlUtil.refresh(this.chartControl.getSurface());
			} else {
				this.chartControl.getSurface().getToolbar().update(4);
			}
 
        } catch (Exception e1) {

        }
    }

    
    /**
     * Selecting a cell commits any pending edit for it.
     */
    public void select(int pos) {
        commitEdit(pos, true);
    }
    
}
