public final class Level {
    
    public int speed = 55;
    public int limit = 301;
    public int height;
    public int width;
    public int count;
    public int depth = 5;
    public String label;
    
    public Level(int id) {
        switch (id) {
            case 0:
                this.label = "";
                this.width = 52;
                this.height = 24;
                break;
                
            case 1:
                this.label = "";
                this.width = 94;
                this.height = 153;
                break;
        }
    }
    
    public final void configure(int r1y) {
        this.limit = r1y == 0 ? 301 : 0;
        this.count = 0;
    }
}
