/*
 * Presents a ZipfDistribution as a commons-math ContinuousDistribution by forwarding the
 * cumulative and inverse cumulative calls to the wrapped instance.
 */
package momo.pagri.util;

import org.apache.commons.math.MathException;
import org.apache.commons.math.distribution.AbstractDistribution;
import org.apache.commons.math.distribution.ContinuousDistribution;

public class ZipfDistributionAdapter extends AbstractDistribution implements
		ContinuousDistribution {

	/**
	 * A null argument is stored as is, and both forwarding methods then throw
	 * NullPointerException.
	 */
	public ZipfDistributionAdapter(ZipfDistribution zipf) {
		this.zipf=zipf;
	}

	public double inverseCumulativeProbability(double p) throws MathException {

		return zipf.inverseCumulativeProbability(p);
	}

	private ZipfDistribution zipf;

	
	public double cumulativeProbability(double p) throws MathException{
		return zipf.cumulativeProbability(p);
	}
}
