/*
 * Declares an empty public class with no fields or methods.
 */
package com.github.velmeren;

public class tt {
}
