/*
 * Declares an empty class with no fields or methods.
 */
package com.ralrarix.android.VientianeSpace.views.simpleRecyclerView;

public class BindCaches {
}
