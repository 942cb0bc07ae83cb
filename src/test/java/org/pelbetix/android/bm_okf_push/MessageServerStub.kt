package org.pelbetix.android.bm_okf_push

import org.junit.rules.ExternalResource
import java.io.File
import java.net.Socket

/**
 * Runs the message server stand-in (stubs/message_server.py) on port 443 for a test, serving
 * [messages] (the stand-in's file format; dates may be relative, such as "-2h"). The test JVM
 * resolves api.example and api-test.example to 127.0.0.1 and trusts its certificate (pom.xml).
 * [log] holds what the stand-in printed: a line a request, with its Host and body.
 */
class MessageServerStub(private val messages: String) : ExternalResource() {
    private val file = File.createTempFile("messages", ".json")
    private val logFile = File.createTempFile("message_server", ".log")
    private lateinit var process: Process

    /** Replaces the served messages; the stand-in reads the file on every request. */
    fun serve(messages: String) = file.writeText(messages)

    fun log(): String = logFile.readText()

    override fun before() {
        serve(messages)
        process = ProcessBuilder(
            "python3", "stubs/message_server.py", "--messages", file.path,
            "--cert", "target/stub/stub-cert.pem", "--key", "target/stub/stub-key.pem"
        ).redirectErrorStream(true).redirectOutput(logFile).start()
        repeat(100) {
            try {
                Socket("127.0.0.1", 443).close()
                return
            } catch (e: Exception) {
                Thread.sleep(100)
            }
        }
        error("the message server stand-in did not start")
    }

    override fun after() {
        process.destroy()
        process.waitFor()
        print(log())
        file.delete()
        logFile.delete()
    }
}
