/*
 * Integer codes grouped by prefix into kind, mode, scheme and side families, where values are
 * distinct only within parts of a family, so code that compares them must not assume every name
 * has its own number.
 */
package texture.constants;

public interface TextureConstants {
	public static final int TEXTURE_KIND_0 = 0;
	public static final int TEXTURE_KIND_1 = 1;
	public static final int TEXTURE_KIND_2 = 2;
	/**
	 * Kind numbering restarts at 0 here, so KIND_3 to KIND_5 equal KIND_0 to KIND_2, and a switch
	 * cannot list both as separate cases.
	 */
	public static final int TEXTURE_KIND_3 = 0;
	public static final int TEXTURE_KIND_4 = 1;
	public static final int TEXTURE_KIND_5 = 2;
	public static final int TEXTURE_KIND_6 = 3;
	public static final int TEXTURE_KIND_7 = 4;
	public static final int TEXTURE_KIND_8 = 5;
	public static final int TEXTURE_KIND_9 = 6;
	public static final int TEXTURE_KIND_10 = 7;
	public static final int TEXTURE_KIND_11 = 8;
	public static final int TEXTURE_KIND_12 = 9;
	public static final int TEXTURE_KIND_13 = 10;

	/**
	 * This shares the value 10 with KIND_13.
	 */
	public static final int TEXTURE_KIND_14 = 10;

	public static final int TEXTURE_KIND_15 = 11;
	public static final int TEXTURE_KIND_16 = 12;

	public static final int TEXTURE_MODE_0 = 0;
	public static final int TEXTURE_MODE_1 = 1;
	public static final int TEXTURE_MODE_2 = 2;
	public static final int TEXTURE_MODE_3 = 3;
	public static final int TEXTURE_MODE_4 = 4;
	public static final int TEXTURE_MODE_5 = 5;
	public static final int TEXTURE_MODE_6 = 6;

	public static final int TEXTURE_SCHEME_0 = 0;
	public static final int TEXTURE_SCHEME_1 = 1;
	public static final int TEXTURE_SCHEME_2 = 2;
	public static final int TEXTURE_SCHEME_3 = 3;
	public static final int TEXTURE_SCHEME_4 = 4;
	public static final int TEXTURE_SCHEME_5 = 5;
	/**
	 * This equals SCHEME_5, so a comparison on the scheme value cannot tell the two apart.
	 */
	public static final int TEXTURE_SCHEME_6 = 5;

	public static final int TEXTURE_SIDE_0 = 0;
	public static final int TEXTURE_SIDE_1 = 1;
	public static final int TEXTURE_SIDE_2 = 2;
	public static final int TEXTURE_SIDE_3 = 3;
}
