/*
 * Holds integer parameters and float ratios, all compile-time constants that javac inlines into
 * the classes using them, so an edited value reaches a class only when that class is recompiled.
 * Every ratio lies between 0 and 1 inclusive. Many values repeat across fields, and equal fields
 * stay independent: editing one leaves the others unchanged.
 */
package app.graphics.params;

public interface ShapeParams {
    /**
     * param01 to param35 take each value from 0 to 36 once, except 19 and 23. They are not in
     * ascending order: param03 is 0x1b (27), sitting between param02 (1) and param04 (2).
     */
    int param01=0x0;
    int param02=0x1;
    int param03=0x1b;
    int param04=0x2;
    int param05=0x1c;
    int param06=0x3;
    int param07=0xa;
    int param08=0x1a;
    int param09=0x1d;
    int param10=0x4;
    int param11=0x5;
    int param12=0x6;
    int param13=0x1e;
    int param14=0x7;
    int param15=0x1f;
    int param16=0x8;
    int param17=0x20;
    int param18=0x9;
    int param19=0x21;
    int param20=0xb;
    int param21=0xc;
    int param22=0xd;
    int param23=0xe;
    int param24=0xf;
    int param25=16;
    int param26=17;
    int param27=18;
    int param28=20;
    int param29=21;
    int param30=22;
    int param31=24;
    int param32=25;
    int param33=34;
    int param34=35;
    int param35=36;
    /**
     * param39 and param40 below are both 104.
     */
    int param36=101;
    int param37=102;
    int param38=103;
    int param39=104;
    int param40=104;
    /**
     * These count 0 to 6, values that some of param01 to param35 already hold.
     */
    int param41=0;
    int param42=1;
    int param43=2;
    int param44=3;
    int param45=4;
    int param46=5;
    int param47=6;
    /**
     * param48 and param49 are both -1, and param50 is 0 again.
     */
    int param48=-1;
    int param49=-1;
    int param50=0;
    /**
     * In hex these are 0x10001, 0x10002, 0x10003, 0x20001 and 0x20002: the upper 16 bits are 1 or
     * 2, and the lower 16 bits count from 1.
     */
    int param51=65537;
    int param52=65538;
    int param53=65539;
    int param54=131073;
    int param55=131074;
    /**
     * Many ratios repeat. 0.06692914f is held by ratio009, 013, 017, 021, 025, 033, 041 and 076,
     * and 0.8677166f by ratio011, 015, 019 and 023. A search by value can therefore find several
     * fields.
     */
    float ratio001=0.07283465f;
    float ratio002=0.16272967f;
    float ratio003=0.8551181f;
    float ratio004=0.352231f;
    float ratio005=0.124015756f;
    float ratio006=0.5233596f;
    float ratio007=0.75314957f;
    float ratio008=0.24671917f;
    float ratio009=0.06692914f;
    float ratio010=0.0503937f;
    float ratio011=0.8677166f;
    float ratio012=0.20052494f;
    float ratio013=0.06692914f;
    float ratio014=0.2624672f;
    float ratio015=0.8677166f;
    float ratio016=0.6425197f;
    float ratio017=0.06692914f;
    float ratio018=0.24829398f;
    float ratio019=0.8677166f;
    float ratio020=0.41994753f;
    float ratio021=0.06692914f;
    float ratio022=0.6682415f;
    float ratio023=0.8677166f;
    float ratio024=0.22047244f;
    float ratio025=0.06692914f;
    float ratio026=0.2624672f;
    float ratio027=0.42834646f;
    float ratio028=0.6425197f;
    float ratio029=0.5047244f;
    float ratio030=0.2624672f;
    float ratio031=0.42834646f;
    float ratio032=0.6425197f;
    float ratio033=0.06692914f;
    float ratio034=0.06456693f;
    float ratio035=0.32795277f;
    float ratio036=0.2335958f;
    float ratio037=0.42401576f;
    float ratio038=0.14278217f;
    float ratio039=0.51062995f;
    float ratio040=0.71496063f;
    float ratio041=0.06692914f;
    float ratio042=0.30446196f;
    float ratio043=0.32795277f;
    float ratio044=0.5538058f;
    float ratio045=0.067322835f;
    float ratio046=0.24304463f;
    float ratio047=0.4271654f;
    float ratio048=0.11863518f;
    float ratio049=0.067322835f;
    float ratio050=0.36692914f;
    float ratio051=0.4271654f;
    float ratio052=0.5385827f;
    float ratio053=0.5062992f;
    float ratio054=0.24304463f;
    float ratio055=0.4271654f;
    float ratio056=0.11863518f;
    float ratio057=0.5062992f;
    float ratio058=0.36692914f;
    float ratio059=0.4271654f;
    float ratio060=0.5385827f;
    /**
     * ratio061 to ratio068 form two groups of four that share 0.1 in the first place and 0.8 in
     * the third.
     */
    float ratio061=0.1f;
    float ratio062=0.125f;
    float ratio063=0.8f;
    float ratio064=0.33809525f;
    float ratio065=0.1f;
    float ratio066=0.4809524f;
    float ratio067=0.8f;
    float ratio068=0.3952381f;
    /**
     * These three are the floats nearest 1/6, 1/3 and 2/3.
     */
    float ratio069=0.16666667f;
    float ratio070=0.33333334f;
    float ratio071=0.6666667f;
    float ratio072=0.71259844f;
    float ratio073=0.0503937f;
    float ratio074=0.21889764f;
    float ratio075=0.85354334f;
    float ratio076=0.06692914f;
    float ratio077=0.0503937f;
    float ratio078=0.6377953f;
    float ratio079=0.85354334f;
    float ratio080=0.06709265f;
    float ratio081=0.9238846f;
    float ratio082=0.22723642f;
    float ratio083=0.05931759f;
    float ratio084=0.33426517f;
    float ratio085=0.9238846f;
    float ratio086=0.3430511f;
    float ratio087=0.05931759f;
    float ratio088=0.7172523f;
    float ratio089=0.9238846f;
    float ratio090=0.22723642f;
    float ratio091=0.05931759f;
    /**
     * ratio092 to ratio107 use only a few values. Among them, 0.43359584 + 0.5664042 and 0.05 +
     * 0.95 each give 1 within float rounding.
     */
    float ratio092=0.0f;
    float ratio093=0.0f;
    float ratio094=0.43359584f;
    float ratio095=0.05f;
    float ratio096=0.5664042f;
    float ratio097=0.0f;
    float ratio098=0.43359584f;
    float ratio099=0.05f;
    float ratio100=0.0f;
    float ratio101=0.95f;
    float ratio102=0.43359584f;
    float ratio103=0.05f;
    float ratio104=0.5664042f;
    float ratio105=0.95f;
    float ratio106=0.43359584f;
    float ratio107=0.05f;
    /**
     * From here on, 0.068798535f, 0.053018373f and 0.8624915f recur under many names, so an edit
     * by value must pick the intended field.
     */
    float ratio108=0.12490034f;
    float ratio109=0.16377953f;
    float ratio110=0.7499926f;
    float ratio111=0.34803152f;
    float ratio112=0.12490034f;
    float ratio113=0.52545935f;
    float ratio114=0.7499926f;
    float ratio115=0.24146982f;
    float ratio116=0.068798535f;
    float ratio117=0.053018373f;
    float ratio118=0.8624915f;
    float ratio119=0.19317587f;
    float ratio120=0.068798535f;
    float ratio121=0.26614174f;
    float ratio122=0.8624915f;
    float ratio123=0.6346457f;
    float ratio124=0.715741f;
    float ratio125=0.053018373f;
    float ratio126=0.21554907f;
    float ratio127=0.8472441f;
    float ratio128=0.068798535f;
    float ratio129=0.053018373f;
    float ratio130=0.6342457f;
    float ratio131=0.8472441f;
    float ratio132=0.06820799f;
    float ratio133=0.24934384f;
    float ratio134=0.8624915f;
    float ratio135=0.41574806f;
    float ratio136=0.06820799f;
    float ratio137=0.6692914f;
    float ratio138=0.8624915f;
    float ratio139=0.21889766f;
    float ratio140=0.068798535f;
    float ratio141=0.053018373f;
    float ratio142=0.8624915f;
    float ratio143=0.19317587f;
    float ratio144=0.068798535f;
    float ratio145=0.26614174f;
    float ratio146=0.4248974f;
    float ratio147=0.6346457f;
    float ratio148=0.50639266f;
    float ratio149=0.26614174f;
    float ratio150=0.4248974f;
    float ratio151=0.6346457f;
    float ratio152=0.068798535f;
    float ratio153=0.24514437f;
    float ratio154=0.42519265f;
    float ratio155=0.12020998f;
    float ratio156=0.068798535f;
    float ratio157=0.36535436f;
    float ratio158=0.42519265f;
    float ratio159=0.5375328f;
    float ratio160=0.50639266f;
    float ratio161=0.24514437f;
    float ratio162=0.42519265f;
    float ratio163=0.12020998f;
    float ratio164=0.50639266f;
    float ratio165=0.36535436f;
    float ratio166=0.42519265f;
    float ratio167=0.5375328f;
    float ratio168=0.068798535f;
    float ratio169=0.06666667f;
    float ratio170=0.32243776f;
    float ratio171=0.2335958f;
    float ratio172=0.42519265f;
    float ratio173=0.14383203f;
    float ratio174=0.50639266f;
    float ratio175=0.7107612f;
    float ratio176=0.068798535f;
    float ratio177=0.30026248f;
    float ratio178=0.32243776f;
    float ratio179=0.5559055f;
    float ratio180=0.068798535f;
    /**
     * ratio181 to ratio191 reuse 0.92703414f and 0.053018373f; ratio182 and ratio190 both hold
     * 0.22499777f.
     */
    float ratio181=0.92703414f;
    float ratio182=0.22499777f;
    float ratio183=0.053018373f;
    float ratio184=0.33129597f;
    float ratio185=0.92703414f;
    float ratio186=0.33749667f;
    float ratio187=0.053018373f;
    float ratio188=0.7062923f;
    float ratio189=0.92703414f;
    float ratio190=0.22499777f;
    float ratio191=0.053018373f;
}
