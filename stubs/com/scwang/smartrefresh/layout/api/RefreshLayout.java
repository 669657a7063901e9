// Stand-in for SmartRefreshLayout 1.0.x's RefreshLayout interface (only what the app reaches).
package com.scwang.smartrefresh.layout.api;

/**
 * Empty here; the library's interface declares the layout's control methods.
 */
public interface RefreshLayout {
}
