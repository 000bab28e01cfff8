/*
 * Describes EIOListBox to JavaBeans introspection: it builds seventeen property descriptors,
 * supplies no event or method descriptors, and serves icons for the four standard icon kinds. Each
 * icon is loaded on first request and cached in a static field shared by all instances, first by
 * rendering an SVG resource when the probe in isSVGImage succeeds and otherwise, or when rendering
 * yields nothing, by loading a GIF through SimpleBeanInfo.loadImage.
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

public class EIOListBoxBeanInfo extends SimpleBeanInfo {
	/**
	 * Never assigned, so both descriptor getters return null, which tells the Introspector to find
	 * events and methods by reflection.
	 */
	private static EventSetDescriptor[] eventSets;
	private static MethodDescriptor[] methods;
	private static Image iconColor16;
	private static Image iconColor32;
	private static Image iconMono16;
	private static Image iconMono32;
	private static String iconNameC16 = "images/ListBox.svg";
	private static String iconNameC32 = "images/ListBox.svg";
	private static String iconNameM16 = "images/ListBox.svg";
	private static String iconNameM32 = "images/ListBox.svg";
	private static String iconNameC16_gif = "images/ListBox.gif";
	private static String iconNameC32_gif = "images/ListBox.gif";
	private static String iconNameM16_gif = "images/ListBox.gif";
	private static String iconNameM32_gif = "images/ListBox.gif";
	/**
	 * -1 means no default property.
	 */
	private static int defaultPropertyIndex = -1;
	Class beanClass = EIOListBox.class;

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			// Each descriptor finds its get or is method and its set method on EIOListBox by
			// naming convention, and throws IntrospectionException if one is missing.
			PropertyDescriptor background = new PropertyDescriptor("background", beanClass);
			PropertyDescriptor toolTipText = new PropertyDescriptor("toolTipText", beanClass);
			PropertyDescriptor enabled = new PropertyDescriptor("enabled", beanClass);
			PropertyDescriptor font = new PropertyDescriptor("font", beanClass);
			PropertyDescriptor foreground = new PropertyDescriptor("foreground", beanClass);
			PropertyDescriptor height = new PropertyDescriptor("height", beanClass);
			PropertyDescriptor left = new PropertyDescriptor("left", beanClass);
			PropertyDescriptor selectionMode = new PropertyDescriptor("selectionMode", beanClass);
			PropertyDescriptor name = new PropertyDescriptor("name", beanClass);
			PropertyDescriptor top = new PropertyDescriptor("top", beanClass);
			PropertyDescriptor visible = new PropertyDescriptor("visible", beanClass);
			PropertyDescriptor width = new PropertyDescriptor("width", beanClass);
			PropertyDescriptor mousePointer = new PropertyDescriptor("mousePointer", beanClass);
			PropertyDescriptor bounds = new PropertyDescriptor("bounds", beanClass);
			PropertyDescriptor listFillRange = new PropertyDescriptor("listFillRange", beanClass);
			PropertyDescriptor linkedCell = new PropertyDescriptor("linkedCell", beanClass);
			PropertyDescriptor formMode = new PropertyDescriptor("formMode", beanClass);
			// Tools see properties in this array's order, not in the order they were created.
			return new PropertyDescriptor[] {
					background,
					toolTipText,
					enabled,
					font,
					foreground,
					selectionMode,
					name,
					visible,
					mousePointer,
					bounds,
					listFillRange,
					linkedCell,
					top,
					left,
					width,
					height,
					formMode
			};
		} catch (IntrospectionException e) {
			// One failed lookup discards all descriptors: null is returned, and the Introspector
			// falls back to reflection for properties.
			ErrorLog.log(e);
		}
		return null;
	}
	
	public EventSetDescriptor[] getEventSetDescriptors() {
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
			case ICON_COLOR_16x16 :
				// A null resource name disables this icon kind.
				if (iconNameC16 == null) {
					return null;
				}
				if (iconColor16 == null) {
					if (isSVGImage()) {
						iconColor16 = loadSVGImage(iconNameC16);
					}
					// Also covers a failed SVG render, which returns null, so the GIF is the
					// fallback.
					if (iconColor16 == null) {
						iconColor16 = loadImage(iconNameC16_gif);
					}
				}
				return iconColor16;
			case ICON_COLOR_32x32 :
				if (iconNameC32 == null) {
					return null;
				}
				if (iconColor32 == null) {
					if (isSVGImage()) {
						iconColor32 = loadSVGImage(iconNameC32);
					}
					if (iconColor32 == null) {
						iconColor32 = loadImage(iconNameC32_gif);
					}
				}
				return iconColor32;
			case ICON_MONO_16x16 :
				if (iconNameM16 == null) {
					return null;
				}
				if (iconMono16 == null) {
					if (isSVGImage()) {
						iconMono16 = loadSVGImage(iconNameM16);
					}
					if (iconMono16 == null) {
						iconMono16 = loadImage(iconNameM16_gif);
					}
				}
				return iconMono16;
			case ICON_MONO_32x32 :
				if (iconNameM32 == null) {
					return null;
				}
				if (iconMono32 == null) {
					if (isSVGImage()) {
						iconMono32 = loadSVGImage(iconNameM32);
					}
					if (iconMono32 == null) {
						iconMono32 = loadImage(iconNameM32_gif);
					}
				}
				return iconMono32;
			// Any iconKind besides the four SimpleBeanInfo constants gets no icon.
			default :
				return null;
		}
	}
	
	private boolean isSVGImage() {
		try {
			// Returns true only if a class of this name can be loaded; any Exception from the
			// lookup yields false.
			Class.forName("g.a6.j.d");
			return true;
		} catch(Exception e) {
			return false;
		}
	}
	
	private Image loadSVGImage(String iconName) {
		URL resource;
		// The path is absolute under /emo/eiobeans/ and is built from iconNameC16.
		resource = getClass().getResource("/emo/eiobeans/" + iconNameC16); // NOI18N
		
		Image image = null;
		SvgRenderer render = new SvgRenderer();
		try {
			// The image is rendered at UIConstants.DPIZoom; an IOException leaves image null,
			// which makes getIcon use the GIF.
			image = render.render(resource.openStream(), UIConstants.DPIZoom);
		} catch(IOException e) {
		}
		return image;
	}
}
