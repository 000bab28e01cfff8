package svg.render;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Answers the SAX reader's entity lookups for SvgRenderer. External DTDs and entities are never
 * fetched: each lookup gets an empty source, so an SVG file that names the W3C DTD is read offline.
 */
public class SvgEntityResolver implements EntityResolver {
	private final SvgRenderer renderer;

	public SvgEntityResolver(SvgRenderer renderer) {
		this.renderer = renderer;
	}

	/**
	 * 返回空的输入源，不加载外部实体。
	 */
	public InputSource resolveEntity(String publicId, String systemId) {
		InputSource source = new InputSource(new StringReader(""));
		source.setPublicId(publicId);
		source.setSystemId(systemId);
		return source;
	}

	public SvgRenderer getRenderer() {
		return renderer;
	}
}
