/*
 * JavaBeans metadata for EIOGroupBox. It describes ten properties by name and returns event-set,
 * method and default-index values straight from static fields. It also supplies toolbox icons in
 * four kinds. Each icon is loaded once into a static cache shared by all instances. An SVG
 * rendering is tried first when a probe class can be loaded, and a GIF loaded by
 * SimpleBeanInfo.loadImage is the fallback when the SVG is not available or yields nothing.
 */
package emo.eiobeans;

import emo.ebeans.UIConstants;
import emo.system.ErrorLog;

import svg.render.SvgRenderer;

import java.awt.Image;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.io.IOException;
import java.net.URL;

public class EIOGroupBoxBeanInfo extends SimpleBeanInfo {
	//Bean描述数据
	private static EventSetDescriptor[] eventSets;
	private static MethodDescriptor[] methods;
	private static Image iconColor16;  //图标
	private static Image iconColor32;
	private static Image iconMono16;
	private static Image iconMono32;
	/**图标文件名*/
	private static String iconNameC16 = "images/GroupBox.svg";  
	private static String iconNameC32 = "images/GroupBox.svg";
	private static String iconNameM16 = "images/GroupBox.svg";
	private static String iconNameM32 = "images/GroupBox.svg";
	/**图标文件名*/
	private static String iconNameC16_gif = "images/GroupBox.gif";  
	private static String iconNameC32_gif = "images/GroupBox.gif";
	private static String iconNameM16_gif = "images/GroupBox.gif";
	private static String iconNameM32_gif = "images/GroupBox.gif";
	/**
	 * Under the BeanInfo contract, -1 means no default.
	 */
	private static int defaultPropertyIndex = -1;
	
	/**
	 * The class that every PropertyDescriptor below is checked against.
	 */
	Class beanClass = EIOGroupBox.class;
	
	/**
	 * Each PropertyDescriptor(name, class) looks up the matching is/get and set methods on
	 * EIOGroupBox and throws IntrospectionException if one is missing. The exception is logged and
	 * null is returned, which tells the Introspector to fall back to plain reflection. The array
	 * order defines the indexes a default property index refers to.
	 */
	public PropertyDescriptor[] getPropertyDescriptors(){
		try {
			PropertyDescriptor background = new PropertyDescriptor("background",beanClass);
			PropertyDescriptor text = new PropertyDescriptor("text",beanClass);
			PropertyDescriptor tip = new PropertyDescriptor("toolTipText",beanClass);
			PropertyDescriptor enabled = new PropertyDescriptor("enabled",beanClass);
			PropertyDescriptor font = new PropertyDescriptor("font",beanClass);
			PropertyDescriptor forecolor = new PropertyDescriptor("foreground",beanClass);
			PropertyDescriptor mousePointer = new PropertyDescriptor("mousePointer",beanClass);
			PropertyDescriptor name = new PropertyDescriptor("name",beanClass);
			PropertyDescriptor visible = new PropertyDescriptor("visible",beanClass);
			PropertyDescriptor bounds = new PropertyDescriptor("bounds",beanClass);
			return new PropertyDescriptor[]{background,text,tip,enabled,font,forecolor,
					   						mousePointer,name,visible,bounds};
		} catch (IntrospectionException ex) {
			ErrorLog.reportException(ex);
			return null;
		}
	}		
	
	/**
	 * 描述控件所有事件
	 */
	public EventSetDescriptor[] getEventSetDescriptors() {
		// When this field is null, the Introspector discovers the events by reflection itself.
		return eventSets;
	}
	
	/**
	 * 描述控件所有方法
	 */
	public MethodDescriptor[] getMethodDescriptors() {
		return methods;
	}
	
	/**
	 * 取得默认属性
	 */
	public int getDefaultPropertyIndex(){//默认
		return defaultPropertyIndex;
	}
	
	/**
	 * 取得默认事件
	 */
	public int getDefaultEventIndex() {
		return defaultPropertyIndex;
	}
	
	/**
	 * 取得图标
	 */
	public Image getIcon(int iconKind) {
		// All four kinds follow the same pattern: a null file name gives null, and an image
		// already cached is returned as is. Otherwise the SVG is tried and the GIF is used if that
		// left the cache null, so a failed SVG render still yields an icon.
		switch (iconKind) {
		case ICON_COLOR_16x16:
			if (iconNameC16 == null) {
				return null;
			} else {
				if (iconColor16 == null) {
					if (isSVGImage()) {
						iconColor16 = loadSVGImage(iconNameC16);
					}
					if (iconColor16 == null) {
						iconColor16 = loadImage(iconNameC16_gif);
					}
				}
				return iconColor16;
			}			
		case ICON_COLOR_32x32:
			if (iconNameC32 == null) {
				return null;
			} else {
				if (iconColor32 == null) {
					if (isSVGImage()){
						iconColor32 = loadSVGImage(iconNameC32);
					}
					if (iconColor32 == null){
						iconColor32 = loadImage(iconNameC32_gif);
					}
				}
				return iconColor32;
			}
		case ICON_MONO_16x16:
			if (iconNameM16 == null) {
				return null;
			} else {
				if (iconMono16 == null) {
					if (isSVGImage()) {
						iconMono16 = loadSVGImage(iconNameM16);
					}
					if (iconMono16 == null) {
						iconMono16 = loadImage(iconNameM16_gif);
					}
				}
				return iconMono16;
			}
		case ICON_MONO_32x32:
			if (iconNameM32 == null) {
				return null;
			} else {
				if (iconMono32 == null) {
					if (isSVGImage()) {
						iconMono32 = loadSVGImage(iconNameM32);
					}
					if (iconMono32 == null) {
						iconMono32 = loadImage(iconNameM32_gif);
					}
				}
				return iconMono32;
			}
		}
		// Any icon kind other than the four BeanInfo constants gives null.
		return null;
	}

	/**
	 * 是否支持SVG图片.
	 */
	private boolean isSVGImage() {
		// The outcome depends only on whether the named class can be loaded; any Exception from
		// the lookup leaves the result false.
		boolean b = false;
		
		try {
			Class.forName("g.a6.j.d");
			
			b = true;
		} catch (Exception e) {
		}
		
		return b;
	}

	private Image loadSVGImage(String s) {
		// The resource is resolved against the class-path root under /emo/eiobeans/.
		URL url = this.getClass().getResource("/emo/eiobeans/" + iconNameC16);
		
		Image image = null;
		SvgRenderer rd = new SvgRenderer();
		
		try {
			// Renders at the UIConstants.DPIZoom scale. An IOException leaves the image null,
			// which makes getIcon fall back to the GIF.
			image = rd.render(url.openStream(), UIConstants.DPIZoom);
		} catch (IOException e) {
		}
		
		return image;
	}
	
}
