package momo.multitree.util;

/**
 * Generates every combination of r indices out of 0..n-1 once, in
 * lexicographic order.
 */
public class CombinationGenerator {
	private int n;
	private int r;
	private int[] current;
	private boolean more;

	public CombinationGenerator(int n, int r) {
		this.n = n;
		this.r = r;
		more = r >= 0 && r <= n;
	}

	/**
	 * @return <code>true</code> if there are combinations not returned yet
	 */
	public boolean hasMore() {
		return more;
	}

	/**
	 * @return the next combination: r ascending indices out of 0..n-1
	 */
	public int[] getNext() {
		if (current == null) {
			current = new int[r];
			for (int i = 0; i < r; i++) {
				current[i] = i;
			}
		} else {
			// the rightmost index that can still move right
			int i = r - 1;
			while (current[i] == n - r + i) {
				i--;
			}
			current[i]++;
			for (int j = i + 1; j < r; j++) {
				current[j] = current[j - 1] + 1;
			}
		}
		// the last combination is n-r..n-1
		more = r > 0 && current[0] != n - r;
		return current.clone();
	}
}
