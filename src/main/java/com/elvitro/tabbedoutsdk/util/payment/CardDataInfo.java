package com.elvitro.tabbedoutsdk.util.payment;

import com.elvitro.tabbedoutsdk.model.payment.CardType;

public class CardDataInfo {

	private CardType mCardType;
	private String mCardNumber;
	
	public CardDataInfo() {
		
	}
	
	/**
	 * @return the cardType
	 */
	public CardType getCardType() {
		return mCardType;
	}

	/**
	 * @param cardType the cardType to set
	 */
	public void setCardType(CardType cardType) {
		this.mCardType = cardType;
	}

	/**
	 * @return the cardNumber
	 */
	public String getCardNumber() {
		return mCardNumber;
	}

	/**
	 * @param cardNumber the cardNumber to set
	 */
	public void setCardNumber(String cardNumber) {
		this.mCardNumber = cardNumber;
	}

	/**
	 * Returns the card number without spaces or any characters that are not digits
	 * @param cardNumber
	 * @return the string only containing the digits
	 */
	public String toUnmaskedData(String cardNumber) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < cardNumber.length(); i++) {
			char c = cardNumber.charAt(i);
			if (Character.isDigit(c))
				buf.append(c);
		}
		
		return buf.toString();
	}
	
	public String toMaskedData(String cardNumber) {
		String mask = getMask(cardNumber.substring(0, Math.min(1, cardNumber.length())));

		for (int i = 1; i < 4; i++) {

			String tempMask = getMask(cardNumber.substring(0, Math.min(i + 1, cardNumber.length())));

			if (tempMask != null)
				mask = tempMask;
			else
				break;
		}

		StringBuilder sb = new StringBuilder();
		for (int j = 0, i = 0; mask != null && i < cardNumber.length() && j < mask.length(); i++, j++) {

			// character to insert in output
			char c = cardNumber.charAt(i);

			// character in mask
			char m = mask.charAt(j);

			if (m != '#') {
				sb.append(m);
				j++;
			}

			sb.append(c);
		}

		return sb.toString();
	}
	
	/**
	 * 
	 * @param cardNumberUser
	 *            the partially entered or complete card number.
	 * 
	 * @return a mask used to format the card number for readability e.g. 4748
	 *         475 478 537 230 for Visa
	 */
	public String getMask(String cardNumberUser) {
		String mask = null;
		//numbers only
		String cardNumber = toUnmaskedData(cardNumberUser);
		CardType cardType = PaymentSourceUtils.getCardType(cardNumber);
		setCardType(cardType);

		if (cardNumber.length() > 4) {
			if (mCardType != CardType.UNKNOWN) {
				if (mCardNumber == null || mCardNumber.isEmpty()) {
					if (cardNumber.length() == mCardType.getPanLength()) {
						mCardNumber = cardNumber;
					}
				}
			}
		} else {
			if (cardType != null)
				mask = cardType.getMask();
		}

		return mask;
	}
	
	public void reset() {
		mCardNumber = "";
		mCardType = CardType.UNKNOWN;
	}

	public int getMaskLength() {
		return mCardType.getMask().length();
	}

}
