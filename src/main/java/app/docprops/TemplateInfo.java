package app.docprops;

/**
 * 模板项：模板列表中的一个模板（名称、文件路径、类型等）。
 * <p>
 * The template panels build one for each template file they find, with the name shown under its
 * thumbnail and the type that picks the thumbnail's size (-1 when the panel's own type applies).
 */
public class TemplateInfo {
    private final String name;
    private final String description;
    private final String path;
    /** The path of the template's preview image; empty when the image is read from the file. */
    private final String previewPath;
    /** The two further texts of a template; empty for a template file on disk. */
    private final String[] details;
    private final boolean local;
    private final int type;
    private final boolean official;

    /**
     * @param name the name shown for the template
     * @param description the description of the template
     * @param path the path of the template file
     * @param previewPath the path of the preview image, empty when the template file holds it
     * @param detail1 further text of the template
     * @param detail2 further text of the template
     * @param local whether the template is a file at hand, whose thumbnail can be read from it
     * @param type the template's type, -1 when not known
     * @param official whether it is an official-document (公文) template
     */
    public TemplateInfo(String name, String description, String path, String previewPath, String detail1,
            String detail2, boolean local, int type, boolean official) {
        this.name = name;
        this.description = description;
        this.path = path;
        this.previewPath = previewPath;
        this.details = new String[] {detail1, detail2};
        this.local = local;
        this.type = type;
        this.official = official;
    }

    public String getName() {
        return name;
    }

    /** The path of the template file. */
    public String getPath() {
        return path;
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public int getType() {
        return type;
    }

    /** True when the template is a file at hand, so its thumbnail can be loaded from it. */
    public boolean isEnabled() {
        return local;
    }
}
