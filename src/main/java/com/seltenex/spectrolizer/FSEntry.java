/*
 * Loads the native library "native-lib" once, when this class is first initialized.
 */
package com.seltenex.spectrolizer;

public class FSEntry {

    static {
        System.loadLibrary("native-lib");
    }
}
