package no.dravivio.client.gui.addressing;

/**
 * A response to a potentially changine state of a Resource
 *
 */
public class BrowseResponse {

  /** OK response. */
  public static final int OK = 1;
  /** Non-specific Fail response. */
  public static final int FAIL = 2;
  /** No matching resource found. */
  public static final int NO_MATCHING_RESOURCE = 3;
  /** Request specified an error of scheme. */
  public static final int INVALID_SCHEME = 4;
  /** Default response code. */
  private int responseCode = -1;
  /** Non-default message. */
  private String message;


  /** Constructs a response. */
  public BrowseResponse(int responseCode) {

    this(responseCode, null);

  }

  /** Constructs a response specifying message. */
  public BrowseResponse(int responseCode, String message) {

    this.responseCode = responseCode;
    this.message = message;

  }

  /** Returns response message */
  public String getMessage() {

    // An explicit message takes precedence. Otherwise the code gives a fixed text, and an unknown
    // code gives its number as text.
    if (message != null) {
      return message;
    }
    switch (responseCode) {
      case OK:
        return "OK";
      case FAIL:
        return "Fail";
      case NO_MATCHING_RESOURCE:
        return "No matching resource found.";
      case INVALID_SCHEME:
        return "Invalid scheme specified.";
      default:
        return Integer.toString(responseCode);
    }

  }

  /** Returns response code. */
  public int getResponseCode() {

    return responseCode;

  }
}
