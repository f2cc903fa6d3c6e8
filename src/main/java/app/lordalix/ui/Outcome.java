/*
 * Two-valued result, OK or BAD, for reporting success or failure.
 */
package app.lordalix.ui;

public enum Outcome {
    OK,
    BAD
}
