package app.animation.effect2;

import emo.uof.handlers.NameUtils;
import emo.uof.handlers.UofConstants;

import app.text.table.LocaleOptions;
import app.chart.style.Item;
import app.chart.style.LayoutRecord;
import app.export.html.ColorParser;
import app.drawing.reader.ObjectRecordWriter;
import app.presentation.uof.ContentLoader;
import app.presentation.uof.attr.AttrOps;
import app.imagecache.DocumentModel;
import app.slide.layout.ChartSelector;
import app.slide.layout.GridKey;
import app.slide.layout.LayoutShape;
import app.slide.layout.PageTemplate;
import app.slide.layout.ShapeGroup;
import app.slide.layout.SheetModel;

import java.awt.Color;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.milato.Element;

public class AnimationEffectParser extends ContentLoader
{
    protected DocumentModel pageSetup;
    private Element headerFooterElement;
    private Hashtable footers;
    private Hashtable idTable;
    private int masterCount;
    private int defaultLevel = 1;
    private int baseIndex;
    private HashMap fieldMap;
    private HashMap effectMap;
    private HashMap elementById;
    private boolean hasMasterLayout;
    private int pageNumberStart = 1;
    private String[] fontNames;
    private int firstSlideIndex;
    private int endPos;
    private PageTemplate parentNode;
    private int animationOrder;
    private long timestamp;
    private boolean inMasterPage;
    private HashMap shapeMap;

    private void loadDateFooter(final Element element, final SheetModel model) {
        try {
            if (element == null) {
                return;
            }
            // Absent show flags count as true, so only an explicit "false" hides a part. The
            // auto-update, slide-number and title-slide flags are the opposite: only an explicit
            // "true" turns them on.
            boolean f5 = true;
            final String attributeValue = element.attributeValue("\u662f\u5426\u663e\u793a\u65e5\u671f\u548c\u65f6\u95f4_B647");
            if ("false".equalsIgnoreCase(attributeValue)) {
                f5 = false;
            }
            boolean b2 = true;
            final String attributeValue2 = element.attributeValue("\u662f\u5426\u663e\u793a\u9875\u811a_B648");
            if ("false".equalsIgnoreCase(attributeValue2)) {
                b2 = false;
            }
            boolean flag3 = false;
            final String attributeValue3 = element.attributeValue("\u662f\u5426\u81ea\u52a8\u66f4\u65b0\u65e5\u671f\u548c\u65f6\u95f4_B649");
            if ("true".equalsIgnoreCase(attributeValue3)) {
                flag3 = true;
            }
            boolean flag4 = false;
            final String attributeValue4 = element.attributeValue("\u662f\u5426\u663e\u793a\u5e7b\u706f\u7247\u7f16\u53f7_B64A");
            if ("true".equalsIgnoreCase(attributeValue4)) {
                flag4 = true;
            }
            boolean ck = false;
            final String attributeValue5 = element.attributeValue("\u6807\u9898\u5e7b\u706f\u7247\u4e2d\u662f\u5426\u663e\u793a_B64B");
            if ("true".equalsIgnoreCase(attributeValue5)) {
                ck = true;
            }
            // When the format matches neither list, both values stay 0. That selects the first
            // date format.
            int index = 0;
            int index2 = 0;
            String s = null;
            if (f5) {
                if (flag3) {
                    final Element element2 = element.element("\u65e5\u671f\u548c\u65f6\u95f4\u683c\u5f0f_B642");
                    if (element2 != null) {
                        String text = element2.getText();
                        if (ColorParser.hasText(text)) {
                            // kind 1 when the format is in the time list, kind 0 when it is in the date list
                            boolean b3 = false;
                            for (int length = LocaleOptions.timeFormats.length, i = 0; i < length; ++i) {
                                if (text.equalsIgnoreCase(LocaleOptions.timeFormats[i])) {
                                    b3 = true;
                                    index2 = i;
                                    index = 1;
                                    break;
                                }
                            }
                            if (!b3) {
                                final int length2 = LocaleOptions.dateFormats.length;
                                // The three-character token is replaced by "aaaa" before matching,
                                // so the date list must spell it that way. Only the first
                                // occurrence is replaced, and the time list is compared without
                                // this step.
                                final int index3 = text.indexOf("\u661f\u671fW");
                                if (index3 >= 0) {
                                    text = String.valueOf(text.substring(0, index3)) + "aaaa" + text.substring(index3 + 3);
                                }
                                for (int j = 0; j < length2; ++j) {
                                    if (text.equalsIgnoreCase(LocaleOptions.dateFormats[j])) {
                                        index = 0;
                                        index2 = j;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    final Element element3 = element.element("\u65e5\u671f\u548c\u65f6\u95f4\u5b57\u7b26\u4e32_B643");
                    if (element3 != null) {
                        s = element3.getText();
                    }
                }
            }
            String text2 = null;
            if (b2) {
                final Element element4 = element.element("\u9875\u811a_B644");
                if (element4 != null) {
                    text2 = element4.getText();
                }
            }
            // A null model writes the document-wide setup. Only that target receives the
            // title-slide flag.
            if (model == null) {
                this.pageSetup.setShowDateTime(f5);
                this.pageSetup.setShowFooter(b2);
                this.pageSetup.setAutoUpdateDateTime(flag3);
                this.pageSetup.setShowSlideNumber(flag4);
                this.pageSetup.setShowOnTitleSlide(ck);
                if (f5) {
                    if (flag3) {
                        this.pageSetup.setDateFormatIndex(index2);
                        this.pageSetup.setDateFormatKind(index);
                    }
                    else if (ColorParser.hasText(s)) {
                        this.pageSetup.setDateTimeText(s);
                    }
                }
                if (b2 && ColorParser.hasText(text2)) {
                    this.pageSetup.setFooterText(text2);
                }
            }
            else {
                model.setShowDateTime(f5);
                model.setShowFooter(b2);
                model.setAutoUpdateDateTime(flag3);
                model.setShowSlideNumber(flag4);
                if (f5) {
                    if (flag3) {
                        model.setDateFormatIndex(index2);
                        model.setDateFormatKind(index);
                    }
                    else if (ColorParser.hasText(s)) {
                        model.setDateTimeText(s);
                    }
                }
                if (b2 && ColorParser.hasText(text2)) {
                    model.setFooterText(text2);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies the stored header/footer element onto whichever of the page template and chart
     * selector exist. Each value is set on both targets when both are present.
     */
    private void applyHeaderFooterToSheets() {
        try {
            final PageTemplate pageTemplate = this.pageSetup.getPageTemplate();
            final ChartSelector chartSelector = this.pageSetup.getChartSelector();
            // There is nothing to update unless at least one target exists and a header/footer
            // element has been stored.
            if (pageTemplate == null && chartSelector == null) {
                return;
            }
            if (this.headerFooterElement == null) {
                return;
            }
            boolean b2 = true;
            final String attributeValue = this.headerFooterElement.attributeValue("\u662f\u5426\u663e\u793a\u9875\u811a_B648");
            if ("false".equalsIgnoreCase(attributeValue)) {
                b2 = false;
            }
            if (pageTemplate != null) {
                pageTemplate.setShowFooter(b2);
            }
            if (chartSelector != null) {
                chartSelector.setShowFooter(b2);
            }
            boolean b3 = true;
            // This path also reads the header flag and header text, which loadDateFooter does not
            // handle.
            final String attributeValue2 = this.headerFooterElement.attributeValue("\u662f\u5426\u663e\u793a\u9875\u7709_B64F");
            if ("false".equalsIgnoreCase(attributeValue2)) {
                b3 = false;
            }
            if (pageTemplate != null) {
                pageTemplate.setShowHeader(b3);
            }
            if (chartSelector != null) {
                chartSelector.setShowHeader(b3);
            }
            boolean b4 = true;
            final String attributeValue3 = this.headerFooterElement.attributeValue("\u662f\u5426\u663e\u793a\u9875\u7801_B650");
            if ("false".equalsIgnoreCase(attributeValue3)) {
                b4 = false;
            }
            if (pageTemplate != null) {
                pageTemplate.setShowSlideNumber(b4);
            }
            if (chartSelector != null) {
                chartSelector.setShowSlideNumber(b4);
            }
            boolean f5 = true;
            final String attributeValue4 = this.headerFooterElement.attributeValue("\u662f\u5426\u663e\u793a\u65e5\u671f\u548c\u65f6\u95f4_B647");
            if ("false".equalsIgnoreCase(attributeValue4)) {
                f5 = false;
            }
            if (pageTemplate != null) {
                pageTemplate.setShowDateTime(f5);
            }
            if (chartSelector != null) {
                chartSelector.setShowDateTime(f5);
            }
            boolean flag3 = false;
            final String attributeValue5 = this.headerFooterElement.attributeValue("\u662f\u5426\u81ea\u52a8\u66f4\u65b0\u65e5\u671f\u548c\u65f6\u95f4_B649");
            if ("true".equalsIgnoreCase(attributeValue5)) {
                flag3 = true;
            }
            if (pageTemplate != null) {
                pageTemplate.setAutoUpdateDateTime(flag3);
            }
            if (chartSelector != null) {
                chartSelector.setAutoUpdateDateTime(flag3);
            }
            if (b3) {
                final Element element = this.headerFooterElement.element("\u9875\u7709_B64D");
                if (element != null) {
                    final String text = element.getText();
                    if (ColorParser.hasText(text)) {
                        if (pageTemplate != null) {
                            pageTemplate.setHeaderText(text);
                        }
                        if (chartSelector != null) {
                            chartSelector.setHeaderText(text);
                        }
                    }
                }
            }
            if (b2) {
                final Element element2 = this.headerFooterElement.element("\u9875\u811a_B644");
                if (element2 != null) {
                    final String text2 = element2.getText();
                    if (ColorParser.hasText(text2)) {
                        if (pageTemplate != null) {
                            pageTemplate.setFooterText(text2);
                        }
                        if (chartSelector != null) {
                            chartSelector.setFooterText(text2);
                        }
                    }
                }
            }
            // When the date is hidden, neither the format nor the fixed text is applied.
            if (!f5) {
                return;
            }
            if (flag3) {
                final Element element3 = this.headerFooterElement.element("\u65e5\u671f\u548c\u65f6\u95f4\u683c\u5f0f_B642");
                if (element3 != null) {
                    final String text3 = element3.getText();
                    if (ColorParser.hasText(text3)) {
                        // Defaults of 0 and 0 mean an unmatched format selects the first date
                        // format, the same as in loadDateFooter.
                        int n = 0;
                        int n2 = 0;
                        boolean b5 = false;
                        for (int length = LocaleOptions.timeFormats.length, i = 0; i < length; ++i) {
                            if (text3.equalsIgnoreCase(LocaleOptions.timeFormats[i])) {
                                b5 = true;
                                n2 = i;
                                n = 1;
                                break;
                            }
                        }
                        if (!b5) {
                            final int length2 = LocaleOptions.dateFormats.length;
                            String s = text3;
                            // The same token replacement as in loadDateFooter: only the first
                            // occurrence is replaced, and only for the date-list comparison.
                            final int index = s.indexOf("\u661f\u671fW");
                            if (index >= 0) {
                                s = String.valueOf(s.substring(0, index)) + "aaaa" + s.substring(index + 3);
                            }
                            for (int j = 0; j < length2; ++j) {
                                if (s.equalsIgnoreCase(LocaleOptions.dateFormats[j])) {
                                    n = 0;
                                    n2 = j;
                                    break;
                                }
                            }
                        }
                        if (pageTemplate != null) {
                            pageTemplate.setDateFormatIndex(n2);
                            pageTemplate.setDateFormatKind(n);
                        }
                        if (chartSelector != null) {
                            chartSelector.setDateFormatIndex(n2);
                            chartSelector.setDateFormatKind(n);
                        }
                        return;
                    }
                }
            }
            else {
                final Element element4 = this.headerFooterElement.element("\u65e5\u671f\u548c\u65f6\u95f4\u5b57\u7b26\u4e32_B643");
                if (element4 != null) {
                    final String text4 = element4.getText();
                    if (ColorParser.hasText(text4)) {
                        if (pageTemplate != null) {
                            pageTemplate.setDateTimeText(text4);
                        }
                        if (chartSelector != null) {
                            chartSelector.setDateTimeText(text4);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadPageLayouts(final Element element) {
        try {
            final List elements = element.elements();
            if (elements == null) {
                return;
            }
            for (int size = elements.size(), i = 0; i < size; ++i) {
                final Element element2 = (Element) elements.get(i);
                if (element2 != null) {
                    // Only page-layout children with a non-blank identifier are recorded. A
                    // repeated identifier replaces the earlier record.
                    if ("\u9875\u9762\u7248\u5f0f_B652".equals(element2.getName())) {
                        final LayoutRecord layoutRecord = new LayoutRecord();
                        final String attributeValue = element2.attributeValue("\u6807\u8bc6\u7b26_6B0D");
                        if (ColorParser.hasText(attributeValue)) {
                            String s = null;
                            final Element element3 = element2.element("\u5e03\u5c40\u7c7b\u578b_6BE2");
                            if (element3 != null) {
                                s = element3.getText();
                            }
                            // A missing or blank layout type gives code 16 through layoutTypeCode.
                            layoutRecord.setLayoutType(this.layoutTypeCode(s));
                            // Anchor ids are set only on layouts that have at least one anchor
                            // child.
                            if (element2.element("\u951a\u70b9_C644") != null) {
                                this.loadAnchors(element2, layoutRecord);
                            }
                            if (this.idTable == null) {
                                // Created on first use and sized to the child count, so it stays
                                // null when no layout qualifies.
                                this.idTable = new Hashtable(size);
                            }
                            this.idTable.put(attributeValue, layoutRecord);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadAnchors(final Element element, final LayoutRecord layoutRecord) {
        try {
            final List elements = element.elements();
            if (elements == null) {
                return;
            }
            // at most eight placeholder types are kept
            final int[] array = new int[8];
            int n2 = 0;
            for (int size = elements.size(), i = 0; i < size; ++i) {
                final Element element2 = (Element) elements.get(i);
                if (element2 != null) {
                    if ("\u951a\u70b9_C644".equals(element2.getName())) {
                        final Element element3 = element2.element("\u5360\u4f4d\u7b26_C626");
                        if (element3 != null) {
                            final String attributeValue = element3.attributeValue("\u7c7b\u578b_C627");
                            if (ColorParser.hasText(attributeValue)) {
                                // Slots that are never filled stay 0.
                                array[n2++] = NameUtils.toInt(attributeValue, 4, "");
                                // Stops after the eighth stored value, so extra anchors never
                                // index past the array.
                                if (n2 >= array.length) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            layoutRecord.setAnchorIds(array);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // maps a UOF layout name to the internal layout code
    private int layoutTypeCode(final String s) {
        // A blank name gives 16, the same code as layoutNames[6]. Any name not in the list gives
        // 1. Several names share a code, and the first match wins.
        if (!ColorParser.hasText(s)) {
            return 16;
        }
        if (UofConstants.layoutNames[0].equalsIgnoreCase(s)) {
            return 0;
        }
        if (UofConstants.layoutNames[1].equalsIgnoreCase(s)) {
            return 7;
        }
        if (UofConstants.layoutNames[2].equalsIgnoreCase(s)) {
            return 1;
        }
        if (UofConstants.layoutNames[3].equalsIgnoreCase(s)) {
            return 8;
        }
        if (UofConstants.layoutNames[4].equalsIgnoreCase(s)) {
            return 1;
        }
        if (UofConstants.layoutNames[5].equalsIgnoreCase(s)) {
            return 17;
        }
        if (UofConstants.layoutNames[6].equalsIgnoreCase(s)) {
            return 16;
        }
        if (UofConstants.layoutNames[7].equalsIgnoreCase(s)) {
            return 1;
        }
        if (UofConstants.layoutNames[8].equalsIgnoreCase(s)) {
            return 8;
        }
        if (UofConstants.layoutNames[9].equalsIgnoreCase(s)) {
            return 8;
        }
        if (UofConstants.layoutNames[10].equalsIgnoreCase(s)) {
            return 8;
        }
        if (UofConstants.layoutNames[11].equalsIgnoreCase(s)) {
            return 8;
        }
        if (UofConstants.layoutNames[12].equalsIgnoreCase(s)) {
            return 1;
        }
        if (UofConstants.layoutNames[13].equalsIgnoreCase(s)) {
            return 1;
        }
        if (UofConstants.layoutNames[14].equalsIgnoreCase(s)) {
            return 8;
        }
        if (UofConstants.layoutNames[15].equalsIgnoreCase(s)) {
            return 8;
        }
        if (UofConstants.layoutNames[16].equalsIgnoreCase(s)) {
            return 8;
        }
        if (UofConstants.layoutNames[17].equalsIgnoreCase(s)) {
            return 8;
        }
        if (UofConstants.layoutNames[18].equalsIgnoreCase(s)) {
            return 18;
        }
        if (UofConstants.layoutNames[19].equalsIgnoreCase(s)) {
            return 1;
        }
        return 1;
    }

    private void loadSlideshow(final Element element) {
        try {
            final List elements = element.elements();
            if (elements == null) {
                return;
            }
            final HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
            int n = 0;
            String attributeValue = null;
            for (int size = elements.size(), i = 0; i < size; ++i) {
                final Element element2 = (Element) elements.get(i);
                if (element2 != null) {
                    final String name = element2.getName();
                    if ("\u5e7b\u706f\u7247\u5e8f\u5217_B654".equalsIgnoreCase(name)) {
                        final String attributeValue2 = element2.attributeValue("\u6807\u8bc6\u7b26_B655");
                        // Sequences with no identifier cannot be referenced, so they are skipped.
                        if (!ColorParser.hasText(attributeValue2)) {
                            continue;
                        }
                        final String attributeValue3 = element2.attributeValue("\u540d\u79f0_B656");
                        final Item item = new Item();
                        if (ColorParser.hasText(attributeValue3)) {
                            item.setName(attributeValue3);
                        }
                        final String[] splitList = NameUtils.splitList(element2.getText());
                        final String attributeValue4 = element2.attributeValue("\u662f\u5426\u81ea\u5b9a\u4e49_B657");
                        if ("true".equalsIgnoreCase(attributeValue4)) {
                            final Vector items = new Vector();
                            for (int k = 0; k < splitList.length; ++k) {
                                final int slideIndex;
                                if ((slideIndex = NameUtils.parseIndex(splitList[k])) != -1) {
                                    items.addElement(slideIndex);
                                }
                            }
                            // A sequence with no parsable entries keeps no item list.
                            // NameUtils.parseIndex returning -1 marks an entry as dropped.
                            if (items.size() > 0) {
                                item.setItems(items);
                            }
                            if (ColorParser.hasText(attributeValue2)) {
                                // Custom sequences are numbered from 0 in document order. That
                                // number is both the docProps item index and the value kept for
                                // the show-order lookup.
                                hashMap.put(attributeValue2, n);
                            }
                            this.docProps.putItem(81, n++, item);
                        }
                        else {
                            // A non-custom sequence is kept only when its text splits into exactly
                            // two entries. A later qualifying sequence replaces both fontNames and
                            // the remembered identifier.
                            if (splitList.length != 2) {
                                continue;
                            }
                            this.fontNames = splitList;
                            attributeValue = attributeValue2;
                        }
                    }
                    else if ("\u653e\u6620\u987a\u5e8f_B658".equalsIgnoreCase(name)) {
                        final String text = element2.getText();
                        if (ColorParser.hasText(text)) {
                            // A match with the non-custom sequence's identifier gives order type
                            // 1. A match with a custom sequence gives type 2 with that sequence's
                            // index. Any other value leaves the settings unchanged.
                            if (text.equals(attributeValue)) {
                                this.pageSetup.setShowOrderType(1);
                            }
                            else {
                                // The show-order element can resolve only custom sequences read
                                // before it, because the map is filled as the loop goes. One read
                                // earlier in the document is never found.
                                final Integer n2 = hashMap.get(text);
                                if (n2 == null) {
                                    continue;
                                }
                                this.pageSetup.setShowOrderType(2);
                                this.pageSetup.setCustomShowIndex(n2);
                            }
                        }
                    }
                    else if ("\u662f\u5426\u5faa\u73af\u653e\u6620_B65A".equalsIgnoreCase(name)) {
                        final String text2 = element2.getText();
                        // When the element is present, any text other than "true" turns the option
                        // off. When it is absent, the current value stays.
                        if ("true".equalsIgnoreCase(text2)) {
                            this.pageSetup.setLoopShow(true);
                        }
                        else {
                            this.pageSetup.setLoopShow(false);
                        }
                    }
                    else if ("\u662f\u5426\u624b\u52a8\u65b9\u5f0f_B65C".equalsIgnoreCase(name)) {
                        final String text3 = element2.getText();
                        if ("true".equalsIgnoreCase(text3)) {
                            this.pageSetup.setManualAdvance(true);
                        }
                        else {
                            this.pageSetup.setManualAdvance(false);
                        }
                    }
                    else if ("\u662f\u5426\u653e\u6620\u52a8\u753b_B65E".equalsIgnoreCase(name)) {
                        final String text4 = element2.getText();
                        if ("true".equalsIgnoreCase(text4)) {
                            this.pageSetup.setShowWithAnimation(true);
                        }
                        else {
                            this.pageSetup.setShowWithAnimation(false);
                        }
                    }
                    else if ("\u662f\u5426\u524d\u7aef\u663e\u793a_B65F".equalsIgnoreCase(name)) {
                        final int flag = NameUtils.parseFlag(element2.getText());
                        // This can only switch front display on. Any other flag value leaves it as
                        // it is.
                        if (flag == 1) {
                            this.pageSetup.setFrontDisplay(1);
                        }
                    }
                    else if ("\u7ed8\u56fe\u7b14\u989c\u8272_B661".equalsIgnoreCase(name)) {
                        final String text5 = element2.getText();
                        if (!ColorParser.hasText(text5)) {
                            continue;
                        }
                        final Color color = NameUtils.parseColor(text5);
                        this.pageSetup.setPenColor(color);
                        // The index is cleared so that the explicit colour just set takes
                        // precedence.
                        this.pageSetup.setPenColorIndex(-1);
                    }
                    else {
                        // Child elements with any other name are ignored.
                        if (!"\u662f\u5426\u4f7f\u7528\u58f0\u97f3\u65c1\u767d_B662".equalsIgnoreCase(name)) {
                            continue;
                        }
                        final String text6 = element2.getText();
                        if ("true".equalsIgnoreCase(text6)) {
                            this.pageSetup.setUseNarration(true);
                        }
                        else {
                            this.pageSetup.setUseNarration(false);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadFrontDisplay(final Element element) {
        try {
            final String text = element.getText();
            // Any other text, including a missing value, selects 0.
            if (UofConstants.frontDisplayValues[1].equalsIgnoreCase(text)) {
                this.pageSetup.setFrontDisplay(1);
            }
            else {
                this.pageSetup.setFrontDisplay(0);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadMasters(final Element element) {
        try {
            final List elements = element.elements();
            if (elements == null) {
                return;
            }
            ShapeGroup shapeGroup = null;
            int position = -1;
            boolean b = false;
            for (int size = elements.size(), i = 0; i < size; ++i) {
                final Element element2 = (Element) elements.get(i);
                if (element2 != null) {
                    if ("\u6bcd\u7248_6C0D".equals(element2.getName())) {
                        final String attributeValue = element2.attributeValue("\u6807\u8bc6\u7b26_6BE8");
                        if (ColorParser.hasText(attributeValue)) {
                            final String attributeValue2 = element2.attributeValue("\u540d\u79f0_6BE9");
                            // A code of -1 skips the whole master, including its content and
                            // attributes.
                            final int masterTypeCode = this.masterTypeCode(element2.attributeValue("\u7c7b\u578b_6BEA"));
                            if (masterTypeCode != -1) {
                                switch (masterTypeCode) {
                                    case 0: {
                                        shapeGroup = new GridKey();
                                        ((GridKey)shapeGroup).setKind(1);
                                        shapeGroup.setDocument(this.pageSetup);
                                        shapeGroup.setModel(this.docProps);
                                        shapeGroup.setSheetIndex(this.masterCount);
                                        position = this.masterCount;
                                        this.applyColorSchemes(shapeGroup);
                                        if (ColorParser.hasText(attributeValue2)) {
                                            ((GridKey)shapeGroup).setName(attributeValue2);
                                        }
                                        final String attributeValue3 = element2.attributeValue("\u9875\u7709\u9875\u811a\u5f15\u7528_6C16");
                                        // Only the first slide master whose header/footer
                                        // reference resolves writes the document-wide settings.
                                        // loadDateFooter with a null model targets pageSetup, and
                                        // b stops later masters from overwriting it.
                                        if (ColorParser.hasText(attributeValue3) && this.footers != null && !b) {
                                            final Element element3 = (Element) this.footers.get(attributeValue3);
                                            if (element3 != null) {
                                                this.loadDateFooter(element3, null);
                                                b = true;
                                            }
                                        }
                                        // Each slide master takes a block of 18 positions.
                                        // defaultLevel starts at 1 and is raised first, so the
                                        // first slide master gets 36, the second 54, the third 72.
                                        // Title masters later reuse their slide master's value.
                                        this.baseIndex = ++this.defaultLevel * 18;
                                        ((GridKey)shapeGroup).setPosition(this.baseIndex);
                                        // Slide and title masters share one counter, so they fill
                                        // consecutive slots under key 101 in document order.
                                        this.shapeStore.putShape(101, this.masterCount++, shapeGroup);
                                        // fieldMap and effectMap are created together, so both are
                                        // null or both are present. Every branch that writes to
                                        // them relies on this.
                                        if (this.fieldMap == null) {
                                            this.fieldMap = new HashMap();
                                            this.effectMap = new HashMap();
                                        }
                                        this.fieldMap.put(attributeValue, shapeGroup);
                                        this.effectMap.put(attributeValue, this.baseIndex);
                                        break;
                                    }
                                    case 1: {
                                        // a title master is linked to the slide master read just before it
                                        if (position == -1) {
                                            // A title master with no slide master just before it
                                            // is skipped entirely, including its content.
                                            // Resetting position after linking means each slide
                                            // master links to at most one title master.
                                            continue;
                                        }
                                        shapeGroup = new LayoutShape();
                                        shapeGroup.setDocument(this.pageSetup);
                                        shapeGroup.setModel(this.docProps);
                                        shapeGroup.setSheetIndex(this.masterCount);
                                        this.shapeStore.putShape(101, this.masterCount++, shapeGroup);
                                        if (this.fieldMap == null) {
                                            this.fieldMap = new HashMap();
                                            this.effectMap = new HashMap();
                                        }
                                        this.fieldMap.put(attributeValue, shapeGroup);
                                        // The cast holds because position is set only in case 0,
                                        // right after a GridKey is stored at that index under key
                                        // 101.
                                        final GridKey linkedGrid = (GridKey)this.shapeStore.getShape(101, position);
                                        ((LayoutShape)shapeGroup).setSourceGrid(linkedGrid);
                                        // The title master inherits the position block of its
                                        // linked slide master. For example, the title master after
                                        // the first slide master also maps to 36.
                                        this.baseIndex = linkedGrid.getPosition();
                                        this.effectMap.put(attributeValue, this.baseIndex);
                                        position = -1;
                                        break;
                                    }
                                    case 2: {
                                        shapeGroup = new ChartSelector();
                                        shapeGroup.setDocument(this.pageSetup);
                                        shapeGroup.setModel(this.docProps);
                                        shapeGroup.setSheetIndex(0);
                                        // This master has a fixed slot and sheet index 0. It is
                                        // not entered in fieldMap or effectMap, so lookups by
                                        // identifier never find it.
                                        this.shapeStore.putShape(100, 1, shapeGroup);
                                        this.baseIndex = 0;
                                        break;
                                    }
                                    case 3: {
                                        shapeGroup = new PageTemplate();
                                        shapeGroup.setDocument(this.pageSetup);
                                        shapeGroup.setModel(this.docProps);
                                        shapeGroup.setSheetIndex(1);
                                        // This template starts with every header/footer part
                                        // hidden. applyHeaderFooterToSheets may switch them on
                                        // later.
                                        shapeGroup.setShowDateTime(false);
                                        shapeGroup.setShowFooter(false);
                                        shapeGroup.setShowHeader(false);
                                        shapeGroup.setShowSlideNumber(false);
                                        this.shapeStore.putShape(103, 0, shapeGroup);
                                        // Kept so that later steps can reach this template without
                                        // going through the shape store.
                                        this.parentNode = (PageTemplate)shapeGroup;
                                        if (this.fieldMap == null) {
                                            this.fieldMap = new HashMap();
                                            this.effectMap = new HashMap();
                                        }
                                        this.fieldMap.put(attributeValue, shapeGroup);
                                        // The page template always maps to position 9, and the
                                        // chart selector to 0. These lie outside the 18-wide
                                        // blocks given to slide masters, which start at 36.
                                        this.baseIndex = 9;
                                        this.effectMap.put(attributeValue, this.baseIndex);
                                        break;
                                    }
                                }
                                // Runs for every recognised type. shapeGroup is always the object
                                // built in this iteration because the switch covers every
                                // non-negative code masterTypeCode returns.
                                this.loadMasterContent(element2, shapeGroup);
                                ObjectRecordWriter.applyAttributes(shapeGroup, shapeGroup.getKind(), this.docUtil);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private int masterTypeCode(final String anObject) {
        // The names are compared case-sensitively, unlike the other lookups in this class. Any
        // unrecognised type gives -1, and the caller skips the element.
        int n = -1;
        if (UofConstants.masterTypeNames[0].equals(anObject)) {
            n = 0;
        }
        else if (UofConstants.masterTypeNames[1].equals(anObject) || anObject == null) {
            n = 1;
        }
        else if (UofConstants.masterTypeNames[2].equals(anObject)) {
            n = 2;
        }
        else if (UofConstants.masterTypeNames[3].equals(anObject)) {
            n = 3;
        }
        return n;
    }

    private void loadMasterContent(final Element element, final ShapeGroup shapeGroup) throws Exception {
        // Colour scheme and text style are applied before any child is read. An unknown text-style
        // identifier is silently ignored.
        this.applyColorScheme(shapeGroup, element.attributeValue("\u914d\u8272\u65b9\u6848\u5f15\u7528_6BEB"));
        final String attributeValue = element.attributeValue("\u6587\u672c\u5f0f\u6837\u5f15\u7528_6BED");
        if (ColorParser.hasText(attributeValue) && this.elementById != null) {
            final Element element2 = (Element) this.elementById.get(attributeValue);
            if (element2 != null) {
                this.applyTextStyle(element2);
            }
        }
        // beginGroup must be called before any anchor is applied, because applyPendingObjects
        // takes its result.
        final int beginGroup = this.beginGroup(shapeGroup);
        final List elements;
        if ((elements = element.elements()) == null) {
            return;
        }
        for (int size = elements.size(), i = 0; i < size; ++i) {
            final Element element3 = (Element) elements.get(i);
            if (element3 != null) {
                if ("\u951a\u70b9_C644".equals(element3.getName())) {
                    ((AttrOps) this.attributeSet).applyAnchor(element3, shapeGroup, false);
                }
            }
        }
        // Anchors are applied in a first pass and flushed here. Background and animation children
        // are read only afterwards, whatever their position among the children.
        this.applyPendingObjects(beginGroup);
        for (int size2 = elements.size(), j = 0; j < size2; ++j) {
            final Element element4 = (Element) elements.get(j);
            if (element4 != null) {
                final String name = element4.getName();
                if ("\u80cc\u666f_6B2C".equals(name)) {
                    shapeGroup.setAttrValue(((AttrOps) this.attributeSet).readFill(element4, this.colorSource, 268435479, shapeGroup.getFlags()));
                }
                else {
                    if (!"\u52a8\u753b_6B1A".equals(name)) {
                        continue;
                    }
                    this.loadAnimations(element4, shapeGroup);
                }
            }
        }
    }
}
