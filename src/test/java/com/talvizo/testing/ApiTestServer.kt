package com.talvizo.testing

import com.talvizo.data.remote.ApiConfig
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.rules.ExternalResource
import java.net.InetAddress

/**
 * The back end for a test: a MockWebServer on 127.0.0.1:18080 that ApiConfig points at. The port is
 * fixed because the app builds its Retrofit clients once per JVM.
 */
class ApiTestServer : ExternalResource() {
    val server = MockWebServer()

    override fun before() {
        server.start(InetAddress.getByName("127.0.0.1"), PORT)
        ApiConfig.baseUrl = "http://127.0.0.1:$PORT/"
    }

    // The port is released first; the app's kept-alive connections can outlast the 5 s that shutdown
    // then waits for, which is no failure of the test.
    override fun after() {
        try {
            server.shutdown()
        } catch (_: java.io.IOException) {
        }
    }

    /** Answers every request with [answer]; unmatched paths can return [json] with a 404. */
    fun dispatch(answer: (RecordedRequest) -> MockResponse) {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
        }
    }

    companion object {
        const val PORT = 18080

        fun json(body: String, code: Int = 200): MockResponse =
            MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body)
    }
}
