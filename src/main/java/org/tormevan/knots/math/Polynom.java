package org.tormevan.knots.math;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Laurent polynomial in A with integer coefficients.
 */
public class Polynom {
	/**
	 * Degree to coefficient; no coefficient is zero.
	 */
	private TreeMap<Integer, Integer> myCoefficients = new TreeMap<Integer, Integer>();

	/**
	 * @return A^degree
	 */
	public static Polynom createMonom(int degree) {
		Polynom result = new Polynom();
		result.myCoefficients.put(degree, 1);
		return result;
	}

	public void add(Polynom polynom) {
		for (Map.Entry<Integer, Integer> e : polynom.myCoefficients.entrySet()) {
			addMonom(e.getKey(), e.getValue());
		}
	}

	private void addMonom(int degree, int coefficient) {
		int sum = getCoefficient(degree) + coefficient;
		if (sum == 0) {
			myCoefficients.remove(degree);
		} else {
			myCoefficients.put(degree, sum);
		}
	}

	/**
	 * Multiplies this by coefficient*A^degree.
	 */
	public void mult(int degree, int coefficient) {
		Polynom polynom = new Polynom();
		polynom.addMonom(degree, coefficient);
		mult(polynom);
	}

	/**
	 * Multiplies this by the polynomial.
	 * 
	 * @return this
	 */
	public Polynom mult(Polynom polynom) {
		TreeMap<Integer, Integer> old = myCoefficients;
		myCoefficients = new TreeMap<Integer, Integer>();
		for (Map.Entry<Integer, Integer> e1 : old.entrySet()) {
			for (Map.Entry<Integer, Integer> e2 : polynom.myCoefficients.entrySet()) {
				addMonom(e1.getKey() + e2.getKey(), e1.getValue() * e2.getValue());
			}
		}
		return this;
	}

	/**
	 * Raises this to the power n >= 0.
	 */
	public void degree(int n) {
		Polynom base = new Polynom();
		base.add(this);
		myCoefficients = createMonom(0).myCoefficients;
		for (int i = 0; i < n; i++) {
			mult(base);
		}
	}

	/**
	 * @return the degrees with non-zero coefficients, lowest first
	 */
	public Set<Integer> degreeSet() {
		return myCoefficients.keySet();
	}

	public int getCoefficient(int degree) {
		Integer coefficient = myCoefficients.get(degree);
		return coefficient == null ? 0 : coefficient;
	}
}
