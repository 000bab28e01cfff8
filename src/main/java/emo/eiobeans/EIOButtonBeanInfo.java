/*
 * JavaBeans metadata for EIOButton that supplies its editable properties and palette icons.
 * getPropertyDescriptors builds fifteen fresh descriptors on each call and returns them in the
 * order of the rv array, or logs and returns null if introspection fails. getIcon loads each of
 * the four icon kinds once into a static cache, first trying an SVG render when the renderer class
 * can be loaded and then falling back to the GIF resource. eventSets and methods are never
 * assigned here, so those getters return null, which the Introspector takes as a request for
 * automatic analysis.
 */
package emo.eiobeans;

import emo.ebeans.UIConstants;
import emo.system.ErrorLog;

import svg.render.SvgRenderer;

import java.beans.EventSetDescriptor;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.io.IOException;

/**
 * EIOButton 的 BeanInfo。
 */
public class EIOButtonBeanInfo extends SimpleBeanInfo
		{
	private static EventSetDescriptor[] eventSets;
	private static MethodDescriptor[] methods;
	private static java.awt.Image iconColor16 ;
	private static java.awt.Image iconColor32 ;
	private static java.awt.Image iconMono16 ;
	private static java.awt.Image iconMono32 ;
	private static String iconNameC16 = "images/Button.svg";
	private static String iconNameC32 = "images/Button.svg";
	private static String iconNameM16 = "images/Button.svg";
	private static String iconNameM32 = "images/Button.svg";

	private static String iconNameC16_gif = "images/Button.gif";
	private static String iconNameC32_gif = "images/Button.gif";
	private static String iconNameM16_gif = "images/Button.gif";
	private static String iconNameM32_gif = "images/Button.gif";

	/**
	 * A value of -1 tells the Introspector there is no default; getDefaultEventIndex returns this
	 * value too.
	 */
	private static int defaultPropertyIndex = -1;

	Class beanClass = EIOButton.class;

	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			// Each PropertyDescriptor(name, class) call looks for is/get and set accessors on
			// EIOButton; if one is missing it throws IntrospectionException and the catch below
			// runs.
			PropertyDescriptor Height = new PropertyDescriptor("height", beanClass);
			PropertyDescriptor Top = new PropertyDescriptor("top", beanClass);
			PropertyDescriptor Left = new PropertyDescriptor("left", beanClass);
			PropertyDescriptor Width = new PropertyDescriptor("width", beanClass);
			PropertyDescriptor Name = new PropertyDescriptor("name", beanClass);
			PropertyDescriptor Text = new PropertyDescriptor("text", beanClass);
			PropertyDescriptor MousePointer = new PropertyDescriptor("mousePointer", beanClass);
			PropertyDescriptor Enabled = new PropertyDescriptor("enabled", beanClass);
			PropertyDescriptor Visible = new PropertyDescriptor("visible", beanClass);
			PropertyDescriptor ToolTipText = new PropertyDescriptor("toolTipText", beanClass);
			// The property named foreground is backed by getForeground and setForeground, not by
			// the ForeColor methods.
			PropertyDescriptor ForeColor = new PropertyDescriptor("foreground", beanClass);
			PropertyDescriptor MnemonicChar = new PropertyDescriptor("mnemonicChar", beanClass);
			PropertyDescriptor Font = new PropertyDescriptor("font", beanClass);
			PropertyDescriptor Bounds = new PropertyDescriptor("bounds", beanClass);
			PropertyDescriptor onAction = new PropertyDescriptor("onAction", beanClass);

			// Creation order and list order differ; callers that iterate the descriptors see this
			// order.
			PropertyDescriptor[] rv = { Text, Name, MousePointer, Enabled,
					 Visible, ToolTipText,  ForeColor, MnemonicChar,
					Font, Bounds, Top, Left, Width, Height,onAction };

			return rv;

		} catch (java.beans.IntrospectionException e) {
			// After logging under a fixed code, returning null makes the Introspector fall back to
			// automatic analysis.
			ErrorLog.log("MA054076", e);
			return null;
		}
	}

	@Override
	public java.beans.EventSetDescriptor[] getEventSetDescriptors() {
		return eventSets;
	}

	@Override
	public java.beans.MethodDescriptor[] getMethodDescriptors() {
		return methods;
	}

	@Override
	public int getDefaultPropertyIndex() {
		return defaultPropertyIndex;
	}

	@Override
	public int getDefaultEventIndex() {
		return defaultPropertyIndex;
	}

	@Override
	public java.awt.Image getIcon(int iconKind){
		java.awt.Image imageValue = null;

		switch (iconKind) {
		case ICON_COLOR_16x16:
			if (iconNameC16 == null)
				return null;
			// Filled on the first request and shared by every instance. If both the SVG and GIF
			// loads fail, the cache stays null and the next call tries again.
			if (EIOButtonBeanInfo.iconColor16 == null) {
				if (isSVGImage()) {
					imageValue = loadSVGImage(iconNameC16);
				}
				if(imageValue == null){
					// loadImage is SimpleBeanInfo's helper, which returns null when the resource
					// cannot be loaded.
					imageValue = loadImage(iconNameC16_gif);
				}
				iconColor16 = imageValue;
			}
			imageValue = EIOButtonBeanInfo.iconColor16;
			break;

		case ICON_COLOR_32x32:
			if (iconNameC32 == null)
				return null;
			if (EIOButtonBeanInfo.iconColor32 == null) {
				if (isSVGImage()) {
					imageValue = loadSVGImage(iconNameC32);
				}
				if(imageValue == null){
					imageValue = loadImage(iconNameC32_gif);
				}
				iconColor32 = imageValue;
			}
			imageValue = EIOButtonBeanInfo.iconColor32;
			break;

		case ICON_MONO_16x16:
			if (iconNameM16 == null)
				return null;
			if (EIOButtonBeanInfo.iconMono16 == null) {
				if (isSVGImage()) {
					imageValue = loadSVGImage(iconNameM16);
				}
				if(imageValue == null){
					imageValue = loadImage(iconNameM16_gif);
				}
				iconMono16 = imageValue;
			}
			imageValue = EIOButtonBeanInfo.iconMono16;
			break;

		case ICON_MONO_32x32:
			if (iconNameM32 == null)
				return null;
			if (EIOButtonBeanInfo.iconMono32 == null) {
				if (isSVGImage()) {
					imageValue = loadSVGImage(iconNameM32);
				}
				if(imageValue == null){
					imageValue = loadImage(iconNameM32_gif);
				}
				iconMono32 = imageValue;
			}
			imageValue = EIOButtonBeanInfo.iconMono32;
			break;

		default:
			imageValue = null;
			break;
		}
		return imageValue;
	}
	
	/**
	 * Returns false when the renderer class cannot be found at run time, and getIcon then loads
	 * only the GIF.
	 */
	private boolean isSVGImage(){
		try {
			Class cls = Class.forName("svg.render.SvgRenderer");
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Resolves the SVG resource under /emo/eiobeans/ on the class path and renders it at
	 * UIConstants.DPIZoom. An IOException leaves the result null, so getIcon falls back to the
	 * GIF.
	 */
	private java.awt.Image loadSVGImage(String svgR) {
		Class clz = this.getClass();
		java.net.URL imgURL = clz.getResource("/emo/eiobeans/" + iconNameC16);
		java.awt.Image pltImage = null;
		SvgRenderer resource = new SvgRenderer();
		try {
			pltImage = resource.render(imgURL.openStream(), UIConstants.DPIZoom);
		} catch (IOException e) {
		}
		return pltImage;
	}
}
