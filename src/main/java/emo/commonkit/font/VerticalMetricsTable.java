/*
 * Parses a font's vmtx table into per-glyph advance heights and top side bearings. The number of
 * full records comes from the vhea table, which the reader must already hold, and the glyph total
 * comes from maxp when present. Glyphs past the full records store only a bearing. The getters
 * index these arrays by glyph ID and fall back to the last full record for IDs beyond them.
 */
package emo.commonkit.font;

import java.io.IOException;

public class VerticalMetricsTable extends FontTable{
    
    private int vMetricCount;

    private int[] advanceHeights;
    
    private short[] topSideBearings;
    
    private short[] extraTopSideBearings;
    
    public VerticalMetricsTable(TableFileReader reader, long tableOffset, long size) throws IOException{
        
        super(reader, tableOffset, size);
        
        tag = "vmtx";
        
        // Without vhea the number of full records is unknown, so the table cannot be laid out and
        // an IOException is thrown.
        VerticalHeaderTable vHea = (VerticalHeaderTable)reader.getTable("vhea");
        if(vHea == null){
            throw new IOException("vheaTable is null");
        }
        
        vMetricCount = vHea.getNumberOfVMetrics();
        
        // Without maxp numGlyphs stays 0, which makes tsbCount 0, so no extra bearings are read.
        int numGlyphs = 0;
        MaxpTable maxp = (MaxpTable)reader.getTable("maxp");
        if(maxp != null){
            numGlyphs = maxp.getNumGlyphs();
        }
        
        int readSize = 0;
        advanceHeights = new int[vMetricCount];
        topSideBearings = new short[vMetricCount];
        reader.seek(tableOffset);
        // Each full record is 4 bytes: an unsigned 16-bit advance height followed by a signed
        // 16-bit top side bearing.
        for(int i = 0; i < vMetricCount; i++){
            advanceHeights[i] = reader.readUnsignedShort();
            topSideBearings[i] = reader.readShort();
            readSize += 4;
        }
        
        // 表中剩余的字形只记录 topSideBearing
        if(readSize < size){
            // E.g. 100 glyphs and 80 full records leave 20 extra bearings; if numGlyphs is below
            // the record count the array is sized numGlyphs instead. Reading stops once the table
            // size is used up, leaving the remaining slots 0.
            int delta = numGlyphs - vMetricCount;
            int tsbCount = delta < 0 ? numGlyphs : delta;

            extraTopSideBearings = new short[tsbCount];
            for(int i = 0; i < tsbCount; i++){
                if(readSize < size){
                    extraTopSideBearings[i] = reader.readShort();
                    readSize += 2;
                }
            }
        }
    }
    
    /** Table 中 vmtxMetricCount 中取值 */
    public int getAdvanceHeight(int gid){
        
        // IDs past the full records use the last advance height, e.g. with 80 records gid 95 gets
        // advanceHeights[79].
        return gid < advanceHeights.length ? advanceHeights[gid] : advanceHeights[advanceHeights.length - 1];
    }
    
    /** 计算获得 */
    public short getTopSideBearing(int gid){
        
        // The lookup goes to the full records first, then the extra bearings offset by the record
        // count (gid 95 with 80 records reads extraTopSideBearings[15]), and last to the final
        // full record's bearing.
        if(gid < topSideBearings.length){
            return topSideBearings[gid];
        }else if(extraTopSideBearings != null && (gid - topSideBearings.length) < extraTopSideBearings.length){
            return extraTopSideBearings[gid - topSideBearings.length];
        }
        
        return topSideBearings[topSideBearings.length - 1];
    }
    
    /** 来自 vhea 表的纵向度量数量 */
    public int getVMetricsCount(){
        return vMetricCount;
    }
}
