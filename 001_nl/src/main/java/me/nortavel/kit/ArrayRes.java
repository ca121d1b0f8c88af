/*
 * Four int identifiers in the 0x7f0d block, whose name order differs from their value order.
 */
package me.nortavel.kit;

public final class ArrayRes {
	public static int days_of_week=0x7f0d0002;
	public static int days_of_week_abbreviated=0x7f0d0003;
	public static int months=0x7f0d0000;
	public static int months_full=0x7f0d0001;
}
