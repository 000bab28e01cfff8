/*
 * Reads the GSUB table once, in the constructor, into three structures kept in memory: each
 * script's feature indices, each feature's tag and lookup indices, and each lookup's
 * single-substitution map. substitute then walks script to features to lookups to map without
 * touching the reader again. The constructor reads the script, feature and lookup lists in that
 * order, and each of those reads seeks first, so the reader's position between them does not
 * matter. Lookups that hold no single substitution keep a null map and are skipped.
 */
package emo.commonkit.font;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Parses the 'GSUB' table far enough to answer single substitutions (lookup type 1, also when an
 * extension lookup wraps it): for a script and a feature such as "hani" and "vert", the glyph
 * that stands for a glyph.
 */
public class GsubTable extends FontTable {

	/** Script tag to the feature indices its language systems use. */
	private final HashMap<String, int[]> scripts = new HashMap<String, int[]>();
	private String[] featureTags = new String[0];
	private int[][] featureLookups = new int[0][];
	/** For each lookup, its single substitutions (glyph to glyph), or null for other types. */
	private HashMap<Integer, Integer>[] lookups;

	public GsubTable(TableFileReader reader, long offset, long size) throws IOException {
		super(reader, offset, size);
		tag = "GSUB";
		reader.seek(offset);
		reader.readUnsignedShort(); // major version
		reader.readUnsignedShort(); // minor version
		// The three list offsets are 16-bit and relative to the start of this table, which is why
		// each is added to offset below.
		int scriptListOffset = reader.readUnsignedShort();
		int featureListOffset = reader.readUnsignedShort();
		int lookupListOffset = reader.readUnsignedShort();
		readScripts(reader, offset + scriptListOffset);
		readFeatures(reader, offset + featureListOffset);
		readLookups(reader, offset + lookupListOffset);
	}

	private void readScripts(TableFileReader reader, long base) throws IOException {
		reader.seek(base);
		int count = reader.readUnsignedShort();
		String[] tags = new String[count];
		int[] offsets = new int[count];
		for (int i = 0; i < count; i++) {
			tags[i] = reader.readString(4);
			offsets[i] = reader.readUnsignedShort();
		}
		for (int i = 0; i < count; i++) {
			// Script table offsets count from the script list, while the language system offsets
			// read next count from their own script table, so the two use different bases.
			long script = base + offsets[i];
			reader.seek(script);
			int defaultLangSys = reader.readUnsignedShort();
			int langSysCount = reader.readUnsignedShort();
			int[] langSys = new int[langSysCount];
			for (int j = 0; j < langSysCount; j++) {
				reader.skipBytes(4); // language tag
				langSys[j] = reader.readUnsignedShort();
			}
			// Collects the feature indices of the default and of every language system of the
			// script, without duplicates, in first-seen order; the language is not kept, so
			// substitute treats all languages of a script alike.
			ArrayList<Integer> features = new ArrayList<Integer>();
			if (defaultLangSys != 0) {
				readLangSys(reader, script + defaultLangSys, features);
			}
			for (int j = 0; j < langSysCount; j++) {
				readLangSys(reader, script + langSys[j], features);
			}
			int[] indices = new int[features.size()];
			for (int j = 0; j < indices.length; j++) {
				indices[j] = features.get(j).intValue();
			}
			scripts.put(tags[i], indices);
		}
	}

	private void readLangSys(TableFileReader reader, long base, ArrayList<Integer> features) throws IOException {
		reader.seek(base);
		reader.readUnsignedShort(); // lookup order, reserved
		int required = reader.readUnsignedShort();
		int count = reader.readUnsignedShort();
		// 0xffff means the language system names no required feature.
		if (required != 0xffff && !features.contains(Integer.valueOf(required))) {
			features.add(Integer.valueOf(required));
		}
		for (int i = 0; i < count; i++) {
			Integer index = Integer.valueOf(reader.readUnsignedShort());
			if (!features.contains(index)) {
				features.add(index);
			}
		}
	}

	private void readFeatures(TableFileReader reader, long base) throws IOException {
		reader.seek(base);
		int count = reader.readUnsignedShort();
		featureTags = new String[count];
		featureLookups = new int[count][];
		int[] offsets = new int[count];
		for (int i = 0; i < count; i++) {
			featureTags[i] = reader.readString(4);
			offsets[i] = reader.readUnsignedShort();
		}
		for (int i = 0; i < count; i++) {
			reader.seek(base + offsets[i]);
			reader.readUnsignedShort(); // feature parameters
			int n = reader.readUnsignedShort();
			// These are indices into the lookup list, used against lookups in substitute.
			featureLookups[i] = reader.readUnsignedShortArray(n);
		}
	}

	@SuppressWarnings("unchecked")
	private void readLookups(TableFileReader reader, long base) throws IOException {
		reader.seek(base);
		int count = reader.readUnsignedShort();
		int[] offsets = reader.readUnsignedShortArray(count);
		lookups = new HashMap[count];
		for (int i = 0; i < count; i++) {
			long lookup = base + offsets[i];
			reader.seek(lookup);
			int type = reader.readUnsignedShort();
			reader.readUnsignedShort(); // lookup flag
			int subTables = reader.readUnsignedShort();
			int[] subOffsets = reader.readUnsignedShortArray(subTables);
			HashMap<Integer, Integer> map = null;
			for (int j = 0; j < subTables; j++) {
				long sub = lookup + subOffsets[j];
				int subType = type;
				// An extension subtable's 32-bit offset counts from the extension subtable itself,
				// so sub is moved on from its own position.
				if (type == 7) {
					// extension: format, the wrapped type and a 32-bit offset to the subtable
					reader.seek(sub);
					reader.readUnsignedShort();
					subType = reader.readUnsignedShort();
					sub += reader.readUnsignedInt();
				}
				if (subType == 1) {
					if (map == null) {
						map = new HashMap<Integer, Integer>();
					}
					readSingle(reader, sub, map);
				}
			}
			// A lookup with no single-substitution subtable stays null, which substitute skips.
			lookups[i] = map;
		}
	}

	private void readSingle(TableFileReader reader, long base, HashMap<Integer, Integer> map) throws IOException {
		reader.seek(base);
		int format = reader.readUnsignedShort();
		int coverageOffset = reader.readUnsignedShort();
		int delta = 0;
		int[] substitutes = null;
		if (format == 1) {
			// Format 1 adds one signed delta to every covered glyph, wrapped to 16 bits: glyph
			// 65530 with delta 10 gives 65540 & 0xffff = 4.
			delta = reader.readShort();
		} else if (format == 2) {
			substitutes = reader.readUnsignedShortArray(reader.readUnsignedShort());
		} else {
			return;
		}
		int[] glyphs = readCoverage(reader, base + coverageOffset);
		for (int k = 0; k < glyphs.length; k++) {
			Integer glyph = Integer.valueOf(glyphs[k]);
			if (map.containsKey(glyph)) {
				// the first subtable that covers a glyph wins
				continue;
			}
			if (substitutes == null) {
				map.put(glyph, Integer.valueOf((glyphs[k] + delta) & 0xffff));
			} else if (k < substitutes.length) {
				map.put(glyph, Integer.valueOf(substitutes[k]));
			}
		}
	}

	/** The covered glyphs in coverage index order. */
	private int[] readCoverage(TableFileReader reader, long base) throws IOException {
		reader.seek(base);
		int format = reader.readUnsignedShort();
		if (format == 1) {
			return reader.readUnsignedShortArray(reader.readUnsignedShort());
		}
		if (format != 2) {
			return new int[0];
		}
		int ranges = reader.readUnsignedShort();
		int[] start = new int[ranges];
		int[] end = new int[ranges];
		int[] index = new int[ranges];
		int total = 0;
		for (int i = 0; i < ranges; i++) {
			start[i] = reader.readUnsignedShort();
			end[i] = reader.readUnsignedShort();
			index[i] = reader.readUnsignedShort();
			// total is the highest coverage index plus one; a range 10 to 12 starting at index 5
			// needs 5 + 12 - 10 + 1 = 8 slots, and glyph 11 lands at index 6.
			total = Math.max(total, index[i] + end[i] - start[i] + 1);
		}
		int[] glyphs = new int[Math.max(total, 0)];
		for (int i = 0; i < ranges; i++) {
			for (int g = start[i]; g <= end[i]; g++) {
				glyphs[index[i] + g - start[i]] = g;
			}
		}
		return glyphs;
	}

	/**
	 * The glyph that the feature of the script puts for the glyph, or the glyph itself. A font
	 * without the script falls back to its default script ("DFLT"), then to any script.
	 */
	public int substitute(int glyph, String script, String feature) {
		// A script missing from the font tries "DFLT"; without that, every feature of the table is
		// searched below.
		int[] features = scripts.get(script);
		if (features == null) {
			features = scripts.get("DFLT");
		}
		if (features == null) {
			features = new int[featureTags.length];
			for (int i = 0; i < features.length; i++) {
				features[i] = i;
			}
		}
		Integer key = Integer.valueOf(glyph);
		for (int f : features) {
			// Indices outside the feature list are skipped; the first feature with the tag whose
			// lookup maps the glyph gives the answer, in feature then lookup order.
			if (f < 0 || f >= featureTags.length || !featureTags[f].equals(feature)) {
				continue;
			}
			for (int l : featureLookups[f]) {
				// Lookup indices past the lookup list are ignored rather than failing.
				if (l < lookups.length && lookups[l] != null) {
					Integer sub = lookups[l].get(key);
					if (sub != null) {
						return sub.intValue();
					}
				}
			}
		}
		return glyph;
	}
}
