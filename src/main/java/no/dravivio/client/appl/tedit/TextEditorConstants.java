/*
 * String keys for the text editor's find, replace and word-wrap texts, each value being the
 * constant's name after the $TextEditor. prefix.
 */
package no.dravivio.client.appl.tedit;

public interface TextEditorConstants
{
   /**
    * Find, Find Next, Replace and Word Wrap each have a label key, a description key and a
    * mnemonic key.
    */
   public static final String STR_FIND = "$TextEditor.FIND";
   public static final String STR_FIND2 = "$TextEditor.FIND2";
   public static final String STR_FIND_DESCR = "$TextEditor.FIND_DESCR";
   public static final String STR_FIND_MNEMONIC = "$TextEditor.FIND_MNEMONIC";

   public static final String STR_FIND_NEXT = "$TextEditor.FIND_NEXT";
   public static final String STR_FIND_NEXT_DESCR = "$TextEditor.FIND_NEXT_DESCR";
   public static final String STR_FIND_NEXT_MNEMONIC = "$TextEditor.FIND_NEXT_MNEMONIC";

   public static final String STR_REPLACE = "$TextEditor.REPLACE";
   public static final String STR_REPLACE_DESCR = "$TextEditor.REPLACE_DESCR";
   public static final String STR_REPLACE_MNEMONIC = "$TextEditor.REPLACE_MNEMONIC";

   public static final String STR_WORD_WRAP = "$TextEditor.WORD_WRAP";
   public static final String STR_WORD_WRAP_DESCR = "$TextEditor.WORD_WRAP_DESCR";
      public static final String STR_WORD_WRAP_MNEMONIC = "$TextEditor.WORD_WRAP_MNEMONIC";

   /**
    * Keys for the labels of the find and replace dialogs and for their result messages.
    */
   public static final String STR_REPLACE2 = "$TextEditor.REPLACE2";
   public static final String STR_FIND_WHAT = "$TextEditor.FIND_WHAT";
   public static final String STR_MATCH_WHOLE_WORD = "$TextEditor.MATCH_WHOLE_WORD";
   public static final String STR_MATCH_CASE = "$TextEditor.MATCH_CASE";
   public static final String STR_DIRECTION = "$TextEditor.DIRECTION";

   public static final String STR_UP = "$TextEditor.UP";
   public static final String STR_DOWN = "$TextEditor.DOWN";
   public static final String STR_IS_NOT_VALID = "$TextEditor.IS_NOT_VALID";
   public static final String CANNOT_FIND = "$TextEditor.CANNOT_FIND";
   public static final String STR_FOUND = "$TextEditor.FOUND";
   public static final String STR_REPLACE_ALL = "$TextEditor.REPLACE_ALL";
   public static final String STR_REPLACE_WITH = "$TextEditor.REPLACE_WITH";
}
