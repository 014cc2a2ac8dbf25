// Stand-in for the chart library's series style (JClass chart, com.klg.jclass): the line paint,
// by default the first of JFreeChart's series paints.
package com.klg.jclass.chart;

import java.awt.Paint;

import org.jfree.chart.plot.DefaultDrawingSupplier;

public class JCChartStyle
{
	private final Paint linePaint;

	private JCChartStyle(Paint linePaint)
	{
		this.linePaint = linePaint;
	}

	public static JCChartStyle makeDefault(JCChart chart)
	{
		return new JCChartStyle(new DefaultDrawingSupplier().getNextPaint());
	}

	public Paint getLinePaint()
	{
		return linePaint;
	}
}
