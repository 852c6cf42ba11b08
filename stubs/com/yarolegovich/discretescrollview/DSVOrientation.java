// Small replacement of the DiscreteScrollView library, written for this project.
package com.yarolegovich.discretescrollview;

public enum DSVOrientation {
    HORIZONTAL
}
