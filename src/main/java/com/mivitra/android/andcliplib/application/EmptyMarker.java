/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.mivitra.android.andcliplib.application;

class EmptyMarker {
}
