/*
 * Robolectric tests drive the pet tab, the pet detail screen and the API client against a local
 * HTTP stub, then check the list, paging, detail fields, error toasts, query parameters and
 * cookies. Each test gets a fresh PetServer in setUp. The "host_url_2" preference points the
 * host-2 client at the stub's port, and the network is marked up. Helpers read the adapter's
 * names, the refresh layout's private load-more flag, the single PetListFragment and a bound row.
 * Because requests finish asynchronously, assertions follow Waits.until polls rather than fixed
 * delays.
 */
package app.adapter

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.net.api.ApiClient
import app.net.api.baseUrl
import app.ui.common.view.PrefsStore
import com.pets.app.main.page.PetDetailActivity
import com.norvavio.iihfhdh.shell.Waits
import com.norvavio.iihfhdh.main.MainActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.sun.net.httpserver.HttpServer
import com.widget.image.main.view.ItemImageView
import com.xy.alarm.satisfying.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.PetServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PetsTest {

    private val key = "3fb1b84b30783ffd" // one of the appkeys in stubs/server/pets.json
    private lateinit var server: HttpServer

    @Before
    fun setUp() {
        server = PetServer.start()
        // This must be stored before any screen builds its client, so the first request already
        // goes to the stub rather than the built-in host.
        PrefsStore.putString("host_url_2", "http://127.0.0.1:${server.address.port}/")
        // Reset to online for every test, since one test switches the network off.
        Waits.network(true)
    }

    @After
    fun tearDown() = server.stop(0)

    /** Opens the pet tab the way the user does: the second tab of MainActivity. */
    private fun openTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The pet list lives on the second tab, so clicking it creates the fragment and starts the
        // first load; the short idle lets the posted fragment work run.
        main.findViewById<View>(R.id.ll_two).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return main
    }

    /**
     * Reads the adapter's backing data, not the views, so rows off screen count too.
     */
    private fun names(main: MainActivity) =
        (main.findViewById<RecyclerView>(R.id.rv_pet_list).adapter as PetAdapter).data.map { it.name }

    private fun loadMoreOn(main: MainActivity): Boolean {
        // The layout's load-more switch is only readable through this private field, so reflection
        // exposes whether the list will ask for another page.
        val field = SmartRefreshLayout::class.java.getDeclaredField("mEnableLoadMore")
        field.isAccessible = true
        return field.getBoolean(main.findViewById(R.id.refreshLayout))
    }

    /**
     * single() throws if the tab has not attached exactly one PetListFragment, which also catches
     * the fragment being added twice.
     */
    private fun fragment(main: MainActivity) =
        main.supportFragmentManager.fragments.filterIsInstance<PetListFragment>().single()

    private fun row(main: MainActivity, position: Int): View =
        main.findViewById<RecyclerView>(R.id.rv_pet_list).findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun petTabGetsKeyFromSdkAndShowsCatsWithPictures() {
        // Only the SDK-side key is stored here; the later check on "appkey" shows that opening the
        // tab copied it across.
        PrefsStore.putString("key_sdk_jishu", key)
        val main = openTab()
        Waits.until { names(main).size == 15 }
        assertEquals(key, PrefsStore.getString("appkey"))
        assertEquals(listOf("英国短毛猫", "美国短毛猫", "布偶猫"), names(main).take(3))
        assertEquals("金吉拉猫", names(main).last())
        // page 1 and the chained page 2 hold all 15 cats: 2 * 10 > 15 turns load-more off
        assertFalse(loadMoreOn(main))
        // The picture loads asynchronously after the row binds, so the drawable is polled rather
        // than read once.
        Waits.until { row(main, 0).findViewById<ItemImageView>(R.id.iv).drawable != null }
        assertEquals("英国短毛猫", row(main, 0).findViewById<TextView>(R.id.tv_name).text.toString())
    }

    @Test
    fun dogTypeRestartsAtPageOneKeepsFirstOfEachNameAndLoadsMore() {
        // Here the key is stored directly under "appkey", skipping the copy from the SDK key.
        PrefsStore.putString("appkey", key)
        val main = openTab()
        Waits.until { names(main).size == 15 }
        main.findViewById<View>(R.id.rb_pet_dog).performClick()
        // 20 dogs come from page 1 and the chained page 2; one duplicate name is removed, leaving
        // 19, and the first row switches to the first dog.
        Waits.until { names(main).firstOrNull() == "金毛寻回犬" && names(main).size == 19 }
        // 20 dogs fetched; the second 泰迪犬 (page 2) is dropped, the first stays in place
        assertEquals(3, names(main).indexOf("泰迪犬"))
        assertEquals(1, names(main).count { it == "泰迪犬" })
        // These positions hold page-2 dogs, so they show that the list after the dropped duplicate
        // stays in server order.
        assertEquals(listOf("雪纳瑞", "法国斗牛犬"), names(main).subList(11, 13))
        assertTrue(loadMoreOn(main)) // 2 * 10 <= 25

        val layout = main.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // Called directly rather than by a drag gesture, so it exercises the fragment's paging
        // logic alone.
        fragment(main).onLoadMore(layout)
        // Page 3 adds 5 dogs: 19 + 5 = 24. Waits.settle then proves no further page arrives, and 3
        // * 10 > 25 turns load-more off.
        Waits.until { names(main).size == 24 }
        assertEquals("中华田园犬", names(main).last())
        Waits.settle()
        assertEquals(24, names(main).size)
        assertFalse(loadMoreOn(main))

        // A refresh restarts at page 1 with its chained page 2, so the list returns to 19 rows and
        // the appended page is gone.
        fragment(main).onRefresh(layout)
        Waits.until { names(main).size == 19 }
        Waits.settle()
        assertEquals(19, names(main).size)
        assertEquals("金毛寻回犬", names(main).first())

        // Switching back to cats also restarts paging for that type, giving the same 15 cats as on
        // first open.
        main.findViewById<View>(R.id.rb_pet_cat).performClick()
        Waits.until { names(main).size == 15 && names(main).first() == "英国短毛猫" }
    }

    @Test
    fun offlineToastsAndARefusedKeyShowsNoPets() {
        // With the network down, the toast appears during setup, without waiting. After settling,
        // the refused key still leaves the list empty.
        Waits.network(false)
        PrefsStore.putString("appkey", "wrong-key")
        val main = openTab()
        assertEquals("当前网络错误，请检查网络", ShadowToast.getTextOfLatestToast())
        Waits.settle()
        assertTrue(names(main).isEmpty())
    }

    @Test
    fun tappingARowOpensThatPetsDetail() {
        PrefsStore.putString("appkey", key)
        val main = openTab()
        Waits.until { names(main).size == 15 }
        // Row 2 is the third cat in server order, which the first test shows is 布偶猫.
        row(main, 2).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(PetDetailActivity::class.java.name, intent.component!!.className)
        assertEquals("布偶猫", intent.getStringExtra("petName"))
        // The recorded intent is replayed into a real activity, so the detail screen gets exactly
        // the extras the list sent.
        val detail = Robolectric.buildActivity(PetDetailActivity::class.java, intent).setup().get()
        fun text(id: Int) = detail.findViewById<TextView>(id).text.toString()
        // The detail request is asynchronous; once the name is filled, every other field has been
        // bound from the same response.
        Waits.until { text(R.id.tv_pet_name).isNotEmpty() }
        assertEquals("布偶猫", text(R.id.tv_pet_title))
        assertEquals("布偶猫", text(R.id.tv_pet_name))
        assertEquals("Ragdoll", text(R.id.tv_pet_engname))
        assertEquals("参考价格：5000-15000元", text(R.id.tv_pet_price))
        assertEquals("寿命：12-17年", text(R.id.tv_pet_life))
        assertEquals("温顺粘人", text(R.id.tv_pet_character))
        assertTrue(text(R.id.tv_pet_content).startsWith("被抱起时"))
        val pic = detail.findViewById<ItemImageView>(R.id.iv_pet_pic)
        assertEquals(View.VISIBLE, pic.visibility)
        Waits.until { pic.drawable != null }
    }

    @Test
    fun detailOfUnknownPetOrUnreachableServiceToastsAndStaysEmpty() {
        PrefsStore.putString("appkey", key)
        fun open(name: String): PetDetailActivity {
            val intent = Intent(ApplicationProvider.getApplicationContext(), PetDetailActivity::class.java)
            return Robolectric.buildActivity(PetDetailActivity::class.java, intent.putExtra("petName", name)).setup().get()
        }
        // The server has no entry for this name, so the screen toasts and leaves its fields empty
        // and its picture gone.
        val unknown = open("独角兽")
        Waits.until { ShadowToast.getTextOfLatestToast() == "没有信息" }
        assertEquals("", unknown.findViewById<TextView>(R.id.tv_pet_name).text.toString())
        assertEquals(View.GONE, unknown.findViewById<View>(R.id.iv_pet_pic).visibility)

        // Stopping the stub leaves the stored host pointing at a closed port, so the next detail
        // request fails as if the network were down.
        server.stop(0)
        val offline = open("布偶猫")
        Waits.until { ShadowToast.getTextOfLatestToast() == "当前网络错误，请检查网络" }
        assertEquals("", offline.findViewById<TextView>(R.id.tv_pet_name).text.toString())
    }

    @Test
    fun clientSendsCommonParametersKeepsCookiesAndHostSettingComesFirst() {
        // Storing null removes the host setting, so baseUrl(2) falls back to its built-in default.
        PrefsStore.put("host_url_2", null)
        assertEquals("https://api.jisuapi.com/", baseUrl(2))
        val queries = mutableListOf<String>()
        val cookies = mutableListOf<String?>()
        // A new path on the running stub records each request's raw query and Cookie header and
        // answers with a Set-Cookie.
        server.createContext("/probe/") { exchange ->
            queries.add(exchange.requestURI.rawQuery)
            cookies.add(exchange.requestHeaders.getFirst("Cookie"))
            exchange.responseHeaders.add("Set-Cookie", "sid=abc; Path=/")
            // A minimal successful page body, enough for the client to parse a status of 0.
            val body = """{"status":0,"result":{"page":1,"total":0,"list":[]}}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        // The host now ends in /probe/, so the client's requests land in that context instead of
        // the pet handlers.
        PrefsStore.putString("host_url_2", "http://127.0.0.1:${server.address.port}/probe/")
        PrefsStore.putString("cpt_chl", "store7")
        // The client is built only after the host is stored; the setting is read when the client
        // is created.
        val service = ApiClient(2).service
        val page = runBlocking { service.listPetsByClass(key, 1, 1, 10) }
        assertEquals(0, page.status)
        // A second request is needed because only it can carry the cookie the first response set.
        runBlocking { service.listPetsByClass(key, 1, 2, 10) }
        // The raw query is split without URL-decoding, so each value is compared exactly as sent.
        val params = queries[0].split('&').associate { it.substringBefore('=') to it.substringAfter('=') }
        assertEquals(key, params["appkey"])
        assertEquals("kxnz", params["reqAppSource"])
        assertEquals("100", params["appver"]) // versionName 1.0.0 without dots
        assertEquals("store7", params["channel"])
        assertEquals("", params["reqimei"])
        assertEquals(android.os.Build.MANUFACTURER.lowercase(), params["brand"])
        assertTrue(params["reqtime"]!!.toLong() > 0)
        // The first request has no cookie and the second returns the stub's sid, which shows the
        // client keeps cookies between calls.
        assertEquals(null, cookies[0])
        assertEquals("sid=abc", cookies[1])
    }
}
