// Stand-in for the card-payment provider's backend (the /sdk/... API the SDK com.brirovio.accept
// calls), which cannot be had here: a small Ktor server (CIO engine) run in-process on 127.0.0.1.
// It signs devices in with unsigned JWTs, hands out activation codes and payment locations, and
// keeps the payments it creates in memory (created PENDING, SUCCESS once the plugin approves).
// Integer codes are the SDK's own wire enums, so the two sides cannot drift.
package com.brirovio.accept.stub

import com.brirovio.accept.internal.ActionDto
import com.brirovio.accept.internal.Currency
import com.brirovio.accept.internal.PaymentMethod
import com.brirovio.accept.internal.PaymentProcessor
import com.brirovio.accept.internal.PaymentStatus
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.header
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class AcceptBackendStub private constructor(val merchantId: String) {
    /** One request as it arrived: method, path with query, Authorization header, body. */
    data class Request(val method: String, val path: String, val authorization: String?, val body: String)

    private class Payment(val id: UUID, val token: String, val amount: String, val currency: Currency, var status: PaymentStatus)

    private val payments = ConcurrentHashMap<String, Payment>()
    val requests = CopyOnWriteArrayList<Request>()
    /** The minimum amount per currency that GET /sdk/config reports. */
    var minimumAmount = 100L
    /** False: the merchant has used up its terminal ids, so no activation code is handed out. */
    var terminalIdsLeft = true
    /** Session tokens handed out by sign-in and still alive; a payment is created only under one of them. */
    private val sessions = ConcurrentHashMap.newKeySet<String>()
    private lateinit var server: EmbeddedServer<*, *>
    lateinit var baseUrl: String
        private set

    /** A merchant token as the POS backend would hand it out (the SDK reads, never verifies, it). */
    fun merchantToken(): String = jwt(buildJsonObject { put("merchantId", merchantId) })

    /** Every session token issued so far expires: a payment under it is refused (401) until the next sign-in. */
    fun expireSessions() = sessions.clear()

    /** The plugin approved [paymentToken]: the payment is now SUCCESS. */
    fun approve(paymentToken: String) { payments.getValue(paymentToken).status = PaymentStatus.SUCCESS }

    fun stop() = server.stop(100, 1_000)

    private fun start(): AcceptBackendStub {
        server = embeddedServer(CIO, host = "127.0.0.1", port = 0) {
            routing {
                get("/sdk/config") {
                    call.answer(buildJsonObject {
                        put("minimumAmounts", buildJsonArray {
                            Currency.all.forEach { c ->
                                add(buildJsonObject {
                                    put("paymentProcessor", PaymentProcessor.SwitchioShift4.value)
                                    put("currency", c.code)
                                    put("amount", minimumAmount)
                                })
                            }
                        })
                    })
                }
                post("/sdk/auth/init") {
                    val body = call.received()
                    val deviceId = body.getValue("deviceId").jsonPrimitive.content
                    val token = jwt(buildJsonObject { put("merchantId", merchantId); put("deviceId", deviceId); put("jti", UUID.randomUUID().toString()) })
                    sessions += token
                    call.answer(buildJsonObject {
                        put("token", token)
                        put("deviceId", deviceId)
                    })
                }
                get("/sdk/onboarding/status") {
                    call.answer(buildJsonObject {
                        put("onboarded", true)
                        put("paymentMethods", buildJsonArray {
                            add(buildJsonObject {
                                put("method", PaymentMethod.Card.code)
                                put("processor", PaymentProcessor.SwitchioShift4.value)
                                put("onboarded", true); put("allowed", true); put("ready", true); put("submitted", true)
                                put("status", ActionDto.ACTIVE.value)
                            })
                        })
                    })
                }
                post("/sdk/auth/handover/generate") { call.received(); call.answer(buildJsonObject { put("code", "handover-" + UUID.randomUUID()) }) }
                post("/sdk/auth/switchio-activation-code") {
                    call.received()
                    if (!terminalIdsLeft) {
                        return@post call.respondText("""{"message":"no terminal ids left","errorCode":"API-0004"}""", ContentType.Application.Json, HttpStatusCode.BadRequest)
                    }
                    call.answer(buildJsonObject { put("activationCode", "activation-$merchantId") })
                }
                get("/sdk/location") {
                    call.received()
                    call.answer(buildJsonObject { put("locationId", UUID.nameUUIDFromBytes(call.request.local.uri.toByteArray()).toString()) })
                }
                post("/sdk/payment/create") {
                    val body = call.received()
                    if (call.request.header("Authorization")?.removePrefix("Bearer ") !in sessions) {
                        return@post call.respondText("""{"message":"session expired","errorCode":"API-0401"}""", ContentType.Application.Json, HttpStatusCode.Unauthorized)
                    }
                    val currency = Currency.entries.first { it.code == body.getValue("requestedCurrencyId").jsonPrimitive.int }
                    val token = body["paymentToken"]?.jsonPrimitive?.content ?: ("pt_" + UUID.randomUUID())
                    val p = payments.getOrPut(token) {
                        Payment(UUID.randomUUID(), token, body.getValue("settlementAmount").jsonPrimitive.content, currency, PaymentStatus.PENDING)
                    }
                    call.answer(buildJsonObject {
                        fields(p)
                        put("locationToken", body.getValue("locationId").jsonPrimitive.content)
                    })
                }
                get("/sdk/payment/status") {
                    call.received()
                    val p = payments[call.request.queryParameters["paymentToken"]]
                        ?: return@get call.respondText("""{"message":"payment not found","errorCode":"API-0404"}""", ContentType.Application.Json, HttpStatusCode.NotFound)
                    call.answer(buildJsonObject {
                        fields(p)
                        put("merchantDetails", buildJsonObject {
                            put("addressLine1", "1 Main St"); put("addressLine2", null as String?); put("city", "Praha")
                            put("countryId", -1); put("legalName", "Stand-in merchant")
                        })
                        put("refunds", buildJsonArray {})
                    })
                }
            }
        }.start(wait = false)
        baseUrl = "http://127.0.0.1:" + runBlocking { server.engine.resolvedConnectors().first().port }
        return this
    }

    private fun kotlinx.serialization.json.JsonObjectBuilder.fields(p: Payment) {
        put("paymentId", p.id.toString()); put("paymentToken", p.token); put("statusId", p.status.code)
        put("terminalId", UUID.nameUUIDFromBytes(merchantId.toByteArray()).toString()); put("paymentMethodId", PaymentMethod.Card.code)
        put("requestedAmount", p.amount); put("requestedCurrencyId", p.currency.code)
        put("settlementAmount", p.amount); put("settlementCurrencyId", p.currency.code); put("fxRate", 1.0)
        put("createdAt", Instant.now().toString()); put("receiptUrl", "$baseUrl/receipts/${p.token}")
    }

    private suspend fun ApplicationCall.received(): JsonObject {
        val text = receiveText()
        requests += Request(request.local.method.value, request.local.uri, request.header("Authorization"), text)
        return if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text).jsonObject
    }

    private suspend fun ApplicationCall.answer(body: JsonObject) = respondText(body.toString(), ContentType.Application.Json)

    private fun jwt(claims: JsonObject): String {
        val enc = Base64.getUrlEncoder().withoutPadding()
        return enc.encodeToString("""{"alg":"none"}""".toByteArray()) + "." + enc.encodeToString(claims.toString().toByteArray()) + "."
    }

    companion object {
        /** Starts a fresh stand-in on 127.0.0.1 on a free port. */
        fun start(merchantId: String = UUID.randomUUID().toString()) = AcceptBackendStub(merchantId).start()
    }
}
