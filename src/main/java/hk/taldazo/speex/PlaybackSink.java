/*
 * Playback callbacks: start, feed samples with a percentage, create the AudioTrack.
 */
package hk.taldazo.speex;

import android.media.AudioTrack;

public interface PlaybackSink {
	void start();
	void write(short[] audioSamples,int percentage);
	AudioTrack createAudioTrack(int bufferSize);
}
