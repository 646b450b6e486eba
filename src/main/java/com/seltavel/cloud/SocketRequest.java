/*
 * Sends one request over an SSL socket to the configured server and reads back one length-prefixed
 * JSON response. submit wraps the request in a DispatchRunnable and hands it to a shared executor.
 * sendAndReceive opens a socket when none is set, writes the request buffer and feeds 4096-byte
 * chunks to onBytesReceived until that method reports the message finished. A result code of 0
 * goes to onResponse, other codes reach onError as CloudAPIException, and I/O or JSON failures
 * reach onError directly. The socket is closed and cleared after each exchange.
 */
package com.seltavel.cloud;

import com.seltavel.cloud.annotation.JsonMapper;
import com.seltavel.cloud.request.BaseResponse;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Consumer;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

import tasks.DispatchRunnable;

public class SocketRequest<ResponseT extends BaseResponse> {
   /**
    * Created on the first submit and shared by all requests. With a single core thread, submitted
    * tasks run one at a time.
    */
   private static volatile ScheduledThreadPoolExecutor executor;
   private static volatile SocketFactory socketFactory;
   private Class<ResponseT> responseType;
   private Socket socket;
   /**
    * The caller fills this buffer. Bytes from array index 0 up to limit are sent and its position
    * is ignored, so limit must mark the end of the request.
    */
   public ByteBuffer requestBuffer;
   private ByteBuffer readBuffer;
   public Consumer<ResponseT> onResponse;
   public Consumer<Exception> onError;

   public static void execute(SocketRequest<?> request) {
      request.sendAndReceive();
   }

   public SocketRequest<ResponseT> submit() {
      // Double-checked locking on the volatile field builds the executor once, even when several
      // threads submit at the same moment.
      if (executor == null) {
         synchronized(SocketRequest.class) {
            if (executor == null) {
               executor = new ScheduledThreadPoolExecutor(1, new ThreadPoolExecutor.AbortPolicy());
            }
         }
      }

      executor.execute(new DispatchRunnable(17, this));
      return this;
   }

   // Buffers received bytes; a message is a 4-byte length followed by that many bytes of JSON
   private boolean onBytesReceived(byte[] data, int length) throws IOException, JSONException {
      if (length > this.readBuffer.remaining()) {
         // Grows in 4096-byte steps until the chunk fits. Example: capacity 4096 with 100 bytes
         // free and a 4096-byte chunk gives ceil(3996/4096)*4096 = 4096, so the new capacity is
         // 8192, and the held bytes are flipped and copied across.
         int growth = (int)Math.ceil((double)(length - this.readBuffer.remaining()) / 4096.0) * 4096;
         ByteBuffer grown = ByteBuffer.allocate(this.readBuffer.capacity() + growth);
         this.readBuffer.flip();
         grown.put(this.readBuffer);
         this.readBuffer = grown;
      }

      this.readBuffer.put(data, 0, length);
      int position = this.readBuffer.position();
      this.readBuffer.flip();
      // Fewer than 4 bytes cannot hold the length header, so the method waits for more data.
      if (this.readBuffer.limit() >= 4) {
         // The header is read big-endian, which is ByteBuffer's default. Example: header
         // 0x0000000A followed by 10 bytes leaves remaining 10, equal to the length, so the text
         // is decoded from offset 4 for 10 bytes.
         int messageLength = this.readBuffer.getInt();
         if (this.readBuffer.remaining() == messageLength) {
            String text = new String(
               this.readBuffer.array(), Integer.BYTES, messageLength, StandardCharsets.UTF_8
            );
            JSONObject json = new JSONObject(text);
            BaseResponse response = new JsonMapper().fromJsonObject(json, this.responseType);
            if (response.getResultCode() == 0) {
               if (this.onResponse != null) {
                  this.onResponse.accept((ResponseT)response);
               }
            } else if (this.onError != null) {
               this.onError.accept(new CloudAPIException(response.getResultMessage(), response.getResultCode(), json));
            }

            return true;
         }

         // Receiving more bytes than declared ends the exchange by closing the socket, and no
         // callback runs for it.
         if (this.readBuffer.remaining() > messageLength) {
            this.socket.close();
            this.socket = null;
            return true;
         }
      }

      // Sets position and limit back to the stored byte count so the next chunk lands after the
      // bytes already held. Because limit is left there, the next call always takes the growth
      // step.
      this.readBuffer.flip();
      this.readBuffer.limit(position);
      this.readBuffer.position(position);
      return false;
   }

   public SocketRequest(Class<ResponseT> responseType) {
      this.responseType = responseType;
      this.readBuffer = ByteBuffer.allocate(4096);
   }

   /**
    * Takes the platform's default SSL socket factory once, using the same double-checked locking
    * as the executor.
    */
   private static SocketFactory getSocketFactory() {
      if (socketFactory == null) {
         synchronized(SocketRequest.class) {
            if (socketFactory == null) {
               socketFactory = SSLSocketFactory.getDefault();
            }
         }
      }

      return socketFactory;
   }

   private void sendAndReceive() {
      Exception error;
      try {
         // The socket is opened when unset and closed once the exchange ends.
         if (this.socket == null) {
            this.socket = getSocketFactory().createSocket();
            this.socket.connect(
               new InetSocketAddress(
                  CloudConfig.getInstance().serverHost, CloudConfig.getInstance().serverPort
               ),
               CloudConfig.getInstance().connectTimeout
            );
            this.socket.setSoTimeout(CloudConfig.getInstance().socketTimeout);
         }

         OutputStream output = this.socket.getOutputStream();
         output.write(this.requestBuffer.array(), 0, this.requestBuffer.limit());
         byte[] chunk = new byte[4096];
         int read = 0;

         do {
            read = this.socket.getInputStream().read(chunk);
         } while (read > 0 && !this.onBytesReceived(chunk, read));

         // A read of -1 means the server closed the stream before a full message arrived, and this
         // reaches onError as an EOFException.
         if (read <= 0) {
            throw new EOFException("Stream ended before the full message was received");
         }

         return;
      } catch (IOException e) {
         error = e;
      } catch (JSONException e) {
         error = e;
      } finally {
         // Runs on success and on failure, so the next sendAndReceive opens a new connection.
         if (this.socket != null) {
            try {
               this.socket.close();
            } catch (IOException ignored) {
            }
            this.socket = null;
         }
      }

      // Only IOException and JSONException reach this point. Other runtime exceptions propagate to
      // the caller after the socket is closed.
      if (this.onError != null) {
         this.onError.accept(error);
      }
   }
}
