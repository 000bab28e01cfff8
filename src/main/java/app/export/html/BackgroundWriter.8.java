package app.export.html;

import app.chart.style.ChartElement;
import app.chart.data.ChartObject;
import app.doc.menu.AnimationUtil;
import animation.effect.AnimationEffect;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.SheetModel;
import app.editor.input.TextContent;
import app.drawing.reader.ObjectLayouter;
import app.export.format.BitFlags;
import app.hyperlink.dialog.BorderState;
import app.settings.DocumentPropertyUtils;
import app.shape.connector.ElbowConnector;
import app.shape.line.CurveLine;
import app.shape.ShapeUtil;
import game.commonkit.CommonKit;
import game.commonkit.DlgUtility;
import emo.doors.DoorData;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IFormula;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.system.AppContext2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import org.milato.Element;
import org.milato.QName;

// Builds a shape's element tree during export: shape attributes, fill, stroke,
// text box, and client data for spreadsheet objects.
public class BackgroundWriter {

	// unit appended to callout lengths
	private String unit = "pt";

	private ExportSupport support;

	private SheetModel2 sheet;

	protected int exportFormat = 1026;

	protected ExportContext namespace;
	protected HashMap styleMap;
	private PresentationExporter drawing;

	private SheetWriter commentAlignment;

	private PageUpdateTask chartHolder;

	private int exportMode = 0;

	private int positionX;

	private int positionY;

	private boolean cacheEnabled = false;

	private Vector pathList;

	private ISolidObject currentObject;

	/**
	 * Adds the child elements for currentObject under main in a fixed order. Most optional
	 * children are added first and removed again when their writer throws or reports nothing to
	 * write, so a failed part does not leave a half-built element behind. Mode 1 ends with Excel
	 * ClientData and mode 2 with w10 wrapping; every other mode gets placeholders, actions,
	 * animation and media.
	 */
	private void writeShape(AppContext2 context, Element parent, Element main, int fmt, boolean chartOle) {

		int v;

		int objectType = currentObject.getObjectType();

		Element nd = null;

		// write callout
		if (ShapeUtil.checkShapeTypeFlags(currentObject.getShapeType(), false, false)) {

			nd = main.addElement(new QName("CALLOUT", namespace.vmlNs));
			try {
				// writeCalloutAttributes casts the shape to ElbowConnector; any exception it
				// throws removes the callout element.
				writeCalloutAttributes( nd);
			} catch(Exception iee) {
				main.remove(nd);
				ObjectLayouter.logException(iee);
			}
		}

		if ( objectType == 1 ||
			 objectType == 7 ||
			 objectType == 18 ||
			 objectType == 2 ||
			 objectType == 10 ) {

			// write three dimension
			nd = main.addElement(new QName("EXTRUSION", namespace.vmlNs));
			try {
				// When the writer reports nothing to write, the extrusion element is removed.
				if (!writeThreeDAttributes(nd)) {
					main.remove(nd);
				}
			} catch(Exception iee) {
				ObjectLayouter.logException(iee);
			}
		}

		// write the fill
		nd = main.addElement(new QName("FILL", namespace.officeNs));
		try {
			// A free table keeps the fill element without calling writeFillAttributes. When no
			// fill is written, modes other than 1 and 2 keep the element only as a mouse-click
			// target for placeholder types 19 to 24. Mode 2 keeps it only for object type 21, and
			// all other cases drop it.
			if (currentObject.isPGFreeTable() || writeFillAttributes( nd, currentObject.getCellObjectSheet().getBook().getAttrTable(),
						currentObject.getFillAttRow(), currentObject.getFillAttLib())) {
				// done!

			} else if(exportMode != 1 && exportMode != 2){
				v = currentObject.getPlaceHolderType();
				if(v == 19 || v == 20 ||
						v == 22 || v == 21 ||
						v == 24 || v == 23 ){
					nd.addAttribute(new QName("detectmouseclick", namespace.vmlNs), "t");
				}else
					main.remove(nd);
			}else if(exportMode == 2 && currentObject.getObjectType() == 21){
				nd.addAttribute(new QName("detectmouseclick", namespace.vmlNs), "t");
			}else {
				main.remove(nd);
			}
		} catch(Exception iee) {
			main.remove(nd);
			ObjectLayouter.logException(iee);
		}

		cacheEnabled = false;
		// These kinds are always written as an image. Charts (type 3) in mode 1 take this path
		// only when charts are turned off; otherwise they are written below as a WebChart inside
		// ClientData.
		if ( objectType == 0 ||
			 objectType == 17 ||
			 objectType == 5 ||
			 objectType == 6 ||
			 objectType == 12 ||
			 objectType == 16 ||
			 (objectType == 11 && fmt == 75) ||
			 objectType == 8 ||
			 (drawing != null && drawing.isAnimatedText( currentObject)) ||
			 objectType == 31 ||
			 objectType == 32 ||
			 objectType == 9 ||
			 objectType == 24 ||
			 objectType == 35 ||
			 ObjectLayouter.getObjectKind( currentObject) != -1 ||
			 currentObject.isPGFreeTable() ||
			 (exportMode == 1 && objectType == 3
					 && namespace.noCharts) ) {
			// write as image!
			nd = main.addElement(new QName("imagedata", namespace.officeNs));
			try {
				addImageAttributes( nd);
			} catch(Exception iee) {
				main.remove(nd);
				ObjectLayouter.logException(iee);
			}
		} else if ((objectType == 13 ||
					objectType == 14 ||
					(exportMode != 1 && objectType == 3)) && fmt == 75 ) {
			nd = main.addElement(new QName("imagedata", namespace.officeNs));
			try {
				addImageAttributes( nd);
			} catch(Exception iee) {
				main.remove(nd);
				ObjectLayouter.logException(iee);
			}
		}

		// write the aspect ratio lock
		if (currentObject.getLockRatio() == 1) {
			nd = main.addElement(new QName("LOCK", namespace.vmlNs));
			try {
				nd.addAttribute("aspectratio", "t");
			} catch(Exception iee) {
				main.remove(nd);
				ObjectLayouter.logException(iee);
			}
		}

          // Ink only needs to be set on lines
          if (objectType == 1 && currentObject.getShapeType() == 0)
          {
                  // Only CurveLine shapes are expected here, and the casts are not guarded. Line
                  // type 3 gets neither the path element nor ink.
                  if (((CurveLine)currentObject.getShapeByPointer()).getLineType() != 3) {

                          nd = main.addElement(new QName("PATH", namespace.officeNs));
                          try {
                                  addArrowOkAttribute( nd);
                          } catch(Exception iee) {
                                  main.remove(nd);
                                  ObjectLayouter.logException(iee);
                          }

                          if (((CurveLine)currentObject.getShapeByPointer()).isFreehand()) {
                                  // Add the <v:ink /> element
                                  nd = main.addElement(new QName("INK", namespace.vmlNs));
                                  // Add the annotation="t" attribute to the <v:ink>
                                  nd.addAttribute("annotation", "t");
                          }
                  }
          }
          else if(objectType == 1 && currentObject.getShapeType() == 100)
          {
                  //BEZIER (B.1)
                  IBaseShape shape = currentObject.getShapeByPointer();

                  // coordsize and coordorigin are written as "a,b", e.g. width 21600 and height
                  // 21600 give "21600,21600". The path attribute is left out when the shape has
                  // none.
                  StringBuffer buffer = new StringBuffer();
                  buffer.append(shape.getCoordWidth()).append(",").append(shape.getCoordHeight()); //$NON-NLS-1$
                  main.addAttribute("coordsize", buffer.toString()); //$NON-NLS-1$

                  buffer.setLength(0);
                  buffer.append(shape.getOriginX()).append(",").append(shape.getOriginY()); //$NON-NLS-1$
                  main.addAttribute("coordorigin", buffer.toString()); //$NON-NLS-1$
                  String strPath = shape.getPath();
                  if(strPath != null)
                  {
                      main.addAttribute("path", strPath); //$NON-NLS-1$
                  }
          }
          else if(exportMode == 7 && this.currentObject != null &&
        		  this.currentObject.getPlaceHolderType() == 4)
          {
        	  nd = main.addElement(new QName("PATH", namespace.officeNs));
              nd.addAttribute("gradientshapeok", "t"); //$NON-NLS-1$
              nd.addAttribute("fillok", "f"); //$NON-NLS-1$
              nd.addAttribute(new QName("connecttype", namespace.vmlNs), "rect");
          }

          // write shadow
        nd = main.addElement(new QName("SHADOW", namespace.officeNs));
		try {
			if (!writeShadow( nd)) {
				main.remove(nd);
			}
		} catch(Exception iee) {
			main.remove(nd);
			ObjectLayouter.logException(iee);
		}

		// write the stroke
        nd = main.addElement(new QName("stroke", namespace.officeNs));

    	// The stroke element is always added. Renderable objects, objects with a known kind and
    	// free tables get on="f"; the rest get a full line, and the element is dropped if
    	// writeLine throws.
    	if (!ObjectLayouter.isRenderable( currentObject) && ObjectLayouter.getObjectKind( currentObject) == -1 &&
    		!currentObject.isPGFreeTable()) {

    		// write the border and fill
    		if(currentObject.getLayoutType() == 6	&&
    			 (objectType == 0
    			|| objectType == 17)){

    			// This call sits outside the try, so an exception from writeBorders leaves
    			// writeShape.
    			writeBorders(main, currentObject);
    		}

			try {
				writeLine( nd);
			} catch(Exception iee) {
				main.remove(nd);
				ObjectLayouter.logException(iee);
			}

    	} else {
    		// stroke turned off
    		nd.addAttribute("on", "f");
    	}

		// write the text attributes
		if (currentObject.getDataByPointer()!= null && currentObject.getDataByPointer().getContentType() == 7 &&
			currentObject.getTextAttLib() > 0 && !currentObject.isPGFreeTable()) {

			nd = main.addElement(new QName("textbox", namespace.officeNs));
			try {
				writeTextBox( context, main, nd);
			} catch(Exception iee) {

				main.remove(nd);
				ObjectLayouter.logException(iee);
			}
		}

		if (objectType == 1 && currentObject.getShapeType() == 100) {

			IBaseShape shape = currentObject.getShapeByPointer();

			writeHandles(shape, main);

			ArrayList formulas = shape.getFormula();


			if (formulas!=null && formulas.size() > 0) {

				// write the formulas
				nd = main.addElement(new QName("FORMULAS", namespace.officeNs));
				int size = formulas.size();
				String str = null;
				for(int i =0; i < size; i++){

					IFormula formula = (IFormula)formulas.get(i);
					str = formula.getFormula();

					if (str!=null) {

						// Each formula with non-null text becomes one F element; null formulas are
						// skipped without leaving a gap.
						nd.addElement(new QName("F", namespace.officeNs)).addAttribute("eqn", str);

					}

				}

			}

			if (shape.isLimo()) {

				nd = main.addElement(new QName( "PATH", namespace.officeNs));

				nd.addAttribute("limo", "500,500");

			}
		}

		// write word art

		if (objectType == 2) {

			nd = main.addElement(new QName("TEXTPATH", namespace.officeNs));
			try {
				if (!writeWordArt( nd)) {
					main.remove(nd);
				}
			} catch(Exception iee) {
				main.remove(nd);
				ObjectLayouter.logException(iee);
			}
		}

		// Type 17 OLE objects go under parent, not main. In modes 1 and 2 they go inside an "[if
		// gte mso 9]" conditional block, and in all other modes they go directly into parent.
		Element mainElement = null;
		if (objectType == 17) {

			if (exportMode == 2) {
				mainElement = parent.addIFElement("[if gte mso 9]", (short) 15);
			} else if (exportMode == 1) {
				mainElement = parent.addIFElement("[if gte mso 9]", (short) 15);
			} else {
				mainElement = parent;
			}


			// write the OLE object
			nd = mainElement.addElement(new QName("OLEObject", namespace.vmlNs));
			try
			{
				writeOleObject( context, nd);
			}catch(Exception iee) {

				mainElement.remove(nd);
				ObjectLayouter.logException(iee);
			}

		}

		if(exportMode != 1 && exportMode != 2) {

			// write placeholder information
			v = currentObject.getPlaceHolderType();
			// Placeholder types 1 to 35 lock text editing and record the placeholder type.
			if (v > 0 && v < 36) {

				// a placeholder, so lock
				nd = main.addElement(new QName( "LOCK", namespace.vmlNs));

				try {
					nd.addAttribute(new QName( "ext", namespace.officeNs), "edit");
					nd.addAttribute("text", "f");
				} catch(Exception iee) {
					main.remove(nd);
					ObjectLayouter.logException(iee);
				}

				// as well as placeholder
				nd = main.addElement(new QName( "PLACEHOLDER", namespace.wordNs));

				try {
					 writeShapeType( nd, v, currentObject);
				} catch(Exception iee) {
					main.remove(nd);
					ObjectLayouter.logException(iee);
				}
			}

			// write any custom action information
			v = currentObject.getActionClickPointer();
			// Integer.MAX_VALUE or a negative pointer means none. A click action takes precedence,
			// and the hyperlink is looked at only when there is no click action; it is then turned
			// into an action before writing. The third argument is 0 for click and 1 for the move
			// action.
			if ( v != Integer.MAX_VALUE && v >= 0) {
				try {
					ChartElement action = (ChartElement)drawing.dataStore.getTableObject(29, v);
					if (action!=null) {

						drawing.writeHyperlink( main, main, 0, action, action.getPalette());

					}
				} catch(Exception iee) {
					ObjectLayouter.logException(iee);
				}
			} else {
				// if no custom action then see if there is a hyperlink
				v = currentObject.getHyperLinkPointer();
				if (v != Integer.MAX_VALUE && v >= 0) {
					// convert into a action and process
					try {
						BorderState hyperlink = (BorderState)drawing.dataStore.getTableObject(30, v);
						if (hyperlink!=null) {

							drawing.writeHyperlink( main, main, 0,
												   AnimationUtil.createActionFromLink(drawing.dataStore, hyperlink),
												   hyperlink);
						}
					} catch(Exception iee) {
						ObjectLayouter.logException(iee);
					}
				}
			}

			v = currentObject.getActionMovePointer();
			if (v != Integer.MAX_VALUE && v >= 0) {
				try {
					ChartElement action = (ChartElement)drawing.dataStore.getTableObject(29, v);
					if (action!=null) {
						drawing.writeHyperlink( main, main, 1, action, action.getPalette());
					}
				} catch(Exception iee) {
					ObjectLayouter.logException(iee);
				}
			}

			// Animations are looked up by object ID in the map built by indexComments.
			if (drawing!= null && drawing.attributeMap!=null && (drawing.attributeMap.get(currentObject.getObjectID())!=null)) {
				writeAnimation( main, (AnimationEffect)drawing.attributeMap.get(currentObject.getObjectID()));
			}


			// and element for movie
			if (objectType == 5 || objectType == 6 ||
					objectType == 12) {

				nd = main.addElement(new QName("MEDIA", namespace.wordNs));
				try
				{
					writeMediaClip( nd);
				}catch(Exception iee) {

					main.remove(nd);
					ObjectLayouter.logException(iee);
				}
			}

		}else if (exportMode == 2 && !chartOle) {
			// write text wrapping

				writeTextWrap( main, currentObject);

				// The anchor is locked when the object asks for it, or for rotated type 0 or 1
				// shapes with layout type 6.
				if(currentObject.isAnchorLock() ||
						(currentObject.getLayoutType() == 6 && (objectType == 0
								|| objectType == 1) &&
								   currentObject.getRotateAngle() != 0)) {
					// lock anchor
					nd = main.addElement(new QName("anchorlock", namespace.w10Ns));

				}
		} else if (exportMode == 1) {
				// Removed at the end if it gained no child elements; the ObjectType attribute
				// alone does not keep it.
				Element ele = main.addElement(new QName("ClientData", namespace.excelNs));

				int anchorType = currentObject.getCellPosition();


				if (objectType == 10)
				{
				    // ADD "ObjectType" with value of "Note" attribute to ClientData element
				    ele.addAttribute("ObjectType", "Note");
					// Anchor type 1 sizes with cells, type 2 both moves and sizes with cells, and
					// any other value adds neither.
					if ( anchorType == 1 )
					{
						 ele.addElement(new QName("SizeWithCells", namespace.excelNs));
					}
					else if ( anchorType == 2 )
					{
						ele.addElement(new QName("MoveWithCells", namespace.excelNs));

						ele.addElement(new QName("SizeWithCells", namespace.excelNs));
					}
					String string = "False";
					ele.addElement(new QName("AutoFill", namespace.excelNs)).addText(string);

					//文本对齐
					int row;
					int column;

					// Alignment comes from commentAlignment when set, otherwise from chartHolder,
					// so one of the two must be non-null. For notes, a value of 0 writes no
					// alignment element.
					if (commentAlignment != null) {
						row = commentAlignment.getCurrentRow();
						column = commentAlignment.getCurrentColumn();
					} else {
						row = chartHolder.getHorizontalAlign();
						column = chartHolder.getVerticalAlign();
					}


					if(row != 0){
						ele.addElement(new QName("TextHAlign", namespace.excelNs)).addText(BitFlags.lookupName(OfficeConstants.horizontalAlignments, row));
					}
					if(column != 0){
						ele.addElement(new QName("TextVAlign", namespace.excelNs)).addText(BitFlags.lookupName(OfficeConstants.verticalAlignments, column));
					}
					ele.addElement(new QName("Row", namespace.excelNs)).addText(Integer.toString(currentObject.getCommentRow()));
					ele.addElement(new QName("Column", namespace.excelNs)).addText(Integer.toString(currentObject.getCommentColumn()));

					//加上author
					String author  = DocumentPropertyUtils.getAuthor(sheet.getBook());
					// Author is left out when it is null or empty.
					if(author != null && author.length() != 0)
					{
						ele.addElement(new QName("Author", namespace.excelNs)).addText(author);
					}

					//把可见性加上去
					if(currentObject.getCommentVisible() == 1)
					{
						ele.addElement(new QName("Visible", namespace.excelNs));
					}
				}
				else if (currentObject.getDataByPointer() instanceof TextContent) {

					if (currentObject.getShapeType() == 202) {

						ele.addAttribute("ObjectType", "Text");

					} else {

						ele.addAttribute("ObjectType", "Shape");

					}

					if ( anchorType == 1 ) {
							ele.addElement(new QName("SizeWithCells", namespace.excelNs));
							}
					else if ( anchorType == 2 ) {
						ele.addElement(new QName("MoveWithCells", namespace.excelNs));

						ele.addElement(new QName("SizeWithCells", namespace.excelNs));
					}

					//文本对齐
					String row;
					String column;

					row = BitFlags.lookupName(OfficeConstants.horizontalAlignments, commentAlignment !=  null ? commentAlignment.getCurrentRow() :  chartHolder.getHorizontalAlign());
					column = BitFlags.lookupName(OfficeConstants.verticalAlignments, commentAlignment !=  null ? commentAlignment.getCurrentColumn() : chartHolder.getVerticalAlign());

					// For text shapes, an alignment with no name in the table falls back to the
					// table's first entry, so both elements are always written.
					ele.addElement(new QName("TextHAlign", namespace.excelNs)).addText(row == null ? OfficeConstants.horizontalAlignments[0] : row);
					ele.addElement(new QName("TextVAlign", namespace.excelNs)).addText(column == null ? OfficeConstants.verticalAlignments[0] : column);


				} else if (objectType == 3 && !namespace.noCharts && commentAlignment != null) {
					//Excel图表导出
					ele.addAttribute("ObjectType", "Chart");
					DoorData doors = sheet.getDoorData();

					int mode = ((ChartObject)currentObject.getDataByPointer()).getMode();

					AttrOps writer = new AttrOps( doors, mode, this, commentAlignment);

					float ratio = 1;

						// get width, and height
						float w = currentObject.getWidth();
						float h = currentObject.getHeight();

						// and dimensions
						int dimWidth = CommonKit.getAttributeValue( doors, mode, 196608, 16197);
						int dimHeight = CommonKit.getAttributeValue( doors, mode, 196608, 16198);

						// something to use
						if (dimWidth > 0 && dimHeight > 0	&&
							dimWidth != Integer.MAX_VALUE && dimHeight != Integer.MAX_VALUE&&
							w > 0 && h > 0	) {

							// determine ratio
							float rw = (( w / DlgUtility.POINT_TO_PIXEL) / dimWidth);
							float rh = ( ( h / DlgUtility.POINT_TO_PIXEL) / dimHeight);
							ratio = (rw < rh ? rw : rh);
						}

					writer.writeChart( ele.addElement(new QName("WebChart", namespace.excelNs)), 0, ratio);
				}
				else if(objectType == 17){
					ele.addAttribute("ObjectType", "Pict");

					if ( anchorType == 1 ) {
						ele.addElement(new QName("SizeWithCells", namespace.excelNs));
							}
					else if ( anchorType == 2 ) {
						ele.addElement(new QName("MoveWithCells", namespace.excelNs));

						ele.addElement(new QName("SizeWithCells", namespace.excelNs));
					}
				}
				else {
					ele.addAttribute("ObjectType", "Shape");

					if ( anchorType == 1 ) {
						ele.addElement(new QName("SizeWithCells", namespace.excelNs));
							}
					else if ( anchorType == 2 ) {
						ele.addElement(new QName("MoveWithCells", namespace.excelNs));


						ele.addElement(new QName("SizeWithCells", namespace.excelNs));
					}

				}

				String anchor; //由startx，starty和endx，endy构成

				// The anchor is written only when getHide() returns 2. It lists the start cell and
				// end cell as column, rounded offset, row, rounded offset, with a leading space.
				// For example, " 1, 15, 2, 10, 4, 31, 8, 5".
				if(currentObject.getHide() == 2){
					anchor = " ";
					anchor += currentObject.getStartColumn() + ", ";
					anchor += Math.round(currentObject.getStartCellHorScale()) + ", ";
					anchor += currentObject.getStartRow() + ", ";
					anchor += Math.round(currentObject.getStartCellVerScale()) + ", ";
					anchor += currentObject.getEndColumn() + ", ";
					anchor += Math.round(currentObject.getEndCellHorScale()) + ", ";
					anchor += currentObject.getEndRow() + ", ";
					anchor += Math.round(currentObject.getEndCellVerScale());
					ele.addElement(new QName("Anchor", namespace.excelNs)).addText(anchor);
				}

				if(ele.elements().size() == 0) //当没有数据时删除这个标签
				{
					main.remove(ele);
				}
		}
	}

	/**
	 * Builds drawing.attributeMap from the sheet's animation scheme, replacing any earlier map;
	 * when there are no bindings the map is left as it was. starts holds series boundaries, so
	 * series i covers effect indices from starts[i] up to but not including starts[i+1]. For
	 * example, [0, 3, 5] gives series 0 as 0..2 and series 1 as 3..4. A starts list with n entries
	 * yields n-1 series, and one that is empty or has a single entry yields none.
	 */
	private void indexComments(SheetModel currentSheet) {

		// index animations
		AnimationItemList bindings = currentSheet.getBindings();

		if (bindings!=null) {

			drawing.attributeMap = new HashMap<>();


			AnimationScheme scheme = bindings.getScheme();

			if (scheme!=null) {

				Vector starts = scheme.getStarts ();

				int last = starts.size()-1;
				int eid;
				AnimationEffect dyn_temp_anim;

				for(int i=0; i<last; i++)			// Each in this series
				{
					for(int j = ((Integer)starts.get(i)).intValue(); j<((Integer)starts.get(i+1)).intValue(); j++) {

						dyn_temp_anim = scheme.getEffectAt(j);
						eid = scheme.getEffectId(j);
						// Only the first type-0 effect of each series is kept, and its series
						// index becomes its z-order. A later series whose effect has the same id
						// replaces the earlier entry.
						if	((dyn_temp_anim != null)&&(dyn_temp_anim.getEffectType() == 0)) {

							// keep the first effect of type 0 in this series
							dyn_temp_anim.setZOrder(i);
							drawing.attributeMap.put(eid, dyn_temp_anim);
							break;
						}
					}
				}
			}
		}
	}
	private void writeCalloutAttributes(Element element) {
		ElbowConnector c = (ElbowConnector)currentObject.getShapeByPointer();

		element.addAttribute("on", "t");

		if (c.getExtendEnd()) {

            element.addAttribute("accentbar", "t");

        }

		// setup the angle so that 30,45,60,90,and auto are supported
		int temp = c.getBendAngle();
		// Bend angles 1 to 4 map to 30, 45, 60 and 90; any other value exports as auto.
		if ( temp == 1)
		{
			element.addAttribute("angle",	"30");
		}
		else if(temp == 2)
		{
			element.addAttribute("angle",	"45");
		}
		else if(temp == 3)
		{
			element.addAttribute("angle",	"60");
		}
		else if(temp == 4)
		{
			element.addAttribute("angle",	"90");
		}
		else
		{
			element.addAttribute("angle",	"auto");
		}

		float f1 = c.getVerticalGap();
	    // A positive vertical gap is written as a distance such as "12.5pt". Otherwise the drop
	    // comes from extra style 0, 1 or 2, and any other style writes no drop.
	    if (f1 > 0.0f)
        {
	    	element.addAttribute("distance",	f1+unit);
        }
	    else
	    {
	    	temp = c.getExtraStyle();
	    	String tempString1 = null;
	    	if(temp == 0)
	    		tempString1 = "top";
	    	else if(temp == 1)
	    		tempString1 = "center";
	    	else if(temp == 2)
	    		tempString1 = "bottom";
	    	if(tempString1 != null)
	    		element.addAttribute("drop", tempString1);
	    }

	    if(c.getFixedEnds())
	    {
	    	element.addAttribute("dropauto", "t");
	    }

	    f1 = c.getHorizontalGap();
	    if (f1 > 0.0f)
        {
	    	element.addAttribute("gap",	f1+unit);
        }

	    f1 = c.getLimitDistance();
	    if (f1 > 0.0f)
        {
	    	element.addAttribute("length",	   f1+unit);
	    	element.addAttribute("lengthspecified",	"t");
        }
	    else if(c.getFixedEnds())
	    {
	    	element.addAttribute("lengthspecified",	"t");
	    }

	    // minusx, minusy and textborder are always written as "t" or "f".
	    if (c.isReversedX())
        {
        	element.addAttribute("minusx",	"t");
        }else
        {
        	element.addAttribute("minusx",	"f");
        }

	    if (c.isReversedY())
        {
        	element.addAttribute("minusy",	"t");
        }else
        {
        	element.addAttribute("minusy",	"f");
        }
	    if (c.isShowOutline())
        {
        	element.addAttribute("textborder",	"t");
        }else
        {
        	element.addAttribute("textborder",	"f");
        }
	}

}
