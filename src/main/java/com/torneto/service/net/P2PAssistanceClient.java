/*
 * Sends and receives P2PAssistMessage values as UDP datagrams over one DatagramSocket owned by
 * each instance. The constructor opens the socket, sets a receive timeout and picks the target
 * address once. sendMessage encodes through MessageCodec and sends to that address; recvMessage
 * waits for one datagram and decodes it. Socket errors are caught and turned into a false or null
 * result. Call close when done, after which recvMessage returns null.
 */
package com.torneto.service.net;

import com.torneto.service.net.msg.term.assist.P2PAssistMessage;
import com.torneto.service.net.util.MessageCodec;
import com.torneto.service.util.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Exchanges P2PAssistMessage datagrams by UDP broadcast (or to -Dp2p.assist.host) to port 8088. Each receive waits
 * at most RECV_TIMEOUT (2000 ms).
 */
public class P2PAssistanceClient {
	
	private DatagramSocket socket = null;
	private InetSocketAddress serverAddr = null;
	
	/**
	 * Group 1 captures the first three dotted groups with the trailing dot, and group 2 captures
	 * the last group; only digit counts are checked, not the 0 to 255 range.
	 */
	public static Pattern IP_PATTERN = Pattern.compile("(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.)(\\d{1,3})");
	
	public static final int SERVER_PORT = 8088;
	public static final String BROADCAST_ADDR = "255.255.255.255";
	/**
	 * In milliseconds; a receive that gets nothing within this time makes recvMessage return null.
	 */
	public static final int RECV_TIMEOUT = 2000;
	
	public P2PAssistanceClient(String clientIpAddr){
		try{
			socket = new DatagramSocket();
			socket.setSoTimeout(RECV_TIMEOUT);
			
			// When set, the p2p.assist.host system property replaces the limited broadcast
			// address; InetSocketAddress resolves the host name here, once per client.
			serverAddr = new InetSocketAddress(System.getProperty("p2p.assist.host", BROADCAST_ADDR), SERVER_PORT);
			Logger.verbose("serverAddr : " + serverAddr);
		}catch(SocketException e){
			// A field not yet assigned when the exception hits stays null, and sendMessage then
			// returns false.
			e.printStackTrace();
		}
	}
	
	private static InetSocketAddress calculateServerAddr(String clientIpAddr){
		Matcher matcher = IP_PATTERN.matcher(clientIpAddr);
		InetSocketAddress serverAddr = null;
		if(!matcher.find()){
			serverAddr = null;
		}else{
			String prefix = matcher.group(1);
			String gatewayIp = prefix + "1";
			serverAddr = new InetSocketAddress(gatewayIp, SERVER_PORT);
		}
		
		return serverAddr;
	}
	
	public boolean sendMessage(P2PAssistMessage msg){
		boolean ret = false;
		byte[] data = MessageCodec.encodeP2PAssisstMessage(msg);
		// Encoding happens before this check, so a null encoding is only logged and nothing is
		// sent.
		if(socket == null || serverAddr == null || data == null){
			Logger.verbose("socket == null || serverAddr == null || data == null");
		}else{
			try{
				DatagramPacket sendPacket = new DatagramPacket(data, data.length, serverAddr);
				socket.send(sendPacket);
				ret = true;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	public P2PAssistMessage recvMessage(){
		P2PAssistMessage ret = null;
		// receive truncates any datagram longer than 1024 bytes to fit this buffer.
		byte[] data = new byte[1024];
		if(socket == null || socket.isClosed()){
			Logger.verbose("socket.isClosed()........");
		}else{
			try{
				DatagramPacket packet = new DatagramPacket(data, data.length);
				
				try{
					// Blocks for up to RECV_TIMEOUT; a timeout is swallowed and the method returns
					// null.
					socket.receive(packet);
					
					if(packet.getLength() <= 0){
						Logger.verbose("packet <= 0........");
					}else{
						int len = packet.getLength() > 0 ? packet.getLength() : 0;
						
						// The offset is 0 for a packet built this way, so a 40-byte datagram is
						// decoded from data[0..40).
						ret = MessageCodec.decodeP2PAssistMessage(data, packet.getOffset(), len);
					}
				}catch(SocketTimeoutException e){
					//do nothing
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	public void close(){
		// Closing twice does no harm; once closed, recvMessage returns null and sendMessage
		// catches the send error and returns false.
		if(socket != null){
			socket.close();
		}
	}
}
