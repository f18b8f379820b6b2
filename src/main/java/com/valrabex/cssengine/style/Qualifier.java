package com.valrabex.cssengine.style;

import com.valrabex.cssengine.CSSStyleBlock;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The rules of one selector, one style block per state (null = normal).
 */
public class Qualifier
{
	public final CSSQualifierIdentifier identifier;

	private final Map<String, CSSStyleBlock> blocks = new LinkedHashMap<String, CSSStyleBlock>();

	public Qualifier(String qualifier)
	{
		identifier = CSSQualifierParams.parse(qualifier).identifier;
	}

	public Qualifier(Qualifier qualifier)
	{
		identifier = qualifier.identifier;
		inherit(qualifier);
	}

	/**
	 * Takes over the rules of another qualifier; where both set a property, the other's wins.
	 */
	public void inherit(Qualifier qualifier)
	{
		for (Map.Entry<String, CSSStyleBlock> entry : qualifier.blocks.entrySet()) {
			addAttributes(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Copies the block's attributes into this qualifier's block for the state, so a block shared
	 * by several selectors is never changed through one of them.
	 */
	public void addAttributes(String state, CSSStyleBlock block)
	{
		CSSStyleBlock own = blocks.get(state);
		if (own == null) {
			own = new CSSStyleBlock();
			blocks.put(state, own);
		}
		own.addAttributesFromBlock(block);
	}

	public void applyTo(CSSStyle style)
	{
		for (Map.Entry<String, CSSStyleBlock> entry : blocks.entrySet()) {
			entry.getValue().setupBackground();
			entry.getValue().apply(entry.getKey(), style);
		}
	}
}
