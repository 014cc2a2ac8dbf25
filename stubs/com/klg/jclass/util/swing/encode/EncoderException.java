// Stand-in for the chart library's encoding failure (JClass, com.klg.jclass).
package com.klg.jclass.util.swing.encode;

public class EncoderException extends Exception
{
	public EncoderException(String message)
	{
		super(message);
	}
}
