package app.lordalix.ui;

/**
 * Audio capability outcomes, each carrying the human-readable text that description returns.
 */
public enum CodecSupport {

    // Supported by advertised capabilities
    HANDLED("Supported by advertised capabilities"),

    // Exceeds advertised capabilities
    EXCEEDS("Exceeds advertised capabilities"),

    // Unsupported audio type
    TYPE("Unsupported audio type"),

    // Unsupported audio subtype
    SUBTYPE("Unsupported audio subtype"),

    // Unsupported DRM
    DRM("Unsupported DRM"),

    // Unknown capability status
    UNKNOWN("Unknown capability status"),

    ;

    public final String description;

    CodecSupport(String Description) {
        description = Description;
    }
}
