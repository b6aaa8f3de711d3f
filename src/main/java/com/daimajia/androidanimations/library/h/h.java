/*
 * Empty subclass of the library base class a_2, adding no members.
 */
package com.daimajia.androidanimations.library.h;

public class h extends com.daimajia.androidanimations.library.a_2 {
}
