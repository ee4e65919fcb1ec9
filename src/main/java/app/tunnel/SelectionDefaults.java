package app.tunnel;

import r.D0_2;
import r.E0_2;
import r.f0_2;

public abstract class SelectionDefaults {
   public static final r.o_2 unspecifiedOffset;
   public static final D0_2 selectionBrush;
   public static final long minSize;
   public static final f0_2 shape;

   static {
      // NaN in both coordinates marks an offset as unspecified.
      r.o_2 offset = new r.o_2(Float.NaN, Float.NaN);
      unspecifiedOffset = offset;
      SessionMapper selectionHandleShape = SessionMapper.SESSION_TO_PAIR;
      SessionMapper pairToSession = SessionMapper.PAIR_TO_SESSION;
      D0_2 defaultBrush = E0_2.a;
      selectionBrush = new D0_2(selectionHandleShape, pairToSession);
      // A 0.01 by 0.01 minimum keeps the size nonzero.
      minSize = a.a_2.b(0.01F, 0.01F);
      shape = new f0_2(new g0.c_2(minSize));
   }
}
