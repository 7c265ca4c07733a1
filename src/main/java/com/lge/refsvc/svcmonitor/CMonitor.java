/*
 * Connects over TCP to a jig, sends the `cmd_speed` request, then reads fixed-length frames that
 * follow a two-byte header, checks each frame's checksum, and passes good frames, errors and
 * connection progress to listeners. `Open` starts a `Connect` thread that owns the blocking read
 * loop. `Close` starts a `Disconnect` thread that closes the streams and socket. Both threads
 * share the `socket`, stream and `state` fields. Results reach listeners only through
 * `msg_handler`, so listener calls run on the looper thread that constructed this object, and
 * listeners must be set before data arrives.
 */
package com.lge.refsvc.svcmonitor;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lge.refsvc.debuger.DebugLog;

import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class CMonitor 
{
	public interface IReceiveDataListener
	{
		public void onReceiveData(byte[] data);
	}
	
	public interface IOccurErrorListener
	{
		public void onOccurError(String error, int state);
	}
	
	public interface IProcessListener
	{
    	public void onProcess(String process);
	}
	
	/**
	 * The jig address and port come from system properties, with built-in defaults when a property
	 * is absent.
	 */
	public String ADDR = System.getProperty("refsvc.jig.addr", "192.168.1.1");
	public int PORT = Integer.getInteger("refsvc.jig.port", 9999);
	/**
	 * The request frame is written once after connecting and again after each failed checksum
	 * while retries remain; it is sent unchanged.
	 */
	public byte[] cmd_speed = {(byte)0xD2, 0x01, 0x0F, 0x01, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, (byte)0xB9, 0x45};
	/**
	 * Number of bytes read after the header for each frame; every call to the two-argument `Open`
	 * replaces it.
	 */
	public int PROTOCOL_LENGTH = 150;
	public static CMonitor instance = null;
	private final int MAX_RETRY_COUNT 		= 3;
	private Socket socket 					= null;
	private InputStream input_stream 		= null;
	private OutputStream output_stream 		= null;
	private XMessageHandler msg_handler 	= new XMessageHandler();
	private IReceiveDataListener rx_listener 	= null;
	private IOccurErrorListener error_listener 	= null;
	private IProcessListener proc_listener		= null;
	/**
	 * Progress code that the error listener receives: -1 never opened, 0 open requested, 1
	 * connected or scanning for the header, 2 first header byte seen, 3 header matched or frame
	 * read, 4 waiting for bytes, 5 checksum failed, 6 retries used up, 7 frame delivered.
	 */
	private int state = -1;
	
	public CMonitor()
	{
		
	}
	
	public void setReceiveDataListener(IReceiveDataListener listener)
	{
		this.rx_listener = listener;
	}
	
	public void setOccurErrorListener(IOccurErrorListener listener)
	{
		this.error_listener = listener;
	}
	
	public void setProcessListener(IProcessListener listener)
	{
		this.proc_listener = listener;
	}
	
	/**
	 * Creates the shared object on the first call and returns the same one afterwards; the
	 * constructor is public, so other instances can still exist.
	 */
	public static CMonitor GetInstance()
	{
		if(instance == null)
		{
			instance = new CMonitor();
		}
		return instance;
	}
	
	public void Open()
	{
		this.Open(false, PROTOCOL_LENGTH);
	}
	
	/**
	 * The frame length is stored before the thread starts so that `Connect` sizes its buffer from
	 * it; this returns at once and connecting happens on the new thread.
	 */
	public void Open(boolean req_callback, int protocol_length)
	{
		try
		{
			state = 0;
			DebugLog.v("refsvc", "Open :" + protocol_length);
			PROTOCOL_LENGTH = protocol_length;
			new Connect(req_callback).start();
		}
		catch(Exception e)
		{
			DebugLog.e(e);
		}
	}

	public void Close()
	{
		try
		{
			DebugLog.v("refsvc", "Close");
			Close(false, false);
		}
		catch(Exception e)
		{
			DebugLog.e(e);
		}
	}
	
	/**
	 * Asynchronous: after the socket closes, `req_callback` posts "disconnected" and `req_restart`
	 * posts "restart" to the process listener.
	 */
	public void Close(boolean req_callback, boolean req_restart)
	{
		try
		{
			DebugLog.v("refsvc", "Close req_callback : " + req_callback + ", req_restart : " + req_restart);

			new Disconnect(req_callback, req_restart).start();
		}
		catch(Exception e)
		{
			DebugLog.e(e);
		}
	}

	/**
	 * Each byte becomes two uppercase hex digits and a space, e.g. {0x0A, (byte)0xFF} gives "0A FF
	 * "; a null buffer throws inside the try and yields null.
	 */
	public static String PrintBytes(byte[] buffer)
    {
		try
		{
	        DebugLog.v("refsvc", "PrintBytes");
			StringBuilder builder = new StringBuilder(buffer.length * 2);
			for(byte b : buffer)
			{
				builder.append(String.format("%02X ", b & 0xFF));
			}
			DebugLog.i("refsvc", "PrintBytes : " + builder.toString());
			
			return builder.toString();
		}
		catch(Exception e)
		{
			DebugLog.e(e);
			return null;
		}
    }
	
	private void logMessage(String log)
	{
		if(log == null)
			return;
		
		DebugLog.i("refsvc", "CMonitor C :" + log);
	}
	
	private void reportError(String error)
	{
		if(error != null)
		{
			DebugLog.i("refsvc", "CMonitor call send_error : " + error);
			send_error(error);
		}
	}
	
	/**
	 * Each message carries a `msg_type` key that `XMessageHandler` dispatches on, moving listener
	 * calls off the `Connect` thread onto the handler's looper.
	 */
	private void send_recv_data(byte[] data)
	{
		try
		{
			DebugLog.v("refsvc", "send_recv_data");
			Message message = msg_handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("msg_type", "recv");
			bundle.putByteArray("rx_data", data);
			message.setData(bundle);
			msg_handler.sendMessage(message);
		}
		catch(Exception e)
		{
			DebugLog.e(e);
		}
	}
	
	private void send_error(String error)
	{
		if(error != null)
		{
			try
			{
				DebugLog.i("refsvc", "send_error error : " + error);
				Message message = msg_handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("msg_type", "error");
				bundle.putString("msg_data", error);
				message.setData(bundle);
				msg_handler.sendMessage(message);
			}
			catch(Exception e)
			{
				DebugLog.e(e);
			}
		}
	}

	private void send_proc(String proc)
	{
		try
		{
			DebugLog.i("refsvc", "send_proc proc:  " + proc);
			Message message = msg_handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("msg_type", "proc");
			bundle.putString("proc_data", proc);
			message.setData(bundle);
			msg_handler.sendMessage(message);
		}
		catch(Exception e)
		{
			DebugLog.e(e);
		}
	}
	
	// the last byte must equal the sum of all other bytes XOR 0x55
	private boolean verify_data(byte[] data)
	{
		// The sum wraps at 8 bits because `checksum` is a byte. Example: {0x01, 0x02, x} sums to
		// 0x03, and 0x03 ^ 0x55 = 0x56, so x must be 0x56. An empty array throws at the index
		// inside the try and returns false.
		byte checksum = 0;
		
		try
		{
			for(int i=0; i<data.length-1; i++)
			{
				checksum += data[i];
			}
			checksum = (byte)(checksum ^ 0x55);
			DebugLog.i("refsvc", "CMonitor CHECKSUM : " + data[data.length-1] + "  =  " + checksum);
		}
		catch(Exception e)
		{
			DebugLog.e(e);
			return false;
		}
		
		return data[data.length - 1] == checksum;
	}
	
	/**
	 * Same sum-and-XOR as `verify_data` but returns the value. The last element of `dat` is
	 * skipped, so callers pass a frame that already has a slot for the checksum.
	 */
	public byte getChecksum(byte[] dat)
	{
		byte checksum = 0;
		StringBuilder builder = null;
		
		try
		{
			builder = new StringBuilder();
			for(int i=0; i<dat.length-1; i++ )
			{
				builder.append(String.format("%2x", dat[i]));
				checksum += dat[i];
			}		
			checksum = (byte)(checksum ^ 0x55);

		}
		catch(Exception e)
		{
			DebugLog.e(e);
			return 0;
		}
		
		return checksum;
	}
	/**
	 * Runs the whole connection: a blocking connect, sending the request, scanning for the header,
	 * then reading and checking frames until the socket is gone or an exception ends the thread
	 * through `reportError`.
	 */
	class Connect extends Thread
	{
		private boolean req_callback = false;
		public Connect(boolean req_callback)
		{
			this.req_callback = req_callback;
		}
		@Override
		public void run()
		{
			try
			{
				int retry_count = 0;
				boolean check_available = false;
				state = 1;
			
				//block
				socket = new Socket(ADDR, PORT);
				
				DebugLog.v("refsvc", "socket isConnected() " + socket.isConnected() + ", isClose() : " + socket.isClosed());
				socket.setTcpNoDelay(true);
				// A blocking read that gets no byte for 10 s throws and ends the loop through the
				// catch. This applies to the header reads; the frame reads below poll
				// `available()` first.
				socket.setSoTimeout(10000);
				
				// Posted so that "connected" is delivered on the handler thread, and only when the
				// caller asked for callbacks.
				msg_handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if(req_callback)
							send_proc("connected");
					}
				});
				
				if(!socket.isClosed())
				{
					input_stream = socket.getInputStream();
					output_stream = socket.getOutputStream();
					output_stream.write(cmd_speed);
					output_stream.flush();
				
					byte[] data = new byte[PROTOCOL_LENGTH];
					// `Disconnect` nulls `socket` to end this loop; a read on its closed stream
					// throws instead and lands in the catch.
					while(socket != null && socket.isConnected())
					{
						state = 1;
						// The header is scanned one byte per pass. If 0xD3 is followed by any
						// other byte, both bytes are consumed and scanning resumes with the next
						// byte.
						if(!check_available && retry_count < MAX_RETRY_COUNT)
						{
							// look for the 0xD3 0x9F header; the end of the stream (-1) means the jig
							// closed the connection
							int head = input_stream.read();
							if(head < 0)
							{
								throw new EOFException("connection closed by the jig");
							}
							if(head == 0xD3)
							{
								state = 2;
								if(input_stream.read() == 0x9F)
								{
									state = 3;
									check_available = true;
								}
							}
						}
					
						if(check_available)
						{
							// Fills exactly `data.length` bytes, sleeping 300 ms whenever nothing
							// is buffered, so a silent jig stalls here without a read timeout.
							for(int i=0; i<data.length;)
							{
								if(input_stream.available() == 0)
								{
									state = 4;
									Thread.sleep(300);
									DebugLog.i("refsvc", "input_stream.available() == 0");
									continue;
								}
			
								data[i] = (byte)input_stream.read();
								i++;
							}
						
							state = 3;
						
						if(verify_data(data))
						{
							state = 7;
							DebugLog.i("refsvc", "CMonitor send_recv_data");
							// A copy is queued because the next frame overwrites `data` while the
							// handler may not yet have processed this one.
							send_recv_data(data.clone());
							retry_count = 0;
							// `check_available` stays true, so the next frame is read straight
							// away without scanning for the header again.
							continue;
						}
						else
						{
							state = 5;
							
							// Buffered bytes are dropped, the request is re-sent and the header is
							// searched again. With `MAX_RETRY_COUNT` 3, the first two failures
							// retry and the third reports "verify_error".
							input_stream.skip(input_stream.available());
							
							retry_count++;
							if(retry_count < MAX_RETRY_COUNT)
							{
								DebugLog.w("refsvc", "CMonitor verify_error retry_count : " + retry_count);
								output_stream.write(cmd_speed);
								output_stream.flush();
								check_available = false;
							}
							else
							{
								// `check_available` stays true here, so frames keep being read;
								// each further failure reports "verify_error" again until a frame
								// passes and resets the count.
								state = 6;
								DebugLog.w("refsvc", "CMonitor verify_error");
								send_error("verify_error");
							}
						}
					    }
					    else
					    {
							DebugLog.i("refsvc", "check_available(speed) checking");
					    }
					}
					
					DebugLog.w("will be apper time out, socket : " + (socket != null ? "socket.isConnected() : " + socket.isConnected() : "socket == null"));
				}
				else
				{
					DebugLog.w("will be apper time out");
				}
			}
			catch(Exception e)
			{
				DebugLog.e(e);
				reportError(e.getMessage());
			}
		}
	}
	/**
	 * Closes input, output and socket in that order, then nulls `socket` so the `Connect` loop
	 * stops and a second close only logs. The callbacks are posted only when a socket existed.
	 */
	class Disconnect extends Thread
	{
		private boolean req_callback = false;
		private boolean req_restart = false;
		
		public Disconnect(boolean req_callback, boolean req_restart)
		{
			DebugLog.v("refsvc", "Disconnect req_callback : " + req_callback + ", req_restart : " + req_restart);
			this.req_callback = req_callback;
			this.req_restart = req_restart;
		}
		@Override
		public void run()
		{
			try
			{
				if(socket != null)
				{
					DebugLog.v("refsvc", "CMonitor scoket Disconnect");
					if(input_stream != null)
					{
						input_stream.close();
					}
					if(output_stream != null)
					{
						output_stream.close();
					}
					if(socket != null)
					{
						socket.close();
						socket = null;
					}
			
					msg_handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if(req_callback)
								send_proc("disconnected");
							
							if(req_restart)
								send_proc("restart");
						}
					});
				}
				else
				{
					DebugLog.w("refsvc", "scoket already null");
				}
			}
			catch(Exception e)
			{
				DebugLog.e(e);
			}

		}
	}
	/**
	 * The no-argument `Handler` constructor binds to the looper of the thread that creates
	 * `CMonitor`. That thread therefore needs a looper, and it is the thread on which all listener
	 * calls run.
	 */
	@SuppressLint("HandlerLeak")
	class XMessageHandler extends Handler
	{
		public XMessageHandler()
		{
			super();
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			try
			{
				Bundle b = msg.getData();
				String msg_type = b.getString("msg_type");
				DebugLog.v("refsvc", "CMonitor XMessageHandler : " + msg_type);
				if(msg_type.equals("recv"))
				{
					byte[] data = b.getByteArray("rx_data");
					rx_listener.onReceiveData(data);
				}
				else if(msg_type.equals("error"))
				{
					String error = b.getString("msg_data");
					// `state` is read when the message is handled, not when the error was queued.
					// A listener that was never set throws here; the exception is caught and
					// logged.
					error_listener.onOccurError(error, state);
				}
				else if(msg_type.equals("proc"))
				{
					String proc = b.getString("proc_data");
					proc_listener.onProcess(proc);
				}
			}
			catch(Exception e)
			{
				DebugLog.e(e);
			}
		}
	}
}
