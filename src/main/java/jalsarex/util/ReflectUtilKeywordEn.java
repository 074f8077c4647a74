/*
 * Keywords of the ReflectUtilEval language. classify maps a word to its keyword, or UNKNOWN for
 * any other word, such as a variable name.
 */
package jalsarex.util;

/**
 * Keyword of the expression language.
 */
public enum ReflectUtilKeywordEn {
   VAR, TRUE, FALSE, NULL, NEW, UNKNOWN;

   /**
    * Classifies a word; keywords are lower case.
    * 
    * @param word word
    * @return keyword or UNKNOWN
    */
   public static ReflectUtilKeywordEn classify(String word) {
      for (ReflectUtilKeywordEn key : values()) {
         if (key != UNKNOWN && key.name().toLowerCase().equals(word))
            return key;
      }
      return UNKNOWN;
   } // classify
} // enum ReflectUtilKeywordEn
