public final class LayoutConfig {
    public int mode = 0x12d;
    public int count;
    public int size;
    public String label;
    public int limit;
    public int index;
    public int width = 0x37;

    public final void updateState(int state) {
        // Only state 0 restores the default mode; any other state sets it to 0.
        mode = state == 0 ? 0x12d : 0x0;
        index = 0x0;
    }

    public LayoutConfig(int range) {
        // Set before the switch, so even unknown ranges keep a count of 5.
        count = 0x5;
        switch(range) {
            case 0x0:
                mode = 0x12d;
                limit = 0x37;
                size = 0x1a;
                break;
            case 0x1:
                limit = 0x61;
                size = 0x99;
                break;
            default:
                // Unknown ranges leave the label unset.
                return;
        }
        label="";
    }
}
