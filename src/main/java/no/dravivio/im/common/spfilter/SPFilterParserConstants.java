package no.dravivio.im.common.spfilter;

/**
 * Token literal values and constants.
 */
public interface SPFilterParserConstants {

  /** End of File. */
  int EOF = 0;
  /** RegularExpression Id. */
  int WS = 1;
  /** RegularExpression Id. */
  int ANY = 2;
  /** RegularExpression Id. */
  int SLASH = 3;
  /** RegularExpression Id. */
  int HYPHEN = 4;
  /** RegularExpression Id. */
  int NUMBER = 5;
  /** RegularExpression Id. */
  int ZEROS = 6;

  /** Lexical state. */
  int DEFAULT = 0;

  /** Literal token values. */
  String[] tokenImage = {
    "<EOF>",
    "<WS>",
    "\"*\"",
    "\"/\"",
    "\"-\"",
    "<NUMBER>",
    "<ZEROS>",
  };

}
