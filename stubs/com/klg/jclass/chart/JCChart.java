// Stand-in for the chart library's chart component (JClass chart, com.klg.jclass): data views on
// a chart area with a legend. It paints itself with JFreeChart: the first view's name as title,
// each series as a line under its label, the axes as JCAxis sets them.
package com.klg.jclass.chart;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.JComponent;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class JCChart extends JComponent
{
	private final Vector<ChartDataView> views = new Vector<>();
	private final JCChartArea area = new JCChartArea();
	private final JCLegend legend = new JCLegend();

	public ChartDataView getDataView(int index)
	{
		while (views.size() <= index)
			views.add(new ChartDataView());
		return views.get(index);
	}

	public JCChartArea getChartArea()
	{
		return area;
	}

	public JCLegend getLegend()
	{
		return legend;
	}

	protected void paintComponent(Graphics g)
	{
		JCAxis xAxis = area.getXAxis(0);
		JCAxis yAxis = area.getYAxis(0);
		ValueAxis x = xAxis.newAxis();
		ValueAxis y = yAxis.newAxis();
		XYSeriesCollection data = new XYSeriesCollection();
		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(true, false);
		XYPlot plot = new XYPlot(data, x, y, renderer);
		for (ChartDataView view : views) {
			ChartDataModel model = view.getDataSource();
			for (int s = 0; model != null && s < model.getNumSeries(); s++) {
				XYSeries series = new XYSeries(view.getSeries(s).getLabel(), false, true);
				double[] xs = model.getXSeries(s);
				double[] ys = model.getYSeries(s);
				for (int i = 0; i < xs.length; i++)
					series.add(xAxis.toPlot(xs[i]), ys[i]);
				JCChartStyle style = view.getChartStyle(s);
				if (style != null)
					renderer.setSeriesPaint(data.getSeriesCount(), style.getLinePaint());
				data.addSeries(series);
			}
		}
		xAxis.limit(x);
		yAxis.limit(y);
		String title = views.isEmpty() ? null : views.get(0).getName();
		JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, legend.isVisible());
		chart.setBackgroundPaint(getBackground());
		chart.draw((Graphics2D) g, new Rectangle(getWidth(), getHeight()));
	}
}
