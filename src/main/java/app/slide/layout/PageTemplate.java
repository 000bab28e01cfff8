/*
 * Builds the template page that slides take their placeholders and styles from, and rereads those
 * settings when the template is attached, cloned or restyled. setupPlaceholders sets a preset
 * palette and group style, stores two attribute id arrays, adds the placeholders made by
 * createPlaceholder(4) and createPlaceholder(5) plus four slot objects, and saves the result under
 * key 103. The two attribute arrays stay tied to children 4 and 5: clone rebuilds them from those
 * children. Per-slide ShapeCollection nodes register under key 105, where getChildNodes reads them
 * back. refreshChildStyles also pushes style changes down to every slide's notes node that
 * inherits the layout style.
 */
package app.slide.layout;

import app.chart.style.ColorPalette;
import app.editor.input.TextContent;
import app.imagecache.DocumentModel;
import app.imagecache.SlideUtils;
import app.shape.ShapeObject;
import app.shape.ShapeUtil;
import app.view.layout.ContentEditor;
import app.view.layout.DrawObject;
import app.slide.page.binder.BinderImpl;
import app.sheet.edit5.ShapeFactory;
import game.commonkit.AttrStyleApplier;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import java.util.ArrayList;

public final class PageTemplate
  extends ShapeGroup
{
  public PageTemplate() {}

  public void setupPlaceholders()
  {
    setPalette(ColorPalette.getPreset(0));
    
    AttrStyleApplier.refreshGroupStyle(getParam(), this, AttrStyleApplier.mapAttrType(3), false, null);
    
    int[] arrayOfInt = ShapeUtil.createDefaultAttrIds(attributes);
    
    // setFillVisible returns the updated id for slot 6, and setFillColor starts from that id, so
    // both changes end up in the same slot and the order of the two calls matters.
    arrayOfInt[6] = CellAttributes3.setFillVisible(attributes, 201326602, arrayOfInt[6], true);
    

    arrayOfInt[6] = CellAttributes3.setFillColor(attributes, 201326602, arrayOfInt[6], ColorUtil.DEFAULT_COLOR);
    

    setPrimaryAttrs(arrayOfInt);
    
    // A fresh default id array is used here, so the flag and colour set on slot 6 affect only
    // setPrimaryAttrs.
    setSecondaryAttrs(ShapeUtil.createDefaultAttrIds(attributes));
    
    // Children 4 and 5 come from this class's createPlaceholder override, so they are the objects
    // that getHeaderObject and getFooterObject later return.
    addChild2(createPlaceholder(4));
    addChild2(createPlaceholder(5));
    addChild2(createSlotObjectA());
    addChild2(createSlotObjectB());
    addChild2(createSlotObjectC());
    addChild2(createSlotObjectD());
    
    // Saves this template under key 103 at index 0, while each ShapeCollection saves itself under
    // key 105 at its slide index.
    justSave(model.getBinder().getSettings(), model, 103, 0, false, 103);
  }
  



  @Override
  public void attach(DocumentModel doc)
  {
    // super.attach runs first so that the document and the children are in place before child 4 is
    // read.
    super.attach(doc);
    ISolidObject localObject = getChild(4);
    if (localObject != null) {
      // The cast requires child 4's data to be a ContentEditor; it is pointed at layer 0 of the
      // newly attached document.
      ContentEditor localContentEditor = (ContentEditor)localObject.getDataByPointer();
      localContentEditor.setContentTarget(doc.getLayerObject(0));
    }
  }
  



  public ISolidObject getHeaderObject()
  {
    return getChild(4);
  }
  



  public ISolidObject getFooterObject()
  {
    return getChild(5);
  }
  



  @Override
  public ISolidObject createPlaceholder(int paramInt)
  {
    // The object from super is kept for every other type, and types 4 and 5 replace it with
    // objects built here.
    ISolidObject localObject1 = super.createPlaceholder(paramInt);
    
    if (paramInt == 4) {
      // Each placeholder gets its own copy of the model data, so edits to one do not reach the
      // template's shared data.
      DoorData localDoorData = model.copy();
      
      BinderImpl localObjectLinkData = new BinderImpl(document.getPrimaryObject());
      localObject1 = new ShapeObject(localDoorData, localObjectLinkData, true, document.getMediator());
      

      localObject1.setMasterAtt(getHeaderAttributes());
      localObject1.setPlaceHolderType(4);
      SlideUtils.attachToSlide(localObject1, this);
    }
    else if (paramInt == 5) {
      DoorData localDoorData = model.copy();
      

      int i = document.getPageWidth();
      int j = document.getRowCount();
      

      ShapeFactory localShapeFactory = document.getPrimaryObject().getShapeFactory();
      TextContent localTextContent = new TextContent(localShapeFactory.createTextModel(document, this), null, model.getBinder().getAttrTable(), localDoorData, 14);
      localObject1 = new ShapeObject(localDoorData, localTextContent, true, document.getMediator());
      // The text content gets its back link only after the ShapeObject that wraps it exists.
      localTextContent.setSolidObject(localObject1);
      localObject1.setMasterAtt(getBodyAttributes());
      localObject1.setPlaceHolderType(5);
      

      // Bounds given as fractions of the page size
      float f1 = 0.1F;float f2 = 0.8F;
      
      // For example, with page width 1000 and row count 750 this gives x 100, y about 360.7, width
      // 800 and height about 296.4, which leaves a tenth of the width free on each side.
      localObject1.setBounds(f1 * i, 0.4809524F * j, f2 * i, 0.3952381F * j);
    }
    return localObject1;
  }
  
  @Override
  public void dispose()
  {
    super.dispose();
  }
  
  public void movePlaceholder(float paramFloat1, float paramFloat2) {
    ISolidObject localISolidObject = getChild(4);
    if (localISolidObject != null) {
      SolidContentInterface localSolidContentInterface = localISolidObject.getDataByPointer();
      if ((localSolidContentInterface != null) && ((localSolidContentInterface instanceof ContentEditor))) {
        ((BinderImpl)localSolidContentInterface).getRenderCache().translate(paramFloat1, paramFloat2);
        SlideUtils.attachToSlide(localISolidObject, this);
      }
    }
  }
  
  @Override
  public int getKind() {
    return 3;
  }
  
  @Override
  public int getDoorsObjectType()
  {
    return 3350528;
  }
  
  @Override
  public int getInternalType()
  {
    return 3350528;
  }
  
  @Override
  public DoorsObject clone(DoorData paramDoorData1, int paramInt1, DoorData paramDoorData2, int paramInt2, int paramInt3)
  {
    // After the super clone, the attribute arrays are rebuilt from the clone's own children 4 and
    // 5, and default ids are used wherever a child is missing.
    PageTemplate localPageTemplate = (PageTemplate)super.clone(paramDoorData1, paramInt1, paramDoorData2, paramInt2, paramInt3);
    ISolidObject localObject = localPageTemplate.getChild(4);
    if (localObject != null) {
      localPageTemplate.setPrimaryAttrs(SlideUtils.getObjectAttributes(localObject));
    } else {
      localPageTemplate.setPrimaryAttrs(ShapeUtil.createDefaultAttrIds(attributes));
    }
    localObject = localPageTemplate.getChild(5);
    if (localObject != null) {
      localPageTemplate.setSecondaryAttrs(SlideUtils.getObjectAttributes(localObject));
    } else {
      localPageTemplate.setSecondaryAttrs(ShapeUtil.createDefaultAttrIds(attributes));
    }
    return localPageTemplate;
  }
  
  @Override
  public DrawObject[] getChildNodes(boolean paramBoolean)
  {
    // The count under key 105 sets how many slide entries are read, and null entries are skipped.
    int i = model.getFlags(105);
    if (i > 0) {
      ArrayList localArrayList = new ArrayList();
      for (int j = 0; j < i; j++) {
        ShapeCollection localShapeCollection = (ShapeCollection)model.getValue(105, j);
        if (localShapeCollection != null) {
          localArrayList.add(localShapeCollection);
        }
      }
      // The result is null, not an empty array, both when the count is zero and when every entry
      // is null.
      if (localArrayList.size() > 0) {
        return (ShapeCollection[])localArrayList.toArray(new ShapeCollection[localArrayList.size()]);
      }
      return null;
    }
    return null;
  }
  
  @Override
  public void refreshChildStyles()
  {
    super.refreshChildStyles();
    // A slide's notes node is refreshed only when usesLayoutStyle reports that it has no style
    // value of its own, and null slides are skipped.
    for (int i = 0; i < document.getSlideCount(); i++) {
      PresentationSlide localPresentationSlide = document.getSlide(i);
      if (localPresentationSlide != null) {
        ShapeCollection localShapeCollection = localPresentationSlide.getNotesNode();
        if ((localShapeCollection != null) && (localShapeCollection.usesLayoutStyle())) {
          localShapeCollection.refreshChildStyles();
        }
      }
    }
  }
}
