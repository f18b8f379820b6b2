/*
 * Names the kinds of payment-source change; toString gives each a lowercase word, which is sent as
 * the event name.
 */
package com.elvitro.tabbedoutsdk.util.payment;

/**
 * Enumeration of Payment event types.
 */
public enum PaymentEventType {
ADDED, REMOVED, PREFERRED, EDITED;
	
	@Override
	public String toString() {
		String s = "";
		switch (this) {
		case ADDED:
			s = "added";
			break;
		case REMOVED:
			s = "removed";
			break;
		case PREFERRED:
			s = "preferred";
			break;
		case EDITED:
			s = "edited";
			break;		
		}
		
		return s;
	};
	
	

}
