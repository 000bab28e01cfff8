/*
 * Keeps one shared manager that supplies Graphics2D pages for a PdfExporter session. Output goes
 * to a file when a file name is set and to an in-memory byte stream otherwise. init stores the
 * application and file name once and creates the session. createGraphics opens the output and
 * document on its first call and returns a Graphics2D for each page. dispose ends the graphics,
 * writer and session, while reset and discard close the stream and clear the static instance so
 * that the next getInstance builds a new manager.
 */
package app.export;

import e.a.a.aj;
import e.a.a.e.c6;
import e.a.a.e.d8;
import e.a.a.e.fd;
import e.a.a.o;

import emo.system.MessageBox;
import emo.system.AppContext2;

import java.awt.Graphics2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ExportManager {

	private AppContext2 application;
	private Graphics2D graphics;
	private c6 layer;
	private PdfExporter session;
	private String fileName;
	private OutputStream outputStream;
	private File outputFile;
	private boolean ready;
	private o writer;
	private int mode;
	private static ExportManager instance;

	public static ExportManager getInstance(){
        if(instance == null){
        	instance = new ExportManager();
        }
        return instance;
    }

	public void initSession(){
		int aid = mode;
		if(application != null){
			// The application's mode, when there is an application, overrides any value given to
			// setMode.
			aid = application.getMode();
		}
		PdfExporter s = new PdfExporter(application, aid);
		try{
			if(s instanceof PdfExporter){
				session = (PdfExporter) s;
			}
		}catch(Exception ex){
    		ex.printStackTrace();
    	}
	}

    public Graphics2D createGraphics(float width, float height) throws Exception {
    	// later pages reuse the open document and only start a new page
    	if(graphics != null){
    		graphics.dispose();
    		aj pageSize = new aj(width, height);
    		writer.e(pageSize);
    		writer.d();
    		graphics = layer.bC(width, height);
    		return graphics;
    	}

    	try{
    		// The name is read through the shared instance; a null name selects an in-memory
    		// stream, later available from getByteStream.
    		if(getInstance().getFileName() == null){
            	outputStream = new ByteArrayOutputStream();
            }else{
            	outputStream = new FileOutputStream(getInstance().getFileName());
            }
    	}catch(Exception ex){
    		// On failure a message is shown and null is returned; graphics stays null, so the next
    		// call tries to open the output again.
    		MessageBox.showMessage("w10851", fileName, "");
    		return null;
    	}

        writer = new o(new aj(width, height), 0.0F, 0.0F, 0.0F, 0.0F);
        fd w = fd.Z(writer, outputStream);
        // session must already exist from init or initSession, since setupDocument is called on it
        // here.
        session.setupDocument(writer, w);
        writer.b();
        layer = w.a5();
        writer.d();
        graphics = layer.bC(width, height);
        return graphics;
    }

	public Graphics2D getGraphics() {
		return graphics;
	}

	public void init(AppContext2 app, String fileName){
		// Only the first init takes effect; later calls are ignored until reset or discard clears
		// the instance.
		if(application == null) {
			application = app;
			this.fileName = fileName;
			initSession();
		}
	}

	public File getOutputFile() {
		return outputFile;
	}

	public void reset(){
		if(outputStream != null){
			try {
				outputStream.close();
				outputStream = null;
			} catch (IOException e) {
				outputStream = null;
				e.printStackTrace();
			}
		}
		fileName = null;
		// Clearing the static instance makes the next getInstance return a fresh manager, while
		// callers holding this one keep its remaining fields.
		instance = null;
		ready = false;
	}

	public void discard(){
		if(outputFile != null){
			// Unlike reset, discard also deletes the recorded output file.
			outputFile.delete();
		}
		if(outputStream != null){
			try {
				outputStream.close();
				outputStream = null;
			} catch (IOException e) {
				outputStream = null;
				e.printStackTrace();
			}
		}
		fileName = null;
		instance = null;
		ready = false;
	}

	/**
	 * Leaves the output stream open; reset or discard closes it.
	 */
	public void dispose() {
		this.application = null;
		if (this.graphics != null){
			this.graphics.dispose();
			((d8)graphics).n();
		}
		if(writer != null){
			writer.c();
		}
		if (session != null) {
			session.flushSession();
		}
		if(layer != null){
			layer = null;
		}
		session = null;
		ready = false;
	}

	public ByteArrayOutputStream getByteStream(){
		if(outputStream instanceof ByteArrayOutputStream){
			return (ByteArrayOutputStream)outputStream;
		}
		return null;
	}

	/**
	 * Closing a ByteArrayOutputStream has no effect, so the stream stays readable through
	 * getByteStream.
	 */
	public void setByteStream(ByteArrayOutputStream bas) {
		this.outputStream = bas;
		try {
			bas.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String string) {
		this.fileName = string;
	}

	public void setMode(int convertMod) {
		mode = convertMod;
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean b) {
		ready = b;
	}

}
