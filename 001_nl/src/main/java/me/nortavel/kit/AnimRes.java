/*
 * Ten int identifiers, all in the 0x7f04 block, rising from 0x7f040000 to 0x7f040009 in the same
 * order as their names.
 */
package me.nortavel.kit;

public final class AnimRes {
	public static int none=0x7f040000;
	public static int slide_in_bottom=0x7f040001;
	public static int slide_in_left=0x7f040002;
	public static int slide_in_right=0x7f040003;
	public static int slide_in_top=0x7f040004;
	public static int slide_out_bottom=0x7f040005;
	public static int slide_out_left=0x7f040006;
	public static int slide_out_right=0x7f040007;
	public static int slide_out_top=0x7f040008;
	public static int stay=0x7f040009;
}
