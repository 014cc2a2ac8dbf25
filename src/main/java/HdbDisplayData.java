/*
 * Draws one series of time-stamped values as a chart and can save it as a PNG file. The panel is
 * its own chart data model, so the chart reads the x and y arrays straight from it. The
 * constructor fills those arrays from a vector of timestamp and value pairs, sets the axis bounds
 * from the first and last point, and places the panel in a frame. After that, getPng can encode
 * the chart to a file.
 */
import com.klg.jclass.chart.ChartDataModel;
import com.klg.jclass.chart.JCChart;
import com.klg.jclass.chart.JCChartStyle;
import com.klg.jclass.util.swing.JCExitFrame;
import com.klg.jclass.util.swing.encode.EncoderException;
import com.klg.jclass.util.swing.encode.JCEncodeComponent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Vector;

import javax.swing.JPanel;

public class HdbDisplayData extends JPanel implements ChartDataModel
{
	protected double xvalues[];
	protected double yvalues[];
	protected JCExitFrame chart_frame;
	protected JCChart chart;

	/**
	 * The series index is ignored: getNumSeries reports one series, and both getters return the
	 * same arrays every time.
	 */
	public double[] getXSeries(int seriesIndex) {
		return xvalues;
	}

	public double[] getYSeries(int seriesIndex) {
		return yvalues;
	}

	public int getNumSeries() {
		return 1;
	}

	public HdbDisplayData(int nb_data,Vector data)
		throws IllegalArgumentException,
		ArrayIndexOutOfBoundsException{

		//
		// Check input parameter
		//

		if (data.size() != (2 * nb_data))
			throw new IllegalArgumentException("The data vector has not the expected size.");

		//
		// Allocate memory for the array used to store chart values
		//

		xvalues = new double[nb_data];
		yvalues = new double[nb_data];

		this.setLayout(new GridLayout(1, 1));
		setPreferredSize(new Dimension(600, 300));

		chart = new JCChart();
		chart.setBackground(Color.white);
		chart.setForeground(Color.black);
       	chart.getDataView(0).setDataSource(this);
        chart.getChartArea().getXAxis(0).setAnnotationMethod(2);
        chart.getChartArea().getXAxis(0).setTimeUnit(1000);
        chart.getChartArea().getXAxis(0).setTimeFormat("dd-MMM hh:mm");

		// The data vector alternates timestamps and values
		int indx = 0;
		// The counter i advances twice per pass, once for the Timestamp and once for the Double,
		// so indx counts pairs; with nb_data 3, elements 0 to 5 fill indices 0 to 2.
		for (int i = 0;i < 2 * nb_data;) {
			Timestamp ts = (Timestamp)data.elementAt(i++);

			if (indx == 0) {
				// The first timestamp becomes the time base before dateToValue converts any point
				// against it.
				chart.getChartArea().getXAxis(0).setTimeBase(ts);
			}
			xvalues[indx] = chart.getChartArea().getXAxis(0).dateToValue(ts);

			Double val_rec = (Double)data.elementAt(i++);
			yvalues[indx] = val_rec.doubleValue();
			indx++;
		}

		chart.getChartArea().getYAxis(0).setMax(200.0);
		chart.getChartArea().getXAxis(0).setMin(xvalues[0]);
		// With nb_data of zero, xvalues[0] throws ArrayIndexOutOfBoundsException.
		chart.getChartArea().getXAxis(0).setMax(xvalues[indx - 1]);

	//
	// Set the chart type, names and default style
    //

		chart.getDataView(0).setChartType(8);
        chart.getDataView(0).setName("HDB Signal History");
        chart.getDataView(0).getSeries(0).setLabel("SR Current");
        JCChartStyle chStyle = JCChartStyle.makeDefault(chart);
        chart.getDataView(0).setChartStyle(0, chStyle);
        chart.getLegend().setVisible(true);

		add(chart);

		chart_frame = new JCExitFrame("HdbDisplayData");
		chart_frame.getContentPane().add(this);
		// Packing sizes the frame to the panel's preferred 600x300.
		chart_frame.pack();
	}

	public void	getPng(File pngFile) throws EncoderException, IOException {
		JCEncodeComponent.encode(JCEncodeComponent.PNG,chart,pngFile);
	}
}
