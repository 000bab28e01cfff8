/*
 * Chain link of LongObjectTable: long key, value, next entry in bucket.
 */
package emo.doors;

/**
 * LongObjectTable的内部entry
 */
class LongEntry {

    long key;

    Object value;

    LongEntry next;
}
