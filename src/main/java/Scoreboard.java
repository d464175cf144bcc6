/**
 * Holds one player's name, score, throw count and screen positions; the constructor places player
 * 0 or 1, and reset restores the starting score for a game type.
 */
public final class Scoreboard {
    
    public int nameY = 55;
    public int score = 301;
    public int labelX;
    public int nameX;
    public int throwCount;
    public int labelY = 5;
    public String name;
    
    public Scoreboard(int id) {
        switch (id) {
            case 0:
                this.name = "";
                this.nameX = 52;
                this.labelX = 24;
                break;
                
            case 1:
                this.name = "";
                this.nameX = 94;
                this.labelX = 153;
                break;
        }
    }
    
    public final void reset(int gameType) {
        // Game type 0 counts down from 301; any other type counts up from 0.
        this.score = gameType == 0 ? 301 : 0;
        this.throwCount = 0;
    }
}
