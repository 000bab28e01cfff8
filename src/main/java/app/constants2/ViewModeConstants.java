/*
 * Collects several hundred named codes in a single interface: long runs of consecutive ints and
 * bytes that each restart from 0 or 1, a few power-of-two flag sets, and name strings. Every field
 * is a compile-time constant, so the compiler copies its value into each class that uses it, and a
 * change here takes effect only after those classes are rebuilt. Values repeat freely between
 * runs, so a number alone does not show which field produced it; code has to keep each run's
 * values apart by context.
 */
package app.constants2;

/**
 * A class that implements this interface can use every field by its simple name; the interface
 * declares no methods, so implementing it adds nothing else.
 */
public interface ViewModeConstants {
    /**
     * INT_100_1 to INT_122_23 count from 100 to 122 in steps of one; the same values come back
     * later in INT_100_209 to INT_122_231.
     */
    public static final int INT_100_1 = 100;
    public static final int INT_101_2 = 101;
    public static final int INT_102_3 = 102;
    public static final int INT_103_4 = 103;
    public static final int INT_104_5 = 104;
    public static final int INT_105_6 = 105;
    public static final int INT_106_7 = 106;
    public static final int INT_107_8 = 107;
    public static final int INT_108_9 = 108;
    public static final int INT_109_10 = 109;
    public static final int INT_110_11 = 110;
    public static final int INT_111_12 = 111;
    public static final int INT_112_13 = 112;
    public static final int INT_113_14 = 113;
    public static final int INT_114_15 = 114;
    public static final int INT_115_16 = 115;
    public static final int INT_116_17 = 116;
    public static final int INT_117_18 = 117;
    public static final int INT_118_19 = 118;
    public static final int INT_119_20 = 119;
    public static final int INT_120_21 = 120;
    public static final int INT_121_22 = 121;
    public static final int INT_122_23 = 122;
    /**
     * A short run from 0 to 4 follows; like the other runs here, it restarts instead of carrying
     * on from 122.
     */
    public static final int INT_0_24 = 0;
    public static final int INT_1_25 = 1;
    public static final int INT_2_26 = 2;
    public static final int INT_3_27 = 3;
    public static final int INT_4_28 = 4;
    /**
     * INT_1_29 to INT_1024_39 are the eleven powers of two from 1 to 1024, each a distinct single
     * bit, so they can be combined with OR and tested with AND; for example 4 | 64 is 68, and 68 &
     * 64 is nonzero while 68 & 8 is zero.
     */
    public static final int INT_1_29 = 1;
    public static final int INT_2_30 = 2;
    public static final int INT_4_31 = 4;
    public static final int INT_8_32 = 8;
    public static final int INT_16_33 = 16;
    public static final int INT_32_34 = 32;
    public static final int INT_64_35 = 64;
    public static final int INT_128_36 = 128;
    public static final int INT_256_37 = 256;
    public static final int INT_512_38 = 512;
    public static final int INT_1024_39 = 1024;
    /**
     * These five are not powers of two. 1023 equals 1 + 2 + ... + 512, the sum of the flags above
     * without 1024; 1022 is that sum less 1, and 1015 is it less 8, so 1015 & 8 is zero while 1015
     * & 4 is 4.
     */
    public static final int INT_999_40 = 999;
    public static final int INT_1023_41 = 1023;
    public static final int INT_1022_42 = 1022;
    public static final int INT_1015_43 = 1015;
    public static final int INT_1902_44 = 1902;
    /**
     * INT_1_45 and INT_1_46 are both 1, and INT_1_46 to INT_8_49 are 1, 2, 4 and 8, four single
     * bits whose OR is INT_15_50: 1 | 2 | 4 | 8 = 15.
     */
    public static final int INT_1_45 = 1;
    public static final int INT_1_46 = 1;
    public static final int INT_2_47 = 2;
    public static final int INT_4_48 = 4;
    public static final int INT_8_49 = 8;
    public static final int INT_15_50 = 15;
    /**
     * INT_0_51 and INT_0_52 are both 0. INT_0_52 to INT_31_83 then count 0 to 31 without gaps,
     * thirty-two values that fit in five bits, and INT_0_84 drops back to 0.
     */
    public static final int INT_0_51 = 0;
    public static final int INT_0_52 = 0;
    public static final int INT_1_53 = 1;
    public static final int INT_2_54 = 2;
    public static final int INT_3_55 = 3;
    public static final int INT_4_56 = 4;
    public static final int INT_5_57 = 5;
    public static final int INT_6_58 = 6;
    public static final int INT_7_59 = 7;
    public static final int INT_8_60 = 8;
    public static final int INT_9_61 = 9;
    public static final int INT_10_62 = 10;
    public static final int INT_11_63 = 11;
    public static final int INT_12_64 = 12;
    public static final int INT_13_65 = 13;
    public static final int INT_14_66 = 14;
    public static final int INT_15_67 = 15;
    public static final int INT_16_68 = 16;
    public static final int INT_17_69 = 17;
    public static final int INT_18_70 = 18;
    public static final int INT_19_71 = 19;
    public static final int INT_20_72 = 20;
    public static final int INT_21_73 = 21;
    public static final int INT_22_74 = 22;
    public static final int INT_23_75 = 23;
    public static final int INT_24_76 = 24;
    public static final int INT_25_77 = 25;
    public static final int INT_26_78 = 26;
    public static final int INT_27_79 = 27;
    public static final int INT_28_80 = 28;
    public static final int INT_29_81 = 29;
    public static final int INT_30_82 = 30;
    public static final int INT_31_83 = 31;
    public static final int INT_0_84 = 0;
    /**
     * viewModeTag is "ViewMode" with a capital V, while viewModeName below is "viewMode";
     * String.equals is case-sensitive, so the two never match each other.
     */
    public static final String viewModeTag = "ViewMode";
    /**
     * INT_20_86 stands alone at 20. INT_0_87 and INT_0_88 are both 0, and INT_1_89, INT_2_90 and
     * INT_5_91 skip 3 and 4.
     */
    public static final int INT_20_86 = 20;
    public static final int INT_0_87 = 0;
    public static final int INT_0_88 = 0;
    public static final int INT_1_89 = 1;
    public static final int INT_2_90 = 2;
    public static final int INT_5_91 = 5;
    /**
     * These are name strings in lowerCamel form. As compile-time constants, an equal literal
     * written elsewhere is interned to the same String object, but equals is still the comparison
     * that does not depend on where the string came from.
     */
    public static final String viewModeName = "viewMode";
    public static final String pageViewName = "pageView";
    public static final String outlineViewName = "outlineView";
    public static final String gridViewName = "gridView";
    public static final String normalViewName = "normalView";
    public static final String recordMacroName = "recordMacro";
    public static final String editAreaName = "editArea";
    /**
     * INT_0_99 to INT_5_104 run from 0 to 5.
     */
    public static final int INT_0_99 = 0;
    public static final int INT_1_100 = 1;
    public static final int INT_2_101 = 2;
    public static final int INT_3_102 = 3;
    public static final int INT_4_103 = 4;
    public static final int INT_5_104 = 5;
    /**
     * previewExitMessage ends with a space after "exit" and previewEnterMessage has none, so a
     * check against the exit text with equals has to include that trailing space.
     */
    public static final String previewEnterMessage = "preview enter";
    public static final String previewExitMessage = "preview exit ";
    /**
     * INT_1_107 onward counts from 1, not 0 like the runs above.
     */
    public static final int INT_1_107 = 1;
    public static final int INT_2_108 = 2;
    public static final int INT_3_109 = 3;
    public static final int INT_4_110 = 4;
    public static final int INT_5_111 = 5;
    public static final int INT_6_112 = 6;
    public static final int INT_7_113 = 7;
    public static final int INT_8_114 = 8;
    public static final int INT_9_115 = 9;
    public static final int INT_10_116 = 10;
    public static final int INT_11_117 = 11;
    public static final int INT_12_118 = 12;
    public static final int INT_13_119 = 13;
    public static final int INT_14_120 = 14;
    public static final int INT_15_121 = 15;
    public static final int INT_16_122 = 16;
    public static final int INT_17_123 = 17;
    public static final int INT_18_124 = 18;
    public static final int INT_19_125 = 19;
    public static final int INT_20_126 = 20;
    public static final int INT_21_127 = 21;
    public static final int INT_22_128 = 22;
    public static final int INT_23_129 = 23;
    public static final int INT_24_130 = 24;
    public static final int INT_25_131 = 25;
    public static final int INT_26_132 = 26;
    public static final int INT_27_133 = 27;
    public static final int INT_28_134 = 28;
    public static final int INT_29_135 = 29;
    public static final int INT_30_136 = 30;
    public static final int INT_31_137 = 31;
    public static final int INT_32_138 = 32;
    public static final int INT_33_139 = 33;
    public static final int INT_34_140 = 34;
    public static final int INT_35_141 = 35;
    public static final int INT_36_142 = 36;
    public static final int INT_37_143 = 37;
    public static final int INT_38_144 = 38;
    public static final int INT_39_145 = 39;
    public static final int INT_40_146 = 40;
    public static final int INT_41_147 = 41;
    public static final int INT_42_148 = 42;
    public static final int INT_43_149 = 43;
    public static final int INT_44_150 = 44;
    public static final int INT_45_151 = 45;
    public static final int INT_46_152 = 46;
    public static final int INT_47_153 = 47;
    public static final int INT_48_154 = 48;
    public static final int INT_49_155 = 49;
    public static final int INT_50_156 = 50;
    public static final int INT_51_157 = 51;
    public static final int INT_52_158 = 52;
    public static final int INT_53_159 = 53;
    public static final int INT_54_160 = 54;
    public static final int INT_55_161 = 55;
    public static final int INT_56_162 = 56;
    public static final int INT_57_163 = 57;
    public static final int INT_58_164 = 58;
    public static final int INT_59_165 = 59;
    public static final int INT_60_166 = 60;
    public static final int INT_61_167 = 61;
    public static final int INT_62_168 = 62;
    public static final int INT_63_169 = 63;
    public static final int INT_64_170 = 64;
    public static final int INT_65_171 = 65;
    public static final int INT_66_172 = 66;
    public static final int INT_67_173 = 67;
    public static final int INT_68_174 = 68;
    public static final int INT_69_175 = 69;
    public static final int INT_70_176 = 70;
    public static final int INT_71_177 = 71;
    public static final int INT_72_178 = 72;
    public static final int INT_73_179 = 73;
    public static final int INT_74_180 = 74;
    public static final int INT_75_181 = 75;
    /**
     * The count skips 76, going from INT_75_181 to INT_77_182. After INT_84_189, the values 81 to
     * 84 appear again as INT_81_190 to INT_84_193 before the run goes on to 138. A switch may not
     * hold two case labels with the same value, so, for example, INT_81_186 and INT_81_190 cannot
     * both label cases in one switch.
     */
    public static final int INT_77_182 = 77;
    public static final int INT_78_183 = 78;
    public static final int INT_79_184 = 79;
    public static final int INT_80_185 = 80;
    public static final int INT_81_186 = 81;
    public static final int INT_82_187 = 82;
    public static final int INT_83_188 = 83;
    public static final int INT_84_189 = 84;
    public static final int INT_81_190 = 81;
    public static final int INT_82_191 = 82;
    public static final int INT_83_192 = 83;
    public static final int INT_84_193 = 84;
    public static final int INT_85_194 = 85;
    public static final int INT_86_195 = 86;
    public static final int INT_87_196 = 87;
    public static final int INT_88_197 = 88;
    public static final int INT_89_198 = 89;
    public static final int INT_90_199 = 90;
    public static final int INT_91_200 = 91;
    public static final int INT_92_201 = 92;
    public static final int INT_93_202 = 93;
    public static final int INT_94_203 = 94;
    public static final int INT_95_204 = 95;
    public static final int INT_96_205 = 96;
    public static final int INT_97_206 = 97;
    public static final int INT_98_207 = 98;
    public static final int INT_99_208 = 99;
    /**
     * From INT_100_209 on, this run covers 100 to 122 again, the same values as INT_100_1 to
     * INT_122_23 at the top, so a number in that range does not say which of the two fields
     * produced it.
     */
    public static final int INT_100_209 = 100;
    public static final int INT_101_210 = 101;
    public static final int INT_102_211 = 102;
    public static final int INT_103_212 = 103;
    public static final int INT_104_213 = 104;
    public static final int INT_105_214 = 105;
    public static final int INT_106_215 = 106;
    public static final int INT_107_216 = 107;
    public static final int INT_108_217 = 108;
    public static final int INT_109_218 = 109;
    public static final int INT_110_219 = 110;
    public static final int INT_111_220 = 111;
    public static final int INT_112_221 = 112;
    public static final int INT_113_222 = 113;
    public static final int INT_114_223 = 114;
    public static final int INT_115_224 = 115;
    public static final int INT_116_225 = 116;
    public static final int INT_117_226 = 117;
    public static final int INT_118_227 = 118;
    public static final int INT_119_228 = 119;
    public static final int INT_120_229 = 120;
    public static final int INT_121_230 = 121;
    public static final int INT_122_231 = 122;
    public static final int INT_123_232 = 123;
    public static final int INT_124_233 = 124;
    public static final int INT_125_234 = 125;
    public static final int INT_126_235 = 126;
    public static final int INT_127_236 = 127;
    public static final int INT_128_237 = 128;
    public static final int INT_129_238 = 129;
    public static final int INT_130_239 = 130;
    public static final int INT_131_240 = 131;
    public static final int INT_132_241 = 132;
    public static final int INT_133_242 = 133;
    public static final int INT_134_243 = 134;
    public static final int INT_135_244 = 135;
    public static final int INT_136_245 = 136;
    public static final int INT_137_246 = 137;
    public static final int INT_138_247 = 138;
    /**
     * INT_0_248 to INT_7_255 count 0 to 7. Then INT_5_256 goes back to 5 and continues, so 5, 6
     * and 7 are each held by two fields.
     */
    public static final int INT_0_248 = 0;
    public static final int INT_1_249 = 1;
    public static final int INT_2_250 = 2;
    public static final int INT_3_251 = 3;
    public static final int INT_4_252 = 4;
    public static final int INT_5_253 = 5;
    public static final int INT_6_254 = 6;
    public static final int INT_7_255 = 7;
    public static final int INT_5_256 = 5;
    public static final int INT_6_257 = 6;
    public static final int INT_7_258 = 7;
    public static final int INT_8_259 = 8;
    public static final int INT_9_260 = 9;
    public static final int INT_10_261 = 10;
    public static final int INT_11_262 = 11;
    /**
     * 12 and, further down, 26 each appear in two consecutive fields (INT_12_263 and INT_12_264,
     * INT_26_278 and INT_26_279), and the run ends at 52.
     */
    public static final int INT_12_263 = 12;
    public static final int INT_12_264 = 12;
    public static final int INT_13_265 = 13;
    public static final int INT_14_266 = 14;
    public static final int INT_15_267 = 15;
    public static final int INT_16_268 = 16;
    public static final int INT_17_269 = 17;
    public static final int INT_18_270 = 18;
    public static final int INT_19_271 = 19;
    public static final int INT_20_272 = 20;
    public static final int INT_21_273 = 21;
    public static final int INT_22_274 = 22;
    public static final int INT_23_275 = 23;
    public static final int INT_24_276 = 24;
    public static final int INT_25_277 = 25;
    public static final int INT_26_278 = 26;
    public static final int INT_26_279 = 26;
    public static final int INT_27_280 = 27;
    public static final int INT_28_281 = 28;
    public static final int INT_29_282 = 29;
    public static final int INT_30_283 = 30;
    public static final int INT_31_284 = 31;
    public static final int INT_32_285 = 32;
    public static final int INT_33_286 = 33;
    public static final int INT_34_287 = 34;
    public static final int INT_35_288 = 35;
    public static final int INT_36_289 = 36;
    public static final int INT_37_290 = 37;
    public static final int INT_38_291 = 38;
    public static final int INT_39_292 = 39;
    public static final int INT_40_293 = 40;
    public static final int INT_41_294 = 41;
    public static final int INT_42_295 = 42;
    public static final int INT_43_296 = 43;
    public static final int INT_44_297 = 44;
    public static final int INT_45_298 = 45;
    public static final int INT_46_299 = 46;
    public static final int INT_47_300 = 47;
    public static final int INT_48_301 = 48;
    public static final int INT_49_302 = 49;
    public static final int INT_50_303 = 50;
    public static final int INT_51_304 = 51;
    public static final int INT_52_305 = 52;
    /**
     * INT_0_306 to INT_3_309 form a run of four, 0 to 3.
     */
    public static final int INT_0_306 = 0;
    public static final int INT_1_307 = 1;
    public static final int INT_2_308 = 2;
    public static final int INT_3_309 = 3;
    /**
     * INT_0_310 to INT_59_370 count 0 to 59 with 46 held twice, by INT_46_356 and INT_46_357, so
     * the run has sixty-one fields for sixty values.
     */
    public static final int INT_0_310 = 0;
    public static final int INT_1_311 = 1;
    public static final int INT_2_312 = 2;
    public static final int INT_3_313 = 3;
    public static final int INT_4_314 = 4;
    public static final int INT_5_315 = 5;
    public static final int INT_6_316 = 6;
    public static final int INT_7_317 = 7;
    public static final int INT_8_318 = 8;
    public static final int INT_9_319 = 9;
    public static final int INT_10_320 = 10;
    public static final int INT_11_321 = 11;
    public static final int INT_12_322 = 12;
    public static final int INT_13_323 = 13;
    public static final int INT_14_324 = 14;
    public static final int INT_15_325 = 15;
    public static final int INT_16_326 = 16;
    public static final int INT_17_327 = 17;
    public static final int INT_18_328 = 18;
    public static final int INT_19_329 = 19;
    public static final int INT_20_330 = 20;
    public static final int INT_21_331 = 21;
    public static final int INT_22_332 = 22;
    public static final int INT_23_333 = 23;
    public static final int INT_24_334 = 24;
    public static final int INT_25_335 = 25;
    public static final int INT_26_336 = 26;
    public static final int INT_27_337 = 27;
    public static final int INT_28_338 = 28;
    public static final int INT_29_339 = 29;
    public static final int INT_30_340 = 30;
    public static final int INT_31_341 = 31;
    public static final int INT_32_342 = 32;
    public static final int INT_33_343 = 33;
    public static final int INT_34_344 = 34;
    public static final int INT_35_345 = 35;
    public static final int INT_36_346 = 36;
    public static final int INT_37_347 = 37;
    public static final int INT_38_348 = 38;
    public static final int INT_39_349 = 39;
    public static final int INT_40_350 = 40;
    public static final int INT_41_351 = 41;
    public static final int INT_42_352 = 42;
    public static final int INT_43_353 = 43;
    public static final int INT_44_354 = 44;
    public static final int INT_45_355 = 45;
    public static final int INT_46_356 = 46;
    public static final int INT_46_357 = 46;
    public static final int INT_47_358 = 47;
    public static final int INT_48_359 = 48;
    public static final int INT_49_360 = 49;
    public static final int INT_50_361 = 50;
    public static final int INT_51_362 = 51;
    public static final int INT_52_363 = 52;
    public static final int INT_53_364 = 53;
    public static final int INT_54_365 = 54;
    public static final int INT_55_366 = 55;
    public static final int INT_56_367 = 56;
    public static final int INT_57_368 = 57;
    public static final int INT_58_369 = 58;
    public static final int INT_59_370 = 59;
    /**
     * INT_0_371 to INT_33_404 count 0 to 33 with no gaps or repeats; INT_0_405 to INT_2_407 then
     * start another run of three.
     */
    public static final int INT_0_371 = 0;
    public static final int INT_1_372 = 1;
    public static final int INT_2_373 = 2;
    public static final int INT_3_374 = 3;
    public static final int INT_4_375 = 4;
    public static final int INT_5_376 = 5;
    public static final int INT_6_377 = 6;
    public static final int INT_7_378 = 7;
    public static final int INT_8_379 = 8;
    public static final int INT_9_380 = 9;
    public static final int INT_10_381 = 10;
    public static final int INT_11_382 = 11;
    public static final int INT_12_383 = 12;
    public static final int INT_13_384 = 13;
    public static final int INT_14_385 = 14;
    public static final int INT_15_386 = 15;
    public static final int INT_16_387 = 16;
    public static final int INT_17_388 = 17;
    public static final int INT_18_389 = 18;
    public static final int INT_19_390 = 19;
    public static final int INT_20_391 = 20;
    public static final int INT_21_392 = 21;
    public static final int INT_22_393 = 22;
    public static final int INT_23_394 = 23;
    public static final int INT_24_395 = 24;
    public static final int INT_25_396 = 25;
    public static final int INT_26_397 = 26;
    public static final int INT_27_398 = 27;
    public static final int INT_28_399 = 28;
    public static final int INT_29_400 = 29;
    public static final int INT_30_401 = 30;
    public static final int INT_31_402 = 31;
    public static final int INT_32_403 = 32;
    public static final int INT_33_404 = 33;
    public static final int INT_0_405 = 0;
    public static final int INT_1_406 = 1;
    public static final int INT_2_407 = 2;
    /**
     * Every byte value here lies within a byte's range of -128 to 127. A literal above 127
     * assigned to a byte field fails to compile without a cast, so raising one of these past 127
     * means changing its type. When read as an int, these values widen with their sign kept, so
     * BYTE_NEG1_485 becomes -1, not 255.
     */
    public static final byte BYTE_0_408 = 0;
    public static final byte BYTE_1_409 = 1;
    public static final byte BYTE_2_410 = 2;
    public static final byte BYTE_3_411 = 3;
    public static final byte BYTE_4_412 = 4;
    public static final byte BYTE_5_413 = 5;
    public static final byte BYTE_6_414 = 6;
    public static final byte BYTE_7_415 = 7;
    public static final byte BYTE_8_416 = 8;
    public static final byte BYTE_9_417 = 9;
    public static final byte BYTE_10_418 = 10;
    public static final byte BYTE_11_419 = 11;
    public static final byte BYTE_12_420 = 12;
    public static final byte BYTE_13_421 = 13;
    public static final byte BYTE_14_422 = 14;
    public static final byte BYTE_15_423 = 15;
    public static final byte BYTE_16_424 = 16;
    public static final byte BYTE_17_425 = 17;
    /**
     * This byte run skips 18 and 19, going from BYTE_17_425 to BYTE_20_426, and lists BYTE_35_440
     * before BYTE_34_441; declaration order does not affect any value, as each is a literal.
     */
    public static final byte BYTE_20_426 = 20;
    public static final byte BYTE_21_427 = 21;
    public static final byte BYTE_22_428 = 22;
    public static final byte BYTE_23_429 = 23;
    public static final byte BYTE_24_430 = 24;
    public static final byte BYTE_25_431 = 25;
    public static final byte BYTE_26_432 = 26;
    public static final byte BYTE_27_433 = 27;
    public static final byte BYTE_28_434 = 28;
    public static final byte BYTE_29_435 = 29;
    public static final byte BYTE_30_436 = 30;
    public static final byte BYTE_31_437 = 31;
    public static final byte BYTE_32_438 = 32;
    public static final byte BYTE_33_439 = 33;
    public static final byte BYTE_35_440 = 35;
    public static final byte BYTE_34_441 = 34;
    public static final byte BYTE_36_442 = 36;
    public static final byte BYTE_37_443 = 37;
    public static final byte BYTE_38_444 = 38;
    public static final byte BYTE_39_445 = 39;
    public static final byte BYTE_40_446 = 40;
    public static final byte BYTE_41_447 = 41;
    public static final byte BYTE_42_448 = 42;
    public static final byte BYTE_43_449 = 43;
    public static final byte BYTE_44_450 = 44;
    public static final byte BYTE_45_451 = 45;
    public static final byte BYTE_46_452 = 46;
    public static final byte BYTE_47_453 = 47;
    public static final byte BYTE_48_454 = 48;
    public static final byte BYTE_49_455 = 49;
    public static final byte BYTE_50_456 = 50;
    public static final byte BYTE_51_457 = 51;
    public static final byte BYTE_52_458 = 52;
    public static final byte BYTE_53_459 = 53;
    public static final byte BYTE_54_460 = 54;
    public static final byte BYTE_55_461 = 55;
    public static final byte BYTE_56_462 = 56;
    public static final byte BYTE_57_463 = 57;
    public static final byte BYTE_58_464 = 58;
    public static final byte BYTE_59_465 = 59;
    public static final byte BYTE_60_466 = 60;
    public static final byte BYTE_61_467 = 61;
    public static final byte BYTE_62_468 = 62;
    public static final byte BYTE_63_469 = 63;
    public static final byte BYTE_64_470 = 64;
    public static final byte BYTE_65_471 = 65;
    public static final byte BYTE_66_472 = 66;
    public static final byte BYTE_67_473 = 67;
    public static final byte BYTE_68_474 = 68;
    public static final byte BYTE_69_475 = 69;
    public static final byte BYTE_70_476 = 70;
    public static final byte BYTE_71_477 = 71;
    public static final byte BYTE_72_478 = 72;
    public static final byte BYTE_73_479 = 73;
    public static final byte BYTE_74_480 = 74;
    public static final byte BYTE_75_481 = 75;
    public static final byte BYTE_76_482 = 76;
    public static final byte BYTE_77_483 = 77;
    public static final byte BYTE_78_484 = 78;
    /**
     * BYTE_NEG1_485 and INT_NEG1_486 are both -1, one a byte and one an int; they compare equal
     * with == because the byte widens to int first.
     */
    public static final byte BYTE_NEG1_485 = -1;
    public static final int INT_NEG1_486 = -1;
    /**
     * INT_0_487 to INT_105_596 count upward from 0. In the middle, BYTE_72_559 and BYTE_73_560
     * hold 72 and 73 as bytes; both still work where an int is expected, because byte widens to
     * int.
     */
    public static final int INT_0_487 = 0;
    public static final int INT_1_488 = 1;
    public static final int INT_2_489 = 2;
    public static final int INT_3_490 = 3;
    public static final int INT_4_491 = 4;
    public static final int INT_5_492 = 5;
    public static final int INT_6_493 = 6;
    public static final int INT_7_494 = 7;
    public static final int INT_8_495 = 8;
    public static final int INT_9_496 = 9;
    public static final int INT_10_497 = 10;
    public static final int INT_11_498 = 11;
    public static final int INT_12_499 = 12;
    public static final int INT_13_500 = 13;
    public static final int INT_14_501 = 14;
    public static final int INT_15_502 = 15;
    public static final int INT_16_503 = 16;
    public static final int INT_17_504 = 17;
    public static final int INT_18_505 = 18;
    public static final int INT_19_506 = 19;
    public static final int INT_20_507 = 20;
    public static final int INT_21_508 = 21;
    public static final int INT_22_509 = 22;
    public static final int INT_23_510 = 23;
    public static final int INT_24_511 = 24;
    public static final int INT_25_512 = 25;
    public static final int INT_26_513 = 26;
    public static final int INT_27_514 = 27;
    public static final int INT_28_515 = 28;
    public static final int INT_29_516 = 29;
    public static final int INT_30_517 = 30;
    public static final int INT_31_518 = 31;
    public static final int INT_32_519 = 32;
    public static final int INT_33_520 = 33;
    public static final int INT_34_521 = 34;
    public static final int INT_35_522 = 35;
    public static final int INT_36_523 = 36;
    public static final int INT_37_524 = 37;
    public static final int INT_38_525 = 38;
    public static final int INT_39_526 = 39;
    public static final int INT_40_527 = 40;
    public static final int INT_41_528 = 41;
    public static final int INT_42_529 = 42;
    public static final int INT_43_530 = 43;
    public static final int INT_44_531 = 44;
    public static final int INT_45_532 = 45;
    public static final int INT_46_533 = 46;
    public static final int INT_47_534 = 47;
    public static final int INT_48_535 = 48;
    public static final int INT_49_536 = 49;
    public static final int INT_50_537 = 50;
    public static final int INT_51_538 = 51;
    public static final int INT_52_539 = 52;
    public static final int INT_53_540 = 53;
    public static final int INT_54_541 = 54;
    public static final int INT_55_542 = 55;
    public static final int INT_56_543 = 56;
    public static final int INT_57_544 = 57;
    public static final int INT_58_545 = 58;
    public static final int INT_59_546 = 59;
    public static final int INT_60_547 = 60;
    public static final int INT_61_548 = 61;
    public static final int INT_62_549 = 62;
    public static final int INT_63_550 = 63;
    public static final int INT_64_551 = 64;
    public static final int INT_65_552 = 65;
    public static final int INT_66_553 = 66;
    public static final int INT_67_554 = 67;
    public static final int INT_68_555 = 68;
    public static final int INT_69_556 = 69;
    public static final int INT_70_557 = 70;
    public static final int INT_71_558 = 71;
    public static final byte BYTE_72_559 = 72;
    public static final byte BYTE_73_560 = 73;
    public static final int INT_74_561 = 74;
    public static final int INT_75_562 = 75;
    public static final int INT_76_563 = 76;
    public static final int INT_77_564 = 77;
    public static final int INT_78_565 = 78;
    public static final int INT_79_566 = 79;
    public static final int INT_80_567 = 80;
    public static final int INT_81_568 = 81;
    public static final int INT_82_569 = 82;
    public static final int INT_83_570 = 83;
    public static final int INT_84_571 = 84;
    public static final int INT_85_572 = 85;
    public static final int INT_86_573 = 86;
    public static final int INT_87_574 = 87;
    public static final int INT_88_575 = 88;
    public static final int INT_89_576 = 89;
    public static final int INT_90_577 = 90;
    public static final int INT_91_578 = 91;
    public static final int INT_92_579 = 92;
    public static final int INT_93_580 = 93;
    public static final int INT_94_581 = 94;
    public static final int INT_95_582 = 95;
    public static final int INT_96_583 = 96;
    public static final int INT_97_584 = 97;
    public static final int INT_98_585 = 98;
    public static final int INT_99_586 = 99;
    public static final int INT_100_587 = 100;
    public static final int INT_101_588 = 101;
    /**
     * The count breaks here: INT_1006_589 to INT_1009_592 hold 1006 to 1009, then INT_102_593
     * resumes from 102 and ends at 105.
     */
    public static final int INT_1006_589 = 1006;
    public static final int INT_1007_590 = 1007;
    public static final int INT_1008_591 = 1008;
    public static final int INT_1009_592 = 1009;
    public static final int INT_102_593 = 102;
    public static final int INT_103_594 = 103;
    public static final int INT_104_595 = 104;
    public static final int INT_105_596 = 105;
    /**
     * BYTE_0_597 to BYTE_6_603 hold 0 to 6, and the group starting at BYTE_0_612 later holds 0 to
     * 15.
     */
    public static final byte BYTE_0_597 = 0;
    public static final byte BYTE_1_598 = 1;
    public static final byte BYTE_2_599 = 2;
    public static final byte BYTE_3_600 = 3;
    public static final byte BYTE_4_601 = 4;
    public static final byte BYTE_5_602 = 5;
    public static final byte BYTE_6_603 = 6;
    /**
     * Two pairs of 0 and 1 come first, then four falling values: 100, 80, 50 and 40.
     */
    public static final int INT_0_604 = 0;
    public static final int INT_1_605 = 1;
    public static final int INT_0_606 = 0;
    public static final int INT_1_607 = 1;
    public static final int INT_100_608 = 100;
    public static final int INT_80_609 = 80;
    public static final int INT_50_610 = 50;
    public static final int INT_40_611 = 40;
    public static final byte BYTE_0_612 = 0;
    public static final byte BYTE_1_613 = 1;
    public static final byte BYTE_2_614 = 2;
    public static final byte BYTE_3_615 = 3;
    public static final byte BYTE_4_616 = 4;
    public static final byte BYTE_5_617 = 5;
    public static final byte BYTE_6_618 = 6;
    public static final byte BYTE_7_619 = 7;
    public static final byte BYTE_8_620 = 8;
    public static final byte BYTE_9_621 = 9;
    public static final byte BYTE_10_622 = 10;
    public static final byte BYTE_11_623 = 11;
    public static final byte BYTE_12_624 = 12;
    public static final byte BYTE_13_625 = 13;
    public static final byte BYTE_14_626 = 14;
    public static final byte BYTE_15_627 = 15;
    /**
     * BYTE_1_628 to BYTE_7_634 count 1 to 7 with no 0, while BYTE_0_635 to BYTE_5_640 start from 0
     * again and stop at 5.
     */
    public static final byte BYTE_1_628 = 1;
    public static final byte BYTE_2_629 = 2;
    public static final byte BYTE_3_630 = 3;
    public static final byte BYTE_4_631 = 4;
    public static final byte BYTE_5_632 = 5;
    public static final byte BYTE_6_633 = 6;
    public static final byte BYTE_7_634 = 7;
    public static final byte BYTE_0_635 = 0;
    public static final byte BYTE_1_636 = 1;
    public static final byte BYTE_2_637 = 2;
    public static final byte BYTE_3_638 = 3;
    public static final byte BYTE_4_639 = 4;
    public static final byte BYTE_5_640 = 5;
    /**
     * Five more lowerCamel names. No two of the sixteen strings in this interface are equal, so
     * each can be told apart from every other with equals.
     */
    public static final String mouseHandlerName = "mouseHandler";
    public static final String mouseCursorName = "mouseCursor";
    public static final String popupMenuName = "popupMenu";
    public static final String autoShapeMouseName = "autoShapeMouse";
    public static final String freeTableMouseName = "freeTableMouse";
    /**
     * INT_0_646 to INT_7_653 count 0 to 7, then INT_NEG5_654 is -5 and INT_1_655 is 1, breaking
     * the order.
     */
    public static final int INT_0_646 = 0;
    public static final int INT_1_647 = 1;
    public static final int INT_2_648 = 2;
    public static final int INT_3_649 = 3;
    public static final int INT_4_650 = 4;
    public static final int INT_5_651 = 5;
    public static final int INT_6_652 = 6;
    public static final int INT_7_653 = 7;
    public static final int INT_NEG5_654 = -5;
    public static final int INT_1_655 = 1;
    /**
     * INT_0_656 and INT_0_657 are both 0. INT_0_657 to INT_8_665 run 0 to 8, and INT_0_666 to
     * INT_2_668 start over from 0.
     */
    public static final int INT_0_656 = 0;
    public static final int INT_0_657 = 0;
    public static final int INT_1_658 = 1;
    public static final int INT_2_659 = 2;
    public static final int INT_3_660 = 3;
    public static final int INT_4_661 = 4;
    public static final int INT_5_662 = 5;
    public static final int INT_6_663 = 6;
    public static final int INT_7_664 = 7;
    public static final int INT_8_665 = 8;
    public static final int INT_0_666 = 0;
    public static final int INT_1_667 = 1;
    public static final int INT_2_668 = 2;
    /**
     * SHORT_31680_669 is a short, whose range ends at 32767, so 31680 fits with 1087 to spare.
     * Arithmetic on it is done in int, so SHORT_31680_669 + 2000 gives 33680, while
     * (short)(SHORT_31680_669 + 2000) wraps to -31856.
     */
    public static final short SHORT_31680_669 = 31680;
    /**
     * INT_1000_670 and INT_1001_671 are a consecutive pair, 1000 and 1001.
     */
    public static final int INT_1000_670 = 1000;
    public static final int INT_1001_671 = 1001;
    /**
     * These three names are all lowercase single words, and as with the other strings, matching
     * them with equals is case-sensitive.
     */
    public static final String rightDirectionName = "right";
    public static final String errorName = "error";
    public static final String threeName = "three";
    /**
     * 0 and 1 are followed by -2 and -1; a check such as value >= 0 separates these two negatives
     * from the non-negative values in this group.
     */
    public static final int INT_0_675 = 0;
    public static final int INT_1_676 = 1;
    public static final int INT_NEG2_677 = -2;
    public static final int INT_NEG1_678 = -1;
    /**
     * INT_0_679 to INT_10_689 count 0 to 10. INT_20_690, INT_40_691 and INT_60_692 then step by
     * 20, and INT_10_693 to INT_14_697 go back to 10 through 14, so 10 is held twice.
     */
    public static final int INT_0_679 = 0;
    public static final int INT_1_680 = 1;
    public static final int INT_2_681 = 2;
    public static final int INT_3_682 = 3;
    public static final int INT_4_683 = 4;
    public static final int INT_5_684 = 5;
    public static final int INT_6_685 = 6;
    public static final int INT_7_686 = 7;
    public static final int INT_8_687 = 8;
    public static final int INT_9_688 = 9;
    public static final int INT_10_689 = 10;
    public static final int INT_20_690 = 20;
    public static final int INT_40_691 = 40;
    public static final int INT_60_692 = 60;
    public static final int INT_10_693 = 10;
    public static final int INT_11_694 = 11;
    public static final int INT_12_695 = 12;
    public static final int INT_13_696 = 13;
    public static final int INT_14_697 = 14;
    /**
     * The last fields are -3 and -2, followed by 5, 6, 7, 12, 13 and 15, with gaps at 8 to 11 and
     * at 14.
     */
    public static final int INT_NEG3_698 = -3;
    public static final int INT_NEG2_699 = -2;
    public static final int INT_5_700 = 5;
    public static final int INT_6_701 = 6;
    public static final int INT_7_702 = 7;
    public static final int INT_12_703 = 12;
    public static final int INT_13_704 = 13;
    public static final int INT_15_705 = 15;
}
