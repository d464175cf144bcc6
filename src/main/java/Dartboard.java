/**
 * Scores a point on a dartboard centred at (120, 120). score uses integerSqrt for the distance
 * from the centre to choose a ring multiplier and uses the slope py/px to choose one of 20
 * sectors, whose face values come from the shared sectorOrder array. sideBonus and topBonus look a
 * face value up by its position in that array, and ringMultiplier grades closeness to the centre
 * on its own scale.
 */
public final class Dartboard {

  public Dartboard() {
    int[] ratios = new int[] { 158,  509
           ,  1000,  1962,  6313, -6313, -1962, -1000,
       -509, -158,  158,
       509,  1000,  1962,  6313, -6313, -1962, -1000,
       -509, -158 };
  }

  public static int sectorOrder[] = new int[] { 13, 4, 18, 1, 20, 5, 12, 9 , 14, 11, 8, 16, 7, 19, 3, 17, 2, 15, 10, 6 };

  public static int score(int px, int py) {
    px -= 120;
    py -= 120;

    int r = radius(px, py);
    int t = 0;

    int ratio;
    // The slope is scaled by 1000, truncated and sorted into ten bands, with px == 0 handled first
    // to avoid dividing by zero; px 10 and py 10 give 1000, which is band 2.
    if (px == 0) {
      t = 4;

  } else if ((ratio = ((py * 1000) / px)) >= 158
                 && ratio < 509) {
      t = 0;

    } else if (ratio >= 509 && ratio < 1000) {
      t = 1;

    } else if (ratio >= 1000 && ratio < 1962) {
      t = 2;

    } else if (ratio >= 1962 && ratio < 6313) {
      t = 3;

    } else if (ratio >= 6313 || ratio < -6313) {
      t = 4;

    } else if (ratio >= -6313 && ratio < -1962) {
      t = 5;

    } else if (ratio >= -1962 && ratio < -1000) {
      t = 6;

    } else if (ratio >= -1000 && ratio < -509) {
      t = 7;

    } else if (ratio >= -509 && ratio < -158) {
      t = 8;

    } else if (ratio >= -158 && ratio < 158) {
      t = 9;

   }

    // Each band spans both sides of the centre, so 10 is added for points above the centre, or for
    // the near-horizontal band 9 when the point is to the right; px 10, py 10 stays at 2 and
    // scores face 18.
    if ((py < 0 && t != 9) || (t == 9 && px > 0)) {
      t += 10;
    }

    int value;

    if ((value = ringScore(r)) == 4) {
      // outer bull
      return 25;
    }
    if (value == 5) {
      // inner bull
      return 50;
    }
    return sectorOrder[t] * value;
  }

  private static int ringScore(final int radius) {
    if (radius < 4) {
      // inner bull
      return 5;
    }
    if (radius < 8) {
      // outer bull
      return 4;
    }

    // A radius of exactly 61 meets the single branch first, so triples cover 53 to 60; every
    // radius from 0 upward falls in some branch.
    if (radius > 94) {
      // out
      return 0;

    } else if (radius >= 8 && radius < 53) {
      // single
      return 1;

    } else if (radius >= 61 && radius < 86) {
      // single
      return 1;

    } else if (radius >= 53 && radius <= 61) {
      // triple
      return 3;

    } else if (radius >= 86 && radius <= 94) {
      // double
      return 2;

    }
    return -1;
  }

  private static int radius(int px, int py) {
    return integerSqrt((px * px) + (py * py));
  }

  public static int sideBonus(int value) {
    // A face value missing from sectorOrder, such as 25, gets index -1 and therefore the bonus of
    // 60.
    if (sectorIndex(value) >= 4 && sectorIndex(value) <= 14) {
      return 0;
    } else {
      return 60;
    }
  }

  private static int sectorIndex(int value) {
    for (int i = 0; i < sectorOrder.length; i++) {
      if (value == sectorOrder[i]) {
        return i;
      }
    }
    return -1;
  }

  public static int topBonus(int value) {
   if (sectorIndex(value) >= 0 && sectorIndex(value) <= 10) {
      return 60;
    } else {
      return 0;
    }
  }

  // rates how close the point is to the centre, 0 when off the board
  public static int ringMultiplier(int px, int py) {
    px -= 120;
    py -= 120;

    int radius;
    if ((radius = radius(px, py)) > 120) {
     return 0;
    }
    if (radius <= 5) {
      return 12;
    }
    if (radius < 16) {
      return 11;
    }
    if (radius < 25) {
      return 10;
    }
    if (radius < 36) {
      return 9;
    }
    // Past 35 the grade drops by one for every ten pixels: 40 to 49 gives 8 and 120 gives 0.
    return 12 - (radius / 10);
  }

  private static int integerSqrt(int value) {
    // find the highest power of 100 not above the value
    int divisor = 0, next = 1;
    for (int rest = value; rest > 0; rest = value / next) {
      divisor = next;
      next *= 100;
    }

    // find sqrt digit by digit
    int lower = 0;
   // Trace for 1500: divisor 100 gives the prefix 15 and digit 3, then the prefix 1500 tries 30 to
   // 39 and stops at 38, since 39 squared is 1521.
   for (; divisor > 0; divisor /= 100) {
      int prefix = value / divisor;
      int min = lower * 10;
    for (int x = min; x < min + 10 && x * x <= prefix; x++) {
        lower = x;
      }
   }

   return lower;
  }
}
