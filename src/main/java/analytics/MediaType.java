package analytics;

/**
 * Defines constants for different supported media types.
 */
public enum MediaType {

  // --------------------------- ENUMS----------------------------

  IMAGE("image"),  VIDEO("video"), AUDIO("audio");

  // --------------------------- INSTANCE VARIABLES ---------------------------

  private String value;

  // --------------------------- CONSTRUCTORS ---------------------------

  private MediaType(String value) {
    this.value = value;
  }

  // --------------------------- STATIC METHODS ---------------------------

  /**
   * This method translates a string value to a MediaType enum. The string
   * supplied in the method parameter is matched with the value of every
   * MediaType enum (case insensitive). The string should match one of
   * the media types represented by the value field of the enum, ignoring case.
   * 
   * For e.g. MediaType.fromValue("IMAGE") will return MediaType.IMAGE
   * MediaType.fromValue("abc") will return null
   * 
   * @param value - String value that is matched with the value field of the
   *          enum
   * @return Matching enum if the the provided string matches value field of an
   *         enum, null otherwise
   */
  public static MediaType fromValue(String value) {

    // Null or unmatched input returns null rather than throwing as valueOf would. The match
    // ignores case against the lowercase values, so "Video" yields VIDEO.
    if (value != null) {
      for (MediaType mediaType : MediaType.values()) {
        if (value.equalsIgnoreCase(mediaType.value)) {
          return mediaType;
        }
      }
    }
    return null;
  }

  // --------------------------- GETTERS ---------------------------

  public String getValue() {
    // Returns the lowercase form, such as image.
    return value;
  }
}
