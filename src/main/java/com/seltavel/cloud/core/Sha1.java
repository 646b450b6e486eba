package com.seltavel.cloud.core;

import java.util.Arrays;

/**
 * An SHA-1 hash algorithm implementation (FIPS 180-1). <br>
 * <br>
 * The term "word" in this documentation refers to a 32 bit (4 byte) value.
 */
public class Sha1 {
	/** digest byte count = 20 */
	public static final int DIGEST_LENGTH = 20;

	// a word schedule, used in compute
	public int[] W = new int[80];

	public int A, B, C, D, E;

	// a byte buffer
	public byte[] buf = new byte[4];
	// buffer index
	public int bufferIndex = 0;
	// byte count
	public long bytesIncremented = 0;
	// word count
	public int wordIndex;

	public Sha1() {
		reset();
	}

	/**
	 * circular shift left
	 * 
	 * @param a the word to be left shifted
	 * @param b the amount to shift the word <tt>a</tt> left by 0 <= b <= 31
	 * @return the left shifted word
	 */
	public final synchronized int rotateLeft(int a, int b) {
		return ((a << b) | (a >>> (32 - b)));
	}

	/**
	 * SHA-1 choose function: bits of <tt>c</tt> where <tt>b</tt> is set, else bits of <tt>d</tt>
	 * 
	 * @param b
	 * @param c
	 * @param d
	 * @return
	 */
	public final synchronized int choose(int b, int c, int d) {
		return ((b & c) | ((~b) & d));
	}

	/**
	 * SHA-1 parity function (XOR of the three words)
	 * 
	 * @param b
	 * @param c
	 * @param d
	 * @return
	 */
	public final synchronized int parity(int b, int c, int d) {
		return (b ^ c ^ d);
	}

	/**
	 * SHA-1 majority function (bitwise majority of the three words)
	 * 
	 * @param b
	 * @param c
	 * @param d
	 * @return
	 */
	public final synchronized int majority(int b, int c, int d) {
		return ((b & c) | (b & d) | (c & d));
	}

	/**
	 * convert 4 bytes to a word and store it in the word schedule <tt>W</tt>
	 * 
	 * @param in the bytes
	 * @param pos the position
	 */
	public final void bytesToWords(byte[] in, int pos) {
		W[wordIndex++] = (in[pos++] & 0xff) << 24 | (in[pos++] & 0xff) << 16 | (in[pos++] & 0xff) << 8
				| (in[pos++] & 0xff);

		if (wordIndex == 16) {
			compute();
		}
	}

	/**
	 * convert an int to an array of bytes
	 * 
	 * @param a 4-byte int
	 * @param out the output bytes
	 * @param pos the position
	 */
	public final void wordToBytes(int a, byte[] out, int pos) {
		out[pos++] = (byte) (a >>> 24);
		out[pos++] = (byte) (a >>> 16);
		out[pos++] = (byte) (a >>> 8);
		out[pos++] = (byte) a;
	}

	/**
	 * update the Sha1 message schedule
	 * 
	 * @param value
	 */
	public void update(byte value) {
		buf[bufferIndex++] = value;
		if (bufferIndex == buf.length) {
			bytesToWords(buf, 0); // word schedule update
			bufferIndex = 0;
		}
		++bytesIncremented;
	}

	/**
	 * updates data to message schedule
	 * 
	 * @param input the input to update from
	 * @param inputOffset the input offset
	 * @param length the length
	 */
	public void update(byte[] input, int inputOffset, int length) {
		int i = inputOffset;
		int length_ = length;

		// fill the current word
		while ((bufferIndex != 0) && (length_ > 0)) {
			update(input[i]);
			i++;
			length_--;
		}

		// process whole words.
		while (length_ > buf.length) {
			bytesToWords(input, i);
			i += buf.length;
			length_ -= buf.length;
			bytesIncremented += buf.length;
		}

		// load in the remainder.
		while (length_ > 0) {
			update(input[i]);
			i++;
			length_--;
		}
	}

	/**
	 * compute the digest and return a new byte array. On return of this method, <tt>reset</tt> is invoked.
	 * 
	 * @param input the input bytes
	 * @return the new digest
	 */
	public byte[] digest(byte[] input) {
		byte[] out = new byte[DIGEST_LENGTH];
		update(input, 0, input.length);
		doFinal(out, 0);
		return out;
	}

	/**
	 * compute the digest and write to <tt>out</tt>
	 * 
	 * @param out the output bytes
	 * @param input input the input bytes
	 */
	public void digestOut(byte[] out, byte[] input) {
		update(input, 0, input.length);
		doFinal(out, 0);
	}

	public final void compute() {
		int t;

		// 16 word schedule
		// ((n - 3) XOR (n - 8) XOR (n - 14) XOR (n - 16)) rot 1
		for (t = 16; t <= 79; t++) {
			W[t] = rotateLeft((W[t - 3] ^ W[t - 8] ^ W[t - 14] ^ W[t - 16]), 1);
		}

		// Table schedule
		int a, b, c, d, e;
		int tmp;
		final int k1 = 0x5A827999;
		final int k2 = 0x6ED9EBA1;
		final int k3 = 0x8F1BBCDC;
		final int k4 = 0xCA62C1D6;

		a = A;
		b = B;
		c = C;
		d = D;
		e = E;

		for (t = 0; t <= 19; t++) {
			tmp = rotateLeft(a, 5) + choose(b, c, d) + e + W[t] + k1;
			e = d;
			d = c;
			c = rotateLeft(b, 30);
			b = a;
			a = tmp;
		}
		for (t = 20; t <= 39; t++) {
			tmp = rotateLeft(a, 5) + parity(b, c, d) + e + W[t] + k2;
			e = d;
			d = c;
			c = rotateLeft(b, 30);
			b = a;
			a = tmp;
		}
		for (t = 40; t <= 59; t++) {
			tmp = rotateLeft(a, 5) + majority(b, c, d) + e + W[t] + k3;
			e = d;
			d = c;
			c = rotateLeft(b, 30);
			b = a;
			a = tmp;
		}
		for (t = 60; t <= 79; t++) {
			tmp = rotateLeft(a, 5) + parity(b, c, d) + e + W[t] + k4;
			e = d;
			d = c;
			c = rotateLeft(b, 30);
			b = a;
			a = tmp;
		}

		A += a;
		B += b;
		C += c;
		D += d;
		E += e;

		// clean the schedule
		wordIndex = 0;
		// Clear W array.
		Arrays.fill(W, 0);
	}

	/**
	 * Write the final hash value to <tt>out</tt> output and reset this instance.
	 * 
	 * @param out the output to write to
	 * @param outOff the output offset
	 * @return <tt>Sha1.DIGEST_LENGTH</tt>, i.e. 20
	 */
	public int doFinal(byte[] out, int outOff) {
		finish();
		wordToBytes(A, out, outOff);
		wordToBytes(B, out, outOff + 4);
		wordToBytes(C, out, outOff + 8);
		wordToBytes(D, out, outOff + 12);
		wordToBytes(E, out, outOff + 16);
		reset();
		return DIGEST_LENGTH;
	}

	/**
	 * compute the last pieces of the schedule
	 */
	public void finish() {
		long bitsIncremented = (bytesIncremented << 3);
		update((byte) 128);
		while (bufferIndex != 0) {
			update((byte) 0);
		}
		if (wordIndex > 14) {
			compute();
		}
		W[14] = (int) (bitsIncremented >>> 32); // append the length.
		W[15] = (int) bitsIncremented;
		compute();
	}

	public void reset() {
		bytesIncremented = 0;
		bufferIndex = 0;
		// clear buffer
		Arrays.fill(buf, (byte) 0);
		A = 0x67452301;
		B = 0xEFCDAB89;
		C = 0x98BADCFE;
		D = 0x10325476;
		E = 0xC3D2E1F0;

		wordIndex = 0;

		// clear W buffer
		Arrays.fill(W, 0);
	}

}
