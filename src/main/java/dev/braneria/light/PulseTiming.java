/*
 * Holds a single constant, a 2000 ms pulse period, in a class that cannot be instantiated.
 */
package dev.braneria.light;

public final class PulseTiming {
	public static final long PULSE_PERIOD_MS = 2000L;

	private PulseTiming() {
	}
}
