/*
 * Keeps an embedded OLE object as a picture shape whose content lives in two files: a native file
 * (a working .eof, a compressed .ezf, or a reference into a stored file) and a preview picture
 * (.emf or .wmf, possibly stored as compressed .pzf). run() drives insertion: insertOleObject
 * hands the native file to ENativeMethods, updateOlePreview reloads the preview, sizes and
 * displays the shape, and restoreOleState drops the transient shape references. The save hooks
 * move the path into oleMetaId so the document stores an id, and getMetaFile turns that id back
 * into a working .eof on demand. Edit history is a pair of parallel backup lists indexed by
 * currBackIndex, and a static list of open objects lets opOpeningObjects save or abort them per
 * document.
 */
package emo.file.ole;

import game.commonkit.DlgUtility;
import app.jalsalio.JalsaLioData;
import game.commonkit.OleFileUtils;
import game.commonkit.DocumentFileKit;
import emo.doors.Disposable;
import emo.doors.DoorsObject;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import app.imagecache.DocumentModel;
import emo.ebeans.UIConstants;
import emo.enative.ENativeMethods;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.MessageBox;
import emo.system.AppContext2;

import app.doc.util.TextEditor;
import app.text.layout3.LayoutUtils;
import app.text.layout3.CellBorder;
import app.editor.input.TextContent;
import app.editor.input.SelectionUtil;
import app.style2.AttrStyleManager;
import app.format2.PictureObject;
import app.chart.style.ChartElement;
import app.geom.render.LayoutNode;
import app.core.io.DataStream;
import app.propset.ChartData;
import app.office.color.BitFlags;
import app.ole.info.OleInfoReader;
import app.filter.msoffice.ole.OleTypeSignatures;
import app.sheet.io.ContentHelper;
import app.storage.ByteWriter;
import app.storage.BinaryCodec;
import sheet.edit.CompoundEdit;
import app.dalsavia.AppState;
import app.clipboard.SelectionEvent;
import app.chart.interaction.CommentShape;
import app.slide.view.EditMediator;
import app.shape.draw.ShapeUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import vba.misc.sync.SyncExecutor;

public class OleObject extends app.format2.PictureObject implements Runnable , Disposable{

	/**
	 * Shared temp directory, built lazily from AppPaths.getPath(6) plus Temp/ole; dispose on any
	 * instance clears it, and the next getOleFilePath or generateTmpFilePath call rebuilds it.
	 */
	private static transient String temp_Dir;
	
	/**
	 * 二进制格式下Ole对象的路径
	 */
	private String pic_Path;

	/**
	 * Working path of the native file. It may be null, a temporary .eof, a compressed .ezf, or
	 * whatever ContentHelper.resolveId returns for oleMetaId; most save branches null it so that
	 * only oleMetaId is kept.
	 */
	String meta_Path;
	/**
	 * Ole对象显示标志位：第0位为显示类型，0x2表示emf图片，0x10表示COM组件
	 */
	private int isDisAsIcon;
	/**
	 * 图片文件在document中的索引id。
	 */
	private String olePicId;
	/**
	 * ole的meta文件在document中的索引id。
	 */
	private String oleMetaId;
	
    public static final transient String EMF = ".emf";
    public static final transient String WMF = ".wmf";
    //pzf文件
    public static final transient String PZF = ".pzf";
    /**
     * 图片
     */
    public static final transient int OLE_PIC = 0;
    /**
     * 元文件
     */
    public static final transient int OLE_META = 1;
    /**
     * type namev-oletype类型，通过clsid获取ole type
     */
    public static final transient int OLE_TYPE_CLSID = 1;
    /**
     * type namev-oletype类型，通过File获取ole type
     */
    public static final transient int OLE_TYPE_FILE = 2;
	/**
	 * 默认的ProgId
	 */
	public static final transient String PACKAGE = "package";
    
    /**
     * Set by paintShadow: true during a first insert by CLSID, reset to false by restoreOleState.
     */
    private transient boolean isPaintShadow = false;
	public static final transient String EOF = ".eof";
	public static final transient String EZF = ".ezf";
	private transient String oleName;
	/**
	 * 1 selects insertion by CLSID in insertOleObject; any other value inserts from the native
	 * file.
	 */
	private transient int nOleType;
	/**
	 * Native main-window handle, resolved once on OS 0 in insertOleObject; 0 means not resolved
	 * yet.
	 */
	private transient int nMainFrmHwnd;
	/**
	 * Cached result of getOleObjectType; -1 means not probed yet.
	 */
	private transient int oleObjectType = -1;
	/**
	 * When true, adjustBeforeSave prefers an existing sibling .eof over the current path, then
	 * resets the flag.
	 */
	private transient boolean isEdited;
	private transient String tempPicPath;
	/**
	 * Holds meta_Path across a save so adjustAfterSave can restore the working path after
	 * adjustBeforeSave has nulled it.
	 */
	private transient String tempMetaPath;
	/**
	 * True once getMetaFile has resolved oleMetaId into a working copy; later calls then reuse
	 * meta_Path instead of resolving again.
	 */
	private transient boolean isPathInit = false;	
	/**
	 * Operation codes passed to ENativeMethods.opOleObject. OP_SAVE_ABORT and OP_ABORT_ONLY also
	 * wait for the native side, and OP_ABORT_ONLY restores the previous backup slot.
	 */
	public static final transient int OP_SAVE_ONLY = 1;
	public static final transient int OP_ABORT_ONLY = 2;
	public static final transient int OP_SAVE_ABORT = 3;
	public static final transient int OP_SHOW_WINDOW = 4;
	@Override
	public int getContentType() {
		// run() and updateOlePreview compare a content type against 17 to recognise OLE objects.
		return 17;
	}

	@Override
	public int getInternalType() {
		return 1708032;
	}
	
	@Override
	public int getDoorsObjectType(){
		return 1708032;
	}
	
	private transient String progId;
	public String getProgId() {
		return progId;
	}
	public void setProgId(String progId) {
		this.progId = progId;
	}
	@Override
	public boolean hasContent() {
		return true;
	}
	
	

	@Override
	public void adjustBeforeSave(DoorData sheet, int startIndex,int endIndex) {
		// Runs before the object is serialised: it turns the working native path into an id
		// registered on the sheet and nulls meta_Path. adjustAfterSave relies on tempMetaPath to
		// bring the path back afterwards.
		super.adjustBeforeSave(sheet, startIndex, endIndex);

		try {
			// Nothing was ever resolved or created, so only the existing id is refreshed and the
			// file logic is skipped.
			if(isPathInit == false && tempMetaPath == null && meta_Path == null)
			{
				oleMetaId = ContentHelper.updateId(oleMetaId, ContentHelper.resolveId(oleMetaId, meta_Path), false, sheet);
				return;
			}
			meta_Path = getMetaPath();
			

			// The path is kept for adjustAfterSave when it already equals the stored id, or when
			// it is compressed and the binder has a nonzero render factor.
			if (ContentHelper.isSameId(oleMetaId, meta_Path)||
					(sheet.getBinder().getRenderFactor() != 0&&meta_Path.endsWith(EZF))) {
				tempMetaPath = meta_Path;
			}
			
			// A clone's file is still being written by the background copy thread, so only the
			// path is registered here, choosing between the compressed and uncompressed names.
			if (bCloned) {
                if (meta_Path.endsWith(EOF)) {
                	// Swaps the extension after the last dot, e.g. ".../ole/12.eof" becomes
                	// ".../ole/12.ezf", and registers that name as the id.
                	String tempPath = meta_Path.substring(0, meta_Path.lastIndexOf('.')).concat(EZF);
                	oleMetaId = ContentHelper.updateId(oleMetaId, tempPath, false, sheet);   
					
				} else {
					// Cuts the last four characters, which assumes a dot plus a three-letter
					// extension, e.g. "a.ezf" gives "a.eof".
					String tempPath = meta_Path.substring(0, meta_Path.length() - 4).concat(EOF);
					if (new File(tempPath).exists()&&isEdited) {
						tempPath = meta_Path.substring(0, meta_Path.lastIndexOf('.')).concat(EZF);
						oleMetaId = ContentHelper.updateId(oleMetaId, tempPath, false, sheet); 
					} else {
						oleMetaId = ContentHelper.updateId(oleMetaId, meta_Path, false, sheet); 
					}
                    	
				}
                
                // Clearing both makes the next save take the normal branch and makes getMetaFile
                // resolve again from the id.
                meta_Path = null;
                bCloned = false;
			}else {
				if(meta_Path == null) return;
				
				File f = new File(meta_Path);
				
				// A missing file still has its path registered unchanged, and the method stops
				// with meta_Path cleared.
				if (f == null || (f != null && !f.exists())) {
					oleMetaId = ContentHelper.updateId(oleMetaId,
							meta_Path, false, sheet);

					meta_Path = null;
					return;
				}
				
				// An existing .eof is converted to its stored form with
				// OleFileUtils.convertToStoredPath before it is registered.
				if (meta_Path.endsWith(EOF)) {
					if (f.exists()) {
						String tempP = OleFileUtils.convertToStoredPath(meta_Path);
						oleMetaId = ContentHelper.updateId(oleMetaId,
								tempP, false, sheet);
						meta_Path = null;
					}
					return;
				}else {
					// For a non-.eof path, e.g. "x.ezf", the "x.eof" twin is registered only when
					// it exists and the object was edited; otherwise the path itself is
					// registered.
					String tempPath = meta_Path.substring(0, meta_Path.length() - 4).concat(EOF);
					if (new File(tempPath).exists()&&isEdited) {
						String tempP = OleFileUtils.convertToStoredPath(tempPath);
						oleMetaId = ContentHelper.updateId(oleMetaId,
								tempP, false, sheet);
						meta_Path = null;
						isEdited=false;
					} else {
						oleMetaId = ContentHelper.updateId(oleMetaId, meta_Path, false, sheet); 
						meta_Path = null;
					}
                    	
				}
				
			}

		}
		catch(IOException ex) {

		}

	}
	
	@Override
	public void adjustAfterSave(DoorData sheet, int startIndex,
			int endIndex) {
		// Puts back the working path saved by adjustBeforeSave when it still matches the id or is
		// compressed. With a nonzero render factor and both temp paths set, the id is dropped
		// instead.
		if(tempMetaPath != null)
		{
			if (ContentHelper.isSameId(oleMetaId, tempMetaPath)||tempMetaPath.endsWith(EZF)) {
				meta_Path =  tempMetaPath;
			}
		}
		
		if(sheet.getBinder().getRenderFactor() != 0)
		{
			if(tempMetaPath != null && tempPicPath != null)
			{
				oleMetaId = null;
				meta_Path = tempMetaPath;
			}
		}
	}
		
	@Override
	public void adjustAfterOpen(DoorData sheet, int startIndex, int endIndex) {
		// meta_Path is nulled before the superclass reads the data, so later getMetaFile calls
		// resolve the file from oleMetaId rather than from a stale path.
		meta_Path = null;
		super.adjustAfterOpen(sheet, startIndex, endIndex);
		
		if(oleName == null)
		{
			// The type name comes from the sheet's table through attribute 16650, as read by
			// getTypeName.
			oleName = getTypeName(sheet);
		}
		// The merged id is then applied to the sheet via ContentHelper.applyId.
		oleMetaId = ContentHelper.mergeId(oleMetaId, meta_Path);
		ContentHelper.applyId(oleMetaId, sheet);	
	}	

	public OleObject(){
		this(false);
	}
	/**
	 * @param noInit 为true时不生成默认的临时文件
	 */
	public OleObject(boolean noInit){
		// Unless noInit is set, reserves a fresh temp .eof name; the picture gets the same stem,
		// e.g. ".../ole/4711.eof" and ".../ole/4711.emf".
		if(!noInit){
			meta_Path = getOleFilePath(OLE_META);//设置一个默认的。
			setPath(meta_Path.substring(0, meta_Path.lastIndexOf("."))
					.concat(EMF));
		}
		// Each instance takes the next value of the static counter.
		nativeId = sNativeId ++;
	    setVectorFlag(true);
	}
	
	/**
	 * Takes existing native and picture paths directly; unlike the no-argument form it does not
	 * set the vector flag.
	 */
	public OleObject(String fileName, String emfName ){
		meta_Path = fileName;
		setPath(emfName);
		nativeId = sNativeId ++;
	}

	/**
	 * @param oleName OLE类型名称
	 * @param isCom OLE类型
	 */
	public OleObject(String oleName, int isCom){
		// The type name is written to the sheet only when a shape is already attached; otherwise
		// setSolidObject does it on first attach.
		this(false);
		this.oleName = oleName;
		this.nOleType = isCom;
		Object co = getSolidObject();
		if (co != null && co instanceof ISolidObject)
		{
			setTypeName(((ISolidObject)co).getCellObjectSheet(), oleName);
		}
	}
	
	/**
	 * Per-instance id from sNativeId; clone refreshes it through updateNativeId.
	 */
	private transient int nativeId = 0;

	private  static transient int sNativeId = 0;
	
	/**
	 * Parallel backup lists of native and picture copies. The slot at currBackIndex holds the
	 * newest state and the slot before it holds the state an abort goes back to.
	 */
	private transient List<String> metaPathBak = new ArrayList<String>();
	private transient List<String> picPathBak = new ArrayList<String>();

	/**
	 * Number of backups taken; undoEdit moves it back.
	 */
	private transient int currBackIndex = 0;
	
	/**
	 * Last operation requested through opOleObject; 0 after bakLastNativeFile or run.
	 * OP_ABORT_ONLY and OP_SAVE_ABORT keep updateOlePreview from resizing the shape.
	 */
	private transient int opCode;
	/**
	 * Picture size and shape size recorded by updateOlePreview; later updates scale a new picture
	 * by the old shape-to-picture ratio.
	 */
	public transient int oldWidth;
	public transient int oldHeight;
	public transient float oldShapeWidth;
	public transient float oldShapeHeight;
	private transient boolean bFirstInsert = true;
	private transient IShapeMediator currShapeMediator;
	private transient ShapeView shapeView;
	private transient ISolidObject oleShape;
	private transient boolean bOleRunning = false;
	
	public int getCurrBackIndex()
	{
		return currBackIndex;
	}
	
	/**
	 * Snapshots the current native and picture files into new temp copies. The first call adds two
	 * copies of each, so slots 0 and 1 exist with currBackIndex 1; a second call adds slot 2 with
	 * currBackIndex 2.
	 */
	public void bakLastNativeFile()
	{
		opCode = 0;
		currBackIndex++; 
		// Before appending, entries past currBackIndex + 1 are removed, which drops states beyond
		// the current position.
		int i = metaPathBak.size();
		while(i > currBackIndex + 1)
		{
			metaPathBak.remove(i - 1);
			picPathBak.remove(i - 1);
			i--;
		}
		
		String metaFile = getMetaFile();
		if(metaFile != null )
		{
			File file = new File(metaFile);

			if(file != null && file.exists())
			{
				// A copy that fails is not added, so the two lists can differ in length; the
				// restore paths check picPathBak.size() before reading from it.
				String srcPath = DocumentFileKit.createTempName( ".eof");
				if(AppState.copyFile( file,new File(srcPath) , 0, file.length()))
				{
					metaPathBak.add(srcPath);
				}
				
				// On the first backup a second copy is added, so slot 0 keeps the original state
				// while slot 1 is updated by saveBakEdit.
				if(currBackIndex == 1)
				{
					srcPath = DocumentFileKit.createTempName( ".eof");
					
					if(AppState.copyFile( file,new File(srcPath) , 0, file.length()))
					{
						metaPathBak.add(srcPath);
					}
				}
				
			}
		}
		String pic = getPicFilePath();
		if(pic != null )
		{
			File file = new File(pic);
			if(file != null && file.exists())
			{
				String picPath = DocumentFileKit.createTempName( ".wmf");
				if(AppState.copyFile( file,new File(picPath) , 0, file.length()))
				{
					picPathBak.add(picPath);
				}
				
				if(currBackIndex == 1)
				{
					picPath = DocumentFileKit.createTempName(".wmf");
					
					if(AppState.copyFile( file,new File(picPath) , 0, file.length()))
					{
						picPathBak.add(picPath);
					}
					
				}
			}
		}
		
	}
	
	
	/**
	 * Overwrites the slot at currBackIndex with the current files; copy errors are ignored. It
	 * expects bakLastNativeFile to have created that slot.
	 */
	public void saveBakEdit()
	{
		File file = new File(getMetaFile());
		if(file != null && file.exists())
		{
			try {
				AppState.copyFile( file,new File(metaPathBak.get(currBackIndex)) , 0, file.length());
			} catch (Exception e) {
				
			}	
		}
		
		file = new File(getPicFilePath());
		if(file != null && file.exists())
		{
			try {
				AppState.copyFile( file,new File(picPathBak.get(currBackIndex)) , 0, file.length());
			} catch (Exception e) {
				
			}
		}
		 // On an abort, the live files are then overwritten from the previous slot, undoing the
		 // edit that was just recorded.
		 if(opCode == OP_ABORT_ONLY)
			{
				copyOleFile(new File(metaPathBak.get(currBackIndex - 1)), getMetaFile());
				String pic = getPicFilePath();
				if(pic == null) pic = pic_Path;
				if(picPathBak.size() > (currBackIndex - 1))
				{
					copyOleFile(new File(picPathBak.get(currBackIndex - 1)), pic);
				}
			}
	}
	
	/**
	 * Restores slot index - 1 into the live files, e.g. undoEdit(2) copies slot 1 and sets
	 * currBackIndex to 1.
	 */
	public void undoEdit(int index)
	{
		currBackIndex = index - 1;
		copyOleFile(new File(metaPathBak.get(currBackIndex)), getMetaFile());
		
		String pic = getPicFilePath();
		if(pic == null) pic = pic_Path;
		
		copyOleFile(new File(picPathBak.get(currBackIndex)), pic);
		
		// The picture cache and size are reset so that setPicFilePath reloads the restored file
		// from disk.
		clearContent();
		setImageHeight(0);
		setImageWidth(0);
		initProperties();
		setPicFilePath(pic, true);
	
	}
	
	/**
	 * Called at the end of run(): repoints meta_Path to a fresh temp copy of the native file.
	 */
	private void bakInsertMetaFile()
	{
		File file = new File(meta_Path);
		if(file != null && file.exists())
		{
			String tempPath = DocumentFileKit.createTempName(".eof");
			if(AppState.copyFile( file,new File(tempPath) , 0, file.length()))
			{
				meta_Path = tempPath;
			}
		}
		
	    // After an aborted edit, the previous backup is copied over the live files, but only if at
	    // least one backup exists.
	    if(opCode == OP_ABORT_ONLY)
		{	
			if(metaPathBak.size() == 0 || currBackIndex < 1) return;
			
			copyOleFile(new File(metaPathBak.get(currBackIndex - 1)), getMetaFile());
			
			String pic = getPicFilePath();
			if(pic == null) pic = pic_Path;
			
			copyOleFile(new File(picPathBak.get(currBackIndex - 1)), pic);
		}
	}
	
	/**
	 * On OS 0 uses the native copy with the absolute source path; elsewhere AppState.copyFile with
	 * length -1.
	 */
	private static boolean copyOleFile(File file,String path)
	{
		
		if (UIConstants.OS == 0) {
			return ENativeMethods.copyFile( file.getAbsolutePath(), path);
		}
		else {
			return AppState.copyFile( file,new File(path), 0, -1);
		}
	}
	
	@Override
	public void setSolidObject( Object shape){
		int flag = 0; //标志shape为空
		if(getSolidObject() == null)
			flag = 1;
		super.setSolidObject( shape);
		Object co = getSolidObject();
		if (flag == 1 && co != null && co instanceof ISolidObject)
		{
			String t = getTypeName(((ISolidObject)co).getCellObjectSheet());
			boolean flag2 = t == null;
			if (flag2 || !t.equals(oleName))
			{                
				setTypeName(((ISolidObject)co).getCellObjectSheet(), oleName);
			}
		}
		
		
	}

	/**
	 * Returns the inherited docPath, the stored id of the picture.
	 */
	public String getPicId(){
		return docPath;
	}

	public String getMetaId(){
		return oleMetaId;
	}

	@Override
	public String getPicturePath(){
		return resolveImagePath();
	}
	
	/**
	 * Same result as getPicturePath, through resolveImagePath.
	 */
	public String getPicFilePath(){
		return resolveImagePath();
	}
	
	/**
	 * A stored .pzf that exists is decompressed to a sibling .emf when bit 0x2 is set, otherwise
	 * to a .wmf. For example "p/9.pzf" gives "p/9.emf". An already existing target is reused
	 * without decompressing.
	 */
	public void setPicFilePath(String picFilePath){
		String picPath = picFilePath;
		File f = null;
		if( picPath.endsWith(PZF) && (f = new File(picPath)).exists() ) {
			if((isDisAsIcon & 2) != 0) {   // 是否为emf文件
				picPath = picPath.substring(0, picPath.length() - 4).concat(EMF);
			}
			else {
				picPath = picPath.substring(0, picPath.length() - 4).concat(WMF);
			}
			if(!new File(picPath).exists()) {
				try {
					OleFileUtils.decompress(picFilePath, picPath);
				} catch (IOException e) {
					// On a decompression failure a null path is passed on.
					picPath = null;
				}
			}
		}
		// Paths that are not .pzf, or point to no file, pass through unchanged.
		setPicFilePath(picPath, true);
	}
	
	/**
	 * Clears the cached imagePath before setPath; the boolean is not read.
	 */
	public void setPicFilePath(String picFilePath, boolean fallow){
		this.imagePath = null;
		setPath(picFilePath);
	}
	
	/**
	 * Returns a path to an uncompressed working native file, creating it when needed. First the id
	 * is resolved and the stored file copied to a temp file with the same extension; then,
	 * depending on id and extension, a decompression source and target are chosen.
	 */
	public String getMetaFile(){
		File f = null;
		// Runs on first use, or whenever meta_Path is null while an id exists.
		if( (!isPathInit||meta_Path == null)&&oleMetaId != null){
			
			meta_Path = ContentHelper.resolveId(oleMetaId, meta_Path);

			if( meta_Path != null &&
					(f = new File(meta_Path)).exists()) {
				
				String temp = meta_Path.substring(meta_Path.lastIndexOf(".") , meta_Path.length());
				
				String srcPath = DocumentFileKit.createTempName(temp);

				if(AppState.copyFile( f,new File(srcPath) , 0, f.length()))
						{
							meta_Path = srcPath;
						}
			}
			isPathInit = true;
		}
		
		// path为目标文件，srcFile为源文件
		String path = null;
		String srcFile = null;
		boolean b = false;
		// With a nonempty id and a compressed path, the target is the sibling .eof if the path is
		// the stored id itself, otherwise a fresh temp .eof with the extensionless path as source.
		if(!ContentHelper.isEmptyId(oleMetaId, meta_Path))
		{
			if(meta_Path != null && meta_Path.endsWith(EZF))
			{
				if(ContentHelper.isSameId(oleMetaId, meta_Path))
				{
					b = true;
					srcFile = meta_Path;
					path = meta_Path.substring(0, meta_Path.lastIndexOf(".")).concat(EOF);
				}else {
					path = getOleFilePath(OLE_META);
					srcFile = meta_Path.substring(0, meta_Path.lastIndexOf('.'));
					b = true;
				}
			}			
		}else if(!ContentHelper.isSameId(oleMetaId, meta_Path))
		{
			// The id names a compressed file, so the target is built under
			// ContentHelper.getBaseDir() from the id's stem plus .eof.
			if(oleMetaId.endsWith(EZF))
			{
				path =new StringBuilder().append(ContentHelper.getBaseDir()).append(oleMetaId.substring(0, oleMetaId.lastIndexOf('.'))).append(EOF).toString() ;
				srcFile = meta_Path;
				b = true;
			}
		}else if(meta_Path != null && meta_Path.endsWith(EZF))
		{
		     // An existing sibling .eof is reused directly; otherwise it becomes the decompression
		     // target.
		     String temp = meta_Path.substring(0, meta_Path.length() - 4).concat(EOF);
		     if (new File(temp).exists()) {
			     	meta_Path = temp;
			 }else {
				 b = true;
				 srcFile = meta_Path;
				 path = temp;
			  }	
		}
		try
		{
			// Three fallbacks in order: decompress the source, copy a raw slice when the source
			// references a stored compound file, or plainly copy the source to a new temp .eof.
			if(b&&srcFile!=null&&path!=null)
			{
				if(OleFileUtils.decompress(srcFile,path))
				{
					meta_Path = path;
					isPathInit =  true;
				}else if(isNoDepress(srcFile))  {
					RandomAccessFile fileWriter = new RandomAccessFile(path, "rw");
					String orgPath =  srcFile.trim();
					// The source is "file <sep> offset <sep> length" with ContentHelper.SEPARATOR
					// as <sep>. Reading starts four bytes before the offset, as in isNoDepress.
					int m = orgPath.indexOf(ContentHelper.SEPARATOR);
					if(m!=-1)
					{
						String tempPath = orgPath.substring(0,m);
						if(new File(tempPath).exists())
						{
							int n=orgPath.indexOf(ContentHelper.SEPARATOR,m+1);
							int offset = Integer.parseInt(orgPath.substring(m+1, n));
							int len = Integer.parseInt(orgPath.substring(n+1, orgPath.length()));
							RandomAccessFile fr = new RandomAccessFile(tempPath,"r");
							fr.seek(offset-4);
							byte[] limit = new byte[4096];
							int m1 = limit.length;
							// Copies in 4096-byte chunks, e.g. offset 1028 and length 512 copies
							// bytes 1024 to 1535 in one chunk.
							while (len > 0) {
						        int n1 = (len >= m1) ? m1 : len;
						        fr.read(limit,0,n1);
						        fileWriter.write(limit, 0, n1); // 向文件写数据
						        len -= n1;
						    }
							fr.close();
							fileWriter.close();
						}
					}
					meta_Path = path;
					isPathInit =  true;
				}else {
					// Last fallback: a plain copy of whatever the source path names into a new
					// temp .eof.
					f = new File(srcFile);
					if( f != null &&f.exists()) {
						
						String temp = DocumentFileKit.createTempName(EOF);
						
						if(AppState.copyFile( f,new File(temp) , 0, f.length()))
								{
									meta_Path = temp;
									isPathInit = true;
								}
					}
				}
			}
		} catch (IOException e) {
			
		}
	
		return meta_Path;
	}
	
	/**
	 * Decides whether the reference "file <sep> offset <sep> ..." points at data starting with a
	 * fixed eight-byte signature. It reads eight bytes at offset - 4 and compares them. A missing
	 * separator, missing file or IO failure gives false.
	 */
	private boolean isNoDepress(String metaPath)
	{
		try 
		{
			String orgPath =  metaPath.trim();
			int m = orgPath.indexOf(ContentHelper.SEPARATOR);
			
			if(m!=-1)
			{
				String tempPath = orgPath.substring(0,m);
				
				if(new File(tempPath).exists())
				{
					int n=orgPath.indexOf(ContentHelper.SEPARATOR,m+1);
					int offset = Integer.parseInt(orgPath.substring(m+1, n));
					RandomAccessFile file = new RandomAccessFile(tempPath, "r");
					byte[] oleFlag = new byte[]{(byte)0xd0 , (byte)0xcf , (byte)0x11 , (byte)0xe0 , (byte)0xa1 , (byte)0xb1 , (byte)0x1a ,(byte) 0xe1};
					file.seek(offset-4);
					byte[] buffer = new byte[8];
					file.read(buffer, 0, 8);
					file.close();
					if(Arrays.equals(oleFlag, buffer))
					{
						return true;
					}
				}
			}
		} catch (IOException e) {
			
		}
		return false;
	}
	
	/**
	 * Unlike getMetaFile, this only resolves the id lazily and makes no copy and no decompression.
	 */
	public String getMetaPath(){
		
		if(meta_Path == null)
			{
			meta_Path = ContentHelper.resolveId(oleMetaId, meta_Path);
			}
		return meta_Path;
	}
	
	public void setMetaFilePath(String meta_Path){
		this.meta_Path = meta_Path;
	}
	
	/**
	 * Decides whether this object may be translated; types 0, 1, 3, 5 and 6 are allowed, and 0, 1
	 * and 3 also need judgeVersion.
	 */
	public boolean getCanTranslate() {
		DoorData sheet = getSheet();
		if(sheet!=null) {
		    DoorData temp = sheet.duplicate();
		    if(temp!=null) {
		    	int sz = temp.size();
		    	// A duplicated sheet whose size falls in this fixed range rules out translation
		    	// before any type check.
		    	if(sz>=465537&&
		    			sz<=475536) {
		    		return false;
		    	}
		    }
		}
		if(oleObjectType==-1) {
			oleObjectType = getOleObjectType();
		}
		if((oleObjectType==0||
				oleObjectType==1||
				oleObjectType==3)) {
			boolean flag = judgeVersion();
			if(!flag) {
				return false;
			}
		}
		if((oleObjectType==0||
				oleObjectType==1||
				oleObjectType==3||
				oleObjectType==5||
				oleObjectType==6)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Inspects the native file's streams. It returns false only when there is a "Book" stream and
	 * no "Workbook" stream, the first code is 0x0809, and the word after two skipped bytes is not
	 * 0x600.
	 */
	public boolean judgeVersion() {
		File f = null;
		ChartData data=null;
		DataStream bookStream=null;
		boolean b=true;
		try {
			f = new File(getMetaFile());
			if(!f.exists()) {
				return true;
			}
			data = new ChartData();
			data.load(document, f, false);
			// A "Workbook" stream, a missing "Book" stream, a missing file or any exception all
			// leave the result true.
			bookStream = data.getStream("Workbook");
	        if(bookStream!=null) {
	        	return b;
	        }
	        bookStream = data.getStream("Book");
	        if(bookStream==null) {
	        	return b;
	        }
			int nCode = bookStream.readUnsignedShort();		
			if(nCode!=0x0809) {
				return b;			
		    }
			bookStream.skipBytes(2);
			nCode = bookStream.readUnsignedShort();
			if(nCode==0x600) {
				return b;
			}
			b = false;
		}catch (Exception e) {
			
		}finally {
			if(data!=null) {
				data.close();
				data = null;
			}
			if(bookStream!=null) {
				bookStream.closeStream();
			}						
		}
		return b;
	}
	
	/**
	 * Classifies the native file by the signature bytes from OleInfoReader and caches the result
	 * in oleObjectType.
	 */
	public int getOleObjectType() {
		if (oleObjectType != -1) {
			return oleObjectType;
		}
		
		try {
			int probeType = BitFlags.probeOleType(new File(getMetaFile()));
			if (probeType >= 0)
				return oleObjectType;
			File f = new File(getMetaFile());
			if(!f.exists()) {
				return -1;
			}
			
			// Element 0 is the signature bytes and element 1 is a Boolean that is ORed into bit 0
			// of isDisAsIcon.
			Object[] objInfo = OleInfoReader.readObjInfo(document, f, false);
			byte[] buffer = (byte[]) objInfo[0];
			if (buffer != null) {
				if (equals(buffer, OleTypeSignatures.TYPE0, true))
					oleObjectType = 0;
				else if (equals(buffer, OleTypeSignatures.TYPE2, true)
						|| equals(buffer, OleTypeSignatures.TYPE2B, true))
					oleObjectType = 2;
				else if (equals(buffer, OleTypeSignatures.TYPE1, true)) {
					oleObjectType = 1;
				} else if (equals(buffer, OleTypeSignatures.TYPE1B, true)) {
					oleObjectType = 1;
				} else if (equals(buffer, OleTypeSignatures.TYPE3, true)) {
					oleObjectType = 3;
				} else if (equals(buffer, OleTypeSignatures.TYPE4, true)) {
					oleObjectType = 4;
				}else if (equals(buffer, OleTypeSignatures.TYPE5, false)) {
					oleObjectType = 5;
				}else if (equals(buffer, OleTypeSignatures.TYPE6, false)) {
					oleObjectType = 6;
				}else {
					// A signature that matches nothing gets 100, which getCanTranslate rejects.
					oleObjectType = 100;
				}
				isDisAsIcon |= (((Boolean) objInfo[1]).booleanValue() ? 1
						: 0);
			}
		} catch (Exception e) {
			
		}
		return oleObjectType;
	}
	
	/**
	 * Byte-wise comparison with equal lengths required; allSame false skips index 0. For example
	 * {9,1,2} against {7,1,2} is false with allSame true and true with allSame false.
	 */
	private boolean equals(byte[] buffer, byte[] cmpBuffer, boolean allSame) {
		int bufferLen = buffer.length;
		if(bufferLen != cmpBuffer.length)
			return false;
		
		for(int i = (allSame ? 0 : 1); i < bufferLen; i++) {
			if(buffer[i] != cmpBuffer[i]) {
				return false;
			}
		}
		return true;
	}


	/**
	 * 设置显示类型
	 * @param disType 显示为0，图标为1。
	 */
	public void setDisType(int disType){
		// 64 is treated as 1. Only bit 0 is replaced: with isDisAsIcon 0x13, disType 0 gives 0x12,
		// and 64 gives 0x13.
		if(disType == 64)
			disType = 1;
		this.isDisAsIcon = (this.isDisAsIcon &(~1)) + (disType&1);
	}

	/**
	 * 读取显示类型
	 * @return 显示为0，图标为1。
	 */
	public int getDisTpye(){

		// Bit 0 of the flags: 1 means shown as an icon.
		return this.isDisAsIcon&1;
	}

	/**
	 * 用于设置OleObject Com组件属性
	 * @param isCom 0:OLE；1：COM
	 */
	public void setOleCom(boolean isCom){
		// Sets or clears only bit 0x10, leaving the display bits unchanged.
		if(isCom){
			isDisAsIcon |= 0x10;
		}else{
			isDisAsIcon &= ~0x10;
		}
	}
	/**
	 * 用于返回OleObject Com组件属性
	 * @return 0:OLE；1：COM
	 */
	public boolean isOleCom(){
		if((isDisAsIcon & 0x10) != 0){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 用于设置OLE类型
	 * @param oleType OLE类型
	 */
	public void setOleType(int oleType){
		nOleType = oleType;
	}
	
	/**
	 * Also writes the name into the sheet's type-name table when a shape is attached.
	 */
	public void setOleName(String oName) {
		oleName = oName;
		Object co = getSolidObject();
		if (co != null && co instanceof ISolidObject)
		{
			setTypeName(((ISolidObject)co).getCellObjectSheet(), oleName);
		}
	}
    
	/**
	 * The native list alternates CLSID and name, e.g. [c1, n1, c2, n2], so the loop steps by two
	 * and reads the name after a match. A match is also cached in oleName.
	 */
	public String getOleTypeNameForConvert(String tempPath) {
		String clsid = ENativeMethods.getCLSIDFromFile(tempPath, true);
		String[] oleList = ENativeMethods.getOleList();

		for(int ite = 0, iLen = oleList.length; ite < iLen; ite += 2) {
			if(clsid.equals(oleList[ite])) {
				oleName = oleList[ite + 1];
				return oleName;
			}
		}

		return null;
	}	
	
	 /**
	  * Resolves a display name. An unset oleName is first loaded from the attached sheet and, when
	  * found, returned as is.
	  */
	 public String getOleTypeName(){
			String reqCLSID = null;
			if(this.oleName == null) {
				Object co = getSolidObject();
                if (co != null && co instanceof ISolidObject)
                {
                   this.oleName = getTypeName(((ISolidObject)co).getCellObjectSheet());               			   
                }
                if(this.oleName != null)
                	return this.oleName;
			}
			// A name containing ":" is treated as a file path whose CLSID is read natively; any
			// other name is used as the CLSID itself. Without a name, meta_Path is read instead.
			if(this.oleName != null){
				if(this.oleName.indexOf(":") != -1)
				{
					reqCLSID = ENativeMethods.getCLSIDFromFile(this.oleName, false); 
				}
				else
					reqCLSID = this.oleName;
			}
			else{
				reqCLSID = ENativeMethods.getCLSIDFromFile(meta_Path, false); 
			}
			// The CLSID is then looked up in the alternating CLSID/name pairs of
			// DlgUtility.getOleNameList().
			if(reqCLSID == null)
				return null;
			String oleList[] = DlgUtility.getOleNameList();
			for( int i=0; i<oleList.length; i+=2){
				if(reqCLSID.equals(oleList[i])){
					return oleList[i+1];
				}
			}
			return null;
			
		}
    
    /**
     * 该函数用于获取服务器ID
     * @return
     */
    public String getOleProgID(){
		// Same CLSID rules as getOleTypeName, but without a name it only uses meta_Path, and it
		// returns null when that is null too. The result is the native ProgID for the CLSID.
		String reqCLSID = null;
		if(this.oleName == null) {
			if(meta_Path != null){
				reqCLSID = ENativeMethods.getCLSIDFromFile(meta_Path, false);
			}else
				return null;

		}else{
			if(this.oleName.indexOf(":") != -1)
			{
				reqCLSID = ENativeMethods.getCLSIDFromFile(this.oleName, false); 
			}
			else
				reqCLSID = this.oleName;
		}
		return ENativeMethods.getProgIDFromCLSID(reqCLSID);
    }
    
	/**
	 * Insertion or editing entry point, executed as a Runnable. It checks for already running OLE
	 * objects, inserts through the native side, then rebuilds the preview and backs up the native
	 * file.
	 */
	@Override
	public void run() {
		AppContext2 doc = document;
		IShapeMediator dnd=doc.getShapeMediator();
		boolean b=false;
		// Any selected object of type 17 whose OLE session is still running stops the whole run
		// with a message.
		ISolidObject[] sos=dnd.getSelectedObjects();
		if (sos!=null)
		{
			for (ISolidObject so:sos)
			{
				if (so.getObjectType()==17)
				{
					b=true;
					OleObject oleObj=(OleObject)so.getDataByPointer();
					if (oleObj.isOleRunning())
					{
						MessageBox.showMessage(doc.getFrame(),"w12075");
						return;
					}
				}
				// In view mode 2 an active shape edit is stopped first.
				if (doc.viewMode==2&&so.isEditing())
				{
					if(dnd.getView()!=null) {
                      dnd.getView().stopEdit();
					}
				}
			}
			// In view mode 1, when an OLE object was selected, the selection is deleted as one
			// undoable edit.
			if (b&&doc.viewMode==1)
			{
			    dnd.fireUndoableEditUpdate(dnd.deleteSelectObjects(false),"编辑对象");
			}
		}
		
		// Stays true unless this method unlocked the layout, in which case it is locked again
		// afterwards.
		boolean isLayoutLocked = true;
		
		bOleRunning = true;
		opCode = 0;
		
		if(doc.isLayoutLocked()){
			doc.setLayoutLocked(false);
			isLayoutLocked = false;
		}
		
		// The busy state covers only the native insert call, which can block.
		AppContext2.setBusy( true);
        int retCode = insertOleObject();
        AppContext2.setBusy( false);
        setPath(getPicFilePath());
        
        if(!isLayoutLocked){
        	doc.setLayoutLocked(true);
		}
		
        // -1 and -2 are failure codes that show a message and return early, skipping the preview
        // update and backup.
        if(retCode == -1){
        	MessageBox.show("w10258");
        	AppContext2.suppressErrors = false;
        	AppContext2.setBusy( false);
        	return;
        }
        else if(retCode == -2){
        	MessageBox.show("w10259");
			AppContext2.suppressErrors = false;
            AppContext2.setBusy( false);
			return; 
		}
        else if(retCode == 0 || retCode == 1){
			// show preview picture
        	isLayoutLocked = true;
        	
            if(doc.isLayoutLocked()){
            	doc.setLayoutLocked(false);
            	isLayoutLocked = false;
    		}
    		
    		updateOlePreview(null);
    		restoreOleState(false);

        	if(!isLayoutLocked){
            	doc.setLayoutLocked(true);
    		}
    		
        }
        bOleRunning = false;
        bakInsertMetaFile();
	}
 
	/**
	 * Caches the mediator, view and shape for this object. While text content is being edited in
	 * view mode 1, the active editor's mediator is used.
	 */
	public void initialOleShape()
	{
		currShapeMediator=document.getShapeMediator();
		shapeView = currShapeMediator.getView();
		if (document.viewMode == 1 && shapeView.isEditing()) {
			Object obj = shapeView.getEditObject().getDataByPointer();
			if (obj instanceof TextContent) {
				currShapeMediator = ((JalsaLioData) shapeView.getEditObject()
						.getDataByPointer()).activeEditor().getShapeMediator();
				}
		}

        oleShape = currShapeMediator.getSolidObject(this);
		setSheet(oleShape.getCellObjectSheet());
		
		String typeName = getOleTypeName();
		
		// Presentation type names, checked by either suffix, get a labelled click action with
		// state 4 plus a move action on the shape.
		if(typeName != null && (typeName.endsWith("Presentation") || typeName.endsWith("演示文稿")))		
		{
			ChartElement action = new ChartElement( oleShape.getCellObjectSheet(),
					0);
			action.setState( 4);
			action.setLabel( "播放");
			oleShape.setActionClickByPointer( action);
			
			action = new ChartElement( oleShape.getCellObjectSheet(),
					1);
			oleShape.setActionMoveByPointer( action);
		}
	}
	
    /**
     * Returns a width only in view mode 1 with the caret inside a layout node of type 8: the
     * outline pattern in points times POINT_TO_PIXEL, minus right and bottom spacing. Otherwise it
     * returns 0.
     */
    public float getPageWidth() /** 获取页面宽 **/ {
        if (document.viewMode == 1) {
            TextEditor editor = app.doc.util.EditorHelper.getActiveEditor( document);
            LayoutNode node = LayoutUtils.findLayoutNode(editor, editor.getSelectionStart());
            if (node != null && node.getNodeType() == 8) {
                CellBorder border = (CellBorder)node;
                app.doc.model.DocumentModel model = editor.getDocument();
                AttrStyleManager styles = (AttrStyleManager)model.getStyleManager();
                float number1 = styles.toPoints( styles.getOutlinePattern(model.getStyleCode(editor.getSelectionStart()))) * DlgUtility.POINT_TO_PIXEL - border.getSpacingRight() - border.getSpacingBottom() ;// 获取总体宽度，类似WORD中的页面宽度
                return number1;
            }
        }
        return 0;
    }
	
    // this function is used to obtain the size rate of metafile on screen
    public float getDPIRate()
    {
    	// Ratio of element 2 of the native metafile size info to the screen DPI, e.g. 192 / 96 =
    	// 2.0.
    	int[] info = ENativeMethods.getMetaSize(this.getPicFilePath());
    	float dpi = ENativeMethods.getDPI();
    	return info[2]/dpi;
    }
	
	public static void connect2CommServer(String filename, String mainFrameName, int hwnd)
	{
		OleRunManager.getInstance().openFile(mainFrameName,filename,hwnd);
	}

	/**
	 * Refreshes the preview only while isNotPainting() holds, and reports whether it did.
	 */
	public boolean updatePreviewPicture(final String picPath){
		if (isNotPainting()) {
			updateOlePreview(picPath);
			return true;
		}
		return false;
	}
	
	/**
	 * Reloads the preview picture and resizes and displays the shape. On first insert it also
	 * initialises the shape and adds it to the document; afterwards it rescales by the recorded
	 * sizes.
	 */
	public void updateOlePreview(String picPath){
		
		if(oleShape != null)
		{
			oldShapeWidth = oleShape.getWidth();
			oldShapeHeight = oleShape.getHeight();
		}
		
		AppContext2.setBusy( false);
		
		super.clearContent();
		super.setImageHeight(0);
		super.setImageWidth(0);
		super.initProperties();
		
		// After the first insert, an object shown as an icon keeps its icon, so only the picture
		// state is cleared.
		if( (!bFirstInsert) && (getDisTpye() == 1)){
			return;
		}

		
		if(bFirstInsert) {
			initialOleShape();		
			if(nOleType == 1) {
		        paintShadow( true);
			}
		}
		else
		{
			if( getDisTpye() != 1) {
				document.getEditMode();
			}
		}
		// Without a view nothing can be shown; the shape references stay set.
		if(currShapeMediator.getView() == null)
			return;
		oleShape.setLockRatio(1);
		clearContent();
		if(picPath!=null)
			setPicFilePath(picPath);
		else
			setPicFilePath(getPicFilePath());
        ISolidObject[] objArray = {oleShape};
        IShapeMediator dnd = shapeView.getMediator();
        // Outside view mode 1, shape properties are synchronised and a selection-state event is
        // fired.
        if(document.viewMode!=1) {
        	dnd.synchronizeState( objArray);      // 属性同步
        	dnd.getModel().fireStateChangeEvent( SelectionEvent.obtainMultiFlagged( shapeView,
        			objArray, false));
        }

		try {
			// Size is taken from the picture. One specific CLSID keeps the picture size unchanged.
			final float[] originalSize = {getPhysicalWidth(),getPhysicalHeight()};
			if(!oleName.equals( "{00020821-0000-0000-C000-000000000046}")) {
				if(bFirstInsert) {
					float size0 = getPageWidth();

					// On first insert a picture wider than the page width is scaled by the DPI
					// rate with aspect kept. For example, 400x300 with DPI rate 1.5 becomes
					// 600x450.
					if (originalSize[0] > size0) {
						float rate = originalSize[1] / originalSize[0];
						if (getDPIRate() != 0) {
							originalSize[0] = originalSize[0] * getDPIRate();
							originalSize[1] = originalSize[0] * rate;
						}

					}
				}
				else {
					
					// Later updates keep the old shape-to-picture ratio, e.g. picture 200 wide,
					// old shape 150 over old picture 100, gives 300.
					float rateW = originalSize[0] * 1.0f * oldShapeWidth / oldWidth;
					float rateH = originalSize[1] * 1.0f * oldShapeHeight / oldHeight;
					originalSize[0] = rateW;
					originalSize[1] = rateH;
				}
			}
			
			// Abort operations leave the shape size and selection untouched.
			if((opCode != OP_SAVE_ABORT) && (opCode != OP_ABORT_ONLY))
			{
			  oleShape.setSize(originalSize[0], originalSize[1]);
			  shapeView.getMediator().fireChangeEvent(null);
			  TextEditor editor = shapeView.getMediator().getWord();

				if (editor != null) {
					if(opCode != OP_ABORT_ONLY)
						SelectionUtil.updateSelection(editor);
				}
			  
			}

		} catch (Exception e) {

		}
		
		// First insert: other selected OLE objects are aborted, then the shape is displayed with
		// the binder suspended.
		if(bFirstInsert){
			if(currShapeMediator.getSelectedObjects()!=null&&currShapeMediator.getSelectedObjects().length >= 1) {
				for(ISolidObject shape:currShapeMediator.getSelectedObjects()) {
					SolidContentInterface su = shape.getDataByPointer();
					if(su != null &&(su.getContentType() == 17))
						((OleObject)su).opOleObject(OP_ABORT_ONLY);
				}
			}

			isSSFirstInsert = true;
			DocumentModel dh = currShapeMediator.getActiveCellSheet().getBinder();
			// The finally block resumes the binder and clears both first-insert flags even if
			// display fails.
			dh.setSuspended( true);
			try {				
		
				if(document.getEditMode() == 0 && shapeView.isEditing()&&
						document.getShapeMediator().getSelectedObjects().length == 1)
				{
					try {
						((CommentShape)currShapeMediator).insertPictureObject(oleShape, null);
					} catch (Exception e) {
						currShapeMediator.displayOLE(oleShape, null);
					}
				}
				else 
				{
					// For an EditMediator, ShapeUtil.forceFlag is true only around displayOLE and
					// the change event.
					if( currShapeMediator != null && currShapeMediator instanceof EditMediator )
					{
						ShapeUtil.forceFlag = true;
					}
					currShapeMediator.displayOLE(oleShape, null);	
					document.fireChange( "ole boolean", null);
					ShapeUtil.forceFlag = false;
				
				}
			}
			finally
			{
				dh.setSuspended( false);
				isSSFirstInsert = false;
				bFirstInsert = false;
			}

		}else{
			// For content display, a change event is fired and the active sheet's duplicate is
			// locked.
			if( getDisTpye() == 0){
				shapeView.getMediator().fireChangeEvent( null);
				shapeView.getMediator().getActiveCellSheet().duplicate().setLocked(true);
					
			}
	}
		oldWidth = getPhysicalWidth();
		oldHeight = getPhysicalHeight();
	}
	
	/**
	 * Clears the running state and the shadow and makes the next preview update a first insert.
	 * With openCom false it also drops the cached shape, mediator and view, so a following
	 * updateOlePreview initialises them again.
	 */
	public void restoreOleState(boolean openCom){
		bOleRunning = false;
		if (!openCom && shapeView != null && (opCode != OP_ABORT_ONLY)) {
			if(shapeView.getMediator() != null)
				shapeView.getMediator().fireChangeEvent(oleShape);
		}

		bFirstInsert = true;
		paintShadow( false);

		if(!openCom) {
			oleShape = null;
			currShapeMediator = null;
			shapeView = null;
		}
	}
	
	public void updateNativeId()
	{
		nativeId = sNativeId++;
	}
	
	public boolean isOleRunning() {
		return bOleRunning;
	}
	
	public void setOleRunning(boolean oleRunning) {
		bOleRunning = oleRunning;
	}
	
	/**
	 * Sends an operation without an undo edit.
	 */
	public void opOleObject(int opCode)
	{
		opOleObject(opCode,null);
	}
	/**
	 * Undo edit handed in with the last operation; callers read it with getEditOleEdit and clear
	 * it with clearEditOleEdit.
	 */
	transient CompoundEdit editOleEdit;

	/**
	 * Sends the operation to the native server.
	 */
	public void opOleObject(int opCode,CompoundEdit edit)
	{
		this.opCode = opCode;
		this.editOleEdit=edit;
		ENativeMethods.opOleObject(this,opCode);
		// The two abort operations block on OleWaitThread through SyncExecutor before the files
		// are touched.
		if(opCode == OP_SAVE_ABORT || opCode == OP_ABORT_ONLY){
            new SyncExecutor().exec(new OleWaitThread(this,this));
            
            // Restores the backup before the last one, guarded against empty lists, as in
            // bakInsertMetaFile.
            if(opCode == OP_ABORT_ONLY && metaPathBak.size() != 0 && currBackIndex >= 1)
    		{	
    			copyOleFile(new File(metaPathBak.get(currBackIndex - 1)), getMetaFile());
    			
    			String pic = getPicFilePath();
    			if(pic == null) pic = pic_Path;
    			
    			if(picPathBak.size() > (currBackIndex - 1))
    			{
    				copyOleFile(new File(picPathBak.get(currBackIndex - 1)), pic);
    			}
    		}
            
            // Once aborted, the object leaves the open list, so opOpeningObjects skips it.
            removeClosedNotify();
		}

			
	}

	/**
	 * Registered only for inserts by CLSID, in insertOleObject.
	 */
	public void addClosedNotify(){
		oleObjects.add(this);
	}
	public void removeClosedNotify(){
		oleObjects.remove(this);
	}

	public static void opOpeningObjects(DocumentModel doc, int opCode){
		// Walks backwards because opOleObject can remove the current entry from oleObjects during
		// the loop.
		for(int ite = oleObjects.size()-1; ite >= 0; ite--){
			OleObject oObj = (OleObject) oleObjects.get(ite);
			if(oObj.getDocumentModel() == doc){
				oObj.opOleObject(opCode);
			}
		}
	}

	public boolean isFirstInsert(){
		return bFirstInsert;
	}


	/**
	 * Returns the native insert result; run() treats -1 and -2 as failures and 0 or 1 as success.
	 * Any exception becomes -1.
	 */
	private int insertOleObject(){
		
		int retCode = 0;
		
		AppContext2 app = document;

		// Uses the main window when AppContext2.useMainWindow is set, otherwise the document
		// frame.
		if (UIConstants.OS == 0 && nMainFrmHwnd == 0) {
			if (AppContext2.useMainWindow) {
				nMainFrmHwnd = ENativeMethods.getComponentHwnd(AppContext2.mainWindow);	
			} else {
				nMainFrmHwnd = ENativeMethods.getComponentHwnd(app.getFrame());
			}

		}
		
		try{
			if(nOleType == 1){ // 按CLSID插入
				// Passes the frame title after its last separator, e.g. "C:\docs\a.doc" gives
				// "a.doc".
				String fName = app.getFrame().getTitle();
				int index = fName.lastIndexOf(File.separatorChar);
				fName = fName.substring( index + 1);
				addClosedNotify();
				retCode = ENativeMethods.insertOleObjFromCLSID(this, getMetaFile(), oleName, fName, isDisAsIcon, nMainFrmHwnd);

			}else{

				// The ProgID falls back to PACKAGE when none can be found.
				retCode = ENativeMethods.insertOleObjFromFile(getMetaFile(), oleName, isDisAsIcon, nMainFrmHwnd);
				String progID = getOleProgID();
				if(progID != null){
					setProgId(progID);
				}else{
					setProgId(PACKAGE);
				}
			}
		}catch (Exception e) {
			retCode = -1;
		}
		
		// An empty EMF is created when no preview was produced, so the file exists for lockOleSrc
		// and later reads.
		if(!new File(getPicFilePath()).exists())
		{
			ENativeMethods.createNullEmf(getPicFilePath(), null);
		}
		
		lockOleSrc();

		return retCode;
	}

	/**
	 * Picks a random name free as .eof, .ezf and .emf in the temp directory and returns its .eof
	 * or .emf path by type. Any exception returns "".
	 */
	protected String getOleFilePath(int type){
		int aNum = app.dalsavia.DocObjectCodec.nextRandomId();
		if (temp_Dir == null ) {
			temp_Dir = emo.system.AppPaths.getPath(6)
			+ File.separatorChar + "Temp" + File.separatorChar + "ole" + File.separatorChar;
		}
		
		File tempFile = new File(temp_Dir);
		if( !tempFile.exists() || !tempFile.isDirectory()){
			DocumentFileKit.ensureDirectory(temp_Dir);
		}
		
		String eof = null;
		String emf = null;
		String ezf = null;
		try {
			do {
				eof = String.valueOf(aNum) + ".eof";
				ezf = String.valueOf(aNum) + ".ezf";
				if(ENativeMethods.isFileExist(temp_Dir.concat(eof))||ENativeMethods.isFileExist(temp_Dir.concat(ezf))) {
					aNum = app.dalsavia.DocObjectCodec.nextRandomId();
				}else { 
					emf = String.valueOf(aNum) + ".emf";
					if(ENativeMethods.isFileExist(temp_Dir.concat(emf))){
						aNum = app.dalsavia.DocObjectCodec.nextRandomId();
					}else{
						break;
					}
				}
				
			} while (true);
			
			return type == OLE_META ? temp_Dir.concat(eof) : temp_Dir.concat(emf);
		} catch (Exception e) {
			return "";
		}
	}
	
    /**
     * Finds a type name for the native file in the native CLSID/name list. A missing or absent
     * file gives null.
     */
    public String processOleType(){
		try {
			String filename = getMetaFile();

			if(filename == null)
				return null;

			if(filename != null){
				File file = new File(filename);
				if(file == null || (file != null && !file.exists())){
					return null;
				}
			}
			
			String clsid = null;
			String clsid_ = null;
			// Each pair is matched against the file's CLSID from both native lookups (flag false,
			// then true), ignoring case. A pair matching an oleName that is itself a CLSID is used
			// only when neither file CLSID matches.
			clsid = ENativeMethods.getCLSIDFromFile(filename, false);

			String res = ENativeMethods.getCLSIDFromFile(filename, true);
			String oleName_ = null;
			String[] oleList = null;
			oleList = ENativeMethods.getOleList();
			
			int ite = 0, iLen = oleList.length;
			int index_ = -1;
			
			for(; ite < iLen; ite += 2){
				clsid_ = oleList[ite];
				if(clsid.equalsIgnoreCase(clsid_)){
					oleName_ = oleList[ite + 1];
					break;
				}
				else {
					if(res.equalsIgnoreCase(clsid_)) {
						oleName_ = oleList[ite + 1];
						break;
					}
					else if(oleName != null && oleName.indexOf(":") == -1 && oleName.equalsIgnoreCase(clsid_))
					   index_ = ite;
				}
			}
			
			if(oleName_ == null && index_ != -1) {
				oleName_ = oleList[index_ + 1];
			}

			return oleName_;
			
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Serialises this object: superclass bytes, picture file bytes, native file bytes, the 4-byte
	 * flags, then the bytes read from docPath and oleMetaId when set.
	 */
	@Override
	public byte[] getBytes(DoorData sh, int cnt) {
		// The save hooks run around the write so the ids reflect the stored state, and the working
		// paths are restored after.
		adjustBeforeSave(sh, -1, -1);
		byte[] bytes = null;
		ByteWriter bw = new ByteWriter();
		bytes = super.getBytes(sh, cnt);
		if(bytes != null)
			bw.write(bytes);

		byte[] pic = BinaryCodec.readFileBytes(getPicFilePath());
		if(pic != null)
			bw.write(pic);

		byte[] temp = BinaryCodec.readFileBytes(getMetaFile());
		if(temp != null)
			bw.write(temp);

		// Reserves four bytes and writes isDisAsIcon into the last four, relying on reserve
		// growing size by four.
		bw.reserve(4);
		BinaryCodec.writeInt( bw.buffer, bw.size-4, isDisAsIcon);
		if(docPath != null)
		{
			byte[] docPicPath = BinaryCodec.readFileBytes( docPath);
			bw.write(docPicPath);
		}
		
		if(oleMetaId != null)
		{
			byte[] docMetaPath = BinaryCodec.readFileBytes(oleMetaId);
			bw.write(docMetaPath);
		}
		adjustAfterSave(sh, -1, -1);
		return bw.toByteArray();
	}

	public boolean isEdited() {
		return isEdited;
	}
	public void setEdited(boolean isEdited) {
		this.isEdited = isEdited;
	}
	/**
	 * Clones with new temp files. The native file is copied in the background under a random name
	 * with the same extension; the picture is copied at once with the native copy.
	 */
	@Override
	public Object clone(){
	    
		OleObject oleObject = (OleObject)super.clone();
		// openCom true keeps the copied shape references while resetting the running and
		// first-insert state.
		oleObject.restoreOleState(true);
		oleObject.updateNativeId();
	    // Without a working path, getMetaFile is asked to produce one before the copy.
	    String orgPath = meta_Path == null ? getMetaFile() : meta_Path;
		File origin = null;
		if(orgPath != null && (origin =new File(orgPath)).exists()){
			String ext = orgPath.substring(orgPath.lastIndexOf("."),orgPath.length());
			String path = generateTmpFilePath(OLE_META);
			// Keeps the original extension, e.g. source "x.ezf" gives "<uuid>.ezf". bCloned makes
			// adjustBeforeSave treat it as a clone.
			oleObject.setMetaFilePath(path.substring( 0, path.lastIndexOf(".")).concat(ext));
			oleObject.bCloned = true;
			tryHandleCloneFile(new OleCopyTask(this,orgPath,oleObject.meta_Path,isEdited));
		}
		
		File pic =null;
		// generateTmpFilePath(OLE_PIC) yields an .emf name.
		if(imagePath != null && (pic =new File(imagePath)).exists()){
			orgPath = generateTmpFilePath(OLE_PIC);
			oleObject.setPicFilePath(orgPath);
			ENativeMethods.copyFile(imagePath, oleObject.imagePath);
		}

		return oleObject;
	}
	// 使用多线程复制文件
	static transient Thread m_copyMetathread = null;
	/**
	 * Static queue of pending clone copies shared by all instances, and its worker thread, which
	 * is started only when none exists.
	 */
	static transient  List m_clonedFiles = new ArrayList();
	private transient boolean bCloned = false;
	
	/**
	 * Queues the copy; a thread is started only when m_copyMetathread is null.
	 */
	public void tryHandleCloneFile(OleCopyTask copyTask){
		   m_clonedFiles.add(copyTask);
		   if(m_copyMetathread == null) {
			   m_copyMetathread = new OleCopyThread(this,"OLE Clone");
			   m_copyMetathread.start();
		   }		
	}

	/**
	 * UUID-named temp path with .eof for OLE_META, .emf otherwise. The directory is ensured only
	 * when temp_Dir is first computed here.
	 */
	protected static String generateTmpFilePath(int type){
		if (temp_Dir == null) {
			temp_Dir = emo.system.AppPaths.getPath(6)
					+ File.separatorChar + "Temp" + File.separatorChar + "ole"
					+ File.separatorChar;
			File tempFile = new File(temp_Dir);
			if (!tempFile.exists() || !tempFile.isDirectory()) {
				DocumentFileKit.ensureDirectory(temp_Dir);
			}
		}
		String type_ = type == OLE_META ? EOF : EMF;
		UUID randomUUID = UUID.randomUUID();
		
		String path = randomUUID.toString();
		
		return temp_Dir.concat(path).concat(type_);
	}

	/**
	 * Reloads the picture and sets the shape size from it, clamping widths above 1000 or below 20.
	 * Exceptions are ignored.
	 */
	void updateDisplaySize(OleObject oleobj){
		try{
			IShapeMediator cmHD = document.getShapeMediator();
    		ShapeView view=cmHD.getView();
    		// While editing outside view mode 2 with a nonzero edit mode, the active editor's
    		// mediator owns the shape.
    		if(document.viewMode != 2 && view.isEditing() && document.getEditMode() != 0)
            {
                cmHD = ((JalsaLioData) view.getEditObject().getDataByPointer()).activeEditor().getShapeMediator();
            }
			ISolidObject shape=cmHD.getSolidObject(oleobj);
			shape.setLineOtherLib(shape.getLineInfo().resolveAttLib(shape.getShareAttLib(), shape.getFillAttRow(), shape.getLineOtherLib(), false));
			shape.setFillAttLib(shape.getFillInfo().resolveAttLib(shape.getShareAttLib(), shape.getFillAttRow(), shape.getFillAttLib(), false));
			shape.setLockRatio(1);
			oleobj.setPicFilePath(oleobj.getPicFilePath());
			oleobj.setSheet( shape.getCellObjectSheet());
			
			int[] originalSize = {oleobj.getPhysicalWidth(),oleobj.getPhysicalHeight()};
			// For example, 2400 becomes 2400/2 % 1000 = 200; 2000 becomes 0 and then 200; 10
			// becomes 200. Height follows the original ratio.
			if((originalSize[0] > 1000 || originalSize[0] < 20)){
			    float rate = (float)originalSize[1]/originalSize[0];
			    if((originalSize[0] > 1000)){
			    	originalSize[0] = originalSize[0]/2 % 1000;
			    }
			    if(originalSize[0] <= 20){
			    	originalSize[0] = 200;
			    }
				originalSize[1] = (int)(rate * originalSize[0]);
				
			}
			shape.setSize(originalSize[0], originalSize[1]);
		}catch(Exception e){
		}
	}

	/**
	 * Copies attributes into the target sheet.
	 */
	@Override
	public DoorsObject clone(DoorData src, int index, DoorData target,
			int dindex, int cnt) {
		OleObject object= (OleObject) super.clone(src, index, target, dindex, cnt);
		if(attributes != null)
			object.attributes = attributes.clone();
		// Section type 3 keeps a plain copy of the attributes; other types remap them with
		// DoorsUtil.copyAttributes.
		int st = getSectionType( cnt);
		if( st == 3) {
			return object;
		}
		
		object.attributes = DoorsUtil.copyAttributes(attributes, getDataOf( src), target, cnt);
		
		return object;
	}
	
	/**
	 * Releases superclass resources and clears the path and name.
	 */
	@Override
	public void dispose(){
		super.dispose();
		meta_Path = null;
		oleName = null;
		// temp_Dir is static, so this affects every instance until it is rebuilt.
		temp_Dir = null;
	}
	
	/**
	 * Locks the native and picture files through ContentHelper; failures are ignored. unlockOleSrc
	 * reverses it.
	 */
	public void lockOleSrc()
	{
		try
		{
			ContentHelper.lockFile(getMetaFile());
			ContentHelper.lockFile(getPicFilePath());
		}catch (Exception e)
		{
			
		}
	}
	
	public void unlockOleSrc()
	{
		try
		{
			ContentHelper.unlockFile(getMetaFile());
			ContentHelper.unlockFile(getPicFilePath());
		}catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Attribute 16650 holds an index into table 24 of the sheet, where the name is stored.
	 */
	private String getTypeName(DoorData sheet) {
		int at = DoorsUtil.getValue(attributes, 16650);
		return (String) sheet.getEntry(24, at);
	}
	
	/**
	 * Stores the index of the value in table 24 under attribute 16650.
	 */
	public void setTypeName(DoorData sheet, String value) {
		int index = sheet.indexOfValue(24, value);
		attributes = DoorsUtil.setValue(attributes, 16650, index, false);
	}

	/**
	 * Read by isShadow; run() sets it for inserts by CLSID.
	 */
	public void paintShadow(boolean shadow) {
		isPaintShadow = shadow;
	
	}
	public boolean isShadow()
	{
		return isPaintShadow;	
	}
	
	/**
	 * True only while displayOLE runs during a first insert.
	 */
	private transient boolean isSSFirstInsert;
	public boolean isSSFirstInsert()
	{
		return isSSFirstInsert;
	}

	public CompoundEdit getEditOleEdit()
	{
		return  editOleEdit;
	}
	public void clearEditOleEdit(){
		editOleEdit=null;
	}
	/**
	 * Objects opened through a CLSID insert, in insertion order; opOpeningObjects filters them by
	 * document.
	 */
	private static transient List oleObjects = new ArrayList();
}
