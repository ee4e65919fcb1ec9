package app.random

import app.platform.PlatformRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

final class ThreadLocalRandomProvider : PlatformRandom() {
    /**
     * The getter returns the calling thread's generator, so no instance is shared across threads.
     */
    override val random: Random
        get() = ThreadLocalRandom.current()
}
