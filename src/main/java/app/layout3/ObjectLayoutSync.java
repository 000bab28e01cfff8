/*
 * Reads the layout properties of a group of drawing objects into one BarcodeState and writes
 * edited properties back. The constructor first reads the position flags, then captures the first
 * object and folds in every other one. A property that differs becomes -1, mixed, or the byte 1,
 * where 0 means off and 2 means on. The editor reads the state through getState, edits it, and
 * passes it to applyState, which writes each changed, non-mixed property to every formattable
 * object and records it through ControlFocusUtil. hasDifference and getAlignedX read objects[0],
 * so they need a non-empty array.
 */
package app.layout3;

import emo.file.ole.OleObject;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;

import app.doc.util.EditorHelper;
import app.macro.support.record.ControlFocusUtil;

/**
 * Collects the layout properties shared by a group of objects and applies
 * edited properties back to them.
 * 
 * 
 * @see BarcodeState
 */
public final class ObjectLayoutSync {

	/**
	 * Left null when the constructor gets a null or empty array; applyState then does nothing.
	 */
	public ISolidObject[] objects;
	BarcodeState state;

	public ObjectLayoutSync(ISolidObject[] objects) {
		if (objects == null || objects.length == 0)
			return;
		this.objects = objects;
		state = new BarcodeState();
		// Must run before mergeState, because captureObject reads measureFromRight, which this
		// call sets.
		collectState();
		state = mergeState(objects, state);
	}

	public BarcodeState getState() {
		return state;
	}

	/**
	 * fetch the position flags of the objects; the flag is -1 when they differ
	 */
	public void collectState() {
		// Bit 0x04 gives reverseFlag, 0x02 gives measureFromRight and 0x01 gives baseFlag. For
		// example, flags 6 gives 1, 1 and 0. When any object's flags differ from the first,
		// reverseFlag becomes -1 and the loop stops; the other two keep the first object's bits.
		int flags = EditorHelper.getTextService().getPositionFlags(objects[0]);

		for (int i = 0; i < objects.length; i++) {
			if (flags != EditorHelper.getTextService().getPositionFlags(objects[i])) {
				state.setReverseFlag((byte) -1);
				break;
			}
			
			state.setReverseFlag((byte) ((flags & 0x04) == 4 ? 1 : 0));
			state.setMeasureFromRight((byte) ((flags & 0x02) == 2 ? 1 : 0));
			state.setBaseFlag((byte) (flags & 0x01));
		}
	}

	/**
	 * compare each state, return the same properties
	 * 
	 * @param objects the objects to compare
	 * @param st the state to fill
	 */
	public BarcodeState mergeState(ISolidObject[] objects, BarcodeState st) {
		BarcodeState bs = captureObject(objects[0], st);
		if (objects.length > 1) {
			for (int i = 1; i < objects.length; i++)
				bs = mergeObject(objects[i], bs);
		}

		// Objects of layout type 6 report both positions as mixed and no common wrap type.
		if (bs.getLayoutType() == 6) {
			bs.setHorPositionMixed(true);
			bs.setVerPositionMixed(true);
			bs.setWrapTextType(-1);
		}
		return bs;
	}

	/**
	 * fetch the associated-layout state of a object
	 * 
	 */
	private BarcodeState captureObject(ISolidObject o, BarcodeState st) {

		// Writes into st and returns that same instance, so mergeState and the constructor keep
		// working on one object.
		st.setLayoutType(o.getLayoutType());
		
		//水平新对齐类型为5时同时记录百分比值
		if(o.getHorAlignNewType() == 5){
			st.setHorAlignNewType(o.getHorAlignNewType());
			
			// A positive new reference wins; otherwise the old reference is copied and the new one
			// cleared to 0.
			if(o.getNewHorAlignTo() > 0)
				st.setNewHorAlignTo(o.getNewHorAlignTo());
			else{
				st.setHorAlignTo(o.getHorAlignTo());
				st.setNewHorAlignTo(0);
			}
			st.setHorPercentValue(o.getHorPercentValue());
			st.setHorAlignType(-2);
		}else{

			st.setHorAlignType(o.getHorAlignType());
			
			if(o.getNewHorAlignTo() > 0)
				st.setNewHorAlignTo(o.getNewHorAlignTo());
			else{
				st.setHorAlignTo(o.getHorAlignTo()); //对象相对水平参照对象
				st.setNewHorAlignTo(0);
			}
		
		}
		
		if (st.getHorAlignType() == -1) { //绝对位置
			
			// When measuring from the right against a reference other than 0 or 1, the stored
			// value is the negated right edge. For example, position 100 and width 30 give -130;
			// applyState reverses this.
			if(st.getMeasureFromRight() == 1){
				if(st.getHorAlignTo() == 0 || st.getHorAlignTo() == 1)
					st.setHorizontalPosition(EditorHelper.getTextService().computePosition(o, 0, o.getHorAlignTo()));
				else
					st.setHorizontalPosition((EditorHelper.getTextService().computePosition(o, 0, o.getHorAlignTo()) + o.getWidth()) * -1);
			}else{
				st.setHorizontalPosition(EditorHelper.getTextService().computePosition(o, 0,
						o.getNewHorAlignTo() > 0 ? o.getNewHorAlignTo() : o.getHorAlignTo()));
			}
			
		}

		//垂直新对齐类型为5时同时记录百分比值
		if(o.getVerAlignNewType() == 5){
			
			st.setVerAlignNewType(o.getVerAlignNewType());
			
			if(o.getNewVerAlignTo() > 0)
				st.setNewVerAlignTo(o.getNewVerAlignTo());
			else{
				st.setVerAlignTo(o.getVerAlignTo());
				st.setNewVerAlignTo(0);
			}
			
			st.setVerPercentValue(o.getVerPercentValue());
		}else{
			
			st.setVerAlignType(o.getVerAlignType());
			
			if(o.getNewVerAlignTo() > 0)
				st.setNewVerAlignTo(o.getNewVerAlignTo());
			else{
				st.setVerAlignTo(o.getVerAlignTo());
				st.setNewVerAlignTo(0);
			}
			
		}

		if (st.getVerAlignType() == -1) {
			//绝对位置
			st.setVerticalPosition(EditorHelper.getTextService().computePosition(o, 1,
					o.getNewVerAlignTo() > 0 ? o.getNewVerAlignTo() : o.getVerAlignTo()));
		}

		// Booleans become the tri-state bytes 2 (on) and 0 (off); mergeObject uses 1 for mixed.
		st.setMovedByText(o.isMovedByText() ? (byte) 2 : 0);

		// 锁住位置
		st.setAnchorLock(o.isAnchorLock() ? (byte) 2 : 0);

		// 允许重叠
		st.setAllowOverlap(o.isAllowOverlap() ? (byte) 2 : 0);

		// 表格版式
		st.setTableLayout(o.isTableLayout() ? (byte) 2 : 0);

		// the wrap-text-around type
		st.setWrapTextType(o.getWrapTextType());

		st.setLevelUp(o.getLevelUp());
		st.setLevelDown(o.getLevelDown());
		st.setLevelLeft(o.getLevelLeft());
		st.setLevelRight(o.getLevelRight());

		return st;
	}

	/**
	 * compare with a new state, return the same properties
	 * 
	 */
	private BarcodeState mergeObject(ISolidObject o, BarcodeState st) {
		//布局类型与对象不相符时设为-1
		if (st.getLayoutType() != -1 && o.getLayoutType() != st.getLayoutType()) {
			st.setLayoutType(-1);
		}

		//水平对齐方式与对象不相符时标记为不一致
		if (!st.isHorAlignTypeMixed() && o.getHorAlignType() != st.getHorAlignType()) {
			st.setHorAlignTypeMixed(true);
			st.setHorPositionMixed(true);
		}

		//当水平坐标位置相对的参照对象 与对象不相符时设为-1
		if (st.getHorAlignTo() != -1 && o.getHorAlignTo() != st.getHorAlignTo()) {
			st.setHorAlignTo(-1);
		}
		
		float t;
		// Positions are compared only while the alignment is still absolute and unmixed; a
		// differing alignment type has already marked the position mixed.
		if (st.getHorAlignType() == -1&&!st.isHorPositionMixed()) {//水平坐标位置为绝对位置
			if(st.getMeasureFromRight() == 1){
				if(st.getHorAlignTo() == 0 || st.getHorAlignTo() == 1)
					t = EditorHelper.getTextService().computePosition(o, 0, o.getHorAlignTo());
				else
					t = (EditorHelper.getTextService().computePosition(o, 0, o.getHorAlignTo()) + o.getWidth()) * -1;
			}else{
				t = EditorHelper.getTextService().computePosition(o, 0, o.getHorAlignTo());
			}
			if (t != st.getHorPosition()){
				st.setHorPositionMixed(true);
			}
		}

		// 垂直对齐方式
		if (!st.isVerAlignTypeMixed() && o.getVerAlignType() != st.getVerAlignType()) {
			st.setVerAlignTypeMixed(true);
			st.setVerPositionMixed(true);
		}
		if (st.getVerAlignTo() != -1 && o.getVerAlignTo() != st.getVerAlignTo()) {
			st.setVerAlignTo(-1);
		}

		if (st.getVerAlignType() == -1 && !st.isVerPositionMixed()) {//垂直坐标位置为绝对位置
			t = EditorHelper.getTextService().computePosition(o, 1, o.getVerAlignTo());
			if (t != st.getVerPosition()){
				st.setVerPositionMixed(true);
			}
		}
	

		// Any later object that disagrees with the stored 0 or 2 turns the value into 1;
		// applyState then leaves that property untouched.
		if (st.getMovedByText() != 1) {
			byte t1 = o.isMovedByText() ? (byte) 2 : 0;
			if (t1 != st.getMovedByText()) {
				st.setMovedByText((byte) 1);
			}
		}

		if(st.getAnchorLock() !=1){
			byte t1 = o.isAnchorLock() ? (byte) 2 : 0;
			if (t1 != st.getAnchorLock()) {
				st.setAnchorLock((byte) 1);
			}
		}
		
		// 允许重叠
		if(st.getAllowOverlap() != 1){
			byte t1 = o.isAllowOverlap() ? (byte) 2 : 0;
			if (t1 != st.getAllowOverlap()) {
				st.setAllowOverlap((byte) 1);
			}
		}
		
		//表格版式			
		if(st.getTableLayout() != 1){
			byte t1 = o.isTableLayout() ? (byte) 2 : 0;
			if (t1 != st.getTableLayout()) {
				st.setTableLayout((byte) 1);
			}
		}
		
		//环绕类型
		if(st.getWrapTextType() != -1){
			if(o.getWrapTextType() != st.getWrapTextType()){
				st.setWrapTextType(-1);
			}
		}
		
		//文字环绕距离-上
		if(!st.isLevelUpMixed()){
			if(o.getLevelUp() != st.getLevelUp()){
				st.setLevelUpMixed(true);
			}
		}
		
		//文字环绕距离-下
		if(!st.isLevelDownMixed()){
			if(o.getLevelDown() != st.getLevelDown()){
				st.setLevelDownMixed(true);
			}
		}
		
		//文字环绕距离-左
		if(!st.isLevelLeftMixed()){
			if(o.getLevelLeft() != st.getLevelLeft()){
				st.setLevelLeftMixed(true);
			}
		}
		
		//文字环绕距离-右
		if(!st.isLevelRightMixed()){
			if(o.getLevelRight() != st.getLevelRight()){
				st.setLevelRightMixed(true);
			}
		}
		return st;
	}

	/**
	 * assign the object with new state
	 */
	public void applyState(AppContext2 context, BarcodeState st) {
		
		if (objects == null || objects.length == 0) {
			return;
		}
		
		int newtype = st.getLayoutType();

		for (int i = 0; i < objects.length; i++) {
			ISolidObject o = objects[i];
			// Objects that cannot be formatted are skipped entirely, including the
			// coordinate-state update.
			if (!o.isCanFormat()) {
				continue;
			}
			byte oldtype = o.getLayoutType();
			// A layout type of -1 means mixed, so even when marked changed it is not written.
			if (st.isLayoutTypeChanged() && newtype != -1) {//布局类型改变时
				o.setLayoutType((byte) newtype);
				// Runs after setLayoutType but receives the old type, so it can tell which way the
				// type moved.
				updateRelayout(oldtype, o,st);
				ControlFocusUtil.recordLayoutType(
						context,  newtype);	
				
					
				SolidContentInterface soldobj = o.getDataByPointer();
				// An OLE object switching to or from type 6 is stopped and then given operation 3.
				if(soldobj instanceof OleObject && (newtype == 6 ||oldtype == 6 ))
				{
					OleObject ole = ((OleObject)soldobj);
					ole.setOleRunning(false);
					ole.opOleObject(3);
				}
			}

			//水平坐标位置发生改变
			if (st.isHorAlignTypeChanged() && !st.isHorAlignTypeMixed()) {
				
				
				// A positive new alignment type is stored with horAlignType forced to -1;
				// otherwise the new type is cleared and the plain type written.
				if(st.getHorAlignNewType() > 0){
					o.setHorAlignNewType((byte)st.getHorAlignNewType());
					o.setHorAlignType((byte)-1);
					ControlFocusUtil.recordHorAlignType(context,-1);
					ControlFocusUtil.recordHorAlignNewType(context,st.getHorAlignNewType());
				}else{
					o.setHorAlignNewType((byte) 0);
					ControlFocusUtil.recordHorAlignNewType(context, 0);
					o.setHorAlignType((byte) st.getHorAlignType());
					ControlFocusUtil.recordNewHorAlignTo(context,st.getHorAlignType());
				}
				
			}

			//水平坐标位置相对的参照对象发生变化
			if (st.isHorAlignToChanged() && st.getHorAlignTo() != -1){
				
				// A positive new reference is stored with horAlignTo forced to 1; otherwise the
				// new reference is cleared to 0.
				if(st.getNewHorAlignTo() > 0){
					o.setNewHorAlignTo((byte)st.getNewHorAlignTo());
					o.setHorAlignTo((byte)1);
					ControlFocusUtil.recordHorAlignTo(context, 1);
					ControlFocusUtil.recordNewHorAlignTo(context,st.getNewHorAlignTo());
				}else{
					o.setNewHorAlignTo((byte) 0);
					ControlFocusUtil.recordNewHorAlignTo(context, st.getNewHorAlignTo());
					o.setHorAlignTo((byte) st.getHorAlignTo());
					ControlFocusUtil.recordHorAlignTo(context,st.getHorAlignTo());
				}
			
			}

			
			if(st.isHorPercentChanged() && !st.isHorPercentMixed()){
				o.setHorPercentValue(st.getHorPercentValue());
				ControlFocusUtil.recordHorPercent(context, st.getHorPercentValue());
			}
			if(st.isVerPercentChanged() && !st.isVerPercentMixed()){
				o.setVerPercentValue(st.getVerPercentValue());
				ControlFocusUtil.recordVerPercent(context,st.getVerPercentValue());
			}

			//垂直坐标位置发生改变
			if (st.isVerAlignTypeChanged() && !st.isVerAlignTypeMixed()) {

				if(st.getVerAlignNewType() > 0){
					o.setVerAlignNewType((byte)st.getVerAlignNewType());
					o.setVerAlignType((byte)-1);
					ControlFocusUtil.recordVerAlignType(context, -1);
					ControlFocusUtil.recordVerAlignNewType(context, st.getVerAlignType());
				}else{
					o.setVerAlignNewType((byte) 0);
					ControlFocusUtil.recordVerAlignNewType(context,0);
					o.setVerAlignType((byte) st.getVerAlignType());
					ControlFocusUtil.recordVerAlignType(context, st.getVerAlignType());
				}
				
			}

			//垂直坐标位置相对的参照对象发生变化
			if (st.isVerAlignToChanged() && st.getVerAlignTo() != -1){

				if(st.getNewVerAlignTo() > 0){
					o.setNewVerAlignTo((byte)st.getNewVerAlignTo());
					o.setVerAlignTo((byte)1);
					ControlFocusUtil.recordVerAlignTo(context,1);
					ControlFocusUtil.recordNewVerAlignTo(context, st.getNewVerAlignTo());
				}else{
					o.setNewVerAlignTo((byte) 0);
					ControlFocusUtil.recordNewVerAlignTo(context,st.getNewVerAlignTo());
					o.setVerAlignTo((byte) st.getVerAlignTo());
					ControlFocusUtil.recordVerAlignTo(context,st.getVerAlignTo());
				}
				
			}

			//坐标位置发生改变
			if (st.isHorPositionChanged() || st.isVerPositionChanged()) {
				// This undoes the transform in captureObject. For example, stored -130 with width
				// 30 gives x = 130 - 30 = 100. Both coordinates are written together even when
				// only one changed.
				if(st.getMeasureFromRight() == 1){
					if(st.getHorAlignTo() == 0 || st.getHorAlignTo() == 1){
						o.setXY(st.getHorPosition(), st.getVerPosition(),true);
						ControlFocusUtil.recordX(context, st.getHorPosition());
						ControlFocusUtil.recordY(context, st.getVerPosition());
					}else{
						o.setXY(st.getHorPosition() * -1 - o.getWidth(), st.getVerPosition(),true);
						ControlFocusUtil.recordX(context, (st.getHorPosition() * -1) - o.getWidth());
						ControlFocusUtil.recordY(context, st.getVerPosition());
					}
				}else{
					o.setXY(st.getHorPosition(), st.getVerPosition(),true);
					ControlFocusUtil.recordX(context, st.getHorPosition());
					ControlFocusUtil.recordY(context, st.getVerPosition());
				}
			}		
			
			// 由类型6改为其他类型且位置未改动时保留当前页面坐标
			if(st.isLayoutTypeChanged() && oldtype ==6 && o.getLayoutType() != 6)
			{
				boolean cc = !st.isHorAlignTypeChanged() && !st.isHorAlignToChanged() && !st.isVerAlignTypeChanged() && !st.isVerAlignToChanged();
				
				if(cc && !st.isHorPositionChanged() && !st.isVerPositionChanged()){
					o.setPageX(o.getX(false));
					o.setPageY(o.getY(false));
					o.setCoordinateState((byte) 0);
				}
				else 
					o.setCoordinateState((byte) 1);
			}
			else
				o.setCoordinateState((byte) 1);
			
			// The value 1 (mixed) is never written; 2 becomes true and 0 becomes false.
			if(st.isMovedByTextChanged() && st.getMovedByText() != 1){
				o.setMovedByText(st.getMovedByText() == 2 ? true : false);
				ControlFocusUtil.recordMovedByText(st.getMovedByText() == 2 ? true : false);
			}
			if(st.isAnchorLockChanged() && st.getAnchorLock() != 1){
				o.setAnchorLock(st.getAnchorLock() == 2 ? true : false);
				ControlFocusUtil.recordAnchorLock(context, st.getAnchorLock() == 2 ? true : false);
			}
			if(st.isAllowOverlapChanged() && st.getAllowOverlap() != 1){
				o.setAllowOverlap(st.getAllowOverlap() == 2 ? true : false);
				ControlFocusUtil.recordAllowOverlap(st.getAllowOverlap() == 2 ? true : false);
			}
			if(st.isTableLayoutChanged() && st.getTableLayout() != 1){
				o.setTableLayout(st.getTableLayout() == 2 ? true : false);
				ControlFocusUtil.recordTableLayout(st.getTableLayout() == 2 ? true : false);
			}

			//环绕类型发生改变
			if (st.isWrapTextTypeChanged() && st.getWrapTextType() != -1) {
				o.setWrapTextType((byte) st.getWrapTextType());
				ControlFocusUtil.recordWrapTextType(context, st.getWrapTextType());
			}

			if(st.isLevelUpChanged() && !st.isLevelUpMixed()){
				o.setLevelUp(st.getLevelUp());
				ControlFocusUtil.recordLevelUp(context, st.getLevelUp());
			}
			
			if(st.isLevelDownChanged() && !st.isLevelDownMixed()){
				o.setLevelDown(st.getLevelDown());
				ControlFocusUtil.recordLevelDown(context,st.getLevelDown());
			}
			
			if(st.isLevelLeftChanged() && !st.isLevelLeftMixed()){
				o.setLevelLeft(st.getLevelLeft());
				ControlFocusUtil.recordLevelLeft(context,st.getLevelLeft());
			}
			
			if(st.isLevelRightChanged() && !st.isLevelRightMixed()){
				o.setLevelRight(st.getLevelRight());
				ControlFocusUtil.recordLevelRight(context,st.getLevelRight());
			}
		}
	}

	/**
	 *  relayout the object when its layout type changes to or from type 6 or 4
	 */
	private void updateRelayout(int osm, ISolidObject object, BarcodeState st) {
		// Moving to type 6 relayouts with the first argument true. Moving away from 6, or to or
		// from type 4, uses false. Any other change triggers no relayout.
		if(osm != 6 && st.getLayoutType() == 6)
			EditorHelper.getTextService().relayout(object,true,true);
		else if(osm == 6 && st.getLayoutType() != 6)
			EditorHelper.getTextService().relayout(object,false,true);
		else if((osm != 4 && st.getLayoutType() == 4) 
				|| (osm == 4 && st.getLayoutType() != 4))
			EditorHelper.getTextService().relayout(object,false,true);
	}

	/**
	 * scan all objects, in the group of, has specific property
	 * 
	 */
	public boolean hasDifference(int property) {
		// Compares each object with the first, including the first itself. Property codes outside
		// 0 to 3 return false.
		ISolidObject obj = objects[0];
		boolean hasDifference = false;
		switch (property) {
		case 0:// moved by text
			for (int i = 0; i < objects.length; i++) {
				if (obj.isMovedByText() != objects[i].isMovedByText()) {
					hasDifference = true;
					break;
				}
			}
			break;
		case 1:// locked position
			for (int i = 0; i < objects.length; i++) {
				if (obj.isAnchorLock() != objects[i].isAnchorLock()) {
					hasDifference = true;
					break;
				}
			}
			break;
		case 2:// allow overlap
			for (int i = 0; i < objects.length; i++) {
				if (obj.isAllowOverlap() != objects[i].isAllowOverlap()) {
					hasDifference = true;
					break;
				}
			}
			break;
		case 3:// table layout
			for (int i = 0; i < objects.length; i++) {
				if (obj.isTableLayout() != objects[i].isTableLayout()) {
					hasDifference = true;
					break;
				}
			}
			break;
		}
		return hasDifference;
	}

	/**
	 * The second argument of computePosition is 0 for horizontal and 1 for vertical, as elsewhere
	 * in this class. With bit 0x04 set and a horizontal reference other than 0 or 1, the result is
	 * negated and the width subtracted. For example, x 100 and width 30 give -130.
	 */
	public float getAlignedX(int borderObjId, int horAlignTo) {
		float x = EditorHelper.getTextService().computePosition(objects[0], borderObjId, horAlignTo);
		
		// 标志位4时，水平方向的值取反并减去对象宽度
		if((EditorHelper.getTextService().getPositionFlags(objects[0]) & 0x04) == 4){
			if(borderObjId == 0 && (horAlignTo != 0 && horAlignTo != 1))
				return x * -1 - objects[0].getWidth();
		}
		return x;
	}

}
