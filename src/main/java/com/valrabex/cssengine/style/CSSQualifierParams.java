package com.valrabex.cssengine.style;

/**
 * A selector split at its first colon: "#title:pressed" gives "#title" and the state "pressed";
 * without a colon the state is null (the normal state).
 */
public class CSSQualifierParams
{
	public CSSQualifierIdentifier identifier;
	public String state;

	public static CSSQualifierParams parse(String qualifier)
	{
		CSSQualifierParams params = new CSSQualifierParams();
		int colon = qualifier.indexOf(':');
		if (colon < 0) {
			params.identifier = new CSSQualifierIdentifier(qualifier);
		} else {
			params.identifier = new CSSQualifierIdentifier(qualifier.substring(0, colon));
			String state = qualifier.substring(colon + 1).toLowerCase();
			params.state = state.length() == 0 || state.equals("normal") ? null : state;
		}
		return params;
	}
}
