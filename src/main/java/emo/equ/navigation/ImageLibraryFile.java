/*
 * Reads and writes symbol-library (.ees) files, and the small recent-list, search-list and catalog
 * files that sit beside them, through a RecordStream subclass. Static helpers resolve library
 * directories and scan folders into nested Object[] catalog trees, with a name or descriptor in
 * slot 0, slot 1 left for the header and entries from slot 2. They also read file titles and
 * headers, and convert files whose leading long lies outside 23..8213 into the current layout.
 * Instance methods keep the recent and search lists held on a ChartModel in parallel arrays, write
 * them back to fixed-layout files and notify the model's listener. A symbol file is rebuilt in
 * three calls: openSymbolStream opens a writable temp file whose values field holds the 12-slot
 * header, writeSymbols writes that header and copies each symbol's bytes, and commitTempFile
 * patches the offset table and replaces the target.
 */
package emo.equ.navigation;

import emo.doors.DoorData;
import emo.doors.Document2;
import emo.system.AppContext2;
import emo.system.AppPaths;
import emo.system.ErrorLog;
import emo.system.ImageLoader;
import emo.system.MessageBox;

import app.dalsavia.AppState;
import app.dalsavia.DocObjectCodec;
import app.dalsavia.RecordStream;
import app.shape.ShapeObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 符号栏文件访问器
 */
public class ImageLibraryFile extends RecordStream {
    /**
     * 科学符号库文件目录
     */
    protected static String scienceImageDir ;
    /**
     * 自定义科学符号库文件目录
     */
    protected static String customizedImageDir ;
    /**
     * 当前读写的符号数据
     */
    public Object []values ;
    /**
     * 构造默认的空维数据访问对象
     */
    public ImageLibraryFile(){
    }
    /**
     * 以指定模式构造一个打开的维数据访问对象
     * @param name 打开的数据文件名
     * @param isReadable 为true时只读打开，否则读写打开
     * @throws IOException 打开文件出错时抛出
     */
    public ImageLibraryFile(String name, boolean isReadable) throws IOException{
        // A true flag opens the stream with mode "r" and false with "rw", so each writer in this
        // class passes false.
        super(name, isReadable ? "r" : "rw"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * 读出指定的科学符号图象目录在文件系统中的路径名称
     */
    public static String getSeImagePath(AppContext2 ctx, int type){
        // Types 0 and 1 are built once and then served from the static fields, so later calls
        // ignore their ctx. Type 3 is rebuilt on each call because it depends on the context
        // index. Every other type, including 2, returns null.
        switch(type){
        default:
            return null;
        case 0:
            // The cached path ends with a separator. Callers of type 0 can therefore append a file
            // name directly.
            if(scienceImageDir == null)
                scienceImageDir = new StringBuilder().append(
                        AppPaths.getPath(7)
                        .concat("/ScienceEditorImages")).append(File.separator).toString(); //$NON-NLS-1$
            return scienceImageDir;
        case 1:
            // Unlike type 0, this path has no trailing separator, so getRecentFilePath and
            // getSearchFilePath append File.separator themselves.
            if(customizedImageDir == null)
                customizedImageDir = AppPaths.getPath(4)
                    .concat("/CustomizedSEImages"); //$NON-NLS-1$
            return customizedImageDir;
        case 3:
            // Example: a context index of 3 gives the suffix "_3" (char plus String concatenates),
            // so the path ends in "logicalData_3". An index of -1 gives no suffix, so one shared
            // file is used.
            String id = ctx.getIndex() != -1 ? '_'+Integer.toString(ctx.getIndex()) : ""; //$NON-NLS-1$

            return new StringBuilder().append(
                    AppPaths.getPath(7)
                    .concat("/ScienceEditorImages")).append(File.separator).append("/logicalData").append(id).toString(); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
    /**
     * 从逻辑数据文件中读出符号栏数据信息
     * @return 读出的符号数据信息，读取失败时返回null
     * @throws IOException
     */
    public Object[] loadLogicalData(AppContext2 ctx, ChartModel model) throws IOException{
        // The stream stays null if opening fails, so the closeQuietly call below must accept null.
        ImageLibraryFile raf=null;
        Object [] result = null;
        // Any failure gives a null result rather than an exception: a missing file, a truncated
        // stream, or a top-level value that is not an array (the cast throws ClassCastException).
        try{
            String path = getSeImagePath(ctx, 3);
            raf = new ImageLibraryFile(path, true);
            result = (Object[])raf.readValue();
        }catch(Exception e){
        }
        // Runs on both the success and the failure path, because the empty catch lets control fall
        // through to this line.
        closeQuietly(raf);
        return result;
    }

    // 按类型标记读出数组、字符串或短整数
    private Object readValue() throws IOException{
        // Each value is a short type tag, then a short length, then its payload. Tag 0 is an array
        // of length nested values, tag 1 is a string of length chars (one short each), and tag 2
        // is a single short.
        short type = readShort();
        // A tag outside 0..2 returns null after consuming only the tag. This matches writeValue,
        // which writes just the tag -1 for null and for unsupported types.
        if(type < 0 || type > 2)
            return null;
        // A negative length also yields null. In that case nothing beyond the length is consumed.
        short length = readShort();
        if(length < 0) // -1代表Null
            return null;
        switch(type){
        default:
            // Tag 2 carries a length (writeValue always writes 1) that is not used. Exactly one
            // short follows and is returned boxed as a Short.
            return readShort();
        case 0:
            // Example: {"ab", (short)5} is stored as 0,2 then 1,2,'a','b' then 2,1,5. The
            // recursion rebuilds the nesting in the same order.
            Object []values = new Object[length];
            for(int i = 0; i < length; i++)
                values[i] = readValue();
            return values;
        case 1:
            // Each char was written as one short, so the narrowing cast restores the same UTF-16
            // code unit.
            StringBuffer sb = new StringBuffer(length);
            for(int i = 0; i < length; i++)
                sb.append((char)readShort());
            return sb.toString();
        }
    }
    /**
     * Produces the tag/length/payload layout that readValue parses. Arrays recurse element by
     * element, so nested Object[] trees such as model.recentList round-trip.
     */
    private void writeValue(Object data) throws IOException{
        if(data instanceof Object[]){
            writeEnd(0);
            Object []values = (Object[])data;
            int length = values.length;
            writeEnd(length);
            for(int i = 0; i < length; i++){
                writeValue(values[i]);
            }
        }else if(data instanceof String){
            writeEnd(1);
            String s = (String)data;
            int length = s.length();
            writeEnd(length);
            for(int i = 0; i < length; i++){
                writeEnd(s.charAt(i));
            }
        }else if(data instanceof Short){
            writeEnd(2);
            writeEnd(1);
            writeEnd(((Short)data).shortValue());
        }else
            writeEnd(-1);
    }

    /**
     * Returns null for every index.
     */
    public static Object findObject(int index){
        return null;
    }

    /**
     * 判断是否允许保存
     * @return 始终返回false
     */
    public boolean isSaveAllowed(AppContext2 ctx, ChartModel model){
        // Returns false whatever the context or model.
        return false;
    }
    /**
     * 列表为null时重新列出符号目录，然后将目录列表保存到逻辑数据文件中
     */
    public Object [] saveRecentList(AppContext2 ctx, Object[] list, ChartModel model) throws IOException{
        String path;
        // The directory rescan runs only for a null list. A non-null list is returned unchanged,
        // but model.recentList is what is written to the logical data file in both cases.
        if(list == null){
            path = getSeImagePath(ctx, 0);
            File root = new File(path);
            // The scan roots at the type 0 image directory and yields a tree whose slot 0 is the
            // directory name, or null if that path cannot be listed.
            list = listDirectory(root, null, model);
            path = new StringBuilder().append(
                getSeImagePath(ctx, 1)).append(File.separator).append("最近使用").append(".ees").toString(); //$NON-NLS-1$ //$NON-NLS-2$
            // Deleting the old recent file first lets buildRecentDefaults write a fresh, empty
            // recent list. That call also replaces model.recentData.
            File file = new File(path);
            if(file.exists())
                file.delete();
            Object []obj = buildRecentDefaults(ctx, model);
            if(list != null){
                // Style 0 places the recent node at slot 2, ahead of the scanned entries. Style 1
                // then appends the customized folder node. Example: [name, null, A, B] becomes
                // [name, null, recent, A, B] and then [name, null, recent, A, B, custom].
                Object []temp = insertArrayElement(list, obj, 0);
                // listCustomizedFiles returns null when the customized directory is missing, in
                // which case the last slot holds null.
                list = insertArrayElement(temp, listCustomizedFiles(ctx), 1);
            }
            // Only this rescanning path updates model.recentList. The write below uses whatever
            // value it holds.
            model.recentList = list;
        }
        path = getSeImagePath(ctx, 3);
        boolean creatable = false;
        try {
            // Writability is probed by creating and deleting a temp file in the target's parent
            // directory. If the probe fails, the logical data file is skipped silently and the
            // list is still returned.
            File temp = File.createTempFile("temp", "", new File(path).getParentFile()); //$NON-NLS-1$ //$NON-NLS-2$
            creatable = temp.exists();
            temp.delete();
        }  catch (IOException ioe) {
        }
        if(creatable){
            // The tagged format written here is what loadLogicalData reads back through readValue.
            ImageLibraryFile lf = new ImageLibraryFile(path, false);
            lf.writeValue(model.recentList);
            lf.clearBuffer();
            lf.close();
        }
        return list;
    }

    /**
     * Style 0 inserts elem at index 2 and shifts the rest right by one. It therefore requires at
     * least two elements in array. Any other style appends elem at the end. The input array is
     * left untouched.
     */
    private static Object [] insertArrayElement(Object []array, Object []elem, int style){
        Object []result = new Object[array.length + 1];
        if(style == 0){
            // Copies the two leading slots (name and slot 1) unchanged before the gap for the new
            // element.
            System.arraycopy(array, 0, result, 0, 2);
            System.arraycopy(array, 2, result, 3, array.length - 2);
            result[2] = elem;
        }else{
            System.arraycopy(array, 0, result, 0, array.length);
            result[array.length] = elem;
        }
        return result;
    }

    /**
     * Builds the customized folder node in the same shape as scanFolderTree's output: a {label,
     * (short)0} descriptor in slot 0, slot 1 null, then {{title, (short)2}, path} entries.
     */
    private static Object [] listCustomizedFiles(AppContext2 ctx){
        String path = getSeImagePath(ctx, 1);
        File dir = new File(path);
        // Returns null when the directory is missing or not a directory. saveRecentList then
        // appends a null node.
        if(!dir.isDirectory())
            return null;
        File []files = dir.listFiles();
        // The array is sized for every file plus the two header slots. Skipped files leave null
        // gaps that are counted in unuse and squeezed out below.
        Object [] result = new Object[files.length + 2];
        // Descriptor kind 0 is used for folder nodes and 2 for file entries, both here and in
        // scanFolderTree.
        result[0] = new Object[]{localizeFolderName(dir.getName()), (short) 0};
        String ignore = "最近使用.ees";
        int unuse = 0;
        String name = null;
        for(int i = 0; i < files.length; i++){
            Object [] selected = new Object[2];
            Object [] des = new Object[2];
            path = files[i].getAbsolutePath();
            // The recent list file and any name not ending in ".ees" are skipped, so the
            // customized folder lists only symbol files.
            if(ignore.equals(files[i].getName()) || !path.endsWith(".ees")){
                unuse ++;
                continue;
            }
            // readFileTitle may convert an old-layout file in place before returning its title. A
            // null title drops the file.
            name = readFileTitle(path);
            if(name != null){
                selected[0] = name;
                selected[1] = (short) 2;
                des[0] = selected;
                des[1] = path;
                // Kept entries stay at their original position plus 2, so the compaction pass must
                // skip nulls rather than copy a fixed range.
                result[i + 2] = des;
            }else
                unuse ++;
        }
        // Example: 5 files with 2 skipped give a result of 7 slots and a compacted array of 5 (the
        // 2 header slots plus 3 entries).
        Object []valids = new Object[result.length - unuse];
        System.arraycopy(result, 0, valids, 0, 2);
        int index = 2;
        for(int i = 2; i < result.length; i++){
            if(result[i] == null)
                continue;
            valids[index++] = result[i];
        }
        return valids;
    }

    /**
     * 列出指定目录下的科学符号目录树。
     * @return 科学符号目录树，不能列出目录时返回null
     */
    public static Object[] listDirectory(File dir, String osName, ChartModel model){
        // mkdir creates only the last path element, so a missing parent leaves the directory
        // absent and listFiles then returns null.
        if(!dir.exists())
            dir.mkdir();
        // listFiles returns null when the path is not a readable directory, which makes this
        // method return null.
        File files[] = dir.listFiles();
        //下列是存储目录树的一维符号序列
        //序列的第一项是目录名称，第三项开始是文件的列表
        if(files == null)
            return null;
        // Slot 0 holds the raw directory name, unlike subfolders, which get localized descriptor
        // nodes. Slot 1 stays null, and entries start at slot 2.
        Object[] catalogTree = new Object[files.length+2];
        catalogTree[0] = dir.getName();
        final String extension = ".ees";
        int unuse = 0;
        for(int i = 0; i < files.length; i++){
            // Subdirectories recurse through scanFolderTree. That method filters files by version
            // rather than by extension.
            if(files[i].isDirectory())
                catalogTree[i+2] = scanFolderTree(dir + File.separator + files[i].getName());
            else{
                String path = files[i].getAbsoluteFile().getAbsolutePath();
                // Non-.ees files are counted as unused and leave a null slot for the compaction
                // pass.
                if(!path.endsWith(extension)){
                    unuse ++;
                    continue;
                }
                // Reading the title also converts a file whose leading long is out of range,
                // through readFileTitle. The catalog slot itself receives only the file name.
                String name = readFileTitle(path);
                Object []entry = new Object[2];
                Object []node = new Object[2];
                node[0] = name;
                node[1] = (short) 2;
                entry[0] = node;
                entry[1] = path;
                catalogTree[i+2] = files[i].getName();
            }
        }
        // Compaction happens only when something was skipped. Otherwise the array is returned with
        // its null slot 1 as built.
        if(unuse > 0){
            Object []valids = new Object[catalogTree.length - unuse];
            System.arraycopy(catalogTree, 0, valids, 0, 2);
            int index = 2;
            for(int i = 2; i < catalogTree.length; i++){
                if(catalogTree[i] == null)
                    continue;
                valids[index++] = catalogTree[i];
            }
            return valids;
        }else
            return catalogTree;
    }

    /**
     * A file whose leading long is in 23..8213 is read directly. The int[] record after the long
     * gives the offset of the group name saved for slot 3, and that record is returned. Any other
     * .ees file is converted with rewriteFile and its new title is returned, except version 1 (the
     * recent list file), which yields null.
     */
    private static String readFileTitle(String name){
        String result = null;
        try{
            ImageLibraryFile raf = new ImageLibraryFile(name, true);
            long version = raf.readLong();
            if(!isValidVersion(version)){
                closeQuietly(raf);
                if(name.endsWith(".ees") && version != 1)
                    result = rewriteFile(name);
            }else{
                // The first pointer is the position recorded just before slot 3 was written, in
                // writeSymbols, createEmptySymbolFile and writeSymbolFile alike, so the next
                // object read is the group name.
                raf.seek(((int[])raf.readObject2())[0]);
                result = (String)raf.readObject2();
                closeQuietly(raf);
            }
        }catch(IOException e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns 0 when the file cannot be opened or read. isValidVersion rejects 0, so such files
     * are filtered out.
     */
    private static long readFileVersion(String path){
        long version = 0;
        ImageLibraryFile raf = null;
        try{
            raf = new ImageLibraryFile(path, true);
            version = raf.readLong();
        }catch(IOException e){
            e.printStackTrace();
        }finally{
            closeQuietly(raf);
        }
        return version;
    }

    /**
     * Display labels for the built-in library folder names. Any other name is returned unchanged.
     */
    private static String localizeFolderName(String name){
        if(name.equals("Math"))
            return "数学";
        else if(name.equals("Physics"))
            return "物理";
        else if(name.equals("Chemistry"))
            return "化学";
        else if(name.equals("Biology"))
            return "生物";
        else if(name.equals("Geography"))
            return "地理";
        else if(name.equals("Graphics"))
            return "图库";
        else if(name.equals("Languages"))
            return "语言";
        else if(name.equals("Flowcharts"))
            return "流程图";
        else if(name.equals("Templates"))
            return "模板";
        else if(name.equals("Symbols"))
            return "符号";
        else if(name.equals("Geometryfiguresandfunctions"))
            return "几何图形和函数";
        else if(name.equals("Anthropogeography"))
            return "人文地理";
        else if(name.equals("Physicalgeography"))
            return "自然地理";
        else if(name.equals("CustomizedSEImages"))
            return "自定义";
        else
            return name;
    }

    /**
     * Recursive form of listDirectory for subfolders. Slot 0 holds a {localized name, (short)0}
     * descriptor and file entries are {{title, (short)2}, path}. Files are kept by a valid leading
     * version rather than by extension, so an old-layout file here is dropped instead of
     * converted.
     */
    private static Object[] scanFolderTree(String name){
        File dir = new File(name);
        // The path comes from a directory entry found by the caller, so listFiles is expected to
        // return an array here.
        File []files = dir.listFiles();
        //下列是存储目录树的一维符号序列
        //序列的第一项是目录描述，第三项开始是文件的列表
        Object[] catalogTree = new Object[files.length+2];
        Object []inode = new Object[2];
        inode[0] = localizeFolderName(dir.getName());
        inode[1] = (short) 0;
        catalogTree[0] = inode;
        int unuse = 0;
        for(int i = 0; i < files.length; i++){
            if(files[i].isDirectory())
                catalogTree[i+2] = scanFolderTree(name + File.separator + files[i].getName());
            else{
                String path = files[i].getAbsolutePath();
                long version = readFileVersion(path);
                // A leading long outside 23..8213 drops the file. A failed read gives 0 from
                // readFileVersion and is dropped too.
                if(!isValidVersion(version)){
                    unuse ++;
                    continue;
                }
                String name2 = readFileTitle(path);
                Object []entry = new Object[2];
                Object []node = new Object[2];
                entry[0] = name2;
                entry[1] = (short) 2;
                node[0] = entry;
                node[1] = path;
                catalogTree[i+2] = node;
            }
        }
        // Same compaction as listDirectory. It keeps slots 0 and 1 and packs the non-null entries
        // after them.
        if(unuse > 0){
            Object []valids = new Object[catalogTree.length - unuse];
            System.arraycopy(catalogTree, 0, valids, 0, 2);
            int index = 2;
            for(int i = 2; i < catalogTree.length; i++){
                if(catalogTree[i] == null)
                    continue;
                valids[index++] = catalogTree[i];
            }
            return valids;
        }else
            return catalogTree;
    }

    /**
     * The recent list uses 7 slots: version 1L, a label, the Integer capacity (8), then four
     * parallel arrays. Slot 3 holds firstValue, 4 secondValue, 5 symbolName and 6 symbolType for
     * each entry, all starting empty.
     */
    private Object [] buildRecentDefaults(AppContext2 ctx, ChartModel model){
        Object [] recentDescription = new Object[7];
        recentDescription[0] = 1L;
        recentDescription[1] = "最近使用";
        recentDescription[2] = Integer.valueOf(8);
        recentDescription[3] = new Object[0];
        recentDescription[4] = new Object[0];
        recentDescription[5] = new Object[0];
        recentDescription[6] = new Object[0];
        // The file is written before model.recentData is set, so the model and the file start from
        // the same empty list.
        writeRecentFile(ctx, recentDescription);
        model.recentData = recentDescription;
        // Returns a catalog node shaped like a file entry, with kind 3 marking it as the recent
        // list, for saveRecentList to insert into the tree.
        return new Object[]{new Object[]{"最近使用",(short) 3}, getRecentFilePath(ctx)};
    }

    /**
     * The search list uses 6 slots: version 2L, a label, then four parallel arrays for firstValue,
     * secondValue, symbolName and symbolType. It has no capacity slot, and its catalog node uses
     * kind 6.
     */
    private Object [] buildSearchDefaults(AppContext2 ctx, ChartModel model){
        Object [] desc = new Object[6];
        desc[0] = 2L;
        desc[1] = "搜索";
        desc[2] = new Object[0];
        desc[3] = new Object[0];
        desc[4] = new Object[0];
        desc[5] = new Object[0];
        writeSearchFile(ctx, desc);
        model.searchData = desc;
        return new Object[]{new Object[]{"搜索",(short) 6}, getSearchFilePath(ctx)};
    }


    /**
     * 得到最近符号表达式文件的名称
     */
    private static String getRecentFilePath(AppContext2 ctx){
        // Creates the customized directory (one level only) if it is missing, so the recent list
        // file can be opened for writing.
        String path = getSeImagePath(ctx, 1);
        File file = new File(path);
        if(!file.exists())
            file.mkdir();
        return new StringBuilder().append(path)
                .append(File.separator)
                .append("最近使用").append(".ees").toString(); //$NON-NLS-1$
    }
    /**
     * 得到搜索符号表达式文件的名称
     */
    public static String getSearchFilePath(AppContext2 ctx){
        String dir = getSeImagePath(ctx, 1);
        File file = new File(dir);
        if(!file.exists())
            file.mkdir();
        return new StringBuilder().append(dir)
                .append(File.separator)
                .append("搜索").append(".ees").toString(); //$NON-NLS-1$
    }

    /**
     * Builds the same path as getSearchFilePath but never creates the directory.
     */
    public String getSearchFileName(AppContext2 ctx){
        String dir = getSeImagePath(ctx, 1);
        return new StringBuilder().append(dir)
                .append(File.separator)
                .append("搜索").append(".ees").toString(); //$NON-NLS-1$
    }

    /**
     * 将最近使用的符号描述信息写入最近符号表达式文件
     * @param schable 最近符号描述信息
     */
    private void writeRecentFile(AppContext2 ctx, Object[] schable){
        // A null or empty description is ignored. Otherwise slot 0 must be a Long and slots 1..6
        // must exist.
        if(schable == null || schable.length < 1)
            return;
        ImageLibraryFile raf = null;
        String path = getRecentFilePath(ctx);

        File file = new File(path);
        // The old file is deleted before the writability probe. If the probe fails, no recent list
        // file remains until a later write.
        if(file.exists())
            file.delete();
        try{
            boolean creatable = false;
            try {
                File temp = File.createTempFile("temp", "", new File(path).getParentFile()); //$NON-NLS-1$ //$NON-NLS-2$
                creatable = temp.exists();
                temp.delete();
            }  catch (IOException ioe) {
            }
            if(creatable){
                raf = new ImageLibraryFile(path, false);
                // Layout: a long version, then slots 1..6 each saved by DocObjectCodec.
                // loadRecentFile reads it back with six readObject2 calls.
                raf.writeLong(((Long)schable[0]).longValue());
                for(int i = 1; i < 7; i++)
                    DocObjectCodec.instance.save(schable[i], raf, null);
                raf.clearBuffer();
            }
        }catch(IOException ie){
            ie.printStackTrace();
        }
        closeQuietly(raf);
    }

    /**
     * 将搜索符号描述信息写入搜索符号表达式文件
     * @param schable 搜索符号描述信息
     */
    private void writeSearchFile(AppContext2 ctx, Object[]schable){
        // Same scheme as writeRecentFile for the 6-slot search list: a long version, then slots
        // 1..5 through DocObjectCodec.
        if(schable == null || schable.length < 1)
            return;
        ImageLibraryFile raf = null;
        String path = getSearchFilePath(ctx);

        File file = new File(path);
        if(file.exists())
            file.delete();
        try{
            boolean creatable = false;
            try {
                File temp = File.createTempFile("temp", "", new File(path).getParentFile()); //$NON-NLS-1$ //$NON-NLS-2$
                creatable = temp.exists();
                temp.delete();
            }  catch (IOException ioe) {
            }
            if(creatable){
                raf = new ImageLibraryFile(path, false);
                raf.writeLong(((Long)schable[0]).longValue());
                for(int i = 1; i < 6; i++)
                    DocObjectCodec.instance.save(schable[i], raf, null);
                raf.clearBuffer();
            }
        }catch(IOException ie){
            ie.printStackTrace();
        }
        closeQuietly(raf);
    }

    /**
     * 读出所有最近符号表达式描述，文件不存在或无效时重新建立
     * @param ctx
     * @param path
     * @return 最近符号表达式描述信息
     * @throws IOException
     */
    protected Object[] loadRecentFile(AppContext2 ctx, String path, ChartModel model) throws IOException{
        // A missing file is rebuilt with defaults. buildRecentDefaults both writes the file and
        // sets model.recentData.
        File file = new File(path);
        if(!file.exists()){
            buildRecentDefaults(ctx, model);
            return model.recentData;
        }

        try {
            ImageLibraryFile raf = new ImageLibraryFile(path, true);
            Object [] list = new Object[7];
            long version = raf.readLong();
            // Only version 1 is accepted. Any other leading long deletes the file and rebuilds the
            // defaults.
            if(version == 1){
                list[0] = version;
                // Reads the six codec objects in the order writeRecentFile saved them.
                for(int i = 1; i < 7; i++)
                    list[i] = raf.readObject2();
                closeQuietly(raf);
                model.recentData = list;
            }else{
                closeQuietly(raf);
                if(file.exists()){
                    file.delete();
                    buildRecentDefaults(ctx, model);
                }
            }
        } catch (Exception e) {
            File file2 = new File(path);
            if(file2.exists()){
                file2.delete();
                buildRecentDefaults(ctx, model);
            }
        }
        // Returns the model's array itself, so callers that assign it back to model.recentData
        // keep the same instance.
        return model.recentData;
    }
    /**
     * 读出所有搜索符号表达式描述，文件不存在或无效时重新建立
     * @return 搜索符号表达式描述信息
     * @throws IOException
     */
    protected Object[] loadSearchFile(AppContext2 ctx, String path, ChartModel model) throws IOException{
        // Same recovery rules as loadRecentFile, but for the search list: version 2, slots 1..5,
        // defaults from buildSearchDefaults.
        File file = new File(path);
        if(!file.exists()){
            buildSearchDefaults(ctx, model);
            return model.searchData;
        }
        try {
            ImageLibraryFile raf = new ImageLibraryFile(path, true);
            Object [] list = new Object[6];
            long version = raf.readLong();
            if(version == 2){
                list[0] = version;
                for(int i = 1; i < 6; i++)
                    list[i] = raf.readObject2();
                closeQuietly(raf);
                model.searchData = list;
            }else{
                closeQuietly(raf);
                if(file.exists()){
                    file.delete();
                    buildSearchDefaults(ctx, model);
                }
            }
        } catch (Exception e) {
            File file2 = new File(path);
            if(file2.exists()){
                file2.delete();
                buildSearchDefaults(ctx, model);
            }
        }
        return model.searchData;
    }


    /**
     * Example: symbol files written here start with 24 and pass. The recent list (1), the search
     * list (2) and a failed read (0) all fail, which is how those files are kept out of the
     * catalogs.
     */
    private static boolean isValidVersion(long version){
        if(version < 0x17 || version > 0x2015) // 23 <= version <= 8213
            return false;
        else
            return true;
    }

    /**
     * 在最近使用列表的最前面添加当前符号的描述信息
     */
    private void addRecentEntry(AppContext2 ctx, ChartModel model) {
        // The recent list is loaded from disk only when the model has none yet. Later calls work
        // on the cached arrays.
        if(model.recentData == null){
            try {
                model.recentData = loadRecentFile(ctx, getRecentFilePath(ctx), model);
            } catch (IOException e1) {  // 不可能发生
                e1.printStackTrace();
            }
        }
        // Slot 2 is the capacity (8 by default) and the length of slot 3 is the current entry
        // count. The four parallel arrays always share that length.
        int curIndex = ((Integer)model.recentData[2]).intValue(); // 最大存贮项数
        int itemCounts = ((Object[])model.recentData[3]).length;

        // Below capacity, each of the four arrays grows by one, shifts right and takes the new
        // value at 0. Example: count 3 of 8, [a,b,c] becomes [a,b,c,null], then [null,a,b,c], then
        // [new,a,b,c].
        if(itemCounts < curIndex){  // 尚未达到最大项数，扩展一项并将新的信息置在第0项
            Object[] array = (Object []) resizeArray((Object[])model.recentData[3], itemCounts+1);
            array = shiftArrayRight(array);
            array[0] = model.firstValue;
            model.recentData[3] = array;
            array = (Object []) resizeArray((Object[])model.recentData[4], itemCounts+1);
            array = shiftArrayRight(array);
            array[0] = model.secondValue;
            model.recentData[4] = array;
            array = (Object []) resizeArray((Object[])model.recentData[5], itemCounts+1);
            array = shiftArrayRight(array);
            array[0] = model.symbolName;
            model.recentData[5] = array;
            array = (Object []) resizeArray((Object[])model.recentData[6], itemCounts+1);
            array = shiftArrayRight(array);
            array[0] = model.symbolType;
            model.recentData[6] = array;
        }else
            insertRecentSlot(curIndex, model); // 已经达到指定的项数,移动并且将新的信息置在第0项

        // The listener sees the updated arrays before they are written to disk.
        if(model.listener != null)
            model.listener.updateRecentPanel(model.recentData);
        writeRecentFile(ctx, model.recentData);  //从新写入最近数据
        model.refresh();
    }

    /**
     * 在搜索列表的末尾添加当前符号的描述信息
     */
    public void addSearchEntry(AppContext2 ctx, ChartModel model) {
        // Unlike the recent list, the search list is reloaded from disk on every call before
        // appending.
        try {
            model.searchData = loadSearchFile(ctx, getSearchFilePath(ctx), model);
        } catch (IOException e1) {//此异常不可能发生
            e1.printStackTrace();
        }
        // 获得当前分量的项数
        final int index = ((Object[])model.searchData[2]).length + 1;
        Object[] array = (Object []) resizeArray((Object[])model.searchData[2], index);
        array[array.length - 1] = model.firstValue;
        model.searchData[2] = array;

        array = (Object []) resizeArray((Object[])model.searchData[3], index);
        array[array.length - 1] = model.secondValue;
        model.searchData[3] = array;

        array = (Object []) resizeArray((Object[])model.searchData[4], index);
        array[array.length - 1] = model.symbolName; //增加符号名称信息
        model.searchData[4] = array;

        array = (Object []) resizeArray((Object[])model.searchData[5], index);
        array[array.length - 1] = model.symbolType; //增加符号类型信息
        model.searchData[5] = array;

        writeSearchFile(ctx, model.searchData);
        model.refresh();
    }


    /**
     * 为了插入一个数据项而专门设计的数组复制函数，丢弃最后一项并将新的信息置在第0项
     */
    private static void insertRecentSlot(int index, ChartModel model){
        // Requires index of at least 1 and old arrays at least index-1 long, which holds when
        // called at capacity. Example: capacity 8 with [a..h] gives [new,a..g], and h is dropped.
        Object []array = new Object[index];
        System.arraycopy(model.recentData[3], 0, array, 1, index - 1);
        array[0] = model.firstValue;
        model.recentData[3] = array;

        array = new Object[index];
        System.arraycopy(model.recentData[4], 0, array, 1, index - 1);
        array[0] = model.secondValue;
        model.recentData[4] = array;

        array = new Object[index];
        System.arraycopy(model.recentData[5], 0, array, 1, index - 1);
        array[0] = model.symbolName;
        model.recentData[5] = array;

        array = new Object[index];
        System.arraycopy(model.recentData[6], 0, array, 1, index - 1);
        array[0] = model.symbolType;
        model.recentData[6] = array;
    }

    /**
     * Keeps the length, moves every element one place right, leaves slot 0 null and drops the last
     * element. After resizeArray that last element is the padding null.
     */
    private static Object[] shiftArrayRight(Object [] array){
        Object []result = new Object[array.length];
        System.arraycopy(array, 0, result, 1, array.length - 1);
        return result;
    }

    /**
     * Finds the first column whose symbolName (slot 5) equals name and whose symbolType (slot 6,
     * read as Integer) equals type. Returns -1 when none matches.
     */
    private int indexOfRecentEntry(AppContext2 ctx, String name, int type, ChartModel model){
        if(model.recentData == null){
            try {
                model.recentData = loadRecentFile(ctx, getRecentFilePath(ctx), model);
            } catch (IOException e1) {  // 不可能发生
                e1.printStackTrace();
            }
        }

        Object []header = (Object[])model.recentData[5];
        Object []kinds = (Object[])model.recentData[6];
        int index = 0;
        for(int i = 0; i < header.length; i++){
            if(name.equals(header[i]) && type == ((Integer)kinds[i]).intValue()){
                index = i;
                return index;
            }
        }
        return -1;
    }

    /**
     * 从最近使用列表中删除属于指定符号文件的所有项
     * @param name 符号文件名称
     */
    public void removeRecentEntries(AppContext2 ctx, String name, ChartModel model) {
        if(model.recentData == null){
            try {
                model.recentData = loadRecentFile(ctx, getRecentFilePath(ctx), model);
            } catch (IOException e1) {  // 不可能发生
                e1.printStackTrace();
            }
        }

        Object []headers = (Object[])model.recentData[5];
        int index = 0;
        boolean changes = false;
        // The loop walks the snapshot taken before any removal, while removeRecentColumn replaces
        // the arrays. Subtracting the number already removed maps old positions to current ones.
        // Example: names [x,F,F,y] with F give removals at 1 and then 2-1=1, leaving [x,y].
        for(int i = 0; i < headers.length; i++)
            if(name.equals(headers[i])){
                changes = true;
                removeRecentColumn(i - index ++, model);
            }

        // The file is rewritten only when something was removed, and the listener is not notified
        // here.
        if(changes) // 确认最近表达式信息的对象发生了变化
            writeRecentFile(ctx, model.recentData);
    }

    /**
     * Removes one column from all four parallel arrays (slots 3..6). Example: length 5 with
     * removed 1 gives itemCounts 4 and remains 3; element 0 is kept and elements 2..4 move to
     * 1..3.
     */
    public static void removeRecentColumn(int removed, ChartModel model){
        int itemCounts = ((Object[])model.recentData[3]).length - 1;
        int remains = itemCounts - removed;
        Object []temp;
        for(int i = 3; i< 7; i++){
            temp = new Object[itemCounts];
            Object []origin = (Object[])model.recentData[i];
            System.arraycopy(origin, 0, temp, 0, removed);
            // When the last column is removed, remains is 0 and only the leading part is copied.
            if(remains > 0)
                System.arraycopy(origin, removed + 1, temp, removed, remains);
            model.recentData[i] = temp;
        }
    }


    /**
     * 更新最近使用列表中指定项的文件名称和符号序号
     */
    private static void setRecentIndex(String element, String name, int index, String sb, int idx, ChartModel model) {
        // With a name, sets both the file name (slot 5) and the symbol index (slot 6) of column
        // idx. With name and element both null, only the index changes. A non-null element with a
        // null name changes nothing.
        if(name != null){
            Object []headers = (Object[])model.recentData[5];
            headers[idx] = name;
            model.recentData[5] = headers;
            headers = (Object[])model.recentData[6];
            // The int is boxed to Integer, matching the cast indexOfRecentEntry applies to slot 6.
            headers[idx] = index;
            model.recentData[6] = headers;
        }else if(name == null && element == null) {
            Object []headers = (Object[])model.recentData[6];
            headers[idx] = index;
            model.recentData[6] = headers;
        }
    }

    /**
     * Removes the column and rewrites the file. The listener is left to the caller.
     */
    public Object[] removeRecentAt(AppContext2 ctx, int index, ChartModel model){
        removeRecentColumn(index, model);
        writeRecentFile(ctx, model.recentData);
        return model.recentData;
    }

    /**
     * Returns {String[0], String[0], int[0]}, each a fresh empty array.
     */
    private static Object[] emptyStateArrays(){
        String []str = new String[0];
        String []str1 = new String[0];
        int []ints = new int[0];
        Object []obj = new Object[3];
        obj[0] = str;
        obj[1] =str1;
        obj[2] = ints;
        return obj;
    }

    /**
     * 添加一新的符号信息到最近表达式符号列表文件中
     */
    public void updateRecentEntry(AppContext2 ctx, ChartModel model){
        int oldIndex;
        // A symbol already at position 0 takes neither branch's work, so nothing is written. A
        // symbol found further back is removed and then re-added at the front.
        if((oldIndex = indexOfRecentEntry(ctx, model.symbolName, model.symbolType, model)) == -1){
            // 没有曾经存在过这个表达式，将它放在第一个位置
            addRecentEntry(ctx, model);
        }else{
            // 已经存在时，将它移动到第一个位置
            if(oldIndex > 0){
                removeRecentColumn(oldIndex, model);
                addRecentEntry(ctx, model);
            }
        }
    }

    /**
     * 读出指定的符号文件头以及其他部分的数据
     * @param name 要读取的符号文件
     * @param headFlag 未使用
     * @return 文件不存在时返回null，其他返回包含各个数据项的对象数组
     * @throws IOException
     */
    public static Object[] readSymbolFile(String name, int headFlag) throws IOException{
        // Reads the 12-slot symbol file layout: the long version, the int[2] pointer record, the
        // offset table, then slots 3..11 as codec objects. A missing file gives null.
        if(!new File(name).exists())
            return null;
        ImageLibraryFile raf = new ImageLibraryFile(name, true);
        Object []data = new Object[12];
        data[0] = raf.readLong();
        data[1] = raf.readObject2();
        // The offset table is stored as a raw int count followed by raw ints, the way
        // commitTempFile writes it, not through the codec.
        int []tmp = new int[raf.readInt()];
        for(int i = 0; i < tmp.length; i++)
            tmp[i] = raf.readInt();
        data[2] = tmp;
        for(int i = 3; i < 12; i++)
            data[i] = raf.readObject2();
        closeQuietly(raf);
        return data;
    }

    /**
     * Every codec object in this class is read through this call, so readers must consume records
     * in exactly the order they were saved.
     */
    public Object readObject2() throws IOException{
        return DocObjectCodec.instance.read(this, null);
    }

    /**
     * 保存符号信息到符号文件中
     */
    public static boolean saveSymbolFile(String name, Object dest[], Object []src) {
        // The null-name flag becomes the replaced argument of commitTempFile.
        boolean forceIO = false;
        if(name == null)
            forceIO = true;
        File file = new File(name);
        File parent = file.getParentFile();
        File tempFile = null;
        ImageLibraryFile raf = null;
        int option = -1;
        try {
            // Gives src a fresh offset table with one slot per symbol in dest[7] plus a trailing
            // sentinel. Example: 4 symbols give int[5], which writeSymbols and commitTempFile
            // fill.
            src[2] = new int[Array.getLength(dest[7])+1];
            // The temp file lives in the target's directory so that renameTo can move it over the
            // target.
            tempFile = File.createTempFile("Symbol", null, parent); //$NON-NLS-1$
            // A File target opens the temp stream writable with src as its header. writeSymbols
            // then copies each symbol's bytes from the existing file using dest's offsets.
            raf = openSymbolStream(tempFile, src);
            raf.writeSymbols(0, name, dest, null);
            option = raf.commitTempFile(file, tempFile, dest, forceIO);
        } catch (Exception e) {
            ErrorLog.log(e);
        }

        // A negative option means commitTempFile never reached its own close, or an exception
        // occurred first, so the stream is closed here. For 0 or 1 it is already closed.
        if(option < 0)
            closeQuietly(raf);
        // Option 0 (rename failed) and failures both delete the temp file and report false. Only 1
        // returns true.
        if(option <= 0 && tempFile != null){
            tempFile.delete();
            return false;
        }else
            return true;
    }

    /**
     * dest serves both as the new header and as the source of the symbol offsets, so writeSymbols
     * must copy dest[2] before overwriting it.
     */
    public static boolean saveSymbolFileSimple(String name, Object dest[]){
        File file = new File(name);
        File parent = file.getParentFile();
        File tempFile = null;
        ImageLibraryFile raf = null;
        int option = -1;
        try {
            tempFile = File.createTempFile("Symbol", null, parent); //$NON-NLS-1$
            raf = openSymbolStream(tempFile, dest);
            raf.writeSymbols(0, name, dest, null);
            option = raf.commitTempFile(file, tempFile, dest, true);
        } catch (Exception e) {
            ErrorLog.log(e);
        }

        if(option < 0)
            closeQuietly(raf);
        if(option <= 0 && tempFile != null){
            tempFile.delete();
            return false;
        }
        return true;
    }

    /**
     * 新建一个空的科学符号图象文件
     * @param path 科学符号图象文件的路径
     * @param group 科学符号图象所属的分组名称
     * @return 成功时返回true，其他时刻返回false
     */
    public static boolean createEmptySymbolFile(String path, String group){
        // Slot 0 is version 24 and slot 1 an int[2] pointer placeholder. The offset table holds
        // only the sentinel, slot 3 holds the group name and slot 4 stays null. Slot 5 holds one
        // representative image and slot 6 an empty string, and slots 7..11 are empty per-symbol
        // arrays.
        Object []emptyValues = new Object[12];
        emptyValues[0] = 24L;
        emptyValues[1] = new int[2];
        emptyValues[2] = new int[1];
        emptyValues[3] = group;
        // The same image that writeSymbolFile uses when a converted file has no images.
        BufferedImage image = ImageLoader.getBufferedImage(2487);
        emptyValues[5] = new Object[]{image};
        emptyValues[6] = ""; //$NON-NLS-1$
        emptyValues[7] = new int[0];
        emptyValues[8] = new Object[0];
        emptyValues[9] = new Object[0];
        emptyValues[10] = new Object[0];
        emptyValues[11] = new Object[0];
        boolean isSuccessful = false;
        try {
            boolean creatable = false;
            try {
                File temp = File.createTempFile("temp", "", new File(path).getParentFile()); //$NON-NLS-1$ //$NON-NLS-2$
                creatable = temp.exists();
                temp.delete();
            }  catch (IOException ioe) {
            }
            // The file is written only when a temp file can be created in its directory. Otherwise
            // the method returns false.
            if(creatable){
                ImageLibraryFile raf = new ImageLibraryFile(path, false);
                // The header layout matches writeSymbols: the long, the pointer placeholder, then
                // the offset table as a count and zero ints, flushed with clearBuffer before
                // positions are taken.
                raf.writeLong(((Long)emptyValues[0]).longValue());
                DocObjectCodec.instance.save(emptyValues[1], raf, null);
                raf.clearBuffer();
                int length = Array.getLength(emptyValues[2]);
                raf.writeInt(length);
                for(int i = 0; i < length; i++){
                    raf.writeInt(0);
                }
                raf.clearBuffer();

                int []ptr = new int[2];
                // readCompactInt returns the current stream length, which is where the next record
                // starts. ptr[0] marks slot 3 and ptr[1] marks slot 7.
                ptr[0] = raf.readCompactInt();
                for(int i = 3; i < 12; i++){
                    if(i == 7)
                        ptr[1] = raf.readCompactInt();
                    DocObjectCodec.instance.save(emptyValues[i], raf, null);
                }
                raf.clearBuffer();
                // Returns to the position just after the 8-byte version and saves the real
                // pointers over the placeholder.
                raf.seekWithin(8);
                DocObjectCodec.instance.save(ptr, raf, null);
                raf.clearBuffer();
                closeQuietly(raf);
                isSuccessful = true;
            }
        } catch (IOException e) {
            isSuccessful = false;
            e.printStackTrace();
        }
        return isSuccessful;
    }

    /**
     * 将一个ees文件合并到一个指定的数据流中
     * @throws IOException
     */
    public static Object[] mergeSymbolFile(File src, String dest, Object src1[], boolean replaced) throws IOException{
        // Merges every symbol of src after those of the file at dest. The new header is returned,
        // or src1 unchanged when nothing is merged.
        File dfile = new File(dest);
        File parent = dfile.getParentFile();
        File tempFile = null;
        File tempFile2 = null;
        // The temp file is created in dest's directory so that commitTempFile can rename it over
        // dest.
        tempFile = File.createTempFile("Symbol", null, parent); //$NON-NLS-1$

        long version = new ImageLibraryFile(src.getAbsolutePath(), true).readLong();
        if(!isValidVersion(version)){
            // Version 1 marks the recent list file, which is never merged, and the dest header
            // comes back untouched.
            if(version == 0x01) return src1;
            String filePath;
            // An old-layout source is first converted into a second temp file, and the merge then
            // reads from that copy.
            tempFile2 = File.createTempFile("Symbol", null, parent); //$NON-NLS-1$
            filePath = tempFile2.getAbsolutePath();
            Object []cache = readHeader(src.getAbsolutePath());
            writeSymbolFile(filePath, src.getAbsolutePath(), cache); // 转换完成
            src = tempFile2;
        }
        Object []srcData = readSymbolFile(src.getAbsolutePath(), 0);
        // Slot 8 is a per-symbol array. An empty source leaves the destination file untouched.
        Object []srcSymbols = (Object[])srcData[8];
        Object []resultData = src1;
        if(srcSymbols != null && srcSymbols.length > 0){ // 源数据为空时不再进行合并工作
            // Grows the header's per-symbol arrays to hold both files' symbols.
            resultData = expandSymbolArrays(src1, srcData);

            if(replaced){// 替换时使用源文件的代表图象
                // When replacing, the merged file takes the source's representative image from
                // slot 5.
                resultData[5] = srcData[5];
            }
            ImageLibraryFile raf = openSymbolStream(tempFile, resultData);
            // Writes the header, then all destination symbols, then all source symbols, recording
            // each symbol's new offset.
            raf.writeMergedSymbols(dest, src1, src.getAbsolutePath(), srcData);
            raf.commitTempFile(dfile, tempFile, resultData, true);
        }
        if(tempFile2 != null)
            tempFile2.delete();
        // The temp file still exists only if commitTempFile did not rename it.
        if(tempFile.exists()) tempFile.delete();
        return resultData;
    }

    /**
     * Same header write as writeSymbols with offset 0. globalLS is the running position in the new
     * offset table across both copy passes.
     */
    private void writeMergedSymbols(String destFile, Object [] destData, String srcFile, Object []srcData) throws IOException{
        int globalLS = 0;
        writeLong(((Long)values[0]).longValue());
        DocObjectCodec.instance.save(values[1], this, null);
        clearBuffer();
        int length = Array.getLength(values[2]);
        writeInt(length);
        for(int i = 0; i < length; i++)
            writeInt(0);
        clearBuffer();

        int []ptr = new int[2];
        ptr[0] = readCompactInt();
        for(int i = 3; i < 12; i++){
            if(i == 7)
                ptr[1] = readCompactInt();
            DocObjectCodec.instance.save(values[i], this, null);
        }
        clearBuffer();
        values[1] = ptr;
        // Example: 3 destination symbols and 2 source symbols fill offsets 0..2 and then 3..4.
        // commitTempFile later sets the sentinel at 5.
        globalLS = copyMergedData(destFile, destData, globalLS);
        globalLS = copyMergedData(srcFile, srcData, globalLS);
    }

    /**
     * Copies each symbol's bytes from srcFile, using the offset table in data[2], whose trailing
     * sentinel gives the end of the last symbol. Returns the advanced position in the new table.
     */
    private int copyMergedData(String srcFile, Object[]data, int globalLS){
        ImageLibraryFile raf = null;
        try{
            raf = openSymbolStream(srcFile, data);
            // 将所有的符号列表合并写入
            int []indexes = (int [])data[2];
            int lengthS = indexes.length - 1;
            int ls; // 该符号的长度
            for(int i = 0; i < lengthS; i++){
                int index = i;
                // The output length is recorded before the bytes are copied, so each new offset
                // points at the start of that symbol's copy.
                Array.setInt(values[2], globalLS++, readCompactInt());
                int off = indexes[index];
                raf.seek(off);
                // A symbol's length is the next offset minus its own. Example: offsets 100 and 160
                // mean 60 bytes.
                ls = indexes[index + 1] - off;
                while(ls-- > 0)
                    writeTag(raf.readByte());
            }
        }catch(Exception e){
            // A failure is logged and stops this pass. The offsets written so far are kept and the
            // count reached is returned.
            ErrorLog.log(e);
        }
        closeQuietly(raf);
        return globalLS;
    }

    /**
     * src is the destination header and src2 the source data, and both offset tables end in a
     * sentinel. Example: tables of length 4 (3 symbols) and 3 (2 symbols) give 6 entries. Slots
     * 7..11 grow to 5, with the source's entries at 3..4.
     */
    private static Object [] expandSymbolArrays(Object[] src, Object[] src2){
        Object []result = new Object[12];
        // The copy is shallow, but slots 2 and 7..11 are replaced by new arrays from resizeArray,
        // so src's own arrays are not modified.
        System.arraycopy(src, 0, result, 0, 12);
        final int targetLength = ((int[])src2[2]).length; // 含有哨兵
        final int srcLength = ((int[])src[2]).length; // 含有哨兵
        int unused = -1;
        final int newLength= srcLength == 0 ? targetLength: srcLength +targetLength-1;
        int result2 = newLength - 1; // 除去哨兵
        // The offset values carried over here are replaced as writeMergedSymbols and
        // commitTempFile write the new file.
        result[2] = resizeArray(result[2], newLength);
        for(int i = 7; i < 12; i++){
            result[i] = resizeArray(result[i], result2);
            if(srcLength == 0){
                System.arraycopy(src2[i], 0, result[i], 0, targetLength - 1);
            }else{
                System.arraycopy(src2[i], 0, result[i], srcLength - 1, targetLength - 1);
            }
        }
        return result;
    }

    /**
     * 将指定范围内的符号合并到一个指定的数据文件中
     */
    public void insertSymbols(AppContext2 ctx, String srcFile, Object []sources, int []index, String dstFile, Object []des, boolean replaced, boolean move, ChartModel model){
        // Works in one of three modes. The same String object for srcFile and dstFile reorders one
        // file's symbols. A different non-null srcFile copies the listed symbols from that file,
        // moving them when move is set. A null srcFile adds one new symbol described by sources.
        File file = new File(dstFile);
        File parent = file.getParentFile();
        File tempFile = null;
        ImageLibraryFile raf = null;
        int option = -1;
        try {
            // The shallow clone keeps des intact, because every branch below swaps in new slot
            // arrays instead of writing into des's.
            Object []symbolData = (Object[])des.clone();

            // The count of symbols already in the destination. New symbols are appended from this
            // index.
            final int numberOfString = Array.getLength(des[7]);

            // This is a reference comparison, so the reorder branch runs only when both arguments
            // are the same String object.
            if(srcFile == dstFile){// 同一文件内部移动后, 数据全部重新生成
                int size = index.length;
                int []tmp;
                Object []tmp2;
                Object []tmp3;
                Object []tmp4;
                Object []tmp5;
                //根据移动后的方式来排列个清单的数据,全部从原来的数据中拷贝
                tmp = new int[size];
                tmp2 = new Object[size];
                tmp3 = new Object[size];
                tmp4 = new Object[size];
                tmp5 = new Object[size];

                for(int i = 0; i < size; i++){
                    int temp = index[i];
                    tmp[i] = Array.getInt(sources[7], temp);
                    tmp2[i] = Array.get(sources[8], temp);
                    tmp3[i] = Array.get(sources[9], temp);
                    tmp4[i] = Array.get(sources[10], temp);
                    tmp5[i] = Array.get(sources[11], temp);
                }

                int changes =-1;
                Hashtable table = new Hashtable();
                // 内部移动文件的情况

                for(int i = 0; i < size;i++){
                    // The table maps each new position to the recent column that referenced the
                    // symbol at its old position.
                    int found = indexOfRecentEntry(ctx, dstFile, index[i], model);
                    if(found >= 0)
                        table.put(i, found);
                }
                if(!table.isEmpty()){
                    Enumeration list = table.keys();
                    while(list.hasMoreElements()){
                        int temp1 = ((Integer)list.nextElement()).intValue();
                        // With name and element null, setRecentIndex updates only the symbol index
                        // (slot 6) of that column.
                        setRecentIndex(null, null, temp1, null, ((Integer)table.get(temp1)).intValue(), model);
                    }
                }

                writeRecentFile(ctx, model.recentData);
                if(model.listener != null)
                    model.listener.updateRecentPanel(model.recentData);
                symbolData[7] = tmp;
                symbolData[8] = tmp2;
                symbolData[9] = tmp3;
                symbolData[10] = tmp4;
                symbolData[11] = tmp5;
                // 特殊的处理, 需要将列表扩展一行
                symbolData[2] = new int[size + 1]; //列表(哨兵)
            }else if(srcFile != null){
                // 将序列中指定范围的部分加入到数据列表中
                final int size = index.length;

                // An empty destination (no entries in slot 10) takes its representative image from
                // the first inserted symbol.
                if(((Object[])symbolData[10]).length == 0){
                    symbolData[5] = new Object[]{((Object[])sources[10])[index[0]]};
                }

                for(int i = 0; i < size; i++){
                    final int indexCache = index[i];
                    int num = numberOfString + i;
                    // The argument order keeps each slot aligned: sources[8] goes to 8,
                    // sources[10] to 10, sources[9] to 9 and sources[11] to 11. Only the first
                    // call passes size, which grows the arrays once for the whole batch.
                    setSymbolEntry(symbolData, num, Array.getInt(sources[7], indexCache), Array.get(sources[8], indexCache),
                            Array.get(sources[10], indexCache), Array.get(sources[9], indexCache), Array.get(sources[11], indexCache),
                            i == 0 ? size : 0);
                    // 移动时更新最近使用列表中对应项的文件和序号
                    int found = indexOfRecentEntry(ctx, srcFile, indexCache, model);
                    if(move && found >= 0){
                        setRecentIndex(null, dstFile, numberOfString + i, null, found, model);
                        writeRecentFile(ctx, model.recentData); // 写入描述列表信息
                        if(model.listener != null)
                            model.listener.updateRecentPanel(model.recentData);
                    }
                }
            }else{
                // 新建第一幅图像， 此时只有一个信息需要加进去

                if(((Object[])symbolData[10]).length == 0){
                    // sources holds one new symbol: [flag, slot 8 value, slot 10 value, slot 9
                    // value, slot 11 value]. The slot 10 value becomes the representative image of
                    // an empty file.
                    symbolData[5] = new Object[]{sources[2]}; // 使用新图象作为代表
                }

                // An addtionCount of 1 grows every per-symbol array and the offset table by one
                // before the new entry is stored at the end.
                setSymbolEntry(symbolData, numberOfString, (Integer)sources[0], sources[1], sources[2], sources[3], sources[4], 1);
            }
            tempFile = File.createTempFile("Symbol", null, parent); //$NON-NLS-1$
            raf = openSymbolStream(tempFile, symbolData);
            if(srcFile == dstFile){
                // Reordering copies the symbols from dstFile itself in index order, and
                // commitTempFile then replaces the file.
                raf.writeSymbols(0, dstFile, des, index);
                option = raf.commitTempFile(file, tempFile, des, replaced);
                if(option > 0){
                    Object []sign = null;
                    // Only a fully successful replacement (option 1) notifies AttrOps of the
                    // reorder.
                    AttrOps.getInstance(model.surface).symbolsMoved(model.preview, 0, sign, null, 0, index);
                }
            }else{
                // Existing symbols are copied first, at positions 0..numberOfString-1, so inserted
                // ones follow them.
                raf.writeSymbols(0, dstFile, des, null);
                // 符号来自于其他文件时
                if(srcFile != null)
                    raf.writeSymbols(numberOfString, srcFile, sources, index);
                else{
                    // 开始一个新的图文件时
                    ((int [])symbolData[2])[numberOfString] = raf.readCompactInt(); // 设置新的符号偏移
                    if(!(sources[2] instanceof Object[])){
                        Document2 doc = model.surface.getClipBoard().getClip(model.surface).getDataBinder();
                        clearLocationPoints(doc);
                        AppState.writeDocument(raf, doc);
                    }
                }
                // Source symbols are removed only after the destination was fully replaced. The
                // result goes to the handler when one is set and otherwise to the listener.
                if((option = raf.commitTempFile(file, tempFile, des, replaced)) > 0 && move){
                    Object []sign = removeSymbols(ctx, srcFile, sources, index, model);
                    if(model.handler!=null){
                        model.handler.updateSymbols(sign);
                    }else{
                        model.listener.updateDraggedPanel(sign);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLog.log(e);
        }

        // Same cleanup rule as saveSymbolFile: close when commitTempFile did not, and delete the
        // temp file unless it was committed.
        if(option < 0)
            closeQuietly(raf);
        if(option <= 0 && tempFile != null){
            tempFile.delete();
        }
        // The model is refreshed whether or not the insert succeeded.
        model.refresh();
    }

    private static void setSymbolEntry(Object []symbolData, int num, int flag, Object obj1,
            Object obj2, Object obj3, Object obj4, int addtionCount){
        // The current symbol count is taken from slot 8. When addtionCount is positive, the offset
        // table grows to that count plus addtionCount plus 1 and slots 7..11 to that count plus
        // addtionCount.
        int length = Array.getLength(symbolData[8]); // 原序列的长度
        if(addtionCount > 0){
            final int newlength = length + addtionCount;
            symbolData[2] = resizeArray(symbolData[2], newlength + 1);
            for(int i = 7; i < 12; i++)
                symbolData[i] = resizeArray(symbolData[i], newlength);
        }
        // Slot 7 is an int[], so Array.set unboxes the Integer flag.
        Array.set(symbolData[7], num, flag);
        Array.set(symbolData[8], num, obj1);
        Array.set(symbolData[10], num, obj2);
        Array.set(symbolData[9], num, obj3);
        Array.set(symbolData[11], num, obj4);
    }
    /**
     * Keeps the component type (an int[] stays an int[]). It truncates, or pads with 0 or null.
     * Example: {1,2,3} resized to 5 gives {1,2,3,0,0}.
     */
    protected static Object resizeArray(Object data, int newlength){
        Object result = Array.newInstance(data.getClass().getComponentType(), newlength);
        int length = Math.min(newlength, Array.getLength(data));
        if(length > 0)
            System.arraycopy(data, 0, result, 0, length);
        return result;
    }

    /**
     * 将指定范围内的符号从数据文件中移除
     */
    public Object[] removeSymbols(AppContext2 ctx, String name, Object []data, int []index, ChartModel model) {
        File file = new File(name);
        File parent = file.getParentFile();
        File tempFile = null;
        ImageLibraryFile raf = null;
        int option = -1;
        try {
            int numberOfstrings = Array.getLength(data[7]);
            // left assumes that index holds distinct, in-range positions.
            final int left = numberOfstrings - index.length;
            int []infor = new int[2];
            int []ptrarr= new int[left + 1];
            int []tmp = new int[left];
            // The new header keeps slots 0 and 3..6 from data. Slots 1 and 2 get fresh
            // placeholders, and slots 7..11 are sized for the survivors.
            Object []symbolData = new Object[]{
                data[0], infor, ptrarr, data[3], data[4],
                data[5], data[6], new int[left], new Object[left],
                new Object[left], new Object[left], new Object[left]
            };
            int pos = 0;
            for(int i = 0; i < numberOfstrings; i++)
            {
                int k = 0;
                // Scans index from the end for each symbol to decide whether it is removed.
                for(int j = index.length; j-->0;){
                    if(i == index[j]){
                        k = 1;
                        break;
                    }
                }
                if(k != 0) continue;
                ((int [])symbolData[7])[pos] = ((int [])data[7])[i];
                for(int j = 8; j < 12; j++)
                {
                    ((Object [])symbolData[j])[pos] = ((Object [])data[j])[i];
                }
                // tmp lists the surviving old positions in order and drives writeSymbols. Example:
                // 5 symbols with {1,3} removed give [0,2,4].
                tmp[pos++] = i;
            }
            tempFile = File.createTempFile("Symbol", null, parent); //$NON-NLS-1$
            raf = openSymbolStream(tempFile, symbolData);
            // The file is read from its own name with data's offsets and rebuilt into the temp
            // file, which then replaces it.
            raf.writeSymbols(0, name, (Object[])data, tmp);
            option = raf.commitTempFile(file, tempFile, data, true);

            /* 从最近符号列表中删除*/
            boolean find = false;
            Hashtable table = new Hashtable();
            // Only the recent column for the first removed position is dropped.
            int found = indexOfRecentEntry(ctx, name, index[0], model);
            if(found >= 0){
                removeRecentColumn(found, model);
                find = true;
            }

            int currentidx = index[0]; // 起始删除部分
            int tmpfound = -1;
            // Surviving positions from index[0] onward are matched against recent columns that
            // referenced the next old index and renumbered down by one. Example: with index [2], a
            // column pointing at old 3 becomes 2.
            for(int i = currentidx; i < tmp.length; i++){
                int temp = i+1;
                found = indexOfRecentEntry(ctx, name, temp, model);
                if(found >= 0){
                    table.put(i, found);
                }
            }

            if(!table.isEmpty()){
                Enumeration list = table.keys();
                while(list.hasMoreElements()){
                    int temp1 = ((Integer)list.nextElement()).intValue();
                    setRecentIndex(null, null, temp1, null, ((Integer)table.get(temp1)).intValue(), model);
                }
                find = true;
            }

            if(find){
                // Notifies the listener and rewrites the recent list only when a column was
                // dropped or renumbered.
                model.listener.updateRecentPanel(model.recentData);
                writeRecentFile(ctx, model.recentData); // 写入描述列表信息
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(option < 0)
            closeQuietly(raf);
        if(option <= 0 && tempFile!= null){
            tempFile.delete();
        }
        // commitTempFile has already copied these header values into data when it returned 1.
        return raf.values;
    }
    /**
     * A String target opens read-only and is used for sources. A File target opens writable, but
     * only after a temp file can be created in its directory; otherwise the method returns null.
     * The header array becomes the stream's values.
     */
    public static ImageLibraryFile openSymbolStream(Object target, Object []data) throws IOException{
        String path = target instanceof String ? (String)target : ((File)target).getPath();
        if(!(target instanceof String)){
            boolean creatable = false;
            try {
                File temp = File.createTempFile("temp", "",
                        ((File)target).getParentFile()); //$NON-NLS-1$ //$NON-NLS-2$
                creatable = temp.exists();
                temp.delete();
            }  catch (IOException ioe) {
            }
            if(!creatable) return null;
        }
        ImageLibraryFile raf = new ImageLibraryFile(path, (target instanceof String));
        raf.values = data;
        return raf;
    }
    /**
     * 将指定文件中的符号写入到本文件中，且具有指定的修正值
     * @param offset 本符号文件写入的填充偏移值，为0时先写入文件头
     * @param name 读取符号数据的源文件
     * @param data 从该数据文件中读入的数据
     * @param location 待提取的数据的编号，当此项为null时，代表全部的符号
     * @throws IOException
     */
    public void writeSymbols(int offset, String name, Object[] data, int[] location) throws IOException{
        // Offset 0 starts a new file by writing the header. Any other offset appends symbols and
        // fills the offset table from that position.
        if(offset == 0){
            // 写入文件头
            writeLong(((Long)values[0]).longValue());
            DocObjectCodec.instance.save(values[1], this, null);
            clearBuffer();
            int length = Array.getLength(values[2]);
            writeInt(length);
            for(int i = 0; i < length; i++){
                writeInt(0);
            }
            clearBuffer();

            int []ptr = new int[2];
            // Positions are taken just before slot 3 and slot 7 are saved. They replace values[1]
            // and are stored by commitTempFile.
            ptr[0] = readCompactInt();
            for(int i = 3; i < 12; i++){
                if(i == 7)
                    ptr[1] = readCompactInt();
                DocObjectCodec.instance.save(values[i], this, null);
            }
            clearBuffer();
            values[1] = ptr;
        }
        ImageLibraryFile raf = null;
        try{
            raf = openSymbolStream(name, data);
            int []indexes = (int [])data[2];
            // The source offsets are copied because values[2] and data[2] can be the same array,
            // as in saveSymbolFileSimple. Filling the new table would otherwise overwrite offsets
            // still to be read.
            int[] indexes2 = new int[indexes.length];
            System.arraycopy(indexes, 0, indexes2, 0, indexes.length);
            indexes = indexes2;
            int ls, off;   // 该符号的长度
            int start = offset;
            // A null location copies every symbol; the table length minus one excludes the
            // sentinel.
            int lengthS = location == null ?
                    indexes.length - 1: location.length;
            for(int i = 0; i < lengthS; i++){
                int index = location == null ? i : location[i];
                // The destination offset of each symbol is the stream length before its bytes are
                // written.
                Array.setInt(values[2], start++, readCompactInt());
                off = indexes[index];
                raf.seek(off);
                ls = indexes[index + 1] - off;
                while(ls-- > 0)
                    writeTag(raf.readByte());
            }
        }catch(Exception e){
            ErrorLog.log(e);
        }
        closeQuietly(raf);
    }

    /**
     * Returns the stream's current length, which is the offset the next record will occupy, or 0
     * if the length cannot be read.
     */
    public int readCompactInt(){
        long length;
        try {
            length = super.getLength();
        } catch (IOException e) {
            return 0;
        }
        return (int)length;
    }

    /**
     * 写入文件头的偏移信息并用临时文件替换原文件
     * @return -1导入错误; 0导入成功，替换原文件没有成功; 1导入成功
     */
    public int commitTempFile(File file, File tempFile, Object []data, boolean replaced) {
        try {
            int []infor = (int [])values[1];
            int []ptr = (int [])values[2];
            int length = ptr.length;
            clearBuffer();
            // The last slot becomes the end of the data. This sentinel lets readers compute the
            // length of the final symbol.
            ptr[length - 1] = readCompactInt();
            // Returns to just after the 8-byte version and overwrites the pointer record and the
            // offset table placeholders in the order they were written.
            seekWithin(8);
            DocObjectCodec.instance.save(infor, this, null);
            writeInt(length);
            for(int i = 0; i < length; i++)
                writeInt(ptr[i]);
            clearBuffer();
        } catch (Exception e) {
            // On failure the stream stays open and -1 is returned. Callers close it when option is
            // negative.
            return -1;
        }
        // The stream must be closed before the temp file can be renamed or copied.
        closeQuietly(this);

        //  文件存在时，先删除原来的文件
        if (file.exists()) {
            // 删除原来的文件所发生的错误
            if(!file.delete())
                if(file.exists() && !tempFile.renameTo(file)){
                    //删除、重命名都失败时，将临时文件的内容复制到原文件中
                    compactFile(tempFile.getPath(), file.getPath());
                    // data receives the new header only on the paths that return 1.
                    System.arraycopy(values, 0, data, 0, 12);
                    tempFile.delete();
                    return 1;
                }else
                    return 0;
        }
        // A failed rename returns 0, leaving data unchanged and the temp file for the caller to
        // delete.
        if(!tempFile.renameTo(file))
            return 0;
        System.arraycopy(values, 0, data, 0, 12);
        return 1;
    }

    /**
     * 逐一读出符号名称信息
     * @return 一个名称数组，文件不存在或无效时对应项为null
     * @throws IOException
     */
    public static Object []loadSymbolNames(Object []filenames) throws IOException{
        // Each element is a catalog entry whose slot 1 is a file path. For a valid file, this
        // reads the third record after the slot 3 pointer, the slot 5 representative image array,
        // and stores it as that file's result.
        int n = filenames.length;
        ImageLibraryFile raf;
        Object []result = new Object[n];
        for(int i = 0; i< n; i++){
            String current = (String)((Object[])filenames[i])[1];
            if(!new File(current).exists()){
                result[i] = null;
                continue;
            }
            // A missing file or a leading long outside 23..8213 yields null for that position.
            raf = new ImageLibraryFile(current, true);
            long version = raf.readLong();
            if(!isValidVersion(version)){
                result[i] = null;
                closeQuietly(raf);
            }else{
                int []temp = (int[])raf.readObject2();
                raf.seek(temp[0]);
                for(int j = 0; j < 2; j++)
                    raf.readObject2();
                result[i] = raf.readObject2();
                closeQuietly(raf);
            }
        }
        return result;
    }

    /**
     * Accepts null and swallows any close failure, so it can run on every exit path.
     */
    public static void closeQuietly(ImageLibraryFile raf) {
        try {
            if(raf != null)
                raf.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * 将源文件的内容逐字节复制到目标文件中
     */
    public static boolean compactFile(String srcName, String desName){
        // Copies the source bytes one by one into the destination. Afterwards a file whose leading
        // long is out of range is converted in place.
        ImageLibraryFile src = null;
        ImageLibraryFile des = null;
        File toRemove=null;
        boolean success = false;
        long version = 0;
        try{
            src = new ImageLibraryFile(srcName, true);
            version = src.readLong();
            src.seek(0);
            // The whole file length is copied, including the version already read, because the
            // stream was rewound to 0.
            int lengthS = (int) src.getLengthValue();

            // An empty source shows a warning and returns false without opening the destination.
            if(lengthS == 0){
                MessageBox.show("w12095");
                return false;
            }
            des = new ImageLibraryFile(desName, false);
            // The destination is marked for deletion before copying, so a failed copy removes the
            // partial file. It is unmarked once the copy completes.
            toRemove = new File(desName);

            while(lengthS-- > 0){
                des.writeTag(src.readByte());
            }

            des.clearBuffer();
            toRemove = null;
            success = true;
        }
        catch(Exception e) {
            ErrorLog.log(e);
        }
        closeQuietly(src);
        closeQuietly(des);
        //删除未复制完成的目标文件
        if(toRemove != null) toRemove.delete();
        // The version read from the source decides whether the copied file goes through
        // rewriteFile.
        if(!isValidVersion(version))
            try {
                rewriteFile(desName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        return success;
    }

    /**
     * 得到符号数据中符号的名称
     * @param symbolData 符号数据
     * @return 最初存储在符号数据结构中的符号名称
     */
    public static String getSymbolName(Object symbolData){
        // Expects a String[] and returns its element 1.
        return ((String [])symbolData)[1];
    }

    /**
     * Converts an old-layout file in place. It reads the old header, writes the new layout into a
     * temp file in the same directory, and then replaces the original. Returns the group name
     * taken from the old header.
     */
    private static String rewriteFile(String path) throws IOException{
        Object[] arrays = readHeader(path);
        File file = new File(path);
        File temp = File.createTempFile("Symbol", null, file.getParentFile()); //$NON-NLS-1$
        String name = writeSymbolFile(temp.toString(), path, arrays); // 转换完成
        file.delete();
        temp.renameTo(file);
        return name;
    }

    /**
     * The old layout is a short count n, then n+1 int offsets (the last is the end sentinel), then
     * five codec objects, returned as [offsets, obj1..obj5].
     */
    public static Object []readHeader(String path) throws IOException{
        ImageLibraryFile raf = new ImageLibraryFile(path, true);
        Object []arrays = new Object[6];
        int count = (int) raf.getLengthValue();
        // Example: a count of 3 gives four offsets.
        int []infors = new int[raf.readShort() + 1];
        boolean exceed = false;
        for(int i = 0; i <= infors.length - 1; i++){
            infors[i] = raf.readInt();
            // Stops reading offsets at the first one beyond the file length. The codec reads then
            // continue from that position.
            if(infors[i] > count){
                exceed = true;
                break;
            }
        }
        Object obj1 = raf.readObject2();
        Object obj2 = raf.readObject2();
        Object obj3 = raf.readObject2();
        Object obj4 = raf.readObject2();
        Object obj5 = raf.readObject2();
        arrays[0] = infors;
        arrays[1] = obj1;
        arrays[2] = obj2;
        arrays[3] = obj3;
        arrays[4] = obj4;
        arrays[5] = obj5;
        raf.close();
        return arrays;
    }

    /**
     * Maps the old header into the 12-slot layout. Old obj1 goes to slot 3, obj2 to 6, obj3 to 8,
     * obj4 to 10 and obj5 to 11. Slot 7 is filled with zeros, slot 9 with empty strings and slot 4
     * stays null.
     */
    public static String writeSymbolFile(String targetPath, String fileName, Object []arrays) throws IOException{
        ImageLibraryFile raf = new ImageLibraryFile(targetPath, false);
        Object []newarrays = new Object[12];
        newarrays[0] = 24L;
        int []data2 = new int[2];
        newarrays[1] = data2;
        int length= ((int[])arrays[0]).length;
        int []data3 = new int[length];
        for(int i = 0; i < length; i++)
            data3[i] = 0;
        newarrays[2] = data3;
        newarrays[3] = arrays[1];
        // An obj4 that is not an Object[] counts as zero symbols and gets the default image for
        // slot 5.
        int origNumberString = arrays[4] != null && arrays[4] instanceof Object[]
                        ? ((Object[])(arrays[4])).length : 0;
        if(origNumberString > 0)
            newarrays[5] = new Object[]{((Object[])arrays[4])[0]};
        else if(origNumberString == 0){
            BufferedImage image = ImageLoader.getBufferedImage(2487);
            newarrays[5] = new Object[]{image};
        }
        newarrays[6] = arrays[2];
        int length1 = length - 1;
        int []data7 = new int[length1];
        for(int i = 0; i < length1; i++)
            data7[i] = 0;
        newarrays[7] = data7;
        newarrays[8] = arrays[3];
        Object []data9 = new Object[length1];
        for(int i = 0; i < length1; i++)
            data9[i] = ""; //$NON-NLS-1$
        newarrays[9] = data9;
        newarrays[10] = arrays[4];
        newarrays[11] = arrays[5];

        raf.writeLong(((Long)newarrays[0]).longValue());
        // The position of the pointer record is kept so it can be rewritten once slot 3 and slot 8
        // positions are known.
        int location1 = (int)raf.getLength();
        DocObjectCodec.instance.save(newarrays[1], raf, null);

        int length3 = ((int[])newarrays[2]).length;
        int location2 = (int)raf.getLength();
        raf.writeInt(length3);

        for(int i = 0 ; i < length3; i++){
            raf.writeInt(((int[])newarrays[2])[i]);
        }
        int location3 = 0;
        int location4 = 0;
        // Records the stream length before slot 3 and before slot 8 is saved. These become the two
        // pointers.
        for(int i =3, l = newarrays.length; i < l;i++){
            if(i == 3)
                location3 = (int)raf.getLength();
            else if(i == 8)
                location4 = (int)raf.getLength();
            DocObjectCodec.instance.save(newarrays[i], raf, null);
        }
        data2[0] = location3;
        data2[1] = location4;
        newarrays[1] = data2;
        raf.clearBuffer();
        // 开始抽取并且写入

        int []originaldata = (int[])arrays[0];
        // The old file is read with a plain read-only RecordStream.
        RecordStream raf2 = new RecordStream(fileName, "r"); //$NON-NLS-1$
        // Starts at the first old offset and reads sequentially. Each symbol copies
        // offset[i+1]-offset[i] bytes, and its new start is recorded in data3.
        raf2.seekWithin(originaldata[0]);
        length = originaldata.length;
        int strLength = 0;
        int globalLS = 0;
        for(int i = 0; i < length -1; i++){
            data3[i] = (int)raf.getLength();
            strLength = originaldata[i + 1] - originaldata[i];
            while(strLength-- > 0){
                raf.writeTag(raf2.readByte());
            }
        }
        raf.clearBuffer();
        // The new end-of-data sentinel.
        data3[length - 1] = (int)raf.getLength();
        // Goes back to overwrite the pointer record and the zero-filled offset table with the real
        // positions.
        raf.seekWithin(location1);
        DocObjectCodec.instance.save(newarrays[1], raf, null);
        raf.clearBuffer();
        raf.seekWithin(location2);
        raf.writeInt(length3);
        for(int i = 0 ; i < length3; i++){
            raf.writeInt(data3[i]);
        }
        raf.clearBuffer();
        raf.close();
        raf2.close();
        return (String)newarrays[3];
    }
    /**
     * Collects every shape whose pointer entry has all bits of the mask set in element 1. Element
     * 0 selects the lookup (0 getValue, 1 getEntry), element 2 the door data, and elements 3 and 4
     * the arguments.
     */
    private static void clearLocationPoints(Document2 doc) {
        int [][][]pointers = (int[][][])doc.getPointers();
        int count = 0;
        for(int [][] num : pointers){
            for(int[] num2 : num){
                if(((num2[1] & 0x1b0000) == 0x1b0000)){
                    count ++;
                }
            }
        }
        // Nothing to clear when no pointer entry matches, so no shape array is built.
        if(count == 0) return;
        ShapeObject[] shapes = new ShapeObject[count];
        int key = 0;
        for(int [][] num : pointers){
            for(int[] num2 : num){
                if(((num2[1] & 0x1b0000) == 0x1b0000)){
                    // 有位置点信息
                    DoorData dd = doc.getDoorData(num2[2]);
                    switch(num2[0]){
                    case 0:
                        shapes[key] = (ShapeObject)dd.getValue(num2[3], num2[4]);
                        break;
                    case 1:
                        shapes[key] = (ShapeObject)dd.getEntry(num2[3], num2[4]);
                        break;
                    default:
                        shapes[key] = null;
                    }
                    key ++;
                }
            }
        }
        // The first pass only counted matches so that the shape array could be sized exactly
        // before this pass clears each collected shape.
        for(int i = 0; i < shapes.length; i++){
            shapes[i].clearLocationPoint();
            ((ShapeObject)shapes[i]).setAnimationPathByPointer(null);
        }
    }
}
