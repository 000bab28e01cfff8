/*
 * Counts time between closely spaced tick calls and adds it, in whole seconds, to a total kept on
 * disk. Each record is an int of seconds, its int check, a random long and its long check.
 * saveRecord keeps the old total only if both checks match, adds the new seconds and rewrites the
 * record, then writes the same record plus a timestamp line to a second file.
 */
package emo.system;

import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * 程序使用时间记录
 */
public class UsageTracker {

	static long lastTick;
	static long accumulated;
	static long windowEnd;

	static synchronized void tick() {
		long now = System.currentTimeMillis();
		if(lastTick != 0) {
			// A gap counts only when this tick comes within 10 s of the last tick or refresh; for
			// example, ticks at 1000 and 5000 ms add 4000 ms, otherwise reset flushes the count.
			if(now >= windowEnd && now < windowEnd + 10000) {
				long delta = now - lastTick;
				if(delta > 0 && delta < 310000) {
					accumulated += delta;
					if(accumulated >= 300000) {
						saveRecord(accumulated);
					}
				}
			} else {
				reset();
			}
		}
		lastTick = now;
		windowEnd = now;
	}

	static synchronized void refresh() {
		if(lastTick == 0) return;
		long now = System.currentTimeMillis();
		if(now < windowEnd || now >= windowEnd + 10000) {
			reset();
			return;
		}
		// After 300 s without a tick, counting stops and 300 s is credited on top of the pending
		// count.
		if(now - lastTick >= 300000) {
			lastTick = 0;
			saveRecord(accumulated + 300000);
		}
		windowEnd = now;
	}

	static synchronized void stop() {
		refresh();
		if(lastTick == 0) return;
		long now = System.currentTimeMillis();
		long total = now - lastTick;
		lastTick = 0;
		if(total < 0 || total > 300000) total = 0;
		saveRecord(accumulated + total);
	}

	static void reset() {
		lastTick = 0;
		saveRecord(accumulated);
	}

	static void saveRecord(long elapsed) {
		accumulated = 0;
		if(elapsed > 0) {
			RandomAccessFile raf = null;

			try {
				String fullPath = TrialManager.getAppDataPath().concat("ntabc");
				raf = new RandomAccessFile(fullPath, "rw");

				int seconds;
				long random;
				// Each check is the XOR of the value shifted by 0, 3, ..., 21 bits, so XORing the
				// same terms in again gives 0 when it matches; seconds 1 pairs with check 2396745.
				// Any mismatch restarts the total at 0.
				if(raf.length() >= 24) {
					seconds = raf.readInt();
					int check = raf.readInt();
					for(int i = 0; i < 8; i++) {
						check ^= seconds << (i * 3);
					}
					if(check == 0) {
						random = raf.readLong();
						long checkLong = raf.readLong();
						for(int i = 0; i < 8; i++) {
							checkLong ^= random << (i * 3);
						}
						if(checkLong != 0) {
							seconds = 0;
							random = 0;
						}
					} else {
						seconds = 0;
						random = 0;
					}
				} else {
					seconds = 0;
					random = 0;
				}

				raf.setLength(0);
				seconds += (int)(elapsed / 1000);
				int sum = 0;
				for(int i = 0; i < 8; i++) {
					sum ^= seconds << (i * 3);
				}

				while(random == 0) {
					random = (new Random()).nextLong();
				}

				long randomCheck = 0;
				for(int i = 0; i < 8; i++) {
					randomCheck ^= random << (i * 3);
				}

				SimpleDateFormat fs = new SimpleDateFormat("'\n'yyyy.MM.dd HH:mm:ss");
				byte[] topBytes = fs.format(new Date()).getBytes();

				raf.writeInt(seconds);
				raf.writeInt(sum);
				raf.writeLong(random);
				raf.writeLong(randomCheck);
				raf.close();
				raf = null;

				fullPath = AppPaths.getPath(7).concat("/Config/record.txt");
				raf = new RandomAccessFile(fullPath, "rw");
				raf.writeInt(seconds);
				raf.writeInt(sum);
				raf.writeLong(random);
				raf.writeLong(randomCheck);
				raf.write(topBytes);
			} catch(Throwable t) {
				ErrorLog.log(t);
			}

			if(raf != null) {
				try {
					raf.close();
				} catch(Throwable t) {
				}
			}
		}
	}
}
