/*
 * Exposes two native decode routines from the awt3-sdk library through one lazily created
 * instance.
 */
package si.ixtevo.watermark.awt3.android;

public class AWT3Library {

    private AWT3Library() {

    }

    static {
        // Runs once when the class initializes, so a missing native library fails here, before any
        // instance or native call exists.
        System.loadLibrary("awt3-sdk");
    }

    private static AWT3Library instance;

    public static AWT3Library getInstance() {
        // The first call creates the instance, and later calls return that same object.
        if (instance == null) {
            instance = new AWT3Library();
        }
        return instance;
    }

    public native int awt3decodememory(float[] in, int sampleCount, int sampleRate, int payloadLength, byte[] out, int[] reliability, int freq, int param2, int param3, float param4);

    public native int awt3decodefile(byte[] in, int n, byte[] out, int[] reliability, int freq, int param2, int param3, float param4);
}
