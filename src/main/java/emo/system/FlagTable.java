/*
 * Decodes a table of 16-bit words from bytes, or from a file read through ReadUtil, and keeps a
 * base flag word plus optional extra flag words. setBit and updateWord change those bits. applyTo
 * then checks each table entry's masks against the current bits and passes a checked or unchecked
 * state to an ActionManager. It does nothing again until a bit changes or a forced call comes.
 */
package emo.system;

import emo.ebeans.data.ReadUtil;

public class FlagTable {
    private short[] values;
    private short flags;
    private short[] extraWords;
    private boolean dirty;

    public FlagTable(Object source) {
        if (source instanceof String) {
            source = ReadUtil.readFile(source, 4);
        }
        if (source instanceof byte[]) {
            byte[] bytes = (byte[]) source;
            // Each pair of bytes becomes one little-endian word, so an odd trailing byte is
            // dropped; the short cast removes the sign extension of the high byte.
            int count = bytes.length >> 1;
            this.values = new short[count];
            int bytePos = 0;
            for (int i = 0; i < count; bytePos += 2, ++i) {
                this.values[i] = (short) (bytes[bytePos] & 0xFF | bytes[bytePos + 1] << 8);
            }
            // bytes[2] is the low byte of values[1], so that byte gives the number of extra flag
            // words; at least three bytes are needed here.
            byte wordCount = bytes[2];
            if (wordCount != 0) {
                this.extraWords = new short[wordCount & 0xFF];
            }
        }
    }

    public void setBit(int bit, boolean value) {
        if (value) {
            int mask = 1 << (bit & 0xF);
            updateWord(bit >> 4, mask, 0);
        } else {
            int mask = 1 << (bit & 0xF);
            updateWord(bit >> 4, 0, mask);
        }
    }

    public void updateWord(int index, int mask, int clearMask) {
        if (index <= 0) {
            short prev = this.flags;
            // Clear bits win over set bits, and dirty is raised only when the word really changes.
            int updated = (prev | mask) & ~clearMask;
            if (updated != prev) {
                this.flags = (short) updated;
                this.dirty = true;
            }
        } else if (this.extraWords != null && index < this.extraWords.length) {
            short current = this.extraWords[index];
            int updated = (current | mask) & ~clearMask;
            if (updated != current) {
                this.extraWords[index] = (short) updated;
                this.dirty = true;
            }
        }
    }

    public boolean getBit(int bit) {
        if (bit < 16) {
            if ((this.flags & 1 << bit) != 0) {
                return true;
            }
            return false;
        }
        int index = (bit >> 4) - 1;
        if (this.extraWords != null && index < this.extraWords.length && (this.extraWords[index] & 1 << (bit & 0xF)) != 0) {
            return true;
        }
        return false;
    }

    public void applyTo(ActionManager manager, int action, boolean force) {
        short[] values = this.values;
        if (values == null || !force && !this.dirty) {
            return;
        }
        this.dirty = false;
        int wordCount = 0;
        int activeExtra = 0;
        if (this.extraWords != null) {
            wordCount = this.extraWords.length;
            // 只检查到最后一个非零的附加字
            for (int i = wordCount; i-- > 0;) {
                if (this.extraWords[i] != 0) {
                    activeExtra = i + 1;
                    break;
                }
            }
        }
        // values[0] is the entry count, and bit 0x100 of values[1] chooses the layout. Without it,
        // mask groups start at index 2 and entry i targets baseIndex + i. With it, the count words
        // after index 2 are the target ids and the mask groups follow them.
        int count = values[0];
        boolean followsStyle = (values[1] & 0x100) == 0;
        int ptr = followsStyle ? 2 : 2 + count;
        for (int i = 0; i < count; ++i) {
            // Each entry owns one mask word for the base flags followed by one per extra word, so
            // ptr moves 1 + wordCount per entry; trailing zero extra words are skipped since they
            // cannot match.
            int status = values[ptr++] & this.flags;
            if (status == 0 && activeExtra > 0) {
                for (int j = 0; j < activeExtra && status == 0; status = this.extraWords[j] & values[ptr + j], ++j) {
                }
            }
            ptr += wordCount;
            int value = followsStyle ? (i + manager.baseIndex) : values[i + 2];
            manager.setCheckStatus(value, status == 0 ? ~action : action);
        }
    }
}
