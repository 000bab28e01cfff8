package app.docx.drawing;

import app.core.io.DataStream;
import app.media.MediaObject2;
import app.format2.PictureObject;
import app.export.html.ColorParser;
import app.export.html.OfficeConstants;
import app.office.io.BitFlags;
import app.office.io.EncoderFactory;
import app.office.ooxml.ColorNames;
import app.office.ooxml.DocumentContext;
import app.office.ooxml.Relationships;
import app.tablestyle2.PresentationExporter;
import app.drawing.reader.ObjectLayouter;
import app.shape.ShapeObject;
import app.imagecache.ChartSheet;
import app.imagecache.SlideUtils;
import app.slide.layout.PresentationSlide;
import app.slide.layout.SheetModel;
import app.slide.layout.SlideLayout;
import game.commonkit.DocumentFileKit;
import game.commonkit.ObjectRenderUtil;
import emo.eiobeans.com.MacroComponentContainer;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

// Writes shape markup: sound and media elements, placeholders, non-visual and shape
// properties, and blip fills.
public class ShapeWriter {
	private int appType;
	protected DocumentContext context;
	protected ShapeXmlWriter2 defaults;
	private ChartRelations chartRelations;

	private HashMap styleMap; // 声音对象 <类型, 相对路径>
	private HashMap elementCache; // 用户声音 <文件路径, 相对路径>

	protected boolean copyMode;
	private boolean hasExtension;
	private int depth;
	private Namespace namespace;
	protected Relationships drawingContext;
	private Relationships layout;
	private ArrayList objectList;
	private ArrayList elementList;
	private Element currentElement;
	private ArrayList itemList;
	private int currentIndex = -1;

	private SheetModel canvasContext;
	public HashMap attributeMap;

	// 写入声音对象 snd 标签
	private void addSoundElement(Element tagElement, int soundId, String path) {
		// Built-in sounds are cached per id in styleMap and user sounds per source path in
		// elementCache. Each file is copied into media once per writer, and later uses only add a
		// new relationship to it.
		try {
			String resPath = null;
			String fileName = null;
			String extension = null;
			String cachedPath = null;
			File mediaDir;

			// An empty path with an id up to 19 selects a built-in sound resource; any other input
			// is treated as a user file path.
			if (!ColorParser.hasText(path) && soundId <= 19) {
				// 插入系统自带声音资源
				if (styleMap == null) {
					styleMap = new HashMap();
				}
				String soundPath = (String) styleMap.get(soundId);
				if (soundPath == null) {
					// Ids 0 and 1 write no snd element and copy nothing.
					if (soundId < 2) {
						return;
					}
					resPath = ((PresentationExporter) context).getOutputDir() + File.separator + "media";
					if (!new File(resPath).exists()) {
						new File(resPath).mkdir();
					}
					fileName = defaults.nextImageNumber() + ".wav";
					resPath += File.separator + fileName;
					DataStream ds = BitFlags.openStream(resPath, "rw", false);
					// The resource is copied in 4096-byte chunks until read returns -1, so a
					// resource of any size is copied whole.
					InputStream is = this.getClass().getResourceAsStream("/g/z/k/a/".concat(OfficeConstants.soundNames[soundId]));
					int chunk;
					byte[] bytes = new byte[4096];
					int sumRead = 0;
					while ((chunk = is.read(bytes)) != -1) {
						ds.writeBytes(bytes, 0, chunk);
						sumRead += chunk;
					}
					ds.flushStream();
					Element addElement = tagElement.addElement(new QName("snd", context.drawingNs));
					soundPath = "../media/" + fileName;
					String id = layout.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/audio", soundPath, null);
					addElement.addAttribute(new QName("embed", context.relationshipNs), id);
					addElement.addAttribute("name", OfficeConstants.soundNames[soundId]);
					styleMap.put(soundId, soundPath);
				} else {
					Element addElement = tagElement.addElement(new QName("snd", context.drawingNs));
					String id = layout.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/audio", soundPath, null);
					addElement.addAttribute(new QName("embed", context.relationshipNs), id);
					addElement.addAttribute("name", OfficeConstants.soundNames[soundId]);
				}
			} else {
				if (elementCache == null) {
					elementCache = new HashMap();
				}
				if (elementCache.containsKey(path)) {
					cachedPath = (String) elementCache.get(path);
				}
				// With no separator in the path, the whole path becomes the name attribute;
				// otherwise only the part after the last separator is used.
				int index = path.lastIndexOf(File.separatorChar);
				// 插入用户自定义声音
				if (cachedPath != null) { // 资源声音对象已存在
					Element addElement = tagElement.addElement(new QName("snd", context.drawingNs));
					String id = layout.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/audio", cachedPath, null);
					addElement.addAttribute(new QName("embed", context.relationshipNs), id);
					addElement.addAttribute("name", index < 0 ? path : path.substring(path.lastIndexOf(File.separatorChar) + 1));
				} else {
					File src = new File(path);
					// A user sound whose file is missing is skipped without writing a snd element.
					if (!src.exists()) {
						return;
					}
					resPath = ((PresentationExporter) context).getOutputDir() + File.separator + "media";
					mediaDir = new File(resPath);
					if (!mediaDir.exists()) {
						mediaDir.mkdir();
					}
					fileName = defaults.nextImageNumber() + ".wav";
					resPath += File.separator + fileName;
					// 将用户资源 拷贝至 /ppt/media/
					DataStream src_ds = BitFlags.openStream(path, "r", false);
					DataStream format_dst = BitFlags.openStream(resPath, "rw", false);
					DocumentFileKit.copyBytesChunk(src_ds, format_dst, src_ds.length());
					src_ds.flushStream();
					format_dst.flushStream();
					Element addElement = tagElement.addElement(new QName("snd", context.drawingNs));
					String soundPath = "../media/" + fileName;
					String id = layout.addNewRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/audio", soundPath, null);
					addElement.addAttribute(new QName("embed", context.relationshipNs), id);
					addElement.addAttribute("name", index < 0 ? path : path.substring(path.lastIndexOf(File.separatorChar) + 1));
					elementCache.put(path, soundPath);
				}
			}

			// fileName is set only when a new file was copied. Cached sounds therefore leave
			// extension null and register no content type.
			if (ColorParser.hasText(fileName)) {
				extension = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
			}
			// In package mode the audio becomes an encoded binary part and the method returns
			// here, so contentTypes gets no default for it.
			if (context.packageMode && ColorParser.hasText(resPath)) {
				// 将媒体文件写入内容管理文件
				String partName = "/ppt/media/" + fileName;
				if (!ColorParser.hasText(extension)) extension = "unknow";
				Element fileElement = context.addBinaryPart(partName, "audio/" + extension, null);
				try {
					String tempPath = BitFlags.createTempFile(".tmp");
					FileInputStream fis = new FileInputStream(resPath);
					FileOutputStream fos = new FileOutputStream(tempPath);
					EncoderFactory.getInstance().encode(fis, fos); // 使用编码存储
					fis = null;
					fos = null;
					fileElement.addText("#RefFile@noEncode" + tempPath);
				} catch (Exception e1) {
					ObjectLayouter.log(e1);
				}
				return;
			}
			if (ColorParser.hasText(extension) && !context.contentTypes.getExtensions().contains(extension)) {
				context.contentTypes.addDefault(extension, "audio/" + extension);
			}
		} catch (Exception e) {
			ObjectLayouter.log(e);
		}
	}

	// 创建非可视属性 nvPr
	private void writeNvPr(Element tagElement, ISolidObject graph, Namespace ns) {
		Element nvPr = tagElement.addElement(new QName("nvPr", ns));
		// Placeholder type 19 inside container type 0 or 3 leaves nvPr empty: no ph, no media
		// element and no userDrawn flag.
		int groupIndex = graph.getPlaceHolderType();
		if (groupIndex == 19 && graph.getParent() != null && (graph.getParent().getContainerType() == 0 || graph.getParent().getContainerType() == 3)) {
			return;
		}

		if (groupIndex > 0) {
			Element ph = nvPr.addElement(new QName("ph", ns));
			// Type 14 holding a ChartSheet gets a ph element with no type attribute.
			if (!(groupIndex == 14 && graph.getDataByPointer() instanceof ChartSheet)) {
				String value = getPlaceholderTypeName(groupIndex);
				if (value != null) { // 避免写入空值type
					// Inside container type 0, types 22, 20, 21, 24 and 10 are written with
					// placeholderTypes[1], and type 3 with placeholderTypes[0], instead of their
					// mapped names.
					if ((groupIndex == 22 || groupIndex == 20 || groupIndex == 21 || groupIndex == 24 || groupIndex == 10)
							&& graph.getParent() != null && graph.getParent().getContainerType() == 0) {
						value = ColorNames.placeholderTypes[1];
					} else if (groupIndex == 3 && graph.getParent() != null && graph.getParent().getContainerType() == 0) {
						value = ColorNames.placeholderTypes[0];
					}
					ph.addAttribute("type", value);
				}
			}
			if (groupIndex == 17 || groupIndex == 18 || groupIndex == 27 || groupIndex == 28) {
				ph.addAttribute("orient", "vert");
			}

			int index = graph.getLayoutPosition();
			// Without a canvasContext the object's own layout position is used as the index.
			if (canvasContext != null) {
				if (currentIndex == 6 || currentIndex == 1) {
					index = ((SlideLayout) canvasContext).getPlaceholderIndex(graph);
				} else if (currentIndex == 4) {
					SlideLayout slideLayout = ((PresentationSlide) canvasContext).getLayout();
					// A slide placeholder uses its layout's index only when the layout type is not
					// 99, the index is within the layout's maximum, and the index is negative or
					// the layout has a placeholder at that position.
					if (slideLayout.getLayoutType() != 99 && index <= SlideUtils.getMaxPlaceholderIndex(slideLayout)
							&& (index < 0 || slideLayout.getPlaceholder(graph.getLayoutPosition()) != null)) {
						index = slideLayout.getPlaceholderIndex(graph);
					} else {
						// 4294967295 is the largest unsigned 32-bit value. Setting index to -2
						// stops the branches below from writing a second idx.
						ph.addAttribute("idx", "4294967295");
						index = -2;
					}
				}
			}
			// An index of 0 writes no idx attribute.
			if (index > 0) {
				ph.addAttribute("idx", String.valueOf(index));
			} else if (index == -1 && groupIndex == 14 && graph.getParent().getContainerType() == 4) {
				ph.addAttribute("idx", "4294967295");
			} else if (index == -1) {
				if (currentIndex == 0) {
					if (groupIndex == 6) {
						ph.addAttribute("idx", "2");
					} else if (groupIndex == 8) {
						ph.addAttribute("idx", "3");
					} else if (groupIndex == 7) {
						ph.addAttribute("idx", "4");
					}
				} else if (currentIndex == 1 || currentIndex == 6 || currentIndex == 4) {
					if (groupIndex == 6 || groupIndex == 30) {
						ph.addAttribute("idx", "10");
					} else if (groupIndex == 8 || groupIndex == 32) {
						ph.addAttribute("idx", "11");
					} else if (groupIndex == 7 || groupIndex == 31) {
						ph.addAttribute("idx", "12");
					}
				}
			}
		}
		int objType = graph.getObjectType();
		SolidContentInterface scs = graph.getDataByPointer();
		// Only object types 5, 6 and 33 holding a MediaObject2 get a media element.
		if (!isEmptyDateField(graph) && scs instanceof MediaObject2 && (objType == 5 || objType == 6 || objType == 33)) {
			writeMediaElement(nvPr, (MediaObject2) scs, graph);
		} else if (isFreeTableObject(graph)) {
			nvPr.addElement(new QName("extLst", ns)).addElement(new QName("ext", ns)).addAttribute("uri", "{D42A27DB-BD31-4B8C-83A1-F6EECF244321}");
		}
		// userDrawn is written only on a user-drawn canvas and only for objects that are not
		// template objects.
		if (canvasContext != null && canvasContext.isUserDrawn() && !graph.isTemplateObj()) {
			nvPr.addAttribute("userDrawn", "1");
		}
	}

	private void writeMediaElement(Element tagElement, MediaObject2 scs, ISolidObject graph) {
		String relationshipType = null;
		String relativePath = null;
		int objType = graph.getObjectType();
		Element video = null;
		// Type 5 becomes audioFile with an audio relationship; types 6 and 33 become videoFile
		// with a video relationship. Other types write nothing.
		if (objType == 5) {
			video = tagElement.addElement(new QName("audioFile", context.drawingNs));
			relationshipType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/audio";
		} else if (objType == 6 || objType == 33) {
			video = tagElement.addElement(new QName("videoFile", context.drawingNs));
			relationshipType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/video";
		}
		if (video != null) {
			relativePath = scs.getFilePath();
			if (ColorParser.hasText(relativePath)) {
				int mediaThreshold = 15360000; // 默认媒体文件大小上限
				try {
					// 获得文档用户配置的导出时媒体资源容量限制
					mediaThreshold = graph.getCellObjectSheet().getDocument().getApplication().getOptions().getMaxMediaSize() * 1024;
				} catch (Exception e) {
				}

				File mediaFile = new File(relativePath);
				String tmpPath = new File(BitFlags.getTempDir()).getPath();
				// Files under the temp directory are embedded whatever their size. Other files are
				// embedded only when smaller than the threshold.
				if (relativePath != null && mediaFile.exists() && (mediaFile.getPath().contains(tmpPath) || mediaFile.length() < mediaThreshold)) {
					try {
						// The copy is named by the next image number plus the source extension,
						// taken from its last '.' onward.
						String path = defaults.nextImageNumber() + relativePath.substring(relativePath.lastIndexOf('.'));
						if (context.packageMode) {
							// 通过编码写入 PKG 文件, 拷贝文件至临时目录
							String tempPath = BitFlags.createTempFile(".tmp");
							Element fileElement = context.addBinaryPart("/ppt/media/" + path, "audio" + "/" + "unknow", null);

							FileInputStream fis = new FileInputStream(relativePath);
							FileOutputStream fos = new FileOutputStream(tempPath);
							EncoderFactory.getInstance().encode(fis, fos); // 使用编码存储
							fis = null;
							fos = null;
							fileElement.addText("#RefFile@noEncode" + tempPath);
						} else {
							String mediaDirPath = ((PresentationExporter) context).getOutputDir() + File.separator + "media";
							File mediaDir = new File(mediaDirPath);
							if (!mediaDir.exists()) {
								mediaDir.mkdir();
							}
							String targetPath = mediaDirPath + File.separator + path;
							// 将用户资源 拷贝至 /ppt/media/
							DataStream src_ds = BitFlags.openStream(relativePath, "r", false);
							DataStream format_dst = BitFlags.openStream(targetPath, "rw", false);
							DocumentFileKit.copyBytesChunk(src_ds, format_dst, src_ds.length());
							src_ds.flushStream();
							format_dst.flushStream();
						}
						String mediaPath = "../media/" + path;
						// The copied file is referenced twice: by the link on audioFile/videoFile
						// and by the p14:media embed in the extLst.
						String id = layout.addNewRelationship(relationshipType, mediaPath, null);
						video.addAttribute(new QName("link", context.relationshipNs), id);
						String extension = path.substring(path.lastIndexOf('.') + 1);
						if (ColorParser.hasText(extension)) { // 添加扩展名记录
							extension = extension.toLowerCase();
							if (!context.contentTypes.getExtensions().contains(extension)) {
								context.contentTypes.addDefault(extension, objType == 5 ? "audio/unknow" : "video/unknow");
							}
						}

						Element ext = tagElement.addElement(new QName("extLst", context.presentationNs)).addElement(new QName("ext", context.presentationNs));
						ext.addAttribute("uri", "{DAA4B4D4-6D71-4841-9C94-3DE7FCFB9230}");
						Element mediaElement = ext.addElement(new QName("media", context.powerPoint2010Ns));
						mediaElement.addNamespace("p14", "http://schemas.microsoft.com/office/powerpoint/2010/main");
						mediaElement.addAttribute(new QName("embed", context.relationshipNs),
								layout.addNewRelationship("http://schemas.microsoft.com/office/2007/relationships/media", mediaPath, null));
					} catch (Exception e) {
						ObjectLayouter.log(e);
					}
				} else { // 超过容量或不存在的文件，直接写外部引用。
					relativePath = "file:///" + relativePath;
					String id = layout.addNewRelationship(relationshipType, relativePath, "External");
					video.addAttribute(new QName("link", context.relationshipNs), id);
				}
			}
		}
	}

	private String getColumnIndexString(ISolidObject graph) {
		int columnIndex = graph.getColumnNumber();
		return String.valueOf(columnIndex + 2);
	}

	/*
	 * Maps a placeholder type to its type name.
	 * @param int type placeholder type.
	 * @return String, or null for an unknown type.
	 */
	private String getPlaceholderTypeName(int type) {
		switch (type) {
		case 1:
		case 27:
			return ColorNames.placeholderTypes[0];
		case 2:
		case 28:
			return ColorNames.placeholderTypes[1];
		case 3:
			return ColorNames.placeholderTypes[2];
		case 4:
			return ColorNames.placeholderTypes[14];
		case 5:
			return ColorNames.placeholderTypes[1];
		case 6:
		case 30:
			return ColorNames.placeholderTypes[4];
		case 7:
		case 31:
			return ColorNames.placeholderTypes[5];
		case 8:
		case 32:
			return ColorNames.placeholderTypes[6];
		case 9:
		case 33:
			return ColorNames.placeholderTypes[7];
		case 10:
			return ColorNames.placeholderTypes[3];
		case 11:
			return ColorNames.placeholderTypes[14];
		case 12:
			return ColorNames.placeholderTypes[1];
		case 13:
		case 17:
			return ColorNames.placeholderTypes[0];
		case 14:
		case 18:
			return ColorNames.placeholderTypes[1];
		case 15:
			return ColorNames.placeholderTypes[2];
		case 16:
			return ColorNames.placeholderTypes[3];
		case 19:
			return ColorNames.placeholderTypes[8];
		case 20:
			return ColorNames.placeholderTypes[9];
		case 21:
			return ColorNames.placeholderTypes[10];
		case 22:
			return ColorNames.placeholderTypes[15];
		case 23:
			return ColorNames.placeholderTypes[12];
		case 24:
			return ColorNames.placeholderTypes[13];
		case 29:
			return ColorNames.placeholderTypes[15];
		}
		return null;
	}

	private void writeShapeContent(ISolidObject graph, Element tagEle, boolean isImage) {
		Namespace ns = null;
		// copyMode always uses the DrawingML namespace. Otherwise appType 29 uses the presentation
		// namespace and 27 the spreadsheet drawing one, while 28 leaves ns null.
		if (appType == 29) {
			if (copyMode) {
				ns = context.drawingMlNs;
			} else {
				ns = context.presentationNs;
			}
		} else if (appType == 27) {
			if (copyMode) {
				ns = context.drawingMlNs;
			} else {
				ns = context.spreadsheetDrawingNs;
			}
		} else if (appType == 28) {
			if (copyMode) {
				ns = context.drawingMlNs;
			}
		}
		// Relations are handed to defaults before any image or shape part is written, so
		// relationship ids are created in the part being written.
		if (appType == 27) {
			defaults.setXlsRelations(drawingContext);
		} else if (appType == 29) {
			defaults.setPptRelations(layout);
		}

		int graType = graph.getObjectType();
		if (graType == 1 || graType == 7) {
			String objName = ((ShapeObject) graph).getDisplayText();
			if (ColorParser.hasText(objName)) {
				// Types 1 and 7 bind their display text as a macro in the form "[0]!name".
				tagEle.addAttribute("macro", "[0]!" + objName);
			}
		}
		// writeNonVisualProps
		if (graType == 1 || graType == 2 || graType == 7 || isImage
				|| graType == 21 || (appType == 27 && graType == 8)
				|| (graph.isPGFreeTable() && graph.getDataByPointer() == null) || (appType == 29 && isEmptyPlaceholder(graph))
				|| (appType == 29 && isEmptyDateField(graph)) || (appType == 29 && isEmptyChartPlaceholder(graph))
				|| (appType == 29 && graType == 36)
				|| (appType == 27 && (graType == 17 || graType == 15
						|| graType == 27))
				|| (appType == 27 && graType == 35)
				|| (appType == 29 && graType == 11)
				|| (appType == 29 && graType == 13 && graph.getParent() != null
						&& graph.getPlaceHolderType() == 21)) {

			this.writeNonVisualProps(graph, tagEle, ns, isImage, false);
		}

		// Children are added in the order non-visual properties, blipFill, shape properties, then
		// txBody, which is the order the shape schema expects.
		if (isImage) {
			Element tagBlip = tagEle.addElement(new QName("blipFill", ns));
			writeBlipFill(tagBlip, graph);
		}
		this.writeShapeProperties(graph, tagEle, ns, defaults);

		boolean isConnectorShape = ObjectRenderUtil.isConnectorType(graph.getShapeType(), false);
		if ((!isImage && !isConnectorShape && graph.getDataByPointer() != null && graph.getDataByPointer().getContentType() == 7)
				|| (graType == 2) || (appType == 27 && graType == 8)) {
			int viewingkitType = -1;
			if (graph.getDataByPointer() != null && graph.getDataByPointer() instanceof MacroComponentContainer) {
				MacroComponentContainer baseMZ = (MacroComponentContainer) graph.getDataByPointer();
				if (baseMZ != null) {
					viewingkitType = baseMZ.getComponentType();
				}
			}

			// Macro components of types 5 to 8 get no txBody.
			if (viewingkitType == -1 || (viewingkitType != 6 && viewingkitType != 5 && viewingkitType != 7 && viewingkitType != 8)) {
				Element txBody = tagEle.addElement(new QName("txBody", ns));
				writeTextContent(graph, txBody, ns);
			}
			// 空的占位符，写入空的段落。
		} else if (appType == 29 && isEmptyPlaceholder(graph) && graph.getParent() != null && graph.getParent().getContainerType() == 6) {
			Element txBody = tagEle.addElement(new QName("txBody", ns));
			context.addDrawingElement(txBody, "bodyPr");
			context.addDrawingElement(txBody, "p");
			// 形状不填充文本，txBody 只写成空的方式
		} else if (appType == 29 && graType == 1 && graph.getDataByPointer() == null && !isConnectorShape
				&& !(ObjectRenderUtil.isLineShapeType(graph.getShapeType()))) {
			Element txBody = tagEle.addElement(new QName("txBody", ns));
			Element pr = context.addDrawingElement(txBody, "bodyPr");
			pr.addAttribute("rtlCol", "0");
			pr.addAttribute("anchor", "ctr");
			context.addDrawingElement(txBody, "lstStyle");
			pr = context.addDrawingElement(txBody, "p");

			pr = context.addDrawingElement(pr, "pPr");
			pr.addAttribute("algn", "ctr");
		}
	}

	protected void writeBlipFill(Element parent, ISolidObject graph) {
		Element child = context.addDrawingElement(parent, "blip");

		String rId = defaults.getImageRelationId(graph, null, null);
		// Without an image relationship the blip is left without embed, and no stretch/fillRect is
		// written.
		if (rId == null) {
			return;
		}
		child.addAttribute(new QName("embed", context.relationshipNs), rId);
		child.addAttribute("cstate", "print");

		SolidContentInterface contentInt = graph.getDataByPointer();
		if (contentInt != null && contentInt instanceof PictureObject) {
			context.getTagHelper().writeBlipEffects((PictureObject) contentInt, parent, child, defaults);
		}
		child = context.addDrawingElement(parent, "stretch");
		context.addDrawingElement(child, "fillRect");
	}
}
