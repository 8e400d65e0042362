/*
 * Output stream that batches written bytes into channel data packets and sends them through the
 * owner's session. The buffer is sized from the owner's rmpsize and allocated lazily on the first
 * write or close. Payload is copied in after a 14-byte reserved area, and a flush fills in the
 * header fields in front of it. Close flushes any pending data, signals end of file on the
 * channel, and leaves the stream closed.
 */
package com.crashlytics.dependency.reloc.com.jcraft.jsch;

import java.io.IOException;
import java.io.OutputStream;

class Channel$1
    extends OutputStream
{
  private final Channel owner;
  private final Channel channel;
  private Buffer buffer = null;
  private Packet packet = null;
  private int dataLen = 0;
  private boolean closed = false;

  byte[] b = new byte[1];

  Channel$1(Channel owner, Channel channel) throws IOException {
    this.owner = owner;
    this.channel = channel;
  }

  private void init() {
    this.buffer = new Buffer(this.owner.rmpsize);
    this.packet = new Packet(this.buffer);
  }

  @Override
  public void write(int value) throws IOException {
    this.b[0] = (byte)value;
    // Single bytes reuse one shared array and go through the array path.
    write(this.b, 0, 1);
  }

  @Override
  public void write(byte[] data, int offset, int length) throws IOException {
    if (this.packet == null) {
      init();
    }
    if (this.closed) {
      throw new IOException("Already closed");
    }

    byte[] buf = this.buffer.buffer;
    int capacity = buf.length;
    while (length > 0) {
      // room left after the 14-byte header and 52 bytes of trailing space
      int chunk = capacity - (this.dataLen + 14) - 52;

      // Takes the smaller of the remaining length and the free room. For example, with capacity
      // 1000 and dataLen 0 the room is 934, so a 2000-byte write copies 934 bytes, flushes, then
      // copies the rest in later passes.
      chunk = length > chunk ? capacity - (this.dataLen + 14) - 52 : length;

      // A full buffer is sent before copying resumes, so the loop always makes progress.
      if (chunk <= 0) {
        flush();
      }
      else {
        System.arraycopy(data, offset, buf, this.dataLen + 14, chunk);

        this.dataLen += chunk;
        offset += chunk;
        length -= chunk;
      }
    }
  }

  @Override
  public void flush() throws IOException {
    if (this.closed) {
      throw new IOException("Already closed");
    }
    // Nothing is sent when no data is pending.
    if (this.dataLen == 0) return;
    this.packet.reset();
    this.buffer.putByte((byte)94);
    this.buffer.putInt(this.owner.recipient);
    this.buffer.putInt(this.dataLen);
    this.buffer.skip(this.dataLen);
    try {
      int length = this.dataLen;
      // Cleared before sending so a failed send does not leave the same data queued.
      this.dataLen = 0;
      this.owner.session.write(this.packet, this.channel, length);
    }
    catch (Exception e)
    {
      // A failed send closes the stream, so later writes and flushes throw.
      close();
      throw new IOException(e.toString());
    }
  }

  @Override
  public void close() throws IOException {
    if (this.packet == null) {
      init();
    }
    // Repeat closes are ignored.
    if (this.closed) return;
    if (this.dataLen > 0) {
      flush();
    }
    this.channel.eof();
    this.closed = true;
  }
}
