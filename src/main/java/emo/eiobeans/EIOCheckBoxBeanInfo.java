/*
 * Describes EIOCheckBox to the JavaBeans Introspector: a fixed list of sixteen properties, null
 * event and method descriptors, no default property or event, and a palette icon. Icons are
 * created on first request for each of the four kinds and cached in static fields, trying SVG
 * rendering first and falling back to a GIF when that yields nothing.
 */
package emo.eiobeans;

import emo.ebeans.UIConstants;

import svg.render.SvgRenderer;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class EIOCheckBoxBeanInfo extends SimpleBeanInfo {


	Class beanClass = EIOCheckBox.class;
	private static EventSetDescriptor[] eventSets;
	private static MethodDescriptor[] methods;
	private static Image iconColor16 = null;
	private static Image iconColor32 = null;
	private static Image iconMono16 = null;
	private static Image iconMono32 = null;
	/**
	 * All four icon kinds share one SVG and one GIF resource.
	 */
	private static String iconNameC16 = "images/CheckBox.svg";
	private static String iconNameC32 = "images/CheckBox.svg";
	private static String iconNameM16 = "images/CheckBox.svg";
	private static String iconNameM32 = "images/CheckBox.svg";
	private static String iconNameC16_gif = "images/CheckBox.gif";
	private static String iconNameC32_gif = "images/CheckBox.gif";
	private static String iconNameM16_gif = "images/CheckBox.gif";
	private static String iconNameM32_gif = "images/CheckBox.gif";

	/**
	 * -1 means no default; it is also returned as the default event index.
	 */
	private static int defaultPropertyIndex = -1;

	public PropertyDescriptor[] getPropertyDescriptors() {
		// Each two-argument PropertyDescriptor needs a matching getter (or is-getter) and setter
		// on EIOCheckBox; if any is missing, IntrospectionException is thrown.
		try {
			PropertyDescriptor background = new PropertyDescriptor("background",
					beanClass);

			PropertyDescriptor text = new PropertyDescriptor("text", beanClass);

			PropertyDescriptor enabled = new PropertyDescriptor("enabled",
					beanClass);

			PropertyDescriptor font = new PropertyDescriptor("font", beanClass);

			PropertyDescriptor foreground = new PropertyDescriptor("foreground",
					beanClass);

			PropertyDescriptor height = new PropertyDescriptor("height",
					beanClass);

			PropertyDescriptor name = new PropertyDescriptor("name", beanClass);

			PropertyDescriptor left = new PropertyDescriptor("left", beanClass);

			PropertyDescriptor mousePointer = new PropertyDescriptor(
					"mousePointer", beanClass);

			PropertyDescriptor top = new PropertyDescriptor("top", beanClass);

			PropertyDescriptor visible = new PropertyDescriptor("visible",
					beanClass);

			PropertyDescriptor selected = new PropertyDescriptor("selected",
					beanClass);

			PropertyDescriptor linkedCell = new PropertyDescriptor("linkedCell",
					beanClass);

			PropertyDescriptor width = new PropertyDescriptor("width",
					beanClass);

			PropertyDescriptor bounds = new PropertyDescriptor("bounds",
					beanClass);

			PropertyDescriptor toolTipText = new PropertyDescriptor("toolTipText",
					beanClass);

			return new PropertyDescriptor[] {
				background, 
				text,				
				enabled,
				font,
				foreground,				
				name, 
				mousePointer, 
				visible, 
				bounds, 
				
				selected,
				linkedCell,
				width, 
				height, 				
				top, 
				left,				
				
				toolTipText
			};
		} catch (IntrospectionException ex) {
			// A null result lets the Introspector work out properties by reflection instead.
			return null;
		}
	}

	public EventSetDescriptor[] getEventSetDescriptors() {
		// Neither array is ever assigned, so both getters return null and event sets and methods
		// are found by reflection.
		return eventSets;
	}

	public MethodDescriptor[] getMethodDescriptors() {
		return methods;
	}

	public int getDefaultPropertyIndex() {
		return defaultPropertyIndex;
	}

	public int getDefaultEventIndex() {
		return defaultPropertyIndex;
	}

	public Image getIcon(int iconKind) {

		switch (iconKind) {
		case BeanInfo.ICON_COLOR_16x16:
			if (iconNameC16 == null)
				return null;
			// Caches the result so the image is built only once per kind; a GIF is tried whenever
			// SVG is unavailable or rendering returned null.
			if(iconColor16 == null){
				if(isSVGImage())
					iconColor16 = loadSVGImage(iconNameC16);
				if (iconColor16 == null)
					iconColor16 = loadImage(iconNameC16_gif);
			}			
			return iconColor16;
		case BeanInfo.ICON_COLOR_32x32:
			if (iconNameC32 == null)
				return null;
			if(iconColor32 == null){
				if(isSVGImage())
					iconColor32 = loadSVGImage(iconNameC32);
				if (iconColor32 == null)
					iconColor32 = loadImage(iconNameC32_gif);
			}	
			return iconColor32;
		case BeanInfo.ICON_MONO_16x16:
			if (iconNameM16 == null)
				return null;
			if(iconMono16 == null){
				if(isSVGImage())
					iconMono16 = loadSVGImage(iconNameM16);
				if (iconMono16 == null)
					iconMono16 = loadImage(iconNameM16_gif);
			}	
			return iconMono16;
		case BeanInfo.ICON_MONO_32x32:
			if (iconNameM32 == null)
				return null;
			if (iconMono32 == null){
				if(isSVGImage())
					iconMono32 = loadSVGImage(iconNameM32);
				if (iconMono32 == null)
					iconMono32 = loadImage(iconNameM32_gif);
			}	
			return iconMono32;
		default:
			return null;
		}
	}

	// SVG icons are used only when the SVG renderer class is available
	private boolean isSVGImage(){
		try{
			// Success depends only on whether this class name can be loaded; any Exception from
			// the lookup counts as unavailable.
			Class.forName("g.a6.j.d");
		}catch(Exception ex){
			return false;
		}
		return true;
    }
	
	private Image loadSVGImage(String fName) {
		// Looks up the icon resource under /emo/eiobeans/ on the classpath and renders it through
		// SvgRenderer at the screen's DPI zoom.
		URL u = getClass().getResource("/emo/eiobeans/" + iconNameC16);
		Image im = null;
		SvgRenderer loader = new SvgRenderer();
		try {
			InputStream is = u.openStream();
			float zoom = (float) UIConstants.DPIZoom;
			im= loader.render(is , zoom);
		} catch (IOException ex) {
		}
		return  im;
    }
}
