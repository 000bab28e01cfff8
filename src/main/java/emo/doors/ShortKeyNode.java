/*
 * Node of a hash chain keyed by a kind plus a short array. set stores the key and computes its
 * hash. keyEquals compares kind and contents. copyTo copies hash, kind and key reference into
 * another node, leaving next and index untouched.
 */
package emo.doors;

class ShortKeyNode {
    public ShortKeyNode next;
    public short[] key;
    public int hash;
    public int index;
    public short kind;

    public final void set(int type, short[] sa) {
        int ls = sa != null ? sa.length : 0;
        int hash, arrHash;

        this.key = sa;
        arrHash = 0;
        this.kind = (short) type;
        // 由类型、长度和各元素计算散列值
        hash = this.kind * 31 + ls / 3;
        for (int i = 0; i < ls; i++) {
            hash = hash * 31 + sa[i];
            arrHash ^= sa[i];
        }
        this.hash = hash ^ arrHash << 24;
    }

    public final ShortKeyNode copyTo(ShortKeyNode target) {
        if (target == null) {
            target = new ShortKeyNode();
        }
        target.hash = this.hash;
        target.kind = this.kind;
        target.key = this.key;
        return target;
    }

    public final boolean keyEquals(ShortKeyNode other) {
        // Both keys must be non-null; elements are compared from the last to the first.
        boolean result = this.kind == other.kind
                && this.key.length == other.key.length;
        if (!result) {
            return false;
        }
        short[] thisArray = this.key;
        short[] otherArray = other.key;
        for (int i = thisArray.length; result && i-- > 0; ) {
            result = thisArray[i] == otherArray[i];
        }
        return result;
    }
}
