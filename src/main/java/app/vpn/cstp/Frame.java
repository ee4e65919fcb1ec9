/*
 * Value object pairing a record type code with its payload bytes; equality, hash and string form
 * all work on the array contents, not on the array reference.
 */
package app.vpn.cstp;

import java.util.Arrays;

public final class Frame {
   public final int type;
   public final byte[] payload;

   public Frame(int type, byte[] payload) {
      this.type = type;
      this.payload = payload;
   }

   @Override
   public final boolean equals(Object other) {
      if (other instanceof Frame) {
         Frame frame = (Frame)other;
         // Arrays.equals means two frames holding different arrays with the same bytes are equal,
         // and two null payloads also match.
         if (frame.type == this.type && Arrays.equals(frame.payload, this.payload)) {
            return true;
         }
      }
      return false;
   }

   @Override
   public final int hashCode() {
      return this.type * 31 + Arrays.hashCode(this.payload);
   }

   @Override
   public final String toString() {
      return "Frame(type=" + this.type + ", payload=" + Arrays.toString(this.payload) + ")";
   }
}
