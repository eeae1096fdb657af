/*
 * Comparator with two orders: kind 0 sorts Charsets ascending by ErrorLogger.charsetName, and any
 * other kind sorts Pairs by their Float second value, largest first.
 */
package net.garrobex;

import java.nio.charset.Charset;
import java.util.Comparator;

import kotlin.Pair;

import compare.Comparisons;
import util.ErrorLogger;

public final class MultiComparator implements Comparator {
   public final int kind;

   public MultiComparator(int kind) {
      this.kind = kind;
   }

   @Override
   public final int compare(Object left, Object right) {
      if (this.kind != 0) {
         // descending by the pair's second value
         Float rightValue = (Float)((Pair)right).getSecond();
         Float leftValue = (Float)((Pair)left).getSecond();
         // Swapped arguments reverse the order: seconds 0.9 and 0.5 give compareValues(0.5, 0.9) <
         // 0, so 0.9 sorts first.
         return Comparisons.compareValues(rightValue, leftValue);
      } else {
         return Comparisons.compareValues(ErrorLogger.charsetName((Charset)left), ErrorLogger.charsetName((Charset)right));
      }
   }
}
