/*
 * Encodes bytes written to it as Base64 text on the wrapped stream. write packs bytes into a
 * 24-bit buffer and hands each full group of three to flushBuffer, which emits four alphabet
 * characters. close flushes a last group of one or two bytes, with padding, before closing the
 * wrapped stream.
 */
package net.lorravik.tools.codec;

import java.io.IOException;
import java.io.OutputStream;

class Base64OutputStream extends OutputStream {
    private OutputStream out = null;
    private int buffer = 0;
    private int count = 0;
    private int lineLength = 0;
    private int maxLineLength = 0;

    public Base64OutputStream(OutputStream out, int max_line_length) {
        this.out = out;
        this.maxLineLength = max_line_length;
    }

    protected void flushBuffer() throws IOException {
        if (this.count > 0) {
            char a;
            char b;
            char c;
            char d;
            // lineLength grows by 4, so a CRLF is written only when maxLineLength is a multiple of
            // 4; zero disables breaks. Checking before the group means output never ends with a
            // CRLF.
            if (this.maxLineLength > 0 && this.lineLength == this.maxLineLength) {
                this.out.write("\r\n".getBytes());
                this.lineLength = 0;
            }
            // Writing only 0x4D leaves buffer 0x4D0000 with count 1: bits 23-18 give index 19,
            // bits 17-12 give 16, and both c and d become PAD.
            a = Base64Alphabet.ALPHABET.charAt((this.buffer << 8) >>> 26);
            b = Base64Alphabet.ALPHABET.charAt((this.buffer << 14) >>> 26);
            if (this.count < 2) {
                c = Base64Alphabet.PAD;
            } else {
                c = Base64Alphabet.ALPHABET.charAt((this.buffer << 20) >>> 26);
            }
            if (this.count < 3) {
                d = Base64Alphabet.PAD;
            } else {
                d = Base64Alphabet.ALPHABET.charAt((this.buffer << 26) >>> 26);
            }
            this.out.write(a);
            this.out.write(b);
            this.out.write(c);
            this.out.write(d);
            this.lineLength += 4;
            this.count = 0;
            this.buffer = 0;
        }
    }

    @Override
    public void close() throws IOException {
        flushBuffer();
        this.out.close();
    }

    @Override
    public void write(int b) throws IOException {
        // Shifting by 16 - count*8 places byte 0 at bits 23-16, byte 1 at 15-8 and byte 2 at 7-0;
        // masking with 255 drops the sign extension of the int argument.
        this.buffer |= (b & 255) << (16 - (this.count * 8));
        this.count++;
        if (this.count == 3) {
            flushBuffer();
        }
    }
}
