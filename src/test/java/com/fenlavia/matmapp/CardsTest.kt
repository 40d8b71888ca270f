/*
 * Exercises card issuance end to end. It requests gift and GPR cards through the create form,
 * finds the lot in the maker and checker tabs, and processes or deletes it. It then follows a GPR
 * card through KYC, enquiry and reload, and checks the reports, the statistics charts and the
 * catalogue. The helpers build on each other: request opens the form from tab 0 and submits it,
 * requested also waits for the form to finish, and processedNewestLot taps process on the first
 * maker row and waits for the success toast. Lists are read through rows, which waits until every
 * adapter item is laid out, and stored reads the server's state by reflection.
 */
package com.fenlavia.matmapp

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.fenlavia.matmapp.activities.CardActivity
import com.fenlavia.matmapp.activities.CardCreateRequestActivity
import com.fenlavia.matmapp.activities.FetchPendingLotCardsActivity
import com.fenlavia.matmapp.activities.ProfileActivity
import com.fenlavia.matmapp.activities.StatisticsActivity
import com.fenlavia.matmapp.activities.ViewLotCardsActivity
import com.fenlavia.matmapp.activities.catalogue.CtHomeActivity
import com.fenlavia.matmapp.activities.catalogue.CtItemDetailsActivity
import com.fenlavia.matmapp.activities.catalogue.CtItemsActivity
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.BarDataSet
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubserver.State
import stubserver.StubServer
import java.net.URL
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The tall screen lets rows() see every adapter item laid out at once, since it waits until the
 * child count equals the item count.
 */
@Config(qualifiers = "h1600dp")
class CardsTest : AppTest() {

    /** Opens "Prepaid Cards" at tab [tab] of "Card Issuance". */
    private fun cardTab(tab: Int): CardActivity = start(CardActivity::class.java).also { select(it, R.id.card_issue_tabLayout, tab) }

    /**
     * Selects the tab and pauses so its page has loaded before the test reads it.
     */
    private fun select(screen: Activity, tabs: Int, tab: Int) {
        screen.findViewById<TabLayout>(tabs).getTabAt(tab)!!.select()
        pause()
    }

    /** The rows of a list once it has loaded. */
    private fun rows(screen: Activity, list: Int): List<View> {
        val view = screen.findViewById<RecyclerView>(list)
        // Waits for an adapter and for every item to be laid out as a child view; an empty list
        // passes as soon as an adapter with zero items is set, which is how the tests check that
        // lists emptied.
        waitUntil("the list to load") { view.adapter != null && view.childCount == view.adapter!!.itemCount }
        return (0 until view.childCount).map { view.getChildAt(it) }
    }

    /**
     * Fills the create-card form. qty counts from 1 while the spinner counts from 0, so qty 2
     * selects position 1; the PAN is typed only when given, so a GPR request can be sent without
     * KYC.
     */
    private fun fill(form: Activity, firstName: String, amount: String = "500", qty: Int = 1, pan: String? = null) {
        form.type(R.id.ccs_fname, firstName)
        form.type(R.id.ccs_lname, "Rao")
        form.type(R.id.ccs_email, "holder@example.com")
        form.type(R.id.ccs_mobile, "9876543210")
        form.type(R.id.ccs_address, "12 MG Road")
        form.type(R.id.ccs_postalcode, "560001")
        form.type(R.id.css_city, "Bengaluru")
        form.type(R.id.ccs_amount, amount)
        form.findViewById<Spinner>(R.id.css_qty).setSelection(qty - 1)
        val states = form.findViewById<Spinner>(R.id.css_state)
        // The states spinner fills later, so the test waits for it before picking Karnataka by its
        // shown text; first() throws if Karnataka is missing.
        waitUntil("the states") { states.count > 0 }
        states.setSelection((0 until states.count).first { states.getItemAtPosition(it) == "Karnataka" })
        pan?.let { form.type(R.id.ccs_kyc_id_no, it) }
        // Lets the selection listeners run before the caller submits.
        pause()
    }

    /** Opens the request form of [button] under "Create Card", fills it and submits it. */
    private fun request(button: Int, firstName: String, amount: String = "500", qty: Int = 1, pan: String? = null): Activity {
        // Tab 0 holds the create buttons; the button chosen sets the card kind, and the form opens
        // as CardCreateRequestActivity.
        cardTab(0).click(button)
        return follow(CardCreateRequestActivity::class.java).also {
            fill(it, firstName, amount, qty, pan)
            it.click(R.id.ccs_btn)
        }
    }

    private fun requested(button: Int, firstName: String, amount: String = "500", qty: Int = 1, pan: String? = null) {
        val form = request(button, firstName, amount, qty, pan)
        // The form finishes itself only once the request is stored, so isFinishing marks success.
        waitUntil("the request to be stored") { form.isFinishing }
    }

    /** Taps "process" on the newest pending lot of the maker tab. */
    private fun processNewestLot() = rows(cardTab(1), R.id.recycle_pend_card_lot_maker)[0].findViewById<View>(R.id.card_ad_thumb).performClick()

    private fun processedNewestLot() {
        processNewestLot()
        // Processing is asynchronous, and this toast is the only sign that it completed.
        waitUntil { toast() == "Request successfully executed." }
    }

    /**
     * The server keeps its state in a private field; reading it lets tests check the stored PAN
     * and holder state, which no screen shows.
     */
    private fun stored() = StubServer::class.java.getDeclaredField("state").apply { isAccessible = true }.get(server) as State

    @Test
    fun giftCardRequestsAreListedAsPendingAndAnEmptyFieldIsRefused() {
        logIn()
        // An empty first name is refused at once, and the form stays open.
        val form = request(R.id.cc_pgc, "")
        assertEquals("First Name is empty", toast())
        assertFalse(form.isFinishing)
        requested(R.id.cc_pgc, "Gita")
        requested(R.id.cc_vgc, "Vani")
        val lots = rows(cardTab(1), R.id.recycle_pend_card_lot_maker)
        // Newest first: the virtual gift request, made last, heads the list.
        assertEquals(listOf("Virtual", "Physical"), lots.map { it.shown(R.id.txtCardLotType) })
        assertEquals(listOf("Gift Card", "Gift Card"), lots.map { it.shown(R.id.txtCardLotCat) })
    }

    @Test
    fun gprCardRequestIsStoredWithThePan() {
        logIn()
        val form = request(R.id.cc_pgpr, "Gopal")
        // A GPR request without a PAN is refused on the screen first, then a malformed PAN is
        // refused in a toast the test waits for, and only the well-formed PAN is stored.
        assertEquals("KYC enter details", toast())
        form.type(R.id.ccs_kyc_id_no, "ABC")
        form.click(R.id.ccs_btn)
        waitUntil { toast() == "Invalid PAN" }
        form.type(R.id.ccs_kyc_id_no, "ABCDE1234F")
        form.click(R.id.ccs_btn)
        waitUntil { form.isFinishing }
        assertEquals("GPR Card", rows(cardTab(1), R.id.recycle_pend_card_lot_maker).single().shown(R.id.txtCardLotCat))
        assertEquals(listOf("ABCDE1234F"), stored().cards.map { it.panNo })
        assertEquals(listOf("Karnataka"), stored().cards.map { it.holder?.state?.name })
    }

    @Test
    fun pendingLotShowsInMakerAndCheckerTabsAndTheEyeOpensItsCards() {
        logIn()
        requested(R.id.cc_pgc, "Gita", qty = 2)
        val cards = cardTab(1)
        // The lot id from the maker tab must reappear in the checker tab (tab 2), which shows that
        // both read the same lot.
        val lotId = rows(cards, R.id.recycle_pend_card_lot_maker).single().shown(R.id.txtCardLotReqId)
        select(cards, R.id.card_issue_tabLayout, 2)
        val checker = rows(cards, R.id.recycle_pend_card_lot_checker).single()
        assertEquals(lotId, checker.shown(R.id.txtCardLotReqId))
        checker.findViewById<View>(R.id.card_ad_view).performClick()
        val lotCards = rows(follow(FetchPendingLotCardsActivity::class.java), R.id.recycle_manage_pending_lot_cards)
        // qty 2 puts two cards in the lot, and both carry the holder's name.
        assertEquals(listOf("Gita Rao", "Gita Rao"), lotCards.map { it.shown(R.id.card_plc_txt_ii) })
        assertEquals("9876543210", lotCards[0].shown(R.id.card_plc_txt_iv))
    }

    @Test
    fun deletedPendingLotLeavesTheLists() {
        logIn()
        requested(R.id.cc_pgc, "Gita")
        rows(cardTab(1), R.id.recycle_pend_card_lot_maker).single().findViewById<View>(R.id.card_ad_delete).performClick()
        waitUntil { toast() == "Request successfully deleted." }
        val cards = cardTab(1)
        assertEquals(0, rows(cards, R.id.recycle_pend_card_lot_maker).size)
        // Tab 4 lists lots in every state, so a deleted lot must be gone from there too, not only
        // from the pending tab.
        select(cards, R.id.card_issue_tabLayout, 4)
        assertEquals(0, rows(cards, R.id.recycle_fr_manage_card_lot).size)
    }

    @Test
    fun processedLotGivesItsCardsReferencesAndTheWalletPays() {
        logIn()
        // Two cards at 250 each cost 500, so the Profile wallet must then show 99500.0, which
        // means it started at 100000.0.
        requested(R.id.cc_vgc, "Mira", amount = "250", qty = 2)
        processedNewestLot()
        assertEquals(0, rows(cardTab(1), R.id.recycle_pend_card_lot_maker).size)
        rows(cardTab(4), R.id.recycle_fr_manage_card_lot).single().findViewById<View>(R.id.card_ad_view).performClick()
        val lotCards = rows(follow(ViewLotCardsActivity::class.java), R.id.Card_recycle_lc)
        assertEquals(listOf("Success", "Success"), lotCards.map { it.shown(R.id.card_rp_txt_status) })
        // Processing gives each card a reference beginning with CRN and a creation time written as
        // dd-MM-yyyy followed by the time.
        assertTrue(lotCards[0].shown(R.id.card_rp_txt_card_ref_no).startsWith("CRN"))
        assertTrue(lotCards[0].shown(R.id.card_rp_txt_created_on).matches(Regex("\\d\\d-\\d\\d-\\d{4} .+")))
        val profile = start(ProfileActivity::class.java)
        waitUntil { profile.shown(R.id.profile_wallet_balance) == "99500.0" }
    }

    @Test
    fun gprCardGoesThroughKycEnquiryAndReload() {
        logIn()
        requested(R.id.cc_pgpr, "Gopal", pan = "ABCDE1234F")
        processedNewestLot()
        // Two screens on the same tab: stale keeps its row as first loaded, so its KYC button can
        // be tapped after the status has changed, and the server must refuse that tap.
        val stale = cardTab(3)
        val cards = cardTab(3)
        val list = cards.findViewById<RecyclerView>(R.id.recycle_manage_gpr_card)
        // row() is read again on every call, because the list rebinds its views after each action.
        fun row() = list.getChildAt(0)
        fun tap(action: Int) = row().findViewById<View>(action).performClick()
        waitUntil { row()?.shown(R.id.card_gpr_status) == "Processing" }
        assertEquals("Pending for Process", row().shown(R.id.card_gpr_kyc_status))
        tap(R.id.card_gpr_kyc_init)
        waitUntil { row()?.shown(R.id.card_gpr_kyc_status) == "Wating for Verify" }

        rows(stale, R.id.recycle_manage_gpr_card).single().findViewById<View>(R.id.card_gpr_kyc_init).performClick()
        waitUntil { toast() == "KYC can only be started for a card waiting for it" }

        tap(R.id.card_gpr_update_kyc)
        // Read without waiting: the update-KYC tap starts a web page whose content must contain
        // this card's reference number.
        val page = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertTrue(URL(page.dataString).readText().contains(row().shown(R.id.card_gpr_card_ref_no)))
        tap(R.id.card_gpr_enq_card)
        waitUntil { row()?.shown(R.id.card_gpr_status) == "Success" }
        assertEquals("Success", row().shown(R.id.card_gpr_kyc_status))
        tap(R.id.card_gpr_reload_bal)
        waitUntil { row()?.shown(R.id.card_gpr_amount) == "502.0" }
    }

    @Test
    fun scrolledGprRowsShowOnlyTheirOwnCardsActions() {
        logIn()
        // Ten cards make the list longer than the screen, so scrolling reuses row views; KYC is
        // started only on the first card.
        requested(R.id.cc_vgpr, "Gopal", amount = "100", qty = 10, pan = "ABCDE1234F")
        processedNewestLot()
        val list = cardTab(3).findViewById<RecyclerView>(R.id.recycle_manage_gpr_card)
        waitUntil { list.getChildAt(0)?.shown(R.id.card_gpr_status) == "Processing" }
        list.getChildAt(0).findViewById<View>(R.id.card_gpr_kyc_init).performClick()
        waitUntil { list.getChildAt(0)?.shown(R.id.card_gpr_kyc_status) == "Wating for Verify" }
        val pendingWithEnquiry = mutableSetOf<String>()
        // Scrolls to the end and collects the id of every row whose KYC is still pending but shows
        // the enquiry button. A reused view that kept the first row's buttons would land in this
        // set, so it must stay empty.
        do {
            list.scrollBy(0, 300)
            pause()
            (0 until list.childCount).map { list.getChildAt(it) }
                .filter { it.shown(R.id.card_gpr_kyc_status) == "Pending for Process" && it.findViewById<View>(R.id.card_gpr_enq_card).isShown }
                .forEach { pendingWithEnquiry += it.shown(R.id.card_gpr_id) }
        } while (list.canScrollVertically(1))
        assertEquals(emptySet<String>(), pendingWithEnquiry)
    }

    @Test
    fun reportsListAllGiftAndGprCards() {
        logIn()
        requested(R.id.cc_pgc, "Gita")
        requested(R.id.cc_vgpr, "Gopal", pan = "ABCDE1234F")
        val cards = start(CardActivity::class.java)
        select(cards, R.id.tabs_tab_layout, 1)
        fun names(tab: Int, list: Int): List<String> {
            select(cards, R.id.card_report_tabLayout, tab)
            return rows(cards, list).map { it.shown(R.id.card_rp_txt_name) }
        }
        // The all-cards tab lists newest first; tabs 2 and 3 split the same two cards into gift
        // and GPR.
        assertEquals(listOf("Gopal Rao", "Gita Rao"), names(1, R.id.recycle_all_cards))
        assertEquals(listOf("Gita Rao"), names(2, R.id.recycle_manage_gc_card))
        assertEquals(listOf("Gopal Rao"), names(3, R.id.recycle_report_gpr_card))
    }

    @Test
    fun statisticsChartTheWalletsDebitsOfTheWeek() {
        logIn()
        requested(R.id.cc_pgc, "Gita", amount = "300")
        processedNewestLot()
        requested(R.id.cc_pgc, "Vani", amount = "200")
        processedNewestLot()
        val stats = start(StatisticsActivity::class.java)
        val bars = stats.findViewById<BarChart>(R.id.sts_wh_barchart)
        waitUntil { bars.data != null }
        // The bar chart has two data sets, taken as debits and then credits, each with seven daily
        // entries; today's entry is the last one and holds 2 for the two processed lots.
        val (debits, credits) = bars.data.dataSets.map { set -> (set as BarDataSet).entries.map { it.y } }
        assertEquals(listOf(0f, 0f, 0f, 0f, 0f, 0f, 2f), debits)
        assertEquals(List(7) { 0f }, credits)
        // The pie's last entry is today's total, 300 plus 200, labelled with the day and the
        // English month abbreviation.
        val pie = stats.findViewById<PieChart>(R.id.sts_wh_piechart).data.dataSet.entries.last()
        assertEquals(500f, pie.value)
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd MMM", Locale.ENGLISH)), pie.label)
    }

    @Test
    fun catalogueCategoryListsItsItemsAndTheItemRowOpensTheItem() {
        logIn()
        // The category row opens its item list, which must show three items, the copier paper
        // first at 288.0.
        start(CtHomeActivity::class.java).click(R.id.ct_home_cat_os_ll)
        val items = follow(CtItemsActivity::class.java)
        val rows = rows(items, R.id.ct_items_rcyl)
        assertEquals(3, rows.size)
        assertEquals("A4 Copier Paper (500 sheets)", rows[0].shown(R.id.sci_name))
        assertEquals("288.0", rows[0].shown(R.id.sci_offered_price))
        // Tapping the item row opens its details, and the back button finishes the list screen.
        items.click(R.id.ct_itms_itm_ll)
        follow(CtItemDetailsActivity::class.java)
        items.click(R.id.ct_items_back)
        assertTrue(items.isFinishing)
    }

    @Test
    fun lotActionsTheServerRefusesShowItsMessage() {
        logIn()
        requested(R.id.cc_pgc, "Gita")
        processedNewestLot()
        // Two cards at 60000 cost 120000, more than the wallet holds after the first lot, so
        // processing is refused and the lot stays pending.
        requested(R.id.cc_pgc, "Rich", amount = "60000", qty = 2)
        processNewestLot()
        waitUntil { toast() == "Insufficient wallet balance" }
        // Tab 4 shows both lots, newest first, so lots[1] is the lot already processed, and
        // deleting or processing it again is refused.
        val lots = rows(cardTab(4), R.id.recycle_fr_manage_card_lot)
        assertEquals(2, lots.size)
        lots[1].findViewById<View>(R.id.card_ad_delete).performClick()
        waitUntil { toast() == "Only a pending lot can be deleted" }
        lots[1].findViewById<View>(R.id.card_ad_thumb).performClick()
        waitUntil { toast() == "Only a pending lot can be processed" }
        // The refused lot is the only one still pending.
        assertEquals(1, rows(cardTab(1), R.id.recycle_pend_card_lot_maker).size)
    }

    @Test
    fun cardRequestWithABadMobileOrAnUnknownSessionIsRefused() {
        logIn()
        // Starts the form directly with extras, rather than through tab 0 as request would.
        val intent = Intent().putExtra("cardType", 1).putExtra("cardCat", 1)
        val form = start(CardCreateRequestActivity::class.java, intent)
        fill(form, "Gita")
        form.type(R.id.ccs_mobile, "12345")
        form.click(R.id.ccs_btn)
        waitUntil { toast() == "Mobile must be 10 digits" }

        // The device now keeps a sign-in whose token the server does not know; clearing the toasts
        // makes sure the wait reads only this submit's reply.
        expireSession()
        ShadowToast.reset()
        form.type(R.id.ccs_mobile, "9876543210")
        form.click(R.id.ccs_btn)
        waitUntil { toast() == "Session expired, please log in again" }
        assertFalse(form.isFinishing)
        // Neither refused request was stored as a lot.
        assertTrue(stored().cardLots.isEmpty())
    }
}
