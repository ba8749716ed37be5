/*
 * Decodes video packets with an Android MediaCodec that renders to a Surface, driven by a
 * four-state machine. The public decode, bindSurface and close calls take decodeStateSync and
 * delegate to the current DecodeState, which may create or tear down the codec and its threads.
 * The first decode in UNINITIALIZED configures the codec from the video track of a bundled raw
 * resource, starts the decode and monitor threads, and queues the packet. Later packets go into
 * videoPacketList; the decode thread drains that list into codec input buffers and releases output
 * buffers for display. A codec failure moves the machine to ERROR; bindSurface leads back to
 * UNINITIALIZED, and CLOSED ignores all calls.
 */
package com.torneto.service.avcodec;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.nfc.FormatException;
import android.view.Surface;

import com.torneto.service.SDKInitializer;
import com.torneto.service.util.Logger;

import java.nio.ByteBuffer;
import java.util.LinkedList;

public class VideoDecoder {
	
	private boolean isInLan = false;
	private boolean isHighResolution = false;
	
	private MediaCodec decoder;
	
	/**
	 * Queue shared between callers of decode and the decode thread; every access in this class
	 * except the monitor's size log locks the list itself.
	 */
	private LinkedList<VideoPacket> videoPacketList = new LinkedList<VideoPacket>();
	
	/**
	 * Codec buffer arrays fetched once after start; outputBuffers is fetched again when the codec
	 * reports INFO_OUTPUT_BUFFERS_CHANGED.
	 */
	ByteBuffer[] inputBuffers;
	ByteBuffer[] outputBuffers;
	
	private DecodeThread decodeThread = null;
	private MonitorThread monitorThread = null;
	
	/**
	 * Volatile, so the decode and monitor loops see the stop that stopThreads sets from another
	 * thread.
	 */
	private volatile boolean isRunning = false;
	
	/* video decoder state machine */
	private DecodeState decodeState = DecodeState.UNINITIALIZED;
	private Object decodeStateSync = new Object();
	
	private Surface surface;
	
	public VideoDecoder(Surface surface, boolean isInLan, boolean isHighResolution) {
		Logger.log("create video decoder");
		
		this.surface = surface;
		this.isInLan = isInLan;
		this.isHighResolution = isHighResolution;
	}
	
	public void decode(byte[] data, int offset, int size, boolean pts) {
		synchronized(decodeStateSync) {
			this.getDecodeState().decode(this, data, offset, size, pts);
		}
	}
	
	public void bindSurface(Surface surface) {
		synchronized(decodeStateSync) {
			this.getDecodeState().bindSurface(this, surface);
		}
	}
	
	public void close() {
	    synchronized(decodeStateSync) {
	        this.getDecodeState().close(this);
	    }
	}
	
	/**
	 * Called from a thread that the decode thread starts after a codec error, so that a caller
	 * joining the decode thread under decodeStateSync is not kept waiting on it.
	 */
	private void hanldeError() {
		synchronized(decodeStateSync) {
			this.getDecodeState().handleError(this);
		}
	}
	
	public void setDecodeState(DecodeState state) {
		Logger.log("VideoDecoder, switch from %s to %s", this.decodeState, state);
		
		this.decodeState = state;
	}
	
	public DecodeState getDecodeState() {
		return this.decodeState;
	}
	
	private void setSurface(Surface surface) {
		this.surface = surface;
	}
	
	public Surface getSurface() {
	    return this.surface;
	}
	
	/* create and start decoder thread */
	private void startThreads() {
		Logger.log("start video decode threads");
		
		isRunning = true;
		decodeThread = new DecodeThread();
		decodeThread.start();
		
		monitorThread = new MonitorThread();
		monitorThread.start();
	}
	
	/* stop the decode thread */
	private void stopThreads() {
		// Clearing isRunning first lets the decode loop leave at its next check, so the join below
		// returns. The monitor thread is not joined; it ends after its current one-second sleep.
		isRunning = false;
		
		if (decodeThread != null) {
			// never join the current thread
			if (decodeThread != Thread.currentThread()) {
				try {
					decodeThread.join();
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
			
			decodeThread = null;
		}
		
		if (monitorThread != null) {
			monitorThread = null;
		}
	}
	
	/**
	 * Returns true with a started codec and cached buffer arrays, or false with decoder set to
	 * null. The codec is configured from the track format of a bundled raw resource, not from
	 * stream data.
	 */
	private boolean initDecoder(byte[] sps, byte[] pps) {
		try {
		    Context context = SDKInitializer.getContext();
		    int lowResolutionVideo = SDKInitializer
		            .getContext()
		            .getResources()
		            .getIdentifier("monitor_640x368", "raw", SDKInitializer.getContext().getPackageName());
		    
		    int highResolutionVideo = SDKInitializer
		            .getContext()
		            .getResources()
		            .getIdentifier("monitor_320x240", "raw", SDKInitializer.getContext().getPackageName());
		    
		    /* case 1, use lan high solution */
		    /* case 2, use relay high solution */
		    /* case 3, use relay low solution */
		    int videoRes = isInLan ? lowResolutionVideo : ( isHighResolution ? lowResolutionVideo : highResolutionVideo);
		    
		    Logger.log("current connect model is [%s], current term's resolution is [%s]",
                    isInLan ? "lan" : "relay",
                    isInLan ? "640x368" : (isHighResolution ? "640x368" : "320x240"));
		    
			AssetFileDescriptor afd = context
					.getResources()
					.openRawResourceFd(videoRes);
			
			if (afd == null) {
			    throw new FormatException("model video resource is null: " + videoRes);
			}
			
			MediaExtractor extractor = new MediaExtractor();
			try {
			extractor.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			
			// Only the first video track found is used: its format configures a decoder that
			// renders to surface, and the loop stops there.
			for (int i = 0; i < extractor.getTrackCount(); i++) {
				MediaFormat format = extractor.getTrackFormat(i);
				format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
		        String mime = format.getString(MediaFormat.KEY_MIME);
		        if (mime.startsWith("video/")) {
		            extractor.selectTrack(i);
		            decoder = MediaCodec.createDecoderByType(mime);
		            decoder.configure(format, surface, null, 0);
		            break;
		        }
			}
			} finally {
				// The extractor and descriptor are released whether or not a track was found; the
				// codec only needed the track format.
				extractor.release();
				afd.close();
			}
			
	        if (decoder == null) {
	            throw new Exception("Can't find video stream from monitor video resource");
	        }
			
			decoder.start();
		} catch (Exception ex) {
		    ex.printStackTrace();
			// Releases a codec created before the failure, so no half-configured instance stays in
			// the field.
			if (decoder != null) {
				decoder.release();
			}
			decoder = null;
			return false;
		}
		
		inputBuffers = decoder.getInputBuffers();
		outputBuffers = decoder.getOutputBuffers();
		
		return true;
	}
	
	/**
	 * Does nothing when decoder is already null, so more than one teardown path can call it.
	 */
	private void releaseDecoder() {
		if (decoder != null) {
			decoder.stop();
			decoder.release();
			decoder = null;
		}
	}
	
	/**
	 * Owns a copy of the packet bytes, so callers may reuse their array once decode returns;
	 * offset starts at zero.
	 */
	static class VideoPacket {
		byte[] data;
		int offset;
		int length;
		
		public VideoPacket(byte[] data, int offset, int length) {
		    this.data = new byte[length];
			System.arraycopy(data, offset, this.data, 0, length);
			this.offset = 0;
			this.length = length;
		}
		
		public byte[] getData() {
			return data;
		}

		public void setData(byte[] data) {
			this.data = data;
		}

		public int getOffset() {
			return offset;
		}

		public void setOffset(int offset) {
			this.offset = offset;
		}

		public int getLength() {
			return length;
		}

		public void setLength(int length) {
			this.length = length;
		}
	}
	
	/**
	 * Logs the queue size about once a second while isRunning; it touches no codec state.
	 */
	class MonitorThread extends Thread {
		@Override
		public void run() {
			while (isRunning) {
				Logger.verbose("video packet list size:%d", videoPacketList.size());
				
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	class DecodeThread extends Thread {
		@Override
		public void run() {
			
			while (isRunning) {
				
				VideoPacket packet = null;
				
				synchronized (videoPacketList) {
					// Peeks instead of removing, so a packet stays queued until a codec input
					// buffer takes it, and is tried again on the next pass if no buffer was free.
					packet = videoPacketList.peekFirst();
				}
				
				// if idle, sleep 10ms
				if (packet == null) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
					
					continue;
				}
				
				byte[] packetData = packet.getData();
				int packetOffset = packet.getOffset();
				int packetLength = packet.getLength();
				
				try {
					// Waits at most 100 microseconds for an input buffer, so the loop keeps
					// draining output even while input is full.
					int inputBufferIndex = decoder.dequeueInputBuffer(100);
					if (inputBufferIndex >= 0) {
						ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
						inputBuffer.clear();
						inputBuffer.put(packetData, packetOffset, packetLength);
						
						// Presentation time and flags are passed as zero for every packet.
						decoder.queueInputBuffer(inputBufferIndex, 0, packetLength, 0, 0);
						synchronized (videoPacketList) {
							videoPacketList.removeFirst();
						}
					}
					
					MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
					int outputBufferIndex = decoder.dequeueOutputBuffer(bufferInfo, 100);
					
					switch (outputBufferIndex) {
					case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
						Logger.log("INFO_OUTPUT_BUFFERS_CHANGED");	
						outputBuffers = decoder.getOutputBuffers();
						break;
					case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
						break;
					case MediaCodec.INFO_TRY_AGAIN_LATER:
						break;
					default:
						// Any non-negative index is a decoded frame; releasing it with render set
						// to true sends it to the surface.
						decoder.releaseOutputBuffer(outputBufferIndex, true);
						break;
					}
				} catch (IllegalStateException ex) {
					ex.printStackTrace();
					// Tears the codec down and moves to ERROR on another thread, since a caller
					// holding the state lock may be joining this one. The loop breaks here.
					final MediaCodec failedDecoder = decoder;
					// The failed codec is captured first. The new thread acts only if the field
					// still holds that codec, so a codec that was closed or rebuilt in the
					// meantime is left alone.
					new Thread() {
						@Override
						public void run() {
							synchronized (decodeStateSync) {
								if (decoder == failedDecoder) {
									hanldeError();
								}
							}
						}
					}.start();
					break;
				}
				
			}
			
		}
	}
	
	/**
	 * Each state implements every entry point, so callers never check the state themselves.
	 */
	interface StateProcessor {
		void decode(VideoDecoder context, byte[] data, int offset, int size, boolean pts);
		void close(VideoDecoder context);
		void bindSurface(VideoDecoder context, Surface surface);
		void handleError(VideoDecoder context);
	}
	
	public enum DecodeState implements StateProcessor {
		
		/* 解码器被创建之后的状态 */
		UNINITIALIZED {
			@Override
			public void decode(VideoDecoder context, byte[] data, int offset, int size, boolean pts) {
				// On success the queue is cleared of packets left from an earlier codec before the
				// threads start; on failure the packet is dropped and the machine waits in ERROR.
				if (context.initDecoder(null, null)) {
					context.videoPacketList.clear();
					context.startThreads();	
					context.setDecodeState(INITIALIZED);
					// Re-dispatches through the now INITIALIZED state so this first packet gets
					// queued; the monitor on decodeStateSync is reentrant, so this call does not
					// block.
					context.decode(data, offset, size, pts);
				} else {
					context.setDecodeState(ERROR);
				}
			}

			@Override
			public void close(VideoDecoder context) {
				// No codec or threads exist yet, so closing only changes state.
				context.setDecodeState(CLOSED);
			}

			@Override
			public void bindSurface(VideoDecoder context, Surface surface) {
				// Only stores the surface; the codec is configured with it on the next decode.
				context.setSurface(surface);
			}

			@Override
			public void handleError(VideoDecoder context) {
				
			}
		},
		
		/* decoder and decoder thread is now OK */
		INITIALIZED {
			@Override
			public void decode(VideoDecoder context, byte[] data, int offset, int size, boolean pts) {
				synchronized (context.videoPacketList) {
					context.videoPacketList.addLast(new VideoPacket(data, offset, size));
				}
			}

			@Override
			public void close(VideoDecoder context) {
				// Threads stop before the codec is released, so the decode loop never uses a
				// released codec.
				context.stopThreads();
				context.releaseDecoder();
				context.setDecodeState(CLOSED);
			}

			@Override
			public void bindSurface(VideoDecoder context, Surface surface) {
				// The rebuild is deferred: the codec is released now, and the next decode creates
				// one on the new surface and clears the queued packets.
				context.stopThreads();
				context.releaseDecoder();
				context.setSurface(surface);
				context.setDecodeState(UNINITIALIZED);
			}

			@Override
			public void handleError(VideoDecoder context) {
				// Runs on the error thread, not the decode thread, so stopThreads really joins the
				// decode thread, which has already left its loop.
				context.stopThreads();
				context.releaseDecoder();
				context.setDecodeState(ERROR);
			}
		},
		
		/* when error happen */
		ERROR {
			@Override
			public void decode(VideoDecoder context, byte[] data, int offset,
					int size, boolean pts) {
				// do nothing
			}

			@Override
			public void close(VideoDecoder context) {
				context.setDecodeState(CLOSED);
			}

			@Override
			public void bindSurface(VideoDecoder context, Surface surface) {
				// Returning to UNINITIALIZED lets the next decode try again to create a codec.
				context.setSurface(surface);
				context.setDecodeState(UNINITIALIZED);
			}

			@Override
			public void handleError(VideoDecoder context) {
				// do nothing
			}
		},
		
		/* when close */
		CLOSED {
			// CLOSED is final: every call is ignored and no transition leaves it.
			@Override
			public void decode(VideoDecoder context, byte[] data, int offset,
					int size, boolean pts) {
				// do nothing
			}

			@Override
			public void close(VideoDecoder context) {
			    
			}

			@Override
			public void bindSurface(VideoDecoder context, Surface surface) {
				// do nothing
			}

            @Override
            public void handleError(VideoDecoder context) {
                
            }
		}
	}
}
