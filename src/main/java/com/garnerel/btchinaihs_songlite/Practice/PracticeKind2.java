package com.garnerel.btchinaihs_songlite.Practice;

/**
 * Practice question of type 2. bt_train gives every type the same columns, so it works as PracticeKind3.
 */
public class PracticeKind2 extends PracticeKind3 {
}
