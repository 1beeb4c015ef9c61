package com.garnerel.btchinaihs_songlite.exam;

/**
 * Exam question of type 1. bt_train gives every type the same columns, so it answers as ExamKind3.
 */
public class ExamKind1 extends ExamKind3 {
}
