package org.tormevan.knots.math;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Polynomial in x with integer coefficients and fractional exponents.
 */
public class DoublePolynom {
	/**
	 * Exponent to coefficient, highest exponent first.
	 */
	private TreeMap<Double, Integer> myCoefficients = new TreeMap<Double, Integer>(Collections.reverseOrder());

	public DoublePolynom(Polynom polynom) {
		for (Integer degree : polynom.degreeSet()) {
			myCoefficients.put(degree.doubleValue(), polynom.getCoefficient(degree));
		}
	}

	/**
	 * Multiplies every exponent by the factor, as when x^factor is put in place of x.
	 */
	public void substitute(double factor) {
		TreeMap<Double, Integer> old = myCoefficients;
		myCoefficients = new TreeMap<Double, Integer>(Collections.reverseOrder());
		for (Map.Entry<Double, Integer> e : old.entrySet()) {
			// Adding 0.0 turns -0.0 into 0.0, so the constant keeps one key.
			myCoefficients.put(e.getKey() * factor + 0.0, e.getValue());
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<Double, Integer> e : myCoefficients.entrySet()) {
			int coefficient = e.getValue();
			double exponent = e.getKey();
			if (sb.length() > 0) {
				sb.append(coefficient < 0 ? " - " : " + ");
			} else if (coefficient < 0) {
				sb.append("-");
			}
			if (Math.abs(coefficient) != 1 || exponent == 0) {
				sb.append(Math.abs(coefficient));
			}
			if (exponent != 0) {
				sb.append("x");
				if (exponent != 1) {
					sb.append("^");
					sb.append(exponent == Math.rint(exponent) ? String.valueOf((long) exponent) : String.valueOf(exponent));
				}
			}
		}
		return sb.length() == 0 ? "0" : sb.toString();
	}
}
