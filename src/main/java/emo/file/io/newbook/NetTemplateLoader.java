/*
 * Reads a template index from XML, lists its templates, and builds each template's items on
 * demand, caching their pictures on disk. The constructor parses the stream once into a DOM and
 * closes it, so later work uses only the retained root node. Template names come from the text of
 * each entry under template_list. Each entry's tag name is kept so loadTemplate can find the
 * matching element under root and turn its children into AlignParams, downloading missing pictures
 * into a per-template folder. Loaded items are cached per name, so a template that loaded
 * successfully is not read again.
 */
package emo.file.io.newbook;

import game.commonkit.DocumentFileKit;
import emo.system.AppPaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NetTemplateLoader {

	InputStream input;

	/**
	 * The language element: its own text is the language code, and its children hold template_list
	 * and one element per template.
	 */
	Node root;
	
	/**
	 * Stays null when the language is not zh_cn or parsing fails, so getTemplateNames can return
	 * null.
	 */
	String[] templateNames;
	
	HashMap templateNodes = new HashMap();
	
	HashMap itemsByTemplate = new HashMap();

	public NetTemplateLoader(InputStream input) {
		this.input = input;
		try {
			// cacheDir is already set here because field initializers run before the constructor
			// body, even though it is declared further down; mkdir creates only the last level,
			// netTemplate.
			File fl = new File((new StringBuilder(String.valueOf(cacheDir))).append(File.separator).append("netTemplate")
					.toString());
			if (!fl.exists()) {
				fl.mkdir();
			}
			cacheDir = fl.getAbsolutePath();
			loadTemplateList();
		} catch (Exception ex) {
			// A parse or I/O failure is only printed, leaving the loader with no template names.
			ex.printStackTrace();
		} finally {
			try {
				// The stream is closed whether or not parsing succeeded, so the caller must not
				// reuse it.
				input.close();
				input = null;
			} catch (IOException ex) {
			}
			
		}
	}
	
	private void loadTemplateList() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止加载外部实体
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		root = findChild(builder.parse(input), "language");
		String lan = getText(root);
		// Any language other than zh_cn, compared ignoring case, leaves templateNames null.
		if (!lan.equalsIgnoreCase("zh_cn"))
			return;
		Node templates = findChild(root, "template_list");
		Node[] tempArr = getChildElements(templates);
		templateNames = new String[tempArr.length];
		for (int i = 0; i < tempArr.length; i++) {
			templateNames[i] = getText(tempArr[i]);
			// Example: an entry <tpl1>Report</tpl1> maps Report to tpl1, which loadTemplate then
			// looks up as a child of root.
			templateNodes.put(templateNames[i], tempArr[i].getNodeName());
		}
		
	}

	private void loadTemplate(String name) throws Exception {
		Node tm = findChild(root, (String) templateNodes.get(name));
		Node[] items = getChildElements(tm);
		AlignParams[] paras = new AlignParams[items.length];
		
		File fl = new File((new StringBuilder(String.valueOf(cacheDir))).append(File.separator).append(name).toString());
		// The display name becomes a folder name, so a name such as ../x that resolves outside the
		// cache directory is rejected.
		if (!isInside(new File(String.valueOf(cacheDir)), fl)) {
			throw new IOException("Invalid template name: " + name);
		}
		if(!fl.exists()){
			fl.mkdir();
		}
		String dirpath = fl.getAbsolutePath();
		
		String picName[] = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			Node text = findChild(items[i], "text");
			Node picn = findChild(items[i], "pic_path");
			Node downPath = findChild(items[i], "file_path");
			Node ver_img = findChild(items[i],"version");
			
			String picFile = getText(picn);
			// Keeps only the part after the last slash of the picture URL; a URL without a slash
			// is used whole.
			picName[i] = picFile.substring(picFile.lastIndexOf('/') + 1);
			String tx = getText(text);
			String filePath = getText(downPath);
			
			String verName = getText(ver_img);
			// The version is prefixed to the file name, so a new version gets a new local file and
			// the older one is removed by the cleanup below. Example: version 3 and .../a.png give
			// 3a.png.
			picName[i] = (new StringBuilder(String.valueOf(verName))).append(picName[i]).toString();
			String localPicPath = dirpath + File.separator + picName[i];
			File fl2 = new File(localPicPath);
			if (!isInside(fl, fl2)) {
				throw new IOException("Invalid picture name: " + picName[i]);
			}
			if (!fl2.exists()) 
				DocumentFileKit.copyUrlToFile(picFile, localPicPath);
			paras[i] = new AlignParams(tx, localPicPath, filePath, verName);
		}
		
		//清理多的图片
		File files[] = fl.listFiles();
		for(File file : files) {
			String fName = file.getName();
			boolean exist = false;
			for(String name2:picName) {
				if(fName.equals(name2)) {
					exist = true;
					break;
				}
			}
			if(!exist) {
				file.delete();
			}
		}
		itemsByTemplate.put(name, paras);
	}
	
	/**
	 * Compares canonical paths, so .. segments are resolved first; the added trailing separator
	 * stops a sibling such as cache2 from passing as inside cache.
	 */
	private static boolean isInside(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}

	private Node findChild(Node parent, String tagName) {
		NodeList nodes = parent.getChildNodes();
		Node node;
		if (nodes != null) {
			int len = nodes.getLength();
			for (int i = 0; i < len; i++) {
				node = nodes.item(i);
				if (node.getNodeName() == tagName) {
					return node;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Returns the first text child with tabs and newlines removed, keeping spaces, or null when
	 * there is none. Example: "\n\tzh_cn\n" becomes zh_cn.
	 */
	private String getText(Node n) {
		NodeList nodes = n.getChildNodes();
		Node node;
		if (nodes != null) {
			int len = nodes.getLength();
			for (int i = 0; i < len; i++) {
				node = nodes.item(i);
				if (node.getNodeType() == Node.TEXT_NODE) {
					StringBuilder sb = new StringBuilder();
					String val = node.getNodeValue();
					for (int j = 0; j < val.length(); j++) {
						char c = val.charAt(j);
						if (c != '\t' && c != '\n') {
							sb.append((char) c);
						}
					}
					return sb.toString();
				}
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Collects every child that is not a text node, in document order, and returns null rather
	 * than an empty array when there are none.
	 */
	private Node[] getChildElements(Node parent) {
		ArrayList al = new ArrayList();
		NodeList nodes = parent.getChildNodes();
		Node node;
		if (nodes != null) {
			int len = nodes.getLength();
			for (int i = 0; i < len; i++) {
				node = nodes.item(i);
				if (node.getNodeType() != Node.TEXT_NODE) {
					al.add(node);
				}
			}
		}
		if (al.size() == 0) {
			return null;
		} else {
			return (Node[]) al.toArray(new Node[al.size()]);
		}
	}

	public String[] getTemplateNames() {
		return templateNames;
	}

	/**
	 * Loads the template on first request; a failed load is swallowed and returns null, and a
	 * later call tries again.
	 */
	public AlignParams[] getItems(String templateName) {
		AlignParams[] items = (AlignParams[]) itemsByTemplate.get(templateName);
		if (items == null) {
			try {
				loadTemplate(templateName);
				items = (AlignParams[]) itemsByTemplate.get(templateName);
			} catch (Exception ex) {
			}
		}
		return items;
	}
	
	String cacheDir = AppPaths.getPath(6);

	public static void main(String[] args) {
		try {
			String path = "http://templates.example/test_project/index.xml";
			File fl = File.createTempFile("temp", ".data");
			DocumentFileKit.copyUrlToFile(path, fl.getAbsolutePath());
			NetTemplateLoader loader = new NetTemplateLoader(new FileInputStream(fl));
			String[] fm = loader.getTemplateNames();
			for (String s : fm) {
				System.out.println("-----------");
				System.out.println(s);
				AlignParams p[] = loader.getItems(s);
				for (int i = 0; i < p.length; i++) {
					System.out.print(p[i].getText());
					System.out.print(p[i].getPicPath());
					System.out.print(p[i].getFilePath());
					System.out.println();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
