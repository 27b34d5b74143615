/*
 * Holds one alarm's settings as mutable fields, with AlarmConfig as another name for the same
 * type. Alarms sort by time of day through compareTo, and the no-argument constructor fills in
 * defaults for a new alarm.
 */
package app.model

import android.media.RingtoneManager

typealias AlarmConfig = Alarm

/**
 * Being a data class, equals and hashCode cover all twenty properties. Two alarms with the same
 * timeInMinutes compare as 0 but are unequal unless every field matches.
 */
@Suppress("unused")
/**
 * A data class representing an alarm.
 */

data class Alarm(
    var id: Int,
    var timeInMinutes: Int,
    var days: Int,
    var isEnabled: Boolean,
    var soundTitle: String,
    var soundUri: String,
    var label: String,
    var volume: Int,
    var delayTimeInMinutes: Int,
    var isVibrate:Boolean = true, //是否震动
    var type: Int = 1,

    var delayTimeMinutes: Int = 0,
    var delayTimeHour: Int = 0,
    var delayTimeDay: Int = 0,
    var delayTimeMonth: Int = 0,

    var beginDateYear: Int = 0,
    var beginDateMonth: Int = 0,
    var beginDateDay: Int = 0,
    var beginDateHour: Int = 0,
    var beginDateMinute: Int = 0
) : Comparable<Alarm> {
    // A new alarm with the app's default sound, full volume and a 10-minute snooze.
    constructor() : this(0, 0, 0, false, "默认铃声", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM).toString(), "", 100, 10)

    // By time of day, for the list's sort().
    override fun compareTo(other: Alarm): Int = timeInMinutes.compareTo(other.timeInMinutes)

    /**
     * Replaces the generated toString, listing every property under a fixed prefix instead of the
     * class name.
     */
    override fun toString(): String {
        return "SSPPJDDEKVZ(id=$id, timeInMinutes=$timeInMinutes, days=$days" +
                ", isEnabled=$isEnabled, soundTitle='$soundTitle', soundUri='$soundUri', label='" +
                "$label', volume=$volume, delayTimeInMinutes=$delayTimeInMinutes" +
                ", isVibrate=$isVibrate, type=$type, delayTimeMinutes=$delayTimeMinutes" +
                ", delayTimeHour=$delayTimeHour, delayTimeDay=$delayTimeDay, delayTimeMonth=" +
                "$delayTimeMonth, beginDateYear=$beginDateYear, beginDateMonth=$beginDateMonth, beginDateDay=" +
                "$beginDateDay, beginDateHour=$beginDateHour, beginDateMinute=$beginDateMinute)"
    }
}
