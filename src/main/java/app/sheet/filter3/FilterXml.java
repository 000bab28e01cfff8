/*
 * Translates spreadsheet autofilter conditions between the children of an OOXML filterColumn
 * element and the program's own filter slots and numeric codes. readFilter reads one child element
 * into the caller's Object array fi and a type code in ft[index]. writeFilterColumn goes the other
 * way: it picks one child element to emit from the type code in fi[ft], the ff code and a
 * FilterCondition. The private helpers keep the two directions in step. operatorCode and the
 * wildcard stripping turn operators and asterisks into comparison codes, which applyWildcard and
 * addOperatorAttribute turn back. The two dynamic-filter tables invert the name-to-code table in
 * readFilter.
 */
package app.sheet.filter3;

import app.range.model.FilterCondition;
import app.numfmt.NumberParser;
import app.office.ooxml.ColorNames;
import app.render.ConditionalFormatColors;

import java.util.List;
import java.util.Vector;

import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

/**
 * Has only static methods and no fields, so calls share nothing beyond the arrays, elements and
 * conditions passed in.
 */
public class FilterXml {

    /**
     * Reads the child fc and stores what it finds in fi, at indices up to 19, and, where ft is
     * non-null, a type code in ft[index]. The en argument steers the reading. A positive en keeps
     * a filter value raw in fi[4]. An en of 1 parses the top10 val as an int. A negative en turns
     * on wildcard detection for customFilters and the relative-date table for dynamicFilter. A
     * null fc leaves everything untouched.
     */
    public static void readFilter(Element fc, Object[] fi, int[] ft, int index, int en) {
        if (fc == null) {
            return;
        }
        fc.getName();
        String name = fc.getName();
        if (name.equalsIgnoreCase("filters")) {
            // The blank attribute sets fi[3] to 1. When ft is given, the column is typed 10 with
            // fi[11] set and an empty value list, and a positive en then replaces that list with a
            // one-slot array.
            if (fc.attribute("blank") != null) {
                fi[3] = 1;
                if (ft != null) {
                    ft[index] = 10;
                    fi[11] = true;
                    fi[12] = new String[0];
                }
                if (en > 0) {
                    fi[12] = new String[1];
                }
            }
            // Children are visited in document order, and dateGroupItem and filter children are
            // gathered into separate lists, so one filters element may mix both kinds.
            List<Element> filter = fc.elements();
            int s = filter.size();
            if (filter != null && s > 0) {
                fi[3] = 1;
                Vector<int[]> fv = null;
                Vector<String> vector = null;

                for (int i = 0; i < s; i++) {
                    Element fe = filter.get(i);
                    if (fe != null) {
                        String fename = fe.getName();

                        if ("dateGroupItem".equalsIgnoreCase(fename)) {
                            if (fv == null) {
                                fv = new Vector<int[]>();
                            }
                            String tg = fe.attributeValue("dateTimeGrouping");

                            // The array length follows the grouping depth: year gives {year},
                            // month gives {year, month}, and so on up to six fields for second. A
                            // grouping outside these six adds nothing. A missing or non-numeric
                            // field makes Integer.parseInt throw NumberFormatException, which is
                            // not caught here.
                            if ("year".equals(tg)) {
                                fv.add(new int[]{Integer.parseInt(fe.attributeValue("year"))});
                            } else if ("month".equals(tg)) {
                                fv.add(new int[]{Integer.parseInt(fe.attributeValue("year")), Integer.parseInt(fe.attributeValue("month"))});
                            } else if ("day".equals(tg)) {
                                fv.add(new int[]{Integer.parseInt(fe.attributeValue("year")), Integer.parseInt(fe.attributeValue("month")), Integer.parseInt(fe.attributeValue("day"))});
                            } else if ("hour".equals(tg)) {
                                fv.add(new int[]{Integer.parseInt(fe.attributeValue("year")), Integer.parseInt(fe.attributeValue("month")), Integer.parseInt(fe.attributeValue("day")), Integer.parseInt(fe.attributeValue("hour"))});
                            } else if ("minute".equals(tg)) {
                                fv.add(new int[]{Integer.parseInt(fe.attributeValue("year")), Integer.parseInt(fe.attributeValue("month")), Integer.parseInt(fe.attributeValue("day")), Integer.parseInt(fe.attributeValue("hour")), Integer.parseInt(fe.attributeValue("minute"))});
                            } else if ("second".equals(tg)) {
                                fv.add(new int[]{Integer.parseInt(fe.attributeValue("year")), Integer.parseInt(fe.attributeValue("month")), Integer.parseInt(fe.attributeValue("day")), Integer.parseInt(fe.attributeValue("hour")), Integer.parseInt(fe.attributeValue("minute")), Integer.parseInt(fe.attributeValue("second"))});
                            }
                        } else if ("filter".equalsIgnoreCase(fename)) {
                            // With a positive en, each filter overwrites fi[4], so only the last
                            // val remains and it keeps its _x000a_ escapes. Otherwise every val is
                            // collected with that escape turned back into a newline.
                            if (en > 0) {
                                fi[4] = fe.attributeValue("val");
                            } else {
                                if (vector == null) {
                                    vector = new Vector<String>();
                                }
                                vector.add(fe.attributeValue("val").replaceAll("_x000a_", "\n"));
                            }
                        }
                    }
                }

                // fi[12] always receives the full list. One or two values are also stored as a
                // plain comparison: code 4, fi[3] set to 1 and the first value in fi[4], plus
                // fi[6] set to 1 and the second value in fi[7] when there are two. For example,
                // {"a","b"} gives ft[index]=4, fi[4]="a" and fi[7]="b". Three or more values keep
                // code 10.
                if (vector != null) {
                    int vs = vector.size();
                    ft[index] = 10;
                    String[] sa = new String[vs];
                    fi[12] = vector.toArray(sa);
                    if (vs <= 2) {
                        ft[index] = 4;
                        fi[5] = true;
                        fi[3] = 1;
                        fi[4] = sa[0];
                        if (vs == 2) {
                            fi[6] = 1;
                            fi[7] = sa[1];
                        }
                    }
                }
                // Date groups set code 10 again, even after the one-or-two value case chose 4, and
                // their arrays go to fi[13].
                if (fv != null) {
                    ft[index] = 10;
                    fi[13] = fv.toArray(new int[fv.size()][]);
                }
            }
        } else if (name.equalsIgnoreCase("top10")) {
            // With en equal to 1, the count is parsed into fi[1] and fi[4] is cleared. Otherwise
            // fi[4] keeps the val text as it stands.
            if (en == 1) {
                fi[1] = Integer.parseInt(fc.attributeValue("val"));
                fi[4] = "";
            } else {
                fi[4] = fc.attributeValue("val");
            }
            fi[7] = "";
            // top is true when the top attribute is absent. The four combinations of top and
            // percent give codes 5, 2, 6 and 3, and writeFilterColumn turns each of these four
            // codes back into a top10 element.
            boolean per = fc.attribute("percent") != null;
            boolean top = fc.attribute("top") == null;
            fi[0] = top;
            fi[2] = per;
            if (ft != null) {
                if (top && !per) {
                    ft[index] = 5;
                } else if (!top && !per) {
                    ft[index] = 2;
                } else if (top && per) {
                    ft[index] = 6;
                } else if (!top && per) {
                    ft[index] = 3;
                }
            }
        } else if (name.equalsIgnoreCase("customFilters")) {
            // An absent and attribute means the conditions are joined by or. fi[5] changes sense
            // with ft. Without ft, fi[5] is true for and. With ft, fi[5] is true for or, and the
            // column is typed 4 for or or 1 for and. writeFilterColumn mirrors this by testing
            // getAndOrOr against whether fi is null.
            if (fc.attribute("and") == null) {
                fi[5] = false;
                if (ft != null) {
                    ft[index] = 4;
                    fi[5] = true;
                }
            } else {
                fi[5] = true;
                if (ft != null) {
                    ft[index] = 1;
                    fi[5] = false;
                }
            }
            List<Element> filter = fc.elements();

            if (filter != null) {
                for (int i = 0; i < filter.size(); i++) {
                    Element fe = filter.get(i);
                    if (fe != null) {
                        String val = fe.attributeValue("val");
                        String ope = fe.attributeValue("operator");
                        // With a negative en, the asterisks choose a code: a trailing * gives 10,
                        // a leading * gives 12 and both give 14, each plus one under notEqual. For
                        // example, "*ab*" with notEqual yields 15. A bare ** collapses to a single
                        // *, and any other one-character value sets no code.
                        if (en < 0) {
                            // Detect contains and starts/ends with patterns from the wildcards
                            if ("**".equals(val)) {
                                val = "*";
                            } else if (val.length() > 1) {
                                boolean csw = val.startsWith("*");
                                boolean cew = val.endsWith("*");
                                boolean not = "notEqual".equalsIgnoreCase(ope);
                                if (csw && cew) {
                                    if (not) {
                                        en = 15;
                                    } else {
                                        en = 14;
                                    }
                                } else if (csw) {
                                    if (not) {
                                        en = 13;
                                    } else {
                                        en = 12;
                                    }
                                } else if (cew) {
                                    if (not) {
                                        en = 11;
                                    } else {
                                        en = 10;
                                    }
                                }
                            }
                        } else if (en >= 18 && en <= 25 && val.matches("^\\d+\\.\\d+$")) {
                            val = String.valueOf(NumberParser.parse(val));
                        }
                        // Strip the wildcards matching the detected pattern
                        switch (en) {
                            // The strip matches the code found above: "ab*" under 10 or 11 and
                            // "*ab" under 12 or 13 both become "ab", and "*ab*" under 14 or 15
                            // does too.
                            case 10:
                            case 11:
                                val = val.substring(0, val.length() - 1);
                                break;
                            case 12:
                            case 13:
                                val = val.substring(1, val.length());
                                break;
                            case 14:
                            case 15:
                                val = val.substring(1, val.length() - 1);
                                break;
                        }

                        // operatorCode folds the wildcard code into the comparison. No operator
                        // with en 14 gives 11, notEqual with en 13 gives 10, and greaterThan gives
                        // 3 whatever en is.
                        int filterOp = operatorCode(ope, en);
                        // The second condition fills fi[6] and fi[7] and returns, so any third
                        // customFilter child is ignored. The first condition fills fi[3] and fi[4]
                        // and clears fi[7], so a lone condition leaves no stale second operand.
                        if (i >= 1) {
                            fi[6] = filterOp;
                            fi[7] = val;
                            return;
                        }
                        fi[3] = filterOp;
                        fi[4] = val;
                        fi[7] = "";

                        if (ft != null) {
                            // Resetting en to -1 makes the next condition detect its own asterisks
                            // instead of reusing the first one's code. An empty first value then
                            // sets fi[11], the same slot that the blank attribute of filters sets.
                            en = -1;
                            if (val.isEmpty()) {
                                fi[11] = true;
                            }
                        }
                    }
                }
            }
        } else if (name.equalsIgnoreCase("dynamicFilter")) {
            // aboveAverage and belowAverage give codes 13 and 14 whatever en is. Otherwise an en
            // from 0 to 49 reads a val/maxVal range into fi[4] and fi[7], with fi[3]=4 and
            // fi[6]=5. An en above 49 records nothing, and a negative en maps the type name
            // through the table below.
            String type = fc.attributeValue("type");
            if ("aboveAverage".equalsIgnoreCase(type)) {
                fi[3] = 3;
                ft[index] = 13;
            } else if ("belowAverage".equalsIgnoreCase(type)) {
                fi[3] = 5;
                ft[index] = 14;
            } else if (en > -1) {
                if (en <= 49) {
                    fi[3] = 4;
                    fi[4] = fc.attributeValue("val");
                    fi[6] = 5;
                    fi[7] = fc.attributeValue("maxVal");
                }
            } else {
                // The relative-date codes run 0 to 15 for tomorrow through yearToDate, 20 to 23
                // for the quarters and 30 to 41 for the months, with gaps between.
                // addDynamicFilterType uses the same numbers, so both tables must change together.
                // An unlisted type leaves fi and ft untouched.
                if (type.equals("tomorrow")) {
                    ft[index] = 16;
                    fi[14] = 0;
                } else if (type.equals("today")) {
                    ft[index] = 16;
                    fi[14] = 1;
                } else if (type.equals("yesterday")) {
                    ft[index] = 16;
                    fi[14] = 2;
                } else if (type.equals("nextWeek")) {
                    ft[index] = 16;
                    fi[14] = 3;
                } else if (type.equals("thisWeek")) {
                    ft[index] = 16;
                    fi[14] = 4;
                } else if (type.equals("lastWeek")) {
                    ft[index] = 16;
                    fi[14] = 5;
                } else if (type.equals("nextMonth")) {
                    ft[index] = 16;
                    fi[14] = 6;
                } else if (type.equals("thisMonth")) {
                    ft[index] = 16;
                    fi[14] = 7;
                } else if (type.equals("lastMonth")) {
                    ft[index] = 16;
                    fi[14] = 8;
                } else if (type.equals("nextQuarter")) {
                    ft[index] = 16;
                    fi[14] = 9;
                } else if (type.equals("thisQuarter")) {
                    ft[index] = 16;
                    fi[14] = 10;
                } else if (type.equals("lastQuarter")) {
                    ft[index] = 16;
                    fi[14] = 11;
                } else if (type.equals("nextYear")) {
                    ft[index] = 16;
                    fi[14] = 12;
                } else if (type.equals("thisYear")) {
                    ft[index] = 16;
                    fi[14] = 13;
                } else if (type.equals("lastYear")) {
                    ft[index] = 16;
                    fi[14] = 14;
                } else if (type.equals("yearToDate")) {
                    ft[index] = 16;
                    fi[14] = 15;
                } else if (type.equals("Q1")) {
                    ft[index] = 16;
                    fi[14] = 20;
                } else if (type.equals("Q2")) {
                    ft[index] = 16;
                    fi[14] = 21;
                } else if (type.equals("Q3")) {
                    ft[index] = 16;
                    fi[14] = 22;
                } else if (type.equals("Q4")) {
                    ft[index] = 16;
                    fi[14] = 23;
                } else if (type.equals("M1")) {
                    ft[index] = 16;
                    fi[14] = 30;
                } else if (type.equals("M2")) {
                    ft[index] = 16;
                    fi[14] = 31;
                } else if (type.equals("M3")) {
                    ft[index] = 16;
                    fi[14] = 32;
                } else if (type.equals("M4")) {
                    ft[index] = 16;
                    fi[14] = 33;
                } else if (type.equals("M5")) {
                    ft[index] = 16;
                    fi[14] = 34;
                } else if (type.equals("M6")) {
                    ft[index] = 16;
                    fi[14] = 35;
                } else if (type.equals("M7")) {
                    ft[index] = 16;
                    fi[14] = 36;
                } else if (type.equals("M8")) {
                    ft[index] = 16;
                    fi[14] = 37;
                } else if (type.equals("M9")) {
                    ft[index] = 16;
                    fi[14] = 38;
                } else if (type.equals("M10")) {
                    ft[index] = 16;
                    fi[14] = 39;
                } else if (type.equals("M11")) {
                    ft[index] = 16;
                    fi[14] = 40;
                } else if (type.equals("M12")) {
                    ft[index] = 16;
                    fi[14] = 41;
                }
            }
        } else if (name.equalsIgnoreCase("colorFilter")) {
            // Only the presence of a colorFilter is recorded; its attributes do not change fi or
            // ft.
            fi[18] = 0;
        } else if (name.equalsIgnoreCase("iconFilter") || name.equalsIgnoreCase("AlternateContent")) {
            fi[19] = true;
        }
    }

    /**
     * Appends one filterColumn to autoFilter and fills it with at most one filter element. Here ft
     * is the column index and fi is an int array of type codes indexed by it. When fi is null,
     * colId is written as 0 and ff alone chooses the kind. The branches are tested in order and
     * the first match wins. Only code 10 is tested before ff, so ff 2 yields top10 even when
     * fi[ft] is 4. When nothing matches, the filterColumn stays empty.
     */
    public static void writeFilterColumn(Element autoFilter, int ft, int[] fi, FilterCondition fc, boolean supportFilters, int ff, Vector cols, String iconSet, boolean active) {
        Element filterColumn = autoFilter.addElement("filterColumn");

        if (fi != null) {
            filterColumn.addAttribute("colId", String.valueOf(ft));
        } else {
            filterColumn.addAttribute("colId", "0");
        }
        // hiddenButton is written only when active is false, and showButton=0 only when active is
        // true but the condition reports itself inactive, so the two never appear together.
        if (!active) {
            filterColumn.addAttribute("hiddenButton", "1");
        } else if (!fc.getActive()) {
            filterColumn.addAttribute("showButton", "0");
        }
        if (fi != null && fi[ft] == 10) {
            // One filters element, created on first need, receives the blank flag, the plain
            // values and the date groups, so all of them land in the same element.
            Element filters = null;
            // blank=1 is what readFilter turns back into code 10 with fi[11] set.
            if (fc.getEnabled()) {
                filters = filterColumn.addElement("filters").addAttribute("blank", "1");
            }

            String[] values = fc.getValues();
            if (values != null) {
                if (values.length > 0) {
                    if (filters == null) {
                        filters = filterColumn.addElement("filters");
                    }
                    for (int i = 0; i < values.length; i++) {
                        // Empty strings are skipped, so matching empty cells is expressed only
                        // through the blank attribute.
                        if (!"".equals(values[i])) {
                            // Standard value filter
                            filters.addElement("filter").addAttribute("val", values[i]);
                        }
                    }
                }

                // Date groups are written only inside the values != null block, so a table with
                // null values writes none. Arrays of length 1, 2, and 3 or more become year, month
                // and day groups, and an array of four ints keeps only its first three.
                int[][] yearList = fc.getTable();
                if (yearList != null && yearList.length > 0) {
                    if (filters == null) {
                        filters = filterColumn.addElement("filters");
                    }
                    for (int i = 0; i < yearList.length; i++) {
                        int[] yr = yearList[i];
                        Element dateFilter = filters.addElement("dateGroupItem");
                        if (yr.length == 1) {
                            // Year only
                            dateFilter.addAttribute("year", String.valueOf(yr[0]));
                            dateFilter.addAttribute("dateTimeGrouping", "year");
                        } else if (yr.length == 2) {
                            // Month
                            dateFilter.addAttribute("year", String.valueOf(yr[0]));
                            dateFilter.addAttribute("month", String.valueOf(yr[1]));
                            dateFilter.addAttribute("dateTimeGrouping", "month");
                        } else if (yr.length >= 3) {
                            // Day
                            dateFilter.addAttribute("year", String.valueOf(yr[0]));
                            dateFilter.addAttribute("month", String.valueOf(yr[1]));
                            dateFilter.addAttribute("day", String.valueOf(yr[2]));
                            dateFilter.addAttribute("dateTimeGrouping", "day");
                            // Hours, minutes and seconds not currently supported
                        }
                    }
                }
            }
        } else if (ff == 1 || ff == 2 || ff == 3 || (fi != null && (fi[ft] == 5 || fi[ft] == 2 || fi[ft] == 6 || fi[ft] == 3))) {
            // getMinOrMax adds top=0 and getItemOrPer adds percent=1. val comes from getHowMuch
            // for ff 1 or for any fi code, and from getComData1 as text for ff 2 and 3.
            Element top10 = filterColumn.addElement("top10");
            if (fc.getMinOrMax()) {
                top10.addAttribute("top", "0");
            }
            if (fc.getItemOrPer()) {
                top10.addAttribute("percent", "1");
            }
            if (ff != 2 && ff != 3) {
                top10.addAttribute("val", String.valueOf(fc.getHowMuch()));
            } else {
                top10.addAttribute("val", fc.getComData1());
            }
        } else if ((fi != null && (fi[ft] == 1 || fi[ft] == 4 || fi[ft] == 15)) || (ff >= 4 && ff <= 33)) {
            // ff 4 with an empty first operand becomes a blank filters element. Otherwise
            // supportFilters gives a single exact-value filter from getComData1, and its absence
            // gives customFilters with one or two conditions.
            if (ff == 4 && "".equals(fc.getComData1())) {
                filterColumn.addElement("filters").addAttribute("blank", "1");
            } else if (supportFilters) {
                filterColumn.addElement("filters").addElement("filter").addAttribute("val", fc.getComData1());
            } else {
                Element customFilters = filterColumn.addElement("customFilters");
                // The and flag reads getAndOrOr in opposite senses. With fi, false means and.
                // Without fi, true means and. This matches readFilter, whose fi[5] flips sense
                // when ft is given.
                if ((fi != null && !fc.getAndOrOr()) || (fi == null && fc.getAndOrOr())) {
                    customFilters.addAttribute("and", "1");
                }
                Element customFilter1 = customFilters.addElement("customFilter");
                int comp1 = fc.getCompare1();
                // Each condition takes its operator from its comparison code and its val with the
                // matching asterisks. Code 9 with "ab" writes val "*ab" and no operator, which
                // readFilter with a negative en reads back as code 9 and "ab".
                addOperatorAttribute(comp1, customFilter1);
                customFilter1.addAttribute("val", applyWildcard(comp1, fc.getComData1()));

                int comp2 = fc.getCompare2();
                // A second condition is written only when getCompare2 is positive.
                if (comp2 > 0) {
                    Element customFilter3 = customFilters.addElement("customFilter");
                    addOperatorAttribute(comp2, customFilter3);
                    customFilter3.addAttribute("val", applyWildcard(comp2, fc.getComData2()));
                }
            }
        } else if (fi != null && fi[ft] == 13) {
            // Codes 13 and 14 come back as the two average dynamic filters, the pair that
            // readFilter sets from aboveAverage and belowAverage.
            filterColumn.addElement("dynamicFilter").addAttribute("type", "aboveAverage");
        } else if (fi != null && fi[ft] == 14) {
            filterColumn.addElement("dynamicFilter").addAttribute("type", "belowAverage");
        } else if (ff >= 34 || (fi != null && fi[ft] == 16)) {
            // With fi, the type comes from fc.getCount() through addDynamicFilterType, and the
            // range is added for codes up to 15. Without fi, ff goes through
            // addDynamicFilterTypeOffset, and the range is added for ff below 50, which covers the
            // entries tomorrow through yearToDate.
            Element dynamicFilter = filterColumn.addElement("dynamicFilter");
            if (fi != null) {
                int dateAlt = fc.getCount();
                addDynamicFilterType(dateAlt, dynamicFilter);
                if (dateAlt <= 15) {
                    // Some date filters do not use the date inputs
                    dynamicFilter.addAttribute("val", fc.getComData1());
                    dynamicFilter.addAttribute("maxVal", fc.getComData2());
                }
            } else {
                addDynamicFilterTypeOffset(ff, dynamicFilter);
                if (ff < 50) {
                    dynamicFilter.addAttribute("val", fc.getComData1());
                    dynamicFilter.addAttribute("maxVal", fc.getComData2());
                }
            }
        } else if (fi != null && (fi[ft] == 11 || fi[ft] == 12)) {
            // The dxfId is the position of getLevel() in cols, found by Vector.indexOf on the
            // boxed int. It is omitted when absent (-1), and getHidden forces it to 1. Code 12
            // adds cellColor=0. When cols is null, only the bare element is written.
            Element colourFilter = filterColumn.addElement("colorFilter");
            int colorId = fc.getLevel();
            if (cols != null) {
                int dxfId = cols.indexOf(colorId);
                if (fc.getHidden()) {
                    dxfId = 1;
                }
                if (dxfId >= 0) {
                    colourFilter.addAttribute("dxfId", String.valueOf(dxfId));
                }
                if (fi[ft] == 12) {
                    colourFilter.addAttribute("cellColor", "0");
                }
            }
        } else if (iconSet != null) {
            Element iconFilter;
            int[][] iconSets = ConditionalFormatColors.MAP_ATTR_GALLERY;
            // These three icon sets are wrapped in mc:AlternateContent. The Choice requires the
            // x14 namespace declared on autoFilter and carries an x14:iconFilter. The Fallback
            // carries customFilters with val "" and notEqual " " for readers that skip the Choice.
            if ("3Stars".equals(iconSet) || "3Triangles".equals(iconSet) || "5Boxes".equals(iconSet)) {
                Namespace mc = new Namespace("mc", "http://schemas.openxmlformats.org/markup-compatibility/2006");
                Namespace x14 = new Namespace("x14", "http://schemas.microsoft.com/office/spreadsheetml/2009/9/main");
                new Namespace("xmlns", "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
                autoFilter.add(x14);
                Element ace = filterColumn.addElement(new QName("AlternateContent", mc));
                ace.add(mc);

                Element choice = ace.addElement(new QName("Choice", mc));
                choice.addAttribute("Requires", "x14");
                iconFilter = choice.addElement(new QName("iconFilter", x14));
                iconFilter.addAttribute("iconSet", iconSet);

                Element fallBack = ace.addElement(new QName("Fallback", mc));
                Element sFilters = fallBack.addElement("customFilters");
                Element sFilter1 = sFilters.addElement("customFilter");
                sFilter1.addAttribute("val", "");
                Element sFilter2 = sFilters.addElement("customFilter");
                sFilter2.addAttribute("operator", "notEqual");
                sFilter2.addAttribute("val", " ");
            } else {
                iconFilter = filterColumn.addElement("iconFilter");
                iconFilter.addAttribute("iconSet", iconSet);
            }

            // getLevel selects a row of MAP_ATTR_GALLERY, and getPriority is searched for in that
            // row. iconId is the position of the first match, so a row holding 5, 7, 9 with
            // priority 7 writes iconId 1. A negative priority or no match writes no iconId.
            int iconSet2 = fc.getLevel();
            int iconId = fc.getPriority();

            if (iconId >= 0) {
                for (int i = 0; i < iconSets[iconSet2].length; i++) {
                    if (iconId == iconSets[iconSet2][i]) {
                        iconFilter.addAttribute("iconId", String.valueOf(i));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Maps an operator name, compared ignoring case, plus the wildcard code bef to a comparison
     * code. No operator gives 1, or 7, 9 and 11 for trailing, leading and two-sided wildcards.
     * notEqual gives 2, or 8, 10 and 12 in the same way. The four ordering names give 3 to 6, and
     * an unknown name gives 1.
     */
    private static int operatorCode(String ope, int bef) {
        if (ope == null || ope.length() == 0) {
            if (bef == 10) {
                return 7;
            }
            if (bef == 12) {
                return 9;
            }
            if (bef == 14) {
                return 11;
            }
            return 1;
        }

        if ("notEqual".equalsIgnoreCase(ope)) {
            if (bef == 11) {
                return 8;
            }
            if (bef == 13) {
                return 10;
            }
            if (bef == 15) {
                return 12;
            }
            return 2;
        }
        // Equals = the default
        if ("greaterThan".equalsIgnoreCase(ope)) {
            return 3;
        }
        if ("greaterThanOrEqual".equalsIgnoreCase(ope)) {
            return 4;
        }
        if ("lessThan".equalsIgnoreCase(ope)) {
            return 5;
        }
        if ("lessThanOrEqual".equalsIgnoreCase(ope)) {
            return 6;
        }
        return 1;
    }

    /**
     * Reverses the stripping in readFilter. Codes 7 and 8 append *, 9 and 10 prepend it, and 11
     * and 12 wrap the value, so "ab" with code 11 becomes "*ab*". Code 2 turns an empty operand
     * into one space, and other codes return data2 unchanged.
     */
    private static String applyWildcard(int comp, String data2) {
        switch (comp) {
            case 2: {
                if ("".equals(data2)) {
                    data2 = " ";
                }
            }
            break;
            case 7:
            case 8: {
                data2 = data2.concat("*");
                break;
            }
            case 9:
            case 10: {
                data2 = "*".concat(data2);
                break;
            }
            case 11:
            case 12: {
                data2 = "*".concat(data2).concat("*");
                break;
            }
        }

        return data2;
    }

    /**
     * Turns a comparison code into an index of ColorNames.OPERATOR_NAMES. Codes 2, 8, 10 and 12
     * share index 3, and codes 3, 4, 5 and 6 use 4, 6, 5 and 7. Codes 1, 7, 9, 11 and unknown
     * codes keep -1 and write no attribute, so the customFilter uses the default equality, which
     * readFilter reads back as 1 or a wildcard code.
     */
    private static void addOperatorAttribute(int comp2, Element filter) {
        int operator = -1;
        switch (comp2) {
            case 2:
            case 8:
            case 10:
            case 12: {
                operator = 3;
                break;
            }
            case 3: {
                operator = 4;
                break;
            }
            case 4: {
                operator = 6;
                break;
            }
            case 5: {
                operator = 5;
                break;
            }
            case 6: {
                operator = 7;
                break;
            }
        }
        if (operator >= 3) {
            filter.addAttribute("operator", ColorNames.OPERATOR_NAMES[operator]);
        }
    }

    /**
     * Inverse of the dynamicFilter table in readFilter. Codes 0 to 15 name tomorrow through
     * yearToDate, 20 to 23 name the quarters and 30 to 41 name the months; for example, 7 gives
     * thisMonth. Codes in the gaps or out of range add no type.
     */
    private static void addDynamicFilterType(int dateAlt, Element dynamicFilter) {
        String type = null;
        switch (dateAlt) {
            case 0: {
                type = "tomorrow";
                break;
            }
            case 1: {
                type = "today";
                break;
            }
            case 2: {
                type = "yesterday";
                break;
            }
            case 3: {
                type = "nextWeek";
                break;
            }
            case 4: {
                type = "thisWeek";
                break;
            }
            case 5: {
                type = "lastWeek";
                break;
            }
            case 6: {
                type = "nextMonth";
                break;
            }
            case 7: {
                type = "thisMonth";
                break;
            }
            case 8: {
                type = "lastMonth";
                break;
            }
            case 9: {
                type = "nextQuarter";
                break;
            }
            case 10: {
                type = "thisQuarter";
                break;
            }
            case 11: {
                type = "lastQuarter";
                break;
            }
            case 12: {
                type = "nextYear";
                break;
            }
            case 13: {
                type = "thisYear";
                break;
            }
            case 14: {
                type = "lastYear";
                break;
            }
            case 15: {
                type = "yearToDate";
                break;
            }
            case 20: {
                type = "Q1";
                break;
            }
            case 21: {
                type = "Q2";
                break;
            }
            case 22: {
                type = "Q3";
                break;
            }
            case 23: {
                type = "Q4";
                break;
            }
            case 30: {
                type = "M1";
                break;
            }
            case 31: {
                type = "M2";
                break;
            }
            case 32: {
                type = "M3";
                break;
            }
            case 33: {
                type = "M4";
                break;
            }
            case 34: {
                type = "M5";
                break;
            }
            case 35: {
                type = "M6";
                break;
            }
            case 36: {
                type = "M7";
                break;
            }
            case 37: {
                type = "M8";
                break;
            }
            case 38: {
                type = "M9";
                break;
            }
            case 39: {
                type = "M10";
                break;
            }
            case 40: {
                type = "M11";
                break;
            }
            case 41: {
                type = "M12";
                break;
            }
        }
        if (type != null) {
            dynamicFilter.addAttribute("type", type);
        }
    }

    /**
     * Same names as addDynamicFilterType, on a contiguous scale starting at 34. 34 to 49 cover
     * tomorrow through yearToDate, 50 to 53 the quarters and 54 to 65 the months. For example, ff
     * 41 is 34 plus 7 and gives thisMonth, just as code 7 does in the other table. Values outside
     * 34 to 65 add no type.
     */
    private static void addDynamicFilterTypeOffset(int bef, Element dynamicFilter) {
        String type = null;
        switch (bef) {
            case 34: {
                type = "tomorrow";
                break;
            }
            case 35: {
                type = "today";
                break;
            }
            case 36: {
                type = "yesterday";
                break;
            }
            case 37: {
                type = "nextWeek";
                break;
            }
            case 38: {
                type = "thisWeek";
                break;
            }
            case 39: {
                type = "lastWeek";
                break;
            }
            case 40: {
                type = "nextMonth";
                break;
            }
            case 41: {
                type = "thisMonth";
                break;
            }
            case 42: {
                type = "lastMonth";
                break;
            }
            case 43: {
                type = "nextQuarter";
                break;
            }
            case 44: {
                type = "thisQuarter";
                break;
            }
            case 45: {
                type = "lastQuarter";
                break;
            }
            case 46: {
                type = "nextYear";
                break;
            }
            case 47: {
                type = "thisYear";
                break;
            }
            case 48: {
                type = "lastYear";
                break;
            }
            case 49: {
                type = "yearToDate";
                break;
            }
            case 50: {
                type = "Q1";
                break;
            }
            case 51: {
                type = "Q2";
                break;
            }
            case 52: {
                type = "Q3";
                break;
            }
            case 53: {
                type = "Q4";
                break;
            }
            case 54: {
                type = "M1";
                break;
            }
            case 55: {
                type = "M2";
                break;
            }
            case 56: {
                type = "M3";
                break;
            }
            case 57: {
                type = "M4";
                break;
            }
            case 58: {
                type = "M5";
                break;
            }
            case 59: {
                type = "M6";
                break;
            }
            case 60: {
                type = "M7";
                break;
            }
            case 61: {
                type = "M8";
                break;
            }
            case 62: {
                type = "M9";
                break;
            }
            case 63: {
                type = "M10";
                break;
            }
            case 64: {
                type = "M11";
                break;
            }
            case 65: {
                type = "M12";
                break;
            }
        }
        if (type != null) {
            dynamicFilter.addAttribute("type", type);
        }
    }
}
