/*
 * Turns CSS text into Qualifier objects. The whole stream is read as one string, a regex finds
 * each selector list with its brace body, selectors are split on commas and declarations on
 * semicolons. Each rule builds one style block shared by all its selectors, attached to each
 * selector's qualifier under that selector's state. Rules naming the same identifier merge into
 * one qualifier in a map whose values are returned.
 */
package com.valrabex.cssengine;

import com.valrabex.cssengine.style.CSSQualifierIdentifier;
import com.valrabex.cssengine.style.CSSQualifierParams;
import com.valrabex.cssengine.style.Qualifier;

import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CSSParser
{
	/**
	 * Strips every whitespace character from selectors and attribute names.
	 */
	private static final Pattern spaceCharsReplacePattern = Pattern.compile("\\s");
	/**
	 * Removes comments inside a block body; the lazy match stops at the first closing marker, so
	 * text between two comments is kept.
	 */
	private static final Pattern attributeLineReplacePattern = Pattern.compile("/\\*.*?\\*/");

	public static Collection<Qualifier> parseStream(InputStream cssFile)
	{
		return parseScanner(new Scanner(cssFile));
	}
	
	protected static Collection<Qualifier> parseScanner(Scanner scanner)
	{
		if (scanner != null)
		{
			// The "\A" delimiter makes next() return the whole input as one token; an empty stream
			// has no token and is read as "".
			String text = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
			
			// Group 1 is the selector list and must be followed by whitespace before the brace;
			// group 2 is the body up to the first closing brace. E.g. "Button.title,
			// TextView:pressed {color: red;}" gives "Button.title, TextView:pressed" and "color:
			// red;".
			Pattern blockPattern = Pattern.compile("\\s*([\\w,.#\\-\\=\"\\:\\x0b\\x20\\(\\)\\[\\]\\r\\n]+)\\s+\\{([^\\}]*?)\\}");
			Matcher matcher = blockPattern.matcher(text);
		
			HashMap<CSSQualifierIdentifier, Qualifier> qualifiers = new HashMap<CSSQualifierIdentifier, Qualifier>();
			
			/*
			 * Qualifiers and style block building
			 */
			while(matcher.find()) {
				
				// E.g. "a , b" gives ["a", "b"].
				String[] qualifierStrings = matcher.group(1).split("\\s*,\\s*"); // Split qualifiers on comma
				// Trailing empty strings are dropped by split, so "color: red; width: 5;" gives
				// just ["color: red", "width: 5"].
				String[] attributeLines = attributeLineReplacePattern.matcher(matcher.group(2)).replaceAll("").split("\\s*\\;\\s*"); // Split attributes on semicolon
				
				parseBlock(qualifiers, qualifierStrings, attributeLines);
			}
			return qualifiers.values();
		}
		
		// Only a null scanner yields the empty list.
		return Collections.emptyList();
	}

	/**
	 * Apply parsed block
	 * 
	 * @param qualifiers
	 * @param qualifierStrings
	 * @param attributeLines
	 */
	private static void parseBlock(HashMap<CSSQualifierIdentifier, Qualifier> qualifiers, String[] qualifierStrings, String[] attributeLines)
	{
		// One block per rule, so every selector in the list ends up holding the same attribute
		// objects.
		CSSStyleBlock newBlock = new CSSStyleBlock();
		
		for (String attributeLine : attributeLines) {
			parseAttribute(attributeLine, newBlock);
		}
		
		for (String qualifierStr : qualifierStrings)
		{
			// E.g. "TextView : pressed" becomes "TextView:pressed" before parsing.
			qualifierStr = spaceCharsReplacePattern.matcher(qualifierStr).replaceAll("");
			
			/*
			 * Parse qualifier for qualifierIdentifier and state
			 */
			CSSQualifierParams params = CSSQualifierParams.parse(qualifierStr);
			
			/* 
			 * Get or Create(and put into HashMap) Qualifier  
			 */
			Qualifier storedQualifier = qualifiers.get(params.identifier);
			if(storedQualifier == null) {
				// The qualifier is built from the first full selector string seen for this
				// identifier, state included.
				storedQualifier = new Qualifier(qualifierStr);
				qualifiers.put(params.identifier, storedQualifier);
			}

			// The block is added under the selector's parsed state, merging with blocks from
			// earlier rules for the same qualifier.
			storedQualifier.addAttributes(params.state, newBlock);
		}
	}

	private static void parseAttribute(String attributeLine, CSSStyleBlock block)
	{
		// The value is the text after the first colon up to any second colon; a line with no colon
		// gets an empty value.
		String[] attributeParts = attributeLine.split("\\s*\\:\\s*");
		String attributeName = spaceCharsReplacePattern.matcher(attributeParts[0]).replaceAll("");
		String value = attributeParts.length > 1 ? attributeParts[1] : "";
		
		// Unknown attribute names yield null and are skipped.
		ICSSAttribute attribute = CSSAttributeFactory.createAttribute(attributeName);
		if(attribute!=null) {
			attribute.setupValue(value);
			block.addAttribute(attribute);
		}
	}
}
