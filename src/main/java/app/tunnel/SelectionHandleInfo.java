/*
 * Immutable value describing one selection handle: which handle it is, its packed position, an
 * anchor code and a visibility flag. All four fields take part in equals and hashCode, and
 * toString turns the anchor code into a readable name.
 */
package app.tunnel;

import androidx.compose.foundation.text.Handle;

public final class SelectionHandleInfo {
   public final Handle handle;
   public final long position;
   /**
    * toString reads the codes 1, 2 and 3 as Left, Middle and Right; any other value prints as
    * null.
    */
   public final int anchor;
   public final boolean visible;

   public SelectionHandleInfo(Handle handle, long position, int anchor, boolean visible) {
      this.handle = handle;
      this.position = position;
      this.anchor = anchor;
      this.visible = visible;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof SelectionHandleInfo)) return false;
      SelectionHandleInfo info = (SelectionHandleInfo) other;
      // Handle values are compared by reference, so two distinct Handle objects never match here,
      // even if their equals method would call them equal.
      if (this.handle != info.handle) return false;
      if (this.position != info.position) return false;
      if (this.anchor != info.anchor) return false;
      return this.visible == info.visible;
   }

   @Override
   public final int hashCode() {
      // The fields are folded in order handle, position, anchor, visible, with a multiply by 31
      // after each of the first three; for example handle hash 1, position hash 2, anchor 3 and
      // visible false (hash 1237) give ((1*31+2)*31+3)*31+1237 = 33070.
      int hash = (this.handle.hashCode() * 31 + Long.hashCode(this.position)) * 31;
      hash = (Integer.hashCode(this.anchor) + hash) * 31;
      return Boolean.hashCode(this.visible) + hash;
   }

   @Override
   public final String toString() {
      String anchorStr;
      StringBuilder builder = new StringBuilder("SelectionHandleInfo(handle=").append(this.handle).append(", position=");
      builder.append(OffsetFunctions.toString(this.position));
      builder.append(", anchor=");
      // Unknown codes are not rejected; they print as the text null.
      switch (this.anchor) {
         case 1:
            anchorStr = "Left";
            break;
         case 2:
            anchorStr = "Middle";
            break;
         case 3:
            anchorStr = "Right";
            break;
         default:
            anchorStr = "null";
      }
      builder.append(anchorStr);
      builder.append(", visible=");
      builder.append(this.visible);
      builder.append(')');
      return builder.toString();
   }
}
