/*
 * Declares an empty package-private class with no members.
 */
package com.mivitra.android.andcliplib.contacts;

class ContactsPlaceholder {
}
