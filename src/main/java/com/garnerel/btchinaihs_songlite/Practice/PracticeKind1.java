package com.garnerel.btchinaihs_songlite.Practice;

/**
 * Practice question of type 1. bt_train gives every type the same columns, so it works as PracticeKind3.
 */
public class PracticeKind1 extends PracticeKind3 {
}
