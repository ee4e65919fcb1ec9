package ui.shape;

public abstract class ShapeDefaults {

    /**
     * Built once at class load. 50 percent on every corner makes the shape fully rounded, like a
     * pill or a circle.
     */
    public static final AlignmentVerticalKey defaultShape = createDefaultShape();

    public static final AlignmentVerticalKey createDefaultShape() {
        PercentCornerSize cornerSize = new PercentCornerSize(50);
        return new AlignmentVerticalKey(cornerSize, cornerSize, cornerSize, cornerSize);
    }

    public static final AlignmentVerticalKey roundedShape(float cornerRadius) {
        // One instance is shared by all four corners, so every corner gets the same radius.
        DpCornerSize cornerSize = new DpCornerSize(cornerRadius);
        return new AlignmentVerticalKey(cornerSize, cornerSize, cornerSize, cornerSize);
    }
}
