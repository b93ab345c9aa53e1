/*
 * Models a Zipf distribution over ranks 1 to n with exponent s within the Commons Math integer
 * distribution framework. Point and cumulative probabilities divide generalized harmonic sums by
 * the full sum up to n, and the bound methods scan ranks upward against the cumulative value.
 */
package momo.pagri.util;

import org.apache.commons.math.MathException;
import org.apache.commons.math.distribution.AbstractIntegerDistribution;
import org.apache.commons.math.distribution.IntegerDistribution;

/**
 * Implements the Zipf distribution. This implementation considers classes up
 * to rank n.
 */

public class ZipfDistribution extends AbstractIntegerDistribution implements
		IntegerDistribution {

	private static final long serialVersionUID = 1L;

	private double s;

	private double n;

	/**
	 * Sums 1/i^s for i from 1 up to k; k=2, s=1 gives 1.5.
	 */
	private double harmonicNum(double k, double s) {
		double value = 0;
		for (int i = 1; i <= k; i++) {
			value += 1 / (Math.pow(i, s));
		}

		return value;

	}

	public ZipfDistribution(double s, double n) {
		this.s = s;
		this.n = n;
	}

	public double cumulativeProbability(int k) throws MathException {
		double result;

		// Ranks below 1 carry no mass and ranks above n carry all of it.
		if (k < 1) {
			result = 0;
		} else {
			if (k > n)
				result = 1;
			else
				result = harmonicNum(k, s) / harmonicNum(n, s);
		}

		return result;
	}


	@Override
	protected int getDomainLowerBound(double p) {
		int k = 1;
		try {
			while (cumulativeProbability(k) < p) {
				k++;
			}
		} catch (MathException e) {
			assert false;
			e.printStackTrace();
			
		}

		// Gives the last rank whose cumulative value is below p, one less than the upper bound.
		return k - 1;
	}

	@Override
	protected int getDomainUpperBound(double p) {
		int k = 1;
		try {
			while (cumulativeProbability(k) < p) {
				k++;
			}
		} catch (MathException e) {
			assert false;
			e.printStackTrace();
		}
		return k;
	}

	public double probability(int k) {
		if (k < 1) {
			return 0;
		} else {
			// For n=2, s=1, rank 1 gets 1/1.5.
			if (k > n)
				return 0;
			else
				return (1 / Math.pow(k, s)) / harmonicNum(n, s);
		}
	}

}
