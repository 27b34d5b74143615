/*
 * Keeps one shared MediaPlayer to list the device's ringtones and play them back. loadRingtones
 * reads RingtoneManager's cursor into a numbered list and passes it to a callback. play resets the
 * player, sets the source and starts asynchronous preparation, and the prepared listener then
 * starts playback. The preparing flag is set by play and cleared by that listener, so pause can
 * leave an unprepared player alone.
 */
package app.alarm.timer

import android.app.Activity
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.widget.Toast

import com.gfghh.cnncn.pwppp.ApplicationHost as App

import java.io.IOException
import java.util.ArrayList

import app.model.LinkItem

object RingtonePlayer {
    /**
     * One instance is reused by every play() call, and reset() there clears the previous source
     * before the new one is set.
     */
    private var player = MediaPlayer()

    // Set while prepareAsync() is running, cleared once playback starts
    private var preparing = false

    /**
     * Runs when asynchronous preparation finishes, so start() is only reached on a prepared
     * player.
     */
    private val onPreparedListener = MediaPlayer.OnPreparedListener {
        preparing = false
        player.start()
    }

    fun loadRingtones(activity: Activity, callback: (ArrayList<LinkItem>) -> Unit) {
        val ringtones = ArrayList<LinkItem>()
        val rm = RingtoneManager(activity)

        try {
            val cursor = rm.cursor
            // Numbering starts at 1, so the first ringtone row gets 1, the second 2, and so on.
            var i = 1
            while (cursor.moveToNext()) {
                val title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX)
                var uri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX)
                val id = cursor.getString(RingtoneManager.ID_COLUMN_INDEX)
                // Appends the row id as a last path segment unless the id text already occurs
                // anywhere in the URI string.
                if (!uri.contains(id))
                    uri = "$uri/$id"
                ringtones.add(LinkItem(i++, title, uri))
            }
            callback(ringtones)
        } catch (e:Exception){
            // A SecurityException only shows a toast and never calls the callback, while any other
            // failure delivers an empty list.
            if (e is SecurityException){
                Toast.makeText(activity,"需要获取内存权限!",Toast.LENGTH_SHORT).show()
            } else {
                callback(ArrayList<LinkItem>())
            }
        }
    }

    fun play(url: String?, listener:MediaPlayer.OnCompletionListener?=null) {
        try {
            player.reset()
            if (url!!.startsWith("content://")) {
                player.setDataSource(App.context(), Uri.parse(url))
            } else {
                player.setDataSource(url)
            }
            player.prepareAsync()
            preparing = true
            player.setOnPreparedListener(onPreparedListener)
            player.setOnCompletionListener(listener)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Acts only on a player that is prepared and currently playing, and otherwise returns without
     * touching it.
     */
    fun pause() {
        if (isPreparing)
            return
        if (!isPlaying)
            return
        player.pause()
    }

    val isPreparing:Boolean
        get() = preparing

    fun stop() {
        player.stop()
    }


    val isPlaying:Boolean
        get() = player.isPlaying

    /**
     * Maps a percent to MediaPlayer's 0.0–1.0 gain on both channels, e.g. 100 gives 1.0 and 50
     * gives 0.5.
     */
    fun setVolume(volume: Int) {
        val v = volume / 100f
        player.setVolume(v, v)
    }
}
