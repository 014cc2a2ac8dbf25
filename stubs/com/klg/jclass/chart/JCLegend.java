// Stand-in for the chart library's legend (JClass chart, com.klg.jclass): whether it is shown.
package com.klg.jclass.chart;

public class JCLegend
{
	private boolean visible;

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public boolean isVisible()
	{
		return visible;
	}
}
