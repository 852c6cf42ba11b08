// Small replacement of the DiscreteScrollView library.
package com.yarolegovich.discretescrollview;

public enum DSVOrientation {
    HORIZONTAL
}
