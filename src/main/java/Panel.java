public final class Panel {

  /**
   * true gives a 50 by 380 panel, and false gives 310 by 140.
   */
  public Panel(boolean b) {
    vertical = b;
    if (vertical) {
      width = 50;
      height = 380;
    } else {
      width = 310;
      height = 140;
    }
  }

  public int width, height;
  public boolean vertical;
}
