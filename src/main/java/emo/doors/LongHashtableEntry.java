/*
 * Bucket node for LongHashtable: a key, its value and the next node.
 */
package emo.doors;

class LongHashtableEntry    {
    long key;
    long value;
    LongHashtableEntry next;
}
