package com.valrabex.cssengine.style;

/**
 * A selector without its state: "#title", ".header". Qualifiers are keyed by it.
 */
public class CSSQualifierIdentifier
{
	private final String selector;

	public CSSQualifierIdentifier(String selector)
	{
		this.selector = selector;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof CSSQualifierIdentifier && selector.equals(((CSSQualifierIdentifier) o).selector);
	}

	@Override
	public int hashCode()
	{
		return selector.hashCode();
	}

	@Override
	public String toString()
	{
		return selector;
	}
}
