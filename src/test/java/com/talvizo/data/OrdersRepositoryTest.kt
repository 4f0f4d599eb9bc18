/*
 * Checks OrdersRepository and InscriptionsRepository against the local server with a signed-in
 * session. Each request is expected to carry the session's Neolife id: in the query for reads, and
 * as id_neolife in posted bodies. A fetch returns a list, an empty list when the field is missing,
 * or null with lastError set on failure. A submit maps a draft to the server's field names and
 * codes. With a blank base URL, no request is made at all.
 */
package com.talvizo.data

import androidx.test.core.app.ApplicationProvider
import com.talvizo.data.auth.SessionManager
import com.talvizo.data.catalog.ProductCatalog
import com.talvizo.data.inscription.InscriptionDraft
import com.talvizo.data.inscription.Kit
import com.talvizo.data.order.Countries
import com.talvizo.data.order.DeliveryMode
import com.talvizo.data.order.OrderDraft
import com.talvizo.data.order.OrderLine
import com.talvizo.data.order.PaymentMode
import com.talvizo.data.remote.ApiConfig
import com.talvizo.data.remote.AuthUser
import com.talvizo.data.repository.InscriptionsRepository
import com.talvizo.data.repository.OrdersRepository
import com.talvizo.testing.ApiTestServer
import com.talvizo.testing.ApiTestServer.Companion.json
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrdersRepositoryTest {
    @get:Rule val api = ApiTestServer()
    private val orders = OrdersRepository()
    private val inscriptions = InscriptionsRepository()

    /**
     * Runs before each test. The session holds only the Neolife id, which is all the expected
     * queries and bodies need from it.
     */
    @Before fun signIn() {
        SessionManager.init(ApplicationProvider.getApplicationContext())
        SessionManager.saveSession(AuthUser(idNeolife = "069-1234567"))
    }

    /**
     * SessionManager keeps its state outside the test instance, so clearing it stops the signed-in
     * user from leaking into later tests.
     */
    @After fun signOut() = SessionManager.clear()

    @Test fun fetchOrdersAsksForTheUsersOrdersAndKeepsTheFailureReason() = runBlocking<Unit> {
        api.server.enqueue(json("""{"success":true,"orders":[{"numero":"CMD-1"}]}"""))
        val list = orders.fetchOrders(5)
        assertEquals("/get_orders.php?id_neolife=069-1234567&limit=5", api.server.takeRequest().path)
        assertEquals("CMD-1", list!!.single().numero)
        api.server.enqueue(json("""{"success":true}"""))
        assertEquals(emptyList<Any>(), orders.fetchOrders(5))
        api.server.enqueue(json("""{"success":false,"error":"Utilisateur inconnu"}"""))
        assertNull(orders.fetchOrders(5))
        assertEquals("Utilisateur inconnu", orders.lastError)
        api.server.enqueue(MockResponse().setResponseCode(500))
        // Reset first, so the assertNotNull below shows that the 500 itself set lastError.
        orders.lastError = null
        assertNull(orders.fetchOrders(5))
        assertNotNull(orders.lastError)
    }

    @Test fun submitOrderPostsTheDraft() = runBlocking<Unit> {
        val draft = OrderDraft(
            country = Countries.all.first(), distributorId = "1234567", date = "05/03/2024", name = "Jane Doe",
            phone = "90000000", paymentMode = PaymentMode.MOMO, paymentRef = " ", deliveryMode = DeliveryMode.LIVRAISON,
            address = "Lomé", lines = listOf(OrderLine("2411", "Care", 10, "2", "5000")),
        )
        api.server.enqueue(json("""{"success":true,"order_id":9,"numero":"CMD-9"}"""))
        val r = orders.submitOrder(draft)
        val req = api.server.takeRequest()
        assertEquals("POST /orders.php", "${req.method} ${req.path}")
        val body = req.json()
        // The session's id is expected here, not the draft's distributorId.
        assertEquals("069-1234567", body.getString("id_neolife"))
        // The draft's day/month/year date is sent as year-month-day, so 05/03/2024 becomes
        // 2024-03-05.
        assertEquals("2024-03-05", body.getString("date_commande"))
        // The test expects PaymentMode.MOMO to be sent as 03 and DeliveryMode.LIVRAISON as 2.
        assertEquals("03", body.getString("mode_paiement"))
        assertEquals("2", body.getString("mode_reception"))
        // A payment reference made only of spaces is left out of the body rather than sent blank.
        assertFalse(body.has("reference_paiement"))
        val item = body.getJSONArray("items").getJSONObject(0)
        // Quantity and unit price are strings in OrderLine but must arrive as JSON numbers, here 2
        // and 5000.0.
        assertEquals(2, item.getInt("quantite"))
        assertEquals(5000.0, item.getDouble("prix_unitaire"), 0.0)
        assertEquals("CMD-9", r.numero)

        api.server.enqueue(json("""{"success":false,"error":"Produit inconnu"}"""))
        // A refusal from the server surfaces as the result's error text.
        assertEquals("Produit inconnu", orders.submitOrder(draft).error)
    }

    @Test fun statsAndProductsFromTheServerElseFallbacks() = runBlocking<Unit> {
        api.server.enqueue(json("""{"success":true,"commandes":4,"inscriptions":2}"""))
        val stats = orders.fetchStats()
        assertEquals("/stats.php?id_neolife=069-1234567", api.server.takeRequest().path)
        assertEquals(4 to 2, stats.commandes to stats.inscriptions)
        api.server.enqueue(MockResponse().setResponseCode(500))
        // A 500 gives a stats result with success false rather than null.
        assertFalse(orders.fetchStats().success)

        api.server.enqueue(json("""{"success":true,"products":[{"code":"9","nom":"Neuf","variante":"","categorie":"Golden Home Care","pv":3}]}"""))
        assertEquals(listOf("9"), orders.fetchProducts().map { it.code })
        api.server.enqueue(json("""{"success":true,"products":[]}"""))
        // An empty product list from the server yields the built-in ProductCatalog instead.
        assertEquals(ProductCatalog.products, orders.fetchProducts())
    }

    @Test fun inscriptionsAreFetchedAndSubmittedForTheUser() = runBlocking<Unit> {
        api.server.enqueue(json("""{"success":true,"inscriptions":[{"numero":"INS-1"}]}"""))
        assertEquals("INS-1", inscriptions.fetchInscriptions(3)!!.single().numero)
        assertEquals("/get_inscriptions.php?id_neolife=069-1234567&limit=3", api.server.takeRequest().path)
        api.server.enqueue(json("""{"success":false,"error":"Refus"}"""))
        assertNull(inscriptions.fetchInscriptions(3))
        assertEquals("Refus", inscriptions.lastError)
        // Takes the failed fetch's request off the server, so the next takeRequest returns the
        // submission.
        api.server.takeRequest()

        api.server.enqueue(json("""{"success":true,"inscription_id":5,"numero":"INS-5"}"""))
        val draft = InscriptionDraft(dejaInscrit = true, idNeoLife = "069-5555555", kit = Kit.GOLDEN, nom = "Kodjo", prenoms = "Ama")
        assertEquals("INS-5", inscriptions.submitInscription(draft).numero)
        val req = api.server.takeRequest()
        assertEquals("POST /inscription.php", "${req.method} ${req.path}")
        val body = req.json()
        // The draft carries a different id, yet the body must hold the session user's id and no
        // createur_id_neolife.
        assertEquals("069-1234567", body.getString("id_neolife"))
        assertFalse(body.has("createur_id_neolife"))
        // Kit.GOLDEN is sent as KIT-GOLDEN.
        assertEquals("KIT-GOLDEN", body.getString("kit"))
    }

    @Test fun unconfiguredApiMakesNoCall() = runBlocking<Unit> {
        val url = ApiConfig.baseUrl
        ApiConfig.baseUrl = ""
        try {
            // Unlike a failed call, which gives null, an unconfigured API makes fetchOrders return
            // an empty list.
            assertEquals(emptyList<Any>(), orders.fetchOrders(5))
            assertEquals("API non configurée (secrets.properties)", orders.submitOrder(OrderDraft()).error)
            assertEquals("API non configurée (secrets.properties)", inscriptions.submitInscription(InscriptionDraft()).error)
            assertEquals(0, api.server.requestCount)
        } finally {
            ApiConfig.baseUrl = url
        }
    }
}
