@file:JvmName("StatisticsPrepaidCardHstFragmentKt")

package com.fenlavia.matmapp.fragments.statistics

// Argument keys for the fragment's initialization parameters
internal const val ARG_PARAM1 = "param1"
internal const val ARG_PARAM2 = "param2"
