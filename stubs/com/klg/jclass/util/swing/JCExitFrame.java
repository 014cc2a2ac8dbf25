// Stand-in for the chart library's frame that ends the program when closed (JClass, com.klg.jclass).
package com.klg.jclass.util.swing;

import javax.swing.JFrame;

public class JCExitFrame extends JFrame
{
	public JCExitFrame(String title)
	{
		super(title);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
	}
}
