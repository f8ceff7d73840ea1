/*
 * Mutable pair of display strings: a label and its value.
 */
package com.wellaren.data;

/** A labelled value shown as one row. */
public class LabelValueItem {
    public String label;
    public String value;
}
