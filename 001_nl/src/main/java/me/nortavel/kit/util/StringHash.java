/*
 * Computes a 64-bit string hash with the multiply-by-31 recurrence, seeded with a large constant
 * instead of zero.
 */
package me.nortavel.kit.util;

public class StringHash {

    public static long computeHash(String x) {
        // An empty string returns this seed unchanged. Overflow wraps silently, as long arithmetic
        // does.
        long h = (1125899906842597L);
        int len = x.length();
        
        for (int i = 0; i < len; i++) {
               h = 31*h + x.charAt(i);
        }
        return h;
    }
    
    public static long computeAbsHash(String x) {
    	return Math.abs(computeHash(x));
    }
    
}
