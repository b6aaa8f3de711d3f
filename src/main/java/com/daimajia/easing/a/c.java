/*
 * Empty subclass of the easing base class a_2, adding no members.
 */
package com.daimajia.easing.a;

public class c extends com.daimajia.easing.a_2 {
}
