/*
 * Declares TagInfo as a public class with no fields or methods.
 */
package com.tallevex.ui.shoppage;

public class TagInfo {
}
