/*
 * Draws one page of a slide document, either on screen or to a printer. paintPage and printPage
 * each save the clip, and printPage also the transform. Both then take one of two paths. In the
 * first, paintObjects fills the slide background and draws its children and four text blocks, and
 * then each node in the layout chain paints itself. In the second, each ContentEditor in parts
 * paints into rectangles chosen by ShapeState.mode. Much of the input is shared static state in
 * ShapeState and ShapeUtil. paintPage also writes the zoom scale there, and paintObjects reads it
 * back, so the zoom must be set before paintObjects runs.
 */
package app.slide.view;

import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import emo.commonkit.font.FontConfig;
import emo.dialog.texture.GradientFillPaint;
import emo.file.print.LineChain;
import emo.file.print.PrintPreviewStrings;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import app.text.run.BaseLayout;
import app.shape.draw.ShapeState;
import app.shape.draw.ShapeUtil;
import app.view.layout.ContentEditor;
import app.view.layout.DrawObject;
import app.view.layout.SheetContext;
import app.editor.input.TextContent;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.doc.model.DocumentModel;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Page-level layout that owns the document, the editor parts and a page index, and paints them
 * through the BaseLayout node chain.
 */
public class PageRenderer extends BaseLayout{

    /**
     * Pixel origin of the slide area, rebuilt by paintObjects before each child and text block is
     * drawn.
     */
    private Point origin;
    /**
     * The sheet's current object, cached by paintObjects; it supplies the background paint, the
     * children and the indexed text children.
     */
    private DrawObject getActionResult;
    
    /**
     * Background paint last resolved by paintObjects; it may be null, in which case nothing is
     * filled.
     */
    private Paint fillPaint;
    
    float extraScale = 0;
	
	/**
	 * Page size in points, truncated to whole points by the int cast in paintPage and printPage.
	 */
	private float canvasWidth;
	
	private float canvasHeight;
	
	/**
	 * Fit factor written by layoutPage; after layoutPage runs, widthScale and heightScale are
	 * equal.
	 */
	private float widthScale;
	
	private float heightScale;
	
    /**
     * Top-left of the fitted page inside the canvas, written by layoutPage and read by paintPage's
     * first branch.
     */
    private float offsetX;

    private float offsetY;
    
    /**
     * Fitted page size from layoutPage, stored so that pageWidth is never larger than pageHeight.
     */
    private float pageWidth;
    
    private float pageHeight;

	/**
	 * Becomes the page text in paintObjects, but only while ShapeState.selection has a selected
	 * item.
	 */
	private int pageIndex;

	protected DocumentModel document;
	
	/**
	 * Editors painted one per layout rectangle; when null, printPage takes the node-chain path
	 * instead.
	 */
	private ContentEditor[] parts;
	
	/**
	 * Converts ShapeState point coordinates to pixels before they are multiplied by the paint
	 * scale.
	 */
	private float pixelScale = DlgUtility.POINT_TO_PIXEL;
	
	/**
	 * Sets the root layout node through BaseLayout; the parts array is kept as passed.
	 */
	public PageRenderer(DocumentModel document, LayoutNode node, ContentEditor[] parts) {
		this.document = document;
		this.setRootNode(node);
		this.parts = parts;
	}

	@Override
    public void paint2(FontConfig graphics, LayoutParams params, float offsetX, float offsetY, float scale) {
		paintPage(graphics, params, offsetX, offsetY, scale, 0);
	}
	
	public void paintPage(FontConfig graphics, LayoutParams params, float offsetX,
			float offsetY, float scale, int mode){
		// Stays 0 on the zoom branch, and that is what stops the scale restore at the end.
		float oldScale = 0;
		// Mode 3 outside picture export multiplies by the current zoom and leaves the graphics
		// transform alone.
		if (mode == 3 && !ShapeUtil.inPictureExport) {
			scale *= ShapeUtil.getZoomScale();
		}else{
			// Otherwise scale rises by dpi/72 while the graphics shrink by 72/dpi, so sizes on the
			// device do not change while coordinates gain resolution. At the default 600 dpi, val
			// is about 8.33 and oldScale is 0.12. The zoom is set to val so that paintObjects can
			// undo the shrink for fills.
			int[] resolution = ShapeState.options.getDpi();
			if (resolution == null) {
				resolution = new int[2];
				resolution[0] = 600;
				resolution[1] = 600;
			}
			float val = resolution[0]/72f;
			oldScale = 72f/ resolution[0];
			scale *= val;
			graphics.scale(oldScale, oldScale);
			ShapeUtil.setZoomScale(val);
		}
		
		canvasWidth = (int) ShapeState.pageSize.getWidth();
		canvasHeight = (int) ShapeState.pageSize.getHeight();
		
        // Saved here and restored after painting, because clipRect below and paintObjects both
        // narrow the clip.
        Rectangle oldClip = graphics.getClipBounds();
		SheetContext context = ShapeState.sheet;
        boolean rotated = context.isLocked();
        graphics.clipRect(0, 0, (int) (layoutWidth * scale), (int) (layoutHeight * scale));
        
        // The node-chain path runs when the edit mode is 2 and either there are no parts or
        // ShapeState.mode is 3. It also runs when the edit mode is not 2 and the caller passed
        // mode 3. Every other case paints through parts.
        if((parts == null || ShapeState.mode == 3 || context.getSystemContext().getEditState().mode != 2) && (context.getSystemContext().getEditState().mode == 2 || mode == 3)){
			// layoutPage must run first, because paintObjects reads the page fields it writes.
			// When rotated, width and height are passed swapped.
			layoutPage(canvasWidth, canvasHeight, rotated);
			paintObjects(graphics,scale,this.offsetX,this.offsetY,rotated?pageHeight:pageWidth,rotated?pageWidth:pageHeight,widthScale,heightScale,true);
			
			LayoutNode node = getFirstNode();
			ThumbnailPageView view = (ThumbnailPageView) getView();
			// Offsets are taken with the scale before the page scale is applied, then divided by
			// the combined scale. For example, layoutX 10, scale 2 and page scale 0.5 give offset
			// 20, a combined scale of 1, and 20 passed on.
			float pageScale = ShapeUtil.getDocumentOf(document).getDocument().getPageScale();
			offsetX = getLayoutX() * scale;
			offsetY = getLayoutY() * scale;
			scale *= pageScale;
			while (node != null) {
				// A thumbnail is drawn only for nodes whose start position equals their cursor
				// position; every node still paints its content.
				if (node.getStartPosition(document) == node.getCursorPosition(document)) {
					view.paintThumbnail(graphics, node, offsetX/scale, offsetY/scale, scale);
				}
				node.paintContent(graphics, params, offsetX/scale, offsetY/scale, scale);
				node = node.getNext();
			}
        }else{
			// A print state of 2 sends the rectangle index advance below to the plain one-step
			// case.
			boolean printing = ShapeState.options.getPrintState() == 2;
            if(ShapeState.mode == 0){
                // Mode 0 uses only the first rectangle, scaled to device units.
                Rectangle2D[] rects = ShapeState.getLayoutRects();
                parts[0].paint(graphics,(int)(rects[0].getX() * scale), (int)(rects[0].getY() * scale), (int)(rects[0].getWidth() * scale), (int)(rects[0].getHeight() * scale), 0.0F, -1, 1.0F, 1.0F, false,context.getObjectCount(), true);
                if(ShapeState.options.isFrameSlides()){
                    graphics.drawRect((int)(rects[0].getX() * scale),(int)(rects[0].getY() * scale),(int)(rects[0].getWidth() * scale),(int)(rects[0].getHeight() * scale));
                }
            }
            else if(ShapeState.mode == 1){
                int type = ShapeState.labelType;
                
                // Type 1 is laid out as type 3, while the checks later in the loop still test the
                // original labelType.
                if(type == 1) type = 3;

                paintObjects(graphics,scale,ShapeState.rectX,ShapeState.rectY,rotated?ShapeState.rectHeight:ShapeState.rectWidth,rotated?ShapeState.rectWidth:ShapeState.rectHeight, ShapeState.insetX, ShapeState.insetY,true);
                // The width and height are converted back from pixels before the layout call;
                // printPage passes them unconverted.
                Rectangle2D[] rects = ShapeUtil.computeRectLayout( type, (ShapeState.rectWidth / DlgUtility.POINT_TO_PIXEL), (ShapeState.rectHeight / DlgUtility.POINT_TO_PIXEL), context.getColumnIndex() / 1000, context.getRowCount() / 1000, rotated);
                int i = 0;

                // Rectangles here are multiplied by scale times 4/3, not by scale; at scale 1 that
                // is about 1.333.
                float end_scale = scale * 4f / 3f;
                
                for(int j = 0; j < parts.length; j++){
                    
        			// The style is reset from ShapeUtil.pageCount before each part paints.
        			parts[j].setContentStyle(ShapeUtil.pageCount);
                    
        			// Each part sits at its rectangle offset plus the ShapeState origin converted
        			// to pixels, both multiplied by end_scale.
        			parts[j].paint(graphics,(float)(rects[i].getX() * end_scale + ShapeState.rectX * end_scale * pixelScale), (float)(rects[i].getY() * end_scale + ShapeState.rectY * end_scale * pixelScale), (float)(rects[i].getWidth() * end_scale), (float)(rects[i].getHeight() * end_scale), 0.0F, -1, 1.0F, 1.0F, false,context.getObjectCount(), true);
                    if(ShapeState.options.isFrameSlides()){
                        graphics.drawRect((int)(rects[i].getX() * end_scale + ShapeState.rectX * end_scale * pixelScale),(int)(rects[i].getY() * end_scale  + ShapeState.rectY * end_scale * pixelScale),(int)(rects[i].getWidth() * end_scale),(int)(rects[i].getHeight() * end_scale));
                    }   
                    
                    // ruled lines for handwritten notes beside the slide
                    if(ShapeState.labelType == 1){
                        // Unrotated, the notes area is the next rectangle. The line count is its
                        // height divided by 23, truncated, so a height of 230 gives 10 lines. The
                        // first line sits one spacing below the top, and the spacing grows with
                        // end_scale.
                        if(!rotated){
                            i = i+1;
                            int count = (int) (rects[i].getHeight()/ 23);
                            int startX = (int)(rects[i].getX() * end_scale + ShapeState.rectX * end_scale * pixelScale);
                            int startY = (int)(rects[i].getY() * end_scale + ShapeState.rectY * end_scale * pixelScale + 23f * end_scale);
                            int width = (int)(rects[i].getWidth() * end_scale);
                            for(int h=0;h<count; h++){
                                
                                graphics.drawLine(startX,startY,startX + width, startY);
                                startY = (int)(startY + 23f * end_scale);
                            }
                        }else{
                            // Rotated, the notes rectangle is three ahead, and i is moved back
                            // afterwards so that only the advance below moves it.
                            i = i+3;
                            int count = (int) (rects[i].getHeight()/ 23);
                            int startX = (int)(rects[i].getX() * end_scale + ShapeState.rectX * end_scale * pixelScale);
                            int startY = (int)(rects[i].getY() * end_scale + ShapeState.rectY * end_scale * pixelScale) + 23;
                            int width = (int)(rects[i].getWidth() * end_scale);
                            for(int h=0;h<count; h++){
                                
                                graphics.drawLine(startX,startY,startX + width, startY);
                                startY = (int)(startY + 23f * end_scale);
                            }
                            i = i-3;
                        }
                    }

                    // Type 3 on a locked sheet sets i by a fixed table keyed on the next part
                    // number, j+1. Parts 1 to 5 map to rectangles 3, 1, 4, 2 and 5. j is restored
                    // so the loop counter is not changed.
                    if(!printing && ShapeState.labelType >= 2){
                        if(!printing && ShapeState.labelType == 3 && context.isLocked()){
                            j = j+1;
                            if(j == 1) i = 3;
                            else if(j == 2) i = 1;
                            else if(j == 3) i = 4;
                            else if(j == 4) i = 2;
                            else if(j == 5) i = 5;
                            j = j-1;
                            
                        }else{
                            // Types 2 and 3 step by two rectangles and type 4 by three, so the
                            // parts go down one column first.
                            if(ShapeState.labelType == 2 || ShapeState.labelType == 3) i = i+2;
                            else if(ShapeState.labelType == 4) i = i+3;
                        }
                    }else{
                        // Printing and types below 2 step by one. For unrotated type 1 that one
                        // step comes after the earlier move to the notes rectangle.
                        i = i +1;
                    }

                    // When i runs past the end, it wraps to the start of the next column. With
                    // type 2 and four rectangles, part 0 uses rectangle 0, part 1 uses 2, and the
                    // step to 4 wraps to 1. Type 3 on a locked sheet is left out because the table
                    // above already set i.
                    if(ShapeState.labelType != 3 || !context.isLocked()){
                        if(i >= rects.length){
                            if(ShapeState.labelType == 4){
                                if(j < 5) i = 1;
                                else if(j == 5) i = 2;
                                else i = 0;
                            }else{
                                if((j == 2 && ShapeState.labelType == 3) || (j == 1 && ShapeState.labelType == 2)){
                                    i = 1;
                                }else{
                                    i = 0;
                                }
                            }
                        }
                    }
                    
                }
                
            }
            else if(ShapeState.mode == 2){
                // On a locked sheet the single part and its frame get width and height swapped.
                if(context.isLocked()){
                    parts[0].paint(graphics, (int)(ShapeState.rectX * pixelScale * scale), (int)(ShapeState.rectY * pixelScale * scale), (int)(ShapeState.rectHeight * pixelScale * scale), (int)(ShapeState.rectWidth* pixelScale * scale), 0.0F, -1, 1.0F, 1.0F, false ,context.getObjectCount(), true);
                    if(ShapeState.options.isFrameSlides()){
                        graphics.drawRect((int)(ShapeState.rectX * pixelScale * scale),(int)(ShapeState.rectY * pixelScale * scale),(int)(ShapeState.rectHeight * pixelScale * scale),(int)(ShapeState.rectWidth * pixelScale* scale));
                    }
                }else{
                    parts[0].paint(graphics, (int)(ShapeState.rectX * pixelScale * scale), (int)(ShapeState.rectY * pixelScale * scale), (int)(ShapeState.rectWidth * pixelScale * scale), (int)(ShapeState.rectHeight * pixelScale * scale), 0.0F, -1, 1.0F, 1.0F, false,context.getObjectCount(), true);
                    if(ShapeState.options.isFrameSlides()){
                        graphics.drawRect((int)(ShapeState.rectX * pixelScale * scale),(int)(ShapeState.rectY * pixelScale * scale),(int)(ShapeState.rectWidth * pixelScale * scale),(int)(ShapeState.rectHeight * pixelScale* scale));
                    }
                }
            }
        }
        
        Color oldColor = graphics.getColor();
		graphics.setColor(Color.BLACK);
		graphics.setColor(oldColor);
		graphics.setClip(oldClip);
		
		// The graphics shrink and the zoom are undone only when the DPI branch applied them and
		// mode is not 3.
		if (oldScale != 0 && mode != 3) {
			graphics.scale(1 / oldScale, 1 / oldScale);
			ShapeUtil.setZoomScale(1);
		}
    }
	
	@Override
    public void printPage(FontConfig graphics, LayoutParams params, float offsetX, float offsetY, float scale) {
		
		// The transform and clip are saved here and restored at the end, undoing the translation,
		// the clipping and any changes paintObjects makes.
		AffineTransform at = graphics.getTransform();
		
        Rectangle oldClip = graphics.getClipBounds();
        graphics.translate((int)(layoutOffsetX * scale), (int)(layoutOffsetY * scale));

        // A black copy of the graphics, used only for the mode 0 frame and disposed there.
        FontConfig g2d = (FontConfig)graphics.create();
        g2d.setColor(Color.BLACK);
        
        graphics.clipRect(0, 0, (int) (layoutWidth * scale), (int) (layoutHeight * scale));
        boolean rotated = ShapeState.sheet.isLocked();
        
		canvasWidth = (int) ShapeState.pageSize.getWidth();
		canvasHeight = (int) ShapeState.pageSize.getHeight();

		// The white page with its offset black edge is filled before any content, so everything
		// else draws over it.
		fillBackground(graphics, scale);
        
        if(parts != null && ShapeState.mode != 3){
			boolean printing = ShapeState.options.getPrintState() == 2;
			// Starts from the sheet's object count; the colour settings below may replace it.
			int type = ShapeState.sheet.getObjectCount();
			int length = PrintPreviewStrings.COLOR_NAMES.length;
			// The last colour name in PrintPreviewStrings that equals the configured colour mode decides the
			// type. If no entry matches, the object count is kept.
			for(int i=0; i<length;i++){
				if(ShapeState.options.getColorMode().equals(PrintPreviewStrings.COLOR_NAMES[i])) type = i;
			}
			// With colour code 1, type 0 is promoted to 1.
			if(ShapeState.options.getColorCode() == 1 && type == 0) type = 1;
			
            if(ShapeState.mode == 0){
                Rectangle2D[] rects = ShapeState.getLayoutRects();
                // Type 3 is passed to parts as 1, and the final false separates print painting
                // from the screen calls.
                parts[0].paint(graphics,(int)(rects[0].getX() * scale), (int)(rects[0].getY() * scale), (int)(rects[0].getWidth() * scale), (int)(rects[0].getHeight() * scale), 0.0F, -1, 1.0F, 1.0F, false,type == 3?1:type, false);
                if(ShapeState.options.isFrameSlides()){
                    Rectangle bounds = new Rectangle((int)(rects[0].getX() * scale),(int)(rects[0].getY() * scale),(int)(rects[0].getWidth() * scale),(int)(rects[0].getHeight() * scale));
                    g2d.drawRect(bounds.x,bounds.y,bounds.width,bounds.height);
                    g2d.dispose();
                }
            }
            else if(ShapeState.mode == 1){
                int mode = ShapeState.labelType;
                
                if(mode == 1) mode = 3;

                paintObjects(graphics,scale,ShapeState.rectX,ShapeState.rectY,rotated?ShapeState.rectHeight:ShapeState.rectWidth,rotated?ShapeState.rectWidth:ShapeState.rectHeight, ShapeState.insetX, ShapeState.insetY,false);
                // Unlike paintPage, the rectangles are computed from raw ShapeState sizes and
                // multiplied by plain scale.
                Rectangle2D[] rects = ShapeUtil.computeRectLayout( mode, ShapeState.rectWidth, ShapeState.rectHeight, ShapeState.sheet.getColumnIndex() / 1000, ShapeState.sheet.getRowCount() / 1000, rotated);
                int i = 0;
                
                for(int j = 0; j < parts.length; j++){
                    
        			parts[j].paint(graphics,(int)(rects[i].getX() * scale + ShapeState.rectX * scale * pixelScale), (int)(rects[i].getY() * scale + ShapeState.rectY * scale * pixelScale), (int)(rects[i].getWidth() * scale), (int)(rects[i].getHeight() * scale), 0.0F, -1, 1.0F, 1.0F, false,type == 3?1:type, false);
                    if(ShapeState.options.isFrameSlides()){
                        
                        graphics.drawRect((int)(rects[i].getX() * scale + ShapeState.rectX * scale * pixelScale),(int)(rects[i].getY() * scale  + ShapeState.rectY * scale * pixelScale),(int)(rects[i].getWidth() * scale),(int)(rects[i].getHeight() * scale));
                    }   
                    
                    // ruled lines for handwritten notes beside the slide
                    if(ShapeState.labelType == 1){
                        if(!rotated){
                            i = i+1;
                            
                            
                            // The count uses the scaled height, but lines are spaced a fixed 23
                            // device units apart. A height of 115 at scale 2 gives 10 lines.
                            int count = (int) (rects[i].getHeight() * scale/ 23);
                            int startX = (int)(rects[i].getX() * scale + ShapeState.rectX * scale * pixelScale);
                            int startY = (int)(rects[i].getY() * scale + ShapeState.rectY * scale * pixelScale) + 23;
                            int width = (int)(rects[i].getWidth() * scale);
                            for(int h=0;h<count; h++){
                                
                                graphics.drawLine(startX,startY,startX + width, startY);
                                startY += 23;
                            }   
                            
                        }else{
                            i = i+3;
                            
                            int count = (int) (rects[i].getHeight() * scale/ 23);
                            int startX = (int)(rects[i].getX() * scale + ShapeState.rectX * scale * pixelScale);
                            int startY = (int)(rects[i].getY() * scale + ShapeState.rectY * scale * pixelScale) + 23;
                            int width = (int)(rects[i].getWidth() * scale);
                            for(int h=0;h<count; h++){
                                
                                graphics.drawLine(startX,startY,startX + width, startY);
                                startY += 23;
                            }   
                            i = i-3;
                        }
                    }

                    // The rectangle advance and the wrap below are the same rules used in
                    // paintPage's mode 1 loop.
                    if(!printing && ShapeState.labelType >= 2){
                        if(!printing && ShapeState.labelType == 3 && ShapeState.sheet.isLocked()){
                            j = j+1;
                            if(j == 1) i = 3;
                            else if(j == 2) i = 1;
                            else if(j == 3) i = 4;
                            else if(j == 4) i = 2;
                            else if(j == 5) i = 5;
                            j = j-1;
                            
                        }else{
                            if(ShapeState.labelType == 2 || ShapeState.labelType == 3) i = i+2;
                            else if(ShapeState.labelType == 4) i = i+3;
                        }
                    }else{
                        i = i +1;
                    }

                    if(ShapeState.labelType != 3 || !ShapeState.sheet.isLocked()){
                        if(i >= rects.length){
                            if(ShapeState.labelType == 4){
                                if(j < 5) i = 1;
                                else if(j == 5) i = 2;
                                else i = 0;
                            }else{
                                if((j == 2 && ShapeState.labelType == 3) || (j == 1 && ShapeState.labelType == 2)){
                                    i = 1;
                                }else{
                                    i = 0;
                                }
                            }
                        }
                    }
                }
                
            }
            else if(ShapeState.mode == 2){
                if(ShapeState.sheet.isLocked()){
                    parts[0].paint(graphics, (int)(ShapeState.rectX * pixelScale * scale), (int)(ShapeState.rectY * pixelScale * scale), (int)(ShapeState.rectHeight * pixelScale * scale), (int)(ShapeState.rectWidth* pixelScale * scale), 0.0F, -1, 1.0F, 1.0F, false ,type == 3?1:type, false);
                    if(ShapeState.options.isFrameSlides()){
                        graphics.drawRect((int)(ShapeState.rectX * pixelScale * scale),(int)(ShapeState.rectY * pixelScale * scale),(int)(ShapeState.rectHeight * pixelScale * scale),(int)(ShapeState.rectWidth * pixelScale* scale));
                    }
                }else{
                    parts[0].paint(graphics, (int)(ShapeState.rectX * pixelScale * scale), (int)(ShapeState.rectY * pixelScale * scale), (int)(ShapeState.rectWidth * pixelScale * scale), (int)(ShapeState.rectHeight * pixelScale * scale), 0.0F, -1, 1.0F, 1.0F, false,type == 3?1:type, false);
                    if(ShapeState.options.isFrameSlides()){
                        // In the unrotated case the frame is drawn one unit narrower than the
                        // part.
                        graphics.drawRect((int)(ShapeState.rectX * pixelScale * scale),(int)(ShapeState.rectY * pixelScale * scale),(int)(ShapeState.rectWidth * pixelScale * scale - 1),(int)(ShapeState.rectHeight * pixelScale* scale));
                    }
                }
            }
        }else{
			// Without parts, or in mode 3, the slide is drawn directly with zoom off, and the
			// graphics mode is then set from the object count before the node chain paints.
			paintObjects(graphics,scale,ShapeState.rectX,ShapeState.rectY,rotated?ShapeState.rectHeight:ShapeState.rectWidth,rotated?ShapeState.rectWidth:ShapeState.rectHeight, ShapeState.insetX, ShapeState.insetY,false);
			LayoutNode node = getFirstNode();
			ThumbnailPageView view = (ThumbnailPageView) getView();
			float pageScale = ShapeUtil.getDocumentOf(document).getDocument().getPageScale();
			graphics.setMode(ShapeState.sheet.getObjectCount());
			offsetX = getLayoutX() * scale;
			offsetY = getLayoutY() * scale;
			scale *= pageScale;
			while (node != null) {
				if (node.getStartPosition(document) == node.getCursorPosition(document)) {
					view.paintThumbnail(graphics, node, offsetX/scale, offsetY/scale, scale);
				}
				node.paintContent(graphics, params, offsetX/scale, offsetY/scale, scale);
				node = node.getNext();
			}
        }
        
        Color oldColor = graphics.getColor();
		graphics.setColor(Color.BLACK);
		graphics.setColor(oldColor);
		
		graphics.setTransform(at);
        graphics.setClip(oldClip);
    }
	
	/**
	 * Shared by both paint paths; zoom is true from paintPage and false from printPage. It fills
	 * the background under a zoom-scaled transform, then undoes the scale. After that it draws the
	 * printable children, then the text children at indices 9, 6, 8 and 7 when their flags and the
	 * clip allow.
	 */
	private void paintObjects(FontConfig graphics, float scale, float offsetX, float offsetY, float width, float height, float rectY, float rectX, boolean zoom){

		SheetContext sheetContext =  ShapeState.sheet;
		
		// With no sheet, nothing is drawn and no graphics state is changed.
		if (sheetContext == null) {
			return;
		}
		
		sheetContext.getSelectedObject();
		AppContext2 result =  sheetContext.getSystemContext();
		getActionResult = sheetContext.getCurrentObject();
		
		
		// Coordinates below are divided by the zoom while the graphics are multiplied by it, so
		// the fill lands on the same device area at the zoomed resolution.
		graphics.scale(ShapeUtil.getZoomScale(), ShapeUtil.getZoomScale());
		
		Rectangle showBounds = new Rectangle((int) (offsetX * pixelScale * scale / ShapeUtil.getZoomScale()), (int) (offsetY * pixelScale * scale / ShapeUtil.getZoomScale()), (int) (width * pixelScale * scale / ShapeUtil.getZoomScale()), (int) (height * pixelScale * scale / ShapeUtil.getZoomScale()));
		graphics.clipRect((int) (offsetX * pixelScale * scale / ShapeUtil.getZoomScale()), (int) (offsetY * pixelScale * scale / ShapeUtil.getZoomScale()), (int) (width * pixelScale * scale / ShapeUtil.getZoomScale()), (int) (height * pixelScale * scale / ShapeUtil.getZoomScale()));
		
		final int mode = sheetContext.getObjectCount();
		
		// Printing fills only for object count 0 or 3. Screen painting fills for those counts in
		// edit mode 2, and in any other edit mode only when ShapeUtil.pageCount is 0.
		if(!zoom && (mode == 0 || mode == 3)){
			fillPaint = getActionResult.getPaint(showBounds, mode == 3?1:mode);
			
			graphics.setPaint(fillPaint);
			if (fillPaint != null) {
				graphics.fill(showBounds);
			}
		}else if(zoom && result.getEditState().mode == 2 && (mode == 0 || mode == 3) || zoom && result.getEditState().mode != 2 && ShapeUtil.pageCount == 0){
			fillPaint = getActionResult.getPaint(showBounds, mode == 3?1:mode);
			
			if (fillPaint != null) {
				
				// A plain Color is filled directly. Other paints go by the fill type: 1 and 2 go
				// through LineChain, 3 stretches the texture image over the bounds, and 0 draws a
				// gradient. The casts require that the paint class matches the fill type.
				if (fillPaint instanceof Color) {
					graphics.setPaint(fillPaint);
					graphics.fill(showBounds);
				} else {
					int level = CellAttributes3.getFillType(getActionResult.getObjectRef().getStyle().getAttributes(),
							268435479,getActionResult.getFlags());
					if (level == 1 || level == 2) {
						graphics.setClip(showBounds.x,showBounds.y,showBounds.width,showBounds.height);
						graphics.setPaint(fillPaint);
						LineChain.fill(graphics, showBounds);
					} else if (level == 3) {
						graphics.drawImage(((TexturePaint) fillPaint).getImage(), showBounds.x,
								showBounds.y, showBounds.width, showBounds.height, null);
					} else if (level == 0) {
						ObjectRenderUtil.paintTextureFill(graphics, (GradientFillPaint) fillPaint,
								showBounds);
					}
				}
			}
			
			
			
		}
			// Undoes the zoom scale from above; the clip set for the fill stays in force.
			graphics.scale(1 / ShapeUtil.getZoomScale(), 1 / ShapeUtil.getZoomScale());
		// These are the scale factors handed to every child paint and text call, both computed
		// from the eighth parameter times scale.
		float oW = rectX * scale;
		float oH = rectX * scale;
		 origin = new Point((int) (offsetX * pixelScale * scale), (int) (offsetY * pixelScale * scale));

		ISolidObject[] drawObjects = getActionResult.getChildren();
		DrawObject firstObject = getActionResult.getView().getFirstObject();
		// Each text stays empty unless its flag is set. The array order is title, body, page,
		// footer.
		String title = "";
		String body = "";
		String page = "";
		String footer = "";
		
		if(firstObject.hasSlideNumber()){
			title = firstObject.getTitle();
		}
		if(firstObject.isMaster() || ShapeState.mode == 1 || ShapeState.mode == 3){
			body = firstObject.getFooterText();
		}
		if(ShapeState.selection.getSelected() != null){
			page = String.valueOf(pageIndex);
		}
		if(firstObject.isFlag16099()){
			footer = firstObject.getName();
		}
		String[] textTexts = new String[]{title, body, page, footer};
		
		if (drawObjects != null){
			for (int i = 0; i < drawObjects.length; i++) {
				// Only children that are not holders and have print mode 1 are drawn.
				if (!drawObjects[i].isHolder() && drawObjects[i].getPrintMode() == 1) {
					
					
					// Picture export in edit mode 2 passes the object count (with 3 as 1) and no
					// zoom flag. Otherwise pageCount and zoom are passed.
					if(ShapeUtil.inPictureExport && result.getEditState().mode == 2){
						// Children whose data is TextContent are drawn by the sheet as text lines,
						// with the shared text array.
						if(drawObjects[i].getDataByPointer() != null && (drawObjects[i].getDataByPointer() instanceof TextContent)){
							sheetContext.drawTextLine(graphics, drawObjects[i], textTexts, oW, oH, origin, mode == 3?1:mode,zoom);
						}else{
							drawObjects[i].paint(graphics, oW, oH, origin, false, true, -1, mode == 3?1:mode);
						}
					}else{
						if(drawObjects[i].getDataByPointer() != null && (drawObjects[i].getDataByPointer() instanceof TextContent)){
							sheetContext.drawTextLine(graphics, drawObjects[i], textTexts, oW, oH, origin, ShapeUtil.pageCount,zoom);
						}else{
							drawObjects[i].paint(graphics, oW, oH, origin, false, true, -1, ShapeUtil.pageCount,zoom);
						}
					}
				}
			}
		}
		
		// The clip is read once after the children are drawn. Each text child below is skipped
		// when its transformed bounds miss this clip, unless there is no clip.
		Shape clip = graphics.getClip();
		// Child 9 is drawn when isFlag16099 is set and the child has content. Printing and edit
		// mode 2 draw it as a block; other screen modes draw it as a single line.
		if(firstObject.isFlag16099()){
			origin = new Point((int) (offsetX * pixelScale * scale), (int) (offsetY * pixelScale * scale));
			ISolidObject footer1 = getActionResult.getChild(9);
			if(footer1 != null && (clip == null || clip.intersects(ObjectRenderUtil.transformShape(footer1.getShowBounds(1), oW, oH, origin).getBounds())) && footer1.hasContent()){
				if(!zoom ){
					sheetContext.drawTextBlock(graphics, footer1, textTexts, oW, oH, origin);
				}else if(zoom && result.getEditState().mode == 2){
					sheetContext.drawTextBlock(graphics, footer1, textTexts, oW, oH, origin);
				}else{
					sheetContext.drawTextLine(graphics, footer1, textTexts, oW, oH, origin, ShapeUtil.pageCount, zoom);
				}
			}
		}
		
		// Child 6 follows the same block-or-line rule but needs no content check. It is shown for
		// a master, or in ShapeState modes 1 and 3.
		if(firstObject.isMaster() || ShapeState.mode == 1 || ShapeState.mode == 3){
			ISolidObject body1 = getActionResult.getChild(6);
			origin = new Point((int) (offsetX * pixelScale * scale), (int) (offsetY * pixelScale * scale));
			if(body1 != null && (clip == null || clip.intersects(ObjectRenderUtil.transformShape(body1.getShowBounds(1), oW, oH, origin).getBounds()))){
				if(!zoom ){
					sheetContext.drawTextBlock(graphics, body1, textTexts, oW, oH, origin);
				}else if(zoom && result.getEditState().mode == 2){
					sheetContext.drawTextBlock(graphics, body1, textTexts, oW, oH, origin);
				}else{
					sheetContext.drawTextLine(graphics, body1, textTexts, oW, oH, origin, ShapeUtil.pageCount, zoom);
				}
			}
		}
		
		// Child 8 needs hasSlideNumber and content.
		if(firstObject.hasSlideNumber()){
			ISolidObject title1 = getActionResult.getChild(8);
			origin = new Point((int) (offsetX * pixelScale * scale), (int) (offsetY * pixelScale * scale));
			if(title1 != null && (clip == null || clip.intersects(ObjectRenderUtil.transformShape(title1.getShowBounds(1), oW, oH, origin).getBounds())) && title1.hasContent()){
				if(!zoom ){
					sheetContext.drawTextBlock(graphics, title1, textTexts, oW, oH, origin);
				}else if(zoom && result.getEditState().mode == 2){
					sheetContext.drawTextBlock(graphics, title1, textTexts, oW, oH, origin);
				}else{
					sheetContext.drawTextLine(graphics, title1, textTexts, oW, oH, origin, ShapeUtil.pageCount, zoom);
				}
			}
		}
		
		// Child 7 needs hasFooter only.
		if(firstObject.hasFooter()){
			ISolidObject page1 = getActionResult.getChild(7);
			origin = new Point((int) (offsetX * pixelScale * scale), (int) (offsetY * pixelScale * scale));
			if(page1 != null && (clip == null || clip.intersects(ObjectRenderUtil.transformShape(page1.getShowBounds(1), oW, oH, origin).getBounds()))){
				if(!zoom ){
					sheetContext.drawTextBlock(graphics, page1, textTexts, oW, oH, origin);
				}else if(zoom && result.getEditState().mode == 2){
					sheetContext.drawTextBlock(graphics, page1, textTexts, oW, oH, origin);
				}else{
					sheetContext.drawTextLine(graphics, page1, textTexts, oW, oH, origin, ShapeUtil.pageCount, zoom);
				}
			}
		}
	}
	
    private void fillBackground(FontConfig g,float scale){
		// A black rectangle offset by 2, then a white one at the origin, leave a 2-unit black edge
		// along the right and bottom; the colour is restored.
		Color oldColor = g.getColor();//填充背景
		g.setColor(Color.black);
		g.fillRect(2, 2, (int) (layoutWidth * scale), (int) (layoutHeight * scale));
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, (int) (layoutWidth * scale), (int) (layoutHeight * scale));
		g.setColor(oldColor);
    }
	
	@Override
	public long getCursorPosition(DocumentModel model) {
		// Cursor and start positions come from the first layout node, and the end position from
		// findLastPart.
		return getFirstNode().getCursorPosition(model);
	}
	
	@Override
	public long getEndPosition(DocumentModel model) {
		return findLastPart().getEndPosition(model);
	}

	@Override
	public long getStartPosition(DocumentModel model) {
		return getFirstNode().getStartPosition(model);
	}

	@Override
	public int getElementType() {
		return 38;
	}

	@Override
	public LayoutNode findLastPart() {
		LayoutNode lastNode = getFirstNode();
		while (lastNode != null && lastNode.getNext() != null) {
			if (lastNode.getContent() != null) {
				break;
			}
			lastNode = lastNode.getNext();
		}
		return lastNode;
	}
	
	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * Read by paintObjects to build the page text.
	 */
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	@Override
	public DocumentModel getDocument() {
		return document;
	}

	@Override
	public void release() {
		// Drops held references. Painting after this finds parts null and document null.
		origin = null;
		getActionResult = null;
		fillPaint = null;
		document = null;
		parts = null;
	}
	
	// fits a 540x720 page with a 20pt margin into the canvas
	private void layoutPage(float canvasWidth, float canvasHeight, boolean rotated){
		// A rotated portrait canvas fits a 720-wide page along its height. For a 600x800 canvas,
		// 760/720 is about 1.056 and 560/540 about 1.037. The smaller factor wins, so pageHeight
		// is 560, pageWidth is about 746.67, offsetX is about 26.67 and offsetY is 20.
		if (rotated && canvasWidth <= canvasHeight) {
			widthScale = (canvasHeight - 40f) / 720f;
			heightScale = (canvasWidth - 40f) / 540f;
			if (widthScale < heightScale) {
				pageWidth = canvasHeight - 40f;
				pageHeight = pageWidth * 3 / 4;
				heightScale = widthScale;
				offsetX = 20f;
				offsetY = (canvasWidth - pageHeight) / 2;
			} else {
				pageHeight = canvasWidth - 40f;
				pageWidth = pageHeight * 4 / 3;
				widthScale = heightScale;
				offsetX = (canvasHeight - pageWidth) / 2;
				offsetY = 20f;
			}
		}else {
			// Unrotated, a 600x800 canvas gives about 1.037 across and 1.056 down. Width limits,
			// so pageWidth is 560, pageHeight is about 746.67, offsetX is 20 and offsetY is about
			// 26.67.
			widthScale = (canvasWidth - 40f) / 540f;
			heightScale = (canvasHeight - 40f) / 720f;
			if (widthScale < heightScale) {
				pageWidth = canvasWidth - 40f;
				pageHeight = pageWidth * 4 / 3;
				heightScale = widthScale;
				offsetX = 20f;
				offsetY = (canvasHeight - pageHeight) / 2;
			} else {
				pageHeight = canvasHeight - 40f;
				pageWidth = pageHeight * 3 / 4;
				widthScale = heightScale;
				offsetX = (canvasWidth - pageWidth) / 2;
				offsetY = 20f;
			}
		}
		// Keeps pageWidth no larger than pageHeight; paintPage swaps them back when the sheet is
		// rotated.
		if (pageWidth > pageHeight) {// 横向页面
			float temp = 0;
			float tempHeight = pageHeight;
			pageHeight = pageWidth;
			pageWidth = tempHeight;
		}
	}
	
}
