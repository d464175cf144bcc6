/*
 * Checks the two board scorers directly: Dartboard on a board centred at (120, 120) and
 * DartScoring on one centred at (60, 60). The checks cover sector and ring points, centre values,
 * misses and the offsets used to aim Samy at a finishing field.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The boards that score the throws and place Samy's aim. */
public class ScoringTest {

    @Test
    public void dartboardScoresSectorsRingsBullsAndMisses() {
        // The centre scores 50 and 5 off it scores 25; (215, 120), 95 from the centre, and (0, 0)
        // are off the board and score 0.
        assertEquals(50, Dartboard.score(120, 120));
        assertEquals(25, Dartboard.score(125, 120));
        assertEquals(6, Dartboard.score(150, 120));
        assertEquals(20, Dartboard.score(120, 150));
        assertEquals(3, Dartboard.score(120, 90));
        assertEquals(9, Dartboard.score(90, 140));
        assertEquals(7, Dartboard.score(90, 90));
        assertEquals(54, Dartboard.score(160, 160));
        assertEquals(40, Dartboard.score(120, 210));
        assertEquals(0, Dartboard.score(215, 120));
        assertEquals(0, Dartboard.score(0, 0));
    }

    @Test
    public void dartboardClassicRingsCountTwelveAtTheCentreDownToNothingOffTheBoard() {
        // Classic ring values fall outward from 12 at 5 from the centre, reaching 7 at 50 and 0 at
        // 121.
        assertEquals(12, Dartboard.ringMultiplier(125, 120));
        assertEquals(11, Dartboard.ringMultiplier(130, 120));
        assertEquals(10, Dartboard.ringMultiplier(140, 120));
        assertEquals(9, Dartboard.ringMultiplier(150, 120));
        assertEquals(7, Dartboard.ringMultiplier(170, 120));
        assertEquals(0, Dartboard.ringMultiplier(241, 120));
    }

    @Test
    public void dartScoringScoresTheSmallBoardTheSameWay() {
        // The same rules at about half the scale: 3 from the centre gives 25, 45 below gives 40
        // and 48 below is off the board.
        assertEquals(50, DartScoring.scoreAt(60, 60));
        assertEquals(25, DartScoring.scoreAt(63, 60));
        assertEquals(6, DartScoring.scoreAt(80, 60));
        assertEquals(60, DartScoring.scoreAt(60, 88));
        assertEquals(21, DartScoring.scoreAt(40, 40));
        assertEquals(40, DartScoring.scoreAt(60, 105));
        assertEquals(0, DartScoring.scoreAt(60, 108));
        assertEquals(12, DartScoring.ringScore(60, 60));
        assertEquals(11, DartScoring.ringScore(65, 60));
        assertEquals(8, DartScoring.ringScore(80, 60));
        assertEquals(0, DartScoring.ringScore(121, 60));
    }

    @Test
    public void samysAimForTheFinishingFieldDependsOnWhereItLies() {
        // Dartboard scores (120, 150) as 20 and (150, 120) as 6, so field 20 lies on the vertical
        // axis and field 6 on the horizontal one. Each gets only the matching offset of 60, on
        // both boards.
        assertEquals(0, Dartboard.sideBonus(20));
        assertEquals(60, Dartboard.topBonus(20));
        assertEquals(60, Dartboard.sideBonus(6));
        assertEquals(0, Dartboard.topBonus(6));
        assertEquals(0, DartScoring.sideOffset(20));
        assertEquals(60, DartScoring.topOffset(20));
        assertEquals(60, DartScoring.sideOffset(6));
        assertEquals(0, DartScoring.topOffset(6));
    }
}
