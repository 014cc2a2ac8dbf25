// Stand-in for the chart library's data view (JClass chart, com.klg.jclass): a data source with
// its name, series labels and styles. Every chart type is drawn as a line plot here.
package com.klg.jclass.chart;

import java.util.Vector;

public class ChartDataView
{
	private ChartDataModel source;
	private String name;
	private final Vector<ChartDataViewSeries> series = new Vector<>();
	private final Vector<JCChartStyle> styles = new Vector<>();

	public void setDataSource(ChartDataModel source)
	{
		this.source = source;
	}

	public ChartDataModel getDataSource()
	{
		return source;
	}

	public void setChartType(int type)
	{
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public ChartDataViewSeries getSeries(int index)
	{
		while (series.size() <= index)
			series.add(new ChartDataViewSeries("Series " + (series.size() + 1)));
		return series.get(index);
	}

	public void setChartStyle(int index, JCChartStyle style)
	{
		if (styles.size() <= index)
			styles.setSize(index + 1);
		styles.set(index, style);
	}

	public JCChartStyle getChartStyle(int index)
	{
		return index < styles.size() ? styles.get(index) : null;
	}
}
