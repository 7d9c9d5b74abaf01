/* Stands in for FMOD's libfmod.so / libfmodL.so: empty, so that System.loadLibrary finds them. */
