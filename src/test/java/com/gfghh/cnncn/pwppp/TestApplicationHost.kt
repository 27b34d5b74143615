/*
 * Stops any running Koin context before each test's Application starts, so every test can start
 * Koin again.
 */
package com.gfghh.cnncn.pwppp

import org.koin.core.context.stopKoin

/**
 * Robolectric uses this in place of ApplicationHost. It makes a new Application for each test in
 * one process, and a second start of Koin throws, so the last test's Koin is stopped first.
 */
class TestApplicationHost : ApplicationHost() {
    override fun onCreate() {
        stopKoin()
        super.onCreate()
    }
}
