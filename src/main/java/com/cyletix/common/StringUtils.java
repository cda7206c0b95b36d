/*
 * Checks strings for null or empty, and joins first and last names into one display name.
 */
package com.cyletix.common;

public class StringUtils {

	/*
	 * Not blank means the value is neither null nor the empty string ""
	 */
	public static boolean isNonBlankString(String checkString) {
		return checkString != null
				&& !"".equals(checkString);
	}

	public static boolean isBlankOrNull(String checkString) {
		return !(isNonBlankString(checkString));
	}

	public static String printableName(String firstName, String lastName) {
		// Returns null rather than an empty string when both names are null.
		if (firstName == null && lastName == null)
			return null;
		
		if (firstName == null)
			return lastName.trim();
		
		if (lastName == null)
			return firstName.trim();
		
		// When both names are present they are joined by a space and trimmed, e.g. "" and "Lee"
		// gives "Lee".
		return new StringBuilder().append(firstName).append(" ").append(lastName).toString().trim();
	}
}
