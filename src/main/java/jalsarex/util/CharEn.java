/*
 * Character classes read by the ReflectUtilEval parser. classify maps one character to its class;
 * DONE marks the end of input and is set by the parser itself.
 */
package jalsarex.util;

/**
 * Classification of an expression character.
 */
public enum CharEn {
   ALPHA, DIGIT, WSPACE, DOT, COMMA, SEMI, OPEN, CLOSE, CLOP, CLCL, SQOP, SQCL, SQUOTE, DQUOTE,
   ESCAPE, EQUAL, NOT, AND, OR, PLUS, MINUS, MUL, DIV, MOD, LESS, MORE, DOLLAR, OTHER, DONE;

   /**
    * Classifies a character.
    * 
    * @param ch character
    * @return its class, never DONE
    */
   public static CharEn classify(int ch) {
      if (Character.isLetter(ch))
         return ALPHA;
      if (Character.isDigit(ch))
         return DIGIT;
      if (Character.isWhitespace(ch))
         return WSPACE;
      switch (ch) {
      case '.':
         return DOT;
      case ',':
         return COMMA;
      case ';':
         return SEMI;
      case '(':
         return OPEN;
      case ')':
         return CLOSE;
      case '{':
         return CLOP;
      case '}':
         return CLCL;
      case '[':
         return SQOP;
      case ']':
         return SQCL;
      case '\'':
         return SQUOTE;
      case '"':
         return DQUOTE;
      case '\\':
         return ESCAPE;
      case '=':
         return EQUAL;
      case '!':
         return NOT;
      case '&':
         return AND;
      case '|':
         return OR;
      case '+':
         return PLUS;
      case '-':
         return MINUS;
      case '*':
         return MUL;
      case '/':
         return DIV;
      case '%':
         return MOD;
      case '<':
         return LESS;
      case '>':
         return MORE;
      case '$':
         return DOLLAR;
      default:
         return OTHER;
      }
   } // classify
} // enum CharEn
