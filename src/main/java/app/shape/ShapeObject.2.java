package app.shape;

import game.commonkit.AttrStyleApplier;
import game.commonkit.FillAttributes;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ReflectUtil;
import emo.doors.Anchored;
import emo.doors.AttrTable;
import emo.doors.Disposable;
import emo.doors.DocumentRoot;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;
import emo.doors.JustSaver;
import emo.ebeans.UIConstants;
import emo.eiobeans.com.MacroComponentContainer;
import emo.enative.EClient;
import emo.file.ole.OleObject;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;

import app.style2.SprmUtil;
import g.cellobject.util.CellObjectUtil;
import g.document.media.MediaClip;
import g.document.media.MediaContent;
import g.embed.content.EmbeddedContent;
import app.format2.PictureObject;
import g.graphics.ole.OleControlView;
import app.shape.ole.OleObject2;
import app.shape.ole.OleObjectApi;
import app.doors.model.ViewHandle;
import app.sheet.view.EmbeddedObjectEditor;
import g.presentation.MacroBinder;
import app.shape.draw.ShapeUtil;
import text.lookup.OffsetLocator;
import text.lookup.ShortPairTable;
import g.richtext.frame.content.JalsaLioData;
import g.richtext.frame.model.DocumentModel;
import g.richtext.frame.model.TextRun;
import doc.edit.EditController;
import app.layout.page.ShapeNode;
import app.clipboard.ShapeFactory;
import app.shape.connector.PresetShape;
import app.shape.line.CurveLine;
import g.text.box.TextBoxContent;
import app.imagecache.ChartSheet;

import java.awt.Color;
import java.io.Serializable;
import java.util.Enumeration;

public class ShapeObject extends DoorObject implements Anchored, Enumeration, ISolidObject, Disposable,
		JustSaver, Serializable {
	private transient boolean dirtyCache;
	private transient boolean dirtyLayout;
	private transient boolean dirtyPaint;
	protected int animationTarget = -1;
	protected String name;
	protected byte state;
	protected int objectType = -1;
	protected int shapeKind = -1;
	protected byte applicationType = -1;
	protected int cachedAttLib = -1;
	private int cachedState = -1;
	protected transient DoorData document;
	protected transient AttrTable attrTable;
	protected transient boolean cachedFlag;
	protected transient boolean active = true;
	transient int counter;
	private transient boolean altAttRow;
	private transient SolidContentInterface content;
	private transient ViewHandle dataSource;
	private transient int groupId = -1;
	public transient int connectorId = -1;
	private transient String altText;
	private transient int adjustIndex = -1;
	private transient int lineOverride = -1;

	// Creates the content object that belongs to the given object type.
	private void initContent(IShapeMediator mediator, int type) {
		switch (type) {
		case 0:
			setDataByPointer(new PictureObject());
			setLineOtherLib(getLineInfo().prepareLib(attrTable, getFillAttRow(), getLineOtherLib(), false));
			setFillAttLib(getFillInfo().prepareLib(attrTable, getFillAttRow(), getFillAttLib(), false));
			setLockRatio(1);
			break;
		case 5:
			setDataByPointer(new MediaContent());
			setLockRatio(1);
			break;
		case 6:
			setDataByPointer(new MediaContent());
			setLockRatio(1);
			break;
		case 7:
		case 18:
		case 23:
		case 28: {
			SolidContentInterface data;
			if (mediator != null && mediator.getView() != null) {
				data = (SolidContentInterface) ReflectUtil.createInstance("g.a9.c.ah", getCellObjectSheet(),
						mediator.getView().getComponent());
				setDataByPointer(data);
			} else {
				int componentType = CellObjectUtil.getComponentType(getCellObjectSheet(), getObjectType());
				data = (SolidContentInterface) ReflectUtil.createInstance("g.a9.c.ah", getCellObjectSheet(),
						componentType);
				setDataByPointer(data);
			}
			// Default attributes are applied only for newly created objects (not read from file)
			// when option flag 2 is 1. Type 23 skips the text attribute step but still gets the
			// JalsaLio defaults.
			if (!isFCReadFlag() && document.getData().getOptions().getFlags()[2] == 1) {
				if (type != 23) {
					setTextAttLib(AttrStyleApplier.applyTextAttr(getShareAttLib(), getTextAttRow(),
							getTextAttLib(), 1));
				}
				((JalsaLioData) data).applyDefaultAttributes();
			}
			break;
		}
		case 8: {
			MacroComponentContainer container = new MacroComponentContainer(getCellObjectSheet(),
					document.getData().getOptions().getMacroContext(), this, mediator);
			if (mediator != null) {
				MacroBinder.bindContainer(mediator.getModel(), container);
			}
			setDataByPointer(container);
			setLineOtherLib(getLineInfo().prepareLib(attrTable, getFillAttRow(), getLineOtherLib(), false));
			setFillAttLib(getFillInfo().prepareLib(attrTable, getFillAttRow(), getFillAttLib(), false));
			break;
		}
		case 9:
			setDataByPointer(new EmbeddedContent());
			break;
		case 10: {
			if (mediator != null && mediator.getView() != null) {
				setDataByPointer((SolidContentInterface) ReflectUtil.createInstance("g.a9.c.ah",
						getCellObjectSheet(), mediator.getView().getComponent()));
				break;
			}
			int componentType = CellObjectUtil.getComponentType(getCellObjectSheet(), getObjectType());
			setDataByPointer((SolidContentInterface) ReflectUtil.createInstance("g.a9.c.ah",
					getCellObjectSheet(), componentType));
			break;
		}
		case 11:
			setDataByPointer((SolidContentInterface) ReflectUtil.newInstance("g.z.g.b.g"));
			break;
		case 12:
			setDataByPointer(new MediaClip());
			setLockRatio(1);
			break;
		case 15:
			setDataByPointer(new TextBoxContent(document, this));
			break;
		case 16:
			setEsealColor((Color) getLineInfo().resolveValue(attrTable, getFillAttRow(), getLineOtherLib(),
					null, false, null, 0, false, 3, false, getParentObject() != null, null));
			break;
		case 17:
			setDataByPointer(new OleObject());
			setLineOtherLib(getLineInfo().prepareLib(attrTable, getFillAttRow(), getLineOtherLib(), false));
			setFillAttLib(getFillInfo().prepareLib(attrTable, getFillAttRow(), getFillAttLib(), false));
			setLockRatio(1);
			break;
		case 35: {
			// mediator is dereferenced without a null check for type 35. If the view is not an
			// OleControlView, no content is set and the pointer stays unchanged.
			ShapeView view = mediator.getView();
			if (view != null && view instanceof OleControlView) {
				OleControlView controlView = (OleControlView) view;
				setDataByPointer(new OleObject2(document, this, controlView, null));
				setLineOtherLib(getLineInfo().prepareLib(attrTable, getFillAttRow(), getLineOtherLib(), false));
				setFillAttLib(getFillInfo().prepareLib(attrTable, getFillAttRow(), getFillAttLib(), false));
				setLockRatio(1);
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void setShareAttLib(int row) {
		// The document size is passed as both trailing arguments.
		applyAttribute(attrTable, row, document.size(), document.size());
	}

	@Override
	public int getAttrType() {
		// The attribute type switches between two fixed codes depending on altAttRow.
		if (altAttRow)
			return 0xc00000a;
		return 0x1000000f;
	}

	@Override
	public AttrTable getShareAttLib() {
		return attrTable;
	}

	@Override
	public void setShapePointer(int pointer) {
		cachedAttLib = pointer;
	}

	@Override
	public int getShapePointer() {
		return cachedAttLib;
	}

	@Override
	public void setShapeByPointer(IBaseShape shape) {
		// The shape is interned in table 26 and its index cached; shapeKind mirrors the shape's
		// type at the time of the call.
		cachedAttLib = document.indexOfValue(26, shape);
		shapeKind = shape.getType();
	}

	@Override
	public void setCustomizedTextRect(int[] array) {
		IBaseShape presetShape = getShapeByPointer();
		if (presetShape == null)
			return;
		// Fewer than four values resets the custom text rect to -1 in all four positions; any
		// extra values are ignored.
		if (array == null || array.length < 4)
			presetShape.setCustomizedTextRect(-1, -1, -1, -1);
		else
			presetShape.setCustomizedTextRect(array[0], array[1], array[2],
					array[3]);
	}

	@Override
	public IBaseShape getShapeByPointer() {
		IBaseShape presetShape = (IBaseShape) document.getEntry(26, cachedAttLib);
		if (presetShape != null) {
			PresetShape presetShape2 = (PresetShape) presetShape;
			presetShape2.extraFlag = connectorId;
		}
		return presetShape;
	}

	@Override
	public void setDataPointer(int pointer) {
		// Setting the same pointer again is a no-op. When a ChartSheet is being replaced, its old
		// pointer is kept in groupId so getOldContentHolder can still reach it until
		// clearOldContentHolder drops it.
		if (cachedState != pointer) {
			if (cachedState != -1) {
				SolidContentInterface data = getDataByPointer();
				if (data instanceof ChartSheet)
					groupId = cachedState;
			}
			cachedState = pointer;
		}
	}

	@Override
	public int getDataPointer() {
		return cachedState;
	}

	@Override
	public void setDataByPointer(SolidContentInterface content) {
		int pointer = -1;
		// Composite objects never register content, so their pointer stays -1. OleObjectApi
		// content goes into table 121 and everything else into table 48; getDataByPointer picks
		// the table by objectType == 35, so the two choices must stay consistent.
		if (!isComposite() && content != null) {
			pointer = document.indexOfValue(
					content instanceof OleObjectApi ? 121 : 48,
					content);
			// Only these content kinds, or any content type above 10000, get a back reference to
			// this object; other content does not learn its owner here.
			if (content instanceof JalsaLioData
					|| content instanceof PictureObject
					|| content instanceof EditController
					|| content instanceof EmbeddedObjectEditor
					|| content.getContentType() > 10000) {
				content.setSolidObject(this);
			}
		}
		setDataPointer(pointer);
		// A picture-type object (0) that receives an EditController is promoted to type 14, which
		// getTypeDisplayName reports as a chart.
		if (pointer != -1 && (content instanceof EditController)
				&& getObjectType() == 0) {
			setObjectType(14);
		}
	}

	@Override
	public SolidContentInterface getDataByPointer() {
		// A linked content set through setLinkData takes priority over the table entry, but only
		// while a data pointer exists; with cachedState at -1 the result is null even if a link is
		// set.
		if (cachedState == -1) {
			return null;
		}
		if (content != null) {
			return content;
		}
		return (SolidContentInterface) document.getEntry((objectType == 35 ? 121
				: 48), cachedState);
	}

	@Override
	public ShapeNode getPGTableByPointer() {
		// The cached table index is cleared whenever the object is no longer a free table, so a
		// later switch back starts from a fresh lookup.
		if (!isPGFreeTable()) {
			adjustIndex = -1;
			return null;
		}

		// With no cached index, the table node is found through the attribute 16048 of the text
		// run at the JalsaLio caret. The index is cached only for application type 2 or temp
		// icons; elsewhere the lookup repeats on every call.
		if (adjustIndex < 0) {
			ShapeNode node = null;
			SolidContentInterface data = getDataByPointer();
			if (data != null && (data instanceof JalsaLioData)) {
				JalsaLioData jalsaLioData = (JalsaLioData) data;
				DocumentModel docModel = jalsaLioData.getTextView().getDocument();
				TextRun run = OffsetLocator.findNode(docModel,
						jalsaLioData.getCaret().getOffset(docModel));
				if (run != null) {
					int index = ShortPairTable.lookup(
							run.getAttributes(), 16048);
					if (DoorsUtil.isValid(index)) {
						node = (ShapeNode) document.getEntry(
								89, index);
					}
					if (node != null && (getApplicationType() == 2 || isForTempIcon())) {
						adjustIndex = index;
					}
				}
			}
			return node;
		}

		return (ShapeNode) document.getEntry(89,
				adjustIndex);
	}

	@Override
	public void setPGTableByPointer(ShapeNode table) {
		if (table == null) {
			adjustIndex = -1;
			return;
		}
		// The index stored here is read from the anchor run's attribute 16048, the same key the
		// caret lookup above uses, so both paths resolve to the same table entry.
		adjustIndex = SprmUtil.getValue(
				table.getAnchorRun().getAttributes(), 16048);
		table.bindSolidObject(this);
	}

	@Override
	public int getPGTablePointer() {
		return adjustIndex;
	}

	@Override
	public void setPGTablePointer(int pointer) {
		adjustIndex = pointer;
	}

	@Override
	public ChartSheet getOldContentHolder() {
		if (groupId != -1) {
			return (ChartSheet) document.getEntry((objectType == 35 ? 121
					: 48), groupId);
		}
		return null;
	}

	public void clearOldContentHolder() {
		if (groupId != -1) {
			document.replaceItem((objectType == 35 ? 121 : 48),
					groupId, null);
			groupId = -1;
		}
	}

	@Override
	public void setLinkData(SolidContentInterface content) {
		if (content instanceof EditController)
			content.setSolidObject(this);
		this.content = content;
	}

	@Override
	public SolidContentInterface getLinkData() {
		return content;
	}

	@Override
	public void setLinkObj(ViewHandle dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public ViewHandle getLinkObj() {
		return dataSource;
	}

	@Override
	public int getObjectID() {
		return animationTarget;
	}

	@Override
	public void setObjectID(int id) {
		// The id can be set only once; later calls are ignored until resetObjectID clears
		// cachedFlag.
		if (cachedFlag) {
			return;
		}
		cachedFlag = true;
		animationTarget = id;
	}

	@Override
	public int getMsId() {
		// A missing id (-1) is assigned lazily on first read. The assign helpers are expected to
		// call back into setMsId, which is what fills lineOverride before it is returned.
		if (lineOverride == -1) {
			int type = getObjectType();
			Object data = null;
			if (ObjectRenderUtil.isDefaultNameType(type)) {
				// For controls (type 8) and OLE controls (type 35), the control type or class data
				// is passed on so the id range can depend on the kind of control.
				if (type == 8) {
					MacroComponentContainer container = (MacroComponentContainer) getDataByPointer();
					data = container != null ? Integer.valueOf(
							container.getControlType())
							: null;
				} else if (type == 35) {
					OleObject2 ole2Object =
							(OleObject2) getDataByPointer();
					if (ole2Object != null)
						data = ole2Object.getData();
				}
			}
			if (getApplicationType() == 2) {
				if (getParent() != null) {
					int[] pair = ShapeUtil.computeMsIdRange(
							getParent(), type, data);
					ObjectRenderUtil.assignMsIdAndName(this,
							pair[0], pair[1]);
				}
			} else {
				int[] pair = ObjectRenderUtil.computeMsIdRange(
						getCellObjectSheet(), type, data);
				ObjectRenderUtil.assignMsIdAndName(this,
						pair[0], pair[1]);
			}
		}
		return lineOverride;
	}

	@Override
	public void setMsId(int id) {
		// An existing id can be replaced only by -1. Once an id is set, setting another
		// non-negative id is ignored until it is cleared first.
		if ((lineOverride == -1 || id == -1) && lineOverride != id) {
			lineOverride = id;
			if (id >= 0) {
				attributes = DoorsUtil.setAttribute(attributes,
						16764, id, false);
			} else {
				attributes = DoorsUtil.removeAttribute(attributes,
						16764);
			}
			// The document's activeIndex keeps the largest id / 1024 seen for default-named
			// objects in application type 0, for example id 5120 raises it to at least 5.
			if (lineOverride > 0 && applicationType == 0 && document != null
					&& ObjectRenderUtil.isDefaultNameType(getObjectType())) {
				int maxId = lineOverride / 1024;
				((DocumentRoot) document.getData()).activeIndex =
						Math.max(maxId, ((DocumentRoot) document
								.getData()).activeIndex);
			}
		}
	}

	@Override
	public boolean hasMsId() {
		return lineOverride >= 0;
	}

	@Override
	public void resetObjectID() {
		cachedFlag = false;
		animationTarget = -1;
	}

	@Override
	public String getName() {
		return getDisplayName(false);
	}

	public String getDisplayName(boolean isCurrLocal) {
		// An explicit, non-default name wins. Otherwise the name is computed once and cached in
		// name, so later changes to the shape or control are not reflected until
		// setIsDefaultName(true) clears it.
		if (name != null && !getIsDefaultName()) {
			return name;
		}
		if (name == null) {
			switch (getObjectType()) {
			case 1:
				altText = getCustomName();
				if (altText == null || altText.length() == 0) {
					// A shape with no preset falls back to a single space rather than null, which
					// prevents the type display name fallback below.
					if (getShapeByPointer() != null)
						name = getShapeByPointer().getName();
					else
						name = " ";
				} else
					name = altText;
				break;
			case 35:
				OleObjectApi oleObjectApi =
						(OleObjectApi) getDataByPointer();
				if (oleObjectApi != null)
					name = oleObjectApi.getControlName();
				break;
			}
		}
		if (name == null) {
			name = getTypeDisplayName(true);
		}
		if (isCurrLocal && name != null) {
			StringBuffer localName = new StringBuffer(name);
			localName.append(" ");
			// Application type 1 shows the id as stored; other application types show it one
			// lower. Calling getMsId here may assign an id as a side effect.
			localName.append(getApplicationType() == 1 ? getMsId() : getMsId() - 1);
			return localName.toString();
		}
		return name;
	}

	public String getTypeDisplayName(boolean isLocalName) {
		String name = this.name;

		// JalsaLio and placeholder labels take precedence over the object type. A null placeholder
		// label falls through to the type switch.
		if (isJalsaLioCan()) {
			return isLocalName ? "图示" : "Diagram";
		} else if (getApplicationType() == 2 && isHolder()) {
			if (isLocalName) {
				name = ShapeUtil.getPlaceholderLabel(this);
			} else {
				name = ShapeUtil.getPlaceholderDescription(this);
			}

			if (name != null) {
				return name;
			}
		}
		switch (getObjectType()) {
		case 0:
			name = isLocalName ? "图片" : "Picture";
			break;
		case 1:
			if (isLocalName) {
				// shapeKind 0 is assumed to be a CurveLine; the cast and the hasPressure call fail
				// if the preset is missing or of another class.
				if (shapeKind == 0) {
					CurveLine curveLine = (CurveLine) getShapeByPointer();
					if (curveLine.hasPressure() || curveLine.isFreehand()) {
						name = "墨迹";
						break;
					}
				}
				name = ShapeFactory.getShapeName(shapeKind);
			} else {
				// For kinds 20 and 32 the English name depends on whether the shape has an arrow;
				// without one it uses the generic English shape name.
				if (shapeKind == 20 || shapeKind == 32) {
					IBaseShape shape = getShapeByPointer();
					if (shape != null && shape.hasArrow()) {
						name = "Straight Arrow Connector";
						break;
					}
				} else if (shapeKind == 0) {
					CurveLine curveLine = (CurveLine) getShapeByPointer();
					if (curveLine.hasPressure() || curveLine.isFreehand()) {
						name = "Ink";
						break;
					}
				}
				name = ShapeFactory.getShapeEnglishName(shapeKind);
			}
			break;
		case 2:
			name = isLocalName ? "艺术字" : "WordArt";
			break;
		case 3:
		case 14:
			name = isLocalName ? "图表" : "Chart";
			break;
		case 5:
		case 6:
		case 12:
			name = isLocalName ? "多媒体" : "Media";
			break;
		case 7:
			if (isPGFreeTable()) {
				name = isLocalName ? "表格" : "Table";
				break;
			} else {
				name = isLocalName ? "文本框" : "TextBox";
			}
			break;
		case 8: {
			// When the container is missing, name keeps whatever this.name held, which may be
			// null.
			MacroComponentContainer container = (MacroComponentContainer) getDataByPointer();
			if (container != null) {
				switch (container.getControlType()) {
				case 2:
					name = "Check Box";
					break;
				case 3:
					name = "Button";
					break;
				case 4:
					name = "Option Button";
					break;
				case 5:
					name = "List Box";
					break;
				case 6:
					name = "Drop Down";
					break;
				case 7:
					name = "Spinner ";
					break;
				case 8:
					name = "Scroll Bar";
					break;
				case 11:
					name = "Label";
					break;
				default:
					name = "Object";
					break;
				}
			}
			break;
		}
		case 10:
			name = isLocalName ? "批注" : "Comment";
			break;
		case 15:
			if (isLocalName) {
				name = "文本框";
			} else {
				if (getApplicationType() == 1) {
					name = "Text Box";
				} else {
					name = "TextBox";
				}
			}
			break;
		case 18:
			name = isLocalName ? "公文域" : "Document Field";
			break;
		case 21:
			name = isLocalName ? "画布" : "Canvas";
			break;
		case 22:
			name = isLocalName ? "组合" : "Group";
			break;
		case 35: {
			OleObject2 oleObj = (OleObject2) getDataByPointer();
			if (oleObj != null) {
				Object classIDObj = oleObj.getData();
				// Known control class ids map to fixed names. Unknown ids ask the native client,
				// only when UIConstants.OS is 0, and fall back to the generic object name.
				if (classIDObj != null && classIDObj instanceof String) {
					String classID = (String) classIDObj;

					if (classID
							.equalsIgnoreCase("{D7053240-CE69-11CD-A777-00DD01143C57}")) {
						name = "CommandButton";
						break;
					} else if (classID
							.equalsIgnoreCase("{8BD21D30-EC42-11CE-9E0D-00AA006002F3}")) {
						name = "ComboBox";
						break;
					} else if (classID
							.equalsIgnoreCase("{8BD21D40-EC42-11CE-9E0D-00AA006002F3}")) {
						name = "CheckBox";
						break;
					} else if (classID
							.equalsIgnoreCase("{8BD21D20-EC42-11CE-9E0D-00AA006002F3}")) {
						name = "ListBox";
						break;
					} else if (classID
							.equalsIgnoreCase("{8BD21D10-EC42-11CE-9E0D-00AA006002F3}")) {
						name = "TextBox";
						break;
					} else if (classID
							.equalsIgnoreCase("{DFD181E0-5E2F-11CE-A449-00AA004A803D}")) {
						name = "ScrollBar";
						break;
					} else if (classID
							.equalsIgnoreCase("{79176FB0-B7F2-11CE-97EF-00AA006D2776}")) {
						name = "SpinButton";
						break;
					} else if (classID
							.equalsIgnoreCase("{8BD21D50-EC42-11CE-9E0D-00AA006002F3}")) {
						name = "OptionButton";
						break;
					} else if (classID
							.equalsIgnoreCase("{978C9E23-D4B0-11CE-BF2D-00AA003F40D0}")) {
						name = "Label";
						break;
					} else if (classID
							.equalsIgnoreCase("{4C599241-6926-101B-9992-00000B65C6F9}")) {
						name = "Image";
						break;
					} else if (classID
							.equalsIgnoreCase("{8BD21D60-EC42-11CE-9E0D-00AA006002F3}")) {
						name = "ToggleButton";
						break;
					} else {
						if (UIConstants.OS == 0) {
							name = (String) EClient.getInfo(oleObj.ensureShape(false), 70, null);
						}
						if (name == null) {
							name = isLocalName ? "对象" : "Object";
						}
					}
				}
			}
			break;
		}
		case 1001:
			name = isLocalName ? "墨迹" : "Ink";
			break;
		default:
			name = isLocalName ? "对象" : "Object";
			break;
		}
		return name;
	}

	@Override
	public void setName(String name) {
		// Setting an equal name, or null over null, returns early and leaves the default-name flag
		// untouched.
		if ((this.name == null && name == null)
				|| (this.name != null && this.name.equals(name))) {
			return;
		}

		this.name = name;
		// Any real change, even to null, marks the name as user-set.
		setIsDefaultName(false);

		if (getObjectType() == 35) {
			OleObjectApi oleObjectApi =
					(OleObjectApi) getDataByPointer();
			// The name is pushed to the OLE control only when it differs, which avoids redundant
			// updates.
			if (oleObjectApi != null && name != null
					&& !name.equals(oleObjectApi.getControlName())) {
				oleObjectApi.setControlName(name);
			}
		}
	}

	@Override
	public void setIsDefaultName(boolean isDefaultName) {
		attributes = DoorsUtil.setAttribute(attributes, 16294,
				isDefaultName ? 1 : 0, false);
		if (isDefaultName) {
			name = null;
		}
	}

	@Override
	public boolean getIsDefaultName() {
		// With no stored attribute the name counts as default, so new objects get computed names.
		int attrIndex = DoorsUtil.getAttribute(attributes,
				16294);
		if (!DoorsUtil.isValid(attrIndex)) {
			return true;
		}
		return attrIndex == 1 ? true : false;
	}

	@Override
	public void setCustomName(String altText) {
		this.altText = altText;
		// The text is interned in table 24 and only its index is stored in the attributes;
		// getCustomName reads it back through that index.
		int id = document.indexOfValue(24, altText);
		attributes = DoorsUtil.setAttribute(attributes,
				32643, id, false);
	}

	@Override
	public String getCustomName() {
		int id = DoorsUtil.getAttribute(attributes, 32643);
		return (String) document.getEntry(24, id);
	}

	@Override
	public boolean needDelayPaint() {
		boolean delay = false;
		// delay is always false here, so the block always runs and the method ends up returning
		// false whenever no case below matches.
		if (!delay) {
			int mode = FillAttributes.getFillType(attrTable, getFillAttRow(),
					getPaintFillLib());
			// Fill types 1 and 3, and the listed object types, always delay painting regardless of
			// content.
			if(mode == 1 || mode == 3){
				return true;
			}
			int objecttype = getObjectType();
			if ((objecttype == 0) || (objecttype == 29) || (objecttype == 7) || (objecttype == 17)||(objecttype == 21)||(objecttype == 3)) {
				return true;
			}
			SolidContentInterface content = getDataByPointer();
			if (content instanceof JalsaLioData) {
				return true;
			}
		}
		return delay;
	}

	@Override
	public void setState(byte state) {
		this.state = state;
	}
}
