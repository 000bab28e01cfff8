/*
 * Builds a tree of diagram layout nodes from a pull parser that is positioned on a layoutNode,
 * choose or similar start tag, copying attributes, algorithm parameters, constraints, rules,
 * presOf settings, variables and the shape into public fields. The constructor passes the parser
 * to parse, which reads events up to the element's matching end tag. parse sends each child start
 * tag either to a helper or to a new child node that takes this node as its parent, so nested
 * nodes read from the same parser in document order. parseAlgorithm picks an algorithm index,
 * writes that algorithm's defaults, then lets any recognized param values override them. Every
 * layoutNode marks all of its ancestors through the parent chain, and release tears the tree down
 * depth-first.
 */
package jalsalio.layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.drawing.reader.ObjectLayouter;
import app.office.ooxml.ColorNames;
import app.xml.nodes.NodeListParser;
import org.kxml2.io.XmlPullParser;

/**
 * A node within a <dgm:layoutNode> element.
 */
public class LayoutNode
{
    /**
     * Set at the start of parse and null for the root; markAncestors walks these links upward, and
     * release clears them.
     */
    protected LayoutNode parent;

    //** Attributes
    public String name;
    /**
     * These three are read only from layoutNode elements and stay null on choose and other nodes.
     */
    public String chOrder;
    public String styleLbl;
    public String moveWith;
    /**
     * True only for layoutNode elements; choose nodes and any other element kind keep false.
     */
    public boolean isLayoutNode;

    //** Algorithm node attributes + params
    public String aspectRatio2; //aspectRatio
    /**
     * Every algorithm case with a body defaults horzAlign and vertAlign to "ctr" and "mid", and
     * every such case also accepts params of those two names.
     */
    public String horzAlign;
    public String vertAlign;
    public String srcNode;
    public String dstNode;
    public String begPts;
    public String endPts;
    public String bendPt;
    public String connRout;
    public String begSty;
    public String endSty;
    public String dim;
    public String alignTx; //only "0" is taken from the param, default "1"
    public String rotPath;
    public String stAng;
    public String spanAng;
    public String stElem;
    public String ctrShpMap;
    public String linDir;
    public String chAlign;
    public String secLinDir;
    public String secChAlign;
    public String hierAlign;
    public String nodeHorzAlign;
    public String nodeVertAlign;
    public String reserved1;
    public String pyraLvlNode;
    public String pyraTxBkgdNode;
    public String pyraAcctBkgdNode;
    public String txDir;
    public String pyraAcctPos;
    public String pyraAcctTxMar;
    public String bkpt;
    public String bkPtFixedVal;
    public String off;
    public String contDir;
    public String grDir;
    public String flowDir;
    public String autoTxRot;
    public String lnSpAfChP;
    public String lnSpAfParP;
    public String lnSpCh;
    public String lnSpAtParP; //the "lnSpPar" param
    public String parTxLTRAlign;
    public String parTxRTLAlign;
    public String shpTxLTRAlignCh;
    public String shpTxRTLAlignCh;
    public String stBulletLvl;
    public String txAnchorHorz;
    public String txAnchorHorzCh;
    public String txAnchorVert;
    public String txAnchorVertCh;
    public String txBlDir;
    /**
     * Null until a constrLst element is parsed; each entry is a HashMap keyed by constraint
     * attribute name.
     */
    public List constraints;
    /**
     * Set whenever a shape element is parsed, and closed by release.
     */
    public NodeListParser shape;
    /**
     * Holds the last extLst found inside presOf, and is closed by release.
     */
    public NodeListParser presOfExt;
    public String axis;
    public String cnt;
    public String hideLastTrans;
    public String ptType;
    public String startPt; //the "st" attribute
    public String step;

    /**
     * Null until a ruleLst element is parsed; several ruleLst elements add to the same list.
     */
    public List rules; //list of rule attribute maps
    /**
     * Created in the constructor before parsing, so it exists even when the parser is null or
     * parsing fails; release sets it to null.
     */
    public List children; //child layout, condition and forEach nodes

    /**
     * Chooses both the defaults that applyAlgorithmDefaults writes and the param types that
     * parseAlgorithm reads.
     */
    private int algType; //1-based index of the matched ColorNames.typeNames entry, 0 if none matched

    /**
     * Any exception from parsing is logged here instead of thrown, so a malformed subtree leaves a
     * node that holds whatever fields were set before the failure.
     */
    public LayoutNode(final XmlPullParser pp, final LayoutNode p)
    {
        children = new ArrayList();

        try
        {
            parse(pp, p);
        }
        catch(final Exception e)
        {
            ObjectLayouter.logException(e);
        }
    }

    protected void parse(final XmlPullParser pp, final LayoutNode p) throws Exception
    {
        // With no parser the node stays empty: parent, name and every parsed field keep their
        // initial values.
        if(pp == null) return;
        // parent must be set before markAncestors below and before any child is built, because
        // markAncestors follows parent links and each child records this node as its own parent.
        parent = p;

        name = pp.getAttributeValue("name");

        // The element's own name decides its kind and which end tag stops the loop below.
        final String elePath = pp.getNameINS();

        if("layoutNode".equals(elePath))
        {
            // For an element named neither layoutNode nor choose, aspectRatio stays 0 and
            // isLayoutNode stays false, but its children are still parsed.
            aspectRatio = 1;
            chOrder = pp.getAttributeValue("chOrder");
            styleLbl = pp.getAttributeValue("styleLbl");
            moveWith = pp.getAttributeValue("moveWith");

            isLayoutNode = true;
            // Only ancestors are marked, not this node. For example, with a layoutNode inside a
            // choose inside a root layoutNode, the choose and the root get hasLayoutDescendant and
            // the inner node does not.
            markAncestors(parent);
        }
        else if("choose".equals(elePath)) aspectRatio = 2;

        //event types: 2 = start tag, 3 = end tag
        while(pp.next() != 3 || !pp.equalsName(elePath))
            if(pp.getEventType() == 2)
            {
                // Each helper reads its element up to its own end tag, so the loop resumes after
                // that element. Start tags not named here fall through and are passed over. Nested
                // layoutNode and choose children read their own end tags, so a nested element with
                // the same name cannot end this loop early.
                if(pp.equalsName("alg"))
                    parseAlgorithm(pp);
                else if(pp.equalsName("constrLst"))
                    parseConstraints(pp);
                else if(pp.equalsName("presOf"))
                    parsePresOf(pp);
                else if(pp.equalsName("ruleLst"))
                    parseRules(pp);
                else if(pp.equalsName("shape"))
                {
                    shape = new NodeListParser(pp, "shape");
                    // Set together with shape so callers can test for a shape with a boolean.
                    hasShape = true;
                }
                else if(pp.equalsName("varLst"))
                    parseVarLst(pp);
                else if(pp.equalsName("choose") || pp.equalsName("layoutNode"))
                    children.add(new LayoutNode(pp, this));
                else if(pp.equalsName("if") || pp.equalsName("else"))
                    children.add(new ConditionNode(pp, this));
                else if(pp.equalsName("forEach"))
                    children.add(new ForEachNode(pp, this));
            }
    }

    /**
     * Reads one alg element: turns its type attribute into algType, writes that algorithm's
     * defaults, then copies the recognized param values over them until the alg end tag.
     */
    protected void parseAlgorithm(final XmlPullParser pp) throws Exception
    {
        final String type = pp.getAttributeValue("type");
        // algType becomes the 1-based position of the first matching entry among the ten names
        // checked; for example, a type equal to typeNames[3] gives 4. A missing or unmatched type
        // leaves algType as it was, which is 0 on a new node.
        if(ColorNames.typeNames[0].equals(type)) algType = 1;
        else if(ColorNames.typeNames[1].equals(type)) algType = 2;
        else if(ColorNames.typeNames[2].equals(type)) algType = 3;
        else if(ColorNames.typeNames[3].equals(type)) algType = 4;
        else if(ColorNames.typeNames[4].equals(type)) algType = 5;
        else if(ColorNames.typeNames[5].equals(type)) algType = 6;
        else if(ColorNames.typeNames[6].equals(type)) algType = 7;
        else if(ColorNames.typeNames[7].equals(type)) algType = 8;
        else if(ColorNames.typeNames[8].equals(type)) algType = 9;
        else if(ColorNames.typeNames[9].equals(type)) algType = 10;

        // Defaults must be written before the params are read, so a param that is present
        // overrides its default and an absent param keeps it.
        applyAlgorithmDefaults();

        // Each case reads param elements up to the alg end tag and keeps only the types that
        // algorithm knows. extLst subtrees are skipped so their nested elements are never read as
        // params. algType 0 and 9 have no case, so their param elements are left to the loop in
        // parse, which passes over them.
        switch(algType)
        {
            case 1:
                while(pp.next() != 3 || !pp.equalsName("alg"))
                    if(pp.getEventType() == 2)
                    {
                        if(pp.equalsName("param"))
                        {
                            final String t = pp.getAttributeValue("type");
                            final String v = pp.getAttributeValue("val");
                            if("ar".equals(t))
                            {
                                // For example, val="1.5" replaces the default "0" with "1.5".
                                aspectRatio2 = v;
                            }
                            else if("horzAlign".equals(t))
                            {
                                horzAlign = v;
                            }
                            else if("vertAlign".equals(t))
                            {
                                vertAlign = v;
                            }
                        }
                        else if(pp.equalsName("extLst"))
                            pp.skipSubTree();
                    }
                break;

            case 2:
                while(pp.next() != 3 || !pp.equalsName("alg"))
                    if(pp.getEventType() == 2)
                    {
                        if(pp.equalsName("param"))
                        {
                            final String t = pp.getAttributeValue("type");
                            final String v = pp.getAttributeValue("val");
                            if("srcNode".equals(t))
                            {
                                srcNode = v;
                            }
                            else if("dstNode".equals(t))
                            {
                                dstNode = v;
                            }
                            else if("begPts".equals(t))
                            {
                                begPts = v;
                            }
                            else if("endPts".equals(t))
                            {
                                endPts = v;
                            }
                            else if("bendPt".equals(t))
                            {
                                bendPt = v;
                            }
                            else if("connRout".equals(t))
                            {
                                connRout = v;
                            }
                            else if("begSty".equals(t))
                            {
                                begSty = v;
                            }
                            else if("endSty".equals(t))
                            {
                                endSty = v;
                            }
                            else if("dim".equals(t))
                            {
                                dim = v;
                            }
                            else if("alignTx".equals(t))
                            {
                                if("0".equals(v)) alignTx = "0";
                            }
                            else if("horzAlign".equals(t))
                            {
                                horzAlign = v;
                            }
                            else if("vertAlign".equals(t))
                            {
                                vertAlign = v;
                            }
                        }
                        else if(pp.equalsName("extLst"))
                            pp.skipSubTree();
                    }
                break;

            case 3:
                while(pp.next() != 3 || !pp.equalsName("alg"))
                    if(pp.getEventType() == 2)
                    {
                        if(pp.equalsName("param"))
                        {
                            final String t = pp.getAttributeValue("type");
                            final String v = pp.getAttributeValue("val");
                            if("rotPath".equals(t))
                            {
                                rotPath = v;
                            }
                            else if("stAng".equals(t))
                            {
                                stAng = v;
                            }
                            else if("spanAng".equals(t))
                            {
                                spanAng = v;
                            }
                            else if("stElem".equals(t))
                            {
                                stElem = v;
                            }
                            else if("ctrShpMap".equals(t))
                            {
                                ctrShpMap = v;
                            }
                            else if("horzAlign".equals(t))
                            {
                                horzAlign = v;
                            }
                            else if("vertAlign".equals(t))
                            {
                                vertAlign = v;
                            }
                        }
                        else if(pp.equalsName("extLst"))
                            pp.skipSubTree();
                    }
                break;

            // linDir is also read by cases 6 and 7; cases 4 and 6 default it to "fromL" and case 7
            // to "fromT".
            case 4:
                while(pp.next() != 3 || !pp.equalsName("alg"))
                    if(pp.getEventType() == 2)
                    {
                        if(pp.equalsName("param"))
                        {
                            final String t = pp.getAttributeValue("type");
                            final String v = pp.getAttributeValue("val");
                            if("linDir".equals(t))
                            {
                                linDir = v;
                            }
                            else if("chAlign".equals(t))
                            {
                                chAlign = v;
                            }
                            else if("secLinDir".equals(t))
                            {
                                secLinDir = v;
                            }
                            else if("secChAlign".equals(t))
                            {
                                secChAlign = v;
                            }
                            else if("horzAlign".equals(t))
                            {
                                horzAlign = v;
                            }
                            else if("vertAlign".equals(t))
                            {
                                vertAlign = v;
                            }
                        }
                        else if(pp.equalsName("extLst"))
                            pp.skipSubTree();
                    }
                break;

            case 5:
                while(pp.next() != 3 || !pp.equalsName("alg"))
                    if(pp.getEventType() == 2)
                    {
                        if(pp.equalsName("param"))
                        {
                            final String t = pp.getAttributeValue("type");
                            final String v = pp.getAttributeValue("val");
                            if("hierAlign".equals(t))
                            {
                                hierAlign = v;
                            }
                            else if("horzAlign".equals(t))
                            {
                                horzAlign = v;
                            }
                            else if("vertAlign".equals(t))
                            {
                                vertAlign = v;
                            }
                        }
                        else if(pp.equalsName("extLst"))
                            pp.skipSubTree();
                    }
                break;

            case 6:
                while(pp.next() != 3 || !pp.equalsName("alg"))
                    if(pp.getEventType() == 2)
                    {
                        if(pp.equalsName("param"))
                        {
                            final String t = pp.getAttributeValue("type");
                            final String v = pp.getAttributeValue("val");
                            if("linDir".equals(t))
                            {
                                linDir = v;
                            }
                            else if("nodeHorzAlign".equals(t))
                            {
                                nodeHorzAlign = v;
                            }
                            else if("nodeVertAlign".equals(t))
                            {
                                nodeVertAlign = v;
                            }
                            else if("horzAlign".equals(t))
                            {
                                horzAlign = v;
                            }
                            else if("vertAlign".equals(t))
                            {
                                vertAlign = v;
                            }
                        }
                        else if(pp.equalsName("extLst"))
                            pp.skipSubTree();
                    }
                break;

            case 7:
                while(pp.next() != 3 || !pp.equalsName("alg"))
                    if(pp.getEventType() == 2)
                    {
                        if(pp.equalsName("param"))
                        {
                            final String t = pp.getAttributeValue("type");
                            final String v = pp.getAttributeValue("val");
                            if("pyraLvlNode".equals(t))
                            {
                                pyraLvlNode = v;
                            }
                            else if("pyraTxBkgdNode".equals(t))
                            {
                                pyraTxBkgdNode = v;
                            }
                            else if("pyraAcctBkgdNode".equals(t))
                            {
                                pyraAcctBkgdNode = v;
                            }
                            else if("linDir".equals(t))
                            {
                                linDir = v;
                            }
                            else if("txDir".equals(t))
                            {
                                txDir = v;
                            }
                            else if("pyraAcctPos".equals(t))
                            {
                                pyraAcctPos = v;
                            }
                            else if("pyraAcctTxMar".equals(t))
                            {
                                pyraAcctTxMar = v;
                            }
                            else if("horzAlign".equals(t))
                            {
                                horzAlign = v;
                            }
                            else if("vertAlign".equals(t))
                            {
                                vertAlign = v;
                            }
                        }
                        else if(pp.equalsName("extLst"))
                            pp.skipSubTree();
                    }
                break;

            case 8:
                while(pp.next() != 3 || !pp.equalsName("alg"))
                    if(pp.getEventType() == 2)
                    {
                        if(pp.equalsName("param"))
                        {
                            final String t = pp.getAttributeValue("type");
                            final String v = pp.getAttributeValue("val");
                            if("bkpt".equals(t))
                            {
                                bkpt = v;
                            }
                            else if("bkPtFixedVal".equals(t))
                            {
                                bkPtFixedVal = v;
                            }
                            else if("off".equals(t))
                            {
                                off = v;
                            }
                            else if("contDir".equals(t))
                            {
                                contDir = v;
                            }
                            else if("grDir".equals(t))
                            {
                                grDir = v;
                            }
                            else if("flowDir".equals(t))
                            {
                                flowDir = v;
                            }
                            else if("horzAlign".equals(t))
                            {
                                horzAlign = v;
                            }
                            else if("vertAlign".equals(t))
                            {
                                vertAlign = v;
                            }
                        }
                        else if(pp.equalsName("extLst"))
                            pp.skipSubTree();
                    }
                break;

            // This case reads fifteen text-related params plus the two alignments; lnSpPar is the
            // only one here whose field name differs from its param type.
            case 10:
                while(pp.next() != 3 || !pp.equalsName("alg"))
                    if(pp.getEventType() == 2)
                    {
                        if(pp.equalsName("param"))
                        {
                            final String t = pp.getAttributeValue("type");
                            final String v = pp.getAttributeValue("val");
                            if("autoTxRot".equals(t))
                            {
                                autoTxRot = v;
                            }
                            else if("lnSpAfChP".equals(t))
                            {
                                lnSpAfChP = v;
                            }
                            else if("lnSpAfParP".equals(t))
                            {
                                lnSpAfParP = v;
                            }
                            else if("lnSpCh".equals(t))
                            {
                                lnSpCh = v;
                            }
                            else if("lnSpPar".equals(t))
                            {
                                lnSpAtParP = v;
                            }
                            else if("parTxLTRAlign".equals(t))
                            {
                                parTxLTRAlign = v;
                            }
                            else if("parTxRTLAlign".equals(t))
                            {
                                parTxRTLAlign = v;
                            }
                            else if("shpTxLTRAlignCh".equals(t))
                            {
                                shpTxLTRAlignCh = v;
                            }
                            else if("shpTxRTLAlignCh".equals(t))
                            {
                                shpTxRTLAlignCh = v;
                            }
                            else if("stBulletLvl".equals(t))
                            {
                                stBulletLvl = v;
                            }
                            else if("txAnchorHorz".equals(t))
                            {
                                txAnchorHorz = v;
                            }
                            else if("txAnchorHorzCh".equals(t))
                            {
                                txAnchorHorzCh = v;
                            }
                            else if("txAnchorVert".equals(t))
                            {
                                txAnchorVert = v;
                            }
                            else if("txAnchorVertCh".equals(t))
                            {
                                txAnchorVertCh = v;
                            }
                            else if("txBlDir".equals(t))
                            {
                                txBlDir = v;
                            }
                            else if("horzAlign".equals(t))
                            {
                                horzAlign = v;
                            }
                            else if("vertAlign".equals(t))
                            {
                                vertAlign = v;
                            }
                        }
                        else if(pp.equalsName("extLst"))
                            pp.skipSubTree();
                    }
                break;

            default:
                break;
        }
    }

    /**
     * Writes fixed default strings into the fields of the current algType. algType 0 or 9 leaves
     * every field untouched. It only assigns values, so calling it after the params were read
     * would erase them.
     */
    private void applyAlgorithmDefaults()
    {
        switch(algType)
        {
            case 1:
                aspectRatio2 = "0";
                horzAlign = "ctr";
                vertAlign = "mid";
                break;
            case 2:
                // Both point lists default to the same comma-separated set of four positions.
                begPts = "bCtr, midL, midR, tCtr";
                endPts = "bCtr, midL, midR, tCtr";
                bendPt = "def";
                connRout = "straight";
                begSty = "noArr";
                endSty = "arr";
                dim = "2D";
                alignTx = "1";
                horzAlign = "ctr";
                vertAlign = "mid";
                break;
            case 3:
                rotPath = "none";
                stAng = "0";
                spanAng = "360";
                stElem = "node";
                ctrShpMap = "none";
                horzAlign = "ctr";
                vertAlign = "mid";
                break;
            case 4:
                linDir = "fromL";
                chAlign = "l";
                secLinDir = "none";
                secChAlign = "none";
                horzAlign = "ctr";
                vertAlign = "mid";
                break;
            case 5:
                hierAlign = "tCtrCh";
                horzAlign = "ctr";
                vertAlign = "mid";
                break;
            case 6:
                linDir = "fromL";
                nodeHorzAlign = "ctr";
                nodeVertAlign = "mid";
                horzAlign = "ctr";
                vertAlign = "mid";
                break;
            case 7:
                linDir = "fromT";
                txDir = "fromT";
                pyraAcctPos = "bef";
                pyraAcctTxMar = "step";
                horzAlign = "ctr";
                vertAlign = "mid";
                break;
            case 8:
                bkpt = "endCnv";
                bkPtFixedVal = "2";
                off = "off";
                contDir = "sameDir";
                grDir = "tL";
                flowDir = "row";
                horzAlign = "ctr";
                vertAlign = "mid";
                break;
            case 10:
                autoTxRot = "upr";
                lnSpAfChP = "10";
                lnSpAfParP = "20";
                lnSpCh = "75";
                lnSpAtParP = "85";
                parTxLTRAlign = "ctr";
                parTxRTLAlign = "ctr";
                shpTxLTRAlignCh =  "ctr";
                shpTxRTLAlignCh = "ctr";
                stBulletLvl = "2";
                txAnchorHorz = "none";
                txAnchorHorzCh = "none";
                txAnchorVert = "mid";
                txAnchorVertCh = "mid";
                txBlDir = "horz";
                horzAlign = "ctr";
                vertAlign = "mid";
                break;
            default:
                break;
        }
    }

    /**
     * Adds one HashMap per constr element to constraints. The list is created on first use, so
     * several constrLst elements add to one list. Each map holds the same eleven attribute keys
     * plus extLst, with values exactly as the parser returns them.
     */
    protected void parseConstraints(final XmlPullParser pp) throws Exception
    {
        if(constraints == null)
            constraints = new ArrayList();

        // Start tags other than constr directly inside constrLst are ignored; the loop ends only
        // at the constrLst end tag.
        while(pp.next() != 3 || !pp.equalsName("constrLst"))
            if(pp.getEventType() == 2 && pp.equalsName("constr"))
            {
                // For example, <constr type="w" for="ch" val="40"/> gives a map with type "w", for
                // "ch" and val "40", the other attribute keys holding whatever the parser returns
                // for attributes that are absent, and extLst null.
                final HashMap map = new HashMap();
                map.put("type", pp.getAttributeValue("type"));
                map.put("forName", pp.getAttributeValue("forName"));
                map.put("for", pp.getAttributeValue("for"));
                map.put("refType", pp.getAttributeValue("refType"));
                map.put("refFor", pp.getAttributeValue("refFor"));
                map.put("refForName", pp.getAttributeValue("refForName"));
                map.put("op", pp.getAttributeValue("op"));
                map.put("fact", pp.getAttributeValue("fact"));
                map.put("val", pp.getAttributeValue("val"));
                map.put("ptType", pp.getAttributeValue("ptType"));
                map.put("refPtType", pp.getAttributeValue("refPtType"));

                NodeListParser extNode = null;
                // Reading to the constr end tag consumes the nested content. extLst stays null
                // when absent, and a second extLst replaces the first.
                while(pp.next() != 3 || !pp.equalsName("constr"))
                    if(pp.getEventType() == 2)
                        if(pp.equalsName("extLst")) extNode = new NodeListParser(pp, "extLst");
                map.put("extLst", extNode);

                constraints.add(map);
            }
    }

    /**
     * Works like parseConstraints but for rule elements. A missing fact, max or val is stored as
     * the string "NaN", so those three keys never hold null and Double.parseDouble on them gives
     * NaN. For example, <rule type="w" val="50"/> yields fact "NaN", max "NaN" and val "50"; the
     * other attributes are stored as read.
     */
    protected void parseRules(final XmlPullParser pp) throws Exception
    {
        if(rules == null)
            rules = new ArrayList();

        // Start tags other than rule directly inside ruleLst are ignored.
        while(pp.next() != 3 || !pp.equalsName("ruleLst"))
            if(pp.getEventType() == 2 && pp.equalsName("rule"))
            {
                final HashMap map = new HashMap();
                String temp = pp.getAttributeValue("fact");
                if(temp == null) temp = "NaN";
                map.put("fact", temp);
                map.put("for", pp.getAttributeValue("for"));
                map.put("forName", pp.getAttributeValue("forName"));
                temp = pp.getAttributeValue("max");
                if(temp == null) temp = "NaN";
                map.put("max", temp);
                map.put("ptType", pp.getAttributeValue("ptType"));
                map.put("type", pp.getAttributeValue("type"));
                temp = pp.getAttributeValue("val");
                if(temp == null) temp = "NaN";
                map.put("val", temp);

                NodeListParser extNode = null;
                while(pp.next() != 3 || !pp.equalsName("rule"))
                    if(pp.getEventType() == 2)
                        if(pp.equalsName("extLst")) extNode = new NodeListParser(pp, "extLst");
                map.put("extLst", extNode);

                rules.add(map);
            }
    }

    /**
     * Scans the attributes by index, stores the six it recognizes and ignores the rest. It then
     * reads the element to its end tag, keeping the last extLst, so the loop in parse never sees
     * presOf content.
     */
    protected void parsePresOf(final XmlPullParser pp) throws Exception
    {
        final int len = pp.getAttributeCount();
        for(int i = 0; i < len; i++)
        {
            final String json = pp.getAttributeName(i);
            if("axis".equals(json)) axis = pp.getAttributeValue(i);
            else if("cnt".equals(json)) cnt = pp.getAttributeValue(i);
            else if("hideLastTrans".equals(json)) hideLastTrans = pp.getAttributeValue(i);
            else if("ptType".equals(json)) ptType = pp.getAttributeValue(i);
            else if("st".equals(json)) startPt = pp.getAttributeValue(i);
            else if("step".equals(json)) step = pp.getAttributeValue(i);
        }

        while(pp.next() != 3 || !pp.equalsName("presOf"))
            if(pp.getEventType() == 2)
                if(pp.equalsName("extLst")) presOfExt = new NodeListParser(pp, "extLst");
    }

    /**
     * Each recognized variable element stores its val attribute in the field of the same name;
     * unknown elements are skipped, and a repeated element overwrites the earlier value. The
     * else-if chain belongs to the inner name test, so only start tags are examined.
     */
    private void parseVarLst(final XmlPullParser pp) throws Exception
    {
        while(pp.next() != 3 || !pp.equalsName("varLst"))
            if(pp.getEventType() == 2)
                if(pp.equalsName("orgChart"))
                    orgChart = pp.getAttributeValue("val");
                else if(pp.equalsName("chMax"))
                    chMax = pp.getAttributeValue("val");
                else if(pp.equalsName("chPref"))
                    chPref = pp.getAttributeValue("val");
                else if(pp.equalsName("bulletEnabled"))
                    bulletEnabled = pp.getAttributeValue("val");
                else if(pp.equalsName("dir"))
                    dir = pp.getAttributeValue("val");
                else if(pp.equalsName("hierBranch"))
                    hierBranch = pp.getAttributeValue("val");
                else if(pp.equalsName("animOne"))
                    animOne = pp.getAttributeValue("val");
                else if(pp.equalsName("animLvl"))
                    animLvl = pp.getAttributeValue("val");
                else if(pp.equalsName("resizeHandles"))
                    resizeHandles = pp.getAttributeValue("val");
    }

    //flags every ancestor as containing a layoutNode
    private void markAncestors(final LayoutNode node)
    {
        // Recursion stops at the root, whose parent is null; its depth equals the node's nesting
        // depth.
        if(node == null) return;
        node.hasLayoutDescendant = true;
        markAncestors(node.parent);
    }

    //** Vars ****************************************************************
    public int aspectRatio; // 1 = layoutNode, 2 = choose
    /**
     * These fields are filled by parseVarLst from the matching varLst child and stay null when
     * that child is absent.
     */
    public String animLvl;
    public String animOne;
    public String bulletEnabled;
    public String chMax;
    public String chPref;
    public String dir;
    public String hierBranch;
    public String orgChart;
    public String resizeHandles;
    /**
     * hasShape is set when a shape element is parsed; hasLayoutDescendant is set by markAncestors
     * when any layoutNode appears below this node.
     */
    public boolean hasShape, hasLayoutDescendant;

    /**
     * Releases every child depth-first before clearing the list. It empties the constraint and
     * rule maps, closes shape and presOfExt, and nulls the String fields and parent. Lists and
     * closable fields are checked for null, so a second call finds them null and skips them.
     */
    public void release()
    {
        if(children != null)
        {
            final int len = children.size();
            // Each child is cast to LayoutNode, so every entry that parse adds, including
            // condition and forEach entries, must be usable as one.
            for(int i = 0; i < len; i++)
                ((LayoutNode)children.get(i)).release();
            children.clear();
            children = null;
        }

        alignTx = null;
        animLvl = null;
        animOne = null;
        aspectRatio2 = null;
        autoTxRot = null;
        begSty = null;
        bendPt = null;
        begPts = null;
        bkpt = null;
        bkPtFixedVal = null;
        bulletEnabled = null;
        chAlign = null;
        chOrder = null;
        chMax = null;
        chPref = null;
        connRout = null;
        if(constraints != null)
        {
            final int len = constraints.size();
            for(int i = 0; i < len; i++)
                ((HashMap)constraints.get(i)).clear();
            constraints.clear();
            constraints = null;
        }
        contDir = null;
        ctrShpMap = null;
        dim = null;
        dir = null;
        dstNode = null;
        endPts = null;
        endSty = null;
        reserved1 = null;
        flowDir = null;
        grDir = null;
        hierAlign = null;
        hierBranch = null;
        horzAlign = null;
        linDir = null;
        lnSpAfChP = null;
        lnSpAfParP = null;
        lnSpCh = null;
        lnSpAtParP = null;
        moveWith = null;
        name = null;
        nodeHorzAlign = null;
        nodeVertAlign = null;
        off = null;
        orgChart = null;
        // Clearing parent removes the upward link, so the released node keeps no reference to its
        // ancestors.
        parent = null;
        parTxLTRAlign = null;
        parTxRTLAlign = null;
        axis = null;
        cnt = null;
        if(presOfExt != null)
        {
            presOfExt.close();
            presOfExt = null;
        }
        hideLastTrans = null;
        ptType = null;
        startPt = null;
        step = null;
        pyraAcctBkgdNode = null;
        pyraAcctPos = null;
        pyraAcctTxMar = null;
        pyraLvlNode = null;
        pyraTxBkgdNode = null;
        resizeHandles = null;
        rotPath = null;
        if(rules != null)
        {
            final int len = rules.size();
            for(int i = 0; i < len; i++)
                ((HashMap)rules.get(i)).clear();
            rules.clear();
            rules = null;
        }
        secChAlign = null;
        secLinDir = null;
        if(shape != null)
        {
            shape.close();
            shape = null;
        }
        shpTxLTRAlignCh = null;
        shpTxRTLAlignCh = null;
        spanAng = null;
        srcNode = null;
        stAng = null;
        stBulletLvl = null;
        stElem = null;
        styleLbl = null;
        txAnchorHorz = null;
        txAnchorHorzCh = null;
        txAnchorVertCh = null;
        txAnchorVert = null;
        txBlDir = null;
        txDir = null;
        vertAlign = null;
    }
}
