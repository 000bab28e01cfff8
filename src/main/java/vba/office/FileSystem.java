/*
 * Gives macros whole-file access: reading a file into a string, writing a string back, and
 * checking, creating or deleting paths. The two readers share one flow and differ only in
 * decoding. readAsBinaryString uses ISO-8859-1, which maps each byte to one char so binary content
 * survives, while readFileString uses the platform default charset. Before writing, both writers
 * create any missing parent directories and the file itself, and they use a FileWriter for paths
 * ending in .txt. The read and write methods catch exceptions and report failure through their
 * return value, and every method logs its call through writeLog.
 */
package vba.office;

import applets.loader.IOUtils;

import emo.system.ErrorLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class FileSystem extends OfficeBaseImpl {
	private static final short clsid=10125;
	private AbstractApplication iapp;
	public FileSystem(Object app,Object paret) {
		super(app,paret);
		// The cast means an app object that is not an AbstractApplication fails with
		// ClassCastException at construction.
		this.iapp=(AbstractApplication)app;
	}
	
	/**
	 * Returns null for a null or empty path, a missing file, a directory or any exception, and an
	 * empty string when no bytes are read.
	 */
	public String readAsBinaryString(String filepath) {
		writeLog("FileSystem::readAsBinaryString("+filepath+")");
		String data=null;
		try {
			if(filepath==null || filepath=="") {
				return data;
			}
			File file=new File(filepath);
			if(file==null || (!file.exists()) || file.isDirectory()) {
				return data;
			}
			FileInputStream fis=null;
			fis=new FileInputStream(file);
			byte[] bytes=IOUtils.readStream(fis,8196);
			fis.close();
			long file_length=file.length();
			int file_ByteArray_size=(bytes==null ? 0:bytes.length);
			System.out.println("FileSystem::readAsBinaryString()::file_length="+file_length);
			System.out.println("FileSystem::readAsBinaryString()::file_ByteArray_size="+(bytes==null ? "null":file_ByteArray_size));
			writeLog("FileSystem::readAsBinaryString()::file_length="+file_length);
			writeLog("FileSystem::readAsBinaryString()::file_ByteArray_size="+(bytes==null ? "null":file_ByteArray_size));
			if(bytes==null || file_ByteArray_size==0) {
				return "";
			}
			// ISO-8859-1 turns each byte into the char of the same value, e.g. byte 0xC3 becomes
			// U+00C3, so writeAsBinaryString can restore the exact bytes for a non-.txt path.
			data=new String(bytes,StandardCharsets.ISO_8859_1);
		} catch (Exception e) {
			writeLog("FileSystem::readAsBinaryString()::Exception="+e.getMessage());
			ErrorLog.reportException(e);
		}
		System.out.println("FileSystem::readAsBinaryString()::data="+data);
		writeLog("FileSystem::readAsBinaryString()::data="+data);
		return data;
	}
	
	public String readFileString(String filepath) {
		writeLog("FileSystem::readFileString("+filepath+")");
		String data=null;
		try {
			if(filepath==null || filepath=="") {
				return data;
			}
			File file=new File(filepath);
			if(file==null || (!file.exists()) || file.isDirectory()) {
				return data;
			}
			FileInputStream fis=null;
			fis=new FileInputStream(file);
			byte[] bytes=IOUtils.readStream(fis,8196);
			fis.close();
			long file_length=file.length();
			int file_ByteArray_size=(bytes==null ? 0:bytes.length);
			System.out.println("FileSystem::readFileString()::file_length="+file_length);
			System.out.println("FileSystem::readFileString()::file_ByteArray_size="+(bytes==null ? "null":file_ByteArray_size));
			writeLog("FileSystem::readFileString()::file_length="+file_length);
			writeLog("FileSystem::readFileString()::file_ByteArray_size="+(bytes==null ? "null":file_ByteArray_size));
			if(bytes==null || file_ByteArray_size==0) {
				return "";
			}
			// Decoding with the default charset means the same file can read differently on hosts
			// with different defaults. Malformed sequences become replacement characters.
			data=Charset.defaultCharset().decode(ByteBuffer.wrap(bytes)).toString();
		} catch (Exception e) {
			writeLog("FileSystem::readFileString()::Exception="+e.getMessage());
			ErrorLog.reportException(e);
		}
		System.out.println("FileSystem::readFileString()::data="+data);
		writeLog("FileSystem::readFileString()::data="+data);
		return data;
	}
	
	public boolean writeAsBinaryString(String filepath, String data) {
		writeLog("FileSystem::writeAsBinaryString("+filepath+","+data+")");
		boolean ret=false;
		if(filepath==null || filepath=="") {
			return ret;
		}
		try {
			File file=new File(filepath);
			if(!file.exists()) {
				File dir=file.getParentFile();
				if(dir!=null && !dir.exists()) {
					dir.mkdirs();
				}
				// The file is created before the data check, so null or empty data still leaves an
				// empty file and returns true.
				file.createNewFile();
			}
			if(data==null || data=="") {
				return true;
			}

	        // The suffix test is case-insensitive, so .TXT also goes through FileWriter, which
	        // encodes with the default charset rather than ISO-8859-1.
	        if (filepath.toLowerCase().endsWith(".txt")) {
	            FileWriter fw = new FileWriter(file);
	            fw.write(data);
	            fw.close();
	        } else {
	            // Characters above U+00FF cannot be encoded in ISO-8859-1 and are written as the
	            // charset's replacement byte.
	            byte[] rawdata = data.getBytes(StandardCharsets.ISO_8859_1);
	            FileOutputStream fos = new FileOutputStream(file);
	            fos.write(rawdata);
	            fos.close();
	        }
			ret=true;
		} catch (Exception e) {
			writeLog("FileSystem::writeAsBinaryString()::Exception="+e.getMessage());
		}
		return ret;
	}
	
	public boolean writeFileString(String filepath, String data) {
		writeLog("FileSystem::writeFileString("+filepath+","+data+")");
		boolean ret=false;
		if(filepath==null || filepath=="") {
			return ret;
		}
		try {
			File file=new File(filepath);
			if(!file.exists()) {
				File dir=file.getParentFile();
				if(dir!=null && !dir.exists()) {
					dir.mkdirs();
				}
				file.createNewFile();
			}
			if(data==null || data=="") {
				return true;
			}

	        if (filepath.toLowerCase().endsWith(".txt")) {
	            FileWriter fw = new FileWriter(file);
	            fw.write(data);
	            fw.close();
	        } else {
	            // getBytes without a charset also uses the platform default, so both branches here
	            // encode the same way.
	            byte[] rawdata = data.getBytes();
	            FileOutputStream fos = new FileOutputStream(file);
	            fos.write(rawdata);
	            fos.close();
	        }
			ret=true;
		} catch (Exception e) {
			writeLog("FileSystem::writeFileString()::Exception="+e.getMessage());
		}
		return ret;
	}
	
	public boolean exists(String filepath) {
		writeLog("FileSystem::exists("+filepath+")");
		boolean ret=false;
		if(filepath==null || filepath=="") {
			return ret;
		}
		File file=new File(filepath);
		ret=file.exists();
		return ret;
	}
	
	public boolean mkdir(String filepath) {
		writeLog("FileSystem::mkdir("+filepath+")");
		boolean ret=false;
		if(filepath==null || filepath=="") {
			return ret;
		}
		File file=new File(filepath);
		File parent=file.getParentFile();
		// Only the last path component is created: for a/b/c with a/b absent the method returns
		// false. A path with no parent goes straight to File.mkdir.
		if(parent!=null && !parent.exists()) {
			return ret;
		}
		ret=file.mkdir();
		return ret;
	}
	
	public boolean remove(String filepath) {
		writeLog("FileSystem::remove("+filepath+")");
		boolean ret=false;
		if(filepath==null || filepath=="") {
			return ret;
		}
		File file=new File(filepath);
		if(!file.exists()) {
			return ret;
		}
		// Returns false when delete fails, which includes a directory that still has entries.
		ret=file.delete();
		return ret;
	}

}
