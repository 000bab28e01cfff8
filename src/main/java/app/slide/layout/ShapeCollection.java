/*
 * Holds the per-slide node whose parent is a PageTemplate, the document's first object. It builds
 * placeholders of type 11 and 12 that copy their shape type, attributes, rotation and bounds from
 * the template's children 4 and 5. It adds layout objects for each template flag that is set. Most
 * property getters read a value from attrBits and fall back to the template's answer when the
 * value is not valid. For that reason, initialize or attach must call setTemplate before the
 * placeholders or properties are used. clone clears the template and slide links, and
 * applyContext, attachSource or getOwnerNode restore them.
 */
package app.slide.layout;

import app.chart.style.ColorPalette;
import app.editor.input.TextContent;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.shape.ShapeObject;
import app.shape.line.CurveLine;
import app.sheet.edit5.EditorHelper;
import app.view.layout.ContentEditor;
import app.slide.page.binder.BinderImpl;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;

import java.awt.geom.Rectangle2D;

public final class ShapeCollection
  extends SheetModel
{
  /**
   * These links are transient and are cleared by clone; applyContext, attachSource or
   * getOwnerNode restore them.
   */
  private transient PageTemplate template;
  /**
   * Filled lazily by getOwnerNode from the model entry under key 104.
   */
  private transient PresentationSlide sourceItem;
  /**
   * Set true by initialize and attach, and reset to false by clone.
   */
  public transient boolean ready;
  transient boolean needsRefresh;
  
  public ShapeCollection() {}
  
  /**
   * The slide must be non-null, since its document and index are read from it at once.
   */
  public void attachSource(PresentationSlide paramPresentationSlide)
  {
    sourceItem = paramPresentationSlide;
    document = sourceItem.getDocument();
    setLayer2(sourceItem.getIndex());
  }
  
  public void initialize(DocumentModel paramDocumentModel, PresentationSlide paramPresentationSlide) {
    // The document, model and attributes must be set before setTemplate, which writes through
    // attributes, and before the create methods, which read model and getParent.
    document = paramDocumentModel;
    model = paramDocumentModel.getDocument();
    attributes = paramDocumentModel.getAttributes();
    sourceItem = paramPresentationSlide;
    ready = true;
    setTemplate(paramDocumentModel.getFirstObject());
    ISolidObject localISolidObject = createPrimaryObject();
    addChild2(localISolidObject);
    localISolidObject = createSecondaryObject();
    addChild2(localISolidObject);
    template.setFlag16066(true);
    addLayoutHints(template);
    // The secondary object is also appended as content, in the same way that bindPlaceholders
    // handles type 12 children on attach.
    appendChild(localISolidObject);
    // Registering under key 105 at the slide index is what PageTemplate.getChildNodes reads
    // back.
    model.putObject(105, paramPresentationSlide.getIndex(), this);
    // The node's layer equals the slide index, matching the index it was registered and saved
    // under.
    layer = paramPresentationSlide.getIndex();
    justSave(model.getBinder().getSettings(), model, 105, paramPresentationSlide.getIndex(), false, 103);
  }
  
  public ISolidObject createPrimaryObject() {
    DoorData localDoorData = model.copy();
    BinderImpl localObjectLinkData = new BinderImpl(getOwnerNode());
    
    IBaseShape localIBaseShape1 = null;
    
    // Shape type 1 is used unless the template has a child 4 to copy from.
    int i = 1;
    int[] arrayOfInt = getParent().getHeaderAttributes();
    ISolidObject localISolidObject = getParent().getHeaderObject();
    if (localISolidObject != null) {
      i = localISolidObject.getShapeType();
    }
    if (localISolidObject != null) {
      localIBaseShape1 = localISolidObject.getShapeByPointer();
    }
    
    // A curve is cloned into this node's own data only when the template's shape is a CurveLine
    // with shape type 0; otherwise a plain shape is built. Either way it takes the template's
    // header attribute array, not attributes read from the child.
    if ((localIBaseShape1 != null) && ((localIBaseShape1 instanceof CurveLine)) && (i == 0))
    {
      CurveLine localCurveLine = (CurveLine)((CurveLine)localIBaseShape1).clone(localDoorData, 26, localDoorData, 26, 3);
      localISolidObject = new ShapeObject(localDoorData, localObjectLinkData, i, localCurveLine, arrayOfInt, document.getMediator());
    }
    else
    {
      localISolidObject = new ShapeObject(localDoorData, localObjectLinkData, i, arrayOfInt, document.getMediator());
    }
    

    localISolidObject.setPlaceHolderType(11);
    applyPlaceholderBounds(localISolidObject);
    return localISolidObject;
  }
  
  public ISolidObject createSecondaryObject() {
    DoorData localDoorData = model.copy();
    TextContent localTextContent = new TextContent(getOwnerNode().getEditObject2(), null, model.getBinder().getAttrTable(), localDoorData, 14);
    
    ISolidObject localISolidObject1 = getParent().getFooterObject();
    // Attributes come from the template's footer object when it exists, and otherwise from the
    // template's body attributes.
    int[] arrayOfInt = localISolidObject1 != null ? SlideUtils.getObjectAttributes(localISolidObject1) : 
      getParent().getBodyAttributes();
    int i = 1;
    if (localISolidObject1 != null)
      i = getParent().getFooterObject().getShapeType();
    ISolidObject localISolidObject2 = new ShapeObject(localDoorData, localTextContent, i, arrayOfInt, document.getMediator());
    localTextContent.setSolidObject(localISolidObject2);
    // Rotation is copied only when the template's object is rotated, so an unrotated template
    // leaves the new object's angle at its default.
    if ((localISolidObject1 != null) && (localISolidObject1.getRotateAngle() != 0.0F)) {
      localISolidObject2.setRotateAngle(localISolidObject1.getRotateAngle());
    }
    localISolidObject2.setPlaceHolderType(12);
    applyPlaceholderBounds(localISolidObject2);
    return localISolidObject2;
  }
  
  @Override
  public ISolidObject createPlaceholder(int paramInt) {
    // Codes other than 11 and 12 return null.
    ISolidObject localISolidObject = null;
    if (paramInt == 11) {
      localISolidObject = createPrimaryObject();
    } else if (paramInt == 12) {
      localISolidObject = createSecondaryObject();
    }
    return localISolidObject;
  }
  

  private void addLayoutHints(ShapeGroup paramShapeGroup)
  {
    // Each flag that the template reports adds the matching layout item, in the order 30, 33, 32,
    // 31.
    if (paramShapeGroup.isMaster()) {
      addLayoutItem(30);
    }
    if (paramShapeGroup.isFlag16099()) {
      addLayoutItem(33);
    }
    if (paramShapeGroup.hasSlideNumber()) {
      addLayoutItem(32);
    }
    if (paramShapeGroup.isVisible()) {
      addLayoutItem(31);
    }
  }
  
  /**
   * Each case sets the flag its matching getter reads (16061 isMaster, 16066 isVisible, 16065
   * hasSlideNumber, 16099 isFlag16099). Only case 31 also places the object. An unknown code or a failed
   * creation returns null and adds nothing.
   */
  public ISolidObject addLayoutItem(int paramInt) {
    ISolidObject localISolidObject = null;
    switch (paramInt)
    {
    case 30: 
      localISolidObject = SlideUtils.createLayoutObject(document, template, 30);
      if (localISolidObject != null) {
        // The layout position is set to -1 before the object is bound and added.
        localISolidObject.setLayoutPosition(-1);
        SlideUtils.bindLayoutObject(document, this, localISolidObject);
        addChild2(localISolidObject);
        setMaster(true);
        EditorHelper.fireCellChange(model, localISolidObject);
      }
      break;
    case 31: 
      localISolidObject = SlideUtils.createLayoutObject(document, template, 31);
      if (localISolidObject != null) {
        localISolidObject.setLayoutPosition(-1);
        SlideUtils.bindLayoutObject(document, this, localISolidObject);
        addChild2(localISolidObject);
        setFlag16066(true);
        // Placement runs after the object has been added and its flag set.
        SlideUtils.placeLayoutObject(document, this, localISolidObject);
        EditorHelper.fireCellChange(model, localISolidObject);
      }
      break;
    case 32: 
      localISolidObject = SlideUtils.createLayoutObject(document, template, 32);
      if (localISolidObject != null) {
        localISolidObject.setLayoutPosition(-1);
        SlideUtils.bindLayoutObject(document, this, localISolidObject);
        addChild2(localISolidObject);
        setFlag16065(true);
        EditorHelper.fireCellChange(model, localISolidObject);
      }
      break;
    case 33: 
      localISolidObject = SlideUtils.createLayoutObject(document, template, 33);
      if (localISolidObject != null) {
        localISolidObject.setLayoutPosition(-1);
        SlideUtils.bindLayoutObject(document, this, localISolidObject);
        addChild2(localISolidObject);
        setFlag16099(true);
        EditorHelper.fireCellChange(model, localISolidObject);
      }
      break;
    }
    return localISolidObject;
  }
  
  @Override
  public void attach(DocumentModel paramDocumentModel)
  {
    // The order is super first, then the template, then placeholder binding, and only then ready,
    // because binding reads getOwnerNode and the template.
    super.attach(paramDocumentModel);
    setTemplate(paramDocumentModel.getFirstObject());
    bindPlaceholders();
    ready = true;
  }
  
  private void bindPlaceholders() {
    int i = getChildCount();
    for (int j = 0; j < i; j++) {
      ISolidObject localISolidObject1 = getChildAt(j);
      // A group stands for the placeholder it contains
      if (localISolidObject1.isGroup()) {
        ISolidObject[] arrayOfISolidObject = localISolidObject1.getObjects();
        for (int k = 0; k < arrayOfISolidObject.length; k++) {
          if ((arrayOfISolidObject[k].getPlaceHolderType() != 0) && 
            (arrayOfISolidObject[k].getPlaceHolderType() != -1))
            localISolidObject1 = arrayOfISolidObject[k];
        }
      }
      // Type 11 children have their editor pointed at the owning slide, type 12 children are
      // appended as content, and children of any other type are left alone.
      if (localISolidObject1.getPlaceHolderType() == 11) {
        if (localISolidObject1.getDataByPointer() != null) {
          ContentEditor localContentEditor = (ContentEditor)localISolidObject1.getDataByPointer();
          localContentEditor.setContentTarget(getOwnerNode());
        }
      } else if (localISolidObject1.getPlaceHolderType() == 12) {
        appendChild(localISolidObject1);
      }
    }
  }
  

  @Override
  public ColorPalette getPalette()
  {
    // Falls back to the template's palette, and returns null when there is neither its own palette
    // nor a template.
    ColorPalette localColorPalette = super.getPalette();
    

    if ((localColorPalette == null) && (getParent() != null)) {
      localColorPalette = getParent().getPalette();
    }
    
    return localColorPalette;
  }
  



  @Override
  public boolean usesLayoutStyle()
  {
    // True when this node has no valid value of its own under key 32748.
    return !DoorsUtil.isValid(DoorsUtil.getValue(attrBits, 32748));
  }
  

  public boolean hasPrimaryObject()
  {
    return getChild(11) != null;
  }
  


  public boolean hasSecondaryObject()
  {
    return getChild(12) != null;
  }
  
  @Override
  public PresentationSlide getOwnerNode()
  {
    // A missing slide link is looked up under key 104 at this node's index, and it stays null when
    // the model is not set.
    if ((sourceItem == null) && (model != null)) {
      sourceItem = ((PresentationSlide)model.getValue(104, getIndex()));
    }
    return sourceItem;
  }
  
  public int getSpacing() {
    // Returns the raw stored value with no fallback to the template.
    return DoorsUtil.getValue(attrBits, 16068);
  }
  
  @Override
  public void dispose()
  {
    super.dispose();
  }
  
  @Override
  public int getKind() {
    return 5;
  }
  


  public void refreshPlaceholders(float paramFloat1, float paramFloat2)
  {
    // Bounds are recomputed from the current template's children 4 and 5, not from the two
    // arguments.
    ISolidObject localObject1 = getChild(11);
    if (localObject1 != null) {
      applyPlaceholderBounds(localObject1);
    }
    ISolidObject localObject2 = getChild(12);
    if (localObject2 != null) {
      applyPlaceholderBounds(localObject2);
    }
  }
  



  public void applyPlaceholderBounds(ISolidObject paramISolidObject)
  {
    if (paramISolidObject.getPlaceHolderType() == 11) {
      PageTemplate localObject1 = getDocument().getFirstObject();
      Rectangle2D localObject2 = null;
      // Bounds are copied from the template's child 4 when it exists; without one, the object is
      // positioned by attachToSlide.
      if ((localObject1 != null) && (localObject1.hasPlaceholder(4))) {
        localObject2 = localObject1.getChild(4).getRectBounds();
        paramISolidObject.setBounds((float)((Rectangle2D)localObject2).getX(), (float)((Rectangle2D)localObject2).getY(), 
          (float)((Rectangle2D)localObject2).getWidth(), (float)((Rectangle2D)localObject2).getHeight(), document.getMediator());
      }
      if (localObject2 == null) {
        SlideUtils.attachToSlide(paramISolidObject, this);
      }
      
    }
    else if (paramISolidObject.getPlaceHolderType() == 12) {
      PageTemplate localObject1 = getDocument().getFirstObject();
      Rectangle2D localObject2 = null;
      if ((localObject1 != null) && (localObject1.hasPlaceholder(5))) {
        localObject2 = localObject1.getChild(5).getRectBounds();
        paramISolidObject.setBounds((float)((Rectangle2D)localObject2).getX(), (float)((Rectangle2D)localObject2).getY(), 
          (float)((Rectangle2D)localObject2).getWidth(), (float)((Rectangle2D)localObject2).getHeight(), document.getMediator());
      }
      // With no template child 5, the same page fractions are used as in
      // PageTemplate.createPlaceholder(5); for example, width 800 and row count 600 give x 80, y
      // about 288.6, width 640 and height about 237.1.
      if (localObject2 == null) {
        int i = document.getPageWidth();
        int j = document.getRowCount();
        

        // Bounds given as fractions of the page size
        float f1 = 0.1F;float f2 = 0.8F;
        
        paramISolidObject.setBounds(f1 * i, 0.4809524F * j, f2 * i, 0.3952381F * j, document.getMediator());
      }
    }
  }
  





  /**
   * The template must be non-null; its level is stored in attribute -32765 at this node's level.
   */
  public void setTemplate(PageTemplate paramPageTemplate)
  {
    template = paramPageTemplate;
    setAttrRaw(attributes.setAttribute(attrType, getLevel(), -32765, template.getLevel()));
  }
  



  @Override
  public PageTemplate getParent()
  {
    return template;
  }
  
  @Override
  public int getDoorsObjectType()
  {
    return 3354624;
  }
  
  @Override
  public int getInternalType()
  {
    return 3354624;
  }
  
  @Override
  public Object clone()
  {
    // The links are cleared so the copy does not share the original's template or slide until it
    // is attached again.
    ShapeCollection localShapeCollection = (ShapeCollection)super.clone();
    localShapeCollection.template = null;
    localShapeCollection.sourceItem = null;
    localShapeCollection.ready = false;
    return localShapeCollection;
  }
  




  @Override
  public boolean supportsPaint()
  {
    // Painting is allowed unless attribute 19 is set at this node's level.
    return !attributes.isAttrSet(268435473, getLevel(), 19);
  }
  





  @Override
  public boolean isMaster()
  {
    // A valid value above 0 gives true, and any other valid value gives false. When the own value
    // is not valid and the template lacks child 6, the value is replaced with -1, and the
    // template's answer is used if it is still not valid. The same steps hold in isFlag16099 with
    // child 9, hasSlideNumber with child 8 and isVisible with child 7.
    int i = DoorsUtil.getValue(attrBits, 16061);
    if (!DoorsUtil.isValid(i)) {
      if (getParent().getChild(6) == null)
        i = -1;
      if (!DoorsUtil.isValid(i)) {
        return getParent().isMaster();
      }
    }
    if (i > 0) {
      return true;
    }
    return false;
  }
  






  @Override
  public boolean isSlideNumberShown()
  {
    // An invalid own value defers to the template; otherwise only values above 0 count as shown.
    int i = DoorsUtil.getValue(attrBits, 16062);
    if (!DoorsUtil.isValid(i)) {
      return getParent().isSlideNumberShown();
    }
    if (i > 0) {
      return true;
    }
    return false;
  }
  





  @Override
  public int getDateFormat()
  {
    int i = DoorsUtil.getValue(attrBits, 16063);
    if (!DoorsUtil.isValid(i)) {
      return getParent().getDateFormat();
    }
    return i;
  }
  
  @Override
  public String getFooterText()
  {
    // Text is looked up in the model's entries under key 24.
    int i = DoorsUtil.getValue(attrBits, 32742);
    if (!DoorsUtil.isValid(i)) {
      return getParent().getFooterText();
    }
    String str = (String)model.getEntry(24, i);
    // Empty or missing text is replaced by a formatted slide number, but only when slide numbers
    // are shown; otherwise the null or empty string is returned as is.
    if (((str == null) || (str.length() == 0)) && (isSlideNumberShown())) {
      str = SlideUtils.formatSlideNumber(getSlideKind(), getDateFormat());
    }
    return str;
  }
  





  @Override
  public boolean isFlag16099()
  {
    int i = DoorsUtil.getValue(attrBits, 16099);
    if (!DoorsUtil.isValid(i)) {
      if (getParent().getChild(9) == null)
        i = -1;
      if (!DoorsUtil.isValid(i)) {
        return getParent().isFlag16099();
      }
    }
    if (i > 0) {
      return true;
    }
    return false;
  }
  
  @Override
  public String getName()
  {
    int i = DoorsUtil.getValue(attrBits, 32744);
    if (!DoorsUtil.isValid(i)) {
      return getParent().getName();
    }
    String str = (String)model.getEntry(24, i);
    // Null is turned into an empty string, unlike getTitle, which can return null.
    if ((str == null) || (str.length() == 0)) {
      str = "";
    }
    return str;
  }
  





  @Override
  public boolean hasSlideNumber()
  {
    int i = DoorsUtil.getValue(attrBits, 16065);
    if (!DoorsUtil.isValid(i)) {
      if (getParent().getChild(8) == null)
        i = -1;
      if (!DoorsUtil.isValid(i)) {
        return getParent().hasSlideNumber();
      }
    }
    if (i > 0) {
      return true;
    }
    return false;
  }
  
  @Override
  public String getTitle()
  {
    int i = DoorsUtil.getValue(attrBits, 32743);
    if (!DoorsUtil.isValid(i)) {
      return getParent().getTitle();
    }
    return (String)model.getEntry(24, i);
  }
  





  @Override
  public boolean isVisible()
  {
    int i = DoorsUtil.getValue(attrBits, 16066);
    if (!DoorsUtil.isValid(i)) {
      if (getParent().getChild(7) == null)
        i = -1;
      if (!DoorsUtil.isValid(i)) {
        return getParent().isVisible();
      }
    }
    if (i > 0) {
      return true;
    }
    return false;
  }
  

  @Override
  public int getSlideKind()
  {
    int i = DoorsUtil.getValue(attrBits, 16067);
    if (!DoorsUtil.isValid(i)) {
      return getParent().getSlideKind();
    }
    
    // A stored value outside 0 to getMaxLevelCount gives 0; for example, with a maximum of 5, a
    // stored 7 gives 0 while 5 is kept.
    if ((i < 0) || (i > SlideUtils.getMaxLevelCount()))
    {
      return 0;
    }
    
    return i;
  }
}
