/*
 * Integer codes naming the insert, delete and modify edit actions.
 */
package emo.doors;

public interface ActionTypes  {
	int ACTION_INSERT =	0x00002710;
	int ACTION_DELETE =	0x00002711;
	int ACTION_MODIFY =	0x00004E20;
}
