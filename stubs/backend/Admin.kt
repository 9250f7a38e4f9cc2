// Stand-in for the POS backend's back office and the shop's online channel, which cannot be had here: what they
// change in the shared state for the till to see. A newer app release published on the update feed, online
// ordering paused or resumed, and an order placed online that waits for the till to accept it. A manager's token
// is needed, as in the back office.
package co.velrario.pos.stub

import co.velrario.pos.LatestApp
import co.velrario.pos.data.CreateOrderInput
import co.velrario.pos.data.OnlineOrderingStateDto

fun Api.admin() {
    put("/admin/latest-app") { need("settings.manage"); db.latestApp = body<LatestApp>(); db.latestApp }
    put("/admin/online-ordering") {
        val i = body<OnlineOrderingStateDto>()
        need("settings.manage")
        db.ordering = i.copy(accepting = !i.paused)
        db.sync("ordering")
        db.ordering
    }
    post("/admin/online-orders") { need("settings.manage"); db.createOrder(user, body<CreateOrderInput>().copy(channel = "WEB")) }
}
