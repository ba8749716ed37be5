/*
 * Captures mono 16-bit PCM from the microphone. Without a canceller, read fills the caller's range
 * directly. With a canceller, read takes whole FRAME_SIZE-byte frames, runs each through
 * nativeEchoCapture and hands out its bytes, keeping any surplus in lastBuf for the next call.
 * amplify scales little-endian 16-bit samples in place, clamping them to the short range.
 */
package com.torneto.service.avcodec;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.torneto.service.util.Logger;

public class AudioRecorder {

    private AudioRecord record = null;
    
    private WebRTCEchoCanceler webrtcEchoCanceler = null;
    
    private byte[] cancellerBuf = new byte[WebRTCEchoCanceler.FRAME_SIZE];
    
    /**
     * Surplus from the last processed frame, always kept from index 0; lastBufSize counts its
     * valid bytes.
     */
    private byte[] lastBuf = new byte[WebRTCEchoCanceler.FRAME_SIZE];
    private int lastBufSize = 0;
    
    public AudioRecorder(int sampleRateInHz) {
        int inBufSize = AudioRecord.getMinBufferSize(sampleRateInHz,
                   AudioFormat.CHANNEL_IN_MONO,
                   AudioFormat.ENCODING_PCM_16BIT);
        
        record = new AudioRecord(MediaRecorder.AudioSource.MIC,
                sampleRateInHz,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                inBufSize);
        
        Logger.log("AudioRecord buf size:%d", inBufSize);
    }
    
    public void setCanceler(WebRTCEchoCanceler canceler) {
        this.webrtcEchoCanceler = canceler;
    }
    
    public AudioRecord getRecord() {
        return record;
    }
    
    /**
     * Returns false instead of throwing when startRecording raises IllegalStateException.
     */
    public boolean start() {
        
        boolean ret = false;
        
        try {
            record.startRecording();
            ret = true;
        } catch (IllegalStateException ex) {
            ret = false;
        }
        
        return ret;
        
    }
    
    /**
     * Releases the AudioRecord, so this instance cannot be started again.
     */
    public void stop() {
        this.record.stop();
        this.record.release();
    }
    
    /**
     * Loops because AudioRecord.read may return fewer bytes than asked. On a zero or negative
     * return it logs and stops, and the rest of the range keeps whatever it held before.
     */
    private void readOnce(byte[] buffer, int offset, int size) {
        int inputCopied = 0;
        
        while (inputCopied < size) {

            int ret = record.read(buffer, offset + inputCopied, size - inputCopied);

            if (ret > 0) {
                inputCopied += ret;
            } else {
                Logger.log("read error, ret=%d", ret);
                break;
            }
        }
    }
    
    public void read(byte[] buffer, int offset, int size) {
        
        if (this.webrtcEchoCanceler != null) {
            
            int inputCopied = 0;
            
            // first hand out what is left over from the previous frame
            if (lastBufSize > 0) {
                // Takes at most what the caller still needs. Any remainder is shifted to the front
                // of lastBuf, so the next call again starts at index 0. If lastBuf covers the
                // whole request, the loop below does not run and no frame is read.
                int copy = lastBufSize > size - inputCopied ? size - inputCopied : lastBufSize;
                System.arraycopy(lastBuf, 0, buffer, offset + inputCopied, copy);
                inputCopied += copy;
                
                if (lastBufSize > copy) {
                    System.arraycopy(lastBuf, copy, lastBuf, 0, lastBufSize - copy);
                }
                
                lastBufSize -= copy;
            }
            
            // Example with 160-byte frames: a 100-byte read on an empty lastBuf reads one frame,
            // returns 100 bytes and keeps 60. The next 100-byte read returns those 60, reads
            // another frame, takes 40 from it and keeps 120.
            while (inputCopied < size) {
                
                readOnce(cancellerBuf, 0, cancellerBuf.length);
                
                webrtcEchoCanceler.nativeEchoCapture(cancellerBuf);
                
                int copy = cancellerBuf.length > size - inputCopied ? size - inputCopied : cancellerBuf.length;
                
                System.arraycopy(cancellerBuf, 0, buffer, offset + inputCopied, copy);
                inputCopied += copy;
                
                // Only the last frame of a call can leave a surplus, because copy is below the
                // frame length only when fewer than a frame's bytes are still needed.
                if (cancellerBuf.length > copy) {
                    System.arraycopy(cancellerBuf, copy, lastBuf, 0, cancellerBuf.length - copy);
                    lastBufSize = cancellerBuf.length - copy;
                }
            }
        } else {
            readOnce(buffer, offset, size);
        }
        
    }
    
    public void amplify(byte[] buffer, int offset, int size, int value) {
        // Stops at size - 1, so an odd trailing byte is left untouched. Example: a sample of 20000
        // times 2 gives 40000, which is clamped to 32767.
        for (int i = 0; i < size - 1; i += 2) {
            int temp = byte2short(buffer, offset + i);
            
            temp *= value;
            
            if (temp < Short.MIN_VALUE) {
                temp = Short.MIN_VALUE;
            }
            if (temp > Short.MAX_VALUE) {
                temp = Short.MAX_VALUE;
            }
            
            short2byte((short) temp, buffer, offset + i);
        }
    }
    
    /**
     * Writes the low byte first, the same little-endian order that byte2short reads.
     */
    private static void short2byte(short sValue, byte buffer[], int offset) {
        buffer[offset] = (byte)(sValue & 0xFF);
        buffer[offset + 1] = (byte)(sValue >> 8 & 0xFF);
    }
    
    private static short byte2short(byte[] buffer, int offset) {
        // Masking with 0xff stops sign extension; bytes 0x34 then 0x12 give 0x1234.
        short s0 = (short) (buffer[offset + 0] & 0xff);
        short s1 = (short) (buffer[offset + 1] & 0xff);
        return (short) (s0 | s1 <<8);
    }
    
}
