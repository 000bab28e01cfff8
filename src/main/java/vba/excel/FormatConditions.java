/*
 * Wraps a RangeIteratorBase rule set as the macro-facing collection of conditional formats, and
 * adds, counts, fetches and deletes rules on it. Each public method passes its Impl counterpart's
 * name, parameter types and arguments to the inherited invoke. The Impl method logs the call and
 * works on conditionSet. add checks the macro arguments and converts constants with the static
 * trans tables, then either calls addRule or forwards to a dedicated add method. The result is
 * wrapped in a matching object, and the static tables convert constants in both directions.
 */
package vba.excel;

import tools.sheet.condition.RangeIteratorBase;
import tools.sheet.condition.rule.AboveAverageConfig;
import tools.sheet.condition.rule.AlignParams;
import tools.sheet.condition.rule.ColorScaleConfig;
import tools.sheet.condition.rule.Config;
import tools.sheet.condition.rule.DatabarConfig;
import tools.sheet.condition.rule.DialogConfig;
import tools.sheet.condition.rule.FormatConditionRule;

import vba.office.MacroRunException;
import vba.office.OfficeBaseImpl;

public class FormatConditions extends OfficeBaseImpl
{
	private static final short clsid = 2078;
	
	/**
	 * Rule store behind this collection; every add, count, item and delete call reaches it, and
	 * most add methods also hand it to the wrapper they build.
	 */
	RangeIteratorBase conditionSet;
	Application app;
	Object parent;
	public static int axisColorType = 1;
	public static int barColorType = 2;
	public static int barBorderColor = 3;
	public static int negativeBarFormatBorderColor = 4;
	public static int negativeBarFormatColor = 5;
	public static int colorScaleFormatColor = 6;
	
	public FormatConditions(Application app,Object parent,RangeIteratorBase conditionSet)
	{
		// The superclass receives app and parent too; the copies kept here are what the Impl
		// methods return and give to new wrappers.
		super(app,parent);
		this.conditionSet = conditionSet;
		this.app = app;
		this.parent = parent;
	}


	@Override
	public Application getApplication()
	{
		return (Application) invoke(this, "getApplicationImpl", null, null);
	}

	public Application getApplicationImpl()
	{
		writeLog("FormatConditions::getApplication");
		return app;
	}


	@Override
	public Object getParent()
	{
		return invoke(this, "getParentImpl", null, null);
	}

	public Object getParentImpl()
	{
		writeLog("FormatConditions::getParent");
		return parent;
	}


	public Object add(int type,Object operator,Object formula1,Object formula2 ,Object formula3 ,Object textOperator ,Object timeOperator ,Object formula6)
	{
		// The Class array lists addImpl's eight parameter types in order and must change with that
		// signature; type is boxed to Integer for the argument array.
		return invoke(this, "addImpl", new Class[] {int.class,Object.class,Object.class,Object.class ,Object.class,Object.class ,Object.class,Object.class}, new Object[] {type,operator,formula1,formula2,formula3, textOperator, timeOperator, formula6});
	}

	public Object addImpl(int type,Object operator,Object formula1,Object formula2,Object formula3,Object textOperator, Object timeOperator, Object formula6)
	{
		writeLog("FormatConditions::add("+type+","+operator+","+formula1+","+formula2+","+formula3+","+textOperator+","+timeOperator+","+formula6+")");
		// 0 and -1 mark an operator as not supplied; only type 1 sets the general operator, type 9
		// the text operator and type 11 the time operator.
		int formatConditionOperator = 0;
		int textConditionOperatorType = -1;
		int timeConditionOperatorType = -1;
		// Type 1 needs a numeric operator; operators 1 and 2 also need both formulas, and any
		// other operator needs formula1. A failed check returns null instead of throwing.
		if(type == 1)
		{
			if(!(operator instanceof Number))
			{
				return null;
			}
			formatConditionOperator = ((Number)operator).intValue();
			if(formatConditionOperator == 1 ||
				formatConditionOperator == 2)
			{
				if(formula1 == null || formula2 == null)
				{
					return null;
				}
			}
			else if(formula1 == null)
			{
				return null;
			}
		}
		else if(type == 2)
		{
			if(formula1 == null)
			{
				return null;
			}
		}
		else if(type == 9)
		{
			// Type 9 needs a numeric textOperator and a non-null formula3.
			if(!(textOperator instanceof Number))
			{
				return null;
			}
			textConditionOperatorType = ((Number)textOperator).intValue();
			if(formula3 == null || textOperator == null)
			{
				return null;
			}
		}
		else if(type == 11)
		{
			// Type 11 needs only a numeric timeOperator; no formula is checked.
			if(!(timeOperator instanceof Number))
			{
				return null;
			}
			timeConditionOperatorType = ((Number)timeOperator).intValue();
		}
		// Converts the macro type to the rule set's type, e.g. 1 becomes 4, 2 becomes 8 and 3
		// becomes 0; a type not in that table throws MacroRunException here, before any rule is
		// added.
		int conditionType = FormatConditions.transFormatConditionTypeToEio(type);
		// String.valueOf turns a null formula into the text "null", so value2 holds "null"
		// whenever formula2 was omitted.
		String value = String.valueOf(formula1);
		String value2 = String.valueOf(formula2);
		String textString = String.valueOf(formula3);
		String top10Type = String.valueOf(textOperator);
		String dupeUnique = String.valueOf(formula6);
		int operatorType;
		// Operators 1 to 8 shift down by one, e.g. 3 becomes 2; an operator left at 0 skips the
		// table and stays 0, the same result operator 1 gives.
		if (formatConditionOperator == 0) {
			operatorType = 0;
		} else {
			operatorType = transFormatConditionOperatorToEio(formatConditionOperator);
		}
		int textOperatorType;
		if (textConditionOperatorType == -1) {
			textOperatorType = -1;
		} else {
			textOperatorType = transFormatConditionTextOperatorToEio(textConditionOperatorType);
		}
		int timeOperatorType;
		if (timeConditionOperatorType == -1) {
			timeOperatorType = -1;
		} else {
			timeOperatorType = transFormatConditionTimeOperatorToEio(timeConditionOperatorType);
		}
		// Color scale, data bar, icon set, top 10 and unique-value types are handed to the public
		// add methods, which dispatch through invoke again; only cases 4, 8, 9 and 11 call addRule
		// here.
		switch (conditionType)
		{
			case 0:
			case 1:
			{
				// A macro type 3 arrives as 0 and asks for addColorScale(2), which
				// transColorScaleTypeToEio turns back into 0 for the rule set.
				return addColorScale(conditionType == 0 ? 2 : 3);
			}
			case 2:
			{
				return addDatabar();
			}
			case 3:
			{
				return addIconSetCondition();
			}
			case 4:
			case 8:
			{
				// addRule gets the translated type, 0, the translated operator and both formula
				// strings; the new rule is wrapped with the parent fetched through getParent,
				// itself dispatched via invoke.
				FormatConditionRule formatConditionRule = conditionSet.addRule(conditionType, 0, operatorType, value, value2);
				if (formatConditionRule != null) {
					return new FormatCondition(app, getParent(), formatConditionRule);
				}
			}
			// no break: falls through when no rule was created
			case 9:
			{
				FormatConditionRule formatConditionRule = conditionSet.addRule(4,
					2, textOperatorType, textString, null);
				if (formatConditionRule != null) {
					return new FormatCondition(app, getParent(), formatConditionRule);
				}
			}
			// no break: falls through when no rule was created
			case 11:
			{
				FormatConditionRule formatConditionRule = conditionSet.addRule(4,
					3, timeOperatorType, null, null);
				if (formatConditionRule != null) {
					return new FormatCondition(app, getParent(), formatConditionRule);
				}
				break;
			}
			case 5:
			{
				return addTop10();
			}
			case 7:
			{
				return addUniqueValues();
			}
		}
		return null;
	}


	public Object addAboveAverage()
	{
		return invoke(this, "addAboveAverageImpl", null, null);
	}

	public Object addAboveAverageImpl()
	{
		writeLog("FormatConditions::addAboveAverage");
		// Like every add method here, this returns null when the rule set yields no config, so
		// callers must test the result.
		AboveAverageConfig config = conditionSet.addAboveAverage();
		if(config != null)
			return new AboveAverage(app, conditionSet, config);
		return null;
	}


	public Object addColorScale(int colorScaleType)
	{
		return invoke(this, "addColorScaleImpl", new Class[] {int.class}, new Object[] {colorScaleType});
	}

	public Object addColorScaleImpl(int colorScaleType)
	{
		writeLog("FormatConditions::addColorScale("+colorScaleType+")");
		// transColorScaleTypeToEio accepts only 2 or 3, so any other size throws before a scale is
		// added.
		ColorScaleConfig config = conditionSet.addColorScale(transColorScaleTypeToEio(colorScaleType));
		
		if(config != null)
		{
			return new ColorScale(app, conditionSet, config);
		}
		return null;
	}


	public Object addDatabar()
	{
		return invoke(this, "addDatabarImpl", null, null);
	}

	public Object addDatabarImpl()
	{
		writeLog("FormatConditions::addDatabar");
		DatabarConfig config = conditionSet.addDatabar();
		if(config != null)
		{
			// New data bars get fill type 1, a shown value and border, and value types 38 and 39
			// in slots 0 and 1, which transConditionValueTypesToMS reads back as 1 and 2.
			config.setFillType(1);
			config.setShowValue(true);
			config.setShowBorder(true);
			config.setValueType(0, 38);
			config.setValueType(1, 39);
			return new Databar(app, conditionSet, config);
		}
		return null;
	}


	public Object addIconSetCondition()
	{
		return invoke(this, "addIconSetConditionImpl", null, null);
	}

	public Object addIconSetConditionImpl()
	{
		writeLog("FormatConditions::addIconSetCondition");
		DialogConfig config = conditionSet.addIconSet();
		if(config != null)
		{
			return new IconSetCondition(app, conditionSet, config);
		}
		return null;
	}


	public Object addTop10()
	{
		return invoke(this, "addTop10Impl", null, null);
	}

	public Object addTop10Impl()
	{
		writeLog("FormatConditions::addTop10");
		Config config = conditionSet.addTop10();
		if(config != null)
		{
			// Top10 gets this collection as its parent, whereas the other add methods pass
			// conditionSet.
			return new Top10(app, this, config);
		}
		return null;
	}


	public Object addUniqueValues()
	{
		return invoke(this, "addUniqueValuesImpl", null, null);
	}

	public Object addUniqueValuesImpl()
	{
		writeLog("FormatConditions::addUniqueValues");
		AlignParams config = conditionSet.addUniqueValues();
		if(config != null)
		{
			return new UniqueValues(app, conditionSet, config);
		}
		return null;
	}


	public int getCount()
	{
		// Unboxing the Integer from invoke throws NullPointerException if invoke yields null.
		return (Integer) invoke(this, "getCountImpl", null, null);
	}

	public int getCountImpl()
	{
		writeLog("FormatConditions::getCount");
		return conditionSet.getCount();
	}


	public void delete()
	{
		invoke(this, "deleteImpl", null, null);
	}

	public void deleteImpl()
	{
		writeLog("FormatConditions::delete");
		conditionSet.deleteAll();
	}

	public Object item(Object index)
	{
		return invoke(this, "itemImpl", new Class[] { Object.class }, new Object[] { index });
	}

	public Object itemImpl(Object index)
	{
		writeLog("FormatConditions::item("+index+")");
		// A non-numeric index leaves idx at 0, which always fails the range check; valid indexes
		// run from 1 to getCount().
		int idx = 0;
		if(index instanceof Number)
		{
			idx = ((Number)index).intValue();
		}
		// Out-of-range indexes throw MacroRunException carrying the index. With 3 rules, idx 1
		// reads getRule(2) and idx 3 reads getRule(0).
		if(idx < 1 || idx > getCount())
		{
			throw new MacroRunException("参数越界: "+idx);
		}
		
		// rules are stored in reverse order
		FormatConditionRule rule = conditionSet.getRule(conditionSet.getCount()-idx);
		if(rule != null)
		{
			int type = rule.getType();
			// Assumes the parent is a Range; any other parent makes this cast throw
			// ClassCastException, even for types 4 and 8, which are wrapped with this collection
			// as parent.
			Range range = (Range)getParent();
			// Each cast assumes the stored rule also implements the config type for its kind; a
			// null rule or a type without a case returns null.
			switch (type) 
			{
				case 4:
				case 8:
					return new FormatCondition(app, this, rule);

				case 5:
					return new Top10(app, range, (Config)rule);

				case 3:
					return new IconSetCondition(app, range, (DialogConfig)rule);
				case 7:
					return new UniqueValues(app, range, (AlignParams)rule);
				case 0:
				case 1:
					return new ColorScale(app, range, (ColorScaleConfig)rule);
				case 6:
					return new AboveAverage(app, range, (AboveAverageConfig)rule);
				case 2:
					return new Databar(app, range, (DatabarConfig)rule);
			}
		}
		return null;
	}
	
	/**
	 * 0 and 1 both become 3, so a 1 sent through transFormatConditionTypeToEio comes back as 0;
	 * unknown values throw MacroRunException.
	 */
	public static int transFormatConditionTypeToMs(int value)
	{
		switch(value)
		{
			case 6:
				return 12;
			case 4:
				return 1;
			case 0:
			case 1:
				return 3;
			case 2:
				return 4;
			case 7:
				return 8;
			case 5:
				return 5;
			case 8:
				return 2;
			case 3:
				return 6;
		}
		throw new MacroRunException("常量不存在: "+value);
	}
	
	public static int transFormatConditionTypeToEio(int value)
	{
		switch(value)
		{
			case 12:
				return 6;
			case 1:
				return 4;
			case 3:
				return 0;
			case 4:
				return 2;
			case 8:
				return 7;
			case 5:
				return 5;
			case 2:
				return 8;
			case 6:
				return 3;
		}
		throw new MacroRunException("常量不存在: "+value);
	}
	
	/**
	 * Unmapped values return -1 here, whereas the inverse table throws.
	 */
	public static int transConditionValueTypesToMS(int value)
	{
		switch(value)
		{
			case 0:
				return 0;
			case 1:
				return 4;
			case 8:
				return 3;
			case 9:
				return 5;
			case 38:
				return 1;
			case 39:
				return 2;
			case 40:
				return 6;
		}
		return -1;
	}
	
	public static int transConditionValueTypesToEio(int value)
	{
		switch(value)
		{
			case 0:
				return 0;
			case 1:
				return 38;
			case 2:
				return 39;
			case 3:
				return 8;
			case 4:
				return 1;
			case 5:
				return 9;
			case 6:
				return 40;
		}
		throw new MacroRunException("常量不存在: "+value);
	}
	
	/**
	 * Shifts 0 to 7 up by one, undoing transFormatConditionOperatorToEio.
	 */
	public static int transFormatConditionOperatorToMs(int value)
	{
		switch(value)
		{
			case 0:
				return 1;
			case 1:
				return 2;
			case 2:
				return 3;
			case 3:
				return 4;
			case 4:
				return 5;
			case 5:
				return 6;
			case 6:
				return 7;
			case 7:
				return 8;
		}
		throw new MacroRunException("常量不存在: "+value);
	}
	
	public static int transFormatConditionOperatorToEio(int value)
	{
		switch(value)
		{
			case 1:
				return 0;
			case 2:
				return 1;
			case 3:
				return 2;
			case 4:
				return 3;
			case 5:
				return 4;
			case 6:
				return 5;
			case 7:
				return 6;
			case 8:
				return 7;
		}
		throw new MacroRunException("常量不存在: "+value);
	}
	
	/**
	 * Maps 0 to 3 onto 22 to 25 in order; other values throw.
	 */
	public static int transFormatConditionTextOperatorToEio(int value)
	{
		switch(value)
		{
			case 0:
				return 22;
			case 1:
				return 23;
			case 2:
				return 24;
			case 3:
				return 25;
		}
		throw new MacroRunException("常量不存在: "+value);
	}
	
	/**
	 * Maps 0 to 9 onto 26 to 35 out of order, e.g. 0 gives 27 and 1 gives 26.
	 */
	public static int transFormatConditionTimeOperatorToEio(int value)
	{
		switch(value)
		{
			case 0:
				return 27;
			case 1:
				return 26;
			case 2:
				return 29;
			case 3:
				return 31;
			case 4:
				return 30;
			case 5:
				return 33;
			case 6:
				return 28;
			case 7:
				return 32;
			case 8:
				return 35;
			case 9:
				return 34;
		}
		throw new MacroRunException("常量不存在: "+value);
	}
	
	/**
	 * 0 gives 37 and 1 gives 36; transDupeUniqueToMs reverses it.
	 */
	public static int transDupeUniqueToEio(int value)
	{
		switch(value)
		{
			case 0:
				return 37;
			case 1:
				return 36;
		}
		throw new MacroRunException("常量不存在: "+value);
	}
	
	public static int transDupeUniqueToMs(int value)
	{
		switch(value)
		{
			case 37:
				return 0;
			case 36:
				return 1;
		}
		throw new MacroRunException("常量不存在: "+value);
	}
	
	/**
	 * 16, 18 and 20 all give 4, and 17, 19 and 21 give 5, while transAboveBelowToEio maps 4 and 5
	 * back only to 16 and 17.
	 */
	public static int transAboveBelowToMs(int value)
	{
		switch(value)
		{
			case 12:
				return 0;
			case 13:
				return 1;
			case 14:
				return 2;
			case 15:
				return 3;
			case 16:
			case 18:
			case 20:
				return 4;
			case 17:
			case 19:
			case 21:
				return 5;
		}
		throw new MacroRunException("常量不存在: "+value);
	}
	
	public static int transAboveBelowToEio(int value)
	{
		switch(value)
		{
			case 0:
				return 12;
			case 1:
				return 13;
			case 2:
				return 14;
			case 3:
				return 15;
			case 4:
				return 16;
			case 5:
				return 17;
		}
		throw new MacroRunException("常量不存在: "+value);
	}
	
	public static int transColorScaleTypeToEio(int value)
	{
		switch(value)
		{
			case 2:
				return 0;
			case 3:
				return 1;
		}
		throw new MacroRunException("常量不存在: "+value);
	}
	
	public static int transColorScaleTypeToMS(int value)
	{
		switch(value)
		{
			case 0:
				return 2;
			case 1:
				return 3;
		}
		throw new MacroRunException("常量不存在: "+value);
	}
	
	/**
	 * 0 gives 9 and 1 gives 8; transTopBottomTypeToMS reverses it.
	 */
	public static int transTopBottomTypeToEio(int value)
	{
		switch(value)
		{
			case 0:
				return 9;
			case 1:
				return 8;
		}
		throw new MacroRunException("常量不存在: "+value);
	}
	
	public static int transTopBottomTypeToMS(int value)
	{
		switch(value)
		{
			case 8:
				return 1;
			case 9:
				return 0;
		}
		throw new MacroRunException("常量不存在: "+value);
	}
	
	/**
	 * 0 to 7 shift up by one and 10 to 18 shift down by one into 9 to 17, while 8, 9 and 19 give
	 * 18, 19 and 20; unmapped indexes return -1.
	 */
	public static int transIconSetIndexToMS(int index)
	{
		switch(index)
		{
			case 0:
				return 1;
			case 1:
				return 2;
			case 2:
				return 3;
			case 3:
				return 4;
			case 4:
				return 5;
			case 5:
				return 6;
			case 6:
				return 7;
			case 7:
				return 8;
			case 10:
				return 9;
			case 11:
				return 10;
			case 12:
				return 11;
			case 13:
				return 12;
			case 14:
				return 13;
			case 15:
				return 14;
			case 16:
				return 15;
			case 17:
				return 16;
			case 18:
				return 17;
			case 8:
				return 18;
			case 9:
				return 19;
			case 19:
				return 20;
		}
		return -1;
	}
	
	/**
	 * Inverse of transIconSetIndexToMS over 1 to 20, e.g. 9 gives 10 and 18 gives 8; other values
	 * return -1.
	 */
	public static int transIconSetIndexToEIO(int index)
	{
		switch(index)
		{
			case 1:
				return 0;
			case 2:
				return 1;
			case 3:
				return 2;
			case 4:
				return 3;
			case 5:
				return 4;
			case 6:
				return 5;
			case 7:
				return 6;
			case 8:
				return 7;
			case 9:
				return 10;
			case 10:
				return 11;
			case 11:
				return 12;
			case 12:
				return 13;
			case 13:
				return 14;
			case 14:
				return 15;
			case 15:
				return 16;
			case 16:
				return 17;
			case 17:
				return 18;
			case 18:
				return 8;
			case 19:
				return 9;
			case 20:
				return 19;
		}
		return -1;
	}
}
