// Stand-in for the chart library's chart area (JClass chart, com.klg.jclass): its x and y axis.
package com.klg.jclass.chart;

public class JCChartArea
{
	private final JCAxis xAxis = new JCAxis();
	private final JCAxis yAxis = new JCAxis();

	public JCAxis getXAxis(int index)
	{
		return xAxis;
	}

	public JCAxis getYAxis(int index)
	{
		return yAxis;
	}
}
