/*
 * Three device classes: phone, tablet and TV.
 */
package app.lordalix.ui;

public enum DeviceType {
    PHONE,
    TABLET,
    TV
}
