/*
 * Plain public-field record for one issuer whose toString prints each field on its own line.
 */
package com.elvitro.tabbedoutsdk.capi.response.issuer;

public class SingleIssuerResult {

	public String id;
	public String assets;
	public String[] prefixes;
	public String name;
	public String updated;
	

	@Override 
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("id : " + id + "\n");
		sb.append("assets : " + assets + "\n");
		sb.append("prefixes : ");
		// Prefixes {"4","5"} print as "4 5 " with a trailing space; a null array prints "null".
		if (prefixes == null)
			sb.append("null \n");
		else {
			for (String prefix : prefixes)
				sb.append(prefix + " ");
			sb.append("\n");
		}
		sb.append("name : " + name + "\n");
		sb.append("updated : " + updated);
		return sb.toString();
		
	}
}
