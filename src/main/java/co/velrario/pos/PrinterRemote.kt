package co.velrario.pos

import kotlin.random.Random

/**
 * Bu cihazın kalıcı yazıcı-host kimliğinin saklandığı anahtar.
 */
const val PRINT_HOST_ID_KEY = "print_host_id"

internal fun loadPrintHostDevice(store: KeyValueStore): PrintHostDevice? {
    // A blank token or id counts as no saved device, so both are required.
    val token = store.get("print_host_device_token")?.ifBlank { null } ?: return null
    val id = store.get("print_host_device_id")?.ifBlank { null } ?: return null
    return PrintHostDevice(token = token, id = id, name = store.get("print_host_device_name"))
}

internal fun savePrintHostDevice(store: KeyValueStore, device: PrintHostDevice?) {
    // A null device writes null to all three keys.
    store.put("print_host_device_token", device?.token)
    store.put("print_host_device_id", device?.id)
    store.put("print_host_device_name", device?.name)
}

/**
 * Bu cihazın stabil kimliği. İlk çağrıda üretilir, sonra hep aynı döner;
 * saklanan değer 8 karakterden kısaysa yenisi üretilir.
 */
fun printHostId(store: KeyValueStore): String {
    store.get(PRINT_HOST_ID_KEY)?.takeIf { it.length >= 8 }?.let { return it }
    val created = newPrintHostId()
    store.put(PRINT_HOST_ID_KEY, created)
    return created
}

private fun newPrintHostId(random: Random = Random.Default): String {
    val alphabet = "abcdefghijklmnopqrstuvwxyz0123456789"
    val suffix = (1..20).map { alphabet[random.nextInt(alphabet.length)] }.joinToString("")
    return "pos-$suffix"
}

/**
 * Yazıcı adresini "host" ve varsa "port" olarak ayırır; port yoksa
 * varsayılan ham ESC/POS portu 9100 atanır.
 */
fun splitPrinterAddress(address: String): Pair<String, Int> {
    val trimmed = address.trim()
    val colon = trimmed.substringAfterLast(':', missingDelimiterValue = "")
    val port = colon.toIntOrNull()
    return if (port != null) {
        trimmed.substringBeforeLast(':') to port
    } else {
        trimmed to 9100
    }
}

/**
 * Adres geçerli bir port ile özel bir IPv4 LAN adresi (10/8, 172.16/12, 192.168/16) ise true döner.
 */
fun isPrivateLanAddress(address: String): Boolean {
    val (host, port) = splitPrinterAddress(address)
    if (port !in 1..65535) return false
    // The return inside map exits the whole function, so any non-numeric octet yields false.
    val parts = host.split('.').map { it.toIntOrNull() ?: return false }
    if (parts.size != 4 || parts.any { it !in 0..255 }) return false
    val (a, b) = parts
    return a == 10 ||
        (a == 172 && b in 16..31) ||
        (a == 192 && b == 168)
}

fun isUnreachablePrintError(e: Throwable): Boolean {
    // take(4) limits the walk to the exception and three causes, which also bounds a cyclic cause
    // chain.
    val text = generateSequence(e) { it.cause }
        .take(4)
        .joinToString(" ") { "${it::class.simpleName} ${it.message}" }
    return Regex(
        "failed to connect|EHOSTUNREACH|ENETUNREACH|ECONNREFUSED|ETIMEDOUT|" +
            "No route to host|timed out|Connection refused|" +
            "ConnectException|NoRouteToHost|SocketTimeout",
        RegexOption.IGNORE_CASE,
    ).containsMatchIn(text)
}

/**
 * Eski adresin /24 alt ağında, eski ve bilinen adreslerden farklı tek bir yeni adres bulunduysa
 * onu döndürür; port 9100 değilse adrese eklenir.
 */
fun movedPrinterAddress(
    old: String,
    found: List<String>,
    known: List<String?>,
): String? {
    val (oldHost, port) = splitPrinterAddress(old)
    val subnet = oldHost.substringBeforeLast('.')
    val knownHosts = known
        .filterNotNull()
        .map { splitPrinterAddress(it).first }
        .toSet()
    val candidates = found
        .map { splitPrinterAddress(it).first }
        .distinct()
        .filter { it.substringBeforeLast('.') == subnet }
        .filter { it !in knownHosts && it != oldHost }
    // Birden fazla yazıcı/tablet aday olursa belirsizlik var — sessizce yanlış cihaza yönlendirme,
    // elle yeniden seçim iste.
    val newHost = candidates.singleOrNull() ?: return null
    // Port 9100 is left out so the result matches the port-less form, which splitPrinterAddress
    // reads back as 9100.
    return if (port == 9100) newHost else "$newHost:$port"
}

/** This device's IPv4 address on the local network, or null when it has none. */
fun localIpv4(): String? = runCatching {
    java.net.NetworkInterface.getNetworkInterfaces().toList()
        .filter { it.isUp && !it.isLoopback }
        .flatMap { it.inetAddresses.toList() }
        .firstOrNull { it is java.net.Inet4Address && it.isSiteLocalAddress }?.hostAddress
}.getOrNull()
