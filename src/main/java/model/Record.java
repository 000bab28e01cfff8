/*
 * Plain holder of a name and a text, both public and null until assigned.
 */
package model;

public class Record {
    public String name;
    public String text;
}
