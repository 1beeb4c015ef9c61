package com.garnerel.btchinaihs_songlite.exam;

/**
 * Exam question of type 2. bt_train gives every type the same columns, so it answers as ExamKind3.
 */
public class ExamKind2 extends ExamKind3 {
}
