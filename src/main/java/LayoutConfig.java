public final class LayoutConfig {
    public int score = 301;
    public int labelY;
    public int labelX;
    public String name;
    public int nameX;
    public int throwCount;
    public int nameY = 55;

    public final void reset(int gameType) {
        // Only game type 0 restores the starting score; any other sets it to 0.
        score = gameType == 0 ? 301 : 0;
        throwCount = 0;
    }

    public LayoutConfig(int id) {
        // Set before the switch, so even unknown ids keep a labelY of 5.
        labelY = 5;
        switch(id) {
            case 0:
                score = 301;
                nameX = 55;
                labelX = 26;
                break;
            case 1:
                nameX = 97;
                labelX = 153;
                break;
            default:
                // Unknown ids leave the name unset.
                return;
        }
        name="";
    }
}
