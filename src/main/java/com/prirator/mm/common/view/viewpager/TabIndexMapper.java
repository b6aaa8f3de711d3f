/*
 * Declares a single method that maps one int index to another.
 */
package com.prirator.mm.common.view.viewpager;

public interface TabIndexMapper {

    int mapIndex(int original);
}
