/*
 * JUnit checks of ZipfDistribution's point, cumulative and inverse cumulative values, mostly for
 * exponent 1 over five ranks, runnable through the text runner.
 */
package momo.pagri.util;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class ZipfDistributionTest extends TestCase {
	public static void main(String args[]) {
		TestRunner.run(ZipfDistributionTest.class);
	}

	public void testCumulativeProbabilityInt() throws Exception{
		double denom = 2.283333333333333;

		ZipfDistribution zd = new ZipfDistribution(1, 5);
		assertEquals((1 / denom), zd.cumulativeProbability(1), 0.00001);
		assertEquals(1.0, zd.cumulativeProbability(5), 0.00001);
		assertEquals(1.0, zd.cumulativeProbability(6), 0.00001);
		

	}
	
	public void testSpecialCase() throws Exception{
		ZipfDistribution zd = new ZipfDistribution(1.4267,2);
		// With exponent 1.4267 over two ranks, rank 1 gets 1/(1 + 2^-1.4267), which is about 0.73.
		assertEquals(0.73 , zd.cumulativeProbability(1.0),0.01);
		// The inverse returns the highest rank whose cumulative probability does not exceed p, so
		// any p below 0.73 gives 0 and only 1.0 reaches rank 2.
		assertEquals(0 , zd.inverseCumulativeProbability(0.72));
		assertEquals(1 , zd.inverseCumulativeProbability(0.74));
		assertEquals(1 , zd.inverseCumulativeProbability(0.999999999));
		assertEquals(2 , zd.inverseCumulativeProbability(1.0));
	}
	public void testProbabilityInt() {
		//Classes 1-n
		double denom = 2.283333333333333;

		ZipfDistribution zd = new ZipfDistribution(1, 5);
		assertEquals(1 / (denom), zd.probability(1), 0.00001);
		// Rank 0 and non-integer points such as 0.5 carry no mass, while 1.0 counts as rank 1.
		assertEquals(0, zd.probability(0), 0.00001);
		assertEquals(0.5 / (denom), zd.probability(2), 0.00001);
		assertEquals(0, zd.probability(0.5), 0);
		assertEquals(1 / (denom), zd.probability(1.0), 0.00001);
		
	}

	public void testInverseProbability() throws Exception {
		double denom = 2.283333333333333;

		ZipfDistribution zd = new ZipfDistribution(1, 5);
		assertEquals(0, zd.inverseCumulativeProbability(0.0));
		// 0.2 is below rank 1's cumulative probability of about 0.438, so the inverse answers 0.
		assertEquals(0, zd.inverseCumulativeProbability(0.2));
		assertEquals(2, zd.inverseCumulativeProbability(0.8));
		assertEquals(1, zd.inverseCumulativeProbability(1/denom + 0.00004));
		assertEquals(5, zd.inverseCumulativeProbability(1.0));
	}
	
}
