package com.garnerel.btchinaihs_songlite.exam;

/**
 * Review of a saved exam question of type 1; behaves as ExamDescKind3.
 */
public class ExamDescKind1 extends ExamDescKind3 {
}
