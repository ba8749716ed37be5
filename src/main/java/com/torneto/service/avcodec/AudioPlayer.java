/*
 * Plays mono 16-bit PCM through a streaming AudioTrack. Without a canceller, playOnce writes bytes
 * straight to the track. With a canceller set, it gathers input into frames of
 * WebRTCEchoCanceler.FRAME_SIZE bytes, passes each full frame to nativeEchoPlayback and then
 * writes it, keeping any partial frame for the next call. Call start before playing; stop also
 * releases the track, so this instance cannot be started again.
 */
package com.torneto.service.avcodec;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.torneto.service.util.Logger;

public class AudioPlayer {
	
	private AudioTrack player;
	
	private WebRTCEchoCanceler webrtcEchoCanceller;
	
	/**
	 * Holds the partial frame carried between calls; cancellerBufSize counts its filled bytes and
	 * goes back to zero after each frame is written.
	 */
	private byte[] cancellerBuf = new byte[WebRTCEchoCanceler.FRAME_SIZE];
	private int cancellerBufSize = 0;
	
	public AudioPlayer(int sampleRateInHz) {
		
		int channelConfiguration = AudioFormat.CHANNEL_OUT_MONO;
	    int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

		// The track gets only the platform minimum buffer for this rate, mono and 16-bit encoding.
		int minBufSize = AudioTrack.getMinBufferSize(
				sampleRateInHz,
				channelConfiguration,
				audioEncoding);
		
		this.player = new AudioTrack( 
				AudioManager.STREAM_MUSIC,
				sampleRateInHz,
				channelConfiguration,
				audioEncoding, 
				minBufSize,
				AudioTrack.MODE_STREAM);
		
		Logger.log("AudioTrack buf size:%d", minBufSize);
	}
	
	public void setCanceler(WebRTCEchoCanceler canceler) {
	    this.webrtcEchoCanceller = canceler;
	}
	
	public void start() {
		this.player.play();
	}
	
	public void stop() {
		this.player.stop();
		this.player.release();
	}
	
	public void playOnce(byte[] data, int offset, int size) {
	    if (webrtcEchoCanceller != null) {
            int inputRest = size;
            int inputCopied = 0;
            
            // feed the echo canceller in whole frames
            while (inputCopied < size) {
                
                // Example with a 160-byte frame: 100 bytes arrive on an empty buffer, all 100 are
                // copied and nothing plays; the next 100 bytes fill the last 60, the frame is
                // played, and the remaining 40 start the reset buffer.
                int left = cancellerBuf.length - cancellerBufSize;
                int realCopy = inputRest > left ? left : inputRest;
                
                System.arraycopy(data, offset + inputCopied, cancellerBuf, cancellerBufSize, realCopy);
                cancellerBufSize += realCopy;
                inputCopied += realCopy;
                inputRest -= realCopy;
                
                if (cancellerBufSize == cancellerBuf.length) {
                    webrtcEchoCanceller.nativeEchoPlayback(cancellerBuf);
                    this.player.write(cancellerBuf, 0, cancellerBuf.length);
                    cancellerBufSize = 0;
                }
            }
        } else {
            this.player.write(data, offset, size);    
        }
	    
	}
}
