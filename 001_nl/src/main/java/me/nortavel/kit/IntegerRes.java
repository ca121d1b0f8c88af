/*
 * Two int identifiers in the 0x7f08 block, valued 0x7f080003 and 0x7f080004.
 */
package me.nortavel.kit;

public final class IntegerRes {
	public static int abs__max_action_buttons=0x7f080003;
	public static int np_config_longAnimTime=0x7f080004;
}
