/*
 * Checks ArticleType's lookups by name and by URL pattern, its full sort order, the WWW and HC
 * constants used as comparators, and its classification helpers. A second test checks that
 * PartnerContentSpec equality and hash codes are the same whether content items come as a list or
 * as varargs.
 */
package com.selrilin.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import com.selrilin.searcher.PartnerContentSpec;

public class ArticleTypeTest {

  @Test
  public void lookupsAndOrdering() {
    assertEquals(ArticleType.USNEWS_DATED, ArticleType.fromName("usnews-dated"));
    assertEquals(ArticleType.GALE, ArticleType.fromUrlPattern("galecontent"));
    assertNull(ArticleType.fromUrlPattern("nothing"));
    // fromName accepts the lowercase hyphenated name, but the constant's Java name "ADAM" must
    // throw IllegalArgumentException, unlike fromUrlPattern, which returns null for no match.
    try {
      ArticleType.fromName("ADAM");
      // This assertion is reached only if no exception was thrown, so it fails the test in that
      // case.
      assertTrue(false);
    } catch (IllegalArgumentException expected) {
    }
    List<ArticleType> all = ArticleType.getSortOrder();
    // getSortOrder must list every constant exactly as many times as values() has entries, with
    // YODO first.
    assertEquals(ArticleType.values().length, all.size());
    assertEquals(ArticleType.YODO, all.get(0));
    assertTrue(all.indexOf(ArticleType.YAHOOONLY) < all.indexOf(ArticleType.AARPORGVIDEO));

    List<ArticleType> types = new ArrayList<ArticleType>(Arrays.asList(ArticleType.GALE, ArticleType.YODO, ArticleType.ADAM));
    // WWW acts as a Comparator: GALE, YODO, ADAM sorts to YODO, ADAM, GALE.
    Collections.sort(types, ArticleType.WWW);
    assertEquals(Arrays.asList(ArticleType.YODO, ArticleType.ADAM, ArticleType.GALE), types);
    // HC ranks ADAM and MULTUM equal, so a sort by HC keeps their relative order.
    assertEquals(0, ArticleType.HC.compare(ArticleType.ADAM, ArticleType.MULTUM));

    assertTrue(ArticleType.isLicensedContentType(ArticleType.ADAM));
    assertFalse(ArticleType.isLicensedContentType(ArticleType.CAREPAGES));
    assertTrue(ArticleType.isWWWType(ArticleType.WWW));
    assertFalse(ArticleType.isWWWType(ArticleType.BLOG));
  }

  @Test
  public void contentSpecsEqualFromListOrVarargs() {
    PartnerContentSpec fromList = new PartnerContentSpec("acme", Arrays.asList("a", "b"));
    PartnerContentSpec fromArgs = new PartnerContentSpec("acme", "a", "b");
    assertEquals(fromList, fromArgs);
    assertEquals(fromList.hashCode(), fromArgs.hashCode());
    // Item order is part of equality, so the same items in a different order give an unequal spec.
    assertFalse(fromList.equals(new PartnerContentSpec("acme", "b", "a")));
    // The boolean constructor argument also takes part in equality, even with identical partner
    // and items.
    assertFalse(fromList.equals(new PartnerContentSpec("acme", true, Arrays.asList("a", "b"))));
  }
}
