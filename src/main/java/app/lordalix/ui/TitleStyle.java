/*
 * Two title styles, ORIGINAL and TITLE, in that ordinal order.
 */
package app.lordalix.ui;

public enum TitleStyle { ORIGINAL, TITLE;
}
