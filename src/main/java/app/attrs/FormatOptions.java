/*
 * Holds a large set of public boolean option switches plus the float fields offset and scale and
 * the int mode, all read and written directly by callers. reset writes the initial value of each
 * switch it lists back into this instance, and copyFrom copies the listed switches from another
 * instance. clone makes a field-by-field copy. equals compares offset within a small tolerance,
 * then mode, then the switches one by one, and stops at the first difference.
 */
package app.attrs;

/**
 * 一组编辑选项开关，可重置为默认值、从另一实例复制并逐项比较
 * */
public class FormatOptions implements Cloneable {

    /**
     * Switches start true unless they are declared without an initializer or with false, in which
     * case they start false; reset writes these same values back.
     */
    public boolean flagA = true;
    public boolean flagB = true;
    public boolean flagC = true;
    public boolean flagD = true;
    public boolean flagE = true;
    public boolean flagF = true;
    public boolean flagG = true;
    public boolean flagH = true;
    public boolean flagI = true;
    public boolean flagJ = true;
    public boolean flagK = true;

    public boolean flagL = true;
    public boolean flagM = true;
    public boolean flagN = true;
    public boolean flagO = true;
    public boolean flagP = true;
    /**
     * flagQ has no initializer, so it starts false like any Java boolean field, and reset sets it
     * to false again.
     */
    public boolean flagQ;
    public boolean flagR = true;
    public boolean flagS = true;
    public boolean flagT = true;
    public boolean flagU = true;

    public boolean flagV = true;
    /**
     * flagW starts false by default; reset also sets it to false.
     */
    public boolean flagW;
    /**
     * offset starts at 0.0f; equals compares it with a tolerance, not exactly, and neither reset
     * nor copyFrom assigns it.
     */
    public float offset;
    /**
     * flagY has no initializer, so it starts false.
     */
    public boolean flagY;
    /**
     * scale has no initializer, so it starts at 0.0f.
     */
    public float scale;


    public boolean flagBigA = true;
    public boolean flagBigB = true;
    public boolean flagBigC = true;
    public boolean flagBigD = true;
    public boolean flagBigE = true;
    public boolean flagBigF = true;
    public boolean flagBigG = true;
    public boolean flagBigH = true;

    public boolean flagBigI = true;
    public boolean flagBigJ = true;
    public boolean flagBigK = true;
    public boolean flagBigL = true;
    public boolean flagBigM = true;
    /**
     * flagBigN is given false explicitly, and reset sets it back to false.
     */
    public boolean flagBigN = false;
    public boolean flagBigO = true;


    public boolean flagBigP = true;
    public boolean flagBigQ = true;
    public boolean flagBigR = true;
    public boolean flagBigS = true;

    public boolean flagBigT = true;
    public boolean flagBigU = true;
    public boolean flagBigV = true;
    public boolean flagBigW = true;
    public boolean flagBigX = true;
    public boolean flagBigY = true;
    public boolean flagBigZ = true;

    public boolean flagA0 = true;
    public boolean flagA1 = true;
    public boolean flagA2 = true;
    public boolean flagA3 = true;
    public boolean flagA4 = true;
    public boolean flagA5 = true;
    public boolean flagA6 = true;
    public boolean flagA7 = true;
    public boolean flagA8 = true;
    public boolean flagA9 = true;
    public boolean flagAa = true;
    public boolean flagAb = true;
    public boolean flagAc = true;
    public boolean flagAd = true;
    public boolean flagAe = true;
    public boolean flagAf = true;
    public boolean flagAg = true;
    public boolean flagAh = true;
    public boolean flagAi = true;
    public boolean flagAj = true;
    public boolean flagAk = true;
    public boolean flagAl = true;
    public boolean flagAm = true;
    public boolean flagAn = true;
    public boolean flagAo = true;
    public boolean flagAp = true;
    public boolean flagAq = true;
    public boolean flagAr = true;
    public boolean flagAs = true;
    public boolean flagAt = true;
    public boolean flagAu = true;
    public boolean flagAv = true;
    public boolean flagAw = true;
    public boolean flagAx = true;
    public boolean flagAy = true;
    public boolean flagAz = true;

    public boolean flagAbigA = true;
    public boolean flagAbigB = true;

    public boolean flagAbigC = true;
    public boolean flagAbigD = true;
    public boolean flagAbigE = true;
    public boolean flagAbigF = true;

    public boolean flagAbigG = true;
    public boolean flagAbigH = true;
    public boolean flagAbigI = true;
    public boolean flagAbigJ = true;
    public boolean flagAbigK = true;
    /**
     * flagAbigM starts false by default and reset returns it to false; flagAbigN below is set
     * false explicitly.
     */
    public boolean flagAbigM;
    public boolean flagAbigN = false;
    public boolean flagAbigO = true;


    /**
     * 默认值为-1
     * */
    public int mode = -1;

    /**
     * Each assignment here matches that field's initializer: true for most switches, and false for
     * flagQ, flagW, flagBigN, flagAbigM and flagAbigN. offset, scale and mode are not assigned, so
     * they keep whatever values they held before the call.
     */
    public void reset() {
        this.flagA = true;
        this.flagB = true;
        this.flagC = true;
        this.flagD = true;
        this.flagE = true;
        this.flagF = true;
        this.flagG = true;
        this.flagH = true;
        this.flagI = true;
        this.flagJ = true;
        this.flagK = true;
        this.flagM = true;
        this.flagN = true;
        this.flagO = true;
        this.flagP = true;
        // flagQ is one of the switches reset clears to false, which matches its default.
        this.flagQ = false;
        this.flagR = true;
        this.flagS = true;
        this.flagT = true;
        this.flagU = true;
        this.flagV = true;
        this.flagW = false;
        this.flagBigA = true;
        this.flagBigB = true;
        this.flagBigC = true;
        this.flagBigD = true;
        this.flagBigE = true;
        this.flagBigF = true;
        this.flagBigG = true;
        this.flagBigH = true;
        this.flagBigI = true;
        this.flagBigJ = true;
        this.flagBigL = true;
        this.flagBigM = true;
        // false here matches the explicit false initializer of flagBigN.
        this.flagBigN = false;
        this.flagBigO = true;
        this.flagBigP = true;
        this.flagBigQ = true;
        this.flagBigR = true;
        this.flagBigS = true;
        this.flagBigT = true;
        this.flagBigU = true;
        this.flagBigV = true;

        this.flagBigW = true;
        this.flagBigX = true;
        this.flagBigY = true;
        this.flagBigZ = true;

        this.flagA0 = true;
        this.flagA1 = true;
        this.flagA2 = true;
        this.flagA3 = true;
        this.flagA6 = true;
        this.flagA7 = true;
        this.flagA8 = true;
        this.flagA9 = true;
        this.flagAa = true;
        this.flagAb = true;
        this.flagAc = true;
        this.flagAd = true;
        this.flagAe = true;
        this.flagAf = true;
        this.flagAg = true;
        this.flagAh = true;
        this.flagAi = true;
        this.flagAj = true;
        this.flagAk = true;
        this.flagAl = true;
        this.flagAm = true;
        this.flagAn = true;
        this.flagAo = true;
        this.flagAp = true;
        this.flagAq = true;
        this.flagAr = true;
        this.flagAs = true;
        this.flagAt = true;
        this.flagAu = true;
        this.flagAv = true;
        this.flagAw = true;
        this.flagAx = true;
        this.flagAy = true;
        this.flagAz = true;

        this.flagAbigA = true;
        this.flagAbigB = true;
        this.flagAbigC = true;
        this.flagAbigD = true;
        this.flagAbigE = true;
        this.flagAbigF = true;

        this.flagAbigG = true;
        this.flagAbigH = true;
        this.flagAbigI = true;
        this.flagAbigJ = true;
        this.flagAbigK = true;

        // Both stay false after reset, matching their initial values.
        this.flagAbigM = false;
        this.flagAbigN = false;
        this.flagAbigO = true;
        // flagBigK is assigned last instead of in declaration order; each assignment is
        // independent, so the order does not change the result.
        this.flagBigK = true;
    }

    /**
     * Overwrites this instance's switches with the values held by another, one field at a time.
     * another must not be null, because the first read dereferences it and would throw
     * NullPointerException. Only the fields listed below are copied; offset, scale, mode and any
     * other field keep their values, while clone copies every field.
     */
    public void copyFrom(FormatOptions another) {
        this.flagA = another.flagA;
        this.flagB = another.flagB;
        this.flagC = another.flagC;
        this.flagD = another.flagD;
        this.flagE = another.flagE;
        this.flagF = another.flagF;
        this.flagG = another.flagG;
        this.flagH = another.flagH;
        this.flagI = another.flagI;
        this.flagJ = another.flagJ;
        this.flagK = another.flagK;
        this.flagM = another.flagM;
        this.flagN = another.flagN;
        this.flagO = another.flagO;
        this.flagP = another.flagP;
        this.flagQ = another.flagQ;
        this.flagR = another.flagR;
        this.flagS = another.flagS;
        this.flagT = another.flagT;
        this.flagU = another.flagU;
        this.flagV = another.flagV;
        this.flagW = another.flagW;
        this.flagBigA = another.flagBigA;
        this.flagBigB = another.flagBigB;
        this.flagBigC = another.flagBigC;
        this.flagBigD = another.flagBigD;
        this.flagBigE = another.flagBigE;
        this.flagBigF = another.flagBigF;
        this.flagBigG = another.flagBigG;
        this.flagBigH = another.flagBigH;
        this.flagBigI = another.flagBigI;
        this.flagBigJ = another.flagBigJ;
        this.flagBigL = another.flagBigL;
        this.flagBigM = another.flagBigM;
        this.flagBigN = another.flagBigN;
        this.flagBigO = another.flagBigO;
        this.flagBigP = another.flagBigP;
        this.flagBigQ = another.flagBigQ;
        this.flagBigR = another.flagBigR;
        this.flagBigS = another.flagBigS;
        this.flagBigT = another.flagBigT;
        this.flagBigU = another.flagBigU;
        this.flagBigV = another.flagBigV;

        this.flagBigW = another.flagBigW;
        this.flagBigX = another.flagBigX;
        this.flagBigY = another.flagBigY;
        this.flagBigZ = another.flagBigZ;

        this.flagA0 = another.flagA0;
        this.flagA1 = another.flagA1;
        this.flagA2 = another.flagA2;
        this.flagA3 = another.flagA3;
        this.flagA6 = another.flagA6;
        this.flagA7 = another.flagA7;
        this.flagA8 = another.flagA8;
        this.flagA9 = another.flagA9;
        this.flagAa = another.flagAa;
        this.flagAb = another.flagAb;
        this.flagAc = another.flagAc;
        this.flagAd = another.flagAd;
        this.flagAe = another.flagAe;
        this.flagAf = another.flagAf;
        this.flagAg = another.flagAg;
        this.flagAh = another.flagAh;
        this.flagAi = another.flagAi;
        this.flagAj = another.flagAj;
        this.flagAk = another.flagAk;
        this.flagAl = another.flagAl;
        this.flagAm = another.flagAm;
        this.flagAn = another.flagAn;
        this.flagAo = another.flagAo;
        this.flagAp = another.flagAp;
        this.flagAq = another.flagAq;
        this.flagAr = another.flagAr;
        this.flagAs = another.flagAs;
        this.flagAt = another.flagAt;
        this.flagAu = another.flagAu;
        this.flagAv = another.flagAv;
        this.flagAw = another.flagAw;
        this.flagAx = another.flagAx;
        this.flagAy = another.flagAy;
        this.flagAz = another.flagAz;

        this.flagAbigA = another.flagAbigA;
        this.flagAbigB = another.flagAbigB;
        this.flagAbigC = another.flagAbigC;
        this.flagAbigD = another.flagAbigD;
        this.flagAbigE = another.flagAbigE;
        this.flagAbigF = another.flagAbigF;

        this.flagAbigG = another.flagAbigG;
        this.flagAbigH = another.flagAbigH;
        this.flagAbigI = another.flagAbigI;
        this.flagAbigJ = another.flagAbigJ;
        this.flagAbigK = another.flagAbigK;

        this.flagAbigM = another.flagAbigM;
        this.flagAbigN = another.flagAbigN;
        this.flagAbigO = another.flagAbigO;
    }

    /**
     * Returns Object.clone's field-by-field copy, so the caller must cast the result to
     * FormatOptions. Every field is a primitive, so the copy shares no state with this instance,
     * and later writes to either one do not affect the other. The class implements Cloneable, and
     * the exception branch returns null only if Object.clone refuses.
     */
    @Override
    public Object clone(){
        Object result;
        try {
            result = super.clone();
        } catch (CloneNotSupportedException e) {
            result = null;
        }
        return result;
    }



    /**
     * Returns false for null or for any object that is not a FormatOptions, since instanceof is
     * false for null. It then compares offset, mode and the switches in order and returns false at
     * the first mismatch. true is returned only after every listed check passes.
     */
    @Override
    public boolean equals(Object anObject) {
            if (!( anObject instanceof FormatOptions)) {
                    return false;
            }

            FormatOptions target = (FormatOptions) anObject;

            // offset counts as equal when the two values differ by at most 0.00001. For example,
            // 1.0f and 1.000005f match, while 1.0f and 1.0001f differ by about 0.0001 and return
            // false. The subtraction is done in float, and the result is widened to double for the
            // comparison.
            if (Math.abs(target.offset - offset) > 0.00001) {
                return false;
            }

            // mode is compared exactly; two fresh instances both hold -1 and pass this check.
            if (target.mode != mode) {
                return false;
            }

            // Each switch check below returns as soon as the two values differ; the order decides
            // only how soon a mismatch is found, never the result.
            if (target.flagA != flagA) {
                return false;
            }

            if (target.flagB != flagB) {
                return false;
            }

            if (target.flagC != flagC) {
                return false;
            }

            if (target.flagD != flagD) {
                return false;
            }

            if (target.flagE != flagE) {
                return false;
            }

            if (target.flagF != flagF) {
                return false;
            }

            if (target.flagG != flagG) {
                return false;
            }

            if (target.flagH != flagH) {
                return false;
            }

            if (target.flagI != flagI) {
                return false;
            }

            if (target.flagJ != flagJ) {
                return false;
            }

            if (target.flagK != flagK) {
                return false;
            }

            if (target.flagL != flagL) {
                return false;
            }

            if (target.flagM != flagM) {
                return false;
            }

            if (target.flagN != flagN) {
                return false;
            }

            if (target.flagO != flagO) {
                return false;
            }

            if (target.flagP != flagP) {
                return false;
            }

            if (target.flagQ != flagQ) {
                return false;
            }

            if (target.flagR != flagR) {
                return false;
            }

            if (target.flagS != flagS) {
                return false;
            }

            if (target.flagT != flagT) {
                return false;
            }

            if (target.flagU != flagU) {
                return false;
            }

            if (target.flagV != flagV) {
                return false;
            }

            if (target.flagW != flagW) {
                return false;
            }
            if (target.flagBigA != flagBigA) {
                return false;
            }
            if (target.flagBigB != flagBigB) {
                return false;
            }

            if (target.flagBigC != flagBigC) {
                return false;
            }

            if (target.flagBigD != flagBigD) {
                return false;
            }

            if (target.flagBigE != flagBigE) {
                return false;
            }

            if (target.flagBigF != flagBigF) {
                return false;
            }

            if (target.flagBigG != flagBigG) {
                return false;
            }

            if (target.flagBigH != flagBigH) {
                return false;
            }

            if (target.flagBigI != flagBigI) {
                return false;
            }

            // this.flagBigJ is the same field as the unqualified flagBigJ used in the other
            // checks.
            if (target.flagBigJ != this.flagBigJ) {
                return false;
            }

            if (target.flagBigK != flagBigK) {
                return false;
            }

            if (target.flagBigL != flagBigL) {
                return false;
            }

            if (target.flagBigM != flagBigM) {
                return false;
            }

            if (target.flagBigN != flagBigN) {
                return false;
            }

            if (target.flagBigO != flagBigO) {
                return false;
            }

            if (target.flagBigP != flagBigP) {
                return false;
            }

            if (target.flagBigQ != flagBigQ) {
                return false;
            }

            if (target.flagBigR != flagBigR) {
                return false;
            }
            if (target.flagBigS != flagBigS) {
                return false;
            }
            if (target.flagBigT != flagBigT) {
                return false;
            }
            if (target.flagBigU != flagBigU) {
                return false;
            }
            if (target.flagBigV != flagBigV) {
                return false;
            }

            if (target.flagBigW != flagBigW) {
                return false;
            }

            if (target.flagBigX != flagBigX) {
                return false;
            }

            if (target.flagBigY != flagBigY) {
                return false;
            }

            if (target.flagBigZ != flagBigZ) {
                return false;
            }

            if (target.flagA0 != flagA0) {
                return false;
            }

            if (target.flagA1 != flagA1) {
                return false;
            }

            if (target.flagA2 != flagA2) {
                return false;
            }

            if (target.flagA3 != flagA3) {
                return false;
            }

            if (target.flagA4 != flagA4) {
                return false;
            }

            if (target.flagA5 != flagA5) {
                return false;
            }

            if (target.flagA6 != flagA6) {
                return false;
            }


            if (target.flagA7 != flagA7) {
                return false;
            }
            if (target.flagA8 != flagA8) {
                return false;
            }
            if (target.flagA9 != flagA9) {
                return false;
            }

            if (target.flagAa != flagAa) {
                return false;
            }

            if (target.flagAb != flagAb) {
                return false;
            }

            if (target.flagAc != flagAc) {
                return false;
            }

            if (target.flagAd != flagAd) {
                return false;
            }

            if (target.flagAe != flagAe) {
                return false;
            }
            if (target.flagAf != flagAf) {
                return false;
            }
            if (target.flagAg != flagAg) {
                return false;
            }

            if (target.flagAh != flagAh) {
                return false;
            }

            if (target.flagAi != flagAi) {
                return false;
            }

            if (target.flagAj != flagAj) {
                return false;
            }

            if (target.flagAk != flagAk) {
                return false;
            }

            if (target.flagAl != flagAl) {
                return false;
            }
            if (target.flagAm != flagAm) {
                return false;
            }
            if (target.flagAn != flagAn) {
                return false;
            }
            if (target.flagAo != flagAo) {
                return false;
            }

            if (target.flagAp != flagAp) {
                return false;
            }

            if (target.flagAq != flagAq) {
                return false;
            }

            if (target.flagAr != flagAr) {
                return false;
            }

            if (target.flagAs != flagAs) {
                return false;
            }

            if (target.flagAt != flagAt) {
                return false;
            }
            if (target.flagAu != flagAu) {
                return false;
            }
            if (target.flagAv != flagAv) {
                return false;
            }

            if (target.flagAw != flagAw) {
                return false;
            }

            if (target.flagAx != flagAx) {
                return false;
            }

            if (target.flagAy != flagAy) {
                return false;
            }

            if (target.flagAz != flagAz) {
                return false;
            }

            if (target.flagAbigA != flagAbigA) {
                return false;
            }
            if (target.flagAbigB != flagAbigB) {
                return false;
            }

            if (target.flagAbigC != flagAbigC) {
                return false;
            }

            if (target.flagAbigD != flagAbigD) {
                return false;
            }

            if (target.flagAbigE != flagAbigE) {
                return false;
            }

            if (target.flagAbigF != flagAbigF) {
                return false;
            }

            if (target.flagAbigG != flagAbigG) {
                return false;
            }

            if (target.flagAbigH != flagAbigH) {
                return false;
            }

            if (target.flagAbigI != flagAbigI) {
                return false;
            }

            // this.flagAbigJ refers to the same field as an unqualified flagAbigJ.
            if (target.flagAbigJ != this.flagAbigJ) {
                return false;
            }

            if (target.flagAbigK != flagAbigK) {
                return false;
            }

            if (target.flagAbigM != flagAbigM) {
                return false;
            }

            if (target.flagAbigN != flagAbigN) {
                return false;
            }

            if (target.flagAbigO != flagAbigO) {
                return false;
            }

            // Reached only when every compared field matched.
            return true;
    }
}
