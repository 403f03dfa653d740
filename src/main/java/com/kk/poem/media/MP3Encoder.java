/*
 * Thin Java front for MP3 encoding in the native library loaded as mp3lame when the class is
 * initialized. Every native is static, so any state that init sets lives in native code and is
 * shared by all instances. The package-private instance methods only forward their arguments:
 * configuration to init, left and right PCM sample arrays with an output byte buffer to encode, an
 * output buffer to flush, and nothing to close. The package-private constructor limits creation to
 * this package.
 */
package com.kk.poem.media;

public class MP3Encoder {
  static final int CHANNEL_MONO = 1;
  static final int CHANNEL_STEREO = 2;

  public static final int RATE_48000 = 48000;
  public static final int RATE_44100 = 44100;
  public static final int RATE_32000 = 32000;
  public static final int RATE_24000 = 24000;
  public static final int RATE_22050 = 22050;
  public static final int RATE_16000 = 16000;
  public static final int RATE_12000 = 12000;
  public static final int RATE_11025 = 11025;
  public static final int RATE_8000 = 8000;

  static {
    // If the library cannot be found, class initialization fails with UnsatisfiedLinkError.
    System.loadLibrary("mp3lame");
  }

  MP3Encoder() {
    //make the ctor non-public
  }

  private static native int encode(
      short[] buffer_l,
      short[] buffer_r,
      int samples,
      byte[] mp3buf);

  private static native int flush(byte[] mp3buf);

  private static native void init(
      int inSamplerate,
      int outChannel,
      int outSamplerate,
      int outBitrate,
      int quality);

  private static native void close();

  int flushBuffer(byte[] mp3buf) {
    return MP3Encoder.flush(mp3buf);
  }

  int encodeBuffer(short[] buffer_l, short[] buffer_r, int samples, byte[] mp3buf) {
    return MP3Encoder.encode(buffer_l, buffer_r, samples, mp3buf);
  }

  void initDefault() {
    MP3Encoder.init(RATE_44100, 2, RATE_44100, 32, 6);
  }

  void initEncoder(int frequencyIn, int channel, int frequencyOut, int bitrate, int quality) {
    MP3Encoder.init(frequencyIn, channel, frequencyOut, bitrate, quality);
  }

  void closeEncoder() {
    MP3Encoder.close();
  }
}
