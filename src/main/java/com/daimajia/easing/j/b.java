/*
 * Empty subclass of the easing base class a_2, adding no members.
 */
package com.daimajia.easing.j;

public class b extends com.daimajia.easing.a_2 {
}
