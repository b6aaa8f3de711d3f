/*
 * Empty subclass of the easing base class a_2, adding no members.
 */
package com.daimajia.easing.b;

public class a_2 extends com.daimajia.easing.a_2 {
}
