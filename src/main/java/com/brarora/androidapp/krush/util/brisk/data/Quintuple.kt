package com.brarora.androidapp.krush.util.brisk.data

/**
 * Five values together, like Pair and Triple; destructures into all five.
 */
data class Quintuple<out A, out B, out C, out D, out E>(
    val first: A,
    val second: B,
    val third: C,
    val fourth: D,
    val fifth: E
)
