package app.qrcode;

import java.awt.image.BufferedImage;
import java.io.InputStream;

@SuppressWarnings("rawtypes")
public class RenderContextHolder extends ThreadLocal {

    @Override
    protected ActionTarget initialValue() {
        return new ActionTarget();
    }

    public void setLogoSource(InputStream is, Boolean refreshCache){
        ActionTarget action = (ActionTarget) this.get();
        action.setSettings(new BinderImpl(is, refreshCache));
    }


    public void setImage(BufferedImage image){
        ActionTarget action = (ActionTarget) this.get();
        action.setImage(image);
    }

    public BufferedImage getImage(){
        ActionTarget action = (ActionTarget) this.get();
        return action.getImage();
    }

    public BinderImpl getSettings(){
        ActionTarget action = (ActionTarget) this.get();
        return action.getSettings();
    }
}
