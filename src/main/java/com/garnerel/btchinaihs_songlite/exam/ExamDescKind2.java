package com.garnerel.btchinaihs_songlite.exam;

/**
 * Review of a saved exam question of type 2; behaves as ExamDescKind3.
 */
public class ExamDescKind2 extends ExamDescKind3 {
}
