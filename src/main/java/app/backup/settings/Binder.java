/*
 * Keeps backup settings in a singleton, memory-mapped file of at least MIN_SIZE bytes. A flag byte
 * sits at offset 1 and the settings text starts at DATA_START. getInstance opens or creates the
 * file and, only for a newly created file, writes the flag and a default BackupConfig string
 * ending in MARKER. The read and write calls lock the byte range they touch on the shared channel,
 * and closeFile drops the singleton so the next getInstance maps the file again. setProxy stands
 * apart and only edits JVM system properties.
 */
package app.backup.settings;

import emo.system.AppPaths;

import app.dalsavia.RecordStream;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Properties;

public class Binder
{
	/**
	 * The file is padded with zeros up to this size, so DATA_START plus DATA_LIMIT (47 + 2000 =
	 * 2047) stays inside the mapping.
	 */
	public static final int MIN_SIZE = 2 * 1024;
	public static final int DATA_LIMIT = 2000;
	public static final int DATA_START = 47;
	
	int fileLength = 0;
	
	String path;
	
	MappedByteBuffer mappedBuffer = null;
	
	FileChannel channel = null;
	
	FileLock lock = null;
	
	RandomAccessFile raf = null;
	
	public static final String MARKER = "!*(^&---!!";
	
	private static Binder instance;
	
	/**
	 * Stays false only when the constructor had to create the file, which makes getInstance write
	 * the defaults once.
	 */
	public static boolean initialized = false;

	/**
	 * Sets the settings region from the config file's raw bytes, but only when the flag byte at
	 * offset 1 is still zero.
	 */
	public static void initHeader()
	{
		byte[] header = new byte[DATA_START + 1];
		
		// Copies only the single flag byte into header[0].
		getInstance().read(1, 1, header);
		
		if(header[0] ==0)
		{
			byte[] bs1 = readConfigBytes();
			
			getInstance().write(DATA_START, DATA_LIMIT, bs1);
			header[0] = 1;
			getInstance().write(1, 48, header);
		}
	}
	
	/**
	 * Splits at the last colon, so "host:8080" gives host "host" and port "8080". A blank proxy or
	 * one with no colon leaves the properties unchanged.
	 */
	public static void setProxy(boolean hasProxy, String proxy) {
        Properties props = System.getProperties();
        if (props != null) {
            if (hasProxy) {
                if (proxy == null || "".equals(proxy.trim())) {
                    return;
                }
                proxy = proxy.trim();
                int index = proxy.lastIndexOf(":");
                if (index != -1) {
                    String host = proxy.substring(0, index);
                    String port = proxy.substring(index + 1);
                    props.put("proxySet", "true");
                    props.put("http.proxyHost", host);
                    props.put("http.proxyPort", port);
                }
            } else {
                props.remove("proxySet");
                props.remove("http.proxyHost");
                props.remove("http.proxyPort");
            }
        }
    }
	
	/**
	 * Synchronized so that two threads cannot each create a Binder and map the file twice.
	 */
	public synchronized static Binder getInstance()
	{
		if (instance == null)
		{
			instance = new Binder(configPath());
			
			if(!initialized)
			{
				BackupConfig bc = new BackupConfig(false, "", true, true, 30, 10, 500, "", false, "", false);
				
	    		try
				{
					// MARKER is appended after the settings text, and the bytes are written as
					// UTF-8.
					byte[] bs = (bc.toString()+ MARKER).getBytes("UTF-8");
					byte[] m = new byte[DATA_START];
					// Only the first byte is set, and it lands at offset 1 as the flag that
					// initHeader checks.
					m[0] = 1;
					
					//写个标志位
					instance.write(1, DATA_START + 1, m);
					//写信息
					instance.write(DATA_START, DATA_LIMIT, bs);

					initialized = true;
					
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
	    	
			}
		}
		
		return instance;
	}
	
	public static byte[] readConfigBytes()
	{
		File f = new File(configPath());
		if (f.exists())
		{
			byte[] buffer = null;
			try
			{
				buffer = new byte[(int) f.length()];
				new RecordStream(f, "r").readBlock(buffer);
			
			} catch (Exception e)
			{
				return null;
			}
			return buffer;
		}
		return null;
	}
	
	/**
	 * Builds a UserConfig directory beside the path from AppPaths. The directory name gets a
	 * leading dot when that path's own name starts with one, and the directory is created if
	 * absent, so the returned file path can be opened.
	 */
	private static String configPath()
	{
		String path = AppPaths.getPath(4);
		
        File f = new File(path);
        String name = f.getName();
        boolean canall = name.charAt(0) == '.';
        String tmp = f.getParent() + File.separatorChar + (canall ? '.' : "") + "Yozo_Office" + File.separator + "UserConfig";
		
		File f2 = new File(tmp);
		if(!f2.exists())
		{
			f2.mkdirs();
		}
		
		return tmp + File.separator  + "system_gl";
	}

	/**
	 * Closes the channel and file, and also resets the singleton through closeFile.
	 */
	public static void releaseInstance()
	{
		if (instance != null)
		{
			instance.closeFile();
		}
	}
	
	public static void main(String[] args) throws Exception
	{
	}
	
	/**
	 * An existing file sets initialized, so getInstance keeps its contents instead of writing the
	 * defaults.
	 */
	public Binder(String path)
	{
		File f = new File(path);
		if (!f.exists())
		{
			try {
				f.createNewFile();
			} catch (IOException e) {
			}
		}
		else
		{
			initialized = true;
		}
		this.path = path;
		try {
			raf = new RandomAccessFile(this.path, "rw");
			channel = raf.getChannel();

			fileLength = (int) channel.size();
			
			// Zero bytes are appended from the current end, so a file of 100 bytes grows by 1948
			// to reach 2048 before it is mapped.
			if (fileLength < MIN_SIZE)
			{
				byte[] data = new byte[MIN_SIZE - fileLength];
				ByteBuffer byteBuffer = ByteBuffer.wrap(data);
				byteBuffer.clear();
				channel.position(fileLength);
				channel.write(byteBuffer);
				channel.force(false);
				fileLength = MIN_SIZE;
			}
			mappedBuffer = channel.map(FileChannel.MapMode.READ_WRITE, 0,
					fileLength);

		} catch (IOException e) {
		}
	}

	public synchronized int write(int index, int readCount, byte[] data) {
		// Rejects a range that reaches the last byte or beyond. For example, 47 + 2000 = 2047
		// passes, but 48 + 2000 fails.
		if(index >= fileLength || (index + readCount) >= fileLength)
		{
			return 0;
		}
		
		FileLock lock = null;
		try {
			// Locks readCount bytes of the file, yet the put below copies the whole data array
			// starting at index.
			lock = channel.lock(index, readCount, false);
			if (lock != null) {
				mappedBuffer.position(index);
				ByteBuffer buf = ByteBuffer.wrap(data);
				mappedBuffer.put(buf);
				lock.release();
				return readCount;
			}
		} catch (Exception e) {
			if (lock != null) {
				try {
					lock.release();
				} catch (IOException e1) {

				}
			}
			return 0;
		}
		return 0;
	}

	public synchronized int read(int startIndex, int readCount, byte[] dst) {
		if (startIndex >= fileLength)
			return 0;
		FileLock lock = null;
		try {
			lock = channel.lock(startIndex, readCount, false);
			if (lock != null) {
				mappedBuffer.position(startIndex);
				// Clamps the count to what is left in the mapping, and the return value reports
				// the clamped count.
				if(mappedBuffer.remaining() < readCount)
				{
					readCount = mappedBuffer.remaining();
				}
				if(readCount > 0)
					mappedBuffer.get(dst, 0, readCount);
				lock.release();
				return readCount;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (lock != null) {
				try {
					lock.release();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return 0;
		}
		return 0;
	}

	public synchronized void closeFile() {
		if (channel != null) {
			try {
				channel.close();
			} catch (IOException e) {
			}
			channel = null;
		}
		if (raf != null) {
			try {
				raf.close();
			} catch (IOException e) {
			}
			raf = null;
		}
		mappedBuffer = null;
		
		// Clearing the singleton makes the next getInstance build a new mapping.
		instance = null;
	}
}
