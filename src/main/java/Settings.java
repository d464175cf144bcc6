public final class Settings {
  public int limit = 301, index, offset;
  public String text;
  public int score, delay = 30, volume = 105;
  
  /** Creates a new instance of Settings */
public Settings(int i) {
    // Values other than 0 and 1 leave text null and offset and score at zero.
    switch (i) {
      case 0:
        text = "";
        offset = 100;
        score = 44;
        break;
         case 1:
        text = "";
        offset = 190;
        score = 290;
        break;
    }
  }
  
  public final void reset(int i) {
    index = 0;
    // Only 0 restores the starting limit of 301.
    limit = i == 0 ? 301 : 0;
  }
}
