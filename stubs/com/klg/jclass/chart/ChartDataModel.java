// Stand-in for the chart library's data source interface (JClass chart, com.klg.jclass): the series
// a ChartDataView draws, as HdbDisplayData implements it.
package com.klg.jclass.chart;

public interface ChartDataModel
{
	double[] getXSeries(int seriesIndex);

	double[] getYSeries(int seriesIndex);

	int getNumSeries();
}
