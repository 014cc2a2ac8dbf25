// Stand-in for the chart library's axis (JClass chart, com.klg.jclass). With annotation method 2
// (time labels) an axis value counts time units (milliseconds each) from the time base and is
// drawn as a date in the time format; setMin and setMax fix the ends, the others follow the data.
package com.klg.jclass.chart;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.data.Range;

public class JCAxis
{
	private static final int TIME_LABELS = 2;
	private int annotationMethod;
	private int timeUnit = 1;
	private String timeFormat;
	private Date timeBase = new Date(0);
	private Double min;
	private Double max;

	public void setAnnotationMethod(int method)
	{
		annotationMethod = method;
	}

	public void setTimeUnit(int unit)
	{
		timeUnit = unit;
	}

	public void setTimeFormat(String format)
	{
		timeFormat = format;
	}

	public void setTimeBase(Date base)
	{
		timeBase = base;
	}

	public double dateToValue(Date date)
	{
		return (double) (date.getTime() - timeBase.getTime()) / timeUnit;
	}

	public void setMin(double min)
	{
		this.min = min;
	}

	public void setMax(double max)
	{
		this.max = max;
	}

	/** A JFreeChart axis of this kind: dates for time labels, numbers otherwise. */
	ValueAxis newAxis()
	{
		if (annotationMethod != TIME_LABELS) {
			NumberAxis axis = new NumberAxis();
			axis.setAutoRangeIncludesZero(false);
			return axis;
		}
		DateAxis axis = new DateAxis();
		if (timeFormat != null)
			axis.setDateFormatOverride(new SimpleDateFormat(timeFormat));
		return axis;
	}

	/** An axis value as JFreeChart plots it: milliseconds for time labels. */
	double toPlot(double value)
	{
		return annotationMethod == TIME_LABELS ? timeBase.getTime() + value * timeUnit : value;
	}

	/** Fixes the ends set here on an axis that has ranged itself on the data. */
	void limit(ValueAxis axis)
	{
		Range r = axis.getRange();
		axis.setRange(min == null ? r.getLowerBound() : toPlot(min), max == null ? r.getUpperBound() : toPlot(max));
	}
}
