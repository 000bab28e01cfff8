/*
 * Wraps a byte array whose reference dispose drops, so getBytes returns null afterwards.
 */
package app.dalsavia;

import emo.doors.Disposable;

public class DisposableBytes implements Disposable {
	
	byte[] bytes;
	
	public DisposableBytes(byte[] datas) {
		bytes = datas;
	}
	
	public byte[] getBytes() {
		return this.bytes;
	}

	@Override
	public void dispose() {
		bytes = null;
	}

}
