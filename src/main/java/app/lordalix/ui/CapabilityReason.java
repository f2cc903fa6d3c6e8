/*
 * Enumerates the outcomes a capability check can report: declared, unverified, unknown, invalid or
 * unsupported.
 */
package app.lordalix.ui;

public enum CapabilityReason {
    AUTO_DECLARED,
    PREFERRED_DECLARED,
    EXPLICIT_DECLARED,
    EXPLICIT_UNVERIFIED,
    UNKNOWN_CAPABILITIES,
    INVALID_METADATA,
    NO_SUPPORTED_FORMAT,
    NOT_DECLARED,
    UNSUPPORTED_REQUEST
}
