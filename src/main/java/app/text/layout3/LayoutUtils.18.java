package app.text.layout3;

import app.doc.base.field.CharInfo;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.doc.model.DocumentModel;
import app.geom.render.CellRef;
import app.geom.render.Container2;
import app.geom.render.ItemNode;
import app.geom.render.node.LayoutNode;
import app.geom.render.state.CaretState;
import app.border2.CursorFinder;
import app.editor.input.TextContent;
import app.style2.TextEditUtil;
import app.fields.FieldCodeUtil;
import app.fields.FieldManager;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Utility class for text layout operations including hit-testing,
 * node lookup, position resolution, and number formatting.
 */
public final class LayoutUtils {

    /** The Arabic tatweel (kashida) character. */
    public static final char[] TATWEEL = {'\u0640'};
    
    /**
     * Searches in a fixed order: floating objects in the candidate's child objects, then its
     * object list, then the trailing and leading items of a kind 5 first child, then a descending
     * walk. The first hit ends each stage, and null means no node lies under the point.
     */
    public static final LayoutNode hitTest(TextEditor _editor,
                                            float _x, float _y, boolean _loose,
                                            boolean _skipLocked, boolean _skipHidden,
                                            boolean _backward) {
        LayoutNode _cand = findNodeAtPoint(_editor, _x, _y);
        if (_cand == null) return null;
        
        // From here on, _lx and _ly are relative to the parent of whatever _result points at.
        // Every step down subtracts that node's origin.
        float _lx = _x - _cand.getX0();
        float _ly = _y - _cand.getY0();
        LayoutNode _result = _cand.getFirst();
        List _aux = ((Anchor) _cand).getChildObjects();
        boolean _found = false;
        // Scratch buffer shared with the helpers. _lx and _ly take its values only on a hit, so a
        // miss leaves the current coordinates untouched.
        float[] _dp = { 0, 0 };
        
        if (_aux != null && _aux.size() > 0) {
            int _as = _aux.size();
            for (int _i = 0; _i < _as; _i++) {
                ItemNode _ao = (ItemNode) _aux.get(_i);
                if (_ao != null && _ao.getKind() == 26) {
                    ISolidObject _mo = (ISolidObject) _ao.getObject();
                    if (_mo != null) {
                        if (_mo.isComposite()) {
                            _dp[0] = _lx;
                            _dp[1] = _ly;
                            LayoutNode _cr = hitSolidObjects(_dp, _mo.getObjects());
                            if (_cr != null) {
                                _found = true;
                                _result = _cr;
                                _lx = _dp[0];
                                _ly = _dp[1];
                                break;
                            }
                        } else {
                            SolidContentInterface _fl = _mo.getDataByPointer();
                            if (_fl instanceof TextContent && _mo.getLayoutType() != 4) {
                                TextFrame _fo = ((TextContent) _fl).getTextLayout();
                                float _rx = _lx - _mo.getX();
                                float _ry = _ly - _mo.getY();
                                // Strict comparisons, so a point exactly on the box edge misses.
                                // The extent comes from the object's size while the origin comes
                                // from the frame.
                                if (_fo != null && _rx > _fo.getX0() && _rx < _fo.getX0() + _mo.getWidth() &&
                                        _ry > _fo.getY0() && _ry < _fo.getY0() + _mo.getHeight()) {
                                    _found = true;
                                    _result = _fo.getFirst();
                                    // The point moves into the frame's content space using the
                                    // object position and the frame offset, not the frame origin.
                                    // With _lx 100, object x 40 and offset x 5, the result is 55.
                                    _lx = _lx - _mo.getX() - _fo.getOffsetX();
                                    _ly = _ly - _mo.getY() - _fo.getOffsetY();
                                    break;
                                }
                            }
                        }
                    }
                } else if (_ao != null && _ao.getKind() == 66) {
                    // A kind 66 hit is returned immediately, without descent, and ends the whole
                    // search even if later entries would also match.
                    Rectangle2D _frame = ((FrameLayoutBox) _ao).computeBounds(_editor.getZoomFactor());
                    if (_frame != null && _frame.contains(new Point2D.Float(_lx, _ly))) {
                        return _ao;
                    }
                }
            }
        }
        
        // The object list is consulted only when no child object matched. It uses the frame's own
        // contains test rather than the strict box test.
        if (!_found) {
            List _fcs = ((Anchor) _cand).getObjectList();
            if (_fcs != null && _fcs.size() > 0) {
                int _fc = _fcs.size();
                for (int _fi = 0; _fi < _fc; _fi++) {
                    ISolidObject _fop = (ISolidObject) _fcs.get(_fi);
                    if (_fop != null) {
                        SolidContentInterface _fdp = _fop.getDataByPointer();
                        if (_fdp instanceof TextContent) {
                            TextFrame _ftl = ((TextContent) _fdp).getTextLayout();
                            if (_ftl != null && _ftl.contains(_lx - _fop.getX(), _ly - _fop.getY())) {
                                _found = true;
                                _result = _ftl.getFirst();
                                _lx = _lx - _fop.getX() - _ftl.getOffsetX();
                                _ly = _ly - _fop.getY() - _ftl.getOffsetY();
                                break;
                            }
                        }
                    }
                }
            }
        }
        
        // Trailing items are tried before leading items, and a trailing hit skips the leading
        // pass. Only direct children of each item are tested, in coordinates relative to both the
        // result and the item origin.
        if (!_found && _result != null && _result.getKind() == 5) {
            LayoutBox _ru = (LayoutBox) _result;
            for (LayoutNode _up = _ru.getTrailingItems(); _up != null; _up = _up.getNext()) {
                _dp[0] = _lx - _result.getX0() - _up.getX0();
                _dp[1] = _ly - _result.getY0() - _up.getY0();
                LayoutNode _tr = hitChild(_dp, _up);
                if (_tr != null) {
                    _result = _tr;
                    _lx = _dp[0];
                    _ly = _dp[1];
                    _found = true;
                    break;
                }
            }
            if (!_found) {
                for (LayoutNode _bp = ((LayoutBox) _result).getLeadingItems(); _bp != null; _bp = _bp.getNext()) {
                    _dp[0] = _lx - _result.getX0() - _bp.getX0();
                    _dp[1] = _ly - _result.getY0() - _bp.getY0();
                    LayoutNode _hr = hitChild(_dp, _bp);
                    if (_hr != null) {
                        _result = _hr;
                        _lx = _dp[0];
                        _ly = _dp[1];
                        break;
                    }
                }
            }
        }
        
        // This walk descends into the first child when a node holds the point and moves to the
        // next sibling when it does not. It never climbs back up, so running out of siblings at
        // any depth returns null even if an outer sibling would have matched.
        while (_result != null) {
            int _idx = _result.getKind();
            boolean _match = false;
            
            if (_idx == 5 || _idx == 1) {
                _match = _result.contains(_lx, _ly);
            } else {
                _match = _result.containsPoint(_lx, _ly);
            }
            
            if (_match) {
                if (_idx == 1) {
                    return _result;
                }
                _lx -= _result.getX0();
                _ly -= _result.getY0();
                _result = _result.getFirst();
            } else if (_idx == 1 || _backward) {
                LayoutNode _cc = _result.getLast();
                LayoutNode _pn = _result.getParent();
                if (_cc != null && _cc.getKind() == 0 && _pn != null) {
                    float _lw = ((CellRef) _cc).getBorderWidth();
                    short _seg = _result.getAlignment();
                    float _gx0 = _result.getX0();
                    float _gy0 = _result.getY0();
                    float _gw = _result.getWidth();
                    float _gh = _result.getHeight();
                    
                    // Alignments 0 and 1 adjust the width and all others the height. Backward mode
                    // takes the parent's full extent; otherwise the border width is added or
                    // subtracted. With width 50 and border 2, alignment 0 gives 52 and alignment 1
                    // gives 48.
                    switch (_seg) {
                        case 0: _gw = _backward ? _pn.getWidth() : _gw + _lw; break;
                        case 1: _gw = _backward ? _pn.getWidth() : _gw - _lw; break;
                        case 2: _gh = _backward ? _pn.getHeight() : _gh + _lw; break;
                        default: _gh = _backward ? _pn.getHeight() : _gh - _lw; break;
                    }
                    
                    // accept points within half a unit of the widened bounds
                    if (_gx0 - _lx <= 0.5 && _lx - _gx0 - _gw <= 0.5 &&
                            _gy0 - _ly <= 0.5 && _ly - _gy0 - _gh <= 0.5) {
                        // Returned as is, without descending, so the caller can get a node that is
                        // not kind 1. With x0 10 and width 52, any x from 9.5 to 62.5 is accepted.
                        return _result;
                    }
                }
                _result = _result.getNext();
            } else {
                _result = _result.getNext();
            }
        }
        
        return null;
    }
    
    /**
     * Only direct children of the line are searched, and the first kind 41 wins.
     */
    public static final LayoutNode findSpecialChild(TextEditor _editor, long _llc) {
        LayoutNode _papr = findAt(_editor, _llc, true);
        if (_papr == null) return null;
        LayoutNode _cc = _papr.getFirst();
        while (_cc != null) {
            if (_cc.getKind() == 41) return _cc;
            _cc = _cc.getNext();
        }
        return null;
    }
    
    /**
     * Same walk as hitTest without floating objects or tolerance. It stops at kind 41, which uses
     * contains.
     */
    public static final LayoutNode hitTestSpecial(TextEditor _editor, float _x, float _y) {
        LayoutNode _cand = findNodeAtPoint(_editor, _x, _y);
        if (_cand == null) return null;
        float _lx = _x - _cand.getX0();
        float _ly = _y - _cand.getY0();
        LayoutNode _result = _cand.getFirst();
        
        while (_result != null) {
            int _idx = _result.getKind();
            boolean _match = (_idx == 41) 
                ? _result.contains(_lx, _ly) 
                : _result.containsPoint(_lx, _ly);
            
            if (_match) {
                if (_idx == 41) return _result;
                _lx -= _result.getX0();
                _ly -= _result.getY0();
                _result = _result.getFirst();
            } else {
                _result = _result.getNext();
            }
        }
        
        return null;
    }
    
    /**
     * Only direct children are tested and the first hit wins. The coordinates are not translated,
     * so the caller reuses them unchanged.
     */
    private static final LayoutNode hitChild(float[] _coord, LayoutNode _parent) {
        if (_parent == null) return null;
        for (LayoutNode _n = _parent.getFirst(); _n != null; _n = _n.getNext()) {
            if (_n.containsPoint(_coord[0], _coord[1])) {
                return _n;
            }
        }
        return null;
    }
    
    /**
     * Text frames are tested in array order and the first hit wins. _coord is rewritten only on a
     * hit; null or empty input returns null.
     */
    private static final LayoutNode hitSolidObjects(float[] _coord, ISolidObject[] _sobj) {
        if (_sobj == null || _sobj.length == 0) return null;
        LayoutNode _result = null;
        int _cnt = _sobj.length;
        for (int _i = 0; _i < _cnt; _i++) {
            if (_sobj[_i] != null) {
                SolidContentInterface _fl = _sobj[_i].getDataByPointer();
                if (_fl instanceof TextContent) {
                    TextFrame _fo = ((TextContent) _fl).getTextLayout();
                    float _rx = _coord[0] - _sobj[_i].getX();
                    float _ry = _coord[1] - _sobj[_i].getY();
                    
                    if (_fo != null && _rx > _fo.getX0() && _rx < _fo.getX0() + _sobj[_i].getWidth() &&
                            _ry > _fo.getY0() && _ry < _fo.getY0() + _sobj[_i].getHeight()) {
                        _result = _fo.getFirst();
                        _coord[0] = _coord[0] - _sobj[_i].getX() - _fo.getOffsetX();
                        _coord[1] = _coord[1] - _sobj[_i].getY() - _fo.getOffsetY();
                        break;
                    }
                }
            }
        }
        return _result;
    }
    
    /**
     * Without either mark bit, this is a plain offset lookup and the point and _margin are
     * ignored. The test is for equality, so at most one flag is set.
     */
    public static final TextLine findAtPosition(TextEditor _editor, long _cp, float _xpos, float _ypos, boolean _inclusive, float _margin) {
        long _bits = TextEditUtil.getMarkBits(_cp);
        boolean _openEdge = (_bits == 1152921504606846976L);
        boolean _closeEdge = (_bits == 2305843009213693952L);
        
        if (!_openEdge && !_closeEdge) {
            return findAt(_editor, _cp, _inclusive);
        }
        
        // The point is divided by _margin before lookup, so 200 with a margin of 2 becomes 100.
        Anchor _item = findNodeAtPoint(_editor, _xpos / _margin, _ypos / _margin);
        if (_item == null) return null;
        
        Band _ip = null;
        // One flag selects the start band and the other the end band. A missing band gives null.
        if (_openEdge) {
            _ip = _item.getStartBand();
        } else {
            _ip = _item.getEndBand();
        }
        
        if (_ip != null) {
            LayoutNode _child = findTimedChild(_editor, _cp, _inclusive, _ip);
            if (_child != null) {
                return (TextLine) _child;
            }
        }
        
        return null;
    }

    /**
     * _band must not be null. Kind 4 is resolved through CursorFinder and kind 66 is unwrapped one
     * level. Anything that is not kind 3 afterwards yields null.
     */
    public static LayoutNode findTimedChild(TextEditor _editor, long _pos, boolean _fwd, LayoutNode _band) {
        LayoutNode _node = _band.getChildAtOffset(_pos, _fwd);
        
        if (_node != null) {
            if (_node.getKind() == 4) {
                _node = CursorFinder.findCursorTarget(_node, _pos, _fwd);
            } else if (_node.getKind() == 66) {
                _node = _node.getChildAtOffset(_pos, _fwd);
            }
            
            if (_node == null || _node.getKind() != 3) {
                return null;
            }
            
            LayoutNode _curr = _node.getFirst();
            DocumentModel _doc = _editor.getDocumentModel();
            
            while (_curr != null) {
                long _csp = _curr.getStartOffset(_doc);
                long _cep = _curr.getEndOffset(_doc);
                
                // Lines cover half-open ranges, and an end equal to the position matches only when
                // _fwd is set. With lines [0,10) and [10,20), position 10 gives the first line
                // with _fwd and the second without.
                if ((_csp <= _pos && _cep > _pos) || (_cep == _pos && _fwd)) {
                    return _curr;
                }
                
                _curr = _curr.getNext();
            }
        }
        
        return null;
    }

    public static final TextLine findAt(TextEditor _editor,
                                           long _pos, boolean _fwd) {
        return findInRange(_editor, _pos, _fwd, false);
    }
    
    /**
     * Kind 66 is unwrapped before kind 4 is resolved. With _include2 false, only the direct
     * children of the kind 3 node are scanned.
     */
    public static final TextLine findInRange(TextEditor _editor, long _llc, boolean _pap2, boolean _include2) {
        DocumentModel _doc = _editor.getDocumentModel();
        LayoutNode _node = findElementAt(_editor, _llc, _pap2);
        
        if (_node != null) {
            if (_node.getKind() == 66) {
                _node = _node.getChildAtOffset(_llc, _pap2);
            }
            
            if (_node != null && _node.getKind() == 4) {
                _node = CursorFinder.findCursorTarget(_node, _llc, _pap2);
            }
            
            if (_node == null || _node.getKind() != 3) {
                return null;
            }
            
            LayoutNode _curr = _node.getFirst();
            LayoutNode _prevAnchor = null;
            LayoutNode _leadingTab = null;
            LayoutNode _trailingTab = null;
            
            while (_curr != null) {
                int _idx = _curr.getKind();
                if (_idx != 1) {
                    _prevAnchor = _curr;
                    if (_leadingTab == null) {
                        _leadingTab = _curr;
                    } else if (_trailingTab == null) {
                        _trailingTab = _curr;
                    }
                }
                
                // Descends through first children until kind 1. The first two nodes seen overall
                // are recorded for later resumption.
                while (_include2 && _curr != null && _curr.getKind() != 1) {
                    _curr = _curr.getFirst();
                    if (_leadingTab == null) {
                        _leadingTab = _curr;
                    } else if (_trailingTab == null) {
                        _trailingTab = _curr;
                    }
                }
                
                // Running out while descending, or a node without anchor info, ends the search
                // with null rather than trying the next sibling.
                if (_curr == null || _curr.getAnchorInfo() == null) {
                    return null;
                }
                
                long _csp = _curr.getStartOffset(_doc);
                long _cep = _curr.getEndOffset(_doc);
                
                if ((_csp <= _llc && _cep > _llc) || (_cep == _llc && _pap2)) {
                    return (TextLine) _curr;
                }
                
                _curr = _curr.getNext();
                
                // In descending mode, an exhausted chain resumes from the next sibling of a
                // remembered node: first the last non-kind-1 direct child, then the first, then
                // the second recorded node. Each mark is cleared once it is used, so every
                // resumption happens at most once.
                if (_include2 && _curr == null) {
                    // Resumption is skipped only when the last-child mark is used up and just the
                    // leading mark remains.
                    if (_prevAnchor != null || _leadingTab == null || _trailingTab != null) {
                        if (_curr == null && _prevAnchor != null) {
                            _curr = _prevAnchor.getNext();
                            _prevAnchor = null;
                        }
                        if (_curr == null && _leadingTab != null) {
                            _curr = _leadingTab.getNext();
                            _leadingTab = null;
                        }
                        if (_curr == null && _trailingTab != null) {
                            _curr = _trailingTab.getNext();
                            _trailingTab = null;
                        }
                    }
                }
            }
        }
        
        return null;
    }
    
    /**
     * Same line scan, confined to the given frame. Kind 66 is not unwrapped here.
     */
    public static final TextLine findInParagraph(TextEditor _editor, TextFrame _frameObj, long _llc, boolean _pap2) {
        DocumentModel _doc = _editor.getDocumentModel();
        if (_frameObj == null) return null;
        
        LayoutNode _node = (LayoutElement) _frameObj.findPosition(_llc, _pap2);
        if (_node == null) return null;
        
        if (_node.getKind() == 4) {
            _node = CursorFinder.findCursorTarget(_node, _llc, _pap2);
        }
        
        if (_node == null || _node.getKind() != 3) {
            return null;
        }
        
        LayoutNode _curr = _node.getFirst();
        
        while (_curr != null) {
            long _csp = _curr.getStartOffset(_doc);
            long _cep = _curr.getEndOffset(_doc);
            
            if ((_csp <= _llc && _cep > _llc) || (_cep == _llc && _pap2)) {
                return (TextLine) _curr;
            }
            
            _curr = _curr.getNext();
        }
        
        return null;
    }
    
    /**
     * Uses the descending mode of findInRange, then applies the same boundary rule to the line's
     * children.
     */
    public static final CellRef findLeafAt(TextEditor _editor, long _llc, boolean _pap2) {
        LayoutNode _paragraph = findInRange(_editor, _llc, _pap2, true);
        DocumentModel _doc = _editor.getDocumentModel();
        
        if (_paragraph == null) return null;
        
        LayoutNode _curr = _paragraph.getFirst();
        while (_curr != null) {
            long _csp = _curr.getStartOffset(_doc);
            long _cep = _curr.getEndOffset(_doc);
            
            if ((_csp <= _llc && _cep > _llc) || (_cep == _llc && _pap2)) {
                return (CellRef) _curr;
            }
            
            _curr = _curr.getNext();
        }
        
        return null;
    }
    
    /**
     * Kinds 25 and 24 are returned themselves instead of a line. Kind 66 is not unwrapped.
     */
    public static final LayoutNode findAtOrSpecial(TextEditor _editor, long _llc, boolean _pap2) {
        DocumentModel _doc = _editor.getDocumentModel();
        LayoutNode _node = findElementAt(_editor, _llc, _pap2);
        
        if (_node != null) {
            if (_node.getKind() == 4) {
                _node = CursorFinder.findCursorTarget(_node, _llc, _pap2);
            }
            
            if (_node != null && _node.getKind() == 3) {
                LayoutNode _curr = _node.getFirst();
                
                while (_curr != null) {
                    long _csp = _curr.getStartOffset(_doc);
                    long _cep = _curr.getEndOffset(_doc);
                    
                    if ((_csp <= _llc && _cep > _llc) || (_cep == _llc && _pap2)) {
                        return (TextLine) _curr;
                    }
                    
                    _curr = _curr.getNext();
                }
            } else if (_node != null && (_node.getKind() == 25 || _node.getKind() == 24)) {
                return _node;
            }
        }
        
        return null;
    }
    
    /**
     * 0 doubles as the not-found result.
     */
    public static final int getPageNumber(TextEditor _editor, long _llc, boolean _fwd) {
        Anchor _lln = getNodeAtOffset(_editor, _llc, _fwd);
        
        if (_lln != null) {
            return _lln.getNumberValue();
        }
        
        return 0;
    }
    
    public static final int getPageNumberAt(TextEditor _editor, long _off, boolean _clIn, int _set) {
        Anchor _item = getNodeAtOffsetIn(_editor, _off, _clIn, _set);
        return _item != null ? _item.getNumberValue() : 0;
    }
    
    /**
     * _sjt of -1 selects the field text at the item's start. Blank text falls back to the plain
     * decimal value. A null container or a null formatter result leaves a single space.
     */
    public static char[] formatNumber(LayoutNode _item, int _sjt, int _value) {
        char[] _result = new char[] { ' ' };
        DocumentModel _mdl = _item.getContainer();
        
        if (_mdl != null) {
            String _field;
            
            if (_sjt != -1) {
                _field = FieldCodeUtil.formatSequence(_sjt, _value);
            } else {
                FieldManager _fm = (FieldManager) _mdl.getModelPart(5);
                CharInfo _ad = _fm.fieldAt(_item.getStartOffset(_mdl));
                String _str = FieldCodeUtil.normalizeText(_ad != null ? FieldCodeUtil.getFieldText(_mdl, _ad) : "");
                
                if (_str != null && !_str.trim().equals("")) {
                    _field = FieldCodeUtil.formatWithNumber(_str, _value);
                } else {
                    _field = "" + _value;
                }
            }
            
            if (_field != null) {
                _result = _field.toCharArray();
            }
        }
        
        return _result;
    }

    /**
     * Follows the same rules as formatNumber.
     */
    public static char[] formatNumberText(LayoutNode _item, int _sjt, int _value) {
        char[] _result = new char[] { ' ' };
        DocumentModel _mdl = _item.getContainer();

        if (_mdl != null) {
            String _lt;

            if (_sjt != -1) {
                _lt = FieldCodeUtil.formatSequence(_sjt, _value);
            } else {
                FieldManager _fm = (FieldManager) _mdl.getModelPart(5);
                CharInfo _ad = _fm.fieldAt(_item.getStartOffset(_mdl));
                String _str = FieldCodeUtil.normalizeText(_ad != null ? FieldCodeUtil.getFieldText(_mdl, _ad) : "");

                if (_str != null && !_str.trim().equals("")) {
                    _lt = FieldCodeUtil.formatWithNumber(_str, _value);
                } else {
                    _lt = "" + _value;
                }
            }

            if (_lt != null) {
                _result = _lt.toCharArray();
            }
        }

        return _result;
    }

    public static char[] formatTemplate(LayoutNode _item, int _value) {
        char[] _result = new char[] { ' ' };
        DocumentModel _mdl = _item.getContainer();
        if (_mdl != null) {
            String _str = "";
            FieldManager _fm = (FieldManager) _mdl.getModelPart(5);
            long _soff = _item.getStartOffset(_mdl);
            CharInfo _fi = _fm.fieldAt(_soff);
            _str = _fi != null ? FieldCodeUtil.getFieldText(_mdl, _fi) : "";
            // The pattern is greedy, so everything from the first { to the last } on a line is
            // replaced as one span. "a {b} c" with 7 becomes "a 7 c", then "a7c" once whitespace
            // is stripped.
            _str = _str.replaceAll("\\{.*\\}", String.valueOf(_value));
            _str = _str.replaceAll("\\s", "");
            _result = FieldCodeUtil.formatFieldValue(_str, null, false).toCharArray();
        }
        return _result;
    }
    
    public static Anchor findChildByIndex(TextEditor _editor, int _offset, boolean _incl2) {
        int _imt = resolveKind(_editor, 0);
        return findChildByIndexOf(_editor, _offset, _incl2, _imt);
    }
    
    /**
     * The index is zero-based over direct children, and the container must be of kind
     * _documentBase. Past the end, _matcher returns the last child; an empty container or a
     * negative index gives null.
     */
    public static Anchor findChildByIndexOf(TextEditor _editor, int _idx, boolean _matcher, int _documentBase) {
        DocumentModel _dm = _editor.getDocumentModel();
        Container2 _anchor = EditorHelper.getNavigationService().findContainer(_dm, _documentBase);
        if (_anchor == null || _anchor.getKind() != _documentBase) return null;
        
        LayoutNode _lastElement = null;
        LayoutNode _cur = ((LayoutNode) _anchor).getFirst();
        int _tempType = 0;
        
        while (_cur != null) {
            if (_tempType == _idx) return (Anchor) _cur;
            ++_tempType;
            _lastElement = _cur;
            _cur = _cur.getNext();
        }
        
        return _matcher ? (Anchor) _lastElement : null;
    }
    
    public static Anchor findNumberedChild(TextEditor _editor, int _pos, boolean _fold) {
        int _kind = resolveKind(_editor, 0);
        DocumentModel _dm = _editor.getDocumentModel();
        Container2 _container = EditorHelper.getNavigationService().findContainer(_dm, _kind);
        
        // Kind 47 items are matched by counter value. The fallback uses the last item's counter,
        // or 1 when the container is empty.
        if (_kind == 47) {
            Anchor _headItem = null;
            if (_container != null && _container.getKind() == _kind) {
                TabStopContainer _elem = (TabStopContainer) _container;
                _headItem = findTabStopItem(_elem, _pos, 1);
                
                if (_headItem == null && _fold) {
                    LayoutNode _last = _elem.getLast();
                    int _counter = _last != null 
                        ? ((Anchor) _last).getCounterValue() 
                        : 1;
                    _headItem = findTabStopItem(_elem, _counter, 1);
                }
            }
            
            return _headItem;
        }
        
        if (_container != null && _container.getKind() == _kind) {
            LayoutNode _lastChild = null;
            LayoutNode _node = ((LayoutNode) _container).getFirst();
            int _counter = 0;
            
            while (_node != null) {
                if (_counter == _pos) return (Anchor) _node;
                ++_counter;
                _lastChild = _node;
                _node = _node.getNext();
            }
            
            if (_fold) return (Anchor) _lastChild;
        }
        
        return null;
    }
    
    public static Anchor findLastChildByIndex(TextEditor _editor, int _i, boolean _fold) {
        int _kind = resolveKind(_editor, 0);
        
        if (_kind == 47) {
            Anchor _found = null;
            DocumentModel _dm = _editor.getDocumentModel();
            Container2 _base = EditorHelper.getNavigationService().findContainer(_dm, _kind);
            
            if (_base != null && _base.getKind() == _kind) {
                TabStopContainer _tabs = (TabStopContainer) _base;
                _found = findTabStopItem(_tabs, _i, 1);
                
                if (_found == null && _fold) {
                    LayoutNode _last = _tabs.getLast();
                    int _counter = _last != null 
                        ? ((Anchor) _last).getCounterValue() 
                        : 1;
                    _found = findTabStopItem(_tabs, _counter, 1);
                }
            }
            
            return _found;
        }
        
        // This branch always uses the kind 10 container whatever the resolved kind, and matches on
        // number value rather than position.
        DocumentModel _dm = _editor.getDocumentModel();
        Container2 _anchor = EditorHelper.getNavigationService().findContainer(_dm, 10);
        
        if (_anchor != null && _anchor.getKind() == 10) {
            LayoutNode _head = ((LayoutNode) _anchor).getFirst();
            LayoutNode _previous = null;
            
            while (_head != null) {
                if (((Anchor) _head).getNumberValue() == _i) {
                    return (Anchor) _head;
                }
                _previous = _head;
                _head = _head.getNext();
            }
            
            if (_fold) {
                return (Anchor) _previous;
            }
        }
        
        return null;
    }
    
    /**
     * The search starts at the parent, so the node itself is never returned.
     */
    public static Anchor findAncestorByType(LayoutNode _nd) {
        if (_nd == null) return null;
        LayoutNode _parent = _nd.getParent();
        
        while (_parent != null) {
            if (_parent.getKind() == 8 || _parent.getKind() == 53) {
                return (Anchor) _parent;
            }
            _parent = _parent.getParent();
        }
        return null;
    }

    public static TextFrame findAncestorType18(LayoutNode _nd) {
        if (_nd == null) return null;
        LayoutNode _parent = _nd.getParent();

        while (_parent != null) {
            if (_parent.getKind() == 18) {
                return (TextFrame) _parent;
            }
            _parent = _parent.getParent();
        }
        return null;
    }
    
    public static final Anchor getFirstAt(TextEditor _editor, long _off) {
        return getNodeAtOffset(_editor, _off, false);
    }
    
    public static final long getStartPosition(TextEditor _editor, long _offset) {
        return getStartPositionAt(_editor, _offset, false);
    }
    
    /**
     * Returns the start of the line that holds the offset. Every failed lookup returns the offset
     * itself, so a result equal to the input does not prove a line was found.
     */
    public static final long getStartPositionAt(TextEditor _editor, long _offset, boolean _shadow) {
        LayoutNode _papr;
        DocumentModel _doc = _editor.getDocumentModel();
        Anchor _pap = getFirstAt(_editor, _offset);
        CaretState _data = _editor.getCaretState();
        
        RulerIndentMarker _ip = PageLayout3.getInstance().findItemAtPosition(_pap, _offset, _data.getCaretMode());
        if (_ip != null) {
            // advance to the first child that holds the offset
            for (_papr = _ip.getFirst(); _papr != null && !_papr.containsOffset(_offset, _shadow); _papr = _papr.getNext()) {
            }
        } else {
            // Used only when no ruler marker exists. A marker with no child holding the offset
            // leaves _papr null and returns the offset unchanged.
            _papr = findElementAt(_editor, _offset, _shadow);
        }
        
        if (_papr == null) return _offset;
        
        if (_papr.getKind() == 4) {
            _papr = CursorFinder.findCursorTarget(_papr, _offset, _shadow);
        } else if (_papr.getKind() == 66) {
            _papr = _papr.getChildAtOffset(_offset, _shadow);
        }
        
        if (_papr == null || _papr.getKind() != 3) {
            return _offset;
        }
        
        _papr = _papr.getFirst();
        
        while (_papr != null) {
            long _csp = _papr.getStartOffset(_doc);
            long _cep = _papr.getEndOffset(_doc);
            
            // && binds tighter than ||, so this is the same half-open boundary rule used by the
            // other lookups.
            if (_csp <= _offset && _offset < _cep || _cep == _offset && _shadow) {
                return _csp;
            }
            
            _papr = _papr.getNext();
        }
        
        return _offset;
    }
    
}
