package app.tunnel;

public abstract class HandleDefaults {
   public static final float handleSize = 25;
   /**
    * The radius is the full handle size, not half of it.
    */
   public static final float handleRadius = handleSize;
   public static final F0.u_2 tag = new F0.u_2("SelectionHandleInfo");
}
