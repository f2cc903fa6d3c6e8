package app.lordalix.ui;

/**
 * Result of a secure-store lookup (ChannelRepository.getSecureValue). A value is present
 * (NamedItem), missing (DefaultLookupResult) or unreadable (PlaceholderLookupResult).
 */
public abstract class LookupResult {
}
