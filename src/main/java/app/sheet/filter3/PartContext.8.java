package app.sheet.filter3;

import game.commonkit.DlgUtility;
import emo.doors.IntObjectTable;
import emo.doors.DoorData;
import emo.file.ole.OleObject;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import app.numfmt.NumberParser;
import app.format2.CellStyle;
import app.format2.PictureObject;
import app.export.html.MailCallback;
import app.propset.ChartData;
import app.office.ooxml.DrawingContext;
import app.office.ooxml.Relationships;
import app.drawing.reader.ObjectLayouter;
import app.drawing.reader.AnchorGeometry;
import app.kit.BitFlags;
import app.core.io.DataStream;
import app.shape.ShapeObject;
import app.shape.GroupShape;
import app.shape.connector.PresetShape;

import java.awt.Color;
import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.XmlPullParser;

public class PartContext implements MailCallback {


    private DrawingContext context;

    private Relationships relations;

    private DoorData docModel;

    private boolean dirty;

    private int dataBaseEnd;

    private boolean dataBaseFound;

    private DoorData pageSetup;

    private int cellCount;

    private int fontCount;

    private CellStyle colorTable;

    private HashMap cacheMap;

    private int lastStyleIndex;

    private int selectedIndex=-1;

    private int defaultPosition=1;

    private IntObjectTable commentMap;

    private Hashtable dataValidations;

    private Vector autoFilters;

    private Object[][] attributeTable;

    /**
     * Reads oleObjects until its end tag, turning cached shapes into OLE or equation objects and
     * applying each one's anchor. It needs cacheMap and base to be non-null, and a numeric
     * shapeId, before any shape is changed.
     */
    private void parseOleObjects(XmlPullParser parser, String base, Relationships rel) throws Exception {
        int type;
        boolean isChoice=false;
        if(this.context.strictNamespace){
            isChoice=true;
        }
        ShapeObject shape = null;
        OleObject solid=null;
        // Only the Choice branch of alternate content is read. Fallback clears isChoice, so its
        // oleObject, objectPr and anchor elements are skipped. In strict namespace mode isChoice
        // starts true, so elements outside any Choice are read too.
        while((type=parser.next())!=XmlPullParser.END_TAG||!parser.equalsName("oleObjects")){
            if(parser.getEventType()==KXmlParser.START_TAG){
                boolean isEquEmbed=false;
                if(parser.equalsName("Choice")){
                    isChoice=true;
                    // Clearing solid here stops a later objectPr from attaching its path to the
                    // object built in an earlier Choice.
                    solid=null;
                    continue;
                }
                else if(parser.equalsName("Fallback")){
                    isChoice=false;
                    continue;
                }
                else if(parser.equalsName("oleObject")&&isChoice){
                    shape = null;
                    String progID=parser.getAttributeValue("progId");
                    String spID=parser.getAttributeValue("shapeId");
                    String aspect=parser.getAttributeValue("dvAspect");
                    String embedID=parser.getAttributeValueINS("id");
                    String link=parser.getAttributeValue("link");
                    int shapeID=NumberParser.parseInt(spID,-1);
                    if("YozoEqu".equals(progID)){//ole公式对象
                        isEquEmbed= loadEquationEmbed(parser, rel);
                        // When the equation loads, the shape comes from cacheMap, which
                        // loadEquationEmbed may have just replaced with the restored object. The
                        // generic OLE branch below is then skipped.
                        if(isEquEmbed){
                            shape=(ShapeObject) this.cacheMap.get(Integer.parseInt(spID));
                        }
                    }
                    if(!isEquEmbed&&this.cacheMap!=null&&base!=null&&shapeID!=-1){
                        shape=(ShapeObject) this.cacheMap.get(shapeID);
                        if(shape!=null){
                            String path=null;
                            if(embedID!=null){
                                path=this.context.resolveRelativePath(rel,embedID,null,0);
                            }
                            else if(link!=null){
                                path=(String) this.dataValidations.get(link);
                                if(path!=null&&path.startsWith("file:///")&&path.length()>8){
                                    path=path.substring(8);
                                }
                            }
                            if(path!=null){
                                // Type 17 marks the shape as an OLE object. It is also unhidden at
                                // line 182.
                                shape.setObjectType(17);
                                solid=new OleObject();
                                SolidContentInterface content=shape.getDataByPointer();
                                if(content instanceof PictureObject){
                                    solid.setSolidObject(shape);
                                    if(solid.getDoorData()==null){
                                        solid.setDoorData(this.docModel);
                                    }
                                    PictureObject pic=(PictureObject) content;
                                    Color color=pic.getShadowColor();
                                    if(color!=null){
                                        solid.setShadowColor(color);
                                    }
                                    // Only values that differ from the neutral ones (0 for
                                    // offsets, sizes and brightness, 1 for contrast, -1 for effect
                                    // type) are copied, so the OleObject keeps its own defaults
                                    // otherwise.
                                    float nf = pic.getShadowOffsetX();
                                    if(nf!= 0) {
                                        solid.setShadowOffsetX(nf);
                                    }
                                    nf = pic.getShadowOffsetY();
                                    if(nf!= 0) {
                                        solid.setShadowOffsetY(nf);
                                    }
                                    nf = pic.getShadowSizeX();
                                    if(nf!= 0) {
                                        solid.setShadowSizeX(nf);
                                    }
                                    nf = pic.getShadowSizeY();
                                    if(nf!= 0) {
                                        solid.setShadowSizeY(nf);
                                    }
                                    nf = pic.getContrast();
                                    if(nf!= 1) {
                                        solid.setContrast(nf);
                                    }
                                    nf = pic.getBrightness();
                                    if(nf!= 0) {
                                        solid.setBrightness(nf);
                                    }

                                    int effectType = pic.getEffectType();
                                    if(effectType != -1) {
                                        solid.setEffectType(effectType);
                                    }

                                }

                                // The OleObject takes the place of the shape's data in table 48,
                                // but only when the shape already has a data pointer.
                                if(shape.getDataPointer()!=-1){
                                    this.docModel.replaceItem(48, shape.getDataPointer(), solid);
                                }

                                solid.setMetaFilePath(path);
                                // Only the exact value DVASPECT_ICON gives display type 1; a
                                // missing or other aspect gives 0.
                                if("DVASPECT_ICON".equals(aspect)){
                                    solid.setDisType(1);
                                }else {
                                    solid.setDisType(0);
                                }
                                if(progID!=null){
                                    solid.setProgId(progID);
                                }
                                

                                shape.setHide(0);
                                if(solid.getDoorData()==null){
                                    solid.setDoorData(this.docModel);
                                }
                            }
                        }
                    }
                }
                else if(parser.equalsName("objectPr")&&isChoice){
                    String id=parser.getAttributeValueINS("id");
                    if(id!=null){
                        String path=this.context.resolveRelativePath(rel,id,null,0);
                        // solid is null when no preceding oleObject in this Choice produced a
                        // path, and then the path is dropped.
                        if(path!=null&&solid!=null){
                            solid.setPath(path);
                            if(solid.getDoorData()==null){
                                solid.setDoorData(this.docModel);
                            }
                        }
                    }
                    // Cells stay -1 and scales stay 0 when from or to is absent, and these values
                    // are still written to the shape below.
                    int startColumn=-1;
                    int startRow=-1;
                    int endColumn=-1;
                    int endRow=-1;
                    float startColScale=0;
                    float startRowScale=0;
                    float endColScale=0;
                    float endRowScale=0;
                    while((type=parser.next())!=XmlPullParser.END_TAG||!parser.equalsName("objectPr")){
                        if(parser.getEventType()==KXmlParser.START_TAG){
                            if(parser.equalsName("anchor")&&isChoice){
                                if(shape!=null){
                                    int moveWCells=NumberParser.parseInt(parser.getAttributeValue("moveWithCells"),0);
                                    int sizeWCells=NumberParser.parseInt(parser.getAttributeValue("sizeWithCells"),0);
                                    // sizeWithCells=1 wins whatever moveWithCells says. Move-only
                                    // gives 1, and anything else, including both absent, gives 2.
                                    if(sizeWCells==1){
                                        shape.setCellPosition(0);
                                    }
                                    else if(moveWCells==1&&sizeWCells==0){
                                        shape.setCellPosition(1);
                                    }
                                    else{
                                        shape.setCellPosition(2);
                                    }
                                }
                            }
                            else if(parser.equalsName("from")&&isChoice){
                                while((type=parser.next())!=XmlPullParser.END_TAG||!parser.equalsName("from")){
                                    if(parser.getEventType()==KXmlParser.START_TAG){
                                        if(parser.equalsName("col")){
                                            type=parser.next();
                                            if(type==XmlPullParser.TEXT){
                                                startColumn=NumberParser.parseInt(parser.getText(),-1);
                                            }
                                        }
                                        else if(parser.equalsName("colOff")){
                                            type=parser.next();
                                            if(type==XmlPullParser.TEXT){
                                                // Offsets are in EMU; dividing by 12700 gives
                                                // points, which are then scaled to pixels. For
                                                // example, 127000 EMU is 10 points.
                                                float sc=NumberParser.parseInt(parser.getText(),-1)/12700f;
                                                startColScale=sc*DlgUtility.POINT_TO_PIXEL;
                                            }
                                        }
                                        else if(parser.equalsName("row")){
                                            type=parser.next();
                                            if(type==XmlPullParser.TEXT){
                                                startRow=NumberParser.parseInt(parser.getText(),-1);
                                            }
                                        }
                                        else if(parser.equalsName("rowOff")){
                                            type=parser.next();
                                            if(type==XmlPullParser.TEXT){
                                                float sc=NumberParser.parseInt(parser.getText(),-1)/12700f;
                                                startRowScale=sc*DlgUtility.POINT_TO_PIXEL;
                                            }
                                        }
                                    }
                                }
                            }
                            else if(parser.equalsName("to")&&isChoice){
                                while((type=parser.next())!=XmlPullParser.END_TAG||!parser.equalsName("to")){
                                    if(parser.getEventType()==KXmlParser.START_TAG){
                                        if(parser.equalsName("col")){
                                            type=parser.next();
                                            if(type==XmlPullParser.TEXT){
                                                endColumn=NumberParser.parseInt(parser.getText(),-1);
                                            }
                                        }
                                        else if(parser.equalsName("colOff")){
                                            type=parser.next();
                                            if(type==XmlPullParser.TEXT){
                                                float sc=NumberParser.parseInt(parser.getText(),-1)/12700f;
                                                endColScale=sc*DlgUtility.POINT_TO_PIXEL;
                                            }
                                        }
                                        else if(parser.equalsName("row")){
                                            type=parser.next();
                                            if(type==XmlPullParser.TEXT){
                                                endRow=NumberParser.parseInt(parser.getText(),-1);
                                            }
                                        }
                                        else if(parser.equalsName("rowOff")){
                                            type=parser.next();
                                            if(type==XmlPullParser.TEXT){
                                                float sc=NumberParser.parseInt(parser.getText(),-1)/12700f;
                                                endRowScale=sc*DlgUtility.POINT_TO_PIXEL;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if(shape!=null){
                        // The mismatch test must run before the setters at line 322, which
                        // overwrite the shape's cells. It only fires for object type 27 whose
                        // cached anchor differs from the one just read from the file.
                        boolean b1=((shape.getObjectType()==27)
                                &&(((shape.getStartRow()!=startRow)||shape.getStartColumn()!=startColumn)||(shape.getEndRow()!=endRow||shape.getEndColumn()!=endColumn)));
                        if(b1){
                            AnchorGeometry geom=new AnchorGeometry();
                            geom.startRow=startRow;
                            geom.startColumn=startColumn;
                            geom.startHorScale=startColScale;
                            geom.startVerScale=startRowScale;

                            geom.endRow=endRow;
                            geom.endColumn=endColumn;
                            geom.endHorScale=endColScale;
                            geom.endVerScale=endRowScale;
                            // The geometries map on the package file is created lazily and shared
                            // by every part parsed with this context.
                            if(this.context.packageFile.geometries==null){
                                this.context.packageFile.geometries=new HashMap< Integer, AnchorGeometry>();
                            }
                            int objectID = shape.getObjectID();
                            Set set=this.context.packageFile.geometries.keySet();
                            boolean ifContainsKey=set.contains(objectID);
                            if(ifContainsKey) {
                                // Object IDs must be unique keys in the shared geometries map, so
                                // a taken ID is bumped until free. For example, if 5 and 6 are
                                // already stored, a shape with ID 5 is renumbered to 7 before its
                                // geometry is put.
                                while(ifContainsKey) {
                                    objectID++;
                                    ifContainsKey = set.contains(objectID);
                                }
                                shape.resetObjectID();
                                shape.setObjectID(objectID);
                            }
                            this.context.packageFile.geometries.put(objectID,geom);
                        }
                        shape.setStartRow(startRow);
                        shape.setStartColumn(startColumn);
                        shape.setStartCellHorScale(startColScale);
                        shape.setStartCellVerScale(startRowScale);
                        shape.setEndRow(endRow);
                        shape.setEndColumn(endColumn);
                        shape.setEndCellHorScale(endColScale);
                        shape.setEndCellVerScale(endRowScale);
                    }

                }
            }
        }

    }

    /**
     * Returns true when an equation object was restored for the shapeId. It needs both shapeId and
     * a relationship id, and the resolved file must exist.
     */
    private boolean loadEquationEmbed(XmlPullParser parser, Relationships rel) {
        String spID=parser.getAttributeValue("shapeId");
        String embedID=parser.getAttributeValueINS("id");
        if(embedID!=null&&spID!=null){
            String path=this.context.resolveRelativePath(rel,embedID,null,0);
            if(path!=null&&new File(path).exists()){
                try{
                    // copies the embedded equation stream into a temporary .bin file
                    ChartData sheet = new ChartData();
                    sheet.load(null,new File(path), false);
                    if(sheet.embeddedPart!=null){
                        DataStream equStream=sheet.getPart("equ_embed",false);
                        // The part starts with a length prefix. A missing part gives -1, and a
                        // length larger than the source file is rejected before allocating, so the
                        // original path is kept.
                        int len=equStream!=null?equStream.readVarInt():-1;
                        if(len>=0&&len<=new File(path).length()){
                            byte[] data=new byte[len];
                            equStream.readBytes(data,0,data.length);
                            equStream.flushStream();
                            // The extracted bytes go to a new temp .bin file, and that file is
                            // what is restored below.
                            String tmpPath=BitFlags.createTempFileName(".bin");
                            equStream=BitFlags.openStream(tmpPath,"rw",data.length,false);
                            equStream.writeByteArray(data);
                            equStream.flushStream();
                            path=tmpPath;
                        }
                    }

                    sheet.close();
                }
                catch(Exception e){
                }
                ISolidObject solid=ObjectLayouter.restoreClipObject(path, this.docModel,12,null);
                // Type 15 is attached to the cached shape in place. It returns false when no shape
                // is cached under the shapeId.
                if(solid!=null&&solid.getObjectType()==15){
                    ShapeObject cell=(ShapeObject) this.cacheMap.get(Integer.parseInt(spID));
                    if(cell!=null){
                        if(solid.getDataByPointer()!=null){
                            solid.getDataByPointer().setSolidObject(cell);
                        }
                        cell.setDataPointer(solid.getDataPointer());
                        cell.setObjectType(15);

                        // A shape of type 75 has its preset switched to type 1.
                        if(cell.getShapeType()== 75){
                            PresetShape shape=(PresetShape) cell.getShapeByPointer();
                            shape.setType(1);
                            cell.setShapeByPointer(shape);;
                        }
                        return true;
                    }
                    else{
                        return false;
                    }

                }
                else if(solid!=null&& solid.getObjectType()==27){
                    ShapeObject cell=(ShapeObject) this.cacheMap.get(Integer.parseInt(spID));
                    if(cell!=null&&cell.getColumnNumber()!=-1){
                        solid.setFillAttLib(cell.getFillAttLib());
                        solid.setLineAttLib(cell.getLineAttLib());
                        solid.setLineOtherLib(cell.getLineOtherLib());
                        int columnNumber=cell.getColumnNumber();
                        this.docModel.replaceItem(49,columnNumber, solid);
                        solid.setColumnNumber(columnNumber);
                        this.cacheMap.put(Integer.parseInt(spID), (ShapeObject) solid);
                        ISolidObject parent = (ISolidObject) cell.getParentObject();
                        if(parent != null && parent instanceof GroupShape) {// 增加父子关系
                            solid.setParentObject(parent);
                            solid.setPositionID(parent.getPositionID());
                            ((GroupShape) parent).invalidateGroup();
                        } else {
                            solid.setPositionID(cell.getPositionID());
                        }
                    }
                    return true;
                }
                else{
                    return false;
                }
            }
            else{
                return false;
            }
        }
        return false;
    }

    /**
     * Reads extension settings for the current sheet. Page values go to the row given by cellCount
     * in pageSetup.
     */
    private void parseExtLst(KXmlParser parser, CellStyle cellStyle, CellStyle style) throws Exception {
        int type;
        while((type=parser.next())!=XmlPullParser.END_TAG||!parser.equalsName("extLst")){
            if(parser.getEventType()==KXmlParser.START_TAG){
                if(parser.equalsName("paperSize")){
                    String width=parser.getAttributeValue("width");
                    // A missing or unparsable width or height falls back to 595.35 or 842.
                    double w=NumberParser.parseDouble(width, 595.3499755859375);
                    this.pageSetup.putDouble(this.cellCount, 5,w);
                    String height=parser.getAttributeValue("height");
                    double m=NumberParser.parseDouble(height,842.0);
                    this.pageSetup.putDouble(this.cellCount, 6,m);
                }
                else if(parser.equalsName("gutter")){
                    String val=parser.getAttributeValue("val");
                    double v=NumberParser.parseDouble(val,0);
                    this.pageSetup.putDouble(this.cellCount, 17,v);
                    val=parser.getAttributeValue("pos");
                    int s=NumberParser.parseInt(val,0);
                    // Bit 0 of pos sets 0x20 and bit 1 sets 0x40000. Both may be set together, and
                    // bits are only ever added here, never cleared.
                    if((s&1)!=0){
                        this.fontCount|=0x20;
                    }
                    if((s&2)!=0){
                        this.fontCount|=0x40000;
                    }
                }
                else if(parser.equalsName("conditionalFormatting")){
                    // Both conditional formatting readers are called, in this order, for the same
                    // element.
                    this.readConditionalFormatting(parser, cellStyle);;
                    this.readConditionalFormatting2(parser, cellStyle);
                }
                else if(parser.equalsName("dataValidations")){
                    this.readDataValidations(parser, style);
                }
                else if(parser.equalsName("mulValidations")){
                    this.readMulValidations(parser);
                }
            }
        }
    }


}
