/*
 * Serializes a PaintState's paragraph table, pictures and text body into a DataStream as a chain
 * of size-prefixed records, driven by a mode byte given to each write call. write fixes the order:
 * paragraph properties, then either picture entries (mode 1) or the plain shape list, then the
 * text body through ShapeWriter, a color table only in mode 2, and a closing block of default
 * flags. Several records are opened by ObjectLayouter.writeAnchorIndices and patched in place once
 * their body is written: the byte count past the first 8 bytes is stored at the record start plus
 * 4. The picture and shape list writers empty the PaintState's blip list, so repeating write emits
 * no pictures.
 */
package app.drawing.reader;

import game.commonkit.DocumentFileKit;
import game.commonkit.TemplateHelper;
import emo.doors.DoorData;

import app.core.io.DataStream;
import app.office.color.BitFlags;
import app.imagecache.DocumentModel;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;

public class HeaderWriter {
    private DataStream buffer;
    private PaintState textBoxes;
    /**
     * Set at the start of each write call and read by the private writers to pick layouts and
     * constants.
     */
    private byte mode;
    /**
     * Null when built with the two-argument constructor; writeColorTable reads it, so mode 2 needs
     * the three-argument form.
     */
    private DocumentModel colorScheme;

    public HeaderWriter(DataStream out, PaintState pw) {
        this.buffer = out;
        this.textBoxes = pw;
    }

    public HeaderWriter(DataStream out, PaintState pw, DocumentModel po) {
        this(out, pw);
        this.colorScheme = po;
    }

    public void write(byte mode, DoorData o) throws IOException {
        this.mode = mode;
        writeTextProperties();

        if (this.mode == 1) {
            writePictureBullets();
        } else {
            writeShapeList();
        }

        writeTextBody(o);

        if (this.mode == 2) {
            writeColorTable();
        }

        writeDefaultTextFlags();
    }

    private void writeTextProperties() throws IOException {
        // available() serves as the current write position; the record length is patched relative
        // to this start at the end.
        int startPos = buffer.available();

        ObjectLayouter.writeAnchorIndices(61446, 0, 0, buffer);

        int paragraphCount = textBoxes.getParagraphTable().getCount();
        buffer.writeLengthPrefix(nextRecordStart());

        // Remembers where the entry count goes so mode 1 can overwrite it after splitting long
        // paragraphs.
        int unitsPos = buffer.available();
        buffer.writeLengthPrefix(paragraphCount + 1);

        buffer.writeLengthPrefix(totalCharCount());
        buffer.writeLengthPrefix(paragraphCount);

        // Paragraphs longer than 1024 add one extra index entry per split. Example: lengths 3000
        // and 10 write 1, 1024, 1, 1024, 1, 952, then 2, 10, and remainderDigits grows from 3 to
        // 5.
        if (mode == 1) {
            int totalUnits = 0;
            int remainderDigits = paragraphCount + 1;

            for (int i = 0; i < paragraphCount; i++) {
                buffer.writeLengthPrefix(i + 1);
                int length = textBoxes.getParagraphTable().getLength(i);

                // 超过 1024 的段落按 1024 分块写出
                if (length > 1024) {
                    while (length > 1024) {
                        buffer.writeLengthPrefix(1024);
                        length -= 1024;
                        buffer.writeLengthPrefix(i + 1);
                        remainderDigits++;
                    }
                    buffer.writeLengthPrefix(length);
                } else {
                    buffer.writeLengthPrefix(length);
                }
            }

            // Seeks back only when splitting added entries, and restores the write position so
            // later data follows on.
            if (remainderDigits != paragraphCount + 1) {
                int savedPos = buffer.available();
                buffer.seekTo(unitsPos);
                buffer.writeLengthPrefix(remainderDigits);
                buffer.seekTo(savedPos);
            }
        } else {
            for (int i = 0; i < paragraphCount; i++) {
                buffer.writeLengthPrefix(i + 1);
                buffer.writeLengthPrefix(textBoxes.getParagraphTable().getLength(i));
            }
        }

        // Example: a record spanning 40 bytes gets 32 written at its start plus 4.
        int textPropsSize = buffer.available() - startPos;
        buffer.writeShortAt(startPos + 4, textPropsSize - 8);
    }

    private void writeTextBody(DoorData o) throws IOException {
        new ShapeWriter(buffer, o, mode).writeEmbeddedShape(textBoxes, colorScheme);
    }

    private void writePictureBullets() throws IOException {
        ArrayList pictures = textBoxes.getBlips();
        ArrayList rasterEntries = textBoxes.getPendingObjects();
        int count = pictures.size();

        // With no pictures nothing is written, not even the record header, and neither list is
        // cleared.
        if (count <= 0) {
            return;
        }

        int startPos = buffer.available();

        // For 3 pictures the second argument is 63.
        ObjectLayouter.writeAnchorIndices(61441, (count << 4) + 15, 0, buffer);

        for (int i = 0; i < count; i++) {
            int picStart = buffer.available();
            buffer.writeByteArray((byte[]) pictures.get(i));

            // Each pending entry pairs with the picture at the same index and holds a byte array,
            // an optional source and an integer kind; the list must be at least as long as the
            // blip list.
            Object[] pixels = (Object[]) rasterEntries.get(i);
            buffer.writeByteArray((byte[]) pixels[0]);

            if (pixels[1] != null) {
                // Kind 0 treats the source as a file path opened through BitFlags.openStream and
                // copied into the buffer; kinds 1 and 2 pass it to TemplateHelper.writeSourceTo
                // with 0 or 3; any other kind adds no bytes.
                if (pixels[2].equals(0)) {
                    DataStream imageStream = BitFlags.openStream(
                        (String) pixels[1], "r", 2048, false);
                    imageStream.seekTo(0);
                    DocumentFileKit.copyBytesChunk(
                        imageStream, buffer, imageStream.getPosition());
                    imageStream.flushStream();
                } else if (pixels[2].equals(1)) {
                    TemplateHelper.writeSourceTo(pixels[1], buffer, 0);
                } else if (pixels[2].equals(2)) {
                    TemplateHelper.writeSourceTo(pixels[1], buffer, 3);
                }
            }

            // Each picture gets its own size patch before the enclosing record's.
            int picSize = buffer.available() - picStart;
            buffer.writeShortAt(picStart + 4, picSize - 8);
        }

        int imagesSize = buffer.available() - startPos;
        buffer.writeShortAt(startPos + 4, imagesSize - 8);
        // Clearing both lists keeps the same entries from being written by a later call.
        pictures.clear();
        rasterEntries.clear();
    }

    private void writeShapeList() throws IOException {
        ArrayList pictures = textBoxes.getBlips();
        int count = pictures.size();

        if (count <= 0) {
            return;
        }

        // Unlike the picture path, the header gets count * 44 as its third argument (2 blips give
        // 47 and 88), and no size is patched afterwards.
        ObjectLayouter.writeAnchorIndices(61441, (count << 4) + 15, count * 44, buffer);

        for (int i = 0; i < count; i++) {
            buffer.writeByteArray((byte[]) pictures.get(i));
        }

        pictures.clear();
    }

    private void writeColorTable() throws IOException {
        int[] colorValues = colorScheme.getRecentColorValues();

        if (colorValues == null) {
            return;
        }

        // Reads at most 8 values and stops at the first 0, so colorValues needs 8 entries unless a
        // 0 comes earlier; values A, B, 0 give colorCount 2.
        Color[] palette = new Color[8];
        int colorCount = 0;

        for (int i = 0; i < 8; i++) {
            if (colorValues[i] == 0) {
                break;
            }
            palette[i] = new Color(colorValues[i]);
            colorCount = i + 1;
        }

        int startPos = buffer.available();
        // For 2 colors the second argument is 32; with no colors the record is written with no
        // entries.
        ObjectLayouter.writeAnchorIndices(61722, colorCount << 4, 0, buffer);

        // Entries go out in reverse order, 4 bytes each: red, green, blue and a 0 pad.
        for (int i = colorCount - 1; i >= 0; i--) {
            buffer.writeByte(palette[i].getRed());
            buffer.writeByte(palette[i].getGreen());
            buffer.writeByte(palette[i].getBlue());
            buffer.writeByte(0);
        }

        int tableSize = buffer.available() - startPos;
        buffer.writeShortAt(startPos + 4, tableSize - 8);
    }

    private void writeDefaultTextFlags() throws IOException {
        // A fixed header, then three values chosen by mode (mode 3 and any unlisted mode share the
        // last branch) and one constant trailer; no size is patched.
        ObjectLayouter.writeAnchorIndices(61726, 64, 16, buffer);

        if (mode == 2) {
            buffer.writeLengthPrefix(0x08000004);
            buffer.writeLengthPrefix(0x08000001);
            buffer.writeLengthPrefix(0x08000002);
        } else if (mode == 1) {
            buffer.writeLengthPrefix(0x0800000D);
            buffer.writeLengthPrefix(0x0800000C);
            buffer.writeLengthPrefix(0x08000017);
        } else {
            buffer.writeLengthPrefix(0x0000FFFF);
            buffer.writeLengthPrefix(0x00FF0000);
            buffer.writeLengthPrefix(0x00808080);
        }

        buffer.writeLengthPrefix(0x100000F7);
    }

    /**
     * Sums each paragraph's length minus one: lengths 5 and 3 give 6; an empty table gives 0.
     */
    private int totalCharCount() {
        int total = 0;
        int count = textBoxes.getParagraphTable().getCount();

        for (int i = 0; i < count; i++) {
            total += textBoxes.getParagraphTable().getLength(i) - 1;
        }

        return total;
    }

    /**
     * Without paragraphs returns 1024. Otherwise returns the base offset plus the last paragraph's
     * length; in mode 3 that length is rounded down to a multiple of 1024 and 1026 is added, so
     * 1500 gives base + 2050 and 10 gives base + 1026.
     */
    private int nextRecordStart() {
        int count = textBoxes.getParagraphTable().getCount();
        int last = count - 1;

        if (last < 0) {
            return 1024;
        }

        int start = textBoxes.getBaseOffset();

        if (mode == 3) {
            int chunkSize = textBoxes.getParagraphTable().getLength(last);
            int aligned = 1024 * (chunkSize / 1024) + 1024 + 2;
            return start + aligned;
        }

        return start + textBoxes.getParagraphTable().getLength(last);
    }
}
