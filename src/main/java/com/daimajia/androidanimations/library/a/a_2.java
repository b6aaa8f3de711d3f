/*
 * Empty subclass of the library base class a_2, adding no members.
 */
package com.daimajia.androidanimations.library.a;

public class a_2 extends com.daimajia.androidanimations.library.a_2 {
}
