/*
 * Creates the image service and registers its picture parsers with it. addListener reads the
 * picture-service-class parameter, uses DEFAULT_SERVICE_CLASS when it is absent, builds that
 * ImageInfo by reflection and then loads plugins into it. loadPlugins reads
 * emo/commonkit/image/picture.xml from the class path and hands each configured class name to the
 * service's init in document order. When that resource is missing, or reading it throws any
 * Exception or Error, a fixed list of ten readers is registered instead. getState exposes the
 * service, and notifyChanged clears it and drops it.
 */
package emo.commonkit.image;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 此类加载image服务
 * 
 */
public class PictureServiceLoader implements ShapeHolder {

	/**
	 * 解析器插件配置文件的路径
	 */
	public static final String PLUGIN_PATH = "/plugin/pictureparser";

	/**
	 * 默认的服务类
	 */
	public static final String DEFAULT_SERVICE_CLASS = "emo.commonkit.image.d";

	/**
	 * Set by addListener and returned by getState; notifyChanged sets it back to null, so getState
	 * returns null until addListener runs again.
	 */
	private ImageInfo service;

	@Override
	public void addListener(ParameterSet parameterset) {
		String serviceClass = parameterset.getParameter("picture-service-class");

		if (serviceClass == null) {
			serviceClass = DEFAULT_SERVICE_CLASS;
		}
		// createService throws an Error when the class cannot be built, and nothing here catches
		// it, so plugin loading is skipped in that case.
		service = this.createService(serviceClass);

		// 所有插件，按照文档中描述的顺序加载
		loadPlugins(service);
	}
	
	/**
	 * 加载全部插件
	 */
	private void loadPlugins(ImageInfo styleService) {

		// Uses the system loader when getClassLoader() returns null, which the platform does for
		// classes loaded by the bootstrap loader.
		ClassLoader loader = getClass().getClassLoader();
		if (loader == null) {
			loader = ClassLoader.getSystemClassLoader();
		}

		URL url = loader.getResource("emo/commonkit/image/picture.xml");
		if (url == null) { // 注册默认的阅读器
			this.registerDefaultReaders(styleService);
			return;
		}

		InputStream reader = null;
		try {
			reader = url.openStream();

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 不解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(reader);

			// With no top-level plugin node, findChild returns null and getChildElements then
			// throws, which also ends in the default readers.
			Node plugNodes = findChild(doc, "plugin");
			Node[] classNodes = getChildElements(plugNodes);
			ParameterSet set = null;

			final String CLASS = "class";
			final String PARAMETER = "parameter";

			// A class child starts a new ParameterMap and passes it to init at once; parameter
			// children that follow add entries to that same object, which d stores by reference,
			// so they still reach it. Parameters seen before any class child are dropped because
			// set is still null.
			for (int i = 0; i < classNodes.length; i++) {
				Node[] paramNodes = getChildElements(classNodes[i]);
				for (int j = 0; j < paramNodes.length; j++) {
					String strNode = paramNodes[j].getNodeName();

					if (CLASS.equalsIgnoreCase(strNode)) { // 是一个class节点
						set = new ParameterMap();
						String className = getTextValue(paramNodes[j].getAttributes().getNamedItem(CLASS));
						set.setParameter(ParameterSet.CLASS_NAME, className);
						if (styleService != null) {
							styleService.init(set);
						}
					} else if (PARAMETER.equalsIgnoreCase(strNode)) { // 是一个参数节点
						NamedNodeMap map2 = paramNodes[j].getAttributes();
						String paramName = getTextValue(map2.getNamedItem("name"));
						String paramValue = getTextValue(map2.getNamedItem("value"));

						if (set != null){
							set.setParameter(paramName, paramValue);
						}
					}
				}
			}

		} catch (Exception e) {
			// Readers already passed to init before the failure stay registered, and the ten
			// defaults are added after them. A class or parameter child that lacks an expected
			// attribute also ends here, since getTextValue is then given null.
			this.registerDefaultReaders(styleService);
		} catch (Error e) {
			this.registerDefaultReaders(styleService);
		}
		
	}

	/**
	 * 获得节点的text值
	 * 
	 * @param node
	 *            要解析的节点
	 * @return 节点的text值
	 */
	private String getTextValue(Node node) {
		// Example: a text child "\n\tfoo.Bar\n" gives "foo.Bar"; spaces and carriage returns are
		// kept. Returns null when the node has no text child.
		NodeList list = node.getChildNodes();
		if (list != null) {
			int length = list.getLength();
			for (int i = 0; i < length; i++) {
				Node child = list.item(i);
				short c = child.getNodeType();
				// 3 is the DOM constant Node.TEXT_NODE.
				if (c == 3) { // 如果节点的类型等于3，则该节点的值就是一个文本值

					// 去掉配置文件中的制表符和换行符
					StringBuilder value = new StringBuilder();
					String nodeValue = child.getNodeValue();
					for (int j = 0; j < nodeValue.length(); j++) {
						char ch = nodeValue.charAt(j);
						if (ch != '\t' && ch != '\n') {
							value.append((char) ch);
						}
					}
					return value.toString();
				}
			}
		}
		return null;
	}

	/**
	 * 获得节点中不是文本节点的子节点列表
	 * 
	 * @return 子节点的列表
	 */
	private Node[] getChildElements(Node parent) {
		ArrayList<Node> list = new ArrayList<Node>();

		NodeList children = parent.getChildNodes();

		if (children != null) {
			int childCount = children.getLength();
			for (int i = 0; i < childCount; i++) {
				Node child = children.item(i);

				// Only text nodes are skipped; comment nodes and the like are kept, and
				// loadPlugins ignores them because their names match neither class nor parameter.
				if (child.getNodeType() != Node.TEXT_NODE) {
					list.add(child);
				}
			}
		}

		if (list.size() == 0) {
			// 如果节点没有子节点，则返回空数组
			return new Node[0];
		}
		// 将子节点列表转换为数组返回
		return (Node[]) list.toArray(new Node[list.size()]);
	}

	/**
	 * 查找符合条件的节点 ,parent节点的children节点中是否存在名称同候选名相等的节点,如果存在就
	 * 返回该节点
	 * 
	 * @return 符合条件的节点
	 */
	private Node findChild(Node parent, String match) {
		// Returns the first direct child that matches, or null when none does.
		NodeList children = parent.getChildNodes();
		if (children != null) {
			int childCount = children.getLength();
			for (int i = 0; i < childCount; i++) {
				Node child = children.item(i);
				if (child.getNodeName() == match) {
					return child;
				}
			}
		}
		return null;
	}

	/**
	 * 注册默认的阅读器
	 */
	private void registerDefaultReaders(ImageInfo styleService) {

		// With no service there is nowhere to register readers.
		if (styleService == null) {
			return;
		}
		final String CLASS_NAME = "class-name";
		final String READERS[] = {"emo.commonkit.image.plugin.png.PNGImageReader",
				"emo.commonkit.image.plugin.gif.GIFImageReader", "emo.commonkit.image.plugin.jpeg.JPEGReader",
				"emo.commonkit.image.plugin.bmp.BMPImageReader", "emo.commonkit.image.plugin.emf.EMFParser",
				"emo.commonkit.image.plugin.wmf.WMFParser", "emo.commonkit.image.plugin.pcx.PCXReader",
				"emo.commonkit.image.plugin.tga.TGAReader", "emo.commonkit.image.plugin.ico.ICOReader",
				"emo.commonkit.image.plugin.psd.PSDReader"};
		final int readerCount = READERS.length;
		String className = null;
		ParameterMap parameters = null;
		// Each name gets its own ParameterMap holding only class-name, and init is called in array
		// order, so the service's parser list follows this order.
		for (int i = 0; i < readerCount; i++) {
			className = READERS[i];
			parameters = new ParameterMap();
			parameters.setParameter(CLASS_NAME, className);
			styleService.init(parameters);
		}
	}

	
	protected ImageInfo createService(String serviceClass) {
		try {
			// Any Throwable from construction or the cast becomes an Error that names the class.
			return (ImageInfo) ReflectionHelper.createInstance(serviceClass);
		} catch (Throwable t) {
			throw new Error("图片服务加载失败,请检查\"" + serviceClass + "\"是否正确");
		}
	}
	
	/**
	 * 获取目前正确的服务类
	 * 
	 * @return 服务类
	 */
	@Override
	public ImageInfo getState() {
		return service;
	}

	/**
	 * 通知加载者发生变化，不使用以前的加载者了
	 */
	@Override
	public void notifyChanged() {
		// The null check makes repeated calls harmless; the service disposes its parsers before
		// the reference is dropped.
		if (service != null) {
			service.clearCache();
			service = null;
		}
	}
}
