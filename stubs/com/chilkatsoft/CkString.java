/*
 * Stand-in for Chilkat's CkString (commercial native library, not served by any registry).
 * Only what the app calls: a string holder read back with toString().
 */
package com.chilkatsoft;

public class CkString {

    String valeur = "";

    @Override
    public String toString() {
        return valeur;
    }
}
