/*
 * JUnit checks that the adapter returns the wrapped distribution's cumulative and inverse values
 * for exponent 1 over five ranks.
 */
package momo.pagri.util;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class ZipfDistributionAdapterTest extends TestCase {
	public static void main(String args[]) {
		TestRunner.run(ZipfDistributionAdapterTest.class);
	}

	public void testCumulativeProbabilityDouble() throws Exception{
		// This is 1 + 1/2 + 1/3 + 1/4 + 1/5, the normalising total, so rank 1 alone has cumulative
		// probability 1/denom, about 0.438.
		double denom = 2.283333333333333;

		ZipfDistributionAdapter zd = new ZipfDistributionAdapter(
				new ZipfDistribution(1, 5));
		assertEquals((1 / denom), zd.cumulativeProbability(1.0), 0.00001);
		assertEquals(1.0, zd.cumulativeProbability(5.0), 0.00001);
		

	}

	public void testInverseCumulativeProbability() throws Exception {
		double denom = 2.283333333333333;

		ZipfDistributionAdapter zd = new ZipfDistributionAdapter(
				new ZipfDistribution(1, 5));
		assertEquals(0.0, zd.inverseCumulativeProbability(0.0));
		assertEquals(0.0, zd.inverseCumulativeProbability(0.2));
		// The cumulative values at ranks 2 and 3 are about 0.657 and 0.803, so 0.8 lies before
		// rank 3 and gives 2.
		assertEquals(2.0, zd.inverseCumulativeProbability(0.8));
		assertEquals(1.0, zd.inverseCumulativeProbability(1/denom + 0.00004));
		assertEquals(5.0, zd.inverseCumulativeProbability(1.0));
	}
}
