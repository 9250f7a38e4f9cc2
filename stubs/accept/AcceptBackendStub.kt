// Stand-in for the card-payment provider's backend (the /sdk/... API the SDK com.brirovio.accept
// calls), which cannot be had here: a small Ktor server (CIO engine) run in-process on 127.0.0.1.
// It signs devices in with unsigned JWTs, hands out activation codes and payment locations, and
// keeps the payments it creates in memory (created PENDING, SUCCESS once the plugin approves,
// FAILED once it declines; cancel and refund change them). The merchant's profile, currencies and
// onboarding state, and the plugin's latest release, come from its seed below.
// Integer codes are the SDK's own wire enums, so the two sides cannot drift.
package com.brirovio.accept.stub

import com.brirovio.accept.internal.ActionDto
import com.brirovio.accept.internal.ApiStatus
import com.brirovio.accept.internal.Country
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
import java.security.MessageDigest
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class AcceptBackendStub private constructor(val merchantId: String) {
    /** One request as it arrived: method, path with query, Authorization header, body, the caller's package (X-Accept-Package). */
    data class Request(val method: String, val path: String, val authorization: String?, val body: String, val callerPackage: String? = null)

    private class Payment(val id: UUID, val token: String, val amount: String, val currency: Currency, var status: PaymentStatus) {
        val refunds = mutableListOf<JsonObject>()
    }

    /** The merchant as the provider keeps it: its profile, the currencies it may take and where its onboarding stands. */
    class Merchant(
        val id: String, val legalName: String, val email: String, val businessType: ApiStatus, val registrationNumber: String,
        val mcc: String, val addressLine1: String, val city: String, val postalCode: String,
        var currencies: List<Currency>, var onboarding: ActionDto,
    )

    /** A plugin release as the provider publishes it; the digest is that of its artifact. */
    class Release(val versionCode: Int, val versionName: String, val releasedAt: String) {
        val sha256: String = MessageDigest.getInstance("SHA-256").digest("plugin-$versionCode.apk".toByteArray()).joinToString("") { "%02x".format(it) }
    }

    /** Seed: the signed-up merchant, onboarded for card payments in CZK and EUR. */
    val merchant = Merchant(
        merchantId, "Kavárna Lípa s.r.o.", "pokladna@lipa.example", ApiStatus.COMPANY, "27182818", "5814",
        "Náměstí Míru 12", "Praha", "120 00", listOf(Currency.CZK, Currency.EUR), ActionDto.ACTIVE,
    )
    /** Seed: the plugin's latest published release (the installed stand-in is version 1). */
    var latestPlugin = Release(2, "1.1.0", "2026-11-02T09:00:00Z")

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

    /** The plugin declined [paymentToken]: the payment is now FAILED. */
    fun decline(paymentToken: String) { payments.getValue(paymentToken).status = PaymentStatus.FAILED }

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
                    val ready = merchant.onboarding == ActionDto.ACTIVE
                    call.answer(buildJsonObject {
                        put("onboarded", ready)
                        put("paymentMethods", buildJsonArray {
                            add(buildJsonObject {
                                put("method", PaymentMethod.Card.code)
                                put("processor", PaymentProcessor.SwitchioShift4.value)
                                put("onboarded", ready); put("allowed", true); put("ready", ready); put("submitted", true)
                                put("status", merchant.onboarding.value)
                            })
                        })
                    })
                }
                get("/sdk/onboarding/profile") {
                    call.received()
                    call.answer(buildJsonObject {
                        put("data", buildJsonObject {
                            put("merchantId", merchant.id); put("email", merchant.email); put("businessTypeId", merchant.businessType.value)
                            put("legalName", merchant.legalName); put("registrationNumber", merchant.registrationNumber); put("mcc", merchant.mcc)
                            put("addressLine1", merchant.addressLine1); put("city", merchant.city); put("postalCode", merchant.postalCode)
                            put("countryId", Country.unknown_default_open_api.value)
                        })
                    })
                }
                get("/sdk/merchant/config") {
                    call.received()
                    call.answer(buildJsonObject {
                        put("preferredPaymentProcessor", PaymentProcessor.SwitchioShift4.value)
                        put("currency", merchant.currencies.first().code)
                        put("availableCurrencies", buildJsonArray { merchant.currencies.forEach { add(it.code) } })
                        put("isTippingAllowed", false)
                    })
                }
                get("/plugin/latest") {
                    call.received()
                    call.answer(buildJsonObject {
                        put("versionCode", latestPlugin.versionCode); put("versionName", latestPlugin.versionName)
                        put("sha256", latestPlugin.sha256); put("releasedAt", latestPlugin.releasedAt)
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
                    val p = payments[call.request.queryParameters["paymentToken"]] ?: return@get call.notFound()
                    call.answer(buildJsonObject {
                        fields(p)
                        put("merchantDetails", buildJsonObject {
                            put("addressLine1", merchant.addressLine1); put("addressLine2", null as String?); put("city", merchant.city)
                            put("countryId", Country.unknown_default_open_api.value); put("legalName", merchant.legalName)
                        })
                        put("refunds", JsonArray(p.refunds))
                    })
                }
                // A payment not yet settled may be cancelled; one that is refunded, failed or cancelled may not.
                post("/sdk/payment/cancel") {
                    val p = payments[call.received()["paymentToken"]?.jsonPrimitive?.content] ?: return@post call.notFound()
                    if (p.status != PaymentStatus.PENDING && p.status != PaymentStatus.SUCCESS) return@post call.conflict(p)
                    p.status = PaymentStatus.CANCELLED
                    call.answer(buildJsonObject { put("paymentId", p.id.toString()); put("statusId", p.status.code) })
                }
                // Only a successful payment may be refunded, in full.
                post("/sdk/payment/refund") {
                    val body = call.received()
                    val p = payments[body["sourcePaymentToken"]?.jsonPrimitive?.content] ?: return@post call.notFound()
                    if (p.status != PaymentStatus.SUCCESS) return@post call.conflict(p)
                    p.status = PaymentStatus.REFUNDED
                    val refund = buildJsonObject {
                        put("refundId", UUID.randomUUID().toString()); put("refundToken", "rf_" + UUID.randomUUID()); put("statusId", p.status.code)
                        put("requestedAmount", p.amount); put("requestedCurrencyId", p.currency.code)
                        put("settlementAmount", p.amount); put("settlementCurrencyId", p.currency.code)
                        put("refundReasonId", body.getValue("refundReasonId").jsonPrimitive.int)
                        put("createdAt", Instant.now().toString())
                    }
                    p.refunds += refund
                    call.answer(JsonObject(refund + mapOf("paymentMethodId" to JsonPrimitive(PaymentMethod.Card.code), "fxRate" to JsonPrimitive(1.0))))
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
        requests += Request(request.local.method.value, request.local.uri, request.header("Authorization"), text, request.header("X-Accept-Package"))
        return if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text).jsonObject
    }

    private suspend fun ApplicationCall.answer(body: JsonObject) = respondText(body.toString(), ContentType.Application.Json)

    private suspend fun ApplicationCall.notFound() =
        respondText("""{"message":"payment not found","errorCode":"API-0404"}""", ContentType.Application.Json, HttpStatusCode.NotFound)

    private suspend fun ApplicationCall.conflict(p: Payment) =
        respondText("""{"message":"payment is ${p.status}","errorCode":"API-0409"}""", ContentType.Application.Json, HttpStatusCode.Conflict)

    private fun jwt(claims: JsonObject): String {
        val enc = Base64.getUrlEncoder().withoutPadding()
        return enc.encodeToString("""{"alg":"none"}""".toByteArray()) + "." + enc.encodeToString(claims.toString().toByteArray()) + "."
    }

    companion object {
        /** Starts a fresh stand-in on 127.0.0.1 on a free port. */
        fun start(merchantId: String = UUID.randomUUID().toString()) = AcceptBackendStub(merchantId).start()
    }
}
