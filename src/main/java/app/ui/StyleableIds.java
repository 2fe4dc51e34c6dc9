/*
 * Holds fixed integer tables: ATTRS_ arrays of attribute values, and INDEX_ numbers that name
 * positions inside those arrays. There is no logic here. A caller takes one array and reads single
 * entries from it with INDEX_ constants counted against that array's layout. Reading an INDEX_
 * constant does not initialize the class, because it is a constant variable. The first read of any
 * array field does initialize it, and that builds every array in the class at once. The final five
 * fields take their references from nested fields of R instead of listing values.
 */
package app.ui;

import com.underline.booktracker.R;

/**
 * Styleable attribute arrays and the indices of the attributes inside them.
 */
public final class StyleableIds {
    /**
     * Each INDEX_ value is a zero-based position inside one of the ATTRS_ arrays below. It is only
     * meaningful for the array whose layout it was counted against. Every INDEX_ field is a
     * compile-time constant, so Java copies its value into each class that reads it when that
     * class is compiled. After changing a number here, recompile every user, or old positions stay
     * baked into them. A value must stay below the length of its array, or reading that slot
     * throws ArrayIndexOutOfBoundsException.
     */
    public final static int INDEX_A = 4;
    /**
     * INDEX_A0 starts a run that rises by one per letter, from 16 at A0 to 37 at V0. Any array
     * read at INDEX_A0 needs at least 17 entries, because position 16 is the seventeenth slot.
     */
    public final static int INDEX_A0 = 16;
    /**
     * These are constant variables, so they may serve as case labels in a switch. Two labels of
     * equal value in one switch do not compile. INDEX_A2 and INDEX_H are both 11, so a single
     * switch cannot carry both as labels.
     */
    public final static int INDEX_A2 = 11;
    public final static int INDEX_A4 = 6;
    public final static int INDEX_A5 = 17;
    /**
     * Read as INDEX_a6 through INDEX_z6 and then INDEX_A6 through INDEX_Z6, the constants ending
     * in 6 step by one from 0 to 51, with no gap and no repeat. An array read at INDEX_Z6 must
     * hold at least 52 entries.
     */
    public final static int INDEX_A6 = 26;
    /**
     * INDEX_t7 through INDEX_z7 count 0 to 6, and INDEX_A7 carries on with 7. An array read at
     * INDEX_A7 therefore needs at least eight entries.
     */
    public final static int INDEX_A7 = 7;
    public final static int INDEX_B = 5;
    public final static int INDEX_B0 = 17;
    public final static int INDEX_B2 = 12;
    public final static int INDEX_B4 = 7;
    public final static int INDEX_B5 = 18;
    public final static int INDEX_B6 = 27;
    public final static int INDEX_C = 6;
    public final static int INDEX_C0 = 18;
    public final static int INDEX_C2 = 13;
    /**
     * INDEX_C3 to INDEX_G3 count 0 to 4, and INDEX_a3 to INDEX_f3 count 4 to 9, so INDEX_G3 and
     * INDEX_a3 are both 4. The highest of these, 9, needs an array of at least ten entries.
     */
    public final static int INDEX_C3 = 0;
    public final static int INDEX_C4 = 8;
    public final static int INDEX_C5 = 19;
    public final static int INDEX_C6 = 28;
    public final static int INDEX_D = 7;
    public final static int INDEX_D0 = 19;
    public final static int INDEX_D2 = 14;
    public final static int INDEX_D3 = 1;
    public final static int INDEX_D4 = 9;
    public final static int INDEX_D5 = 20;
    public final static int INDEX_D6 = 29;
    public final static int INDEX_E = 8;
    public final static int INDEX_E0 = 20;
    /**
     * Many constants are 0, among them INDEX_E1, INDEX_I1, INDEX_K1, INDEX_P1, INDEX_a1, INDEX_j1
     * and INDEX_m1. Position 0 exists in every literal ATTRS_ array in this class except ATTRS_d.
     */
    public final static int INDEX_E1 = 0;
    public final static int INDEX_E2 = 15;
    public final static int INDEX_E3 = 2;
    public final static int INDEX_E4 = 10;
    public final static int INDEX_E5 = 21;
    public final static int INDEX_E6 = 30;
    public final static int INDEX_F = 9;
    public final static int INDEX_F0 = 21;
    public final static int INDEX_F1 = 1;
    public final static int INDEX_F2 = 16;
    public final static int INDEX_F3 = 3;
    public final static int INDEX_F4 = 11;
    public final static int INDEX_F5 = 22;
    public final static int INDEX_F6 = 31;
    public final static int INDEX_G = 10;
    public final static int INDEX_G0 = 22;
    /**
     * After INDEX_F2 at 16, the run jumps to 19 here and to 20 at INDEX_H2. No constant ending in
     * 2 holds 17 or 18. Reading at 20 needs at least 21 entries, which is the exact length of
     * ATTRS_o2, ATTRS_Z1 and ATTRS_b2.
     */
    public final static int INDEX_G2 = 19;
    public final static int INDEX_G3 = 4;
    public final static int INDEX_G4 = 12;
    public final static int INDEX_G5 = 23;
    public final static int INDEX_G6 = 32;
    public final static int INDEX_H = 11;
    public final static int INDEX_H0 = 23;
    public final static int INDEX_H2 = 20;
    public final static int INDEX_H4 = 13;
    public final static int INDEX_H5 = 24;
    public final static int INDEX_H6 = 33;
    public final static int INDEX_I0 = 24;
    public final static int INDEX_I1 = 0;
    public final static int INDEX_I4 = 14;
    /**
     * INDEX_I5, at 25, tops a run that starts at INDEX_j5 = 0 and rises by one through INDEX_z5
     * and INDEX_A5. An array read at 25 needs 26 entries, and ATTRS_i5 has exactly 26.
     */
    public final static int INDEX_I5 = 25;
    public final static int INDEX_I6 = 34;
    public final static int INDEX_J0 = 25;
    public final static int INDEX_J2 = 0;
    public final static int INDEX_J4 = 15;
    public final static int INDEX_J6 = 35;
    public final static int INDEX_K0 = 26;
    public final static int INDEX_K1 = 0;
    public final static int INDEX_K2 = 1;
    public final static int INDEX_K4 = 16;
    /**
     * INDEX_K5 to INDEX_U5 count 0 to 10 in steps of one. The stretch then skips to 12 at INDEX_V5
     * and to 14 at INDEX_W5, and INDEX_Y5 drops back to 0. Adding one to INDEX_U5 gives 11, which
     * is not INDEX_V5.
     */
    public final static int INDEX_K5 = 0;
    public final static int INDEX_K6 = 36;
    public final static int INDEX_L0 = 27;
    public final static int INDEX_L1 = 1;
    public final static int INDEX_L2 = 2;
    public final static int INDEX_L4 = 17;
    public final static int INDEX_L5 = 1;
    public final static int INDEX_L6 = 37;
    /**
     * Many constants share a value: INDEX_M, INDEX_n and INDEX_w are all 0, and INDEX_A4 and
     * INDEX_C are both 6. Equal values do not mean equal attributes, because each counts positions
     * in its own array. Do not merge or swap constants because their numbers match.
     */
    public final static int INDEX_M = 0;
    public final static int INDEX_M0 = 28;
    public final static int INDEX_M4 = 18;
    public final static int INDEX_M5 = 2;
    public final static int INDEX_M6 = 38;
    public final static int INDEX_N = 1;
    public final static int INDEX_N0 = 29;
    public final static int INDEX_N2 = 1;
    public final static int INDEX_N4 = 19;
    public final static int INDEX_N5 = 3;
    public final static int INDEX_N6 = 39;
    /**
     * The uppercase constants without a digit form two overlapping runs: INDEX_M to INDEX_Z count
     * 0 to 13, and INDEX_A to INDEX_H count 4 to 11. The highest, INDEX_Z at 13, needs an array of
     * at least 14 entries.
     */
    public final static int INDEX_O = 2;
    public final static int INDEX_O0 = 30;
    public final static int INDEX_O2 = 2;
    public final static int INDEX_O4 = 20;
    public final static int INDEX_O5 = 4;
    public final static int INDEX_O6 = 40;
    public final static int INDEX_P = 3;
    public final static int INDEX_P0 = 31;
    public final static int INDEX_P1 = 0;
    public final static int INDEX_P2 = 3;
    /**
     * The run from INDEX_w4 = 2 through INDEX_z4 and INDEX_A4 rises by one to 21 here. An array
     * read at 21 needs 22 entries. ATTRS_t, ATTRS_L and ATTRS_u4 each have exactly 22.
     */
    public final static int INDEX_P4 = 21;
    public final static int INDEX_P5 = 5;
    public final static int INDEX_P6 = 41;
    public final static int INDEX_Q = 4;
    public final static int INDEX_Q0 = 32;
    public final static int INDEX_Q1 = 1;
    public final static int INDEX_Q2 = 4;
    public final static int INDEX_Q5 = 6;
    public final static int INDEX_Q6 = 42;
    public final static int INDEX_R = 5;
    public final static int INDEX_R0 = 33;
    public final static int INDEX_R1 = 2;
    /**
     * Between INDEX_Q2 at 4 and INDEX_R2 at 6, this stretch names no position 5. The values
     * INDEX_N2 to INDEX_U2 run 1 to 9 around that gap.
     */
    public final static int INDEX_R2 = 6;
    public final static int INDEX_R5 = 7;
    public final static int INDEX_R6 = 43;
    public final static int INDEX_S = 6;
    public final static int INDEX_S0 = 34;
    public final static int INDEX_S2 = 7;
    /**
     * INDEX_S4 to INDEX_Z4 count 0 to 7, one letter at a time, so an array read at INDEX_Z4 needs
     * at least eight entries.
     */
    public final static int INDEX_S4 = 0;
    public final static int INDEX_S5 = 8;
    public final static int INDEX_S6 = 44;
    public final static int INDEX_T = 7;
    public final static int INDEX_T0 = 35;
    public final static int INDEX_T2 = 8;
    public final static int INDEX_T4 = 1;
    public final static int INDEX_T5 = 9;
    public final static int INDEX_T6 = 45;
    public final static int INDEX_U = 8;
    public final static int INDEX_U0 = 36;
    public final static int INDEX_U2 = 9;
    public final static int INDEX_U4 = 2;
    public final static int INDEX_U5 = 10;
    public final static int INDEX_U6 = 46;
    public final static int INDEX_V = 9;
    public final static int INDEX_V0 = 37;
    public final static int INDEX_V4 = 3;
    public final static int INDEX_V5 = 12;
    public final static int INDEX_V6 = 47;
    public final static int INDEX_W = 10;
    /**
     * INDEX_V0 is 37 and INDEX_W0 is 39, so no constant from INDEX_A0 to INDEX_Y0 names position
     * 38. Code that adds one to INDEX_V0 lands on 38, not on INDEX_W0.
     */
    public final static int INDEX_W0 = 39;
    public final static int INDEX_W2 = 0;
    public final static int INDEX_W4 = 4;
    public final static int INDEX_W5 = 14;
    public final static int INDEX_W6 = 48;
    public final static int INDEX_X = 11;
    public final static int INDEX_X0 = 40;
    public final static int INDEX_X2 = 1;
    public final static int INDEX_X4 = 5;
    public final static int INDEX_X6 = 49;
    public final static int INDEX_Y = 12;
    /**
     * INDEX_Y0, at 41, is the highest of INDEX_A0 to INDEX_Y0 and needs an array of at least 42
     * entries. ATTRS_j0 has exactly 42, so removing one entry from it would leave it without a
     * slot 41.
     */
    public final static int INDEX_Y0 = 41;
    public final static int INDEX_Y2 = 2;
    public final static int INDEX_Y4 = 6;
    /**
     * INDEX_Y5 is 0, not 15 as its place after INDEX_W5 = 14 might suggest. Its value comes from
     * its own array's layout, not from the letters around it.
     */
    public final static int INDEX_Y5 = 0;
    public final static int INDEX_Y6 = 50;
    public final static int INDEX_Z = 13;
    public final static int INDEX_Z2 = 3;
    public final static int INDEX_Z4 = 7;
    public final static int INDEX_Z6 = 51;
    /**
     * INDEX_a0 to INDEX_g0 count 14 to 20, while INDEX_k0 to INDEX_z0 count 0 to 15. The runs
     * overlap: INDEX_a0 and INDEX_y0 are both 14, and INDEX_b0 and INDEX_z0 are both 15.
     */
    public final static int INDEX_a0 = 14;
    /**
     * INDEX_a1 to INDEX_g1 count 0 to 6, so an array read at INDEX_g1 needs seven entries.
     * ATTRS_s, ATTRS_y1, ATTRS_Z0, ATTRS_M1 and ATTRS_X1 each have exactly seven.
     */
    public final static int INDEX_a1 = 0;
    public final static int INDEX_a3 = 4;
    public final static int INDEX_a4 = 0;
    public final static int INDEX_a6 = 0;
    /**
     * INDEX_a7 to INDEX_e7 count 52 to 56, just above INDEX_Z6 at 51. Together with the constants
     * ending in 6, they name every position from 0 through 56 without a break.
     */
    public final static int INDEX_a7 = 52;
    public final static int INDEX_b0 = 15;
    public final static int INDEX_b1 = 1;
    public final static int INDEX_b3 = 5;
    public final static int INDEX_b6 = 1;
    public final static int INDEX_b7 = 53;
    public final static int INDEX_c0 = 16;
    public final static int INDEX_c1 = 2;
    public final static int INDEX_c3 = 6;
    public final static int INDEX_c6 = 2;
    public final static int INDEX_c7 = 54;
    public final static int INDEX_d0 = 17;
    public final static int INDEX_d1 = 3;
    public final static int INDEX_d3 = 7;
    public final static int INDEX_d6 = 3;
    public final static int INDEX_d7 = 55;
    public final static int INDEX_e0 = 18;
    public final static int INDEX_e1 = 4;
    public final static int INDEX_e3 = 8;
    public final static int INDEX_e6 = 4;
    public final static int INDEX_e7 = 56;
    public final static int INDEX_f0 = 19;
    public final static int INDEX_f1 = 5;
    public final static int INDEX_f3 = 9;
    public final static int INDEX_f6 = 5;
    /**
     * The run steps from INDEX_e7 at 56 to 59 here, and no constant in the class holds 57 or 58.
     * From here it again rises by one, up to 66 at INDEX_m7. Adding one to INDEX_e7 gives 57, not
     * INDEX_f7.
     */
    public final static int INDEX_f7 = 59;
    public final static int INDEX_g0 = 20;
    public final static int INDEX_g1 = 6;
    public final static int INDEX_g4 = 0;
    public final static int INDEX_g6 = 6;
    public final static int INDEX_g7 = 60;
    public final static int INDEX_h6 = 7;
    public final static int INDEX_h7 = 61;
    public final static int INDEX_i3 = 0;
    public final static int INDEX_i6 = 8;
    public final static int INDEX_i7 = 62;
    public final static int INDEX_j1 = 0;
    public final static int INDEX_j3 = 1;
    public final static int INDEX_j4 = 0;
    public final static int INDEX_j5 = 0;
    public final static int INDEX_j6 = 9;
    public final static int INDEX_j7 = 63;
    public final static int INDEX_k0 = 0;
    public final static int INDEX_k1 = 1;
    public final static int INDEX_k3 = 2;
    public final static int INDEX_k4 = 1;
    public final static int INDEX_k5 = 1;
    public final static int INDEX_k6 = 10;
    public final static int INDEX_k7 = 64;
    public final static int INDEX_l0 = 1;
    public final static int INDEX_l2 = 0;
    public final static int INDEX_l4 = 2;
    public final static int INDEX_l5 = 2;
    public final static int INDEX_l6 = 11;
    public final static int INDEX_l7 = 65;
    public final static int INDEX_m0 = 2;
    public final static int INDEX_m1 = 0;
    public final static int INDEX_m2 = 1;
    public final static int INDEX_m4 = 3;
    public final static int INDEX_m5 = 3;
    public final static int INDEX_m6 = 12;
    /**
     * This is the largest position named here. It can only be used with an array of at least 67
     * entries (66 + 1); ATTRS_Z5 has exactly 67. Adding a larger index means checking that the
     * target array has grown to match.
     */
    public final static int INDEX_m7 = 66;
    /**
     * The lowercase constants without a digit form two short runs: INDEX_n to INDEX_p at 0 to 2,
     * and INDEX_w to INDEX_z at 0 to 3. The larger, INDEX_z at 3, needs an array of at least four
     * entries.
     */
    public final static int INDEX_n = 0;
    public final static int INDEX_n0 = 3;
    public final static int INDEX_n1 = 1;
    public final static int INDEX_n2 = 2;
    public final static int INDEX_n3 = 0;
    public final static int INDEX_n4 = 4;
    public final static int INDEX_n5 = 4;
    public final static int INDEX_n6 = 13;
    public final static int INDEX_o = 1;
    public final static int INDEX_o0 = 4;
    public final static int INDEX_o1 = 2;
    public final static int INDEX_o3 = 1;
    public final static int INDEX_o4 = 5;
    public final static int INDEX_o5 = 5;
    public final static int INDEX_o6 = 14;
    public final static int INDEX_o7 = 0;
    public final static int INDEX_p = 2;
    public final static int INDEX_p0 = 5;
    public final static int INDEX_p2 = 0;
    public final static int INDEX_p4 = 6;
    public final static int INDEX_p5 = 6;
    public final static int INDEX_p6 = 15;
    public final static int INDEX_p7 = 1;
    public final static int INDEX_q0 = 6;
    public final static int INDEX_q2 = 1;
    public final static int INDEX_q3 = 0;
    public final static int INDEX_q4 = 7;
    public final static int INDEX_q5 = 7;
    public final static int INDEX_q6 = 16;
    public final static int INDEX_q7 = 2;
    public final static int INDEX_r0 = 7;
    public final static int INDEX_r2 = 2;
    public final static int INDEX_r3 = 1;
    public final static int INDEX_r4 = 8;
    public final static int INDEX_r5 = 8;
    public final static int INDEX_r6 = 17;
    public final static int INDEX_s0 = 8;
    public final static int INDEX_s2 = 3;
    public final static int INDEX_s4 = 9;
    public final static int INDEX_s5 = 9;
    public final static int INDEX_s6 = 18;
    public final static int INDEX_t0 = 9;
    public final static int INDEX_t2 = 4;
    public final static int INDEX_t3 = 0;
    public final static int INDEX_t5 = 10;
    public final static int INDEX_t6 = 19;
    public final static int INDEX_t7 = 0;
    public final static int INDEX_u0 = 10;
    public final static int INDEX_u2 = 5;
    public final static int INDEX_u3 = 1;
    public final static int INDEX_u5 = 11;
    public final static int INDEX_u6 = 20;
    public final static int INDEX_u7 = 1;
    public final static int INDEX_v0 = 11;
    public final static int INDEX_v2 = 6;
    public final static int INDEX_v3 = 2;
    /**
     * INDEX_v4 is 0 and INDEX_w4 is 2, so this run names no position 1. Counting on by one from
     * INDEX_v4 reaches a slot that INDEX_w4 does not name.
     */
    public final static int INDEX_v4 = 0;
    public final static int INDEX_v5 = 12;
    public final static int INDEX_v6 = 21;
    public final static int INDEX_v7 = 2;
    public final static int INDEX_w = 0;
    public final static int INDEX_w0 = 12;
    public final static int INDEX_w2 = 7;
    public final static int INDEX_w4 = 2;
    public final static int INDEX_w5 = 13;
    public final static int INDEX_w6 = 22;
    public final static int INDEX_w7 = 3;
    public final static int INDEX_x = 1;
    public final static int INDEX_x0 = 13;
    public final static int INDEX_x2 = 8;
    public final static int INDEX_x3 = 0;
    public final static int INDEX_x4 = 3;
    public final static int INDEX_x5 = 14;
    public final static int INDEX_x6 = 23;
    public final static int INDEX_x7 = 4;
    public final static int INDEX_y = 2;
    public final static int INDEX_y0 = 14;
    public final static int INDEX_y2 = 9;
    public final static int INDEX_y3 = 1;
    public final static int INDEX_y4 = 4;
    public final static int INDEX_y5 = 15;
    public final static int INDEX_y6 = 24;
    public final static int INDEX_y7 = 5;
    public final static int INDEX_z = 3;
    public final static int INDEX_z0 = 15;
    public final static int INDEX_z2 = 10;
    public final static int INDEX_z3 = 2;
    public final static int INDEX_z4 = 5;
    public final static int INDEX_z5 = 16;
    public final static int INDEX_z6 = 25;
    public final static int INDEX_z7 = 6;
    /**
     * The arrays are final, which fixes only the reference. Their elements can still be
     * overwritten by any code that holds them. Such a write changes the array for every reader in
     * the process and moves no INDEX_ constant with it. Within an array, the position of a value
     * is what the INDEX_ constants rely on. Inserting, removing or reordering an entry shifts
     * every later position, so each constant counted against that array has to be recounted. The
     * entries are listed in ascending order, and new values should keep that order. The same value
     * sits at different positions in different arrays. For example, 2130969060 is at position 12
     * here, 3 in ATTRS_k and 0 in ATTRS_B1. A constant written for one of these arrays therefore
     * reads a different entry in another.
     */
    public final static int[] ATTRS_a = { 2130968655, 2130968662, 2130968663, 2130968935, 2130968936, 2130968937, 2130968938, 2130968939, 2130968940, 2130969010, 2130969027, 2130969028, 2130969060, 2130969165, 2130969172, 2130969178, 2130969179, 2130969183, 2130969202, 2130969225, 2130969350, 2130969475, 2130969526, 2130969533, 2130969534, 2130969636, 2130969640, 2130969767, 2130969780 };
    /**
     * A single entry, 16842931. The same value opens ATTRS_y1, ATTRS_f2 and ATTRS_T3, at position
     * 0 in each.
     */
    public final static int[] ATTRS_b = { 16842931 };
    /**
     * Its one value, 16843071, is entry 0 of ATTRS_i0 but entry 3 of ATTRS_Z5.
     */
    public final static int[] ATTRS_c = { 16843071 };
    /**
     * This array has no entries. Any indexed read throws ArrayIndexOutOfBoundsException, and a
     * loop over it runs zero times. No INDEX_ constant can be valid for it, whatever its value.
     */
    public final static int[] ATTRS_d = {  };
    /**
     * Every entry here except 2130968858 also appears in ATTRS_a, but not always at the same
     * position. Entries 0 and 1 match those of ATTRS_a. The values 2130969165, 2130969640 and
     * 2130969780 sit at 3, 4 and 5 here, but at 13, 26 and 28 in ATTRS_a.
     */
    public final static int[] ATTRS_e = { 2130968655, 2130968662, 2130968858, 2130969165, 2130969640, 2130969780 };
    public final static int[] ATTRS_f = { 2130969082, 2130969208 };
    /**
     * Eight entries. The first, 16842994, is at position 1 in ATTRS_h5.
     */
    public final static int[] ATTRS_g = { 16842994, 2130968716, 2130968717, 2130969339, 2130969340, 2130969471, 2130969589, 2130969593 };
    /**
     * ATTRS_c5 holds the same six values in the same order, but it is a separate array object.
     * Writing into one does not change the other, and an identity comparison between them is
     * false.
     */
    public final static int[] ATTRS_h = { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
    /**
     * 16843161 is at position 1 here, at position 0 in ATTRS_j, and is the only entry of ATTRS_d5.
     */
    public final static int[] ATTRS_i = { 16842960, 16843161 };
    public final static int[] ATTRS_j = { 16843161, 16843849, 16843850, 16843851 };
    public final static int[] ATTRS_k = { 16842964, 16843919, 16844096, 2130969060, 2130969083, 2130969329, 2130969330, 2130969626 };
    /**
     * A position cannot be worked out as the value minus 2130969620. That formula gives 3 for
     * 2130969623, which actually sits at 2, because 2130969622 is not in this array.
     */
    public final static int[] ATTRS_l = { 2130969620, 2130969621, 2130969623, 2130969624 };
    public final static int[] ATTRS_m = { 2130969325, 2130969326, 2130969327 };
    /**
     * 16843033 sits at position 0 and the next three entries at 1 to 3. Code that skips the first
     * entry must subtract one from each position it derives.
     */
    public final static int[] ATTRS_q = { 16843033, 2130969611, 2130969765, 2130969766 };
    /**
     * 16843074 leads here at position 0, and appears at position 2 in ATTRS_f5.
     */
    public final static int[] ATTRS_r = { 16843074, 2130969761, 2130969762, 2130969763 };
    /**
     * 16842804, at position 0, also opens ATTRS_t, ATTRS_j0, ATTRS_w3, ATTRS_n7 and ATTRS_s7.
     */
    public final static int[] ATTRS_s = { 16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };
    /**
     * 22 entries. The values 2130969143, 2130969152, 2130969682 and 2130969737 sit at 16, 17, 20
     * and 21 here. In ATTRS_J5 the same four end the array, at 12 to 15.
     */
    public final static int[] ATTRS_t = { 16842804, 2130968649, 2130968650, 2130968651, 2130968652, 2130968653, 2130969041, 2130969042, 2130969043, 2130969044, 2130969046, 2130969047, 2130969048, 2130969049, 2130969064, 2130969112, 2130969143, 2130969152, 2130969251, 2130969332, 2130969682, 2130969737 };
    /**
     * Entries ascend, so Arrays.binarySearch from java.util can find a value's position, and it
     * returns a negative number for a value not present. Positions cannot be found by arithmetic.
     * 2130968578 is at 2 and the values rise by one to 2130968590 at 14, but the next entry, at
     * 15, is 2130968592.
     */
    public final static int[] ATTRS_u = { 16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968614, 2130968615, 2130968616, 2130968617, 2130968618, 2130968648, 2130968691, 2130968709, 2130968710, 2130968711, 2130968712, 2130968713, 2130968719, 2130968720, 2130968805, 2130968816, 2130968871, 2130968872, 2130968873, 2130968875, 2130968876, 2130968877, 2130968878, 2130968895, 2130968897, 2130968908, 2130968950, 2130969024, 2130969025, 2130969026, 2130969030, 2130969035, 2130969053, 2130969054, 2130969057, 2130969058, 2130969059, 2130969178, 2130969196, 2130969335, 2130969336, 2130969337, 2130969338, 2130969341, 2130969342, 2130969343, 2130969344, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969503, 2130969504, 2130969505, 2130969525, 2130969527, 2130969541, 2130969543, 2130969544, 2130969545, 2130969569, 2130969570, 2130969571, 2130969572, 2130969603, 2130969604, 2130969647, 2130969705, 2130969707, 2130969708, 2130969709, 2130969711, 2130969712, 2130969713, 2130969714, 2130969725, 2130969726, 2130969782, 2130969783, 2130969785, 2130969786, 2130969818, 2130969835, 2130969836, 2130969837, 2130969838, 2130969839, 2130969840, 2130969841, 2130969842, 2130969843, 2130969844 };
    public final static int[] ATTRS_v = { 2130968656, 2130968666, 2130968667, 2130968669, 2130968670, 2130968671, 2130969180, 2130969181, 2130969416, 2130969481, 2130969816, 2130969817 };
    public final static int[] ATTRS_I = { 16843065, 2130969170, 2130969203, 2130969430, 2130969582, 2130969584, 2130969794, 2130969797, 2130969799 };
    /**
     * 2130969060 is at position 1 here and in ATTRS_C1, but at position 4 in ATTRS_G1.
     */
    public final static int[] ATTRS_J = { 2130968664, 2130969060, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969173, 2130969474, 2130969496, 2130969498, 2130969499 };
    public final static int[] ATTRS_K = { 16843072, 2130969219 };
    /**
     * Positions 13 to 19 hold the seven values of ATTRS_X1 in the same order, so ATTRS_X1[k]
     * equals ATTRS_L[k + 13] for k from 0 to 6. For example, 2130969496 is at 3 in ATTRS_X1 and at
     * 16 here.
     */
    public final static int[] ATTRS_L = { 16843039, 16843040, 16843840, 2130968664, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968684, 2130968685, 2130968686, 2130969159, 2130969373, 2130969374, 2130969375, 2130969496, 2130969498, 2130969499, 2130969502, 2130969576, 2130969579 };
    public final static int[] ATTRS_h0 = { 2130968619 };
    /**
     * 13 entries. The values 2130968941, 2130968942, 2130968944, 2130968945 and 2130968947 fill
     * positions 8 to 12. ATTRS_t4 holds the same values with 2130968943 and 2130968946 between
     * them, so 2130968944 is at 10 here and at 3 there.
     */
    public final static int[] ATTRS_i0 = { 16843071, 16843072, 2130968782, 2130968783, 2130968784, 2130968786, 2130968787, 2130968788, 2130968941, 2130968942, 2130968944, 2130968945, 2130968947 };
    /**
     * 2130969576 and 2130969579 sit at positions 37 and 38 here. They also make up the whole of
     * ATTRS_p3, at 0 and 1.
     */
    public final static int[] ATTRS_j0 = { 16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968809, 2130968810, 2130968814, 2130968815, 2130968817, 2130968818, 2130968819, 2130968821, 2130968822, 2130968823, 2130968824, 2130968825, 2130968826, 2130968827, 2130968832, 2130968833, 2130968834, 2130968836, 2130968851, 2130968852, 2130968853, 2130968854, 2130968855, 2130968856, 2130968857, 2130969074, 2130969171, 2130969184, 2130969188, 2130969556, 2130969576, 2130969579, 2130969586, 2130969727, 2130969742 };
    /**
     * 2130969573 and 2130969595 are at 4 and 6 here, and at 1 and 2 in ATTRS_I2.
     */
    public final static int[] ATTRS_Z0 = { 2130968808, 2130968828, 2130968829, 2130968830, 2130969573, 2130969594, 2130969595 };
    public final static int[] ATTRS_h1 = { 2130969204, 2130969206, 2130969207 };
    public final static int[] ATTRS_i1 = { 2130968847, 2130968850 };
    /**
     * 2130969404 is at position 1 here and is the only entry of ATTRS_Z3.
     */
    public final static int[] ATTRS_l1 = { 2130968848, 2130969404, 2130969574 };
    /**
     * 23 entries. 2130969767 is at 18 here and at 27 in ATTRS_a.
     */
    public final static int[] ATTRS_p1 = { 2130968862, 2130968863, 2130968864, 2130968948, 2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969099, 2130969155, 2130969419, 2130969564, 2130969566, 2130969627, 2130969767, 2130969769, 2130969770, 2130969777, 2130969781 };
    public final static int[] ATTRS_q1 = { 2130969260, 2130969261 };
    /**
     * 16843173 is the first entry here and in ATTRS_V1, and the third, at position 2, in ATTRS_Q3.
     */
    public final static int[] ATTRS_r1 = { 16843173, 16843551, 16844359, 2130968620, 2130969247 };
    public final static int[] ATTRS_s1 = { 16843015, 2130968714, 2130968721, 2130968722 };
    /**
     * ATTRS_w1 begins with the same 13 entries (positions 0 to 12), then inserts two values at 13
     * and 14. From there on, the shared entries sit two places later in ATTRS_w1. For example,
     * 16843551 is at 13 here and at 15 there. ATTRS_w1 also lacks 2130969280 and 2130969303, which
     * appear here, so the offset between the two changes again further along. Constants counted
     * for one array cannot be reused for the other.
     */
    public final static int[] ATTRS_t1 = { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968623, 2130968624, 2130968673, 2130968674, 2130968675, 2130968801, 2130968930, 2130968931, 2130969039, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969161, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969323, 2130969328, 2130969465, 2130969466, 2130969511, 2130969518, 2130969523, 2130969535, 2130969536, 2130969537, 2130969802, 2130969804, 2130969806, 2130969823 };
    /**
     * This shares long runs with ATTRS_t1 and ATTRS_w1 but starts differently: 16842965 to
     * 16842969 come right after the first entry. The shared values therefore land at other
     * positions than in either of those arrays.
     */
    public final static int[] ATTRS_u1 = { 16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968673, 2130968674, 2130968675, 2130968801, 2130968840, 2130968841, 2130968842, 2130968843, 2130968844, 2130968927, 2130968930, 2130968931, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969161, 2130969254, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969323, 2130969324, 2130969328 };
    public final static int[] ATTRS_v1 = { 2130968933, 2130969522 };
    /**
     * Apart from the differences set out on ATTRS_t1, this array has 2130968926 and 2130969023,
     * which ATTRS_t1 lacks. After 2130969523 its tail is 2130969537, 2130969804 and 2130969806,
     * while ATTRS_t1 there also carries 2130969535, 2130969536, 2130969802 and 2130969823.
     */
    public final static int[] ATTRS_w1 = { 16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968623, 2130968624, 2130968673, 2130968674, 2130968675, 2130968801, 2130968926, 2130968930, 2130968931, 2130969023, 2130969039, 2130969123, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969161, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969304, 2130969305, 2130969306, 2130969307, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969323, 2130969328, 2130969465, 2130969466, 2130969511, 2130969518, 2130969523, 2130969537, 2130969804, 2130969806 };
    public final static int[] ATTRS_x1 = { 2130969246, 2130969625 };
    public final static int[] ATTRS_y1 = { 16842931, 2130969257, 2130969258, 2130969259, 2130969308, 2130969321, 2130969322 };
    /**
     * The run 2130969004 to 2130969009 fills positions 1 to 6. 2130969010 is not here, so
     * 2130969011 follows at 7, and 2130969428 ends the array at 10.
     */
    public final static int[] ATTRS_z1 = { 2130968646, 2130969004, 2130969005, 2130969006, 2130969007, 2130969008, 2130969009, 2130969011, 2130969012, 2130969013, 2130969428 };
    public final static int[] ATTRS_A1 = { 2130968644, 2130968645, 2130968672, 2130968870, 2130969045, 2130969158, 2130969602, 2130969749 };
    public final static int[] ATTRS_B1 = { 2130969060 };
    public final static int[] ATTRS_C1 = { 2130968861, 2130969060, 2130969093, 2130969171, 2130969586, 2130969590 };
    /**
     * ATTRS_H1 holds only this array's first value, 2130968676. Position 0 reads the same value
     * from both arrays, while position 1 exists only here.
     */
    public final static int[] ATTRS_D1 = { 2130968676, 2130968677 };
    public final static int[] ATTRS_G1 = { 16842766, 2130968664, 2130968665, 2130968690, 2130969060, 2130969074, 2130969105, 2130969106, 2130969171, 2130969182, 2130969418, 2130969532, 2130969556, 2130969576, 2130969579, 2130969586, 2130969813 };
    public final static int[] ATTRS_H1 = { 2130968676 };
    public final static int[] ATTRS_J1 = { 2130969236, 2130969333 };
    /**
     * The values run from 2130969144 to 2130969150 with no gap, so here a value's position is the
     * value minus 2130969144. For example, 2130969147 is at 3.
     */
    public final static int[] ATTRS_M1 = { 2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150 };
    public final static int[] ATTRS_N1 = { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969142, 2130969151, 2130969152, 2130969153, 2130969811 };
    public final static int[] ATTRS_O1 = { 16843017, 16843264, 2130969156 };
    /**
     * ATTRS_T1 is this list without its middle entry. 16842961 is at position 2 here and at
     * position 1 there, so one constant cannot serve both.
     */
    public final static int[] ATTRS_S1 = { 16842755, 16842960, 16842961 };
    /**
     * Two entries only, so the valid positions are 0 and 1.
     */
    public final static int[] ATTRS_T1 = { 16842755, 16842961 };
    public final static int[] ATTRS_U1 = { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
    public final static int[] ATTRS_V1 = { 16843173, 16844052 };
    public final static int[] ATTRS_W1 = { 2130968622, 2130968687, 2130968708, 2130968949, 2130969001, 2130969197, 2130969198, 2130969199, 2130969200, 2130969494, 2130969558, 2130969559, 2130969560, 2130969825 };
    /**
     * This array has the same values as positions 13 to 19 of ATTRS_L, but it is a separate
     * object, so a write into one leaves the other unchanged.
     */
    public final static int[] ATTRS_X1 = { 2130969373, 2130969374, 2130969375, 2130969496, 2130969498, 2130969499, 2130969502 };
    /**
     * ATTRS_Z1 and ATTRS_b2 both drop 16843552 and 16843553 from this list. The values after them
     * sit two places earlier in those arrays.
     */
    public final static int[] ATTRS_Y1 = { 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969003, 2130969157, 2130969465, 2130969467, 2130969802, 2130969804, 2130969806 };
    /**
     * ATTRS_b2 has the same length, 21, and mostly the same values. The tail differs: this array
     * ends with 2130969832, while ATTRS_b2 starts its tail one value earlier with 2130969826.
     * Entries from position 16 on do not line up between the two.
     */
    public final static int[] ATTRS_Z1 = { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969003, 2130969157, 2130969465, 2130969467, 2130969804, 2130969806, 2130969827, 2130969828, 2130969829, 2130969831, 2130969832 };
    public final static int[] ATTRS_a2 = { 2130969003, 2130969039, 2130969157, 2130969244, 2130969467, 2130969511, 2130969513, 2130969514, 2130969515, 2130969516, 2130969596, 2130969804 };
    public final static int[] ATTRS_b2 = { 16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969003, 2130969157, 2130969465, 2130969467, 2130969804, 2130969806, 2130969826, 2130969827, 2130969828, 2130969829, 2130969831 };
    public final static int[] ATTRS_c2 = { 2130969157, 2130969467, 2130969468, 2130969469, 2130969483, 2130969485, 2130969486, 2130969808, 2130969809, 2130969810, 2130969820, 2130969821, 2130969822 };
    /**
     * This array is 76 entries long, so positions up to 75 are valid here. Many of its values also
     * appear in ATTRS_t1, ATTRS_u1 and ATTRS_w1, at other positions.
     */
    public final static int[] ATTRS_d2 = { 16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968673, 2130968674, 2130968675, 2130968801, 2130968930, 2130968931, 2130969161, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969323, 2130969328, 2130969417, 2130969421, 2130969429, 2130969433 };
    public final static int[] ATTRS_e2 = { 16842927, 16842948, 16843046, 16843047, 16843048, 2130969028, 2130969033, 2130969425, 2130969585 };
    public final static int[] ATTRS_f2 = { 16842931, 16842996, 16842997, 16843137 };
    public final static int[] ATTRS_g2 = { 2130969201, 2130969205 };
    public final static int[] ATTRS_h2 = { 16843436, 16843437 };
    /**
     * Four consecutive values, from 2130968657 to 2130968660, so a position here is the value
     * minus 2130968657.
     */
    public final static int[] ATTRS_i2 = { 2130968657, 2130968658, 2130968659, 2130968660 };
    public final static int[] ATTRS_j2 = { 2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381 };
    public final static int[] ATTRS_k2 = { 16843296, 2130969591, 2130969592 };
    public final static int[] ATTRS_o2 = { 16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968664, 2130968665, 2130968957, 2130969060, 2130969183, 2130969185, 2130969186, 2130969187, 2130969189, 2130969190, 2130969556, 2130969576, 2130969579, 2130969628, 2130969629 };
    public final static int[] ATTRS_I2 = { 2130968807, 2130969573, 2130969595 };
    public final static int[] ATTRS_M2 = { 16843277, 2130969014, 2130969015, 2130969016, 2130969017, 2130969480, 2130969542, 2130969845, 2130969846, 2130969847 };
    /**
     * Its first four entries, 16843191 to 16843194, are at positions 1 to 4 of ATTRS_o2. They sit
     * one place later there because ATTRS_o2 begins with 16842964.
     */
    public final static int[] ATTRS_V2 = { 16843191, 16843192, 16843193, 16843194, 2130969217, 2130969229, 2130969230, 2130969237, 2130969238, 2130969242 };
    public final static int[] ATTRS_g3 = { 16843237, 2130968785, 2130968809, 2130968811, 2130968812, 2130968813, 2130968814, 2130969556, 2130969576, 2130969579, 2130969622, 2130969628, 2130969629 };
    /**
     * ATTRS_m3 is this array without its middle entry. So 2130969814 is at 2 here, at 1 in
     * ATTRS_m3, and at 0 in ATTRS_g5.
     */
    public final static int[] ATTRS_h3 = { 2130968721, 2130968800, 2130969814 };
    public final static int[] ATTRS_l3 = { 2130969029, 2130969031, 2130969032, 2130969034, 2130969252 };
    public final static int[] ATTRS_m3 = { 2130968721, 2130969814 };
    public final static int[] ATTRS_p3 = { 2130969576, 2130969579 };
    public final static int[] ATTRS_s3 = { 16843958, 16844159, 2130969332 };
    /**
     * Same length and same last two entries as ATTRS_s3. Only position 0 differs: 16842804 here
     * against 16843958 there.
     */
    public final static int[] ATTRS_w3 = { 16842804, 16844159, 2130969332 };
    public final static int[] ATTRS_A3 = { 2130968849, 2130969245 };
    public final static int[] ATTRS_B3 = { 2130969351, 2130969353, 2130969474, 2130969637, 2130969768 };
    /**
     * Five of these six values appear in ATTRS_I3 at other positions: 16842766 at 1, 16842960 at
     * 2, 16843156 at 4, 16843230 at 5 and 16843231 at 6. The last value here, 16843232, is not in
     * ATTRS_I3.
     */
    public final static int[] ATTRS_H3 = { 16842766, 16842960, 16843156, 16843230, 16843231, 16843232 };
    public final static int[] ATTRS_I3 = { 16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968621, 2130968934, 2130969189, 2130969190, 2130969482, 2130969583, 2130969788 };
    public final static int[] ATTRS_J3 = { 16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969531, 2130969630 };
    public final static int[] ATTRS_K3 = { 2130969436, 2130969437, 2130969438, 2130969439, 2130969440, 2130969441 };
    public final static int[] ATTRS_L3 = { 2130968623, 2130968624, 2130969039, 2130969464, 2130969466, 2130969511, 2130969535, 2130969536, 2130969537, 2130969804 };
    public final static int[] ATTRS_M3 = { 2130969484, 2130969487 };
    public final static int[] ATTRS_N3 = { 2130968627, 2130969002, 2130969254, 2130969442, 2130969465, 2130969587 };
    public final static int[] ATTRS_O3 = { 2130969018, 2130969255 };
    public final static int[] ATTRS_P3 = { 2130969678, 2130969679, 2130969680 };
    public final static int[] ATTRS_Q3 = { 16843093, 16843097, 16843173, 2130969372, 2130969576 };
    public final static int[] ATTRS_R3 = { 2130968664, 2130969060, 2130969215, 2130969216, 2130969221, 2130969222, 2130969226, 2130969227, 2130969228, 2130969240, 2130969241, 2130969242, 2130969250, 2130969426 };
    public final static int[] ATTRS_S3 = { 2130969164, 2130969224, 2130969427, 2130969496, 2130969502 };
    /**
     * 35 entries, so positions 0 to 34 are valid. 2130969060 is at position 8 here.
     */
    public final static int[] ATTRS_T3 = { 16842931, 16842964, 16842973, 16843039, 2130968693, 2130969031, 2130969032, 2130969051, 2130969060, 2130969164, 2130969216, 2130969218, 2130969220, 2130969221, 2130969222, 2130969223, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969239, 2130969242, 2130969243, 2130969426, 2130969576, 2130969579, 2130969631, 2130969632, 2130969633, 2130969634, 2130969789 };
    public final static int[] ATTRS_U3 = { 2130968846, 2130969677 };
    public final static int[] ATTRS_V3 = { 2130968647, 2130969036, 2130969037, 2130969038, 2130969331, 2130969413, 2130969420, 2130969470, 2130969478, 2130969489, 2130969557, 2130969606, 2130969607, 2130969608, 2130969609, 2130969610, 2130969790, 2130969791, 2130969792 };
    public final static int[] ATTRS_W3 = { 16843126, 16843465, 2130969493 };
    public final static int[] ATTRS_X3 = { 2130969619 };
    public final static int[] ATTRS_Y3 = { 16842972, 16843551, 2130969296, 2130969465, 2130969823 };
    public final static int[] ATTRS_Z3 = { 2130969404 };
    public final static int[] ATTRS_b4 = { 2130969431, 2130969815 };
    public final static int[] ATTRS_c4 = { 2130969495, 2130969501 };
    public final static int[] ATTRS_d4 = { 16842948, 16842987, 16842993, 2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969256, 2130969555, 2130969601, 2130969612 };
    public final static int[] ATTRS_e4 = { 2130969211 };
    public final static int[] ATTRS_f4 = { 2130968683 };
    public final static int[] ATTRS_h4 = { 16842970, 16843039, 16843296, 16843364, 2130968851, 2130968925, 2130969019, 2130969160, 2130969191, 2130969253, 2130969538, 2130969539, 2130969567, 2130969568, 2130969635, 2130969644, 2130969824 };
    /**
     * Ten entries in two runs of five, 2130968952 to 2130968956 and 2130968958 to 2130968962. From
     * position 5 on, a position is one less than the value minus 2130968952, so 2130968958 is at
     * 5, not 6.
     */
    public final static int[] ATTRS_i4 = { 2130968952, 2130968953, 2130968954, 2130968955, 2130968956, 2130968958, 2130968959, 2130968960, 2130968961, 2130968962 };
    /**
     * Positions 0 to 6 run from 2130968941 to 2130968947 without a gap. 2130969576 follows at 7,
     * while in ATTRS_g3 it sits at 8.
     */
    public final static int[] ATTRS_t4 = { 2130968941, 2130968942, 2130968943, 2130968944, 2130968945, 2130968946, 2130968947, 2130969576, 2130969579, 2130969628, 2130969629 };
    public final static int[] ATTRS_u4 = { 16842766, 16842788, 16843078, 16843486, 16843487, 2130969162, 2130969163, 2130969248, 2130969249, 2130969750, 2130969751, 2130969752, 2130969753, 2130969754, 2130969758, 2130969759, 2130969760, 2130969764, 2130969794, 2130969795, 2130969796, 2130969798 };
    public final static int[] ATTRS_Q4 = { 2130969598, 2130969599, 2130969600 };
    public final static int[] ATTRS_R4 = { 16843039, 2130968612, 2130968625, 2130968661, 2130968664, 2130968665, 2130969060, 2130969414 };
    public final static int[] ATTRS_a5 = { 16842930, 16843126, 16843131, 16843362, 2130969526 };
    public final static int[] ATTRS_b5 = { 16842960, 2130968932 };
    /**
     * This is a separate array with the same contents as ATTRS_h. Keep the two in step by hand if
     * both are meant to describe the same set.
     */
    public final static int[] ATTRS_c5 = { 16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };
    public final static int[] ATTRS_d5 = { 16843161 };
    public final static int[] ATTRS_e5 = { 2130969020 };
    public final static int[] ATTRS_f5 = { 16843044, 16843045, 16843074, 2130969588, 2130969605, 2130969645, 2130969646, 2130969648, 2130969755, 2130969756, 2130969757, 2130969793, 2130969800, 2130969801 };
    public final static int[] ATTRS_g5 = { 2130969814 };
    public final static int[] ATTRS_h5 = { 16842754, 16842994, 16843087 };
    public final static int[] ATTRS_i5 = { 2130969649, 2130969650, 2130969651, 2130969652, 2130969653, 2130969654, 2130969655, 2130969656, 2130969657, 2130969658, 2130969659, 2130969660, 2130969661, 2130969662, 2130969663, 2130969664, 2130969665, 2130969666, 2130969667, 2130969668, 2130969669, 2130969670, 2130969672, 2130969674, 2130969675, 2130969676 };
    /**
     * 16842904 is at position 3 here, at 2 in ATTRS_j0, and at 1 in ATTRS_s7.
     */
    public final static int[] ATTRS_J5 = { 16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969143, 2130969152, 2130969682, 2130969737 };
    public final static int[] ATTRS_X5 = { 2130969732 };
    /**
     * This array is 67 entries long, the exact length that INDEX_m7 = 66 needs. Removing any entry
     * here makes a read at 66 throw.
     */
    public final static int[] ATTRS_Z5 = { 16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968697, 2130968698, 2130968699, 2130968700, 2130968701, 2130968702, 2130968703, 2130968704, 2130968705, 2130968706, 2130968707, 2130968963, 2130968964, 2130968965, 2130968966, 2130968967, 2130968968, 2130969066, 2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080, 2130969081, 2130969084, 2130969166, 2130969167, 2130969168, 2130969169, 2130969174, 2130969175, 2130969176, 2130969177, 2130969506, 2130969507, 2130969508, 2130969509, 2130969510, 2130969519, 2130969520, 2130969521, 2130969528, 2130969529, 2130969530, 2130969576, 2130969579, 2130969614, 2130969615, 2130969616, 2130969617, 2130969618, 2130969641, 2130969642, 2130969643 };
    public final static int[] ATTRS_n7 = { 16842804, 2130969072, 2130969073 };
    /**
     * This array repeats the run 2130968935 to 2130968940 found in ATTRS_a. Here that run sits at
     * positions 5 to 10, while in ATTRS_a it sits at 3 to 8.
     */
    public final static int[] ATTRS_r7 = { 16842927, 16843072, 2130968715, 2130968859, 2130968860, 2130968935, 2130968936, 2130968937, 2130968938, 2130968939, 2130968940, 2130969350, 2130969352, 2130969415, 2130969426, 2130969472, 2130969473, 2130969526, 2130969636, 2130969638, 2130969639, 2130969767, 2130969771, 2130969772, 2130969773, 2130969774, 2130969775, 2130969776, 2130969778, 2130969779 };
    public final static int[] ATTRS_s7 = { 16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968664 };
    /**
     * Entries 0 to 10 equal entries 1 to 11 of ATTRS_Y1, so ATTRS_B7[k] is ATTRS_Y1[k + 1] for
     * those k. The last entry does not follow this: 2130969802 is at 11 here but at 16 in
     * ATTRS_Y1.
     */
    public final static int[] ATTRS_B7 = { 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969802 };
    public final static int[] ATTRS_C7 = { 16842960, 2130968654, 2130968928, 2130968929, 2130969055, 2130969255, 2130969462, 2130969511, 2130969613, 2130969803, 2130969805 };
    public final static int[] ATTRS_D7 = { 2130968932, 2130969551, 2130969552, 2130969553, 2130969554 };
    public final static int[] ATTRS_E7 = { 16842752, 16842970, 2130969497, 2130969500, 2130969747 };
    public final static int[] ATTRS_F7 = { 16842964, 2130968664, 2130968665 };
    /**
     * A one-entry array: the only valid position is 0.
     */
    public final static int[] ATTRS_G7 = { 16842948 };
    /**
     * Three entries, so the valid positions are 0 to 2. 16842960 appears first here, as it does in
     * ATTRS_b5 and ATTRS_C7. It sits at position 1 in ATTRS_t1 and ATTRS_w1.
     */
    public final static int[] ATTRS_H7 = { 16842960, 16842994, 16842995 };

    /** Read by the custom views: the attributes of res/values/attrs.xml, at the positions each view reads. */
    public final static int[] AssetFont = R.styleable.AssetFont;
    /**
     * This field and the three after it are not constant variables. They are assigned while the
     * class initializes, after all the literal arrays above, in the order written. Each gets the
     * same array reference as the field on its right. Assigning an array copies no elements, so a
     * write through either name shows through the other.
     */
    public final static int[] idsGroup156 = R.styleable.ViewCapsule;
    public final static int[] idsGroup157 = R.styleable.ViewCircleButton;
    public final static int[] idsGroup158 = R.styleable.ViewHeightBoundedFrameLayout;
    /**
     * Unlike the idsGroup fields, this one keeps the name of the field it reads from. Both names
     * reach one shared array.
     */
    public final static int[] View2DFit = R.styleable.View2DFit;
}
