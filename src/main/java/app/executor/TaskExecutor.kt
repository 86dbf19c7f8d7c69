package app.executor

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** The background thread that permission checks run on. */
object TaskExecutor {
    val executor: Executor = Executors.newSingleThreadExecutor()
}
