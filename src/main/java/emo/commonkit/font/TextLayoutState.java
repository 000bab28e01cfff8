/*
 * Mutable holder for per-run layout data that FontObjectPool hands out and takes back, with reset
 * clearing it before it is pooled.
 */
package emo.commonkit.font;

import app.fields.CharInfo;
import app.text.run.FillStyle;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 智能排版分析的时候，临时的数据。
 * 
 */
public class TextLayoutState {

	public final HashMap glyphCache = new HashMap();
	
	public FillStyle layoutInfo;
	public CharInfo layoutEngine;
	
	//存放按字体解析出的 TextRun
	public final ArrayList runs = new ArrayList(3);
	
	public float scale;
	
	public float[] advances = new float[2];

	public short glyphCount;
	
	public int spacing;
	
	public long tableOffset;
	
	public boolean ready;

	/**
	 * 重置此对象，回收到对象池时调用。
	 */
	final void reset() {
		// Offset and position fields go back to -1 rather than 0, so 0 stays a valid value. The
		// attributes map is emptied but kept, and advances is left unchanged.
		ready = false;
		tableOffset = -1L;
		baseOffset = -1L;
		position = -1L;
		flags = 0x00;
		if (attributes != null) {
			attributes.clear();
		}
		font = null;
		runs.clear();
		layoutInfo = null;
		layoutEngine = null;
		glyphCount = 0;
		spacing = 0;
		if (glyphCache.size() != 0) {
			glyphCache.clear();
		}
		styleCode = 0x00;
		length = 0L;
		scale = 0;
	}

	public Map attributes;

	public long position;

	public long baseOffset;

	public byte flags;

	public byte styleCode;
	public long length;
	public Font font;
}
