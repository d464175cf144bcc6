public final class Panel {

  /**
   * true places the marker at (50, 380), and false at (310, 140).
   */
  public Panel(boolean b) {
    vertical = b;
    if (vertical) {
      x = 50;
      y = 380;
    } else {
      x = 310;
      y = 140;
    }
  }

  public int x, y;
  public boolean vertical;
}
