package app.shape.edit;

import app.doc.border.BorderUtil;
import app.doc.util.TextEditor;
import app.editor.input.DocumentPane;
import app.macro.support.focus.ControlFocusUtil;
import app.border2.PGTableUtil;
import app.border2.TableHelper;
import app.paste.PasteHandler2;
import app.clipboard.SelectionEvent;
import app.shape.ShapeSelector;
import app.shape.JalsaLioShape;
import app.shape.line.ConnectorShape;
import app.sheet.paste.ClipItemFactory;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import game.commonkit.CellAttributes;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

public class ShapeController implements Runnable, emo.file.ole.OleDisplay, ActionListener, IShapeMediator {

  protected emo.system.AppContext2 application;
  protected ShapeModel model;
  protected ShapeView view;

  private ISolidObject placeholder;

  @Override
  public void setGroup() {
    ISolidObject[] list = getSelectedObjects(2, 0);
    int type = view.getAppType();

    CompoundEdit cEdit = new CompoundEdit();
    if (type == 2) {
      call(10, new Object[] {cEdit, list});
    }
    //得到当前所处的环境的model
    JalsaLioShape can = this.getCurrentCanvas();
    ShapeModel cModel = can == null ? model : can;
      // 组合期间暂时关闭copy状态，结束后恢复
      boolean copy = application.isCopyState();//得到原来copy的值
      if(copy)
          application.setCopyState(false);
    ActionList undo = getUndoEditKit().group(cModel, list, false);
    cEdit.addEdit(undo);
    cEdit.end();
    model.fireUndoableEditUpdate(cEdit, "组合对象");
    // The selection is read again because grouping replaces the selected objects.
    list = getSelectedObjects(2, 0);
    model.fireStateChangeEvent(SelectionEvent.createSelected(this.view, list));

      if(application.editMode==0)
          application.statusModel.setState(0);
    // The paste anchor and the last clip item are cleared, because the selection has changed.
    ClipItemFactory.lastItem = null;
    PasteHandler2.anchorPoint = null;
    if (copy)
      application.setCopyState(true);

    ControlFocusUtil.afterGroup(application);
    synchronizeState(list);

  }

  protected ActionList replaceObjects(ShapeModel cModel,
      int idx, ISolidObject changeObj,
      ISolidObject[] deletes) {

    CompoundEdit cEdit = new CompoundEdit();
    // The replacement is inserted before the old objects are removed, so idx refers to the list as
    // it was.
    ActionList edit = cModel.insertObject(idx, changeObj, 1);
    cEdit.addEdit(edit);
    edit = cModel.removeObjects(deletes, 2);
    cEdit.addEdit(edit);
    cEdit.end();
    return cEdit;
  }

  @Override
  public void setUnGroup() {
    this.getView().stopEdit();
    ISolidObject[] src = this.getSelectedObjects();
    int type = view.getAppType();
    ActionList undo = null;
    CompoundEdit cEdit = new CompoundEdit();

    if (type == 2) {
      call(11, new Object[] {cEdit, src});
    }
    // 在SmartArt画布中只选中一个组合时，在当前model中取消组合
    JalsaLioShape s1 = this.getCurrentCanvas();
    ShapeModel cModel = null;
    // A single group selected on a JalsaLio canvas is ungrouped in the canvas model. Otherwise the
    // real model is used.
    if (s1 != null && s1.isJalsaLioCan() && src != null
        && src.length == 1 && src[0].isGroup()) {
      cModel = model;
    } else {
      cModel = getRealModel();
    }
    undo = getUndoEditKit().ungroup(cModel, src);

    cEdit.addEdit(undo);
    cEdit.end();

    model.fireUndoableEditUpdate(cEdit, "取消对象组合");
    ISolidObject[] objs = getSelectedObjects();
    synchronizeState(objs);

    if (view.getAppType() == 1 &&
        application.layoutButtonVisible &&
        UIConstants.OS == 1) {
      TextEditor editer = getWord();
      if (editer != null && editer.getState() == 0) {
        ((DocumentPane) editer).hideLayoutButton();
        ((DocumentPane) editer).hidePopups();
      }
    }

    model.fireStateChangeEvent(SelectionEvent.createSelected(this.view, objs));

    if(application.editMode==0)
        application.statusModel.setState(0);
    ClipItemFactory.lastItem = null;
    PasteHandler2.anchorPoint = null;

    ControlFocusUtil.afterUngroup(application);
  }

  protected ActionList reinsertObjects(ShapeModel cModel,
      ISolidObject changeObj, int idx, ISolidObject[] reInserts) {
    CompoundEdit cEdit = new CompoundEdit();
    // The object is removed before the others go in at idx. Coordinate state is reset only after
    // the compound edit ends.
    ActionList edit = cModel.removeObject(changeObj, 1);
    cEdit.addEdit(edit);
    if (view.getAppType() == 1 &&
        changeObj.getObjectType() == 21) {
      getModel().fireStateChangeEvent(SelectionEvent.createRemoved(this.view, changeObj));
    }

    edit = cModel.insertObjects(reInserts, idx, 1, true);
    cEdit.addEdit(edit);
    cEdit.end();

    for (int k = 0; k < reInserts.length; k++) {
      reInserts[k].setCoordinateState((byte)0);
    }

    EditCache.update(false, null, null, false);

    return cEdit;
  }

  @Override
  public void changePosition(int type, ISolidObject[] objs) {
  }

  /**
   * Clamps a resize nudge so the shape stays inside docBounds. The result uses the caller's
   * layout: x and y hold offsets, width and height hold size deltas. It returns null without
   * touching out when docBounds is null. When no boundary branch matches, out comes back
   * unchanged.
   */
  private java.awt.geom.Rectangle2D.Float computeNudgeRect(java.awt.geom.Rectangle2D.Float docBounds,
			ISolidObject target, float dx, float dy, java.awt.geom.Rectangle2D.Float out,
			int direction, boolean fine){
		    if (docBounds == null)
		      return null;

		    java.awt.geom.Rectangle2D.Float rect1 = (target.getApplicationType() == 0) ?
		        target.getShowBounds() : target.getRectBounds(false);

		    float tempX = rect1.x;
		    float tempy = rect1.y;
		    float docX = docBounds.x;
		    float docY = docBounds.y;
		    float docW = docBounds.width;
		    float docH = docBounds.height;
		    float objW = rect1.width;
		    float objH = rect1.height;

		    if (ObjectRenderUtil.isVerticalAngle(target.getApplicationType() == 0 ?
		        0 :
		        target.getViewRotateAngle())) {
		      // A shape turned to a vertical angle covers its box with width and height swapped
		      // around the same centre, so the corner and size are recomputed. Example: x=10,
		      // y=30, w=40, h=20 gives tempX=20, tempy=20, objW=20, objH=40.
		      tempX += objW / 2 - objH / 2;
		      tempy += objH / 2 - objW / 2;

		      float temp = objW;
		      objW = objH;
		      objH = temp;
		    }

		    float width = target.getWidth();
		    float height = target.getHeight();
		    // A zero height makes rate infinite or NaN under float division, and that value
		    // reaches kd and kh.
		    float rate = width / height;
		    boolean radioLock = (target.getLockRatio() != 0);
		    //对象需要修改的宽度，高度的值
		    float kd = 0;
		    float kh = 0;
		    if(radioLock){
		    	 if (direction == 1)
				      {
				        kh = height * (fine ? 0.005F : 0.05F);
				        kd = kh * rate;

				      } else if (direction == 4)
				      {
				        kd = width * (fine ? 0.005F : 0.05F);
				        kh = kd / rate;
				      }

		    	 // Corner cases come before single edges, so a nudge that crosses two edges is
		    	 // clamped on both. The exact checks against 0 or the far edge catch a shape
		    	 // already touching; it then gets only the fixed kd/kh step on the free side.
		    	 if(tempy - dy < docY && tempX - dx < docX){
		    		 if(tempy == 0 && tempX == 0){
		    			 out.setRect(0, 0, kd ,kh);
		    		 }else{
		    			 out.setRect(-tempX, -tempy, dx, dy);
		    		 }
		    	 }else if(tempX - dx < docX && tempy + dy + objH > docY + docH){
		    		 if(tempX == 0 && tempy + objH == docY + docH ){
		    			 out.setRect(0, -kh, kd, 0);
		    		 }else{
		    			out.setRect(-tempX, -dy, dx, docY + docH - tempy - objH);
		    		 }
		    	 }else if(tempy - dy < docY && tempX + dx + objW > docX + docW){
		    		 if(tempy == 0){
		    			 out.setRect(-kd, 0, 0, kh);
		    		 }else{
		    			 out.setRect(-dx, -tempy, docX + docW - tempX - objW, dy);
		    		 }
		    	 }else if(tempy - dy < docY){
		    		 if(tempy == 0){
		    			 out.setRect(-kd, 0, kd, kh);
		    		 }else{
		    			 out.setRect(-kd, -tempy, kd, dy);
		    		 }
		    	 }else if(tempX - dx < docX){
		    		 if(tempX == 0){
		    			 out.setRect(0, -kh, kd, kh);
		    		 }else{
		    			 out.setRect(-tempX, -kh, dx, kh);
		    		 }
		    	 }else if(tempy + dy + objH > docY + docH && tempX + dx + objW > docX + docW){
		    		 if(tempy + objH == docY + docH && tempX + objW == docX + docW){
		    			 out.setRect(-kd, -kh, 0, 0);
		    		 }else{
		    			 out.setRect(-dx, -dy, docX + docW - tempX - objW, docY + docH - tempy - objH);
		    		 }
		    	 }else if(tempX + dx + objW > docX + docW){
		    		 if(tempX + objW == docX + docW){
		    			 out.setRect(-kd, -kh, 0, kh);
		    		 }else{
		    			 out.setRect(-dx, -kh, docX + docW - tempX - objW, kh);
		    		 }
		    	 }else if(tempy + dy + objH > docY + docH){
		    		 if(tempy + objH == docY + docH){
		    			 out.setRect(-kd, -kh, kd, 0);
		    		 }else{
		    			 out.setRect(-kd, -dy, kd, docY + docH - tempy - objH);
		    		 }
		    	 }
		    }else{
		    	// Without a locked ratio, only directions 1 and 4 are clamped. Any other direction
		    	// returns out as the caller built it.
		    	if(direction == 1){
					 kh = height * (fine ? 0.005F : 0.05F);
				 }else if(direction == 4){
					 kd = width * (fine ? 0.005F : 0.05F);
				 }
		    	 if(direction == 1){
		    		 if(tempy - dy < docY){
				    	 if(tempy == 0){
				    		 out.setRect(-kd, 0, kd, kh);
				    	 }else{
				    		 out.setRect(-kd, -tempy, kd, dy);
				    	 }
				     }else if(tempy + dy + objH > docY + docH){
				    	 if(tempy + dy == docY + docH){
				    		 out.setRect(-kd, -kh, kd, 0);
				    	 }else{
				    		 out.setRect(-kd, -dy, kd, docY + docH - tempy - objH);
				    	 }
				     }
		    	 }else if(direction == 4){
		    		 if(tempX - dx < docX){
				    	 if(tempX == 0){
				    		 out.setRect(0, -kh, kd, kh);
				    	 }else{
				    		 out.setRect(-tempX, -kh, dx, kh);
				    	 }
		    		 }else if(tempX + dx + objW > docX + docW){
		    			 if(tempX + objW == docX + docW){
		    				 out.setRect(-kd, -kh, 0, kh);
		    			 }else{
		    				 out.setRect(-dx, -kh, docX + docW - tempX - objW, kh);
		    			 }
		    		 }
		    	 }
		    }

		    return out;
	  }

  @Override
  public void nudgeObjects(int direction, int modifiers) {
    if(application.busy){
      return;
    }
    // Ctrl or Alt gives the fine step. Shift switches from moving to resizing.
    boolean fine = (modifiers & InputEvent.CTRL_MASK) != 0 ||
        (modifiers & InputEvent.ALT_MASK) != 0;
    boolean aim = (modifiers & InputEvent.SHIFT_MASK) != 0;

    // 按方向改变对象大小
    if (aim) {

      ISolidObject[] src = ShapeObjectUtils.getSelectedChildren(getSelectedObjects());
      if (src != null && !BorderUtil.isProtected(src[0])) {
        // Only the first object is checked for a parent. If it has one, nothing is resized.
        if (src[0].getParentObject() != null)
          return;

        stopMedia();
        // In picture-clip mode only the first object is kept, paired with placeholder. placeholder
        // is left out of the text-attribute step.
        if (view != null && view.isPictureClip() && src != null)
          src = new ISolidObject[] {src[0], placeholder};

        int type = view.getAppType();
        boolean firstAll = false;

        // Fixed tables are restored before resizing only in app type 2.
        if (type == 2 && PGTableUtil.hasFixedTable(application)) {
          firstAll = true;
        }

        boolean isNeedFire = Dispatch.isNeedFire(src);
        CompoundEdit cEdit = new BarcodeEditCommand(this,
            src, src);
        java.awt.geom.Rectangle2D.Float rect = new Rectangle2D.Float();
        int num = src.length;
        for (int i = 0; i < num; i++) {

          ISolidObject obj = src[i];

          if(obj != null && firstAll && obj.isPGFreeTable()){
            PGTableUtil.restore(TableHelper.getTable(obj), false);
          }
          if(obj != placeholder){
            int atts = obj.getTextAttRow();
            int lib  = obj.getTextAttLib();
            // Vertical steps clear the selected text flag, and horizontal steps turn editing on.
            // Either change asks for the content size to be reset.
            if(direction == 1 || direction == 2){
              if(CellAttributes.isSelected(obj.getShareAttLib(), atts, lib)){
                obj.setTextAttLib(CellAttributes.setSelected( obj.getShareAttLib(), atts, lib, false));
                obj.setWantResetContentSize();
              }
            }else{
              if(!CellAttributes.isEditable(obj.getShareAttLib(), atts, lib)){
                obj.setTextAttLib(CellAttributes.setEnabled( obj.getShareAttLib(), atts, lib, true));
                obj.setWantResetContentSize();
              }
            }
          }


          float width = obj.getWidth();
          float height = obj.getHeight();

          float dx = 0;
          float dy = 0;

          float rate = width / height;

          // Shrinking returns from the whole method when either side is under 0.3. Edits already
          // collected for earlier objects are then never fired.
          if ( (direction == 2 || direction == 3) && ( (
           height < 0.3) || (width < 0.3))) {
            return;
          }

          boolean isHrizontal = obj.isHorizontalFlip();
          boolean isVertical = obj.isVerticalFlip();

          boolean radioLock = (obj.getLockRatio() != 0);
          if (direction == 1) {
            // A grow step is 5% of the size (0.5% when fine); a shrink step is 1/22 (1/202 when
            // fine). Example: height 100 grows by 5 or shrinks by about 4.55. A flip reverses the
            // sign.
            dy = height * (fine ? 0.005F : 0.05F) *
                (isVertical ? -1 : 1);
            if (radioLock) {
              // With the ratio locked, the other axis follows rate = width/height. Example: width
              // 200, height 100, dy 5 gives dx 10.
              dx = dy * rate;
            }
            // The origin moves back by the same amount the size grows.
            rect.setRect(-dx, -dy, dx, dy);
          }
          else if (direction == 2) {
            dy = height * (fine ? ( -1 / 202F) : ( -1 / 22F)) *
                (isVertical ? -1 : 1);

            if (radioLock) {
              dx = dy * rate;
            }
            rect.setRect(-dx, -dy, dx, dy);
          }
          else if (direction == 3) {
            dx = width * (fine ? ( -1 / 202F) : ( -1 / 22F)) *
                (isHrizontal ? -1 : 1);
            if (radioLock) {
              dy = dx / rate;
            }
            rect.setRect(-dx, -dy, dx, dy);
          }
          else if (direction == 4) {
            dx = width * (fine ? 0.005F : 0.05F) *
                (isHrizontal ? -1 : 1);
            if (radioLock) {
              dy = dx / rate;
            }
            rect.setRect(-dx, -dy, dx, dy);
          }
          if (type == 0) {//固定边界移动范围
              java.awt.geom.Rectangle2D.Float docPaintBounds = application.getDocumentView().getPaintBounds(view);
              rect = computeNudgeRect(docPaintBounds, obj, dx, dy, rect, direction, fine);
          }
          // For app type 3 the step is cut to what still fits the paint rect. Only directions 1
          // and 4 are cut, and an object left with no movement is skipped.
          if (view.getAppType() == 3) { //范围调整
            view.stopChartEdit();
            java.awt.geom.Rectangle2D.Float paintRect = (java.awt.geom.Rectangle2D.Float)view.
                getMediator().call(8, null);
            if (Dispatch.isOutOfBounds(paintRect, obj, rect)) {
              if (direction == 1) {
                dy = Math.min(Math.abs(rect.y), Math.abs(rect.height));
                if (radioLock) {
                  dx = dy * rate;
                }
                rect.setRect( -dx, -dy, dx, dy);
              }
              else if (direction == 4) {
                dx = Math.min(Math.abs(rect.x), Math.abs(rect.width));
                if (radioLock) {
                  dy = dx / rate;
                }
                rect.setRect( -dx, -dy, dx, dy);
              }
              if (dx == 0 && dy == 0) {
                continue;
              }
            }
          }

          ActionList edit = createNudgeEdit(obj, rect, direction, isNeedFire);
          cEdit.addEdit(edit);
        }
        num = src.length;
        // Connectors attached to each object follow it after all resizes, except connectors inside
        // a group.
        for (int i = 0; i < num; i++) {
          Enumeration<?> en = src[i].getConnector();
          if (en == null) {
            continue;
          }
          while (en.hasMoreElements()) {
            ISolidObject obj = (ISolidObject) en.nextElement();
            if (obj.getGroup() != null) {//连接线在组内
              continue;
            }
            ((ConnectorShape) obj.getShapeByPointer()).
                followObject(obj, src[i]);
          }
        }
        cEdit.addEdit(new StopEditAction(this, src));
        cEdit.end();

        fireUndoableEditUpdate(cEdit, "微移对象");
        getModel().fireStateChangeEvent(SelectionEvent.createChanged(view, src, true, 143));
        synchronizeState(src);

        updateHolder(src, 1);
      }
    }
    else {
      nudgeObjects(direction, fine);
    }
  }

  @Override
  public void nudgeObjects(int aim, boolean isAccurate) {
    if(application.busy){
      return;
    }
    ISolidObject[] src = getSelectedObjects();
    if (view != null && view.isPictureClip() && src != null)
      src = new ISolidObject[] {src[0], placeholder};

    if (src == null || BorderUtil.isProtected(src[0])) {
      return;
    }

    stopMedia();

    float dx = 0;
    float dy = 0;

    // Aim 1 and 2 move y by -1 and +1; aim 3 and 4 move x.
    if (aim == 1) {
      dy = -1;
    }
    else if (aim == 2) {
      dy = 1;
    }
    else if (aim == 3) {
      dx = -1;
    }
    else if (aim == 4) {
      dx = 1;
    }

    // Grid snapping applies only to a coarse nudge with the grid constraint on. For app type 2 the
    // snapped offset is scaled here and divided by the same ratios in nudgeObjectByValue. Example:
    // scale 2, WH scale 0.5, dy 3 gives 12 here and 3 again after dividing by yRatio 4.
    if (isAccurate == false &&
        model.isConstrainGrid()) {
      Point2D od = new Point2D.Double(dx, dy);
      GridSnap.snapOffset(model, GridSnap.getEdgeDistances(src, aim), aim, od);
      dx = (float) od.getX();
      dy = (float) od.getY();

      if(view.getAppType() == 2 ){
        double scale = view.getViewScale();
        dx *= scale;
        dy = (float) (dy * scale / view.getWHScale());
      }
    }

    if (view.getAppType() == 3) { //缩放限制
      view.stopChartEdit();
      java.awt.geom.Rectangle2D.Float paintRect = (java.awt.geom.Rectangle2D.Float)view.getMediator().
          call(8, null);
      Point2D.Float point = Dispatch.limitOffset(paintRect, src, dx, dy);
      dx = point.x;
      dy = point.y;
    }
    ActionList edit = nudgeObjectByValue(src, dx, dy, aim);

    fireUndoableEditUpdate(edit, "微移对象");
    synchronizeState(src);

    updateHolder(src, 1);
  }

  @Override
  public ActionList
      nudgeObjectByValue(ISolidObject[] src,
      float xValue, float yValue, int direction) {
    return nudgeObjectByValue(src, xValue, yValue, true, direction);
  }

  @Override
  public ActionList
      nudgeObjectByValue(ISolidObject[] src,
      float xValue, float yValue, boolean isNeedFire, int direction) {
    EditCache.update(false, null, null, false);
    src = ShapeSelector.getMovable(src, false);
    if (src == null) {
      return null;
    }

    float xRatio = (float) getView().getViewScale();
    float yRatio = xRatio / (float) getView().getWHScale();
    int type = view.getAppType();

    // For app type 1 the values are already in model units, so no scale is applied.
    if (type == 1) {
      xRatio = 1;
      yRatio = 1;
    }

    ActionList edit = getUndoEditKit().nudge(this,
        src, xValue / xRatio, yValue / yRatio, direction);
    // When the nudge produces no edit, fixed tables are not restored and no event fires.
    if (edit == null)
      return null;

    // 微移后，如果存在固定格式表格还原
    if(type == 2  && PGTableUtil.hasFixedTable(application)){
      Object g = null;
      ISolidObject obj = null;
      for(int i = 0; i < src.length; ++i){
        obj = src[i];
        if(obj == null)
          continue;

        if(obj.isPGFreeTable())
          PGTableUtil.restore(TableHelper.getTable(obj), false);

      }
    }

    CompoundEdit cedit = new CompoundEdit();
    cedit.addEdit(edit); // 微移
    cedit.addEdit(new StopEditAction(this, src)); // 编辑状态

    if (type == 1) {
      // The snapshot is taken before page position and alignment change, so it holds the earlier
      // values. Resetting alignment to -1 keeps the shape at its new absolute page position.
      ShapeSnapshot snp = new ShapeSnapshot(this, src, 2);
      int length = src.length;
      for (int i = 0; i < length; i++) {
        src[i].setPageX(src[i].getX());
        src[i].setPageY(src[i].getY());

        if (src[i].getHorAlignType() >= 0) {
          src[i].setHorAlignType( (byte) -1);
        }

        if (src[i].getVerAlignType() >= 0) {
          src[i].setVerAlignType( (byte) -1);
        }
        src[i].setCoordinateState( (byte) 0);
      }

      edit = moveShapeLeaf(src, 143);
      cedit.addEdit(snp); // 快照
      cedit.addEdit(edit); // 更改的属性
    }
    if (isNeedFire) {
      getModel().fireStateChangeEvent(SelectionEvent.createChanged(view, src, true, 143));
    }
    // The x and y offsets are passed twice, once in the position slots and once in the size slots.
    ControlFocusUtil.afterMove(application, xValue, yValue, xValue, yValue);
    cedit.end();
    return cedit;
  }

  /**
   * 按照对象微移
   * @param src ISolidObject
   * @param docBounds Rectangle2D.Float
   * @param direaction int
   * @param isNeedFire boolean
   * @return ActionList
   */
  public ActionList createNudgeEdit(ISolidObject src, java.awt.geom.Rectangle2D.Float docBounds,
                                    int direaction, boolean isNeedFire) {

    // docBounds here is the offset and size rect built by nudgeObjects, not the document bounds.
    EditCache.update(false, null, null, false);

    if (src == null) {
      return null;
    }
    ActionList edit = getUndoEditKit().nudgeResize(this, src, docBounds,
        direaction, isNeedFire);

    if (edit == null)
      return null;

    CompoundEdit cedit = new CompoundEdit();
    cedit.addEdit(edit); // 微移
    ControlFocusUtil.afterMove(application, docBounds.x, docBounds.y, docBounds.width, docBounds.height);
    cedit.end();
    return cedit;
  }

}
