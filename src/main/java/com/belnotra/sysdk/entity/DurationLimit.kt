/*
 * Holds weekday and holiday play durations plus game start and end times, all as strings.
 */
package com.belnotra.sysdk.entity

data class DurationLimit(
    //周一到周五游玩时长
    val weekdays_duration: String,
    //周末及节假游玩时长
    val holiday_duration: String,
    //游戏可开始的时间
    val game_start: String,
    //游戏禁止游玩的时间
    val game_end: String
)
