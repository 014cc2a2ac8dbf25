// Stand-in for the chart library's series of a data view (JClass chart, com.klg.jclass): its
// label, shown in the legend.
package com.klg.jclass.chart;

public class ChartDataViewSeries
{
	private String label;

	ChartDataViewSeries(String label)
	{
		this.label = label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getLabel()
	{
		return label;
	}
}
