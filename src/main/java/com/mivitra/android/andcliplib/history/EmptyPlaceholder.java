/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.mivitra.android.andcliplib.history;

class EmptyPlaceholder {
}
