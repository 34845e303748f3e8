/*
 * Masks a card number so that only its last four characters stay visible, and every earlier
 * character becomes an asterisk.
 */
package es.lorlavan.wspetitions.utils;

public class IACardUtils {
	private static final int NUMBER_OF_CHARACTERS_NOT_TO_ASTERISK = 4;
	
	public static String asteriskCardNumber(String cardNumber){
		String cardNumberAsterisk = null;
		
		// Null input or input shorter than 16 characters returns null. For example, a 16-character
		// number becomes twelve asterisks followed by its last four characters.
		if (null != cardNumber && cardNumber.length() >= 16) {
			String cardNumberFirstPart = cardNumber
					.subSequence(0, cardNumber.length()-NUMBER_OF_CHARACTERS_NOT_TO_ASTERISK)
					.toString().replaceAll("(?s).", "*");
			String cardNumberRemainder = cardNumber.subSequence(
					cardNumber.length()-NUMBER_OF_CHARACTERS_NOT_TO_ASTERISK, 
					cardNumber.length()).toString();
			
			cardNumberAsterisk = cardNumberFirstPart + cardNumberRemainder; 
		}
		
		return cardNumberAsterisk;
	}
}
