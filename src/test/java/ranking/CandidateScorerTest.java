/*
 * Tests CandidateScorer, CandidateComparator and WeightedRandomSelector on hand-built candidates
 * placed due north of 37° N, 122° W. Rankings are taken from the default config by context tags,
 * so the expected radii, scores and choices hold only for those defaults. The helpers build
 * candidates whose score and base score are equal, place them a given number of metres north, and
 * wrap them in a CandidateList.
 */
package ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import analytics.ConfigDefaults;
import app.location.LocationWrapper;

import android.location.Location;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Candidate scoring and selection: ranking by context, score adjustments, bands, selectors. */
@RunWith(RobolectricTestRunner.class)
public class CandidateScorerTest {
  /**
   * One degree of latitude is about 111,195 m on a sphere of mean earth radius, so 150 m north is
   * about 0.001349 degrees.
   */
  private static final double METER = 1 / 111195.0; // degrees of latitude per meter

  private static LocationWrapper at(double metersNorth) {
    Location l = new Location("gps");
    l.setLatitude(37 + metersNorth * METER);
    l.setLongitude(-122);
    return new LocationWrapper(l);
  }

  /**
   * A NaN distance leaves the candidate without a location.
   */
  private static Candidate candidate(String name, double score, double metersNorth, String feed) {
    Candidate c = new Candidate(name);
    c.setScore(score);
    c.setBaseScore(score);
    c.setSourceId(feed);
    if (!Double.isNaN(metersNorth)) {
      c.setLocation(at(metersNorth));
    }
    return c;
  }

  private static CandidateList list(Candidate... candidates) {
    CandidateList list = new CandidateList();
    list.candidates = new ArrayList<Candidate>(Arrays.asList(candidates));
    return list;
  }

  /**
   * Picks the ranking from the default config whose tags match the given mode, with driving NO and
   * density LOW fixed. The mode goes in unquoted, which org.json reads as a string.
   */
  private static JSONObject ranking(String mode) throws Exception {
    return CandidateScorer.applicableRanking(ConfigDefaults.defaultConfig(),
        new JSONObject("{mode:" + mode + ", driving:NO, density:LOW}"));
  }

  @Test
  public void rankingFollowsTheContextTags() throws Exception {
    // NORMAL's first band has a radius of 200 m and EXPLORE's has 500 m, and NORMAL selects by
    // MAX_RANK.
    assertEquals(200, ranking("NORMAL").getJSONArray("bands").getJSONObject(0).getInt("radius"));
    assertEquals(500, ranking("EXPLORE").getJSONArray("bands").getJSONObject(0).getInt("radius"));
    assertEquals("MAX_RANK", ranking("NORMAL").getString("selectorAlgorithm"));
  }

  @Test
  public void scoresAdjustForVotesNewContentAndRecentFeeds() throws Exception {
    CandidateScorer scorer = new CandidateScorer(ranking("NORMAL"), null);
    long day = 24 * 3600000L;
    Candidate less = candidate("less", 0.5, 0, "down");
    Candidate more = candidate("more", 0.5, 0, "up");
    Candidate plain = candidate("plain", 0, 0, "other");
    Candidate fresh = candidate("fresh", 0.5, 0, "other");
    fresh.setPublicationTime(System.currentTimeMillis() - 3 * day);
    Candidate older = candidate("older", 0.5, 0, "other");
    older.setPublicationTime(System.currentTimeMillis() - 20 * day);
    Candidate recent = candidate("recent", 0.5, 0, "seen");
    ScoringContext context = new ScoringContext();
    context.showLessIds = new HashSet<String>(Collections.singleton("down"));
    context.showMoreIds = new HashSet<String>(Collections.singleton("up"));
    context.recentFeedTimes = new HashMap<String, Long>(Collections.singletonMap("seen", 450L));

    scorer.scoreCandidates(list(less, more, plain, fresh, older, recent), context);
    // A show-less feed moves 0.5 down to 0.4 and a show-more feed moves it up to 0.6.
    assertEquals(0.4, less.getScore(), 1e-9);
    assertEquals(0.6, more.getScore(), 1e-9);
    // A zero score does not stay zero.
    assertEquals(0.01, plain.getScore(), 1e-9); // defaultScore
    // The same 0.5 becomes 0.6 for content published 3 days ago but only 0.55 for content
    // published 20 days ago, so the bonus for new content shrinks with age.
    assertEquals(0.6, fresh.getScore(), 1e-9);
    assertEquals(0.55, older.getScore(), 1e-9);
    assertEquals(0.425, recent.getScore(), 1e-9); // 450 s of an 1800 s fade
  }

  @Test
  public void bestIsTheHighestRankedWithinTheBand() throws Exception {
    CandidateScorer scorer = new CandidateScorer(ranking("NORMAL"), null);
    // The viewer is at 0 m, with NORMAL's 200 m first band. near (50 m) and best (150 m) are
    // inside the band, far (400 m) is outside despite its higher score, and excluded is dropped
    // because of flag value 4. That makes best the highest-scored candidate in range.
    Candidate near = candidate("near", 0.3, 50, "f");
    Candidate best = candidate("best", 0.6, 150, "f");
    Candidate far = candidate("far", 0.9, 400, "f");
    Candidate excluded = candidate("excluded", 1.0, 10, "f");
    excluded.setFlags(4);
    assertSame(best, scorer.selectBest(list(near, best, far, excluded), at(0)));

    Candidate unlocated = candidate("unlocated", 0.2, Double.NaN, "f");
    // With no viewer location, the expected choice is the unlocated candidate, even though near
    // scores higher.
    assertSame(unlocated, scorer.selectBest(list(near, unlocated), null));
    // A lone candidate at 300 m lies outside the 200 m band, so nothing is chosen.
    assertNull(scorer.selectBest(list(candidate("tooFar", 1, 300, "f")), at(0)));

    // With NEAREST, the 50 m candidate wins over the better-scored one at 150 m.
    JSONObject nearest = ranking("NORMAL").put("selectorAlgorithm", "NEAREST");
    assertSame(near, new CandidateScorer(nearest, null)
        .selectBest(list(candidate("best", 0.6, 150, "f"), near), at(0)));
  }

  @Test
  public void equalDecayedDistancesCompareEqual() {
    // Equal scores with no location must compare as 0 both ways, which keeps the comparator
    // consistent for sorting.
    CandidateComparator comparator = new CandidateComparator(at(0));
    Candidate a = candidate("a", 0.5, Double.NaN, "f");
    Candidate b = candidate("b", 0.5, Double.NaN, "f");
    assertEquals(0, comparator.compare(a, b));
    assertEquals(0, comparator.compare(b, a));
  }

  @Test
  public void weightedRandomFavoursTheHigherScore() {
    // Repeated because the selector is random: a score-0 candidate must never win over a score-1
    // one, in either offer order.
    for (int i = 0; i < 20; i++) {
      Candidate low = candidate("low", 0, 0, "f");
      Candidate high = candidate("high", 1, 0, "f");
      WeightedRandomSelector selector = new WeightedRandomSelector(30);
      selector.offer(low);
      selector.offer(high);
      assertSame(high, selector.getBest());
      selector = new WeightedRandomSelector(30);
      selector.offer(high);
      selector.offer(low);
      assertSame(high, selector.getBest());
    }
  }
}
