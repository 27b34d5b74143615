/*
 * Builds a Gson in which one adapter handles every SpeedState subclass, wherever it sits in the
 * object being converted. serialize writes the subclass's simple name and its one number.
 * deserialize maps that name back to a new instance with the number. An absent value reads as 0,
 * and an absent or unknown type reads as Idle.
 */
package app.alarm.ui.main.countdown.json

import app.speedtest.state.SpeedState
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Gson that writes the sealed SpeedState (inside StateHolder) as {"type": name, "value": n} and
 * reads it back as the same state.
 */
object StateGson {
    /**
     * A new Gson is built on each call; registerTypeHierarchyAdapter, unlike registerTypeAdapter,
     * also matches subclasses, which lets Start, Running and the rest reach StateAdapter.
     */
    fun gson(): Gson = GsonBuilder().registerTypeHierarchyAdapter(SpeedState::class.java, StateAdapter()).create()

    private class StateAdapter : JsonSerializer<SpeedState>, JsonDeserializer<SpeedState> {
        override fun serialize(src: SpeedState, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
            val json = JsonObject()
            json.addProperty("type", src.javaClass.simpleName)
            // States without a number, such as Stopped, Reset and Idle, get only "type".
            when (src) {
                is SpeedState.Start -> json.addProperty("value", src.duration)
                is SpeedState.Running -> json.addProperty("value", src.tick)
                is SpeedState.Pause -> json.addProperty("value", src.duration)
                is SpeedState.Paused -> json.addProperty("value", src.tick)
                is SpeedState.Finish -> json.addProperty("value", src.duration)
                else -> {}
            }
            return json
        }

        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): SpeedState {
            val obj = json.asJsonObject
            // For example {"type":"Running","value":42} reads back as Running(42).
            val value = obj.get("value")?.asInt ?: 0
            return when (obj.get("type")?.asString) {
                "Start" -> SpeedState.Start(value)
                "Running" -> SpeedState.Running(value)
                "Pause" -> SpeedState.Pause(value)
                "Paused" -> SpeedState.Paused(value)
                "Finish" -> SpeedState.Finish(value)
                "Stopped" -> SpeedState.Stopped
                "Reset" -> SpeedState.Reset
                else -> SpeedState.Idle
            }
        }
    }
}
