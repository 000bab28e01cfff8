/*
 * Decodes a device-independent bitmap into an array of packed ARGB ints, normally in top-down row
 * order. The bitmap starts at the reader's position when the decoder is built. A header pass fills
 * width, height, bit count, compression, palette use and pixel-data offset: readHeader does this,
 * or decode does it through readInfoHeader. decodePixels or decodeWithRop then seeks to the
 * palette and pixel data and dispatches on bit count. Every seek is relative to baseOffset, so a
 * header pass must run first and the reader must stay where it left off. RLE8 data goes to ImageIO
 * instead, and the result is kept in the image field.
 */
package emo.commonkit.image.plugin.wmf;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class DibDecoder {
    private WmfReader stream;

    private int width;

    private int height;

    private int bitCount;

    private int compression;

    /**
     * Byte count of the pixel data, given to the first constructor or computed by readHeader; the
     * 1-, 4-, 8- and 32-bit decoders size their buffers from it, while the 16- and 24-bit decoders
     * recompute it from width and height.
     */
    private int imageSize;

    private int colorsUsed;

    /**
     * Reader position when the decoder was created; the header, the palette (at +40) and the pixel
     * data (at +dataOffset) are all found relative to it.
     */
    private int baseOffset;

    /**
     * Offset of the pixel data from baseOffset; zero makes decode return without reading anything.
     */
    private int dataOffset;

    /**
     * First palette entry of a 1-bit bitmap with alpha forced opaque, set only by decode.
     */
    private int bgColor;

    private boolean compressed = false;

    /**
     * Raster-operation code tested by decodePixels; -1 matches none of its codes, so no pixel is
     * made transparent.
     */
    private int ropCode = -1;

    /**
     * Set only by the RLE8 branch of decode8Bit, which returns null pixels and leaves its result
     * here.
     */
    public BufferedImage image = null;

    /**
     * Set to 1 by decode, even when it returns before reading the header.
     */
    public int decoded = 0;

    /**
     * For callers that already know where the pixel data starts and how many bytes it holds; the
     * reader must sit on the bitmap header, since that position becomes baseOffset.
     */
    public DibDecoder(WmfReader stream, int dataOffset, int dataSize) {
        this.stream = stream;
        this.dataOffset = dataOffset;
        this.imageSize = dataSize;
        baseOffset = this.stream.position();
    }

    /**
     * dataOffset stays 0 here, so readHeader must run before decoding; otherwise decode returns
     * without reading.
     */
    public DibDecoder(WmfReader stream) {
        this.stream = stream;
        baseOffset = this.stream.position();
    }

    /**
     * Reads a 40-byte info header at the reader's position and derives imageSize and dataOffset;
     * recSize is the byte length of the whole bitmap and is used only for compressed data.
     */
    public void readHeader(int recSize) throws IOException {
        // header
        dataOffset = stream.readInt();
        width = stream.readInt();
        height = stream.readInt();
        int nPlanes = stream.readUnsignedShort();
        bitCount = stream.readUnsignedShort();

        compression = stream.readInt();
        // Skips the image size and the two resolution fields.
        stream.readInt();
        stream.readInt();
        stream.readInt();

        colorsUsed = stream.readInt();
        stream.readInt();

        // Lands at the end of the 40-byte header, where the palette follows, whatever size field
        // was read above.
        stream.seek(baseOffset + 40);
        int paletteSize = computePaletteSize(bitCount, colorsUsed);

        // Uncompressed rows are padded to 32 bits: width 10, one plane, 24 bits gives (240 + 31) &
        // ~31 = 256 bits = 32 bytes per row, so 5 rows give 160 bytes.
        if (compression == 0 || compression == 3 || compression == 8) {
            imageSize = (width * nPlanes * bitCount + 31 & ~31) / 8 * Math.abs(height);
        } else {
            // Compressed data has no fixed row size, so it takes whatever remains of the record
            // after the 40-byte header and palette.
            imageSize = recSize - paletteSize - 40;
        }

        dataOffset += paletteSize;
    }

    /**
     * Returns the colour-table size in bytes, 4 per entry: colUse entries when given, otherwise
     * 2^bitCount entries for 1-, 4- and 8-bit images, and 0 for other bit counts. E.g. 8 bits with
     * colUse 0 gives 1 << 10 = 1024; 1 bit with colUse 16 is clamped to 2 entries, 8 bytes.
     */
    private int computePaletteSize(int bitCount, int colUse) {
        int paletteSize = 0;

        if (bitCount == 1 && colUse > 2) {
            colUse = 2;
        }

        if (bitCount == 1 || bitCount == 4 || bitCount == 8) {
            if (colUse >= 1) {
                paletteSize = colUse * 4;
            } else {
                paletteSize = 1 << bitCount + 2; // 2^(bitCount + 2)
            }
        }
        return paletteSize;
    }

    /**
     * Header pass for the first constructor: reads the header fields at the reader's current
     * position, which must be baseOffset.
     */
    public void decode() throws IOException {
        decoded = 1;
        if (dataOffset == 0) {
            return;
        }

        readInfoHeader(); // read information header of this bitmap
    }

    /**
     * ropCode stays set afterwards, so later decodePixels calls apply the same transparency rule.
     */
    public int[] decodeWithRop(int rop) throws IOException {
        ropCode = rop;
        return decodePixels();
    }

    /**
     * Unsupported bit counts, RLE4 data and RLE8 data (whose result goes to image) give null,
     * which is returned unchanged.
     */
    public int[] decodePixels() throws IOException {
        int[] data = null;
        switch (bitCount) {
            case 1:
                data = decode1Bit();
                break;
            case 4:
                data = decode4Bit();
                break;
            case 8:
                data = decode8Bit();
                break;
            case 16:
                data = decode16Bit();
                break;
            case 24:
                data = decode24Bit();
                break;
            case 32:
                data = decode32Bit();
                break;
        }

        if (data == null || data.length == 0) {
            return data;
        }

        int backColor = data[0];
        // True for 1-bit images whose header declares more than two colours; only the SRCPAINT
        // branch uses it.
        boolean is1Bit_16ColorPalette = bitCount == 1 && colorsUsed > 2;

        // MERGEPAINT or SRCAND
        if (ropCode == 12255782 || ropCode == 8913094) {
            // Opaque white (-1, all bits set) loses its alpha through AND with 0x00FFFFFF; under
            // these two operations a white source leaves the destination bits unchanged.
            int len = data.length;
            for (int i = 0; i < len; ++i) {
                if (data[i] == -1) {
                    data[i] &= 16777215; // to transparent
                }
            }
        } else if (ropCode == 15597702) { // SRCPAINT
            // Opaque black (0xFF000000) leaves destination bits unchanged under OR, so it loses
            // its alpha; 1-bit images declaring more than two colours also lose opaque white.
            int len = data.length;
            for (int i = 0; i < len; ++i) {
                if (data[i] == -16777216) { // black -> transparent
                    data[i] &= 16777215;
                } else if (is1Bit_16ColorPalette && data[i] == -1) { // white -> transparent
                    data[i] &= 16777215;
                }
            }
        } else if (ropCode == 6684742) { // SRCINVERT
            // Black is the XOR identity, so opaque black pixels become transparent; any other
            // ropCode, including -1, leaves the array untouched.
            int len = data.length;
            for (int i = 0; i < len; ++i) {
                if (data[i] == -16777216) {
                    data[i] &= 16777215; // to transparent
                }
            }
        }
        return data;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Reads the header fields, then seeks to baseOffset plus the header size, so the reader sits
     * just past the header, where decode16Bit reads its colour masks.
     */
    private void readInfoHeader() throws IOException {
        int infoHeaderSize = stream.readInt();

        width = stream.readInt(); // pixels
        height = stream.readInt(); // pixels

        // Skips the plane count.
        stream.skip(2);
        bitCount = stream.readUnsignedShort();

        compression = stream.readInt();
        // Skips the image size and the two resolution fields.
        stream.skip(12);

        colorsUsed = stream.readInt();
        if (bitCount == 1) // 1-bit bitmaps: keep the first palette entry as background color
        {
            stream.seek(baseOffset + 40); // sizeof(BITMAPINFOHEADER) == 40
            bgColor = stream.readInt() | 0xff000000;
        }

        stream.seek(baseOffset + infoHeaderSize);
    }

    /**
     * Counts the trailing zero bits of a channel mask, e.g. 0x7C00 gives 10; a zero mask returns 0
     * instead of looping forever.
     */
    private static int maskShift(int mask) {
        if (mask == 0) {
            return 0;
        }

        int shift = 0;
        while ((mask & 1) == 0) {
            mask >>= 1;
            shift++;
        }
        return shift;
    }

    /**
     * Returns 8 minus the number of contiguous set bits above the trailing zeros, which is the
     * left shift that widens a channel to 8 bits. A 5-bit mask such as 0xF800 gives 3, the 6-bit
     * mask 0x07E0 gives 2, and zero gives 0.
     */
    private static int maskWidth(int mask) {
        if (mask == 0) {
            return 0;
        }

        while ((mask & 1) == 0) {
            mask >>= 1;
        }

        int len = 0;
        while ((mask & 1) == 1) {
            mask >>= 1;
            ++len;
        }
        return 8 - len;
    }

    /**
     * Narrows a size computed as a long to an int, throwing IOException when it is negative or
     * above Integer.MAX_VALUE; callers multiply as long first, so 70000 × 70000 is rejected
     * instead of wrapping.
     */
    private static int checkedSize(long size) throws IOException {
        if (size < 0 || size > Integer.MAX_VALUE) {
            throw new IOException("Invalid bitmap size: " + size);
        }
        return (int) size;
    }

    /**
     * Moves the first actualRowSize entries of each rowSize-wide row together, in place, dropping
     * the row padding; this works because the destination index never passes the source index.
     * E.g. rowSize 32, actualRowSize 10 moves row 1 from 32..41 to 10..19. Entries past height ×
     * actualRowSize keep stale values, and the same array is returned.
     */
    private byte[] compactRows(byte[] pixels, int rowSize, int actualRowSize, int height) {
        int dstIndex = 0;
        for (int y = 0; y < height; ++y) {
            int offset = rowSize * y;
            for (int x = offset, end = offset + actualRowSize; x < end; ++x) {
                pixels[dstIndex] = pixels[x];
                ++dstIndex;
            }
        }
        return pixels;
    }

    /**
     * Swaps row i with row height − 1 − i in place, turning bottom-up rows top-down; the middle
     * row of an odd height stays put. Rows are counted back from pixels.length, so the array must
     * hold exactly width × height entries, as callers check. E.g. width 2, height 3 swaps entries
     * 4..5 with 0..1.
     */
    private int[] flipRows(int[] pixels, int width, int height) {
        int lines = height / 2;
        int top = 0;
        int length = pixels.length;
        for (int i = 0; i < lines; i++) {
            int end = length - width * i;
            for (int j = length - width * (i + 1); j < end; j++) {
                int pivot = pixels[j];
                pixels[j] = pixels[top];
                pixels[top] = pivot;
                top++;
            }
        }
        return pixels;
    }

    private int[] decode1Bit() throws IOException {
        byte packetData;
        // Reads palette entries 0 and 1 right after a 40-byte header with alpha forced opaque; 0
        // bits become fgColor and 1 bits become pushColor.
        stream.seek(baseOffset + 40);
        int fgColor = stream.readInt() | 0xff000000; // BITMAPINFO.bmiColors[0]
        int pushColor = stream.readInt() | 0xff000000; // BITMAPINFO.bmiColors[1]
        stream.seek(baseOffset + dataOffset);
        // Each byte expands to eight 0/1 entries, most significant bit first, so the buffer holds
        // 8 × imageSize entries.
        byte[] tempPixels = new byte[checkedSize(8L * imageSize)];

        int k = 0;
        for (int i = 0; i < imageSize; ++i) {
            packetData = stream.readByte();

            tempPixels[k + 0] = (byte) ((packetData & 0x80) >> 7);
            tempPixels[k + 1] = (byte) ((packetData & 0x40) >> 6);
            tempPixels[k + 2] = (byte) ((packetData & 0x20) >> 5);
            tempPixels[k + 3] = (byte) ((packetData & 0x10) >> 4);
            tempPixels[k + 4] = (byte) ((packetData & 0x08) >> 3);
            tempPixels[k + 5] = (byte) ((packetData & 0x04) >> 2);
            tempPixels[k + 6] = (byte) ((packetData & 0x02) >> 1);
            tempPixels[k + 7] = (byte) ((packetData & 0x01) >> 0);
            k += 8;
        }

        // When the expanded buffer holds 1024 to 1088 entries, its first length − 1024 entries are
        // overwritten with entry 512; e.g. 1040 entries set entries 0..15.
        if (tempPixels.length >= 1024 && tempPixels.length <= 1024 + 64) {
            int offset = tempPixels.length - 1024;
            int fixed = tempPixels[512];
            for (int i = 0; i < offset; ++i) {
                tempPixels[i] = (byte) fixed;
            }
        }

        if (height == 0) {
            throw new IOException("Invalid bitmap height: " + height);
        }
        // Padded row length in pixels. E.g. width 10, height 4 and imageSize 16 give 32, so each
        // row is compacted to its first 10 entries; a negative height gives a negative value and
        // no compaction.
        int actualRowSize = 8 * imageSize / height;
        if (width < actualRowSize) {
            tempPixels = compactRows(tempPixels, actualRowSize, width, height);
        }

        // With a positive width, a negative height makes this product negative, so checkedSize
        // throws and top-down data fails here.
        int pixelCount = checkedSize((long) width * height);
        if (pixelCount > tempPixels.length) {
            throw new IOException("Invalid bitmap size: " + pixelCount);
        }
        int[] pixels = new int[pixelCount];
        for (int i = 0; i < pixelCount; ++i) {
            if (tempPixels[i] == 0) {
                pixels[i] = fgColor;
            } else if (tempPixels[i] == 1) {
                pixels[i] = pushColor;
            }
        }

        if (height > 0 && pixels.length == pixelCount) // 颠倒y
        {
            pixels = flipRows(pixels, width, height);
        }
        tempPixels = null;
        return pixels;
    }

    private int[] decode4Bit() throws IOException {
        if (compression == 2) { // RLE4
            return null;
        }

        int i;
        int x;

        // Reads at most 16 palette entries into a 64-byte table; entries not read stay zero, so
        // indices past colorsUsed map to opaque black.
        int numColors = 16;
        int colorsSize = numColors * 4;
        if (colorsUsed > 0) {
            numColors = Math.min(colorsUsed, 16);
            colorsSize = numColors * 4;
        }

        byte[] colors = new byte[16 * 4];
        stream.seek(baseOffset + 40);
        stream.readFully(colors, 0, colorsSize);
        stream.seek(baseOffset + dataOffset);

        // Two pixels per byte, high nibble first, so imageSize bytes yield 2 × imageSize entries.
        byte[] tempPixels = new byte[checkedSize(imageSize * 2L)];
        for (i = 0; i < tempPixels.length; i += 2) // Convert the 4 bit pixels
        {
            x = stream.readByte();
            tempPixels[i] = (byte) ((x & 0xF0) >>> 4);
            tempPixels[i + 1] = (byte) (x & 0x0F);
        }

        int temp;
        if (height == 0) {
            throw new IOException("Invalid bitmap height: " + height);
        }
        int actualRowSize = tempPixels.length / height;
        if (width < actualRowSize) {
            tempPixels = compactRows(tempPixels, actualRowSize, width, height);
        }

        int pixelCount = checkedSize((long) width * height);
        if (pixelCount > tempPixels.length) {
            throw new IOException("Invalid bitmap size: " + pixelCount);
        }
        int[] pixels = new int[pixelCount];
        for (i = 0; i < pixelCount; ++i) {
            temp = (tempPixels[i] & 0xFF) * 4;
            // Palette entries are stored blue, green, red, reserved, and are packed here as opaque
            // ARGB.
            pixels[i] = (0xff000000 | (colors[temp + 2] & 0xff) << 16 | (colors[temp + 1] & 0xff) << 8 | (colors[temp] & 0xff));
        }

        if (height > 0 && pixels.length == pixelCount) // 颠倒y
        {
            pixels = flipRows(pixels, width, height);
        }
        tempPixels = null;
        colors = null;
        return pixels;
    }

    /**
     * Writes value as four little-endian bytes, the byte order BMP headers use.
     */
    private void writeIntLE(byte[] buf, int offset, int value) {
        buf[offset++] = (byte) ((value >>> 0) & 0xFF);
        buf[offset++] = (byte) ((value >>> 8) & 0xFF);
        buf[offset++] = (byte) ((value >>> 16) & 0xFF);
        buf[offset++] = (byte) ((value >>> 24) & 0xFF);
    }

    private int[] decode8Bit() throws IOException {
        int i;

        // RLE8 data is not expanded here. The info header, colour table and compressed data are
        // copied as one block behind a 14-byte BMP file header and read with ImageIO into image,
        // and null is returned.
        if (compression == 1) { //for RLE8
            // Starts at baseOffset because the header itself goes into the assembled file.
            stream.seek(baseOffset);
            int size = 14;
            int infoheadersize = 40;

            // At least 256 colour entries are counted, so the block that is read assumes a table
            // of at least that size.
            int numColors = colorsUsed == 0 ? 256 : Math.max(256, colorsUsed);
            int sizecolormap = checkedSize(numColors * 4L);

            //get rle8 data
            int totalSize = checkedSize((long) infoheadersize + sizecolormap + checkedSize(imageSize));
            byte[] buf = new byte[totalSize];
            stream.readFully(buf, 0, totalSize);

            byte[] bmp_file = new byte[checkedSize((long) totalSize + size)];
            //write bmp file header
            bmp_file[0] = (byte) 0x42;
            bmp_file[1] = (byte) 0x4d;
            writeIntLE(bmp_file, 0x2, totalSize + size); //file size
            writeIntLE(bmp_file, 0x6, 0); //reserved
            writeIntLE(bmp_file, 0xA, infoheadersize + size + sizecolormap); //offset
            //write bmp data
            System.arraycopy(buf, 0, bmp_file, size, totalSize);
            //generate bmp image
            image = ImageIO.read(new ByteArrayInputStream(bmp_file));
            return null;
        }

        // Same palette handling as decode4Bit but with up to 256 entries; each byte indexes one
        // entry.
        int numColors = 256;
        int colorsSize = numColors * 4;
        if (colorsUsed > 0) {
            numColors = Math.min(colorsUsed, 256);
            colorsSize = numColors * 4;
        }

        byte[] colors = new byte[256 * 4];
        stream.seek(baseOffset + 40);
        stream.readFully(colors, 0, colorsSize);

        stream.seek(baseOffset + dataOffset);
        byte[] tempPixels = new byte[checkedSize(imageSize)];
        stream.readFully(tempPixels, 0, imageSize);

        int temp;
        if (height == 0) {
            throw new IOException("Invalid bitmap height: " + height);
        }
        int actualRowSize = tempPixels.length / height;
        if (width < actualRowSize) {
            tempPixels = compactRows(tempPixels, actualRowSize, width, height);
        }

        int pixelCount = checkedSize((long) width * height);
        if (pixelCount > tempPixels.length) {
            throw new IOException("Invalid bitmap size: " + pixelCount);
        }
        int[] pixels = new int[pixelCount];
        for (i = 0; i < pixelCount; ++i) {
            temp = (tempPixels[i] & 0xFF) * 4;
            pixels[i] = (0xff000000 | (colors[temp + 2] & 0xff) << 16 | (colors[temp + 1] & 0xff) << 8 | (colors[temp] & 0xff));
        }

        if (height > 0 && pixels.length == pixelCount) // 颠倒y
        {
            pixels = flipRows(pixels, width, height);
        }
        tempPixels = null;
        colors = null;
        return pixels;
    }

    private int[] decode16Bit() throws IOException {
        int[] pixels;
        int r, g, b;
        // The masks are read at the reader's current position, just past the header after
        // readInfoHeader; they are read even for compression 0, where they go unused.
        int redMask = stream.readInt();
        int greenMask = stream.readInt();
        int blueMask = stream.readInt();
        stream.seek(baseOffset + dataOffset);

        int w = width;
        int h = height;
        if (w < 0 || h < 0) {
            throw new IOException("Invalid bitmap dimensions: " + w + "x" + h);
        }

        int bytesPerPixel = 2;
        // Rows are padded to 4 bytes: width 3 gives 6 bytes, so 2 padding bytes.
        int padding = (bytesPerPixel * w) % 4;

        if (padding != 0) {
            padding = 4 - padding;
        }

        pixels = new int[checkedSize((long) h * w)];

        int pos, p1;

        int size = checkedSize(((long) w * bytesPerPixel + padding) * h);

        byte[] tmpPixel = new byte[size];
        stream.readFully(tmpPixel, 0, tmpPixel.length);

        p1 = 0;
        pos = 0;

        // Each channel is masked, shifted down by the mask's trailing zeros and up by maskWidth,
        // then kept to 8 bits; with green mask 0x07E0 (shift 5, width 2), a field value of 63
        // becomes 252.
        if (compression == 3) { // BI_BITFIELDS
            int redShift = maskShift(redMask);
            int greenShift = maskShift(greenMask);
            int blueShift = maskShift(blueMask);

            int redLen = maskWidth(redMask);
            int greenLen = maskWidth(greenMask);
            int blueLen = maskWidth(blueMask);

            for (int i = 0; i < h; i++) {
                for (int j = 0; j < w; j++) {
                    // Each pixel is a little-endian 16-bit word.
                    int p2 = (tmpPixel[p1] & 0xff) | (tmpPixel[p1 + 1] & 0xff) << 8;
                    r = ((redMask & p2) >> redShift) << redLen & 0xFF;
                    g = ((greenMask & p2) >> greenShift) << greenLen & 0xFF;
                    b = ((blueMask & p2) >> blueShift) << blueLen & 0xff;

                    pixels[pos++] = 0xff000000 | (r << 16) | (g << 8) | (b);
                    p1 += 2;
                }
                p1 += padding;
            }
        } else if (compression == 0) { // BI_RGB, 5-5-5
            for (int i = 0; i < h; i++) {
                for (int j = 0; j < w; j++) {
                    int p2 = (tmpPixel[p1] & 0xff) | (tmpPixel[p1 + 1] & 0xff) << 8;

                    r = ((p2 & 0x7C00) >> 10) << 3 & 0xff;
                    g = ((p2 & 0x03E0) >> 5) << 3 & 0xff;
                    b = ((p2 & 0x001F) >> 0) << 3 & 0xff;
                    pixels[pos++] = 0xff000000 | (r << 16) | (g << 8) | (b);
                    p1 += 2;
                }
                p1 += padding;
            }
        }

        if (h > 0 && pixels.length == w * h) // 颠倒y
        {
            pixels = flipRows(pixels, width, h);
        }
        tmpPixel = null;
        return pixels;
    }

    private int[] decode24Bit() throws IOException {
        // imageSize is not used; the byte count is recomputed from width, height and row padding.
        stream.seek(baseOffset + dataOffset);

        int[] pixels = null;

        int bytesPerPixel = 3;
        int pad = (bytesPerPixel * width) % 4;
        if (pad != 0) {
            pad = 4 - pad;
        }

        boolean isFlip = false;
        // A negative height marks top-down rows; the height field itself is made positive, so
        // getHeight reports the absolute value afterwards.
        if (height < 0) {
            height = Math.abs(height);
            isFlip = true;
        }
        if (width < 0 || height < 0) {
            throw new IOException("Invalid bitmap dimensions: " + width + "x" + height);
        }
        pixels = new int[checkedSize((long) height * width)];

        int size = checkedSize((long) height * ((long) bytesPerPixel * width + pad)); // rows are padded to a multiple of 4
        byte[] tmpPixel = new byte[size];
        stream.readFully(tmpPixel, 0, tmpPixel.length);

        int k = 0, w_n, pos;
        // Top-down data: stored row n goes to output row n, since i starts at height − 1.
        if (isFlip) {
            for (int i = height - 1; i >= 0; --i) {
                w_n = width * (height - i - 1);
                for (int j = 0; j < width; ++j) {
                    // Bytes are stored blue, green, red.
                    pixels[w_n + j] = 0xff000000 | ((tmpPixel[k + 2] & 0xff) << 16) | ((tmpPixel[k + 1] & 0xff) << 8) | (tmpPixel[k + 0] & 0xff);
                    k += 3;
                }
                k += pad;
            }
        } else {
            // Bottom-up data: stored row i goes to output row height − 1 − i, so the result is
            // top-down without flipRows.
            for (int i = 0; i < height; ++i) {
                w_n = width * (height - i - 1);
                for (int j = 0; j < width; ++j) {
                    pixels[w_n + j] = 0xff000000 | ((tmpPixel[k + 2] & 0xff) << 16) | ((tmpPixel[k + 1] & 0xff) << 8) | (tmpPixel[k + 0] & 0xff);
                    k += 3;
                }
                k += pad;
            }
        }
        tmpPixel = null;
        return pixels;
    }

    private int[] decode32Bit() throws IOException {
        stream.seek(baseOffset + dataOffset);
        int[] pixels;
        int r, g, b;
        int iAlpha = 0;

        // The pixel count is imageSize / 4 and leftover bytes are ignored; width and height play
        // no part in decoding.
        byte[] tmpPixel = new byte[checkedSize(imageSize)];
        stream.readFully(tmpPixel, 0, tmpPixel.length);

        pixels = new int[imageSize / 4];

        int k = 0;
        int p1 = 0;
        while (k + 4 <= imageSize) {
            r = tmpPixel[k + 2];
            g = tmpPixel[k + 1];
            b = tmpPixel[k + 0];
            // The fourth byte is sign-extended, but the shift left by 24 drops the extra bits,
            // e.g. byte −1 gives alpha 0xFF.
            int alpha = Integer.valueOf(tmpPixel[k + 3]);
            if (alpha == 0) {
                iAlpha++;
            }
            pixels[p1++] = alpha << 24 | (r & 0xff) << 16 | (g & 0xff) << 8 | (b & 0xff);
            k += 4;
        }
        // no alpha at all: treat every pixel as opaque
        if (iAlpha == imageSize / 4) {
            // Rebuilds the same pixels from the buffer with alpha 0xFF; when imageSize is below 4
            // both counts are zero and this loop never runs.
            for (k = p1 = 0; k + 4 <= imageSize; k += 4) {
                r = tmpPixel[k + 2];
                g = tmpPixel[k + 1];
                b = tmpPixel[k + 0];
                pixels[p1++] = 0xff000000 | (r & 0xff) << 16 | (g & 0xff) << 8 | (b & 0xff);
            }
        }

        if (height > 0 && pixels.length == width * height) // 颠倒y
        {
            pixels = flipRows(pixels, width, height);
        }
        tmpPixel = null;
        return pixels;
    }

    public int getBitCount() {
        return bitCount;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getCompression() {
        return compression;
    }

    public BufferedImage getImage() {
        return image;
    }
}
