package com.event.dialog.confirm

/**
 * EventBus event: the countdown has ended or was stopped, so TimerService drops its foreground
 * state.
 */
class TimerStoppedEvent
