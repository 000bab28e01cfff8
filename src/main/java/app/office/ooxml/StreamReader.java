package app.office.ooxml;

import app.core.io.DataStream;
import app.doc.model.TextRun;
import app.attrs.AttributeSet2;
import app.attrs.FtRangeAttr;
import app.attrs.StyleUtil;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;
import app.office.ooxml.DrawingContext;
import app.doc.field.FormatUtils;
import app.office.color.BitFlags;
import app.edit.shape.format.FormatUtil;
import app.style2.AttrStyleManager;
import app.style2.SprmUtil;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.graphics.params.KeyCodes;
import app.align.StyleAttributes;
import app.shape.connector.IconStyles;
import app.format2.IntList;
import game.commonkit.ColorUtil;
import emo.commonkit.font.FontUtils;
import emo.doors.DoorData;

import java.awt.Color;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.ixsator.css.WStyleSheet;

public class StreamReader
{
	private WStyleSheet styleSheet;

	private DoorData document;

	private String name;

	private DrawingContext colorParser;

	protected Hashtable colorTable;

	private Hashtable colorCache;

	private Hashtable imageCache;

	private byte flagByte;

	protected HashMap fontMap;

	private boolean clipEnabled;

	private boolean flipHorizontal;

	private boolean flipVertical;

	protected HashMap attributeMap;

	protected boolean complete;

	private DataStream charReader;

	private StringBuffer textBuffer;

	private AttributeSet2 currentAttrs;

	private AttributeSet2 pathStart;

	private AttrStyleManager gradientInfo;

	private WpDocument container;

	private AttributeSet2 charStyle;

	private Vector fontNames;

	private int index = 0;

	private boolean closedPath;

	private Vector clipPaths;

	private int charPosition;

	private int baseIndex = 251;

	private int defaultTextLib = 251;

	private byte alignCode;

	private Color colorValue;

	private int[] recordHeader;

	private int cursor;

	private int alignIndex;

	private IntList bounds;

	private int baseOffset;

	private String baseName;

	protected Vector cellStyles;

	private void readTabStops() throws IOException
	{
		int tag = recordHeader[1];

		int len = recordHeader[3];

		int color, pattern;

		boolean found = false;

		if (tag != 4012)
			return;

		while (charReader.available() < len)
		{
			FormatUtils.readFormatHeader(charReader, recordHeader);

			tag = recordHeader[1];

			if (tag == 896)
			{
				charReader.seekTo(charReader.available() - 2);

				if (charReader.readUnsignedShort() == 1)
				{
					color = charReader.readUnsignedShort();

					pattern = charReader.readUnsignedShort();

					if (color == 0 && pattern == 0)
						clipPaths.add(new int[] { 3, 1 });
					else
						clipPaths.add(new int[] { color, pattern });

					found = true;

					if (charReader.readCount() != 0x00100000)
						charReader.seekTo(charReader.available() - 4);
				}
				else
				{
					clipPaths.add(ColorUtil.getColor(recordHeader[2]));

					charReader.skipBytes(4);

					found = true;
				}

			}
			else if (tag == 256)
			{
				charReader.seekTo(charReader.available() - 4);

				short type = charReader.readShort();

				short style = charReader.readShort();

				if (type == 3 && style == 1)
					clipPaths.add(null);
				else
					clipPaths.add(new int[] { type, style });

				found = true;
			}
			else if (tag == 384)
			{
				charReader.skipBytes(2);

				clipPaths.add(null);
			}
			else if (tag == 768)
			{
				charReader.seekTo(charReader.available() - 4);

				if (charReader.readUnsignedShort() == 1)
				{
					color = charReader.readUnsignedShort();

					pattern = charReader.readUnsignedShort();

					clipPaths.add(new int[] { color, pattern });

					found = true;
				}
				else
				{
					clipPaths.add(null);

					charReader.skipBytes(4);
				}
			}
			else if (tag == 640)
			{
				charReader.seekTo(charReader.available() - 4);

				if (charReader.readUnsignedShort() == 0xFFFF)
				{
					int alias = charReader.readUnsignedShort();

					if (alias == 1)
					{
						clipPaths.add(new int[] { 3, 1 });

						found = true;
					}
					else if (alias == 0)
					{
						clipPaths.add(null);

						found = true;
					}
				}
				else
				{
					charReader.skipBytes(2);

					if (charReader.readCount() != 0x00100000)
						charReader.seekTo(charReader.available() - 4);

					clipPaths.add(ColorUtil.getColor(recordHeader[2]));

					found = true;
				}

			}
			else if (tag == 512)
			{
				found = true;

				if (recordHeader[2] == 1)
					clipPaths.add(new int[] { 3, 1 });
				else
					clipPaths.add(Integer.valueOf(-3));

				charReader.seekTo(charReader.available() - 2);
			}
			else if (tag == 0)
			{
				clipPaths.add(null);

				charReader.seekTo(charReader.available() - 4);
			}
			else if (tag == 128)
			{
				if (recordHeader[2] == -1)
				{
					clipPaths.add(null);

					charReader.seekTo(charReader.available() - 2);
				}
				else
				{
					if (charReader.readShort() != 16)
						charReader.seekTo(charReader.available() - 4);

					clipPaths.add(ColorUtil.getColor(recordHeader[2]));
				}

				found = true;
			}

			charReader.skipBytes(8);
		}

		if (!found)
			clipPaths.clear();
	}

	/**
	 * 根据char run,生成Document下的ft_format,为下一步生成document的内容做铺垫
	 */
	private void applyCharRuns(int pid, int position, int length)
			throws IOException
	{
		while (length > -1)
		{
			if (pathStart == null)
				pathStart = new AttributeSet2();

			int cp = (int) charReader.readLong();

			int styleIndex = charReader.readUnsignedShort();

			int formatIndex = (int) charReader.readLong();

			if (styleIndex == 0xFFFF)
				styleIndex = 0;

			Paragraph copy;

			AttributeSet2 sprms;

			Paragraph p = findAttribute(1 + styleIndex);

			if (p != null)
			{
				copy = (Paragraph) p.clone();

				charStyle = new AttributeSet2(copy.getAttrs());

				if (copy.getKind() != 23)
					copy.setKind((byte) 23);
			}
			else
			{
				copy = new Paragraph(-1);

				copy.setText(new char[] {});

				charStyle = new AttributeSet2();
			}

			gradientInfo.setLevel(pathStart, 1 + styleIndex);

			if (styleIndex >= 0 && styleIndex < cellStyles.size())
			{
				sprms = (AttributeSet2) cellStyles.get(styleIndex);

				if (sprms != null)
				{
					short[] prms = sprms.getRawAttributes(container);

					Object[] arrays = splitStyleIds(prms);

					if (arrays[0] != null)
						SprmUtil.merge(pathStart, new AttributeSet2(
								(short[]) arrays[0]));
				}
			}

			applyCharProps(copy, formatIndex, styleIndex);

			for (int i = cursor; i < bounds.size(); i++)
			{
				styleIndex = bounds.get(i);

				if (styleIndex == position)
					cursor = i;
				else if (styleIndex == position + cp)
				{
					alignIndex = i;

					break;
				}
			}

			long base = baseOffset;

			int start;

			Object[] result;

			for (int i = cursor; i < alignIndex; i++)
			{
				start = bounds.get(i);

				result = null;

				FtRangeAttr r = (FtRangeAttr) TextEditUtil
						.insertStyledRange(container, pathStart,
								start + base,
								base + bounds.get(i + 1));

				document.setAt(defaultTextLib, 0, r);

				defaultTextLib++;
			}

			cursor = alignIndex;

			pathStart = null;

			length -= cp;

			position += cp;
		}
	}

	/**
	 * Splits the attributes into the paragraph keys ([0]) and the rest ([1]).
	 */
	private Object[] splitStyleIds(short[] prms)
	{
		Object[] result = new Object[2];

		if (prms == null)
			return result;

		short[] keys = null;

		short key;

		for (int i = 0, n = KeyCodes.PARA_KEYS.length; i < n; i++)
		{
			key = KeyCodes.PARA_KEYS[i];

			if (StyleUtil.hasKey(prms, key))
			{
				keys = StyleUtil
						.putAttr(keys, key, StyleUtil.getValue(prms, key));

				prms = StyleUtil.removeAttr(prms, key);
			}
		}

		result[0] = keys;

		result[1] = prms;

		return result;
	}

	private void applyCharProps(Paragraph para, int formatIndex,
			int styleIndex) throws IOException
	{
		if ((formatIndex & 0xff) != 0)
		{
			int charNumber = 0x10000;

			if ((formatIndex & 0x0f) != 0)
			{
				charNumber = charReader.readUnsignedShort();

				if (BitFlags.isSet(formatIndex, 0))
				{
					if ((charNumber & 1) == 1)
					{
						para.setKind((byte) 23);

						gradientInfo.setNoBullet(pathStart, false);
					}
					else
					{
						gradientInfo.setNoBullet(pathStart, true);
					}
				}

				if (!BitFlags.isSet(charNumber, 2))
				{
					if (charStyle == null)
						charStyle = new AttributeSet2();

					charStyle.removeAttribute(-303);

					charStyle.removeAttribute(-7);
				}
			}

			char[] chs = { 8226 };

			if (BitFlags.isSet(formatIndex, 7))
				chs[0] = (char) charReader.readUnsignedShort();

			if (BitFlags.isSet(formatIndex, 4))
			{
				short fid = charReader.readShort();

				String fontName;

				if (fid != -1 && fid < fontNames.size())
				{
					fontName = (String) fontNames.get(fid);

					if (charNumber != 0x10000
							&& !BitFlags.isSet(charNumber, 1))
						charStyle.removeAttribute(106);
					else
						FormatUtils.writeCharRun(chs[0], gradientInfo,
								fontName, charStyle);

					if (chs[0] == 8226
							&& ("Wingdings".equals(fontName)
									|| "Symbol".equals(fontName)
									|| "Marlett".equals(fontName)
									|| "Monotype Sorts".equals(fontName)
									|| "Wingdings 2".equals(fontName) || "Webdings"
									.equals(fontName)))
						gradientInfo.setFontName(charStyle, "Times New Roman");

				}
			}
			else if (BitFlags.isSet(formatIndex, 1))
			{
				if (!BitFlags.isSet(charNumber, 1))
				{
					charStyle.removeAttribute(106);

					charStyle.removeAttribute(108);
				}
			}

			if (para != null && BitFlags.isSet(formatIndex, 7))
				para.setText(chs);

			if (BitFlags.isSet(formatIndex, 6))
			{
				if (BitFlags.isSet(charNumber, 3)
						|| (charNumber == 0x10000 && para.getExtraInt() != -1))
				{
					para.setExtraInt(charReader.readShort());
				}
				else
				{
					charReader.skipBytes(2);
				}
			}

			if (charNumber != 0x10000 && !BitFlags.isSet(charNumber, 3))
				para.setExtraInt(100);

			if (BitFlags.isSet(formatIndex, 5))
			{
				if (BitFlags.isSet(charNumber, 2)
						|| (charNumber == 0x10000 && (SprmUtil.contains(charStyle,
								-303) || SprmUtil.contains(charStyle, -7))))
				{
					readColor(charReader);

					if (alignCode >= 0 && alignCode <= 7)
					{
						gradientInfo.setColorIndex(charStyle, alignCode);

						charStyle.removeAttribute(-303);
					}
					else
					{
						gradientInfo.setColor(charStyle, colorValue);

						charStyle.removeAttribute(-7);
					}
				}
				else
				{
					charReader.skipBytes(4);
				}
			}

			if (para != null)
			{
				if (para.getExtraInt() == -1)
					para.setExtraInt(100);

				addRunEntry(pathStart, para);
			}

		}
		else if (para != null && para.getListId() != -1
				&& !closedPath)
		{
			closedPath = true;
		}

		if (BitFlags.isSet(formatIndex, 11))
			gradientInfo.setAlignment(pathStart, charReader
					.readUnsignedShort());

		if (BitFlags.isSet(formatIndex, 12))
		{
			short num = charReader.readShort();

			if (num < 0)
			{
				int pos = Math.abs(num) / 8;

				if (pos > 0x017F)
					pos = 0x017F;

				gradientInfo.setLineSpacingRule(pathStart, 4);

				gradientInfo.setLineSpacing(pathStart, pos);

			}
			else if (num == 100)
				gradientInfo.setLineSpacingRule(pathStart, 0);
			else if (num == 150)
				gradientInfo.setLineSpacingRule(pathStart, 1);
			else if (num == 200)
				gradientInfo.setLineSpacingRule(pathStart, 2);
			else
			{
				gradientInfo.setLineSpacingRule(pathStart, 5);

				gradientInfo.setLineSpacing(pathStart, num / 100f);
			}
		}

		if (BitFlags.isSet(formatIndex, 13))
		{
			short num = charReader.readShort();

			if (num <= 0)
				gradientInfo.setSpaceBefore(pathStart, Math.abs(num) / 8f);
			else
				gradientInfo.setSpaceBeforeLines(pathStart, num / 100f);
		}

		if (BitFlags.isSet(formatIndex, 14))
		{
			float num = charReader.readShort();

			if (num <= 0)
				gradientInfo.setSpaceAfter(pathStart, Math.abs(num) / 8f);
			else
				gradientInfo.setSpaceAfterLines(pathStart, num / 100f);
		}

		if (BitFlags.isSet(formatIndex, 8))
			charReader.skipBytes(2);

		if (BitFlags.isSet(formatIndex, 10))
			charReader.skipBytes(2);

		if (BitFlags.isSet(formatIndex, 15))
			gradientInfo.setDefaultTabSize(pathStart, charReader
					.readUnsignedShort() / 8f);

		if (BitFlags.isSet(formatIndex, 20))
		{
			short num = charReader.readShort();

			if (num > 0)
				charReader.skipBytes(num * 4);
		}

		if (BitFlags.isSet(formatIndex, 16))
			gradientInfo.setFontAlignment(pathStart, FormatUtils
					.toFontAlign(charReader.readShort()));

		if (BitFlags.isSet(formatIndex, 17)
				|| BitFlags.isSet(formatIndex, 18)
				|| BitFlags.isSet(formatIndex, 19))
		{
			int num = charReader.readShort();

			if (BitFlags.isSet(formatIndex, 17))
				gradientInfo.setKinsoku(pathStart, BitFlags.isSet(
						num, 0));

			if (BitFlags.isSet(formatIndex, 18))
				gradientInfo
						.setWordWrap(pathStart, !BitFlags.isSet(num, 1));

			if (BitFlags.isSet(formatIndex, 19))
				gradientInfo.setOverflowPunctuation(pathStart, BitFlags.isSet(
						num, 2));
		}

		if (BitFlags.isSet(formatIndex, 21))
			gradientInfo.setDirection(pathStart, charReader.readShort());
	}

	private int addRunEntry(AttributeSet2 attrs,
			Paragraph src)
	{
		src.setLevelNumbers(new byte[9]);

		src.setTextAttrs(charStyle.getRawAttributes(null));

		src.setLowBits((byte) 2);

		ParagraphStub ps = new ParagraphStub();

		ps.setFlagBit6(true);

		ps.setListKind((byte) 4);

		int row = document.nextRow(52, 52);

		ps.setListId(++index);

		document.setAt(52, row, ps);

		document.setAt(53, row, src);

		gradientInfo.setListType(attrs, (byte) 0);

		gradientInfo.setListId(attrs, row);

		return row;
	}

	private Paragraph findAttribute(int model)
	{
		short[] arr = (short[]) document.getAt(50, model);

		int row = gradientInfo.getAttrValueOf(arr, -10);

		if (row == Integer.MIN_VALUE)
			return null;

		return (Paragraph) document.getAt(53, row);
	}

	private void applyParaRuns(int pid, int rpos, int length,
			int oldPos) throws IOException
	{
		while (length > -1 && charReader.available() < oldPos)
		{
			currentAttrs = new AttributeSet2();

			int rl = (int) charReader.readLong();

			// step back until a plausible run length is found
			while ((rl <= 0 || rl > length + 1)
					&& charReader.available() < oldPos)
			{
				charReader.seekTo(charReader.available() - 2);

				rl = (int) charReader.readLong();
			}

			if (charReader.available() >= oldPos)
				break;

			length -= rl;

			int ix = charReader.readCount();

			if (clipPaths != null && clipPaths.size() > 0)
			{
				int offset = (ix >>> 8) & 0xFF;

				if (offset == 0 && charPosition % 64 == 60)
					charPosition += 4;

				charPosition = (charPosition / 64) * 64 + (offset % 64);

				int pos = charPosition / 4;

				int size = clipPaths.size();

				if (size > 0 && pos < size)
				{
					Object clip = clipPaths.get(pos);

					if (size > 0 && pos < size)
					{
						int type = 0;

						if (clip != null)
						{
							if (clip instanceof Integer)
								type = 1;
							else if (clip instanceof int[])
								type = 2;
						}

						applyToShapes(clip, type, rpos, rpos + rl);
					}
				}
			}

			applyRunFlags(ix, oldPos, rpos, rl);

			for (int i = cursor; i < bounds.size() - 1; i++)
			{
				int start = bounds.get(i);

				int end = bounds.get(i + 1);

				if (start <= rpos)
					cursor = i;

				if (end >= rpos + rl)
				{
					alignIndex = i;

					break;
				}
			}

			int base;

			int start, end;

			base = rpos;

			for (int i = cursor; i <= alignIndex; i++)
			{
				start = bounds.get(i);

				end = bounds.get(i + 1);

				int bcp = baseIndex + i;

				if (cellStyles != null)
				{
					TextRun run = (TextRun) document.getAt(bcp, 0);

					if (run != null)
					{
						int shadeIndex = gradientInfo
								.getListLevel(run) - 1;

						if (shadeIndex >= 0 && shadeIndex < cellStyles.size())
						{
							AttributeSet2 set = (AttributeSet2) cellStyles
									.get(shadeIndex);

							if (set != null)
							{
								Object[] arrays = splitStyleIds(set
										.getRawAttributes(container));

								short[] prms = (short[]) arrays[1];

								AttributeSet2 copy = new AttributeSet2();

								if (prms != null)
								{
									SprmUtil.merge(copy, new AttributeSet2(
											prms));

									SprmUtil.merge(copy, currentAttrs);

									currentAttrs = copy;
								}
							}
						}
					}
				}

				TextRun r;

				Object[] nums = null;

				int num = document.nextRow(bcp, bcp);

				if (start <= base && end >= base + rl)
				{
					char chs[] = copyText(base, base + rl);

					r = TextEditUtil.createTextRun(container,
							currentAttrs, chs);
				}
				else
				{
					if (base < start)
						base = start;

					if (end > rpos + rl)
						end = rpos + rl;

					char chs[] = copyText(base, end);

					r = TextEditUtil.createTextRun(container,
							currentAttrs, chs);
				}

				document.setAt(bcp, num, r);
			}

			cursor = alignIndex;

			rpos += rl;
		}

		if (clipPaths != null && clipPaths.size() > 0)
			clipPaths.clear();
	}

	/**
	 * Copies the characters in [from, to) of the text buffer, limited to the
	 * part that lies inside the buffer.
	 */
	private char[] copyText(int from, int to)
	{
		int limit = textBuffer.length();

		if (from < 0)
			from = 0;

		if (to > limit)
			to = limit;

		if (to <= from)
			return new char[0];

		char[] chs = new char[to - from];

		textBuffer.getChars(from, to, chs, 0);

		return chs;
	}

	private void applyRunFlags(int ix, int oldPos,
			int charIndex, int length) throws IOException
	{
		String name;

		if ((ix & 0xFFFF) != 0 && charReader.available() + 2 <= oldPos)
		{
			short sx = charReader.readShort();

			if (BitFlags.isSet(ix, 0))
				gradientInfo.setBold(currentAttrs, BitFlags.isSet(
						sx, 0));

			if (BitFlags.isSet(ix, 1))
				gradientInfo.setItalic(currentAttrs, BitFlags.isSet(
						sx, 1));

			if (BitFlags.isSet(ix, 2))
				gradientInfo.setUnderline(currentAttrs,
						BitFlags.isSet(sx, 2) ? 2 : 0);

			if (BitFlags.isSet(ix, 4))
			{
				gradientInfo.setShadow(currentAttrs, BitFlags.isSet(sx, 4));

				if (BitFlags.isSet(sx, 4))
					applyBorder(gradientInfo, currentAttrs);

			}

			if (BitFlags.isSet(ix, 5) && BitFlags.isSet(sx, 5))
				gradientInfo.setFontHint(currentAttrs, 1);

			if (BitFlags.isSet(ix, 9))
				gradientInfo
						.setEmboss(currentAttrs, BitFlags.isSet(sx, 9));
		}

		int fontId = -1;

		if (BitFlags.isSet(ix, 16) && charReader.available() + 2 <= oldPos)
		{
			fontId = charReader.readUnsignedShort();

			if (fontId != -1 && fontId < fontNames.size())
			{
				name = (String) fontNames.get(fontId);

				gradientInfo.setFontName(currentAttrs, name);
			}
		}

		fontId = -1;

		if (BitFlags.isSet(ix, 21) && charReader.available() + 2 <= oldPos)
		{
			fontId = charReader.readUnsignedShort();

			if (fontId != -1 && fontId < fontNames.size())
			{
				name = (String) fontNames.get(fontId);

				if (FormatUtils.isEastAsianFont(name)
						&& !"Lucida Sans".equals(name))
					gradientInfo.setAsianFontName(currentAttrs, name);

				if (!SprmUtil.contains(currentAttrs, 106)
						&& textBuffer != null
						&& charIndex < textBuffer.length()
						&& !FontUtils.isLatinChar(textBuffer
								.charAt(charIndex)))
					gradientInfo.setFlag58(currentAttrs, false);
			}
		}

		if (BitFlags.isSet(ix, 22) && charReader.available() + 2 <= oldPos)
		{
			fontId = charReader.readShort();

			if (fontId != -1 && fontId < fontNames.size())
			{
				name = (String) fontNames.get(fontId);

				if (name != null && FormatUtils.isLatinFont(name))
					gradientInfo.setAnsiFont(currentAttrs, name);
			}
		}

		fontId = -1;

		if (BitFlags.isSet(ix, 23) && charReader.available() + 2 <= oldPos)
		{
			fontId = charReader.readShort();

			if (fontId != -1 && fontId < fontNames.size())
				gradientInfo.setSymbolFontName(currentAttrs, (String) fontNames
						.get(fontId));
		}

		if (BitFlags.isSet(ix, 17) && charReader.available() + 2 <= oldPos)
		{
			int size = charReader.readUnsignedShort();

			if (size <= 0)
				size = 1;

			if (size > 1638)
				size = 1638;

			gradientInfo.setFontSize(currentAttrs, size);

			gradientInfo.setFontSizeCs(currentAttrs, size);
		}

		if (BitFlags.isSet(ix, 18) && charReader.available() + 4 <= oldPos)
		{
			readColor(charReader);

			if (alignCode >= 0 && alignCode <= 7)
				gradientInfo.setColorIndex(currentAttrs, alignCode);
			else
			{
				gradientInfo.setColor(currentAttrs, colorValue);

				gradientInfo.setColorIndex(currentAttrs, -1);
			}
		}

		if (BitFlags.isSet(ix, 19) && charReader.available() + 2 <= oldPos)
		{
			short sx = charReader.readShort();

			if (sx < 0)
				gradientInfo.setAttr297(currentAttrs, 2);
			else if (sx > 0)
				gradientInfo.setAttr297(currentAttrs, 1);
		}

		if (charReader.available() > oldPos)
			charReader.seekTo(oldPos);

	}

	private void applyBorder(AttrStyleManager style,
			AttributeSet2 attrs)
	{
		StyleAttributes sa = new StyleAttributes();

		Object[] bs = IconStyles.getPreset(-1);

		Color lc = (Color) bs[1];

		float[] wa = (float[]) bs[2];

		int ia = ((Integer) bs[0]).intValue();

		sa.setShadowType(ia);

		sa.setShadowVisible(true);

		sa.setShadowColor(lc);

		if (wa != null)
		{
			sa.setShadowMode((int) wa[0]);

			sa.setOffsetX(wa[1]);

			sa.setOffsetY(wa[2]);

			sa.setScaleX(wa[3]);

			sa.setScaleY(wa[4]);

			sa.setSkewX(wa[5]);

			sa.setSkewY(wa[6]);

			sa.setOriginX(wa[7]);

			sa.setOriginY(wa[8]);
		}

		sa.setOpacity(100f);

		FormatUtil.setShadowAttrs(style, attrs, sa);
	}

	/**
	 * Reads a color: a scheme index (0..7) into alignCode, otherwise an RGB
	 * value into colorValue.
	 */
	private void readColor(DataStream r) throws IOException
	{
		alignCode = -1;

		r.skipBytes(3);

		byte by = r.readByte();

		if (by >= 0 && by <= 7)
			alignCode = by;
		else
		{
			if (by == -1)
				alignCode = -3;

			r.seekTo(r.available() - 4);

			int red = r.readInt();

			int green = r.readInt();

			int blue = r.readInt();

			r.skipBytes(1);

			colorValue = ColorUtil.getColor(red, green, blue);
		}
	}
}
