/*
 * Static helper for slide animation, with no instances. It loads serialized path and shape tables
 * once from classpath resources into static arrays, and turns them into scaled Shape frames that
 * are cached in the Hashtable held by CellStyle. It also resamples motion paths into point
 * sequences that follow a speed profile. Other methods build the ordered list of playable objects
 * for slides, layouts and masters, expanding JalsaLio objects whose nested JalsaLio descendants
 * carry effects, and use mask tables to find which effect sub-types are usable. The rest copies
 * effects and their path objects between slides, maps effect indices to class and sub-type pairs,
 * and edits slide attribute arrays with undo records. loadAnimationData must run before
 * getAnimationShapes or getAnimationShapesForBounds, because those read pathPoints,
 * segmentCommands, segmentTypes and pointSets without loading them.
 */
package app.transition;

import game.commonkit.CellAttributes3;
import app.imagecache.DocumentModel;
import app.jalsalio.JalsaLioData;
import game.commonkit.TextAttr;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.ebeans.EMenuItem;
import emo.ebeans.data.MenuItemData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.product.install.InstallKit;
import emo.system.AppContext2;
import emo.system.MenuResource;

import sheet.edit.CompoundEdit;
import office.gui.menu.action.CustomBarActionListener;
import app.shape.edit.ObjectFilters;
import app.layout4.JalsaLioUtil;
import office.object.solid.CompositeShape;
import app.shape.ShapeObject;
import app.animation.effect.names.ActionCommands;
import app.format2.PictureObject;
import app.view.layout.DrawObject;
import app.attrs.TextDocument;
import office.shape.text.line.TextLine;
import animation.effect.AnimationEffect;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.GridKey;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import office.show.model.sheet.SlideGroup;
import app.slide.layout.SlideLayout;
import app.sheet.edit5.TextLayouts;
import office.show.undo.AnimationListEdit;
import app.command2.UndoableSlideEdit;
import app.slide.view.EditMediator;
import app.slide.view.SlideEditorPanel;
import app.style2.SprmUtil;
import office.style.unit.UnitConverter;
import app.editor.input.TextContent;
import app.text.layout3.TextFrame;

import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

public class AnimationUtils {
	/**
	 * Found lazily by getPathConstructor and then reused by every frame that getAnimationShapes
	 * and getAnimationShapesForBounds build from raw segment arrays.
	 */
	private static transient Constructor pathConstructor;					// 用于将路径动画点转为路径GeneralPath对象的构造函数
	/**
	 * Created lazily at 100 by 100 and resized with setSize on every use, so each call sees the
	 * size left by the previous one.
	 */
	private static transient PathBuilder pathBuilder;							// 用于产生各种标准图形
	/**
	 * Class used only to locate the serialized animation resources; set on the first
	 * loadAnimationData call.
	 */
	private static transient Class resourceClass;
	
	/**
	 * Indexed by animation type; getAnimationPoints returns one row as it is stored.
	 */
	private static transient float[][] animationData;							// 路径动画数据
	/**
	 * Indexed by path id in getAnimationShapesForBounds. Row 0 of an entry holds frame-index
	 * thresholds from position 2 on, and each later row is a segment-type array chosen by those
	 * thresholds.
	 */
	private static transient byte[][][] segmentTypes;							// 路径动画用到的路径段对象的类型	
	/**
	 * Indexed by path id. For ids 23, 24 and 30, row 0 is a header whose slot 0 is the frame
	 * count, and later rows list x,y cell origins. For other ids, each row holds the coordinates
	 * of one frame.
	 */
	private static transient float[][][] pathPoints;							// 路径动画点数据
	/**
	 * Indexed by id in getAnimationShapes, with the same layout as segmentTypes: row 0 holds
	 * thresholds and later rows hold segment types.
	 */
	private static transient byte[][][] segmentCommands;				// 路径图形的路径段类型数据
	/**
	 * Indexed by id in getAnimationShapes; each row holds the coordinates of one source frame,
	 * read together with segmentCommands.
	 */
	private static transient float[][][] pointSets;								// 路径图形的点数据
	private static transient String[] pathNames;									// 路径图形名称 
	/**
	 * getAnimationName reads this for effect type 4, using the effect id as the index.
	 */
	public static final transient String[] playStopLabels = {"播放", "暂停", "停止"};
	/**
	 * Read once when the class initialises; loadPicEffectType builds the configuration file path
	 * from it.
	 */
	public static transient String installPath = InstallKit.getInstallPath();
	/**
	 * Stays -1 until loadPicEffectType reads a number. isPicEffectApplicable treats -1 and any
	 * value other than 0 to 3 as "not applicable".
	 */
	public static transient int picEffectPlayType = -1;
	/**
	 * One buffer shared by every drawAnimationLines call. It is reallocated only when the point
	 * count changes.
	 */
	private static int[] sampleBuffer;
	
	/**
	 * Never called from outside. loadAnimationData creates one instance only to obtain the class
	 * for resource lookup.
	 */
	private AnimationUtils() {}
	
	/**
	 * 获取入参个数为5的构造函数，用来构造 GeneralPath 对象
	 * @return 构造方法
	 */
	private static Constructor getPathConstructor() {
		// The search runs only until a constructor is cached. If no declared constructor has five
		// parameters, the field stays null and the search is repeated on the next call.
		if (pathConstructor == null) {
			Constructor[] cons = null;
			try { 
				// 允许访问 GeneralPath 的非公开构造函数
				cons = Class.forName("java.awt.geom.GeneralPath").getDeclaredConstructors();
				AccessibleObject.setAccessible(cons, true);
			} catch (Exception e) {}
			for (int i = 0; i < cons.length; i++) {
				// 参数个数为5的构造函数用来创建 GeneralPath 对象
				Class[] params = cons[i].getParameterTypes();
				// Callers pass, in this order, an int winding rule, a byte array of segment types,
				// its length, a float coordinate array and its length. The first declared
				// constructor with five parameters is taken to match that call.
				if (params.length == 5) {
					pathConstructor = cons[i];
					break;
				}
			}
		}
		return pathConstructor;
	}
	
	/**
	 * Reads the PicEffectPlayType key from Config/officeInfo.ini under the install path into
	 * picEffectPlayType. A missing file, a missing key or non-numeric text all leave -1.
	 */
	public static void loadPicEffectType() {
		File f = null;
		try {
			String fPath = null;
			// Checks whether installPath already ends with a separator, so the joined path never
			// gets a doubled separator.
			if (installPath.endsWith(File.separator))
				 fPath = installPath + "Config" + File.separator + "officeInfo.ini";
			else fPath = installPath + File.separator + "Config" +  File.separator +  "officeInfo.ini";
			f = new File(fPath);
			String picEffectPlayTypeStr = null;
			if (f.exists()) {
				picEffectPlayTypeStr = readProperty(f, "PicEffectPlayType");
			}
			// A null value (no file or no key) gives -1. If parseInt throws on non-numeric text,
			// the catch below also sets -1.
			picEffectPlayType = picEffectPlayTypeStr!=null? Integer.parseInt(picEffectPlayTypeStr): -1;
		}catch (Exception e) {
			picEffectPlayType = -1;
		}
		
	}

	public static int getPicEffectPlayType() {
		return picEffectPlayType;
	}

	/**
	 * Decides from picEffectPlayType whether a picture effect plays for obj, and an object without
	 * a parent is always rejected. Mode 0 plays nothing. Mode 1 plays only on a PresentationSlide
	 * parent whose scaled area is below 2,000,000: 1000x1000 at sx=sy=1 passes, but 2000x1000 is
	 * exactly 2,000,000 and fails. Mode 2 plays everywhere except under a SlideGroup, and mode 3
	 * plays everywhere.
	 */
	public static boolean isPicEffectApplicable(ISolidObject obj, Rectangle2D.Float mediaBounds, double sx, double sy) {
		DrawObject parent = obj.getParent();
		if (parent == null) return false;
		switch (picEffectPlayType) {
		case 0:
			return false;
		case 1:
			if (parent instanceof PresentationSlide) {
				// The area test multiplies each side by its own scale factor, so it measures the
				// displayed size, not the stored size.
				if (mediaBounds != null && mediaBounds.getHeight() * sy * mediaBounds.getWidth() * sx < 2000000) {
					return true;
				}
			} 
			return false;
		case 2:
			if (parent instanceof SlideGroup) {
				return false;
			} else {
				return true;
			}
		case 3:
			return true;

		default:
			return false;
		}
	}
	
	/**
	 * 读取配置文件
	 */
	public static String readProperty(File f, String key) {
		FileInputStream fis = null;
		Properties properties = null;
		try {
			fis = new FileInputStream(f);
			properties = new Properties();
			properties.load(fis);
			return properties.getProperty(key);
		} catch (Exception ex) {
			properties = null;
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * 按照指定的点数对路径进行重建、内插
	 * @param path 路径
	 * @param at 路径所应用的仿射变换
	 * @param partitionCount 分割的点数量
	 * @param ox X 方向偏移量
	 * @param oy Y 方向偏移量
	 * @param reversed 是否是反序路径，反序路径动画开始点和结束点相反
	 * @param acceler 动画是否采用加速
	 * @param decelerate 动画是否采用减速
	 * @return 重建、内插后的路径点
	 */
	public static float[] resamplePath(GeneralPath path, AffineTransform at, int partitionCount, float ox, float oy, boolean reversed, boolean acceler, boolean decelerate) {
		// A flatness of 1 replaces each curve with straight segments lying within one unit of it,
		// so every distance measured below is a straight chord.
		PathIterator itr = path.getPathIterator(at, 1);
		float[] pts = new float[2];
		// Each entry is a triple of x, y and the distance from the previous point. The first
		// triple keeps distance 0. The array grows in steps of 300 floats.
		float[] ptValues = new float[300];
		int index = 0;
		float length = 0;
		// 计算出按照原路径分割后的点，每个点依次记录 x、y 及与前一点之间的距离
		while (!itr.isDone()) {
			// index is always a multiple of 3 and 300 is too, so once index is below the array
			// length the whole triple fits.
			if (index >= ptValues.length) {
				float[] temp = ptValues;
				ptValues = new float[temp.length + 300];
				System.arraycopy(temp, 0, ptValues, 0, temp.length);
			}
			itr.currentSegment(pts);
			if (index < ptValues.length) {
				ptValues[index] = pts[0];
				ptValues[index + 1] = pts[1];
				if (index > 0) {
					float dx = ptValues[index] - ptValues[index - 3];
					float dy = ptValues[index + 1] - ptValues[index - 2];
					// 表示重合点，去掉
					if (dx == 0 && dy == 0) {
						index -= 3;
					} else {
						ptValues[index + 2] = (float)Math.sqrt(dx * dx + dy * dy);
						length += ptValues[index + 2];
					}
				}
				index += 3;
			}
			itr.next();
		}
		// 调整到正好能存放点的长度
		float[] points = new float[index];
		System.arraycopy(ptValues, 0, points, 0, index);

		// 确定加速、减速段的点数及每段之间速度的增量
		float[] deltaV = new float[2];
		int[] partitionIndex = new int[2];
		float nextSpeed = 0;
		float initSpeed = 0;
		float maxSpeed;
		if (acceler && decelerate) { // 加速、减速
			deltaV[0] = 4.5f * length / partitionCount / partitionCount;
			deltaV[1] = -4.5f * length / partitionCount / partitionCount;
			partitionIndex[0] = partitionCount / 3;
			partitionIndex[1] = 2 * partitionCount / 3;
			maxSpeed = deltaV[0] * partitionIndex[0];
		} else if (acceler && !decelerate) { // 仅加速
			deltaV[0] = 3.125f * length / partitionCount / partitionCount;
			deltaV[1] = 0;
			partitionIndex[0] = 2 * partitionCount / 5;
			partitionIndex[1] = 4 * partitionCount / 5;
			maxSpeed = deltaV[0] * partitionIndex[0];
		} else if (!acceler && decelerate) { // 仅减速
			deltaV[0] = 0;
			deltaV[1] = -3.125f * length / partitionCount / partitionCount;
			partitionIndex[0] = partitionCount / 5;
			partitionIndex[1] = 3 * partitionCount / 5;
			initSpeed = 1.25f * length / partitionCount;
			maxSpeed = initSpeed;
		} else { // 匀速
			deltaV[1] = 0;
			deltaV[0] = 0;
			partitionIndex[0] = partitionCount / 4;
			partitionIndex[1] = 3 * partitionCount / 4;
			initSpeed = length / partitionCount;
			maxSpeed = initSpeed;
		}
		// 提取速度曲线上的点
		float[] tt = new float[2 * partitionCount];
		float speed = initSpeed;
		int count0 = 0;
		int count1 = 2;
		tt[0] = points[0];
		tt[1] = points[1];
		// The end point is saved before the walk, because the walk moves segment start points
		// forward as it places points.
		float px1 = points[points.length - 3];
		float py1 = points[points.length - 2];
		int count = points.length;
		// speed is the distance still to travel before the next point. A segment shorter than that
		// is used up whole. Otherwise a point is placed inside it, that point becomes the
		// segment's new start, and i -= 3 runs the shortened segment again.
		for (int i = 3; i < count; i += 3) {
			if (points[i + 2] < speed) {
				speed -= points[i + 2];
			} else {
				// Once the array is full, no more points are placed; the remaining segments are
				// passed over without output.
				if (count1 < tt.length - 1) {
					// Linear interpolation. For a segment from (0,0) to (10,0) with speed 4, a =
					// 0.4 gives x = 4. y is taken back from the segment end with the other
					// fraction, 0.6, which gives the same point. The segment then restarts at
					// (4,0) with length 6.
					float a = speed / points[i + 2];
					tt[count1] = points[i - 3] + (points[i] - points[i - 3]) * a;
					a = (points[i + 2] - speed) / points[i + 2];
					tt[count1 + 1] = points[i + 1] - (points[i + 1] - points[i - 2]) * a;
					points[i - 3] = tt[count1];
					points[i - 2] = tt[count1 + 1];
					points[i + 2] -= speed;
					count1 += 2;
					// count0 is the number of points placed so far, counting the start. With
					// acceleration initSpeed is 0, so the first point placed coincides with the
					// path start.
					count0 = count1 / 2;
					// 获取线段分割点处的速度
					if (count0 <= partitionIndex[0]) {
						nextSpeed = initSpeed + deltaV[0] * count0;
					} else if (count0 >= partitionIndex[1]) {
						nextSpeed = maxSpeed + deltaV[1] * (count0 - partitionIndex[1]);
					}
					i -= 3;
					speed = nextSpeed;
				}
			}
		}
		// The last pair is always the path end, whether or not the walk reached it exactly.
		tt[tt.length - 2] = px1;
		tt[tt.length - 1] = py1;
		count = tt.length - 1;
		// count is odd, so for i = 0 the pair lands at the last two slots. The order of pairs
		// flips while each x,y stays together.
		if (reversed) {
			float[] temp = new float[count + 1];
			for (int i = 0; i < count; i += 2) {
				temp[count - i - 1] = tt[i] - ox;
				temp[count - i] = tt[i + 1] - oy;
			}
			return temp;
		}
		for (int i = 0; i < count; i += 2) {
			tt[i] -= ox;
			tt[i + 1] -= oy;
		}
		return tt;
	}

	/**
	 * 获取自定义绘制几何图形的动画路径
	 * @param id 动画路径id，从0计数.
	 * @param partitionCount 要获得几何图形的个数.
	 * @param bounds 绘制区域.
	 */
	public static Shape[] getAnimationShapes(int id, int partitionCount, Rectangle bounds) {
		GeneralPath temp[] = null;
		Hashtable shapePool = CellStyle.getShapeCache();
		if (shapePool == null) {
			shapePool = new Hashtable();
			CellStyle.setShapeCache(shapePool);
		}
		
		// 判断形状在缓存中是否已存在, 存在则直接返回
		int key = id + 10000;
		Object obj = shapePool.get(key);
		if (obj != null) {
			Shape[] shapes = (Shape[]) obj;
			int length = shapes.length;
			// A cache entry with at least as many frames is thinned by a fixed stride. For 40
			// cached frames and 10 wanted the stride is 4, giving 0, 4, ..., 32, and the last slot
			// is set to cached frame 39 so the final state is kept.
			if (length >= partitionCount) {
				if(length == partitionCount)
					return shapes;
				
				float temp1 = (float)length / partitionCount;
				
				Shape[] resultshapes = new Shape[partitionCount];
				for(int i = 0;i < partitionCount;i++){
					resultshapes[i] = shapes[(int)(i * temp1)];
				}
				resultshapes[partitionCount-1] = shapes[length - 1];
				return resultshapes;
			} else {
				// 若图形缓存中的partitionCount数不够，则从缓存中清除，重新进行分割
				shapePool.remove(Integer.valueOf(key));
			}
		}
		
		int pointCount;
		// Ids 28 and 29 differ only in the first build argument. Their shapes are built against
		// bounds directly, cached, and returned without the final scaling below.
		if (id == 28) {
			if (pathBuilder == null) pathBuilder = new PathBuilder(100, 100);
			pathBuilder.setSize(bounds.width, bounds.height);
			temp = pathBuilder.build(10, 36, bounds);
			shapePool.put(key, temp);
			return temp;
		} else if (id == 29) {
			if (pathBuilder == null) pathBuilder = new PathBuilder(100, 100);
			pathBuilder.setSize(bounds.width, bounds.height);
			temp = pathBuilder.build(5, 36, bounds);
			shapePool.put(key, temp);
			return temp;
		} else if (id == 23) {
			// For id 23 the header gives the frame count in slot 0, the cell height in slot 2 and
			// the cell width in slot 3. Frame i shifts every cell right by w * i.
			float[][] allPoints = pathPoints[id];
			int totalCount = (int)allPoints[0][0];
			temp = new GeneralPath[totalCount];
			float h = allPoints[0][2];
			float w = allPoints[0][3];
			float[] tempPoints = null;
			for (int i = 0; i < totalCount; i++) {
				temp[i] = new GeneralPath();
				tempPoints = allPoints[i + 1];
				pointCount = tempPoints.length;
				for (int j = 0; j < pointCount; j += 2) {
					temp[i].append(new Rectangle2D.Float(tempPoints[j] + w * i, tempPoints[j + 1], w, h), false);
				}
			}

		} else if (id == 24) {
			// For id 24 the header gives the cell width in slot 1 and the height in slot 3. Frame
			// i shifts every cell down by i * h.
			float[][] allPoints = pathPoints[id];
			int totalCount = (int)allPoints[0][0];
			float w = allPoints[0][1];
			float h = allPoints[0][3];
			temp = new GeneralPath[totalCount];

			float[] tempPoints = null;
			for (int i = 0; i < totalCount; i++) {
				temp[i] = new GeneralPath();
				tempPoints = allPoints[i + 1];
				pointCount = tempPoints.length;
				for (int j = 0; j < pointCount; j += 2) {
					temp[i].append(new Rectangle2D.Float(tempPoints[j], tempPoints[j + 1] + i * h, w, h), false);
				}
			}
			
		} else if (id == 30) {
			// For id 30 the header gives the width in slot 1 and the height in slot 2, and cells
			// are drawn at their stored positions without shifting.
			float[][] allPoints = pathPoints[id];
			int totalCount = (int)allPoints[0][0];
			float w = allPoints[0][1];
			float h = allPoints[0][2];
			temp = new GeneralPath[totalCount];

			float[] tempPoints = null;
			for (int i = 0; i < totalCount; i++) {
				temp[i] = new GeneralPath();
				tempPoints = allPoints[i + 1];
				pointCount = tempPoints.length;
				for (int j = 0; j < pointCount; j += 2) {
					temp[i].append(new Rectangle2D.Float(tempPoints[j], tempPoints[j + 1], w, h), false);
				}
			}

		} else {
			byte[][] tempTypes = segmentCommands[id];
			float[][] tempPoints = pointSets[id];
			if (tempTypes == null || tempPoints == null || bounds == null) return null;
			// step maps output frames onto source frames. With 50 source frames and 10 wanted,
			// step is 5 and frames 0, 5, ..., 45 are used.
			float step = (float)tempPoints.length / partitionCount;
			temp = new GeneralPath[partitionCount];
			int pointIndexType = 2; // tempTypes中每个轨迹的开头为其长度，所以从2开始
			int m = tempTypes[0].length;
			int currIndex;
			try {
				int lastIndex = -1;
				for (int i = 0; i < partitionCount; i++) {
					currIndex = (int)(step * i);
					// When row 0 has exactly 3 entries, pointIndexType stays 2 and type row 1
					// serves every frame. Otherwise the pointer moves forward until its threshold
					// reaches the current source frame.
					if (m != 3) {
						while (pointIndexType < tempTypes[0].length && tempTypes[0][pointIndexType] < currIndex) {
							pointIndexType++;
						}
					}
					// A repeated source index reuses the previous path object, so neighbouring
					// frames may share one instance.
					if (lastIndex == currIndex) {
						temp[i] = temp[i - 1];
					} else {
						float[] tempPoints1 = tempPoints[currIndex];
						temp[i] = (GeneralPath) getPathConstructor().newInstance(new Integer(0), tempTypes[pointIndexType - 1], 
								new Integer(tempTypes[pointIndexType - 1].length), tempPoints1, new Integer(tempPoints1.length));
					}
					lastIndex = currIndex;
				}
			} catch (Exception e) {
			}
		}
		// The source data lies in a 99.9-unit square. The transform moves it to the bounds origin
		// and scales it: bounds 200x100 give factors of about 2.002 and 1.001.
		float OrgDSHigh = 99.9f; // 源动画文件里的长和宽
		float OrgDSWidth = 99.9f;
		float times1 = bounds.width / OrgDSWidth; // 缩放到预设大小
		float times2 = bounds.height / OrgDSHigh;

		AffineTransform at = AffineTransform.getTranslateInstance(bounds.x, bounds.y);
		at.scale(times1, times2);
		Shape[] result = new Shape[partitionCount];
		for (int i = 0; i < partitionCount; i++) {
			if (temp[i] != null) {
				result[i] = new Path2D.Float(temp[i], at);
			}
		}
		// The cached frames are already fitted to these bounds.
		shapePool.put(key, result);

		return result;
	}
	
	/**
	 * 获得应用于指定的矩形区域的图形路径对象，这些对象将被用作为动画路径
	 * @param id 路径动画序号
	 * @param sample 起始位置
	 * @param length 结束位置
	 * @param bounds 应用这些路径数据的图形
	 * @param partitionCount 分割的数量
	 * @param reversed 是否产生反序动画
	 * @return 产生的路径对象数组
	 */
	public static Shape[] getAnimationShapesForBounds(int id, int sample, int length, Shape bounds, int partitionCount, boolean reversed) {
		Hashtable shapePool = CellStyle.getShapeCache();
		if (shapePool == null) {
			shapePool = new Hashtable();
			CellStyle.setShapeCache(shapePool);
		}
		
		// Id 7 reversed gives key 700001, so the forward and reversed sequences of one id are
		// cached apart.
		int key = id * 100000 + (reversed ? 1 : 0);
		GeneralPath[] paths;
		Shape[] temp = (Shape[]) shapePool.get(key);
		Rectangle rect = bounds.getBounds();
		if (temp != null) {
			int len = temp.length;
			if (len >= partitionCount) {
				Shape[] cachedShapes;
				if(len == partitionCount){
					cachedShapes = temp;
				}else{
					float temp1 = (float)len / partitionCount;
					cachedShapes = new Shape[partitionCount];
					for(int i = 0;i < partitionCount;i++)
						cachedShapes[i] = temp[(int)(i * temp1)];
					cachedShapes[partitionCount - 1] = temp[len - 1];
				}
				
				// Cached frames are scaled from the 100-unit space into rect. When not reversed
				// the final frame is rect itself; when reversed it stays null.
				Shape[] resultshapes = new Shape[partitionCount];
				float times1 = rect.width / 100f; // 缩放到预设大小
				float times2 = rect.height / 100f;
				AffineTransform at = AffineTransform.getTranslateInstance(rect.x, rect.y);
				at.scale(times1, times2);
				for(int i = 0;i < partitionCount - 1;i++){
					if(cachedShapes[i] != null)
						resultshapes[i] = new Path2D.Float(cachedShapes[i], at);
				}
				
				if(!reversed)
					resultshapes[partitionCount - 1] = rect;
				
				return resultshapes;
			} else {
				// 若图形缓存中的partitionCount数不够，则从缓存中清除，重新进行分割
				shapePool.remove(Integer.valueOf(key));
			}
		}
		
		// Ids 28 and 29 go to the PathBuilder branch at the end. Every other id is built from
		// segmentTypes and pathPoints.
		if ((rect == null || id != 28) && id != 29) {
			byte[][] tempTypes = segmentTypes[id];
			float[][] pts = pathPoints[id];
			if (tempTypes == null && pts == null || rect == null) return null;
			
			// 23、24、30 按方块拼接图形，其余按路径段数据生成
			boolean modType = id == 23 || id == 24 || id == 30;
			// partition is the number of source frames: the header count for grid ids, the number
			// of rows for the others.
			int partition = modType ? (int) pts[0][0] : pts.length;
			float step = (float) partition / partitionCount;
			
			// Source frame at which sample begins, scaled by partition / partitionCount. For
			// partition 60, sample 5 and partitionCount 20 it is 15. Out-of-range values fall back
			// to frame 0.
			int iCurrIndex = partition * sample / partitionCount;
			if (iCurrIndex >= partition || iCurrIndex < 0)
				iCurrIndex = 0;
			
			// One entry per requested frame. The loops fill only count - 1 entries, so the last
			// stays unset until the reversal step.
			int count = length - sample;
			paths = new GeneralPath[count];
			
			if (modType) {
				// Id 30: each cumulative step holds its own cells plus every cell of the step
				// before, so the grid fills up over time. All partition steps are built before any
				// is chosen.
				if (id != 23 && id != 24) {
					float w = pts[0][1];
					float h = pts[0][2];
					GeneralPath[] steps = new GeneralPath[partition];
					for (int i = 0; i < partition; i++) {
						steps[i] = new GeneralPath();
						int pointCount = pts[i + 1].length;
						for (int j = 0; j < pointCount; j += 2) {
							steps[i].append(new Rectangle2D.Float(pts[i + 1][j], pts[i + 1][j + 1], w, h), false);
						}
						// 每一步都包含前一步的方块
						if (i > 0) {
							steps[i].append(steps[i - 1], false);
						}
					}
					for (int i = 0; i < count - 1; i++) {
						// Forward frames start one step in (step * (i + 1)) and reversed frames
						// start at step 0. With step 3 and start 0, forward uses 3, 6, 9 and
						// reversed uses 0, 3, 6. Out-of-range indices fall back to the last step.
						int currIndex = reversed ? (int) (iCurrIndex + step * i) : (int) (iCurrIndex + step * (i + 1));
						paths[i] = steps[currIndex < partition && currIndex >= 0 ? currIndex : partition - 1];
					}
				} else {
					// Data rows for ids 23 and 24 start at 1 because row 0 is the header, hence
					// the shift by one. Indices are capped at partition rather than partition - 1
					// for the same reason.
					iCurrIndex++;
					float baseW = pts[0][1];
					float baseH = pts[0][2];
					float unit = pts[0][3];
					boolean byX = id == 23;
					int lastIndex = -1;
					for (int i = 0; i < count - 1; i++) {
						int n = reversed ? (int) (iCurrIndex + step * i) : (int) (iCurrIndex + step * (i + 1));
						int currIndex = n <= partition && n >= 0 ? n : partition;
						if (lastIndex != currIndex) {
							paths[i] = new GeneralPath();
							// The bar grows with the frame index: along X for id 23, along Y for
							// id 24. With unit 5 at frame 4, the cell is 20 wide on the growing
							// axis.
							float w = byX ? unit * currIndex : baseW;
							float h = byX ? baseH : unit * currIndex;
							int pointCount = pts[currIndex].length;
							for (int j = 0; j < pointCount; j += 2) {
								paths[i].append(new Rectangle2D.Float(pts[currIndex][j], pts[currIndex][j + 1], w, h), false);
							}
						} else {
							paths[i] = paths[i - 1];
						}
						lastIndex = currIndex;
					}
				}
			} else {
				int pointIndexType = 2; // tempTypes中每个轨迹的开头为其长度，所以从2开始
				int m = tempTypes[0].length;
				try {
					int lastIndex = -1;
					for (int i = 0; i < count - 1; i++) {
						int n = reversed ? (int) (iCurrIndex + step * i) : (int) (iCurrIndex + step * (i + 1));
						int currIndex = n < partition && n >= 0 ? n : partition - 1;
						if (m != 3) {
							while (pointIndexType < tempTypes[0].length
									&& tempTypes[0][pointIndexType] < currIndex) {
								pointIndexType++;
							}
						}
						if (lastIndex != currIndex) {
							int pointCount = pts[currIndex].length;
							byte[] types = tempTypes[pointIndexType - 1];
							// 计算路径段所需的坐标个数
							int needed = 0;
							int typeCount = types != null ? types.length : 0;
							for (int j = 0; j < typeCount; j++) {
								byte type = types[j];
								if (type == 0 || type == 1) {
									// move to, line to
									needed += 2;
								} else if (type == 2) {
									// quad to
									needed += 4;
								} else if (type == 3) {
									// cube to
									needed += 6;
								}
							}
							int pLen = Math.min(pointCount, needed);
							float[] points = new float[pLen];
							for (int j = 0; j < pLen; j += 2) {
								points[j] = pts[currIndex][j];
								points[j + 1] = pts[currIndex][j + 1];
							}
							paths[i] = (GeneralPath) getPathConstructor().newInstance(new Integer(0), tempTypes[pointIndexType - 1], 
									new Integer(tempTypes[pointIndexType - 1].length), points, new Integer(points.length));
						} else {
							paths[i] = paths[i - 1];
						}
						lastIndex = currIndex;
					}
				} catch (Exception e) {
					// Any failure here aborts the whole call with null, unlike getAnimationShapes,
					// which keeps the frames it built.
					return null;
				}
			}
		} else { 
			if (pathBuilder == null)
				pathBuilder = new PathBuilder(100, 100);
			// Built against a 100-unit square so the result matches the 100-unit space that the
			// cache holds.
			pathBuilder.setSize(100, 100);
			Rectangle unitRect = new Rectangle(0, 0, 100, 100);
			if (id == 28)
				paths = pathBuilder.buildSubset(10, partitionCount, unitRect);
			else
				paths = pathBuilder.buildSubset(5, partitionCount, unitRect);
		}
		
		// Reversal flips the frame order, drops the first original frame and puts an empty path in
		// the last slot, so the reversed sequence ends with nothing drawn.
		if (reversed) {
			int len = paths.length;
			GeneralPath[] temp1 = new GeneralPath[len];
			for (int i = 0; i < len - 1; i++) {
				temp1[i] = paths[len - i - 1];
			}
			temp1[len - 1] = new GeneralPath();
			paths = temp1;
		}
		// Cached in the 100-unit space, before the per-call scaling.
		shapePool.put(key, paths);

		// Factors from the 100-unit space to rect: a 300x150 rect gives 3 and 1.5.
		float times1 = rect.width / 100f; // 缩放到预设大小
		float times2 = rect.height / 100f;

		AffineTransform at = AffineTransform.getTranslateInstance(rect.x, rect.y);
		at.scale(times1, times2);
		Shape[] result = new Shape[partitionCount];
		// Only reversed results fill the last slot, which holds the empty path. Forward results
		// leave it null here.
		for (int i = 0; i < (reversed ? partitionCount : partitionCount - 1); i++) {
			if (paths[i] != null) {
				result[i] = new Path2D.Float(paths[i], at);
			}
		}

		return result;
	}

	/**
	 * 根据标记类型和千分比计算出坐标值
	 * @param original 数据，每组以项数开头，后接标记类型与千分比
	 * @param startIndex 开始位置
	 * @param bounds 对象区域
	 * @param dataBounds 数据区域
	 * @return 计算出的四个值
	 */
	public static float[] computeAnimationValues(int[] original, int startIndex, Rectangle bounds, Rectangle dataBounds) {
		int index = startIndex;
		int end = original.length;
		float[] result = new float[4];
		int currType;
		int currValue;
		int resultIndex = 0;
		while (index < end - 1) {
			currType = original[index] / 2;
			currValue = 0;
			index++;
			for (int i = 0; i < currType; i++) {
				switch (original[index]) {
				case 0x01: // X
					// Each term is truncated to int before it is added, so the sum can fall a few
					// units short of the exact value.
					currValue += (int)(bounds.x * original[index + 1] / 1000f);
					break;
				case 0x02: // Y
					currValue += (int)(bounds.y * original[index + 1] / 1000f);
					break;
				case 0x04: // 宽度
					currValue += (int)(bounds.width * original[index + 1] / 1000f);
					break;
				case 0x08: // 高度
					currValue += (int)(bounds.height * original[index + 1] / 1000f);
					break;
				case 0x40: // 数据区域 X
					currValue += (int)(dataBounds.x * original[index + 1] / 1000f);
					break;
				case 0x80: // 数据区域 Y
					currValue += (int)(dataBounds.y * original[index + 1] / 1000f);
					break;
				case 0x100: // 数据区域宽度
					currValue += (int)(dataBounds.width * original[index + 1] / 1000f);
					break;
				case 0x200: // 数据区域高度
					currValue += (int)(dataBounds.height * original[index + 1] / 1000f);
					break;
				// An unknown type code adds nothing, but its pair is still skipped, so the groups
				// after it stay aligned.
				default:
					break;
				}
				index += 2;
			}
			result[resultIndex++] = currValue;
		}
		return result;
	}

	/**
	 * 对于指定的开始和结束位置（百分比），在直线上产生符合条件个点
	 * @param ox X 方向偏移量
	 * @param oy Y 方向偏移量
	 * @param startPercent 起点所在的百分比位置
	 * @param endPercent 终点所在的百分比位置
	 * @param bounds 直线的两个端点
	 * @param partitionCount 产生的点的个数
	 * @param reversed 是否为反序点类型
	 * @return 产生的点数据
	 */
	public static float[] computeLinePoints(int ox, int oy, int startPercent, int endPercent, float[] bounds, int partitionCount, boolean reversed) {
		float currX1 = bounds[0] + (bounds[2] - bounds[0]) * startPercent / 100.0f;
		float currY1 = bounds[1] + (bounds[3] - bounds[1]) * startPercent / 100.0f;
		float currX2 = bounds[0] + (bounds[2] - bounds[0]) * endPercent / 100.0f;
		float currY2 = bounds[1] + (bounds[3] - bounds[1]) * endPercent / 100.0f;
		if (reversed) {
			float temp1 = currX1;
			currX1 = currX2;
			currX2 = temp1;
			float temp2 = currY1;
			currY1 = currY2;
			currY2 = temp2;
		}

		float[] result = new float[partitionCount * 2]; // 存放产生点的坐标
		// A vertical line has no finite slope, so points are spaced along y only, and only the y
		// entries are written.
		if (currX2 == currX1) {
			// 垂直线，直接按照垂直方向划分点
			float step = (currY2 - currY1) / partitionCount;
			if (reversed) {
				for (int i = 0; i < partitionCount; i++) {
					result[2 * i + 1] = currY1 + step * i - oy; // 得到第i个点的y坐标		
				}
				result[2 * partitionCount - 1] = currY1 + step * partitionCount - oy;
			} else {
				for (int i = 0; i < partitionCount; i++) {
					result[2 * i + 1] = currY1 + step * (i + 1) - oy; // 得到第i个点的y坐标		
				}
			}
			return result;
		}
		// 直线表达式（k为斜率;c为常数项）
		float k = (currY2 - currY1) / (currX2 - currX1); // 直线斜率
		float c = currY2 - k * currX2;// 直线表达式常数项 

		float step = (currX2 - currX1) / partitionCount;
		if (reversed) {
			for (int i = 0; i < partitionCount - 1; i++) {
				result[2 * i] = currX1 + step * i;
				result[2 * i + 1] = k * result[2 * i] + c - oy; // 得到第i个点的y坐标
				result[2 * i] -= ox;
			}
			result[2 * partitionCount - 2] = currX1 + step * partitionCount;
			result[2 * partitionCount - 1] = k * result[2 * partitionCount - 2] + c - oy;
			result[2 * partitionCount - 2] -= ox;
		} else {
			for (int i = 0; i < partitionCount; i++) {
				result[2 * i] = currX1 + step * (i + 1);
				result[2 * i + 1] = k * result[2 * i] + c - oy; // 得到第i个点的y坐标
				result[2 * i] -= ox;
			}
		}
		return result;
	}

	/**
	 * 曲线重新采样
	 * @param originData 目标区域数据，下标2、3为宽和高
	 * @param original 源曲线数据，下标0、1为源曲线的宽和高
	 * @param startPercent 起点所在的百分比位置
	 * @param endPercent 终点所在的百分比位置
	 * @param partitionCount 曲线采样点个数
	 * @param reversed 是否为反序点
	 * @return 曲线重新采样后的数据
	 */
	public static float[] resampleTrack(float curveX, float curveY, int startPercent, int endPercent,
			float[] originData, float[] original, int partitionCount, boolean reversed) {
		int currIndex;
		int length = original.length;
		// A zero source size gives a rate of 0, so that axis collapses to 0 instead of dividing by
		// zero.
		float xrate = original[0] == 0 ? 0 : Math.abs(originData[2] / original[0]);
		float yrate = original[1] == 0 ? 0 : Math.abs(originData[3] / original[1]);
		int last = length - 2;
		int begin = startPercent * last / 100 + 2; // 起点位置
		// Rounding down to an even index keeps it on the x of a pair.
		begin -= begin % 2;
		int end = endPercent * last / 100 + 2;// 终点位置
		end -= end % 2;
		int size = partitionCount * 2;
		float[] result = new float[size];
		float step = (float) (end - begin) / partitionCount;
		int lastIndex = -1;
		if (reversed) {
			for (int i = 0; i < size; i += 2) {
				currIndex = (int) (begin + (i / 2) * step);
				// Reversed indices are mirrored from the end, so output starts near the end of the
				// track. An out-of-range index maps to 0 after mirroring.
				currIndex = last - (currIndex < length - 1 && currIndex >= 0 ? currIndex - currIndex % 2 : last);
				// A repeated source index copies the previous pair, so frames can stand still on
				// short tracks.
				if (lastIndex == currIndex) { // 去掉重合点
					result[i] = result[i - 2];
					result[i + 1] = result[i - 1];
				} else {
					result[i] = original[currIndex] * xrate;
					result[i + 1] = original[currIndex + 1] * yrate;
				}
				lastIndex = currIndex;
			}
			return result;
		}
		for (int i = 0; i < size; i += 2) {
			currIndex = (int) (begin + ((i / 2) + 1) * step);
			currIndex = currIndex < length - 1 && currIndex >= 0 ? currIndex - currIndex % 2 : last;
			if (lastIndex == currIndex) // 去掉重合点
			{
				result[i] = result[i - 2];
				result[i + 1] = result[i - 1];
			} else {
				result[i] = original[currIndex] * xrate;
				result[i + 1] = original[currIndex + 1] * yrate;
			}
			lastIndex = currIndex;
		}
		return result;
	}

	/**
	 * 加载动画路径资源图形
	 */
	public static void loadAnimationData() {
		if (animationData == null) {
			try {
				if(resourceClass == null)
					resourceClass = (new AnimationUtils()).getClass();
				ObjectInputStream ois = new ObjectInputStream(resourceClass.getResource("/g/z/a/animation_data.ld").openStream());
				animationData = (float[][]) ois.readObject();
				segmentTypes = (byte[][][]) ois.readObject();
				pathPoints = (float[][][]) ois.readObject();
				segmentCommands = (byte[][][]) ois.readObject();
				pointSets = (float[][][]) ois.readObject();
				ObjectInputStream ois2 = new ObjectInputStream(resourceClass.getResource("/g/z/a/animationpath.ld")
						.openStream());
				pathNames =  (String[]) ois2.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取幻灯片上参与播放的对象，JalsaLio 对象需要时展开为子对象
	 * @return {对象数组, null, 对象个数}
	 */
	public static Object[] getAnimatedObjects(SheetModel sheetName, CellStyle layoutCache)
	{
		Object[] result = null;
		if (sheetName != null) {
			ISolidObject[] allObjects = null;
			// The map holds the ids of top-level JalsaLio objects whose children carry their own
			// effects. Only those are expanded into children.
			HashMap childMap = collectJalsaLioReferences(sheetName, layoutCache);
			allObjects = sheetName.getChildren();
			if (allObjects != null) {
				int c = allObjects.length;
				for (int i = 0; i < c; i++) {
					// Play layers first follow the raw object order. They are set again below if
					// JalsaLio expansion adds objects.
					allObjects[i].setCurrentPlayLayer(i);
				}
			} else {
				result = new Object[3];
				result[0] = new ISolidObject[0];
				result[2] = Integer.valueOf(0);
				return result;
			}
			if (allObjects != null) {
				int len = allObjects.length;
				Vector vec = new Vector();
				ISolidObject temp = null;
				for (int i = 0; i < len; i++) {
					temp = allObjects[i];
					// Objects default to animating as one unit. An expanded JalsaLio is switched
					// off, and its children are added after it.
					allObjects[i].setAsOneAni(true);
					
					// Only JalsaLio objects listed by collectJalsaLioReferences are expanded. The
					// rest stay whole, as do all objects that are not JalsaLio.
					if (temp.isJalsaLio()) {
						Object flag = childMap.get(Integer.valueOf(temp.getObjectID()));
						if (flag != null) {
							temp.setAsOneAni(false);
							vec = collectJalsaLioChildren(vec, temp);
						} else {
							vec.add(temp);
						}
					} else {
						vec.add(temp);
					}
				}
				int newLen = vec.size();
				// The array is rebuilt only when expansion grew the list. Otherwise the original
				// array and its layers stay, even if an expanded JalsaLio added nothing beyond
				// itself.
				if (len < newLen) {
					allObjects = new ISolidObject[newLen];
					for (int i = 0; i < newLen; i++) {
						allObjects[i] = (ISolidObject) vec.get(i);
						allObjects[i].setCurrentPlayLayer(i);
					}
				}
			}
			result = new Object[3];
			result[0] = allObjects;
			result[2] = Integer.valueOf(allObjects.length);
		} else {
			result = null;
		}
		
		return result;
	}
	
	/**
	 * 得到排好序的对象，非组合对象在前，组合对象在后
	 * @param layoutCache 布局属性
	 * @return {对象数组, 对象标识到序号的映射, 母版非组合对象个数}
	 */
	public static Object[] getOrderedObjectsWithPlaceholders(SheetModel sheetName, CellStyle layoutCache)
	{
		Object[] result = null;
		if (sheetName != null) {
			HashMap childMap = collectJalsaLioReferences(sheetName, layoutCache);
			
			Vector after = new Vector();
			Vector custom = new Vector();
			SlideLayout layout = (SlideLayout) sheetName;
			
			GridKey master = layout.getMaster();
			// An excluded layout takes no master objects, so both the matching and the master list
			// are skipped.
			ISolidObject[] masterObjs = sheetName.isExcluded() ? null : master.getChildren();
			ISolidObject[] layoutObjs = sheetName.getChildren();
			Hashtable sequenceMap = new Hashtable();
			int typeMaster, typeLayout;
			if(masterObjs != null && layoutObjs != null)
				for(int i = 0, c1 = layoutObjs.length; i < c1; i++){
					typeLayout = layoutObjs[i].getPlaceHolderType();
					for(int j = 0, c2 = masterObjs.length; j < c2; j++){
						typeMaster = masterObjs[j].getPlaceHolderType();
						
						// Three matching rules are tried for every pair. A later match for the
						// same layout id overwrites an earlier one, so the last master object
						// matched in scan order wins.
						if(masterObjs[j].getLayoutPosition() == 0 && layoutObjs[i].getLayoutPosition() == 0){
							sequenceMap.put(layoutObjs[i].getObjectID(), masterObjs[j].getObjectID());
						}
						
						if(layoutObjs[i].getLayoutPosition() != 0 && layoutObjs[i].getLayoutPosition() != -1
								&& masterObjs[j].getLayoutPosition() == 1){
							sequenceMap.put(layoutObjs[i].getObjectID(), masterObjs[j].getObjectID());
						}
						
						// 同类的占位符对应
						if((typeLayout == 6 || typeLayout == 7 || typeLayout == 8 || typeLayout == 9)
								&& typeLayout == typeMaster){
							sequenceMap.put(layoutObjs[i].getObjectID(), masterObjs[j].getObjectID());
						}
					}
				}
			
			if (masterObjs != null) {
				int c1 = masterObjs.length;
				for (int i = 0; i < c1; i++) {
					// Only master objects that are not placeholders are played. Among them, type 8
					// objects go to the trailing list.
					if (masterObjs[i].getPlaceHolderType() == 0) {
						if (masterObjs[i].getObjectType() == 8) {
							after.add(masterObjs[i]);
						} else {
							custom.add(masterObjs[i]);
						}
					}
				}
			}
			// counter is the number of non-type-8 objects from the master, which are listed first.
			// It becomes the full length if JalsaLio expansion grows the list.
			int counter = -1;
			if (custom != null) {
				counter = custom.size();
			}

			ISolidObject[] orgObjects = layout.getChildren();
			if (orgObjects != null) {
				for (int i = 0, c1 = orgObjects.length; i < c1; i++) {
					if (orgObjects[i].getObjectType() == 8) {
						after.add(orgObjects[i]);
					} else if (orgObjects[i].getPlaceHolderType() != 0) {
						// 没有内容、填充和线条的占位符忽略不计
						AttrTable shareLib = orgObjects[i].getShareAttLib();
						int attRow = orgObjects[i].getFillAttRow();
						// Placeholder type 29 is always kept. Other placeholders need content, a
						// visible fill or a visible line.
						if (orgObjects[i].getPlaceHolderType() == 29
								|| orgObjects[i].hasContent() || CellAttributes3.isFillVisible(shareLib, attRow, orgObjects[i].getFillAttLib())
								|| CellAttributes3.isFillVisible(shareLib, attRow, orgObjects[i].getLineOtherLib())) {
							custom.add(orgObjects[i]);
						}
					} else {
						custom.add(orgObjects[i]);
					}
				}
			}
			int afterAL = after.size();
			int customAL = custom.size();
			int len = afterAL + customAL;
			ISolidObject[] allObjects = new ISolidObject[len];
			
			Hashtable<Integer, Integer> allObjectsIndex = new Hashtable<Integer, Integer>();
			// Objects that are not type 8 fill the front and type 8 objects follow. Each position
			// is recorded by object id.
			for (int i = 0; i < len; i++) {
				if (i < customAL) {
					allObjects[i] = (ISolidObject) custom.get(i);
				} else {
					allObjects[i] = (ISolidObject) after.get(i - customAL);
				}
				allObjectsIndex.put(allObjects[i].getObjectID(), i);
				allObjects[i].setCurrentPlayLayer(i);
			}
			
			if(sequenceMap != null) {
				Enumeration<Integer> keysEle = sequenceMap.keys();
				while(keysEle.hasMoreElements()) {
					Integer key = keysEle.nextElement();
					// A mapped master id takes the position of its layout object, but only when
					// that layout object is in the list.
					if(sequenceMap.get(key)!=null && allObjectsIndex.get(key)!=null )
						allObjectsIndex.put((Integer) sequenceMap.get(key),	allObjectsIndex.get(key));
				}
			}
			
			if (allObjects != null) {
				int c1 = allObjects.length;
				Vector vec = new Vector();
				ISolidObject temp = null;
				for (int i = 0; i < c1; i++) {
					temp = allObjects[i];
					allObjects[i].setAsOneAni(true);
					
					if (temp.isJalsaLio()) {
						Object flag = childMap.get(Integer.valueOf(temp.getObjectID()));
						if (flag != null) {
							temp.setAsOneAni(false);
							vec = collectJalsaLioChildren(vec, temp);
						} else {
							vec.add(temp);
						}
					} else {
						vec.add(temp);
					}
				}
				
				int newLen = vec.size();
				// When expansion grows the list, every position and play layer is rewritten, and
				// counter becomes the full new length.
				if (c1 < newLen) {
					allObjects = new ISolidObject[newLen];
					for (int i = 0; i < newLen; i++) {
						allObjects[i] = (ISolidObject) vec.get(i);
						allObjects[i].setCurrentPlayLayer(i);
						
						allObjectsIndex.put(allObjects[i].getObjectID(),	i);
					}
					counter = newLen;
				}
			}
			
			result = new Object[3];
			result[0] = allObjects;
			result[1] = allObjectsIndex;
			result[2] = counter;
		} else {
			result = null;
		}
		
		return result;
	}
	
	/**
	 * 获取排好序的幻灯片上的对象，包括母版和版式上的对象
	 * @return {对象数组, 对象标识到序号的映射, 母版与版式非组合对象个数}
	 */
	public static Object[] getOrderedObjectsForGroup(SheetModel sheet, CellStyle layoutCache) {
		Object[] result = null;
		if (sheet != null) {
			HashMap childMap = collectJalsaLioReferences(sheet, layoutCache);
			
			Vector v = new Vector();
			Vector custom = new Vector();
			int type;	
			PresentationSlide slide = (PresentationSlide) sheet;
			SlideLayout layout = slide.getLayout();
			// An excluded slide drops both master and layout objects. An excluded layout drops
			// only the master objects.
			ISolidObject[] orgeObjs = slide.isExcluded() ? null : layout.isExcluded() ? null : layout.getMaster().getChildren();
			ISolidObject[] layoutObjs = slide.isExcluded() ? null : layout.getChildren();	
			
			int maxLen = orgeObjs!=null?orgeObjs.length:0;
			// Master objects are merged ahead of the layout objects only when getVideoIndex is not
			// -1. Otherwise master children are not considered at all.
			if(layout.getVideoIndex()!=-1) {
				if(layoutObjs!=null) {
					ISolidObject[] temp = layoutObjs;
					int layoutLen = temp.length;
					if(orgeObjs!=null) {
						layoutObjs = new ShapeObject[layoutLen + maxLen];
						System.arraycopy(orgeObjs, 0, layoutObjs, 0, maxLen);
						System.arraycopy(temp, 0, layoutObjs, maxLen, layoutLen);
					}else
						layoutObjs = temp;
				}else if(orgeObjs!=null) {
					layoutObjs = orgeObjs;
				}
			}
			
			Hashtable sequenceMap = new Hashtable();
			ISolidObject[] sObjs = slide.getChildren();
			if(layoutObjs != null) {
				int sType,  pType;
				boolean breaktrue = false;
				ISolidObject sObj = null;
				ISolidObject pObj = null;
				for(int i = 0, c1= layoutObjs.length; i < c1; i++){
					sObj = layoutObjs[i];
					sType = sObj.getPlaceHolderType();
					if(sObjs!=null) {
						for(int j = 0, c2 = sObjs.length; j < c2; j++){
							pObj = sObjs[j];
							pType = pObj.getPlaceHolderType();
							
							// Equal layout positions match. At position -1, only the pairs 7-31,
							// 8-32 and 6-30 count. Separately, a layout object at position 1 maps
							// to the first slide object whose position is not 1, 0 or -1;
							// breaktrue allows one such mapping in the whole scan.
							if(sObj.getLayoutPosition() == pObj.getLayoutPosition()) {
								if(pObj.getLayoutPosition() == -1) {
									if((sType == 7 && pType == 31)) {
										sequenceMap.put(sObj.getObjectID(), pObj.getObjectID());
									} else if((sType == 8 && pType == 32)) {
										sequenceMap.put(sObj.getObjectID(), pObj.getObjectID());
									} else if((sType == 6 && pType == 30)) {
										sequenceMap.put(sObj.getObjectID(), pObj.getObjectID());
									}
								}else {
									sequenceMap.put(sObj.getObjectID(), pObj.getObjectID());
								}
							}else if(!breaktrue && sObj.getLayoutPosition()==1 && pObj.getLayoutPosition()!=1 && pObj.getLayoutPosition()!=0 && pObj.getLayoutPosition()!=-1) {
								// 只对应第一个
								sequenceMap.put(sObj.getObjectID(), pObj.getObjectID());
								breaktrue = true;
							}
						}
					}
				}
				
				for(int i = 0, c1= layoutObjs.length; i < c1; i++){
					type = layoutObjs[i].getPlaceHolderType();
					// Date, footer and slide-number placeholders count only when the slide shows
					// them, and are then added only if their object type is 8. Other placeholder
					// types are never added from the layout.
					if (type == 0 || (type == 7 && slide.isDateVisible())
							|| (type == 8 && slide.isFooterVisible()) || (type == 6 && slide.isSlideNumberVisible())) {
						if (layoutObjs[i].getObjectType() == 8) {
							v.add(layoutObjs[i]);
						} else if ((type != 7) && (type != 8) && (type != 6)) {
							custom.add(layoutObjs[i]);
						}
					}
				}
			}
			// counter is the number of layout and master objects that are not type 8, taken before
			// slide objects are appended.
			int counter = -1;
			if(custom!=null)
				counter = custom.size();
			
			if((layoutObjs=slide.getChildren())!=null) {
				maxLen = layoutObjs.length;
				for(int i = 0; i < maxLen; i++){
					if(layoutObjs[i].getObjectType() == 8)
						v.add(layoutObjs[i]);
					else
						custom.add(layoutObjs[i]);
				}
			}
			
			int vertSize = v.size();
			int customSize = custom.size();
			int len = vertSize + customSize;
			ISolidObject[] allObjects = new ISolidObject[len];
			
			Hashtable<Integer,Integer> indexMap = new Hashtable<Integer,Integer>();
			for (int i = 0; i < len; i++) {
				if (i < customSize) {
					allObjects[i] = (ISolidObject) custom.get(i);
				} else {
					allObjects[i] = (ISolidObject) v.get(i - customSize);
				}
				indexMap.put(allObjects[i].getObjectID(),	i);
				allObjects[i].setCurrentPlayLayer(i);
			}
			
			if(sequenceMap != null) {
				Enumeration<Integer> keysEle = sequenceMap.keys();
				while(keysEle.hasMoreElements()) {
					Integer key = keysEle.nextElement();
					// Each matched layout object id takes the position of its slide object.
					indexMap.put(key, indexMap.get(sequenceMap.get(key)));
				}
			}
			
			if (allObjects != null) {
				int c1 = allObjects.length;
				Vector vec = new Vector();
				ISolidObject temp = null;
				for (int i = 0; i < c1; i++) {
					temp = allObjects[i];
					allObjects[i].setAsOneAni(true);
					
					if (temp.isJalsaLio()) {
						Object flag = childMap.get(Integer.valueOf(temp.getObjectID()));
						if (flag != null) {
							temp.setAsOneAni(false);
							vec = collectJalsaLioChildren(vec, temp);
						} else {
							vec.add(temp);
						}
					} else {
						vec.add(temp);
					}
				}
				
				int newLen = vec.size();
				if (c1 < newLen) {
					allObjects = new ISolidObject[newLen];
					for (int i = 0; i < newLen; i++) {
						allObjects[i] = (ISolidObject) vec.get(i);
						allObjects[i].setCurrentPlayLayer(i);
						
						indexMap.put(allObjects[i].getObjectID(),	i);
					}
					counter = newLen;
				}
			}
			
			result = new Object[3];
			result[0] = allObjects;
			result[1] = indexMap;
			result[2] = counter;
		} else {
			result = null;
		}
		
		return result;
	}
	
	
	/**
	 * 返回幻灯片中用于自定义动画的对象
	 * @param sheet 幻灯片
	 * @return 对象集合，没有时返回null
	 */
	public static Vector collectPlaceholderObjects(SheetModel sheet) {
		if (sheet != null) {
			int type = sheet.getKind();
			Vector v = new Vector();
			ISolidObject[] layoutObjs = null;
			if (type == 0 || type == 1 || type == 6) {
				layoutObjs = sheet.getChildren();
				int len = layoutObjs.length;
				for (int i = 0; i < len; i++) {
					if (layoutObjs[i].getPlaceHolderType() == 0) {
						if (layoutObjs[i].getObjectType() != 8) {
							if(layoutObjs[i].getObjectType() != 31)
							v.add(layoutObjs[i]);
						}
					}
				}
			} else if (type == 4) {
				layoutObjs = ((PresentationSlide) sheet).getChildren();
				for (int i = 0; i < layoutObjs.length; i++) {
					if(layoutObjs[i].getObjectType() != 31){
						if (layoutObjs[i].getPlaceHolderType() == 0) {
							if (layoutObjs[i].getObjectType() != 8) {
								v.add(layoutObjs[i]);
							}
						} else {// 占位符需有内容、填充或线条
							AttrTable shareLib = layoutObjs[i].getShareAttLib();
							int fillAttLib = layoutObjs[i].getFillAttLib();
							int fillAttRow = layoutObjs[i].getFillAttRow();
							int lineAttLib = layoutObjs[i].getLineAttLib();
							int lineAttRow = layoutObjs[i].getLineAttRow();
							if(layoutObjs[i].hasContent() || CellAttributes3.isFillVisible(shareLib, fillAttRow, fillAttLib)
									|| CellAttributes3.isFillVisible(shareLib, lineAttRow, lineAttLib))
								v.add(layoutObjs[i]);
						}
					}
				}
			}

			if (v.size() > 0) {
				return v;
			} else {
				return null;
			}
		}

		return null;
	}

	/**
	 * 获取原始动画路径数据
	 * @param index 动画类型
	 * @return 路径数据，下标越界时返回null
	 */
	public static float[] getAnimationPoints(int index) {
		if (animationData == null) {
			loadAnimationData();
			
		}

		if (index >= 0 && index <= animationData.length - 1) {
			return animationData[index];
		} else return null;

	}

	/**
	 * 返回对应下标的路径的名称
	 * @param index 下标
	 * @return 路径名称
	 */
	public static String getAnimationPathName(int index) {
		if (pathNames == null) {
			loadAnimationData();
		}
		if (index >= 0 && index <= pathNames.length - 1) {
			return pathNames[index];
		} else {
			return null;
		}
	}

	/**
	 * 用于获得当前选定对象的动画子项中不可用的项
	 * @param genernalStyle 是否为普通类型
	 * @param currObjects 当前选中的对象
	 * @param type 当前使用的组号, 取值为 0、1、2
	 * @return 不可用的项，键和值均为 (行 << 16) + 列
	 */
	public static Hashtable getAnimationSubtypes(boolean genernalStyle, ISolidObject[] currObjects, int type) {
		short[][] subTypeData = null;
		switch (type) {
		case 0:
			subTypeData = CustomBarActionListener.maskTable0;
			break;
		case 1:
			subTypeData = CustomBarActionListener.maskTable1;
			break;
		case 2:
			subTypeData = CustomBarActionListener.maskTable2;
			break;
		default: return null;
		}

		int len = subTypeData.length;
		Hashtable disableDates = new Hashtable();
		
		short[] temp = null;
		int tempLen = 0;
		// A single selected JalsaLio is treated as a normal object even when genernalStyle is set.
		if (genernalStyle && (currObjects.length == 1 && currObjects[0].isJalsaLio())) {
			genernalStyle = false;
		}

		// A general-style request checks only bit 2, whatever the objects are.
		if (genernalStyle) {
			temp = new short[] { 2 };
			tempLen = 1;

		} else if (currObjects != null) {

			// 根据当前选中的对象来排除不可用的选项，对象分为四类
			int len1 = currObjects.length;
			short[] tempArray = new short[4];

			ISolidObject temp2 = null;
			int objType;
			for (int i = 0; i < len1; i++) {
				temp2 = currObjects[i];
				if (temp2 != null) {
					objType = temp2.getObjectType();
					
					SolidContentInterface aa = temp2.getDataByPointer();
					// bb turns false when the JalsaLio text is a single line break. That lets an
					// object of type 1 count as general even when hasContent is true.
					boolean bb = true;
					if(aa != null){
						if(aa instanceof JalsaLioData){
							String temp1 = ((JalsaLioData) aa).getContentText();
							// JalsaLio whose text is only a line break counts as empty for object
							// type 1.
							if(temp1 != null && ("\r".equals(temp1) || "\n".equals(temp1)))
								bb = false;
						}
					}
					// A category is added only once, and the else-if chain gives each object the
					// first matching category only, so tempLen is at most 4.
					if (tempArray[0] == 0 && (objType == 0 || objType == 2 || objType == 11 || objType == 17
							|| objType == 15 || objType == 1 && (!temp2.hasContent() || bb == false)
							|| objType == 21 || objType == 5 || objType == 12 || objType == 24
							|| objType == 27 || objType == 31 || objType >= 10000 || temp2.isJalsaLio())) {
						tempArray[0] = 1;
						tempLen++;
					} else if (tempArray[1] == 0 && (temp2.isPGFreeTable() || objType == 13 || objType == 9)) {
						tempArray[1] = 4;
						tempLen++;
					} else if (tempArray[2] == 0 && objType == 6) {
						tempArray[2] = 8;
						tempLen++;
					} else if (tempArray[3] == 0 && (objType == 22 || objType == 14 || objType == 3)) {
						tempArray[3] = 16;
						tempLen++;
					}

				}
			}

			temp = new short[tempLen];
			int counter = 0;
			
			for (int i = 0; i < 4; i++) {
				if(tempArray[i] != 0){
					temp[counter++] = tempArray[i];
				}
			}

		}

		/* 
		 * 遍历maskTable各项，与任一类对象不匹配的项即为不可用
		 */
		for (int i = 0; i < len; i++) {
			int len1 = subTypeData[i].length;
			boolean supported = true;
			for (int j = 0; j < len1; j++) {
				supported = true;
				for (int k = 0; k < tempLen; k++) {
					if ((temp[k] & subTypeData[i][j]) == 0) {
						supported = false;
						break;
					}
				}
				if (supported == false) {
					// 不可用的效果
					int value = (i << 16) + (j);
					disableDates.put(value, value);
				}
			}
		}

		return disableDates;
	}
	
	/**
	 * Moves each point of pts toward a point of apts that is polis points further on (wrapping
	 * around) by the fraction index / partCount, then draws the result as an open polyline. At
	 * index 5 of 10, each point is halfway. apts is read modulo the length of pts.
	 */
	public static void drawAnimationLines(Graphics2D g2d, float[] pts, float[] apts, int partCount, int index, int polis){
		int count = pts.length;
		if(sampleBuffer == null || sampleBuffer.length != count)
			sampleBuffer = new int[count];
		float pro = (float)index / partCount;
		int currp;
		int baseIndex = 2 * polis;
		for(int i = 0;i < count; i += 2){
			currp = (i + baseIndex) % count;
			sampleBuffer[i] = (int)(pts[i] + (apts[currp] - pts[i]) * pro);
			sampleBuffer[i + 1] = (int)(pts[i + 1] + (apts[currp + 1] - pts[i + 1]) * pro);
		}
		
		for(int i = 2;i < count; i += 2){
			g2d.drawLine(sampleBuffer[i - 2], sampleBuffer[i - 1], sampleBuffer[i], sampleBuffer[i + 1]);
		}
		
	}

	/**
	 * 根据当前AnimationEffect的类别获得其名称
	 * @param effect 动画效果
	 * @return 名称，无效果时为空串
	 */
	public static String getAnimationName(AnimationEffect effect) {
		String commonName = "";
		if (effect != null) {
			int type = effect.getEffectType();
			int id = effect.getEffectId();
			switch (type) {
			case 0:
				commonName = ActionCommands.entranceNames[id];
				break;
			case 1:
				commonName = ActionCommands.emphasisNames[id];
				break;
			case 2:
				commonName = ActionCommands.exitNames[id];
				break;
			case 3:
				commonName = ActionCommands.pathNames[id];
				break;
			case 4:
				commonName = AnimationUtils.playStopLabels[id];
				break;
			}
		}

		return commonName;
	}

	/**
	 * 判断动画是否可用
	 * @param type 动画大类型
	 * @param subType 动画小类型
	 * @return true可用，否则不然
	 */
	public static boolean isAnimationSupported(int type, int subType) {
		return isAnimationSupportedFor(type, subType, false);
	}

	/* 判断动画是否可用，isJalsaLioChild 为 true 时只允许部分进入动画 */
	public static boolean isAnimationSupportedFor(int type, int subType, boolean isJalsaLioChild) {
		short[][] animationData = null;
		switch (type) {
		case 0:
			if(isJalsaLioChild)
				return false;
			else 
				animationData = CustomBarActionListener.maskTable0;
			 break;
		case 1:
			if(isJalsaLioChild) {
				// JalsaLio children support only the listed entrance sub-types, and no effects of
				// types 0 or 2.
				if (subType != 3 && subType != 4 && subType != 5 && subType != 6 && subType != 10
						&& subType != 11 && subType != 13 && subType != 18 && subType != 20
						&& subType != 21 && subType != 22 && subType != 28 && subType != 30)
					return false;
			}
			animationData = CustomBarActionListener.maskTable1;
			break;
		case 2:
			if(isJalsaLioChild)
				return false;
			else 
				animationData = CustomBarActionListener.maskTable2;
			break;

		default: return false;
		}

		// 算出在maskTable的下标
		for (int i = 0, len = animationData.length; i < len; i++) {
			int len1 = animationData[i].length;
			int sum = 0;
			for(int indexA = i - 1; indexA >= 0; indexA--)
				sum += animationData[indexA].length;
			for (int j = 0; j < len1; j++) {
				if ((animationData[i][j] & 1) == 0 && sum + j == subType) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * 返回指定点旋转后的点，正弦、余弦值取整
	 * @param originX 起始x坐标
	 * @param originY 起始y坐标
	 * @param rotateAngle 弧度
	 * @return 得到旋转后的点
	 */
	public static Point rotatePoint(int originX, int originY, float rotateAngle) {
		// 旋转量取负
		rotateAngle = -1 * rotateAngle;
		float cos = Math.round((float) Math.cos(rotateAngle));
		float sin = Math.round((float) Math.sin(rotateAngle));
		float termX = originX * cos - originY * sin;
		float termY = originX * sin + originY * cos;
		return new Point((int) termX, (int) termY);
	}

	/**
	 * 判断原始动画的对象在新幻灯片中是否有对应的对象
	 * @param ae 动画效果
	 * @param currSheet 原来的幻灯片
	 * @param newSheet 新的幻灯片
	 * @param matchAll 非占位符对象是否直接匹配
	 */
	public static boolean isAnimationCompatible(AnimationEffect ae, SheetModel currSheet, SheetModel newSheet, boolean matchAll) {
		int docType = 0;
		if(currSheet.isLocalEdit())
			docType = 1;
		else if(currSheet.isRemote() || currSheet.isSynced())
			docType = 2;
		
		if (newSheet != null) {
			ISolidObject oldObj = (ShapeObject) currSheet.getObjectAt(ae.getRepeatType());
			ISolidObject[] newObjs = newSheet.getChildren();
			if (matchAll && oldObj != null && !oldObj.isHolder()) {
				return true;
			}
			if (oldObj == null || newObjs == null) {
				return false;
			}
			int currLen = newObjs.length;
			boolean matched = false;
			for (int i = 0; i < currLen; i++) {
				int type1 = oldObj.getPlaceHolderType();
				int type2 = newObjs[i].getPlaceHolderType();
				int pos1 = oldObj.getLayoutPosition();
				int pos2 = newObjs[i].getLayoutPosition();
				matched = false;
				if(docType == 1) {
					matched = placeholderTypesMatch(type1, type2);
				}else if (type1 != 6 && type1 != 8 && type1 != 9 && type1 != 7) {
					matched = (pos1 == pos2);
				} else {
					matched = placeholderTypesMatch(type1, type2) && (pos1 == pos2);
				}
				if (matched)
					return matched;
			}
		}
		return false;
	}

	/**
	 * 判断两种占位符类型是否对应
	 */
	public static boolean placeholderTypesMatch(int type1, int type2) {
		switch (type1) {
			case 1:
				if (type2 == 1 || type2 == 27 || type2 == 3 || type2 == 13 || type2 == 15 || type2 == 17) {
					return true;
				}
				break;
			case 2:
				if (type2 == 2 || type2 == 28 || type2 == 10 || type2 == 26 || type2 == 29 || type2 == 14
						|| type2 == 16 || type2 == 18 || type2 == 20 || type2 == 21 || type2 == 22
						|| type2 == 24 || type2 == 25) {
					return true;
				}
				break;
			case 3:
				if (type2 == 15) {
					return true;
				}
				break;
			case 6:
				if (type2 == 6 || type2 == 30) {
					return true;
				}
				break;
			case 7:
				if (type2 == 7 || type2 == 31) {
					return true;
				}
				break;
			case 8:
				if (type2 == 8 || type2 == 32) {
					return true;
				}
				break;
			case 9:
				if (type2 == 9 || type2 == 33) {
					return true;
				}
				break;
			case 10:
				if (type2 == 16) {
					return true;
				}
				break;
			case 26:
				if (type2 == 25 || type2 == 20 || type2 == 21 || type2 == 22 || type2 == 24) {
					return true;
				}
				break;
			case 27:
				if (type2 == 17) {
					return true;
				}
				break;
			case 28:
				if (type2 == 18) {
					return true;
				}
				break;
			case 29:
				if (type2 == 22) {
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * 用于获取幻灯片中最大的动画层值
	 * @param page 当前编辑的幻灯片
	 * @return 最大的动画层值加1，没有动画时为0
	 */
	public static int getMaxAnimationLayer(SheetModel page){
		AnimationItemList itemList = page.getAnimationList();
		AnimationScheme scheme = itemList.getScheme();
		int count = scheme.size();
		int maxLayer = 0, layer;
		if(scheme != null && count > 0)
			for(int i = 0;i < count;i++){
				layer = scheme.getEffect(i).getMediaId();
				if(layer >= maxLayer)
					maxLayer = layer;
			}
		else return 0;
		
		return maxLayer + 1;
	}

	/**
	 * True when any of these holds: a visible line, a picture with content, a visible fill, an
	 * embedded object or a framed object. Without a visible fill, object types 0 and 17 still
	 * count as filled. A fill of non-zero type at transparency 100 over empty or line-break-only
	 * text does not count.
	 */
	public static boolean needsAnimation(ISolidObject obj) {
		AttrTable temp = obj.getShareAttLib();
		int attRow = obj.getFillAttRow();
		boolean isHole = ObjectFilters.isEmbedded(obj);
		boolean effectOption = ObjectFilters.isFramed(obj);
		
		boolean line = CellAttributes3.isFillVisible(temp, attRow, obj.getLineOtherLib());
		boolean header = CellAttributes3.isFillVisible(temp, attRow, obj.getFillAttLib());
		SolidContentInterface content = obj.getDataByPointer();
		if (header) {
			int list = CellAttributes3.getFillType(temp, attRow, obj.getFillAttLib());
			if(list != 0){
				list = CellAttributes3.getTransparency(temp, attRow, obj.getFillAttLib());
				boolean isReal = true;
				if (content != null && content instanceof TextContent){
					String temp1 = ((JalsaLioData) content).getContentText();
					if (temp1 != null && ("\r".equals(temp1) || "\n".equals(temp1)) || temp1 == null)
						isReal = false;
				}
				if (list == 100 && isReal == false) {
					header = false;
				}
			}
		} else {
			int type = obj.getObjectType();
			header = type == 0 || type == 17;
		}

		boolean picture = ((content != null) && (content instanceof PictureObject) && content.hasContent());

		if (!(line || picture || header || isHole || effectOption)) {
			return false;
		}
		return true;
	}

	/**
	 * 动画效果属性直接拷贝
	 * @param source
	 * @param page
	 * @param e
	 */
	public static void copyAttributes(SheetModel source, SheetModel page, CompoundEdit e) {
		applyAttributes(page, buildAttributeArray(source), e);
	}

	/**
	 * 动画属性Short类型数组
	 * @param page
	 * @return 属性数组，没有基础值时返回null
	 */
	public static short[] buildAttributeArray(SheetModel page) {
		int baseValue = page.getBaseValue();
		if (baseValue == 0) {
			return null;
		}

		short[] attValues = DoorsUtil.setValue(null, -651, baseValue, false);
		int offsetValue = page.getOffsetValue();
		if (offsetValue != 0) {
			attValues = DoorsUtil.setValue(attValues, -242, offsetValue, false);
		}

		int attValue = page.isFlagSet() ? 1 : 0;
		if (attValue != 0) { 
			attValues = DoorsUtil.setValue(attValues, -241, attValue, false);
		}

		attValue = page.getSpacingValue();
		if (attValue != 0) { 
			attValues = DoorsUtil.setValue(attValues, -240, attValue, false);
		}
		attValue = page.getPaddingValue();
		if (attValue != 0) {
			attValues = DoorsUtil.setValue(attValues, -239, attValue, false);
		}

		attValue = page.isVisibleFlag() ? 1 : 0;
		if (attValue != 0) {
			attValues = DoorsUtil.setValue(attValues, -235, attValue, false);
		}

		attValue = page.isEnabledFlag() ? 0 : 1;
		if (attValue != 1) {
			attValues = DoorsUtil.setValue(attValues, -234, attValue, false);
		}
		int typeValue = page.getTypeValue();
		if (typeValue != 0) {
			attValues = DoorsUtil.setValue(attValues, -237, typeValue, false);
		}

		return attValues;
	}

	/**
	 * 应用动画属性
	 * @param page
	 * @param newAttrs
	 * @param parent
	 */
	public static void applyAttributes(SheetModel page, short[] newAttrs, CompoundEdit parent) {
		short[] oldAttrValues = buildAttributeArray(page);

		AttrTable layoutAtt  = page.getAttrTable();
		int attrType = page.getAttrType();
		short[] attrs = layoutAtt.getAttrs(attrType, page.getLevel());
		if (attrs != null) { // 有可能为未设过动画的新建幻灯片
			attrs = attrs.clone();
		}

		boolean changedFlag = false;

		// If newAttrs has no -651 value but does have -243, that attribute is removed from the row
		// instead.
		if (SprmUtil.contains(newAttrs, -651)) {
			attrs = DoorsUtil.setValue(attrs, -651, DoorsUtil.getValue(newAttrs, -651), false);
			changedFlag = true;
		} else if (SprmUtil.contains(newAttrs, -243)) {
			attrs = DoorsUtil.removeAttr(attrs, -243);
			changedFlag = true;
		}

		if (SprmUtil.contains(newAttrs, -242)) {
			attrs = DoorsUtil.setValue(attrs, -242, DoorsUtil.getValue(newAttrs, -242), false);
			changedFlag = true;
		} else if (SprmUtil.contains(newAttrs, -242)) {
			attrs = DoorsUtil.removeAttr(attrs, -242);
			changedFlag = true;
		}

		if (SprmUtil.contains(newAttrs, -241)) {
			attrs = DoorsUtil.setValue(attrs, -241, DoorsUtil.getValue(newAttrs, -241), false);
			changedFlag = true;
		} else if (SprmUtil.contains(newAttrs, -241)) {
			attrs = DoorsUtil.removeAttr(attrs, -241);
			changedFlag = true;
		}

		if (SprmUtil.contains(newAttrs, -240)) {
			attrs = DoorsUtil.setValue(attrs, -240, DoorsUtil.getValue(newAttrs, -240), false);
			changedFlag = true;
		} else if (SprmUtil.contains(newAttrs, -240)) {
			attrs = DoorsUtil.removeAttr(attrs, -240);
			changedFlag = true;
		}

		if (SprmUtil.contains(newAttrs, -239)) {
			attrs = DoorsUtil.setValue(attrs, -239, DoorsUtil.getValue(newAttrs, -239), false);
			changedFlag = true;
		} else if (SprmUtil.contains(newAttrs, -239)) {
			attrs = DoorsUtil.removeAttr(attrs, -239);
			changedFlag = true;
		}

		if (SprmUtil.contains(newAttrs, -235)) {
			attrs = DoorsUtil.setValue(attrs, -235, DoorsUtil.getValue(newAttrs, -235), false);
			changedFlag = true;
		} else if (SprmUtil.contains(newAttrs, -235)) {
			attrs = DoorsUtil.removeAttr(attrs, -235);
			changedFlag = true;
		}

		if (SprmUtil.contains(newAttrs, -239)) {
			attrs = DoorsUtil.setValue(attrs, -239, DoorsUtil.getValue(newAttrs, -239), false);
			changedFlag = true;
		} else if (SprmUtil.contains(newAttrs, -239)) {
			attrs = DoorsUtil.removeAttr(attrs, -239);
			changedFlag = true;
		}

		if (SprmUtil.contains(newAttrs, -234)) {
			attrs = DoorsUtil.setValue(attrs, -234, DoorsUtil.getValue(newAttrs, -234), false);
			changedFlag = true;
		} else if (SprmUtil.contains(newAttrs, -234)) {
			attrs = DoorsUtil.removeAttr(attrs, -234);
			changedFlag = true;
		}

		if (SprmUtil.contains(newAttrs, -237)) {
			attrs = DoorsUtil.setValue(attrs, -237, DoorsUtil.getValue(newAttrs, -237), false);
			changedFlag = true;
		} else if (SprmUtil.contains(newAttrs, -237)) {
			attrs = DoorsUtil.removeAttr(attrs, -237);
			changedFlag = true;
		}

		if (changedFlag) {
			// The page's model size is passed as both range arguments of setAttrs.
			page.setAttrs(layoutAtt, layoutAtt.findAttrRow(attrs, attrType), page.getModel().size(), page.getModel().size());

			if (parent != null) {
				parent.add(new UndoableSlideEdit(page, oldAttrValues, newAttrs));
			}
		}
	}

	/**
	 * Copies the effects of currPage whose target ids appear in map onto the mapped objects of
	 * newPage. Scheme effects come first, then trigger groups. Each copy gets the target object id
	 * as its repeat type.
	 */
	private static void copyAnimationEntries(SheetModel currPage, SheetModel newPage, float wRatio, float hRatio, Hashtable map, CompoundEdit parent) {
		if (currPage == null || newPage == null)
			return;
		AnimationItemList itemList = currPage.getAnimationList();
		AnimationScheme sche = itemList.getScheme();
		int currChildCount = sche.size();
		int currAEGroupCount = itemList.getSlotCount();
		if (currPage.getChildren() == null || currChildCount < 1 && currAEGroupCount < 0)
			return;
		EditMediator edit = newPage.getMediator().getAttrContext();
		AnimationItemList newIL = newPage.getAnimationList();
		DoorData dd1 = currPage.getModel();
		DoorData dd2 = newPage.getModel();
		AnimationEffect temp;
		AnimationEffect copiedEffect;
		int flaginfo;
		Vector copiedEffects = new Vector();
		if (currChildCount > 0) {
			AnimationScheme newScheme = newIL.getScheme();
			for (int i = 0; i < currChildCount; i++) {
				temp = sche.getEffect(i);
				if (temp == null)
					continue;
				flaginfo = temp.getRepeatType();

				if (map.containsKey(flaginfo)) {
					ISolidObject targetObj = newPage.getObjectAt((Integer) map.get(flaginfo));
					int m = temp.getTargetIndex();
					// A negative target index means the whole object. Otherwise the text line must
					// exist in the target: index 2 needs at least 3 lines.
					if (m < 0 || m < TextLayouts.getLineCount(targetObj))
						copiedEffects.add(cloneAnimationEntry(edit, dd1, dd2, currPage.getObjectAt(flaginfo), targetObj, temp));
				}
			}

			int counter = copiedEffects.size();
			if (counter > 0) {
				int[] childIds = new int[counter];
				int[] extras = new int[counter];
				for (int i = 0; i < counter; i++) {
					copiedEffect = (AnimationEffect) copiedEffects.get(i);
					childIds[i] = copiedEffect.getRepeatType();
					extras[i] = copiedEffect.getExtra();
				}
				newScheme.setIds(childIds);
				newScheme.setOrders(extras);
			}
		}
		// Each link row holds the trigger object id at position 0 and the source ids of its
		// effects after it, the same layout built below.
		int[][] groupsLinks = itemList.getLinks();
		int[] linkItem = null;
		if (groupsLinks != null && groupsLinks.length > 0) { // 动画组存在
			currAEGroupCount = groupsLinks.length;
			List copiedAEGroups = new ArrayList();
			for (int i = 0; i < currAEGroupCount; i++) {
				int childCount = itemList.getTriggerEffectCount(i);

				// 动画组对象在目标中不存在
				if (!map.containsKey(groupsLinks[i][0])) {
					continue;
				}

				int groupTarget = (Integer) map.get(groupsLinks[i][0]);
				List copiedChildEffects = new ArrayList();
				for (int j = 0; j < childCount; j++) {
					temp = itemList.getEffect(i, j);
					flaginfo = temp.getRepeatType();
					if (!map.containsKey(flaginfo))
						continue;
					ISolidObject targetObj = newPage.getObjectAt((Integer) map.get(flaginfo));

					int m = temp.getTargetIndex();
					if (m < 0 || m < TextLayouts.getLineCount(targetObj)) {
						copiedEffect = cloneAnimationEntry(edit, dd1, dd2, currPage.getObjectAt(flaginfo), targetObj, temp);
						copiedEffect.setOrder(groupTarget);
						copiedChildEffects.add(Integer.valueOf(copiedEffect.getSourceId()));
						copiedEffects.add(copiedEffect);
					}
				}

				// 设置新的组链接关系
				int counter = copiedChildEffects.size();
				if (counter > 0) {
					linkItem = new int[counter + 1];
					linkItem[0] = groupTarget;
					for (int j = 0; j < counter; j++) {
						linkItem[j + 1] = (Integer) copiedChildEffects.get(j);
					}
					copiedAEGroups.add(linkItem);
				}
			}
			
			// 设置新的链接表
			int counter = copiedAEGroups.size();
			if (counter > 0) {
				int[][] newLinks = new int[counter][];
				for (int j = 0; j < counter; j++) {
					linkItem = (int[]) copiedAEGroups.get(j);
					newLinks[j] = linkItem;
				}
				newIL.setLinks(newLinks);
			}
		}
	}

	/**
	 * 克隆动画效果
	 * @param edit
	 * @param dd1
	 * @param dd2
	 * @param srcObj 源对象
	 * @param targetObj 目标对象
	 * @param effect 源动画效果
	 * @return 克隆的动画效果
	 */
	public static AnimationEffect cloneAnimationEntry(EditMediator edit, DoorData dd1, DoorData dd2, ISolidObject srcObj, ISolidObject targetObj, AnimationEffect effect) {
		// Deep copy with an attached path and no extra flags.
		return cloneAnimationEntryWithFlags(edit, dd1, dd2, srcObj, targetObj, effect, false, 0, true);
	}

	/**
	 * 深度拷贝动画效果，路径动画同时拷贝路径对象
	 * @param edit
	 * @param dd1
	 * @param dd2
	 * @param srcObj
	 * @param newObjs
	 * @param ae
	 * @param prevOnly
	 * @param relativeIndex
	 * @param attachChildren 是否将路径对象加入目标对象
	 * @return 克隆的动画效果
	 */
	public static AnimationEffect cloneAnimationEntryWithFlags(EditMediator edit, DoorData dd1, DoorData dd2, ISolidObject srcObj, ISolidObject newObjs, AnimationEffect ae, boolean prevOnly, int relativeIndex, boolean attachChildren) {
		AnimationEffect effect = (AnimationEffect) ae.clone(dd1, 76, dd2, 76, 268435456);
		effect.setDocument(dd2);
		if (newObjs.isPGFreeTable() || newObjs.getObjectType() == 0
				|| newObjs.getObjectType() == 6 || newObjs.getObjectType() == 13) {
			effect.setTargetIndex(-1);
			effect.setShapeTarget(-1);
		}
		int newIndex = dd2.indexOfValue(76, effect);
		effect.setRepeatType(newObjs.getObjectID());
		effect.setExtra(newIndex);

		if (effect.getEffectType() == 3) { // 路径动画，需复制路径
			ISolidObject temp = srcObj.getAnimationPath(ae.getSourceId());

			// The path entry is copied into dd2. Its new column number is written back and its
			// shape is marked changed, so it is redrawn.
			int index = DoorsUtil.copyEntry(dd1.copy(), 49, temp.getColumnNumber(),
					dd2.copy(), 49, -1, 0);
			ISolidObject copiedPath = (ISolidObject) dd2.getEntry(49, index);
			copiedPath.setColumnNumber(index);
			copiedPath.getShapeByPointer().setChanged(true);

			copiedPath.setParentObject(newObjs);
			if (attachChildren)
				newObjs.addAnimationPath(copiedPath);

			effect.setSourceId(index);
		}

		return effect;
	}

	/**
	 * 复制动画效果到目标幻灯
	 * @param currPage 原有幻灯
	 * @param newPage 目标幻灯
	 * @param map 对象标识的映射
	 * @param parent
	 */
	public static void copyAnimationEntriesMapped(SheetModel currPage, SheetModel newPage, Hashtable map, CompoundEdit parent) {
		if (currPage == null || newPage == null)
			return;
		AnimationItemList itemList = currPage.getAnimationList();
		AnimationScheme sche = itemList.getScheme();
		int currChildCount = sche.size();
		int currAEGroupCount = itemList.getSlotCount();
		if (currPage.getChildren() == null || currChildCount < 1 && currAEGroupCount < 0)
			return;
		AnimationItemList newIL = newPage.getAnimationList();
		DoorData dd1 = currPage.getModel();
		DoorData dd2 = newPage.getModel();
		AnimationEffect temp;
		AnimationEffect copiedEffect;
		int flaginfo, targetObjIndex;
		Vector copiedEffects = new Vector();
		if (currChildCount > 0) {
			AnimationScheme newScheme = newIL.getScheme();
			for (int i = 0; i < currChildCount; i++) {
				temp = sche.getEffect(i);
				if (temp == null)
					return;
				flaginfo = temp.getRepeatType();
				if (map.containsKey(flaginfo)) {
					targetObjIndex = (Integer) map.get(flaginfo);
					copiedEffect = (AnimationEffect) temp.clone(dd1, 76, dd2, 76, 268435456);
					copiedEffect.setDocument(dd2);
					if (copiedEffect.getEffectType() == 3) { // 路径动画
						ISolidObject sourceObj = currPage.getObjectAt(flaginfo);
						ISolidObject targetObj = newPage.getObjectAt((Integer) map.get(flaginfo));
						ISolidObject pathObj = sourceObj.getAnimationPath(temp.getSourceId());
						int pathIndex = DoorsUtil.copyEntry(dd1.copy(), 49, pathObj.getColumnNumber(),
								dd2.copy(), 49, -1, 0);
						((ISolidObject) dd2.getEntry(49, pathIndex)).setParentObject(targetObj);

						copiedEffect.setSourceId(pathIndex);
					}
					int newIndex = dd2.indexOfValue(76, copiedEffect);
					copiedEffect.setRepeatType(targetObjIndex);
					copiedEffect.setExtra(newIndex);
					copiedEffects.add(copiedEffect);
				}
			}
			int counter = copiedEffects.size();
			if (counter > 0) {
				int[] childIds = new int[counter];
				int[] extras = new int[counter];
				for (int i = 0; i < counter; i++) {
					copiedEffect = ((AnimationEffect) copiedEffects.get(i));
					childIds[i] = copiedEffect.getRepeatType();
					extras[i] = copiedEffect.getExtra();
				}
				newScheme.setIds(childIds);
				newScheme.setOrders(extras);
			}
		}
		int newIndex;
		int[][] groupsLinks = itemList.getLinks();
		int[] linkItem = null;
		if (groupsLinks != null && groupsLinks.length > 0) { // 动画组存在
			currAEGroupCount = groupsLinks.length;
			List copiedAEGroups = new ArrayList();
			for (int i = 0; i < currAEGroupCount; i++) {
				int childCount = itemList.getTriggerEffectCount(i);
				if (map.containsKey(groupsLinks[i][0])) {
					int groupTarget = (Integer) map.get(groupsLinks[i][0]);
					List copiedChildEffects = new ArrayList();
					for (int j = 0; j < childCount; j++) {
						temp = itemList.getEffect(i, j);
						flaginfo = temp.getRepeatType();
						if (map.containsKey(flaginfo)) {// 有效的
							int tempOrg = flaginfo;
							targetObjIndex = (Integer) map.get(flaginfo);
							// Group effects are cloned with a different flag value than the scheme
							// effects above.
							copiedEffect = (AnimationEffect) temp.clone(dd1, 76, dd2, 76, 805306368);
							copiedEffect.setDocument(dd2);
							if (copiedEffect.getEffectType() == 3) { // 路径动画
								ISolidObject sourceObj = currPage.getObjectAt(tempOrg);
								ISolidObject targetObj = newPage.getObjectAt((Integer) map.get(tempOrg));
								ISolidObject pathObj = sourceObj.getAnimationPath(temp.getSourceId());
								int pathIndex = DoorsUtil.copyEntry(dd1.copy(), 49, pathObj.getColumnNumber(),
										dd2.copy(), 49, -1, 0);
								((ISolidObject) dd2.getEntry(49, pathIndex)).setParentObject(targetObj);
								
								copiedEffect.setSourceId(pathIndex);
							}
							newIndex = dd2.indexOfValue(76, copiedEffect);
							copiedEffect.setExtra(newIndex);
							copiedEffect.setOrder(groupTarget);
							copiedEffect.setRepeatType(targetObjIndex);
							copiedChildEffects.add(Integer.valueOf(newIndex));
							copiedEffects.add(copiedEffect);
						}
					}
					// 设置新的组链接关系
					int counter = copiedChildEffects.size();
					if (counter > 0) {
						linkItem = new int[counter + 1];
						linkItem[0] = groupTarget;
						for (int j = 0; j < counter; j++) {
							linkItem[j + 1] = (Integer) copiedChildEffects.get(j);
						}
						copiedAEGroups.add(linkItem);
					}
				}
			}
			// 设置新的链接表
			int counter = copiedAEGroups.size();
			if (counter > 0) {
				int[][] newLinks = new int[counter][];
				for (int j = 0; j < counter; j++) {
					linkItem = (int[]) copiedAEGroups.get(j);
					newLinks[j] = linkItem;
				}
				newIL.setLinks(newLinks);
			}
		}
	}

	/**
	 * 根据动画序号设置幻灯片的动画类别和子类型
	 * @param sheetModel
	 * @param animationType
	 * @return 动画类别
	 */
	public static int setAnimationType(SheetModel sheetModel, int animationType) {
		int currType = 0;
		switch (animationType) {
			case 0:
				sheetModel.setEffectClass(0x00);
				sheetModel.setEffectSub(0);
				currType = 0x00;
				break;
			case 1:
				sheetModel.setEffectClass(0x0e);
				sheetModel.setEffectSub(1);
				currType = 0x0e;
				break;
			case 2:
				sheetModel.setEffectClass(0x0e);
				sheetModel.setEffectSub(0);
				currType = 0x0e;
				break;
			case 3:
			case 4:
				sheetModel.setEffectClass(0x08);
				sheetModel.setEffectSub(animationType);
				currType = 0x08;
				break;
			case 5:
			case 6:
				sheetModel.setEffectClass(0x0d);
				sheetModel.setEffectSub(animationType - 5);
				currType = 0x0d;
				break;
			case 7:
			case 8:
				sheetModel.setEffectClass(0x11);
				sheetModel.setEffectSub(animationType - 7);
				currType = 0x11;
				break;
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
				sheetModel.setEffectClass(0x0a);
				sheetModel.setEffectSub(animationType - 9);
				currType = 0x0a;
				break;
			case 17:
			case 18:
				sheetModel.setEffectClass(0x01);
				sheetModel.setEffectSub( animationType - 17);
				currType = 0x01;
				break;
			case 19:
				sheetModel.setEffectClass(0x0c);
				sheetModel.setEffectSub(0);
				currType = 0x0c;
				break;
			case 20:
			case 21:
				sheetModel.setEffectClass(0x02);
				sheetModel.setEffectSub(animationType - 20);
				currType = 0x02;
				break;
			case 22:
				sheetModel.setEffectClass(0x12);
				sheetModel.setEffectSub(2);
				currType = 0x12;
				break;
			case 23:
			case 24:
			case 25:
			case 26:
				sheetModel.setEffectClass(0x03);
				sheetModel.setEffectSub(animationType - 23);
				currType = 0x03;
				break;
			case 27:
			case 28:
				sheetModel.setEffectClass(0x07);
				sheetModel.setEffectSub(animationType - 27);
				currType = 0x07;
				break;
			case 29:
			case 30:
			case 31:
				sheetModel.setEffectClass(0x08);
				sheetModel.setEffectSub(animationType - 29);
				currType = 0x08;
				break;
			case 32:
			case 33:
			case 34:
			case 35:
				sheetModel.setEffectClass(0x05);
				sheetModel.setEffectSub(animationType - 32);
				currType = 0x05;
				break;
			case 36:
			case 37:
			case 38:
			case 39:
				sheetModel.setEffectClass(0x04);
				sheetModel.setEffectSub(animationType - 32);
				currType = 0x04;
				break;
			case 40:
			case 41:
			case 42:
			case 43:
			case 44:
			case 45:
			case 46:
			case 47:
				sheetModel.setEffectClass(0x09);
				sheetModel.setEffectSub(animationType - 40);
				currType = 0x09;
				break;
			case 48:
				sheetModel.setEffectClass(0x0f);
				sheetModel.setEffectSub(2);
				currType = 0x0f;
				break;
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
				sheetModel.setEffectClass(0x10);
				sheetModel.setEffectSub(animationType - 49);
				currType = 0x10;
				break;
			case 54:
			case 55:
			case 56:
			case 57:
				sheetModel.setEffectClass(0x04);
				sheetModel.setEffectSub(animationType - 54);
				currType = 0x04;
				break;
			case 58:
				sheetModel.setEffectClass(0x13);
				sheetModel.setEffectSub(0);
				currType = 0x13;
				break;
			default:
				currType = 0;
		}

		return currType;
	}

	/**
	 * 由动画类别和子类型得到动画序号
	 * @param classValue 动画类别
	 * @param subValue 动画子类型
	 * @return 动画序号，无对应时为-1或0
	 */
	public static int mapAnimationIndex(int classValue, int subValue) {
		switch (classValue) {
		case 0:
			return 0;

		case 1:
			switch (subValue) {
				case 0:
					return 17;
				case 1:
					return 18;
			}
			return -1;

		case 2:
			switch (subValue) {
				case 0:
					return 20;
				case 1:
					return 21;
			}
			return -1;

		case 3:
			switch (subValue) {
				case 0:
					return 23;
				case 1:
					return 24;
				case 2:
					return 25;
				case 3:
					return 26;
			}
			return -1;

		case 4:
			switch (subValue) {
				case 0:
					return 54;
				case 1:
					return 55;
				case 2:
					return 56;
				case 3:
					return 57;
			}
			switch (subValue) {
				case 4:
					return 36;
				case 5:
					return 37;
				case 6:
					return 38;
				case 7:
					return 39;
			}
			return -1;

		case 5:
			switch (subValue) {
				case 0:
					return 32;
				case 1:
					return 33;
				case 2:
					return 34;
				case 3:
					return 35;
			}
			return -1;

		case 6:
			return 0;

		case 7:
			switch (subValue) {
				case 0:
					return 27;
				case 1:
					return 28;
			}
			return -1;

		case 8:
			switch (subValue) {
				case 0:
					return 29;
				case 1:
					return 30;
				case 2:
					return 31;
				case 3:
					return 3;
				case 4:
					return 4;
			}
			return -1;

		case 9:
			switch (subValue) {
				case 0:
					return 40;
				case 1:
					return 41;
				case 2:
					return 42;
				case 3:
					return 43;
				case 4:
					return 44;
				case 5:
					return 45;
				case 6:
					return 46;
				case 7:
					return 47;
			}
			return -1;
			
		case 10:
			switch (subValue) {
				case 0:
					return 9;
				case 1:
					return 10;
				case 2:
					return 11;
				case 3:
					return 12;
				case 4:
					return 13;
				case 5:
					return 14;
				case 6:
					return 15;
				case 7:
					return 16;
			}
			return -1;

		case 11:
			return 0;

		case 12:
			return 19;

		case 13:
			switch (subValue) {
				case 0:
					return 5;
				case 1:
					return 6;
			}
			return -1;

		case 14:
			switch (subValue) {
				case 0:
					return 2;
				case 1:
					return 1;
			}
			return 48;

		case 15:
			switch (subValue) {
				case 0:
				case 1:
					return 0;
			}
			return 48;

		case 16:
			switch (subValue) {
				case 0:
					return 49;
				case 1:
					return 50;
				case 2:
					return 51;
				case 3:
					return 52;
				case 4:
					return 53;
			}
			return -1;

		case 17:
			switch (subValue) {
				case 0:
					return 7;
				case 1:
					return 8;
			}
			return -1;

		case 18:
			return 22;

		case 19:
			switch (subValue) {
				case 2:
					return 22;
			}
			return 0;

		default:
			return 0;
		}
	}

	/**
	 * 刷新当前编辑面板的播放状态
	 * @param context
	 */
	public static void handleAnimationEvent(AppContext2 context) {
		if(context.getMode() == 2)
		{
			SlideEditorPanel currPanel = (SlideEditorPanel) context.getActivePanel();
			if(currPanel != null)
			{
				CellStyle editor = currPanel.getCellStyle();
				if (editor != null && editor.getState() == 1) {
					if(editor.isActive()) {
						editor.refresh();
						if(currPanel.getDocument()!=null && currPanel.getDocument().getDocumentType()==3){
							currPanel.getTextPanel().clearCache();
						}
					}else if(editor.isBusy()) {
						editor.refresh();
					} 
				}
			}
		}
	}
	
	/**
	 * 判断图片是否为可播放的动画图片
	 * @param solidObject
	 * @return true可用，否则不可用
	 */
	public static boolean hasPlayableMedia(ISolidObject solidObject) {
		if ((solidObject.getDataByPointer() instanceof PictureObject)) {
			PictureObject currPO = (PictureObject) solidObject.getDataByPointer();
			return currPO.isAnimated();
		}
		return false;
	}
	
	private static Vector collectJalsaLioChildren(Vector vec, ISolidObject temp) {
		// Adds a JalsaLio node and then, depth first, every JalsaLio below it. Children that are
		// not JalsaLio are not added.
		if(temp != null && temp.isJalsaLio()){
			vec.add(temp);
			ISolidObject[] allChildren =  temp.getDirectChild();
			if (allChildren != null) {
				for (ISolidObject soj : allChildren) {
					vec = collectJalsaLioChildren(vec, soj);
				}
			}
		}
		return vec;
	}
	
	/**
	 * 收集设置了动画的 JalsaLio 子对象所属的顶层 JalsaLio 对象
	 * @return 顶层 JalsaLio 对象标识的集合
	 */
	private static HashMap collectJalsaLioReferences(SheetModel sheet, CellStyle styleNode) {
		HashMap elementMap = new HashMap();
		SlideLayout layout = null;
		GridKey master = null;
		DoorData dd = sheet.getModel();

		// For a slide, master and layout stay null when layoutCache is set, and then their trigger
		// groups are skipped too.
		if (sheet.getKind() == 4) {
			if (styleNode.layoutCache == null) { 
				// 母版、版式的动画
				layout = ((PresentationSlide) sheet).getLayout();
				master = layout.getMaster();
				AnimationScheme layoutIL = layout.getAnimationList().getScheme();
				AnimationScheme masterIL = master.getAnimationList().getScheme();
				if (masterIL != null && masterIL.size() > 0) {
					int[] ids = masterIL.getIds();
					for (int i : ids) {
						ISolidObject baseObj = (ISolidObject) dd.getEntry(49, i);
						if (baseObj != null && baseObj.isJalsaLio()){
							ISolidObject topJalsaLio = JalsaLioUtil.jalsaLioOf(baseObj);
							// Only JalsaLio that sits below another JalsaLio counts. A top-level
							// JalsaLio with its own effect does not cause expansion.
							if (topJalsaLio != null && topJalsaLio != baseObj) {
								elementMap.put(topJalsaLio.getObjectID(), 0);
							}
						}
					}
				}
				if (layoutIL != null && layoutIL.size() > 0) {
					int[] ids = layoutIL.getIds();
					for (int i : ids) {
						ISolidObject baseObj = (ISolidObject) dd.getEntry(49, i);
						if (baseObj != null && baseObj.isJalsaLio()){
							ISolidObject topJalsaLio = JalsaLioUtil.jalsaLioOf(baseObj);
							if (topJalsaLio != null && topJalsaLio != baseObj) {
								elementMap.put(topJalsaLio.getObjectID(), 0);
							}
						}
					}
				}

			}
			
			// 幻灯片动画
			AnimationScheme slideIL = sheet.getAnimationList().getScheme(0);
			if (slideIL != null && slideIL.size() > 0) {
				int[] ids = slideIL.getIds();
				for (int i : ids) {
					ISolidObject baseObj = (ISolidObject) dd.getEntry(49, i);
					if (baseObj != null && baseObj.isJalsaLio()) {
						ISolidObject topJalsaLio = JalsaLioUtil.jalsaLioOf(baseObj);
						if (topJalsaLio != null && topJalsaLio != baseObj) {
							elementMap.put(topJalsaLio.getObjectID(), 0);
						}
					}
				}
			}
			
			if (master != null) {
				AnimationItemList il = master.getAnimationList();
				if (il != null) {
					int count = il.getSlotCount();
					for (int index = 0; index < count; index++) {
						int childCount = il.getTriggerEffectCount(index);
						for (int m = 0; m < childCount; m++) {
							AnimationEffect temp = il.getEffect(index, m);
							if (temp != null) {
								int indexC = temp.getRepeatType();
								ISolidObject obj = (ISolidObject) dd.getEntry(49, indexC);
								if (obj != null && obj.isJalsaLio()){
									ISolidObject topJalsaLio = JalsaLioUtil.jalsaLioOf(obj);
									if (topJalsaLio != null && topJalsaLio != obj) {
										elementMap.put(topJalsaLio.getObjectID(), 0);
									}
								}
							}
						}
					}
				}
			}
			if (layout != null) {
				AnimationItemList il = layout.getAnimationList();
				if (il != null) {
					int count = il.getSlotCount();
					for (int index = 0; index < count; index++) {
						int childCount = il.getTriggerEffectCount(index);
						for (int m = 0; m < childCount; m++) {
							AnimationEffect temp = il.getEffect(index, m);
							if (temp != null) {
								int indexC = temp.getRepeatType();
								ISolidObject obj = (ISolidObject) dd.getEntry(49, indexC);
								if (obj != null && obj.isJalsaLio()){
									ISolidObject topJalsaLio = JalsaLioUtil.jalsaLioOf(obj);
									if (topJalsaLio != null && topJalsaLio != obj) {
										elementMap.put(topJalsaLio.getObjectID(), 0);
									}
								}
							}
						}
					}
				}
			}
		
			AnimationItemList il = sheet.getAnimationList();
			if (il != null) {
				int count = il.getSlotCount();
				for (int index = 0; index < count; index++) {
					int childCount = il.getTriggerEffectCount(index);
					for (int m = 0; m < childCount; m++) {
						AnimationEffect temp = il.getEffect(index, m);
						if (temp != null) {
							int indexC = temp.getRepeatType();
							ISolidObject obj = (ISolidObject) dd.getEntry(49, indexC);
							if (obj != null && obj.isJalsaLio()){
								ISolidObject topJalsaLio = JalsaLioUtil.jalsaLioOf(obj);
								if (topJalsaLio != null && topJalsaLio != obj) {
									elementMap.put(topJalsaLio.getObjectID(), 0);
								}
							}
						}
					}
				}
				return elementMap;
			}
		} else if (sheet.getKind() == 1 || sheet.getKind() == 6) {
			// Kinds 1 and 6 are handled as a layout: only the master's effects are added to the
			// sheet's own.
			if (styleNode.layoutCache == null) { 
				// 母版的动画
				master = ((SlideLayout)sheet).getMaster();
				AnimationScheme masterIL = master.getAnimationList().getScheme();
				if (masterIL != null && masterIL.size() > 0) {
					int[] ids = masterIL.getIds();
					for (int i : ids) {
						ISolidObject baseObj = (ISolidObject) dd.getEntry(49, i);
						if (baseObj != null && baseObj.isJalsaLio()){
							ISolidObject topJalsaLio = JalsaLioUtil.jalsaLioOf(baseObj);
							if (topJalsaLio != null && topJalsaLio != baseObj) {
								elementMap.put(topJalsaLio.getObjectID(), 0);
							}
						}
					}
				}

			}
			
			AnimationScheme slideIL = sheet.getAnimationList().getScheme(0);
			if (slideIL != null && slideIL.size() > 0) {
				int[] ids = slideIL.getIds();
				for (int i : ids) {
					ISolidObject baseObj = (ISolidObject) dd.getEntry(49, i);
					if (baseObj != null && baseObj.isJalsaLio()) {
						ISolidObject topJalsaLio = JalsaLioUtil.jalsaLioOf(baseObj);
						if (topJalsaLio != null && topJalsaLio != baseObj) {
							elementMap.put(topJalsaLio.getObjectID(), 0);
						}
					}
				}
			}
			
			if (master != null) {
				AnimationItemList il = master.getAnimationList();
				if (il != null) {
					int count = il.getSlotCount();
					for (int index = 0; index < count; index++) {
						int childCount = il.getTriggerEffectCount(index);
						for (int m = 0; m < childCount; m++) {
							AnimationEffect temp = il.getEffect(index, m);
							if (temp != null) {
								int indexC = temp.getRepeatType();
								ISolidObject obj = (ISolidObject) dd.getEntry(49, indexC);
								if (obj != null && obj.isJalsaLio()){
									ISolidObject topJalsaLio = JalsaLioUtil.jalsaLioOf(obj);
									if (topJalsaLio != null && topJalsaLio != obj) {
										elementMap.put(topJalsaLio.getObjectID(), 0);
									}
								}
							}
						}
					}
				}
			}
		
			AnimationItemList il = sheet.getAnimationList();
			if (il != null) {
				int count = il.getSlotCount();
				for (int index = 0; index < count; index++) {
					int childCount = il.getTriggerEffectCount(index);
					for (int m = 0; m < childCount; m++) {
						AnimationEffect temp = il.getEffect(index, m);
						if (temp != null) {
							int indexC = temp.getRepeatType();
							ISolidObject obj = (ISolidObject) dd.getEntry(49, indexC);
							if (obj != null && obj.isJalsaLio()){
								ISolidObject topJalsaLio = JalsaLioUtil.jalsaLioOf(obj);
								if (topJalsaLio != null && topJalsaLio != obj) {
									elementMap.put(topJalsaLio.getObjectID(), 0);
								}
							}
						}
					}
				}
				return elementMap;
			}
		
		} else {
			AnimationItemList sheetIL = sheet.getAnimationList();
			if (sheetIL != null) {
				AnimationScheme slideIL = sheetIL.getScheme();
				if (slideIL != null) {
					int[] ids = slideIL.getIds();
					if (ids != null) {
						for (int i : ids) {
							ISolidObject baseObj = (ISolidObject) dd.getEntry(49, i);
							if (baseObj != null && baseObj.isJalsaLio()) {
								ISolidObject topJalsaLio = JalsaLioUtil.jalsaLioOf(baseObj);
								if (topJalsaLio != null && topJalsaLio != baseObj) {
									elementMap.put(topJalsaLio.getObjectID(), 0);
								}
							}
						}
					}
				}
				
				int count = sheetIL.getSlotCount();
				for (int index = 0; index < count; index++) {
					int childCount = sheetIL.getTriggerEffectCount(index);
					for (int m = 0; m < childCount; m++) {
						AnimationEffect temp = sheetIL.getEffect(index, m);
						if (temp != null) {
							int indexC = temp.getRepeatType();
							ISolidObject obj = (ISolidObject) dd.getEntry(49, indexC);
							if (obj != null && obj.isJalsaLio()){
								ISolidObject topJalsaLio = JalsaLioUtil.jalsaLioOf(obj);
								if (topJalsaLio != null && topJalsaLio != obj) {
									elementMap.put(topJalsaLio.getObjectID(), 0);
								}
							}
						}
					}
				}
				return elementMap;
			}
		}
		
		return elementMap;
	}

	/**
	 * 删除 JalsaLio 对象及其直接子对象的动画效果
	 * @param mediator
	 * @param shape JalsaLio 对象
	 * @param edit
	 */
	public static void removeJalsaLioAnimations(IShapeMediator mediator, CompositeShape shape, CompoundEdit edit) {
		DocumentModel model = (DocumentModel) mediator.getModel();
		AnimationItemList itemList = model.getLastObject().getAnimationList();
		AnimationScheme scheme = itemList.getScheme();
		AnimationListEdit listEdit = new AnimationListEdit(itemList, model, 2);
		listEdit.setOldState(scheme.getIds(), scheme.getOrders());
		int count = scheme.size();
		ISolidObject[] children = shape.getDirectChild();
		for (int i = 0; i < count; i++) {
			AnimationEffect effect = scheme.getEffect(i);
			if (effect != null) {
				if (effect.getRepeatType() != shape.getObjectID()) {
					for (int j = 0; j < children.length; j++) {
						if (effect.getRepeatType() == children[j].getObjectID()) {
							// After a removal, i steps back so the effect that moves into slot i
							// is checked too.
							scheme.remove(i);
							i--;
						}
					}
					continue;
				}
				scheme.remove(i);
				i--;
			}
		}
		int slotCount = itemList.getSlotCount();
		int[] childCounts = new int[slotCount];
		for (int i = 0; i < slotCount; i++) {
			childCounts[i] = itemList.getTriggerEffectCount(i);
			if (childCounts[i] != 0) {
				// Effects are walked backwards, so a removal does not shift positions still to be
				// visited. j + 1 is passed because link position 0 holds the trigger.
				for (int j = childCounts[i] - 1; j >= 0; j--) {
					int id = itemList.getEffect(i, j).getRepeatType();
					if (shape.getObjectID() == id) {
						edit.add(itemList.removeEffect(itemList.getLinks()[i][0], i, j + 1));
					}
					for (int k = 0; k < children.length; k++) {
						if (children[k].getObjectID() == id) {
							edit.add(itemList.removeEffect(itemList.getLinks()[i][0], i, j + 1));
						}
					}
				}
			}
		}
		AnimationScheme newScheme = itemList.getScheme();
		listEdit.setNewState(newScheme.getIds(), newScheme.getOrders());
		edit.add(listEdit);
	}

	/**
	 * 去除重复对象，JalsaLio 容器之后加入其直接子对象
	 * @param objects
	 * @return 新的对象数组
	 */
	public static ISolidObject[] expandJalsaLioCans(ISolidObject[] objects) {
		int length = objects.length;
		Vector vec = new Vector();
		if (objects != null) {
			for (int i = 0; i < length; i++) {
				// Duplicates are dropped. Direct children of a JalsaLio container follow it at
				// once, in child order.
				if (!vec.contains(objects[i])) {
					vec.add(objects[i]);
					if (objects[i].isJalsaLioCan()) {
						ISolidObject[] children = objects[i].getDirectChild();
						for (int j = 0; j < children.length; j++) {
							if (!vec.contains(children[j])) {
								vec.add(children[j]);
							}
						}
					}
				}
			}
			ISolidObject[] result = new ISolidObject[vec.size()];
			for (int i = 0; i < result.length; i++) {
				result[i] = (ISolidObject) vec.get(i);
			}
			objects = result;
			return objects;
		}
		return objects;
	}

	/**
	 * 根据顶层 JalsaLio 的类型判断指定序号的子项取 0 还是 1
	 */
	public static int getJalsaLioSide(ISolidObject object, int level, int index, boolean reversed) {
		int jalsaLioType = JalsaLioUtil.jalsaLioOf(object).getJalsaLio_Type();
		int side = 0;
		switch (jalsaLioType) {
			case 3:
			case 18:
			case 19:
			case 20:
			case 21:
				if (index % 2 == 0) {
					side = 0;
					break;
				}
				side = 1;
				break;
			case 16:
			case 17:
			case 37:
				if (index == 0) {
					side = 0;
					break;
				}
				if (index > 0) {
					if (index % 2 == 0) {
						side = 1;
						break;
					}
					side = 0;
				}
				break;
			case 29:
				if (reversed) {
					side = index == 4 ? 1 : 0;
					break;
				}
				side = index == 1 ? 1 : 0;
				break;
			case 41:
				if (index != 0 && index != 2 && index != 5) {
					side = 1;
					break;
				}
				side = 0;
				break;
			case 86:
				if (reversed) {
					side = index == 9 ? 1 : 0;
					break;
				}
				side = index == 1 ? 1 : 0;
				break;
			default:
				break;
		}
		return side;
	}

	/**
	 * 将组合内各文本行的区域（放大5%，需要时旋转）合并到指定矩形中
	 * @return 合并后的矩形
	 */
	public static Rectangle computeTextBounds(int index, ISolidObject object, Rectangle rectangle, double[] rotations, int[][] flags,
			double scaleX, double scaleY) {
		ISolidObject[] objects = object.getObjects();
		int length = objects.length;
		for (int i = 0; i < length; i++) {
			ISolidObject child = objects[i];
			if (TextLayouts.getLineCount(child) > 0) {
				Rectangle2D textSize = child.getTextSize();
				TextContent content = (TextContent) child.getDataByPointer();
				if (content != null) {
					AttrTable shareLib = child.getShareAttLib();
					int textAttRow = child.getTextAttRow();
					int textAttLib = child.getTextAttLib();
					double offsetX = textSize.getX() + UnitConverter.toPixel(TextAttr.getLeftInset(shareLib, textAttRow, textAttLib));
					double offsetY = textSize.getY() + UnitConverter.toPixel(TextAttr.getTopInset(shareLib, textAttRow, textAttLib));
					TextFrame frame = content.getTextFrame();
					TextLine line = TextLayouts.getFirstLine(content.getTextFrame(), 0);
					TextDocument doc = line.getDocument();
					long start = line.getElement().getStartOffset(doc);
					String text = doc.getText(start, line.getElement().getEndOffset(doc) - start);
					// A child whose first line holds only a line break adds nothing.
					if (text == null || !text.equals("\n")) {
						int lineIndex = 0;
						int alignment = content.getAlignment();
						boolean rotated = rotations[index * 4 + 1] != 0.0 && flags[index][2] == 1;
						AffineTransform transform = null;
						for (; line != null; line = line.getNext()) {
							int x = (int) (line.getX() + offsetX);
							int y = (int) (line.getY() + offsetY);
							Rectangle bounds = TextLayouts.getLineShape(child, frame, lineIndex, true).getBounds();
							if (bounds != null) {
								// For alignments other than 0, 1 and 3, the shape's own x is
								// dropped and the line x alone places the box.
								if (alignment != 0 && alignment != 3 && alignment != 1) {
									bounds.setFrame(x * scaleX, (bounds.y + y) * scaleY, bounds.width * scaleX, bounds.height * scaleY);
								} else {
									bounds.setFrame((bounds.x + x) * scaleX, (bounds.y + y) * scaleY, bounds.width * scaleX,
											bounds.height * scaleY);
								}
								if (bounds != null) {
									// 5% of each side is added and half of it taken off each edge:
									// a 100x20 box becomes 105x21, moved by -2.5 and -0.5.
									double dw = bounds.width * 0.05;
									double dh = bounds.height * 0.05;
									bounds.setFrame(bounds.getX() - dw / 2.0, bounds.getY() - dh / 2.0,
											bounds.getWidth() + dw, bounds.getHeight() + dh);
								}
								if (rotated) {
									if (transform == null) {
										transform = AffineTransform.getRotateInstance(rotations[index * 4 + 1], rotations[index * 4 + 2],
												rotations[index * 4 + 3]);
									}
									bounds = transform.createTransformedShape(bounds).getBounds();
								}
							}
							if (!rectangle.contains(bounds)) {
								rectangle.add(bounds);
							}
							lineIndex++;
						}
					}
				}
			}
		}
		return rectangle;
	}

	/**
	 * True for emphasis ids 3, 4, 5, 6, 20 and 28, all of which are among the sub-types that
	 * isAnimationSupportedFor allows for JalsaLio children.
	 */
	public static boolean isSpecialEntranceEffect(AnimationEffect effect) {
		int type = effect.getEffectType();
		int id = effect.getEffectId();
		if (type == 1 && (id == 3 || id == 4 || id == 5 || id == 6 || id == 20 || id == 28)) {
			return true;
		}
		return false;
	}

	/**
	 * Adds the offset values of the slides at the given indexes; a null array gives 0.
	 */
	public static int sumOffsetValues(DocumentModel model, int[] indexes) {
		int sum = 0;
		if (indexes != null) {
			for (int i = 0; i < indexes.length; i++) {
				sum += model.getSlide(indexes[i]).getOffsetValue();
			}
			return sum;
		}
		return sum;
	}

	/**
	 * 创建菜单项，容器不为空时加入容器
	 */
	public static EMenuItem createMenuItem(int menuId, int flags, Container container, AppContext2 context) {
		MenuResource resource = context.menuResource;
		Object menuData = resource.getMenuData(menuId, 0);
		if (menuData instanceof MenuItemData) {
			Object item = ((MenuItemData) menuData).getItem(resource, null, flags | 3, 0);
			if (item instanceof EMenuItem) {
				EMenuItem menuItem = (EMenuItem) item;
				if (container != null) {
					container.add(menuItem);
				}
				return menuItem;
			}
		}
		return null;
	}

}
