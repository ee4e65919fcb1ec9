package app.tunnel;

public abstract class ColorDefaults {
   public static final O.z_2 handleStyle = new O.z_2(O.V_2.k, EmptyProvider.DEFAULT_PROVIDER);
   public static final SelectionColors colors;

   static {
      long handleColor = h0.M_2.d(4282550004L);
      // The background is the handle colour at 40% alpha.
      colors = new SelectionColors(handleColor, h0.v_2.b(0.4F, handleColor));
   }
}
