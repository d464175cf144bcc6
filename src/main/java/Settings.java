public final class Settings {
  public int score = 301, throwCount, labelX;
  public String name;
  public int nameX, labelY = 30, nameY = 105;
  
  /** Creates a new instance of Settings */
public Settings(int i) {
    // Values other than 0 and 1 leave name null and labelX and nameX at zero.
    switch (i) {
      case 0:
        name = "";
        labelX = 100;
        nameX = 44;
        break;
         case 1:
        name = "";
        labelX = 190;
        nameX = 290;
        break;
    }
  }
  
  public final void reset(int i) {
    throwCount = 0;
    // Only 0 restores the starting score of 301.
    score = i == 0 ? 301 : 0;
  }
}
