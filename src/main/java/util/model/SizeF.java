/*
 * Stores an immutable width and height as floats, with value equality and a WIDTHxHEIGHT text
 * form.
 */
package util.model;

import L.Preconditions;

public final class SizeF {
    private final float height;
    private final float width;

    /**
     * Takes width before height, the opposite of the field declaration order, and checks width
     * first.
     */
    public SizeF(float width, float height) {
        // Rejects NaN and infinite sizes at construction time.
        Preconditions.checkArgumentFinite(width, "width");
        this.width = width;
        Preconditions.checkArgumentFinite(height, "height");
        this.height = height;
    }

    public float getHeight() {
        return this.height;
    }

    public float getWidth() {
        return this.width;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SizeF)) {
            return false;
        }
        SizeF size2 = (SizeF) obj;
        // Uses primitive float comparison, so 0.0 equals -0.0 here. hashCode uses floatToIntBits,
        // which tells them apart, so such equal sizes can hash differently.
        return size2.width == this.width && size2.height == this.height;
    }

    @Override
    public int hashCode() {
        // The XOR of the two bit patterns makes a 2x3 size and a 3x2 size hash alike, and every
        // square size hashes to 0.
        return Float.floatToIntBits(this.width) ^ Float.floatToIntBits(this.height);
    }

    @Override
    public String toString() {
        // For example, width 2.0 and height 3.5 prints "2.0x3.5".
        return this.width + "x" + this.height;
    }
}
