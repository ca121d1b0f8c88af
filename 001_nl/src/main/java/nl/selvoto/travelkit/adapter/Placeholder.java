/*
 * Declares an empty package-private class with no fields or methods.
 */
package nl.selvoto.travelkit.adapter;

class Placeholder {

}
