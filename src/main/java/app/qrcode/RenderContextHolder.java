/*
 * Keeps one LogoData per thread with the logo source and the built image; each accessor fetches
 * the current thread's instance, creating it on first use.
 */
package app.qrcode;

import java.awt.image.BufferedImage;
import java.io.InputStream;

@SuppressWarnings("rawtypes")
public class RenderContextHolder extends ThreadLocal {

    /**
     * Runs on a thread's first get, and again after remove.
     */
    @Override
    protected LogoData initialValue() {
        return new LogoData();
    }

    public void setLogoSource(InputStream is, Boolean refreshCache){
        LogoData action = (LogoData) this.get();
        action.setSource(new LogoSource(is, refreshCache));
    }


    public void setImage(BufferedImage image){
        LogoData action = (LogoData) this.get();
        action.setImage(image);
    }

    public BufferedImage getImage(){
        LogoData action = (LogoData) this.get();
        return action.getImage();
    }

    public LogoSource getSettings(){
        LogoData action = (LogoData) this.get();
        return action.getSource();
    }
}
