package com.prirator.mm.common.view.gesturelock;

/**
 * Selection state of a node on the grid.
 */
enum NodeState {
    /**
     * Arrows show the same image for NORMAL and SELECTED; only WRONG differs.
     */
    NORMAL, SELECTED, WRONG
}
