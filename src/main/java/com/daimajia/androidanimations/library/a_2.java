package com.daimajia.androidanimations.library;

/**
 * Common base of the classes of this package; they declare no members of their own.
 */
public class a_2 {
}
