/*
 * Produces pseudo-random doubles by advancing two linear congruential seeds and combining their
 * difference. The no-argument constructor seeds one from the clock and one from SecureRandom, and
 * both constructors mask each seed to 30 non-negative bits.
 */
package com.torvilin.jdbc.advantage;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Based on L'Ecuyer's combined linear congruential generator.
 */

public final class CombinedRandom {
	private int seed1;
	private int seed2;

	CombinedRandom() {
		Random seedGenerator = new SecureRandom();
		seed1 = (int) System.currentTimeMillis();
		seed2 = seedGenerator.nextInt();
		seed1 &= 0x3fffffff;
		seed2 &= 0x3fffffff;
	}

	CombinedRandom(int seed1, int seed2) {
		this.seed1 = seed1 & 0x3fffffff;
		this.seed2 = seed2 & 0x3fffffff;
	}

	/**
	 * Computes the next seed as int1 times seed modulo dm by splitting seed into a quotient and
	 * remainder by divisor, which keeps each product smaller than the full int1 times seed; a
	 * negative result is lifted back into range by adding dm.
	 */
	private int advanceSeed(int divisor, int int1, int int2, int dm, int seed) {
		int s2 = seed / divisor;
		int result = int1 * (seed - divisor * s2) - int2 * s2;
		return (result < 0) ? result + dm : result;
	}

	double nextDouble() {
		seed1 = advanceSeed(53668, 40014, 12211, 2147483563, seed1);
		seed2 = advanceSeed(52774, 40692, 3791, 2147483399, seed2);
		int result = seed1 - seed2;
		if (result < 1)
			result += 2147483562;
		return result * 4.656613e-10;
	}
}
