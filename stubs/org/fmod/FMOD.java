package org.fmod;

import android.content.Context;

/**
 * Stands in for FMOD's Java entry point (org.fmod.FMOD). The stand-in engine (SoundEngine) needs
 * no Android-side setup, so init and close do nothing.
 */
public class FMOD {

    public static void init(Context context) {
    }

    public static void close() {
    }
}
