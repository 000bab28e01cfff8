package vba.excel;
import vba.office.OfficeBaseImpl;

/**
 * 模拟Worksheet函数。
 * 
 *
 */

public class WorksheetFunction extends OfficeBaseImpl {
	
	
	/**
	 * Every numeric method below reads the result the same way: a Double is returned as is and a
	 * Long is widened to double. Any other result type, such as an error value, becomes 0.0, so a
	 * formula error cannot be told apart from a true zero.
	 */
	public double f_Dist_RT(double x,double degrees_freedom,double degrees_freedom1){
		// A double argument is joined in with Java's default text form, so 3 becomes "3.0" and 1e7
		// becomes "1.0E7". The formula text therefore carries those forms.
		Object rs = processFormula("=fdist("+x+","+degrees_freedom+","+degrees_freedom1+")");
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else 
			return 0.0;
	}
	
	public double f_Inv(double x,double degrees_freedom,double degrees_freedom1){
		Object rs = processFormula("=finv("+x+","+degrees_freedom+","+degrees_freedom1+")");
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else 
			return 0.0;
	}
	
	public double f_Test(Object array1,Object array2){
		Object rs = processFormula("=ftest("+getRangeString(array1)+","+getRangeString(array2)+")");
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else 
			return 0.0;
	}
	
	public double fact(double number){
		Object rs = processFormula ("=fact("+number+")");
		if(rs instanceof Double) {
			return ((Double) rs).doubleValue();
		}else if(rs instanceof Long){
			return ((Long) rs).longValue();
		}else {
			return 0.0;
		}
	}
	
	public double factDouble(Object val){
		Object rs = processFormula ("=factdouble("+getRangeString(val)+")");
		if(rs instanceof Double) {
			return ((Double) rs).doubleValue();
		}else if(rs instanceof Long){
			return ((Long) rs).longValue();
		}else {
			return 0.0;
		}
	}
	
	/**
	 * This builds the same "fdist" formula as f_Dist_RT, so the two methods return identical
	 * results for identical arguments.
	 */
	public double fDist(double x,double degrees_freedom,double degrees_freedom1){
		Object rs = processFormula("=fdist("+x+","+degrees_freedom+","+degrees_freedom1+")");
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else 
			return 0.0;
	}
	
	/**
	 * If start_num is omitted, it defaults to 1, which starts the search at the first character.
	 */
	public double find(String find_text,String within_text,Object start_num){
		Object rs = processFormula("=find("+getRangeString(find_text)+","+getRangeString(within_text)+","+getDefaultArgByInt(start_num,1)+")");
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else if(rs instanceof Integer) 
			return ((Integer) rs).intValue();
		else 
			return 0.0;
	}
	
	/**
	 * This matches find but calls "findb". It uses the same start default of 1 and the same
	 * Integer handling.
	 */
	public double findB(String find_text,String within_text,Object start_num){
		Object rs = processFormula("=findb("+getRangeString(find_text)+","+getRangeString(within_text)+","+getDefaultArgByInt(start_num,1)+")");
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else if(rs instanceof Integer) 
			return ((Integer) rs).intValue();
		else 
			return 0.0;
	}
	
	/**
	 * This builds the same "finv" formula as f_Inv; only the parameter name differs.
	 */
	public double fInv(double probability,double degrees_freedom,double degrees_freedom1){
		Object rs = processFormula("=finv("+probability+","+degrees_freedom+","+degrees_freedom1+")");
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else 
			return 0.0;
	}
	
	public double fisher(double x){
		Object rs = processFormula ("=fisher("+x+")");
		if(rs instanceof Double) {
			return ((Double) rs).doubleValue();
		}else if(rs instanceof Long){
			return ((Long) rs).longValue();
		}else {
			return 0.0;
		}
	}
	
	public double fisherInv(double y){
		Object rs = processFormula ("=fisherinv("+y+")");
		if(rs instanceof Double) {
			return ((Double) rs).doubleValue();
		}else if(rs instanceof Long){
			return ((Long) rs).longValue();
		}else {
			return 0.0;
		}
	}
	
	/**
	 * If decimals is omitted, it defaults to 2.0. If no_commas is null, the literal FALSE is
	 * written in its place, so the third argument is always present.
	 */
	public String fixed(double number,Object decimals,Object no_commas){
		Object rs = processFormula("=fixed("+number+","+getDefaultArgByDouble(decimals,2.0)+","+(no_commas == null ? "FALSE" : getRangeString(no_commas))+")");
		// A text result is the only success case. Any other result is handed to throwException
		// rather than turned into an empty string.
		if(!(rs instanceof String)) 
			throwException(rs);
		return (String) rs;
		
	}
	
	public double floor(double number,double significance){
		Object rs = processFormula ("=floor("+number+","+significance+")");
		if(rs instanceof Double) {
			return ((Double) rs).doubleValue();
		}else if(rs instanceof Long){
			return ((Long) rs).longValue();
		}else {
			return 0.0;
		}
	}
	
	public double forecast(double x,Object known_ys,Object known_xs){
		Object rs = processFormula("=forecast("+x+","+getRangeString(known_ys)+","+getRangeString(known_xs)+")");
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else 
			return 0.0;
	}
	
	public Object frequency(Object data_array,Object bins_array){
		return null;
	}
	
	/**
	 * This builds the same "ftest" formula as f_Test.
	 */
	public double fTest(Object array1,Object array2){
		Object rs = processFormula("=ftest("+getRangeString(array1)+","+getRangeString(array2)+")");
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else 
			return 0.0;
	}
	
	/**
	 * If pv is omitted, it defaults to 0.0; if type is omitted, it defaults to 0. Both defaults
	 * are written out, so the formula always has five arguments.
	 */
	public double fv(double rate,double nper,double pmt,Object pv,Object type){
		Object rs = processFormula("=fv("+rate+","+nper+","+pmt+","+getDefaultArgByDouble(pv,0.0)+","+getDefaultArgByInt(type,0)+")");
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else 
			return 0.0;
	}
	
	public double fVSchedule(Object principal,Object schedule){
		Object rs = processFormula("=fvschedule("+getRangeString(principal)+","+getRangeString(schedule)+")");
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else 
			return 0.0;
	}
	
	/**
	 * Each argument, including the boolean, goes through getRangeString here. gammaDist instead
	 * joins the raw values directly.
	 */
	public double gamma_Dist(double x,double alpha,double beta,boolean cumulative){
		Object rs = processFormula ("=gammadist("+getRangeString(x)+","+getRangeString(alpha)+","+getRangeString(beta)+","+getRangeString(cumulative)+")");
		if(rs instanceof Double) {
			return ((Double) rs).doubleValue();
		}else if(rs instanceof Long){
			return ((Long) rs).longValue();
		}else {
			return 0.0;
		}
	}
	
	public double gamma_Inv(double probability,double alpha,double beta){
		Object rs = processFormula ("=gammainv("+probability+","+alpha+","+beta+")");
		if(rs instanceof Double) {
			return ((Double) rs).doubleValue();
		}else if(rs instanceof Long){
			return ((Long) rs).longValue();
		}else {
			return 0.0;
		}
	}
	
	public double gammaDist(double x,double alpha,double beta,boolean cumulative){
		// The boolean is joined in as the Java text "true" or "false".
		Object rs = processFormula("=gammadist("+x+","+alpha+","+beta+","+cumulative+")");
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else 
			return 0.0;
	}
	
	/**
	 * This builds the same "gammainv" formula as gamma_Inv.
	 */
	public double gammaInv(double probability,double alpha,double beta){
		Object rs = processFormula ("=gammainv("+probability+","+alpha+","+beta+")");
		if(rs instanceof Double) {
			return ((Double) rs).doubleValue();
		}else if(rs instanceof Long){
			return ((Long) rs).longValue();
		}else {
			return 0.0;
		}
	}
	
	public double gammaLn(double x){
		Object rs = processFormula ("=gammaln("+x+")");
		if(rs instanceof Double) {
			return ((Double) rs).doubleValue();
		}else if(rs instanceof Long){
			return ((Long) rs).longValue();
		}else {
			return 0.0;
		}
	}
	
	public double gammaLn_Precise(double x){
		// This builds the same "gammaln" formula as gammaLn.
		Object rs = processFormula ("=gammaln("+x+")");
		if(rs instanceof Double) {
			return ((Double) rs).doubleValue();
		}else if(rs instanceof Long){
			return ((Long) rs).longValue();
		}else {
			return 0.0;
		}
	}
	
	public double gcd(Object number1,Object number2,Object number3,Object number4,Object number5,Object number6,Object number7,Object number8,Object number9,Object number10,Object number11,Object number12,Object number13,Object number14,Object number15,Object number16,Object number17,Object number18,Object number19,Object number20,Object number21,Object number22,Object number23,Object number24,Object number25,Object number26,Object number27,Object number28,Object number29,Object number30){
		// The opening text holds only the function name and the first converted argument, with no
		// closing parenthesis. The other 29 arguments are passed to processFormulas unconverted,
		// and it must finish the argument list.
		Object rs = processFormulas("=gcd("+getRangeString(number1),number2,number3,number4,number5,number6,number7,number8,number9,number10,number11,number12,number13,number14,number15,number16,number17,number18,number19,number20,number21,number22,number23,number24,number25,number26,number27,number28,number29,number30);
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else 
			return 0.0;
	}
	
	public double geoMean(Object number1,Object number2,Object number3,Object number4,Object number5,Object number6,Object number7,Object number8,Object number9,Object number10,Object number11,Object number12,Object number13,Object number14,Object number15,Object number16,Object number17,Object number18,Object number19,Object number20,Object number21,Object number22,Object number23,Object number24,Object number25,Object number26,Object number27,Object number28,Object number29,Object number30){
		// This uses the same split as gcd: the first argument is converted here, and the rest are
		// passed raw to processFormulas.
		Object rs = processFormulas("=geomean("+getRangeString(number1),number2,number3,number4,number5,number6,number7,number8,number9,number10,number11,number12,number13,number14,number15,number16,number17,number18,number19,number20,number21,number22,number23,number24,number25,number26,number27,number28,number29,number30);
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else 
			return 0.0;
	}
	
	public double geStep(Object number,Object step){
		// If step is omitted, it defaults to 0.0.
		Object rs = processFormula ("=gestep("+getRangeString(number)+","+getDefaultArgByDouble(step,0.0)+")");
		if(rs instanceof Double) {
			return ((Double) rs).doubleValue();
		}else if(rs instanceof Long){
			return ((Long) rs).longValue();
		}else {
			return 0.0;
		}
	}
	
	public Object growth(Object known_y_s,Object known_x_s,Object new_x_s,Object _const){
		// known_x_s is converted in relation to known_y_s. The result is reused below as the new x
		// values when new_x_s is null.
		String range = getRangeString(known_x_s,known_y_s);
		// If _const is null, the literal true is written. Otherwise the object is joined in
		// through its own toString, not through getRangeString.
		Object rs = processFormula("=growth("+getRangeString(known_y_s)+","+range+","+(new_x_s == null ? range : getRangeString(new_x_s,known_y_s))+","+(_const == null ? "true" : _const)+")");
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).doubleValue();
		else 
			return 0.0;
	}
	
	public double harMean(Object number1,Object number2,Object number3,Object number4,Object number5,Object number6,Object number7,Object number8,Object number9,Object number10,Object number11,Object number12,Object number13,Object number14,Object number15,Object number16,Object number17,Object number18,Object number19,Object number20,Object number21,Object number22,Object number23,Object number24,Object number25,Object number26,Object number27,Object number28,Object number29,Object number30){
		// This uses the same split as gcd: the first argument is converted here, and the rest are
		// passed raw to processFormulas.
		Object rs = processFormulas("=harmean("+getRangeString(number1),number2,number3,number4,number5,number6,number7,number8,number9,number10,number11,number12,number13,number14,number15,number16,number17,number18,number19,number20,number21,number22,number23,number24,number25,number26,number27,number28,number29,number30);
		if(rs instanceof Double)
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else
			return 0.0;
	}
	
	/**
	 * If places is null, it is left out entirely, so the formula has one argument instead of two.
	 * Otherwise places is joined in through its toString.
	 */
	public String hex2Bin(Object number,Object places){
		String rs = "=hex2bin("+getRangeString(number);
		if(places == null)
			rs += ")";
		else
			rs +=","+places+")";
		Object ro = processFormula(rs);
		// Only a text result is returned. Any other result type becomes an empty string.
		if(ro instanceof String)
			return (String) ro;
		else
			return "";
	}
	
	public String hex2Dec(Object number){
		// The result is returned through toString whatever its type. A numeric result therefore
		// comes back as its Java text, for example "255" or "255.0".
		Object rs = processFormula("=hex2dec("+getRangeString(number)+")");
		return rs.toString();
	}
	
	/**
	 * The places handling matches hex2Bin: it is omitted when null and joined raw otherwise.
	 */
	public String hex2Oct(Object number,Object places){
		String rs = "=hex2oct("+getRangeString(number);
		if(places == null)
			rs += ")";
		else
			rs +=","+places+")";
		Object ro = processFormula(rs);
		if(ro instanceof String)
			return (String) ro;
		else
			return "";
	}
	
	public Object hLookup(Object lookup_value,Object table_array,Object row_index_num,Object range_lookup){
		// table_array is turned into text first, and that text is passed through getRangeString
		// again when the formula is built.
		String range = getRangeString(table_array);
		// If range_lookup is null, the boolean true is joined in and shows as "true" in the
		// formula.
		Object rs = processFormula("=hlookup("+getRangeString(lookup_value)+","+getRangeString(range)+","+getRangeString(row_index_num)+","+(range_lookup == null ? true : getRangeString(range_lookup))+")");
		// Any non-null result is returned as text, including numbers. A null result becomes an
		// empty string.
		if(rs != null){
			return rs.toString();
		}else{
			return "";
		}
	}
	
	public double hypGeomDist(double x,double n,double M,double N){
		Object rs = processFormula ("=hypgeomdist("+x+","+n+","+M+","+N+")");
		if(rs instanceof Double) {
			return ((Double) rs).doubleValue();
		}else if(rs instanceof Long){
			return ((Long) rs).longValue();
		}else {
			return 0.0;
		}
	}
	
	public double hypGeom_Dist(double sample_s,double number_sample,double population_s,double number_pop,boolean cumulative){
		Object rs = processFormula ("=hypgeomdist("+sample_s+","+number_sample+","+population_s+","+number_pop+")");
		if(rs instanceof Double) {
			return ((Double) rs).doubleValue();
		}else if(rs instanceof Long){
			return ((Long) rs).longValue();
		}else {
			return 0.0;
		}
	}
	
	/**
	 * The result is returned through toString, so a numeric magnitude comes back as text.
	 */
	public String imAbs(Object inumber){
		return processFormula("=imabs("+getRangeString(inumber)+")").toString();
	}
	
	public double imaginary(Object inumber){
		Object rs = processFormula ("=imaginary("+getRangeString(inumber)+")");
		if(rs instanceof Double) {
			return ((Double) rs).doubleValue();
		}else if(rs instanceof Long){
			return ((Long) rs).longValue();
		}else {
			return 0.0;
		}
	}
	
	public String imArgument(Object inumber){
		return processFormula("=imargument("+getRangeString(inumber)+")").toString();
	}
	
	/**
	 * Every complex-number method that returns text gives back only a String result. Any other
	 * result, such as a number or an error, becomes an empty string.
	 */
	public String imConjugate(Object inumber){
		Object rs = processFormula("=imconjugate("+getRangeString(inumber)+")");
		if(rs instanceof String) 
			return (String) rs;
		else
			return "";
	}
	
	public String imCos(Object inumber){
		Object rs = processFormula("=imcos("+getRangeString(inumber)+")");
		if(rs instanceof String) 
			return (String) rs;
		else
			return "";
	}
	
	public String imDiv(Object inumber1,Object inumber2){
		Object rs = processFormula("=imdiv("+getRangeString(inumber1)+","+getRangeString(inumber2)+")");
		if(rs instanceof String) 
			return (String) rs;
		else
			return "";
	}
	
	public String imExp(Object inumber){
		Object rs = processFormula("=imexp("+getRangeString(inumber)+")");
		if(rs instanceof String) 
			return (String) rs;
		else
			return "";
	}
	
	public String imLn(Object inumber){
		Object rs = processFormula("=imln("+getRangeString(inumber)+")");
		if(rs instanceof String) 
			return (String) rs;
		else
			return "";
	}
	
	public String imLog10(Object inumber){
		Object rs = processFormula("=imlog10("+getRangeString(inumber)+")");
		if(rs instanceof String) 
			return (String) rs;
		else
			return "";
	}
	
	public String imLog2(Object inumber){
		Object rs = processFormula("=imlog2("+getRangeString(inumber)+")");
		if(rs instanceof String) 
			return (String) rs;
		else
			return "";
	}
	
	public String imPower(Object inumber,Object number){
		Object rs = processFormula("=impower("+getRangeString(inumber)+","+getRangeString(number)+")");
		if(rs instanceof String) 
			return (String) rs;
		else
			return "";
	}
	
	public String imProduct(Object inumber1,Object inumber2,Object inumber3,Object inumber4,Object inumber5,Object inumber6,Object inumber7,Object inumber8,Object inumber9,Object inumber10,Object inumber11,Object inumber12,Object inumber13,Object inumber14,Object inumber15,Object inumber16,Object inumber17,Object inumber18,Object inumber19,Object inumber20,Object inumber21,Object inumber22,Object inumber23,Object inumber24,Object inumber25,Object inumber26,Object inumber27,Object inumber28,Object inumber29,Object inumber30){
		// The first argument is converted here, and the other 29 are passed raw to processFormulas
		// to finish the list.
		Object rs = processFormulas("=improduct("+getRangeString(inumber1),inumber2,inumber3,inumber4,inumber5,inumber6,inumber7,inumber8,inumber9,inumber10,inumber11,inumber12,inumber13,inumber14,inumber15,inumber16,inumber17,inumber18,inumber19,inumber20,inumber21,inumber22,inumber23,inumber24,inumber25,inumber26,inumber27,inumber28,inumber29,inumber30);
		if(rs instanceof String) 
			return (String) rs;
		else
			return "";
	}
	
	public double imReal(Object inumber){
		Object rs = processFormula ("=imreal("+getRangeString(inumber)+")");
		if(rs instanceof Double) {
			return ((Double) rs).doubleValue();
		}else if(rs instanceof Long){
			return ((Long) rs).longValue();
		}else {
			return 0.0;
		}
	}
	
	public String imSin(Object inumber){
		Object rs = processFormula("=imsin("+getRangeString(inumber)+")");
		if(rs instanceof String) 
			return (String) rs;
		else
			return "";
	}
	
	public String imSqrt(Object inumber){
		Object rs = processFormula("=imsqrt("+getRangeString(inumber)+")");
		if(rs instanceof String) 
			return (String) rs;
		else
			return "";
	}
	
	public String imSub(Object inumber1,Object inumber2){
		Object rs = processFormula("=imsub("+getRangeString(inumber1)+","+getRangeString(inumber2)+")");
		if(rs instanceof String) 
			return (String) rs;
		else
			return "";
	}
	
	public String imSum(Object inumber1,Object inumber2,Object inumber3,Object inumber4,Object inumber5,Object inumber6,Object inumber7,Object inumber8,Object inumber9,Object inumber10,Object inumber11,Object inumber12,Object inumber13,Object inumber14,Object inumber15,Object inumber16,Object inumber17,Object inumber18,Object inumber19,Object inumber20,Object inumber21,Object inumber22,Object inumber23,Object inumber24,Object inumber25,Object inumber26,Object inumber27,Object inumber28,Object inumber29,Object inumber30){
		// This uses the same split as imProduct.
		Object rs = processFormulas("=imsum("+getRangeString(inumber1),inumber2,inumber3,inumber4,inumber5,inumber6,inumber7,inumber8,inumber9,inumber10,inumber11,inumber12,inumber13,inumber14,inumber15,inumber16,inumber17,inumber18,inumber19,inumber20,inumber21,inumber22,inumber23,inumber24,inumber25,inumber26,inumber27,inumber28,inumber29,inumber30);
		if(rs instanceof String) 
			return (String) rs;
		else
			return "";
	}
	
	public Object index(Object array,double row_num,Object column_num,Object area_num){
		return null;
	}
	
	public double intercept(Object known_y_s,Object known_x_s){
		return 0.0;
	}
	
	public double intRate(Object settlement,Object maturity,Object investment,Object redemption,Object basis){
		// If basis is omitted, it defaults to 0. The four date and amount arguments must all be
		// given.
		Object rs = processFormula("=intrate("+getRangeString(settlement)+","+getRangeString(maturity)+","+getRangeString(investment)+","+getRangeString(redemption)+","+getDefaultArgByInt(basis,0)+")");
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else 
			return 0.0;
	}
	
	/**
	 * If fv is omitted, it defaults to 0.0; if type is omitted, it defaults to 0.
	 */
	public double ipmt(double rate,double per,double nper,double pv,Object fv,Object type){
		Object rs = processFormula("=ipmt("+rate+","+per+","+nper+","+pv+","+getDefaultArgByDouble(fv,0.0)+","+getDefaultArgByInt(type,0)+")");
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else 
			return 0.0;
	}
	
	/**
	 * If guess is omitted, it defaults to 0.1, so the formula always has two arguments.
	 */
	public double irr(Object values,Object guess){
		Object rs = processFormula("=irr("+getRangeString(values)+","+getDefaultArgByDouble(guess,0.1)+")");
		if(rs instanceof Double) 
			return ((Double) rs).doubleValue();
		else if(rs instanceof Long)
			return ((Long) rs).longValue();
		else 
			return 0.0;
	}


}
