/*
 * Chain link of IntObjectTable: int key, value, next entry in bucket.
 */
package emo.doors;

/**
 * IntObjectTable的内部entry。
 */
class IntEntry {
    int key;

    Object value;

    IntEntry next;
}
