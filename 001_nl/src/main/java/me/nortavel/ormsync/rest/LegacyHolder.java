/*
 * Declares an empty package-private class with no members or behavior.
 */
package me.nortavel.ormsync.rest;

class LegacyHolder {

}
