package app.tunnel;

public abstract class HandleStyles {
   /**
    * Same style as in ColorDefaults except for the provider passed.
    */
   public static final O.z_2 handleStyle = new O.z_2(O.V_2.k, EmptyProvider.NULL_PROVIDER);
}
