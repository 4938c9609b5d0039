package psdi.plusa.util;

import java.util.Date;

import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Due date expression of a PM: terms of a whole number and a unit letter D, W, M or Y joined by
 * '+', e.g. "1Y+6M".
 */
public class PlusADueDateExp {

	private String exp;

	public void setExp(String exp) {
		this.exp = exp;
	}

	/**
	 * Applies each term of the expression to the date in turn; a malformed expression throws.
	 */
	public Date nextDate(Date date) throws MXException {
		// The whole trimmed, upper-cased text must match, so "1y+6m" is accepted while "1Y+" and
		// null throw.
		if (exp == null || !exp.trim().toUpperCase().matches("\\d+[DWMY](\\s*\\+\\s*\\d+[DWMY])*"))
			throw new MXApplicationException("plusapm", "invalidDueDateExp", new Object[] {exp});
		// Terms apply left to right, each to the previous result, e.g. 1Y then 6M is 18 months
		// later.
		for (String term : exp.trim().toUpperCase().split("\\s*\\+\\s*")) {
			int last = term.length() - 1;
			// The last character is the unit and the digits before it the count; a count beyond
			// int range throws NumberFormatException.
			date = PlusARapDate.add(date, term.charAt(last), Integer.parseInt(term.substring(0, last)));
		}
		return date;
	}
}
