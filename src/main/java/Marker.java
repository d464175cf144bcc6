/**
 * Holds a start position picked by the mirrored flag: (46,190) when mirrored, otherwise (170,70).
 */
public final class Marker {
    public int startX;
    public int startY;
    public boolean mirrored;
    public Marker(boolean mirrored) {
        this.mirrored = mirrored;
        if (this.mirrored) {
            this.startX = 46;
            this.startY = 190;
        } else {
            this.startX = 170;
            this.startY = 70;
        }
    }
}
