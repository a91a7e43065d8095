/*
 * Stand-in for com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection
 * of the SwipyRefreshLayout library (OrangeGangsters), whose served aar needs support-library
 * methods that no served jar has. Only what the app uses.
 */
package com.orangegangsters.github.swipyrefreshlayout.library;

/**
 * The edges of the list a pull may refresh from.
 */
public enum SwipyRefreshLayoutDirection {
    TOP,
    BOTTOM,
    BOTH
}
