/*
 * Unchecked exception that the card wrappers here throw when a native call throws or returns
 * nonzero.
 */
package com.caltato.crypto.dev;

public class FMException extends RuntimeException
{
	private static final long serialVersionUID = 1L;
	public FMException()
    {
            super();
    }

    public FMException(String msg)
    {
            super(msg);
    }
}
