/*
 * Loads image resources by numeric id from the classpath and hands them out as Image,
 * BufferedImage, ImageIcon or Cursor objects, keeping results in static maps. Before loading, an
 * icon id goes through mapIconId and then mapIdForDpi, and other ids through mapIdForDpi alone;
 * either step may swap the id for another one depending on the alternate-icon setting and the DPI
 * zoom, and a negative id skips the step it is first passed to. renderResource then takes an SVG
 * under /emo/rs/svg/ when one exists and UIConstants.NEEDDPI is set, and otherwise a PNG or GIF
 * under /emo/rs/img/. SVGs are drawn by the single shared SvgRenderer, whose colorScheme field is
 * set just before each render. Icons are cached strongly or through WeakReference entries, in one
 * plain map or, for SVG-backed ids, in one map per scheme value, while loadImage keeps weak
 * references only.
 */
package emo.system;

import emo.ebeans.UIConstants;
import emo.enative.EMenus;
import svg.render.SvgRenderer;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * 图片加载器
 *
 */
public class ImageLoader {
	
	/**
	 * Cursors read from native cursor files, keyed by the raw id. Only getCursor's OS == 0 branch
	 * reads or fills this map; cursors built from images are never stored here.
	 */
	private static WeakValueMap cursorCache = new WeakValueMap();
	/**
	 * Icons for ids that are not rendered from SVG, shared across every size value. An entry is
	 * either the icon itself (kept strongly) or a WeakReference to it, and resolveCachedIcon tells
	 * the two forms apart.
	 */
	private static WeakValueMap plainCache = new WeakValueMap();
	/**
	 * Maps a size value, which is really the renderer's colour scheme, to its own WeakValueMap for
	 * SVG-backed icons, because the same id renders differently per scheme. cacheFor creates it
	 * lazily and clearCaches drops it.
	 */
	private static Hashtable sizedCaches = null;

	/**
	 * Images returned by loadImage for types 0 and 1, held only through WeakReference entries so
	 * that they can be collected once no caller keeps them.
	 */
	private static WeakValueMap imageCache = new WeakValueMap();
	/**
	 * BufferedImages returned by loadImage for type 2, kept apart from imageCache so that a type 2
	 * request never gets a Toolkit image cached under the same id.
	 */
	private static WeakValueMap bufferedCache = new WeakValueMap();
	
	/**
	 * Resource names are built as prefix + id + '.' + extension and resolved with
	 * Class.getResource, so the leading slash makes them absolute classpath names; for example, id
	 * 12 gives /emo/rs/img/12.png or /emo/rs/svg/12.svg.
	 */
	private static final String imgPathPrefix = "/emo/rs/img/";
	private static final String svgPathPrefix = "/emo/rs/svg/";
	private static final String svgExtension = "svg";
	/**
	 * Searched in this order, so a PNG wins over a GIF with the same id.
	 */
	private static final String[] imageExtensions = new String[] {"png", "gif"};
	
	private static final char extensionSeparator = '.';
	
	/**
	 * One renderer serves every caller. Its colorScheme field is written and then read by render,
	 * and renderResource holds the class lock across both steps.
	 */
	private static SvgRenderer transcoder = new SvgRenderer();
	/**
	 * MediaTracker has to track against a Component, and an empty Container fills that role. It is
	 * used only by renderResource type 1, to block until a Toolkit image has loaded.
	 */
	private static MediaTracker tracker = new MediaTracker( new Container() );
	
	/**
	 * 返回一幅BufferedImage
	 * @param id
	 * @return
	 */
	public static BufferedImage getBufferedImage(int id) {
		// Type 2 makes renderResource decode PNG/GIF fully through ImageIO. The weak bufferedCache
		// in loadImage hands back the same object for as long as it stays reachable.
		return (BufferedImage) loadImage(id, 2);
	}
	
	/**
	 * 返回一幅BufferedImage
	 * @param id
	 * @return
	 */
	public static BufferedImage getScaledBufferedImage(int id, int size) {
		// Unlike getBufferedImage, this goes straight to renderScaledImage with no caching, so
		// every call renders anew; size is passed on as the renderer's colour scheme.
		return (BufferedImage) renderScaledImage(id, 2, size);
	}

	/**
	 * 返回一幅Image
	 * @param id
	 * @return
	 */
	public static Image getImage3(int id){
		// Type 0 returns a Toolkit image for PNG/GIF that may still be loading when it is
		// returned. getImageFor(id, true) gives the form that has been waited on.
		return loadImage(id, 0);
	}

	/**
	 * 返回一个ImageIcon
	 * @param id
	 * @return
	 */
	public static ImageIcon getIcon(int id){
		// Cached strongly under the current context's colour type, by way of getCachedIcon.
		return getCachedIcon(id, true);
	}
	
	public static ImageIcon getScaledIcon(int id, int size) {
		// Cached strongly under an explicit size value, which picks both the per-size cache and,
		// for SVG resources, the renderer's colour scheme.
		return loadIcon(id, true, size);
	}
	
	/**
	 * 返回一个ImageIcon
	 * @param id
	 * @return
	 */
	public static ImageIcon getUnmappedIcon(int id){
		// Negating the id makes mapIconId return the positive id unchanged, so the alternate-icon
		// table is skipped, although the DPI mapping in renderScaledImage still applies. For
		// example, getUnmappedIcon(1) loads id 1 even when alternate icons are on, whereas
		// getIcon(1) would load 20001.
		return getCachedIcon(-id, true);
	}
	
	public static ImageIcon getScaledUnmappedIcon(int id, int size) {
		// Same bypass of the alternate-icon table as getUnmappedIcon, but with an explicit size
		// value for cache choice and colour scheme.
		return loadIcon(-id, true, size);
	}
	
	/**
	 * 返回一个ImageIcon
	 * @param id
	 * @param loadBefore	为true时强引用缓存，否则弱引用缓存
	 * @return
	 */
	public static ImageIcon getCachedIcon(int id, boolean loadBefore){
		// The context's colour type fills loadIcon's size parameter, so icons are cached and
		// rendered per colour type. This needs AppContext2.findContext(null) to return a context.
		return loadIcon(id, loadBefore, AppContext2.findContext(null).getColorType());
	}

	/**
	 * Maps the id, picks a cache and on a miss renders the resource, wraps it in an ImageIcon and
	 * stores it; on a hit it hands off to resolveCachedIcon. Because the id is mapped before the
	 * lookup, the cache is keyed by the mapped id, and request ids that map to the same value
	 * share one entry. Returns null when no resource is found for the id.
	 */
	public static ImageIcon loadIcon(int id, boolean loadBefore, int size) {
		id = mapIconId(id);
		
		// The SVG test runs on the icon-mapped id, before renderScaledImage applies mapIdForDpi.
		// size selects a per-size cache only when that test is true; otherwise plainCache is used.
		WeakValueMap cache = cacheFor(hasSvgResource(id), size);
		
		// The value found here can be an ImageIcon, a WeakReference or anything stored through
		// cacheObject or cacheScaledObject.
		Object o = cache.get2(id);
		if( o == null ) {
			if( id < 0 ) return null;
			
			// Renders at zoom 1.0 with the size value as colour scheme; the DPI id mapping happens
			// inside renderScaledImage.
			Image img = renderScaledImage(id, 0, size);
			if( img == null ) {
				return null;
			}
			
			ImageIcon icon = new ImageIcon( img );
			// loadBefore true keeps the icon strongly, so it lives as long as the cache. false
			// stores a WeakReference, so the icon can be collected and is rebuilt on a later
			// request.
			if( loadBefore )
				cache.put(id, icon);
			else
				cache.put(id, new WeakReference( icon ));
			return icon;
		}
		else{
			return resolveCachedIcon(cache, o, id, loadBefore, size);
		}
	}

	/**
	 * True only when an SVG exists for the id and UIConstants.NEEDDPI is set. renderResource uses
	 * the same condition to pick the SVG over PNG/GIF.
	 */
	private static boolean hasSvgResource(int id) {
		URL url = null;
		String name = null;

		name = new StringBuilder().append(svgPathPrefix)
			.append(id).append(extensionSeparator).append(svgExtension).toString();
		url = ImageLoader.class.getResource(name);
		// With NEEDDPI false this is false even when the SVG file exists, so such ids use
		// plainCache.
		return url != null && UIConstants.NEEDDPI;
	}
	
	/**
	 * Synchronized, so that two threads asking for a new size end up with the same map. Non-SVG
	 * ids always get plainCache, whatever the size.
	 */
	private static synchronized WeakValueMap cacheFor(boolean svg, int size) {
		if( svg ) {
			if( sizedCaches == null ) sizedCaches = new Hashtable();
			
			// -1 is folded into key 1, so requests with -1 and 1 share one map.
			if( size == -1 ) size = 1;
	 		// Hashtable keys are autoboxed Integers, so equal size values always find the same
	 		// map.
	 		if( ! sizedCaches.containsKey(size) ) {
	 			WeakValueMap cache = new WeakValueMap();
	 			sizedCaches.put( size, cache );
	 		}
	 		
	 		return (WeakValueMap) sizedCaches.get( size );
	 	}
		else
			return plainCache;
	}
	
	/**
	 * Turns a cache hit into an icon. A strong entry is returned as is, and a weak entry is
	 * dereferenced and rebuilt if it has been collected.
	 */
	private static ImageIcon resolveCachedIcon(WeakValueMap cache, Object o, int id, boolean loadBefore, int size) {
		
		if( o instanceof ImageIcon ) return (ImageIcon) o;
		
		if( o instanceof WeakReference ) {
			// get() returns null once the icon has been collected.
			ImageIcon icon = (ImageIcon) ((WeakReference)o).get();
			
			// A cleared reference means the icon was collected, so it is rendered again exactly as
			// loadIcon renders it on a miss.
			boolean needPut = icon == null;
			if( needPut ) {				
				if( id < 0 ) {
					return null;
				}
				icon = new ImageIcon( renderScaledImage(id, 0, size) );
			}
			
			// A strong request upgrades a weak entry to a strong one. A weak request writes back
			// only when a new icon was built, so a live weak entry is left as it is.
			if( loadBefore && id >= 0)
				cache.put(id, icon);
			else if( needPut ) {
				cache.put(id, new WeakReference(icon));
			}
			return icon;
			
		}
		// Any other stored object, such as one put in through cacheObject, yields null here.
		return null;
	}
	
	/**
	 * Always writes to plainCache, even for ids that loadIcon would look up in a per-size cache.
	 * The id is stored exactly as given, without mapIconId.
	 */
	public static void cacheObject(int id, Object o, boolean loadBefore) {
		plainCache.put(id, loadBefore ? o : new WeakReference(o));
	}
	
	/**
	 * Picks the cache the way loadIcon does, but tests the id for SVG without mapping it. The
	 * entry therefore lines up with loadIcon's lookup only when the id given equals the mapped id
	 * loadIcon would use.
	 */
	public static void cacheScaledObject(int id, Object o, boolean loadBefore, int size) {
		cacheFor(hasSvgResource(id), size).put(id, loadBefore ? o : new WeakReference(o));
	}
	
	/**
	 * Looks up a weak reference under the DPI-mapped id and renders on a miss or when the referent
	 * has been collected. Types 0 and 1 share imageCache, so whichever form was loaded first for
	 * an id is returned for both until it is collected. A failed render leaves the cache untouched
	 * and returns null, so the next call tries again.
	 */
	private static synchronized Image loadImage(int id, int type) {
		id = mapIdForDpi(id);
		WeakValueMap cache;
		// Type 2 has its own cache; every other type value falls into imageCache.
		if (type == 2) {
			cache = bufferedCache;
		}
		else {
			cache = imageCache;
		}
		
		// Entries here are always WeakReferences, since only this method writes to these two maps.
		WeakReference ref = (WeakReference) cache.get2(id);
		
		if( ref != null ) {
			Image ret = (Image) ref.get();
			if( ret != null ) return ret;
		}
		
		{
			// Zoom 1.0 and scheme -1 are fixed, so these cached images never vary by colour
			// scheme.
			Image img = renderResource(id, type, 1.0f, -1);
			
			if( img != null )  {
				cache.put(id, new WeakReference(img));
				return img;
			}
		}
		return null;
	}
	
	/**
	 * Uncached: maps the id for DPI and renders at zoom 1.0, with size as the colour scheme.
	 */
	private static synchronized Image renderScaledImage(int id, int type, int size) {
		return renderResource(mapIdForDpi(id), type, 1.0f, size);
	}
	
	/**
	 * Renders the id as given, with no mapping and no caching. For SVGs, zoom multiplies
	 * UIConstants.DPIZoom, so DPIZoom 1.5 with zoom 2 renders at 3.0; PNG/GIF ignore zoom.
	 */
	public static Image renderImage(int id, int type, float zoom) {
		return renderResource(id, type, zoom, -1);
	}
	
	/**
	 * type picks how the file becomes an Image: 0 is a Toolkit image returned at once, 1 is a
	 * Toolkit image waited on, and 2 is decoded through ImageIO; SVGs are rendered the same way
	 * for all three. Any other type returns null. colorType is used only for SVG. Returns null
	 * when no file is found or loading throws.
	 */
	public static synchronized Image renderResource(int id, int type, float zoom, int colorType) {
		Image ret = null;
		URL url = null;
		String ext = null;
		String name = null;
		
		name = new StringBuilder().append(svgPathPrefix)
			.append(id).append(extensionSeparator).append(svgExtension).toString();
		url = ImageLoader.class.getResource(name);
		
		// PNG/GIF are searched when there is no SVG or when DPI rendering is off, so with NEEDDPI
		// false an existing SVG is ignored.
		if( url == null || ! UIConstants.NEEDDPI ) {
			for(int i=0; i<imageExtensions.length; i++) {
				name = new StringBuilder().append(imgPathPrefix)
							.append(id).append(extensionSeparator).append(imageExtensions[i]).toString();
				url = ImageLoader.class.getResource(name);
				
				if( url != null ) {
					ext = imageExtensions[i];
					break;
				}
			}
		}
		else {
			ext = svgExtension;
		}
		
		// Reached with null when there is no SVG and neither extension matched.
		if( url == null ) {
			return null;
		}
		
		switch( type ) {
		case 1:
			try {
				if( svgExtension.equals(ext) ) {
					// The scheme is set on the shared renderer right before render, inside this
					// synchronized method, so no other call to this method can change it in
					// between.
					transcoder.colorScheme = colorType;
					ret = transcoder.render( url.openStream(), UIConstants.DPIZoom * zoom );
				}
				else
					ret = Toolkit.getDefaultToolkit().getImage(url);
				
				// Toolkit.getImage loads in the background. Registering under ID 0 and waiting
				// blocks this thread until that ID's images finish loading or fail, so the
				// returned image has known dimensions. An interrupt while waiting is caught below
				// and gives null.
				tracker.addImage(ret, 0);
				tracker.waitForID(0);
			} catch (Exception e) {
				return null;
			}
			break;
			
		case 2:
			try {
				if( svgExtension.equals(ext) ) {
					transcoder.colorScheme = colorType;
					// For raster files, ImageIO.read decodes synchronously, so the image is
					// complete on return; it returns null for a format it has no reader for,
					// instead of throwing.
					ret = transcoder.render( url.openStream(), UIConstants.DPIZoom * zoom );
				}
				else
					ret = ImageIO.read( url.openStream() );
			} catch (Exception e) {
				return null;
			}
			break;
			
		case 0:
			try {
				if( svgExtension.equals(ext) ) {
					transcoder.colorScheme = colorType;
					// Toolkit.getImage returns at once and loads lazily, so width and height may
					// not be known yet. Only the SVG branch's openStream can throw the IOException
					// caught below.
					ret = transcoder.render( url.openStream(), UIConstants.DPIZoom * zoom);
				}
				else
					ret = Toolkit.getDefaultToolkit().getImage(url);
			} catch (IOException e) {
				return null;
			}
			break;
			
		default:
			// Unknown type values give null even when a file was found.
			return null;
		}
		return ret;
	}
	
	/**
	 * A String is read as a file path and a URL is opened; either way the content goes through the
	 * SVG renderer, so the source has to be SVG. Any other type, and any IOException including a
	 * missing file, gives null. No caching is done.
	 */
	public static ImageIcon loadIconFromSource(Object source){
		try {
			if( source instanceof String ) {
				// This branch does not set transcoder.colorScheme, so it renders with whatever
				// scheme the last render left on the shared renderer.
				return new ImageIcon( transcoder.render( new FileInputStream(
						(String) source), UIConstants.DPIZoom) );
			}
			else if( source instanceof URL ) {
				// Uses the current context's colour type as the scheme, matching getCachedIcon.
				transcoder.colorScheme = AppContext2.findContext(null).getColorType();
				return new ImageIcon( transcoder.render( ((URL)source).openStream(), UIConstants.DPIZoom) );
			}
			else {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * Same as loadIconFromSource, except that the URL branch takes size as the colour scheme; the
	 * String branch does not use size.
	 */
	public static ImageIcon loadScaledIconFromSource(Object source, int size){
		try {
			if( source instanceof String ) {
				return new ImageIcon( transcoder.render( new FileInputStream(
						(String) source), UIConstants.DPIZoom) );
			}
			else if( source instanceof URL ) {
				transcoder.colorScheme = size;
				return new ImageIcon( transcoder.render( ((URL)source).openStream(), UIConstants.DPIZoom) );
			}
			else {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * isDirect true waits for the Toolkit image to finish loading (type 1), and false returns it
	 * while it may still be loading (type 0). Both go through loadImage and share imageCache.
	 */
	public static Image getImageFor(int id, boolean isDirect) {
		return loadImage(id, isDirect ? 1 : 0);
	}
	
	/**
	 * Gives the classpath name renderResource would load for an id, searching in the same order:
	 * SVG when present and NEEDDPI is set, then PNG, then GIF. Returns null when none exists. The
	 * id is used as given, with no mapIconId or mapIdForDpi step.
	 */
	public static String resourcePath(int id) {
		URL url = null;
		String name = new StringBuilder().append(svgPathPrefix)
			.append(id).append(extensionSeparator).append(svgExtension).toString();
		url = ImageLoader.class.getResource(name);
		
		if( url != null && UIConstants.NEEDDPI ) {
			return name;
		}
		
		for(int i=0; i<imageExtensions.length; i++) {
			name = new StringBuilder().append(imgPathPrefix)
						.append(id).append(extensionSeparator).append(imageExtensions[i]).toString();
			url = ImageLoader.class.getResource(name);
			
			if( url != null ) {
				return name;
			}
		}
		return null;
	}
	
	// 启用替代图标时，将图标编号映射为替代图标编号；负数编号表示不映射
	public static int mapIconId(int id) {
		// A negative id bypasses the table: its negation is returned without consulting the
		// context, so -5 gives 5.
		if( id < 0 ) return -id;
		AppContext2 ac = AppContext2.findContext(null);
		// With no context, or with alternate icons switched off, every non-negative id passes
		// through unchanged.
		if( ac == null || ! ac.useAltIcons ) return id;
		
		// Fixed table of replacement ids, applied in one pass, so a returned id is never looked up
		// again. For example, 1 gives 20001 and 84 gives 5255. The table is not one-to-one: 1779
		// and 1801 both give 21779, and 2509 and 3028 both give 23028, so a mapped id can't be
		// traced back to a single request id.
		switch( id ) {
		case 1:
			return 20001;
		case 2:
			return 20002;
		case 3:
			return 20003;
		case 4:
			return 20004;
		case 5:
			return 20005;
		case 6:
			return 20006;
		case 7:
			return 20007;
		case 8:
			return 20008;
		case 9:
			return 20009;
		case 10:
			return 20010;
		case 30:
			return 20030;
		case 40:
			return 20040;
		case 41:
			return 20041;
		case 49:
			return 20049;
		case 57:
			return 20057;
		case 67:
			return 20067;
		case 80:
			return 20080;
		case 84:
			return 5255;
		case 98:
			return 20098;
		case 104:
			return 20104;
		case 105:
			return 20105;
		case 106:
			return 20106;
		case 107:
			return 20107;
		case 108:
			return 20108;
		case 109:
			return 20109;
		case 110:
			return 20110;
		case 111:
			return 20111;
		case 112:
			return 20112;
		case 113:
			return 20113;
		case 114:
			return 20114;
		case 115:
			return 20115;
		case 116:
			return 20116;
		case 117:
			return 20117;
		case 118:
			return 20118;
		case 119:
			return 20119;
		case 120:
			return 20120;
		case 123:
			return 20123;
		case 124:
			return 20124;
		case 125:
			return 20125;
		case 126:
			return 20126;
		case 127:
			return 20127;
		case 128:
			return 20128;
		case 129:
			return 20129;
		case 130:
			return 20130;
		case 131:
			return 20131;
		case 132:
			return 20132;
		case 133:
			return 20133;
		case 135:
			return 20135;
		case 136:
			return 20136;
		case 137:
			return 20137;
		case 138:
			return 20138;
		case 139:
			return 20139;
		case 140:
			return 20140;
		case 141:
			return 20141;
		case 142:
			return 20142;
		case 143:
			return 20143;
		case 144:
			return 20144;
		case 145:
			return 20145;
		case 146:
			return 20146;
		case 147:
			return 20147;
		case 148:
			return 20148;
		case 150:
			return 20150;
		case 152:
			return 20152;
		case 154:
			return 20154;
		case 155:
			return 20155;
		case 157:
			return 20157;
		case 161:
			return 20161;
		case 163:
			return 20163;
		case 164:
			return 20164;
		case 165:
			return 20165;
		case 174:
			return 20174;
		case 175:
			return 20175;
		case 178:
			return 20178;
		case 179:
			return 20179;
		case 182:
			return 20182;
		case 183:
			return 20183;
		case 184:
			return 20184;
		case 185:
			return 20185;
		case 186:
			return 20186;
		case 187:
			return 20187;
		case 188:
			return 20188;
		case 189:
			return 20189;
		case 190:
			return 20190;
		case 191:
			return 20191;
		case 192:
			return 20192;
		case 193:
			return 20193;
		case 194:
			return 20194;
		case 195:
			return 20195;
		case 196:
			return 20196;
		case 197:
			return 20197;
		case 198:
			return 20198;
		case 199:
			return 20199;
		case 200:
			return 20200;
		case 201:
			return 20201;
		case 202:
			return 20202;
		case 203:
			return 20203;
		case 204:
			return 20204;
		case 206:
			return 20206;
		case 208:
			return 20208;
		case 209:
			return 20209;
		case 210:
			return 20210;
		case 211:
			return 20211;
		case 212:
			return 20212;
		case 214:
			return 20214;
		case 215:
			return 20215;
		case 217:
			return 20217;
		case 219:
			return 20219;
		case 220:
			return 20220;
		case 221:
			return 20221;
		case 222:
			return 20222;
		case 223:
			return 20223;
		case 232:
			return 20232;
		case 237:
			return 20237;
		case 238:
			return 20238;
		case 240:
			return 20240;
		case 241:
			return 20241;
		case 242:
			return 7728;
		case 243:
			return 7727;
		case 244:
			return 5421;
		case 247:
			return 7628;
		case 248:
			return 7700;
		case 249:
			return 7625;
		case 250:
			return 7701;
		case 251:
			return 7626;
		case 252:
			return 7627;
		case 253:
			return 7621;
		case 254:
			return 7622;
		case 255:
			return 7748;
		case 256:
			return 7636;
		case 257:
			return 7637;
		case 258:
			return 7631;
		case 259:
			return 7633;
		case 260:
			return 7635;
		case 261:
			return 7634;
		case 262:
			return 7624;
		case 263:
			return 7623;
		case 264:
			return 7749;
		case 265:
			return 7632;
		case 275:
			return 7617;
		case 276:
			return 7525;
		case 277:
			return 7620;
		case 278:
			return 7618;
		case 280:
			return 7619;
		case 281:
			return 20281;
		case 283:
			return 20283;
		case 284:
			return 20284;
		case 291:
			return 20291;
		case 292:
			return 20292;
		case 293:
			return 20293;
		case 294:
			return 20294;
		case 296:
			return 20296;
		case 298:
			return 20298;
		case 299:
			return 20299;
		case 300:
			return 20300;
		case 301:
			return 7571;
		case 302:
			return 7572;
		case 303:
			return 7573;
		case 304:
			return 20304;
		case 311:
			return 7528;
		case 312:
			return 20312;
		case 314:
			return 20314;
		case 318:
			return 7506;
		case 322:
			return 20322;
		case 332:
			return 20332;
		case 334:
			return 20334;
		case 335:
			return 20335;
		case 336:
			return 20336;
		case 337:
			return 7709;
		case 346:
			return 20346;
		case 347:
			return 20347;
		case 348:
			return 20348;
		case 349:
			return 7710;
		case 350:
			return 7746;
		case 351:
			return 7747;
		case 352:
			return 20352;
		case 355:
			return 7741;
		case 356:
			return 7688;
		case 357:
			return 7686;
		case 358:
			return 7687;
		case 359:
			return 7685;
		case 360:
			return 7745;
		case 361:
			return 7531;
		case 362:
			return 7742;
		case 363:
			return 7689;
		case 364:
			return 20364;
		case 365:
			return 20365;
		case 366:
			return 7730;
		case 372:
			return 7714;
		case 379:
			return 7731;
		case 381:
			return 20381;
		case 382:
			return 7750;
		case 383:
			return 7648;
		case 384:
			return 7649;
		case 385:
			return 7650;
		case 386:
			return 7651;
		case 387:
			return 7652;
		case 388:
			return 7653;
		case 389:
			return 7654;
		case 390:
			return 7655;
		case 391:
			return 7656;
		case 392:
			return 7657;
		case 393:
			return 7660;
		case 394:
			return 7661;
		case 395:
			return 7659;
		case 396:
			return 7663;
		case 397:
			return 7664;
		case 406:
			return 7529;
		case 418:
			return 20418;
		case 419:
			return 7616;
		case 422:
			return 7708;
		case 423:
			return 7576;
		case 424:
			return 7575;
		case 426:
			return 7577;
		case 432:
			return 7723;
		case 433:
			return 20433;
		case 434:
			return 20434;
		case 435:
			return 20435;
		case 436:
			return 20436;
		case 438:
			return 20438;
		case 439:
			return 20439;
		case 441:
			return 20441;
		case 442:
			return 20442;
		case 443:
			return 20443;
		case 444:
			return 20444;
		case 447:
			return 7642;
		case 448:
			return 7643;
		case 453:
			return 20453;
		case 465:
			return 7574;
		case 511:
			return 20511;
		case 512:
			return 20512;
		case 513:
			return 20513;
		case 514:
			return 20514;
		case 515:
			return 20515;
		case 516:
			return 20516;
		case 517:
			return 20517;
		case 518:
			return 20518;
		case 519:
			return 20519;
		case 523:
			return 7665;
		case 525:
			return 20525;
		case 526:
			return 20526;
		case 527:
			return 20527;
		case 528:
			return 20528;
		case 529:
			return 20529;
		case 530:
			return 20530;
		case 531:
			return 20531;
		case 532:
			return 7671;
		case 533:
			return 7674;
		case 534:
			return 7673;
		case 535:
			return 7672;
		case 536:
			return 7678;
		case 537:
			return 7669;
		case 538:
			return 7668;
		case 539:
			return 7667;
		case 540:
			return 7670;
		case 541:
			return 7666;
		case 543:
			return 7537;
		case 545:
			return 20545;
		case 550:
			return 7658;
		case 559:
			return 20559;
		case 561:
			return 7570;
		case 562:
			return 7675;
		case 563:
			return 7676;
		case 564:
			return 7677;
		case 565:
			return 20565;
		case 570:
			return 20570;
		case 574:
			return 7716;
		case 575:
			return 7721;
		case 576:
			return 7732;
		case 577:
			return 7733;
		case 595:
			return 20595;
		case 607:
			return 20607;
		case 608:
			return 20608;
		case 609:
			return 20609;
		case 610:
			return 20610;
		case 611:
			return 20611;
		case 614:
			return 7645;
		case 615:
			return 7646;
		case 616:
			return 7647;
		case 628:
			return 20628;
		case 630:
			return 20630;
		case 631:
			return 7682;
		case 632:
			return 20632;
		case 634:
			return 20634;
		case 635:
			return 7683;
		case 645:
			return 20645;
		case 648:
			return 7711;
		case 649:
			return 7715;
		case 701:
			return 7593;
		case 702:
			return 7594;
		case 703:
			return 7595;
		case 704:
			return 7596;
		case 705:
			return 7597;
		case 706:
			return 7598;
		case 707:
			return 7599;
		case 708:
			return 7600;
		case 714:
			return 20714;
		case 740:
			return 7736;
		case 741:
			return 7734;
		case 742:
			return 7735;
		case 752:
			return 7744;
		case 753:
			return 7743;
		case 756:
			return 20756;
		case 757:
			return 7508;
		case 758:
			return 7510;
		case 759:
			return 7512;
		case 760:
			return 7514;
		case 761:
			return 7516;
		case 762:
			return 7692;
		case 763:
			return 7696;
		case 764:
			return 7518;
		case 765:
			return 7522;
		case 770:
			return 7718;
		case 772:
			return 20772;
		case 776:
			return 7608;
		case 779:
			return 7607;
		case 780:
			return 7609;
		case 781:
			return 20781;
		case 782:
			return 20782;
		case 785:
			return 20785;
		case 1000:
			return 21000;
		case 1001:
			return 21001;
		case 1003:
			return 21003;
		case 1004:
			return 21004;
		case 1005:
			return 21005;
		case 1006:
			return 21006;
		case 1007:
			return 21007;
		case 1009:
			return 21009;
		case 1010:
			return 21010;
		case 1011:
			return 21011;
		case 1012:
			return 21012;
		case 1013:
			return 21013;
		case 1014:
			return 21014;
		case 1015:
			return 21015;
		case 1016:
			return 21016;
		case 1018:
			return 21018;
		case 1019:
			return 21019;
		case 1020:
			return 21020;
		case 1021:
			return 21021;
		case 1022:
			return 21022;
		case 1028:
			return 21028;
		case 1030:
			return 21030;
		case 1032:
			return 21032;
		case 1033:
			return 21033;
		case 1037:
			return 21037;
		case 1038:
			return 21038;
		case 1039:
			return 21039;
		case 1050:
			return 21050;
		case 1055:
			return 21055;
		case 1060:
			return 21060;
		case 1063:
			return 21063;
		case 1077:
			return 21077;
		case 1134:
			return 21134;
		case 1147:
			return 21147;
		case 1148:
			return 21148;
		case 1149:
			return 21149;
		case 1150:
			return 21150;
		case 1152:
			return 21152;
		case 1156:
			return 21156;
		case 1158:
			return 21158;
		case 1160:
			return 21160;
		case 1417:
			return 21417;
		case 1418:
			return 21418;
		case 1419:
			return 21419;
		case 1420:
			return 21420;
		case 1421:
			return 21421;
		case 1422:
			return 21422;
		case 1423:
			return 21423;
		case 1424:
			return 21424;
		case 1425:
			return 21425;
		case 1454:
			return 21454;
		case 1455:
			return 21455;
		case 1456:
			return 21456;
		case 1457:
			return 21457;
		case 1458:
			return 21458;
		case 1459:
			return 21459;
		case 1460:
			return 21460;
		case 1461:
			return 21461;
		case 1462:
			return 21462;
		case 1545:
			return 7538;
		case 1546:
			return 7539;
		case 1547:
			return 7540;
		case 1548:
			return 7541;
		case 1549:
			return 7542;
		case 1550:
			return 7543;
		case 1551:
			return 7544;
		case 1552:
			return 7545;
		case 1553:
			return 7546;
		case 1554:
			return 7547;
		case 1555:
			return 7548;
		case 1556:
			return 7549;
		case 1557:
			return 7550;
		case 1558:
			return 7551;
		case 1559:
			return 7552;
		case 1560:
			return 7553;
		case 1561:
			return 7554;
		case 1562:
			return 7555;
		case 1563:
			return 7556;
		case 1564:
			return 7557;
		case 1565:
			return 7558;
		case 1566:
			return 7559;
		case 1567:
			return 7560;
		case 1568:
			return 7561;
		case 1569:
			return 7562;
		case 1570:
			return 7563;
		case 1571:
			return 7564;
		case 1572:
			return 7565;
		case 1573:
			return 7566;
		case 1574:
			return 7567;
		case 1584:
			return 21584;
		case 1601:
			return 5683;
		case 1602:
			return 5685;
		case 1603:
			return 5686;
		case 1604:
			return 5695;
		case 1605:
			return 5690;
		case 1606:
			return 5701;
		case 1608:
			return 5700;
		case 1610:
			return 5696;
		case 1611:
			return 5691;
		case 1612:
			return 5692;
		case 1613:
			return 5693;
		case 1614:
			return 5694;
		case 1615:
			return 5687;
		case 1616:
			return 5689;
		case 1617:
			return 5688;
		case 1622:
			return 5697;
		case 1623:
			return 5698;
		case 1631:
			return 5684;
		case 1632:
			return 5699;
		case 1633:
			return 5702;
		case 1694:
			return 21694;
		case 1705:
			return 21705;
		case 1706:
			return 7707;
		case 1707:
			return 7704;
		case 1708:
			return 7705;
		case 1710:
			return 21710;
		case 1711:
			return 7706;
		case 1712:
			return 21712;
		case 1713:
			return 21713;
		case 1714:
			return 21714;
		case 1715:
			return 21715;
		case 1716:
			return 21716;
		case 1717:
			return 21717;
		case 1718:
			return 21718;
		case 1719:
			return 21719;
		case 1720:
			return 21720;
		case 1774:
			return 21774;
		case 1775:
			return 21775;
		case 1776:
			return 21776;
		case 1777:
			return 21777;
		case 1778:
			return 21778;
		case 1779:
			return 21779;
		case 1791:
			return 21791;
		case 1793:
			return 21793;
		case 1801:
			return 21779;
		case 1803:
			return 21803;
		case 1920:
			return 7703;
		case 1923:
			return 21923;
		case 1924:
			return 21924;
		case 1925:
			return 21925;
		case 1930:
			return 7693;
		case 1931:
			return 7694;
		case 1932:
			return 7519;
		case 1933:
			return 7520;
		case 1934:
			return 7523;
		case 1935:
			return 7524;
		case 1936:
			return 7697;
		case 1937:
			return 7698;
		case 1938:
			return 7719;
		case 1939:
			return 7720;
		case 2134:
			return 22134;
		case 2135:
			return 22135;
		case 2136:
			return 22136;
		case 2137:
			return 22137;
		case 2138:
			return 22138;
		case 2139:
			return 22139;
		case 2140:
			return 22140;
		case 2141:
			return 22141;
		case 2142:
			return 22142;
		case 2143:
			return 22143;
		case 2144:
			return 22144;
		case 2145:
			return 22145;
		case 2147:
			return 7699;
		case 2148:
			return 7722;
		case 2158:
			return 22158;
		case 2159:
			return 22159;
		case 2160:
			return 7568;
		case 2161:
			return 7569;
		case 2162:
			return 7526;
		case 2351:
			return 7590;
		case 2371:
			return 22371;
		case 2372:
			return 22372;
		case 2373:
			return 22373;
		case 2374:
			return 22374;
		case 2376:
			return 22376;
		case 2384:
			return 7629;
		case 2385:
			return 7630;
		case 2399:
			return 22399;
		case 2400:
			return 7690;
		case 2481:
			return 22481;
		case 2482:
			return 7702;
		case 2488:
			return 22488;
		case 2490:
			return 7680;
		case 2491:
			return 22491;
		case 2492:
			return 22492;
		case 2498:
			return 7679;
		case 2499:
			return 7681;
		case 2503:
			return 22503;
		case 2504:
			return 22504;
		case 2506:
			return 22506;
		case 2507:
			return 22507;
		case 2509:
			return 23028;
		case 2513:
			return 22513;
		case 2514:
			return 22514;
		case 2517:
			return 22517;
		case 2524:
			return 22524;
		case 3009:
			return 23009;
		case 3010:
			return 23010;
		case 3011:
			return 23011;
		case 3012:
			return 23012;
		case 3013:
			return 23013;
		case 3014:
			return 23014;
		case 3015:
			return 23015;
		case 3016:
			return 23016;
		case 3021:
			return 23021;
		case 3028:
			return 23028;
		case 3033:
			return 23033;
		case 3039:
			return 23039;
		case 3119:
			return 7610;
		case 4004:
			return 24004;
		case 4005:
			return 24005;
		case 4480:
			return 24480;
		case 4481:
			return 24481;
		case 4482:
			return 24482;
		case 4483:
			return 24483;
		case 4484:
			return 24484;
		case 4485:
			return 24485;
		case 4486:
			return 24486;
		case 4487:
			return 24487;
		case 4490:
			return 24490;
		case 4491:
			return 24491;
		case 4505:
			return 24505;
		case 4571:
			return 24571;
		case 4572:
			return 24572;
		case 4573:
			return 24573;
		case 4702:
			return 24702;
		case 5763:
			return 25763;
		case 5764:
			return 25764;
		case 5765:
			return 25765;
		case 5766:
			return 25766;
		case 5767:
			return 25767;
		case 5768:
			return 25768;
		case 5769:
			return 25769;
		case 5770:
			return 25770;
		case 5771:
			return 25771;
		case 5772:
			return 25772;
		case 5773:
			return 25773;
		case 5774:
			return 25774;
		case 5775:
			return 25775;
		case 5776:
			return 25776;
		case 5777:
			return 25777;
		case 5778:
			return 25778;
		case 5779:
			return 25779;
		case 5780:
			return 25780;
		case 5781:
			return 25781;
		case 5782:
			return 25782;
		case 5783:
			return 25783;
		case 5784:
			return 25784;
		case 5785:
			return 25785;
		case 5786:
			return 25786;
		case 5787:
			return 25787;
		case 5788:
			return 25788;
		case 5789:
			return 25789;
		case 5790:
			return 25790;
		case 5791:
			return 25791;
		case 5792:
			return 25792;
		case 5793:
			return 25793;
		case 5794:
			return 25794;
		case 5795:
			return 25795;
		case 5796:
			return 25796;
		case 5797:
			return 25797;
		case 5798:
			return 25798;
		case 5799:
			return 25799;
		case 5800:
			return 25800;
		case 5801:
			return 25801;
		case 5802:
			return 25802;
		case 5805:
			return 7640;
		case 5810:
			return 25810;
		case 5811:
			return 25811;
		case 5812:
			return 25812;
		case 5813:
			return 25813;
		case 5814:
			return 25814;
		case 5815:
			return 25815;
		case 5816:
			return 25816;
		case 5817:
			return 25817;
		case 5818:
			return 25818;
		case 5819:
			return 25819;
		case 5820:
			return 25820;
		case 5821:
			return 25821;
		case 5822:
			return 25822;
		case 5823:
			return 25823;
		case 5824:
			return 25824;
		case 5825:
			return 25825;
		case 5826:
			return 25826;
		case 5827:
			return 25827;
		case 5828:
			return 25828;
		case 5829:
			return 25829;
		case 5830:
			return 25830;
		case 5831:
			return 25831;
		case 5832:
			return 25832;
		case 5833:
			return 25833;
		case 5834:
			return 25834;
		case 5835:
			return 25835;
		case 5836:
			return 25836;
		case 5837:
			return 25837;
		case 5838:
			return 25838;
		case 5839:
			return 25839;
		case 5840:
			return 25840;
		case 5841:
			return 25841;
		case 5842:
			return 25842;
		case 5843:
			return 25843;
		case 5844:
			return 25844;
		case 5845:
			return 25845;
		case 5846:
			return 25846;
		case 5847:
			return 25847;
		case 5848:
			return 25848;
		case 5849:
			return 25849;
		case 5850:
			return 25850;
		case 5851:
			return 25851;
		case 5852:
			return 25852;
		case 5853:
			return 25853;
		case 5854:
			return 25854;
		case 5855:
			return 25855;
		case 5856:
			return 25856;
		case 5857:
			return 25857;
		case 5858:
			return 25858;
		case 5859:
			return 25859;
		case 5860:
			return 25860;
		case 5861:
			return 25861;
		case 5862:
			return 25862;
		case 5863:
			return 25863;
		case 5864:
			return 25864;
		case 5865:
			return 25865;
		case 5866:
			return 25866;
		case 5867:
			return 25867;
		case 5868:
			return 25868;
		case 5869:
			return 25869;
		case 5870:
			return 25870;
		case 5871:
			return 25871;
		case 5872:
			return 25872;
		case 5873:
			return 25873;
		case 5874:
			return 25874;
		case 5875:
			return 25875;
		case 5876:
			return 25876;
		case 5877:
			return 25877;
		case 5878:
			return 25878;
		case 5879:
			return 25879;
		case 5880:
			return 25880;
		case 5881:
			return 25881;
		case 5882:
			return 25882;
		case 5883:
			return 25883;
		case 5884:
			return 25884;
		case 5885:
			return 25885;
		case 5886:
			return 25886;
		case 5887:
			return 25887;
		case 5888:
			return 25888;
		case 5889:
			return 25889;
		case 5895:
			return 25895;
		case 5898:
			return 25898;
		case 5930:
			return 25930;
		case 5931:
			return 25931;
		case 5932:
			return 25932;
		case 5933:
			return 25933;
		case 5934:
			return 25934;
		case 5935:
			return 25935;
		case 5990:
			return 7644;
		case 6013:
			return 7737;
		case 6014:
			return 7738;
		case 6015:
			return 7739;
		case 6055:
			return 26055;
		case 6056:
			return 26056;
		case 6057:
			return 26057;
		case 6058:
			return 26058;
		case 6059:
			return 26059;
		case 6060:
			return 26060;
		case 6061:
			return 26061;
		case 6062:
			return 26062;
		case 6063:
			return 26063;
		case 6064:
			return 26064;
		case 6065:
			return 26065;
		case 6084:
			return 26084;
		}
		// Ids with no entry keep their value even when alternate icons are on.
		return id;
	}
	
	// 按DPI缩放比例映射到对应分辨率的图片编号；负数编号表示不映射
	public static int mapIdForDpi(int id) {
		// Negative ids return their negation with no DPI lookup, which is how loadImage callers
		// request the unscaled image.
		if( id < 0 )
			return -id;
		else if( UIConstants.DPIZoom >= 1.5 && UIConstants.DPIZoom <= 1.75 ) {
			// Both tables list the same source ids; an id in neither falls through to the final
			// return unchanged.
			switch( id ) {
			case 552:
				return 40552;
			case 553:
				return 40553;
			case 554:
				return 40554;
			case 555:
				return 40555;
			case 571:
				return 40571;
			case 572:
				return 40572;
			case 573:
				return 40573;
			case 583:
				return 40583;
			case 598:
				return 40598;
			case 599:
				return 40599;
			case 600:
				return 40600;
			case 601:
				return 40601;
			case 602:
				return 40602;
			case 603:
				return 40603;
			case 604:
				return 40604;
			case 605:
				return 40605;
			case 606:
				return 40606;
			case 1048:
				return 41048;
			case 1049:
				return 41049;
			case 1051:
				return 41051;
			case 1052:
				return 41052;
			case 1053:
				return 41053;
			case 1054:
				return 41054;
			case 1056:
				return 41056;
			case 1058:
				return 41058;
			case 1059:
				return 41059;
			case 1061:
				return 41061;
			case 1062:
				return 41062;
			case 1407:
				return 41407;
			case 1408:
				return 41408;
			case 1409:
				return 41409;
			case 1410:
				return 41410;
			case 1411:
				return 41411;
			case 1412:
				return 41412;
			case 1413:
				return 41413;
			case 1414:
				return 41414;
			case 1415:
				return 41415;
			case 1416:
				return 41416;
			case 1691:
				return 41691;
			case 1692:
				return 41692;
			case 1693:
				return 41693;
			case 2119:
				return 42119;
			case 2129:
				return 42129;
			case 2130:
				return 42130;
			case 2133:
				return 42133;
			case 2380:
				return 42380;
			case 2381:
				return 42381;
			case 2382:
				return 42382;
			case 2383:
				return 42383;
			case 2501:
				return 42501;
			case 2505:
				return 42505;
			case 2508:
				return 42508;
			case 2512:
				return 42512;
			case 2528:
				return 42528;
			case 2535:
				return 42535;
			case 2537:
				return 42537;
			case 2538:
				return 42538;
			case 3004:
				return 43004;
			case 3005:
				return 43005;
			case 3006:
				return 43006;
			case 3007:
				return 43007;
			case 3008:
				return 43008;
			case 3022:
				return 43022;
			case 3023:
				return 43023;
			case 3026:
				return 43026;
			case 3036:
				return 43036;
			case 3043:
				return 43043;
			case 3045:
				return 43045;
			case 3046:
				return 43046;
			case 3050:
				return 43050;
			case 3051:
				return 43051;
			case 3052:
				return 43052;
			case 3053:
				return 43053;
			case 3100:
				return 43100;
			case 3103:
				return 43103;
			case 3104:
				return 43104;
			case 3105:
				return 43105;
			case 3106:
				return 43106;
			case 3107:
				return 43107;
			case 3109:
				return 43109;
			case 3110:
				return 43110;
			case 3111:
				return 43111;
			case 3112:
				return 43112;
			case 4042:
				return 44042;
			case 4043:
				return 44043;
			case 4044:
				return 44044;
			case 4045:
				return 44045;
			case 4046:
				return 44046;
			case 4047:
				return 44047;
			case 5803:
				return 45803;
			case 5804:
				return 45804;
			case 6311:
				return 46311;
			case 6563:
				return 46563;
			}
		}
		else if( UIConstants.DPIZoom > 1.75 ) {
			// Mirrors the table above, with a different replacement for each listed id.
			switch( id ) {
			case 552:
				return 50552;
			case 553:
				return 50553;
			case 554:
				return 50554;
			case 555:
				return 50555;
			case 571:
				return 50571;
			case 572:
				return 50572;
			case 573:
				return 50573;
			case 583:
				return 50583;
			case 598:
				return 50598;
			case 599:
				return 50599;
			case 600:
				return 50600;
			case 601:
				return 50601;
			case 602:
				return 50602;
			case 603:
				return 50603;
			case 604:
				return 50604;
			case 605:
				return 50605;
			case 606:
				return 50606;
			case 1048:
				return 51048;
			case 1049:
				return 51049;
			case 1051:
				return 51051;
			case 1052:
				return 51052;
			case 1053:
				return 51053;
			case 1054:
				return 51054;
			case 1056:
				return 51056;
			case 1058:
				return 51058;
			case 1059:
				return 51059;
			case 1061:
				return 51061;
			case 1062:
				return 51062;
			case 1407:
				return 51407;
			case 1408:
				return 51408;
			case 1409:
				return 51409;
			case 1410:
				return 51410;
			case 1411:
				return 51411;
			case 1412:
				return 51412;
			case 1413:
				return 51413;
			case 1414:
				return 51414;
			case 1415:
				return 51415;
			case 1416:
				return 51416;
			case 1691:
				return 51691;
			case 1692:
				return 51692;
			case 1693:
				return 51693;
			case 2119:
				return 52119;
			case 2129:
				return 52129;
			case 2130:
				return 52130;
			case 2133:
				return 52133;
			case 2380:
				return 52380;
			case 2381:
				return 52381;
			case 2382:
				return 52382;
			case 2383:
				return 52383;
			case 2501:
				return 52501;
			case 2505:
				return 52505;
			case 2508:
				return 52508;
			case 2512:
				return 52512;
			case 2528:
				return 52528;
			case 2535:
				return 52535;
			case 2537:
				return 52537;
			case 2538:
				return 52538;
			case 3004:
				return 53004;
			case 3005:
				return 53005;
			case 3006:
				return 53006;
			case 3007:
				return 53007;
			case 3008:
				return 53008;
			case 3022:
				return 53022;
			case 3023:
				return 53023;
			case 3026:
				return 53026;
			case 3036:
				return 53036;
			case 3043:
				return 53043;
			case 3045:
				return 53045;
			case 3046:
				return 53046;
			case 3050:
				return 53050;
			case 3051:
				return 53051;
			case 3052:
				return 53052;
			case 3053:
				return 53053;
			case 3100:
				return 53100;
			case 3103:
				return 53103;
			case 3104:
				return 53104;
			case 3105:
				return 53105;
			case 3106:
				return 53106;
			case 3107:
				return 53107;
			case 3109:
				return 53109;
			case 3110:
				return 53110;
			case 3111:
				return 53111;
			case 3112:
				return 53112;
			case 4042:
				return 54042;
			case 4043:
				return 54043;
			case 4044:
				return 54044;
			case 4045:
				return 54045;
			case 4046:
				return 54046;
			case 4047:
				return 54047;
			case 5803:
				return 55803;
			case 5804:
				return 55804;
			case 6311:
				return 56311;
			case 6563:
				return 56563;
			}
		}
		return id;
	}

	/**
	 * On UIConstants.OS 0 it first tries the cursor cache and then a native cursor file.
	 * Otherwise, or if the native load gives null, it builds a custom cursor from the id's image
	 * with the given hot spot and name, and that cursor is built anew on every call.
	 */
	public static Cursor getCursor(int id, Point hotSpot, String name, int flag) {
		if( UIConstants.OS == 0 ) {
			Cursor ret = (Cursor) cursorCache.get2(id);
			if( ret != null ) return ret;
			
			// The path is the home path + \Cursor\ + id, ending in .ani when bit 0 of flag is set
			// and .cur otherwise; id 7 with flag 1 gives <home>\Cursor\7.ani.
			String file = new StringBuilder(String.valueOf(AppPaths.getHomePath()))
				.append("\\Cursor\\").append(id)
				.append((flag & 1) == 0 ? ".cur" : ".ani").toString();
			// Only a non-null cursor is cached, so a failed load is tried again on the next call.
			ret = EMenus.loadCursor(Cursor.class, file);
			if( ret != null ) {
				cursorCache.put(id, ret);
				return ret;
			}
		}
		// getImage3 returns a type 0 Toolkit image, which may not have finished loading when the
		// cursor is created.
		return Toolkit.getDefaultToolkit().createCustomCursor(getImage3(id), hotSpot, name);
	}

	/**
	 * Drops every per-size icon map, so cacheFor recreates them on demand. plainCache, imageCache,
	 * bufferedCache and cursorCache keep their entries. This is an instance method, although
	 * everything it touches is static.
	 */
	public void clearCaches() {
		if( sizedCaches != null ) {
			sizedCaches.clear();
			sizedCaches = null;
		}
	}
}
