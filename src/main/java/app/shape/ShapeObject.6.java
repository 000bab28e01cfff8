package app.shape;

import game.commonkit.CellAttributes3;
import game.commonkit.KitConstants;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.PooledGraphics;
import emo.commonkit.image.ImageShapeUtils;
import emo.doors.Anchored;
import emo.doors.AttrTable;
import emo.doors.Disposable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.JustSaver;
import emo.ebeans.UIConstants;
import emo.file.ole.OleObject;
import emo.graphics.wordart.WordArtObject;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;

import external.render.output.device.DeviceGraphics;

import app.doc.border.BorderUtil;
import app.text.run.DrawingDefaults;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.draw.ShapeUtil;
import app.contentcontrol.BorderPainter;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.editor.input.DocumentViewUtils;
import app.style2.WpDocument;
import app.view.control2.OfdExporter;
import app.format.LineInfo;
import app.format2.PictureObject;
import app.listformat.ShapeBorderAttributes;
import app.shape.connector.PresetShape;
import app.shape.connector.SubPath;
import app.shape.line.CurveLine;
import app.shape.edit.AbsorbPointTool;
import app.shape.edit.AttLibUtil;
import app.shape.edit.ObjectFilters;
import app.shape.edit.ShapePainter;
import app.shape.edit.ShapeUtils;
import app.layout4.JalsaLioUtil;
import animation.effect.AnimationEffect;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.SheetModel;
import app.slide.view.EditMediator;
import app.view.layout.DrawObject;
import app.view.model.doc.DocumentModel;
import app.view.model.smart.SmartArtData;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.Enumeration;

public class ShapeObject extends DoorObject implements Anchored, Enumeration,
		ISolidObject, Disposable, JustSaver, Serializable {

	protected int objectType = -1, shapeKind = -1;
	protected int animationTarget = -1, cachedState = -1;
	private int cacheIndex = -1;
	protected transient DoorData document;
	protected transient AttrTable attrTable;
	protected transient boolean visible = true;
	protected float width, height;
	protected float boundsX, boundsY;

	protected void paintShape(Graphics g, double scale, double offset,
			Point2D p, boolean quick, boolean draft, int styleMode,
			int printMode, boolean textLayout, boolean drawPoint,
			boolean forceScale) {

		AppContext2 context = document.getData().getContext();
		int displayMode = context.getViewSettings().displayMode;

		// Painting happens only when the object is not hidden, and either print mode 1 is set or
		// the view is in display mode 0 outside text layout.
		if ((getPrintMode() == 1 || (displayMode == 0 && !textLayout))
				&& getHide() == 0) {

			IBaseShape ibaseShape = this.getShapeByPointer();
			if (textLayout && ibaseShape instanceof WordArtObject) {
				String txt = ibaseShape.getText();
				String artStr = this.getShowText();
				if (txt == null || txt.length() == 0
						|| txt.equalsIgnoreCase("\n")) {
					// In text layout, WordArt with an empty or newline-only text is skipped when
					// its shown text is the default placeholder.
					if (artStr != null && artStr.startsWith("艺术字"))
						return;
				}
			}
			if (context.getLayoutSettings().getEditMode() == 0
					&& displayMode == 1
					&& getLayoutType() != 6)
				return;
			int printederr = 0;

			// Content objects being printed in mode 2 or the alternate print mode are painted as
			// mode 1.
			if(AttLibUtil.isValidContentObject(this)&&(printMode==2||printMode== KitConstants.ALT_PRINT_MODE)){
				printMode = 1;
			}
			try {
				// painting and the document selection flag are set only for the duration of the
				// paint; the finally block clears both even on an early return or an exception.
				this.painting = true;
				document.setSelected(true);

				reCalcul(context);
				Graphics2D g2d = (Graphics2D) g;
				Paint paint = g2d.getPaint();
				Stroke stroker = g2d.getStroke();
				boolean fillErr = false;

				int showastext = 0;

				SolidContentInterface cheatDataFace = getDataByPointer();
				boolean isPicture = cheatDataFace instanceof PictureObject;
				if (isPicture && cheatDataFace.hasContent()) {
					showastext = 1;
				}

				if (styleMode != 0) {

					if (ObjectFilters.usesShapePainter(this)) {
						setCustomFlag(true);
						ShapePainter.getInstance().paintOutline(g2d, this,
								scale, offset, p, quick, draft, styleMode,
								printMode, textLayout);
						setCustomFlag(false);
					} else {
						if (getDataByPointer() instanceof PictureObject) {
							((PictureObject) getDataByPointer())
									.setEdgeColor(null);
						}
					}
					Rectangle2D.Float pb = getBoundsByType(1);
					// An explicit fill colour always fills. Otherwise the fill runs for
					// non-pictures, for pictures with a source, or when the fill flag is set, and
					// then only if the bounds exceed one unit on each side or the line flag is
					// clear.
					if (fillColor != null) {
						fillErr = true;
						fillContainer(g, scale, offset, p, this.alternatePaint,
										boundsValid?0:printMode, textLayout);
					} else if (!isPicture
							|| ((PictureObject) cheatDataFace).getSource() != null
							|| CellAttributes3.isFlag(attrTable, getFillAttRow(),
												getFillAttLib())) {

						if (((pb != null && pb.width > 1 && pb.height > 1) || !CellAttributes3
								.isFlag(attrTable, getFillAttRow(),
										getLineOtherLib()))) {
							fillErr = true;
							fillContainer(g, scale, offset, p, this.alternatePaint,
									boundsValid?0:printMode, textLayout);
						}
					}
				}
				int phType = getPlaceHolderType();

				// Content is drawn outside style mode 1 for pictures, objects with content, and,
				// outside a slide show, empty title, body, date, footer or number placeholders.
				boolean drawPottern = (styleMode != 1)
						&& (isPicture
								|| hasContent() || (!ShapeUtil.isSlideShowRunning() && (ShapeUtil
								.isTitleHolder(phType)
								|| ShapeUtil.isBodyHolder(phType)
								|| ShapeUtil.isDateHolder(phType)
								|| ShapeUtil.isFooterHolder(phType) || ShapeUtil
									.isNumberHolder(phType))));
				if (phType == 0 && hasContent() && forceScale) {
					drawPottern = true;
				}
				
				boolean dopaint = false;

				// The && binds tighter than ||, so a JalsaLio node of type 5 always paints its
				// content, whatever drawPottern says.
				if (drawPottern
						&& !(cheatDataFace instanceof SmartArtData)
						|| this.getJalsaLio_NodeType() == 5) {
					dopaint = true;
					paintContent(g, scale, offset, p, quick, draft, printMode,
							textLayout);
					if (ImageShapeUtils.hasTextPaths(
							shapeKind) && getObjectType() == 0) {
						SubPath[] textSubPaths = ((PresetShape) getShapeByPointer())
								.getTextPaths();
						int len = textSubPaths != null ? textSubPaths.length
								: 0;
						// No outline array is created when there are no text sub paths; the loop
						// then runs zero times.
						Shape[] outlines = (len != 0) ? new Shape[len] : null;
						for (int i = 0; i < len; i++) {
							outlines[i] = ShapeUtils
									.toOutline(ObjectRenderUtil.transformShape(
											getFinalShape(textSubPaths[i]
													.getShape()), scale,
											offset, p), 0, null);
						}
						this.paintColorBlocks(g2d, len, getFillAttRow(),
								getFillAttLib(), printMode, textSubPaths,
								false, false, outlines, textLayout);
					}
				} else {
					if (this.objectType == 36
							|| (forceScale && this.objectType == 0) || ShapeUtil.isContentObject(this)) {
						dopaint = true;
						if (forceScale){
							paintContentWithScale(g, scale, offset, p, quick, draft,
									printMode, textLayout, forceScale);
						}else if(drawPottern){
							paintContent(g, scale, offset, p, quick, draft,
									printMode, textLayout);
						}
						if (ImageShapeUtils.hasTextPaths(shapeKind) && getObjectType() == 0) {
							SubPath[] textSubPaths = ((PresetShape) getShapeByPointer())
									.getTextPaths();
							int len = textSubPaths != null ? textSubPaths.length
									: 0;
							Shape[] outlines = (len != 0) ? new Shape[len]
									: null;
							for (int i = 0; i < len; i++) {
								outlines[i] = ShapeUtils
										.toOutline(ObjectRenderUtil.transformShape(
												getFinalShape(textSubPaths[i]
														.getShape()), scale,
												offset, p), 0, null);
							}
							this.paintColorBlocks(g2d, len,
									getFillAttRow(), getFillAttLib(), printMode,
									textSubPaths, false, false, outlines,
									textLayout);

						}
					}
				}
				if (!ObjectFilters.isSkippedForPaint(this) && styleMode != 0) {
					float ext = 1;
					boolean font72 = false;

					// A copy of p is taken so that the 72 dpi rescale never moves the caller's
					// point; p itself is still used for fills and content.
					Point2D p1 = p == null ? null : new Point2D.Double(p
							.getX(), p.getY());

					// Text layout of dashed lines is drawn at 72 dpi unless the target is a device graphics
					if (textLayout && UIConstants.OS != 1
							 && !OfdExporter.isExportGraphics(g2d)
					) {
						if (CellAttributes3.isFlag(attrTable,
								getFillAttRow(), getLineOtherLib())
								&& (CellAttributes3.getLineKind(attrTable,
										getFillAttRow(), getLineOtherLib()) == 2 ||
										(CellAttributes3.getLineKind(attrTable,
												getFillAttRow(), getLineOtherLib()) == -1 && 
												CellAttributes3.getLineValue(attrTable,
											getFillAttRow(), getLineOtherLib()) != 0))){
							if((!(g2d instanceof FontConfig) || 
									!(((FontConfig)g2d).getInnerGraphics() instanceof DeviceGraphics))
									&& !(g2d instanceof DeviceGraphics)){
								// ext rescales the drawing so dashes are laid out at 72 units per
								// inch instead of the editor default size; the graphics is shrunk
								// by 1/ext while scale, offset and the copied point grow by ext,
								// so geometry lands in the same place.
								ext = 72f / EditorHelper.defaultSize[0];
								font72 = true;
							}
						}
					}

					if (font72) {
						g2d.scale(1 / ext, 1 / ext);
						scale = ext * scale;
						offset = ext * offset;
						if (p1 != null) {
							p1.setLocation(p1.getX() * ext, p1.getY() * ext);
						}
					}
					int paintLineAttLib = CellAttributes3.getPaintLineType(attrTable,
							getLineAttRow(), getPaintLineLib());

					// A selected curve being edited is drawn with a wider line and a white line over it
					if (isSelected()
							&& cheatDataFace instanceof CurveLine
							&& (((CurveLine) cheatDataFace).isPointEditing() || ((CurveLine) cheatDataFace)
									.isCurveEditing())
							&& !textLayout
							&& (paintLineAttLib < 100 || paintLineAttLib > 117)) {
						int libIndex = getLineAttLib();
						boolean flagA = attrTable.isFlagA(getLineAttRow(),
								libIndex);
						boolean flagB = attrTable.isFlagB(getLineAttRow(),
								libIndex);
						float width = ShapeBorderAttributes.getLineWidth(attrTable,
								getLineAttRow(), libIndex);
						attrTable.setFlagA(getLineAttRow(), libIndex, false);
						attrTable.setFlagB(getLineAttRow(), libIndex, false);
						// The line is widened by two units for one pass, then drawn again in white
						// at the original width over the same path; both flags and both lib
						// indexes are put back after each pass, so the attribute table ends where
						// it began.
						setLineAttLib(ShapeBorderAttributes.setLineWidth(
								attrTable, this.getLineAttRow(), libIndex,
								width + 2));
						drawContainer(g, scale, offset, p, this.alternatePaint,
								draft,boundsValid?0:printMode, null, textLayout);
						attrTable.setFlagA(getLineAttRow(), libIndex, flagA);
						attrTable.setFlagB(getLineAttRow(), libIndex, flagB);
						setLineAttLib(libIndex);

						libIndex = getLineOtherLib();
						flagA = attrTable.isFlagA(getFillAttRow(), libIndex);
						flagB = attrTable.isFlagB(getFillAttRow(), libIndex);

						attrTable.setFlagA(getFillAttRow(), libIndex, false);
						attrTable.setFlagB(getFillAttRow(), libIndex, false);
						setLineOtherLib(this.getLineInfo().applyColor(attrTable,
								this.getFillAttRow(), libIndex, Color.white));
						drawContainer(g, scale, offset, p1, this.alternatePaint,
								draft,boundsValid?0:printMode, null, textLayout);
						attrTable.setFlagA(getFillAttRow(), libIndex, flagA);
						attrTable.setFlagB(getFillAttRow(), libIndex, flagB);
						setLineOtherLib(libIndex);
						// applyColor replaced the line colour with white; restore() undoes that on
						// the shared LineInfo.
						getLineInfo().restore();
					} else {
						boolean b = this.alternatePaint;
						drawOutline(g, scale, offset, p1, b, draft,
								 boundsValid?0:printMode, null, textLayout, forceScale);
					}
				
					// A picture with content whose fill and content were both skipped so far is
					// filled here after its outline.
					if (showastext == 1 && !fillErr && !dopaint) {
						fillContainer(g, scale, offset, p, this.alternatePaint,
								boundsValid?0:printMode, textLayout);
					}

					// This undoes the 72 dpi rescale exactly, so later steps see the caller's
					// scale and offset again.
					if (font72) {
						g2d.scale(ext, ext);
						scale = scale / ext;
						offset = offset / ext;

					}
				}

				// Content that qualified but was not painted in the branches above is painted
				// after the outline, so it appears on top.
				if (drawPottern && !dopaint) {
					paintContent(g, scale, offset, p, quick, draft,
							printMode, textLayout);
				}

				if (getApplicationType() == 2 && !hasContent()
						&& !ShapeUtil.isSlideShowRunning()&&!textLayout&&!ShapeUtil.exportMode
						&&(ShapeUtil.isPictureHolder(phType)||ShapeUtil.isMediaHolder(phType))) {

					drawPlaceHolderImage(g, scale, offset, p, phType, draft, forceScale);
				}

				if (!textLayout
						&& context.getViewSettings().displayMode == 0
						&& !this.isEditing() && drawPoint
						&& (context.getFeatureSet().isEnabled(691)
								|| (!context.getFeatureSet().isEnabled(691) && (this
										.isSelected() || (ShapeObjectUtils
										.getRootParent(this) != null && ShapeObjectUtils
										.getRootParent(this).isSelected()))))) {
					AbsorbPointTool.drawAbsorbPoints(g2d, getAbsorbPointsXY(),
							scale, offset, p, printMode);
				}

				// The paint and stroke are restored before the overlays that follow, which do not
				// depend on them.
				g2d.setPaint(paint);
				g2d.setStroke(stroker);
				TextEditor editor = EditorHelper.getActiveEditor(context);
				boolean print = DocumentViewUtils.isFeatureEnabled(context);
				if (getDataByPointer() instanceof PictureObject && editor != null&&!print) {

					if(!editor.isHidden()){
						DocumentModel model = editor.getDocumentModel();
						if (model instanceof WpDocument) {
							long offset2 = BorderUtil.getObjectOffset(model,
									this);
							SdtController control = ContentControls
									.getFormStore(model);
							ShapeElement element = control == null ? null
									: control.getControlAt(offset2, true);
							if (element != null
									&& element.getType() == 3
									&& element.isFlag8()
									&& element.getLayer() != 2
									&& editor.getEditKind() != 1 && !(g instanceof PooledGraphics))
								BorderPainter.drawPlaceholder(g, this, scale,
										offset, p);
						}
					}
					
				}
				// Small black marker triangle in the lower right corner
				if (this.objectType == 23 && calloutFlag !=0) {
					int[] x3 = new int[3];
					int[] y3 = new int[3];
					// The triangle is scaled in x by scale and in y by offset, so offset acts as
					// the vertical scale factor here, as it does for image y positions above.
					x3[0] = (int) ((this.boundsX + this.width - 7) * scale);
					x3[1] = (int) ((this.boundsX + this.width - 10) * scale);
					x3[2] = (int) ((this.boundsX + this.width - 4) * scale);

					y3[0] = (int) ((this.boundsY + this.height - 4) * offset);
					y3[1] = (int) ((this.boundsY + this.height - 9) * offset);
					y3[2] = (int) ((this.boundsY + this.height - 9) * offset);
					Color cor = g.getColor();
					g.setColor(Color.BLACK);
					g.fillPolygon(x3, y3, 3);
					g.setColor(cor);
				}
				if (getJalsaLio_NodeType() == 5
						&& !ShapeUtil.isSlideShowRunning()
						&& CellAttributes3.getFillPaint(attrTable,
								getFillAttRow(), getPaintFillLib()) == null
						&& !draft && isSmartShowDefPic()
						&& !hasSmartChangeFill()) {
					// The default JalsaLio picture is drawn only in display mode 0 outside text
					// layout; otherwise painting ends here.
					if (document.getData().getContext().getViewSettings()
							.displayMode != 0 || textLayout) {
						return;
					}
					JalsaLioUtil
							.drawDefaultPicture(g, this, scale, offset, p);
				}
				SolidContentInterface oleData = this.getDataByPointer();
				if (oleData == null
						|| !(oleData instanceof OleObject)
						|| !((OleObject) oleData).isEdited()) {
					// The method also returns here for anything but an edited OleObject; nothing
					// after this point runs.
					return;
				}

			} finally {
				this.painting = false;
				document.setSelected(false);
			}
		}
	}

	transient int counter;

	@Override
	public void reCalcul(AppContext2 context) {
		// JalsaLio layout runs only when layout is enabled and the content is dirty or a group
		// depth is pending; the group depth is cleared before any work.
		if (layoutEnabled && (contentDirty || groupDepth != 0)
				&& getDataByPointer() instanceof SmartArtData) {
			boolean doerr = wantResetContentSize();
			boolean doerr2 = wantRecalTextSize();
			boolean needRelayout = wantDoLayout();
			groupDepth = 0;
			// The want flags are read before the bounds check, so each branch acts on the state as
			// it was on entry.
			if (!this.checkTextBounds(contentDirty)) {
				if(!this.contentChanged)
					setRecalc(true);
				
				SmartArtData jalsaLioData = (SmartArtData) getDataByPointer();
				
				// Resizing happens for JalsaLio text longer than one character, for a selected
				// node in editor mode 2, for a free table, or for JalsaLio node type 4.
				if ((jalsaLioData != null
										&& (jalsaLioData.getText() != null && 
												jalsaLioData.getText().length() > 1 || 
											(context.getEditorMode() == 2 && 
											jalsaLioData.getSelectedIndex() != -1)))||
											isPGFreeTable()||
											(this.isJalsaLio() && this.getJalsaLio_NodeType() == 4)){
											if(doerr){
												contentDirty = true;
											}
					resetContentSize();

				}
				
				setRecalc(false);
				
			} else if (doerr) {
				// contentDirty is forced true only so that resetContentSize does its work, and its
				// earlier value is put back afterwards.
				boolean b = contentDirty;
				contentDirty = true;
				resetContentSize();
				contentDirty = b;
			} else if (doerr2){
				SolidContentInterface object = this.getDataByPointer();
				if (object instanceof SmartArtData) {
						if( object.hasContent())
							((SmartArtData) object).relayout();
						IShapeMediator mediator = context.getMediator();
						
						if(mediator != null && mediator.getView()!= null){
							mediator.getView().recalcTextBox(this,0);
						}
				}
			}else if (needRelayout) {
				 ((SmartArtData) getDataByPointer()).relayout();
			}
		}
		if (visibleFlag && getAnimationPathByPointer() != null &&
				getAnimationPathByPointer().length > 0 && 
				!isPGFreeTable() && !animSkipped) {
			DrawObject sheet = getParent();
			if (sheet != null && sheet.getView() != null && sheet.getView().
					getEditMediator() != null) {
				AnimationItemList itemList = ((SheetModel) sheet).
						getAnimationItems();
				AnimationScheme animationScheme = itemList.getScheme();
				// Scheme effects for this object of effect type 3 with compute mode 2 are applied
				// to the edit view.
				for (int i = 0; i < animationScheme.size(); i++) {
					if (animationScheme.getTargetIdAt(i) == getObjectID()) {
						AnimationEffect effect = animationScheme.getEffectAt(i);
						final AnimationEffect renderEffect = effect;
						getAnimationPath(renderEffect.getSourceId());
						if(renderEffect.getEffectType() == 3 && renderEffect.computeMode() == 2 )
							
							((EditMediator) sheet.getView().getEditMediator()).
									applyAnimationEffect(this, getAnimationPath(
											renderEffect.getSourceId()), effect);
					}
				}
				
				int cx = itemList.getCount();
				int[] countfv = new int[cx];
				for (int i = 0; i < cx; i++) {
					
					countfv[i] = itemList.getEffectCount(i);
					if(countfv[i]==0){
						continue;
					}
					// Item list effects are walked from last to first and applied only when their
					// flag bits match animationTarget; getAnimationPath is called for every
					// effect, matched or not.
					for(int j = countfv[i] - 1; j >= 0; j--){
						
						AnimationEffect effect = itemList.getEffect(i, j);
						final AnimationEffect renderEffect = effect;
						getAnimationPath(renderEffect.getSourceId());
						if(renderEffect.getEffectType() == 3 && 
								renderEffect.computeMode() == 2 &&
								renderEffect.getFlagBits16384() == animationTarget )
							
							((EditMediator) sheet.getView().getEditMediator()).
									applyAnimationEffect(this, getAnimationPath(
											renderEffect.getSourceId()), effect);
					}
				}
			}
		}

		// These flags are reset on every call, including when no JalsaLio or animation work ran,
		// so each recalculation consumes the pending state.
		this.contentDirty = false;
		visibleFlag = false;
		layoutEnabled = true;
	}
	
	private void drawRotatedImage(double scale, double offset, Point2D p,
			Graphics2D g2d) {

		RenderingHints hints = g2d.getRenderingHints();
		PictureObject data = (PictureObject) getDataByPointer();
		float angleY = getTotalAngle();
		int np = getFlip();
		// Flip code 0 mirrors only on y, 1 only on x, 2 on both; any other value leaves both axes
		// at 1, so nothing is mirrored.
		int flipx = np != 0 && np != 2 ? 1 : -1;
		int flipy = np != 1 && np != 2 ? 1 : -1;

		AffineTransform saveTransform = g2d.getTransform();
		if (angleY != 0 || flipx != 1 || flipy != 1) {
			Shape shape = getCellObjectSheet().getData().getContext().getMediator()
					.getPicObj().getShapeByPointer().getShape();
			Shape fShape = ObjectRenderUtil.transformShape(shape, scale, scale, p);
			Rectangle2D rect2D = fShape.getBounds2D();
			double x = rect2D.getCenterX();
			double y = rect2D.getCenterY();
			if (ImageShapeUtils.useFinalCenter(getShapeByPointer())) {
				x = this.getFinalCenterPoint(scale, offset, p).getX();
				y = this.getFinalCenterPoint(scale, offset, p).getY();
			}
			
			if(angleY != 0){
				g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
						RenderingHints.VALUE_INTERPOLATION_BICUBIC);

				// The rotation is about the shape centre, or about the final centre point when
				// ImageShapeUtils asks for it, so the image turns in place.
				g2d.rotate(angleY * Math.PI / 180, x, y);
			} 
			
			if(!(flipx==1&&flipy==1)){
				g2d.translate(x, y);
				g2d.scale(flipx, flipy);
				g2d.translate(-x, -y);

			}
			
			BufferedImage bufImage = data.getScaledImage(scale, offset, true);
			g2d.drawImage(bufImage, (int) (data.getImageX(this) * scale
					+ p.getX() + 0.5), (int) (data.getImageY(this) * offset
					+ p.getY() + 0.5), null);
			Color c = g2d.getColor();
			g2d.setColor(DrawingDefaults.shadowFill);
			// A rectangle the size of the scaled image is filled with DrawingDefaults.shadowFill
			// over the image just drawn, and the original colour is put back afterwards.
			g2d.fillRect((int) (data.getImageX(this) * scale
					+ p.getX() + 0.5), (int) (data.getImageY(this) * offset
					+ p.getY() + 0.5), bufImage.getWidth(), bufImage.getHeight());
			g2d.setColor(c);
			if(angleY != 0)
				g2d.rotate(-angleY * Math.PI / 180, x, y);

			if(!(flipx==1&&flipy==1)){
				// The transform is restored wholesale only when a flip was applied; a rotation
				// alone was already undone by the opposite rotate call above.
				g2d.setTransform(saveTransform);
			}
			
		
		} else {

			
			BufferedImage bufImage = data.getScaledImage(scale, offset, true);
			g2d.drawImage(bufImage, (int) (data.getImageX(this) * scale
					+ p.getX() + 0.5), (int) (data.getImageY(this) * offset
					+ p.getY() + 0.5), null);
			Color c = g2d.getColor();
			g2d.setColor(DrawingDefaults.shadowFill);
			g2d.fillRect((int) (data.getImageX(this) * scale
					+ p.getX() + 0.5), (int) (data.getImageY(this) * offset
					+ p.getY() + 0.5), bufImage.getWidth(), bufImage.getHeight());
			g2d.setColor(c);
			
		}
		// The rendering hints are restored because the rotated branch switches interpolation to
		// bicubic on the caller's graphics.
		g2d.setRenderingHints(hints);

		}
	private transient boolean boundsValid;
	private transient int attrCacheA = -1;
	private transient int pendingIndex = -1;
	private transient boolean painting;
	protected transient boolean contentDirty;
	public transient boolean contentChanged;
	protected transient boolean visibleFlag = true;
	private transient boolean dirty2;
	private transient LineInfo lineInfo;
	protected transient Color fillColor;
	public transient float ratio;
	private transient boolean alternatePaint;
	private transient int groupDepth;
	public transient boolean layoutEnabled = true;
	private transient boolean animSkipped;
	private transient int calloutFlag;
	
}
