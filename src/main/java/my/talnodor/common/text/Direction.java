package my.talnodor.common.text;

/**
 * Hebrew: RTL<br>
 * English: LTR<br>
 *
 * <b>For separating segments in our Format, Direction is expressed by="code",
 * refers to Unicode LTR/RTL directional marks.
 * 
 */
public enum Direction {
	LTR, RTL, UNDEFINED;

	/**
	 * Unicode LEFT-TO-RIGHT MARK and RIGHT-TO-LEFT MARK.
	 */
	private static final char C_LTR = '\u200e';
	private static final char C_RTL = '\u200f';

	public char getCode(char defaultChar) {
		switch (this) {
		case LTR:
			return C_LTR;
		case RTL:
			return C_RTL;
		case UNDEFINED:
		default:
			// UNDEFINED has no mark, so the caller's character is returned.
			return defaultChar;
		}
	}
	
	public static boolean isCode(char c) {
		return c == C_LTR || c == C_RTL;
	}

	public static Direction valueOfCode(char c) {
		switch (c) {
		case C_LTR:
			return LTR;
		case C_RTL:
			return RTL;
		// Any non-mark character maps to UNDEFINED; LTR and RTL round-trip through getCode.
		default:
			return UNDEFINED;
		}
	}
}
