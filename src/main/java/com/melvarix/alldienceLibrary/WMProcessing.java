/*
 * Decodes a watermark payload from a chunk of 16-bit PCM audio via the AWT3 decoder and keeps the
 * latest result in static fields. recognizeWP converts the bytes to floats, runs the decoder,
 * reads the payload as a string, and stores it with its reliability; getWM and getReliability
 * return those stored values until the next call.
 */
package com.melvarix.alldienceLibrary;

import java.util.Arrays;

import si.ixtevo.watermark.awt3.android.AWT3Library;

public class WMProcessing
{

    private static String APP = "AWT3Library";
    private static int lastReliability;
    private static String lastWM="";
    private static byte [] payload = new byte[1024];
    private static int [] reliability = new int[1];

    public static int freq = 17500;
    public static int payloadLength = 2;
    public static String recognizeWP(byte [] chunk, int len, int payloadLength, int sampleRate, int freq) {

        // Two bytes per sample, so len 4096 gives 2048 samples; an odd trailing byte is ignored.
        int datLength = len/2;
        float [] audiodata = new float[datLength];
        int ind = 0;
        // little-endian 16-bit PCM samples normalized to [-1, 1)
        for (int i=0;i<audiodata.length;i++){
            ind = i*2;
            audiodata[i] = ((short)(((chunk[ind] & 0xff) | (chunk[ind+1] << 8)))) / (float)32768.0;
        }

        // Cleared so payload bytes the decoder leaves unwritten read as zero and end the string.
        Arrays.fill(payload, (byte) 0);
        AWT3Library.getInstance().awt3decodememory(audiodata, audiodata.length, sampleRate, payloadLength, payload, reliability,freq,0,0,0.2f);

        StringBuffer sb = new StringBuffer(2 * payloadLength);

        // check if payload is zero terminated string, if so take only the part until first zero
        for (int i = 0; i < payload.length; i++) {
            if (payload[i] == 0) break;
            sb.append((char) payload[i]);
        }
        // Cached here so getReliability and getWM report this decode.
        lastReliability = reliability[0];
        lastWM = sb.toString();
        return lastWM;
    }

    public static int getReliability(){
        return lastReliability;
    }

    public static String getWM(){
        return lastWM;
    }
}
