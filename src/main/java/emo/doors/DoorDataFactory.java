/*
 * Declares methods that yield a DoorData from int arguments, from a String, or from another
 * DoorData with int options, plus releaseObject, which takes a DoorData and returns nothing; no
 * behaviour for any of them is given here.
 */
package emo.doors;

public interface DoorDataFactory {

    public DoorData getObject(int r);

    public DoorData getObjectAt(int r);

    public DoorData getObjectIn(int f, int r);

    public DoorData cloneObject(DoorData r, int bool);

    public DoorData createObject(int r);

    public DoorData createObjectAt(int f, int r);

    public void releaseObject(DoorData r);

    public DoorData findObject(int f);

    public DoorData findObjectIn(int f, int r);

    public DoorData wrapObject(DoorData r, int c);

    public DoorData createGroup(int a, int f, int r);

    public DoorData createRegion(int r, int f, int a, int n);

    public DoorData createNamed(String a);

    public DoorData createNamedAt(String o, int d);

}
