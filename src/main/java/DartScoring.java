/**
 * Scores a dart hit on a board centred at (60,60). scoreAt shifts the point to that centre and
 * sorts the scaled slope 1000*y/x into one of ten wedges. The sign of y, or of x for the flat
 * wedge, picks the row of sectorOrder. A ring multiplier, based on the integer distance from
 * isqrt, then scales the sector value. ringScore scores the same distance as concentric rings
 * instead. sideOffset and topOffset return 0 or 60 based on where a value sits in sectorOrder.
 */
public final class DartScoring {
    /**
     * Wedge ids index this array: ids 0 to 9 cover one half of the board and 10 to 19 the opposite
     * half.
     */
    public static int[] sectorOrder = new int[] {
        13, 4, 18,  1, 20,  5, 12,  9, 14, 11,
        8, 16,  7, 19,  3, 17,  2, 15, 10,  6,
    };

    public DartScoring() {
        int[] rValues = new int[] {
             158,  509, 1000, 1962, 6313, -6313, -1962, -1000, -509, -158,
             158,  509, 1000, 1962, 6313, -6313, -1962, -1000, -509, -158,
        };
    }

    public static int scoreAt(int x, int y) {
        x -= 60;
        y -= 60;

        int sectorId = 0;
        
        int radius = radius(x, y);

        // A point on the vertical axis would divide by zero, so it goes straight to wedge 4, the
        // same wedge that very steep slopes reach.
        if (x == 0) {
            sectorId = 4;
        } else {
            // Integer division truncates toward zero. For x=10, y=-20 the ratio is -2000, which
            // gives wedge 5, moved to 15 because y is negative. sectorOrder[15]=17, and radius 22
            // has multiplier 1, so the score is 17.
            int r = 1000 * y / x;
            if (r >= 158 && r < 509) {
                sectorId = 0;
            } else if (r >= 509 && r < 1000) {
                sectorId = 1;
            } else if (r >= 1000 && r < 1962) {
                sectorId = 2;
            } else if (r >= 1962 && r < 6313) {
                sectorId = 3;
            } else if (r >= 6313 || r < -6313) {
                sectorId = 4;
            } else if (r >= -6313 && r < -1962) {
                sectorId = 5;
            } else if (r >= -1962 && r < -1000) {
                sectorId = 6;
            } else if (r >= -1000 && r < -509) {
                sectorId = 7;
            } else if (r >= -509 && r < -158) {
                sectorId = 8;
            } else if (r >= -158 && r < 158) {
                sectorId = 9;
            }
        }

        // sectors of the lower half follow in the second row of sectorOrder
        if (y < 0 && sectorId != 9 || sectorId == 9 && x > 0) {
            sectorId += 10;
        }

        // Codes 4 and 5 mark the single and double bull and skip the sector value; code 0 beyond
        // radius 47 makes the product 0.
        int multiplier = DartScoring.multiplierFor(radius);
        if (multiplier == 4) {
            return 25;
        } else if (multiplier == 5) {
            return 50;
        }

        return sectorOrder[sectorId] * multiplier;
    }

    private static int multiplierFor(int radius) {
        if (radius < 2) {        // 0 - 2  double bullseye
            return 5;
        } else if (radius < 4) { // 2 - 4  bullseye (single)
            return 4;
        } else if (radius > 47){
            return 0;
        }

        // Radius 26 to 29 gives 3. Radius 30 to 42 gives 1, because this earlier test claims 30.
        // Radius 43 to 47 gives 2.
        if (radius >= 4 && radius < 26) {
            return 1;
        } else if (radius >= 30 && radius < 43) {
            return 1;
        } else if (radius >= 26 && radius <= 30) {
            return 3;
        } else if (radius >= 43 && radius <= 47) {
            return 2;
        }
        return -1;
    }

    private static int radius(int x, int y) {
        return isqrt(y * y + x * x);
    }

    public static int sideOffset(int value) {
        int sideOffset = 60;
        // Values at indices 4 to 14 get 0; all others, including values missing from the array
        // (index -1), get 60.
        if (indexOf(value) >= 4 && indexOf(value) <= 14) {
            sideOffset = 0;
        }
        return sideOffset;
    }


    private static int indexOf(int value) {
        for (int i = 0; i < sectorOrder.length; i++) {
            if (value == sectorOrder[i]) {
                return i;
            }
        }
        return -1;
    }

    public static int topOffset(int value) {
        int idx = indexOf(value);
        // Indices 0 to 10 give 60; later indices and values not found give 0.
        if (idx >= 0 && idx <= 10) {
            return 60;
        }
        return 0;
    }

    public static int ringScore(int dartX, int dartY) {
        dartX -= 60;
        dartY -= 60;

        int radius = radius(dartX, dartY);
        // For radius 37 this returns 12 - 7 = 5, and radius 60 gives 0; inside radius 10 the inner
        // bands give 11 or 12.
        if (radius > 60) {
            return 0;
        } else if (radius < 2) {
            return 12;
        } else if (radius < 10) {
            return 11;
        } else {
            return 12 - radius / 5;
        }
    }

    // integer square root, one decimal digit of the result per pair of digits of n
    private static int isqrt(int n) {
        int place = 0;
        int next = 1;
        // Finds the largest power of 100 not above n; for n=0 the loop never runs, place stays 0
        // and the result is 0.
        for (int rest = n; rest > 0; rest = n / next) {
            place = next;
            next *= 100;
        }

        int g = 0;
        for (; place > 0; place /= 100) {
            // d keeps the leading digit pairs of n, and the next digit c rises while c*c still
            // fits. For n=500, d=5 gives g=2, then d=500 gives g=22.
            int d = n / place;
            int base = 10 * g;
            for (int c = base; c < base + 10 && c * c <= d; c++) {
                g = c;
            }
        }
        return g;
    }
}
